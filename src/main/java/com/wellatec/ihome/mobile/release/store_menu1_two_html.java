/*
 * Shows the selected store's web page in a WebView, under a title bar and a four-button store menu
 * bar. onCreate gathers its data in this order: the MYFARE_MOBILE preferences, then the store name
 * and id from the application object, then the page URL and coordinates from the launching intent.
 * It then loads the URL and wires the buttons. The back arrow and the title both close the screen,
 * and each menu button opens another store screen and finishes this one. The values live in static
 * fields, so every instance of this screen shares them and they hold whatever the latest onCreate
 * stored.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class store_menu1_two_html  extends Activity {
	private static String _vname , _htmlStr ,_vid, _lat ,_lng ;
	private static String comid, iintid, uident, hid;
	private static String vnameURL;
	private ImageView  bt_Previous,bt_menu1,bt_menu2,bt_menu3,bt_menu4;
	private TextView list_contect_title;
	private View MeunBarView;
	private LinearLayout MeunLinearLayout;

		@Override
    public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			// This must run before setContentView, because requesting a window feature after
			// content is set throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);				
			setContentView(R.layout.store_menu1_two_html);
			// Missing keys fall back to an empty string, so these four fields are never null after
			// this block.
			SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
			comid = settings.getString("comid", "");
			iintid = settings.getString("iintid", "");
			uident = settings.getString("uident", "");
			hid = settings.getString("hid", "");      
			// The cast holds only when MyfareApp is the application class, and vname and vid must
			// already be set, since toString on a null field throws.
			MyfareApp globalVariable = (MyfareApp) getApplicationContext(); 
			_vname = globalVariable.vname.toString();
			_vid =  globalVariable.vid.toString();
			
			// All three extras are required: getExtras returns null when the intent carries none,
			// and getString returns null for a missing key, so either case throws at its toString
			// call.
			Bundle extras = getIntent().getExtras();   
			_htmlStr = extras.getString("htmlStr").toString();	
			_lat = extras.getString("lat").toString();
			_lng = extras.getString("lng").toString();		
			
			WebView web_html  = (WebView) findViewById(R.id.web_html);						
			web_html.getSettings().setJavaScriptEnabled(true);
			web_html.requestFocus();
			// Passing true also deletes cached files on disk, so the page is fetched again each
			// time this screen opens.
			web_html.clearCache(true); 
			// _htmlStr is handed to loadUrl, so it must hold a URL, not markup.
			web_html.loadUrl(_htmlStr.toString());
			web_html.setWebViewClient(new MyWebViewClient());			
			
			 bt_Previous =(ImageView) findViewById(R.id.bt_Previous);			
			 bt_Previous.setOnClickListener(btPreviousListener);	
			 
			 list_contect_title =(TextView) findViewById(R.id.list_contect_title);
			 list_contect_title.setText(_vname.toString());
			 // The title is given the same listener as the back arrow, so tapping the store name
			 // closes the screen.
			 list_contect_title.setOnClickListener(btPreviousListener);	
			 
			//menu 
			 MeunBarView = View.inflate(this, R.layout.store_menu1_main, null);
			 // The menu bar must be attached to the activity layout before the lookups below,
			 // because the activity's findViewById finds its buttons only once they are in the
			 // view tree.
			 MeunLinearLayout=(LinearLayout)findViewById(R.id.store_meun_lay1);
			 MeunLinearLayout.addView(MeunBarView);
			 bt_menu1=(ImageView) findViewById(R.id.store_menu_imgbut1);  
			 bt_menu1.setImageDrawable(this.getResources().getDrawable(R.drawable.store_menu_icon01));
			 bt_menu1.setOnClickListener(btmenu1Listener);
			 bt_menu2=(ImageView) findViewById(R.id.store_menu_imgbut2);  
			 bt_menu2.setOnClickListener(btmenu2Listener);	
			 bt_menu3=(ImageView) findViewById(R.id.store_menu_imgbut3);  
			 bt_menu3.setOnClickListener(btmenu3Listener);
			 bt_menu4=(ImageView) findViewById(R.id.store_menu_imgbut4);  
			 bt_menu4.setOnClickListener(btmenu4Listener);
		}
		
		 private OnClickListener btPreviousListener = new OnClickListener() {
			 public void onClick(View v) {
				 finish();
			 	}
			 };
			
		 /**
		  * Each menu listener starts its target screen and then finishes this one, so Back from
		  * the target does not return here; all four use request code 0.
		  */
		 private OnClickListener btmenu1Listener = new OnClickListener() {
				 public void onClick(View v) {
					 Intent intent = new Intent();
					 intent.setClass(store_menu1_two_html.this, store_menu1_one.class);  //商店頁面
					 startActivityForResult(intent, 0);	
					 finish();					 
					}
				};	    
		 private OnClickListener btmenu2Listener = new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(store_menu1_two_html.this, store_menu2_one.class);  //選購商店
					startActivityForResult(intent, 0);
					finish();
					}
				};	
		
		 private OnClickListener btmenu3Listener = new OnClickListener() {
				public void onClick(View v) {
					 Intent intent = new Intent();
					 intent.setClass(store_menu1_two_html.this, store_menu3_one.class);  //領券
					 startActivityForResult(intent, 0);	
					 finish();
					}
				};		
		 private OnClickListener btmenu4Listener = new OnClickListener() {
				public void onClick(View v) {
					 Intent intent = new Intent();
					 intent.setClass(store_menu1_two_html.this, store_menu4_one.class);  //活動
					 startActivityForResult(intent, 0);	
					 finish();
					}
				};			 	
				
				/**
				 * The inherited shouldOverrideUrlLoading returns false, so links tapped in the
				 * page load inside this WebView instead of being handed to another app.
				 */
				private class MyWebViewClient extends WebViewClient {
					
			        @Override
			        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			            return super.shouldOverrideUrlLoading(view, url) ;
			        }
			    }
}
