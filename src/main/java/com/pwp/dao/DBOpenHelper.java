/*
 * Opens the SQLite file schedules.db at schema version 1 and, the first time, creates its one
 * table.
 */
package com.pwp.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The calendar's local cache: table scheduletagdate holds the days that have entries. */
public class DBOpenHelper extends SQLiteOpenHelper {

	public DBOpenHelper(Context context) {
		super(context, "schedules.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only tagID is unique; a repeated date and scheduleID is stopped only by a caller's
		// check.
		db.execSQL("CREATE TABLE scheduletagdate (tagID INTEGER PRIMARY KEY AUTOINCREMENT, year INTEGER, month INTEGER,"
				+ " day INTEGER, scheduleID INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
