package com.wellatec.ihome.mobile.release;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Asks the portal to push a notice to a shop about an order: execute("send_msg_notification.php?...")
 * sends the GET to that path under the portal's /mobile_and/ in the background. Its reply is not read.
 */
public class SetMessageToGCM extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... path) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(new HttpGet(MyfareStartup.location_str + "/mobile_and/" + path[0]));
			return EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
