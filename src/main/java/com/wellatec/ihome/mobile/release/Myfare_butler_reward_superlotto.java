/*
 * Shows the first entry of the get_lotto_638.php feed in fixed text views and links to the screen
 * that lists the other entries. onCreate sets view_type, starts a RemoteProc download and wires
 * the image button to open Myfare_butler_reward_superlotto_history. RemoteProc fetches the body
 * off the main thread and, in onPostExecute, passes it to dc. OnSuccess in dc writes the term, the
 * date and seven numbers into the layout's text views, while onFail shows an alert through
 * ShowDialog.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_reward_superlotto extends Activity {
	/** Called when the activity is first created. */
	public String date = "";
	public String now_time = "";
	public String station;
	public String choice_time;
	public String week = "";
	public String view_type;
	private ListView mListView;
	public TextView text_value = null;// 加入全域變數
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_reward_superlotto);
		
		
		//設定一開始的顯示類型
		view_type = "0";
		
		//取得網頁資料
		getData(""+ MyfareStartup.location_str +"/mobile_and/get_lotto_638.php");
		
		//點選按鈕開啟歷史開獎紀錄
		ImageButton imbt1 = (ImageButton) findViewById(R.id.main_butler_reward_superlotto_imbtn1);
		imbt1.setOnClickListener(new ImageButton.OnClickListener() {  
			
			public void onClick(View v) {  
				Intent it = new Intent();
				it.setClass(Myfare_butler_reward_superlotto.this, Myfare_butler_reward_superlotto_history.class);
				// Request code 0 comes back to onActivityResult, which only forwards to the
				// superclass.
				startActivityForResult(it, 0);
			}
		});
}
	
	

	
	
	public void getData(String url) {
		// 建立一個 RemoteProc Class 的物件,參數一是目前的主程式物件,
		// dc 則是指這個物件會使用 HttpCallback物件
		RemoteProc mProc = new RemoteProc(this, dc);
		// 執行GET的動作, url為要讀取的網址
		mProc.execute(url);

	}

	// 《接收資料》當資料從伺服器收到時,此處是用來接收
	HttpCallback dc = new HttpCallback() {
		// 當我們遠端資料讀取後,會callback到這
		@Override
		public void OnSuccess(String data) throws JSONException {
			// The body is used only when its func equals this title. Only index 0 is read. An
			// empty array throws JSONException, which is logged and then reported through onFail.
			String title = "lotto_638";
			String func="";
			
			// 得到資料,這時候我們要跟伺服器約好資料格式
			//取出放資料
			JSONObject jsonObj = new JSONObject(data);
			//取得json fun裡的值 存入func
			func = jsonObj.getString("func");
			//判斷該json回應資料是否和所選擇type相同
			if(func.equals(title)){
				//將data資料放進jsonArray 
				JSONArray json_data = new JSONArray(jsonObj.getString("data"));
				
				//只取裡面第一筆(最新一期)的資料 
				for(int i =0;i<1;i++){
					//把JSONOBJ 轉回js為他原有格式(json格式)
					JSONObject jData = json_data.getJSONObject(i);
					//設定放入局部變數 因為要放入TV裡 所以直接用局部變數放取得值
					String term = jData.getString("term"); //期數 
					// This local date shadows the activity's date field, which keeps its empty
					// string.
					String date = jData.getString("date"); //日期
					String no1 = jData.getString("no1");  //幸運號碼
					String no2 = jData.getString("no2");  //幸運號碼
					String no3 = jData.getString("no3");  //幸運號碼
					String no4 = jData.getString("no4");  //幸運號碼
					String no5 = jData.getString("no5");  //幸運號碼
					String no6 = jData.getString("no6");  //幸運號碼
					String no7 = jData.getString("no7");
					//把資料放入TV
					TextView titles = (TextView)findViewById(R.id.main_butler_reward_superlotto_textView2);
					// If an id is missing from the layout, findViewById returns null and setText
					// throws a NullPointerException; the outer catch in onPostExecute turns it
					// into onFail.
					titles.setText(term);
					
					TextView date_create = (TextView)findViewById(R.id.main_butler_reward_superlotto_textView4);
					date_create.setText(date);
					
					TextView no_1 = (TextView)findViewById(R.id.main_butler_reward_superlotto_textView7);
					no_1.setText(no1);
					// One variable is reused for the seven number views: no1 to no7 go to
					// textView7 to textView13 in order.
					no_1 = (TextView)findViewById(R.id.main_butler_reward_superlotto_textView8);
					no_1.setText(no2);
					no_1 = (TextView)findViewById(R.id.main_butler_reward_superlotto_textView9);
					no_1.setText(no3);
					no_1 = (TextView)findViewById(R.id.main_butler_reward_superlotto_textView10);
					no_1.setText(no4);
					no_1 = (TextView)findViewById(R.id.main_butler_reward_superlotto_textView11);
					no_1.setText(no5);
					no_1 = (TextView)findViewById(R.id.main_butler_reward_superlotto_textView12);
					no_1.setText(no6);
					no_1 = (TextView)findViewById(R.id.main_butler_reward_superlotto_textView13);
					no_1.setText(no7);
				}
			}
		}

		// Reached on a missing body, a JSONException or another exception.
		@Override
		public void onFail() {
			// Remote Error
			ShowDialog("系統提示", "無法連線請確認網路連線!");
		}
	};// dc event end

	/**
	 * Handles one GET per instance, since an AsyncTask can run only once; getData builds a new
	 * task for each request.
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
			// Back can close the dialog, but the download keeps running and the text views are
			// still filled.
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
			DefaultHttpClient mClient = new DefaultHttpClient();

			try {

				HttpResponse mResponse = mClient.execute(mRequest);

				// A status other than 200, or any exception, leaves responseText null.
				if (mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					responseText = EntityUtils.toString(mResponse.getEntity());
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shutting down in finally releases this call's client on every path.
				mClient.getConnectionManager().shutdown();
			}

			return responseText;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Parses a string progress value on the 0 to 100 scale set in the constructor.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Dismiss errors are ignored so the result is still handled.
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e) {
			}
			try {
				// A null result makes equals throw, so the outer catch calls onFail; an empty 200
				// body calls onFail directly.
				if (!result.equals("")) {
					try {
						dc.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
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
	 * Builds a one-button alert on this activity; any exception while building or showing is
	 * swallowed.
	 */
	public void ShowDialog(String sTitle, String sMessage) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					Myfare_butler_reward_superlotto.this);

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
