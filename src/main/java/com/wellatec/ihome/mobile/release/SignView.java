package com.wellatec.ihome.mobile.release;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a signature that DoSignView recorded: white strokes on black, drawn from its stroke text, where
 * "x y -1 -1;" puts the pen down at a point and "x1 y1 x2 y2;" draws a line.
 */
public class SignView extends View {
	private final Paint mPaint = new Paint();
	private String content = "";

	public SignView(Context c, AttributeSet attrs) {
		super(c, attrs);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(4);
	}

	public void setDrawContent(String sign) {
		content = sign == null ? "" : sign;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		for (String stroke : content.split(";")) {
			String[] n = stroke.trim().split(" ");
			if (n.length != 4) {
				continue;
			}
			float x1 = Float.parseFloat(n[0]), y1 = Float.parseFloat(n[1]);
			float x2 = Float.parseFloat(n[2]), y2 = Float.parseFloat(n[3]);
			if (x2 == -1 && y2 == -1) {
				canvas.drawPoint(x1, y1, mPaint);
			} else {
				canvas.drawLine(x1, y1, x2, y2, mPaint);
			}
		}
	}
}
