/*
 * Runs one GET request on a background thread while a progress dialog is shown, and discards the
 * reply: onPostExecute only dismisses the dialog. A non-200 status or exception leaves the result
 * null, with the stack trace printed.
 */
package com.wellatec.ihome.mobile.release;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Myfare_Execurl extends AsyncTask<String, String, String> {
	
	private ProgressDialog mProgressDialog;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private Context context;

	/**
	 * Builds the ProgressDialog immediately, so it needs an Activity context on the UI thread.
	 */
	public Myfare_Execurl(Context context) {
		   this.context = context;

		   // 初始化mProgressDialog
		   mProgressDialog = new ProgressDialog(context);
		   mProgressDialog.setMessage("處理中...");
		   mProgressDialog.setIndeterminate(false);
		   mProgressDialog.setMax(100);
		   mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		   mProgressDialog.setCancelable(true);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// 執行之前顯示mProgressDialog
		mProgressDialog.show();
	}

	@Override
	protected String doInBackground(String... uri) {
		//開始進行Get資料
		HttpGet httpGet = new HttpGet(uri[0].trim());
		String originalString = null;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				// 把取回來的資料轉成字串
				originalString = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases connections in every case; each run makes its own client.
			client.getConnectionManager().shutdown();
		}
		return originalString;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		//設定mProgressDialog的當前進度
		mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	}

	@Override
	protected void onPostExecute(String rc) {
		try {
			// 只有當mProgressDialog存在時，才會結束掉mProgressDialog
			mProgressDialog.dismiss();
			mProgressDialog = null;
		} catch (Exception ex) {
		}		
	}
}
