/*
 * Lists the trains running between two stations within a chosen time window, and passes the one
 * the user taps on to the next booking step. onCreate reads the date, stations, time window and
 * weekday label from the launching Intent, converts the weekday, and fills a list header. It then
 * starts a RemoteProc that fetches the train list over HTTP off the main thread. RemoteProc hands
 * the body to the shared callback, which parses the JSON into mList, the backing store of
 * SpecialAdapter, and refreshes the list. mList is written only from onPostExecute on the main
 * thread, so the adapter's data never changes under it from another thread.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class Myfare_butler_hsr_route extends Activity {
	
	/**
	 * Route inputs copied from the Intent extras in onCreate; the weekday holds the raw label
	 * until it is converted to a digit below.
	 */
	public String bhr_order_date;
	public String bhr_order_place1;
	public String bhr_order_place2;
	public String bhr_order_time_range_s;
	public String bhr_order_time_range_e;
	public String bhr_order_week;
	
	/**
	 * Fields of the most recently tapped row, used to build the choice text and the next Intent.
	 */
	public String train_num;
	public String train_time_range;
	public String train_time;
	
	public String order_time_choice;
	
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
	private HashMap<String,String> item;
	/**
	 * Backing list shared by SpecialAdapter and the callback; each entry maps the three keys in
	 * the adapter's from array to that row's texts.
	 */
	private ArrayList<HashMap<String,String>> mList = new ArrayList<HashMap<String,String>>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_butler_hsr_route);
        
        
        Intent it = getIntent();
    	// Each value is cast to String, so every extra must have been put as a string, as
    	// Myfare_butler_hsr_time does when it starts this screen.
    	bhr_order_date = (String)it.getExtras().get("order_date");
    	bhr_order_place1 = (String)it.getExtras().get("order_place1");
    	bhr_order_place2 = (String)it.getExtras().get("order_place2");
    	bhr_order_time_range_s = (String)it.getExtras().get("order_time_range_s");
    	bhr_order_time_range_e = (String)it.getExtras().get("order_time_range_e");
    	bhr_order_week = (String)it.getExtras().get("order_week");
    	
    	// map the weekday label to its number (Monday = 1 ... Sunday = 7)
    	if (bhr_order_week.equals("(一)")) {
    		bhr_order_week="1";
    	}
    	else if (bhr_order_week.equals("(二)")) {
    		bhr_order_week="2";
    	}
    	else if (bhr_order_week.equals("(三)")) {
    		bhr_order_week="3";
    	}
    	else if (bhr_order_week.equals("(四)")) {
    		bhr_order_week="4";
    	}
    	else if (bhr_order_week.equals("(五)")) {
    		bhr_order_week="5";
    	}
    	else if (bhr_order_week.equals("(六)")) {
    		bhr_order_week="6";
    	}
    	else if (bhr_order_week.equals("(日)")) {
    		bhr_order_week="7";
    	}
    	
        mListView = (ListView) this.findViewById(R.id.main_butler_hsr_route_listview1);
        
        LayoutInflater myinflater = LayoutInflater.from(this);
        // The header is added before setAdapter, which older Android versions require; it takes
        // list position 0, ahead of the mList rows.
        View myHeaderView0 = myinflater.inflate(R.layout.main_butler_hsr_route_list_title, null);
        mListView.addHeaderView(myHeaderView0);
        
        // These text views live inside the header layout and show the date, the station pair
        // joined by " - ", and the time window.
        TextView txt_2 = (TextView) findViewById(R.id.main_butler_hsr_route_list_title_textView2);
        txt_2.setText(bhr_order_date);
        TextView txt_4 = (TextView) findViewById(R.id.main_butler_hsr_route_list_title_textView4);
        txt_4.setText(bhr_order_place1+" - "+bhr_order_place2);
        TextView txt_6 = (TextView) findViewById(R.id.main_butler_hsr_route_list_title_textView6);
        txt_6.setText(bhr_order_time_range_s+" - "+bhr_order_time_range_e);
        
        // Keys in the from array and view ids in the to array pair by index: train_num goes to
        // textView1, train_time_range to textView3 and train_time to textView5.
        mSimpleAdapter = new SpecialAdapter(this, 
        		mList, 
        		R.layout.main_butler_hsr_route_list, 
        		new String[]{"train_num", "train_time_range", "train_time"}, 
        		new int[]{R.id.main_butler_hsr_route_list_textView1, R.id.main_butler_hsr_route_list_textView3, R.id.main_butler_hsr_route_list_textView5}); 

        mListView.setItemsCanFocus(true);
        mListView.setAdapter(mSimpleAdapter);
        mListView.setTextFilterEnabled(true);
        
        String data_get_str;
        
        // The query parameters are start station, end station, weekday digit, start time and end
        // time, concatenated as they stand; a Wednesday request, for example, carries
        // order_week=3.
        data_get_str = "/mobile_and/high_speed_rail_route.php?order_station_start="+bhr_order_place1+"&order_station_end="+bhr_order_place2+"&order_week="+bhr_order_week+"&start_time="+bhr_order_time_range_s+"&end_time="+bhr_order_time_range_e;
                        
        // The fetch is asynchronous, so the list is still empty when onCreate returns and fills
        // only when the callback runs.
        getData(MyfareStartup.location_str+data_get_str);
        
        Log.e("Hub", data_get_str);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	 
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) { 
            	try {
	            		// Position counts the header, and the list's header wrapper maps it back,
	            		// so rows 1..n return the matching mList maps. The header carries no map,
	            		// so tapping it throws inside the try and does nothing.
	            		HashMap tmp = (HashMap)parent.getItemAtPosition(position); 
	            		
	            		train_num = (String) tmp.get("train_num");
	            		train_time_range = (String) tmp.get("train_time_range");
	            		train_time = (String) tmp.get("train_time");
	            		// For row values A, B and C the text becomes "A B - C", which replaces the
	            		// time window shown in the header.
	            		order_time_choice = train_num+" "+train_time_range+" - "+train_time; 
	            		
	            		TextView txt_6 = (TextView) findViewById(R.id.main_butler_hsr_route_list_title_textView6);
	                    txt_6.setText(order_time_choice);

	                    // The picked train goes on to the ticket step with the route's date and stations.
	                    Intent intent = new Intent(Myfare_butler_hsr_route.this, Myfare_butler_hsr_docket.class);
	                    intent.putExtra("order_date", bhr_order_date);
	                    intent.putExtra("order_place1", bhr_order_place1);
	                    intent.putExtra("order_place2", bhr_order_place2);
	                    intent.putExtra("order_train_num", train_num);
	                    startActivity(intent);
            		}
	        		catch (Exception e) {
	        			
	        		}
            }            
        });
        
    }
    
    /**
     * Runs from RemoteProc.onPostExecute on the main thread. It clears mList first; only a reply
     * whose func is "order_detail" then adds one row per element of data and notifies the adapter.
     * A JSONException thrown midway leaves the rows added so far, which onPostExecute then shows
     * before reporting failure.
     */
    HttpCallback callback = new HttpCallback() {
		@Override
		public void OnSuccess(String _info) throws JSONException {
			mList.clear();
			JSONObject jobj_msg = new JSONObject(_info);
			
			if (jobj_msg.getString("func").equals("order_detail")) {
	    		// data is read with getString and parsed again, which accepts either a JSON array
	    		// or a string holding one, because getString turns a non-string value into its
	    		// JSON text.
	    		JSONArray jobj_arr = new JSONArray(jobj_msg.getString("data"));	    		
	    		for(int i=0; i<jobj_arr.length();i++) {
	    			JSONObject temp = jobj_arr.getJSONObject(i);
	    			
	    			item = new HashMap<String,String>();
	    			item.put("train_num", temp.getString("train_num"));
	    			item.put("train_time_range", temp.getString("train_time_range"));
	    			item.put("train_time", temp.getString("train_time"));
	    			mList.add(item);
	    		}		    				    		
	    		mSimpleAdapter.notifyDataSetChanged();
	    	}			
		}	
	
		@Override
		public void onFail() {
			ShowDialog("系統提示", "無法連線請確認網路連線!");
		}
    };
    
	public void getData(String url) {
    	// Each request needs a new task because an AsyncTask instance can run only once; the task
    	// shows its progress dialog on this activity.
    	new RemoteProc(this, callback).execute(url);
	}
	
	/**
	 * The OK button has an empty handler, so pressing it just closes the dialog; any exception
	 * while building or showing the dialog is swallowed.
	 */
	public void ShowDialog(String titles, String message) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(titles.toString());
			builder.setMessage(message.toString());
			builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		}
		catch(Exception e) {
		}
	}

    @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Leaves row binding entirely to SimpleAdapter; position here excludes the header, so it
     * indexes mList directly.
     */
    public class SpecialAdapter extends SimpleAdapter {
		private int[] colors = new int[] { 0x000000ff, 0xd00000ff };
		
	    public SpecialAdapter(Context context, List<HashMap<String, String>> items,
	            int resource, String[] from, int[] to) {
	        super(context, items, resource, from, to);
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {		
	    	
	        View view = super.getView(position, convertView, parent);        
	        HashMap<String,String> mHashMap = mList.get(position);
	        
	        
	        return view;
	    }
	}
    
    
    /**
     * Single-use HTTP GET task. The constructor builds a cancelable horizontal progress dialog,
     * onPreExecute shows it, doInBackground fetches the body off the main thread, and
     * onPostExecute dismisses the dialog and routes the result to the callback.
     */
    public class RemoteProc extends AsyncTask<String, String, String> {
        private Context context;
        public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
        private ProgressDialog mProgressDialog;
        HttpCallback callback = null;
       
        public RemoteProc(Context context, HttpCallback p) {
            this.context = context; 
            this.callback = p;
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
        protected String doInBackground(String... f_url) {
            // Only the first URL is used, trimmed of surrounding whitespace.
            HttpGet httpRequest = new HttpGet(f_url[0].trim());
            String response = null;
           
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                HttpResponse httpResponse = client.execute(httpRequest);
                
                // Any status other than 200 leaves response null, and an exception is printed and
                // also yields null; both reach onPostExecute as a failure.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                	response = EntityUtils.toString(httpResponse.getEntity());
                }
                return response;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each task creates its own client, so shutting its connection manager here
                // releases it whichever way the try exits.
                client.getConnectionManager().shutdown();
            }

            return response;
        }

        protected void onProgressUpdate(String... progress) {
            // Expects a whole-number percentage string, from 0 to 100 to match setMax.
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }


        protected void onPostExecute(String result) {
        	try {
        		// Dismissal errors are ignored so that the result is still delivered.
        		mProgressDialog.dismiss();
        		mProgressDialog = null;
        	}
        	catch (Exception exception) {
        		
        	}
        	
        	// a null or empty response is reported as a failure
        	try {
        		if (!result.equals("")) {
                    try {
            			callback.OnSuccess(result);
            		} catch (JSONException e) {
        				e.printStackTrace();
        				// Redraws the list with whatever OnSuccess left in mList before the error,
        				// then reports failure.
        				mSimpleAdapter.notifyDataSetChanged();
        				callback.onFail();
        			}
        			
        		}
        		else {
        			callback.onFail();
        		}
        		
        	}
        	catch (Exception exception) {
        		callback.onFail();
        	}
        	
        }

   }

}
