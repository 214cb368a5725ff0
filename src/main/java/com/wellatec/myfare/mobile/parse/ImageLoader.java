package com.wellatec.myfare.mobile.parse;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/** Loads pictures from the portal into image views, off the UI thread (Picasso fetches and caches them). */
public class ImageLoader {

	private final Context context;

	public ImageLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Shows the picture at url in imageView once it has arrived; a blank url shows nothing. */
	public void DisplayImage(String url, ImageView imageView) {
		if (url != null && url.trim().length() > 0) {
			Picasso.with(context).load(url.trim()).into(imageView);
		} else {
			Picasso.with(context).cancelRequest(imageView);
			imageView.setImageDrawable(null);
		}
	}
}
