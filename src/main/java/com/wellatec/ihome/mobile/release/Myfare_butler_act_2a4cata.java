/*
 * Shows the household's activities in two lists, split by whether each row's over flag is "Y", and
 * opens detail or follow-up screens from them. onCreate reads ids from shared preferences, builds
 * both ListViews with a header and an adapter over mList and mList2, and starts one RemoteProc
 * GET. RemoteProc fetches the body off the UI thread and hands it to callback. OnSuccess parses
 * the JSON rows into the two lists and refreshes the adapters, while every failure path ends in
 * onFail's dialog. A tapped row's id is kept in g_oid, which the back-button dialog also forwards,
 * and a child result of 2 closes this screen with the same code.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_act_2a4cata extends Activity{

    /**
     * comid, iintid and hid are loaded in onCreate and placed into the list request URL; each is
     * an empty string when nothing is stored.
     */
    public String comid;
    public String iintid;
    public String hid;
    public String uident;
    public String user_type;

    public String g_id;
    public String g_title;
    public String g_type;
    public String g_stat;
    public String g_sdate;
    public String g_started;
    public String g_over;
    /**
     * Id of the last tapped row from either list; it stays null until a row is tapped, so the
     * back-button dialog forwards null before any tap.
     */
    public String g_oid;

    public String art_title;
    public String art_date;
    public String art_link;

    public String art_title2;
    public String art_date2;
    public String art_link2;

    public String order_time_choice;
    public String bhr_order_cata;
    public String bhr_order_place1;
    public String bhr_order_place2;
    public String bhr_order_week;
    public String bhr_order_time_range_s;
    public String bhr_order_time_range_e;
    public String bhr_order_3cata;

    /**
     * Category values from the launching Intent, passed on to every screen started from here.
     */
    public String g_cata1;
    public String g_cata2;

    private ListView mListView;
    private ListView mListView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_butler_act_2a4cata);

        SharedPreferences pref = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
        comid = pref.getString("comid", "");
        iintid = pref.getString("iintid", "");
        uident = pref.getString("uident", "");
        hid = pref.getString("hid", "");

        Intent intent = this.getIntent();
        // The launching Intent must carry extras, because getExtras() is dereferenced directly;
        // cata1 and cata2 are cast to String.
        g_cata1 = (String)intent.getExtras().get("cata1");
        g_cata2 = (String)intent.getExtras().get("cata2");

        bhr_order_3cata = "全部類別";

        TextView bhr_order_3catax = (TextView)findViewById(R.id.main_butler_art_2cata_list_title_textView2);
        bhr_order_3catax.setText(bhr_order_3cata);

        mListView = (ListView)findViewById(R.id.main_butler_art_2cata_listview1);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The header takes position 0 of the ListView, so data rows start at position 1 as seen by
        // the click listeners.
        View headview1 = inflater.inflate(R.layout.main_butler_act_3a1cata_title, null);
        mListView.addHeaderView(headview1);

        mListView2 = (ListView)findViewById(R.id.main_butler_art_2cata_listview2);
        LayoutInflater inflater2 = LayoutInflater.from(this);
        View headview2 = inflater2.inflate(R.layout.main_butler_act_3a1cata_title2, null);
        mListView2.addHeaderView(headview2);

        // cata2 is cleared before the request, so the fid parameter is always empty and child
        // screens also receive an empty cata2.
        g_cata2 = "";
        // The request starts before the adapters exist. This works because the AsyncTask delivers
        // its result on the UI thread, which cannot happen until onCreate returns, and by then
        // both adapters are assigned.
        getData(MyfareStartup.location_str + "/mobile_and/get_listactivity.php?curr_comid=" + comid + "&iintid=" + iintid + "&ihid=" + hid + "&fid=" + g_cata2);

        // Keys map to views by index: title goes to textView1, sdate to textView3, stat to
        // textView5, started to textView7 and over to textView9.
        mSimpleAdapter = new SpecialAdapter(this, mList, R.layout.main_butler_act_3a1cata_list,

                new String[]{"title", "sdate", "stat", "started", "over"} ,
                new int[]{R.id.main_butler_hsr_route_list_textView1, R.id.main_butler_hsr_route_list_textView3
                        , R.id.main_butler_hsr_route_list_textView5, R.id.main_butler_hsr_route_list_textView7
                        , R.id.main_butler_hsr_route_list_textView9});

        // Same key-to-view mapping as the first adapter, but over mList2 and with a separate row
        // layout.
        mSimpleAdapter2 = new SpecialAdapter2(this, mList2, R.layout.main_butler_act_3a1cata_list2,
                new String[]{"title", "sdate", "stat", "started", "over"} ,
                new int[]{R.id.main_butler_hsr_route_list_textView1, R.id.main_butler_hsr_route_list_textView3
                        , R.id.main_butler_hsr_route_list_textView5, R.id.main_butler_hsr_route_list_textView7
                        , R.id.main_butler_hsr_route_list_textView9});

        mListView.setItemsCanFocus(true);
        mListView.setAdapter(mSimpleAdapter);

        mListView.setTextFilterEnabled(true);

        mListView2.setItemsCanFocus(true);
        mListView2.setAdapter(mSimpleAdapter2);

        mListView2.setTextFilterEnabled(true);

        ImageButton backbutton = (ImageButton)findViewById(R.id.main_butler_hsr_place_imbtn2);
        backbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only the positive button starts the next screen; the negative button just closes
                // the dialog.
                new AlertDialog.Builder(Myfare_butler_act_2a4cata.this)
                        .setTitle("系統提示")
                        .setMessage("尊貴的顧客，確認進入退團選單嗎?")
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent1 = new Intent(Myfare_butler_act_2a4cata.this, Myfare_butler_act_3a6cata.class);
                                intent1.putExtra("cata1", g_cata1);
                                intent1.putExtra("cata2", g_cata2);
                                intent1.putExtra("oid", g_oid);
                                // Request code 0; whatever the child returns arrives in
                                // onActivityResult, which reacts only to result code 2.
                                Myfare_butler_act_2a4cata.this.startActivityForResult(intent1, 0);

                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing

                            }
                        })
                        .show();

            }

        });

        //--------------click list
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                try {
                    // Tapping the header returns null here, so item.get throws. The empty catch
                    // then makes the tap do nothing.
                    HashMap<String, String> item = (HashMap<String, String>)parent.getItemAtPosition(position);
                    g_oid = item.get("id");

                    Intent intent1 = new Intent(Myfare_butler_act_2a4cata.this, Myfare_butler_act_4a1detail.class);

                    // t3 is "4" for rows from the first list and "x" for rows from the second, so
                    // the detail screen can tell which list was tapped.
                    intent1.putExtra("t3", "4");
                    intent1.putExtra("cata1", g_cata1);
                    intent1.putExtra("cata2", g_cata2);
                    intent1.putExtra("oid", g_oid);
                    Myfare_butler_act_2a4cata.this.startActivityForResult(intent1, 0);
                } catch (Exception e) {}

            }
        });

        mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                try {
                    HashMap<String, String> item2 = (HashMap<String, String>)parent.getItemAtPosition(position);
                    g_oid = item2.get("id");

                    Intent intent1 = new Intent(Myfare_butler_act_2a4cata.this, Myfare_butler_act_4a1detail.class);

                    intent1.putExtra("t3", "x");
                    intent1.putExtra("cata1", g_cata1);
                    intent1.putExtra("cata2", g_cata2);
                    intent1.putExtra("oid", g_oid);
                    Myfare_butler_act_2a4cata.this.startActivityForResult(intent1, 0);
                } catch (Exception e) {}

            }
        });

    }

    /**
     * The adapters hold these exact list objects. They must be cleared and refilled in place,
     * because assigning a new list would leave the adapters showing the old one.
     */
    private ArrayList<HashMap<String, String>> mList
            = new ArrayList<HashMap<String, String>>();

    private ArrayList<HashMap<String, String>> mList2
            = new ArrayList<HashMap<String, String>>();

    /**
     * Scratch reference for building rows. A fresh map is created per row so rows added to the
     * lists never share a map.
     */
    private HashMap<String, String> item;

    private HashMap<String, String> item2;

    private SpecialAdapter mSimpleAdapter;

    private SpecialAdapter2 mSimpleAdapter2;

    /**
     * Builds a new RemoteProc on every call, since an AsyncTask instance can be executed only
     * once.
     */
    public void getData(String url) {
        RemoteProc mRemoteProc = new RemoteProc(this, callback);
        mRemoteProc.execute(url);
    }

    HttpCallback callback = new HttpCallback() {

        @Override
        public void OnSuccess(String json_string) throws JSONException {
            JSONObject jsonResponse;
            // Both lists are emptied before parsing. A wrong func value or a JSONException
            // therefore leaves them empty or holding only the rows parsed so far.
            mList.clear();
            mList2.clear();

            jsonResponse = new JSONObject(json_string);

            String do_what = jsonResponse.getString("func");
            // Only a "listactivity" reply fills the lists; any other func value leaves both
            // cleared.
            if (do_what.equals("listactivity")) {

                JSONArray jsonList = new JSONArray(jsonResponse.getString("list_add"));
                int jsonlength = jsonList.length();

                // The adapters are notified here only when list_add has at least one row. An empty
                // array leaves the lists cleared with no notify from this method.
                if (jsonlength != 0) {
                    for (int i = 0; i < jsonList.length(); i++) {
                        JSONObject jsonData = jsonList.getJSONObject(i);

                        // The match is exact and case-sensitive. For rows whose over values are
                        // "Y", "N" and "Y", mList2 gets the first and third rows and mList gets
                        // the second; "y" or an empty string also goes to mList.
                        if (jsonData.getString("over").equals("Y")) {

                            item = new HashMap<String, String>();
                            item.put("id", jsonData.getString("id"));

                            item.put("stat", jsonData.getString("stat"));
                            item.put("type", jsonData.getString("type"));
                            // The JSON key start_date is stored under sdate because that is the
                            // key the adapters bind.
                            item.put("sdate", jsonData.getString("start_date"));
                            item.put("started", jsonData.getString("started"));
                            item.put("over", jsonData.getString("over"));

                            item.put("title", jsonData.getString("title"));

                            mList2.add(item);
                        } else {

                            item = new HashMap<String, String>();
                            item.put("id", jsonData.getString("id"));

                            item.put("stat", jsonData.getString("stat"));
                            item.put("type", jsonData.getString("type"));
                            item.put("sdate", jsonData.getString("start_date"));
                            item.put("started", jsonData.getString("started"));
                            item.put("over", jsonData.getString("over"));

                            item.put("title", jsonData.getString("title"));

                            mList.add(item);
                        }

                    }

                    mSimpleAdapter.notifyDataSetChanged();
                    mSimpleAdapter2.notifyDataSetChanged();
                }

            }

        }

        @Override
        public void onFail() {

            // Shown for a null, empty or unparsable reply, and after a JSONException in OnSuccess.
            ShowDialog("系統提示", "無法連線請確認網路連線!");
        }
    };

    /**
     * getView relies on SimpleAdapter's binding. The position it receives already excludes the
     * header, so it lines up with mList.
     */
    public class SpecialAdapter extends SimpleAdapter{
        private int[] colors = new int[] { 255, -805306113 };

        public SpecialAdapter(Context context,List<HashMap<String, String>> items, int resource, String[] from, int[] to){
            super(context,items, resource, from, to);
        };
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View view = super.getView(position, convertView, parent);
            HashMap<String,String> map = mList.get(position);

            return view;
        }
    }

    /**
     * Same as SpecialAdapter, but the position indexes mList2.
     */
    public class SpecialAdapter2 extends SimpleAdapter{
        private int[] colors = new int[] { 255, -805306113 };

        public SpecialAdapter2(Context context,List<HashMap<String, String>> items, int resource, String[] from, int[] to){
            super(context,items, resource, from, to);
        };
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View view = super.getView(position, convertView, parent);

            HashMap<String,String> map = mList2.get(position);

            return view;
        }
    }

    public class RemoteProc extends AsyncTask<String,String,String> {
        /** 宣告ProgressDialog 是為了在背景讀取資料時，使用ProgressDialog 讓使用者知道目前進度 **/
        private ProgressDialog mProgressDialog;

        /** 這個Context是從外部程式傳進來的 **/
        private Context context;

        public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
        HttpCallback callback = null;

        // RemoteProc 的建構子
        public RemoteProc(Context context, HttpCallback callback) {
            // 設定Context
            this.context = context;
            // onPostExecute reports to this callback: OnSuccess with the body, or onFail.
            this.callback = callback;

            // 建立一個ProgressDialog 的物件出來
            mProgressDialog = new ProgressDialog(this.context);
            mProgressDialog.setMessage("處理中...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Being cancelable, the dialog can be dismissed with the back key. The task keeps
            // running, and onPostExecute still delivers its result.
            mProgressDialog.setCancelable(true);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // 顯示mProgressDialog
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... uri) {
            // Only the first URL is used, trimmed of surrounding whitespace.
            HttpGet httpRequest = new HttpGet(uri[0].trim());

            String strResult = null;

            HttpClient httpclient = new DefaultHttpClient(); // 取得HttpClient
            try {
                HttpResponse httpResponse = httpclient.execute(httpRequest); // 請求HttpGet
                // 取得HttpResponse

                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    strResult = EntityUtils.toString(httpResponse.getEntity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success and failure alike, so each per-call client releases its
                // connections.
                httpclient.getConnectionManager().shutdown();
            }

            return strResult;
        }

        @Override
        protected void onProgressUpdate(String... values) {

            // 更新mProgressDialog
            mProgressDialog.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        protected void onPostExecute(String result) {

            // 將ProgressDialog結束掉

            try {
                // Dismissal is wrapped so that a failure to close the dialog cannot stop the
                // result from being handled below.
                mProgressDialog.dismiss();
                mProgressDialog = null;
            } catch (Exception e) {}

            try {

                // A null result makes equals throw, and the outer catch routes that to onFail. An
                // empty string goes to onFail directly, so every failure ends in the same dialog.
                if (!result.equals("")) {

                    try {
                        // A missing key in any row throws JSONException out of OnSuccess; the
                        // adapters are then notified of the rows added so far and onFail runs.
                        callback.OnSuccess(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mSimpleAdapter.notifyDataSetChanged();
                        mSimpleAdapter2.notifyDataSetChanged();
                        callback.onFail();
                    }
                } else {

                    callback.onFail();

                }

            } catch (Exception e) {
                callback.onFail();

            }

        }

    }

    /**
     * Builds a single-button alert whose button only closes it. Any exception while building or
     * showing it is swallowed, so no dialog appears.
     */
    public void ShowDialog(String title, String message) {
        try
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(Myfare_butler_act_2a4cata.this);
            dialog.setTitle(title.toString());
            dialog.setMessage(message.toString());
            dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    return;
                }
            });
            dialog.show();

        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A child returning 2 makes this screen return 2 as well and close, so the code passes
        // back to whatever started this activity.
        if(resultCode==2)
        {
            setResult(2);
            finish();
        }
    }
}
