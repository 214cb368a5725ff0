/*
 * Shows a screen whose TextView tvCWJ scrolls its own text and reads the user type and company id
 * from the private "MYFARE_MOBILE" preferences. It also offers a button that moves to
 * Myfare_loadpicture_2cata and closes this screen. getData starts a RemoteProc, which fetches a
 * URL in the background behind a progress dialog and passes the body to the callback field. In
 * that callback a "status" of "NO" also moves to Myfare_loadpicture_2cata. Pressing back resets a
 * fixed set of stored keys and closes the screen.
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
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_loadpicture_1cata extends Activity {

	public TextView date_dis = null;
	public TextView order_place = null; 
	public String g_remark,time_range_s,bhp_order_week,time_part,time_range_e,comid;
	public String sTitle,notex,src2,pricex,user_type;
	public String bhp_art_date,bhp_art_title,bhp_art_link,bhp_art_3cata;
	public String g_cata0,g_cata1;
	
	private ListView mListView;
	/**
	 * Here only a "status" of exactly "NO" changes screens, to Myfare_loadpicture_2cata, and
	 * finishes this activity; any other status leaves the user on this screen. A body that is not
	 * JSON or lacks "status" throws JSONException, which RemoteProc catches and prints, so nothing
	 * changes.
	 */
	HttpCallback callback = new HttpCallback() {
		
		@Override
		public void OnSuccess(String jsondata) throws JSONException {
		  Log.v("Tag", "測試json,HttpCallback有通過");		 
		  String MsgServer = null;
			
		  JSONObject login = new JSONObject(jsondata);
		  MsgServer = login.getString("status");
				
		  Log.v("Tag", "測試json回傳func有通過"+MsgServer);		 
		  
		  if(MsgServer.equals("NO"))
			{
				Intent intent = new Intent(Myfare_loadpicture_1cata.this, Myfare_loadpicture_2cata.class);
                startActivity(intent);
                Myfare_loadpicture_1cata.this.finish();
			}
		}

		// onFail does nothing, so a failed request or an empty reply leaves the screen as it is,
		// with no message.
		@Override
		public void onFail() {
		}

	};
	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.main_loadpicture_2cata);
      
        
        
        // ScrollingMovementMethod lets the TextView scroll its text when the text is longer than
        // the view.
        TextView tvCWJ = (TextView)this.findViewById(R.id.tvCWJ);
        tvCWJ.setMovementMethod(ScrollingMovementMethod.getInstance());

		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE); 
		// The "uident" preference is read into user_type; missing keys give "".
		user_type = settings.getString("uident", "");	
		comid = settings.getString("comid", "");	
		
		g_cata0 = "2";
	     
	    if (g_cata0.equals("1"))
		{
		     
		}
		else
		if (g_cata0.equals("2"))
		{
		}
		 
        
		// Tapping this button starts Myfare_loadpicture_2cata and finishes this activity, so back
		// from that screen does not return here.
		Button go_back = (Button)this.findViewById(R.id.main_butler_art_3detail_btn1);
		go_back.setOnClickListener(new Button.OnClickListener(){ 	
			public void onClick(View arg0) {
				 
				Intent intent = new Intent(Myfare_loadpicture_1cata.this, Myfare_loadpicture_2cata.class);
                startActivity(intent);
                Myfare_loadpicture_1cata.this.finish();
			}
		});
	}
	  
	   /**
	    * Acts only on the back key: each listed key gets "" or "0", then the activity finishes.
	    * Every key returns false, so the event is reported as not consumed.
	    */
	   @Override 
	    public boolean onKeyDown(int keyCode, KeyEvent event) { 
		   if(keyCode == KeyEvent.KEYCODE_BACK)
			   {//按下返回鍵會清除app　使用者資料
			      SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE); 
			      SharedPreferences.Editor editor = settings.edit(); 
			      editor.putString("uident", ""); 
			      editor.putString("username", ""); 
			      editor.putString("password", ""); 
			      editor.putString("iintid", ""); 
			      editor.putString("first", ""); 
			      editor.putString("tempstate", "0"); 
		          editor.putString("lasttime", ""); 
		          editor.putString("chkcount", "0"); 
		          editor.putString("mobilepic", "0"); 
		          editor.putString("show_title", ""); 
			      editor.putString("custid", ""); 
			      editor.putString("custpass", ""); 
			      editor.putString("usertype", ""); 
			      editor.putString("iextid", ""); 
			      editor.putString("iextpasswd", ""); 
			      editor.putString("xno1", "0"); 
			      editor.putString("xno3", "0"); 
			      editor.putString("xno6", "0"); 
			      editor.putString("xno7", "0"); 
			      editor.putString("xno8", "0"); 
			      editor.putString("xno21", "0"); 
			      editor.putString("xno22", "0"); 
			      editor.putString("xno23", "0"); 
			      editor.putString("xno24", "0"); 
			      editor.putString("xno25", "0"); 
			      editor.putString("xno41", "0"); 
			      editor.putString("xno42", "0"); 
			      editor.putString("xno51", "0"); 
			      editor.putString("xno52", "0"); 
			      editor.putString("xno53", "0"); 
			      editor.putString("xno54", "0"); 
			      editor.putString("xno55", "0"); 
			      editor.putString("xno56", "0"); 
			      editor.putString("xno57", "0"); 
			      editor.putString("xno1t", ""); 
			      editor.putString("xno3t", ""); 
			      editor.putString("xno6t", ""); 
			      editor.putString("xno7t", ""); 
			      editor.putString("xno8t", ""); 
			      editor.putString("xno21t", ""); 
			      editor.putString("xno22t", ""); 
			      editor.putString("xno23t", ""); 
			      editor.putString("xno24t", ""); 
			      editor.putString("xno25t", ""); 
			      editor.putString("xno41t", ""); 
			      editor.putString("xno42t", ""); 
			      editor.putString("xno51t", ""); 
			      editor.putString("xno52t", ""); 
			      editor.putString("xno53t", ""); 
			      editor.putString("xno54t", ""); 
			      editor.putString("xno55t", ""); 
			      editor.putString("xno56t", ""); 
			      editor.putString("xno57t", ""); 
			      
			      
			      
		          // commit writes synchronously, so the reset values are stored before finish
		          // runs.
		          editor.commit(); 
		          
				  finish(); 
			   }
		  return false; 
	  }
	   
	   
	   
	   
		/**
		 * A new RemoteProc is made per call because an AsyncTask instance can execute only once.
		 */
		public void getData(String url) { // 取得資料
			new RemoteProc(this,callback).execute(url);
		}
		
		
        /**
         * Shows a one-button alert whose button only closes it. A null argument makes toString
         * throw, and the empty catch swallows that, so no dialog appears.
         */
        public void ShowDialog(String xtitle,String xshow)
        {
	try {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(xtitle.toString());
		dialog.setMessage(xshow.toString());

		dialog.setPositiveButton("確定",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0,int arg1) {

			}
		});

		dialog.show();
		}
		catch(Exception e)
		{
		}

		}  
		   
		   
	   
	   
	   /**
	    * Runs one GET in the background and hands the body to the given HttpCallback on the main
	    * thread. The progress dialog is built in the constructor from the passed Context, which
	    * therefore must be able to host a dialog.
	    */
	   public class RemoteProc extends AsyncTask<String, String, String> {
			private ProgressDialog mProgressDialog;
			public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
			private Context context;
			HttpCallback callback=null;

			public RemoteProc(Context context,HttpCallback cb) {
				this.context = context;
				callback=cb;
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

			/**
			 * Uses only target[0]. The result stays null on a non-200 status or on any exception.
			 * Each call makes its own client and shuts its connection manager down in finally.
			 */
			@Override
			protected String doInBackground(String... target) {
				HttpGet request = new HttpGet(target[0]);
				String result = null;

				DefaultHttpClient client = new DefaultHttpClient();
				try {
					HttpResponse response = client.execute(request);
					if (response.getStatusLine().getStatusCode() == 200) {
						result = EntityUtils.toString(response.getEntity());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
				}
				return result;
			}

			protected void onProgressUpdate(String... progress) {
				mProgressDialog.setProgress(Integer.parseInt(progress[0]));
			}

			/**
			 * Errors while dismissing the dialog are ignored so the callback still runs. A
			 * non-empty body goes to OnSuccess, and an empty one calls onFail. A null result makes
			 * equals throw, and the outer catch turns that into onFail as well.
			 */
			@Override
			protected void onPostExecute(String JSONstr) {

				try {
					mProgressDialog.dismiss();
					mProgressDialog=null;
				} catch (Exception e) {

				}
				try
				{
				if (!JSONstr.equals("")) // 取得資料
				{
				try {
						callback.OnSuccess(JSONstr);
					} catch (JSONException e) {

						e.printStackTrace();
					}
				} else
					callback.onFail();
				}
				catch(Exception te)
				{
					callback.onFail();
				}
			
				}
			}

	   
	

	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	         
	        super.onActivityResult(requestCode, resultCode, data);
	        
	    }
	 
	

	
}
