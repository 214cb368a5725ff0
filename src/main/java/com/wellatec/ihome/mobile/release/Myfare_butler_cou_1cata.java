/*
 * Menu screen with four buttons; each opens Myfare_butler_cou_2a1list with the extra "cata1" set
 * to "1" through "4" respectively. At creation it copies comid, iintid and uident from the
 * "MYFARE_MOBILE" preferences into public fields, with an empty string for missing keys. Each
 * resume and pause is reported to MyfareApp's static methods after the superclass call.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;

public class Myfare_butler_cou_1cata extends Activity {

	Button btn1;
	Button btn2;
	Button btn3;
	Button btn4;
	Button btn5;
	Button btn6;
	Button btn7;
	Button btn8;
	public String comid;
	public String uident;
	public String iintid;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read before the layout is set; missing keys give an empty string.
		SharedPreferences sp = getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
		comid=sp.getString("comid", "");
		iintid=sp.getString("iintid", "");
		uident=sp.getString("uident", "");

		setContentView(R.layout.main_butler_cou_1cata);
		btn1 = (Button) findViewById(R.id.main_butler_art_btn1);
		btn1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				doVibrate(0); 
				Intent intent = new Intent(Myfare_butler_cou_1cata.this,  Myfare_butler_cou_2a1list.class);
				intent.putExtra("cata1", "1");
				// All four buttons use request code 0, so a result could not tell which button
				// started it.
				startActivityForResult(intent, 0); 
			}
		});

		btn2 = (Button) findViewById(R.id.main_butler_art_btn2);
		btn2.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				doVibrate(0);
				Intent intent = new Intent(Myfare_butler_cou_1cata.this,  Myfare_butler_cou_2a1list.class);
				intent.putExtra("cata1", "2");
				startActivityForResult(intent, 0); 
			}
		});

		btn3 = (Button) findViewById(R.id.main_butler_art_btn3);
		btn3.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				doVibrate(0);
				Intent intent = new Intent(Myfare_butler_cou_1cata.this,  Myfare_butler_cou_2a1list.class);
				intent.putExtra("cata1", "3");
				startActivityForResult(intent, 0); 
			}
		});
		
		btn4 = (Button) findViewById(R.id.main_butler_art_btn4);
		btn4.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				doVibrate(0);
				Intent intent = new Intent(Myfare_butler_cou_1cata.this,  Myfare_butler_cou_2a1list.class);
				intent.putExtra("cata1", "4");
				startActivityForResult(intent, 0); 
			}
		});
	}

	/**
	 * Looks up the system vibrator. The switch has only a default branch, so any vb_times,
	 * including the 0 passed by every button, ends without further action.
	 */
	public void doVibrate(int vb_times) 
	{
		Vibrator mVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);

		switch (vb_times) 
		{
			default:
			break;
		}
	}

	protected void onResume()
	{
		super.onResume();
		// Called after super.onResume so that the activity is already resumed when MyfareApp is
		// notified.
		MyfareApp.activityResumed();
	}
	
	protected void onPause()
	{
		super.onPause();
		// Called after super.onPause, mirroring activityResumed in onResume.
		MyfareApp.activityPaused();
	}
}
