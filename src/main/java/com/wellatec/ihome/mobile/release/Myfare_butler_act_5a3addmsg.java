/*
 * Lets the user write a message, attach photos from the camera or the gallery, and post it through
 * UploadAsync_Publist_Add2. Each attached picture adds its path to sUploadFilePath as a
 * comma-separated list, counted by piccount, and chkpic becomes "1" once any picture is attached.
 * The send button passes these, along with ids read from the "MYFARE_MOBILE" preferences and the
 * launching intent, to doFileUpload. When the upload succeeds, uploadCallback opens
 * Myfare_butler_act_4a4msg with the same extras and closes this screen. RemoteProc runs an HTTP
 * GET and hands the body to successCallback, which reports the send result.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import tool.CheckPermission;

public class Myfare_butler_act_5a3addmsg extends Activity {
    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    private static int TAKE_PICTURE = 2;
    private static int SELECT_IMAGE = 3;

    public String user_type;
    public String hid;
    public String comid;
    public String uident;
    public String iintid;
    public String cname;
    public String g_cata1;
    public String g_cata2;
    public String t3;
    public String g_dtitle;
    public String g_count3;
    public String sg_oid, sg_comid;
    public String[] sUploadFilePath2;
    /**
     * Cleared by successCallback and read per row by SpecialAdapter.getView; no code in this class
     * adds rows.
     */
    private ArrayList<HashMap<String,String>> mList = new ArrayList<HashMap<String,String>>();
    public String sComid = "";
    public String sHid = "";
    public String sName = "";
    public String sSex = "";
    public String siintid = "";
    public String sThreadid = "";
    public String sAccessKey = "";
    public String sTitle = "";
    public String sProblem = "";
    public String sPlace = "";
    public String sProblemOther = "";
    public String sPlaceOther = "";
    /**
     * Comma-joined picture paths; after two pictures it holds e.g.
     * "p/act_msg_0.jpg,p/act_msg_1.jpg".
     */
    public String sUploadFilePath  = "";
    public String o2_id = "";
    /**
     * Stays "0" until a picture is attached; sent as the last upload argument.
     */
    public String chkpic = "0";
    public String g_oid = "";
    public String type = "1";
    public String retype;
    /**
     * Counts attached pictures of both kinds and also names the next camera file, so the first
     * shot goes to act_msg_0.jpg and the second to act_msg_1.jpg.
     */
    public int piccount = 0;
    public String mov_pfile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_butler_act_5a3addmsg);
        // user_type and uident are both read from the "uident" key, so they always hold the same
        // value.
        SharedPreferences lc_data = this.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
        user_type = lc_data.getString("uident", "");
        hid = lc_data.getString("hid", "");
        comid = lc_data.getString("comid", "");
        uident = lc_data.getString("uident", "");
        iintid = lc_data.getString("iintid", "");
        cname = lc_data.getString("iname", "");

        Intent intent = getIntent();
        // getExtras() must return a bundle, or this line throws; a key missing from the bundle
        // just yields null for that field.
        g_cata1 = (String) intent.getExtras().get("cata1");
        g_cata2 = (String) intent.getExtras().get("cata2");
        g_oid = (String) intent.getExtras().get("oid");
        t3 = (String) intent.getExtras().get("t3");
        g_dtitle = (String) intent.getExtras().get("dtitle");

        TextView tv  = (TextView) this.findViewById(R.id.main_repair_publist_add_EditName);
        tv.setText(cname);

        // These copies feed the upload call; sTitle is the resident's name (iname), the poster
        // name, and sg_comid the stored comid.
        siintid = iintid;
        sTitle = cname;
        sg_oid = g_oid;
        sg_comid = comid;

        //上傳照片鈕
        Button btnPic = (Button) this.findViewById(R.id.main_repair_publist_add_btnPic);
        btnPic.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both permissions are only checked here, not requested, so a user who has not
                // granted them gets an explanatory dialog instead of the camera.
                if(CheckPermission.hasCameraPermission(Myfare_butler_act_5a3addmsg.this) && CheckPermission.hasStoragePermission(Myfare_butler_act_5a3addmsg.this)) {
                    // The file name uses the current piccount, and onActivityResult rebuilds the
                    // same name from piccount, which only changes after the result arrives.
                    Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
                    // the camera writes the photo into the file of this picture's number
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getPackageName(),
                            new File(Environment.getExternalStorageDirectory(), "act_msg_" + piccount + ".jpg")));
                    startActivityForResult( intent, TAKE_PICTURE);
                } else {
                    ShowDialog("權限要求", "需要使用此功能，需同意相機與儲存的權限，同意後才可以使用。");
                }
            }
        });

        //上傳照片鈕
        Button btnPic2 = (Button) this.findViewById(R.id.main_repair_publist_add_btnFile);
        btnPic2.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Picking from the gallery needs only the storage permission.
                if(CheckPermission.hasStoragePermission(Myfare_butler_act_5a3addmsg.this)) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    );
                    startActivityForResult( intent, SELECT_IMAGE);
                } else {
                    ShowDialog("權限要求", "需要使用此功能，需同意儲存的權限，同意後才可以使用。");
                }

            }
        });

        //送出鈕
        Button btnok = (Button) this.findViewById(R.id.main_repair_publist_add_btnOK);
        btnok.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                TextView et = (TextView) findViewById(R.id.main_repair_publist_add_EditContext);
                String sProblem = et.getText().toString();

                // Keeps the upload from receiving null when no picture was attached.
                if (sUploadFilePath==null)
                    sUploadFilePath = "";

                // Empty text or the literal text "null" shows a prompt instead of uploading.
                if (!sProblem.equals("") && !sProblem.equals("null") && !sProblem.isEmpty()){
                    // The picture count goes as text, e.g. 2 becomes "2".
                    String tmp_piccount = piccount + "";
                    // "o2_SharePic_" fills the o2_id parameter and "o2_img" the mov_pfile
                    // parameter of doFileUpload.
                    doFileUpload(sUploadFilePath, "o2_SharePic_", type, iintid, sg_oid,sg_comid,sTitle,sProblem, "o2_img",tmp_piccount);
                }else
                    ShowDialog("系統提示", "請輸入留言內容!");
            }
        });

        //取消鈕
        Button btncancel = (Button) this.findViewById(R.id.main_repair_publist_add_btnCancel);
        btncancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Fetches urlStr with RemoteProc and passes the body to successCallback.
     */
    public void getData(String urlStr){
        RemoteProc proc = new RemoteProc( Myfare_butler_act_5a3addmsg.this, this.successCallback );
        //此處執行遠端連線處理
        proc.execute(urlStr);
    }


    /**
     * Shows a one-button alert whose button only closes it; any exception while building or
     * showing the dialog is swallowed.
     */
    public void ShowDialog(String title,String body) {
        try{
            AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(Myfare_butler_act_5a3addmsg.this);
            MyAlertDialog.setTitle(title.toString());
            MyAlertDialog.setMessage(body.toString());
            DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which){
                }};
            MyAlertDialog.setPositiveButton("確定", OkClick);
            MyAlertDialog.show();
        }catch(Exception ex){
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results change none of the picture state.
        if( requestCode == TAKE_PICTURE) {
            if( resultCode == RESULT_OK) {
                // The photo is in the file that the capture intent named; a camera that wrote
                // none attaches nothing.
                File shot = new File(Environment.getExternalStorageDirectory(), "act_msg_" + piccount + ".jpg");
                if (!shot.exists())
                    return;
                String tmp_UploadFilePath = shot.getPath();
                Log.d("DBG", tmp_UploadFilePath);

                //多圖處理
                if(piccount == 0){
                    sUploadFilePath =tmp_UploadFilePath;
                }else{
                    sUploadFilePath += ","+ tmp_UploadFilePath;
                }
                // Raising the count after the photo is stored makes the next camera launch write a
                // new file instead of overwriting this one.
                piccount ++;

                chkpic ="1";
            }
        } else if (requestCode == SELECT_IMAGE) {
            if (resultCode == RESULT_OK) {
                Uri selectedImage = intent.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                // The picked image is turned into a file path through the DATA column.
                Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String tmp_UploadFilePath = cursor.getString(columnIndex);
                cursor.close();
                // A picked image whose DATA column is null attaches nothing and leaves piccount
                // unchanged.
                if (tmp_UploadFilePath == null)
                    return;
                Log.d("DBG", tmp_UploadFilePath);
                //多圖處理
                if(piccount == 0){
                    sUploadFilePath =tmp_UploadFilePath;
                }else{
                    sUploadFilePath += ","+ tmp_UploadFilePath;
                }
                piccount ++;
                chkpic ="1";
            }
        }
    }

    /**
     * The parameters shadow the fields of the same names.
     */
    private void doFileUpload(String sUploadFilePath,String o2_id,String type,String siintid,String sg_oid,String sg_comid,String sTitle, String sProblem, String mov_pfile,String tmp_piccount) {
        //此處執行上傳圖像檔處理
        UploadAsync_Publist_Add2 uploader = new UploadAsync_Publist_Add2( this,this.uploadCallback );
        // execute takes its strings by position, so this order must match what
        // UploadAsync_Publist_Add2 reads; chkpic is read from the field at call time.
        uploader.execute(sUploadFilePath,o2_id,type, siintid,sg_oid,sg_comid, sTitle, sProblem ,mov_pfile,tmp_piccount,chkpic);
    }

    /**
     * On success the response body is ignored.
     */
    HttpCallback uploadCallback = new HttpCallback(){
        @Override
        public void OnSuccess(String response) throws JSONException {

            Intent intent = new Intent(Myfare_butler_act_5a3addmsg.this, Myfare_butler_act_4a4msg.class);
            intent.putExtra("cata1",g_cata1);
            intent.putExtra("cata2",g_cata2);
            intent.putExtra("oid",g_oid);
            intent.putExtra("dtitle",g_dtitle);
            intent.putExtra("t3",t3);
            // finish() removes this form, so Back from the message list does not return to it.
            Myfare_butler_act_5a3addmsg.this.startActivityForResult(intent, 0);
            finish();


        }
        @Override
        public void onFail(){
            ShowDialog("更新錯誤", "請檢查網路連線!");
        }
    };

    /**
     * Used by getData through RemoteProc.
     */
    HttpCallback successCallback = new HttpCallback(){
        @Override
        public void OnSuccess(String responseBody) throws JSONException {
            //此處執行結果訊息備妥後的處理
            mList.clear();
            // A body that is not JSON or has no "func" key throws JSONException, which RemoteProc
            // catches, prints and reports through onFail. mList has already been cleared by then.
            JSONObject json = new JSONObject(responseBody);
            String func = json.getString("func");
            // Any func value other than "share_action" is ignored without feedback.
            if (func.equals("share_action")) {
                if (json.getString("func").equals("new_activity")){

                    JSONObject json_proc = new JSONObject(responseBody);
                    // A "stat" of "1" shows the success dialog and "0" a failure dialog; any other
                    // value shows nothing.
                    retype = json_proc.getString("stat");

                    if(retype.equals("1")){
                        new AlertDialog.Builder(Myfare_butler_act_5a3addmsg.this)
                                .setTitle("系統提示:")
                                .setMessage("留言發送成功！")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialoginterface, int i) {
                                    // The OK button opens the detail screen with cata1, cata2, oid
                                    // and t3, but not dtitle, then closes this form.
                                    Intent intent = new Intent(Myfare_butler_act_5a3addmsg.this, Myfare_butler_act_4a1detail.class);
                                    intent.putExtra("cata1",g_cata1);
                                    intent.putExtra("cata2",g_cata2);
                                    intent.putExtra("oid",g_oid);
                                    intent.putExtra("t3",t3);

                                    Myfare_butler_act_5a3addmsg.this.startActivityForResult(intent, 0);
                                    finish();
                                } }).show();
                    }else if(retype.equals("0")){
                        ShowDialog("系統提示", "留言發送失敗。");
                    }

                }
            }

        }

        @Override
        public void onFail(){
            ShowDialog("系統提示", "無法連線請確認網路連線!");
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are reported to MyfareApp as a pair around the time this screen is
        // visible.
        MyfareApp.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyfareApp.activityPaused();
    }

    /**
     * Runs one GET request off the UI thread, showing a progress dialog while it runs, and reports
     * the body to the given callback on the UI thread.
     */
    public class RemoteProc extends AsyncTask<String, String, String> {
        //取得 Context 物件
        private Context context;
        HttpCallback callback = null;
        public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
        private ProgressDialog mProgressDialog;
        //建構式
        public RemoteProc( Context ct, HttpCallback callback ) {
            this.context = ct;
            this.callback = callback;
            mProgressDialog = new ProgressDialog( ct );
            mProgressDialog.setMessage("\ufffdB\ufffdz\ufffd\ufffd...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle( mProgressDialog.STYLE_HORIZONTAL);
            // Cancelling the dialog only hides it; the request keeps running and the callback
            // still fires.
            mProgressDialog.setCancelable(true);
        }
        //執行續開始
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }
        //執行續背景工作
        @Override
        protected String doInBackground(String... url) {
            // Only the first URL is fetched.
            HttpGet httpGet = new HttpGet(url[0]);
            String strResult = null;
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                HttpResponse httpResponse = client.execute(httpGet);
                // A status other than 200, or any exception, leaves strResult null; the finally
                // block shuts down the client's connections in every case.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    strResult = EntityUtils.toString(httpResponse.getEntity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }
            return strResult;
        }
        // 顯示進度
        protected void onProgressUpdate(String... progress) {
            // Progress values arrive as decimal strings that are read as numbers from 0 to the
            // dialog's maximum of 100.
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }
        //執行續結束
        @Override
        protected void onPostExecute(String strResult) {
            try {
                // A failure to dismiss the dialog is ignored so the callback still runs.
                mProgressDialog.dismiss();
                mProgressDialog = null;
            } catch ( Exception ex ) {

            }
            try {
                // A null result throws NullPointerException here and is caught below, and an empty
                // body goes straight to onFail. So a non-200 status, a network error and an empty
                // body all end in onFail.
                if (!strResult.equals("")){
                    try {
                        // A JSONException from the callback is printed and calls onFail. Any
                        // other exception thrown by the callback is caught below and also calls
                        // onFail.
                        callback.OnSuccess(strResult);
                    } catch ( JSONException ex ) {
                        ex.printStackTrace();
                        callback.onFail();
                    }
                }else{
                    callback.onFail();
                }
            } catch (Exception ex){
                callback.onFail();
            }
        }

    }

    /**
     * Colors each row by the "stat" value in mList at the same position: "1" picks the first color
     * and anything else the second. Because getView reads mList rather than the items passed to
     * the constructor, both lists must hold the same rows in the same order.
     */
    public class SpecialAdapter extends SimpleAdapter{
        private int[] colors = new int[] { 0x000000FF, 0xD0FF0000 };

        public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
            super(context, items, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // A row without a "stat" key yields null, and the equals call below throws.
            String msg_type = mList.get(position).get("stat");

            int colorPos;
            if (msg_type.equals("1")) {
                colorPos = 0;
            } else {
                colorPos = 1;
            }
            // The background is set on every call because SimpleAdapter reuses convertView, which
            // would otherwise keep the previous row's color.
            view.setBackgroundColor(colors[colorPos]);
            return view;
        }
    }
}
