/*
 * Reserves height pixels after each RecyclerView child in getItemOffsets and paints the divider
 * drawable into that gap in onDraw, under children for LinearLayoutManager.VERTICAL and to their
 * right for any other orientation value.
 */
package com.wellatec.ihome.mobile.release;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The line between the rows of a RecyclerView: the given drawable, setHeight pixels thick, under each row
 * (orientation 1, vertical) or right of it (0, horizontal).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	private final int orientation;
	private final Drawable divider;
	private int height = 1;

	public DividerItemDecoration(Context context, int orientation, Drawable divider) {
		this.orientation = orientation;
		this.divider = divider;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (orientation == LinearLayoutManager.VERTICAL) {
			outRect.set(0, 0, 0, height);
		} else {
			outRect.set(0, 0, height, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (orientation == LinearLayoutManager.VERTICAL) {
				// Fills the gap below the child inside the parent's horizontal padding; a child
				// bottom of 100 with height 2 gives a band from 100 to 102.
				divider.setBounds(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + height);
			} else {
				// The same band turned sideways: from the child's right edge, within the parent's
				// vertical padding.
				divider.setBounds(child.getRight(), parent.getPaddingTop(), child.getRight() + height, parent.getHeight() - parent.getPaddingBottom());
			}
			divider.draw(c);
		}
	}
}
