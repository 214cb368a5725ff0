/*
 * Shows the detail of one or more mail deliveries and uploads the recipient's drawn signature for
 * them. onCreate reads the stored user ident and the intent's extcode, comid and hid, builds a GET
 * URL and runs RemoteProc. detailCallback folds the JSON reply into the comma-joined *_reg fields
 * and shows them in TextViews. The options menu either clears the DoSignView or, once something is
 * drawn, runs UpdateSignature with a URL built from extcode_reg, so a submit before the detail
 * reply arrives carries an empty code list. A reply starting with OK makes signCallback set result
 * 2 and finish; failures in either task show a dialog through ShowDialog.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_mail_deliver_detail extends Activity{
	public String extcode;
	/**
	 * Grows in detailCallback into a quoted, comma-separated list of every record's extcode; it is
	 * later URL-encoded into the signature request.
	 */
	public String extcode_reg = "";
	public String comid;
	public String ihid;
	public String uident;
	/**
	 * These three fields start empty and nothing in this class clears them, so each detail reply
	 * appends to what is already there.
	 */
	public String rec_dt_reg = "";
	public String s2_reg = "";
	public String remark2_reg = "";
	public DoSignView aView;
    /**
     * Latest signature from aView.getSign(), trimmed and sent as the sign form field.
     */
    public String sSignData;
    
    /**
     * Handles the detail reply: the "data" string is itself parsed as a JSON array, and each
     * element contributes one entry to the joined fields.
     */
    HttpCallback detailCallback = new HttpCallback() {
        @Override
        public void OnSuccess(String result) throws JSONException {
        	JSONObject root = new JSONObject(result);
        	// Replies whose func is anything else are ignored without any message.
        	if (root.getString("func").equals("mail_detail")){
        		JSONArray core = new JSONArray(root.getString("data"));
        		
        		for(int i = 0;i<core.length();i++){
        			int j = i;
        			JSONObject innerJson = core.getJSONObject(i);
        			
        			// A comma goes before every element except the first; for records A1/t1 and
        			// B2/t2 the fields become 'A1','B2' and t1,t2.
        			if(j!=0){
        				extcode_reg += ",";
        				rec_dt_reg += ",";
        			}
        			extcode_reg += "'"+innerJson.getString("extcode")+"'";
        			rec_dt_reg += innerJson.getString("rec_datetime");
                    String ptype = innerJson.getString("ptype");
                    String ptype_s = "";
                    // Codes 1 to 6 and 100 get a label; any other ptype leaves the label empty.
                    if(ptype.equals("1")){
                        ptype_s = "信函";
                    }else if(ptype.equals("2")){
                        ptype_s = "印刷品";
                    }else if(ptype.equals("3")){
                        ptype_s = "小包";
                    }else if(ptype.equals("4")){
                        ptype_s = "包裹";
                    }else if(ptype.equals("5")){
                        ptype_s = "掛號";
                    }else if(ptype.equals("6")){
                        ptype_s = "衣物";
                    }else if(ptype.equals("100")){
                        ptype_s = "委託";
                    }
                    
                    // The type and receiver views are overwritten on every pass, so after the loop
                    // they show the last record only.
                    TextView ptypeText = (TextView)findViewById(R.id.mail_mail_deliver_textView6);
                    ptypeText.setText(ptype_s);
            		
            		TextView recvText = (TextView)findViewById(R.id.mail_mail_deliver_textView7);
            		recvText.setText(innerJson.getString("hid")+" "+innerJson.getString("receiver"));
            		
                    String intcode = innerJson.getString("intcode");
                    String intcode_s = "";
                    // Codes 0, 1 and 2 name the delivery direction; other codes add an empty entry
                    // to s2_reg.
                    if(intcode.equals("0")){
                    	intcode_s = "外->住戶";
                    }else if(intcode.equals("1")){
                    	intcode_s = "住戶->外";
                    }else if(intcode.equals("2")){
                    	intcode_s = "住戶->住戶";
                    }
                    if(j!=0 && intcode!=""){
                    	s2_reg += ",";
                    }
                    s2_reg += intcode_s;
                    
                    String remark2 = innerJson.getString("remark2");
                    // An empty remark adds neither a comma nor text, because appending "" changes
                    // nothing; only non-empty remarks end up comma-joined.
                    if(remark2.equals(null) || "".equals(remark2) || remark2.length()==0){
                    }else if(remark2_reg.length()>0){
                    	remark2_reg += ",";
                    }
                    remark2_reg += innerJson.getString("remark2");
        		}
        		
        		// The joined lists are written to the screen once, after the loop.
        		TextView extcodeText = (TextView)findViewById(R.id.mail_mail_deliver_textView1);
        		extcodeText.setText(extcode_reg);
        		TextView rec_dtText = (TextView)findViewById(R.id.mail_mail_deliver_textView2);
        		rec_dtText.setText(rec_dt_reg);
                TextView s2Text = (TextView)findViewById(R.id.mail_mail_deliver_textView9);
                s2Text.setText(s2_reg);
                TextView remark2Text = (TextView)findViewById(R.id.mail_mail_deliver_textView10);
                remark2Text.setText(remark2_reg);
        	}
        }
        
        @Override
        public void onFail() {
        	ShowDialog("連線錯誤","請檢查網路連線!");
        } 
    };
    
    HttpCallback signCallback = new HttpCallback() {
        @Override
        public void OnSuccess(String result) throws JSONException {
        	// Result code 2 tells the calling activity that the signature was accepted, then this
        	// screen closes.
        	setResult(2); 
        	finish();
        }
        
        @Override
        public void onFail() {
        	ShowDialog("更新錯誤","請檢查網路連線!");
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_mail_deliver_detail);

        SharedPreferences sharedPrefs =
                getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
        // An empty ident is used when none has been stored.
        uident = sharedPrefs.getString("uident", "");
		
        Intent intent = getIntent();
        extcode = intent.getExtras().getString("extcode");
        comid = intent.getExtras().getString("comid");
        ihid = intent.getExtras().getString("hid");
        
        //utf編碼
        String ihid_enc = null,extcode_enc = null;
        try {
        	// hid and extcode are URL-encoded because they may hold non-ASCII text; comid goes
        	// into the URL as it is.
        	ihid_enc = java.net.URLEncoder.encode(ihid.trim(),"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			extcode_enc = java.net.URLEncoder.encode(extcode.trim(),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		aView=(DoSignView)findViewById(R.id.DoSignView);
 		// The detail request is sent as soon as the view is built; the reply is handled by
 		// detailCallback.
 		String getMailUrl = MyfareStartup.location_str+"/mobile_and/get_mail_detail.php?extcode="+extcode_enc.trim()+"&comid="+comid.trim()+"&hid="+ihid_enc.trim();//抓欄位
		getData(getMailUrl);
	}
	
	//取得item位址
	public void getData(String getMailUrl){
        // Each call starts a new task with its own progress dialog.
        new RemoteProc(this, detailCallback).execute(getMailUrl);
    }
	
	//簽名
	public void putSignature(String putSignUrl, String sign){
        new UpdateSignature(this, signCallback).execute(putSignUrl,sign);
    }

	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
	      {
	      // Item ids 0 and 1 are the ones added in onCreateOptionsMenu.
	      case 0:
	    	aView.resetPath();
	        break;
	      case 1:
	        // Submitting is refused with a dialog until something has been drawn.
	        if(aView.isSigned())
	        {
	             sSignData = aView.getSign();
	             
	             String ihid_enc = null,extcode_enc = null;
	             try {
	            	 ihid_enc = java.net.URLEncoder.encode(ihid.trim(),"utf-8");
	 			} catch (UnsupportedEncodingException e1) {
	 				e1.printStackTrace();
	 			}
	             
	             try {
	            	 // The quoted list from the detail reply is sent here, not the single extcode
	            	 // from the intent.
	            	 extcode_enc = java.net.URLEncoder.encode(extcode_reg.trim(),"utf-8");
	 			} catch (UnsupportedEncodingException e) {
	 				e.printStackTrace();
	 			}
	             
	             String putSignUrl = MyfareStartup.location_str+"/mobile_and/put_mail_sign.php?extcode="+extcode_enc.trim()+"&comid="+comid.trim()+"&hid="+ihid_enc.trim()+"&ident="+uident.trim();//抓欄位
	             // The URL carries the codes in its query, while UpdateSignature also posts comid,
	             // hid, extcode and the signature as form fields.
	             putSignature(putSignUrl,sSignData.trim());
	        }
	        else
	          ShowDialog("訊息提示","您尚未簽名!");
	        break;
	      }
		// The superclass call runs for both items.
		return super.onOptionsItemSelected(item);
	}

	public void ShowDialog(String title,String msg){
    	try {
    		// Any exception while building or showing the dialog is swallowed; the OK button only
    		// closes it.
    		final AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
            aDialog.setTitle(title.toString());
            aDialog.setMessage(msg.toString());
            aDialog.setPositiveButton("確定",
                                                new DialogInterface.OnClickListener()
                                                {
                                                  public void onClick(DialogInterface dialog, int which)
                                                  {
                                                  }
                                                });
            aDialog.show();
		} catch (Exception e) {
		}
    }
	
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
  	
  	protected void onResume(){
	 	super.onResume();
		// onResume and onPause report this activity's state to MyfareApp.
		MyfareApp.activityResumed();
	}
   
	protected void onPause(){
    	super.onPause();
		MyfareApp.activityPaused();
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
      // The ids 0 and 1 given here are what onOptionsItemSelected switches on.
      menu.add(0, 0, 0,"清除簽名");
      menu.add(0, 1, 1,"簽名完成");
      return super.onCreateOptionsMenu(menu);
    }
	
//功能-----------------------------------------------------------------------------------
	//取得信件位址
    public class RemoteProc extends AsyncTask<String, String, String> {
        /**
         * RemoteProc fetches one URL by GET off the UI thread and hands the body to its callback
         * on the UI thread.
         */
        public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
        private ProgressDialog mProgressDialog;
        private Context context;
        HttpCallback callback = null;

        public RemoteProc(Context context, HttpCallback callback)
        {
            this.context = context;
            this.callback = callback; 

            // The progress dialog is built here and shown in onPreExecute, so it stays up until
            // onPostExecute dismisses it.
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage("處理中...");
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

        @Override
        protected String doInBackground(String... aurl) {
    		HttpGet getRequest = new HttpGet(aurl[0].trim()); 
            String result =null;
            HttpClient client = new DefaultHttpClient();

    		try { 
                //set get URL 
                
                HttpResponse response = client.execute(getRequest); 
                // Checking response 
                int getStateCode = response.getStatusLine().getStatusCode();
                int HttpResult = 200;
                // Only a 200 response yields a body; any other status or an exception leaves
                // result null.
                if(getStateCode == HttpResult){
                	result = EntityUtils.toString(response.getEntity()); 
                }
            } catch (Exception e) { 
            	e.printStackTrace();
            } finally {
            	// The client is created per request and shut down in finally, whether or not the
            	// request succeeded.
            	client.getConnectionManager().shutdown();
            }
    	
            return result;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        	mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result){
            try {                   
                mProgressDialog.dismiss(); 
                mProgressDialog=null;
            } catch (Exception e) {
            }
            try{ 
              // An empty body calls onFail directly; a null result makes equals throw, and the
              // outer catch then calls onFail.
              if(result.equals("")){
           	    callback.onFail();
              }else{
                try {
					callback.OnSuccess(result);
				} catch (JSONException e) {
					// A malformed JSON body is printed here and reported through onFail.
					e.printStackTrace();
					callback.onFail();
				}
              }
            }
            catch(Exception ex){
            	callback.onFail();
            }
        }
    }
    
    //下簽名
    public class UpdateSignature extends AsyncTask<String, String, String> {
        /**
         * UpdateSignature posts the signature form and reduces the reply to its first two
         * characters for the OK check.
         */
        public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
        private ProgressDialog mProgressDialog;
        private Context context;
        HttpCallback callback = null;

        public UpdateSignature(Context context, HttpCallback callback)
        {
            this.context = context;
            this.callback = callback; 

            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage("處理中...");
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

        @Override
        protected String doInBackground(String... aurl) {
            String result =null;

            //set post URL 
    		HttpPost httpPost = new HttpPost(aurl[0].trim());
    		// 把要傳的參數,放入ArrayList
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// comid, hid and extcode are read from the enclosing activity; only the URL and
			// signature come in as task parameters.
			params.add(new BasicNameValuePair("comid",comid.trim()));
	        params.add(new BasicNameValuePair("hid",ihid.trim()));
	        params.add(new BasicNameValuePair("extcode",extcode.trim()));
	        params.add(new BasicNameValuePair("sign",aurl[1].trim()));
	        HttpClient client = new DefaultHttpClient();
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
                HttpResponse response = client.execute(httpPost); 
                // Checking response
            	if(response.getStatusLine().getStatusCode()==200){
            		
            		result=EntityUtils.toString(response.getEntity());
            		
    			}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The client is shut down after every attempt, including failed ones.
				client.getConnectionManager().shutdown();
			}
    	
            // no usable reply: let onPostExecute report the failure
            if(result==null || result.length()<2){
            	// A null or one-character reply is returned unchanged, and onPostExecute then
            	// treats it as a failure.
            	return result;
            }
            // For a reply such as OK followed by further text, only OK is kept, so the comparison
            // in onPostExecute succeeds.
            return result.substring(0,2).toString();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        	mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result){
            try {                   
                mProgressDialog.dismiss(); 
                mProgressDialog=null;
            } catch (Exception e) {
            }
            try{ 
              // Any other two characters call onFail; a null result makes equals throw and also
              // ends in onFail through the outer catch.
              if(result.equals("OK")){
            	  
            	  try {
					callback.OnSuccess(result);
				} catch (JSONException e) {
					// signCallback does not parse the reply, so this catch only prints a stack
					// trace.
					e.printStackTrace();
				}
                  
              }else{
            	  callback.onFail();
              }
            }
            catch(Exception ex){
            	callback.onFail();
            }
        }
    }
}
