/*
 * Shows one product's detail screen and adds it to a local shopping cart stored in the SQLite
 * table orderdata. onCreate copies the product and store fields from the launching intent's extras
 * into fields, fills the views and starts DownloadImageTask to fetch the product picture in the
 * background. The plus and minus buttons change the quantity shown on screen. The add-to-cart
 * listener reads that quantity and the saved fields, then inserts or merges a row. The cart may
 * hold items from one store at a time. The bottom menu buttons open other sections and close this
 * screen.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatec.sqlite.StoreDB;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class store_menu1_three extends Activity {
	private ImageView img_Pid;
	private ImageView iv_price1;
	private ImageView bt_Previous;
	private ImageView bt_less;
	private ImageView bt_plus;
	private ImageView shopp_input;
	private ImageView bt_menu1;
	private ImageView bt_menu2;
	private ImageView bt_menu3;
	private ImageView bt_menu4;
	private TextView tx_pname;
	
	private TextView tx_Quantity;
	private TextView tv_price1;
	private TextView tv_price2;
	private TextView tv_sv;
	private TextView l_c_title;
	private EditText et_Pnote; 
	/**
	 * price is the discounted unit price from the disc_price extra; the cart total is computed
	 * from it, while pprice is stored and shown unchanged.
	 */
	private String price="";
	private String pprice="";
	/**
	 * These static fields are overwritten by every onCreate and read later by the add-to-cart
	 * listener, so they always hold the values of the most recently opened product screen.
	 */
	private static String _vname;
	private static String pid;
	private static String openyn;
	private static String tx_vopentime;
	private static String long_time;
	private static String official_time;
	private static String app_ord;
	private LinearLayout MeunLinearLayout;
	private View MeunBarView;
	ProgressDialog mProgressDialog;
	/**
	 * Base address of the image-cutting service; onCreate appends the store and product path and
	 * the size parameters to it.
	 */
	private static String strURL = MyfareStartup.location_str+"/timthumb/ImageCut.php?src=firm";
	private static String mainURL;
	private static String newvid;
	private static String _ondisc;
	private static String disc;
	private static String _lat;
	private static String _lng;
	private static String freightstr;
	private static String freallstr;
	
	/**
	 * Cart database file and schema version passed to StoreDB; the same name must be used wherever
	 * the cart is read.
	 */
	private static String DB_NAME = "order.db";	
	private static int DB_VERSION = 1;
	private StoreDB dbHelper;
	private SQLiteDatabase db;
	private Cursor cursor;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_menu1_three);
		System.gc();
		MyfareApp myApp =(MyfareApp) getApplicationContext();
		_vname=myApp.vname.toString();
		tx_pname=(TextView)findViewById(R.id.list_contect_title1); 
		et_Pnote=  (EditText) findViewById(R.id.etPnote);
		bt_less=(ImageView)findViewById(R.id.img_bt_less);
		bt_plus=(ImageView)findViewById(R.id.img_bt_plus);
		iv_price1=(ImageView)findViewById(R.id.iv_price1);
		shopp_input=(ImageView)findViewById(R.id.shopp_input);
		tx_Quantity=(TextView)findViewById(R.id.tvQuantity); 
		tv_price1=(TextView)findViewById(R.id.tv_price1);
		tv_price2=(TextView)findViewById(R.id.tv_price2);
		tv_sv=(TextView)findViewById(R.id.tv_sv);
		
		
		// Every extra read here except official_time has toString called on it, so the launching
		// intent must supply each of these keys.
		Bundle extras = this.getIntent().getExtras();		
		newvid=extras.getString("vid").toString(); 
		_lat=extras.getString("lat").toString();
		_lng=extras.getString("lng").toString();
		tx_pname.setText(extras.getString("pname").toString());
		pid=extras.getString("pid").toString();
		_ondisc=extras.getString("ondisc").toString();
		app_ord=extras.getString("app_ord").toString();
		official_time=extras.getString("official_time");
		tx_vopentime=extras.getString("tx_vopentime").toString();
		long_time=extras.getString("long_time").toString();
		tv_price1.setText("$"+extras.getString("disc_price").toString());
		price=extras.getString("disc_price").toString();
		freightstr=extras.getString("freightstr").toString();
		freallstr=extras.getString("freallstr").toString();
		disc=extras.getString("disc").toString();
		openyn=extras.getString("openyn").toString();
		System.out.println("openyn:"+openyn);
		System.out.println("disc:"+disc);
		// Only the disc codes "1", "2" and "3" pick a badge image; any other code hides the badge
		// but keeps its space.
		if(extras.getString("disc").toString().equals("1"))
			iv_price1.setImageResource(R.drawable.store_mean1_three3);
		else if(extras.getString("disc").toString().equals("3"))
			iv_price1.setImageResource(R.drawable.store_mean1_three2);
		else if(extras.getString("disc").toString().equals("2"))
			iv_price1.setImageResource(R.drawable.store_mean1_three1);
		else
			iv_price1.setVisibility(View.INVISIBLE);

		pprice=extras.getString("pprice").toString();		
		tv_price2.setText("$"+extras.getString("pprice").toString());
		tv_sv.setText(extras.getString("knid2").toString());

		// For example, vid 12 and pid 345 give strURL + "/12/product/345&h=300&w=400&zc=4".
		mainURL=strURL+"/"+newvid+"/product/"+pid+"&h=300&w=400&zc=4"; System.out.println("mainURL:"+mainURL);
		img_Pid=(ImageView)findViewById(R.id.img_Pid);
		// The URL travels to DownloadImageTask in the view's tag, which doInBackground reads back.
		img_Pid.setTag(mainURL);
		new DownloadImageTask().execute(img_Pid);
		
		bt_less.setOnClickListener(btlessListener);
		bt_plus.setOnClickListener(btplusListener);
		shopp_input.setOnClickListener(btsinputListener);
		
		// If StoreDB throws IllegalArgumentException it is swallowed and db is left unset.
		try {
			dbHelper = new StoreDB(store_menu1_three.this, DB_NAME, null, DB_VERSION);
			db= dbHelper.getWritableDatabase();
		} catch (IllegalArgumentException e) {
			
		}
		
		bt_Previous=(ImageView)findViewById(R.id.bt_Previous);
		bt_Previous.setOnClickListener(btPreviousListener);
		l_c_title=(TextView)findViewById(R.id.list_contect_title1);
		l_c_title.setOnClickListener(btPreviousListener);
		// The shared menu bar must be inflated and added to store_meun_lay1 before the four
		// store_menu_imgbut ids can be found through findViewById.
		MeunBarView= View.inflate(this,R.layout.store_menu1_main,null);
		MeunLinearLayout=(LinearLayout)findViewById(R.id.store_meun_lay1);
		MeunLinearLayout.addView(MeunBarView);
		bt_menu1=(ImageView)findViewById(R.id.store_menu_imgbut1); 
		bt_menu1.setImageDrawable(getResources().getDrawable(R.drawable.store_menu_icon01));
		bt_menu1.setOnClickListener(btmeun1Listener);
		bt_menu2=(ImageView)findViewById(R.id.store_menu_imgbut2); 
		bt_menu2.setOnClickListener(btmeun2Listener);
		bt_menu3=(ImageView)findViewById(R.id.store_menu_imgbut3); 
		bt_menu3.setOnClickListener(btmeun3Listener);
		bt_menu4=(ImageView)findViewById(R.id.store_menu_imgbut4); 
		bt_menu4.setOnClickListener(btmeun4Listener);
	}

	@Override
	protected void onDestroy() {
		// Closes the cart database helper that was opened in onCreate.
		if (dbHelper != null) {
			dbHelper.close();
		}
		super.onDestroy();
	}
	
	
	
	/**
	 * Downloads the image whose URL is in the passed view's tag and shows a progress dialog for
	 * the whole time.
	 */
	public  class DownloadImageTask extends AsyncTask<ImageView, String, Bitmap> {
		ImageView imageView = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is stored in the activity field so that onPostExecute can dismiss it.
			mProgressDialog = new ProgressDialog(store_menu1_three.this);
			mProgressDialog.setTitle("系統提示");
			mProgressDialog.setMessage("Loading...");
	        mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
		}
 
		@Override
		protected Bitmap doInBackground(ImageView... imageViews) {
		    // The view is kept in a field because onPostExecute receives only the bitmap.
		    this.imageView = imageViews[0];
		    return download_Image((String)imageView.getTag());
		}
 
		@Override
		protected void onPostExecute(Bitmap result) {
			try {	
				if (result != null){
					imageView.setImageBitmap(result);
		        }
				else{
					imageView.setImageBitmap(result);
					imageView.setBackgroundResource(R.drawable.store_not_commodity);
				}
			  }catch(Exception e) {
				  System.gc();
			  }
			  // Runs after either branch, and also after an exception, so the dialog is always
			  // closed.
			  mProgressDialog.dismiss();
		}

        /**
         * Returns the decoded bitmap, or null on a non-200 response, a bad URL or an I/O error.
         */
        private Bitmap download_Image(String url) {
        	
        	Bitmap bitmap  = null;
        	System.gc();
        	try {
              URL aURL = new URL(url);
              HttpURLConnection conn= (HttpURLConnection)aURL.openConnection();
              conn.setRequestMethod("GET"); 
              conn.connect(); 
              // Only HTTP 200 is decoded; any other status just disconnects and leaves bitmap
              // null.
              if (conn.getResponseCode()==200){
            	  InputStream is = conn.getInputStream();
            	  
            	  BitmapFactory.Options options = new BitmapFactory.Options();
            	  
                  int width = options.outWidth;
                  int height = options.outHeight;

	  			   while (true) {
	          	      if (width / 2 >= 100 && height / 2 >= 100) {
	          	        width /= 2;
	          	        height /= 2;
	          	        continue;
	  		   		  }
	  		   		  break;
	  			   } 

     		   	  // A sample size of 2 decodes the image at half its width and height, so a
     		   	  // 400x300 image becomes 200x150.
     		   	  options.inSampleSize =2;

            	  bitmap=BitmapFactory.decodeStream(is,null,options);
            	  is.close(); 
            	  conn.disconnect(); 
              }else{
            	  conn.disconnect();
                  System.gc();
              }
            } 
            catch (MalformedURLException e) {
              e.printStackTrace(); 
              System.gc();
            }
            catch (IOException e) {
              e.printStackTrace();
              System.gc();
            }
			return bitmap;
        }
	}
	
	/**
	 * Adds the product to the cart. A new row is inserted when the cart is empty. When the first
	 * cart row belongs to this store, the product's quantity is merged. When it belongs to another
	 * store, the user is warned instead.
	 */
	private ImageView.OnClickListener btsinputListener = new ImageView.OnClickListener(){
		public void onClick(View v){
			String tempStr="1";
			
			ContentValues newRow = new ContentValues();
			newRow.put("ordernumber", "");				
			newRow.put("storenumber", newvid);
			newRow.put("storename", _vname);
			newRow.put("productnumber", pid.toString());
			newRow.put("productname", tx_pname.getText().toString());	
			newRow.put("quantity", tx_Quantity.getText().toString().trim());
			newRow.put("pnote", et_Pnote.getText().toString());
			
			// Both the quantity text and price must be whole-number strings, because parseInt
			// throws on anything else.
			int quantity = Integer.parseInt(tx_Quantity.getText().toString());
			int price_i1= Integer.parseInt(price);
			newRow.put("unitprice", price);
			newRow.put("pprice",pprice);
			// The line total is quantity times unit price, for example 2 × 50 stores "100".
			newRow.put("price",""+(quantity*price_i1));
			newRow.put("disc",disc);Log.d("store_menu1_three", "disc:"+disc);
			
			
			SharedPreferences settings =getSharedPreferences("MYFARE_STORE", MODE_PRIVATE);
      	    SharedPreferences.Editor editor = settings.edit();	
      	    String _vid1 =  settings.getString("vid", "");
      	    settings.getString("vname", "");
			// Store details are saved to MYFARE_STORE only when no store id is stored yet, so the
			// first store added to the cart stays recorded.
			if(_vid1==null || _vid1.equals("")){	
				editor.putString("vid", newvid);
				editor.putString("vname", _vname);
				editor.putString("official_time", official_time);
				editor.putString("app_ord", app_ord);				
				editor.putString("openyn", openyn);
				editor.putString("tx_vopentime", tx_vopentime);
				editor.putString("long_time", long_time);
				editor.putString("freightstr", freightstr);
				editor.putString("freallstr", freallstr);
				editor.apply();
			}
      	    
			int sum=0;
			//判斷購物內容物是否為未結帳之店家
            
			cursor = db.query("orderdata", null,null,null,null,null,"_id ASC");
			cursor.moveToFirst();
			// An empty table, or a first row whose column 1 is null, counts as an empty cart.
			if (!cursor.isAfterLast() && cursor.getString(1)!=null){
				cursor.moveToFirst();	
				// Column 2 of the first row is compared with this screen's store id.
				if(cursor.getString(2).equals(newvid) ){
					String[] columns = new String[]{ 
							"Quantity", "Unitprice" 
						};
					String selection="ProductNumber=?";
					cursor.close();
					cursor = db.query("orderdata", columns,selection,new String[]{pid.toString()},null,null,"_id ASC");
					cursor.moveToFirst();
					// When the product is already in the cart, the quantities are added and the
					// total recomputed: an existing 3 plus 2 gives 5, and at 50 each the total is
					// "250".
					if (!cursor.isAfterLast() && cursor.getString(0)!=null) {
						//有相同的商品、進行更新
						sum=quantity;
						sum=sum+Integer.parseInt(cursor.getString(0).toString());	
						newRow.put("quantity", sum+"");
						newRow.put("price",""+(sum*price_i1));
						db.update("orderdata", newRow, "productnumber=?", new String[]{pid.toString()});
					} else {
						db.insert("orderdata", "_id", newRow);
					}
					tempStr="1";
				}else{
					// The item comes from another store, so nothing is written and tempStr "0"
					// keeps the screen open.
					Prompted("親愛的住戶，您購物車內尚有未結帳商品，請到購物車內結帳，結帳後方可繼續購物，謝謝!");
					tempStr="0";
				}	
			}else{
				db.insert("orderdata", "_id", newRow);
				tempStr="1";
			}

			cursor.close();
			// The screen closes only after a successful insert or update.
			if (tempStr.toString().equals("1")){
				finish();
			}
		}
	};
	/**
	 * The quantity never goes below 1.
	 */
	private ImageView.OnClickListener btlessListener = new ImageView.OnClickListener(){
		public void onClick(View v){	
			int _i=Integer.parseInt(tx_Quantity.getText().toString());
			if (_i>1) {
				tx_Quantity.setText(""+(_i-1));
			}
		}
	};
	/**
	 * There is no upper limit on the quantity.
	 */
	private ImageView.OnClickListener btplusListener = new ImageView.OnClickListener(){
		public void onClick(View v){	
			int _i=Integer.parseInt(tx_Quantity.getText().toString());
			_i=_i+1;
			tx_Quantity.setText(""+_i);
		}
	};
	private ImageView.OnClickListener btPreviousListener = new ImageView.OnClickListener(){
		public void onClick(View v){	
			finish();
		}
	};
	private ImageView.OnClickListener btmeun1Listener = new ImageView.OnClickListener(){
		public void onClick(View v){	
			// Each menu button opens its section and finishes this activity, so the product screen
			// is not kept on the back stack.
			Intent intent =new Intent(store_menu1_three.this,store_menu1_one.class);	
			startActivityForResult(intent, 0);
			finish();
		}
	};
	private ImageView.OnClickListener btmeun2Listener = new ImageView.OnClickListener(){
		public void onClick(View v){	
			Intent intent =new Intent(store_menu1_three.this,store_menu2_one.class);	
			startActivityForResult(intent, 0);
			finish();
		}
	};
	private ImageView.OnClickListener btmeun3Listener = new ImageView.OnClickListener(){
		public void onClick(View v){	
			Intent intent =new Intent(store_menu1_three.this,store_menu3_one.class);	
			startActivityForResult(intent, 0);
			finish();
		}
	};
	private ImageView.OnClickListener btmeun4Listener = new ImageView.OnClickListener(){
		public void onClick(View v){	
			Intent intent =new Intent(store_menu1_three.this,store_menu4_one.class);	
			startActivityForResult(intent, 0);
			finish();
			
		}
	};

	
	/**
	 * Builds decode options with the given sample size and with the purgeable and input-shareable
	 * flags set.
	 */
	public BitmapFactory.Options getBitmapOptions(int inSampleSize){
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inPurgeable = true;
	    options.inInputShareable = true;
	    options.inSampleSize = inSampleSize;
	    return options;
	}
	
	/**
	 * Picks a scale factor by rounding the ratio of the shorter source side to its requested size.
	 * For example, 800x600 with a request of 400x300 gives round(600/300) = 2. If neither side
	 * exceeds the request, it returns 1.
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
                if (width > height) {
                        inSampleSize = Math.round((float)height / (float)reqHeight);
                } else {
                        inSampleSize = Math.round((float)width / (float)reqWidth);
                }
        }
        return inSampleSize;
	}
	
	/**
	 * Shows a modal notice that cannot be cancelled by tapping outside it; its single button only
	 * dismisses it.
	 */
	public void Prompted(String ms){
	    AlertDialog.Builder	builder = new AlertDialog.Builder(store_menu1_three.this);
	    builder.setTitle("系統提示");
	    builder.setMessage(ms.toString());
	    builder.setCancelable(false);
	    builder.setPositiveButton("知道了",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
		});
	    AlertDialog alert = builder.create();
		alert.show();
	}
}
