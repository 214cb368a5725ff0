/*
 * Lists mail items not yet collected, in two network steps. onCreate reads the stored account and
 * Base64-encoded password from the MYFARE_MOBILE preferences, resets the stored read-mail markers
 * and starts a RemoteProc against get_iintid.php. A reply without a status key makes dc.OnSuccess
 * throw into its catch, which stores comid, iintid and ihid when func is iintid and starts a
 * second request to get-package-data. A status success reply fills mList, which SpecialAdapter
 * renders, shading rows whose receipt time is in the saved xno3t list. Tapping a row opens
 * Myfare_mail_unreceived_detail, and back returns to the screen named by the goback extra.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

import it.sauronsoftware.base64.Base64;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.FnToolString;

public class Myfare_mail_unreceived extends Activity
{
    /**
     * Account id read from preferences and sent, URI-encoded, in the get_iintid.php query.
     */
    public String uname;
    /**
     * Read from preferences in encoded form and Base64-decoded only when the request URL is built.
     */
    public String upass;
    public int page;
    public int threadid;

    /**
     * Set from the iintid reply; until then they are null, so the first POST body is built with
     * them unset.
     */
    public String comid;
    public String iintid;
    public String ihid;

    private HashMap<String, String> item;
    private Button loadMoreButton;
    private SpecialAdapter mSimpleAdapter;
    private ListView mListView;
    public Context cont;
    private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();

    /**
     * Counter loaded from the stored xno3 value; stays 0 when that value is empty.
     */
    Integer xno3 = 0;
    /**
     * Becomes "1" once splitStringArray is filled; OnSuccess and SpecialAdapter both check it
     * before touching the array.
     */
    public String checke = "0";
    String xno3s;
    /**
     * Comma-separated receipt times of read items, captured before onCreate resets the stored
     * copy.
     */
    String xno3t;
    String[] splitStringArray;

    /**
     * Chooses the screen the back key returns to; overwritten from the Intent extra in onCreate.
     */
    private String goback = "0";

    HttpCallback dc = new HttpCallback()
    {
        @Override
        public void OnSuccess(String result) throws JSONException
        {
            // Cleared on every reply, including the iintid one, but the adapter is notified only
            // after a success reply refills the list.
            mList.clear();
            JSONObject jsonobject = new JSONObject(result);

            try
            {
                if (jsonobject.getString("status").equals("success"))
                {
                    // 已讀訊息處理
                    if (!xno3t.equals("") && !xno3t.equals(null) && !xno3t.equals("0"))
                    {
                        splitStringArray = xno3t.split(",");
                        checke = "1";
                    }
                    // 進行疊代資料
                    JSONArray jsonarray = new JSONArray(jsonobject.getString("msg"));
                    for (int i = 0; i < jsonarray.length(); i++)
                    {
                        JSONObject object = jsonarray.getJSONObject(i);
                        String ptype = object.getString("ptype");
                        String intcode = object.getString("intcode");
                        String strPackageLocation = object.getString("box_no");
                        String ptype_s = "";
                        String intcode_s = "";
                        // Only codes of 6 or less become rows, matching the ptype list in the POST
                        // body. A non-numeric ptype throws NumberFormatException, which ends the
                        // loop before notifyDataSetChanged and lands in the catch below.
                        if (Integer.parseInt(ptype) <= 6)
                        {
                            // An empty box_no shows as -- so the location brackets are never
                            // empty, e.g. 包裹(--).
                            if (strPackageLocation.equals(""))
                            {
                                strPackageLocation = "--";
                            }
                            // A fresh map per row is needed because mList keeps the reference.
                            item = new HashMap<String, String>();
                            item.put("extcode", object.getString("extcode"));
                            item.put("rec_datetime", object.getString("rec_datetime"));
                            item.put("receiver", object.getString("receiver"));

                            if (ptype.equals("1"))
                            {
                                ptype_s = "信函";
                            }
                            else if (ptype.equals("2"))
                            {
                                ptype_s = "印刷品";
                            }
                            else if (ptype.equals("3"))
                            {
                                ptype_s = "小包";
                            }
                            else if (ptype.equals("4"))
                            {
                                ptype_s = "包裹";
                            }
                            else if (ptype.equals("5"))
                            {
                                ptype_s = "掛號";
                            }
                            else if (ptype.equals("6"))
                            {
                                ptype_s = "衣物";
                            }
                            else if (ptype.equals("100"))
                            {
                                ptype_s = "委託";
                            }
                            else if (ptype.equals("101"))
                            {
                                ptype_s = "現金";
                            }
                            if (intcode.equals("0"))
                            {
                                intcode_s = "外->住戶";
                            }
                            else if (intcode.equals("1"))
                            {
                                intcode_s = "住戶->外";
                            }
                            else if (intcode.equals("2"))
                            {
                                intcode_s = "住戶->住戶";
                            }

                            // Kind and locker number share one column; e.g. ptype 2 with box_no 15
                            // gives 印刷品(15).
                            item.put("ptype", ptype_s + "(" + strPackageLocation + ")");
                            item.put("intcode", intcode_s);
                            // chknew and ctime default to unread and empty; they are not bound to
                            // views but stay in the row map the click handler reads.
                            item.put("chknew", "N");
                            item.put("ctime", "");

                            // 進行已讀資料重製
                            if (checke.equals("1"))
                            {
                                // A row is marked when its rec_datetime exactly equals any entry
                                // of xno3t; several matches just write the same values again.
                                for (String temp : splitStringArray)
                                {
                                    if (object.getString("rec_datetime").equals(temp))
                                    {
                                        item.put("ctime", temp);
                                        item.put("chknew", "Y");
                                    }
                                }
                            }

                            mList.add(item);
                        }

                    }
                    // Redraws from mList, the same list object SpecialAdapter was built on.
                    mSimpleAdapter.notifyDataSetChanged();
                }
            }
            catch (Exception e)
            {
                // Reached when the success branch throws, for instance when the reply has no
                // status key. If func is also missing, that JSONException propagates to
                // onPostExecute and ends in onFail.
                if (jsonobject.getString("func").equals("iintid"))
                {
                    comid = jsonobject.getString("comid");
                    iintid = jsonobject.getString("iintid");
                    ihid = jsonobject.getString("ihid");

                    // 取得郵件資料
                    RemoteProc task = new RemoteProc(cont, dc);
                    task.execute(MyfareStartup.location_str + "/twibm_api/index.php?r=mail-reg/get-package-data");
                }
            }
        }

        @Override
        public void onFail()
        {
            ShowDialog("系統提示", "無法連線請確認網路連線!");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_mail_unreceived);
        cont = this;

        threadid = 0;
        final SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);

        // 使用者服務帳號
        uname = settings.getString("iextid", "");
        // 使用者服務密碼
        upass = settings.getString("iextpasswd", "");
        //讀取舊資料
        xno3t = settings.getString("xno3t","");
        // An empty stored xno3 keeps the counter at 0; otherwise it is parsed as an integer.
        xno3s = settings.getString("xno3","");
        if(xno3s.equals("") || xno3s.equals(null))
        {
            xno3s = "";
        }
        else
        {
            xno3 = Integer.valueOf(xno3s);
        }

        // 頁數
        page = 10;
        try
        {
            final SharedPreferences.Editor saveEdit = settings.edit();
            // The expression reduces to the sum of unreaditem, unreadzeny and alreadyreadMail, so
            // xno3 is overwritten with that total; e.g. 3, 1 and 2 store "6". A non-numeric count
            // throws before apply, so nothing is saved, including the xno3t reset.
            saveEdit.putString("xno3", String.valueOf(xno3 - (xno3 - (Integer.parseInt(settings.getString("unreaditem", "0")) + Integer.parseInt(settings.getString("unreadzeny", "0")) + Integer.parseInt(settings.getString("alreadyreadMail", "0"))))));
            // The in-memory xno3t keeps the old list for this screen while the stored copy becomes
            // "0".
            saveEdit.putString("xno3t", "0");
            saveEdit.apply();
            // Updates the launcher badge with FnTotalOperationUnread's total once the new counts
            // are saved.
            FnToolString.FnSetShortcutBadger(getApplicationContext(), FnToolString.FnTotalOperationUnread(getApplicationContext()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Intent myintent1 = this.getIntent();
        // goback decides where the back key leads in onKeyDown.
        goback = myintent1.getExtras().getString("goback");
        mListView = (ListView) findViewById(R.id.main_mail_unreceived_listview1);

        // 新增標題
        mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_mail_unreceived_list_title, null));

        // 特殊轉換
        mSimpleAdapter = new SpecialAdapter(this, mList, R.layout.main_mail_unreceived_list, new String[]
        { "extcode", "rec_datetime", "receiver", "ptype", "intcode" }, new int[]
        { R.id.main_mail_unreceived_list_textView1, R.id.main_mail_unreceived_list_textView2, R.id.main_mail_unreceived_list_textView3, R.id.main_mail_unreceived_list_textView4, R.id.main_mail_unreceived_list_textView5 });

        // setItemsCanFocus(true) lets focusable views inside a row take focus.
        mListView.setItemsCanFocus(true);
        mListView.setAdapter(mSimpleAdapter);
        mListView.setTextFilterEnabled(true);

        // iintid Function
        new RemoteProc(this, dc).execute(new String[]
        { MyfareStartup.location_str + "/mobile_and/get_iintid.php?iextid=" + Uri.encode(uname.trim()) + "&passwd=" + Uri.encode(Base64.decode(upass.trim())) });


        // Click 順序
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 0 is the header view added above, so only data rows open details;
                // getItemAtPosition allows for the header and returns the row's map.
                if (position > 0)
                {
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> selectedMap = (HashMap<String, Object>) parent.getItemAtPosition(position);
                    String extcode = (String) selectedMap.get("extcode");
                    String ctime = (String) selectedMap.get("ctime");
                    String chknew = (String) selectedMap.get("chknew");

                    // comid and ihid come from the iintid reply, so a tap before that reply
                    // arrives passes null values.
                    Intent intent = new Intent(Myfare_mail_unreceived.this, Myfare_mail_unreceived_detail.class);
                    intent.putExtra("extcode", extcode);
                    intent.putExtra("comid", comid);
                    intent.putExtra("hid", ihid);
                    // Started for a result, but onActivityResult only calls super, so the list is
                    // not reloaded on return.
                    Myfare_mail_unreceived.this.startActivityForResult(intent, 0);
                }

            }
        });
    }

    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event)
    {

        // Back opens MyfareActivity for goback "0" or Myfare_mail for "1" and finishes this
        // screen; other values start nothing here. Every key returns false.
        if (KeyCode == KeyEvent.KEYCODE_BACK)
        {
            if (goback.equals("0"))
            {
                Intent intent = new Intent(this, MyfareActivity.class);
                startActivity(intent);

                this.finish();
            }
            else if (goback.equals("1"))
            {
                Intent intent = new Intent(this, Myfare_mail.class);
                startActivity(intent);

                this.finish();
            }
        }
        return false;
    }

    /**
     * Each call needs a new task because an AsyncTask instance runs only once.
     */
    public void getData(String url)
    {
        RemoteProc r = new RemoteProc(this, dc);
        String[] str =
        { url };
        r.execute(str);
    }

    /**
     * Same dialog and callback flow as a single background fetch, but every request is sent as a
     * form POST, even to get_iintid.php, whose query string stays in the URL.
     */
    public class RemoteProc extends AsyncTask<String, String, String>
    {

        public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
        HttpCallback dc = null;

        private ProgressDialog mProgressDialog;
        private Context context;

        // Constructor
        public RemoteProc(Context context, HttpCallback dc)
        {
            this.context = context;
            this.dc = dc;

            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage("處理中...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(true);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... aurl)
        {
            HttpPost httpPost = new HttpPost(aurl[0]);// 接對應的api
            String strResult = null;
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try
            {
                //取出本地
                SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
                // Logs the URL with its query string cut off.
                Log.e("", aurl[0].split("\\?")[0]);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("version", "1"));
                params.add(new BasicNameValuePair("comid", comid));
                // This field reads iintid from preferences, while the data JSON below uses the
                // iintid field set from the server reply.
                params.add(new BasicNameValuePair("iintid", settings.getString("iintid", "")));
                // 實際要傳送的data
                params.add(new BasicNameValuePair("data", "{\"pstate\":\"0\",\"hid\":\"" + ihid + "\",\"iit2\":\"" + iintid + "\",\"ptype\":\"1,2,3,4,5,6\"}"));

                // The fields are sent form-urlencoded in UTF-8.
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                HttpResponse httpResponse = httpClient.execute(httpPost);
                // A non-200 status, or a protocol or IO error swallowed below, leaves strResult
                // null; onPostExecute then reports it through onFail.
                if (httpResponse.getStatusLine().getStatusCode() == 200)
                {
                    strResult = EntityUtils.toString(httpResponse.getEntity());
                }
            }
            catch (ClientProtocolException e)
            {
            }
            catch (IOException e)
            {
            }
            finally
            {
                // Shut down in finally so connections are released on every path.
                httpClient.getConnectionManager().shutdown();
            }

            return strResult;
        }

        @Override
        protected void onProgressUpdate(String... progress)
        {
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result)
        {

            // Dismissal shares this try with delivery, so a dismiss failure also leads to onFail.
            // A null result, an empty body or a JSONException from the callback all end in onFail.
            try
            {
                mProgressDialog.dismiss();
                mProgressDialog = null;
                if (!result.equals(""))
                {
                    dc.OnSuccess(result);
                }
                else
                {
                    dc.onFail();
                }
            }
            catch (Exception e)
            {
                dc.onFail();
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows an alert whose single confirm button only dismisses it; exceptions while building or
     * showing it are printed.
     */
    public void ShowDialog(String title, String message)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title.toString());
            builder.setMessage(message.toString());
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            builder.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Only the base implementation runs, so results from the detail screen change nothing
        // here.
        super.onActivityResult(requestCode, resultCode, intent);

    }

    @Override
    protected void onResume()
    {
        // Reports each resume to MyfareApp, paired with activityPaused in onPause.
        super.onResume();
        MyfareApp.activityResumed();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MyfareApp.activityPaused();
    }

    /**
     * Binds the five text columns through SimpleAdapter and shades read rows. It reads the
     * activity's mList, checke and splitStringArray rather than its own copies.
     */
    public class SpecialAdapter extends SimpleAdapter
    {
        Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
        private List<? extends Map<String, ?>> mList1;
        LayoutInflater mInflater;
        private int[] colors = new int[]
        { 0x00000000, 0xD0FF0000 };

        public SpecialAdapter(Context context, List<HashMap<String, String>> mList1, int resource, String[] from, int[] to)
        {
            super(context, (List<? extends Map<String, ?>>) mList1, resource, from, to);
            mInflater = LayoutInflater.from(context);
            this.mList1 = mList1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // super.getView may return a recycled view, so the background is cleared first;
            // otherwise a shaded row could pass its shade to an unread one.
            View itemView = super.getView(position, convertView, parent);

            // position here excludes the header, so it indexes mList directly.
            String shu = mList.get(position).get("rec_datetime");
            itemView.setBackgroundResource(0);

            // Uses the same exact-match rule on rec_datetime as OnSuccess, so shaded rows are the
            // ones with chknew Y.
            if (checke.equals("1"))
            {
                for (String temp : splitStringArray)
                {
                    if (shu.equals(temp))
                    {
                        itemView.setBackgroundResource(R.drawable.darkgray);
                    }
                }
            }

            return itemView;
        }
    }
}
