/*
 * Lets the user pick a departure time period for a trip between two stations, then opens the train
 * list for that period. onCreate reads the date, stations and weekday label from the Intent,
 * builds a list with a header, and starts a RemoteProc that fetches the available periods. The
 * callback parses the periods into mList for SpecialAdapter. Tapping a row stores its start and
 * end times and shows the choice in the header, and a swap button exchanges the stations. A second
 * button forwards everything to Myfare_butler_hsr_route, whose time fields come only from a tapped
 * row.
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

public class Myfare_butler_hsr_time extends Activity {
	
	/**
	 * Trip inputs from the Intent; the weekday keeps its label form here and is converted to a
	 * digit only by the route screen.
	 */
	public String bhp_order_date;
	public String bhp_order_place1;
	public String bhp_order_place2;
	public String bhp_order_week;
	
	/**
	 * Values of the last tapped row; they stay null until a row is tapped and are then sent on as
	 * the route screen's time window.
	 */
	public String time_part;
	public String time_range_s;
	public String time_range_e;
	
	public String order_time_choice;
	
	/**
	 * Refers to the same header text view as txt_6 below and holds the time choice text.
	 */
	public TextView date_dis = null; 
	public TextView order_place = null;
	
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
	private HashMap<String,String> item;
	private ArrayList<HashMap<String,String>> mList = new ArrayList<HashMap<String,String>>();

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_butler_hsr_time);
        
        Intent it = getIntent();
    	bhp_order_date = (String)it.getExtras().get("order_date");
    	bhp_order_place1 = (String)it.getExtras().get("order_place1");
    	bhp_order_place2 = (String)it.getExtras().get("order_place2");
    	bhp_order_week = (String)it.getExtras().get("order_week");
    	
        mListView = (ListView) this.findViewById(R.id.main_butler_hsr_time_listview1);
        
        LayoutInflater myinflater = LayoutInflater.from(this);
        View myHeaderView0 = myinflater.inflate(R.layout.main_butler_hsr_time_list_title, null);
        mListView.addHeaderView(myHeaderView0);
        
        TextView txt_2 = (TextView) findViewById(R.id.main_butler_hsr_time_list_title_textView2);
        txt_2.setText(bhp_order_date);
        // Kept as a field so the swap button can rewrite the station label later.
        order_place = (TextView) findViewById(R.id.main_butler_hsr_time_list_title_textView4);
        order_place.setText(bhp_order_place1+" -> "+bhp_order_place2);
        TextView txt_6 = (TextView) findViewById(R.id.main_butler_hsr_time_list_title_textView6);
        // order_time_choice is still null here, so the time slot starts with no text until a row
        // is tapped.
        txt_6.setText(order_time_choice);
        
        // Keys in the from array and ids in the to array pair by index: time_part goes to
        // textView1, time_range_s to textView3 and time_range_e to textView5.
        mSimpleAdapter = new SpecialAdapter(this, 
        		mList, 
        		R.layout.main_butler_hsr_time_list, 
        		new String[]{"time_part", "time_range_s", "time_range_e"}, 
        		new int[]{R.id.main_butler_hsr_time_list_textView1, R.id.main_butler_hsr_time_list_textView3, R.id.main_butler_hsr_time_list_textView5}); 

        mListView.setItemsCanFocus(true);
        mListView.setAdapter(mSimpleAdapter);
        mListView.setTextFilterEnabled(true); 
        
		String data_get_str;
        
        // The request takes no parameters, so the same list of periods is fetched whatever the
        // trip.
        data_get_str = "/mobile_and/high_speed_rail_time.php";
                        
        getData(MyfareStartup.location_str+data_get_str);
        
        date_dis = (TextView)findViewById(R.id.main_butler_hsr_time_list_title_textView6);
        
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	 
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) { 
            	try {
	            		// The header sits at position 0 and carries no map, so tapping it throws
	            		// inside the try and changes nothing; rows below it return their mList
	            		// maps.
	            		HashMap tmp = (HashMap)parent.getItemAtPosition(position); 
	            		
	            		time_part = (String) tmp.get("time_part");
	            		time_range_s = (String) tmp.get("time_range_s");
	            		time_range_e = (String) tmp.get("time_range_e");
	            		// For row values P, S and E the text becomes "P S - E".
	            		order_time_choice = time_part+" "+time_range_s+" - "+time_range_e; 
	            		date_dis.setText(order_time_choice);
            		}
	        		catch (Exception e) {
	        			
	        		}
            }            
        });
        
        // swap departure and arrival stations
        ImageButton btn_img_order = (ImageButton) findViewById(R.id.main_butler_hsr_time_imbtn1);
        btn_img_order.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the fields and the label change; a later tap on the second button sends the
				// stations in the swapped order.
				String departure;
				departure = bhp_order_place1;
				bhp_order_place1 = bhp_order_place2;
				bhp_order_place2 = departure;
				order_place.setText(bhp_order_place1+" - "+bhp_order_place2); 
				
			}
		});
        
        ImageButton btn_img_order2 = (ImageButton) findViewById(R.id.main_butler_hsr_time_imbtn2);
        btn_img_order2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Proceeds only when the time text is not equal to the empty string; otherwise it
				// prompts the user to choose a time.
				if (!date_dis.getText().equals("")&&!date_dis.getText().equals(null)) {
		        	Intent intent = new Intent(Myfare_butler_hsr_time.this, Myfare_butler_hsr_route.class);
		            intent.putExtra("order_date", bhp_order_date);
		            intent.putExtra("order_place1", bhp_order_place1);
		            intent.putExtra("order_place2", bhp_order_place2);
		            intent.putExtra("order_time_range_s", time_range_s);
		            intent.putExtra("order_time_range_e", time_range_e);
		            intent.putExtra("order_week", bhp_order_week);
		            // The route screen reads all six extras, including the weekday label, which it
		            // maps to a digit itself.
		            startActivityForResult(intent,0);
		            
		        }					
				else {
					ShowDialog("系統提示", "請選擇時間!");
				}
			}
		});
        
    }
    
    /**
     * Runs on the main thread from onPostExecute. mList is cleared first; only a reply whose func
     * is "order" then gets one row per element of data, each copying time_part, time_range_s and
     * time_range_e, followed by a notify so the list redraws.
     */
    HttpCallback callback = new HttpCallback() {
		@Override
		public void OnSuccess(String _info) throws JSONException {
			mList.clear();
			JSONObject jobj_msg = new JSONObject(_info);
			
			if (jobj_msg.getString("func").equals("order")) {
	    		// getString turns an array value into its JSON text, so data may be a JSON array
	    		// or a string holding one.
	    		JSONArray jobj_arr = new JSONArray(jobj_msg.getString("data"));	    		
	    		for(int i=0; i<jobj_arr.length();i++) {
	    			JSONObject temp = jobj_arr.getJSONObject(i);
	    			
	    			item = new HashMap<String,String>();
	    			item.put("time_part", temp.getString("time_part"));
	    			item.put("time_range_s", temp.getString("time_range_s"));
	    			item.put("time_range_e", temp.getString("time_range_e"));
	    			mList.add(item);
	    		}		    				    		
	    		mSimpleAdapter.notifyDataSetChanged();
	    	}			
		}	
	
		@Override
		public void onFail() {
			// Shown for any failed fetch: no connection, a non-200 status, an empty body or
			// unparsable JSON.
			ShowDialog("系統提示", "無法連線請確認網路連線!");
		}
    };
    
	public void getData(String url) {
    	// Each call needs a fresh task, since an AsyncTask runs only once.
    	new RemoteProc(this, callback).execute(url);
	}
	
	/**
	 * Any failure while building or showing the dialog is swallowed; OK only closes it.
	 */
	public void ShowDialog(String titles, String msg) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(titles.toString());
			builder.setMessage(msg.toString());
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
     * Rows are bound by SimpleAdapter alone; position excludes the header and so indexes mList
     * directly.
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
     * One-shot GET: the dialog built in the constructor appears in onPreExecute, doInBackground
     * fetches the body away from the main thread, and onPostExecute closes the dialog and calls
     * the callback.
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
            HttpGet httpRequest = new HttpGet(f_url[0].trim());
            String response = null;
           
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                HttpResponse httpResponse = client.execute(httpRequest);
                
                // A non-200 status or an exception both leave response null, which onPostExecute
                // turns into onFail.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                	response = EntityUtils.toString(httpResponse.getEntity());
                }
                return response;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit from the try, releasing this task's own client.
                client.getConnectionManager().shutdown();
            }

            return response;
        }

        protected void onProgressUpdate(String... progress) {
            // Parses a whole-number percentage, within 0 to 100 as set by setMax.
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }


        protected void onPostExecute(String result) {
        	try {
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
        				// Lets the list show the rows OnSuccess added before the parse error, then
        				// reports failure.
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
