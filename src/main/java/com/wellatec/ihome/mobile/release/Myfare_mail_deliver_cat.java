/*
 * onCreate wires the two buttons and starts RemoteProc. RemoteProc posts the stored iintid off the
 * UI thread and hands the reply to dc, whose OnSuccess stores comid and enables both buttons. The
 * buttons then send comid with PTYPE, and the single-household button also sends the typed
 * household. onActivityResult closes this screen with result 2 when a child returns 2. MyfareApp
 * is told of each resume and pause.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Staff hand-over chooser, opened by Myfare_mail for result. A staff login keeps no comid, so it first
 * asks get_iintid.php for the staff member's community (as Myfare_mail_received does for staff); then it
 * opens one household's pending mail (Myfare_mail_deliver) or the whole community's
 * (Myfare_mail_deliver_all), and passes their result 2 (signed) back.
 */
public class Myfare_mail_deliver_cat extends Activity {
	/** The mail types a hand-over covers, as the other mail screens ask for them. */
	private static final String PTYPE = "1,2,3,4,5,6";
	/**
	 * Null until the get_iintid.php reply arrives with func "iintid"; the callback sets it just
	 * before enabling both buttons, and both buttons pass it as icomid.
	 */
	public String comid;

	/**
	 * Every failure ends in the same network alert: a reply whose func is not "iintid", a reply
	 * missing a key (its JSONException reaches RemoteProc's catch), or an empty or non-200 reply.
	 */
	HttpCallback dc = new HttpCallback() {
		@Override
		public void OnSuccess(String result) throws JSONException {
			JSONObject json = new JSONObject(result);
			if (json.getString("func").equals("iintid")) {
				comid = json.getString("comid");
				findViewById(R.id.main_mail_deliver_cat_btn_1).setEnabled(true);
				findViewById(R.id.main_mail_deliver_cat_btn_2).setEnabled(true);
			} else {
				onFail();
			}
		}

		@Override
		public void onFail() {
			ShowDialog.ShowDialog("系統提示", "無法連線請確認網路連線!", Myfare_mail_deliver_cat.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_mail_deliver_cat);

		findViewById(R.id.main_mail_deliver_cat_btn_1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(Myfare_mail_deliver_cat.this, Myfare_mail_deliver.class);
				it.putExtra("icomid", comid);
				// The household is sent as typed, with no checks; an empty field sends "".
				it.putExtra("ihid", ((EditText) findViewById(R.id.main_mail_deliver_cat_EditText1)).getText().toString());
				it.putExtra("iptype", PTYPE);
				startActivityForResult(it, 0);
			}
		});
		findViewById(R.id.main_mail_deliver_cat_btn_2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(Myfare_mail_deliver_cat.this, Myfare_mail_deliver_all.class);
				it.putExtra("icomid", comid);
				it.putExtra("iptype", PTYPE);
				startActivityForResult(it, 0);
			}
		});

		// The URL is the only argument doInBackground reads; location_str is the portal base.
		new RemoteProc(this, dc).execute(MyfareStartup.location_str + "/mobile_and/get_iintid.php");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both children use request code 0, so only resultCode matters. Result 2 (signed) is
		// passed on to Myfare_mail, and any other result leaves this chooser open for another
		// hand-over.
		if (resultCode == 2) {
			setResult(2);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyfareApp.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyfareApp.activityPaused();
	}

	/** POSTs the staff account (pref iintid holds it) and hands the reply to the callback. */
	public class RemoteProc extends AsyncTask<String, String, String> {
		private ProgressDialog mProgressDialog;
		HttpCallback dc = null;

		public RemoteProc(Context context, HttpCallback dc) {
			this.dc = dc;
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
		protected String doInBackground(String... aurl) {
			String result = null;
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				// A missing iintid pref posts an empty value.
				SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("iintid", settings.getString("iintid", "")));
				HttpPost post = new HttpPost(aurl[0]);
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = client.execute(post);
				// Only a 200 reply yields a body. Any other status, or an exception, leaves result
				// null, which onPostExecute turns into onFail.
				if (response.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(response.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on success and on failure alike, so the client's connections are released
				// either way.
				client.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			try {
				// Null and "" both count as failure.
				if (result != null && !result.equals("")) {
					dc.OnSuccess(result);
				} else {
					dc.onFail();
				}
			} catch (JSONException e) {
				dc.onFail();
			}
		}
	}
}
