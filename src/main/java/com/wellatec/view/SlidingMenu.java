package com.wellatec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The shop screens' frame: a left menu beside the centre view. The left menu starts hidden and
 * showLeftView() opens or closes it.
 */
public class SlidingMenu extends LinearLayout {

	private View left;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setLeftView(View view) {
		left = view;
		left.setVisibility(GONE);
		addView(left, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setCenterView(View view) {
		addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	/** Opens the left menu when it is closed, closes it when it is open. */
	public void showLeftView() {
		if (left != null) {
			left.setVisibility(left.getVisibility() == VISIBLE ? GONE : VISIBLE);
		}
	}
}
