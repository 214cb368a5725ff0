/*
 * Loads a list of selectable dates from a remote endpoint and shows them below a header row;
 * tapping a date writes it into the header and opens Myfare_butler_hsr_place with that date.
 * onCreate builds the adapter over mList and then calls getData, which starts a RemoteProc task:
 * doInBackground fetches the URL off the UI thread, and onPostExecute hands the body to callback
 * dc on the UI thread. dc refills the same mList the adapter reads and then notifies the adapter.
 * Network or parse failures end in onFail, which shows an alert.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_hsr extends Activity {

    private ListView mListView01; 	
    private SpecialAdapter mSimpleAdapter; 
    
    /**
     * Shared by the adapter and dc, so it must be changed in place (clear/add); assigning a new
     * list would leave the adapter showing the old one.
     */
    private ArrayList<HashMap<String, String>> mList=new ArrayList<HashMap<String, String>>();
    private HashMap<String, String> item;
    
    /**
     * Set from the tapped row on each click; bdate holds the row's "now_time" value, which is not
     * put into the outgoing intent.
     */
    public String year,month,day,week,bdate;
    public String order_date="";
    public TextView date_dis=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_butler_hsr);
        
        mListView01=(ListView)findViewById(R.id.main_butler_hsr_listview1); 
        
        LayoutInflater inflater=LayoutInflater.from(this);
        View header=inflater.inflate(R.layout.main_butler_hsr_list_title, null);
        // The header becomes list position 0, so data rows start at position 1; it is added before
        // setAdapter because older Android versions reject addHeaderView after an adapter is set.
        mListView01.addHeaderView(header);
        
        
        // Binds year, month, day and week to textView1, 3, 5 and 6 in that order; "now_time" is
        // kept in each map but has no view.
        mSimpleAdapter=new SpecialAdapter(this, mList, R.layout.main_butler_hsr_list , new String[]{"year","month","day","week"}, new int[]{ R.id.main_butler_hsr_list_textView1,R.id.main_butler_hsr_list_textView3,R.id.main_butler_hsr_list_textView5,R.id.main_butler_hsr_list_textView6}); 
		mListView01.setItemsCanFocus(true); 
		
		mListView01.setAdapter(mSimpleAdapter);
		mListView01.setTextFilterEnabled(true);
		
		// The request is asynchronous, so the list stays empty until dc receives the response.
		String target_url=MyfareStartup.location_str+"/mobile_and/high_speed_rail_date.php";
		getData(target_url);
		
		mListView01.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> listView, View selectedView, int position, long id)
			{
				try{
					@SuppressWarnings("unchecked")
					HashMap<String,String> selectItem=(HashMap<String,String>)listView.getItemAtPosition(position);
					bdate=selectItem.get("now_time");
					year=selectItem.get("year");
					month=selectItem.get("month");
					day=selectItem.get("day");
					week=selectItem.get("week");
					// Formats the date as year/month/day followed by a space and the week value.
					order_date=year+"/"+month+"/"+day+" "+week;
					date_dis=(TextView)findViewById(R.id.main_butler_hsr_list_title_textView2);
					date_dis.setText(order_date);
					
					Intent intent = new Intent();
					/** 指定 Intent 物件呼叫的 Activity 名稱 */
					intent.setClass(Myfare_butler_hsr.this, Myfare_butler_hsr_place.class);
					/** startActivityForResult 可取得 Activity 執行結果 */
					
					intent.putExtra("order_date", order_date);
					intent.putExtra("order_week", week);
					// Request code 0; onActivityResult only forwards to super, so anything the
					// next screen returns is ignored.
					startActivityForResult(intent, 0);
				}catch(Exception e)	{
					
				}
			}
		});
    }
    
    	/**
    	 * Clears mList before parsing, and rebuilds rows and notifies only when "func" equals
    	 * "order". A missing key throws JSONException, which RemoteProc turns into onFail; rows
    	 * added before the failing entry stay in the list.
    	 */
    	HttpCallback dc = new HttpCallback() {
		@Override
		public void OnSuccess(String result) throws JSONException {
			// 資料回傳處理 -------------------------------------------
			
			mList.clear();
			JSONObject jsonobject = new JSONObject(result);
			if( jsonobject.getString("func").equals("order") ) 
			{
				JSONArray ja_data = new JSONArray(jsonobject.getString("data"));
				for(int i=0;i<ja_data.length();i++)
				{
					JSONObject j = ja_data.getJSONObject(i);
					// A fresh map for each entry; reusing one map would make every row show the
					// last entry.
					item = new HashMap<String, String>();
					item.put("year",j.getString("year"));
					item.put("month",j.getString("month"));
					item.put("day",j.getString("day"));
					item.put("week",j.getString("week"));
					item.put("now_time",j.getString("now_time"));
					mList.add(item); 
				}
				mSimpleAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onFail() {
			// 資料處理失敗 ------------------------------------
			
        	ShowDialog("系統提示","無法連線請確認網路連線!");
		}
	};
	
	/**
	 * Creates a new task on each call, because an AsyncTask instance can execute only once.
	 */
	public void getData(String target)
	{
		RemoteProc rp = new RemoteProc(this,dc);
		rp.execute(target);
	}
	
	
	/**
	 * getView lets SimpleAdapter bind the row; indexing mList by position is valid because this
	 * adapter's data is mList itself.
	 */
	public class SpecialAdapter extends SimpleAdapter{

        private int[] colors = new int[] { 0x000000ff, 0xd00000ff };   

        public SpecialAdapter(Context context,List<HashMap<String, String>> items, int resource, String[] from, int[] to) { 
                 super(context, items, resource, from, to); 
         } 
  
         @Override 
         public View getView(int position, View convertView, ViewGroup parent) { 
                  
               /* 依據 position 回復 View */
                 View view = super.getView(position, convertView, parent); 
                  
               HashMap<String, String> data=mList.get(position); 
                
                 return view; 
         } 
 } 

	/**
	 * The progress dialog is built in the constructor from the given Context, so that context must
	 * be able to show windows; the activity passes itself.
	 */
	public class RemoteProc extends AsyncTask <String,String,String>{
		/** 進度條對話盒 */
	    private ProgressDialog mProgressDialog;
	    /** 對話盒編號 */
	    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	    private Context context;
    	HttpCallback dc = null;
    
	    public RemoteProc(Context c, HttpCallback dc)
	    {
	        context = c;
	        this.dc = dc;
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
		
	    protected String doInBackground(String... params) 
	    {
	    	// Only the first parameter is used, trimmed of surrounding whitespace.
	    	HttpGet httpRequest =new HttpGet(params[0].trim());
	    	String strResult = null;
	    	HttpClient httpClient = new DefaultHttpClient(); 
	        try{
	        	HttpResponse httpResponse =httpClient.execute(httpRequest);
	        	// Any status other than 200 leaves strResult null, as does any exception, and
	        	// onPostExecute handles that case.
	        	if(httpResponse.getStatusLine().getStatusCode() == 200){
	        		strResult = EntityUtils.toString(httpResponse.getEntity());
	        	}
	        } catch (Exception e){
	           e.printStackTrace();
	        } finally {
	        	// Runs on both success and failure; the body has already been read into a string,
	        	// so closing the connections here loses nothing.
	        	httpClient.getConnectionManager().shutdown();
	        }
	        return strResult;
	    }

	    
	    protected void onProgressUpdate(String... progress) 
	    {
	        // set the current progress of the progress dialog
	        mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	    }

	    protected void onPostExecute(String result) 
	    {
	    	try {
	    		// Kept in its own try so that a failure dismissing the dialog cannot stop the
	    		// result from reaching dc.
	    		mProgressDialog.dismiss();
			  	mProgressDialog = null;
	    	} catch(Exception ce) { }
	    	try {
	    		// A null result throws on equals and reaches the outer catch, so it reports
	    		// failure just like an empty body. A JSONException from the callback is printed
	    		// and also reports failure through onFail.
	    		if(!result.equals(""))
	            {
					try{ dc.OnSuccess(result); }
					catch (JSONException e) { e.printStackTrace(); dc.onFail(); }
				}
				else dc.onFail();
	    	}
	    	catch(Exception e)
	    	{
	    		dc.onFail();
	    	}
	    }
	    
	    
	}
	
	/**
	 * Shows a titled message with a single button whose handler is empty, so the button only
	 * closes the dialog; any exception while building or showing is ignored.
	 */
	public void ShowDialog(String strTitle,String strMsg)
    {
    	try
    	{
	        AlertDialog.Builder dlg = new AlertDialog.Builder(Myfare_butler_hsr.this);
	        dlg.setTitle( strTitle.toString() );
	        dlg.setMessage( strMsg.toString() );
	        dlg.setPositiveButton("確定",
	        new DialogInterface.OnClickListener(){
	                public void onClick(DialogInterface dialog, int which){
	                	
	                }
	        }); 
	        dlg.show();
    	}
    	catch(Exception e)
    	{
    		
    	}
    }

    /**  取得 Activity 執行結果  */

    @Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data)
 	{
 		super.onActivityResult(requestCode, resultCode, data);

 	}
 	
}
