/*
 * Shows one partner store's detail page. onCreate reads the saved login values and the launching
 * Intent's extras, starts a background image download and a background GET of the store's JSON,
 * and wires every button. When the GET finishes on the UI thread, getJson fills the text views,
 * stores contact, ordering and freight values in static fields, and loads the product rows into
 * the list through SpecialAdapter. Tapping a product row or its cart icon calls SharedBuy, which
 * picks the lowest applicable discount and opens the purchase screen with it. The favorite icon
 * toggles at once and posts add or del on a worker thread, and myMessageHandler reverts the toggle
 * if that request fails.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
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
import java.util.Map;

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
 * Every view field is looked up in onCreate after setContentView, then written later by getJson
 * and the adapter, so none of them may be used before onCreate has run.
 */
public class store_menu1_two extends Activity {

	/**
	 * The top menu bar is inflated from its own layout and attached into MeunLinearLayout so that
	 * its four icons can be found by id.
	 */
	private View MeunBarView;	
	private LinearLayout MeunLinearLayout;	
	
	private ImageView Product_Categories;
	private ImageView IntroStore;
	private ImageView Shopping_Notes;	


	/**
	 * Holds the product rows parsed by getJson; the adapter, both row click paths and SharedBuy
	 * all index this one list by list position.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	
	private ListView listview;
	private TextView tx_freightstr;
	private TextView tx_freallstr;	
	private TextView tx_cashbox_s;
	private TextView tx_cashbox_o;	
	private TextView tx_frxtype;
	private TextView tx_official_time;
	private TextView TextView01;
	private ImageView imageView1;
	private TextView tx_ondisc;
	private ImageView iv_shdisc;
	private TextView tx_shdisc_title;
	private TextView tx_shdisc;
	private ImageView iv_vip;
	private TextView tx_vip_title;
	private TextView tx_vip;
	private TextView tx_vinfo;
	private TextView tx_vopentime;
	private TextView tx_vtel;
	private TextView tx_vaddr;
	private TextView tx_vname;
	private ImageView img_shopcar;
	private ImageView img_buycar;
	private ImageView img_tobargain;
	
	private LinearLayout layout5;
	private LinearLayout layout7;
	private LinearLayout layout9;
	private LinearLayout store_layout4;
	private LinearLayout store_layout6;
	private LinearLayout store_layout8;
	
	private LinearLayout store_layout10;
	
	private LinearLayout store_layout5_3;
	
	private LinearLayout m1_two_listview;

	/**
	 * Open-state flags for the three info panels layout5, layout7 and layout9, where 1 means open.
	 * Each panel listener sets its own flag and clears the other two, so at most one is 1; cate
	 * starts at 1 because layout7 is the panel shown first.
	 */
	private int store=0;
	private int cate=1;
	private int note=0;
	
    /**
     * These fields are static, so every instance of this activity shares them; each onCreate and
     * getJson run overwrites them, and SharedBuy and the listeners read whatever value was stored
     * last.
     */
    private static String mainURL;
    private ImageView img_iv_right;
    private TextView tx_title;

    private static String comid;
	private static String uident;
	private static String iintid;
	private static String hid;
	private static String custid;
	
	private static String fbStr;//fb粉絲團
	private static String htmlStr;//官方網站

	private static String _vname;
	private static String _vtel;
	private static String _lat;
	private static String _lng;
	private static String ResultMsg;
	private static String _favorites;
	private static String _vid;
	private static String _goback;

	
	private ImageView bt_fb;
	private ImageView bt_html;
	private ImageView bt_twomap;
	private ImageView bt_Favorites;
	private ImageView bt_Previous;
	private ImageView bt_Share;

	private TextView l_c_title;
	
	private ImageView bt_menu1;	
	private ImageView bt_menu2;
	private ImageView bt_menu3;
	private ImageView bt_menu4;
	
	/**
	 * getData requests this endpoint after onCreate appends comid, vid and custid as query
	 * parameters, with custid sent under the name iintid.
	 */
	private static String strURL=MyfareStartup.location_str+"/myfare_resident/mobile_app_api/special_shop/get_firm_info.php";//特約商api
	
	/**
	 * The favorites listener posts act=add or act=del here, together with comid, iintid, hid and
	 * vid, as a UTF-8 form.
	 */
	private static String urlPOST=MyfareStartup.location_str+"/myfare_resident/mobile_app_api/special_shop/put_firm_love.php";//加入最愛api
	
	private static String phone;//廠商門市電話
	private static String openyn;//廠商網頁是否營業中	
	private static String app_ord;//系統回傳訂購狀態
	
	private static String freightstr;//外送說明
	private static String freallstr;//外送說明
	
	/**
	 * Copied from the JSON in getJson and forwarded unchanged to the purchase screen by SharedBuy.
	 */
	private static String long_time;
	

	
	/**
	 * HttpAsyncTask.onPreExecute creates and shows this dialog, and its onPostExecute dismisses
	 * it.
	 */
	ProgressDialog mProgressDialog;
	
	
	/**
	 * Message code the favorites worker threads send to myMessageHandler; an arg1 of 1 on that
	 * message marks a request that got a response.
	 */
	private static final int GUI_OK=0;
	private int ondisc=0;
	/**
	 * The VIP discount in tenths of the list price (9 means pay 90 percent). getJson sets it only
	 * when the user already qualifies as VIP, and 0 tells SharedBuy to compute no VIP price.
	 */
	private int vip_disc=0;
	ShowDialog showdialog = new ShowDialog();

	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);	 
		 store_menu1_list.initLoadimage=1;		 
		 requestWindowFeature(Window.FEATURE_NO_TITLE);			
	     setContentView(R.layout.store_menu1_two);
         System.gc();
         // The session values come from the MYFARE_MOBILE preferences; a missing key yields an
         // empty string rather than null.
         SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
         
         comid = settings.getString("comid","");
         iintid = settings.getString("iintid", "");
         uident = settings.getString("uident", "");
         hid = settings.getString("hid", "");
         custid = settings.getString("custid","");
        
        MyfareApp global = (MyfareApp)getApplicationContext();
        _vname=global.vname.toString();
        _favorites=global.Favorites.toString();        
       
        // The launching Intent must carry lat, lng, goback and vid extras, because each one is
        // dereferenced directly here.
        Bundle bunde = this.getIntent().getExtras(); 
        _lat=bunde.getString("lat").toString();
        _lng=bunde.getString("lng").toString();
        _goback=bunde.getString("goback").toString();
        _vid=bunde.getString("vid").toString();
        /*Android 標題*/
        tx_title=(TextView)findViewById(R.id.list_contect_title);
        tx_title.setText(_vname.toString());
        
        // For a vid of 12 the pieces join into
        // .../timthumb/ImageCut.php?src=firm/12/12&h=300&w=400&zc=4, a request for a 400 by 300
        // image.
        String Urlname_01=MyfareStartup.location_str+"/timthumb/ImageCut.php?src=firm/";
        String Urlname_02=_vid.toString()+"/"+_vid.toString();
        String Urlname_03="&h=300&w=400&zc=4";
        String Urlname=Urlname_01+Urlname_02+Urlname_03;
        
        Log.e("餐廳圖片url",Urlname.toString());
        
       
        img_iv_right=(ImageView)findViewById(R.id.iv_right);        
        Log.d("inside image", Urlname);          
        // The URL travels in the view's tag because DownloadImageTask reads it from there on its
        // worker thread.
        img_iv_right.setTag(Urlname);         
        new DownloadImageTask().execute(img_iv_right);  
        
        tx_freightstr=(TextView)findViewById(R.id.tx_freightstr);
        tx_freallstr=(TextView)findViewById(R.id.tx_freallstr);
        tx_cashbox_s=(TextView)findViewById(R.id.tx_cashbox_s);
        tx_cashbox_o=(TextView)findViewById(R.id.tx_cashbox_o);
    	tx_frxtype=(TextView)findViewById(R.id.tx_frxtype);
        tx_official_time=(TextView)findViewById(R.id.tx_official_time);
        TextView01=(TextView)findViewById(R.id.TextView01);
        imageView1=(ImageView)findViewById(R.id.imageView1);
        tx_ondisc=(TextView)findViewById(R.id.tx_ondisc);
        tx_shdisc_title=(TextView)findViewById(R.id.tx_shdisc_title);
        iv_shdisc=(ImageView)findViewById(R.id.iv_shdisc);
        tx_shdisc=(TextView)findViewById(R.id.tx_shdisc);
        iv_vip=(ImageView)findViewById(R.id.iv_vip);
        tx_vip_title=(TextView)findViewById(R.id.tx_vip_title);
        tx_vip=(TextView)findViewById(R.id.tx_vip);
        tx_vinfo=(TextView)findViewById(R.id.tx_vinfo);
        tx_vopentime=(TextView)findViewById(R.id.tx_vopentime);

        tx_vtel=(TextView)findViewById(R.id.tx_vtel);
        tx_vaddr=(TextView)findViewById(R.id.tx_vaddr);      
        tx_vname=(TextView)findViewById(R.id.tx_vname);
        tx_vname.setText(_vname.toString());
        
        /*установка URL*/
        mainURL=strURL+"?comid="+comid.toString()+"&vid="+_vid.toString()+"&iintid="+custid;

        // The store request below runs asynchronously, so getJson only runs after onCreate
        // returns. That order is why views looked up further down, such as store_layout10, are
        // already set when the response is applied.
        Log.d("store_menu1_two", "mainURL:"+mainURL);
        /*queries the data*/
        getData(mainURL);  
        
        //the button to click
        bt_html = (ImageView) findViewById(R.id.img_html);
        bt_html.setOnClickListener(btHtmlListener);
        
        bt_fb = (ImageView) findViewById(R.id.img_fb);
        bt_fb.setOnClickListener(btFBListener);
        
        bt_twomap = (ImageView) findViewById(R.id.img_twomap);
        bt_twomap.setOnClickListener(bttwomapListener);
        
        bt_Favorites = (ImageView) findViewById(R.id.img_Favorites);
        bt_Favorites.setOnClickListener(btFavoritesListener);
        // The tag, not the drawable, holds the favorite state: "1" means the store is a favorite
        // and anything else means it is not. The click listener and myMessageHandler both read and
        // flip this tag.
        bt_Favorites.setTag(_favorites);
        
        if(_favorites.toString().equals("1")){
        	bt_Favorites.setBackgroundResource(R.drawable.store_banner_title4);
        }else{
        	bt_Favorites.setBackgroundResource(R.drawable.store_banner_title3);
        }        
        
        bt_Share = (ImageView) findViewById(R.id.img_Share);
        bt_Share.setOnClickListener(btShareListener); 
                
        bt_Previous = (ImageView) findViewById(R.id.bt_Previous);      
        bt_Previous.setOnClickListener(btPreviousListener);       
        
        // The title text works as a second back button and uses the same goback routing as
        // bt_Previous.
        l_c_title=(TextView)findViewById(R.id.list_contect_title);
        l_c_title.setOnClickListener(btPreviousListener);
        
        store_layout10 = (LinearLayout) findViewById(R.id.store_layout10);
        
        store_layout4 = (LinearLayout) findViewById(R.id.store_layout4);
        store_layout4.setOnClickListener(btIntroStoreListener);
        
        store_layout6 = (LinearLayout) findViewById(R.id.store_layout6);
        store_layout6.setOnClickListener(btPCategoriesListener);
        
        store_layout8 = (LinearLayout) findViewById(R.id.store_layout8);
        store_layout8.setOnClickListener(btSNotesListener);
        
        store_layout5_3 = (LinearLayout) findViewById(R.id.store_layout5_3);
        store_layout5_3.setOnClickListener(btCallListener);
        
        // Only layout7 starts visible, which matches cate=1. The three panel listeners then keep
        // at most one of layout5, layout7 and layout9 on screen.
        layout5=(LinearLayout)findViewById(R.id.store_layout5);
        layout7=(LinearLayout)findViewById(R.id.store_layout7);
        layout9=(LinearLayout)findViewById(R.id.store_layout9);
        
        layout5.setVisibility(View.GONE);
        layout7.setVisibility(View.VISIBLE);
        layout9.setVisibility(View.GONE);
        
		// The two freight explanation texts stay hidden here, though getJson still fills them.
		tx_freightstr.setVisibility(View.GONE);
		tx_freallstr.setVisibility(View.GONE);
        
      //門市上方meun
		MeunBarView = View.inflate(this, R.layout.store_menu1_main, null);
		// The menu bar must be attached before the four store_menu_imgbut lookups below, because
		// findViewById only searches views already in the activity's hierarchy.
		MeunLinearLayout = (LinearLayout) findViewById(R.id.store_meun_lay1);
		MeunLinearLayout.addView(MeunBarView);
		
        bt_menu1= (ImageView) findViewById(R.id.store_menu_imgbut1);
        bt_menu1.setOnClickListener(btmenu1Listener);
        
        bt_menu2 = (ImageView) findViewById(R.id.store_menu_imgbut2);
        bt_menu2.setOnClickListener(btmenu2Listener);  
        
        bt_menu3 = (ImageView) findViewById(R.id.store_menu_imgbut3);
        bt_menu3.setOnClickListener(btmenu3Listener); 
        
        bt_menu4 = (ImageView) findViewById(R.id.store_menu_imgbut4);
        bt_menu4.setOnClickListener(btmenu4Listener); 
       
        // goback records which screen opened this one. "1" and "2" highlight the matching menu
        // icon, and btPreviousListener uses the same value to decide where Back goes.
        if(_goback.equals("1")){
        	 bt_menu1.setImageDrawable(this.getResources().getDrawable(R.drawable.store_menu_icon01));
        }else if(_goback.equals("2")){
        	 bt_menu2.setImageDrawable(this.getResources().getDrawable(R.drawable.store_menu_icon02));
        }
       
	}
	 
	//Url請求
	 public void getData(String url) {
			// call AsynTask to perform network operation on separate thread
			new HttpAsyncTask().execute(url);
	 }
	 
	 //向URL發出請求並得到回應 
	 public static String GET(String url){        
	        // Any exception is swallowed and "" is returned. onPostExecute then reports the
	        // network failure instead of calling getJson.
	        InputStream inputStream = null;
	        String Result = "";
	        
	        // create HttpClient
	        HttpClient httpclient = new DefaultHttpClient();
	        try {
	 
	            // 開啟 a connection 
	            HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
	           
	            // 接收 InputStream 
	            inputStream = httpResponse.getEntity().getContent();
	             
	            // 將 InputStream 轉換為 String
	            if(inputStream != null)
	                Result = convertInputStreamToString(inputStream);
	            else
	                Result = "Did not work!";
	 
	        } catch (Exception e) {
	        } finally {
	            // Shutting the connection manager down in finally releases this client's
	            // connections on both success and failure, and every call builds a client of its
	            // own.
	            httpclient.getConnectionManager().shutdown();
	        }
	 
	        return Result;
	    }
	 
	//將 回應... 轉換為 字串
		private static String convertInputStreamToString(InputStream inputStream) throws IOException{
	        // Reads with the platform default charset and joins the lines without their line
	        // breaks. JSON text survives this because newlines between its tokens carry no
	        // meaning.
	        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
	        String line = "";
	        String result = "";
	        
	        try {
	        while((line = bufferedReader.readLine()) != null)
	            result += line;
	        } finally {
	        // The stream is closed even when readLine throws partway through.
	        inputStream.close();
	        }
	        
	        return result;
	        
	    }
	 
	 //解析JSON
	 public String getJson(String str) {
		// Runs on the UI thread from onPostExecute, so it can change views directly. Every
		// getString call throws JSONException when its key is absent, and that exception is
		// rethrown unchecked, so each key read here must be present in the response.
		try {
			//本站資料
			JSONObject jObject = new JSONObject(str.toString());
			Log.d("debugTest", str.toString());
			//門市電話，供撥號使用
			phone=jObject.getString("vtel").toString();
			// The phone value read just above feeds the tel: URI in btCallListener; vtel is read
			// again here for display and once more for _vtel further down.
			tx_vaddr.setText(jObject.getString("vaddr").toString());
			tx_vtel.setText(jObject.getString("vtel").toString());
			
			tx_vopentime.setText(jObject.getString("vopentime").toString());
			tx_official_time.setText(jObject.getString("Official_time").toString());
			tx_vinfo.setText(jObject.getString("vinfo").toString());
			
			// An ondisc of "0" selects the no-discount text, and any other value, such as "9", is
			// shown followed by the discount suffix. SharedBuy later forwards this label text, not
			// the raw number.
			if(jObject.getString("ondisc").toString().equals("0")){				
		    	tx_ondisc.setText("無折扣優惠");
			}else{
				tx_ondisc.setText(jObject.getString("ondisc").toString()+"折優惠");
			}
			
			    //--------------------------------//				
				freightstr=jObject.getString("freightstr").toString();//運費宅配文字說明
				// These lines assign the static fields that SharedBuy forwards. The local
				// freightstr declared further down shadows the static one only inside this method.
				freallstr=jObject.getString("freallstr").toString();//運費自取文字說明
			    //----------------------------------//		
			
			if(jObject.getString("vip_switch").toString().equals("1")){
				// The threshold and the discount must both be non-empty, and integer text, before
				// they are compared. The user counts as VIP when the threshold vip_totlepay is at
				// most the accumulated vip_totle, for example 1000 against 1200, which sets
				// vip_disc. With 1000 against 800 the text states the spend still needed instead.
				if(!jObject.getString("vip_totlepay").toString().equals("") && !jObject.getString("vip_discount").toString().equals("")){
				    if (Integer.parseInt(jObject.getString("vip_totlepay").toString()) <= Integer.parseInt(jObject.getString("vip_totle").toString())) {
				    	tx_shdisc_title.setText("您已是VIP");
				    	tx_shdisc.setText("享"+jObject.getString("vip_discount").toString()+"折優惠");
				    	if(!jObject.getString("vip_discount").toString().equals("") && jObject.getString("vip_discount").toString()!=null){
				    		vip_disc=Integer.parseInt(jObject.getString("vip_discount").toString());				    		
				    	}else{
				    		vip_disc=0;				    		
				    	}
				    	
						// An existing VIP needs no progress display, so the VIP icon, title, total
						// and store_layout10 are hidden.
						iv_vip.setVisibility(View.GONE);
						tx_vip_title.setVisibility(View.GONE);
						tx_vip.setVisibility(View.GONE);	
						store_layout10.setVisibility(View.GONE);
				    }else {				   	
				    	tx_shdisc.setText("消費滿$"+jObject.getString("vip_totlepay").toString()+"享"+jObject.getString("vip_discount").toString()+"折優惠");
				    }
				}else{
					tx_shdisc.setText("無");
				}
			}else{				
				// With the VIP switch off, the same rows are hidden and vip_disc stays 0, so
				// SharedBuy computes no VIP price.
				tx_shdisc_title.setText("本店家不提供VIP服務");			    
				tx_shdisc.setVisibility(View.INVISIBLE);
				iv_vip.setVisibility(View.GONE);
				tx_vip_title.setVisibility(View.GONE);
				tx_vip.setVisibility(View.GONE);
				store_layout10.setVisibility(View.GONE);}
			
			tx_cashbox_s.setText(jObject.getString("cashbox_o").toString());	
			// This local variable hides the static freightstr. It only holds the pickup/delivery
			// label for tx_cashbox_o, while the static field keeps the JSON freight text for
			// SharedBuy.
			String freightstr=null;		
		
			// A freight_sup of "1" adds delivery to pickup; any other value shows pickup only.
			if(jObject.getString("freight_sup").toString().equals("1")){
				freightstr="自取 、外送 ";
			
			}else{
				freightstr="自取";
			}
			tx_cashbox_o.setText(freightstr);
			//---------------------------------//
			tx_frxtype.setText(jObject.getString("freight").toString()+jObject.getString("fnote").toString());//運費 品項
			//----------------------------------//						
			tx_freightstr.setText(jObject.getString("freightstr").toString());//運費宅配文字說明			
			tx_freallstr.setText(jObject.getString("freallstr").toString());//運費自取文字說明    
			//----------------------------------//
			tx_vip.setText(jObject.getString("vip_totle").toString());
			
			// htmlStr and fbStr stay null until this line runs, and the web, FB and share
			// listeners read them.
			htmlStr=jObject.getString("htmlStr").toString();
			fbStr=jObject.getString("fbStr").toString();	
			_vtel=jObject.getString("vtel").toString();	
			
			app_ord=jObject.getString("app_ord").toString();			
			openyn=jObject.getString("openyn").toString();		
		
			// An empty app_ord is turned into "0" before SharedBuy forwards it.
			if(app_ord.equals("")){
				app_ord="0";
			}
			
			Log.d("store_menu1_two", "app_ord:"+app_ord);
			//--------------------------------------//
			
			long_time=jObject.getString("long_time").toString();
			
			Log.d("store_menu1_two", "long_time:"+jObject.getString("long_time").toString());
			//--------------------------------------//
			
			JSONArray objData = jObject.getJSONArray("data");
			int totcount = objData.length();
			
		    for(int i=0;i<totcount;i++)
			{
		    	JSONObject jsubObject = objData.getJSONObject(i);
				// Each product becomes a map of its fields as strings; the adapter and SharedBuy
				// read them back under these same keys.
				Map<String, Object> item = new HashMap<String, Object>();
								
				item.put("pname", jsubObject.getString("pname"));	
				item.put("pcls", jsubObject.getString("pcls"));					
				item.put("pid", jsubObject.getString("pid"));
				item.put("pstat", jsubObject.getString("pstat"));
				item.put("punit", jsubObject.getString("punit"));				
				item.put("pprice", jsubObject.getString("pprice"));
				item.put("prefer_type", jsubObject.getString("prefer_type"));
				item.put("prefer_price", jsubObject.getString("prefer_price"));								
				item.put("discount_type", jsubObject.getString("discount_type"));				
				item.put("discount_date", jsubObject.getString("discount_date"));
				item.put("discount_limit", jsubObject.getString("discount_limit"));
				item.put("discount_price", jsubObject.getString("discount_price"));
				item.put("knid2", jsubObject.getString("knid2"));
                item.put("sv", jsubObject.getString("sv"));                
                item.put("pstatus", jsubObject.getString("pstatus"));
                
                // Rows are appended to the data list, which is the same list the adapter below is
                // given.
                data.add(item);
            }

		    // Only pname and discount_type are bound automatically; the adapter's getView then
		    // sets icon visibility and background itself.
		    String[] dataColumn={"pname","discount_type"};
		    int[] viewID={R.id.tv_pname,R.id.img_tobargain};
			SpecialAdapter adapter = new SpecialAdapter(this,data, R.layout.store_menu1_two_listview, dataColumn, viewID);
		
			listview = (ListView) findViewById(R.id.listView);			
			listview.setAdapter(adapter);	
			
			// Sums every row's measured height and adds one divider between each pair of rows. For
			// example, 3 rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304. Setting that
			// height lets every row show at full length instead of the list scrolling on its own.
			int totalHeight = 0;
	         for (int i = 0; i < adapter.getCount(); i++) {
	             View listItem = adapter.getView(i, null, listview);
	             listItem.measure(0, 0); //計算子項View 的寬高 
	             totalHeight += listItem.getMeasuredHeight(); //統計所有子項的總高度 
	        }
	         
	        ViewGroup.LayoutParams params = listview.getLayoutParams();
	        params.height = totalHeight+ (listview.getDividerHeight() * (adapter.getCount() - 1));
	        //listview.getDividerHeight()獲取子項間分隔符佔用的高度
	        //params.height最後得到整個ListView完整顯示需要的高度
	        listview.setLayoutParams(params);
			
			}catch (JSONException e) {
				// A missing key or malformed JSON ends up here and leaves the method as an
				// unchecked exception.
				throw new RuntimeException(e);
		}	
		// The return value is always empty; callers use getJson only for its effect on the views
		// and fields.
		return "";		
	}
	
	 //提示對話框
	 public void Prompted(String Msg) {	     	
		    // Builds a modal dialog that can only be closed with its single button, so the user
		    // must acknowledge each message.
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle("系統提示");           
		    builder.setMessage(Msg.toString());
		    builder.setCancelable(false);
		 
		    builder.setPositiveButton("知道了",new DialogInterface.OnClickListener() {
		    
			    public void onClick(DialogInterface dialog, int id) {	    	
			    	dialog.dismiss();
			    }
			});		
		    AlertDialog alert = builder.create();
		    alert.show();

		}

	 //------------------------click事件--------------------------------------//
	 private View.OnClickListener btOndiscListener = new View.OnClickListener() {
			// Shows the online-discount label that getJson put into tx_ondisc.
			public void onClick(View v) {
				Prompted("線上優惠："+tx_ondisc.getText().toString());
			}
	 };
	
	 
	//******************************************************************************//		
	 private View.OnClickListener btShdiscListener = new View.OnClickListener() {
			// Shows the in-store discount text that getJson put into tx_shdisc.
			public void onClick(View v) {
				Prompted("到店優惠"+tx_shdisc.getText().toString());
			}
	};
	
	//******************************************************************************//		
	private View.OnClickListener btFavoritesListener = new View.OnClickListener() {
		// The icon and tag flip before the request is sent, so the screen reacts at once.
		// myMessageHandler flips them back if the worker thread reports that no response arrived.
		public void onClick(View v) {	
            if(bt_Favorites.getTag().toString().equals("1")){

				bt_Favorites.setBackgroundResource(R.drawable.store_banner_title3);
				bt_Favorites.setTag("0");
				
				new Thread(){
					public void run(){
						// A new Message has arg1 equal to 0, so any exception below leaves that
						// value as the failure marker.
						Message msg = new Message();									
						
						HttpPost request = new HttpPost(urlPOST);
						
			    		List<NameValuePair> paramslist = new ArrayList<NameValuePair>();				
			    		paramslist.add(new BasicNameValuePair("act", "del")); //移除最愛
			    		paramslist.add(new BasicNameValuePair("comid", comid));
						paramslist.add(new BasicNameValuePair("iintid", custid));
						paramslist.add(new BasicNameValuePair("hid", hid));
						paramslist.add(new BasicNameValuePair("vid", _vid));
						
						DefaultHttpClient client = new DefaultHttpClient();
						try {
				            request.setEntity(new UrlEncodedFormEntity(paramslist,"UTF-8"));
				            HttpResponse response = client.execute(request);
				            				            
							// Only a completed response reaches this line, so arg1 becomes 1 once
							// any response body has been read, whatever it says.
							ResultMsg=EntityUtils.toString(response.getEntity());	
							msg.arg1=1;
							
				        } catch (UnsupportedEncodingException e) {
				            e.printStackTrace();
				        } catch (ClientProtocolException e) {
				            e.printStackTrace();          
				        } catch (IOException e) {
				            e.printStackTrace();           
				        } finally {
				            client.getConnectionManager().shutdown();
				        }
						
						// The result goes to myMessageHandler because views may only be changed on
						// the UI thread, not on this worker thread.
						msg.what =GUI_OK;
						myMessageHandler.sendMessage(msg);
					}	
				}.start();
            }else{
            	// The add branch mirrors the remove branch above, except that it sends act=add and
            	// sets the tag to "1" first.
            	bt_Favorites.setBackgroundResource(R.drawable.store_banner_title4);
            	bt_Favorites.setTag("1");
            			
            		new Thread(){
    					public void run(){
    						Message msg = new Message();									
    						
    						HttpPost request = new HttpPost(urlPOST);
    						
		    				List<NameValuePair> paramslist = new ArrayList<NameValuePair>();		    				
		    				paramslist.add(new BasicNameValuePair("act", "add"));
		    				paramslist.add(new BasicNameValuePair("comid", comid));
		    				paramslist.add(new BasicNameValuePair("iintid", custid));
		    				paramslist.add(new BasicNameValuePair("hid", hid));
		    				paramslist.add(new BasicNameValuePair("vid", _vid));
		    				
		    				DefaultHttpClient client = new DefaultHttpClient();
		    				try {
		    		            request.setEntity(new UrlEncodedFormEntity(paramslist,"UTF-8"));
		    		            HttpResponse response = client.execute(request);
		    		            
		    					ResultMsg=EntityUtils.toString(response.getEntity());			
		    					msg.arg1=1;
		    					
		    		        } catch (UnsupportedEncodingException e) {
		    		            e.printStackTrace();
		    		        } catch (ClientProtocolException e) {
		    		            e.printStackTrace();          
		    		        } catch (IOException e) {
		    		            e.printStackTrace();           
		    		        } finally {
		    		            client.getConnectionManager().shutdown();
		    		        }
    						
    						msg.what =GUI_OK;
    						myMessageHandler.sendMessage(msg);
    					
            		}
       			 }.start();
            }             
		}
       
	};    
	
	 /**
	  * Created on the UI thread along with the activity, so handleMessage runs there. On failure
	  * it reverses the optimistic toggle, for example turning tag "1" back into "0", and reports
	  * the network error. On success it picks its message from the tag's new value.
	  */
	 Handler myMessageHandler = new Handler() {
		 public void handleMessage(Message msg) {			 
			 if(msg.what==GUI_OK){
				 String msgstr=null;
				 if(msg.arg1!=1){
					 if(bt_Favorites.getTag().toString().equals("1")){
						 bt_Favorites.setBackgroundResource(R.drawable.store_banner_title3);
						 bt_Favorites.setTag("0");
					 }else{
						 bt_Favorites.setBackgroundResource(R.drawable.store_banner_title4);
						 bt_Favorites.setTag("1");
					 }
					 Prompted("網路連線失敗，請稍後再試。");
					 return;
				 }
				 if(bt_Favorites.getTag().toString().equals("1")){
					 msgstr="此特約商已加入我的最愛，請至我的最愛查看。";
				 }else{
					 msgstr="此特約商已經移除出我的最愛，若需要再次加入，請按上方最愛圖檔。";
				 }
				 Prompted(msgstr.toString());				 
			 }
		 }
	};  
	
	//******************************************************************************//		
	private View.OnClickListener btShareListener = new View.OnClickListener() {
		public void onClick(View v) {				
			  // Builds one plain-text string from the values currently shown in the views plus
			  // fbStr, then lets the user choose the target app through a chooser.
			  Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    	  sendIntent.setType("text/plain");
	    	  sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "分享");
	    	  sendIntent.putExtra(android.content.Intent.EXTRA_TEXT ,  "歡迎大家訪問，店家名稱："+tx_vname.getText().toString()+"電話："+tx_vtel.getText().toString()+"地址："+tx_vaddr.getText().toString()+"店家介紹："+tx_vinfo.getText().toString()+"Facebook："+fbStr.toString());
	    	  startActivity(Intent.createChooser(sendIntent, "分享到"));
			
		}
	};
	
	
	//******************************************************************************//		
	private View.OnClickListener btHtmlListener = new View.OnClickListener() {
		public void onClick(View v) {
			// An empty URL only shows a notice. Otherwise the URL and the store coordinates go to
			// the web page screen with request code 1.
			if(htmlStr.toString().equals("") || htmlStr.toString()==""){
				Prompted("目前特約商暫無提供官方網站!");
			}else{
		        Intent intent1 = new Intent(store_menu1_two.this,store_menu1_two_html.class);		    
		        Bundle bunde = new Bundle();  
		        bunde.putString("htmlStr", htmlStr.toString());
		        bunde.putString("lat", _lat.toString());
		        bunde.putString("lng", _lng.toString());	
		        intent1.putExtras(bunde);	        
		    	startActivityForResult(intent1,1);
		  }
	   }			
	};		
	
	//******************************************************************************//		
    private View.OnClickListener btFBListener = new View.OnClickListener() {
	    public void onClick(View v) {	
	    	// Same flow as the website button, but it passes fbStr to the FB screen.
	    	if(fbStr.toString().equals("") || fbStr.toString()==""){
				Prompted("目前特約商暫無提供FB粉絲團!");
			}else{
		        Intent intent2 = new Intent(store_menu1_two.this,store_menu1_two_fb.class);		    
		        Bundle bunde2 = new Bundle();  
		        bunde2.putString("fbStr", fbStr.toString());
		        bunde2.putString("lat", _lat.toString());
		        bunde2.putString("lng", _lng.toString());	
		        intent2.putExtras(bunde2);	        
		    	startActivityForResult(intent2,1);  
			}
    	}	
	};
	
	//******************************************************************************//		
	private View.OnClickListener bttwomapListener = new View.OnClickListener() {
	    public void onClick(View v) {	
	    	
	    	// The map opens when either coordinate is non-empty, and it receives the store name
	    	// and _vtel along with both coordinates. With both empty, a notice names the store
	    	// instead.
	    	if((!_lat.toString().equals("") && _lat.toString()!="")||(!_lng.toString().equals("") && _lng.toString()!="")){
	            Intent intent3 = new Intent(store_menu1_two.this,store_menu1_two_map.class);		    
	            Bundle bunde3 = new Bundle();  
	            bunde3.putString("vname", _vname.toString());
	            bunde3.putString("vtel", _vtel.toString());
	            bunde3.putString("lat", _lat.toString());
	            bunde3.putString("lng", _lng.toString());	
	            intent3.putExtras(bunde3);	        
	        	startActivityForResult(intent3,1);  
			}else{
				Prompted(_vname.toString()+"還沒有建立座標位置!");
			} 
    	}	
	};
	
	
	//******************************************************************************//				
	private View.OnClickListener btPreviousListener = new View.OnClickListener() {
		public void onClick(View v){	
			
			// A goback of "1" or "2" restarts the matching list screen and closes this one, and
			// "3" only closes it, returning to the screen beneath. Any other value makes Back do
			// nothing.
			if(_goback.equals("1")){
				Intent intent = new Intent(store_menu1_two.this, store_menu1_one.class);
				startActivityForResult(intent,0);
				finish();
			}else if(_goback.equals("2")){
				Intent intent2 = new Intent(store_menu1_two.this, store_menu2_one.class);
				startActivityForResult(intent2,0);
				finish();
			}else if(_goback.equals("3")){
				finish();
			}			
		}
	};
	
	//******************************************************************************//				
	private View.OnClickListener btIntroStoreListener = new View.OnClickListener() {
	    // Toggles layout5. Whichever way it goes, layout7 and layout9 are hidden and their flags
	    // cleared, which keeps at most one panel open.
	    public void onClick(View v) {		    			     
	         if (store==0){
	        	layout5.setVisibility(View.VISIBLE);
	            store=1;
	            note=0;
	            cate=0;
	            
	         }else {
	            layout5.setVisibility(View.GONE);
	            store=0;
	            note=0;
	            cate=0;
	         }
  		 	 layout7.setVisibility(View.GONE);
  		 	 layout9.setVisibility(View.GONE);
		}

    };
		
	//******************************************************************************//		
	private View.OnClickListener btPCategoriesListener = new View.OnClickListener() {
	    // Toggles layout7 with the same rule: layout5 and layout9 are hidden first and their flags
	    // cleared.
	    public void onClick(View v) {	
	    	
	        layout5.setVisibility(View.GONE);
			if (cate==0){
				layout7.setVisibility(View.VISIBLE);
	        	cate=1;
	        	store=0;
	        	note=0;
	        	 
		    } else {
		    	layout7.setVisibility(View.GONE);
		    	cate=0;
		    	store=0;
		    	note=0;
		    }
		 	 layout9.setVisibility(View.GONE);
	    }

     };
		
     //******************************************************************************//		
     private View.OnClickListener btSNotesListener = new View.OnClickListener() {
	     // Toggles layout9 with the same rule: layout5 and layout7 are hidden first and their
	     // flags cleared.
	     public void onClick(View v) {
	    	layout5.setVisibility(View.GONE);
	 	    layout7.setVisibility(View.GONE);
 	        if (note==0){
 	        	layout9.setVisibility(View.VISIBLE);
 	 		    note=1;
 	 		    cate=0;
 	 		    store=0;
 	         } else {
 	        	 layout9.setVisibility(View.GONE);
 	 		     note=0;
 	 		     cate=0;
 	 		     store=0;
 	         }
 	 	 
	     }
     };
		
     //******************************************************************************//	
     //首頁
     private View.OnClickListener btmenu1Listener = new View.OnClickListener() {
    	 // Each menu button starts its target screen and then finishes this one, so Back from the
    	 // target does not return here.
    	 public void onClick(View v) {
        	     Intent intent = new Intent(store_menu1_two.this, store_menu1_one.class);
        	     startActivityForResult(intent,0);
        	     finish();
    	 }
     };
     
     //特約商
     private View.OnClickListener btmenu2Listener = new View.OnClickListener() {
    	 public void onClick(View v) {
          
        	     Intent intent = new Intent(store_menu1_two.this, store_menu2_one.class);
        	     startActivityForResult(intent,0);
        	     finish();
           
    	 }
     };
     
     //我的最愛
     private View.OnClickListener btmenu3Listener = new View.OnClickListener() {
    	 public void onClick(View v) {
          
        	     Intent intent = new Intent(store_menu1_two.this, store_menu3_one.class);
        	     startActivityForResult(intent,0);
        	     finish();
	         
    	  }
     };
     
     //購物車
     private View.OnClickListener btmenu4Listener = new View.OnClickListener() {
    	 public void onClick(View v) {
          
            	 Intent intent = new Intent(store_menu1_two.this, store_menu4_one.class);
        	     startActivityForResult(intent,0);
        	     finish();       
    	  }
     };
     
     
     private View.OnClickListener btCallListener = new View.OnClickListener() {
		public void onClick(View v) {	
		
		    // ACTION_DIAL opens the dialer with the number from the JSON filled in, and the user
		    // still has to start the call.
		    Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
		    startActivity(intent);
		    
		} 
     };
		
		
     //------------------------------------------------------//		
     public class SpecialAdapter extends SimpleAdapter {
    	 /**
    	  * Only colors[0] is used, for product rows; its alpha byte is 00, so those rows get a
    	  * fully transparent background.
    	  */
    	 private int[] colors = new int[] { 0x00F4FBE6, 0xD0EBF2DE };
		  
    	 public SpecialAdapter(Context context,List<Map<String, Object>> data, int resource, String[] from, int[] to) {
    		 super(context, data, resource, from, to);
    	 }
		  
		 /**
		  * SimpleAdapter reuses row views, so both branches below set visibility and background
		  * explicitly. img_buycar, img_tobargain and m1_two_listview are activity fields
		  * reassigned for each row, so afterwards they point at the row bound most recently.
		  */
		 public View getView(final int position, View convertView, ViewGroup parent) {
			  	 View view = super.getView(position, convertView, parent);  
			  	 img_buycar=(ImageView)view.findViewById(R.id.img_buycar);
			  	 img_tobargain=(ImageView)view.findViewById(R.id.img_tobargain);//殺到底圖示
		    	 
			  	 // position is captured per row, so the cart icon opens the product that row was
			  	 // bound with.
			  	 img_buycar.setOnClickListener(new View.OnClickListener() {
			  		 public void onClick(View v) {					
							if(!data.get(position).get("pid").equals("") && data.get(position).get("pid").toString()!=""){		
								SharedBuy(position);
							}				
					}
				});
			  	 
			  	 m1_two_listview=(LinearLayout)view.findViewById(R.id.linear_menu1_two_listview);
			  	 
			  	 // An empty pid marks a row that is not a purchasable product; such a row gets the
			  	 // alternate background and no icons.
			  	 if(!data.get(position).get("pid").equals("") && data.get(position).get("pid").toString()!=""){			  		
			  		 Log.d("store_menu1_two", "discount_type:"+data.get(position).get("pid"));
			  		 Log.d("store_menu1_two", "discount_type:"+data.get(position).get("discount_type"));
			  		 
			  		 // A discount_type of "0" hides the bargain icon, and any other value shows
			  		 // it.
			  		 if(data.get(position).get("discount_type").equals("0")){
			  			 img_tobargain.setVisibility(View.GONE);
				  	 }else{
				  		 img_tobargain.setVisibility(View.VISIBLE);
				  	 }                
			  		 
			  		 m1_two_listview.setBackgroundColor(colors[0]);
			  		 img_buycar.setImageBitmap(null);
			  		 img_buycar.setBackgroundResource(R.drawable.store_but_icon17);//購物車圖示
			  		 img_buycar.setVisibility(View.VISIBLE);
			  		 
			  		 // The list-wide item click listener is replaced every time a product row is
			  		 // bound. Each replacement behaves the same way, checking the clicked row's
			  		 // pid before calling SharedBuy.
			  		 listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							public void onItemClick(AdapterView<?> parentView, View itemView, int itemPosition, long itemId) {
									if(!data.get(itemPosition).get("pid").equals("") && data.get(itemPosition).get("pid").toString()!=""){			
										SharedBuy(itemPosition);
									}			
							}
						});
			  		 
			  	 }else{
			  		m1_two_listview.setBackgroundResource(R.drawable.store_list_icon6);
			  		img_buycar.setVisibility(View.GONE);//購物車圖示
			  		img_tobargain.setVisibility(View.GONE);//殺到底圖示					 			 
			  	 }
			  	 
					 
			   return view;
		}		  
	}	
     
    //------------------------------------------------------//	
    //選取item銷售單號並進行其它function
    public void SharedBuy(int position) {
		
        listview.getItemAtPosition(position).toString();

		// Forwards the store, product and ordering values to the purchase screen, then adds disc
		// and disc_price from the comparison below.
		Intent intent = new Intent();
		intent.setClass(store_menu1_two.this,store_menu1_three.class);
		Bundle bunde2 = new Bundle();  
		bunde2.putString("vid", _vid);
		bunde2.putString("pid", data.get(position).get("pid").toString());
		bunde2.putString("pname", data.get(position).get("pname").toString());
		bunde2.putString("pprice", data.get(position).get("pprice").toString());			
		bunde2.putString("lat", _lat.toString());
		bunde2.putString("lng", _lng.toString());				
		bunde2.putString("knid2", data.get(position).get("knid2").toString());
		bunde2.putString("pstatus", data.get(position).get("pstatus").toString());
		bunde2.putString("ondisc", tx_ondisc.getText().toString());		
		bunde2.putString("app_ord", app_ord);
		bunde2.putString("openyn", openyn);
	
		bunde2.putString("tx_vopentime", tx_vopentime.getText().toString());	
		bunde2.putString("long_time", long_time);
		bunde2.putString("official_time", tx_official_time.getText().toString());
		bunde2.putString("freightstr", freightstr);
		bunde2.putString("freallstr", freallstr);
		

		
		/*"disc" 0:無折扣, 1:線上優惠, 2:特價折扣, 3:VIP優惠"
		  ondisc_price:線上優惠
		  vip_disc_price:vip優惠
		  discount_price:特價折扣
		*/
		
		float ondisc_price;
		float vip_disc_price;
		float discount_price;
		// prefer_price must be integer text. It becomes the online price candidate, and 0 means
		// there is no online price.
		ondisc_price=Integer.parseInt(data.get(position).get("prefer_price").toString());
		
		if(vip_disc!=0){		
			// vip_disc counts tenths of the list price. For a pprice of 200 and a vip_disc of 9
			// the factor is (9 × 10) / 100 = 0.9, which gives 180.0.
			vip_disc_price=Integer.parseInt(data.get(position).get("pprice").toString())*((vip_disc*10)/100f);
		}else{
			vip_disc_price=0;
		}
		
		//特價折扣	
		if(!data.get(position).get("discount_price").toString().equals("") && data.get(position).get("discount_price").toString()!=null){
			// An empty discount_price leaves the special price at 0, meaning none; any other value
			// must be integer text.
			discount_price=Integer.parseInt(data.get(position).get("discount_price").toString());
		}else{
			discount_price=0;
		}
		
		 
		Log.d("store_menu1_two", "ondisc_price:"+ondisc_price);
		Log.d("store_menu1_two", "vip_disc_price:"+vip_disc_price);
		Log.d("store_menu1_two", "discount_price:"+discount_price);
		
 
		
		
		// Only items with prefer_type "1" take a discount. Each branch below matches one pattern
		// of zero and non-zero prices (none set gives no discount), and the lowest non-zero price wins. On a tie the later
		// option in the comparison is used (VIP over online, special over online, special over
		// VIP).
		if(data.get(position).get("prefer_type").equals("1")){	 
			// Example with online 150, VIP 180 and special 0: this first branch applies, and 150 <
			// 180 picks disc 1 at 150.
			if((!(ondisc_price==0))&&(!(vip_disc_price==0))&&(discount_price==0)){
				if(ondisc_price<vip_disc_price){//用1 線上優惠	
					bunde2.putString("disc", "1");
					bunde2.putString("disc_price", String.valueOf((int) ondisc_price));				
				}else{//用3 VIP優惠					
					bunde2.putString("disc", "3");
					// The int cast drops the fraction, so a VIP price of 179.1 is sent as "179".
					bunde2.putString("disc_price", String.valueOf((int) vip_disc_price));
				}
			}else if((!(ondisc_price==0))&&(vip_disc_price==0)&&(!(discount_price==0))){
				if(ondisc_price<discount_price){//用1	線上優惠	
					bunde2.putString("disc", "1");
					bunde2.putString("disc_price", String.valueOf((int) ondisc_price));	
				}else{//用2 特價折扣		
					bunde2.putString("disc", "2");
					bunde2.putString("disc_price", String.valueOf((int) discount_price));
				}
			}else if((ondisc_price==0)&&(!(vip_disc_price==0))&&(!(discount_price==0))){
				if(vip_disc_price<discount_price){//用3 VIP優惠
					bunde2.putString("disc", "3");
					bunde2.putString("disc_price", String.valueOf((int) vip_disc_price));
				}else{//用2 特價折扣
					bunde2.putString("disc", "2");	
					bunde2.putString("disc_price", String.valueOf((int) discount_price));
				}				
			}else if((!(ondisc_price==0))&&(vip_disc_price==0)&&(discount_price==0)){
				bunde2.putString("disc", "1");
				bunde2.putString("disc_price", String.valueOf((int) ondisc_price));					
			}else if((ondisc_price==0)&&(!(vip_disc_price==0))&&(discount_price==0)){
				bunde2.putString("disc", "3");
				bunde2.putString("disc_price", String.valueOf((int) vip_disc_price));
			}else if((ondisc_price==0)&&(vip_disc_price==0)&&(!(discount_price==0))){
				bunde2.putString("disc", "2");	
				bunde2.putString("disc_price", String.valueOf((int) discount_price));			
			}else if(ondisc_price!=0){//三種皆有
				if(ondisc_price<vip_disc_price && ondisc_price<discount_price){
					bunde2.putString("disc", "1");
					bunde2.putString("disc_price", String.valueOf((int) ondisc_price));
				}else if(vip_disc_price<discount_price){
					bunde2.putString("disc", "3");
					bunde2.putString("disc_price", String.valueOf((int) vip_disc_price));
				}else{
					bunde2.putString("disc", "2");
					bunde2.putString("disc_price", String.valueOf((int) discount_price));
				}
			}else{//皆無
				// With no candidate price, disc is "0" and disc_price is the unchanged list price.
				bunde2.putString("disc", "0");
				bunde2.putString("disc_price", data.get(position).get("pprice").toString());
			}
		}else{		//0:無折扣
			// Items whose prefer_type is not "1" ignore all three candidates and pass the list
			// price.
			bunde2.putString("disc", "0");				
			bunde2.putString("disc_price", data.get(position).get("pprice").toString());
			
		}
		
		intent.putExtras(bunde2);		
	    startActivityForResult(intent,1);
		 
	}
	
	/* ************************************************************* */	
	/* 計算圖片解碼時的縮小比例 */
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight)
	{
	
	  // Reads outHeight and outWidth, so options must already hold the decoded bounds. It divides
	  // the smaller source side by its requested size and rounds the result: an 800×600 source
	  // asked for 400×300 gives round(600/300) = 2. A source within both limits returns 1.
	  final int height = options.outHeight;
	
	  final int width = options.outWidth;
	  int inSampleSize = 1;
	
	  if (height > reqHeight || width > reqWidth)
	  {
	     if (width > height) {
	         inSampleSize = Math.round((float) height / (float) reqHeight);	     
	     } else {	    	
	         inSampleSize = Math.round((float) width / (float) reqWidth);	     
	     }
	  }

	  return inSampleSize; /*回傳圖片cut比例*/
	}
	
	/**
	 * Downloads the URL stored in the view's tag on a worker thread, then sets the bitmap, or a
	 * fallback, on the UI thread.
	 */
	public class DownloadImageTask extends AsyncTask<ImageView,String,Bitmap> {
	    ImageView imageView = null;
	    @Override
	    protected Bitmap doInBackground(ImageView... imageViews) {
	        this.imageView = imageViews[0];
	        return download_Image((String)imageView.getTag());
	    }
	
	    @Override
	    protected void onPostExecute(Bitmap result){        
	       try{
	    	  // A failed download leaves no bitmap, so the fallback store drawable is set as the
	    	  // background.
	    	  if(result==null){
	    		 imageView.setImageBitmap(result);
	    		 imageView.setBackgroundResource(R.drawable.store_not_storename);
	         }else{
	    		 imageView.setImageBitmap(result);
	    	 }      
	       }catch (Exception e){
	    	   System.gc();
	       }
	    } 
	    
	
	    
	    /**
	     * Runs on the worker thread. It returns null on a non-200 response, a malformed URL, an
	     * I/O error or data that cannot be decoded.
	     */
	    private Bitmap download_Image(String url) {
	        System.gc();	    
	        Bitmap bm = null;
	        try{
	            URL aURL = new URL(url);
	            HttpURLConnection conn = (HttpURLConnection)aURL.openConnection();
	            conn.setRequestMethod("GET");
	            conn.connect();
	            int response = conn.getResponseCode();
	            if(response == HttpURLConnection.HTTP_OK) {
	                InputStream is = conn.getInputStream();
	                
	                final BitmapFactory.Options options = new BitmapFactory.Options();
	                // The image is subsampled while it is decoded and then halved on each side, so
	                // a decoded 600×400 becomes 300×200, which keeps memory use small.
	                options.inSampleSize =3;
	              
	                try {
	                Bitmap decoded = BitmapFactory.decodeStream(is, null, options);
	                Bitmap resized = null;
	                // decodeStream returns null for data it cannot decode, which leaves bm null
	                // and triggers the fallback drawable.
	                if(decoded != null){
	                    resized = Bitmap.createScaledBitmap(decoded,decoded.getWidth()/2, decoded.getHeight()/2, true);
	                }
	                options.inJustDecodeBounds=true;
	 
	                bm=resized;
	                } finally {
	                    // The stream and the connection are released even when decoding throws.
	                    is.close();
	                    conn.disconnect();
	                }
	                
	            }else{
	                conn.disconnect();
	                System.gc();
	            }
	        }catch (MalformedURLException e) {
	            e.printStackTrace();
	            System.gc();
	        }catch (IOException e) {
	            e.printStackTrace();
	            System.gc();
	        }
	        
	        return bm;
	     }		
    }	
    
    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread, so only the two outer methods touch views.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(store_menu1_two.this);
            mProgressDialog.setTitle("系統提示");
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show(); 
           
        }
 
        @Override
        protected String doInBackground(String... urls) {
            return GET(urls[0]);


        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
        	// GET returns an empty string after any exception, and that empty string is treated
        	// here as a connection failure.
        	if(result.equals("")){
        		mProgressDialog.dismiss();
        		Prompted("網路連線失敗，請稍後再試。");
        		return;
        	}
        	// getJson runs before the dialog is dismissed, so the loading dialog stays up while
        	// the views are being filled.
        	getJson(result.toString());
        	mProgressDialog.dismiss();
        }
    }
    
}
