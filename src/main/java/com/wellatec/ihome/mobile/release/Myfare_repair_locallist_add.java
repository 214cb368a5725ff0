/*
 * Shows a repair-report form: it loads the resident's server identifiers, prefills the form, lets
 * the user attach one photo, validates the choices and hands everything to an upload task.
 * onCreate reads the saved login and profile, then starts a RemoteProc GET whose JSON reply
 * reaches callback dc. dc stores comid, ihid and iintid in fields that the OK button later sends.
 * Until that reply arrives, those fields stay empty strings. The camera and gallery results pass
 * through onActivityResult into createNewImg, which writes a JPEG and sets sUploadFilePath and
 * chkpic for the upload. The upload runs with callback dc1, which closes the screen on success.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import it.sauronsoftware.base64.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class Myfare_repair_locallist_add extends Activity {
    /**
     * Profile values copied from SharedPreferences in onCreate; dc's success handler writes them
     * into the form, so the prefill comes from local preferences, not from the server reply.
     */
    private StringBuilder cname,name,household,sex,email;
    /**
     * Cleared on every dc success and read by SpecialAdapter by row position.
     */
    private ArrayList<HashMap<String,String>> mList = new ArrayList<HashMap<String,String>>();
    public String uname = "";
    public String upass = "";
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
     * Empty until createNewImg saves a JPEG, then the full path of that image.jpg; it is sent as
     * the first upload argument.
     */
    public String sUploadFilePath = "";
    /**
     * Goes to "1" only after createNewImg writes and shows a photo; stays "0" if no photo was
     * saved or compression failed.
     */
    public String chkpic = "0";

    /**
     * Callback for the startup identifier request; RemoteProc routes each reply here, or to onFail
     * when the body is null or empty.
     */
    HttpCallback dc = new HttpCallback(){
        public void OnSuccess(String result) throws JSONException {
            mList.clear();

            JSONObject jObj = new JSONObject(result);


            // Only a reply whose func is "iintid" fills anything; any other func value leaves
            // fields and views unchanged. A missing key makes getString throw JSONException, which
            // RemoteProc catches and turns into onFail.
            if(jObj.getString("func").equals("iintid")) {

                TextView edit0 = (TextView) findViewById(R.id.main_repair_locallist_add_textView5);
                TextView edit6 = (TextView) findViewById(R.id.main_repair_locallist_add_textView2);

                EditText edit1 = (EditText) findViewById(R.id.main_repair_locallist_add_EditName);

                EditText edit2 = (EditText) findViewById(R.id.main_repair_locallist_add_EditEmail);

                RadioButton r0 = (RadioButton) findViewById(R.id.radio0);
                RadioButton r1 = (RadioButton) findViewById(R.id.radio1);

                sComid = jObj.getString("comid");
                sHid = jObj.getString("ihid");
                sName = jObj.getString("iname");
                sSex = jObj.getString("isex");
                siintid = jObj.getString("iintid");

                edit0.setText(household);
                edit6.setText(cname);
                edit1.setText(name);
                edit2.setText(email);

                // Preference sex "1" checks radio0 and "2" checks radio1; any other value,
                // including empty, leaves both as the layout sets them.
                if (sex.toString().equals("1")) {
                    r0.setChecked(true);
                } else if (sex.toString().equals("2")) {
                    r1.setChecked(true);
                }

            }
        }
        public void onFail() {
            ShowDialog("系統提示","無法連線請確認網路連線!");
        }
    };

    /**
     * Callback handed to the upload task: any success result closes the screen without reading its
     * content, and a failure shows an error dialog.
     */
    HttpCallback dc1= new HttpCallback(){
        public void OnSuccess(String result) throws JSONException{
            Myfare_repair_locallist_add.this.finish();
        }
        public void onFail() {
            ShowDialog("更新錯誤","請檢查網路連線!");
        }
    };

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery pick.
     */
    private static int TAKE_PICTURE = 2;
    private static int SELECT_IMAGE = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_repair_locallist_add);

        SharedPreferences pre = getSharedPreferences("MYFARE_MOBILE",
                0);
        // The login id and the stored password; the password is Base64-decoded before it is put
        // into the request URL below.
        uname = pre.getString("iextid", "");
        upass = pre.getString("iextpasswd", "");
        cname = new StringBuilder(pre.getString("cname", ""));
        name = new StringBuilder(pre.getString("iname", ""));
        household = new StringBuilder(pre.getString("hid", ""));
        sex = new StringBuilder(pre.getString("sex", ""));
        email = new StringBuilder(pre.getString("email", ""));
        // Both query values are URL-encoded, so spaces or '&' in the id or password cannot split
        // the query string.
        getData(MyfareStartup.location_str +"/mobile_and/get_iintid.php?iextid=" + Uri.encode(uname.trim()) + "&passwd=" + Uri.encode(Base64.decode(upass.trim())));

        final Button btnPic = (Button)findViewById(R.id.main_repair_locallist_add_btnPic);
        btnPic.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Both camera and storage permission must already be granted; the button never
                // requests them and only shows a dialog explaining why they are needed.
                if(CheckPermission.hasCameraPermission(Myfare_repair_locallist_add.this)
                        && CheckPermission.hasStoragePermission(Myfare_repair_locallist_add.this)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // put the image file path to the output
                    File photo = null;
                    photo = new File(
                            Environment.getExternalStorageDirectory(), "image.jpg");
                    // The FileProvider authority is the package name, so the manifest's provider
                    // must declare that authority or getUriForFile throws. The camera app writes
                    // the full-size photo to image.jpg in external storage, which onActivityResult
                    // reads back.
                    Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName(), photo);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                    startActivityForResult(intent, TAKE_PICTURE);
                } else
                    ShowDialog("權限要求","需要使用此功能，需同意相機與儲存的權限，同意後才可以使用。");
            }
        });

        final Button btnfile = (Button)findViewById(R.id.main_repair_locallist_add_btnFile);
        btnfile.setOnClickListener(new Button.OnClickListener(){
            @Override

            public void onClick(View arg0) {
                if(CheckPermission.hasStoragePermission(Myfare_repair_locallist_add.this)) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, SELECT_IMAGE);
                } else
                    ShowDialog("權限要求","需要使用此功能，需同意儲存的權限，同意後才可以使用。");
            }
        });

        final Button btnOK = (Button)findViewById(R.id.main_repair_locallist_add_btnOK);
        btnOK.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                TextView editcontext = (TextView)findViewById(R.id.main_repair_locallist_add_EditContext);
                TextView editmisc = (TextView)findViewById(R.id.main_repair_locallist_add_EditMisc);
                TextView editemail = (TextView)findViewById(R.id.main_repair_locallist_add_EditEmail);
                TextView edittitle_name = (TextView)findViewById(R.id.main_repair_locallist_add_EditName);
                TextView edittitle = (TextView)findViewById(R.id.main_repair_locallist_add_editTitle);

                String scontext =  null;
                String smisc =  null;
                String semail =  null;
                String stitle_name =  null;
                String stitle =  null;

                scontext = editcontext.getText().toString();
                smisc = editmisc.getText().toString();
                semail = editemail.getText().toString();
                stitle_name = edittitle_name.getText().toString();
                stitle = edittitle.getText().toString();


                TextView editposother = (TextView)findViewById(R.id.main_repair_locallist_add_EditPosOther);
                TextView edittypeother = (TextView)findViewById(R.id.main_repair_locallist_add_EditTypeOther);

                // The empty-string prefix turns the CharSequence into a String; these free-text
                // "other" fields are sent even when empty.
                sPlaceOther = "" + editposother.getText().toString();
                sProblemOther = "" + edittypeother.getText().toString();

                // 取得確認相關資訊
                CheckBox pos1 = (CheckBox)findViewById(R.id.main_repair_locallist_add_pos1);    //客廳
                CheckBox pos2 = (CheckBox)findViewById(R.id.main_repair_locallist_add_pos2);    //臥室
                CheckBox pos3 = (CheckBox)findViewById(R.id.main_repair_locallist_add_pos3);    //廚房
                CheckBox pos4 = (CheckBox)findViewById(R.id.main_repair_locallist_add_pos4);    //餐廳
                CheckBox pos5 = (CheckBox)findViewById(R.id.main_repair_locallist_add_pos5);    //浴室
                CheckBox pos6 = (CheckBox)findViewById(R.id.main_repair_locallist_add_pos6);    //陽台
                CheckBox pos7 = (CheckBox)findViewById(R.id.main_repair_locallist_add_pos7);    //停車位

                // Reset on every press so locations from a previous attempt are not appended
                // again.
                sPlace = "";

                if (pos1.isChecked()){
                    sPlace +="客廳,";
                }
                if (pos2.isChecked()){
                    sPlace +="臥室,";
                }
                if (pos3.isChecked()){
                    sPlace +="廚房,";
                }
                if (pos4.isChecked()){
                    sPlace +="餐廳,";
                }
                if (pos5.isChecked()){
                    sPlace +="浴室,";
                }
                if (pos6.isChecked()){
                    sPlace +="陽台,";
                }
                if (pos7.isChecked()){
                    sPlace +="停車位,";
                }


                // Strips the trailing comma left by the appends. For example, two checked boxes
                // give "A,B,", which becomes "A,B"; with nothing checked the string stays empty
                // and validation rejects it.
                if (sPlace.length()>1) sPlace = sPlace.substring(0, sPlace.length()-1);

                // 取得確認相關資訊
                CheckBox type1 = (CheckBox)findViewById(R.id.main_repair_locallist_add_type1);    //地板問題
                CheckBox type2 = (CheckBox)findViewById(R.id.main_repair_locallist_add_type2);    //牆壁問題
                CheckBox type3 = (CheckBox)findViewById(R.id.main_repair_locallist_add_type3);    //天花板問題
                CheckBox type4 = (CheckBox)findViewById(R.id.main_repair_locallist_add_type4);    //門窗問題
                CheckBox type5 = (CheckBox)findViewById(R.id.main_repair_locallist_add_type5);    //電路問題
                CheckBox type6 = (CheckBox)findViewById(R.id.main_repair_locallist_add_type6);    //給排水問題
                CheckBox type7 = (CheckBox)findViewById(R.id.main_repair_locallist_add_type7);    //操作問題
                CheckBox type8 = (CheckBox)findViewById(R.id.main_repair_locallist_add_type8);    //滲水問題


                sProblem = "";

                if (type1.isChecked()){
                    sProblem +="地板問題,";
                }
                if (type2.isChecked()){
                    sProblem +="牆壁問題,";
                }
                if (type3.isChecked()){
                    sProblem +="天花板問題,";
                }
                if (type4.isChecked()){
                    sProblem +="門窗問題,";
                }
                if (type5.isChecked()){
                    sProblem +="電路問題,";
                }
                if (type6.isChecked()){
                    sProblem +="給排水問題,";
                }
                if (type7.isChecked()){
                    sProblem +="操作問題,";
                }
                if (type8.isChecked()){
                    sProblem +="滲水問題,";
                }

                // Same trailing-comma trim as for locations; an empty result fails the sProblem
                // length check below.
                if (sProblem.length()>1) sProblem = sProblem.substring(0, sProblem.length()-1);

                RadioButton r0 = (RadioButton) findViewById(R.id.radio0);
                RadioButton r1 = (RadioButton) findViewById(R.id.radio1);

                sTitle = "" + edittitle.getText().toString();

                // Radio0 maps to "1" and any other state to "0". This differs from the prefill
                // mapping, where radio1 stands for "2".
                if (r0.isChecked()){
                    sSex = "1";
                } else
                {
                    sSex = "0";
                }
                // Guards the upload argument; with no photo taken it is already the empty string
                // from its initializer.
                if (sUploadFilePath==null) {
                    sUploadFilePath = "";
                }


                // All three text fields must be non-empty and not the literal text "null", and at
                // least one location and one problem type must be checked. Only then does the
                // upload start.
                if (!scontext.equals("") && !scontext.equals("null") && !scontext.isEmpty() && !stitle_name.equals("") && !stitle_name.equals("null") && !stitle_name.isEmpty() && !stitle.equals("") && !stitle.equals("null") && !stitle.isEmpty() && sPlace.length()>0 && sProblem.length()>0) {

                    doFileUpload(sUploadFilePath,"repair_localis_add",sComid,stitle_name,sSex,scontext,smisc,semail,sTitle,sHid,siintid,sPlace,sProblem,sPlaceOther,sProblemOther,chkpic);

                } else {
                    // The checks run in a fixed order, so only the first missing item is reported:
                    // context, name, title, location, then problem type.
                    if (scontext.equals("") || scontext.equals("null") || scontext.isEmpty()){
                        ShowDialog("系統提示","請輸入補充說明!");
                    } else if (stitle_name.equals("") || stitle_name.equals("null") || stitle_name.isEmpty()){
                        ShowDialog("系統提示","請輸入姓名!");
                    } else if (stitle.equals("") || stitle.equals("null") || stitle.isEmpty()){
                        ShowDialog("系統提示","請輸入提報主題!");
                    } else if (sPlace.length()<=0){
                        ShowDialog("系統提示","選擇狀況位置!");
                    } else if (sProblem.length()<=0){
                        ShowDialog("系統提示","請選擇問題類別!");
                    }
                }



            }

        });

        final Button btnCancel = (Button)findViewById(R.id.main_repair_locallist_add_btnCancel);
            btnCancel.setOnClickListener(new Button.OnClickListener(){

                @Override
                public void onClick(View arg0) {
                    Myfare_repair_locallist_add.this.finish();
                }

        });
    }

    /**
     * Back finishes the screen directly; returning false for every key leaves all events
     * unconsumed, so default handling still runs as well.
     */
    public boolean onKeyDown(int keyCode,KeyEvent event){
        if(keyCode==KeyEvent.KEYCODE_BACK){

            Myfare_repair_locallist_add.this.finish();
        }
        return false;
    }

    /**
     * Runs one HTTP GET off the UI thread, shows a progress dialog while it runs and delivers the
     * body to the callback given to the constructor.
     */
    public class RemoteProc extends AsyncTask<String, String, String> {

        public final static int DIALOG_DOWNLOAD_PROGRESS=0;

        private ProgressDialog mProgressDialog;
        private Context context;
        HttpCallback dc= null;

        public RemoteProc(Context context,HttpCallback dc){
            this.context = context;
            this.dc = dc;

            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage("處理中...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancelable only lets the user dismiss the dialog; the request keeps running, and
            // onPostExecute still calls the callback.
            mProgressDialog.setCancelable(true);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... sUrl) {

            // Only the first URL argument is used; any further arguments are ignored.
            HttpGet hget = new HttpGet(sUrl[0]);
            org.apache.http.client.HttpClient client = new DefaultHttpClient();
            String content = null;
            try
            {
                HttpResponse rp = client.execute(hget);
                // A non-200 status leaves content null, the same result as a thrown exception.
                if (rp.getStatusLine().getStatusCode() == 200)
                {
                    content = EntityUtils.toString( rp.getEntity());
                }
                return content;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Runs on both paths and shuts the client down, so each RemoteProc uses a fresh
                // DefaultHttpClient.
                client.getConnectionManager().shutdown();
            }
            return content;
        }

        /**
         * Would parse progress[0] as a percentage; doInBackground never publishes progress, so the
         * bar stays at zero.
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(final String result) {
            // 資料取得後，更新到畫面上

            try{
                mProgressDialog.dismiss();
                mProgressDialog = null;

                // A null result, from a non-200 status or an exception, makes equals throw
                // NullPointerException. The catch turns that into onFail, so null and empty bodies
                // both end in the failure dialog.
                if (!result.equals("")) {
                    dc.OnSuccess(result);
                } else {
                    dc.onFail();
                }

            }
            catch(Exception e){
                dc.onFail();
                e.printStackTrace();
            }


        }

    }




    /**
     * Always uses the dc callback, so only the identifier request should go through here.
     */
    public void getData(String url){
        new RemoteProc(this,dc).execute(url);
    }

    /**
     * Shows a modal message whose only button closes it. Exceptions such as a window error after
     * the activity has finished are printed instead of thrown.
     */
    public void ShowDialog(String title,String msg){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(Myfare_repair_locallist_add.this);
            builder.setTitle(title.toString());
            builder.setMessage(msg.toString());
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int arg1){

                }
            });
            builder.show();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    // this is my own listadapter
    public class SpecialAdapter extends SimpleAdapter {

        /**
         * Row backgrounds: the first value is fully transparent, the second a mostly opaque red.
         */
        private int[] colors = new int[] { 0x000000FF, 0xD0FF0000 };

        public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
            super(context, items, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            // Reads the row's stat from mList at the same position, so mList must hold at least as
            // many entries as the adapter has rows. A "1" gets the transparent background and
            // everything else gets red.
            String stat = mList.get(position).get("stat");

            if (stat.equals("1")) {
                view.setBackgroundColor(colors[0]);
            } else {
                view.setBackgroundColor(colors[1]);
            }

            return view;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;


        // The camera result carries no data; the photo is read back from the same external
        // image.jpg the capture intent was told to write.
        if (requestCode == TAKE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = Uri.fromFile(new File(
                        Environment.getExternalStorageDirectory(),
                        "image.jpg"));
                ContentResolver cr = this.getContentResolver();
                InputStream in = null;
                try {
                    //壓縮圖片
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 halves each side. For example, a 4000x3000 photo decodes
                    // as 2000x1500, which quarters the memory before the image is re-saved.
                    options.inSampleSize = 2;
                    in = cr.openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(in, null,
                            options);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (bitmap != null) {
                    // Passing the original path makes createNewImg overwrite the camera's file
                    // with the smaller, recompressed copy.
                    createNewImg(uri.getPath(),bitmap);
                }
            }
        }else if (requestCode==SELECT_IMAGE) {

            if (resultCode== Activity.RESULT_OK) {

                // Resolves the picked content URI to a file path through the DATA column; a
                // missing cursor, an empty result or no such column ends handling with no photo
                // attached.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor=null;
                Uri selectedImgUri = data.getData();
                Bitmap bitmap1 = null;

                cursor=getContentResolver().query(selectedImgUri, filePathColumn, null, null, null);
                if (cursor == null) {
                    return;
                }
                boolean hasRow = cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String sImgPath = (hasRow && columnIndex >= 0) ? cursor.getString(columnIndex) : null;//图片文件路径
                cursor.close();

                if (sImgPath == null) {
                    return;
                }
                File file = new File(sImgPath);
                if(file.exists()){
                    // Decodes the picked file at full size, with no sampling, before re-encoding
                    // it.
                    bitmap1 = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bitmap1 != null) {
                        // The copy goes to the app cache directory, so the original gallery file
                        // is never modified.
                        createNewImg(new File(getCacheDir(), "image.jpg").getPath(),bitmap1);
                    }
                }
            }

        }

    }

    // 建立新照片
    private void createNewImg(String fPath, Bitmap sentImageBitmap) {
        try {
            // 建立目錄
            String subdirPath = "";        // 目錄
            String filePath = "";        // 路徑

            // 分析目錄與檔名
            String[] pathArray = fPath.split("/");
            for (int i = 0; i < pathArray.length - 1; i++)
                subdirPath += pathArray[i] + "/";

            // 建立儲存目錄
            File subdir = new File(subdirPath);
            subdir.mkdirs();

            // The output is always named image.jpg, whatever the file name in fPath, so each new
            // photo replaces the previous one.
            filePath = subdirPath + "image.jpg";

            File file = new File(subdir, "image.jpg");
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);

                // 設定儲存照片品質、格式
                if (!sentImageBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out)) {
                    throw new IOException("compress");
                }
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Preview and upload state are updated only after the file was written, so the preview
            // always matches what will be uploaded.
            ImageView imageView_Ok = (ImageView) findViewById(R.id.imageView_Upload);

            imageView_Ok.setVisibility(View.VISIBLE);
            imageView_Ok.setImageBitmap(sentImageBitmap);


            sUploadFilePath = filePath;
            chkpic = "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 上傳報修資料與照片
    private void doFileUpload(String sfilepath,String stype,String scomid,String suname,String ssex, String sinameother,String sOther,String sEmail,String stitle,String shid,String siintid,String sPlace,String sProblem,String sPlaceOther,String sProblemOther,String chkpic) {

        // The sixteen values are passed positionally, so their order must match what
        // UploadAsync_Locallist_Add reads. dc1 receives the result and closes this screen on
        // success.
        new UploadAsync_Locallist_Add(Myfare_repair_locallist_add.this,dc1).execute(sfilepath,stype,scomid,suname,ssex,sinameother,sOther,sEmail,stitle,shid,siintid,sPlace,sProblem,sPlaceOther,sProblemOther,chkpic);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so MyfareApp is told about each time this screen comes to or leaves
        // the foreground.
        MyfareApp.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyfareApp.activityPaused();
    }

}
