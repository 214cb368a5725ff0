/*
 * Shows a list of rows from the server, each with a term, a date and seven numbers. onCreate
 * starts a RemoteProc download of get_lotto_649.php, then builds a ListView with a header and a
 * SpecialAdapter bound to mList. When the body arrives, RemoteProc's onPostExecute hands it to dc.
 * OnSuccess in dc clears mList, adds one map per array entry and notifies the adapter, while
 * onFail shows an alert through ShowDialog. mList and mSimpleAdapter are shared by the callback
 * and the adapter, so new rows appear only after notifyDataSetChanged.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_reward_lotto_history extends Activity {
	private SpecialAdapter mSimpleAdapter;
	private ListView mListView;
	/**
	 * Backing list of the adapter, one map of SL_* keys to strings per row; the adapter reads this
	 * list itself, so it is changed only on the main thread and each change is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	/**
	 * Holds the row being built; a new map is assigned on each loop pass so rows already in mList
	 * are not overwritten.
	 */
	private HashMap<String, String> item;
	public String date = "";
	public String now_time = "";
	public String station;
	public String choice_time;
	public String week = "";
	public TextView text_date = null;// 加入全域變數
	/** Called when the activity is first created. */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_reward_lotto_history);
		// The request starts before mListView and mSimpleAdapter exist. This works because
		// onPostExecute, which reaches the callback, runs later on the main thread after onCreate
		// has returned.
		getData(""+ MyfareStartup.location_str +"/mobile_and/get_lotto_649.php");
		
		mListView = (ListView) findViewById(R.id.main_butler_reward_lotto_history_listview1);
	    // The header is added before setAdapter, as older ListView versions require; adapter
	    // positions still start at 0 for the first data row.
	    mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_butler_reward_lotto_history_list_title, null));
	    
	    // The from keys and to ids pair by index: SL_term goes to textView1, SL_date to textView2,
	    // and SL_no1 to SL_no7 go to textView3 to textView9. Both arrays need the same length and
	    // order.
	    mSimpleAdapter = new SpecialAdapter(this,
				mList, R.layout.main_butler_reward_lotto_history_list,
				new String[] { "SL_term", "SL_date", "SL_no1", "SL_no2" ,"SL_no3", "SL_no4", "SL_no5", "SL_no6", "SL_no7" },
				new int[] { R.id.main_butler_reward_lotto_history_list_textView1, R.id.main_butler_reward_lotto_history_list_textView2,
							R.id.main_butler_reward_lotto_history_list_textView3, R.id.main_butler_reward_lotto_history_list_textView4,
							R.id.main_butler_reward_lotto_history_list_textView5,R.id.main_butler_reward_lotto_history_list_textView6,
							R.id.main_butler_reward_lotto_history_list_textView7, R.id.main_butler_reward_lotto_history_list_textView8,
							R.id.main_butler_reward_lotto_history_list_textView9 });
		
	    mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);
		
		
			//清單項目點選事件(目前不做任何處理)
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View arg1,
						int position, long arg3) {
				}
			});
	}
		
	
	public class SpecialAdapter extends SimpleAdapter {
		private int[] colors = new int[] { 0x000000ff, 0xd00000ff };
		//初始化
		public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, 
							 String[] from, int[] to) {
			super(context, items, resource, from, to);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//取得listview 對應下的那個position 的view  getview 這function 會跑很多次
			View view = super.getView(position, convertView, parent);
			
			//把取得的資料放入map 
			HashMap<String, String> hmap = mList.get(position);
	
			//利用 mod 兩個製作出交替顏色的效果
			if(position % 2 == 0){
				// Even positions are light grey and odd ones white, so rows 0, 1, 2 are grey,
				// white, grey. Both branches set a color because convertView may be a recycled row
				// that still has the other color.
				view.setBackgroundColor(Color.rgb(220, 220, 220));
			}else{
				view.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			
			
			return view;
		}
	}
	
	public void getData(String url) {
		// 建立一個 RemoteProc Class 的物件,參數一是目前的主程式物件,
		// dc 則是指這個物件會使用 HttpCallback物件
		RemoteProc mProc = new RemoteProc(this, dc);
		// 執行GET的動作, url為要讀取的網址
		mProc.execute(url);

	}

	//接收遠端資料的callback
	HttpCallback dc = new HttpCallback() {
		// 當我們遠端資料讀取後,會callback到這
		@Override
		public void OnSuccess(String data) throws JSONException {
			//清除存在mlist上面的值
			mList.clear();
			// Notifying right after the clear keeps the adapter in step with the emptied list; if
			// parsing throws before any row is added, the screen shows no rows.
			mSimpleAdapter.notifyDataSetChanged();
			// The body is used only when its func equals expectedFunc. Otherwise the list has been
			// cleared and is left that way. Rows are read from index 1 on, so the
			// first array entry is never listed: 5 entries give 4 rows.
			String expectedFunc ="lotto_649";
			String func="";
			
			//將資料放入JSONobject裡 
			JSONObject jsonObj = new JSONObject(data);
			
			//取得json fun裡的值 存入func
			func = jsonObj.getString("func");
			
			//判斷該json回應資料是否和所選擇type相同
			if(func.equals(expectedFunc)){
				//將data資料放進jsonArray 
				JSONArray json_data = new JSONArray(jsonObj.getString("data"));
				
				//發現return 為一jsonarray資料 所以要在用一次for迴圈把他顯示出來
				for(int i =1;i<json_data.length(); i++){
					//把JSONOBJ 轉回js為他原有格式(json格式)
					JSONObject jData = json_data.getJSONObject(i);
					
					//宣告hash map
					item = new HashMap<String, String>();
					
					//加資料進hash裡
					item.put("SL_term", jData.getString("term"));
					// A missing key throws JSONException and ends the loop. Rows added so far stay
					// in mList, and onPostExecute notifies the adapter.
					item.put("SL_date",jData.getString("date"));
					item.put("SL_no1", jData.getString("no1"));
					item.put("SL_no2", jData.getString("no2"));
					item.put("SL_no3", jData.getString("no3"));
					item.put("SL_no4", jData.getString("no4"));
					item.put("SL_no5", jData.getString("no5"));
					item.put("SL_no6", jData.getString("no6"));
					item.put("SL_no7", jData.getString("no7"));
					
					//將hash值放入maplist
					mList.add(item);
				}
				//放完HASHMAP值後 就notify
				mSimpleAdapter.notifyDataSetChanged(); 
			}
		}
		
		@Override
		public void onFail() {
			// Remote Error
			ShowDialog("系統提示", "無法連線請確認網路連線!");
		}
	};// dc event end

	/**
	 * Handles one GET per instance, since an AsyncTask can run only once; getData builds a new
	 * task for every request.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private ProgressDialog mProgressDialog;
		private Context context = null;
		HttpCallback dc = null;

		public RemoteProc(Context ctx, HttpCallback dc) {
			context = ctx;
			this.dc = dc;
			// 進度條畫面
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Back can close the dialog, but the download keeps running and its result is still
			// delivered.
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			String responseText = null;

			HttpGet mRequest = new HttpGet(args[0].trim());

			DefaultHttpClient client = new DefaultHttpClient();
			try {

				HttpResponse mResponse = client.execute(mRequest);

				// Only a 200 status yields a body; any other status or any exception leaves
				// responseText null.
				if (mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					responseText = EntityUtils.toString(mResponse.getEntity());
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shutting down in finally releases this call's own client whether the request
				// succeeded or threw.
				client.getConnectionManager().shutdown();
			}

			return responseText;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Progress arrives as a string parsed on the 0 to 100 scale set in the constructor, so
			// "40" fills 40 percent; a non-numeric value throws NumberFormatException.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Any failure to dismiss is ignored so that the result is still passed on.
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e) {
			}
			try {
				// A null result throws here and reaches onFail through the outer catch. An empty
				// result also calls onFail. A JSONException from OnSuccess is logged, the adapter
				// is notified and onFail is called.
				if (!result.equals("")) {
					try {
						dc.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
						mSimpleAdapter.notifyDataSetChanged();
						dc.onFail();
					}
				} else {
					// error!!
					dc.onFail();
				}
			} catch (Exception e) {
				dc.onFail();
			}

		}// end onPostExecute
	}

	/**
	 * Builds a one-button alert on this activity; the button closes it through the dialog's
	 * default handling, and any exception while building or showing is swallowed.
	 */
	public void ShowDialog(String sTitle, String sMessage) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					Myfare_butler_reward_lotto_history.this);

			builder.setTitle(sTitle.toString());
			builder.setMessage(sMessage.toString());
			builder.setPositiveButton("確定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
			builder.show();
		} catch (Exception e) {

		}
	}// end of sub ShowDailog

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
	    super.onActivityResult(requestCode, resultCode, data);  
	    
	}
}// end activity
