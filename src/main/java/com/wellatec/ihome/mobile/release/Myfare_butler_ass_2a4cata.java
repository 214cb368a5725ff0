/*
 * Shows fourteen second-level category buttons for the first-level category passed in by the
 * launching intent, and opens Myfare_butler_ass_3a4form with the chosen one. onCreate reads stored
 * login values, takes cata1 from the intent extras, and then binds each button to a listener. Each
 * listener sends cata1, a numeric cata2 code and a display name to the form screen and waits for
 * its result. When the form finishes with result code 2, onActivityResult passes the same code
 * back to this screen's caller and closes, so a chain of screens can unwind together. onResume and
 * onPause report this screen's visibility to MyfareApp.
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

/**
 * The button listeners differ only in the cata2 code and name they send. Adding a category needs a
 * new button field, its R.id lookup and a copied listener block.
 */
public class Myfare_butler_ass_2a4cata extends Activity {
	/**
	 * Category code received in the cata1 extra and forwarded unchanged by every button.
	 */
	public String g_cata1;
	public String g_cata2;
	public String g_cata2name;
    /**
     * Each of the fourteen buttons is looked up in onCreate by its main_butler_art_btn id, and
     * btn1 through btn14 map in order to the codes 1 through 8192.
     */
    Button btn14; 
    Button btn13; 
    Button btn12; 
    Button btn11; 
    Button btn10; 
    Button btn9; 
    Button btn8; 
    Button btn7; 
    Button btn6; 
    Button btn5; 
    Button btn4; 
    Button btn3; 
    Button btn2; 
    Button btn1; 
	public String comid;
	public String iintid;
	public String uident;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // comid, iintid and uident are read from the private MYFARE_MOBILE preferences, and each
        // holds an empty string when its key has never been stored.
        SharedPreferences pref = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		comid  = pref.getString("comid", "");
		iintid = pref.getString("iintid", "");
		uident = pref.getString("uident", "");
		
	    // The layout must be set before any findViewById call below, or the lookups return null
	    // and setOnClickListener throws.
	    setContentView(R.layout.main_butler_ass_2a4cata);
	    
        Intent intent_cala1 = this.getIntent();
        // getExtras returns null when the launching intent carries no extras, so the next line
        // then throws a NullPointerException. A missing cata1 key only leaves g_cata1 null, and a
        // value that is not a String fails the cast.
        Bundle cata1_bundle = intent_cala1.getExtras();
        g_cata1 = (String)cata1_bundle.get("cata1");

        btn1 = (Button) this.findViewById(R.id.main_butler_art_btn1);
        // Every listener follows the same steps: it calls doVibrate(0), builds an intent for the
        // form screen, attaches cata1, cata2 and cata2name, and starts the form with request code
        // 0 so its result comes back to onActivityResult.
        btn1.setOnClickListener(new Button.OnClickListener() {   
            public void onClick(View v) {  
            	doVibrate(0);
		    	Intent intent = new Intent(Myfare_butler_ass_2a4cata.this, Myfare_butler_ass_3a4form.class);		    	
		    	intent.putExtra("cata1", g_cata1);
		    	// cata2 values are strings of distinct powers of two that double from button to
		    	// button: btn1 sends 1 (2^0), btn2 sends 2, btn3 sends 4 (2^2) and btn14 sends
		    	// 8192 (2^13).
		    	intent.putExtra("cata2", "1");
		    	// cata2name is the label the form screen receives alongside the code, so keep the
		    	// code and the label in step when editing a block.
		    	intent.putExtra("cata2name", "家宴派對");
		    	startActivityForResult(intent, 0);
             }
        });
        
        btn2 = (Button) this.findViewById(R.id.main_butler_art_btn2);
        btn2.setOnClickListener(new Button.OnClickListener() {   
            public void onClick(View v) {  
            	doVibrate(0);
		    	Intent intent = new Intent(Myfare_butler_ass_2a4cata.this, Myfare_butler_ass_3a4form.class);		    	
		    	intent.putExtra("cata1", g_cata1);
		    	intent.putExtra("cata2", "2");
		    	intent.putExtra("cata2name", "居家炊事");
		    	startActivityForResult(intent, 0);
             }
        });
        btn3 = (Button) this.findViewById(R.id.main_butler_art_btn3);
        btn3.setOnClickListener(new Button.OnClickListener() {   
            public void onClick(View v) {  
            	doVibrate(0);
		    	Intent intent = new Intent(Myfare_butler_ass_2a4cata.this, Myfare_butler_ass_3a4form.class);		    	
		    	intent.putExtra("cata1", g_cata1);
		    	intent.putExtra("cata2", "4");
		    	intent.putExtra("cata2name", "居家清潔");
		    	startActivityForResult(intent, 0);
             }
        });
        btn4 = (Button) this.findViewById(R.id.main_butler_art_btn4);
        btn4.setOnClickListener(new Button.OnClickListener() {   
            public void onClick(View v) {  
            	doVibrate(0);
		    	Intent intent = new Intent(Myfare_butler_ass_2a4cata.this, Myfare_butler_ass_3a4form.class);		    	
		    	intent.putExtra("cata1", g_cata1);
		    	intent.putExtra("cata2", "8");
		    	intent.putExtra("cata2name", "家事服務");
		    	startActivityForResult(intent, 0);
             }
        });
        btn5 = (Button) this.findViewById(R.id.main_butler_art_btn5);
        btn5.setOnClickListener(new Button.OnClickListener() {   
            public void onClick(View v) {  
            	doVibrate(0);
		    	Intent intent = new Intent(Myfare_butler_ass_2a4cata.this, Myfare_butler_ass_3a4form.class);		    	
		    	intent.putExtra("cata1", g_cata1);
		    	intent.putExtra("cata2", "16");
		    	intent.putExtra("cata2name", "專車接駁");
		    	startActivityForResult(intent, 0);
             }
        });
        btn6 = (Button) this.findViewById(R.id.main_butler_art_btn6);
        btn6.setOnClickListener(new Button.OnClickListener() {   
            public void onClick(View v) {  
            	doVibrate(0);
		    	Intent intent = new Intent(Myfare_butler_ass_2a4cata.this, Myfare_butler_ass_3a4form.class);		    	
		    	intent.putExtra("cata1", g_cata1);
		    	intent.putExtra("cata2", "32");
		    	intent.putExtra("cata2name", "垃圾收取");
		    	startActivityForResult(intent, 0);
             }
        });        
        btn7 = (Button) this.findViewById(R.id.main_butler_art_btn7);
        btn7.setOnClickListener(new Button.OnClickListener() {   
            public void onClick(View v) {  
            	doVibrate(0);
		    	Intent intent = new Intent(Myfare_butler_ass_2a4cata.this, Myfare_butler_ass_3a4form.class);		    	
		    	intent.putExtra("cata1", g_cata1);
		    	intent.putExtra("cata2", "64");
		    	intent.putExtra("cata2name", "洗衣收送");
		    	startActivityForResult(intent, 0);	
             }
        });
        btn8 = (Button) this.findViewById(R.id.main_butler_art_btn8);        
        btn8.setOnClickListener(new Button.OnClickListener() {   
            public void onClick(View v) {  
            	doVibrate(0);
		    	Intent intent = new Intent(Myfare_butler_ass_2a4cata.this, Myfare_butler_ass_3a4form.class);		    	
		    	intent.putExtra("cata1", g_cata1);
		    	intent.putExtra("cata2", "128");
		    	intent.putExtra("cata2name", "寵物託管");
		    	startActivityForResult(intent, 0);
             }
        });         
        btn9 = (Button) this.findViewById(R.id.main_butler_art_btn9);
        btn9.setOnClickListener(new Button.OnClickListener() {   
            public void onClick(View v) {  
            	doVibrate(0);
		    	Intent intent = new Intent(Myfare_butler_ass_2a4cata.this, Myfare_butler_ass_3a4form.class);		    	
		    	intent.putExtra("cata1", g_cata1);
		    	intent.putExtra("cata2", "256");
		    	intent.putExtra("cata2name", "特勤隨扈");
		    	startActivityForResult(intent, 0);
             }
        });
        btn10 = (Button) this.findViewById(R.id.main_butler_art_btn10);
        btn10.setOnClickListener(new Button.OnClickListener() {   
            public void onClick(View v) {  
            	doVibrate(0);
		    	Intent intent = new Intent(Myfare_butler_ass_2a4cata.this, Myfare_butler_ass_3a4form.class);		    	
		    	intent.putExtra("cata1", g_cata1);
		    	intent.putExtra("cata2", "512");
		    	intent.putExtra("cata2name", "長期看護");
		    	startActivityForResult(intent, 0);
             }
        });        
        btn11 = (Button) this.findViewById(R.id.main_butler_art_btn11);
        btn11.setOnClickListener(new Button.OnClickListener() {   
            public void onClick(View v) {  
            	doVibrate(0);
		    	Intent intent = new Intent(Myfare_butler_ass_2a4cata.this, Myfare_butler_ass_3a4form.class);		    	
		    	intent.putExtra("cata1", g_cata1);
		    	intent.putExtra("cata2", "1024");
		    	intent.putExtra("cata2name", "鐘點傭人");
		    	startActivityForResult(intent, 0);
             }
        });        
        btn12 = (Button) this.findViewById(R.id.main_butler_art_btn12);
        btn12.setOnClickListener(new Button.OnClickListener() {   
            public void onClick(View v) {  
            	doVibrate(0);
		    	Intent intent = new Intent(Myfare_butler_ass_2a4cata.this, Myfare_butler_ass_3a4form.class);		    	
		    	intent.putExtra("cata1", g_cata1);
		    	intent.putExtra("cata2", "2048");
		    	intent.putExtra("cata2name", "鐘點褓姆");
		    	startActivityForResult(intent, 0);
             }
        });        
        btn13 = (Button) this.findViewById(R.id.main_butler_art_btn13);
        btn13.setOnClickListener(new Button.OnClickListener() {   
            public void onClick(View v) {  
            	doVibrate(0);
		    	Intent intent = new Intent(Myfare_butler_ass_2a4cata.this, Myfare_butler_ass_3a4form.class);		    	
		    	intent.putExtra("cata1", g_cata1);
		    	intent.putExtra("cata2", "4096");
		    	intent.putExtra("cata2name", "專屬人力");
		    	startActivityForResult(intent, 0);
             }
        });        
        btn14 = (Button) this.findViewById(R.id.main_butler_art_btn14);
        btn14.setOnClickListener(new Button.OnClickListener() {   
            public void onClick(View v) {  
            	doVibrate(0);
		    	Intent intent = new Intent(Myfare_butler_ass_2a4cata.this, Myfare_butler_ass_3a4form.class);		    	
		    	intent.putExtra("cata1", g_cata1);
		    	intent.putExtra("cata2", "8192");
		    	intent.putExtra("cata2name", "臨時服務");
		    	// Every button uses the same request code 0, so onActivityResult cannot tell which
		    	// category was opened.
		    	startActivityForResult(intent, 0);
             }
        });        
    }
    
    /**
     * Looks up the vibrator service, and then the switch sends every value of a to the default
     * branch, which returns. This includes the 0 passed by all the listeners.
     */
    public void doVibrate(int a){
    	Vibrator mVibrator01; 
    	mVibrator01 =(Vibrator)getApplication().getSystemService(Context.VIBRATOR_SERVICE); 
    	switch (a){
	    	default:
	    		return;
    	}	
    }
	@Override
	protected void onResume() {
		super.onResume();
		// Called after super.onResume so that MyfareApp is told once this screen is in the
		// foreground, and onPause makes the matching call when it leaves.
		MyfareApp.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyfareApp.activityPaused();
	}	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only result code 2 is acted on, and any other code leaves this screen showing. Passing 2
		// on through setResult before finish lets this screen's own caller apply the same check
		// and close in turn.
		if(resultCode==2){
			setResult(2);
			finish();
		}
	}		
}
