/*
 * Shows the signed-in user's service requests as a list fetched from a remote PHP endpoint, and
 * lets the user delete a request after confirming. onCreate reads the login fields from
 * SharedPreferences and requests the record list through getData, which runs a RemoteProc task and
 * hands the response body to the shared callback dc. The callback branches on the response's
 * "func" field: "srv_record" rebuilds mList and refreshes SpecialAdapter, and "rec_del" reports
 * the deletion result. The row click handler copies the chosen row into the g_ fields, which the
 * delete request and its result dialog read later.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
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

/**
 * The caller must start this activity with a "cata1" extra. The value is passed on to the next
 * screen when leaving by restart or by the back key.
 */
public class Myfare_butler_rec_2del extends Activity {
	private ListView mListView;
	/**
	 * Backing list for SpecialAdapter. The adapter holds this same list object, so clearing and
	 * refilling it here takes effect on screen at the next notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String,String>> mList=new ArrayList<HashMap<String,String>>();
	// 建立一個動態回呼函數 , 等待 http 的執行結果回傳
		HttpCallback dc = new HttpCallback() {
			@Override
			public void OnSuccess(String result) throws JSONException {
				// getString throws JSONException if "func" is absent. RemoteProc catches that
				// exception, refreshes the list and shows a read-error dialog.
				JSONObject j_obj = new JSONObject(result);
				String func = j_obj.getString("func");
				if (func.equals("srv_record")) {
					// The list is cleared before refilling, so each srv_record reply replaces the
					// shown rows rather than appending to them.
					mList.clear();
					// "list_create" holds the array as a JSON string rather than a nested array,
					// so it is read with getString and then parsed a second time.
					JSONArray jary = new JSONArray(j_obj.getString("list_create"));
					for (int i = 0; i < jary.length(); i++) {
						JSONObject j_obj2 = jary.getJSONObject(i);
						// A fresh map is made for every record, but it is only added to mList at
						// the end, once it passes both filters below.
						item = new HashMap<String, String>();
						// Records whose sstate is 4, 8 or 128 are left out of the list entirely.
						if(!j_obj2.getString("sstate").equals("4")&&!j_obj2.getString("sstate").equals("8")&&!j_obj2.getString("sstate").equals("128"))
							{
							// Only service types 1, 2, 3, 100 and 101 are kept; any other stype
							// drops the record. Each kept row stores the raw code under its own
							// key and a display label under the same key with "2" appended.
							if(j_obj2.getString("stype").equals("1")||j_obj2.getString("stype").equals("2")||j_obj2.getString("stype").equals("3")||j_obj2.getString("stype").equals("100")||j_obj2.getString("stype").equals("101")) {
								item.put("svcid",j_obj2.getString("svcid"));
								item.put("iintid",j_obj2.getString("iintid"));
								item.put("hid",j_obj2.getString("hid"));
								// Each stype maps service_item codes to labels, and any unlisted
								// code becomes "-其他項目-". For example, stype "2" with service_item
								// "8" gives stype2 廠商協尋 and service_item2 家電維修, while "1024" under
								// the same stype gives the fallback label.
								if(j_obj2.getString("stype").equals("1")) {
								item.put("stype2","協助申請"); item.put("stype",j_obj2.getString("stype"));
									if(j_obj2.getString("service_item").equals("1")) {
										item.put("service_item2","室內電話"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("2")) {
										item.put("service_item2","寬頻網路"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("4")) {
										item.put("service_item2","有線電視"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("32")) {
										item.put("service_item2","報紙"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("64")) {
										item.put("service_item2","羊奶"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("128")) {
										item.put("service_item2","桶裝飲用水"); item.put("service_item",j_obj2.getString("service_item"));
									}else {
										item.put("service_item2","-其他項目-"); item.put("service_item",j_obj2.getString("service_item"));
										}
								}else if(j_obj2.getString("stype").equals("2")) {
									item.put("stype2","廠商協尋"); item.put("stype",j_obj2.getString("stype"));
									if(j_obj2.getString("service_item").equals("4")) {
										item.put("service_item2","水電維修"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("8")) {
										item.put("service_item2","家電維修"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("32")) {
										item.put("service_item2","電腦維修"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("64")) {
										item.put("service_item2","搬家託運"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("256")) {
										item.put("service_item2","大型廢棄物清運"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("512")) {
										item.put("service_item2","汽車租賃"); item.put("service_item",j_obj2.getString("service_item"));
									}else {
										item.put("service_item2","-其他項目-"); item.put("service_item",j_obj2.getString("service_item"));
									}
								}else if(j_obj2.getString("stype").equals("3")) {
									// Only stype 3 rows carry param2. The click handler reads
									// param2 only for that type.
									item.put("stype2","派車服務"); item.put("stype",j_obj2.getString("stype")); item.put("param2",j_obj2.getString("param2"));
									if(j_obj2.getString("service_item").equals("1")) {
										item.put("service_item2","立即派車"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("2")) {
										item.put("service_item2","預約派車"); item.put("service_item",j_obj2.getString("service_item"));
									}else {
										item.put("service_item2","-其他項目-"); item.put("service_item",j_obj2.getString("service_item"));
									}
								}else if(j_obj2.getString("stype").equals("100")) {
									item.put("stype2","代辦處理"); item.put("stype",j_obj2.getString("stype"));
									if(j_obj2.getString("service_item").equals("1")) {
										item.put("service_item2","晨喚"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("2")) {
										item.put("service_item2","收發傳真"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("4")) {
										item.put("service_item2","代寄郵包"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("8")) {
										item.put("service_item2","代辦簽證"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("16")) {
										item.put("service_item2","代繳費用"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("32")) {
										item.put("service_item2","代購票券"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("64")) {
										item.put("service_item2","生鮮代購"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("128")) {
										item.put("service_item2","汽機車代檢"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("256")) {
										item.put("service_item2","汽機車美容"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("512")) {
										item.put("service_item2","代訂酒店"); item.put("service_item",j_obj2.getString("service_item"));
									}else {
										item.put("service_item2","-其他項目-"); item.put("service_item",j_obj2.getString("service_item"));
										}
								}else if(j_obj2.getString("stype").equals("101")) {
									item.put("stype2","服務安排"); item.put("stype",j_obj2.getString("stype"));
									if(j_obj2.getString("service_item").equals("1")) {
										item.put("service_item2","家庭宴會、派對"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("2")) {
										item.put("service_item2","居家炊事服務"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("4")) {
										item.put("service_item2","居家清潔服務"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("8")) {
										item.put("service_item2","家事服務"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("16")) {
										item.put("service_item2","專車接駁"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("32")) {
										item.put("service_item2","定時收取垃圾"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("64")) {
										item.put("service_item2","定時收送洗衣"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("128")) {
										item.put("service_item2","寵物託管"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("256")) {
										item.put("service_item2","特勤隨扈"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("512")) {
										item.put("service_item2","代長期看護"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("1024")) {
										item.put("service_item2","鐘點傭人"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("2048")) {
										item.put("service_item2","鐘點褓姆"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("4096")) {
										item.put("service_item2","專屬人力"); item.put("service_item",j_obj2.getString("service_item"));
									}else if(j_obj2.getString("service_item").equals("8192")) {
										item.put("service_item2","臨時服務"); item.put("service_item",j_obj2.getString("service_item"));
									}else {
										item.put("service_item2","-其他項目-"); item.put("service_item",j_obj2.getString("service_item"));
										}
								}
								// An empty string is replaced by the placeholder "- 無資料 -". A
								// missing key makes getString throw JSONException, which stops the
								// loop. The rows already added are then shown by RemoteProc's
								// error path.
								if(!j_obj2.getString("sdatetime").equals("")&&!j_obj2.getString("sdatetime").equals(null)) {
								item.put("sdatetime",j_obj2.getString("sdatetime"));
								}else {
									item.put("sdatetime","- 無資料 -");
								}
								if(!j_obj2.getString("remarks").equals("")&&!j_obj2.getString("remarks").equals(null)) {
									item.put("remarks",j_obj2.getString("remarks"));
								}else {
									item.put("remarks","- 無資料 -");
								}
								// Maps the numeric state to a label: 5 and 7 read 已執行, and 9, 13,
								// 15 and 129 read 已完成. For example, "13" gives 已完成, while "0" or
								// any other unlisted value falls to 未讀取.
								if(j_obj2.getString("sstate").equals("1")) {
									item.put("sstate2","已讀取");item.put("sstate",j_obj2.getString("sstate"));
								}else if(j_obj2.getString("sstate").equals("3")) {
									item.put("sstate2","已確認");item.put("sstate",j_obj2.getString("sstate"));
								}else if(j_obj2.getString("sstate").equals("5")||j_obj2.getString("sstate").equals("7")) {
									item.put("sstate2","已執行");item.put("sstate",j_obj2.getString("sstate"));
								}else if(j_obj2.getString("sstate").equals("9")||j_obj2.getString("sstate").equals("13")||j_obj2.getString("sstate").equals("15")||j_obj2.getString("sstate").equals("129")) {
									item.put("sstate2","已完成");item.put("sstate",j_obj2.getString("sstate"));
								}else if(j_obj2.getString("sstate").equals("128")) {
									item.put("sstate2","已終止");item.put("sstate",j_obj2.getString("sstate"));
								}else {
									item.put("sstate2","未讀取");item.put("sstate",j_obj2.getString("sstate"));
								}
								// Any owner_sex other than "1", including an empty value, is
								// labelled 女.
								if(j_obj2.getString("owner_sex").equals("1")) {
									item.put("owner_sex2","男");item.put("owner_sex",j_obj2.getString("owner_sex"));
								}else {
									item.put("owner_sex2","女");item.put("owner_sex",j_obj2.getString("owner_sex"));
								}
								// owner_opt1 values 1 to 3 get a preferred-time label; anything
								// else gets "- 無設定 -".
								if(j_obj2.getString("owner_opt1").equals("1")) {
									item.put("owner_opt12","越快越好");item.put("owner_opt1",j_obj2.getString("owner_opt1"));
								}else if(j_obj2.getString("owner_opt1").equals("2")) {
									item.put("owner_opt12","上班時間");item.put("owner_opt1",j_obj2.getString("owner_opt1"));
								}else if(j_obj2.getString("owner_opt1").equals("3")) {
									item.put("owner_opt12","其他時間");item.put("owner_opt1",j_obj2.getString("owner_opt1"));
								}else {
									item.put("owner_opt12","- 無設定 -");item.put("owner_opt1",j_obj2.getString("owner_opt1"));
								}
								if(!j_obj2.getString("service_time").equals("")&&!j_obj2.getString("service_time").equals(null)) {
									item.put("service_time",j_obj2.getString("service_time"));
								}else {
									item.put("service_time","- 無資料 -");
								}
								if(!j_obj2.getString("owner_name").equals("")&&!j_obj2.getString("owner_name").equals(null)) {
									item.put("owner_name",j_obj2.getString("owner_name"));
								}else {
									item.put("owner_name","- 無資料 -");
								}
								if(!j_obj2.getString("owner_phone1").equals("")&&!j_obj2.getString("owner_phone1").equals(null)) {
									item.put("owner_phone1",j_obj2.getString("owner_phone1"));
								}else {
									item.put("owner_phone1","- 無資料 -");
								}
								if(!j_obj2.getString("owner_phone2").equals("")&&!j_obj2.getString("owner_phone2").equals(null)) {
									item.put("owner_phone2",j_obj2.getString("owner_phone2"));
								}else {
									item.put("owner_phone2","- 無資料 -");
								}
								// Only records that passed both the sstate filter and the stype
								// filter reach mList.
								mList.add(item);
							}
						}
					}
					// The adapter is notified once, after the whole loop, so the list redraws a
					// single time per reply.
					mSimpleAdapter.notifyDataSetChanged();
				}
				// Delete reply: an all_count of "0" is shown as a failure. Otherwise a
				// confirmation names the type and item that the click handler saved in g_stype2
				// and g_service_item2.
				if(func.equals("rec_del")) {
					dtype = j_obj.getString("all_count");
					if(dtype.equals("0")) {
						ShowDialog("系統提示","刪除失敗。");
						}else {
					new AlertDialog.Builder(Myfare_butler_rec_2del.this).setTitle("系統提示:")
				    .setMessage(g_stype2+"-"+g_service_item2+"紀錄已刪除！")
				    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {							    		
				    		Intent intent = new Intent();
							// Starts a new copy of this screen with the same cata1 and finishes
							// the current one. The new copy reloads the records, so the deleted
							// row disappears.
							intent.setClass(Myfare_butler_rec_2del.this,Myfare_butler_rec_2del.class);
							intent.putExtra("cata1", g_cata1);
							startActivityForResult(intent, 0);
							finish();
				    }
				    }).show();
					}
				}
			}
			@Override
			public void onFail() {
				// Called by RemoteProc for a null or empty reply, or for any non-JSON exception
				// raised while handling the reply.
				ShowDialog("系統提示","無法連線請確認網路連線!");
			}
	};
	/**
	 * Scratch map reassigned for each record in the parse loop.
	 */
	private HashMap<String,String> item;
	private SpecialAdapter mSimpleAdapter;
	/**
	 * Declared but not assigned in onCreate.
	 */
	Button btn6;
	
	//SharedPreferences 參數
	public String iintid,ivip,comid,cname,hid,iname;
	
	//頁面參數
	public String g_svcid,g_cata1,g_cata2,g_sdatetime,g_sstate2,g_sstate,g_remarks,g_stype,g_stype2,g_service_time,g_owner_name,g_owner_sex2,g_owner_phone1,g_owner_phone2,g_owner_opt12,g_service_item2,g_param2,g_param22;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_rec_2del);
		
	        // 讀取登入資料
			SharedPreferences settings = getSharedPreferences(
					"MYFARE_MOBILE", 0);
			// Each login field defaults to an empty string when nothing is stored. With an empty
			// iintid the request below is still sent, with an empty parameter.
			iintid= settings.getString("iintid", "");
			ivip = settings.getString("ivip", "");
			comid = settings.getString("comid", "");
			cname = settings.getString("cname", "");
			hid = settings.getString("hid", "");
			iname = settings.getString("iname", "");
			
			// getExtras returns null when the intent has no extras, so a launch without "cata1"
			// fails here.
			Bundle bundle = getIntent().getExtras();
			g_cata1 = (String) bundle.get("cata1");
			
	        mListView=(ListView)findViewById(R.id.main_butler_art_2cata_listview1);     
	        // The header occupies list position 0. getItemAtPosition therefore maps later
	        // positions to mList rows, and a tap on the header yields no row map.
	        mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_butler_ds_6palist_list_title, null));
	        
	        // Fills the page's fixed three-step indicator with the off, on and ok images.
	        Bitmap xBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.off);
			Bitmap xBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.on);
			Bitmap xBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.ok);
			
			ImageView ima1 = (ImageView) findViewById(R.id.main_butler_ds_img5);
			ImageView ima2 = (ImageView) findViewById(R.id.main_butler_ds_img6);
			ImageView ima3 = (ImageView) findViewById(R.id.main_butler_ds_img7);
			
			ima1.setImageBitmap(xBitmap1);
			ima2.setImageBitmap(xBitmap2);
			ima3.setImageBitmap(xBitmap3); 
	      
			// 呼叫遠端資料SERVLET
			g_cols = "svcid,iintid,hid,stype,service_item,sdatetime,service_time,sstate,remarks,service_time,owner_name,owner_sex,owner_phone1,owner_phone2,owner_opt1,param2";
			// The URL asks for the rows belonging to iintid, limited to the columns listed in
			// g_cols, which are appended to the query as they are.
			String getUrl = MyfareStartup.location_str + "/mobile_and/get_svc_by_iintid.php?iintid="+ iintid+"&cols="+g_cols;		
	        // The request starts before mSimpleAdapter is assigned. This is workable because
	        // AsyncTask delivers onPostExecute on the main thread, which cannot happen until
	        // onCreate has returned.
	        getData(getUrl);
			// The from and to arrays bind four keys for the base SimpleAdapter.
			// SpecialAdapter.getView fills those views itself, including the hidden sstate text.
			mSimpleAdapter=new SpecialAdapter(this,
					mList,
					R.layout.main_butler_rec_2del_list,
					new String[] { "stype2","service_item2","sdatetime","sstate" },
					new int[] {
					R.id.main_butler_hsr_route_list_textView2,
					R.id.main_butler_hsr_route_list_textView3,
					R.id.main_butler_hsr_route_list_textView5,
					R.id.main_butler_hsr_route_list_textView6
			});
			
			mListView.setItemsCanFocus(true);
			
			mListView.setAdapter(mSimpleAdapter);

			mListView.setTextFilterEnabled(true);
          // Tapping a row copies its fields into the g_ fields, then either refuses the deletion
          // or asks for confirmation.
          mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				try {
					@SuppressWarnings("unchecked")
					HashMap<String,String> rData = (HashMap<String,String>)arg0.getItemAtPosition(arg2);
					g_svcid= rData.get("svcid"); g_sstate2= rData.get("sstate2");g_stype= rData.get("stype");g_stype2= rData.get("stype2");g_sdatetime= rData.get("sdatetime");g_service_time= rData.get("service_time");g_remarks= rData.get("remarks");
					g_owner_name= rData.get("owner_name");
					g_owner_sex2= rData.get("owner_sex2");
					g_owner_phone1= rData.get("owner_phone1");
					g_owner_phone2= rData.get("owner_phone2");
					g_owner_opt12= rData.get("owner_opt12");
					g_service_item2= rData.get("service_item2");
					g_sstate=rData.get("sstate");
					
					
					// Rows in states 5 and 7 (in progress) and 9, 13, 15 and 129 (completed)
					// cannot be deleted; every other state goes on to the confirmation dialog.
					if(g_sstate.equals("5")||g_sstate.equals("7")) {
						ShowDialog("系統提示","尊貴的顧客,該任務執行中無法刪除,謝謝您");
					}else if(g_sstate.equals("9")||g_sstate.equals("13")||g_sstate.equals("15")||g_sstate.equals("129")) {
						ShowDialog("系統提示","尊貴的顧客,該任務已經完成無法刪除,謝謝您");
					}else{
					if(g_stype.equals("3")) {
						g_param2 = rData.get("param2");
					}
					
					new AlertDialog.Builder(Myfare_butler_rec_2del.this).setTitle("系統提示")
				    .setMessage("是否要刪除"+g_stype2+"-"+g_service_item2+"之記錄?")
				    .setPositiveButton("確定", new DialogInterface.OnClickListener() { 
					    public void onClick(DialogInterface dialog, int whichButton) {							    		
					    		// Sends the delete request for the saved svcid and the user's
					    		// iintid. The reply is expected to carry func "rec_del", which dc
					    		// handles.
					    		getData(MyfareStartup.location_str + "/mobile_and/put_rec_del2.php?svcid="+g_svcid+"&iintid="+iintid);
					    }
				    }).setNegativeButton("取消", new DialogInterface.OnClickListener() { 
				    	public void onClick(DialogInterface dialog, int whichButton) {
				    	}
				    }) .show();
					}
				} catch (Exception e) {
				}
			}
		});

	}
	 /**
	  * Loads a bitmap from the URL stored as the ImageView's tag and shows it on that view. The
	  * download runs in doInBackground and the display in onPostExecute.
	  */
	 public class DownloadImageTask extends AsyncTask<ImageView, String, Bitmap> {
			ImageView imageView = null;
	 
			@Override
			protected Bitmap doInBackground(ImageView... imageViews) {
				// Only the first view passed to execute is used.
				this.imageView = imageViews[0];
				return download_Image((String)imageView.getTag());
			}
	 
			@Override
			protected void onPostExecute(Bitmap result) {
				try{
				imageView.setImageBitmap(result);
				}catch(Exception e) {
					
				}
			}
	 
			/**
			 * Downloads the image twice: the first pass reads only its dimensions, and the second
			 * decodes it with a power-of-two downsampling factor. Returns null if an IOException
			 * occurs.
			 */
			private Bitmap download_Image(String url) {
				Bitmap bm = null;
				try {
					URL aURL = new URL(url);
					URLConnection conn = aURL.openConnection();
					conn.connect();
					// 以下方式可防止OOM
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					// With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight
					// and returns no bitmap. That is why this first stream is not kept.
					options.inJustDecodeBounds = true;
					options.inPurgeable = true;// 同時設置才會有效
					options.inInputShareable = true;// 當系統記憶體不夠的時候圖片自動被回收
					InputStream is = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					BitmapFactory.decodeStream(bis, null, options);
					
					// Images whose longer side exceeds 400 pixels are scaled by 2 raised to the
					// rounded base-0.5 log of 400/size. For example, 1600 px gives 0.25, log ratio
					// 2 and scale 4. A 1000 px image gives 0.4, ratio about 1.32, which rounds to
					// 1, so the scale is 2.
					final int REQUIRED_SIZE = 400;
					int scale = 1;
					if (options.outHeight > REQUIRED_SIZE || options.outWidth > REQUIRED_SIZE) {
						double size=Math.max(options.outHeight,options.outWidth);
						double i;
						// 這裡一定要將其設為double
						// 否則在做log運算的時候會被轉換為整數
						i=( REQUIRED_SIZE/size);
						scale = (int)Math.pow(2, (int) Math.round(Math.log(i)/ Math.log(0.5)));
						}
					// 依縮放比例重新下載並解碼圖片
					conn = new URL(url).openConnection();
					conn.connect();
					options = new BitmapFactory.Options();
					options.inPreferredConfig=Bitmap.Config.RGB_565;
					options.inPurgeable = true;// 同時設置才會有效
					options.inInputShareable = true;// 當系統記憶體不夠的時候圖片自動被回收
					// inSampleSize divides each dimension by scale; a scale of 1 leaves the image
					// at full size.
					options.inSampleSize = scale;
					InputStream is2 = conn.getInputStream(); 
					BufferedInputStream bis2 = new BufferedInputStream(is2); 
					bm = BitmapFactory.decodeStream(bis2, null, options);
							bis.close();
							is.close();
							bis2.close();
							is2.close();
				} catch (IOException e) {
					// On failure the method returns null, and onPostExecute passes that null to
					// setImageBitmap.
					Log.e("Hub","Error getting the image from server : " + e.getMessage().toString());
				}
				return bm;
			}
 	}
	// 選單類別(要覆寫成自己的)
	public class SpecialAdapter extends SimpleAdapter {
		/**
		 * Kept with the row-colour map below; getView does not read either of them.
		 */
		private int[] colors = new int[] { 0x000000FF, 0xD00000FF };
		private List<? extends Map<String, ?>> items;
		LayoutInflater mInflater;
		// 準備一個要暫存每一列色彩的hash表
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

		/**
		 * Keeps the same list reference that is passed to SimpleAdapter. Both see mList's changes
		 * once notifyDataSetChanged is called.
		 */
		public SpecialAdapter(Context context,
				List<HashMap<String,String>> items, int resource,
				String[] from, int[] to) {
			super(context, items, resource, from, to);
			mInflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a new row from main_butler_rec_1cata_list instead of reusing
			// convertView. Each visible row is therefore built from scratch, and the layout given
			// to the constructor is not the one displayed.
			convertView = mInflater.inflate(R.layout.main_butler_rec_1cata_list, null);

			TextView text2 = (TextView) convertView.findViewById(R.id.main_butler_hsr_route_list_textView2);
			//靜態內容顯示(textview2)
			text2.setText(items.get(position).get("stype2")
					.toString());
			TextView text3 = (TextView) convertView.findViewById(R.id.main_butler_hsr_route_list_textView3);
			//靜態內容顯示(textview3)
			text3.setText(items.get(position).get("service_item2")
					.toString());
			TextView text5 = (TextView) convertView.findViewById(R.id.main_butler_hsr_route_list_textView5);
			//靜態內容顯示(textview5)
			text5.setText(items.get(position).get("sdatetime")
					.toString());
			TextView text6 = (TextView) convertView.findViewById(R.id.main_butler_hsr_route_list_textView6);
			// The raw state code is set on a view that is kept invisible.
			text6.setVisibility(View.INVISIBLE);//字串刻意隱藏避免文字刺眼
			text6.setText(items.get(position).get("sstate")
					.toString());
			// The three indicator bitmaps are decoded from resources again for every row drawn.
			Bitmap xBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.off);
			Bitmap xBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.on);
			Bitmap xBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.ok);
			ImageView ima1 = (ImageView) convertView.findViewById(R.id.main_butler_ds_img1);
			ImageView ima2 = (ImageView) convertView.findViewById(R.id.main_butler_ds_img2);
			ImageView ima3 = (ImageView) convertView.findViewById(R.id.main_butler_ds_img3);
			ImageView ima4 = (ImageView) convertView.findViewById(R.id.main_butler_ds_img4);
			// Lights one of four step images based on the state. State 1 lights the first, 3 the
			// second, and 5 or 7 the third. The completed states and 128 put the ok image in the
			// fourth slot, and 128 also writes "/終止". Any other state, such as "0", leaves all
			// four off.
			if(items.get(position).get("sstate").toString().equals("1")) {
				ima1.setImageBitmap(xBitmap2);
				ima2.setImageBitmap(xBitmap1);
				ima3.setImageBitmap(xBitmap1);
				ima4.setImageBitmap(xBitmap1);
			}else if(items.get(position).get("sstate").toString().equals("3")) {
				ima1.setImageBitmap(xBitmap1);
				ima2.setImageBitmap(xBitmap2);
				ima3.setImageBitmap(xBitmap1);
				ima4.setImageBitmap(xBitmap1);
			}else if(items.get(position).get("sstate").toString().equals("5")||items.get(position).get("sstate").toString().equals("7")) {
				ima1.setImageBitmap(xBitmap1);
				ima2.setImageBitmap(xBitmap1);
				ima3.setImageBitmap(xBitmap2);
				ima4.setImageBitmap(xBitmap1);
			}else if(items.get(position).get("sstate").toString().equals("9")||items.get(position).get("sstate").toString().equals("13")||items.get(position).get("sstate").toString().equals("15")||items.get(position).get("sstate").toString().equals("129")) {
				ima1.setImageBitmap(xBitmap1);
				ima2.setImageBitmap(xBitmap1);
				ima3.setImageBitmap(xBitmap1);
				ima4.setImageBitmap(xBitmap3);
			}else if(items.get(position).get("sstate").toString().equals("128")) {
				ima1.setImageBitmap(xBitmap1);
				ima2.setImageBitmap(xBitmap1);
				ima3.setImageBitmap(xBitmap1);
				ima4.setImageBitmap(xBitmap3);
				TextView text10 = (TextView) convertView.findViewById(R.id.main_butler_hsr_route_list_textView10);
				text10.setText("/終止");
			}else{
				ima1.setImageBitmap(xBitmap1);
				ima2.setImageBitmap(xBitmap1);
				ima3.setImageBitmap(xBitmap1);
				ima4.setImageBitmap(xBitmap1);
			}
				return convertView;
				}

	}

	// 資料庫查詢
	public class RemoteProc extends AsyncTask<String, String, String> {
		/**
		 * Declared here; no code shown reads it.
		 */
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		// dialog
		private ProgressDialog mProgressDialog;
		private Context context;
		// 回呼函數
		HttpCallback dc = null;

		/**
		 * The progress dialog is built in the constructor, so the context must be one that can
		 * host a dialog, such as this activity.
		 */
		public RemoteProc(Context context, HttpCallback d) {
			this.context = context;
			this.dc = d;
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
			// Runs on the main thread before the request starts, so the dialog is visible while
			// the request is in flight.
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... string) {
			// The URL is trimmed before it is used to build the GET request and before it is
			// logged.
			HttpGet httpget = new HttpGet(string[0].trim());
			Log.d("DEBUG", string[0].trim());
			HttpResponse httpresponse;
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				httpresponse = client.execute(httpget);
				// Only an HTTP 200 response returns its body. Any other status, or any exception,
				// returns null.
				if (httpresponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpresponse
							.getEntity());
					return strResult;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The client's connection manager is shut down in finally, on both the success and
				// the failure path.
				client.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Expects values[0] to be an integer string for the horizontal progress bar.
			mProgressDialog.setProgress(Integer.parseInt(values[0]));
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				// Dismissing is wrapped so that a dialog that can no longer be dismissed does not
				// stop the reply from being handled.
				mProgressDialog.dismiss();// 關閉mProgressDialog
				mProgressDialog = null;
			} catch (Exception e) {
			}

			try {
				// A null response makes equals throw NullPointerException, which the outer catch
				// turns into onFail, just like an empty body. A JSONException from the callback
				// instead refreshes the list and shows a read-error dialog.
				if (!response.equals("")) {
					try {

						dc.OnSuccess(response); // 呼叫回傳資料的動態呼叫函數
					} catch (JSONException e) {
						e.printStackTrace();
						mSimpleAdapter.notifyDataSetChanged();
						ShowDialog("系統提示","資料讀取錯誤，請稍後再試!");
					}
				} else {
					dc.onFail();// 接收遠端訊息失敗
				}

			} catch (Exception e) {
				dc.onFail();// 接收遠端訊息失敗
			}
		}

	}

	/**
	 * Results from activities started with startActivityForResult are ignored here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	/**
	 * Back opens the category screen with the same cata1, sets result code 2 and closes this
	 * screen. Every key, including back, returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    	Intent intent = new Intent(); 
			intent.setClass(Myfare_butler_rec_2del.this,Myfare_butler_rec_1cata.class);
			intent.putExtra("cata1", g_cata1);
			startActivityForResult(intent, 0);
			setResult(2);
			finish();
		break;
	    }  
	    return false;  
	}
	/**
	 * Each call creates a new task, because an AsyncTask instance can be executed only once. All
	 * calls share the callback dc.
	 */
	public void getData(String url) {
		new RemoteProc(this, dc).execute(url);
	}

	/**
	 * Shows a dialog whose only button closes it. Any exception while building or showing the
	 * dialog is swallowed.
	 */
	public void ShowDialog(String title, String donetxt) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title.toString());
			builder.setMessage(donetxt.toString());
			builder.setPositiveButton("確定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							}
						});
			builder.show();
		} catch (Exception e) {}	
	}
	public String g_pcata1,g_sid,g_sname,
	g_stel,g_sloc,g_pstatus,g_svid,
	g_sgmaplo,g_sgmapla,g_slogi,g_spic,g_surl,g_snote,g_sfb,
	g_shop_disc,
	g_online_disc,g_spay;	
	public String g_pcata1name,g_opentime,g_ktype,g_ktype2,g_kupon1,g_kupon2;
	public String image_img;
	public String art_date,art_title,art_link,art_date2,art_title2,art_link2;
	//參數
	public String g_cols;
	
	//管家品項
 	public String g_pid,g_pid2,g_pname1,g_pprice,g_freight_cost,g_pimg,g_pexp,g_pstate,g_punit,
	g_pcount;
	
	/**
	 * dtype holds the all_count value from the most recent delete reply.
	 */
	public String src2,dtype;
	public String[] src1;
	public Bitmap myBitmap;
	public String show_title,order_time_choice;
	public String bhr_order_week,bhr_order_place1,bhr_order_place2,bhr_order_time_range_e,bhr_order_time_range_s,bhr_order_cata,bhr_order_3cata;
	
	
}
