/*
 * Hosts a server page loaded from MyfareStartup.location_str in a WebView and bridges it to native
 * features through a JavaScript object registered as "Android". Setup reads profile values from
 * the "MYFARE_MOBILE" preferences and deletes old files in the export directory. It also builds a
 * dated PDF file name, and switches to the message page when the "type" extra is "訊息". Page
 * scripts call bridge methods, which post JavaScript back into the WebView. That script injects
 * the stored values escaped by jsQuote, and other bridge calls close the activity, export the page
 * as a shareable PDF, or launch the camera or gallery. Images return through onActivityResult, are
 * rotated by their EXIF tag and Base64-encoded, then handed to the page's picBack function.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.pdf.PdfDocument;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tool.CheckPermission;
import tool.FnToolFile;

public class Myfare_butler_act_1cata_new extends Activity{
    /**
     * Built when the instance is constructed, so it uses whatever MyfareStartup.location_str holds
     * at that moment, not when the page later loads.
     */
    String url= ""+MyfareStartup.location_str+"/myfare_resident/teamgroup/tggoodstuff.html";
    private WebView butler_newrec_wv;
    /**
     * These profile fields start empty and are filled from preferences in setupComponentView. They
     * are read later, on other threads, by the bridge methods.
     */
    String comid="" ;
    String iintid="" ;
    String nickname="";
    String custid="";
    String cname="";
    String hid="";
    /**
     * Assigned in setupComponentView before the WebViewClient that reads it in onPageStarted is
     * installed.
     */
    ConnectivityManager cManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_butler_newrec);
        // All views, preferences and WebView wiring happen here, so anything that touches
        // butler_newrec_wv must run after this call.
        setupComponentView();
    }

//  設定元件
    private void setupComponentView() {

        butler_newrec_wv = (WebView) findViewById(R.id.butler_newrec_wv);

        //讀取舊資料
        SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
        // Missing keys give "". Note that nickname comes from the key "iname", and cname is later
        // used both in the PDF file name and as the page's comname.
        cname = settings.getString("cname", "");
        custid = settings.getString("custid", "");
        comid = settings.getString("comid", "");
        iintid = settings.getString("iintid", "");
        nickname = settings.getString("iname", "");
        hid = settings.getString("hid", "");

        //目錄存在時刪除其中的舊檔案
        if(FnToolFile.FnGetFileExists(pdfPathName)) {
            try {
                File[] files = FnToolFile.FnGetFileList(pdfPathName);
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    file.delete();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        //日期格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        //取出系統目前日期
        Date date = new Date();
        //定義存在PDF上的檔名
        pffFileName = sdf.format(date).concat("-").concat(cname).concat("團購單").concat(".pdf");

        // The connectivity manager is kept for the network check that onPageStarted runs on every
        // navigation.
        cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        //WebView 網頁呈現
        butler_newrec_wv.loadUrl(url);

//        WebView
        butler_newrec_wv.getSettings().setJavaScriptEnabled(true);
        // DOM storage must be on for the localStorage.setItem calls that savedata injects.
        butler_newrec_wv.getSettings().setDomStorageEnabled(true);
        // Passing true also drops disk cache entries, and the WebView cache is shared by the whole
        // application, not just this view.
        butler_newrec_wv.clearCache(true); //針對WebView

        // Page scripts reach JsObject as window.Android, and only @JavascriptInterface methods are
        // callable. These calls arrive on a WebView background thread, which is why the bridge
        // methods post Runnables instead of touching the view directly.
        butler_newrec_wv.addJavascriptInterface(new JsObject(), "Android");

        // Without any WebChromeClient, JavaScript dialogs such as alert are not shown, so a
        // default instance is installed.
        butler_newrec_wv.setWebChromeClient(new WebChromeClient());

        butler_newrec_wv.setWebViewClient(new WebViewClient() {

            // Runs at the start of every page load. When there is no active network, or it is not
            // available, loading is stopped and a warning dialog is shown instead of a browser
            // error page.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                NetworkInfo networkInfo = cManager.getActiveNetworkInfo();
                boolean connect = networkInfo != null && networkInfo.isAvailable();
                if(!connect){
                    butler_newrec_wv.stopLoading();
                    ShowDialog.ShowDialog("警告","無網路，請檢查網路設置",Myfare_butler_act_1cata_new.this);
                }
            }

            // Routes links by scheme. An http or https link on the same host as location_str stays
            // in the WebView, because false lets it load there. Another host opens in an external
            // viewer. A tel: link opens the dialer. Any other scheme is consumed by returning
            // true, and nothing happens.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("http:") || url.startsWith("https:") ) {
                    if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(MyfareStartup.location_str).getHost())) {
                        return false;
                    }
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Otherwise allow the OS to handle it
                else if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                else {
                    return true;
                }
            }
        });

        // The "type" extra is optional. When it is absent, str is null and str.equals throws, the
        // empty catch absorbs it, and the default page set above remains.
        Intent intent = getIntent();
        try {
            String str = intent.getStringExtra("type");
            if (str.equals("訊息")) {
                // This second loadUrl replaces the default page load started earlier in this
                // method.
                butler_newrec_wv.loadUrl("" + MyfareStartup.location_str + "/myfare_resident/teamgroup/tgmymessage.html");
            }
        }catch (Exception e) {

        }
//        android 4.4以上調試控制
        if (Build.VERSION.SDK_INT >= 19) {
            // setWebContentsDebuggingEnabled exists from API 19. Remote debugging is turned on
            // only when the installed app is built debuggable.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }
    //JS要呼叫的介面物件
    class JsObject{

        /**
         * The string argument is not used. The export directory is created first, and a failure is
         * only logged. The capture itself is handed to createWebPrintJob, which moves to the UI
         * thread.
         */
        @JavascriptInterface
        public void pdf(String str) {
            try {
                //判斷目錄是否存在
                FnToolFile.FnMakeDirectory(pdfPathName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            createWebPrintJob(butler_newrec_wv);
        }

        /**
         * Writes six profile values into the page's localStorage and then calls the page's
         * getlist(). The page's comname key receives cname, and its nickname key receives the
         * "iname" preference.
         */
        @JavascriptInterface
        public void savedata(){
            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    butler_newrec_wv.loadUrl(
                            "javascript:" +
                                    "localStorage.setItem('comid', "+ jsQuote(comid)+ ");"+
                                    "localStorage.setItem('iintid',"+ jsQuote(iintid) +");"+
                                    "localStorage.setItem('custid',"+ jsQuote(custid) +");"+
                                    "localStorage.setItem('hid',"+ jsQuote(hid) +");"+
                                    "localStorage.setItem('nickname',"+ jsQuote(nickname) +");"+
                                    "localStorage.setItem('comname',"+ jsQuote(cname) +");" +
                                    "getlist();"
                    );
                }
            };
            butler_newrec_wv.post(runnable);
        }


        @JavascriptInterface
        public void inputNickname(){
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Each value is HTML-encoded first for the markup and its attribute, then the
                    // whole fragment is escaped by jsQuote as a JavaScript literal. Reversing that
                    // order would let quotes break out of the attribute. The script relies on
                    // jQuery's $ being present on the page.
                    butler_newrec_wv.loadUrl(
                            "javascript:" +
                                    "{"+
                                    "$(\"#nickname\").html("+jsQuote("<input type='hidden' name='contact_nickname' value='"+TextUtils.htmlEncode(nickname)+"'>"+TextUtils.htmlEncode(nickname))+");"+
                                    "$(\"#comhid\").html("+jsQuote("<input type='hidden' name='comhid' value='"+TextUtils.htmlEncode(hid)+"'>"+TextUtils.htmlEncode(hid))+");"+
                                    "}"

                    );
                }
            };
            butler_newrec_wv.post(runnable);
        }

        @JavascriptInterface
        public void getComid(){

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The page's iintid variable receives custid, not the iintid field. A var
                    // inside braces still creates a page global, because var ignores block scope,
                    // so getlist() can read both variables.
                    butler_newrec_wv.loadUrl(
                            "javascript:" +
                                    "{var comid = "+ jsQuote(comid) +";"+
                                    "var iintid = "+ jsQuote(custid) +";" +
                                    "getlist();"+
                                    "}"

                    );
                }
            };
            butler_newrec_wv.post(runnable);
        }

        @JavascriptInterface
        public void getIintid(){
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Like getComid, but it sets nickname instead of comid before calling
                    // getlist().
                    butler_newrec_wv.loadUrl(
                            "javascript:" +
                                    "{"+
                                    "var iintid = "+ jsQuote(custid) +";"+
                                    "var nickname = "+ jsQuote(nickname) +";"+
                                    "getlist();"+
                                    "}"

                    );
                }
            };
            butler_newrec_wv.post(runnable);
        }

        @JavascriptInterface
        public void getNickname(){

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Only defines the global nickname, and triggers no page function.
                    butler_newrec_wv.loadUrl(
                            "javascript:" +
                                    "{var nickname = "+ jsQuote(nickname) +";"+
                                    "}"

                    );
                }
            };
            butler_newrec_wv.post(runnable);
        }

        @JavascriptInterface
        public void getComidandIintid(){

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Defines comid and iintid (from custid) without calling getlist, so the page
                    // decides when to use them.
                    butler_newrec_wv.loadUrl(
                            "javascript:" +
                                    "{var comid = "+ jsQuote(comid) +";"+
                                    "var iintid = "+ jsQuote(custid) +";"+
                                    "}"

                    );
                }
            };
            butler_newrec_wv.post(runnable);
        }
        @JavascriptInterface
        public void getAll(){

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Fills the contact field with the nickname and replaces every option of #com
                    // with a single option. That option's value is comid and its label is cname,
                    // both HTML-encoded inside the jsQuote literal.
                    butler_newrec_wv.loadUrl(
                            "javascript:" +
                                    "{var comid = "+ jsQuote(comid) +";"+
                                    "var iintid = "+ jsQuote(custid) +";"+
                                    "document.getElementById('contact').value ="+jsQuote(nickname)+";"+
                                    "document.getElementById('com').innerHTML ="+jsQuote("<option value="
                                    +"\""+TextUtils.htmlEncode(comid)+"\">"+TextUtils.htmlEncode(cname)+"</option>")+";"+
                                    "}"

                    );
                }
            };
            butler_newrec_wv.post(runnable);
        }

        @JavascriptInterface
        public void getMy(){

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // substr(1) drops the leading '#', so a hash "#3" passes "3" to getlist, and
                    // an empty hash passes "".
                    butler_newrec_wv.loadUrl(
                            "javascript:" +
                                    "{var iintid = "+ jsQuote(custid) +";"+
                                    "getlist(window.location.hash.substr(1));"+
                                    "}"

                    );
                }
            };
            butler_newrec_wv.post(runnable);
        }

        @JavascriptInterface
        public void getMyMember(){

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The argument type is resolved in the page's scope. If the page has no such
                    // variable, the injected script throws a ReferenceError before getlist runs.
                    butler_newrec_wv.loadUrl(
                            "javascript:" +
                                    "{var iintid = "+ jsQuote(custid) +";"+
                                    "getlist(type);"+
                                    "}"

                    );
                }
            };
            butler_newrec_wv.post(runnable);
        }

        @JavascriptInterface
        public void backtolifebutler() {

            // Closes this screen, so the page can return to the previous native screen.
            finish();
        }

        @JavascriptInterface
        public void picCall(){

            // The camera opens only when both permission checks return true; otherwise the call
            // does nothing. The photo is written to image.jpg at the external storage root through
            // the FileProvider whose authority is the package name. onActivityResult reads that
            // same fixed path back.
            if(CheckPermission.hasCameraPermission(Myfare_butler_act_1cata_new.this)&&
                    CheckPermission.hasStoragePermission(Myfare_butler_act_1cata_new.this)){
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File out = new File(Environment.getExternalStorageDirectory(), "image.jpg");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.
                        getUriForFile(getApplicationContext(), getPackageName(), out));
                startActivityForResult(intent, CAMERA);
            }

        }

        @JavascriptInterface
        public void picImgCall(){

            // Below API 19, ACTION_GET_CONTENT is used; from API 19 on, ACTION_PICK is used. Both
            // deliver to onActivityResult under request code PHOTO.
            if(Build.VERSION.SDK_INT<19){
                Intent getAlbum = new Intent();
                getAlbum.setType("image/*");
                getAlbum.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(getAlbum, PHOTO);
            }else{
                Intent getAlbum = new Intent(Intent.ACTION_PICK);
                getAlbum.setType("image/*");
                startActivityForResult(getAlbum, PHOTO);
            }

        }
    }

    private static String jsQuote(String s) {
        StringBuilder sb = new StringBuilder("'");
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c < 128 && Character.isLetterOrDigit(c)) {
                    sb.append(c);
                } else {
                    sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                }
            }
        }
        return sb.append("'").toString();
    }

    /**
     * The finally block closes the stream even when decoding throws. The decoded bitmap respects
     * opts, such as inSampleSize.
     */
    private static Bitmap decodeAndClose(InputStream in, BitmapFactory.Options opts) {
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The request codes 66 and 99 only need to differ, so that onActivityResult can tell a camera
     * result from a gallery result.
     */
    private final int CAMERA = 66;
    private final int PHOTO = 99;
    /**
     * createWebPrintJob writes the page snapshot to this file in pdfPathName, overwriting it on
     * every export.
     */
    private final String ImageFileName = "mamberlist.png";
    /**
     * Set in setupComponentView as yyyyMMdd, "-", cname, a fixed suffix and ".pdf". For example,
     * cname "A" gives an eight-digit date followed by "-A團購單.pdf".
     */
    private String pffFileName ="" ;
    /**
     * The trailing "/" matters, because createPdf appends pffFileName by plain concatenation.
     */
    private final String pdfPathName= FnToolFile.FnGetExternalStorageRootDirectory() + "/iHome/";

    //WebView生成PDF
    private void createWebPrintJob(final WebView webView) {

        // pdf() runs on a bridge thread, and capturePicture and loadUrl must run on the UI thread,
        // hence runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The captured picture covers the whole page, not just the visible part, and
                // ARGB_8888 uses 4 bytes per pixel. For example, a 1080×5000 page needs about 21.6
                // MB for the bitmap.
                Picture picture = webView.capturePicture();
                Bitmap  bitmap  = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas  canvas  = new Canvas( bitmap );
                picture.draw(canvas);

                try {
                    // A failure to write the snapshot file is only logged. The PDF is still built
                    // from the in-memory bitmap.
                    File         file = new File(pdfPathName, ImageFileName);
                    FileOutputStream fos  = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                } catch (Exception e) {  e.printStackTrace(); }
                // createPdf returns null when writing fails, which selects the error toast below.
                File pdfFile = createPdf(bitmap);

                if(pdfFile != null){

                    // The PDF is shared as a content URI from the FileProvider, with a read grant,
                    // so the receiving app can open it without file access.
                    Uri uri = FileProvider.
                            getUriForFile(getApplicationContext(), getPackageName(), pdfFile);
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.setType("application/pdf");
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(share, "傳送檔案"));
                }
                else{
                    Toast.makeText(getApplicationContext(), "PDF匯出失敗", Toast.LENGTH_LONG).show();
                }

                //顯示pdf按鈕
                String showButtonsJs = "javascript: $('#back_btn').show();$('#pdf_btn').show();";
                // Runs after both success and failure, so the page's back and PDF buttons always
                // reappear.
                butler_newrec_wv.loadUrl(showButtonsJs);
            }
        });
    }

    /**
     * Builds a one-page PDF whose page size in points equals the bitmap's pixel size, fills it
     * white and draws the bitmap at the origin. It returns null when writing throws an
     * IOException, or when any exception occurs before the file object is created.
     */
    private File createPdf(Bitmap bitmap){

        File file = null;
        PdfDocument document = null;

        try {

            DisplayMetrics displaymetrics = new DisplayMetrics();

            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            document = new PdfDocument();

            // The page is the bitmap's width × height with page number 1, so a 1080×5000 capture
            // becomes a 1080×5000-point page.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), 1).create();

            PdfDocument.Page page = document.startPage(pageInfo);


            Canvas canvas = page.getCanvas();

            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ffffff"));
            canvas.drawPaint(paint);

            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);

            paint.setColor(Color.BLUE);
            canvas.drawBitmap(bitmap, 0, 0, null);
            document.finishPage(page);
            // write the document content
            file = new File(pdfPathName.concat(pffFileName));
            try {
                // The inner finally block closes the stream even when writeTo fails. That
                // IOException then clears file, so the caller sees null.
                FileOutputStream out = new FileOutputStream(file);
                try {
                    document.writeTo(out);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            }

            document.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  file;
    }

    //拍照或選取圖片後取得結果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==CAMERA){
            if (resultCode == Activity.RESULT_OK) {
                // The result intent is not read. The photo is reopened from the same fixed path
                // that picCall passed as EXTRA_OUTPUT.
                Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
                ContentResolver cr = this.getContentResolver();
                BitmapFactory.Options opts = new BitmapFactory.Options();

                // inSampleSize 2 halves each dimension. For example, a 4000×3000 photo decodes to
                // 2000×1500, a quarter of the pixels.
                opts.inSampleSize = 2;
                Bitmap bitmap = null;
                try {
                    bitmap = decodeAndClose(cr.openInputStream(uri), opts);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // uri.getPath() is the file path, which lets createNewImg read the EXIF
                // orientation from the same file.
                createNewImg(uri.getPath(), bitmap);
            }
        }else if(requestCode==PHOTO){

            if (resultCode == Activity.RESULT_OK) {
                //data中的getData()方法可以獲得所選取的圖片資源，解析它
                Uri uri = data.getData();
                //ContentResolver，一些設置屬性的功能，結合Cursor使用
                ContentResolver cr = getContentResolver();
                // Looks up the file path in the DATA column, only for EXIF. loadInBackground runs
                // synchronously here, on the UI thread.
                CursorLoader loader = new CursorLoader(this, uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null , null, null);
                Cursor cursor = loader.loadInBackground();
                // This throws if the provider's result lacks the DATA column, ending
                // onActivityResult before any decode.
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);

                //先創建BitmapFactory中的Options物件用於圖片的一些操作
                BitmapFactory.Options opts = new BitmapFactory.Options();

                cursor.moveToFirst();
                // The path can be null for some providers. createNewImg then skips EXIF and
                // applies no rotation.
                String picUri = cursor.getString(columnIndex);

                opts.inSampleSize = 2;

                // The cursor is closed before decoding, because only the path string is still
                // needed.
                cursor.close();

                Bitmap bitmap = null;
                try {
                    // Pixels are decoded from the content URI itself, not from picUri, so a
                    // missing path does not prevent the image from loading.
                    bitmap = decodeAndClose(cr.openInputStream(uri), opts);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                createNewImg(picUri, bitmap);
            }
        }
    }

    /**
     * Does nothing for a null bitmap. It maps the EXIF orientation 90, 180 or 270 to that
     * rotation. Any other value, including flips and undefined, gives 0. It then rotates,
     * Base64-encodes, and hands the image to the page as global pic1 before calling picBack().
     */
    private void createNewImg(String path, Bitmap bitmap){

        if (bitmap == null) {
            return;
        }
        try {
            int orientation = ExifInterface.ORIENTATION_UNDEFINED;
            if (path != null) {
                ExifInterface exif = new ExifInterface(path);
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            }
            int angle = 0;

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                angle = 90;
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                angle = 180;
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                angle = 270;
            }

            Matrix mat = new Matrix();
            Bitmap mBitmap = bitmap;
            int W = mBitmap.getWidth();
            int H = mBitmap.getHeight();
            mat.setRotate(angle);
            // For 90 or 270 degrees, width and height swap. For example, 2000×1500 becomes
            // 1500×2000.
            bitmap = Bitmap.createBitmap(mBitmap, 0, 0, W, H, mat, true);
            // The Base64 alphabet has no quote or backslash, so strbase is embedded in the
            // single-quoted literal below without jsQuote.
            final String  strbase = getBitmapStrBase64(bitmap);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    butler_newrec_wv.loadUrl("javascript:" +
                            "{" +

                            "var pic1 ='"+strbase+"';"+
                                    "picBack();"+
                                    "}"

                    );
                }
            };

            // Queued on the WebView's thread, so the script runs after onActivityResult returns.
            butler_newrec_wv.post(runnable);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes as JPEG at quality 100 and then Base64 without line breaks. The string is about 4/3
     * the byte count, so 300,000 JPEG bytes become 400,000 characters.
     */
    public static String getBitmapStrBase64(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();//新建一個空白byte 陣列輸出流
        //Bitmap.CompressFormat.JPEG 是want to compress to jpeg  100 表示不壓縮是多少就輸出多少
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] b = bos.toByteArray();
        String result = Base64.encodeToString(b, Base64.NO_WRAP);
        return result;
    }

//    webview返回上頁
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history. Only when the history is empty does it close the
        // activity. Either way, the key is reported as handled.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                if (butler_newrec_wv.canGoBack()) {
                    butler_newrec_wv.goBack(); //goBack()表示返回WebView的上一頁面
                    return true;
                }
                finish();
                return true;
            }

        return super.onKeyDown(keyCode, event);
    }

}
