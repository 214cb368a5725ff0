/*
 * Shows the activities of one category for the current household, fetched from a server and split
 * into two lists. onCreate reads saved login values and the category extras, then fetches the
 * category's activities with getData. RemoteProc runs the HTTP GET off the main thread and hands
 * the body to callback, which parses the JSON into mList and mList2 and refreshes both adapters.
 * Tapping a row opens Myfare_butler_act_4a1detail with the row's id, and a result code of 2 coming
 * back closes this screen too.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_act_3a1cata extends Activity  {
	private ListView mListView;
	private ListView mListView2;
	private SpecialAdapter mSimpleAdapter;
	private SpecialAdapter2 mSimpleAdapter2;
	/**
	 * Backing rows for the first list; callback clears and refills it in place because
	 * mSimpleAdapter keeps a reference to this same object.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>(); 
	/**
	 * Backing rows for the second list, holding only entries whose "over" field is "Y"; also
	 * refilled in place for mSimpleAdapter2.
	 */
	private ArrayList<HashMap<String, String>> mList2 = new ArrayList<HashMap<String, String>>(); 
	/**
	 * Scratch map reused by callback for each parsed row; every row gets a new map before it is
	 * added to a list.
	 */
	private HashMap<String, String> item;		
	private HashMap<String, String> item2;
		
	public String comid,iintid,uident,hid;	
	public String user_type;
	public String art_title;
	public String art_date;
	public String art_link;
	public String art_title2;
	public String art_date2;
	public String art_link2;
	public String g_cata1;
	public String g_cata2;
    public String bhr_order_place1;
    public String bhr_order_time_range_e;
    public String bhr_order_time_range_s;
	public String bhr_order_3cata;
	public String bhr_order_place2;
	public String bhr_order_cata;
	public String bhr_order_week;
	public String order_time_choice;
	public String g_oid;
	public String g_id;
	public String g_stat;
	public String g_type;
	public String g_title;
	public String g_sdate;
	public String g_over;
	public String g_started;
	
  	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_act_3a1cata);
		SharedPreferences pref;
		pref = getSharedPreferences("MYFARE_MOBILE" , MODE_PRIVATE );
		comid = pref.getString("comid", "");
		iintid = pref.getString("iintid", "");
		uident = pref.getString("uident", "");		
		hid = pref.getString("hid", "");
		
		Intent intent = getIntent();
		g_cata1 = (String) intent.getExtras().get("cata1");
		g_cata2 = (String) intent.getExtras().get("cata2");		
		// The page needs the "cata1" and "cata2" extras; "cata2" picks the category label below
		// and is also sent to the server as fid.
		bhr_order_cata = g_cata2;
		// Only codes "0" to "4" set a label; any other code leaves bhr_order_3cata null when it is
		// shown in the title view below.
		if(bhr_order_cata.equals("0")) {bhr_order_3cata = "吃喝團";}	
		else if(bhr_order_cata.equals("1")) {bhr_order_3cata = "玩樂團";}
		else if(bhr_order_cata.equals("2")) {bhr_order_3cata = "旅遊團";}
		else if(bhr_order_cata.equals("3")) {bhr_order_3cata = "合購團";} 
		else if(bhr_order_cata.equals("4")) {bhr_order_3cata = "其他活動";}

		mListView = (ListView) findViewById(R.id.main_butler_art_2cata_listview1);   
		View listViewHeader = LayoutInflater.from(this).inflate(R.layout.main_butler_act_3a1cata_title, null);
		// Headers are added before setAdapter because older ListView versions accept headers only
		// before an adapter is set; the header shifts item positions by one.
		mListView.addHeaderView(listViewHeader);
		mListView2 = (ListView) findViewById(R.id.main_butler_art_2cata_listview2); 	 
		View listViewHeader2 = LayoutInflater.from(this).inflate(R.layout.main_butler_act_3a1cata_title2, null);
		mListView2.addHeaderView(listViewHeader2);		
		// The request runs asynchronously, so its result is only handled after onCreate returns,
		// by which time both adapters below exist and are attached.
		getData(MyfareStartup.location_str +  "/mobile_and/get_listactivity.php?curr_comid=" + comid + "&iintid=" + iintid + "&ihid=" + hid + "&fid=" + g_cata2);	
		// Each key in the from array fills the text view at the same index, so "title" goes to
		// textView1 and "over" goes to textView9.
		mSimpleAdapter = new SpecialAdapter(this, 
				mList,R.layout.main_butler_act_3a1cata_list, 
				new String[] {"title","sdate","stat","started","over"}, 
				new int[] {R.id.main_butler_hsr_route_list_textView1, 
						R.id.main_butler_hsr_route_list_textView3,
						R.id.main_butler_hsr_route_list_textView5,
						R.id.main_butler_hsr_route_list_textView7,
						R.id.main_butler_hsr_route_list_textView9});	
		
		mSimpleAdapter2 = new SpecialAdapter2(this, 
				mList2,R.layout.main_butler_act_3a1cata_list2, 
				new String[] {"title","sdate","stat","started","over"}, 
				new int[] {R.id.main_butler_hsr_route_list_textView1, 
						R.id.main_butler_hsr_route_list_textView3,
						R.id.main_butler_hsr_route_list_textView5,
						R.id.main_butler_hsr_route_list_textView7,
						R.id.main_butler_hsr_route_list_textView9});	
		
		TextView mtitle = (TextView)findViewById(R.id.main_butler_art_2cata_list_title_textView2);	
		mtitle.setText(bhr_order_3cata);
				
		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter); 
		mListView.setTextFilterEnabled(true);
		mListView2.setItemsCanFocus(true);
		mListView2.setAdapter(mSimpleAdapter2);		
		mListView2.setTextFilterEnabled(true);
			
	    //set the listeners
	    OnItemClickListener mMessageClickedHandler = new OnItemClickListener() { 
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  	
        try{ 	  
		// Position 0 is the header, whose item is null, so selected.get throws there and the empty
		// catch makes a header tap do nothing.
		HashMap<String, String> selected = (HashMap<String, String>) parent.getItemAtPosition(position);
	    g_oid = selected.get("id");		
		Intent intent1  = new Intent(Myfare_butler_act_3a1cata.this, Myfare_butler_act_4a1detail.class);		
		// "t3" tells the detail screen which list was tapped: "1" for the first list here and "x"
		// for the second.
		intent1.putExtra("t3", "1");
		intent1.putExtra("cata1", g_cata1);
		intent1.putExtra("cata2", g_cata2);
		intent1.putExtra("oid",g_oid);
		// Request code 0 is shared by both lists; onActivityResult checks only the result code.
		startActivityForResult(intent1,0);
		    }
	    catch(Exception e)
	    {}
			}
		};  
	    mListView.setOnItemClickListener(mMessageClickedHandler);	
	    
	    //set the listeners for the second list
	    OnItemClickListener mMessageClickedHandler2 = new OnItemClickListener() { 
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  	
        try{                   
		HashMap<String, String> selected = (HashMap<String, String>) parent.getItemAtPosition(position);
	    g_oid = selected.get("id");	

		Intent intent1  = new Intent(Myfare_butler_act_3a1cata.this, Myfare_butler_act_4a1detail.class);		
		intent1.putExtra("t3", "x");
		intent1.putExtra("cata1", g_cata1);
		intent1.putExtra("cata2", g_cata2);
		intent1.putExtra("oid",g_oid);
		startActivityForResult(intent1,0);
		    }
	    catch(Exception e)
	    {}
			}
		};  
		mListView2.setOnItemClickListener(mMessageClickedHandler2);		
	}
	
	public void getData(String url) {
		new RemoteProc(this, callback).execute(url);
	}  
	
    /**
     * Parses a reply shaped like {"func":"listactivity_fid","list_create":[...]}; a reply with any
     * other func leaves both lists empty after the clears.
     */
    HttpCallback callback = new HttpCallback() {
		@Override
		public void OnSuccess(String result) throws JSONException {
			mList.clear();
			mList2.clear();
			JSONObject json = new JSONObject(result); 
			String mfunc = json.getString("func");
			
			if (mfunc.equals("listactivity_fid"))  {
				// list_create is read as a string and parsed again, so the server may send the
				// array either nested directly or as JSON text.
				JSONArray jsonArray = new JSONArray(json.getString("list_create"));
				if(jsonArray.length()!=0) {	
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);				
						// Sorting rule: over "Y" goes to mList2; over "N" or "-" goes to mList
						// only when the row's iintid differs from the stored one. For example, a
						// row with over "N" and the user's own iintid is dropped, as is any row
						// with another over value.
						if(jsonObject.getString("over").equals("Y")) { 
							item = new HashMap<String, String>();
							item.put("id", jsonObject.getString("id"));
							item.put("stat", jsonObject.getString("stat"));
							item.put("type", jsonObject.getString("type"));
							item.put("sdate", jsonObject.getString("start_date"));	
							item.put("started", jsonObject.getString("started"));		
							item.put("over", jsonObject.getString("over"));	
							item.put("title", jsonObject.getString("title"));	
							mList2.add(item); 
						} else if(((jsonObject.getString("over").equals("N")) || (jsonObject.getString("over").equals("-"))) &&		!(jsonObject.getString("iintid").equals(iintid)))
						{	
							item = new HashMap<String, String>();
							item.put("id", jsonObject.getString("id"));
							item.put("stat", jsonObject.getString("stat"));
							item.put("type", jsonObject.getString("type"));
							item.put("sdate", jsonObject.getString("start_date"));
							item.put("started", jsonObject.getString("started"));			
							item.put("over", jsonObject.getString("over"));		
							item.put("title", jsonObject.getString("title"));	
							mList.add(item);
							
						}				
			    	}
				// Both adapters are notified only when the array has rows; with an empty array the
				// lists are cleared but the views are not told.
				mSimpleAdapter.notifyDataSetChanged();
				mSimpleAdapter2.notifyDataSetChanged();
				}}  
		}
		
		@Override 
		public void onFail() {
			ShowDialog("系統提示","無法連線請確認網路連線!");				
		}  
    };
    
    /**
     * SimpleAdapter for the second list; getView defers entirely to SimpleAdapter's own binding
     * from the map keys.
     */
    public class SpecialAdapter2 extends SimpleAdapter {
    	private int[] colors = new int[] { 0x000000ff, 0xd00000ff };

    	public SpecialAdapter2(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
    		super(context, items, resource, from, to); 
    			    	}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
    		View view = super.getView(position, convertView, parent);
    		HashMap<String, String> item = mList2.get(position);
    		return view;
    	}
    }
    /**
     * SimpleAdapter for the first list; its getView likewise returns the view bound by
     * SimpleAdapter.
     */
    public class SpecialAdapter extends SimpleAdapter {
    		private int[] colors = new int[] { 0x000000ff, 0xd00000ff };

    	public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
    		super(context, items, resource, from, to); 
    			    	}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
    		View view = super.getView(position, convertView, parent);
    		HashMap<String, String> item = mList.get(position);
    		return view;
    	}  
       	}        

	/**
	 * Runs one GET per instance, as an AsyncTask can only be executed once, and shows a progress
	 * dialog while the request is running.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {	
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private Context context;
		HttpCallback callback = null;
		private ProgressDialog mProgressDialog;
		
		public RemoteProc(Context context, HttpCallback callback) {
			this.context = context;
			this.callback = callback;
			// The dialog is built on the given Context, so that Context must be an Activity for
			// show() to work.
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
		protected String doInBackground(String... f_url) {
			String result = null;
			// Only the first URL is used, and it is trimmed first.
			HttpGet httpGet = new HttpGet(f_url[0].trim());
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse httpResp = httpClient.execute(httpGet);
				// Any status other than 200 leaves result null, as does any exception thrown by
				// the request.
				if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResp.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shutting down the connection manager in finally frees the client's connections
				// on both the success path and the error path.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Expects a numeric string from 0 to 100 to match setMax.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				mProgressDialog.dismiss();
				// Dismissal errors are ignored, for example when the window has already gone, so
				// the callback below still runs.
				mProgressDialog = null;
			} catch (Exception e) {
			
			}
			
			try {
				// A null result makes equals throw, and the outer catch turns that into onFail; an
				// empty body also goes to onFail.
				if (!result.equals("")) {
					try {
						callback.OnSuccess(result);
					} catch (JSONException e) {
						// A malformed JSON reply is only logged: onFail is not called, and the
						// lists stay as OnSuccess left them.
						e.printStackTrace();
					}
				}
				else
					callback.onFail();
			} catch (Exception e) {
				// Also catches any runtime error thrown inside OnSuccess, reporting it as a
				// connection failure.
				callback.onFail();
			}
		}

	}
	
	/**
	 * Shows a simple message box with a single button that only closes it; any error while
	 * building or showing the box is swallowed.
	 */
	public void ShowDialog(String title,String message){
		try
		{			
			AlertDialog.Builder dialog = new AlertDialog.Builder(Myfare_butler_act_3a1cata.this);
			dialog.setTitle(title.toString()); 
			dialog.setMessage(message.toString());			
			dialog.setPositiveButton("確定" , new android.content.DialogInterface.OnClickListener() 
			{					
				@Override
				public void onClick(DialogInterface dialog, int which) { 
				}
			}); 
			dialog.show();
			
		}		
		catch(Exception e){	
			
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // Result code 2 from the detail screen is passed up and closes this screen, so a chain of
		 // screens can close back in a row.
		 if (resultCode == 2)      {
		  setResult(2);
		  this.finish();
		 }
		}
 
}
