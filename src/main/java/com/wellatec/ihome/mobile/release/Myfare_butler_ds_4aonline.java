/*
 * Shows one shop's details taken from the launching intent, fills a list with vendor rows fetched
 * from the server, and loads a picture for the page. onCreate copies the intent extras into the g_
 * fields and writes them into text views. It wires buttons that forward those fields to other
 * screens, then starts a RemoteProc fetch whose result reaches the callback field. The callback
 * rebuilds mList, which the SpecialAdapter reads, and starts a DownloadImageTask for the header
 * image. Result codes from started screens decide whether this screen closes as well.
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
import android.graphics.Matrix;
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
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The g_ fields hold the shop values for the screen's lifetime. The click listeners read them
 * again later, so they must be set in onCreate before any button can be pressed.
 */
public class Myfare_butler_ds_4aonline extends Activity {

	public String g_sid;
	public String g_sname;
	public String g_sloc;
	public String g_stel;
	public String g_spay;
	public String g_spic;
	public String g_surl;
	public String g_surl2;
	public String g_sfb;
	public String g_ktype;
	public String g_ktype2;
	public String g_opentime;
	public String g_slogi;				//配送說明
	public String g_snote;
	public String g_sgmaplo;
	public String g_sgmapla;
	public String g_kupon1;
	public String g_kupon2;
	public String g_sale_on;
	public String g_sale_sh;
	public String g_pcata1;
	public String g_pname1;
	public String g_pprice;
	public String g_punit;
	public String g_pexp;
	public String g_pstate;
	public String g_pimg;
	public String g_pid;
	public String g_pcount;
	public String g_svid;
	public String g_online_disc;
	public String g_shop_disc;
	public String g_freight_cost;
	
	private ListView mListView;
	/**
	 * Backing rows for the list; each map holds sname, sloc, stel, sgmaplo and sgmapla. The
	 * callback clears and refills this same list object, and the adapter was given this reference,
	 * so notifyDataSetChanged is enough to show new rows.
	 */
	private ArrayList<HashMap<String, String>> mList =  new ArrayList<HashMap<String, String>>();
	private SpecialAdapter mSimpleAdapter;	
	/**
	 * Rebuilt for each JSON entry in the callback, so after a fetch it points at the last row
	 * added.
	 */
	private HashMap<String, String> item;
	
	public TextView date_dis=null, order_place=null;
	public String sTitle, notex, pricex;
	public String src2, time_part, time_range_s, time_range_e;	
	public String bhp_art_date, bhp_art_3cata, bhp_art_title, bhp_art_link, bhp_order_week;
	Button btn6;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.main_butler_ds_4aonline);

		// Every extra is read through getExtras(), so the intent must carry a bundle. A key
		// missing from that bundle leaves the matching field null rather than failing.
		Intent intent = getIntent();
		g_ktype = (String)intent.getExtras().get("ktype");
		g_ktype2 = (String)intent.getExtras().get("ktype2");
		g_sid = (String)intent.getExtras().get("sid");
		g_sname = (String)intent.getExtras().get("sname");
		g_sloc = (String)intent.getExtras().get("sloc");
		g_stel = (String)intent.getExtras().get("stel");
		g_spay = (String)intent.getExtras().get("spay");
		g_spic = (String)intent.getExtras().get("spic");
		g_surl = (String)intent.getExtras().get("surl");
		g_sfb = (String)intent.getExtras().get("sfb");			
		g_opentime = (String)intent.getExtras().get("opentime");
		g_slogi = (String)intent.getExtras().get("slogi");
		g_snote = (String)intent.getExtras().get("snote");
		g_sgmaplo = (String)intent.getExtras().get("sgmaplo");
		g_sgmapla = (String)intent.getExtras().get("sgmapla");		
		
	
		g_kupon1 = (String)intent.getExtras().get("kupon1");
		g_kupon2 = (String)intent.getExtras().get("kupon2");
		g_pcata1 = (String)intent.getExtras().get("pcata1");
		g_pname1 = (String)intent.getExtras().get("pname1");
		g_svid = (String)intent.getExtras().get("svid");
		
		g_online_disc = (String)intent.getExtras().get("online_disc");
		g_shop_disc = (String)intent.getExtras().get("shop_disc");
		g_pid = (String)intent.getExtras().get("pid");
		g_pimg= (String)intent.getExtras().get("pimg");
		g_punit= (String)intent.getExtras().get("punit");
		g_pstate= (String)intent.getExtras().get("pstate");
		g_pprice = (String)intent.getExtras().get("pprice");
		g_pexp = (String)intent.getExtras().get("pexp");
		g_pcount = (String)intent.getExtras().get("pcount");
		
		g_sale_on= (String)intent.getExtras().get("sale_on");
		g_sale_sh= (String)intent.getExtras().get("sale_sh");
		g_freight_cost = (String)intent.getExtras().get("freight_cost");

        mListView =(ListView) findViewById(R.id.main_butler_art_3detail_listview1);
        // The header is added before setAdapter is called further down, the order that older
        // platform versions require.
        LayoutInflater lInflater = LayoutInflater.from(this);
        View listTitle = lInflater.inflate(R.layout.main_butler_art_3detail_list_title, null);
    	mListView.addHeaderView(listTitle);

    	TextView t1= (TextView)findViewById(R.id.main_butler_ds_shopname);
    	t1.setText(g_sname);
    	TextView t2= (TextView)findViewById(R.id.main_butler_ds_shoplocation);
    	t2.setText(g_sloc);
    	TextView t3= (TextView)findViewById(R.id.main_butler_ds_shoptel);
    	t3.setText(g_stel);
    	TextView t4= (TextView)findViewById(R.id.main_butler_ds_pay);
    	t4.setText(g_spay);
    	TextView t5= (TextView)findViewById(R.id.main_butler_ds_shipping);
    	t5.setText(g_slogi);
    	TextView t6= (TextView)findViewById(R.id.main_butler_ds_time);
    	t6.setText(g_opentime);
    	TextView t7= (TextView)findViewById(R.id.main_butler_ds_shopnote);
    	t7.setText(g_snote);
    	TextView t9= (TextView)findViewById(R.id.main_butler_ds_kupon);
    	// Only sale_on is shown. It is appended to a fixed label, so a null value prints as the
    	// text null.
    	t9.setText("線上優惠："+g_sale_on);

		// Binds the sname key of each row to the single text view in the row layout; the other
		// keys stay in the row map without a view.
		mSimpleAdapter	=	new SpecialAdapter(Myfare_butler_ds_4aonline.this,
					mList,
					R.layout.main_butler_hsr_time,
					new String[]			{ "sname"}, 
					new int[]				{ R.id.main_butler_hsr_time_list_textView1});
		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);	

        // The fetch runs asynchronously, so the list starts empty and fills when OnSuccess runs on
        // the UI thread. g_ktype2 is appended to the query without encoding.
        getData(MyfareStartup.location_str+"/mobile_and/get_vender_list.php?type_cls="+g_ktype2);	

        btn6 = (Button) findViewById(R.id.main_butler_ds_shoplist_btn);
        // Opens another screen with slcode set to 4 and waits for a result, which onActivityResult
        // handles.
        btn6.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Myfare_butler_ds_4aonline.this,Myfare_butler_ds_8shoplist.class);
				intent.putExtra("slcode", "4");	
		    	startActivityForResult(intent, 0);
			}
        });

        	        ImageButton lBtnOK4 = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn2);
        	        // Forwards the shop fields to the next screen. Unlike the url and fb buttons,
        	        // it sends neither surl2 nor mode, and none of the product fields.
        	        lBtnOK4.setOnClickListener(new View.OnClickListener() {
        	        public void onClick(View v) {
        				Intent intent = new Intent(Myfare_butler_ds_4aonline.this, Myfare_butler_ds_5pcata.class);
        	     		intent.putExtra("ktype", g_ktype);
        				intent.putExtra("ktype2", g_ktype2);
        	     		intent.putExtra("sid", g_sid);
            	     	intent.putExtra("sname", g_sname);
        				intent.putExtra("sloc", g_sloc);
                     	intent.putExtra("stel", g_stel);
        				intent.putExtra("spay", g_spay);
        				intent.putExtra("spic", g_spic);
        				intent.putExtra("surl", g_surl);
       	    			intent.putExtra("sfb", g_sfb);
    	     			intent.putExtra("opentime", g_opentime);
 					intent.putExtra("slogi", g_slogi);
 					intent.putExtra("snote", g_snote);
    	    			intent.putExtra("sgmaplo", g_sgmaplo);
	    	    		intent.putExtra("sgmapla", g_sgmapla);

	    	     		intent.putExtra("kupon1", g_kupon1);
    	     			intent.putExtra("kupon2", g_kupon2);
 					intent.putExtra("freight_cost", g_freight_cost);
        				Myfare_butler_ds_4aonline.this.startActivityForResult(intent,0);
        	        }
        	        });

        		ImageButton urlBtn= (ImageButton) findViewById(R.id.main_butler_ds_url);
        		// The server may send the literal text null, so both that and the empty string
        		// count as no address. In those cases the button gets the disabled image and no
        		// click listener.
        		if ("null".equals(g_surl)){
        			urlBtn.setImageResource(R.drawable.url_no); 
        		}else if ("".equals(g_surl)){
        			urlBtn.setImageResource(R.drawable.url_no); 
        		}else{
        			urlBtn.setImageResource(R.drawable.butler_ds_url5); 
        			urlBtn.setOnClickListener(new View.OnClickListener() {
        				public void onClick(View v) {
        					// surl2 carries the address the web screen should open. The url button
        					// copies surl into it and the fb button copies sfb, and mode tells the
        					// two cases apart.
        					g_surl2=g_surl;
    	 					Intent intent = new Intent(Myfare_butler_ds_4aonline.this, Myfare_butler_ds_13webview.class);
	    	 	     		intent.putExtra("ktype", g_ktype);
	    	 				intent.putExtra("ktype2", g_ktype2);
    	     					intent.putExtra("sid", g_sid);
	    	     				intent.putExtra("sname", g_sname);
	    	    				intent.putExtra("sloc", g_sloc);
		     				intent.putExtra("stel", g_stel);
	    	    				intent.putExtra("spay", g_spay);
   	    					intent.putExtra("spic", g_spic);
    	     					intent.putExtra("surl2", g_surl2);
    	     					intent.putExtra("surl", g_surl);
	    	     				intent.putExtra("sfb", g_sfb);
	    	     				intent.putExtra("opentime", g_opentime);
	    	     				intent.putExtra("slogi", g_slogi);
    	     					intent.putExtra("snote", g_snote);
	    	     				intent.putExtra("sgmaplo", g_sgmaplo);
	    	     				intent.putExtra("sgmapla", g_sgmapla);
	    	     				intent.putExtra("kupon1", g_kupon1);
	    	     				intent.putExtra("kupon2", g_kupon2);
	    	     				intent.putExtra("freight_cost", g_freight_cost);
	    	     				intent.putExtra("mode","url");
	    	     				startActivityForResult(intent,0);
        				}
        			});
        		}	    	     		

        		ImageButton fbBtn= (ImageButton) findViewById(R.id.main_butler_ds_fb);
        		// Same rule as the url button: the literal text null or an empty string leaves the
        		// button without a listener.
        		if ("null".equals(g_sfb)){
        			fbBtn.setImageResource(R.drawable.fb_no); 
        		}else if ("".equals(g_sfb)){
        			fbBtn.setImageResource(R.drawable.fb_no); 
        		}else{
        			fbBtn.setImageResource(R.drawable.butler_ds_fb5); 
        			fbBtn.setOnClickListener(new View.OnClickListener() {
        				public void onClick(View v) {
        					// Writes the shared field surl2, so it holds the value from whichever
        					// of the two buttons was pressed last.
        					g_surl2=g_sfb;
    	 					Intent intent = new Intent(Myfare_butler_ds_4aonline.this, Myfare_butler_ds_13webview.class);
	    	 	     		intent.putExtra("ktype", g_ktype);
	    	 				intent.putExtra("ktype2", g_ktype2);
    	     					intent.putExtra("sid", g_sid);
	    	     				intent.putExtra("sname", g_sname);
	    	    				intent.putExtra("sloc", g_sloc);
	    	    				intent.putExtra("stel", g_stel);
	    	    				intent.putExtra("spay", g_spay);
	    	    				intent.putExtra("spic", g_spic);
	    	    				intent.putExtra("surl", g_surl);
	    	     				intent.putExtra("surl2", g_surl2);
	    	    				intent.putExtra("sfb", g_sfb);
	    	     				intent.putExtra("opentime", g_opentime);
	    	     				intent.putExtra("slogi", g_slogi);
    	     					intent.putExtra("snote", g_snote);
	    	     				intent.putExtra("sgmaplo", g_sgmaplo);
	    	     				intent.putExtra("sgmapla", g_sgmapla);
	    	     				intent.putExtra("kupon1", g_kupon1);
	    	     				intent.putExtra("kupon2", g_kupon2);
	    	     				intent.putExtra("freight_cost", g_freight_cost);
	    	     				intent.putExtra("mode","fb");
        					startActivityForResult(intent,0);
        				}
        			});
        		}

        		ImageButton mapBtn= (ImageButton) findViewById(R.id.main_butler_ds_map);
        		// The test uses the location text, not the coordinates, so a shop with an address
        		// but empty coordinates still gets an active map button.
        		if ("null".equals(g_sloc)){
        			mapBtn.setImageResource(R.drawable.no_map); 
        		}else if ("".equals(g_sloc)){
        			mapBtn.setImageResource(R.drawable.no_map);
        		}else{
        			mapBtn.setImageResource(R.drawable.butler_ds_map5);        			
        			mapBtn.setOnClickListener(new View.OnClickListener() {
        				public void onClick(View v) {
		 					Intent intent = new Intent(Myfare_butler_ds_4aonline.this, Myfare_webView2.class);
	    					// The map page takes every field in one id parameter, joined by '='.
	    					// Location, phone and surl are URL-encoded; the coordinates go
	    					// in as they are. For example, "A B", "123", "u", "1", "2" gives
	    					// id=A+B=123=u=1=2.
	    					intent.putExtra("url",MyfareStartup.location_str+"/mobile_and/androidmap.php?id="+URLEncoder.encode(g_sloc)+"="+URLEncoder.encode(g_stel)+"="+URLEncoder.encode(String.valueOf(g_surl))+"="+g_sgmaplo+"="+g_sgmapla);
		    	    		startActivityForResult(intent,0);					
        				}
        			});
        			
        		}	
	}

	/**
	 * Each call starts a new background fetch. Each RemoteProc shows its own progress dialog and
	 * hands the body to callback.
	 */
	public void getData(String url) {
        new RemoteProc(Myfare_butler_ds_4aonline.this, callback).execute(url);     	
    }

    /**
     * Shows an alert with one button that only closes it. Any exception while building or showing
     * it, such as toString on a null title or message, is swallowed, so the call never throws.
     */
    public void ShowDialog(String sTitle,String sMessage) {
        final String titlea,messagea;

     try{	
        titlea=sTitle;
        messagea=sMessage;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(Myfare_butler_ds_4aonline.this);
        builder.setTitle(titlea.toString());
        builder.setMessage(messagea.toString());
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });       

        builder.show();
      } catch (Exception e){
    	}    	     
     
    }

	/**
	 * Handles fetch results on the UI thread. OnSuccess clears mList first, so a reply whose func
	 * is not vender_list leaves the list data empty. The picture download starts for every reply
	 * that parses, before func is checked.
	 */
	HttpCallback callback = new HttpCallback() {
		@Override
        public void OnSuccess(String response) throws JSONException {
			mList.clear();
            JSONObject jObject = new JSONObject(response);
			String func = jObject.getString("func");
			
			// The picture address repeats g_sid; for example, sid 17 gives the base address
			// followed by /firm/17/17.
			src2=MyfareStartup.location_str+"/firm/"+g_sid+"/"+g_sid;
    		HashMap<String,String> hashmap = new HashMap<String,String>();
    		

    		// The tag holds a cleaned copy of the address, with every ../ removed and the result
    		// trimmed, but the download below is given src2 as built.
    		String imageUrl2 = src2.replace("../", "");	
    		ImageView thumb_image=(ImageView)findViewById(R.id.main_butler_art_3detail_jpgview1);
    		thumb_image.setTag(imageUrl2.trim());
    		new DownloadImageTask((ImageView) findViewById(R.id.main_butler_art_3detail_jpgview1)).execute(src2);									
			
			if (func.equals("vender_list")) {								
				// data is itself a JSON string, so it is parsed a second time into an array. Each
				// element must carry vtitle, vaddr, vphone, glong and lat, or getString throws.
				JSONArray jsonResult = new JSONArray(jObject.getString("data"));
				try {
				 for (int i = 0; i < jsonResult.length(); i++) {
	    			JSONObject jObject_ds = jsonResult.getJSONObject(i);

	    				item		= new HashMap<String, String>();						
	    				item.put("sname", jObject_ds.getString("vtitle"));
	    				item.put("sloc", jObject_ds.getString("vaddr"));
	    				item.put("stel", jObject_ds.getString("vphone"));
	    				item.put("sgmaplo", jObject_ds.getString("glong"));
	    				item.put("sgmapla", jObject_ds.getString("lat"));
	    				
	    				mList.add(item);
					}
				} finally {
				mSimpleAdapter.notifyDataSetChanged();
				}
		           }	

		}

		@Override
		public void onFail() {
			// Reached when the fetch gave no usable body or when OnSuccess threw something other
			// than a JSONException.
			ShowDialog("系統提示", "無法連線請確認網路連線!");


		}
	};

	/**
	 * Runs one GET off the UI thread. The dialog is created in the constructor, shown in
	 * onPreExecute and dismissed in onPostExecute, so one instance serves one execute call.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {

	HttpCallback callback = null;
	private Context context;
        public static final int DIALOG_DOWNLOAD_PROGRESS = 0; // Progress Dialog
        private ProgressDialog mProgressDialog;

        public RemoteProc(Context context, HttpCallback callback) {
        	this.context = context;
        	this.callback = callback;
        	
        	// Horizontal style with a maximum of 100, but doInBackground never calls
        	// publishProgress, so the bar stays at zero during the fetch.
        	mProgressDialog = new ProgressDialog(this.context);
            mProgressDialog.setMessage("處理中...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);            
            mProgressDialog.setCancelable(true);          
        }

        /**
         * Before starting background thread Show Progress Bar Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
    		mProgressDialog.show();

        }

        /**
         * Fetches the URL in the background; returns null unless the status is 200
         * */
        @Override
        protected String doInBackground(String... f_url) {

        	String response = null;
    		// Only the first argument is used; it is trimmed before the request and written to the
    		// debug log.
    		HttpGet httpGet = new HttpGet(f_url[0].trim());
    		Log.d("DEBUG", f_url[0].trim());
    		HttpResponse httpResponse = null;
    		HttpClient client = new DefaultHttpClient();
    		try {
    			httpResponse = client.execute(httpGet);    			
    			if (httpResponse.getStatusLine().getStatusCode() == 200) {
    				response = EntityUtils.toString(httpResponse.getEntity());
    				}
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			// A new client is made for each call, and the finally block shuts it down whether
    			// the request succeeds, returns another status or throws.
    			client.getConnectionManager().shutdown();
    		}
    		return response;            
    		
         }

        /**
         * Updating progress bar
         * */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
        	
        mProgressDialog.setProgress(Integer.parseInt(progress[0]));            
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String response) {
        	
        	
	        try{
	        	 // Dismissing runs in its own try, so a failure there cannot stop the callback
	        	 // from running.
	        	 mProgressDialog.dismiss();
	        	 mProgressDialog = null;	        	
	        }catch (Exception e){
	        	 
	        }
	    	
	        try{
				  // A null response, from a non-200 status or an exception, throws at equals and
				  // lands in the outer catch. So both null and empty bodies end in onFail. A
				  // JSONException from OnSuccess is only logged, and no failure dialog appears for
				  // it.
				  if(!response.equals("")){	        		
					try {
						callback.OnSuccess(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}  				
				  }else{
					callback.onFail();
				  }
	        }catch (Exception e){
	        	callback.onFail();
	        }        }

    }	    	    

	/**
	 * getView returns the row view built by SimpleAdapter unchanged, so rows look the same as with
	 * a plain SimpleAdapter.
	 */
	public class SpecialAdapter extends SimpleAdapter {

	   private int[] colors = new int[] { 0x0000FF, 0xD00000FF };

	   public SpecialAdapter(Context context,
			   	List<HashMap<String, String>> items,
			   	int resource, 
			   	String[] from,
			   	int[] to) {

	     super(context, items, resource, from, to);

	     }

	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) {

		   View view = super.getView(position, convertView, parent);
    
		   HashMap<String, String> item = mList.get(position);
		   return view;

	   }

	}

	@SuppressWarnings({ "unused", "deprecation" })
	protected Bitmap scaleImg(Bitmap input,  int newWidth, int newHeight){
		int width = input.getWidth();
		int height = input.getHeight();
		float scaleWidth = (float) newWidth/width;
		float scaleHeight = (float) newHeight/height;
		Matrix oMatrix = new Matrix();
		
		oMatrix.postScale(scaleWidth, scaleHeight);
		Bitmap OutputImg = Bitmap.createBitmap(input,0,0,width, height, oMatrix,true);
		return OutputImg;
	}	

/**
 * Loads one bitmap from a URL off the UI thread and sets it on the view given to the constructor.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
 ImageView bmImage;

 public DownloadImageTask(ImageView bmImage) {
     this.bmImage = bmImage;
 }

 protected Bitmap doInBackground(String... urls) {
     String urldisplay = urls[0];
     Bitmap mIcon11 = null;
     InputStream in = null;
     // decodeStream returns null for data it cannot decode, and a network failure also leaves the
     // result null. Either way onPostExecute sets null on the view, leaving it without an image.
     try {
         in = new URL(urldisplay).openStream();
         mIcon11 = BitmapFactory.decodeStream(in);
     } catch (Exception e) {
         Log.e("Error", e.getMessage());
         e.printStackTrace();
     } finally {
         // The stream is closed only if opening succeeded, and errors while closing are ignored.
         if (in != null) {
             try { in.close(); } catch (Exception ignored) { }
         }
     }
     return mIcon11;
 }

 protected void onPostExecute(Bitmap result) {
	    try {		
            bmImage.setImageBitmap(result);	    
		    } catch (Exception e) {
		
		    }	     
	 }
 }	

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
			
	if(resultCode == 2){
		setResult(2);   
		finish();
	}
	if(resultCode == 3){  
		finish();				
	}
}
}
