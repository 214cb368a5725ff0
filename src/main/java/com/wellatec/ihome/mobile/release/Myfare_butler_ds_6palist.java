/*
 * Shows one store's products for one category, fetched as JSON from the server, and sends taps on
 * to a product detail screen, a shop list or an ordering screen. onCreate copies store and product
 * values from the launching intent into the g_ fields, requests the product list through
 * RemoteProc, and binds mList to SpecialAdapter. RemoteProc runs the HTTP GET off the main thread
 * and passes the body to an HttpCallback, which rebuilds mList and refreshes the adapter; each row
 * then loads its picture through DownloadImageTask. The g_ fields are shared state: tapping a row
 * overwrites the product fields, and the detail and ordering navigations send them on as extras.
 * Result codes 2, 3 and 4 from child screens are passed back to the caller and close this screen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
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

public class Myfare_butler_ds_6palist extends Activity {
	Button btn6;
	/**
	 * Backing rows for the list. SpecialAdapter is given this same list object, so the callbacks
	 * clear and refill it in place and then call notifyDataSetChanged rather than building a new
	 * adapter.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
	/**
	 * Scratch reference for the row being built in a callback. Each JSON element gets a fresh
	 * HashMap, so rows already added to mList are not overwritten.
	 */
	private HashMap<String, String> item;
	
	public String iintid;
	public String ivip;
	
	//繼承上一支程式的參數
	public String g_ktype;   //快取類別(0:現場服務, 1:網路服務)
	public String g_ktype2;	 //快取類別(6:宅急送)
	public String g_sid;   //賣場代號
	public String g_sname; //賣場名稱
	public String g_sloc;  //賣場位址
	public String g_stel;  //賣場電話
	public String g_spay;  //付費方式
	public String g_spic;  //賣場圖片
	public String g_surl;  //賣場URL
	public String g_sfb;  //賣場fb網址
	public String g_opentime;  //營業時間
	public String g_slogi;
	public String g_snote;  //賣場說明
	public String g_sgmaplo;  //賣場GPS_X
	public String g_sgmapla;  //賣場GPS_Y
	public String g_kupon1;
	public String g_kupon2;
	public String g_pcata1;
	public String g_pname1;
	public String g_online_disc;
	public String g_shop_disc;
	public String g_pid;
	public String g_pimg;
	public String g_pid2;
	public String g_punit;
	public String g_pstate;
	public String g_pprice;
	public String g_pexp;
	public String g_pstatus;
	public String g_sv;
	public String g_pcata1name;
	public String g_pcount;
	public String g_freight_cost;
	
	public String art_link;
	public String art_title;
	public String art_date;
	public String image_img;
	public Bitmap myBitmap;
	public String[] src1;
	public String src2;
	public String art_link2;
	public String art_title2;
	public String art_date2;
	
	public Integer xx = 0;
	
	public String order_time_choice;  //送達時間選擇
	public String bhr_order_time_range_s;  //送達時間範圍起始
	public String bhr_order_time_range_e;  //送達時間範圍結束
	public String bhr_order_place1;  //保管地點1
	public String bhr_order_place2;  //保管地點2
	public String bhr_order_week;  //指定星期
	public String bhr_order_cata;
	public String bhr_order_3cata;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.main_butler_ds_6palist);
            //宣告會員卡 Share Preferences
    		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
    		// Both values default to an empty string when the preference is missing. ivip is later
    		// appended to the product-list query as stored, without going through encodeParam.
    		iintid = settings.getString("iintid", "");
    		ivip = settings.getString("ivip", "");
    		//讀取上個Class所帶的參數
            Intent intent = this.getIntent();	        
	        // getExtras returns null when the intent carries no extras, so this screen has to be
	        // started with its extras set.
	        Bundle args = intent.getExtras();	        
	        g_ktype = (String)args.get("ktype"); 
	        g_ktype2 = (String)args.get("ktype2"); 
	        g_sid = (String)args.get("sid"); 
	        g_sname = (String)args.get("sname"); 
	        g_sloc = (String)args.get("sloc"); 
	        g_stel = (String)args.get("stel"); 
	        g_spay = (String)args.get("spay"); 
	        g_spic = (String)args.get("spic"); 
	        g_surl = (String)args.get("surl"); 
	        g_sfb = (String)args.get("sfb"); 
	        g_opentime = (String)args.get("opentime"); 
	        g_slogi = (String)args.get("slogi"); 
	        g_snote = (String)args.get("snote"); 
	        g_sgmaplo = (String)args.get("sgmaplo"); 
	        g_sgmapla = (String)args.get("sgmapla"); 
	        g_kupon1 = (String)args.get("kupon1"); 
	        g_kupon2 = (String)args.get("kupon2"); 
	        g_pcata1 = (String)args.get("pcata1"); 
	        g_pname1 = (String)args.get("pname1");
	        g_online_disc = (String)args.get("online_disc");
	        g_shop_disc = (String)args.get("shop_disc");
	        g_pid = (String)args.get("pid");
	        g_pimg = (String)args.get("pimg");
	        g_punit = (String)args.get("punit");
	        g_pstate = (String)args.get("pstate");
	        g_pprice = (String)args.get("pprice");
	        g_pexp = (String)args.get("pexp");
	        g_pcount = (String)args.get("pcount");
	        // Extras that are absent come back as null, are stored as null and are forwarded as
	        // null to the next screens.
	        g_freight_cost = (String)args.get("freight_cost");
	        
	        // ktype2 must be decimal integer text, because Integer.valueOf throws
	        // NumberFormatException on null or other text before the screen is built.
	        if (Integer.valueOf(g_ktype2).intValue() == 6)  //宅急送(ktype2=6)時賣場代號用EZGO
	        {
	        	// The replaced store code feeds the product-list query, every product image URL
	        	// and the sid extra passed onward.
	        	g_sid = "EZGO";
	        }
	        
	  	  	// The adapter is created further down. onPostExecute runs on the main thread only
	  	  	// after onCreate returns, so mSimpleAdapter is already set by the time this callback
	  	  	// uses it.
	  	  	HttpCallback callback = new HttpCallback() {
			    @Override
				public void OnSuccess(String rsp) throws JSONException{
			    	mList .clear();
			    	JSONObject j = new JSONObject(rsp);
					// If func is anything other than ProductList, mList stays empty because it was
					// cleared above.
					String func = j.getString("func");
					if (func.equals("ProductList")){
			    		JSONArray arr = new JSONArray(j.getString("data"));
		    			for (int i = 0; i < arr.length(); i++) {
		        			JSONObject j1 = arr.getJSONObject(i);
		        			item = new HashMap<String, String>();
		        			// Every field is required. A missing key throws JSONException, which
		        			// RemoteProc logs and reports through onFail.
		        			item.put("pname", j1.getString("pname"));
		        			// The product id is stored under img because SpecialAdapter and the
		        			// row click both build the picture URL from it.
		        			item.put("img", j1.getString("pid"));
		        			item.put("punit", j1.getString("punit"));
		        			item.put("price", j1.getString("pprice"));
		        			// The server's premark field is stored under pexp, the key the detail
		        			// screen receives.
		        			item.put("pexp", j1.getString("premark"));
		        			item.put("online_disc", j1.getString("online_disc"));
		        			item.put("shop_disc", j1.getString("shop_disc"));
		        			item.put("pstatus", j1.getString("pstatus"));
		        			item.put("sv", j1.getString("sv"));
		        			mList.add(item);
		    			}
		    			mSimpleAdapter.notifyDataSetChanged();
		    		}
			    }
			    @Override
				public void onFail(){		
					ShowDialog("系統提示",  "無法連線請確認網路連線!");
				}
			};
			
			// The same query is sent again through getData below. Each response clears mList
			// before refilling it, so the list shows whichever response arrives last.
			new RemoteProc(this, callback) .execute(new String[]{
					MyfareStartup.location_str + "/mobile_and/get_product_list_Mer2.php?vid=" + encodeParam(g_sid) +  "&ptype=" + encodeParam(g_pcata1) + "&vip=" + ivip});
			
			//定義列表標題
			LayoutInflater inflater02 = LayoutInflater.from(this);
			View inflater_ShaveTopView02 = inflater02.inflate(R.layout.main_butler_ds_6palist_list_title, null);
			
			mListView = (ListView)findViewById(R.id.main_butler_art_2cata_listview1);
	        // The header is added before setAdapter, which older Android versions require. It
	        // takes list position 0, so data rows start at position 1.
	        mListView.addHeaderView(inflater_ShaveTopView02);
	        TextView tv01 = (TextView) this.findViewById(R.id.main_butler_ds_sname);
        	tv01.setText(g_sname);
        	TextView tv02 = (TextView) this.findViewById(R.id.main_butler_ds_pcata);
        	tv02.setText(g_pcata1);	          	        
			// Only pname is bound through from and to, and getView sets that title itself. The
			// other keys are read only by getView's image URL and by the row click handler.
			mSimpleAdapter = new SpecialAdapter(this, mList, R.layout.main_butler_ds_6palist_list, 
	    			new String[] {"pname"}, 
	    			new int[] {R.id.main_butler_hsr_route_list_textView3});

	        mListView.setItemsCanFocus(true);
	        mListView.setAdapter(mSimpleAdapter);
	        mListView.setTextFilterEnabled(true);
	        
	        getData(MyfareStartup.location_str + "/mobile_and/get_product_list_Mer2.php?vid=" + encodeParam(g_sid) +  "&ptype=" + encodeParam(g_pcata1) + "&vip=" + ivip);
	        
	        //**** Button Click--賣場專區入口 ****
			btn6 = (Button) this.findViewById(R.id.main_butler_ds_shoplist_btn);
	        btn6.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
		    	    Intent intent = new Intent();	    	    	
		    		// Opens the shop list with slcode 6. Only the result code that screen returns
		    		// is acted on here, in onActivityResult.
		    		intent.setClass(Myfare_butler_ds_6palist.this, Myfare_butler_ds_8shoplist.class);             	
		            intent.putExtra("slcode", "6");               
		    		startActivityForResult(intent, 0);
			    }
			}); 
			
			//**** Button Click--03
			 ImageButton btn03 = (ImageButton) this.findViewById(R.id.main_butler_hsr_place_imbtn2);
			 // This parses ktype2 the same way as above, so the same precondition holds.
			 if (Integer.valueOf(g_ktype2).intValue() == 6)  //宅急送不用
				{
				 btn03.setVisibility(android.view.View.GONE);  //如果是宅急送不用btn03
				}
	         btn03.setOnClickListener(new Button.OnClickListener(){
			 public void onClick(View v) {
				 // Only ktype 1 and ktype 0 navigate. Any other value makes the button do nothing,
				 // and a null ktype throws here.
				 if (g_ktype.equals("1")) {  	    	    	
			 		Intent intent = new Intent();
					intent.setClass(Myfare_butler_ds_6palist.this, Myfare_butler_ds_4aonline.class);             	
				    intent.putExtra("ktype", g_ktype);  
				    intent.putExtra("ktype2", g_ktype2);  
				    intent.putExtra("sid", g_sid);  
				    intent.putExtra("sname", g_sname);  
				    intent.putExtra("sloc", g_sloc);  
				    intent.putExtra("stel", g_stel);
				    intent.putExtra("spay", g_spay);  
				    intent.putExtra("spic", g_spic);
				    intent.putExtra("surl", g_surl);  
				    intent.putExtra("sfb", g_sfb);  
				    intent.putExtra("opentime", g_opentime);  
				    intent.putExtra("slogi", g_slogi);  
				    intent.putExtra("snote", g_snote);  
				    intent.putExtra("sgmaplo", g_sgmaplo);  
				    intent.putExtra("sgmapla", g_sgmapla);  
				    intent.putExtra("kupon1", g_kupon1);
				    intent.putExtra("kupon2", g_kupon2);
				    intent.putExtra("pcata1", g_pcata1);
				    // If a row was tapped earlier, g_pid and the other product fields hold that
				    // row's values rather than the ones received at start, and g_pid has already
				    // been turned into an image URL.
				    intent.putExtra("pid", g_pid);
				    intent.putExtra("online_disc", g_online_disc);
				    intent.putExtra("shop_disc", g_shop_disc);
				    intent.putExtra("pname1", g_pname1);
				    intent.putExtra("punit", g_punit);
				    intent.putExtra("pstate", g_pstate);
				    intent.putExtra("pprice", g_pprice);
				    intent.putExtra("pexp", g_pexp);
				    intent.putExtra("pcount", g_pcount);
				    intent.putExtra("freight_cost", g_freight_cost);
				    startActivityForResult(intent, 0);
				    // Result 3 is set before finish so the caller receives it. Once this screen is
				    // finished, the screen started here cannot report back to it.
				    setResult(3);
					finish();
			    }
				 else if (g_ktype.equals("0")) {
						Intent intent = new Intent();
						intent.setClass(Myfare_butler_ds_6palist.this, Myfare_butler_ds_4bentity.class);             	
				        intent.putExtra("ktype", g_ktype);  
				        intent.putExtra("ktype2", g_ktype2);  
				        intent.putExtra("sid", g_sid);  
				        intent.putExtra("sname", g_sname);  
				        intent.putExtra("sloc", g_sloc);  
				        intent.putExtra("stel", g_stel); 
				        intent.putExtra("spay", g_spay); 
				        intent.putExtra("spic", g_spic);
					    intent.putExtra("surl", g_surl);  
					    intent.putExtra("sfb", g_sfb);  
					    intent.putExtra("opentime", g_opentime);  
					    intent.putExtra("slogi", g_slogi);  
					    intent.putExtra("snote", g_snote);   
					    intent.putExtra("sgmaplo", g_sgmaplo);  
					    intent.putExtra("sgmapla", g_sgmapla);
					    intent.putExtra("kupon1", g_kupon1);
					    intent.putExtra("kupon2", g_kupon2);
					    intent.putExtra("pcata1", g_pcata1);
					    intent.putExtra("pid", g_pid);
					    intent.putExtra("online_disc", g_online_disc);
					    intent.putExtra("shop_disc", g_shop_disc);
					    intent.putExtra("pname1", g_pname1);
					    intent.putExtra("punit", g_punit);
					    intent.putExtra("pstate", g_pstate);
					    intent.putExtra("pprice", g_pprice);
					    intent.putExtra("pexp", g_pexp);
					    intent.putExtra("pcount", g_pcount);
					    intent.putExtra("freight_cost", g_freight_cost);
					    startActivityForResult(intent, 0);
					    setResult(3);
						finish();
				 	}
		    	    }
				}); 
	          
	          //選取商品項目準備放入購物車
	          mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        	  try {	            		  
		                  // Position 0 is the header, whose item is null. Tapping it makes map.get
		                  // throw, and the empty catch ignores the tap. For data rows the header
		                  // offset is handled by getItemAtPosition.
		                  HashMap<String,String> map = (HashMap<String,String>)parent.getItemAtPosition(position);
					      g_pname1 = map.get("pname");	 
					      // For example, with sid EZGO and img A01 this becomes location_str
					      // followed by /product/EZGO/A01. That is the same URL SpecialAdapter
					      // loads for that row's picture.
					      g_pid = MyfareStartup.location_str + "/product/" + g_sid + "/" + map.get("img"); 
					      g_pid2 = map.get("img");  //商品編號
					      g_punit = map.get("punit");
					      g_pprice = map.get("price");
					      g_pexp = map.get("pexp");
					      g_online_disc = map.get("online_disc");
					      g_shop_disc = map.get("shop_disc");
					      g_pstate = map.get("pstatus");
					      g_sv = map.get("sv");
					      
						   Intent intent = new Intent();             	
					       intent.setClass(Myfare_butler_ds_6palist.this, Myfare_butler_ds_6pbdetail.class);
					       intent.putExtra("ktype", g_ktype);  
					       intent.putExtra("ktype2", g_ktype2);  
					       intent.putExtra("sid", g_sid);  
					       intent.putExtra("sname", g_sname); 
					       intent.putExtra("sloc", g_sloc);  
					       intent.putExtra("stel", g_stel); 
					       intent.putExtra("spay", g_spay); 
					       intent.putExtra("spic", g_spic);
						   intent.putExtra("surl", g_surl);  
						   intent.putExtra("sfb", g_sfb);  
						   intent.putExtra("opentime", g_opentime);  
						   intent.putExtra("slogi", g_slogi);  
						   intent.putExtra("snote", g_snote);   
						   intent.putExtra("sgmaplo", g_sgmaplo);  
						   intent.putExtra("sgmapla", g_sgmapla);
					       intent.putExtra("kupon1", g_kupon1);
					       intent.putExtra("kupon2", g_kupon2);					        
					       intent.putExtra("pcata1", g_pcata1);
					       intent.putExtra("pid", g_pid);
					       intent.putExtra("pid2", g_pid2);
					       intent.putExtra("online_disc", g_online_disc);
					       intent.putExtra("shop_disc", g_shop_disc);
					       intent.putExtra("pname1", g_pname1);
					       intent.putExtra("punit", g_punit);
					       intent.putExtra("pstate", g_pstate);
					       intent.putExtra("pprice", g_pprice);
					       intent.putExtra("pexp", g_pexp);
					       intent.putExtra("pcount", g_pcount);
					       intent.putExtra("freight_cost", g_freight_cost);
					       intent.putExtra("sv", g_sv);
			               // requestCode 0 is not checked. onActivityResult reacts only to the
			               // result code.
			               startActivityForResult(intent, 0);	
	            	    }  
	            	    catch (Exception e){}
		
		 	        }
		          });
	}
	/**
	 * Applies the same parsing as the callback in onCreate to any URI, replacing mList with the
	 * ProductList rows of the response and showing the connection alert on failure.
	 */
	public void getData(String uri){
		 HttpCallback callback = new HttpCallback() {
			    @Override
				public void OnSuccess(String rsp) throws JSONException{					
					mList.clear();
					JSONObject j = new JSONObject(rsp);
					String func = j.getString("func");
					if (func.equals("ProductList")){
			    		JSONArray arr = new JSONArray(j .getString("data"));
		    			for (int i = 0; i < arr .length(); i++) {
		        			JSONObject j1 = arr.getJSONObject(i);
		        			item = new HashMap<String, String>();
		        			item.put("pname", j1.getString("pname"));
		        			item.put("img", j1.getString("pid"));
		        			item.put("punit", j1.getString("punit"));
		        			item.put("price", j1.getString("pprice"));
		        			item.put("pexp", j1.getString("premark"));
		        			item.put("online_disc", j1.getString("online_disc"));
		        			item.put("shop_disc", j1.getString("shop_disc"));
		        			item.put("pstatus", j1.getString("pstatus"));
		        			item.put("sv", j1.getString("sv"));
		        			mList.add(item);
		    			}
		    			mSimpleAdapter .notifyDataSetChanged();
		    		}  
			    }
			    @Override
				public void onFail(){		
					ShowDialog("系統提示",  "無法連線請確認網路連線!");
				}
			};
			new RemoteProc(this, callback) .execute(new String[]{uri});
	}
	
	/**
	 * Percent-encodes a query value as UTF-8, so a category of "A B" is sent as A+B. A null value
	 * becomes the text null through String.valueOf.
	 */
	private String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	
	/**
	 * Shows a one-button alert. The empty listener still closes the dialog, because AlertDialog
	 * buttons dismiss it by default. Any exception, such as one from a null title, is swallowed
	 * and no dialog appears.
	 */
	public void ShowDialog(String title,  String message){ 	
		try{ //顯示訊息對話框
			AlertDialog.Builder builder = new AlertDialog.Builder(this);		
			builder.setTitle(title.toString());			
			builder.setMessage(message.toString());			
			builder.setPositiveButton("確定",new DialogInterface.OnClickListener(){		
				@Override			
				public void onClick(DialogInterface dialog, int which){
								
				}			
			});			
			builder.show();		
		}
		catch(Exception e) {}	
	}
	
	/**
	 * Fetches one URL off the main thread while showing a progress dialog. It then reports to
	 * callback on the main thread: OnSuccess for a non-empty body, onFail otherwise.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {
		private Context context;
		private ProgressDialog mProgressDialog;
		HttpCallback callback = null;

		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

		public RemoteProc(Context context, HttpCallback callback) {
			this.context = context;
			this.callback = callback;
			// The dialog is cancelable, but nothing is attached to cancellation, so dismissing it
			// with back leaves the request running.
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
		protected String doInBackground(String... aurl) {
			// result stays null when the status is not 200 or any exception is thrown, and
			// onPostExecute sends that to onFail.
			String result = null;
			Log.d("DEBUG", aurl[0].trim());
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpGet request = new HttpGet(aurl[0].trim());
				HttpResponse response = client.execute(request);
				int serverResponseCode = response.getStatusLine().getStatusCode();
				if (serverResponseCode == 200) {
					result = EntityUtils.toString(response.getEntity());
				}
		
		
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shutting down the connection manager in finally releases this client's
				// connections on every path. A new client is built for each request.
				client.getConnectionManager().shutdown();
			}
			
	  return result;
		}
	       
	    protected void onProgressUpdate(String... progress) {
	    	
	    	// A progress value must be integer text; the bar's range is 0 to 100.
	    	mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	   
	    }

	    @Override
		protected void onPostExecute(String body) {

	    	try{
	    		// If dismissal throws, the error is ignored so the callback still runs.
	    		mProgressDialog.dismiss();
	            mProgressDialog = null;
	    	}
	    	catch(Exception e)
	    	{
	    		
	    	}
	    	// A null body throws on equals and lands in onFail, just as an empty body does. A
	    	// JSONException from OnSuccess is printed and then reaches onFail. Other
	    	// exceptions from OnSuccess do reach onFail.
	    	try{
	    		
	    		if (!body.equals(""))
	    			try {
	    				callback.OnSuccess(body);
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    				callback.onFail();
	    			}
	    		else
	    			callback.onFail();    		
		     }
	    	catch(Exception e)
	    	{
	    		callback.onFail();
	    	}	    	
        }

	}
	
	/**
	 * Builds each row by hand instead of relying on SimpleAdapter binding. It reads the row's img
	 * and pname from list, which is the same list object given to the superclass.
	 */
	public class SpecialAdapter extends SimpleAdapter {
		private int[] colors = new int[] { 0,
				0xD0FF0000 };

		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		LayoutInflater mInflater;
		private List<? extends Map<String, ?>> list;

		public SpecialAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {

			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			// 获取数据集data

			list = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each time a row
			// is drawn a new image download starts for it.
			convertView = mInflater.inflate(R.layout.main_butler_ds_6palist_list,
					null);

			// Every row needs img and pname. A missing key makes toString throw.
			String pid = list.get(position).get("img").toString();
			String p_title = list.get(position).get("pname").toString();
			
			String imageUrl =  MyfareStartup.location_str + "/product/" + g_sid + "/" + pid;
			
			// 商品圖以背景工作下載
			ImageView imageview2 = (ImageView)convertView.findViewById(R.id.main_butler_ds_img); 
			// The URL reaches the task through the view's tag, and DownloadImageTask reads it back
			// in doInBackground.
			imageview2.setTag(imageUrl.trim());
			new DownloadImageTask().execute(new ImageView[]{imageview2});
			
			((TextView) convertView.findViewById(R.id.main_butler_hsr_route_list_textView3)).setText(p_title);	 
			return convertView;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  //重要!!  這個能把訊息傳到上個物件的onActivityResult 才能執行 finish!!
	    super.onActivityResult(requestCode, resultCode, data);  //重要!!
	    // Codes 2, 3 and 4 are forwarded unchanged to this screen's caller and close it, so a
	    // child can unwind several screens at once. Any other code, including a cancelled return,
	    // leaves this screen open.
	    if(resultCode==2)
	    {
	    	setResult(2);
			this.finish();
	    }
	    if(resultCode==3)
	    {
	    	setResult(3);
			this.finish();
	    }
	    if(resultCode==4)
	    {
	    	setResult(4);
			this.finish();
	    }
	}
	
	/**
	 * Loads the image whose URL is in the ImageView's tag on a background thread, then sets the
	 * bitmap on that same view. A failed load sets null, which clears the view.
	 */
	public class DownloadImageTask extends AsyncTask<ImageView, String, Bitmap> {

	    ImageView imageView = null;

	    @Override
	    protected Bitmap doInBackground(ImageView...imageViews) {
	        this.imageView = imageViews[0];
	        // The tag must be a String, as set in getView, or the cast throws.
	        return download_Image((String)imageView.getTag());
	       
	    }

	    
	     @Override
	    protected void onPostExecute(Bitmap result) {
	    	try{
	    		imageView.setImageBitmap(result);
	    	}
	    	catch(Exception e)
	    	{
	    		
	    	}	    	
	    }

	   
	    /**
	     * Fetches the URL twice. The first stream is decoded only for its size, which allocates no
	     * pixels, and the second is decoded at a quarter of each dimension.
	     */
	    private Bitmap download_Image(String url) {
	        Bitmap bm = null;
	        InputStream is = null;
	        InputStream is2 = null;
	        try
	        {
	            URL aURL = new URL(url);
	            URLConnection conn = aURL.openConnection();
	            conn.connect();
	            
	             // First decode with inJustDecodeBounds=true to check dimensions    
	             final BitmapFactory.Options options = new BitmapFactory.Options();
	             options.inPreferredConfig = Bitmap.Config.RGB_565;
	             options.inJustDecodeBounds = true;
	             options.inPurgeable=true;    
	             options.inInputShareable=true;
	            
	            is = conn.getInputStream();  
	            BufferedInputStream bis = new BufferedInputStream(is);  
	            // With inJustDecodeBounds set, this returns no bitmap and only fills options with
	            // the image's width and height.
	            BitmapFactory.decodeStream(bis, null, options);
	           				                
				URL aURL2 = new URL(url);
				URLConnection conn2 = aURL2.openConnection(); 
				conn2.connect();
				
				BitmapFactory.Options options2 = new BitmapFactory.Options();
				options2.inPreferredConfig = Bitmap.Config.RGB_565;
				options2.inPurgeable=true;    
				options2.inInputShareable=true;
				// Example: an 800 by 600 image decodes to 200 by 150. At two bytes per pixel in
				// RGB_565 that is 60,000 bytes.
				options2.inSampleSize=4;
				
				is2 = conn2.getInputStream();  
	          	BufferedInputStream bis2 = new BufferedInputStream(is2);    
	          	bm = BitmapFactory.decodeStream(bis2, null, options2);
	    			         
	            bis.close();
	            is.close();
	    		     
	            bis2.close();
	            is2.close();
	           
	        }
	        catch (IOException e)
	        {
	        	// Only IOException, which includes a malformed URL, is caught, and bm then stays
	        	// null.
	        	Log.e("Hub", "Error getting the image from server : " + e.getMessage().toString());
	        }
	        finally
	        {
	            // The streams are closed again here so they are released even when an exception
	            // skipped the closes above. closeStream ignores null and any close failure.
	            closeStream(is);
	            closeStream(is2);
	        }
	        return bm;
	    }

	    private void closeStream(InputStream in) {
	        if (in != null) {
	            try {
	                in.close();
	            } catch (IOException e) {
	            }
	        }
	    }
	}
}
