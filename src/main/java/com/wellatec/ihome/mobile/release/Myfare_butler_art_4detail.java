/*
 * Lists the show dates and venues of one performance and opens the ticket step for the chosen
 * show. onCreate reads the performance extras set by Myfare_butler_art_3detail, adds a header row
 * and starts a RemoteProc GET against the same get_ibon_detail.php endpoint. The callback dc turns
 * the reply's data array into mList rows, which SpecialAdapter binds. Tapping a row forwards the
 * performance extras, plus that row's date, position and link, to Myfare_butler_art_5docket.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_art_4detail extends Activity
{
	public String user_type;
	public String bhp_art_link;
	public String bhp_art_title;
	public String bhp_art_cata;
	public String bhp_art_date;
	public String bhp_art_src;
	public String bhr_order_week;
	/**
	 * Show rows keyed art_showdate, art_pos and art_showlink; the adapter shows the first two, and
	 * a row click sends all three.
	 */
	private ArrayList<HashMap<String,String>> mList = new ArrayList<HashMap<String,String>>();
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
	private HashMap<String, String> item;
	
	public String bhr_order_place1;
	public String bhr_order_place2;
	public String bhr_order_time_range_s;
	public String bhr_order_time_range_e;
	
	public String art_title;
	public String art_date;
	public String art_link;
	
	public String art_title2;
	public String art_date2;
	public String art_link2;
	public String art_pos2;
	
	public String art_showdate2;
	public String art_showlink2;
	
	public String order_time_choice;

	public String bhp_art_price;
	public String bhp_art_note;

	/**
	 * Runs on the main thread when the request ends; mList is cleared first, so each reply
	 * replaces the rows instead of adding to them.
	 */
	HttpCallback dc = new HttpCallback() {
			
			@Override
			public void onFail() {
				ShowDialog("系統提示","無法連線請確認網路連線!");
			}
			
			@Override
			public void OnSuccess(String rlt) throws JSONException {
				
		     	mList.clear();
				
				// A body that is not a JSON object, or a missing func or data key, throws
				// JSONException, and RemoteProc then calls onFail.
				JSONObject json = new JSONObject(rlt);

				String sFunc= json.getString("func");
			    
			    // Any other func leaves the list empty.
			    if(sFunc.equals("ibon_detail"))
			    {		        	 
			        JSONArray jary = new JSONArray(json.getString("data"));
			        
			        for(int i=0; i<jary.length();i++)
			        {
			            JSONObject show = jary.getJSONObject(i);
			        	
			            item =new HashMap<String,String>();
			            item.put("art_showdate",show.getString("date"));
			            item.put("art_pos",show.getString("position"));
			            item.put("art_showlink",show.getString("link"));
			            
			            mList.add(item);
			        }
			        
			        // Needed because mList was changed in place.
			        mSimpleAdapter.notifyDataSetChanged();
			    }
		
			}
		};
	
	protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.main_butler_art_4detail);
      
      Intent intent = getIntent();
      bhp_art_cata = (String) intent.getExtras().get("art_3cata"); 
      bhp_art_title = (String) intent.getExtras().get("art_title"); 
      bhp_art_link= (String) intent.getExtras().get("art_link");
      bhp_art_date = (String) intent.getExtras().get("art_date");
      // Source, price and note come from the previous screen and are null when it forwarded them
      // before its own reply was handled.
      bhp_art_src = (String) intent.getExtras().get("art_src");
      bhp_art_price = (String) intent.getExtras().get("art_price");
      bhp_art_note = (String) intent.getExtras().get("art_note");
      
      mListView= (ListView) findViewById(R.id.main_butler_art_2cata_listview1);
      
      LayoutInflater inflater = LayoutInflater.from(this);
      // Added before setAdapter, which older Android versions require for header views.
      mListView.addHeaderView(inflater.inflate(
              R.layout.main_butler_art_4detail_list_title, null));
      
	  // Started before mSimpleAdapter is assigned below; this works because onPostExecute runs on
	  // the main thread, which stays busy in onCreate until the adapter is set.
	  getData(MyfareStartup.location_str+"/mobile_and/get_ibon_detail.php?link="+Uri.encode(bhp_art_link));
	   
      // Binds art_showdate to textView1 and art_pos to textView3 of the row layout; art_showlink
      // is kept but not shown.
      mSimpleAdapter = new SpecialAdapter(this,mList,R.layout.main_butler_art_4detail_list,
            new String[] {"art_showdate","art_pos"}, 
            new int[] {R.id.main_butler_hsr_route_list_textView1,R.id.main_butler_hsr_route_list_textView3});
      
      TextView txcata=((TextView)findViewById(R.id.main_butler_art_2cata_list_title_textView2));
      txcata.setText(bhp_art_cata);
      
      //titile
      ((TextView)findViewById(R.id.main_butler_art_4detail_textView2)).setText(bhp_art_title);
      
      mListView.setItemsCanFocus(true);
      mListView.setAdapter(mSimpleAdapter);
      mListView.setTextFilterEnabled(true);
      // A show opens the ticket step with the performance and the show (the header row holds none).
      mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		  // getItemAtPosition counts the header, so position 1 returns the first map in mList.
    		  HashMap<?, ?> show = (HashMap<?, ?>) parent.getItemAtPosition(position);
    		  if (show != null) {
    			  Intent docket = new Intent(Myfare_butler_art_4detail.this, Myfare_butler_art_5docket.class);
    			  docket.putExtra("art_title", bhp_art_title);
    			  docket.putExtra("art_link", bhp_art_link);
    			  docket.putExtra("art_date", bhp_art_date);
    			  docket.putExtra("art_cata", bhp_art_cata);
    			  docket.putExtra("art_src", bhp_art_src);
    			  docket.putExtra("art_price", bhp_art_price);
    			  docket.putExtra("art_note", bhp_art_note);
    			  docket.putExtra("art_showdate", (String) show.get("art_showdate"));
    			  docket.putExtra("art_pos", (String) show.get("art_pos"));
    			  docket.putExtra("art_showlink", (String) show.get("art_showlink"));
    			  startActivity(docket);
    		  }
    	  }
      });
      
	}

	/**
	 * A new RemoteProc is needed per call, since an AsyncTask runs only once; its progress dialog
	 * shows while the request runs.
	 */
	public void getData(String url)
	{
		 RemoteProc proc = new RemoteProc(this,dc);
		 proc.execute(url);
	}
	/**
	 * The OK button only closes the alert; exceptions while building or showing it are dropped.
	 */
	public void ShowDialog(String title,String msg)
	{
		try {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    
		    builder.setTitle(title.toString());
		    builder.setMessage(msg.toString());
		    builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {

		            return;

		        }
		    });

		    builder.show();
		 }
		 catch (Exception e) 
		 {
		 }
	}
	
	@Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
            super.onActivityResult( requestCode, resultCode, data );
    }
	
	public class SpecialAdapter extends SimpleAdapter {
	     private int[] colors = new int[] { 0x000000FF, 0xD00000FF };
	    
	     public SpecialAdapter(Context context,List<HashMap<String, String>> items, 
	    		 int resource, String[] from, int[] to) {
	         super(context, items, resource, from, to);
	     }
	     
	     @Override
	     public View getView(int position, View convertView, ViewGroup parent) {
	      View view = super.getView(position, convertView, parent);
	      
	      HashMap<String, String> map = mList.get(position);
	      
	      return view;
	     }
	}
	
	/**
	 * Unlike RemoteProc in Myfare_butler_art_3detail, this one also treats a JSON parse failure as
	 * a connection failure and shows the alert.
	 */
	public class RemoteProc extends AsyncTask<String, String, String>
	{
	    private Context context;

	    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	    private ProgressDialog mProgressDialog;
	    
	    HttpCallback dc = null;
	    
	    public RemoteProc(Context context,HttpCallback callback) 
	    {
	        this.context = context;
	        this.dc = callback;

			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);

			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Back-key cancelling only closes the dialog; the request continues and the callback
			// still runs.
			mProgressDialog.setCancelable(true);	    
	    
	    }

	    @Override
        protected void onPreExecute() 
        {
                super.onPreExecute();

                mProgressDialog.show();
        }
	    
	    protected String doInBackground(String... page) 
	    {
	    		String json = null;
	    		
	    		// Trimmed so spaces at either end of the URL do not reach HttpGet.
	    		HttpGet httpget = new HttpGet(page[0].trim()); 
	    		
	        	DefaultHttpClient httpclient = new DefaultHttpClient();
	        	try
	        	{
	        	      
	        	      // Execute the GET call and obtain the response
	        	      HttpResponse getResponse = httpclient.execute(httpget);
	        	      HttpEntity responseEntity = getResponse.getEntity();
	        	      
	        	      // Only status 200 yields a body; any other status leaves json null, and
	        	      // onPostExecute then calls onFail.
	        	      if (getResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
	        	      {
	        	           json = EntityUtils.toString(responseEntity);
	        	      }
	        	      
	        	}
	        	catch(Exception e)
	        	{
	        		e.printStackTrace();
	        	}   	        	

	        	finally
	        	{
	        		// Runs in finally so connections are released whether the call succeeded or
	        		// threw.
	        		httpclient.getConnectionManager().shutdown();
	        	}

	        	return json;
	    }

	    @Override
        protected void onProgressUpdate(String... progress) 
        {
	    	mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }
	    
	    @Override
        protected void onPostExecute(String b) 
        {
           // dismiss the dialog once the request has finished
          
           try
           {
        	   // Wrapped in try because dismiss can throw once the activity's window is gone; the
        	   // reply is still handled below.
        	   mProgressDialog.dismiss(); 
        	   mProgressDialog = null;
           }
           catch(Exception e)
           {
          	
           }
           
           try
           {
        	   // A null body throws here and falls to the outer catch, which calls onFail, just as
        	   // an empty body does. A JSONException from OnSuccess is printed and also calls
        	   // onFail.
        	   if(!b.equals(""))
        	   {
        		    try {
						dc.OnSuccess(b);
					} catch (JSONException e) {
						e.printStackTrace();
						dc.onFail();
					}      		  
        	   }
        	   else
        	   {
        		   dc.onFail();
        	   }
           }
           catch(Exception e)
           {
        	   //開始回撥
        	   dc.onFail();
           }       
        
	    }   
	    
	}

}
