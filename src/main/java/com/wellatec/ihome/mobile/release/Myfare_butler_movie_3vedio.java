/*
 * Looks up a trailer for the movie named in the launching intent and opens its video URL with
 * whatever app handles it. onCreate copies the intent's fields, choosing extra keys by movie_type,
 * and cleans the Chinese title into a search keyword. It starts one preview request and then
 * finishes the activity at once when movie_type is "1" or "0". The callback still runs when the
 * reply arrives: it starts an ACTION_VIEW intent for the "video" URL and, for a "movie_preview"
 * reply, fills mList. onDestroy dismisses the request's progress dialog if it is still showing,
 * because the activity can close before the reply comes back.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_movie_3vedio extends Activity {
	public	String bhd_title_CN;
	public	String bhd_title_EN;
	public	String bhd_date;
	public	String bhd_rating;
	public	String bhd_pic_img;
	public	String bhd_link;
	public	String bhd_director;
	public	String bhd_actors;
	public	String bhd_length;
	public	String bhd_src2;
	public 	String bhd_content;
	public 	String bhd_type;
	public 	String bhd_movie_type;
	
	public 	String bhd_order_date;
	public 	String bhd_order_place1;
	public 	String bhd_order_place2;
	public 	String bhd_order_train_num;
	//
	public	String bhp_art_title;
	public	String bhp_art_date;
	public	String bhp_art_link;
	public	String bhp_art_pos;
	public	String bhp_art_price;
	public	String bhp_art_note;
	public	String bhp_art_src;
	public	String bhp_art_cata;
	public	String bhp_art_showdate;
	public	String bhp_art_showlink;
	//
	public	String image;
	//
	
	private ListView mListView;
    private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	 
	
    public String ctitle;
    public String train_time;
    public String train_num;
    public String train_time_range;
	 
	private HashMap<String, String> item;
	public String key1;
	public String key2;
	public String CVView;
	 
	
	public	String video;	
	public	String video_RTSP;	

	
	public	String YoutubeURL;
	
	private WebView webView;
	public	String src3;
	public String browser;

	WebView webview2;
	private RemoteProc1 remoteProc1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_movie_3vedio);  

    	Intent intent = this.getIntent();    		
    	
    	bhd_title_CN=(String) intent.getExtras().get("title_CN"); 
    	bhd_title_EN=(String) intent.getExtras().get("title_EN"); 
    	bhd_movie_type=(String) intent.getExtras().get("movie_type"); 
    	// movie_type picks the key set. "1" reads movie_link, movie_date, movie_rating and
    	// movie_pic_img; "0" reads link, date and pic_img with no rating; any other value leaves
    	// these null. A missing movie_type throws here.
    	if(bhd_movie_type.equals("1")){
    		bhd_link=(String) intent.getExtras().get("movie_link");
    		bhd_date=(String) intent.getExtras().get("movie_date");
    		bhd_rating=(String) intent.getExtras().get("movie_rating");
    		bhd_pic_img=(String) intent.getExtras().get("movie_pic_img");
    	}else if(bhd_movie_type.equals("0")){
    		bhd_link=(String) intent.getExtras().get("link");
    		bhd_date=(String) intent.getExtras().get("date");
    		bhd_pic_img=(String) intent.getExtras().get("pic_img");    		
    	}
    	//其他欄位
    	bhd_director=(String) intent.getExtras().get("director");   
    	// The key is spelled "actors", as its senders put it.
    	bhd_actors=(String) intent.getExtras().get("actors");
    	
    	bhd_src2=(String) intent.getExtras().get("src2");

    	bhd_length=(String) intent.getExtras().get("length");
    	bhd_content=(String) intent.getExtras().get("content");
    	bhd_type=(String) intent.getExtras().get("type");
    	
    	// title_CN must be present, because the keyword is built from it with replaceAll.
    	key1=bhd_title_CN;
		
		// Example: "XYZ(IMAX 3D)" becomes "XYZ(IMAX )", then "XYZ( )" after IMAX goes, then "XYZ"
		// once brackets and spaces go, and finally "XYZ 電影 預告".
		String keyword=key1.replaceAll("數位 國", "");
		keyword=keyword.replaceAll("數位 英", "");
		keyword=keyword.replaceAll("數位", "");
		keyword=keyword.replaceAll("3D", "");
		keyword=keyword.replaceAll("CG", "");
		keyword=keyword.replaceAll("IMAX", "");
		
		keyword=keyword.replaceAll("\\(", "");
		keyword=keyword.replaceAll("\\)", "");
		keyword=keyword.replaceAll("\\ ", "");
		Log.e("Debug1",keyword); 
		 
		keyword.trim();
		 
		keyword=keyword+" 電影 預告";
		Log.e("Debug2",keyword); 
	 	 
	    try {
			bhp_art_cata = URLEncoder.encode(keyword,"UTF-8");	 	
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// The request starts before finish(); the AsyncTask keeps running and still calls back
		// after the activity closes.
		getData(MyfareStartup.location_str + "/mobile_and/get_movie_preview.php?keyword="+bhp_art_cata); 
	 
		// Both known types close the screen right away; any other type leaves it open with an
		// empty layout.
		if(bhd_movie_type.equals("1")){
			Myfare_butler_movie_3vedio.this.finish();
			 	
		}else if(bhd_movie_type.equals("0")){
			Myfare_butler_movie_3vedio.this.finish();
		}
		
	}
    /*
     * 以UTF-8重新建立字串
     */
    public static String toUtf8(String str) {
            // Encodes to UTF-8 and decodes again, which gives back the same characters for
            // well-formed text. A null argument throws.
            String result = null;
            try {
                    result = new String(str.getBytes("UTF-8"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    result = str;
            }
            return result;
    }
	public void getData(String url){
		// Kept in a field so onDestroy can reach the task's dialog; each call replaces the
		// previous reference.
		remoteProc1 = new RemoteProc1(this,callback);
		remoteProc1.execute(url);
	}
	@Override
	protected void onDestroy() {
		// onPostExecute sets mProgressDialog to null, so the null check matters once the reply has
		// arrived.
		if(remoteProc1 != null && remoteProc1.mProgressDialog != null && remoteProc1.mProgressDialog.isShowing()){
			remoteProc1.mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
	public class RemoteProc1 extends AsyncTask<String,String,String>  {
		public final static int DIALOG_DOWNLOAD_PROGRESS = 0;
		private Context context;		
		HttpCallback callback=null;
		private ProgressDialog mProgressDialog;	
		public RemoteProc1(Context context,HttpCallback callback)  {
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
		protected String doInBackground(String... params) {
			// Same fetch as in the detail screen: only status 200 returns a body, and anything
			// else returns null.
			HttpGet request = new HttpGet(params[0].trim());
			Log.d("DEBUG",params[0].trim());
			String strResult=null;
			DefaultHttpClient httpClient = new DefaultHttpClient(); 
			try {
				HttpResponse httpResponse = httpClient.execute(request);			
				//若狀態碼為200 ok
				if(httpResponse.getStatusLine().getStatusCode() == 200) {
					//取出回應字串
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}			
			} catch (Exception e) {
				e.printStackTrace();

			}			
			finally {
				httpClient.getConnectionManager().shutdown();
			}
			return strResult;
		}	
		 
		
		@Override
		protected void onProgressUpdate(String... values) {			
            mProgressDialog.setProgress(Integer.parseInt(values[0]));
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				mProgressDialog.dismiss();
				mProgressDialog=null;
			} catch (Exception e) {
			}
			try {
				// A null or empty result ends in onFail, which does nothing here, so failed
				// lookups pass silently.
				if(!result.equals("")){
					try {
						callback.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					callback.onFail();
				}
			} catch (Exception e) {
				callback.onFail();
			}				
		}		 
	}
	
	HttpCallback callback = new HttpCallback() {
		@Override
		public void OnSuccess(String jsonData) throws JSONException {    		 
			
			
			// Cleared before parsing, so a reply that throws leaves the list empty rather than
			// stale.
			mList.clear();
	
			JSONObject obj = new JSONObject(jsonData);
			String func=obj.getString("func");
			
 
				// A missing "video" or "videoRTSP" throws JSONException. RemoteProc1 prints it and
				// no intent is started.
				video=obj.getString("video");
				video_RTSP=obj.getString("videoRTSP"); 
				 
				src3= video;		
				Uri uri3 = Uri.parse(src3);
				// If no installed app handles the URI, startActivity throws
				// ActivityNotFoundException; onPostExecute catches it and calls the empty onFail.
				Intent intent3 = new Intent(Intent.ACTION_VIEW, uri3);
				startActivity(intent3);
				
				Log.e("Debug", video);
				Log.e("Debug", video_RTSP);
				
			// Each element of "data" must carry train_num, train_time_range and train_time, stored
			// under the same keys.
			if(func.equals("movie_preview")){
				JSONArray result1 = new JSONArray(obj.getString("data"));	 
				
				for(int i = 0 ; i < result1.length() ; i++){ //逼回傳來的全部訊息帶入變數
					JSONObject jsn = result1.getJSONObject(i);
					item = new HashMap<String, String>();		        
					item.put("train_num",jsn.getString("train_num"));
					item.put("train_time_range",jsn.getString("train_time_range"));
					item.put("train_time",jsn.getString("train_time"));					
					mList.add(item);	
							
				}				
			}
		}
		@Override
		public void onFail() {
		}		
	};
	
}
