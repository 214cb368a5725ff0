/*
 * Lists messages for the signed-in user. onCreate reads comid, iintid, iextid and uident from the
 * MYFARE_MOBILE preferences, picks a get_message.php query by uident and runs it through
 * RemoteProc. The reply reaches callback.OnSuccess, which rebuilds mList, the list shared with
 * SpecialAdapter, and refreshes the ListView. Tapping a row cancels the notification whose id came
 * in the launching intent's "notify" extra. A null or empty reply, or any exception while handling
 * it, ends in onFail's connection alert.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class Myfare_message extends Activity 
{
    /**
     * Scratch field: each row gets a fresh map before it is added to mList, so earlier entries are
     * not overwritten.
     */
    private HashMap<String, String> item;
    /**
     * Backing list handed to SpecialAdapter in onCreate. It is changed in place and never
     * reassigned, so the adapter keeps seeing it, and every change must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String,String>>();
    private ListView mListView;
    private SpecialAdapter mSimpleAdapter;
    private static String NOTIFY_KEY = "myfare_notify";
    /**
     * uname holds the stored iextid value and is sent as iintid when uident is 1 to 4.
     */
    public String uname = "";
    public String upass = "";
    public String iintid = "";
    public String comid = "";
    public String uident = "";
    
    HttpCallback callback = new HttpCallback()
	{
		@Override
		public void OnSuccess(String result) throws JSONException 
		{
			// Clearing and redrawing before parsing means a reply that fails to parse shows a
			// fresh list rather than the previous one.
			mList.clear();
			mSimpleAdapter.notifyDataSetChanged();
			JSONObject mParent = new JSONObject(result);
			String func = mParent.getString("func");
			if(func.equals("msg"))
			{
				JSONArray array = new JSONArray(mParent.getString("data"));
				for (int i=0; i < array.length(); i++) 
				{
	                JSONObject row = array.getJSONObject(i);
	                item = new HashMap<String,String>();
	                // Each row must have all seven keys. A missing one throws JSONException,
	                // leaving only the rows added so far in mList.
	                item.put("id", row.getString("id"));
	                item.put("title", row.getString("title"));
	                item.put("context", row.getString("context"));
	                item.put("longtext", row.getString("longtext"));
	                item.put("create_date", row.getString("create_date"));
	                item.put("send_date", row.getString("send_date"));
	                item.put("is_read", row.getString("is_read"));
                	
	                mList.add(item);
				}
				mSimpleAdapter.notifyDataSetChanged();
				
			}
				
		}

		@Override
		public void onFail()
		{
			ShowDialog("系統提示", "無法連線請確認網路連線!");
		}
	};
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_message);
        
        SharedPreferences preferences = getSharedPreferences("MYFARE_MOBILE", Activity.MODE_PRIVATE);
		comid = preferences.getString("comid", "");
		iintid = preferences.getString("iintid", "");
		uname = preferences.getString("iextid", "");
		uident = preferences.getString("uident", "");
        
        mListView = (ListView) findViewById(R.id.main_message_listview1);

        // Only title, create_date and longtext are bound to the three text views of
        // main_message_list. The other keys are kept in each map but not shown.
        mSimpleAdapter = new SpecialAdapter(this, mList, R.layout.main_message_list, new String[] { "title", "create_date", "longtext" }, 
            new int[] { R.id.main_message_list_textView1,R.id.main_message_list_textView2,R.id.main_message_list_textView3, });

        mListView.setItemsCanFocus(true);
        mListView.setAdapter(mSimpleAdapter);

        mListView.setTextFilterEnabled(true);
        
        // uident holds one value, so at most one branch runs and execute is called at most once,
        // as AsyncTask requires. If uident is none of "0" to "4", for example the empty default,
        // no request is sent and the list stays empty.
        RemoteProc task;
        task = new RemoteProc(this, callback);
		// uident "0" sends the iintid preference with type=1. "1" and "2" send uname with type=1
		// and ident 0 or 1. "3" and "4" build identical type=4 URLs.
		if(uident.equals("0")) 
		{
			task.execute(new String[] { MyfareStartup.location_str + "/mobile_and/get_message.php" + "?comid=" + comid.trim() + "&iintid=" + iintid.trim() + "&type=1" });
		}
		if(uident.equals("1")) 
		{
			task.execute(new String[] { MyfareStartup.location_str + "/mobile_and/get_message.php" + "?comid=" + comid.trim() + "&iintid=" + uname.trim() + "&type=1&ident=0" });
		}
		if(uident.equals("2")) 
		{
			task.execute(new String[] { MyfareStartup.location_str + "/mobile_and/get_message.php" + "?comid=" + comid.trim() + "&iintid=" + uname.trim() + "&type=1&ident=1" });
		}
		if(uident.equals("3")) 
		{
			task.execute(new String[] { MyfareStartup.location_str + "/mobile_and/get_message.php" + "?comid=" + comid.trim() + "&iintid=" + uname.trim() + "&type=4" });
		}
		if(uident.equals("4")) 
		{
			task.execute(new String[] { MyfareStartup.location_str + "/mobile_and/get_message.php" + "?comid=" + comid.trim() + "&iintid=" + uname.trim() + "&type=4" });
		}

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView parent, View v, int position, long id) 
            {
            	// The item is the HashMap stored in mList at that position, since the adapter is
            	// backed by mList.
            	HashMap<String, String> row = (HashMap<String, String>) parent.getItemAtPosition(position);
            	String title =  row.get("title");
            	String longtext = row.get("longtext");
            	
            	Intent i = Myfare_message.this.getIntent(); 
                // The notification id is read from the launching intent on every tap.
                int notifyId = i.getIntExtra("notify", 0); 
                // 0 is the default when the extra is absent, so a notification is cancelled only
                // when the activity was opened with a "notify" id.
                if (notifyId != 0) 
                { 
                	NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                	nm.cancel(notifyId); 
                }
                
                
            }
            
        });
        
	}
    
    /**
     * Any exception while building or showing the alert is swallowed without logging.
     */
    public void ShowDialog(String title,String msg)
	 {
	  try
	  {
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		     builder.setTitle(title.toString());
		     builder.setMessage(msg.toString());
		     builder.setPositiveButton("確定", new DialogInterface.OnClickListener()
		     {
		      
		      @Override
		      public void onClick(DialogInterface dialog, int which)
		      {
		       
		      } 
		     }); 
		     builder.show();
	  }
	  catch(Exception ex){ }
	 }
    
    public void doVibrate(int state)
    {
    	Vibrator vibrator = (Vibrator)getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    	switch(state)
    	{
    		case 1:
    		break;
    	}
    }
    
    /**
     * Each resume and pause is reported to MyfareApp, keeping the calls paired with the lifecycle.
     */
    @Override
	 protected void onResume()
	 {
	  super.onResume();
	  MyfareApp.activityResumed();
	 }

	 @Override
	 protected void onPause()
	 {
	  super.onPause();
	  MyfareApp.activityPaused();
	 }
	
	public class RemoteProc extends AsyncTask<String, String, String> 
	{
	    	private ProgressDialog mProgressDialog;
	    	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	    	HttpCallback callback = null;
		
	    	private Context context;
	    
	    	public RemoteProc(Context con,HttpCallback callBack)
	    	{
	    		this.context = con;
	    		this.callback = callBack;
	    		mProgressDialog = new ProgressDialog(con);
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
	    	protected String doInBackground(String... f_url) 
	    	{
	    		// A failed request is only logged here, with no alert. Its null result then
	    		// reaches onPostExecute, which reports it through onFail.
	    		HttpGet requestMethod = new HttpGet(f_url[0].trim());
	    		String result = null;
	    		DefaultHttpClient httpClient = new DefaultHttpClient();
	    		try
	    		{
	    			HttpResponse mResponse = httpClient.execute(requestMethod);
	    			// Any status other than 200 leaves result null.
	    			if (mResponse.getStatusLine().getStatusCode() == 200) 
	    			{
	    				result = EntityUtils.toString(mResponse.getEntity());
	    			}
	    		}
	    		catch (Exception e)
	    		{
	    			e.printStackTrace();
	    		}
	    		finally
	    		{
	    			// The client is created per request, so its connection manager is shut down on
	    			// every path.
	    			httpClient.getConnectionManager().shutdown();
	    		}
	    		return result;
	    	}
	    
	    	protected void onProgressUpdate(String... progress)
	    	{
	    		mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	    	}
	    
	    	@Override
	    	protected void onPostExecute(String result)
	    	{
	    		try
	    		{
	    			// Dismissal has its own try, so a failure here does not stop the reply from
	    			// being handled.
	    			mProgressDialog.dismiss();
	    			mProgressDialog = null;
	    		}
	    		catch (Exception localException) { }

	    		try
	    		{
	    			// A null result throws here, and the outer catch calls onFail.
	    			if (!result.equals(""))
	    			{
	    				// A JSONException from a malformed reply is logged, the list is redrawn
	    				// and onFail is called.
	    				try { callback.OnSuccess(result); } catch (JSONException e) { e.printStackTrace(); mSimpleAdapter.notifyDataSetChanged(); callback.onFail(); }
	    			}
	    			else// 回來沒資料
	    			{
	    				callback.onFail();
	    			}
	    		} catch (Exception localException) { callback.onFail(); }
	    	}
	}
	
	/**
	 * Subclasses SimpleAdapter over mList. getView returns SimpleAdapter's bound view for the
	 * position unchanged.
	 */
	public class SpecialAdapter extends SimpleAdapter
    {  
        private int[] colors = new int[] { 0x00000000, 0xd0FF0000 }; 
        public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to)  
        {  
            super(context, items, resource, from, to);  
        }  
     
        @SuppressWarnings("rawtypes")
		@Override  
        public View getView(int position, View convertView, ViewGroup parent)  
        {   
            View view = super.getView(position, convertView, parent);   
            
            // position indexes mList directly, which matches the adapter's rows only because the
            // adapter was built on the same list.
            final HashMap row = (HashMap)(mList.get(position));
           
            return view;  
        }  
    }
	
}
