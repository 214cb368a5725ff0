/*
 * Shows one shop's details, taken from the launching intent's extras, and lists a server-supplied
 * vender list for that shop's category. onCreate fills the text views, binds mList to
 * SpecialAdapter and starts RemoteProc on the list URL. When the fetch ends, RemoteProc hands the
 * body to the dc callback on the UI thread; dc rebuilds mList from the JSON, notifies the adapter
 * and starts DownloadImageTask for the shop picture. The buttons forward the shop extras to other
 * activities, and onActivityResult closes this screen when those activities return result code 2
 * or 3.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen whose state is mostly plain string fields copied from intent extras in onCreate and
 * read again by the click listeners, so they must be set before any listener can fire.
 */
public class Myfare_butler_ds_4bentity  extends Activity {
	
	
	/**
	 * The same list object is passed to SpecialAdapter, so OnSuccess changes the rows by clearing
	 * and refilling it and then notifying the adapter.
	 */
	private ArrayList<HashMap<String,String>> mList = new ArrayList<HashMap<String,String>>();
	/**
	 * Reassigned to a new map for each JSON row in OnSuccess, so rows already added to mList are
	 * never overwritten.
	 */
	private HashMap<String, String> item;
	Button btn6;		//返回商家清單按鈕
	private ListView mListView;	
	public String  src2;
	public TextView date_dis=null;
	public TextView order_place=null;
	public String g_ktype;
	public String g_ktype2;
	public String g_sid;
	public String g_sname;
	public String g_sloc;
	public String g_stel;
	public String g_spay;
	public String g_spic;
	public String g_surl;
	public String g_sfb;
	public String g_opentime;
	public String g_slogi;
	public String g_snote;
	public String g_sgmaplo;
	public String g_sgmapla;
	public String g_kupon1;
	public String g_kupon2;
	
	public String g_pcata1;
	public String g_pname1;
	public String g_svid;
	public String g_shop_disc;
	public String g_online_disc;
	public String g_pid;
	public String g_pimg;
	public String g_punit;
	public String g_pstate;
	public String g_pprice;
	public String g_pexp;
	public String g_pcount;
	public String g_sale_on;
	public String g_sale_sh;
	public String g_surl2;
	public String g_freight_cost;

	
	private SpecialAdapter mSimpleAdapter;
	public String bhp_art_date;
	public String bhp_art_3cata;	
	public String bhp_order_week;
	public String bhp_art_title;
	public String bhp_art_link;
	public String pricex;
	public String notex;
	
	public String time_range_s;
	public String time_range_e;
	public String time_part;
	public String sTitle;
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        
        
        setContentView(R.layout.main_butler_ds_4bentity);
        //取得參數
        Intent i=this.getIntent();
        // Requires the intent to carry extras: getExtras() returns null otherwise. Each absent key
        // yields null, and a non-String value makes the cast throw ClassCastException.
        g_ktype = (String)i.getExtras().get("ktype");
        g_ktype2 = (String)i.getExtras().get("ktype2");
        g_sid   =  (String)i.getExtras().get("sid");
        g_sname =  (String)i.getExtras().get("sname");
        g_sloc  =  (String)i.getExtras().get("sloc");
        g_stel  =  (String)i.getExtras().get("stel");
        g_spay  =  (String)i.getExtras().get("spay");
        g_spic  =  (String)i.getExtras().get("spic");
        g_surl  =  (String)i.getExtras().get("surl");    
        g_sfb   =  (String)i.getExtras().get("sfb");         
        g_opentime  = (String)i.getExtras().get("opentime");
        g_slogi = (String)i.getExtras().get("slogi");
        g_snote = (String)i.getExtras().get("snote");
        g_sgmaplo = (String)i.getExtras().get("sgmaplo");
        g_sgmapla = (String)i.getExtras().get("sgmapla");
        g_kupon1 = (String)i.getExtras().get("kupon1");
        g_kupon2 = (String)i.getExtras().get("kupon2");
        g_pcata1 = (String)i.getExtras().get("pcata1");
        g_pname1 = (String)i.getExtras().get("pname1");
        g_svid = (String)i.getExtras().get("svid");
        g_online_disc = (String)i.getExtras().get("online_disc");
        g_shop_disc = (String)i.getExtras().get("shop_disc");
        g_pid = (String)i.getExtras().get("pid");
        g_pimg = (String)i.getExtras().get("pimg");
        g_punit = (String)i.getExtras().get("punit");
        g_pstate = (String)i.getExtras().get("pstate");
        g_pprice = (String)i.getExtras().get("pprice");
        g_pexp = (String)i.getExtras().get("pexp");
        g_pcount = (String)i.getExtras().get("pcount");
        g_sale_on = (String)i.getExtras().get("sale_on");
        g_sale_sh = (String)i.getExtras().get("sale_sh");
        g_freight_cost = (String)i.getExtras().get("freight_cost");
        
        mListView = (ListView)findViewById(R.id.main_butler_art_3detail_listview1);
        
        
        // The header is added before setAdapter, which older platform versions require for header
        // views.
        mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_butler_art_3detail_list_title, null));
        
        TextView sname = (TextView) findViewById(R.id.main_butler_ds_shopname);
        sname.setText(g_sname);      
        TextView loc = (TextView) findViewById(R.id.main_butler_ds_shoplocation);
        loc.setText(g_sloc);
        TextView tel = (TextView) findViewById(R.id.main_butler_ds_shoptel);
        tel.setText(g_stel);
        TextView pay = (TextView) findViewById(R.id.main_butler_ds_pay);
        pay.setText(g_spay);
        TextView logi = (TextView) findViewById(R.id.main_butler_ds_shipping);
        logi.setText(g_slogi);
        TextView opentime = (TextView) findViewById(R.id.main_butler_ds_time);
        opentime.setText(g_opentime);
        TextView snote = (TextView) findViewById(R.id.main_butler_ds_shopnote);
        snote.setText(g_snote);
        TextView skupon = (TextView) findViewById(R.id.main_butler_ds_kupon);
        // String concatenation shows a null g_sale_sh as the text "null" after the prefix.
        skupon.setText("到店優惠："+g_sale_sh);
        
        
        
 
  
        
        
        
        // Rows are bound from the "sname" key only.
        mSimpleAdapter = new SpecialAdapter(this,
      		  mList,
      		  R.layout.main_butler_hsr_time,
                new String[]{"sname"},
                new int[]{
      		  R.id.main_butler_hsr_time_list_textView1});
        // Lets focusable widgets inside a row take focus instead of the row itself.
        mListView.setItemsCanFocus(true);
        mListView.setAdapter(mSimpleAdapter);
     
        mListView.setTextFilterEnabled(true);
       
               
    
      
        // g_ktype2 is appended without encoding, so a null value becomes the literal text "null"
        // in the query string.
        String url2 =MyfareStartup.location_str+ "/mobile_and/get_vender_list.php?type_cls="+g_ktype2;
        
        // Returns at once; the list stays empty until the task's callback fills it on the UI
        // thread.
        getData(url2);
    	
    	
        ImageButton ihomebtn= (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn2);
        ihomebtn.setOnClickListener(
	        new ImageButton.OnClickListener()
	        {
		            public void onClick(View v)
		            {
		            	
		    	        // Forwards only the shop-level fields; the product fields read in onCreate
		    	        // are not passed on.
		    	        Intent mainIntent = new Intent(Myfare_butler_ds_4bentity.this, Myfare_butler_ds_5pcata.class);
		    	        mainIntent.putExtra("ktype",g_ktype);
		    	        mainIntent.putExtra("ktype2",g_ktype2);
		    	        mainIntent.putExtra("sid", g_sid);  
		    	        mainIntent.putExtra("sname", g_sname);  
		    	        mainIntent.putExtra("sloc", g_sloc);  
		    	        mainIntent.putExtra("stel",g_stel);  
		    	        mainIntent.putExtra("spay",g_spay);  
		    	        mainIntent.putExtra("spic",g_spic);  
		    	        mainIntent.putExtra("surl",g_surl); 
		    	        mainIntent.putExtra("sfb",g_sfb); 
		    	        
		    	        mainIntent.putExtra("opentime",g_opentime); 
		    	        mainIntent.putExtra("slogi",g_slogi); 
		    	        mainIntent.putExtra("snote",g_snote);
		    	        mainIntent.putExtra("sgmaplo",g_sgmaplo);
		    	        mainIntent.putExtra("sgmapla",g_sgmapla);
		    	        mainIntent.putExtra("kupon1", g_kupon1);
		                mainIntent.putExtra("kupon2", g_kupon2);
		                mainIntent.putExtra("freight_cost", g_freight_cost);
		    	        
		                // Request code 0 is used for every launch here, and onActivityResult looks
		                // only at the result code.
		                startActivityForResult(mainIntent, 0);
		                	            	
		            }
	        }
        );
	        
	    
	      btn6 = (Button) findViewById(R.id.main_butler_ds_shoplist_btn);
	      btn6.setOnClickListener(
	    			new Button.OnClickListener(){
	    				public void onClick(View v) {
	    					
	    					Intent mainIntent = new Intent(Myfare_butler_ds_4bentity.this,Myfare_butler_ds_8shoplist.class);
	    					// The target screen gets this single extra rather than the shop
	    					// fields.
	    					mainIntent.putExtra("slcode", "4");
	    					startActivityForResult(mainIntent, 0);
	    					
	    				}
	    			}
	    		);
	      
	      
	      // The ktype extra must be present: a null g_ktype makes equals throw here and onCreate
	      // fails.
	      if (g_ktype.equals("0")){
	    	  btn6.setVisibility(View.GONE); 
	      }
	      else{
	    	  btn6.setVisibility(View.VISIBLE);
	      }
	      
	      
	      //撥網址
	      final ImageButton turn_tv = (ImageButton)findViewById(R.id.main_butler_ds_url);
	      // Both the literal text "null" and an empty string show the disabled icon and attach no
	      // listener, so tapping does nothing. A Java null is neither and takes the enabled
	      // branch.
	      if("null".equals(g_surl)){
	    	  turn_tv.setImageResource(R.drawable.url_no);
	      }
	      else if("".equals(g_surl)){
	    	  turn_tv.setImageResource(R.drawable.url_no);
	      }
	      else {
	    	  turn_tv.setImageResource(R.drawable.butler_ds_url5);
	    	  turn_tv.setOnClickListener(
			        	new ImageButton.OnClickListener()
			          	{
			            	 public void onClick(View v)
			            	 {
			            		// g_surl2 is set at tap time and is shared with the fan-page
			            		// button, so it holds whichever link was tapped last. The target
			            		// tells the two apart by the mode extra.
			            		g_surl2=g_surl;
			                    Intent mainIntent = new Intent(Myfare_butler_ds_4bentity.this, Myfare_butler_ds_13webview.class);
			                    mainIntent.putExtra("ktype",g_ktype);
			                    mainIntent.putExtra("ktype2",g_ktype2);
			                    mainIntent.putExtra("sid", g_sid);  
			                    mainIntent.putExtra("sname", g_sname);  
			                    mainIntent.putExtra("sloc", g_sloc);  
			                    mainIntent.putExtra("stel",g_stel);  
			                    mainIntent.putExtra("spay",g_spay);  
			                    mainIntent.putExtra("spic",g_spic);  
			                    mainIntent.putExtra("surl2", g_surl2); 
			                    mainIntent.putExtra("surl", g_surl); 
			                    mainIntent.putExtra("sfb",g_sfb);  
			                    mainIntent.putExtra("opentime",g_opentime); 
			                    mainIntent.putExtra("slogi",g_slogi); 
			                    mainIntent.putExtra("snote",g_snote);
			                    mainIntent.putExtra("sgmaplo",g_sgmaplo);
			                    mainIntent.putExtra("sgmapla",g_sgmapla);
			                    mainIntent.putExtra("kupon1", g_kupon1);
				                mainIntent.putExtra("kupon2", g_kupon2);
				                mainIntent.putExtra("freight_cost", g_freight_cost);
			                    mainIntent.putExtra("mode", "url");  
			                    startActivityForResult(mainIntent, 0);
			            	 }
			          	}
			        );
	    	  
	      }
	      
	 //撥粉絲頁
	      
	      final ImageButton turn_fb = (ImageButton)findViewById(R.id.main_butler_ds_fb);
	      if("null".equals(g_sfb)){
	    	  turn_fb.setImageResource(R.drawable.fb_no);
	      }
	      else if("".equals(g_sfb)){
	    	  turn_fb.setImageResource(R.drawable.fb_no);
	      }
	      else {
	    	  turn_fb.setImageResource(R.drawable.butler_ds_fb5);
	    	  turn_fb.setOnClickListener(
			        	new ImageButton.OnClickListener()
			          	{
			            	 public void onClick(View v)
			            	 {
			            		// Same launch as the URL button, except surl2 carries the fan-page
			            		// link and mode is "fb".
			            		g_surl2=g_sfb;
			                    Intent mainIntent = new Intent(Myfare_butler_ds_4bentity.this, Myfare_butler_ds_13webview.class);
			                    mainIntent.putExtra("ktype",g_ktype);
			                    mainIntent.putExtra("ktype2",g_ktype2);
			                    mainIntent.putExtra("sid", g_sid);  
			                    mainIntent.putExtra("sname", g_sname);  
			                    mainIntent.putExtra("sloc", g_sloc);  
			                    mainIntent.putExtra("stel",g_stel);  
			                    mainIntent.putExtra("spay",g_spay);  
			                    mainIntent.putExtra("spic",g_spic);  
			                    mainIntent.putExtra("surl", g_surl); 
			                    mainIntent.putExtra("surl2", g_surl2); 
			                    mainIntent.putExtra("sfb",g_sfb);  
			                    mainIntent.putExtra("opentime",g_opentime); 
			                    mainIntent.putExtra("slogi",g_slogi); 
			                    mainIntent.putExtra("snote",g_snote);
			                    mainIntent.putExtra("sgmaplo",g_sgmaplo);
			                    mainIntent.putExtra("sgmapla",g_sgmapla);
			                    mainIntent.putExtra("kupon1", g_kupon1);
				                mainIntent.putExtra("kupon2", g_kupon2);
				                mainIntent.putExtra("freight_cost", g_freight_cost);
			                    mainIntent.putExtra("mode", "fb");  
			                    startActivityForResult(mainIntent, 0);
			            	 }
			          	}
			        );
	    	  
	      }
	      
	      
	      //撥地圖
	      final ImageButton turn_map = (ImageButton)findViewById(R.id.main_butler_ds_map);
	      // The map button is enabled by g_sloc alone, although the map URL also embeds the phone,
	      // link and both coordinates.
	      if("null".equals(g_sloc)){
	    	  turn_map.setImageResource(R.drawable.no_map);
	      }
	      else if("".equals(g_sloc)){
	    	  turn_map.setImageResource(R.drawable.no_map);
	      }
	      else {
	    	  turn_map.setImageResource(R.drawable.butler_ds_map5);
	    	  turn_map.setOnClickListener(
			        	new ImageButton.OnClickListener()
			          	{
			            	 public void onClick(View v)
			            	 {
			            		Intent mainIntent = new Intent(Myfare_butler_ds_4bentity.this,Myfare_webView2.class ); 
			                    	   // Fields are joined with "=", and only sloc, stel and surl
			                    	   // are URL-encoded, so an "=" in them cannot add a field; for
			                    	   // example "A=B" becomes "A%3DB". The coordinates
			                    	   // are appended as they are. The one-argument encode uses
			                    	   // the platform default charset.
			                    	   mainIntent.putExtra("url",MyfareStartup.location_str+"/mobile_and/androidmap.php?id="+ URLEncoder.encode(g_sloc) +   
			                    			   "="+ URLEncoder.encode(g_stel) + "="+ URLEncoder.encode(String.valueOf(g_surl)) + "=" + g_sgmaplo + "=" + g_sgmapla);      
			                    	   startActivityForResult(mainIntent, 0); 
			                     
			            	 }
			          	}
			        );
	    	  
	      }
        
        
    }

    
    /**
     * Passes the activity's dc field, which a field initializer has already set before onCreate
     * runs, so the task always gets a non-null callback.
     */
    public void getData(String url){
		  new RemoteProc(this,dc).execute(new String[] {url});
	  }

	 
	  
	  /**
	   * Inner task that fetches one URL and hands the body text to a callback on the UI thread,
	   * showing a dialog while it runs. Its own dc field shadows the outer one.
	   */
	  public class RemoteProc extends AsyncTask<String, String, String>{
		  private ProgressDialog mProgressDialog;
		  public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		  private  Context context;
		  HttpCallback  dc =null;    
		  public RemoteProc( Context context, HttpCallback callback){
			  this.context = context;         
			  this.dc = callback;        
			  mProgressDialog = new ProgressDialog(context);               
			  mProgressDialog.setMessage("處理中...");               
			  mProgressDialog.setIndeterminate(false);               
			  mProgressDialog.setMax(100);               
			  mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);               
			  // Cancelling the dialog only hides it; the task keeps running and still reports to
			  // the callback.
			  mProgressDialog.setCancelable(true);           

		  }
		  @Override         
		  protected void onPreExecute() {               
			  super.onPreExecute();            
			  mProgressDialog.show();              
			  }     
		  @Override         
		  protected String doInBackground(String... params){              
			  String result=null;                  
			  // Only the first parameter is used; trim strips surrounding whitespace before the
			  // request is built.
			  HttpGet httpget =new HttpGet(params[0].trim());
			  Log.d("DEBUG",params[0].trim());					   
              HttpClient httpclient = new DefaultHttpClient();
              try {                 
                  HttpResponse response = httpclient.execute(httpget);                                                    
                  // Only status 200 reads a body; any other status leaves result null.
                  if (response.getStatusLine().getStatusCode() == 200) {                      
                	  HttpEntity entity = response.getEntity();                    
                	              	  
                	  result = EntityUtils.toString(entity);
                	                    
                	              	  
                  }                  
            
              } catch (Exception e) {                            
                  // Network or read errors are printed and leave result null, which onPostExecute
                  // turns into onFail.
                  e.printStackTrace();                       
                  }               
              finally {
                  // Each call builds its own client, so shutting down its connection manager here
                  // releases all of that client's connections.
                  httpclient.getConnectionManager().shutdown();
              }
              
              return result;                
          }    
          
          @Override        
          protected void onProgressUpdate(String... values) {              
              // Progress values are parsed as integers against the maximum of 100 set in the
              // constructor; a non-numeric value would throw.
              mProgressDialog.setProgress(Integer.parseInt(values[0]));          
          }   
       
          @Override         
          protected void onPostExecute(String result) {             
        	  
          	 // Errors while dismissing are swallowed so that the result is still delivered.
          	 try {
          	            mProgressDialog.dismiss();
          	            mProgressDialog = null;
          	 		} catch (Exception e) {

          	 		};
          	 		
          	 		
        	  try{
		          // Null and empty results both reach onFail. A null from a non-200 reply makes
		          // equals throw, and the outer catch calls onFail. An empty body takes the else
		          // branch.
		          if(!result.equals(""))
		          {
		              try {
		  					// A JSONException from parsing is printed and then reported through
		  					// onFail; any other exception from OnSuccess reaches the outer catch,
		  					// which also calls onFail.
		  					dc.OnSuccess(result);
		  				} catch (JSONException e) {
		  					e.printStackTrace();
		  					dc.onFail();
		  				}		        
		          }
		          else {
			              dc.onFail();
			          }
		         }catch(Exception e){
        		   dc.onFail();
        	  }

          }
         
       }
	  
	  /**
	   * The one callback this activity gives to RemoteProc. OnSuccess rebuilds the list from the
	   * reply, and onFail refreshes the list and warns the user.
	   */
	  HttpCallback  dc = new HttpCallback(){
		  
		  // Runs from onPostExecute on the UI thread, so it may touch views and mList directly; a
		  // JSONException thrown here is printed by the caller, which then calls onFail.
		  public void OnSuccess (String responseBody) throws JSONException  {
			  // Cleared first, so a reply that fails to parse later leaves the list empty or
			  // partly filled rather than showing the previous rows.
			  mList.clear();
			  JSONObject obj=new JSONObject(responseBody);
			  // A reply without a "func" key throws JSONException here, before the image or list
			  // is touched.
			  String fkey = obj.getString("func");
			  // The shop id forms both the folder and the file name, e.g. g_sid "12" gives
			  // location_str + "/firm/12/12".
			  src2 = MyfareStartup.location_str+"/firm/"+g_sid+"/" + g_sid;
			  
			  String srctemp2="";
			  new HashMap<String, String>();
			  // Removes every "../" sequence, e.g. "a/../b" becomes "a/b". The result is only
			  // stored as the view's tag; the download below uses src2 unchanged.
			  srctemp2=src2.replace("../", "");
			  ImageView img_view = (ImageView)findViewById(R.id.main_butler_art_3detail_jpgview1);
			  img_view.setTag(srctemp2.trim());
			  // Starts for every reply that has a func key, whatever its value, and runs alongside
			  // the list parsing.
			  new DownloadImageTask((ImageView)findViewById(R.id.main_butler_art_3detail_jpgview1))
		         .execute(src2);
				 
			  
//"vender_list" 虛擬商家	  	
			  if (fkey.equals("vender_list")){
			  
				  // getString returns the value's JSON text whether "data" holds an array or a
				  // string containing one, and both are then parsed as an array.
				  JSONArray data=new JSONArray(obj.getString("data"));			 
				  for(int i = 0; i < data.length(); i++) {
					  
						// A missing key throws at getString and ends the loop; rows added up to
						// that point stay in mList, and onFail then notifies the adapter.
						JSONObject work_data = data.getJSONObject(i);
						
					
						item = new HashMap<String,String>();						
					    // Only sname reaches the row view. The address, phone and coordinates are
					    // stored in the map under the same key names as the shop extras.
					    item.put("sname", work_data.getString("vtitle"));
					    item.put("sloc", work_data.getString("vaddr"));
					    item.put("stel", work_data.getString("vphone"));
					    item.put("sgmaplo", work_data.getString("glong"));
					    item.put("sgmapla", work_data.getString("lat"));					
						mList.add(item);
						
						}		  
						// Called once after all rows are added, so the list redraws once per
						// reply.
						mSimpleAdapter.notifyDataSetChanged();

			  }
			  

		  }
		
		  // Notifies the adapter so that it shows whatever mList now holds (cleared or partly
		  // filled), then shows one message for every failure kind, parse errors included.
		  public void onFail() {
			mSimpleAdapter.notifyDataSetChanged();
			
			ShowDialog("系統提示","無法連線請確認網路連線!");  

			  }
	  
	  
	  };
	   
	  
	  
	  /**
	   * The parameter sTitle shadows the field of the same name. Any exception, including a null
	   * title or message failing at toString, is swallowed, and no dialog appears.
	   */
	  public void ShowDialog(String sTitle,String sMsg)
		{
			try{
				AlertDialog.Builder  localBuilder = new AlertDialog.Builder(Myfare_butler_ds_4bentity.this);
				localBuilder.setTitle(sTitle.toString());
				localBuilder.setMessage(sMsg.toString());
				// The listener is empty; clicking the positive button still closes the dialog, as
				// AlertDialog does by default.
				localBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
					{
					}
				});
				localBuilder.show();
				return;
			}catch(Exception e){
				
			}
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);
			// Result code 2 is passed up to this screen's caller before finishing, so a chain of
			// screens can close together. Code 3 finishes without setting a result, so the caller
			// gets the default RESULT_CANCELED.
			if (resultCode == 2){
				setResult(2);
				finish() ;
			}
			if (resultCode == 3){
				finish() ;
			}
			
		}	
		
		  /**
		   * Downloads one image URL off the UI thread and puts the decoded bitmap into the view
		   * given at construction.
		   */
		  public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		  	    ImageView bmImage;

		  	    public DownloadImageTask(ImageView bmImage) {
		  	        this.bmImage = bmImage;
		  	    }

		  	    @Override
		  	    protected Bitmap doInBackground(String... urls) {
		  	        String urldisplay = urls[0];
		  	        Bitmap mIcon11 = null;
		  	        InputStream in = null;
		  	        try {
		  	            in = new java.net.URL(urldisplay).openStream();
		  	            // decodeStream returns null when the data is not a decodable image, and
		  	            // that null is then passed on.
		  	            mIcon11 = BitmapFactory.decodeStream(in);
		  	        } catch (Exception e) {
		  	            Log.e("Error", e.getMessage());
		  	            e.printStackTrace();
		  	        } finally {
		  	            // The stream is closed whether decoding succeeded or threw, and errors
		  	            // while closing are ignored.
		  	            if (in != null) {
		  	                try {
		  	                    in.close();
		  	                } catch (Exception e) {
		  	                }
		  	            }
		  	        }
		  	        return mIcon11;
		  	    }

		  	    @Override
		  	    protected void onPostExecute(Bitmap result) {
		  	    	
		  	    	try {
		  	    		// A null bitmap, from a failed download or decode, clears the image view
		  	    		// instead of keeping an old picture.
		  	    		bmImage.setImageBitmap(result);
		  	    	} catch (Exception e) {

		  	        };
		  	    }
		  	}		

		
		 /**
		  * SimpleAdapter subclass over mList; each row view is built by SimpleAdapter from the
		  * bound keys and returned unchanged.
		  */
		 public class SpecialAdapter extends SimpleAdapter {

		        private int[] colors = new int[] { 0x000000ff, 0xcfffffff};
		        public SpecialAdapter (Context context,
		        List<HashMap<String, String>>items,
		        int resource,
		        String[]from,
		        int[] to
		        )
		        {
		            // Passes everything straight to SimpleAdapter, which reads the given list for
		            // its rows.
		            super(context, items, resource, from, to);
		        }
		        @Override
		        public View getView(int position, View convertView,
		                ViewGroup parent) {
		 
		        	
		            View view = super.getView(position, convertView, parent);
		            // Reads the outer mList at the adapter position, which lines up with the
		            // adapter's own data because both are the same list.
		            HashMap<String, String> item = mList.get(position);
		           
		            return view;
		        }
		 
		    }		
		
}
