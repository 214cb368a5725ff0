/*
 * Lets the user pick a departure and an arrival station for a ticket booking on the date passed
 * in, then opens Myfare_butler_hsr_time with the date, both stations and the week value. onCreate
 * sets up two ListViews whose adapters share the single mList, starts a RemoteProc fetch of the
 * station list, and wires the click handlers. The dc callback fills mList from an order JSON reply
 * and refreshes both lists together. Each list click writes both a field (order_place1 or
 * order_place2) and its TextView, and the swap and next buttons rely on each pair staying in step.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_hsr_place extends Activity{
	
	/**
	 * Date and week text taken from the extras. The date is displayed, and both values are
	 * forwarded unchanged to the next screen.
	 */
	public String  hsr_date;
	public String  hsr_week;
	
	//解析用的資料項目
	private HashMap<String, String> item ;
	private HashMap<String, String> item2 ;
	//宣告站別名稱
	public String  station;
	
	//宣告訂票起程站
	public String  order_place1;
	//宣告訂票到達站
	public String  order_place2;
	
	private ListView mListView;
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private SpecialAdapter mSimpleAdapter;
	
	/**
	 * Second list, for the arrival station. Its adapter is built over mList rather than mList2, so
	 * both lists always show the same stations from one fetch.
	 */
	private ListView mListView2;
	private ArrayList<HashMap<String, String>> mList2 = new ArrayList<HashMap<String, String>>();
	private SpecialAdapter mSimpleAdapter2;
	
	//起程站名稱欄位
	public  TextView date_dis1 = null;
	//到達站名稱欄位
	public  TextView date_dis2 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //設置來源畫面
        setContentView(R.layout.main_butler_hsr_place);
        
        //取得來源日期資料
		Intent intent = this.getIntent();
		// getExtras() is used without a null check, so this Activity must be started with extras
		// present.
		hsr_date = (String)intent.getExtras().get("order_date");
		hsr_week = (String)intent.getExtras().get("order_week");
		
		//取得日期欄位
		TextView txt = (TextView)findViewById(R.id.main_butler_hsr_place_textView2);
	    //顯示日期
	    txt.setText(hsr_date);
        
	    //取得訂票車票取得站別
	    mListView = (ListView)findViewById(R.id.main_butler_hsr_place_listview1);
	    //呼叫標題
		LayoutInflater mInflater = LayoutInflater.from(this);
		// The header row shifts positions by one. The click handlers use
		// adapterView.getItemAtPosition, which resolves positions through the list's header-aware
		// adapter, so the map returned belongs to the clicked row.
		View header = mInflater.inflate(R.layout.main_butler_hsr_place_list_title, null);
		mListView.addHeaderView(header);
		//呼叫
		mSimpleAdapter = new SpecialAdapter(this,mList,R.layout.main_butler_hsr_place_list,
				                            new String[] { "station" },
				                            new int[] { R.id.main_butler_hsr_place_list_textView1});
		//設定結點可點選
		mListView.setItemsCanFocus(true);
		//呼叫結果
		mListView.setAdapter(mSimpleAdapter);
		// Set list filtering
		 mListView.setTextFilterEnabled(true);
	    
		 //---------------    
	    //取得訂票車票取得站別
	    mListView2 = (ListView)findViewById(R.id.main_butler_hsr_place_listview2);
	    //呼叫標題
	    LayoutInflater mInflater2 = LayoutInflater.from(this);
		View header2 = mInflater2.inflate(R.layout.main_butler_hsr_place_list_title, null);
		mListView2.addHeaderView(header2);
		//呼叫
		mSimpleAdapter2 = new SpecialAdapter(this,mList,R.layout.main_butler_hsr_place_list2,
				                            new String[] { "station" },
				                            new int[] { R.id.main_butler_hsr_place_list2_textView1});
		//設定結點可點選
		mListView2.setItemsCanFocus(true);
		//呼叫結果
		mListView2.setAdapter(mSimpleAdapter2);
		// Set list filtering
		 mListView2.setTextFilterEnabled(true);
		 
    	
		 //---------------- 
		 //抓取站別名稱
		 getData(MyfareStartup.location_str+"/mobile_and/high_speed_rail_station.php");
        
		 //--------------
		 //顯示起程站名稱
         date_dis1 = (TextView)findViewById(R.id.main_butler_hsr_place_textView4);
         //顯示到達站名稱
         date_dis2 = (TextView)findViewById(R.id.main_butler_hsr_place_textView8);
         
		 //單位點選事件1
		 mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					try{
					// Any failure here, such as a click on the header row, which carries no
					// station map, is silently ignored. The station is stored both in order_place1
					// and in date_dis1: the buttons check the text and send the field.
					HashMap<String, String> temp = (HashMap<String, String>)adapterView.getItemAtPosition(position);
					//取得站別名稱
					station =temp.get("station");
					//設定起程站名稱
					order_place1 = station;
					//顯示起程站名稱
			        date_dis1.setText(order_place1);

					}catch(Exception e){}
				}
       	 	 });
       //-----------------
		 //單位點選事件2
		 mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					try{
					// Mirrors the departure handler, filling order_place2 and date_dis2 instead.
					HashMap<String, String> temp = (HashMap<String, String>)adapterView.getItemAtPosition(position);
					//取得站別名稱
					station =temp.get("station");
					//設定到達站名稱
					order_place2 = station;
					//顯示到達站名稱
			        date_dis2.setText(order_place2);

					}catch(Exception e){}
				}
      	 	 });
		 
		 //--------------------
		 ImageButton btn1 = (ImageButton)findViewById(R.id.main_butler_hsr_place_imbtn1);
        
         
        btn1.setOnClickListener(new View.OnClickListener() {  
             @Override
     		public void onClick(View v) {  
         		// Swapping needs both stations chosen, and this is judged by the displayed text
         		// rather than by the fields.
         		if(date_dis1.getText().equals("")||
         			date_dis1.getText().equals(null)||	
         		    date_dis2.getText().equals("")||
         		    date_dis2.getText().equals(null)){
         			ShowDialog("系統提示","未選擇起終點!");
         		}else{
         			//储存转换用的暂存字串
         			String order_place_sw = order_place1;
         			// Example: departure A and arrival B become departure B and arrival A. Fields
         			// and TextViews are both updated so later checks and the Intent agree.
         			order_place1 = order_place2;
         			order_place2 = order_place_sw;
         			//交換後重新顯示起程站與到達站
         		    date_dis1.setText(order_place1);
         		    date_dis2.setText(order_place2);
         		}
     			}});
         
         //給予button２按鈕

         ImageButton btn2 = (ImageButton)findViewById(R.id.main_butler_hsr_place_imbtn2);
         btn2.setOnClickListener(new View.OnClickListener() {  
             @Override
     		public void onClick(View v) {  
         		// The checks run in order (missing departure, missing arrival, then identical
         		// stations), so only the first problem is reported.
         		if(date_dis1.getText().equals("")||
         			date_dis1.getText().equals(null)){
         		    ShowDialog("系統提示","請選擇起程站!");
         		}else if(date_dis2.getText().equals("")||
         			date_dis2.getText().equals(null)){
        			ShowDialog("系統提示","請選擇到達站!");
         		}else if(date_dis1.getText().equals(date_dis2.getText())){
         			ShowDialog("系統提示","起程站與到達站不可相同!");
         		}else{
         			//引入畫面
     				Intent intent = new Intent(Myfare_butler_hsr_place.this ,Myfare_butler_hsr_time.class);
     				//傳送日期、起程站、到達站與星期參數
     				intent.putExtra("order_date",hsr_date);
     				// Sends the fields rather than the TextView text. They match because every
     				// change writes both.
     				intent.putExtra("order_place1",order_place1);
     				intent.putExtra("order_place2",order_place2);
     				intent.putExtra("order_week",hsr_week);
     				//跳轉頁面
     				startActivityForResult(intent, 0);
         		}
     			}});

	}
	
	public void getData(String para){
	 	// Builds a new RemoteProc per call, as an AsyncTask can run only once.
	 	new RemoteProc(Myfare_butler_hsr_place.this, dc).execute(para);
	}
    
    HttpCallback dc = new HttpCallback(){  
		  
		@Override  
		public void OnSuccess(String result) throws JSONException {  
			 // Clearing first means a parse that fails partway leaves only the stations read
			 // before the error.
			 mList.clear();
		     //引入js 類別component
			 JSONObject jsonObject = new JSONObject(result);
		     
		     // Only a reply whose func is order is parsed, and any other leaves mList empty after
		     // the clear. Example: a data array of two objects with station values A and B yields
		     // two rows, shown in both lists.
		     if(jsonObject.getString("func").equals("order")){
	  			 //解析js数组
		    	 JSONArray stations = new JSONArray(jsonObject.getString("data"));  
		    	 for (int i = 0; i < stations.length(); i++) {
		    		 //依次解析js陣列 
		    		 jsonObject = stations.getJSONObject(i);
		    		 item = new HashMap<String, String>();
		    		 
		    		 item.put("station", jsonObject.getString("station"));
		    		 // Logs the literal word station, not its value, once per entry.
		    		 Log.e("Debug","station");
		    		 mList.add(item);
	  		        }
		    	
		    	 // Both adapters wrap the same mList, so each list must be told that it changed.
		    	 mSimpleAdapter.notifyDataSetChanged();
		    	 mSimpleAdapter2.notifyDataSetChanged();
		     }
	   }
		
		public void onFail() {
		         //連線錯誤
				ShowDialog("系統提示","無法連線請確認網路連線!");
		}
	};
    
    //ListView連線寫法
    public class SpecialAdapter extends SimpleAdapter{
		 private int[] colors = new int[] { 0x000000ff, 0xd00000ff };
		 public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource,
		   String[] from, int[] to) {
		  super(context, items, resource, from, to);
		 }

		 /**
		  * The row view comes straight from SimpleAdapter, which fills the station text view from
		  * the map's station key.
		  */
		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
		  View view = super.getView(position, convertView, parent);
		  HashMap<String, String> item = mList.get(position);
		  return view;
		 }
	 	}
	
	 //非同步連線
	public class RemoteProc extends AsyncTask<String, String, String>{
		 
		HttpCallback dc=null;
		private ProgressDialog mProgressDialog;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private Context context;
		
		       // CONSTRUCTOR.
		public RemoteProc(Context context, HttpCallback dc){
			super();
			    this.context = context;
			    this.dc = dc;
			    
			    // The dialog is built here on the calling thread so it exists before onPreExecute
			    // shows it. Its bar runs from 0 to 100 and the user can cancel it.
			    mProgressDialog = new ProgressDialog(this.context);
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
				// The body is returned only for status 200, and any other status or any exception
				// gives null. The connection manager is shut down in finally whatever the outcome.
				HttpGet httpRequest = new HttpGet(params[0].trim());
				HttpResponse httpResponse;
				String strResult = null;
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					 httpResponse = httpClient.execute(httpRequest);
					 if (httpResponse.getStatusLine().getStatusCode() == 200) {
						 strResult = EntityUtils.toString(httpResponse.getEntity());
					 }
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				return strResult;
			}
			 
			 @Override
			 protected void onProgressUpdate(String... progress) { 
				// Reads the first progress value as a whole percent to match setMax(100). A
				// non-numeric value throws NumberFormatException.
				mProgressDialog.setProgress(Integer.parseInt(progress[0]));  
			 }
			 
			 @Override
		     protected void onPostExecute(String result) {  
				
				 // Errors while dismissing are ignored so the result still reaches the callback.
				 try{  
		     		//取消進度條
		            mProgressDialog.dismiss();
		            mProgressDialog = null;
		         }catch(Exception e){
		         }
				 
		         
		         // A null result makes equals throw NullPointerException, which the outer catch
		         // turns into onFail. An empty body goes to onFail directly.
		         try{
		         	   // STREAM WAS RETURNED - THERE WAS NO ERROR.
		        	 	if(result.equals("")==false){
		        		 	try {
								dc.OnSuccess(result);
							} catch (JSONException e) {
								e.printStackTrace();
								// OnSuccess cleared mList before parsing, so both lists are
								// refreshed to show what remains before the failure dialog
								// appears.
								mSimpleAdapter.notifyDataSetChanged();
								mSimpleAdapter2.notifyDataSetChanged();
								dc.onFail();
							}  
		        	 	}else{
		        	 		dc.onFail();
		        	 	}
		         }catch(Exception e){
		         // THERE WAS AN ERROR.(連線不成功)
		        	 dc.onFail();
		         }
			 }

	 	}
	 	
    
    //對話視窗
	public void ShowDialog(String Title,String Message){ 
		// Shows an alert with one button whose listener is empty, so pressing it only closes the
		// dialog. Any exception while building or showing the alert is swallowed.
		try{
     		AlertDialog.Builder dialog = new AlertDialog.Builder(this); 
     		dialog.setTitle(Title.toString()); 
     		dialog.setMessage(Message.toString()); 
     		dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
     				public void onClick(DialogInterface dialog, int which) {  
     					
     				}
     		}); 
     		dialog.show();
     	}
     	catch(Exception e){}
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results from Myfare_butler_hsr_time, started with request code 0, are only passed on to the
    // superclass.
    super.onActivityResult(requestCode, resultCode, data);
    }
	
}
