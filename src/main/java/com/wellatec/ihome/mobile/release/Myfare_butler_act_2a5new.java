/*
 * Runs a form for starting a group activity: text fields, two spinners, three date-time fields and
 * photo attachments, sent in one upload when the user confirms. Touching a date field opens a
 * date/time picker in onTouch, and confirming it stores the date, hour, minute and full text into
 * shared public fields. Submit later reads those fields. Camera shots and gallery picks come back
 * through onActivityResult and are appended to a comma-separated path list, with piccount counting
 * them. The submit handler checks the fields in a fixed order, turns spinner labels into codes,
 * URL-encodes the time parts and passes everything to UploadAsync_Publist_Add3 with callback dc1.
 * RemoteProc is a GET task that reports to dc and is started only through getData.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import tool.CheckPermission;

/**
 * Implements OnTouchListener so one onTouch handles all three date fields and tells them apart by
 * view id.
 */
public class Myfare_butler_act_2a5new extends Activity implements
		OnTouchListener {
	private HashMap<String, String> item;
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private SpecialAdapter mSimpleAdapter;

	private ListView mListView;

	public String bhr_order_cata;
	public String bhr_order_3cata;
	public String bhr_order_time_range_s;
	public String bhr_order_time_range_e;
	public String bhr_order_week;
	public String bhr_order_place1;
	public String bhr_order_place2;
	public String rmk2;
	/**
	 * Read from the private preferences in onCreate with an empty default; iintid and comid are
	 * sent with the upload.
	 */
	public String iintid;
	public String uident;
	public String hid;
	public String comid;
	/**
	 * Holds the "stat" value of the last new_activity response handled by dc.
	 */
	public String retype;
	/**
	 * Form values captured at confirm time; g_o2_type and g_o2_open first hold spinner label text
	 * and are overwritten with numeric codes just before the upload.
	 */
	public String g_o2_type = "";
	public String g_o2_title = "";
	public String g_o2_local = "";
	public String g_o2_address = "";
	public String g_o2_people = "";
	public String g_o2_cost = "";
	public String g_o2_open = "";
	public String g_o2_info = "";
	public String g_mode;
	public String g_succ;
	/**
	 * Start date, hour and minute written by the start picker dialog; the matching "2" fields are
	 * URL-encoded copies built at submit. The ed/eh/em and dd/dh/dm groups do the same for the end
	 * and deadline pickers.
	 */
	public String g_timesd;
	public String g_timesd2;
	public String g_timesh;
	public String g_timesh2;
	public String g_timesm;
	public String g_timesm2;
	public String g_timeed;
	public String g_timeed2;
	public String g_timeeh;
	public String g_timeeh2;
	public String g_timeem;
	public String g_timeem2;
	public String g_timedd;
	public String g_timedd2;
	public String g_timedh;
	public String g_timedh2;
	public String g_timedm;

	/**
	 * Full "date hour:minute" deadline text, null until the deadline dialog is confirmed; submit
	 * refuses to continue while it is null.
	 */
	public String deadlinetime;

	public String g_timedm2;
	public String g_punit;
	public String g_pstate;
	public String g_count3;
	public String g_now;
	public String g_opentime;
	public String g_surl;
	public String g_snote;
	public String g_spic;
	public String g_sgmaplo;
	public String g_sgmapla;
	public String g_slogi;
	public String g_svid;
	public String g_stel;
	public String g_sloc;
	public String g_sfb;
	public String g_sex;
	public String g_sname;
	public String g_sid;
	public String g_psum;
	public String g_pname3;
	public String g_pcount1;
	public String g_pcount;
	public String g_pprice;
	public String g_pid3;
	public String g_pid2;
	public String g_ktype2;
	public String g_kupon2;
	public String g_ktype;
	public String g_kupon1;
	public String g_freight_cost;
	public String g_iphone2;
	public String g_iphone1;
	public String g_cata2name;
	public String g_cata2;
	public String g_cata1;
	public String g_pcata1name;
	public String g_pcata1;
	public String g_name;
	public String g_hid;
	public String g_pexp;
	public String g_pimg;
	public String g_pname1;
	public String g_pid;
	public String g_time;
	/**
	 * URL-encoded copies of the full start, end and deadline texts, computed at submit next to the
	 * encoded parts.
	 */
	public String enur1;
	public String enur2;
	public String enur3;

	/**
	 * The three date fields, each routed to onTouch in onCreate.
	 */
	private EditText etStartTime;
	private EditText etEndTime;
	private EditText etDeadlineTime;

	/**
	 * Null until the matching picker is confirmed, which is what the submit check relies on.
	 */
	public String starttime;
	public String endtime;

	public String order_time_choice;

	public String g_online_disc;
	public String g_shop_disc;
	public String g_comname;
	public String g_address;
	public String g_cell;
	public String g_tel;
	public String g_iname;
	public String g_spay;
	public int g_catat;

	public String g_startman = "";
	public String user_type;
	public String g_comtype3;
	public String art_title;
	public String art_title2;
	public String art_date;
	public String art_date2;
	public String art_link;
	public String art_link2;

	/**
	 * Comma-separated image paths in the order they were attached, for example "a.jpg" and then
	 * "a.jpg,b.jpg"; empty before the first attachment.
	 */
	public String sUploadFilePath = "";

	/**
	 * Request code for a gallery pick; it must differ from TAKE_PICTURE so onActivityResult can
	 * tell the two results apart.
	 */
	private static int SELECT_IMAGE = 3;

	/**
	 * Number of images attached so far, which is also the index in the next camera file name; it
	 * is sent to the upload as a string.
	 */
	public int piccount = 0;

	public String chk_sid;
	public String chk_oid;

	/**
	 * Becomes "1" once any image has been attached.
	 */
	public String chkpic = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_act_2a5new);

		// Stored session values; a missing key gives an empty string, not null.
		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE",
				MODE_PRIVATE);
		comid = settings.getString("comid", "");
		iintid = settings.getString("iintid", "");
		uident = settings.getString("uident", "");
		hid = settings.getString("hid", "");

		Intent intent3 = this.getIntent();

		// The launching intent must carry extras, because getExtras() returns null without them;
		// these two values are handed back to the category screen by dc1 after a successful
		// upload.
		g_cata1 = (String) intent3.getExtras().get("cata1");
		g_cata2 = (String) intent3.getExtras().get("cata2");

		etStartTime = (EditText) findViewById(R.id.et_start_time);
		etEndTime = (EditText) findViewById(R.id.et_end_time);
		etDeadlineTime = (EditText) findViewById(R.id.et_deadline_time);

		// Touch is used instead of click so that the first touch opens the picker dialog.
		etStartTime.setOnTouchListener(this);
		etEndTime.setOnTouchListener(this);
		etDeadlineTime.setOnTouchListener(this);

		// public / not public choice
		Spinner spinner2 = (Spinner) findViewById(R.id.main_butler_hsr_choice_spin2);

		// Two labels; submit compares the selected text, mapping the second label to "1" and the
		// first to "0", so these literals must match those comparisons.
		final CharSequence[] cata = { "\u5426", "\u662f" };

		ArrayAdapter<CharSequence> adapter2 = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item, cata);

		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner2.setAdapter(adapter2);

		spinner2
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View v, int position, long id) {
						// Stores the label text, not the position.
						g_o2_open = parent.getSelectedItem().toString();
					}

					public void onNothingSelected(AdapterView<?> parent) {

						Toast.makeText(Myfare_butler_act_2a5new.this,
								"\u60a8\u6c92\u6709\u9078\u64c7\u4efb\u4f55\u9805\u76ee", Toast.LENGTH_LONG).show();
					}
				});
		// activity type choice
		Spinner spinner3 = (Spinner) findViewById(R.id.main_butler_hsr_choice_spin3);

		// Five labels that submit maps in this order to the codes "0" to "4" by comparing the
		// text.
		final CharSequence[] cata3 = { "\u5403\u559d\u5718", "\u73a9\u6a02\u5718", "\u65c5\u904a\u5718",
				"\u5408\u8cfc\u5718", "\u5176\u4ed6\u6d3b\u52d5" };

		ArrayAdapter<CharSequence> adapter3 = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item, cata3);

		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner3.setAdapter(adapter3);

		spinner3
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View v, int position, long id) {
						g_o2_type = parent.getSelectedItem().toString();
					}

					public void onNothingSelected(AdapterView<?> parent) {

						Toast.makeText(Myfare_butler_act_2a5new.this,
								"\u60a8\u6c92\u6709\u9078\u64c7\u4efb\u4f55\u9805\u76ee", Toast.LENGTH_LONG).show();
					}
				});

		// take a picture with the camera
		Button btn_Pic = (Button) findViewById(R.id.main_repair_publist_add_btnPic);
		btn_Pic.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Needs both camera and storage permission; without them only an explanatory
				// dialog appears and no permission is requested here.
				if (CheckPermission.hasCameraPermission(Myfare_butler_act_2a5new.this) && CheckPermission.hasStoragePermission(Myfare_butler_act_2a5new.this)) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// the camera writes the photo into the file of this picture's number
					intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getPackageName(),
							new File(Environment.getExternalStorageDirectory(), "act_new_" + piccount + ".jpg")));
					// The same "act_new_" + piccount name is rebuilt in onActivityResult, which
					// works because piccount changes only after the result arrives.
					startActivityForResult(intent, TAKE_PICTURE);
				} else {
					ShowDialog("\u6b0a\u9650\u8981\u6c42", "\u9700\u8981\u4f7f\u7528\u6b64\u529f\u80fd\uff0c\u9700\u540c\u610f\u76f8\u6a5f\u8207\u5132\u5b58\u7684\u6b0a\u9650\uff0c\u540c\u610f\u5f8c\u624d\u53ef\u4ee5\u4f7f\u7528\u3002");
				}

			}
		});

		// pick an image from the gallery
		Button btn_File = (Button) findViewById(R.id.main_repair_publist_add_btnFile);
		btn_File.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (CheckPermission.hasStoragePermission(Myfare_butler_act_2a5new.this)) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// The picked image's path is looked up in onActivityResult under SELECT_IMAGE.
					startActivityForResult(intent, SELECT_IMAGE);
				} else {
					ShowDialog("\u6b0a\u9650\u8981\u6c42", "\u9700\u8981\u4f7f\u7528\u6b64\u529f\u80fd\uff0c\u9700\u540c\u610f\u5132\u5b58\u7684\u6b0a\u9650\uff0c\u540c\u610f\u5f8c\u624d\u53ef\u4ee5\u4f7f\u7528\u3002");
				}

			}
		});

		// submit the new activity
		Button btn_finalcheck = (Button) findViewById(R.id.main_butler_ds_finalcheck);
		btn_finalcheck.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Nothing is read or sent until the positive button of this confirmation is
				// pressed; the negative button only closes it.
				new AlertDialog.Builder(Myfare_butler_act_2a5new.this)
						.setTitle("\u7cfb\u7d71\u63d0\u793a")
						.setMessage("\u78ba\u5b9a\u767c\u8d77\u63ea\u5718\u6d3b\u52d5?")
						.setPositiveButton("\u78ba\u5b9a",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										// Keeps a null list from reaching the upload as null; an
										// empty string means no images.
										if(sUploadFilePath==null){
											sUploadFilePath="";
										}
										EditText etxt = (EditText) findViewById(R.id.main_butler_act_actname);
										g_o2_title = etxt.getText().toString();

										EditText etxt2 = (EditText) findViewById(R.id.main_butler_act_actloc);
										g_o2_local = etxt2.getText().toString();

										EditText etxt3 = (EditText) findViewById(R.id.main_butler_act_actloc2);
										g_o2_address = etxt3.getText()
												.toString();

										EditText etxt17 = (EditText) findViewById(R.id.main_butler_ass_content);
										rmk2 = etxt17.getText().toString();

										EditText etxt4 = (EditText) findViewById(R.id.main_butler_act_cost);
										g_o2_cost = etxt4.getText().toString();

										EditText etxt5 = (EditText) findViewById(R.id.main_butler_act_people);
										g_o2_people = etxt5.getText().toString();

										EditText etxt6 = (EditText) findViewById(R.id.main_butler_act_stel);
										g_tel = etxt6.getText().toString();

										EditText etxt7 = (EditText) findViewById(R.id.main_butler_act_scell);
										g_cell = etxt7.getText().toString();

										EditText etxt10 = (EditText) findViewById(R.id.main_butler_act_startman);
										g_startman = etxt10.getText()
												.toString();

										// A head count that is empty or not numeric parses to 0,
										// so input such as "abc" later fails the minimum of three.
										int i = 0;

										try {
											i = Integer
													.valueOf(g_o2_people);
										} catch (Exception e) {
											i = 0;
										}

										String tmpSD = etStartTime.getText().toString();
										String tmpED = etEndTime.getText().toString();
										String tmpDL = etDeadlineTime.getText().toString();
										
										// Checks run in this order: title, then at least one phone
										// number, then meeting place, address and summary, then
										// head count, then dates. Only the first failure shows a
										// dialog, and nothing is sent.
										if (g_o2_title.equals("")) {

											ShowDialog("\u7cfb\u7d71\u63d0\u793a", "\u8acb\u8f38\u5165\u6d3b\u52d5\u540d\u7a31!");

										} else {

											if (g_tel.equals("")
													&& g_cell.equals("")) {
												ShowDialog("\u7cfb\u7d71\u63d0\u793a",
														"\u8acb\u8f38\u5165\u81f3\u5c11\u4e00\u7d44\u96fb\u8a71\u865f\u78bc\u65b9\u4fbf\u8207\u5718\u54e1\u9032\u884c\u806f\u7e6b!");

											} else {

												// All three of the place, address and summary must
												// be non-empty.
												if (!g_o2_local.equals("")
														&& !g_o2_address
																.equals("")
														&& !rmk2.equals("")
														) {

													// For example, "2" gives 2 and is rejected, while
													// "3" passes.
													if (i < 3) {
														ShowDialog(
																"\u63d0\u793a\u8a0a\u606f",
																"\u5c0a\u8cb4\u7684\u9867\u5ba2\uff0c\u63d0\u9192\u60a8\u63ea\u5718\u6d3b\u52d5\u5831\u540d\u4eba\u6578\u81f3\u5c11\u8981\u4e09\u4eba\u4ee5\u4e0a\u624d\u80fd\u6210\u884c\uff0c\u611f\u8b1d\u60a8\u3002");
													} else if(tmpSD.equals("")||tmpED.equals("")||tmpDL.equals("")||starttime==null||endtime==null||deadlinetime==null){
														// Both the visible field text and the value stored
														// by the picker must exist, so a field that was
														// never confirmed through the dialog is refused.
														ShowDialog("\u63d0\u793a\u8a0a\u606f","\u5c0a\u8cb4\u7684\u9867\u5ba2\uff0c\u63d0\u9192\u60a8\u8f38\u5165\u65e5\u671f\uff0c\u611f\u8b1d\u60a8\u3002");
													} else {
														// Label-to-code mapping; a value matching neither
														// label is sent as it stands.
														if (g_o2_open
																.equals("\u662f")) {
															g_o2_open = "1";
														} else if (g_o2_open
																.equals("\u5426")) {
															g_o2_open = "0";
														}

														// Type mapping by label text, for example the third
														// spinner label becomes "2".
														if (g_o2_type
																.equals("\u5403\u559d\u5718")) {
															g_o2_type = "0";
														} else if (g_o2_type
																.equals("\u73a9\u6a02\u5718")) {
															g_o2_type = "1";
														} else if (g_o2_type
																.equals("\u65c5\u904a\u5718")) {
															g_o2_type = "2";
														} else if (g_o2_type
																.equals("\u5408\u8cfc\u5718")) {
															g_o2_type = "3";
														} else if (g_o2_type
																.equals("\u5176\u4ed6\u6d3b\u52d5")) {
															g_o2_type = "4";
														}

														// Each part was set in the same dialog confirm as
														// its full text, so the null checks above keep these
														// arguments non-null. An encoding exception is only
														// printed, leaving any earlier values in place.
														try {
															enur1 = URLEncoder
																	.encode(starttime,
																			"utf-8");
															enur2 = URLEncoder
																	.encode(endtime,
																			"utf-8");
															
															enur3 = URLEncoder
																	.encode(deadlinetime,
																			"utf-8");
															
															// Digits and hyphens encode unchanged; in the full
															// texts the space becomes "+" and the colon "%3A",
															// so "9:5" becomes "9%3A5".
															g_timesd2 = URLEncoder
																	.encode(g_timesd,
																			"utf-8");
															g_timesh2 = URLEncoder
																	.encode(g_timesh,
																			"utf-8");
															g_timesm2 = URLEncoder
																	.encode(g_timesm,
																			"utf-8");
															g_timeed2 = URLEncoder
																	.encode(g_timeed,
																			"utf-8");
															g_timeeh2 = URLEncoder
																	.encode(g_timeeh,
																			"utf-8");
															g_timeem2 = URLEncoder
																	.encode(g_timeem,
																			"utf-8");

															g_timedd2 = URLEncoder
																	.encode(g_timedd,
																			"utf-8");
															g_timedh2 = URLEncoder
																	.encode(g_timedh,
																			"utf-8");
															g_timedm2 = URLEncoder
																	.encode(g_timedm,
																			"utf-8");

														} catch (Exception e) {
															e.printStackTrace();
														}

														// The attachment count travels as text with the
														// other fields.
														String sPiccount = piccount+"";

														// The values go in a positional array: the path
														// list, then type, title, start parts, end parts,
														// place, address, head count, cost, open code,
														// deadline parts, summary, iintid, comid and count.
														// Their order must match what the upload task
														// expects.
														doFileUpload(sUploadFilePath,g_o2_type,g_o2_title,
														g_timesd2,g_timesh2,g_timesm2,g_timeed2,
														g_timeeh2,g_timeem2,g_o2_local,g_o2_address,
														g_o2_people,g_o2_cost,g_o2_open,g_timedd2,
														g_timedh2,g_timedm2,rmk2,iintid,comid,sPiccount);

													}

												} else {
													// Shown when any of the place, address or summary is
													// empty.
													ShowDialog("\u7cfb\u7d71\u63d0\u793a",
															"\u8acb\u8f38\u6d3b\u52d5\u7c21\u4ecb,\u96c6\u5408\u5730\u9ede,\u6d3b\u52d5\u5730\u9ede!");

												}
											}
										}

									}
								})
						.setNegativeButton("\u53d6\u6d88",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).show();

			}
		});

	}

	/**
	 * Passes every row to SimpleAdapter's own getView unchanged.
	 */
	public class SpecialAdapter extends SimpleAdapter {
		private int[] colors = new int[] { 0x000000ff, 0xd00000ff };

		public SpecialAdapter(Context context,
				List<HashMap<String, String>> items, int resource,
				String[] from, int[] to) {
			super(context, items, resource, from, to);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}

	}

	/**
	 * Acts only on ACTION_DOWN. It builds one date/time dialog preset to ten minutes from now, and
	 * the view id chooses which field and which shared fields the positive button writes. It
	 * always returns true, so a field's own touch handling runs only through the explicit
	 * onTouchEvent call in each branch.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			Builder dialog = new AlertDialog.Builder(this);

			View DateTimeDialog_view = View.inflate(this,
					R.layout.date_time_dialog, null);

			final DatePicker DateTime_DatePicker = (DatePicker) DateTimeDialog_view
					.findViewById(R.id.date_picker);

			final TimePicker DateTime_TimePicker = (TimePicker) DateTimeDialog_view
					.findViewById(R.id.time_picker);

			dialog.setView(DateTimeDialog_view);

			Calendar calendar = Calendar.getInstance();

			calendar.setTimeInMillis(System.currentTimeMillis());
			// Adding the minutes rolls the date as well, so at 23:55 the pickers open on the next
			// day at 0:05.
			calendar.add(Calendar.MINUTE, 10);

			// Calendar and DatePicker both count months from zero, so no adjustment is needed
			// here; no change listener is attached.
			DateTime_DatePicker.init(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), null);

			// The picker uses a 24-hour view, so the hours stored later range from 0 to 23.
			DateTime_TimePicker.setIs24HourView(true);
			DateTime_TimePicker.setCurrentHour(calendar
					.get(Calendar.HOUR_OF_DAY));

			DateTime_TimePicker
					.setCurrentMinute(calendar.get(Calendar.MINUTE));

			if (v.getId() == R.id.et_start_time) {

				int inType = etStartTime.getInputType(); // backup the input
															// type

				etStartTime.setInputType(InputType.TYPE_NULL); // disable soft
																// input

				etStartTime.onTouchEvent(event); // call native handler

				etStartTime.setInputType(inType); // restore input type

				// Puts the cursor after the existing text.
				etStartTime.setSelection(etStartTime.getText().length());

				dialog.setTitle("\u9078\u53d6\u6642\u9593");

				dialog.setPositiveButton("\u78ba\u5b9a",

						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								// DateTime_Perfect holds the full "date hour:minute" text,
								// Date_Perfect the date, Hour_Perfect the hour and Minute_Perfect
								// the minute. Only the date part is zero-padded: hour 9 and minute
								// 5 append as "9:5".
								StringBuffer Date_Perfect = new StringBuffer();
								StringBuffer DateTime_Perfect = new StringBuffer();
								StringBuffer Hour_Perfect = new StringBuffer();
								StringBuffer Minute_Perfect = new StringBuffer();

								// build DateTime

								DateTime_Perfect
										.append(String
												.format(
														"%d-%02d-%02d",
														DateTime_DatePicker
																.getYear(),
														DateTime_DatePicker
																.getMonth() + 1,
														DateTime_DatePicker
																.getDayOfMonth()))
										.append(" ")
										.append(DateTime_TimePicker
												.getCurrentHour())
										.append(":")
										.append(DateTime_TimePicker
												.getCurrentMinute());

								Date_Perfect
										.append(String
												.format(
														"%d-%02d-%02d",
														DateTime_DatePicker
																.getYear(),
														DateTime_DatePicker
																.getMonth() + 1,
														DateTime_DatePicker
																.getDayOfMonth()));

								Hour_Perfect.append(DateTime_TimePicker
										.getCurrentHour());

								Minute_Perfect.append(DateTime_TimePicker
										.getCurrentMinute());

								// date, hour and minute are read back through the
								// field, which finally shows the full date and time

								etStartTime.setText(Date_Perfect);
								g_timesd = etStartTime.getText().toString();

								etStartTime.setText(Hour_Perfect);
								g_timesh = etStartTime.getText().toString();

								etStartTime.setText(Minute_Perfect);
								g_timesm = etStartTime.getText().toString();

								etStartTime.setText(DateTime_Perfect);
								// starttime is the value submit checks for null, and it is the
								// last value written, so the field ends up showing the full text.
								starttime = etStartTime.getText().toString();

								// hide dialog

								dialog.cancel();

							}

						});

			} else if (v.getId() == R.id.et_end_time) {

				// Same steps as the start branch, but it writes the end fields g_timeed, g_timeeh,
				// g_timeem and endtime.
				int inType = etEndTime.getInputType(); // backup the input
														// type

				etEndTime.setInputType(InputType.TYPE_NULL); // disable soft
																// input

				etEndTime.onTouchEvent(event); // call native handler

				etEndTime.setInputType(inType); // restore input type

				etEndTime.setSelection(etEndTime.getText().length());
				
				dialog.setTitle("\u9078\u53d6\u7d50\u675f\u6642\u9593");

				dialog.setPositiveButton("\u78ba  \u5b9a",

						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								StringBuffer Date_Perfect = new StringBuffer();
								StringBuffer DateTime_Perfect = new StringBuffer();
								StringBuffer Hour_Perfect = new StringBuffer();
								StringBuffer Minute_Perfect = new StringBuffer();

								// build DateTime

								DateTime_Perfect
										.append(String
												.format(
														"%d-%02d-%02d",
														DateTime_DatePicker
																.getYear(),
														DateTime_DatePicker
																.getMonth() + 1,
														DateTime_DatePicker
																.getDayOfMonth()))
										.append(" ")
										.append(DateTime_TimePicker
												.getCurrentHour())
										.append(":")
										.append(DateTime_TimePicker
												.getCurrentMinute());

								Date_Perfect
										.append(String
												.format(
														"%d-%02d-%02d",
														DateTime_DatePicker
																.getYear(),
														DateTime_DatePicker
																.getMonth() + 1,
														DateTime_DatePicker
																.getDayOfMonth()));

								Hour_Perfect.append(DateTime_TimePicker
										.getCurrentHour());

								Minute_Perfect.append(DateTime_TimePicker
										.getCurrentMinute());

								// set DateTime to TextView

								etEndTime.setText(Date_Perfect);
								g_timeed = etEndTime.getText().toString();

								etEndTime.setText(Hour_Perfect);
								g_timeeh = etEndTime.getText().toString();

								etEndTime.setText(Minute_Perfect);
								g_timeem = etEndTime.getText().toString();

								etEndTime.setText(DateTime_Perfect);
								endtime = etEndTime.getText().toString();

								// hide dialog

								dialog.cancel();

							}

						});
			}else if(v.getId()==R.id.et_deadline_time){
				
				// Same steps again for the deadline, writing g_timedd, g_timedh, g_timedm and
				// deadlinetime.
				int inType = etDeadlineTime.getInputType(); // backup the input
														// type

				etDeadlineTime.setInputType(InputType.TYPE_NULL); // disable soft
																// input

				etDeadlineTime.onTouchEvent(event); // call native handler

				etDeadlineTime.setInputType(inType); // restore input type

				etDeadlineTime.setSelection(etDeadlineTime.getText().length());
				
				dialog.setTitle("\u9078\u53d6\u622a\u6b62\u6642\u9593");

				dialog.setPositiveButton("\u78ba  \u5b9a",

						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								StringBuffer Date_Perfect = new StringBuffer();
								StringBuffer DateTime_Perfect = new StringBuffer();
								StringBuffer Hour_Perfect = new StringBuffer();
								StringBuffer Minute_Perfect = new StringBuffer();

								// build DateTime

								DateTime_Perfect
										.append(String
												.format(
														"%d-%02d-%02d",
														DateTime_DatePicker
																.getYear(),
														DateTime_DatePicker
																.getMonth() + 1,
														DateTime_DatePicker
																.getDayOfMonth()))
										.append(" ")
										.append(DateTime_TimePicker
												.getCurrentHour())
										.append(":")
										.append(DateTime_TimePicker
												.getCurrentMinute());

								Date_Perfect
										.append(String
												.format(
														"%d-%02d-%02d",
														DateTime_DatePicker
																.getYear(),
														DateTime_DatePicker
																.getMonth() + 1,
														DateTime_DatePicker
																.getDayOfMonth()));

								Hour_Perfect.append(DateTime_TimePicker
										.getCurrentHour());

								Minute_Perfect.append(DateTime_TimePicker
										.getCurrentMinute());

								// set DateTime to TextView

								etDeadlineTime.setText(Date_Perfect);
								g_timedd = etDeadlineTime.getText().toString();

								etDeadlineTime.setText(Hour_Perfect);
								g_timedh = etDeadlineTime.getText().toString();

								etDeadlineTime.setText(Minute_Perfect);
								g_timedm = etDeadlineTime.getText().toString();

								etDeadlineTime.setText(DateTime_Perfect);
								deadlinetime = etDeadlineTime.getText().toString();

								// hide dialog

								dialog.cancel();

							}

						});
				}
			
			// Only the three date fields register this listener, so one of the branches above
			// always adds the positive button before the dialog shows.
			dialog.create().show();
		}
		// Return true so that Android knows we've handled the touch
		return true;
	}

	/**
	 * Handles a JSON reply from RemoteProc. A missing "func" or "stat" key throws JSONException,
	 * which RemoteProc catches and prints. Only "new_activity" is acted on: stat "1" shows a
	 * success dialog whose OK opens the category screen, stat "0" shows a failure dialog, and any
	 * other stat does nothing.
	 */
	HttpCallback dc = new HttpCallback() {

		public void OnSuccess(String strResult) throws JSONException {

			JSONObject objRet = new JSONObject(strResult);
			String strFunc = objRet.getString("func");

			if (strFunc.equals("new_activity")) {

				// Parses the same string a second time to read "stat".
				JSONObject job = new JSONObject(strResult);
				retype = job.getString("stat");

				if (retype.equals("1")) {
					new AlertDialog.Builder(Myfare_butler_act_2a5new.this)
							.setTitle("\u7cfb\u7d71\u63d0\u793a:")
							.setMessage("\u63ea\u5718\u6d3b\u52d5\u767c\u8d77\u6210\u529f!")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent2 = new Intent(
													Myfare_butler_act_2a5new.this,
													Myfare_butler_act_1cata.class);
											intent2.putExtra("count3", g_count3);
											startActivityForResult(intent2, 0);
										}
									}).show();

				} else if (retype.equals("0")) {

					ShowDialog("\u7cfb\u7d71\u63d0\u793a", "\u63ea\u5718\u6d3b\u52d5\u767c\u8d77\u5931\u6557\u3002");
				}

			}

		}

		// Reached through RemoteProc when the reply is empty or null, or when OnSuccess throws
		// something other than JSONException.
		public void onFail() {

			ShowDialog("\u63d0\u793a\u8a0a\u606f",
					"\u5c0a\u656c\u7684\u9867\u5ba2\uff0c\u6642\u9593\u8acb\u81f3\u5c11\u5927\u65bc\u73fe\u5728\u6642\u9593\u4e94\u81f3\u5341\u5206\u9418\u4ee5\u4e0a\uff0c\u8b1d\u8b1d\u60a8\u3002");

		}
	};

	/**
	 * Callback given to the upload task; on success it reopens the category screen with the cata1
	 * and cata2 received in onCreate and closes this screen.
	 */
	HttpCallback dc1 = new HttpCallback() {

		public void OnSuccess(String result) throws JSONException {

			Intent intent = new Intent(Myfare_butler_act_2a5new.this,
					Myfare_butler_act_1cata.class);
			intent.putExtra("cata1", g_cata1);
			intent.putExtra("cata2", g_cata2);
			startActivityForResult(intent, 0);
			finish();
			finish();

		}

		public void onFail() {
			ShowDialog("\u66f4\u65b0\u932f\u8aa4", "\u8acb\u6aa2\u67e5\u7db2\u8def\u9023\u7dda!");
		}
	};

	/**
	 * Fetches one URL with RemoteProc and routes the reply to dc.
	 */
	public void getData(String url) {

		new RemoteProc(this, dc).execute(new String[] { url });

	}

	/**
	 * Single-button dialog whose button only closes it; any exception while building or showing
	 * it, such as a null title, is swallowed.
	 */
	public void ShowDialog(String aTitle, String aMessage) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(aTitle.toString());
			builder.setMessage(aMessage.toString());
			builder.setPositiveButton("\u78ba\u5b9a",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();
		} catch (Exception e) {
		}

	}

	/**
	 * Both branches add a path only when the result is RESULT_OK, and a cancelled request leaves
	 * the list and count as they were.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PICTURE) {
			if (resultCode == RESULT_OK) {
				// the photo is in the file that the capture intent named; a camera that wrote
				// none attaches nothing
				File shot = new File(Environment.getExternalStorageDirectory(), "act_new_" + piccount + ".jpg");
				// A camera that returned OK without writing the file attaches nothing and leaves
				// piccount unchanged.
				if (!shot.exists())
					return;
				String sFileName = shot.getPath();
				Log.d("DBG", sFileName);
				// The first path starts the list and later ones are appended after a comma, for
				// example "/x/act_new_0.jpg" and then "/x/act_new_0.jpg,/x/act_new_1.jpg".
				if (piccount == 0) {
					sUploadFilePath = sFileName;
				} else {
					sUploadFilePath = sUploadFilePath + "," + sFileName;
				}
				// Moves the camera file index forward so the next shot writes a new file and does
				// not overwrite this one.
				piccount = piccount + 1;
				chkpic = "1";
			}
		} else if (requestCode == SELECT_IMAGE) {
			if (resultCode == RESULT_OK) {
				// Turns the content URI into a file path through the MediaStore DATA column; the
				// cursor is assumed to have a first row.
				Uri selectedImageUri = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImageUri,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String imgDecodableString = cursor.getString(columnIndex);
				cursor.close();
				// A picked item with no file path is not attached.
				if (imgDecodableString == null)
					return;

				String sFileName = imgDecodableString;
				Log.d("DBG", sFileName);
				if (piccount == 0) {
					sUploadFilePath = sFileName;
				} else {
					sUploadFilePath = sUploadFilePath + "," + sFileName;
				}
				piccount = piccount + 1;
				chkpic = "1";

			}
		}
	}

	/**
	 * Request code for the camera capture, checked first in onActivityResult.
	 */
	private static int TAKE_PICTURE = 2;

	/**
	 * Packs the 21 arguments into one String array in parameter order and starts the upload with
	 * dc1 as its callback.
	 */
	private void doFileUpload(String sFileName,String aID2,String aID3,String aID4,String aID5,String aID6,String aID7,String aID8,String aID9,String aID10,String aID11,String aID12
			,String aID13,String aID14,String aID15,String aID16,String aID17,String aID18,String aID19,String aID20,String aID21) {

		new UploadAsync_Publist_Add3(Myfare_butler_act_2a5new.this, dc1)
				.execute(new String[] { sFileName,aID2,aID3,aID4,aID5,aID6,aID7,aID8,aID9,aID10,aID11,aID12
						,aID13,aID14,aID15,aID16,aID17,aID18,aID19,aID20,aID21});
	}

	/**
	 * GET request task: it shows a progress dialog before starting, fetches the body in the
	 * background, then dismisses the dialog and sends the result to its callback.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {

		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

		private ProgressDialog mProgressDialog;

		private Context context;

		HttpCallback dc = null;

		public RemoteProc(Context context, HttpCallback dc) {
			this.context = context;
			this.dc = dc;
			// The dialog is built in the constructor, so the task must be created on the UI
			// thread; it can be cancelled with the back key.
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("\u8655\u7406\u4e2d...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
		}

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog.show();
		}

		/**
		 * Fetches the URL in a background thread
		 * */
		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... f_url) {
			String strResult = null;
			// Only the first URL is used, and surrounding whitespace is trimmed off.
			HttpGet httpGet = new HttpGet(f_url[0].trim());
			HttpResponse httpResponse;
			DefaultHttpClient client = new DefaultHttpClient();

			try {
				httpResponse = client.execute(httpGet);
				// Any status other than 200, or any exception, leaves the result null.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(httpResponse.getEntity());

				}
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				// The connection manager is shut down on every path, including after an exception.
				client.getConnectionManager().shutdown();
			}
			return strResult;
		}

		/**
		 * Updating progress bar
		 * */
		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String result) {

			// Errors while dismissing the dialog, for example after the activity has gone, are
			// ignored.
			try {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e) {
			}

			try {
				// An empty result calls onFail. A null result throws here and the outer catch
				// calls onFail. A JSONException inside OnSuccess is only printed and does not call
				// onFail.
				if (!result.equals("")) {
					try {
						dc.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					dc.onFail();

				}

			} catch (Exception e) {
				dc.onFail();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the app-wide calls bracket the time this screen is in the
		// foreground.
		MyfareApp.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyfareApp.activityPaused();
	}

}
