/*
 * Shows a month grid and the entries of one chosen day, either for the community calendar (cata1
 * "1") or for the family calendar (cata1 "2"). onCreate reads session values from
 * SharedPreferences and the starting intent, puts a CalendarView-backed GridView into a
 * ViewFlipper, and sets up the day list. getData starts a RemoteProc. RemoteProc fetches JSON on a
 * background thread and hands it to the callback dc on the UI thread. dc rebuilds mList for the
 * selected year, month and day, and saves date tags for the loaded year through dao. Swipes, the
 * today button, the startup dialog and the date picker each replace the grid. They share
 * year_c/month_c/day_c, the static jumpMonth/jumpYear offsets, and the mYear3/mMonth5/mDay5
 * strings that filter fetched rows.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pwp.borderText.BorderText;
import com.pwp.dao.DBOpenHelper;
import com.pwp.dao.ScheduleDAO;
import com.pwp.vo.ScheduleDateTag;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

import tool.FnToolString;

//行事曆
@SuppressWarnings("deprecation")
public class CalendarActivity extends Activity implements GestureDetector.OnGestureListener {
	// 数据库连接
	private DBOpenHelper dbOpenHelper = null;
	/**
	 * Holds the month grid. Each navigation adds the new grid at index 1, animates to it, then
	 * removes index 0, so only one grid remains after each step.
	 */
	private ViewFlipper flipper = null;
	/**
	 * Month offset from year_c/month_c that is passed to CalendarView. It is static, so every
	 * instance of this activity in the process shares it and it survives the activity. The today
	 * button, onItemSelected and a date-picker jump reset it to 0.
	 */
	private static int jumpMonth = 0;      // 每次滑到下一個月或上一個月累加的int
	/**
	 * Passed to CalendarView with jumpMonth. The code here only ever resets it to 0; swipes change
	 * jumpMonth alone.
	 */
	private static int jumpYear = 0;       // 滑动跨越一年時的int
	private GestureDetector gestureDetector = null;
	/**
	 * Adapter of the grid now shown. It is replaced on every navigation and read by
	 * addTextToTopTextView and the grid click handler for the shown year, month and cell range.
	 */
	private CalendarView calV = null;
	private ScheduleView sta = null;
	private GridView gridView = null;
	private BorderText topText = null;
	/**
	 * Background drawable that addTextToTopTextView loads and assigns to the top bar each time it
	 * runs.
	 */
	private Drawable draw = null;
	private Resources res = null;
	private Drawable drawable = null;
	private Button main_butler_artbt1, main_butler_artbt2;

	/**
	 * Field initializers run before this body even though they are declared below it, so the
	 * values set here are not overwritten. Today is formatted with "yyyy-M-d", which has no zero
	 * padding, and then split on "-". For example, 2024-3-7 gives year_c 2024, month_c 3 and day_c
	 * 7, with mMonth5 "03" and mDay5 "07".
	 */
	public CalendarActivity() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		// Kept as text so the today button and onItemSelected can parse today's date again after a
		// date jump has changed year_c/month_c/day_c.
		currentDate = sdf.format(date); // 当期日期
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		getyear2 = "" + year_c;
		getmonth2 = "" + month_c;
		getday2 = "" + day_c;
		mYear3 = getyear2;//新
		mMonth3 = getmonth2;//新
		// The padded month and day are compared as text with each fetched row's month and day in
		// dc.OnSuccess, so they must match the server's format exactly.
		if (month_c < 10) {		
			mMonth5 = "0" + mMonth3;
		} else {
			mMonth5 = mMonth3;
		}
		mDay3 = getday2;//新
		if (day_c < 10) {		
			mDay5 = "0" + mDay3;
		} else {
			mDay5 = mDay3;
		}
		// Created here with this activity as its context, before onCreate runs, so onCreate can
		// use it at once.
		dao = new ScheduleDAO(this);
	}

	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";
	private ScheduleDAO dao = null;
	/**
	 * Buffer that setScheduleDateTag and handleDate fill while a response is parsed. dc saves it
	 * through dao.saveTagDate and then empties it.
	 */
	private ArrayList<ScheduleDateTag> dateTagList = new ArrayList<ScheduleDateTag>();	
	public Context mYearc;
	/**
	 * JSON key of the row array, chosen in dc.OnSuccess from g_cata1: "s_list" for community and
	 * "f_list" for family.
	 */
	public String modelname = null;
	/**
	 * Set from a tapped grid cell. Only used to decide whether the month and day strings need a
	 * leading zero.
	 */
	private int mYear;//點選日期
	private int mMonth;// 點選日期
	private int mDay;// 點選日期
	public int mYear2, mMonth2, mDay2;
	public int getyear, getmonth, getday;
	public String pyear3;
	public String pmonth3;
	public String pyear5;
	public String pmonth5;
	public int pyear2, pmonth2;
	public String getyear2, getmonth2, getday2;
	public String mYear3;// 新
	public String mMonth3;// 新
	public String mMonth5;
	public String mDay3;// 新
	public String mDay5;
	public String mYear5;
	/**
	 * When "0", the next successful response turns every row of year mYear3 into a date tag.
	 * dc.OnSuccess sets it to "1" afterwards, so repeated fetches of the same year add no tags.
	 * Year changes set it back to "0".
	 */
	public String tagchk1 = null;//行事曆標記
	/**
	 * Must be "1" or "2". It chooses the JSON key, the adapter columns, the date label, the extras
	 * passed to the detail screen, and how SpecialAdapter draws rows.
	 */
	public String g_cata1 = null; //社區月暦,家庭月暦
	/**
	 * The g_ fields below receive the tapped list row's values just before the detail activity is
	 * started with them.
	 */
	public String g_test1 = null; 
	public String g_eMsgid = null;
	public String g_eMcid = null;
	public String g_title = null;
	public String g_mcreater = null;
	public String g_StartDate = null;
	public String g_EndDate = null;
	public String g_remarks = null;
	public String g_iintid = null;
	public String g_svcid = null;
	public String g_hid = null;
	public String g_stype = null;	
	public String g_stype2 = null;
	public String g_service_item = null;
	public String g_service_item2 = null;
	public String g_sdatetime = null;
	public String g_service_time = null;
	public String g_sstate = null;
	public String g_sstate2 = null;
	public String g_owner_name = null;
	public String g_owner_sex = null;
	public String g_owner_phone1 = null;
	public String g_owner_phone2 = null;
	public String g_owner_opt1 = null;
	public String g_owner_opt12 = null;
	public String g_param2 = null;
	/**
	 * Number of real entries after the last response. SpecialAdapter draws the placeholder row
	 * style when it is 0 or less.
	 */
	public int pcount1=0;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, since each lookup searches
		// this content view.
		setContentView(R.layout.main_calendar2);
		
		
		//取得全域變數檔
	    SharedPreferences preferences = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);//參數1:設定寫入的檔案名稱 存取模式
	    
	    // Missing keys default to "". comid and iintid are placed in every request URL built in
	    // this class.
	    iintid = preferences.getString("iintid", "");
	    comid  = preferences.getString("comid", "");
	    cname  = preferences.getString("cname", "");
	    hid    = preferences.getString("hid", "");
	    iname  = preferences.getString("iname", "");
	    // Only the exact text "0" shows the help dialog, so a key that was never written (default
	    // "") shows nothing.
	    dis_operate = preferences.getString("dis_operate3", "");
    
	    //行事曆按鈕初始化
	    main_butler_artbt1 = (Button)findViewById(R.id.main_butler_artbt1);
	    main_butler_artbt2 = (Button)findViewById(R.id.main_butler_artbt2);
	    
	  //宣告讀取edit控制
        final SharedPreferences.Editor sheditor = preferences.edit();
          
        if (dis_operate.equals("0")) {
            
        	// context is the field initialized to this activity when the instance is created, so
        	// it is usable here.
        	ImageView imageView = new ImageView(context);
        	imageView.setImageResource(R.drawable.calendar_help_pic);
                new AlertDialog.Builder(context)
                .setTitle("操作提示:")
                .setView(imageView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	
                        	// OK leaves dis_operate3 unsaved, so the help image appears again on
                        	// the next start.
                        	dis_operate = "0";
                        }
                })
                .setNegativeButton("不再顯示", new DialogInterface.OnClickListener() {
                	
                     public void onClick(DialogInterface dialog, int whichButton) {
                     	
                     	// Stores "1" under dis_operate3, which makes the check above fail on later
                     	// starts.
                     	dis_operate = "1";
                    	 sheditor.putString("dis_operate3", dis_operate.trim());
                    	 sheditor.apply();
					}
                  })
                .show();
		}
	    Intent intent = getIntent(); 
	    // The starting intent must carry extras. cata1 must be present because g_cata1 is later
	    // used with equals in many places.
	    g_cata1=(String)intent.getExtras().get("cata1");//接收-社區主題 1:社區月暦 2:家庭月暦	    
	    g_test1=(String)intent.getExtras().get("test1");//接收-test1	    
	    // Callers must supply tagchk, because dc.OnSuccess calls equals on tagchk1. Passing "0"
	    // makes the first response build the year's tags.
	    tagchk1=(String)intent.getExtras().get("tagchk");//接收-行事曆標記	    
	    // Clears the cached tags of the current year before the first fetch, which rebuilds them
	    // when tagchk1 is "0".
	    dao.delete(Integer.parseInt(mYear3));//刪除該年緩存	    
	    //Badge清除
        SharedPreferences.Editor editor = preferences.edit();
        // Resets the stored badge values: xno43 becomes "0" and xno43t becomes "". The launcher
        // badge is then set to the total that FnToolString.FnTotalOperationUnread computes.
        Integer unReadCount = 0;
        String xno43t = "";
        xno43t = xno43t + String.valueOf(unReadCount);
        editor.putString("xno43t", "");
        editor.putString("xno43", xno43t);
        editor.apply();
    	FnToolString.FnSetShortcutBadger(getApplicationContext(), FnToolString.FnTotalOperationUnread(getApplicationContext()));
	    
        // 初始化時事記
		gestureDetector = new GestureDetector(getApplicationContext(), this); //GestureDetector ，可以将Touch事件转换成onFling事件，并进行处理。
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		// Empties the flipper so that the grid added below is its only child, at index 0, which
		// the later add-at-1/remove-0 steps rely on.
		flipper.removeAllViews();
		// jumpMonth and jumpYear are static, so this first grid starts from whatever offset they
		// hold. onItemSelected, run from the dialog below, resets them to 0.
		calV = new CalendarView(this,getResources(),jumpMonth,jumpYear,year_c, month_c, day_c, g_cata1, iintid, comid);
		
		mListView = (ListView) this.findViewById(R.id.main_butler_art_2cata_listview1);
				
		LayoutInflater inflate = LayoutInflater.from(this);
		// The header is added before setAdapter, which ListView requires on older Android
		// versions. It also makes getAdapter return a header-wrapping adapter whose positions
		// include the header.
		View headerView = inflate.inflate(R.layout.title_list_title, null);
		//新增標題
		mListView.addHeaderView(headerView);//新增標題TextView	
		// The label shows the zero-padded selection, for example 2024-03-07. Any other cata1 value
		// leaves the layout's text unchanged.
		if(g_cata1.equals("1")){
			TextView textView = (TextView) findViewById(R.id.textView1);//社區暦
			textView.setText("社區月曆-您選擇的日期是："+mYear3+"-"+mMonth5+"-"+mDay5);
		}else if(g_cata1.equals("2")){
			TextView textView = (TextView) findViewById(R.id.textView1);//家庭暦
			textView.setText("家庭月曆-您選擇的日期是："+mYear3+"-"+mMonth5+"-"+mDay5);
		}		
		//讀取伺服器端的即時資料到ListView
	    getData(MyfareStartup.location_str+"/mobile_and/get_comMsg_json.php?comid="+comid+"&iintid="+iintid);		
		//社區主題 1:社區月暦 2:家庭月暦    
		if(g_cata1.equals("1")){
			// SpecialAdapter wraps mList itself, so every clear and add in dc.OnSuccess is seen
			// after notifyDataSetChanged. Its getView draws the row on its own, and these from/to
			// keys only feed the super call.
			mSimpleAdapter = new SpecialAdapter(CalendarActivity.this,
				mList, R.layout.title_list, new String[]{"eMsgid","eventTitle"},
								new int[]{R.id.main_butler_hsr_route_list_textView1,R.id.main_butler_hsr_route_list_textView3});
			
		}else if(g_cata1.equals("2")){
			
			mSimpleAdapter = new SpecialAdapter(CalendarActivity.this,
					mList, R.layout.title_list, new String[]{"stype2","service_item2"},
									new int[]{R.id.main_butler_hsr_route_list_textView1,R.id.main_butler_hsr_route_list_textView3});
		}
		
		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);	
			
		// Sets the ListView height to the sum of the measured header and rows plus the dividers
		// between them. It is measured here and again by the callback once the rows arrive.
		int listmcount = mListView.getAdapter().getCount();
		
		// Because getAdapter includes the header, the header's height is part of this sum. Each
		// view is measured unconstrained, via measure(0, 0).
		int totalHeight = 0;//計算列表高度
			
		for(int i = 0;i < listmcount;i ++){
			View listView1 = mListView.getAdapter().getView(i, null, mListView);
			listView1.measure(0, 0);
			totalHeight += listView1.getMeasuredHeight();
		}
							
		ViewGroup.LayoutParams par=mListView.getLayoutParams();
		// Example: a header and two rows of 60 px each with a 2 px divider give 180 + 2 * 2 = 184.
		// With no items, Math.max keeps the divider term at 0.
		par.height=totalHeight+(mListView.getDividerHeight() * Math.max(listmcount-1, 0));
		mListView.setLayoutParams(par);
			
		mListView.setTextFilterEnabled(true);
	
		// Creates a new GridView in the gridView field. The grid must exist before it gets an
		// adapter and before the flipper receives it at index 0.
		addGridView(); // 添加一个gridView
		gridView.setAdapter(calV);
		flipper.addView(gridView, 0);
		topText = (BorderText) findViewById(R.id.toptext);
		// The top bar text comes from calV, so it must follow the creation of calV above.
		addTextToTopTextView(topText);
		
		// Copies the tapped row's map into the g_ fields and opens Myfare_calendar_3detail with
		// request code 0. Any exception is printed and the tap goes no further. Examples are a tap
		// on the header, whose item is null, and a tap on a family placeholder row, which has no
		// stype.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			//處理列表項目的點擊事件
			public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
					
				try{
					
				// Items are the HashMaps that dc.OnSuccess put into mList, keyed by the JSON field
				// names.
				HashMap itemmap = (HashMap) parent.getItemAtPosition(pos);//先取得項目map
										
				if(g_cata1.equals("1")){
					
					g_eMsgid = (String) itemmap.get("eMsgid");
		            g_title = (String) itemmap.get("title");
		            g_mcreater = (String) itemmap.get("mcreater");
		            g_StartDate = (String) itemmap.get("StartDate");
		            g_EndDate = (String) itemmap.get("EndDate");
		            g_remarks = (String) itemmap.get("remarks");
		            g_eMcid = (String) itemmap.get("eMcid");
			         			        			        
				}else if(g_cata1.equals("2")){

		
					g_svcid = (String) itemmap.get("svcid");
		            g_iintid = (String) itemmap.get("iintid");
					g_hid = (String) itemmap.get("hid");
					g_stype = (String) itemmap.get("stype");
					g_stype2 = (String) itemmap.get("stype2");
					g_service_item = (String) itemmap.get("service_item");
					g_service_item2 = (String) itemmap.get("service_item2");
					g_sdatetime = (String) itemmap.get("sdatetime");
					g_service_time = (String) itemmap.get("service_time");
					g_sstate = (String) itemmap.get("sstate");
					g_sstate2 = (String) itemmap.get("sstate2");
					g_remarks = (String) itemmap.get("remarks");
					g_owner_name = (String) itemmap.get("owner_name");
					g_owner_phone1 = (String) itemmap.get("owner_phone1");
					g_owner_phone2 = (String) itemmap.get("owner_phone2");
					g_owner_sex = (String) itemmap.get("owner_sex");
					g_owner_opt1 = (String) itemmap.get("owner_opt1");
					g_owner_opt12 = (String) itemmap.get("owner_opt12");
					// dc.OnSuccess only adds param2 for stype "3" rows, so it is read and passed
					// on for that type alone.
					if(g_stype.equals("3")){  
						g_param2 = (String) itemmap.get("param2");
					}			         			        
				}
				if(g_cata1.equals("1")){//社區主題 1:社區月暦 2:家庭月暦

					Intent intent = new Intent(CalendarActivity.this, Myfare_calendar_3detail.class);
					
					intent.putExtra("eMsgid", g_eMsgid);
					intent.putExtra("eMcid", g_eMcid); 
					intent.putExtra("title", g_title);
				    intent.putExtra("mcreater", g_mcreater); 
				    intent.putExtra("StartDate", g_StartDate);
					intent.putExtra("EndDate", g_EndDate);
					intent.putExtra("remarks", g_remarks);
					intent.putExtra("cata1", g_cata1);					
					
					CalendarActivity.this.startActivityForResult(intent,0);//導入下一頁
					
				}else if(g_cata1.equals("2")){//社區主題 1:社區月暦 2:家庭月暦

					Intent intent = new Intent(CalendarActivity.this, Myfare_calendar_3detail.class);
					
					intent.putExtra("cata1", g_cata1);
					intent.putExtra("svcid", g_svcid);
					intent.putExtra("iintid", g_iintid); 
					intent.putExtra("hid", g_hid);
					intent.putExtra("stype", g_stype);
				    intent.putExtra("stype2", g_stype2);                   
				    intent.putExtra("service_item", g_service_item);
				    intent.putExtra("service_item2", g_service_item2);
					intent.putExtra("sdatetime", g_sdatetime);
					intent.putExtra("service_time", g_service_time);
					intent.putExtra("sstate", g_sstate);
					intent.putExtra("sstate2", g_sstate2);
					intent.putExtra("remarks", g_remarks);
					intent.putExtra("owner_name", g_owner_name);
					intent.putExtra("owner_sex", g_owner_sex); 
					// owner_sex2 is not kept in a field and is read straight from the row map.
					intent.putExtra("owner_sex2", (String) itemmap.get("owner_sex2"));
					intent.putExtra("owner_phone1", g_owner_phone1);
					intent.putExtra("owner_phone2", g_owner_phone2); 
					intent.putExtra("owner_opt1", g_owner_opt1);
					intent.putExtra("owner_opt12", g_owner_opt12);
					if(g_stype.equals("3")){  
		            	  intent.putExtra("param2", g_param2);
		            }
					CalendarActivity.this.startActivityForResult(intent,0);//導入下一頁
				}
					
				}catch(Exception e){
					
					e.printStackTrace();
				}
				
			}
		});
		
		// This dialog cannot be dismissed by back or an outside tap. Its only button runs
		// onItemSelected, which shows the current month with today selected in the grid.
		AlertDialog.Builder dialog = new AlertDialog.Builder(CalendarActivity.this);
		dialog.setTitle("提示");
		dialog.setMessage("開啟選單可以選擇本月資訊與跳轉其他日期");
		dialog.setCancelable(false);
		dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			onItemSelected();
		}
		});
		dialog.show();
		
		// Returns the grid to the month containing today. The slide direction comes from the
		// offset that was left: a positive offset slides left, a negative one slides right, and 0
		// swaps the grid without animation.
		main_butler_artbt1.setOnClickListener(new View.OnClickListener() {
	    	//回本日
			@Override
			public void onClick(View v) {
				// The old offsets are saved before the reset because they choose the animation
				// below.
				int prevJumpMonth = jumpMonth;
				int prevJumpYear = jumpYear;				
				jumpMonth = 0;
				jumpYear = 0;
				// Builds the new grid before the CalendarView it will show, so the touch and click
				// listeners are attached first.
				addGridView();
				year_c = Integer.parseInt(currentDate.split("-")[0]);
				month_c = Integer.parseInt(currentDate.split("-")[1]);
				day_c = Integer.parseInt(currentDate.split("-")[2]);
				Log.v("Tag", year_c + "," + month_c + "," + day_c);
				Log.v("Tag", prevJumpMonth + "," + prevJumpYear + "testint0");

				calV = new CalendarView(CalendarActivity.this,getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, g_cata1, iintid, comid);
				
				gridView.setAdapter(calV);
				addTextToTopTextView(topText);
				// The flipper now holds the old grid at 0 and the new one at 1. Removing index 0
				// afterwards leaves only the new grid, shown even when no animation ran.
				flipper.addView(gridView, 1);
			 
				if (prevJumpMonth == 0 && prevJumpYear == 0) { 
					// 已在本月，不需動畫
				} else if (prevJumpYear == 0 && prevJumpMonth > 0 || prevJumpYear > 0) {
					// Reached when the old offset was ahead of today, for example prevJumpMonth 2,
					// so the view slides left back to today.
					flipper.setInAnimation(AnimationUtils.loadAnimation(CalendarActivity.this, R.anim.push_left_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(CalendarActivity.this, R.anim.push_left_out));
					flipper.showNext();
				} else {
					flipper.setInAnimation(AnimationUtils.loadAnimation(CalendarActivity.this, R.anim.push_right_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(CalendarActivity.this, R.anim.push_right_out));
					flipper.showPrevious();
				}
						
				// Must come after showNext or showPrevious, or the outgoing grid would vanish
				// before its animation.
				flipper.removeViewAt(0);
				
			}
		});
		
		
		// Opens a date picker that starts at year_c/month_c/day_c. DatePicker months are
		// zero-based, hence month_c-1 here and monthOfYear+1 below.
		main_butler_artbt2.setOnClickListener(new View.OnClickListener() {
	    	//選擇日期
			@Override
			public void onClick(View v) {
			
	    		DatePickerDialog datePickerDialog = new DatePickerDialog(CalendarActivity.this,
	    			new DatePickerDialog.OnDateSetListener() {		
						@Override
						public void onDateSet(DatePicker view, int year,
				                int monthOfYear, int dayOfMonth) {
				            // 正确性判断
							if (year < 1901 || year > 2049) { 
								// Picks outside 1901 to 2049 only show this message and leave the
								// grid and state unchanged.
								new AlertDialog.Builder(CalendarActivity.this)
									.setTitle("錯誤日期")
									.setMessage("跳轉日期範圍(1901/1/1-2049/12/31)")
									.setPositiveButton("確認", null).show();		
							} else {  // 跳转日期在正确范围  
								addGridView(); // 重新添加gridView
								// This CalendarView constructor takes the picked date without jump
								// offsets. That is why jumpMonth and jumpYear are set to 0 once
								// the grid is shown.
								calV = new CalendarView(CalendarActivity.this,getResources(), year, (monthOfYear+1), dayOfMonth, g_cata1, iintid, comid);
								gridView.setAdapter(calV);
								addTextToTopTextView(topText);
								flipper.addView(gridView, 1);
								// Compares with the old year_c and month_c, so it must run before
								// they are overwritten below. A later month slides left and an
								// earlier or equal one slides right.
								if ((year == year_c && (monthOfYear+1) > month_c)|| year > year_c) {
									flipper.setInAnimation(AnimationUtils.loadAnimation(CalendarActivity.this, R.anim.push_left_in));
									flipper.setOutAnimation(AnimationUtils.loadAnimation(CalendarActivity.this, R.anim.push_left_out));
									flipper.showNext();
								} else {
									flipper.setInAnimation(AnimationUtils.loadAnimation(
											CalendarActivity.this, R.anim.push_right_in));
									flipper.setOutAnimation(AnimationUtils.loadAnimation(
											CalendarActivity.this, R.anim.push_right_out));
										flipper.showPrevious();
								}
								flipper.removeViewAt(0);
								// From now on, swipes count months from the picked date. mYear3
								// and the list stay as they were until a cell is tapped or a swipe
								// reaches a different year.
								year_c = year;
								month_c = (monthOfYear+1);
								day_c = dayOfMonth;
								jumpMonth = 0;
								jumpYear = 0;
				            }
				        }
	    		
	    		}, year_c, month_c-1, day_c);		
	    		// The dialog is asynchronous. The grid only changes inside onDateSet when the user
	    		// confirms a date.
	    		datePickerDialog.show();
			
			}
		});
	}//End of onCreate	
	
	//選擇目前日期
	public void onItemSelected() {
		// Same steps as the today button, without logging. The startup dialog calls it so the
		// first grid shown is always the current month with zero offsets.
		int prevJumpMonth = jumpMonth;
		int prevJumpYear = jumpYear; 
		jumpMonth = 0;
		jumpYear = 0;
		addGridView();
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		
		calV = new CalendarView(CalendarActivity.this,getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, g_cata1, iintid, comid);

		gridView.setAdapter(calV);
		addTextToTopTextView(topText);
		flipper.addView(gridView, 1);
		
		// When the offsets were already 0, the grid is still replaced, without an animation.
		if (prevJumpMonth == 0 && prevJumpYear == 0) {
			// 已在本月，不需動畫
		} else if (prevJumpYear == 0 && prevJumpMonth > 0 || prevJumpYear > 0) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
			flipper.showNext(); // 手動設成滑動到下一頁
		} else {
			flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
			flipper.showPrevious(); // 手動設成滑動到上一頁
		}
					
		// Leaves only the new grid as the flipper's single child.
		flipper.removeViewAt(0);
		
	}
	
	/**
	 * A horizontal move of more than 120 px from e1, where the gesture started, to e2, where it
	 * ended, goes forward a month if the finger moved left and back a month if it moved right. A
	 * shorter move returns false and is left unhandled. When the month lands in a year other than
	 * mYear3, that year's cached tags are deleted and the data is fetched again.
	 */
	@Override
	//左右滑動切換月份
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		if (e1.getX() - e2.getX() > 120) {
			addGridView();
			// jumpMonth grows without a bound. The conversion below turns month_c + jumpMonth back
			// into a real year and month.
			jumpMonth++; // 下一个月

			calV = new CalendarView(CalendarActivity.this,getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, g_cata1, iintid, comid);

			gridView.setAdapter(calV);
			addTextToTopTextView(topText);
						
            //下一個月或上一個月的實體時間 計算年月

			int offsetMonth = month_c + jumpMonth;	// 相對於year_c的月份
			int year;		// 年
			int mm;		// 月
			
			// Turns offsetMonth into a real year and month. For example, with year_c 2020:
			// offsetMonth 13 gives 2021-1, offsetMonth 12 gives 2020-12, offsetMonth 0 gives
			// 2019-12, offsetMonth -2 gives 2019-10, and offsetMonth -14 gives 2018-10. Java's / and
			// % round toward zero, which is why the non-positive branch subtracts one year and adds 12.
			if (offsetMonth > 0) {			
				mm = offsetMonth % 12;  // 取余数
				if (mm == 0) {    //為十二的整數倍時為該年12月，年要減1
                    year = year_c + offsetMonth / 12 - 1;
                    mm = 12;
				}else {
                    year = offsetMonth / 12 + year_c; // 整除取年
				}
			} else {
                year = year_c - 1 + offsetMonth / 12; // 負月份屬於前一年以前
                mm = offsetMonth % 12 + 12;  // 負月份用12加上餘數，舉例-2等於10月
			}
			
			pyear3 = "" + year;		
			pmonth3 = "" + mm;
			
			if (mm < 10) {
				pmonth5 = "0" + pmonth3;
			} else {
				pmonth5 = pmonth3;
			}
			
			// mYear3 is the year whose rows were last loaded and tagged. The swipe refetches only
			// when the shown month is in another year.
			int loadedYear = Integer.valueOf(mYear3);					
			
			if(loadedYear==year){
				
			}else{
				// Asks dc.OnSuccess to tag the rows of the new year. The old year's tags are
				// deleted first, using mYear3 before it is reassigned.
				tagchk1="0";
				dao.delete(Integer.parseInt(mYear3));				
				mYear3 = pyear3;
				
				// The list still filters by the month and day strings of the last selected cell,
				// now combined with the new year.
				getData(MyfareStartup.location_str+"/mobile_and/get_comMsg_json.php?comid="+comid+"&iintid="+iintid);
								
			}	
			
			// 日期欄		
			TextView textView = (TextView) findViewById(R.id.textView1);
			// Shows only the swiped-to year and month, without the community or family prefix.
			textView.setText("您選擇的日期是："+pyear3+"-"+pmonth5);
			// Same add-at-1, animate, remove-0 sequence as the other navigation paths, always
			// sliding left here.
			flipper.addView(gridView, 1);
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));
			flipper.showNext();
			flipper.removeViewAt(0);
			return true;
		} else if (e1.getX() - e2.getX() < -120) {
			
			// Mirror of the forward branch: a new grid is built and jumpMonth is lowered by one.
			addGridView();
			jumpMonth--;

			calV = new CalendarView(CalendarActivity.this,getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, g_cata1, iintid, comid);

			gridView.setAdapter(calV);
			addTextToTopTextView(topText);
			
			//下一個月或上一個月的實體時間 計算年月

			int offsetMonth = month_c + jumpMonth;	// 相對於year_c的月份
			// For example, month_c 3 with jumpMonth -5 gives offsetMonth -2, so the year is year_c
			// - 1 and the month is 10.
			int year;		// 年
			int mm;		// 月
			
			// Same month and year conversion as the forward swipe. Example: month_c 1 with
			// jumpMonth -1 gives offsetMonth 0, which is December of year_c - 1.
			if (offsetMonth > 0) {			
				mm = offsetMonth % 12;  // 取余数
				if (mm == 0) {    //為十二的整數倍時為該年12月，年要減1
                    year = year_c + offsetMonth / 12 - 1;
                    mm = 12;
				}else {
                    year = offsetMonth / 12 + year_c; // 整除取年
				}
			} else {
                year = year_c - 1 + offsetMonth / 12; // 負月份屬於前一年以前
                mm = offsetMonth % 12 + 12;  // 負月份用12加上餘數，舉例-2等於10月
			}
			
			pyear3 = "" + year;		//接收年
			pmonth3 = "" + mm;		//接收月
			
			if (mm < 10) {
				pmonth5 = "0" + pmonth3;
			} else {
				pmonth5 = pmonth3;
			}
			
			int loadedYear = Integer.valueOf(mYear3);					
			
			// Same test as loadedYear != year. Only a swipe that crosses into another year deletes
			// the cached tags and fetches again.
			if(loadedYear>year||loadedYear<year){
				// Same as the forward swipe: tags are rebuilt for the new year and the data is
				// fetched again.
				tagchk1="0";				
				dao.delete(Integer.parseInt(mYear3));				
				mYear3 = pyear3;			
				getData(MyfareStartup.location_str+"/mobile_and/get_comMsg_json.php?comid="+comid+"&iintid="+iintid);				
			}
			
			//日期欄
			TextView textView = (TextView) findViewById(R.id.textView1);
			textView.setText("您選擇的日期是："+pyear3+"-"+pmonth5);
			flipper.addView(gridView, 1);
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out));
			// Backward swipes slide right and show the previous child before the old grid at index
			// 0 is removed.
			flipper.showPrevious();
			flipper.removeViewAt(0);
			return true;
		}
		return false;
	}

	/**
	 * Touches that reach the activity itself, and not a grid, are also passed to the gesture
	 * detector, so swipes outside the grid change the month too.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Returning false here also flows back through the grid's touch listener. The grid then
	 * handles the touch itself, so taps on cells still reach its item click listener.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Builds the top bar text from calV's shown year, month, leap month, animal year and cyclical
	 * year, in that order. It must be called after calV is replaced.
	 */
	public void addTextToTopTextView(TextView view) {
		StringBuffer textDate = new StringBuffer();
		draw = getResources().getDrawable(R.drawable.top_day);
		view.setBackground(draw);
		textDate.append(calV.getShowYear()).append("年").append(calV.getShowMonth()).append("月").append("\t");		

		// The leap-month part is added only when getLeapMonth returns non-empty text.
		if (!calV.getLeapMonth().equals("") && calV.getLeapMonth() != null) {
			textDate.append("閏").append(calV.getLeapMonth()).append("月")
					.append("\t");
		}
		view.setText(textDate.append(calV.getAnimalsYear()).append("年").append("(").append(calV.getCyclical()).append("年)"));
		view.setTextColor(Color.BLACK);
		view.setTypeface(Typeface.DEFAULT_BOLD);//設置字體加粗
	}

	private void addGridView() {
		// FILL_PARENT is the older name of MATCH_PARENT, so the grid takes the full width and only
		// the height it needs.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		//取得螢幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);								
		int width = dm.widthPixels;		
		int height = dm.heightPixels;		
		
		// A new GridView is made on every navigation because the flipper animates between two
		// grids. Listeners are attached to each new one.
		gridView = new GridView(this);
		gridView.setNumColumns(7);
		// Column width is 46 px, or 69 px only on a display of exactly 480 by 800 pixels.
		gridView.setColumnWidth(46);//設置寬度
		//设置GridView的各个属性：列数，列宽，选择器，间隔

			if (width == 480 && height == 800) {
				gridView.setColumnWidth(69);
			}

		gridView.setGravity(Gravity.CENTER_VERTICAL);//Gravity.CENTER_VERTICAL=16  组件居中
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//没有反光的效果
		gridView.setVerticalSpacing(1);//设置垂直间距为1
		gridView.setHorizontalSpacing(1);//设置水平间距为1
	    gridView.setBackgroundResource(R.drawable.white);

	    //设置GridView的触摸事件
	    gridView.setOnTouchListener(new View.OnTouchListener() {
			// Without this listener the grid would consume touches itself and swipes over it would
			// never reach onFling.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//将所有对事件的处理	交给gestureDetector来处理
				return gestureDetector.onTouchEvent(event);
			}
		});
	    //设置GridView的点击事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Highlights the tapped cell. A tap inside calV's start-to-end position range also
			// becomes the selected day, which refetches and relabels the list.
			@Override
			//实现onItemClick时，需要继承OnItemClickListener类，处理点击事件
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Selection and refresh happen before the range test, so taps outside the range
				// still move the highlight but load nothing.
				int startPositon = calV.getStartPositon();
				int endPosition = calV.getEndPosition();
				calV.setSeclection(position);
				calV.notifyDataSetChanged();
					if (startPositon <= position
							&& position <= endPosition) {
						//getDateByClickItem是在CalendarView中自定義的函數
						String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0];
						// The text before the first "." of getDateByClickItem is taken as the day
						// number. For example, "15.x" gives "15".
						String scheduleYear = calV.getShowYear();						
						String scheduleMonth = calV.getShowMonth();

								// Parsing fails with an exception if the day text before "." is
								// not a plain integer.
								mYear = Integer.valueOf(scheduleYear);
								mMonth = Integer.valueOf(scheduleMonth);
								mDay = Integer.valueOf(scheduleDay);
								if (!scheduleYear.equals(mYear3)) tagchk1 = "0"; // a day of another year (after a date jump): tag that year
								mYear3 = scheduleYear;
								mMonth3 = scheduleMonth;
								if (mMonth < 10) {		
									mMonth5 = "0" + mMonth3;
								} else {
									mMonth5 = mMonth3;
								}
								mDay3 = scheduleDay;
								if (mDay < 10) {		
									mDay5 = "0" + mDay3;
								} else {
									mDay5 = mDay3;
								}
								// Each tap fetches all of the year's data again, and dc.OnSuccess
								// then keeps only rows of the new mYear3/mMonth5/mDay5.
								getData(MyfareStartup.location_str+"/mobile_and/get_comMsg_json.php?comid="+comid+"&iintid="+iintid);
									
								if(g_cata1.equals("1")){
									TextView textView = (TextView) findViewById(R.id.textView1);//社區暦
									textView.setText("社區月曆-您選擇的日期是："+mYear3+"-"+mMonth5+"-"+mDay5);
								}else if(g_cata1.equals("2")){
									TextView textView = (TextView) findViewById(R.id.textView1);//家庭暦
									textView.setText("家庭月曆-您選擇的日期是："+mYear3+"-"+mMonth5+"-"+mDay5);
								}									
													
					}

				}

		});

		gridView.setLayoutParams(params);

	}
	
	/**
	 * Same height sum as in onCreate. It runs after each successful response so the list grows or
	 * shrinks to fit the rows of the new day.
	 */
	private void fitListViewHeight() {
		int listmcount = mListView.getAdapter().getCount();
		int totalHeight = 0;
		for (int i = 0; i < listmcount; i++) {
			View listView1 = mListView.getAdapter().getView(i, null, mListView);
			listView1.measure(0, 0);
			totalHeight += listView1.getMeasuredHeight();
		}
		ViewGroup.LayoutParams par = mListView.getLayoutParams();
		par.height = totalHeight + (mListView.getDividerHeight() * Math.max(listmcount - 1, 0));
		mListView.setLayoutParams(par);
	}

	/**
	 * Creates a new RemoteProc on every call, since an AsyncTask instance can run only once. All
	 * results go to the single callback dc.
	 */
	public void getData(String fnurl_str1){
		
		HttpCallback dc1 = dc;
		AsyncTask<String, String, String> task = new RemoteProc(this, dc1);				
		task.execute(fnurl_str1);
	}	
	/**
	 * Callback shared by every request. OnSuccess runs on the UI thread from
	 * RemoteProc.onPostExecute. A JSONException from it, for example a missing key, is caught
	 * there and turned into onFail.
	 */
	HttpCallback dc = new HttpCallback(){
		@Override
        public void OnSuccess(String result) throws JSONException {
				
			// The list is emptied first, so each response replaces the entries of the previous
			// one.
			mList.clear();
			
			JSONObject json= new JSONObject(result);
			String func = json.getString("func");
			
			// Only a response whose func is srv_record is parsed and shown.
			if(func.equals("srv_record")){                                                                              	
				if(g_cata1.equals("1")){//社區主題 1:社區月暦 2:家庭月暦
					modelname = "s_list";
				}else if(g_cata1.equals("2")){
					modelname = "f_list";
				}
			
				// The array is read from text with getString, so the value under s_list or f_list
				// must be a JSON array.
				JSONArray array = new JSONArray(json.getString(modelname));					    	

				for(int i = 0;i < array.length();i ++) { 
					JSONObject row = array.getJSONObject(i); 	                                
					item = new HashMap<String, String>(); //每一個json都要new一個hashmap，如果沒new會抓不到
										
					// Community rows: a row of year mYear3 is tagged when tagchk1 is "0", and
					// listed when it also matches mMonth5 and mDay5.
					if(g_cata1.equals("1")){//社區主題 1:社區月暦 2:家庭月暦
						
						if(row.getString("year").equals(mYear3)){//點選年份
							
						if(tagchk1.equals("0")){//行事曆標記	
							
							// The row's index in the array is stored as its schedule ID. Frequency
							// 0 marks only that day.
							setScheduleDateTag(0, row.getString("year"), row.getString("month"), row.getString("day"), i);
						}
						
							                                           
					}
					
					// Matching is by text: with mMonth5 "03", a row whose month is "3" is still
					// tagged, since tags parse numbers, but it is not listed.
					if(row.getString("year").equals(mYear3)&&(row.getString("month").equals(mMonth5))){//點選年份
						
						if(row.getString("day").equals(mDay5)){//點選日期
						
						item.put("eMsgid", row.getString("eMsgid"));
						item.put("eMcid", row.getString("eMcid"));
						item.put("title", row.getString("title"));
						item.put("mcreater", row.getString("mcreater"));       			
						item.put("StartDate", row.getString("StartDate"));
						item.put("EndDate", row.getString("EndDate"));
						item.put("remarks", row.getString("remarks"));
						
						mList.add(item);
						
						}
					}
					
						
						
					}else if(g_cata1.equals("2")){
						
						// Family rows follow the same tag and day-match rules as the community
						// branch.
						if(row.getString("year").equals(mYear3)){//點選年份						
	                
						if(tagchk1.equals("0")){//行事曆標記	
							
						setScheduleDateTag(0, row.getString("year"), row.getString("month"), row.getString("day"), i);
						
						}
						
						}
						
						if(row.getString("year").equals(mYear3)&&(row.getString("month").equals(mMonth5))){//點選年份    
							if(row.getString("day").equals(mDay5)){//點選日期
																
							item.put("svcid", row.getString("svcid")); 	
							item.put("iintid", row.getString("iintid")); 	
							item.put("hid", row.getString("hid"));
							// Default labels are set first, so any stype or service_item code not
							// matched below keeps the "-其他項目-" label.
							item.put("stype2", "-其他項目-");
							item.put("stype", row.getString("stype"));
							item.put("service_item2", "-其他項目-");
							item.put("service_item", row.getString("service_item"));
							
							// A row whose stype matches none of these branches keeps the
							// "-其他項目-" labels above.
							if(row.getString("stype").equals("1")){
								// Each known stype code sets a type label and then maps
								// service_item codes to item labels. The item codes are distinct
								// powers of two inside each type.
								item.put("stype2", "協助申請");
								item.put("stype", row.getString("stype"));
								
								if(row.getString("service_item").equals("1")){					
									item.put("service_item2", "室內電話");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("2")){					
									item.put("service_item2", "寬頻網路");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("4")){					
									item.put("service_item2", "有線電視");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("32")){					
									item.put("service_item2", "報紙");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("64")){					
									item.put("service_item2", "羊奶");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("128")){					
									item.put("service_item2", "桶裝飲用水");
									item.put("service_item", row.getString("service_item"));
								}else{					
									item.put("service_item2", "-其他項目-");
									item.put("service_item", row.getString("service_item"));
								}
								
							}else if(row.getString("stype").equals("2")){
								
								item.put("stype2", "廠商協尋");
								item.put("stype", row.getString("stype"));
								
								if(row.getString("service_item").equals("4")){					
									item.put("service_item2", "水電維修");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("8")){					
									item.put("service_item2", "家電維修");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("32")){					
									item.put("service_item2", "電腦維修");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("64")){					
									item.put("service_item2", "搬家託運");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("256")){					
									item.put("service_item2", "大型廢棄物清運");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("512")){
									item.put("service_item2", "汽車租賃");
									item.put("service_item", row.getString("service_item"));
								}else{					
									item.put("service_item2", "-其他項目-");
									item.put("service_item", row.getString("service_item"));
								}
							
							}else if(row.getString("stype").equals("3")){
								item.put("stype2", "派車服務");
								item.put("stype", row.getString("stype"));
								item.put("param2", row.getString("param2"));
								
								if(row.getString("service_item").equals("1")){					
									item.put("service_item2", "立即派車");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("2")){					
									item.put("service_item2", "預約派車");
									item.put("service_item", row.getString("service_item"));
								}else{					
									item.put("service_item2", "-其他項目-");
									item.put("service_item", row.getString("service_item"));
								}
								
							}else if(row.getString("stype").equals("100")){
								item.put("stype2", "代辦處理");
								item.put("stype", row.getString("stype"));
								
								if(row.getString("service_item").equals("1")){					
									item.put("service_item2", "晨喚");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("2")){					
									item.put("service_item2", "收發傳真");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("4")){					
									item.put("service_item2", "代寄郵包");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("8")){					
									item.put("service_item2", "代辦簽證");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("16")){					
									item.put("service_item2", "代繳費用");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("32")){					
									item.put("service_item2", "代購票券");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("64")){					
									item.put("service_item2", "生鮮代購");
									item.put("service_item", row.getString("service_item"));
				    			}else if(row.getString("service_item").equals("128")){					
									item.put("service_item2", "汽機車代檢");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("256")){					
									item.put("service_item2", "汽機車美容");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("512")){					
									item.put("service_item2", "代訂酒店");
									item.put("service_item", row.getString("service_item"));
								}else{					
									item.put("service_item2", "-其他項目-");
									item.put("service_item", row.getString("service_item"));
								}
								
							}else if(row.getString("stype").equals("101")){
								item.put("stype2", "服務安排");
								item.put("stype", row.getString("stype"));
								
								if(row.getString("service_item").equals("1")){					
									item.put("service_item2", "家庭宴會、派對");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("2")){					
									item.put("service_item2", "居家炊事服務");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("4")){					
									item.put("service_item2", "居家清潔服務");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("8")){					
									item.put("service_item2", "家事服務");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("16")){					
									item.put("service_item2", "專車接駁");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("32")){					
									item.put("service_item2", "定時收取垃圾");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("64")){					
									item.put("service_item2", "定時收送洗衣");
									item.put("service_item", row.getString("service_item"));
				    			}else if(row.getString("service_item").equals("128")){					
									item.put("service_item2", "寵物託管");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("256")){					
									item.put("service_item2", "特勤隨扈");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("512")){					
									item.put("service_item2", "代長期看護");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("1024")){					
									item.put("service_item2", "鐘點傭人");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("2048")){					
									item.put("service_item2", "鐘點褓姆");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("4096")){					
									item.put("service_item2", "專屬人力");
									item.put("service_item", row.getString("service_item"));
								}else if(row.getString("service_item").equals("8192")){					
									item.put("service_item2", "臨時服務");
									item.put("service_item", row.getString("service_item"));
								}else{					
									item.put("service_item2", "-其他項目-");
									item.put("service_item", row.getString("service_item"));
								}
								
							}
							
							// Empty text is replaced by the "- 無資料 -" label. A missing key throws
							// JSONException, which ends parsing and leads to onFail.
							if(!row.getString("sdatetime").equals("") && !row.getString("sdatetime").equals(null)){
								item.put("sdatetime", row.getString("sdatetime"));
							}else{
								item.put("sdatetime", "- 無資料 -");
							}
							if(!row.getString("remarks").equals("") && !row.getString("remarks").equals(null)){
								item.put("remarks", row.getString("remarks"));
							}else{
								item.put("remarks", "- 無資料 -");
							}
							
							// Known sstate codes get a status label, and any other value gets the
							// "未讀取" label.
							if(row.getString("sstate").equals("1")){
								item.put("sstate2", "已讀取");
								item.put("sstate", row.getString("sstate"));
							}else if(row.getString("sstate").equals("2")){					
								item.put("sstate2", "已確認");
								item.put("sstate", row.getString("sstate"));
							}else if(row.getString("sstate").equals("4")){					
								item.put("sstate2", "已執行");
								item.put("sstate", row.getString("sstate"));
							}else if(row.getString("sstate").equals("8")){					
								item.put("sstate2", "已完成");
								item.put("sstate", row.getString("sstate"));
							}else if(row.getString("sstate").equals("128")){					
								item.put("sstate2", "已終止");
								item.put("sstate", row.getString("sstate"));
							}else{					
								item.put("sstate2", "未讀取");
								item.put("sstate", row.getString("sstate"));
							}
							
							// "1" gets the "男" label, and every other value gets "女".
							if(row.getString("owner_sex").equals("1")){
								item.put("owner_sex2", "男");
								item.put("owner_sex", row.getString("owner_sex"));
							}else{					
								item.put("owner_sex2", "女");
								item.put("owner_sex", row.getString("owner_sex"));
							}
							
							// Codes 1 to 3 get time-preference labels, and any other value gets "-
							// 無設定 -".
							if(row.getString("owner_opt1").equals("1")){
								item.put("owner_opt12", "越快越好");
								item.put("owner_opt1", row.getString("owner_opt1"));
							}else if(row.getString("owner_opt1").equals("2")){					
								item.put("owner_opt12", "上班時間");
								item.put("owner_opt1", row.getString("owner_opt1"));
							}else if(row.getString("owner_opt1").equals("3")){					
								item.put("owner_opt12", "其他時間");
								item.put("owner_opt1", row.getString("owner_opt1"));
							}else{					
								item.put("owner_opt12", "- 無設定 -");
								item.put("owner_opt1", row.getString("owner_opt1"));
							}
							
							if(!row.getString("service_time").equals("") && !row.getString("service_time").equals(null)){
								item.put("service_time", row.getString("service_time"));
							}else{
								item.put("service_time", "- 無資料 -");
							}
							if(!row.getString("owner_name").equals("") && !row.getString("owner_name").equals(null)){
								item.put("owner_name", row.getString("owner_name"));
							}else{
								item.put("owner_name", "- 無資料 -");
							}
							
							if(!row.getString("owner_phone1").equals("") && !row.getString("owner_phone1").equals(null)){
								item.put("owner_phone1", row.getString("owner_phone1"));
							}else{
								item.put("owner_phone1", "- 無資料 -");
							}
							if(!row.getString("owner_phone2").equals("") && !row.getString("owner_phone2").equals(null)){
								item.put("owner_phone2", row.getString("owner_phone2"));
							}else{
								item.put("owner_phone2", "- 無資料 -");
							}							
						
							// Only rows of the selected day reach mList. The other rows of the
							// year only feed date tags.
							mList.add(item);
							
							}
						}					
						
					}
				}//for迴圈                                    
				
				// Saves the tags collected for the loaded year, then empties the buffer so the
				// next response starts with none.
				dao.saveTagDate(dateTagList);	
				dateTagList.clear();
				// Stops later responses for the same year from adding the same tags again, until a
				// year change sets it back to "0".
				tagchk1 = "1";	
								
				// Counted before the placeholder is added, so it stays 0 when the day has no
				// entries and SpecialAdapter draws the empty style.
				pcount1 = mList.size(); 				
			if(pcount1<=0){//判斷是否存在無資料 1:社區月暦 2:家庭月暦
				
				if(g_cata1.equals("1")){
					
					// The placeholder holds only the key that SpecialAdapter reads in empty mode:
					// title for community, service_item2 for family.
					item = new HashMap<String, String>();
			    	item.put("title", "---尚無排程---");   	
			    	mList.add(item); //接著把item資料放入listarray	
			    	
				}else if(g_cata1.equals("2")){
					
					item = new HashMap<String, String>();
			    	item.put("service_item2", "---尚無排程---");   	
			    	mList.add(item); //接著把item資料放入listarray

				}
				
			}	
									
			// Redraws the rows and then recomputes the list height, since the list height is fixed
			// in pixels and does not grow on its own.
			mSimpleAdapter.notifyDataSetChanged();  
			fitListViewHeight();
			
			}                               
						
		}	
		

		@Override
        public void onFail() {
			// Also reached when the request failed, the status was not 200, or parsing threw,
			// because onPostExecute sends all of these here.
			ShowDialog("系統提示", "無法連線請稍後再試!");
        }		
	};//httpcallback end
	
	
	/**
	 * Shows a message with one button that does nothing else. Any exception while building or
	 * showing the dialog is printed and ignored.
	 */
	public void ShowDialog(String title, String message) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(CalendarActivity.this);
			builder.setTitle(title.toString());
			builder.setMessage(message.toString());
			builder.setPositiveButton("確定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					
				} 
			});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * Runs one HTTP GET off the UI thread with a progress dialog shown, and hands the body to the
	 * callback in onPostExecute.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {
		private Context context;        
		private ProgressDialog mProgressDialog;	

		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		/**
		 * The callback receives the response. getData passes the activity's dc.
		 */
		HttpCallback dc = null;
		
		public RemoteProc(Context context, HttpCallback dc) {
	         this.context = context;
	         this.dc = dc;
	         
	        // Built in the constructor, which getData calls on the UI thread. It is shown in
	        // onPreExecute and dismissed in onPostExecute.
	        mProgressDialog = new ProgressDialog(context);
		    mProgressDialog.setMessage("處理中...");
		    mProgressDialog.setIndeterminate(false);
		    mProgressDialog.setMax(100);
		    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    mProgressDialog.setCancelable(true);
	    }
	 
	    // 前置作業
		@Override
        protected void onPreExecute() {
	            super.onPreExecute();
	            // The dialog appears before the background work starts and stays until
	            // onPostExecute.
	            mProgressDialog.show();
	    }	 
	    // 呼叫背景執行緒
		@Override
	    protected String doInBackground(String... params) {
	            // Stays null unless the server answers with status 200, so errors and non-200
	            // replies reach onPostExecute as null.
	            String resultString = null;	 	            
	            // Only the first URL passed to execute is used, with its surrounding spaces
	            // trimmed.
	            HttpGet httpGet = new HttpGet(params[0].trim()); //放最上面參數參0
	            HttpResponse httpResponse;
	            
	            HttpClient httpClient = new DefaultHttpClient();
	            try {
	                httpResponse = httpClient.execute(httpGet);
	                     
	            	if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ){
	            		resultString = EntityUtils.toString(httpResponse.getEntity());	
		                   
              		}
				} catch (Exception e){
					// Network errors are printed and swallowed here. The null result then drives
					// the failure path in onPostExecute.
					e.printStackTrace();
				} finally {
					// Releases the client's connections whether the request succeeded or not. The
					// body has already been read into a String by then.
					httpClient.getConnectionManager().shutdown();
				}
			return resultString;
		}          	
	    // 動態回復並顯示在前端	 
		@Override
	    protected void onProgressUpdate(String... values) {
            // 更新 progress
            mProgressDialog.setProgress(Integer.parseInt(values[0]));
		}
		            
	    // 回到 main activity 去更新 UI	        
		@Override
		protected void onPostExecute(String result) {
	        // A null result makes result.equals throw, which the catch turns into dc.onFail. An
	        // empty body goes to onFail directly, and any other text goes to OnSuccess.
	        try { 	                   
				mProgressDialog.dismiss(); 
			    mProgressDialog = null; 			    
			    if(!result.equals("")){		                                
                    dc.OnSuccess(result);}
                    else{
			      dc.onFail();}
			    // After the callback, so the grid shows the date tags it has just saved.
			    calV.notifyDataSetChanged();
				}
				catch(Exception e) {
	            	// A failure skips the grid refresh above, so the grid keeps the tags it
	            	// already had.
	            	dc.onFail();
	            	e.printStackTrace();
				}
		}
	    	
	} //remoteProc end
	
	//設定行事曆標記	
	public void setScheduleDateTag(int frequency, String start_year,
    	String start_month, String start_day, int scheduleID) {  // 重複週期
     
		// Parses the start date as "yyyy-M-d", which also accepts zero-padded parts such as "03".
		// If parsing fails, the error is printed and the calendar stays at the current time. The
		// calendar is only read by the repeating cases.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
	   	Calendar calendar = Calendar.getInstance();
	   
	   	String scheduleDate = start_year + "-" + start_month + "-" + start_day;	
		try {
			calendar.setTime(sdf.parse(scheduleDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Frequencies 0 to 3 add one tag for the start date. Frequencies 4 to 7 add tags through
		// 2049 by day, week, month or year. Any other value adds nothing. Both callers in this
		// class pass 0.
		switch (frequency) {
			case 0:
			case 1:
			case 2:
			case 3:
				// 只標記當天
				ScheduleDateTag sdt = new ScheduleDateTag();
				// The single tag takes its fields straight from the text parts. A non-numeric part
				// throws NumberFormatException.
				sdt.setYear(Integer.parseInt(start_year));
				sdt.setMonth(Integer.parseInt(start_month));
				sdt.setDay(Integer.parseInt(start_day));
				sdt.setScheduleID(scheduleID);
				dateTagList.add(sdt);
				
			break;
			case 4: // 逐日標記至2049年
				// The loop runs (2049 - start_year) * 336 + 1 times. For start year 2047 that is
				// 673 tags, on consecutive days from the start date.
				for (int x = 0; x <= (2049 - Integer.parseInt(start_year)) * 12 * 4 * 7; x++) {
					// The first pass adds 0 so the first tag is the start date itself. Each later
					// pass advances one step before tagging.
					if (x == 0) {
						calendar.add(Calendar.DATE, 0);
					}else  {			
						calendar.add(Calendar.DATE, 1);
					}
					handleDate(calendar, scheduleID);
				
				}
				
			break;
			case 5: // 逐週標記至2049年
				// For start year 2047 this makes 2 * 48 + 1 = 97 tags, one week apart.
				for (int x = 0; x <= (2049 - Integer.parseInt(start_year)) * 12 * 4; x++) {
					if (x == 0) {
						calendar.add(Calendar.WEEK_OF_MONTH, 0);
					}else  {			
						calendar.add(Calendar.WEEK_OF_MONTH, 1);
					}
					handleDate(calendar, scheduleID);
				
				}
				
			break;
			case 6: // 逐月標記至2049年
				// For start year 2047 this makes 25 tags, one month apart.
				for (int x = 0; x <= (2049 - Integer.parseInt(start_year)) * 12; x++) {
				if (x == 0) {
						calendar.add(Calendar.MONTH, 0);
					}else  {			
						calendar.add(Calendar.MONTH, 1);
					}
					handleDate(calendar, scheduleID);
				
				}
				
			break;
			case 7: // 逐年標記至2049年
				// For start year 2047 this makes 3 tags: 2047, 2048 and 2049.
				for (int x = 0; x <= 2049 - Integer.parseInt(start_year); x++) {
					if (x == 0) {
						calendar.add(Calendar.YEAR, 0);
					}else  {			
						calendar.add(Calendar.YEAR, 1);
					}
					handleDate(calendar, scheduleID);
				
				}
			
			break;
			default:
			break;
		}
	}
	
	/**
	 * Adds one tag for the calendar's current date to dateTagList. The tag carries the given
	 * schedule ID.
	 */
	public void handleDate(Calendar cal, int scheduleID) {

		ScheduleDateTag sdt = new ScheduleDateTag();
        sdt.setYear(cal.get(Calendar.YEAR));  			
		// Calendar months are zero-based, so 1 is added. January becomes 1.
		sdt.setMonth(cal.get(Calendar.MONTH) + 1);
		sdt.setDay(cal.get(Calendar.DAY_OF_MONTH));                     
		sdt.setScheduleID(scheduleID);   			
				dateTagList.add(sdt);		
	}//handleDate end
	
	
	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}
	
	/**
	 * List under the calendar that shows the selected day's entries. Its height is set by hand
	 * after each load.
	 */
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;

	/**
	 * Rows for the selected day, rebuilt by dc.OnSuccess. SpecialAdapter wraps this same list
	 * object, so changes show after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> item;	
	/**
	 * Initialized when the instance is created, so the dialogs in onCreate can use it as their
	 * context.
	 */
	Context context=this;	
    public String iintid;
    public String comid;
    public String cname;
    public String iname;
    public String hid;
    public String dis_operate;	
    public String art_title2;			
	public String art_date2;
	public String art_link2;
	
	/**
	 * Draws each list row from title_list. In community mode it uses an icon and label chosen by
	 * eMsgid. In family mode it shows the type and item labels with an icon chosen by stype. When
	 * pcount1 is 0 it draws a placeholder style.
	 */
	public class SpecialAdapter extends SimpleAdapter {
        private int[] colors = new int[] { 0x000000ff, 0xd00000ff };

Map<Integer, Boolean> map=new HashMap<Integer, Boolean>();
 LayoutInflater mInflater;
	private List<? extends Map<String, ?>> mList1;

    public SpecialAdapter(Context context, List<HashMap<String, String>> data,
            int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);      
     	mInflater = LayoutInflater.from(context);
        // Keeps the list given to the constructor. In this class that is mList itself, so mList1
        // always sees the current rows.
        mList1 = data;
    
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The view from the super call is replaced just below. Every call inflates a new row and
        // ignores convertView.
        View view = super.getView(position, convertView, parent);

        HashMap<String, String> map = CalendarActivity.this.mList.get(position); 

        // The row is inflated without a parent, so its root layout parameters from XML are not
        // applied.
        view = mInflater.inflate(R.layout.title_list, null);
        
        // g_cata1 chooses the row style. A value other than "1" or "2" returns the newly inflated
        // row with its layout defaults.
        if(g_cata1.equals("2")){//社區主題 1:社區月暦 2:家庭月暦
        	
        	// In empty mode the only item is the placeholder, so only its service_item2 text is
        	// shown, next to a dash marker.
        	if(pcount1<=0){//判斷是否存在無資料 1:社區月暦 2:家庭月暦
        	
        	// 取得文字顯示的TextView

            TextView txtView1 = (TextView) view.findViewById(R.id.main_butler_hsr_route_list_textView1);//文章種類 
            txtView1.setText("-----");

            txtView1 = (TextView) view.findViewById(R.id.main_butler_hsr_route_list_textView3);//文章標題	            
            txtView1.setText(mList1.get(position).get("service_item2").toString());
            
        	}else{   
            
            // The icons are decoded from resources on every getView call, and fitListViewHeight
            // calls getView for every row.
            Bitmap stype3 = BitmapFactory.decodeResource( getResources(), R.drawable.fimg_03);//派車服務
            Bitmap stype100 = BitmapFactory.decodeResource( getResources(), R.drawable.fimg_100);//代辦處理
            Bitmap stype101 = BitmapFactory.decodeResource( getResources(), R.drawable.fimg_101);//服務安排
            
            
            // 取得文字顯示的TextView

            TextView txtView1 = (TextView) view.findViewById(R.id.main_butler_hsr_route_list_textView1);//文章種類 
            // stype2 and service_item2 are always set for family rows by dc.OnSuccess, so these
            // reads find a value.
            txtView1.setText(mList1.get(position).get("stype2").toString());
            
            txtView1 = (TextView) view.findViewById(R.id.main_butler_hsr_route_list_textView3);//文章標題	            
            txtView1.setText(mList1.get(position).get("service_item2").toString());
            	
            // 取得圖片顯示的ImageView，依stype給圖
            ImageView img = (ImageView)view.findViewById(R.id.main_butler_ds_img1);
            // Only stype 3, 100 and 101 get an icon. Other types keep the layout's default image.
            if(mList1.get(position).get("stype").toString().equals("3")){
        	img.setImageBitmap(stype3);
            }else if(mList1.get(position).get("stype").toString().equals("100")){
            img.setImageBitmap(stype100);
            }else if(mList1.get(position).get("stype").toString().equals("101")){
            img.setImageBitmap(stype101);
            }
        	
            }        
            
        }else if(g_cata1.equals("1")){
        	
        	// Community placeholder rows show a dash marker and the placeholder title.
        	if(pcount1<=0){//判斷是否存在無資料 1:社區月暦 2:家庭月暦
            	// 取得文字顯示的TextView

                TextView txtView1 = (TextView) view.findViewById(R.id.main_butler_hsr_route_list_textView1);//文章種類 
                txtView1.setText("-----");

                txtView1 = (TextView) view.findViewById(R.id.main_butler_hsr_route_list_textView3);//文章標題	            
                txtView1.setText(mList1.get(position).get("title").toString());
                
            	}else{
                
            // The icons are decoded on every call, in the same way as in the family branch.
            Bitmap simg2 = BitmapFactory.decodeResource( getResources(), R.drawable.simg_02 );
            Bitmap simg6 = BitmapFactory.decodeResource( getResources(), R.drawable.simg_06 );
            Bitmap simg9 = BitmapFactory.decodeResource( getResources(), R.drawable.simg_09 );
            Bitmap simg10 = BitmapFactory.decodeResource( getResources(), R.drawable.simg_10 );

	        // 取得文字顯示的TextView
	        TextView txtView = (TextView) view.findViewById(R.id.main_butler_hsr_route_list_textView1);//選擇種類
	        TextView titleView = (TextView) view.findViewById(R.id.main_butler_hsr_route_list_textView3);//文章標題	            
	        // The title is set for every real community row. The category label and icon below
	        // depend on eMsgid.
	        titleView.setText(mList1.get(position).get("title").toString());
		
            // 取得圖片顯示的ImageView，依eMsgid給圖與種類
	        ImageView img = (ImageView)view.findViewById(R.id.main_butler_ds_img1);
	        // eMsgid 6, 9, 10 and 2 each get their own icon and category label. Any other value
	        // keeps the layout's default text and image.
	        if(mList1.get(position).get("eMsgid").toString().equals("6")){
			img.setImageBitmap(simg6);
			txtView.setText("社區事件");
			}else if(mList1.get(position).get("eMsgid").toString().equals("9")){
			img.setImageBitmap(simg9);
			txtView.setText("社區活動");
			}else if(mList1.get(position).get("eMsgid").toString().equals("10")){
			img.setImageBitmap(simg10);
			txtView.setText("社區會議");
			}else if(mList1.get(position).get("eMsgid").toString().equals("2")){
			img.setImageBitmap(simg2);
			txtView.setText("管理費開徵");
			}
	    
			}
        }
  
        // The returned row is always the one inflated in this call, never a recycled view.
        return view;
        
    }
        
}
	
}//Main End
