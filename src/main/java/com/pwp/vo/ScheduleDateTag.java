package com.pwp.vo;

/** One marked day of the calendar: a date (month 1-12) that has the schedule entry scheduleID. */
public class ScheduleDateTag {

	private int year;
	private int month;
	private int day;
	private int scheduleID;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getScheduleID() {
		return scheduleID;
	}

	public void setScheduleID(int scheduleID) {
		this.scheduleID = scheduleID;
	}
}
