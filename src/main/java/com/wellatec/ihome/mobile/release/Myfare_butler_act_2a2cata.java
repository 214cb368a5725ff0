/*
 * Fetches a list of activity records from the server and splits it across two list views: rows
 * whose over field is exactly "Y" go to the second list, and all others go to the first. onCreate
 * reads session values, starts a RemoteProc background GET and binds both adapters to mList and
 * mList2. When the reply arrives, the callback dc refills those lists. Tapping a row opens
 * Myfare_butler_act_4a1detail with the row id and a t3 flag that names its list. A progress dialog
 * covers the request, and onDestroy cancels the task and closes that dialog.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_act_2a2cata extends Activity {

	/**
	 * Session values from MYFARE_MOBILE preferences, each an empty string when absent; comid,
	 * iintid and hid go into the request URL.
	 */
	public String uident, iintid, comid, hid;
	public String g_cata2, g_title, g_type, g_id, g_stat, g_cata1, g_started,
			g_over, g_oid, g_sdate;

	public String bhr_order_place1, bhr_order_place2, bhr_order_week,
			bhr_order_time_range_s, bhr_order_time_range_e, bhr_order_cata,
			bhr_order_3cata, order_time_choice, user_type;

	public String art_title, art_date, art_link, art_title2, art_date2,
			art_link2;

	private SpecialAdapter mSimpleAdapter;
	private SpecialAdapter2 mSimpleAdapter2;
	private ListView mListView;
	private ListView mListView2;
	/**
	 * mList feeds the first list and mList2 the second. The adapters hold these same objects, so
	 * the callback refills them in place with clear and add and then notifies, rather than
	 * replacing them.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> mList2 = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> item;
	private HashMap<String, String> item2;
	/**
	 * Kept so that onDestroy can cancel the latest request and close its dialog.
	 */
	private RemoteProc mRemoteProc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_act_2a2cata);
		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE",
				Context.MODE_PRIVATE);
		comid = settings.getString("comid", "");
		iintid = settings.getString("iintid", "");
		uident = settings.getString("uident", "");
		hid = settings.getString("hid", "");
		// rcv data
		Intent intent = this.getIntent();
		// getExtras() returns null if the caller sent no extras, which would throw here, so
		// callers must supply a bundle.
		g_cata1 = (String) intent.getExtras().get("cata1");
		g_cata2 = (String) intent.getExtras().get("cata2");

		bhr_order_3cata = "全部類別";
		((TextView) findViewById(R.id.main_butler_art_2cata_list_title_textView2))
				.setText(bhr_order_3cata);
		// get listView (List)
		mListView = (ListView) findViewById(R.id.main_butler_art_2cata_listview1);
		// Each list gets a header row at position 0, so a tapped data row has a position one past
		// its index in mList or mList2; getItemAtPosition allows for that offset.
		mListView.addHeaderView(LayoutInflater.from(this).inflate(
				R.layout.main_butler_act_3a1cata_title, null));
		// get listView (Content)
		mListView2 = (ListView) findViewById(R.id.main_butler_art_2cata_listview2);
		mListView2.addHeaderView(LayoutInflater.from(this).inflate(
				R.layout.main_butler_act_3a1cata_title2, null));
		// temp g_cata2
		g_cata2 = "";
		// plan get data
		String url = MyfareStartup.location_str + "/mobile_and/get_listactivity.php?curr_comid="
		+ comid + "&iintid=" + iintid + "&ihid=" + hid
		+ "&fid=" + g_cata2;
		// The request starts before the adapters exist. The result reaches dc through
		// onPostExecute on the main thread, which cannot run until onCreate returns, and by then
		// both adapters are set.
		getData(url);
		// initial
		mSimpleAdapter = new SpecialAdapter(this, mList,
				R.layout.main_butler_act_3a1cata_list, new String[] { "title",
						"sdate", "stat", "started", "over" }, new int[] {
						R.id.main_butler_hsr_route_list_textView1,
						R.id.main_butler_hsr_route_list_textView3,
						R.id.main_butler_hsr_route_list_textView5,
						R.id.main_butler_hsr_route_list_textView7,
						R.id.main_butler_hsr_route_list_textView9 });

		mSimpleAdapter2 = new SpecialAdapter2(this, mList2,
				R.layout.main_butler_act_3a1cata_list2, new String[] { "title",
						"sdate", "stat", "started", "over" }, new int[] {
						R.id.main_butler_hsr_route_list_textView1,
						R.id.main_butler_hsr_route_list_textView3,
						R.id.main_butler_hsr_route_list_textView5,
						R.id.main_butler_hsr_route_list_textView7,
						R.id.main_butler_hsr_route_list_textView9 });

		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);
		mListView2.setItemsCanFocus(true);
		mListView2.setAdapter(mSimpleAdapter2);
		mListView2.setTextFilterEnabled(true);

		// list1 onClick
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Tapping the header gives its null data item, so selected.get throws and the
					// catch ignores the tap.
					HashMap<String, String> selected = (HashMap<String, String>) parent
							.getItemAtPosition(position);
					g_oid = selected.get("id");
					Intent intent = new Intent();
					intent.setClass(Myfare_butler_act_2a2cata.this,
							Myfare_butler_act_4a1detail.class);
					// t3 tells the detail screen which list the row came from: "2" for the first
					// list and "x" for the second.
					intent.putExtra("t3", "2");
					intent.putExtra("cata1", g_cata1);
					intent.putExtra("cata2", g_cata2);
					intent.putExtra("oid", g_oid);
					startActivityForResult(intent, 0);
				} catch (Exception e) {

				}
			}
		});
		// list2 onClick
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					HashMap<String, String> selected = (HashMap<String, String>) parent
							.getItemAtPosition(position);
					g_oid = selected.get("id");
					Intent intent = new Intent();
					intent.setClass(Myfare_butler_act_2a2cata.this,
							Myfare_butler_act_4a1detail.class);
					intent.putExtra("t3", "x");
					intent.putExtra("cata1", g_cata1);
					intent.putExtra("cata2", g_cata2);
					intent.putExtra("oid", g_oid);
					startActivityForResult(intent, 0);
				} catch (Exception e) {

				}
			}
		});

	}

	/** set string-date to listview **/
	public class SpecialAdapter extends SimpleAdapter {
		private int[] colors = new int[] { 0x0000000FF, 0xd00000FF };

		public SpecialAdapter(Context context,
				List<HashMap<String, String>> items, int resource,
				String[] from, int[] to) {
			super(context, items, resource, from, to);
		}

		/**
		 * Returns the row that SimpleAdapter binds by default; position is already the index into
		 * mList, because the ListView strips the header offset.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			View v = super.getView(position, view, parent);

			HashMap<String, String> temp = mList.get(position);
			return v;
		}
	}

	public class SpecialAdapter2 extends SimpleAdapter {
		private int[] colors = new int[] { 0x0000000FF, 0xd00000FF };

		public SpecialAdapter2(Context context,
				List<HashMap<String, String>> items, int resource,
				String[] from, int[] to) {
			super(context, items, resource, from, to);
		}

		/**
		 * Same as SpecialAdapter but indexed into mList2.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			View v = super.getView(position, view, parent);

			HashMap<String, String> temp = mList2.get(position);
			return v;
		}
	}

	/** ----[run HTTP GET]---- **/
	public void getData(String url) {
		// A new task is built on each call because an AsyncTask can run only once. The field keeps
		// only the latest task, so onDestroy reaches only that one.
		mRemoteProc = new RemoteProc(this, dc);
		mRemoteProc.execute(url);
	}

	@Override
	protected void onDestroy() {
		// cancel(true) interrupts the GET and stops onPostExecute from running, so the dialog
		// would not be closed there; it is dismissed here instead. The null check covers a task
		// that already finished, since onPostExecute nulls the dialog.
		if (mRemoteProc != null) {
			mRemoteProc.cancel(true);
			if (mRemoteProc.mProgressDialog != null) {
				mRemoteProc.mProgressDialog.dismiss();
				mRemoteProc.mProgressDialog = null;
			}
		}
		super.onDestroy();
	}

	/** ----[alert dialog with function]---- **/
	public void ShowDialog(String title, String msg) {
		// Any exception, such as a null title or msg, is swallowed and no dialog appears.
		try {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle(title.toString());
			ad.setMessage(msg.toString());
			// The OK button only closes the dialog.
			ad.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
				}
			});
			ad.show();
		} catch (Exception e) {
		}
	}

	/**-- [code for json] --**/
	HttpCallback dc = new HttpCallback() {

		@Override
		public void OnSuccess(String callback) throws JSONException {
			// Both lists are emptied first, so each reply replaces earlier rows. If func is not
			// listactivity or list_create is empty, the lists stay empty and neither adapter is
			// notified.
			mList.clear();
			mList2.clear();
			JSONObject cb = new JSONObject(callback);
			// ---listactivity
			if (cb.getString("func").equals("listactivity")) {
				// list_create is read with getString and parsed again, which accepts either a
				// nested JSON array or a string holding one.
				JSONArray temp = new JSONArray(cb.getString("list_create"));

				if (temp.length() != 0) {
					// Example: rows with over "N", "Y" and "" give mList two rows and mList2 one.
					for (int i = 0; i < temp.length(); i++) {
						JSONObject t = temp.getJSONObject(i);
						// Only exactly "Y" sends a row to the second list. Any other value,
						// including "y" or "", goes to the first. A missing field makes getString
						// throw JSONException, which ends parsing. onPostExecute logs that
						// exception and calls onFail, which shows the rows read so far.
						if (t.getString("over").equals("Y")) {
							item = new HashMap<String, String>();
							item.put("id", t.getString("id"));
							item.put("stat", t.getString("stat"));
							item.put("type", t.getString("type"));
							// start_date is stored under sdate, the key that the adapters bind.
							item.put("sdate", t.getString("start_date"));
							item.put("started", t.getString("started"));
							item.put("over", t.getString("over"));
							item.put("title", t.getString("title"));
							mList2.add(item);
						} else {
							item = new HashMap<String, String>();
							item.put("id", t.getString("id"));
							item.put("stat", t.getString("stat"));
							item.put("type", t.getString("type"));
							item.put("sdate", t.getString("start_date"));
							item.put("started", t.getString("started"));
							item.put("over", t.getString("over"));
							item.put("title", t.getString("title"));
							mList.add(item);
						}
					}
					// Both adapters are notified because each reply can change both lists.
					mSimpleAdapter.notifyDataSetChanged();
					mSimpleAdapter2.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onFail() {
			// A reply that breaks off part way has left the rows read so far in the lists.
			mSimpleAdapter.notifyDataSetChanged();
			mSimpleAdapter2.notifyDataSetChanged();
			// The same connection message appears for any failure, including a reply the server
			// sent that could not be parsed.
			ShowDialog("系統提示", "無法連線請確認網路連線!");
		}

	};

	/**-- [Http protocol] get --**/
	public class RemoteProc extends AsyncTask<String, String, String> {

		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private Context context;
		HttpCallback dc = null;
		/** ---loading progress bar--- **/
		private ProgressDialog mProgressDialog;

		public RemoteProc(Context context, HttpCallback dc) {
			this.context = context;
			this.dc = dc;
			// Prepare progress bar
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		protected String doInBackground(String... args) {
			// Only args[0] is read, with surrounding spaces removed.
			HttpGet httpRequest = new HttpGet(args[0].trim());
			String strResult = null;
			HttpClient httpClient = null;
			try {
				httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Only status 200 yields a body. Any other status, or any exception, returns null.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					strResult = EntityUtils.toString(httpEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (httpClient != null) {
					// Shuts down the one-shot client's connections whether the request succeeded
					// or not.
					httpClient.getConnectionManager().shutdown();
				}
			}
			return strResult;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// values[0] must parse as an integer, or parseInt throws.
			mProgressDialog.setProgress(Integer.parseInt(values[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				mProgressDialog.dismiss();
				// Nulled so that onDestroy does not dismiss the dialog a second time.
				mProgressDialog = null;
			} catch (Exception e) {

			}

			try {
				// A null result from a failed GET makes equals throw NullPointerException, which
				// is caught below. Null, empty and unparsable replies therefore all reach onFail.
				if (!result.equals("")) {
					try {
						dc.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
						dc.onFail();
					}
				} else {
					dc.onFail();
				}
			} catch (Exception e) {
				// Also catches runtime errors thrown inside OnSuccess.
				dc.onFail();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 from the detail screen is passed up to this screen's caller, which
		// finishes this screen as well. Other codes keep the lists open.
		if (resultCode == 2) {
			setResult(2);
			this.finish();
		}
	}

}
