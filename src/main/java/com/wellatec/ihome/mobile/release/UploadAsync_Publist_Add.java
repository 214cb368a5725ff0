package com.wellatec.ihome.mobile.release;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a new public-area repair report: one optional photo plus its text fields, as the same
 * multipart form as UploadAsync. Returns "ok" once a reply can be read and "" on failure, and
 * onPostExecute turns that into the HttpCallback outcome. The other new upload tasks post their own
 * path and parts through it.
 */
public class UploadAsync_Publist_Add extends AsyncTask<String, String, String> {
    /** The form fields of params[2] to params[15], in order. */
    private static final String[] FIELDS = {"icomid", "iname", "isex", "icontent", "imisc", "iemail", "ititle",
            "ihid", "iintid", "iplace", "iproblem", "iplaceother", "iproblemother", "chkpic"};
    /** The multipart framing, as UploadAsync writes it. */
    protected static final String lineEnd = "\r\n", twoHyphens = "--", boundary = "*****";
    protected ProgressDialog mProgressDialog;
    private HttpCallback dc;

    public UploadAsync_Publist_Add(Context new_context, HttpCallback dc) {
        this.dc = dc;
        mProgressDialog = new ProgressDialog(new_context);
        mProgressDialog.setMessage("上傳檔案....");
        mProgressDialog.setCancelable(true);
    }

    /** The portal path the report goes to. */
    protected String path() {
        return "/mobile_and/put_publist_add.php";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog.show();
    }

    /**
     * Writes the parts of the form. params holds 16 strings: 0 is the local photo path ("" means
     * none), 1 the file name sent to the server, 2 to 15 the text fields named in FIELDS.
     */
    protected void write(DataOutputStream outStream, String... params) throws IOException {
        if (!params[0].trim().equals("")) {
            FileInputStream fileInputStream = new FileInputStream(new File(params[0].trim()));
            try {
                outStream.writeBytes(twoHyphens + boundary + lineEnd);
                outStream.writeBytes("Content-Disposition: form-data; name=\"item_pic\";filename=\"" + params[1].trim() + "\"" + lineEnd);
                outStream.writeBytes(lineEnd);
                byte[] buffer = new byte[8192];
                for (int bytesRead; (bytesRead = fileInputStream.read(buffer)) > 0; ) {
                    outStream.write(buffer, 0, bytesRead);
                }
                outStream.writeBytes(lineEnd);
            } finally {
                fileInputStream.close();
            }
        }
        // Every text field is URL-encoded because writeBytes drops the high byte of each char.
        for (int i = 0; i < FIELDS.length; i++) {
            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"" + FIELDS[i] + "\"" + lineEnd);
            outStream.writeBytes(lineEnd);
            outStream.writeBytes(URLEncoder.encode(params[i + 2].trim(), "UTF-8"));
            outStream.writeBytes(lineEnd);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(MyfareStartup.location_str + path()).openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
            write(outStream, params);
            outStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            outStream.flush();
            outStream.close();
            // This sends the request. An HTTP error status throws here, which yields "".
            DataInputStream inStream = new DataInputStream(conn.getInputStream());
            String str;
            while ((str = inStream.readLine()) != null) {
                Log.e("Debug", "Server Response " + str);
            }
            inStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return "ok";
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            if (!result.equals("")) {
                dc.OnSuccess(result);
            } else {
                dc.onFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dc.onFail();
        }
    }
}
