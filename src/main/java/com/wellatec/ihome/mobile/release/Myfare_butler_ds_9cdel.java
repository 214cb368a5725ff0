/*
 * Shows the current cart as a list fetched from the server and lets the user delete single items
 * or reset the whole order. Every server call goes through getData, which starts a fresh
 * RemoteProc. Its reply lands in the shared callback dc, which dispatches on the JSON "func" field
 * (buy_list, ord_del_detail or ord_del) and either refills mList or shows a result dialog. The ids
 * chk_oid and chk_sid are read from the MYFARE_MOBILE preferences in onCreate, sent with the
 * requests, and written back as "0" when the order is cleared. A single-item delete leads to a
 * reload of the list, while a full clear ends the screen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_ds_9cdel extends Activity {

	  
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
	/**
	 * Backing data for the adapter. Each row is a map with keys pname, count, psum and pid3. It is
	 * filled only by a buy_list reply and cleared at the start of every reply.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> item;
	
	
  	/**
  	 * These are set in onCreate from the launching intent's extras. Some of the g_ fields are
  	 * passed on again when the empty-cart reset opens the shop list.
  	 */
  	public String g_opentime;
  	public String g_pcount;
  	public String g_online_disc;
  	public String g_shop_disc;
	/**
	 * Read from preferences, defaulting to "" when the key is absent. The value "0" marks a
	 * cleared order. These are sent as the oid and vid query parameters.
	 */
	public String chk_oid;
	public String chk_sid;
	public String chk_vname;

	
	 /**
	  * Number of rows after the last buy_list reply; zero triggers the empty-cart prompt.
	  */
	 public int pcount1;
	 public String pcount2;
	
	 public String g_psum;
	 
	 /**
	  * g_pname3, g_count3, g_pid3 and g_psum hold the row last tapped. g_pid3 goes into the delete
	  * request and g_pname3 into the deleted message.
	  */
	 public String g_count3;
	 public String g_pname3;
	 public String g_pid3;
	 public String g_punit;
	 public String g_pprice;
	 public String g_pexp;
	 
	 public String g_pname1;
	 public String g_pid2;
	 public String g_pid;
	 public String g_pcount1;
	 public String g_pstate;
	 public String g_pimg;
	 public String g_mode;

	 public String g_pcata1;
	 public String g_pcata1name;
	 public String g_snote;
	 public String g_slogi;
	 public String g_spay;
	 public String g_stel;
	 public String g_sloc;
	 public String g_kupon1;
	 public String g_kupon2;
	 public String g_sname;
	 public String g_sgmaplo;
	 public String g_sgmapla;
	 public String g_sfb;
	 public String g_surl;
	 public String g_ktype2;
	 public String g_ktype;
	 public int g_psum2;
	 public String g_sid;
	 public String g_svid;
	 public String g_freight_cost;
	 public String g_spic;
		
		public String bhr_order_week;
		 public String bhr_order_time_range_s;
		 public String bhr_order_time_range_e;
		 public String bhr_order_place1;
		 public String bhr_order_place2;
		 public String bhr_order_cata;
		 public String bhr_order_3cata;
	
		//最新消息
		public String art_title;
		public String art_title2;
		public String art_date;
		public String art_date2;
		public String art_link;
		public String art_link2;
		
		
		public String order_time_choice;
		

		/**
		 * Hold the count fields of the last single-item and whole-order delete replies; "0" means
		 * the server reported failure.
		 */
		public String dtype;
		public String del_count;


	/**
	 * Runs one GET on a background thread behind a progress dialog and hands the body to the
	 * callback on the main thread.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {

		HttpCallback dc = null;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private ProgressDialog mProgressDialog;
		private Context context;

		/**
		 * The dialog is built here but shown in onPreExecute. Being cancelable, back dismisses it
		 * without stopping the request.
		 */
		public RemoteProc(Context ctx, HttpCallback callback) {
			context = ctx;
			dc = callback;

			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("\u8655\u7406\u4e2d...");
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
			// Only the first argument is used, with surrounding whitespace trimmed.
			HttpGet httpget = new HttpGet(aurl[0].trim());
			String strResult = null;
			// A new client is created per request and shut down in finally, so its connections are
			// released whether the call succeeds or throws.
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = httpClient.execute(httpget);
				// Only status 200 yields a body. Any other status, or an exception, leaves
				// strResult null.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				} else if (httpResponse.getEntity() != null) {
					// Reading out the unused body releases the connection.
					httpResponse.getEntity().consumeContent();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return strResult;
		}

		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		/**
		 * A null result (non-200 or exception) makes equals throw NullPointerException, which the
		 * outer catch turns into onFail; an empty body also goes to onFail. A JSONException from
		 * OnSuccess is only printed, so malformed JSON shows no failure dialog.
		 */
		protected void onPostExecute(String result) {
			try {
				// Errors from dismissing the dialog are ignored so the callback still runs.
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e) {
			}
			try {
				if (!result.equals("")) {
					try {
						dc.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					dc.onFail();
				}
			} catch (Exception ex1) {
				dc.onFail();
			}
		}

	}

/**
 * Shared callback for every request. Each reply names its own func, so one instance serves list
 * loads and both kinds of delete.
 */
HttpCallback dc = new HttpCallback() {

	public void OnSuccess(String result) throws JSONException {
		 // Every reply clears the list first and notifies the adapter, whatever its func. Only the
		 // buy_list branch refills it.
		 mList.clear();
		 mSimpleAdapter.notifyDataSetChanged();
		 JSONObject jFile = new JSONObject(result);
			
			   // A reply without func throws JSONException, which RemoteProc only prints.
			   String func = jFile.getString("func");
	
			  // The three func checks are separate ifs but compare against distinct strings, so at
			  // most one branch runs per reply.
			  if  (func.equals("buy_list"))
			  {
				  JSONArray jArray = new JSONArray(jFile.getString("data"));
			 		    for (int i = 0; i < jArray.length(); i++) {
			 		      JSONObject obj = jArray.getJSONObject(i);
			 		     item = new HashMap<String, String>();
			 		   
			 		    item.put("pname",obj.getString("pname"));
			 		    item.put("count",obj.getString("count"));
			 		    item.put("psum", obj.getString("psum"));
			 		    // The server's pid is stored under pid3, the key the click handler reads
			 		    // back.
			 		    item.put("pid3", obj.getString("pid"));
			 		    mList.add(item);
			 		    }
			 		    
			 		    pcount1=mList.size();
			 		    pcount2=""+pcount1;
			 		 // Example: data [] gives pcount1 0 and shows the prompt; one element gives 1
			 		 // and no prompt.
			 		 if (pcount1<=0){
			  new AlertDialog.Builder(Myfare_butler_ds_9cdel.this).setTitle("系統提示:")
			  .setMessage("尊敬的顧客，您的購物車中目前沒有任何商品，是否需要替您重置訂單?(提醒您，若沒有完成結帳手續或使用清空功能重置訂單，將無法於其他店家進行下單)！")
		  		
			  .setPositiveButton("OK",
		            new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
                         	  // Example: oid "0" with sid "0" only reports the order is already
                         	  // empty. Oid "12" with sid "0" is non-empty on both, so it sends the
                         	  // whole-order delete. An empty oid, as when the preference was never
                         	  // set, falls to the reset branch.
                         	  if (chk_oid.equals("0") && chk_sid.equals("0")){
                         		 ShowDialog("系統提示","您的訂單已經是清空狀態！");
                         	  }else if(!chk_oid.equals("") && !chk_sid.equals("") && !chk_oid.equals(null) && !chk_sid.equals(null)){
                         		  
                    		  getData(MyfareStartup.location_str+"/mobile_and/put_ord_del2.php?oid="+chk_oid);
                         	  }else{
                      		  // Writes "0" back so later reads of MYFARE_MOBILE see a cleared
                      		  // order; commit writes synchronously.
                      		  SharedPreferences pref =getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);                         
                      		  SharedPreferences.Editor editor = pref.edit();
                      		editor.putString("chk_oid", "0");
                      		editor.putString("chk_sid", "0");
                      		editor.putString("chk_vname", "0");	
                    		 editor.commit();
                            //執行完清除訂單後,需將main activity的SharedPreferences放入參數，回復到初始值
                   		  chk_oid = "0";
                   		  chk_sid = "0";
                   		  // The fields were reset just above, so this reload asks for oid=0 and
                   		  // vid=0.
                   		  getData(MyfareStartup.location_str+"/mobile_and/get_buy_list.php?oid="+chk_oid+"&vid="+chk_sid);
                   		
                            // Opens the shop list with the extras this screen received plus the
                            // last tapped row, then finishes this screen.
                            Intent intent = new Intent(Myfare_butler_ds_9cdel.this,Myfare_butler_ds_8shoplist.class);
                            intent.putExtra("ktype", g_ktype);
                      	intent.putExtra("ktype2", g_ktype2);
                      	intent.putExtra("surl", g_surl);
                      	intent.putExtra("sfb", g_sfb);
                      	intent.putExtra("sgmaplo", g_sgmaplo);			
                      	intent.putExtra("sgmapla", g_sgmapla);
                      	intent.putExtra("sname", g_sname);	
                      	intent.putExtra("kupon1", g_kupon1);
                      	intent.putExtra("kupon2", g_kupon2);
                      	intent.putExtra("sloc", g_sloc);	
                      	intent.putExtra("stel", g_stel);
                      	intent.putExtra("spay", g_spay);
                      	intent.putExtra("slogi", g_slogi);	
                      	intent.putExtra("snote", g_snote);
                      	intent.putExtra("pcata1", g_pcata1);
                      	intent.putExtra("pname1", g_pname1);	
                      	intent.putExtra("pimg", g_pimg);
                      	intent.putExtra("punit", g_punit);	
                      	intent.putExtra("pstate", g_pstate);
                      	intent.putExtra("pprice", g_pprice);
                      	intent.putExtra("pexp", g_pexp);	
                      	intent.putExtra("pcount1", g_pcount1);
                      	//給訂單暫存編號
                      	intent.putExtra("pid3", g_pid3);	
                      	intent.putExtra("pname3", g_pname3);
                      	intent.putExtra("psum", g_psum);
                      	intent.putExtra("count3", g_count3);
                      	intent.putExtra("pid2", g_pid2);
                          startActivityForResult(intent, 0);
                                 finish(); 		 
                         	  }
                        
		                }})
		         .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
		            	@Override
				        public void onClick(DialogInterface dialog, int which) {
				        }
		        }).show();
		 			 		    }
			 		    // Redraws with the rows just added, or with none.
			 		    mSimpleAdapter.notifyDataSetChanged();   
      }
			  
			  // Single-item delete reply: a count of "0" means nothing was deleted.
			  if  (func.equals("ord_del_detail"))
			  {
			  
		 			    dtype=jFile.getString("count");
		 			    if (dtype.equals("0")){
		 			    	 ShowDialog("系統提示","刪除失敗。");
		 			    }else{
							 new AlertDialog.Builder(Myfare_butler_ds_9cdel.this).setTitle("系統提示:")
							 .setMessage(g_pname3+"訂購已刪除！")
						  		
							  .setPositiveButton("OK",
						            new DialogInterface.OnClickListener() {
						                public void onClick(DialogInterface dialog, int whichButton) {
		 	                  		  // mList was already cleared when this reply arrived, so the
		 	                  		  // list stays empty until this reload returns.
		 	                  		  getData(MyfareStartup.location_str+"/mobile_and/get_buy_list.php?oid="+chk_oid+"&vid="+chk_sid);

						                }})
						   .show();
		 			    }
			  }
				  
				  if  (func.equals("ord_del"))
				  {
		 			    // Reparses the same body; an all_count of "0" means the clear failed.
		 			    JSONObject jFile2 = new JSONObject(result);
		 			    
		 			    del_count=jFile2.getString("all_count");
		 			   
		 			    if (del_count.equals("0")){
		 			    	 ShowDialog("系統提示","無法清空訂單！");
		 			    }else{
							 new AlertDialog.Builder(Myfare_butler_ds_9cdel.this).setTitle("系統提示:")
							 .setMessage("訂單已清空！")
						  		
							  .setPositiveButton("OK",
						            new DialogInterface.OnClickListener() {
						                public void onClick(DialogInterface dialog, int whichButton) {
		 	                  		  // Only the stored preferences are reset here, not chk_oid
		 	                  		  // and chk_sid, before the screen finishes.
		 	                  		  SharedPreferences pref =getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);                         
	                        		  SharedPreferences.Editor editor = pref.edit();
	                        		  editor.putString("chk_oid", "0");
	                        		  editor.putString("chk_sid", "0");
	                        		  editor.putString("chk_vname", "0");	
		                        	  
	                        		  editor.commit();    	
		                	  			        	  
	                          		  finish();		   
		                  		  
						                }})
						   .show();
		 			    }
				  }
			  
			  
      
 	 }
	

	// Reached for a null or empty body and for any non-JSON exception thrown while handling a
	// reply.
	public void onFail() {
		ShowDialog("系統提示", "無法連線請確認網路連線!");
	}
};

@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);

setContentView(R.layout.main_butler_ds_9cdel);

// Missing keys default to "", which the empty-cart prompt treats as a reset case rather than a
// delete.
SharedPreferences preferences=getSharedPreferences("MYFARE_MOBILE",Context.MODE_PRIVATE);
chk_oid=preferences.getString("chk_oid","");
chk_sid=preferences.getString("chk_sid","");
chk_vname=preferences.getString("chk_vname","");

Intent intents = this.getIntent();
// The launching intent must carry extras, because getExtras() is dereferenced directly. A missing
// key just stores null.
g_ktype =(String)intents.getExtras().get("ktype");
g_ktype2 =(String)intents.getExtras().get("ktype2");
g_surl =(String)intents.getExtras().get("surl");
g_sfb =(String)intents.getExtras().get("sfb");
g_sgmaplo =(String)intents.getExtras().get("sgmaplo");
g_sgmapla =(String)intents.getExtras().get("sgmapla");
g_sname =(String)intents.getExtras().get("sname");
g_kupon1 =(String)intents.getExtras().get("kupon1");
g_kupon2 =(String)intents.getExtras().get("kupon2");
g_sloc =(String)intents.getExtras().get("sloc");
g_stel =(String)intents.getExtras().get("stel");
g_spay =(String)intents.getExtras().get("spay");
g_slogi =(String)intents.getExtras().get("slogi");
g_snote =(String)intents.getExtras().get("snote");
g_pcata1 =(String)intents.getExtras().get("pcata1");
g_pcata1name =(String)intents.getExtras().get("pcata1name");
g_pname1=(String)intents.getExtras().get("pname1");
g_pid=(String)intents.getExtras().get("pid");
g_mode=(String)intents.getExtras().get("mode");
g_pimg=(String)intents.getExtras().get("pimg");
g_punit=(String)intents.getExtras().get("punit");
g_pstate=(String)intents.getExtras().get("pstate");
g_pprice=(String)intents.getExtras().get("pprice");
g_pexp=(String)intents.getExtras().get("pexp");
g_pcount1=(String)intents.getExtras().get("pcount1");
g_opentime=(String)intents.getExtras().get("opentime");
g_spic=(String)intents.getExtras().get("spic");
g_freight_cost=(String)intents.getExtras().get("freight_cost");
g_sid=(String)intents.getExtras().get("sid");
g_pid2=intents.getExtras().getString("pid2");

		// 取得ListView物件
		mListView = (ListView) findViewById(R.id.main_butler_art_2cata_listview1);
		// The header takes list position 0, so row i of mList appears at position i+1.
		mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_butler_art_2cata_list_title, null));

		// The request is asynchronous and its callback runs on the main thread after onCreate
		// returns. So the adapter created below exists by the time OnSuccess uses it.
		getData(MyfareStartup.location_str+"/mobile_and/get_buy_list.php?oid="+chk_oid+"&vid="+chk_sid);

		// Only pname, count and psum are bound to text views; pid3 stays in each map for the click
		// handler.
		mSimpleAdapter  = new SpecialAdapter(this,
				mList, // 必须为List<? extends Map<String, ?>>, 这里就是数据来源
				R.layout.main_butler_ds_9cdel_list, // Item的布局文件的ID

				new String[] { "pname","count", // 是Map的key
						"psum"

				}, new int[] { R.id.main_butler_hsr_route_list_textView1,
						// 用来显示Map中键对应的图片或文字等
						// 的布局资源ID
						R.id.main_butler_hsr_route_list_textView3,
						R.id.main_butler_hsr_route_list_textView5
						

				});

		mListView.setItemsCanFocus(true);
		
		
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);

		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						try{
						// getItemAtPosition goes through the header-aware wrapper, so a tap on the
						// header yields null and the get below throws. The empty catch ignores
						// that tap.
						HashMap<String,String> select=(HashMap<String,String>)parent.getItemAtPosition(position);
						
						g_pname3=select.get("pname"); 
						g_count3=select.get("count");
						g_pid3=select.get("pid3");
						g_psum=select.get("psum");
						
				  	///刪除品項
						 new AlertDialog.Builder(Myfare_butler_ds_9cdel.this).setTitle("系統提示")
						  .setMessage("是否要刪除"+g_pname3+"之訂單?")
			                 .setPositiveButton("確定",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									
			                     		// Deletes the tapped item by its pid3 within the current
			                     		// order.
			                     		getData(MyfareStartup.location_str+"/mobile_and/put_ord_del_detail2.php?oid="+chk_oid+"&pid="+g_pid3);			                  
			                }
			                 })
			
			                 .setNegativeButton("取消",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
			                   }
			               }).show();

					
				} catch (Exception e) {
					
					}
				} });
		
		}
	

	/**
	 * An AsyncTask instance can execute only once, so each call builds a new RemoteProc. Several
	 * calls can run at once, and their replies reach dc in completion order.
	 */
	public void getData(String url) {
		RemoteProc remoteProc = new RemoteProc(Myfare_butler_ds_9cdel.this, dc);
		remoteProc.execute(url);
	}

	/**
	 * A null title or msg makes toString throw, and the empty catch then drops the dialog without
	 * notice.
	 */
	public void ShowDialog(String title, String msg) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title.toString());
			builder.setMessage(msg.toString());
			builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {	
				public void onClick(DialogInterface dialog,int which){}
			});			
			builder.show();

		} catch (Exception e) {

		}

	}
	


	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  
		// Result code 2 from the started screen is passed up and closes this one too, so a chain
		// of screens can close together.
		if(resultCode == 2){
		this.setResult(2);

			this.finish();
	
		}
	 }
	


	//使用SimpleAdapter将数据映射到ListView上
	public class SpecialAdapter extends SimpleAdapter {
		private int[] colors = new int[] { 0x000000FF, 0xCFFFFFFF };

		public SpecialAdapter(Context context,
				List<HashMap<String, String>> items, int resource,
				String[] from, int[] to) {
			super(context, items, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Binding is left entirely to SimpleAdapter; the row view is returned as built.
			View view = super.getView(position, convertView, parent);

			HashMap<String, String> item = mList.get(position);

			return view;
		}
	}
	
}
