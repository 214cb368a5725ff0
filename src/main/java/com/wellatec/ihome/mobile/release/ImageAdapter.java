/*
 * Supplies a gallery with one image view per string in the list, taking each bitmap from the
 * static imagesCache of Myfare_butler_movie_2a1cata keyed by that string; item ids are just
 * positions.
 */
package com.wellatec.ihome.mobile.release;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
   public static final BaseAdapter Adapter = null;
	int mGalleryItemBackground;
    private Context context;
	private List<String> imageUrls;

	public ImageAdapter(List<String> names, Context c) {
		imageUrls = names;
		context = c;

		// Reads the first attribute of the Gallery1 styleable as the item background resource,
		// falling back to 0 when unset, then recycles the TypedArray.
		TypedArray attr = c.obtainStyledAttributes(R.styleable.Gallery1);
		mGalleryItemBackground = attr.getResourceId(0, 0);
		attr.recycle();
	}

	public int getCount() {
		return imageUrls.size();
	}

	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call, and convertView is never reused.
		ImageView imageView = new ImageView(context);

		imageView.setImageBitmap(Myfare_butler_movie_2a1cata.imagesCache.get(imageUrls.get(position)));
		// Each item is fixed at 600 by 800 pixels and stretched to fill it.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new Gallery.LayoutParams(600, 800));
		imageView.setBackgroundResource(mGalleryItemBackground);
		
		return imageView;
	}
}
