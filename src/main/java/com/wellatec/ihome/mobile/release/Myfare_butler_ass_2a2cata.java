/*
 * Shows a second-level menu of six service buttons for the category received from the top menu,
 * which sends "2" here. The user values come from the "MYFARE_MOBILE" preferences, and "cata1"
 * comes from the launching intent. Every button opens Myfare_butler_ass_3a2form with that cata1,
 * its own "cata2" code and a display name. A result code of 2 from the form is passed upward, and
 * the screen finishes itself.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;

public class Myfare_butler_ass_2a2cata extends Activity{
	
	/* Class值宣告 */
	
	
	/** 公司ID	*/
	public String comid;
	/** 借用者編號	*/
	public String iintid;
	/** 行動裝置ID	*/
	public String uident;
	
	/** 分類	*/
	public String g_cata1;
	public String g_cata2;
	public String g_cata2name;
	
	Button btn1,btn2,btn3,btn4,btn5
	,btn6,btn7,btn8;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        SharedPreferences userInfo = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		comid = userInfo.getString("comid", "");
		iintid = userInfo.getString("iintid", "");
		uident = userInfo.getString("uident", "");

        
        setContentView(R.layout.main_butler_ass_2a2cata);
        
        // getExtras() is null when the intent has no extras, so this screen must be started with a
        // "cata1" String extra or onCreate throws here.
        g_cata1 = (String) getIntent().getExtras().get("cata1");
                
        btn1 = (Button)findViewById(R.id.main_butler_art_btn1);
        btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
				  
				Intent intent = new Intent(Myfare_butler_ass_2a2cata.this,
						Myfare_butler_ass_3a2form.class);
				// g_cata1 was set in onCreate before any click can arrive, so every form launched
				// from this screen carries the category the top menu sent.
				intent.putExtra("cata1", g_cata1);//(傳遞資訊key,資訊內容)
				// The codes here are 512, 4, 8, 32, 64 and 256. They are distinct powers of two,
				// but they are not in button order: btn1 carries the largest value.
				intent.putExtra("cata2", "512");//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2name", "汽車租賃");//(傳遞資訊key,資訊內容)
				// All buttons use request code 0. The return handling below ignores requestCode
				// and looks only at the result code.
				startActivityForResult(intent, 0);
				
			}
		});
        
        btn2 = (Button)findViewById(R.id.main_butler_art_btn2);
        btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
				  
				Intent intent = new Intent(Myfare_butler_ass_2a2cata.this,
						Myfare_butler_ass_3a2form.class);
				intent.putExtra("cata1", g_cata1);//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2", "4");//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2name", "水電維修");//(傳遞資訊key,資訊內容)
				startActivityForResult(intent, 0);
				
			}
		});
        
        btn3 = (Button)findViewById(R.id.main_butler_art_btn3);
        btn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
				  
				Intent intent = new Intent(Myfare_butler_ass_2a2cata.this,
						Myfare_butler_ass_3a2form.class);
				intent.putExtra("cata1", g_cata1);//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2", "8");//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2name", "家電維修");//(傳遞資訊key,資訊內容)
				startActivityForResult(intent, 0);
				
			}
		});
        
        btn4 = (Button)findViewById(R.id.main_butler_art_btn4);
        btn4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
				Intent intent = new Intent(Myfare_butler_ass_2a2cata.this,
						Myfare_butler_ass_3a2form.class);
				intent.putExtra("cata1", g_cata1);//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2", "32");//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2name", "電腦維修");//(傳遞資訊key,資訊內容)
				startActivityForResult(intent, 0);
				
			}
		});
        
        btn5 = (Button)findViewById(R.id.main_butler_art_btn5);
        btn5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
				Intent intent = new Intent(Myfare_butler_ass_2a2cata.this,
						Myfare_butler_ass_3a2form.class);
				intent.putExtra("cata1", g_cata1);//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2", "64");//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2name", "搬家託運");//(傳遞資訊key,資訊內容)
				startActivityForResult(intent, 0);
				
			}
		});
        
        btn6 = (Button)findViewById(R.id.main_butler_art_btn6);
        btn6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
					Intent intent = new Intent(Myfare_butler_ass_2a2cata.this,
						Myfare_butler_ass_3a2form.class);
				intent.putExtra("cata1", g_cata1);//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2", "256");//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2name", "大型廢棄物清理");//(傳遞資訊key,資訊內容)
				startActivityForResult(intent, 0);
				
			}
		});
	}
	
	/**
	 * 取得震動服務，各類型目前皆不震動
	 */
	public void doVibrate(int vivrateType) {
		// Any vivrateType, whether 0, 1 or another value, falls through the switch with no action,
		// so each call only fetches the service.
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
		// Matched by MyfareApp.activityPaused in onPause, so every resume of this screen is
		// reported with a following pause.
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

	/*
	 * 取得點選後回傳值
	 *
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    // If the form returns 2, this screen forwards 2 to its own caller and closes, which brings
	    // the top menu back into view. Any other result code, such as RESULT_CANCELED (0) when the
	    // user presses back on the form, keeps this menu open.
	    if (resultCode == 2) {
	    	setResult(2);
	    	this.finish();
	    
	    }
	}
}
