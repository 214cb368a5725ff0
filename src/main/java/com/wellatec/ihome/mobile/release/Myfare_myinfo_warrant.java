/*
 * Shows a member's card information: it reads saved member identifiers from private preferences,
 * requests a JSON summary from the server for those identifiers, and fills text views plus a list
 * of card rows from the reply. onCreate builds the request URL and calls getData, which starts a
 * RemoteProc background task. RemoteProc shows a progress dialog while fetching the response body,
 * then hands it on the UI thread to the callback dc. dc either rebuilds mList and refreshes the
 * shared SpecialAdapter, or shows an error dialog. DownloadImageTask separately fetches a
 * downsampled bitmap for an ImageView whose tag holds a URL.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_myinfo_warrant extends Activity {
	
	private ListView mListView;	
	/**
	 * Rows shown by mSimpleAdapter; each map holds a "card_num" label and a "card_id" value, and
	 * OnSuccess rebuilds it on every reply.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();	//清單
	private SpecialAdapter mSimpleAdapter;
	/**
	 * Scratch reference to the row currently being built in OnSuccess.
	 */
	private HashMap<String, String> item;
	
	/**
	 * Loaded from preferences in onCreate; comid and iintid form the query, cname and hid are only
	 * displayed.
	 */
	public String cname  = "";
	public String hid = "";
	public String comid = "";
	public String iintid = "";
	
	/**
	 * Filled as strings from the reply in OnSuccess; they keep their previous values if a reply's
	 * "func" is not "warrant".
	 */
	public String level = "";
	public String card_num = "";
	public String imoney = "";
	public String ximoney = "";
	public String ivalue = "";
	public String rate_num = "";
	public String rate = "";
	public String card_id = "";
	public String storage = "";
	public String rate_money = "";
	
    /**
     * RemoteProc calls this on the UI thread, so it can touch views directly.
     */
    HttpCallback dc = new HttpCallback() {
		
		@Override
		public void OnSuccess(String result) throws JSONException {
			// Clearing first makes each reply replace the rows instead of appending to them.
			mList.clear();
			JSONObject json1 = new JSONObject(result);
			
			// Only a "warrant" reply updates the fields, but the text views below are set either
			// way, from whatever the fields currently hold.
			if(json1.getString("func").equals("warrant")){
				level = json1.getString("level");
				card_num = json1.getString("card_num");
				imoney = json1.getString("imoney");
				ximoney = json1.getString("ximoney");
				ivalue = json1.getString("ivalue");
				rate_num = json1.getString("rate_num");
				rate = json1.getString("rate");
				card_id = json1.getString("card_id");
				storage = json1.getString("storage");
				rate_money = json1.getString("rate_money");
				
				// card_id is semicolon-separated and the loop takes one id per card. For example,
				// card_num "2" with card_id "A;B" gives rows 第1張/A and 第2張/B. A non-numeric
				// card_num, or one larger than the number of ids, throws out of OnSuccess, and
				// onPostExecute then calls onFail.
				String[] card_id_array = card_id.split(";");
				for(int i=0;i<Integer.parseInt(card_num);i++){
					item = new HashMap<String, String>();
					item.put("card_num","第"+Integer.toString(i+1)+"張");
					item.put("card_id", card_id_array[i]);
					mList.add(item);
				}
				// Tells the list to redraw from the rebuilt mList.
				mSimpleAdapter.notifyDataSetChanged();
			}		
			
			
			//會員聯絡資訊			
			TextView dynamicTextView1 = (TextView) findViewById(R.id.main_myinfo_warrant_textView1);
			dynamicTextView1.setText(cname);
			
			// Wraps the member id, so "123" is shown as "<123>".
			String member = "<"+hid+">";			
			TextView dynamicTextView2 = (TextView) findViewById(R.id.main_myinfo_warrant_textView2);
			dynamicTextView2.setText(member);		
				
			TextView dynamicTextView4 = (TextView) findViewById(R.id.main_myinfo_warrant_textView4);
			dynamicTextView4.setText(level);
				
			TextView dynamicTextView6 = (TextView) findViewById(R.id.main_myinfo_warrant_textView6);
			dynamicTextView6.setText(card_num+"張");
				
			TextView dynamicTextView10 = (TextView) findViewById(R.id.main_myinfo_warrant_textView10);
			dynamicTextView10.setText(ivalue);
			
			TextView dynamicTextView12 = (TextView) findViewById(R.id.main_myinfo_warrant_textView12);
			// Each ';' becomes a line break, so "A;B" shows on two lines; the field itself is
			// overwritten with the converted text.
			rate = rate.replaceAll(";", "\n");
			dynamicTextView12.setText(rate);	
				
			//判斷額度經銷讓利金
			if(storage.equals("1")){
				LinearLayout dynamicLayout1 = (LinearLayout)findViewById(R.id.main_myinfo_warrant_rate_money_layout);
				dynamicLayout1.setVisibility(LinearLayout.VISIBLE);
				
				TextView dynamicTextView8 = (TextView) findViewById(R.id.main_myinfo_warrant_textView8);
				dynamicTextView8.setText(rate_money);
			}else{
				LinearLayout dynamicLayout1 = (LinearLayout)findViewById(R.id.main_myinfo_warrant_rate_money_layout);
				dynamicLayout1.setVisibility(LinearLayout.GONE);
			}
				
							
		}

		@Override
		public void onFail() {			
			// Reached for an empty or null body, a failed request, a JSON error, or any other
			// exception thrown by OnSuccess.
			ShowDialog("系統提示","無法連線請確認網路連線!");
		}
    }; 
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call in this class.
		setContentView(R.layout.main_myinfo_warrant);
		
		//讀取保留資訊
        SharedPreferences preferences_settings = getSharedPreferences("MYFARE_MOBILE",Activity.MODE_PRIVATE);
        // Missing keys default to empty strings, which gives empty query parameters.
        cname = preferences_settings.getString("cname", "");
        hid = preferences_settings.getString("hid", "");
        comid = preferences_settings.getString("comid", "");
        iintid = preferences_settings.getString("iintid", "");			
		
		//Get Data
		Log.d("Myfare_myinfo_warrant",MyfareStartup.location_str+"/mobile_and/get_myinfo_warrant_soar.php?iintid="+iintid.trim()+"&comid="+comid.trim());
		// Starting the request before the adapter exists still works: onPostExecute is posted to
		// the main thread and cannot run until onCreate returns, by which point mSimpleAdapter has
		// been assigned.
		getData(MyfareStartup.location_str+"/mobile_and/get_myinfo_warrant_soar.php?iintid="+iintid.trim()+"&comid="+comid.trim());			
			
		//ListView---------------------------
		//Get Listview
		mListView = (ListView) findViewById(R.id.main_myinfo_warrant_listview1);
		//title
		mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_myinfo_warrant_datelist_title, null));
		
		//新增SpecialAdapter物件實體
		mSimpleAdapter = new SpecialAdapter(this, mList, R.layout.main_myinfo_warrant_datelist, new String[] { "card_num","card_id"}, new int[] { R.id.main_myinfo_warrant_datelist_textView1,R.id.main_myinfo_warrant_datelist_textView2});
		mListView.setItemsCanFocus(true);
		
		//將資料注入ListView內
		mListView.setAdapter(mSimpleAdapter);			

		//取得ListView文字過濾的權限
		mListView.setTextFilterEnabled(true);			
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		
	}
	
	public void getData(String value){
    	// Each call creates a new task, because an AsyncTask instance can only be executed once.
    	RemoteProc gproc = new RemoteProc(this, dc);
    	String[] param = {value};
    	gproc.execute(param);
	}	
   
	public void ShowDialog(String title,String msg)
    {
    	 // Any exception while building or showing the dialog is swallowed, so a failure simply
    	 // shows nothing.
    	 try{
    	     AlertDialog.Builder popDialog = new AlertDialog.Builder(this);
    	     popDialog.setTitle(title.toString());
    	     popDialog.setMessage(msg.toString());
    	     popDialog.setPositiveButton("確定",new DialogInterface.OnClickListener() {
    	         public void onClick(DialogInterface dialog, int which) {

    	         }
    	     });
 	
    	     popDialog.show();
    	 }catch(Exception e){}		     
     }	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	public class RemoteProc extends AsyncTask<String, String, String> 
	{
		private Context context = null;
		private ProgressDialog mProgressDialog;
		HttpCallback dc = null;
	
	    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	    
	    public RemoteProc(Context con, HttpCallback back){
	    	context = con;
	    	dc = back;
	    	
	    	// The dialog is created here with the activity as its context and is shown in
	    	// onPreExecute.
	    	mProgressDialog = new ProgressDialog(context);
	    	mProgressDialog.setMessage("處理中...");
	    	mProgressDialog.setIndeterminate(false);
	    	mProgressDialog.setMax(100);
	    	mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    	mProgressDialog.setCancelable(true);
	    }
		
		/**
	     * Before starting background thread
	     * Show Progress Bar Dialog
	     * */
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();	       
	        mProgressDialog.show();
	    }
	
	    /**
	     * Fetches the response body of the given URL in background thread
	     * */
	    @Override
	    protected String doInBackground(String... args) {
	    	// Stays null when the status is not 200 or the request throws; onPostExecute treats
	    	// that as a failure.
	    	String ret = null;
			HttpGet httpget = new HttpGet(args[0].trim());
			DefaultHttpClient httpclient = new DefaultHttpClient();
			try { 
				HttpResponse response = httpclient.execute(httpget);
				StatusLine statusLine = response.getStatusLine();
				if(statusLine.getStatusCode()==HttpStatus.SC_OK){ 
					HttpEntity message = response.getEntity();
					ret = EntityUtils.toString(message);
				}
			}catch (Exception e) {
				e.printStackTrace(); 				
			} finally {
				// Runs on every path, releasing the client's connections after success or error.
				httpclient.getConnectionManager().shutdown();
			}	    	
			return ret;
	    }
	
	    /**
	     * Updating progress bar
	     * */
	    protected void onProgressUpdate(String... progress) {
	        // setting progress percentage
	    	mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	    }
	
	    /**
	     * After completing background task
	     * **/
	    @Override
	    protected void onPostExecute(String result) {
			// Dismissal sits in its own try block so a dismiss error cannot stop the callback from
			// running.
			try{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}catch(Exception e){}
		    try{
			    // A null result throws here, and the outer catch routes it to onFail, the same as
			    // an empty body.
			    if(!result.equals("")){
					try {
						dc.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
						dc.onFail();
					}
			    }else{
			    	dc.onFail();
			    }
		    }catch(Exception e){
		    	dc.onFail();
		    }
	    }
	}

    public class DownloadImageTask extends AsyncTask<ImageView, String, Bitmap> {
    	ImageView imageView = null;
 
        protected Bitmap doInBackground(ImageView... imageViews) {
            // The view is kept so onPostExecute can set the bitmap on the UI thread; its tag must
            // be a String URL.
            this.imageView = imageViews[0];
            return download_Image((String)imageView.getTag());
        }
 
        @Override
        protected void onPostExecute(Bitmap result) {
        	try{
        		// A null bitmap or any error while setting it is silently ignored.
        		imageView.setImageBitmap(result);
        	}catch(Exception e){
        	}
        }
        
        /**
         * Decodes in two passes. The first pass reads only the dimensions (inJustDecodeBounds),
         * and the second opens a new connection because the first stream has already been consumed
         * and closed.
         */
        private Bitmap download_Image(String url) {
             Bitmap bm = null;
             try {
                     URL aURL = new URL(url);
                     URLConnection conn = aURL.openConnection();
                     conn.connect();

     		BitmapFactory.Options o = new BitmapFactory.Options();
     		o.inPreferredConfig = Bitmap.Config.RGB_565;
     		o.inJustDecodeBounds = true;
     		o.inPurgeable = true;
     		o.inInputShareable = true;
     		InputStream is = conn.getInputStream();
     		BufferedInputStream bis = new BufferedInputStream(is); 
     		BitmapFactory.decodeStream(bis, null, o);
     		bis.close();
     		is.close();
     		
     		int imageHeight = o.outHeight;
     	    int imageWidth = o.outWidth;
     	    int scale = 1;
     	    int workWidth = 200;
     	    
     	    	// downsample by a power of two so the image is about 200px on its longer side
     	    	if(imageHeight > 200 || imageWidth > 200){
     	        	// Worked example: an 800x600 image gives scaleTmp 800 and scale_dec 0.25.
     	        	// log(0.25)/log(0.5) = 2, so scale = 4 and the result is 200x150. For a 300px
     	        	// side, the ratio rounds to 1, giving scale 2 and 150px.
     	        	int scaleTmp = (imageHeight > imageWidth) ? imageHeight : imageWidth;
     	        	double scale_dec = ((double)workWidth)/scaleTmp;
     	        	scale = (int) Math.pow(2, (int) Math.round(Math.log(scale_dec) / Math.log(0.5)));    		            
     	        }    		            
   		    		            
   		    URLConnection conn2 = new URL(url).openConnection();
   		    conn2.connect();
   		    BitmapFactory.Options o2 = new BitmapFactory.Options();
   		    o2.inPreferredConfig = Bitmap.Config.RGB_565;
   		    o2.inPurgeable = true;
   		    o2.inInputShareable = true;
   		    // The decoder keeps every scale-th pixel in each direction, shrinking memory use by
   		    // about scale squared.
   		    o2.inSampleSize = scale;
   		    InputStream is2 = conn2.getInputStream();
   		    final BufferedInputStream bis2 = new BufferedInputStream(is2); 
			bm = BitmapFactory.decodeStream(bis2, null, o2);
            
			bis2.close();
			is2.close();
                		
				}catch (IOException e) {
                        // Only IOException is caught here; bm then stays null and is returned as
                        // such.
                        Log.e("Hub","Error getting the image from server : " + e.getMessage().toString());
                }
                return bm;
                
        }
    }	
	
	public class SpecialAdapter extends SimpleAdapter {
		private int[] colors = new int[] { 0xff, 0xd0ff0000 };

		public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
			super(context, items, resource, from, to);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// SimpleAdapter binds the row at this position from the same mList using the from/to
			// mapping given in onCreate.
			View view = super.getView(position, convertView, parent);
			HashMap<String, String> getdata = mList.get(position);
			
			return view;
		}
	} 
}
