package com.wellatec.ihome.mobile.release;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellatec.view.SlidingMenu;

public class store_menu2_one extends FragmentActivity implements store_transfer_msg  {
	
	private SlidingMenu mSlidingMenu;
	private store_menu2_leftfragment leftfragment;
	private store_menu2_list centerFragment;
	private FragmentTransaction ft;
	private store_transfer_msg store_transfer_msg_Listener;
	private TextView list_title;	
	private ImageView lv_left_title;
	
	private View MeunBarView;
	private LinearLayout MeunLinearLayout;
	
    ArrayAdapter<String> array_area;
    
    private static String iintid;
    private static String comid;
    private static String hid;
    private static String uident;    
    
    private Spinner sp_fcity;
    
    private ImageView bt_gotoButler;
    
	private ImageView bt_menu1;
	private ImageView bt_menu2;
	private ImageView bt_menu3;
	private ImageView bt_menu4;
	
	private String toGoogleURL;
    
    /**
     * Position 0 is a heading entry, not a city; the city code sent to the list is position minus
     * one.
     */
    private String[] st_area = {"區域","基隆市","台北市","新北市","桃園縣","新竹市","新竹縣","苗栗縣","台中市","彰化縣","南投縣","雲林縣",
		    				   "嘉義市","嘉義縣","台南市","高雄市","屏東縣","台東縣","花蓮縣","宜蘭縣","澎湖縣",
		    				   "金門縣","連江縣"};
	
	@Override
	public void storetransfermsg(String title_name) {
	    if (title_name.indexOf("https://") < 0) {
	      list_title.setText(title_name);
	      return;
	    } else
	    	toGoogleURL = title_name.toString();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_activity_main);
		
		// left_frame and center_frame live in the layouts set here, so these views must exist
		// before the transaction below commits.
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		mSlidingMenu
		    .setLeftView(getLayoutInflater().inflate(R.layout.store_menu1_left_frame, null));
		mSlidingMenu.setCenterView(getLayoutInflater().inflate(R.layout.store_menu2_one, null));
		
		ft = getSupportFragmentManager().beginTransaction();
		leftfragment = new store_menu2_leftfragment();
		ft.replace(R.id.left_frame, leftfragment);
		
		centerFragment = new store_menu2_list();
		ft.replace(R.id.center_frame, centerFragment);
		ft.commit();		
		
	      // Tapping the title or the left icon opens the left pane.
	      list_title = (TextView) findViewById(R.id.list_contect_title); 	      
	      lv_left_title = (ImageView)findViewById(R.id.iv_left_title);
	      
	      list_title.setOnClickListener(imgListener);
	      lv_left_title.setOnClickListener(imgListener);
	      
	      array_area = new ArrayAdapter<String>(this, R.layout.myspinner, st_area);
	      //第二步：为适配器设置下拉列表下拉时的菜单样式。
	      array_area.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	      //第三步：将适配器添加到下拉列表上
	      sp_fcity = (Spinner)findViewById(R.id.sp_fcity_sel);
	      sp_fcity.setAdapter(array_area);
	      
	      //第六步：设置下拉列表默认显示的项
	      MyfareApp controlApp = (MyfareApp) getApplicationContext();
	      // Restores the position saved in the app object by the listener below, so the chosen
	      // city persists across visits.
	      sp_fcity.setSelection(controlApp.sFcity, true);
	      //第四步：添加监听器，为下拉列表设置事件的响应
	      sp_fcity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	      @Override
	     		 public void onItemSelected(AdapterView parent, View view,
	     		   				 		 int position, long id) {
	      			   MyfareApp controlApp = (MyfareApp) getApplicationContext();
	      			   // ArrayAdapter item ids equal positions, so this saves the spinner position
	      			   // restored on the next visit.
	      			   controlApp.sFcity = (int) sp_fcity.getSelectedItemId();
					   list_title.setText("全部類型");
	      			   Bundle b = new Bundle();						
	      			   b.putString("fkey", "");
	      			   b.putString("fcls", controlApp.sFcls);
	      			   // Example: 台北市 is position 2, so fcity "1"; the heading at position 0 sends
	      			   // "-1".
	      			   b.putString("fcity", (sp_fcity.getSelectedItemId()-1)+"");
	      			   								
	      			 	// A fresh fragment per selection, swapped into the centre frame in a new
	      			 	// transaction.
	      			 	store_menu2_list fragment = store_menu2_list.newInstance(b);
	      			   //重新建立一個新的 Transaction
	      			 	ft = getSupportFragmentManager().beginTransaction();
	      			 	ft.replace(R.id.center_frame, fragment);
	      			 	ft.commit();
	  
	              }
	        
	      	@Override
	      	public void onNothingSelected(AdapterView arg0) {
	      	}
	      });		
	      
	      bt_gotoButler = (ImageView) findViewById(R.id.bt_gotoButler);
	      bt_gotoButler.setOnClickListener(btButlerListener);
	      
			MeunBarView = View.inflate(this, R.layout.store_menu1_main, null);
			MeunLinearLayout = (LinearLayout) findViewById(R.id.store_meun_lay1);
			MeunLinearLayout.addView(MeunBarView);	
			
			bt_menu1 = (ImageView) findViewById(R.id.store_menu_imgbut1);
			bt_menu1.setOnClickListener(btmenu1Listener);
					
			bt_menu2 = (ImageView) findViewById(R.id.store_menu_imgbut2);
			// Only the second button has its image replaced here.
			bt_menu2.setImageDrawable(getResources().getDrawable(R.drawable.store_menu_icon02));
			bt_menu2.setOnClickListener(btmenu2Listener);
				
			bt_menu3 = (ImageView) findViewById(R.id.store_menu_imgbut3);
			bt_menu3.setOnClickListener(btmenu3Listener);				
			
			bt_menu4 = (ImageView) findViewById(R.id.store_menu_imgbut4);
			bt_menu4.setOnClickListener(btmenu4Listener);	
	      	      
		
	}	
	
	@Override
	public void onAttachFragment(Fragment fragment) {
	    // Fragments that do not implement store_transfer_msg fail the cast and are ignored.
	    try {
	    	store_transfer_msg_Listener = (store_transfer_msg) fragment;
	    } catch (Exception e) {
	      
	    }
	    super.onAttachFragment(fragment);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	
	private View.OnClickListener imgListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			  showLeft();  
		}
	};
	
	private View.OnClickListener btButlerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears city, class and keyword filters before leaving so the next screen starts
			// unfiltered.
			MyfareApp controlApp = (MyfareApp) getApplicationContext();
			controlApp.sFcity = 0;
			controlApp.sFcls = "";
			controlApp.sFkey = "";			
			Intent intent = new Intent(store_menu2_one.this, Myfare_butler.class);				
			startActivityForResult(intent, 0);
			finish();
		}
	};	
	
	private View.OnClickListener btmenu1Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MyfareApp controlApp = (MyfareApp) getApplicationContext();
			controlApp.sFcity = 0;
			controlApp.sFcls = "";
			controlApp.sFkey = "";							
			// Each menu button starts its target and finishes this activity, so the screens
			// replace each other instead of stacking.
			Intent intent = new Intent(store_menu2_one.this, store_menu1_one.class);				
			startActivityForResult(intent, 0);
			finish();
		}
	};
	
	private View.OnClickListener btmenu2Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MyfareApp controlApp = (MyfareApp) getApplicationContext();
			controlApp.sFcity = 0;
			controlApp.sFcls = "";
			controlApp.sFkey = "";			
			// Restarts this same screen with the filters reset to their defaults.
			Intent intent = new Intent(store_menu2_one.this, store_menu2_one.class);	
			startActivityForResult(intent, 0);
			finish();
		}
	};
	
	private View.OnClickListener btmenu3Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MyfareApp controlApp = (MyfareApp) getApplicationContext();
			controlApp.sFcity = 0;
			controlApp.sFcls = "";
			controlApp.sFkey = "";			
			Intent intent = new Intent(store_menu2_one.this, store_menu3_one.class);				
			startActivityForResult(intent, 0);
			finish();
		}
	};
	
	private View.OnClickListener btmenu4Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MyfareApp controlApp = (MyfareApp) getApplicationContext();
			controlApp.sFcity = 0;
			controlApp.sFcls = "";
			controlApp.sFkey = "";			
			Intent intent = new Intent(store_menu2_one.this, store_menu4_one.class);				
			startActivityForResult(intent, 0);
			finish();
		}
	};
	
    public static String StringToUnicode(String s){            
        StringBuffer sb = new StringBuffer();            
        for(int i = 0;i < s.length();i++){                
        sb.append("\\u");                
        sb.append(Integer.toHexString(0x10000 | s.charAt(i)).substring(1));            
    }            
        return sb.toString();        
    }  
	
	/**
	 * Slides the menu open to show the left fragment.
	 */
	public void showLeft() {
		mSlidingMenu.showLeftView();
	}	

}
