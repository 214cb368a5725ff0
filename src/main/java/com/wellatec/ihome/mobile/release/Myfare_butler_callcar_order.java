/*
 * Lets the user pick a pickup hour and minute, then passes the pair to the date screen. onCreate
 * calls getData on taxi_time.php, whose RemoteProc task fetches the body in the background and
 * hands it to the callback dc, which fills mList with minutes and mList2 with hours from the JSON
 * and refreshes both adapters. Clicking a row stores its value in time_hour or time_minute and
 * shows it; the image button joins them as choice_time and starts
 * Myfare_butler_callcar_order_date. A result code of 2 from that screen is passed up with
 * setResult(2) and closes this screen as well.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_callcar_order extends Activity{
	
	public String user_type;
	public String hsr_date;
	public String hsr_week;
	public String station;
	private ListView mListView;
	private ListView mListView2;
	private SpecialAdapter mSimpleAdapter;
	private SpecialAdapter mSimpleAdapter2;
    private ArrayList<HashMap<String, String>> mList =
            new ArrayList<HashMap<String, String>>();
    
    private ArrayList<HashMap<String, String>> mList2 =
            new ArrayList<HashMap<String, String>>();    
    
    public TextView date_time_hour = null;
    public TextView date_time_minute = null;
    
    private HashMap<String, String> item;
    private HashMap<String, String> item2;
    
    public String time_hour = "";
    public String time_minute = "";
    public String choice_time = "";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_butler_callcar_order);
        
        SharedPreferences pref = getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
        user_type = pref.getString("uident", "");
      
        // Starting the request before the adapters exist works because onPostExecute runs on the
        // main thread, which cannot happen until onCreate has returned and mSimpleAdapter and
        // mSimpleAdapter2 are set.
        getData(MyfareStartup.location_str+"/mobile_and/taxi_time.php");
        
        mListView = (ListView) findViewById(R.id.main_butler_callcar_order_listview2);
        View view = LayoutInflater.from(this).inflate(R.layout.main_butler_callcar_order_list_title, null);
        // The header adds a row at position 0 with no data, so every data row sits one position
        // down: clicking the first minute row gives mList.get(0) at position 1. addHeaderView
        // comes before setAdapter, the order older ListView versions require.
        mListView.addHeaderView(view);
        
        mSimpleAdapter = new SpecialAdapter(this, mList,R.layout.main_butler_callcar_order_list,
            new String[] {"time_minute"},
            new int[] {R.id.main_butler_callcar_order_list_textView1});

        mListView.setItemsCanFocus(true);
        mListView.setAdapter(mSimpleAdapter);
        mListView.setTextFilterEnabled(true);	
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int arg2,
					long arg3) {
				 // A header click gets a null item from getItemAtPosition, so item.get throws and
				 // the catch leaves time_minute and the text view as they were.
				 try {
					 HashMap<String, String> item =
						 		(HashMap<String, String>)
						 		parent.getItemAtPosition(arg2);
					 
					 time_minute = item.get("time_minute");
					
					 date_time_minute = (TextView)(findViewById(R.id.main_butler_callcar_order_textView4));
					 date_time_minute.setText(time_minute);
					 
				}
				catch (Exception e){
				}				
			
			}
        	
        });
        
        // This list, bound to listview1, holds the hours from mList2, while mListView above, bound
        // to listview2, holds the minutes from mList.
        mListView2 = (ListView) findViewById(R.id.main_butler_callcar_order_listview1);
        View view2 = LayoutInflater.from(this).inflate(R.layout.main_butler_callcar_order_list_title, null);
        mListView2.addHeaderView(view2);
        
        mSimpleAdapter2 = new SpecialAdapter(this, mList2,R.layout.main_butler_callcar_order_list2,
            new String[] {"time_hour"},
            new int[] {R.id.main_butler_callcar_order_list2_textView1});

        mListView2.setItemsCanFocus(true);
        mListView2.setAdapter(mSimpleAdapter2);
        mListView2.setTextFilterEnabled(true);	
        mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int arg2,
					long arg3) {
				 try {
					 HashMap<String, String> item =
						 		(HashMap<String, String>)
						 		parent.getItemAtPosition(arg2);
					 
					 time_hour = item.get("time_hour");
					
					 date_time_hour = (TextView)(findViewById(R.id.main_butler_callcar_order_textView2));
					 date_time_hour.setText(time_hour);
					 
				}
				catch (Exception e){
				}				
			
			}
        	
        });        
        
        ImageButton imgbtn1 = (ImageButton)findViewById(R.id.main_butler_callcar_order_imbtn1);
        imgbtn1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	
            	// Both fields start as "" and are set only by row clicks, so the dialog shows
            	// until one hour row and one minute row have been picked.
            	if (time_hour.equals("") || time_minute.equals(""))
            	{
            		ShowDialog("系統提示","未選擇時間!");
            	}
            	else
            	{
            		
            		Intent intent = new Intent();      
        			intent.setClass(Myfare_butler_callcar_order.this, Myfare_butler_callcar_order_date.class);
        			
        			// An hour of "08" and a minute of "30" give the extra "08:30".
        			choice_time = time_hour + ":" + time_minute;
        			
        			intent.putExtra("choice_time", choice_time);
        			startActivityForResult(intent,0);
                	
            	}
            }
        });	
    }

	
 // progressBar / download dialog
 	public class RemoteProc extends AsyncTask<String, String, String> {
 			
 		private Context context;  			
 		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
 		private ProgressDialog mProgressDialog;
 		public RemoteProc(Context context, HttpCallback dc) {
 			this.context = context;
 			this.dc = dc;			

 			mProgressDialog = new ProgressDialog(context);
 			mProgressDialog.setMessage("處理中...");
 			mProgressDialog.setIndeterminate(false);
 			mProgressDialog.setMax(100);
 			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
 			mProgressDialog.setCancelable(true);
 		}
 		/**
 		 * Although declared after the constructor, this initializer runs before the constructor
 		 * body, so the dc passed in is not overwritten with null.
 		 */
 		HttpCallback dc = null;

 		@Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 			mProgressDialog.show();
 		}

 		/**
 		 * Trims the single URL and sends a GET; the body is returned only for status 200, so any
 		 * other status or any exception yields null. The connection manager is shut down in
 		 * finally, so each task uses and releases its own client.
 		 */
 		@Override
 		protected String doInBackground(String... url) {

 			String responseText = null;
 			String urlstr = url[0].trim();
 			HttpGet httpGet = new HttpGet(urlstr);
 			HttpClient httpClient = new DefaultHttpClient();
 			try {
 				HttpResponse response = httpClient.execute(httpGet);

 				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
 					HttpEntity entity = response.getEntity();

 					responseText = EntityUtils.toString(entity);
 				}
 			} catch (Exception e) {
 				e.printStackTrace();
 			} finally {
 				httpClient.getConnectionManager().shutdown();
 			}

 			return responseText;
 		}

 		// update progress bar
 		@Override
 		protected void onProgressUpdate(String... progress) {
 			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
 		}

 		@Override
 		protected void onPostExecute(String _responseText) {
 			// close progress bar
 			try {
 				// Any exception from dismissing is swallowed so the callback below still runs.
 				mProgressDialog.dismiss();
 				mProgressDialog = null;
 			}
 			catch (Exception ex)
 			{
 				
 			}
 			// A null response throws on equals and reaches onFail, as does an empty body; a
 			// JSONException from OnSuccess is only printed here, so no dialog is shown for it,
 			// while other exceptions from OnSuccess reach onFail through the outer catch.
 			try {
 				if (!_responseText.equals("")) {
 					try {
 						dc.OnSuccess(_responseText);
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
	 * Binds each row's map value to its text view through SimpleAdapter; getView returns the view
	 * the superclass bound, unchanged.
	 */
	public class SpecialAdapter extends SimpleAdapter
    {
        private int[] colors = new int[] { 0x000000ff, 0xd00000ff };
        public SpecialAdapter(Context context,
                List<HashMap<String, String>> items, int resource, String[] from, int[] to)
        {
            super(context, items, resource, from, to);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = super.getView(position, convertView, parent);
            HashMap<String, String> item =
            		(HashMap<String, String>)
            		getItem(position);
            return view;
        }
    }	
	
	public void getData(String url)
	{	
		new RemoteProc(this,dc).execute(url);
	}
	
	//http request call back
	HttpCallback dc = new HttpCallback() {
		// Clears both lists before parsing, so a failed parse leaves them empty or partly filled.
		// Only a func of "order" fills them; data_minute and data_hour are read with getString and
		// reparsed, which accepts either a nested array or a string holding array text. Each row
		// gets a new map, so no two rows share one.
		@Override
    	public void OnSuccess(String _data) throws JSONException
    	{
    		JSONObject obj = null;
    		mList.clear();
    		mList2.clear();
    		obj = new JSONObject(_data);
    		String func = obj.getString("func");
    		if (func.equals("order"))
    		{

    			JSONArray jsonarr = new JSONArray(obj.getString("data_minute"));

			
				for(int i=0; i< jsonarr.length(); i++) {
					JSONObject jsonobj = jsonarr.getJSONObject(i);
					item = new HashMap<String, String>();
					item.put("time_minute", jsonobj.getString("time_minute"));
					mList.add(item);
				}
				mSimpleAdapter.notifyDataSetChanged();
				
    			JSONArray jsonarr2 = new JSONArray(obj.getString("data_hour"));

				
				for(int i=0; i< jsonarr2.length(); i++) {
					JSONObject jsonobj = jsonarr2.getJSONObject(i);
					item2 = new HashMap<String, String>();
					item2.put("time_hour", jsonobj.getString("time_hour"));
					mList2.add(item2);
				}
				mSimpleAdapter2.notifyDataSetChanged();				
				
    		}
    		
    	}
    	@Override
    	public void onFail() 
    	{
    		ShowDialog("系統提示","無法連線請確認網路連線!");
    	}
	};	
	
	/**
	 * Shows a titled alert whose single button only closes it; any exception while building or
	 * showing it is swallowed.
	 */
	public void ShowDialog(String title, String msg){		
		
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
			builder.setTitle(title.toString());  
			builder.setMessage(msg.toString());  
			builder.setPositiveButton("確定",   
			  
				new DialogInterface.OnClickListener() {   
				    public void onClick(DialogInterface dialog, int which) { 
				    }   
				   });  
			builder.show(); 
		}
		catch (Exception ex)
		{
			
		}

	}	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			
		// a result of 2 closes this screen too
		if(resultCode==2)
		{
			// The date screen sends 2 when its own child returns 2, so one such result unwinds the
			// chain of screens back to the menu screen.
			setResult(2);	
			finish();
		}	
	}	
}
