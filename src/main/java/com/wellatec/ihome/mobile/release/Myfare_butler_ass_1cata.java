/*
 * Shows the top-level menu of four buttons, each of which starts its own second-level category
 * screen for a result. Each button passes a "cata1" code string ("1", "2", "100" or "101"), which
 * the next screen reads and forwards to its form. The three user values are loaded from the
 * "MYFARE_MOBILE" preferences before the layout is set. onResume and onPause report this screen's
 * visibility to MyfareApp. There is no onActivityResult override here, so a result code of 2
 * returned from a second-level screen stops at this menu, which stays open.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;

public class Myfare_butler_ass_1cata extends Activity{
	
	/* Class值宣告 */
	
	/** 公司ID	*/
	public String comid;
	/** 借用者編號	*/
	public String iintid;
	/** 行動裝置ID	*/
	public String uident;
	
	Button btn1,btn2,btn3,btn4,btn5
	,btn6,btn7,btn8;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        // A key missing from the preferences yields the empty-string default rather than null, so
        // these three fields are non-null once onCreate has run.
        SharedPreferences userInfo = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		comid = userInfo.getString("comid", "");
		iintid = userInfo.getString("iintid", "");
		uident = userInfo.getString("uident", "");

        
        setContentView(R.layout.main_butler_ass_1cata);
        
                
        // findViewById must run after setContentView, because before the layout is set the lookup
        // returns null and the listener call on the next line would throw.
        btn1 = (Button)findViewById(R.id.main_butler_ass_btn1);
        btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				  doVibrate(0); 
				  
				Intent intent = new Intent(Myfare_butler_ass_1cata.this,
						Myfare_butler_ass_2a1cata.class);
				intent.putExtra("cata1", "1");//(傳遞資訊key,資訊內容)
				// Every button uses request code 0, so a returned result could not be told apart
				// by request code alone.
				startActivityForResult(intent, 0);
				
			}
		});
        
        btn2= (Button)findViewById(R.id.main_butler_ass_btn2);
        btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
				Intent intent = new Intent(Myfare_butler_ass_1cata.this,
						Myfare_butler_ass_2a2cata.class);
				intent.putExtra("cata1", "2");//(傳遞資訊key,資訊內容)
				startActivityForResult(intent, 0);
				
			}
		});
        
        btn3 = (Button)findViewById(R.id.main_butler_ass_btn3);
        btn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
				Intent intent = new Intent(Myfare_butler_ass_1cata.this,
						Myfare_butler_ass_2a3cata.class);
				intent.putExtra("cata1", "100");//(傳遞資訊key,資訊內容)
				startActivityForResult(intent, 0);
				
			}
		});
        
        btn4= (Button)findViewById(R.id.main_butler_ass_btn4);
        btn4.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			doVibrate(0); 
    			Intent intent = new Intent(Myfare_butler_ass_1cata.this,
    					Myfare_butler_ass_2a4cata.class);
    			intent.putExtra("cata1", "101");//(傳遞資訊key,資訊內容)
    			startActivityForResult(intent, 0);
    			
    		}
    	});
	}
	
	/**
	 * 取得震動服務，各類型目前皆不震動
	 */
	public void doVibrate(int vivrateType) {
		// Whatever vivrateType is passed, including values other than 0 and 1, the switch does
		// nothing, so a call only looks up the system service.
		Vibrator vibrator = (Vibrator) getApplication().getSystemService(
				"vibrator");

		switch (vivrateType) {
		case 0:
			break;
		case 1:
			break;
		}
	}
	
	/**
	 * 追蹤Activity的開始事件
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The Android lifecycle follows each onResume with an onPause, so this call and the one in
		// onPause stay paired for every period the screen is visible.
		MyfareApp.activityResumed();
	}

	/**
	 * 追蹤Activity的結束事件
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MyfareApp.activityPaused();
	}

	
	
}
