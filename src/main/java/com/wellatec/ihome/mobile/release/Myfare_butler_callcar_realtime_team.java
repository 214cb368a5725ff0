/*
 * Lists the taxi companies for the city named in the launching intent and lets the user phone one
 * of them. onCreate reads the city and sets up the list with a header row. It then calls getData,
 * which runs RemoteProc off the UI thread to fetch JSON from the server. RemoteProc passes the
 * body to the shared callback, which refills mList and refreshes SpecialAdapter, or reports
 * failure through ShowDialog. Tapping a row copies its name and number into car_name and car_tel,
 * then asks for confirmation before placing the call.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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

public class Myfare_butler_callcar_realtime_team extends Activity
{
	private ListView mListView;
	/**
	 * Backing rows for the adapter; each map holds "car_name" and "car_tel". The adapter keeps
	 * this same list, so the callback clears and refills it in place instead of replacing it.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	/**
	 * Holds the row map most recently built by the callback's parse loop.
	 */
	private HashMap<String, String> item;
	private SpecialAdapter mSimpleAdapter;
	public String cityname;
	public String order_date="";
	public String user_type;
	public TextView date_dis=null;
	public TextView team_name=null;
	public String car_name;
	public String car_tel;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_callcar_realtime_team);

		// Missing keys fall back to an empty string.
		SharedPreferences sp = getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
		user_type=sp.getString("uident", "");

		// The launching intent must carry extras with "cityname". Without extras, getExtras()
		// returns null and this line throws.
		cityname = (String) this.getIntent().getExtras().get("cityname");
		date_dis=(TextView)findViewById(R.id.main_butler_callcar_realtime_team_list_textView2);
		date_dis.setText(cityname);

		mListView = (ListView) this.findViewById(R.id.main_butler_callcar_realtime_team_listview1);
		// The header takes list position 0, so data row i appears at position i+1.
		View header = LayoutInflater.from(this).inflate(R.layout.main_butler_callcar_realtime_team_list_title, null);
		mListView.addHeaderView(header);

		// Binds "car_name" to textView1 and "car_tel" to textView2 of each row layout.
		mSimpleAdapter = new SpecialAdapter(this,mList,R.layout.main_butler_callcar_realtime_team_list,
					new String[] { "car_name", "car_tel" },
					new int[] { R.id.main_butler_callcar_realtime_team_list_textView1,R.id.main_butler_callcar_realtime_team_list_textView2});

			    mListView.setItemsCanFocus(true);

				mListView.setAdapter(mSimpleAdapter);

			        mListView.setTextFilterEnabled(true);

				// The city is appended as the order_city_name query parameter. The rows arrive
				// later, asynchronously, through callback.
				getData(MyfareStartup.location_str+"/mobile_and/taxi_convoys.php?order_city_name="+cityname);

				 mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				 {
				        @SuppressWarnings("unchecked")
					@Override
				        public void onItemClick(AdapterView<?> parent, View view,int position, long id)
					{
				        	  try
				        	  {
						         // getItemAtPosition goes through the header-aware adapter, so
						         // position counts the header. Tapping the header yields null, and
						         // the resulting exception is swallowed by the catch below, so
						         // nothing happens.
						         HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
							 car_name = map.get("car_name");
							 car_tel  = map.get("car_tel");

							 team_name=(TextView)findViewById(R.id.main_butler_callcar_realtime_team_list_textView4);
							 team_name.setText(car_name);

							 // A row whose name equals this fixed text is shown in team_name but
							 // offers no call.
							 if (car_name.equals("目前暫無提供計程車行資料"))
							 {
								 return;

							 }

							 // The negative button only closes the dialog. The positive one dials
							 // car_tel.
							 new AlertDialog.Builder(Myfare_butler_callcar_realtime_team.this).setTitle("系統提示將撥打電話").setMessage("系統將經由您的電信服務撥打電話聯絡車行總機").setNegativeButton("不允許", new DialogInterface.OnClickListener()
				                                   {
									 	 public void onClick(DialogInterface dialog, int which)
										 {
									 		 // Declining just closes the dialog.
									 		 dialog.dismiss();
									 	 }
									}).setPositiveButton("好", new DialogInterface.OnClickListener()
							                {
							                	public void onClick(DialogInterface dialog, int which)
									        {
									        	  //直接撥打電話
										          Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+car_tel));
										          // ACTION_CALL dials at once without showing the
										          // dialer and needs the CALL_PHONE permission. This
										          // runs later, when the button is pressed, so the
										          // surrounding try does not cover it.
										          startActivity(intent);
											}
									}).show();

				        	  }
	 					  catch (Exception e) 
	                                          {

					  }

				        }
				});

	}
	/**
	 * Each call builds a new RemoteProc, because an AsyncTask instance can be executed only once.
	 */
	public void getData(String loc_url)
	{
		// Create new HTTPRequest instance and get data
		Log.d("查看網址",loc_url);
		new RemoteProc(this, callback).execute(loc_url);
	}

        /**
         * Shows a dialog whose single button just closes it. Any exception, such as a null title
         * or message, is swallowed and no dialog appears.
         */
        public void ShowDialog(String tital,String msg)   //通用對話盒
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(tital.toString());
			builder.setMessage(msg.toString());
			builder.setPositiveButton("確定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			builder.show();
		}
		catch (Exception e)
		{
		}

	}
	/**
	 * getView returns the view built by SimpleAdapter unchanged.
	 */
	public class SpecialAdapter extends SimpleAdapter
	{
		private int[] colors = new int[] { 0x000000ff, 0xd00000ff};

		public SpecialAdapter(Context context,List<HashMap<String, String>> listData, int resource,String[] from, int[] to)
		{
			super(context, listData, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView,ViewGroup parent)
		{
			View view = super.getView(position, convertView, parent);
			HashMap<String, String> map = mList.get(position);

			return view;
		}

	}

        /**
         * OnSuccess expects an object with "func" equal to "order_detail" and a "data" array.
         * getString("data") returns the array's text, which is parsed again, so data may be sent
         * either as an array or as a string holding one. The list is emptied before parsing.
         * Example: if three entries arrive and the third lacks car_tel, two rows are added,
         * getString throws, and onPostExecute refreshes the adapter to show those two rows before
         * calling onFail.
         */
        HttpCallback callback = new HttpCallback()
	{
		@SuppressWarnings("unchecked")
	 	public void OnSuccess(String strResult) throws JSONException
		{
			mList.clear();
			JSONObject json = new JSONObject(strResult);
			String strFunc = json.getString("func");
            		if (strFunc.equals("order_detail"))
			{			
                		JSONArray arr = new JSONArray(json.getString("data"));
                		for (int i = 0; i < arr.length(); i++)
				{
					JSONObject obj = arr.getJSONObject(i);
					item = new HashMap<String, String>();
					item.put("car_name", obj.getString("car_name"));
					item.put("car_tel", obj.getString("car_tel"));
					mList.add(item);
				}
			// The adapter is notified only in the order_detail branch. For any other func value
			// the list is cleared, but the view is not refreshed here.
			mSimpleAdapter.notifyDataSetChanged();
			}
		}

               // Invoked by RemoteProc for a null or empty body, a JSON error, or any other
               // exception raised while delivering the result.
               public void onFail()
	       {
 		    ShowDialog("系統提示","無法連線請確認網路連線!");
	       }
	};

	/**
	 * Shows a progress dialog and performs the HTTP GET on a background thread. It returns the
	 * body only for status 200, and null otherwise.
	 */
	public class RemoteProc extends AsyncTask<String, String, String>
	{
		private ProgressDialog mProgressDialog;
		private Context context;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

		HttpCallback callback = null;

		public RemoteProc(Context context, HttpCallback callback)
		{
			this.context = context;
			this.callback = callback;
			// The dialog is created here but only shown in onPreExecute, which runs on the UI
			// thread before the background work starts.
			mProgressDialog = new ProgressDialog(context);
			// Set progressbar message
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
		}

		protected void onPreExecute()
		{
			super.onPreExecute();
			mProgressDialog.show();
		}

		protected String doInBackground(String... urls)
		{
			// Only the first URL is used, with surrounding whitespace trimmed.
			HttpGet request = new HttpGet(urls[0].trim());
			String strResult = null;
			HttpResponse httpResponse = null;
			DefaultHttpClient client = new DefaultHttpClient();
			try
			{
				httpResponse = client.execute(request);
				// Any status other than 200, or any exception while executing, leaves strResult
				// null.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				// Runs on both success and failure, releasing the connections of this per-request
				// client.
				client.getConnectionManager().shutdown();
			}
			return strResult;
		}

		protected void onProgressUpdate(String... progress)
		{
			// Update the progressbar
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));

		}

		@Override
		protected void onPostExecute(String strResult)
		{
			try
			{
				// Errors while dismissing are ignored so that the result is still delivered.
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e1)
			{
			}
			try
			{
				// A null result throws here and is caught below, which leads to onFail. An empty
				// body also goes to onFail. A JSONException refreshes the list and leads to onFail.
				if (!strResult.equals(""))
				{
					// Invoke callback
					try 
					{
						this.callback.OnSuccess(strResult);
					}
					catch (JSONException e) 
					{
						e.printStackTrace();
						// Refreshes the list so that any rows parsed before the error become
						// visible.
						mSimpleAdapter.notifyDataSetChanged();
						this.callback.onFail();
					}

				}
				else
				{
					this.callback.onFail();
				}
			} catch (Exception e)
			{
				this.callback.onFail();
			}
		}
	}
	/**
	 * Only forwards to Activity; no request code is handled here.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
}
