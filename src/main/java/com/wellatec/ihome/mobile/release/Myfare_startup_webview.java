package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_startup_webview extends Activity {

	private WebView webView;
	ProgressBar progressBar;
	private String url =  MyfareStartup.location_str +"/myfare_resident/cCash/CcashIntro.html";
	/**
	 * Taken from the launching intent's "logout" extra, and 0 when the extra is absent. Only the
	 * value 1 changes back-key handling.
	 */
	private int logout = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfare_webview);
		setupComponentView();		
		Intent intent = getIntent();
		try{
			logout = intent.getIntExtra("logout", 0);
		}catch(Exception e){}
	}
	
	private void setupComponentView() {
		//WebView----------------------------------
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		webView = (WebView)findViewById(R.id.webView1);
      	webView.loadUrl(url);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		// clearCache(true) also removes cached disk files, so each start fetches the page and its
		// scripts again.
		webView.clearCache(true);
        
      	// 設置與JS交互的權限
      	webView.addJavascriptInterface(new JsObject(), "Android");
        // The bar follows load progress from 0 to 100 and is hidden at 100. Nothing makes it
        // visible again for later loads.
        webView.setWebChromeClient(new WebChromeClient() {
    		 @Override
    	    public void onProgressChanged(WebView view, int newProgress) {
        		 	progressBar.setProgress(newProgress);
        		 	if (newProgress == 100)
        		 		progressBar.setVisibility(View.GONE);
        		 }
        });
        
        webView.setWebViewClient(new WebViewClient(){
        	public void onPageFinished(WebView view, String url) {
        		System.out.println("url:" +url);
        		if(url.startsWith("http://localhost/")){
        			Intent intent = new Intent(Myfare_startup_webview.this, MyfareActivity.class);      			
        			startActivity(intent);
        			Myfare_startup_webview.this.finish();
        		}
        		else super.onPageFinished(view, url);
        	}
        });
	}

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only when logout is 1: the WebView is destroyed and the instance returned by
        // MyfareActivity.getInstance() is finished. The default back handling then runs as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && logout == 1) {
        	Log.e("onKeyDown " , "logout = 1"); 
        	webView.destroy();
        	MyfareActivity.getInstance().finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    

	
    class JsObject {
        @JavascriptInterface
        public void getvlu(String vlu, String username, String password) {
        	try {   
        		
        		final JSONObject json = new JSONObject(vlu);
        		String comid = ""; String comname = "";
        		String hid = ""; String cmc_title = "";
        		String iintid = ""; String comurl = ""; 
        		String iextid = "";  String iextpasswd = "";
		          
 		        JSONArray jsonar =  json.getJSONArray("com_array"); 
		        // Only entry 0 of com_array supplies the current community fields, although the
		        // whole array is saved as a string below. An empty array leaves all of these
		        // fields as empty strings.
		        for(int i=0;i<jsonar.length();i++) 
		        {
		          JSONObject jsondata = jsonar.getJSONObject(i);
		        
		          if(i==0){ 
		        	  comid = jsondata.getString("comid");//目前所在社區代碼
		        	  comname = jsondata.getString("comname"); //目前所在社區名稱
		        	  hid = jsondata.getString("hid");
		        	  cmc_title = jsondata.getString("cmc_title");
		        	  iintid =  jsondata.getString("iintid");
		        	  comurl =  jsondata.getString("comurl");
		        	  iextid = jsondata.getString("iextid"); //用戶管理的iextid
		        	  iextpasswd = jsondata.getString("iextpasswd"); //用戶管理的iextpasswd
		        	  
		          }
		          
		        }
		        
		        String uname =  json.getString("iname");
		        // optString returns an empty string for an absent key, so these reads never throw.
		        String custid = json.optString("custid");
		        String custpass = json.optString("custpass");
		        String usertype = json.optString("usertype");
		        String logintype = json.optString("logintype");
		        String shEmail = json.optString("email");
		        String shSex = json.optString("sex");
		        String show_title  = "";
		          // Example: usertype "3" with iname "U" gives "U 您好!". Any other usertype with
		          // comname "C" and hid "5F" gives "C 社區 5F 的 U 您好!".
		          if(usertype.equals("3")){
		        	  
		        	  show_title = uname+ " 您好!";
		        	  
		          }else{
		        	  
		        	  show_title = comname +" 社區 "+ hid + " 的 "+ uname+ " 您好!";
		          }

		    	System.out.println("uname:"+ username);

		    	// The repair detail screen reads back the iextid and iextpasswd stored here and
		    	// Base64-decodes the password for its get_iintid request. Each login rewrites
		    	// every key below: the xno counters become "0", their text keys become empty,
		    	// first becomes "1" and uident becomes "0".
		    	SharedPreferences settings = Myfare_startup_webview.this.getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		    	SharedPreferences.Editor editor = settings.edit(); 
		    	editor.putString("com_num", json.getString("com_num")); 
		    	editor.putString("com_array", jsonar.toString());  

		    	editor.putString("comid",  comid.trim());  
		    	editor.putString("uident",  "0");
		    	editor.putString("username",  username.trim());
		    	editor.putString("password",  password.trim());
		    	editor.putString("first",  "1");
		    	editor.putString("cmc_title",  cmc_title.trim());		    	
		    	editor.putString("show_title",  show_title.trim());		    	
		    	editor.putString("cname", comname.trim());
		    	editor.putString("hid", hid.trim());
		    	editor.putString("iintid",  "" +iintid.trim());
		    	editor.putString("dis_operate",  "0");
		    	editor.putString("dis_operate2",  "0");
		    	editor.putString("dis_operate3",  "0");
		    	editor.putString("tempstate",  "0");
		    	editor.putString("iname", uname.trim());
		    	editor.putString("mobilepic", "0");  
		    	editor.putString("lasttime", "");	
		    	editor.putString("chkcount", "0");	
		    	editor.putString("comurl", comurl);	
		    	editor.putString("custid", custid.trim());	
		    	editor.putString("custpass", custpass.trim());
		    	editor.putString("logintype", logintype.trim());
		    	editor.putString("usertype", usertype.trim());			    	
		    	editor.putString("iextid", iextid.trim());
		    	editor.putString("iextpasswd", iextpasswd.trim());
		    	editor.putString("email", shEmail.trim());
		    	editor.putString("sex", shSex.trim());		  
		    	editor.putString("xno1", "0");		    	
		    	editor.putString("xno3", "0");
		    	editor.putString("xno6", "0");
		    	editor.putString("xno7", "0");
		    	editor.putString("xno8", "0");
		    	editor.putString("xno21", "0");
		    	editor.putString("xno22", "0");
		    	editor.putString("xno23", "0");
		    	editor.putString("xno24", "0");
		    	editor.putString("xno25", "0");
		    	editor.putString("xno41", "0");
		    	editor.putString("xno42", "0");			    
		    	editor.putString("xno51", "0");
		    	editor.putString("xno52", "0");
		    	editor.putString("xno53", "0");
		    	editor.putString("xno54", "0");
		    	editor.putString("xno55", "0");
		    	editor.putString("xno56", "0");
		    	editor.putString("xno57", "0");
		    	editor.putString("xno43", "0");
		    	editor.putString("xno1t", ""); 
		    	editor.putString("xno3t", "");
		    	editor.putString("xno6t", "");
		    	editor.putString("xno7t", "");
		    	editor.putString("xno8t", "");
		    	editor.putString("xno21t", "");
		    	editor.putString("xno22t", "");
		    	editor.putString("xno23t", "");
		    	editor.putString("xno24t", "");
		    	editor.putString("xno25t", "");
		    	editor.putString("xno41t", "");
		    	editor.putString("xno42t", "");		    
		    	editor.putString("xno51t", "");
		    	editor.putString("xno52t", "");
		    	editor.putString("xno53t", "");
		    	editor.putString("xno54t", "");
		    	editor.putString("xno55t", "");
		    	editor.putString("xno56t", "");
		    	editor.putString("xno57t", "");
		    	// commit writes synchronously, so the values are saved before the next screen
		    	// starts and reads them.
		    	editor.commit();

				// Myfare_contract receives the display name. Finishing this screen keeps the back
				// key from returning to the web page.
				Intent intent = new Intent(Myfare_startup_webview.this, Myfare_contract.class);
				intent.putExtra("iname", uname);
				startActivity(intent);
				Myfare_startup_webview.this.finish();
         
             
         } catch (JSONException e) {
             e.printStackTrace();

         }

        }
    }
    

}
