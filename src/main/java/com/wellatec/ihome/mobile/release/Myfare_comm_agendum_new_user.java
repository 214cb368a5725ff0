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
 * The form of a new resident feedback thread (住戶反應): a title and a text. It asks the portal for the
 * resident's ids, posts the thread to path and returns result 3, on which the list reloads. The reply
 * form (Myfare_comm_agendum_popup_user) takes the same steps with its own form, fields, path and answer.
 */
public class Myfare_comm_agendum_new_user extends Activity {
	public Context cont;
	public String uname;
	public String upass;
	public String path = "/mobile_and/put_comm_user.php";
	/** The func the portal answers once the post is stored, the result then returned, the message on any other. */
	public String done = "put_comm";
	public int code = 3;
	public String failed = "新增失敗!";
	public String ftitle = "";
	public String fcontent = "";

	HttpCallback dc = new HttpCallback() {
		public void OnSuccess(String result) throws JSONException {
			JSONObject json = new JSONObject(result);
			String func = json.getString("func");
			if (func.equals("iintid")) {
				new RemoteProc(cont, dc).execute(MyfareStartup.location_str + path + "?comid=" + json.getString("comid").trim()
						+ "&iintid=" + json.getString("iintid").trim() + fields());
			} else if (func.equals(done)) {
				setResult(code);
				finish();
			} else {
				ShowDialog("系統提示", failed);
			}
		}

		public void onFail() {
			ShowDialog("系統提示", "無法連線請確認網路連線!");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cont = this;
		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		uname = settings.getString("iextid", "");
		upass = settings.getString("iextpasswd", "");
		form();
	}

	/** Shows the form; OK sends it once the title and the text are filled in. */
	protected void form() {
		setContentView(R.layout.main_comm_agendum_new);
		Button btnOK = (Button) findViewById(R.id.main_comm_agendum_new_btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ftitle = ((TextView) findViewById(R.id.main_comm_agendum_new_title)).getText().toString().trim();
				fcontent = ((TextView) findViewById(R.id.main_comm_agendum_new_content)).getText().toString().trim();
				if (ftitle.isEmpty()) {
					ShowDialog("系統提示", "請輸入主題!");
				} else if (fcontent.isEmpty()) {
					ShowDialog("系統提示", "請輸入內容!");
				} else {
					send();
				}
			}
		});
		Button btnCancel = (Button) findViewById(R.id.main_comm_agendum_new_btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** The post's own query fields, after comid and iintid. */
	protected String fields() {
		return "&ftitle=" + URLEncoder.encode(ftitle) + "&fcontent=" + URLEncoder.encode(fcontent);
	}

	/** Asks the portal for the resident's ids; its answer posts the form. */
	protected void send() {
		new RemoteProc(cont, dc).execute(MyfareStartup.location_str + "/mobile_and/get_iintid.php?iextid="
				+ uname.trim() + "&passwd=" + URLEncoder.encode(Base64.decode(upass.trim())));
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
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(new HttpGet(url[0].trim()));
				if (response.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(response.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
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
