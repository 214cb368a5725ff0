/*
 * Shows a booking reservation list page in a WebView and links it to the app. onCreate clears two
 * stored counters and refreshes the launcher badge. setupComponentView then reads the resident's
 * identity from the same "MYFARE_MOBILE" preferences and loads the page. The page drives the rest
 * through the "Android" bridge: Start copies the identity into its localStorage and calls its
 * getlist function, and backtolifebutler returns to MyfareActivity.
 */
package com.wellatec.ihome.mobile.release;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.json.JSONObject;

import tool.FnToolString;

public class Myfare_booking_reservelist_new extends Activity {

	private String url = MyfareStartup.location_str + "/myfare_resident/pub";
	private WebView webView;
	ProgressBar progressBar;
	private String nickname;
	private String iintid;
	private String comid;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfare_webview);
		SharedPreferences settings2 = getSharedPreferences("MYFARE_MOBILE",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = settings2.edit();
		// The counter reset is applied before the badge count is computed below.
		editor.putString("xno1", "0");
		editor.putString("xno1t", "");
		editor.apply();
		FnToolString.FnSetShortcutBadger(getApplicationContext(),
				FnToolString.FnTotalOperationUnread(getApplicationContext()));
		setupComponentView();

	}

	public void setupComponentView() {
		SharedPreferences settings = this.getSharedPreferences("MYFARE_MOBILE",
				MODE_PRIVATE);
		// Missing keys give empty strings, which Start still passes to the page.
		nickname = settings.getString("iname", "");
		iintid = settings.getString("iintid", "");
		comid = settings.getString("comid", "");

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		webView = (WebView) findViewById(R.id.webView1);
		webView.loadUrl(url);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webView.clearCache(true);
		
		// The page reaches JsObject as window.Android; only methods marked @JavascriptInterface
		// are callable from script.
		webView.addJavascriptInterface(new JsObject(), "Android");
		
		webView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
				// The spinner stays visible until loading reports 100 percent, then it is hidden.
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		// A plain WebViewClient keeps link navigation inside this WebView instead of opening an
		// external browser.
		webView.setWebViewClient(new WebViewClient());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not walk the web history; it opens MyfareActivity and finishes this screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			startActivityForResult(new Intent(this, MyfareActivity.class), 0);
			finish();
		}
		return false;
	}
	class JsObject {

		@JavascriptInterface
		public void Start() {

			// Bridge calls arrive on a WebView background thread, so the script injection is
			// posted to the UI thread that owns the WebView.
			webView.post(new Runnable() {
				@Override
				public void run() {
					// values are quoted as JS string literals so they cannot break out of the script
					webView.loadUrl("javascript:{"
							+ "localStorage.setItem('iintid'," + JSONObject.quote(iintid) + ");"
							+ "localStorage.setItem('comid'," + JSONObject.quote(comid) + ");"
							+ "localStorage.setItem('nickname'," + JSONObject.quote(nickname)
							+ ");" + "getlist();}");
				}
			});
		}

		@JavascriptInterface
		public void backtolifebutler() {
			// This is the same exit as the back key, triggered from the page instead.
			Intent intent = new Intent(Myfare_booking_reservelist_new.this,
					MyfareActivity.class);
			startActivity(intent);
			Myfare_booking_reservelist_new.this.finish();
		}
	}
}
