/*
 * Shows the detail page of one group activity: it downloads the activity's data as JSON over HTTP
 * GET, fills text views and two lists (pictures and member names), and offers actions whose
 * visibility depends on the "t3" extra. Every request goes through getData, which starts a
 * RemoteProc task; its result comes back on the UI thread to the single callback dc, which picks a
 * branch by the reply's "func" field. The picture adapter starts one DownloadImageTask per
 * non-empty file name, which fetches and downsamples the image. Result codes 2 and 3 from child
 * screens, and code 2 after a successful close, finish this screen so the caller can react.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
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

/**
 * Activity state is kept in plain fields: the adapters read mList and mList2 directly, and dc
 * writes the g_* strings that the button handlers later pass on as extras.
 */
public class Myfare_butler_act_4a1detail extends Activity {
    /**
     * Picture rows, one map per file name under key "pic2"; owned by mSimpleAdapter and rebuilt on
     * every listactivity_info reply.
     */
    private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
    /**
     * Member rows, one map per member name under key "jlist"; owned by mSimpleAdapter2 and rebuilt
     * together with mList.
     */
    private ArrayList<HashMap<String, String>> mList2 = new ArrayList<HashMap<String, String>>();
    private HashMap<String, String> item;
    private HashMap<String, String> item2;
    private ListView mListView,mListView2;
    private SpecialAdapter mSimpleAdapter;
	private SpecialAdapter2 mSimpleAdapter2;
	Button btn6,btn7;
    public TextView date_dis = null;
    public TextView order_place = null;
    /**
     * Most of these strings hold the last listactivity_info reply and stay null until that reply
     * arrives; comid and iintid come from preferences and go into every request URL.
     */
    public String bhp_order_week ,time_range_s ,time_range_e ,time_part
                 ,bhp_art_title ,bhp_art_date ,bhp_art_link ,bhp_art_3cata ,g_dtitle ,g_dmname ,g_drange ,g_dlocal ,g_daddress ,g_cata1, g_cata2
                 ,g_glat ,g_gloing ,g_gopen ,g_ginfo ,g_goverdate ,g_gpeople ,g_oid ,g_sdate ,g_edate ,a_people ,g_pic ,dtype
                 ,g_gcost ,comid ,uident ,iintid ,user_type ,hid ,t3 ,a_old ,countp;
    /**
     * maxpeople, nowpeople and leftpeople are recomputed on each listactivity_info reply to decide
     * whether joining is still possible; g_count holds the member count.
     */
    public int a_young ,a_male ,a_female ,leftpeople ,maxpeople ,nowpeople ,g_count;
    
    /**
     * Pieces of the comma-separated "pic" value, one per picture row.
     */
    public String[] splitStringArray;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout must be set before any findViewById, the buttons must be
        // configured before listeners are attached, and the adapters must exist before getData,
        // because the reply fills their lists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_butler_act_4a1detail);
        // Empty strings are the fallback for missing keys, and these values are concatenated into
        // the request URLs as they are.
        SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
        user_type = settings.getString("uident","");	
        hid = settings.getString("hid","");	
        comid = settings.getString("comid","");
        uident = settings.getString("uident","");
        iintid = settings.getString("iintid","");
        
        //get intent
        Intent myIntent = getIntent();
        // The launching intent must carry extras, and t3 must be present, because t3.equals is
        // called on it below; cata1, cata2 and oid are passed on to every child screen.
        g_cata1 = (String)myIntent.getExtras().get("cata1");
        g_cata2 = (String)myIntent.getExtras().get("cata2");
        g_oid = (String)myIntent.getExtras().get("oid");
        t3 = (String)myIntent.getExtras().get("t3");
        
        // t3 selects the action set: "1" keeps imbtn2 and imbtn10 and hides joinlist, imbtn3 and
        // imbtn4; "2" hides imbtn2 and imbtn10 and enables the other three; "3" keeps only imbtn2;
        // "4" and "x" hide all four image buttons and keep joinlist. Any other value leaves the
        // layout defaults. INVISIBLE keeps the hidden buttons' space in the layout.
        if (t3.equals("1")) {
            ((ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn2)).setEnabled(true);
            ((ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn10)).setEnabled(true);
            
            Button btn = (Button) findViewById(R.id.main_butler_act_joinlist);
            btn.setEnabled(false);btn.setVisibility(View.INVISIBLE);
            
            ImageButton imb1 = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn3);
            imb1.setEnabled(false);imb1.setVisibility(View.INVISIBLE);
            ImageButton imb2 = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn4);
            imb2.setEnabled(false);imb2.setVisibility(View.INVISIBLE);
        }else if (t3.equals("2")) {
            ImageButton imb0 = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn2);
            imb0.setEnabled(false);imb0.setVisibility(View.INVISIBLE);
            ImageButton imb10 = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn10);
            imb10.setEnabled(false);imb10.setVisibility(View.INVISIBLE);
            
            ((Button) findViewById(R.id.main_butler_act_joinlist)).setEnabled(true);
            ((ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn3)).setEnabled(true);
            ((ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn4)).setEnabled(true);
        }else if (t3.equals("3")) {
            ((ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn2)).setEnabled(true);
            
            ImageButton imb10 = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn10);
            imb10.setEnabled(false);imb10.setVisibility(View.INVISIBLE);
            Button btn = (Button) findViewById(R.id.main_butler_act_joinlist);
            btn.setEnabled(false);btn.setVisibility(View.INVISIBLE);
            ImageButton imb1 = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn3);
            imb1.setEnabled(false);imb1.setVisibility(View.INVISIBLE);
            ImageButton imb2 = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn4);
            imb2.setEnabled(false);imb2.setVisibility(View.INVISIBLE);
            
        }else if (t3.equals("4")) {
            ImageButton imb0 = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn2);
            imb0.setEnabled(false);imb0.setVisibility(View.INVISIBLE);
            
            ImageButton imb10 = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn10);
            imb10.setEnabled(false);imb10.setVisibility(View.INVISIBLE);
            ((Button) findViewById(R.id.main_butler_act_joinlist)).setEnabled(true);
            
            ImageButton imb1 = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn3);
            imb1.setEnabled(false);imb1.setVisibility(View.INVISIBLE);
            ImageButton imb2 = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn4);
            imb2.setEnabled(false);imb2.setVisibility(View.INVISIBLE);
        }else if (t3.equals("x")) {
            ImageButton imb0 = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn2);
            imb0.setEnabled(false);imb0.setVisibility(View.INVISIBLE);
            
            ImageButton imb10 = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn10);
            imb10.setEnabled(false);imb10.setVisibility(View.INVISIBLE);
            ((Button) findViewById(R.id.main_butler_act_joinlist)).setEnabled(true);
            
            ImageButton imb1 = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn3);
            imb1.setEnabled(false);imb1.setVisibility(View.INVISIBLE);
            ImageButton imb2 = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn4);
            imb2.setEnabled(false);imb2.setVisibility(View.INVISIBLE);
        }
        
        // Header views are added before setAdapter because older Android versions reject
        // addHeaderView after an adapter is set.
        mListView2  = (ListView)findViewById(R.id.main_butler_art_3detail_listview2);
        mListView2.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_butler_act_4a1detail_list_title2,null));
        mListView  = (ListView)findViewById(R.id.main_butler_art_3detail_listview1);
        mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_butler_act_4a1detail_list_title,null));
        
        // The "pic2" binding only matters to the superclass; SpecialAdapter.getView replaces the
        // bound row with its own gallery row.
        mSimpleAdapter = new SpecialAdapter(this , mList, R.layout.main_butler_act_4a1detail_list,
                new String[] {"pic2"}, 
                new int[] {R.id.main_butler_hsr_time_list_textView1});
        mSimpleAdapter2 = new SpecialAdapter2(this , mList2, R.layout.main_butler_act_4a1detail_list2,
                new String[] {"jlist"},
                new int[] {R.id.main_butler_hsr_time_list_textView1});
        
       //開始帶入查詢值
        mListView.setItemsCanFocus(true); 
        mListView.setAdapter(mSimpleAdapter);
        mListView.setTextFilterEnabled(true);
        mListView2.setItemsCanFocus(true); 
        mListView2.setAdapter(mSimpleAdapter2);
        mListView2.setTextFilterEnabled(true);
        
        // First load; dc handles the reply in its listactivity_info branch, which fills both lists
        // and all detail fields.
        getData(MyfareStartup.location_str +"/mobile_and/get_listactivity_info.php?curr_comid="+comid+"&iintid="+iintid+"&o2_id="+g_oid);
        btn6=(Button)findViewById(R.id.main_butler_act_joinlist);
        // btn6 is the same joinlist button configured above, so its visibility follows t3. Request
        // code 0 routes the child's result codes 2 and 3 through onActivityResult.
        btn6.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v ){
                Intent intent = new Intent ();
                intent.setClass(Myfare_butler_act_4a1detail.this,Myfare_butler_act_4a3memlist.class);
                intent.putExtra("cata1",g_cata1);
                intent.putExtra("cata2",g_cata2);
                intent.putExtra("oid",g_oid)  ;
                intent.putExtra("t3",t3)  ;
                startActivityForResult(intent,0);
             }
        });
        btn7=(Button)findViewById(R.id.main_butler_act_msgbroad);
        // g_dtitle is set only once the first listactivity_info reply has been handled, so a click
        // before that passes null as "dtitle".
        btn7.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v ){
                Intent intent = new Intent ();
                intent.setClass(Myfare_butler_act_4a1detail.this,Myfare_butler_act_4a4msg.class);
                intent.putExtra("cata1",g_cata1);
                intent.putExtra("cata2",g_cata2);
                intent.putExtra("oid",g_oid)  ;
                intent.putExtra("dtitle",g_dtitle)  ;
                intent.putExtra("t3",t3)  ;
                startActivityForResult(intent,0);
             }
        });
        
        
        
        
        ((ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn2)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(Myfare_butler_act_4a1detail.this)
                .setTitle("系統提示")
                .setMessage("是否確定要參與本活動?")
                .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent ();
                        intent.setClass(Myfare_butler_act_4a1detail.this,Myfare_butler_act_5a4add.class);
                        intent.putExtra("cata1",g_cata1);
                        intent.putExtra("cata2",g_cata2);
                        intent.putExtra("oid",g_oid)  ;
                        intent.putExtra("t3",t3);
                        startActivityForResult(intent,0);       
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        
                    }
                })
                .show();
            }
        });
        
        ((ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn10)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(Myfare_butler_act_4a1detail.this)
                .setTitle("系統提示")
                .setMessage("是否要將本活動加入興趣列表?")
                .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                       getData(MyfareStartup.location_str+"/mobile_and/put_new_member.php?act="+"1"+"&iintid="+iintid+"&o2_id="+g_oid+"&comid="+comid+"&type=1");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        
                    }
                })
                .show();
            }
        });
        
        ((ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn4)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                        Intent intent = new Intent ();
                        intent.setClass(Myfare_butler_act_4a1detail.this,Myfare_butler_act_4a6fixact.class);
                        intent.putExtra("local",g_dlocal);
                        intent.putExtra("people",g_gpeople);
                        intent.putExtra("cost",g_gcost);
                        intent.putExtra("overdate",g_goverdate);
                        intent.putExtra("info",g_ginfo);
                        intent.putExtra("oid",g_oid)  ;
                        intent.putExtra("cata1",g_cata1);
                        intent.putExtra("cata2",g_cata2);
                        intent.putExtra("t3",t3);
                        startActivityForResult(intent,0);       
            }
        });
        ((ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn3)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(Myfare_butler_act_4a1detail.this)
                .setTitle("系統提示")
                .setMessage("是否確定要關閉本揪團活動?")
                .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                       getData(MyfareStartup.location_str+"/mobile_and/update_new_activity.php?o2_id="+g_oid+"&del=1"+"&iintid="+iintid);
                       Log.d("=============",MyfareStartup.location_str+"/mobile_and/update_new_activity.php?o2_id="+g_oid+"&del=1"+"&iintid="+iintid);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        
                    }
                })
                .show();
            }
        });

    }
    
    /**
     * The single callback shared by all RemoteProc tasks of this screen. A JSONException thrown
     * here reaches RemoteProc.onPostExecute, which then calls onFail. A reply whose func matches
     * no branch is ignored.
     */
    HttpCallback dc =new HttpCallback() {
        @Override
        public void OnSuccess(String result) throws JSONException {
            
            JSONObject object =new JSONObject(result);
            // A reply without "func" throws a JSONException before any branch runs, so nothing is
            // updated and onFail shows the connection dialog.
            String _getFunc = object.getString("func");
            
            if (_getFunc.equals("listactivity_info")) {
                // Both lists are cleared first so that a reload replaces rows instead of appending
                // duplicates.
                mList.clear();
                mList2.clear();
                JSONObject object2 =new JSONObject(result);
                // Each getString throws if its key is missing, which stops the branch before any
                // view or list adapter is refreshed.
                g_dtitle = object2.getString("title");
                g_dmname = object2.getString("m_name");
                g_drange = object2.getString("range");
                g_dlocal = object2.getString("local");
                g_daddress = object2.getString("address");
                g_gloing = object2.getString("glong");
                g_glat = object2.getString("lat");
                g_gpeople = object2.getString("people");
                g_gcost = object2.getString("cost");
                g_gopen = object2.getString("open");
                g_goverdate = object2.getString("over_date");
                g_ginfo = object2.getString("info");
                g_sdate = object2.getString("sdate");
                g_edate = object2.getString("edate");
                a_people = object2.getString("a_people");
                g_pic=object2.getString("pic");
                
                String s = g_pic;
                // Example: "a.jpg,b.jpg" splits into two rows. An empty "pic" splits into one
                // empty string, giving one row that SpecialAdapter shows without starting a
                // download.
                splitStringArray = s.split(",");
                for( String temp : splitStringArray ){
                    item = new HashMap<String, String>();
                    item.put("pic2",temp );
                    mList.add(item);
                    countp = countp + "1";
                }
                TextView g_name1 = (TextView)findViewById(R.id.main_butler_ds_shopname);g_name1.setText(g_dtitle);
                TextView g_name2 = (TextView)findViewById(R.id.main_butler_act_starttime);g_name2.setText(g_sdate);
                TextView g_name3 = (TextView)findViewById(R.id.main_butler_act_endtime);g_name3.setText(g_edate);
                TextView g_name4 = (TextView)findViewById(R.id.main_butler_act_loc1);g_name4.setText(g_daddress);
                TextView g_name5 = (TextView)findViewById(R.id.main_butler_act_loc2);g_name5.setText(g_dlocal);
                TextView g_name6 = (TextView)findViewById(R.id.main_butler_act_startman);g_name6.setText(g_dmname);
                
                TextView g_name10 = (TextView)findViewById(R.id.main_butler_act_maxpeople);g_name10.setText(g_gpeople);
                
                TextView g_name9 = (TextView)findViewById(R.id.main_butler_act_cost);g_name9.setText(g_gcost);
                TextView g_name11 = (TextView)findViewById(R.id.main_butler_act_overtime);g_name11.setText(g_goverdate);
                TextView g_name12 = (TextView)findViewById(R.id.main_butler_act_actnote);g_name12.setText(g_ginfo);
                // An empty a_people shows "0"; the same view is overwritten below when the
                // activity is full.
                if ((!a_people.equals("")) && (!a_people.equals(null))) {
                    TextView g_name13 = (TextView)findViewById(R.id.main_butler_act_male);g_name13.setText(a_people);
                } else {
                    TextView g_name13 = (TextView)findViewById(R.id.main_butler_act_male);g_name13.setText("0");
                }
                
                // member_list is read as text and parsed as an array; each element's "name"
                // becomes one member row.
                JSONArray members = new JSONArray(object2.getString("member_list"));
                for(int i=0; i<members.length(); i++) {       
                    JSONObject jsonobj = members.getJSONObject(i); 
                    item2 = new HashMap<String, String>();
                    item2.put("jlist",jsonobj.getString("name") );
                    mList2.add(item2);
               }
               
               g_count = mList2.size();
               
               ImageButton imb0 = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn2);
               ImageButton imb10 = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn10);
               // Example: people "10" and a_people "10" give leftpeople 0, so both join buttons
               // are disabled and the count text is replaced with the full notice; an empty
               // a_people counts as 0. A non-numeric value throws NumberFormatException, which
               // RemoteProc's outer catch turns into onFail.
               maxpeople = Integer.valueOf(g_gpeople);
               nowpeople = a_people.equals("") ? 0 : Integer.valueOf(a_people);
               leftpeople = maxpeople - nowpeople;
               if (leftpeople <= 0) {
                   imb0.setEnabled(false);
                   imb10.setEnabled(false);
                   TextView g_name13 = (TextView)findViewById(R.id.main_butler_act_male);g_name13.setText("---本活動已額滿---");
               }
               
               // Both adapters are notified only after both lists are complete, so each list
               // redraws once per reply.
               mSimpleAdapter.notifyDataSetChanged();
               mSimpleAdapter2.notifyDataSetChanged();
             
            } else if (_getFunc.equals("member_ass_action")){
                JSONObject o =new JSONObject(result);
                // A stat of "0" means failure; any other value is treated as success.
                dtype = o.getString("stat");
                if (dtype.equals("0")) {
                    ShowDialog("系統提示","活動興趣列表加入失敗。");
                } else {
                    new AlertDialog.Builder(Myfare_butler_act_4a1detail.this)                    
                    .setTitle("系統提示:")
                    .setMessage("已經將活動加入興趣列表！")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                     public void onClick(DialogInterface dialog, int which) {
                         
                     }
                        })
                     .show();
                }
            } else if (_getFunc.equals("update_activity")){
                JSONObject o =new JSONObject(result);
                // Same convention as above: a stat of "0" means the close failed.
                dtype = o.getString("stat");
                if (dtype.equals("0")) {
                    ShowDialog("系統提示","無法關閉揪團活動。");
                } else {
                    new AlertDialog.Builder(Myfare_butler_act_4a1detail.this)                    
                    .setTitle("系統提示:")
                    .setMessage("揪團活動已關閉！")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                     public void onClick(DialogInterface dialog, int which) {
                         //回上一頁 要再重新整理上一頁
                         Intent intent = new Intent ();
                         // Opens the category screen, then sets result 2 and finishes. Code 2 is
                         // the same code this class's onActivityResult treats as "finish and pass
                         // on".
                         intent.setClass(Myfare_butler_act_4a1detail.this,Myfare_butler_act_2a2cata.class);
                         intent.putExtra("cata1",g_cata1);
                         intent.putExtra("cata2",g_cata2);
                         intent.putExtra("oid",g_oid)  ;
                         intent.putExtra("t3",t3)  ;
                         Myfare_butler_act_4a1detail.this.startActivityForResult(intent,0);
                         Myfare_butler_act_4a1detail.this.setResult(2);
                         Myfare_butler_act_4a1detail.this.finish();
                     }
                        })
                     .show();
                }
            }
        }
        
        @Override
        public void onFail() {
            // Reached on a null or empty body, a non-200 status, a network error, or any exception
            // raised by OnSuccess.
            ShowDialog("系統提示","無法連線請確認網路連線!");
            
        }
    }; 
    
    //取得與送出資料
  public void getData(String str) {
        // A new task per call is required, because an AsyncTask instance can be executed only
        // once; parallel calls each get their own progress dialog.
        new RemoteProc(this,dc).execute(new String[] { str });
  }
  
//下載放在 RemoteProc中
  public class RemoteProc extends AsyncTask<String, String, String> {
        public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
        HttpCallback dc =null;
        private ProgressDialog mProgressDialog;
        private Context context;
  
        public RemoteProc(Context context ,HttpCallback dcf) {
            this.context = context;
            dc = dcf;
            // The dialog is built in the constructor, so it already exists when onPreExecute shows
            // it on the UI thread.
            mProgressDialog=new ProgressDialog(context);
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
  
        @Override
        protected String doInBackground(String... req) {
  
            // result stays null on a non-200 status or on any exception; onPostExecute turns null
            // into onFail.
            String result = null;
            HttpGet httpRequest = new HttpGet(req[0].trim());
            Log.d("DEBUG",req[0].trim());
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                HttpResponse httpResponse = client.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == 200) 
                    result = EntityUtils.toString(httpResponse.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each request uses its own client, so shutting down its connection manager here
                // frees the connection whether the call succeeded or not.
                client.getConnectionManager().shutdown();
            }
            return result;
        }
  
        protected void onProgressUpdate(String... progress) {
            // Progress values arrive as strings and are parsed as percentages of the dialog's
            // maximum of 100.
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }
        
        @Override
        protected void onPostExecute(String result) {
            try {
                // Dismissal errors are swallowed so that the callback below still runs.
                mProgressDialog.dismiss();
                mProgressDialog=null;
            } catch(Exception e) {
                
            }
            try {
                // A null result throws NullPointerException here, which the outer catch turns into
                // onFail; an empty body also goes to onFail.
                if(!result.equals("")) {
                   try {
                        dc.OnSuccess(result);
                   } catch (JSONException e) {
                        e.printStackTrace();
                        dc.onFail();
                   }
                } else {
                    dc.onFail();
                }
            }catch(Exception e) {
                dc.onFail();
            }
        }
  }
  
  
  /**
   * Any exception from building or showing the dialog is swallowed, so a failed dialog cannot
   * abort the callback that called it.
   */
  public void ShowDialog(String title,String msg){
      try {
        new AlertDialog.Builder(Myfare_butler_act_4a1detail.this)
        .setTitle(title.toString())
        .setMessage(msg.toString())
        .setPositiveButton("確定", new DialogInterface.OnClickListener(){
         public void onClick(DialogInterface dialog, int which) {
             
         }
            })
         .show();
      } catch(Exception e) {
          
      }
  }
  
  /**
   * Picture list adapter. Each row shows only an image and starts its own asynchronous download.
   */
  public class SpecialAdapter extends SimpleAdapter {
      private int[] colors = new int[] { 0x00ff, 0xD00000FF };

      private List<? extends Map<String, ?>> mList1;
      LayoutInflater mInflater;

      Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
      public SpecialAdapter(Context context, List<HashMap<String, String>> data,
            int resource, String[] from, int[] to) {
        // mList1 is the same list as the outer mList, since both refer to the data passed in.
        super(context, data, resource, from, to);
        mInflater = LayoutInflater.from(context);
        mList1 = data;
    }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // The bound view from the superclass is discarded, and convertView is never reused, so
        // every getView call inflates a new row and starts a new download for a non-empty name.
        View view = super.getView(position, convertView, parent);
        
        HashMap<String, String> map = mList.get(position);
        
        // each row is inflated fresh from the gallery layout
        view = mInflater.inflate(R.layout.main_butler_act_7gallery_list,null);
        
        // The gallery row layout is shared with other screens, so its buttons and text fields are
        // hidden here to leave only the picture visible.
        Button btnd1 = (Button) view.findViewById(R.id.main_repair_publist_detail_list_btn1);
        btnd1.setEnabled(false);
        btnd1.setVisibility(View.INVISIBLE);
        Button btnd2 = (Button) view.findViewById(R.id.main_repair_publist_detail_list_btn2);
        btnd2.setEnabled(false);
        btnd2.setVisibility(View.INVISIBLE);
        
        TextView et1 = (TextView) view.findViewById(R.id.main_repair_publist_list_detail_textView1);
        et1.setEnabled(false);
        et1.setVisibility(View.INVISIBLE);
        TextView et2 = (TextView) view.findViewById(R.id.main_repair_publist_list_detail_textView2);
        et2.setEnabled(false);
        et2.setVisibility(View.INVISIBLE);
        TextView et4 = (TextView) view.findViewById(R.id.main_repair_publist_list_detail_textView4);
        et4.setEnabled(false);
        et4.setVisibility(View.INVISIBLE);
        
        
        String pz1;
        // Empty names skip the download entirely. Otherwise the activity-level status text is set
        // to a loading notice, and DownloadImageTask later changes it to a done notice.
        if ((!mList1.get(position).get("pic2").toString().equals(""))) {
            TextView g_name13 = (TextView)findViewById(R.id.main_butler_act_actname);g_name13.setText("-圖片載入中，請稍後-");
            pz1 = mList1.get(position).get("pic2").toString();
            String imageUrl = MyfareStartup.location_str+"/o2_img/"+pz1;
            
             ImageView imgView = (ImageView) view.findViewById(R.id.main_repair_publist_list_detail_pic1);
             // The tag carries the URL to DownloadImageTask, which reads it in doInBackground.
             imgView.setTag(imageUrl.trim());
             //create an instance
             DownloadImageTask download = new DownloadImageTask();
             download.execute(imgView);
        }

        return view;
      }

  }
  
  /**
   * Loads one image for the ImageView it is given, reading the URL from the view's tag.
   */
  public class DownloadImageTask extends AsyncTask<ImageView,String,Bitmap> {
      ImageView imageView = null;  
        @Override
        protected Bitmap doInBackground(ImageView... imageViews) {  
            // The view is kept in a field so onPostExecute can put the bitmap into it on the UI
            // thread.
            this.imageView = imageViews[0];
            return download_Image((String)imageView.getTag() );
        }
        @Override
        protected void onPostExecute(Bitmap result) {        
           try {
               // Runs even when the download failed: the status text still changes, and a null
               // bitmap clears the image.
               TextView g_name13 = (TextView)findViewById(R.id.main_butler_act_actname);
               g_name13.setText("-載入完畢-");
               imageView.setImageBitmap(result);
           }catch(Exception e) {
               
           }
        }
        /**
         * Two passes: the first reads only the image bounds, and the second decodes pixels with a
         * power-of-two sample size so that the longer side ends near 400. Failures are logged and
         * return null.
         */
        private Bitmap download_Image(String url) {
            Bitmap bm = null;
            InputStream is = null, is2 = null;
            try {
                URL aURL = new URL(url);
                
                //this part to know the original size of the image
                URLConnection conn = aURL.openConnection();
                conn.connect();
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inPreferredConfig=Bitmap.Config.RGB_565;
                o.inJustDecodeBounds = true;
                o.inPurgeable=true;
                o.inInputShareable=true;
                is = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                BitmapFactory.decodeStream(bis,null,o);        
                final int REQUIRED_SIZE =400;
                
                int scale = 1;
               // Example: for 1600x1200, 400/1600 = 0.25, and log(0.25)/log(0.5) = 2, so scale = 4
               // and the decode is 400x300. For 1000 px, the ratio 0.4 gives 1.32, which rounds to
               // 1, so scale = 2 and the side is 500. Images of 400 px or less keep scale 1.
               if (o.outHeight > REQUIRED_SIZE || o.outWidth > REQUIRED_SIZE) 
                    scale = (int) Math.pow(
                            2,
                            (int) Math.round(Math.log(REQUIRED_SIZE
                                    / (double) Math.max(o.outHeight, o.outWidth))
                                    / Math.log(0.5)));
                
                //this part decodes the image with the computed sample size
                URLConnection conn2 = aURL.openConnection();
                conn2.connect();
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inPreferredConfig=Bitmap.Config.RGB_565;
                o2.inPurgeable=true;
                o2.inInputShareable=true;
                // RGB_565 uses two bytes per pixel, which halves memory compared with the default
                // ARGB_8888.
                o2.inSampleSize=scale;
                is2 = conn2.getInputStream();
                BufferedInputStream bis2 = new BufferedInputStream(is2);        
                bm = BitmapFactory.decodeStream(bis2,null,o2);
                bis.close();
                is.close();
                bis2.close();
                is2.close();
            } catch (IOException e) {
                Log.e("Hub", "Error getting the image from server : " + e.getMessage().toString());
            } finally {
                // Closing again in finally also covers an IOException thrown before the explicit
                // closes; closing an already closed stream is a no-op.
                try { if (is != null) is.close(); } catch (IOException e) { }
                try { if (is2 != null) is2.close(); } catch (IOException e) { }
            }
            return bm;
        }
    }
  
  /**
   * Member list adapter; rows are bound by SimpleAdapter's default "jlist" to text view mapping.
   */
  public class SpecialAdapter2 extends SimpleAdapter {
      private int[] colors = new int[] { 0x00ff, 0xD00000FF };

      public SpecialAdapter2(Context context, List<HashMap<String, String>> data,
            int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
      }

  @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        
        HashMap<String, String> map = mList2.get(position);

       
        return view;
    }

  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     // Result codes 2 and 3 from any child screen are passed up and close this screen as well, so
     // a chain of screens unwinds. Other codes, such as RESULT_CANCELED (0) after the back key,
     // leave it open.
     super.onActivityResult(requestCode, resultCode, data);
    
     if (resultCode == 2){
            setResult(2);
            this.finish();
     } else if (resultCode == 3){
         setResult(3);
         this.finish();
     }
  }
  
}
