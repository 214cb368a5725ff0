/*
 * Shows one movie's details and lets the user play its trailer. onCreate reads the movie's link,
 * titles, date and poster from the launching intent and sets up a showtime list. It then requests
 * the detail JSON with chk1 set to "2"; the shared callback fills the text views, starts the
 * poster download and, for a "movie_detail" reply, reloads the list. The button strips format tags
 * from the Chinese title, sets chk1 to "1" and asks the preview service for a trailer, whose video
 * URL is cut down to an ID and handed to the in-app player. Each RemoteProc remembers chk1 when it
 * is built and puts it back before calling the callback, so every reply is parsed in the mode of
 * the request that produced it.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Movie detail screen. Both the detail request and the trailer request report to the same
 * callback, and the chk1 value each request was created with decides how its response is parsed.
 */
public class Myfare_butler_movie_2b2detail extends Activity{
	public 	String bhp_movie_link;//call movie detail
	public 	String bhp_movie_type;
	public 	String bhp_movie_ctitle;
	public 	String bhp_movie_etitle;
	public 	String bhp_movie_date;
	public 	String bhp_movie_pic_img;
	
	
	public 	String bhp_order_week;
	public 	String bhp_art_title;
	public 	String bhp_art_date;
	public 	String bhp_art_link;
	public 	String bhp_art_cata;
	public 	String src2;
	public 	String src3;
	private ListView mListView;
    private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private SpecialAdapter mSimpleAdapter;
	
	public TextView date_dis=null;
    public TextView order_place=null;    
    public String time_part;
     
    public String time_range_s;//position
    public String time_range_e;//link
	public String enUft;
	public String enUft2;
	public String enUft3;
	public String enUft4;
	public String enUft5;
	public String enUft6;
	public String bhp_art_3cata;
	private HashMap<String, String> item;
	public String key1;
	
	public	String video;	
	public	String video_RTSP;	
	
	public 	String actors;//call movie detail
	public 	String director;//call movie detail
	public 	String length;//call movie detail
	public 	String rateing;
 

	public 	String pricex;
	public 	String type;//call movie detail
	public 	String content;//call movie detail
	public 	String title_CN;//call movie detail
	public 	String title_EN;//call movie detail
	public 	String notex;
	
	public 	String videoid;
	
	
	/**
	 * Request mode: "1" means a trailer lookup and "2" a detail lookup. RemoteProc copies it in
	 * its constructor and restores it just before invoking the callback.
	 */
	public 	String chk1;
    public 	String sTitle;	
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_movie_2b2detail);  

    	Intent intent = this.getIntent();
    	// The launching intent must carry an extras bundle, or getExtras() returns null and these
    	// reads throw; a missing key only leaves its field null.
    	bhp_movie_link=(String) intent.getExtras().get("link"); 
    	bhp_movie_type=(String) intent.getExtras().get("type"); 
    	bhp_movie_ctitle=(String) intent.getExtras().get("ctitle"); 
    	bhp_movie_etitle=(String) intent.getExtras().get("etitle"); 
    	
    	bhp_movie_link=(String) intent.getExtras().get("link"); 
    	bhp_movie_date=(String) intent.getExtras().get("date"); 
    	bhp_movie_pic_img=(String) intent.getExtras().get("pic_img"); 
    	      		
		mListView = (ListView) this.findViewById(R.id.main_butler_art_3detail_listview1);
		// The header is added before setAdapter, because older Android releases throw when a
		// header is added after the adapter is set.
		mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_butler_art_3detail_list_title, null));
		Log.d("DEBUG",bhp_movie_link);
	
        // Only the "time_part" key is bound, to the row's single text view; the position and link
        // entries stay in each map without being shown by this binding.
        mSimpleAdapter = new SpecialAdapter(this,
        		mList,
        		R.layout.main_butler_hsr_time,
				new String[] {"time_part"},
				new int[] {R.id.main_butler_hsr_time_list_textView1});
        mListView.setItemsCanFocus(true);        
        mListView.setAdapter(mSimpleAdapter);
        mListView.setTextFilterEnabled(true);      		
        //串JSON抓資料
        chk1="2";
		// chk1 is assigned first because RemoteProc reads it in its constructor. This task and the
		// one getData starts are both created with mode "2".
		new RemoteProc(Myfare_butler_movie_2b2detail.this,callback).execute(MyfareStartup.location_str + "/mobile_and/get_movie_detail.php?link="+bhp_movie_link);
		getData(MyfareStartup.location_str + "/mobile_and/get_movie_detail.php?link="+bhp_movie_link);
		Log.e("Hub","/mobile_and/get_movie_detail.php?link="+bhp_movie_link); 
        
		((Button) findViewById(R.id.main_butler_art_3detail_btn1)).setOnClickListener(new View.OnClickListener() {
			@Override
	         public void onClick(View v) {		
				// title_CN is set only by a detail reply, so a tap before that reply arrives does
				// nothing.
				if(title_CN==null) return;
				key1=title_CN;		 
				// Longer tags are removed before plain "數位", or a stray "國" or "英" would be left
				// behind. Example: "ABC(數位 國)" becomes "ABC()", then "ABC" once the brackets and
				// spaces go, then "ABC 電影 預告".
				String keyword=key1.replaceAll("數位 國", "");
				keyword=keyword.replaceAll("數位 英", "");
				keyword=keyword.replaceAll("數位", "");
				keyword=keyword.replaceAll("3D", "");
				keyword=keyword.replaceAll("CG", "");
				keyword=keyword.replaceAll("IMAX", "");
				
				keyword=keyword.replaceAll("\\(", "");
				keyword=keyword.replaceAll("\\)", "");
				keyword=keyword.replaceAll("\\ ", "");
				keyword.trim();
			 	 
				keyword=keyword+" 電影 預告";
				try {
					// URLEncoder turns spaces into '+' and the Chinese characters into
					// percent-encoded UTF-8 bytes, so the keyword is safe to append as a query
					// value.
					bhp_art_cata = URLEncoder.encode(keyword,"UTF-8");			 	
					
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
		 		
				// Set before getData so the new task captures "1"; a detail request still in
				// flight keeps its own "2".
				chk1="1";
				getData(MyfareStartup.location_str + "/mobile_and/get_movie_preview.php?keyword="+bhp_art_cata); 
	         } 
		});
		
	}
	
	HttpCallback callback = new HttpCallback() {
		@Override
		public void OnSuccess(String jsonData) throws JSONException {    		 
			
			
			// Runs for every response, trailer ones included. The list is emptied and refilled only
			// when func is "movie_detail".
			Log.e("2b2:string",jsonData);
	
			// A reply without "func", or without any key read below, throws JSONException.
			// RemoteProc prints it without calling onFail, so the screen stays as it was.
			JSONObject obj = new JSONObject(jsonData);
			String func=obj.getString("func");
 
			if(chk1.equals("1")){
				video=obj.getString("video");
				video_RTSP=obj.getString("videoRTSP"); 	 
				
				// The greedy "^.*(v=|/)" drops everything through the last "v=" or "/", then
				// anything from the first ?, & or # is cut. ".../watch?v=abc123&t=5" and
				// ".../embed/abc123?rel=0" both give "abc123".
				videoid="";
				
				// 去除網址部分,只留下影片ID
				videoid=video.replaceAll("^.*(v=|/)", "").replaceAll("[?&#].*", "");

					Intent playerIntent = new Intent(null, Uri.parse("ytv://" + videoid), Myfare_butler_movie_2b2detail.this, OpenYouTubePlayerActivity.class);
					Log.d("查看yvt", "ytv://" + videoid);
					startActivity(playerIntent);
				
			}else if(chk1.equals("2")){
				// These are kept in fields so the button handler can later build the trailer
				// keyword from title_CN.
				title_CN=obj.getString("title_CN");
				title_EN=obj.getString("title_EN");
				director=obj.getString("director");
				actors=obj.getString("actors");
				type=obj.getString("type");
				length=obj.getString("length");
				content=obj.getString("content");
	  
							
				//電影名稱
				TextView main_butler_movie_textView1 = (TextView)findViewById(R.id.main_butler_movie_textView1);
				main_butler_movie_textView1.setText(title_CN);
				//電影名稱--英
				TextView main_butler_art_3detail_textView18 = (TextView)findViewById(R.id.main_butler_art_3detail_textView18);
				main_butler_art_3detail_textView18.setText(title_EN);	
				//2.電影片長
				TextView main_butler_movie_textView2 = (TextView)findViewById(R.id.main_butler_movie_textView2);
				main_butler_movie_textView2.setText(length);
				//3.導演
				TextView main_butler_movie_textView4 = (TextView)findViewById(R.id.main_butler_movie_textView4);
				main_butler_movie_textView4.setText(director);	
				//4.主演
				TextView main_butler_movie_textView5 = (TextView)findViewById(R.id.main_butler_movie_textView5);
				main_butler_movie_textView5.setText(actors);
				//5.類別
				TextView main_butler_movie_textView3 = (TextView)findViewById(R.id.main_butler_movie_textView3);
				main_butler_movie_textView3.setText(type);			
				//內容
				String contentText=content.replace("<br>","");
				TextView main_butler_movie_textView6 = (TextView)findViewById(R.id.main_butler_movie_textView6);
				main_butler_movie_textView6.setText(contentText);
				
				//6.上映日期
				TextView main_butler_movie_textView16 = (TextView)findViewById(R.id.main_butler_movie_textView16);
				// The release date comes from the launching intent, not from the reply.
				main_butler_movie_textView16.setText(bhp_movie_date);		

		        HashMap<String, String> item2 = new HashMap<String, String>();
		         
		        src2=bhp_movie_pic_img;
		        // The tag gets the path with every "../" removed and trimmed, while the download
		        // uses src2 as received. A relative pic_img makes new URL fail, and the image view
		        // is left empty.
		        String src2s=src2.replace("../","");
		        ImageView invisibleImage = (ImageView)findViewById(R.id.main_butler_art_3detail_jpgview1);
		        invisibleImage.setTag(src2s.trim());  
		        // 使用AsyncTask下載圖片
		        new DownloadImageTask((ImageView)findViewById(R.id.main_butler_art_3detail_jpgview1)).execute(src2);
				
			}			
			if(func.equals("movie_detail")){
				mList.clear();
				JSONArray result1 = new JSONArray(obj.getString("data"));	 
				
				// Each element of "data" must have "date", "position" and "link"; they are stored
				// under time_part, time_range_s and time_range_e.
				for(int i = 0 ; i < result1.length() ; i++){ //逼回傳來的全部訊息帶入變數
					JSONObject jsn = result1.getJSONObject(i);
					item = new HashMap<String, String>(); 
					item.put("time_part",jsn.getString("date")); //date
					item.put("time_range_s",jsn.getString("position"));//position 
					item.put("time_range_e",jsn.getString("link"));//link					
					mList.add(item);	
				}	
				// mList is the adapter's own list, so the refill only appears after this
				// notification.
				mSimpleAdapter.notifyDataSetChanged();
			}
		}
		@Override
		public void onFail() {
			// Reached when the reply is null (non-200 status or network error) or empty, or when
			// OnSuccess throws anything other than JSONException.
			ShowDialog("系統提示","無法連線請確認網路連線!");
			
		}		
	};
	public void getData(String url){
		new RemoteProc(this,callback).execute(url);
	}
	/**
	 * Fetches and decodes the poster off the UI thread. Any failure yields a null bitmap, and
	 * setting null clears the image view.
	 */
	public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;
	
	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }
	
	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap bitmap = null;
	        try {
	            InputStream in = new URL(urldisplay).openStream();
	            try {
	                bitmap = BitmapFactory.decodeStream(in);
	            } finally {
	                in.close();
	            }
	
	        } catch (Exception e) {
	            Log.e("Error", e.getMessage());
	            e.printStackTrace();
	        }
	        return bitmap;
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
	}
	public class RemoteProc extends AsyncTask<String,String,String>  {
		public final static int DIALOG_DOWNLOAD_PROGRESS = 0;
		private Context context;		
		HttpCallback callback=null;
		private ProgressDialog mProgressDialog;	
		private String mode;
		public RemoteProc(Context context,HttpCallback callback)  {
			this.context = context;
			this.callback = callback;
			// Snapshot of chk1 at construction, so a later change to chk1 (such as a button tap)
			// does not change how this reply is parsed.
			this.mode = chk1;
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
			// A new client is made per request and its connection manager is shut down in finally.
			// Only status 200 yields a body; any other status or exception returns null.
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

			} finally {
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
				// Wrapped because the dialog's window may already be gone if the activity closed
				// while the request ran.
				mProgressDialog.dismiss();
				mProgressDialog=null;
			} catch (Exception e) {
			}
			try {
				// A null result throws here, and the catch below routes it to onFail. A non-empty
				// result restores this task's mode into chk1 before OnSuccess, so the callback
				// sees the right mode.
				if(!result.equals("")){
					chk1 = mode;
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
	/**
	 * The OK button's handler is empty, so tapping it just closes the dialog; any failure while
	 * building or showing it is swallowed.
	 */
	public void ShowDialog(String sTitle,String sMessage){
		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(sTitle.toString());
			dialog.setMessage(sMessage.toString());
			dialog.setPositiveButton("確定", 
				new DialogInterface.OnClickListener() {
					 @Override
					public void onClick(DialogInterface dialog, int which) {
					 }
				});
				dialog.show();
			} catch (Exception e) {
			}
		}
	 
	/**
	 * Binds rows with SimpleAdapter's default mapping; getView returns the superclass view
	 * unchanged.
	 */
	public class SpecialAdapter extends SimpleAdapter {
		private int[] colors ={ 0x000000ff, 0xd00000ff };
        public SpecialAdapter(Context context, List<HashMap<String, String>> data, int surce,  String[] from, int[] to) 
        {
        super(context, data, surce, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
                 View view = super.getView(position, convertView, parent);
                 HashMap<String, String> t2 = mList.get(position);

		        return view;
        }
	}
}
