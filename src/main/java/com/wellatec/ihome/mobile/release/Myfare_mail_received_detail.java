/*
 * Shows the details of one mail or parcel item. onCreate reads extcode, comid and hid from the
 * launching Intent, builds a get_mail_detail.php query under MyfareStartup.location_str and starts
 * a RemoteProc, which runs an HTTP GET on a background thread behind a progress dialog. A
 * non-empty body is handed on the UI thread to the dc callback. The callback parses the JSON,
 * writes each field into the layout's TextViews and turns numeric codes into labels. The signature
 * is shown either as a downloaded photo or through SignView, and connection failures end in an
 * alert from ShowDialog.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_mail_received_detail extends Activity
{

    /**
     * Filled from the launching Intent's extras in onCreate and used only to build the request
     * URL.
     */
    public String extcode;
    public String comid;
    public String ihid;

    /**
     * Called from RemoteProc.onPostExecute on the UI thread, so it can touch views directly;
     * OnSuccess gets only non-empty bodies, onFail covers empty or missing ones.
     */
    HttpCallback dc = new HttpCallback()
    {
        @Override
        public void OnSuccess(String result) throws JSONException
        {
            JSONObject jsonobject = new JSONObject(result);

            // Replies whose func is not mail_detail are ignored; a missing func or data key throws
            // JSONException, which RemoteProc catches and only prints, so no dialog appears.
            if (jsonobject.getString("func").equals("mail_detail"))
            {
                // data carries the array as a JSON-encoded string, so it is parsed a second time.
                // Every element writes to the same views, so with several records the last one
                // stays on screen; an empty array leaves the layout untouched.
                JSONArray jsonarray = new JSONArray(jsonobject.getString("data"));
                for (int i = 0; i < jsonarray.length(); i++)
                {
                    JSONObject object = jsonarray.getJSONObject(i);

                    ((TextView) findViewById(R.id.mail_mail_received_textView1)).setText(object.getString("extcode"));
                    ((TextView) findViewById(R.id.mail_mail_received_textView2)).setText(object.getString("rec_datetime"));
                    ((TextView) findViewById(R.id.mail_mail_received_textView4)).setText(object.getString("source"));

                    ((TextView) findViewById(R.id.mail_mail_received_textView5)).setText(object.getString("sender_addr"));

                    // ptype codes map to package-kind labels, e.g. "4" shows 包裹; a code not listed
                    // leaves ptype_s empty, so the view is blanked rather than showing the raw
                    // code.
                    String ptype = object.getString("ptype");
                    String ptype_s = "";
                    if (ptype.equals("1"))
                    {
                        ptype_s = "信函";
                    }
                    else if (ptype.equals("2"))
                    {
                        ptype_s = "印刷品";
                    }
                    else if (ptype.equals("3"))
                    {
                        ptype_s = "小包";
                    }
                    else if (ptype.equals("4"))
                    {
                        ptype_s = "包裹";
                    }
                    else if (ptype.equals("5"))
                    {
                        ptype_s = "掛號";
                    }
                    else if (ptype.equals("6"))
                    {
                        ptype_s = "衣物";
                    }
                    else if (ptype.equals("100"))
                    {
                        ptype_s="委託";
                    }
                    else if (ptype.equals("101"))
                    {
                        ptype_s="現金";
                    }

                    ((TextView) findViewById(R.id.mail_mail_received_textView6)).setText(ptype_s);

                    ((TextView) findViewById(R.id.mail_mail_received_textView7)).setText(object.getString("hid") + " " + object.getString("receiver"));
                    // intcode gives the direction of the item: outside to resident, resident to
                    // outside, or resident to resident; any other code shows nothing.
                    String intcode = object.getString("intcode");
                    String intcode_s = "";
                    if (intcode.equals("0"))
                    {
                        intcode_s = "外->住戶";
                    }
                    else if (intcode.equals("1"))
                    {
                        intcode_s = "住戶->外";
                    }
                    else if (intcode.equals("2"))
                    {
                        intcode_s = "住戶->住戶";
                    }
                    ((TextView) findViewById(R.id.mail_mail_received_textView9)).setText(intcode_s);
                    // 顯示留言
                    ((TextView) findViewById(R.id.mail_mail_received_textView10)).setText(object.getString("remark2"));

                    ((TextView) findViewById(R.id.mail_mail_received_textView11)).setText(object.getString("release_datetime"));

                    // pstate maps the pickup state to a label: 0 not yet collected, 1 to 3 signed
                    // by the recipient, a proxy or a forwarding postman, 99 returned uncollected;
                    // other values blank the view.
                    String pstate = object.getString("pstate");
                    String pstate_s = "";
                    if (pstate.equals("0"))
                    {
                        pstate_s = "未領取";
                    }
                    else if (pstate.equals("1"))
                    {
                        pstate_s = "收件人領件簽收";
                    }
                    else if (pstate.equals("2"))
                    {
                        pstate_s = "代領人領件簽收";
                    }
                    else if (pstate.equals("3"))
                    {
                        pstate_s = "轉寄郵差簽收";
                    }
                    else if (pstate.equals("99"))
                    {
                        pstate_s = "未領取退件簽收";
                    }
                    ((TextView) findViewById(R.id.mail_mail_received_textView12)).setText(pstate_s);

                    // The server can send remark as the literal text null, which is shown as an
                    // empty field instead.
                    String remark = object.getString("remark").equals("null") ? "" : object.getString("remark");
                    ((TextView) findViewById(R.id.mail_mail_received_textView13)).setText(remark);

                    // sign is either a relative path whose first segment is item_photo, or other
                    // content handed to SignView; e.g. item_photo/a.jpg splits to [item_photo,
                    // a.jpg] and takes the photo branch.
                    String signArray[] = object.getString("sign").split("/");

                    if(signArray[0].equals("item_photo"))
                    {
                        ImageView mImageView = (ImageView)findViewById(R.id.imageView1);
                        SignView mSignView = (SignView)findViewById(R.id.SignView);
                        // The two views share the signature slot, so the drawing view is hidden
                        // before the photo view is made visible.
                        mSignView.setVisibility(View.GONE);
                        mImageView.setVisibility(View.VISIBLE);

                        // Picasso loads asynchronously; the whole sign path is appended to the
                        // server base under /twibm_api/, and the image is scaled to fit within
                        // 800x600 keeping its aspect ratio.
                        Picasso
                                .with(getApplicationContext())
                                .load(MyfareStartup.location_str + "/twibm_api/" + object.getString("sign"))
                                .resize(800, 600)
                                .centerInside()
                                .into(mImageView);
                    }
                    else
                    {
                        // Neither view's visibility is changed on this path, so both keep whatever
                        // the layout gives them.
                        SignView mSignView = (SignView)findViewById(R.id.SignView);
                        mSignView.setDrawContent(object.getString("sign"));
                    }
                }
            }
        }

        @Override
        public void onFail()
        {
            // Also reached when onPostExecute throws, for example when the GET returned null after
            // a non-200 status or a network error.
            ShowDialog("系統提示", "無法連線請確認網路連線!");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before the callback looks its views up by id.
        setContentView(R.layout.main_mail_received_detail);

        Intent intent_org = getIntent();

        try
        {
            // Only this extra is read inside a try; a failure is printed and extcode keeps its
            // null default.
            extcode = intent_org.getExtras().getString("extcode");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        comid = intent_org.getExtras().getString("comid");

        ihid = (intent_org.getExtras().getString("hid"));
        String ihid_encode = null;
        try
        {
            // hid is trimmed before encoding, while extcode below is trimmed after encoding.
            ihid_encode = URLEncoder.encode(ihid.trim(), "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        try
        {
            String extcode_encode = URLEncoder.encode(extcode, "utf-8");
            // comid goes into the query trimmed but not URL-encoded, unlike extcode and hid; e.g.
            // an extcode of A 1 is sent as A+1.
            getData(MyfareStartup.location_str + "/mobile_and/get_mail_detail.php?extcode=" + extcode_encode.trim() + "&comid=" + comid.trim() + "&hid=" + ihid_encode.trim());
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new RemoteProc because an AsyncTask instance can run only once; the URL
     * is passed as the single vararg.
     */
    public void getData(String url)
    {
        RemoteProc r = new RemoteProc(this, dc);
        String[] str =
        { url };
        r.execute(str);
    }

    /**
     * One GET per instance: the dialog shows in onPreExecute, the request runs in doInBackground,
     * and onPostExecute dismisses the dialog and routes the body to the callback on the UI thread.
     */
    public class RemoteProc extends AsyncTask<String, String, String>
    {

        public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
        HttpCallback dc = null;

        private ProgressDialog mProgressDialog;
        private Context context;

        // Constructor
        public RemoteProc(Context context, HttpCallback dc)
        {
            this.context = context;
            this.dc = dc;

            // setCancelable(true) lets back close the dialog, but nothing here cancels the request
            // itself.
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage("處理中...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(true);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... aurl)
        {
            // Returns the body only for status 200; any other status or any exception yields null.
            // The client is created per call and its connection manager is shut down in finally on
            // every path.
            HttpGet httpGet = new HttpGet(aurl[0].trim());
            String strResult = null;
            DefaultHttpClient client = new DefaultHttpClient();
            try
            {
                HttpResponse httpResponse = client.execute(httpGet);
                if (httpResponse.getStatusLine().getStatusCode() == 200)
                {
                    strResult = EntityUtils.toString(httpResponse.getEntity());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                client.getConnectionManager().shutdown();
            }

            return strResult;
        }

        @Override
        protected void onProgressUpdate(String... progress)
        {
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result)
        {

            // Dismissal has its own try so a failure there does not stop the result from being
            // delivered.
            try
            {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            catch (Exception e)
            {

            }
            try
            {
                // A null result throws NullPointerException here and is routed to onFail by the
                // outer catch; an empty body goes to onFail directly. A JSONException from the
                // callback is only printed.
                if (!result.equals(""))
                {
                    try
                    {
                        dc.OnSuccess(result);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    dc.onFail();
                }
            }
            catch (Exception e)
            {
                dc.onFail();
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows an alert whose single confirm button does nothing beyond the default dismissal; any
     * exception while building or showing it is swallowed.
     */
    public void ShowDialog(String title, String message)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title.toString());
            builder.setMessage(message.toString());
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            builder.show();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

    }

    /**
     * Reports each resume to MyfareApp, paired with the activityPaused call in onPause.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        MyfareApp.activityResumed();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MyfareApp.activityPaused();
    }
}
