/*
 * Shows a month calendar grid with year and month navigation buttons and, below it, a list of the
 * server entries for the day the user taps. onCreate reads login values from private preferences
 * and the "cata1" intent extra, which picks one of two modes: "1" lists schedule entries from the
 * response's s_list array, and "2" lists service records from f_list, with their numeric codes
 * turned into text labels. The view tree must be built before the calendar state is computed,
 * because the month display and selection code write into buttons and text views made there.
 * Tapping a day cell updates calSelected, redraws the 42 cells and starts a RemoteProc background
 * GET; its JSON goes to the dc callback, which refills mList for the adapter. Tapping a list row
 * opens a detail screen with that row's values as extras.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity owns all calendar state; the Calendar fields below are changed in place by the
 * navigation methods, which then redraw from them.
 */
public class DateWidget extends Activity {

	/**
	 * Passed as both width and height of each DateWidgetDayCell and as the width of each header
	 * cell, so a row of seven is 38 × 7 = 266 units wide.
	 */
	private static final int iDayCellSize			= 38 ;				// 每個日期小方塊的基準尺吋
	private static final int iDayHeaderHeight		= 24 ;				// 日期頁首的高度
	private static final int iTotalWidth			= (DateWidget.iDayCellSize * 7);
	/**
	 * Filled by generateCalendar with 6 rows of 7 cells, 42 in all, in reading order;
	 * updateCalendar walks it by index, so index i shows calStartDate plus i days.
	 */
	private ArrayList<DateWidgetDayCell> days		= new ArrayList<DateWidgetDayCell>();

	/**
	 * Date shown in the first grid cell: the Sunday on or before the 1st of the viewed month, once
	 * updateStartDateForMonth has run.
	 */
	private Calendar calStartDate					= Calendar.getInstance();
	/**
	 * Set to the current time in getCalendarStartDate and compared field by field in
	 * updateCalendar to flag today's cell.
	 */
	private Calendar calToday						= Calendar.getInstance();
	/**
	 * Scratch cursor that updateCalendar advances one day per cell.
	 */
	private Calendar calCalendar					= Calendar.getInstance();
	/**
	 * The day the user picked; it starts at the current time, so onCreate loads today's entries. A
	 * value of 0 millis is treated as no selection.
	 */
	private Calendar calSelected					= Calendar.getInstance();	
	LinearLayout layContent							= null ;
	LinearLayout layContent2							= null ;	
	Button btnToday									= null ;

	public String	hid, iintid, iname, cname, comid, ivip, mMonth5;
	/**
	 * Number of real entries matching the selected day, set after each response; the adapter
	 * treats 0 as meaning the list holds only the placeholder row.
	 */
	public int pcount1=0;

	private TextView tv,yearTextView, monthTextView;
	private HashMap<String, String> item;
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
	/**
	 * Backing list shared with mSimpleAdapter; the dc callback clears and refills it, then
	 * notifies the adapter.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();		
	
	/**
	 * The g_ values hold the last clicked list row, copied out of its map and forwarded as extras
	 * to the detail screen; mYear3 is the selected year as a string for matching response rows.
	 */
	public String mYear3, art_date2, art_link2, art_title2, g_sdatetime, g_sstate, g_sstate2,g_stype,g_service_item, g_service_item2, g_svcid, g_iintid,g_hid, g_cata1, g_remarks, g_stype2, g_service_time, g_owner_name, g_owner_phone1, g_owner_phone2, g_owner_sex, g_owner_opt1, g_owner_opt12,g_param2,g_test1;
	public String g_eMsgid, g_title, g_mcreater, g_StartDate, g_EndDate, g_eMcid, modelname;
		
	private int type;	
	private int mDay, mMonth, mYear;	
	private int iFirstDayOfWeek = Calendar.SUNDAY ;						// 本週第一天 (週日)
	/**
	 * 0-based month (Calendar.JANUARY is 0) and the year of the month on screen; the navigation
	 * methods change these and then rebuild calStartDate from them.
	 */
	private int iMonthViewCurrentMonth = 0 ;
	private int iMonthViewCurrentYear = 0 ;
	public static final int SELECT_DATE_REQUEST = 111;

	/**
	 * mMonth5 and mDay5 are the zero-padded month and day of the selection, compared with the
	 * response's month and day fields.
	 */
	public String mMonth3,mDay3,mDay5,mYear5;
	public int mYear2,mMonth2,mDay2,getyear,getmonth,getday;

	LinearLayout mainLayout = null ;										// 主要內容區域		
	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Each value defaults to an empty string when absent; comid and iintid go into the request
		// URL.
		SharedPreferences preferences	= getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		iintid							= preferences.getString("iintid", "");
		ivip							= preferences.getString("ivip", "");
		comid							= preferences.getString("comid", "");
		cname							= preferences.getString("cname", "");
		hid								= preferences.getString("hid", "");
		iname							= preferences.getString("iname", "");

		// getExtras() must be non-null and carry cata1, because generateContentView calls
		// g_cata1.equals(...) while building the layout; a missing extra throws before the screen
		// appears.
		Intent aIntent = this.getIntent();
		Object temp1;
		temp1	= aIntent.getExtras().get("cata1");
		g_cata1	= (String) temp1;
		temp1	= aIntent.getExtras().get("test1");
		g_test1	= (String) temp1;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.iFirstDayOfWeek	= Calendar.SUNDAY;	// 週日為本週第一天
        // mYear, mMonth and mDay start as today's date so the year and month labels show the
        // current month.
        this.mYear				= calSelected.get(Calendar.YEAR);
		this.mMonth				= calSelected.get(Calendar.MONTH) ;
		this.mDay				= calSelected.get(Calendar.DAY_OF_MONTH);
		// Order matters: generateContentView creates btnToday, tv and the 42 day cells, which
		// getCalendarStartDate, updateCalendar and updateControlsState write into; calling those
		// first would hit null fields or an empty days list.
		setContentView(this.generateContentView()) ;
		getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, R.layout.title) ;
		this.calStartDate		= getCalendarStartDate();
		// updateCalendar returns the cell matching calSelected, or null if that day is not among
		// the 42 shown; that cell gets focus below.
		DateWidgetDayCell daySelected = updateCalendar();

		// Runs the first fetch for the selected day, so the list fills without a tap.
		updateControlsState();
		if (daySelected != null) {
			daySelected.requestFocus();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// 產生內容表格
	private LinearLayout createLayout(int iOrientation) {
		// Full width with height wrapping content; used for every row and column container on the
		// screen.
		LinearLayout lay = new LinearLayout(this);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lay.setLayoutParams(lp);
		lay.setOrientation(iOrientation);
		return lay;
	}
    // 設定按鈕內容、大小    
    private Button createButton(String sText, int iWidth, int iHeight) {
        Button btn      = new Button(this);
        btn.setText(sText);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(iWidth, iHeight);
        btn.setLayoutParams(lp);
        return btn;
    }
	// 頂端留白
    private void topbar(LinearLayout layout) {
    	// A text view holding only spaces acts as vertical spacing inside the top background.
    	TextView txbar		= new TextView(this);
		txbar.setText("    ");
		layout.addView(txbar);
	}

    private void generateTopButtons(LinearLayout layout) {
        //定義上方顯示日期的按鈕
        btnToday			= createButton("", 106, LayoutParams.WRAP_CONTENT);
		yearTextView		= new TextView(this);
        
		yearTextView.setText("" + this.mYear);
        yearTextView.setWidth(55);
		monthTextView		= new TextView(this);
		// Integer division gives padding of 20, 15, 8 and 8 pixels for left, top, right and
		// bottom.
		monthTextView.setPadding(200/10, 150/10, 80/10, 80/10);
		// mMonth is 0-based, so 1 is added before padding: month index 0 shows 01.
		monthTextView.setText(format(this.mMonth + 1)); 
		monthTextView.setWidth(55);

		Button btnPrevMonth	= new Button(this);																			// 建立上個月按鈕
		LayoutParams btnPrevMonthLP	= new LayoutParams(40, LayoutParams.WRAP_CONTENT);
		btnPrevMonth.setLayoutParams(btnPrevMonthLP);
		btnPrevMonth.setBackgroundResource(R.drawable.prev_month);

		Button btnPrevYear	= new Button(this);																			// 建立上一年按鈕
		LayoutParams btnPrevYearLP	= new LayoutParams(40, LayoutParams.WRAP_CONTENT);
		btnPrevYear.setLayoutParams(btnPrevYearLP);
		btnPrevYear.setBackgroundResource(R.drawable.prev_year);

		Button btnNextMonth	= new Button(this);																			// 建立下個月按鈕
		LayoutParams btnNextMonthLP	= new LayoutParams(40, LayoutParams.WRAP_CONTENT);
		btnNextMonth.setLayoutParams(btnNextMonthLP);
		btnNextMonth.setBackgroundResource(R.drawable.next_month);

		Button btnNextYear	= new Button(this);																			// 建立下一年按鈕
		LayoutParams btnNextYearLP	= new LayoutParams(40, LayoutParams.WRAP_CONTENT);
		btnNextYear.setLayoutParams(btnNextYearLP);
		btnNextYear.setBackgroundResource(R.drawable.next_year);
        
        // Each arrow button only delegates to a navigation method; those methods change the viewed
        // month or year and redraw both the grid and the centre labels.
        btnPrevMonth.setOnClickListener(new View.OnClickListener() {

	        public void onClick(View v) {

	        	setPrevMonthViewItem();
	        }

        });
        
        btnNextMonth.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v)
        	{
 				setNextMonthViewItem();
        	}
        	
        });
        
        btnPrevYear.setOnClickListener(new View.OnClickListener() {

	        public void onClick(View v) {

	        	setPrevYearViewItem();
	        }

        });
        
        btnNextYear.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v)
        	{
 				setNextYearViewItem();
        	}
        	
        });
        
        // Children are added left to right: previous year, previous month, year label, month
        // label, next month, next year.
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(btnPrevYear);
        layout.addView(btnPrevMonth);
        layout.addView(yearTextView);
        layout.addView(monthTextView);
        layout.addView(btnNextMonth);
        layout.addView(btnNextYear);
	}
    
	// 主要畫面內容大致是上中下的板型結構 ...
	private View generateContentView() {

		// Builds the vertical stack: top background, navigation row, calendar grid, selected-date
		// text, then the entry list.
		LinearLayout layout = createLayout(LinearLayout.VERTICAL) ;
		layout.setPadding(8, 8, 8, 8) ;

		// 上方 (背景圖、上一個月、下一個月...)
		LinearLayout layout_top = createLayout(LinearLayout.HORIZONTAL) ;
		LinearLayout layout_top2 = createLayout(LinearLayout.VERTICAL) ;
		layout_top2.setPadding(8, 8, 8, 8);
		// cata1 "1" uses one top background image; any other value uses the other.
		if(g_cata1.equals("1")){
			layout_top2.setBackgroundResource(R.drawable.scalendar_top);
		}else{
			layout_top2.setBackgroundResource(R.drawable.hcalendar_top);
		}

		// 中間 (日期表格)
		this.layContent	= createLayout(LinearLayout.VERTICAL) ;
		// Holds the header row and six week rows; updateCalendar invalidates it after changing
		// cell data.
		layContent.setPadding(20, 0, 20, 0) ;
		
        topbar(layout_top2);
		generateTopButtons(layout_top) ;

		// 顯示月份的日期表格
		generateCalendar(layContent);
		
		layout.addView(layout_top2) ;
		layout.addView(layout_top) ;
		layout.addView(layContent);
		
		tv = new TextView(this) ;
        tv.setPadding(20, 0, 20, 0);

		mListView	= new ListView(this);
		mListView.setPadding(20, 0, 20, 0);

		LayoutInflater mInflater = LayoutInflater.from(this);	// 表格頁首
		// The inflated header occupies list position 0, so list positions are one higher than
		// indices in mList.
		View vi = mInflater.inflate(R.layout.title_list_title, null);	
		mListView.addHeaderView(vi);
		
		// The from keys and target view ids tell SimpleAdapter which map values to bind;
		// SpecialAdapter.getView then fills those text views itself.
		if(g_cata1.equals("1")){
			mSimpleAdapter = new SpecialAdapter(this, mList, R.layout.title_list, new String[] { "eMsgid","eventTitle" }, new int[] { R.id.main_butler_hsr_route_list_textView1,R.id.main_butler_hsr_route_list_textView3 });	
		}else if(g_cata1.equals("2")){
			mSimpleAdapter = new SpecialAdapter(this, mList, R.layout.title_list, new String[] { "stype2","service_item2" }, new int[] { R.id.main_butler_hsr_route_list_textView1,R.id.main_butler_hsr_route_list_textView3 });	
		}
		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);
		// Copies the clicked row's map into the g_ fields and starts the detail activity with
		// them; the extras differ by mode, and param2 is sent only for stype "3" rows, the only
		// rows whose map holds it.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()	{
			public void onItemClick(AdapterView<?> arg0, View view, int index,	long arg3) {
				// Any exception here is swallowed, so a tap that cannot be handled, such as on the
				// header whose item is null, opens nothing.
				try {
					// getItemAtPosition accounts for the header, so index 1 returns mList.get(0).
					Map<String, String> map = (Map<String, String>) arg0.getItemAtPosition(index);
					if(g_cata1.equals("1")){
						g_eMsgid = map.get("eMsgid"); g_title = map.get("title"); g_mcreater = map.get("mcreater"); g_StartDate = map.get("StartDate"); g_EndDate = map.get("EndDate"); g_remarks = map.get("remarks"); g_eMcid = map.get("eMcid");
					}else if(g_cata1.equals("2")){
						g_svcid = map.get("svcid"); g_iintid = map.get("iintid");g_hid = map.get("hid"); g_stype = map.get("stype");g_stype2 = map.get("stype2");g_service_item = map.get("service_item");g_service_item2 = map.get("service_item2");g_sdatetime = map.get("sdatetime");g_service_time = map.get("service_time");g_sstate = map.get("sstate");g_sstate2 = map.get("sstate2");g_remarks = map.get("remarks");g_owner_name = map.get("owner_name");g_owner_phone1 = map.get("owner_phone1");g_owner_phone2 = map.get("owner_phone2");g_owner_sex = map.get("owner_sex");g_owner_opt1 = map.get("owner_opt1");g_owner_opt12 = map.get("owner_opt12");
						if(g_stype.equals("3")){g_param2 = map.get("param2");}
					}
					if(g_cata1.equals("1")){
						   // 開啟行程明細
						   Intent i = new Intent(DateWidget.this, Myfare_calendar_3detail.class);
						   i.putExtra("eMsgid", g_eMsgid); i.putExtra("eMcid", g_eMcid);  i.putExtra("title", g_title);i.putExtra("mcreater", g_mcreater); i.putExtra("StartDate", g_StartDate); i.putExtra("EndDate", g_EndDate); i.putExtra("remarks", g_remarks);
						   i.putExtra("cata1", g_cata1);
						   startActivityForResult(i, 0);
					}else if(g_cata1.equals("2")){
						   // 開啟服務明細
						   Intent i = new Intent(DateWidget.this, Myfare_calendar_3detail.class);
						   i.putExtra("cata1", g_cata1);
						   i.putExtra("svcid", g_svcid); i.putExtra("iintid", g_iintid); i.putExtra("hid", g_hid); i.putExtra("stype", g_stype);i.putExtra("stype2", g_stype2);i.putExtra("service_item", g_service_item);i.putExtra("service_item2", g_service_item2);i.putExtra("sdatetime", g_sdatetime);i.putExtra("service_time", g_service_time);i.putExtra("sstate", g_sstate);i.putExtra("sstate2", g_sstate2);i.putExtra("remarks", g_remarks);i.putExtra("owner_name", g_owner_name);i.putExtra("owner_sex", g_owner_sex);i.putExtra("owner_phone1", g_owner_phone1);i.putExtra("owner_phone2", g_owner_phone2);i.putExtra("owner_opt1", g_owner_opt1);i.putExtra("owner_opt12", g_owner_opt12);
						   // owner_sex2 is read straight from the map rather than from a field; it
						   // holds the sex label built in OnSuccess.
						   i.putExtra("owner_sex2", map.get("owner_sex2"));
						   if(g_stype.equals("3")){i.putExtra("param2", g_param2);}
						   startActivityForResult(i, 0);
					}
				} catch (Exception e) {
				}
			}
		});
		
		layout.addView(tv);
		layout.addView(mListView) ;
		
		return layout ;
	}

	// 用ListView呈現的
	public class SpecialAdapter extends SimpleAdapter {
		LayoutInflater mInflater;
        private List<? extends Map<String, ?>> mList1;
		private int[] colors = new int[] { 0x000000ff, 0xd00000ff };
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		/**
		 * mList1 keeps the list passed in, which is the activity's mList, so rows read the same
		 * maps that OnSuccess fills.
		 */
		public SpecialAdapter(Context context,List<HashMap<String, String>> mList,int resource, String[] from, int[] to) {
			super(context, mList, resource, from, to);
			mInflater = LayoutInflater.from(context);
			mList1=mList;
		}		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The result of super.getView is not used; each call inflates a fresh title_list row
			// and fills it below.
			super.getView(position, convertView, parent);
			HashMap<String, String> map = mList.get(position);
			convertView = mInflater.inflate(R.layout.title_list, null);
			
			if(g_cata1.equals("2")){
				// pcount1 of 0 means mList holds only the placeholder map, which carries just
				// service_item2 in this mode; reading any other key would return null and throw on
				// toString, so this branch reads only that key.
				if(pcount1<=0) {
					TextView mTextView1 = (TextView) convertView.findViewById(R.id.main_butler_hsr_route_list_textView1); mTextView1.setText("-----");
					TextView mTextView3 = (TextView) convertView.findViewById(R.id.main_butler_hsr_route_list_textView3); mTextView3.setText(mList1.get(position).get("service_item2").toString());
				}else{
					Resources res = getResources();
					// All three icons are decoded for each row; the stype code "3", "100" or "101"
					// picks one, and any other code leaves the layout's image.
					Bitmap img_03 = BitmapFactory.decodeResource(res, R.drawable.fimg_03);
					Bitmap img_100 = BitmapFactory.decodeResource(res, R.drawable.fimg_100);
					Bitmap img_101 = BitmapFactory.decodeResource(res, R.drawable.fimg_101);			
					TextView mTextView1 = (TextView) convertView.findViewById(R.id.main_butler_hsr_route_list_textView1); mTextView1.setText(mList1.get(position).get("stype2").toString());
					TextView mTextView3 = (TextView) convertView.findViewById(R.id.main_butler_hsr_route_list_textView3); mTextView3.setText(mList1.get(position).get("service_item2").toString());
					ImageView mImgView1 = (ImageView) convertView.findViewById(R.id.main_butler_ds_img1);
					if(mList1.get(position).get("stype").toString().equals("3")){
						mImgView1.setImageBitmap(img_03);
					}else if(mList1.get(position).get("stype").toString().equals("100")){ 
						mImgView1.setImageBitmap(img_100);
					}else if(mList1.get(position).get("stype").toString().equals("101")){ 
						mImgView1.setImageBitmap(img_101);
					}
				}
			}else if(g_cata1.equals("1")){
					// Same placeholder rule for mode 1, where the placeholder map carries only
					// title.
					if(pcount1<=0) {
						TextView mTextView1 = (TextView) convertView.findViewById(R.id.main_butler_hsr_route_list_textView1);	mTextView1.setText("-----");
						TextView mTextView3 = (TextView) convertView.findViewById(R.id.main_butler_hsr_route_list_textView3);	mTextView3.setText(mList1.get(position).get("title").toString());
					}else{
						Resources res = getResources();
						Bitmap img_06 = BitmapFactory.decodeResource(res, R.drawable.simg_06);
						Bitmap img_09 = BitmapFactory.decodeResource(res, R.drawable.simg_09);
						Bitmap img_10 = BitmapFactory.decodeResource(res, R.drawable.simg_10);
						TextView mTextView1 = (TextView) convertView.findViewById(R.id.main_butler_hsr_route_list_textView1);	mTextView1.setText(mList1.get(position).get("eMsgid").toString());
						TextView mTextView3 = (TextView) convertView.findViewById(R.id.main_butler_hsr_route_list_textView3);	mTextView3.setText(mList1.get(position).get("title").toString());
						ImageView mImgView1 = (ImageView) convertView.findViewById(R.id.main_butler_ds_img1);
						// eMsgid "6", "9" or "10" picks the icon; other ids keep the layout's
						// image.
						if(mList1.get(position).get("eMsgid").toString().equals("6")){
							mImgView1.setImageBitmap(img_06);	
						}else if(mList1.get(position).get("eMsgid").toString().equals("9")){ 
							mImgView1.setImageBitmap(img_09);	
						}else if(mList1.get(position).get("eMsgid").toString().equals("10")){ 
							mImgView1.setImageBitmap(img_10);	
						}						
					}
			}

			return convertView;
		}
	}
	//建立日期表格
	private View generateCalendarRow() {
		LinearLayout layout = createLayout(LinearLayout.HORIZONTAL);
		for (int i = 0 ; i < 7 ; i++) {
			DateWidgetDayCell dayCell = new DateWidgetDayCell(this, iDayCellSize, iDayCellSize);
			dayCell.setItemClick(mOnDayCellClick);
			this.days.add(dayCell);
			layout.addView(dayCell) ;
		}
		return layout;
	}
	//建立日期表格(頁首)
	private View generateCalendarHeader() {
		LinearLayout layout = createLayout(LinearLayout.HORIZONTAL);
		for (int i = 0 ; i < 7 ; i++) {
			DateWidgetDayHeader dayHeader = new DateWidgetDayHeader(this, DateWidget.iDayCellSize, iDayHeaderHeight);
			dayHeader.setData(DayStyle.getWeekDay(i, this.iFirstDayOfWeek));
			layout.addView(dayHeader);
		}
		return layout;
	}
	// 產生完整的內容表格
	private void generateCalendar(LinearLayout parent) {
		parent.addView(generateCalendarHeader());
		// Clearing first keeps days in step with the rows added here: afterwards it holds exactly
		// 6 × 7 = 42 cells.
		this.days.clear();
		for (int week = 0 ; week < 6 ; week++) {
			View row = generateCalendarRow();
			parent.addView(row) ;
		}
	}

	// 取得本週開始的月曆時間
	private Calendar getCalendarStartDate() {

		// calToday gets the current time; updateCalendar compares against it to mark today's cell.
		this.calToday.setTimeInMillis(System.currentTimeMillis());
		this.calToday.setFirstDayOfWeek(this.iFirstDayOfWeek);
		
		// calSelected starts at the current time, so this branch runs only if it holds 0 millis;
		// either way calStartDate is placed on a day of the month to show.
		if (this.calSelected.getTimeInMillis() == 0) {
			this.calStartDate.setTimeInMillis(System.currentTimeMillis());
			this.calStartDate.setFirstDayOfWeek(this.iFirstDayOfWeek);
		} else {
			this.calStartDate.setTimeInMillis(this.calSelected.getTimeInMillis());
			this.calStartDate.setFirstDayOfWeek(this.iFirstDayOfWeek);
		}

		// 更新月曆
		updateStartDateForMonth();		
		return this.calStartDate;
	}

	// 產生完整的月曆
	private DateWidgetDayCell updateCalendar() {
		// Walks 42 days from calStartDate, giving each cell its date, a today flag, a highlight
		// flag, the viewed month and its weekday, and sets or clears each cell's selected state;
		// returns the selected cell if it is on screen.
		DateWidgetDayCell		daySelected		= null ;
		boolean					bSelected		= false ;
		// A calSelected of 0 millis counts as no selection, so no cell is marked.
		final boolean			bIsSelection	= (this.calSelected.getTimeInMillis() != 0) ;
		final int				iSelectedYear	= this.calSelected.get(Calendar.YEAR) ;
		final int				iSelectedMonth	= this.calSelected.get(Calendar.MONTH) ;
		final int				iSelectedDay	= this.calSelected.get(Calendar.DAY_OF_MONTH) ;
		this.calCalendar.setTimeInMillis(this.calStartDate.getTimeInMillis()) ;

		for (int i = 0 ; i < this.days.size() ; i++) {

			final int year		= this.calCalendar.get(Calendar.YEAR) ;
			final int month		= this.calCalendar.get(Calendar.MONTH) ;
			final int day		= this.calCalendar.get(Calendar.DAY_OF_MONTH) ;
			final int dayOfWeek	= this.calCalendar.get(Calendar.DAY_OF_WEEK);
			final DateWidgetDayCell dayCell = this.days.get(i);
			
			// The fifth argument is true on Saturdays and Sundays and on January 1st, which is
			// forced true whatever its weekday; cells also get the viewed month, since the grid
			// holds days of the previous and next months too.
			dayCell.setData(year, month, day,
						(this.calToday.get(Calendar.YEAR) == year && 
						 this.calToday.get(Calendar.MONTH) == month && 
						 this.calToday.get(Calendar.DAY_OF_MONTH) == day), 
						 ((month == 0 && day == 1) ? 
						 		true : 
						 			(dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY)), 
						 this.iMonthViewCurrentMonth, dayOfWeek);

			// Every cell is re-evaluated, so a previously selected cell is cleared when another
			// day is chosen.
			bSelected	= (bIsSelection && (iSelectedDay == day) && (iSelectedMonth == month) && (iSelectedYear == year));
			dayCell.setSelected(bSelected);
			if (bSelected) {
				daySelected			= dayCell ;
			}

			// Adding to DAY_OF_MONTH rolls over month and year ends, so the walk runs into the
			// next month.
			this.calCalendar.add(Calendar.DAY_OF_MONTH, 1) ;
		}

		// Asks the grid container to redraw after the cell data changes.
		layContent.invalidate();

		return daySelected ;
	}
	// 更新月曆
	private void updateStartDateForMonth() {
		
		// The viewed month is recorded before the rewind, because the rewind usually lands in the
		// previous month.
		this.iMonthViewCurrentMonth = this.calStartDate.get(Calendar.MONTH);
		this.iMonthViewCurrentYear = this.calStartDate.get(Calendar.YEAR);
		// Moving to the 1st makes the weekday offset below depend only on the month, not on which
		// day was selected.
		this.calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		// Runs after day 1 is set and before the rewind, so the label shows the viewed month
		// rather than the month of the first grid cell.
		this.UpdateCurrentMonthDisplay();

		int iDay		= 0 ;
		int iDayOfWeek	= this.iFirstDayOfWeek;

		// 週一為本週第一天
		if (iDayOfWeek == Calendar.MONDAY) {
			// With Monday first, a 1st that falls on Sunday gives 1 − 2 = −1, which wraps to 6 so
			// the grid starts on the previous Monday.
			iDay = this.calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}

		// 週日為本週第一天
		if (iDayOfWeek == Calendar.SUNDAY) {
			// Example: a 1st on Wednesday has DAY_OF_WEEK 4, so iDay = 4 − 1 = 3 and the start
			// moves back three days to Sunday; DAY_OF_WEEK runs 1 to 7, so iDay here is 0 to 6.
			iDay = this.calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}

		// When the 1st is already the first weekday, iDay is 0 and calStartDate stays on the 1st.
		this.calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}

	private void UpdateCurrentMonthDisplay() {
		// Gives year/month with the month 1-based and unpadded, so month index 8 shows 9; mYear is
		// also set to the viewed year.
		final String szFormat	= (this.calStartDate.get(Calendar.YEAR) + "/" + (this.calStartDate.get(Calendar.MONTH) + 1));
		this.btnToday.setText(szFormat);
		mYear=this.calStartDate.get(Calendar.YEAR);
	}
	// 前個月
	private void setPrevMonthViewItem() {
		// Month indexes run 0 to 11; stepping below 0 wraps to December and moves back one year.
		this.iMonthViewCurrentMonth-- ;			// 減一個月
		if (this.iMonthViewCurrentMonth == -1) {
			this.iMonthViewCurrentMonth = Calendar.DECEMBER ;
			this.iMonthViewCurrentYear-- ;		// 減一年
		}
		// Setting the day to 1 before the month matters: calStartDate often sits on a late day of
		// the previous month, and a day 30 kept while setting February would make the lenient
		// Calendar roll into March.
		calStartDate.set(Calendar.DATE, 1);
		calStartDate.set(Calendar.MONTH, this.iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, this.iMonthViewCurrentYear);
        // updateDate rewinds the new 1st to the grid start and redraws the cells; the centre
        // labels are updated separately.
        updateDate();
		updateCenterTextView(this.iMonthViewCurrentMonth,this.iMonthViewCurrentYear) ;		//月份表格(中央文字部分)
	}
	
	// 下個月
	private void setNextMonthViewItem() {
		this.iMonthViewCurrentMonth++ ;				// 加一個月
		// Calendar.JANUARY + 12 equals 12, one past December's 11, so the month wraps to January
		// of the next year.
		if (this.iMonthViewCurrentMonth == Calendar.JANUARY + 12) {
			this.iMonthViewCurrentMonth = Calendar.JANUARY ;
			this.iMonthViewCurrentYear++ ;			// 加一年
		}
		calStartDate.set(Calendar.DATE, 1);
		calStartDate.set(Calendar.MONTH, this.iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, this.iMonthViewCurrentYear);
        updateDate();
		updateCenterTextView(this.iMonthViewCurrentMonth,this.iMonthViewCurrentYear) ;		//月份表格(中央文字部分)
	}
	
	// 上一年
	private void setPrevYearViewItem(){
		// Only the year changes; the viewed month is kept, and the same day-1 rule applies before
		// the grid is rebuilt.
		this.iMonthViewCurrentYear-- ;				// 一年減一
		calStartDate.set(Calendar.DATE, 1);
		calStartDate.set(Calendar.MONTH, this.iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, this.iMonthViewCurrentYear);
		// The same two steps updateDate performs, in the same order.
		updateStartDateForMonth() ;
		updateCalendar() ;
		updateCenterTextView(this.iMonthViewCurrentMonth,this.iMonthViewCurrentYear) ;
	}
	
	// 下一年
	private void setNextYearViewItem() {
		this.iMonthViewCurrentYear++ ;				// 一年加一
		calStartDate.set(Calendar.DATE, 1);
		calStartDate.set(Calendar.MONTH, this.iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, this.iMonthViewCurrentYear);
        
        updateDate();
        updateCenterTextView(this.iMonthViewCurrentMonth,this.iMonthViewCurrentYear) ;
	}
	
	private void updateCenterTextView(int Month,int Year) {
		// Month is 0-based, so index 11 shows 12; the year is shown unpadded.
		yearTextView.setText(""+Year);
		monthTextView.setText(""+format(Month+1));
	}
	
	private void updateDate() {
		// The start date must be rewound before updateCalendar walks the cells, or the grid would
		// begin on the 1st itself.
		updateStartDateForMonth();
		updateCalendar();
	}
	//日期選擇後的事件作法
	private void updateControlsState() {

		// Copies calSelected into mYear, mMonth and mDay and builds the strings OnSuccess matches
		// against: mYear3 unpadded, mMonth5 and mDay5 zero-padded. Example: month index 2 and day
		// 5 give "03" and "05".
		mYear=this.calSelected.get(Calendar.YEAR);	mMonth=this.calSelected.get(Calendar.MONTH);	mDay=this.calSelected.get(Calendar.DAY_OF_MONTH);
		mYear3 = ""+mYear; mMonth2=mMonth+1; mMonth3 = ""+mMonth2; if(mMonth2<10){mMonth5 = "0"+mMonth3;}else{mMonth5 = mMonth3;} mDay3 = ""+mDay; if(mDay<10){mDay5 = "0"+mDay3;}else{mDay5 = mDay3;}	
		// The URL carries only the base location, comid and iintid, with no date; OnSuccess keeps
		// only rows whose year, month and day match the strings above.
		String loc_str = MyfareStartup.location_str;// 讀取網址列
		String loc_url = loc_str+"/mobile_and/get_comMsg_json.php?comid="+comid+"&iintid="+iintid;
		// getData returns at once; tv is updated immediately, while the list is replaced later on
		// the UI thread when the response arrives.
		getData(loc_url);		
			tv.setText("您選擇的時間是："+new StringBuilder().append(this.mYear).append("-").append(format(this.mMonth + 1)).append("-").
					append(format(this.mDay)));//顯示點選的日期
		
		tv.setHorizontallyScrolling(true);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

	}

	// 若小於10就在其名字前面放一個0 (不足兩位數)
	private String format(int inum) {
		// Pads only one-character results: 7 gives "07", 12 stays "12".
		String sFix = "" + inum;
		if (sFix.length() == 1) {
			sFix = "0" + sFix;
		}
		return sFix;
	}
	//提供點選後所要作的事件
	private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
		public void OnClick(DateWidgetDayCell item) {
			// The cell's date becomes the selection; updateCalendar then clears the highlight on
			// every other cell, and updateControlsState fetches entries for the new day.
			calSelected.setTimeInMillis(item.getDate().getTimeInMillis());
			item.setSelected(true);
			updateCalendar();	// 重新產生月曆
			updateControlsState();	// 執行日期被點選後所作的動作
		}
	};

	public void getData(String txtReq) {
		// A new RemoteProc is made per request because an AsyncTask instance can be executed only
		// once; dc receives the body.
		RemoteProc rp				= new RemoteProc(this, dc);
		rp.execute(txtReq);
	}

	/**
	 * Called from onPostExecute on the UI thread, so it can touch mList and the adapter directly.
	 */
	HttpCallback dc = new HttpCallback() {

		public void OnSuccess(String result) throws JSONException {

			// The list is emptied and the adapter notified before parsing, so a response that
			// fails to parse leaves an empty list rather than the previous day's rows.
			mList.clear();
			mSimpleAdapter.notifyDataSetChanged();
			JSONObject mMsgRoot				= new JSONObject(result);
			// Only a response whose func is "srv_record" is read; for any other the list stays
			// empty and pcount1 keeps its old value.
			if (mMsgRoot.getString("func").equals("srv_record")) {

				// The mode picks the array key, s_list for mode 1 and f_list for mode 2; the value
				// is read as a string and parsed into a JSONArray.
				if(g_cata1.equals("1")){
					modelname				= "s_list";
				}else if(g_cata1.equals("2")){
					modelname				= "f_list";
				}
				JSONArray mMsgArray1		= new JSONArray(mMsgRoot.getString(modelname));
				// getString throws JSONException when a key is missing, which ends the loop and
				// reaches onFail through onPostExecute.
				for (int i = 0 ; i < mMsgArray1.length() ; i++) {
					JSONObject obj			= mMsgArray1.getJSONObject(i);
					item					= new HashMap<String, String>();

					// Rows are kept only when their year, month and day strings equal mYear3,
					// mMonth5 and mDay5 exactly, so month and day must arrive zero-padded to
					// match.
					if(g_cata1.equals("1")){
						// 檢查此日是否有行程
						if(obj.getString("year").equals(mYear3) && obj.getString("month").equals(mMonth5) && obj.getString("day").equals(mDay5)) {
							item.put("eMsgid", obj.getString("eMsgid"));
							item.put("eMcid", obj.getString("eMcid"));
							item.put("title", obj.getString("title"));	// 行程主題	
							item.put("mcreater", obj.getString("mcreater"));// 行程建立者	
							item.put("StartDate", obj.getString("StartDate"));// 開始時間
							item.put("EndDate", obj.getString("EndDate"));// 結束時間
							item.put("remarks", obj.getString("remarks"));// 備註
							mList.add(item);
						}
					}else if(g_cata1.equals("2")){
						// 檢查此日是否有行程
						if(obj.getString("year").equals(mYear3) && obj.getString("month").equals(mMonth5) && obj.getString("day").equals(mDay5)) {
							// Default labels are set first; the stype and service_item codes below
							// overwrite them when recognised, so unknown codes keep the generic
							// label.
							item.put("svcid", obj.getString("svcid"));
							item.put("iintid", obj.getString("iintid"));
							item.put("hid", obj.getString("hid"));
							item.put("stype2", "-其他項目-");
							item.put("stype", obj.getString("stype"));
							item.put("service_item2", "-其他項目-");
							item.put("service_item", obj.getString("service_item"));
								// Codes are compared as exact strings, so a service_item such as
								// "6" that no branch lists falls to the else branch.
								if(obj.getString("stype").equals("1")){	// 類型
									item.put("stype2", "協助申請");			// 1.	協助申請
									item.put("stype", obj.getString("stype"));
									if(obj.getString("service_item").equals("1")) {	// 項目代碼
										item.put("service_item2", "室內電話");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("2")){
										item.put("service_item2", "寬頻網路");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("4")){
										item.put("service_item2", "有線電視");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("32")){
										item.put("service_item2", "報紙");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("64")){
										item.put("service_item2", "羊奶");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("128")){
										item.put("service_item2", "桶裝飲用水");
										item.put("service_item", obj.getString("service_item"));
									}else{
										item.put("service_item2", "-其他項目-");
										item.put("service_item", obj.getString("service_item"));
									}
								}else if(obj.getString("stype").equals("2")){
									item.put("stype2", "廠商協尋");			// 2.	廠商協尋
									item.put("stype", obj.getString("stype"));
									if(obj.getString("service_item").equals("4")) {	// 項目代碼
										item.put("service_item2", "水電維修");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("8")){
										item.put("service_item2", "家電維修");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("32")){
										item.put("service_item2", "電腦維修");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("64")){
										item.put("service_item2", "搬家託運");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("256")){
										item.put("service_item2", "大型廢棄物清運");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("512")){
										item.put("service_item2", "汽車租賃");
										item.put("service_item", obj.getString("service_item"));	
									}else{
										item.put("service_item2", "-其他項目-");
										item.put("service_item", obj.getString("service_item"));
									}
								}else if(obj.getString("stype").equals("3")){
									item.put("stype2", "派車服務");			// 3.	派車服務
									item.put("stype", obj.getString("stype"));
									// param2 is stored only for stype "3"; the click handler
									// forwards it only for those rows.
									item.put("param2", obj.getString("param2"));
									if(obj.getString("service_item").equals("1")) {	// 項目代碼
										item.put("service_item2", "立即派車");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("2")){
										item.put("service_item2", "預約派車");
										item.put("service_item", obj.getString("service_item"));
									}else{
										item.put("service_item2", "-其他項目-");
										item.put("service_item", obj.getString("service_item"));
									}
								}else if(obj.getString("stype").equals("100")){
									item.put("stype2", "代辦處理");			// 100. 代辦處理
									item.put("stype", obj.getString("stype"));
									if(obj.getString("service_item").equals("1")) {	// 項目代碼
										item.put("service_item2", "晨喚");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("2")){
										item.put("service_item2", "收發傳真");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("4")){
										item.put("service_item2", "代寄郵包");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("8")){
										item.put("service_item2", "代辦簽證");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("16")){
										item.put("service_item2", "代繳費用");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("32")){
										item.put("service_item2", "代購票券");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("64")){
										item.put("service_item2", "生鮮代購");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("128")){
										item.put("service_item2", "汽機車代檢");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("256")){
										item.put("service_item2", "汽機車美容");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("512")){
										item.put("service_item2", "代訂酒店");
										item.put("service_item", obj.getString("service_item"));										
									}else{
										item.put("service_item2", "-其他項目-");
										item.put("service_item", obj.getString("service_item"));
									}
								}else if(obj.getString("stype").equals("101")){
									item.put("stype2", "服務安排");			// 101. 服務安排
									item.put("stype", obj.getString("stype"));
									if(obj.getString("service_item").equals("1")) {	// 項目代碼
										item.put("service_item2", "家庭宴會、派對");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("2")){
										item.put("service_item2", "居家炊事服務");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("4")){
										item.put("service_item2", "居家清潔服務");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("8")){
										item.put("service_item2", "家事服務");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("16")){
										item.put("service_item2", "專車接駁");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("32")){
										item.put("service_item2", "定時收取垃圾");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("64")){
										item.put("service_item2", "定時收送洗衣");
										item.put("service_item", obj.getString("service_item"));	
									}else if(obj.getString("service_item").equals("128")){
										item.put("service_item2", "寵物託管");
										item.put("service_item", obj.getString("service_item"));									
									}else if(obj.getString("service_item").equals("256")){
										item.put("service_item2", "特勤隨扈");
										item.put("service_item", obj.getString("service_item"));														
									}else if(obj.getString("service_item").equals("512")){
										item.put("service_item2", "代長期看護");
										item.put("service_item", obj.getString("service_item"));	
									}else if(obj.getString("service_item").equals("1024")){
										item.put("service_item2", "鐘點傭人");
										item.put("service_item", obj.getString("service_item"));		
									}else if(obj.getString("service_item").equals("2048")){
										item.put("service_item2", "鐘點褓姆");
										item.put("service_item", obj.getString("service_item"));	
									}else if(obj.getString("service_item").equals("4096")){
										item.put("service_item2", "專屬人力");
										item.put("service_item", obj.getString("service_item"));
									}else if(obj.getString("service_item").equals("8192")){
										item.put("service_item2", "臨時服務");
										item.put("service_item", obj.getString("service_item"));	
									}else{
										item.put("service_item2", "-其他項目-");
										item.put("service_item", obj.getString("service_item"));	
									}
								}
								
								// Empty sdatetime, remarks, service_time, owner_name and phone
								// fields are replaced with a no-data label, so the detail screen
								// shows text instead of an empty string.
								if(obj.getString("sdatetime").equals("") || obj.getString("sdatetime").equals(null)){ item.put("sdatetime", "- 無資料 -");
								}else{ item.put("sdatetime", obj.getString("sdatetime")); }
								if(obj.getString("remarks").equals("") || obj.getString("remarks").equals(null)){ item.put("remarks", "- 無資料 -");// 備註
								}else{ item.put("remarks", obj.getString("remarks")); }
								// sstate codes 1, 2, 4, 8 and 128 each get a label; any other
								// value, including 0, gets the unread label.
								if(obj.getString("sstate").equals("1")){	// 狀態代碼
									item.put("sstate2", "已讀取");
									item.put("sstate", obj.getString("sstate"));
								}else if(obj.getString("sstate").equals("2")){
									item.put("sstate2", "已確認");
									item.put("sstate", obj.getString("sstate"));										
								}else if(obj.getString("sstate").equals("4")){
									item.put("sstate2", "已執行");
									item.put("sstate", obj.getString("sstate"));	
								}else if(obj.getString("sstate").equals("8")){
									item.put("sstate2", "已完成");
									item.put("sstate", obj.getString("sstate"));								
								}else if(obj.getString("sstate").equals("128")){
									item.put("sstate2", "已終止");
									item.put("sstate", obj.getString("sstate"));									
								}else{
									item.put("sstate2", "未讀取");
									item.put("sstate", obj.getString("sstate"));
								}		
								
								// owner_sex "1" gives the male label; every other value gives the
								// female label.
								if(obj.getString("owner_sex").equals("1")) {
									item.put("owner_sex2", "男");	item.put("owner_sex", obj.getString("owner_sex"));
								}else {
									item.put("owner_sex2", "女");	item.put("owner_sex", obj.getString("owner_sex"));
								}
								
								// owner_opt1 "1" to "3" map to labels; anything else gets the
								// not-set label.
								if(obj.getString("owner_opt1").equals("1")) {
									item.put("owner_opt12", "越快越好");	item.put("owner_opt1", obj.getString("owner_opt1"));
								}else if(obj.getString("owner_opt1").equals("2")){
									item.put("owner_opt12", "上班時間");	item.put("owner_opt1", obj.getString("owner_opt1"));
								}else if(obj.getString("owner_opt1").equals("3")){
									item.put("owner_opt12", "其他時間");	item.put("owner_opt1", obj.getString("owner_opt1"));
								}else {
									item.put("owner_opt12", "- 無設定 -");	item.put("owner_opt1", obj.getString("owner_opt1"));
								}
	
								if(obj.getString("service_time").equals("") || obj.getString("service_time").equals(null)){ item.put("service_time", "- 無資料 -"); //服務時間					
								}else{ item.put("service_time", obj.getString("service_time")); }	
								if(obj.getString("owner_name").equals("") || obj.getString("owner_name").equals(null)){ item.put("owner_name", "- 無資料 -");
								}else{ item.put("owner_name", obj.getString("owner_name")); }
								if(obj.getString("owner_phone1").equals("") || obj.getString("owner_phone1").equals(null)){ item.put("owner_phone1", "- 無資料 -");
								}else{ item.put("owner_phone1", obj.getString("owner_phone1")); }
								if(obj.getString("owner_phone2").equals("") || obj.getString("owner_phone2").equals(null)){ item.put("owner_phone2", "- 無資料 -");
								}else{ item.put("owner_phone2", obj.getString("owner_phone2")); }								
							mList.add(item);

						}
					}
				}pcount1=mList.size();// 此日沒行程時放入提示列
				// With no match, one placeholder map is added carrying only the key that the
				// adapter's placeholder branch reads for this mode.
				if(pcount1<=0) {
					if(g_cata1.equals("1")){
						item				= new HashMap<String, String>();
						item.put("title", "---尚無排程---");
						mList.add(item);
					}else if(g_cata1.equals("2")){
						item				= new HashMap<String, String>();
						item.put("service_item2", "---尚無排程---");
						mList.add(item);
					}
				}
				// Notifying after the loop redraws the list once with all rows.
				mSimpleAdapter.notifyDataSetChanged();
			}
		}
		@Override
		public void onFail() {
			// Reached for a failed request, a non-200 reply, an empty body or a parse error.
			ShowDialog("系統提示", "無法連線請稍後再試!");
		}
	};
	/**
	 * Runs one HTTP GET off the UI thread behind a progress dialog and hands the body to an
	 * HttpCallback on the UI thread.
	 */
	public class RemoteProc extends AsyncTask<String, String, String>
	{
		public static final int DIALOG_DOWNLOAD_PROGRESS	= 0 ;
		private Context context ;
		private ProgressDialog mProgressDialog ;
		HttpCallback dc;

		public RemoteProc(final Context context, HttpCallback dc)
		{
			this.dc 						= null ;
			this.context					= context;
			this.dc							= dc ;
			// The dialog is built here but shown in onPreExecute, so it appears only once execute
			// is called.
			this.mProgressDialog			= new ProgressDialog(this.context);
			this.mProgressDialog.setMessage("\ufffdB\ufffdz\ufffd\ufffd...");
			this.mProgressDialog.setIndeterminate(false);
			this.mProgressDialog.setMax(100);
			this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.mProgressDialog.setCancelable(true);
		}

		protected void onPreExecute() 
		{
			super.onPreExecute();
			this.mProgressDialog.show() ;
		}

		@Override
		protected String doInBackground(String... param1) 
		{
			// Only the first parameter is used, with surrounding whitespace trimmed.
			String txt_url		= param1[0].trim() ;
			HttpGet httpRequest = new HttpGet(txt_url);
			String strResult	= null ;

			try
			{
				HttpClient httpclient	= new DefaultHttpClient();
				try {
					HttpResponse response	= httpclient.execute(httpRequest);
					// Only a 200 reply yields a body; any other status, or an exception while
					// connecting or reading, leaves strResult null.
					if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
						strResult			= EntityUtils.toString(response.getEntity());
					}
				} finally {
					// The connection manager is shut down whether or not execute succeeded; a new
					// client is made for each request.
					httpclient.getConnectionManager().shutdown();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return strResult ;
		}

		protected void onProgressUpdate(String... progress) 
		{
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String value) 
		{
			try
			{
				// Dismissal errors are ignored so the callback still runs.
				this.mProgressDialog.dismiss();
				this.mProgressDialog	= null ;
			}
			catch (Exception e) {}

			try
			{
				// A null value makes value.equals throw, which the outer catch turns into onFail;
				// an empty string also goes to onFail.
				if (value.equals("") == false){
					try {
						this.dc.OnSuccess(value);
					} catch (JSONException e) {
					// A JSONException is logged and reported through onFail.
					e.printStackTrace();
					this.dc.onFail();
					}
				}
				else
					this.dc.onFail();
			} 
			catch (Exception e)
			{
				// Any other exception thrown by OnSuccess, such as a null pointer while building
				// rows, also ends in onFail.
				this.dc.onFail();
			}
		}
	}
	/**
	 * The OK button's listener does nothing, so pressing it just closes the dialog; any exception
	 * from building or showing the dialog is ignored.
	 */
	public void ShowDialog(String strTitle, String strMessage)
	{
		try
		{
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(strTitle.toString());
			adb.setMessage(strMessage.toString());
			adb.setPositiveButton("確定",
			 	new DialogInterface.OnClickListener()
			 	{ 
					public void onClick(DialogInterface dialog,int i)
					{
					}
				}
		 	);
			adb.show();
		}
		catch (Exception e)
		{
		}
	}
}
