/*
 * Shows one shop order's details. The order is loaded as JSON over HTTP for the oid passed in the
 * launching intent, and the customer, delivery, product list and price views are filled from it. A
 * pending order can be cancelled and a handled one confirmed as received. onCreate reads the
 * stored customer values and the intent extras, then starts HttpAsyncTask, whose background GET
 * feeds getJson on the UI thread. getJson writes the static vid, ostatus and totals that onClick
 * and showqrcode read later. Cancel and receipt posts run on plain threads; the QR image comes
 * back from its own thread through a Handler.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button on the screen, so onClick dispatches on the view id.
 */
public class store_menu4_three1 extends Activity implements
		View.OnClickListener {

	private ListView listview;
	private View MeunBarView;
	private LinearLayout MeunLinearLayout, store_menu4_threelist1,
			store_menu4_three1_addre, store_layout9,store_menu4_sendmomey;
	/**
	 * Whole-number money and item totals filled by getJson. They are static, so they are shared by
	 * every instance of this screen.
	 */
	private static int fre,dcost,reds,totalcost,totalcount;
	private static String custid;
	/**
	 * Base address of the order-detail request; onCreate appends oid, uid and iintid to it to form
	 * mainURL.
	 */
	private static String strURL = MyfareStartup.location_str+"/myfare_resident/mobile_app_api/special_shop/get_buy_list.php";
				
	private static String upass;
	private static String iintid;
	private static String comid;
	private static String goback;
	private static String mainURL = "";
	private static String vid = "";
	private static String oid = "";
	private TextView tv_orderdate, tv_dcost, tv_fre, tv_totalcount,
			tv_totalcost, store_menu4_ord_name, store_menu4_ord_phone,
			store_menu4_ord_address, store_menu4_ord_delitime,
			store_menu4_ord_delitime_title, store_menu4_ord_number,
			store_menu4_ord_paytype, store_menu4_threetv1,
			store_menu4_threetv2, store_menu4_threetv6,l_c_title;
	/**
	 * Endpoint for cancelling a pending order. The trailing "?" lets onClick append the query
	 * pairs directly.
	 */
	private static String urlPOST = MyfareStartup.location_str+"/myfare_resident/mobile_app_api/special_shop/put_rec_orddel.php?";
		
	/**
	 * Endpoint for confirming receipt of a handled order. onClick appends the query pairs to it
	 * the same way as urlPOST.
	 */
	private static String urlPOST1 = MyfareStartup.location_str+"/myfare_resident/mobile_app_api/special_shop/put_ord_status.php?";
		
	private static String aid = null;
	private ImageView bt_Clear, bt_Previous, store_menu4_threeiv1,
			store_menu4_threeiv4;

	private ImageView bt_menu1, bt_menu2, bt_menu3, bt_menu4;
	/**
	 * Starts as the intent's "ostatus" extra and is then replaced by the server's "o_ostatus" in
	 * getJson. onClick compares it with "0" and "10" to pick the cancel or the receipt dialog.
	 */
	private static String ostatus = "";

	/**
	 * Product rows for the list, one map per JSON item, appended by getJson and read by
	 * SpecialAdapter through the same list reference.
	 */
	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private static final int GUI_OK = 0x0000;
	private static String ResultMsg;
	ProgressDialog mProgressDialog;
	
	ImageView qrcode;
	Context context = this;
	Bitmap bmp = null;
	/**
	 * QR image endpoint; showqrcode appends oid and vid to it.
	 */
	private String urlname = MyfareStartup.location_str+"/myfare_resident/mobile_app_api/order/getqrcode.php?";
		

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_menu4_three1);

		// The customer id and the other login values saved under "MYFARE_MOBILE"; each one falls
		// back to an empty string when absent.
		SharedPreferences myPreference = getSharedPreferences("MYFARE_MOBILE",
				Context.MODE_PRIVATE);
		custid = myPreference.getString("custid", "");
		upass = myPreference.getString("custpass", "");
		comid = myPreference.getString("comid", "");
		iintid = myPreference.getString("iintid", "");

		tv_orderdate = (TextView) findViewById(R.id.tv_orderdate);
		tv_dcost = (TextView) findViewById(R.id.tv_dcost);
		tv_fre = (TextView) findViewById(R.id.tv_fre);
		tv_totalcount = (TextView) findViewById(R.id.tv_totalcount);
		tv_totalcost = (TextView) findViewById(R.id.tv_totalcost);

		store_menu4_ord_name = (TextView) findViewById(R.id.store_menu4_ord_name);
		store_menu4_ord_phone = (TextView) findViewById(R.id.store_menu4_ord_phone);
		store_menu4_ord_address = (TextView) findViewById(R.id.store_menu4_ord_address);
		store_menu4_ord_delitime = (TextView) findViewById(R.id.store_menu4_ord_delitime);
		store_menu4_ord_delitime_title = (TextView) findViewById(R.id.store_menu4_ord_delitime_title);
		store_menu4_ord_number = (TextView) findViewById(R.id.store_menu4_ord_number);
		store_menu4_ord_paytype = (TextView) findViewById(R.id.store_menu4_ord_paytype);
		store_menu4_threetv1 = (TextView) findViewById(R.id.store_menu4_threetv1);
		store_menu4_threetv2 = (TextView) findViewById(R.id.store_menu4_threetv2);
		store_menu4_threetv6 = (TextView) findViewById(R.id.store_menu4_threetv6);
		
		// The launcher must supply the "oid", "ostatus" and "goback" extras. A missing bundle or
		// key fails here with a NullPointerException.
		Bundle bFunction = this.getIntent().getExtras();
		oid = bFunction.getString("oid").toString();
		ostatus = bFunction.getString("ostatus").toString();
		goback = bFunction.getString("goback").toString();

		store_menu4_ord_number.setText(getString(R.string.orderform_productno)
				+ ":" + oid);

		mainURL = strURL + "?oid=" + oid.toString() + "&uid=" + custid
				+ "&iintid=" + custid;
		Log.d("getordlist", mainURL);
		// Only starts the async load. onPostExecute runs on the UI thread after onCreate returns,
		// so the views found below are already assigned when getJson touches them.
		getData(mainURL);

		bt_Clear = (ImageView) findViewById(R.id.bt_Clear);
		bt_Previous = (ImageView) findViewById(R.id.bt_Previous);
		store_menu4_threeiv1 = (ImageView) findViewById(R.id.store_menu4_threeiv1);
		store_menu4_threeiv4 = (ImageView) findViewById(R.id.store_menu4_threeiv4);

		
		l_c_title = (TextView) findViewById(R.id.list_contect_title);
		// 條碼
		store_menu4_threeiv4.setOnClickListener(this);
		// 清除
		bt_Clear.setOnClickListener(this);
		// 上一頁
		bt_Previous.setOnClickListener(this);
		//上一頁
		l_c_title.setOnClickListener(this);

		// The bottom menu is inflated separately and added into store_meun_lay1. Only after
		// addView can the activity's findViewById reach the four menu images.
		MeunBarView = View.inflate(this, R.layout.store_menu1_main, null);
		MeunLinearLayout = (LinearLayout) findViewById(R.id.store_meun_lay1);

		store_menu4_threelist1 = (LinearLayout) this
				.findViewById(R.id.store_menu4_threelist1);
		store_menu4_three1_addre = (LinearLayout) this
				.findViewById(R.id.store_menu4_three1_addre);
		store_layout9 = (LinearLayout) this.findViewById(R.id.store_layout9);
		store_menu4_sendmomey = (LinearLayout) this.findViewById(R.id.store_menu4_sendmomey);
		MeunLinearLayout.addView(MeunBarView);

		bt_menu1 = (ImageView) this.findViewById(R.id.store_menu_imgbut1);
		bt_menu2 = (ImageView) this.findViewById(R.id.store_menu_imgbut2);
		bt_menu3 = (ImageView) this.findViewById(R.id.store_menu_imgbut3);
		bt_menu4 = (ImageView) this.findViewById(R.id.store_menu_imgbut4);

		bt_menu1.setOnClickListener(this);
		bt_menu2.setOnClickListener(this);
		bt_menu3.setOnClickListener(this);

		// The fourth menu icon is replaced with store_menu_icon04 on this screen.
		bt_menu4.setImageDrawable(getResources().getDrawable(
				R.drawable.store_menu_icon04));

		bt_menu4.setOnClickListener(this);
	}

	public void getData(String url) {
		new HttpAsyncTask().execute(url);
	}

	/**
	 * Any exception yields an empty string. A null stream yields "Did not work!". Neither is JSON,
	 * so getJson logs both and shows nothing.
	 */
	public static String GET(String url) {
		InputStream inputStream = null;
		String result = "";
		HttpClient httpclient = new DefaultHttpClient();
		try {

			HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
			inputStream = httpResponse.getEntity().getContent();

			if (inputStream != null)
				result = convertInputStreamToString(inputStream);
			else
				result = "Did not work!";
		} catch (Exception e) {
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		// Uses the platform default charset and joins lines with no separator, so line breaks in
		// the body are dropped. That is harmless for JSON.
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;
	}

	/**
	 * Fills the views from the order JSON and builds the product list. An empty or unparseable
	 * result, or any missing key, ends in the JSONException catch and leaves the screen unfilled.
	 * Always returns an empty string.
	 */
	@SuppressWarnings("unchecked")
	public String getJson(String result) {
		try {

			// convert String to JSONObject
			JSONObject jo = new JSONObject(result);

			jo.length();
			Log.d("store_menu4_three1", "result:" + jo);

			fre = Integer.parseInt(jo.getString("fre").toString());
			vid = jo.getString("vid").toString();
			store_menu4_ord_name.setText(jo.getString("u_name").toString());
			store_menu4_ord_phone.setText(jo.getString("u_phone").toString());
			store_menu4_threetv6.setText((jo.getString("inv_uno").toString().equals("")) ? getString(R.string.nothing) : jo.getString("inv_uno").toString());
			store_menu4_ord_delitime
					.setText(jo.getString("o_ab_sever").toString());
			tv_orderdate.setText(jo.getString("exp_datetime").toString());
			// 判斷預定時間與配送時間是否為同一天
			String v_orddate = jo.getString("o_ab_sever").toString()
					.substring(0, 10);
			String v_frompic = jo.getString("exp_datetime").toString()
					.substring(0, 10);

			if (v_orddate.equals(v_frompic)
					&& jo.getString("o_pickmod").toString().equals("1")) {
				// 配送自取 配送地址.有預定時間.是同一天
				// 如果配送日期與預計送達日期是同一天
				store_menu4_ord_delitime_title
						.setText(R.string.store_menu4_three3_20);
				store_menu4_ord_address.setText(jo.getString("u_address")
						.toString());
			} else if (v_orddate.equals(v_frompic)
					&& jo.getString("o_pickmod").toString().equals("2")) {
				// 到店自取.配送地址.有預定時間.是同一天
				store_menu4_ord_delitime_title
						.setText(R.string.store_menu4_three3_21);
				store_menu4_three1_addre.setVisibility(View.GONE);

			} else if (!v_orddate.equals(v_frompic)
					&& jo.getString("o_pickmod").toString().equals("1")) {
				// 配送自取 配送地址.有預定時間.不同天
				store_menu4_ord_delitime_title
						.setText(R.string.store_menu4_three3_18);
				store_menu4_ord_address.setText(jo.getString("u_address")
						.toString());

			} else {
				// 到店自取.配送地址.有預定時間.不同天
				store_menu4_ord_delitime_title
						.setText(R.string.store_menu4_three3_19);
				store_menu4_three1_addre.setVisibility(View.GONE);

			}
            // A paytype of "5" shows the fixed label "C-cash"; every other value shows the
            // Delivery string.
            if(jo.getString("paytype").equals("5")){
            	 store_menu4_ord_paytype.setText("C-cash");
            }else{
            	 store_menu4_ord_paytype.setText(getString(R.string.Delivery));
            }
			JSONArray products_list = jo.getJSONArray("data");
			// Totals are reset before summing so the loop starts from zero.
			dcost = 0;
			totalcount = 0;
			Log.d("getordlist", "" + products_list.length());
			for (int i = 0; i < products_list.length(); i++) {

				// 取出物件裡的值 string物件:陣列物件
				JSONObject products = products_list.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("pname", products.getString("pname"));
				map.put("count", "X " + products.getString("count"));
				map.put("psum", "$ " + products.getString("psum"));
				map.put("pid", products.getString("pid"));
				map.put("cost", "$ " + products.getString("cost"));
				
				map.put("pnote", products.getString("pnote"));

				map.put("dis_type", products.getString("dis_type"));
				map.put("kind2", products.getString("kind2"));

				// cost and count must be integer strings, or parseInt throws
				// NumberFormatException, which the JSONException catch does not handle. Example:
				// rows of 50 x 2 and 30 x 1 give dcost 130 and totalcount 3.
				int i1 = Integer.parseInt(products.getString("cost"));
				int i2 = Integer.parseInt(products.getString("count"));
				dcost = dcost + (i1 * i2);
				totalcount = totalcount + Integer.parseInt(products.getString("count"));
				data.add(map);

			}

			// A non-empty o_price is the discount. It is shown with its o_rule threshold and kept
			// in reds; otherwise the discount row is hidden and reds stays at the 0 set in
			// doInBackground.
			if (jo.getString("o_price").toString() != null && !jo.getString("o_price").toString().equals("")) {
				store_menu4_threetv1.setText(getString(R.string.full) + "$" + jo.getString("o_rule").toString() + getString(R.string.preferential_title_two4) );

				store_menu4_threetv2.setText("$"
						+ jo.getString("o_price").toString());
				reds = Integer.parseInt(jo.getString("o_price").toString());
			} else {
				store_menu4_threelist1.setVisibility(View.GONE);
			}

			// 判斷是取消訂單還是接收到訂單
			ostatus = jo.getString("o_ostatus").toString();
			Log.d("訂單狀態", ostatus);
			// Status 0 keeps the cancel button as it is; 10 switches the progress image and turns
			// the button into the receipt check; 20, 100 and any other value hide the button. A
			// status that is not an integer throws NumberFormatException here.
			switch (Integer.parseInt(ostatus)) {
			case 0: // 待處理

				break;
			case 10: // 已處理
				store_menu4_threeiv1.setImageResource(R.drawable.schedule3_test);
				bt_Clear.setImageResource(R.drawable.ord_checkbtn);
				
			    break;
			case 20: // 已領取
				store_menu4_threeiv1.setImageResource(R.drawable.schedule2);
				bt_Clear.setVisibility(View.GONE);
				break;
			case 100: // final
				store_menu4_threeiv1.setImageResource(R.drawable.schedule4);
				bt_Clear.setVisibility(View.GONE);
				break;
			default:
				bt_Clear.setVisibility(View.GONE);
			}
			
			// Example: dcost 130 and fre 20 give totalcost 150; with reds 30 the total shown below
			// is $120.
			totalcost = dcost + fre;
			Log.d("總價 : ", totalcost + " " +dcost+" "+fre);
			
			Log.d("紅包金額使用情況",reds+"");
			// dcost部份
			tv_dcost.setText("$" + dcost);
			// fre部份

			// 到店自取
			if(jo.getString("o_pickmod").toString().equals("2")&& fre==0){
				 tv_fre.setText(getString(R.string.SelfGetitem));
			}else{
			    tv_fre.setText((fre == 0) ? getString(R.string.freeZeny) : "$" + fre);
			}

			// totalcount部份
			tv_totalcount.setText(getString(R.string.number) + " " + totalcount);
			// totalcost部份
			tv_totalcost.setText("$" + (totalcost - reds));

			// 寫入變數再丟入adapter產生view
			String[] from = new String[] { "pname", "cost", "count", "kind2",
					"dis_type", "pnote" };// 從那個值來
			int[] to = new int[] { R.id.tv_pname, R.id.tv_cost, R.id.tv_type,
					R.id.tv_count, R.id.store_menu4_listnote };// 要丟去那
			SpecialAdapter adapter = new SpecialAdapter(this, data,
					R.layout.store_menu4_three1_listview, from, to);
			listview = (ListView) findViewById(R.id.listView);
			listview.setAdapter(adapter);

			// calculating list view height
			int totalHeight = 0;
			for (int i2 = 0; i2 < adapter.getCount(); i2++) {
				View listItem = adapter.getView(i2, null, listview);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listview.getLayoutParams();
			// The existing LayoutParams object is changed in place; setLayoutParams is not called.
			params.height = totalHeight
					+ (listview.getDividerHeight() * (adapter.getCount() - 1));

			return "";
		} catch (JSONException e) {
			Log.e("getJson", "response could not be parsed", e);
			return "";
		}
	}

	// 改變元件大小
	private void myimageviewsize(ImageView view, int mwidth, int mheight) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = mwidth;
		params.height = mheight;
		view.setLayoutParams(params);
	}

	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 上頁按鈕
		case R.id.list_contect_title:
		case R.id.bt_Previous:
			// goback "0" returns to MyfareActivity, and any other value returns to the order list
			// screen; both finish this screen.
			if(goback.equals("0")){
				intent = new Intent(this, MyfareActivity.class);
				startActivity(intent);
				finish();
			}else{
			    intent = new Intent(this, store_menu4_two1.class);
				startActivity(intent);
				finish();
			}
			break;
		// qrcode按鈕
		case R.id.store_menu4_threeiv4:
			this.showqrcode();
			break;
		// 取消訂單按鈕
		case R.id.bt_Clear:// 取消單
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The same button cancels when the status is "0" and confirms receipt when it is "10".
			// For other statuses getJson hides the button, and this branch shows no dialog.
			if (ostatus.equals("0")) {
			builder.setTitle(getString(R.string.messagealert));
			builder.setMessage(getString(R.string.confirm_delete));
			builder.setPositiveButton(getString(R.string.confirm)
					+ getString(R.string.Cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Network calls cannot run on the UI thread, so the post runs on a
							// plain thread and dismissing the dialog does not wait for it.
							new Thread() {
								@Override
								public void run() {
									Message return_msg = new Message();

									// iintid and oid are sent both in the query string and as a
									// UTF-8 form body.
									HttpPost httppost = new HttpPost(urlPOST
											+ "iintid"
											+ "="
											+ custid.toString()
											+ "&oid" + "=" + oid.toString());
									List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
									nameValuePairs
											.add(new BasicNameValuePair(
													"iintid", custid));
									nameValuePairs.add(new BasicNameValuePair(
											"oid", oid));
									DefaultHttpClient client = new DefaultHttpClient();
									boolean posted = false;
									try {
										httppost.setEntity(new UrlEncodedFormEntity(
												nameValuePairs, "UTF-8"));
										HttpResponse response = client
												.execute(httppost);
										HttpEntity entity = response.getEntity();
										String result = EntityUtils
												.toString(entity);
										System.out.println("Result:" + result);
										ResultMsg = result;

										Log.d("store_menu4_three1", "ResultMsg:" + ResultMsg);

										JSONObject jsonObject = new JSONObject(
												result);
										// The response must carry "all_count". When it is exactly
										// "1", a cancel notification naming vid and oid is sent
										// through SetMessageToGCM.
										String all_count = jsonObject
												.getString("all_count").trim();// 總共傳了幾筆
										
										// 發送
										if (all_count.equals("1")) {
											SetMessageToGCM sendmessage = new SetMessageToGCM();
											sendmessage.execute("send_msg_notification.php?appver=s&totype=s&t="
													+ vid
													+ "&msgtype=ord_cancal&theid="
													+ oid);
										}
										// Set only after the request and the JSON parse both
										// succeed. Any caught failure leaves it false, so the
										// screen stays and showPostFailed reports the problem.
										posted = true;
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									} catch (ClientProtocolException e) {
										e.printStackTrace();
									} catch (IOException e) {

										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									} finally {
										client.getConnectionManager().shutdown();
									}
									if (!posted) {
										showPostFailed();
										return;
									}

									return_msg.what = GUI_OK;
									Intent intent = new Intent(
											store_menu4_three1.this,
											store_menu4_two1.class);
									// Runs on the worker thread. On success the order list screen
									// is opened and this one is finished.
									startActivityForResult(intent, 0);

									finish();
								}

							}.start();

							dialog.dismiss();

						}
					});
			builder.setNegativeButton(getString(R.string.Cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else if (ostatus.equals("10")) {
			// 已接單要向已領取編號做Post
				builder.setTitle("訊息提示");
				builder.setMessage("您已確定收到貨物!");
				builder.setPositiveButton("確定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new Thread() {
									@Override
									public void run() {
										Message return_msg = new Message();
										
										// Same request shape as the cancel post, sent to the
										// status endpoint instead.
										HttpPost httppost = new HttpPost(urlPOST1 
												+ "iintid" + "="
												+ custid.toString() + "&oid"
												+ "=" + oid.toString());
										List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
										nameValuePairs.add(new BasicNameValuePair(
												"iintid", custid));
										nameValuePairs.add(new BasicNameValuePair(
												"oid", oid));
										DefaultHttpClient client = new DefaultHttpClient();
										boolean posted = false;
										try {
											httppost.setEntity(new UrlEncodedFormEntity(
													nameValuePairs, "UTF-8"));
											HttpResponse response = client
													.execute(httppost);
											HttpEntity entity = response.getEntity();
											String result = EntityUtils
													.toString(entity);
											ResultMsg = result;
											JSONObject jsonObject = new JSONObject(
													result);
											String status = jsonObject
													.getString("status").trim();
											// Only a "Y" status sends the confirm notification. It
											// uses the "theid" returned by the server, not the
											// local oid. Any other status still counts as posted.
											if (status.equals("Y")) {

												SetMessageToGCM sendmessage = new SetMessageToGCM();
												sendmessage.execute(
														"send_msg_notification.php?appver=s&totype=s&t="
																+ vid
																+ "&msgtype=ord_confirm&theid="
																+ jsonObject
																		.getString("theid")
																		.trim());

											}
											posted = true;
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										} catch (ClientProtocolException e) {
											e.printStackTrace();
										} catch (IOException e) {

											e.printStackTrace();
										} catch (JSONException e) {
											e.printStackTrace();
										} finally {
											client.getConnectionManager().shutdown();
										}
										if (!posted) {
											showPostFailed();
											return;
										}

										return_msg.what = GUI_OK;
										Intent intent = new Intent(store_menu4_three1.this,store_menu4_two1.class);
										startActivityForResult(intent, 0);

										finish();
									}

								}.start();

								dialog.dismiss();

							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
			break;
			
		// Each menu image opens its section and finishes this screen, so the order details are not
		// kept on the back stack.
		case R.id.store_menu_imgbut1:
			intent = new Intent(this, store_menu1_one.class);
			startActivityForResult(intent, 0);
			finish();
			break;

		case R.id.store_menu_imgbut2:
			intent = new Intent(this, store_menu2_one.class);
			startActivityForResult(intent, 0);
			finish();
			break;

		case R.id.store_menu_imgbut3:
			intent = new Intent(this, store_menu3_one.class);
			startActivityForResult(intent, 0);
			finish();
			break;

		case R.id.store_menu_imgbut4:
			intent = new Intent(this, store_menu4_one.class);
			startActivityForResult(intent, 0);
			finish();
			break;
		}
	}

	// A cancel or receipt post that did not go through: the order screen stays, and says so.
	private void showPostFailed() {
		// Called from the worker threads, so the dialog is built and shown on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder failmessage = new AlertDialog.Builder(store_menu4_three1.this);
				failmessage.setTitle("系統提示");
				failmessage.setMessage("網路連線失敗，請稍後再試。");
				failmessage.setPositiveButton("知道了", null);
				failmessage.create().show();
			}
		});
	}

	// 顯示 qrcode
	private void showqrcode() {

		// vid is filled by getJson, so the QR request needs the order load to have finished first.
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.imagedialog);
		dialog.setTitle("123");
		qrcode = (ImageView) dialog.findViewById(R.id.ivdialog_imageview);
		Button button = (Button) dialog.findViewById(R.id.ivdialog_button);

		String urlname =this.urlname+ "oid=" +oid+ "&vid=" +vid;
		// Created on the UI thread, so handleMessage runs there. It shows whatever bmp holds,
		// which is null when the download failed.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					qrcode.setImageBitmap(bmp);
				}
			}
		};

		handleWebPic(urlname, handler);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// adapter
	public class SpecialAdapter extends BaseAdapter {

		/**
		 * Holder for the row being filled. It is reassigned on every getView call and does not
		 * belong to any single row.
		 */
		private ItemView itemview;
		LayoutInflater inflater;
		Context mcontext;
		ArrayList<HashMap<String, Object>> mdata;
		private String keyString[];
		private int valueViewID[];

		public SpecialAdapter(Context context,
				ArrayList<HashMap<String, Object>> data, int resource,
				String[] from, int[] to) {

			mcontext = context;
			mdata = data;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Copies of the key and view-id arrays; getView indexes them by fixed positions.
			keyString = new String[from.length];
			valueViewID = new int[to.length];

			System.arraycopy(from, 0, keyString, 0, from.length);
			System.arraycopy(to, 0, valueViewID, 0, to.length);

		}

		@Override
		public int getCount() {
			return mdata.size();
		}

		@Override
		public Object getItem(int position) {
			return mdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its holder in its tag, so the lookups by id happen
			// only when a row is first inflated.
			if (convertView != null) {
				itemview = (ItemView) convertView.getTag();
			} else {
				convertView = inflater.inflate(
						R.layout.store_menu4_three1_listview, parent, false);
				itemview = new ItemView();
				itemview.tv_pname = (TextView) convertView
						.findViewById(valueViewID[0]);
				itemview.tv_cost = (TextView) convertView
						.findViewById(valueViewID[1]);
				itemview.tv_type = (TextView) convertView
						.findViewById(valueViewID[2]);
				itemview.tv_count = (TextView) convertView
						.findViewById(valueViewID[3]);
				itemview.store_menu4_listnote = (TextView) convertView
						.findViewById(valueViewID[4]);
                
				convertView.setTag(itemview);
			}

			HashMap<String, Object> item = mdata.get(position);
			// 顯示
			if (item != null) {
				
				itemview.tv_pname.setText((String) item.get(keyString[0]));
				itemview.tv_cost.setText((String) item.get(keyString[1]));
				itemview.tv_count.setText((String) item.get(keyString[2]));
				itemview.tv_type.setText((String) item.get(keyString[3]));
				itemview.store_menu4_listnote.setText((String) item
						.get(keyString[5])); // 選項
				Log.d("查看 dis_type", (String) item.get(keyString[4]));

			}

			return convertView;
		}

		private class ItemView {
			TextView tv_pname;
			TextView tv_cost;
			TextView tv_type;
			TextView tv_count;
			TextView store_menu4_listnote;

		}

	}

	// 抓圖

	public synchronized Bitmap geturlpic(String picurl) {

		URL url;
		Bitmap bm = null;
		try {

			url = new URL(picurl);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.connect();

			InputStream is = connection.getInputStream();
			int length = connection.getContentLength();
			int k = 0;
			int i = 0;
			byte[] buffer = new byte[512];
			if (length != -1) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				while (k < length
						&& (i = is.read(buffer, 0,
								Math.min(buffer.length, length - k))) > 0) {
					out.write(buffer, 0, i);
					k += i;
				}
				byte[] temp = out.toByteArray();
				// Decoding happens before the length check, so when fewer bytes arrive, the
				// IOException is caught and the bitmap from the partial data is still returned.
				bm = BitmapFactory.decodeByteArray(temp, 0, temp.length);

				if (k != length) {
					throw new IOException("Only read" + k + "bytes");
				}
			}
			connection.disconnect();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * Runs geturlpic off the UI thread, stores the result in the shared bmp field, and then posts
	 * what=1 so the handler can show it.
	 */
	public void handleWebPic(final String url, final Handler handler) {

		new Thread(new Runnable() {
			public void run() {
				bmp = geturlpic(url);

				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread; only the GET runs in the background.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {

		@Override
 		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(store_menu4_three1.this);
			mProgressDialog.setTitle("系統提示");
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(false);

			mProgressDialog.show();
		}

		protected String doInBackground(String... urls) {
			// Clears the discount from any earlier load, so an order without o_price shows no
			// discount.
			reds = 0;
			return GET(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// getJson fills the views and swallows parse failures, so the progress dialog is
			// dismissed in either case.
			getJson(result.toString());
			mProgressDialog.dismiss();

		}
	}

	// 按返回鍵
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes to the order list screen, whatever goback holds, and finishes. The key
		// is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, store_menu4_two1.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
