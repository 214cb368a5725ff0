/*
 * Shows a service-request form that collects a contact name, phones, sex, a time-slot preference,
 * notes and a service date and time, then sends them as a GET request to put_new_service.php.
 * onCreate reads the stored login and profile values from the MYFARE_MOBILE preferences, shows the
 * name and cell phone partly masked, and reads the category extras passed in by the caller.
 * Tapping the time field opens a date and time picker that writes its text into ordertime, and the
 * confirm button validates the fields and builds the request URL. RemoteProc fetches the response
 * off the main thread and hands it to the dc callback, which reports the outcome and, on success,
 * opens Myfare_butler_ass_1cata and finishes this activity.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener so that touching the start-time field opens the picker dialog in
 * onTouch instead of letting the user type a time.
 */
public class Myfare_butler_ass_3a4form extends Activity implements
		View.OnTouchListener {

	private ListView mListView;
	/**
	 * Wraps mList with a date and a title column; OnSuccess clears mList before it handles each
	 * response.
	 */
	private SpecialAdapter mSimpleAdapter;

	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> item;

	/**
	 * Form state shared between the listeners and the submit handler. g_time and g_sex first hold
	 * the spinner labels and are rewritten to numeric codes just before the request is built.
	 */
	public String g_mode, g_cata1, g_cata2, g_cata2name, g_pname1, g_pname3,
			g_now, g_succ, g_time, g_kupon1, g_kupon2, g_name, g_tel, g_cell,
			g_sex, g_hid, g_sid, g_address;

	public String g_freight_cost, g_online_disc, g_shop_disc, g_count3,
			g_comtype3, g_ktype, g_ktype2, g_comname, g_pid, g_sname,
			g_sloc, g_sgmapla, g_sgmaplo, g_psum, g_pid2, g_pid3;

	public String bhr_order_place1, bhr_order_place2, bhr_order_week,
			bhr_order_time_range_s, bhr_order_time_range_e, bhr_order_cata,
			bhr_order_3cata, user_type;

	public String g_pstate, g_iname, g_iphone1, g_iphone2, rmk2,
			order_time_choice, retype;

	public String comid, iintid, uident, chk_oid, chk_sid, art_title,
			art_title2, art_date, art_date2, art_link, art_link2, hid,
			ordertime, enur1;

	public String g_pcata1, g_pcata1name, g_punit, g_pcount1,
			g_pexp, g_pprice, g_pcount, g_pimg, g_stel, g_opentime, g_svid,
			g_sfb, g_spic, g_surl, g_spay, g_slogi, g_snote;

	private EditText eName, eCellPhone;
	private EditText etStartTime;
	private String sName, sCustId, sSex;
	/**
	 * Masked forms of the stored name and cell number. Submission compares the field text against
	 * them to decide whether to send the stored value or what the user typed.
	 */
	String hideName = "";
	String hideCellPhone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_ass_3a4form);

		// Mode 0 is private mode. The stored comid, iintid and hid go into the request URL, and an
		// absent key yields an empty string.
		SharedPreferences settings = this.getSharedPreferences("MYFARE_MOBILE",
				0);
		comid = settings.getString("comid", "");
		iintid = settings.getString("iintid", "");
		uident = settings.getString("uident", "");
		hid = settings.getString("hid", "");
		sName = settings.getString("iname", "");
		sCustId = settings.getString("custid", "");
		sSex = settings.getString("sex", "");

		eName = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView3);
		eCellPhone = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView5);

		// mask every other character of the name
		for (int i = 0; i < sName.length(); i++) {
			if (eName.length() % 2 == 1 && i % 2 == 1) {
				hideName = hideName + sName.substring(i, i + 1);
			} else if (eName.length() % 2 == 1 && i % 2 != 1) {
				hideName = hideName + "*";
			} else if (eName.length() % 2 == 0 && i % 2 != 1) {
				hideName = hideName + sName.substring(i, i + 1);
			} else if (eName.length() % 2 == 0 && i % 2 == 1) {
				hideName = hideName + "*";
			}

		}

		// mask the 4th to 7th digit of the phone number
		sCustId = sCustId.replace("(", "");
		sCustId = sCustId.replace(")", "");
		sCustId = sCustId.replace("-", "");
		for (int i = 0; i < sCustId.length(); i++) {
			if (i < 3) {
				hideCellPhone = hideCellPhone + sCustId.substring(i, i + 1);
			} else if (i > 2 && i < 7) {
				hideCellPhone = hideCellPhone + "*";
			} else {
				hideCellPhone = hideCellPhone + sCustId.substring(i, i + 1);
			}
		}

		eName.setText(hideName);
		eCellPhone.setText(hideCellPhone);

		// pick up value
		Intent i = getIntent();
		// getExtras() is dereferenced directly, so the starting intent must carry extras. cata1
		// and cata2 become the p1 and p2 parameters, and cata2name becomes the st parameter and
		// the caption.
		g_cata1 = (String) i.getExtras().get("cata1");
		g_cata2 = (String) i.getExtras().get("cata2");
		g_cata2name = (String) i.getExtras().get("cata2name");

		// show cata2 caption
		TextView txt = (TextView) findViewById(R.id.main_butler_art_2cata_list_title_textView50);
		txt.setText(g_cata2name);

		// =====================================時間事項====================================

		etStartTime = (EditText) findViewById(R.id.et_start_time);
		// Touching the field calls onTouch, which opens the picker; ordertime is set only when
		// that picker is confirmed.
		etStartTime.setOnTouchListener(this);

		// =========================================================================

		// Spinner 1
		Spinner s1 = (Spinner) findViewById(R.id.main_butler_hsr_choice_spin1);
		// At submission these three labels are mapped to time codes 1, 2 and 3, so their text must
		// match the comparisons in the submit handler.
		CharSequence[] cs = { "越快越好", "上班時間", "其他時間" };
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item, cs);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s1.setAdapter(adapter);
		s1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView parent, View view,
					int position, long id) {
				// Android also fires this for the initial selection, so g_time holds the first
				// label even if the user never opens the spinner.
				g_time = parent.getSelectedItem().toString();

			}

			@Override
			public void onNothingSelected(AdapterView parent) {
				Toast.makeText(Myfare_butler_ass_3a4form.this, "您沒有選擇任何項目",
						Toast.LENGTH_LONG).show();
			}
		});

		// Spinner 2
		Spinner s2 = (Spinner) findViewById(R.id.main_butler_hsr_choice_spin2);
		// At submission these labels become sex codes: 男 is sent as 1 and 女 as 0.
		CharSequence[] cs2 = { "男", "女" };
		ArrayAdapter<CharSequence> adapter2 = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item, cs2);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s2.setAdapter(adapter2);
		s2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView parent, View view,
					int position, long id) {

				g_sex = parent.getSelectedItem().toString();

			}

			@Override
			public void onNothingSelected(AdapterView parent) {
				Toast.makeText(Myfare_butler_ass_3a4form.this, "您沒有選擇任何項目",
						Toast.LENGTH_LONG).show();
			}
		});
		// Preselects the spinner from the stored sex value. An empty value gives -1 and leaves the
		// default; 0 and 1 select 男 and 2 selects 女. A non-numeric value makes parseInt throw.
		switch (sSex.equals("") ? -1 : Integer.parseInt(sSex)) {
        case 0:
        	s2.setSelection(0);
            break;
        case 1: // 1 = 男
        	s2.setSelection(0);
            break;
        case 2: // 2 = 女
        	s2.setSelection(1);
            break;
		}

		// listview
		mSimpleAdapter = new SpecialAdapter(this, mList,
				R.layout.main_butler_art_2cata_list, new String[] {
						"art_date", "art_title" }, new int[] {
						R.id.main_butler_hsr_route_list_textView1,
						R.id.main_butler_hsr_route_list_textView3 });

		// nav
		Button mBut = (Button) findViewById(R.id.main_butler_ds_finalcheck);
		mBut.setOnClickListener(new View.OnClickListener() {

			private Map map;

			@Override
			public void onClick(View view) {

				// 提示視窗
				new AlertDialog.Builder(Myfare_butler_ass_3a4form.this)
						.setTitle("系統提示")
						.setMessage("確定進行交辦?")
						.setPositiveButton("確定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										// If the field still shows the masked text, the unmasked
										// stored name is sent; any edit replaces it with the typed
										// text. The cell phone below follows the same rule.
										EditText et = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView3);

										if (et.getText().toString()
												.equals(hideName))
											g_name = sName;
										else
											g_name = et.getText().toString();

										EditText et2 = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView4);
										g_tel = et2.getText().toString();

										EditText et3 = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView5);
										if (et3.getText().toString()
												.equals(hideCellPhone))
											g_cell = sCustId;
										else
											g_cell = et3.getText().toString();

										EditText et4 = (EditText) findViewById(R.id.main_butler_ass_content);
										rmk2 = et4.getText().toString();

										String startDate = etStartTime.getText()
												.toString();

										// The checks run in order and stop at the first failure:
										// the name, then at least one of the home or cell phone,
										// then a chosen time. The placeholder "(點選設定時間)" counts as
										// no time.
										if (g_name.equals("")) {
											ShowDialog("系統提示", "請輸入姓名!");
										} else if (g_tel.equals("")
												&& g_cell.equals("")) {
											ShowDialog("系統提示", "請輸入至少一組電話號碼!");
										} else if (startDate.equals("")
												|| startDate.equals("(點選設定時間)")) {
											ShowDialog("系統提示", "請選擇預計服務時間!");
										} else {
											if (g_time.equals("越快越好"))
												g_time = "1";
											else if (g_time.equals("上班時間"))
												g_time = "2";
											else if (g_time.equals("其他時間"))
												g_time = "3";

											if (g_sex.equals("男"))
												g_sex = "1";
											else if (g_sex.equals("女"))
												g_sex = "0";

											// Parses ordertime with the pattern the picker writes.
											// If no time was picked or parsing fails, d stays null
											// and the time prompt is shown again.
											SimpleDateFormat dateFormat = new SimpleDateFormat(
													"yyyy-MM-dd HH:mm");
											java.util.Date d = null;

											try {

												d = dateFormat.parse(ordertime);
												System.out.println(d);
											} catch (Exception ex) {
												ex.printStackTrace();
											}

											if (d == null) {
												ShowDialog("系統提示",
														"請選擇預計服務時間!");
											} else if (System.currentTimeMillis() > d
													.getTime()) {
												ShowDialog("系統提示",
														"尊貴的顧客,不可選擇過去的時間,謝謝您!");
											} else {
												Calendar cal = Calendar
														.getInstance();
												// The earliest accepted time is exactly seven days
												// from now. If now plus 7 days is later than d, the
												// request is refused, so a time six days ahead is
												// rejected and one eight days ahead is accepted.
												cal.add(Calendar.DATE, 7);
												if (cal.getTime().getTime() > d
														.getTime()) {
													ShowDialog("系統提示",
															"尊貴的顧客,不可選擇一週內的時間,謝謝您!");
												} else {
													String encName = g_name;
													String encTel = g_tel;
													String encCell = g_cell;
													String encRmk = rmk2;

													// ordertime goes into dt as enur1. If
													// UnsupportedEncodingException is thrown, the enc
													// variables still hold the raw name, phones and
													// remark, and those are sent.
													try {
														enur1 = URLEncoder
																.encode(ordertime,
																		"utf-8");
														// encode user input so it cannot break the query string
														encName = URLEncoder.encode(g_name, "utf-8");
														encTel = URLEncoder.encode(g_tel, "utf-8");
														encCell = URLEncoder.encode(g_cell, "utf-8");
														encRmk = URLEncoder.encode(rmk2, "utf-8");
													} catch (UnsupportedEncodingException e) {
														e.printStackTrace();
													}

													// The parameters are concatenated onto
													// MyfareStartup.location_str. g_cata1, g_cata2,
													// g_cata2name, the stored ids and the time and sex
													// codes are inserted without encoding.
													getData(MyfareStartup.location_str
															+ "/mobile_and/put_new_service.php?comid="
															+ comid
															+ "&hid="
															+ hid
															+ "&iintid="
															+ iintid
															+ "&p1="
															+ g_cata1
															+ "&p2="
															+ g_cata2
															+ "&op1="
															+ encTel
															+ "&op2="
															+ encCell
															+ "&on="
															+ encName
															+ "&os="
															+ g_sex
															+ "&sec="
															+ g_time
															+ "&st="
															+ g_cata2name
															+ "&rmk="
															+ encRmk
															+ "&dt=" + enur1);

												}
											}

										} // end else
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).show();
			}
		});

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the press opens a dialog, and returning true consumes every touch event on the
		// field.
		if (event.getAction() == MotionEvent.ACTION_DOWN) { // 觸屏模式下，手指按下時觸發
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);

			View view = View.inflate(this, R.layout.date_time_dialog, null);
			final DatePicker datePicker = (DatePicker) view
					.findViewById(R.id.date_picker);
			final TimePicker timePicker = (TimePicker) view
					.findViewById(R.id.time_picker);
			builder.setView(view);

			// Presets the picker to ten minutes from now and seven days ahead, close to the
			// earliest time that submission accepts.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			cal.add(Calendar.MINUTE, 10);
			datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH) + 7, null);
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

			if (v.getId() == R.id.et_start_time) {
				// Clearing the input type while the default handler processes the touch keeps the
				// soft keyboard closed but still moves the cursor.
				final int inType = etStartTime.getInputType(); // backup the
																// input type
				etStartTime.setInputType(InputType.TYPE_NULL); // disable soft
																// input
				etStartTime.onTouchEvent(event); // call default handler
				etStartTime.setInputType(inType); // restore input type
				etStartTime.setSelection(etStartTime.getText().length()); // 将光标移至文字末尾
				builder.setTitle("選取時間");
				builder.setPositiveButton("確定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Builds "yyyy-MM-dd H:m" text. getMonth is zero-based, hence the
								// +1. The date parts are zero-padded, but the hour and minute are
								// appended as plain integers, so 9:05 is written as 9:5.
								StringBuffer sb = new StringBuffer();
								sb.append(
										String.format("%d-%02d-%02d",
												datePicker.getYear(),
												datePicker.getMonth() + 1,
												datePicker.getDayOfMonth()))
										.append(" ")
										.append(timePicker.getCurrentHour())
										.append(":")
										.append(timePicker.getCurrentMinute());

								etStartTime.setText(sb);
								// Submission parses and sends ordertime, so it changes only
								// through this button.
								ordertime = etStartTime.getText().toString();
								dialog.cancel();
							}
						});
			}
			// For any view other than et_start_time the dialog still opens, but it has no title
			// and no confirm button.
			Dialog dialog = builder.create();
			dialog.show();
		}
		return true;
	}

	/**
	 * Each call starts a new RemoteProc, which uses this activity as its dialog context and
	 * delivers the result to dc.
	 */
	public void getData(String surl1) {
		String[] url = { surl1 };
		RemoteProc rp = new RemoteProc(this, dc);
		rp.execute(url);

	}

	HttpCallback dc = new HttpCallback() {

		// Runs on the main thread from onPostExecute. A response whose func is not new_svc, or
		// whose stat is neither 1 nor 0, shows nothing.
		public void OnSuccess(String str) throws JSONException {
			mList.clear();

			JSONObject http_resp = new JSONObject(str);
			String func_tmp = http_resp.getString("func");

			if (func_tmp.equals("new_svc")) {
				JSONObject chk_code = new JSONObject(str);
				retype = chk_code.getString("stat");

				if (retype.equals("1")) {
					new AlertDialog.Builder(Myfare_butler_ass_3a4form.this)
							.setTitle("系統提示:")
							.setMessage(
									"您的交辦事項已成功發佈至管理中心，您可進入 生活管家->紀錄 功能中查詢各項處理中的任務進度，在事項未執行前，可隨時取消任務！")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											Intent it3 = new Intent(
													Myfare_butler_ass_3a4form.this,
													Myfare_butler_ass_1cata.class);
											// pass some value to next activity
											it3.putExtra("count3", g_count3);

											// After the user confirms, this opens the category
											// activity with g_count3, sets result code 2 for this
											// activity's caller and finishes the form.
											startActivityForResult(it3, 0);
											Myfare_butler_ass_3a4form.this
													.setResult(2); // close this
																	// form
											Myfare_butler_ass_3a4form.this
													.finish();

										}
									}).show();
				} else if (retype.equals("0")) {
					ShowDialog("系統提示", "交辦事項送出失敗。");
				}
			}

		}

		// Called when the body is empty or missing, or when handling it throws anything other than
		// JSONException. The message refers to the service time whatever the cause.
		public void onFail() {
			ShowDialog("提示訊息", "尊敬的顧客，交辦執行時間請至少大於現在時間五至十分鐘以上，謝謝您");
		}
	};

	public class SpecialAdapter extends SimpleAdapter {
		private int[] colors = new int[] { 0x000000ff, 0xd00000ff };

		public SpecialAdapter(Context context,
				List<HashMap<String, String>> items, int resource,
				String[] from, int[] to) {
			super(context, items, resource, from, to);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			HashMap<String, String> item = mList.get(position);

			return view;
		}
	}

	// =======================================================================
	public class RemoteProc extends AsyncTask<String, String, String> {
		private Context context;
		HttpCallback dc = null;
		// ProgressDialog
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private ProgressDialog mProgressDialog;

		/**
		 * The progress dialog is created here, so the context must be an activity that can show
		 * dialogs. The dialog is cancelable, with a horizontal bar and a 0 to 100 range.
		 */
		public RemoteProc(Context context, HttpCallback dc) {
			this.context = context;
			this.dc = dc;
			mProgressDialog = new ProgressDialog(this.context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
		}

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog.show();
		}

		/**
		 * Fetching the response in background thread
		 * */
		protected String doInBackground(String... strs) {
			String rsp = null;

			// The body is returned only for status 200; any other status or an exception leaves
			// rsp null. The connection manager is shut down in finally, so each task uses a fresh
			// client.
			HttpGet httpget = new HttpGet(strs[0].trim());
			DefaultHttpClient httpclient = new DefaultHttpClient();
			try {
				HttpResponse myresp = httpclient.execute(httpget);

				if (myresp.getStatusLine().getStatusCode() == 200) {
					HttpEntity mye = myresp.getEntity();
					rsp = EntityUtils.toString(mye);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}

			return rsp;
		}

		/**
		 * Updating progress bar
		 * */
		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		/**
		 * After completing background task Dismiss the progress bar dialog
		 * **/
		@Override
		protected void onPostExecute(String rsp) {
			try {
				// The dialog is dismissed and dropped. Any failure here, such as the window having
				// gone away, is ignored so that the callback still runs.
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e) {

			}

			try {
				// A null rsp makes equals throw, and the outer catch turns that into onFail, the
				// same as an empty body. A JSONException from OnSuccess is only printed and
				// triggers no callback.
				if (!rsp.equals(""))
					try {
						dc.OnSuccess(rsp);
					} catch (JSONException e) {

						e.printStackTrace();
					}
				else
					dc.onFail();
			} catch (Exception e) {
				dc.onFail();
			}
		}

	}

	// =====================================================

	public void ShowDialog(String Title, String msg) {
		// Shows a one-button message dialog. Any exception while building or showing it is
		// swallowed, so a message can fail to appear without notice.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// 設定dialog的標題
			builder.setTitle(Title.toString());

			// 設定dialog顯示的內容
			builder.setMessage(msg.toString());

			// 設定Positive按鈕資料
			builder.setPositiveButton("確定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			// 顯示dialog
			builder.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Only delegates to the superclass, so the result of the activity started after a successful
	 * submission is not examined here.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}
}
