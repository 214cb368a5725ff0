/*
 * Shows a second-level menu of six buttons for the category chosen on the top menu. onCreate loads
 * the user values from preferences, sets the layout, and then takes "cata1" from the launching
 * intent. Each button forwards that cata1 unchanged to Myfare_butler_ass_3a1form, together with
 * its own "cata2" code and a display name; the handlers differ only in those two extras. When the
 * form returns result code 2, this screen passes the same code up to its caller and closes itself.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;

public class Myfare_butler_ass_2a1cata extends Activity{
	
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

        
        setContentView(R.layout.main_butler_ass_2a1cata);
        
        // The launching intent must carry extras, because getExtras() returns null when there are
        // none and this line would then throw. The cast also requires "cata1" to be a String. When
        // this screen is opened from the top menu, the value is "1".
        g_cata1 = (String) getIntent().getExtras().get("cata1");
                
        btn1 = (Button)findViewById(R.id.main_butler_art_btn1);
        btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
				  
				Intent intent = new Intent(Myfare_butler_ass_2a1cata.this,
						Myfare_butler_ass_3a1form.class);
				// g_cata1 is read at click time, after onCreate has set it, so the form receives
				// the same category that the top menu sent here.
				intent.putExtra("cata1", g_cata1);//(傳遞資訊key,資訊內容)
				// This screen's codes are 1, 2, 4, 32, 64 and 128, each a distinct power of two.
				// Each code and its label are written side by side in the same handler, so
				// changing a button means editing both extras together.
				intent.putExtra("cata2", "1");//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2name", "室內電話");//(傳遞資訊key,資訊內容)
				// Request code 0 is shared by all six buttons, and onActivityResult below checks
				// only resultCode, so the button that started the form makes no difference to the
				// return handling.
				startActivityForResult(intent, 0);
				
			}
		});
        
        btn2 = (Button)findViewById(R.id.main_butler_art_btn2);
        btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
				  
				Intent intent = new Intent(Myfare_butler_ass_2a1cata.this,
						Myfare_butler_ass_3a1form.class);
				intent.putExtra("cata1", g_cata1);//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2", "2");//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2name", "寬頻網路");//(傳遞資訊key,資訊內容)
				startActivityForResult(intent, 0);
				
			}
		});
        
        btn3 = (Button)findViewById(R.id.main_butler_art_btn3);
        btn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
				  
				Intent intent = new Intent(Myfare_butler_ass_2a1cata.this,
						Myfare_butler_ass_3a1form.class);
				intent.putExtra("cata1", g_cata1);//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2", "4");//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2name", "有線電視");//(傳遞資訊key,資訊內容)
				startActivityForResult(intent, 0);
				
			}
		});
        
        btn4 = (Button)findViewById(R.id.main_butler_art_btn4);
        btn4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
				  
				Intent intent = new Intent(Myfare_butler_ass_2a1cata.this,
						Myfare_butler_ass_3a1form.class);
				intent.putExtra("cata1", g_cata1);//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2", "32");//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2name", "報紙");//(傳遞資訊key,資訊內容)
				startActivityForResult(intent, 0);
				
			}
		});
        
        btn5 = (Button)findViewById(R.id.main_butler_art_btn5);
        btn5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
				  
				Intent intent = new Intent(Myfare_butler_ass_2a1cata.this,
						Myfare_butler_ass_3a1form.class);
				intent.putExtra("cata1", g_cata1);//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2", "64");//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2name", "羊奶");//(傳遞資訊key,資訊內容)
				startActivityForResult(intent, 0);
				
			}
		});
        
        btn6 = (Button)findViewById(R.id.main_butler_art_btn6);
        btn6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
				  
				Intent intent = new Intent(Myfare_butler_ass_2a1cata.this,
						Myfare_butler_ass_3a1form.class);
				intent.putExtra("cata1", g_cata1);//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2", "128");//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2name", "桶裝水");//(傳遞資訊key,資訊內容)
				startActivityForResult(intent, 0);
				
			}
		});
	}
	
	/**
	 * 取得震動服務，各類型目前皆不震動
	 */
	public void doVibrate(int vivrateType) {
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
		// Pairs with MyfareApp.activityPaused in onPause, so the two calls bracket each visible
		// period of this screen.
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
	    // Result code 2 unwinds the chain one screen at a time. If the form finishes with 2, this
	    // screen also sets 2 and finishes, and the top menu, which does not handle results, is
	    // shown again. Any other code, such as RESULT_CANCELED (0) after the user backs out,
	    // leaves this screen open for another choice.
	    if (resultCode == 2) {
	    	setResult(2);
	    	this.finish();
	    
	    }
	}
}
