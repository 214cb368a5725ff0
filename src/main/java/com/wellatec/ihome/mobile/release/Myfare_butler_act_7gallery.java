/*
 * Shows a scrollable gallery of pictures whose file names arrive comma-separated in the launching
 * intent's pic extra. onCreate reads the stored account values and the intent extras, starts a
 * background GET of the activity info through RemoteProc, and binds mList to a SpecialAdapter.
 * When that request succeeds, the HttpCallback dc rebuilds mList from the pic extra, not from the
 * response body. Each row built by SpecialAdapter starts its own DownloadImageTask, which fetches
 * the picture from the server's o2_img folder, downsamples it to about 400 px and shows it while
 * updating a status caption. A failed request ends in a notice dialog.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_act_7gallery extends Activity {
	public String[] splitStringArray,splitStringArray2;
	public String g_oid="",uident,user_type,cname,comid,iintid,hid,ivip;
	public Context cont;
	/**
	 * countp counts picture rows added by dc.OnSuccess and is not reset there, so a second
	 * successful load adds to the earlier total.
	 */
	public int count2=0,countp=0;
	Button btn6;

	private HashMap<String, String> item;
	private SpecialAdapter mSimpleAdapter;
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private ListView mListView;  
	
	public String g_spic,g_pstatus,g_pname1;
	public String src2,art_link,art_title,art_date,art_link2,art_title2;
	public String g_sname,g_surl,g_stel,g_sloc,g_sgmapla,g_sgmaplo,g_svid;
	public String g_freight_cost,g_slogi,g_cata1,g_cata2,g_pcount,g_ktype,g_ktype2,g_kupon1,g_kupon2,g_sfb,t3;
	public String g_dtitle,g_sid,g_pic;
	public String g_pcata1,g_pcata1name,g_pimg,g_pexp,g_pprice,g_punit,g_pstate,g_pid,g_pid2;
	public String order_time_choice, bhr_order_cata, bhr_order_3cata;
	public String bhr_order_week, bhr_order_place1, bhr_order_place2, bhr_order_time_range_s, bhr_order_time_range_e;
	public String g_shop_disc,iintid2,g_opentime,g_online_disc,image_img;

	public String[] src1;
	public String g_snote,g_spay;
	public Bitmap myBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_act_7gallery);
		cont = this;
		
		SharedPreferences appinfo = getSharedPreferences(
				"MYFARE_MOBILE", 0);
		// user_type is read from the same uident key as uident, so both always hold the same
		// value.
		user_type= appinfo.getString("uident", "");
		hid= appinfo.getString("hid", "");
		comid = appinfo.getString("comid", "");		
		uident = appinfo.getString("uident", "");
		iintid = appinfo.getString("iintid", "");
		cname = appinfo.getString("cname", "");
		ivip = appinfo.getString("ivip", "");

		Intent intent = getIntent();
		// Each extra is cast to String; a key that is absent gives null.
		g_cata1= (String) intent.getExtras().get("cata1");//取得大分類
		g_cata2= (String) intent.getExtras().get("cata2");//取得小分類
		g_oid= (String) intent.getExtras().get("oid");//取得oid
		t3= (String) intent.getExtras().get("t3");//取得t3
		g_dtitle = (String) intent.getExtras().get("dtitle");	
		g_pic = (String) intent.getExtras().get("pic");

		ImageButton s_order_btn = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn2);	
		// The order button is both disabled and invisible, so the user cannot reach the click
		// listener set on it below.
		s_order_btn.setEnabled(false);s_order_btn.setVisibility(ImageButton.INVISIBLE);

		// getData only starts the request. Its callback runs on the main thread after onCreate
		// returns, so mListView and mSimpleAdapter, which are assigned below, are already set when
		// dc.OnSuccess uses them.
		this.getData(MyfareStartup.location_str+ "/mobile_and/get_listactivity_info.php?curr_comid=" + comid
				                                   + "&iintid=" + iintid + "&o2_id=" + g_oid);
		//讀取資料到list中 

		mListView = (ListView) findViewById(R.id.main_butler_art_2cata_listview1);//中間資料listview
		// The header is added before setAdapter, and it takes list position 0, above every picture
		// row.
		mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_butler_act_7gallery_list_title, null));	

		// The pic2-to-textView1 mapping is overridden by SpecialAdapter.getView, which builds each
		// row itself and hides that text view.
		mSimpleAdapter=new SpecialAdapter(
			this,							
			mList,						
			R.layout.main_butler_act_7gallery_list,
			new String[] {"pic2"},						
			new int[] {R.id.main_repair_publist_list_detail_textView1});

		mListView.setItemsCanFocus(true);
		
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);

		s_order_btn
		.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Myfare_butler_act_7gallery.this,Myfare_butler_act_5a3addmsg.class);
				intent.putExtra("cata1", g_cata1);
				intent.putExtra("cata2", g_cata2);
				intent.putExtra("oid", g_oid);
				intent.putExtra("t3", t3);
				intent.putExtra("dtitle", g_dtitle);
				startActivityForResult(intent, 0);
				// finish() closes this gallery right after the new screen starts, so this instance
				// does not stay on the back stack.
				finish();

			}
		});	

	}

	public void getData(final String urls) {
		RemoteProc task = new RemoteProc(this, this.dc);
		task.execute(new String[] { urls });
	}

	HttpCallback dc = new HttpCallback() {

		@Override
		public void OnSuccess(String Result) throws JSONException {
			// A body that is not a JSON object, or that has no func key, throws JSONException here
			// before mList is cleared. onPostExecute only prints the exception, so the list keeps
			// its earlier rows.
			JSONObject jsonObject = new JSONObject(Result);
			String func = jsonObject.getString("func");
			mList.clear();
			
			String pic=g_pic;
				  // For example, "a.jpg,b.jpg" gives two rows with pic2 a.jpg and b.jpg. An empty
				  // extra gives one row with an empty pic2, which getView shows without a
				  // download. A null extra throws NullPointerException, which onPostExecute turns
				  // into onFail.
				  splitStringArray =pic.split(",");
				  for (String t: splitStringArray ) { 
					  item = new HashMap<String, String>();	 
					  item.put("pic2",t);
				      mList.add(item);
				      countp=countp+1;
				  } 
				 
			// The adapter holds the same list object as mList, so this call alone makes the
			// ListView redraw the rebuilt rows.
			mSimpleAdapter.notifyDataSetChanged();//重新整理資料
			if(func.equals("listactivity_info")) {
				// The array is only parsed. If share_list is missing or not an array, a
				// JSONException is thrown after the list has been refreshed.
				new JSONArray(jsonObject.getString("share_list"));

			}

		}

		@Override
		public void onFail() {
			ShowDialog("系統提示", "無法連線請確認網路連線!");

		}

	};

	/**
	 * Any exception while building or showing the dialog is ignored, so a failed notice never
	 * reaches the caller.
	 */
	public void ShowDialog(String title, final String message) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title.toString());
			builder.setMessage(message.toString());
			builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			});
			builder.show(); //顯示Dialog
		} catch (Exception e) {
		}
	}	
	
	/**
	 * Runs one GET on a background thread behind a progress dialog and hands the body to the
	 * HttpCallback it was built with.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {

		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private ProgressDialog mProgressDialog;
		private Context context;
		HttpCallback dc = null;

		// 接收呼叫參數
		public RemoteProc(Context context, HttpCallback dc) {
			this.context = context;
			this.dc = dc;

			mProgressDialog = new ProgressDialog(this.context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Cancelling only closes the dialog; the request keeps running and onPostExecute still
			// calls the callback.
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... fileUrl) {
			String response = null;
			HttpGet httpGet = new HttpGet(fileUrl[0].trim());
			Log.d("DEBUG", fileUrl[0].trim());
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				// Only status 200 produces a body. Any other status, or an exception, leaves
				// response null.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					response =EntityUtils.toString(httpResponse.getEntity());//解码网页内容;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The shutdown runs in finally, so the client's connections are released on
				// success and on failure.
				httpClient.getConnectionManager().shutdown();
			}

			return response;
		}

		protected void onProgressUpdate(String... progress) {
			// The first value must parse as an int, and the bar's range is 0 to 100.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The dismiss is guarded because it can throw if the activity's window is already
				// gone.
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e) {
			}

			try {
				// A null result, from a non-200 status or an exception, throws
				// NullPointerException here and is sent to onFail by the outer catch, as an empty
				// body is. A JSONException from OnSuccess is only printed and shows no dialog.
				if (!result.equals("")) {
					try {
						dc.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					dc.onFail();
				}
			} catch (Exception e) {
				dc.onFail();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Builds every row by hand rather than through SimpleAdapter's binding, and starts the row's
	 * image download.
	 */
	public class SpecialAdapter extends SimpleAdapter {
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

		private int[] colors = new int[] { 0x000000FF, 0xD00000FF };

		private List<? extends Map<String, ?>> items;

		LayoutInflater mInflater;

		public SpecialAdapter(Context context,
				List<HashMap<String, String>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			// items is the same list as mList, so getView reads the rows as OnSuccess last rebuilt
			// them.
			items = data;
		}

		public View getView(final int position, View convertView,ViewGroup parent) {

			// convertView is ignored, so each call inflates a fresh row and starts a new download
			// for it, including rows scrolled back into view.
			View v = mInflater.inflate(R.layout.main_butler_act_7gallery_list, null);

			Button btn1 = (Button) v.findViewById(R.id.main_repair_publist_detail_list_btn1);
			btn1.setEnabled(false);btn1.setVisibility(Button.INVISIBLE);
			Button btn2 = (Button) v.findViewById(R.id.main_repair_publist_detail_list_btn2);
			btn2.setEnabled(false);btn2.setVisibility(Button.INVISIBLE);
			TextView text1 = (TextView) v.findViewById(R.id.main_repair_publist_list_detail_textView1);
			text1.setEnabled(false);text1.setVisibility(TextView.INVISIBLE);
			TextView t2 = (TextView) v.findViewById(R.id.main_repair_publist_list_detail_textView2);
			t2.setEnabled(false);t2.setVisibility(TextView.INVISIBLE);
			TextView t4 = (TextView) v.findViewById(R.id.main_repair_publist_list_detail_textView4);
			t4.setEnabled(false);t4.setVisibility(TextView.INVISIBLE);
			 
			if(!items.get(position).get("pic2").toString().equals("")){						
				((TextView) findViewById(R.id.main_butler_act_actname)).setText("-圖片載入中，請稍後-");
				String pimg= items.get(position).get("pic2").toString();//取得照片
				String img1 = MyfareStartup.location_str+ "/o2_img/" + pimg;
				ImageView PicView1 = (ImageView) v.findViewById(R.id.main_repair_publist_list_detail_pic1);
			    // The tag is how the URL reaches DownloadImageTask, which reads it back in
			    // doInBackground.
			    PicView1.setTag(img1.trim());
			    DownloadImageTask task = new DownloadImageTask();
			    task.execute(PicView1);	
		    }
		
			return v;
		}
		
		class ItemButton_Click implements View.OnClickListener {

			private int position;
			private String pic2;

			ItemButton_Click(int pos, String pic2) {
				this.position = pos;
				this.pic2=pic2;
			}

			/**
			 * Opens another copy of this gallery with only the pic extra set; that copy's other
			 * extras are null.
			 */
			public void onClick(View v) {				
				Intent intent = new Intent(Myfare_butler_act_7gallery.this,Myfare_butler_act_7gallery.class);
				intent.putExtra("pic", pic2);
				startActivityForResult(intent, 0);
			}

		}

		class ItemButton_Click_Del implements View.OnClickListener {

			private String share_id;
			private String o2_id;
			private String type="0";
			
			ItemButton_Click_Del(String shareId, String o2Id) {
				this.share_id = shareId;
				this.o2_id = o2Id;
			}

			public void onClick(View v) {				
				// type is fixed at "0". The list reload is started as soon as execute returns,
				// with no wait on a result from Myfare_Execurl here.
				String updateurl01=MyfareStartup.location_str + "/mobile_and/put_new_share.php?share_id=" + share_id.trim() + "&o2_id=" + o2_id.trim()
				                                              + "&type=" + type.trim()+"&iintid=" + iintid;
				Myfare_Execurl execurl01 = new Myfare_Execurl(cont);
				execurl01.execute(new String[] { updateurl01 });
				
                getData(MyfareStartup.location_str +"/mobile_and/get_listactivity_info.php?curr_comid=" + comid  
			        		                           + "&iintid=" + iintid + "&o2_id=" + g_oid);                   
		

			}

		}

	}
	
	/**
	 * Loads one ImageView's picture off the main thread, taking the URL from the view's tag.
	 */
	public class DownloadImageTask extends AsyncTask<ImageView, String, Bitmap> {

		ImageView imageView = null;
			
		@Override
		protected Bitmap doInBackground(ImageView... imageViews) {
			this.imageView = imageViews[0];
			return download_Image((String)imageView.getTag());
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Any exception here is ignored, so a missing caption view does not stop the row's
			// image being set. A null bitmap clears the image.
			try {
			((TextView) findViewById(R.id.main_butler_act_actname)).setText("-載入完畢-");
			imageView.setImageBitmap(result);
			}
			catch(Exception npe){
				

				
			}
		}

		/**
		 * Opens the URL twice: once to read only the image size, then again to decode it with a
		 * sample size chosen from that size.
		 */
		private Bitmap download_Image(String url) {

			Bitmap bm = null;
			//Read resolution only---------------
		      
			int scale = 1;
			InputStream is = null, is2 = null;
			  
			try {

		        URL aURL = new URL(url);

		        URLConnection conn = aURL.openConnection();

		        conn.connect();

				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
				// With inJustDecodeBounds set, decodeStream returns no bitmap and only fills
				// outWidth and outHeight; if that decode fails they stay at -1 and scale stays 1.
				bmOptions.inJustDecodeBounds = true;
				bmOptions.inPurgeable = true;
				bmOptions.inInputShareable = true;

		        is = conn.getInputStream();

		        BufferedInputStream bis = new BufferedInputStream(is);

		        BitmapFactory.decodeStream(bis,null,bmOptions);
		        
		        //Downsample images larger than 400 px
				if (bmOptions.outHeight > 400 || bmOptions.outWidth > 400) {
					// For example, 1600x1200 gives ratio 0.25 and a log ratio of 2, so scale 4 and
					// a 400x300 result. A 1000 px side gives 0.4, which rounds to 1 for scale 2
					// and a 500 px result, so the result can stay above 400.
					double ratio = 400.0 / Math.max(bmOptions.outHeight, bmOptions.outWidth);
					scale = (int) Math.pow(2, (int) Math.round(Math.log(ratio) / Math.log(0.5)));
				}
				
		        //---------------Read resolution and compress
		        URL aURL2 = new URL(url);

		        URLConnection conn2 = aURL2.openConnection();

		        conn2.connect();

				BitmapFactory.Options bmOptions2 = new BitmapFactory.Options();
				bmOptions2.inPreferredConfig = Bitmap.Config.RGB_565;
				bmOptions2.inPurgeable = true;
				bmOptions2.inInputShareable = true;
				// The decoder divides each side by scale, and RGB_565 uses two bytes per pixel.
				bmOptions2.inSampleSize = scale;

		        is2 = conn2.getInputStream();

		        BufferedInputStream bis2 = new BufferedInputStream(is2);

		        bm = BitmapFactory.decodeStream(bis2,null,bmOptions2);

		        bis.close();

		        is.close();

		        bis2.close();
		        is2.close();
		        
		        //---------------------Read resolution and compress

			} catch (IOException e) {

		        // Only IOException is caught. On that path both streams are closed quietly and
		        // null is returned, leaving the ImageView cleared.
		        Log.e("Hub","Error getting the image from server : " 

		        		+ e.getMessage());
		        closeQuietly(is);
		        closeQuietly(is2);

		    }	

			return bm;
		}

		private void closeQuietly(InputStream in) {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

	}

	
}
