/*
 * Shows a list of records with type, date, time, point and result columns for the user saved in
 * preferences. onCreate reads the stored id and encoded password and starts a RemoteProc request
 * that returns comid and iintid. The shared callback stores those ids and requests the list, and
 * the list response replaces the rows in mList and refreshes the adapter. Each RemoteProc shows a
 * progress dialog, fetches its URL on a background thread, then passes the body to callback or
 * reports a failure in a dialog. The load-more button works only after the ids have arrived.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import it.sauronsoftware.base64.Base64;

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

public class Myfare_myinfo_ivalue extends Activity
{
	/**
	 * uname and upass come from preferences in onCreate. comid and iintid stay null until the
	 * "iintid" response is handled, and the load-more button checks them for that reason.
	 */
	public String uname,upass,comid,iintid;
	/**
	 * page is the end index sent with every list request. It starts at 4 and grows by 4 on each
	 * load-more press.
	 */
	public int threadid,page;
	public Context cont;
	/**
	 * This is the same list object the adapter was built with, so clearing it or adding to it and
	 * then calling notifyDataSetChanged updates the ListView.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	/**
	 * Scratch reference; callback assigns a new map to it for each row it builds.
	 */
	private HashMap<String, String> item;
	private SpecialAdapter mSimpleAdapter;
	private ListView  mListView;
	private ImageView imageButton1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_myinfo_ivalue);
        
        ((Button)this.findViewById(R.id.loadMoreButton)).setOnClickListener(
      	      new View.OnClickListener()
      	      {
      	         public void onClick(View view)
      	         {
      	        	// Without the ids from the first response there is no valid list request to
      	        	// make, so the press does nothing.
      	        	if (comid == null || iintid == null) {
      	        		return;
      	        	}
      	        	// Example: the first load asks for start=0 and end=4. One press makes page 8
      	        	// and asks for start=0 and end=8, so the whole range is fetched again instead
      	        	// of being appended.
      	        	Myfare_myinfo_ivalue.this.page = Myfare_myinfo_ivalue.this.page+4;
      	        	// Emptying the view before the request keeps old rows from showing while it
      	        	// runs. callback clears mList again before filling it.
      	        	mList.clear();
      	        	mSimpleAdapter.notifyDataSetChanged();
      	        	getData(MyfareStartup.location_str+"/mobile_and/get_newivalue_limit.php?curr_comid="+comid.trim()+"&iintid="+iintid.trim()+"&start="+"0"+"&end="+page);  
      	         }
      	      }
      	    );
        //preferences recover
	        cont = this;
	        threadid = 0;
	        // Missing keys give empty strings, and those are sent in the first request as they
	        // are.
	        SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
	        this.uname = settings.getString("iextid","");
	        this.upass = settings.getString("iextpasswd", "");
	        // page must be set before the request below, because callback reads it when it builds
	        // the list URL.
	        this.page = 4;
        //返回
        imageButton1 = (ImageView) findViewById(R.id.imageButton1);
        imageButton1.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
    			Myfare_myinfo_ivalue.this.finish();
		    }
        });
        
        mListView = (ListView) findViewById(R.id.main_myinfo_ivalue_listview1);
        
        // The five keys map by position to the five text views of each row.
        mSimpleAdapter = new SpecialAdapter(this,mList, R.layout.main_myinfo_ivalue_list,
        					new String[] {"type", "date", "time", "point","result"}, 
        					new int[] { 	R.id.main_myinfo_ivalue_list_textView1,
        									R.id.main_myinfo_ivalue_list_textView2,
        									R.id.main_myinfo_ivalue_list_textView3, 
        									R.id.main_myinfo_ivalue_list_textView4,
        									R.id.main_myinfo_ivalue_list_textView5});
        mListView.setItemsCanFocus(true);
        mListView.setAdapter(mSimpleAdapter);
        mListView.setTextFilterEnabled(true);
        // The password is stored Base64-encoded, so it is decoded and then URL-encoded into the
        // query. The reply, with func "iintid", makes callback issue the first list request.
        new RemoteProc(this, callback).execute(new String[] {MyfareStartup.location_str+"/mobile_and/get_iintid.php?iextid="+Uri.encode(uname.trim())+"&passwd="+Uri.encode(Base64.decode(upass.trim()))});
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> av,
		            View v, int position, long id) {
		    	try 
		    	{
			        final HashMap<String, String> item = (HashMap<String, String>) av.getItemAtPosition(position);
			        final String value 	= item.get("id");
			        final String stat 	= item.get("stat");
		    	} catch (Exception e) {
		    	}

		    }
        });
  }
    
	public class SpecialAdapter extends SimpleAdapter {
        private int[] colors = new int[] { 0xd00000ff, 0xd0ff0000 };
        public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
            super(context, items, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            HashMap<String,String> tmpHashMap = mList.get(position);
            return view;
        }
    }
	
    /**
     * Dispatches on the response's "func" field. "ivalue" replaces the rows, "iintid" stores the
     * ids and chains the list request, and any other value is ignored. A body without "func"
     * throws JSONException, which RemoteProc only prints.
     */
    HttpCallback callback=new HttpCallback() {
        @Override
        public void OnSuccess(String result) throws JSONException {
        	mList.clear();
			JSONObject jsonObj = new JSONObject(result);
			String func = jsonObj.getString("func");
			
			if(func.equals("ivalue")) {
				// Reading data with getString and then parsing it accepts data sent either as a
				// JSON array or as a string that holds one.
				JSONArray  json = new JSONArray(jsonObj.getString("data"));
		        for (int i = 0; i < json.length(); i++)
		            {
		            JSONObject json_data = json.getJSONObject(i);
		            item 	= new HashMap<String, String>();
		            item.put("type", json_data.getString("type"));
		            item.put("date", json_data.getString("date"));
		            item.put("time", json_data.getString("time"));
		            item.put("point", json_data.getString("point"));
		            item.put("result", json_data.getString("result"));
		            item.put("none", "");
		            mList.add(item);
		            }
		        mSimpleAdapter.notifyDataSetChanged();
			} else if (func.equals("iintid")) {
				comid 	= jsonObj.getString("comid");
				iintid	= jsonObj.getString("iintid");
				// cont is used because inside this anonymous class `this` is the callback, not the
				// activity. The URL uses page as it is at this moment.
				new RemoteProc(cont, callback).execute(new String[] {MyfareStartup.location_str+"/mobile_and/get_newivalue_limit.php?curr_comid="+comid.trim()+"&iintid="+iintid.trim()+"&start="+"0"+"&end="+page});
			}
        }
        @Override
        public void onFail() {
        	// Called by RemoteProc on an empty body, a null result or any non-JSON exception.
        	ShowDialog("系統提示","無法連線請確認網路連線!");
        }
     };    
     /**
      * One instance serves one request, since an AsyncTask can be executed only once. getData and
      * the callback each create a new one.
      */
     public class RemoteProc extends AsyncTask<String,String,String> {
        private Context context;
        private ProgressDialog mProgressDialog;
        public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
        HttpCallback callback = null;
 
        public RemoteProc (Context context, HttpCallback callback) {
            this.context = context;
            this.callback = callback;
            // The dialog is built in the constructor, which runs on the UI thread, and is shown in
            // onPreExecute before the background work starts.
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage("處理中...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // A cancelable dialog can be dismissed by the user, but that does not stop the request
            // or the callback.
            mProgressDialog.setCancelable(true);
        }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressDialog.show();
            }
        //背景執行
            @Override
            protected String doInBackground(String... params) {
                String getUrl = params[0].trim();
                HttpGet httpGet = new HttpGet(getUrl);
                HttpResponse httpResponse = null;
                String strResult = null;

                DefaultHttpClient client = new DefaultHttpClient();
                try {
                    httpResponse = client.execute(httpGet);
                    // Any status other than 200 leaves strResult null. That null is treated as a
                    // failure in onPostExecute.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        strResult = EntityUtils.toString(httpResponse.getEntity());
                    } 
                    
                }catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so the connections are released after success, a non-200 reply
                    // or an exception.
                    client.getConnectionManager().shutdown();
                }
                return strResult;
            }    

            @Override
          protected void onProgressUpdate(String... values) {
                mProgressDialog.setProgress(Integer.parseInt(values[0]));
            }

            @Override
            
            //停止執行
            protected void onPostExecute(String result) {
            	try
            	{
            		// Dismissing can throw once the activity's window is gone. The exception is
            		// ignored so the callback still runs.
            		mProgressDialog.dismiss();
            		mProgressDialog = null;
            	} catch (Exception e) {
            	}
                try {
                   // A null result throws NullPointerException here, and the outer catch turns it
                   // into onFail. An empty body also goes to onFail.
                   if (!result.equals("")) {
                       try {
                           // A JSONException from OnSuccess is only printed in this file, so the
                           // user sees no dialog for a malformed reply.
                           callback.OnSuccess(result);
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                   } else {
                	   callback.onFail();
                   }    
                } catch(Exception e) {
                	// Also catches runtime exceptions thrown inside OnSuccess, such as a failure
                	// when parsing a number.
                	callback.onFail();
                   }       
            }
        } 

     public void getData(String url) {
         new RemoteProc (this, callback).execute(new String[] {url});
     };
     
     /**
      * The dialog's only button closes it. Exceptions, for example when the activity is finishing,
      * are swallowed so a failed request never crashes the screen.
      */
     public void ShowDialog(String title,String msg)
     {
     	try {
     		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle(title.toString());
     		builder.setMessage(msg.toString());
     		builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
     			@Override
     			public void onClick(DialogInterface dialog, int which) {

     			}
     		});
     		builder.show();
     	} catch (Exception e) {
     	}
     }
     @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 	super.onActivityResult(requestCode, resultCode, data);
	 	// Whatever activity returns a result, this screen closes as well.
	 	Myfare_myinfo_ivalue.this.finish();
	}
     @Override
     protected void onResume() {
	     super.onResume();
	     // Paired with MyfareApp.activityPaused in onPause, so the two calls bracket the time this
	     // screen is in the foreground.
	     MyfareApp.activityResumed();
    }

    @Override
    protected void onPause() {
	     super.onPause();
	     MyfareApp.activityPaused();
    }
}
