/*
 * Shows a signed-in resident's order history as a list and opens a detail screen for the tapped
 * order. On creation the activity reads identity values from shared preferences and the cata1
 * extra, then starts a RemoteProc task that performs an HTTP GET off the main thread and hands the
 * body to the HttpCallback field dc on the main thread. dc parses the JSON into one string map per
 * order, adds display labels derived from the payment, sex and status codes, and refills mList,
 * which SpecialAdapter shares and renders with four status indicators per row. A row tap copies
 * that row's fields into a Bundle for the detail activity, while the header button opens a
 * different activity and closes this one. DownloadImageTask is a separate loader that fetches a
 * bitmap from the URL held in an ImageView's tag and decodes it downsampled.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  Myfare_butler_rec_2cata extends Activity {
	/**
	 * Row data shared by reference with SpecialAdapter; OnSuccess clears and refills this same
	 * list, so replacing the field with a new list would leave the adapter showing the old one.
	 */
	private ArrayList<HashMap<String, String>> mList   = new ArrayList<HashMap<String, String>>();
	/**
	 * Scratch reference reassigned to a fresh map for each JSON order, so every row in mList owns
	 * its own map.
	 */
	private HashMap<String, String> item;
    private ListView mListView;
    private SpecialAdapter mSimpleAdapter;
	public String[] src1;
	public String src2;
	public String hid;
	public String art_date,art_link,art_title,show_title;
	public String art_date2,art_link2,art_title2;
	public String order_time_choice;
	public String bhr_order_cata,bhr_order_3cata,bhr_order_place1,bhr_order_place2,bhr_order_week,bhr_order_time_range_s,bhr_order_time_range_e;
	public String iintid,ivip,comid,cname,iname;
	public String g_cols,g_sgmapla,g_sgmaplo,g_stel,g_svid,g_slogi,g_surl,g_snote,g_spay,g_spic,g_sfb;
	public String g_sid,g_sname,g_sloc,g_opentime,g_freight_cost,g_kupon1,g_kupon2,g_online_disc,g_shop_disc,g_ktype;
	public String g_cata1,g_cata2,g_ktype2,g_pcata1,g_pcata1name,g_pid,g_pid2,g_pimg,g_pname1,g_punit,g_pstatus,g_pexp,g_pstate,g_vid,g_pcount,g_pprice;
	public String g_ostatus,g_ostatus2,g_paytype2,g_v_name,g_exp_date,g_exp_time,g_sum,g_iname,g_isex2,g_iphone1,g_iphone2,g_oid;
	public String image_img;
	public Bitmap myBitmap;

	Button btn6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_rec_2cata);
		// Identity values are read from this preferences file; any key that was never written
		// comes back as an empty string, which then flows into the title and the request URL.
		SharedPreferences setting = getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
   		  iintid = setting.getString("iintid","");
   		     ivip = setting.getString("ivip","");
   		    comid = setting.getString("comid","");
   		    cname = setting.getString("cname","");
   		      hid = setting.getString("hid","");
   		    iname = setting.getString("iname","");
   		
   		    // The launching intent must carry extras with cata1; the value is kept only to be
   		    // passed on to whichever screen opens next.
   		    Bundle b=this.getIntent().getExtras();
   		    g_cata1=(String)b.get("cata1");
   		
   		    mListView = (ListView)findViewById(R.id.main_butler_art_2cata_listview1);
  		LayoutInflater inflater = LayoutInflater.from(this);
  		// Inflated without a parent and added before setAdapter so the list knows about the header
  		// when the adapter is attached; the header shifts every list position by one.
  		View view = inflater.inflate(R.layout.main_butler_ds_6palist_list_title, null);
  		mListView.addHeaderView(view);
   		    
   		  // Built once from the preference values, so it does not change if they are updated while
   		  // this screen is open.
   		  show_title=cname+"社區- "+hid+"-"+iname+"台端-"+"購物記錄表";
   		  
		   TextView title_info1 = (TextView)findViewById(R.id.main_butler_rec_info1);
		   title_info1.setText(show_title);
		
   		   // A static legend: the three image views show the off, on and ok bitmaps, the same
   		   // images SpecialAdapter places in each row's indicators.
   		   Bitmap offBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.off);
		   Bitmap onBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.on);
		   Bitmap ok = BitmapFactory.decodeResource(this.getResources(), R.drawable.ok);
		   ImageView imgageView5 = (ImageView) findViewById(R.id.main_butler_ds_img5);
		   ImageView imgageView6 = (ImageView) findViewById(R.id.main_butler_ds_img6);
		   ImageView imgageView7 = (ImageView) findViewById(R.id.main_butler_ds_img7);
		   imgageView5.setImageBitmap(offBitmap);
		   imgageView6.setImageBitmap(onBitmap);
		   imgageView7.setImageBitmap(ok);

		   g_cols = "svcid,iintid,hid,stype,service_item,sdatetime,service_time,sstate,remarks"  ;
		    // Orders are requested for the iintid read above, appended to the shared base
		    // location.
		    String strURL = MyfareStartup.location_str+"/mobile_and/get_ord_by_iintid.php?iintid="+iintid;
            // getData only starts the task; the response reaches dc through onPostExecute, which
            // runs on the main thread after onCreate returns, so mSimpleAdapter below is already
            // assigned when dc uses it.
            getData(strURL);

		    // The from and to arrays name exp_date, v_name and sum, but SpecialAdapter.getView
		    // fills its own row layout by hand, so the date column actually shows ordertime.
		    mSimpleAdapter=new SpecialAdapter(this, 
             		mList,
             		R.layout.main_butler_rec_1cata_list,
                    new String[]{"exp_date","v_name","sum"},
                    new int[]{R.id.main_butler_hsr_route_list_textView3,R.id.main_butler_hsr_route_list_textView6,
             		         R.id.main_butler_hsr_route_list_textView12});
              mListView.setItemsCanFocus(true);
              mListView.setAdapter(mSimpleAdapter);
              mListView.setTextFilterEnabled(true);
              
      // Starts the other activity with cata1 and finishes this one, so this list is no longer on
      // the back stack when that screen closes.
      final ImageButton btn_place = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn2);  
      btn_place.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                	 Intent intent3 = new Intent();
					 intent3.setClass(Myfare_butler_rec_2cata.this, Myfare_butler_rec_2a2del.class);
					 Bundle b=new Bundle();
 		    		 b.putString("cata1", g_cata1);
 		    		 intent3.putExtras(b);
 		    	     startActivityForResult(intent3,0);
  						
  						Myfare_butler_rec_2cata.this.finish();
                 }
      });                
              
              mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

   			public void onItemClick(AdapterView<?> parent, View view,
   					int position, long id) {
   				try{
   				 // getItemAtPosition is used instead of mList.get(position) because positions
   				 // include the header row; the cast assumes HashMap rows, and any exception here,
   				 // including a tap on the header, is swallowed so nothing opens.
   				 HashMap<String, String> map=(HashMap<String, String>)mListView.getItemAtPosition(position);   

                 // The g_ fields hold the last tapped row's values and are copied straight into
                 // the detail Bundle below.
                 g_exp_date=map.get("exp_date");
                 g_exp_time=map.get("exp_time");
                 g_paytype2=map.get("paytype2");
                 g_sum=map.get("sum");
                 g_iname=map.get("iname");
                 g_isex2=map.get("isex2");
                 g_iphone1=map.get("iphone1");
                 g_iphone2=map.get("iphone2");
                 g_v_name=map.get("v_name");
                 g_ostatus2=map.get("ostatus2");
                 g_oid=map.get("oid");
                 g_vid=map.get("vid");
                 
                 // Every field goes into the Bundle under the same key as in the row map; keys
                 // absent from the map, such as ostatus2 for an unlisted status code, are put as
                 // null.
                 Intent intent3 = new Intent();
  				 intent3.setClass(Myfare_butler_rec_2cata.this, Myfare_butler_rec_3a2detail.class);
  				 Bundle b=new Bundle();
  		    	
  		    	 b.putString("cata1", g_cata1);
  		    	 b.putString("exp_date", g_exp_date);
  		    	 b.putString("exp_time", g_exp_time);
  		    	 b.putString("paytype2", g_paytype2);
  		    	 b.putString("sum", g_sum);
  		    	 b.putString("iname", g_iname);
  		    	 b.putString("isex2", g_isex2);
  		    	 b.putString("iphone1", g_iphone1);
  		    	 b.putString("iphone2", g_iphone2);
  		    	 b.putString("v_name", g_v_name);
  		    	 b.putString("ostatus2", g_ostatus2);
  		    	 b.putString("oid", g_oid);
  		    	 b.putString("vid", g_vid);

  		    	 intent3.putExtras(b);
  		    	 startActivityForResult(intent3,0);
  					
             }
   				catch (Exception e) {
     			}

   			}});
	}
	
	  /**
	   * Runs one asynchronous GET per call with dc as the callback; each call creates and shows
	   * its own progress dialog.
	   */
	  public void getData(String strURL){
   		 
          new RemoteProc(this, dc).execute(new String[] {strURL});
    
  }
	  /**
	   * Receives the raw body on the main thread. OnSuccess clears mList first, so rows from an
	   * earlier response never mix with new ones.
	   */
	  HttpCallback dc = new HttpCallback(){
					@Override
					public void OnSuccess(String result) throws JSONException {
						  mList.clear();

						    JSONObject json2 = new JSONObject(result);
						 // getString throws JSONException when func is missing, which RemoteProc
						 // reports through onFail; only the ord_record reply fills the list.
						 String func = json2.getString("func");
						  
						    if( func.equals("ord_record")){	
						    	  
						    	// list_ord is read as a string and parsed again, so the field may
						    	// hold either a JSON array or a string containing one.
						    	JSONArray json_rec = new JSONArray(json2.getString("list_ord"));	
						    
						    for (int i = 0; i < json_rec.length(); ++i) {
								   JSONObject obj = json_rec.getJSONObject(i);
								   item = new HashMap<String, String>();
			                  		   //oid , exp_date, exp_time, vid, ostatus, paytype, sum, trans, iname, isex, iphone1, iphone2,v_name
			                  		   item.put("oid",obj.getString("oid"));
			                  		   item.put("exp_date",obj.getString("exp_date"));
			                  		   item.put("exp_time",obj.getString("exp_time"));
			                  		   item.put("vid",obj.getString("vid"));
			                  		   item.put("ostatus",obj.getString("ostatus"));
			                  		                   // The raw paytype is kept and paytype2 gets a
			                  		                   // display label: codes 0, 1 and 2 each have their
			                  		                   // own label, and any other value, e.g. 7, gets the
			                  		                   // catch-all label.
			                  		                   if(obj.getString("paytype").equals("0")){    
			                  		                	 item.put("paytype",obj.getString("paytype"));
			                  		               item.put("paytype2","現金");   //現金
			                  		               } else if(obj.getString("paytype").equals("1")){    
			                  		                	 item.put("paytype",obj.getString("paytype"));
			                  		               item.put("paytype2","儲值點");   //儲值點  
			                  		               }  else if(obj.getString("paytype").equals("2")){    
			                  		                	 item.put("paytype",obj.getString("paytype"));
			                  		               item.put("paytype2","貨到付款");   //貨到付款  
			                  		               }   else {    
			                  		                	 item.put("paytype",obj.getString("paytype"));
			                  		                item.put("paytype2","其他方式");   //其他
			                  		                }	  
			                  		                  
			                  		                   item.put("sum",obj.getString("sum"));
			                  		                   item.put("trans",obj.getString("trans"));
			                  		                 
			                  		                   item.put("iname",obj.getString("iname"));
			                  		                
			                  		                   // Sex code 0 or 1 is kept with its label; anything
			                  		                   // else, e.g. an empty string, is stored as x with
			                  		                   // the not-set label.
			                  		                   if(obj.getString("isex").equals("0")){    
			                  		               	item.put("isex",obj.getString("isex"));
			                  		               item.put("isex2","女");   //女
			                  		               } else if(obj.getString("isex").equals("1")){    
			                  		               	item.put("isex",obj.getString("isex"));
			                  		               item.put("isex2","男");   //男
			                  		               }  else {    
			                  		            	item.put("isex","x");
			                  		               item.put("isex2","未設定");   //未設定
			                  		               }	
			                  		                
			                  		                   item.put("iphone1",obj.getString("iphone1"));
			                  		                   item.put("iphone2",obj.getString("iphone2"));
			                  		                
			                  		                   item.put("v_name",obj.getString("v_name"));
			                  		 
			                  		                   item.put("ostatus",obj.getString("ostatus"));	
			                  		                   
					                       // ostatus2 labels the codes 0, 1, 5, 10, 20, 100 and
					                       // 200; for any other code no ostatus2 key is added,
					                       // while getView still reads the raw ostatus.
					                       if(obj.getString("ostatus").equals("0")){    
			                  		               
			                  		               item.put("ostatus2","未讀取");   
			                  		               } else if(obj.getString("ostatus").equals("1")){    
				                  		               
				                  		               item.put("ostatus2","已讀取");   
			                  		               }  else if(obj.getString("ostatus").equals("5")){    
				                  		               
				                  		              item.put("ostatus2","已取消(廠商取消)");   
			                  		               }    else if(obj.getString("ostatus").equals("10")){    
				                  		               
			                  		            	   item.put("ostatus2","已備貨");   
			                  		               }     else if(obj.getString("ostatus").equals("20")){    
				                  		               
			                  		            	 item.put("ostatus2","已出貨");   
			                  		               }     else if(obj.getString("ostatus").equals("100")){    
				                  		               
			                  		            	 item.put("ostatus2","已結案");   
			                  		               }        
			                  		              
			                  		                   else if(obj.getString("ostatus").equals("200")){
			                  		                	   item.put("ostatus2","已取消(住戶取消)");   
			                  		               }   
			                  		               
			                  		                // ordertime is exp_date and exp_time joined by one
			                  		                // space, and it is what SpecialAdapter shows in the
			                  		                // date column.
			                  		                String ordertime = obj.getString("exp_date") +" "+obj.getString("exp_time");
			                  		          	      
			                  		              item.put("ordertime",ordertime);	   
			                  		              
			                mList.add(item);
						    }
	                        // Called once after the whole loop so the list redraws a single time
	                        // with all the new rows.
	                        mSimpleAdapter.notifyDataSetChanged(); 

						    }	
					}

					@Override
					public void onFail(){
		                 // Refreshes whatever mList holds, then tells the user the connection
		                 // failed; the same dialog appears for HTTP errors and for parse errors.
		                 mSimpleAdapter.notifyDataSetChanged();
		                 ShowDialog("系統提示","無法連線請確認網路連線!");
					}};		  
	  
	  /**
	   * Shows a one-button alert whose button only closes it; any exception while building or
	   * showing it, such as a null title, is caught and the alert is dropped.
	   */
	  public void ShowDialog(String ptitle,String pmemo) {
			
			try {
		        new AlertDialog.Builder(Myfare_butler_rec_2cata.this)
		                .setTitle(ptitle.toString())
		                .setMessage(pmemo.toString())
		                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                      
		                    }
		                })
		                .show();
				} catch (Exception e) {
				}
			
		
	}
 
	
 /**
  * Runs a GET on a worker thread while a progress dialog is shown, then routes the body to its
  * callback on the main thread. The dialog is built in the constructor, so the task needs a
  * Context that can host dialogs, such as this activity.
  */
 public class RemoteProc extends AsyncTask<String, String, String> {

	    private Context context;
	    private ProgressDialog mProgressDialog;	    
	    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	    /**
	     * Callback chosen per task; it shadows the activity's dc field, so a task reports only to
	     * the callback it was given.
	     */
	    HttpCallback dc = null;
	   
	   
	    public RemoteProc(Context p_context, HttpCallback fcb) 
	    {
	        context = p_context;
	        dc = fcb;
	        mProgressDialog = new ProgressDialog(context);
	        mProgressDialog.setMessage("處理中...");
	        mProgressDialog.setIndeterminate(false);
	        // Horizontal style with max 100, fed by onProgressUpdate; cancelable lets the user
	        // dismiss the dialog, which does not stop the request.
	        mProgressDialog.setMax(100);
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        mProgressDialog.setCancelable(true);
	    }
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        mProgressDialog.show();
	    }
	    @Override
	    protected String doInBackground(String... params) {

	            HttpGet httpget;
	            // params[0] is the full URL; trim removes surrounding whitespace before it is
	            // parsed into the request.
	            httpget = new HttpGet(params[0].trim());
	            Log.d("DEBUG", params[0].trim());
	            HttpResponse response = null;
	            HttpEntity entity = null;
	            String result = null;

	            // A new client per call; the finally block shuts down its connection manager
	            // whether the request succeeds or throws.
	            DefaultHttpClient httpclient = new DefaultHttpClient();
	            try {
	                response = httpclient.execute(httpget);
	                int status = response.getStatusLine().getStatusCode();
	                // Only a 200 response yields a body; any other status, or an exception, leaves
	                // result null.
	                if (status == HttpStatus.SC_OK) {
	                    entity = response.getEntity();
	                    result = EntityUtils.toString(entity);
	                }

	            } catch (Exception e) {
	                e.printStackTrace();
	            } finally {
	                httpclient.getConnectionManager().shutdown();
	            }
	            return result;
	        }
	    
	    @Override
	    protected void onProgressUpdate(String... progress) {    	    	
	    	
	        // Expects a whole-number string from 0 to 100, matching the dialog's max.
	        mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	    }

	    @Override
	    protected void onPostExecute(String result) {
	        try {
	            // Dismissal errors are ignored so the callback below still runs.
	            mProgressDialog.dismiss();
	            mProgressDialog = null;
	        } catch (Exception e) {
	        	
	        }

	        try {
	        
	            // A null result makes equals throw, which the outer catch turns into onFail; an
	            // empty body goes to onFail directly.
	            if (!result.equals("")) 
	            {
	            	try {
						// A JSONException from parsing is logged and then reported through onFail.
						// Any other exception thrown inside OnSuccess falls through to the outer
						// catch and calls onFail.
						dc.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
						dc.onFail();
					}
	                
	            } else {
	            	dc.onFail();
	            }
	        } catch (Exception ex) {
	        	dc.onFail();
	        }
	    }

	}


   /**
    * Loads a bitmap for one ImageView whose tag holds the image URL, downloading and decoding on a
    * worker thread and setting the image on the main thread. The tag must be a String or the cast
    * fails.
    */
   public class DownloadImageTask extends AsyncTask < ImageView, String, Bitmap > {
        ImageView imageView = null;
                
        @Override
        protected Bitmap doInBackground(ImageView...imageViews) {
            this.imageView = imageViews[0];
            return download_Image((String) imageView.getTag());
        }

        @Override
        protected void onPostExecute(Bitmap result) {
        
        	   try {
           	    imageView.setImageBitmap(result);
               
           	   } catch(Exception e)
          	  {
          	   
          	  }
        }


          /**
           * Opens the URL twice: the first stream is decoded for bounds only to choose
           * inSampleSize, because that stream is consumed and cannot be rewound; the second is
           * decoded into pixels at that scale. Returns null after an IOException.
           */
          private Bitmap download_Image(String url) {
                         
                Bitmap bm = null;
                
                try {
                         URL aURL = new URL(url);
                         URLConnection conn = aURL.openConnection();
                         conn.connect();
                         
                          //--- 取出圖片大小 ---------
                          BitmapFactory.Options options = new BitmapFactory.Options();
                          options.inPreferredConfig = Bitmap.Config.RGB_565; 
                          // inJustDecodeBounds makes this first decode return no bitmap and only
                          // fill outWidth and outHeight.
                          options.inJustDecodeBounds = true; 
                          options.inPurgeable = true; 
                          options.inInputShareable = true; 
                          
                          InputStream is = conn.getInputStream();
                          BufferedInputStream bis = new BufferedInputStream(is);
                          int scale=1;
                       
                          BitmapFactory.decodeStream(bis, null, options); 
                             // power-of-two sample size that brings the longer side near 400px
                             if ( options.outHeight > 400 ||
                                  options.outWidth >  400 ) {
                                // Example: a 1600-pixel longer side gives log(0.25)/log(0.5) = 2,
                                // so scale 4; a 1000-pixel side gives 1.32, rounded to 1, so scale
                                // 2; sides of 400 or less keep scale 1.
                                scale = (int)Math.pow( 
                                   2.0,(int) Math.round( Math.log( 400 / 
                                  (double) Math.max(options.outHeight, 
                                  options.outWidth)) / Math.log(0.5)));
                                    }
                          
                       // ---- 取得圖片
                          URL aURL2 = new URL(url);
                          URLConnection conn2 = aURL2.openConnection();
                          conn2.connect();
                          BitmapFactory.Options options2 = new BitmapFactory.Options();
                          options2.inPreferredConfig = Bitmap.Config.RGB_565; 
                          options2.inPurgeable = true; 
                          options2.inInputShareable = true; 
                          // The decoder divides each dimension by this sample size, so scale 4
                          // turns a 1600 by 1200 image into 400 by 300.
                          options2.inSampleSize = scale;
                          InputStream is2 = conn2.getInputStream();
                          BufferedInputStream bis2 = new BufferedInputStream(is2);
                          Bitmap bitmap2 = null; 
                          bitmap2 = BitmapFactory.decodeStream(bis2, null, options2); 
                          bm=bitmap2;
                          
                          bis.close();
                          is.close();
                          bis2.close();
                          is2.close();
                 } catch (IOException e) {
                         Log.e("Hub","Error getting the image from server : " + e.getMessage().toString());
             } 
             return bm;
        }

  }


   /**
    * Renders order rows from the list it shares with the activity, building each row view itself
    * rather than through SimpleAdapter's from/to binding.
    */
   public class SpecialAdapter extends SimpleAdapter{ 
   LayoutInflater mInflater;
   private List<? extends Map<String, ?>> mList1;
   private int[] colors = new int[] { 0x000000ff, 0xd00000ff };   
   Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

   public SpecialAdapter(Context context, List<HashMap<String, String>> data,
             int resource, String[] from, int[] to) {
         super(context, data, resource, from, to);
         mInflater = LayoutInflater.from(context);
         // Kept by reference, so rows the activity adds to mList are visible here after
         // notifyDataSetChanged.
         mList1 = data;          
     }
   
   public View getView(int position, View convertView, ViewGroup parent ) {
	  	      // A fresh view is inflated for every row and convertView is not reused, so the
	  	      // indicators and cancel text set below never carry over from another row.
	  	      View v = mInflater.inflate(R.layout.main_butler_rec_2cata_list,null);
	  	      TextView textView = (TextView)v.findViewById(R.id.main_butler_hsr_route_list_textView3);
	  	      // Each row map must contain ordertime, v_name, sum and ostatus, or these lookups
	  	      // throw.
	  	      textView.setText(mList1.get(position).get("ordertime").toString());
	  	      
		 	  TextView textView6 = (TextView)v.findViewById(R.id.main_butler_hsr_route_list_textView6);
		 	  textView6.setText(mList1.get(position).get("v_name").toString());
	  	
	  	      TextView textView12 = (TextView)v.findViewById(R.id.main_butler_hsr_route_list_textView12);
	  	      textView12.setText(mList1.get(position).get("sum").toString());	  
	  	 
	  	      // The three bitmaps are decoded again for every row drawn.
	  	      Bitmap offBitmap = BitmapFactory.decodeResource(Myfare_butler_rec_2cata.this.getResources(), R.drawable.off);
			  Bitmap onBitmap = BitmapFactory.decodeResource(Myfare_butler_rec_2cata.this.getResources(), R.drawable.on);
			  Bitmap ok = BitmapFactory.decodeResource(Myfare_butler_rec_2cata.this.getResources(), R.drawable.ok);
			  ImageView imageView1 = (ImageView)v.findViewById(R.id.main_butler_ds_img1);
			  ImageView imageView2 = (ImageView)v.findViewById(R.id.main_butler_ds_img2);
			  ImageView imageView3 = (ImageView)v.findViewById(R.id.main_butler_ds_img3);
			  ImageView imageView4 = (ImageView)v.findViewById(R.id.main_butler_ds_img4);
			
	          // The four indicators follow the ostatus code. Code 1 marks the first indicator, 10
	          // the second, 20 the third, and 100, 5 and 200 put ok on the fourth. Codes 5 and 200
	          // also add the cancel suffix. Code 0 and unlisted codes leave all four off
	          // state or as the layout default.
	          if( mList1.get(position).get("ostatus").toString().equals("10")){
	             
	        	  imageView1.setImageBitmap(offBitmap);
	        	  imageView2.setImageBitmap(onBitmap);
	        	  imageView3.setImageBitmap(offBitmap);
		          imageView4.setImageBitmap(offBitmap);
	          }   else  if( mList1.get(position).get("ostatus").toString().equals("20")){
	             
	        	  imageView1.setImageBitmap(offBitmap);
	        	  imageView2.setImageBitmap(offBitmap);
	        	  imageView3.setImageBitmap(onBitmap);
		          imageView4.setImageBitmap(offBitmap);
	          }   else   if( mList1.get(position).get("ostatus").toString().equals("1")){
	        	  imageView1.setImageBitmap(onBitmap);
	        	  imageView2.setImageBitmap(offBitmap);
	        	  imageView3.setImageBitmap(offBitmap);
		          imageView4.setImageBitmap(offBitmap);
	          }  else   if( mList1.get(position).get("ostatus").toString().equals("100")){
		        
	        	  imageView1.setImageBitmap(offBitmap);
	        	  imageView2.setImageBitmap(offBitmap);
	        	  imageView3.setImageBitmap(offBitmap);
		          imageView4.setImageBitmap(ok);
	          }     else   if( mList1.get(position).get("ostatus").toString().equals("5")||mList1.get(position).get("ostatus").toString().equals("200")){
	        	   
	        	  imageView1.setImageBitmap(offBitmap);
	        	  imageView2.setImageBitmap(offBitmap);
	        	  imageView3.setImageBitmap(offBitmap);
		          imageView4.setImageBitmap(ok);	
		          
		          TextView textView10 = (TextView)v.findViewById(R.id.main_butler_hsr_route_list_textView10);
	  	      // Only the cancelled codes write this suffix; other rows keep the layout's default
	  	      // text in this view.
	  	      textView10.setText("/取消");
	  	    
	          }    else   if( mList1.get(position).get("ostatus").toString().equals("0")){
		        
	        	  imageView1.setImageBitmap(offBitmap);
	        	  imageView2.setImageBitmap(offBitmap);
	        	  imageView3.setImageBitmap(offBitmap);
		          imageView4.setImageBitmap(offBitmap);
	          }    
		    
	        return v;   
   }
  }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
