/*
 * Shows a list of message recipients fetched from the server and lets the user send a text message
 * to one of them. onCreate reads the company id and user identity from shared preferences, then
 * starts a RemoteProc GET request whose JSON reply listCallback turns into rows of mList for the
 * ListView. Tapping a row opens an input dialog, and confirming it starts a SendMessage POST;
 * sendCallback closes the activity on success. The stored uident value ("0" or "1") decides both
 * how reply fields map into rows and which sender and recipient type codes are posted.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_pushmsgdetailadd extends Activity {

	private static final String Tag = null;
	private ListView mListView ;
	/**
	 * Backing rows shared by the adapter and listCallback; each row holds the keys "id", "name"
	 * and "dd", filled only in listCallback.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private SpecialAdapter mSimpleAdapter;
	/**
	 * Reassigned to a fresh map for each JSON element in listCallback, so rows never share one
	 * map.
	 */
	private HashMap<String, String> item;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_pushmsgdetailadd);
		
		cont=this;
		
		// Preferences must be read before any request, because both URLs and the posted fields are
		// built from them; a missing key yields "".
		SharedPreferences ruserdata = getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
		comid = ruserdata.getString("comid","");
		iintid = ruserdata.getString("iintid","");
		uname = ruserdata.getString("iextid","");
		uident = ruserdata.getString("uident","");
		mListView = (ListView)findViewById(R.id.main_pushmsgdetailadd_listview1);
		
		// Binds "dd" to the first text view and "name" to the second; "id" is not displayed but is
		// read back in the click handler.
		mSimpleAdapter = new SpecialAdapter(this, mList, 
				R.layout.main_pushmsgdetailadd_list, 
				new String[] {"dd","name"}, 
				new int[] {R.id.main_pushmsgdetailadd_list_textView1,R.id.main_pushmsgdetailadd_list_textView2 });
		
		mListView.setItemsCanFocus(true); 
		mListView.setAdapter(mSimpleAdapter);
        mListView.setTextFilterEnabled(true);
        
		// The trimmed comid and uident become query parameters, e.g. comid "12 " and uident "1"
		// give "?comid=12&type=1"; the reply is handed to listCallback on the UI thread.
		new RemoteProc(this, listCallback).execute(new String[] {MyfareStartup.location_str + "/mobile_and/get_recv_list.php" + "?comid=" + comid.trim() + "&type=" + uident.trim()});
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	 @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		
           	  // The clicked row's map; its "id" came from "iintid" or "ausername" in the reply,
           	  // depending on uident.
           	  HashMap map = (HashMap) parent.getItemAtPosition(position);
           	  final String rid = map.get("id").toString();
           	  
           	    AlertDialog.Builder ad = new AlertDialog.Builder(Myfare_pushmsgdetailadd.this);
           		ad.setTitle("簡訊服務");

           		
           		LayoutInflater inflater = LayoutInflater.from(Myfare_pushmsgdetailadd.this);
           		View textEntryView = inflater.inflate(R.layout.main_booking_reservesure_show, null);
           		final EditText etv = (EditText) textEntryView.findViewById(R.id.show_edit1);
           		TextView txtv = (TextView) textEntryView.findViewById(R.id.show_text1);
           		etv.setTextSize(20);
           		txtv.setText("請輸入欲發送訊息");
           		txtv.setTextSize(20);
           		ad.setView(textEntryView);
           		
           		ad.setPositiveButton("取消",new DialogInterface.OnClickListener(){
       				public void onClick(DialogInterface dialog, int which) {
       		        }
       			});
           		
           		// Builds the sender and recipient fields and starts the send when the entered text
           		// is non-empty.
           		ad.setNegativeButton("確定",new DialogInterface.OnClickListener(){
       				public void onClick(DialogInterface dialog, int which) {
       						String context = etv.getText().toString();
       						
       						String urlString = MyfareStartup.location_str + "/mobile_and/send_msg_to.php";
       				    	String f = "";
       				    	String ft = "";
       				    	String t = "";
       				    	String tt = "";

       				    	// The recipient is always the clicked row's id.
       				    	t = rid;
       				    	
         					// uident "0" sends as iintid with ft "0" and tt "1"; uident "1" sends
         					// as the stored iextid value with ft "1" and tt "0"; any other value
         					// leaves f, ft and tt as "".
         					if (uident.equals("0")){
         						f = iintid;
         						ft = "0";
         						tt = "1";
         					
         					}else if(uident.equals("1")){
         						f = uname;
         						ft = "1";
         						tt = "0";
         					}
           				    
                			// Empty text or the literal "null" shows a prompt instead of sending;
                			// the input dialog still closes.
                			if (context.equals("") || context.equals("null") || context.isEmpty()) {
                				ShowDialog("系統提示", "請輸入訊息內容!");	
                			}else{
                					// The seven strings are read by position in
                					// SendMessage.doInBackground, so their order must stay url,
                					// comid, f, ft, t, tt, text.
                					new SendMessage(cont,sendCallback).execute(new String[] {urlString, comid, f, ft, t, tt, context});
                			}
       					    
       				}
       			});
           		ad.show();
           		
           	}});
	}
	
	
	/**
	 * On a reported success the activity finishes and the user returns to the previous screen.
	 */
	HttpCallback sendCallback = new HttpCallback () {
		public void OnSuccess(String result) throws JSONException {
			Myfare_pushmsgdetailadd.this.finish();
		}
			 
		public void onFail () {
			ShowDialog("系統提示","無法送出簡訊，請檢查網路是否連線"); 
		}
	};
	
	HttpCallback listCallback = new HttpCallback () {
		public void OnSuccess(String result) throws JSONException {
			// Clearing first makes each reply replace the rows instead of appending to them.
			mList.clear();
			
			JSONObject jsonObj = new JSONObject(result);
			
			// The "data" value is itself a JSON array encoded as a string, so it is parsed a
			// second time.
			if (jsonObj.getString("func").equals("recv_list")){
				JSONArray jsonArray = new JSONArray(jsonObj.getString("data"));
				
				for(int i=0;i<jsonArray.length();i++){
					JSONObject tempObj = jsonArray.getJSONObject(i);
					item = new HashMap<String, String>();
					
					// uident "1" takes iintid, iname and hid; uident "0" takes ausername, aname
					// and director; a missing key throws JSONException, which RemoteProc routes to
					// onFail.
					if (uident.equals("1")) {
						item.put("id", tempObj.getString("iintid"));
						item.put("name", tempObj.getString("iname"));
						item.put("dd", tempObj.getString("hid"));
	
					} else if (uident.equals("0")) {
						item.put("id", tempObj.getString("ausername"));
						item.put("name", tempObj.getString("aname"));
						item.put("dd", tempObj.getString("director"));
					}	

					
					mList.add(item);
				}
				
				// The adapter does not watch mList, so without this call the ListView keeps
				// showing stale rows.
				mSimpleAdapter.notifyDataSetChanged();
			}

		}
		
		public void onFail () {
			ShowDialog("系統提示","無法連線請確認網路連線!");
		}
	};

	/**
	 * Posts one message as a URL-encoded form, showing a progress dialog from onPreExecute until
	 * onPostExecute.
	 */
	public class SendMessage extends AsyncTask<String, String, String> {
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		HttpCallback callback=null;
		private ProgressDialog mProgressDialog;
		private Context context;

		public SendMessage(Context ctx, HttpCallback cb) {
			context = ctx;
			callback=cb;
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// Stays null unless the server answers with status 200; caught exceptions are printed
			// and also leave it null.
			String responseString =null;
			HttpPost httpost = new HttpPost(args[0].trim());
			List<NameValuePair> nvps = new ArrayList <NameValuePair>();
			nvps.add(new BasicNameValuePair("comid",args[1].trim()));
			nvps.add(new BasicNameValuePair("f",args[2].trim()));
			nvps.add(new BasicNameValuePair("ft",args[3].trim()));
			nvps.add(new BasicNameValuePair("t",args[4].trim()));
			nvps.add(new BasicNameValuePair("tt",args[5].trim()));
			nvps.add(new BasicNameValuePair("context",args[6].trim()));
			HttpClient client = new DefaultHttpClient();
			try { 
				// UTF-8 encoding keeps non-ASCII message text intact in the form body.
				httpost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8)); 

				// make request
				HttpResponse response = client.execute(httpost);
				if (response.getStatusLine().getStatusCode() == 200) {
					responseString = EntityUtils.toString(response.getEntity());
				}
		    } catch (UnsupportedEncodingException e) { 
		            e.printStackTrace(); 
		    } catch (ClientProtocolException e) { 
		            e.printStackTrace(); 
		    } catch (IOException e) {
		            e.printStackTrace(); 
		    } finally {
		            // Runs on every path, so each task's client releases its connections even
		            // after an exception.
		            client.getConnectionManager().shutdown();
		    } 
			
			return responseString ;
		}

		@Override
		protected void onProgressUpdate(String... message) {
			// The first progress string is parsed as an integer percentage for the horizontal bar.
			mProgressDialog.setProgress(Integer.parseInt(message[0]));
		}

		@Override
		protected void onPostExecute(String responseString) {
			// Dismissal errors are swallowed so they cannot stop the callback below from running.
			try{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e){}
			// A null response throws NullPointerException on equals, which the outer catch routes
			// to onFail.
			try{
				if (!responseString.equals("OK")) {
					try {
						callback.OnSuccess(responseString);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					callback.onFail();
				}
			} catch (Exception e){
				callback.onFail();
			}
			
		}
	}
	/**
	 * Shows a titled message with one button that only closes the dialog; any exception while
	 * building or showing it is swallowed.
	 */
	public void ShowDialog(String title, String msg)
	{
		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(title.toString());
			dialog.setMessage(msg.toString());
			dialog.setPositiveButton("確定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			dialog.show();
		} catch (Exception e){}
	}
		
	/**
	 * Fetches one URL with GET and hands the body to its callback, with the same progress dialog
	 * handling as SendMessage.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {

		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		HttpCallback callback=null;
		private ProgressDialog mProgressDialog;
		private Context context;

		public RemoteProc(Context ctx, HttpCallback cb ) {
			context = ctx;
			callback=cb;
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... thisUrl) {
			String result=null;
			
			// Only the first URL argument is used, trimmed of surrounding spaces.
			HttpGet httpget = new HttpGet(thisUrl[0].trim());
			
			HttpClient client = new DefaultHttpClient();
			try {
				// Execute HTTP GET Request
		         HttpResponse response = client.execute(httpget);
		         // Only a 200 reply yields a body; any other status or an exception returns null.
		         if(response.getStatusLine().getStatusCode() == 200){
		        	 result = EntityUtils.toString(response.getEntity());
		         }
			     
			     
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			
			return result;
						
		}

		@Override
		protected void onProgressUpdate(String... message) {
			mProgressDialog.setProgress(Integer.parseInt(message[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			try{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e){}
			
			// A null result (NullPointerException), an empty body, or a JSONException from the
			// callback each end in onFail.
			try{
				if (!result.equals("")) {
					try{
						callback.OnSuccess(result);
					} catch (JSONException e){
				    	  e.printStackTrace();
				    	  callback.onFail();
				    }
				} else {
					callback.onFail();
				}
			} catch(Exception e ){
				callback.onFail();
			}
		}

	}
	/**
	 * Filled in onCreate; uname holds the preference value stored under "iextid", and cont is the
	 * activity used as SendMessage's context.
	 */
	public  Context cont;
	public  String uname = "";
	public  String upass = "";
	public  String iintid = "";
	public  String comid = "";
	public  String uident = "";
	public  String sid = "";
	public  String ft = "";

	/**
	 * Delegates row building to SimpleAdapter over the rows of mList.
	 */
	public class SpecialAdapter extends SimpleAdapter {  
		private int[] colors = new int[] { 0, 0xd00000ff }; 
		public SpecialAdapter(Context context,  
	                  List<HashMap<String, String>> items, int resource,  
	                  String[] from, int[] to) {  
	     super(context, items, resource, from, to);  
	    }    
	    @Override  
	    public View getView(int position, View convertView, ViewGroup parent) {  
	       
	       View view = super.getView(position, convertView, parent);
	       HashMap m = (HashMap) mList.get(position);  

	       return view;
	    }   
	}

	public void doVibrate(int para) {
		Vibrator Vibrator = (Vibrator) this.getApplication().getSystemService(this.VIBRATOR_SERVICE);
		switch (para) {
		}
	}

	/**
	 * Reports the resumed state to MyfareApp; onPause reports the matching paused state.
	 */
	protected void onResume() {
		super.onResume();
		MyfareApp.activityResumed();
	}

	protected void onPause() {
			super.onPause();
		MyfareApp.activityPaused();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one item with id 0, which onOptionsItemSelected consumes.
		menu.add(0, 0, 0, "新增簡訊");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Returning true marks item 0 as handled without any further action.
		case 0:
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
