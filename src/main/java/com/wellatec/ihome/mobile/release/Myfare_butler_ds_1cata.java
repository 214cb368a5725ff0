/*
 * A menu screen that opens other screens. Two buttons start Myfare_butler_ds_2cata and differ only
 * in the ktype extra they send, "1" or "0"; a third starts Myfare_butler_ds_8shoplist with slcode
 * "1". The two catalogue buttons forward the g_ shop and product fields under the same extra names
 * that Myfare_butler_ds_13webview reads, and every button first calls doVibrate. onResume and
 * onPause report each resume and pause of this screen to MyfareApp.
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

public class Myfare_butler_ds_1cata extends Activity {
    Button btn1;
    Button btn2;
    Button btn3;
    public String g_mode; 
    public String uident; 
    public String comid; 
    public String iintid; 
    //global
    public String g_ktype;
    public String g_ktype2;
    public String g_sid;
    public String g_sname;
    public String g_sloc;
    public String g_stel;
    public String g_spay;
    public String g_spic;
    public String g_surl;
    public String g_sfb;
    public String g_sgmapla;
    public String g_sgmaplo;
    public String g_pcata1;
    public String g_pcata1name;
    public String g_pname1;
    public String g_opentime;
    public String g_slogi;
    public String g_snote;
    public String g_kupon1;
    public String g_kupon2;
    
    public String g_pcount;
    public String g_pcount1;

    public String g_pid;
    public String g_pimg;
    public String g_punit;
    public String g_pstate;
    public String g_pprice;
    public String g_pexp;
    public String g_online_disc;
    public String g_shop_disc;
    public String g_svid;    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // comid, iintid and uident come from the shared MYFARE_MOBILE preferences and default to
        // an empty string when unset.
        SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
        comid = settings.getString("comid", "");
        iintid = settings.getString("iintid", "");
        uident = settings.getString("uident", "");
        
        
        setContentView(R.layout.main_butler_ds_1cata);

        btn1=(Button) findViewById(R.id.main_butler_art_btn1);
        btn1.setOnClickListener(new Button.OnClickListener(){	
            public void onClick(View v){
            	doVibrate(0);
            	    Intent intent = new Intent();
					intent.setClass(Myfare_butler_ds_1cata.this,Myfare_butler_ds_2cata.class);
					// ktype is fixed to "1" here instead of taking g_ktype; the other extras pass
					// the fields of this class under their own names.
					intent.putExtra("ktype","1");
					intent.putExtra("ktype2",g_ktype2);
					intent.putExtra("sid",g_sid);
					intent.putExtra("sname",g_sname);
					intent.putExtra("sloc",g_sloc);
					intent.putExtra("stel",g_stel);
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
					// All three buttons use request code 0, so a returned result cannot show which
					// screen was opened.
					startActivityForResult(intent,0);
				}
        }); 

        btn2=(Button) findViewById(R.id.main_butler_art_btn2);
        btn2.setOnClickListener(new Button.OnClickListener(){	
            public void onClick(View v){
            	doVibrate(0);
				Intent intent = new Intent();
				intent.setClass(Myfare_butler_ds_1cata.this,Myfare_butler_ds_2cata.class);
				// Same extras as the first button except ktype "0", the only value that tells the
				// two routes apart.
				intent.putExtra("ktype","0");
				intent.putExtra("ktype2",g_ktype2);
				intent.putExtra("sid",g_sid);
				intent.putExtra("sname",g_sname);
				intent.putExtra("sloc",g_sloc);
				intent.putExtra("stel",g_stel);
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
				startActivityForResult(intent,0);
				}
        }); 
        

        btn3=(Button) findViewById(R.id.main_butler_ds_shoplist_btn);
        btn3.setOnClickListener(new Button.OnClickListener(){	
            public void onClick(View v){
            	doVibrate(0);
				Intent intent = new Intent();
				intent.setClass(Myfare_butler_ds_1cata.this,Myfare_butler_ds_8shoplist.class);
				// The shop list screen receives only slcode; none of the g_ fields are passed.
				intent.putExtra("slcode","1");
				startActivityForResult(intent,0);
				}
        }); 

    }

	public void doVibrate(int type){
	    Vibrator vibrator = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);        
	    switch(type){
	    case 0:	    	
	    	break;
	    default:
	    	break;
	    }
	}  	
    
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with activityPaused in onPause, so MyfareApp is told each time this screen comes
        // to the foreground.
        MyfareApp.activityResumed();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Called after the base onPause, matching the activityResumed call in onResume.
        MyfareApp.activityPaused();
    }
}
