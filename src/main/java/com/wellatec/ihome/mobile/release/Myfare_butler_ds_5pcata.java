/*
 * Shows one merchant's product categories and opens the product list for the category the user
 * taps. onCreate copies the merchant and product extras into fields, starts an asynchronous GET
 * through RemoteProc, and wires up the list and the shop-list button. RemoteProc downloads the
 * body off the UI thread and hands it to the shared callback, which rebuilds mList from the JSON
 * and refreshes SpecialAdapter. A tap forwards every stored extra plus the chosen category to
 * Myfare_butler_ds_6palist, and result codes 2 and 3 coming back are passed up while this screen
 * closes.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_ds_5pcata extends Activity {

	/**
	 * Filled once from the intent in onCreate and forwarded unchanged on a category tap, except
	 * g_sid, which may become "EZGO", and g_pcata1, which is taken from the tapped row.
	 */
	public String g_ktype,g_ktype2,g_sid,g_sname,g_sloc,g_stel,g_spay,g_spic,g_surl,g_sfb,g_slogi,g_opentime,g_snote,g_sgmaplo,g_sgmapla,g_kupon1,g_kupon2;
	public String g_pcata1,g_pname1,g_svid,g_online_disc,g_shop_disc,g_pid,g_pimg,g_punit,g_pstate,g_pprice,g_pexp,g_pcata1name,g_pcount,g_freight_cost;
	public String art_link,art_title,art_date,art_link2,art_title2,art_date2;
	public String bhr_order_cata,bhr_order_week,bhr_order_time_range_s,bhr_order_time_range_e;
	public String bhr_order_3cata,bhr_order_place1,bhr_order_place2,order_time_choice;
	/**
	 * Backing rows for the adapter; each map holds the single key "pcata1". The adapter keeps this
	 * same list object, so the callback must change it in place rather than replace it.
	 */
	private ArrayList<HashMap<String,String>>	mList = new ArrayList<HashMap<String,String>>();
	private SpecialAdapter	mSimpleAdapter;
	private ListView	mListView;
	Button btnShopList;
	private HashMap<String, String> item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_ds_5pcata);

		Intent intent = getIntent();
		// Each extra is read as a String, and a key the caller did not supply comes back as null.
		g_ktype =(String)intent.getExtras().get("ktype");
		g_ktype2=(String)intent.getExtras().get("ktype2");
		g_sid=(String)intent.getExtras().get("sid");
		g_sname=(String)intent.getExtras().get("sname");
		g_sloc=(String)intent.getExtras().get("sloc");
		g_stel=(String)intent.getExtras().get("stel");
		g_spay=(String)intent.getExtras().get("spay");
		g_spic=(String)intent.getExtras().get("spic");
		g_surl=(String)intent.getExtras().get("surl");
		g_sfb=(String)intent.getExtras().get("sfb");
		g_opentime=(String)intent.getExtras().get("opentime");
		g_slogi=(String)intent.getExtras().get("slogi");
		g_snote=(String)intent.getExtras().get("snote");
		g_sgmaplo=(String)intent.getExtras().get("sgmaplo");
		g_sgmapla=(String)intent.getExtras().get("sgmapla");
		g_kupon1=(String)intent.getExtras().get("kupon1");
		g_kupon2=(String)intent.getExtras().get("kupon2");
		g_pcata1=(String)intent.getExtras().get("pcata1");
		g_pname1=(String)intent.getExtras().get("pname1");
		g_svid=(String)intent.getExtras().get("svid");
		g_online_disc=(String)intent.getExtras().get("online_disc");
		g_shop_disc=(String)intent.getExtras().get("shop_disc");
		g_pid=(String)intent.getExtras().get("pid");
		g_pimg=(String)intent.getExtras().get("pimg");
		g_punit=(String)intent.getExtras().get("punit");
		g_pstate=(String)intent.getExtras().get("pstate");
		g_pprice=(String)intent.getExtras().get("pprice");
		g_pexp=(String)intent.getExtras().get("pexp");
		g_pcount=(String)intent.getExtras().get("pcount");
		g_freight_cost=(String)intent.getExtras().get("freight_cost");
		
		mListView=(ListView) findViewById (R.id.main_butler_art_2cata_listview1);
		//活動設定標題
		mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_butler_ds_5pcata_list_title, null));;
		
		final TextView sname_tv	=(TextView) findViewById(R.id.main_butler_art_2cata_list_title_textView2);
		
		sname_tv.setText(g_sname);//加入商家名稱
	
		// g_ktype2 must parse as a decimal integer. When it is 6, the request and every later
		// forward use the fixed vid "EZGO" instead of the passed sid; any other value, for example
		// 3, queries with the sid from the intent.
		if (Integer.valueOf(g_ktype2).intValue() == 6)
		{
			g_sid ="EZGO";
			getData(MyfareStartup.location_str+"/mobile_and/get_product_type_Mer.php?vid="+g_sid);
		
		} else
		{
			
			getData(MyfareStartup.location_str+"/mobile_and/get_product_type_Mer.php?vid="+g_sid);
				
		}
		// Creating the adapter after getData still works: onPostExecute runs on the main thread
		// only after onCreate returns, so the callback always finds mSimpleAdapter set.
		mSimpleAdapter	= new SpecialAdapter(
				this,
				mList,
				R.layout.main_butler_ds_5pcata_list,
				new String[]{ "pcata1" },
				new int[]{ R.id.main_butler_hsr_route_list_textView3  }
				);
		
		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);
		
		btnShopList = (Button) findViewById(R.id.main_butler_ds_shoplist_btn);
		btnShopList.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent it_MainMenu = new Intent(Myfare_butler_ds_5pcata.this,	Myfare_butler_ds_8shoplist.class);
				it_MainMenu.putExtra("slcode","5");
				// Request code 0; whatever comes back is handled in onActivityResult.
				startActivityForResult(it_MainMenu,0);	
			}									
		});
		//ktype為0時隱藏商家清單按鈕
		if (g_ktype.equals("0"))
		{
			btnShopList.setVisibility(View.GONE);
		}else
		{
			btnShopList.setVisibility(View.VISIBLE);
		}
		// listView ，跳到下一個頁面
		mListView.setOnItemClickListener( new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// getItemAtPosition accounts for the header, so position 1 maps to
					// mList.get(0). The header carries no map, so tapping it leaves item null and
					// the catch below ends the tap without starting anything.
					HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
					g_pcata1 = item.get("pcata1");
					Intent it_MainMenu = new Intent(Myfare_butler_ds_5pcata.this,	Myfare_butler_ds_6palist.class);

					//商家資料
					it_MainMenu.putExtra("ktype",g_ktype);
					it_MainMenu.putExtra("ktype2",g_ktype2);
					it_MainMenu.putExtra("sid",g_sid);
					it_MainMenu.putExtra("sname",g_sname);
					it_MainMenu.putExtra("sloc",g_sloc);
					it_MainMenu.putExtra("stel",g_stel);
					it_MainMenu.putExtra("spay",g_spay);
					it_MainMenu.putExtra("spic",g_spic);
					it_MainMenu.putExtra("surl",g_surl);
					it_MainMenu.putExtra("sfb",g_sfb);
					it_MainMenu.putExtra("opentime",g_opentime);
					it_MainMenu.putExtra("slogi",g_slogi);
					it_MainMenu.putExtra("snote",g_snote);
					it_MainMenu.putExtra("sgmaplo",g_sgmaplo);
					it_MainMenu.putExtra("sgmapla",g_sgmapla);
					it_MainMenu.putExtra("kupon1",g_kupon1);
					it_MainMenu.putExtra("kupon2",g_kupon2);
					
					//目前選取的商品資料
					it_MainMenu.putExtra("pcata1", g_pcata1);
					it_MainMenu.putExtra("pid", g_pid);
					it_MainMenu.putExtra("online_disc", g_online_disc);
					it_MainMenu.putExtra("shop_disc", g_shop_disc);
					it_MainMenu.putExtra("pname1", g_pname1);
					it_MainMenu.putExtra("punit", g_punit);
					it_MainMenu.putExtra("pstate", g_pstate);
					it_MainMenu.putExtra("pprice", g_pprice);
					it_MainMenu.putExtra("pexp", g_pexp);
					it_MainMenu.putExtra("pcount", g_pcount);
					it_MainMenu.putExtra("freight_cost", g_freight_cost);
					
					startActivityForResult(it_MainMenu,0);
					
				} catch (Exception e) {
				}
				
			}
			
		});
	}
	
	
	//遠端要資料	
	HttpCallback callback = new HttpCallback()
	{
		@Override
		public void OnSuccess( String result ) throws JSONException
		{
				// Emptied first so that each response replaces the previous rows instead of adding
				// to them.
				mList.clear();
				JSONObject data = new JSONObject(result);
				if ( data.getString("func").equals("ProductType") )
				{
					// The data field is read as a string and parsed again as an array, so both an
					// embedded array and a quoted array string work. Example:
					// {"func":"ProductType","data":[{"ptype":"A"},{"ptype":"B"}]} gives two rows
					// showing A and B.
					JSONArray jSonRslt = new JSONArray( data.getString("data"));

					for(int idx=0;idx<jSonRslt.length();idx++)
					{
						JSONObject jOb = jSonRslt.getJSONObject(idx);
						// --- Store record in the SimpleAdapter ---
						item = new HashMap<String, String>();
						// ptype is stored under the key pcata1, which the adapter binds to
						// textView3 and the click handler reads back.
						item.put( "pcata1", jOb.getString("ptype") );
					
						mList.add( item );
					}
					mSimpleAdapter.notifyDataSetChanged();
				}
		} //OnSuccess
		@Override
		public void onFail()
		{
			// Reached from onPostExecute when the body is null or empty, or when OnSuccess throws
			// something other than a JSONException.
			ShowDialog("系統提示","無法連線請確認網路連線!");
		}
	};
		
	public void getData(String url)
	{
		// A new task is made for each call, because an AsyncTask instance can run only once.
		new RemoteProc(this,callback).execute(url);		
	}
	
	//遠端通訊
	public class RemoteProc extends AsyncTask<String,String,String>
    {
		private ProgressDialog mProgressDialog;
		private Context context;
		HttpCallback callback = null ;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		public RemoteProc(Context ctx,HttpCallback c)
		{
			context=ctx;
			callback = c;
			mProgressDialog = new ProgressDialog(context);
			// Created here and shown in onPreExecute. With the horizontal style and a max of 100,
			// progress values run from 0 to 100.
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
		}
		
        protected void onPreExecute()
        {
            super.onPreExecute();
            mProgressDialog.show();
        }
        
 		@Override
		protected String doInBackground(String... urlParams) {
			String result = null;
			// Only the first URL is used, and trim removes surrounding whitespace.
			HttpGet httpGet = new HttpGet(urlParams[0].trim());
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// Any other status, for example 404, leaves result null, as does a thrown
				// exception, and onPostExecute then reports a failure.
				if(statusCode == 200)
				{
					HttpEntity httpEntity = httpResponse.getEntity();
					result = EntityUtils.toString(httpEntity);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Each call builds its own client, so shutting down its connection manager here
				// releases the connection whether or not the request succeeded.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

        protected void onProgressUpdate(String... values) {
            // values[0] must be integer text.
            mProgressDialog.setProgress(Integer.parseInt(values[0]));
        }
        
        protected void onPostExecute( String result ) {
        	
        	try {
				// The dialog is dismissed first so it is gone before any failure dialog appears.
				// Errors here are ignored so the result is still handled.
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e) {
			}
			try {
				// A null result throws here and lands in the outer catch, so both null and empty
				// lead to onFail. A JSONException from OnSuccess is only printed, and no dialog is
				// shown.
				if ( !result.equals(""))
				{
					try
					{			
						callback.OnSuccess(result);
					}catch (JSONException e)
					{
						e.printStackTrace();
					}
				} else
				{
					callback.onFail();
				}
				
			} catch (Exception e) {
				callback.onFail();
			}
        }
    }
	
	/**
	 * Builds and shows a one-button alert. The button's listener adds nothing to the default
	 * dismiss, and any exception while building is swallowed.
	 */
	public void ShowDialog(String title,String Mesg) {
		try {
			AlertDialog.Builder Dlg = new AlertDialog.Builder(Myfare_butler_ds_5pcata.this);
			Dlg.setTitle(title.toString());
			Dlg.setMessage(Mesg.toString());
			Dlg.setPositiveButton("確定",
	            	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
					}
				});
			Dlg.show();
	    } catch (Exception e) {
	    }
	}

	/**
	 * getView returns the row that SimpleAdapter builds for the given position.
	 */
	public class SpecialAdapter extends SimpleAdapter {
		private int[] colors = new int[] { 0x000000ff, 0xCFFFFFFF };
		public SpecialAdapter(Context context, List<HashMap<String, String>> items,
				int resource, String[] from, int[] to) {
			super(context, items, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			HashMap<String, String> map = mList.get(position);
			return view;
		}
	}
	@Override
	protected void onActivityResult( int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
		// Result codes 2 and 3 from a child screen are passed to this screen's caller and this
		// screen closes, so the chain of screens unwinds. Any other code, such as RESULT_CANCELED
		// (0) from a back press, keeps it open. requestCode is not checked.
		if ( resultCode == 2)
		{
			setResult(2);
			finish();
		}
		if ( resultCode == 3)
		{
			setResult(3);
			finish();
		}
	}
}
