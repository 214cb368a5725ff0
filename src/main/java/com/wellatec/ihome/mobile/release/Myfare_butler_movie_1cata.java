/*
 * Offers two buttons that open the same next screen, Myfare_butler_movie_2a1cata, differing only
 * in the "cata1" extra: "1" for the first button and "0" for the second. Resume and pause are
 * reported to MyfareApp.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;

public class Myfare_butler_movie_1cata extends Activity {
	private Button btn1;
	private Button btn2;
	
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_butler_movie_1cata);
        
        btn1 = (Button) this.findViewById(R.id.main_butler_movie_btn1);
        btn1.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
	        	doVibrate(0);
	        	Intent intent = new Intent(Myfare_butler_movie_1cata.this, Myfare_butler_movie_2a1cata.class);
	        	intent.putExtra("cata1", "1");
	        	startActivityForResult(intent,0);
        	}
        });
        
        btn2 = (Button) this.findViewById(R.id.main_butler_movie_btn2);
        btn2.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
	        	doVibrate(0);
	        	Intent intent = new Intent(Myfare_butler_movie_1cata.this, Myfare_butler_movie_2a1cata.class);
	        	intent.putExtra("cata1", "0");
	        	startActivityForResult(intent,0);
        	}
        });
        
        
        
    }
    
    /**
     * Looks up the system vibrator service through the application context on each call.
     */
    public void doVibrate(int type) {
		Vibrator myVibrator = (Vibrator) getApplication()
	    .getSystemService(Service.VIBRATOR_SERVICE);
		
		switch(type)
		{
			default:
				break;
		}
    }
    
    
    @Override
	protected void onResume() {
		super.onResume();
		
		// Paired with activityPaused in onPause, so MyfareApp is told each time this screen gains
		// or loses the foreground.
		MyfareApp.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyfareApp.activityPaused();
	}
}
