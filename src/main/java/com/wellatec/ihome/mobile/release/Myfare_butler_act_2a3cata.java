/*
 * Lists the activities a member follows, split into two lists: entries whose "over" flag is "Y" go
 * to the second list, and all others go to the first. onCreate reads the member identifiers from
 * the "MYFARE_MOBILE" preferences and builds both list views with headers and adapters. It then
 * starts one RemoteProc download, whose result reaches the callback on the UI thread, where it
 * fills mList and mList2 and refreshes both adapters. Tapping a row opens the detail screen, and
 * the image button opens the unfollow screen after a confirmation. Any child screen that returns
 * result code 2 closes this screen with the same code.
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
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_act_2a3cata extends Activity{
	/**
	 * Screen state passed on to child screens; g_oid stays null until a row is tapped, so the
	 * unfollow button can forward null.
	 */
	public String g_id,g_oid,g_title,g_sdate,g_stat,g_type,g_started,g_over;
	private ListView mListView,mListView2;
	private SpecialAdapter mSimpleAdapter;  
	private SpecialAdapter2 mSimpleAdapter2;  
	/**
	 * Backing rows for the two adapters; each row maps the keys id, stat, type, sdate, started,
	 * over and title to strings taken from the server JSON.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>(); 
	private ArrayList<HashMap<String, String>> mList2 = new ArrayList<HashMap<String, String>>(); 
	public String art_title,art_date,art_link,art_title2,art_date2,art_link2;
	public String comid,iintid,uident,hid;	
	private HashMap<String, String> item; 
	private HashMap<String, String> item2;     
	public String bhr_order_place1,bhr_order_place2,order_time_choice,bhr_order_week,bhr_order_time_range_s,bhr_order_time_range_e;	
	public String bhr_order_cata,bhr_order_3cata,g_cata1,g_cata2,user_type;
	
	
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.main_butler_act_2a3cata);
        
        SharedPreferences mySettings=getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
        comid=mySettings.getString("comid","");
	    iintid=mySettings.getString("iintid","");
	    uident=mySettings.getString("uident","");
	    hid=mySettings.getString("hid","");	  
        
        Intent intent=getIntent();
  	  	// Throws if the launching intent carries no extras at all; a missing "cata1" key just
  	  	// yields null.
  	  	g_cata1 = (String)intent.getExtras().get("cata1");
        g_cata2 =(String)intent.getExtras().get("cata2");
        
        // The header label is fixed to the all-categories text, not taken from the intent.
        bhr_order_3cata="全部類別";
        
    	TextView txt=(TextView)findViewById(R.id.main_butler_art_2cata_list_title_textView2);
		txt.setText(bhr_order_3cata);
        
   		mListView = (ListView)findViewById(R.id.main_butler_art_2cata_listview1);
   		LayoutInflater reinflater = LayoutInflater.from(Myfare_butler_act_2a3cata.this);
   		View titlelinear = reinflater.inflate(R.layout.main_butler_act_3a1cata_title, null);
   		// Because of the header, list position 0 is the header view, whose item data is null.
   		mListView.addHeaderView(titlelinear);

   		mListView2 = (ListView)findViewById(R.id.main_butler_art_2cata_listview2);
   		LayoutInflater reinflater2 = LayoutInflater.from(Myfare_butler_act_2a3cata.this);
   		View titlelinear2 = reinflater2.inflate(R.layout.main_butler_act_3a1cata_title2, null);
   		mListView2.addHeaderView(titlelinear2);         
        
        // Overwrites the category read from the intent, so the fid parameter below and every cata2
        // extra passed to child screens carry an empty string.
        g_cata2 ="";
        
        // The download is only started here; the adapters created next already exist when the
        // callback runs, because onPostExecute is posted to the main thread and runs after
        // onCreate returns.
        getData(MyfareStartup.location_str+"/mobile_and/get_listactivity.php?curr_comid="+comid+"&iintid="+iintid+"&ihid="+hid+"&fid="+g_cata2);              
        
		// Binds five row keys to five text views; the keys id and type are stored but not shown.
		mSimpleAdapter = new SpecialAdapter(this, mList,
	    		R.layout.main_butler_act_3a1cata_list,
	
	    		new String[] {"title","sdate","stat","started","over"},
	    		new int[] {R.id.main_butler_hsr_route_list_textView1,R.id.main_butler_hsr_route_list_textView3,R.id.main_butler_hsr_route_list_textView5,R.id.main_butler_hsr_route_list_textView7,R.id.main_butler_hsr_route_list_textView9});
      
       
		mSimpleAdapter2 = new SpecialAdapter2(this, mList2,
	    		R.layout.main_butler_act_3a1cata_list2,
	
	    		new String[] {"title","sdate","stat","started","over"},
	    		new int[] {R.id.main_butler_hsr_route_list_textView1,R.id.main_butler_hsr_route_list_textView3,R.id.main_butler_hsr_route_list_textView5,R.id.main_butler_hsr_route_list_textView7,R.id.main_butler_hsr_route_list_textView9});
   
      
	    	
		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter); 
		mListView.setTextFilterEnabled(true);
		mListView2.setItemsCanFocus(true);
		mListView2.setAdapter(mSimpleAdapter2); 
		mListView2.setTextFilterEnabled(true);
	  

        final ImageButton Imbutton1 = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn2);
        Imbutton1.setOnClickListener(new ImageButton.OnClickListener(){
	            @Override
	            public void onClick(View v){	            	
	            	// The unfollow screen opens only after the positive button; the negative
	            	// button just dismisses the dialog.
	            	new AlertDialog.Builder(Myfare_butler_act_2a3cata.this)
					.setTitle("系統提示")
					.setMessage("尊貴的顧客，確認進入取消關注活動選單嗎?")
					.setPositiveButton("確定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface arg0, int arg1) {						
									// Started for a result so that a result code of 2 from the
									// unfollow screen reaches onActivityResult below.
									Intent myIntent = new Intent(Myfare_butler_act_2a3cata.this,Myfare_butler_act_3a5delint.class);		
									myIntent.putExtra("cata1",g_cata1);
									myIntent.putExtra("cata2",g_cata2);
									myIntent.putExtra("oid",g_oid);								
							    	startActivityForResult(myIntent, 0);
	            	   	
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,int which){							
								} }).show();               	
	            }});
    	// Rows in the first list open the detail screen with t3 set to "3", while the second list
    	// sends "x", so the detail screen can tell which list a row came from.
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	public void onItemClick(AdapterView<?> l,View v,int position,long id){    		
     		   
    		try{   	  					
    			// Tapping the header returns null here, so the get call throws and the empty catch
    			// ignores the tap.
    			HashMap<String,String> curselect=(HashMap<String,String>)l.getItemAtPosition(position);    	        
    	        g_oid= curselect.get("id");
    	        
    		    	   Intent intentClass = new Intent(Myfare_butler_act_2a3cata.this,Myfare_butler_act_4a1detail.class);
    		       	   intentClass.putExtra("t3", "3");
    		       	 
    		    	   intentClass.putExtra("cata1", g_cata1);
    			       intentClass.putExtra("cata2", g_cata2);    
    			       intentClass.putExtra("oid", g_oid);       
    			       
    			       startActivityForResult(intentClass, 0);	
    		      
    	          
    	        } 
    	         catch(Exception e)
    	         {      		
    	         }  	    	    
     } }); 
    	
    	mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	public void onItemClick(AdapterView<?> l,View v,int position,long id){    		
     		   
    		try{   	  					
    			HashMap<String,String> curselect=(HashMap<String,String>)l.getItemAtPosition(position);    	        
    	        // Stores the tapped row's id in the shared field, which the unfollow button also
    	        // reads later.
    	        g_oid= curselect.get("id");
    	        
    		    	   Intent intentClass = new Intent(Myfare_butler_act_2a3cata.this,Myfare_butler_act_4a1detail.class);
    		       	   intentClass.putExtra("t3", "x");
    		       	 
    		    	   intentClass.putExtra("cata1", g_cata1);
    			       intentClass.putExtra("cata2", g_cata2);    
    			       intentClass.putExtra("oid", g_oid);       
    			       
    			       startActivityForResult(intentClass, 0);	
    		      
    	          
    	        } 
    	         catch(Exception e)
    	         {      		
			}  	    	    
    } }); 	
				
	
        }
    
    /**
     * Delegates all row binding to SimpleAdapter using the from/to arrays given by onCreate.
     */
    public class SpecialAdapter extends SimpleAdapter {
        private int[] colors = new int[] { 0x000000FF, 0xD00000FF };

        public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
            super(context, items, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Position here excludes the header, because ListView wraps this adapter, so it
            // indexes mList directly.
            HashMap<String,String> curselect=mList.get(position);
            return view;
        }
    }
    
    public class SpecialAdapter2 extends SimpleAdapter {
        private int[] colors = new int[] { 0x000000FF, 0xD00000FF };

        public SpecialAdapter2(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
            super(context, items, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            HashMap<String,String> curselect=mList2.get(position);
            return view;
        }
    }    
    /**
     * Fires one background GET for the url; results are delivered to the callback field, not
     * returned.
     */
    public void getData(String url)
    {	
        RemoteProc task=new RemoteProc(this,callback);
        task.execute(url);
    }
    /**
     * Runs one HTTP GET off the UI thread, shows a cancelable progress dialog while it runs, and
     * reports the body to an HttpCallback.
     */
    public class RemoteProc extends AsyncTask<String,String,String>{

    	private Context context;
    	private ProgressDialog mProgressDialog;
    	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    	HttpCallback callback=null;
    	
    	public RemoteProc(Context context,HttpCallback callback){
    		this.context=context;
    		this.callback=callback;    		
    		// The dialog is built with the context given to the constructor, here the activity
    		// itself.
    		mProgressDialog=new ProgressDialog(context);
    		mProgressDialog.setMessage("處理中...");
    		mProgressDialog.setIndeterminate(false);
    		mProgressDialog.setMax(100);
    		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    		mProgressDialog.setCancelable(true);
    	}
    	
    	@Override
    	protected void onPreExecute(){
    		super.onPreExecute();
    		mProgressDialog.show();
    		    	
    	}
    	@Override
    	protected String doInBackground(String... urls){    		
    		// Only the first url is used, and surrounding whitespace is trimmed first.
    		HttpGet request=new HttpGet(urls[0].trim());    		
    		String result=null;    		  		
    		DefaultHttpClient client=new DefaultHttpClient();
    		try{        			
    			HttpResponse response=client.execute(request);    			
    			// Any status other than 200 leaves result null, as does any exception, which is
    			// printed and swallowed.
    			if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					result=EntityUtils.toString(response.getEntity());
    			}
    		}  
    		catch(Exception e){e.printStackTrace();}
    		finally{client.getConnectionManager().shutdown();}
    		return result;
    	}
    	@Override
    	protected void onProgressUpdate(String... values){
    		// Expects the first progress value to be an integer between 0 and 100, matching the
    		// maximum set in the constructor.
    		mProgressDialog.setProgress(Integer.parseInt(values[0]));
    	}
    	@Override
    	protected void onPostExecute(String result){
    		// The dismissal is wrapped on its own so that a failure to dismiss cannot stop the
    		// callback below from running.
    		try{
    			mProgressDialog.dismiss();
    			mProgressDialog=null;
    		}catch(Exception e){
    		}
    		try{
    			// A null result (non-200 status or network error) throws here and reaches the
    			// outer catch, so null, an empty body and malformed JSON all end in onFail.
    			if(result.equals("")==false) {
    				try{
    					callback.OnSuccess(result);
    				}catch(JSONException e){
    					e.printStackTrace();
    					callback.onFail();
    				}
    			}
    			else callback.onFail();
    		}catch(Exception e){
    			callback.onFail();
    		}
    	}
    	
		
    }
    
    /**
     * Runs on the UI thread from onPostExecute, so it may touch the lists and adapters directly.
     */
    HttpCallback callback=new HttpCallback(){    	
    	@Override
    	public void OnSuccess(String result) throws JSONException{
    		// Both lists are cleared before parsing, so each response fully replaces the previous
    		// rows instead of appending to them.
    		mList.clear();
    		mList2.clear();
    		JSONObject jb=new JSONObject(result);
    		String func=jb.getString("func");		
    		// A response whose func is anything other than "listactivity" leaves both lists empty.
    		if(func.equals("listactivity")) {
    			// The value of list_interest is read in its string form and parsed again as an
    			// array.
    			JSONArray listactarray=new JSONArray(jb.getString("list_interest"));
    			
    			if(listactarray.length()!=0) {
    				for(int i=0;i<listactarray.length();i++){
    					// Every getString below throws JSONException if the key is absent, and
    					// onPostExecute turns that into the failure dialog; rows added before the
    					// bad entry stay in the lists.
    					JSONObject final_jb=listactarray.getJSONObject(i);
    					// Only the exact string "Y" counts as finished; for example, "over":"N" or
    					// "over":"y" puts the entry in the first list.
    					if(final_jb.getString("over").equals("Y")) {
    						
    		            	item= new HashMap<String,String>(); 		            	
    		            	item.put("id",final_jb.getString("id"));
    		            	item.put("stat",final_jb.getString("stat"));
    		            	item.put("type",final_jb.getString("type"));
    		            	item.put("sdate",final_jb.getString("start_date"));
    		            	item.put("started",final_jb.getString("started"));
    		            	item.put("over",final_jb.getString("over"));
    		            	item.put("title",final_jb.getString("title"));
    		            	mList2.add(item);  
    						
    					}else {
    		            	item= new HashMap<String,String>(); 
    		            	item.put("id",final_jb.getString("id"));
    		            	item.put("stat",final_jb.getString("stat"));
    		            	item.put("type",final_jb.getString("type"));
    		            	item.put("sdate",final_jb.getString("start_date"));
    		            	item.put("started",final_jb.getString("started"));
    		            	item.put("over",final_jb.getString("over"));
    		            	item.put("title",final_jb.getString("title"));
    		            	mList.add(item);    					
    					}        		            
    				}
    			
    			// Both adapters are refreshed together because one response can change both lists.
    			mSimpleAdapter.notifyDataSetChanged();
    			mSimpleAdapter2.notifyDataSetChanged();
    			}
    		
    		}
    	}
    	@Override
    	public void onFail(){
    		// Used for every failure path, including a malformed or empty response, not only loss
    		// of network.
    		Myfare_butler_act_2a3cata.this.ShowDialog("系統提示", "無法連線請確認網路連線!");
    	}    	
    };    
  	/**
  	 * Shows a one-button message dialog; any exception while building or showing it is swallowed.
  	 */
  	public void ShowDialog(String title,String message){    	
  		try{
  			AlertDialog.Builder builder=new AlertDialog.Builder(this);
  			builder.setTitle(title.toString());
  			builder.setMessage(message.toString());
  			builder.setPositiveButton("確定",new DialogInterface.OnClickListener(){
  			@Override
  			public void onClick(DialogInterface v,int id){     
  			}    
  	    	});   	
  	    	builder.show();  
  		}catch(Exception e){  			
  		}
  	}
  	
  	@Override
    protected void onActivityResult(int requestCode,int resultCode,Intent intent){
    	super.onActivityResult(requestCode, resultCode, intent);
    		// Result code 2 cascades: this screen also returns 2 and finishes, so the close passes
    		// back up the chain of screens that each handle it this way; other codes leave this
    		// screen open.
    		if(resultCode==2){
   				setResult(2);
    			finish();
    		}
    	}
}
