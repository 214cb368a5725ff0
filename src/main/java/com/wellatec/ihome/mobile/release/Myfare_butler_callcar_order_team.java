/*
 * First step of choosing a fleet for a car call: it receives the date and time from the previous
 * screen, downloads the community's fleet list and lets the user tap one. It then passes all four
 * values on to Myfare_butler_callcar_order_tag. The download runs in RemoteProc, and its dc
 * callback fills mList, which backs the SpecialAdapter on the ListView, so the list stays empty
 * until the reply arrives. When the next screen finishes with result code 2, onActivityResult
 * closes this screen and passes the same code back.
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

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_callcar_order_team extends Activity {
    public String user_type ;
    public String dis_date;
	public String choice_time;
	public String comid ;
	public String choice_date;
	/**
	 * Set by OnSuccess; a fresh map is created for each row, so rows never share one map.
	 */
	private HashMap<String, String>item;
	private ListView mListView;
	/**
	 * Shared by the adapter and the callback; every change needs notifyDataSetChanged for the
	 * ListView to show it.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private SpecialAdapter mSimpleAdapter;
    /**
     * An empty string means no fleet is chosen yet; a list tap sets it and the next button checks
     * it.
     */
    public String car_name = "";
    public String station;
    public TextView text_date = null;
    public TextView text_car_name = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_butler_callcar_order_team);
      //抓user身分
        SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
        user_type = settings.getString("uident", "");
        comid = settings.getString("comid", "");
 
      //接收前畫面值 
      Intent myIntent = getIntent();
      choice_time = (String) myIntent.getExtras().get("choice_time");
      dis_date = (String) myIntent.getExtras().get("dis_date");
      choice_date = (String) myIntent.getExtras().get("choice_date");
      
      text_date = (TextView)findViewById(R.id.main_butler_callcar_order_team_textView2);
      text_date.setText(dis_date);
      
      //讀取清單
      getData(MyfareStartup.location_str + "/mobile_and/taxi_special_convoys.php?comid=" + comid);
      
      mListView = (ListView) findViewById(R.id.main_butler_callcar_order_team_listview1); 
      // The title row is position 0, so fleet rows start at position 1.
      mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_butler_callcar_order_team_list_title, null)); 
      mSimpleAdapter = new SpecialAdapter(this, mList,
					R.layout.main_butler_callcar_order_team_list, new String[] { "car_name"}, new int[] {
					R.id.main_butler_callcar_order_team_list_textView1});
      mListView.setItemsCanFocus(true);
      mListView.setAdapter(mSimpleAdapter);
      mListView.setTextFilterEnabled(true);
      mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {    
	      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    	try{
	          // getItemAtPosition allows for the header, so arg2 maps to the right mList row. The
	          // header itself gives null, item.get then throws, and the empty catch makes a tap on
	          // the title do nothing.
	          HashMap<String,String> item = (HashMap<String,String>)arg0.getItemAtPosition(arg2);
	       	  car_name = item.get("car_name");
	       	  text_car_name = (TextView)findViewById(R.id.main_butler_callcar_order_team_textView4);
		      text_car_name.setText(car_name);
	    	}catch(Exception e){}
	      }    
      });
      
        //下一步按鈕
       ImageButton ibtn_2 = (ImageButton)findViewById(R.id.main_butler_callcar_order_team_imbtn1);
       ibtn_2.setOnClickListener(new ImageButton.OnClickListener(){
           public void onClick(View v){
        	   
        	   // Until a fleet is tapped, the button only shows a message and does not move on.
        	   if(car_name.equals("") || car_name.equals(null)){
        		   ShowDialog("系統提示","未選擇車隊!");
        	   }else{
        		   Intent intent = new Intent(Myfare_butler_callcar_order_team.this,Myfare_butler_callcar_order_tag.class);
   			    //依前畫面的值給予預設值
   			    intent.putExtra("choice_time", choice_time);
   			    intent.putExtra("dis_date",dis_date);
   			    intent.putExtra("choice_date",choice_date);
   			    intent.putExtra("choice_car_name",car_name);
   			   // Request code 0; the outcome comes back through onActivityResult.
   			   startActivityForResult(intent, 0);   		  
        	   }
		    }
       });
    }
    
    public void getData(String url){
		//依傳入的url取回資料後以callback方式進行資料處理
		new RemoteProc(this, dc).execute(url) ;
    }
    /**
     * Any exception, such as a null title or a window that is already gone, is swallowed and no
     * dialog appears.
     */
    public void ShowDialog(String title,String message){
		try {
				AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
				alertdialog.setTitle(title.toString());
				alertdialog.setMessage(message.toString());
				alertdialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int which) {
				      }	
				});
				alertdialog.show();
		}catch(Exception err){	
				
		}
    }
//回傳資料處理
	HttpCallback dc = new HttpCallback(){
		
		public void OnSuccess(String result) throws JSONException{
			// Clearing first keeps a repeated load from adding the fleets twice.
			mList.clear();
			JSONObject getjson = new JSONObject(result);
			String get_func = getjson.getString("func");
			
			if(get_func.equals("order_detail")){		
				// The "data" value is read as text and parsed again as an array; for example
				// [{"car_name":"X"}] gives one row with car_name X. An element without car_name
				// throws and ends the loop, and the rows before it stay in mList.
				String get_data = getjson.getString("data");
				JSONArray jsonarr = new JSONArray(get_data) ;	
				for(int i=0;i< jsonarr.length();i++){
					JSONObject callcarData = jsonarr.getJSONObject(i);
				    //抓出key
				    item = new HashMap<String, String>();  	    				
    				item.put("car_name", callcarData.getString("car_name"));
    				mList.add(item);
	            }
				mSimpleAdapter.notifyDataSetChanged();
			}
		}
		public void onFail(){ ShowDialog("系統提示","無法連線請確認網路連線!");};
	};	
	
	public class SpecialAdapter extends SimpleAdapter { 
		private int[] colors = new int[] { 0x000000ff, 0xd00000ff}; 

		public SpecialAdapter(Context context, List<HashMap<String, String>> items, 
				int resource, String[] from, int[] to) { 
			super(context, items, resource, from, to); 
		} 

		@Override 
		public View getView(int position, View convertView, ViewGroup parent) { 
			View view = super.getView(position, convertView, parent); 
			@SuppressWarnings("unused")
			HashMap<String, String> data = mList.get(position); 
			return view; 
		} 
	} 
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	      
	    super.onActivityResult(requestCode, resultCode, data);  
	    // Code 2 comes from the tag screen after a successful booking; passing it on lets each
	    // screen in the chain close in turn.
	    if(resultCode == 2){ //如果設定碼為2 就關閉當前畫面
	    	setResult(2); //將設定碼再帶回給前面
	        finish();
	    }
	}	
	
	//背景執行序
	public class  RemoteProc  extends AsyncTask<String, String, String>{
        
		HttpCallback dc = null;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private Context context;        
		private ProgressDialog mProgressDialog;
		/**
		 * Same background GET as the tag screen: it shows a progress dialog, fetches the URL and
		 * hands the body to the callback.
		 */
		public RemoteProc(Context context, HttpCallback callback){
			this.context = context;
			this.dc =  callback;
        	mProgressDialog = new ProgressDialog(this.context);
        	mProgressDialog.setMessage("處理中...");
        	mProgressDialog.setIndeterminate(false);
        	mProgressDialog.setMax(100);
        	mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	mProgressDialog.setCancelable(true);
		}
		@Override
        protected  void onPreExecute(){
        	super.onPreExecute();
        	mProgressDialog.show();
        }
		@Override
		protected String doInBackground(String... params) {					
			String sResponse;
			HttpGet myget = new HttpGet(params[0].trim());
			sResponse = null;
			DefaultHttpClient client = new DefaultHttpClient();
			try { 
				HttpResponse getresponse = client.execute(myget);
				StatusLine status = getresponse.getStatusLine();
				// Any status other than 200, or an exception, returns null, which onPostExecute
				// routes to onFail.
				if (status.getStatusCode() == 200) {
					sResponse = EntityUtils.toString(getresponse.getEntity());
				}				
			} 
			catch (Exception e) { e.printStackTrace();}
			finally { client.getConnectionManager().shutdown(); }
			return sResponse;
		}
		
		protected void onProgressUpdate(String... progress) { 
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		} 
		
		@Override 
		protected void onPostExecute(String result) {
			try{
	            mProgressDialog.dismiss();
	            mProgressDialog = null;
	        }catch(Exception ex){}
    		        	
        	try{
        		if (!result.equals("")){
        			try { 
        				dc.OnSuccess(result);
        			} catch (JSONException e) {
        				e.printStackTrace();
        				// The parse can fail after mList was cleared or partly filled, so the
        				// adapter is refreshed to match before the failure message.
        				mSimpleAdapter.notifyDataSetChanged();
        				dc.onFail();
        			}
        		}
        		else{
        			dc.onFail();
        		}
        	}catch(Exception ex){
        		dc.onFail();
        	}    		
		} 		
	};
}
