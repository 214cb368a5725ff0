/*
 * Final step of booking a car call: it shows the date and fleet chosen on earlier screens, takes a
 * free-text remark, and after a confirmation dialog sends the order to the server in one HTTP GET.
 * The request runs in the RemoteProc background task, which hands the reply body to the dc
 * callback on the UI thread. dc reads the JSON reply and either reports failure or, on success,
 * opens Myfare_butler_callcar and finishes with result code 2. The calling screen checks that code
 * to close itself too, so the booking flow unwinds in one step.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_callcar_order_tag extends Activity{
    public String user_type ;
    public String dis_date;
	public String choice_car_name ;
	public String choice_date;
	public String choice_time;
	/**
	 * Holds the URL-encoded "date time" string; it is set only inside the confirm handler, just
	 * before the request is built.
	 */
	public String enur1;
	public String comid ;
	public String iintid ;
	public String hid ;
	/**
	 * The "stat" value of the last new_svc reply; only "0" is treated as failure.
	 */
	public String dtype;
	private HashMap<String, String>item;
	private ListView mListView;
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private SpecialAdapter mSimpleAdapter;
    public String car_name = "";
    public String station;
    public TextView text_date = null;
    public TextView text_car_name = null;
    public String edit_order_tag = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_butler_callcar_order_tag);
       //抓user身分
       SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
       // A missing preference falls back to an empty string, and that empty value then goes into
       // the request query as is.
       user_type = settings.getString("uident", "");
       comid = settings.getString("comid", "");
       iintid = settings.getString("iintid", "");
       hid = settings.getString("hid", "");  
           
      //接收前畫面值 
      Intent myIntent = getIntent();
      // getExtras() returns null when the intent has no extras, so this screen must be started
      // with the four values the team screen puts in; a missing key just gives null.
      choice_time = (String) myIntent.getExtras().get("choice_time");
      dis_date = (String) myIntent.getExtras().get("dis_date");
      choice_date = (String) myIntent.getExtras().get("choice_date");
      choice_car_name = (String) myIntent.getExtras().get("choice_car_name");
      
      text_date = (TextView)findViewById(R.id.main_butler_callcar_order_tag_textView2);
      text_date.setText(dis_date);
      
      text_car_name = (TextView)findViewById(R.id.main_butler_callcar_order_tag_textView4);
      text_car_name.setText(choice_car_name);
      
        //送出按鈕
    
       ImageButton ibtn_2 = (ImageButton)findViewById(R.id.main_butler_callcar_order_tag_imbtn1);
       ibtn_2.setOnClickListener(new ImageButton.OnClickListener(){
           public void onClick(View v){
            new AlertDialog.Builder(Myfare_butler_callcar_order_tag.this)
            .setTitle("系統提示")
            .setMessage("系統將通知社區管理中心為您執行立即派車服務")
            .setNegativeButton("取消",
    		        new DialogInterface.OnClickListener() {
    		            public void onClick(DialogInterface dialog, int which) {
    		            }
    		        })
    		 .setPositiveButton("確定",
     			    new DialogInterface.OnClickListener() {
     		        public void onClick(DialogInterface dialog, int which) {
   	                    //取值
   	                   TextView lk_comment = (TextView)findViewById(R.id.main_butler_callcar_order_tag_Edit1);
   	                   // The remark is read at confirm time, so the text sent is whatever the
   	                   // field holds when the user taps the positive button.
   	                   edit_order_tag = lk_comment.getText().toString();
   	   			       // Joins date and time with one space; URLEncoder later turns that space
   	   			       // into "+", so "A B" is sent as "A+B".
   	   			       String s_timestamp = choice_date + " " + choice_time ;
   	   			       String rmk = edit_order_tag;
   	   			       String tn = choice_car_name;
   	   			       try {
   						// Encoding keeps spaces, "&" and non-ASCII characters in the values from
   						// breaking the query; for example "a&b" becomes "a%26b". comid, iintid and
   						// hid are appended without encoding.
   						enur1 = URLEncoder.encode(s_timestamp, "utf-8");
   						rmk = URLEncoder.encode(edit_order_tag, "utf-8");
   						tn = URLEncoder.encode(String.valueOf(choice_car_name), "utf-8");
   	   			       } catch (UnsupportedEncodingException e) {
   	   				   e.printStackTrace();
   	   			}
   	    		   // The reply is handled asynchronously by dc.OnSuccess, which acts only when its
   	    		   // func field is "new_svc".
   	    		   getData(MyfareStartup.location_str + "/mobile_and/put_taxi_service.php?p1=3&p2=2&comid=" + comid + 
   	    		   		                                                       "&iintid=" + iintid + 
   	    		   		                                                          "&hid=" + hid + 
   	    		   		                                                         "&rmk=" + rmk +
   	    		   		                                                          "&tn=" + tn +
   	    		   		                                                          "&dt=" + enur1);         
     	         }
     	       })        
    		 .show();
             }
       });
   }
   
   public void getData(String url){
		//依傳入的url取回資料後以callback方式進行資料處理
		new RemoteProc(this, dc).execute(url) ;
   }
   /**
    * Any exception is swallowed, so the dialog is skipped silently; this includes a null title or
    * message, whose toString() throws, and showing a dialog after the window is gone.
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
			mList.clear();
			JSONObject getjson = new JSONObject(result);
			String get_func = getjson.getString("func");
			
			// A reply whose func has any other value is ignored without a message.
			if(get_func.equals("new_svc")){		
								
				JSONObject jobject = new JSONObject(result);
			    // A reply without "stat" throws JSONException, which RemoteProc turns into onFail.
			    dtype =  jobject.getString("stat");
			    
   			    // Only the exact string "0" counts as failure; any other value, the empty string
   			    // included, is treated as success.
   			    if(dtype.equals("0")){
   			    	ShowDialog("系統提示","預約失敗。");
   			      }else{		
					new AlertDialog
					.Builder(Myfare_butler_callcar_order_tag.this)
					.setTitle("系統提示:")
					.setMessage("交辦事項-預約派車-已送出！")	
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
				        Intent intent = new Intent(Myfare_butler_callcar_order_tag.this,Myfare_butler_callcar.class);
						// The main call-car screen opens first, then result code 2 tells the team
						// screen to finish as well when this one closes.
						startActivityForResult(intent, 0);
						Myfare_butler_callcar_order_tag.this.setResult(2); //將設定碼帶回前面
				        Myfare_butler_callcar_order_tag.this.finish();
						}
					})
					.show();
   			    }				
			   
			}			
		}
		public void onFail(){ ShowDialog("系統提示","無法連線請確認網路連線!");};
	};	
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data);  
	}	
	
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
	
	//背景執行序
	public class  RemoteProc  extends AsyncTask<String, String, String>{
        
		/**
		 * The callback that onPostExecute calls with the reply body or on failure.
		 */
		HttpCallback dc = null;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private Context context;        
		private ProgressDialog mProgressDialog;
		public RemoteProc(Context context, HttpCallback callback){
			this.context = context;
			this.dc =  callback;
        	// The dialog is built in the constructor so that onPreExecute can show it as soon as
        	// the task starts.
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
			// trim drops stray whitespace at either end of the URL before it is parsed into a
			// request.
			HttpGet myget = new HttpGet(params[0].trim());
			sResponse = null;
			DefaultHttpClient client = new DefaultHttpClient();
			try { 
				HttpResponse getresponse = client.execute(myget);
				StatusLine status = getresponse.getStatusLine();
				// Only status 200 reads the body; any other status, or an exception, leaves null,
				// and onPostExecute sends that to onFail.
				if (status.getStatusCode() == 200) {
					sResponse = EntityUtils.toString(getresponse.getEntity());
				}				
			} 
			catch (Exception e) { e.printStackTrace();}
			finally { client.getConnectionManager().shutdown(); }
			return sResponse;
		}
		
		protected void onProgressUpdate(String... progress) { 
            // The first value is parsed as an integer on the dialog's scale of 0 to 100.
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		} 
		
		@Override 
		protected void onPostExecute(String result) {
			try{
	            // Dismissal errors are ignored, for example when the activity's window is already
	            // gone, so the result is still handed to the callback.
	            mProgressDialog.dismiss();
	            mProgressDialog = null;
	        }catch(Exception ex){}
    		        	
        	try{
        		// An empty body goes to onFail. A null result throws here and also reaches onFail
        		// through the outer catch. A JSONException from OnSuccess is printed and also goes
        		// to onFail.
        		if (!result.equals("")){
        			try { 
        				dc.OnSuccess(result);
        			} catch (JSONException e) {
        				e.printStackTrace();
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
