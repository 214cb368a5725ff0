/*
 * Shows the share entries of one activity record. On creation it reads the user's ids from shared
 * preferences and the record's extras from the Intent, fetches the list with RemoteProc and fills
 * mList in the dc callback. SpecialAdapter draws each row from mList, starts a DownloadImageTask
 * for the row's first picture, and wires a gallery button and a delete button whose visibility
 * depends on t3 and the user's iintid. Deleting sends a request and re-fetches the list through
 * the same callback, which clears and rebuilds mList before notifying the adapter. RemoteProc and
 * DownloadImageTask do their network work off the main thread and deliver results on it.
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

public class Myfare_butler_act_4a4msg extends Activity {
	
	public String bhr_order_week;
	public String bhr_order_time_range_s;
	public String bhr_order_time_range_e;
	public String order_time_choice;
    public String ivip;

	public String bhr_order_3cata;

	public String bhr_order_cata;
	public String bhr_order_place1;
	public String bhr_order_place2;
	
	public String g_cata1;

	public String g_cata2;
	public String g_oid ="";
    public String g_ktype;
    public String g_ktype2;
    public String g_kupon1;
    public String g_kupon2;

    public String g_pstatus;
    public String g_pstate;
    public String g_pexp;
	public String g_pid2;
	public String g_pid;
	public String g_pcount; 
    public String g_pcata1;
    public String g_pcata1name;
	public String g_pimg;
	public String g_pname1;
    public String g_pprice;
    public String g_punit;
    
    public String g_dtitle;
    
    public String g_stel;
    public String g_slogi;
    public String g_sgmapla;
    public String g_sgmaplo;
    public String g_surl;
    public String g_snote;
    public String g_sfb;
    public String g_sname;    

    public String g_sloc;
    public String g_sid;
    public String g_shop_disc;
    public String g_online_disc;
    public String g_freight_cost;

    public String g_opentime;

    public String g_spay;
    public String g_svid;
	
    public String g_spic;
	
    public String src2;
	
	public String [] src1;
	
	public String art_title2;
	public String art_date2;
	public String art_link2;
	public String iintid2;
	
	public String art_title;
	public String art_date;
	public String art_link;
	public String image_img;
	public Bitmap myBitmap;
	public String iintid;
	
	public String t3;
	
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
	/**
	 * Backing list shared by dc, which rebuilds it, and SpecialAdapter, which reads the same
	 * object through mList1; it is only changed in OnSuccess, on the main thread.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	
	/*
	 * 使用者資料
	 */
	public String user_type;
	public String hid;
	public String comid;
	public String uident;
	public String cname;
	
	 Button btn6; 
	 
	 public Context cont;
	 
	 /**
	  * Reused as a holder only; each parsed row gets a fresh map before it is added, so earlier
	  * rows are not overwritten.
	  */
	 private HashMap<String, String> item;
		/**
		 * Receives every server reply from RemoteProc.onPostExecute, both for the first load and
		 * for the refresh after a delete.
		 */
		HttpCallback dc = new HttpCallback() {
			@Override
			public void OnSuccess(String result) throws JSONException {
				// The list is cleared before parsing, so a reply whose func is not
				// "listactivity_info" leaves it empty; the adapter is notified in every case. Every entry
				// must carry all ten keys; getString throws on a missing one and stops the loop,
				// keeping the rows already added.
				mList.clear();
				try {
				JSONObject myJsonObject = new JSONObject(result);
				String func1 = myJsonObject.getString("func").toString();
				if (func1.equals("listactivity_info")) {
					JSONArray jsonArray = null;
					// share_list may be a nested array or a string holding one; getString returns
					// its text either way and it is parsed again here.
					jsonArray = new JSONArray(myJsonObject.getString("share_list"));
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						item = new HashMap<String, String>();
						item.put("id", jsonObject.getString("id")); 
						item.put("o2_id", jsonObject.getString("o2_id"));
						item.put("iintid2", jsonObject.getString("iintid")); 
						item.put("comid", jsonObject.getString("comid"));
						item.put("name", jsonObject.getString("name"));
						item.put("pic", jsonObject.getString("pic"));
						item.put("mov", jsonObject.getString("mov"));
						item.put("info", jsonObject.getString("info"));
						item.put("post_date", jsonObject.getString("post_date"));
						item.put("del", jsonObject.getString("del")); 
						mList.add(item);
					}
				}
				} finally {
					mSimpleAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFail() {
				// Reached when the reply is null or empty, or when handling it throws anything
				// other than JSONException.
				ShowDialog("系統提示", "無法連線請確認網路連線!");
			}
		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_act_4a4msg);
		
		cont = this;
		
		// Missing keys default to the empty string, so URLs built from them carry empty parameters
		// rather than the text null.
		SharedPreferences file = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		user_type  = file.getString("uident", "");
		hid   = file.getString("hid", "");
		comid = file.getString("comid", "");
		uident = file.getString("uident", "");
		iintid = file.getString("iintid", "");
		cname = file.getString("cname", "");
	    ivip = file.getString("ivip", "");			
	    
		Intent intent = getIntent();
		// getExtras() must be non-null: the caller has to supply cata1, cata2, oid, t3 and dtitle.
		g_cata1 = (String) intent.getExtras().get("cata1");
		g_cata2 = (String) intent.getExtras().get("cata2");
		g_oid = (String) intent.getExtras().get("oid");
		t3 = (String) intent.getExtras().get("t3");
		g_dtitle = (String) intent.getExtras().get("dtitle");
		
	       // OnSuccess runs on the main thread only after onCreate returns, so mSimpleAdapter is
	       // assigned by then. This request and the one from getData use the same URL; each reply
	       // clears and refills mList, so the last to arrive decides the rows.
	       new RemoteProc(this, dc).execute(MyfareStartup.location_str + "/mobile_and/get_listactivity_info.php?curr_comid=" + comid + "&iintid=" + iintid + "&o2_id=" + g_oid);
		   mListView=(ListView)this.findViewById(R.id.main_butler_art_2cata_listview1);
		   // The header is added before setAdapter, which older platform versions require; it
		   // takes list position 0.
		   mListView.addHeaderView( LayoutInflater.from(this).inflate(R.layout.main_butler_act_4a4msg_list_title, null) );
		   TextView actname = (TextView) findViewById(R.id.main_butler_act_actname);
		   actname.setText(g_dtitle);
		   
		   getData(MyfareStartup.location_str + "/mobile_and/get_listactivity_info.php?curr_comid=" + comid + "&iintid=" + iintid + "&o2_id=" + g_oid);
		   // Maps name, post_date and info to three text views; getView fills the same views
		   // itself.
		   mSimpleAdapter = new SpecialAdapter
			(
			this, 
			mList, 
			R.layout.main_butler_act_4a4msg_list, 
			new String[]{"name","post_date","info"}, 
			new int[]{R.id.main_repair_publist_list_detail_textView1,R.id.main_repair_publist_list_detail_textView2,R.id.main_repair_publist_list_detail_textView4}
			);
		    mListView.setItemsCanFocus(true);
		    mListView.setAdapter(mSimpleAdapter);
		    /*
		     * 開啟搜尋輸入框功能
		     */
		    mListView.setTextFilterEnabled(true);
		    
		    
		    ImageButton btn1 = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn2);
		    
		    // Opens the add-message screen with the same five extras this screen received, then
		    // finishes this one.
		    btn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Myfare_butler_act_4a4msg.this, Myfare_butler_act_5a3addmsg.class);
					intent.putExtra("cata1", g_cata1);
			        intent.putExtra("cata2", g_cata2);
			        intent.putExtra("oid", g_oid);
			        intent.putExtra("t3", t3);
			        intent.putExtra("dtitle", g_dtitle);
					startActivityForResult(intent, 0);
					finish();
				}
			});  
 
	}
	
	/**
	 * Starts another RemoteProc with the shared callback dc; its reply replaces mList.
	 */
	public void getData(String url) {
		new RemoteProc(this, dc).execute(url);
	}	
	
	/**
	 * Any exception while building or showing the dialog is ignored; the button only closes it.
	 */
	public void ShowDialog(String titles,String msgs) {
		  try
		  {
	      new AlertDialog.Builder(Myfare_butler_act_4a4msg.this)
	      .setTitle(titles.toString())
	      .setMessage(msgs.toString())
	      .setPositiveButton("確定",
	      new DialogInterface.OnClickListener() {
	      public void onClick(
	      DialogInterface dialog,
	      int i) {
	    	  
	      }
	      }).show();
		  } catch (Exception e) {
		}
		
	}
	
    
    /**
     * Only delegates; results from the gallery and add screens are not acted on here.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ){
        super.onActivityResult( requestCode, resultCode, data );
    }
  
  /**
   * Row adapter over the same list object as mList, so rows reflect each OnSuccess rebuild once
   * the adapter is notified.
   */
  public class SpecialAdapter extends SimpleAdapter  {  
      private int[] colors = new int[] { 0x0000FF,0xD00000FF };  
      Map<Integer, Boolean> map = new HashMap<Integer,Boolean>(); 
      LayoutInflater mInflater; 
      private List<? extends Map<String, ?>> mList1;
      
      public SpecialAdapter(Context context, List<HashMap<String, String>> data,  
              int resource, String[] from, int[] to) {  
          super(context, data, resource, from, to);  
          mInflater = LayoutInflater.from(context);
          mList1 = data;
      }
      
    
      /**
       * Inflates a fresh row on every call, ignoring convertView, and starts a new image download
       * for each row that has a picture, so a row scrolled back into view downloads again. Each
       * row map needs pic, name, post_date, info, id, o2_id and iintid2, all filled by OnSuccess.
       */
      public View getView(final int position, View convertView, ViewGroup parent) {  
          View v = mInflater.inflate(R.layout.main_butler_act_4a4msg_list, null);
          
          Button btn = (Button) v.findViewById(R.id.main_repair_publist_detail_list_btn1);  
          Button btn2 = (Button) v.findViewById(R.id.main_repair_publist_detail_list_btn2);
          
          if (!mList1.get(position).get("pic").toString().equals("")) {
        	  btn.setEnabled(true);
          } else {
        	  btn.setEnabled(false);
        	  btn.setVisibility(View.INVISIBLE);
          }
          
          // Delete button rule: t3 "2" shows it on every row, t3 "4" only where the row's iintid2
          // equals the user's iintid, and any other value hides it. Example: with t3 "4" and user
          // iintid "15", a row with iintid2 "15" shows it and one with "16" hides it.
          if (t3.equals("2")) {
        	  btn2.setEnabled(true);
        	  btn2.setVisibility(View.VISIBLE);
        	  
          } else if (t3.equals("4")) {
        	  if (mList1.get(position).get("iintid2").toString().equals(iintid)) {
        		  btn2.setEnabled(true);
            	  btn2.setVisibility(View.VISIBLE);
        	  } else {
        		  btn2.setEnabled(false);
            	  btn2.setVisibility(View.INVISIBLE);
        	  }
          } else {
        	  btn2.setEnabled(false);
        	  btn2.setVisibility(View.INVISIBLE);
          }

          TextView art_title = (TextView) v.findViewById(R.id.main_repair_publist_list_detail_textView1);
          art_title.setText(mList1.get(position).get("name").toString());

          TextView post_date = (TextView) v.findViewById(R.id.main_repair_publist_list_detail_textView2);
          post_date.setText(mList1.get(position).get("post_date").toString());
          
          TextView info = (TextView) v.findViewById(R.id.main_repair_publist_list_detail_textView4);
          info.setText(mList1.get(position).get("info").toString());

          if (!mList1.get(position).get("pic").toString().equals("")) {
			  // Only rows with a non-empty pic reach here; pic is a comma list of file names under
			  // /o2_img/, and the row shows the first.
			  String image_link2 = MyfareStartup.location_str + "/o2_img/" + mList1.get(position).get("pic").toString().split(",")[0];
			  ImageView image = (ImageView) v.findViewById(R.id.main_repair_publist_list_detail_pic1);
			  // The URL travels in the view's tag; DownloadImageTask reads it back on its
			  // background thread.
			  image.setTag(image_link2.trim());
			  new DownloadImageTask().execute(image);
          }
			  
		  
          // The gallery button gets the row's whole comma list of pictures, not just the first.
          btn.setOnClickListener(new ItemButton_Click(position,mList1.get(position).get("pic").toString()));
          btn2.setOnClickListener(new ItemButton_Click_Del(mList1.get(position).get("id").toString(),mList1.get(position).get("o2_id").toString()));
          
          return v;  
      }  

    /**
     * Opens the gallery screen for one row, passing its picture list plus this screen's extras.
     */
    class ItemButton_Click implements View.OnClickListener {
	  private int position;
	  private String pic2;
      ItemButton_Click(int position,String pic2) {
          this.position = position;
          this.pic2 = pic2;
      }
	  public void onClick(View v) { 
		  
		  Intent  intent  = new Intent(Myfare_butler_act_4a4msg.this,Myfare_butler_act_7gallery.class);
		  intent.putExtra("pic", pic2);
	      intent.putExtra("cata1", g_cata1);
	      intent.putExtra("cata2", g_cata2);
	      intent.putExtra("oid", g_oid);
	      intent.putExtra("t3", t3);
	      intent.putExtra("dtitle", g_dtitle);
		  startActivityForResult(intent, 0);
	  }
    }
	  

    /**
     * Deletes one share entry, sending its share id and record id with type "0" and the user's
     * iintid.
     */
    class ItemButton_Click_Del implements View.OnClickListener {
	  private String share_id;
      private String o2_id;
      private String type = "0";
      ItemButton_Click_Del(String share_id,String o2_id) {
          this.share_id = share_id;
          this.o2_id = o2_id;
      }
	  public void onClick(View v) {
		  //刪除
		  String location = MyfareStartup.location_str + "/mobile_and/put_new_share.php?share_id=" + share_id.trim() + "&o2_id=" + o2_id.trim() + "&type=" + type.trim() + "&iintid=" + iintid;
			// Sends the delete, then starts a fresh list request through dc so the rows are
			// rebuilt from the server reply.
			new Myfare_Execurl(cont).execute(location);	    
		  new RemoteProc(cont, dc).execute(MyfareStartup.location_str + "/mobile_and/get_listactivity_info.php?curr_comid=" + comid + "&iintid=" + iintid + "&o2_id=" + g_oid);
	  }
    }
  }
    
  
	/**
	 * Loads one row image: the URL comes from the ImageView's tag, the bitmap is decoded off the
	 * main thread and set on the view in onPostExecute.
	 */
	public class DownloadImageTask extends AsyncTask<ImageView, String, Bitmap> {
		
		ImageView imageView = null;

		@Override
		protected Bitmap doInBackground(ImageView... imageViews) {
			this.imageView = imageViews[0];
			return download_Image((String) imageView.getTag());
		}

		@Override
		 protected void onPostExecute(Bitmap result) {
	        // A null bitmap from a failed download clears the image; any exception while setting
	        // it is ignored.
	        try {  
	        	imageView.setImageBitmap(result);
	        } catch (Exception e) {
			}
	    }
		
		/**
		 * Opens the URL twice: the first stream is read only for the image size, and the second is
		 * decoded at the chosen sample size. Returns null after logging when any IOException
		 * occurs.
		 */
		private Bitmap download_Image(String url) {

			Bitmap bm = null;
			InputStream in = null;
			InputStream in2 = null;
			try {
				URL aURL = new URL(url);
				URLConnection conn = aURL.openConnection();
				conn.connect();
				
				/*
				 *避免網路圖檔記憶體不足 
				 */  
			    BitmapFactory.Options o = new BitmapFactory.Options();
			    o.inPreferredConfig = Bitmap.Config.RGB_565;
			    // With inJustDecodeBounds the decode fills outWidth and outHeight without
			    // allocating pixels and returns null.
			    o.inJustDecodeBounds = true;
			    o.inPurgeable = true;
			    o.inInputShareable = true;
				
	            in = conn.getInputStream();
	            BufferedInputStream bs = new BufferedInputStream(in);
	            
	            BitmapFactory.decodeStream(bs, null, o);
	            
	            // Power-of-two sample size so the longer side ends up near 400 px
	            int scale = 1;
	            // Images whose sides are both at most 400 px keep scale 1 and decode at full size.
	            if (o.outHeight > 400 || o.outWidth > 400) {
	            	double ratio = 400.0 / Math.max(o.outHeight, o.outWidth);
	            	// Worked example: a 1600x1200 image gives ratio = 400/1600 = 0.25 and
	            	// log(0.25)/log(0.5) = 2, so scale = 4 and the decoded image is 400x300. A
	            	// 1000 px side gives 0.4 and a log ratio of about 1.32, which rounds to 1, so
	            	// scale = 2 and the side becomes 500 px.
	            	scale = (int)Math.pow(2, (int)Math.round(Math.log(ratio) / Math.log(0.5)));
	            }
	            
				// The bounds pass has already consumed the first stream, so a second connection is
				// opened for the real decode.
				URLConnection conn2 = (new URL(url)).openConnection();
				conn2.connect();
				
				 BitmapFactory.Options o2 = new BitmapFactory.Options();
				 o2.inPreferredConfig = Bitmap.Config.RGB_565;
				 o2.inPurgeable = true;
				 o2.inInputShareable = true; 
				 // A sample size of 4 keeps one pixel in four along each side, so a 1600x1200
				 // image decodes to 400x300.
				 o2.inSampleSize = scale;
				 
				 
				 in2 = conn2.getInputStream();
				 BufferedInputStream bs2 = new BufferedInputStream(in2);
				 
				 bm = BitmapFactory.decodeStream(bs2, null, o2);
				 
				 // Close the BufferedStreams
				 
				 bs.close();
				 in.close();
				 bs2.close();
				 in2.close();
			} catch (IOException e) {
				Log.e("Hub", "Error getting the image from server : " + e.getMessage().toString());
			} finally {
				// Closes the raw streams again in case an exception skipped the closes above.
				try { if (in != null) in.close(); } catch (IOException e) { }
				try { if (in2 != null) in2.close(); } catch (IOException e) { }
			}
			return bm;
		}		
	}		  

	/**
	 * Runs one HTTP GET off the main thread behind a cancelable progress dialog and hands the body
	 * to its callback.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {  
		
		  public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		    private Context context;

		    HttpCallback dc = null;
		    
		    // Declare Progress Dialog
		    private ProgressDialog mProgressDialog;

		    public RemoteProc(Context context, HttpCallback dc) {
		        this.context = context;
		        this.dc = dc;
		        //對話框
		        mProgressDialog = new ProgressDialog(this.context);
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
	    protected String doInBackground(String... strUrl) {  
	    	// Stays null for any status other than 200, or when executing the request or reading
	    	// the body throws.
	    	String result=null; 
			HttpGet httpRequest = new HttpGet(strUrl[0].trim());  
			Log.d("DEBUG", strUrl[0].trim());
			HttpClient httpClient = new DefaultHttpClient();
			try {  
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					  result = EntityUtils.toString(httpResponse.getEntity());
				}  
			} catch (Exception e) {  
				e.printStackTrace();  
			} finally {
				// Runs after every request, since a new DefaultHttpClient is created each time.
				httpClient.getConnectionManager().shutdown();
			}  
			return result;
	    }  
	    /**
	     * Updating progress bar
	     * */
	    protected void onProgressUpdate(String... progress) {
	        // setting progress percentage
	        mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	   }   

	    @Override  
	    protected void onPostExecute(String result) {
	    	// Errors while dismissing are ignored so the reply is still delivered.
	    	try { 
		        // dismiss the dialog
		        mProgressDialog.dismiss();
		        mProgressDialog = null;
	    	} catch (Exception e) {
			}
	        
	    	try {  
	    		// A null result throws here and lands in the outer catch, so null and empty both
	    		// end in onFail. A JSONException from OnSuccess is only printed and shows no
	    		// dialog, while any other exception from it also calls onFail.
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

}
