/*
 * Shows a full-screen ring menu of twelve bitmaps that rotate around a centre point to follow the
 * finger, and opens a different screen depending on the 30-degree sector where the finger lifts
 * inside the ring band. The activity measures the screen, derives the ring radius `cmp_radius` and
 * hands the centre and radius to the inner view. On creation it can also show an instructions
 * dialog, controlled by a stored preference. Inside the view, `dispatchTouchEvent` runs before
 * `onTouchEvent` for each event and refreshes `now_angle` and `now_distance`. `onTouchEvent` and
 * `onDraw` then read those values for the same event. The back key and a top-right hotspot both
 * return to `MyfareActivity`.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class Myfare_butler extends Activity{
	
	/**
	 * Kept so the anonymous dialog code in `onCreate` can reach the activity as a Context.
	 */
	Context context= this;
	/**
	 * Ring radius in pixels, also read by the inner view to decide whether a touch falls in the
	 * ring band.
	 */
	int cmp_radius;
	/**
	 * Counts hotspot presses so the return screen is started at most once, even though later
	 * events of the same gesture land in the same area.
	 */
	int goBackCount=0;
    int mWidth,mHeight;
    Button backButton;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Full display size, used only by the view's corner hotspot test in `onTouchEvent`.
		mWidth = getResources().getDisplayMetrics().widthPixels;
		mHeight= getResources().getDisplayMetrics().heightPixels;
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Half of the window size, so the ring is centred on the screen.
        int screenWidth=displayMetrics.widthPixels/2;
        int screenHeight=displayMetrics.heightPixels/2;
		// `screenWidth/3` is integer division before the multiply; for a 1080-pixel-wide window,
		// 540/3 = 180, and 180 * 2.1 gives 378.
		cmp_radius = (int) (screenWidth/3*2.1);
        
		// The view's startActivityForResult calls bind to View's own, which starts through the view's
		// context: that has to be this activity.
		final RoundSpinView roundSpinView = new RoundSpinView(
				this, screenWidth, screenHeight,cmp_radius);
		setContentView(roundSpinView);
		

		// `dis_operate` is stored as a string flag in the private MYFARE_MOBILE preferences.
		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		dis_operate = settings.getString("dis_operate", "");
		final SharedPreferences.Editor editor = settings.edit();
		// The dialog appears only when the stored value is exactly "0"; with nothing stored, the
		// default "" skips it.
		if(dis_operate.equals("0")){
			ImageView imgView = new ImageView(context);
			imgView.setImageResource(R.drawable.operate);
			AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("操作提示:").setView(imgView).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Sets the field only and saves nothing, so the stored value stays as it was.
					dis_operate="0";
				}
			}).setNegativeButton("不再顯示", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Saving "1" makes the equality test above fail on later launches, so the
					// dialog is not shown again.
					dis_operate="1";
					editor.putString("dis_operate", dis_operate.trim());
                	// `commit` writes the preference synchronously before the click returns.
                	editor.commit();
				}
			}).show();
		}
	}

	public String dis_operate;
	//跳到上一页面
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back returns to `MyfareActivity` and finishes this screen, so this menu is not left
			// on the back stack.
			Intent intent = new Intent(Myfare_butler.this, MyfareActivity.class);					
			startActivityForResult(intent, 0);
			finish();	
			break;
		}
		// Returns false for every key and never calls the superclass handler.
		return false;
	}
	
	public void ShowDialog(String title,String mesg){
		try{
        	// Builds a one-button dialog whose confirm button only dismisses it.
        	AlertDialog.Builder builder = new AlertDialog.Builder(Myfare_butler.this);
			// A null title or message throws here; the catch below swallows it, so no dialog
			// appears.
			builder.setTitle(title.toString());
			builder.setMessage(mesg.toString());
			builder.setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener()
        	{
     			   public void onClick(DialogInterface dialog, int i)
     			   {     				   
     			   }
     			         
     		});
			builder.show();
        }
        catch(Exception err){
        	
        }
	}	

	/**
	 * Ring menu view whose stones follow the touch angle.
	 */
	public class RoundSpinView extends View {

		/**
		 * Twelve stones give 360/12 = 30 degrees per stone, matching the twelve 30-degree sectors
		 * used by the touch and drawing code.
		 */
		private static final int STONE_COUNT = 12;

		/**
		 * a big stone in the view.
		 */
		class BigStone {
			/**
			 * Screen position of the stone's centre, derived from `angle` by `computeCoordinates`.
			 */
			float x;
			float y;
			/**
			 * Angle in degrees, measured the same way as `computeCurrentAngle`: 0 is to the right
			 * of the centre, and positive angles are below it.
			 */
			int angle;
			Bitmap bitmap;
			boolean isVisible = true;
		}

		private BigStone[] mStones;
		/**
		 * Angular spacing between neighbouring stones, set in `setupStones`.
		 */
		private int mDegreeDelta;

		/**
		 * Last touch angle in the range -180..180, written on every touch and read by
		 * `onTouchEvent` and `onDraw`.
		 */
		public int now_angle=0;
		/**
		 * Distance in pixels from the centre to the last touch, compared against `cmp_radius` to
		 * find the ring band.
		 */
		public float now_distance=0;

		private int mPointX = 0;
		private int mPointY = 0;
		private int mRadius = 0;
		private Paint mPaint = new Paint();
		
		private float outPointX = 0;
		private float outPointY = 0;

		/**
		 * `cx` and `cy` are the ring centre, and `radius` is the distance from the centre to the
		 * stone centres.
		 */
		public RoundSpinView(Context context, int cx, int cy, int radius) {
			super(context);
				mPaint.setColor(Color.RED);
				mPaint.setStrokeWidth(2);

			setBackgroundResource(R.drawable.hsr_menu6_ad);

			mPointX = cx;
			// Drops the centre 10 pixels below the value passed in; all angle, distance and label
			// positions use this shifted point.
			mPointY = cy+10;
			mRadius = radius;

			// Stones must get their angles before `computeCoordinates` turns those angles into
			// positions.
			setupStones();
			computeCoordinates();
		}

		private void setupStones() {
			// Stones start at 0, 30, 60 … 330 degrees.
			mStones = new BigStone[STONE_COUNT];
			int degree = 0;
			mDegreeDelta = 360 / STONE_COUNT;

			for (int i = 0; i < STONE_COUNT; i++) {
				BigStone stone = new BigStone();
				stone.angle = degree;
				// stone bitmaps are consecutive drawable resources
				stone.bitmap = BitmapFactory.decodeResource(this.getResources(),
						2131231119 + i);

				degree += mDegreeDelta;
				mStones[i] = stone;
			}
		}

		/**
		 * Rotates the whole ring so stone 0 sits under the finger and each following stone is 30
		 * degrees further on. For example, a touch at -90 puts stone 1 at -60 and stone 11 at 240.
		 */
		private void resetStonesAngle(float eventX, float eventY) {
			int move_degree = computeCurrentAngle(eventX, eventY);
			int degree = move_degree;
			Log.d("RoundSpinView", "angle:" + move_degree);
			for (int i = 0; i < STONE_COUNT; i++) {
				mStones[i].angle = degree;
				degree += mDegreeDelta;
			}
		}
		private int computeCurrentAngle(float outControlX, float outControlY) {
			int degree = 0;
			// Euclidean distance from the ring centre. At the exact centre it is 0, so the
			// division below yields NaN, and the int cast turns that into 0 degrees.
			float distance = (float) Math.sqrt((outControlX - mPointX)
					* (outControlX - mPointX) + (outControlY - mPointY)
					* (outControlY - mPointY));
			// `acos` gives only 0..180 degrees. For example, a touch 100 px right of the centre
			// gives acos(1) = 0, and a touch straight above it gives acos(0) = 90.
			degree = (int) (180 * Math.acos((outControlX - mPointX)
					/ distance) / Math.PI);
			// Screen y grows downward, so touches above the centre are negated: the straight-up
			// touch becomes -90, matching the sine-based placement in `computeCoordinates`.
			if (outControlY < mPointY) {
				degree = -degree;
			}
			now_angle = degree;
			now_distance= distance;
			Log.d("RoundSpinView", "x:" + outControlX + ",y:" + outControlY
					+ ",degree:" + degree);

			return degree;
		}


		private void computeCoordinates() {
			for (int i = 0; i < STONE_COUNT; i++) {
				BigStone stone = mStones[i];
				// Standard polar-to-screen conversion; because y grows downward, increasing angles
				// move clockwise on screen.
				stone.x = mPointX + (float) (mRadius * Math.cos(stone.angle
						* Math.PI / 180));
				stone.y = mPointY + (float) (mRadius * Math.sin(stone.angle
						* Math.PI / 180));
			}
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {

			float x = event.getX();
			float y = event.getY();

			// Angle and distance are refreshed for every event, even outside the band, before
			// `onTouchEvent` reads them.
			resetStonesAngle(x, y);
				// Integer band test; with `cmp_radius` 378, the band is 252 < distance < 504. Only
				// touches inside it move the stones and trigger a redraw.
				if(now_distance>cmp_radius*2/3&&now_distance<cmp_radius+cmp_radius/3){
					computeCoordinates();
					invalidate();
                }
			return super.dispatchTouchEvent(event);
		}


		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Uses the distance stored by `dispatchTouchEvent` for this same event.
			if(now_distance>cmp_radius*2/3&&now_distance<cmp_radius+cmp_radius/3){

				if(event.getAction()==MotionEvent.ACTION_DOWN){
					outPointX=event.getX();
					outPointY=event.getY();
					Log.d("DownFinger", "x:"+outPointX+",y:"+outPointY);
				}else if(event.getAction()==MotionEvent.ACTION_MOVE){
					outPointX=event.getX();
					outPointY=event.getY();
					Log.d("MoveFinger", "x:"+outPointX+",y:"+outPointY);

				}else if(event.getAction()==MotionEvent.ACTION_UP){
					outPointX=event.getX();
					outPointY=event.getY();
					Log.d("OutFinger", "x:"+outPointX+",y:"+outPointY+",now_angle:"+now_angle);
					// Each branch is a half-open 30-degree sector (low, high]. For example, 0 or
					// exactly 15 opens the first screen, -90 opens the second, and 150 opens the
					// third. The sector (165, 180] together with (-180, -165] has no branch here.
					if(now_angle>-15&&now_angle<=15){
						Intent intent = new Intent(Myfare_butler.this,Myfare_butler_ass_1cata.class);						
						startActivityForResult(intent, 0);
					}else if(now_angle>-105&&now_angle<=-75){
						Intent intent = new Intent(Myfare_butler.this,Myfare_butler_callcar.class);						
						startActivityForResult(intent, 0);
					}else if(now_angle>135&&now_angle<=165){
						Intent intent = new Intent(Myfare_butler.this,Myfare_butler_hsr.class);						
						startActivityForResult(intent, 0);
					}else if(now_angle>-75&&now_angle<=-45){
						Intent intent = new Intent(Myfare_butler.this,Myfare_butler_reward.class);						
						startActivityForResult(intent, 0);
					}else if(now_angle>45&&now_angle<=75){
						Intent intent = new Intent(Myfare_butler.this,Myfare_butler_art_0cata.class);						
						startActivityForResult(intent, 0);
					}else if(now_angle>75&&now_angle<=105){
						Intent intent = new Intent(Myfare_butler.this,Myfare_butler_movie_1cata.class);						
						startActivityForResult(intent, 0);
					}else if(now_angle>105&&now_angle<=135){
						Intent intent = new Intent(Myfare_butler.this,store_menu1_one.class);						
						startActivityForResult(intent, 0);
					}else if(now_angle>-45&&now_angle<=-15){
						Intent intent = new Intent(Myfare_butler.this,Myfare_butler_act_1cata_new.class);						
						startActivityForResult(intent, 0);
					}else if((now_angle>-165&&now_angle<=-135)){
						Intent intent = new Intent(Myfare_butler.this,Myfare_butler_ehome.class);						
						startActivityForResult(intent, 0);					
					}else if((now_angle>15&&now_angle<=45)){
						// This is the only destination that gets extras.
						Intent intent = new Intent(Myfare_butler.this,Preferential_main.class);
						intent.putExtra("cata1", "0");
                        intent.putExtra("goback", "1");
						startActivityForResult(intent, 0);					
					}else if(now_angle>-135&&now_angle<=-105){
						Intent intent = new Intent(Myfare_butler.this,Myfare_butler_comm_rest.class);						
						startActivityForResult(intent, 0);					
					}
				
				}
				// Redraws the centre label for the current sector after any in-band event.
				invalidate();
			}
			else{
				// Hotspot about 150 px wide and 100 px tall, near the top right. For a 1080 px
				// width, x must lie in 895..1045 (1080 - 135 - 50 to 1080 - 135 + 100), and y
				// starts at `mHeight/11`.
				if(event.getX() >= mWidth-mWidth/8-50 && event.getX() <=mWidth-mWidth/8+100 && event.getY() >= mHeight/11 && event.getY() <= mHeight/11+100){
		        	if(goBackCount==0){
		        		goBackCount++;
		    			Intent intent = new Intent(Myfare_butler.this, MyfareActivity.class);
		    			startActivityForResult(intent, 0);		    			
		    			finish();
		        	}
		        }
			}
			// Consuming every event keeps the following move and up events of the gesture coming
			// to this view.
			return true;

		}

		@Override
		public void onDraw(Canvas canvas) {

			// `mPaint` starts red but is set to gray below and never reset, so the point is red
			// only on the first draw.
			canvas.drawPoint(mPointX, mPointY, mPaint);
			Log.d("now_angleView--->", "angle:" +now_angle);

			DisplayMetrics dm = new DisplayMetrics();     
	        getWindowManager().getDefaultDisplay().getMetrics(dm);   
	        // These local `mWidth` and `mHeight` shadow the activity fields and hold window
	        // metrics rather than the resource metrics.
	        int densityDPI = getResources().getDisplayMetrics().densityDpi;  
	        int mWidth = dm.widthPixels;     
	        int mHeight= dm.heightPixels;     
	        int font = 120;        
	        // Text size by screen density: 120→20, 160→40, 240→60, and 320→70 or 120 depending on
	        // resolution. Any other density keeps 120.
	        switch(densityDPI){     
	        	case 120:font=20;break;     
	        	case 160:font=40;break;
	        	case 240:font=60;break;
	        	case 320:
        			if(mWidth<1080 && mHeight<1920)
	        		{font=70;}
	        		else
	        		{font=120;}
	        		break;
	        	
	        }  
			mPaint.setTextSize(font);
			mPaint.setColor(Color.GRAY);
			// Uses the same 30-degree sectors as `onTouchEvent`, plus the sector around 180
			// degrees, to pick the centre label.
			if(now_angle>-15&&now_angle<=15){
				String menu_1 = getString(R.string.ring_menu_1);
				// Treats each character as `font` pixels wide to centre the text roughly. For
				// example, 4 characters at font 60 start 120 px left of the centre.
				canvas.drawText(menu_1, mPointX-(menu_1.length()*font)/2, mPointY+20, mPaint);  
				
				TextPaint tp = new TextPaint();
				tp.setTextSize(font/2);
				tp.setARGB(255, 157, 157, 157);
		        tp.setAntiAlias(true);// 设置画笔的锯齿效果   
		        // The leading newline, drawn after the translate to the centre, puts the English
		        // subtitle one line below the centre point. The layout wraps at 500 px.
		        StaticLayout layout = new StaticLayout("\nHousekeeper", tp, 500, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);  
		        canvas.save();  
		        canvas.translate(mPointX, mPointY);
		        tp.setTextAlign(Paint.Align.CENTER);  
		        layout.draw(canvas);  		        
		        canvas.restore();//别忘了restore 
			}else if(now_angle>15&&now_angle<=45){
				String menu_2 = getString(R.string.ring_menu_2);
				canvas.drawText(menu_2, mPointX-(menu_2.length()*font)/2, mPointY+20, mPaint);
				TextPaint tp = new TextPaint();
				tp.setTextSize(font/2);
				tp.setARGB(255, 157, 157, 157);
		        tp.setAntiAlias(true);// 设置画笔的锯齿效果   
		        StaticLayout layout = new StaticLayout("\nCoupons", tp, 500, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);  
		        canvas.save();  
		        canvas.translate(mPointX, mPointY);
		        tp.setTextAlign(Paint.Align.CENTER);  
		        layout.draw(canvas);  		        
		        canvas.restore();//别忘了restore  
			}else if(now_angle>45&&now_angle<=75){
				String menu_3 = getString(R.string.ring_menu_3);
				canvas.drawText(menu_3, mPointX-(menu_3.length()*font)/2, mPointY+20, mPaint);  
				TextPaint tp = new TextPaint();
				tp.setTextSize(font/2);
				tp.setARGB(255, 157, 157, 157);
		        tp.setAntiAlias(true);// 设置画笔的锯齿效果   
		        StaticLayout layout = new StaticLayout("\nPerformances", tp, 500, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);  
		        canvas.save();  
		        canvas.translate(mPointX, mPointY);
		        tp.setTextAlign(Paint.Align.CENTER);  
		        layout.draw(canvas);  		        
		        canvas.restore();//别忘了restore  
			}else if(now_angle>75&&now_angle<=105){
				String menu_4 = getString(R.string.ring_menu_4);
				canvas.drawText(menu_4,mPointX-(menu_4.length()*font)/2,mPointY+20,mPaint);  
				TextPaint tp = new TextPaint();
				tp.setTextSize(font/2);
				tp.setARGB(255, 157, 157, 157);
		        tp.setAntiAlias(true);// 设置画笔的锯齿效果   
		        StaticLayout layout = new StaticLayout("\nMovie", tp, 500, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);  
		        canvas.save();  
		        canvas.translate(mPointX, mPointY);
		        tp.setTextAlign(Paint.Align.CENTER);  
		        layout.draw(canvas);  		        
		        canvas.restore();//别忘了restore  
			}else if(now_angle>105&&now_angle<=135){
				String menu_5 = getString(R.string.ring_menu_5);
				canvas.drawText(menu_5,mPointX-(menu_5.length()*font)/2,mPointY+20,mPaint);  
				TextPaint tp = new TextPaint();
				tp.setTextSize(font/2);
				tp.setARGB(255, 157, 157, 157);
		        tp.setAntiAlias(true);// 设置画笔的锯齿效果   
		        StaticLayout layout = new StaticLayout("\nMerchant", tp, 500, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);  
		        canvas.save();  
		        canvas.translate(mPointX, mPointY);
		        tp.setTextAlign(Paint.Align.CENTER);  
		        layout.draw(canvas);  		        
		        canvas.restore();//别忘了restore  
			}else if(now_angle>135&&now_angle<=165){
				String menu_6 = getString(R.string.ring_menu_6);
				canvas.drawText(menu_6,mPointX-(menu_6.length()*font)/2,mPointY+20,mPaint);  
				TextPaint tp = new TextPaint();
				tp.setTextSize(font/2);
				tp.setARGB(255, 157, 157, 157);
		        tp.setAntiAlias(true);// 设置画笔的锯齿效果   
		        StaticLayout layout = new StaticLayout("\nHigh Speed Rail", tp, 500, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);  
		        canvas.save();  
		        canvas.translate(mPointX, mPointY);
		        tp.setTextAlign(Paint.Align.CENTER);  
		        layout.draw(canvas);  		        
		        canvas.restore();//别忘了restore  
			}else if((now_angle>165&&now_angle<=180)||(now_angle>-180&&now_angle<=-165)){
				String menu_7 = getString(R.string.ring_menu_7);
				canvas.drawText(menu_7,mPointX-(menu_7.length()*font)/2,mPointY+20,mPaint);  
				TextPaint tp = new TextPaint();
				tp.setTextSize(font/2);
				tp.setARGB(255, 157, 157, 157);
		        tp.setAntiAlias(true);// 设置画笔的锯齿效果   
		        StaticLayout layout = new StaticLayout("\nRecord", tp, 500, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);  
		        canvas.save();  
		        canvas.translate(mPointX, mPointY);
		        tp.setTextAlign(Paint.Align.CENTER);  
		        layout.draw(canvas);  		        
		        canvas.restore();//别忘了restore  
			}else if(now_angle>-165&&now_angle<=-135){
				String menu_8 = getString(R.string.ring_menu_8);
				canvas.drawText(menu_8,mPointX-(menu_8.length()*font)/2,mPointY+20,mPaint);  
				TextPaint tp = new TextPaint();
				tp.setTextSize(font/2);
				tp.setARGB(255, 157, 157, 157);
		        tp.setAntiAlias(true);// 设置画笔的锯齿效果   
		        StaticLayout layout = new StaticLayout("\nHome Monitoring", tp, 500, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);  
		        canvas.save();  
		        canvas.translate(mPointX, mPointY);
		        tp.setTextAlign(Paint.Align.CENTER);  
		        layout.draw(canvas);  		        
		        canvas.restore();//别忘了restore  
			}else if(now_angle>-135&&now_angle<=-105){
				String menu_9 = getString(R.string.ring_menu_9_1);
				canvas.drawText(menu_9,mPointX-(menu_9.length()*font)/2,mPointY+20,mPaint);  
				TextPaint tp = new TextPaint();
				tp.setTextSize(font/2);
				tp.setARGB(255, 157, 157, 157);
		        tp.setAntiAlias(true);// 设置画笔的锯齿效果   
		        StaticLayout layout = new StaticLayout("\nHall", tp, 500, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);  
		        canvas.save();  
		        canvas.translate(mPointX, mPointY);
		        tp.setTextAlign(Paint.Align.CENTER);  
		        layout.draw(canvas);  		        
		        canvas.restore();//别忘了restore  
			}else if(now_angle>-105&&now_angle<=-75){
				String menu_10 = getString(R.string.ring_menu_10);
				canvas.drawText(menu_10,mPointX-(menu_10.length()*font)/2,mPointY+20,mPaint);  
				TextPaint tp = new TextPaint();
				tp.setTextSize(font/2);
				tp.setARGB(255, 157, 157, 157);
		        tp.setAntiAlias(true);// 设置画笔的锯齿效果   
		        StaticLayout layout = new StaticLayout("\nTAXI", tp, 500, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);  
		        canvas.save();  
		        canvas.translate(mPointX, mPointY);
		        tp.setTextAlign(Paint.Align.CENTER);  
		        layout.draw(canvas);  		        
		        canvas.restore();//别忘了restore  
			}else if(now_angle>-75&&now_angle<=-45){
				String menu_11 = getString(R.string.ring_menu_11);
				canvas.drawText(menu_11,mPointX-(menu_11.length()*font)/2,mPointY+20,mPaint);  
				TextPaint tp = new TextPaint();
				tp.setTextSize(font/2);
				tp.setARGB(255, 157, 157, 157);
		        tp.setAntiAlias(true);// 设置画笔的锯齿效果   
		        StaticLayout layout = new StaticLayout("\non the prize", tp, 500, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);  
		        canvas.save();  
		        canvas.translate(mPointX, mPointY);
		        tp.setTextAlign(Paint.Align.CENTER);  
		        layout.draw(canvas);  		        
		        canvas.restore();//别忘了restore  
			}else if(now_angle>-45&&now_angle<=-15){
				String menu_12 = getString(R.string.ring_menu_12);
				canvas.drawText(menu_12,mPointX-(menu_12.length()*font)/2,mPointY+20,mPaint);  
				TextPaint tp = new TextPaint();
				tp.setTextSize(font/2);
				tp.setARGB(255, 157, 157, 157);
		        tp.setAntiAlias(true);// 设置画笔的锯齿效果   
		        StaticLayout layout = new StaticLayout("\nPulling Mission", tp, 500, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);  
		        canvas.save();  
		        canvas.translate(mPointX, mPointY);
		        tp.setTextAlign(Paint.Align.CENTER);  
		        layout.draw(canvas);  		        
		        canvas.restore();//别忘了restore  
			}
			
			// Stones are drawn after the labels, so they appear on top of any overlapping text.
			for (int i = 0; i < STONE_COUNT; i++) {
				if (mStones[i].isVisible) {
					drawInCenter(canvas, mStones[i].bitmap, mStones[i].x,
							mStones[i].y);
				}
			}

		}

		/**
		 * Offsets by half the bitmap size, using integer division, so the bitmap's centre lands on
		 * (cx, cy).
		 */
		void drawInCenter(Canvas canvas, Bitmap b, float cx, float cy) {
			canvas.drawBitmap(b, cx - b.getWidth() / 2, cy - b.getHeight() / 2,
					null);
		}
	}

}
