/*
 * Shows the video records fetched for the stored iintid and opens a tapped record in the player
 * screen. onCreate reads account and marker values from the MYFARE_MOBILE preferences and starts a
 * RemoteProc GET. The HttpCallback dc turns the JSON reply into row maps in mList, and
 * SpecialAdapter draws a row dark gray when its date is in the marked set. Marked dates are kept
 * in xno8t as comma-joined text, split into splitStringArray, counted in xno8 and saved back to
 * preferences. checke set to "1" tells the adapter and the click handler that splitStringArray is
 * filled, and tapping a marked row removes its date before the player opens.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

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

public class Myfare_dayplan_1cata extends Activity {
	public String g_seq ;
	public String g_mov_link;
	public String g_iintid2;
	public String g_remark;
	public String g_c_date;
	
	public String uident ;
	public String cname ;
	public String hid ;
	public String iintid ;
	public String comid ;
		
	public String art_date;
	public String art_title;
	public String art_link;
	public String art_date2;
	public String art_title2;
	public String art_link2;
	public String bhr_order_cata;
	public String bhr_order_3cata;
	
	public String bhr_order_time_range_s;
	public String bhr_order_time_range_e;
	
	public String bhr_order_place1;
	public String bhr_order_place2;
	public String bhr_order_week;
	public String order_time_choice;

	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
	/**
	 * Row maps shared by reference with mSimpleAdapter. Each holds seq, mov_link, remark, c_date,
	 * chknew ("Y" when the date is marked) and ctime (the matched date, or empty).
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();

	private HashMap<String, String> item;
	HttpCallback dc;
	Button btn7;
	ImageButton btn8;
	/**
	 * Count of marked dates, saved as text under "xno8". xno8s holds that text, and xno8t holds
	 * the comma-joined dates saved under "xno8t".
	 */
	Integer xno8 = 0;
	String xno8s = "";
	String xno8t = "";
	/**
	 * Split of xno8t. It is read only while checke is "1", which is set once a non-empty xno8t
	 * other than "0" has been split.
	 */
	String[] splitStringArray;
	public String checke = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_dayplan_1cata);
		
		dc = new HttpCallback(){
			@Override
			public void OnSuccess(String result) throws JSONException {
			// Cleared first so each reply replaces the rows instead of appending to them. The list
			// object itself stays the same, so the adapter sees the change.
			mList.clear();
			JSONObject jObject = new JSONObject(result);
			if(jObject.getString("func").equals("ord_record")){
				// Only a non-empty value other than "0" is split. Otherwise checke and
				// splitStringArray keep whatever they held before.
				if(!xno8t.equals("") && !xno8t.equals(null) && !xno8t.equals("0") ){
					splitStringArray = xno8t.split(",");
					checke = "1";
				}
				JSONArray arry1 = new JSONArray(jObject.getString("list_create"));
				// h counts matches between record dates and marked values. A record matching two
				// equal values counts twice.
				int h = 0;
				for (int i = 0; i < arry1.length(); i++) {
					JSONObject listObject1 = arry1.getJSONObject(i);
					item = new HashMap<String, String>();
					item.put("seq",listObject1.getString("seqid"));
					item.put("mov_link",listObject1.getString("movlink"));
					item.put("remark",listObject1.getString("remark"));
					item.put("c_date",listObject1.getString("cdate"));
					item.put("chknew","N");
					item.put("ctime","");
					if(checke.equals("1")){
					// A record is marked when its cdate equals a marked value exactly. With
					// splitStringArray ["", "A"], a record dated "A" gets chknew Y and ctime "A",
					// and h becomes 1.
					for (String value : splitStringArray) {
						if(listObject1.getString("cdate").equals(value)){
							item.put("ctime",value);
							item.put("chknew","Y");
							h++;
						}
					}
					}
					mList.add(item);
				}
				// No record matched, so the stored count and dates are reset to 0 and empty and
				// committed to preferences.
				if(h == 0 ){
					  SharedPreferences  settings =getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
					  SharedPreferences.Editor editor = settings.edit();
					  xno8 = 0;
					  xno8t = "";
					  xno8s = xno8 + "";
					  editor.putString("xno8t",xno8t);
					  editor.putString("xno8",xno8s);
					  editor.commit();
				}
				// This runs on the main thread from onPostExecute, after onCreate has already
				// assigned mSimpleAdapter.
				mSimpleAdapter.notifyDataSetChanged();
			}
			}

			@Override
			public void onFail() {
				ShowDialog("系統提示","無法連線請確認網路連線!");
			}
		};
		
		SharedPreferences settings =getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
		uident = settings.getString("uident", "");
		cname = settings.getString("cname", "");
		hid = settings.getString("hid", "");
		comid =  settings.getString("comid", "");
		iintid =  settings.getString("iintid", "");
		xno8t = settings.getString("xno8t", "");
		xno8s = settings.getString("xno8", "");
		// The stored count must be decimal text, because Integer.valueOf throws
		// NumberFormatException otherwise and onCreate fails. An empty value leaves xno8 at 0.
		if(!xno8s.equals("") && !xno8s.equals(null)){
			xno8  =  Integer.valueOf(xno8s);
		}else{
			xno8s = "";
		}
		
		mListView = (ListView) findViewById(R.id.main_butler_art_2cata_listview1);
		LayoutInflater inflater = LayoutInflater.from(this);
		View topview = inflater.inflate(R.layout.main_dayplan_1cata_list_title, null);
		// The header takes list position 0, so click positions are one greater than indexes in
		// mList.
		mListView.addHeaderView(topview);
		
		// The request is started before the adapter exists. This works because the reply reaches
		// dc on the main thread only after onCreate returns.
		getData(MyfareStartup.location_str + "/mobile_and/get_iintid_video.php?" + "iintid="+ iintid);
		mSimpleAdapter = new SpecialAdapter(this, mList,R.layout.main_dayplan_1cata_list,new String[]{"c_date","remark"},
			new int[]{R.id.main_butler_hsr_route_list_textView2,R.id.main_butler_hsr_route_list_textView5});
		
		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);
		
		/* 刪除已選取 */
		btn8 = (ImageButton) this.findViewById(R.id.main_butler_hsr_place_imbtn2);
		// Opens the deletion screen with request code 0. On return, onActivityResult only calls
		// the superclass, so the list is not fetched again.
		btn8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();			
				intent.setClass(Myfare_dayplan_1cata.this, Myfare_dayplan_3del.class);
				startActivityForResult(intent,0);
			}
	    });
		
		//點選ListView 單一資料項目
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
        	  @SuppressWarnings("unchecked")
						@Override
        	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		  try{
        	      // getItemAtPosition goes through the list's header-aware adapter, so position
        	      // already allows for the header row.
        	      HashMap<String, String> selectedItem = (HashMap<String, String>) parent.getItemAtPosition(position);
        	  		g_seq=selectedItem.get("seq"); 
        	      g_mov_link=selectedItem.get("mov_link");
        	      g_remark=selectedItem.get("remark");
        	      g_c_date=selectedItem.get("c_date");
        	      String ctime =selectedItem.get("ctime");
        	      String  chknew= selectedItem.get("chknew");
        	      SharedPreferences  settings =getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
        	      SharedPreferences.Editor editor = settings.edit();
      	  			if(checke.equals("1")){ 
      	  				if(chknew.equals("Y")){
      	  					xno8t = "";
      	  					// splitStringArray and the tapped row are updated after the loop, so a
      	  					// later tap starts from the current list.
      	  					for (String value : splitStringArray) { //原有字串
      	  						// Rebuilds xno8t from every value except the tapped date, adding a
      	  						// comma before each one, and lowers xno8 once per removed copy.
      	  						// Example: values ["", "A", "B"] with ctime "B" give xno8t ",,A",
      	  						// and xno8 drops by 1.
      	  						if(value.equals(ctime)){
      	  							xno8 += -1;
      	  						}else{
      	  							xno8t +="," + value;
      	  						}
      	  					}
      	  					
      	  					splitStringArray = xno8t.split(",");
      	  					// Setting the row to N stops a second tap from removing the date
      	  					// again. The row's background changes only when the adapter next binds
      	  					// that view.
      	  					selectedItem.put("chknew","N");
      	  					xno8s = xno8 + "";
									editor.putString("xno8t",xno8t);
									editor.putString("xno8",xno8s);
									editor.commit();	 
      	  				}
      	  			}   
      	  			// Passes the row's fields to the player screen, which reads only mov_link.
      	  			Intent intent = new Intent(Myfare_dayplan_1cata.this,Myfare_dayplan_2view.class);
  	        		intent.putExtra("seq",g_seq);
  	        		intent.putExtra("mov_link",g_mov_link);
  	        		intent.putExtra("remark",g_remark);
  	        		intent.putExtra("c_date",g_c_date);
  	        		
    	  			Myfare_dayplan_1cata.this.startActivityForResult(intent,0);
        		  }catch(Exception ex){}
        	  	}
        	});
	}
	
	public class SpecialAdapter extends SimpleAdapter {
		private int[] colors = new int[] { 0x000000FF, 0xD00000FF };
		// 這是重寫 SimpleAdapter ，順便建立一個 map
    Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
    private List<? extends Map<String, ?>> mList;
		LayoutInflater mInflater;
		public SpecialAdapter(Context context, List<HashMap<String, String>> list, int rid, String[] from, int[] to) {
	      super(context, list, rid, from, to);
	      //在這個位置 super 之後調用一次 LayoutInflater 。 LayoutInflater 用於從 XML 文件獲取界面佈局
	      mInflater = LayoutInflater.from(context);
	      mList = list;
  	}
		
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    View v = super.getView(position, convertView, parent);
	    // On first inflation a row view stores its own background as its tag. Recycled views get
	    // that background back before the marking test, so a view reused for an unmarked row does
	    // not keep the dark gray.
	    if(convertView == null){
	    	v.setTag(v.getBackground());
	    }
	    v.setBackgroundDrawable((Drawable) v.getTag());
	 		// Reads the activity's mList, the same list given to this adapter. Adapter positions
	 		// here exclude the header.
	 		HashMap<String, String> selectedItem = Myfare_dayplan_1cata.this.mList.get(position);
	 		String ctime =selectedItem.get("c_date");
				if(checke.equals("1")){
					for (String value : splitStringArray) {
						if(ctime.equals(value)){
							v.setBackgroundResource(R.drawable.darkgray);
						}
					}
				}
	    return v;
	  }
	}
	
	/**
	 * Back finishes the activity. Returning false reports no key as handled, Back included.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}
	
	public void getData(String surl) {
		// Each call starts a new task carrying this activity's dc.
		new RemoteProc(this, dc).execute(new String[] { surl });
	}
	
	public void ShowDialog(String title, String msg)
	{	
			// A failure while building or showing the dialog is swallowed, and the single button
			// only closes it.
			try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title.toString());
			builder.setMessage(msg.toString());
			builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});
	
			builder.show();
		}catch(Exception ex){}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public class RemoteProc extends AsyncTask<String, String, String> {
		HttpCallback dc = null;
		private Context context;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private ProgressDialog mProgressDialog;
		public RemoteProc(Context c, HttpCallback dc) {
			this.context = c;
			this.dc = dc;
			mProgressDialog = new ProgressDialog(c);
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
			// Runs off the main thread. The body is returned only for status 200; any other status
			// or exception yields null. The client's connections are shut down in every case.
			HttpGet httpRequest = new HttpGet(aurl[0].trim());
			String strResult = null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse;
				httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

			return strResult;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Errors while dismissing the dialog are ignored, so the callback still runs.
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception ex) {
			}

			try {
				// A null result makes equals throw NullPointerException, which the outer catch
				// turns into onFail, just as an empty body does. A JSONException from OnSuccess is
				// only printed, and no dialog is shown.
				if(!result.equals("")){
				try {
					dc.OnSuccess(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}else{
					dc.onFail();
				}
			} catch (Exception ex) {
				// Also catches runtime errors thrown inside OnSuccess, which then show the
				// connection dialog.
				dc.onFail();
			}
		}
	}
	
}
