package com.wellatec.ihome.mobile.release;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sends the result of one work-log entry as a multipart form to put_day_plan_result.php, through
 * UploadAsync_Publist_Add. Parameters, in order: id, aname, info, result, cost, done ("1" done), uname, next
 * ("yyyy-M-d"), comid; each goes as the part of that name, in UTF-8. Returns "ok" once the portal's reply
 * is read and "" on failure, and onPostExecute turns that into the HttpCallback outcome.
 */
public class UploadAsync_dayplan_result extends UploadAsync_Publist_Add {
    private static final String[] FIELDS = {"id", "aname", "info", "result", "cost", "done", "uname", "next", "comid"};

    public UploadAsync_dayplan_result(Context context, HttpCallback dc) {
        super(context, dc);
    }

    @Override
    protected String path() {
        return "/mobile_and/put_day_plan_result.php";
    }

    @Override
    protected void write(DataOutputStream out, String... params) throws IOException {
        for (int i = 0; i < FIELDS.length; i++) {
            out.writeBytes(twoHyphens + boundary + "\r\nContent-Disposition: form-data; name=\"" + FIELDS[i] + "\"\r\n\r\n");
            out.write((params[i] == null ? "" : params[i].trim()).getBytes("UTF-8"));
            out.writeBytes("\r\n");
        }
    }
}
