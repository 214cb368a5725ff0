package com.wellatec.ihome.mobile.release;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.icu.util.ChineseCalendar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pwp.dao.ScheduleDAO;
import com.pwp.vo.ScheduleDateTag;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

/**
 * The month grid of CalendarActivity: 42 cells, Sunday first, each "day.lunar day". Days of the shown
 * month that the calendar cache (ScheduleDAO) marks as having entries are coloured; today and the tapped
 * cell stand out. The header gives the lunar leap month, the animal and the cyclical year.
 */
public class CalendarView extends BaseAdapter {

	private static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龍", "蛇", "馬", "羊", "猴", "雞", "狗", "豬"};
	private static final String[] STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
	private static final String[] BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
	private static final String[] MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "臘月"};
	private static final String[] DAYS = ("初一,初二,初三,初四,初五,初六,初七,初八,初九,初十,十一,十二,十三,十四,十五,十六,十七,十八,"
			+ "十九,二十,廿一,廿二,廿三,廿四,廿五,廿六,廿七,廿八,廿九,三十").split(",");

	private final Context context;
	private final ScheduleDAO dao;
	private final String[] dayNumber = new String[42];
	private final Set<Integer> marked = new HashSet<Integer>();
	private int showYear, showMonth, startPosition, endPosition, todayPosition = -1, selectedPosition = -1;

	/** The month month_c + jumpMonth of year year_c + jumpYear; day_c is selected in the month of year_c/month_c. */
	public CalendarView(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c, int day_c,
			String cata1, String iintid, String comid) {
		this.context = context;
		this.dao = new ScheduleDAO(context);
		fill(year_c + jumpYear, month_c - 1 + jumpMonth, jumpMonth == 0 && jumpYear == 0 ? day_c : 0);
	}

	/** The month (1-12) of year, with day selected. */
	public CalendarView(Context context, Resources rs, int year, int month, int day, String cata1, String iintid,
			String comid) {
		this.context = context;
		this.dao = new ScheduleDAO(context);
		fill(year, month - 1, day);
	}

	private void fill(int year, int month0, int selectedDay) {
		Calendar cal = new GregorianCalendar(year, month0, 1);
		showYear = cal.get(Calendar.YEAR);
		showMonth = cal.get(Calendar.MONTH) + 1;
		startPosition = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		endPosition = startPosition + cal.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
		Calendar today = Calendar.getInstance();
		cal.add(Calendar.DATE, -startPosition);
		ChineseCalendar lunar = new ChineseCalendar();
		for (int i = 0; i < dayNumber.length; i++, cal.add(Calendar.DATE, 1)) {
			lunar.setTime(cal.getTime());
			int ld = lunar.get(ChineseCalendar.DAY_OF_MONTH);
			String lunarDay = ld == 1 ? (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "閏" : "")
					+ MONTHS[lunar.get(ChineseCalendar.MONTH)] : DAYS[ld - 1];
			dayNumber[i] = cal.get(Calendar.DAY_OF_MONTH) + "." + lunarDay;
			if (cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
				todayPosition = i;
			}
		}
		if (selectedDay > 0) {
			selectedPosition = startPosition + selectedDay - 1;
		}
		loadMarks();
	}

	private void loadMarks() {
		marked.clear();
		for (ScheduleDateTag tag : dao.getTagDate(showYear, showMonth)) {
			marked.add(tag.getDay());
		}
	}

	/** Redraws the grid with the marks the cache holds now. */
	@Override
	public void notifyDataSetChanged() {
		loadMarks();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dayNumber.length;
	}

	@Override
	public Object getItem(int position) {
		return dayNumber[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(0, 8, 0, 8);
		cell.setText(dayNumber[position].replace('.', '\n'));
		boolean inMonth = position >= startPosition && position <= endPosition;
		int day = Integer.parseInt(dayNumber[position].split("\\.")[0]);
		cell.setTextColor(!inMonth ? Color.LTGRAY : position % 7 == 0 || position % 7 == 6 ? Color.RED : Color.BLACK);
		cell.setTypeface(position == todayPosition ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		int background = Color.WHITE;
		if (position == selectedPosition) {
			background = Color.rgb(0x90, 0xCA, 0xF9);
		} else if (inMonth && marked.contains(day)) {
			background = Color.rgb(0xFF, 0xE0, 0xB2);
		} else if (position == todayPosition) {
			background = Color.rgb(0xE0, 0xE0, 0xE0);
		}
		cell.setBackgroundColor(background);
		return cell;
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	public String getShowMonth() {
		return String.valueOf(showMonth);
	}

	/** The leap month (1-12) of the lunar year that begins in the shown year, or "" when it has none. */
	public String getLeapMonth() {
		ChineseCalendar lunar = new ChineseCalendar(new GregorianCalendar(showYear, Calendar.JUNE, 1).getTime());
		lunar.set(ChineseCalendar.IS_LEAP_MONTH, 0);
		lunar.set(ChineseCalendar.MONTH, 0);
		lunar.set(ChineseCalendar.DAY_OF_MONTH, 1);
		int year = lunar.get(ChineseCalendar.EXTENDED_YEAR);
		for (; lunar.get(ChineseCalendar.EXTENDED_YEAR) == year; lunar.add(ChineseCalendar.MONTH, 1)) {
			if (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
				return String.valueOf(lunar.get(ChineseCalendar.MONTH) + 1);
			}
		}
		return "";
	}

	public String getAnimalsYear() {
		return ANIMALS[(showYear - 4) % 12];
	}

	public String getCyclical() {
		return STEMS[(showYear - 4) % 10] + BRANCHES[(showYear - 4) % 12];
	}

	/** The cell of the shown month's first day. */
	public int getStartPositon() {
		return startPosition;
	}

	/** The cell of the shown month's last day. */
	public int getEndPosition() {
		return endPosition;
	}

	/** Marks the tapped cell. */
	public void setSeclection(int position) {
		selectedPosition = position;
	}

	/** The cell's "day.lunar day". */
	public String getDateByClickItem(int position) {
		return dayNumber[position];
	}
}
