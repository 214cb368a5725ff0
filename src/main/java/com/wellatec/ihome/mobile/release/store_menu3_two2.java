/*
 * Lists the resident's saved delivery addresses from a server and returns the one the user picks
 * to the screen that opened this one. onCreate reads identifiers from shared preferences, builds
 * the query URL and starts an HttpAsyncTask. The task's background step calls GET, which reads the
 * whole response into one string. onPostExecute then passes that string to getJson on the UI
 * thread, which fills the data list, tags the last row as the default and binds the list to the
 * ListView. Tapping a row or a Back control puts that row's fields into a RESULT_OK intent and
 * finishes; the bottom menu buttons open other store screens instead.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class store_menu3_two2 extends Activity {

	
	/**
	 * The endpoint is appended to the shared base location once, when the class loads, so a later
	 * change to that base does not reach this string.
	 */
	private static String strURL = MyfareStartup.location_str + "/myfare_resident/mobile_app_api/special_shop/get_ord_address.php";
	/**
	 * onCreate overwrites this before getData runs, so the request uses only the rebuilt query.
	 */
	private static String mainURL = strURL + "?comid=899&iintid=RZMXRCNU&atype=1";
	private static String ResultMsg;
	/**
	 * These identifiers are static, so they are shared across instances and reloaded from
	 * preferences on every onCreate; only comid and custid are used in the request.
	 */
	private static String comid;
	private static String iintid;
	private static String uident;
	private static String hid;
	private static String custid;
	
	private static String urlPOST = MyfareStartup.location_str + "/myfare_resident/mobile_app_api/special_shop/put_ord_addr_del.php";		
	
	private View MeunBarView;
	private LinearLayout MeunLinearLayout;
	private ImageView bt_Previous, bt_menu1,bt_menu2,bt_menu3,bt_menu4;
	private TextView l_c_title;
	private ListView listview;
	private static final int GUI_OK = 0;
	private static String aid = null;
	/**
	 * Rows are appended in server order, so a row's index here equals its ListView position; a new
	 * instance starts with an empty list.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	
	/**
	 * Reacts only to GUI_OK, and only when ResultMsg contains "1" at an index above zero; the
	 * dialog cannot be cancelled, so the user must press the button.
	 */
	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GUI_OK:
				if (ResultMsg.indexOf("1") > 0){
					AlertDialog.Builder builder = new AlertDialog.Builder(store_menu3_two2.this);
					builder.setTitle("系統提示");
					builder.setMessage("親愛的住戶您好，你建立的一筆送貨地址已刪除，謝謝。");
					builder.setCancelable(false);
					builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							
							// 再次執行 onCreate
							Intent intent = new Intent();
							// Starting a fresh copy and then finishing this one reruns onCreate
							// with an empty data list, so the list is fetched again rather than
							// having rows appended to the old ones.
							intent.setClass(store_menu3_two2.this, store_menu3_two2.class); 
							store_menu3_two2.this.startActivityForResult(intent,0);					
							
							finish();
						}
	
					});
					//跳出窗子
					AlertDialog alertDialog = builder.create();
					alertDialog.show();				
				}
			}
		}
	};

	private View.OnClickListener btPreviousListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 用來連接與傳遞參數的 Intent
			Intent intent = new Intent();
			intent.setClass(store_menu3_two2.this, store_menu3_two.class);

			// Back returns the last row, the one getJson labels as the default. With no rows yet,
			// Back simply closes this screen without a result.
			if (data.isEmpty()) {
				finish();
				return;
			}
			// Every row built by getJson holds all seven keys with non-null strings, so none of
			// these lookups returns null; the keys match the ones the row-click handler sends.
			intent.putExtra("aid", data.get(data.size() - 1).get("aid").toString());
			intent.putExtra("iname", data.get(data.size() - 1).get("iname").toString());
			intent.putExtra("itel", data.get(data.size() - 1).get("itel").toString());
			intent.putExtra("addr", data.get(data.size() - 1).get("addr").toString());
			intent.putExtra("uid", data.get(data.size() - 1).get("uid").toString());
			intent.putExtra("city", data.get(data.size() - 1).get("city").toString());
			intent.putExtra("roads", data.get(data.size() - 1).get("roads").toString());

			// The result must be set before finish so that the calling screen's onActivityResult
			// receives the address.
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};
	
	private View.OnClickListener btmenu1Listener = new View.OnClickListener() {
		public void onClick(View v) {
			
			// 用來連接與傳遞參數的 Intent
			Intent intent = new Intent();    					
			intent.setClass(store_menu3_two2.this, store_menu1_one.class); 
			// This screen finishes right after the launch, so Back from the new screen does not
			// return here and no result ever comes back for request code 0.
			startActivityForResult(intent,0);        					
			
			// 關閉目前的Activity，離開這個畫面
			store_menu3_two2.this.finish();
		}
	};
		
	private View.OnClickListener btmenu2Listener = new View.OnClickListener() {
        public void onClick(View v) {
        	
        	// 用來連接與傳遞參數的 Intent
			Intent intent = new Intent();    					
			intent.setClass(store_menu3_two2.this, store_menu2_one.class); 
			startActivityForResult(intent,0); 
            
        	//關閉目前的Activity，離開這個畫面
			store_menu3_two2.this.finish();        	
        }
	};
        
	private View.OnClickListener btmenu3Listener = new View.OnClickListener() {
        public void onClick(View v) {
        	    					
        	// 用來連接與傳遞參數的 Intent
			Intent intent = new Intent();    					
			intent.setClass(store_menu3_two2.this, store_menu3_one.class); 
			startActivityForResult(intent,0);        					
			
			// 關閉目前的Activity，離開這個畫面
			store_menu3_two2.this.finish();
        }
	};
        
	private View.OnClickListener btmenu4Listener = new View.OnClickListener() {
        public void onClick(View v) {
        	
        	// 用來連接與傳遞參數的 Intent
			Intent intent = new Intent();    					
			intent.setClass(store_menu3_two2.this, store_menu4_one.class); 
			startActivityForResult(intent,0);        					
			
			// 關閉目前的Activity，離開這個畫面
			store_menu3_two2.this.finish();
        }
	};	
	
    /** 當第一次被建立時 */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        // Android requires window features to be requested before setContentView; if the order
        // were reversed, this call would throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.store_menu3_two2);
        
		SharedPreferences settings = this.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
        comid  = settings.getString("comid", "");
        iintid = settings.getString("iintid", "");
        uident = settings.getString("uident", "");
        hid = settings.getString("hid", "");
        custid = settings.getString("custid", "");   
        
        // The customer id is sent as iintid, with atype fixed at 1; for example, comid "12" and
        // custid "A7" give "...get_ord_address.php?comid=12&iintid=A7&atype=1". Missing
        // preferences leave both values empty.
        mainURL = strURL + "?comid=" + comid + "&iintid=" + custid + "&atype=1";
        // The fetch is asynchronous; its result is delivered on the UI thread after onCreate
        // returns, so getJson's findViewById sees the inflated layout.
        getData(mainURL);
		
		//返回按鈕
		l_c_title = (TextView) findViewById(R.id.list_contect_title);
		l_c_title.setOnClickListener(btPreviousListener);			
		bt_Previous = (ImageView) findViewById(R.id.bt_Previous);
		bt_Previous.setOnClickListener(btPreviousListener);
		
		//menu_BAR		
		MeunBarView = View.inflate(store_menu3_two2.this, R.layout.store_menu1_main, null);    	    	
		MeunLinearLayout = (LinearLayout)findViewById(R.id.store_meun_lay1);
		MeunLinearLayout.addView(MeunBarView);
		
		bt_menu1 = (ImageView) findViewById(R.id.store_menu_imgbut1);
		bt_menu1.setOnClickListener(btmenu1Listener);
		
		bt_menu2 = (ImageView) findViewById(R.id.store_menu_imgbut2);
		bt_menu2.setOnClickListener(btmenu2Listener);
				
		bt_menu3 = (ImageView) findViewById(R.id.store_menu_imgbut3);
		bt_menu3.setOnClickListener(btmenu3Listener);
		
		bt_menu4 = (ImageView) findViewById(R.id.store_menu_imgbut4);
		// The fourth menu icon is replaced here after the bar is inflated, overriding whatever the
		// shared bar layout sets.
		bt_menu4.setImageDrawable(this.getResources().getDrawable(R.drawable.store_menu_icon04));		
		bt_menu4.setOnClickListener(btmenu4Listener);
	}		
    
    public void getData(String url){
    	// An AsyncTask can execute only once, so each call creates a new task.
    	HttpAsyncTask task = new HttpAsyncTask();
    	task.execute(url);
    }    
    
    /**
     * Any exception leaves the result as an empty string, and a null stream gives "Did not work!".
     * Neither is JSON, so getJson then shows no rows.
     */
    public static String GET(String url){
              // Runs on the background thread and blocks until the whole body is read; the finally
              // block closes the stream and shuts down the client on both success and failure.
              InputStream inputStream = null;
              String result = "";
              HttpClient httpclient = new DefaultHttpClient();
              try { 
            	  HttpResponse httpResponse = httpclient.execute(new HttpGet(url)); //執行Request文字串，取得Response的文字 
            	  inputStream = httpResponse.getEntity().getContent(); //創建一個Input stream  通訊串流
                  
                  // 將Input Stream轉換成字串
                  if(inputStream != null)
                         result = convertInputStreamToString(inputStream);
                  else
                         result = "Did not work!";

              } catch (Exception e) {
              } finally {
                  if (inputStream != null) {
                      try { inputStream.close(); } catch (IOException e) { }
                  }
                  httpclient.getConnectionManager().shutdown();
              }
              
              return result;
    }
    
    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
            // Lines are joined without separators, so a body "{\n"data":[]\n}" becomes
            // "{"data":[]}"; JSON parsing is unaffected, but any line breaks inside string values
            // are lost.
            BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
            String line = "";
            String result = "";
            while((line = bufferedReader.readLine()) != null)
                result += line;

            inputStream.close();
            return result;

    }    
    
    /**
     * doInBackground runs on a worker thread, and onPostExecute runs on the UI thread, where
     * touching views is allowed.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
             return GET(urls[0]);
        } 
        
        @Override
        protected void onPostExecute(String result) {
          // GET never returns null, at worst an empty string, so this call cannot hit a null
          // result.
          getJson(result.toString());
        }
   }    
    
    public String getJson(String result){
    	try{
	          // Expects an object with a "data" array. A missing key or malformed text throws
	          // JSONException, which is caught and leaves the list unshown.
	          JSONObject jsonObj = new JSONObject(result); 
	          JSONArray jsonArr = jsonObj.getJSONArray("data");  
	    
	          // With three rows, indices 0 and 1 get an empty Defdata, and index 2 gets the
	          // default label.
	          for (int i  = 0; i < jsonArr.length(); i++) {
	                  JSONObject jObj = jsonArr.getJSONObject(i);
	                  
	                  Map<String, Object> map = new HashMap<String, Object>();

	                  map.put("aid" , jObj.getString("aid"));
	                  // org.json's getString returns JSON null as the text "null", so name and
	                  // phone are blanked in that case rather than showing the word; a missing key
	                  // throws instead.
	                  map.put("iname" , jObj.getString("iname").equals("null") ? "" : jObj.getString("iname") );
	                  map.put("itel", jObj.getString("itel").equals("null") ? "" : jObj.getString("itel") );	                  
	                  map.put("addr" , jObj.getString("addr"));
	                  map.put("uid" , jObj.getString("uid"));
	                  map.put("city" , jObj.getString("city"));
	                  map.put("roads" , jObj.getString("roads"));	                  
		              if(jsonArr.length()-1 == i){
		            	  map.put("Defdata" , "(預設資料)" );
		              }else{
		                  // An explicit empty string makes SimpleAdapter clear the label on
		                  // recycled row views rather than leave an old one.
		                  map.put("Defdata" , "" );
		              }    	                  
	                  data.add(map);   //將該紀錄塞入到 Map 陣列中
	          }
	          
	          
	          
	          // from and to pair by position: iname goes to the user-name view, itel to the phone
	          // view, addr to the addressee view and Defdata to the default label.
	          String[] from = { "iname", "itel", "addr", "Defdata"};	          
	          int[] to = { R.id.tvDeliveryUserName, R.id.tvPhone, R.id.tvAddressee, R.id.tvDefdata };
	          
	          
	          // The adapter keeps a reference to data, so later changes to the list show only
	          // after the adapter is notified.
	          SpecialAdapter adapter = new SpecialAdapter(this, data, R.layout.store_menu4_two2_listview, from, to);// files JSON欄位, layout ID, from, to
	          
	          listview = (ListView) findViewById(R.id.listView);
	          
	          listview.setAdapter(adapter);          
	          listview.setOnItemClickListener(new AdapterView.OnItemClickListener() { /* 點選所選項目後的動作 */
	                public void onItemClick(AdapterView<?> adapter, View view, int i, long id) {

	                      listview.getItemAtPosition(i).toString();
	         
							Intent intent = new Intent();
							
							intent.setClass(store_menu3_two2.this, store_menu3_two.class); 
							// The position indexes data directly, because the list has no header
							// rows.
							intent.putExtra("aid",data.get(i).get("aid").toString());
							intent.putExtra("iname",data.get(i).get("iname").toString());
							intent.putExtra("itel",data.get(i).get("itel").toString());
							intent.putExtra("addr",data.get(i).get("addr").toString());
							intent.putExtra("uid",data.get(i).get("uid").toString());
							intent.putExtra("city",data.get(i).get("city").toString());
							intent.putExtra("roads",data.get(i).get("roads").toString());

							setResult(Activity.RESULT_OK,intent);
				            finish();							
					
	                }
	          });   	          	          
	    }catch(JSONException e){
	
	              e.printStackTrace();
	    }
    // The return value is always empty, and onPostExecute ignores it.
    return "";

    }   
    
    /**
     * getView only delegates to SimpleAdapter, so rows bind exactly as a plain SimpleAdapter would
     * bind them.
     */
    public class SpecialAdapter extends SimpleAdapter {
        public SpecialAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            return v;
        }
    }
     
}
