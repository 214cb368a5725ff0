/*
 * Lets the user pick a pickup date for the time chosen on the order screen and sends both to the
 * team screen. onCreate reads choice_time from the launching intent and calls getData on
 * taxi_date.php; RemoteProc fetches the body off the main thread and the callback dc fills mList
 * with now_time and week pairs, then refreshes the adapter. A row click stores now_time and week
 * and shows them joined in text_date; the image button passes choice_time, the shown date and the
 * raw now_time on. A result code of 2 from the team screen is passed up and closes this screen.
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

public class Myfare_butler_callcar_order_date extends Activity{
	
	public String user_type;
	public String station;
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
    private ArrayList<HashMap<String, String>> mList =
            new ArrayList<HashMap<String, String>>();
    private HashMap<String, String> item;
    
    public String date = "";
    public String now_time = "";
    public String week = "";
    public String choice_time;
    
    public TextView text_date = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_butler_callcar_order_date);
        text_date = (TextView)(findViewById(R.id.main_butler_callcar_order_date_textView2));
        
        SharedPreferences pref = getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
        user_type = pref.getString("uident", "");
        
        Intent intent2 = this.getIntent();
		
		Bundle bundle = intent2.getExtras();		

		// The order screen puts choice_time before starting this one; launched with no extras,
		// getExtras returns null and this line throws.
		choice_time = (String)bundle.get("choice_time");    
        
        // The request can start before mSimpleAdapter is created, since its result is delivered on
        // the main thread only after onCreate returns.
        getData(MyfareStartup.location_str+"/mobile_and/taxi_date.php");

        mListView = (ListView) findViewById(R.id.main_butler_callcar_order_date_listview1);
        View view = LayoutInflater.from(this).inflate(R.layout.main_butler_callcar_order_date_list_title, null);
        // The header row takes position 0 in the list, so the row for mList.get(0) is clicked at
        // position 1.
        mListView.addHeaderView(view);
        
        mSimpleAdapter = new SpecialAdapter(this, mList,R.layout.main_butler_callcar_order_date_list,
            new String[] {"now_time","week"},
            new int[] {R.id.main_butler_callcar_order_date_list_textView1,R.id.main_butler_callcar_order_date_list_textView2});

        mListView.setItemsCanFocus(true);
        mListView.setAdapter(mSimpleAdapter);
        mListView.setTextFilterEnabled(true);	
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int arg2,
					long arg3) {
				 // Clicking the header yields a null item, so item.get throws and the catch leaves
				 // date, now_time, week and text_date unchanged.
				 try {
					 HashMap<String, String> item =
						 		(HashMap<String, String>)
						 		parent.getItemAtPosition(arg2);
					 
					 now_time = item.get("now_time");
					 week = item.get("week");
					
					 // A now_time of X and a week of Y give the shown date "X Y".
					 date=(now_time + " " + week);
					 
					 text_date.setText(date);
					 
				}
				catch (Exception e){
				}				
			
			}
        	
        });
        
        ImageButton imgbtn1 = (ImageButton)findViewById(R.id.main_butler_callcar_order_date_imbtn1);
        imgbtn1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	
            	// The check reads the shown text, not the date field; a row click sets date and
            	// this text together.
            	if (text_date.getText().equals("") || text_date.getText().equals(null))
            	{
            		ShowDialog("系統提示","未選擇日期!");
            	}
            	else
            	{
            		
            		Intent intent = new Intent();      
        			intent.setClass(Myfare_butler_callcar_order_date.this, Myfare_butler_callcar_order_team.class);
        			
        			// dis_date carries the label as shown, while choice_date carries only
        			// now_time, so the next screen gets both forms.
        			intent.putExtra("choice_time", choice_time);
        			intent.putExtra("dis_date", date);	
        			intent.putExtra("choice_date", now_time);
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
 		 * Java runs this initializer before the constructor body despite its position, so the
 		 * constructor's dc assignment stands.
 		 */
 		HttpCallback dc = null;

 		@Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 			mProgressDialog.show();
 		}

 		/**
 		 * Returns the body only for status 200; a different status or a failed request returns
 		 * null, which onPostExecute turns into onFail. The client's connection manager is shut
 		 * down in finally after every attempt.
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
 				// Dismissing is guarded so a failure there cannot keep the callback from running.
 				mProgressDialog.dismiss();
 				mProgressDialog = null;
 			}
 			catch (Exception ex)
 			{
 				
 			}
 			try {
 				// A null response throws here and ends in onFail, the same as an empty body. A
 				// JSONException is printed and also ends in onFail.
 				if (!_responseText.equals("")) {
 					try {
 						dc.OnSuccess(_responseText);
 					} catch (JSONException e) {
 						e.printStackTrace();
 						dc.onFail();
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
	 * Binds now_time and week into the row's two text views through SimpleAdapter; the position
	 * given to getView excludes the header, so mList.get(position) is that row's own map.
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
            		
            		mList.get(position);
            return view;
        }
    }	
	
	public void getData(String url)
	{	
		new RemoteProc(this,dc).execute(url);
	}
	
	//http request call back
	HttpCallback dc = new HttpCallback() {
		// Clears mList before parsing, so a JSONException partway through leaves it empty or
		// partly filled while onPostExecute shows the failure dialog. Rows are added only when
		// func is "order", each from the "data" array with a fresh map.
		@Override
    	public void OnSuccess(String _data) throws JSONException
    	{
    		JSONObject obj = null;
    		mList.clear();
    		obj = new JSONObject(_data);
    		String func = obj.getString("func");
    		if (func.equals("order"))
    		{

    			JSONArray jsonarr = new JSONArray(obj.getString("data"));

			
				for(int i=0; i< jsonarr.length(); i++) {
					JSONObject jsonobj = jsonarr.getJSONObject(i);
					item = new HashMap<String, String>();
					//date
					item.put("now_time", jsonobj.getString("now_time"));
					item.put("week", jsonobj.getString("week"));
					
					mList.add(item);
				}
				mSimpleAdapter.notifyDataSetChanged();
				
    		}
    		
    	}
    	@Override
    	public void onFail() 
    	{
    		ShowDialog("系統提示","無法連線請確認網路連線!");
    	}
	};	
	
	/**
	 * Shows a titled alert with one button that just closes it; exceptions from building or
	 * showing are swallowed.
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
			// The team screen's result of 2 is passed on to the order screen, which does the same,
			// so the screens close one after another back to the menu.
			setResult(2);	
			finish();
		}	
	}	
}
