/*
 * Shows one coupon's detail screen from the values the caller passes as intent extras, and lets
 * the user save the coupon or open its QR screen. onCreate reads the stored user ids and the
 * extras, styles the layout, builds the offer text and fires a request for the coupon records.
 * Both that request and the save request go through getData, which runs a new RemoteProc and hands
 * the response body to the shared callback dc. The callback branches on the "func" field of the
 * JSON reply and loads the coupon images with DownloadImageTask. Result code 2 is passed back up
 * so that a chain of these screens closes together.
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
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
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

public class Myfare_butler_cou_3a1detail extends Activity {
    /**
     * Rows built from a "coupons_list" reply; the callback clears it before each parse, and
     * SpecialAdapter.getView reads from it by position.
     */
    private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
    private SpecialAdapter mSimpleAdapter;
    private HashMap<String, String> item;
	
	private ListView mListView;
	public  String enUft,enUft2,enUft3,enUft4,enUft5,enUft6;
	public  String bhp_movie_link;    //連結資訊
	/**
	 * The g_ fields are copied from the intent extras in onCreate and forwarded unchanged to the
	 * QR detail screen; g_datetype is only set when g_favorite is "YES".
	 */
	public  String g_cata1,g_aid,g_vid,g_vname,g_pname,g_pid,g_pitem,g_pprice,g_disprice,g_podcast_place;
	public  String g_atype,g_s_datetime,g_e_datetime,g_acount,g_distype,g_pic_link,g_remark,g_podcast;
	public  String g_qrcode_link,g_c_date,g_cstate,g_favorite,g_datetype,dis_operate2,g_subitem1;
	public  TextView date_dis=null;
	public  TextView order_place=null;
	public  String dtype="";
	public  String title_EN,title_CN,type,length,director,actors,rateing,notex,pricex,subitem1,browser;	
	public  String uident,cname,hid,comid,time_part,time_range_s,time_range_e,content,sTitle,src2,src2x,src3;
	public  String bhp_movie_ctitle,bhp_movie_etitle,bhp_movie_pic_img,bhp_movie_type,bhp_movie_rating,bhp_movie_date;
	public  String bhp_order_week,bhp_art_3cata,bhp_art_title,bhp_art_link,bhp_art_date,user_type,iintid;
	public  int    pcount1=0;
	
	/**
	 * The activity itself, used as the Context for the hint dialog and the image view built inside
	 * it.
	 */
	Context context=this;
	/**	 * List Adapter for ListView	 */
   
	public class SpecialAdapter extends SimpleAdapter 
    {
		private int[] colors = new int[] { 0x000000ff, 0xd00000ff };
		private List<? extends Map<String, ?>> mList1;
		LayoutInflater mInflater;
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
        public SpecialAdapter(Context context, List<HashMap<String, String>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			mList1 = data;
		}		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)         
		{			
			// Row views are built by SimpleAdapter's own binding of the from keys to the to view
			// ids.
			View v = super.getView(position, convertView, parent);         		
			HashMap<String, String> RowData = mList.get(position);            
			return v; 
		}
    }
	/**	 * Name: 進入點 onCreate	 * Function: 進入點，接收外部傳進來的參數與初始化化按鈕   */ 
   
	@Override 
    protected void onCreate(Bundle savedInstanceState) 
	    
	{ 
		 super.onCreate(savedInstanceState); 
		 setContentView(R.layout.main_butler_cou_3a1detail); 
		 
		 // The ids stored under "MYFARE_MOBILE" go into the request URLs; a missing key becomes an
		 // empty string, so the query parameter is sent empty rather than left out.
		 SharedPreferences InfoData = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		 uident=InfoData.getString("uident", "");
		 cname=InfoData.getString("cname", "");
		 hid=InfoData.getString("hid", "");
		 comid=InfoData.getString("comid", "");	    
		 user_type=InfoData.getString("uident", "");	  
		 iintid=InfoData.getString("iintid", "");	  
		 
		 Intent myintent = getIntent();         
		 // Each extra is cast straight to String. The later equals calls on favorite, podcast,
		 // distype, pitem, cata1 and atype require those extras to be present, or a
		 // NullPointerException ends onCreate.
		 g_cata1 =(String) (myintent.getExtras().get("cata1"));
		 g_aid =(String) (myintent.getExtras().get("aid"));
		 g_vid =(String) (myintent.getExtras().get("vid"));
		 g_vname =(String) (myintent.getExtras().get("vname"));
		 g_pname =(String) (myintent.getExtras().get("pname"));
		 g_pid =(String) (myintent.getExtras().get("pid"));
	     g_pitem=(String) (myintent.getExtras().get("pitem"));
	     g_pprice=(String) (myintent.getExtras().get("pprice"));
	     g_atype=(String) (myintent.getExtras().get("atype"));
	     g_s_datetime=(String) (myintent.getExtras().get("s_datetime"));
	     g_e_datetime=(String) (myintent.getExtras().get("e_datetime"));
	     g_acount=(String) (myintent.getExtras().get("acount"));
	     g_distype=(String) (myintent.getExtras().get("distype"));
	     g_disprice=(String) (myintent.getExtras().get("disprice"));
 	     g_pic_link=(String) (myintent.getExtras().get("pic_link"));
 	     g_remark =(String) (myintent.getExtras().get("remark"));
 	     g_podcast=(String) (myintent.getExtras().get("podcast"));
 	     g_podcast_place=(String) (myintent.getExtras().get("podcast_place"));
 	     g_qrcode_link=(String) (myintent.getExtras().get("qrcode_link"));
	     g_c_date=(String) (myintent.getExtras().get("c_date"));
		 g_cstate=(String) (myintent.getExtras().get("cstate"));	
		 g_favorite=(String) (myintent.getExtras().get("favorite"));
		 
		 if(g_favorite.equals("YES"))
		 {
			 g_datetype=(String) (myintent.getExtras().get("datetype"));			 
		 }
		 
	     SharedPreferences.Editor editor = InfoData.edit();
	     dis_operate2=InfoData.getString("dis_operate2", "");
	     // The hint only shows when the stored value is exactly "0". A missing key reads as "" and
	     // skips it, and choosing the negative button saves "1" so it is not shown again. The OK
	     // button changes only the field, not the stored value.
	     if(dis_operate2.equals("0"))
	     {   
	    	 ImageView iv = new ImageView(context);         
	    	 iv.setImageResource(R.drawable.note1);
	         new AlertDialog.Builder(context).setTitle("操作提示:").setView(iv).setPositiveButton("OK",   
	                    new DialogInterface.OnClickListener() {  
	           public void onClick(DialogInterface dialog, int which) {  
	        	   dis_operate2="0"; 	        	   
	            }        
	        }).setNegativeButton("不再顯示",  
	                new DialogInterface.OnClickListener() {    
	            public void onClick(DialogInterface dialog, int which) {     
	            	dis_operate2="1";
	            	editor.putString("dis_operate2", dis_operate2.trim());
		            editor.commit();    
	            }  
	        }).show();      
	     }	     	     
		 
		 if(g_favorite.equals("YES"))
		 {
		   // An already-saved coupon gets the "already have" image, and its save button is
		   // disabled so it cannot be saved again. The QR button is shown only in this branch.
		   Bitmap mybitmap = BitmapFactory.decodeResource(getResources(),R.drawable.alreadyhave_btn2); 
	       ImageButton button1 = (ImageButton)(super.findViewById(R.id.main_butler_movie_imbtn2)); 
	       button1.setImageBitmap(mybitmap);
		   button1.setEnabled(false);   //收藏鈕2
		   
		   ImageButton button2 = (ImageButton)(super.findViewById(R.id.main_butler_art_3detail_jpgview2x));            //qrcode image x
		   button2.setEnabled(true); 		   
		   button2.setVisibility(View.VISIBLE);
		   TextView informationview = (TextView)(super.findViewById(R.id.information1));                           
		   informationview.setText("-點( i )查看更多資訊-");		   	     
		 }
		 else
		 {
		   // Unsaved coupons have the QR button disabled and invisible, but it keeps its place in
		   // the layout.
		   ImageButton button2 = (ImageButton)(super.findViewById(R.id.main_butler_art_3detail_jpgview2x));            //qrcode image x
		   button2.setEnabled(false); 		   
		   button2.setVisibility(View.INVISIBLE);
		 }

		 TextView vname = (TextView)super.findViewById(R.id.vname); 
		 vname.setText(g_vname); 	
		 
		 TextView pname = (TextView)super.findViewById(R.id.pname); 
		 pname.setText(g_pname); 	
		 
		 // Background priority: podcast "1" wins, then distype "0" (free), then the pitem category
		 // 0–4. Any other pitem leaves the layout's own background.
		 if (g_podcast.equals("1"))
		 {  
			LinearLayout myli = (LinearLayout)super.findViewById(R.id.myLinearLayout);
	        Drawable background1 = getResources().getDrawable(R.drawable.pass_wow);
	        myli.setBackgroundDrawable(background1);
		 } 
		 else
		 {
		   if(g_distype.equals("0"))
		   {   //(免費)
			 LinearLayout myli = (LinearLayout)super.findViewById(R.id.myLinearLayout);
		     Drawable background1 = getResources().getDrawable(R.drawable.pass_free);
		     myli.setBackgroundDrawable(background1);
		   }
		   else
		   {
			   if(g_pitem.equals("0"))
			   {    //餐飲美食
				 LinearLayout myli = (LinearLayout)super.findViewById(R.id.myLinearLayout);
			     Drawable background1 = getResources().getDrawable(R.drawable.pass_food);
			     myli.setBackgroundDrawable(background1);
			   }
	           else if(g_pitem.equals("1"))
	           { //生活寶貝
	        	 LinearLayout myli = (LinearLayout)super.findViewById(R.id.myLinearLayout);
	   		     Drawable background1 = getResources().getDrawable(R.drawable.pass_life);
	   		     myli.setBackgroundDrawable(background1);	
			   }
	           else if(g_pitem.equals("2"))
	           { //美容美髮
	        	 LinearLayout myli = (LinearLayout)super.findViewById(R.id.myLinearLayout);
	   		     Drawable background1 = getResources().getDrawable(R.drawable.pass_makeup);
	   		     myli.setBackgroundDrawable(background1);	
			   }
	           else if(g_pitem.equals("3"))
	           { //流行精品
	        	 LinearLayout myli = (LinearLayout)super.findViewById(R.id.myLinearLayout);
	   		     Drawable background1 = getResources().getDrawable(R.drawable.pass_fashion);
	   		     myli.setBackgroundDrawable(background1);	
			   }
	           else if(g_pitem.equals("4"))
	           { //觀光旅遊
	        	 LinearLayout myli = (LinearLayout)super.findViewById(R.id.myLinearLayout);
	   		     Drawable background1 = getResources().getDrawable(R.drawable.pass_travel);
	   		     myli.setBackgroundDrawable(background1);	
			   }
		   }
		 }
	   
		 // Builds the offer line from cata1, atype and distype. Time-limited offers show the start
		 // and end times, and count-limited offers show acount. For example, cata1 "2", distype
		 // "8" and acount "50" give "8折優惠-限量50名". If cata1 is not 1–4, or atype is not 1 or 2 in
		 // categories 1 and 4, subitem1 keeps its earlier value, which is null on a first create.
		 if(g_cata1.equals("1"))
		 {
			    if(g_atype.equals("1"))
	            { //(時間型)		     
	              if(g_distype.equals("0"))
	              { //(免費)
		             subitem1="免費-限時供應："+g_s_datetime+"~"+g_e_datetime;       
				  }
	              else
	              { //(折扣)
		             subitem1=g_distype+"折-限時優惠"+g_s_datetime+"~"+g_e_datetime;       
				  }
	            }
	            else if(g_atype.equals("2"))
	            { //(數量型)
	              if(g_distype.equals("0"))
	              { //(免費)
		             subitem1="免費供應-限量"+g_acount+"名";       
				  }
	              else
	              { //(折扣)
		             subitem1=g_distype+"折優惠-限量"+g_acount+"名";       
				  }
	            }  
		   
		 }
		 else if(g_cata1.equals("2"))
		 {
		    if(g_distype.equals("0"))
		    { //(免費)
			   subitem1="免費供應-限量"+g_acount+"名";       
		    }
		    else
		    { //(折扣)
			   subitem1=g_distype+"折優惠-限量"+g_acount+"名";       
		    }
		 }
		 else if(g_cata1.equals("3"))
		 {
		    if(g_distype.equals("0"))
		    { //(免費)
			   subitem1="免費-限時供應："+g_s_datetime+"~"+g_e_datetime;       
		    }
		    else
		    { //(折扣)
			   subitem1=g_distype+"折-限時優惠"+g_s_datetime+"~"+g_e_datetime;       
		    }
		 }
		 else if(g_cata1.equals("4"))
		 {
			    if(g_atype.equals("1"))
	            { //(時間型)		     
	              if(g_distype.equals("0"))
	              { //(免費)
		             subitem1="免費-限時供應："+g_s_datetime+"~"+g_e_datetime;       
				  }
	              else
	              { //(折扣)
		             subitem1=g_distype+"折-限時優惠"+g_s_datetime+"~"+g_e_datetime;       
				  }
	            }
	            else if(g_atype.equals("2"))
	            { //(數量型)
	              if(g_distype.equals("0"))
	              { //(免費)
		             subitem1="免費供應-限量"+g_acount+"名";       
				  }
	              else
	              { //(折扣)
		             subitem1=g_distype+"折優惠-限量"+g_acount+"名";       
				  }
	            }  		     
		 }
		 
		 TextView subitem1x = (TextView)super.findViewById(R.id.subitem1); 
		 subitem1x.setText(subitem1); 					 		            
		 
		 mListView = (ListView) findViewById(R.id.main_butler_art_3detail_listview1);
    	 // The header is added before setAdapter because older Android versions only accept header
    	 // views before an adapter is set.
    	 mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_butler_art_3detail_list_title, null));                 				
			 
		 mListView.setItemsCanFocus(true);
 		 mListView.setAdapter(mSimpleAdapter);
		 mListView.setTextFilterEnabled(true);
		  // The reply to this request has func "coupons_list". It is handled in dc.OnSuccess,
		  // which also starts the coupon and QR image downloads.
		  getData(MyfareStartup.location_str+"/mobile_and/get_coupons_record.php?type="+g_cata1+"&iintid="+iintid+"&comid="+comid);
	   	  
	     /*	收藏鈕 */		   
		  ((ImageButton) this.findViewById(R.id.main_butler_movie_imbtn2)).setOnClickListener(new View.OnClickListener() 
		  {				
				@Override
				public void onClick(View v) {
				  // This save request shares the callback dc; a reply with func "new_coupons"
				  // leads to the success or failure dialog.
				  getData(MyfareStartup.location_str+"/mobile_and/put_coupons.php?type=0&iintid="+iintid+"&comid="+comid+"&aid="+g_aid);					  
				}								  
          }); 
		  
		  // 點QRcode	 	     
		  ((ImageButton) this.findViewById(R.id.main_butler_art_3detail_jpgview2x)).setOnClickListener(new View.OnClickListener() 
		  {                   
              @Override              
              public void onClick(View v) {               
              	// Forwards every extra this screen received, so the QR screen gets the same coupon
              	// data. datetype is added only for saved coupons, the only case where it was read.
              	Intent intent = new Intent();  
              	intent.setClass(Myfare_butler_cou_3a1detail.this, Myfare_butler_cou_backdetail.class);    
				intent.putExtra("cata1",g_cata1);
				intent.putExtra("aid",g_aid);
				intent.putExtra("vid",g_vid);
				intent.putExtra("vname",g_vname);
				intent.putExtra("pname",g_pname);
				intent.putExtra("pid",g_pid);
			    intent.putExtra("pitem",g_pitem);
			    intent.putExtra("pprice",g_pprice);
			    intent.putExtra("atype",g_atype);
			    intent.putExtra("s_datetime",g_s_datetime);
			    intent.putExtra("e_datetime",g_e_datetime);
			    intent.putExtra("acount",g_acount);
			    intent.putExtra("distype",g_distype);
			    intent.putExtra("disprice",g_disprice);
		 	    intent.putExtra("pic_link",g_pic_link);
		 	    intent.putExtra("remark",g_remark);
		 	    intent.putExtra("podcast",g_podcast);
		 	    intent.putExtra("podcast_place",g_podcast_place);
		 	    intent.putExtra("qrcode_link",g_qrcode_link);
			    intent.putExtra("c_date",g_c_date);
				intent.putExtra("cstate",g_cstate);				
				intent.putExtra("favorite",g_favorite);
								
				if(g_favorite.equals("YES"))
				{
					intent.putExtra("datetype",g_datetype);
				}
	
				// Request code 0; a result code of 2 from the QR screen is handled in
				// onActivityResult.
				startActivityForResult(intent,0);	 	    		 	    
              }						         
          });		  
	}
   
    public static String toUtf8(String str) {
        String result = null;
        try {
            // Encoding to UTF-8 bytes and decoding them as UTF-8 gives back an equal string. If
            // the charset is reported unsupported, the input is returned as it is.
            result = new String(str.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return str;
        }
        return result;
   } 
   
   public void getData(String sUrl)
     { 
        // A new task per call, since an AsyncTask instance can only be executed once; every
        // request reports to the same dc.
        RemoteProc rc=new RemoteProc(this,dc);
        rc.execute(sUrl);
     }
   
    /**
     * One callback serves every request from this screen and tells the replies apart by their
     * "func" field. Replies with any other func value only reload the images.
     */
    HttpCallback dc = new HttpCallback()
    {    
	   public void OnSuccess(String result) throws JSONException 
	    	{ 
	  mList.clear();
	  // Throws JSONException on a malformed body or a missing "func"; RemoteProc catches it and
	  // reports through onFail.
	  JSONObject mj = new JSONObject(result); 		
  	  String func = mj.getString("func");	  	  		
  	  @SuppressWarnings("unused")
  	  HashMap<String, String> mHashMap = new HashMap<String, String>();
  	  
	  // The QR image is fetched only for saved coupons; the others show a bundled logo in the same
	  // view. This runs on every reply, including the save reply.
	  if(g_favorite.equals("YES"))
	  {
		 src2x=MyfareStartup.location_str+"/coupons/qrcode/"+g_qrcode_link;
		 ImageView oneImageView = (ImageView)findViewById(R.id.main_butler_movie_textView3); //QR
	     new DownloadImageTask(oneImageView).execute(src2x); 		 
	  }
      else
      {
      	 Bitmap myimg=BitmapFactory.decodeResource(getResources(),R.drawable.ez_logox2);
      	 ImageView imgupload1 = (ImageView)findViewById(R.id.main_butler_movie_textView3);          	 
      	 imgupload1.setImageBitmap(myimg);    	  
      }
	  
	  // The coupon picture is downloaded again on each reply, from the server base plus pic_link.
	  src2=MyfareStartup.location_str+"/coupons/image/"+g_pic_link;
      ImageView oneImageView = (ImageView)findViewById(R.id.main_butler_art_3detail_jpgview1);
      new DownloadImageTask(oneImageView).execute(src2); 		  

  	  if (func.equals("coupons_list"))
  	  {  /*優惠券列表------------------*/			  
		   
			 // "data" holds a JSON array encoded as a string, so it is read with getString and
			 // parsed again.
			 JSONArray array =new JSONArray(mj.getString("data"));
		   
			 for(int i=0;i<array.length();i++)
			 {
					JSONObject coupon = array.getJSONObject(i);		         
		            item=new HashMap<String, String>(); 					
					        	  					
					 // Only entries whose aid matches this coupon's aid become rows, each holding
					 // its pic_link and qrcode_link. A missing key in a matching entry throws
					 // JSONException and stops the loop.
					 if (coupon.getString("aid").equals(g_aid))
        		     {        //優惠券產品 aid
        		    	 
						 item.put("pic_link",coupon.getString("pic_link")); 
						 	
						 item.put("qrcode_link",coupon.getString("qrcode_link")); 	
						
						mList.add(item);
        		     } 					    		   					    			                    
			                       							
			}			      	
		  }

 	      if (func.equals("new_coupons"))
 	      { /*收藏成功------------------*/	
                  // A "stat" of exactly "1" counts as success; any other value, including an empty
                  // one, shows the failure dialog.
                  dtype=mj.getString("stat");
		     
                  if(!dtype.equals("1"))
		          {    //加入收藏清單失敗
		           	 ShowDialog("系統提示","優惠券收藏失敗。");	
		           	 return;
	               } 
               	   else
               	   {    //加入收藏清單成功 	                	   
	                	
     	    		// After the user taps OK, this opens the coupon list for the same cata1, then
     	    		// returns result 2 and closes this screen. The screen that started this one
     	    		// then closes itself too if it handles 2 the same way.
     	    		new AlertDialog.Builder(Myfare_butler_cou_3a1detail.this).setTitle("系統提示:").setMessage("成功加入收藏！").setPositiveButton("OK",
     	    		        new DialogInterface.OnClickListener() {
     	    		   public void onClick(DialogInterface dialog, int which) {
     	    		Intent intent = new Intent();         
     	    		intent.setClass(Myfare_butler_cou_3a1detail.this, Myfare_butler_cou_2a1list.class);
     	    		     	    			
     	    		intent.putExtra("cata1",g_cata1);     	    
     	    		startActivityForResult(intent, 0);
     	    		
     	    		setResult(2); 
    	    		finish();
     	    		   }
     	    		}).show();
     	    	               	                	   
               	   }	              		                
           }         	            
           
	    }     
    	    	
    	   public void onFail() 
    	   { 
    	      // Reached for network errors, non-200 replies, empty bodies and exceptions thrown by
    	      // OnSuccess.
    	      ShowDialog("系統提示","無法連線請確認網路連線!");   
    	   } 
     };  
 	
     public class RemoteProc extends AsyncTask<String, String, String> 
     { 
         HttpCallback dc=null;
             private Context context=null; 
             private ProgressDialog mProgressDialog=null;

          public static final int DIALOG_DOWNLOAD_PROGRESS = 0;   
     	 
             public RemoteProc(Context c,HttpCallback dc)          
            {
               this.context=c;       
               this.dc=dc;
                // The dialog is built with the given context, so RemoteProc must be constructed on
                // the UI thread with an activity context. Being cancelable lets the user close the
                // dialog, but the request keeps running.
                mProgressDialog= new ProgressDialog(context); 
                mProgressDialog.setMessage("處理中..."); 
			    mProgressDialog.setIndeterminate(false); 
                mProgressDialog.setMax(100); 
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
                mProgressDialog.setCancelable(true); 								     	
           	
     	    } 
           protected void onPreExecute()
           {                 
                 super.onPreExecute();
                 mProgressDialog.show();
            
             } 
             @Override 
             protected String doInBackground(String... params) 
             { 
                 // The URL is trimmed before the request is built. The query values are
                 // concatenated as they are, without URL encoding.
                 HttpGet httpRequest = new HttpGet(params[0].trim()); 
                 String strResult=null;                  
	             Log.d("DEBUG", params[0].trim());  
	              
                 DefaultHttpClient client = new DefaultHttpClient();
                 try 
                 {
                    HttpResponse httpResponse = client.execute(httpRequest); 
                    // Only status 200 yields a body; any other status or exception leaves
                    // strResult null, and onPostExecute treats that as failure.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) 
                    { 
                        strResult = EntityUtils.toString(httpResponse.getEntity()); 
                    } 
                 } 
                 catch (Exception e)
                 {                	
               	    e.printStackTrace(); 
                 } 
                 finally
                 {
                    // Each task makes its own client, so its connection manager is shut down here
                    // on every path.
                    client.getConnectionManager().shutdown();
                 }
                 return strResult; 
             } 
             protected void onProgressUpdate(String... values) 
             { 
                 // Expects the first value to be an integer string; it sets the bar position out
                 // of a maximum of 100.
                 mProgressDialog.setProgress(Integer.parseInt(values[0]));             
                 
             } 
     
             @Override 
             protected void onPostExecute(String result) 
             { 
             	try
             	{
                  // The dialog is dismissed before the callback runs, so any dialog the callback
                  // shows is not hidden behind the progress dialog. Errors from dismissing, for
                  // example after the window is gone, are ignored.
                  mProgressDialog.dismiss() ; 
                  mProgressDialog=null;
             	} 
               	catch(Exception e)
               	{                	
               	} 
                 try
                 {
                   // A null or empty body counts as failure. A JSONException from OnSuccess is
                   // printed and reported through onFail, as is any other exception from the
                   // callback.
                   if (result!=null && !result.equals(""))
                    {                  	
                       try {
						dc.OnSuccess(result);
					   } catch (JSONException e) {
						e.printStackTrace();
						dc.onFail();
					   }
                    }
                    else
                       dc.onFail();
                 }
                 catch(Exception e)
                 {
                    dc.onFail();
                 }
             } 
         } 
     
     
    public void ShowDialog(String sTitle, String sMessage)
    { 
        try
        {
          // Shows a one-button message dialog whose button only closes it. Any exception while
          // building or showing the dialog is swallowed, so a failed dialog does nothing.
          AlertDialog.Builder dialog = new AlertDialog.Builder(this);
          dialog.setTitle(sTitle.toString());
          dialog.setMessage(sMessage.toString());
          dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() 
          {
	         public void onClick(DialogInterface dialog, int which) 
             {			   
		       return;
	         }
          });
          dialog.show();
        }
        catch(Exception e)
        {
  	
        }
     }
    
     /**
      * Loads a bitmap from a URL off the UI thread and puts it into the view given to the
      * constructor.
      */
     public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
         ImageView bmImage;

         public DownloadImageTask(ImageView bmImage) {
             this.bmImage = bmImage;
         }

         protected Bitmap doInBackground(String... urls) {
             String urldisplay = urls[0];
             Bitmap mIcon11 = null;
             try {
                 // The stream is closed in finally even if decoding throws. Any failure, including
                 // a bad URL or unreadable data, is logged and gives a null bitmap.
                 InputStream in = new java.net.URL(urldisplay).openStream();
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

         protected void onPostExecute(Bitmap result) {
             // 處理 result
        	 try
             {
               // A null result clears the view's image rather than keeping the old one.
               bmImage.setImageBitmap(result);  
            	 
             }
             catch(Exception e)
             {
       	
             }        	
         }
     }     
     
     @Override  
     protected void onActivityResult(int requestCode, int resultCode, Intent data)   
     {     
        super.onActivityResult(requestCode, resultCode, data);   
        
        // Result 2 from a child screen is passed on as this screen's result before it finishes, so
        // each screen in the chain that handles 2 closes in turn. Other result codes leave this
        // screen open.
        if(resultCode==2)
        {
          setResult(2); 
          finish();
        }            
     } 
}
