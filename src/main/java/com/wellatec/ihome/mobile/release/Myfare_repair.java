package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import tool.FnToolString;

public class Myfare_repair extends Activity {
	
	SharedPreferences settings;
	public String iintid;
	public String comid;
	public String uident;
	
	Button btn1,btn2,btn3,btn4,btn6,btn7;
	ImageButton btn5 ;
	Integer xno21,xno22;
	String xno21s,xno21t,xno22s,xno22t;

	SharedPreferences.OnSharedPreferenceChangeListener myPrefListner = new  SharedPreferences.OnSharedPreferenceChangeListener(){
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key){
        	
        	xno21 = Integer.parseInt(settings.getString("xno21", "0"));
        	xno22 = Integer.parseInt(settings.getString("xno22", "0"));
        	
        	
			if (xno21 <= 0) {
				btn1.setText("");
			}else{
				btn1.setText(xno21+" "); 
				btn1.setBackgroundResource(R.drawable.repair_01_on2);
			}

    		if (xno22 <= 0) {
				btn3.setText("");
    			btn3.setBackgroundResource(R.drawable.repair_03);
    		}else{
				btn3.setText(xno22+" ");
    			btn3.setBackgroundResource(R.drawable.repair_03_on2);
    		}
        }
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
		comid = settings.getString("comid","");
		iintid = settings.getString("iintid","");
		uident = settings.getString("uident","");
	    xno21s = settings.getString("xno21", "0");
	    xno22s = settings.getString("xno22", "0");
		
		setContentView(R.layout.main_repair);
		
		btn1 = (Button)findViewById(R.id.main_repair_btn_1);
		xno21 = Integer.valueOf(xno21s);
		xno21s = xno21 + "";
		if (xno21 <= 0) {
			btn1.setText("");
		}else{
			btn1.setText(xno21s+" "); 
			btn1.setBackgroundResource(R.drawable.repair_01_on2);
		}
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    			Intent intent = new Intent(Myfare_repair.this, Myfare_repair_publist.class);
    		   	intent.putExtra("goback", "1");
    			startActivity(intent);
    			finish();
			}
		});
		
		btn2 = (Button)findViewById(R.id.main_repair_btn_2);
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    			Intent intent = new Intent(Myfare_repair.this, Myfare_repair_publist_add.class);
    			startActivity(intent);
			}
		});
		
		btn3 = (Button)findViewById(R.id.main_repair_btn_3);
		xno22 = Integer.valueOf(xno22s);
		xno22s = xno22 + "";
		if (xno22 <= 0) {
			btn3.setText("");
			btn3.setBackgroundResource(R.drawable.repair_03);
		}else{
			btn3.setText(xno22s+" ");
			btn3.setBackgroundResource(R.drawable.repair_03_on2);
		}
		btn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    			Intent intent = new Intent(Myfare_repair.this, Myfare_repair_locallist.class);
    		   	intent.putExtra("goback", "1");
    			startActivity(intent);
    			finish();
			}
		});
		
		btn4 = (Button)findViewById(R.id.main_repair_btn_4);
		btn4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    			Intent intent = new Intent(Myfare_repair.this, Myfare_repair_locallist_add.class);
    			startActivity(intent);
			}
		});
		
		btn5 = (ImageButton)findViewById(R.id.main_comm_btn_13);
		btn5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    			Intent intent = new Intent(Myfare_repair.this, MyfareActivity.class);
    			startActivity(intent);
    			finish();
			}
		});
		

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivityForResult(new Intent(this, MyfareActivity.class), 0);
			finish();
		}
		return false;
	}

	protected void onResume() {
		super.onResume();
		settings.registerOnSharedPreferenceChangeListener(myPrefListner);
		
    	xno21 = Integer.parseInt(settings.getString("xno21", "0"));
    	xno22 = Integer.parseInt(settings.getString("xno22", "0"));
	    
	    if (xno21 <= 0) {
			btn1.setText("");
		}else{
			btn1.setText(xno21+" "); 
			btn1.setBackgroundResource(R.drawable.repair_01_on2);
		}

		if (xno22 <= 0) {
			btn3.setText("");
			btn3.setBackgroundResource(R.drawable.repair_03);
		}else{
			btn3.setText(xno22+" ");
			btn3.setBackgroundResource(R.drawable.repair_03_on2);
		}
		int myUnread = FnToolString.FnTotalOperationUnread(this);
		FnToolString.FnSetShortcutBadger(this, myUnread);
	}
	
	
	protected void onPause() {
		super.onPause();
		settings.unregisterOnSharedPreferenceChangeListener(myPrefListner); 
	}

	public void ShowDialog(String title, String msg)
	{
		try
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(title);
			dialog.setMessage(msg);
			dialog.setPositiveButton("確定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			dialog.show();
		}
		catch (Exception e){e.printStackTrace();}
	}
	
}
