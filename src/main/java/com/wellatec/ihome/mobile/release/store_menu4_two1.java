/*
 * Lists the signed-in user's shop orders and lets the user filter them by status. onCreate reads
 * the user's identifiers from shared preferences, builds the request URL and starts HttpAsyncTask.
 * That task shows a progress dialog, fetches the JSON text off the main thread through GET, and
 * hands it to getJson on the UI thread. getJson clears and refills one list holding every order
 * plus four lists split by ostatus, and the five tab buttons in onClick choose which list the
 * ListView shows. instantly_data must always point at the list the adapter shows, because item
 * clicks read the order by position from it.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class store_menu4_two1 extends Activity implements View.OnClickListener{
	/**
	 * Base endpoint; mainURL is this string with the iintid query parameter appended.
	 */
	private static String strURL = MyfareStartup.location_str+"/myfare_resident/mobile_app_api" +
			"/special_shop/get_ord_by_iintid.php";
	/**
	 * Holds a fixed query value only until onCreate overwrites it with the stored custid, so every
	 * request made through getData uses the per-user URL.
	 */
	private static String mainURL = strURL+"?iintid="+"RZMXRCNU";
    private Button  store_menu4_bt1,store_menu4_bt2,store_menu4_bt3,store_menu4_bt4,store_menu4_bt5;
    private ImageView bt_Previous;
    private TextView l_c_title;
    private LinearLayout MeunLinearLayout;
    private View MeunBarView;
    private ImageView bt_menu1,bt_menu2,bt_menu3,bt_menu4; 
	private ListView listview;
	/**
	 * Static, so values read by one instance stay visible to later instances of this screen until
	 * onCreate reads them again.
	 */
	private static String aid = null,comid,iintid,uident,hid,custid;
	String[] from;
	int[] to;	
	/**
	 * The list behind the most recently built SpecialAdapter; its getCount reads this field, not a
	 * copy held by the adapter.
	 */
	private List<Map<String, Object>> specialItems;
	SpecialAdapter adapter;

	//所有訂單狀態
    private List<Map<String, Object>> instantly_data = new ArrayList<Map<String, Object>>();
    /**
     * Every order, whatever its status; the four status lists below hold the same map objects, so
     * one map can be in two lists at once.
     */
    private List<Map<String, Object>> data= new ArrayList<Map<String, Object>>();
    //待付款
    private List<Map<String, Object>> data1= new ArrayList<Map<String, Object>>();
    //待出貨
    private List<Map<String, Object>> data2= new ArrayList<Map<String, Object>>();
    //待領取
    private List<Map<String, Object>> data3= new ArrayList<Map<String, Object>>();
    //訂單失敗清單
    private List<Map<String, Object>> data4= new ArrayList<Map<String, Object>>();
    //列表按鈕更新判定
    int ibuttonUpdate=0;
    //進度條
    ProgressDialog mProgressDialog;
    
    /**
     * The URL is built and the fetch started before the views are looked up. This works because
     * onPostExecute is posted to the UI thread and cannot run until onCreate has returned and
     * listview is set.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_menu4_two1);
	
	    // Each missing key yields "", so an unset custid gives a URL ending in "iintid=".
	    SharedPreferences share_get = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		comid   = share_get.getString("comid", "");
		iintid  = share_get.getString("iintid", "");
		uident  = share_get.getString("uident", "");
		hid     = share_get.getString("hid", "");
		custid  = share_get.getString("custid", "");

		// The stored custid, not iintid, is sent as the iintid parameter.
		mainURL = strURL+"?iintid="+custid;
		getData(mainURL);
	    //標題
	    bt_Previous = (ImageView) findViewById(R.id.bt_Previous);
		bt_Previous.setOnClickListener(btPreviousListener);
		l_c_title = (TextView) findViewById(R.id.list_contect_title);
		l_c_title.setOnClickListener(btPreviousListener);
		 MeunBarView =   View.inflate(this, R.layout.store_menu1_main,null); //一階主選單
			//主選單
		MeunLinearLayout = (LinearLayout) findViewById(R.id.store_meun_lay1);
		MeunLinearLayout.addView(MeunBarView);
	    
        store_menu4_bt1 = (Button) findViewById(R.id.store_menu4_bt1);
        store_menu4_bt2 = (Button) findViewById(R.id.store_menu4_bt2);
        store_menu4_bt3 = (Button) findViewById(R.id.store_menu4_bt3);
        store_menu4_bt4 = (Button) findViewById(R.id.store_menu4_bt4);
        store_menu4_bt5 = (Button) findViewById(R.id.store_menu4_bt5);
        store_menu4_bt1.setOnClickListener(this);
        store_menu4_bt2.setOnClickListener(this);
        store_menu4_bt3.setOnClickListener(this);
        store_menu4_bt4.setOnClickListener(this);
        store_menu4_bt5.setOnClickListener(this);
        
        listview = (ListView) findViewById(R.id.listView);
        
        //********此處下層子頁面圖示********
        
          bt_menu1 = (ImageView) findViewById(R.id.store_menu_imgbut1);
          bt_menu1.setOnClickListener(btmenu1Listener);//轉跳至子頁面
          
          bt_menu2 = (ImageView) findViewById(R.id.store_menu_imgbut2);
          bt_menu2.setOnClickListener(btmenu2Listener);
          
          bt_menu3 = (ImageView) findViewById(R.id.store_menu_imgbut3);
          bt_menu3.setOnClickListener(btmenu3Listener);
          
          bt_menu4 = (ImageView) findViewById(R.id.store_menu_imgbut4);
          // Only the fourth icon has its image replaced in code; tapping it reopens
          // store_menu4_one.
          bt_menu4.setImageDrawable(getResources().getDrawable(R.drawable.store_menu_icon04)); 
          bt_menu4.setOnClickListener(btmenu4Listener);

	}
    /**
     * Each call starts a new HttpAsyncTask, so every tab tap issues a fresh request and shows its
     * own progress dialog.
     */
    public void getData(String url) {
        new HttpAsyncTask().execute(url);
    }
	/**
	 * Blocking HTTP GET that returns the whole response body as one string. It returns "" when the
	 * request throws and "Did not work!" when the entity has no content stream. It must run off
	 * the main thread, as doInBackground does.
	 */
	public static String GET(String url) {
		String result = "";
		InputStream inputStream = null;
		// create HttpClient
		HttpClient httpclient = new DefaultHttpClient();
		try {

			// make GET request to the given URL
			HttpResponse httpResponse = httpclient.execute(new HttpGet(url));

			// receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();

			// convert inputstream to string
			if (inputStream != null)
				result = convertInputStreamToString(inputStream);
			else
				result = "Did not work!";

		} catch (Exception e) {
			Log.e("GET", "request failed", e);
		} finally {
			// Runs in finally, so the client's connections are released whether the request
			// succeeded or threw; each call creates its own client.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}
	/**
	 * Reads with the platform default charset and joins lines with no separator, so line breaks in
	 * the body are dropped; for JSON this only removes whitespace between tokens.
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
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
     * Rebuilds all five order lists from one response and refreshes the list view. It clears and
     * refills the existing list objects rather than replacing them, so an adapter that onClick
     * already bound to any of them sees the new rows after notifyDataSetChanged.
     */
    public void getJson(String resultString) {
    	//******************轉換網址成json*******************
    	try {
    			//取得訂單資料
    			JSONObject jsonObject = new JSONObject(resultString);
    			int pageCount = jsonObject.length();
    			// The response must be an object with a "list_ord" array. A missing key throws
    			// JSONException here, before any list is cleared, so the current rows stay as they
    			// were.
    			JSONArray jsonMainNode = jsonObject.getJSONArray("list_ord");	
    			int rowCount = jsonMainNode.length();
    	        //所有訂單狀態
    	        data.clear();	
    	        
    	        //待付款
    	        data1.clear();
    	        
    	        //待出貨
    	        data2.clear();
    	        
    	        //待領取
    	        data3.clear();
    	        
    	        //訂單失敗清單
    	        data4.clear();    	        
    			// looping through all orders
    	        for(int i = 0; i < rowCount; i++){
    	           // A row missing any key read below throws JSONException mid-loop, leaving the
    	           // lists partly refilled and the adapter not notified.
    	           JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);			
    				
    	            /**********
    				 *    Put Data into Array
    				 ********************/
    	            Map<String, Object> map = new HashMap<String, Object>();
    	            map.put("oid", jsonChildNode.getString("oid"));
    	            map.put("v_name", jsonChildNode.getString("v_name"));
    	            map.put("vid", jsonChildNode.getString("vid"));
    	            map.put("exp_date", jsonChildNode.getString("exp_date"));
    	            // exp_date1 is the date and time joined by one space; only exp_date is bound
    	            // into the row layout through from and to.
    	            map.put("exp_date1", jsonChildNode.getString("exp_date")+" "+jsonChildNode.getString("exp_time"));
    	            map.put("ostatus", jsonChildNode.getString("ostatus")); 	            
    	            Log.d("訂單狀態",jsonChildNode.getString("oid")+ "  :  " + jsonChildNode.getString("ostatus"));
    	            
    	            // ostatus must parse as an integer. Each order goes into data and into at most
    	            // one status list: 0 to data1, 20 to data2, 10 to data3 and 5 to data4,
    	            // matching tab buttons 1 to 4. For example, "20" lands in data and data2,
    	            // while "15" lands only in data.
    	            switch(Integer.parseInt(jsonChildNode.getString("ostatus"))){
    	            	
    	            	case 0:  
    	            	   data.add(map);
    	            	   data1.add(map);
	            	   break;
    	            	case 5:
               	   data.add(map);
               	   data4.add(map);
               	   break; 
    	            	case 20:
    	            	   data.add(map);
    	            	   data2.add(map);
    	            	   break;
    	            	case 10:
              	   data.add(map);
              	   data3.add(map);
              	   break;

	           // Any other status stays only in the full list, so it appears only under tab 5.
	           default:
             	    data.add(map);

    	            }    			
	        
            }
            
            // ibuttonUpdate 0 means the full list is wanted, either on the first load or after tab
            // 5, so a fresh adapter is bound to data. from and to are only assigned here, and
            // onClick passes them to its own adapters.
            if(ibuttonUpdate == 0){
            	//列表按鈕更新判定(0 為全部 、1 為各項訂單狀態)
            	instantly_data=data;
    	        from = new String[] {"v_name","exp_date"};
    	        to  = new int[] { R.id.tv_vname,R.id.tv_orderdate };     
    	        adapter =	new SpecialAdapter(this,data,R.layout.store_menu4_two1_listview,from,to);	
    	        listview.setAdapter(adapter);
            }
	        // Notifies whichever adapter is current: either the one just built, or the one onClick
	        // bound to a status list that has now been refilled in place.
	        adapter.notifyDataSetChanged();
	        
            //設定點選品項後動作
	        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
	           {
	               // position is looked up in instantly_data, which the branch above and onClick
	               // keep pointing at the list the adapter shows, so the row tapped and the order
	               // opened match.
	               public void onItemClick(AdapterView<?> adapterView, View arg1, int position,
	                    long arg3) {
	                     Object obj = listview.getItemAtPosition(position);
	                     obj.toString();
	                    //動作
	                    Intent intent = new Intent();
	                    intent.setClass(store_menu4_two1.this, store_menu4_three1.class);
	                    Bundle bundle=new Bundle();
	                    bundle.putString("oid", instantly_data.get(position).get("oid").toString());
	                    
	                    bundle.putString("ostatus", instantly_data.get(position).get("ostatus").toString());
	                    
	                    bundle.putString("goback", "1");
	                    
	                    intent.putExtras(bundle);
	                    
	                    // finish() follows immediately, so this screen leaves the back stack and
	                    // leaving store_menu4_three1 does not return here.
	                    startActivityForResult(intent, 1);
	                    finish();
	              }});	                         
			} catch (JSONException e) {				
				// GET returns "" on any exception and "Did not work!" when there is no content.
				// Neither is valid JSON, so a failed request ends here and is logged, leaving the
				// list as it was.
				Log.e("getJson", "response could not be parsed", e);
			}	         	
    }
	
	/**
	 * SimpleAdapter whose row count comes from the outer specialItems field, which each
	 * constructor call reassigns to the list it was given.
	 */
	public class SpecialAdapter extends SimpleAdapter{   
		
		public SpecialAdapter(Context context,
				List<Map<String, Object>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			specialItems = data;
		}
		
	    /**
	     * Because specialItems is shared, the count follows the most recently built adapter's
	     * list. Every adapter in this class is set on listview right after it is built, so the two
	     * agree.
	     */
	    public int getCount() {
	    	Log.d("getCount", "getCount");
	    	return specialItems.size();
	    	
	    }
	    
	    /**
	     * Row views come from SimpleAdapter binding the from keys to the to view ids.
	     */
	    public View getView(final int position, View convertView,ViewGroup parent) {
	            return super.getView(position, convertView, parent);	            
	    }
	    
	}
	

    //返回按鈕
  private View.OnClickListener btPreviousListener = new View.OnClickListener()
  { 
        
	   // Both the title and the back arrow go to store_menu4_one and close this screen.
	   public void onClick(View v) 
      { 
                  Intent intent = new Intent();
                  intent.setClass(store_menu4_two1.this, store_menu4_one.class);
                  startActivityForResult(intent, 0);
                  finish();
                  
      } 
  }; 
  //主選單按鈕
  private View.OnClickListener btmenu1Listener = new View.OnClickListener(){
          // Each menu listener finishes this activity after starting its target, so switching
          // menus does not stack screens.
          public void onClick(View v){
                  Intent intent = new Intent();
                  intent.setClass(store_menu4_two1.this, store_menu1_one.class);
                  startActivityForResult(intent, 0);
                  finish();
          }
  };
  
  //主選單按鈕
  private View.OnClickListener btmenu2Listener = new View.OnClickListener(){
          public void onClick(View v){
                  Intent intent = new Intent();
                  intent.setClass(store_menu4_two1.this, store_menu2_one.class);
                  startActivityForResult(intent, 0);
                  finish();
          }
  };
  //主選單按鈕
  private View.OnClickListener btmenu3Listener = new View.OnClickListener(){
          public void onClick(View v){
                  Intent intent = new Intent();
                  intent.setClass(store_menu4_two1.this, store_menu3_one.class);
                  startActivityForResult(intent, 0);
                  finish();
          }
  };
  //主選單按鈕
  private View.OnClickListener btmenu4Listener = new View.OnClickListener(){
          // Icon 4 leads to the same screen as the back arrow and the hardware back key.
          public void onClick(View v){
                  Intent intent = new Intent();
                  intent.setClass(store_menu4_two1.this, store_menu4_one.class);
                  startActivityForResult(intent, 0);
                  finish();
          }
  };
  
  //左下角返回鍵
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
          // The hardware back key mirrors the back arrow.
          if (keyCode == KeyEvent.KEYCODE_BACK)
          {
                  Intent intent = new Intent();
                  intent.setClass(store_menu4_two1.this, store_menu4_one.class);
                  startActivityForResult(intent, 0);
                  finish();
          }   
          // Returns false for every key, back included, so the event is reported as unhandled and
          // default key handling still runs.
          return false; 
  } 	
	
	@Override
	public void onClick(View arg0) {
		// Each tab highlights its own button with store_text2, resets the rest to black1, then
		// refetches and immediately binds an adapter to its list. Until the new response arrives
		// and the list is refilled in place, the rows from the previous response are shown.
		switch(arg0.getId()){
     	   case R.id.store_menu4_bt1:
     		   store_menu4_bt1.setTextColor(getResources().getColor(R.color.store_text2));
     		   store_menu4_bt2.setTextColor(getResources().getColor(R.color.black1));
     		   store_menu4_bt3.setTextColor(getResources().getColor(R.color.black1));
     		   store_menu4_bt4.setTextColor(getResources().getColor(R.color.black1));
     		   store_menu4_bt5.setTextColor(getResources().getColor(R.color.black1));
     		   // ibuttonUpdate 1 tells getJson not to rebind to the full list when this fetch
     		   // returns, but only to notify the status adapter set just below.
     		   ibuttonUpdate = 1;
     		  getData(mainURL);
		       // Tab 1 shows data1 (status 0); tabs 2, 3 and 4 below show data2 (20), data3 (10)
		       // and data4 (5).
		       adapter = new SpecialAdapter(this,data1,R.layout.store_menu4_two1_listview,from,to);
		       adapter.notifyDataSetChanged();
	           listview.setAdapter(adapter);
	           // instantly_data must track the adapter's list so that item clicks open the right
	           // order.
	           instantly_data=data1;
			break;
     	   case R.id.store_menu4_bt2:
      		   store_menu4_bt1.setTextColor(getResources().getColor(R.color.black1));
      		   store_menu4_bt2.setTextColor(getResources().getColor(R.color.store_text2));
     		   store_menu4_bt3.setTextColor(getResources().getColor(R.color.black1));
     		   store_menu4_bt4.setTextColor(getResources().getColor(R.color.black1));
     		   store_menu4_bt5.setTextColor(getResources().getColor(R.color.black1));
     		   ibuttonUpdate = 1;
     		  getData(mainURL);
		       adapter = new SpecialAdapter(this,data2,R.layout.store_menu4_two1_listview,from,to);
		       adapter.notifyDataSetChanged();
	           listview.setAdapter(adapter);
	           instantly_data=data2;
			break;
		   case R.id.store_menu4_bt3:
      		   store_menu4_bt1.setTextColor(getResources().getColor(R.color.black1));
      		   store_menu4_bt2.setTextColor(getResources().getColor(R.color.black1));
      		   store_menu4_bt3.setTextColor(getResources().getColor(R.color.store_text2));
     		   store_menu4_bt4.setTextColor(getResources().getColor(R.color.black1));
     		   store_menu4_bt5.setTextColor(getResources().getColor(R.color.black1));
     		   ibuttonUpdate = 1;
     		  getData(mainURL);
		       adapter = new SpecialAdapter(this,data3,R.layout.store_menu4_two1_listview,from,to);
		       adapter.notifyDataSetChanged();
	           listview.setAdapter(adapter);
	           instantly_data=data3;
			break;
		   case R.id.store_menu4_bt4:
      		   store_menu4_bt1.setTextColor(getResources().getColor(R.color.black1));
      		   store_menu4_bt2.setTextColor(getResources().getColor(R.color.black1));
      		   store_menu4_bt3.setTextColor(getResources().getColor(R.color.black1));
      		   store_menu4_bt4.setTextColor(getResources().getColor(R.color.store_text2));
     		   store_menu4_bt5.setTextColor(getResources().getColor(R.color.black1));
     		   System.out.println("data4:"+data4.size());
     		   ibuttonUpdate = 1;
     		  getData(mainURL);
		       adapter = new SpecialAdapter(this,data4,R.layout.store_menu4_two1_listview,from,to);
		       adapter.notifyDataSetChanged();
	           listview.setAdapter(adapter);
	           instantly_data=data4; 
			break;
		   case R.id.store_menu4_bt5:
      		   store_menu4_bt1.setTextColor(getResources().getColor(R.color.black1));
      		   store_menu4_bt2.setTextColor(getResources().getColor(R.color.black1));
      		   store_menu4_bt3.setTextColor(getResources().getColor(R.color.black1));
      		   store_menu4_bt4.setTextColor(getResources().getColor(R.color.black1));
     		   store_menu4_bt5.setTextColor(getResources().getColor(R.color.store_text2));
     		   // Tab 5 sets ibuttonUpdate back to 0, so when its fetch returns, getJson binds a
     		   // new adapter to data, the full list.
     		   ibuttonUpdate = 0;
     		  getData(mainURL);
		       adapter = new SpecialAdapter(this,data,R.layout.store_menu4_two1_listview,from,to);
		       adapter.notifyDataSetChanged();
	           listview.setAdapter(adapter);
	           instantly_data=data;
			break;
     	}
	}
  //提示視窗
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Creates and shows a new dialog per request in the shared mProgressDialog field;
		 * onPostExecute dismisses whichever dialog that field holds at the time.
		 */
		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
			mProgressDialog = new ProgressDialog(store_menu4_two1.this);
			mProgressDialog.setTitle("系統提示");
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}
		@Override
		protected String doInBackground(String... urls) {
	
				// Runs on a background thread and uses only the first URL passed to execute.
				return GET(urls[0]);
		}
		// onPostExecute parses the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
				// Runs on the UI thread, so getJson may touch listview. getJson catches
				// JSONException, so the dialog is still dismissed when the request returned "" or
				// "Did not work!".
				getJson(result.toString());
				mProgressDialog.dismiss();

		}
	}	
	
	
}
