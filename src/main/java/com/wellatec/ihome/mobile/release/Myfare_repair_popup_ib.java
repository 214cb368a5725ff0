/*
 * Shows a reply form for one thread and sends the reply with an optional photo. onCreate starts
 * RemoteProc with popupCallback, which fetches the thread over HTTP GET and fills the form from
 * the user's stored preferences. That callback also keeps the server's comid, hid, iintid and
 * title in fields; a reply sent before it runs carries their initial empty strings. Camera and
 * gallery results pass through onActivityResult into createNewImg, which sets the sUploadFilePath
 * and chkpic that the OK button forwards to UploadAsync. A successful upload closes the activity
 * with result code 10.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import it.sauronsoftware.base64.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import tool.CheckPermission;

public class Myfare_repair_popup_ib extends Activity {

    //接收傳來資料用陣列
    private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();

    //用StringBuilder裝從SharedPreferences取得的使用者資料
    private StringBuilder cname;
    private StringBuilder name;
    private StringBuilder household;
    private StringBuilder sex;
    private StringBuilder email;


    //頁面使用的參數
    public String uname = "";
    /**
     * upass holds the password as stored in preferences, Base64-encoded; it is decoded only while
     * building the request URL.
     */
    public String upass = "";
    public String sComid = "";
    public String sHid = "";
    public String sName = "";
    public String sSex = "";
    /**
     * siintid, sComid and sHid come only from the server response in popupCallback and are passed
     * unchanged to the upload.
     */
    public String siintid = "";
    public String sThreadid = "";
    public String sAccessKey = "";
    public String sTitle = "";
    /**
     * Empty until createNewImg saves an image; it then holds the full path of the rewritten
     * image.jpg.
     */
    public String sUploadFilePath = "";
    /**
     * Set to "1" once an image has been saved; nothing in this class sets it back to "0", so
     * choosing a second image keeps it at "1".
     */
    public String chkpic = "0";

    /**
     * Request codes that onActivityResult uses to tell the camera result from the gallery result,
     * so the two values must differ.
     */
    private static int TAKE_PICTURE = 2;//開啟相機
    private static int SELECT_IMAGE = 3;//從圖片開啟



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_repair_popup_ib);

        //取得user資料
        SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
        // The keys must match those written to the "MYFARE_MOBILE" preferences; a missing key
        // yields an empty string.
        uname = settings.getString("iextid", "");
        upass = settings.getString("iextpasswd", "");
        cname = new StringBuilder((settings.getString("cname", "")));
        name = new StringBuilder((settings.getString("iname", "")));
        household = new StringBuilder((settings.getString("hid", "")));
        sex = new StringBuilder((settings.getString("sex", "")));
        email = new StringBuilder((settings.getString("email", "")));

        //取前一頁傳來的資料
        Intent intent = getIntent();
        // The caller must supply both extras: with no extras getExtras() returns null and this
        // throws, and a missing "sthreadid" fails at the trim() below.
        sThreadid = (String) intent.getExtras().get("sthreadid");
        sAccessKey = (String) intent.getExtras().get("accesskey");

        //僅撈取資料去初始化頁面
        String sUrl = MyfareStartup.location_str + "/mobile_and/get_popup_ib.php?" +
                "threadid=" + sThreadid.trim() +
                "&iextid=" + Uri.encode(uname.trim()) +
                "&passwd=" + Uri.encode(Base64.decode(upass.trim()));

        // Runs asynchronously, so the fields set by popupCallback are not filled yet when the
        // buttons below are wired.
        getData(sUrl);

        Button btnPic = (Button) findViewById(R.id.main_repair_popup_ib_btnPic);
        // 相機按鈕
        btnPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // The camera writes its output to external storage, so both permissions are
                // required; this only checks them and shows a notice when either is missing.
                if(CheckPermission.hasCameraPermission(Myfare_repair_popup_ib.this) && CheckPermission.hasStoragePermission(Myfare_repair_popup_ib.this)) {
                    // 開啟系統的相機
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Fixed file name, so each capture overwrites the last; onActivityResult
                    // rebuilds exactly this path to read the photo back, and the two must stay in
                    // step.
                    File photo = new File(Environment.getExternalStorageDirectory(), "image.jpg");
                    // 以 FileProvider 取得相機輸出檔案的 Uri
                    Uri imgUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName(), photo);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                    startActivityForResult(intent, TAKE_PICTURE);
                } else {
                    ShowDialog("權限要求", "需要使用此功能，需同意相機與儲存的權限，同意後才可以使用。");
                }



            }
        });


        Button btnFile = (Button) findViewById(R.id.main_repair_popup_ib_btnFile);
        // 相簿按鈕
        btnFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {




                // Picking from the gallery needs storage access because onActivityResult reads the
                // chosen image by its file path.
                if(CheckPermission.hasStoragePermission(Myfare_repair_popup_ib.this)) {
                    // 從系統相簿選取圖片
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, SELECT_IMAGE);
                } else {
                    ShowDialog("權限要求", "需要使用此功能，需同意儲存的權限，同意後才可以使用。");
                }


            }
        });



        Button btnOK = (Button) findViewById(R.id.main_repair_popup_ib_btnOK);
        // 回覆按鈕
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final TextView Reply = (TextView) findViewById(R.id.main_repair_popup_ib_EditReply);
                final TextView Email = (TextView) findViewById(R.id.main_repair_popup_ib_EditEmail);
                final TextView Name = (TextView) findViewById(R.id.main_repair_popup_ib_EditName);

                final String reply = Reply.getText().toString();
                final String email = Email.getText().toString();
                final String name = Name.getText().toString();

                RadioButton radioButtonMan = (RadioButton) findViewById(R.id.radio0);
                RadioButton radioButtonWoman = (RadioButton) findViewById(R.id.radio1);

                // The sex is sent as "1" when the first radio button is checked and "0" otherwise,
                // including when neither is checked.
                if (radioButtonMan.isChecked()) {
                    sSex = "1";
                }else{
                    sSex = "0";
                }


                if (sUploadFilePath == null){
                    sUploadFilePath="";
                }

                // A reply that is empty or the literal text "null" is rejected; the name gets the
                // same check below, while email is sent unchecked.
                if(!(reply.equals("") || reply.equals("null") || reply.isEmpty())) {
                    if (!(name.equals("") || name.equals("null") || name.isEmpty())) {

                        String title = "回覆 -" + sTitle;

                        // The thirteen values reach UploadAsync in this order, and execute
                        // receives them by position, so reordering the parameters here or in
                        // doFileUpload changes which value fills which slot.
                        doFileUpload(sUploadFilePath, "repair_popup_ib", sComid, sThreadid, name, sSex, reply, sAccessKey, email, siintid, sHid, title, chkpic);

                    } else {
                        ShowDialog("系統提示", "請輸入姓名!");
                    }
                }else {
                    ShowDialog("系統提示", "請輸入回應內容!");
                }

            }
        });

        Button btnCancel = (Button) findViewById(R.id.main_repair_popup_ib_btnCancel);
        // 取消按鈕
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishing without setResult returns RESULT_CANCELED, while a successful reply
                // returns 10, so the caller can tell the two apart.
                finish();

            }
        });

    }

    /** 連到網頁取出資料 */
    public void getData(String url) {
        // 遠端連接
        new RemoteProc(this, popupCallback).execute(url);

    }

    /** 訊息提示框 */
    public void ShowDialog(String title, String message) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(title.toString());
            dialog.setMessage(message.toString());
            dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 當startActivityForResult結束後會回呼此方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode為自訂的識別碼 ; resultCode為回應碼
        if (requestCode == TAKE_PICTURE) {
            if (resultCode == RESULT_OK) {
                // 從相機取回要顯示到ImageView
                Uri imgUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
                ContentResolver contentResolver = getContentResolver();
                BitmapFactory.Options option = new BitmapFactory.Options();
                // A sample size of 2 halves each side: a 4000x3000 photo decodes to 2000x1500, a
                // quarter of the pixels.
                option.inSampleSize = 2;
                Bitmap bmp = null;
                InputStream in = null;
                try {
                    in = contentResolver.openInputStream(imgUri);
                    bmp = BitmapFactory.decodeStream(in, null, option);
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
                if (bmp != null) {
                    // The photo's own path is passed, so createNewImg overwrites the captured file
                    // with the downscaled JPEG at quality 70.
                    createNewImg(imgUri.getPath(), bmp);
                }
            }
        } else if (requestCode == SELECT_IMAGE) {
            if (resultCode == RESULT_OK) {
                // 從系統圖片取回要顯示到ImageView
                Uri selectedImg = data.getData();
                // The DATA column gives a filesystem path; when the provider returns no row the
                // path stays null and the result is ignored.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImg, filePathColumn, null, null, null);
                String filePath = null;
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            filePath = cursor.getString(columnIndex);
                        }
                    } finally {
                        cursor.close();
                    }
                }
                if (filePath == null) {
                    return;
                }
                File file = new File(filePath);
                if (file.exists()) {
                    // Unlike the camera path, this decodes at full resolution, and the original
                    // file is left as it is.
                    Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                    // The copy goes to the app's cache directory, so the gallery file itself is
                    // never rewritten.
                    createNewImg(new File(getCacheDir(), "image.jpg").getPath(), bmp);
                }
            }
        }

    }

    /** 把圖片存成同資料夾下的image.jpg */
    private void createNewImg(String path, Bitmap bmp) {
        try {
            // Everything before the last path segment is rebuilt with a trailing slash, e.g.
            // "/storage/emulated/0/image.jpg" splits to ["", "storage", "emulated", "0",
            // "image.jpg"] and gives "/storage/emulated/0/".
            String[] spPaths = path.split("/");
            String fpath = "";
            for (int i = 0; i < spPaths.length - 1; i++) {
                fpath = fpath + spPaths[i];
                fpath += "/";
            }
            File folder = new File(fpath);
            folder.mkdirs();
            fpath = fpath + "image.jpg";
            // The output is always named image.jpg in that folder, whatever the last segment of
            // path was.
            File file = new File(folder, "image.jpg");
            if (file.exists()) file.delete();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed write returns before the preview and the upload fields change, so any
                // earlier image stays selected.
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
            ImageView ivLarger = (ImageView) findViewById (R.id.imageView_Upload);
            ivLarger.setVisibility(View.VISIBLE);
            ivLarger.setImageBitmap(bmp);

            // These two fields are set only after the JPEG is written, so the OK button never
            // sends a path to a half-written file.
            sUploadFilePath = fpath;
            chkpic="1";


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 檔案上傳 */
    private void doFileUpload(String sItem1, String sItem2, String sItem3, String sItem4, String sItem5,String sItem6, String sItem7, String sItem8, String sItem9,String sItem10, String sItem11,String sItem12,String sItem13) {


        // Each upload uses a new task, since an AsyncTask can run only once; replyCallback decides
        // what happens afterwards.
        new UploadAsync(this, replyCallback).execute(sItem1, sItem2, sItem3, sItem4, sItem5, sItem6, sItem7, sItem8, sItem9, sItem10, sItem11, sItem12, sItem13);

    }

    //設置遠端回傳的資料
    HttpCallback popupCallback = new HttpCallback() {
        @Override
        public void OnSuccess(String result) throws JSONException { //遠端回傳的字串參數 result
            //清空mList
            mList.clear();

            // A malformed body or a missing key makes JSONObject or getString throw JSONException,
            // which RemoteProc.onPostExecute catches and turns into onFail.
            JSONObject jObject = new JSONObject(result);
            String sFunc = jObject.getString("func");

            // Any other "func" value is ignored, which leaves the form unfilled and shows no
            // message.
            if (sFunc.equals("popup_ib")) {

                TextView textViewHousehold = (TextView) findViewById(R.id.main_repair_popup_ib_textView5);
                TextView textViewCname = (TextView) findViewById(R.id.main_repair_popup_ib_textView2);
                TextView textViewTitle = (TextView) findViewById(R.id.main_repair_popup_ib_textView12);
                EditText EditViewName = (EditText) findViewById(R.id.main_repair_popup_ib_EditName);
                EditText EditViewEmail = (EditText) findViewById(R.id.main_repair_popup_ib_EditEmail);
                RadioButton radioButtonMan = (RadioButton) findViewById(R.id.radio0);
                RadioButton radioButtonWoman = (RadioButton) findViewById(R.id.radio1);



                sComid = jObject.getString("comid");
                sHid = jObject.getString("hid");
                sName = jObject.getString("name");
                sSex = jObject.getString("sex");
                siintid = jObject.getString("iintid");
                sTitle = jObject.getString("title");

                // The household, company, name and email shown come from preferences, not from the
                // response; the response's name and sex go into sName and sSex.
                textViewHousehold.setText(household);
                textViewCname.setText(cname);
                EditViewName.setText(name);
                EditViewEmail.setText(email);

                // Stored sex "1" checks the first radio button and "2" the second; any other value
                // leaves both unchecked, and on submit the OK handler sends "1" or "0".
                if(sex.toString().equals("1")){
                    radioButtonMan.setChecked(true);
                }
                else if (sex.toString().equals("2")){
                    radioButtonWoman.setChecked(true);
                }

                textViewTitle.setText("回覆 -" + sTitle);


            }
        }
        @Override
        public void onFail() {
            // Reached when the request fails, the server returns no body or a non-200 status, or
            // the body cannot be parsed.
            ShowDialog("系統提示", "無法連線請確認網路連線!");

        }
    };

    HttpCallback replyCallback = new HttpCallback() {
        @Override
        public void OnSuccess(String result) throws JSONException { //遠端回傳的字串參數 result

            Toast.makeText(getBaseContext(), "回覆成功!", Toast.LENGTH_LONG).show();
            // Result code 10 tells the calling activity that a reply was posted.
            setResult(10);
            finish();

        }
        @Override
        public void onFail() {
            ShowDialog("更新錯誤", "請檢查網路連線!");

        }
    };

    /**
     * Runs one GET request off the UI thread with a progress dialog, then hands the body to the
     * callback's OnSuccess or, on any failure, to its onFail.
     */
    public class RemoteProc extends AsyncTask<String, String, String> {
        /** Progress Dialog Type: 0 */
        public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
        private Context context;
        HttpCallback callback = null;

        public RemoteProc(Context context, HttpCallback callback) {
            this.context = context;
            //把上面的方法帶進來
            this.callback = callback;
            // The dialog is built in the constructor with the given context, so each task owns one
            // dialog, shown in onPreExecute and dismissed in onPostExecute.
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage("處理中...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }
        protected String doInBackground(String... strRef) {
            // Only the first argument is used as the URL; any further arguments to execute are
            // ignored.
            HttpGet httpGet = new HttpGet(strRef[0]);
            String strResult = null;
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                // 建立HttpGet連到伺服器
                HttpResponse httpResponse = client.execute(httpGet);
                // Any status other than 200 leaves strResult null, as does an exception during the
                // request.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // 取得回傳資料設成字串
                    strResult = EntityUtils.toString(httpResponse.getEntity());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // A new client is created per request and shut down in finally, so its connections
                // are released on success and on failure.
                client.getConnectionManager().shutdown();
            }
            return strResult;
        }
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }
        /** doInBackground完成後會呼叫此方法 **/
        @Override
        protected void onPostExecute(String result) {
            try {
                mProgressDialog.dismiss();
                // Clearing the reference after dismiss means this task instance cannot show its
                // dialog again.
                mProgressDialog = null;
                // A null result makes equals throw NullPointerException, which the catch below
                // turns into onFail, so both null and "" end in onFail.
                if(!(result.equals(""))) {
                    //執行在callback中寫的OnSuccess方法
                    callback.OnSuccess(result);
                } else {
                    //執行在callback中寫的onFail方法
                    callback.onFail();
                }
            } catch (Exception e) {
                // Exceptions thrown by OnSuccess, such as JSONException, also land here and
                // trigger onFail after the dialog is gone.
                e.printStackTrace();
                //執行在callback中寫的onFail方法
                callback.onFail();
            }
        }
        // 下載進度Progress Dialog
        private ProgressDialog mProgressDialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with activityPaused below, so MyfareApp's static hooks are told each time this
        // screen comes to the foreground or leaves it.
        MyfareApp.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyfareApp.activityPaused();
    }

}
