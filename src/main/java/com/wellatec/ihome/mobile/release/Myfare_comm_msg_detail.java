/*
 * Loads and shows one message thread in two network steps. On create, the stored credentials go to
 * an id lookup. The shared callback answers a reply whose "func" is "iintid" by sending the detail
 * request, and a "comm_detail" reply refills mList and refreshes the adapter. RemoteProc runs each
 * GET off the UI thread behind a progress dialog and hands the body to the callback.
 * SpecialAdapter draws each row, strikes out deleted entries, loads pictures through
 * DownloadImageTask and wires per-row buttons. Those buttons open a popup or send a delete and
 * restart the two-step load.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import it.sauronsoftware.base64.Base64;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_comm_msg_detail extends Activity {

	private ListView mListView;
	/**
	 * The adapter is given this same list, so the callback changes it in place and only
	 * notifyDataSetChanged is needed to redraw.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();

	public String uname;
	public String upass;
	public String uident;
	public String comid;
	public String iintid;
	public String  sthreadid;
	public int threadid;
	
	public Context cont;
	
	private SpecialAdapter mSimpleAdapter;
	private HashMap<String, String> item;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_comm_msg_detail);

		cont = this;
		threadid = 0;

		SharedPreferences pref = getSharedPreferences("MYFARE_MOBILE",
				Activity.MODE_PRIVATE);
		// Empty strings are the defaults when nothing is stored. upass is kept Base64-encoded and
		// is decoded only when a request URL is built.
		uname = pref.getString("iextid", "");
		upass = pref.getString("iextpasswd", "");
		uident = pref.getString("uident", "");

		Bundle bundle = getIntent().getExtras();
		// The thread to show comes from the launching intent's "threadid" extra. It is later added
		// to the detail request and passed to the popup and delete buttons.
		sthreadid = ((String) bundle.get("threadid"));

		mListView = (ListView) findViewById(R.id.main_comm_msg_detail_listview1);

		// The from/to arrays pair keys with text views, but getView below binds every field
		// itself.
		mSimpleAdapter = new SpecialAdapter(this, mList,
				R.layout.main_comm_msg_detail_list, new String[] { "from",
						"date", "title", "content" }, new int[] {
						R.id.main_comm_msg_list_detail_textView1,
						R.id.main_comm_msg_list_detail_textView2,
						R.id.main_comm_msg_list_detail_textView3,
						R.id.main_comm_msg_list_detail_textView4});

        mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);

		// Step one of the chain: this reply is expected to carry func "iintid", which then
		// triggers the detail request.
		new RemoteProc(Myfare_comm_msg_detail.this, callback)
				.execute(MyfareStartup.location_str + "/mobile_and/get_iintid.php?iextid="
						+ Uri.encode(uname.trim()) + "&passwd=" + Uri.encode(Base64.decode(upass.trim())));

		// Tapping a row only shows a fixed dialog; real per-row actions are on the buttons wired
		// in getView.
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unused")
				HashMap<String, String> selectedItem = mList.get(position);
				ShowDialog("TEST", "Dialogue Clicked!");
			}
		});

	}

	/**
	 * One callback serves every RemoteProc here and dispatches on the reply's "func" field.
	 * Unknown func values are ignored.
	 */
	HttpCallback callback = new HttpCallback() {

		@Override
		public void OnSuccess(String result) throws JSONException {
			try {
				JSONArray Array;
				// The list is cleared for every reply, including the iintid step, but the adapter
				// is only notified after a comm_detail reply.
				mList.clear();
			
				String _func, buffer;
				// A malformed body throws JSONException out to RemoteProc.onPostExecute, which
				// turns it into onFail.
				JSONObject jsonObject = new JSONObject(result);
				_func = jsonObject.getString("func");

				if (_func.equals("comm_detail")) {

					buffer = jsonObject.getString("data");
					Array = new JSONArray(buffer);

					String _fromline, _dateline, _titleline, _contentline;
					// Each array element becomes one row map. getString throws if a key is
					// missing, which aborts the loop; rows already added stay in mList without a
					// notify.
					for (int i = 0; i < Array.length(); i++) {

						JSONObject JItem = Array.getJSONObject(i);

						item = new HashMap<String, String>();
						// The sender line joins hid and author with one space, e.g. "3" and "x"
						// give "3 x".
						_fromline = JItem.getString("hid") + " " + JItem.getString("author");
						_dateline = JItem.getString("fdatetime");
						_titleline = JItem.getString("ftitle");
						_contentline = JItem.getString("fcontent");
						String _editableline = JItem.getString("editable");
						item.put("accesskey",JItem.getString("accesskey"));
						item.put("threadid",JItem.getString("threadid"));
						item.put("from", _fromline);
						item.put("date", _dateline);
						item.put("title",_titleline);
						item.put("content",_contentline);
						item.put("editable",_editableline);
						item.put("picurl",JItem.getString("picurl"));
						item.put("deleted",JItem.getString("deleted"));

						item.put("author",JItem.getString("author"));
	
						mList.add(item);
					}
					mSimpleAdapter.notifyDataSetChanged();
				} 
				
				else if (_func.equals("iintid")) {

					// Step two: comid and iintid from the lookup, plus this screen's thread id,
					// form the detail URL. They are trimmed but not URL-encoded.
					comid = jsonObject.getString("comid");
					iintid = jsonObject.getString("iintid");

					RemoteProc task = new RemoteProc(cont, callback);
					task.execute(MyfareStartup.location_str + "/mobile_and/u_comm_detail.php?comid="
							+ comid.trim() + "&iintid=" + iintid.trim()+"&threadid="+sthreadid.trim());
				}

				
			} finally {
			}
		}

		@Override
		public void onFail() {
			ShowDialog("系統提示", "無法連線請確認網路連線!");
		}
	};

	/**
	 * Any URL run this way goes through the same callback, so its reply must carry a func value
	 * the callback knows.
	 */
	public void getData(String url) {
		new RemoteProc(Myfare_comm_msg_detail.this, callback).execute(url);
	}
	
	/**
	 * The OK button only closes the dialog. Any exception while building or showing it, including
	 * a null argument, is swallowed.
	 */
	public void ShowDialog(String Title, String msg) {
		try {

			AlertDialog.Builder dlg = new AlertDialog.Builder(
					Myfare_comm_msg_detail.this);
			dlg.setTitle(Title.toString());
			dlg.setMessage(msg.toString());
			dlg.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.show();
		} catch (Exception ee) {
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 10 from a launched activity reloads the thread from the id lookup, so edits
		// made there appear.
		if (resultCode == 10) {
			RemoteProc task = new RemoteProc(Myfare_comm_msg_detail.this, callback);
			task.execute(MyfareStartup.location_str + "/mobile_and/get_iintid.php?iextid="
					+ Uri.encode(uname.trim()) + "&passwd=" + Uri.encode(Base64.decode(upass.trim())));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyfareApp.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyfareApp.activityPaused();
	}
	
	public class RemoteProc extends AsyncTask<String, String,String> {
		private Context context;
		private ProgressDialog mProgressDialog;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		HttpCallback callback = null;

		public RemoteProc(Context context, HttpCallback callback) {
			this.context = context;
			this.callback = callback;
			// The dialog is built here, shown in onPreExecute and dismissed in onPostExecute.
			// Being cancelable lets the user close it, but that does not cancel the task.
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... url) {

			// result stays null when the status is not 200 or any exception occurs.
			String result = null;
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpGet httpRequest = new HttpGet(url[0].trim());
				HttpResponse response = client
						.execute(httpRequest);
				if (response.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(response.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The client's connection manager is shut down on every path, so each task
				// releases its own connections.
				client.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Expects progress as a decimal string on the 0..100 scale set by setMax(100).
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			
			// Dismissal is guarded because the dialog's window may already be gone.
			try {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e) {
			}
			
			try {
				// A null result makes equals throw, and the outer catch reports it as a failure.
				// Null bodies, empty bodies, JSON errors and any other exception from OnSuccess
				// all end in onFail.
				if (!result.equals("")) {
					try {
						callback.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onFail();
					}
				} else {
					callback.onFail();
				}
			} catch (Exception e) {
				callback.onFail();
			}
		}
	}

	public class SpecialAdapter extends SimpleAdapter{

		@SuppressWarnings("rawtypes")
		private List<? extends Map> items = null;
		LayoutInflater mInflater;
		private int[] colors = new int[] { 0x00000000, 0xd0ff0000 };

		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

		public SpecialAdapter(Context context, List<? extends Map<String,?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			// items references the caller's list, so getCount follows mList as the callback
			// refills it.
			items = data;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call, ignoring convertView, so each redraw also
			// restarts that row's image download.
			View view = mInflater.inflate(R.layout.main_comm_msg_detail_list, null);

			TextView tv = (TextView) view.findViewById(R.id.main_comm_msg_list_detail_textView1);
			tv.setText(items.get(position).get("from").toString());
			// A "deleted" value of "1" strikes through each of the four text fields.
			if (items.get(position).get("deleted").toString().equals("1"))
				tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			tv = (TextView) view.findViewById(R.id.main_comm_msg_list_detail_textView2);
			tv.setText(items.get(position).get("date").toString());
			if (items.get(position).get("deleted").toString().equals("1"))
				tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			tv = (TextView) view.findViewById(R.id.main_comm_msg_list_detail_textView3);
			// An empty threadid, or the text "null" that getString yields for a JSON null, shows
			// the reply label instead of the title.
			if(items.get(position).get("threadid").toString().isEmpty()||items.get(position).get("threadid").toString().equals("null"))
				tv.setText(" [ 回覆 ] ");
			else
				tv.setText(items.get(position).get("title").toString());
			if (items.get(position).get("deleted").toString().equals("1"))
				tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			tv = (TextView) view.findViewById(R.id.main_comm_msg_list_detail_textView4);
			tv.setText(items.get(position).get("content").toString());
			if (items.get(position).get("deleted").toString().equals("1"))
				tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			
			// Pictures load only for rows that are not deleted and have a picurl. Every "../" is
			// removed and the rest is appended to the base location, e.g. "../up/a.jpg" becomes
			// location_str + "/up/a.jpg". The URL travels to DownloadImageTask as the view's tag.
			if (items.get(position).get("deleted").toString().equals("0")&&!items.get(position).get("picurl").toString().isEmpty()){
				String str="";
				str=items.get(position).get("picurl").toString().replace("../","");				
				ImageView  removableImage= (ImageView) view.findViewById(R.id.main_comm_msg_list_detail_pic3);
				removableImage.setTag(MyfareStartup.location_str+"/"+str.trim());
				new DownloadImageTask().execute(removableImage);
			}

			Button itemBtn = (Button) view.findViewById(R.id.main_comm_msg_detail_list_btn1);
			Button itemBtn2 = (Button) view.findViewById(R.id.main_comm_msg_detail_list_btn2);
			
			// The popup button is off for deleted rows. The delete button needs editable "1" and
			// deleted "0".
			if (items.get(position).get("deleted").toString().equals("1"))
				itemBtn.setEnabled(false);
			else
				itemBtn.setEnabled(true);
			
			if (items.get(position).get("editable").toString().equals("1")&&items.get(position).get("deleted").toString().equals("0"))
				itemBtn2.setEnabled(true);
			else
				itemBtn2.setEnabled(false);
		
			
			
			// Each listener captures its row's accesskey and author. The delete listener gets the
			// screen's sthreadid rather than the row's threadid.
			itemBtn.setOnClickListener(new ItemButton_Click(position,items.get(position).get("accesskey").toString()));
			itemBtn2.setOnClickListener(new ItemButton_Click_Del(items.get(position).get("author").toString(),sthreadid,items.get(position).get("accesskey").toString()));

			return view;

		}

		/**
		 * Opens the popup with the thread id and the row's access key, using request code 0. The
		 * reload on return depends only on result code 10 in onActivityResult.
		 */
		class ItemButton_Click implements OnClickListener {

			private int position;
			private String accessKey;
			ItemButton_Click(int itemPosition,String _accessKey) {
				this.position = itemPosition;
				this.accessKey = _accessKey;
			}

			public void onClick(View v) {

				Intent it = new Intent();
				it.setClass(Myfare_comm_msg_detail.this,Myfare_comm_msg_popup.class);
				
				it.putExtra("sthreadid",sthreadid);
				it.putExtra("accesskey",accessKey);
				startActivityForResult(it, 0);
			}
		}
		
		class ItemButton_Click_Del implements OnClickListener {

			private String name;
			private String tid;//threadid
			private String aid;//accesskey

			ItemButton_Click_Del(String _name,String _tid,String _aid) {
				this.name = _name;
				this.tid = _tid;
				this.aid = _aid;
			}

			/**
			 * Author, access key and thread id are URL-encoded into the delete request. The list
			 * is then rebuilt by restarting the id lookup chain.
			 */
			public void onClick(View v) {

				String url="";
				url=MyfareStartup.location_str+"/mobile_and/del_form_item.php?aname="+Uri.encode(name.trim())+"&akey="+Uri.encode(aid.trim())+"&tkey="+Uri.encode(tid.trim());

				Myfare_Execurl ex = new Myfare_Execurl(cont);
				ex.execute(url);	
				
				RemoteProc task = new RemoteProc(cont, callback);
				task.execute(MyfareStartup.location_str + "/mobile_and/get_iintid.php?iextid="
						+ Uri.encode(uname.trim()) + "&passwd=" + Uri.encode(Base64.decode(upass.trim())));
			}
		}
	}
	
	/**
	 * Fetches the URL held in the view's tag and puts the bitmap into that view. A null result,
	 * after any failure, clears the image.
	 */
	public class DownloadImageTask extends AsyncTask<ImageView, String, Bitmap> {
		ImageView imageView = null;

		@Override
		protected Bitmap doInBackground(ImageView... imageViews) {
			// The view is kept in a field so onPostExecute on the UI thread can reach it.
			this.imageView = imageViews[0];
			return download_Image((String) imageView.getTag());
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			try {
				imageView.setImageBitmap(result);
			} catch (Exception e) {
			}
		}

		private void closeQuietly(Closeable c) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException e) {
				}
			}
		}

		/**
		 * Uses two connections: the first stream is read only for image bounds, the second is
		 * decoded with a sample size.
		 */
		private Bitmap download_Image(String url) {
			Bitmap bm = null;
			InputStream is = null, is2 = null;
			BufferedInputStream bis = null, bis2 = null;
			try {

				final int reqSize = 400;
				URL aURL = new URL(url);
				URLConnection conn = aURL.openConnection();
				conn.connect();

				// First decode with inJustDecodeBounds=true to check dimensions
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inJustDecodeBounds = true;
				options.inPurgeable = true;
				options.inInputShareable = true;

				is = conn.getInputStream();
				bis = new BufferedInputStream(is);
				BitmapFactory.decodeStream(bis, null, options);

				// Calculate inSampleSize as a power of two that brings the larger side near reqSize
				double scale = 1;
				// The sample size is the power of two nearest to making the longer side 400. For
				// 1600x1200, 400/1600 is 0.25, log 0.25 / log 0.5 is 2, and the scale is 4, giving
				// 400x300. For 1000, the ratio 1.32 rounds to 1, giving scale 2. Images no larger
				// than 400 on both sides keep scale 1.
				if (options.outHeight > reqSize || options.outWidth > reqSize) {
					scale = Math.pow(
							2,
							(int) Math.round(Math.log(reqSize
									/ (double) Math.max(options.outHeight,
											options.outWidth))
									/ Math.log(0.5)));
				}

				// The bounds pass has consumed the first stream, so a new connection is needed for
				// the real decode.
				conn = aURL.openConnection();
				conn.connect();

				// Decode bitmap with inSampleSize set

				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inJustDecodeBounds = false;
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inSampleSize = (int) scale;

				is2 = conn.getInputStream();
				bis2 = new BufferedInputStream(is2);
				// bm stays null if the data cannot be decoded.
				bm = BitmapFactory.decodeStream(bis2, null, options);
				bis.close();
				is.close();
				bis2.close();
				is2.close();

			} catch (IOException e) {
				Log.e("Hub", "Error getting the image from server : "
						+ e.getMessage());
			} finally {
				// These calls cover paths where an exception skipped the explicit closes. Closing
				// an already closed stream here is absorbed by closeQuietly.
				closeQuietly(bis);
				closeQuietly(is);
				closeQuietly(bis2);
				closeQuietly(is2);
			}
			return bm;

		}
	}
}
