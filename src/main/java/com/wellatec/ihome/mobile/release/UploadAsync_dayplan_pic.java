package com.wellatec.ihome.mobile.release;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Uploads up to five photos of one work-log entry as a multipart form to put_day_plan_pic.php, through
 * UploadAsync_Publist_Add: parameters are the five local paths ("" = empty slot) and the entry id; the
 * files go as parts pic1 to pic5. Returns "ok" once the portal's reply is read and "" on failure, and
 * onPostExecute turns that into the HttpCallback outcome.
 */
public class UploadAsync_dayplan_pic extends UploadAsync_Publist_Add {

    public UploadAsync_dayplan_pic(Context context, HttpCallback dc) {
        super(context, dc);
    }

    @Override
    protected String path() {
        return "/mobile_and/put_day_plan_pic.php";
    }

    @Override
    protected void write(DataOutputStream out, String... params) throws IOException {
        out.writeBytes(twoHyphens + boundary + "\r\nContent-Disposition: form-data; name=\"id\"\r\n\r\n" + params[5].trim() + "\r\n");
        for (int i = 0; i < 5; i++) {
            String path = params[i].trim();
            if (path.equals("")) {
                continue;
            }
            File file = new File(path);
            out.writeBytes(twoHyphens + boundary + "\r\nContent-Disposition: form-data; name=\"pic" + (i + 1) + "\"; filename=\""
                    + file.getName() + "\"\r\n\r\n");
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            out.writeBytes("\r\n");
        }
    }
}
