/*
 * Lists fee records for the user saved in preferences and opens receipt or payment pages in
 * Myfare_webView. onCreate reads the credentials and a saved xno7 value, resets those preference
 * keys, reads goback from the launching intent, and requests the fee list. The shared callback
 * dispatches on the response's func: "managefee" fills the rows, "rid" opens a receipt page and
 * "iintid" opens a payment page. Tapping a row chooses the next request by the row's stat. When an
 * opened page returns, this activity finishes.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

public class Myfare_myinfo_managefee extends Activity
{
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> item;
	private SpecialAdapter mSimpleAdapter;
	private ListView  mListView;
	/**
	 * Unlike the ivalue screen, upass is sent in the query exactly as stored, with no Base64
	 * decoding here.
	 */
	public String uname = "", upass="";
	//Get preference from last launch reading
    String savedXno7Title, savedXno7Text;
    String[] splitStringArray;
    /**
     * "0" makes the back key open MyfareActivity instead of simply returning. It is replaced by
     * the launching intent's "goback" extra.
     */
    private String goback = "0";
    /**
     * Stays 0 when xno7 is empty. Non-numeric text makes Integer.valueOf throw
     * NumberFormatException.
     */
    Integer savedXno7 = 0; 
	//menucheck
	public String checke="0";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_myinfo_managefee);
        SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
        uname = settings.getString("iextid", "");
  		upass = settings.getString("iextpasswd", "");
  		savedXno7Title = settings.getString("xno7t", "");
	    savedXno7Text = settings.getString("xno7", "");
	    if (savedXno7Text.equals("") || savedXno7Text.equals(null))
        	savedXno7Text = "";
        else
        	savedXno7 = Integer.valueOf(savedXno7Text);
	    
    	SharedPreferences settings1 = getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
		SharedPreferences.Editor editor = settings1.edit();
	    // Both keys are reset right after they are read, so a later launch sees "0" and "" unless
	    // something writes them again.
	    editor.putString("xno7", "0");
	    editor.putString("xno7t", "");
	    // Commit the edits!
	    editor.commit();
	    

	    //返回按鈕      
  		Intent intent = this.getIntent();       
        // The launching intent must carry extras with a "goback" entry. Without extras, getExtras
        // returns null and the next line throws.
        Bundle bundle = intent.getExtras();             
        goback = bundle.getString("goback");  
  		    
        mListView = (ListView) findViewById(R.id.main_myinfo_managefee_listview1);
        
	    LayoutInflater inflator=LayoutInflater.from(this);
        // The header view takes list position 0, so mList row i appears at position i+1. Tapping
        // the header gives a null item, and the exception that follows is swallowed by the catch.
        View headerView=inflator.inflate(R.layout.main_myinfo_managefee_list_title, null);
        mListView.addHeaderView(headerView);	    
        
        mSimpleAdapter = new SpecialAdapter(this,mList, R.layout.main_myinfo_managefee_list,
        					new String[] {"remark", "period", "amount", "remain","paid"}, 
        					new int[] { 	R.id.main_myinfo_managefee_list_textView1,
        									R.id.main_myinfo_managefee_list_textView2,
        									R.id.main_myinfo_managefee_list_textView3, 
        									R.id.main_myinfo_managefee_list_textView4,
        									R.id.main_myinfo_managefee_list_textView5});
        mListView.setItemsCanFocus(true);
        mListView.setAdapter(mSimpleAdapter);
        mListView.setTextFilterEnabled(true);
        // The first request. Its reply has func "managefee" and fills the list.
        getData(MyfareStartup.location_str+"/mobile_and/get_manage_fee.php?iextid="+Uri.encode(uname.trim())+"&passwd="+Uri.encode(upass.trim()));
        // Only the id is logged, not the password.
        Log.d("Myfare_myinfo_managefee",MyfareStartup.location_str+"/mobile_and/get_manage_fee.php?iextid="+uname.trim());
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> av,
		            View v, int position, long id) {
		    	try 
		    	{
			        final HashMap<String, String> item = (HashMap<String, String>) av.getItemAtPosition(position);
			        
			        final String value 	= item.get("id");
			        final String stat 	= item.get("stat");
			        // stat "1" asks for a receipt, with the row's cindex as cid, and the reply
			        // "rid" opens the receipt page. stat "0" asks for the ids, and the reply
			        // "iintid" opens the payment page. Any other stat does nothing.
			        if (stat.equals("1")) {
			        	getData(MyfareStartup.location_str+"/mobile_and/get_manage_fee_receipt.php?cid="+value.trim()+"&iextid="+Uri.encode(uname.trim())+"&passwd="+Uri.encode(upass.trim()));
			        } else if (stat.equals("0")) {
			        	getData(MyfareStartup.location_str+"/mobile_and/get_iintid.php?iextid="+Uri.encode(uname.trim())+"&passwd="+Uri.encode(upass.trim()));
			        }
		    	} catch (Exception e) {
		    	}

		    }
        });
     }
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
     	// Consumes the back key only when goback is "0". Otherwise the default back handling runs.
     	if ((keyCode == KeyEvent.KEYCODE_BACK) && goback.equals("0")) {
     		Intent in = new Intent(Myfare_myinfo_managefee.this, MyfareActivity.class);
     		startActivity(in);
     		finish();
     		return true;
     	}
     	return super.onKeyDown(keyCode, event);
     	
     }
	public class SpecialAdapter extends SimpleAdapter {
        /**
         * Rows with stat "1" get the first color, which has zero alpha and is therefore
         * transparent. Every other row gets the second, a translucent red.
         */
        private int[] colors = new int[] { 0x000000ff, 0xd0ff0000 };
        public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
            super(context, items, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // ListView wraps this adapter to make room for the header, so position here already
            // excludes the header and indexes mList directly. Every row built by callback has a
            // "stat" entry.
            HashMap<String,String> tmpHashMap = mList.get(position);
            String stat 	= tmpHashMap.get("stat");
			if (stat.equals("1")) {
				view.setBackgroundColor(colors[0]);
			} else {
				view.setBackgroundColor(colors[1]);
			}

            return view;
        }
    }
	
    HttpCallback callback=new HttpCallback() {
        @Override
        public void OnSuccess(String result) throws JSONException {
			// mList is cleared only for "managefee", so "rid" and "iintid" replies leave the
			// current rows in place.
			JSONObject jsonObj = new JSONObject(result);
			String func = jsonObj.getString("func");
			
			if(func.equals("managefee")) {
				JSONArray  json = new JSONArray(jsonObj.getString("data"));
				mList.clear();
		        for (int i = 0; i < json.length(); i++)
		            {
		            JSONObject json_data = json.getJSONObject(i);
		            item 	= new HashMap<String, String>();
		            item.put("id", json_data.getString("cindex"));
		            item.put("remark", json_data.getString("feename"));
		            item.put("amount", json_data.getString("amount"));
		            item.put("paid", json_data.getString("paid"));
		            // Example: sdate "2020-01-01" and edate "2020-12-31" are shown together as
		            // "2020-01-01~2020-12-31".
		            item.put("period", json_data.getString("sdate")+"~"+json_data.getString("edate"));
		            item.put("stat", json_data.getString("stat"));
		            
		            // Example: amount "1500" and paid "500" give a remain of "1000". Non-integer
		            // text throws NumberFormatException, which RemoteProc's outer catch reports
		            // through onFail.
		            int remainAmount = (Integer.parseInt(json_data.getString("amount").toString()) - Integer.parseInt(json_data.getString("paid")));
		            item.put("remain", String.valueOf(remainAmount));
		            
		            
		            mList.add(item);
		            }
		        mSimpleAdapter.notifyDataSetChanged();
			}
			else if(func.equals("rid")) {
				String comid 	= jsonObj.getString("comid");
				String rid	= jsonObj.getString("rid");
				Intent intent = new Intent();
				intent.setClass(Myfare_myinfo_managefee.this, Myfare_webView.class);
		        Bundle bundle = new Bundle();
		        bundle.putString("url", MyfareStartup.location_str+"/mobile_and/print_receipt.php?comid="+comid.trim()+"&rid="+rid.trim());
		        intent.putExtras(bundle);
		    	// Request code 0. When the receipt page returns, onActivityResult finishes this
		    	// screen.
		    	startActivityForResult(intent, 0);
			}
			else if (func.equals("iintid")) {
				String comid 	= jsonObj.getString("comid");
				String iintid	= jsonObj.getString("iintid");
				Intent intent = new Intent();
				intent.setClass(Myfare_myinfo_managefee.this, Myfare_webView.class);
		        Bundle bundle = new Bundle();
		        // The payment URL passes the ids from the reply. Myfare_webView reads it from the
		        // "url" extra.
		        bundle.putString("url", MyfareStartup.location_str+"/mobile_and/print_payment.php?curr_comid="+comid.trim()+"&iintid="+iintid.trim());
		        intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
        }
        @Override
        public void onFail() {
        	ShowDialog("系統提示","無法連線請確認網路連線!");
        }
     };    
     public class RemoteProc extends AsyncTask<String,String,String> {
        private Context context;
        private ProgressDialog mProgressDialog;
        public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
        HttpCallback callback = null;
 
        public RemoteProc (Context context, HttpCallback callback) {
            this.context = context;
            this.callback = callback;
            mProgressDialog = new ProgressDialog(context);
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
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        strResult = EntityUtils.toString(httpResponse.getEntity());
                    } 
                    
                }catch(Exception e) {
                    e.printStackTrace();
                } finally {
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
            		mProgressDialog.dismiss();
            		mProgressDialog = null;
            	} catch (Exception e) {
            	}
                try {
                   if (!result.equals("")) {
                       try {
                           callback.OnSuccess(result);
                       } catch (JSONException e) {
                           e.printStackTrace();
                           // After a malformed reply, the view is refreshed with whatever mList
                           // holds at that point, and the failure dialog is then shown.
                           mSimpleAdapter.notifyDataSetChanged();
                           callback.onFail();
                       }
                   } else {
                	   callback.onFail();
                   }    
                } catch(Exception e) {
                	// Also reached when result is null, which doInBackground returns for a non-200
                	// status or an exception.
                	callback.onFail();
                   }       
            }
        } 

     public void getData(String url) {
         new RemoteProc (this, callback).execute(new String[] {url});
     };
     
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
	 	// Any page opened for a result closes this screen when it returns.
	 	Myfare_myinfo_managefee.this.finish();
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
}
