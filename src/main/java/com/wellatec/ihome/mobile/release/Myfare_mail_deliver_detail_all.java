/*
 * Shows the combined delivery details of several mail items and uploads the recipient's signature
 * for them. onCreate fetches the item list for the extcode, comid and ptype from the launching
 * intent through RemoteProc (GET). dataCallback then joins each row's fields into comma-separated
 * strings kept in the *_reg fields and shown in TextViews. The "簽名完成" menu item posts the drawn
 * signature through UpdateSignature, whose URL reuses those *_reg strings, so it should only be
 * used after the detail load has succeeded. A response starting with "OK" sets result code 2 and
 * closes the activity.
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_mail_deliver_detail_all extends Activity {
	
	/**
	 * Signature pad from the layout; the options menu clears it with resetPath(), checks
	 * isSigned() and reads the signature with getSign().
	 */
	public DoSignView aView;
	/**
	 * uident comes from shared preferences, extcode, comid and all_ptype from the intent extras,
	 * and sSignData is filled only when the signature is submitted.
	 */
	public String uident,comid,extcode,sSignData,all_ptype;
	
	/**
	 * The *_reg accumulators start empty and are only ever appended to by dataCallback, one entry
	 * per returned row.
	 */
	public String extcode_reg = "";
	public String rec_dt_reg = "";
	public String ptype_reg = "";
	public String hid_reg = "";
	public String s2_reg = "";
	public String remark2_reg = "";
	public String ptype_name_reg="";
	public String rec_reg="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.main_mail_deliver_detail_all);

        // Get SharedPreferences object.
        SharedPreferences sp = this.getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
        // Get the value of a shared preference.
        uident = sp.getString("uident", "");
	
        // The intent must carry extcode, comid and all_ptype; a missing extra yields null and the
        // encode or trim calls below throw.
        Intent intent = getIntent();
        extcode = intent.getExtras().getString("extcode");
        comid = intent.getExtras().getString("comid");
        all_ptype = intent.getExtras().getString("all_ptype");
        aView = (DoSignView) findViewById(R.id.DoSignView);
        
        String extcode_url=URLEncoder.encode(extcode);
        
        // Only extcode is URL-encoded; comid and all_ptype are appended after trimming alone.
        getData(MyfareStartup.location_str + "/mobile_and/get_mail_detail_all.php?extcode="+extcode_url.trim()+"&comid="+comid.trim()+"&ptype="+all_ptype.trim());
        
	}
	
	/**
	 * The task runs the GET off the UI thread and hands the response body to dataCallback on
	 * completion.
	 */
	public void getData(String strUrl) {
		// 執行 AsyncTask 類別
		new RemoteProc(this, dataCallback).execute(strUrl);
	}

	/**
	 * Parses the detail response; only a JSON object whose "func" is "mail_detail" updates the
	 * screen, other values are ignored.
	 */
	HttpCallback dataCallback = new HttpCallback() {
		
		@Override
		public void OnSuccess(String result) throws JSONException {

			// 讀取 JSON 物件轉換成 JSON Array 物件
			JSONObject dataObj = new JSONObject(result);
			// 參數值
			String val_func = dataObj.getString("func");
			// 判別副程式功能
			if (val_func.equals("mail_detail") == true) {

				// "data" is read as a string and then parsed, so it may arrive either as a nested
				// array or as a JSON-encoded string of one.
				JSONArray dataArray = new JSONArray(dataObj.getString("data"));
				// step_no tracks how many rows were appended so far, so a comma separator is added
				// only before the second and later rows.
				int step_no=0;

				// 逐筆解析欲找尋的資料
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject row = dataArray.getJSONObject(i);
					
					if(step_no!=0){
						extcode_reg = extcode_reg + ",";
						rec_dt_reg = rec_dt_reg + ",";
						ptype_reg = ptype_reg + ",";
						hid_reg = hid_reg + ",";
						ptype_name_reg=ptype_name_reg+",";
						rec_reg=rec_reg+",";
					}
					
					// extcode, ptype and hid are wrapped in single quotes while rec_datetime is
					// not; rows with extcode A1 and A2 give "'A1','A2'".
					extcode_reg = extcode_reg +"'"+row.getString("extcode") +"'";
					rec_dt_reg = rec_dt_reg + row.getString("rec_datetime");
					ptype_reg = ptype_reg + "'"+row.getString("ptype")+"'" ;
					hid_reg = hid_reg +"'" + row.getString("hid")+"'";
					
					
					// Maps the numeric ptype code to its display label; an unlisted code leaves an
					// empty label but its comma slot is still kept.
					String ptype_str=row.getString("ptype");
					String ptype_name="";
					if(ptype_str.equals("1")){
						ptype_name="信函";
					}else if(ptype_str.equals("2")){
						ptype_name="印刷品";
					}else if(ptype_str.equals("3")){
						ptype_name="小包";
					}else if(ptype_str.equals("4")){
						ptype_name="包裹";
					}else if(ptype_str.equals("5")){
						ptype_name="掛號";
					}else if(ptype_str.equals("6")){
						ptype_name="衣物";
					}else if(ptype_str.equals("100")){
						ptype_name="委託";
					}
					
					 // Maps intcode 0, 1 and 2 to direction labels; other codes give an empty
					 // label.
					 String intcode_str =row.getString("intcode");
					 String intcode_name="";
					if(intcode_str.equals("0")){
						intcode_name="外->住戶";
					}else if(intcode_str.equals("1")){
						intcode_name="住戶->外";
					}else if(intcode_str.equals("2")){
						intcode_name="住戶->住戶";
					}
					ptype_name_reg=ptype_name_reg+ptype_name;
					
					// Each receiver entry combines hid and receiver name inside one pair of
					// quotes, e.g. "'12 Chen'".
					rec_reg=rec_reg+"'" + row.getString("hid")+" "+row.getString("receiver")+"'";
					
					// The direction list gets its separator only from the second row onwards, as
					// with the other lists.
					if(step_no!=0){
						if(intcode_str!=""){
							s2_reg = s2_reg + ",";
						}
					}
					s2_reg = s2_reg+intcode_name;
					final String remark2_loc=row.getString("remark2");
					// A comma is added only when this row's remark is non-empty and earlier
					// remarks exist, so blanks are skipped: remarks "", "x", "y" give "x,y".
					if(!remark2_loc.equals(null) && !"".equals(remark2_loc) && remark2_loc.length()!=0 && remark2_reg.length()!=0){
						remark2_reg=remark2_reg+ ",";
					}
					remark2_reg=remark2_reg+row.getString("remark2");
					
					step_no++;
				}
			
				// Each joined string goes to its own TextView once all rows are processed.
				TextView noteTextView01 = (TextView)findViewById(R.id.main_mail_deliver_detail_all_textView1);
				noteTextView01.setText(extcode_reg);
				TextView noteTextView02 = (TextView)findViewById(R.id.main_mail_deliver_detail_all_textView2);
				noteTextView02.setText(rec_dt_reg);
				TextView noteTextView_d03 = (TextView)findViewById(R.id.main_mail_deliver_detail_all_textView6);
				noteTextView_d03.setText(ptype_name_reg);
				TextView noteTextView_rec = (TextView)findViewById(R.id.main_mail_deliver_detail_all_textView7);
				noteTextView_rec.setText(rec_reg);
				TextView noteTextView03 = (TextView)findViewById(R.id.main_mail_deliver_detail_all_textView9);
				noteTextView03.setText(s2_reg);
				TextView noteTextView04 = (TextView)findViewById(R.id.main_mail_deliver_detail_all_textView10);
				noteTextView04.setText(remark2_reg);
				
			}
			
		}
		
		@Override
		public void onFail() {
			// Called for a null, empty or unparseable response.
			ShowDialog("連線錯誤", "請檢查網路連線!");
		}
	};

	
	/**
	 * Starts the POST task with the URL and the signature string as its two parameters.
	 */
	public void putSignature(String strUrl,String base64String) {
		// 執行 AsyncTask 類別
		new UpdateSignature(this, signCallback).execute(strUrl,base64String);
	}
	
	HttpCallback signCallback = new HttpCallback() {
		
		@Override
		public void OnSuccess(String result) throws JSONException {
			
            	// The caller sees result code 2 as a completed signature.
            	setResult(2);
        		finish();
				
		}
		
		@Override
		public void onFail() {
			ShowDialog("更新錯誤", "請檢查網路連線!");
		}
	};
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Item ids match those added in onCreateOptionsMenu: 0 clears, 1 submits.
		switch(item.getItemId())
		{
			case 0:
			{
				aView.resetPath();

			} break;
			case 1:
			{
				// Submitting is refused with a message until something has been drawn.
				if(aView.isSigned()){
				sSignData = aView.getSign();
				
				// The URL carries the quoted comma lists built from the loaded rows; before
				// loading finishes these are empty.
				String extcode_url=URLEncoder.encode(extcode_reg);
				
				//完成簽名
		        putSignature(MyfareStartup.location_str + "/mobile_and/put_mail_sign_all.php?extcode="+extcode_url.trim()+"&comid="+comid.trim()+"&ptype="+ptype_reg.trim()+"&hid="+hid_reg.trim()+"&ident="+uident.trim(),sSignData.trim());
				}else{
					ShowDialog("訊息提示", "您尚未簽名!");
				}
				
			} break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Shows a one-button alert; any exception while building or showing it is ignored.
	 */
	public void ShowDialog(String title, String message) {
		try {
			AlertDialog.Builder ad;
			ad = new AlertDialog.Builder(this);
			ad.setTitle(title.toString());
			ad.setMessage(message.toString());
	        ad.setPositiveButton("確定", new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int which) {
	             }
	        });
	        ad.show();  
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		// Reports visibility changes to MyfareApp so the application can tell whether one of its
		// screens is in front.
		MyfareApp.activityResumed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MyfareApp.activityPaused();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		
        // Ids 0 and 1 here are the ones handled in onOptionsItemSelected.
        menu.add(0, 0, 0, "清除簽名");
        menu.add(0, 1, 1, "簽名完成");
        return super.onCreateOptionsMenu(menu);
    }
	
	
	/*
	 * ==========================================
	 * ==   Classes extends AsyncTask<String, String, String>   ==
	 * ==========================================
	 */
	
	public class UpdateSignature extends AsyncTask<String, String, String> {
	    // Progress Dialog
		private Context context;
	    private ProgressDialog mProgressDialog;	    
	    // Progress dialog type (0 - for Horizontal progress bar)
	    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	    HttpCallback callback = null;
	    
	    public UpdateSignature(Context context, HttpCallback callback) {
	    	this.context = context;
	    	this.callback = callback;
	    	// The dialog is shown in onPreExecute and dismissed in onPostExecute.
	    	this.mProgressDialog = new ProgressDialog(context);
	    	
	    	// Configure progress dialog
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
		protected String doInBackground(String... param) {
		    // 啟動 HttpPost 類別
		    HttpPost httpRequest = new HttpPost(param[0].trim()); 

		    List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();

		    // The form body sends the intent's single extcode, not the quoted list, alongside
		    // comid and the signature.
		    valuePairs.add(new BasicNameValuePair("comid",comid.trim()));
		    valuePairs.add(new BasicNameValuePair("extcode",extcode.trim()));
		    valuePairs.add(new BasicNameValuePair("sign",param[1].trim()));

		    String sResosne = null;
		    DefaultHttpClient httpClient = new DefaultHttpClient();
		    try {
		        // 將表單的值放入 HttpPost 物件中
		        httpRequest.setEntity(new UrlEncodedFormEntity(valuePairs, HTTP.UTF_8));
		        // 取得 HttpResponse
		        HttpResponse httpResponse = httpClient.execute(httpRequest);
		        // 若狀態碼為 200
		        if (httpResponse.getStatusLine().getStatusCode() == 200) {
		            // 取出回應字串
		        	sResosne = EntityUtils.toString(httpResponse.getEntity());
		        }
		    } catch (UnsupportedEncodingException e) {
		        e.printStackTrace();
		    } catch (ClientProtocolException e) {
		        e.printStackTrace();
		    } catch (IOException e) {
		        e.printStackTrace();
		    } finally {
		        // The client is shut down whether the request succeeded or threw.
		        httpClient.getConnectionManager().shutdown();
		    }

		    // No or too short response: hand it on so onPostExecute reports failure
		    if (sResosne == null || sResosne.length() < 2) {
		        return sResosne;
		    }
		    // Only the first two characters are kept, so "OK\n" becomes "OK" and "ERROR" becomes
		    // "ER".
		    return sResosne.substring(0, 2).toString();
		}
		
	    @Override
	    protected void onProgressUpdate(String... progress) {
	        // Update progress message
	        mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	    }
		
	    @Override
	    protected void onPostExecute(String result) {
	        // Dismiss dialog
	        try { 
	        	// Dismissing is wrapped so a dialog already gone does not stop result handling.
	        	mProgressDialog.dismiss(); 
	        	mProgressDialog = null;
	        } catch (Exception e) { };
	        
	        try {
				// 依據回傳結果進行分析
				if (result.equals("OK")) {

		        	try {
		        		// A JSONException from the callback is only printed; onFail is not called
		        		// for it.
		        		callback.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					callback.onFail();
				}	        	
	        }
	        catch (Exception e) { 
	        	callback.onFail();
	        }
	    }
	}
	
	public class RemoteProc extends AsyncTask<String, String, String> {
	    // Progress Dialog
		private Context context;
	    private ProgressDialog mProgressDialog;	    
	    // Progress dialog type (0 - for Horizontal progress bar)
	    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	    HttpCallback callback = null;
	    
	    public RemoteProc(Context context, HttpCallback callback) {
	    	this.context = context;
	    	this.callback = callback;
	    	this.mProgressDialog = new ProgressDialog(context);
	    	
	    	// Configure progress dialog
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
	    protected String doInBackground(String... param) {
			String str = null;

			// Any non-200 status or exception leaves str null.
			HttpGet httpRequest = new HttpGet(param[0].trim());
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				// 取得 HttpResponse
				HttpResponse httpResponse = httpClient.execute(httpRequest);

				// 若狀態碼為 200
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 取出回應字串
					str = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

			return str;
	    }
		
	    @Override
	    protected void onProgressUpdate(String... progress) {
	        // Update progress message
	        mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	    }
		
	    @Override
	    protected void onPostExecute(String result) {
	        // Dismiss dialog
	        try { 
	        	mProgressDialog.dismiss(); 
	        	mProgressDialog = null;
	        } catch (Exception e) { };
	        
	        // 若字串不為空字串
	        try {
	        	// A null result throws NullPointerException, caught below as a failure; an empty
	        	// body fails directly.
	        	if (!result.equals("")) {

		        	try {
		        		callback.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
						// Unlike the signature task, a parse error here also reports failure to
						// the user.
						callback.onFail();
					}

				} else {
					callback.onFail();
				}	        	
	        }
	        catch (Exception e) { 
	        	callback.onFail();
	        }
	    }
	}
	
}
