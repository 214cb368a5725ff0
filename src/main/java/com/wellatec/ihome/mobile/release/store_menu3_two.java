/*
 * Collects the delivery or pickup details for a shop order, checks them and sends the order to the
 * server. onCreate loads customer and store settings from SharedPreferences and the cart from
 * MyfareApp, fills the form from the launching intent, and builds the date list from app_ord.
 * Confirm runs ModifyYorN, which sets the chweekday, ot and unumber flags that settoserver checks
 * before it posts on a worker thread; the reply reaches myMessageHandler on the main thread. For
 * paytype "5", a password check, a balance lookup and a charge run in order through Callhttpback,
 * and urltype tells postComplete which reply it is reading. clearvalue then empties the cart
 * database, the MyfareApp fields and the store preferences, and moves on to store_menu4_two1.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.wellatec.sqlite.StoreDB;
import com.wellatec.view.Myself_dialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Htmlcallback so that Callhttpback replies in the stored-value payment chain come back
 * through postComplete.
 */
public class store_menu3_two extends Activity implements Htmlcallback {

	/**
	 * Name and version of the local cart database, which clearvalue empties after an order
	 * succeeds.
	 */
	private static String DB_NAME = "order.db";
	private static int DB_VERSION = 1;
	private StoreDB dbHelper;
	private SQLiteDatabase db;

	/**
	 * Endpoint that receives the order form posted by settoserver.
	 */
	private static String urlPOST = MyfareStartup.location_str
			+ "/myfare_resident/mobile_app_api/special_shop/put_ord_sum_new.php";
	private static String strURL = MyfareStartup.location_str
			+ "/myfare_resident/mobile_app_api/special_shop/get_discount_list.php";
	private static String iintid = "";
	private static String custid = "";
	private static String comid = "";
	private static String uname = "";
	/**
	 * Raw reply of the order POST. The worker thread in settoserver writes it before it sends
	 * GUI_OK, and myMessageHandler parses it on the main thread.
	 */
	private static String ResultMsg;
	private static String totleprice = "";
	/**
	 * Payment type. "4" is the default set in onCreate and by btPayingListener, and it posts at
	 * once. "5" comes from btCashListener and goes through the stored-value password and balance
	 * checks first. Either value is sent as paytype.
	 */
	private static String _PayOrCash;
	
	private static String _aid;
	private static String _vid;
	private static String _vname;
	private static String official_time;
	private static String app_ord;
	private static String openyn;
	private static String tx_vopentime;
	private static String long_time;
	private static String _freightstr;
	private static String _freallstr;
	private static String _YorNFre;
	/**
	 * Cart contents copied as strings from MyfareApp in onCreate and posted unchanged as dis, pid,
	 * pcu, pod, pnt and ppr.
	 */
	private static String _disAy;
	private static String _pidAy;
	private static String _pcuAy;
	private static String _podAy;
	private static String _pntAy;
	private static String _pprAy;
	/**
	 * "1" means delivery and "2" means pickup. It chooses the labels, the hidden layouts and the
	 * wording of the chacktime alerts, and it is sent as pickmod.
	 */
	private static String _pickmod;
	
	private static String pid;
	String today;
	String tomorrow;
	Calendar now;
	SimpleDateFormat formatter;
	Date date;
	Time t;
	/**
	 * Spinner entries. Each one is a yyyy-MM-dd date, a space and the weekday label from selweek.
	 */
	String[] datearray;
	/**
	 * Today's weekday from Time.weekDay, 0 for Sunday through 6 for Saturday.
	 */
	private int tw;
	/**
	 * Opening and closing times split from tx_vopentime on "~". chacktime parses both parts as
	 * HH:mm, so two parts are needed.
	 */
	String[] opentime;
	private Cursor cursor;
	String weekofday;
	String Deliverytime;
	private View MeunBarView;
	
	private static final int GUI_OK = 0;
	
	private String Tag = "store_menu3_two";
	private String date_s = "";
	private String a_id = "";
	private Spinner store_menu4_sp1;
	private TimePicker timepicker;
	private EditText store_menu4_et1;
	private EditText et_City;
	private EditText et_Roads;
	private EditText et_Iname;
	private EditText et_Itel;
	private EditText et_Uid;
	private LinearLayout MeunLinearLayout;
	private LinearLayout store_layout4;
	private LinearLayout store_layout5;
	private ImageView bt_menu1;
	private ImageView bt_menu2;
	private ImageView bt_menu3;
	private ImageView bt_menu4;
	private ImageView bt_movedata;
	private Button bt_Confirm;
	private Button bt_Previous;
	private TextView l_c_title;
	private Button bt_Paying;
	private Button bt_Cash;
	private TextView tvtime;
	private TextView tvPickmod;
	/**
	 * Flags left by the last ModifyYorN run and read by settoserver and postComplete. chweekday is
	 * 1 when the chosen day is the closing day, ot is 1 when the chosen time is outside opening
	 * hours, and unumber is 1 when the tax ID is blank or exactly 8 characters.
	 */
	int chweekday = 0;
	int ot = 0;
	/**
	 * Tells postComplete which Callhttpback reply is arriving: 0 for the password check, 1 for the
	 * balance lookup, 2 for the charge.
	 */
	int urltype = 0;
	int unumber = 0;
	Context context = this;
	/**
	 * Builder for the stored-value password dialog. postComplete writes failure messages into its
	 * errortext.
	 */
	Myself_dialog.Builder dialogBuild = new Myself_dialog.Builder(this);
	
	/**
	 * Time last chosen in the picker. It is set back to the current time each time
	 * DialogSelecttime opens.
	 */
	private int hour;
	private int minute;
	private Calendar c;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//申請取消title bar Begin
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_menu3_two);
		
		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		// uname and custid both come from the custid key. uname is sent as cid, aid and uid, and
		// custid is sent as iintid.
		uname = settings.getString("custid", "");
		comid = settings.getString("comid", "");
		iintid = settings.getString("iintid", "");
		custid = settings.getString("custid", "");
		
		SharedPreferences settings2 = getSharedPreferences("MYFARE_STORE", MODE_PRIVATE);
		_vid = settings2.getString("vid", "");
		_vname = settings2.getString("vname", "");
		official_time = settings2.getString("official_time", "");
		app_ord = settings2.getString("app_ord", "");
		openyn = settings2.getString("openyn", "");
		tx_vopentime = settings2.getString("tx_vopentime", "");
		long_time = settings2.getString("long_time", "");
		_freightstr = settings2.getString("freightstr", "");
		
		// For a value such as 09:00~21:00 this gives {"09:00", "21:00"}.
		opentime = tx_vopentime.split("~");
		
		// The cart fields on MyfareApp must be non-null, because toString is called on each one.
		MyfareApp myApp = (MyfareApp)this.getApplicationContext();
		_YorNFre = myApp.YorNFre.toString();
		_pidAy = myApp.pidAy.toString();
		_pcuAy = myApp.pcuAy.toString();
		_podAy = myApp.podAy.toString();
		_pntAy = myApp.pntAy.toString();
		_disAy = myApp.disAy.toString();
		_pprAy = myApp.pprAy.toString(); 
		
		tvtime = (TextView)findViewById(R.id.tvtime);
		tvPickmod = (TextView)findViewById(R.id.tvPickmod);
		et_City = (EditText)findViewById(R.id.etCity);
		et_Roads = (EditText)findViewById(R.id.etRoads);
		et_Iname = (EditText)findViewById(R.id.etIname);
		et_Itel = (EditText)findViewById(R.id.etItel);
		et_Uid = (EditText)findViewById(R.id.etUid);
		store_menu4_et1 = (EditText)findViewById(R.id.store_menu4_et1);
		store_menu4_sp1 = (Spinner)findViewById(R.id.store_menu4_sp1);
		store_layout4 = (LinearLayout)findViewById(R.id.store_layout4);
		store_layout5 = (LinearLayout)findViewById(R.id.store_layout5);
		bt_Confirm = (Button)findViewById(R.id.bt_Confirm);
		bt_movedata = (ImageView)findViewById(R.id.bt_movedata);
		bt_Paying = (Button)findViewById(R.id.bt_Paying);
		bt_Cash = (Button)findViewById(R.id.bt_Cash);		
		bt_Previous = (Button)findViewById(R.id.bt_Previous);
		l_c_title = (TextView)findViewById(R.id.list_contect_title);
		
		// The extras bundle and get_type must be present, or the lines below throw on null.
		Bundle InfoBundle = this.getIntent().getExtras();
		_aid = InfoBundle.getString("aid");
		et_City.setText(InfoBundle.getString("city"));
		et_Roads.setText(InfoBundle.getString("roads"));
		et_Iname.setText(InfoBundle.getString("iname"));
		et_Itel.setText(InfoBundle.getString("itel"));
		et_Uid.setText(InfoBundle.getString("uid"));
		_pickmod = InfoBundle.getString("get_type");
		a_id  = InfoBundle.getString("a_id");
		totleprice = InfoBundle.getString("totleprice");
		
		// Pickup hides store_layout4 and store_layout5. Any value other than "1" or "2" leaves the
		// labels as laid out.
		if(_pickmod.equals("1")){
			tvPickmod.setText("外送");
			tvtime.setText(this.getResources().getString(R.string.store_menu3_two2));
		}else if(_pickmod.equals("2")){
			tvPickmod.setText("自取");
			tvtime.setText(this.getResources().getString(R.string.store_menu3_two3));
			store_layout4.setVisibility(View.GONE);
			store_layout5.setVisibility(View.GONE);
		}
		
		// The weekday used by selweek and by the closing-day check comes from this Time set to
		// GMT+8.
		t = new Time("GMT+8"); // 加上Time Zone資訊
		t.setToNow(); // 取得系統時間
		tw = t.weekDay;
		weekofday = "";		
		
		// today is formatted first, then the Calendar moves one day forward for tomorrow, which
		// rolls over month and year ends.
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		now = Calendar.getInstance();
		today = formatter.format(now.getTime());
		now.add(Calendar.DATE, 1);
		tomorrow = formatter.format(now.getTime());

		// app_ord 0 offers today only. 1 offers today and tomorrow, or tomorrow alone when openyn
		// is "2". 2 offers tomorrow alone. Any other value leaves datearray null. parseInt throws
		// on an empty or non-numeric app_ord.
		switch(Integer.parseInt(app_ord)){
			case 0: datearray = new String[]{
					today+" "+selweek(tw)
				};break;
			case 1: 
				if(openyn.equals("2")){
					datearray = new String[]{
							tomorrow+" "+selweek(tw+1)
						};	
				}else{
					datearray = new String[]{
							today+" "+selweek(tw),
							tomorrow + " "+selweek(tw+1)
						};					
				}
				break;
			case 2: datearray = new String[]{
					tomorrow+" "+selweek(tw+1)
				};break;
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		android.R.layout.simple_spinner_item, datearray);
		
		store_menu4_sp1.setAdapter(adapter);
		
		//btn listener		
		bt_Confirm.setOnClickListener(btConfirmListener);	
		bt_movedata.setOnClickListener(btMoveDataListener);	
		store_menu4_et1.setOnClickListener(btSeletime);
		
		// Payment starts as "4", with the Paying button highlighted and Cash dimmed.
		_PayOrCash = "4";
		bt_Paying.setTextColor(Color.WHITE);
		bt_Paying.setBackgroundResource(R.drawable.buttonstylefocus);
		bt_Paying.setOnClickListener(btPayingListener);
		bt_Cash.setTextColor(0xFF002500);
		bt_Cash.setBackgroundResource(R.drawable.buttonstyleloss);
		bt_Cash.setOnClickListener(btCashListener);
		
		bt_Previous.setOnClickListener(btPreviousListener);
		l_c_title.setOnClickListener(btPreviousListener);
		
		// The shared bottom menu must be inflated into store_meun_lay1 before its image buttons
		// can be found by id. The third icon is swapped to mark this section.
		MeunBarView = View.inflate(this, R.layout.store_menu1_main, null);
		MeunLinearLayout = (LinearLayout)findViewById(R.id.store_meun_lay1);
		MeunLinearLayout.addView(MeunBarView);
		bt_menu1 = (ImageView)findViewById(R.id.store_menu_imgbut1);
		bt_menu2 = (ImageView)findViewById(R.id.store_menu_imgbut2);
		bt_menu3 = (ImageView)findViewById(R.id.store_menu_imgbut3);
		bt_menu4 = (ImageView)findViewById(R.id.store_menu_imgbut4);
		
		bt_menu1.setOnClickListener(btmenu1Listener);	
		bt_menu2.setOnClickListener(btmenu2Listener);	
		bt_menu3.setImageDrawable(this.getResources().getDrawable(R.drawable.store_menu_icon03));
		bt_menu3.setOnClickListener(btmenu3Listener);	
		bt_menu4.setOnClickListener(btmenu4Listener);	
	}
	/**
	 * Request code 1 is the address-history screen started by btMoveDataListener. It returns city,
	 * road, contact name and phone, but not the tax ID.
	 */
	protected void onActivityResult(int i, int j, Intent intent){
	   //從紀錄拿資料
   	   if (i == 1 && j == RESULT_OK) {   
   			// getStringExtra returns null for a missing key, and toString on null throws, so the
   			// history screen must send all four values.
   			et_City.setText(intent.getStringExtra("city").toString());
   			et_Roads.setText(intent.getStringExtra("roads").toString());
   			et_Iname.setText(intent.getStringExtra("iname").toString());
   			et_Itel.setText(intent.getStringExtra("itel").toString());
   	   }
	}
	
	/**
	 * Checks the form and shows an alert for each problem, but returns nothing; the outcome is
	 * kept in the chweekday, ot and unumber flags. An empty address or contact field raises an
	 * alert without stopping the day and tax ID checks below, so one click can show several
	 * alerts.
	 */
	public void ModifyYorN(){
		// One builder serves every alert here, and each alert sets its own title, message and
		// button before create. The field checks run in the order city, road, contact, phone, and
		// only the first empty field is reported.
		AlertDialog.Builder builder = new AlertDialog.Builder(store_menu3_two.this);
		
		//Information check
		if ( et_City.getText().length() < 1) {
			builder.setTitle("系統提示");
			builder.setMessage("請輸入縣市名稱");
			builder.setCancelable(false);
			
			builder.setPositiveButton("知道了",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							et_City.requestFocus();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if(et_Roads.getText().length() < 1){
			builder.setTitle("系統提示");
			builder.setMessage("請輸入街道與門牌號碼");
			builder.setCancelable(false);
			
			builder.setPositiveButton("知道了",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							et_Roads.requestFocus();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if(et_Iname.getText().length() < 1){
			builder.setTitle("系統提示");
			builder.setMessage("請輸入聯絡人名稱");
			builder.setCancelable(false);
					
			builder.setPositiveButton("知道了",
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							et_Iname.requestFocus();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}else if(et_Itel.getText().length() < 1){
			builder.setTitle("系統提示");
			builder.setMessage("請輸入聯絡電話");
			builder.setCancelable(false);
					
			builder.setPositiveButton("知道了",
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							et_Itel.requestFocus();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		//營業時間&公休日
		// When tomorrow alone is offered (openyn "2"), the list's first entry is tomorrow.
		int day = store_menu4_sp1.getSelectedItemPosition() + (datearray[0].startsWith(tomorrow) ? 1 : 0);
		// For example, entry 1 of a {today, tomorrow} list gives day 1, and the only entry of a
		// tomorrow-only list gives 0 + 1 = 1.
		if(day == 0){
			
			// Day 0 is compared with today's weekday and day 1 with tomorrow's.
			// official_time holds the closed weekday in the same form selweek returns.
			if(!selweek(tw).equals(official_time)){
				// On an open day chweekday is cleared and chacktime checks the time. On the
				// closing day, ot keeps its previous value.
				chweekday = 0;
				chacktime(0);
			}else{
				chweekday = 1;
				builder.setTitle("系統提示");
					builder.setMessage("今日公休，請從新選擇");
					builder.setCancelable(false);
					
					builder.setPositiveButton("知道了",
							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
					AlertDialog alert2 = builder.create();
					alert2.show();
			}
		}else if(day == 1){
			if(!selweek(tw+1).equals(official_time)){
				chweekday = 0;
				chacktime(1);
			}else{
				chweekday = 1;
				builder.setTitle("系統提示");
					builder.setMessage("明日公休，請從新選擇");
					builder.setCancelable(false);
					
					builder.setPositiveButton("知道了",
							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
					AlertDialog alert2 = builder.create();
					alert2.show();
			}
		}
		//統一編號
		if(!et_Uid.getText().toString().equals("") && (et_Uid.getText().toString().length()!=8)){
		
			// Reached when a tax ID is entered but is not exactly 8 characters, such as "1234567".
			// This sets unumber to 0, which stops settoserver. A blank ID is allowed.
			builder.setTitle("系統提示");
			builder.setMessage("請正確填寫統一編號!");
			builder.setCancelable(false);
					
			builder.setPositiveButton("知道了",
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			final AlertDialog alert1 = builder.create();
			alert1.show();	 					
			unumber = 0;
		}else{
			unumber = 1;
		}
	}
	
	//營業及公休判斷point
	private void chacktime(int day){
		// Checks the chosen time against opening hours for day 0 (today) or day 1 (tomorrow) and
		// sets ot. Every time is parsed with HH:mm alone, so each becomes a moment on the same
		// epoch day and only clock times are compared. An empty time field, or a ParseException,
		// leaves ot unchanged.
		AlertDialog.Builder builder1 = new AlertDialog.Builder(store_menu3_two.this);
		
		if(store_menu4_et1.getText().toString().equals("") || store_menu4_et1.getText().toString()==null){
			builder1.setTitle("系統提示");
			if(_pickmod.equals("1")){
				builder1.setMessage("請設定送達時間");
			}else if(_pickmod.equals("2")){
				builder1.setMessage("請設定自取時間");
			}
			builder1.setCancelable(false);
			
			builder1.setPositiveButton("知道了",
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
					}
			});
			AlertDialog alert2 = builder1.create();
			alert2.show();
		}else{
			SimpleDateFormat sdf= new SimpleDateFormat("HH:mm");
			try {
				// op1 and op2 are the ends of the opening window, and ja is the chosen time as
				// typed.
				long op1 = sdf.parse(opentime[0].toString()).getTime();
				long op2 = sdf.parse(opentime[1].toString()).getTime();
				long ja = sdf.parse(store_menu4_et1.getText().toString()).getTime();
				
				Date seltime = sdf.parse(store_menu4_et1.getText().toString());
				
				Calendar cal = Calendar.getInstance();
				
				// long_time is the preparation time in hours. An empty value counts as zero.
				if(long_time.equals("") || long_time == null){
					long_time = "0";
				}
				// For example, long_time "0.5" gives 30 minutes, so 10:45 becomes 11:15. A
				// fraction of a minute rounds up, so "0.01" gives 0.6 and then 1 minute.
				double prdtime = Double.valueOf(long_time)*60;
				
				cal.setTime(seltime);
				cal.add(Calendar.MINUTE, (int)Math.ceil(prdtime));
				
				Date d = cal.getTime();
				// Only the hour and minute of the shifted time are kept, so 23:50 plus 30 minutes
				// is compared as 00:20. A single-digit minute such as "11:5" still parses
				// leniently as 11:05.
				long sw = sdf.parse(d.getHours()+":"+d.getMinutes()).getTime(); 
				
				// Today's check adds the preparation time, so 20:45 with a 0.5-hour lead fails
				// against a 21:00 close. Tomorrow's check uses the raw time. Both ends of the
				// window count as open.
				if(day == 0){
					if((op1 <= sw) && (op2 >= sw) ){
						ot = 0;
					}else{
						ot = 1;
						
						builder1.setTitle("系統提示");
						if(_pickmod.equals("1")){
								builder1.setMessage("所設定送達時間超過營業時間，請重新設定");
						}else if(_pickmod.equals("2")){
								builder1.setMessage("請設定自取時間超過營業時間，請重新設定");
						}
						builder1.setCancelable(false);
						
						builder1.setPositiveButton("知道了",
								new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
						AlertDialog alert2 = builder1.create();
						alert2.show();
					}
				}else if(day == 1){
					if((op1 <= ja) && (op2 >= ja) ){
						ot = 0;
					}else{
						ot = 1;
						
						builder1.setTitle("系統提示");
						if(_pickmod.equals("1")){
							builder1.setMessage("所設定送達時間超過營業時間，請重新設定");
						}else if(_pickmod.equals("2")){
							builder1.setMessage("請設定自取時間超過營業時間，請重新設定");
						}
						builder1.setCancelable(false);
						
						builder1.setPositiveButton("知道了",
								new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
						AlertDialog alert2 = builder1.create();
						alert2.show();
					}
				}
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	private View.OnClickListener btConfirmListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			//判斷點及判斷符合條件才能觸發post
			ModifyYorN();	
			
			//判斷餘額
			if(_PayOrCash.toString().equals("4")){
				// Paytype "4" calls settoserver at once. settoserver skips the post unless the
				// flags from ModifyYorN are all clear.
				settoserver();
			}else if(_PayOrCash.toString().equals("5")){
				
				// For paytype "5", button 1 closes the dialog and button 2 starts the password
				// check. Buttons 3 and 4 only show a toast.
				dialogBuild.setbutton1("", new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				dialogBuild.setbutton2("", new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						
						urltype = 0;
						// The reply arrives in postComplete under urltype 0. A success there leads
						// to the balance lookup and then to settoserver.
						Callhttpback chtt = new Callhttpback("ccash/ccashcheck.php",0);
						chtt.htmlcallback = store_menu3_two.this;
						chtt.add("key", "YOUR_API_KEY");
						chtt.add("cid", uname);
						chtt.add("password", dialogBuild.edtext.getText().toString());
						chtt.execute("");
					}
				});
				
				dialogBuild.setbutton3("", new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(store_menu3_two.this, "3", Toast.LENGTH_LONG).show();
					}
				});
				
				dialogBuild.setbutton4("", new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(store_menu3_two.this, "4", Toast.LENGTH_LONG).show();
					}
				});
				
				Myself_dialog dialog = dialogBuild.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		}
	};
	
	/**
	 * Runs GET on an AsyncTask background thread. onPostExecute does nothing with the result.
	 */
	public void getData(String url) {            
		new HttpAsyncTask().execute(url);    
	}
	
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		@Override        
		protected String doInBackground(String... urls) {   
			return GET(urls[0]);            
			}        
		@Override        
		protected void onPostExecute(String result) {
		}   
	}
	
	/**
	 * Blocking call, so it must run off the main thread, as HttpAsyncTask does. Any exception is
	 * swallowed, and the connection manager is shut down in finally whether or not the request
	 * worked.
	 */
	public static String GET(String url){
		InputStream inputStream = null;
		String result = "";
		// create HttpClient
		HttpClient httpclient = new DefaultHttpClient();
		try {
		
			HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
			// receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();
		}catch(Exception e){
			
		}finally{
			httpclient.getConnectionManager().shutdown();
		}
			
			return result;
	}
	
	/**
	 * Shows a TimePicker dialog and returns null at once. The chosen time arrives later, when
	 * button1 writes it into store_menu4_et1, which chacktime and settoserver read.
	 */
	private String DialogSelecttime() {
		final Dialog dialog = new Dialog(context);
		
		dialog.setContentView(R.layout.wheeldialog);
		dialog.setTitle("請選擇時間");
		timepicker = (TimePicker)dialog.findViewById(R.id.timePicker1);
		c = Calendar.getInstance();
		// hour and minute start at the current time, so pressing OK without moving the picker
		// keeps the time the picker first shows.
		hour = c.get(Calendar.HOUR_OF_DAY);            
		minute = c.get(Calendar.MINUTE);
		
		
		timepicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
		@Override                
			public void onTimeChanged(TimePicker tp,int hourOfDay, int minuteOfHour) {
				hour = hourOfDay;                
				minute = minuteOfHour;
		}
		});
		/* 將 dialog 畫面與按鈕做 listener 事件 */
		((Button)dialog.findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {
			@Override                
			public void onClick(View v) {
				
				// For example, 9 and 5 give date_s "9:5:00" and the field text "09:05".
				date_s = String.valueOf(hour)+":"+String.valueOf(minute)+":00";
				store_menu4_et1.setText(String.format("%02d",hour)+":"+String.format("%02d",minute));
				dialog.dismiss(); 
			}
		});
		((Button)dialog.findViewById(R.id.button2)).setOnClickListener(new View.OnClickListener() {
			@Override                
				public void onClick(View v) {
					dialog.dismiss();
				}        
			});
			// 當dialog生成時                     
			dialog.show();
		
		return null;
	}
	/**
	 * Builds and posts the order only when the form passes. Here each address and contact field
	 * needs more than one character, and the flags from the last ModifyYorN must show an open day,
	 * a time within opening hours and a valid tax ID. If any check fails, it returns without a
	 * message. It is called from the Confirm click for paytype "4" and from postComplete after the
	 * balance check.
	 */
	private void settoserver(){
		
		// Joins the spinner label and the time with no separator: a date, a space, the weekday
		// label, then a time such as 14:30.
		Deliverytime = datearray[store_menu4_sp1.getSelectedItemPosition()]+store_menu4_et1.getText();
		
		if((et_City.getText().length() > 1) && (et_Roads.getText().length() > 1) && (et_Iname.getText().length() > 1) && (et_Itel.getText().length() > 1)){
			if ((chweekday == 0) && (ot == 0) && !store_menu4_et1.getText().toString().equals("") && store_menu4_et1.getText().toString()!=null){
				if(unumber != 0){	

					// The POST runs on a plain thread because Android refuses network calls on the
					// main thread. The reply is handed back through myMessageHandler.
					Thread timer = new Thread(){
		            	public void run(){
		        			Message msg = new Message();            

		        			HttpPost httppost = new HttpPost(urlPOST);
		        			
		        			List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(3);
		        			nameValuePairs.add(new BasicNameValuePair("comid", comid));
		        			// iintid carries custid, which onCreate read from the same key as
		        			// uname.
		        			nameValuePairs.add(new BasicNameValuePair("iintid", custid));
		        			nameValuePairs.add(new BasicNameValuePair("vid", _vid));
		        			nameValuePairs.add(new BasicNameValuePair("pcu", _pcuAy));
		        			nameValuePairs.add(new BasicNameValuePair("pod", _podAy));
		        			nameValuePairs.add(new BasicNameValuePair("pid", _pidAy));
		        			nameValuePairs.add(new BasicNameValuePair("pnt", _pntAy));
		        			nameValuePairs.add(new BasicNameValuePair("dis", _disAy));
		        			nameValuePairs.add(new BasicNameValuePair("ppr", _pprAy));
		        			
		        			nameValuePairs.add(new BasicNameValuePair("iname", et_Iname.getText().toString()));
		        			nameValuePairs.add(new BasicNameValuePair("itel", et_Itel.getText().toString()));
		        			nameValuePairs.add(new BasicNameValuePair("uniform_number", et_Uid.getText().toString()));
		        			nameValuePairs.add(new BasicNameValuePair("uid", uname));

		        			// City,road
		        			nameValuePairs.add(new BasicNameValuePair("city", et_City.getText().toString()));
		        			// roads is sent as city and road joined, so this field carries the
		        			// full street address.
		        			nameValuePairs.add(new BasicNameValuePair("roads",et_City.getText().toString()+et_Roads.getText().toString()));
		        			nameValuePairs.add(new BasicNameValuePair("aid", a_id));
		        			// Time
		        			nameValuePairs.add(new BasicNameValuePair("ab_sever", Deliverytime));
		        			// pickmod
		        			nameValuePairs.add(new BasicNameValuePair("pickmod", _pickmod));
		        			
		        			// fre
		        			if(_YorNFre.toString().equals("1")){
		        			// Freight is sent only when MyfareApp marked it as charged with "1".
		        			// Otherwise 0 is sent.
		        			nameValuePairs.add(new BasicNameValuePair("fre", _freightstr.toString()));
		        			}else{
		        			nameValuePairs.add(new BasicNameValuePair("fre", "0"));
		        			}
		        			// PayOrCash
		        			nameValuePairs.add(new BasicNameValuePair("paytype", _PayOrCash.toString()));

		        			HttpClient httpclient = new DefaultHttpClient();
		        			try {
		        			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
		        			// If the request throws, no message is sent and the screen does not
		        			// change.
		        			ResultMsg = EntityUtils.toString(httpclient.execute(httppost).getEntity());
		        			msg.what = GUI_OK;
		        			myMessageHandler.sendMessage(msg);
		        			} catch (UnsupportedEncodingException e) {
		        			e.printStackTrace();
		        			} catch (ClientProtocolException e) {
		        			e.printStackTrace();
		        			} catch (IOException e) {
		        			e.printStackTrace();
		        			} finally {
		        			// Shutting down in finally releases the connection whether or not the
		        			// post succeeded.
		        			httpclient.getConnectionManager().shutdown();
		        			}
		        			
		        			
		            	}
		            };
		        	timer.start();
				}
			}
		}		
	}
	/**
	 * Created on the main thread, so handleMessage runs there and can show dialogs. It expects
	 * ResultMsg to be JSON with succ and theid.
	 */
	Handler myMessageHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case GUI_OK:
				
				try {
					JSONObject temp = new JSONObject(ResultMsg);
					// Only succ "1" goes on. Any other value, or a JSON error, leaves the screen
					// as it is.
					if(temp.getString("succ").trim().equals("1")){
						
						// 傳送訊息 
			        	new SetMessageToGCM().execute("send_msg_notification.php?" + "appver=s"+"&totype=s"+"&t="+_vid+"&msgtype=ord_order&theid=" + temp.getString("theid").trim());
						
						// A stored-value order is charged once the server has assigned theid, and
						// the charge reply comes back in postComplete under urltype 2. Paytype "4"
						// goes straight to the confirmation dialog.
						if(_PayOrCash.toString().equals("5")){
							urltype = 2 ;
							Callhttpback chtt = new Callhttpback("ccash/order.php",0);
							chtt.htmlcallback = store_menu3_two.this;
							chtt.add("key", "YOUR_API_KEY");
							chtt.add("cid", uname);
							chtt.add("oid", temp.getString("theid").trim());
							chtt.add("otype", "s");
							chtt.add("value", totleprice);
							chtt.execute("");
						}else{
							clearvalue();
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			break;
			}
		}
	};
	/**
	 * Receives each Callhttpback reply in the stored-value chain, and urltype decides how
	 * strResult is read. A reply with status Fail shows its msg inside the password dialog and
	 * ends the chain there.
	 */
	public void postComplete(String strResult) {
		
		switch(urltype){
			case 0:
			
			try {
				JSONObject temp = new JSONObject(strResult);
				if(temp.getString("status").equals("Fail")){
					dialogBuild.errortext.setText(temp.getString("msg").toString());
				}else{
					// urltype must change before the next request starts, so that its reply is
					// read as the balance.
					urltype = 1;
					// 處理判斷
					Callhttpback chtt = new Callhttpback("ccash/ccashinfo.php",0);
					chtt.htmlcallback = store_menu3_two.this;
					chtt.add("key", "YOUR_API_KEY");
					chtt.add("aid", uname);
					chtt.execute("");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			case 1:
			
			try {
				JSONObject temp = new JSONObject(strResult);
				
				if(temp.getString("status").equals("Fail")){
					dialogBuild.errortext.setText(temp.getString("msg").toString());
				}else{
					// 處理判斷
					JSONObject temp1 = new JSONObject(temp.getString("msg"));
					// The msg field holds a JSON string, with the balance in sum. For example, sum
					// "500" and totleprice "320" give 500 >= 320, so the order is posted, while
					// "300" shows the low-balance text. Both values must be integers, or parseInt
					// throws.
					if(temp1.getString("sum").equals("0") || temp1.getString("sum")==null){
						dialogBuild.errortext.setText("餘額不足");
					}else if(Integer.parseInt(temp1.getString("sum")) >= Integer.parseInt(totleprice)){
						settoserver();
					}else{
						dialogBuild.errortext.setText("餘額不足");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			case 2:
				
				try {
					JSONObject temp = new JSONObject(strResult);
					if(temp.getString("status").equals("Fail")){
						dialogBuild.errortext.setText(temp.getString("msg").toString());
					}else{
						// The order is already placed and charged at this point. clearvalue runs
						// only if the form still passes the checks settoserver used.
						if((et_City.getText().length() > 1) && (et_Roads.getText().length() > 1) && (et_Iname.getText().length() > 1) && (et_Itel.getText().length() > 1) && (chweekday == 0) && (ot == 0) && !store_menu4_et1.getText().toString().equals("") && store_menu4_et1.getText().toString()!=null){
							clearvalue();							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			break;
		
		}
		
	}
	/**
	 * Tells the user the order was sent. The dialog cannot be cancelled, so OK is the only way
	 * out. OK empties the cart table, blanks the cart fields on MyfareApp and the store
	 * preferences, then opens store_menu4_two1 and finishes this screen.
	 */
	public void clearvalue() {
		AlertDialog.Builder builder = new AlertDialog.Builder(store_menu3_two.this);
		
		builder.setTitle("系統提示");
			builder.setMessage("親愛的住戶，您的訂單已經提交，請等待店家確認，謝謝!");
			builder.setCancelable(false);
			
			builder.setPositiveButton("知道了",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						dbHelper = new StoreDB(store_menu3_two.this,
								DB_NAME, null, DB_VERSION);
						db = dbHelper.getWritableDatabase();
						// A null where clause removes every row of orderdata.
						db.delete("orderdata", null, null);
						db.close();
						dbHelper.close();
						
						MyfareApp orderinfo = (MyfareApp) getApplicationContext();
						orderinfo.vname ="";
						orderinfo.vid = "";
						orderinfo.freightstr = "";
						orderinfo.freallstr = "";
						orderinfo.YorNFre = "";
						orderinfo.pidAy = "";
						orderinfo.pcuAy  = "";
						orderinfo.podAy = "";
						orderinfo.pntAy  = "";
						orderinfo.disAy  = "";
						orderinfo.pprAy = "";
						
						SharedPreferences settings2 = getSharedPreferences("MYFARE_STORE", MODE_PRIVATE);
						SharedPreferences.Editor settingsEditor =settings2.edit();
						settingsEditor.putString("vid", "");
						settingsEditor.putString("vname", "");
						settingsEditor.putString("official_time", "");
						settingsEditor.putString("app_ord", "");
						settingsEditor.putString("openyn", "");
						settingsEditor.putString("tx_vopentime", "");
						settingsEditor.putString("long_time", "");
						settingsEditor.putString("freightstr", "");
						settingsEditor.putString("freallstr", "");
						// commit writes the blank store settings synchronously, before this screen
						// finishes.
						settingsEditor.commit();
						dialog.dismiss();
						
						
						Intent intent1 = new Intent(store_menu3_two.this, store_menu4_two1.class);
						startActivityForResult(intent1, 0);
						store_menu3_two.this.finish();
					}
				});
			AlertDialog alert = builder.create();
			alert.show();
	}
	
	/**
	 * The history screen uses request code 1, which onActivityResult handles.
	 */
	private View.OnClickListener btMoveDataListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(store_menu3_two.this, store_menu3_two2.class);
			startActivityForResult(intent, 1);

		}
	};
	private View.OnClickListener btSeletime = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogSelecttime();
		}
	};
	
	/**
	 * Selects paytype "4" and highlights the Paying button.
	 */
	private View.OnClickListener btPayingListener = new OnClickListener() {
		public void onClick(View v) {
			_PayOrCash = "4";
			bt_Paying.setTextColor(Color.WHITE);
            bt_Paying.setBackgroundResource(R.drawable.buttonstylefocus);
		}
	};
	/**
	 * Selects paytype "5", highlights Cash and dims Paying.
	 */
	private View.OnClickListener btCashListener = new OnClickListener() {
		public void onClick(View v) {
			_PayOrCash = "5";
			bt_Cash.setTextColor(Color.WHITE);
            bt_Cash.setBackgroundResource(R.drawable.buttonstylefocus);
            
            bt_Paying.setBackgroundResource(R.drawable.buttonstyleloss);
            bt_Paying.setTextColor(0xFF002500);
		}
	};
	/**
	 * Goes back to store_menu3_one and finishes this screen. The list title uses the same
	 * listener. Request code 0 is not matched in onActivityResult.
	 */
	private View.OnClickListener btPreviousListener = new OnClickListener() {
		public void onClick(View v) {
			
			Intent intent1 = new Intent(store_menu3_two.this, store_menu3_one.class);
			startActivityForResult(intent1, 0);
			store_menu3_two.this.finish();
		}
	};
	/**
	 * Each bottom menu icon opens its section and finishes this screen, so the form is not kept on
	 * the back stack.
	 */
	private View.OnClickListener btmenu1Listener = new OnClickListener() {
		public void onClick(View v) {
			
			Intent intent1 = new Intent(store_menu3_two.this, store_menu1_one.class);
			startActivityForResult(intent1, 0);
			store_menu3_two.this.finish();
		}
	};
	private View.OnClickListener btmenu2Listener = new OnClickListener() {
		public void onClick(View v) {
			
			Intent intent1 = new Intent(store_menu3_two.this, store_menu2_one.class);
			startActivityForResult(intent1, 0);
			store_menu3_two.this.finish();
		}
	};
	private View.OnClickListener btmenu3Listener = new OnClickListener() {
	public void onClick(View v) {
			
			Intent intent1 = new Intent(store_menu3_two.this, store_menu3_one.class);
			startActivityForResult(intent1, 0);
			store_menu3_two.this.finish();
		}
	};

	private View.OnClickListener btmenu4Listener = new OnClickListener() {
		public void onClick(View v) {
			
			Intent intent1 = new Intent(store_menu3_two.this, store_menu4_one.class);
			startActivityForResult(intent1, 0);
			store_menu3_two.this.finish();
		}
	};
	
	
	
	/**
	 * Maps a Time.weekDay value to its Chinese weekday label. 7 also gives Sunday, so tw + 1 on a
	 * Saturday (6 + 1) wraps correctly. Any value outside 0 to 7 gives an empty string. The label
	 * is compared with official_time for the closing-day check.
	 */
	private String selweek(int week)
	{
		String w = "";
		
		if(week == 0 || week == 7){
		
			w = "星期日";
		
		}else if(week == 1){
		
			w = "星期一";
		
		}else if(week == 2){
		
			w = "星期二";
		
		}else if(week == 3){
		
			w = "星期三";
		
		}else if(week == 4){
		
			w = "星期四";
		
		}else if(week == 5){
		
			w = "星期五";
		
		}else if(week == 6){
		
			w = "星期六";
		
		}
		return w;
	}
}
