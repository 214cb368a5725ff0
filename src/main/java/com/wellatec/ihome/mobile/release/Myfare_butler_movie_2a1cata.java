/*
 * Fetches a movie list from the server and shows it as a swipeable image gallery that opens a
 * detail screen on tap. onCreate reads the "cata1" extra and starts RemoteProc, which downloads
 * the list off the UI thread and passes the body to callback. callback parses it into mList and
 * calls init, which builds the gallery from the image URLs. Each selection starts a thread that
 * waits a second, queues that item's image and its neighbours' in url, and messages mHandler.
 * mHandler starts one LoadImageTask per queued URL, and each task fills the static imagesCache and
 * messages mHandler again to refresh the adapter.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.widget.LinearLayout;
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

public class Myfare_butler_movie_2a1cata extends Activity  implements AdapterView.OnItemClickListener {
	public String comid;
	public String iintid;
	public String uident;
	public String upass;
	public String bhp_movie_type;
	public String movie_cata;
	public String movie_ctitle;
	public String movie_etitle;
	public String movie_link;
	public String movie_date;
	public String movie_rating;
	public String movie_img;
	
	private ListView mListView;
	/**
	 * One map per movie with keys ctitle, etitle, link, date and img, plus rating only for type
	 * "1"; its order matches urls, so a gallery position indexes both.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> item;
	
	private Gallery images_ga;
	public static ImageAdapter imageAdapter;
	/**
	 * Static, so it is shared by every instance of this screen; keys are image URLs, plus the
	 * placeholder key put in by init.
	 */
	public static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	public String pricex;
	public String notex;
	Gallery btn1;
	
	public String src2;
	public String bhp_art_link;
	public String bhp_art_3cata;
	public String bhp_art_date;
	public String bhp_order_week;
	public String time_range_s;
	public String time_range_e;
	public String time_part;
	public TextView date_dis = null;
	public TextView order_place = null;
	public int pcount3 = 0;
	/**
	 * Last selected gallery position, written on the UI thread and read by the waiting threads to
	 * tell whether the selection has moved.
	 */
	private int num = 0;
	public int num2;
	public int num3;
	
	/**
	 * urls holds one image URL per movie in mList order; url is the queue of URLs waiting to load,
	 * locked on itself because worker threads fill it and the handler drains it.
	 */
	List<String> urls = new ArrayList<String>();
	List<String> url = new ArrayList<String>();
	public String sTitle;
	public String title2;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		comid = settings.getString("comid", "");
		iintid = settings.getString("iintid", "");
		uident = settings.getString("uident", "");
				
        setContentView(R.layout.main_butler_movie_2a1cata);
        
    	Bundle data = this.getIntent().getExtras();
    	// The extras must carry "cata1"; "0" picks one background, and any other value picks the
    	// other one.
    	bhp_movie_type = (String) data.get("cata1");
		
    	LinearLayout mainBackground = (LinearLayout) findViewById(R.id.myLinearLayout);
        Resources res = this.getResources();
        if(bhp_movie_type.equals("0"))
        	mainBackground.setBackground(res.getDrawable(R.drawable.butler_movie_2b1_top));
        else
        	mainBackground.setBackground(res.getDrawable(R.drawable.butler_movie_2a1cata_top));
		
		// The movie type goes into the query string unchanged.
		String location_url = MyfareStartup.location_str + "/mobile_and/get_movie_list.php?type=" + bhp_movie_type;
		getData(location_url);
		
	    // RemoteProc delivers its result through the UI thread, so this runs before any response
	    // is parsed or any image task starts.
	    Files.mkdir(this);
	}
	
    HttpCallback callback = new HttpCallback() {
		public void OnSuccess(String httpResult) throws JSONException {
			// Cleared first so that a repeated result replaces the list rather than adding to it.
			mList.clear();
			
			JSONObject jsonObjRecv = new JSONObject(httpResult);
			// Only a "movie_list" reply fills the gallery; any other func leaves it empty. A
			// missing key throws JSONException, which RemoteProc's catch turns into onFail.
			String func = jsonObjRecv.getString("func");
			if(func.equals("movie_list")) {
				JSONArray jsonArray = new JSONArray(jsonObjRecv.getString("data"));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObjs = jsonArray.getJSONObject(i);
					// Type "1" also reads rating with optString, so a missing rating becomes an
					// empty string; other types store no rating key.
					if(bhp_movie_type.equals("1")) {
						item = new HashMap<String, String>();
						item.put("ctitle", jsonObjs.getString("ctitle"));
						item.put("etitle", jsonObjs.getString("etitle"));
						item.put("link", jsonObjs.getString("link"));
						item.put("date", jsonObjs.getString("date"));
						item.put("rating", jsonObjs.optString("rating"));
						item.put("img", jsonObjs.getString("img"));
						mList.add(item);
					}
					else {
						item = new HashMap<String, String>();
						item.put("ctitle", jsonObjs.getString("ctitle"));
						item.put("etitle", jsonObjs.getString("etitle"));
						item.put("link", jsonObjs.getString("link"));
						item.put("date", jsonObjs.getString("date"));
						item.put("img", jsonObjs.getString("img"));
						mList.add(item);
					}
				}
				init();		  	
			}
		}
		
		public void onFail() {
			// Runs both for an empty body and for any exception thrown while handling the result.
			ShowDialog("系統提示", "無法連線請確認網路連線!");
		}
    };
	
    private void init(){
		// Loads a placeholder bitmap into the cache under a fixed key.
		Bitmap btimg = BitmapFactory.decodeResource(getResources(), R.drawable.noimages_b);
		imagesCache.put("background_non_load", btimg);
		images_ga = (Gallery) findViewById(R.id.gallery);
		// urls is appended to and never cleared here, so its positions match mList only on the
		// first call.
		for(int i=0; i < mList.size(); i++) {
			urls.add(mList.get(i).get("img"));
		}
		imageAdapter = new ImageAdapter(urls,this);
		images_ga.setAdapter(imageAdapter);
		images_ga.setOnItemClickListener(this);
		
		images_ga.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// For position 2 in a list of five, the counter shows 3 and 5.
				num = position;
				num3 = position+1;
				num2 = urls.size();
		        title2 = mList.get(position).get("ctitle");
		        TextView et5 = (TextView) findViewById(R.id.main_butler_movie_page);
				et5.setText("目前第" + num3 + "部，共" + num2 + "部");	
				TextView et6 = (TextView) findViewById(R.id.main_butler_movie_title);			
				et6.setText(title2);					
				Log.i("mahua","ItemSelected=="+position);
				// Each selection starts its own waiting thread; only the one whose position is
				// still current after the wait goes on to queue images.
				GalleryWhetherStop();
	    	
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
    	});    	
    }
	
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	Log.i("GOLF", "第" + position +"个被点击了" );
		 if(bhp_movie_type.equals("1")) {
			Intent intent2=new Intent(this, Myfare_butler_movie_2a2detail.class);
			movie_cata = bhp_movie_type;
			// The detail screen is filled from the tapped position.
			movie_ctitle = mList.get(position).get("ctitle");
			movie_etitle = mList.get(position).get("etitle");
			movie_link = mList.get(position).get("link");
			movie_date = mList.get(position).get("date");
			movie_rating = mList.get(position).get("rating");
			movie_img = mList.get(position).get("img");
			intent2.putExtra("type",movie_cata);
			intent2.putExtra("ctitle",movie_ctitle);
			intent2.putExtra("etitle",movie_etitle);
			intent2.putExtra("link",movie_link);
			intent2.putExtra("date",movie_date);
			intent2.putExtra("rating",movie_rating);
			intent2.putExtra("pic_img",movie_img);
			startActivityForResult(intent2, 0);
		 }
		 else {
			Intent intent2=new Intent(this, Myfare_butler_movie_2b2detail.class);
			movie_cata = bhp_movie_type;
			movie_ctitle = mList.get(position).get("ctitle");
			movie_etitle = mList.get(position).get("etitle");
			movie_link = mList.get(position).get("link");
			movie_date = mList.get(position).get("date");
			movie_rating = mList.get(position).get("rating");
			movie_img = mList.get(position).get("img");
			intent2.putExtra("type",movie_cata);
			intent2.putExtra("ctitle",movie_ctitle);
			intent2.putExtra("etitle",movie_etitle);
			intent2.putExtra("link",movie_link);
			intent2.putExtra("date",movie_date);
			intent2.putExtra("pic_img",movie_img);
			startActivityForResult(intent2, 0);	 
		 }
	}
	
	// Once the gallery has rested on one item for a second, queue its image and its neighbours' for loading
	private void GalleryWhetherStop() {
		Runnable d = new Runnable(){
			public void run() {
				try {
					// The thread takes a copy of the position, sleeps, and compares again.
					// Scrolling from 3 to 4 within the second makes the thread for 3 see 4 and
					// stop, while the thread for 4 goes on.
					int n=num;
					Thread.sleep(1000);
					if(n==num) {
						synchronized (url) {
						url.add(urls.get(num));
						// Bounds checks skip the missing neighbour at either end. With five items
						// and num 4, it queues items 4 and 3.
						if(num!=0 && urls.get(num-1)!=null) 
							url.add(urls.get(num-1));
						if(num!=(urls.size()-1) && urls.get(num+1)!=null)
							url.add(urls.get(num+1));
						}
						  	// The tasks are started through the handler so that AsyncTask.execute
						  	// is called on the UI thread.
						  	Message msg = new Message();
			                msg.what = 1;
			                mHandler.sendMessage(msg);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}  
		}; 
		new Thread(d).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
				// Back ends the whole process, not just this screen.
				System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}
	

	private Handler mHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	try {
		    	switch (msg.what) {			    
					case 0: //load image
							// Sent by a LoadImageTask after it caches a bitmap, so the gallery can
							// redraw with it.
							imageAdapter.notifyDataSetChanged();
					break;
					case 1:
							synchronized (url) {
							for(int i=0; i<url.size(); i++) {
								// The queue is drained and cleared under the same lock the waiting
								// threads use when adding to it, so no URL is added between the
								// loop and the clear.
								new LoadImageTask().execute(url.get(i));
								Log.i("mahua",url.get(i));
							}
							url.clear();
							}
					break;			
		    	}
	    	super.handleMessage(msg);
	    	}
	    	catch(Exception e) {
		    	e.printStackTrace();
	    	}
	    }
	};
	
	class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
		}
		
        @Override
		protected Bitmap doInBackground(String... params) {
	        Bitmap bitmap = null;
			try {
					String url = params[0];
					// When Files.compare returns false, the image is downloaded with Net, cached
					// and saved through Files; otherwise the saved bytes are read back and
					// decoded.
					if(Files.compare(url)==false) {
						Net net = new Net();
						byte[] btimg = net.downloadResource(Myfare_butler_movie_2a1cata.this, url);
		
						bitmap = BitmapFactory.decodeByteArray(btimg, 0, btimg.length);
						imagesCache.put(url, bitmap);
						Files.saveImage(url, btimg);
					}
					else {
						byte[] btimg = Files.readImage(url);
 					    bitmap = BitmapFactory.decodeByteArray(btimg, 0, btimg.length);
 					    imagesCache.put(url, bitmap);
					}
		        	// The refresh message is sent only when loading and decoding did not throw.
		        	Message msg = new Message();
		            msg.what = 0;
		            mHandler.sendMessage(msg);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				return bitmap;
		}
        protected void onCancelled() {
           super.onCancelled();
        }
	}
	
	public void getData(String url)
	{
		// Passes this activity as the context, which RemoteProc uses for its progress dialog.
		new RemoteProc(this, callback).execute(new String[]{url});
	}

	public class RemoteProc extends AsyncTask<String, String, String> {
		private ProgressDialog mProgressDialog;
		private Context context;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		HttpCallback callback = null;

		public RemoteProc(Context context, HttpCallback callback) {
			this.context = context;
			this.callback = callback;
			// The dialog is built in the constructor, so RemoteProc has to be created on the UI
			// thread.
			mProgressDialog = new ProgressDialog(this.context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			HttpGet getRequest = new HttpGet(args[0].trim());
			Log.d("DEBUG", args[0].trim());
			String result = null;
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpResponse getResponse = client.execute(getRequest);
				final int statusCode = getResponse.getStatusLine().getStatusCode();
				// A status other than 200, or an exception, leaves result null.
				if(statusCode == HttpStatus.SC_OK) {
					result = EntityUtils.toString(getResponse.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();			
			} finally {
				// Shut down in finally, so each request releases its connections whether it
				// succeeded or failed.
				client.getConnectionManager().shutdown();
			}
			return result;		
		}

		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		protected void onPostExecute(String result) {
			try {
				mProgressDialog.dismiss();
				// A null result makes equals throw; the catch then calls onFail. An empty body
				// reaches onFail through the else branch.
				mProgressDialog = null;
				
				if(!result.equals("")) {
					callback.OnSuccess(result);
				} else {
					callback.onFail();
				}
			} catch (Exception e) {
				callback.onFail();
			}
		}
	}
	
	public void ShowDialog(String title, String msg) {
		try {
	         AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	         dialog.setTitle(title.toString());
	         dialog.setMessage(msg.toString());
	         // The listener does nothing, so pressing the button only closes the dialog.
	         dialog.setPositiveButton("確定",new DialogInterface.OnClickListener() {
	                         public void onClick(DialogInterface dialog,int id){
	                        	 
	        }
	         });
	         dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

}
