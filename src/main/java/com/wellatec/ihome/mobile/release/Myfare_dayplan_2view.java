/*
 * Plays a video whose file name arrives in the mov_link extra, streamed from a fixed media base
 * path through a VideoView with playback controls. The activity also declares the same pieces as
 * the list screen: an HttpCallback dc that turns an "order_detail" JSON reply into train rows in
 * mList, a SimpleAdapter subclass, getData to start a RemoteProc GET, and ShowDialog for errors.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.SimpleAdapter;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_dayplan_2view extends Activity {
	public String g_iintid2;
	public String bhd_order_place1;
	public String bhd_order_place2;
	public String bhd_order_date;
	public String bhd_order_train_num;
	public String train_time_range;
	public String train_time;
	public String train_num;
	public String bhp_art_src;
	public String bhp_art_title;
	public String bhp_art_note;
	public String bhp_art_pos;
	public String bhp_art_showdate;
	public String bhp_art_date;
	public String bhp_art_link;
	public String bhp_art_showlink;
	public String bhp_art_cata;
	public String bhp_art_price;

	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
	/**
	 * Rows filled by dc, one map per element of the reply's data array.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();

	private HashMap<String, String> item;
	WebView webview;
	
	public String g_seq ;
	public String g_mov_link;
	public String g_remark;
	public String g_c_date;
	HttpCallback dc;
	public String YoutubeURL  ;
	public String browser ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_dayplan_2view);
		
		dc = new HttpCallback(){

			@Override
			public void OnSuccess(String result) throws JSONException {
			mList.clear();
			JSONObject jObject = new JSONObject(result);
			// Only replies whose func is order_detail are used. JSONObject.getString throws
			// JSONException when train_num, train_time_range or train_time is missing, and
			// RemoteProc then only prints it.
			if(jObject.getString("func").equals("order_detail")){
				JSONArray arry1 = new JSONArray(jObject.getString("data"));

				for (int i = 0; i < arry1.length(); i++) {
					JSONObject listObject1 = arry1.getJSONObject(i);
					item = new HashMap<String, String>();
					item.put("train_num",listObject1.getString("train_num"));
					item.put("train_time_range",listObject1.getString("train_time_range"));
					item.put("train_time",listObject1.getString("train_time"));
					mList.add(item);
				}
				mSimpleAdapter.notifyDataSetChanged();
			}
			}

			@Override
			public void onFail() {
				ShowDialog("系統提示","無法連線請確認網路連線!");
			}
		};
		
	// getExtras() must be non-null and carry mov_link, as Myfare_dayplan_1cata supplies. Otherwise
	// onCreate throws.
	g_mov_link=(String) getIntent().getExtras().get("mov_link");
	
	String video ="http://www.media-host.example/iintid_mov/" + g_mov_link;
	
	  VideoView videoView =(VideoView)findViewById(R.id.VideoView);
	  MediaController controller = new MediaController(this);
    videoView.setMediaController(controller);    
    // Uri.parse does not encode its input, so mov_link must already be valid text for a URL path.
    videoView.setVideoURI(Uri.parse("http://www.media-host.example/iintid_mov/" + g_mov_link));
    videoView.requestFocus();
    // Calling start() right after setVideoURI is fine: VideoView records the request and begins
    // playback once the stream is prepared.
    videoView.start();
	  
	}
	
	public void getData(String surl) {
		// Each call starts a new RemoteProc with this activity's dc.
		new RemoteProc(this, dc).execute(new String[] { surl });
	}
	
	public void ShowDialog(String title, String msg)
	{	
			// A failure while building or showing the dialog is swallowed, and the single button
			// only closes it.
			try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title.toString());
			builder.setMessage(msg.toString());
			builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});
	
			builder.show();
		}catch(Exception ex){}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public class SpecialAdapter extends SimpleAdapter {
		private int[] colors = new int[] { 0x000000FF, 0xD00000FF };
		public SpecialAdapter(Context context, List<HashMap<String, String>> list, int rid, String[] from, int[] to) {
	      super(context, list, rid, from, to);
	  }
		
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    // Returns the view bound by SimpleAdapter unchanged.
	    View v = super.getView(position, convertView, parent);
			HashMap<String, String> selectedItem = mList.get(position);
	    return v;
	  }
	}
	
	public class RemoteProc extends AsyncTask<String, String, String> {
		HttpCallback dc = null;
		private Context context;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private ProgressDialog mProgressDialog;
		public RemoteProc(Context c, HttpCallback dc) {
			this.context = c;
			this.dc = dc;
			mProgressDialog = new ProgressDialog(c);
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
		protected String doInBackground(String... aurl) {
			// Runs off the main thread. The body is returned only for status 200, null is returned
			// for any other status or exception, and connections are shut down every time.
			HttpGet httpRequest = new HttpGet(aurl[0].trim());
			String strResult = null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse;
				httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

			return strResult;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Errors while dismissing the dialog are ignored so the callback still runs.
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception ex) {
			}

			try {
				// A null result throws on equals and, like an empty body, ends in onFail. A
				// JSONException from OnSuccess is only printed.
				if(!result.equals("")){
				try {
					dc.OnSuccess(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}else{
					dc.onFail();
				}
			} catch (Exception ex) {
				// Runtime errors thrown inside OnSuccess also end here and show the connection
				// dialog.
				dc.onFail();
			}
		}
	}
	
}
