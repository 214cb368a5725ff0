/*
 * Binds each row map of the caller's list to an inflated or recycled store_listview_item view,
 * copying four text keys into TextViews and handing the "flag" URL to an ImageLoader that fetches
 * the picture in the background.
 */
package com.wellatec.myfare.mobile.parse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.ihome.mobile.release.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the partner-shop lists: the shop's picture (key "flag", its URL), name ("list_title"), category
 * ("list_contect2"), distance ("list_contect3") and address ("list_v_addr").
 */
public class ListViewAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Held by reference rather than copied, so changes the caller makes to the list are what
	 * getCount and getView see; an empty list gives no rows.
	 */
	private final ArrayList<HashMap<String, String>> data;
	private final ImageLoader imageLoader;

	public ListViewAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
		imageLoader = new ImageLoader(context);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the row's shop name String, not the map, so callers that cast getItem to a Map
		// get nothing; a position outside the list throws from ArrayList.get.
		return data.get(position).get("list_title");
	}

	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view still holds the last row's values, which is why every field below is set
		// on every call.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.store_listview_item, parent, false);
		HashMap<String, String> row = data.get(position);
		((TextView) view.findViewById(R.id.list_title)).setText(row.get("list_title"));
		((TextView) view.findViewById(R.id.list_contect2)).setText(row.get("list_contect2"));
		((TextView) view.findViewById(R.id.list_contect3)).setText(row.get("list_contect3"));
		((TextView) view.findViewById(R.id.list_v_addr)).setText(row.get("list_v_addr"));
		// A missing or blank "flag" cancels any pending load and clears the image, so a recycled
		// row does not keep the previous shop's picture.
		imageLoader.DisplayImage(row.get("flag"), (ImageView) view.findViewById(R.id.list_image));
		return view;
	}
}
