/*
 * Shows the details of one movie whose type, link, date, rating and poster path arrive as intent
 * extras. It fetches the movie's JSON from the server, fills the text views, rating icon and
 * poster, and lists showtime rows under a header. The trailer button searches by cleaned title and
 * opens a player with the extracted video id, and the image button passes every field on to the
 * docket screen. The string chk1 selects how a reply is handled: RemoteProc copies it when created
 * and puts it back before the callback runs. The buttons only get real data after a detail reply
 * has filled the fields.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_movie_2a2detail extends Activity
{
	private String key1;
	/**
	 * Reply mode: "1" handles a trailer reply and "2" handles a detail reply.
	 */
	private String chk1;
	private String length;// 片長
	private String rateing;
	private String content;
	private String director,actors,type;// 導演 演員
	private String title_CN,title_EN;// 中文片名
	private String video;//youtube連結
	/**
	 * Poster URL, copied from the pic_img extra once a detail reply arrives.
	 */
	private String src2;
	private String videoid;
	private ListView mListView;
	private HashMap<String, String> item;
	private SpecialAdapter mSimpleAdapter;
	/**
	 * Backing rows for the showtime list; the adapter holds this same list, so clearing and
	 * refilling it then notifying updates the screen.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private String bhp_movie_type, bhp_movie_link, bhp_movie_date, bhp_movie_rating, bhp_movie_pic_img, bhp_art_cata;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_movie_2a2detail);

		Intent mIntent = this.getIntent();			
		// Assumes the activity was started with extras; getExtras() returns null otherwise and
		// these casts would throw.
		bhp_movie_type= (String)mIntent.getExtras().get("type");
		bhp_movie_link= (String)mIntent.getExtras().get("link");
		bhp_movie_date= (String)mIntent.getExtras().get("date");
		bhp_movie_rating= (String)mIntent.getExtras().get("rating");
		bhp_movie_pic_img= (String)mIntent.getExtras().get("pic_img");	

		mListView = (ListView)findViewById(R.id.main_butler_art_3detail_listview1);
		mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_butler_art_3detail_list_title, null));

		mSimpleAdapter = new SpecialAdapter
		(
			  this,
			  mList,
			  R.layout.main_butler_hsr_time,
			  new String[] {
					  "time_part"},
					  new int[ ] {
							  R.id.main_butler_hsr_time_list_textView1
			  }
	    );

		this.mListView.setItemsCanFocus(true);
		this.mListView.setAdapter(this.mSimpleAdapter);
		this.mListView.setTextFilterEnabled(true);

		// Set before the two RemoteProc objects below are built, so both copy detail mode.
		chk1="2";

		new RemoteProc(this, httpCallback).execute(
				MyfareStartup.location_str+"/mobile_and/get_movie_detail.php?link="+ bhp_movie_link
		);

		// Both replies run through the same callback. mList is cleared before its rows are rebuilt, so the schedule
		// list ends up with one copy of the rows.
		getData(MyfareStartup.location_str+"/mobile_and/get_movie_detail.php?link="+ bhp_movie_link);

		Button bhp_btn = (Button)findViewById(R.id.main_butler_art_3detail_btn1);
		bhp_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// title_CN stays null until a detail reply sets it, so a tap before then does
				// nothing.
				if(title_CN == null)
				{
					return;
				}
				try
				{
					key1 = title_CN;
					// Order matters: "數位 國" and "數位 英" are removed before plain "數位" so the
					// trailing letter goes too. Example: "ABC (數位 3D)" becomes "ABC ( 3D)", then
					// "ABC ( )", then "ABC  ", and finally "ABC" once spaces are removed.
					key1 = key1
							.replaceAll("數位 國", "")
							.replaceAll("數位 英", "")
							.replaceAll("數位", "")
							.replaceAll("3D", "")
						  	.replaceAll("CG", "")
						  	.replaceAll("IMAX", "")
						  	.replaceAll("\\(", "")
						  	.replaceAll("\\)", "")
						  	.replaceAll("\\ ", "");
					key1.trim();
					// URLEncoder encodes spaces as "+"; if encoding throws, bhp_art_cata keeps
					// whatever value it held before.
					bhp_art_cata = URLEncoder.encode(key1+ " 電影 預告", "UTF-8");
				}
				catch(UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}

				// Switches the callback to the trailer branch before the request goes out. Each
				// request keeps the mode that was set when it was created.
				chk1 = "1";
				getData(MyfareStartup.location_str+"/mobile_and/get_movie_preview.php?keyword="+ bhp_art_cata);
			}
		});

		ImageButton MainButler_MOVIE01_3detail_btn1 = (ImageButton)findViewById(R.id.main_butler_movie_imbtn2);
		MainButler_MOVIE01_3detail_btn1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent mIntent = new Intent();
				mIntent.setClass(Myfare_butler_movie_2a2detail.this, Myfare_butler_movie_2a3docket.class);
				mIntent.putExtra("movie_type", bhp_movie_type);
				mIntent.putExtra("movie_link", bhp_movie_link);
				mIntent.putExtra("movie_date", bhp_movie_date);
				mIntent.putExtra("movie_rating", bhp_movie_rating);
				mIntent.putExtra("movie_pic_img", bhp_movie_pic_img);
				mIntent.putExtra("title_CN", title_CN);
				mIntent.putExtra("title_EN", title_EN);
				mIntent.putExtra("director", director);
				mIntent.putExtra("actors", actors);
				mIntent.putExtra("src2", src2);
				mIntent.putExtra("type", type);
				mIntent.putExtra("length", length);
				mIntent.putExtra("content", content);
				// Request code 0; onActivityResult only hands the result to the superclass.
				Myfare_butler_movie_2a2detail.this.startActivityForResult(mIntent,0);
			}
		});
	}

	//取得線上資料
	HttpCallback httpCallback = new HttpCallback()
	{
		@Override
		public void OnSuccess(String string) throws JSONException
		{
			Log.e("2a2:string", string);
            int i=0;
            JSONObject jsonObj = new JSONObject(string);
            // Every reply must carry "func"; without it getString throws a JSONException, which
            // onPostExecute only logs, so nothing changes on screen.
            String Func = jsonObj.getString("func");
			// chk1 here is the mode that RemoteProc restored for this particular request.
			if(chk1.equals("1"))//電影預告
			{
				video=jsonObj.getString("video");
				videoid="";
				// The greedy first pattern drops everything up to the last "v=" or "/", and the
				// second drops everything from the first "?", "&" or "#". Example:
				// "watch?v=abc123&t=5" becomes "abc123&t=5" and then "abc123".
				videoid=video.replaceAll("^.*(v=|/)", "").replaceAll("[?&#].*", "");
				Intent intent=new Intent(null,Uri.parse("ytv://"+videoid),Myfare_butler_movie_2a2detail.this, OpenYouTubePlayerActivity.class);
				Log.d("查看yvt", "ytv://"+videoid);
				Myfare_butler_movie_2a2detail.this.startActivity(intent);
			}
			else if(chk1.equals("2"))//電影介紹
			{
				Log.d("查看result", jsonObj.toString());
				title_CN=jsonObj.getString("title_CN");
				title_EN=jsonObj.getString("title_EN");
				director=jsonObj.getString("director");
				actors=jsonObj.getString("actors");
				type=jsonObj.getString("type");
				length=jsonObj.getString("length");
				// optString gives "" when "rateing" is missing, so no rating icon is set. The
				// other fields use getString and abort the whole reply if absent.
				rateing=jsonObj.optString("rateing");
				content=jsonObj.getString("content");
				if (rateing.equals("普遍級")){
					ImageView main_butler_art_3detail_jpgview1 = (ImageView) findViewById(R.id.main_butler_art_3detail_jpgview1);
					main_butler_art_3detail_jpgview1.setImageResource(R.drawable.butler_movie_2a2detail_green);
				}else if (rateing.equals("保護級")) {
					ImageView main_butler_art_3detail_jpgview1 = (ImageView) findViewById(R.id.main_butler_art_3detail_jpgview1);
					main_butler_art_3detail_jpgview1.setImageResource(R.drawable.butler_movie_2a2detail_blue);
				}else if (rateing.equals("輔導級")) {
					ImageView main_butler_art_3detail_jpgview1 = (ImageView) findViewById(R.id.main_butler_art_3detail_jpgview1);
					main_butler_art_3detail_jpgview1.setImageResource(R.drawable.butler_movie_2a2detail_yellow);
				}else if (rateing.equals("限制級")) {
					ImageView main_butler_art_3detail_jpgview1 = (ImageView) findViewById(R.id.main_butler_art_3detail_jpgview1);
					main_butler_art_3detail_jpgview1.setImageResource(R.drawable.butler_movie_2a2detail_red);
				}
				TextView textView1 = (TextView) findViewById(R.id.main_butler_movie_textView1);
				textView1.setText(title_CN);
				TextView textView18 = (TextView) findViewById(R.id.main_butler_movie_textView18);
				textView18.setText(title_EN);
				TextView textView2 = (TextView) findViewById(R.id.main_butler_movie_textView2);
				textView2.setText(length);
				TextView textView4 = (TextView) findViewById(R.id.main_butler_movie_textView4);
				textView4.setText(director);
				TextView textView5 = (TextView) findViewById(R.id.main_butler_movie_textView5);
				textView5.setText(actors);
				TextView textView3 = (TextView) findViewById(R.id.main_butler_movie_textView3);
				textView3.setText(type);
				String contentText=content.replace("<br>","");//<br>代換成空值
				TextView textView6 = (TextView) findViewById(R.id.main_butler_movie_textView6);
				textView6.setText(contentText);
				TextView textView16 = (TextView) findViewById(R.id.main_butler_movie_textView16);
				textView16.setText(bhp_movie_date);
				final HashMap<String,String> map=new HashMap<String,String>();
				src2= bhp_movie_pic_img;
				// The view is tagged with the path with "../" removed, while the download below
				// still uses src2 unchanged.
				String picPath=src2.replace("../", "");
				ImageView bmImage = (ImageView)findViewById(R.id.main_butler_art_3detail_jpgview2);
				bmImage.setTag(picPath.trim());
				new DownloadImageTask((ImageView) findViewById(R.id.main_butler_art_3detail_jpgview2))
          			.execute(src2);
			}
            // Checked separately from chk1, so a reply in either mode whose func is "movie_detail"
            // rebuilds the showtime list.
            if(Func.equals("movie_detail"))
            {
              JSONObject jsonObj2;
              mList.clear();
              // "data" is read as a string and parsed again. This accepts both a real JSON array
              // and a string holding array text.
              JSONArray jsonArr = new JSONArray(jsonObj.getString("data"));
              for(i=0;i<jsonArr.length();i++)
              {
                jsonObj2 = jsonArr.getJSONObject(i);
                item = new HashMap<String, String>();
                // Only time_part is bound to a view; position and link are kept in the row map but
                // not shown.
                item.put("time_part", jsonObj2.getString("date"));
                item.put("time_range_s", jsonObj2.getString("position"));
                item.put("time_range_e", jsonObj2.getString("link"));
                mList.add(item);
              }
              mSimpleAdapter.notifyDataSetChanged();
            } 			
		}

		@Override
		public void onFail()
		{
			// Reached for a null or empty body, a non-200 status, or a runtime exception inside
			// OnSuccess.
			ShowDialog("系統提示", "無法連線請確認網路連線!");
		}
	};

	//轉編碼
	public static String toUtf8(String str)
	{
		String out = str;
		try
		{
			// Encodes to UTF-8 and decodes straight back, so well-formed text comes out equal to
			// the input. A null str throws at getBytes.
			out = new String(str.getBytes("UTF-8"), "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return out;
	}

	//連接線上資料庫
	public void getData(String mUrl)
	{
		// Each call builds a new task, which copies the current chk1 as its mode.
		new RemoteProc(this, httpCallback).execute(mUrl);
	}

	//當裝置下載檔案時可以看到載入動畫效果
	public class RemoteProc extends AsyncTask<String, String, String>
	{
		HttpCallback callback = null;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private ProgressDialog mProgressDialog;
		private Context context;
		private String mode;

		public RemoteProc(Context context, HttpCallback callback)
		{
			this.context = context;
			this.callback = callback;
			// Copies the mode when the task is built. A later button tap can change chk1 without
			// affecting a request already under way.
			this.mode = chk1;

			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... address)
		{
			String stringResult = null;
			HttpResponse response = null;
			// The URL is trimmed before use; a malformed URL throws here, outside the try, and the
			// task fails.
			HttpGet getRequest = new HttpGet(address[0].trim());
			Log.d("DEBUG", address[0].trim());
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try
			{
				response = httpClient.execute(getRequest);

				// Any status other than 200 leaves stringResult null.
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					stringResult = EntityUtils.toString(response.getEntity());
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// A new client is made per request, so its connections are shut down each time.
				httpClient.getConnectionManager().shutdown();
			}
			return stringResult;
		}

		@Override
		protected void onProgressUpdate(String... progress)
		{
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				// The dialog is dropped after dismissal, so a task object is only good for one
				// run.
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			catch(Exception ex)
			{
			}

			try
			{
				// A null result makes equals throw, and the outer catch turns that into onFail,
				// the same path an empty body takes.
				if(!result.equals(""))
				{
					// Puts back this request's mode, since another request may have changed chk1
					// in the meantime.
					chk1 = mode;
					try
					{
						callback.OnSuccess(result);
					}
					catch(JSONException e)
					{
						// Malformed or incomplete JSON is only logged; the user gets no dialog.
						e.printStackTrace();
					}
				}
				else
				{
					callback.onFail();
				}
			}
			catch(Exception ex)
			{
				callback.onFail();
			}
		}
	}

	/**
	 * Downloads one image off the UI thread and shows it in the ImageView given at construction.
	 */
	public class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
	{
		ImageView bmImage;
		public DownloadImageTask(ImageView bmImage)
		{
			this.bmImage = bmImage;
		}
		@Override
		protected Bitmap doInBackground(String... urls)
	    {
			String urldisplay = urls[0];
	        Bitmap bitmap = null;
	        InputStream in = null;
	        try
	        {
	        	in = new URL(urldisplay).openStream();
	            // decodeStream returns null when the bytes are not a decodable image, and the task
	            // then passes null on.
	            bitmap = BitmapFactory.decodeStream(in);
			}
	        catch (Exception e)
	        {
	        	Log.e("Error", e.getMessage());
	            e.printStackTrace();
			}
	        finally
	        {
	        	if (in != null)
	        	{
	        		try
	        		{
	        			in.close();
	        		}
	        		catch (Exception e)
	        		{
	        		}
	        	}
			}

	        return bitmap;
		}
		protected void onPostExecute(Bitmap result)
		{
			try
			{
				// A null bitmap clears the view, and any exception is swallowed.
				bmImage.setImageBitmap(result);
			}
			catch(Exception ex)
			{

			}
		}
	}

	/**
	 * Shows a simple alert; errors while building or showing it, such as the activity going away,
	 * are ignored.
	 */
	public void ShowDialog(String title, String msg)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title.toString());

			builder.setMessage(msg.toString());
			// No action is needed here: the positive button closes the dialog by itself.
			builder.setPositiveButton("確定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});
			builder.show();
		}
		catch(Exception e)
		{
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class SpecialAdapter extends SimpleAdapter
	{
		private int[] colors = new int[]{0x000000FF, 0xD00000FF};
		public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to)
		{
			super(context, items, resource, from, to);
		}

		/**
		 * Returns each row exactly as SimpleAdapter builds it from "time_part". The position
		 * indexes mList because it is the same list given to the constructor.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = super.getView(position, convertView, parent);

			HashMap<String, String> map = mList.get(position);

			return view;
		}
	}
}
