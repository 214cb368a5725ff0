/*
 * Shows a server web page in a WebView with JavaScript and DOM storage enabled. A progress bar
 * hides once loading reaches 100. A JavaScript bridge named Android exposes backtolifebutler,
 * which closes the screen.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class Myfare_butler_ehome extends Activity {
	
	private String url = MyfareStartup.location_str+"/mobile_ehome/index.htm";
	
	ProgressBar progressBar;
	private WebView v_wb0001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfare_webview);

		
		setupComponentView();
	}

	private void setupComponentView() {

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		// web view
		v_wb0001 = (WebView) findViewById(R.id.webView1);
		v_wb0001.loadUrl(url);
		v_wb0001.getSettings().setJavaScriptEnabled(true);	
		v_wb0001.getSettings().setDomStorageEnabled(true);	
		v_wb0001.getSettings().setAllowFileAccessFromFileURLs(false);
		// Passing true also clears disk-cached files, not just memory.
		v_wb0001.clearCache(true);
		
		// Page scripts reach JsObject as window.Android.
		v_wb0001.addJavascriptInterface(new JsObject(), "Android");

		v_wb0001.setWebChromeClient(new WebChromeClient() {
			
			public void onProgressChanged(WebView view, int newProgress) {
				
				progressBar.setProgress(newProgress);

				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
			
			
			
			});
		
	
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		v_wb0001.setWebViewClient(new WebViewClient());
	
	
	}

	class JsObject {
        /**
         * Without this annotation, apps targeting API 17 or later don't expose the method to
         * JavaScript.
         */
        @JavascriptInterface
        public void backtolifebutler() {
            finish();
        }
    }
	
}
