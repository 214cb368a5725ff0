/*
 * Shows a docket screen for one article, which takes its data from the launching intent and passes
 * it on to the final screen. onCreate reads the user identity from shared preferences and copies
 * ten article extras into fields. The button forwards those same fields to
 * Myfare_butler_art_6final. getData runs RemoteProc, an AsyncTask that performs an HTTP GET off
 * the UI thread and hands the response body to the dc callback on the UI thread. dc rebuilds mList
 * from an "order_detail" response, and SpecialAdapter is the SimpleAdapter type meant to display
 * those rows.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_art_5docket extends Activity
{
	//私人變數
	private ListView mListView;
	/**
	 * Adapter that dc.OnSuccess notifies after refilling mList, so it has to be assigned before
	 * any response arrives.
	 */
	private SpecialAdapter mSimpleAdapter;
	/**
	 * Rows for the list, cleared and refilled on each successful response; each map holds
	 * train_num, train_time_range and train_time.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	/**
	 * The row map most recently built by dc, replaced with a new map for every parsed entry.
	 */
	private HashMap<String, String> item;
	/**
	 * The bhp_art_* fields are filled once in onCreate and forwarded unchanged by the button.
	 */
	public String bhp_art_cata;
	public String bhp_art_title;
	public String bhp_art_link;
	public String bhp_art_date;
	public String bhp_art_src;
	public String bhp_art_price;
	public String bhp_art_note;
	public String bhp_art_showdate;
	public String bhp_art_pos;
	public String bhp_art_showlink;
	public String user_type;

	public String train_num;
	public String train_time_range;
	public String train_time;

	public String bhd_order_train_num;
	public String bhd_order_place1;
	public String bhd_order_place2;
	public String bhd_order_date;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_butler_art_5docket);

		//讀取使用者資料
        SharedPreferences sp = getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
        // Falls back to an empty string when no "uident" value has been saved.
        user_type=sp.getString("uident", "");
		
		//取得intent的傳入值
	    final Intent myintent=getIntent();
	    // getExtras() returns null when the launching intent carries no extras, and every line
	    // here would then throw.
	    bhp_art_cata=(String) myintent.getExtras().get("art_cata");
	    bhp_art_title=(String) myintent.getExtras().get("art_title");
	    bhp_art_link=(String) myintent.getExtras().get("art_link");
	    bhp_art_date=(String) myintent.getExtras().get("art_date");

	    bhp_art_src=(String) myintent.getExtras().get("art_src");
	    bhp_art_price=(String) myintent.getExtras().get("art_price");
	    bhp_art_note=(String) myintent.getExtras().get("art_note");
	    bhp_art_showdate=(String) myintent.getExtras().get("art_showdate");
	    bhp_art_pos=(String) myintent.getExtras().get("art_pos");
	    bhp_art_showlink=(String) myintent.getExtras().get("art_showlink");

		Button btn1 = (Button)this.findViewById(R.id.main_butler_hsr_docket_btn1);
		btn1.setOnClickListener(new Button.OnClickListener()
		{@Override public void onClick(View view)
		{
			// Request code 0; onActivityResult only calls super, so whatever the next screen
			// returns is ignored.
			Intent intent = new Intent(Myfare_butler_art_5docket.this,Myfare_butler_art_6final.class);
		    // Values are put under keys that match the field names, as they were read.
		    intent.putExtra("art_title",bhp_art_title );
		    intent.putExtra("art_link",bhp_art_link );
		    intent.putExtra("art_date",bhp_art_date );
		    intent.putExtra("art_cata",bhp_art_cata );
		    intent.putExtra("art_src",bhp_art_src );
		    intent.putExtra("art_price",bhp_art_price );
		    intent.putExtra("art_note",bhp_art_note );
		    intent.putExtra("art_showdate",bhp_art_showdate );
		    intent.putExtra("art_pos",bhp_art_pos );
		    intent.putExtra("art_showlink",bhp_art_showlink );
			startActivityForResult(intent, 0);
			}});	
		
	}

	/**
	 * A new RemoteProc is built on every call because an AsyncTask instance can be executed only
	 * once.
	 */
	public void getData(String url)
	{
		(new RemoteProc(Myfare_butler_art_5docket.this,dc)).execute(url);
	}
	
	/**
	 * Shows a dialog whose single button only closes it; any exception while building or showing
	 * it is swallowed, so a failure stays silent.
	 */
	public void ShowDialog(String str_title,String str_msg)	
	{
	    try 
	    {
		      AlertDialog.Builder msgbox=new AlertDialog.Builder(this); 
		      msgbox.setTitle(str_title.toString());
		      msgbox.setMessage(str_msg.toString());
		      msgbox.setPositiveButton("確定", new DialogInterface.OnClickListener()
		      {
		        public void onClick(DialogInterface dialog, int which){ }});
		      msgbox.show();
	    } 
	    catch (Exception e)  {	} 	  		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Receives RemoteProc results on the UI thread, with OnSuccess for a non-empty body and onFail
	 * for a missing or empty one.
	 */
	HttpCallback dc = new HttpCallback()
	{
		@Override
		public void OnSuccess(String result) throws JSONException
		{
			// The list is cleared before "func" is checked, so a response with any other func
			// value leaves the list empty.
			mList.clear();
			JSONObject maJsonObject = new JSONObject(result);
			if(maJsonObject.getString("func").equals("order_detail"))
			{
				// getString returns the "data" value as JSON text, which is then parsed again as
				// an array; for example, {"func":"order_detail","data":[{"train_num":"1",...}]}
				// yields one row.
				JSONArray maJsonArray = new JSONArray(maJsonObject.getString("data"));
				for(int ii=0;ii<maJsonArray.length();ii++)
				{
					JSONObject mJsonObject = maJsonArray.getJSONObject(ii);
					item = new HashMap<String, String>();
					// A missing key throws JSONException mid-loop; rows added before it stay in
					// mList and the adapter is not notified.
					item.put("train_num", mJsonObject.getString("train_num"));
					item.put("train_time_range", mJsonObject.getString("train_time_range"));
					item.put("train_time", mJsonObject.getString("train_time"));
					mList.add(item);
				}
				mSimpleAdapter.notifyDataSetChanged();
			}	
		}
		@Override
		public void onFail()
		{
			ShowDialog("系統提示","無法連線請確認網路連線!");
		}
	};

	/**
	 * Background fetcher that shows a progress dialog, downloads the URL and reports to the
	 * HttpCallback it was given.
	 */
	public class RemoteProc extends AsyncTask<String, String, String>	{
		HttpCallback dc = null;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private ProgressDialog mProgressDialog;
		
		   private Context context;
		   public RemoteProc(Context context,HttpCallback dc){
			this.context=context;           
			this.dc = dc;
			// The dialog is horizontal with a range of 0 to 100 and can be cancelled by the user;
			// it is shown in onPreExecute.
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("\ufffdB\ufffdz\ufffd\ufffd...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		        mProgressDialog.setCancelable(true);
		    
				   }

		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... args)
		{
			// Only the first argument is used, trimmed of surrounding whitespace, as the URL.
			HttpGet httpRequest = new HttpGet(args[0].trim() ); 
			String strResult = null;
			DefaultHttpClient client = new DefaultHttpClient();
			try
			{ 
				HttpResponse httpResponse = client.execute(httpRequest);
				// Only status 200 yields a body; any other status or an exception leaves strResult
				// null.
				if(httpResponse.getStatusLine().getStatusCode() == 200)
				{  strResult = EntityUtils.toString(httpResponse.getEntity());}
			}
			catch (Exception e)	{ e.printStackTrace();}
			finally	{ client.getConnectionManager().shutdown();}
			return strResult;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Progress values arrive as strings and are parsed, so a non-numeric value throws
			// NumberFormatException.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				// Errors from dismissing are ignored so the result is still delivered below.
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			catch (Exception e) { }

			try
			{
				// A null result throws here and is routed to onFail by the outer catch; an empty
				// body goes to onFail directly.
				if (!result.equals(""))
				{
		    		try
		    		{
						dc.OnSuccess(result);
	    			}
					catch (JSONException e)
					{
						// JSON errors are only logged here, with no dialog shown.
						e.printStackTrace();
					}
		        }
				else
				{
					dc.onFail();
				}
			}
			catch (Exception ex)
			{
				dc.onFail();
			}
		}
	}
	
	// ------------------------可依需求改變排序與樣式---------------改---------------------------//

    public class SpecialAdapter extends SimpleAdapter
    {
        private   int[] colors = new int[] { 0x000000ff, 0xd00000ff };
        public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to)
        {
            super(context, items, resource, from, to);
        }
       
        /**
         * Rows are bound by SimpleAdapter from the "from" keys to the "to" views, and that view is
         * returned as is.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = super.getView(position, convertView, parent);
             HashMap<String, String> map2 = mList.get(position);
             
            return view;
        }
 
    }
}
