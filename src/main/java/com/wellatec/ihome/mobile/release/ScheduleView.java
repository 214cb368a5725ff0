package com.wellatec.ihome.mobile.release;

/** A schedule entry's view. CalendarActivity only declares a field of this type and never uses it. */
public class ScheduleView {
}
