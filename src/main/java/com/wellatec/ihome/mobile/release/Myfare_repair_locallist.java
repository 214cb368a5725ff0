/*
 * Shows a list of repair threads fetched by two chained HTTP GETs, and highlights the threads
 * whose times match a comma-separated list saved in shared preferences. onCreate reads the stored
 * account and that time list, then asks the server for the account's comid, iintid and ihid. On
 * that "iintid" reply the shared callback sends the second request, and its "locallist" reply
 * fills mList. Both requests go through RemoteProc, which shows a progress dialog and passes the
 * body to the callback or calls onFail. SpecialAdapter paints the matching rows, and a tap opens
 * the detail screen for that row's threadid.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import it.sauronsoftware.base64.Base64;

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

import tool.FnToolString;

public class Myfare_repair_locallist   extends Activity  {

	private String comid;
	private String iintid;
	private String ihid;
	private Context cont;
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
	/**
	 * Rows for the adapter: each map holds one thread's JSON fields plus chknew and ctime. The
	 * adapter holds this same list, so it is cleared and refilled in place and then notified.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
    private HashMap<String, String> item;
    private int threadid;
    private String uname;
    private String upass;
    private String xno22t;
    /**
     * Comma-separated times read from preferences and compared with each row's fdatetime and
     * replytime.
     */
    private String xno22s; 
    private Integer xno22 = 0;
    /**
     * These two are set only when xno22t is neither empty nor "0". Nothing resets them, so getView
     * keeps highlighting after the preference is cleared.
     */
    private String[] splitStringArray;
    private String checke = "0";



    protected void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.main_repair_locallist);
		
		cont=this;		
		
		threadid = 0;
		
        SharedPreferences settingsr = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
        uname = settingsr.getString("iextid", "");   //使用者帳號       
        upass = settingsr.getString("iextpasswd", ""); //使用者密碼  
        
        xno22t = settingsr.getString("xno22t", ""); 
        xno22s = settingsr.getString("xno22", ""); 
        if(!xno22s.equals("") && !xno22s.equals(null))  xno22 = Integer.valueOf(xno22s); 
        else  xno22s = "";      


		mListView = (ListView) findViewById(R.id.main_repair_locallist_listview1);

		LayoutInflater inflater = LayoutInflater.from(this);   		
        View header = inflater.inflate(R.layout.main_repair_locallist_list_title, null);
        // The header is added before setAdapter, so the ListView wraps the adapter and click
        // positions count the header as position 0.
        mListView.addHeaderView(header);
        
        // The from keys map to textView1 through textView6 in order. Each row also carries
        // threadid, replytime, chknew and ctime, which are not displayed.
        mSimpleAdapter = new SpecialAdapter(this, mList,
				R.layout.main_repair_locallist_list, new String[] {"seq","ftitle","fdatetime","rep","exe","clo"}, new int[] {
						R.id.main_repair_locallist_list_textView1,R.id.main_repair_locallist_list_textView2,R.id.main_repair_locallist_list_textView3,R.id.main_repair_locallist_list_textView4,
						R.id.main_repair_locallist_list_textView5,R.id.main_repair_locallist_list_textView6});
        
        
        mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);	
 

        
        // First request of the chain: the stored password is Base64-decoded, and both values are
        // URL-encoded. The reply with func "iintid" triggers the list request inside the callback.
        getData(MyfareStartup.location_str + "/mobile_and/get_iintid.php?iextid="+Uri.encode(uname.trim())+"&passwd="+Uri.encode(Base64.decode(upass.trim())));     

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			

  		  	@Override
  		  	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
  		  			long arg3) {  			
  			try {
  				// arg2 counts the header row, so the map is read through getItemAtPosition, which
  				// maps past the header, rather than from mList by index. The detail screen
  				// receives only the threadid.
  				@SuppressWarnings("unchecked")
  				HashMap<String, String> item = (HashMap<String, String>) arg0.getItemAtPosition(arg2); 
  				String sThreadid = item.get("threadid");
  				Intent intent0 = new Intent(Myfare_repair_locallist.this, Myfare_repair_locallist_detail.class);
  				intent0.putExtra("threadid",sThreadid);
  				startActivityForResult(intent0,0);  
  			} catch (Exception e) {
  				e.printStackTrace();
  			}
  		  	}			
		});                
    }

	/**
	 * Back replaces this screen with Myfare_repair and finishes it. Every key, back included,
	 * returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			Intent intent0 = new Intent(Myfare_repair_locallist.this, Myfare_repair.class);
			startActivity(intent0); 
			Myfare_repair_locallist.this.finish();   
		}	
		return false;
    }   
    /**
     * Each call creates a new RemoteProc because an AsyncTask instance can execute only once. The
     * shared callback gets the result on the UI thread.
     */
    public void getData(String url)
	{
		RemoteProc remoteProc = new RemoteProc(this, callback);
		remoteProc.execute(url);
	}
	public void ShowDialog(String ti,String msg) {      
        try {
	        AlertDialog.Builder b = new AlertDialog.Builder(this); 
	        b.setTitle(ti);
	        b.setMessage(msg);
	        b.setPositiveButton("確定",new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            }
	        });
	        b.show();
        } catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Dispatches on the reply's func field and ignores any other func value. mList is cleared on
     * every reply, the iintid one included, before func is read.
     */
    HttpCallback callback = new HttpCallback()
	{
		public void OnSuccess(String result) throws JSONException
		{
		   mList.clear();

		   
		   JSONObject jsonObj = new JSONObject(result);//建立JSONObject
		   String funccode = jsonObj.getString("func");
		   if(funccode.equals("locallist"))
		   {
		       // Example: xno22t "t1,t2" gives {"t1","t2"}, and a row whose replytime is "t2" gets
		       // chknew "Y" and ctime "t2". If several times match, ctime keeps the last one in
		       // split order.
		       if(!xno22t.equals("") && !xno22t.equals("0")){
			       splitStringArray = xno22t.split(",");
			       checke = "1";
		       }
			   JSONArray jsonArray = new JSONArray(new JSONObject(result).getString("data"));
			   for (int i = 0; i < jsonArray.length(); i++) { 
	        	JSONObject jsonData = jsonArray.getJSONObject(i);
	  
	        	item = new HashMap<String, String>();
	
	        	
	        	item.put("seq", jsonData.getString("seq"));
	        	item.put("threadid", jsonData.getString("threadid"));        	
	        	item.put("ftitle", jsonData.getString("ftitle"));
	        	item.put("fdatetime", jsonData.getString("fdatetime"));
	        	item.put("replytime", jsonData.getString("replytime"));
	        	item.put("rep", jsonData.getString("rep"));
	        	item.put("exe", jsonData.getString("exe"));
	        	item.put("clo", jsonData.getString("clo"));			        	
	        	item.put("chknew", "N");
	        	item.put("ctime", "");
	        	
			       if(checke.equals("1")){
		        	for( String ctime : splitStringArray )
		        	{
		        		if(jsonData.getString("fdatetime").equals(ctime) || jsonData.getString("replytime").equals(ctime)) {
		        			item.put("ctime", ctime); 
		        			item.put("chknew", "Y");			        			
		        		}
		        	}  
			       }
	        	mList.add(item); 
			   }
		        // After the list is built, the saved times and count are reset to "" and "0" in
		        // preferences, so later visits do not split them again. The launcher badge is then
		        // set to FnTotalOperationUnread's count, read after apply.
		        SharedPreferences settingsw = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		        SharedPreferences.Editor editor = settingsw.edit();     
		        xno22 = 0;
		        xno22t = "";         
		        xno22s = ""+xno22;
		        editor.putString("xno22t", xno22t);
		        editor.putString("xno22", xno22s);                      
		        editor.apply();
		        int unreadCount = FnToolString.FnTotalOperationUnread(getApplicationContext());  
			    FnToolString.FnSetShortcutBadger(getApplicationContext(),unreadCount);
			    mSimpleAdapter.notifyDataSetChanged();
		   }else if(funccode.equals("iintid"))
		   {
				// The server-issued ids feed the list request; they are trimmed but not
				// URL-encoded.
				comid = jsonObj.getString("comid");
				iintid = jsonObj.getString("iintid");
				ihid = jsonObj.getString("ihid");
				getData(MyfareStartup.location_str + "/mobile_and/u_locallist.php?comid="+comid.trim()+"&iintid="+iintid.trim()+"&ihid="+ihid.trim());	  
		   }   
			   
		}  
		
		public void onFail() {
			ShowDialog("系統提示", "無法連線請確認網路連線!");            
		}

	};
 
	/**
	 * Runs one GET off the UI thread behind a progress dialog, then routes the body to the
	 * callback's OnSuccess or onFail.
	 */
	public class RemoteProc extends AsyncTask<String, String, String>
	{
		private Context context;
		private ProgressDialog mProgressDialog;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

		HttpCallback callback = null;

		public RemoteProc(Context _context, HttpCallback _callback)
		{
			context = _context;
			callback = _callback;

			// Built here and shown in onPreExecute. It is cancelable, but cancelling only hides
			// the dialog and the request keeps running.
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
		}

		protected void onPreExecute()
		{
			super.onPreExecute();
			mProgressDialog.show();
		}

		protected String doInBackground(String... url)
		{
			// Stays null on any non-200 status or exception. The finally block shuts the
			// connection manager down in every case.
			String response = null;

			HttpGet httpGet = new HttpGet(url[0]);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try
			{
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200)
				{
					response = EntityUtils.toString(httpResponse.getEntity());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				httpClient.getConnectionManager().shutdown();
			}

			return response;
		}
		
		protected void onProgressUpdate(String... progress) {  	        
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	    }

		protected void onPostExecute(String result)
		{
			try
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
				// A null result makes equals throw, and the outer catch turns that into onFail. An
				// empty body, a JSONException or any other exception from OnSuccess also ends in
				// onFail.
				if(result.equals(""))
				{
					callback.onFail();
				}
				else
				{
					try {
						callback.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onFail();
					}
				}
			}
			catch(Exception ex)
			{
				callback.onFail();
			}
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
        super.onActivityResult(requestCode, resultCode, data); 

    }
	protected void onResume()
	{
        super.onResume();
	}
	protected void onPause()
	{
        super.onPause();
	}	
	/**
	 * Extends SimpleAdapter only to colour the rows whose post or reply time is among the saved
	 * times.
	 */
	public class SpecialAdapter extends SimpleAdapter{

		  private int[] colors = new int[] { 0x00000000, 0xD0FF0000 };
	
		  private List<? extends Map<String, ?>> mList1;
		  Map<Integer,Boolean>   map= new HashMap<Integer,Boolean>();
			
	
			public View getView(int position,View convertView,ViewGroup parent){
				View view = super.getView(position,convertView,parent);

				// position here excludes the header, so it indexes mList directly.
				HashMap<String, String> item = mList.get(position);
				String fdatetime = item.get("fdatetime");
				String replytime = item.get("replytime");	
				
				// The background is reset first because convertView may be a recycled row that was
				// highlighted before.
				view.setBackgroundColor(colors[0]);
				// highlight rows whose post or reply time is among the pushed times
				if(checke.equals("1")){
			        	for( String ctime : splitStringArray )
			        	{
			        		if(fdatetime.equals(ctime) || replytime.equals(ctime)) 
			        		{
				        		view.setBackgroundResource(R.drawable.darkgray);			        			
			        		}
			        	}
				}	
				return view;
			}			
			
		  LayoutInflater mInflater;
		
		  public SpecialAdapter(Context context, 
		    List<HashMap<String, String>> data, int resource, String[] from,
		    int[] to) {
		   super(context, data, resource, from, to);
		   mInflater = LayoutInflater.from(context);
		   mList1 = data;
		  }
	}
}
