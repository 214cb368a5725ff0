package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import tool.FnToolString;

public class Myfare_mail extends Activity {
    public String comid    = "";
    public String iintid   = "";
    public String uident   = "";
    String xno3s;
    private String item;
    private String zeny = "";
    private String alreadyreadMail = "";
    int readMail = 0;
    Integer xno3 = 0;            //上面表示幾封信
    private SharedPreferences settings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_mail);
        
        settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
        
        comid    = settings.getString("comid", "");
  		iintid   = settings.getString("iintid", "");
  		uident   = settings.getString("uident", "");
  		xno3s    = settings.getString("xno3", "");
  		alreadyreadMail    = settings.getString("alreadyreadMail", "0");

  		item = settings.getString("unreaditem", "0");
  		zeny = settings.getString("unreadzeny", "0");
  		
  		Button btnOpenmain_mail_received = (Button)findViewById(R.id.main_mail_btn_1);
  		System.out.println("總數 = " + xno3s + " 物品 = " + item + " 現金 = " + zeny);
  		xno3 = Integer.valueOf(xno3s) - Integer.valueOf(item) - Integer.valueOf(zeny) - Integer.valueOf(alreadyreadMail);
  		xno3s = xno3+"";
  		if(xno3 <= 0) {
  			btnOpenmain_mail_received.setText("");
  			btnOpenmain_mail_received.setBackgroundResource(R.drawable.mail_01);
  		}
  		else {
  			btnOpenmain_mail_received.setText(xno3s + " ");
  			btnOpenmain_mail_received.setBackgroundResource(R.drawable.mail_01_on2);
  		}
             
        btnOpenmain_mail_received.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                doVibrate(0);
                Intent  it = new Intent(Myfare_mail.this, Myfare_mail_unreceived.class);
                it.putExtra("goback","1");
            	startActivity(it);
            	Myfare_mail.this.finish();
            }
        });
        
        
  		Button btnOpenmain_mail_received_1 = (Button)findViewById(R.id.main_mail_btn_2);
  		readMail = Integer.valueOf(alreadyreadMail);
  		if(readMail <= 0) {
  			btnOpenmain_mail_received_1.setText("");
  			btnOpenmain_mail_received_1.setBackgroundResource(R.drawable.mail_02);
  		}
  		else {
  			btnOpenmain_mail_received_1.setText(alreadyreadMail + " ");
  			btnOpenmain_mail_received_1.setBackgroundResource(R.drawable.mail_02_on2);
  		}
             
        btnOpenmain_mail_received_1.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                doVibrate(0);
                Intent  it = new Intent(Myfare_mail.this, Myfare_mail_received.class);
                it.putExtra("goback","1");
                it.putExtra("user_type",uident);
            	startActivity(it);
            	Myfare_mail.this.finish();
            }
        });


                
		ImageButton mail_home = (ImageButton) findViewById(R.id.main_comm_btn_13);
		mail_home.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0);

				Intent intent = new Intent(Myfare_mail.this, MyfareActivity.class);

				Myfare_mail.this.startActivityForResult(intent, 0);
				Myfare_mail.this.finish();
			}
		});
        Button btnOpenmain_mail_deliver = (Button)findViewById(R.id.main_mail_btn_4);
       
        btnOpenmain_mail_deliver.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	
				doVibrate(0);
                Intent it1 = new Intent(Myfare_mail.this, Myfare_mail_deliver_cat.class);
                startActivityForResult(it1, 0);
            }
        });       
        
        
        
	// 判斷身分 	        
        if(uident.equals("0")) {
        	btnOpenmain_mail_received.setVisibility(View.VISIBLE);
        	btnOpenmain_mail_received_1.setVisibility(View.VISIBLE);
        	btnOpenmain_mail_deliver.setVisibility(View.GONE);
        }
        else if(uident.equals("1")) {
        	btnOpenmain_mail_received.setVisibility(View.GONE);
        	btnOpenmain_mail_received_1.setVisibility(View.VISIBLE);
        	btnOpenmain_mail_deliver.setVisibility(View.VISIBLE);
        }
        
        
        
		/*items*/

  		Button btnOpenmain_mail_item = (Button)findViewById(R.id.main_mail_btn_5);

  		if(Integer.valueOf(item) <= 0) {
  			btnOpenmain_mail_item.setText("");
  		}
  		else {
  			btnOpenmain_mail_item.setText(Integer.valueOf(item) + " ");
  			btnOpenmain_mail_item.setBackgroundResource(R.drawable.itemunread);
  		}
             
        btnOpenmain_mail_item.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	
				doVibrate(0);
                Intent it2 = new Intent(Myfare_mail.this, itemExchange.class);
                Myfare_mail.this.startActivityForResult(it2, 5);
            }
        });

        
        Button btnOpenmain_mail_zeny = (Button)findViewById(R.id.main_mail_btn_6);

  		if(Integer.valueOf(zeny) <= 0) {
  			btnOpenmain_mail_zeny.setText("");
  		}
  		else {
  			btnOpenmain_mail_zeny.setText(Integer.valueOf(zeny) + " ");
  			btnOpenmain_mail_zeny.setBackgroundResource(R.drawable.zenyunread);
  		}
             
  		btnOpenmain_mail_zeny.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	
				doVibrate(0);
                Intent it2 = new Intent(Myfare_mail.this, zenyExchange.class);
                Myfare_mail.this.startActivityForResult(it2, 5);
            }
        });
        
    }

			public boolean onKeyDown(int keyCode,KeyEvent event){   
			  if(keyCode==KeyEvent.KEYCODE_BACK){
				    Intent it = new Intent(Myfare_mail.this, MyfareActivity.class);
				    Myfare_mail.this.startActivityForResult(it, 0);
				    Myfare_mail.this.finish();
			  }
			  return false;
			}
			
    public void doVibrate(int mode) {
        Vibrator vibrator = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        switch (mode) {
            default:
                break;
        }
    }
    
    protected void onResume() {
    	super.onResume();

		settings.registerOnSharedPreferenceChangeListener(myPrefListner);
		
  		xno3s    = settings.getString("xno3", "");
  		alreadyreadMail    = settings.getString("alreadyreadMail", "0");

        
  		item = settings.getString("unreaditem", "0");
  		zeny = settings.getString("unreadzeny", "0");
        
		Button btnOpenmain_mail_received = (Button)findViewById(R.id.main_mail_btn_1);
		xno3 = Integer.valueOf(xno3s) - Integer.valueOf(item) - Integer.valueOf(zeny) - Integer.valueOf(alreadyreadMail);
		xno3s = xno3+"";
		if(xno3 <= 0) {
			btnOpenmain_mail_received.setText("");
			btnOpenmain_mail_received.setBackgroundResource(R.drawable.mail_01);
		}
  		else {
			btnOpenmain_mail_received.setText(xno3s + " ");
			btnOpenmain_mail_received.setBackgroundResource(R.drawable.mail_01_on2);
		}
		
		
  		Button btnOpenmain_mail_received_1 = (Button)findViewById(R.id.main_mail_btn_2);
  		readMail = Integer.valueOf(alreadyreadMail);
  		if(readMail <= 0) {
  			btnOpenmain_mail_received_1.setText("");
  			btnOpenmain_mail_received_1.setBackgroundResource(R.drawable.mail_02);
  		}
  		else {
  			btnOpenmain_mail_received_1.setText(alreadyreadMail + " ");
  			btnOpenmain_mail_received_1.setBackgroundResource(R.drawable.mail_02_on2);
  		}

  		Button btnOpenmain_mail_item = (Button)findViewById(R.id.main_mail_btn_5);

  		if(Integer.valueOf(item) <= 0) {
  			btnOpenmain_mail_item.setText("");
  		}
  		else {
  			btnOpenmain_mail_item.setText(Integer.valueOf(item) + " ");
  			btnOpenmain_mail_item.setBackgroundResource(R.drawable.itemunread);
  		}
  
  		Button btnOpenmain_mail_zeny = (Button)findViewById(R.id.main_mail_btn_6);

  		if(Integer.valueOf(zeny) <= 0) {
  			btnOpenmain_mail_zeny.setText("");
  		}
  		else {
  			btnOpenmain_mail_zeny.setText(Integer.valueOf(zeny) + " ");
  			btnOpenmain_mail_zeny.setBackgroundResource(R.drawable.zenyunread);
  		}
  		
        FnToolString.FnSetShortcutBadger(this, FnToolString.FnTotalOperationUnread(this));
		
    }
    
    protected void onPause() {
    	super.onPause();
		
		settings.unregisterOnSharedPreferenceChangeListener(myPrefListner);
		
    }

    SharedPreferences.OnSharedPreferenceChangeListener myPrefListner = new SharedPreferences.OnSharedPreferenceChangeListener() {
		
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
			
    		xno3s    = settings.getString("xno3", "");
      		alreadyreadMail    = settings.getString("alreadyreadMail", "0");
			
			item = settings.getString("unreaditem", "0");
			zeny = settings.getString("unreadzeny", "0");
			
    		Button btnOpenmain_mail_received = (Button)findViewById(R.id.main_mail_btn_1);
    		xno3 = Integer.valueOf(xno3s) - Integer.valueOf(item) - Integer.valueOf(zeny) - Integer.valueOf(alreadyreadMail);
    		xno3s = xno3+"";
    		if(xno3 <= 0) {
    			btnOpenmain_mail_received.setText("");
      			btnOpenmain_mail_received.setBackgroundResource(R.drawable.mail_01);
    		}
      		else {
    			btnOpenmain_mail_received.setText(xno3s + " ");
    			btnOpenmain_mail_received.setBackgroundResource(R.drawable.mail_01_on2);
    		}
    		
    		Button btnOpenmain_mail_received_1 = (Button)findViewById(R.id.main_mail_btn_2);
      		readMail = Integer.valueOf(alreadyreadMail);
      		if(readMail <= 0) {
      			btnOpenmain_mail_received_1.setText("");
      			btnOpenmain_mail_received_1.setBackgroundResource(R.drawable.mail_02);
      		}
      		else {
      			btnOpenmain_mail_received_1.setText(alreadyreadMail + " ");
      			btnOpenmain_mail_received_1.setBackgroundResource(R.drawable.mail_02_on2);
      		}
        		
    		Button btnOpenmain_mail_item = (Button)findViewById(R.id.main_mail_btn_5);

      		if(Integer.valueOf(item) <= 0) {
      			btnOpenmain_mail_item.setText("");
      		}
      		else {
    			btnOpenmain_mail_item.setText(Integer.valueOf(item) + " ");
    			btnOpenmain_mail_item.setBackgroundResource(R.drawable.itemunread);
    		}
                 
            
            Button btnOpenmain_mail_zeny = (Button)findViewById(R.id.main_mail_btn_6);

      		if(Integer.valueOf(zeny) <= 0) {
      			btnOpenmain_mail_zeny.setText("");
      		}
      		else {
      			btnOpenmain_mail_zeny.setText(Integer.valueOf(zeny) + " ");
      			btnOpenmain_mail_zeny.setBackgroundResource(R.drawable.zenyunread);
      		}

		}
    };    
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if(resultCode == 2) {
        	ShowDialog("訊息提示", "簽收成功!");
        }
        
        if(requestCode==5){
			finish();
			Intent myintent = this.getIntent();
	        this.startActivity(myintent);				
		}
        	                
    }	
	
	public void ShowDialog(String title, String message) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(Myfare_mail.this);
			builder.setTitle(title.toString());
			builder.setMessage(message.toString());
			builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		} catch (Exception e) {
		}
	}
}
