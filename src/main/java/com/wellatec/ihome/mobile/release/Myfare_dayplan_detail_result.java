/*
 * Collects the outcome of a day-plan entry from the user and submits it to a server in the
 * background. onCreate reads saved login and company values from shared preferences and the id,
 * aname and info extras from the launching intent, and shows aname and info. It also starts a
 * server check through RemoteProc with callback dc. Pressing OK gathers the result text, cost,
 * done flag and next date and hands them to UploadAsync_dayplan_result with callback dc1, whose
 * OnSuccess sets result code 10 and closes the screen. onActivityResult stores an image path from
 * the camera or gallery in sUploadFilePath.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class Myfare_dayplan_detail_result extends Activity
{
    // rows shown by SpecialAdapter
    private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
    public ArrayList<String> hids;
    public MyAdapter adapter;
    public String uname = "";
    public String upass = "";
    public String login_uname = "";
    public String login_upass = "";
    public String sComid = "";
    public String sHid = "";
    public String sName = "";
    public String sSex = "";
    public String siintid = "";
    public String sThreadid = "";
    public String sAccessKey = "";
    public String sAname = "";
    public String sTitle = "";
    public String sProblem = "";
    public String sResult = "";
    public String sCost = "";
    public String sDone = "";
    public String sPlace = "";
    public String sProblemOther = "" ;
    public String sPlaceOther = "";
    public String sUploadFilePath = "";
    public String sVoucher = "";
    public String sId = "";
    public String sInfo = "";
    public String sNext = "";
    /**
     * Request codes compared in onActivityResult to tell a camera result from a gallery pick.
     */
    private static int TAKE_PICTURE = 2;
    private static int SELECT_IMAGE = 3;
    /**
     * Callback for the server check started in onCreate; a successful response is ignored, and
     * only failure shows a dialog.
     */
    HttpCallback dc = new HttpCallback()
    {
        @Override
        public void OnSuccess(String result) throws JSONException
        {

        }

        @Override
        public void onFail()
        {
            ShowDialog("\u7cfb\u7d71\u63d0\u793a", "\u7121\u6cd5\u9023\u7dda\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda!");
        }
    };

    /**
     * Callback for the upload; on success the launching activity receives result code 10 and this
     * screen closes, while failure leaves the form open with a dialog.
     */
    HttpCallback dc1 = new HttpCallback()
    {
        @Override
        public void OnSuccess(String result) throws JSONException
        {
            // report success to the caller and close
            setResult(10);
            finish();
        }

        @Override
        public void onFail()
        {
            ShowDialog("\u66f4\u65b0\u932f\u8aa4", "\u8acb\u6aa2\u67e5\u7db2\u8def\u9023\u7dda!");
        }
    };

    /**
     * Spinner adapter over a plain string list. Each row is a new black TextView with text size
     * 20, and the dropdown reuses the same view. Observer registration does nothing, so later
     * changes to data are not announced to the spinner.
     */
    private class MyAdapter implements SpinnerAdapter {
        ArrayList<String> data;

        public MyAdapter(ArrayList<String> data)
        {
            this.data = data;
        }

        @Override
        public int getCount()
        {
            return data.size();
        }

        @Override
        public Object getItem(int position)
        {
            return data.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A new TextView is built on every call; convertView is not reused.
            TextView tv = new TextView(getApplicationContext());
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(20);
            tv.setText(data.get(position).toString());
            return tv;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public boolean isEmpty()
        {
            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer)
        {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer)
        {
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            return getView(position, convertView, parent);
        }

        @Override
        public int getItemViewType(int position)
        {
            return android.R.layout.simple_spinner_dropdown_item;
        }

        @Override
        public int getViewTypeCount()
        {
            return 1;
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_dayplan_detail_result);

        // Each missing key falls back to an empty string, so later URL building and upload never
        // receive null from these reads.
        SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
        login_uname = settings.getString("username", "");
        login_upass = settings.getString("password", "");
        uname = settings.getString("iextid", "");
        upass = settings.getString("iextpasswd", "");
        sComid = settings.getString("comid", "");

        Intent intent = getIntent();
        // getExtras() must be non-null, so the launching intent has to carry the id, aname and
        // info extras or this line throws.
        sId = intent.getExtras().getString("id");
        sAname = intent.getExtras().getString("aname");
        sInfo = intent.getExtras().getString("info");
        // The view with the textAuthor id shows aname, and the view with the textTitle id shows
        // info.
        TextView tvTitle = (TextView) findViewById(R.id.main_dayplan_detail_result_textAuthor);
        tvTitle.setText(sAname);

        TextView tvAuthor = (TextView) findViewById(R.id.main_dayplan_detail_result_textTitle);
        tvAuthor.setText(sInfo);

        // check the login type on the server
        getData(MyfareStartup.location_str + "/mobile_and/checklogintype.php?iextid=" + Uri.encode(login_uname.trim()) + "&passwd=" + Uri.encode(login_upass.trim()) + "&ident=1");

        // add event listener
        Button btnOK = (Button) findViewById(R.id.main_dayplan_detail_result_btnOK);
        // Reads every form field only at click time, so the values sent are whatever is on screen
        // when OK is pressed.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText fd1 = (EditText) findViewById(R.id.main_dayplan_detail_result_EditResult);
                sResult = fd1.getText().toString();
                EditText fd2 = (EditText) findViewById(R.id.main_dayplan_detail_result_editCost);
                sCost = fd2.getText().toString();
                RadioButton fd3 = (RadioButton) findViewById(R.id.radio_result_0);
                RadioButton fd4 = (RadioButton) findViewById(R.id.radio_result_1);
                DatePicker dp = (DatePicker) findViewById(R.id.datePicker_next);
                // DatePicker months are zero-based, hence the +1, and parts are not zero-padded;
                // for example, month index 2 and day 5 give year-3-5.
                sNext = String.valueOf(dp.getYear()) + "-" +
                        String.valueOf((dp.getMonth() + 1)) + "-" +
                        String.valueOf(dp.getDayOfMonth());
                // The done flag is "1" only when radio_result_0 is checked, and "0" otherwise.
                if (fd3.isChecked()) sDone = "1";
                else sDone = "0";
                // An empty result, or the literal text "null", blocks the upload and shows a
                // prompt instead.
                if (sResult.equals("") || sResult.equals("null") || sResult.isEmpty()) {
                    ShowDialog("\u7cfb\u7d71\u63d0\u793a", "\u8acb\u8f38\u5165\u57f7\u884c\u7d50\u679c");
                } else {
                    // Argument order must match doFileUpload, which passes the values on
                    // positionally.
                    doFileUpload(sId, sAname, sInfo, sResult, sCost, sDone, uname, sNext, sComid);
                }
            }
        });

        // add cancel event listener
        Button btnCancel = (Button) findViewById(R.id.main_dayplan_detail_result_btnCancel);
        btnCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Creates a new RemoteProc on each call because an AsyncTask can be executed only once. The
     * response is routed to dc.
     */
    public void getData(String URL)
    {
        RemoteProc remoteProc = new RemoteProc(Myfare_dayplan_detail_result.this, dc);
        remoteProc.execute(new String[]{URL});
    }

    /**
     * Builds an alert whose single button only closes it. Any exception while building or showing
     * it is swallowed, so a dialog that cannot be shown fails silently.
     */
    public void ShowDialog(String title, String message)
    {
        try {
            Dialog alertDialog = new AlertDialog.Builder(Myfare_dayplan_detail_result.this).
                    setTitle(title.toString()).
                    setMessage(message.toString()).
                    setPositiveButton("\u78ba\u5b9a", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    }).
                    show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: the path is not taken from the returned intent but from the newest row in
        // external images.
        if(requestCode == TAKE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // TO get last image
                String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
                // Sorting by _ID descending puts the latest image first. managedQuery ties the
                // cursor to the activity lifecycle, which is why it is not closed here.
                Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI , projection, null, null, MediaStore.Images.Media._ID + " DESC");
                cursor.moveToFirst();
                String data_path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                Log.d("DBG", data_path);
                sUploadFilePath = data_path;
            }
        }
        if (requestCode == SELECT_IMAGE)
            if (resultCode == Activity.RESULT_OK) {
                // Gallery result: the returned content URI is queried for its DATA column to get a
                // file path.
                Uri selectedImageUri = data.getData();
                String[] projection = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);
                cursor.moveToFirst();
                String selectedImagePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                // This cursor comes from the content resolver directly, so it is closed right
                // after reading the single value.
                cursor.close();
                Log.d("DBG", selectedImagePath);
                sUploadFilePath = selectedImagePath;
            }
    }

    /**
     * Packs nine values into a positional array in the fixed order id, aname, info, result, cost,
     * done, uname, next, comid. The upload task runs with dc1 as its callback.
     */
    private void doFileUpload(String id, String aname, String info, String result, String cost, String done, String uname, String next, String comid){
        UploadAsync_dayplan_result ua2 = new UploadAsync_dayplan_result(Myfare_dayplan_detail_result.this, dc1);
        ua2.execute(new String[] { id, aname, info, result, cost, done, uname, next, comid });
    }

    /**
     * One-shot HTTP GET with a progress dialog. onPreExecute shows the dialog on the UI thread,
     * doInBackground fetches the body, and onPostExecute dismisses the dialog and calls the
     * callback on the UI thread.
     */
    public class RemoteProc extends AsyncTask<String, String, String>
    {
        HttpCallback dc = null;

        public RemoteProc(Context con, HttpCallback dc)
        {
            this.context = con;
            this.dc = dc;
            // The dialog is created in the constructor, so the task must be built on the UI thread
            // with an activity context that can host a dialog.
            mProgressDialog = new ProgressDialog(con);
            // Progress dialog message
            mProgressDialog.setMessage("\u8655\u7406\u4e2d...");
            // Progress dialog indeterminate style
            mProgressDialog.setIndeterminate(false);
            // Progress dialog maximum value
            mProgressDialog.setMax(100);
            // Progress dialog horizontal
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Progress dialog cancellable
            mProgressDialog.setCancelable(true);
        }

        private Context context;
        private ProgressDialog mProgressDialog;

        public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... url) {

            HttpGet httpGet = null;
            String re = null;

            DefaultHttpClient client = new DefaultHttpClient();
            try
            {
                // Only the first URL passed to execute is used, trimmed of surrounding whitespace.
                httpGet = new HttpGet(url[0].trim());
                HttpResponse resp = client.execute(httpGet);

                // Any status other than 200 leaves re as null, just as an exception does.
                if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    re = EntityUtils.toString(resp.getEntity());
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                // The client's connection manager is shut down in finally, so each task releases
                // its connections whether or not the request succeeded.
                client.getConnectionManager().shutdown();
            }

            return re;
        }

        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result)
        {
            try {
                // Dismissal is wrapped so that a failure here still lets the callback below run.
                mProgressDialog.dismiss();
                mProgressDialog = null;
            } catch (Exception e)
            {
            }

            try {
                // An empty body calls onFail. A null result throws on equals and the outer catch
                // also calls onFail, but a JSONException from OnSuccess is only printed, so no
                // failure dialog appears for it.
                if (!result.equals(""))
                {
                    try
                    {
                        dc.OnSuccess(result);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    dc.onFail();
                }
            } catch (Exception e)
            {
                dc.onFail();
            }
        }
    }

    /**
     * Colours each row by the stat value of the matching mList row. A stat of "1" gets colors[0],
     * which has zero alpha in ARGB and so is transparent; any other value gets colors[1].
     */
    public class SpecialAdapter extends SimpleAdapter
    {
        private int [] colors = new int []
        {
            0x000000FF,0xD0FF0000
        };

        public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String [] from, int [] to)
        {
            super(context,items,resource,from,to);
        }

        @Override
        public View getView(int position, View convertView,ViewGroup parent)
        {
            // SimpleAdapter builds and binds the row first, and only the background is changed
            // afterwards.
            View view = super.getView(position, convertView, parent);

            String stat = mList.get(position).get("stat");
            if(stat.equals("1"))
                view.setBackgroundColor(colors[0]);
            else
                view.setBackgroundColor(colors[1]);

            return view;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reports resume and pause to the application class, so these two calls must stay paired
        // in onResume and onPause.
        MyfareApp.activityResumed();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MyfareApp.activityPaused();
    }
}
