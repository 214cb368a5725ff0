/*
 * Shows the fee page in a WebView and lets its scripts call into the app through an object named
 * Android. setupComponentView loads the page, enables JavaScript and DOM storage, and registers
 * JsObject. The page calls managegee to receive the stored id and decoded password and run its
 * findlist function, or gobacklist to close the screen. The back key steps back through the
 * WebView history first and closes the screen only when there is no history left.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.sauronsoftware.base64.Base64;

public class Myfare_myinfo_managefee_new extends Activity {

	
	private WebView butler_newrec_wv;
	/**
	 * Built when the activity object is created, from MyfareStartup.location_str as it is at that
	 * time.
	 */
	String url=MyfareStartup.location_str+"/myfare_resident/consumption/LifeMaintainFeeAll.html";
	String iextid="",passwd="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_newrec);
		setupComponentView();
		
		}

	private void setupComponentView() {
		butler_newrec_wv = (WebView)this.findViewById(R.id.butler_newrec_wv);
		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		
		iextid = settings.getString("iextid","");
		passwd = settings.getString("iextpasswd", "");
		
		butler_newrec_wv.loadUrl(url);
		butler_newrec_wv.getSettings().setJavaScriptEnabled(true);
		butler_newrec_wv.getSettings().setDomStorageEnabled(true);
		butler_newrec_wv.getSettings().setAllowUniversalAccessFromFileURLs(true);
		// Page scripts reach JsObject's annotated methods as Android.gobacklist() and
		// Android.managegee().
		butler_newrec_wv.addJavascriptInterface(new JsObject(), "Android");

		butler_newrec_wv.setWebChromeClient(new WebChromeClient());
	    // A plain WebViewClient keeps the links the page follows inside this WebView instead of
	    // passing them to another app.
	    butler_newrec_wv.setWebViewClient(new WebViewClient(){
	    	    	
	    	});
		
	}
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {  
		System.out.println("keyCode:"+keyCode);
		if((keyCode== event.KEYCODE_BACK)) { 

		if(butler_newrec_wv.canGoBack()) { 
		     butler_newrec_wv.goBack(); 
		return true; 
		 } else { 
		               finish(); 
		               return true; 
		            }      
		  } 
		return super.onKeyDown(keyCode, event); 
		} 
	
	class JsObject {
		@JavascriptInterface
		public void gobacklist() {
			Myfare_myinfo_managefee_new.this.finish();
		}
		@JavascriptInterface
		public void managegee() {
			Log.e("js呼叫到原生 managegee()", "javascript:{iextid='"+iextid+"';passwd='***';findlist();}");
			// JavascriptInterface methods run on a background thread, and the WebView may only be
			// used on its UI thread, so the call is posted to it.
			butler_newrec_wv.post(new Runnable() {
				public void run() {
			// The stored password is Base64-decoded, then both values are escaped by jsString
			// before being put into the script. Example: an id of it's becomes 'it\'s'.
			butler_newrec_wv.loadUrl("javascript:{iextid='"+jsString(iextid)+"';passwd='"+jsString(Base64.decode(passwd))+"';findlist();}");
				}
			});
		}
	}

	/** The value as the text of a single-quoted string in a javascript: URL. */
	private static String jsString(String value) {
		// Backslashes are escaped first so the escapes added after them are not doubled. % becomes
		// \x25 so URL decoding of the javascript: URL cannot change the text, for example a%b'c
		// becomes a\x25b\'c.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\x25");
	}
	

}
