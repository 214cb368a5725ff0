/*
 * Shows one product's details, which arrive as intent extras, and lets the user pick an order
 * quantity from 0 to 20 in a spinner. On submit it checks the quantity against stock and against
 * the shop already saved in the cart. It then sends an HTTP GET to the order script on the server
 * through RemoteProc, which reports back through the HttpCallback. On an "ok" reply it saves the
 * order and shop ids to shared preferences, opens the shop list screen with the extras passed
 * along, and finishes itself. The g_* fields are shared state: onCreate fills them, the spinner
 * sets g_pcount, and the callback overwrites g_oid and g_sid.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_ds_7pcount extends Activity
{
	private HashMap<String, String> item;
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
	/**
	 * Cleared on each server reply and read by SpecialAdapter.getView by position.
	 */
	private ArrayList<HashMap<String, String>> mList=new ArrayList<HashMap<String, String>>();
	public String sTitle;
	public String  g_ktype,g_ktype2,g_sid,g_sname,g_sloc,g_stel,g_spay,
	g_spic,g_surl,g_sfb,g_opentime,g_slogi,g_snote,g_sgmaplo,g_sgmapla,g_kupon1,g_kupon2,g_pcata1,g_pid,g_online_disc,g_shop_disc,g_pname1,g_punit,g_pstate,g_pprice,g_pexp,g_pid2,g_pcount1;
	public String bhp_art_title,bhp_art_3cata,bhp_art_link,bhp_art_date,g_pcount2;
	public String g_freight_cost;
	//記錄用參數
	public String iintid,ivip,comid;
	/**
	 * Cart state loaded from preferences; chk_sid is the shop whose goods were last put in the
	 * cart, and chk_oid is sent as the order id.
	 */
	public String chk_vname,chk_oid,chk_sid;
	public Context cont;	
	public String notex,time_range_s,time_range_e,g_pcount3,g_sv,g_pimg,src2,pricex;
	public String chk_insert,chk_insert2;
	public String g_oid,g_sid2;
	public TextView date_dis=null,order_place=null;
	//時間
	public int choice_time2;
	public String time_part,bhp_order_week;
	//購買數量
	public int g_pcount=0;

	@Override         
	protected void onCreate(Bundle savedInstanceState)
	{  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_ds_7pcount);

		//全域變數
		cont=Myfare_butler_ds_7pcount.this;
		// The same preferences file the callback writes to, so a cart saved there is seen here on
		// the next visit; missing keys read as empty strings.
		SharedPreferences pres=getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
		iintid=pres.getString("iintid", "");
		ivip=pres.getString("ivip", "");
		comid=pres.getString("comid", "");
		chk_oid=pres.getString("chk_oid", "");
		chk_sid=pres.getString("chk_sid", "");
		chk_vname=pres.getString("chk_vname", "");
		//取得上一個Activity傳來的參數
		Intent intent=getIntent();
		// getExtras() must return a bundle, and every extra read below must be a String, or the
		// cast throws ClassCastException.
		g_ktype=(String)intent.getExtras().get("ktype");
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
		g_pcata1=(String)intent.getExtras().get("pcata1");
		g_pname1=(String)intent.getExtras().get("pname1");
		g_online_disc=(String)intent.getExtras().get("online_disc");
		g_shop_disc=(String)intent.getExtras().get("shop_disc");
		g_pid=(String)intent.getExtras().get("pid");
		g_pimg=(String)intent.getExtras().get("pimg");
		g_punit=(String)intent.getExtras().get("punit");
		g_pstate=(String)intent.getExtras().get("pstate");
		g_pprice=(String)intent.getExtras().get("pprice");
		g_pexp=(String)intent.getExtras().get("pexp");
		// Read from key "pcount", but the outgoing intent writes the chosen quantity under
		// "pcount1".
		g_pcount1=(String)intent.getExtras().get("pcount");
		g_freight_cost=(String)intent.getExtras().get("freight_cost");

		g_pid2=(String)intent.getExtras().get("pid2");

		// Stock count as text; it is shown in count2 and parsed as an int when the button is
		// clicked, so it must hold a plain integer.
		g_sv=(String)intent.getExtras().get("sv");
		mListView=(ListView)findViewById(R.id.main_butler_art_3detail_listview1);
		// The header is added before any adapter is set on the list.
		mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_butler_art_3detail_list_title, null));
		//商品名稱
		((TextView)findViewById(R.id.main_butler_ds_sname)).setText(g_sname);
		((TextView)findViewById(R.id.main_butler_ds_pcata1)).setText(g_pcata1);
		((TextView)findViewById(R.id.main_butler_ds_pname1)).setText(g_pname1);
		// Stock is shown only when pstate equals "100"; any other value hides both the label and
		// the count. g_pstate must be non-null.
		if(g_pstate.equals("100"))//只有100的時候才會顯示數量
		{
			((TextView)findViewById(R.id.count2)).setText(g_sv);
		}
		else
		{
			((TextView)findViewById(R.id.count1)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.count2)).setVisibility(View.GONE);
		}
		//選擇購買數量
		final Spinner spinner=(Spinner)findViewById(R.id.main_butler_hsr_choice_spin1);
		// Each string's value equals its spinner position, from "0" to "20".
		final CharSequence[] ckgroup={"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20"};
		ArrayAdapter<CharSequence> adapter=new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, ckgroup);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View v,int position, long id) 
			{
				// Parses the selected text, so choosing "3" sets g_pcount to 3.
				g_pcount=Integer.valueOf(spinner.getSelectedItem().toString());
			}
			public void onNothingSelected(AdapterView<?> parent) 
			{
				Toast.makeText(Myfare_butler_ds_7pcount.this, "您沒有選擇任何項目", Toast.LENGTH_LONG).show();	
			}
		});
		((Button)findViewById(R.id.main_butler_art_3detail_btn1)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The chained assignment gives both orderCount and choice_time2 the current
				// g_pcount.
				int orderCount=choice_time2=g_pcount;
				int stockCount=Integer.valueOf(g_sv);
				// The checks run in order (zero quantity, then over stock, then a cart from
				// another shop), and only the first match shows a dialog.
				if(orderCount==0)
				{
					ShowDialog("系統提示","尊敬的顧客您好，提醒您尚未選擇訂購數量！");
				}
				else if(orderCount>stockCount)
				{
					ShowDialog("系統提示","尊敬的顧客您好，提醒您訂購數量無法大於庫存量！");
				}
				else if(!chk_sid.equals(g_sid)&&!chk_sid.equals("0")&&!chk_sid.equals("")&&!chk_sid.equals(null))
				{
					ShowDialog("系統提示","尊敬的顧客您好，提醒您購物車中尚有其他商店之選購商品尚未結帳，因此無法下單，敬請您先完成其他商店之結帳手續或清空購物車方可下單！");
				}
				else
				{
					// Sends the lower price: with online_disc 80 and pprice 100 the price is 80,
					// and with 100 and 100 it is pprice. Both strings must parse as integers.
					// Values are joined into the query string as they are.
					if(Integer.valueOf(g_online_disc)<Integer.valueOf(g_pprice))
					{
						getData(MyfareStartup.location_str+"/mobile_and/set_ord_content2.php?vid="+g_sid+"&oid="+chk_oid+"&pid="+g_pid2+"&pcount="+g_pcount+"&price="+g_online_disc+"&iintid="+iintid+"&comid="+comid+"&freight="+g_freight_cost);
					}
					else
					{
						getData(MyfareStartup.location_str+"/mobile_and/set_ord_content2.php?vid="+g_sid+"&oid="+chk_oid+"&pid="+g_pid2+"&pcount="+g_pcount+"&price="+g_pprice+"&iintid="+iintid+"&comid="+comid+"&freight="+g_freight_cost);	
					}

				}

			}});
		HashMap<String, String> mp=new HashMap<String, String>();
		// The product pid string is used as the image URL for the download, while the view's tag
		// is that string with "../" removed and trimmed. For example, "../img/a.jpg" gives the tag
		// "img/a.jpg".
		src2=g_pid;
		String src3=src2.replace("../","");
		ImageView ext_img1=(ImageView)findViewById(R.id.main_butler_art_3detail_jpgview1);
		ext_img1.setTag(src3.trim());
		new DownloadImageTask(ext_img1).execute(src2);
	}
	/**
	 * Builds a new RemoteProc for each request, because an AsyncTask instance can execute only
	 * once.
	 */
	public void getData(String url) 
	{
		new RemoteProc(cont,callback).execute(url); //呼叫asyncTask執行遠端作業
	}

	/**
	 * Runs on the UI thread from RemoteProc.onPostExecute, so it may show dialogs and start
	 * activities directly.
	 */
	private HttpCallback callback = new HttpCallback() 
	{
		@Override
		public void OnSuccess(String result) throws JSONException 
		{
			//取完資料後把舊資料清空
			mList.clear();
			//傳回的值是json的形式
			JSONObject jsonObj = new JSONObject(result);
			// getString throws JSONException if "chk_insert", "oid" or "vid" is missing, and
			// RemoteProc then calls onFail.
			chk_insert2=jsonObj.getString("chk_insert");
			g_oid=jsonObj.getString("oid");
			// Replaces the incoming shop id with the vid from the server; this value is saved to
			// the cart and forwarded.
			g_sid=jsonObj.getString("vid");

			// A chk_insert value other than "no_clear", "over" or "ok" shows nothing.
			if(chk_insert2.equals("no_clear"))
			{
				ShowDialog("系統提示","尊敬的顧客，非常抱歉，該商品訂購失敗。");
			}
			else if(chk_insert2.equals("over"))
			{
				ShowDialog("系統提示","尊敬的顧客，您的訂購數量大於現有庫存量，故無法下單。");
			}
			else if(chk_insert2.equals("ok"))
			{
				//放入購物車
				//顯示確認視窗
				new AlertDialog.Builder(Myfare_butler_ds_7pcount.this)
				.setTitle("系統提示:")
				.setMessage("您的"+g_pname1+"商品已放入購物車")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which)
					{
						//紀錄參數
						SharedPreferences pres=getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
						SharedPreferences.Editor pres_edit=pres.edit();
						pres_edit.putString("chk_oid",g_oid);
						pres_edit.putString("chk_sid",g_sid);
						pres_edit.putString("chk_vname",g_sname);
						// commit() writes synchronously, so the values are stored before the next
						// activity reads them.
						pres_edit.commit();
						//全放回來
						Intent intent = new Intent(Myfare_butler_ds_7pcount.this,Myfare_butler_ds_8shoplist.class);
						intent.putExtra("ktype", g_ktype);
						intent.putExtra("ktype2", g_ktype2);
						intent.putExtra("sid", g_sid);
						intent.putExtra("sname", g_sname);
						intent.putExtra("sloc", g_sloc);
						intent.putExtra("stel",g_stel);
						intent.putExtra("spay",g_spay);
						intent.putExtra("spic",g_spic);
						intent.putExtra("surl",g_surl);
						intent.putExtra("sfb", g_sfb);
						intent.putExtra("opentime",g_opentime);
						intent.putExtra("slogi", g_slogi);
						intent.putExtra("snote",g_snote);
						intent.putExtra("sgmaplo",g_sgmaplo);
						intent.putExtra("sgmapla",g_sgmapla);
						intent.putExtra("kupon1",g_kupon1);
						intent.putExtra("kupon2",g_kupon2);
						intent.putExtra("pcata1",g_pcata1);
						intent.putExtra("pid",g_pid);
						intent.putExtra("online_disc",g_online_disc);
						intent.putExtra("shop_disc",g_shop_disc);
						intent.putExtra("pname1",g_pname1);
						intent.putExtra("punit",g_punit);
						intent.putExtra("pstate",g_pstate);
						intent.putExtra("pprice",g_pprice);
						intent.putExtra("pexp",g_pexp);
						intent.putExtra("pid2",g_pid2);
						// The quantity chosen here goes out under "pcount1" as a string.
						intent.putExtra("pcount1",g_pcount+"");
						// Starts the shop list, sets result 4 for the screen that opened this one,
						// and finishes, so Back skips this page.
						startActivityForResult(intent, 0);	
						setResult(4);
						finish();
					}
				}).show();
			}
		}
		// Called for network errors, non-200 replies, empty bodies and JSON parse errors.
		public void onFail()
		{
			ShowDialog("系統提示","無法連線請確認網路連線!");
		}
	};
	/**
	 * Runs one GET on a background thread, shows a progress dialog meanwhile, and hands the body
	 * to the callback on the UI thread.
	 */
	public class RemoteProc extends AsyncTask<String, String,String>
	{
		HttpCallback callback = null; 
		private Context context;
		private ProgressDialog mProgressDialog;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

		// initialize Constructor, assign callback interface.
		public RemoteProc(Context context, HttpCallback callback) 
		{
			this.context = context;
			this.callback = callback;
			// Creates the dialog in the constructor, so RemoteProc must be built on the UI thread
			// with an activity context.
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
		}        

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mProgressDialog.show();
		}
		@Override
		protected String doInBackground(String... arg) 
		{
			String result=null;
			// The URL is trimmed for both the request and the debug log.
			HttpGet httprequest = new HttpGet(arg[0].trim());
			Log.d("DEBUG", arg[0].trim());  							

			DefaultHttpClient client = new DefaultHttpClient();
			try
			{
				// 取得HttpResponse
				HttpResponse httpResponse = client.execute(httprequest);
				// 若狀態碼為200 ok
				if (httpResponse.getStatusLine().getStatusCode() == 200)
				{
					// 取出回應字串
					result = EntityUtils.toString(httpResponse.getEntity());
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				result=null;					
			}
			finally
			{
				// Each request creates its own client, so its connection manager is shut down
				// whether or not the call succeeded.
				client.getConnectionManager().shutdown();
			}
			return result;
		}
		protected void onProgressUpdate(String... progress) 
		{  
			//設定進度條  
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));  
		}
		@Override
		protected void onPostExecute(String result) 
		{
			try
			{
				// Errors while dismissing, for example after the window has gone, are ignored so
				// the callback still runs.
				mProgressDialog.dismiss();
				mProgressDialog=null;
			}catch(Exception e){}
			
			try
			{
				// A null result throws NullPointerException here, and the outer catch turns it
				// into onFail, as it does for an empty string.
				if(!result.equals(""))
				{
					try
					{
						// Exceptions other than JSONException thrown inside OnSuccess also reach
						// the outer catch and call onFail.
						callback.OnSuccess(result);
					} catch (JSONException e) {
						callback.onFail();
						
						e.printStackTrace();
					}

				}
				else
				{
					callback.onFail();
				}

			}catch(Exception e)
			{
				callback.onFail();
			}
		}  			

	}	
	public class SpecialAdapter extends SimpleAdapter
	{   
		private int[] colors =new int[]{0x000000FF,0xD00000FF};   
		
		public SpecialAdapter(Context context,List<HashMap<String,String>> items,int resource,String[] from,int[] to)
		{   
			super(context, items, resource, from, to);   
		}   
		//在每次獲取條目時呼叫   
		public View getView(int position, View convertView, ViewGroup parent)
		{   
			    View view = super.getView(position, convertView, parent);   
			    HashMap<String,String> map=mList.get(position);
			    return view;   
		  
		}   
	}
	public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> 
	{
		ImageView bmImage;
		public DownloadImageTask(ImageView bmImage) 
		{
			this.bmImage = bmImage;
		}
		/**
		 * Only the first URL is used. Any error is logged and null is returned.
		 */
		protected Bitmap doInBackground(String... urls)
		{
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try
			{
				InputStream in = new URL(urldisplay).openStream();
				try
				{
					mIcon11 = BitmapFactory.decodeStream(in);
				}
				finally
				{
					in.close();
				}
			}
			catch (Exception e) 
			{
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return mIcon11;
		}  
		/**
		 * A null bitmap clears the image, and exceptions from the view are ignored.
		 */
		protected void onPostExecute(Bitmap result) 
		{
			try
			{
				bmImage.setImageBitmap(result);	
			}catch(Exception e){}
			
		}
	}  
	//跳出對話窗
	public void ShowDialog(String mTitle, String mMessage) 
	{
		try 
		{			
			AlertDialog.Builder loDialog = new AlertDialog.Builder(Myfare_butler_ds_7pcount.this);
			loDialog.setTitle(mTitle.toString());
			loDialog.setMessage(mMessage.toString());
			loDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
				}
			});
			loDialog.show();
		} catch (Exception e) {}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result 2 from the shop list is passed up with setResult(2) and this screen closes, so
		// the whole chain of screens unwinds.
		if (resultCode == 2)
		{
			setResult(2);
			finish();
		}
	}
	
	


}
