/*
 * Shows the community's management committee for the current term as a list. On creation it reads
 * the community and resident values saved in the "MYFARE_MOBILE" preferences, then fetches
 * get_cmt_list.php for the stored comid through RemoteProc. RemoteProc runs the HTTP GET off the
 * main thread behind a progress dialog and hands the body to the dc callback. The callback fills
 * the heading, the term dates and the shared mList that SpecialAdapter draws, with each row's icon
 * showing whether an email is on record. Tapping a row opens Myfare_comm_cmtlist_2detail, and a
 * result code of 2 coming back from it closes this screen with the same code.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_comm_cmtlist_1cata extends Activity {
	public String g_pcata1,g_pcata1name,g_pname1,g_pimg,g_pprice, g_punit,g_pexp,g_pcount;
	public String g_cata1,g_cata2,g_iname, g_cmt_title,g_hid,g_email,g_chkemail, g_shop_disc, g_sname, g_stel, g_sfb, g_sloc, g_sgmapla, g_sgmaplo, g_snote, g_slogi, g_spic;
	public String g_ktype,g_ktype2,g_kupon1,g_kupon2, g_sdatetime, g_pid2, g_param2, g_param22;
	public String cname, bhr_order_week, bhr_order_cata, bhr_order_place1, bhr_order_place2, bhr_order_time_range_s, bhr_order_time_range_e, bhr_order_3cata;
	public String order_time_choice;
	public String src2, art_link, art_date, art_title, art_link2, art_date2, art_title2, show_title, image_img, comid, iintid, ivip, hid, iname;
	public Bitmap myBitmap;
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
	private HashMap<String, String> item;
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	public String g_spay,g_sstate2,g_service_time;
	public String g_cols,g_freight_cost,g_online_disc,g_opentime,g_owner_name,g_owner_opt12,g_owner_phone1,g_owner_phone2,g_owner_sex2;
	public String g_pid,g_pstate,g_pstatus,g_remarks,g_service_item2,g_sid,g_stype,g_stype2,g_surl,g_svid;
	/**
	 * Term number and start and end dates, set by the callback on each successful load and
	 * forwarded unchanged to every detail screen opened afterwards.
	 */
	public String cmtno,cmtsdate,cmtedate;
	public String[] src1 ;
	
	Button btn6; 
	  /**
	   * Receives the raw response from RemoteProc on the main thread, so it can touch views and
	   * the adapter directly.
	   */
	  HttpCallback dc = new HttpCallback() {
			
			@Override
			public void OnSuccess(String result) throws JSONException {
				// The list is emptied before parsing, so each load replaces the rows rather than
				// appending to them.
				mList.clear();
				JSONObject json = new JSONObject(result);

				// Rows are built only when the reply's func field is "cmt_list"; a missing field
				// or any other key throws JSONException, which RemoteProc turns into onFail.
				if(json.getString("func").equals("cmt_list") ){
					
					cmtno=json.getString("cmtno");
					cmtsdate=json.getString("cmtsdate");
					cmtedate=json.getString("cmtedate");
					
					// For example, cname "A" and cmtno "5" produce "A-第5屆管理委員會".
					show_title=cname+"-第"+cmtno+"屆管理委員會";
					
					TextView txtView1 = (TextView) findViewById(R.id.main_butler_rec_info1);
					txtView1.setText(show_title);
	
					String show_date="任期："+cmtsdate+"~"+cmtedate;
					TextView txtView2 = (TextView) findViewById(R.id.main_butler_rec_info2);
					txtView2.setText(show_date);
					
					JSONArray data = new JSONArray(json.getString("data"));
	
					//項目實際內容
					for (int i = 0; i < data.length(); i++) {
						JSONObject row = data.getJSONObject(i);
						
						item = new HashMap<String, String>();
						item.put("cmt_title", row.getString("cmt_title"));
						item.put("iname", row.getString("iname"));
						item.put("hid", row.getString("hid"));
						
						// The server sends the literal "---No Email---" when a member has no
						// address; that marker maps chkemail to NO, and every other value maps it
						// to YES, which picks the row icon and is passed to the detail screen.
						if(row.getString("email").equals("---No Email---")){
							item.put("chkemail", "NO");
							item.put("email", row.getString("email"));
						}else{
							item.put("chkemail", "YES");
							item.put("email", row.getString("email"));
						}
						
						mList.add(item);
					}
					// mList is the same list object the adapter holds as mList2, so this
					// notification is enough to redraw it.
					mSimpleAdapter.notifyDataSetChanged();
				}
			} 
			@Override
			public void onFail() {
				ShowDialog("系統提示", "無法連線請確認網路連線!");
			}
		};
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_comm_cmtlist_1cata);

		SharedPreferences sp = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		iintid = sp.getString("iintid", ""); 
		ivip = sp.getString("ivip", ""); 
		comid = sp.getString("comid", ""); 
		cname = sp.getString("cname", ""); 
		hid = sp.getString("hid", ""); 
		iname = sp.getString("iname", ""); 

		mListView = (ListView) this.findViewById(R.id.main_butler_art_2cata_listview1);
		// The header takes list position 0, so getItemAtPosition returns null for it; a tap there
		// then throws inside the try and the empty catch ignores it.
		mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_comm_cmtlist_1cata_list_title,
				null));
		
		// Requested before the adapter is built, which still works: onPostExecute is queued to the
		// main thread and cannot run until onCreate returns, so mSimpleAdapter exists when the
		// callback uses it.
		getData(MyfareStartup.location_str+"/mobile_and/get_cmt_list.php?comid="+comid);

		// The from and to arrays only satisfy SimpleAdapter's constructor, because the overridden
		// getView binds every field itself.
		mSimpleAdapter = new SpecialAdapter(
				this,mList,R.layout.main_comm_cmtlist_1cata_list,
				new String[] {"cmt_title","cmt_hid","iname" },
				new int[] { R.id.main_butler_hsr_route_list_textView2,R.id.main_butler_hsr_route_list_textView5,R.id.main_butler_hsr_route_list_textView6});

		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);

		/***********************detail act*******************************/
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				try {
					@SuppressWarnings("unchecked")
					HashMap<String, String> map = (HashMap<String, String>) adapterView
							.getItemAtPosition(position);
					
					g_cmt_title = map.get("cmt_title");
					g_hid = map.get("hid");
					g_iname = map.get("iname");
					g_email = map.get("email");
					g_chkemail = map.get("chkemail");
					
					Intent intent = new Intent(Myfare_comm_cmtlist_1cata.this,
							Myfare_comm_cmtlist_2detail.class);

					intent.putExtra("cmtno", cmtno);
					intent.putExtra("cmtsdate", cmtsdate);
					intent.putExtra("cmtedate", cmtedate);
					intent.putExtra("cmt_title", g_cmt_title);
					intent.putExtra("hid", g_hid);
					intent.putExtra("iname", g_iname);
					intent.putExtra("email", g_email);
					intent.putExtra("chkemail", g_chkemail);
					
					// The request code is not checked in onActivityResult; only the result code
					// matters there.
					startActivityForResult(intent, 0);

				} catch (Exception e) {}
	
			}
		});
	}
	
	//自製下載進度視窗型的http下載
	public class RemoteProc extends AsyncTask<String, String, String> {
	    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	    private ProgressDialog mProgressDialog;
	    private Context context;
	    
	    HttpCallback dc=null;
	    
	    /**
	     * The dialog is built in the constructor, so the task must be created on a thread that can
	     * create UI.
	     */
	    public RemoteProc(Context ctx, HttpCallback l) {
	        context=ctx;
	        dc=l;    
	        mProgressDialog = new ProgressDialog(context);
	        mProgressDialog.setMessage("處理中...");
	        mProgressDialog.setIndeterminate(false);
	        mProgressDialog.setMax(100);
	        mProgressDialog
	                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        mProgressDialog.setCancelable(true);
	    }
	 
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        mProgressDialog.show();
	    }

	    @Override
	    protected String doInBackground(String... aurl) {
	    	HttpGet request = new HttpGet(aurl[0].trim());
		  Log.d("DEBUG", aurl[0].trim());
		  String temp = null;
		  HttpClient httpclient = new DefaultHttpClient();
		  try {
		   HttpResponse response = httpclient.execute(request);
		   if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		    HttpEntity entity = response.getEntity();
		    temp = EntityUtils.toString(entity);
		   }
		  } catch (Exception e) {
		   e.printStackTrace();
		  } finally {
		   httpclient.getConnectionManager().shutdown();
		  }
		  return temp;
	     
	    }
	 
	    @Override
	    protected void onProgressUpdate(String... progress) {
	        // Expects progress[0] to be an integer string in the 0 to 100 range set by setMax.
	        mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	        
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	    	try{
	    		// Dismissal is wrapped because the dialog may already be gone, and any error there
	    		// must not stop the result from reaching the callback.
	    		mProgressDialog.dismiss();
	    		mProgressDialog=null;
	    	}catch(Exception e){}
	    
	    	try {
			// A null result, from a non-200 status or a request exception, throws here and reaches
			// onFail through the outer catch, just as an empty body does. A JSONException raised
			// while parsing is printed and also reaches onFail.
			if(!result.equals("")) {
				try {
					dc.OnSuccess(result);
				} catch (JSONException e) {
					e.printStackTrace();
					dc.onFail();
				}
			}else {
				dc.onFail();
			}
	    	}catch (Exception e) {
	    		dc.onFail();
	    	}
	    	
	    }
	}
	
	/**
	 * Each call starts a new RemoteProc with the activity-level dc, so the response always goes to
	 * the committee list handler.
	 */
	public void getData(String url) {
		//連結網路遠端呼叫
		AsyncTask<String, String, String> task = new RemoteProc(this, dc).execute(new String[] {url});
		
	}
	
	//Show Dialog 確認動作
	public void ShowDialog(String title,String msg) {
		try {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle(title.toString());
			dlg.setMessage(msg.toString());
			dlg.setPositiveButton("確定", new DialogInterface.OnClickListener() {   
				public void onClick(DialogInterface dialog, int whichButton) {
				} 
			});
			dlg.show();
		} catch(Exception e) {e.printStackTrace();}		
	}
	
	/**
	 * Draws each member row from mList2, the same list the activity fills, ignoring the base
	 * class's field mapping.
	 */
	public class SpecialAdapter extends SimpleAdapter {
		private int[] colors = new int[] {0x000000FF, 0xD00000FF };
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		LayoutInflater mInflater;
		private List<? extends Map<String, ?>> mList2;

		public SpecialAdapter(Context context, List<HashMap<String, String>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.mInflater = LayoutInflater.from(context);
			this.mList2 = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is never reused, so each row
			// is built from scratch.
			convertView = mInflater.inflate(
					R.layout.main_comm_cmtlist_1cata_list, null);
			
			TextView txt1 = (TextView) convertView
					.findViewById(R.id.main_butler_hsr_route_list_textView2);
			txt1.setText(mList2.get(position).get("cmt_title").toString());
		
			TextView txt2 = (TextView) convertView
					.findViewById(R.id.main_butler_hsr_route_list_textView5);
			// Row text reads "戶別：" plus hid followed by " / " plus iname; a missing key here
			// throws NullPointerException from toString.
			txt2.setText("戶別："+mList2.get(position).get("hid").toString());
			TextView txt3 = (TextView) convertView
					.findViewById(R.id.main_butler_hsr_route_list_textView6);
			txt3.setText(" / "+mList2.get(position).get("iname").toString());
			
			Bitmap buttonIcon = null;
			Bitmap buttonIcon2 = null;
			Bitmap buttonIcon3 = null;
			buttonIcon = BitmapFactory.decodeResource(getResources(),R.drawable.off);
			buttonIcon2 = BitmapFactory.decodeResource(getResources(),R.drawable.on);
			buttonIcon3 = BitmapFactory.decodeResource(getResources(),R.drawable.ok);
				
			ImageView img1 = (ImageView) convertView.findViewById(R.id.main_butler_ds_img1 );
			
			// A YES flag shows the ok drawable and anything else shows off.
			if(mList2.get(position).get("chkemail").toString().equals("YES")){
				img1.setImageBitmap(buttonIcon3);
			}else{
				img1.setImageBitmap(buttonIcon);
			}
			
			return convertView;
		}
	}
	
	public class DownloadImageTask extends AsyncTask<ImageView, String, Bitmap> {
	    ImageView imageView = null;
	 
	    @Override
	    protected Bitmap doInBackground(ImageView... imageViews) {
	        // The image URL is taken from the view's tag, so the caller must set the tag to a URL
	        // string before executing.
	        this.imageView = imageViews[0];
	        return download_Image((String)imageView.getTag());
	    }
	 
	    @Override
	    protected void onPostExecute(Bitmap result) {
	    	try{
	    		// The result is null when the download failed; any exception while setting it is
	    		// ignored.
	    		imageView.setImageBitmap(result);
	    	}catch(Exception e){
	    		
	    	}
	    }
	 
	    /**
	     * Downloads the image twice: the first pass reads only its dimensions, and the second
	     * decodes it with a power-of-two sample size chosen from them.
	     */
	    private Bitmap download_Image(String url) {
	         
	        Bitmap bm = null;
	        try {
	            URL aURL = new URL(url);
	            URLConnection conn = aURL.openConnection();
	            conn.connect();
	             
	            final BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inPreferredConfig = Bitmap.Config.RGB_565;
	            // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
	            // kept, which is why the stream is opened a second time below.
	            options.inJustDecodeBounds = true;
	            options.inPurgeable = true;
	            options.inInputShareable = true;
	             
	            InputStream is = conn.getInputStream();
	            BufferedInputStream bis = new BufferedInputStream(is);
	            BitmapFactory.decodeStream(bis, null, options);
	            bis.close(); is.close();
	             
	            // Calculate inSampleSize
	            
	            int scale = 1;
	            // The scale is 2 raised to the rounded log base 0.5 of 400 divided by the larger
	            // side. A 1600-pixel side gives 0.25, exponent 2 and scale 4, so about 400 pixels.
	            // A 1000-pixel side gives 0.4, exponent about 1.32 rounded to 1 and scale 2, so
	            // 500 pixels. Up to 400 pixels the scale stays 1.
	            if (options.outHeight > 400 || options.outWidth > 400) {
				scale = (int) Math.pow(2, (int) Math.round(Math.log(400/ (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
				}

		    		BitmapFactory.Options o2 = new BitmapFactory.Options();
		    		o2.inPreferredConfig = Bitmap.Config.RGB_565;
		    		o2.inPurgeable = true;
		    		o2.inInputShareable = true;
		    		o2.inSampleSize = scale;
		    		 
		    		URL aURL2 = new URL(url);
			        URLConnection conn2;
		    		conn2 = aURL2.openConnection();
		    		conn2.connect();
		            InputStream is2 = conn2.getInputStream();
		            
		            BufferedInputStream bis2 = new BufferedInputStream(is2);
		            bm = BitmapFactory.decodeStream(bis2, null, o2);
	            bis2.close();is2.close();
	        } catch (IOException e) {
	            Log.e("Hub","Error getting the image from server : " + e.getMessage());  
	        }
	         
	        return bm;        
	    }    
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 2 from the detail screen is passed up with the same code, and this
		// screen closes, so every screen in the chain that does the same closes in turn.
		if(resultCode==2) {
			
			setResult(2);
			finish();
			
		}
	}
	

}
