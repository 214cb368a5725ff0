/*
 * Shows a web page from the server in a WebView and bridges it to native code. setupComponentView
 * loads stored identifiers from shared preferences, enables JavaScript and DOM storage, and
 * exposes JsObject to the page as "Android". When the page calls Start, the identifiers are
 * written into its localStorage and its getlist() is run. When it calls qrcall, a scanner activity
 * opens with request code 3, and onActivityResult passes fields of the comma-separated scan result
 * to the page's qrback. Every value put into a javascript: URL passes through escapeJs.
 */
package com.wellatec.ihome.mobile.release;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zxing.activity.CaptureActivity;

public class Myfare_butler_comm_rest extends Activity
{
    private WebView v_wb0001;
    /**
     * Evaluated when the activity instance is constructed, so it uses MyfareStartup.location_str
     * as it is at that moment.
     */
    private String url = MyfareStartup.location_str + "/myfare_resident/hall/index.html";

    private String comid;
    private String iintid;
    private String iextid;
    private String hid;
    private String custid;
    private String iname;

    ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

	setContentView(R.layout.myfare_webview);
        setupComponentView();
    }

    @SuppressLint("JavascriptInterface")
    private void setupComponentView()
    {
	// Kept in fields because JsObject.Start reads them later, when the page calls it.
	SharedPreferences sp = getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
	comid=sp.getString("comid", "");
	iintid=sp.getString("iintid", "");
	iextid=sp.getString("iextid", "");
	hid=sp.getString("hid", "");
	custid=sp.getString("custid", "");
	iname=sp.getString("iname", "");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        v_wb0001 = (WebView) findViewById(R.id.webView1);
        WebSettings websettings = v_wb0001.getSettings();
        // JavaScript is needed for the bridge and for javascript: URLs. DOM storage is needed for
        // the localStorage writes in Start.
        websettings.setJavaScriptEnabled(true);
	websettings.setDomStorageEnabled(true);
        websettings.setAllowFileAccessFromFileURLs(false);
        v_wb0001.clearCache(true);
        // Registered before loadUrl so that window.Android exists on the first page load.
        v_wb0001.addJavascriptInterface(new JsObject(), "Android");

	v_wb0001.setWebChromeClient(new WebChromeClient()
		{
			 @Override
			 public void onProgressChanged(WebView view, int newProgress)
			 {
				progressBar.setProgress(newProgress);
				// The bar stays visible until the page reports full progress.
				if(newProgress == 100)
				{
				    progressBar.setVisibility(View.GONE);
				}
			}

		});
        v_wb0001.loadUrl(url);

       // With a plain WebViewClient, link navigation stays inside this WebView instead of going to
       // an external browser.
       v_wb0001.setWebViewClient(new WebViewClient());
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal; % too, as loadUrl URL-decodes it
    private static String escapeJs(String value)
    {
        // Backslashes are doubled first so the backslashes added afterwards are not doubled again.
        // Example: O'Neil 5% becomes O\'Neil 5\x25.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("%", "\\x25");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
	super.onActivityResult(requestCode, resultCode, data);
        Log.e("TagDrawqrcode","scanResult111"+requestCode);
	SharedPreferences sp = getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
	String username=sp.getString("username", "");
	String comid=sp.getString("comid", "");
 
	// Code 3 matches qrcall. data is null when the scanner returns without a result.
	if (requestCode == 3 && data!=null)
        {
            Bundle bd = data.getExtras();
            
            if (bd != null)
            {
                 final String scanResult = bd.getString("result");
	 	 // split drops trailing empty fields, so "a,b,c,d," gives four parts and is ignored.
	 	 // "a,b,c,d,e" leads to qrback('a','b','c','e'), skipping the fourth field.
	 	 final String[] getscanresult = scanResult.split("\\,");
                 if (getscanresult.length < 5)
                 {
                     return;
                 }
                 Log.e("TagDrawqrcode","scanResult="+scanResult);
                 Log.e("TagDrawqrcode","qrback("+getscanresult[0]+","+getscanresult[1]+","+getscanresult[2]+"','"+getscanresult[4]+")");

                 runOnUiThread(new Runnable() {
                     @Override
                     public void run()
		     {
		     	try
		     	{
		     	 	v_wb0001.loadUrl("javascript:{qrback('"+escapeJs(getscanresult[0])+"','"+escapeJs(getscanresult[1])+"','"+escapeJs(getscanresult[2])+"','"+escapeJs(getscanresult[4])+"');}");
		     	}
		     	catch (Exception e)
		     	{
		     	  	e.printStackTrace();
		     	}

                  }
               });
            }
        }
    }
    class JsObject {
        @JavascriptInterface
        public void Start() 
        {
            // Bridge methods run on a background thread, so WebView calls are posted to its UI
            // thread.
            v_wb0001.post(new Runnable() 
            {
                @Override
                public void run() 
                {
                    // Six values are stored, with iname saved under "nickname". The page must
                    // define getlist().
                    v_wb0001.loadUrl("javascript:{localStorage.setItem('comid', '"+escapeJs(comid)+  "');localStorage.setItem('iintid', '"+escapeJs(iintid)+"');localStorage.setItem('iextid', '"+escapeJs(iextid)+"');localStorage.setItem('hid', '"+escapeJs(hid)+"');localStorage.setItem('custid', '"+escapeJs(custid)+"');localStorage.setItem('nickname', '"+escapeJs(iname)+"');getlist();}");
                }
            });
        }

	@JavascriptInterface
        public void ajaxStart()
	{
        }

	@JavascriptInterface
        public void ajaxStop()
	{

        }

	@JavascriptInterface
        public void backtolifebutler()
	{
          finish();

        }

	@JavascriptInterface
        public void qrcall()
	{

	  Intent intent= new Intent(Myfare_butler_comm_rest.this,CaptureActivity.class);
	  // Request code 3 links the scan result back to onActivityResult.
	  startActivityForResult(intent, 3);

        }

    }
}
