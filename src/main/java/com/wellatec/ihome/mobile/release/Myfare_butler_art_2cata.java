/*
 * Shows one category of arts events fetched from one of two server endpoints and opens a detail
 * screen for a tapped row. onCreate reads the "cata0" source selector and the "cata1" category
 * code from the launching intent, turns the code into a bilingual heading, and starts a RemoteProc
 * task on the matching URL. RemoteProc downloads the body off the main thread behind a progress
 * dialog and passes it to the dc callback, which rebuilds the shared mList from JSON and notifies
 * SpecialAdapter. A row click copies that row's fields into extras for Myfare_butler_art_3detail.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_art_2cata extends Activity {

	public String bhr_order_cata;
	public String bhr_order_3cata;
	public String bhr_order_place1;
	public String bhr_order_place2;
	public String bhr_order_time_range_s;
	public String bhr_order_time_range_e;
	public String bhr_order_week;
	public String order_time_choice;
	public String user_type;
	public String art_title, art_date, art_link;
	public String art_title2, art_date2, art_link2;
	public String g_remark, g_imageurl, g_cata0;

	/**
	 * Row store shared by dc, which fills it on the main thread, and SpecialAdapter, which reads
	 * it; each map holds art_date, art_link and art_title, plus art_remark for source "2".
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> item;
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;

	/** 接收網路資料後的處理 */
	HttpCallback dc = new HttpCallback() {

		@Override
		public void onFail() {
			ShowDialog("系統提示", "無法連線請確認網路連線!");
		}

		@Override
		public void OnSuccess(String result) throws JSONException {
			// Clearing first makes each response replace the rows rather than append to them.
			mList.clear();

			// Source "1" expects an object whose "func" is "ibon" and whose "data" holds the row
			// array; with any other func no rows are added.
			if (g_cata0.equals("1")) {
				JSONObject object_word = new JSONObject(result);
				boolean func = object_word.getString("func").equals(
						"ibon");
				if (func) {
					// getString yields the array's text whether "data" is a JSON array or a string
					// holding one, and the JSONArray constructor parses either form.
					JSONArray udtJsonList = new JSONArray(
							object_word.getString("data"));
					/** 生成條列元件 */
					for (int i = 0; i < udtJsonList.length(); i++) {
						JSONObject object = udtJsonList
								.getJSONObject(i);
						item = new HashMap<String, String>();
						item.put("art_date", object.getString("date"));
						item.put("art_link", object.getString("link"));
						item.put("art_title", object.getString("title"));
						mList.add(item);
					}
					/** 請SimpleAdapter重新讀取mList資料 */
					mSimpleAdapter.notifyDataSetChanged();
				}
			} else if (g_cata0.equals("2")) {
				// Source "2" sends the rows as a bare top-level array.
				JSONArray udtJsonList = new JSONArray(result);
				/** 生成條列元件 */
				for (int i = 0; i < udtJsonList.length(); i++) {
					// A row missing any key read below throws JSONException and ends the loop;
					// rows added before it stay in mList.
					JSONObject object = udtJsonList.getJSONObject(i);
					item = new HashMap<String, String>();
					// The range is joined with a tilde, so startDate "s" and endDate "e" show as
					// "s~e".
					item.put("art_date", object.getString("startDate") + "~" + object.getString("endDate"));
					// The image URL goes under art_link, so the detail screen receives it in the
					// same extra that carries the source "1" link.
					item.put("art_link", object.getString("imageUrl"));
					item.put("art_title", object.getString("title"));
					item.put("art_remark", object.getString("descriptionFilterHtml"));
					mList.add(item);
				}
				/** 請SimpleAdapter重新讀取mList資料 */
				mSimpleAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_butler_art_2cata);

		Intent intent = this.getIntent();

		// The category code's form depends on cata0: words such as "music" for source "1", numeric
		// ids for source "2".
		bhr_order_cata = (String) intent.getExtras().get("cata1");
		
		g_cata0 = (String) intent.getExtras().get("cata0");
		
		// A code matching no branch leaves bhr_order_3cata null, so the heading shows nothing and
		// the detail screen receives a null art_3cata.
		if (g_cata0.equals("1")) {
			if (bhr_order_cata.equals("music"))
				bhr_order_3cata = "音樂(Music)";
			else if (bhr_order_cata.equals("exhibition"))
				bhr_order_3cata = "展覽(Exhibition)";
			else if (bhr_order_cata.equals("dance"))
				bhr_order_3cata = "舞蹈(Dance)";
			else if (bhr_order_cata.equals("drama"))
				bhr_order_3cata = "戲劇(Drama)";
			else if (bhr_order_cata.equals("lecture"))
				bhr_order_3cata = "講座(Lecture)";
			else if (bhr_order_cata.equals("sport"))
				bhr_order_3cata = "體育(Sport)";
			else if (bhr_order_cata.equals("child"))
				bhr_order_3cata = "親子(Child-Parents)";
			else if (bhr_order_cata.equals("concert"))
				bhr_order_3cata = "演唱(Concert)";
		} else if (g_cata0.equals("2")) {
			// Source "2" ids map to the same headings, for example "13" gives the Sport heading.
			if (bhr_order_cata.equals("1"))
				bhr_order_3cata = "音樂(Music)";
			else if (bhr_order_cata.equals("6"))
				bhr_order_3cata = "展覽(Exhibition)";
			else if (bhr_order_cata.equals("3"))
				bhr_order_3cata = "舞蹈(Dance)";
			else if (bhr_order_cata.equals("2"))
				bhr_order_3cata = "戲劇(Drama)";
			else if (bhr_order_cata.equals("7"))
				bhr_order_3cata = "講座(Lecture)";
			else if (bhr_order_cata.equals("13"))
				bhr_order_3cata = "體育(Sport)";
			else if (bhr_order_cata.equals("4"))
				bhr_order_3cata = "親子(Child-Parents)";
			else if (bhr_order_cata.equals("17"))
				bhr_order_3cata = "演唱(Concert)";
		}

		TextView mTxtView = (TextView) findViewById(R.id.main_butler_art_2cata_list_title_textView2);
		mTxtView.setText(bhr_order_3cata);

		mListView = (ListView) findViewById(R.id.main_butler_art_2cata_listview1);

		LayoutInflater inflater = LayoutInflater.from(this);
		// The header takes list position 0, so data rows appear one position later in click
		// callbacks.
		mListView.addHeaderView(inflater.inflate(
				R.layout.main_butler_art_2cata_list_title, null));

		// The request starts before the adapter is built; this works because onPostExecute runs on
		// the main thread only after onCreate returns. Any cata0 other than "1" or "2" sends no
		// request and leaves the list empty.
		if (g_cata0.equals("1")) {
			getData(MyfareStartup.location_str + "/mobile_and/get_ibon.php?cata=" + bhr_order_cata);
			Log.e("","第一個網址 = " + MyfareStartup.location_str + "/mobile_and/get_ibon.php?cata=" + bhr_order_cata);
		} else if (g_cata0.equals("2")) {
			getData(MyfareStartup.location_str + "/myfare_resident/performances/get_moc.php?category=" + bhr_order_cata);
			Log.e("","第二個網址 = " + MyfareStartup.location_str + "/myfare_resident/performances/get_moc.php?category=" + bhr_order_cata);
		}

		/** 建立Adapter */
		mSimpleAdapter = new SpecialAdapter(
				this,
				mList,
				R.layout.main_butler_art_2cata_list,
				new String[] { "art_date", "art_title" }, new int[] {
						R.id.main_butler_hsr_route_list_textView1,
						R.id.main_butler_hsr_route_list_textView3 });

		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);

		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {

						try {
							// getItemAtPosition allows for the header; for the header itself it
							// returns null, so the get below throws, the empty catch absorbs it
							// and nothing opens.
							HashMap<String, Object> itemClicked = (HashMap<String, Object>) adapterView
									.getItemAtPosition(position);

							art_title2 = (String) itemClicked.get("art_title");
							art_link2 = (String) itemClicked.get("art_link");
							art_date2 = (String) itemClicked.get("art_date");

							// Only source "2" rows carry a remark.
							if (g_cata0.equals("2")) {
								g_remark = (String) itemClicked.get("art_remark");
							}

							Intent intent = new Intent(
									Myfare_butler_art_2cata.this,
									Myfare_butler_art_3detail.class);
							intent.putExtra("art_title2", art_title2);
							intent.putExtra("art_link2", art_link2);
							intent.putExtra("art_date2", art_date2);
							intent.putExtra("art_3cata", bhr_order_3cata);
							intent.putExtra("cata0", g_cata0);
							
							// The category code and remark are sent only for source "2".
							if (g_cata0.equals("2")) {
								intent.putExtra("cata1", bhr_order_cata);
								intent.putExtra("remark", g_remark);
							}

							// The result for request code 0 arrives in onActivityResult, which
							// only calls super.
							startActivityForResult(intent, 0);

						} catch (Exception e) {
						}

					}

				});

	}

	public void getData(String uri) {
		Log.e("",uri);
		try {
			// Each call builds a new task because an AsyncTask instance runs only once.
			new RemoteProc(this, dc).execute(uri);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any exception while building or showing the dialog, including a null title or message, is
	 * swallowed.
	 */
	public void ShowDialog(String title, String msg) {
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(title.toString());
			alert.setMessage(msg.toString());
			alert.setPositiveButton("\ufffdT\ufffdw", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alert.show();
		} catch (Exception e) {
		}
	}

	public class SpecialAdapter extends SimpleAdapter {
		private int[] colors = new int[] { 0x000000FF, 0xD00000FF };

		public SpecialAdapter(Context context,
				List<HashMap<String, String>> items, int resource,
				String[] from, int[] to) {
			super(context, items, resource, from, to);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// position counts adapter rows without the list header, so it indexes mList directly.
			HashMap<String, String> data = mList.get(position);

			return view;
		}
	}

	public class RemoteProc extends AsyncTask<String, String, String> {
		/** 接收外部類別Callback */
		HttpCallback callback = null;
		/** 上下文 */
		private Context context;
		/** 進度對話框 */
		private ProgressDialog mProgressDialog;
		/** 靜態常數 */
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

		/** RemoteProc的Constructor */
		public RemoteProc(Context context, HttpCallback callback) {
			/** 內部變數 */
			this.context = context;
			// Kept so onPostExecute can report the outcome to the activity.
			this.callback = callback;
			/** 實體化進度對話框 */
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
			// Back cancels only the dialog; the request keeps running and still delivers its
			// result.
			mProgressDialog.setCanceledOnTouchOutside(false);
		}

		/** 執行前 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			/** 顯示進度對話框 */
			mProgressDialog.show();
		}

		/** 執行! */
		@Override
		protected String doInBackground(String... sUrl) {
			HttpGet mRequest = null;
			// Stays null when the status is not 200 or the request throws.
			String responseText = null;
			/** 取出Parameters[0]之值 */
			String mUrl = sUrl[0].trim();
			/** 建立GET請求 */
			mRequest = new HttpGet(mUrl);
			/** 宣告HTTP處理動作 */
			HttpClient mClient = new DefaultHttpClient();
			try {
				HttpResponse mResponse = mClient.execute(mRequest);
				if (mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					responseText = EntityUtils.toString(mResponse.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The connection manager is shut down in finally after success, a non-200 status
				// or an exception alike.
				mClient.getConnectionManager().shutdown();
			}
			return responseText;
		}

		/** 更新進度 */
		@Override
		protected void onProgressUpdate(String... progress) {
			// The first value is parsed as a percentage against the maximum of 100 set in the
			// constructor.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		/** 執行結束 */
		@Override
		protected void onPostExecute(String result) {
			// Dismissal is guarded so a failure here cannot stop the result from being delivered
			// below.
			try {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			catch (Exception e) {
			}

			try {
				// A null result from a failed request makes equals throw NullPointerException,
				// which the outer catch turns into onFail; an empty body reaches onFail directly.
				if (!result.equals("")) {
					try {
						// A malformed JSON body is logged and the failure dialog appears. The list
						// keeps whatever OnSuccess had already changed, and the adapter is told.
						callback.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
						mSimpleAdapter.notifyDataSetChanged();
						callback.onFail();
					}
				} else {
					callback.onFail();
				}
			} catch (Exception ex) {
				// Any other exception, including one thrown while OnSuccess updates the list, also
				// ends in the failure dialog.
				callback.onFail();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

}
