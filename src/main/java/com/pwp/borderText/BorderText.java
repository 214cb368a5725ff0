/*
 * Draws the text as TextView does, then a grey outline round the whole view.
 */
package com.pwp.borderText;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView framed by a thin border: the calendar's month title. */
public class BorderText extends TextView {

	private final Paint paint = new Paint();

	public BorderText(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Ends at width - 1 and height - 1, the last pixel column and row, so the right and bottom
		// lines stay visible.
		canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
	}
}
