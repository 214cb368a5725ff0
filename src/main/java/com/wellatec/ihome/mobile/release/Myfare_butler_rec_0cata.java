/*
 * Opens a record category menu with two buttons, each of which starts its own category screen and
 * passes the chosen top-level category as the string extra cata1. Before the layout is set, the
 * saved comid, iintid and uident are loaded from the MYFARE_MOBILE preferences. Resume and pause
 * are reported to MyfareApp through its static activityResumed and activityPaused methods.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class Myfare_butler_rec_0cata extends Activity{

	Button btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8;
	
	public String comid;
	public String iintid;
	public String uident;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Any key that is missing here comes back as an empty string, not null.
		SharedPreferences shares = getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
		comid = shares.getString("comid", "");
		iintid = shares.getString("iintid", "");
		uident = shares.getString("uident", "");
		
		setContentView(R.layout.main_butler_rec_0cata);
		
		btn1 = (Button)findViewById(R.id.main_butler_art_btn1);
		btn1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	doVibrate(0);
				
				Intent intent = new Intent(Myfare_butler_rec_0cata.this, Myfare_butler_rec_1cata.class);
				intent.putExtra("cata1", "1");
				// Both buttons use request code 0, so a returned result cannot tell the two
				// category screens apart by its code.
				startActivityForResult(intent, 0);
			}
		});
		
		btn2 = (Button)findViewById(R.id.main_butler_art_btn2);
		btn2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	doVibrate(0);
				
				Intent intent = new Intent(Myfare_butler_rec_0cata.this, Myfare_butler_rec_2cata.class);
				intent.putExtra("cata1", "2");
				startActivityForResult(intent, 0);
			}
		});
		
		
	}
	
    public void doVibrate(int seconds) {
        Vibrator vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        switch (seconds) {
        default:
            break;
        }
    }
    
	@Override
	protected void onResume() {
	    super.onResume();
	    MyfareApp.activityResumed();
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    MyfareApp.activityPaused();
	}
}
