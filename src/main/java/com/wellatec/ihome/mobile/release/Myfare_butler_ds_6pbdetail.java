/*
 * Shows one product's details, taken from the intent extras set by the previous screen, and loads
 * a related list from the server. onCreate copies every extra into the g_ fields and fills the
 * product views. It picks labels and button visibility from pstate and ktype, then calls getData,
 * which runs RemoteProc off the UI thread and hands the response body to resultCallback.
 * resultCallback starts an image download and refills mList, the list that SpecialAdapter reads.
 * Three buttons forward the same extras to the next screens, and onActivityResult passes result
 * codes 2 and 4 back up by finishing this screen.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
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

public class Myfare_butler_ds_6pbdetail extends Activity {
	public String src2;
	/**
	 * Built in onCreate over mList before getData is called, so it already exists when
	 * resultCallback calls notifyDataSetChanged on it.
	 */
	private SpecialAdapter mSimpleAdapter; 
	private ListView mListView;
	/**
	 * Each pass of the parse loop replaces this with a new map, so the rows in mList never share
	 * one map.
	 */
	private HashMap<String, String> item;
	/**
	 * Backs the list view. resultCallback clears and refills it on the UI thread, and
	 * SpecialAdapter.getView reads rows from it by position. Rows carry the keys time_part,
	 * time_range_s and time_range_e, but only time_part is shown.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	public String time_part, time_range_s, time_range_e;
	public TextView date_dis = null;
	public TextView order_place = null;
	
    public String bhp_order_week;
    public String bhp_art_date;
    public String bhp_art_3cata;
    public String bhp_art_link;
    public String bhp_art_title;
    
    
    public String sTitle;
	public String g_sid; //0 商家ID
	public String g_sname; //1 商家名
	public String g_sloc;
	public String g_stel; //3 商家電話
	public String g_spay;
	public String g_spic; //4 圖
	public String g_surl; //5 網址
	public String g_sfb; //6 Facebook
	public String g_opentime;
	public String g_slogi;
	public String g_snote;
	public String g_sgmaplo;
	public String g_sgmapla;
public String pricex;
public String notex;
public String g_pcata1name;
    
    public String g_kupon1;
    public String g_kupon2;
    public String g_pid;
    public String g_pimg;
    public String g_pname1;
    public String g_online_disc;
    public String g_shop_disc;
    public String g_punit;
    public String g_pstate;
    /**
     * The display label that onCreate derives from g_pstate; it stays null for any pstate value
     * other than the four handled there.
     */
    public String g_pstate2;
    public String g_pprice;
    public String g_pexp;
    public String g_pcount;
    public String g_freight_cost;
    public String g_pid2;
    
    public String g_svid;
    public String g_ktype;
    public String g_ktype2;
    public String g_pcata1;
    public String g_sv;
    public String g_pstatus;
    
    
    Button btn6;
    
    /**
     * Receives the response body from RemoteProc.onPostExecute on the UI thread. A JSONException
     * thrown here is caught and printed by RemoteProc and does not lead to onFail.
     */
    HttpCallback resultCallback = new HttpCallback()
    {
        @Override 
        public void OnSuccess(String strResult) throws JSONException
        {
                    // Emptied before parsing, so each response replaces the rows rather than
                    // adding to them.
                    mList.clear();
            		JSONObject jsonResult = new JSONObject(strResult);
            		// A missing "func" key throws JSONException here, so no image download starts
            		// and no rows are added.
            		String strFunc = jsonResult.getString("func");
            		new HashMap<String, String>();
            		//-----------圖片下載----------
                	src2 = g_pid;
                	String imgPath = src2.replace("../", "");
            		ImageView imgx = (ImageView)findViewById(R.id.main_butler_art_3detail_jpgview1);
            		imgx.setTag(imgPath.trim());
            		new DownloadImageTask((ImageView)findViewById(R.id.main_butler_art_3detail_jpgview1)).execute(src2);
            		//----------------------------
            		if (strFunc.equals("ibon_detail"))
            		{
            			// Each element must have date, position and link keys. A missing key
            			// throws JSONException and stops the loop, leaving the earlier rows in
            			// mList without a notifyDataSetChanged call.
            			JSONArray jsonArray = new JSONArray(jsonResult.getString("data"));
		                for(int i = 0;i < jsonArray.length();i++ )
		                 {
		                    		JSONObject jsonChildObject = jsonArray.getJSONObject(i);
		                    		item = new HashMap<String, String>();
		                    		// The keys are renamed: date becomes time_part (the only one
		                    		// shown), position becomes time_range_s, and link becomes
		                    		// time_range_e.
		                    		item.put("time_part", jsonChildObject.getString("date"));
		                    		item.put("time_range_s", jsonChildObject.getString("position"));
		                    		item.put("time_range_e", jsonChildObject.getString("link"));
		                    		mList.add(item);
		                 }
		                // Needed because mList was changed in place; without it the list view
		                // keeps showing the old rows.
		                mSimpleAdapter.notifyDataSetChanged();
               }
       }
       
        @Override 
        public void onFail() 
        { 
        	// Reached for an empty body, and also for a null body (non-200 status or network
        	// error), because result.equals then throws inside RemoteProc.onPostExecute.
        	ShowDialog ("系統提示","無法連線請確認網路連線!");
        } 
    }; 





	@Override
	protected void onCreate(Bundle savedInstanceState) {   
		super.onCreate(savedInstanceState);
		// Must come before the findViewById calls below, which return views from this layout.
		setContentView(R.layout.main_butler_ds_6pbdetail);
		Log.v("Tag", "6收到");

        //----get傳入的資料----
        Intent mainIntent = this.getIntent(); 
        // getExtras() is dereferenced for every key, so this screen has to be started with extras.
        // A missing key only leaves its field null, but g_pstate, g_ktype and g_ktype2 are
        // dereferenced later in onCreate.
        g_ktype =  (String) mainIntent.getExtras().get("ktype");
        g_ktype2 =  (String) mainIntent.getExtras().get("ktype2");
        
        g_sid = (String) mainIntent.getExtras().get("sid");
        g_sname = (String) mainIntent.getExtras().get("sname");
        g_sloc = (String) mainIntent.getExtras().get("sloc");
        g_stel = (String) mainIntent.getExtras().get("stel");
        g_spay = (String) mainIntent.getExtras().get("spay");
        g_spic = (String) mainIntent.getExtras().get("spic");
        g_surl = (String) mainIntent.getExtras().get("surl");
        g_sfb = (String) mainIntent.getExtras().get("sfb"); 
        g_opentime = (String) mainIntent.getExtras().get("opentime"); 
        g_slogi = (String) mainIntent.getExtras().get("slogi"); 
        g_snote = (String) mainIntent.getExtras().get("snote"); 
        g_sgmaplo = (String) mainIntent.getExtras().get("sgmaplo"); 
        g_sgmapla = (String) mainIntent.getExtras().get("sgmapla"); 
        
    	g_kupon1 = (String) mainIntent.getExtras().get("kupon1");
    	g_kupon2 = (String) mainIntent.getExtras().get("kupon2");
        g_pcata1 = (String) mainIntent.getExtras().get("pcata1");
        g_pname1 = (String) mainIntent.getExtras().get("pname1");
    	g_svid = (String) mainIntent.getExtras().get("svid");
    	g_online_disc = (String) mainIntent.getExtras().get("online_disc");
    	g_shop_disc = (String) mainIntent.getExtras().get("shop_disc");
    	
        g_pid = (String) mainIntent.getExtras().get("pid");
        g_pimg = (String) mainIntent.getExtras().get("pimg");
        g_punit = (String) mainIntent.getExtras().get("punit");
    	g_pstate = (String) mainIntent.getExtras().get("pstate");
    	g_pprice = (String) mainIntent.getExtras().get("pprice");
    	g_pexp = (String) mainIntent.getExtras().get("pexp");
    	g_pcount = (String) mainIntent.getExtras().get("pcount");
    	g_freight_cost = (String) mainIntent.getExtras().get("freight_cost");
        g_pid2 = (String) mainIntent.getExtras().get("pid2");
    	g_sv = (String) mainIntent.getExtras().get("sv");
    	    	
        mListView = (ListView) findViewById(R.id.main_butler_art_3detail_listview1); 
        // The header is added before setAdapter below, the order ListView requires on older
        // Android versions.
        mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_butler_art_3detail_list_title, null));
        
        //----顯示產品資料----
        //產品名
        TextView tv = (TextView) findViewById(R.id.main_butler_ds_pname1);
    	tv.setText(g_pname1);
        //單位
        tv = (TextView) findViewById(R.id.main_butler_ds_unit);
    	tv.setText(g_punit);
    	    	
        //價格
        tv = (TextView) findViewById(R.id.main_butler_ds_pprice);
    	tv.setText(g_pprice);
    
        //狀態
    	if (g_pstate.equals("0")) {
    		g_pstate2 = "已下架"; 
	        tv = (TextView) findViewById(R.id.count1);
	        tv.setVisibility(View.GONE);
	        tv = (TextView) findViewById(R.id.count2);
	        tv.setVisibility(View.GONE);
		} else if (g_pstate.equals("50")) {
			g_pstate2 = "缺貨中"; 
			tv = (TextView) findViewById(R.id.count2);
		    tv.setText("0");
		} else if (g_pstate.equals("100")) {
			g_pstate2 = "供貨中"; 
			tv = (TextView) findViewById(R.id.count2);
		    tv.setText(g_sv);
		} else if (g_pstate.equals("-100")) {
			g_pstate2 = "已刪除"; 
	        tv = (TextView) findViewById(R.id.count1);
	        tv.setVisibility(View.GONE);
	        tv = (TextView) findViewById(R.id.count2);
	        tv.setVisibility(View.GONE);
		}

        tv = (TextView) findViewById(R.id.main_butler_ds_pstate);
    	tv.setText(g_pstate2);
        tv = (TextView) findViewById(R.id.main_butler_ds_pnote);
    	tv.setText(g_pexp);
    	
        tv = (TextView) findViewById(R.id.main_butler_ds_online_disc);
    	// ktype "1" is online and shows online_disc with an online price label; "0" is in-store
    	// and shows shop_disc with an in-store label. Any other value leaves both views as the
    	// layout sets them.
    	if (g_ktype.equals("1")) {
    		 tv.setText(g_online_disc);
    		 tv = (TextView) findViewById(R.id.main_butler_art_3detail_textView93);
    		 tv.setText("線上優惠價(NTD)：");
		} else if (g_ktype.equals("0")) {
			 tv.setText(g_shop_disc);
    		 tv = (TextView) findViewById(R.id.main_butler_art_3detail_textView93);
    		 tv.setText("到店優惠價(NTD)：");
		}
    	
    	
    	
    	
          // Binds only time_part, to the single text view in each row of main_butler_hsr_time.
          mSimpleAdapter = new SpecialAdapter(this, mList,
                R.layout.main_butler_hsr_time,
                new String[] {"time_part"}, new int[] {R.id.main_butler_hsr_time_list_textView1});
        mListView.setItemsCanFocus(true);
        mListView.setAdapter(mSimpleAdapter);              
        mListView.setTextFilterEnabled(true);
        
		// The query is built by plain concatenation. svid goes into the URL as received, and
		// pcata1 is URL-encoded.
		getData(MyfareStartup.location_str + "/mobile_and/get_product_list_Mer2.php?vid=" + g_svid + "&ptype="+URLEncoder.encode(String.valueOf(g_pcata1)));
 
		
		        // Opens the shop-list screen with slcode "7". Its result comes back through
		        // onActivityResult.
		        btn6 = (Button)findViewById(R.id.main_butler_ds_shoplist_btn);  
		        btn6.setOnClickListener(new View.OnClickListener() {  
		            public void onClick(View v) {  
		            	Intent it = new Intent(Myfare_butler_ds_6pbdetail.this,Myfare_butler_ds_8shoplist.class);
		            	it.putExtra("slcode", "7");
		            	startActivityForResult(it,0);     
		            }  
		        });  
		    	// The shop-list button is shown for every ktype except "0".
		    	if (g_ktype.equals("0")) {
		    		btn6.setVisibility(View.GONE);
				} else {
					btn6.setVisibility(View.VISIBLE);
				}
		

		        ImageButton btn_1st = (ImageButton)findViewById(R.id.main_butler_hsr_place_imbtn2);
		        // Integer.valueOf throws NumberFormatException when ktype2 is null or not numeric.
		        // When it is 6 the button is hidden, but its listener is still attached below.
		        if (Integer.valueOf(g_ktype2) == 6) {
		        	btn_1st.setVisibility(View.GONE);
				}
		       
		        btn_1st.setOnClickListener(new View.OnClickListener() {  
		            public void onClick(View v) {  
		            	// Both branches forward the same extras (not sv) to the online or in-store
		            	// screen, then set result 3 and finish, so this screen is replaced rather
		            	// than stacked. Any ktype other than "1" or "0" makes the click do
		            	// nothing.
		            	if (g_ktype.equals("1")) { //線上
			            	Intent it = new Intent(Myfare_butler_ds_6pbdetail.this,Myfare_butler_ds_4aonline.class);
			            	it.putExtra("ktype", g_ktype);
			            	it.putExtra("ktype2", g_ktype2);
			            	it.putExtra("sid", g_sid);
			            	it.putExtra("sname", g_sname);
			            	it.putExtra("sloc", g_sloc);
			            	it.putExtra("stel", g_stel);
			            	it.putExtra("spay", g_spay);
			            	it.putExtra("spic", g_spic);
			            	it.putExtra("surl", g_surl);
			            	it.putExtra("sfb", g_sfb);
			            	it.putExtra("opentime", g_opentime);
			            	it.putExtra("slogi", g_slogi);
			            	it.putExtra("snote", g_snote);
			            	it.putExtra("sgmaplo", g_sgmaplo);
			            	it.putExtra("sgmapla", g_sgmapla);
			            	it.putExtra("kupon1", g_kupon1);
			            	it.putExtra("kupon2", g_kupon2);
			            	it.putExtra("pcata1", g_pcata1);
			            	it.putExtra("pid", g_pid);
			            	
			            	it.putExtra("online_disc", g_online_disc);
			            	it.putExtra("shop_disc", g_shop_disc);
			            	it.putExtra("pname1", g_pname1);
			            	it.putExtra("punit", g_punit);
			            	it.putExtra("pstate", g_pstate);
			            	it.putExtra("pprice", g_pprice);
			            	it.putExtra("pexp", g_pexp);
			            	it.putExtra("pcount", g_pcount);
			            	it.putExtra("freight_cost", g_freight_cost);
			            	it.putExtra("pid2", g_pid2);

		            		startActivityForResult(it,0);  
		            		// setResult comes before finish so that the caller receives 3 when
		            		// this screen closes.
		            		setResult(3);
		            		finish();
		            		
							} else if (g_ktype.equals("0")) { //實體
				            	Intent it = new Intent(Myfare_butler_ds_6pbdetail.this,Myfare_butler_ds_4bentity.class);
				            	it.putExtra("ktype", g_ktype);
				            	it.putExtra("ktype2", g_ktype2);
				            	it.putExtra("sid", g_sid);
				            	it.putExtra("sname", g_sname);
				            	it.putExtra("sloc", g_sloc);
				            	it.putExtra("stel", g_stel);
				            	it.putExtra("spay", g_spay);
				            	it.putExtra("spic", g_spic);
				            	it.putExtra("surl", g_surl);
				            	it.putExtra("sfb", g_sfb);
				            	it.putExtra("opentime", g_opentime);
				            	it.putExtra("slogi", g_slogi);
				            	it.putExtra("snote", g_snote);
				            	it.putExtra("sgmaplo", g_sgmaplo);
				            	it.putExtra("sgmapla", g_sgmapla);
				            	it.putExtra("kupon1", g_kupon1);
				            	it.putExtra("kupon2", g_kupon2);
				            	it.putExtra("pcata1", g_pcata1);
				            	it.putExtra("pid", g_pid);
				            	
				            	it.putExtra("online_disc", g_online_disc);
				            	it.putExtra("shop_disc", g_shop_disc);
				            	it.putExtra("pname1", g_pname1);
				            	it.putExtra("punit", g_punit);
				            	it.putExtra("pstate", g_pstate);
				            	it.putExtra("pprice", g_pprice);
				            	it.putExtra("pexp", g_pexp);
				            	it.putExtra("pcount", g_pcount);
				            	it.putExtra("freight_cost", g_freight_cost);
				            	it.putExtra("pid2", g_pid2);

			            		startActivityForResult(it,0);  
			            		setResult(3);
			            		finish();
							}
		            }  
		        }); 		    
		       		        
		    	
		        Button btn7 = (Button)findViewById(R.id.main_butler_ds_buyit_btn);  
		        btn7.setOnClickListener(new View.OnClickListener() {  
		            public void onClick(View v) {  
		            	//實體沒結帳專區
		            	if (g_ktype.equals("0")) {
		            		ShowDialog("系統提示", "尊敬的顧客您好，到店商品無法線上選購，敬請臨櫃親洽即可享有優惠！");
							return;
						}
		            	
		            	//上架產品才能結帳
		            	if (!g_pstate.equals("100")) {
		            		ShowDialog("系統提示", "尊敬的顧客，很抱歉，目前無法選購此產品！");
			            	return;
		            		
						} 
		            	
		                //計算產品金額資訊----
		            	Intent it = new Intent(Myfare_butler_ds_6pbdetail.this,Myfare_butler_ds_7pcount.class);
		            	it.putExtra("ktype", g_ktype);
		            	it.putExtra("ktype2", g_ktype2);
		            	
		            	it.putExtra("sid", g_sid);
		            	it.putExtra("sname", g_sname);
		            	it.putExtra("sloc", g_sloc);
		            	it.putExtra("stel", g_stel);
		            	it.putExtra("spay", g_spay);
		            	it.putExtra("spic", g_spic);
		            	it.putExtra("surl", g_surl);
		            	it.putExtra("sfb", g_sfb);
		            	it.putExtra("opentime", g_opentime);
		            	it.putExtra("slogi", g_slogi);
		            	it.putExtra("snote", g_snote);
		            	it.putExtra("sgmaplo", g_sgmaplo);
		            	it.putExtra("sgmapla", g_sgmapla);
		            	it.putExtra("kupon1", g_kupon1);
		            	it.putExtra("kupon2", g_kupon2);
		            	it.putExtra("pcata1", g_pcata1);
		            	it.putExtra("pid", g_pid);
		            	
		            	it.putExtra("online_disc", g_online_disc);
		            	it.putExtra("shop_disc", g_shop_disc);
		            	it.putExtra("pname1", g_pname1);
		            	it.putExtra("punit", g_punit);
		            	it.putExtra("pstate", g_pstate);
		            	it.putExtra("pprice", g_pprice);
		            	it.putExtra("pexp", g_pexp);
		            	it.putExtra("pcount", g_pcount);
		            	it.putExtra("freight_cost", g_freight_cost);
		            	it.putExtra("pid2", g_pid2);
		            	it.putExtra("sv", g_sv);
		                    		
	            		startActivityForResult(it,0);  
		            }  
		        });  
		    	// Like btn6, the buy button is hidden only for ktype "0".
		    	if (g_ktype.equals("0")) {
		    		btn7.setVisibility(View.GONE);
				} else {
					btn7.setVisibility(View.VISIBLE);
				}			        
		    	
  }

		
    /**
     * Fetches one image off the UI thread and sets it on the ImageView given to the constructor.
     */
    public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> { 
		        ImageView bmImage; 
		    
		        public DownloadImageTask(ImageView bmImage) { 
		            this.bmImage = bmImage; 
		        } 
		        
		        protected Bitmap doInBackground(String... urls) { 
		            // Only the first URL is used. A bad URL or network error is logged, and the
		            // task returns a null bitmap.
		            String urldisplay = urls[0]; 
		            Bitmap mIcon11 = null; 
		            InputStream in = null; 
		            try { 
		                in = new URL(urldisplay).openStream(); 
		                mIcon11 = BitmapFactory.decodeStream(in); 
		            } 
		            catch (Exception e) { 
		                Log.e("Error", e.getMessage()); 
		                e.printStackTrace(); 
		            } 
		            finally { 
		                // Closed in finally whether decoding worked or not; errors while closing
		                // are ignored.
		                if (in != null) { 
		                    try { in.close(); } catch (Exception ignored) {} 
		                } 
		            } 
		            return mIcon11; 
		        } 
		  
		        /**
		         * Runs on the UI thread. A null result clears the image view.
		         */
		        protected void onPostExecute(Bitmap result) { 
		            try  
		            { 
		                bmImage.setImageBitmap(result); 
		            } 
		            catch (Exception e){} 
		        } 
    } 
	       
	/**
	 * A SimpleAdapter whose getView looks up the current row in the activity's mList by position
	 * and returns the view built by the superclass unchanged.
	 */
	public class SpecialAdapter extends SimpleAdapter {
		private int[] colors = new int[] { 0x000000FF, 0xD00000FF };

		public SpecialAdapter(Context context, List<HashMap<String,String>> items, int resource, String[] from, int[] to) {
		        super(context, items, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {    
				View view = super.getView(position, convertView, parent);

				final HashMap<String, String> item = mList.get(position);
		 		        
		  return view;
		}

     }

		   
	/**
	 * Runs one HTTP GET off the UI thread while showing a progress dialog, then passes the body to
	 * the HttpCallback on the UI thread.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {
		private Context context;
		private ProgressDialog mProgressDialog;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
        HttpCallback callback=null;
		
		public RemoteProc(Context ctx,HttpCallback callback) {
			this.context = ctx;
			this.callback=callback;
			// The dialog is created in the constructor with the given context and shown in
			// onPreExecute. It uses a horizontal bar with a maximum of 100, and onProgressUpdate
			// parses its first string as the bar position.
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// Only the first parameter is used, trimmed before it becomes the request URL.
			String url = params[0].trim();
			HttpGet httpRequest = new HttpGet(url);
			Log.d("DEBUG", params[0].trim());
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try{
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Any status other than 200, or any exception, leaves result null. A 200 response
				// yields the whole body as a string, which may be empty.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// Shut down in finally so that each call releases its own client whether the
				// request succeeded or failed.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}
		
		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		protected void onPostExecute(String result) {
			// Dismissed before the callback runs; a failure to dismiss is ignored so the callback
			// still runs.
			try { mProgressDialog.dismiss(); mProgressDialog = null; }
			catch (Exception e) {}
			try
			{
				// A null result makes equals throw NullPointerException, which the outer catch
				// turns into onFail. So an empty body, a non-200 status and a network error all
				// end in onFail.
				if (!result.equals("")) // 有回傳資料
				{
					try {
						callback.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					callback.onFail();
				}
			}
			catch(Exception e)
			{
				callback.onFail();
			}
			

		}
	}

	/**
	 * Each call creates a new RemoteProc, because an AsyncTask instance can be executed only once.
	 */
	public void getData(String url)
	{
		new RemoteProc(this,resultCallback).execute(url);
	}   
	
	/**
	 * Shows a one-button alert on this activity. The button's listener is empty, so pressing it
	 * only closes the dialog. Any exception while building or showing the alert is swallowed.
	 */
	public void ShowDialog(String title,String message)
    {
    	try
        {
                AlertDialog.Builder dialog = new AlertDialog.Builder(Myfare_butler_ds_6pbdetail.this);
                dialog.setTitle(title.toString());
                dialog.setMessage(message.toString());
                dialog.setPositiveButton("確定",
                        new DialogInterface.OnClickListener()
                        {
                                public void onClick(DialogInterface arg0, int arg1)
                                {
                                }
                        });
                dialog.show();
        }
        catch (Exception e) {  }
    }

    /**
     * Codes 2 and 4 from any screen started here are passed on to this screen's caller, and this
     * screen finishes, unwinding the stack one level. Every other code, including 0 from the back
     * button, leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
            super.onActivityResult(requestCode, resultCode, data); 
            
            if (resultCode==2)
            {
                    setResult(2);
                    finish();
            }
            else if (resultCode==4)
            {
                    setResult(4);
                    finish();
            }
    }
}
