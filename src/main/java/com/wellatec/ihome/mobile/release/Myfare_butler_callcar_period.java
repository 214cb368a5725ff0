/*
 * Lets the user pick an hour and a minute from two lists loaded from the server, then sends them
 * as "hour:minute" to the next screen. onCreate starts a RemoteProc GET and builds both lists. The
 * reply reaches the callback, which fills mList (minutes) and mList2 (hours) and notifies their
 * adapters. Row taps store time_hour and time_minute and show them on screen. The OK button needs
 * both values before it opens Myfare_butler_callcar_period_choice for a result. A result code of 2
 * closes this screen too.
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_callcar_period extends Activity {
    public String user_type;
    public TextView date_time_hour=null;
    public TextView date_time_minute=null;
    public String time_hour="";
    public String time_minute="";
    public String choice_time="";
    /**
     * mList holds the minute rows shown by mListView and mList2 the hour rows shown by mListView2.
     * Both are the adapters' backing lists, so they are changed in place and the adapters notified
     * rather than replaced.
     */
    private ArrayList<HashMap<String,String>> mList = new ArrayList<HashMap<String,String>>();
    private ArrayList<HashMap<String, String>> mList2 = new ArrayList<HashMap<String,String>>();
    private SpecialAdapter mSimpleAdapter;
    private ListView mListView;
    private SpecialAdapter mSimpleAdapter2;
    private ListView mListView2;
    public String station;
    public String hsr_week;
    public String hsr_date;
    /**
     * Rebuilt for each parsed row, so every list entry is its own map; reusing one map would make
     * every row show the last value.
     */
    private HashMap<String,String> item; //items
    private HashMap<String,String> item2; //items
    HttpCallback callback=new HttpCallback(){
        public void OnSuccess(String dataResult) throws JSONException{
            // Both lists are emptied before parsing so a new reply replaces earlier rows instead
            // of adding to them.
            mList.clear();
            mList2.clear();
            JSONObject rootObject =   new JSONObject(dataResult);
            // Only a reply whose "func" is "order" fills the lists. "data_minute" and "data_hour"
            // are JSON array strings parsed a second time, and each element gives one row from its
            // "time_minute" or "time_hour" field.
            String reuslt_title   = rootObject.getString("func");
            if(reuslt_title.equals("order")){
                JSONArray time_rows   = new JSONArray(rootObject.getString("data_minute"));
                for (int row_i = 0; row_i < time_rows.length(); row_i++) {
                    JSONObject row_data = time_rows.getJSONObject(row_i);
                    item = new HashMap<String,String>();
                    item.put("time_minute",row_data.getString("time_minute"));
                    mList.add(item);
                }
                mSimpleAdapter.notifyDataSetChanged();
                JSONArray time_rows2   = new JSONArray(rootObject.getString("data_hour"));
                for (int row_i = 0; row_i < time_rows2.length(); row_i++) {
                    JSONObject row_data = time_rows2.getJSONObject(row_i);
                    item2 = new HashMap<String,String>();
                    item2.put("time_hour",row_data.getString("time_hour"));
                    mList2.add(item2);
                }
                mSimpleAdapter2.notifyDataSetChanged();
            }
        }
        public void onFail(){
            ShowDialog("系統提示","無法連線請確認網路連線!");
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_butler_callcar_period);
        SharedPreferences mModePref = getSharedPreferences("MYFARE_MOBILE", Activity.MODE_PRIVATE);
        user_type = mModePref.getString("uident", "");
        // The request starts before the adapters exist. This works because the callback runs from
        // onPostExecute on the main thread, which cannot happen until onCreate has returned.
        getData(MyfareStartup.location_str + "/mobile_and/taxi_time.php");
        mListView= (ListView)findViewById(R.id.main_butler_callcar_period_listview2);
        // The inflated title row takes list position 0, so data rows start at position 1.
        mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_butler_callcar_period_list_title, null));
        mSimpleAdapter  = new SpecialAdapter(
                this,mList,R.layout.main_butler_callcar_period_list,
                new String[] {"time_minute"},
                new int[] {R.id.main_butler_callcar_period_list_textView1,}
        );
        mListView.setItemsCanFocus(true);
        mListView.setAdapter(mSimpleAdapter);
        mListView.setTextFilterEnabled(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // Tapping the title row returns no map, and the exception that follows is
                // swallowed by the empty catch, so the earlier pick stays.
                try{
                    @SuppressWarnings("unchecked")
                    HashMap<String,String> clickData =  (HashMap<String,String>)parent.getItemAtPosition(position);   ///取出clickData

                    // Kept in time_minute for the OK button's check and echoed into the minute
                    // TextView.
                    time_minute = clickData.get("time_minute");

                    date_time_minute = (TextView)findViewById(R.id.main_butler_callcar_period_textView4);
                    date_time_minute.setText(time_minute);

                }catch(Exception e){ }

            }
        });

        mListView2= (ListView)findViewById(R.id.main_butler_callcar_period_listview1);
        mListView2.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_butler_callcar_period_list_title, null));
        mSimpleAdapter2  = new SpecialAdapter(
                this,mList2,R.layout.main_butler_callcar_period_list2,
                new String[] {"time_hour"},
                new int[] {R.id.main_butler_callcar_period_list2_textView1,}
        );
        mListView2.setItemsCanFocus(true);
        mListView2.setAdapter(mSimpleAdapter2);
        mListView2.setTextFilterEnabled(true);
        mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @SuppressWarnings("static-access")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                try{
                    @SuppressWarnings("unchecked")
                    HashMap<String,String> clickData =  (HashMap<String,String>)parent.getItemAtPosition(position);   ///取出clickData

                    // Kept in time_hour for the OK button's check and echoed into the hour
                    // TextView.
                    time_hour = clickData.get("time_hour");

                    date_time_hour = (TextView)findViewById(R.id.main_butler_callcar_period_textView2);
                    date_time_hour.setText(time_hour);

                }catch(Exception e){ }
            }
        });

        ImageButton ok_button=(ImageButton)findViewById(R.id.main_butler_callcar_period_imbtn1);

        ok_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // Both values start as "" and change only on a row tap, so both lists must have
                // been tapped.
                if(time_hour.equals("")==true || time_minute.equals("")==true ){
                    ShowDialog("系統提示", "未選擇時間!");
                }else{
                    Intent intent = new Intent();
                    intent.setClass(Myfare_butler_callcar_period.this, Myfare_butler_callcar_period_choice.class);
                    // For example, hour "08" and minute "30" give "08:30", sent as the
                    // "choice_time" extra. onActivityResult ignores request code 0 and acts only
                    // on the result code.
                    choice_time = time_hour+":"+time_minute;
                    intent.putExtra("choice_time",choice_time);
                    startActivityForResult(intent, 0);
                }

            }
        });
    }
    public void getData(String url) {
        String[] remote_url = new String[]{url};
        RemoteProc proc = new RemoteProc(this, callback);
        proc.execute(remote_url);
    }

    /**
     * Shows a title and message with one button that only dismisses; any exception while building
     * or showing the dialog is swallowed.
     */
    public void ShowDialog(String a,String b) {
        try {
            new AlertDialog.Builder(Myfare_butler_callcar_period.this)
                    .setTitle(a.toString())
                    .setMessage(b.toString())
                    .setPositiveButton("確定",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    }).show();
        }catch(Exception e){ }
    }

    // Result code 2 from the next screen closes this one as well
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 2:
                finish();
                break;

            // Any other result code, such as the cancel code from backing out of the next screen,
            // leaves this screen open with its picks intact.
            default:
        }
    }
    /**
     * Binds the one key named in from to the one TextView in to for each row; getView returns the
     * SimpleAdapter view unchanged.
     */
    public class SpecialAdapter extends SimpleAdapter {
        private int[] colors = new int[] { 0x000000FF, 0xcfffffff   };

        public SpecialAdapter(Context context,
                              List<HashMap<String,String>> ListItem,
                              int resource, String[] from, int[] to) {

            super(context, ListItem, resource, from, to);
        }
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = super.getView(position, convertView, parent);
            HashMap<String,String> rawItem=(HashMap<String,String>)getItem(position);

            return view;
        }
    }
    /**
     * Runs one HTTP GET off the main thread, showing a progress dialog meanwhile, and hands the
     * body to the callback. An AsyncTask instance can execute only once, so getData builds a new
     * one for each call.
     */
    public class RemoteProc extends AsyncTask<String, String, String> {

        // Dialog的種類
        public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

        HttpCallback callback=null;
        // 環境資訊
        private Context context;

        // 顯示目前進度的Dialog
        private ProgressDialog mProgressDialog;

        // 建構子
        public RemoteProc(Context context,HttpCallback mcallback) {
            this.context = context;
            callback=mcallback;

            // 設定要顯示目前進度的Dialog
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage("處理中...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(true);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        protected String doInBackground(String... url) {
            String rev = null;
            // Only the first URL is used, with surrounding whitespace trimmed.
            HttpGet httpRequest = new HttpGet(url[0].trim());

            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                // Any status other than 200, and any exception, leaves rev null.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    rev = EntityUtils.toString(httpResponse.getEntity());
                }
            }  catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after success and after failure, so the client's connections are released
                // either way.
                httpClient.getConnectionManager().shutdown();
            }

            return rev;
        }

        protected void onProgressUpdate(String... progress) {

            // progress[0] must parse as a decimal integer; with the maximum set to 100 it reads as
            // a percentage.
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }


        protected void onPostExecute(String rev) {
            try{
                // Dismissing in its own try lets the reply reach the callback even if the dialog
                // step throws.
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }catch(Exception e){
            }
            try{
                // A null rev throws on equals and falls to the outer catch. So a failed request,
                // an empty body, a JSON error, or any other exception from OnSuccess each ends in
                // onFail.
                if(!rev.equals("")){
                    try {
                        callback.OnSuccess(rev);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFail();
                    }
                }else{

                    callback.onFail();
                }
            }catch(Exception e){
                callback.onFail();
            }

        }
    }
}
