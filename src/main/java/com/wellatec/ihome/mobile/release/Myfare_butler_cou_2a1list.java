/*
 * Shows a coupon list for one of four categories, chosen by the "cata1" extra of the launching
 * Intent, and opens a detail screen for the tapped coupon. onCreate reads login values from the
 * "MYFARE_MOBILE" preferences, builds a request URL and starts RemoteProc. RemoteProc fetches the
 * JSON on a background thread and hands the text to the shared callback on the main thread. The
 * callback filters entries by category into mList, which SpecialAdapter draws, and sets pcount1;
 * both the adapter and the click handler read pcount1 to tell real rows from the single
 * placeholder row. A result code of 2 from the detail screen is passed back up and closes this
 * screen too, and DownloadImageTask fetches and downsamples a picture into an ImageView whose tag
 * holds its URL.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_cou_2a1list extends Activity {
	
	
	//Acivity些變數
	public String cname,hid,comid,uident,user_type,iintid;
	public String order_time_choice,bhr_order_place1,bhr_order_place2;
	public String bhr_order_cata,bhr_order_week,bhr_order_3cata;
	public String bhr_order_time_range_s,bhr_order_time_range_e;
	/**
	 * Category code "1" to "4". It picks the header background, the server query, the callback's
	 * filter, and the row text and icon rules.
	 */
	public String g_cata1;
	
	public String art_date,art_title,art_link;
	public String art_date2,art_title2,art_link2;
	
	
	//客製化廣告列表及延伸的變數
	private ArrayList<HashMap<String,String>> mList = new ArrayList<HashMap<String,String>>();
	/**
	 * Scratch map used by the callback. Each JSON entry gets a new instance, so maps already
	 * placed in mList are not changed by later entries.
	 */
	private HashMap<String,String> item;
	private ListView mListView;	
	/**
	 * Values of the last tapped row, copied from its map in the click handler and passed on as
	 * Intent extras.
	 */
	public  String g_aid,g_vid,g_vname,g_pid,g_pitem,g_pname,g_pprice,g_atype,g_s_datetime,g_e_datetime;
	public  String g_acount,g_distype,g_disprice,g_pic_link,g_remark,g_podcast,g_podcast_place,g_qrcode_link;
	public  String g_c_date,g_cstate;
	
	/**
	 * g_datetype is only refreshed when the tapped row's favorite is "YES", so otherwise it keeps
	 * the value from an earlier tap. It is not sent in that case.
	 */
	public  String g_favorite,g_datetype;  //for favorite
	
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_butler_cou_2a1list);
        
        // Preference Instance, 读取參數
    	SharedPreferences preferences = this.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
        uident = preferences.getString("uident","");
        cname = preferences.getString("cname","");
        hid = preferences.getString("hid","");
        comid= preferences.getString("comid", "");
    	user_type = preferences.getString("uident","");
    	iintid=preferences.getString("iintid", "");
        
    	// The Intent must carry extras with a "cata1" string. With no extras or no such key, the
    	// equals call below throws and onCreate fails.
    	Bundle myBundle5  = this.getIntent().getExtras();
    	g_cata1 = (String) myBundle5.get("cata1");
 
    	// Only codes "1" to "4" change the header background. Any other code keeps the layout's
    	// own background and matches no branch in the callback, so every entry is skipped and only
    	// the placeholder row is listed.
    	if(g_cata1.equals("1")) {
    		LinearLayout myLinearLayout = (LinearLayout)findViewById(R.id.myLinearLayout);
    		myLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.focus_top));	
    	}
    	else if(g_cata1.equals("2")) {
    		LinearLayout myLinearLayout = (LinearLayout)findViewById(R.id.myLinearLayout);
    		myLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.limitc_top));	
    	}
    	else if(g_cata1.equals("3")) {
    		LinearLayout myLinearLayout = (LinearLayout)findViewById(R.id.myLinearLayout);
    		myLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.limitt_top));	
    	}
    	else if(g_cata1.equals("4")) {
    		LinearLayout myLinearLayout = (LinearLayout)findViewById(R.id.myLinearLayout);
    		myLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.purses_top));	
    	}
        
        mListView = (ListView) findViewById(R.id.main_butler_art_2cata_listview1);
        //over head view for listview
  		LayoutInflater inflater = LayoutInflater.from(this);
  		// The title row is added as a list header before setAdapter, which older Android versions
  		// require. It takes list position 0, so data row i sits at list position i+1.
  		View preView = inflater.inflate(R.layout.main_butler_cou_2a1list_list_title, null);
  		mListView.addHeaderView(preView);	
        
  		
  		// The category goes to the server as "type". iintid and comid come from preferences and
  		// are empty strings if those keys were never saved.
  		String url_str=MyfareStartup.location_str + "/mobile_and/get_coupons_record.php?type="+g_cata1+"&iintid="+iintid+"&comid="+comid;	
  		// The request runs while onCreate continues. The callback touches mSimpleAdapter only from
  		// onPostExecute on the main thread, which cannot run before onCreate returns, so the
  		// adapter assigned below already exists by then.
  		getData(url_str);	  		
  		
        // Only "vname" is bound by the base adapter. SpecialAdapter.getView returns its own view
        // and sets both text lines itself.
        mSimpleAdapter = new SpecialAdapter(this,
         mList, 

        R.layout.main_butler_cou_2a1list_list,
        			new String[] {"vname"},
            		new int[] {R.id.main_butler_hsr_route_list_textView1});
        
        
      mListView.setItemsCanFocus(true);
      
        mListView.setAdapter(mSimpleAdapter);
    	mListView.setTextFilterEnabled(true);   
    	
    	
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					// The header row maps to no data, so tapping it gives null here and the
					// resulting exception is swallowed by the catch below. Data rows return the
					// HashMap that the callback put into mList.
					HashMap<?, ?> m = (HashMap<?, ?>) parent.getItemAtPosition(position);
			        // pcount1 is 0 before the first load and while the placeholder is the only
			        // row, so taps in those states open nothing.
			        if(pcount1>0){
			        	
			        	g_aid=(String)m.get("aid");
			        	g_vid=(String)m.get("vid");
			        	g_vname=(String)m.get("vname");
			        	
			        	g_pid=(String)m.get("pid");
			        	g_pitem=(String)m.get("pitem");
			        	g_pname=(String)m.get("pname");
			        	g_pprice=(String)m.get("pprice");
			        	g_atype=(String)m.get("atype");
			        	g_s_datetime=(String)m.get("s_datetime");
			        	g_e_datetime=(String)m.get("e_datetime");
			        	
			        	g_acount=(String)m.get("acount");
			        	g_distype=(String)m.get("distype");
			        	g_disprice=(String)m.get("disprice");
			        	g_pic_link=(String)m.get("pic_link");

			        	g_remark=(String)m.get("remark");
			        	g_podcast=(String)m.get("podcast");
			        	g_podcast_place=(String)m.get("podcast_place");
			        	g_qrcode_link=(String)m.get("qrcode_link");
			        	g_c_date=(String)m.get("c_date"); 
			        	g_cstate=(String)m.get("cstate"); 
			        	
			        	
			        	// favorite
			        	g_favorite=(String)m.get("favorite"); //收藏
			        	// Rows built by the callback always carry "favorite", and every category
			        	// "4" row says "YES".
			        	if(g_favorite.equals("YES")) {		
			        		g_datetype=(String)m.get("datetype");  //收藏類別
			        	}
			        	
			        	
		    			Intent intent = new Intent();
		    			intent.setClass(Myfare_butler_cou_2a1list.this, Myfare_butler_cou_3a1detail.class);
		    			intent.putExtra("cata1", g_cata1);			
		    			intent.putExtra("aid", g_aid);
		    			intent.putExtra("vid", g_vid);	
		    			intent.putExtra("vname", g_vname);
		    			intent.putExtra("pname", g_pname);	
		    			intent.putExtra("pid", g_pid);
		    			intent.putExtra("pitem", g_pitem);
		    			intent.putExtra("pprice", g_pprice);				
		    			intent.putExtra("atype", g_atype);
		    			intent.putExtra("s_datetime", g_s_datetime);
		    			intent.putExtra("e_datetime", g_e_datetime);				   			
		    			intent.putExtra("acount", g_acount);
		    			intent.putExtra("distype", g_distype);	
		    			intent.putExtra("disprice", g_disprice);
		    			intent.putExtra("pic_link", g_pic_link);				
		    			intent.putExtra("remark", g_remark);
		    			intent.putExtra("podcast", g_podcast);	
		    			intent.putExtra("podcast_place", g_podcast_place);
		    			intent.putExtra("qrcode_link", g_qrcode_link);	
		    			intent.putExtra("c_date", g_c_date);	
		    			intent.putExtra("cstate", g_cstate);
		    			
		    			intent.putExtra("favorite", g_favorite); //收藏
		    			if(g_favorite.equals("YES")) {	
		    				intent.putExtra("datetype", g_datetype);  //收藏類別
		    			}
		    					
		    			// Request code 0 is used. onActivityResult reacts only to result code 2,
		    			// whatever the request code.
		    			startActivityForResult(intent, 0);				        		
			        }
			      		
		        }
		        catch(Exception e){}	
			}
		});
    	
    }    
    
    //取得JSON字串的值
    public void getData(String param){
    	// Each call starts a new task with its own progress dialog. The shared callback clears and
    	// refills mList, so a later call replaces the earlier rows.
    	new RemoteProc(this,callback).execute(param);
    }   
    /**
     * Callback used by RemoteProc: OnSuccess parses the response and rebuilds the list, and onFail
     * shows a connection error dialog. A JSONException thrown from OnSuccess goes back to
     * RemoteProc, which then calls onFail.
     */
    HttpCallback callback = new HttpCallback(){
		public void OnSuccess(String jsonStr) throws JSONException {
			// mList is cleared before parsing. If parsing stops partway, the list holds only the
			// entries added so far, and notifyDataSetChanged below is not reached.
			mList.clear();   //清空list
			JSONObject jsonObject = null;
		 	jsonObject = new JSONObject(jsonStr);		
			String jdata1;
		
		
		// A missing "func" key throws and ends in onFail. Any "func" value other than
		// "coupons_list" adds no rows and leaves pcount1 unchanged.
		if(jsonObject.getString("func").equals("coupons_list")){			
				jdata1 = jsonObject.getString("data");				
			    JSONArray json = new JSONArray(jdata1);	    					 
			    for(int i=0;i<json.length();i++) {
			        // getString throws JSONException when a key is missing. One incomplete entry
			        // ends the whole parse, and RemoteProc prints it and calls onFail.
			        JSONObject coupon = json.getJSONObject(i);		          
			        item = new HashMap<String,String>();
		        	
		        	if(g_cata1.equals("1")) 	{
		        	// Category "1" keeps an entry when podcast is "1" or distype is "0"; for
		        	// example, podcast "0" with distype "8" is dropped. The server keys "price",
		        	// "sdate", "edate" and "cdate" are stored under pprice, s_datetime, e_datetime
		        	// and c_date, the names the rest of this screen reads.
		        	if(coupon.getString("podcast").equals("1")||coupon.getString("distype").equals("0")) {
			       			item.put("aid",coupon.getString("aid"));
			       			item.put("vid",coupon.getString("vid"));
			       			item.put("vname",coupon.getString("vname"));
			       			
			       			item.put("pid",coupon.getString("pid"));
			       			item.put("pitem",coupon.getString("pitem"));
			       			item.put("pname",coupon.getString("pname"));
			       			item.put("pprice",coupon.getString("price"));
			       			item.put("atype",coupon.getString("atype"));
			       			
			       			item.put("s_datetime",coupon.getString("sdate"));
			       			item.put("e_datetime",coupon.getString("edate"));
			       			item.put("acount",coupon.getString("acount"));
			       			item.put("distype",coupon.getString("distype"));
			       			item.put("disprice",coupon.getString("disprice"));
			       			
			       			item.put("pic_link",coupon.getString("pic_link"));
			       			item.put("remark",coupon.getString("remark"));
			       			item.put("podcast",coupon.getString("podcast"));
			       			item.put("podcast_place",coupon.getString("podcast_place"));
			       			item.put("qrcode_link",coupon.getString("qrcode_link"));
			       			
			       			item.put("c_date",coupon.getString("cdate"));
			       			item.put("cstate",coupon.getString("cstate")); //電子兌換券狀態
			       			   			
			       			item.put("favorite",coupon.getString("favorite")); //收藏
			       			// datetype is read only for favorites, so a non-favorite entry may
			       			// omit it without stopping the parse.
			       			if(coupon.getString("favorite").equals("YES")) { //收藏類別
			       				item.put("datetype",coupon.getString("datetype")); 
			       			}
		        	}   
		        }
		        	
		        else if(g_cata1.equals("2")) { 
		        	// Category "2" drops entries whose acount is exactly the string "0". Any other
		        	// text, such as "00" or an empty string, is kept.
		        	if(!coupon.getString("acount").equals("0"))  {
			       			item.put("aid",coupon.getString("aid"));
			       			item.put("vid",coupon.getString("vid"));
			       			item.put("vname",coupon.getString("vname"));
			       			
			       			item.put("pid",coupon.getString("pid"));
			       			item.put("pitem",coupon.getString("pitem"));
			       			item.put("pname",coupon.getString("pname"));
			       			item.put("pprice",coupon.getString("price"));
			       			item.put("atype",coupon.getString("atype"));
			       			
			       			item.put("s_datetime",coupon.getString("sdate"));
			       			item.put("e_datetime",coupon.getString("edate"));
			       			item.put("acount",coupon.getString("acount"));
			       			item.put("distype",coupon.getString("distype"));
			       			item.put("disprice",coupon.getString("disprice"));
			       			
			       			item.put("pic_link",coupon.getString("pic_link"));
			       			item.put("remark",coupon.getString("remark"));
			       			item.put("podcast",coupon.getString("podcast"));
			       			item.put("podcast_place",coupon.getString("podcast_place"));
			       			item.put("qrcode_link",coupon.getString("qrcode_link"));
			       			
			       			item.put("c_date",coupon.getString("cdate"));
			       			item.put("cstate",coupon.getString("cstate")); //電子兌換券狀態
			       			
			       			item.put("favorite",coupon.getString("favorite")); //收藏
			       			if(coupon.getString("favorite").equals("YES")) { //收藏類別
			       				item.put("datetype",coupon.getString("datetype")); 
			       			}
		        	}
		        }
		        	
		        else if(g_cata1.equals("3")) { 
		        	// Category "3" keeps only entries whose atype is "1".
		        	if(coupon.getString("atype").equals("1"))  {
			       			item.put("aid",coupon.getString("aid"));
			       			item.put("vid",coupon.getString("vid"));
			       			item.put("vname",coupon.getString("vname"));
			       			
			       			item.put("pid",coupon.getString("pid"));
			       			item.put("pitem",coupon.getString("pitem"));
			       			item.put("pname",coupon.getString("pname"));
			       			item.put("pprice",coupon.getString("price"));
			       			item.put("atype",coupon.getString("atype"));
			       			
			       			item.put("s_datetime",coupon.getString("sdate"));
			       			item.put("e_datetime",coupon.getString("edate"));
			       			item.put("acount",coupon.getString("acount"));
			       			item.put("distype",coupon.getString("distype"));
			       			item.put("disprice",coupon.getString("disprice"));
			       			
			       			item.put("pic_link",coupon.getString("pic_link"));
			       			item.put("remark",coupon.getString("remark"));
			       			item.put("podcast",coupon.getString("podcast"));
			       			item.put("podcast_place",coupon.getString("podcast_place"));
			       			item.put("qrcode_link",coupon.getString("qrcode_link"));
	
			       			item.put("c_date",coupon.getString("cdate"));	
			       			item.put("cstate",coupon.getString("cstate")); //電子兌換券狀態
			       			
			       			item.put("favorite",coupon.getString("favorite")); //收藏
			       			if(coupon.getString("favorite").equals("YES")) { //收藏類別
			       				item.put("datetype",coupon.getString("datetype")); 
			       			}
		        	}
		        }
		        else if(g_cata1.equals("4")) { 
			       			// Category "4" keeps every entry and marks each one as a favorite
			       			// whatever the server says. Each entry must therefore carry
			       			// "datetype", or the parse stops.
			       			item.put("aid",coupon.getString("aid"));
			       			item.put("vid",coupon.getString("vid"));
			       			item.put("vname",coupon.getString("vname"));
			       			
			       			item.put("pid",coupon.getString("pid"));
			       			item.put("pitem",coupon.getString("pitem"));
			       			item.put("pname",coupon.getString("pname"));
			       			item.put("pprice",coupon.getString("price"));
			       			item.put("atype",coupon.getString("atype"));
			       			
			       			item.put("s_datetime",coupon.getString("sdate"));
			       			item.put("e_datetime",coupon.getString("edate"));
			       			item.put("acount",coupon.getString("acount"));
			       			item.put("distype",coupon.getString("distype"));
			       			item.put("disprice",coupon.getString("disprice"));
			       			
			       			item.put("pic_link",coupon.getString("pic_link"));
			       			item.put("remark",coupon.getString("remark"));
			       			item.put("podcast",coupon.getString("podcast"));
			       			item.put("podcast_place",coupon.getString("podcast_place"));
			       			item.put("qrcode_link",coupon.getString("qrcode_link"));
	
			       			item.put("c_date",coupon.getString("cdate"));	
			       			item.put("cstate",coupon.getString("cstate")); //電子兌換券狀態
			       			
			       			item.put("favorite","YES"); 
			       			item.put("datetype",coupon.getString("datetype")); 
		        }
		        	
		        	// entries filtered out above stay empty and are not listed
		        	if(!item.isEmpty()) {
		        		mList.add(item);
		        	}
	        
			}
			
			// pcount1 counts real coupon rows only. It is taken before the placeholder is added,
			// so it stays 0 when the placeholder is the only row.
			pcount1 = mList.size();	      
	        if (pcount1<=0){
	       	// The placeholder fills the row keys with the same marker text. The adapter shows its
	       	// own empty message instead of these values.
	       	item = new HashMap<String,String>();
	       	item.put("aid","-無資料-");
	       	item.put("vid","-無資料-");
	       	item.put("vname","-無資料-");
   	
	       	item.put("pid","-無資料-");
	       	item.put("pitem","-無資料-");
	       	item.put("pname","-無資料-");
	       	item.put("pprice","-無資料-");
	       	item.put("atype","-無資料-");
	       	item.put("s_datetime","-無資料-");
	       	item.put("e_datetime","-無資料-");
	       	item.put("acount","-無資料-");
	       	item.put("distype","-無資料-");
	       	item.put("disprice","-無資料-");
	       	item.put("pic_link","-無資料-");
	       	item.put("remark","-無資料-");
	       	item.put("podcast","-無資料-");
	       	item.put("podcast_place","-無資料-");
	       	item.put("qrcode_link","-無資料-");
	    	item.put("c_date","-無資料-");
			item.put("favorite","-無資料-");
	    	item.put("datetype","-無資料-");
	    	
	   		mList.add(item);}
	        // Redraws the list from mList. This must run on the main thread, which holds here
	        // because OnSuccess is called from onPostExecute.
	        mSimpleAdapter.notifyDataSetChanged();
	        
		}
		}
		
		public void onFail() {
			// Reached on a non-200 status, a network error, an empty body or a parse failure. No
			// placeholder row is added on this path.
			ShowDialog("系統提示","無法連線請確認網路連線!");
		}
	    };		       
	
  
	
	/**
	 * Fetches one URL as text with an HttpClient GET on a worker thread and reports to the
	 * callback on the main thread. A progress dialog is shown from onPreExecute until
	 * onPostExecute.
	 */
	public class RemoteProc extends android.os.AsyncTask<String, String, String> {
		HttpCallback callback = null;
		private ProgressDialog mProgressDialog;  
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;  
		private Context context;
		
		/**
		 * The dialog is built in the constructor, with a horizontal bar from 0 to 100. The user
		 * can cancel it with back, which hides the dialog but does not stop the request, since no
		 * cancel listener is set.
		 */
		public RemoteProc(Context context,HttpCallback callback){
			this.context = context;
			this.callback = callback;
			
			mProgressDialog = new ProgressDialog(context);  
			mProgressDialog.setMessage("處理中...");   
			mProgressDialog.setIndeterminate(false);  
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
		protected String doInBackground(String... url) {
			String value=null;

			// Only the first URL is used, and trim removes surrounding whitespace before the
			// request is built.
			HttpGet getURL = new HttpGet(url[0].trim());
			
			DefaultHttpClient client = new DefaultHttpClient();
			try{
				HttpResponse getres =  client.execute(getURL);
				// Any status other than 200, or any exception, leaves value null. The body is read
				// as text using the entity's charset, or the library default if it has none.
				if(getres.getStatusLine().getStatusCode() == 200){
				  value = EntityUtils.toString(getres.getEntity());
				  
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// The client is shut down on every path, after the body has already been read into
				// a String, so the returned text no longer needs the connection.
				client.getConnectionManager().shutdown();
			}
			return value;
		}
		@Override
		protected void onProgressUpdate(String... values) {
			// The first progress value must be a decimal integer; any other text throws
			// NumberFormatException.
			mProgressDialog.setProgress(Integer.parseInt(values[0]));
		}
		@Override
		protected void onPostExecute(String result) {
			try{
				// Dismissing first closes the progress dialog before the callback can open its own
				// error dialog. Any failure while dismissing is ignored.
				mProgressDialog.dismiss();  
				mProgressDialog = null;		
			}
			catch(Exception e){} 
			try{
				// A null result makes equals throw NullPointerException, which the outer catch
				// turns into onFail. A null, an empty string, a JSONException or any other
				// exception from OnSuccess all end in onFail.
				if(!result.equals("")){
					try {
						callback.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onFail();
					}
				}
				else{
					callback.onFail();
				}
			}
			catch(Exception e){
				callback.onFail();
			}	
		}
	}
	
    //客製化廣告列表
	private SpecialAdapter mSimpleAdapter;
	public String subitem1="";
	public String vname1="";
	public int pcount1=0;

	/**
	 * Row adapter that draws each coupon with a title, a subtitle built from its fields, and an
	 * icon chosen by category. It reads rows through both list and mList, which are the same
	 * object here because onCreate passes mList in.
	 */
	public class SpecialAdapter extends SimpleAdapter {
	 LayoutInflater mInflater;
	 private int[] colors = new int[] { 0x000000FF, 0xD00000FF };
	 private List<? extends Map<String, ?>> list;

	 Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();


	 public  SpecialAdapter( Context c, List<HashMap<String,String>>l, int resource, String[] from, int[] to){
		  super( c, l, resource, from, to);

		  mInflater = LayoutInflater.from( c);
		  list = l;
	 }

	 @Override
	 public View getView( int position, View convertView, ViewGroup parent) {
		  // The view built by the base call is not returned. Each row is a freshly inflated
		  // layout, so convertView is not reused and no state carries between rows through
		  // recycled views.
		  super.getView(position, convertView, parent);

	
		     HashMap<String,String> row = mList.get( position);
	
		     View v = mInflater.inflate(R.layout.main_butler_cou_2a1list_list, null);	 
		     
			 // All seven icons are decoded on every getView call, whichever one the row ends up
			 // using.
			 Bitmap mapImg_wow=BitmapFactory.decodeResource(getResources(),R.drawable.icon_wow);			 
			 Bitmap mapImg_free=BitmapFactory.decodeResource(getResources(),R.drawable.icon_free);
			 Bitmap mapImg_life=BitmapFactory.decodeResource(getResources(),R.drawable.icon_life);
			 Bitmap mapImg_makeup=BitmapFactory.decodeResource(getResources(),R.drawable.icon_makeup);
			 Bitmap mapImg_travel=BitmapFactory.decodeResource(getResources(),R.drawable.icon_travel);
			 Bitmap mapImg_food=BitmapFactory.decodeResource(getResources(),R.drawable.icon_food);
			 Bitmap mapImg_fashion=BitmapFactory.decodeResource(getResources(),R.drawable.icon_fashion);
		    				 	 		   
		    ImageView img1 = (ImageView) v.findViewById(R.id.main_butler_ds_img1);

		    
		    // vname1 and subitem1 are fields that keep their values across calls. A value not
		    // assigned during this call is the one left by the previous row drawn.
		    if(g_cata1.equals("1")) 	{		    	
			       	// pcount1 is 0 only when the placeholder is the sole entry, so this branch
			       	// shows the empty message in place of the placeholder's marker text.
			       	if(pcount1<=0)  {
			       		vname1="---尚無優惠活動---";
			       		subitem1="------------";
			       	}
			       	else   {	       	
			       		// For category "1", a podcast of "1" shows the wow icon; otherwise a
			       		// distype of "0" shows the free icon. Any other row keeps the layout's
			       		// default image.
			       		vname1 = list.get(position).get("vname").toString();			
			    		//填入圖片
				        if(list.get(position).get("podcast").toString().equals("1")) {
				        	img1.setImageBitmap(mapImg_wow);
				        }
				        else if(list.get(position).get("distype").toString().equals("0")) {
				        	img1.setImageBitmap(mapImg_free);	
				        }
				        
				    	// The subtitle joins pname with fixed wording. For example, with pname
				    	// "Tea": atype "1" and distype "0" give "Tea免費-限時供應", while atype "2",
				    	// distype "7" and acount "30" give "Tea7折優惠-限量30名".
				    	if(list.get(position).get("atype").toString().equals("1")) {
				    		if(list.get(position).get("distype").toString().equals("0")) {
					    		subitem1=list.get(position).get("pname").toString()+"免費-限時供應";
				    		}
				    		else {
				    			subitem1=list.get(position).get("pname").toString()+list.get(position).get("distype").toString()+"折-限時優惠";
				    		}
				    	}
				    	else if(list.get(position).get("atype").toString().equals("2")) {
				    		if(list.get(position).get("distype").toString().equals("0")) {
				    			subitem1=list.get(position).get("pname").toString()+"免費供應-限量"+list.get(position).get("acount").toString()+"名";
				    		}
				    		else {
				    			subitem1=list.get(position).get("pname").toString()+list.get(position).get("distype").toString()+"折優惠-限量"+list.get(position).get("acount").toString()+"名";
				    		}
				    	}		    				    	
			       	
			       	} 
			}   
		    else if(g_cata1.equals("2")) 	{
	
		       	if(pcount1<=0){
		       		vname1="---尚無優惠活動---";
		       		subitem1="------------";
		       	}
		       	else {	       	
		       		// Categories "2" and "3" pick the icon from pitem: "0" food, "1" life, "2"
		       		// makeup, "3" fashion, and "4" or any other value travel.
		       		vname1 = list.get(position).get("vname").toString();			
		    		//填入圖片
		        	if(list.get(position).get("pitem").toString().equals("0")) {
		        		img1.setImageBitmap(mapImg_food);
		        	}
		        	else if(list.get(position).get("pitem").toString().equals("1")) {
		        		img1.setImageBitmap(mapImg_life);
		        	}
		        	else if(list.get(position).get("pitem").toString().equals("2")) {
		        		img1.setImageBitmap(mapImg_makeup);  		
		        	}
		        	else if(list.get(position).get("pitem").toString().equals("3")) {
		        		img1.setImageBitmap(mapImg_fashion);  		
		        	}
		        	else if(list.get(position).get("pitem").toString().equals("4")) {
		        		img1.setImageBitmap(mapImg_travel);  		
		        	}
		        	else {
		        		img1.setImageBitmap(mapImg_travel);  		
		        	} 
		       		        	
		    		// Category "2" always uses the limited-quantity wording. For example, distype
		    		// "0" with acount "5" gives pname followed by "免費供應-限量5名".
		    		if(list.get(position).get("distype").toString().equals("0")) {
			    		subitem1=list.get(position).get("pname").toString()+"免費供應-限量"+list.get(position).get("acount").toString()+"名";
		    		}
		    		else {
		    			subitem1=list.get(position).get("pname").toString()+list.get(position).get("distype").toString()+"折優惠-限量"+list.get(position).get("acount").toString()+"名";
		    		}
		       	} 
			}
		    else if(g_cata1.equals("3")) 	{
		    	
		    	if(pcount1<=0){
		    		vname1="---尚無優惠活動---";
		    		subitem1="------------";
		    	}
		    	else   {	       	
		    		vname1 = list.get(position).get("vname").toString();			
		    		//填入圖片
		        	if(list.get(position).get("pitem").toString().equals("0")) {
		        		img1.setImageBitmap(mapImg_food);
		        	}
		        	else if(list.get(position).get("pitem").toString().equals("1")) {
		        		img1.setImageBitmap(mapImg_life);
		        	}
		        	else if(list.get(position).get("pitem").toString().equals("2")) {
		        		img1.setImageBitmap(mapImg_makeup);  		
		        	}
		        	else if(list.get(position).get("pitem").toString().equals("3")) {
		        		img1.setImageBitmap(mapImg_fashion);  		
		        	}
		        	else if(list.get(position).get("pitem").toString().equals("4")) {
		        		img1.setImageBitmap(mapImg_travel);  		
		        	}
		        	else {
		        		img1.setImageBitmap(mapImg_travel);  		
		        	}  
	        		
		    		// Category "3" always uses the time-limited wording, because the callback kept
		    		// only atype "1" entries for it.
		    		if(list.get(position).get("distype").toString().equals("0")) {
			    		subitem1=list.get(position).get("pname").toString()+"免費-限時供應";
		    		}
		    		else {
		    			subitem1=list.get(position).get("pname").toString()+list.get(position).get("distype").toString()+"折-限時優惠";
		    		}
		    	}	 
			}	
		    else if(g_cata1.equals("4")) 	{
		    	
		    	// Category "4" has its own empty message, used when the list holds no real coupon
		    	// rows.
		    	if(pcount1<=0){
		    		vname1="---尚無已收藏優惠券---";
		    		subitem1="------------";
		    	}
		    	else   {	  	    		
		    		// Category "4" checks podcast first, then a distype of "0", then falls back to
		    		// the pitem mapping of categories "2" and "3". Its subtitles follow the
		    		// category "1" rules.
		    		vname1 = list.get(position).get("vname").toString();			
		    		//填入圖片
		        	if(list.get(position).get("podcast").toString().equals("1")) {
		        		img1.setImageBitmap(mapImg_wow);
		        	}
		        	else if(list.get(position).get("distype").toString().equals("0")) {
		        		img1.setImageBitmap(mapImg_free);
		        	}
		        	else if(list.get(position).get("pitem").toString().equals("0")) {
		        		img1.setImageBitmap(mapImg_food);
		        	}
		        	else if(list.get(position).get("pitem").toString().equals("1")) {
		        		img1.setImageBitmap(mapImg_life);
		        	}
		        	else if(list.get(position).get("pitem").toString().equals("2")) {
		        		img1.setImageBitmap(mapImg_makeup);  		
		        	}
		        	else if(list.get(position).get("pitem").toString().equals("3")) {
		        		img1.setImageBitmap(mapImg_fashion);  		
		        	}
		        	else if(list.get(position).get("pitem").toString().equals("4")) {
		        		img1.setImageBitmap(mapImg_travel);  		
		        	}
		        	else {
		        		img1.setImageBitmap(mapImg_travel);  		
		        	}   	
			    		
			    	if(list.get(position).get("atype").toString().equals("1")) {
			    		if(list.get(position).get("distype").toString().equals("0")) {
				    		subitem1=list.get(position).get("pname").toString()+"免費-限時供應";
			    		}
			    		else {
			    			subitem1=list.get(position).get("pname").toString()+list.get(position).get("distype").toString()+"折-限時優惠";
			    		}
			    	}
			    	else if(list.get(position).get("atype").toString().equals("2")) {
			    		if(list.get(position).get("distype").toString().equals("0")) {
			    			subitem1=list.get(position).get("pname").toString()+"免費供應-限量"+list.get(position).get("acount").toString()+"名";
			    		}
			    		else {
			    			subitem1=list.get(position).get("pname").toString()+list.get(position).get("distype").toString()+"折優惠-限量"+list.get(position).get("acount").toString()+"名";
			    		}
			    	}    	
		    	}	
			}	

		     // textView1 gets the title and textView3 the subtitle. The row's content comes only
		     // from these two text views and img1.
		     TextView t21 = (TextView) v.findViewById(R.id.main_butler_hsr_route_list_textView1); 
		     t21.setText(vname1);
		
		     TextView t22 = (TextView) v.findViewById(R.id.main_butler_hsr_route_list_textView3);  		
		     t22.setText(subitem1);
		    			    
		     return v;
	    }
	}

    
  	//彈出視窗通用訊息
  	public void ShowDialog(String title, String Msg){
  		// Any exception while building or showing the dialog is swallowed, so the call never
  		// throws. The button only closes the dialog.
  		try{
  			new AlertDialog.Builder(this)
  			.setTitle(title.toString())
  			.setMessage(Msg.toString())
  		    .setPositiveButton("確定",  new DialogInterface.OnClickListener() {
  		        public void onClick(DialogInterface dialog, int whichButton) {	
  		    	}
  		    })
  		    .show();}
  		    catch(Exception e) {	}
  		    return;
  		}
	
	//下一頁回傳2時一併返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      
      // Result code 2 is forwarded as this screen's own result before it finishes. Any other code
      // leaves the screen open, and the list is not reloaded.
      if(resultCode==2)	{
    		setResult(2);
    		Myfare_butler_cou_2a1list.this.finish();
    	}  
       
    } 
    
    
    
   //宣告 ASYNCTASK(用來抓圖)
    public class DownloadImageTask extends AsyncTask<ImageView, String, Bitmap> 
	 {
		 /**
		  * Set on the worker thread in doInBackground and read in onPostExecute, which AsyncTask
		  * runs only after doInBackground has returned.
		  */
		 ImageView imageView = null;  
		 @Override
		 protected Bitmap doInBackground(ImageView... imageViews) 
		 {
			 this.imageView = imageViews[0];
			 // The ImageView's tag must hold the image URL as a String. The view itself is only
			 // updated later, on the main thread.
			 return download_Image((String)imageView.getTag());
		 }

		 @Override
		 protected void onPostExecute(Bitmap result)
		 {
			 try{
				 // A null bitmap from a failed download is still set, which clears the image.
				 // Exceptions here are ignored.
				 imageView.setImageBitmap(result);
			 }
			 catch(Exception e) {
			 }

		 }

		 //Decodes image and scales it to reduce memory consumption
		 private Bitmap download_Image(String url)
		 {
			 Bitmap bm = null;		 
			 try{
				 //Open a stream from the URL
				URL url_picture = new URL(url);
				// The image is read in two passes, each on its own connection: the first reads
				// only the size, and the second decodes the pixels, because the first stream has
				// already been consumed.
				URLConnection url_picconn = url_picture.openConnection();
				url_picconn.connect();

				//計算圖片大小
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				// With inJustDecodeBounds set, decodeStream returns no bitmap and only fills
				// outWidth and outHeight.
				options.inJustDecodeBounds = true;
				options.inPurgeable = true; // 立即回收
				options.inInputShareable = true; // 让系统分配共享空间

				
				InputStream in = url_picconn.getInputStream();
				BufferedInputStream bin = new BufferedInputStream(in);			
				BitmapFactory.decodeStream(bin, null, options);
					
				int scale = 1;
				int largestDimension = 400;
					
				// scale is the power of two nearest, on a log scale, to the longer side divided by
				// 400. A 1600 px side gives log(0.25)/log(0.5) = 2, so scale 4 and about 400 px. A
				// 1000 px side gives 1.32, rounded to 1, so scale 2 and about 500 px. Sides of 400
				// px or less keep scale 1.
				if (options.outHeight > largestDimension || options.outWidth > largestDimension) 
				{
					scale = (int)Math.pow(2,
							(int)Math.round(Math.log(largestDimension / (double) Math.max( options.outHeight, options.outWidth)) / Math.log(0.5)));
				}
					
				url_picconn = url_picture.openConnection();
				url_picconn.connect();
					
				//利用圖片的原始大小進行轉換並建立圖像
				options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true; // 立即回收
				options.inInputShareable = true; // 让系统分配共享空间 
				// The decoded bitmap is about 1/scale of each original dimension. RGB_565 stores
				// two bytes per pixel.
				options.inSampleSize = scale;
				
				InputStream in2 = url_picconn.getInputStream();
				BufferedInputStream bin2 = new BufferedInputStream(in2);
				
				bm = BitmapFactory.decodeStream(bin2, null, options);

				// The streams are closed only after both decodes return. An IOException skips
				// these closes, and null is returned.
				bin.close();
				in.close();
				bin2.close();
				in2.close();
				
			}
			catch (IOException e)
			{
				// Only IOException is caught here. The error is logged under the tag "Hub", and bm
				// stays null.
				Log.e("Hub","Error getting the image from server : " + e.getMessage().toString());
			}

			return bm;

		 }

		//ASYNCTASK END
		}     

};
