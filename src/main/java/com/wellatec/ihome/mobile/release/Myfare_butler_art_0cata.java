/*
 * Menu screen that loads comid, iintid and uident from the MYFARE_MOBILE preferences and wires two
 * buttons. One opens Myfare_butler_art_1cata with cata0 "1" and the other opens
 * Myfare_butler_art_1bcata with cata0 "2", each after a doVibrate(0) call. onResume and onPause
 * report the screen's visibility to MyfareApp.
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

public class Myfare_butler_art_0cata extends Activity {

	// 宣告使用到的元件
	public String comid,iintid,uident;
	Button btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences appinfo = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		this.comid= appinfo.getString("comid", "");//取得appinfo中的comid
		this.iintid= appinfo.getString("iintid", "");//取得appinfo中的iintid
		this.uident= appinfo.getString("uident", "");//取得appinfo中的uident

		setContentView(R.layout.main_butler_art_0cata);
		
		btn1 = (Button)findViewById(R.id.main_butler_art_btn1);
		btn1.setOnClickListener(new Button.OnClickListener(){
	  		@Override
	  		public void onClick(View v) {
	  			doVibrate(0);
				Intent intent = new Intent(Myfare_butler_art_0cata.this,Myfare_butler_art_1cata.class);
				intent.putExtra("cata0", "1");
				startActivityForResult(intent, 0);
	  		}
	  	});		

		btn2 = (Button)findViewById(R.id.main_butler_art_btn2);
		btn2.setOnClickListener(new Button.OnClickListener(){
	  		@Override
	  		public void onClick(View v) {
	  			doVibrate(0);
				Intent intent = new Intent(Myfare_butler_art_0cata.this,Myfare_butler_art_1bcata.class);
				intent.putExtra("cata0", "2");
				startActivityForResult(intent, 0);
	  		}
	  	});		
	
	}	
	
	/**
	 * The Vibrator service is fetched, but every pattern value reaches the default branch and
	 * returns without starting a vibration.
	 */
	public void doVibrate(int pattern) {
    	Vibrator myVib = (Vibrator) this.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    	switch (pattern){ 
    		default:
    			return;
    	}
	}
	
   @Override
   protected void onResume() {
		super.onResume();
		//註冊Application
		MyfareApp.activityResumed();
    }
   
   @Override
   protected void onPause() {
		super.onPause();
		//註銷Application
		MyfareApp.activityPaused();
	}
	
}
