/*
 * Shows the detail screen for one saved coupon. onCreate reads session values from the
 * MYFARE_MOBILE preferences and the coupon fields from the launching Intent's extras. It then sets
 * the favourite, used and validity marks and a discount summary line, and asks the server for more
 * shop and product data. Every server call goes through getData, which starts a new RemoteProc
 * task: the task shows a progress dialog, runs an HTTP GET in the background and hands the body to
 * the shared callback dc. dc switches on the reply's "func" field, either filling the price, time,
 * quantity, link, contact and note views or handling the result of a delete. The delete button
 * asks for confirmation first, and a successful delete opens the coupon list and finishes this
 * activity.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_cou_backdetail extends Activity {
	
	/**
	 * Session values copied from the MYFARE_MOBILE preferences in onCreate; each is an empty
	 * string when its key is absent, and they are joined as-is into the query strings of the
	 * request URLs.
	 */
	public String uident  = null;
	public String cname  = null;     
	public String hid = null;
	public String comid = null;
	public String user_type = null;
	public String iintid = null;
	
	public String type = null;
	public String title_CN = null;
	public String title_EN = null;
	public String content = null;
	public String browser = null;
	public String sTitle = null;
	
	public String bhp_order_week = null;
	public String time_part = null;
	public String time_range_s = null;
	public String time_range_e = null;
	public String notex = null;
	public String length = null;

	public String bhp_movie_link = null;
	public String bhp_movie_type = null;
	public String bhp_movie_pic_img = null;
	public String bhp_movie_etitle = null;
	public String bhp_movie_ctitle = null;
	public String bhp_movie_date = null;
	public String bhp_movie_rating = null;



	public String rateing = null;
	public String director = null;
	
	public String actors = null;
	

	
	public String bhp_art_date = null; 
	public String bhp_art_title = null; 
	public String bhp_art_3cata = null;
	public String bhp_art_link = null;

	/**
	 * Coupon fields from the launching Intent's extras, except g_datetype, which onCreate derives,
	 * and g_convert, g_htm, g_fb, g_tel, g_addr, g_otime and g_pnote, which the coupons_list reply
	 * fills.
	 */
	public String g_cata1 = null;
	public String g_aid = null;
	public String g_vid = null;
	public String g_vname = null;
	public String g_pname = null;
	public String g_pid = null;
	public String g_pitem = null;
	public String g_pprice = null;
	public String g_atype = null;
	public String g_s_datetime = null;
	public String g_e_datetime = null;
	public String g_acount = null;
	public String g_distype = null;
	public String g_disprice = null;
	public String g_pic_link = null;
	public String g_remark = null;
	public String g_premark = null;
	public String g_podcast = null;
	public String g_podcast_place = null;
	public String g_qrcode_link = null;
	public String g_c_date = null;
	public String g_cstate = null;
	public String g_favorite = null;
	public String g_datetype = null;
	public String g_convert = null;
	public String g_htm = null;
	public String g_fb = null;
	public String g_tel = null;
	public String g_ppiclink = null;
	public String g_addr = null;
	public String g_otime = null;
	public String g_pnote = null;
	
	public String subitem1 = null;

	public String src2 =null;
	public String src2x =null;
	public String src3 =null;
	public String g_subitem1 = null;
	
	public TextView date_dis = null;
	public TextView order_place = null;
	public int pcount1 = 0;  
	/**
	 * Rows behind the list adapter; OnSuccess clears it at the start of every reply.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	
	private ListView mListView;
	private SpecialAdapter  mSimpleAdapter;
	private HashMap<String, String> item;
	public String enUft = null;
	public String enUft2 = null;
	public String enUft3 = null;
	public String enUft4 = null;
	public String enUft5 = null;
	public String enUft6 = null;
	public String pricex = null;
	
	/**
	 * Holds the "stat" value of the last delete reply; "1" means the delete succeeded.
	 */
	public String dtype = "";
    /** Called when the activity is first created. */	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      setContentView(R.layout.main_butler_cou_backdetail);
      SharedPreferences preferences = getSharedPreferences("MYFARE_MOBILE",
      		MODE_PRIVATE);
       uident = preferences.getString("uident", "");
       cname = preferences.getString("cname", "");
       hid = preferences.getString("hid", "");
       comid = preferences.getString("comid", "");
       user_type = preferences.getString("uident", "");
       iintid = preferences.getString("iintid", "");
       Intent intent = this.getIntent();

       // Each extra is cast straight to String, so an extra stored under another type throws
       // ClassCastException here.
       g_cata1 = (String) intent.getExtras().get("cata1");
       g_aid = (String) intent.getExtras().get("aid");
       g_vid = (String) intent.getExtras().get("vid");
       g_vname = (String) intent.getExtras().get("vname");
       g_pname = (String) intent.getExtras().get("pname");
       g_pid = (String) intent.getExtras().get("pid");
       g_pitem = (String) intent.getExtras().get("pitem");
       g_pprice = (String) intent.getExtras().get("pprice");
       g_atype = (String) intent.getExtras().get("atype");
       g_s_datetime = (String) intent.getExtras().get("s_datetime");
       g_e_datetime = (String) intent.getExtras().get("e_datetime");
       g_acount = (String) intent.getExtras().get("acount");
       g_distype = (String) intent.getExtras().get("distype");
       g_disprice = (String) intent.getExtras().get("disprice"); 
       g_pic_link = (String) intent.getExtras().get("pic_link");
       g_remark = (String) intent.getExtras().get("remark");
       g_podcast = (String) intent.getExtras().get("podcast");
       g_podcast_place = (String) intent.getExtras().get("podcast_place");
       g_qrcode_link = (String) intent.getExtras().get("qrcode_link");
       g_c_date = (String) intent.getExtras().get("c_date");
       g_cstate = (String) intent.getExtras().get("cstate");
       g_favorite = (String) intent.getExtras().get("favorite");

      // 判斷是否收藏
      if (g_favorite.equals("YES"))
        {
      	 // The datetype extra is read only for a favourited coupon; any other coupon gets "0",
      	 // which the validity check below shows as valid.
      	 g_datetype = (String) intent.getExtras().get("datetype");
        }else
        {
        	g_datetype = "0";
        }
       
       // 判斷是否收藏
       if (g_favorite.equals("YES"))
       {
    	   // A favourited coupon shows the delete image on imbtn2 and makes the QR button imbtn3
    	   // visible and enabled. Otherwise imbtn2 shows the add-to-favourites image and imbtn3 is
    	   // hidden and disabled, so a QR code can be drawn only for a favourited coupon.
    	   Bitmap P = BitmapFactory.decodeResource(this.getResources(),R.drawable.del_btn2);
    	   Bitmap I = BitmapFactory.decodeResource(this.getResources(),R.drawable.ok);
    	   ImageView btx2 = (ImageView) this.findViewById(R.id.main_butler_movie_imbtn2);
    	   btx2.setImageBitmap(P);
    	   btx2.setEnabled(true);
    	   ((ImageView) this.findViewById(R.id.simg1)).setImageBitmap(I);
    	   ((TextView) this.findViewById(R.id.state1)).setText("已收藏");
    	   
    	   ImageView btx3 = (ImageView) this.findViewById(R.id.main_butler_movie_imbtn3);
           btx3.setEnabled(true);
           btx3.setVisibility(View.VISIBLE);
       }else
       {
    	   Bitmap P = BitmapFactory.decodeResource(this.getResources(),R.drawable.favorites_btn);
           ImageButton btx2 = (ImageButton) this.findViewById(R.id.main_butler_movie_imbtn2);
           btx2.setEnabled(true); 
           btx2.setImageBitmap(P);
           btx2.setVisibility(View.VISIBLE);
           ((TextView) this.findViewById(R.id.state1)).setText("未收藏");
           Bitmap I = BitmapFactory.decodeResource(this.getResources(),R.drawable.on);
    	   ((ImageView) this.findViewById(R.id.simg1)).setImageBitmap(I);
    	   
    	   ImageView btx3 = (ImageView) this.findViewById(R.id.main_butler_movie_imbtn3);
           btx3.setEnabled(false);
           btx3.setVisibility(View.INVISIBLE);
       }
       // When cstate is "NO" the coupon is unused, and datetype then decides validity: "0" shows
       // valid and "1" shows expired. Any other value leaves simg3 and state3 as the layout set
       // them. When cstate is "YES" the coupon is marked used and is always shown as expired.
       if (g_cstate.equals("NO"))
       {
    	   Bitmap I2 = BitmapFactory.decodeResource(this.getResources(),R.drawable.ok);
    	   ((ImageView) this.findViewById(R.id.simg2)).setImageBitmap(I2);
    	   ((TextView) this.findViewById(R.id.state2)).setText("未使用");
    	   
    	   if (g_datetype.equals("0"))
    	   {
    		   Bitmap I3 = BitmapFactory.decodeResource(this.getResources(),R.drawable.ok);
        	   ((ImageView) this.findViewById(R.id.simg3)).setImageBitmap(I3);
        	   ((TextView) this.findViewById(R.id.state3)).setText("有效");
    	   }else if(g_datetype.equals("1"))
    	   {
    		   Bitmap I3 = BitmapFactory.decodeResource(this.getResources(),R.drawable.on);
        	   ((ImageView) this.findViewById(R.id.simg3)).setImageBitmap(I3);
        	   ((TextView) this.findViewById(R.id.state3)).setText("已失效");
    	   }
        
       }else if (g_cstate.equals("YES"))
       {
    	   Bitmap I2 = BitmapFactory.decodeResource(this.getResources(),R.drawable.on);
    	   ((ImageView) this.findViewById(R.id.simg2)).setImageBitmap(I2);
    	   ((TextView) this.findViewById(R.id.state2)).setText("已使用");
    	   Bitmap I3 = BitmapFactory.decodeResource(this.getResources(),R.drawable.on);
    	   ((ImageView) this.findViewById(R.id.simg3)).setImageBitmap(I3);
    	   ((TextView) this.findViewById(R.id.state3)).setText("已失效");
       }
       
       // Builds the summary line from cata1, atype and distype. A distype of "0" means free; any
       // other value is shown as a discount figure followed by 折, and the limited-quantity wording
       // appends acount. For example, cata1 "2", distype "8" and acount "30" give "8折優惠-限時限量30名".
       // Categories 1 and 4 use atype to pick time-limited ("1") or limited-quantity ("2");
       // category 2 is always limited-quantity and category 3 always time-limited. An unmatched
       // combination leaves subitem1 unchanged.
       if (g_cata1.equals("1"))
       {
    	   if (g_atype.equals("1"))
    	   {
    		   if (g_distype.equals("0"))
    		   {
    			   subitem1 ="免費-限時供應";
    		   }else
    		   {
    			   subitem1 =g_distype+"折-限時優惠";
    		   }
    		 
    	   }else if (g_atype.equals("2"))
    	   {
    		   if (g_distype.equals("0"))
    		   {
    			   subitem1 ="免費供應-限時限量"+g_acount+"名";
    		   }else
    		   {
    			   subitem1 =g_distype+"折優惠-限時限量"+g_acount+"名";
    		   }
    	   }
       }else if (g_cata1.equals("2"))
       {
    	   if (g_distype.equals("0"))
		   {
			   subitem1 ="免費供應-限時限量"+g_acount+"名";
		   }else
		   {
			   subitem1 =g_distype+"折優惠-限時限量"+g_acount+"名";
		   }
       }else if (g_cata1.equals("3"))
       {
    	   if (g_distype.equals("0"))
		   {
			   subitem1 ="免費-限時供應";
		   }else
		   {
			   subitem1 =g_distype+"折-限時優惠";
		   }
       }else if (g_cata1.equals("4"))
       {
    	   if (g_atype.equals("1"))
    	   {
    		   if (g_distype.equals("0"))
    		   {
    			   subitem1 ="免費-限時供應";
    		   }else
    		   {
    			   subitem1 =g_distype+"折-限時優惠";
    		   }
    		 
    	   }else if (g_atype.equals("2"))
    	   {
    		   if (g_distype.equals("0"))
    		   {
    			   subitem1 ="免費供應-限時限量"+g_acount+"名";
    		   }else
    		   {
    			   subitem1 =g_distype+"折優惠-限時限量"+g_acount+"名";
    		   }
    	   }
       }
        ((TextView) this.findViewById(R.id.content1)).setText(subitem1);
        // The header is added before setAdapter because older Android versions reject headers
        // added after an adapter is set.
        mListView = (ListView) findViewById(R.id.main_butler_art_3detail_listview1);

		LayoutInflater inflater = LayoutInflater.from(this);
		View header = inflater.inflate(
				R.layout.main_butler_art_3detail_list_title, null);
		mListView.addHeaderView(header);
		
		// SimpleAdapter binds each row's "time_part" value into textView1 of the
		// main_butler_hsr_time row layout.
		mSimpleAdapter = new SpecialAdapter(this, mList,
				R.layout.main_butler_hsr_time, new String[] { "time_part"},
				new int[] { R.id.main_butler_hsr_time_list_textView1});
			
	 mListView.setItemsCanFocus(true);//ListView 在不開啟的情形下，點下item，EditText 無法擁有focus		
		
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);
		
		// Asks for the remaining coupon details; dc's "coupons_list" branch handles the reply. No
		// URL encoding is applied, so each value must already be safe inside a query string.
		getData(MyfareStartup.location_str+"/mobile_and/get_coupons_list.php?type="+g_cata1+"&iintid="+iintid+"&comid="+comid+"&vid="+g_vid+"&aid="+g_aid+"&pid="+g_pid);
		ImageButton mobile_movie_imbtn2 = (ImageButton) this
		.findViewById(R.id.main_butler_movie_imbtn2);
		
		
		
	mobile_movie_imbtn2.setOnClickListener(new View.OnClickListener() {

	@Override
	public void onClick(View v) {
			
		
		// Only the positive button sends the delete request; dc's "new_coupons" branch handles the
		// reply.
		new AlertDialog.Builder(Myfare_butler_cou_backdetail.this)
		// 設置提示訊息的標題
		.setTitle("系統提示")
		// 設置要顯示的訊息內容。
		.setMessage("是否要刪除"+g_vname+"之優惠券?")
		.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	
				getData(MyfareStartup.location_str+"/mobile_and/put_coupons.php?type=1&iintid="+iintid+"&comid="+comid+"&aid="+g_aid);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
		

} // end onclick
});
	ImageButton mobile_movie_imbtn3 = (ImageButton) this
	.findViewById(R.id.main_butler_movie_imbtn3);
    mobile_movie_imbtn3.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
			
           	// Opens DrawQRCode with request code 0 and no extras; onActivityResult does not act on
           	// what comes back.
           	Intent intent = new Intent(Myfare_butler_cou_backdetail.this,DrawQRCode.class);
			Myfare_butler_cou_backdetail.this.startActivityForResult(intent, 0);
     	    
				    		        
	      }
	   });     		  
	}	
	 /**
	  * Loads one image off the main thread into the ImageView given to the constructor.
	  */
	 public class DownloadImageTask extends AsyncTask<String, Void, Bitmap>{
		    ImageView bmImage;

		    public DownloadImageTask(ImageView bmImage) {
		        this.bmImage = bmImage;
		    }

		    /**
		     * Only urls[0] is used. The stream is closed in finally even when decoding fails. Any
		     * failure, such as a malformed URL or an unreachable host, is logged and null is
		     * returned, so onPostExecute then sets a null bitmap.
		     */
		    protected Bitmap doInBackground(String... urls) {
		        String urldisplay = urls[0];
		        Bitmap mIcon11 = null;
		        try {
		            InputStream in = new URL(urldisplay).openStream();
		            try {
		                mIcon11 = BitmapFactory.decodeStream(in);
		            } finally {
		                in.close();
		            }
		        } catch (Exception e) {
		            Log.e("Error", e.getMessage());
		            e.printStackTrace();
		        }
		        return mIcon11;
		    }

		    /**
		     * Runs on the main thread, so the view can be changed here; exceptions from setting
		     * the image are swallowed.
		     */
		    protected void onPostExecute(Bitmap result) {
		    	try {
		    		 bmImage.setImageBitmap(result);
		    	} catch (Exception ex) {
		    	}
		       
		    }		
		   
		}
	 /**
	  * Encodes the string to UTF-8 bytes and decodes those bytes back as UTF-8. If the charset is
	  * rejected, the exception is printed and the input is returned as it was.
	  */
	 public static String toUtf8(String str) {
		    try {
		      str = new String(str.getBytes("UTF-8"), "UTF-8");
		    } catch (UnsupportedEncodingException e1) {
		      e1.printStackTrace();
		    }

		    return str;
		  }
	 /**
	  * SimpleAdapter subclass whose getView returns the parent's row view unchanged, so the row is
	  * built only by SimpleAdapter's own binding.
	  */
	 public class SpecialAdapter extends SimpleAdapter {
			private int[] colors = new int[] { 0x000000FF, 0xD00000FF };
			LayoutInflater mInflater;
			Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
			private List<? extends Map<String, ?>> mList1;

			public SpecialAdapter(Context context,
					List<HashMap<String, String>> mList2, int resource,
					String[] from, int[] to) {
				super(context, mList2, resource, from, to);
				mInflater = LayoutInflater.from(context);
				mList1 = mList2;				
			}
			@Override			
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				
				View vv = super.getView(position, convertView, parent);			
				HashMap<String, String> item = mList.get(position);
				return vv;	
				

			}

		}
	 
		/**
		 * A new RemoteProc is created for every call because an AsyncTask instance can run only
		 * once. Every reply goes to the single callback dc, so the reply's "func" field, not the
		 * caller, decides how it is handled.
		 */
		public void getData( String url) {
			    
			 
	   	         			 
				 RemoteProc  rp = new RemoteProc( this, dc );			
				 rp.execute( url );

				 } 
		/**
		 * Both requests report here, and the "func" field of the reply picks the branch:
		 * "coupons_list" answers the detail query and "new_coupons" answers the delete request. A
		 * JSONException thrown here, such as a missing key, is printed and onFail is called. Views
		 * already set stay as they are, and any later fields in this method are not updated.
		 */
		HttpCallback dc = new HttpCallback() {
				public void OnSuccess(String data)  throws JSONException {
					
					// Runs before parsing, so the list is empty even when the parse that follows
					// fails.
					mList.clear();		
				 
					JSONObject jsonObj = new JSONObject(data);
					// A reply whose func matches neither branch changes nothing except clearing
					// the list.
					String func = jsonObj.getString("func");
					
					if (func.equals("coupons_list")){
						
		    		  
		    		     
				         ((TextView) Myfare_butler_cou_backdetail.this.findViewById(R.id.pprice1))
						.setText("定價(NTD)："+g_pprice);
				         
				         // A disprice of "0" is shown as free during the offer instead of as a
				         // price.
				         if (g_disprice.equals("0"))
				         {
				         ((TextView) Myfare_butler_cou_backdetail.this.findViewById(R.id.pprice2))
						.setText("-活動期間免費供應-");
				         }else
				         {
				        	 ((TextView) Myfare_butler_cou_backdetail.this.findViewById(R.id.pprice2))
						.setText("優惠價(NTD)："+g_disprice);
				         }
				        // convert is read for every coupon but used only for limited-quantity
				        // coupons (atype "2").
				        g_convert = jsonObj.getString("convert"); 
				 		((TextView) Myfare_butler_cou_backdetail.this.findViewById(R.id.limittype1))
				 		.setText("活動時間");
				 		((TextView) Myfare_butler_cou_backdetail.this.findViewById(R.id.limittype2x))
				 		.setText("開始時間："+g_s_datetime);
				 		((TextView) Myfare_butler_cou_backdetail.this.findViewById(R.id.limittype2))
				 		.setText("結束時間："+g_e_datetime);
				 		
				 		if (g_atype.equals("2"))
				 		{
				 			((TextView) Myfare_butler_cou_backdetail.this.findViewById(R.id.limittype3))
						.setText("限量優惠");
				 			// Remaining places are acount minus convert; for example, acount "50"
				 			// and convert "12" show "餘38名 / 共50名". A non-numeric value throws
				 			// NumberFormatException, which is not a JSONException, so it escapes
				 			// OnSuccess and reaches the catch-all in RemoteProc.onPostExecute,
				 			// which calls onFail.
				 			String tx = ""+(Integer.valueOf(g_acount)-Integer.valueOf(g_convert));
				 			((TextView) Myfare_butler_cou_backdetail.this.findViewById(R.id.limittype4))
							.setText("餘"+tx+"名"+" / "+"共"+g_acount+"名");
				 		}
				 		
				 		 // htm and fb pass through toUtf8 before display; tel, addr and otime are
				 		 // shown as received.
				 		 g_htm  = toUtf8(jsonObj.getString("htm")); 
				 		 ((TextView) Myfare_butler_cou_backdetail.this.findViewById(R.id.weblink1)).setText(g_htm);
				 		 
				 		 g_fb = toUtf8(jsonObj.getString("fb"));
				 		 ((TextView) Myfare_butler_cou_backdetail.this.findViewById(R.id.facebooklink1)).setText(g_fb);
				 		 
				 		g_tel = jsonObj.getString("tel");
				 		 ((TextView) Myfare_butler_cou_backdetail.this.findViewById(R.id.tel)).setText(g_tel);
				 		 
				 		g_addr = jsonObj.getString("addr");
				 		 ((TextView) Myfare_butler_cou_backdetail.this.findViewById(R.id.address)).setText(g_addr);
				 		 
				 		g_otime = jsonObj.getString("otime");
				 		 ((TextView) Myfare_butler_cou_backdetail.this.findViewById(R.id.opentime)).setText(g_otime);
				 		
				 		
				 		 // An empty pnote, or the text "null" (which getString returns for a JSON
				 		 // null), shows the placeholder instead of a note.
				 		 if (jsonObj.getString("pnote").equals(null)||jsonObj.getString("pnote").equals("")||jsonObj.getString("pnote").equals("null"))
					       {
						 		g_pnote = "-暫無提供-";
						 		 ((TextView) Myfare_butler_cou_backdetail.this.findViewById(R.id.pcontent1)).setText(g_pnote);
					       }else
					       {
					    	    g_pnote =jsonObj.getString("pnote");
				 		      ((TextView) Myfare_butler_cou_backdetail.this.findViewById(R.id.pcontent1)).setText(g_pnote);
					       }   
				 		
				          new HashMap<String, String>();			   
				         // The product image URL is built from vid and pid under the server's
				         // /product/ path and loaded into pimg1 without blocking; the text views
				         // above are already filled when the load starts.
				         src2=MyfareStartup.location_str+"/product/"+g_vid+"/"+g_pid;	
						  new DownloadImageTask((ImageView) Myfare_butler_cou_backdetail.this.findViewById(R.id.pimg1)).execute(src2);
						
			}			
					
					// This is not chained to the check above, but the two func values differ, so
					// at most one branch runs for each reply.
					if (func.equals("new_coupons"))
					  {				 
					     	
					        dtype = jsonObj.getString("stat");
					        
					        // Any stat other than "1" is reported as a failed delete, and the
					        // screen stays open.
					        if (!dtype.equals("1"))
					        {
					        	
					        	ShowDialog("系統提示","優惠券刪除失敗。");
					        }else
					        {
					        	new AlertDialog.Builder(Myfare_butler_cou_backdetail.this)
								// 設置提示訊息的標題
								.setTitle("系統提示:")
								// 設置要顯示的訊息內容。
								.setMessage("優惠券已刪除！")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The list screen is started with the same cata1 before
										// this activity sets result code 2 and finishes, so the
										// user lands on the coupon list instead of this screen.
										Intent intent = new Intent(Myfare_butler_cou_backdetail.this,Myfare_butler_cou_2a1list.class);
			        		            intent.putExtra("cata1", g_cata1);			
			        		            Myfare_butler_cou_backdetail.this.startActivityForResult(intent, 0);
					        	       Myfare_butler_cou_backdetail.this.setResult(2);
					        	       Myfare_butler_cou_backdetail.this.finish();										
									}
								}).show();
					        	            			                                           		
	                        }        			               	
					}					
		  } // end public void onSuccess
		  
		  // Also reached for empty, null or unparseable replies, not only when the connection
		  // fails.
		  public void onFail() {  // 若無法連線，則彈跳出無法連線畫面
		
					ShowDialog( "系統提示", "無法連線請確認網路連線!" );
			}
		 };
		 /**
		  * Each instance handles one GET. It shows the dialog on the main thread first, runs the
		  * request in the background, then passes the result to the callback on the main thread.
		  */
		 public class RemoteProc extends AsyncTask<String, String, String> {
			 	
				private Context context;
				HttpCallback dc = null;

				public RemoteProc(Context context, HttpCallback dc) {

					this.context = context;
					this.dc = dc;

					// The dialog field is declared below without an initializer, so the value set
					// here is kept. Because the dialog is cancelable, the user can close it while
					// the request keeps running.
					mProgressDialog = new ProgressDialog(context);
					mProgressDialog.setMessage("處理中...");
					mProgressDialog.setIndeterminate(false);
					mProgressDialog.setMax(100);

					 
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mProgressDialog.setCancelable(true);
				                     
				}

				private ProgressDialog mProgressDialog;
				public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

				

				protected void onPreExecute() {
					super.onPreExecute();
					mProgressDialog.show();
				}

				@Override
				protected String doInBackground(String... sUrl) {		
					  
					String strResult = null;

				 	// Only sUrl[0] is used, after trimming. A status other than 200, or any
				 	// exception, leaves strResult null, and the connection manager is shut down in
				 	// every case.
				 	HttpGet get = new HttpGet(sUrl[0].trim());

					Log.d("DEBUG", sUrl[0].trim());

					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						HttpResponse httpResponse = httpClient
								.execute(get);

						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							strResult = EntityUtils.toString(httpResponse
									.getEntity());
						}
					} catch (Exception e) {

						e.printStackTrace();
					} finally {
						httpClient.getConnectionManager().shutdown();
					}

					return strResult;

				}

				@Override
				protected void onProgressUpdate(String... progress) {
					mProgressDialog.setProgress(Integer.parseInt(progress[0]));
				}

				 @Override  
				  protected void onPostExecute(String result) {  
					 try {
							   // The dialog is dismissed before the result is checked, so it
							   // closes whatever the outcome; exceptions here are swallowed.
							   mProgressDialog.dismiss();
							   mProgressDialog = null;
					} catch (Exception ex) {

					}
					
				 try {
					 // A null result (a non-200 status or a failed request) makes result.equals
					 // throw NullPointerException, which the outer catch turns into onFail. An
					 // empty body calls onFail directly. onFail is therefore reached for a failed
					 // request, an empty body, a JSONException or any other exception thrown from
					 // OnSuccess.
					 if (result.equals(""))
					    {
						  dc.onFail();
			              
					    }else
					{
						
						try {
							dc.OnSuccess(result);
						} catch (JSONException e) {
							e.printStackTrace();
							dc.onFail();
						}   
				   
					 }     
				 } catch (Exception ex) {
					dc.onFail(); 
				 }      
		}	    
    	
}   
		 /**
		  * Shows an alert whose single button only closes it. Any exception while building or
		  * showing the dialog is swallowed, so nothing is shown and nothing is thrown.
		  */
		 public void ShowDialog(String title,String message1){
					try {
					    AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(title.toString());
						builder.setMessage(message1.toString());
						builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});			    		
							
						builder.show();	
					} 	catch (Exception ex) {		
					}
				} 

		/**
		 * Only forwards to super, so results from DrawQRCode and the coupon list screen are not
		 * acted on here.
		 */
		protected void onActivityResult(int requestCode, int resultCode,
				Intent intent) {
			super.onActivityResult(requestCode, resultCode, intent);

		}
}
