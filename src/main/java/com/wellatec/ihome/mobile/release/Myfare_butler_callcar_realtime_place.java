/*
 * Shows a list of city names fetched from the server and opens the team screen for the city the
 * user picks, or for the device's current city when it can be resolved. onCreate builds the header
 * and an adapter over the shared mList, then getData starts a RemoteProc that fetches the URL off
 * the main thread and hands the body to callback. When the reply's func is "order", callback
 * rebuilds mList. If GPS is enabled and the geocoded city appears in the reply, it starts the team
 * screen for that city instead of filling the list. Tapping a row shows its city in the header
 * label and starts the same team screen with that name.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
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
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_callcar_realtime_place extends Activity {

	/* butler call car Activity */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_callcar_realtime_place);
		
		// Falls back to an empty string when the preference has never been stored.
		SharedPreferences settings_mobile = getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
        user_type = settings_mobile.getString("uident", "");
		

		/* Initialize list view */
		mListView = (ListView) findViewById(R.id.main_butler_callcar_realtime_place_listview1);
		LayoutInflater lay=LayoutInflater.from(this);
		View head=lay.inflate(R.layout.main_butler_callcar_realtime_place_list_title, null);
		// The header is added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(head);
		/* Initialize list view */
		
		
		/* Adapter */
		mSimpleAdapter = new SpecialAdapter(this, mList, R.layout.main_butler_callcar_realtime_place_list, new String[] {
				"cityname"}, new int[] { R.id.main_butler_callcar_realtime_place_list_textView1});	
		mListView.setItemsCanFocus(true);
		// The adapter reads mList directly, so callback changes that same list in place and calls
		// notifyDataSetChanged rather than replacing it.
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);
        /* Adapter */
		
		/* Get data */
		getData(MyfareStartup.location_str + "/mobile_and/taxi_city.php");
		/* Get data End */
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(
		    		AdapterView<?> parent, 
		    		View view, 
		    		int position, 
		    		long id) {
		    		try {
						@SuppressWarnings("unchecked")
						HashMap<String, Object> map = (HashMap<String, Object>) parent
								.getItemAtPosition(position);
						// Positions count the header row, so position 1 is the first city. The
						// header itself carries no map, and the resulting exception is swallowed
						// by the empty catch.
						cityname = (String) map.get("cityname");
						date_dis = (TextView)findViewById(R.id.main_butler_callcar_realtime_place_list_textView2);
						date_dis.setText(cityname);
						
						Intent intent = new Intent(Myfare_butler_callcar_realtime_place.this, Myfare_butler_callcar_realtime_team.class);
			    		intent.putExtra("cityname", cityname); 
			    		// Request code 0 is passed, but onActivityResult only forwards to super,
			    		// so nothing returned by the team screen is used.
			    		Myfare_butler_callcar_realtime_place.this.startActivityForResult(intent,0);
			    		
					} catch (Exception e) {
					}
			    }
		    });		
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Binds each row map's "cityname" value to the row's first text view. getView delegates all
	 * drawing to SimpleAdapter and only logs the position.
	 */
	public class SpecialAdapter extends SimpleAdapter{
		private int[]colors=new int[]{0x000000ff,0xd00000ff};  
		
		public SpecialAdapter(Context context, List<HashMap<String, String>> mList, int resource, String[] strings, int[] to) {
			super(context, mList, resource, strings, to);
		}  
	 	@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	          View view=super.getView(position, convertView, parent);
	          // This position comes from the wrapped adapter, so it already excludes the header
	          // row and indexes mList directly.
	          HashMap<String, String> item = mList.get(position);
	          Log.d("item", "" + position);
	          
	          return view;
	    }
	}	
	
	
	
	/**
	 * Performs one HTTP GET per instance. A progress dialog is shown before the request and
	 * dismissed afterwards, and the body, or null, goes to callback on the main thread.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private Context context;
		private ProgressDialog mProgressDialog;
		HttpCallback callback = null;

		public RemoteProc(Context context, HttpCallback callback) {
			this.context = context;
			this.callback = callback;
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
		protected String doInBackground(String... aurl) {
			// Only the first URL argument is used, with surrounding whitespace trimmed.
			HttpGet hpg = new HttpGet(aurl[0].trim());
			String rtn = null;
			HttpClient hc = new DefaultHttpClient();
			try {
				HttpResponse hr = hc.execute(hpg);
				// Any status other than 200 leaves rtn null, which onPostExecute treats as a
				// failure.
				if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity he = hr.getEntity();
					rtn = EntityUtils.toString(he);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shutting down in finally releases the connection on both success and error.
				hc.getConnectionManager().shutdown();
			}
			return rtn;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Each progress value must be a decimal integer string, read against the 0–100 range
			// set by setMax.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e) {
			}
			
			// A failed request (null) and an empty body both lead to the connection-error dialog.
			if (result == null || result.equals("")) {
				callback.onFail();
			} else {
				try {
					// A malformed JSON body is printed, the cleared list is redrawn and the
					// connection-error dialog is shown.
					callback.OnSuccess(result);
				} catch (JSONException e) {
					e.printStackTrace();
					mSimpleAdapter.notifyDataSetChanged();
					callback.onFail();
				}
			}
			
			
		}
	}	
	
	/**
	 * Each call builds a new RemoteProc, because an AsyncTask instance can be executed only once.
	 */
	public void getData(String url) {
		RemoteProc rp = new RemoteProc(this, callback);
		rp.execute(url);
	}	
	
	HttpCallback callback = new HttpCallback() {
		@Override
		public void OnSuccess(String result) throws JSONException {
			
			// Clear mList
			mList.clear();
			
			// mList was already cleared above, so a body that fails to parse leaves the list
			// empty.
			JSONObject json = new JSONObject(result);

			String func = json.getString("func");
			 
			if (func.equals("order")) {
				
	            JSONArray callcarDataArray = new JSONArray(json.getString("data")); 
	            
	            // Resolve the current city when GPS is enabled
	            if (((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
	            	// CheckGPS is set to true first and cleared again when the city cannot be
	            	// resolved or is not in the reply. For example, a geocoded city absent from
	            	// the array sets it to false, and every row is then listed.
	            	CheckGPS = true;
	            	// OnSuccess runs from onPostExecute, so this geocoding lookup happens on the
	            	// main thread.
	            	realCity = getNowLocationGPS();
	            	Log.d("realCity~", "" + realCity);
	            	if (realCity != null) {
	            		// Replaces one character form with the other so the geocoded admin-area
	            		// name can equal names the server spells that way.
	            		realCity = realCity.replaceAll("台", "臺");
	            		// A city the server does not list falls back to the manual choice.
	            		boolean cityListed = false;
	            		for (int j = 0; j < callcarDataArray.length(); j++) {
	            			if (callcarDataArray.getJSONObject(j).getString("cityname").equals(realCity)) cityListed = true;
	            		}
	            		if (!cityListed) CheckGPS = false;
	            	} else {
	            		CheckGPS = false;
	            	}
	            }
	            
	            // When GPS is off, CheckGPS keeps its earlier value, which is false on the first
	            // reply, so every row is added. When it is true, no rows are added, and the team
	            // screen is started once for each row that equals realCity.
	            for(int i=0; i<callcarDataArray.length(); i++){
	           	    JSONObject callcarData = callcarDataArray.getJSONObject(i);
	           	    
		        	// Each row gets a fresh map, because the adapter keeps a reference to every
		        	// map in mList.
		        	item = new HashMap<String, String>();
		        	
		        	Log.d("iiiiii", "" + i);
		        	Log.d("cityname", callcarData.getString("cityname"));
		        	Log.d("realCity : CheckGPS", realCity + " : " + CheckGPS);
		        	
		        	// While the GPS city is resolved and listed, rows are never added to mList. A row whose
		        	// name equals that city opens the team screen directly with that city, and the
		        	// list stays empty.
		        	if(realCity!=null && !realCity.equals("") && callcarData.getString("cityname").equals(realCity) && CheckGPS == true){
		        		date_dis = (TextView)findViewById(R.id.main_butler_callcar_realtime_place_list_textView2);
						date_dis.setText(realCity);

						Intent intent = new Intent(Myfare_butler_callcar_realtime_place.this, Myfare_butler_callcar_realtime_team.class);
						intent.putExtra("cityname", realCity);
						Log.d("cityname enter", realCity);
						Myfare_butler_callcar_realtime_place.this.startActivityForResult(intent, 0);
		        	}
		        	
		        	else if(CheckGPS == false){
		        		item.put("cityname", callcarData.getString("cityname"));
		        		Log.d("城市名稱", callcarData.getString("cityname"));
		        		mList.add(item);
		        	}
	            }
				// A single notify after the loop redraws the list, including the empty list left
				// by a GPS match.
				mSimpleAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onFail() {
			ShowDialog("系統提示","無法連線請確認網路連線!");
		}
	};
	
	/**
	 * Only OnSuccess sets this. True means rows are skipped and the GPS city is opened directly.
	 */
	private boolean CheckGPS = false;
	
	/**
	 * Shows a one-button dialog whose button only closes it. Any exception while building or
	 * showing it is swallowed.
	 */
	public void ShowDialog(String title, String msg) {
		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this); 
	        dialog.setTitle(title.toString()); 
	        dialog.setMessage(msg.toString()); 
	        dialog.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() { 
	        	@Override
				public void onClick(DialogInterface dialog, int which) {  
	        	} 
	        });
	        dialog.show();
		} catch (Exception ex) {
		}
    }
	
	/**
	 * Shared by the adapter, the click listener and callback, and only touched on the main thread:
	 * onCreate, item clicks and onPostExecute.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> item;	
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
	public String order_date = "";
	public String user_type; //客戶類型
	private Location location;
	private LocationManager lms;
	private Double longitude , latitude;
	public String cityname;
	/**
	 * Starts as an empty string and later holds either a geocoded name or null.
	 */
	private String realCity = "";	
	
	public TextView date_dis = null;
	
	/**
	 * Reads the last known location from GPS, or from the network provider when GPS is off, and
	 * returns the admin area of the first geocoder result. It returns null when there is no
	 * location, no address, or a SecurityException.
	 */
	private String getNowLocationGPS() {
		String city;
		
		try {
		    lms = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
		    if (lms.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
		    	location = lms.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		    } else if (lms.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
		    	location = lms.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		    }
		    
		    if (location != null) {
			    	longitude=location.getLongitude();
			    	latitude=location.getLatitude();
			    	Log.d("現在的經度", latitude+"");
			    	Log.d("現在的緯度", longitude+"");
			    	Geocoder mGeocoder = new Geocoder(
	                        Myfare_butler_callcar_realtime_place.this, Locale.TRADITIONAL_CHINESE);
	                List<Address> mAddress = null;
	                try {
	                    // At most one result is requested. A geocoder exception is printed and
	                    // handled the same way as no address.
	                    mAddress = mGeocoder.getFromLocation(latitude, longitude, 1); 
	                } catch (Exception ex) {
	                	ex.printStackTrace();
	                }
	                // No address could be resolved for this location
	                if (mAddress == null || mAddress.isEmpty()) {
	                	return null;
	                }
	                // getAdminArea may itself be null, which the caller treats the same as an
	                // unresolved city.
	                city=mAddress.get(0).getAdminArea();    
	            	return city;
		    } 
		  
		    else 	
		    	return null; 
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return null;
	}	
}
