package com.wellatec.ihome.mobile.release;

import java.util.Calendar;

/** Names of the weekdays for DateWidget's header row. */
public class DayStyle {

	private static final String[] WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};

	/** The name of column index (0-6) of a week that starts on iFirstDayOfWeek (Calendar.SUNDAY ...). */
	public static String getWeekDay(int index, int iFirstDayOfWeek) {
		return WEEKDAYS[(index + iFirstDayOfWeek - Calendar.SUNDAY) % 7];
	}
}
