/*
 * Fetches the lotto_649 feed and shows its newest entry, in the same way as the five-number screen
 * but with seven numbers. onCreate starts a RemoteProc GET, and its onPostExecute, on the main
 * thread, hands the body to dc. dc.OnSuccess checks that func is "lotto_649" and copies term, date
 * and no1 to no7 from element 0 of data into text views. Failed requests, empty bodies and JSON
 * errors end in onFail's alert. The image button opens the matching history activity.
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

public class Myfare_butler_reward_lotto extends Activity {
	public String choice_time;
	public String station,date="",now_time="",week="";    
	public TextView text_value=null;
	private ListView mListView; 	
	/**
	 * dc applies the result only after onCreate returns, since onPostExecute is delivered on this
	 * main thread after setContentView has created the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.main_butler_reward_lotto);
		
		getData( MyfareStartup.location_str + "/mobile_and/get_lotto_649.php?" );
		
		ImageButton imgbtn1 = (ImageButton)findViewById( R.id.main_butler_reward_lotto_imbtn1 );
		imgbtn1.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Myfare_butler_reward_lotto.this,Myfare_butler_reward_lotto_history.class);
				// Request code 0; onActivityResult just forwards to super, so the history screen's
				// result is not used.
				startActivityForResult( intent,0 );
			}		    	
		});
	}
	
	HttpCallback dc = new HttpCallback() {  		
		@Override
		public void OnSuccess( String data ) throws JSONException {
			JSONObject jsonRootObject = new JSONObject(data);
			JSONArray jsonArray = null;
			// A different func is ignored without calling onFail; a missing func or data key
			// throws JSONException, which leads to onFail.
			if( jsonRootObject.getString("func").equals("lotto_649") ){
				jsonArray = new JSONArray(jsonRootObject.getString("data"));
				String term,date,no1,no2,no3,no4,no5,no6,no7;            
	            // Only element 0 is shown. An empty array throws JSONException, which RemoteProc
	            // logs before calling onFail.
	            for(int i = 0; i < 1; i++) {
	                JSONObject jsonObject = jsonArray.getJSONObject(i);
	                                    
	                // Every read happens before any setText, so an element lacking, say, no7
	                // throws and none of the nine views change.
	                term = jsonObject.getString("term");
	            	// The local date shadows the activity field of the same name, which keeps its
	            	// value.
	            	date = jsonObject.getString("date");
	            	no1 = jsonObject.getString("no1");
	            	no2 = jsonObject.getString("no2");
	            	no3 = jsonObject.getString("no3");
	            	no4 = jsonObject.getString("no4");
	            	no5 = jsonObject.getString("no5");
	            	no6 = jsonObject.getString("no6");
	            	no7 = jsonObject.getString("no7");
	            	
	            	((TextView)Myfare_butler_reward_lotto.this.findViewById(R.id.main_butler_reward_lotto_textView2)).setText(term);
	            	((TextView)Myfare_butler_reward_lotto.this.findViewById(R.id.main_butler_reward_lotto_textView4)).setText(date);
	            	((TextView)Myfare_butler_reward_lotto.this.findViewById(R.id.main_butler_reward_lotto_textView7)).setText(no1);        	
	            	((TextView)Myfare_butler_reward_lotto.this.findViewById(R.id.main_butler_reward_lotto_textView8)).setText(no2); 
	            	((TextView)Myfare_butler_reward_lotto.this.findViewById(R.id.main_butler_reward_lotto_textView9)).setText(no3);
	            	((TextView)Myfare_butler_reward_lotto.this.findViewById(R.id.main_butler_reward_lotto_textView10)).setText(no4); 
	            	((TextView)Myfare_butler_reward_lotto.this.findViewById(R.id.main_butler_reward_lotto_textView11)).setText(no5); 	 
	            	((TextView)Myfare_butler_reward_lotto.this.findViewById(R.id.main_butler_reward_lotto_textView12)).setText(no6); 
	            	((TextView)Myfare_butler_reward_lotto.this.findViewById(R.id.main_butler_reward_lotto_textView13)).setText(no7);
	            }
			}
		} 		
		@Override
		public void onFail() {
			ShowDialog("系統提示","無法連線請確認網路連線!");		
		}	
	};	
	
	
	/**
	 * A fresh RemoteProc is made each time, since an AsyncTask instance can run only once; only
	 * the first array element is used.
	 */
	public void getData(String url) {
		RemoteProc remoteObj = new RemoteProc(this,dc); //傳入回callback
		remoteObj.execute( new String[]{url} );
	}	
   
	/**
	 * A null Title or Content, or a failure of show, is printed and swallowed, so no dialog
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
	 * Performs one GET per instance: onPreExecute shows the progress dialog, doInBackground
	 * fetches the URL, and onPostExecute, on the main thread, dismisses the dialog and calls dc.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {
		HttpCallback dc = null;
		private Context context;
		private ProgressDialog mProgressDialog;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;				
		/**
		 * execute_from is the callback that receives the outcome. The dialog is shown only later,
		 * in onPreExecute, and the user may cancel it without stopping the request.
		 */
		public RemoteProc( Context context , HttpCallback execute_from ){
			this.context = context;
			this.dc = execute_from;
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
		 * Returns the body only for status 200; other statuses and any exception give null. The
		 * client's connections are released in finally after each run.
		 */
		@Override		
		protected String doInBackground(String... function) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpGet request_url =new HttpGet(function[0].trim());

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
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}		
		@Override
		protected void onPostExecute(String result) {
			// Exceptions from dismiss are swallowed so the callback below still runs.
			try{
			mProgressDialog.dismiss();
			mProgressDialog = null;
			}catch( Exception e){				
			}			
			// a null response (failed request) also ends up in onFail
			try {
				// An empty body calls onFail. A JSONException from OnSuccess is logged and then
				// calls onFail, as does any other exception.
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
