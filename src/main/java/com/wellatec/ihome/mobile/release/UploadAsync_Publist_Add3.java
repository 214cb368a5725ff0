package com.wellatec.ihome.mobile.release;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * Posts a new group activity with its photos to the activity endpoint, in the multipart layout of
 * UploadAsync_Publist_Add2, through UploadAsync_Publist_Add. Arguments by position: [0] comma-joined photo
 * paths, then type, title, start date/hour/minute, end date/hour/minute, gathering place, address, people,
 * cost, open flag, deadline date/hour/minute, description, iintid, comid and the photo count.
 */
public class UploadAsync_Publist_Add3 extends UploadAsync_Publist_Add {
    private static final String[] FIELDS = { "o2_type", "o2_title", "o2_sdate", "o2_shour", "o2_smin", "o2_edate",
            "o2_ehour", "o2_emin", "o2_local", "o2_address", "o2_people", "o2_cost", "o2_open", "o2_ddate", "o2_dhour",
            "o2_dmin", "o2_info", "iintid", "curr_comid", "piccount" };

    public UploadAsync_Publist_Add3(Context new_context, HttpCallback dc) {
        super(new_context, dc);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    @Override
    protected String path() {
        return "/mobile_and/put_new_activity.php";
    }

    @Override
    protected void write(DataOutputStream outStream, String... params) throws IOException {
        // Photo parts pfile1, pfile2, ... each named by its number, as UploadAsync_Publist_Add2 sends them.
        int n = 1;
        for (String path : params[0].trim().split(",")) {
            if (path.trim().equals("")) {
                continue;
            }
            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"pfile" + n + "\";filename=\"" + n + "\"" + lineEnd);
            outStream.writeBytes(lineEnd);
            FileInputStream in = new FileInputStream(new File(path.trim()));
            try {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    outStream.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            outStream.writeBytes(lineEnd);
            n++;
        }
        // Every text field is URL-encoded because writeBytes drops the high byte of each char.
        for (int i = 0; i < FIELDS.length; i++) {
            String value = params[i + 1] == null ? "" : params[i + 1].trim();
            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"" + FIELDS[i] + "\"" + lineEnd);
            outStream.writeBytes(lineEnd);
            outStream.writeBytes(URLEncoder.encode(value, "UTF-8"));
            outStream.writeBytes(lineEnd);
        }
    }
}
