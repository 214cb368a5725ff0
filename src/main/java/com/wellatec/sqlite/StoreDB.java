package com.wellatec.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The local cart of the partner shops: table orderdata, one row per product put in the cart. */
public class StoreDB extends SQLiteOpenHelper {

	public StoreDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The screens read the columns by index, in this order.
		db.execSQL("CREATE TABLE orderdata (_id INTEGER PRIMARY KEY AUTOINCREMENT, ordernumber TEXT, storenumber TEXT,"
				+ " storename TEXT, productnumber TEXT, productname TEXT, quantity TEXT, unitprice TEXT, pprice TEXT,"
				+ " price TEXT, pnote TEXT, disc TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS orderdata");
		onCreate(db);
	}
}
