package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.sauronsoftware.base64.Base64;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply form of a thread, started with sthreadid (the thread) and accesskey (the post replied to).
 * It asks the portal for the resident's ids, posts the reply to put_comm_reply.php and returns result 10,
 * on which the thread reloads.
 */
public class Myfare_comm_agendum_popup_user extends Activity {
	public Context cont;
	public String uname;
	public String upass;
	public String sthreadid;
	public String accesskey;
	public String content = "";

	HttpCallback dc = new HttpCallback() {
		public void OnSuccess(String result) throws JSONException {
			JSONObject json = new JSONObject(result);
			String func = json.getString("func");
			if (func.equals("iintid")) {
				new RemoteProc(cont, dc).execute(MyfareStartup.location_str + "/mobile_and/put_comm_reply.php?comid="
						+ json.getString("comid").trim() + "&iintid=" + json.getString("iintid").trim() + "&threadid="
						+ sthreadid.trim() + "&accesskey=" + accesskey.trim() + "&fcontent=" + URLEncoder.encode(content));
			} else if (func.equals("reply")) {
				setResult(10);
				finish();
			} else {
				ShowDialog("系統提示", "回覆失敗!");
			}
		}

		public void onFail() {
			ShowDialog("系統提示", "無法連線請確認網路連線!");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_comm_agendum_popup);
		cont = this;
		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", 0);
		uname = settings.getString("iextid", "");
		upass = settings.getString("iextpasswd", "");
		Bundle bundle = getIntent().getExtras();
		sthreadid = bundle.getString("sthreadid");
		accesskey = bundle.getString("accesskey");

		Button btnOK = (Button) findViewById(R.id.main_comm_agendum_popup_btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				content = ((TextView) findViewById(R.id.main_comm_agendum_popup_content)).getText().toString().trim();
				if (content.isEmpty()) {
					ShowDialog("系統提示", "請輸入回覆內容!");
				} else {
					new RemoteProc(cont, dc).execute(MyfareStartup.location_str + "/mobile_and/get_iintid.php?iextid="
							+ uname.trim() + "&passwd=" + URLEncoder.encode(Base64.decode(upass.trim())));
				}
			}
		});
		Button btnCancel = (Button) findViewById(R.id.main_comm_agendum_popup_btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void ShowDialog(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("確定", null).show();
	}

	public class RemoteProc extends AsyncTask<String, String, String> {
		private ProgressDialog mProgressDialog;
		HttpCallback dc;

		public RemoteProc(Context context, HttpCallback callback) {
			this.dc = callback;
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... url) {
			String result = null;
			try {
				HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url[0].trim()));
				if (response.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(response.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			try {
				if (result == null || result.equals("")) {
					dc.onFail();
				} else {
					dc.OnSuccess(result);
				}
			} catch (JSONException e) {
				dc.onFail();
			}
		}
	}
}
