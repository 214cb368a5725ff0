/*
 * Shows a store's web page, whose address comes from the fbStr extra, inside a WebView, with the
 * store name as the screen title. onCreate also copies the account values from the MYFARE_MOBILE
 * preferences and the lat and lng extras into static fields. The title and back button close the
 * screen, and the bottom menu buttons open other sections and then finish this one.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class store_menu1_two_fb extends Activity {

	private TextView list_contect_title;
	private ImageView bt_Previous;
	private ImageView bt_menu1;
	private ImageView bt_menu2;
	private ImageView bt_menu3;
	private ImageView bt_menu4;
	private LinearLayout MeunLinearLayout;
	private View MeunBarView;
	/**
	 * Static fields are refilled by every onCreate; none of them is read again after onCreate.
	 */
	private static String _fbStr;
	private static String _vname;
	private static String _vid;
	private static String _lat;
	private static String _lng;
	private static String comid;
	private static String iintid;
	private static String uident;
	private static String hid;
	private static String vnameURL ;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_menu1_two_fb);
		
		// A missing preference key yields an empty string.
		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		comid = settings.getString("comid", "");
		iintid = settings.getString("iintid", "");
		uident = settings.getString("uident", "");
		hid = settings.getString("hid", "");		
		
		MyfareApp myApp =(MyfareApp) getApplicationContext(); 
		_vname=myApp.vname.toString();
		_vid=myApp.vid.toString();		
		// fbStr, lat and lng must all be present, since toString is called on each of them.
		Bundle extras = this.getIntent().getExtras();
		_fbStr=extras.getString("fbStr").toString(); 
		_lat=extras.getString("lat").toString();
		_lng=extras.getString("lng").toString();

		
		WebView webView = (WebView) findViewById(R.id.web_fb);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is enabled for the page, and the cache is cleared so the page is fetched
		// fresh each time.
		webSettings.setJavaScriptEnabled(true);
		webView.requestFocus();
		webView.clearCache(true);
		String url=_fbStr.toString();
		webView.loadUrl(url); 
		// The client is attached after loadUrl; with a WebViewClient set, link taps load inside
		// this WebView.
		MyWebViewClient myWebViewClient = new MyWebViewClient();
		webView.setWebViewClient(myWebViewClient);
		
		bt_Previous=(ImageView)findViewById(R.id.bt_Previous);
		bt_Previous.setOnClickListener(btPreviousListener); 
		list_contect_title=(TextView)findViewById(R.id.list_contect_title);
		list_contect_title.setText(_vname.toString());
		list_contect_title.setOnClickListener(btPreviousListener);

		// The menu bar must be added to store_meun_lay1 before its button ids can be found.
		MeunBarView= View.inflate(this,R.layout.store_menu1_main,null);
		MeunLinearLayout=(LinearLayout)findViewById(R.id.store_meun_lay1);
		MeunLinearLayout.addView(MeunBarView);
		bt_menu1=(ImageView)findViewById(R.id.store_menu_imgbut1); 
		bt_menu1.setImageDrawable(getResources().getDrawable(R.drawable.store_menu_icon01));
		bt_menu1.setOnClickListener(btmenu1Listener);
		bt_menu2=(ImageView)findViewById(R.id.store_menu_imgbut2); 
		bt_menu2.setOnClickListener(btmenu2Listener);
		bt_menu3=(ImageView)findViewById(R.id.store_menu_imgbut3); 
		bt_menu3.setOnClickListener(btmenu3Listener);
		bt_menu4=(ImageView)findViewById(R.id.store_menu_imgbut4); 
		bt_menu4.setOnClickListener(btmenu4Listener);
	}
	
	private ImageView.OnClickListener btPreviousListener = new ImageView.OnClickListener(){
		public void onClick(View v){	
			finish();
		}
	};
	/**
	 * Defers every URL to the default WebViewClient handling.
	 */
	private class MyWebViewClient extends WebViewClient {
		  @Override
		  public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
		  }
	}
	
	/**
	 * Each menu button starts its section and finishes this screen.
	 */
	private ImageView.OnClickListener btmenu1Listener = new ImageView.OnClickListener(){
		public void onClick(View v){	
			Intent intent =new Intent(store_menu1_two_fb.this,store_menu1_one.class);	
			startActivityForResult(intent, 0);
			finish();
		}
	};
	private ImageView.OnClickListener btmenu2Listener = new ImageView.OnClickListener(){
		public void onClick(View v){	
			Intent intent =new Intent(store_menu1_two_fb.this,store_menu2_one.class);	
			startActivityForResult(intent, 0);
			finish();
		}
	};
	private ImageView.OnClickListener btmenu3Listener = new ImageView.OnClickListener(){
		public void onClick(View v){	
			Intent intent =new Intent(store_menu1_two_fb.this,store_menu3_one.class);	
			startActivityForResult(intent, 0);
			finish();
		}
	};
	private ImageView.OnClickListener btmenu4Listener = new ImageView.OnClickListener(){
		public void onClick(View v){	
			Intent intent =new Intent(store_menu1_two_fb.this,store_menu4_one.class);	
			startActivityForResult(intent, 0);
			finish();
			
		}
	};

}
