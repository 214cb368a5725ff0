/*
 * Shows the signed-in resident's order records as a list and lets them cancel one order. onCreate
 * reads the resident's identity from shared preferences, asks the server for the order list
 * through getData, and binds the shared mList to SpecialAdapter. Tapping a row asks for
 * confirmation and sends a delete request, also through getData. Every request runs in its own
 * RemoteProc task, and each reply goes to the single callback, which branches on the JSON "func"
 * field: it refills mList for an order list, or reports the delete result and reopens this screen.
 * The g_ fields carry the tapped order between the click, the confirm button and the delete reply.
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

public class Myfare_butler_rec_2a2del extends Activity {

	public String[] src1;
	public String src2;

	public String iintid;
	public String ivip;
	public String comid;
	public String cname;
	public String hid;
	public String iname;
	public String dtype;
	public String show_title;

	/**
	 * Set from the tapped row in the item click handler. g_oid goes into the delete URL, and
	 * g_v_name and g_ordertime build both the confirmation text and the success message, so the
	 * success message names the most recently tapped order.
	 */
	public String g_oid;
	public String g_vid;
	public String g_sum;
	public String g_cata1;

	public String g_v_name;
	public String g_ordertime;

	public String art_date;
	public String art_date2;
	public String art_link;
	public String art_link2;
	public String art_title;
	public String art_title2;
	public String bhr_order_3cata;
	public String bhr_order_cata;
	public String bhr_order_place1;
	public String bhr_order_place2;
	public String bhr_order_time_range_e;
	public String bhr_order_time_range_s;
	public String bhr_order_week;
	Button btn6;
	public String g_cata2;
	public String g_exp_date;
	public String g_exp_time;
	public String g_freight_cost;
	public String g_iname;
	public String g_iphone1;
	public String g_iphone2;
	public String g_isex2;
	public String g_ktype;
	public String g_ktype2;
	public String g_kupon1;
	public String g_kupon2;
	public String g_online_disc;
	public String g_opentime;
	public String g_ostatus;
	public String g_ostatus2;
	public String g_paytype2;
	public String g_pcata1;
	public String g_pcata1name;
	public String g_pcount;
	public String g_pexp;
	public String g_pid;
	public String g_pid2;
	public String g_pimg;
	public String g_pname1;
	public String g_pprice;
	public String g_pstate;
	public String g_pstatus;
	public String g_punit;
	public String g_sfb;
	public String g_sgmapla;
	public String g_sgmaplo;
	public String g_shop_disc;
	public String g_sid;
	public String g_sloc;
	public String g_slogi;
	public String g_sname;
	public String g_snote;
	public String g_spay;
	public String g_spic;
	public String g_stel;
	public String g_surl;
	public String g_svid;
	public String image_img;
	public Bitmap myBitmap;
	public String order_time_choice;

	private ListView mListView;

	private SpecialAdapter mSimpleAdapter;// 自定義介面卡
	/**
	 * Backing rows for the list. The adapter keeps this same list object as its items, so the
	 * callback changes it in place (clear, then add) and only needs notifyDataSetChanged rather
	 * than a new adapter.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	/**
	 * Holds the row being filled. Each loop pass assigns a fresh map before adding it, so rows
	 * already in mList are not overwritten.
	 */
	private HashMap<String, String> item;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_rec_2a2del);

		// Each value falls back to an empty string when absent, so a missing iintid still produces
		// a request, with an empty iintid parameter.
		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		iintid = settings.getString("iintid", "");
		ivip = settings.getString("ivip", "");
		comid = settings.getString("comid", "");
		cname = settings.getString("cname", "");
		hid = settings.getString("hid", "");
		iname = settings.getString("iname", "");

		Bundle extras = getIntent().getExtras();
		// Requires the launching intent to carry extras; with none, getExtras returns null and
		// this line throws. The value is only passed on again when the screen reopens itself after
		// a delete.
		g_cata1 = (String) extras.get("cata1");

		mListView = (ListView) findViewById(R.id.main_butler_art_2cata_listview1);

		// The header takes list position 0, so data rows start at position 1; getItemAtPosition in
		// the click handler accounts for this offset.
		mListView.addHeaderView(LayoutInflater.from(this).inflate(
				R.layout.main_butler_ds_6palist_list_title, null)); // 在ListView的头部

		// For example, with cname "A", hid "3" and iname "B", the title reads "A社區- 3-B台端-購物記錄表".
		show_title = cname + "社區- " + hid + "-" + iname + "台端-購物記錄表";

		TextView txt2 = (TextView) findViewById(R.id.main_butler_rec_info1);
		txt2.setText(show_title);

		// These fixed header icons use the same off, on and ok images that SpecialAdapter draws in
		// each row.
		Bitmap mBitmap1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.off);

		Bitmap mBitmap2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.on);

		Bitmap mBitmap3 = BitmapFactory.decodeResource(getResources(),
				R.drawable.ok);

		ImageView img5 = (ImageView) findViewById(R.id.main_butler_ds_img5);
		ImageView img6 = (ImageView) findViewById(R.id.main_butler_ds_img6);
		ImageView img7 = (ImageView) findViewById(R.id.main_butler_ds_img7);

		img5.setImageBitmap(mBitmap1);
		img6.setImageBitmap(mBitmap2);
		img7.setImageBitmap(mBitmap3);

		g_cols = "svcid,iintid,hid,stype,service_item,sdatetime,service_time,sstate,remarks";

		// The request completes asynchronously, and its onPostExecute runs on the main thread only
		// after onCreate returns. So mSimpleAdapter, which is created below, exists by the time
		// the callback calls notifyDataSetChanged.
		getData(MyfareStartup.location_str
				+ "/mobile_and/get_ord_by_iintid2.php?iintid=" + iintid);

		/* 建構SimpleAdapter */
		mSimpleAdapter = new SpecialAdapter(
				Myfare_butler_rec_2a2del.this,
				mList,
				R.layout.main_butler_rec_1cata_list,
				new String[] { "exp_date", "v_name", "sum" },
				new int[] { R.id.main_butler_hsr_route_list_textView3,
						R.id.main_butler_hsr_route_list_textView6,
						R.id.main_butler_hsr_route_list_textView12 });

		mListView.setItemsCanFocus(true);

		mListView.setAdapter(mSimpleAdapter);

		mListView.setTextFilterEnabled(true);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> pParent, View pView,
					int pPosition, long pId) {

				try {

					// Clicking the header row yields no data map, so the get call throws and the
					// empty catch leaves that click with no effect.
					HashMap<String, String> itemData = (HashMap<String, String>) pParent
							.getItemAtPosition(pPosition);

					g_oid = itemData.get("oid");
					g_vid = itemData.get("vid");
					g_v_name = itemData.get("v_name");
					g_ordertime = itemData.get("ordertime");

					// Nothing is deleted until the confirm button is pressed; the cancel button
					// only closes the dialog.
					new AlertDialog.Builder(Myfare_butler_rec_2a2del.this)
							.setTitle("系統提示")
							.setMessage(
									"是否要刪除" + g_ordertime + "在" + g_v_name
											+ "所訂購之訂單?")

							.setPositiveButton("確定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// The delete goes through the same callback, and its
											// reply is handled by the "rec_del" branch there.
											getData(MyfareStartup.location_str
													+ "/mobile_and/put_rec_orddel.php?iintid="
													+ iintid + "&oid=" + g_oid);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();

				} catch (Exception e) {
				}
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * A single handler is shared by every RemoteProc started from getData. It branches on the
	 * reply's "func" value rather than on which request was sent, so a reply with any other func
	 * value is ignored.
	 */
	HttpCallback callback = new HttpCallback() {
		public void OnSuccess(String s) throws JSONException {

			JSONObject jsonobj = new JSONObject(s);

			String func = jsonobj.getString("func");

			if (func.equals("ord_record")) {

				// "list_ord" is read as a string and then parsed again as an array. Any missing
				// key makes getString throw JSONException, which RemoteProc turns into onFail.
				JSONArray flistarr = new JSONArray(jsonobj.getString("list_ord"));

				// Clearing before the loop makes each list reply replace the rows instead of
				// appending to them. If a later row throws, the rows parsed so far remain in the
				// list.
				mList.clear();

				for (int i = 0; i < flistarr.length(); i++) {
					JSONObject obj = flistarr.getJSONObject(i);

					item = new HashMap<String, String>();

					item.put("oid", obj.getString("oid"));
					item.put("exp_date", obj.getString("exp_date"));
					item.put("exp_time", obj.getString("exp_time"));
					item.put("vid", obj.getString("vid"));
					item.put("ostatus", obj.getString("ostatus"));

					// Maps the payment code to a label: "0" is cash, "1" is stored-value points,
					// "2" is cash on delivery, and anything else is "other". The raw code is kept
					// in "paytype" in every branch.
					if (obj.getString("paytype").equals("0")) {
						item.put("paytype", obj.getString("paytype"));
						item.put("paytype2", "現金");
					} else if (obj.getString("paytype").equals("1")) {
						item.put("paytype", obj.getString("paytype"));
						item.put("paytype2", "儲值點");
					} else if (obj.getString("paytype").equals("2")) {
						item.put("paytype", obj.getString("paytype"));
						item.put("paytype2", "貨到付款");
					} else {
						item.put("paytype", obj.getString("paytype"));
						item.put("paytype2", "其他方式");
					}

					
					item.put("sum", obj.getString("sum"));
					item.put("trans", obj.getString("trans"));
					item.put("iname", obj.getString("iname"));

					// "0" is labelled female and "1" male. Any other value is replaced by "x" with
					// a not-set label, so the raw code is lost only in that case.
					if (obj.getString("isex").equals("0")) {
						item.put("isex", obj.getString("isex"));
						item.put("isex2", "女");
					} else if (obj.getString("isex").equals("1")) {
						item.put("isex", obj.getString("isex"));
						item.put("isex2", "男");
					} else {
						item.put("isex", "x");
						item.put("isex2", "未設定");
					}

					item.put("iphone1", obj.getString("iphone1"));
					item.put("iphone2", obj.getString("iphone2"));

					item.put("v_name", obj.getString("v_name"));

					item.put("ostatus", obj.getString("ostatus"));

					// Status codes 0, 1, 5, 10, 20, 100 and 200 get labels: unread, read,
					// cancelled by vendor, stocked, shipped, closed, and cancelled by resident.
					// Any other code leaves no "ostatus2" key in the row.
					if (obj.getString("ostatus").equals("0")) {
						item.put("ostatus2", "未讀取");
					} else if (obj.getString("ostatus").equals("1")) {
						item.put("ostatus2", "已讀取");
					} else if (obj.getString("ostatus").equals("5")) {
						item.put("ostatus2", "已取消(廠商取消)");
					} else if (obj.getString("ostatus").equals("10")) {
						item.put("ostatus2", "已備貨");
					} else if (obj.getString("ostatus").equals("20")) {
						item.put("ostatus2", "已出貨");
					} else if (obj.getString("ostatus").equals("100")) {
						item.put("ostatus2", "已結案");
					} else if (obj.getString("ostatus").equals("200")) {
						item.put("ostatus2", "已取消(住戶取消)");
					}
					
					// Builds the combined display key; for example, exp_date "D" and exp_time "T"
					// give "D T". The adapter shows it, and the click handler reuses it in both
					// dialogs.
					item.put("ordertime", obj.getString("exp_date")+" "+obj.getString("exp_time"));

					mList.add(item); // 增加一Item
				}
				mSimpleAdapter.notifyDataSetChanged();// 更新 資料
			}

			// In the delete reply, an "all_count" of "0" is treated as failure and any other value
			// as success.
			if (func.equals("rec_del")) {

				dtype = jsonobj.getString("all_count");

				if (dtype.equals("0")) {
					ShowDialog("系統提示", "刪除失敗。");
				} else {

					new AlertDialog.Builder(Myfare_butler_rec_2a2del.this)
							.setTitle("系統提示:")
							.setMessage(
									g_v_name + "-" + g_ordertime + "訂單紀錄已撤銷！")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											// On success the screen restarts itself with the same
											// cata1 extra and finishes this instance. The new
											// instance then fetches a fresh order list instead of
											// editing mList locally.
											Intent intent = new Intent();
											intent.setClass(
													Myfare_butler_rec_2a2del.this,
													Myfare_butler_rec_2a2del.class);

											intent.putExtra("cata1", g_cata1);

											Myfare_butler_rec_2a2del.this
													.startActivityForResult(
															intent, 0);

											finish();// 關閉目前activity

										}

									}).show();
				}

			}
		}

		// Reached for an empty or missing body, a JSON error, or any exception while handling the
		// reply; it only shows a connection message.
		public void onFail() {
			ShowDialog("系統提示", "無法連線請確認網路連線!");
		}
	};

	/**
	 * Each call builds a new RemoteProc because an AsyncTask instance can run only once.
	 */
	public void getData(String url) { // 連server
		RemoteProc task = new RemoteProc(Myfare_butler_rec_2a2del.this, callback);
		task.execute(url);
	}

	public class RemoteProc extends AsyncTask<String, String, String> {
		/** progress dialog shown while the request is processing. */
		private ProgressDialog mProgressDialog;
		/** application context. */
		private Context context;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

		HttpCallback callback = null;

		/**
		 * The progress dialog is created with the given context but shown only in onPreExecute. It
		 * is cancelable, so the user can close it; that does not stop the request.
		 */
		public RemoteProc(Context context, HttpCallback callback) {
			this.context = context;
			this.callback = callback;

			this.mProgressDialog = new ProgressDialog(context);
			this.mProgressDialog.setMessage("處理中...");
			this.mProgressDialog.setIndeterminate(false);

			this.mProgressDialog.setMax(100);

			this.mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			this.mProgressDialog.setCancelable(Boolean.TRUE);

		}

		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		protected String doInBackground(String... aurl) {

			// Only the first URL is used, and it is trimmed before the request.
			String url = aurl[0].trim();

			HttpGet request = new HttpGet(url);
			Log.d("DEBUG", url);
			HttpResponse response;
			String result = null;
			// A new client is created for each request and shut down in finally, whether the
			// request succeeded or threw.
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				response = client.execute(request);
				// Only read the body on HTTP 200
				if (response.getStatusLine().getStatusCode() == 200) {
					// Get the data in the entity
					result = EntityUtils.toString(response.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			// The result stays null for any status other than 200 and on any exception;
			// onPostExecute treats null the same way as an empty body.
			return result;
		}

		protected void onProgressUpdate(String... progress) {

			mProgressDialog.setProgress(Integer.parseInt(progress[0]));

		}

		protected void onPostExecute(String returnValue) {

			try {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e) {
			}

			try {

				// A null result makes equals throw, and the outer catch turns that into onFail, so
				// null and empty bodies end the same way.
				if (!returnValue.equals("")) {

					try {
						callback.OnSuccess(returnValue);
					} catch (JSONException e) {

						e.printStackTrace();
						// A malformed reply still refreshes the list, showing whatever rows were
						// parsed before the error, and then reports failure.
						mSimpleAdapter.notifyDataSetChanged();
						callback.onFail();
					}

				} else {
					callback.onFail();
				}

			} catch (Exception e) {
				callback.onFail();
			}
		}
	}

	/**
	 * Shows a one-button message dialog whose button only dismisses it. Any exception while
	 * building or showing the dialog is swallowed.
	 */
	public void ShowDialog(String title, String message) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					Myfare_butler_rec_2a2del.this);

			builder.setTitle(title.toString());
			builder.setMessage(message.toString());

			builder.setPositiveButton("確定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

						}
					});

			builder.show();

		} catch (Exception e) {
		}
	}

	/**
	 * Loads a bitmap from the URL stored as the ImageView's tag. Decoding runs on a worker thread
	 * and the result is set on the main thread; a failed download sets a null bitmap.
	 */
	public class DownloadImageTask extends AsyncTask<ImageView, String, Bitmap> {

		ImageView imageView = null;

		@Override
		protected Bitmap doInBackground(ImageView... imageViews) {

			// The tag must be a String URL. The view reference is kept for onPostExecute.
			this.imageView = imageViews[0];
			return download_Image((String) imageView.getTag());

		}

		@Override
		protected void onPostExecute(Bitmap result) {

			try {
				imageView.setImageBitmap(result);
			} catch (Exception e) {
			}

		}

		/**
		 * Decodes in two passes over two connections. The first pass reads only the bounds; the
		 * second decodes with a power-of-two sample size that brings the larger side near 400
		 * pixels.
		 */
		private Bitmap download_Image(String url) {

			int scale = 1;

			Bitmap bm = null;

			try {

				URL aURL = new URL(url);
				URLConnection conn = aURL.openConnection();
				conn.connect();

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inJustDecodeBounds = true;
				options.inPurgeable = true;
				options.inInputShareable = true;

				// first pass only reads the image bounds
				InputStream boundsIs = conn.getInputStream();
				BufferedInputStream boundsBis = new BufferedInputStream(boundsIs);
				BitmapFactory.decodeStream(boundsBis, null, options);

				// For example, a 1600-pixel side gives 400/1600 = 0.25 and log(0.25)/log(0.5) = 2,
				// so scale = 4 and the decoded side is 400. A 1000-pixel side gives 1.32, rounded
				// to 1, so scale = 2 and the side is 500. Images with both sides 400 or less keep
				// scale 1.
				if (options.outHeight > 400 || options.outWidth > 400) {
					scale = (int) Math.pow(
							2,
							(int) Math.round(Math
									.log(400
											/ (double) Math.max(
													options.outHeight,
													options.outWidth)) / Math
											.log(0.5)));

				}

				// The first stream has been consumed by the bounds pass, so a new connection is
				// opened for the real decode.
				aURL = new URL(url);
				conn = aURL.openConnection();
				conn.connect();

				options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inSampleSize = scale;

				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				bm = BitmapFactory.decodeStream(bis, null, options);

				boundsBis.close();
				boundsIs.close();
				bis.close();
				is.close();

			} catch (IOException e) {

				// Only IOException is caught here; bm stays null, and that null reaches
				// onPostExecute.
				Log.e("Hub", "Error getting the image from server : "
						+ e.getMessage().toString());
			}

			return bm;

		}

	}

	/**
	 * Extends SimpleAdapter with status icons for each row. items is the same list that was passed
	 * in, so changes to mList show up after notifyDataSetChanged.
	 */
	public class SpecialAdapter extends SimpleAdapter {
		private int[] colors = new int[] { 255, -805306113 };
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		LayoutInflater mInflater;

		private List<? extends Map<String, ?>> items;

		public SpecialAdapter(Context context, List<HashMap<String, String>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			this.items = data;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			
			  // A new row is inflated from this layout on every call, ignoring convertView and the
			  // layout given to the constructor. This keeps the cancel text set for one row from
			  // appearing on other rows.
			  convertView = mInflater.inflate(R.layout.main_butler_rec_2cata_list,
			  null);

			 TextView txt3 = (TextView)
			  convertView.findViewById(R.id.main_butler_hsr_route_list_textView3);

			 
			 
			 // txt6
			  TextView txt6 = (TextView)
			  convertView.findViewById(R.id.main_butler_hsr_route_list_textView6);

			  
			  
			  // txt12
			  TextView txt12 = (TextView)
			  convertView.findViewById(R.id.main_butler_hsr_route_list_textView12);

			  
					 
			  
					Bitmap mBitmap1 = BitmapFactory.decodeResource(getResources(),
							R.drawable.off);

					Bitmap mBitmap2 = BitmapFactory.decodeResource(getResources(),
							R.drawable.on);

					Bitmap mBitmap3 = BitmapFactory.decodeResource(getResources(),
							R.drawable.ok);
					
					

					// img1
					ImageView img1 = (ImageView)convertView.findViewById(R.id.main_butler_ds_img1);
					// img2
					ImageView img2 = (ImageView)convertView.findViewById(R.id.main_butler_ds_img2);

					// img3
					ImageView img3 = (ImageView)convertView.findViewById(R.id.main_butler_ds_img3);

					// img4
					ImageView img4 = (ImageView)convertView.findViewById(R.id.main_butler_ds_img4);
					

					
					// The four icons form a progress track. Read ("1") lights the first icon,
					// stocked ("10") the second and shipped ("20") the third. Closed ("100") and
					// the cancelled codes ("5", "200") show the ok image in the fourth, and unread
					// ("0") lights none. Other codes keep the layout's own images. Every row needs
					// an "ostatus" key, or toString throws.
					if (items.get(position).get("ostatus").toString().equals("10")) {
						
						img1.setImageBitmap(mBitmap1);
						img2.setImageBitmap(mBitmap2);
						img3.setImageBitmap(mBitmap1);
						img4.setImageBitmap(mBitmap1);
					}else if (items.get(position).get("ostatus").toString().equals("20"))
					{
						img1.setImageBitmap(mBitmap1);
						img2.setImageBitmap(mBitmap1);
						img3.setImageBitmap(mBitmap2);
						img4.setImageBitmap(mBitmap1);
					}else if (items.get(position).get("ostatus").toString().equals("1"))
					{
						img1.setImageBitmap(mBitmap2);
						img2.setImageBitmap(mBitmap1);
						img3.setImageBitmap(mBitmap1);
						img4.setImageBitmap(mBitmap1);
                    }else if (items.get(position).get("ostatus").toString().equals("100"))
					{
						img1.setImageBitmap(mBitmap1);
						img2.setImageBitmap(mBitmap1);
						img3.setImageBitmap(mBitmap1);
						img4.setImageBitmap(mBitmap3);
					 } else if((items.get(position).get("ostatus").toString().equals("5")) || (items.get(position).get("ostatus").toString().equals("200")))
					{
					 img1.setImageBitmap(mBitmap1);
					 img2.setImageBitmap(mBitmap1);
					 img3.setImageBitmap(mBitmap1);
					 img4.setImageBitmap(mBitmap3);
					 
					 TextView txt10 = (TextView)convertView.findViewById(R.id.main_butler_hsr_route_list_textView10);
					 // Only cancelled rows set this text, which tells them apart from closed rows
					 // that show the same icons.
					 txt10.setText("/取消");
					 
					}else if (items.get(position).get("ostatus").toString().equals("0"))
					{
						img1.setImageBitmap(mBitmap1);
						img2.setImageBitmap(mBitmap1);
						img3.setImageBitmap(mBitmap1);
						img4.setImageBitmap(mBitmap1);
					}
					
					
					  // Shows the combined date and time, the vendor name and the sum; the click
					  // handler reads the same keys from the row map.
					  txt3.setText(items.get(position).get("ordertime").toString());
					  txt6.setText(items.get(position).get("v_name").toString());
					  txt12.setText(items.get(position).get("sum").toString());

		
		return convertView;
		}
	}

	
	/**
	 * Assigned once in onCreate with a comma-separated list of column names.
	 */
	public String g_cols;
	
}
