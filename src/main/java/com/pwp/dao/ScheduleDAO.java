package com.pwp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pwp.vo.ScheduleDateTag;

import java.util.ArrayList;

/**
 * Reads and writes the marked days of the calendar cache. The database is opened on first use, since
 * CalendarActivity makes its DAO in its constructor, before the activity has a context to open it with.
 */
public class ScheduleDAO {

	private final Context context;
	private DBOpenHelper dbOpenHelper;

	public ScheduleDAO(Context context) {
		this.context = context;
	}

	private SQLiteDatabase db() {
		if (dbOpenHelper == null) {
			dbOpenHelper = new DBOpenHelper(context);
		}
		return dbOpenHelper.getWritableDatabase();
	}

	/** Removes the marks of one year. */
	public void delete(int year) {
		db().delete("scheduletagdate", "year = ?", new String[] {String.valueOf(year)});
	}

	/** Stores the marks, each once: a mark already stored is not added again. */
	public void saveTagDate(ArrayList<ScheduleDateTag> dateTagList) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (ScheduleDateTag tag : dateTagList) {
				String[] args = {String.valueOf(tag.getYear()), String.valueOf(tag.getMonth()),
						String.valueOf(tag.getDay()), String.valueOf(tag.getScheduleID())};
				Cursor c = db.rawQuery("SELECT tagID FROM scheduletagdate WHERE year = ? AND month = ? AND day = ?"
						+ " AND scheduleID = ?", args);
				boolean stored = c.moveToFirst();
				c.close();
				if (!stored) {
					ContentValues values = new ContentValues();
					values.put("year", tag.getYear());
					values.put("month", tag.getMonth());
					values.put("day", tag.getDay());
					values.put("scheduleID", tag.getScheduleID());
					db.insert("scheduletagdate", null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The marks of one month (1-12). */
	public ArrayList<ScheduleDateTag> getTagDate(int year, int month) {
		ArrayList<ScheduleDateTag> tags = new ArrayList<ScheduleDateTag>();
		Cursor c = db().rawQuery("SELECT year, month, day, scheduleID FROM scheduletagdate WHERE year = ? AND month = ?",
				new String[] {String.valueOf(year), String.valueOf(month)});
		while (c.moveToNext()) {
			ScheduleDateTag tag = new ScheduleDateTag();
			tag.setYear(c.getInt(0));
			tag.setMonth(c.getInt(1));
			tag.setDay(c.getInt(2));
			tag.setScheduleID(c.getInt(3));
			tags.add(tag);
		}
		c.close();
		return tags;
	}
}
