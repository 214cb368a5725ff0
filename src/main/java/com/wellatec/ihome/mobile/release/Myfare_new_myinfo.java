/*
 * Hosts a WebView that shows the resident's account pages and links them to native features
 * through a JavaScript object registered as "Android". On creation it copies login values from the
 * MYFARE_MOBILE preferences into fields. It picks the start page from the intent's "type" extra
 * or, failing that, from the login type. Page scripts call the bridge, which posts work to the UI
 * thread and answers by running javascript: URLs that set page globals or localStorage and call
 * page functions such as findlist, picBack or getBarcodeStatus. Camera, gallery, QR scanner and
 * message screens are started for a result, and onActivityResult turns their output into calls
 * back into the page.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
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
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zxing.activity.CaptureActivity;

import it.sauronsoftware.base64.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import tool.CheckPermission;
import tool.FnDeleteToken;
import tool.FnToolFile;
import tool.FnToolString;

/**
 * Keeps the WebView and a snapshot of stored account values taken at creation; JsObject methods
 * read these fields, so a preference changed later reaches the page only where code reads the
 * settings again.
 */
public class Myfare_new_myinfo extends Activity {
    private WebView v_wb001;

    /**
     * Page for login type "m"; url_f is used for every other login type. Both are built on
     * MyfareStartup.location_str, so changing that base moves both.
     */
    private String url = MyfareStartup.location_str + "/myfare_resident/information/id_detail.html";
    private String url_f = MyfareStartup.location_str + "/myfare_resident/information/id_fb_detail.html";
    String iextid = "";
    String passwd = "";
    String custid = "";
    String logintype = "";
    String nickname = "";
    String comname = "";
    String hid = "";
    String sex = "";
    String email = "";
    ProgressBar progressBar;
    String loginacc,loginpass;
    String iintid = "";
    String comid = "";
    /**
     * Request codes that tie onActivityResult back to the launch: CAMERA from picCall, PHOTO from
     * picImgCall and QR from qrCall. The message screen uses the literal 10, and the other screens
     * use 0.
     */
    private final int CAMERA = 66;
    private final int PHOTO = 99;
    private static final int QR =  33 ;
    /**
     * Last sms_push count shown to the page; gotosms passes it on as "unreadcount". It is set only
     * when the stored count is above zero, so a later zero leaves the old value in place.
     */
    private int unreadmessage = 0;
    /**
     * Taken from the launching intent's extras and forwarded unchanged to Myfare_pushmsg.
     */
    String msgc_sender,msgc_reader;

    /**
     * The launching intent's "type" extra. When it names one of the four bill or payment pages, it
     * overrides the login-type page choice.
     */
    private String getGcmMsgtype = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfare_webview);
        setupComponentView();


    }

    /**
     * Reads the preferences once, so later writes by save_sex, save_email or save_nickname change
     * storage but not these fields. getExtras() is read directly, so launchers of this screen pass
     * extras.
     */
    private void setupComponentView() {
        SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
        iextid = settings.getString("iextid", "");
        passwd = settings.getString("iextpasswd", "");
        custid = settings.getString("custid", "");
        logintype = settings.getString("logintype", "");
        nickname = settings.getString("iname", "");
        comname = settings.getString("cname", "");
        hid = settings.getString("hid", "");
        sex = settings.getString("sex", "");
        email = settings.getString("email", "");
        loginacc = settings.getString("username", "");
        loginpass = settings.getString("password", "");
        iintid = settings.getString("iintid", "");
        comid = settings.getString("comid", "");

        Intent getintent = this.getIntent();
        msgc_reader = (String)this.getIntent().getExtras().get("msgc_reader");
        msgc_sender = (String)this.getIntent().getExtras().get("msgc_sender");

        // A missing "type" gives "", which matches none of the branches below and falls through to
        // the login-type page.
        getGcmMsgtype = getintent.getExtras().getString("type", "");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        v_wb001 = (WebView) findViewById(R.id.webView1);

        if (getGcmMsgtype.equals("bill_detail")) {
            v_wb001.loadUrl(MyfareStartup.location_str + "/myfare_resident/cCash_admin/bill_detail.html?account=" + custid);
        }
        else if (getGcmMsgtype.equals("pay_add_1")) {
            int theid = getintent.getExtras().getInt("theid");
            v_wb001.loadUrl(MyfareStartup.location_str + "/myfare_resident/cCash_admin/pay_add.html?type=1&status=1&id=" + theid);
        }
        else if (getGcmMsgtype.equals("pay_add_2")) {
            // For example, type "pay_add_2" with theid 57 loads
            // pay_add.html?type=1&status=2&id=57. getInt returns 0 when "theid" is absent.
            int theid = getintent.getExtras().getInt("theid");
            v_wb001.loadUrl(MyfareStartup.location_str + "/myfare_resident/cCash_admin/pay_add.html?type=1&status=2&id=" + theid);
        }
        else if (getGcmMsgtype.equals("auth_history_detail")) {
            int theid = getintent.getExtras().getInt("theid");
            v_wb001.loadUrl(MyfareStartup.location_str + "/myfare_resident/cCash_admin/auth_history_detail.html?id=" + theid);
        }
        else if (logintype.equals("m")) {
            // Only the exact value "m" selects id_detail.html; an empty or any other login type
            // gets the id_fb_detail page.
            v_wb001.loadUrl(url);
        } else {
            v_wb001.loadUrl(url_f);
        }

        // WebSettings
        v_wb001.getSettings().setJavaScriptEnabled(true);

        // DOM storage is needed because getVid writes nickname, custid and other values into the
        // page's localStorage; file-URL access stays off.
        v_wb001.getSettings().setDomStorageEnabled(true);
        v_wb001.getSettings().setAllowFileAccessFromFileURLs(false);
        v_wb001.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // Passing true also drops disk-cached files, so pages are not served from an earlier cache
        // when the screen opens.
        v_wb001.clearCache(true);

        // Pages reach JsObject as window.Android. Its methods run on a WebView background thread,
        // which is why the ones that touch the WebView post a Runnable to it.
        v_wb001.addJavascriptInterface(new JsObject(), "Android");

        v_wb001.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs 0 to 100 and the bar hides at 100. Nothing sets it visible again
                // after creation, so later navigations show no bar.
                progressBar.setProgress(newProgress);

                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        v_wb001.setWebViewClient(new WebViewClient() {
            /**
             * 页面加载完成时回调
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                Log.e("", "onUnhandledKeyEvent = " + event);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Logs every resource URL the page loads, including images and scripts, not only
                // page navigations.
                super.onLoadResource(view, url);
                Log.e("", "網址加載中 = " + url);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the WebView is on only when the app is built debuggable. The
            // call exists from KitKat, hence the version check.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

    /**
     * Log-out confirmation started by the page's logout(). On confirmation it starts
     * FnDeleteToken, empties the app's shared preferences through FnToolFile, clears the page's
     * localStorage, opens Myfare_startup_webview and finishes. An exception while building the
     * dialog is swallowed, and no dialog appears.
     */
    public void ShowDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(Myfare_new_myinfo.this);
            builder.setTitle("登出");
            builder.setMessage("您確定要登出嗎?");
            builder.setPositiveButton("是，登出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    new FnDeleteToken().execute(new String[]{});

                    FnToolFile.clearSharedPreferences(Myfare_new_myinfo.this);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // getVid stores account fields in localStorage, so this removes them
                            // along with the preferences.
                            v_wb001.loadUrl("javascript:{ localStorage.clear(); }");
                        }
                    });

                    Intent xintent = new Intent(Myfare_new_myinfo.this, Myfare_startup_webview.class);
                    // Only this path sets "logout"; ShowDialog_1 starts the same screen without
                    // it.
                    xintent.putExtra("logout", 1);
                    startActivity(xintent);
                    finish();

                }
            });
            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {


                }
            });
            builder.show();
        } catch (Exception e) {

        }
    }

    /**
     * Shown after a password change, from change_logout(). It has a single button and runs the
     * same sign-out steps as ShowDialog, except for the "logout" extra.
     */
    public void ShowDialog_1() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(Myfare_new_myinfo.this);
            builder.setTitle("修改密碼");
            builder.setMessage("修改密碼成功請重新登入!");
            builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    new FnDeleteToken().execute(new String[]{});

                    FnToolFile.clearSharedPreferences(Myfare_new_myinfo.this);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            v_wb001.loadUrl("javascript:{ localStorage.clear(); }");
                        }
                    });

                    Intent xintent = new Intent(Myfare_new_myinfo.this, Myfare_startup_webview.class);
                    startActivity(xintent);
                    finish();

                }
            });
            builder.show();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 根据上面发送过去的请求吗来区别
        super.onActivityResult(requestCode, resultCode, data);



        // Dispatches on the request code. CAMERA, PHOTO and QR act only on RESULT_OK, while 10
        // refreshes the badges whatever the result code.
        if (requestCode == CAMERA) {

            if (resultCode == RESULT_OK) {

                // Must name the same file that picCall handed to the camera through FileProvider;
                // the data intent is not read in this branch.
                File imgFile = new File(Environment.getExternalStorageDirectory(), "image.jpg");
                Uri uri = Uri.fromFile(imgFile);
                ContentResolver cr = this.getContentResolver();
                Bitmap bm = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 decodes at half the width and half the height, a quarter of the
                // pixels; a 4000x3000 photo becomes 2000x1500.
                options.inSampleSize = 2;
                try {
                    InputStream inputStream = cr.openInputStream(uri);
                    bm = BitmapFactory.decodeStream(inputStream, null, options);
                    // If opening or decoding fails, bm stays null and createNewImg returns without
                    // touching the page.
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The file path is passed so that createNewImg can read the EXIF orientation of
                // the saved photo.
                createNewImg(uri.getPath(), bm);

            }
        } else if (requestCode == PHOTO) {

            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();

                ContentResolver cr = this.getContentResolver();
                Bitmap bm = null;

                // The DATA column gives a filesystem path used only for EXIF reading; the pixels
                // themselves are read through the content URI below.
                String[] proj = {MediaStore.Images.Media.DATA};
                CursorLoader loader = new CursorLoader(this, uri, proj, null, null, null);
                Cursor cursor = loader.loadInBackground();
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String imagePath = cursor.getString(column_index);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                cursor.close();

                try {

                    InputStream inputStream = cr.openInputStream(uri);
                    bm = BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                createNewImg(imagePath, bm);
            }
        }else if (requestCode == QR) {
            // 處理掃描結果（在界面上顯示）
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                // The scanner returns its text under "result". Line breaks are removed and
                // surrounding whitespace trimmed before the text reaches the page.
                final String scanResult = bundle.getString("result").replace("\n","").trim();
                // escape for use inside a single-quoted JS string literal; % too, as loadUrl URL-decodes it
                final String jsScanResult = scanResult.replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\x25");

                Log.e("","javascript:{ getBarcodeStatus('"+scanResult+"'); }");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            v_wb001.loadUrl("javascript:{ getBarcodeStatus('"+jsScanResult+"'); }");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }else if (requestCode == 10) {
            // Return from Myfare_pushmsg, which gotosms opens with code 10. It re-reads xno6 and
            // xno7, updates both page badges and the launcher badge, and, unlike getVid, leaves
            // the stored counts unchanged.
            v_wb001.post(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);

                    // Counts are stored as strings, and a missing key reads as "0". A non-numeric
                    // value makes parseInt throw NumberFormatException.
                    int xno = Integer.parseInt(settings.getString("xno6", "0"));

                    // For example, a stored "3" runs show_push('sms_push', 3) and sets
                    // unreadmessage to 3; a stored "0" hides the badge.
                    if (xno > 0) {
                        v_wb001.loadUrl("javascript:{show_push('sms_push', "+xno+");}");
                        unreadmessage = xno;
                    } else {
                        v_wb001.loadUrl("javascript:{hide_push('sms_push');}");
                    }

                    xno = Integer.parseInt(settings.getString("xno7", "0"));

                    if (xno > 0) {
                        v_wb001.loadUrl("javascript:{show_push('management_push', "+xno+");}");
                    } else {
                        v_wb001.loadUrl("javascript:{hide_push('management_push');}");
                    }

                    //設定桌面Icon紅色提醒
                    FnToolString.FnSetShortcutBadger(getApplicationContext(), FnToolString.FnTotalOperationUnread(getApplicationContext()));
                }
            });
        }
    }

    /**
     * Rotates the decoded bitmap upright from its EXIF tag, then hands it to the page as Base64 in
     * the global pic1 and calls picBack(). A null bitmap ends the call with no page update, and a
     * null path skips EXIF so the image stays unrotated.
     */
    private void createNewImg(String imagePath, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try {
            // 读取图片文件图片角度数据
            int degree = 0;
            ExifInterface exifInterface = null;

            if (imagePath != null) {
                exifInterface = new ExifInterface(imagePath);
            }
            int orientation = exifInterface == null ? ExifInterface.ORIENTATION_UNDEFINED : exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            // Only the three pure rotation tags change degree. Normal, undefined and the flip or
            // transpose orientations leave it at 0, so those images pass through as decoded.
            switch (orientation){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

            //旋转图片
            Matrix matrix = new Matrix();
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            matrix.setRotate(degree);// 角度
            // With filter true the rotated copy is smoothed. For 90 or 270 degrees the width and
            // height swap, so 2000x1500 becomes 1500x2000.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

            final String str = Myfare_butler_act_1cata_new.getBitmapStrBase64(bitmap);

            // Called from onActivityResult, which runs on the UI thread, so the WebView is touched
            // directly here without posting.
            v_wb001.loadUrl("javascript:{var pic1 ='" + str + "';picBack();}");
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String jsString(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c == '&') {
                // %02x on these ASCII characters always gives two hex digits; for example, &
                // becomes \x26. Escaping % keeps loadUrl from URL-decoding it.
                sb.append(String.format("\\x%02x", (int) c));
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                // U+2028 and U+2029 end a line in JavaScript source, so they are escaped in the
                // same way as control characters.
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Back first walks the WebView history and consumes the key. With no history it opens
     * MyfareActivity and finishes, and the key is still passed to super; other keys go straight to
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("keyCode:"+keyCode);

        //KEYCODE_BACK
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (v_wb001.canGoBack()) {
                v_wb001.goBack();
                return true;
            } else {
                Intent intent = new Intent(Myfare_new_myinfo.this,
                        MyfareActivity.class);
                startActivity(intent);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Methods exposed to page script. Those that load URLs post to v_wb001 first, while those that
     * only start activities or write preferences act directly on the bridge thread.
     */
    class JsObject {
        /**
         * Page start-up call. It shows or hides both push badges from the stored counts, zeroes
         * those counts and refreshes the launcher badge. It then writes the account values into
         * page globals, elements and localStorage before calling findlist(). Nickname, sex, email
         * and the FCM key are read from preferences here, so values saved through save_* appear;
         * the rest come from the fields read at creation.
         */
        @JavascriptInterface
        public void getVid() {
            v_wb001.post(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);

                    int xno = Integer.parseInt(settings.getString("xno6", "0"));

                    if (xno > 0) {
                        v_wb001.loadUrl("javascript:{show_push('sms_push', "+xno+");}");
                        unreadmessage = xno;
                    } else {
                        v_wb001.loadUrl("javascript:{hide_push('sms_push');}");
                    }

                    xno = Integer.parseInt(settings.getString("xno7", "0"));

                    if (xno > 0) {
                        v_wb001.loadUrl("javascript:{show_push('management_push', "+xno+");}");
                    } else {
                        v_wb001.loadUrl("javascript:{hide_push('management_push');}");
                    }

                    // clear the unread counters
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("xno6", "0");
                    editor.putString("xno7", "0");
                    // The counts are zeroed after they are shown, so the page sees each count
                    // once. The next getVid hides both badges unless new counts have been stored
                    // in between.
                    editor.apply();

                    //設定桌面Icon紅色提醒
                    FnToolString.FnSetShortcutBadger(getApplicationContext(), FnToolString.FnTotalOperationUnread(getApplicationContext()));

                    // Already on the UI thread inside post, so runOnUiThread runs this at once
                    // rather than queueing it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Every inserted value goes through jsString because each one sits
                                // inside a single-quoted JS literal within the URL.
                                v_wb001.loadUrl("javascript:{var account = '"+jsString(loginacc)+"';$('.content_title_01:last-child').html('"+jsString(MyfareApp.sVersion_app)+"版 2021.01.11');$('#nickname').text('" + jsString(settings.getString("iname", "")) + "');localStorage.setItem('nickname','" + jsString(settings.getString("iname", "")) + "');localStorage.setItem('comname','" + jsString(comname) + "');localStorage.setItem('hid','" + jsString(hid) + "');localStorage.setItem('sex','" + jsString(settings.getString("sex", "")) + "');localStorage.setItem('email','" + jsString(settings.getString("email", "")) + "');localStorage.setItem('custid','" + jsString(custid) + "');localStorage.setItem('logintype','" + jsString(logintype) + "');localStorage.setItem('iintid','" + jsString(iintid) + "');localStorage.setItem('comid','" + jsString(comid) + "');localStorage.setItem('regid','" + jsString(settings.getString("registrationKey_FCM", "")) + "');findlist();}");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            });
        }

        /**
         * Sets the page globals iextid and passwd, the second Base64-decoded from the stored
         * iextpasswd, then calls findlist(). Both values are escaped after decoding.
         */
        @JavascriptInterface
        public void managegee() {
            v_wb001.post(new Runnable() {
                @Override
                public void run() {
                    v_wb001.loadUrl("javascript:{iextid='" + jsString(iextid) + "';passwd='" + jsString(Base64.decode(passwd)) + "';findlist();}");
                }
            });
        }

        /**
         * Opens the message screen with request code 10, so its return triggers the badge refresh
         * in onActivityResult. msgc_no is fixed at "1", and unreadcount carries the last shown sms
         * count as text.
         */
        @JavascriptInterface
        public void gotosms() {
            Intent intent = new Intent(Myfare_new_myinfo.this,
                    Myfare_pushmsg.class);
            intent.putExtra("msgc_reader", msgc_reader);
            intent.putExtra("msgc_sender", msgc_sender);
            intent.putExtra("msgc_no", "1");
            intent.putExtra("unreadcount",String.valueOf(unreadmessage));
            startActivityForResult(intent,10);

        }

        @JavascriptInterface
        public void gotomessage() {
            Intent intent = new Intent(Myfare_new_myinfo.this,
                    Myfare_message.class);
            // Request code 0 matches no branch in onActivityResult, so returning from these
            // screens does nothing here.
            startActivityForResult(intent,0);
        }

        @JavascriptInterface
        public void gotocretificate() {
            Intent intent = new Intent(Myfare_new_myinfo.this,
                    Myfare_myinfo_warrant.class);
            startActivityForResult(intent,0);
        }

        /**
         * Gives the page custid as account, plus the login type, then calls findlist(). Both
         * values come from the fields read at creation.
         */
        @JavascriptInterface
        public void getaccandtype() {
            v_wb001.post(new Runnable() {
                @Override
                public void run() {
                    Log.e("", "javascript:{account='" + custid + "';logintype='" + logintype + "';findlist();}");
                     v_wb001.loadUrl("javascript:{account='" + jsString(custid) + "';logintype='" + jsString(logintype) + "';findlist();}");
                }
            });
        }

        @JavascriptInterface
        public void prepaid() {
            Intent intent = new Intent(Myfare_new_myinfo.this,
                    Myfare_myinfo_ivalue.class);
            startActivityForResult(intent,0);
        }

        /**
         * Same exit as Back with no WebView history: MyfareActivity is opened and this activity
         * finishes.
         */
        @JavascriptInterface
        public void back() {
            Intent intent = new Intent(Myfare_new_myinfo.this,
                    MyfareActivity.class);
            startActivity(intent);
            finish();
        }

        @JavascriptInterface
        public void logout() {
            ShowDialog();
        }
        @JavascriptInterface
        public void change_logout() {
            ShowDialog_1();
        }

        /**
         * Stores the page's value as is. The sex field keeps its old value, but getVid reads the
         * stored one.
         */
        @JavascriptInterface
        public void save_sex(String xsex) {
            SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putString("sex", xsex);
            editor.apply();
        }

        @JavascriptInterface
        public void qrCall() {
            Intent intent = new Intent(getApplicationContext(),
                    CaptureActivity.class);
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            // The scan comes back through onActivityResult under QR.
            startActivityForResult(intent, QR);

        }

        /**
         * Before HONEYCOMB only the older text clipboard exists, so it is used there; later
         * versions store a plain-text ClipData. Both paths show the same toast.
         */
        @JavascriptInterface
        public void copyToClipboard(final String mobilecard_copy) {
            Log.e("複製資訊", mobilecard_copy);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(mobilecard_copy);
                Toast.makeText(
                        getApplicationContext(),
                        "已複製到剪貼簿", Toast.LENGTH_SHORT).show();
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text label",
                        mobilecard_copy);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(
                        getApplicationContext(),
                        "已複製到剪貼簿", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Stores the page's value as is. The email field keeps its old value, but getVid reads the
         * stored one.
         */
        @JavascriptInterface
        public void save_email(String _email) {
            SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putString("email", _email);
            editor.apply();

        }

        /**
         * Writes under "iname", the key that getVid reads for the nickname. The nickname field
         * itself is not updated.
         */
        @JavascriptInterface
        public void save_nickname(String _nickname) {
            SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putString("iname", _nickname);
            editor.apply();
        }

        /**
         * Resets login, account and counter keys one by one to "" or "0" instead of clearing the
         * whole file, so keys not listed, such as com_array, survive. It then opens the startup
         * screen without the "logout" extra. Unlike ShowDialog, it starts no FnDeleteToken and
         * does not clear localStorage.
         */
        @JavascriptInterface
        public void relogin() {

            SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putString("uident", "0");
            editor.putString("username", "");
            editor.putString("password", "");
            editor.putString("first", "");
            editor.putString("cmc_title", "");
            editor.putString("show_title", "");
            editor.putString("cname", "");
            editor.putString("hid", "");
            editor.putString("iintid", "");
            editor.putString("dis_operate", "0");
            editor.putString("dis_operate2", "0");
            editor.putString("dis_operate3", "0");
            editor.putString("tempstate", "0");
            editor.putString("iname", "");
            editor.putString("mobilepic", "0");
            editor.putString("lasttime", "");
            editor.putString("chkcount", "0");
            editor.putString("comurl", "");
            editor.putString("custid", "");
            editor.putString("custpass", "");
            editor.putString("logintype", "");
            editor.putString("usertype", "");
            editor.putString("iextid", "");
            editor.putString("iextpasswd", "");
            editor.putString("email", "");
            editor.putString("sex", "");
            // Counters are set to "0" rather than "" because getVid and the code-10 branch parse
            // xno6 and xno7 with Integer.parseInt. The matching xno..t keys are emptied below.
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
            editor.putString("alreadyreadMail", "0");
            editor.putString("unreaditem", "0");
            editor.putString("unreadzeny", "0");
            editor.apply();

            Intent xintent = new Intent(Myfare_new_myinfo.this, Myfare_startup_webview.class);
            startActivity(xintent);
            finish();
        }

        /**
         * Appends one entry built from the server response to the JSON array stored under
         * com_array. Only comid, comname, iintid, hid, iextid and ipasswd are copied, with ipasswd
         * stored as iextpasswd; the remaining keys are set empty. A missing field, or an empty or
         * absent com_array (parsing "" throws), lands in the catch and nothing is saved.
         */
        @JavascriptInterface
        public void add_hid(String xaccount, String xresponse) {
            try {
                SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                JSONObject mainobject = new JSONObject(xresponse);

                JSONObject jresponse = new JSONObject();
                jresponse.put("comid",mainobject.getString("comid"));
                jresponse.put("comname",mainobject.getString("comname"));
                jresponse.put("iintid",mainobject.getString("iintid"));
                jresponse.put("hid",mainobject.getString("hid"));
                jresponse.put("cmc_title","");
                jresponse.put("ivalue","");
                jresponse.put("ivalue_bought","");
                jresponse.put("vip","");
                jresponse.put("comurl","");
                jresponse.put("iextid",mainobject.getString("iextid"));
                jresponse.put("iextpasswd",mainobject.getString("ipasswd"));

                String xarray = settings.getString("com_array","");

                JSONArray newarray = new JSONArray(xarray);

                newarray.put(jresponse);

                editor.putString("com_array", newarray.toString());
                editor.apply();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 調用相機
        @JavascriptInterface
        public void picCall() {
            // Does nothing unless both camera and storage permissions are held. The camera writes
            // to image.jpg in external storage through a FileProvider URI whose authority is the
            // package name, and the CAMERA branch reads that same file back.
            if (CheckPermission.hasCameraPermission(Myfare_new_myinfo.this) && CheckPermission.hasStoragePermission(Myfare_new_myinfo.this)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = new File(Environment.getExternalStorageDirectory(), "image.jpg");
                Uri fileProviderUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName(), file);
                //下面这句是关键，给这个照片设置一个输出路径，如果没有这一句，data将返回null
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileProviderUri);
                startActivityForResult(intent, CAMERA);

            }
        }

        // 調用相簿
        @JavascriptInterface
        public void picImgCall() {
            // Below KITKAT the picker uses ACTION_GET_CONTENT, and from KITKAT on it uses
            // ACTION_PICK. Both are limited to image types and return under PHOTO, where the URI's
            // DATA column is queried for the file path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent();
                /* 开启Pictures画面Type设定为image */
                intent.setType("image/*");
                /* 使用Intent.ACTION_GET_CONTENT这个Action */
                intent.setAction(Intent.ACTION_GET_CONTENT);
                /* 取得相片后返回本画面 */
                startActivityForResult(intent, PHOTO);
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                /* 取得相片后返回本画面 */
                startActivityForResult(intent, PHOTO);
            }
        }


    }
}
