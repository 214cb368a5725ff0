/*
 * Uploads zero or more image files and six text fields as one multipart/form-data POST to
 * put_new_share.php under MyfareStartup.location_str. The files come from a comma-separated path
 * list in the first argument, and their parts are numbered pfile1, pfile2 and so on. The counter
 * pcount3 numbers the file parts and is then sent as piccount. As in the single-file uploader,
 * onPreExecute shows the progress dialog and doInBackground returns "ok" or "". onPostExecute
 * closes the dialog and calls OnSuccess or onFail on the HttpCallback.
 */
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
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;

public class UploadAsync_Publist_Add2  extends AsyncTask<String, String, String> {
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    private ProgressDialog mProgressDialog;
    private Context context;
    private HttpCallback dc;
    public int pcount2;
    /**
     * Holds the paths split out of params[0]; it is filled during doInBackground.
     */
    public String splitStringArray[];
    /**
     * Starts at 1 and goes up by one after each file part, so it both names the parts and ends one
     * above the file count.
     */
    public int pcount3=1;
    public UploadAsync_Publist_Add2(Context new_context, HttpCallback dc) {
        context = new_context;
        this.dc = dc;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("上傳檔案....");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog.show();
    }
    /**
     * params[0] is a comma-separated list of local paths, and indices 2 to 7 fill type, iintid,
     * o2_id, curr_comid, post_name and post_info in that order. params[9] must parse as an
     * integer, so at least ten strings are needed.
     */
    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn;
        DataInputStream inStream = null;
        DataOutputStream outStream = null;
        String existingFileName = params[0].trim();
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        int maxBufferSize = 4 * 1024 * 1024;
        URL url;
        String urlString = MyfareStartup.location_str + "/mobile_and/put_new_share.php";
        try {
            url = new URL(urlString);
            conn = (HttpURLConnection)url.openConnection();
            // Allow Inputs & Outputs
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Enable POST method
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            // Request headers must be set before this call, because opening the output stream
            // connects.
            outStream = new DataOutputStream(conn.getOutputStream());

            FileInputStream fileInputStream;
            // A non-numeric params[9] throws NumberFormatException, which neither catch below
            // handles. The parsed value is kept in the field but is not what gets sent as
            // piccount.
            pcount2 = Integer.valueOf(params[9].trim());
             splitStringArray = params[0].trim().split(",");
            // The emptiness check matters because splitting "" yields one empty path, which would
            // otherwise be opened as a file.
            if (!existingFileName.equals("")) {
                for (String path : splitStringArray) {
                    fileInputStream = new FileInputStream(new File(path));
                    try {
                    // Write parameters
                    outStream.writeBytes(twoHyphens + boundary + lineEnd);
                    // Example: for "/a.jpg,/b.jpg" the parts are pfile1 with filename "1" and
                    // pfile2 with filename "2". The local file names are never sent.
                    outStream.writeBytes("Content-Disposition: form-data; name=\"pfile" + pcount3 + "\";filename=\"" + pcount3 + "\"" + lineEnd);
                    outStream.writeBytes(lineEnd);
                    // Copies in chunks of at most 4 MiB; when available() reaches 0 the read of
                    // length 0 returns 0 and ends the loop.
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    buffer = new byte[bufferSize];
                    // Read file data
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    while (bytesRead > 0) {
                        outStream.write(buffer, 0, bufferSize);
                        bytesAvailable = fileInputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    }
                    outStream.writeBytes(lineEnd);
                    } finally {
                        // Each file is closed before the next path is opened, even when a write
                        // fails.
                        fileInputStream.close();
                    }
                    pcount3++;
                }
            }
            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"type\"" + lineEnd);
            outStream.writeBytes(lineEnd);
            // Every text field here is URL-encoded, for example "a b" becomes "a+b", which keeps
            // the bytes ASCII for writeBytes.
            outStream.writeBytes(URLEncoder.encode(params[2].trim()));
            outStream.writeBytes(lineEnd);

            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"iintid\"" + lineEnd);
            outStream.writeBytes(lineEnd);
            outStream.writeBytes(URLEncoder.encode(params[3].trim()));
            outStream.writeBytes(lineEnd);

            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"o2_id\"" + lineEnd);
            outStream.writeBytes(lineEnd);
            outStream.writeBytes(URLEncoder.encode(params[4].trim()));
            outStream.writeBytes(lineEnd);

            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"curr_comid\"" + lineEnd);
            outStream.writeBytes(lineEnd);
            outStream.writeBytes(URLEncoder.encode(params[5].trim()));
            outStream.writeBytes(lineEnd);

            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"post_name\"" + lineEnd);
            outStream.writeBytes(lineEnd);
            outStream.writeBytes(URLEncoder.encode(params[6].trim()));
            outStream.writeBytes(lineEnd);

            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"post_info\"" + lineEnd);
            outStream.writeBytes(lineEnd);
            outStream.writeBytes(URLEncoder.encode(params[7].trim()));
            outStream.writeBytes(lineEnd);

            // This local variable hides the field of the same name. It holds pcount3 after the
            // loop, so two files give "3" and no files give "1".
            String pcount2 = pcount3+"";

            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"piccount\"" + lineEnd);
            outStream.writeBytes(lineEnd);
            outStream.writeBytes(pcount2);
            outStream.writeBytes(lineEnd);

            // The boundary followed by two hyphens closes the body.
            outStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            Log.e("Debug", "File is written");

            outStream.flush();
            outStream.close();
        } catch (MalformedURLException ex) {
            Log.e("Debug", "error: " + ex.getMessage(), ex);
            return "";
        } catch (IOException ioe) {
            Log.e("Debug", "error: " + ioe.getMessage(), ioe);
            // An I/O failure while sending returns the empty string, which makes onPostExecute
            // call onFail.
            return "";
        }
        try {
            // Waits for the reply; an HTTP error status throws IOException here and also yields
            // "".
            inStream = new DataInputStream (conn.getInputStream());
            String str;
            while (( str = inStream.readLine()) != null) {
                Log.e("Debug","Server Response " + str);
            }
            inStream.close();
        } catch (IOException ioex) {
            Log.e("Debug", "error: " + ioex.getMessage(), ioex);
            return "";
        }
        // Returns "ok" after any complete exchange; the reply lines are only logged.
        return "ok";
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        Log.d("ANDRO_ASYNC",progress[0]);
        // The progress string must parse as an integer on the 0 to 100 scale.
        mProgressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(String result) {
        // Failures while dismissing are swallowed in their own try block, so the callback below
        // still runs.
        try {
            mProgressDialog.dismiss();
            // Dismiss the progress dialog after the upload
            mProgressDialog = null;
        }  catch (Exception e) {
        }
        try {
            if (!result.equals("")) {
                try {
                    // A JSONException from OnSuccess is only printed and does not call onFail;
                    // other exceptions reach the outer catch and call onFail.
                    dc.OnSuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                dc.onFail();
            }
        } catch (Exception e) {
            dc.onFail();
        }
    }
}
