/*
 * Captures a finger-drawn signature: touches are drawn as white lines on an offscreen bitmap,
 * which onDraw copies to the screen, and each stroke is also appended as text to str. A touch-down
 * adds "x y -1 -1;", and each move adds "x1 y1 x2 y2;" from the last point to the new one, so
 * getSign returns the whole path as text. resetPath paints the bitmap black and clears that text.
 */
package com.wellatec.ihome.mobile.release;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

//Signature View

  public class DoSignView extends View {
	    private Paint mPaint;
	    private Bitmap mBitmap;
	    private Canvas mCanvas;
	    private boolean mCurDown;
	    /**
	     * Last recorded point of the current stroke, and the start of the next segment that is
	     * drawn.
	     */
	    private int x1;
	    private int y1;
	    private String str;
	    public int iTouchCount=0,iCount;
	     
	    public DoSignView(Context c) {
	      super(c);
	      Display display = ((WindowManager)c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	      init(display.getWidth(),display.getHeight());
	      
	    }
	    public DoSignView(Context c,AttributeSet attrs)
	    {
	      super(c,attrs);
	      Display display = ((WindowManager)c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	      init(display.getWidth(),display.getHeight()); 
	    }
	    public DoSignView(Context c,AttributeSet attrs,int defStyle)
	    {
	      super(c,attrs,defStyle);
	      Display display = ((WindowManager)c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	      init(display.getWidth(),display.getHeight());
	    }
	    /**
	     * Does nothing until onSizeChanged has created mCanvas. It leaves mPaint black, which is
	     * why each move sets the paint back to white before drawing.
	     */
	    public void resetPath(){
	      if (mCanvas != null)
	      {
	        mPaint.setARGB(255,0,0,0);
	        mCanvas.drawPaint(mPaint);
	        str = "";
	        invalidate();
	      }
	    }
	    /**
	     * A single tap at (120, 300) gives "120 300 -1 -1;", which is 14 characters and counts as
	     * signed; a tap at (5, 5) gives exactly 10 characters and does not.
	     */
	    public boolean isSigned(){
	      if (str.length() > 10)
	        return true;
	      else
	        return false;
	    }
	    public String getSign(){
	      return str;
	    }
	    /**
	     * The width and height are not read; the bitmap is sized later, in onSizeChanged.
	     */
	    protected void init(int w,int h)
	    {  
	      mPaint = new Paint();
	      mPaint.setARGB(255,255,255,255);
	      mPaint.setColor(Color.WHITE);
	      mPaint.setStyle(Paint.Style.STROKE);
	      mPaint.setStrokeJoin(Paint.Join.ROUND);
	      mPaint.setStrokeCap(Paint.Cap.ROUND);
	      mPaint.setStrokeWidth(4);
	      str = "";
	    }
	    @Override
	    protected void onSizeChanged(int w, int h, int ow, int oh) {
	      Bitmap bitmap = null;
	      int iWidth =0,iHeight =0;
	      Canvas canvasTemp;
	      // get previous bitmap size, Width ,Height
	      if(mBitmap != null) 
	        iWidth = mBitmap.getWidth();
	      if(mBitmap != null)
	        iHeight = mBitmap.getHeight();
	      // if <  w, h, then create new big bitmap
	      if(iWidth < w || iHeight < h) {
	        // The bitmap only grows: going from 480x800 to 800x480 yields 800x800, and the old
	        // drawing is copied into its top-left corner.
	        if(iWidth < w)  iWidth = w;
	        if(iHeight < h) iHeight = h;
	        bitmap  = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.RGB_565);
	        canvasTemp = new Canvas();
	        canvasTemp.setBitmap(bitmap);
	        if(mBitmap != null)
	          canvasTemp.drawBitmap(mBitmap, 0, 0, null);
	        mBitmap = bitmap;
	        mCanvas = canvasTemp;
	      }     
	    }  
	    @Override
	    protected void onDraw(Canvas canvas) {
	      if(mBitmap != null) 
	        canvas.drawBitmap(mBitmap, 0, 0, null);
	    }

	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	      int iAction = event.getAction();
	      if(iAction == MotionEvent.ACTION_DOWN)
	      {
	        mCurDown = true;
	        str = str + Integer.toString(Math.round(event.getX())) + " " + Integer.toString(Math.round(event.getY())) + " " + "-1" + " " + "-1" + ";";
	        // Stored with Math.round, the same rounding the text above uses, so for example 10.6
	        // is stored here as 11 as it was written above.
	        x1 = Math.round(event.getX());
	        y1 = Math.round(event.getY());
	        invalidate();
	      } else
	      if(iAction == MotionEvent.ACTION_MOVE) 
	      {
	        // Moves that arrive without a preceding down on this view are ignored.
	        if (mCurDown)
	        {
	          mPaint.setARGB(255,255,255,255);
	          str = str + Integer.toString(Math.round(x1)) + " " + Integer.toString(Math.round(y1));
	          str = str + " " + Integer.toString(Math.round(event.getX())) + " " +
	              Integer.toString(Math.round(event.getY())) +";";
	          mCanvas.drawLine(x1,y1,event.getX(),event.getY(),mPaint);
	          x1=Math.round(event.getX());
	          y1=Math.round(event.getY());
	          invalidate();
	        }
	      } else
	      if(iAction == MotionEvent.ACTION_UP)
	      {
	        mCurDown = false;
	          invalidate();
	      }
	      // Returning true for ACTION_DOWN is what makes the view receive the move and up events
	      // that follow.
	      return true;
	    }
	  }
