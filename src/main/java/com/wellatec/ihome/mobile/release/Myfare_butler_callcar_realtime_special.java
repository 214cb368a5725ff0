/*
 * Lists the taxi companies for the community id stored in preferences and sends an immediate
 * dispatch request for the one the user confirms. onCreate reads comid, hid and iintid, builds the
 * list, and fetches the company list through getData, which runs RemoteProc and passes each reply
 * body to callback. callback branches on the reply's func: "order_detail" refills mList and shows
 * the first row's city_name, and "new_svc" reports the outcome of a dispatch request. After a
 * successful dispatch, the OK button opens Myfare_butler_callcar and closes this screen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class Myfare_butler_callcar_realtime_special extends Activity {

	/* butler call car Activity */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_callcar_realtime_special);
		
		// Each value falls back to an empty string when absent. comid, iintid and hid are appended
		// to the request URLs as stored.
		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
		comid = settings.getString("comid", "");
		hid = settings.getString("hid", "");
		iintid = settings.getString("iintid", "");
        user_type = settings.getString("uident", "");
		

		/* Initialize list view */
		mListView = (ListView) findViewById(R.id.main_butler_callcar_realtime_special_listview1);
		LayoutInflater lay=LayoutInflater.from(this);
		View head=lay.inflate(R.layout.main_butler_callcar_realtime_special_list_title, null);
		// The header must be added before setAdapter on older ListView versions, and it shifts
		// every click position up by one.
		mListView.addHeaderView(head);
		/* Initialize list view */
		
		
		/* Adapter */
		mSimpleAdapter = new SpecialAdapter(this, mList, R.layout.main_butler_callcar_realtime_special_list, new String[] {
				"car_name"}, new int[] { R.id.main_butler_callcar_realtime_special_list_textView1});	
		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);
        /* Adapter */
		
		/* Get data */
		getData(MyfareStartup.location_str + "/mobile_and/taxi_special_convoys.php?comid="+comid);
		/* Get data End */
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(
		    		AdapterView<?> parent, 
		    		View view, 
		    		int position, 
		    		long id) {
		    		try {
						@SuppressWarnings("unchecked")
						HashMap<String, Object> map = (HashMap<String, Object>) parent
								.getItemAtPosition(position);
						car_name = (String) map.get("car_name");
		    			// callback only puts "car_name" into the row maps, so car_tel is null
		    			// here.
		    			car_tel = (String) map.get("car_tel");
		    			
		    			team_name = (TextView)findViewById(R.id.main_butler_callcar_realtime_special_list_textView4);
		    			// The header label is updated before the check below, so it shows the
		    			// tapped name even for the fixed-text row.
		    			team_name.setText(car_name);

						// A row equal to this fixed text returns without a dialog, so no request
						// is sent.
						if(car_name.equals("目前暫無提供計程車行資料")){
							return;
						}
						else
						{
							new AlertDialog.Builder(Myfare_butler_callcar_realtime_special.this)
							.setTitle("系統提示")
							.setMessage("系統將通知社區管理中心為您執行立即派車服務")
							.setNegativeButton("取消",new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog,int i){  
								}   
								}) 
							.setPositiveButton("確定",new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog,int i){  
				            		// Runs a second RemoteProc with the same callback. Its reply
				            		// is expected to carry func "new_svc". Uri.encode escapes the
				            		// company name for the query string.
				            		getData(MyfareStartup.location_str + "/mobile_and/put_taxi_service.php?p1=3&p2=1&ra=1&comid=" + comid + "&iintid=" + iintid + "&hid=" + hid + "&tn=" + Uri.encode(car_name));
								}  
								}).show();
						}
					} catch (Exception e) {
					}
			    }
		    });		
	}
	
	/**
	 * Only forwards to super, so nothing returned by a started screen is used.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Binds each row map's "car_name" value to the row's first text view.
	 */
	public class SpecialAdapter extends SimpleAdapter{
		private int[]colors=new int[]{0x000000ff,0xd00000ff};  
		
		public SpecialAdapter(Context context, List<HashMap<String, String>> mList, int resource, String[] from, int[] to) {
			super(context, mList, resource, from, to);
		}  
	 	@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	          View view=super.getView(position, convertView, parent);
	          HashMap<String, String> item = mList.get(position);
	          
	          return view;
	    }
	}	
	
	
	
	/**
	 * Fetches one URL with HTTP GET behind a progress dialog and passes the body, or null on
	 * error, to callback on the main thread.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private Context context;
		private ProgressDialog mProgressDialog;
		HttpCallback callback = null;

		public RemoteProc(Context context, HttpCallback callback) {
			this.context = context;
			this.callback = callback;
			mProgressDialog = new ProgressDialog(this.context);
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
		protected String doInBackground(String... aurl) {
			// Only the first URL argument is used, with surrounding whitespace trimmed.
			HttpGet hpg = new HttpGet(aurl[0].trim());
			String rtn = null;
			HttpClient hc = new DefaultHttpClient();
			try {
				HttpResponse hr = hc.execute(hpg);
				// A non-200 status leaves rtn null.
				if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity he = hr.getEntity();
					rtn = EntityUtils.toString(he);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				hc.getConnectionManager().shutdown();
			}
			return rtn;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e) {
			}
			
			// A null result throws in result.equals, and the outer catch turns it into onFail.
			// Runtime exceptions thrown from OnSuccess reach onFail the same way.
			try {
				if (result.equals("")) {
					callback.onFail();
				} else {
					try {
						callback.OnSuccess(result);
					} catch (JSONException e) {
						// A malformed body is printed and the connection dialog is shown.
						e.printStackTrace();
						callback.onFail();
					}
				}
				
			} catch (Exception ex) {
				callback.onFail();
			}
		}
	}	
	
	/**
	 * Each call builds a new task, because an AsyncTask instance runs only once.
	 */
	public void getData(String url) {
		RemoteProc rp = new RemoteProc(this, callback);
		rp.execute(url);
	}	
	
	HttpCallback callback = new HttpCallback() {		
		@Override
		public void OnSuccess(String result) throws JSONException {
			// A body without "func" throws JSONException, which RemoteProc turns into the
			// connection dialog.
			JSONObject json = new JSONObject(result);
			String func = json.getString("func");
			// The list is cleared only inside this branch, so a "new_svc" reply leaves the
			// displayed companies unchanged.
			if (func.equals("order_detail")) {
				// Clear mList
				mList.clear();
	            JSONArray callcarDataArray = new JSONArray(json.getString("data")); 
	            for(int i=0; i<callcarDataArray.length(); i++){
	           	    JSONObject callcarData = callcarDataArray.getJSONObject(i);
		        	item = new HashMap<String, String>();
		        	item.put("car_name", callcarData.getString("car_name"));
		        	mList.add(item);
		        	// Only the first row's city_name is shown. An empty array leaves the label as
		        	// it was.
		        	if(i == 0){
		        		cityname = callcarData.getString("city_name");
		        		date_dis = (TextView)findViewById(R.id.main_butler_callcar_realtime_special_list_textView2);
						date_dis.setText(cityname);
		        	}
	        	
	            }
				mSimpleAdapter.notifyDataSetChanged();
			}
			
			if (func.equals("new_svc")) {
				// Parses the same body again to read "stat". The value "0" shows the failure
				// dialog, and any other value, for example "1", shows the success dialog.
				JSONObject callcarData = new JSONObject(result);
				
				dtype = callcarData.getString("stat");
				
				if (dtype.equals("0")) {
					ShowDialog("系統提示","立即派車需求通知送出失敗。");
					return;
				}
				
				final AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(Myfare_butler_callcar_realtime_special.this)
					.setTitle("系統提示:")
					.setMessage("已為您送出立即派車需求通知！")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent(Myfare_butler_callcar_realtime_special.this, Myfare_butler_callcar.class);  
			        		Myfare_butler_callcar_realtime_special.this.startActivityForResult(intent,0);
			        		// finish removes this screen, so going back from Myfare_butler_callcar
			        		// skips it.
			        		finish();
						}
					});
				
				builder.show();
				
			}
			
			
		}
		
		@Override
		public void onFail() {
			// Shown for a null or empty body, a JSON error, or any other exception in
			// onPostExecute.
			ShowDialog("系統提示","無法連線請確認網路連線!");
		}
	};

	
	/**
	 * Shows a one-button dialog whose button only closes it. Any exception while building or
	 * showing it is swallowed.
	 */
	public void ShowDialog(String title, String msg) {
		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this); 
	        dialog.setTitle(title.toString()); 
	        dialog.setMessage(msg.toString()); 
	        dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() { 
	        	@Override
				public void onClick(DialogInterface dialog, int which) {  
	        	} 
	        });
	        dialog.show();
		} catch (Exception ex) {
		}
    }
	
	/**
	 * Shared by the adapter, the click listener and callback, all of which run on the main thread.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> item;	
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
	public String order_date = "";
	public String car_name; //車行名稱
	public String car_tel; //車行電話
	public String choice_car_name;
	public String user_type; //客戶類型
	public String cityname;
	public TextView date_dis = null;
	public TextView team_name = null;
	
	/**
	 * comid, hid and iintid come from preferences in onCreate. dtype holds the "stat" of the last
	 * "new_svc" reply.
	 */
	public String comid,hid,iintid,dtype;
}
