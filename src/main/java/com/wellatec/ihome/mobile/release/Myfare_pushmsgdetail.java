/*
 * Shows one push-message conversation as a chat-style list and lets the user reply to it. onCreate
 * reads the conversation keys from the launching Intent and the user's identity from the
 * MYFARE_MOBILE preferences. It then picks one of two modes: when idx is "0" and cmc_title is
 * non-empty it uses the cmc layout, URLs, JSON keys and group button, and otherwise the plain
 * ones. RemoteProc fetches with GET and hands the body to dc, which rebuilds the shared mList that
 * SpecialAdapter draws. SendMessage and the group button report to dc1, which starts a fresh
 * RemoteProc so the list reloads.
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_pushmsgdetail extends Activity {

	private ListView mListView;
	private Context cont;
	/**
	 * Scratch slot for the row being built in dc; each JSON entry gets a fresh map, so rows
	 * already added to mList do not share state.
	 */
	private HashMap<String, String> item;
	/**
	 * Backing list shared by reference with mSimpleAdapter; dc clears and refills it in place, and
	 * SpecialAdapter reads its type entries directly, so it must stay the same list object.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private String uname = "";
	private String iintid = "";
	private String comid = "";
	private String uident = "";
	private String sid = "";
	private String ft = "";
	private String idx = "";
	private String f = "";
	private String hid = "";
	private String cmc_title = "";
	private String xiintid = "";
	
	private Button main_pushmsgdetail_bt1;

	private SpecialAdapter mSimpleAdapter;

	private static final String Tag = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_pushmsgdetail);
		
		main_pushmsgdetail_bt1 = (Button)findViewById(R.id.main_pushmsgdetail_bt1);
		
		this.cont = this;

		Intent intent = getIntent();

		// Each of these six extras must be present: a missing key makes get return null and
		// toString throw, so the screen fails to open.
		this.sid = intent.getExtras().get("sid").toString();
		this.ft = intent.getExtras().get("ft").toString();
		this.idx = intent.getExtras().get("idx").toString();
		this.f = intent.getExtras().get("f").toString();
		this.cmc_title = intent.getExtras().get("cmc_title").toString();
		this.xiintid = intent.getExtras().get("xiintid").toString();

		SharedPreferences pref = getSharedPreferences("MYFARE_MOBILE",
				MODE_PRIVATE);

		this.comid = pref.getString("comid", "");
		this.iintid = pref.getString("iintid", "");
		// uname holds the stored iextid value, which becomes the sender id and userid when uident
		// is "1".
		this.uname = pref.getString("iextid", "");
		this.uident = pref.getString("uident", "");
		this.hid = pref.getString("hid", "");
		
		this.setTitle("簡訊服務 " + this.f.trim());

		mListView = (ListView) findViewById(R.id.main_pushmsgdetail_listview1);

		// This mode test is repeated below and in dc and dc1; the cmc layout adds an iname column,
		// and the keys bound here must match the keys dc puts into each row.
		if(this.idx.equals("0") && !this.cmc_title.equals(""))
		{
			mSimpleAdapter = new SpecialAdapter(this, mList,
					R.layout.main_pushmsgdetail_list_cmc,
					new String[] { "iname", "context", "send_date" },
					new int[] { R.id.main_pushmsgdetail_list_textView0,
								R.id.main_pushmsgdetail_list_textView1,
								R.id.main_pushmsgdetail_list_textView2 });

		}
		else
		{
			mSimpleAdapter = new SpecialAdapter(this, mList,
					R.layout.main_pushmsgdetail_list,
					new String[] { "context", "send_date" },
					new int[] { R.id.main_pushmsgdetail_list_textView1,
								R.id.main_pushmsgdetail_list_textView2 });
		}

		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);
		
		Log.v(Tag, "sidsidsidsidsidsidsidsid" + sid);

		// dc is an instance field set during construction, so it is ready here although declared
		// later; an AsyncTask runs only once, so every fetch creates a new RemoteProc.
		RemoteProc proc = new RemoteProc(this, dc);

		if(this.idx.equals("0") && !this.cmc_title.equals(""))
		{
			Log.e("===========",MyfareStartup.location_str
					+ "/mobile_and/get_pushmsg_detail_cmc.php?comid="
					+ comid.trim() + "&iintid=" + sid.trim()
					+ "&type=1&userid=" + iintid.trim());
			
			// cmc mode sends sid as iintid and the stored iintid as userid; the plain mode below
			// sends xiintid as iintid and sid as a separate sid parameter.
			proc.execute(MyfareStartup.location_str
					+ "/mobile_and/get_pushmsg_detail_cmc.php?comid="
					+ comid.trim() + "&iintid=" + sid.trim()
					+ "&type=1&userid=" + iintid.trim());
		}
		else
		{
			Log.e("===========",MyfareStartup.location_str
					+ "/mobile_and/get_pushmsg_detail.php?comid=" + comid.trim()
					+ "&iintid=" + xiintid.trim() + "&type=1");
			
			proc.execute(MyfareStartup.location_str
					+ "/mobile_and/get_pushmsg_detail.php?comid=" + comid.trim()
					+ "&iintid=" + xiintid.trim() + "&type=1&sid=" + sid.trim());
		}

		Button btnSend = (Button) findViewById(R.id.main_pushmsgdetail_btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				TextView et = (TextView) Myfare_pushmsgdetail.this
						.findViewById(R.id.main_pushmsgdetail_inputtext);

				String text = et.getText().toString();

				String send_url = "";
				String t_id = "";
				String tt = "";
				String send_usr = "";
				String rec_idx = Myfare_pushmsgdetail.this.sid;
				String rec_type = Myfare_pushmsgdetail.this.ft;

				if (Myfare_pushmsgdetail.this.idx.equals("0") && !Myfare_pushmsgdetail.this.cmc_title.equals(""))
					send_url = MyfareStartup.location_str + "/mobile_and/send_msg_to_cmc.php";
				else
					send_url = MyfareStartup.location_str + "/mobile_and/send_msg_to.php";

				// uident selects the sender: "0" sends the stored iintid with tt "0", "1" sends
				// uname with tt "1" and also fills send_usr; any other value leaves t_id, tt and
				// send_usr empty.
				if (Myfare_pushmsgdetail.this.uident.equals("0")) {
					t_id = Myfare_pushmsgdetail.this.iintid;
					tt = "0";
				} else if (Myfare_pushmsgdetail.this.uident.equals("1")) {
					t_id = Myfare_pushmsgdetail.this.uname;
					tt = "1";
					send_usr = Myfare_pushmsgdetail.this.uname;
				}

				// Blank input or the literal text "null" only shows a prompt, and no request is
				// sent.
				if (text.equals("") || text.equals("null") || text.isEmpty()) {
					Myfare_pushmsgdetail.this.ShowDialog("系統提示", "請輸入訊息內容!");
				} else {

					SendMessage sd =

					new SendMessage(Myfare_pushmsgdetail.this.cont, dc1);

					// Argument order matters: SendMessage maps positions 1 to 7 onto comid, f, ft,
					// t, tt, context and userid, so f gets t_id, ft gets tt, t gets sid, tt gets
					// the activity's ft and userid gets send_usr.
					sd.execute(send_url, Myfare_pushmsgdetail.this.comid,
							t_id, tt, rec_idx, rec_type, text, send_usr);
				}

				// The input is cleared in both branches, including after the empty-input prompt.
				et.setText("");
			}
		});
		
		// The group button works only in cmc mode; its reply goes to dc1, which reloads the
		// conversation.
		if(this.idx.equals("0") && !this.cmc_title.equals(""))
		{
			this.main_pushmsgdetail_bt1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					
					RemoteProc proc = new RemoteProc(Myfare_pushmsgdetail.this, dc1);
					
					// hid comes from preferences and is appended untrimmed, unlike comid.
					proc.execute(MyfareStartup.location_str
							+ "/mobile_and/put_group_cmt.php?comid=" + comid.trim() +
							"&hidall=" + hid +
							"&gpall=0"
							);
				}
			});
		}
		else
		{
			this.main_pushmsgdetail_bt1.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a modal message whose only button has an empty listener, so tapping it just closes the
	 * dialog; any exception while building or showing it is printed and swallowed.
	 */
	public void ShowDialog(String title, String msg) {

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					Myfare_pushmsgdetail.this);

			builder.setTitle(title);

			builder.setMessage(msg);

			builder.setPositiveButton("確定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					});

			builder.show();// 显示对话框

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Fetches one URL with GET on a background thread and passes the body to its callback on the
	 * UI thread, showing a progress dialog meanwhile.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {

		private ProgressDialog mProgressDialog;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private Context context;
		HttpCallback dc;

		/**
		 * The dialog is created here and shown in onPreExecute, so the task must be constructed on
		 * the UI thread before execute.
		 */
		public RemoteProc(Context mC, HttpCallback hc) {
			context = mC;

			dc = hc;

			// Prepare the progress dialog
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

		/**
		 * Only args[0] is used. A new client is made per call and its connection manager is shut
		 * down in finally; a non-200 status or any exception yields null.
		 */
		protected String doInBackground(String... args) {

			String my_url = "";

			my_url = args[0].trim();

			HttpGet httpRequest = new HttpGet(my_url);

			String strResult = null;

			DefaultHttpClient client = new DefaultHttpClient();
			try {

				HttpResponse httpResponse = client
						.execute(httpRequest);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {

					strResult = EntityUtils.toString(httpResponse.getEntity());
				} else {

					return strResult;
				}
			} catch (Exception e) {

				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}

			return strResult;
		}

		protected void onProgressUpdate(String... progress) {

			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				mProgressDialog.dismiss();

				mProgressDialog = null;

				// A null result makes equals throw, and the outer catch turns that into onFail, as
				// with an empty body; a JSONException from the callback is only printed, so no
				// failure dialog appears.
				if (!result.equals("")) {

					try {

						dc.OnSuccess(result);

					} catch (JSONException e) {

						e.printStackTrace();
					}
				} else {

					dc.onFail();
				}
			} catch (Exception ex) {

				dc.onFail();

			}
		}
	}

	/**
	 * Posts a reply as a UTF-8 URL-encoded form to the URL in arg[0] and routes the result to its
	 * callback, with the same progress dialog as RemoteProc.
	 */
	public class SendMessage extends AsyncTask<String, String, String> {
		private ProgressDialog mProgressDialog;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private Context context;
		HttpCallback dc;

		public SendMessage(Context mC, HttpCallback hc) {
			this.context = mC;
			this.dc = hc;

			// Prepare the progress dialog
			this.mProgressDialog = new ProgressDialog(this.context);
			this.mProgressDialog.setMessage("處理中...");
			this.mProgressDialog.setIndeterminate(false);
			this.mProgressDialog.setMax(100);
			this.mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.mProgressDialog.setCancelable(true);
		}

		protected void onPreExecute() {
			super.onPreExecute();

			this.mProgressDialog.show();
		}

		/**
		 * Expects eight non-null arguments in the order used by the send button; each is trimmed
		 * into one form field.
		 */
		protected String doInBackground(String... arg) {
			HttpPost httpRequest = new HttpPost(arg[0].trim());
			String strResult = null;

			List params = new ArrayList();

			params.add(new BasicNameValuePair("comid", arg[1].trim()));
			params.add(new BasicNameValuePair("f", arg[2].trim()));
			params.add(new BasicNameValuePair("ft", arg[3].trim()));
			params.add(new BasicNameValuePair("t", arg[4].trim()));
			params.add(new BasicNameValuePair("tt", arg[5].trim()));
			params.add(new BasicNameValuePair("context", arg[6].trim()));
			params.add(new BasicNameValuePair("userid", arg[7].trim()));

			DefaultHttpClient client = new DefaultHttpClient();
			try {

				// Only encoding, protocol and I/O exceptions are caught; in each case strResult
				// stays null.
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				HttpResponse httpResponse = client
						.execute(httpRequest);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				} else {
					return strResult;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			return strResult;
		}

		protected void onProgressUpdate(String[] arg) {

			this.mProgressDialog.setProgress(Integer.parseInt(arg[0]));
		}

		protected void onPostExecute(String result) {

			// A null result makes equals throw, and the outer catch routes it to onFail.
			try {
				this.mProgressDialog.dismiss();

				this.mProgressDialog = null;
				if (!result.equals("OK")) {
					try {
						this.dc.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					this.dc.onFail();
				}
			} catch (Exception localException) {
				this.dc.onFail();
			}
		}

	}

	/**
	 * Callback for actions that change the conversation, a reply or the group action: OnSuccess
	 * ignores its argument and reloads the list through a new RemoteProc reporting to dc, while
	 * onFail shows a send-failure dialog.
	 */
	HttpCallback dc1 = new HttpCallback() {

		public void OnSuccess(String result) {

			RemoteProc proc = new RemoteProc(Myfare_pushmsgdetail.this,
					Myfare_pushmsgdetail.this.dc);

			if(Myfare_pushmsgdetail.this.idx.equals("0") && !Myfare_pushmsgdetail.this.cmc_title.equals(""))
			{
				Log.e("===========",MyfareStartup.location_str
						+ "/mobile_and/get_pushmsg_detail_cmc.php?comid="
						+ Myfare_pushmsgdetail.this.comid.trim() + "&iintid=" + Myfare_pushmsgdetail.this.sid.trim()
						+ "&type=1&userid=" + Myfare_pushmsgdetail.this.iintid.trim());
				
				proc.execute(MyfareStartup.location_str
						+ "/mobile_and/get_pushmsg_detail_cmc.php?comid="
						+ Myfare_pushmsgdetail.this.comid.trim() + "&iintid=" + Myfare_pushmsgdetail.this.sid.trim()
						+ "&type=1&userid=" + Myfare_pushmsgdetail.this.iintid.trim());
			}
			else
			{
				Log.e("===========",MyfareStartup.location_str
						+ "/mobile_and/get_pushmsg_detail.php?comid=" + Myfare_pushmsgdetail.this.comid.trim()
						+ "&iintid=" + Myfare_pushmsgdetail.this.xiintid.trim() + "&type=1");
				
				proc.execute(MyfareStartup.location_str
						+ "/mobile_and/get_pushmsg_detail.php?comid=" + Myfare_pushmsgdetail.this.comid.trim()
						+ "&iintid=" + Myfare_pushmsgdetail.this.xiintid.trim() + "&type=1&sid=" + Myfare_pushmsgdetail.this.sid.trim());
			}
		}

		public void onFail() {

			Myfare_pushmsgdetail.this.ShowDialog("系統提示", "無法送出簡訊，請檢查網路是否連線");
		}
	};

	/**
	 * Callback for the list fetch: it parses a reply holding func and data and rebuilds mList from
	 * it.
	 */
	HttpCallback dc = new HttpCallback() {

		public void OnSuccess(String result) throws JSONException {

			// The list is cleared before parsing, so a malformed reply leaves it empty or partly
			// filled; finally still notifies the adapter so the view matches the list.
			Myfare_pushmsgdetail.this.mList.clear();
			try {

			JSONObject jobject = new JSONObject(result);

			// Only a reply whose func is "msg" adds rows; any other func leaves the list empty.
			// data is read as text and then parsed as an array.
			if (jobject.getString("func").equals("msg"))
			{
				JSONArray jArray = new JSONArray(jobject.getString("data"));

				for (int i = 0; i < jArray.length(); i++)

				{
					JSONObject job = jArray.getJSONObject(i);

					Myfare_pushmsgdetail.this.item = new HashMap<String, String>();
					
					// cmc entries use the keys ctxt, sd and iname and carry no id, so id is stored
					// empty; for example {"type":"out","ctxt":"hi","sd":"x","iname":"y"} becomes a
					// row with context "hi". Both branches set type, which SpecialAdapter reads
					// for every row.
					if(Myfare_pushmsgdetail.this.idx.equals("0") && !Myfare_pushmsgdetail.this.cmc_title.equals(""))
					{
						Myfare_pushmsgdetail.this.item.put("id", "");

						Myfare_pushmsgdetail.this.item.put("type", job.getString("type"));

						Myfare_pushmsgdetail.this.item.put("context",
								job.getString("ctxt"));

						Myfare_pushmsgdetail.this.item.put("send_date",
								job.getString("sd"));

						Myfare_pushmsgdetail.this.item.put("iname",
								job.getString("iname"));
					}
					else
					{
						Myfare_pushmsgdetail.this.item.put("id", job.getString("id"));

						Myfare_pushmsgdetail.this.item.put("type", job.getString("type"));

						Myfare_pushmsgdetail.this.item.put("context",
								job.getString("context"));

						Myfare_pushmsgdetail.this.item.put("send_date",
								job.getString("send_date"));
					}
					Myfare_pushmsgdetail.this.mList.add(Myfare_pushmsgdetail.this.item);

				}
			}
			} finally {
				Myfare_pushmsgdetail.this.mSimpleAdapter.notifyDataSetChanged();
			}
		}
		
		public void onFail() {

			Myfare_pushmsgdetail.this.ShowDialog("系統提示", "無法連線請確認網路連線!");
		}
	};


	/**
	 * Aligns each row like a chat bubble according to its type entry in mList.
	 */
	public class SpecialAdapter extends SimpleAdapter {
		private int[] colors = new int[] { 0x0, 0x22111111 };

		public SpecialAdapter(Context context,
				List<HashMap<String, String>> items, int resource,
				String[] from, int[] to) {
			super(context, items, resource, from, to);

		}

		/**
		 * A row whose type is "out" goes to the start with colors[0] as background, and any other
		 * type goes to the end with colors[1]. Both branches set fresh layout params and a
		 * background, so a recycled convertView never keeps the previous row's alignment.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = super.getView(position, convertView, parent);

			if (mList
					.get(position)
					.get("type")
					.equals("out")) {
				LinearLayout force_to_left = (LinearLayout) view
						.findViewById(R.id.main_pushmsgdetail_list_detail_layout);
				LinearLayout.LayoutParams selected_params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				selected_params.gravity = Gravity.START;
				// setMargins takes pixels, so this 12 gap is not scaled by screen density.
				selected_params.setMargins(12, 12, 12, 12);
				force_to_left.setLayoutParams(selected_params);

				view.setBackgroundColor(colors[0]);
			} else {

				LinearLayout force_to_right = (LinearLayout) view
						.findViewById(R.id.main_pushmsgdetail_list_detail_layout);
				LinearLayout.LayoutParams selected_params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				selected_params.gravity = Gravity.END;
				selected_params.setMargins(12, 12, 12, 12);
				force_to_right.setLayoutParams(selected_params);

				view.setBackgroundColor(colors[1]);
			}

			return view;
		}
	}
}
