/*
 * Shows the laundry reservation web pages in a WebView and links them to the phone. onCreate loads
 * the user's values from preferences and resets the unread counter. It then picks the page URL
 * from the "type" and "barcode" extras. JsObject, registered as "Android", lets the page pull user
 * data into localStorage, take a photo, share text or close the screen. A photo taken with the
 * camera is decoded at half size and rotated upright from its EXIF orientation. It is then sent
 * back to the page as base64 JPEG through picBack().
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

import tool.CheckPermission;
import tool.FnToolString;

public class zenyExchange extends Activity {
    WebView webview;
    /**
     * Request code that onActivityResult checks to recognise the camera result.
     */
    private static final int CAMERA = 0x42;
    private static final int PHOTO = 0x63;
    private static final int QR = 0x21;
    /**
     * Default list page; it is used when no "type" extra is given or its value matches none of the
     * cases below.
     */
    private String url = MyfareStartup.location_str + "/myfare_resident/Laundry/reservation_forward_list.html?which=1";
    private String comid = "";
    private String iintid = "";
    private String phone = "";
    private String cname = "";
    private String hid = "";
    private String iname = "";
    private String page = "";
    private String count = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_web);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //抓取UserPref資訊
        SharedPreferences mPrefs = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
        comid = mPrefs.getString("comid", ""); // 取出
        iintid = mPrefs.getString("iintid", ""); // 取出
        phone = mPrefs.getString("custid", ""); // 取出
        cname = mPrefs.getString("cname", ""); // 取出
        hid = mPrefs.getString("hid", ""); // 取出
        iname = mPrefs.getString("iname", ""); // 取出
        // Read as a decimal string; the default "0" lets the subtraction below work when nothing
        // has been stored yet.
        count = mPrefs.getString("xno3", "0"); // 取出
        Intent intent = getIntent();
        try {
            // Inside the try block, so a non-numeric stored count only skips the counter update
            // and the page still loads.
            page = intent.getStringExtra("type");
            SharedPreferences.Editor editor = mPrefs.edit();     //開啟編輯
            editor.putString("unreadzeny", "0");
            // The read uses mPrefs, not the editor, so it still sees the unread value from before
            // the "0" put above. Example: xno3 "5" and unreadzeny "2" are stored as xno3 "3" and
            // unreadzeny "0".
            editor.putString("xno3", String.valueOf(Integer.parseInt(count) - Integer.parseInt(mPrefs.getString("unreadzeny", "0"))));
            editor.apply();
            // apply() updates the in-memory preferences at once, so the total computed here
            // already includes the reset values.
            FnToolString.FnSetShortcutBadger(getApplicationContext(),FnToolString.FnTotalOperationUnread(getApplicationContext()));
        }catch (Exception e){
            e.printStackTrace();
        }
        if (page != null && !page.equals("")){
            // Status labels pick the page: the first two open the barcode page with status 1 or 0,
            // and "已轉交" and "已領取" both open the finish page. The barcode is URL-encoded before it
            // goes into the query string.
            switch (page){
                case "已交託":
                    url = MyfareStartup.location_str + "/myfare_resident/Laundry/reservation_barcode.html?which=1&barcode=" + Uri.encode(intent.getStringExtra("barcode")) + "&status=1";
                    break;
                case "未領取":
                    url = MyfareStartup.location_str + "/myfare_resident/Laundry/reservation_barcode.html?which=1&barcode=" + Uri.encode(intent.getStringExtra("barcode")) + "&status=0";
                    break;
                case "已轉交":
                case "已領取":
                    url = MyfareStartup.location_str + "/myfare_resident/Laundry/reservation_finish.html?which=1&barcode=" + Uri.encode(intent.getStringExtra("barcode")) + "&status=0";
                    break;
                default:
                    break;
            }

        }
        webview = (WebView) findViewById(R.id.webView);
        webview.loadUrl(url);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAllowFileAccessFromFileURLs(false);
        webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        //清除快取
        webview.clearCache(true);
        // Page scripts reach the JsObject methods through the global name Android.
        webview.addJavascriptInterface(new JsObject(),"Android");
        webview.getSettings().setTextZoom(100);
        webview.setWebChromeClient(new WebChromeClient() {
        });
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // setWebContentsDebuggingEnabled exists from API 19; it is switched on only when the app
        // is built as debuggable.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

    class JsObject{
        @JavascriptInterface
        public void savedata(){
            // JavaScript interface calls arrive on a background thread, but the WebView may only
            // be used on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // JSONObject.quote makes each value a valid JS string literal, so quotes in a
                    // name cannot break the script. comid and phone are stored through Number(),
                    // and the page's main() runs after the values are set.
                    webview.loadUrl("javascript:localStorage.setItem('comid', Number("+ JSONObject.quote(comid)+ "));" + "localStorage.setItem('iintid',"+JSONObject.quote(iintid)+");localStorage.setItem('phone', Number("+JSONObject.quote(phone)+"));localStorage.setItem('hid',"+JSONObject.quote(hid)+");localStorage.setItem('iname',"+JSONObject.quote(iname)+");localStorage.setItem('zenyoritem','zeny');"+"main();");
                }
            });
        }
        @JavascriptInterface
        public void picCall() {
            //先檢查有沒有權限
            if (CheckPermission.hasCameraPermission(zenyExchange.this) && CheckPermission.hasStoragePermission(zenyExchange.this)) {
                Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File tempFile = new File(Environment.getExternalStorageDirectory(), "image.jpg");
                // The camera writes to image.jpg in the external storage root, shared through a
                // FileProvider whose authority is the package name; onActivityResult reads the
                // same path.
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getPackageName(), tempFile));
                startActivityForResult(imageCaptureIntent, CAMERA);//調用相機拍照action
            }
        }
        @JavascriptInterface
        public void share(String item){
            // Passes the page's text to the system share chooser.
            shareText(item);
        }
        @JavascriptInterface
        public void back(){
            finish();
        }
    }
    public void shareText (String shreString){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shreString);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Sharing Option"));
    }
    /*
        openActivityForResult，ActivityForResult
        所有動作都回到這裡
    */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        // Only a successful camera result is handled; a cancelled capture gives the page no
        // callback.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA) {
                //抓照相後圖片
                uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
                ContentResolver cr = this.getContentResolver();
                Bitmap bitmap = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Halves both dimensions while decoding, so for example 4000x3000 becomes
                // 2000x1500, which keeps the bitmap and the base64 string smaller.
                options.inSampleSize = 2;
                try (InputStream in = cr.openInputStream(uri)) {
                    //由uri轉換圖檔路徑
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A file that could not be opened or decoded leaves bitmap null, and nothing is
                // sent to the page.
                if (bitmap != null) {
                    createNewImg(uri.getPath(), bitmap);
                }
            }
        }
    }
    /*
    創建新圖片,依EXIF方向旋轉圖片
    */
    private void createNewImg(String filePath,Bitmap bitmap){
        // The EXIF tag is read from the file on disk, because the decoded bitmap carries no
        // orientation.
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation=exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            //判断照片旋转的角度
            int rotation=0;
            // Only the three plain rotations are mapped; undefined, normal and mirrored
            // orientations all keep rotation 0.
            if(orientation==ExifInterface.ORIENTATION_ROTATE_90)rotation=90;
            else if(orientation==ExifInterface.ORIENTATION_ROTATE_180)rotation=180;
            else if(orientation==ExifInterface.ORIENTATION_ROTATE_270)rotation=270;
            //将拍照的照片旋转到正向
            Matrix matrix = new Matrix();
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            matrix.setRotate(rotation);
            // Rotates the whole bitmap with filtering on; for 90 and 270 degrees the width and
            // height of the result are swapped.
            final String base64=getBitmapStrBase64(Bitmap.createBitmap(bitmap, 0, 0, bw, bh, matrix, true));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sets pic1 to a JPEG data URL and then calls the page's picBack(). The base64
                    // text has no line breaks, so the string literal stays on one line.
                    webview.loadUrl("javascript:{var pic1 ='data:image/jpeg;base64," + base64 + "';picBack();}");
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /*
    圖片轉成base64
    */
    private static String getBitmapStrBase64(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Re-encodes at JPEG quality 70; NO_WRAP on the next line keeps the result as a single
        // line, which the javascript: URL above needs.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }
}
