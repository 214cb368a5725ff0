/*
 * Shows the weekdays, time and fleet passed in as intent extras, and sends them with the user's
 * remark as a recurring car booking to the portal's put_taxi_service.php. The button opens a chain
 * of dialogs, and the last OK builds an HTTP GET from stored preferences and these values.
 * RemoteProc runs that GET off the UI thread behind a progress dialog, then hands the body to an
 * HttpCallback that picks the failure or success dialog. The success dialog's OK opens
 * Myfare_butler_callcar and finishes with result 2, which makes the calling team screen finish as
 * well.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the values read in onCreate, which the nested dialog listeners read later when the booking
 * is sent.
 */
public class Myfare_butler_callcar_period_tag extends Activity {
	public String user_type;
	public String choice_week;
	public String choice_time;
	public String choice_car_name;
	public String station;
	public String comid;
	private HashMap<String, String> item;
	private ArrayList<HashMap<String,String>> mList = new ArrayList<HashMap<String,String>>();
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
	public String car_name="";
	public TextView text_date =null;
	public TextView text_car_name =null;
	/**
	 * Remark text; read once in onCreate and read again just before the request, so the sent value
	 * is what the field holds at that moment.
	 */
	public String edit_order_tag = "";
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_callcar_period_tag);
		// Missing keys fall back to "", so a device with no stored comid sends an empty comid
		// parameter.
		SharedPreferences settings= getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		this.user_type=settings.getString("uident","");
		this.comid=settings.getString("comid","");
		Intent it = this.getIntent();
        // The caller must supply these extras, as the team screen does; with no extras at all
        // getExtras() returns null and onCreate throws.
        this.choice_time = (String) it.getExtras().get("choice_time");
        this.choice_car_name = (String) it.getExtras().get("choice_car_name");		
        this.choice_week = (String) it.getExtras().get("choice_week");
        this.text_date=(TextView)findViewById(R.id.main_butler_callcar_period_tag_textView2);
        this.text_date.setText(this.choice_week);
        this.text_car_name=(TextView)findViewById(R.id.main_butler_callcar_period_tag_textView4);
        this.text_car_name.setText(this.choice_car_name);	
        final TextView Edit1 = (TextView) findViewById(R.id.main_butler_callcar_period_tag_Edit1);  
     	// The field's initial text; the booking sends the remark typed by then.
     	edit_order_tag = Edit1.getText().toString();
		ImageButton ib1 = (ImageButton)findViewById(R.id.main_butler_callcar_period_tag_imbtn1);  
		ib1.setOnClickListener(new ImageButton.OnClickListener(){						 
        	public void onClick(View v) {  
         	   Context mContext = Myfare_butler_callcar_period_tag.this;
               // Cancel closes the dialog and nothing is sent; only OK moves on to the start-day
               // notice.
               new AlertDialog.Builder(mContext).setTitle("系統提示").setMessage("系統將通知社區管理中心為您執行立即派車服務")
        	   .setNegativeButton("取消", new DialogInterface.OnClickListener(){
            			public void onClick(DialogInterface dialoginterface, int i){
            			}
        		})
        		.setPositiveButton("確定", new DialogInterface.OnClickListener(){
        			// Each OK opens the next dialog: confirmation, the start-day notice, then
        			// the booking is sent and success shown.
        			public void onClick(DialogInterface dialog, int i){
         	               final AlertDialog.Builder customBuilder = new AlertDialog.Builder(Myfare_butler_callcar_period_tag.this);
             	           customBuilder.setTitle("系統提示");
             			   customBuilder.setMessage("由於預約服務不提供當日預約，系統將會由您的下一個指定日開始執行。");
             			   customBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() { 
             			              public void onClick(DialogInterface dialog, int which) { 
             			                  Context mContext = Myfare_butler_callcar_period_tag.this; 
             			                  // This builder is the success dialog; it is shown only
             			                  // from OnSuccess after the server answers.
             			                  final AlertDialog.Builder customBuilder = new AlertDialog.Builder( mContext);
             			                  customBuilder.setTitle("系統提示");
             			                  customBuilder.setMessage("您的週期訂車服務已成功送出");
             			                  customBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
             			                        public void onClick(DialogInterface dialog, int which) { 
             	                                     // Result 2 is set before finish so the team screen,
             	                                     // which started this one with request code 0, also
             	                                     // closes.
             	                                     Intent intent = new Intent();
             	                       		         intent.setClass(Myfare_butler_callcar_period_tag.this, Myfare_butler_callcar.class);
             	                       		         startActivityForResult(intent, 0);
             	                       		         setResult(2);
             	                                     finish();
             			                         }
             			                    });  
         			                    // Sent as the one-off booking is, with the weekdays in the date's place in dt and the
         			                    // remark as typed now. The success dialog shows only when the portal took the booking.
         			                    SharedPreferences pref = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
         			                    edit_order_tag = Edit1.getText().toString();
         			                    try {
         			                        new RemoteProc(mContext, new HttpCallback() {
         			                            public void OnSuccess(String result) throws JSONException {
         			                                // A missing "stat" key makes getString throw
         			                                // JSONException, which RemoteProc turns into onFail,
         			                                // the network error dialog; only "0" counts as a
         			                                // rejected booking.
         			                                if (new JSONObject(result).getString("stat").equals("0")) {
         			                                    ShowDialog("系統提示", "預約失敗。");
         			                                } else {
         			                                    customBuilder.show();
         			                                }
         			                            }
         			                            public void onFail() {
         			                                ShowDialog("系統提示", "無法連線請確認網路連線!");
         			                            }
         			                        }).execute(MyfareStartup.location_str + "/mobile_and/put_taxi_service.php?p1=3&p2=2&comid=" + comid
         			                                + "&iintid=" + pref.getString("iintid", "") + "&hid=" + pref.getString("hid", "")
         			                                + "&rmk=" + URLEncoder.encode(edit_order_tag, "utf-8")
         			                                + "&tn=" + URLEncoder.encode(choice_car_name, "utf-8")
         			                                + "&dt=" + URLEncoder.encode(choice_week + " " + choice_time, "utf-8"));
         			                    } catch (UnsupportedEncodingException e) {
         			                        // Java platforms must support UTF-8, so this branch is
         			                        // not expected; if it ran, no request would be sent
         			                        // and no dialog shown.
         			                        e.printStackTrace();
         			                    }
         			                   }
             			              });  
         			    customBuilder.show();
        			}
            	})
        		.show();  						
        	}  
        });		
    }
	
	/**
	 * Behaves as a plain SimpleAdapter: getView returns the parent's row view unchanged.
	 */
	public class SpecialAdapter extends SimpleAdapter { 
	    private int[] colors = new int[] { 0xff, 0xd00000ff};


	    public SpecialAdapter(Context context,  
	            List<HashMap<String,String>> items, int resource,  
	            String[] from, int[] to ) { 
	    	        super( context,items, resource, from, to); 
	    } 
	  
	    public View getView( int position, View convertView, ViewGroup parent ) { 
	 
	        View mView = super.getView( position, convertView, parent ); 
	        HashMap<String, String> map = mList.get( position ); 
	        return mView; 
	    } 	 
	}
	
	/**
	 * One-button message dialog used for failures; any exception while building or showing it is
	 * swallowed, so the user then sees nothing.
	 */
	public void ShowDialog(String title, String Message){
    	try{	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title.toString());
        builder.setMessage(Message.toString());
        builder.setPositiveButton(getString(R.string.confirm), 
        new DialogInterface.OnClickListener(){       	
        	public void onClick(DialogInterface dialoginterface, int i){       		
        	}
        });
        builder.show();
    	}catch(Exception e){}
    }
	
	@Override	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
  	}
	
	/**
	 * Single-use task: an AsyncTask instance can run execute only once, so each request needs a
	 * new RemoteProc.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> { 
        public static final int DIALOG_DOWNLOAD_PROGRESS = 0; 

        private ProgressDialog mProgressDialog; 
	    HttpCallback dc = null;
	    private Context context;

        public RemoteProc(Context context,HttpCallback dc) { 
        	this.context = context;
        	this.dc = dc;
            mProgressDialog = new ProgressDialog(context); 
            mProgressDialog.setMessage("處理中..."); 
            mProgressDialog.setIndeterminate(false); 
            mProgressDialog.setMax(100); 
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
            // Back dismisses the progress dialog, but no cancel listener is set, so the request
            // keeps running and the callback still fires.
            mProgressDialog.setCancelable(true); 
        } 
  
        @Override 
        protected void onPreExecute() { 
            super.onPreExecute(); 
            mProgressDialog.show(); 
        } 
  
        @Override 
        protected String doInBackground(String... path) { 
        	String strRet = null;
            // Only the first argument is used; the URL must already be fully encoded.
            String url=path[0].trim();
            HttpGet httpRequest = new HttpGet(url);
            DefaultHttpClient httpClient=new DefaultHttpClient();
            try{
               HttpResponse httpResponse=httpClient.execute(httpRequest);
               // Any status other than 200, or an exception, leaves strRet null.
               if(httpResponse.getStatusLine().getStatusCode()==200){
                   strRet=EntityUtils.toString(httpResponse.getEntity());
               }               
            }catch(Exception e){
            	e.printStackTrace();
            } finally {
            	// Runs on every path, so the client's connections are released even after a
            	// failure.
            	httpClient.getConnectionManager().shutdown();
            }
			return strRet;
        } 
  
        @Override 
        protected void onProgressUpdate(String... progress) { 
            mProgressDialog.setProgress(Integer.parseInt(progress[0])); 
        } 
  
        @Override 
        protected void onPostExecute(String result) {
        	try{
	    		// Guarded because dismissing can throw if the window is already gone; the callback
	    		// still runs.
	    		mProgressDialog.dismiss(); 
	    		mProgressDialog=null;
        	}catch(Exception e){
        		
        	}
	    	try{	
	    		// A null result makes equals throw, and the outer catch routes it to onFail, as
	    		// the empty-body branch does; a JSONException or any other exception from
	    		// OnSuccess also ends in onFail.
	    		if(!result.equals("")){
	    			try {
				     		  dc.OnSuccess(result);
				        } catch (JSONException e) {
				        		e.printStackTrace();
				        		dc.onFail();
				        }
		    	   }else{
		    		   dc.onFail();		    	   	   
		    	  }
	    	  }catch(Exception e){
	    		  dc.onFail();
	    	  }
        } 
  
    
     }

}
