/*
 * Shows a list of records fetched from the server, marks the ones listed in stored preference
 * values, and opens a detail or new-entry screen from it. onCreate reads the credentials and the
 * xno41/str41 values from the "MYFARE_MOBILE" preferences, then sends a first request with the
 * decoded, URL-encoded password. Every RemoteProc task runs an HTTP GET off the UI thread and
 * passes the body to the shared callback. An "iintid" reply stores comid and iintid and chains a
 * list request; a "comm" reply rebuilds mList and flags rows whose fdatetime appears in xno41t.
 * SpecialAdapter shades rows whose title appears in str41, and later searches and reloads reuse
 * comid and iintid.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import it.sauronsoftware.base64.Base64;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.FnToolString;

public class Myfare_comm_agendum extends Activity {
	/**
	 * Credentials are filled from preferences in onCreate; upass is kept Base64-encoded and is
	 * decoded only when the first request is built.
	 */
	public String uname;
	public String upass;
	public String uident;
	public Context cont;
	/**
	 * comid and iintid stay null until an "iintid" reply arrives; the search button checks for
	 * that before using them.
	 */
	public String comid;
	public String iintid;
	public int threadid;
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> item;
	/**
	 * xno41 is persisted as text under key "xno41", and xno41t is a comma-separated list of
	 * fdatetime values under "xno41t"; str41 holds '='-separated titles used by the adapter.
	 */
	Integer xno41=0;
	String xno41s="";
	String xno41t="";
	String str41="";
	String[] splitStringArray;
	/**
	 * Set to "1" on a "comm" reply when xno41t holds a non-empty, non-"0" list; this class only
	 * ever sets it, never back to "0".
	 */
	public String checke="0";
	/**
	 * Taken from the launching intent's extras and checked by the back-key handler.
	 */
	private String goback="0";
	/**
	 * Shared by every RemoteProc task, so each reply, whatever request produced it, is routed by
	 * its "func" field.
	 */
	HttpCallback callback = new HttpCallback() {
		public void OnSuccess(String result) throws JSONException {
			// Cleared before the func check, so even an "iintid" reply empties the list until the
			// chained list request answers.
			mList.clear();
			JSONObject rootObject = new JSONObject(result);
			String func = rootObject.getString("func");
			if (func.equals("comm")) {
				int icount=0;
				// Example: xno41t "t1,t2" splits into two timestamps, and each row whose fdatetime
				// equals one of them is flagged.
				if(!xno41t.equals("") && !xno41t.equals(null) && !xno41t.equals("0"))
				{
					splitStringArray=xno41t.split(",");
					checke="1";
				}
				// The "data" field is itself a JSON string holding an array; a missing key in any
				// row throws JSONException, which RemoteProc turns into onFail.
				JSONArray rootArray = new JSONArray(rootObject.getString("data"));
				for (int i = 0; i < rootArray.length(); i++) {
					JSONObject obj = rootArray.getJSONObject(i);
					item = new HashMap<String, String>();
					item.put("seq", obj.getString("seq"));
					item.put("threadid", obj.getString("threadid"));
					item.put("ftitle", obj.getString("ftitle"));
					item.put("fdatetime", obj.getString("fdatetime"));
					item.put("rep", obj.getString("rep"));
					item.put("exe", obj.getString("exe"));
					item.put("hid", obj.getString("hid"));
					item.put("occupation", obj.getString("occupation"));
					item.put("transed", obj.getString("transed"));
					// Defaults for every row, replaced below only when a stored timestamp matches.
					item.put("chknew", "N");
					item.put("ctime", "");
					if(checke.equals("1"))
					{
						// Each match bumps icount, so a timestamp repeated in xno41t counts once
						// per repeat.
						for(String st:splitStringArray)
						{
							if( obj.getString("fdatetime").equals(st))
							{
								item.put("ctime", st);
								item.put("chknew", "Y");
								icount++;
							}
						}
					}
					mList.add(item);
				}
				// When no row matched, the stored values are reset to "0" and empty; commit writes
				// synchronously before the list refreshes.
				if(icount==0)
				{
					SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					xno41=0;
	    			xno41t="";
	    			xno41s=xno41+"";
	    			editor.putString("xno41t", xno41t);
	    			editor.putString("xno41", xno41s);
	    			editor.commit();
				}
				mSimpleAdapter.notifyDataSetChanged();
			} else if (func.equals("iintid")) {
				// Keeps the ids for later searches and reloads, then requests the full list, whose
				// reply comes back through the "comm" branch.
				comid = rootObject.getString("comid");
				iintid = rootObject.getString("iintid");
				Log.d("9","999");
				new RemoteProc(cont, callback).execute(MyfareStartup.location_str
						+"/mobile_and/u_comm_admin.php?comid="+comid.trim()+"&iintid="+iintid.trim());
			}
		}

		// Runs for an empty body, a null body or any exception from OnSuccess, so a partly
		// processed reply can still end here.
		public void onFail() {
			ShowDialog("系統提示", "無法連線請確認網路連線!");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_comm_agendum);
		cont = this;
		threadid = 0;
		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);		
		uname = settings.getString("iextid", "");
		upass = settings.getString("iextpasswd", "");
		uident = settings.getString("uident", "");
		xno41t = settings.getString("xno41t", "");
		xno41s= settings.getString("xno41", "");
		str41= settings.getString("str41", "");		
		// A non-numeric stored "xno41" makes the Integer constructor throw during onCreate.
		if(!xno41s.equals("") && !xno41s.equals(null))
		{
			xno41=new Integer(xno41s);
		}
		else
		{
			xno41s="";
		}
		
		// The launching intent must carry extras; getExtras() is used without a null check.
		goback = this.getIntent().getExtras().getString("goback");
		mListView = (ListView) findViewById(R.id.main_comm_agendum_listview1);
		// The header takes list position 0, so click positions are offset by one against mList.
		mListView.addHeaderView(LayoutInflater.from(this).inflate(
				R.layout.main_comm_agendum_list_title, null));
		// The six keys map in order onto the six text views of each row layout.
		mSimpleAdapter = new SpecialAdapter(this, mList,
				R.layout.main_comm_agendum_list, new String[] { "seq",
						"ftitle", "fdatetime", "occupation", "rep", "exe" },
				new int[] { R.id.main_comm_agendum_list_textView1,
						R.id.main_comm_agendum_list_textView2,
						R.id.main_comm_agendum_list_textView3,
						R.id.main_comm_agendum_list_textView4,
						R.id.main_comm_agendum_list_textView5,
						R.id.main_comm_agendum_list_textView6 });

		mListView.setItemsCanFocus(true);
		
		// 資料繫結
		mListView.setAdapter(mSimpleAdapter);
		// 搜尋
		mListView.setTextFilterEnabled(true);
		// 密碼需做 URL 編碼，避免特殊字元破壞查詢字串
		String passwd = Base64.decode(upass.trim());
		// UTF-8 is always supported, so this catch is not expected to run.
		try {
			passwd = URLEncoder.encode(passwd, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		// First request; its reply decides whether the "iintid" branch chains the list request.
		new RemoteProc(this, callback).execute(MyfareStartup.location_str
				+"/mobile_and/get_iintid.php?iextid="+URLEncoder.encode(uname.trim())+"&passwd="+passwd);
		
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Any exception here, including from a tap that does not resolve to a row map,
					// is swallowed and the screen stays as it is.
					HashMap<String, String> itemMap = (HashMap<String, String>) parent
							.getItemAtPosition(position);
					String ftid = itemMap.get("threadid"); // 取threadid
					String transed = itemMap.get("transed"); // 取transed
					String ctime = itemMap.get("ctime"); // 取ctime
					String chknew = itemMap.get("chknew"); // 取chknew
					SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// When checke is "1", tapping any row clears the stored xno41 values; apply
					// writes in the background, then the badge count is recomputed.
					if(checke.equals("1"))
					{
						xno41=0;
		    			xno41t="";
		    			xno41s=xno41+"";
		    			editor.putString("xno41t", xno41t);
		    			editor.putString("xno41", xno41s);
		    			editor.apply();
						FnToolString.FnSetShortcutBadger(getApplicationContext(), FnToolString.FnTotalOperationUnread(getApplicationContext()));
					}
					Intent intent = new Intent(Myfare_comm_agendum.this,
							Myfare_comm_agendum_detail.class);
					// Only threadid and transed go to the detail screen; its result code is
					// handled in onActivityResult.
					intent.putExtra("threadid", ftid);									
					intent.putExtra("transed", transed);
					startActivityForResult(intent, 0);
				} catch (Exception ex) {

				}
			}

		});

		Button btnSearch = (Button) findViewById(R.id.main_comm_agendum_btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				TextView tv = (TextView) findViewById(R.id.main_comm_agendum_searchText);
				// 搜尋字需做 URL 編碼，避免空白等字元造成請求失敗
				String key = tv.getText().toString().trim();
				try {
					key = URLEncoder.encode(key, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				// Searches are ignored until the "iintid" reply has set both ids.
				if (comid == null || iintid == null) {
					return;
				}
				// The same list request plus the encoded key; the reply replaces mList through the
				// "comm" branch.
				new RemoteProc(cont, callback).execute(MyfareStartup.location_str
						+"/mobile_and/u_comm_admin.php?comid="+comid.trim()+"&iintid="+iintid.trim()+"&key="+key);
				
			}
		});
		
		Button btnNewAge = (Button) findViewById(R.id.button_new_age);
		btnNewAge.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(Myfare_comm_agendum.this,
						Myfare_comm_agendum_new.class);
				// Uses request code 0 like the detail screen, so result code 3 from either one
				// reloads the list.
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * SimpleAdapter that also sets each row's background, shading titles named in str41 while
	 * checke is "1".
	 */
	public class SpecialAdapter extends SimpleAdapter {
		private int[] colors = new int[] { 0x00000000, 0xd0ff0000 };
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		LayoutInflater mInflater;
		private List<? extends Map<String, ?>> mList1;

		public SpecialAdapter(Context context,
				List<HashMap<String, String>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			this.mList1 = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Reads the outer mList, the same list object passed to the constructor as data.
			HashMap<String, String> itemNew = mList.get(position);
			// Reset first because recycled row views may still carry the shaded background.
			view.setBackgroundResource(R.drawable.white);
			if(checke.equals("1"))
			{				
				// Example: str41 "A=B" yields "A" and "B"; each has the fixed prefix and reply
				// suffix text removed before it is compared with the row's ftitle.
				String[] splitSt=str41.trim().split("=");
				for(int i=0;i<splitSt.length;i++)
				{
					splitSt[i]=splitSt[i].replace("委員交辦 主題: ", "");
					splitSt[i]=splitSt[i].replace(" 有回覆", "");
					if(itemNew.get("ftitle").equals(splitSt[i]))
					{
				    	view.setBackgroundResource(R.drawable.darkgray);
					   }
					}
				}
			else
			{
				view.setBackgroundResource(R.drawable.white);
			}
			return view;
		}
	}

	/**
	 * Runs one GET per execute, showing a progress dialog until the callback is called on the UI
	 * thread.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {

		private ProgressDialog mProgressDialog;
		private Context context;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		HttpCallback callback = null;

		public RemoteProc(Context context, HttpCallback callback) {
			this.context = context;
			this.callback = callback;
			// Built in the constructor, so the context must be able to show a dialog; the user can
			// cancel it.
			mProgressDialog = new ProgressDialog(this.context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected void onPreExecute() {
			// 開始執行前的動作
			super.onPreExecute();
			// 顯示更新資料進度的物件
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Only the first URL argument is used.
			String url = params[0];
			// 產生網路資料存取的物件
			HttpGet mRequest = new HttpGet(url.trim());

			// 存放回傳資料
			String mResult = null;

			DefaultHttpClient client = new DefaultHttpClient();
			// A non-200 status leaves mResult null; an exception is printed and null is returned
			// as well.
			try {
				// 送出連線需求
				HttpResponse mResponse = client
						.execute(mRequest);

				// 連線成功後，將取得的資料轉換為字串
				if (mResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					String temp = EntityUtils.toString(mResponse.getEntity());
					mResult = temp;
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// A new client is built for each task and shut down here whatever the outcome.
				client.getConnectionManager().shutdown();
			}

			return mResult;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// 更新現在的佔度
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String result) {
		
			try {

				// Dismissed before the callback runs, so the dialog closes even when parsing
				// fails.
				mProgressDialog.dismiss();
				mProgressDialog = null;

				// An empty body goes to onFail directly; a null body throws here and reaches
				// onFail through the catch.
				if (!result.equals("")) {			

					callback.OnSuccess(result);

				} else {
				
					callback.onFail();
				}

			} catch (Exception ex) {
				Log.d("委員反應 : ", ex.toString());
				callback.onFail();
			}
		}
	}

	/**
	 * Starts a request whose reply is handled by the shared callback, like the others.
	 */
	public void getData(String url) {
		// JSON 的網址
		Log.d("9","99");
		new RemoteProc(this, callback).execute(url);


	}

	/**
	 * Shows a notice whose only button just closes it; any exception while building or showing it
	 * is ignored.
	 */
	public void ShowDialog(String Title, String msg) {
		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					Myfare_comm_agendum.this);
			dialog.setTitle(Title.toString());
			dialog.setMessage(msg.toString());
			dialog.setPositiveButton("確定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			dialog.show();
		} catch (Exception ex) {

		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 從子 Activity 返回處理
		if (resultCode == 1) {
			finish();
		} else if (resultCode == 3) {
			Log.d("9","9");		
			new RemoteProc(cont, callback).execute(MyfareStartup.location_str
					+ "/mobile_and/u_comm_admin.php?comid="+comid.trim()+"&iintid="+iintid.trim());
		}

	}
	public boolean onKeyDown(int keyCode, KeyEvent event)  
    {
        // goback "0" opens MyfareActivity and "1" opens Myfare_comm, each finishing this screen;
        // any other value opens nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK){     
         if(goback.equals("0"))
         {
	        Intent intent = new Intent ( this, MyfareActivity.class);    
	        startActivity(intent);   
	        finish();
         }             
         else if(goback.equals("1"))
         {
	        Intent intent = new Intent ( this, Myfare_comm.class);    
	        startActivity(intent);   
	        finish();
	       
         }
        }         
        // Returns false for every key, including back.
        return false;  //傳回false,繼續下一步動作  
    }  
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // Paired with activityPaused in onPause, so MyfareApp is told of each resume and pause
	        // of this screen.
	        MyfareApp.activityResumed();
	    }
	 @Override
	    protected void onPause() {
	        super.onPause();
	        MyfareApp.activityPaused();
	    }

}
