package com.wellatec.ihome.mobile.release;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads up to five photos of one work-log entry as a multipart form to put_day_plan_pic.php, in the
 * manner of UploadAsync: parameters are the five local paths ("" = empty slot) and the entry id; the
 * files go as parts pic1 to pic5. Returns "ok" once the portal's reply is read and "" on failure, and
 * onPostExecute turns that into the HttpCallback outcome.
 */
public class UploadAsync_dayplan_pic extends AsyncTask<String, String, String> {
    private static final String BOUNDARY = "dayplanpic";
    private ProgressDialog mProgressDialog;
    private HttpCallback dc;

    public UploadAsync_dayplan_pic(Context context, HttpCallback dc) {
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
            HttpURLConnection conn = (HttpURLConnection) new URL(MyfareStartup.location_str + "/mobile_and/put_day_plan_pic.php").openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"id\"\r\n\r\n" + f_url[5].trim() + "\r\n");
            for (int i = 0; i < 5; i++) {
                String path = f_url[i].trim();
                if (path.equals("")) {
                    continue;
                }
                File file = new File(path);
                out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic" + (i + 1) + "\"; filename=\""
                        + file.getName() + "\"\r\n\r\n");
                FileInputStream in = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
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
