/*
 * Shows a second-level menu of ten service buttons, each launching Myfare_butler_ass_3a3form for a
 * result. The category arrives as "cata1" in the launching intent, and the top menu sends "100"
 * for this screen. Each button adds its own "cata2" code and a display name to that category, so
 * the form receives the pair plus a label. The user values are loaded from the "MYFARE_MOBILE"
 * preferences before the layout is set. A result code of 2 from the form is repeated upward, and
 * the screen closes, so the chain returns to the top menu.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;

public class Myfare_butler_ass_2a3cata extends Activity{
	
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
	
	/**
	 * btn1 through btn10 are all looked up and wired in onCreate. Each handler follows the same
	 * pattern and changes only the cata2 code and its name.
	 */
	Button btn1,btn2,btn3,btn4,btn5
	,btn6,btn7,btn8,btn9,btn10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        SharedPreferences userInfo = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		comid = userInfo.getString("comid", "");
		iintid = userInfo.getString("iintid", "");
		uident = userInfo.getString("uident", "");

        
        setContentView(R.layout.main_butler_ass_2a3cata);
        
        // The launching intent must contain extras, because getExtras() returns null otherwise and
        // this line would throw before any button is wired. The cast requires the "cata1" extra to
        // be a String.
        g_cata1 = (String) getIntent().getExtras().get("cata1");
                
        btn1 = (Button)findViewById(R.id.main_butler_art_btn1);
        btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
				  
				Intent intent = new Intent(Myfare_butler_ass_2a3cata.this,
						Myfare_butler_ass_3a3form.class);
				intent.putExtra("cata1", g_cata1);//(傳遞資訊key,資訊內容)
				// The cata2 codes double from button to button: btn1 sends 1, btn2 sends 2, btn3
				// sends 4, and so on, so each button's code is 2 raised to its index minus one.
				intent.putExtra("cata2", "1");//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2name", "晨喚");//(傳遞資訊key,資訊內容)
				startActivityForResult(intent, 0);
				
			}
		});
        
        btn2 = (Button)findViewById(R.id.main_butler_art_btn2);
        btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
				  
				Intent intent = new Intent(Myfare_butler_ass_2a3cata.this,
						Myfare_butler_ass_3a3form.class);
				intent.putExtra("cata1", g_cata1);//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2", "2");//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2name", "收發傳真");//(傳遞資訊key,資訊內容)
				startActivityForResult(intent, 0);
				
			}
		});
        
        btn3 = (Button)findViewById(R.id.main_butler_art_btn3);
        btn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
				  
				Intent intent = new Intent(Myfare_butler_ass_2a3cata.this,
						Myfare_butler_ass_3a3form.class);
				intent.putExtra("cata1", g_cata1);//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2", "4");//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2name", "代寄郵包");//(傳遞資訊key,資訊內容)
				startActivityForResult(intent, 0);
				
			}
		});
        
        btn4 = (Button)findViewById(R.id.main_butler_art_btn4);
        btn4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
				  
				Intent intent = new Intent(Myfare_butler_ass_2a3cata.this,
						Myfare_butler_ass_3a3form.class);
				intent.putExtra("cata1", g_cata1);//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2", "8");//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2name", "代辦簽證");//(傳遞資訊key,資訊內容)
				startActivityForResult(intent, 0);
				
			}
		});
        
        btn5 = (Button)findViewById(R.id.main_butler_art_btn5);
        btn5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
				  
				Intent intent = new Intent(Myfare_butler_ass_2a3cata.this,
						Myfare_butler_ass_3a3form.class);
				intent.putExtra("cata1", g_cata1);//(傳遞資訊key,資訊內容)
				// Worked example of the doubling: btn5 gives 2^(5-1) = 16.
				intent.putExtra("cata2", "16");//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2name", "代繳費用");//(傳遞資訊key,資訊內容)
				startActivityForResult(intent, 0);
				
			}
		});
        
        btn6 = (Button)findViewById(R.id.main_butler_art_btn6);
        btn6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
				  
				Intent intent = new Intent(Myfare_butler_ass_2a3cata.this,
						Myfare_butler_ass_3a3form.class);
				intent.putExtra("cata1", g_cata1);//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2", "32");//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2name", "代購票券");//(傳遞資訊key,資訊內容)
				startActivityForResult(intent, 0);
				
			}
		});
        
        btn7 = (Button)findViewById(R.id.main_butler_art_btn7);
        btn7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
				Intent intent = new Intent(Myfare_butler_ass_2a3cata.this,
						Myfare_butler_ass_3a3form.class);
				intent.putExtra("cata1", g_cata1);//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2", "64");//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2name", "生鮮代購");//(傳遞資訊key,資訊內容)
				startActivityForResult(intent, 0);
				
			}
		});
        
        btn8 = (Button)findViewById(R.id.main_butler_art_btn8);
        btn8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
				  
				Intent intent = new Intent(Myfare_butler_ass_2a3cata.this,
						Myfare_butler_ass_3a3form.class);
				intent.putExtra("cata1", g_cata1);//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2", "128");//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2name", "汽機車代檢");//(傳遞資訊key,資訊內容)
				startActivityForResult(intent, 0);
				
			}
		});
        
        btn9 = (Button)findViewById(R.id.main_butler_art_btn9);
        btn9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
				  
				Intent intent = new Intent(Myfare_butler_ass_2a3cata.this,
						Myfare_butler_ass_3a3form.class);
				intent.putExtra("cata1", g_cata1);//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2", "256");//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2name", "汽機車美容");//(傳遞資訊key,資訊內容)
				startActivityForResult(intent, 0);
				
			}
		});
        
        btn10 = (Button)findViewById(R.id.main_butler_art_btn10);
        btn10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0); 
				  
				Intent intent = new Intent(Myfare_butler_ass_2a3cata.this,
						Myfare_butler_ass_3a3form.class);
				intent.putExtra("cata1", g_cata1);//(傳遞資訊key,資訊內容)
				intent.putExtra("cata2", "512");//(傳遞資訊key,資訊內容)
				// btn10 gives 2^9 = 512, the largest code on this screen. A new button added after
				// it would, by the same pattern, carry 1024.
				intent.putExtra("cata2name", "代訂酒店");//(傳遞資訊key,資訊內容)
				// Request code 0 is used by all ten buttons, and onActivityResult below looks only
				// at resultCode, so the launching button cannot be identified on return.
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

		// Both listed cases only break, and any other vivrateType skips the switch entirely, so no
		// vibration is started for any type.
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
		// MyfareApp.activityResumed is called after super.onResume and is paired with
		// activityPaused in onPause for each visible period.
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
	    // Only result code 2 triggers the upward pass. RESULT_OK (-1) and RESULT_CANCELED (0)
	    // leave this menu on screen for another pick.
	    if (resultCode == 2) {
	    	// Setting 2 before finish hands the same code to the top menu. That menu has no
	    	// onActivityResult override, so the chain stops there with the menu shown.
	    	setResult(2);
	    	this.finish();
	    
	    }
	}
}
