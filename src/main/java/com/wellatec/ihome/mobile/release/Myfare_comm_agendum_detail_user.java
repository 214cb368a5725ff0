/*
 * Shows the messages of one discussion thread as a list, loaded from the server in two chained
 * requests. onCreate reads stored credentials and the thread id, then a RemoteProc task requests
 * get_iintid.php; the shared callback dc branches on the JSON "func" field, answering "iintid" by
 * storing comid and iintid and requesting u_comm_detail_user.php, and "comm_detail" by rebuilding
 * mList, which SpecialAdapter draws. Row buttons open a reply popup or send a delete request and
 * restart the chain, as does a child result of 10. iintid and sFreply are set only by the
 * callback, and the adapter and reply button read them.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import it.sauronsoftware.base64.Base64;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network reply, from whichever trigger, comes back through the one callback dc, so all
 * screen updates run on the UI thread in onPostExecute.
 */
public class Myfare_comm_agendum_detail_user extends Activity {
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
	/**
	 * The adapter keeps this same list object, so clearing or adding here changes what the list
	 * shows once notifyDataSetChanged runs.
	 */
	private ArrayList<HashMap<String,String>> mList = new ArrayList<HashMap<String,String>>();
	/**
	 * Reused as the row map being built inside the parse loop; a new map is made for each JSON
	 * row.
	 */
	private HashMap<String,String> item;
	public Context cont;
	public String sthreadid;
	public int threadid;
	public String iintid;
	public String comid;
	public String uname;
	public String upass;
	/**
	 * Page-wide flag set while parsing rows and read by every reply button to choose which popup
	 * to open.
	 */
	public String sFreply;
	public String uident;
	/**
	 * Passed by the launching screen; only the text "0" lets the transfer menu item appear.
	 */
	public String transed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_comm_agendum_detail);

		cont=this; 
		threadid=0;
		// Missing preference keys fall back to empty strings, which are still sent in the first
		// request.
		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		uname=settings.getString("iextid", "");
		upass=settings.getString("iextpasswd", "");
		uident=settings.getString("uident", "");
		//init
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();		
		// The launching intent must carry "threadid" and "transed" as string extras, since both
		// are later trimmed or compared without null checks.
		sthreadid=(String) bundle.get("threadid");
		transed=(String) bundle.get("transed");
		mListView = (ListView) findViewById(R.id.main_comm_agendum_detail_listview1);

		// SpecialAdapter overrides getView and binds every view itself, so these from/to arrays do
		// not drive what each row shows.
		mSimpleAdapter = new SpecialAdapter(this,
				mList,
				R.layout.main_comm_agendum_detail_list,
				new String[] {"from","date","title","content","content2"},
				new int[] {R.id.main_comm_agendum_list_detail_textView1,R.id.main_comm_agendum_list_detail_textView2,R.id.main_comm_agendum_list_detail_textView3,R.id.main_comm_agendum_list_detail_textView4,R.id.main_comm_agendum_list_detail_textView5});
		
		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);
		// First step of the load: the stored password is Base64 text, decoded here and URL-encoded
		// with the user name; the reply should carry func "iintid".
		new RemoteProc(this,dc).execute(MyfareStartup.location_str + "/mobile_and/get_iintid.php?iextid="+URLEncoder.encode(uname.trim())+"&passwd="+URLEncoder.encode(Base64.decode(upass.trim())));
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) { 
			@SuppressWarnings("unchecked")
			HashMap<String, String> map = mList.get(position); 
			ShowDialog("TEST","Dialogue Clicked!");
			} 
		});
	}
		
	/**
	 * Starts a request whose reply is handled by dc like any other.
	 */
	public void getData(String url) {
		new RemoteProc(this,dc).execute(url);
	} 
	
	/**
	 * Dispatches on the reply's "func" value; a reply with any other func only empties the list.
	 */
	HttpCallback dc = new HttpCallback() {

		@Override
		public void OnSuccess(String result) throws JSONException {
			// Runs before the func check, so even the "iintid" reply empties the rows; they return
			// when the "comm_detail" reply arrives.
			mList.clear();
			JSONObject json = new JSONObject(result);
			String sfunc = json.getString("func");
			
			if(sfunc.equals("comm_detail")){
				// The "data" value is read as text and parsed again as an array of row objects.
				JSONArray jsonMainNode = new JSONArray(json.getString("data"));
				for(int i=0;i<jsonMainNode.length();i++) {
					JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
	
					item = new HashMap<String,String>();
					
					// The displayed sender joins "hid" and "author" with one space.
					String sfrom=jsonChildNode.getString("hid")+" "+jsonChildNode.getString("author");
					String sdate=jsonChildNode.getString("fdatetime");
					String stitle=jsonChildNode.getString("ftitle");
					String scontent=jsonChildNode.getString("fcontent");
					String scontent2=jsonChildNode.getString("fcontent2");
					String seditable=jsonChildNode.getString("editable");
					String sreplyid=jsonChildNode.getString("threadid");
					String sdeleted=jsonChildNode.getString("deleted");
					
					// Rows whose deleted value is "1" are dropped; any other value, including "0",
					// is kept.
					if(!sdeleted.equals("1")){
						item.put("iintid", jsonChildNode.getString("iintid"));
						item.put("accesskey", jsonChildNode.getString("accesskey"));
						item.put("threadid", jsonChildNode.getString("threadid"));
						item.put("from", sfrom);
						item.put("date", sdate);
						item.put("title",stitle);
	
						// For a row whose threadid is empty or the text "null", a content of
						// exactly "dummy" is shown as blank.
						if(sreplyid.equals("") || sreplyid.equals("null") || sreplyid.equals(null)){
							if(!scontent.equals("dummy")){
								item.put("content", scontent);
							}else{
								item.put("content", "");
							}
						}else{
							item.put("content", scontent);
						}
						
						if(sreplyid.equals("") || sreplyid.equals("null") || sreplyid.equals(null)){
							// content2 is stored as received; SpecialAdapter blanks the text
							// "null" when drawing.
							item.put("content2", scontent2);	
						}else{
							item.put("content2", scontent2);						
						}
						item.put("editable", seditable);
						item.put("picurl", jsonChildNode.getString("picurl"));
						item.put("deleted", jsonChildNode.getString("deleted"));
						item.put("author", jsonChildNode.getString("author"));	

						// Each kept row overwrites sFreply, so with kept rows 0 and 1 it ends as
						// "1"; with only row 0 kept it holds that row's freply, for example "0".
						if(i==0){
							sFreply=jsonChildNode.getString("freply");
						}else{
							sFreply="1";
						}
						mList.add(item);
					}
				}
						
				mSimpleAdapter.notifyDataSetChanged();
			}else if(sfunc.equals("iintid")){
				comid=json.getString("comid");
				iintid=json.getString("iintid");				
				// Second step: the values from the first reply plus the thread id, each trimmed,
				// request the thread's rows.
				new RemoteProc(cont,dc).execute(MyfareStartup.location_str + "/mobile_and/u_comm_detail_user.php?comid="+comid.trim()+"&iintid="+iintid.trim()+"&threadid="+sthreadid.trim());
			}
		}

		@Override
		public void onFail() {
			ShowDialog("系統提示","無法連線請確認網路連線!");
		}
	};
	
	
	/**
	 * The single button only closes the dialog; any exception while building or showing it is
	 * ignored, so nothing is shown then.
	 */
	public void ShowDialog(String title, String message){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title.toString());
			builder.setMessage(message.toString());
			builder.setPositiveButton("確定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id){
						}
			});
			builder.show();
		}catch (Exception e) {
		}
	}
	
	
	/**
	 * Only result code 10 reloads the thread through the two-step chain; any other code leaves the
	 * list unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
	    super.onActivityResult(requestCode, resultCode, intent);
	    switch(resultCode){
	        case 10:
	        	new RemoteProc(this,dc).execute(MyfareStartup.location_str + "/mobile_and/get_iintid.php?iextid="+URLEncoder.encode(uname.trim())+"&passwd="+URLEncoder.encode(Base64.decode(upass.trim())));
	            break;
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only untransferred entries can be transferred by this user type
		if(transed.equals("0") && uident.equals("1")){
			// Item id 0 is the one onOptionsItemSelected acts on.
			menu.add(0, 0, 0, "轉拋工作日誌");
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Any other item id goes to the default handling.
		if(menuItem.getItemId() != 0){
			return super.onOptionsItemSelected(menuItem);
		}
		String get_data=MyfareStartup.location_str + "/mobile_and/put_trans_day_plan_user.php?tid="+sthreadid;
		new Myfare_Execurl(cont).execute(get_data);
		ShowDialog("TEST","轉拋完成");
		// The caller receives result code 3 when this screen closes.
		setResult(3);
		finish();
		return true;
	}
	
	/**
	 * Sends one GET request in the background, shows a progress dialog meanwhile, and passes the
	 * body to the callback on the UI thread.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {
		
		 public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		 private ProgressDialog mProgressDialog;

		 // 接收結果的 Callback 物件
		 HttpCallback dc = null;

		 // 用來建立進度對話框的 context
		 private Context context;

		 // 建構子，兩個引數分別是 Context 與 Callback
		 public RemoteProc(Context context,HttpCallback callback) {
			 this.context = context;
			 this.dc = callback;
			 mProgressDialog = new ProgressDialog(context);
			 mProgressDialog.setMessage("處理中...");
			 mProgressDialog.setIndeterminate(false);
			 mProgressDialog.setMax(100);
			 mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			 // Cancelable, so the back key closes the dialog, but the request keeps running and
			 // the callback is still called.
			 mProgressDialog.setCancelable(true);
		 }

		 @Override
		 protected void onPreExecute() {
			 super.onPreExecute();
			 
			 // Show progress bar dialog
			 mProgressDialog.show();
		 }

		 @Override
		 protected String doInBackground(String... aurl) {
			 HttpResponse response;
			 String result = null;
			 // Only the first URL passed to execute is used, after trimming.
			 HttpGet httpGet = new HttpGet(aurl[0].trim());
			 
			 HttpClient httpClient = new DefaultHttpClient();
			 try {
				 response=httpClient.execute(httpGet);
				 
				 // Get the status of the request to make sure it is a success
				 if (response.getStatusLine().getStatusCode() == 200) {
					 result=EntityUtils.toString(response.getEntity());
				 }
			 } catch (Exception e) {
				 e.printStackTrace();
			 } finally {
				 // A new client is made per call, so its connections are shut down here whether or
				 // not the request succeeded.
				 httpClient.getConnectionManager().shutdown();
			 }
			 
			 return result;
			}
		 
			@Override
			protected void onProgressUpdate(String... progress) {
				// Update progress bar
				mProgressDialog.setProgress(Integer.parseInt(progress[0]));
			}

			@Override
			protected void onPostExecute(String result) {
				// This gets called when background doInBackground is finished

				// Close progress bar dialog with trying
				try {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				} catch (Exception e) {
				}

				try {
					// A null result makes this equals call throw, and the outer catch reports
					// onFail; for example a 404 reply ends there.
					if (!result.equals("")) {
						// Return data by interface method
						try {
							dc.OnSuccess(result);
						} catch (JSONException e) {
							e.printStackTrace();
							mSimpleAdapter.notifyDataSetChanged();
							dc.onFail();
						}
					} else {
						dc.onFail();
					}
				} catch (Exception e) {
					dc.onFail();
				}
			}
		}
	
	/**
	 * Draws each row by hand from the row maps: strike-through for deleted rows, an optional
	 * downloaded picture, and reply and delete buttons.
	 */
	public class SpecialAdapter extends SimpleAdapter {
		LayoutInflater mInflater;
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		private int[] colors = new int[] { 0x00000000, 0xd0ff0000 };
		private List<? extends Map<String, ?>> mList1;

		public SpecialAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			this.mInflater = LayoutInflater.from(context);
			// Holds the activity's list object, so getCount follows its size directly.
			mList1= data;
		}

		@Override
		public int getCount() {
			return mList1.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position number rather than the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call, and convertView is not reused, so each
			// call also starts a fresh image download.
			convertView=mInflater.inflate(R.layout.main_comm_agendum_detail_list, null);

			TextView tv_from = (TextView) convertView.findViewById(R.id.main_comm_agendum_list_detail_textView1);
			tv_from.setText(mList1.get(position).get("from").toString());
			
			// Strike-through applies only when deleted is exactly "1".
			if(mList1.get(position).get("deleted").toString().equals("1")){
				tv_from.setPaintFlags(tv_from.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			
			TextView tv_data = (TextView) convertView.findViewById(R.id.main_comm_agendum_list_detail_textView2);
			tv_data.setText(mList1.get(position).get("date").toString());
			
			if(mList1.get(position).get("deleted").toString().equals("1")){
				tv_data.setPaintFlags(tv_data.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			
			TextView tv_text = (TextView) convertView.findViewById(R.id.main_comm_agendum_list_detail_textView3);
			// Rows whose threadid is empty or the text "null" show the fixed label instead of
			// their title.
			if(mList1.get(position).get("threadid").toString().isEmpty() || mList1.get(position).get("threadid").toString().equals("null")){
				tv_text.setText(" [ 回覆 ] ");				
			}else{
				tv_text.setText(mList1.get(position).get("title").toString());
			}
			if(mList1.get(position).get("deleted").toString().equals("1")){
				tv_text.setPaintFlags(tv_text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
						
			TextView tv_text2 = (TextView) convertView.findViewById(R.id.main_comm_agendum_list_detail_textView4);
			tv_text2.setText(mList1.get(position).get("content").toString());

			if(mList1.get(position).get("deleted").toString().equals("1")){
				tv_text2.setPaintFlags(tv_text2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			
			TextView tv_title = (TextView) convertView.findViewById(R.id.main_comm_agendum_list_detail_textView5);
			// The text "null" from the server is shown as an empty field.
			if(!mList1.get(position).get("content2").toString().equals("null")){
				tv_title.setText(mList1.get(position).get("content2").toString());
			}else{
				tv_title.setText("");
			}
			if(mList1.get(position).get("deleted").toString().equals("1")){
				tv_title.setPaintFlags(tv_title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			
			// The picture loads only when deleted is exactly "0" and picurl is not empty.
			if(mList1.get(position).get("deleted").toString().equals("0")){
				if(!mList1.get(position).get("picurl").toString().isEmpty()){
					// Every "../" is removed, so "../upload/a.jpg" becomes location_str +
					// "/upload/a.jpg"; the tag carries this URL to DownloadImageTask.
					String spicurl=mList1.get(position).get("picurl").toString().replace("../", "");
					ImageView img3 = (ImageView) convertView.findViewById(R.id.main_comm_agendum_list_detail_pic3);
					img3.setTag(MyfareStartup.location_str+"/"+spicurl.trim());
					new DownloadImageTask().execute(img3);
				}
			}
			
			final Button BtnRe=(Button)convertView.findViewById(R.id.main_comm_agendum_detail_list_btn1);
			final Button BtnDel = (Button) convertView.findViewById(R.id.main_comm_agendum_detail_list_btn2);
			
			if(mList1.get(position).get("deleted").toString().equals("1")){
				BtnRe.setEnabled(false);
			}else{
				BtnRe.setEnabled(true);
			}
			
			// Delete is enabled only for rows whose iintid matches the one from the first request;
			// that field is set before any rows exist.
			if(mList1.get(position).get("iintid").toString().equals(iintid.trim())){
				BtnDel.setEnabled(true);
			}else{
				BtnDel.setEnabled(false);
			}
			
			// Each listener captures its row's values at bind time.
			BtnRe.setOnClickListener(new ItemButton_Click(position,mList1.get(position).get("accesskey").toString()));
			BtnDel.setOnClickListener(new ItemButton_Click_Del(mList1.get(position).get("author").toString(),sthreadid,mList1.get(position).get("accesskey").toString(),mList1.get(position).get("date").toString()));
			return convertView;
		}

		/**
		 * Sends a delete request for one row, identified by author, the page's thread id, the
		 * row's accesskey and its date, then reloads the thread from the first step.
		 */
		class ItemButton_Click_Del implements View.OnClickListener {
			private String name;
			private String tid;
			private String aid;
			private String sdate;

			ItemButton_Click_Del(String name_p,String threadid,String accesskey,String datetime) {
				this.name=name_p;
				this.tid=threadid;
				this.aid=accesskey;
				this.sdate=datetime;
			}

			public void onClick(View v) {
				// The name and date are URL-encoded; the two keys are only trimmed.
				String get_data=MyfareStartup.location_str + "/mobile_and/del_formxu_item.php?aname="+URLEncoder.encode(name.trim())+"&akey="+aid.trim()+"&tkey="+tid.trim()+"&fdate="+URLEncoder.encode(sdate.trim());
				new Myfare_Execurl(cont).execute(get_data);
				
				new RemoteProc(cont,dc).execute(MyfareStartup.location_str + "/mobile_and/get_iintid.php?iextid="+URLEncoder.encode(uname.trim())+"&passwd="+URLEncoder.encode(Base64.decode(upass.trim())));
			}
		}
		
		class ItemButton_Click implements View.OnClickListener {
			private int position;
			private String accessKey;

			ItemButton_Click(int poti,String akey) {
				this.position=poti;
				this.accessKey=akey;
			}

			/**
			 * Both popups are started with request code 0, and their result reaches
			 * onActivityResult, where code 10 reloads the list.
			 */
			public void onClick(View v) {
				// sFreply equal to "0" opens the first popup; any other value opens the second.
				if(sFreply.equals("0")){
					Intent intent = new Intent();
					intent.putExtra("sthreadid", sthreadid);
					intent.putExtra("accesskey", accessKey);
					intent.setClass(Myfare_comm_agendum_detail_user.this, Myfare_comm_agendum_popup_first_user.class);
					startActivityForResult(intent, 0);
				}else{
					Intent intent = new Intent();
					intent.putExtra("sthreadid", sthreadid);
					intent.putExtra("accesskey", accessKey);
					intent.setClass(Myfare_comm_agendum_detail_user.this, Myfare_comm_agendum_popup_user.class);
					startActivityForResult(intent, 0);
				}
			}
		}
	}	
	
	/**** THIS IS PUBLIC FUNCTION TO DOWN LOAD IMAGE BY URL(STR) ***/
	public class DownloadImageTask extends AsyncTask<ImageView, String, Bitmap> {

        /**
         * Set in doInBackground and read in onPostExecute, so each task serves one ImageView.
         */
        ImageView imageView = null;
        
        @Override
        protected Bitmap doInBackground(ImageView... imageViews) {
            this.imageView = imageViews[0];
            // The tag must hold the full image URL as a String.
            return download_Image((String)imageView.getTag());
        }

        @Override
        protected void onPostExecute(Bitmap result) {
        	try{
        		// A null bitmap clears the image; any exception here is ignored.
        		imageView.setImageBitmap(result);
        	}catch(Exception e){
        	}
        }
        
        /**
         * Fetches the image twice: the first stream only gives the size, the second is decoded
         * with a power-of-two sample size that keeps the larger side near 400 pixels.
         */
        private Bitmap download_Image(String url) {

			Bitmap bitmap = null;
			InputStream in = null;
			BufferedInputStream buf = null;
			InputStream in_scaled = null;
			BufferedInputStream buf_scaled = null;
			
		    try {
		    	URL url_value = new URL(url);
			    URLConnection url_connection = url_value.openConnection();
			    url_connection.connect();

				// Read the bitmap size
				BitmapFactory.Options options_temp = new BitmapFactory.Options();      
				options_temp.inPreferredConfig = Bitmap.Config.RGB_565;      
				// Bounds-only decoding returns no bitmap but fills outWidth and outHeight.
				options_temp.inJustDecodeBounds = true;      
				options_temp.inPurgeable = true;      
				options_temp.inInputShareable = true; 

				// Get the input stream of a connection and get bitmap size
				in = url_connection.getInputStream();
				buf = new BufferedInputStream(in);
				BitmapFactory.decodeStream(buf, null, options_temp);
				int scale = 1;      
				int normal_bitmap_size = 400;

				// If the actual size is larger than the pre-set size, then resize 
				// by factor of 2
				if (options_temp.outHeight > normal_bitmap_size || options_temp.outWidth > normal_bitmap_size) {        
				    // The exponent rounds log base 2 of largest side over 400; for 1600 pixels
				    // log(0.25)/log(0.5) is 2, giving scale 4, and for 1000 pixels 1.32 rounds to
				    // 1, giving scale 2.
				    scale = (int)Math.pow(2, (int) Math.round(Math.log(normal_bitmap_size /       
				    (double) Math.max(options_temp.outHeight, options_temp.outWidth)) /       
				    Math.log(0.5))); 
				}

				// Open a new URLConnection
				url_connection = new URL(url).openConnection();
				url_connection.connect();

				// Get and decode the new bitmap
				BitmapFactory.Options options = new BitmapFactory.Options();      
				options.inPreferredConfig = Bitmap.Config.RGB_565;      
				options.inPurgeable = true;      
				options.inInputShareable = true; 
				// Each side is divided by the scale, so with scale 4 a 1600 pixel side decodes to
				// about 400.
				options.inSampleSize = scale; 

				// Get the input stream of a connection and get scaled bitmap
				in_scaled = url_connection.getInputStream();
				buf_scaled = new BufferedInputStream(in_scaled);
				bitmap = BitmapFactory.decodeStream(buf_scaled, null, options);
		    }catch (IOException e) {
		        Log.e("Hub","Error getting the image from server : " + e.getMessage());  
				closeQuietly(buf_scaled);
				closeQuietly(in_scaled);
				closeQuietly(buf);
				closeQuietly(in);
				return null;
		    }

		    // Close all stream; a failure here still returns the decoded bitmap
		    try {
				// All four streams were opened if this point is reached, so none is null here.
				buf.close();
				in.close();
				buf_scaled.close();
				in_scaled.close();
		    }catch (IOException e) {
		        Log.e("Hub","Error getting the image from server : " + e.getMessage());  
		    }
			
			// Return the down loaded bitmap
		    return bitmap;
		}

		/**
		 * Null streams are skipped and close errors are ignored, which lets the error path call
		 * this before every stream is opened.
		 */
		private void closeQuietly(InputStream s) {
			if (s == null) return;
			try {
				s.close();
			} catch (IOException e) {
			}
		}
		
	}
	
}
