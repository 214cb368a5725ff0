/*
 * Shows a page bundled with the app in a WebView, and lets that page read the user's iintid and
 * close the screen. The id is read from the MYFARE_MOBILE preferences when the view is set up and
 * kept in a field. It reaches the page only when the page calls getiintid through the myjsobject
 * bridge. Calling gobacklist on the same bridge finishes the activity.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Myfare_butler_newrec extends Activity {

	private WebView butler_newrec_wv;

	String url = "file:///android_asset/consumption/LifeRecord.html";
    String iintid = "";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_newrec);
		setupComponentView();
	}

	private void setupComponentView() {
		butler_newrec_wv = (WebView) findViewById(R.id.butler_newrec_wv);
		
		SharedPreferences shares = Myfare_butler_newrec.this.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
		// If no id has been saved, this is an empty string, so the page then receives iintid = ''.
		iintid = shares.getString("iintid", "");

		butler_newrec_wv.loadUrl(url);
		// 能够执行JAVASCRIPT脚本
		butler_newrec_wv.getSettings().setJavaScriptEnabled(true);
		butler_newrec_wv.getSettings().setDomStorageEnabled(true);
		butler_newrec_wv.addJavascriptInterface(new JsObject(), "myjsobject");
		butler_newrec_wv.setWebChromeClient(new WebChromeClient());
		butler_newrec_wv.setWebViewClient(new WebViewClient());

	}
	
	class JsObject {
		@JavascriptInterface
		public void getiintid() { 
			// Answers the page's request by setting its global iintid, then running findlist with
			// two empty arguments. The page calls in on the bridge thread, so the answer is posted
			// to the view.
			butler_newrec_wv.post(new Runnable() {
				public void run() {
			butler_newrec_wv.loadUrl("javascript:{iintid = '"+iintid+"';findlist('','');}"); 
				}
			});
		}
		
		@JavascriptInterface
		public void gobacklist() { 
			finish();
		}
	}
}
