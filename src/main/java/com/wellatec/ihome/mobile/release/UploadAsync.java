/*
 * Sends one multipart/form-data POST to the put_popup_ib.php endpoint under
 * MyfareStartup.location_str, carrying an optional file part named item_pic and eleven text fields
 * taken from the execute() arguments. AsyncTask runs the steps in order: onPreExecute shows a
 * horizontal progress dialog, doInBackground builds and sends the body and drains the server
 * reply, and onPostExecute closes the dialog. onPostExecute then reports to the HttpCallback. An
 * empty result string marks failure and calls onFail, while "ok" is passed to OnSuccess.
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

public class UploadAsync  extends AsyncTask<String, String, String> {
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    private ProgressDialog mProgressDialog;
    private Context context;
    private HttpCallback dc;
    /**
     * Builds the dialog here so that onPreExecute only has to show it; the callback is kept for
     * onPostExecute.
     */
    public UploadAsync(Context new_context, HttpCallback dc) {
        context = new_context;
        this.dc = dc;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("上傳檔案....");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Cancelling the dialog with the back button only hides it, since no cancel listener is
        // set, so the upload keeps running.
        mProgressDialog.setCancelable(true);
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog.show();
    }
    /**
     * params must hold at least 13 strings. Index 0 is the local file path ("" means no file), 1 is
     * the file name sent to the server, and 2 to 12 are the text fields in the order written
     * below.
     */
    @Override
    protected String doInBackground(String... params) {
        DataInputStream inStream = null;
        DataOutputStream outStream = null;
        String existingFileName = params[0].trim();
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        // Caps each read from the file at 4 MiB (4 * 1024 * 1024 bytes), so a large file is copied
        // in several passes of the loop below.
        int maxBufferSize = 4 * 1024 * 1024;
        URL url;
        String urlString = MyfareStartup.location_str + "/mobile_and/put_popup_ib.php";
        HttpURLConnection conn = null;
        try {
            url = new URL(urlString);
            conn = (HttpURLConnection)url.openConnection();
            // Allow Inputs & Outputs
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Enable POST method
            conn.setRequestMethod("POST");
            // The same boundary string must appear in this header and before every part of the
            // body, or the server cannot split the parts.
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            // Opening the output stream connects, so the method and request headers above must be
            // set before this call.
            outStream = new DataOutputStream(conn.getOutputStream());
            // A blank path skips the whole file part, and only the text fields are sent.
            if (!existingFileName.equals("")) {
                FileInputStream fileInputStream = new FileInputStream(new File(existingFileName));
                try {
                // Write parameters
                outStream.writeBytes(twoHyphens + boundary + lineEnd);
                // The name the server sees comes from params[1], not from the local path, so the
                // two can differ.
                outStream.writeBytes("Content-Disposition: form-data; name=\"item_pic\";filename=\"" + params[1].trim() + "\"" + lineEnd);
                outStream.writeBytes(lineEnd);
                // available() on a local file gives the bytes still unread, which sizes the buffer
                // to the smaller of that and 4 MiB.
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];
                // Read file data
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                // Example: for a 10 MiB file the passes copy 4, 4 and 2 MiB; then available() is
                // 0, a read of length 0 returns 0, and the loop stops.
                while (bytesRead > 0) {
                    outStream.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }

                // Ends the file's content with CRLF before the next boundary line.
                outStream.writeBytes(lineEnd);

                } finally {
                    fileInputStream.close();
                }
            }


            // Each text part follows the same pattern: "--*****" CRLF, a Content-Disposition
            // header, a blank line, the value, and CRLF.
            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"icomid\"" + lineEnd);
            outStream.writeBytes(lineEnd);
            // writeBytes keeps only the low byte of each char, so fields written without encoding
            // arrive unchanged only when they are ASCII.
            outStream.writeBytes(params[2].trim());
            outStream.writeBytes(lineEnd);

            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"itid\"" + lineEnd);
            outStream.writeBytes(lineEnd);
            outStream.writeBytes(params[3].trim());
            outStream.writeBytes(lineEnd);

            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"iname\"" + lineEnd);
            outStream.writeBytes(lineEnd);
            // URLEncoder turns the value into ASCII, for example "a b" becomes "a+b", so the
            // server must URL-decode iname, icontent, ititle and chkpic.
            outStream.writeBytes(URLEncoder.encode(params[4].trim()));
            outStream.writeBytes(lineEnd);

            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"isex\"" + lineEnd);
            outStream.writeBytes(lineEnd);
            outStream.writeBytes(params[5].trim());
            outStream.writeBytes(lineEnd);

            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"icontent\"" + lineEnd);
            outStream.writeBytes(lineEnd);
            outStream.writeBytes(URLEncoder.encode(params[6].trim()));
            outStream.writeBytes(lineEnd);

            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"iaccesskey\"" + lineEnd);
            outStream.writeBytes(lineEnd);
            outStream.writeBytes(params[7].trim());
            outStream.writeBytes(lineEnd);

            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"iemail\"" + lineEnd);
            outStream.writeBytes(lineEnd);
            outStream.writeBytes(params[8].trim());
            outStream.writeBytes(lineEnd);

            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"iintid\"" + lineEnd);
            outStream.writeBytes(lineEnd);
            outStream.writeBytes(params[9].trim());
            outStream.writeBytes(lineEnd);

            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"ihid\"" + lineEnd);
            outStream.writeBytes(lineEnd);
            outStream.writeBytes(params[10].trim());
            outStream.writeBytes(lineEnd);

            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"ititle\"" + lineEnd);
            outStream.writeBytes(lineEnd);
            outStream.writeBytes(URLEncoder.encode(params[11].trim()));
            outStream.writeBytes(lineEnd);

            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"chkpic\"" + lineEnd);
            outStream.writeBytes(lineEnd);
            outStream.writeBytes(URLEncoder.encode(params[12].trim()));
            outStream.writeBytes(lineEnd);

            // The closing delimiter has two hyphens after the boundary, which tells the server the
            // body is complete.
            outStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            Log.e("Debug","File is written");
            // Flushing and closing the output ends the request body before the reply is read.
            outStream.flush();
            outStream.close();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            return "";
        } catch (IOException ioe) {
            ioe.printStackTrace();
            if (conn != null) {
                // Drops the connection after an I/O failure, then returns the empty string so that
                // onPostExecute calls onFail.
                conn.disconnect();
            }
            return "";
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
        try {
            // getInputStream waits for the server's reply and throws IOException for an HTTP error
            // status, which also leads to an empty result.
            inStream = new DataInputStream (conn.getInputStream());
            String str;
            // The reply lines are only logged; the text has no effect on the result.
            while (( str = inStream.readLine()) != null) {
                Log.e("Debug","Server Response " + str);
            }
            inStream.close();
        } catch (IOException ioex) {
            ioex.printStackTrace();
            return "";
        }
        // Any complete exchange reports "ok", whatever the server wrote back.
        return "ok";
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // progress[0] must parse as an integer and is read on the 0 to 100 scale set by
        // setMax(100); a non-numeric string throws NumberFormatException.
        mProgressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // The dialog is dismissed first, so it closes before either callback runs.
            mProgressDialog.dismiss();
            // Dismiss the progress dialog after the upload
            mProgressDialog = null;
            // doInBackground returns only "" or "ok", so this branch separates failure from
            // success.
            if (!result.equals("")) {
                dc.OnSuccess(result);
            }  else {
                dc.onFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dc.onFail();
        }
    }
}
