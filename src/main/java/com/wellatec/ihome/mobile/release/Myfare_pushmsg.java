/*
 * Loads a list of message conversations from a server, shows them in a list, and opens a detail or
 * new-message screen from it. onCreate reads saved preferences and intent extras, builds
 * SpecialAdapter over mList, and starts a RemoteProc whose URL depends on uident and cmc_title.
 * RemoteProc fetches the URL by HTTP GET in the background and passes the body to callback dc,
 * which parses the JSON into rows of mList and flags rows whose date appears in the comma list
 * xno6t. dc sets checke and splitStringArray, and getView later reads them to shade the same rows.
 * Tapping a row clears the stored unread markers and opens the detail screen, or first asks to
 * join a group, with that request answered by dc1.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_pushmsg extends Activity {

    /**
     * Rows backing the list; dc refills it, and SpecialAdapter.getView reads send_date from it by
     * position, so both must use the same list the adapter was built on.
     */
    private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
    private ListView mListView;
    private SpecialAdapter mSimpleAdapter;
    /**
     * Holder for the row being built in dc; each loop pass assigns a new map, so rows already
     * added keep their own data.
     */
    private HashMap<String, String> item;
    public String uname = "", upass = "", iintid = "", comid = "",uident="";
    /**
     * Count taken from the "unreadcount" extra; it is copied into every row's "xno6item" column
     * and reset to 0 on a tap.
     */
    Integer xno6=0;
    String xno6s="",xno6t="";
    /**
     * Set to "1" once xno6t has been split into splitStringArray; both dc and getView read
     * splitStringArray only while this is "1".
     */
    String checke="0";
    String msgc_no,msgc_sender,msgc_reader,hid="";
    Context cont;
    /**
     * Dates split from xno6t, for example "d1,d2" gives two entries; a row whose date equals one
     * of them is flagged as new.
     */
    String[] splitStringArray;
    /**
     * Read only when uident is "0"; null, empty or the text "null" select the plain group list,
     * any other value selects the new group list and the join prompt path.
     */
    String cmc_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_pushmsg);

        // Kept so the dialog listener inside the click handler can reach the activity as a
        // Context.
        cont=this;
        SharedPreferences globals = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
        comid = globals.getString("comid", "");
        iintid = globals.getString("iintid", "");
        uname = globals.getString("iextid", "");
        uident= globals.getString("uident", "");
        hid = globals.getString("hid", "");
        xno6t=globals.getString("xno6t", "");
        xno6s=globals.getString("xno6", "");
        Intent it1 = getIntent();
        // The activity expects these extras to be present; msgc_no later decides how the back key
        // behaves.
        msgc_reader=(String)it1.getExtras().get("msgc_reader");
        msgc_sender=(String)it1.getExtras().get("msgc_sender");
        msgc_no=(String)it1.getExtras().get("msgc_no");
        Log.v("Tag", "msgc_sender,msgc_reader,xno6s"+msgc_sender+","+msgc_reader+xno6s);
        Log.v("Tag", "簡訊服務-pushmsg");
        // The unread count is read from the extra only when a stored xno6 value exists; otherwise
        // xno6 stays 0, and a missing or non-numeric extra also falls back to 0.
        if (xno6s.equals("") || xno6s.equals(null))
        {
            xno6s="";
        }
        else
        {
            try
            {
                xno6=Integer.valueOf((String)it1.getExtras().get("unreadcount"));
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                xno6=0;
            }
        }
        mListView = (ListView) findViewById(R.id.main_pushmsg_listview1);
        // Keys map to the four text views in order: "f" to textView1, "send_date" to textView2,
        // "context" to textView3, "xno6item" to textView4.
        mSimpleAdapter = new SpecialAdapter(this, mList,
                R.layout.main_pushmsg_list, new String[] { "f","send_date","context","xno6item" }, new int[] {
                R.id.main_pushmsg_list_textView1,R.id.main_pushmsg_list_textView2,R.id.main_pushmsg_list_textView3,R.id.main_pushmsg_list_textView4 });
        mListView.setItemsCanFocus(true);
        mListView.setAdapter(mSimpleAdapter);
        mListView.setTextFilterEnabled(true);
        // An AsyncTask instance runs only once, so the join request later builds its own
        // RemoteProc.
        RemoteProc task = new RemoteProc(this, dc);
        // With uident "0" the query sends iintid and the endpoint depends on cmc_title; any other
        // uident sends uname as iintid to the plain group endpoint.
        if(this.uident.equals("0"))
        {
            cmc_title=globals.getString("cmc_title", "");
            if(cmc_title!=null && !cmc_title.equals("") && !cmc_title.equals("null"))
            {
                task.execute(MyfareStartup.location_str+"/mobile_and/get_newpushmsg_group.php?comid="+this.comid.trim()+"&iintid="+this.iintid.trim()+"&type=1");
                Log.e("=========",MyfareStartup.location_str+"/mobile_and/get_newpushmsg_group.php?comid="+this.comid.trim()+"&iintid="+this.iintid.trim()+"&type=1");
            }
            else
            {
                task.execute(MyfareStartup.location_str+"/mobile_and/get_pushmsg_group.php?comid="+this.comid.trim()+"&iintid="+this.iintid.trim()+"&type=1");
                Log.e("=========",MyfareStartup.location_str+"/mobile_and/get_pushmsg_group.php?comid="+this.comid.trim()+"&iintid="+this.iintid.trim()+"&type=1");
            }

        }
        else
        {
            task.execute(MyfareStartup.location_str+"/mobile_and/get_pushmsg_group.php?comid="+this.comid.trim()+"&iintid="+this.uname.trim()+"&type=1");
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int postion,
                                    long id) {

                // 拿到点击的item里的数据
                @SuppressWarnings("unchecked")
                HashMap<String, String> item = (HashMap<String, String>) adapterView.getItemAtPosition(postion);
                // dc renames keys on the way in: "id" holds the server's "f", "f" holds "ft", "ft"
                // holds "ftt"; the detail screen receives them as "sid", "f" and "ft".
                String send_iintid = item.get("id");
                String ft = item.get("ft");
                String f = item.get("f");
                String ctime = item.get("ctime");
                String chknew = item.get("chknew");

                SharedPreferences globals = getSharedPreferences(
                        "MYFARE_MOBILE", MODE_PRIVATE);
                SharedPreferences.Editor editor = globals.edit();
                Log.v("Tag", "點我");
                // Clearing the stored xno6 and xno6t means the next load of this screen flags no
                // rows; rows already shown keep their flags until the list is reloaded.
                xno6=0;
                xno6t="";
                xno6s=""+xno6;
                editor.putString("xno6t", xno6t);
                editor.putString("xno6", xno6s);
                editor.apply();
                // When cmc_title is unset a tap always opens the detail screen; otherwise the
                // first row carrying the fixed not-joined text asks to join instead.
                if(Myfare_pushmsg.this.cmc_title == null || Myfare_pushmsg.this.cmc_title.equals("") || Myfare_pushmsg.this.cmc_title.equals("null"))
                {
                    Intent it = new Intent(Myfare_pushmsg.this, Myfare_pushmsgdetail.class);
                    it.putExtra("sid", send_iintid);
                    it.putExtra("ft", ft);
                    it.putExtra("idx", String.valueOf(postion));
                    it.putExtra("f", f);
                    it.putExtra("cmc_title", Myfare_pushmsg.this.cmc_title);
                    it.putExtra("xiintid", iintid);
                    startActivityForResult(it, 0);
                }
                else
                {
                    if (item.get("context").equals("您尚未加入對話") && postion==0)
                    {
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface arg0, int arg1) {
                                switch (arg1)
                                {
                                    // The positive button carries the "no" label and does nothing;
                                    // the negative button carries "yes" and sends the join
                                    // request.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        RemoteProc task = new RemoteProc(cont, dc1);
                                        // Joins using the stored hid; dc1 closes this screen on
                                        // success and shows an error dialog on failure.
                                        task.execute(MyfareStartup.location_str+"/mobile_and/put_group_cmt.php?comid="+Myfare_pushmsg.this.comid.trim()+"&hidall="+hid+"&gpall=1");
                                        break;
                                }
                            }
                        };
                        new AlertDialog.Builder(cont).setMessage("加入群組?").setPositiveButton("否", listener).setNegativeButton("是", listener).show();
                    }
                    else {
                        Intent it = new Intent(Myfare_pushmsg.this, Myfare_pushmsgdetail.class);
                        it.putExtra("sid", send_iintid);
                        it.putExtra("ft", ft);
                        it.putExtra("idx", String.valueOf(postion));
                        it.putExtra("cmc_title", Myfare_pushmsg.this.cmc_title);
                        it.putExtra("f", f);
                        it.putExtra("xiintid", iintid);
                        startActivityForResult(it, 0);
                    }
                }

            }
        });

        Button newmsg = (Button)this.findViewById(R.id.button_new_msg);
        newmsg.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        // 呼叫下一个画面
                        Intent intent = new Intent(Myfare_pushmsg.this, Myfare_pushmsgdetailadd.class);
                        startActivityForResult(intent, 0);
                    }
                });
    }

    /**
     * Back with msgc_no "0" starts the main activity and finishes, "1" only finishes; returning
     * false lets the default key handling run afterwards for every key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                if(msgc_no.equals("0")) {
                    Intent intent = new Intent();
                    intent.setClass(Myfare_pushmsg.this, MyfareActivity.class);
                    startActivity(intent);
                    finish();
                }
                else if(msgc_no.equals("1"))
                {
                    finish();
                }
        }
        return false;
    }

    /**
     * Adapter that shades each row whose send_date is one of the dates in splitStringArray.
     */
    public class SpecialAdapter extends SimpleAdapter {

        Map<Integer,Boolean> map = new HashMap<Integer, Boolean>();
        LayoutInflater mInflater;
        private List<? extends Map<String, ?>> mList1;


        @SuppressWarnings("unchecked")
        public SpecialAdapter(Context context,
                              List<HashMap<String, String>> data, int resource, String[] from,
                              int[] to) {
            super(context, data, resource, from, to);
            mInflater = LayoutInflater.from(context);
            this.mList1  = data;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // Row views are recycled, so the background is reset first; otherwise a shaded view
            // reused for an unflagged row would keep its shade.
            View view = super.getView(position, convertView, parent);
            // Reads the activity's mList, the same list passed in as data, so position indexes the
            // row being drawn.
            String send_date=mList.get(position).get("send_date");
            view.setBackgroundResource(0);

            if (checke.equals("1"))
            {
                for (String val : splitStringArray)
                {
                    if (send_date.equals(val))
                    {
                        view.setBackgroundResource(R.drawable.darkgray);
                    }
                }

            }

            return view;
        }
    }

    /**
     * Shows a one-button alert whose button only closes it; any exception while building or
     * showing it is logged and swallowed.
     */
    public void ShowDialog(String title, String msg) {
        try {
            AlertDialog.Builder md = new AlertDialog.Builder(this);
            md.setTitle(title);
            md.setMessage(msg);
            md.setPositiveButton("確定",
                    new android.content.DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
            md.show();
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Fetches one URL by GET off the main thread, shows a progress dialog from onPreExecute until
     * onPostExecute, then hands the body to the callback on the main thread.
     */
    public class RemoteProc extends AsyncTask<String, String, String> {

        public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
        private ProgressDialog mProgressDialog;
        HttpCallback dc = null;
        private Context context;

        public RemoteProc(Context context, HttpCallback httpcallback) {

            this.context = context;
            dc = httpcallback;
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

        @Override
        protected String doInBackground(String... uri) {
            // Only the first URL is used; result stays null for a non-200 status or any exception,
            // which onPostExecute turns into onFail.
            HttpGet request = new HttpGet(uri[0].trim());
            String result = null;
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                HttpResponse response = client.execute(request);
                if (response.getStatusLine().getStatusCode() == 200) {
                    result = EntityUtils.toString(response.getEntity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs in finally so the client's connections are released whether the request
                // succeeded or threw.
                client.getConnectionManager().shutdown();
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {

            // A null result makes result.equals throw and the outer catch calls onFail; an empty
            // body also calls onFail, and a JSON error inside OnSuccess is logged before onFail.
            try {
                mProgressDialog.dismiss();
                mProgressDialog = null;
                if (!result.equals("")) {
                    try {
                        dc.OnSuccess(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dc.onFail();
                    }
                } else {
                    dc.onFail();
                }

            } catch (Exception ex) {
                dc.onFail();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Callback for the join request: any non-empty response counts as success and closes the
     * screen without reading the body.
     */
    HttpCallback dc1 = new HttpCallback() {

        @Override
        public void OnSuccess(String result) throws JSONException {
            finish();
        }

        @Override
        public void onFail() {
            ShowDialog("系統提示", "無法送出簡訊，請檢查網路是否連線");
        }
    };

    /**
     * Callback for the list request: it empties the list, then refills it from the response only
     * when "func" is "msg", so any other func leaves the list empty.
     */
    HttpCallback dc = new HttpCallback() {


        @Override
        public void OnSuccess(String result) throws JSONException {
            mList.clear();
            JSONObject jsonObj;
            jsonObj = new JSONObject(result);
            String func = jsonObj.getString("func");
            if (func.equals("msg")) {
                // Pull data out
                if(!xno6t.equals("") && !xno6t.equals(null) && !xno6t.equals("0"))
                {
                    splitStringArray=xno6t.split(",");
                    checke="1";
                }

                // The "data" field is itself a JSON string, parsed a second time into an array.
                JSONArray mainobj = new JSONArray(jsonObj.getString("data"));


                for (int i = 0; i < mainobj.length(); i++) {
                    // 創建一個Json物件存放第i比資料
                    JSONObject o = mainobj.getJSONObject(i);
                    // 在HashMap裡存放資料
                    item = new HashMap<String, String>();
                    // Both known uident values store the same server "f"; for any other uident the
                    // row has no "id" and a tap sends a null sid.
                    if(uident.equals("0")) {
                        item.put("id", o.getString("f"));
                    }
                    else if(uident.equals("1"))
                    {
                        item.put("id", o.getString("f"));
                    }
                    item.put("f", o.getString("ft"));
                    item.put("ft", o.getString("ftt"));
                    item.put("context", o.getString("lastmessage"));
                    item.put("send_date", o.getString("lastdate"));
                    item.put("chknew", "N");
                    item.put("ctime", "");
                    item.put("xno6item", String.valueOf(xno6));
                    // A row whose lastdate equals one of the split dates gets chknew "Y" and ctime
                    // set to that date; other rows keep "N" and "".
                    if(checke.equals("1"))
                    {
                        for (String val : splitStringArray)
                        {
                            if (o.getString("lastdate").equals(val))
                            {
                                item.put("ctime",val);
                                item.put("chknew", "Y");
                            }
                        }

                    }
                    mList.add(item);
                }
                // Notified once after all rows are added, so the list redraws with the complete
                // new data.
                mSimpleAdapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onFail() {
            ShowDialog("系統提示", "無法連線請確認網路連線!");
        }
    };
}
