/*
 * Hub screen for the store's fourth menu, which routes taps on its image buttons to other screens.
 * onCreate inflates the shared bottom menu bar into store_meun_lay1 and then attaches a click
 * listener to each button. Most listeners start the target screen and finish this one, so Back
 * from the target does not return here. The order-note button leaves this screen open underneath,
 * and the fourth menu button relaunches this same screen.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class store_menu4_one extends Activity {

	private ImageView bt_gotoButler, bt_order_address, bt_menu1, bt_menu2, bt_menu3, bt_menu4, define_order, order_note, order_buynote;
	private View MeunBarView;
	private LinearLayout MeunLinearLayout;

	private View.OnClickListener btButlerListener = new View.OnClickListener() {
        public void onClick(View v) {
                        				
    		// 用來連接與傳遞參數的 Intent
			Intent intent = new Intent();    					
			// Finishing right after the launch means the request code 0 never yields a result
			// here.
			intent.setClass(store_menu4_one.this, Myfare_butler.class); 
			startActivityForResult(intent,0);        					
			
			// 關閉目前的Activity，離開這個畫面
			store_menu4_one.this.finish();
        }
	};
        
	private View.OnClickListener btdeorListener = new View.OnClickListener() {
        public void onClick(View v) {
        	
        	// 用來連接與傳遞參數的 Intent
			Intent intent = new Intent();    					
			// This listener is attached to the order_me button in onCreate.
			intent.setClass(store_menu4_one.this, store_menu4_two1.class); 
			startActivityForResult(intent,0);        					
			
			// 關閉目前的Activity，離開這個畫面
			store_menu4_one.this.finish();
        }
	};
        
	private View.OnClickListener btorderListener = new View.OnClickListener() {
        public void onClick(View v) {
        	
        	// 用來連接與傳遞參數的 Intent
			Intent intent = new Intent();    					
			// This listener is attached to the order_address button, which opens the saved-address
			// screen.
			intent.setClass(store_menu4_one.this, store_menu4_two2.class); 
			startActivityForResult(intent,0);        					
			
			// 關閉目前的Activity，離開這個畫面
			store_menu4_one.this.finish();
        }
	};        
	

	private View.OnClickListener orderbuynoteListener = new View.OnClickListener() {
        public void onClick(View v) {
        	
        }
	};
	
	private View.OnClickListener ordernoteListener = new View.OnClickListener() {
        public void onClick(View v) {
        	
    		// 用來連接與傳遞參數的 Intent
			Intent intent = new Intent();    					
			intent.setClass(store_menu4_one.this, store_menu4_two4.class); 
			// Unlike the other listeners, this one does not finish, so Back from the note screen
			// returns to this hub.
			startActivityForResult(intent,0);        					
        }
	};	
	
	private View.OnClickListener btmenu1Listener = new View.OnClickListener() {
        public void onClick(View v) {
        	// 用來連接與傳遞參數的 Intent
			Intent intent = new Intent();    					
			intent.setClass(store_menu4_one.this, store_menu1_one.class); 
			startActivityForResult(intent,0); 
        	//關閉目前的Activity，離開這個畫面
			store_menu4_one.this.finish();        	
        }
	};
		
	private View.OnClickListener btmenu2Listener = new View.OnClickListener() {
        public void onClick(View v) {
        	
        	// 用來連接與傳遞參數的 Intent
			Intent intent = new Intent();    					
			intent.setClass(store_menu4_one.this, store_menu2_one.class); 
			startActivityForResult(intent,0);        					
			
			// 關閉目前的Activity，離開這個畫面
			store_menu4_one.this.finish();
        }
	};
        
	private View.OnClickListener btmenu3Listener = new View.OnClickListener() {
        public void onClick(View v) {
        	
        	// 用來連接與傳遞參數的 Intent
			Intent intent = new Intent();    					
			intent.setClass(store_menu4_one.this, store_menu3_one.class); 
			startActivityForResult(intent,0);        					
			
			// 關閉目前的Activity，離開這個畫面
			store_menu4_one.this.finish();
        }
	};
        
	private View.OnClickListener btmenu4Listener = new View.OnClickListener() {
        public void onClick(View v) {
        	
        	// 用來連接與傳遞參數的 Intent
			Intent intent = new Intent();    					
			// Starting a new copy and then finishing this one recreates the hub from onCreate with
			// freshly inflated views.
			intent.setClass(store_menu4_one.this, store_menu4_one.class); 
			startActivityForResult(intent,0);        					
			
			// 關閉目前的Activity，離開這個畫面
			store_menu4_one.this.finish();
        }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.store_menu4_one);
        
		// The bar is attached before the store_menu_imgbut ids are looked up, because findViewById
		// finds only views already in the activity's hierarchy.
		MeunBarView = View.inflate(store_menu4_one.this, R.layout.store_menu1_main, null);    	    	
		MeunLinearLayout = (LinearLayout)findViewById(R.id.store_meun_lay1);
		MeunLinearLayout.addView(MeunBarView);
						
		//訂單買家
		define_order = (ImageView) findViewById(R.id.order_me);
		define_order.setOnClickListener(btdeorListener);
		
		//訂單寄件地址
		bt_order_address = (ImageView) findViewById(R.id.order_address);
		bt_order_address.setOnClickListener(btorderListener);
		
		//聯絡管理中心
		bt_gotoButler = (ImageView) findViewById(R.id.bt_gotoButler);
		bt_gotoButler.setOnClickListener(btButlerListener);
		
		//購買注意事項
		order_buynote = (ImageView) findViewById(R.id.order_buynote);
		order_buynote.setOnClickListener(orderbuynoteListener);
		
		//訂單需求
		order_note = (ImageView) findViewById(R.id.order_note);
		order_note.setOnClickListener(ordernoteListener);
		
		//menu_BAR
		bt_menu1 = (ImageView) findViewById(R.id.store_menu_imgbut1);
		bt_menu1.setOnClickListener(btmenu1Listener);
		
		bt_menu2 = (ImageView) findViewById(R.id.store_menu_imgbut2);
		bt_menu2.setOnClickListener(btmenu2Listener);
		
		bt_menu3 = (ImageView) findViewById(R.id.store_menu_imgbut3);
		bt_menu3.setOnClickListener(btmenu3Listener);

		bt_menu4 = (ImageView) findViewById(R.id.store_menu_imgbut4);
		// The fourth menu icon is set after inflation, overriding the one from the shared bar
		// layout.
		bt_menu4.setImageDrawable(this.getResources().getDrawable(R.drawable.store_menu_icon04));		
		bt_menu4.setOnClickListener(btmenu4Listener);
		
	}
			
}
