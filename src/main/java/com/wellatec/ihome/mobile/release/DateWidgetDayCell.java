package com.wellatec.ihome.mobile.release;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * One day of DateWidget's grid: shows the day number, grey outside the viewed month, red on holidays,
 * bold for today, on a blue ground when selected. A tap reports the cell to the OnItemClick set.
 */
public class DateWidgetDayCell extends TextView {

	/** What DateWidget does when a day is tapped. */
	public interface OnItemClick {
		void OnClick(DateWidgetDayCell item);
	}

	private final Calendar date = Calendar.getInstance();
	private OnItemClick itemClick;

	public DateWidgetDayCell(Context context, int iWidth, int iHeight) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
		setGravity(Gravity.CENTER);
		setFocusable(true);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (itemClick != null) {
					itemClick.OnClick(DateWidgetDayCell.this);
				}
			}
		});
	}

	public void setItemClick(OnItemClick itemClick) {
		this.itemClick = itemClick;
	}

	/** The cell's date (month 0-11) and how it shows in the viewed month iMonth (0-11). */
	public void setData(int iYear, int iMonth, int iDay, boolean bToday, boolean bHoliday, int iActiveMonth,
			int iDayOfWeek) {
		date.clear();
		date.set(iYear, iMonth, iDay);
		setText(String.valueOf(iDay));
		setTextColor(iMonth != iActiveMonth ? Color.LTGRAY : bHoliday ? Color.RED : Color.BLACK);
		setTypeface(bToday ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		refresh();
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		refresh();
	}

	private void refresh() {
		setBackgroundColor(isSelected() ? Color.rgb(0x90, 0xCA, 0xF9) : Color.WHITE);
	}

	public Calendar getDate() {
		return date;
	}
}
