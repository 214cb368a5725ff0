/*
 * Hosts the local ResidentQuery.html page in a WebView and bridges it to native code through a
 * JsObject registered as myjsobject. The page calls callfunc to receive ausername, comid and seq
 * from the launching Intent, plus an online flag, and to have main() run. It calls qrCall to open
 * the scanner and goback to close the screen. A scan returned with RESULT_OK is fed back by
 * calling qrBack() with the stored username and comid, and every value placed into injected script
 * goes through jsEscape.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zxing.activity.CaptureActivity;

public class Drawqrcode_webview extends Activity {

    private WebView wv001;
    private String url = "file:///android_asset/www/ResidentQuery.html";
    private static final int QR = 33;
    private Button drawqrcode_bt01;
    Intent intent;
    int status = 0;
    boolean netstatus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawqrcode_webview);
        setupComponentView();
    }

    private void setupComponentView()
    {
        wv001 = (WebView) findViewById(R.id.drawcode_webview_wv01);
        // intent must be assigned before JsObject is created below, because its fields read it at
        // construction.
        intent = this.getIntent();
        Log.d("Drawqecode_webview", "ausername:"+intent.getStringExtra("ausername")+"--comid:"+intent.getStringExtra("comid")+"--seq:"+intent.getStringExtra("seq") );
        wv001.loadUrl(url);
        WebSettings wSet = wv001.getSettings();
        wSet.setJavaScriptEnabled(true);
        wSet.setDomStorageEnabled(true);
        wv001.addJavascriptInterface(new JsObject(), "myjsobject");
        wv001.setWebChromeClient(new WebChromeClient());
        wv001.setWebViewClient(new WebViewClient());


    }

    class JsObject {
        final String ausername =  intent.getStringExtra("ausername");
        final String comid = intent.getStringExtra("comid");
        final String seq = intent.getStringExtra("seq");

        @JavascriptInterface
        public void callfunc(){
            // Bridge methods run on a WebView background thread, so the connectivity result is
            // kept in netstatus and the script is loaded on the UI thread through wv001.post.
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                netstatus = true;
            }else{
                netstatus = false;
            }
            wv001.post(new Runnable() {
                public void run() {
            wv001.loadUrl("javascript:{var ausername = '"+jsEscape(ausername)+"';var comid = '"+jsEscape(comid)+"';var seq = '"+jsEscape(seq)+"';var online = "+netstatus+";main();}");
                }
            });
        }

        @JavascriptInterface
        public void qrCall(){
            Intent intent = new Intent(Drawqrcode_webview.this, CaptureActivity.class);
            // Nothing here changes status, so the scanner receives "0".
            intent.putExtra("keyvalue", String.valueOf(status));
            startActivityForResult(intent, QR);
        }

        @JavascriptInterface
        public void goback()
        {finish();}
    }

    // 結果
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled scans only reach the super call.
        if (requestCode == QR && resultCode == RESULT_OK) {

            SharedPreferences getMY_MOBILEPref = getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
            String username = getMY_MOBILEPref.getString("username", "");
            String comid = getMY_MOBILEPref.getString("comid", "");

            String scanResult = data.getExtras().getString("result");
            Log.e("Tag", "scanResult=" + scanResult);
            // As in the list screen, only the text before the first comma becomes seq.
            String ss[] =scanResult.split(",");
            wv001.loadUrl("javascript:{var ausername = '"+jsEscape(username)+"';var comid = '"+jsEscape(comid)+"';var seq = '"+jsEscape(ss[0])+"';qrBack();}");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onKeyDown(int keyCode,KeyEvent event){
        System.out.println("keyCode:"+keyCode);
        // Back first walks the WebView history; with none left it finishes the activity, and the
        // key still goes on to super.onKeyDown.
        if(keyCode==4){ //keyCode==4 是返回鍵
            if(wv001.canGoBack()){
                wv001.goBack();//返回上一页面
                return true;
            }else{
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // Escapes a value for use inside a single-quoted JavaScript string; % too, as loadUrl URL-decodes it
    private static String jsEscape(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added by later replacements are not
        // doubled again: O'Neil becomes O\'Neil and 50% becomes 50\x25. A null value is returned
        // as null and appears as the bare word null inside the quotes.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("%", "\\x25");
    }
}
