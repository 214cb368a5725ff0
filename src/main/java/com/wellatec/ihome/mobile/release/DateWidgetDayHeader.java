/*
 * Builds a fixed-size, centred, dark-grey label; setData swaps in the weekday name after
 * construction.
 */
package com.wellatec.ihome.mobile.release;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One weekday name above DateWidget's day grid. */
public class DateWidgetDayHeader extends TextView {

	public DateWidgetDayHeader(Context context, int iWidth, int iHeight) {
		super(context);
		// The iWidth by iHeight size takes effect when the parent is a LinearLayout, the params
		// type given here.
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
	}

	public void setData(String weekDay) {
		setText(weekDay);
	}
}
