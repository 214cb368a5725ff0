/*
 * Lists the movies of the category given by the cata1 extra in a Gallery and loads poster images
 * on demand. onCreate reads login values from shared preferences and runs RemoteProc on the
 * get_movie_list URL; the dc callback parses the movie_list reply into mList and calls init, which
 * fills urls and wires up the gallery. Each selection starts GalleryWhetherStop, whose thread
 * waits a second and, if the selection has not moved, queues the current and neighbouring image
 * URLs in url and posts message 1 to mHandler. The handler starts one LoadImageTask per queued
 * URL, and each task fills imagesCache and posts message 0 so the adapter redraws.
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
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_movie_2b1cata extends Activity  implements AdapterView.OnItemClickListener {
	
	public String bhp_movie_type , bhp_order_week; 
	public String bhp_art_3cata , bhp_art_date , bhp_art_link;
	public String movie_ctitle , movie_etitle, movie_link , movie_date , movie_img , movie_cata , movie_rating ,notex , pricex;
	
	private ListView mListView; 
	/**
	 * Movie rows with the keys ctitle, etitle, link, date and img, rebuilt by each successful
	 * reply.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>(); 
	private HashMap<String, String> item;
	public String src2, sTitle;  
	public String user_type, upass, comid , iintid , uident; 
	public String time_part, time_range_s ,time_range_e, title2;
	public TextView date_dis = null , order_place = null;
	

	@Override 
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		
        // Preference values that are missing default to empty strings.
        SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE); 
	    upass = settings.getString("password", "");
	    comid = settings.getString("comid", "");
	    iintid = settings.getString("iintid", "");
	    uident = settings.getString("uident", "");
		setContentView(R.layout.main_butler_movie_2b1cata); 
		
		  /* === 取得傳入值 Starting === */
        Intent intent = getIntent();
        // cata1 becomes the type query parameter of the list request built below.
        bhp_movie_type = (String) intent.getExtras().get("cata1");
               
      /* === 取得傳入值  End === */

		new RemoteProc(this, dc);	
		// Example: for type 2 the request goes to location_str followed by
		// /mobile_and/get_movie_list.php?type=2.
		String url = MyfareStartup.location_str + "/mobile_and/get_movie_list.php?type="+bhp_movie_type; 	
		getData(url);
		Files.mkdir(this);
	}
	
	// 取得網址
  public void getData(String url){
    new RemoteProc(this, dc).execute (url); 
  }

//  接連回傳值
  HttpCallback dc = new HttpCallback() {
  	@Override
  	public void OnSuccess(String result) throws JSONException {
  		
  		mList.clear();
  	   	JSONObject jsonObject= new JSONObject(result); 
  	   	 // Only a movie_list reply fills mList and builds the gallery; any other func value leaves
  	   	 // the list empty and skips the gallery setup.
  	   	 if (jsonObject.getString("func").equals("movie_list")){ 
 	      JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
 	      for (int i=0;i<jsonArray.length();i++){
 	           JSONObject movie = jsonArray.getJSONObject(i);
  	       item = new HashMap<String, String>(); 
  	       item.put("ctitle"  , movie.getString("ctitle")  );  
  	       item.put("etitle"  , movie.getString("etitle")  ); 
  	       item.put("link"  , movie.getString("link")  ); 
  	       item.put("date"  , movie.getString("date")  );
  	       item.put("img"  , movie.getString("img")  );
  	       mList.add(item);
 	      }
 	    
 	      // init runs here, on the UI thread by way of onPostExecute, which it needs because it
 	      // touches views.
 	      init();

  	  } 
  	} 
  	
  	@Override
  	public void onFail() { 
  		ShowDialog("系統提示","無法連線請確認網路連線!"); 
  	}
  }; 
  
  public void ShowDialog(String title,String msg){
    try{
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title.toString());
        dialog.setMessage(msg.toString());
        dialog.setPositiveButton("確定",
        new DialogInterface.OnClickListener(){
          public void onClick(DialogInterface dialog,int i){ 
         	 
          }
      });
      dialog.show(); 
    }catch(Exception e){
    	
    }
  } 
  
//	訊息處理: 0 更新圖片, 1 載入待下載圖片
  private Handler mHandler = new Handler(){
		// The handler runs on the thread that created it, the activity's main thread, so adapter
		// refreshes and task launches requested from background threads happen here.
		public void handleMessage(Message msg){
			try{
	 		   switch(msg.what){
	 		   case 0:		 			   
                imageAdapter.notifyDataSetChanged();			 			   
	 		   break;
	 		   case 1: 
	 			  // The lock matches the one in GalleryWhetherStop, so a batch is launched and
	 			  // cleared without new URLs slipping in between.
	 			  synchronized (url) {
	 			  for (int j = 0; j < url.size(); j++) {		
	 		       new LoadImageTask().execute(url.get(j)); 	
	 		    	Log.i("mahua" , url.get(j));
	 			   }
	 			  // Clearing after the launch means each queued URL is fetched once per batch; a
	 			  // later stop on the same item queues it again.
	 			  url.clear();
	 			  }
	 		   break; 
	 		   }
			super.handleMessage(msg);
			}catch (Exception e) {
			e.printStackTrace();
			}		 
		}  
};

/**
 * urls holds every poster URL in gallery order and backs the adapter; url is the small queue of
 * URLs waiting to be loaded.
 */
List<String> urls = new ArrayList<String>(); 
List<String> url = new ArrayList<String>(); 
public static ImageAdapter imageAdapter;
Gallery btn1;
private Gallery images_ga;
  
  /**
   * Refers to the same map as Myfare_butler_movie_2a1cata.imagesCache, so bitmaps cached by either
   * screen are visible to both.
   */
  public static HashMap<String, Bitmap>  imagesCache = Myfare_butler_movie_2a1cata.imagesCache;
  private void init(){  
    Bitmap bg = BitmapFactory.decodeResource(getResources(),R.drawable.noimages_b);       
    // The placeholder bitmap is stored under background_non_load, a key that is not a URL.
    imagesCache.put("background_non_load", bg);      
    images_ga = (Gallery) findViewById(R.id.gallery);

  	// Index i in urls matches index i in mList, which the selection listener relies on when it
  	// reads titles by position.
  	for(int i = 0 ; i<mList.size();i++){
  	   urls.add(mList.get(i).get("img"));}
 
    imageAdapter = new ImageAdapter(urls,this);
    images_ga.setAdapter(imageAdapter);
    images_ga.setOnItemClickListener(this);
    images_ga.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
           @Override
           public void onItemSelected(AdapterView<?> arg0, View arg1,
                      int arg2, long arg3) {  	   
				   // Example: selecting position 2 of 10 gives num3 = 3 and num2 = 10, which is
				   // shown as movie 3 of 10.
				   num = arg2;
				   num3 = num+1;
				   num2 = urls.size();
				   title2 = mList.get(num).get("ctitle");
				   
				   TextView TVpage = (TextView)findViewById(R.id.main_butler_movie_page);	
   			       TVpage.setText("目前第"+num3+"部，"+"共"+num2+"部");
				   TextView TVtitle = (TextView)findViewById(R.id.main_butler_movie_title);	
				   TVtitle.setText(title2);
				  Log.i("mahua","ItemSelected=="+arg2);   
		          // Each selection starts a new checker thread, and only the one whose item is
		          // still selected a second later queues images.
		          GalleryWhetherStop();  
           }
           @Override
           public void onNothingSelected(AdapterView<?> arg0) {
           }
      });	
	}
  
  /**
   * num is written on the UI thread by the selection listener and read by the checker threads.
   */
  private int num=0; 
  public int num3 , num2;
  @Override
  public void onItemClick(AdapterView parent, View v, int position, long id) {
     Log.i("GOLF","第"+position+"個被點選了");
  }
      
    private void GalleryWhetherStop() {       
        Runnable r=new Runnable() {       
            public void run() {  
                try {       
                	// The thread takes a snapshot of the selection, waits one second, and treats
                	// an unchanged value as the gallery having stopped.
                	int tempTag=num;    
                    Thread.sleep(1000);       
                    //判断是否静止    
                    if(tempTag==num){       
			       		synchronized (url) {
			       		url.add (urls.get(num));
			       		// Neighbours are added only when they exist: at position 0 of 5 the queue
			       		// gets urls[0] and urls[1], and at position 4 it gets urls[4] and urls[3].
			       		if(num!=0)
			       			if(urls.get(num-1)!=null)
			       				url.add (urls.get(num-1));
			       		if(num!=urls.size()-1)
			       			if(urls.get(num+1)!=null)
			       				url.add (urls.get(num+1));
			       		}
			       		// Loading is started from the handler because an AsyncTask has to be
			       		// executed on the main thread.
			       		Message message6=new Message();
			       		message6.what=1;
			       		mHandler.sendMessage(message6);			            			                                                	   		                	                	                      
                    } //if判斷停止 
                    } catch (Exception e) {       
                    e.printStackTrace();       
                }       
            }       
        };       
        new Thread(r).start();       
    }
    
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) { 
      if( keyCode == KeyEvent.KEYCODE_BACK ){
    	  // Back ends the whole process, so super.onKeyDown is reached only for other keys.
    	  System.exit(0); 
      }
      return super.onKeyDown(keyCode, event);
  }

  /**
   * onPostExecute does nothing with the bitmap; the image reaches the gallery through imagesCache
   * and message 0.
   */
  class LoadImageTask extends AsyncTask<String, Void, Bitmap>{

    @Override   
    protected void onCancelled() {    
        super.onCancelled();    
    }     
    
    @Override    
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
    }    
      
    @Override    
    protected Bitmap doInBackground(String... urls) {  
        String url = urls[0];  
        Bitmap bitmap = null;
        try {
      	  // When Files.compare(url) is false, the image is downloaded and written through
      	  // Files.saveImage; otherwise its bytes come from Files.readImage. Either way the decoded
      	  // bitmap is cached under its URL.
      	  if(!Files.compare(url)){		
	            byte[] data = new Net().downloadResource(Myfare_butler_movie_2b1cata.this, url);
	            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);    
	            imagesCache.put(url, bitmap);
				Files.saveImage(url, data);} 
      		else{
				byte[] data = Files.readImage(url);
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);     
				imagesCache.put(url, bitmap);
			} 
            // Message 0 asks the handler to refresh the gallery so that the new bitmap appears.
            Message message6=new Message();
       		message6.what=0;
       		mHandler.sendMessage(message6); 
        } catch (Exception e) {
      	 e.printStackTrace();
        }
        return bitmap; 
    }     
  }  	
	
	// 進度函式
  public class RemoteProc extends AsyncTask<String, String, String> {
    
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    HttpCallback dc = null;
    private Context context;
    
    private ProgressDialog mProgressDialog;

    /**
     * The dialog is built here with the given context, shown in onPreExecute and dismissed in
     * onPostExecute.
     */
    public RemoteProc (Context context, HttpCallback dc) {
        this.context = context;
        this.dc = dc;
        mProgressDialog = new ProgressDialog(context);  
        mProgressDialog.setMessage("處理中..");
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
    protected String doInBackground(String... f_url) { 
      String url = f_url[0]; 
      HttpGet getRequest = new HttpGet(url.trim());
        Log.d("DEBUG", url.trim());
      DefaultHttpClient client = new DefaultHttpClient();
      
      HttpResponse getResponse;
      String result = null;
      try{
        getResponse = client.execute(getRequest);
        final int statusCode = getResponse.getStatusLine().getStatusCode(); 
        // Only a 200 status yields a body; other statuses and exceptions return null.
        if (statusCode == HttpStatus.SC_OK)
        {
          result = EntityUtils.toString(getResponse.getEntity());
        }
      }catch (Exception e) { 
        e.printStackTrace();
      } finally {
        client.getConnectionManager().shutdown();
      } 
      return result; 
    }
  
    @Override
    protected void onProgressUpdate(String... values) { 
      mProgressDialog.setProgress(Integer.parseInt(values[0]));
    }

    @Override
    protected void onPostExecute(String result) {
		try{
    	mProgressDialog.dismiss(); 
    	mProgressDialog = null;
		} catch (Exception e) { 
		} 
      try{
    	  // Null and empty results both reach onFail, a null one through the NullPointerException
    	  // caught below; a JSONException from OnSuccess is only printed.
    	  if(!result.equals(""))
    	  try {
			dc.OnSuccess(result);
      } catch (JSONException e) { 
			e.printStackTrace();
      } 
		else
		    dc.onFail();
      }catch(Exception e){	  
        dc.onFail();
      }
    } 
  }
}
