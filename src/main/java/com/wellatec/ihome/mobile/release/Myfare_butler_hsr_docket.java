/*
 * Shows a ticket booking's date, departure station, arrival station and train number, received as
 * Intent extras, and its button forwards those four values unchanged to Myfare_butler_hsr_choice.
 * getData starts a RemoteProc task, which fetches a URL on a background thread behind a progress
 * dialog and hands the reply to the dc callback. The dc callback parses an order_detail JSON reply
 * into train rows kept in mList. Empty or failed replies end in an alert from ShowDialog.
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
import android.view.ViewGroup;
import android.widget.Button;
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

public class Myfare_butler_hsr_docket extends Activity{
	
	//宣告訂票日期
	public String  bhd_order_date ;
	//宣告訂票起程站
	public String  bhd_order_place1 ;
	//宣告訂票到達站
	public String  bhd_order_place2 ;
	//宣告訂票車次
	public String  bhd_order_train_num ;
	
	public String  train_num;
	public String  train_time_range;
	public String  train_time;
	
	private ListView mListView;
	/**
	 * Rows parsed by dc, each a map with the keys train_num, train_time_range and train_time. The
	 * list is cleared at the start of every parse, so it never mixes two replies.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private SpecialAdapter mSimpleAdapter; 
	
	private HashMap<String, String> item ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //設置來源畫面
        setContentView(R.layout.main_butler_hsr_docket);
        
        //取得來源訂票資料
		Intent intent = this.getIntent();
		// getExtras() is used without a null check, so this Activity must be started with extras
		// present, and each cast assumes the value is a String.
		bhd_order_date = (String)intent.getExtras().get("order_date");
		bhd_order_place1 = (String)intent.getExtras().get("order_place1");
		bhd_order_place2 = (String)intent.getExtras().get("order_place2");
		bhd_order_train_num = (String)intent.getExtras().get("order_train_num");
         
        //給予button１按鈕

        Button btn1 = (Button)findViewById(R.id.main_butler_hsr_docket_btn1);
        // Request code 0 comes back to onActivityResult, which only passes it on to the
        // superclass.
        btn1.setOnClickListener(new Button.OnClickListener() {  
            @Override
    		public void onClick(View v) {  
    				//引入畫面
    				Intent intent = new Intent(Myfare_butler_hsr_docket.this ,Myfare_butler_hsr_choice.class);
    				//傳送訂票參數四組
    				intent.putExtra("order_date",bhd_order_date);
    				intent.putExtra("order_place1",bhd_order_place1);
    				intent.putExtra("order_place2",bhd_order_place2);
    				intent.putExtra("order_train_num",bhd_order_train_num);
    				//跳轉頁面
    				
    				startActivityForResult(intent, 0);
    				
    		}
        });
		        
        
	}
	
	public void getData(String para){
		// Each call builds a new RemoteProc because an AsyncTask instance can run only once. para
		// is the URL to fetch.
		new RemoteProc(Myfare_butler_hsr_docket.this, dc).execute(para);
	}
	
	HttpCallback dc = new HttpCallback(){  
		  
		@Override  
		public void OnSuccess(String result) throws JSONException {  
			 mList.clear();
			 JSONObject jsonObject = new JSONObject(result);
		     
		     if(jsonObject.getString("func").equals("order_detail")){

		    	JSONArray ja_data = new JSONArray(jsonObject.getString("data"));
		    	
		    	 for (int i = 0; i < ja_data.length(); i++) {
		    		 jsonObject = ja_data.getJSONObject(i);
		    		 item = new HashMap<String, String>();
		    	     item.put("train_num", jsonObject.getString("train_num"));
		    	     item.put("train_time_range", jsonObject.getString("train_time_range"));
		    	     item.put("train_time", jsonObject.getString("train_time"));
		    	     mList.add(item);
	  		     }
		    	 // The null check skips the refresh when no adapter has been set up.
		    	 if (mSimpleAdapter != null) {
		    		 mSimpleAdapter.notifyDataSetChanged();
		    	 }
		     }
	   }
		
		public void onFail() {
		         //連線錯誤
				ShowDialog("系統提示","無法連線請確認網路連線!");
		}
	};
	
	/**
	 * Builds rows exactly as SimpleAdapter does, and getView hands back the superclass view as is.
	 */
	public class SpecialAdapter extends SimpleAdapter{
		 private int[] colors = new int[] { 0x000000ff, 0xd00000ff };
		 public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource,
		   String[] from, int[] to) {
		  super(context, items, resource, from, to);
		 }

		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
		  View view = super.getView(position, convertView, parent);
		  HashMap<String, String> item = mList.get(position);
		  return view;
		 }
	 	}
	
	 //非同步連線
	public class RemoteProc extends AsyncTask<String, String, String>{
		 
		HttpCallback dc=null;
		private ProgressDialog mProgressDialog;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private Context context;
		
		       // CONSTRUCTOR.
		public RemoteProc(Context context, HttpCallback dc){
			super();
			    this.context = context;
			    this.dc = dc;
			    
			    // The dialog is built here on the calling thread so it exists before onPreExecute
			    // shows it. Its bar runs from 0 to 100 and the user can cancel it.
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
			protected String doInBackground(String... params) {
				// The body is returned only for status 200, and any other status or any exception
				// gives null. The connection manager is shut down in finally so every task
				// releases its connections whatever the outcome.
				HttpGet httpRequest = new HttpGet(params[0].trim());
				HttpResponse httpResponse;
				String strResult = null;
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					 httpResponse = client.execute(httpRequest);
					 if (httpResponse.getStatusLine().getStatusCode() == 200) {
						 strResult = EntityUtils.toString(httpResponse.getEntity());
					 }
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
				}
				return strResult;
			}
			 
			 @Override
			 protected void onProgressUpdate(String... progress) { 
				// Reads the first progress value as a whole percent to match setMax(100). A
				// non-numeric value throws NumberFormatException.
				mProgressDialog.setProgress(Integer.parseInt(progress[0]));  
			 }
			 
			 @Override
		     protected void onPostExecute(String result) {  
				
				 // Errors while dismissing are ignored so that the result is still delivered.
				 try{  
		     		//取消進度條
		            mProgressDialog.dismiss();
		            mProgressDialog = null;
		         }catch(Exception e){
		         }
				 
		         
		         // A null result, from a non-200 status or a network error, makes equals throw
		         // NullPointerException, and the outer catch turns it into onFail. An empty body
		         // goes to onFail directly. A JSONException is only printed, so a malformed reply
		         // shows no dialog.
		         try{
		         	   // STREAM WAS RETURNED - THERE WAS NO ERROR.
		        	 	if(result.equals("")==false){
		        		 	try {
								dc.OnSuccess(result);
							} catch (JSONException e) {
								e.printStackTrace();
							}  
		        	 	}else{
		        	 		dc.onFail();
		        	 	}
		         }catch(Exception e){
		         // THERE WAS AN ERROR.(連線不成功)
		        	 dc.onFail();
		         }
			 }

	 	}
	 	
    
    //對話視窗
	public void ShowDialog(String Title,String Message){ 
		// Shows an alert with one button whose listener is empty, so pressing it only closes the
		// dialog. Any exception while building or showing the alert is swallowed.
		try{
     		AlertDialog.Builder dialog = new AlertDialog.Builder(this); 
     		dialog.setTitle(Title.toString()); 
     		dialog.setMessage(Message.toString()); 
     		dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
     				public void onClick(DialogInterface dialog, int which) {  
     					
     				}
     		}); 
     		dialog.show();
     	}
     	catch(Exception e){}
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    }
	
//end Myfare_butler_hsr_docket	
}
