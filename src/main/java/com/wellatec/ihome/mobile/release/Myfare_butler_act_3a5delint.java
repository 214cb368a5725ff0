/*
 * Shows the group activities the user follows and lets them stop following one. onCreate reads
 * account ids from shared preferences, builds a GET URL and passes it to getData, which runs a
 * RemoteProc task. The reply body goes to the shared callback dc, which acts on the JSON "func"
 * field. A "listactivity" reply refills mList, which backs the list adapter. Tapping a row asks
 * for confirmation and sends a request whose "member_ass_action" reply, on success, sends the list
 * request again. The tapped row's title and id are kept in fields so the later reply can still
 * name the activity.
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

public class Myfare_butler_act_3a5delint extends Activity {
 
	private ListView mListView; 
    private ListView mListView2;
    
    public String comid;
  	public String iintid;
  	public String hid;
  	public String bhr_order_place1, bhr_order_place2;
  	public String bhr_order_cata, bhr_order_3cata;
  	 public String bhr_order_week;
  	 public String bhr_order_time_range_s, bhr_order_time_range_e;
  	 public String uident;
  	 public String g_stat, g_type, g_sdate, g_started, g_over;
  	 public String g_id, g_title, g_cata1, g_cata2;
  	 
  	 public String order_time_choice;
  	 public String iintid2;
  	 public String art_title, art_date, art_link;
  	 public String art_title2, art_date2, art_link2;
  	 public String gettitle;
  	 public String user_type;
  	 public String g_oid;
  	 public String g_o2_id2;
  	 
  	 public String dtype;

  	    
  	 private SpecialAdapter mSimpleAdapter; 
  	 private SpecialAdapter2 mSimpleAdapter2; 

  	 /**
  	  * One map per row, with keys id, stat, type, sdate, started, over and title2; the adapter
  	  * holds this same list, so it is cleared and refilled in place rather than replaced.
  	  */
  	 private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>(); 
  	 private ArrayList<HashMap<String, String>> mList2 = new ArrayList<HashMap<String, String>>(); 
  	 
  	private HashMap<String, String> item;
  	private HashMap<String, String> item2;
 	
  	 
     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.main_butler_act_3a5delint); 

         // Any key missing from the preferences comes back as "", and that empty value is put into
         // the request URLs unchanged.
         SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
   	    comid = settings.getString("comid", "");
   	    iintid = settings.getString("iintid", "");
   	    uident =  settings.getString("uident", "");
   	    hid = settings.getString("hid", "");
   	    
  		Intent intent = this.getIntent() ;
  		// getExtras() must return a bundle here, so this activity has to be started with extras or
  		// this line throws.
  		g_cata1 = (String) intent.getExtras().get("cata1");	  
  		g_cata2 = (String) intent.getExtras().get("cata2");	  
         
         mListView = (ListView)findViewById(R.id.main_butler_art_2cata_listview1);
         LayoutInflater titleinflater = LayoutInflater.from(this);
         View titleview = titleinflater.inflate(R.layout.main_butler_act_3a1cata_title, null);
         // The header is added before setAdapter, which older Android versions require; it also
         // shifts row positions, so clicks read rows through parent.getItemAtPosition.
         mListView.addHeaderView(titleview);

         // The cata2 extra just read is overwritten with "", so the list request always sends an
         // empty fid and the back button passes "" as cata2.
         g_cata2 = "";
         String mfgetStr = MyfareStartup.location_str+ "/mobile_and/get_listactivity.php?curr_comid=" + comid+"&iintid=" + iintid+"&ihid=" + hid+"&fid="+g_cata2;
         // The adapter is assigned below, after this call; that works because the task's reply is
         // handled on the main thread only after onCreate returns.
         getData(mfgetStr);

         // Keys map to views in order: title2 to textView1, sdate to textView3, stat to textView5,
         // started to textView7 and over to textView9.
         mSimpleAdapter = new SpecialAdapter (this, mList, R.layout.main_butler_act_3a1cata_list,
 				new String[] {"title2", "sdate", "stat","started","over"}, new int[] {R.id.main_butler_hsr_route_list_textView1, R.id.main_butler_hsr_route_list_textView3, R.id.main_butler_hsr_route_list_textView5, R.id.main_butler_hsr_route_list_textView7, R.id.main_butler_hsr_route_list_textView9 });
     
         mListView.setItemsCanFocus(true);
         mListView.setAdapter(mSimpleAdapter);
  		 mListView.setTextFilterEnabled(true);
		 
 		  //回到上一頁使用
		 
		((ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn2)).setOnClickListener (
				new View.OnClickListener(){
					public void onClick(View v) {
						Intent intent = new Intent (Myfare_butler_act_3a5delint.this ,Myfare_butler_act_2a3cata.class);
						
						intent.putExtra("cata1", g_cata1);
						intent.putExtra("cata2", g_cata2);
						
				  		// onActivityResult only forwards to super, so whatever the started
				  		// activity returns is ignored.
				  		startActivityForResult(intent, 0);
					}
				
				});
		
         mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position,
                     long id) {
            try {
            	// For the header row this returns null, because the header was added without data;
            	// ht.get then throws and the catch below ends the click without a dialog.
            	HashMap<String, String> ht=(HashMap<String, String>) parent.getItemAtPosition(position);
            	gettitle = ht.get("title2");
            	g_o2_id2 = ht.get("id");
             	
             	 AlertDialog.Builder builder = new AlertDialog.Builder(Myfare_butler_act_3a5delint.this);
   				 	builder.setTitle("系統提示");
   				 	builder.setMessage("尊貴的顧客，請問您是否確定取消關注-"+gettitle+"-這項揪團活動?");
   				 	builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
   		
   				 		@Override
   				 		public void onClick(DialogInterface dialog, int which) {
   	                 	String vmfgetStr;

   				 			// act=0 with the tapped row's id; the reply arrives in dc under func
   				 			// "member_ass_action".
   				 			vmfgetStr = MyfareStartup.location_str+"/mobile_and/put_new_member.php?type=1&act=0&iintid="+iintid+"&o2_id="+ g_o2_id2;
   				 			getData(vmfgetStr); 
   					   			
   				 		}
   				 	});		
   				 	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
   		
   				 		@Override
   				 		public void onClick(DialogInterface dialog, int which) {
   				 			
   				 		}
   		
   				 	});
   				 	builder.show();
             						}  catch (Exception e) {
             		}			
             	
             }
         });
     }  
     
     
	  /**
	   * A new task is made for every call, since an AsyncTask can execute only once; overlapping
	   * requests each reach dc in the order they finish.
	   */
	  public void getData(String url) {
		RemoteProc rp = new RemoteProc(this, dc);
		rp.execute(url);
		
	}	
	  
		 /**
		  * A null title or content throws on toString, which the catch absorbs, so no dialog is
		  * shown.
		  */
		 public void ShowDialog(String del_title, String del_content)
			{	
				try {
		   			AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(del_title.toString() );
					builder.setMessage(del_content.toString() );
					builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});				
					builder.show();
				}catch (Exception e) { }
		 }
HttpCallback dc = new HttpCallback () {
	 
		public void OnSuccess(String result) throws JSONException  {
			JSONObject comObj = new JSONObject(result);
			String vfunc =comObj.getString("func");
			// A reply with any other func value skips this block and is checked against
			// "member_ass_action" below.
			if (vfunc.equals("listactivity")) {
					// The list is cleared only when a new list reply arrives.
					mList.clear();
					JSONArray jsonArray = new JSONArray(comObj.getString("list_interest"));
					if (jsonArray.length() != 0) {
						for (int i=0; i<jsonArray.length(); i++) {
							JSONObject jsonData = jsonArray.getJSONObject(i);
							// Only activities whose over value is "N" or "-" are listed; for
							// example a row with over "Y" is dropped.
							if (jsonData.getString("over").equals("N")||jsonData.getString("over").equals("-")) {
									
								
								item = new HashMap<String, String>(); 	
								item.put("id", jsonData.getString("id")); 
								item.put("stat", jsonData.getString("stat")); 
								item.put("type", jsonData.getString("type")); 
								item.put("sdate", jsonData.getString("start_date"));
								item.put("started", jsonData.getString("started"));
								item.put("over", jsonData.getString("over")); 
								item.put("title2",jsonData.getString("title"));
								mList.add(item);
							}
						}
						
					}
					// Called even when the array is empty, so a list that has become empty is
					// redrawn as empty.
					mSimpleAdapter.notifyDataSetChanged();
				}			
			
			//關注回傳
         	if (vfunc.equals("member_ass_action")) {
    			
    			JSONObject comObj2 = new JSONObject(result);
    			dtype = comObj2.getString("stat");
    			// A stat of "0" means the request failed; any other value is taken as success.
    			if (dtype.equals("0"))
    			 {
    				ShowDialog("系統提示","取消關注活動程序失敗。");
    			}
    			else 
    			{
    				
   				 	AlertDialog.Builder builder = new AlertDialog.Builder(Myfare_butler_act_3a5delint.this);
			 			builder.setTitle("系統提示:");
					 	// gettitle still holds the title of the row tapped last, set in the click
					 	// listener.
					 	builder.setMessage("已成功退出"+gettitle+ "揪團活動！");
			 			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			 			    public void onClick(DialogInterface dialog, int id) {
			                 	String vmfgetStr;

			                 	g_cata2 = "";
                        	 	vmfgetStr = MyfareStartup.location_str+ "/mobile_and/get_listactivity.php?curr_comid=" + comid+"&iintid=" + iintid+"&ihid=" + hid+"&fid="+g_cata2;
                   		 	// Sends the same list request as onCreate, so the activity just left
                   		 	// drops out of the list when the reply arrives.
                   		 	getData(vmfgetStr);
			 						
			 			    }
					 	}).show();	}  
    			
    			
         	}
			
			
		
				
		}	  
		
		public void onFail() {
			
			// Shown for an empty or null reply, a JSON error, or any exception raised while
			// handling the reply.
			ShowDialog("系統提示","無法連線請確認網路連線!");
		}
};	  	   
     
     public class RemoteProc extends AsyncTask<String, String, String> {
    		
    		public final static int DIALOG_DOWNLOAD_PROGRESS = 0;
    		private Context context;
    		private ProgressDialog mProgressDialog;
    		
    		HttpCallback dc = null;
    		
    		public RemoteProc(Context context, HttpCallback dc) {
    			this.context = context;
    			this.dc = dc;

    			// The dialog is built in the constructor, so a RemoteProc must be created on the
    			// main thread with an activity context.
    			mProgressDialog = new ProgressDialog(context);
    			mProgressDialog.setMessage("處理中...");
    			mProgressDialog.setIndeterminate(false);
    			mProgressDialog.setMax(100);
    			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    			// Pressing back closes the dialog but does not stop the request; its reply is
    			// still delivered to dc.
    			mProgressDialog.setCancelable(true);
    		}

    		@Override
    		protected void onPreExecute() {
    			super.onPreExecute();

    			mProgressDialog.show();
    		}

    		@Override
    		protected String doInBackground(String... aurl) {
    			
    			// Only the first URL passed to execute is fetched, with surrounding whitespace
    			// removed.
    			HttpGet httpRequest = new HttpGet(aurl[0].trim());
    			HttpResponse httpResponse = null;
    			String strResult = null;
    			DefaultHttpClient httpclient = new DefaultHttpClient();
    			try {

    				httpResponse = httpclient.execute(httpRequest);

    				// Any status other than 200, or an exception, leaves strResult null.
    				if (httpResponse.getStatusLine().getStatusCode() == 200)
    				{
    					strResult = EntityUtils.toString(httpResponse.getEntity());
    					
    				}
    			}
    			catch (Exception e) {
    				e.printStackTrace();

    			}
    			finally {
    				// Runs on every path, so each request's connections are released even after an
    				// error.
    				httpclient.getConnectionManager().shutdown();
    			}

    			return strResult;
    		}

    		@Override
    		protected void onProgressUpdate(String... values) {
    			mProgressDialog.setProgress(Integer.parseInt(values[0]));
    		}

    		@Override
    		protected void onPostExecute(String result) {
    			try  {
    				mProgressDialog.dismiss();
    				mProgressDialog = null;
    			}catch (Exception e) {    				
    			}
    			
    			try {
    				// A null result makes equals throw a NullPointerException, which the outer
    				// catch turns into onFail; so both "" and null end in the connection dialog.
    				if (result.equals(""))
    				{
    					dc.onFail();
    				}
    				else 
    				{
    					try {
							dc.OnSuccess(result);
						} catch (JSONException e) {
							// A malformed JSON reply is printed, the list is refreshed and the
							// failure dialog is shown.
							e.printStackTrace();
							// Redraws whatever mList holds at this point, since a listactivity
							// reply may have cleared it before the parse error.
							mSimpleAdapter.notifyDataSetChanged();
							dc.onFail();
						}
    				}
    			}catch (Exception e) {	
    				dc.onFail();
    			}
    		}
    		
    	}	  
     

 	public class SpecialAdapter extends SimpleAdapter {  
  	 	 
	 	private int[] colors = new int[] { 0xFF, 0xD00000FF };  
	 	   
	 public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {  
	  super(context, items, resource, from, to);  
	 } 
	 
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent){
	    // SimpleAdapter fills the row views from the from/to mapping given to the constructor.
	    View view = super.getView(position, convertView, parent);
	      
	    HashMap<String, String> data = mList.get(position);   
	      
	      
		   
	    return view;
	  }
	 
	}  	  
     
 	public class SpecialAdapter2 extends SimpleAdapter {  
  	 	 
	 	private int[] colors = new int[] { 0xFF, 0xD00000FF };  
	 	   
	 public SpecialAdapter2(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {  
	  super(context, items, resource, from, to);  
	 } 
	 
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent){
	    View view = super.getView(position, convertView, parent);
	      
	    HashMap<String, String> data = mList2.get(position);   
	      
	      
		   
	    return view;
	  }
	 
	}   
     
			
	 			    
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     	super.onActivityResult(requestCode, resultCode, data);
     }
}
