/*
 * Shows the detail of one mail item. onCreate reads extcode, comid and hid from the launching
 * intent, builds a get_mail_detail.php query on MyfareStartup.location_str and hands it to
 * RemoteProc. RemoteProc fetches the reply on a background thread behind a progress dialog. Its
 * onPostExecute passes the body to callback.OnSuccess, which parses the JSON and fills the text
 * views and the picture. Null or empty replies, and any exception thrown while handling the reply,
 * end in onFail's connection alert.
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

public class Myfare_mail_unreceived_detail  extends Activity
{
	/**
	 * Set once in onCreate from the intent extras and used only to build the request URL.
	 */
	public String ihid;
	public String comid;
	public String extcode;
	
	/**
	 * OnSuccess expects an object whose "func" is "mail_detail" and whose "data" is a JSON array
	 * string; any other func is ignored. Every row writes the same views, so with several rows the
	 * last one wins, and an empty array leaves the layout untouched. A missing key throws
	 * JSONException partway through, after earlier views may already be filled, and onPostExecute
	 * turns that into onFail.
	 */
	HttpCallback callback = new HttpCallback()
	{
		@Override
		public void OnSuccess(String result) throws JSONException 
		{
			
			JSONObject mParent = new JSONObject(result);
			String func = mParent.getString("func");
			if(func.equals("mail_detail"))
			{
				JSONArray array = new JSONArray(mParent.getString("data"));
				for (int i=0; i < array.length(); i++) 
				{
	                JSONObject row = array.getJSONObject(i);
	                
	                TextView textview = (TextView)findViewById(R.id.mail_mail_unreceived_textView1); 
	        		textview.setText(row.getString("extcode"));
	        		
	        		textview = (TextView)findViewById(R.id.mail_mail_unreceived_textView2); 
	        		textview.setText(row.getString("rec_datetime"));
	        		
	        		textview = (TextView)findViewById(R.id.mail_mail_unreceived_textView4); 
	        		textview.setText(row.getString("source"));
	        		
	        		textview = (TextView)findViewById(R.id.mail_mail_unreceived_textView5); 
	        		textview.setText(row.getString("sender_addr"));
	        		
	        		// Each known ptype code maps to a fixed label; any other code leaves the field
	        		// empty.
	        		String ptype = row.getString("ptype");
	        		String sptype = "";
	        		if(ptype.equals("1")) { sptype = "信函"; } 
	        		else if(ptype.equals("2")) { sptype = "印刷品"; } 
	        		else if(ptype.equals("3")) { sptype = "小包"; } 
	        		else if(ptype.equals("4")) { sptype = "包裹"; } 
	        		else if(ptype.equals("5")) { sptype = "掛號"; } 
	        		else if(ptype.equals("6")) { sptype = "衣物"; } 
	        		else if(ptype.equals("100")) { sptype = "委託"; } 
	        		else if(ptype.equals("101")) { sptype = "現金"; } 
	        		
	        		textview = (TextView)findViewById(R.id.mail_mail_unreceived_textView6); 
	        		textview.setText(sptype);
	        			                
	                textview = (TextView)findViewById(R.id.mail_mail_unreceived_textView7); 
	        		textview.setText(row.getString("hid") + " " + row.getString("receiver"));
	        		
	        		// Only codes 0, 1 and 2 have a direction label; anything else shows empty
	        		// text.
	        		String intcode = row.getString("intcode");
	        		String sintext = "";
	        		if(intcode.equals("0")) { sintext = "外->住戶"; } 
	        		else if(intcode.equals("1")) { sintext = "住戶->外"; } 
	        		else if(intcode.equals("2")) { sintext = "住戶->住戶"; } 
	       
	        		textview = (TextView)findViewById(R.id.mail_mail_unreceived_textView9); 
	        		textview.setText(sintext);
	        		
	        		textview = (TextView)findViewById(R.id.mail_mail_unreceived_textView10); 
	        		textview.setText(row.getString("remark2"));
	                
	                // A path without ".." is taken as relative to twibm_api, so "img/a.jpg"
	                // becomes location_str + "/twibm_api/img/a.jpg". Otherwise every "../" is
	                // replaced with the base and a slash, so "../up/a.jpg" becomes location_str +
	                // "/up/a.jpg".
	                String imgurl = "";
	                if(!row.getString("item_img").contains(".."))
	                {
	                	imgurl = MyfareStartup.location_str + "/twibm_api/" + row.getString("item_img");
	                }
	                else
	                {
	                	imgurl = row.getString("item_img").replace("../", MyfareStartup.location_str + "/");
	                }
	        		
	        		// Picasso loads the image asynchronously and scales it to fit within 800 by
	        		// 600, keeping its aspect ratio.
	        		ImageView imageView = (ImageView)findViewById(R.id.pic);
                	Picasso.with(getApplicationContext())
                	.load(imgurl)
                	.resize(800, 600)
                	.centerInside()
                	.into(imageView);
				}
			}
		}
	
		@Override
		public void onFail()
		{
			ShowDialog("系統提示", "無法連線請確認網路連線!");
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_mail_unreceived_detail);
        
        Intent intent = getIntent();
		try 
		{
			// The extras must carry extcode, comid and hid. Bundle.getString returns null for a
			// missing one, which then throws NullPointerException here or at the trim calls below.
			extcode  = new String(intent.getExtras().getString("extcode").getBytes("utf-8"), "utf-8");
		} catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		comid = intent.getExtras().getString("comid");
        ihid = intent.getExtras().getString("hid");

		try 
		{
			// Only extcode is URL-encoded, so "A 1" is sent as "A+1". comid and hid are only
			// trimmed.
			getData(MyfareStartup.location_str + "/mobile_and/get_mail_detail.php?extcode=" + URLEncoder.encode(extcode.trim(),"utf-8") + "&comid=" + comid.trim() + "&hid=" + ihid.trim());
		}
		catch (UnsupportedEncodingException e) { e.printStackTrace(); }
	}
	
	/**
	 * A new RemoteProc is made per call because an AsyncTask instance can be executed only once.
	 */
	public void getData(String webUrl) 
	{
		new RemoteProc(this, callback).execute(new String[] { webUrl });
	}
	
	/**
	 * The single button has an empty handler, so pressing it just closes the alert. Any exception
	 * while building or showing the dialog is printed and swallowed.
	 */
	public void ShowDialog(String title,String msg)
	 {
	  try
	  {
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		     builder.setTitle(title.toString());
		     builder.setMessage(msg.toString());
		     builder.setPositiveButton("確定", new DialogInterface.OnClickListener()
		     {
		      
		      @Override
		      public void onClick(DialogInterface dialog, int which)
		      {
		       
		      } 
		     }); 
		     builder.show();
	  }
	  catch(Exception ex){ ex.printStackTrace(); }
	 }
	 
		@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	 {
	  super.onActivityResult(requestCode, resultCode, intent);
		 
	 }
	 
	 /**
	  * Each resume and pause is reported to MyfareApp, keeping the two calls paired with the
	  * activity lifecycle.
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
    
	public class RemoteProc extends AsyncTask<String, String, String> 
	{
    	private ProgressDialog mProgressDialog;
    	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    	HttpCallback callback = null;
	
    	private Context context;
    
    	public RemoteProc(Context con,HttpCallback callBack)
    	{
    		this.context = con;
    		this.callback = callBack;
    		// The dialog is built here with the given context so that onPreExecute, which runs on
    		// the UI thread, only has to show it. It is cancelable, which closes the dialog but
    		// does not stop the request.
    		mProgressDialog = new ProgressDialog(con);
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
    	protected String doInBackground(String... f_url) 
    	{
    		String result = null;
    		DefaultHttpClient httpClient = new DefaultHttpClient();
    		try
    		{
    			HttpGet requestMethod = new HttpGet(f_url[0].trim());
    			HttpResponse mResponse = httpClient.execute(requestMethod);
    			// Only status 200 yields a body; any other status leaves result null.
    			if (mResponse.getStatusLine().getStatusCode() == 200) 
    			{
    				result = EntityUtils.toString(mResponse.getEntity());
    			}
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    			// The URL is copied to a final local so the Runnable can capture it and show which
    			// request failed.
    			final String url = f_url[0];
    			// dialogs can only be shown from the UI thread
    			runOnUiThread(new Runnable()
    			{
    				@Override
    				public void run()
    				{
    					ShowDialog("發生問題", "請截圖回報給公司\n" + url);
    				}
    			});
    		}
    		finally
    		{
    			// The client is created per request, so its connection manager is shut down on
    			// every path.
    			httpClient.getConnectionManager().shutdown();
    		}
    		return result;
    	}
    
    	protected void onProgressUpdate(String... progress)
    	{
    		mProgressDialog.setProgress(Integer.parseInt(progress[0]));
    	}
    
    	@Override
    	protected void onPostExecute(String result)
    	{
    		try
    		{
    			// The progress dialog is dismissed first so it is gone before the callback may
    			// show an alert.
    			mProgressDialog.dismiss();
    			mProgressDialog = null;
    			// A null result (from a non-200 status or a thrown request) makes result.equals
    			// throw, and the catch reports it through onFail, as it does any exception from
    			// OnSuccess. After a thrown request, this dialog follows the one from
    			// doInBackground.
    			if (!result.equals(""))
    			{
    				callback.OnSuccess(result);
    			}
    			else// 回來沒資料
    			{
    				callback.onFail();
    			}
    		} catch (Exception localException) { callback.onFail(); }
    	}
	}
    
}
