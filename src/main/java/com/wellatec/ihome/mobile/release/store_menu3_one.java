/*
 * Shows the shopping cart kept in the local orderdata SQLite table, lets the user change
 * quantities or remove items, and works out the payable total from a chosen discount and a
 * pickup-or-delivery choice. onCreate reads the cart rows into a list for the ListView adapter and
 * into joined strings of product numbers, quantities, prices, notes and discounts. It then starts
 * two background requests, one for the discount list and one for the saved delivery address. When
 * the discount response arrives, getJson1 fills both spinners and calls RefreshFre, which writes
 * the total from the subtotal, discount, freight and free-delivery minimum. The confirm button
 * passes the joined strings to the application object and the address, pickup type, discount id
 * and total to the next screen.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.sqlite.OrderBean;
import com.wellatec.sqlite.StoreDB;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.FnToolConfig;

/**
 * Most order state lives in static fields, so it is shared by every instance of this screen;
 * onCreate resets the cart strings and totals before rebuilding them, which matters because
 * deleting an item and the cart button both start a new instance of this screen.
 */
public class store_menu3_one extends Activity {
	//宣告控制項
	private LinearLayout store_layout3;
	/**
	 * Summary rows for subtotal, discount, delivery and total, plus the bottom bar; all of them
	 * are hidden when the cart is empty.
	 */
	private LinearLayout subtotal;
	private LinearLayout red;
	private LinearLayout send;
	private LinearLayout total;
	private LinearLayout bottom;
	private TextView tx_TotalQuantity;
	private TextView tx_TotalPrice;
	/**
	 * Holds the cart subtotal as plain integer text; RefreshFre and both spinner checks parse this
	 * text, so it must stay a bare number.
	 */
	private TextView tv_dcost;
	private ListView listview;
	private LinearLayout MeunLinearLayout;
	private View MeunBarView;
	
	private View ContextImage;
	private ImageView bt_gotoButler;
	/**
	 * Confirm-order button, handled by btdeorListener.
	 */
	private Button define_order;//訂單確認	
	private ImageView bt_menu1, bt_menu2, bt_menu3, bt_menu4;
	/**
	 * sp1 lists the discounts, with a "none" entry at index 0; sp2 lists pickup and, when the
	 * vendor supports it, delivery at index 1.
	 */
	private Spinner store_menu3_sp1,store_menu3_sp2;
	private ImageView edit_data;//編輯

	//宣告變數
    static private String uname;
    static private String upass;
    static private String comid;
    static private String iintid;
    static private String custid;
    
    /**
     * Address fields filled by getJson from the last address in the response; _aid is null until
     * that response has been parsed.
     */
    static private String _aid;
	static private String _et_City;
	static private String _et_Roads;
	static private String _et_Iname;
	static private String _et_Itel;
	static private String _et_Uid;
    
    /**
     * Whether the vendor offers delivery; getJson1 reads it and only the value "1" adds a delivery
     * entry to sp2.
     */
    static private String freight_sup;
    static private String _vid;				// 廠商編號
    static private String _freightstr;		// 運費,如果沒有設定預設0
    static private String _freallstr;		// 達免外送之最低消費,如果沒有設定預設0
    static private String openyn;     //營業狀態
   
    /**
     * Cart fields joined in cart row order, each entry followed by ";" (notes use "|"); the
     * confirm button drops the final separator before handing them on.
     */
    static private String _pidAy;				// 商品編號
    static private String _pcuAy;				// 購買數量
    static private String _podAy;				// 單價
    static private String _pntAy;				// 商品規格備註
    static private String _disAy;                              // 商品折扣
    static private String _pprAy;                              // 商品折扣後的單價
    
    /**
     * Endpoint for the user's saved delivery addresses; onCreate builds the full query from it.
     */
    static private String strURL=MyfareStartup.location_str+"/myfare_resident/mobile_app_api/special_shop/get_ord_address.php";
    
    /**
     * Overwritten in onCreate before either request is sent.
     */
    static private String mainURL=strURL+"?comid=899"+"&iintid=RZMXRCNU"+"&atype=1";   
    static private String strURL1 = MyfareStartup.location_str+"/myfare_resident/mobile_app_api/special_shop/get_discount_list.php";
    /**
     * Scratch values for the discount entry currently being parsed in getJson1.
     */
    static private String sp_aid;
    static private String sp_rule;
    static private String sp_price;  
   
    /**
     * disc holds the spinner labels and has one more entry than the others, so spinner position p
     * maps to disc_aid, disc_rule and disc_price at index p-1.
     */
    String    []  disc;     
    String    []  disc_aid;
    String    []  disc_rule;    
    String    []  disc_price;    
    
    private static int DB_VERSION = 1;  
    private static String DB_NAME = "order.db";
    
    /**
     * Writable handle opened in onCreate and used by RefreshOrder and every row button; the helper
     * that owns it is closed in onDestroy.
     */
    private SQLiteDatabase db;
    private StoreDB dbHelper;
    private Cursor cursor;
    private TextView tx_title;
    
    /**
     * Cart totals: quantity is the sum of column 6 and price is the sum of column 9, the stored
     * line totals.
     */
    private static int totalQ, totalP;
    
    /**
     * Backing list for ListAdapter, one OrderBean per cart row in _id order.
     */
    private List<OrderBean> OrderlList = new ArrayList<OrderBean>();    
    private ListAdapter listAdapter;
   
    /**
     * Last seen spinner positions; the sp2 listener compares a new position against sel2_item
     * before recounting.
     */
    int sel1_item = 0;                                       
    int sel2_item = 0;
    int redZeny =0;
    /**
     * Mirrors the choice made in RefreshFre and is turned into get_type when an order is
     * confirmed: 0 sends "2", 1 sends "1".
     */
    int realSend =0;                                              //0為自取，1為外送
    boolean isEdit = false;                                     //編輯狀態
    
	/**
	 * Loads the config and cart, builds the list and summary, then starts the two network requests
	 * that fill the spinners.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_menu3_one);
		
		 //獲得個人參數
		uname = FnToolConfig.FnReadConfig(this, "MYFARE_MOBILE", "custid");																					
		upass = FnToolConfig.FnReadConfig(this, "MYFARE_MOBILE", "cucustpassstid");																					
    	comid = FnToolConfig.FnReadConfig(this, "MYFARE_MOBILE", "comid");																					
    	iintid = FnToolConfig.FnReadConfig(this, "MYFARE_MOBILE", "iintid");
    	custid = FnToolConfig.FnReadConfig(this, "MYFARE_MOBILE", "custid");		
    	_vid = FnToolConfig.FnReadConfig(this, "MYFARE_STORE", "vid");
    	_freightstr=FnToolConfig.FnReadConfig(this, "MYFARE_STORE", "freightstr");
    	_freallstr=FnToolConfig.FnReadConfig(this, "MYFARE_STORE", "freallstr");
    	openyn = FnToolConfig.FnReadConfig(this, "MYFARE_STORE", "openyn");//營業狀態
    	tx_title = (TextView)findViewById(R.id.list_contect_title2);
				
		// An empty freight or free-delivery minimum becomes "0" so the Integer.parseInt calls in
		// RefreshFre do not fail on empty text.
		if (_freightstr.toString() == "" || _freightstr.toString().equals("")) {						
			_freightstr="0";
		}
		
		if (_freallstr.toString() == "" || _freallstr.toString().equals("")) {						
			_freallstr="0";
		}
		
		tv_dcost = (TextView)findViewById(R.id.tv_dcost);
		tx_TotalQuantity = (TextView)findViewById(R.id.tvTotalQuantity);
        tx_TotalPrice = (TextView)findViewById(R.id.tvTotalPrice);
        
        store_layout3 = (LinearLayout)findViewById(R.id.store_layout3);
        subtotal = (LinearLayout)findViewById(R.id.subtotal);
        red = (LinearLayout)findViewById(R.id.red);
        send = (LinearLayout)findViewById(R.id.send);
        total = (LinearLayout)findViewById(R.id.total);
        bottom = (LinearLayout)findViewById(R.id.bottom);
        
                     
        // An IllegalArgumentException while reading the cart is caught and ignored, leaving totals
        // at whatever was reached.
        try {
			dbHelper = new StoreDB(this, DB_NAME, null, DB_VERSION );
			db = dbHelper.getWritableDatabase();        	
			// Rows come back in _id order, which fixes the order of both the list and the joined
			// strings.
			cursor = db.query("orderdata", null, null, null, null, null, "_id ASC");
			cursor.moveToFirst();			
			
			// Reset because these are static and may still hold the previous instance's cart.
			totalQ = 0;
			totalP = 0;
			_pidAy = "";				
	    	_pcuAy = "";				
	    	_podAy = "";
	    	_pntAy = "";
	    	_disAy = "";				
	    	_pprAy = "";		
			
			String storeName="";
	        // Stops at the end of the cursor or at the first row whose order number (column 1) is
	        // null.
	        while(cursor.isAfterLast() == false&&cursor.getString(1)!=null) {
	        	OrderBean item = new OrderBean();
	        	item.setId(cursor.getString(0));
	        	item.setOrderNumber(cursor.getString(1));
	        	item.setStoreNumber(cursor.getString(2));
	        	item.setStoreName(cursor.getString(3));
	        	item.setProductNumber(cursor.getString(4));
	        	item.setProductName(cursor.getString(5));
	        	item.setQuantity(cursor.getString(6));
	        	item.setUnitprice(cursor.getString(7));
	        	item.setPprice(cursor.getString(8)); //折後單價
	        	item.setPrice(cursor.getString(9));
	        	item.setPnote(cursor.getString(10));
	        	item.setDisc(cursor.getString(11));
	        	// storeName ends up as the store of the last row read; the lines below append this
	        	// row's fields to the joined strings, quantity and unit price from columns 6 and 7
	        	// and discounted unit price from column 8.
	        	storeName=cursor.getString(3).toString();
	        	//購物車重要的資料
	        	_pidAy = _pidAy + cursor.getString(4).toString()  + ";";
	    		_pcuAy = _pcuAy + cursor.getString(6).toString()  + ";";
	    		_podAy = _podAy + cursor.getString(7).toString()  + ";";
	    		_pntAy = _pntAy + cursor.getString(10).toString() + "|";
	    		_disAy = _disAy + cursor.getString(11).toString()  + ";";
	    		_pprAy = _pprAy + cursor.getString(8).toString()  + ";";
	    		
	        	// Example: rows with quantities 2 and 1 and line totals 80 and 50 give totalQ 3
	        	// and totalP 130; non-numeric text here throws NumberFormatException, which is not
	        	// caught.
	        	totalQ = totalQ + Integer.parseInt(cursor.getString(6));
	        	totalP = totalP + Integer.parseInt(cursor.getString(9));
	        	OrderlList.add(item); 
	        	cursor.moveToNext();
	        }					
		   
			// The cursor is closed here; RefreshOrder later reassigns the same field to a new
			// query.
			cursor.close();			
			
		    //set title				
	        
	        if(storeName.toString() == ""&&storeName.toString().equals("")){
	        	// This exact title text is also checked in RefreshFre to clear the stored vendor
	        	// settings and set the total to 0.
	        	tx_title.setText("購物車暫無商品");	       
	        	ContextImage = View.inflate(this, R.layout.noshopcart, null);
	 			store_layout3.addView(ContextImage);	 			
	 			// With no items, every summary row and the bottom bar are hidden and the layout
	 			// shrinks to fit the empty-cart image.
	 			subtotal.setVisibility(View.GONE);
	 			red.setVisibility(View.GONE);
	 			send.setVisibility(View.GONE);
	 			total.setVisibility(View.GONE);
		        bottom.setVisibility(View.GONE);
	 			ViewGroup.LayoutParams params = store_layout3.getLayoutParams();
	 			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	 			store_layout3.setGravity(Gravity.CENTER);
	 			store_layout3.requestLayout();
	        }else{
	        	tx_title.setText(storeName.toString() );
	        }
	        
	        // tv_dcost now holds the subtotal that RefreshFre and the discount checks read back.
	        tx_TotalQuantity.setText("" + totalQ);	        
		    tv_dcost.setText("" + totalP);		    		    
			    
        } catch (IllegalArgumentException e1) {
		}        
        
        
        // The adapter reads OrderlList directly, so it must be set after the cart loop has filled
        // the list.
        listview = (ListView) findViewById(R.id.listView);        
    	listAdapter = new ListAdapter();    	
    	listview.setAdapter(listAdapter);
		
        
		//Spinner宣告
		store_menu3_sp1 = (Spinner)findViewById(R.id.store_menu3_sp1);		
		store_menu3_sp2 = (Spinner)findViewById(R.id.store_menu3_sp2);				
		
		// The discount request goes first; its response sets up sp2 via delivery() and then calls
		// RefreshFre.
		mainURL=strURL1+"?vid="+_vid+"&uid="+uname;
    	//取得紅包列表
		getData1(mainURL);	
		mainURL=strURL+"?comid="+comid+"&iintid="+custid+"&atype=1";   
    	//取得收件地址
		_aid = null;
		// _aid is set to null just before this request so the confirm button can tell the address
		// has not arrived yet.
		getData(mainURL);
			

		//Spinner設定
		store_menu3_sp2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
	    	// Recounts only when the delivery choice changes.
	    	@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {	    		
	    		// delivery() re-selects the entry already counted; only a new choice recounts.
	    		if (position != sel2_item) {
	    		sel2_item = position;	    		
	    		RefreshFre(sel1_item, sel2_item);	    		
	    		}
			}
	    	public void onNothingSelected(AdapterView<?> arg0){}
	    	});     
	   
		// Rejects a discount whose rule exceeds the subtotal with a dialog and resets the spinner
		// to "none", which calls this listener again with position 0.
		store_menu3_sp1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
	    	@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
	    			    		
	    		// disc_rule is filled in getJson1 before sp1 gets its adapter, so selections only
	    		// arrive once the arrays exist.
	    		sel1_item = position;
	    		
	    		// 判斷是否有符合紅包規定
	    		if (sel1_item != 0) {  
	    			// Accepts the discount only if its rule is at most the subtotal in tv_dcost, the
	    			// same test RefreshFre uses. Example: rule 500 on a subtotal of 500 is accepted.
	    			if (Integer.parseInt(disc_rule[sel1_item-1]) <= Integer.parseInt(tv_dcost.getText().toString())) {
	    				// redZeny keeps the last accepted discount position.
	    				redZeny = sel1_item;	    				
	    				RefreshFre(sel1_item, sel2_item);
	    			} else {	    				
	    				Prompted("紅包不可使用");	    			
	    				store_menu3_sp1.setSelection(0);
	    			}	    					    	
	    		} else {
	    			// Choosing "none" recomputes the total without a discount.
	    			RefreshFre(sel1_item, sel2_item);
	    		}
			}
	    	public void onNothingSelected(AdapterView<?> arg0){}
	    	});  
		
        
		// The butler icon and the four menu icons below each open another screen and finish this
		// one.
		bt_gotoButler = (ImageView)findViewById(R.id.bt_gotoButler);
		bt_gotoButler.setOnClickListener(btButlerListener);
								
		//底部訂單確認        
        define_order = (Button)findViewById(R.id.define_order);
        define_order.setOnClickListener(btdeorListener);
        
        //底部4建圖片        
        MeunBarView = View.inflate(this, R.layout.store_menu1_main, null);
        // The bottom menu bar is inflated into its container before its icons can be found by id.
        MeunLinearLayout = (LinearLayout)findViewById(R.id.store_meun_lay1);
        MeunLinearLayout.addView(MeunBarView);
        
        bt_menu1 = (ImageView)findViewById(R.id.store_menu_imgbut1);//宣告4建圖片
        bt_menu1.setOnClickListener(btmenu1Listener);
        
        bt_menu2 = (ImageView)findViewById(R.id.store_menu_imgbut2);//宣告4建圖片
        bt_menu2.setOnClickListener(btmenu2Listener);
        
        bt_menu3 = (ImageView)findViewById(R.id.store_menu_imgbut3);//宣告4建圖片
        // The third icon is given a different drawable from the others, marking the cart as the
        // current tab.
        bt_menu3.setImageDrawable(getResources().getDrawable(R.drawable.store_menu_icon03));//設定顯示圖片
        bt_menu3.setOnClickListener(btmenu3Listener);
        
        bt_menu4 = (ImageView)findViewById(R.id.store_menu_imgbut4);//宣告4建圖片
        bt_menu4.setOnClickListener(btmenu4Listener);
        
        // Toggles edit mode for the cart rows.
        edit_data = (ImageView)findViewById(R.id.edit_data);//宣告編輯圖片        
 		edit_data.setOnClickListener(edit_dataListener); 		
	}	
	
	/**
	 * Closes the database helper that owns db.
	 */
	@Override
	protected void onDestroy() {
		if (dbHelper != null) {
			dbHelper.close();
		}
		super.onDestroy();
	}
	
	//底部導航-管家
	private Button.OnClickListener btButlerListener = new Button.OnClickListener(){
		// Starts the butler screen and finishes this one so it is not left on the back stack.
		@Override
		public void onClick(View arg0) {
			
			Intent intent = new Intent(store_menu3_one.this,Myfare_butler.class);
	    	startActivityForResult(intent, 0);
	    	finish();
	    					
		}			
	};
	//底部導航
	private Button.OnClickListener btmenu1Listener = new Button.OnClickListener(){
		// Starts the first store tab and finishes this screen.
		@Override
		public void onClick(View arg0) {
			
			Intent intent = new Intent(store_menu3_one.this,store_menu1_one.class);
	    	startActivityForResult(intent, 0);
	    	finish();
	    					
		}			
	};
	//底部導航
	private Button.OnClickListener btmenu2Listener = new Button.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			
			Intent intent = new Intent(store_menu3_one.this,store_menu2_one.class);
	    	startActivityForResult(intent, 0);
	    	finish();
	    					
		}			
	};	
	//底部導航-購物車
	private Button.OnClickListener btmenu3Listener = new Button.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			
			// Reopens this same screen, which reloads the cart from the database, and finishes the
			// current instance.
			Intent intent = new Intent(store_menu3_one.this,store_menu3_one.class);
	    	startActivityForResult(intent, 0);
	    	finish();
	    					
		}			
	};	
	//底部導航
	private Button.OnClickListener btmenu4Listener = new Button.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			
			Intent intent = new Intent(store_menu3_one.this,store_menu4_one.class);
	    	startActivityForResult(intent, 0);
	    	finish();
	    					
		}			
	};	
	
	/**
	 * Flips isEdit and swaps the icon; notifyDataSetChanged makes getView redraw every row with or
	 * without the delete and plus/minus controls.
	 */
	private OnClickListener edit_dataListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isEdit) {													//在編輯狀態下"變換圖片，刷新購物車，不再是編輯狀態"
				isEdit = false;				
				edit_data.setImageResource(R.drawable.editicon4);
				listAdapter.notifyDataSetChanged();
			} else if (!isEdit) {																		//在非編輯狀態下"變換圖片，刷新購物車，為編輯狀態"
				isEdit = true;				
				edit_data.setImageResource(R.drawable.editicon3);
				listAdapter.notifyDataSetChanged();
			}
		}		
	};                 
	
	/**
	 * Checks, in order, that the cart is not empty, that openyn is "1" or "2", that the address
	 * has loaded and that any chosen discount still applies, then opens the confirmation screen.
	 */
	private OnClickListener btdeorListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Reads the spinner's current position rather than trusting sel1_item.
			sel1_item = store_menu3_sp1.getSelectedItemPosition();
			
			// An empty _pidAy means no cart rows were read in onCreate.
			if ( _pidAy.toString().equals("") || _pidAy.toString().trim()==""){
					Prompted("您的購物車目前無商品。");
			} else {
				if (openyn.equals("1") || openyn.equals("2")){					
					// Still null means the address request has not finished; an empty string means
					// it finished with no saved address and the order goes ahead.
					if (_aid == null) {
						Prompted("收件地址載入中，請稍候。");
					} else if (sel1_item == 0) {
											
						// 未使用紅包 --> 傳資料到下一頁
						Intent intent = new Intent(store_menu3_one.this,
								store_menu3_two.class);
						// The joined strings go to the application object rather than the Intent;
						// subSequence drops the final separator, so "A;B;" becomes "A;B".
						MyfareApp myApp = (MyfareApp)getApplicationContext();
						myApp.pidAy = _pidAy.subSequence(0, _pidAy.length()
								- 1).toString();
						myApp.pcuAy = _pcuAy.subSequence(0, _pcuAy.length()
								- 1).toString();
						myApp.podAy = _podAy.subSequence(0, _podAy.length()
								- 1).toString();
						myApp.pntAy = _pntAy.subSequence(0, _pntAy.length()
								- 1).toString();
						myApp.disAy = _disAy.subSequence(0, _disAy.length()
								- 1).toString();
						myApp.pprAy = _pprAy.subSequence(0, _pprAy.length()
								- 1).toString();							
						
						//確認所選費用
						String getType ="";
						// realSend 0 (pickup) is sent as get_type "2", delivery as "1".
						if (realSend == 0){
							getType = "2";							
						}else{
							getType = "1";						
						}
						// No discount is used, so a_id is sent empty.
						String a_id ="";
						a_id = "";			
						String totlePrice ="";
						// The total comes from the text RefreshFre last wrote, including any
						// freight.
						totlePrice= tx_TotalPrice.getText().toString();	
						Bundle vBundle = new Bundle();
						// The address fields must have been set by getJson; _aid being non-null
						// guarantees getJson has run and filled all six.
						vBundle.putString("aid", _aid.toString());
						vBundle.putString("city", _et_City.toString());
						vBundle.putString("roads", _et_Roads.toString());
						vBundle.putString("iname", _et_Iname.toString());
						vBundle.putString("itel", _et_Itel.toString());
						vBundle.putString("uid", _et_Uid.toString());
						vBundle.putString("get_type", getType);							
						vBundle.putString("a_id", a_id);	
						vBundle.putString("totleprice", totlePrice);
						intent.putExtras(vBundle);
						
						// Request code 1 is used for the confirmation screen; navigation uses 0.
						startActivityForResult(intent, 1);
						
					} else { //產生廠商要扣抵的a_id

						// Compares the rule with the subtotal in tv_dcost, the same test RefreshFre
						// uses to apply the discount. Example: subtotal 500, rule 500 gives 500 <=
						// 500, so the order proceeds.
						if (Integer.parseInt(disc_rule[sel1_item - 1]) <= Integer
								.parseInt(tv_dcost.getText().toString())) {
							// 使用者當前使用紅包
							
							Intent intent = new Intent(store_menu3_one.this,
									store_menu3_two.class);
							// Same handoff as the no-discount branch above, except for a_id.
							MyfareApp myApp = (MyfareApp)getApplicationContext();
							myApp.pidAy = _pidAy.subSequence(0, _pidAy.length()
									- 1).toString();
							myApp.pcuAy = _pcuAy.subSequence(0, _pcuAy.length()
									- 1).toString();
							myApp.podAy = _podAy.subSequence(0, _podAy.length()
									- 1).toString();
							myApp.pntAy = _pntAy.subSequence(0, _pntAy.length()
									- 1).toString();
							myApp.disAy = _disAy.subSequence(0, _disAy.length()
									- 1).toString();
							myApp.pprAy = _pprAy.subSequence(0, _pprAy.length()
									- 1).toString();							
							
							//確認所選費用
							String getType ="";
							if (realSend == 0){
								getType = "2";							
							}else{
								getType = "1";						
							}
							String a_id ="";
							// Maps spinner position to the discount id with the one-entry offset
							// for "none".
							a_id = disc_aid[sel1_item-1];						
							String totlePrice ="";
							totlePrice= tx_TotalPrice.getText().toString();	
							Bundle vBundle = new Bundle();
							vBundle.putString("aid", _aid.toString());
							vBundle.putString("city", _et_City.toString());
							vBundle.putString("roads", _et_Roads.toString());
							vBundle.putString("iname", _et_Iname.toString());
							vBundle.putString("itel", _et_Itel.toString());
							vBundle.putString("uid", _et_Uid.toString());
							vBundle.putString("get_type", getType);							
							vBundle.putString("a_id", a_id);	
							vBundle.putString("totleprice", totlePrice);
							intent.putExtras(vBundle);						
							
							// 紅包足夠，可顯示訂單確定畫面
							startActivityForResult(intent, 1);							
							
						} else {
							// Shown when quantity changes lowered the subtotal below the chosen
							// discount's rule after it was picked.
							Prompted("您的購物金額未達不能使用該紅包。");
						}	
					}				
				}else{
					// Any openyn other than "1" or "2", including an empty value, blocks ordering.
					Prompted("非營業時間不可下單。");
				}	
			}				
		}

		
	};	
	//重新計算購物車的數量與金額
	public void RefreshOrder (){
		// Re-reads the cart after a quantity change and rebuilds the totals and the quantity and
		// price strings; product numbers, notes and discounts do not change with quantity, so
		// their strings are left as they are.
		try {
			cursor = db.query("orderdata", null, null, null, null, null, "_id ASC");
			cursor.moveToFirst();			
			totalQ = 0;
			totalP = 0;		
			
			// Only these three strings are rebuilt because quantity, unit price and discounted
			// unit price are the fields that follow a quantity edit.
			_pcuAy = "";
	    	_podAy = "";
	    	_pprAy = "";		
			cursor.getString(0);	
			
			// Uses the same stop rule as the loop in onCreate.
			while(cursor.isAfterLast() == false&&cursor.getString(1)!=null) {	        	
				
	    		totalQ = totalQ + Integer.parseInt(cursor.getString(6));
	    		totalP = totalP + Integer.parseInt(cursor.getString(9));	    	
	    		
	    		// 重新計算資料
	    		_pcuAy = _pcuAy + cursor.getString(6).toString()  + ";";
	    		_podAy = _podAy + cursor.getString(7).toString()  + ";";
	    		_pprAy = _pprAy + cursor.getString(8).toString()  + ";";
	    		cursor.moveToNext();
	        }			
		    			
			cursor.close();
			// Updating tv_dcost here is what lets the following RefreshFre call see the new
			// subtotal.
			tx_TotalQuantity.setText("" + totalQ);	
			tv_dcost.setText("" + totalP);
			
        } catch (IllegalArgumentException e) {
			e.printStackTrace();
		}	
		
	}
	
	//依所選紅包與取貨方式計算總金額與運費
	public void RefreshFre (int sel1_item,int sel2_item){

		// Writes the payable total into tx_TotalPrice and sets YorNFre on the application object:
		// "1" when freight is charged, "2" when not.
		MyfareApp myApp = (MyfareApp)getApplicationContext();		
		//選擇不外送的情況		
		if (sel2_item == 0){	
			// Pickup: freight never applies, only the discount.
			realSend = 0;
			// Position 0 is "none", so the total equals the subtotal.
			if (sel1_item == 0 ){
				tx_TotalPrice.setText("" + tv_dcost.getText().toString());					
			}else{
				int totlePriceInt = 0;
				int discRuleInt = 0;
				int discPriceInt = 0;
				int totalFnl = 0;
				String totalPStr = "";
				// Example: subtotal 300, rule 200, discount 50 gives 250; with subtotal 150 the
				// rule fails and the total stays 150.
				totlePriceInt = Integer.parseInt(tv_dcost.getText().toString());//總金額
				discRuleInt = Integer.parseInt(disc_rule[sel1_item-1]);//折扣規則
				discPriceInt = Integer.parseInt(disc_price[sel1_item-1]);//折扣多少
							
				if (totlePriceInt >= discRuleInt ){
					totalFnl =totlePriceInt -discPriceInt;
					totalPStr = String.valueOf(totalFnl);							
					tx_TotalPrice.setText("" + totalPStr);							
					 
				}else{				
					tx_TotalPrice.setText("" + tv_dcost.getText().toString());					
				}				
			}	
			// Pickup never charges freight.
			myApp.YorNFre = "2";
		}
		else if (sel2_item == 1){			
		  //選擇外送的情況,分成沒使用紅包與使用紅包得情況		    					
			realSend = 1;
			// Delivery without a discount: freight is added only below the free-delivery minimum.
			if (sel1_item == 0 ){				   						
				int totlePriceInt = 0;
				int total=0;
				int freightstrInt = 0;
				int freallstrInt = 0;

				// Example: subtotal 300, minimum 500, freight 60 gives 360 with YorNFre "1";
				// subtotal 600 gives 600 with YorNFre "2" and a free-delivery label.
				totlePriceInt = Integer.parseInt(tv_dcost.getText().toString());//總金額								
				freightstrInt = Integer.parseInt(_freightstr.toString());
				freallstrInt = Integer.parseInt(_freallstr.toString());
							
					if (totlePriceInt < freallstrInt ){//沒達到免外送
						total = totlePriceInt + freightstrInt;						
						tx_TotalPrice.setText("" + total);	
						myApp.YorNFre = "1";
						// delivery() replaces the sp2 adapter and selects entry 1. The sp2 listener
						// then sees no new choice and does not call RefreshFre again.
						delivery("1", "1",_freightstr);						 
						
					}else{ //免外送						
						// Passing "0" as the cost makes delivery() label the entry as free.
						tx_TotalPrice.setText("" + totlePriceInt);
						myApp.YorNFre = "2";
						delivery("1", "1","0");						 
					}					
			}else{
				int totlePriceInt = 0;
				int disc_ruleInt = 0;
				int disc_priceInt = 0;
				int totalFnl = 0;
				int freightstrInt = 0;
				int freallstrInt = 0;			 
				// Delivery with a discount chosen: the discount is checked first, then freight
				// against the result.
				totlePriceInt = Integer.parseInt(tv_dcost.getText().toString());//總金額
				disc_ruleInt = Integer.parseInt(disc_rule[sel1_item-1]);//折扣規則
				disc_priceInt = Integer.parseInt(disc_price[sel1_item-1]);//折扣多少
				freightstrInt = Integer.parseInt(_freightstr.toString());
				freallstrInt = Integer.parseInt(_freallstr.toString());
							
				// When the discount applies, freight is added when the discounted total falls below
				// the free-delivery minimum (YorNFre "1"), as the order sends it.
				if (totlePriceInt >= disc_ruleInt ){//可用折扣扣扣除金額大於折扣規則，可用折扣

					// Example: subtotal 300, rule 200, discount 50, minimum 500, freight 60 gives
					// 250, which is below 500, so the total is 310.
					totalFnl =totlePriceInt -disc_priceInt;				
					if (totalFnl < freallstrInt ){//可用折扣折扣後的金額沒達到免外送
						String totalFnlStr = String.valueOf(totalFnl + freightstrInt);		 
						tx_TotalPrice.setText("" + totalFnlStr);
						myApp.YorNFre = "1";
						delivery("1", "1",_freightstr);						 
					}	else { //可用折扣折扣後的金額有達到免外送
						String totalFnlStr = String.valueOf(totalFnl);		 
						tx_TotalPrice.setText("" + totalFnlStr);
						myApp.YorNFre = "2";
						delivery("1", "1","0");						 
					}
								
				}else{//可用折扣扣扣除金額小於折扣規則，不可用折扣並且檢查可用折扣未扣折扣的金額是否有達到免外送
					
					// The discount rule is not met, so freight is judged on the undiscounted
					// subtotal, the same way as the no-discount branch.
					if (totlePriceInt < freallstrInt ) { //可用折扣折扣後的金額沒達到免外送									 						
						totalFnl =totlePriceInt+freightstrInt;
						String totalFnlStr = String.valueOf(totalFnl);	
						tx_TotalPrice.setText("" + totalFnlStr);
						myApp.YorNFre = "1";
						delivery("1", "1",_freightstr);						 
						
					}else if ( totlePriceInt >= freallstrInt ) { //可用折扣折扣後的金額有達到免外送
						totalFnl =totlePriceInt;
						String totalFnlStr = String.valueOf(totalFnl);	
						tx_TotalPrice.setText("" + totalFnlStr);
						myApp.YorNFre = "2";
						delivery("1", "1","0");						 						
					}					
				}	
			}	
		}	
		
		// On the empty-cart screen the stored vendor settings are blanked and the total is forced
		// to 0, after any computation above.
		if(tx_title.getText().equals("購物車暫無商品")){
			// Blanks the same keys that onCreate reads from MYFARE_STORE, and a few more,
			// committed synchronously.
			SharedPreferences settings = getSharedPreferences("MYFARE_STORE", MODE_PRIVATE);					
			SharedPreferences.Editor editor = settings.edit();
			String a = "";
			//vid,vname,official_time,app_ord,openyn,long_time,freightstr
			editor.putString("vid", a);
			editor.putString("vname", a);
			editor.putString("official_time", a);
			editor.putString("app_ord", a);
			editor.putString("openyn", a);
			editor.putString("tx_vopentime", a);	
			editor.putString("long_time", a);	
			editor.putString("freightstr", a);				
			editor.putString("freallstr", a);						
					
			editor.commit();
			
			tx_TotalPrice.setText("0");
			
		} 
		
	}
		
	
	//取得收件地址
	public void getData(String url)
	{
        // Fetches the saved addresses in the background; getJson runs on the UI thread with the
        // response.
        new HttpAsyncTask().execute(url);                
	}
	//取得紅包列表
	public void getData1(String url)
	{
        // Fetches the discount list in the background; getJson1 runs on the UI thread with the
        // response.
        new HttpAsyncTask1().execute(url);                
	}
	//取得紅包列表
	private class HttpAsyncTask1 extends AsyncTask<String, Void, String> {
        /**
         * Runs the blocking request off the UI thread.
         */
        @Override
        protected String doInBackground(String... urls) {
             
        	return GET(urls[0]);        	 	        	
        }
        
        @Override
        protected void onPostExecute(String result) {
        	// GET returns "" when the request throws, so an empty result skips parsing and leaves
        	// the spinners empty.
        	if (result.length() > 0) {
        		getJson1(result.toString());
        	}
        }
	}
	//取得收件地址
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Runs the blocking request off the UI thread.
         */
        @Override
        protected String doInBackground(String... urls) {
             
        	return GET(urls[0]);        	 	        	
        }
        
        @Override
        protected void onPostExecute(String result) {
        	// An empty result skips getJson, leaving _aid null, so the confirm button keeps asking
        	// the user to wait.
        	if (result.length() > 0) {
        		getJson(result.toString());
        	}
        }
	}
	
	
	//連接URL
	public static String GET(String url){
        // Sends a blocking HTTP GET and returns the body as one string, or "" if any exception is
        // thrown.
        InputStream inputStream = null;
        String result = "";
        // create HttpClient
        HttpClient httpclient = new DefaultHttpClient();
        // Any exception is swallowed here, so the caller only sees the empty result.
        try {
 
            // make GET request to the given URL
            HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
 
            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();
 
            // convert inputstream to string
            if(inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";
 
        } catch (Exception e) {
        } finally {
            // The client's connection manager is shut down whether or not the request succeeded.
            httpclient.getConnectionManager().shutdown();
        }
 
        return result;
    }
	//將URL後得資料轉成字串	
    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        // Joins the lines without line breaks, which is harmless for the JSON bodies parsed here.
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        // readLine strips the line endings, so a multi-line body comes back as one line.
        while((line = bufferedReader.readLine()) != null)
            result += line;
 
        inputStream.close();
        return result;
 
    }
   
    //將STRING變成JSON資料
    public String getJson(String jsonData) {
      	// Parses the address response; the "data" array must be present or a JSONException is
      	// raised.
      	try {
  			JSONObject jsonObj = new JSONObject(jsonData);
  			JSONArray currentData = jsonObj.getJSONArray("data");// 獲取JSONObject數組
  			int count = currentData.length();
  			// No saved address sets every field to "", which marks the request as finished.
  			if (count==0) {
  				_aid="";
   				_et_City="";
   				_et_Roads="";
   				_et_Iname="";
   				_et_Itel="";
   				_et_Uid="";
    				
  			} else {
  				// Only the last address in the array is used.
  				JSONObject o = currentData.getJSONObject(currentData.length()-1);// 抓最後一個JSON OBJ
      			_aid=o.getString("aid");
 				_et_City=o.getString("city");
				_et_Roads=o.getString("roads");
				_et_Iname=o.getString("iname");
				_et_Itel=o.getString("itel");
				_et_Uid=o.getString("uid");
  			}
  			
  			return "";
  		} 
      	
      	catch (JSONException e) {
  			// Malformed JSON is rethrown unchecked, which ends in a crash on the UI thread.
  			throw new RuntimeException(e);
  		}
    }
    
    //將STRING變成JSON資料，紅包列表
    public String getJson1(String jsonData) {    	      
      	// Parses the discount response, sets up sp2 and sp1, then computes the first total.
      	try {
      		JSONObject jsonObj = new JSONObject(jsonData);
  			// Delivery support is read before the list; getTyep "0" makes delivery() preselect
  			// pickup.
  			freight_sup = jsonObj.getString("freight_sup");
  			delivery(freight_sup, "0",_freightstr);
  			
      		JSONArray currentData = jsonObj.getJSONArray("data");// 獲取JSONObject數組
  			int count = currentData.length();
  			
  			// Index 0 of disc is the "none" label; each discount i is shown at i+1 with its rule
  			// and amount in the label.
  			disc = new String [count+1];
  			disc_price = new String [count];  
  			disc_aid = new String [count];
  			disc_rule = new String [count];
  			disc[0] = "無";
  			
  			for (int i = 0; i < count; i++) {
  				JSONObject o = currentData.getJSONObject(i);
  				sp_aid=o.getString("aid");
				sp_price=o.getString("price");
				sp_rule=o.getString("rule");
										
				disc[i+1] = "滿$"+ sp_rule +"折抵$"+ sp_price;
				disc_aid[i] = sp_aid;
				disc_price[i] = sp_price;
				disc_rule[i] = sp_rule;
  			}
  			
  			// Setting the adapter lets sp1 fire its listener, which reaches RefreshFre once the
  			// discount arrays are ready.
  			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_layout,disc);	    	
	  		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	  		store_menu3_sp1.setAdapter(adapter);	
	  		
	  		// Computes the initial total from whatever positions both spinners hold now.
	  		RefreshFre(store_menu3_sp1.getSelectedItemPosition(),store_menu3_sp2.getSelectedItemPosition());  		
  			return "";
  		} 
      	
      	catch (JSONException e) {
  			throw new RuntimeException(e);
  		}
    }   
    
     /**
      * Adapter over OrderlList whose rows show name, quantity and unit price and, in edit mode,
      * delete and plus/minus controls that write straight to the database.
      */
     private class ListAdapter extends BaseAdapter {
        public ListAdapter() {
            super();
        }

        @Override
        public int getCount() {            
            // One row per cart item.
            return OrderlList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the bean; rows read OrderlList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
    	public View getView(final int postion, View convertView, ViewGroup parent) {
        	// A fresh row view is inflated on every call and convertView is not reused, so each
        	// row's listeners always match its position.
        	View view = getLayoutInflater().inflate(R.layout.store_menu3_one_listview, null);
        	final TextView tvProductName = (TextView)view.findViewById(R.id.tvProductName);  
        	
        	tvProductName.setText("" + OrderlList.get(postion).getProductName());        	         	
        	
        	TextView tvQuantity = (TextView)view.findViewById(R.id.tvQuantity);  
        	tvQuantity.setText("" + OrderlList.get(postion).getQuantity());        	         	
        	
        	TextView tvPrice = (TextView)view.findViewById(R.id.tvPrice);  
        	tvPrice.setText("" + OrderlList.get(postion).getUnitprice());        	         	
        	
        	ImageView bt_delpid = (ImageView)view.findViewById(R.id.bt_delpid);
        	ImageView img_bt_less = (ImageView)view.findViewById(R.id.img_bt_less);
        	ImageView img_bt_plus = (ImageView)view.findViewById(R.id.img_bt_plus);
        	                    	
        	// Outside edit mode the delete button shows the amount image at 55 by 27 and is
        	// disabled, and the plus/minus buttons are hidden but keep their space.
        	if (isEdit == false) {
        		bt_delpid.setImageResource(R.drawable.amount);
        		ViewGroup.LayoutParams img_del_params = bt_delpid.getLayoutParams() ; 
        		img_del_params.width = 55 ; 
        		img_del_params.height = 27 ; 
        		bt_delpid.setLayoutParams(img_del_params);
        		bt_delpid.setEnabled(false);        		
        		img_bt_less.setVisibility(View.INVISIBLE); 
            	img_bt_plus.setVisibility(View.INVISIBLE);
        	} else if(isEdit) {
        		bt_delpid.setImageResource(R.drawable.deleteicon); 
        		bt_delpid.setEnabled(true);        		
        		img_bt_less.setVisibility(View.VISIBLE); 
            	img_bt_plus.setVisibility(View.VISIBLE);
        	}
        	  
        	// Deletes this row by its _id, recomputes the total, then relaunches the screen so the
        	// list and joined strings are rebuilt; both branches below do the same.
        	bt_delpid.setOnClickListener(
				new OnClickListener(){
				@Override
				public void onClick(View v) {				
		        	//刪除資料function
					db.delete("orderdata", "_id='" + OrderlList.get(postion).getId().toString() + "'",null);
					
					if( store_menu3_sp1.getSelectedItemPosition() ==0){															
							RefreshFre(store_menu3_sp1.getSelectedItemPosition(),store_menu3_sp2.getSelectedItemPosition());
							Intent intent = new Intent(store_menu3_one.this,store_menu3_one.class);									
					    	startActivityForResult(intent, 0);
					    	finish();
					    	
					}else{
						RefreshFre(store_menu3_sp1.getSelectedItemPosition(),store_menu3_sp2.getSelectedItemPosition());
						Intent intent = new Intent(store_menu3_one.this,store_menu3_one.class);
				    	startActivityForResult(intent, 0);
				    	finish();
					}
				}
        	});  
		
        	// Tapping the name shows it in full in a long toast.
        	tvProductName.setOnClickListener(
				new OnClickListener(){
				@Override
				public void onClick(View v) {				
		        	
					Toast.makeText(store_menu3_one.this, "商品名稱："+OrderlList.get(postion).getProductName(), Toast.LENGTH_LONG).show();
				}
        	});
        	
        	// Lowers the quantity by one and stores the new line total as quantity times unit
        	// price, both in the bean and in the database row.
        	img_bt_less.setOnClickListener(
	    			new OnClickListener(){
	    				@Override
	    				public void onClick(View v) {	    			
	    				try {
	    						// A failure to parse the quantity or unit price is caught below
	    						// and only printed, leaving the row unchanged.
	    						int number = Integer.parseInt(OrderlList.get(postion).getQuantity().toString());	    						
	    						int price = Integer.parseInt(OrderlList.get(postion).getUnitprice().toString());
	    						// The quantity never drops below 1 here; example: quantity 3 at
	    						// unit price 40 becomes 2 with price 80, while quantity 1 stays 1.
	    						if (number > 1) {
	    							number--;	    							
	    							OrderlList.get(postion).setQuantity("" + number);	    							
	    							OrderlList.get(postion).setPrice("" + (number * price));
	    	    					// update data in data base
	    							ContentValues values = new ContentValues();
	    	    					values.put("quantity", "" + number);
	    	    					values.put("price", "" + (number * price));
	    	    					db.update("orderdata", values, "_id=" + OrderlList.get(postion).getId(), null);
	    						}	    							    						
    							// The redraw and both recalculations run even when the quantity
    							// was already 1.
    							listAdapter.notifyDataSetChanged();	    							
    							RefreshOrder();
    							RefreshFre(store_menu3_sp1.getSelectedItemPosition(),store_menu3_sp2.getSelectedItemPosition());
	    					} catch (Exception e) {
	    					e.printStackTrace();
						}
	    				}
	    	});
        	
        	// Raises the quantity by one with no upper limit and stores the new line total.
        	img_bt_plus.setOnClickListener(
	    			new OnClickListener(){
	    				@Override
	    				public void onClick(View v) {	    			
	    				try {
	    						int number = Integer.parseInt(OrderlList.get(postion).getQuantity().toString());    						
	    						int price = Integer.parseInt(OrderlList.get(postion).getUnitprice().toString());
							
	    						// Example: quantity 2 at unit price 40 becomes 3 with price 120.
	    						number++;
		    					OrderlList.get(postion).setQuantity("" + number);
		    					OrderlList.get(postion).setPrice("" + (number * price));
		    					
		    					// update data in data base
								ContentValues values = new ContentValues();
								values.put("quantity", "" + number);
								values.put("price", "" + (number * price));
								// The database row is matched by its _id, the same key the delete
								// button uses.
								db.update("orderdata", values, "_id=" + OrderlList.get(postion).getId(), null);
								
								listAdapter.notifyDataSetChanged();
								RefreshOrder();
								RefreshFre(store_menu3_sp1.getSelectedItemPosition(),store_menu3_sp2.getSelectedItemPosition());
								
	    					} catch (Exception e) {
	    							e.printStackTrace();
	    					}
	    				}
	    	});
        	// The row is returned after every listener is attached.
        	return view;
    	}
    
    }    
     
     /**
      * Shows a modal message dialog with a single button that only dismisses it.
      */
     public void Prompted(String message) {
			// 建立AlertDialog.Builder
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("系統提示");
			// 設置訊息內容
			alert.setMessage(message.toString());
			// Not cancelable, so the user must tap the button to close it.
			alert.setCancelable(false);
			// 設置按鈕
			alert.setPositiveButton("知道了",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// 創建並顯示AlertDialog
			alert.create().show();
		}
     
     //設定取貨方式選單(自取/外送)
     private void delivery ( String freight_sup,String getTyep,String $cost){		
		// Rebuilds sp2: "1" means delivery is offered and adds a delivery entry whose label shows
		// the cost, or a free label when the cost is "0".
		if (freight_sup.equals("1")){
			// getTyep "1" selects the delivery entry; any other value selects pickup.
			if (getTyep.equals("1")){
				// The cost is compared as text, so only exactly "0" gives the free label.
				if ("0".equals($cost)){
					String [] SendWay = {"自取","外送(免運)"};
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_layout,SendWay);	    	
				  	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);   
				  	store_menu3_sp2.setAdapter(adapter);
				  	// Changing the adapter and selection fires the sp2 listener, which recounts
				  	// only if the position differs from sel2_item.
				  	store_menu3_sp2.setSelection(1);
				}else{
					String [] SendWay = {"自取","外送$"+ $cost};
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_layout,SendWay);	    	
				  	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);   
				  	store_menu3_sp2.setAdapter(adapter);
				  	store_menu3_sp2.setSelection(1);
				}				
			}else{
				if ("0".equals($cost)){
					String [] SendWay = {"自取","外送(免運)"};
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_layout,SendWay);	    	
				  	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);					 
				  	store_menu3_sp2.setAdapter(adapter);
			  	    // Used when the discount response first arrives, so pickup starts selected.
			  	    store_menu3_sp2.setSelection(0);
				}else{
					String [] SendWay = {"自取","外送$"+ $cost};
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_layout,SendWay);	    	
				  	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);					 
				  	store_menu3_sp2.setAdapter(adapter);
			  	    store_menu3_sp2.setSelection(0);
				}
			}									
		}
		else{
			// Without delivery support only pickup is offered, so sp2 stays at position 0 and
			// RefreshFre takes the pickup branch.
			String [] SendWay = {"自取"};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_layout,SendWay);
		  	store_menu3_sp2.setAdapter(adapter);
		  	
		}
	}
     
    
}
