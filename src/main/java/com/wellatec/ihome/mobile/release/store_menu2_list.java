/*
 * Shows the shops a resident has marked as favourites, fetched as JSON from the server and
 * filtered by class and city. newInstance turns fcls and fcity into a query string, keeps it in
 * the static strURL2 and in the fragment's arguments. onActivityCreated adds the ids from
 * SharedPreferences to build mainURL. Each onResume starts DownloadJSON, which parses the "data"
 * array off the UI thread, reports to the host through store_transfer_msg, then binds a
 * ListViewAdapter or shows a "no favourites" dialog. A tapped row's fields go into the MyfareApp
 * object and an Intent for store_menu1_two.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.wellatec.myfare.mobile.parse.JSONfunctions;
import com.wellatec.myfare.mobile.parse.ListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class store_menu2_list extends ListFragment implements store_transfer_msg {
	
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so each download shows exactly one
	 * dialog.
	 */
	ProgressDialog mProgressDialog;
	
	// List view Custom Adapter
	ListViewAdapter adapter;
	
	/**
	 * Rows currently bound to the list; onListItemClick indexes into it by position, so it is
	 * replaced only together with the adapter.
	 */
	ArrayList<HashMap<String, String>> data;
	
	JSONObject jsonobject;
	JSONArray jsonarray;

	/**
	 * Static, so the ids read in onActivityCreated are shared by every instance.
	 */
	private static String comid;
	private static String iintid;
	private static String custid;
	
	private static String strURL = MyfareStartup.location_str + "/myfare_resident/mobile_app_api/special_shop/get_firm_love_list.php";
	/**
	 * Default filter with empty fcls and fcity; newInstance overwrites this static value, so later
	 * instances without arguments reuse the last filter built.
	 */
	private static String strURL2 = "?fcls=" + "" + "&fcity=" + "" ;
	private static String mainURL ="";

	private ImageView img_iv_right;
	private store_transfer_msg store_transfer_msg_Listener;
	
	/**
	 * Does nothing here; the fragment only sends messages to its host through this interface.
	 */
	@Override
	public void storetransfermsg(String title_name) {
		
	}
	
	@Override
	public void onAttach(Activity activity) {
	    // A host that does not implement store_transfer_msg fails the cast and the fragment cannot
	    // attach.
	    try {
	    	store_transfer_msg_Listener = (store_transfer_msg) activity;
	    } catch (Exception e) {
	      throw new ClassCastException(activity.toString() + "must implement mbtnListener");
	    }		
		super.onAttach(activity);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.store_menu1_one, null);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.gc();
		// Missing preferences fall back to "", so the URL is still built, with empty values.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MYFARE_MOBILE", android.content.Context.MODE_PRIVATE);
		comid = sharedPreferences.getString("comid", "");
		iintid = sharedPreferences.getString("iintid", "");
		custid = sharedPreferences.getString("custid", "");
		
		// Built from the filter that newInstance saved in this instance's arguments.
		if (getArguments() != null && getArguments().getString("strURL2") != null)
			strURL2 = getArguments().getString("strURL2");
		// Example: strURL2 "?fcls=&fcity=-1" gives
		// "<location>/myfare_resident/mobile_app_api/special_shop/get_firm_love_list.php?fcls=&fcity=-1&comid=<comid>&iintid=<custid>".
		mainURL = strURL + strURL2 + "&comid=" + comid.toString() + "&iintid=" + custid.toString();
		System.out.println("mainURL:" + mainURL);
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A new download runs on every resume, so returning to this screen always refetches the
		// list.
		new DownloadJSON().execute();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	// newInstance constructor for creating fragment with arguments
	static store_menu2_list newInstance(Bundle b) {
		System.gc();
		String str_title_fcls = b.getString("fcls");
		String str_title_fcity = b.getString("fcity");
		// Both fcls branches build the same string; only fcity matters, and an empty fcity becomes
		// -1, e.g. fcls "A", fcity "" gives "?fcls=A&fcity=-1".
		if (!"".equals(str_title_fcls)) {
			if (!"".equals(str_title_fcity))
				strURL2 = "?fcls=" + str_title_fcls + "&fcity=" + str_title_fcity ;
			else
				strURL2 = "?fcls=" + str_title_fcls + "&fcity=-1" ;
		} else {
			if (!"".equals(str_title_fcity))
				strURL2 = "?fcls=" + str_title_fcls + "&fcity=" + str_title_fcity ;	
			else
				strURL2 = "?fcls=" + str_title_fcls + "&fcity=-1" ;
		}
		store_menu2_list fragment = new store_menu2_list();
		Bundle args = new Bundle();
		args.putString("strURL2", strURL2);
		fragment.setArguments(args);
	    return fragment;
	}

	public static String StringToUnicode(String s){            
		StringBuffer sb = new StringBuffer();            
		for(int i = 0;i < s.length();i++){                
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
            str = str.replace(matcher.group(1), ch + "");
        }
        return str;
    }
	
	private class DownloadJSON extends AsyncTask<Void, Void, Void> {
		
		AlertDialog.Builder dialog;
		
		/**
		 * Filled off the UI thread and handed to the fragment only in onPostExecute, so the bound
		 * list is never changed mid-parse.
		 */
		ArrayList<HashMap<String, String>> data;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(getActivity());
			// Set progressdialog title
			mProgressDialog.setTitle("系統提示");
			
			// Set progressdialog message
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();	
			
			// Built on the UI thread here so onPostExecute can show it when no rows arrive.
			dialog = new AlertDialog.Builder(getActivity());
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			data = new ArrayList<HashMap<String, String>>();
			data.clear();
			
			// A null result skips parsing and sends no message; data stays empty and the
			// empty-result dialog appears.
			jsonobject = JSONfunctions.getJSONfromURL(mainURL.toString());
			try {
				// Locate the array name in JSON
				if (jsonobject != null) {
					jsonobject.length();
					jsonarray = jsonobject.getJSONArray("data");
					int array_count = jsonarray.length();
					if (array_count != 0 ) {
						for (int i = 0; i < jsonarray.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							// A missing key makes getString throw JSONException, caught below;
							// rows added before it stay in data and no message is sent.
							JSONObject jsonitem = jsonarray.getJSONObject(i);
							map.put("list_love", jsonitem.getString("love"));
							map.put("list_title", jsonitem.getString("vname"));
							map.put("list_image", jsonitem.getString("vid"));
							
							// parse message
							map.put("list_contect2", jsonitem.getString("cls"));
							map.put("list_contect3", jsonitem.getString("kkm"));
							map.put("list_on_disc", jsonitem.getString("on_disc"));
							map.put("list_ondisc", jsonitem.getString("ondisc"));
							map.put("list_v_addr", jsonitem.getString("v_addr"));
							map.put("list_long_time", jsonitem.getString("long_time"));
							map.put("list_far_distance", jsonitem.getString("far_distance"));
							map.put("list_app_ord", jsonitem.getString("app_ord"));
							map.put("list_opentime", jsonitem.getString("opentime"));
							map.put("list_official_time", jsonitem.getString("Official_time"));
							map.put("list_vinfo", jsonitem.getString("vinfo"));
							map.put("list_vip_switch", jsonitem.getString("vip_switch"));
							map.put("list_lat", jsonitem.getString("lat"));
							map.put("list_lng", jsonitem.getString("lng"));
							map.put("list_openyn", jsonitem.getString("openyn"));
							map.put("list_freight_sup", jsonitem.getString("freight_sup"));
							
							// Image URL is location_str + "/firm/" + vid + "/" + vid, e.g. vid
							// "12" gives ".../firm/12/12".
							String url_label = MyfareStartup.location_str + "/firm/";
							String image_label = jsonitem.getString("vid") + "/" + jsonitem.getString("vid");
							String imageUrl = (url_label.toString() + image_label.toString());
							map.put("flag",  imageUrl.toString());
							// Set the JSON Objects into the array
							data.add(map);
							
							}
							store_transfer_msg_Listener.storetransfermsg(mainURL.toString());
					} else {
						store_transfer_msg_Listener.storetransfermsg("https://");	
					}
				}
			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Either branch ends by dismissing the progress dialog below.
			if (data.size() != 0 ) {
				store_menu2_list.this.data = data;
				// Pass the results into ListViewAdapter.java
				adapter = new ListViewAdapter(getActivity(), data);
				// Binds the Adapter to the ListView
				setListAdapter(adapter);
				
			} else if (data.size() == 0) {
				
				dialog.setTitle("系統提示");	
				dialog.setMessage("親愛的住戶，您目前無收藏任何特約店家!");
				dialog.setCancelable(false);
				
				dialog.setPositiveButton("知道了", null);
				dialog.show();				
			}
			// Close the progressdialog
			
			mProgressDialog.dismiss();
			
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {		
		super.onListItemClick(l, v, position, id);
		MyfareApp controlApp = (MyfareApp) getActivity().getApplicationContext();
		// Copies the row's name, id and favourite flag into the app object for the next screen.
		controlApp.vname = data.get(position).get("list_title").toString();
		controlApp.vid = data.get(position).get("list_image").toString();
		controlApp.Favorites = data.get(position).get("list_love").toString();
		Intent intent = new Intent(getActivity(), store_menu1_two.class);	
		Bundle bundle = new Bundle();
		bundle.putString("lat", data.get(position).get("list_lat").toString());
		bundle.putString("lng", data.get(position).get("list_lng").toString());
		// goback "2" is passed with the shop's coordinates and vid to store_menu1_two.
		bundle.putString("goback","2");
		bundle.putString("vid", data.get(position).get("list_image").toString());
		intent.putExtras(bundle);							
		startActivityForResult(intent, 1);
		// Finishes the host activity after starting the detail screen, so this list is not left on
		// the back stack.
		getActivity().finish();
	}
		
}
