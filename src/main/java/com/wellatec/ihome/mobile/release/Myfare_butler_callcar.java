/*
 * Shows a menu screen whose three buttons each call doVibrate(0) and then open one of three
 * screens with startActivityForResult and request code 0. Before the layout is set, onCreate reads
 * comid, iintid and uident from the private "MYFARE_MOBILE" preferences, each defaulting to ""
 * when the key is missing. onResume and onPause report each visible span of this screen to
 * MyfareApp in matched pairs.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;

public class Myfare_butler_callcar extends Activity {
	public String comid;
	public String iintid;
	public String uident;
	Button btn1;
	Button btn2;
	Button btn3;
	Button btn4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences pref = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		comid = pref.getString("comid", "");
		iintid = pref.getString("iintid", "");
		uident = pref.getString("uident", "");
		

        // The layout must be set before the findViewById calls below, or they return null and the
        // setOnClickListener calls throw.
        setContentView(R.layout.main_butler_callcar);

        btn1 = (Button) findViewById(R.id.main_butler_callcar_btn1);
        btn1.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		doVibrate(0);
        		
        		Intent intent = new Intent();      	
    			intent.setClass(Myfare_butler_callcar.this, Myfare_butler_callcar_realtime_place.class);
    			startActivityForResult(intent,0);	
        		
        	}    
        });
        
 
        btn2 = (Button) findViewById(R.id.main_butler_callcar_btn2);
        btn2.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		doVibrate(0);
        		
        		Intent intent = new Intent();      	
    			intent.setClass(Myfare_butler_callcar.this, Myfare_butler_callcar_realtime_special.class);
    			startActivityForResult(intent,0);	
        		
        	}    
        });
        

        btn3 = (Button) findViewById(R.id.main_butler_callcar_btn3);
        btn3.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		doVibrate(0);
        		
        		Intent intent = new Intent();      	
    			intent.setClass(Myfare_butler_callcar.this, Myfare_butler_callcar_order.class);
    			// This class does not override onActivityResult, so a result code of 2 sent back
    			// by the order screen reaches Activity's default handler and this menu stays open.
    			startActivityForResult(intent,0);	
        		
        	}    
        });
        
	}	
	
	/**
	 * Gets the Vibrator from the application context on each call; num picks a case in the switch,
	 * and any exception thrown inside the try is swallowed.
	 */
	public void doVibrate(int num) {  
        //取得震動物件  
        Vibrator vibrator = (Vibrator)(this
        		.getApplication().getSystemService(VIBRATOR_SERVICE));    
        try  
        {  
        	// no vibration pattern is defined for any value
            switch(num)  
            {   
            }  
        }  
        catch(Exception e)  
        {  
        }  
    }	
	
	@Override
	protected void onResume() {
		super.onResume();
		MyfareApp.activityResumed();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MyfareApp.activityPaused();
	}	
}
