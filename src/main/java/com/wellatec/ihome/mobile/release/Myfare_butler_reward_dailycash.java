/*
 * Fetches the lotto_539 feed and shows its newest entry. onCreate starts a RemoteProc, whose
 * doInBackground GETs the path and whose onPostExecute, back on the main thread, hands the body to
 * dc. dc.OnSuccess checks that the root's func is "lotto_539" and copies term, date and five
 * numbers from element 0 of data into the layout's text views. Non-200 replies, network errors,
 * empty bodies and JSON errors all end in dc.onFail, which shows an alert. The image button opens
 * the history screen, which requests the same path itself.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_reward_dailycash extends Activity {
	public String view_type;
	public String choice_time;
	public String station,date="",now_time="",week="";    
	public TextView text_value=null;
	private ListView mListView; 	
	/**
	 * dc runs only after onCreate returns, because onPostExecute is posted to this same main
	 * thread, so the views from setContentView already exist when dc looks them up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.main_butler_reward_dailycash);
		view_type="0";
		
		getData( MyfareStartup.location_str + "/mobile_and/get_lotto_539.php" );
		
		ImageButton imgbtn1 = (ImageButton)findViewById( R.id.main_butler_reward_dailycash_imbtn1 );
		imgbtn1.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Myfare_butler_reward_dailycash.this,Myfare_butler_reward_dailycash_history.class);
				// Request code 0; onActivityResult only forwards to super, so nothing returned by
				// the history screen is used.
				startActivityForResult( intent,0 );
			}		    	
		});
	}
	
	HttpCallback dc = new HttpCallback() {  		
		@Override
		public void OnSuccess( String data ) throws JSONException {
			JSONObject jsonRootObject = new JSONObject(data);
			JSONArray jsonArray = null;
			// Any other func value is ignored: no view changes and onFail is not called. A missing
			// func or data key throws JSONException instead.
			if( jsonRootObject.getString("func").equals("lotto_539") ){
				jsonArray = new JSONArray(jsonRootObject.getString("data"));
				String term,date,no1,no2,no3,no4,no5;            
	            // Only element 0 is shown; the history screen lists the later elements of the same
	            // response. An empty array makes getJSONObject throw JSONException, which
	            // RemoteProc logs before calling onFail.
	            for(int i = 0; i < 1; i++) {
	                JSONObject jsonObject = jsonArray.getJSONObject(i);
	                                    
	                // All seven reads come before any setText, so an element missing, say, no5
	                // throws and leaves every text view unchanged.
	                term = jsonObject.getString("term");
	            	// This local date shadows the activity's date field, which keeps its value.
	            	date = jsonObject.getString("date");
	            	no1 = jsonObject.getString("no1");
	            	no2 = jsonObject.getString("no2");
	            	no3 = jsonObject.getString("no3");
	            	no4 = jsonObject.getString("no4");
	            	no5 = jsonObject.getString("no5");
	            	
	            	((TextView)Myfare_butler_reward_dailycash.this.findViewById(R.id.main_butler_reward_dailycash_textView2)).setText(term);
	            	((TextView)Myfare_butler_reward_dailycash.this.findViewById(R.id.main_butler_reward_dailycash_textView4)).setText(date);
	            	((TextView)Myfare_butler_reward_dailycash.this.findViewById(R.id.main_butler_reward_dailycash_textView7)).setText(no1);        	
	            	((TextView)Myfare_butler_reward_dailycash.this.findViewById(R.id.main_butler_reward_dailycash_textView8)).setText(no2); 
	            	((TextView)Myfare_butler_reward_dailycash.this.findViewById(R.id.main_butler_reward_dailycash_textView9)).setText(no3);
	            	((TextView)Myfare_butler_reward_dailycash.this.findViewById(R.id.main_butler_reward_dailycash_textView10)).setText(no4); 
	            	((TextView)Myfare_butler_reward_dailycash.this.findViewById(R.id.main_butler_reward_dailycash_textView11)).setText(no5); 	            	
	            }
			}
		} 		
		@Override
		public void onFail() {
			ShowDialog("系統提示","無法連線請確認網路連線!");
		}	
	};	
	
	
	/**
	 * Each call needs a new RemoteProc, since an AsyncTask instance can be executed only once;
	 * only the first array element is read as the URL.
	 */
	public void getData(String url) {
		RemoteProc remoteObj = new RemoteProc(this,dc); //傳入回callback
		remoteObj.execute( new String[]{url} );
	}	
   
	/**
	 * A null Title or Content makes toString throw, and the empty catch then swallows it, as it
	 * does any failure of show, so no dialog appears.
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
			// The dialog is built here but shown in onPreExecute; setCancelable(true) lets the
			// user dismiss it, which does not stop the request or the callback.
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
		 * Runs off the main thread and returns the body only for status 200; any other status or
		 * any exception returns null. The finally shuts the client down, so each run uses and
		 * releases its own connections.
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
		
		/**
		 * Any exception from dismiss is swallowed so that the callback below still runs.
		 */
		@Override
		protected void onPostExecute(String result) {
			try{
			mProgressDialog.dismiss();
			mProgressDialog = null;
			}catch( Exception e){
				
			}
			
			// a null response (failed request) also ends up in onFail
			try {
				// An empty body goes to onFail. A JSONException from OnSuccess is logged and then
				// calls onFail, as does any other exception from it.
				if( !(result.equals("")) ){ 		
		        	try {
						dc.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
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
	
	
}
