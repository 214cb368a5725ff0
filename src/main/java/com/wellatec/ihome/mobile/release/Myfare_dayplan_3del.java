/*
 * Lists the video messages stored for the saved iintid and lets the user delete one after
 * confirming. onCreate reads identifiers and the new-message state (a count and a comma-separated
 * list of times) from the "MYFARE_MOBILE" preferences, then fetches the list. Every server call
 * goes through getData, which runs a RemoteProc that performs an HTTP GET and passes the body to
 * the dc callback. dc dispatches on the reply's "func": "ord_record" rebuilds mList and marks rows
 * whose cdate appears in the saved list, while "vmsg_del" either saves the adjusted new-message
 * state or reloads it from preferences. A confirmed delete adjusts that state in memory first, so
 * the delete reply decides whether the change is kept.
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
import android.widget.Button;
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

public class Myfare_dayplan_3del extends Activity {
	public String	uident, cname, hid, comid, iintid, g_iintid2;
	private ListView	mListView;
	private SpecialAdapter	mSimpleAdapter;
	private HashMap<String, String> item;
	public String art_title, art_date, art_link, art_title2, art_date2, art_link2;
	public String bhr_order_time_range_s, bhr_order_time_range_e, order_time_choice, bhr_order_place1, bhr_order_place2, bhr_order_week, bhr_order_cata, bhr_order_3cata;
	Button btn7;
	ImageButton btn8;
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	/**
	 * Set from the tapped row; the delete reply handler reads g_remark again for its message.
	 */
	public String g_seq, g_mov_link, g_remark, g_c_date;
	public String dtype;
	/**
	 * xno8 is the new-message count, xno8s the same count as a string and xno8t the
	 * comma-separated times it covers; checke becomes "1" once xno8t has been split into
	 * splitStringArray.
	 */
	Integer xno8 = 0; String xno8s = "", xno8t = ""; String[] splitStringArray; public String checke = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_dayplan_3del);

		SharedPreferences p = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		uident = p.getString("uident", "");
		cname = p.getString("cname", "");
		hid = p.getString("hid", "");
		comid = p.getString("comid", "");
		iintid = p.getString("iintid", "");
		xno8t = p.getString("xno8t", "");
		xno8s = p.getString("xno8", "");

		if (xno8s.equals("") || xno8s.equals(null))
		{
			xno8s = "";
		} else {
			// The stored count must be a decimal integer string, or Integer.valueOf throws and
			// onCreate fails; an empty value leaves xno8 at 0.
			xno8 = Integer.valueOf(xno8s);
		}

		mListView = (ListView) findViewById(R.id.main_butler_art_2cata_listview1);
		LayoutInflater inflater = LayoutInflater.from(this);
		View headerview = inflater.inflate(R.layout.main_dayplan_1cata_list_title, null);
		mListView.addHeaderView(headerview);

		// The request is sent before the adapter exists; the reply arrives through onPostExecute
		// on the main thread after onCreate returns, so mSimpleAdapter is set by then.
		getData(MyfareStartup.location_str + "/mobile_and/get_iintid_video.php?iintid=" + iintid);

		// The adapter keeps mList itself, so the callback refreshes rows by refilling that same
		// list and calling notifyDataSetChanged instead of replacing it.
		mSimpleAdapter = new SpecialAdapter(this, mList, R.layout.main_dayplan_1cata_list, new String[] { "c_date", "remark" }, new int[] { R.id.main_butler_hsr_route_list_textView2, R.id.main_butler_hsr_route_list_textView5 });
		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);

		btn8 = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn2);
		btn8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Myfare_dayplan_3del.this, Myfare_dayplan_1cata.class);
				// The result of request code 0 is only passed on to super in onActivityResult.
				startActivityForResult(intent, 0);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// getItemAtPosition goes through the header-wrapping adapter, so position
					// already counts the header row; the header was added without a data object,
					// so tapping it yields null and the exception ends in the empty catch.
					HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
					g_seq = map.get("seq");
					g_mov_link = map.get("mov_link");
					g_remark = map.get("remark");
					g_c_date = map.get("c_date");
					// ctime is the saved time this row matched, empty when none matched; chknew is
					// "Y" only for such rows.
					final String ctime = map.get("ctime");
					final String chknew = map.get("chknew");

					AlertDialog alertDialog = new AlertDialog.Builder(Myfare_dayplan_3del.this)
							.setTitle("系統提示")
							.setMessage("是否要刪除" + g_remark + "之影音留言?")
							.setPositiveButton("確定", new DialogInterface.OnClickListener() {
	
								public void onClick(DialogInterface dialog, int which) {
									SharedPreferences p = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
									SharedPreferences.Editor e = p.edit();
									// The new-message list is changed here, and saved once the
									// server confirms the delete, only when it was
									// loaded (checke "1") and this row matched it;
									// splitStringArray is only assigned once checke is "1".
									if(checke.equals("1") && chknew.equals("Y"))
									{
										String tmp2 = "";
										
										// Worked example: with splitStringArray {"t1","t2"}, ctime
										// "t1" and xno8 2, the loop gives xno8 1 and tmp2 ",t2";
										// each kept entry is prefixed with a comma, so the rebuilt
										// list starts with one, and each entry equal to ctime
										// lowers the count by one.
										for (String s:splitStringArray){ 
										    if(s.equals(ctime)) {
										    	xno8 = xno8 - 1;
										    } else {
										    	tmp2 += ("," + s);
										    }
										}
										xno8t = tmp2;
										xno8s = xno8 + "";
									}
								// Sent only after the in-memory state is adjusted; the "vmsg_del"
								// reply then saves that state or restores it from preferences.
								getData(MyfareStartup.location_str + "/mobile_and/put_vmsg_del.php?seq="+g_seq);
	
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				} catch (Exception e) {

				}
			}
		});

	}



	//=======建立SpecialAdapter=======//
	public class SpecialAdapter extends SimpleAdapter {
		private int[] colors = new int[] { 0x000000ff, 0xcfffffff };
		public SpecialAdapter(Context context, List<HashMap<String, String>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		}	
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are rendered exactly as SimpleAdapter binds "c_date" and "remark".
		View view = super.getView(position, convertView, parent);
		HashMap<String, String> item = mList.get(position);
			return view;
		}
	}


	/**
	 * Receives every RemoteProc reply; the body must be a JSON object with a "func" string, and a
	 * JSONException thrown here becomes onFail in RemoteProc.
	 */
	HttpCallback dc = new HttpCallback() {

	@Override
	public void OnSuccess(String result) throws JSONException {

	JSONObject json = new JSONObject(result);
	String func = json.getString("func");
		
		if(func.equals("ord_record")){
			// Only a list reply refills the list; a failed delete leaves the rows shown as they are.
			mList.clear();
			// number of records matching a saved new-message time
			int i = 0;

			// An empty list or "0" means no new messages, so checke and splitStringArray keep
			// their current values.
			if (!xno8t.equals("") && !xno8t.equals(null) && !xno8t.equals("0"))
			{
				splitStringArray = xno8t.split(",");
				checke = "1";
			} 

			// "list_create" holds the records as a JSON array encoded in a string field, hence the
			// second parse.
			JSONArray jArray = new JSONArray(json.getString("list_create"));
			
			for (int n = 0; n < jArray.length(); n++) {
				JSONObject json_data = jArray.getJSONObject(n);
				item = new HashMap<String, String>();
				item.put("seq", json_data.getString("seqid"));
				item.put("mov_link", json_data.getString("movlink"));
				item.put("remark", json_data.getString("remark"));
				item.put("c_date", json_data.getString("cdate"));
				item.put("chknew", "N");
				item.put("ctime", "");

				if (checke.equals("1"))
				{
					// A record is marked new when its cdate equals a saved time; i counts every
					// match, so one record equal to two identical saved entries counts twice.
					for (String s:splitStringArray){
					    if(json_data.getString("cdate").equals(s))
						{
							item.put("ctime", s);
							item.put("chknew", "Y");
							i= i + 1;
						}
					}

				}

				mList.add(item);
			}

			// When no record matches a saved time, including when nothing was saved, the stored
			// count and list are reset to "0" and empty, so the new-message state does not outlive
			// its records.
			if (i == 0)
			{
				SharedPreferences p = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
				SharedPreferences.Editor e = p.edit();
				xno8 = 0;
				xno8t = "";
				xno8s = xno8 + "";

				e.putString("xno8t", xno8t);
				e.putString("xno8", xno8s);
				e.commit();
			}
			
		mSimpleAdapter.notifyDataSetChanged();
	} 
	if (func.equals("vmsg_del")) {
		dtype = json.getString("stat");
		// Stat "0" means the delete failed: the count and list, changed before the request, are
		// reloaded from preferences to undo that change.
		if (dtype.equals("0"))
		{
				SharedPreferences p = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
				xno8t = p.getString("xno8t", "");
				xno8s = p.getString("xno8", "");
				xno8 = xno8s.equals("") ? 0 : Integer.valueOf(xno8s);
				ShowDialog("系統提示", "刪除失敗。");
		} else {
			// On success the adjusted count and list are saved, and the OK button reloads the list
			// so rows and new-message marks follow the server.
			getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE).edit().putString("xno8t", xno8t).putString("xno8", xno8s).commit();
			final Activity activity = Myfare_dayplan_3del.this;
				new AlertDialog.Builder(activity)
					.setTitle("系統提示:")
					.setMessage(g_remark+"影音留言已刪除！")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	
							public void onClick(DialogInterface dialog, int which) {
							getData(MyfareStartup.location_str + "/mobile_and/get_iintid_video.php?iintid=" + iintid);
							}
					}).show();
		}
	}
}

	@Override
	public void onFail() {
		// Reached on a network error, a non-200 status, an empty body or a body that fails to
		// parse.
		ShowDialog("系統提示", "無法連線請確認網路連線!");
		return;
	}

	};

	//============ 副程式區 ======//
	public void getData(String url){
		// A new task is made for each call because an AsyncTask instance can execute only once.
		RemoteProc jAsy = new RemoteProc(this, dc);
		jAsy.execute(url);		
	}

	public void ShowDialog(String Title, String mess){
	try {
		// Any exception while building or showing the dialog is ignored.
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(Title.toString());
		b.setMessage(mess.toString());
		b.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
					});
		b.show();
			} catch(Exception e){
		}
	}
	
	public class RemoteProc extends AsyncTask<String, String, String> {
		
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private ProgressDialog mProgressDialog;
		private Context context;
		HttpCallback dc = null;

		public RemoteProc(Context ctx, HttpCallback dc) {
			this.context = ctx;
			this.dc = dc;
			mProgressDialog = new ProgressDialog(this.context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Cancelling the dialog only hides it; the request keeps running and the callback
			// still fires.
			mProgressDialog.setCancelable(true);
		}
		
		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();

		}
		/**
		 * Fetches the URL content in background thread
		 * */
		@Override
		protected String doInBackground(String... aurl) {
			String result = null;

			//讀取內容
			HttpGet request = new HttpGet(aurl[0].trim());
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(request);
				// Only a 200 response sets result; other statuses and exceptions leave it null.
				if(response.getStatusLine().getStatusCode()==200) {
					result = EntityUtils.toString(response.getEntity());
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				// Shutting the connection manager down in finally releases each call's connections
				// whether or not the request succeeded.
				httpClient.getConnectionManager().shutdown();
			}


			return result;

		}
		/**
		 * Updating progress bar
		 * */
		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));

		}
		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String result) {
			try {
					// Dismissal errors are ignored so the result is still delivered.
					mProgressDialog.dismiss();
					mProgressDialog = null;
			} catch (Exception ce) {
	
			}
			try{
			// A null result makes equals throw, and the outer catch turns that into onFail, as it
			// does for any non-JSON exception from OnSuccess.
			if (!result.equals("") )
				{
					try {
						dc.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
						dc.onFail();
					}
				}else{
					dc.onFail();
				}
			}catch (Exception EE){
				dc.onFail();
			}
	   	
			
		}
	}

	//============ 副程式區 END======//

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

}
