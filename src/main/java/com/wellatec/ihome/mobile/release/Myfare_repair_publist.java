/*
 * Shows a list of repair posts fetched from a server and marks the ones whose dates match locally
 * stored markers. onCreate reads credentials and markers from the "MYFARE_MOBILE" preferences and
 * sends a first RemoteProc request. The shared callback handles its "iintid" reply by sending a
 * second request, whose "publist" reply fills mList, flags matching rows, clears the stored
 * markers and refreshes the badge. SpecialAdapter reads the same mList, checke and
 * splitStringArray to shade matched rows. Tapping a row opens the detail screen for its threadid,
 * and Back leaves to a screen chosen by the goback extra.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import it.sauronsoftware.base64.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.FnToolString;

public class Myfare_repair_publist extends Activity{
	private Context cont = null;
	private ListView mListView;
    /**
     * The adapter wraps this same list object, so the callback refills it in place and then calls
     * notifyDataSetChanged instead of building a new adapter.
     */
    private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	
	private String uname;
	private String upass;
	
	private HashMap<String,String> item;
	private SpecialAdapter mSimpleAdapter;
	
	private int threadid;
	/**
	 * Set only when xno21t holds entries; the callback and getView read it only while checke is
	 * "1".
	 */
	private String[] splitStringArray;
	private String xno21t;
	private String xno21s;
	private Integer xno21 = 0;
	
	private String checke = "0";
	private String comid;
	private String iintid;
	/**
	 * Read from the launching intent's extras; onKeyDown compares it with "1" and "0".
	 */
	private String goback;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_repair_publist);
		
		cont = this;
		threadid = 0;
		
		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry extras, since bundle is dereferenced without a null
		// check.
		goback = bundle.getString("goback");
		
		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		uname = settings.getString("iextid", "");		
		upass = settings.getString("iextpasswd", "");
		xno21t = settings.getString("xno21t", "");
		xno21s = settings.getString("xno21", "");
		// A non-empty value must be numeric, or Integer.valueOf throws NumberFormatException.
		if(!xno21s.equals("") && !xno21s.equals(null)){
			xno21 = Integer.valueOf(xno21s);			
		}else{
			xno21s = "";
		}
		
		mListView = (ListView) findViewById(R.id.main_repair_publist_listview1);		
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View viewTitle = inflater.inflate(R.layout.main_repair_publist_list_title, null);		
		// The header takes list position 0, so row clicks arrive one position higher than their
		// index in mList.
		mListView.addHeaderView(viewTitle);
				
		// The six keys fill the six TextViews in order; threadid, replytime, chknew and ctime stay
		// in each row map without being displayed.
		mSimpleAdapter = new SpecialAdapter(this, mList, R.layout.main_repair_publist_list, 
		  	new String[] { "seq", "ftitle", "fdatetime" ,"rep","exe","clo" }, 
		  	new int[] { R.id.main_repair_publist_list_textView1, R.id.main_repair_publist_list_textView2,  R.id.main_repair_publist_list_textView3, R.id.main_repair_publist_list_textView4, R.id.main_repair_publist_list_textView5, R.id.main_repair_publist_list_textView6 });		
		
		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);			
		mListView.setTextFilterEnabled(true);
		
		// The stored password is Base64-decoded and then URL-encoded; this request's reply has
		// func "iintid", which the callback answers with the list request.
		new RemoteProc(this, callback).execute( MyfareStartup.location_str+ "/mobile_and/get_iintid.php?iextid="+encodeParam(uname.trim())+"&passwd="+encodeParam(Base64.decode(upass.trim())));
		
		mListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
        public void onItemClick( AdapterView adapterView, View view, int row, long colum) {       	
         try{
          // getItemAtPosition accounts for the header, so row maps match their items; tapping the
          // header yields no map, and the resulting exception is caught and printed.
          String Suid = (String) ((HashMap)adapterView.getItemAtPosition( row )).get("threadid");
       	  Intent intent = new Intent();
       	  intent.setClass(Myfare_repair_publist.this, Myfare_repair_publist_detail.class);
          Bundle bundle = new Bundle();
          bundle.putString("threadid", Suid);
          intent.putExtras(bundle);
          startActivityForResult(intent, 0);
         }catch(Exception err) {
    	      err.printStackTrace();
    	  }  
        }
       });		   		     
	}
	
	/**
	 * Returning false leaves the key unconsumed, so the default Back handling still runs after the
	 * chosen screen is started; a goback other than "1" or "0" starts nothing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(goback.equals("1")){
				 Intent intent = new Intent();
				 intent.setClass(Myfare_repair_publist.this , Myfare_repair.class);
				 startActivity(intent);
				 Myfare_repair_publist.this.finish();
			}else if(goback.equals("0")){
				 Intent intent = new Intent();
				 intent.setClass(Myfare_repair_publist.this , MyfareActivity.class);
				 startActivity(intent);
				 Myfare_repair_publist.this.finish();
			}
		}
		return false;
	}
	
	
	/**
	 * The reply goes through the same callback, so its func field decides how it is handled.
	 */
	public void getData(String url) {					
		new RemoteProc(this, callback).execute(url);				
	}

	/**
	 * If UTF-8 is reported unsupported, the raw value is sent unencoded.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
		
	HttpCallback callback = new HttpCallback() {
		public void OnSuccess(String s) throws JSONException {
			
			// The list is emptied for every reply, including the "iintid" one, before the func
			// field is checked.
			mList.clear();
			JSONObject jsonobj = new JSONObject(s);
		    	
		   	String func = jsonobj.getString("func");
		   	
		   	if(func.equals("publist")){
		    	// An empty xno21t or "0" leaves checke unchanged; for example "A,B" splits into
		    	// {"A","B"}, and checke becomes "1".
		    	if(xno21t.equals("") || xno21t.equals("0")) {
		    	}else{			    		
		    		splitStringArray = xno21t.split(",");
		    		checke = "1";
		    	}
		    	JSONArray data = new JSONArray(jsonobj.getString("data"));	            
	            for(int i=0;i<data.length();i++){
	            	JSONObject jsonobject=data.getJSONObject(i);	            	
	                item = new HashMap<String, String>();
	            	item.put("seq", jsonobject.getString("seq"));
	            	item.put("threadid", jsonobject.getString("threadid"));
	            	item.put("ftitle", jsonobject.getString("ftitle"));
	            	item.put("fdatetime", jsonobject.getString("fdatetime"));
	            	item.put("replytime", jsonobject.getString("replytime"));
	            	item.put("rep", jsonobject.getString("rep"));
	            	item.put("exe", jsonobject.getString("exe"));
	            	item.put("clo", jsonobject.getString("clo"));
	            	item.put("chknew", "N");
	            	item.put("ctime", "");	            	
	            		    		
		    		// A row matches when its fdatetime or replytime equals any marker; with
		    		// several matches, ctime keeps the last matching marker.
		    		if(checke.equals("1")){	
		    			for(String number: splitStringArray) {								
							if(jsonobject.getString("fdatetime").equals(number) || jsonobject.getString("replytime").equals(number)){
								item.put("ctime", number);	            	            	
		            	        item.put("chknew", "Y");
							}
		    			}					    				
		    	    }
		    		
			    	mList.add(item); 				
	           }					
	           SharedPreferences dput = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
	           SharedPreferences.Editor dedit = dput.edit();	            
	           
	           // The stored markers are cleared after one successful list load, but
	           // splitStringArray and checke keep their values, so getView still shades the rows
	           // matched in this load.
	           xno21 = 0;
		       xno21t = "";
		       xno21s = String.valueOf(xno21);	
		              
		       dedit.putString("xno21t", xno21t);         
		       dedit.putString("xno21", xno21s);			
		       dedit.apply();

               // The badge is recomputed after the markers are cleared, so the cleared count is
               // included in the total.
               FnToolString.FnSetShortcutBadger(getApplicationContext(), FnToolString.FnTotalOperationUnread(getApplicationContext()));

	           mSimpleAdapter.notifyDataSetChanged();
			}else if(func.equals("iintid")){
				
				comid = jsonobj.getString("comid");
				iintid = jsonobj.getString("iintid");
				// comid and iintid are trimmed and appended as they are, without URL encoding.
				new RemoteProc(cont, callback).execute(MyfareStartup.location_str +"/mobile_and/u_publist.php?comid="+comid.trim()+"&iintid="+iintid.trim());
			}
		}
		public void onFail() {
		    	// Reached when the reply is missing, empty or not parseable as expected JSON.
		    	ShowDialog("系統提示","無法連線請確認網路連線!");	    
		}
	};
	
	public void ShowDialog(String title,String msg){
		try{
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setTitle(title);
		  builder.setMessage(msg);
		  builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {}});
		  builder.show();	  
		}catch(Exception err){
	      err.printStackTrace();
	    }
	}	
	
	/**
	 * Runs one GET request, shows a progress dialog while it runs, and hands the body to the
	 * callback on the UI thread.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {
		public static final int    DIALOG_DOWNLOAD_PROGRESS = 0;
		private            Context mContext;
		private ProgressDialog mProgressDialog;
	    
	    HttpCallback callback = null;	    	    
     
        public RemoteProc(Context context, HttpCallback cb) {
	    	this.mContext = context;
	    	this.callback = cb;		
			// The dialog is created in the constructor, so RemoteProc must be constructed on a
			// thread that can create UI objects.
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
	    
	    @Override
		protected String doInBackground(String... aurl) {
	    	// Only the first URL argument is fetched.
	    	HttpGet httpRequest = new HttpGet(aurl[0]);                
	    	String strResult = null;
	        HttpClient httpClient = new DefaultHttpClient();
	        try 
	        {
	            HttpResponse httpResponse = httpClient.execute(httpRequest);
	            // A status other than 200, or any exception, leaves strResult null.
	            if(httpResponse.getStatusLine().getStatusCode()==200)
	            {               
	                strResult = EntityUtils.toString(httpResponse.getEntity());           
	            }            	
            
            } catch (Exception e) {e.printStackTrace();} 
            finally { httpClient.getConnectionManager().shutdown(); }
	         
            return strResult;    
		}  
	    
	    @Override
	    protected void onProgressUpdate(String... progress) {
	        mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	    }

	    @Override
	    protected void onPostExecute(String s) {	    	
	    	try{
		    	mProgressDialog.dismiss();  		    	
		    	mProgressDialog = null;	    	
		    	
		    	// A null body throws here; the outer catch turns that into onFail, so a null body
		    	// and an empty body both end in onFail.
		    	if ( !s.equals("") ) {
		    		try {
		    			callback.OnSuccess(s);
		    		}catch(JSONException err){
		    			err.printStackTrace();
		    			// The list may already have been cleared or partly filled before parsing
		    			// failed, so the view is refreshed to match it.
		    			mSimpleAdapter.notifyDataSetChanged();
		    			callback.onFail();
		    	    }	  	    		
		    	}	    	
		    	else {
		    		callback.onFail();
		        }
	    	}catch (Exception err){
	    		callback.onFail();
	        }
	    }
	 }
	 
	 
    public class SpecialAdapter extends SimpleAdapter {
    	/**
    	 * Index 0 is fully transparent; getView applies it to reset every row before shading.
    	 */
    	private int[] colors = new int[] {  0x00000000  ,0xd0ff0000  };    	
    	
    	Map<Integer,Boolean> map;
    	LayoutInflater mInflater;
    	private List<? extends Map<String, ?>> mList1;
    	
        public SpecialAdapter(Context context, List<HashMap<String, String>> data, int resource,  String[] from, int[] to ) {
	         super(context, data, resource, from, to);
	         mInflater = LayoutInflater.from(context);
	         mList1 = data;
	         map = new HashMap<Integer,Boolean>();
        }
        
		/**
		 * Rows are recycled, so the background is reset first; otherwise a reused view could keep
		 * the shading of an earlier row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
   		 
		   View view = super.getView(position, convertView, parent);
		   
           // position counts from the first data row, not from the header, so it indexes mList
           // directly.
           Map<String, String> m = mList.get(position);
           String fdatetime = m.get("fdatetime");
           String replytime = m.get("replytime");
           view.setBackgroundColor(colors[0]);
           		
		   if(checke.equals("1")){	
			    for(String number: splitStringArray) {								
					if(fdatetime.equals(number) || replytime.equals(number)){
						// Matching uses the same rule as the callback's chknew check, comparing
						// fdatetime and replytime with each marker.
						view.setBackgroundResource(R.drawable.darkgray);
					}	       	    			
		        }					    				
		   }
	
		   return view;
        }
    }
    
    
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	  super.onActivityResult(requestCode, resultCode, intent);
	}
	
	protected void onResume() {
	  super.onResume();
	}
	
	protected void onPause() {
	  super.onPause();	
	}
	
	
}
