/*
 * Shows a QR code for the signed-in resident. onCreate reads fields from the MYFARE_MOBILE
 * preferences, joins them with ':' behind "person", Base64-encodes that text and prefixes "person"
 * again. It then fetches a 480x480 QR image of the result from the chart service through a Volley
 * queue and shows it in myImageView1. Two local encoders are also kept: encodeAsBitmap builds a
 * bitmap with ZXing, and AndroidQREncode computes modules with Qrcode and paints them on
 * mSurfaceHolder01 through drawQRCode. onDestroy cancels whatever requests remain in the queue.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.swetake.util.Qrcode;

import java.util.HashMap;
import java.util.Map;

public class DrawQRCode extends Activity implements SurfaceHolder.Callback{  
	private String TAG = "HIPPO";    
	private SurfaceView mSurfaceView01;
	private SurfaceHolder mSurfaceHolder01;    
	private TextView mTextView01;
	Drawable drawable2;
	public int h1,w1;
	public String info1,uident,cname,hid,comid,iintid,user_type;
	public String type1 = "0";
	RequestQueue mQueue;
	private TextView tv;
	/** The QR chart service that draws the code; a setting, so that a test host can stand in for it. */
	public static String chart_str = "https://chart.googleapis.com";
	   
	@Override
	public void onCreate(Bundle savedInstanceState)
	{    
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.drawqrcode); 
		mQueue = Volley.newRequestQueue(getApplicationContext());
		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
		uident=settings.getString("uident", "");
		cname=settings.getString("cname", "");
		hid=settings.getString("hid", "");
		comid=settings.getString("comid", "");
		iintid=settings.getString("iintid", "");
		// Both user_type and uident end up holding the stored uident value.
		user_type=uident=settings.getString("uident", "");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		info1=new String("person"+":"+hid+":"+iintid+":"+comid+":"+settings.getString("iname", "")+":"+settings.getString("username", ""));	
		Log.e("info1",info1);
		// Base64.DEFAULT wraps long output and ends it with a newline; Uri.encode below
		// percent-encodes those newlines along with other reserved characters.
		byte[] bytes2 = Base64.encode(info1.getBytes(), Base64.DEFAULT);
		String text2 =new String(bytes2);
		String textCode="person";
		String cc2=textCode+text2;
		ImageRequest imageRequest =
				new ImageRequest(chart_str+"/chart?chs=480x480&cht=qr&chl="+android.net.Uri.encode(cc2)+"&choe=UTF-8",
						new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						ImageView imageView = (ImageView) findViewById(R.id.myImageView1);
						imageView.setImageBitmap(response);
					}
				}, 480, 480,ImageView.ScaleType.FIT_CENTER, Bitmap.Config.RGB_565,new Response.ErrorListener() {
					// If the request fails, nothing is reported and the image view keeps its
					// previous content.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		mQueue.add(imageRequest );
	}    
	@Override   
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		
		// Back finishes the activity; false is returned for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{            
			this.finish();
		}    	 
		return false;    
	}
	
	
	/**
	 * Dark modules become opaque green and light ones white, one pixel for each matrix cell, row
	 * by row. A character-set hint is passed only when guessAppropriateEncoding finds a character
	 * above 0xFF; otherwise hints stay null.
	 */
	static Bitmap encodeAsBitmap(String contents, BarcodeFormat format,
			int desiredWidth, int desiredHeight) throws WriterException {
		final int WHITE = 0xFFFFFFFF; 	
		final int GREEN = 0xFF008000;   
		String encoding = guessAppropriateEncoding(contents); 	
		Map<EncodeHintType, Object> hints = null;    	
		if (encoding != null)
		{         		
			hints = new HashMap<EncodeHintType, Object>(2);            		
			hints.put(EncodeHintType.CHARACTER_SET, encoding);    		
		}    		
		MultiFormatWriter writer = new MultiFormatWriter();    	
		BitMatrix result;        		
		result = writer.encode(contents, format, desiredWidth, desiredHeight, hints);    	
		int width = result.getWidth();    	
		int height = result.getHeight();    	
		int[] pixels = new int[width * height];    	
		for (int y = 0; y < height; y++)
		{    	
			int offset = y * width;     		
			for (int x = 0; x < width; x++)
			{        		
				pixels[offset + x] = result.get(x, y) ? GREEN : WHITE;       	
			}    	
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);   	
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);   	
		return bitmap;   
	}  
	/**
	 * For "abc" every char is at most 0xFF, so null is returned; a single CJK character makes it
	 * return UTF-8.
	 */
	private static String guessAppropriateEncoding(CharSequence contents)
	{   
		for (int i = 0; i < contents.length(); i++)
		{        
			if (contents.charAt(i) > 0xFF)            
				return "UTF-8";
		}        
		return null; 
	} 
	   /*QR Code Generator*/
	   public void AndroidQREncode(String strEncoding, int typeNumber)
	    {
	    // Uses error-correction level L, byte mode and the given version. Only UTF-8 lengths from
	    // 1 to 119 bytes are encoded and drawn; other lengths do nothing, and any exception is
	    // printed rather than thrown.
	    try {     
	      
	      Qrcode qrcode = new Qrcode();
	      qrcode.setQrcodeErrorCorrect('L');
	      qrcode.setQrcodeEncodeMode('B');
	      qrcode.setQrcodeVersion(typeNumber);
	      byte[] bytesEncoding = strEncoding.getBytes("utf-8");
	      if (bytesEncoding.length>0 && bytesEncoding.length <120)
	        {
	        boolean[][] bEncoding = qrcode.calQrcode(bytesEncoding);
	        int color = getResources().getColor(R.drawable.black);
	        drawQRCode(bEncoding, color);            }
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    }
	    /**
	     * Draws each true module as a filled 3x3-pixel square on a white surface, offset 22 pixels
	     * from the top-left, so module (4, 1) covers x 34..37 and y 25..28. The matrix is treated
	     * as square, using bEncoding.length in both directions, and lockCanvas needs
	     * mSurfaceHolder01 to hold a ready surface.
	     */
	    private void drawQRCode(boolean[][] bEncoding, int color) {
	    int dimension = 3;
	    int w = dimension;
	    int h = dimension;
	    
	    int x = 20;
	    int y = 20;
	      
	    Canvas canvas = mSurfaceHolder01.lockCanvas();
	    int canvasBackGroundColor = getResources().getColor(R.drawable.white);
	    canvas.drawColor(canvasBackGroundColor);
	    Paint mPaint = new Paint();  

	    mPaint.setStyle(Paint.Style.FILL); 
	    mPaint.setColor(color);
	    mPaint.setStrokeWidth(1);
	      for (int j = 0; j < bEncoding.length; j++) {
	        for (int i = 0; i < bEncoding.length; i++) {  
	           if (bEncoding[i][j])
	             {
	               int px = x + i * w + 2; //posX
	               int py = y + j * h + 2; //posY
	                   canvas.drawRect(new Rect(px,py,px + w,py + h), mPaint);
	             }
	          }
	      }
	    mSurfaceHolder01.unlockCanvasAndPost(canvas);  
	    } 	   	
	    	 
	    /**
	     * The surface callbacks only log; none of them draws.
	     */
	    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k)   
		{        
			Log.i(TAG, "Surface Changed");    
		} 	   @Override    
		public void surfaceCreated(SurfaceHolder surfaceholder) 	
		{        
			Log.i(TAG, "Surface Changed");    
		} 	  
		@Override    
		public void surfaceDestroyed(SurfaceHolder surfaceholder)     
		{        
			Log.i(TAG, "Surface Destroyed");         
		}	     
		/**
		 * Returns a blank ARGB_8888 bitmap of the given size; the canvas made over it draws
		 * nothing.
		 */
		public Bitmap getCanvasBmp(int width,int height)
		{        
			Bitmap result = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			
			return result;    
		}
		@Override
		protected void onDestroy() {
			if (mQueue != null) {
				// The filter accepts every request, so all pending ones, including the QR image,
				// are cancelled before the activity goes away.
				mQueue.cancelAll(new RequestQueue.RequestFilter() {
					@Override
					public boolean apply(Request<?> request) {
						return true;
					}
				});
			}
			super.onDestroy();
		}
}
