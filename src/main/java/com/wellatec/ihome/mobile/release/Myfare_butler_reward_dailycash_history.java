/*
 * Lists the older entries of the lotto_539 feed. onCreate starts a RemoteProc GET, then builds a
 * ListView with a title header and a SpecialAdapter bound to mList. When the body arrives,
 * dc.OnSuccess clears mList, turns each data element after the first into a map of seven SL_ keys
 * and notifies the adapter. The adapter binds those keys to a row's text views and shades
 * alternate rows. mList is the shared state: the callback fills it and the adapter reads it by
 * position. Failed or unparsable responses end in an alert from onFail.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_reward_dailycash_history extends Activity {
	
	public String choice_time;
	private ListView mListView;		
	private HashMap<String, String> item; //hash
	/**
	 * The adapter keeps this same list, so rows change by mutating it and calling
	 * notifyDataSetChanged; assigning a new list here would leave the adapter on the old one.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>(); //list    
	private SpecialAdapter mSimpleAdapter; //adapter
	/**
	 * This is the same path the summary screen requests; that screen shows element 0 of the
	 * response.
	 */
	private String url = MyfareStartup.location_str + "/mobile_and/get_lotto_539.php";
	public TextView text_date;
	public String station,date="",now_time="",week="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_reward_dailycash_history);
		
		// The request starts before mSimpleAdapter is created. That order works because
		// onPostExecute, which uses the adapter, is posted to this main thread and cannot run
		// until onCreate returns.
		getData(url);
		mListView=(ListView)findViewById( R.id.main_butler_reward_dailycash_history_listview1 ); 

		// The header is added before setAdapter, which older platform versions require; it takes
		// list position 0, ahead of the data rows.
		mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_butler_reward_dailycash_history_list_title, null)); //標題
		
		// from and to pair by index: SL_term fills textView1, SL_date fills textView2, and SL_no1
		// through SL_no5 fill textView3 through textView7, so both arrays must keep the same
		// length and order.
		mSimpleAdapter = new SpecialAdapter(this, mList,
				R.layout.main_butler_reward_dailycash_history_list ,
 				new String[] {"SL_term","SL_date","SL_no1","SL_no2","SL_no3","SL_no4","SL_no5" },
 				new int[] {R.id.main_butler_reward_dailycash_history_list_textView1,
					       R.id.main_butler_reward_dailycash_history_list_textView2,
						   R.id.main_butler_reward_dailycash_history_list_textView3,
						   R.id.main_butler_reward_dailycash_history_list_textView4,
						   R.id.main_butler_reward_dailycash_history_list_textView5,
						   R.id.main_butler_reward_dailycash_history_list_textView6,
						   R.id.main_butler_reward_dailycash_history_list_textView7} ); //文字框
		
		mListView.setItemsCanFocus(true); //行元件 listView裡面的元件
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true); //listView 調用文字框過濾
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {    			
	    	@Override
	    	public void onItemClick( AdapterView<?> arg0 , View arg1 ,  int position , long id ) {
	    	}
	    });
        
	}	
	HttpCallback dc = new HttpCallback(){
		@Override
		public void OnSuccess( String data ) throws JSONException {
			// The list is cleared first so that a repeated response replaces the rows instead of
			// appending to them.
			mList.clear();
			JSONObject jsonRootObject = new JSONObject(data);
			JSONArray jsonArray = null;
			
			if( jsonRootObject.getString("func").equals("lotto_539") ){
				jsonArray = new JSONArray(jsonRootObject.getString("data"));
				String term,date,no1,no2,no3,no4,no5;            
	            // The loop starts at 1 to skip the entry the summary screen shows: 5 elements give
	            // rows from indexes 1 to 4, and 0 or 1 elements give an empty list.
	            for(int i = 1; i < jsonArray.length(); i++) { 
	                JSONObject jsonObject = jsonArray.getJSONObject(i);
	                
	                // A row missing any key throws JSONException and ends the loop. Rows added so
	                // far stay in mList, and onPostExecute notifies the adapter.
	                term = jsonObject.getString("term");
	            	date = jsonObject.getString("date");
	            	no1 = jsonObject.getString("no1");
	            	no2 = jsonObject.getString("no2");
	            	no3 = jsonObject.getString("no3");
	            	no4 = jsonObject.getString("no4");
	            	no5 = jsonObject.getString("no5");
	            	
	            	// A new map for each row is needed because mList keeps the reference; reusing
	            	// one map would make every row show the last entry.
	            	item = new HashMap<String, String>();
	            	item.put("SL_term",term);
	            	item.put("SL_date",date);
	            	item.put("SL_no1",no1);
	            	item.put("SL_no2",no2);
	            	item.put("SL_no3",no3);
	            	item.put("SL_no4",no4);
	            	item.put("SL_no5",no5);
	                mList.add(item);				
	            }				
				// This runs on the main thread, as the adapter requires, since OnSuccess is called
				// from onPostExecute.
				mSimpleAdapter.notifyDataSetChanged(); 	
			}          

		} 		
		@Override
		public void onFail() {
			ShowDialog("系統提示","無法連線請確認網路連線!");
		}	
	};	
	
	/**
	 * A new RemoteProc is made for each call, since an AsyncTask instance executes only once.
	 */
	public void getData(String url) {
		RemoteProc remoteObj = new RemoteProc(this,dc); //傳入回callback
		remoteObj.execute( new String[]{url} );
	}	
   
	/**
	 * A null Title or Content, or any failure of show, is printed and swallowed, so no dialog
	 * appears.
	 */
	public void ShowDialog(String Title, String Content) {
 		try {		
 	        new AlertDialog.Builder(this)
 	        .setTitle(Title.toString())
 	        .setMessage(Content.toString())
 	        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
 	            public void onClick(DialogInterface dialog, int whichButton) {  
 		        }
 	        })
 	        .show();
 		} catch (Exception e) {
 			e.printStackTrace();
		}
	}

	protected void onActivityResult( int requestCode , int resultCode , Intent intent ) {
        super.onActivityResult( requestCode , resultCode , intent ); 
	}  	
   
	/**
	 * Fetches the given URL in the background while showing a progress dialog,
	 * then hands the response to the callback.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {
		HttpCallback dc = null;
		private Context context;
		private ProgressDialog mProgressDialog;
		
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
				
		public RemoteProc( Context context , HttpCallback callback ){
			this.context = context;
			this.dc = callback;
			// The dialog is shown in onPreExecute and dismissed in onPostExecute; the user may
			// cancel it, which leaves the request and the callback running.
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
		
		/**
		 * Returns the body only for status 200 and null otherwise, including on any exception; the
		 * client is shut down after every run.
		 */
		@Override		
		protected String doInBackground(String... urls) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpGet request_url =new HttpGet(urls[0].trim());
			HttpResponse httpResponse = null;
			String webServiceInfo = null;
			try {  
				 httpResponse = httpclient.execute(request_url);
				 if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){                 
            		 webServiceInfo = EntityUtils.toString(httpResponse.getEntity());//取出回應字串 
                 }
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return webServiceInfo;
		}
		
		protected void onProgressUpdate(String... progress) {// 更新進度
			// setting progress percentage
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Exceptions from dismiss are swallowed so the callback still runs.
			try{
			mProgressDialog.dismiss();
			mProgressDialog = null;
			}catch( Exception e){
				
			}
			
			// a null response (failed request) also ends up in onFail
			try {
				// An empty body calls onFail. A JSONException from OnSuccess is logged, the adapter
				// is notified and onFail is called; other exceptions call onFail.
				if( !(result.equals("")) ){ 		
		        	try {
						dc.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
						mSimpleAdapter.notifyDataSetChanged();
						dc.onFail();
					}
		   		}else{
		   			dc.onFail(); 
		   		}
			} catch (Exception e) {
				dc.onFail();
			}
		}  
		
	}
		
	
	/**
	 * Keeps SimpleAdapter's binding and only adds a background color per row.
	 */
	public class SpecialAdapter extends SimpleAdapter {

	    private int[] colors = new int[] { 0x000000ff, 0xd00000ff };
	    
	    public SpecialAdapter(Context context,List<HashMap<String, String>> list, int resource, String[] from, int[] to) {

	        super(context, list, resource, from, to);
	    }


	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	        /** 一定要執行 否則照成 item全部是空的**/
	        View v = super.getView(position, convertView, parent);		

			// position is the index into mList, not counting the header, so the first data row
			// (position 0) gets grey rgb(220,220,220), the second white, and so on. Both branches
			// set a color, which matters because recycled rows keep their old background.
			@SuppressWarnings("unchecked")
			HashMap<String, String> map = mList.get(position);
		  
			// alternate row backgrounds
	        if ( ( position%2 ) == 0)
				v.setBackgroundColor( Color.rgb(220, 220, 220) );
			else
				v.setBackgroundColor( Color.rgb(255, 255, 255) );
			

	        return v;
	    }

	}
}
