/*
 * Shows the item exchange web pages in a WebView and connects them to the device. onCreate reads
 * the signed-in profile from the "MYFARE_MOBILE" preferences, clears the unread item count and
 * refreshes the launcher badge, then picks a page from the intent's "type" and "barcode" extras.
 * The page calls back through the "Android" object to load the profile into localStorage, take a
 * photo, share text or close. A photo is written to image.jpg on external storage, read back in
 * onActivityResult, turned upright and passed to the page as a base64 JPEG.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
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

import tool.CheckPermission;
import tool.FnToolString;

public class itemExchange extends Activity {

    /**
     * Base address of the web pages; onCreate appends the Laundry path and the chosen page.
     */
    private String url = MyfareStartup.location_str + "/";
    /**
     * Profile values filled in onCreate and copied into the page's localStorage by savedata; each
     * is empty when not stored.
     */
    private String comid = "";
    private String iintid = "";
    private String phone = "";
    private String cname = "";
    private String hid = "";
    private String iname = "";
    private String page = "";
    private String count = "";
    private static final int QR = 33;
    /**
     * Request code that ties the camera launch in picCall to the branch in onActivityResult.
     */
    private static final int CAMERA = 66;
    private static final int PHOTO = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_web);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 禁止更改橫、直向

        SharedPreferences login_mob = getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
        comid = login_mob.getString("comid","");
        iintid = login_mob.getString("iintid","");
        phone = login_mob.getString("custid","");
        cname = login_mob.getString("cname","");
        hid = login_mob.getString("hid","");
        iname = login_mob.getString("iname","");
        // Total unread count, kept as a string and reduced below by the item unread count.
        count = login_mob.getString("xno3","0");

        Intent it = getIntent();

        try {
            // page is read first, so it stays set even if the number parsing below throws.
            page = it.getStringExtra("type");
            SharedPreferences.Editor editor = login_mob.edit();
            editor.putString("unreaditem","0");
            // The editor's pending "0" is not visible through login_mob until apply, so this
            // subtracts the previously stored item count: xno3 "5" and unreaditem "2" give xno3
            // "3". A non-numeric value throws, is caught below, and nothing is saved and no badge
            // is set.
            editor.putString("xno3", String.valueOf(Integer.parseInt(count)-Integer.parseInt(login_mob.getString("unreaditem","0"))));
            editor.apply();
                // 顯示badge方法
            FnToolString.FnSetShortcutBadger(getApplicationContext(),FnToolString.FnTotalOperationUnread(getApplicationContext()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Default list page, used when no type is given or it matches no case.
        String usecase = "/reservation_forward_list.html";
        if (!(page == null || page.equals(""))) {
            switch (page) {
                case "未領取":
                    // Status 0 and 1 select the not-yet-collected and entrusted views of the same
                    // barcode page.
                    usecase = "/reservation_barcode.html?barcode=" + it.getStringExtra("barcode") + "&status=0";
                    break;
                case "已交託":
                    usecase = "/reservation_barcode.html?barcode=" + it.getStringExtra("barcode") + "&status=1";
                    break;
                case "已轉交":
                case "已領取":
                    usecase = "/reservation_finish.html?barcode=" + it.getStringExtra("barcode") + "&status=0";
                    break;
            }
        }

        webview = (WebView)findViewById(R.id.webView);
        webview.loadUrl(url + "myfare_resident/Laundry" + usecase);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAllowFileAccessFromFileURLs(false);
        webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webview.clearCache(true);
        // Exposes JsObject to page scripts as window.Android.
        webview.addJavascriptInterface(new JsObject(), "Android");
        webview.getSettings().setTextZoom(100); //載入UI時將字級固定為100
        webview.setWebChromeClient(new WebChromeClient());

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    public void shareText(String text) {
        Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
        txtIntent .setType("text/plain");
        txtIntent .putExtra(android.content.Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(txtIntent, "Sharing Option"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture is handled; a cancelled one sends nothing to the page.
        if (requestCode == CAMERA && resultCode == RESULT_OK) {

            File saveFile;
            File filepath = Environment.getExternalStorageDirectory();
            // Same file that picCall gave the camera as its output.
            saveFile = new File(filepath, "image.jpg");
            Uri uri = Uri.fromFile(saveFile);

            ContentResolver cr = this.getContentResolver();
            Bitmap bmp = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Halves width and height, so a 4000x3000 shot decodes as 2000x1500, a quarter of the
            // pixels.
            options.inSampleSize = 2; //按比例縮小，例如2代表縮為原先的1/2
            try (InputStream in = cr.openInputStream(uri)) {
                bmp = BitmapFactory.decodeStream(in,null,options); //根據Uri拿到圖片資訊
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bmp != null) {
                // uri.getPath() gives the file path, which ExifInterface needs to read the
                // orientation tag.
                createNewImg(uri.getPath(),bmp);
            }
        }
    }

    /**
     * Rotates the bitmap to match its EXIF orientation and sends it to the page. Only 90, 180 and
     * 270 are recognised; any other tag, flips included, leaves the angle at 0.
     */
    private void createNewImg(String uripath,Bitmap bmp) {
        int digree = 0;
        ExifInterface exif;
        try {
            exif = new ExifInterface(uripath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            // 讀取圖片中相機方向資訊
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                digree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                digree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                digree = 270;
            }
            Matrix matrix = new Matrix();
            int origW = bmp.getWidth();
            int origH = bmp.getHeight();
            matrix.setRotate(digree);

            // The full width and height with the matrix give a rotated copy; at 90 or 270 a
            // 2000x1500 bitmap becomes 1500x2000.
            Bitmap newbmp = Bitmap.createBitmap(bmp,0,0,origW,origH,matrix,true);
            final String strbase = getBitmapStrBase64(newbmp);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Defines pic1 in the page and calls its picBack(); base64 text has no quotes
                    // or backslashes, so it needs no escaping here.
                    webview.loadUrl("javascript:{var pic1 ='data:image/jpeg;base64," + strbase +"';picBack();}");
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Escapes backslashes first, then single quotes, so a value fits in a single-quoted JavaScript
     * string: a'b becomes a\'b. The other order would double the backslash just added before each
     * quote.
     */
    private static String jsEsc(String s) {
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    private static String getBitmapStrBase64(Bitmap bmp) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 70 keeps the javascript: URL carrying the image smaller.
        bmp.compress(Bitmap.CompressFormat.JPEG, 70, bos);        //取得壓縮後圖檔
        byte[] bb = bos.toByteArray();                                             //取得byte array
        String strBase64;
        // NO_WRAP keeps line breaks out of the string, so the injected script stays on one line.
        strBase64 = Base64.encodeToString(bb, Base64.NO_WRAP);  //進行字串轉換
        return strBase64;
    }

    /**
     * Called from page JavaScript on a WebView background thread, so any WebView work is posted to
     * the UI thread.
     */
    class JsObject{
        @JavascriptInterface
        public void savedata() {
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                   // Fills localStorage first and calls the page's main() last, so main sees the
                   // stored values.
                   webview.loadUrl("javascript:" + "localStorage.setItem('comid','" + jsEsc(comid) +"');" + "localStorage.setItem('iintid','" + jsEsc(iintid) + "');" +
                           "localStorage.setItem('phone','" + jsEsc(phone) + "');" + "localStorage.setItem('hid','" + jsEsc(hid) + "');" + "localStorage.setItem('iname','" + jsEsc(iname) +
                           "');" + "localStorage.setItem('zenyoritem','item');" + "localStorage.setItem('comname','" + jsEsc(cname) + "');main();");
                }
            });
        }

        @JavascriptInterface
        public void picCall() {
            // Without both camera and storage permission the call does nothing and the page gets
            // no reply.
            if (CheckPermission.hasCameraPermission(itemExchange.this) && CheckPermission.hasStoragePermission(itemExchange.this)) {
                File saveFile;
                Intent shotIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File filepath = Environment.getExternalStorageDirectory();
                saveFile = new File(filepath, "image.jpg");
                // The camera app needs a content URI for the file; the package name serves as the
                // provider authority.
                Uri uri = FileProvider.getUriForFile(itemExchange.this.getApplicationContext(), getPackageName(), saveFile);
                shotIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(shotIntent, CAMERA);
            }
        }

        @JavascriptInterface
        public void share(String text) {
            shareText(text);
        }

        @JavascriptInterface
        public void back() {
            // Closes the activity and returns to the screen that started it.
            finish();
        }
    }

    /**
     * Set in onCreate; all later uses run on the UI thread.
     */
    WebView webview;
}
