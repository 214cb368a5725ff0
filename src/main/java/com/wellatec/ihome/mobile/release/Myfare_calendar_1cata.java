/*
 * Shows a calendar category menu. The first button's label comes from the launching Intent's
 * "xno43" extra. Each of the two wired buttons opens CalendarActivity with its own category code
 * ("1" with "music", "2" with "exhibition") and tagchk "0". On start it reads the login identity
 * from the MYFARE_MOBILE preferences and calls ScheduleDAO.delete with 0. Pressing Back goes to
 * MyfareActivity and closes this screen.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.pwp.dao.DBOpenHelper;
import com.pwp.dao.ScheduleDAO;

public class Myfare_calendar_1cata extends Activity {
	Button btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8;
	public String comid,iintid,uident;
	private DBOpenHelper dbOpenHelper = null;
	private ScheduleDAO dao = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE); 

		// Missing keys give empty strings, not null, so the three identity fields are never null
		// after onCreate.
		comid = settings.getString("comid", "");
		iintid = settings.getString("iintid", "");
		uident = settings.getString("uident", "");
		
		Bundle extras = getIntent().getExtras();
		String btn1Text = (String) extras.get("xno43");
		Log.v("Tag" , "xno43接收-" + btn1Text );
		setContentView(R.layout.main_calendar_1cata);
	
		dao = new ScheduleDAO(this);
		// "0000" parses to the int 0, so the DAO's delete is called with the id 0 each time the
		// screen is created.
		dao.delete(Integer.parseInt("0000"));
		
		btn1 =  (Button) findViewById (R.id.main_butler_art_btn1);
			// The text comes straight from the "xno43" extra; it is shown in red to set this
			// button apart from the others.
			btn1.setText((CharSequence) (btn1Text));
			btn1.setTextColor(Color.RED);
		btn1.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(Myfare_calendar_1cata.this, CalendarActivity.class);
				// The pair "cata1"/"test1" gives CalendarActivity the category; the second button
				// sends "2"/"exhibition" instead.
				intent.putExtra("cata1", "1"); 
			    intent.putExtra("test1", "music"); 	
			    intent.putExtra("tagchk", "0"); 
				startActivityForResult(intent, 0); 
			}
		});
		btn2 =  (Button) findViewById (R.id.main_butler_art_btn2);
		
		btn2.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(Myfare_calendar_1cata.this, CalendarActivity.class);
				intent.putExtra("cata1", "2");
				intent.putExtra("test1", "exhibition"); 
				intent.putExtra("tagchk", "0"); 
				startActivityForResult(intent, 0); 
			}
		});
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) { 

        if (keyCode == KeyEvent.KEYCODE_BACK) { 
   
        	Intent intent= new Intent(this, MyfareActivity.class);
        	startActivityForResult(intent, 0);	
        	finish();
      
        	 
        }
		// Returns false for every key, Back included, so the key event is never reported as
		// consumed.
		return false; 
    }
	@Override
	protected void onResume()
	{
		super.onResume();
		MyfareApp.activityResumed();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		MyfareApp.activityPaused();
	}
	 
		/**
		 * A null where clause deletes every row of "scheduletagdate". endTransaction in the
		 * finally block commits only if setTransactionSuccessful was reached; otherwise it rolls
		 * back.
		 */
		public void delete() {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			db.beginTransaction();
			try {		
				db.delete("scheduletagdate", null, null);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
