/*
 * Lists the resident's saved delivery addresses from the server and lets them be added, edited or
 * deleted. onCreate reads the login values from shared preferences and builds the query URL.
 * getData then runs HttpAsyncTask, whose background GET returns the response body. onPostExecute
 * hands that body to getJson, which fills data, binds the ListView and installs the tap and
 * long-press listeners. A tap or the add button opens store_menu4_three2 with the address fields
 * in a Bundle. A confirmed long press posts a delete on a new thread, which stores the reply in
 * ResultMsg and signals myMessageHandler; the handler then shows a notice and restarts this page.
 * The left-side menu buttons switch to the other store sections.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class store_menu4_two2 extends Activity {

    /**
     * Base address of the address-list endpoint; the query string is appended in onCreate.
     */
    private static String strURL = MyfareStartup.location_str + "/myfare_resident/mobile_app_api/special_shop/get_ord_address.php";
    /**
     * Placeholder value only: onCreate overwrites it before the first request is made.
     */
    private static String  mainURL= strURL +"?comid=899&iintid=RZMXRCNU&atype=1";
    /**
     * Static, so the delete thread started from the long-press dialog reads the same values
     * onCreate loaded from preferences.
     */
    private static String comid,iintid,custid;
    /**
     * Endpoint that receives the form-encoded delete request built in the long-press handler.
     */
    private static String urlPOST= MyfareStartup.location_str + "/myfare_resident/mobile_app_api/special_shop/put_ord_addr_del.php";


    //設定
    private static String aid=null;

    private ImageView bt_Previous;
    private TextView l_c_title;
    private ImageView add_Address;//新增

    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it stays up while the address
     * list downloads.
     */
    ProgressDialog mProgressDialog;
    /**
     * One map per address, in server order. The adapter shows it, and the click and long-press
     * handlers read it by list position, so row positions and list indexes must stay aligned.
     * getJson only appends to it; after a delete the page restarts, so the new activity starts
     * from a new, empty list.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

    private ListView listview;
    private View MeunBarView;
    private LinearLayout MeunLinearLayout;
    private ImageView bt_menu1,bt_menu2,bt_menu3,bt_menu4;
    /**
     * Static and written by the delete worker thread, then read on the main thread in
     * myMessageHandler; it is null when the request failed.
     */
    private static String ResultMsg;
    private static final int GUI_OK = 0;// 狀態
    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and may show dialogs.
     */
    Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {//這個是主要用於子緒決定要作啥事情==>也是一種callback的方式.........
            switch (msg.what) {
                case GUI_OK:
                    // Success needs a "1" somewhere after the first character of the reply. For
                    // example, {"r":1} has it at index 5 and passes; a reply that is exactly "1"
                    // gives index 0 and shows nothing. A null reply also shows nothing.
                    if(ResultMsg != null && ResultMsg.indexOf("1")>0){//表示刪除成功
                        AlertDialog.Builder bld_msg=new AlertDialog.Builder(store_menu4_two2.this);
                        bld_msg.setTitle("系統提示");
                        bld_msg.setMessage("親愛的住戶您好，你建立的一筆送貨地址已刪除，謝謝。");
                        bld_msg.setCancelable(false);
                        bld_msg.setPositiveButton("知道了",new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog,int which){
                                //這裡是關閉對話框
                                dialog.dismiss();
                                //都完成了之後遞回進入本頁
                                Intent intent = new Intent(store_menu4_two2.this,store_menu4_two2.class);
                                // Starting a new copy of this page runs onCreate again, which
                                // reloads the list from the server. finish() removes the old copy
                                // so Back does not return to the list that still shows the deleted
                                // row.
                                startActivityForResult(intent, 0);
                                store_menu4_two2.this.finish();
                            }
                        });//
                        Dialog dialog = bld_msg.create();
                        dialog.show();
                    }
                    break;
            }
        }
    };
    /**
     * 按鈕事件  新增   使用動態設定
     */
    private View.OnClickListener btAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the same edit screen as a row tap, with the same seven keys: aid is "add"
            // instead of a server id, and all other fields are empty.
            Intent intent = new Intent(store_menu4_two2.this,store_menu4_three2.class);
            Bundle bundle = new Bundle();
            bundle.putString("aid","add");
            bundle.putString("iname","");
            bundle.putString("itel", "");
            bundle.putString("addr", "");
            bundle.putString("uid", "");
            bundle.putString("city", "");
            bundle.putString("roads", "");
            intent.putExtras(bundle);
            // Uses request code 1, like a row tap; this class does not override onActivityResult,
            // so the returned result is not read here.
            startActivityForResult(intent, 1);
        }
    };
    /**
     * 按鈕事件 回上頁   使用動態設定
     */
    private View.OnClickListener btPreviousListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // Unlike the side-menu buttons, back does not call finish(), so this page stays on the
            // stack under store_menu4_one.
            Intent intent = new Intent(store_menu4_two2.this,store_menu4_one.class);
            startActivityForResult(intent, 0);
        }
    };
    /**
     * 按鈕事件 左選單 1
     */
    private View.OnClickListener btmenu1Listener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            //這裡是關閉頁面
            Intent intent = new Intent(store_menu4_two2.this,store_menu1_one.class);
            // Each side-menu button starts its section's first page and then closes this one, so
            // pages do not pile up on the stack.
            startActivityForResult(intent, 0);
            store_menu4_two2.this.finish();
        }
    };
    /**
     * 按鈕事件 左選單 2
     */
    private View.OnClickListener btmenu2Listener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            //這裡是關閉頁面
            Intent intent = new Intent(store_menu4_two2.this,store_menu2_one.class);
            startActivityForResult(intent, 0);
            store_menu4_two2.this.finish();
        }
    };
    /**
     * 按鈕事件 左選單 3
     */
    private View.OnClickListener btmenu3Listener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            //這裡是關閉頁面
            Intent intent = new Intent(store_menu4_two2.this,store_menu3_one.class);
            startActivityForResult(intent, 0);
            store_menu4_two2.this.finish();
        }
    };
    /**
     * 按鈕事件 左選單 4
     */
    private View.OnClickListener btmenu4Listener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            //這裡是關閉頁面
            Intent intent = new Intent(store_menu4_two2.this,store_menu4_one.class);
            // Goes to the same page as the back button, but finishes this page as well.
            startActivityForResult(intent, 0);
            store_menu4_two2.this.finish();
        }
    };

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Must come before setContentView; Android rejects window features requested after content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.store_menu4_two2);



        // step 1 抓取APP的內建值...................................................
        SharedPreferences sp = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
        // Each value defaults to "" when it has never been saved, so the URL is then sent with
        // empty parameters.
        comid = sp.getString("comid", ""); // 取出
        iintid = sp.getString("iintid", ""); // 取出
        custid = sp.getString("custid", ""); // 取出


        // The iintid query value is taken from custid; the stored iintid is not used. Example:
        // comid "12" and custid "0912" give get_ord_address.php?comid=12&iintid=0912.
        mainURL= strURL + "?comid=" +comid+ "&iintid=" +custid;

        // The request can start before the views below are looked up. onPostExecute is queued on
        // the main thread, which is still busy in onCreate, so getJson runs only after this method
        // returns; setContentView has already run, so findViewById for the list works.
        getData(mainURL);


        // step 2 設定畫面相關設定.............................................................
        //画面的設定
        //下面是連到 內容頁的  點選功能......................................................
        //設定 左上方回到上一頁動作
        bt_Previous = (ImageView) findViewById(R.id.bt_Previous);
        bt_Previous.setOnClickListener(btPreviousListener);
        //設定 中間title  回到上一頁
        l_c_title = (TextView) findViewById(R.id.list_contect_title1);
        l_c_title.setOnClickListener(btPreviousListener);
        //設定 "新增"按鈕
        add_Address=(ImageView) findViewById(R.id.add_address);
        add_Address.setOnClickListener(btAddListener);
        //設定onclick 事件.............................................................
        //設定左側檔案.................................................................
        MeunBarView = View.inflate(this, R.layout.store_menu1_main , null);
        MeunLinearLayout = (LinearLayout) findViewById(R.id.store_meun_lay1);
        MeunLinearLayout.addView(MeunBarView);
        //左側功能選單........................................................................
        //第1個按鈕
        bt_menu1 = (ImageView) findViewById(R.id.store_menu_imgbut1);
        bt_menu1.setOnClickListener(btmenu1Listener);
        //第2個按鈕
        bt_menu2 = (ImageView) findViewById(R.id.store_menu_imgbut2);
        bt_menu2.setOnClickListener(btmenu2Listener);
        //第3個按鈕
        bt_menu3 = (ImageView) findViewById(R.id.store_menu_imgbut3);
        bt_menu3.setOnClickListener(btmenu3Listener);
        //第4個按鈕
        bt_menu4 = (ImageView) findViewById(R.id.store_menu_imgbut4);
        // Only the fourth menu button gets its image replaced here; the other three keep their
        // images from the layout.
        bt_menu4.setImageDrawable(getResources().getDrawable(R.drawable.store_menu_icon04));
        bt_menu4.setOnClickListener(btmenu4Listener);


    }

    //======Start=========HTTP取得資訊相關function============================
    public void getData(String URL) {
        // A new task is made on every call, because an AsyncTask instance can run only once.
        HttpAsyncTask atask = new HttpAsyncTask();
        atask.execute(URL);
    }

    /**
     * Blocking call that must run off the main thread. It returns the body with its lines joined.
     * It returns "Did not work!" when the entity has no content stream, and "" when any exception
     * occurs. The connection manager is shut down in every case.
     */
    public static String GET(String url) {
        InputStream inputStream = null;
        String result = "";
        // create HttpClient
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
            HttpEntity httpEntity = httpResponse.getEntity();
            inputStream = httpEntity.getContent();
            // convert inputstream to string
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
            }else {
                result = "Did not work!";
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }
    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        // Lines are joined with no separator, so line breaks in the reply are dropped; decoding
        // uses the platform default charset.
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        try {
            while((line = bufferedReader.readLine()) != null) {
                result += line;
            }
        } finally {
            // The stream is closed even when reading fails; the exception still goes to the
            // caller.
            inputStream.close();
        }
        return result;
    }
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {//整個Async包成一個Class後面的String是表示其類型==>參考底下他的引數描述
        @Override
        protected void onPreExecute() {//這個是啟動前設定
            super.onPreExecute();
            // Shown on the main thread before doInBackground starts.
            mProgressDialog = new ProgressDialog(store_menu4_two2.this);
            mProgressDialog.setTitle("系統提示");
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }
        @Override
        protected String doInBackground(String... urls) { //背景處理
            // Only the first URL is used; getData always passes exactly one.
            return GET(urls[0]);
        }
        @Override
        protected void onPostExecute(String result) {//背景處理完的結果處理
            // An empty body (the value GET returns after an exception) skips parsing and leaves
            // the list empty. The dialog is dismissed in both cases, provided getJson returns
            // normally.
            if (result.length() > 0) {
                getJson(result.toString());
            }
            mProgressDialog.dismiss();
        }
    }
    /**
     * 這個是資料取得放地點
     * 這裡要注意的是 as裡的 json 語法與
     * 裡面 的 key值都有大小寫問題
     * @param json
     * @return
     */
    public String getJson(String json) {
        // Parses the reply and binds the list, and sets the tap and long-press behaviour on it;
        // the returned String is always empty. Any JSONException, from bad JSON, a missing "data"
        // array or a missing key, is rethrown unchecked, so none of the binding after the loop
        // runs.
        try {
            //這是全JSON
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.length();
            //內容是 data:[]
            JSONArray array = jsonObject.getJSONArray("data");
            for (int m = 0, len = array.length(); m < len; m++) {
                // Each element must have all seven keys; getString throws when any key is missing.
                JSONObject mObject = array.getJSONObject(m);
                //宣告動態陣列
                Map<String, Object> map = new HashMap<String, Object>();
                //這裡就將資料放進去了.................................................

                map.put("aid", mObject.getString("aid"));
                map.put("iname", mObject.getString("iname"));
                map.put("itel", mObject.getString("itel"));
                map.put("addr", mObject.getString("addr"));
                map.put("uid", mObject.getString("uid"));
                map.put("city", mObject.getString("city"));
                map.put("roads", mObject.getString("roads"));
                // Only the last element gets the "(預設資料)" label. With three entries, only m = 2
                // gets it, and the others get "". With an empty array, no row gets it.
                if(((len-1)) == m){//最後一筆
                    map.put("Defdata", "(預設資料)");
                }else{
                    map.put("Defdata", "");
                }
                //設定data
                data.add(map);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        //將數組的陣列連接到自訂的適配器
        // columnName 區分要從那一個欄位開始取值...............
        // columnId 要新增到哪一個欄位去............................
        String[] columnName = new String[] {"iname", "itel","addr","Defdata"};
        int[] columnId= new int[] {R.id.tvDeliveryUserName,R.id.tvPhone,R.id.tvAddressee,R.id.tvDefdata};
        final SpecialAdapter adapter = new SpecialAdapter(store_menu4_two2.this, data, R.layout.store_menu4_two2_listview, columnName, columnId);

        //找到自己需要的控制組件
        listview = (ListView) findViewById(R.id.listView);
        listview.setAdapter(adapter);
        //將事件監聽一條條的設定
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                store_menu4_two2.this.listview.getItemAtPosition(position).toString();
                //這裡要跳出來讓你選
                Intent intent = new Intent();
                // The seven values copied from the row let the edit screen fill in its fields for
                // this address.
                intent.setClass(store_menu4_two2.this,store_menu4_three2.class);
                //
                Bundle bundle = new Bundle();
                //包裝
                bundle.putString("aid", data.get(position).get("aid").toString());
                bundle.putString("iname", data.get(position).get("iname").toString());
                bundle.putString("itel", data.get(position).get("itel").toString());
                bundle.putString("addr", data.get(position).get("addr").toString());
                bundle.putString("uid", data.get(position).get("uid").toString());
                bundle.putString("city", data.get(position).get("city").toString());
                bundle.putString("roads", data.get(position).get("roads").toString());


                intent.putExtras(bundle);

                //Activity之間傳遞參數功能，主要是透過bundle來達成。
                //相當於startActivity()的功能 ActivityForResult
                startActivityForResult(intent, 1);//最後的1代表判定碼
            }
        });
        //listview單項內容長按響應   刪除
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                AlertDialog.Builder bld_msg=new AlertDialog.Builder(store_menu4_two2.this);
                bld_msg.setTitle("系統提示");
                bld_msg.setMessage("確認刪除嗎?");
                bld_msg.setCancelable(false);
                bld_msg.setPositiveButton("確認",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog,int which){
                        //直接進入存取頁面..................................................
                        //這裡要進入傳送訊息場景.............................................
                        //這裡要先造個全新的執行緒.............................................
                        new Thread() {
                            // A new Message for each delete thread, filled in and sent once when
                            // the request ends.
                            Message m = new Message();
                            public void run() {
                                //這個是放入要傳遞的變數..........................................
                                HttpPost httpPost = new HttpPost(urlPOST);//包裝
                                // The form sends act=del, together with the company id, custid as
                                // iintid, and the aid of the pressed row.
                                List nameValuePairs = new ArrayList();//這個是將取得的資料先放進集合中..........................................
                                nameValuePairs.add(new BasicNameValuePair("act", "del"));
                                nameValuePairs.add(new BasicNameValuePair("comid", comid));
                                nameValuePairs.add(new BasicNameValuePair("iintid", custid));
                                nameValuePairs.add(new BasicNameValuePair("aid", data.get(position).get("aid").toString()));
                                //上傳到伺服器........................................
                                ResultMsg = null;
                                DefaultHttpClient client = new DefaultHttpClient();
                                try {
                                    // The form body is URL-encoded as UTF-8.
                                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    HttpResponse httpResponse = client.execute(httpPost);
                                    //傳回
                                    ResultMsg = EntityUtils.toString(httpResponse.getEntity());
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (ClientProtocolException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    // Shut down in finally so the client's connections are
                                    // released whether or not the request succeeded.
                                    client.getConnectionManager().shutdown();
                                }
                                // The message is sent even after an exception; myMessageHandler
                                // decides what to show from ResultMsg.
                                m.what = GUI_OK;
                                //下面屬於原始程序的部分...........................................
                                myMessageHandler.sendMessage(m);
                            }
                        }.start();//這是把我初歷化成new Thread立的的物件引動起來..................
                        //直接進入存取頁面end...................................................
                    }
                });
                // Cancel only closes the dialog; nothing is sent to the server.
                bld_msg.setNegativeButton("取消",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog,int which){
                        //這裡是關閉對話框
                        dialog.dismiss();
                    }
                });//
                Dialog dialog = bld_msg.create();
                dialog.show();
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
        return "";
    }
    public class SpecialAdapter extends SimpleAdapter{
        /**
         * The constructor passes every argument straight to SimpleAdapter.
         */
        public SpecialAdapter(Context context, List<Map<String, Object>> data,
                              int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Uses SimpleAdapter's normal row binding unchanged; getView is the place to change
            // how each row looks.
            View view =  super.getView(position, convertView, parent);
            return view;
        }
    }



}
