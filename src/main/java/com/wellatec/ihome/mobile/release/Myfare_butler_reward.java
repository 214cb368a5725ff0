/*
 * Serves as a menu screen that opens one of four reward screens, one per button. onCreate first
 * copies three values from the private "MYFARE_MOBILE" preferences into public fields, then
 * inflates the layout and wires the buttons. Only the first button passes a "view_type" extra, set
 * to "0", which the bill screen requires. onResume and onPause report this activity's visibility
 * to MyfareApp.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Myfare_butler_reward extends Activity {

	public String comid;
	public String iintid;
	public String uident;

	Button btn1, btn2, btn3, btn4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences sp = this.getSharedPreferences("MYFARE_MOBILE",
		MODE_PRIVATE);
		// A missing key yields an empty string rather than null, so these fields are never null
		// after onCreate.
		comid = sp.getString("comid", "");
		iintid = sp.getString("iintid", "");
		uident = sp.getString("uident", "");

		// The layout must be set before findViewById; otherwise every lookup returns null and
		// setOnClickListener throws.
		setContentView(R.layout.main_butler_reward);
		
		//發票資訊
		btn1 = (Button) findViewById(R.id.main_butler_reward_btn1);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Myfare_butler_reward.this, Myfare_butler_reward_bill.class);
				// "0" makes the bill screen show its extra button and use the first header, footer
				// and data set.
				intent.putExtra("view_type", "0");
            	startActivityForResult(intent, 0);
			}
		});
		
		//超級樂透資訊
		btn2 = (Button) findViewById(R.id.main_butler_reward_btn2);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Myfare_butler_reward.this, Myfare_butler_reward_superlotto.class);
            	startActivityForResult(intent, 0);
			}
		});
		
		btn3 = (Button) findViewById(R.id.main_butler_reward_btn3);
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Myfare_butler_reward.this, Myfare_butler_reward_lotto.class);
            	startActivityForResult(intent, 0);
			}
		});
		
		btn4 = (Button) findViewById(R.id.main_butler_reward_btn4);
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Myfare_butler_reward.this, Myfare_butler_reward_dailycash.class);
            	startActivityForResult(intent, 0);
			}
		});

	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Paired with activityPaused in onPause, so every resume of this screen is matched by a
	    // pause.
	    MyfareApp.activityResumed();
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    MyfareApp.activityPaused();
	}
	
}
