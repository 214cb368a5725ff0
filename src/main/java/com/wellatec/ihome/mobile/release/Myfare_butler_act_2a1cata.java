/*
 * Shows a menu of five category buttons for the cata1 value this screen was started with. Each
 * button opens Myfare_butler_act_3a1cata with that cata1 and its own cata2 code. A child screen
 * that returns result code 2 closes this menu and passes 2 on to its caller, so a chain of such
 * screens unwinds together.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;

public class Myfare_butler_act_2a1cata extends Activity {

	/**
	 * Top-level category from the caller, forwarded unchanged by every button.
	 */
	public String g_cata1;
	public String g_cata2;
	/**
	 * Session values from the MYFARE_MOBILE preferences; each is an empty string when nothing is
	 * stored.
	 */
	public String uident, iintid, comid;
	Button btn1;
	Button btn2;
	Button btn3;
	Button btn4;
	Button btn5;
	Button btn6;
	Button btn7;
	Button btn8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE",
				Context.MODE_PRIVATE);
		comid = settings.getString("comid", "");
		iintid = settings.getString("iintid", "");
		uident = settings.getString("uident", "");

		setContentView(R.layout.main_butler_act_2a1cata);
		Intent intent = getIntent();
		// getExtras() returns null when the starting intent has no extras, so callers must send a
		// bundle or this line throws; a bundle without cata1 only leaves g_cata1 null.
		g_cata1 = (String) intent.getExtras().get("cata1");
		btn1 = (Button) findViewById(R.id.main_butler_art_btn1);
		btn1.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0);
				Intent intent = new Intent();
				intent.setClass(Myfare_butler_act_2a1cata.this,
						Myfare_butler_act_3a1cata.class);
				intent.putExtra("cata1", g_cata1);
				// The cata2 codes follow button order: btn1 sends "0", btn2 "1", btn3 "2", btn4
				// "3" and the fifth button "4".
				intent.putExtra("cata2", "0");
				// All buttons use request code 0; onActivityResult looks only at the result code.
				startActivityForResult(intent, 0);
			}
		});
		btn2 = (Button) findViewById(R.id.main_butler_art_btn2);
		btn2.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0);
				Intent intent = new Intent();
				intent.setClass(Myfare_butler_act_2a1cata.this,
						Myfare_butler_act_3a1cata.class);
				intent.putExtra("cata1", g_cata1);
				intent.putExtra("cata2", "1");
				startActivityForResult(intent, 0);
			}
		});
		btn3 = (Button) findViewById(R.id.main_butler_art_btn3);
		btn3.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0);
				Intent intent = new Intent();
				intent.setClass(Myfare_butler_act_2a1cata.this,
						Myfare_butler_act_3a1cata.class);
				intent.putExtra("cata1", g_cata1);
				intent.putExtra("cata2", "2");
				startActivityForResult(intent, 0);
			}
		});
		btn4 = (Button) findViewById(R.id.main_butler_art_btn4);
		btn4.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0);
				Intent intent = new Intent();
				intent.setClass(Myfare_butler_act_2a1cata.this,
						Myfare_butler_act_3a1cata.class);
				intent.putExtra("cata1", g_cata1);
				intent.putExtra("cata2", "3");
				startActivityForResult(intent, 0);
			}
		});
		btn3 = (Button) findViewById(R.id.main_butler_art_btn5);
		btn3.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0);
				Intent intent = new Intent();
				intent.setClass(Myfare_butler_act_2a1cata.this,
						Myfare_butler_act_3a1cata.class);
				intent.putExtra("cata1", g_cata1);
				intent.putExtra("cata2", "4");
				startActivityForResult(intent, 0);
			}
		});

	}

	public void doVibrate(int i) {
		Vibrator vibrator = (Vibrator) getApplication().getSystemService(
				VIBRATOR_SERVICE);
		switch (i) {
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume and the pause to MyfareApp's static hooks, always as a matched pair
		// with onPause.
		MyfareApp.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyfareApp.activityPaused();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 is passed up; this screen sets 2 for its own caller and finishes. Any
		// other code leaves the menu open.
		if (resultCode == 2) {
			setResult(2);
			this.finish();
		}
	}

}
