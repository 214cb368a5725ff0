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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import it.sauronsoftware.base64.Base64;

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

public class Myfare_comm_agendum_user extends Activity {
	private SpecialAdapter mSimpleAdapter;
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private ListView mListView;
	private HashMap<String, String> item;
	public String uname;
	public String upass;
	public int  threadid;
	public Context cont;
	public String comid;
	public String iintid;
	
	public String uident;
	public String checke = "0";
	String[] splitStringArray;
	Integer xno42 = 0;
	String xno42s = "";
	String xno42t = "";
	String str42 = "";
	String goback="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_comm_agendum);
		cont = this;
		threadid = 0;
		
		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
		uname = settings.getString("iextid", "");
		upass = settings.getString("iextpasswd", "");
		uident= settings.getString("uident", "");
		xno42t = settings.getString("xno42t", "");
		// 取出預設值
		xno42s = settings.getString("xno42", "");
		str42 = settings.getString("str42", "");
		if ((!xno42s.equals("")) && (!xno42s.equals(null))) {
			xno42 = Integer.valueOf(xno42s);
		} else {
			xno42s = "";
		}
		// 取得而外參數
		Bundle extras = getIntent().getExtras();
		goback = extras.getString("goback");
		
		mListView= (ListView) findViewById(R.id.main_comm_agendum_listview1);
	    mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_comm_agendum_list_title_user, null));
		mSimpleAdapter = new SpecialAdapter(this, mList, R.layout.main_comm_agendum_list, new String[] { "seq", "ftitle", "fdatetime", "hid", "rep", "exe" },new int[] { R.id.main_comm_agendum_list_textView1, R.id.main_comm_agendum_list_textView2, R.id.main_comm_agendum_list_textView3, R.id.main_comm_agendum_list_textView4, R.id.main_comm_agendum_list_textView5, R.id.main_comm_agendum_list_textView6 });
		
		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);
		
		// 執行連線
		new RemoteProc(this, dc).execute(new String[] { MyfareStartup.location_str + "/mobile_and/get_iintid.php?iextid="
				+ java.net.URLEncoder.encode(uname.trim()) + "&passwd=" + java.net.URLEncoder.encode(Base64.decode(upass.trim())) });
		
		// 點選項目
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				try {
					HashMap listViewItem = (HashMap) parent.getItemAtPosition(position);
					String xthreadid = (String) listViewItem.get("threadid");
					String xtrans = (String) listViewItem.get("transed");
					String ctime = (String) listViewItem.get("ctime");
					String chknew = (String) listViewItem.get("chknew");
					
					// 寫入清除異動數
					SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
					SharedPreferences.Editor settingsEditor = settings.edit();
					// 清除預設值
					xno42 = 0;
					xno42t = "";
					xno42s = "" + xno42;
					// 設定進去
					settingsEditor.putString("xno42t", xno42t);
					settingsEditor.putString("xno42", xno42s);
					// 提交變更
					settingsEditor.apply();
					FnToolString.FnSetShortcutBadger(getApplicationContext(), FnToolString.FnTotalOperationUnread(getApplicationContext()));
					
					Intent intent = new Intent(Myfare_comm_agendum_user.this,Myfare_comm_agendum_detail_user.class);
					intent.putExtra("threadid", xthreadid);
					intent.putExtra("transed", xtrans);
					startActivityForResult(intent, 0);
				} catch (Exception e) {
				}
			}
		});
		
		// 查詢按鈕
		Button btn1 = (Button) findViewById(R.id.main_comm_agendum_btnSearch);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView txt = (TextView) findViewById(R.id.main_comm_agendum_searchText);
				if (comid == null || iintid == null) {
					return;
				}
				new RemoteProc(cont, dc).execute(new String[] { MyfareStartup.location_str	+ "/mobile_and/u_comm_user.php?comid=" + comid.trim()+ "&iintid=" + iintid.trim() + "&key="
								+ java.net.URLEncoder.encode(txt.getText().toString().trim()) });
			}
		});
		
		// 新增交辦事項
		Button btnnew_age = (Button) findViewById(R.id.button_new_age);
		btnnew_age.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(Myfare_comm_agendum_user.this,
						 Myfare_comm_agendum_new_user.class);
				 startActivityForResult(intent, 0);
				
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 //如果是返回鍵 
		 if(keyCode == KeyEvent.KEYCODE_BACK) {
			 if (goback.equals("0")) {
				 Intent intent = new Intent(Myfare_comm_agendum_user.this,
						 MyfareActivity.class);
				 startActivity(intent);
				 finish();
			 } else if (goback.equals("1")) {
				 Intent intent = new Intent(Myfare_comm_agendum_user.this,
						 Myfare_comm.class);
				 startActivity(intent);
				 finish();
			 }
		  } 
		  
		  return false; 
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(uident.equals("0")) {
			menu.add(0, 0, 0, "新增交辦事項");
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			Intent intent = new Intent(this, Myfare_comm_agendum_new_user.class);
			startActivityForResult(intent, 0);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	 public void getData(String url)
	  {
	    new RemoteProc(this, this.dc).execute(new String[] { url });
	  }
	 
	 
	 
	 HttpCallback dc = new HttpCallback() {

		@Override
		public void OnSuccess(String result) throws JSONException {
			// 清除舊資料
			mList.clear();
			JSONObject j = new JSONObject(result);
			String func = j.getString("func");
			
			if (func.equals("comm")) {
				
				if ((!xno42t.equals("")) && (!xno42t.equals(null))
						&& (!xno42t.equals("0"))) {
					splitStringArray = xno42t.split(",");
					checke = "1";
				}

				JSONArray k = new JSONArray(j.getString("data"));
				int noex = 0;
				for (int i = 0; i < k.length(); i++) {
					JSONObject obj = k.getJSONObject(i);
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
					item.put("chknew", "N");
					item.put("ctime", "");
					if (checke.equals("1")) {
						for (String xitem : splitStringArray) {
							if (obj.getString("fdatetime").equals(xitem)) {
								item.put("ctime", xitem);
								item.put("chknew", "Y");
								noex += 1;
							}
						}
					}
					mList.add(item);
				}
				
				if (noex == 0) {
					// 儲存控制項目
					SharedPreferences settings = getSharedPreferences(
							"MYFARE_MOBILE", MODE_PRIVATE);
					SharedPreferences.Editor settingsEditor = settings.edit();
					// 清除預設值
					xno42 = 0;
					xno42t = "";
					xno42s = "" + xno42;
					// 儲存設定
					settingsEditor.putString("xno42t", xno42t);
					settingsEditor.putString("xno42", xno42s);
					settingsEditor.commit();
				}
				mSimpleAdapter.notifyDataSetChanged();
			} else if (func.equals("iintid")) {
				comid = j.getString("comid");
				iintid = j.getString("iintid");
				new RemoteProc(cont, dc).execute(new String[] { MyfareStartup.location_str + "/mobile_and/u_comm_user.php?comid="
								+ comid.trim() + "&iintid=" + iintid.trim() });
			}

		}

		@Override
		public void onFail() {
			ShowDialog("系統提示", "無法連線請確認網路連線!");
		}
	};

	 public void ShowDialog(String title, String message) {
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(title.toString());
			alertDialog.setMessage(message.toString());
			alertDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				}
			});

			alertDialog.show();
		} catch (Exception e) {
		}
	}
	 
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data)
	  {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (resultCode == 1)
	    {
	      finish();
	    } else if (resultCode == 3){
	    	
	    	
	     new RemoteProc(cont, dc).execute(new String[] { MyfareStartup.location_str	+ "/mobile_and/u_comm_user.php?comid=" + comid.trim()+ "&iintid=" + iintid.trim()});
	    }
	  }
	  
	  public class SpecialAdapter extends SimpleAdapter {
			Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
			LayoutInflater mInflater;
			private List<? extends Map<String, ?>> mList1;
			private int[] colors = new int[] { 0x00000000, 0xd0ff0000 };

			public SpecialAdapter(Context context,
					List<HashMap<String, String>> list, int resource,
					String[] from, int[] to) {

				super(context, list, resource, from, to);
				mInflater = LayoutInflater.from(context);
				mList1 = list;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				HashMap<String, String> mp = mList.get(position);
				view.setBackgroundResource(R.drawable.white);
				if (checke.equals("1")) {
					String tmp = str42.trim();
					String[] splitStringArray = tmp.split("=");
					for (int i = 0; i < splitStringArray.length; i++) {
						splitStringArray[i] = splitStringArray[i].replace(
								"住戶反應 主題: ", "");
						splitStringArray[i] = splitStringArray[i].replace(" 有回覆", "");
						if (mp.get("ftitle").equals(splitStringArray[i])) {
							view.setBackgroundResource(R.drawable.darkgray);
						}
					}
				} else {
					view.setBackgroundResource(R.drawable.white);
				}
				return view;
			}
	  }

	  public class RemoteProc extends AsyncTask<String, String, String> {
		
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private ProgressDialog mProgressDialog;
		private Context context;
		HttpCallback dc = null;

		public RemoteProc(Context context, HttpCallback dc) {

			this.context = context;
			this.dc = dc;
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
		protected String doInBackground(String... params) {
			// 執行傳送資料
			HttpGet httpget = new HttpGet(params[0].trim());
			String strResult = null;
			DefaultHttpClient client = new DefaultHttpClient();

			try {
				HttpResponse response = client
						.execute(httpget);

				if (response.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			return strResult;

		}

		@Override
		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String res) {

			try {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e) {
			}
			try {
				if (!res.equals("")) {
					try {
						dc.OnSuccess(res);
					} catch (JSONException e) {
						e.printStackTrace();
						mSimpleAdapter.notifyDataSetChanged();
						dc.onFail();
					}
				} else {
					dc.onFail();
				}
			} catch (Exception e) {
				dc.onFail();
			}
		}
	}
	  
		@Override
		protected void onResume() {
			super.onResume();
			MyfareApp.activityResumed();
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			MyfareApp.activityPaused();
		}

}
