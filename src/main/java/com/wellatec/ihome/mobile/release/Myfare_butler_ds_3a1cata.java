/*
 * Reads login identifiers from the "MYFARE_MOBILE" preferences and a large set of store, product
 * and freight extras from the launching intent, then shows three choice buttons. Each button
 * forwards the same extras to Myfare_butler_ds_3a2cata, adds a "storetype" of "1", "2" or "3", and
 * starts that screen for a result with request code 0. When the child returns result code 2, this
 * screen returns 2 to its own caller and closes, so nested screens unwind together. Resume and
 * pause are reported to MyfareApp.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;

/**
 * State is filled once in onCreate and read later by the click listeners, which run on the UI
 * thread after onCreate has returned.
 */
public class Myfare_butler_ds_3a1cata extends Activity
{
	/**
	 * comid, iintid and uident come from shared preferences and default to an empty string when
	 * the key has never been saved.
	 */
	public String comid, user_type, iintid, uident;
	public String art_title, art_link, art_date, art_title2, art_link2, art_date2;
	/**
	 * The g_ fields mirror intent extras of the same name without the prefix; Bundle.get returns
	 * null for a missing key, so any of them may be null and is then forwarded as a null extra.
	 */
	public String g_ktype, g_ktype2;
	public String g_sid, g_sname, g_sloc, g_stel, g_spay, g_spic, g_surl, g_sfb, g_opentime, g_slogi, g_snote, g_sgmaplo, g_sgmapla, g_kupon1, g_kupon2;
	public String g_pcata1,g_pname1 ,g_svid,g_online_disc,g_shop_disc ,g_pid, g_pimg, g_punit, g_pstate, g_pprice, g_pexp, g_pcount, g_freight_cost, g_pcount1;
	public String bhr_order_cata, bhr_order_3cata, bhr_order_place1, bhr_order_place2, bhr_order_week, bhr_order_time_range_s, bhr_order_time_range_e;
	public String order_time_choice;
	/**
	 * Only btn1, btn2 and btn3 are looked up and given listeners in onCreate.
	 */
	Button btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//取得comid
		SharedPreferences pref = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		// Passing "" as the default means a missing key yields an empty string rather than null,
		// so later string use does not fail on first launch.
		comid = pref.getString("comid", "");
		iintid = pref.getString("iintid", "");
		uident = pref.getString("uident", "");
		comid = pref.getString("comid", "");
		// The layout must be set before the findViewById calls below; without it they return null
		// and setOnClickListener throws a NullPointerException.
		setContentView(R.layout.main_butler_ds_3a1cata);
		//接收前一個Activity的Intent
		Intent intent = this.getIntent();
		
		//----------------------------------取得fx資料----------------------------------
		g_ktype = (String) intent.getExtras().get("ktype");//取得前一頁的ktype
		// Every extra is read through intent.getExtras(), which is null when the intent carries no
		// extras at all, so launching this screen without extras throws here; an extra stored as a
		// non-String type throws ClassCastException at the cast.
		g_ktype2 = (String) intent.getExtras().get("ktype2");//取得前一頁的ktype2
		//----------------取得店家資料----------------
		g_sid = (String) intent.getExtras().get("sid");//取得前一頁的sid
		g_sname = (String) intent.getExtras().get("sname");//取得前一頁的sname
		g_sloc = (String) intent.getExtras().get("sloc");//取得前一頁的sloc
		g_stel = (String) intent.getExtras().get("stel");//取得前一頁的stel
		g_spay = (String) intent.getExtras().get("spay");//取得前一頁的spay
		g_spic = (String) intent.getExtras().get("spic");//取得前一頁的spic
		g_surl = (String) intent.getExtras().get("surl");//取得前一頁的surl
		g_sfb = (String) intent.getExtras().get("sfb");//取得前一頁的sfb
		g_opentime = (String) intent.getExtras().get("opentime");//取得前一頁的opentime
		g_slogi = (String) intent.getExtras().get("slogi");//取得前一頁的slogi
		g_snote = (String) intent.getExtras().get("snote");//取得前一頁的snote
		g_sgmaplo = (String) intent.getExtras().get("sgmaplo");//取得前一頁的sgmaplo
		g_sgmapla = (String) intent.getExtras().get("sgmapla");//取得前一頁的sgmapla
		g_kupon1 = (String) intent.getExtras().get("kupon1");//取得前一頁的kupon1
		g_kupon2 = (String) intent.getExtras().get("kupon2");//取得前一頁的kupon2
		//接收Activity的Intent
		g_pcata1 = (String) intent.getExtras().get("pcata1");//取得前一頁的pcata1
		// pcata1, pname1, svid and the two discount values are read from the same intent as the
		// store fields above.
		g_pname1 = (String) intent.getExtras().get("pname1");//取得前一頁的pname1
		g_svid= (String) intent.getExtras().get("svid");//取得前一頁的svid
		g_online_disc = (String) intent.getExtras().get("online_disc");//取得前一頁的online_disc
		g_shop_disc = (String) intent.getExtras().get("shop_disc");//取得前一頁的shop_disc
		//----------------取得商品資料----------------
		g_pid = (String) intent.getExtras().get("pid");//取得前一頁的pid
		g_pimg = (String) intent.getExtras().get("pimg");//取得前一頁的pimg
		g_punit = (String) intent.getExtras().get("punit");//取得前一頁的punit
		g_pstate = (String) intent.getExtras().get("pstate");//取得前一頁的pstate
		g_pprice = (String) intent.getExtras().get("pprice");//取得前一頁的pprice
		g_pexp = (String) intent.getExtras().get("pexp");//取得前一頁的pexp
		g_pcount = (String) intent.getExtras().get("pcount");//取得前一頁的pcount
		
		//----------------取得運費----------------
		g_freight_cost = (String) intent.getExtras().get("freight_cost");//取得前一頁的freight_cost
		
		//選擇按鈕
		btn1 = (Button) this.findViewById(R.id.main_butler_art_btn1);
		// The three listeners build identical intents except for the "storetype" value, so adding
		// or renaming a forwarded key must be done in all three.
		btn1.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View view) {
            	// Mode 0 is passed for every button press; doVibrate decides what, if anything,
            	// the device does for that mode.
            	doVibrate(0);
        		//Intent: Activity -> Activity (Call the class), 傳遞資料給新Activity
            	Intent intent = new Intent (Myfare_butler_ds_3a1cata.this, Myfare_butler_ds_3a2cata.class);
				//----------------取得fx資料----------------
            	intent.putExtra("ktype", g_ktype);
            	// The receiving screen reads these extras by the same key strings, so a key
            	// renamed here must also change where Myfare_butler_ds_3a2cata reads it.
            	intent.putExtra("ktype2", g_ktype2);
				//----------------取得店家資料----------------
            	intent.putExtra("sid", g_sid);
            	intent.putExtra("sname", g_sname);
            	intent.putExtra("sloc", g_sloc);
            	intent.putExtra("stel", g_stel);
            	intent.putExtra("spay", g_spay);
            	intent.putExtra("spic", g_spic);
            	intent.putExtra("surl", g_surl);
            	intent.putExtra("sfb", g_sfb);
            	intent.putExtra("opentime", g_opentime);
            	intent.putExtra("slogi", g_slogi);
            	intent.putExtra("snote", g_snote);
            	intent.putExtra("sgmaplo", g_sgmaplo);
            	intent.putExtra("sgmapla", g_sgmapla);
            	intent.putExtra("kupon1", g_kupon1);
            	intent.putExtra("kupon2", g_kupon2);
            	// The product keys pcata1, pid, pname1 and the pricing values are re-sent
            	// unchanged, so the next screen sees exactly what this screen received.
            	intent.putExtra("pcata1", g_pcata1);
            	intent.putExtra("pid", g_pid);
            	intent.putExtra("online_disc", g_online_disc);
            	intent.putExtra("shop_disc", g_shop_disc);
            	intent.putExtra("pname1", g_pname1);
            	intent.putExtra("punit", g_punit);
            	intent.putExtra("pstate", g_pstate);
            	intent.putExtra("pprice", g_pprice);
            	intent.putExtra("pexp", g_pexp);
            	intent.putExtra("pcount", g_pcount);
            	//----------------取得運費----------------
            	intent.putExtra("freight_cost", g_freight_cost);
            	// storetype "1" is the only value that tells the next screen that the first button
            	// was chosen; it is sent as a String, so the receiver must read it as one.
            	intent.putExtra("storetype", "1");
				//傳送資料到新產生之Activity，並要求回應
				Myfare_butler_ds_3a1cata.this.startActivityForResult(intent, 0);
			}
        });
		//選擇按鈕
		btn2 = (Button) this.findViewById(R.id.main_butler_art_btn2);
		// Same forwarding as btn1, differing only in storetype "2".
		btn2.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View view) {
            	doVibrate(0);
        		//Intent: Activity -> Activity (Call the class), 傳遞資料給新Activity
            	Intent intent = new Intent (Myfare_butler_ds_3a1cata.this, Myfare_butler_ds_3a2cata.class);
				//----------------取得fx資料----------------
            	intent.putExtra("ktype", g_ktype);
            	intent.putExtra("ktype2", g_ktype2);
				//----------------取得店家資料----------------
            	intent.putExtra("sid", g_sid);
            	intent.putExtra("sname", g_sname);
            	intent.putExtra("sloc", g_sloc);
            	intent.putExtra("stel", g_stel);
            	intent.putExtra("spay", g_spay);
            	intent.putExtra("spic", g_spic);
            	intent.putExtra("surl", g_surl);
            	intent.putExtra("sfb", g_sfb);
            	intent.putExtra("opentime", g_opentime);
            	intent.putExtra("slogi", g_slogi);
            	intent.putExtra("snote", g_snote);
            	intent.putExtra("sgmaplo", g_sgmaplo);
            	intent.putExtra("sgmapla", g_sgmapla);
            	intent.putExtra("kupon1", g_kupon1);
            	intent.putExtra("kupon2", g_kupon2);
            	intent.putExtra("pcata1", g_pcata1);
            	intent.putExtra("pid", g_pid);
            	intent.putExtra("online_disc", g_online_disc);
            	intent.putExtra("shop_disc", g_shop_disc);
            	intent.putExtra("pname1", g_pname1);
            	intent.putExtra("punit", g_punit);
            	intent.putExtra("pstate", g_pstate);
            	intent.putExtra("pprice", g_pprice);
            	intent.putExtra("pexp", g_pexp);
            	intent.putExtra("pcount", g_pcount);
            	//----------------取得運費----------------
            	intent.putExtra("freight_cost", g_freight_cost);
            	// storetype "2" marks the second button.
            	intent.putExtra("storetype", "2");
				//傳送資料到新產生之Activity，並要求回應
				Myfare_butler_ds_3a1cata.this.startActivityForResult(intent, 0);
			}
        });
		//選擇按鈕
		btn3 = (Button) this.findViewById(R.id.main_butler_art_btn3);
		// Same forwarding as btn1, differing only in storetype "3".
		btn3.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View view) {
            	doVibrate(0);
        		//Intent: Activity -> Activity (Call the class), 傳遞資料給新Activity
            	Intent intent = new Intent (Myfare_butler_ds_3a1cata.this, Myfare_butler_ds_3a2cata.class);
				//----------------取得fx資料----------------
            	intent.putExtra("ktype", g_ktype);
            	intent.putExtra("ktype2", g_ktype2);
				//----------------取得店家資料----------------
            	intent.putExtra("sid", g_sid);
            	intent.putExtra("sname", g_sname);
            	intent.putExtra("sloc", g_sloc);
            	intent.putExtra("stel", g_stel);
            	intent.putExtra("spay", g_spay);
            	intent.putExtra("spic", g_spic);
            	intent.putExtra("surl", g_surl);
            	intent.putExtra("sfb", g_sfb);
            	intent.putExtra("opentime", g_opentime);
            	intent.putExtra("slogi", g_slogi);
            	intent.putExtra("snote", g_snote);
            	intent.putExtra("sgmaplo", g_sgmaplo);
            	intent.putExtra("sgmapla", g_sgmapla);
            	intent.putExtra("kupon1", g_kupon1);
            	intent.putExtra("kupon2", g_kupon2);
            	intent.putExtra("pcata1", g_pcata1);
            	intent.putExtra("pid", g_pid);
            	intent.putExtra("online_disc", g_online_disc);
            	intent.putExtra("shop_disc", g_shop_disc);
            	intent.putExtra("pname1", g_pname1);
            	intent.putExtra("punit", g_punit);
            	intent.putExtra("pstate", g_pstate);
            	intent.putExtra("pprice", g_pprice);
            	intent.putExtra("pexp", g_pexp);
            	intent.putExtra("pcount", g_pcount);
            	//----------------取得運費----------------
            	intent.putExtra("freight_cost", g_freight_cost);
            	// storetype "3" marks the third button.
            	intent.putExtra("storetype", "3");
				//傳送資料到新產生之Activity，並要求回應
				Myfare_butler_ds_3a1cata.this.startActivityForResult(intent, 0);
			}
        });  
	}
	
	 
	/*********************************************************************************************
	 * 描述: 震動回饋
	 *********************************************************************************************/
	public void doVibrate(int mode){
		// The Vibrator is fetched from the application context by the system service name
		// "vibrator", the value of Context.VIBRATOR_SERVICE.
		Vibrator vibrator = (Vibrator) getApplication().getSystemService("vibrator");
		// Modes 0, 2, 3 and 4 each have a case that breaks straight out; any other mode matches no
		// case, and all paths reach the return below with the same result.
		switch(mode){
		case 0:
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			break;
		}
		return;
	}
	
	 
	/**
	 * super.onResume runs before MyfareApp is told, so the framework has finished resuming the
	 * activity first.
	 */
	@Override
	protected void onResume()
	{
		//Run the parent first
		super.onResume();
		// Each resume reported here is matched by an activityPaused call in onPause, keeping
		// MyfareApp's view of this screen balanced across every pause and resume.
		MyfareApp.activityResumed();
	}
	
	
	@Override
	protected void onPause()
	{
		// run the parent first
		super.onPause();
		// Reported after super.onPause, mirroring the order used in onResume.
		MyfareApp.activityPaused();
	}
	
	 
	
	/*********************************************************************************************
	 * 描述: onActivityResult -> Activity Callback, when sub-Activity finish()
	 *             1.1 request 是從原Activity傳來的代碼 
	 *             1.2 result 是從子Activity傳回來的代碼
	 *                          當result = 2, 則把2傳回上一頁並結束
	 *             1.3 data 是從子Activity傳回來的資料
	 *********************************************************************************************/     
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// run the parent first
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    //當result = 2, 則把2傳回上一頁並結束
	    if( resultCode == 2  ){
	    	// The requestCode is not checked because all three buttons use 0; for example, a child
	    	// finishing with setResult(2) makes this screen set 2 with no data intent, and its own
	    	// caller sees resultCode 2 and can unwind in turn. Any other code, such as 0 from the
	    	// back key, leaves this screen open for another choice.
	    	this.setResult(2);
            // Finishing after setResult delivers 2 to the caller's onActivityResult; calling
            // setResult after finish could be too late for the result to reach the caller.
            this.finish();
         }
        
		
	}
}
