/*
 * Shows the members signed up for one activity as a list and lets the user open a member's form or
 * a delete menu. onCreate reads company and user ids from shared preferences and the category, oid
 * and t3 extras from the launching intent, then starts a GET through RemoteProc. The response
 * reaches the callback field, which rebuilds mList in place and notifies SpecialAdapter. A row tap
 * or the delete button starts another screen, and onActivityResult reloads the list with the same
 * URL.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_act_4a3memlist extends Activity {
        /**
         * Backing rows for mSimpleAdapter, which is built over this same list object, so the
         * callback refills it with clear and addAll rather than assigning a new list; each row
         * maps keys such as name, tel and mcomname to strings from the response.
         */
        private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
        private ListView mListView;
        private SpecialAdapter mSimpleAdapter ;
        private HashMap<String, String> item;
        /**
         * Screen state shared by onCreate, the row click handler, the delete dialog and
         * onActivityResult: comid, iintid, uident and hid come from preferences, g_cata1, g_cata2,
         * g_oid and t3 from the launching intent, and the row fields are overwritten on each tap.
         */
        public String uident,comid,iintid,hid,name,male,tel,female,young,old,g_id,g_oid,bhr_order_week,bhr_order_time_range_s,bhr_order_time_range_e ;
        public String bhr_order_place1,bhr_order_place2,bhr_order_cata,order_time_choice,g_type,bhr_order_3cata,g_sdate,g_title,g_stat;
        public String g_cata1,g_cata2,t3,art_link,art_title,art_date,art_link2,art_title2,art_date2,g_started,g_over,iintid2,user_type,mcomname,go2_id,gname;

        /**
         * Receives RemoteProc's outcome on the main thread; each failure path, whether connection
         * error, non-200 status, empty body or parse error, ends in onFail.
         */
        HttpCallback callback = new HttpCallback() {
                  @Override
                  public void OnSuccess(String result) throws JSONException {
                  // Rows are collected apart and replace mList only after the whole response has
                  // parsed, so each response replaces the rows instead of appending to them.
                  ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
              
                  JSONObject jObject = new JSONObject(result);
                  // Only a func of listactivity_info changes the list; any other value leaves the
                  // shown rows as they were, and a missing func key throws JSONException, which
                  // RemoteProc turns into onFail.
                  String func = jObject.getString("func");
                 	
                  if (func.equals("listactivity_info")) {
                        // Both arrays are read with getString and reparsed, so each may arrive
                        // either as a nested JSON array or as a string holding one.
                        JSONArray jArray = new JSONArray(jObject.getString("member_list"));
                        JSONArray MJArray = new JSONArray(jObject.getString("Mcomname"));
                        
                        for (int i = 0; i < jArray.length(); i++) {
                         	   JSONObject json_data = jArray.getJSONObject(i);
                         	   // member_list and Mcomname are paired by index, so Mcomname needs
                         	   // at least as many entries as member_list; a shorter one throws
                         	   // JSONException partway through, before mList is replaced.
                         	   JSONObject  Mcom =  MJArray.getJSONObject(i);
                         	  
                          	   // This assigns the item field, not a local; the row click handler
                          	   // declares its own local item and does not read this field.
                          	   item = new HashMap<String, String>();
                         	   item.put("mcomname", Mcom.getString("mem_comname"));
                              item.put("o2_id", json_data.getString("o2_id"));
                              item.put("iintid", json_data.getString("iintid"));
                              item.put("comid", json_data.getString("comid"));
                        	  item.put("name", json_data.getString("name"));
                            item.put("people", json_data.getString("people"));
                        	  item.put("tel", json_data.getString("tel"));
                        	  item.put("male", json_data.getString("male"));
                        	  item.put("female", json_data.getString("female"));
                        	  item.put("old", json_data.getString("old"));
                        	  item.put("young", json_data.getString("young"));
                        	  item.put("add_date", json_data.getString("add_date"));
                        	 
                        	  
                        	  rows.add(item);
                             
                              }
                        
                        mList.clear();
                        mList.addAll(rows);
                        // Runs only after onCreate has assigned mSimpleAdapter, because
                        // onPostExecute is posted to the main thread and cannot run until onCreate
                        // returns.
                        mSimpleAdapter.notifyDataSetChanged();  
                  }
              	
             }

            @Override
            public void onFail() {
            	
            	// Shown for every failure, including a server reply that is not valid JSON, not
            	// only for lost connections.
            	ShowDialog("系統提示","無法連線請確認網路連線!");
             }
       };

      
        @Override
        protected void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
              setContentView(R.layout.main_butler_act_4a3memlist);

              SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
    	        comid = settings.getString("comid","");
    	        iintid =settings.getString("iintid","");
    	        uident=settings.getString("uident","");
    	        hid = settings.getString("hid", "");
    	       
    	        
    	        Intent intent = this.getIntent(); 
    	  		// The launching intent must carry extras; getExtras returning null, or a missing
    	  		// t3, throws here before the layout is usable.
    	  		g_cata1 = (String)intent.getExtras().get("cata1");
    	  		g_cata2 = (String)intent.getExtras().get("cata2");
    	  		g_oid= (String)intent.getExtras().get("oid");
    	  	    
    	  	    t3 = (String)intent.getExtras().get("t3");
    	  		
    	  		
    	  		// Only the organiser's own open activities (t3 "2") show the delete button; every branch
    	  		// sets the same caption.
    	  		if(t3.equals("2")){
    	  			ImageButton BImgBtn1=(ImageButton)findViewById(R.id.main_butler_hsr_place_imbtn2);      
    	        	BImgBtn1.setEnabled(true);
    	        	BImgBtn1.setVisibility(View.VISIBLE);
    	        	TextView hintText =(TextView)findViewById(R.id.main_butler_ds_shopname);
    	  			hintText.setText("-點選進入詳細聯絡資訊-");
    	  			
    	  		}else if(t3.equals("x")){
    	  			ImageButton BImgBtn1=(ImageButton)findViewById(R.id.main_butler_hsr_place_imbtn2);      
    	        	BImgBtn1.setEnabled(false);
    	        	BImgBtn1.setVisibility(View.INVISIBLE);
    	        	TextView hintText =(TextView)findViewById(R.id.main_butler_ds_shopname);
    	  			hintText.setText("-點選進入詳細聯絡資訊-");
    	  			
    	  		}else{
    	  			ImageButton BImgBtn2=(ImageButton)findViewById(R.id.main_butler_hsr_place_imbtn2);      
    	        	BImgBtn2.setEnabled(false);
    	        	BImgBtn2.setVisibility(View.INVISIBLE);
    	        	TextView hintText =(TextView)findViewById(R.id.main_butler_ds_shopname);
    	  		  	hintText.setText("-點選進入詳細聯絡資訊-");
    	  		}
    	        
    		// The header takes list position 0, so data rows start at position 1 in the click
    		// listener.
    		mListView =  (ListView) findViewById(R.id.main_butler_art_2cata_listview1);
            View header = LayoutInflater.from(this).inflate(R.layout.main_butler_art_2cata_list_title, null); 
            mListView.addHeaderView(header);
            
            // Fetches members for the current company and user and the activity g_oid;
            // onActivityResult repeats this URL, so a change to the query must be made in both
            // places.
            String url = MyfareStartup.location_str+"/mobile_and/get_listactivity_info.php?curr_comid="+comid+"&iintid="+iintid+"&o2_id="+g_oid;
    		// The request starts before the adapter exists; this is harmless because the result is
    		// delivered only after onCreate has finished.
    		getData(url);

            
             mSimpleAdapter = new SpecialAdapter(
                     this, 
                     mList, 
                     R.layout.main_butler_act_4a3memlist_list, 
                     new String[] {"mcomname", "name", "people", "tel" }, 
                     new int[] {
                        R.id.main_butler_act_mcomname,
                        R.id.main_butler_hsr_route_list_textView1, 
                        R.id.main_butler_hsr_route_list_textView3, 
                        R.id.main_butler_hsr_route_list_textView5}
                  );

            
            mListView.setItemsCanFocus(true); 
            mListView.setAdapter(mSimpleAdapter); 
            mListView.setTextFilterEnabled(true); 

              // The listener is attached whatever t3 is, but the button is disabled and hidden
              // unless t3 is "2", so in practice only that case reaches the dialog.
              ImageButton btn3 =(ImageButton)findViewById(R.id.main_butler_hsr_place_imbtn2);      
              btn3.setOnClickListener(new View.OnClickListener() {
                      public void onClick(View view) {
                    	 // Asks for confirmation first; only the positive button opens the delete
                    	 // menu, and the negative button just closes the dialog.
                    	 new AlertDialog.Builder(Myfare_butler_act_4a3memlist.this)
                 	    .setTitle("系統提示")
                 	    .setMessage("尊貴的顧客，刪除前請與良鄰做好充分溝通協調可促進敦親睦鄰之精神，確認進入刪除選單嗎?")
                 	    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                 	        
						public void onClick(DialogInterface dialog, int which) {
                 	       	// The delete menu takes the category, oid and t3 extras.
                 	       	Intent intent = new Intent(Myfare_butler_act_4a3memlist.this,Myfare_butler_act_5a2delmem.class);
                   			intent.putExtra("cata1",g_cata1);
                   			intent.putExtra("cata2",g_cata2);
                   			intent.putExtra("oid",g_oid);
                   			intent.putExtra("t3",t3);
                        	// Request code 0 is shared with the row click; onActivityResult does
                        	// not distinguish them.
                        	startActivityForResult(intent, 0);
                 	    					}
                 	    })
                 	    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                 	        
						public void onClick(DialogInterface dialog, int which) {
						}
                 	    })
                 	    .show();
                 }
              });
              
              // Passes the tapped member's details to the form along with the activity's category,
              // oid and t3.
              mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                   
                   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    
                      
                      try{
                    	  
                    	  // Tapping the header gives a null item; the NullPointerException from
                    	  // item.get is caught below, so that tap does nothing.
                    	  HashMap<String, String> item = (HashMap<String, String>)parent.getItemAtPosition(position);
                    	  go2_id=item.get("o2_id");
                    	  gname=item.get("name");
                    	  mcomname=item.get("mcomname");                    	  
                    	  tel=item.get("tel");
                    	  male=item.get("male");
                    	  female=item.get("female");
                    	  old=item.get("old");
                    	  young=item.get("young");
                    	  iintid2=item.get("iintid");
                      
                    	   
                    	  Intent intent = new Intent(Myfare_butler_act_4a3memlist.this,Myfare_butler_act_4a5memform.class);
                    	
                    			intent.putExtra("o2_id", go2_id );
                      	
                    			intent.putExtra("cata1", g_cata1);
                    			intent.putExtra("cata2", g_cata2);
                    			intent.putExtra("oid", g_oid);
                    			intent.putExtra("name", gname);
                    			intent.putExtra("tel", tel);
                    			intent.putExtra("mcomname", mcomname);
                    			intent.putExtra("male", male);
                    			intent.putExtra("female", female);
                    			intent.putExtra("old", old);
                    			intent.putExtra("young", young);
                    			intent.putExtra("t3",t3);
                    			intent.putExtra("iintid2", iintid2);
                    			startActivityForResult(intent, 0);  
                                    		        
                    	  
                      }catch(Exception ex) {
                    	  
                      }
                                 
                   }
               });
          
        }
        
        public void getData(String url) {
            // A fresh task per request is needed because an AsyncTask instance can be executed
            // only once.
            RemoteProc remote = new RemoteProc(this, this.callback);
    		remote.execute(url);
         }
		
		/**
		 * Shows a one-button message dialog; any exception while building or showing it is caught
		 * and dropped.
		 */
		public void ShowDialog(String title,String content) {
           	 
       		try{
          		
          		AlertDialog.Builder isDialog = new AlertDialog.Builder(this);
          		isDialog.setTitle(title.toString());
          		isDialog.setMessage(content.toString());
          		isDialog.setPositiveButton("確定",new DialogInterface.OnClickListener(){
          			public void onClick(DialogInterface dialog,int which) {
          			}
          		});
          		isDialog.show();
          	}catch (Exception e) {
          	}
           }
		
		 /**
		  * Binds mcomname, name, people and tel of each row map to the four text views of the row
		  * layout; getView returns the view SimpleAdapter built.
		  */
		 public class SpecialAdapter extends SimpleAdapter
	        {
	        	private int[] colors = new int[] { 0x000000FF, 0xD00000FF };

	        	public SpecialAdapter(Context context, List<HashMap<String,String>> items, int resource, String[] from,  int[] to) 
	        	{
	        		super(context, items, resource, from, to);
	        	}

	        	@Override
	        	public View getView(int position, View convertView, ViewGroup parent) 
	        	{
	        		// position here counts adapter rows only, without the list header, so it can
	        		// index mList directly.
	        		View view = super.getView(position, convertView, parent);
	        		HashMap<String,String> map = mList.get(position);
        		
	        		return view;
	        	}
	        	
	        }
        
        
      	/**
      	 * Runs one GET off the main thread and hands the body to the callback, showing a progress
      	 * dialog meanwhile.
      	 */
      	public class RemoteProc extends AsyncTask<String, String, String> {
            private Context context;
                      
    		private ProgressDialog mProgressDialog;
    		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    		HttpCallback callback = null;
    		
    		public RemoteProc(Context context,HttpCallback callback) {
    			this.context = context;
    			this.callback = callback;
    			
    			 mProgressDialog = new ProgressDialog(context);
    	         mProgressDialog.setMessage("處理中...");
    	         mProgressDialog.setIndeterminate(false);
    	         mProgressDialog.setMax(100);
    	         mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	         // Cancelable means Back dismisses the dialog without stopping the request; the
    	         // callback still runs when the response arrives.
    	         mProgressDialog.setCancelable(true);
    		}
    		
    		@Override
    		protected void onPreExecute() {
                 super.onPreExecute();
                 mProgressDialog.show();
              
    		}

    		@Override
       	    protected String doInBackground(String... url) {
        	HttpGet connection = null;
            HttpClient client = null;
                  
            HttpResponse httpResponse;
            String result = null;
            
            // Only the first URL argument is used; surrounding whitespace is trimmed before
            // building the request.
            String url_select = url[0].trim();
            connection = new HttpGet(url_select);
            
            try {
            	client = new DefaultHttpClient();
                
                // 設定HttpResponse物件以取得資料
                httpResponse = client.execute(connection);

                // Only status 200 yields a body; any other status, or an exception from execute,
                // leaves result null.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                   result = EntityUtils.toString(httpResponse.getEntity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (client != null) {
                    // Shutting the manager down in finally releases the connection whether execute
                    // returned or threw.
                    client.getConnectionManager().shutdown();
                }
            }
            return result;
        }

    		@Override
        protected void onProgressUpdate(String... progress) {
                 // Expects progress values as decimal strings in the dialog's 0 to 100 range.
                 mProgressDialog .setProgress(Integer.parseInt(progress[0]));
        }

 
        protected void onPostExecute(String myResult) {
      	  try{
 	         // Dismissal comes first so the dialog is gone whichever branch follows, and its own
 	         // failure cannot block the callback.
 	         mProgressDialog.dismiss();
 	         mProgressDialog=null;
      	  }catch(Exception e) {}
        	  
         try {
               // A null result, from a failed request or a non-200 status, makes equals throw
               // NullPointerException; the outer catch sends that to onFail as well, so null and
               // "" end the same way.
               if (!myResult.equals("")) {

                     try {
                    	 
                           // A JSONException from parsing is printed and then reported through
                           // onFail.
                           callback.OnSuccess(myResult);
                     } catch (JSONException e) {
                           e.printStackTrace();
                           callback.onFail();
                     }
                  
               } else {
                     //Connect Fail or URL Fail
                     callback.onFail();
               }
               
         } catch (Exception e) {
           
               // Also catches runtime exceptions thrown inside OnSuccess, such as a failing
               // adapter call, and reports them as a failure.
               callback.onFail();
               
         }
                  
        }
  }


		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			// Results from the form are not read; the list is reloaded because members may have
			// been deleted or edited there.
			super.onActivityResult(requestCode, resultCode, data);
			// Runs on every return, including a cancelled form or delete menu, so the list is
			// fetched again even when nothing changed.
			getData(MyfareStartup.location_str+"/mobile_and/get_listactivity_info.php?curr_comid="+comid+"&iintid="+iintid+"&o2_id="+g_oid);
		}

	

}
