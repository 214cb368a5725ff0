/*
 * Shows the group activities the signed-in user has joined, fetched as JSON from a server, and
 * lets the user leave one by tapping its row. onCreate reads the user's ids from shared
 * preferences and starts a fetch. getData runs a RemoteProc task that downloads the reply off the
 * main thread and passes it to the shared callback. The callback branches on the reply's "func"
 * field: a list reply refills mList, which backs the adapter, and a leave reply shows the outcome
 * and, once confirmed, asks for the list again. gettitle and g_o2_id2 carry the tapped row from
 * the click handler to the leave reply.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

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

public class Myfare_butler_act_3a6cata extends Activity{
	public String	g_sdate,g_stat,g_started,g_over,g_id,g_title, g_type;
	/**
	 * comid, iintid and hid come from preferences and go into every request; gettitle and g_o2_id2
	 * are written on a row tap and read when the leave reply arrives.
	 */
	public String	g_oid,comid,iintid,uident,hid, g_cata1,
	bhr_order_cata,bhr_order_3cata,bhr_order_place1,bhr_order_place2,user_type,bhr_order_week,
	bhr_order_time_range_s,bhr_order_time_range_e,order_time_choice,dtype,g_cata2,art_link,
	art_date,art_title,art_link2,art_date2,art_title2,iintid2,g_o2_id2,gettitle;
	private ListView mListView,mListView2;
	/**
	 * Each map is one row; its keys are the ones written in OnSuccess, and the adapter shows five
	 * of them.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> mList2 = new ArrayList<HashMap<String, String>>();
	private SpecialAdapter mSimpleAdapter;
	private SpecialAdapter2 mSimpleAdapter2;
	private HashMap<String, String> item;
	private HashMap<String, String> item2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.main_butler_act_3a6cata);
		SharedPreferences sp = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);   
		comid = sp.getString("comid", "");  
		iintid = sp.getString("iintid", "");
		uident = sp.getString("uident", "");
		hid = sp.getString("hid", "");
		
		//獲取傳過來得欄位資料
		Intent intent = getIntent();
		// The launching intent must carry extras, or getExtras() is null and onCreate throws;
		// cata1 is kept only to forward to the next screen.
		g_cata1 = (String) intent.getExtras().get("cata1");
		g_cata2= (String) intent.getExtras().get("cata2");
		
		mListView = (ListView) findViewById(R.id.main_butler_art_2cata_listview1);
		// The header takes list position 0, so the rows in mList start at position 1.
		mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_butler_act_3a1cata_title, null));
		// The passed-in cata2 is replaced with an empty string before the URL is built, so the fid
		// parameter here is always empty.
		g_cata2="";//預設判斷所有類型的資料
		String url = MyfareStartup.location_str+"/mobile_and/get_listactivity.php?curr_comid="+comid+"&iintid="+iintid+"&ihid="+hid+"&fid="+g_cata2;
		this.getData(url);
		Log.d("=============",MyfareStartup.location_str+"/mobile_and/get_listactivity.php?curr_comid="+comid+"&iintid="+iintid+"&ihid="+hid+"&fid="+g_cata2);
	    // The adapter is created after the fetch starts, which works because the task delivers its
	    // result on the main thread only after onCreate has returned.
	    mSimpleAdapter = new SpecialAdapter(this, mList,
				R.layout.main_butler_act_3a1cata_list, new String[] { "title2","sdate", "stat",
						"started","over"}, new int[] { R.id.main_butler_hsr_route_list_textView1,
						R.id.main_butler_hsr_route_list_textView3,
						R.id.main_butler_hsr_route_list_textView5,
						R.id.main_butler_hsr_route_list_textView7,
						R.id.main_butler_hsr_route_list_textView9});
		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);
		ImageButton 	mygare_main_butler_choice = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn2); 		
		mygare_main_butler_choice.setOnClickListener(new View.OnClickListener()   
	            {  
	                public void onClick(View v)   
	                {  
	                	// requestCode 0 is not checked on return; only the result code matters in
	                	// onActivityResult.
	                	Intent intent = new Intent(Myfare_butler_act_3a6cata.this, Myfare_butler_act_2a4cata.class);
						intent.putExtra("cata1", g_cata1);
						intent.putExtra("cata2", g_cata2);
						startActivityForResult(intent, 0);   	   
	                }               
	            });
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    		try{ 
	    			// For the header row this yields no map, so item.get throws and the empty
	    			// catch ignores the tap.
	    			HashMap<String, String> item = (HashMap<String, String>)parent.getItemAtPosition(position);
					
					String itemIintid = item.get("iintid");
					// The row's creator id matches the signed-in user's id, so leaving is refused
					// and no request is sent.
					if (iintid.equals(itemIintid)) {
						ShowDialog("系統提示", "尊貴的顧客，您無法退出自己建立的揪團活動!");	
					}else{

					// These are stored in fields because the reply to the leave request is handled
					// later, in the callback, which reads them.
					gettitle = item.get("title2");	
					g_o2_id2 = item.get("id");
					new AlertDialog.Builder(Myfare_butler_act_3a6cata.this).setTitle("系統提示").setMessage("尊貴的顧客，請問您是否確定退出-"+gettitle+"-這項揪團活動?")
						.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//act=0 為退出
								String url = MyfareStartup.location_str+"/mobile_and/put_new_member.php?type=0&act=0&iintid="+iintid+"&o2_id="+g_o2_id2;
								getData(url);
							}
						}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
					}
	    		}catch(Exception e){
	    			
	    		}
	    	}
	    });
}
	
	/**
	 * Binds each map in mList to the row layout as SimpleAdapter does; its getView returns the
	 * view that SimpleAdapter builds.
	 */
	public class SpecialAdapter extends SimpleAdapter {
		private int[] colors = new int[] { 0x000000ff,0xd00000ff };

		public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
			super(context, items, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			HashMap<String, String> map = mList.get(position);
			return view;
		}
	}
	public class SpecialAdapter2 extends SimpleAdapter {
		private int[] colors = new int[] { 0x000000ff,0xd00000ff };

		public SpecialAdapter2(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
			super(context, items, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			HashMap<String, String> map = mList2.get(position);
			return view;
		}
	}
	//使用非同步的方式取資料
	public void getData(String url) {
		 
	    // A new task is built on every call because an AsyncTask instance can be executed only
	    // once.
	    RemoteProc rp = new RemoteProc(this,callback);
	    rp.execute(url);
	}
	
	public class RemoteProc extends AsyncTask<String , String, String> {
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	    private ProgressDialog mProgressDialog;
	    private Context context;
	    HttpCallback callback = null;
	    
	    public RemoteProc(Context context,HttpCallback callback){
	    	this.context = context;
	    	this.callback = callback;
	    	mProgressDialog = new ProgressDialog(context);
	    	mProgressDialog.setMessage("處理中...");
	    	mProgressDialog.setIndeterminate(false);
	    	mProgressDialog.setMax(100);
	    	mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    	// Cancelling closes only the dialog; the download goes on and its result is still
	    	// delivered.
	    	mProgressDialog.setCancelable(true);
	    }
	    
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        mProgressDialog.show();
		}
	
	    @Override
		protected String doInBackground(String... url) {
	    	
	    	String tmpStr = null;
			// Only the first URL is used; surrounding whitespace is trimmed.
			HttpGet httpReq = new HttpGet(url[0].trim());
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpReq);
				// A status other than 200, or any exception, leaves tmpStr null, and onPostExecute
				// handles that as a failure.
				if (response.getStatusLine().getStatusCode() == 200) {
					tmpStr = EntityUtils.toString(response.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on both success and error, so the client's connections are closed for every
				// request.
				httpClient.getConnectionManager().shutdown();
	    	}    	
			return tmpStr;
	    }
	
	    @Override
		protected void onProgressUpdate(String... progress) {
	    	// Expects the first progress value to be an integer string.
	    	mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	    }
	 
	    @Override
		protected void onPostExecute(String resultData) {
	    	//進行元件回收
	    	try{
	    		mProgressDialog.dismiss();
	    		// Dismissal errors are ignored so that delivering the result below always goes
	    		// ahead.
	    		mProgressDialog = null;
	    	}catch (Exception e) {
	    		
	    	}
	    	//回傳資料
	    	try{
	    		// A null body makes equals throw, and the outer catch turns that into onFail, just
	    		// as an empty body does.
	    		if (!resultData.equals(""))
	    			try {
						// A JSONException from the callback is printed and onFail is called.
						callback.OnSuccess(resultData);
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onFail();
					}
	    		else 
	    			callback.onFail();
	    	}
	    	catch(Exception e) {
	    		callback.onFail();
	    	}
	    }
	}
	/**
	 * Set up as a field initializer, so it already exists when onCreate first calls getData.
	 */
	HttpCallback callback = new HttpCallback(){
		@Override
		public void OnSuccess(String resultStr) throws JSONException{
            JSONObject json = new JSONObject(resultStr);
              
            String func = json.getString("func");
            //取得揪團活動列表
            if (func.equals("listactivity"))
            {
            	// "list_add" holds the array as a string, so it is parsed a second time.
            	JSONArray arr = new JSONArray(json.getString("list_add"));
            	// The list is emptied only for a list reply.
            	mList.clear();
                if (arr.length() != 0)
                {
                    for (int i = 0; i < arr.length(); i++)
                    {
                        JSONObject o = arr.getJSONObject(i);
                        // Only rows whose "over" is "N" or "-" are kept; a row with "Y", for
                        // example, is skipped, so the list can end up empty.
                        if(o.getString("over").equals("N")||o.getString("over").equals("-")){
                    	item = new HashMap<String, String>();
                    	item.put("id", o.getString("id"));
                        item.put("iintid", o.getString("iintid"));
                        item.put("stat", o.getString("stat"));
                        item.put("type", o.getString("type"));
                        item.put("sdate", o.getString("start_date"));
                        item.put("started", o.getString("started"));
                        item.put("over", o.getString("over"));
                    	item.put("title2",o.getString("title"));
                    	mList.add(item);
                        }
                    }
                }
                // Runs even when no row was added, so an empty reply clears the visible list.
                mSimpleAdapter.notifyDataSetChanged();
            }
            
            //檢查退出該揪團活動
            if (func.equals("member_ass_action")) {
            	JSONObject jobj = new JSONObject(resultStr);
            	// "0" means the server refused the leave request; any other value counts as
            	// success.
            	dtype = jobj.getString("stat");
            	if (dtype.equals("0")) {
            		ShowDialog("系統提示","退團程序失敗。");
            	}else {
            		new AlertDialog.Builder(Myfare_butler_act_3a6cata.this).setTitle("系統提示:").setMessage("已成功退出"+gettitle+"揪團活動！").setPositiveButton("OK",new DialogInterface.OnClickListener(){
            			public void onClick(DialogInterface dlg, int sumthin) {
            				//重新載入所有該客戶參加的揪團活動
            				g_cata2="";//預設判斷所有類型的資料

            		        // The list reloads only after the user taps OK, and that reply comes
            		        // back through this same callback as "listactivity".
            		        getData(MyfareStartup.location_str+"/mobile_and/get_listactivity.php?curr_comid="+comid+"&iintid="+iintid+"&ihid="+hid+"&fid="+g_cata2);
            			}
            		}).show();
            	}	
            }
		}
		@Override
		public void onFail(){
				// Shown for network errors, non-200 replies, empty bodies and JSON errors.
				ShowDialog("系統提示","無法連線請確認網路連線!");
		}
	};
	
	//跳出對話框
	public void ShowDialog(String title, String message)
    {
        // Any failure while building the dialog, including a null title or message, is ignored and
        // no dialog appears.
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title.toString());
            builder.setMessage(message.toString());
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dlg, int sumthin) { }
            });
            builder.show();
        }
        catch (Exception ex) { }
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Result code 2 from the child screen closes this screen with the same code, so the result
		// passes further up the chain of screens.
		if(resultCode == 2){
			this.setResult(2);
			this.finish();

		}
	}
}
