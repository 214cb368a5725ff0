/*
 * Final purchase screen for one article: it loads the available prices, lets the user pick a price
 * and a quantity, and then hands the order to Myfare_butler. onCreate shows the title, date and
 * place from the intent extras. It URL-encodes art_showlink and requests get_ibon_final.php under
 * MyfareStartup.location_str through RemoteProc. dc parses an "ibon_final" response into one list
 * row per price. Tapping a row stores its price in order_price1, and the spinner sets
 * ticket_num_adult. btn5 needs both, asks for confirmation, and starts Myfare_butler with the
 * article extras plus the chosen price and quantity.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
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

public class Myfare_butler_art_6final extends Activity
{
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
	/**
	 * Price rows, each map holding a single "price" key; cleared and refilled by dc.OnSuccess.
	 */
	private ArrayList<HashMap<String,String>> mList = new ArrayList<HashMap<String,String>>();
	/**
	 * The row map most recently built by dc, which holds the last price parsed rather than the
	 * tapped one.
	 */
	private HashMap<String,String> item;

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
	public String order_time_choice;
	/**
	 * URL-encoded art_showlink, used as the link query value.
	 */
	public String enUft;

	public String train_num;
	public String train_time_range;
	public String train_time;

	public String bhd_order_train_num;
	public String bhd_order_place1;
	public String bhd_order_place2;
	public String bhd_order_date;	
	
	public String Tokenizer;
	public String[] b;
	public String s;
	public String ticket_type="0";
	public String seat_type="0";
	public String price;
	/**
	 * Quantity from the spinner, from 0 to 10.
	 */
	public int ticket_num_adult=0;
	public int ticket_num_child=0;
	public String time_hour="";
	public String time_minute="";
	public String choice_time="";
	public String date_time_minute;
	public int choice_time2;
	public String art_area2;
	public String art_showprice2;
	public int ticket_num_adult2;
	/**
	 * Text view that shows the price of the tapped row.
	 */
	public TextView date_dis1=null;

	/**
	 * Stays empty until a price row is tapped; btn5 uses that empty value to detect that no price
	 * was chosen.
	 */
	public String order_price1="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_butler_art_6final);

		final Intent myintent=getIntent();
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
	    Log.e("Debug",bhp_art_showlink);
		((TextView) this.findViewById(R.id.main_butler_hsr_choice_textView7)).setText(bhp_art_title);
		((TextView) this.findViewById(R.id.main_butler_hsr_choice_textView3)).setText(bhp_art_showdate);
		((TextView) this.findViewById(R.id.main_butler_hsr_choice_textView5)).setText(bhp_art_pos);
		
		ListView hsrthline_lv =(ListView)findViewById(R.id.main_butler_callcar_order_listview1);
		View hsrthline_headerView=LayoutInflater.from(this).inflate(R.layout.main_butler_art_6final_list_title, null);
		// The header is added before setAdapter, which older ListView versions require; it shifts
		// item positions by one.
		hsrthline_lv.addHeaderView(hsrthline_headerView);
		
		try
		{
			// Encoding makes the link safe as a query value, for example "a&b c" becomes
			// "a%26b+c".
			enUft = URLEncoder.encode(bhp_art_showlink, "UTF-8");
		} catch (Exception e)
		{
			e.printStackTrace();
		 }
		// The request starts before mSimpleAdapter is assigned below; this works because
		// onPostExecute runs on the UI thread only after onCreate returns.
		getData(MyfareStartup.location_str+"/mobile_and/get_ibon_final.php?link="+enUft);
		Log.e("Debug",MyfareStartup.location_str+"/mobile_and/get_ibon_final.php?link="+enUft);
		Log.e("Debug",MyfareStartup.location_str+"/mobile_and/get_ibon_final.php?link="+bhp_art_showlink);

		mSimpleAdapter = new SpecialAdapter(this,mList,R.layout.main_butler_art_6final_list,new String[]{"price"},new int[]{R.id.main_butler_hsr_route_list_textView1});
		// This is the same list view as hsrthline_lv, so the header and adapter share it.
		mListView = (ListView)findViewById(R.id.main_butler_callcar_order_listview1);
		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);

		date_dis1=(TextView)findViewById(R.id.main_butler_hsr_choice_textView8);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				try
				{
					// Position 0 is the header, whose item is null, so the lookup throws and the
					// tap is ignored by the catch.
					HashMap<String, String> map = (HashMap<String, String>)parent.getItemAtPosition(position);
					price=map.get("price");
					order_price1=price;
					date_dis1.setText(order_price1);
				} 
				catch (Exception e) {} 	
			}
		});
		//-----------------------------------------------------選擇購買數量----------------------------------------------
		Spinner spinner = (Spinner)findViewById(R.id.main_butler_hsr_choice_spin1);
        // Position 0 is "0", so the selected quantity is an index from 0 to 10.
        CharSequence[] quantities ={"0","1","2","3","4","5","6","7","8","9","10"};
        ArrayAdapter<CharSequence>dSpin= new ArrayAdapter<CharSequence>(this,android.R.layout.simple_spinner_item,quantities);
        dSpin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dSpin);
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() 
        {   @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id)
            {     
            	// Parses the selected label, for example "3" becomes 3.
            	ticket_num_adult=Integer.valueOf(parent.getSelectedItem().toString());
            } 
            @Override
            public void onNothingSelected(AdapterView parent) 
            {Toast.makeText(Myfare_butler_art_6final.this,  "未選擇數量", Toast.LENGTH_LONG).show();} 
        }); 
	
        Button btn5 = (Button)this.findViewById(R.id.main_butler_hsr_choice_btn5);
		btn5.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The price sent on comes from order_price1, not from this value.
				art_showprice2=item != null ? item.get("price") : null;
				choice_time2=ticket_num_adult;
				// Checks run in order, price first and then quantity, and each shows a dialog and
				// stops on failure.
				if (order_price1.equals("")){Myfare_butler_art_6final.this.ShowDialog("系統提示","尚未選擇票價！");return;}
				if (choice_time2==0){Myfare_butler_art_6final.this.ShowDialog("系統提示","尚未選擇購買數量！");return;}
		    	// The target screen starts only from OK; closing the dialog any other way leaves
		    	// the user on this screen.
		    	new AlertDialog.Builder(Myfare_butler_art_6final.this).setTitle("系統提示:").setMessage("您的商品已放入購物車").setPositiveButton("OK", new DialogInterface.OnClickListener() {
							        		public void onClick( DialogInterface  dialog, int whichButton) {
							        			Intent intent = new Intent( Myfare_butler_art_6final.this,Myfare_butler.class);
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
							        		    intent.putExtra("art_showprice",order_price1);
							        		    // Stored as an int extra, so the receiver has to
							        		    // read it with getIntExtra.
							        		    intent.putExtra("art_ticketnumber",choice_time2);
												startActivityForResult(intent, 0);
							        		}
							        	}).show();							

			}
		});
	}

	/**
	 * A fresh RemoteProc is needed for each request because an AsyncTask runs only once.
	 */
	public void getData(String url)
	{
		(new RemoteProc(Myfare_butler_art_6final.this,dc)).execute(url);
	}
	
	/**
	 * Shows a dialog whose button only closes it; any exception is swallowed silently.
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
	
	/**
	 * The result from Myfare_butler is not handled beyond the superclass call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	HttpCallback dc = new HttpCallback()
	{
		@Override
		public void OnSuccess(String result) throws JSONException
		{
			// Clearing happens before the func check, so any other func value leaves an empty list
			// that the adapter is not told about.
			mList.clear();
			JSONObject maJsonObject = new JSONObject(result);
			if(maJsonObject.getString("func").equals("ibon_final"))
			{
				JSONArray maJsonArray = new JSONArray(maJsonObject.getString("data"));
				for(int ii=0;ii<maJsonArray.length();ii++)
				{
					JSONObject mJsonObject = maJsonArray.getJSONObject(ii);
					// Each entry's price text splits on "、", so "1200、800" gives two rows, "1200"
					// and "800"; text without the separator gives one row, and an empty string
					// gives one empty row.
					String[] b=mJsonObject.getString("price").split("、");
					for(int i=0;i< b.length;i++)
					{
						item = new HashMap<String, String>();
						item.put("price", b[i] );
						mList.add(item);
					}
				}
				// The adapter is notified only once, after all entries have been added.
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
	 * Shows a progress dialog, downloads the URL off the UI thread, and passes the body to the
	 * callback.
	 */
	public class RemoteProc extends AsyncTask<String, String, String>	{
		HttpCallback dc = null;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private ProgressDialog mProgressDialog;
		
		   private Context context;
		   public RemoteProc(Context context,HttpCallback dc){
			
			this.context=context;
			           
			this.dc = dc;
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("處理中...");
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
			// Only the first argument is used, trimmed, as the URL.
			HttpGet httpRequest = new HttpGet(args[0].trim() ); 
			String strResult = null;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try
			{ 
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Any status other than 200, or any exception, leaves the result null.
				if(httpResponse.getStatusLine().getStatusCode() == 200)
				{  strResult = EntityUtils.toString(httpResponse.getEntity());}
			}
			catch (Exception e)	{ e.printStackTrace();}
			finally { httpClient.getConnectionManager().shutdown(); }
			return strResult;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Parses string progress values, so non-numeric input throws.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String result)
		{

			try
			{
				// Dismissal errors are ignored so that the result handling below still runs.
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			catch (Exception e) { }

			try
			{
				// Both null and empty results reach onFail through this check. JSON errors are
				// logged, the list is refreshed and onFail is called.
				if (!result.equals(""))
				{
		    		try
		    		{
						dc.OnSuccess(result);
	    			}
					catch (JSONException e)
					{
						e.printStackTrace();
						mSimpleAdapter.notifyDataSetChanged();
						dc.onFail();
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
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = super.getView(position, convertView, parent);
             HashMap<String, String> map2 = mList.get(position);
             
            return view;
        }
 
    }
}
