/*
 * A store list is fetched from a web API and shown, filtered by category, city, keyword, account
 * ids from shared preferences and the device's last known location. newInstance writes the filter
 * into the static strURL2, and onActivityCreated then joins it with the saved ids and coordinates
 * into the static mainURL. So newInstance must run before the fragment's activity is created for
 * the filter to apply. Every onResume starts a DownloadJSON task, which parses the reply into
 * rows, reports to the host through store_transfer_msg, and installs a ListViewAdapter on the UI
 * thread. A tapped row opens store_menu1_two with that store's id and coordinates.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.wellatec.myfare.mobile.parse.JSONfunctions;
import com.wellatec.myfare.mobile.parse.ListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class store_menu1_list extends ListFragment implements store_transfer_msg {

	/**
	 * Base endpoint, built once from MyfareStartup.location_str when the class loads.
	 */
	private static String strURL = MyfareStartup.location_str+ "/myfare_resident/mobile_app_api/special_shop/get_firm_list_vincenty.php";
    /**
     * Shared by all instances and overwritten by each newInstance call, so the most recent filter
     * wins.
     */
    private static String strURL2="?fkey=&fcls=&fcity=";
    /**
     * Full request URL, rebuilt in onActivityCreated and read by DownloadJSON on its background
     * thread.
     */
    private static String mainURL = "";
	public static int initLoadimage=1;
	JSONObject jsonobject;
	JSONArray jsonarray;
	ArrayList<HashMap<String, String>> data;
	ListViewAdapter adapter;
	ProgressDialog mProgressDialog;
	private store_transfer_msg store_transfer_msg_Listener;
	/**
	 * Static, so values loaded by one instance are visible to every other instance.
	 */
	private static String comid,uident,hid,custid,iintid;
	private ImageView img_iv_right;
	private LocationManager lms;
	private Location location;
	private Double longitude;
	private Double latitude;

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.store_menu1_one, null);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		System.gc();
    	
        // A missing preference key becomes an empty string, never null, so the toString calls in
        // the URL are reached without a null value.
        SharedPreferences mShared = getActivity().getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
        comid=mShared.getString("comid", "");
        iintid=mShared.getString("iintid", "");
        uident=mShared.getString("uident", "");
        hid=mShared.getString("hid",  "");
        custid=mShared.getString("custid", "");
        
        LocationManager LMgps = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = LMgps .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // With GPS off, no location is read, and latitude and longitude stay null.
        if (!gpsEnabled)
        {
	         AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
	            dialog.setTitle(getString(R.string.Detection).concat("GPS"));
	            dialog.setIcon(android.R.drawable.ic_dialog_alert);
	            dialog.setCancelable(false);
	            dialog.setMessage(getString(R.string.open_gps_message));
	            dialog.setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() 
	            {
	                @Override
	                public void onClick(DialogInterface arg0, int arg1) {
	                    // The dialog cannot be cancelled, so its only exit opens location settings
	                    // and closes the host activity.
	                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	                    getActivity().finish();
	                }
	            });
	            dialog.show();
        }
        else
        {getNowLocationGPS();}
        
        // Null coordinates print as "null:null". The iintid parameter carries custid, for example
        // "...&iintid=42&location=25.0:121.5".
        mainURL = strURL+strURL2+"&comid="+comid.toString()+"&iintid="+custid.toString()+"&location="+latitude+":"+longitude;
     }
	
	@Override
	public void onAttach(Activity activity) 
	{
		try 
		{
			// A host that does not implement store_transfer_msg throws here, and the error is
			// rethrown as ClassCastException.
			store_transfer_msg_Listener = (store_transfer_msg) activity;
		} 
		catch (Exception e) 
		{
			throw new ClassCastException(activity.toString() + "must implement mbtnListener");
		}
		super.onAttach(activity);
	}

	
	 @Override
	 public void onStart()
	 {
	  super.onStart();
	
	 }


	   @Override
	   public void onDestroy() {
	    // Dismissing here keeps the progress dialog from outliving the screen if the download is
	    // still running.
	    if (mProgressDialog != null) {
	        mProgressDialog.dismiss();
	    }
	    super.onDestroy();
	   }

	   @Override
	   public void onResume() {
	    super.onResume();
	    // onResume follows onActivityCreated, so mainURL is already built; each return to this
	    // screen downloads the list again.
	    new DownloadJSON().execute();
	   }
	 
	   
	    /**
	     * Prefers the GPS provider and falls back to network; getLastKnownLocation may return
	     * null, which leaves the coordinates unchanged.
	     */
	    private void getNowLocationGPS(){
	    lms = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
	    if (lms.isProviderEnabled(LocationManager.GPS_PROVIDER)){
	        location = lms.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	    }else if (lms.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
	        location = lms.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    }

	    if (location!=null){
	        longitude = location.getLongitude();
	        latitude = location.getLatitude();
	    }
	    }

	    /**
	     * One task runs per resume; it shows a progress dialog, fetches and parses off the UI
	     * thread, and then either fills the list or shows a no-data notice.
	     */
	    private class DownloadJSON extends AsyncTask<Void, Void, Void> {
		 AlertDialog.Builder dialog;
		 ArrayList<HashMap<String, String>> rows;
		 @Override
		 protected void onPreExecute() {
			 super.onPreExecute();
			 // Create a progressdialog
			 mProgressDialog = new ProgressDialog(getActivity());
			 // Set progressdialog title
			 mProgressDialog.setTitle(getString(R.string.systemmessage));
			 // Set progressdialog message
			 mProgressDialog.setMessage("Loading...");
			 mProgressDialog.setIndeterminate(false);
			 // Show progressdialog
			 mProgressDialog.show();
			 // The builder is created here on the UI thread so onPostExecute can show it if no
			 // rows arrive.
			 dialog = new AlertDialog.Builder(getActivity());
		 }

		 @Override
		 protected Void doInBackground(Void... params) 
		 {
			 // A new list on each run, so rows from an earlier load are dropped. It replaces the
			 // shown list only in onPostExecute, where the new adapter is set.
			 rows = new ArrayList<HashMap<String, String>>();
			 rows.clear();
		 
 
			 jsonobject = JSONfunctions.getJSONfromURL(mainURL.toString());
			 
			
			 // If the download returned null, the length() call throws NullPointerException. It is
			 // caught below, rows stays empty, and onPostExecute shows the no-data dialog.
			 try 
			 {
				 // Locate the array name in JSON
			
				jsonobject.length();
				
				// The store records are expected under the key "data".
				jsonarray = jsonobject.getJSONArray("data");
		
				int length = jsonarray.length();
				if (length != 0)
				{
				for (int i = 0; i < length; i++) 
				{
					   HashMap<String, String> map = new HashMap<String, String>();
						// A missing field throws JSONException and ends the loop. Rows added
						// before it stay in rows and are shown.
						JSONObject jsonobject = jsonarray.getJSONObject(i);
						// Retrive JSON Objects
						map.put("list_love", jsonobject.getString("love"));
						map.put("list_title", jsonobject.getString("vname"));
						map.put("list_image", jsonobject.getString("vid"));
						map.put("list_contect2", jsonobject.getString("cls"));
						map.put("list_contect3", jsonobject.getString("kkm"));
						map.put("list_on_disc", jsonobject.getString("on_disc"));
						map.put("list_ondisc", jsonobject.getString("ondisc"));
						map.put("list_v_addr", jsonobject.getString("v_addr"));
						map.put("list_long_time", jsonobject.getString("long_time"));
						map.put("list_far_distance", jsonobject.getString("far_distance"));
						map.put("list_app_ord", jsonobject.getString("app_ord"));
						map.put("list_opentime", jsonobject.getString("opentime"));
						map.put("list_official_time", jsonobject.getString("Official_time"));
						map.put("list_vinfo", jsonobject.getString("vinfo"));
						map.put("list_vip_switch", jsonobject.getString("vip_switch"));
						map.put("list_lat", jsonobject.getString("lat"));
						map.put("list_lng", jsonobject.getString("lng"));
						map.put("list_openyn", jsonobject.getString("openyn"));
						map.put("list_freight_sup", jsonobject.getString("freight_sup"));
						String urlflag;
						// Thumbnail URL: for vid 12 it becomes location_str +
						// "/timthumb/ImageCut.php?src=firm/12/12&h=300&w=400&zc=4".
						urlflag=MyfareStartup.location_str+"/timthumb/ImageCut.php?src=firm/";
						urlflag = urlflag+jsonobject.getString("vid")+"/"+jsonobject.getString("vid");
						urlflag = urlflag+"&h=300&w=400&zc=4";
						map.put("flag", urlflag.toString());
						rows.add(map);
					}
					// Called from the background thread; the host receives the request URL only
					// when the array had entries.
					store_transfer_msg_Listener.storetransfermsg(mainURL);
				}
				else
				{
					store_transfer_msg_Listener.storetransfermsg("https://");
				}
		
					
			 }
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (NullPointerException e)
			{
					e.printStackTrace();
			}
			 return null;
		 }

		 @Override
		 protected void onPostExecute(Void result) 
		 {
			 // Runs on the UI thread. The progress dialog is dismissed in both branches. A screen
			 // closed meanwhile has dismissed it already in onDestroy.
			 if (!isAdded()) {
				 return;
			 }
			 // The list read by onListItemClick is replaced only here, so taps index the rows that
			 // are actually shown.
			 data = rows;
			 if(data.size()!=0)
			 { 
					// The static flag is reset to 1 each time a new adapter is installed.
					initLoadimage=1;
					adapter = new ListViewAdapter(getActivity(),data);
					setListAdapter(adapter);
			 }
			 else
			 {
				    dialog.setTitle(getString(R.string.systemmessage));
					dialog.setMessage(getString(R.string.development));
					dialog.setCancelable(false);
					dialog.setPositiveButton(getString(R.string.know).concat(getString(R.string.the)),null);
					dialog.show();
			 }
			 
			 mProgressDialog.dismiss();
		 }
	    }
	    /**
	     * Passes every call through to SimpleAdapter without changing the row view.
	     */
	    public class SpecialAdapter extends SimpleAdapter{

	 
	        public SpecialAdapter(Context context, ArrayList<HashMap<String, String>> data, int resource, String[] from, int[] to) {
	            super(context, data, resource, from, to);
	 
	        }
	 
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            View view = super.getView(position, convertView, parent);


	            return view;
	        }
	 
	    }
	    
	    /**
	     * Builds the query part from fcls, fkey and fcity, writing fcity=-1 when fcity is empty.
	     * Both branches of the outer test produce the same string, so only fcity changes the
	     * result.
	     */
	    static store_menu1_list newInstance(Bundle bundle) {
	    	  
	    	System.gc();
	    	 String clsinf = bundle.getString("fcls");
	    	 String myfkey = bundle.getString("fkey");
	    	 String myfcity = bundle.getString("fcity");
	    
	    	  
				if(clsinf=="" && myfkey=="")
				{
					if("".equals(myfcity))
					{
						strURL2="?fkey="+myfkey+"&fcls="+clsinf+"&fcity=-1";  
					}
					else
					{
						strURL2="?fkey="+myfkey+"&fcls="+clsinf+"&fcity="+myfcity;
					}
				}
				else
				{
					if("".equals(myfcity))
					{
						strURL2="?fkey="+myfkey+"&fcls="+clsinf+"&fcity=-1"; 
					}
					else
					{
						strURL2="?fkey="+myfkey+"&fcls="+clsinf+"&fcity="+myfcity;
					}
				}
		  
		  // Creates the fragment without arguments; the filter reaches it through the static
		  // strURL2 alone.
		  store_menu1_list f = new store_menu1_list();
	      return f;
	  }
	    
	     
	    public static String StringToUnicode(String s) 
	    {
	        StringBuffer sb = new StringBuffer();
	        for (int i = 0; i < s.length(); i++) {
	            sb.append("\\u");
	            sb.append(Integer.toHexString(0x10000 | s.charAt(i)).substring(1));
	        }
	        return sb.toString();
	    }
	    
	    public static String UnicodeToString(String str) {
	        Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
	        Matcher matcher = pattern.matcher(str);
	        char ch;
	        while (matcher.find()) {
	             ch = (char) Integer.parseInt(matcher.group(2), 16);
	             // Replaces every copy of the matched escape at once, so later matches of the same
	             // escape find nothing left to change.
	             str = str.replace(matcher.group(1), ch + "");
	        }
	        return str;
	    }
	    
	    @Override
	    public void onListItemClick(ListView l, View v, int position, long id) 
		{
			super.onListItemClick(l, v, position, id);
	               
	        // The store name and favorite flag are put in the shared app object, not in the
	        // intent.
	        MyfareApp myApp = (MyfareApp)getActivity().getApplicationContext();
        	myApp.vname=data.get(position).get("list_title").toString();
        	myApp.Favorites=data.get(position).get("list_love").toString();
			Intent intent = new Intent(getActivity(), store_menu1_two.class);
			Bundle bundle = new Bundle();
		
			
		     bundle.putString("lat", data.get(position).get("list_lat").toString());
	         bundle.putString("lng", data.get(position).get("list_lng").toString());

	         bundle.putString("goback", "1");
	         bundle.putString("vid",data.get(position).get("list_image").toString());
	        
	         intent.putExtras(bundle);

	          // Request code 1; goback "1" and the store's vid, lat and lng travel in the extras.
	          startActivityForResult(intent,1);
	        		
		}

		/**
		 * Messages sent to this fragment are ignored; it only sends them to its host.
		 */
		@Override
		public void storetransfermsg(String transdata) {
			
		}  
	
}
