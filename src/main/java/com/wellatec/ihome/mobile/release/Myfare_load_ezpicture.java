/*
 * Shows a list screen with a header row and a back button labelled with the saved company name.
 * onCreate reads comid and cname, fixes g_cata0 at "2" and binds mList to a SpecialAdapter that
 * shows each row's time_part. The callback dc branches on g_cata0. With "1", it parses a JSON
 * object whose func is "ibon_detail" into list rows. With "2", it loads the image at src2 into an
 * ImageView through DownloadImageTask. RemoteProc performs a GET with a progress dialog and passes
 * the body to a callback of this kind.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_load_ezpicture extends Activity
{
    // mListView
    private ListView mListView;
    // list adapter
    private SpecialAdapter mSimpleAdapter;
    // item map
    private HashMap<String, String> item;
    public String comid;
    public String cname;
    // rows shown in the list
    private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
    public String g_cata0;
    public String g_cata1;
    public String g_remark;
    public String time_part;
    public String time_range_s;
    public String time_range_e;
    public String bhp_order_week;
    public TextView date_dis = null;
    public TextView order_place = null;
    public String pricex;
    public String notex;
    public String sTitle;
    public String src2;
    public String bhp_art_date;
    public String bhp_art_title;
    public String bhp_art_link;
    public String bhp_art_3cata;
    /**
     * Response handler whose behaviour depends on g_cata0 at the time the response arrives, not
     * when the request was made.
     */
    HttpCallback dc = new HttpCallback()
    {
        @Override
        public void OnSuccess(String result) throws JSONException
        {
            //filter result from string to JSONArray
            mList.clear();
            if (g_cata0.equals("1"))
            {
                JSONObject json = new JSONObject(result);
                String func = json.getString("func");

                new HashMap<String, String>();
                if (func.equals("ibon_detail"))
                {
                    // The data field holds a JSON array encoded as a string, so it is parsed a
                    // second time.
                    JSONArray jArray = new JSONArray(json.getString("data"));
                    for(int i =0;i<jArray.length();i++)
                    {
                        JSONObject oneObject = jArray.getJSONObject(i);
                        // Pulling items from the array
                        item = new HashMap<String, String>();
                        // Server keys are renamed: date becomes time_part, position becomes
                        // time_range_s and link becomes time_range_e. The adapter displays only
                        // time_part.
                        item.put("time_part", oneObject.getString("date"));
                        item.put("time_range_s", oneObject.getString("position"));
                        item.put("time_range_e", oneObject.getString("link"));
                        mList.add(item);
                    }
                    // The adapter is notified once, after all rows are added, and only in the
                    // ibon_detail branch.
                    mSimpleAdapter.notifyDataSetChanged();
                }
            }
            else
            {
                if (g_cata0.equals("2")==true)
                {
                    // An empty src2 skips the download, leaving the image view unchanged.
                    if (!src2.equals(""))
                    {
                        HashMap<String, String> item = new HashMap<String, String>();
                        // The image is downloaded off the UI thread and placed into the jpgview1
                        // view when it finishes.
                        new DownloadImageTask((ImageView) findViewById(R.id.main_butler_art_3detail_jpgview1)).execute(src2);
                    }
                }
            }
        }

        @Override
        public void onFail()
        {
            ShowDialog("\u7cfb\u7d71\u63d0\u793a", "\u7121\u6cd5\u9023\u7dda\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda!");
        }
    };

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_load_ezpicture);

        SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
        comid = settings.getString("comid", "");
        cname = settings.getString("cname", "");

        // Set before any request can complete, so dc always takes the image branch while this
        // value stays "2".
        g_cata0 = "2";
        // add view module
        mListView = (ListView) findViewById(R.id.main_butler_art_3detail_listview1);
        // add title section
        LayoutInflater inflater = LayoutInflater.from(this);
        // The header is inflated and added before setAdapter, which older Android versions
        // require. It occupies list index 0, while adapter positions still start at the first
        // mList row.
        View titleView = inflater.inflate(R.layout.main_butler_art_3detail_list_title, null);
        mListView.addHeaderView(titleView);
        // set list adapter
        mSimpleAdapter = new SpecialAdapter
                (
                        this,
                        mList,
                        R.layout.main_butler_hsr_time,
                        new String[]{"time_part"},
                        new int[]{R.id.main_butler_hsr_time_list_textView1}
                );
        mListView.setItemsCanFocus(true);
        // The adapter holds a reference to mList itself, so clearing and refilling that list in dc
        // shows up after notifyDataSetChanged.
        mListView.setAdapter(mSimpleAdapter);
        mListView.setTextFilterEnabled(true);
        if (g_cata0.equals("1") == true)
        {
        }
        else
        {
            if (g_cata0.equals("2") == true)
            {
            }
        }

        // add btn action
        Button btnBack = (Button) findViewById(R.id.main_butler_art_3detail_btn1);
        // The label comes from the saved cname, and is an empty string when the key is missing.
        btnBack.setText(cname);
        btnBack.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    /**
     * Shows an alert whose single button only closes it. Any exception is swallowed, so a dialog
     * that cannot be shown fails silently.
     */
    public void ShowDialog(String title, String message)
    {
        try {
            Dialog alertDialog = new AlertDialog.Builder(Myfare_load_ezpicture.this).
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void getData(String URL)
    {
    }

    /**
     * Row views come entirely from SimpleAdapter, which binds time_part to the row's text view.
     * The row lookup and the colour table do not change the returned view.
     */
    public class SpecialAdapter extends SimpleAdapter
    {
        private int [] colors = new int []
                {
                        0x000000FF,0xD00000FF
                };

        public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String [] from, int [] to)
        {
            super(context,items,resource,from,to);
        }

        @Override
        public View getView(int position, View convertView,ViewGroup parent)
        {
            View view = super.getView(position, convertView, parent);

            HashMap<String, String> row = mList.get(position);

            return view;
        }
    }

    /**
     * One-shot HTTP GET task. It shows a progress dialog before running, fetches the body off the
     * UI thread, then dismisses the dialog and routes the result to the callback.
     */
    public class RemoteProc extends AsyncTask<String, String, String> {
        HttpCallback dc = null;

        public RemoteProc(Context con, HttpCallback dc) {
            this.context = con;
            this.dc = dc;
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
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... url) {

            HttpGet httpGet = null;
            String re = null;
            // The request object is built from the first URL, trimmed, and that URL is logged
            // under the DEBUG tag before the request runs.
            httpGet = new HttpGet(url[0].trim());
            Log.d("DEBUG", url[0].trim());

            DefaultHttpClient client = new DefaultHttpClient();
            try {
                HttpResponse resp = client.execute(httpGet);

                // Any status other than 200 leaves re null, and onPostExecute turns that null into
                // onFail through its outer catch.
                if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    re = EntityUtils.toString(resp.getEntity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }

            return re;
        }

        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            } catch (Exception e) {
            }

            try {
                // An empty body calls onFail. A JSONException from OnSuccess is only printed, so a
                // malformed response shows no dialog.
                if (!result.equals("")) {
                    try {
                        dc.OnSuccess(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    dc.onFail();
                }
            } catch (Exception e) {
                dc.onFail();
            }
        }
    }

    /**
     * Downloads one image and shows it in the ImageView given to the constructor.
     */
    public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                // The stream is closed in finally even if decoding fails. Any error, including a
                // bad URL, is logged and leaves the bitmap null.
                InputStream in = new URL(urldisplay).openStream();
                try {
                    mIcon11 = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {

            try {
                // A null bitmap clears the view, and any exception while setting it is ignored.
                bmImage.setImageBitmap(result);
            } catch (Exception e) {

            }
        }
    }
}
