/*
 * Lists received mail items fetched from a remote server, lets the user filter them and opens one
 * in a detail screen. onCreate resets the stored unread counter, builds the list and starts a
 * RemoteProc to the login lookup URL. That reply reaches the shared callback, whose catch branch
 * saves comid and iintid and calls getData for the package list. The package reply fills mList
 * through the same callback. RemoteProc posts the same form fields for every URL, so comid holds a
 * value only after the login reply. Typing in the search box rebinds the list to array_sort, a
 * prefix-filtered subset of mList.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import it.sauronsoftware.base64.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.FnToolString;

public class Myfare_mail_received extends Activity {
	private ListView mListView;
	/**
	 * Backing rows for mSimpleAdapter, cleared at the start of every successful response and
	 * scanned by the search filter; each row maps extcode, rec_datetime, release_datetime,
	 * receiver, hid_r, hid_rec, ptype and intcode to strings.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private SpecialAdapter mSimpleAdapter;
	public Context cont;
	private Button loadMoreButton;
	private ListView loadMoreView;
	public int page, threadid;
	public String iintid, ihid, comid;
	private HashMap<String, String> item;
	private EditText et;
	int textlength = 0;
	public String uname, upass;
	public String user_type;
	/**
	 * Rows of mList matching the current search text, cleared and refilled on every text change.
	 */
	private ArrayList<HashMap<String, String>> array_sort = new ArrayList<HashMap<String, String>>();
	private String count = "";
	/**
	 * Chooses the back-key destination, "0" or "1", read from the starting intent in onCreate.
	 */
	private String goback = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_mail_received);
		page = 10;
		// 取得user_type、goback
		Intent it = this.getIntent();
		// The starting intent must carry extras; without them getExtras() returns null and this
		// throws, and a missing goback makes onKeyDown throw on the back key.
		user_type = (String) it.getExtras().get("user_type");
		goback = it.getExtras().getString("goback");
		et = (EditText) findViewById(R.id.main_mail_received_EditText1);
		cont = this;
		threadid = 0;
		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		uname = settings.getString("iextid", "");
		upass = settings.getString("iextpasswd", "");
		count = settings.getString("xno3", "0");
		// The settings.getString inside the next put still reads the value stored before this
		// editor is applied, so the subtraction uses the old alreadyreadMail: xno3 "5" with stored
		// alreadyreadMail "2" saves xno3 "3" and alreadyreadMail "0". A non-numeric stored value
		// makes parseInt throw.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("alreadyreadMail", "0");
		editor.putString("xno3", String.valueOf(Integer.parseInt(count) - Integer.parseInt(settings.getString("alreadyreadMail", "0"))));
		editor.apply();
		// 更新捷徑徽章的未讀數量
		FnToolString.FnSetShortcutBadger(getApplicationContext(), FnToolString.FnTotalOperationUnread(getApplicationContext()));
		mListView = (ListView) this.findViewById(R.id.main_mail_received_listview1);
		// 標頭
		View header = LayoutInflater.from(this).inflate(R.layout.main_mail_received_list_title, null);
		// The header takes list position 0, which is why the click listener ignores position 0.
		mListView.addHeaderView(header);

		// hid_rec shows the household id and receiver joined by a space; ptype carries the type
		// label followed by the box number.
		mSimpleAdapter = new SpecialAdapter(this, mList, R.layout.main_mail_received_list, new String[] { "extcode", "release_datetime", "hid_rec", "ptype", "intcode" },
				new int[] { R.id.main_mail_received_list_textView1, R.id.main_mail_received_list_textView2, R.id.main_mail_received_list_textView3, R.id.main_mail_received_list_textView4,
						R.id.main_mail_received_list_textView5 });
		mListView.setItemsCanFocus(true);
		// 設置適配器
		mListView.setAdapter(mSimpleAdapter);

		mListView.setTextFilterEnabled(true);
		// 初次進入顯示資料

		try {
			// The stored password is Base64-decoded, then both credentials are URL-encoded into
			// the query string; callback handles the reply and starts the package query.
			new RemoteProc(this, callback).execute(MyfareStartup.location_str + "/mobile_and/get_iintid.php?iextid=" + URLEncoder.encode(uname.trim(), "UTF-8") + "&passwd="
					+ URLEncoder.encode(Base64.decode(upass.trim()), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 點選listView 中某一項目
				if (position > 0) {
					// getItemAtPosition skips the header, so it returns the row from whichever
					// adapter is currently set, filtered or not.
					HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
					String package_receipt_no = item.get("extcode");
					// 收件人hid
					String hid_r = item.get("hid_r");
					Intent intent = new Intent(Myfare_mail_received.this, Myfare_mail_received_detail.class);
					intent.putExtra("extcode", package_receipt_no);
					intent.putExtra("hid", hid_r);
					intent.putExtra("comid", comid);
					// The detail screen gets the row's extcode, its household id and the comid
					// from the login reply; onActivityResult only calls super, so nothing is done
					// with the result.
					Myfare_mail_received.this.startActivityForResult(intent, 0);
				}
			}
		});

		// 搜尋
		et.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Case-insensitive prefix match of the typed text against hid_r and receiver, testing
			// only fields at least as long as the text so subSequence stays in range. Example:
			// hid_r "12F-3" and receiver "Wu" with text "12f" (3 chars) skip receiver, compare
			// "12F" and keep the row. Empty text has length 0, so every row matches and the full
			// list returns.
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				textlength = et.getText().length();
				array_sort.clear();

				for (int i = 0; i < mList.size(); i++) {
					HashMap<String, String> temp = mList.get(i);
					// 找出字串較長者
					String hid_rec = temp.get("hid_r");
					String receiver_r = temp.get("receiver");
					// When hid_r is longer: text longer than both drops the row, longer than
					// receiver only checks hid_r, otherwise hid_r then receiver are checked. The
					// next branch mirrors this with the fields swapped, and equal lengths check
					// both when the text fits.
					if (hid_rec.length() > receiver_r.length()) {
						if (!(textlength <= receiver_r.length())) {
							if (!(textlength <= hid_rec.length())) {
								continue;
							}
							if (et.getText().toString().equalsIgnoreCase((String) mList.get(i).get("hid_r").subSequence(0, textlength))) {
								array_sort.add(mList.get(i));
							}
						} else {
							if (et.getText().toString().equalsIgnoreCase((String) mList.get(i).get("hid_r").subSequence(0, textlength))) {
								array_sort.add(mList.get(i));
							} else if (et.getText().toString().equalsIgnoreCase((String) mList.get(i).get("receiver").subSequence(0, textlength))) {
								array_sort.add(mList.get(i));
							}
						}
					} else if (hid_rec.length() < receiver_r.length()) {
						if (!(textlength <= hid_rec.length())) {
							if (!(textlength <= receiver_r.length())) {
								continue;
							}
							if (et.getText().toString().equalsIgnoreCase((String) mList.get(i).get("receiver").subSequence(0, textlength))) {
								array_sort.add(mList.get(i));
							}
						} else {
							if (et.getText().toString().equalsIgnoreCase((String) mList.get(i).get("hid_r").subSequence(0, textlength))) {
								array_sort.add(mList.get(i));
							} else if (et.getText().toString().equalsIgnoreCase((String) mList.get(i).get("receiver").subSequence(0, textlength))) {
								array_sort.add(mList.get(i));
							}
						}
					} else {
						if (textlength <= hid_rec.length()) {
							if (et.getText().toString().equalsIgnoreCase((String) mList.get(i).get("hid_r").subSequence(0, textlength))
									|| et.getText().toString().equalsIgnoreCase((String) mList.get(i).get("receiver").subSequence(0, textlength))) {
								array_sort.add(mList.get(i));
							}
						}
					}
				}

				// The field is replaced with an adapter over array_sort, so the list shows only
				// the matches.
				mSimpleAdapter = new SpecialAdapter(cont, array_sort, R.layout.main_mail_received_list, new String[] { "extcode", "release_datetime", "hid_rec", "ptype", "intcode" },
						new int[] { R.id.main_mail_received_list_textView1, R.id.main_mail_received_list_textView2, R.id.main_mail_received_list_textView3,
								R.id.main_mail_received_list_textView4, R.id.main_mail_received_list_textView5 });
				mListView.setAdapter(mSimpleAdapter);

			}

		});
	}

	/**
	 * Serves both requests and tells replies apart by how parsing goes: a reply with status
	 * "success" and a msg array fills the list, while one missing those keys throws a
	 * JSONException and falls into the catch, which reads func.
	 */
	HttpCallback callback = new HttpCallback() {

		public void OnSuccess(String result) throws JSONException {
			// Cleared before parsing, so the login reply and a failed reply both leave the list
			// empty.
			mList.clear();
			JSONObject resultObj = new JSONObject(result);
			Log.e("return", result);

			String status, comname, aname, ausername, email, cmc_title;
			try {

				status = resultObj.getString("status");
				if (status.equals("success")) {
					JSONArray jsonArray = new JSONArray(resultObj.getString("msg"));
					for (int i = 0, len = jsonArray.length(); i < len; i++) {
						JSONObject obj = jsonArray.getJSONObject(i);

						String ptype_in = obj.getString("ptype");
						String intcode = obj.getString("intcode");
						// 智慧信箱的格號
						String boxNo = obj.getString("box_no");

						// Only types 1 to 6 become rows; a non-numeric ptype throws and sends the
						// whole reply to the catch branch.
						if (Integer.parseInt(ptype_in) <= 6) {

							// An empty box number shows as "--", so ptype "4" with no box displays
							// "包裹(--)".
							if (boxNo.equals("")) {
								boxNo = "--";
							}

							item = new HashMap<String, String>();
							item.put("extcode", obj.getString("extcode"));
							item.put("rec_datetime", obj.getString("rec_datetime"));
							item.put("release_datetime", obj.getString("release_datetime"));
							item.put("receiver", obj.getString("receiver"));
							item.put("hid_r", obj.getString("hid"));
							String s = obj.getString("hid") + " " + obj.getString("receiver");
							item.put("hid_rec", s);
							String ptype = "";
							String operation_type = "";

							if (ptype_in.equals("1")) {// 信函
								ptype = "信函";
							} else if (ptype_in.equals("2")) {// 印刷品
								ptype = "印刷品";
							} else if (ptype_in.equals("3")) {// 小包
								ptype = "小包";
							} else if (ptype_in.equals("4")) {// 包裹
								ptype = "包裹";
							} else if (ptype_in.equals("5")) {// 掛號
								ptype = "掛號";
							} else if (ptype_in.equals("6")) {// 衣物
								ptype = "衣物";
							} else if (ptype_in.equals("100")) {// 物品
								ptype = "物品";
							} else if (ptype_in.equals("101")) {// 現金
								ptype = "現金";
							}
							// intcode 0, 1 and 2 map to direction labels; any other value leaves
							// the label empty.
							if (intcode.equals("0")) {// 外->住戶
								operation_type = "外->住戶";
							} else if (intcode.equals("1")) {// 住戶->外
								operation_type = "住戶->外";
							} else if (intcode.equals("2")) {
								operation_type = "住戶->住戶";
							}
							item.put("ptype", ptype + "(" + boxNo + ")");
							item.put("intcode", operation_type);
							mList.add(item);
							Log.e("mlist", mList.toString());
						} // end if 若ptype_in>6就不印出畫面

					} // end for
					// Redraws once after every row from this reply has been added.
					mSimpleAdapter.notifyDataSetChanged();
				} // end if

			} catch (Exception e) {
				// Login reply path; without func the JSONException escapes OnSuccess and
				// onPostExecute reports failure. user_type "0" and "1" both store comid and iintid
				// before requesting the package list, and any other user_type requests nothing.
				String func = resultObj.getString("func");
				if (func.equals("iintid") && user_type.equals("0")) {
					comid = resultObj.getString("comid");
					iintid = resultObj.getString("iintid");
					ihid = resultObj.getString("ihid");
					try {
						String tmpString = URLEncoder.encode(ihid.trim(), "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

					// 信函查詢
					getData(MyfareStartup.location_str + "/twibm_api/index.php?r=mail-reg/get-package-data");
				} else if (func.equals("iintid") && user_type.equals("1")) {
					comid = resultObj.getString("comid");
					iintid = resultObj.getString("iintid");
					status = resultObj.getString("status");
					comname = resultObj.getString("comname");
					aname = resultObj.getString("aname");
					ausername = resultObj.getString("ausername");
					email = resultObj.getString("email");
					cmc_title = resultObj.getString("cmc_title");
					getData(MyfareStartup.location_str + "/twibm_api/index.php?r=mail-reg/get-package-data");
				}

			} // end try and catch
		}// end onSuccesss

		// Reached for a null or empty body, which covers non-200 replies and network errors, and
		// for any exception thrown by OnSuccess.
		public void onFail() {
			ShowDialog("系統提示", "無法連線請確認網路連線!");
		}
	};

	public void getData(String url) {
		new RemoteProc(this, callback).execute(url);
	}

	/**
	 * Any exception while building or showing the dialog is swallowed; the OK button only closes
	 * it.
	 */
	public void ShowDialog(String title, String msg) {
		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(title.toString());
			dialog.setMessage(msg.toString());

			dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog.show();
		} catch (Exception ex) {
		}
	}

	// 使用prograssbar.
	public class RemoteProc extends AsyncTask<String, String, String> {
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private Context context;
		private ProgressDialog mProgressDialog;
		HttpCallback callback = null;

		public RemoteProc(Context context, HttpCallback callback) {
			this.context = context;
			this.callback = callback;

			// Built in the constructor so it exists before onPreExecute shows it; the user can
			// cancel it.
			mProgressDialog = new ProgressDialog(this.context);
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

		/**
		 * Uses only aurl[0] and posts the same form to it: version 1, the comid field (null until
		 * the login reply sets it), iintid from settings, and a data JSON string built by
		 * concatenation asking for pstate 1 and ptypes 1 to 6 for the stored hid. Returns the body
		 * only on HTTP 200; any other status or I/O error returns null.
		 */
		protected String doInBackground(String... aurl) {

			// 建立HttpPost連線物件，有提供Http Get與Http Post的方式來連線。
			HttpPost httpRequest = new HttpPost(aurl[0]);
			String strResult = null;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);

				// 新增一個NameValuePair的List，是一個（名稱）對（值）的鏈結陣列。
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("version", 1 + ""));
				params.add(new BasicNameValuePair("comid", comid));
				params.add(new BasicNameValuePair("iintid", settings.getString("iintid", "")));
				params.add(new BasicNameValuePair("data",
						"{\"pstate\":\"1\",\"hid\":\"" + settings.getString("hid", "") + "\",\"iit2\":\"" + settings.getString("iintid", "") + "\",\"ptype\":\"1,2,3,4,5,6\"}"));

				Log.e("", params.toString());
				// 建立（名稱）對（值）的鏈結陣列置入Entity，使用UTF8格式來enCode。
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// 取得HTTP回應。
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// 判斷是否連線成功。
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 取得回應字串。
					strResult = EntityUtils.toString(httpResponse.getEntity());
				} // end if
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} finally {
				// Runs on every path, so each request's connections are released.
				httpClient.getConnectionManager().shutdown();
			} // end try and catch

			return strResult;
		}

		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		/**
		 * The dialog is dismissed first; a null result makes equals throw, which the catch turns
		 * into onFail, so null and empty bodies both count as failures.
		 */
		protected void onPostExecute(String result) {
			try {
				mProgressDialog.dismiss();
				mProgressDialog = null;
				if (!result.equals("")) {
					callback.OnSuccess(result);
				} else {
					callback.onFail();
				}
			} catch (Exception e) {
				callback.onFail();
				e.printStackTrace();
			}
		}
	}// end RemoteProc

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each resume is paired with an activityPaused call in onPause.
	 */
	protected void onResume() {
		super.onResume();
		MyfareApp.activityResumed();
	}

	protected void onPause() {
		super.onPause();
		MyfareApp.activityPaused();
	}

	public class SpecialAdapter extends SimpleAdapter {
		public SpecialAdapter(Context context, List<HashMap<String, String>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows render exactly as SimpleAdapter binds them.
			View v = super.getView(position, convertView, parent);
			HashMap<String, String> it = mList.get(position);
			return v;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key replaces this screen with MyfareActivity for goback "0" or with Myfare_mail
		// for "1"; the method always returns false and never calls super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (goback.equals("0")) {
				Intent myintent = new Intent(Myfare_mail_received.this, MyfareActivity.class);
				startActivity(myintent);
				this.finish();
			} else if (goback.equals("1")) {
				Intent myintent = new Intent(Myfare_mail_received.this, Myfare_mail.class);
				startActivity(myintent);
				this.finish();
			}

		}
		return false;
	}
}
