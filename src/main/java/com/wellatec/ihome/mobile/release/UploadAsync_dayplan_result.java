package com.wellatec.ihome.mobile.release;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the result of one work-log entry as a multipart form to put_day_plan_result.php, in the manner
 * of UploadAsync. Parameters, in order: id, aname, info, result, cost, done ("1" done), uname, next
 * ("yyyy-M-d"), comid; each goes as the part of that name, in UTF-8. Returns "ok" once the portal's reply
 * is read and "" on failure, and onPostExecute turns that into the HttpCallback outcome.
 */
public class UploadAsync_dayplan_result extends AsyncTask<String, String, String> {
    private static final String BOUNDARY = "dayplanresult";
    private static final String[] FIELDS = {"id", "aname", "info", "result", "cost", "done", "uname", "next", "comid"};
    private ProgressDialog mProgressDialog;
    private HttpCallback dc;

    public UploadAsync_dayplan_result(Context context, HttpCallback dc) {
        this.dc = dc;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("上傳檔案....");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... f_url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(MyfareStartup.location_str + "/mobile_and/put_day_plan_result.php").openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (int i = 0; i < FIELDS.length; i++) {
                out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + FIELDS[i] + "\"\r\n\r\n");
                out.write((f_url[i] == null ? "" : f_url[i].trim()).getBytes("UTF-8"));
                out.writeBytes("\r\n");
            }
            out.writeBytes("--" + BOUNDARY + "--\r\n");
            out.flush();
            out.close();
            // A 4xx or 5xx status throws here: the upload failed.
            DataInputStream in = new DataInputStream(conn.getInputStream());
            byte[] reply = new byte[8192];
            while (in.read(reply) > 0) {
                Log.d("Debug", "Server Response " + new String(reply, "UTF-8").trim());
            }
            in.close();
            return "ok";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String file_url) {
        try {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            if (!file_url.equals("")) {
                dc.OnSuccess(file_url);
            } else {
                dc.onFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dc.onFail();
        }
    }
}
