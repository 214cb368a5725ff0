/*
 * Presents eight buttons, and each one opens Myfare_butler_art_2cata with a word as its cata1
 * value: music, exhibition, dance, drama, lecture, sport, child or concert. onCreate loads three
 * stored strings from the MYFARE_MOBILE preferences, inflates the layout, and keeps the cata0
 * extra of the starting Intent for the handlers to forward. Myfare_butler_art_1bcata opens the
 * same next screen with numeric cata1 codes, so that screen can receive cata1 either as a word or
 * as a number. The lifecycle callbacks report this screen's visibility to MyfareApp.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;

public class Myfare_butler_art_1cata extends Activity {
	public String comid;
	public String uident;
	public String iintid;
	public String g_cata0;
	/**
	 * btn5 to btn8 stay unassigned; btn3 holds the last five lookups in turn, from
	 * main_butler_art_btn3 through main_butler_art_btn8.
	 */
	Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Same preference file and keys as Myfare_butler_art_1bcata, so both screens read the
		 // same stored values; an absent key yields an empty string.
		 SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
			comid = settings.getString("comid", "");
			iintid = settings.getString("iintid", "");
			uident = settings.getString("uident", "");
			// Inflating the layout first is required, because the findViewById calls that follow
			// search only the views it creates.
			setContentView(R.layout.main_butler_art_1cata);
			// The caller must put cata0 in the starting Intent's extras; the value is cast to
			// String and forwarded unchanged by each handler.
			g_cata0 = (String) this.getIntent().getExtras().get("cata0");	
		btn1 = (Button) this.findViewById(R.id.main_butler_art_btn1);
		// For example, tapping main_butler_art_btn1 starts Myfare_butler_art_2cata with cata1 set
		// to music and cata0 set to the value received here.
		btn1.setOnClickListener(new View.OnClickListener() {
			

			public void onClick(View v) {
				doVibrate(0);
				Intent myIntentAsa = new Intent(Myfare_butler_art_1cata.this,
						Myfare_butler_art_2cata.class);
				myIntentAsa.putExtra("cata1", "music");
				myIntentAsa.putExtra("cata0", g_cata0);
				Myfare_butler_art_1cata.this.startActivityForResult(myIntentAsa, 0);
			}
		});
		btn2 = (Button) this.findViewById(R.id.main_butler_art_btn2);
		btn2.setOnClickListener(new View.OnClickListener() {
	

			public void onClick(View v) {
				doVibrate(0);
				Intent myIntentAsa = new Intent(Myfare_butler_art_1cata.this,
						Myfare_butler_art_2cata.class);
					// The words sent are the only thing that differs between handlers; the target
					// class, the cata0 value and the request code 0 are the same for all eight.
					myIntentAsa.putExtra("cata1", "exhibition");
					myIntentAsa.putExtra("cata0", g_cata0);
				Myfare_butler_art_1cata.this.startActivityForResult(myIntentAsa, 0);
			}
		});
		btn3 = (Button) this.findViewById(R.id.main_butler_art_btn3);
		btn3.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {
				doVibrate(0);
				Intent myIntentAsa = new Intent(Myfare_butler_art_1cata.this,
						Myfare_butler_art_2cata.class);
					myIntentAsa.putExtra("cata1", "dance");
					myIntentAsa.putExtra("cata0", g_cata0);
				Myfare_butler_art_1cata.this.startActivityForResult(myIntentAsa, 0);
			}
		});
		btn4 = (Button) this.findViewById(R.id.main_butler_art_btn4);
		btn4.setOnClickListener(new View.OnClickListener() {
		

			public void onClick(View v) {
				doVibrate(0);
				Intent myIntentAsa = new Intent(Myfare_butler_art_1cata.this,
						Myfare_butler_art_2cata.class);
					myIntentAsa.putExtra("cata1", "drama");
					myIntentAsa.putExtra("cata0", g_cata0);
				Myfare_butler_art_1cata.this.startActivityForResult(myIntentAsa, 0);
			}
		});
		
		// The btn3 field now points to main_butler_art_btn5; the listener set earlier on
		// main_butler_art_btn3 is unaffected by this reassignment.
		btn3 = (Button) this.findViewById(R.id.main_butler_art_btn5);
		btn3.setOnClickListener(new View.OnClickListener() {
		

			public void onClick(View v) {
				doVibrate(0);
				Intent myIntentAsa = new Intent(Myfare_butler_art_1cata.this,
						Myfare_butler_art_2cata.class);
					myIntentAsa.putExtra("cata1", "lecture");
					myIntentAsa.putExtra("cata0", g_cata0);
				Myfare_butler_art_1cata.this.startActivityForResult(myIntentAsa, 0);
			}
		});
		btn3 = (Button) this.findViewById(R.id.main_butler_art_btn6);
		btn3.setOnClickListener(new View.OnClickListener() {
	
			public void onClick(View v) {
				doVibrate(0);
				Intent myIntentAsa = new Intent(Myfare_butler_art_1cata.this,
						Myfare_butler_art_2cata.class);
					// main_butler_art_btn6 is bound here, so all eight views from btn1 to btn8 get
					// a handler.
					myIntentAsa.putExtra("cata1", "sport");
					myIntentAsa.putExtra("cata0", g_cata0);
				Myfare_butler_art_1cata.this.startActivityForResult(myIntentAsa, 0);
			}
		});
		btn3 = (Button) this.findViewById(R.id.main_butler_art_btn7);
		btn3.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {
				doVibrate(0);
				Intent myIntentAsa = new Intent(Myfare_butler_art_1cata.this,
						Myfare_butler_art_2cata.class);
					myIntentAsa.putExtra("cata1", "child");
					myIntentAsa.putExtra("cata0", g_cata0);
				Myfare_butler_art_1cata.this.startActivityForResult(myIntentAsa, 0);
			}
		});
		btn3 = (Button) this.findViewById(R.id.main_butler_art_btn8);
		btn3.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {
				doVibrate(0);
				Intent myIntentAsa = new Intent(Myfare_butler_art_1cata.this,
						Myfare_butler_art_2cata.class);
					// The last handler sends concert, completing eight distinct cata1 words.
					myIntentAsa.putExtra("cata1", "concert");
					myIntentAsa.putExtra("cata0", g_cata0);
				Myfare_butler_art_1cata.this.startActivityForResult(myIntentAsa, 0);
			}
		});

		
		
	}
	/**
	 * Fetches the vibrator service through the application context; the int argument picks a
	 * branch of the switch, and every handler passes 0.
	 */
	public void doVibrate(int x) {
		Vibrator vibrator = (Vibrator) getApplication().getSystemService(
				VIBRATOR_SERVICE);
		switch (x) {
		case 0:
			break;
		}
	}
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // Called after super.onResume so the framework has resumed the screen before MyfareApp
	        // is told; activityPaused in onPause is its counterpart.
	        MyfareApp.activityResumed();
	    }
	 @Override
	    protected void onPause() {
	        super.onPause();
	        MyfareApp.activityPaused();
	    }
    
}
