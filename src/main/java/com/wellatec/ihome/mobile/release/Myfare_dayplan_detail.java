/*
 * Shows one day's list of plan entries fetched from a remote PHP service. The user can step to the
 * previous or next day, add an entry, delete one, or open the picture and result screens for a
 * row. Each request goes through RemoteProc or RemoteProc1, which run an HTTP GET off the UI
 * thread and pass the body to a callback: dc parses JSON into mList, and dc1 restarts the load
 * chain after a change. Start-up sends a login check; its "iintid" reply supplies comid and aname
 * and then triggers the day-plan request. The adapter reads mList and both sets of date fields to
 * decide which row buttons appear.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inner tasks, callbacks and adapter read and write this activity's fields directly, so they
 * all share one list, one set of credentials and one selected date.
 */
public class Myfare_dayplan_detail extends Activity {
	
    private ListView mListView;
    /**
     * Backing rows for the list. The adapter keeps a reference to this same list object, so
     * clearing or adding here changes what it shows once notifyDataSetChanged runs. Each row maps
     * string keys such as id, author, date, info, result, cost, pic1 to pic5, state and
     * next_year/next_month/next_day to string values.
     */
    private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
    private SpecialAdapter mSimpleAdapter;
    /**
     * Scratch reference used by dc while it builds rows; a new map is assigned for each JSON
     * element, so rows already added are not overwritten.
     */
    private HashMap<String, String> item = null;
    public String uname;
	public String upass;
	public String iintid;
	/**
	 * Starts as the value from preferences and is then replaced by the value in the "iintid"
	 * reply; every day-plan, add and delete URL is built from it.
	 */
	public String comid;
	public String aname;
	public Context cont;
	public String sthreadid;
	public int threadid;
	/**
	 * Today's date, captured once in onCreate, with the month zero-based as Calendar returns it;
	 * getView compares it with the selected date to classify that date as past, today or future.
	 */
	public int yy,mm,dd;
	/**
	 * The selected date. It starts equal to today and is moved one day at a time by the two
	 * buttons; the month is zero-based, so every label and URL adds 1 to it.
	 */
	public int yy1,mm1,dd1;

    
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main_dayplan_detail);
        
        cont=this;
        threadid=0;
        
        // Credentials and ids come from private shared preferences, and a missing key yields an
        // empty string rather than null, so the later trim calls do not fail on a fresh install.
        SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);          
        this.uname = settings.getString("username", "");
        this.upass = settings.getString("password", "");
        this.iintid = settings.getString("iintid", "");
        this.comid = settings.getString("comid", "");
        
        //DateTime
        Calendar c = Calendar.getInstance();
        yy = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so a month index of 0 here is the first month of the year.
        mm = c.get(Calendar.MONTH);
        dd = c.get(Calendar.DAY_OF_MONTH);
        yy1=yy;
        mm1=mm;
        dd1=dd;
        TextView cdate = (TextView)findViewById(R.id.main_dayplan_detail_cDate);
		// The label joins year, month+1 and day with dashes and no zero padding, so month index 0
		// and day 5 produce "…-1-5".
		cdate.setText(Integer.toString(yy1)+"-"+Integer.toString(mm1+1)+"-"+Integer.toString(dd1));
        
        mListView=(ListView) findViewById(R.id.main_dayplan_detail_listview1);

        // Keys in from pair up by position with the view ids in to; SpecialAdapter overrides
        // getView and fills these same views itself.
        String[] from = new String[] {"author","date","info","result"};
        int[] to = new int[] {R.id.main_dayplan_list_detail_textView1,R.id.main_dayplan_list_detail_textView2,R.id.main_dayplan_list_detail_textView3,R.id.main_dayplan_list_detail_textView4};
        mSimpleAdapter = new SpecialAdapter(this, mList, R.layout.main_dayplan_detail_list, from, to);        
        mListView.setItemsCanFocus(true);
        mListView.setAdapter(mSimpleAdapter);
        mListView.setTextFilterEnabled(true);
        
     	//網頁資料
		String url = MyfareStartup.location_str + "/mobile_and/checklogintype.php?iextid="+URLEncoder.encode(uname.trim())+"&passwd="+URLEncoder.encode(upass.trim())+"&ident="+1;
		// The first request is the login check with ident=1. Its reply carries func "iintid", and
		// dc answers that by requesting the plan for yy1/mm1/dd1, so the first list appears only
		// after two round trips.
		new RemoteProc(this, dc).execute(new String[] {url});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
       		@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
       			
			}
        });

		//===========================ACTION===========================
		      Button backButton = (Button) findViewById(R.id.main_dayplan_detail_btnPast);
		      // Moves the selected date back one day, refreshes the label, and requests that day's
		      // plan directly with the current comid, without repeating the login check.
		      backButton.setOnClickListener(new View.OnClickListener()
		      {
						@Override
						public void onClick(View v) {
							Calendar c1 = Calendar.getInstance();
							c1.set(Calendar.YEAR, yy1);
							c1.set(Calendar.MONTH, mm1);
							c1.set(Calendar.DAY_OF_MONTH, dd1);
							// Going through Calendar lets month and year boundaries roll over: day
							// 1 of month index 2 becomes the last day of month index 1, and day 1
							// of month index 0 becomes day 31 of month index 11 in the previous
							// year.
							c1.add(Calendar.DATE, -1);
							
							yy1=c1.get(Calendar.YEAR);
							mm1=c1.get(Calendar.MONTH);
							dd1=c1.get(Calendar.DAY_OF_MONTH);
					        TextView cdate = (TextView)findViewById(R.id.main_dayplan_detail_cDate);
							cdate.setText(Integer.toString(yy1)+"-"+Integer.toString(mm1+1)+"-"+Integer.toString(dd1));
							
							//網頁資料
							String url = MyfareStartup.location_str + "/mobile_and/get_day_plan.php?comid="+comid.trim()+"&yy="+Integer.toString(yy1)+"&mm="+Integer.toString(mm1+1)+"&dd="+Integer.toString(dd1);
							new RemoteProc(cont, dc).execute(new String[] {url});
						}
		    	
		      }
		      );
		      Button nextButton = (Button) findViewById(R.id.main_dayplan_detail_btnFuture);
		      // Mirror of the back button with +1 day; day 31 of month index 11 rolls over to day
		      // 1 of month index 0 in the next year.
		      nextButton.setOnClickListener(new View.OnClickListener()
		      {
						@Override
						public void onClick(View v) {
							Calendar c1 = Calendar.getInstance();
							c1.set(Calendar.YEAR, yy1);
							c1.set(Calendar.MONTH, mm1);
							c1.set(Calendar.DAY_OF_MONTH, dd1);
							c1.add(Calendar.DATE, 1);
							
							yy1=c1.get(Calendar.YEAR);
							mm1=c1.get(Calendar.MONTH);
							dd1=c1.get(Calendar.DAY_OF_MONTH);
					        TextView cdate = (TextView)findViewById(R.id.main_dayplan_detail_cDate);
							cdate.setText(Integer.toString(yy1)+"-"+Integer.toString(mm1+1)+"-"+Integer.toString(dd1));
							
							//網頁資料
							String url = MyfareStartup.location_str + "/mobile_and/get_day_plan.php?comid="+comid.trim()+"&yy="+Integer.toString(yy1)+"&mm="+Integer.toString(mm1+1)+"&dd="+Integer.toString(dd1);
							new RemoteProc(cont, dc).execute(new String[] {url});
						}                
		    	
		      }
		      );
		      
    }
    
    //===========================網頁資料=================
    public void getData(String url) {
		//網頁資料
		new RemoteProc(this, dc).execute(new String[]{url});
	}
    /**
     * Handles every successful reply and branches on its func field: "dayplan" rebuilds the list,
     * and "iintid" stores comid and aname and then chains the day-plan request. Any other func
     * value leaves the list cleared but does not notify the adapter.
     */
    HttpCallback dc = new HttpCallback() {
    	@Override
    	public void OnSuccess(String result) throws JSONException {
    		
    		
    		// Clearing runs before any parsing. If a reply fails partway, only the rows added
    		// before the error remain, and RemoteProc's JSONException handler refreshes the
    		// adapter to show that state.
    		mList.clear();
    		JSONObject jsonobject = new JSONObject(result);
    		
    		String func = jsonobject.getString("func");
    		if(func.equals("dayplan")){
    			
    			// The data value is read as text and parsed again as an array. A missing key in
    			// any element throws JSONException out of this method, which stops the loop at
    			// that element.
    			JSONArray jsonArray = new JSONArray(jsonobject.getString("data"));
        		for (int i = 0; i < jsonArray.length(); i++) {
        			JSONObject jsonObject = jsonArray.getJSONObject(i);
        			item = new HashMap<String, String>(); 
        			item.put("id", jsonObject.getString("id")); 
        			item.put("author", jsonObject.getString("author")); 
        			// The display date is joined as year-month-day from the three separate fields
        			// exactly as the server sends them, with no reformatting or padding.
        			item.put("date", jsonObject.getString("year")+"-"+jsonObject.getString("month")+"-"+jsonObject.getString("day"));
        			item.put("year", jsonObject.getString("year")); 
        			item.put("month", jsonObject.getString("month")); 
        			item.put("day", jsonObject.getString("day")); 
        			item.put("info", jsonObject.getString("info")); 
        			item.put("result", jsonObject.getString("result")); 
        			// The server's plan_cost key is stored under cost, which is the key getView
        			// reads.
        			item.put("cost", jsonObject.getString("plan_cost"));
        			item.put("pic1", jsonObject.getString("pic1")); 
        			item.put("pic2", jsonObject.getString("pic2")); 
        			item.put("pic3", jsonObject.getString("pic3")); 
        			item.put("pic4", jsonObject.getString("pic4")); 
        			item.put("pic5", jsonObject.getString("pic5")); 
        			item.put("state", jsonObject.getString("state")); 
        			// The next_* values may arrive as the literal text "null"; getView treats that
        			// the same as an empty string.
        			item.put("next_year", jsonObject.getString("next_year")); 
        			item.put("next_month", jsonObject.getString("next_month")); 
        			item.put("next_day", jsonObject.getString("next_day")); 
        			mList.add(item);
        		}

        		mSimpleAdapter.notifyDataSetChanged();
    		
    		}else if(func.equals("iintid")){
    			// These overwrite the values taken from preferences. aname is later passed to the
    			// result screen by each row's third button.
    			comid = jsonobject.getString("comid");
    			aname = jsonobject.getString("aname");
        		String url = MyfareStartup.location_str + "/mobile_and/get_day_plan.php?comid="+comid.trim()+"&yy="+Integer.toString(yy1)+"&mm="+Integer.toString(mm1+1)+"&dd="+Integer.toString(dd1);
    			new RemoteProc(cont, dc).execute(new String[] {url});
    		
    		}
    		
    	}

		@Override
		public void onFail() {
			// Reached when the request produced no usable body (empty, non-200 or failed) or when
			// handling the reply threw something other than JSONException.
			ShowDialog("系統提示", "無法連線請確認網路連線!");
		}
     
    };
    
    
    
    //==============跳出視窗==============    
    public void ShowDialog(String title, String msg) {
        // Any exception while building or showing the dialog is swallowed, so callers never see a
        // failure here; the single positive button only closes the dialog.
        try 
        {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                
                dialog.setTitle(title.toString());
                dialog.setMessage(msg.toString());
                
                dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {

                        }
                });
                
                dialog.show();
        } 
        catch (Exception err) {}
    }
	
	//========================返回資料========================
    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
            super.onActivityResult(arg0, arg1, arg2);

            // Only result code 10 from a child screen reloads the selected day. The request code
            // is not checked, so any child that returns 10 triggers the reload.
            if(arg1 == 10)
            {
        		//網頁資料
        		String url = MyfareStartup.location_str + "/mobile_and/get_day_plan.php?comid="+comid.trim()+"&yy="+Integer.toString(yy1)+"&mm="+Integer.toString(mm1+1)+"&dd="+Integer.toString(dd1);
    			new RemoteProc(cont, dc).execute(new String[] {url});
            }

    }
    
	
    
   //====================網頁資料====================
     public class RemoteProc1 extends AsyncTask<String, String, String> 
     {
     	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
     	/**
     	 * Callback this task reports to. Both call sites pass dc1, so a success here leads to a
     	 * fresh login check and then a reload.
     	 */
     	HttpCallback dc1=null;
     	private Context context;
         private ProgressDialog mProgressDialog;

     	//建構子
         public RemoteProc1(Context context,HttpCallback callback) {
             this.context = context;
             this.dc1=callback;
             
             // The progress dialog is built here and shown in onPreExecute. It can be dismissed
             // with back, but no listener cancels the task, so the request and callback still run.
             mProgressDialog = new ProgressDialog(this.context);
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

         @Override
         protected String doInBackground(String... params) {
        	 // Returns the body only for HTTP 200; any other status or any exception leaves
        	 // strResult null. Each task creates its own client and shuts its connection manager
        	 // down in finally.
        	 HttpGet httpRequest = new HttpGet(params[0].trim());
        	 String strResult = null;

         	   //取得HttpResponse    
         	   DefaultHttpClient client = new DefaultHttpClient();
         	   try 
         	   {
         	   		 HttpResponse httpResponse = client.execute(httpRequest);    	
     			   
     			   //若狀態碼為200 ok    
     			   if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)    
     			   {   
     				   
     				   strResult = EntityUtils.toString(httpResponse.getEntity());
     				   
     				
     				}    
     			} 
         	   catch (Exception e) 
         	   {
     				e.printStackTrace();

     			}
         	   finally
         	   {
     				client.getConnectionManager().shutdown();
     			}
             return strResult;
         }

         @Override
         protected void onProgressUpdate(String... progress) 
         {
             // setting progress percentage
             mProgressDialog.setProgress(Integer.parseInt(progress[0]));
         }

         @Override
         protected void onPostExecute(String result) 
         {
           try
           {
             // Dismissal is wrapped so that a dialog that is already gone cannot stop the callback
             // from running.
             mProgressDialog.dismiss();
             mProgressDialog=null;
           }
           catch(Exception e)
           {
           	
           }
           try
           {
	           // A null result makes equals throw NullPointerException, which the outer catch
	           // turns into onFail, so non-200 replies and network errors reach onFail just as an
	           // empty body does. A JSONException from the callback is only printed.
	           if(!result.equals(""))
	           {
	        	   try{
	        		   dc1.OnSuccess(result);
	        	   }catch(JSONException e){
	        		   e.printStackTrace();
	        	   }
	           }
	           else
	           {
	        	   dc1.onFail();
	           }
           }catch(Exception e){
        	   dc1.onFail();
           }

         }
     }
     
   //====================網頁資料====================
     public class RemoteProc extends AsyncTask<String, String, String> 
     {
     	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
     	/**
     	 * This field shadows the activity's dc, so the task reports to whichever callback was
     	 * passed to its constructor.
     	 */
     	HttpCallback dc=null;
     	private Context context;
         private ProgressDialog mProgressDialog;

     	//建構子
         public RemoteProc(Context context,HttpCallback callback) {
             this.context = context;
             this.dc=callback;
             
             // Same progress dialog setup as RemoteProc1: shown before the request starts and
             // dismissed before the callback runs.
             mProgressDialog = new ProgressDialog(this.context);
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

         @Override
         protected String doInBackground(String... params) {
        	 // Same request logic as RemoteProc1: the body is returned only on status 200, null
        	 // otherwise, and the client is shut down after every call.
        	 HttpGet httpRequest = new HttpGet(params[0].trim());
        	 String strResult = null;

         	   //取得HttpResponse    
         	   DefaultHttpClient client = new DefaultHttpClient();
         	   try 
         	   {
         	   		 HttpResponse httpResponse = client.execute(httpRequest);    	
     			   
     			   //若狀態碼為200 ok    
     			   if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)    
     			   {   
     				   
     				   strResult = EntityUtils.toString(httpResponse.getEntity());
     				   
     				
     				}    
     			} 
         	   catch (Exception e) 
         	   {
     				e.printStackTrace();

     			}
         	   finally
         	   {
     				client.getConnectionManager().shutdown();
     			}
             return strResult;
         }

         @Override
         protected void onProgressUpdate(String... progress) 
         {
             // setting progress percentage
             mProgressDialog.setProgress(Integer.parseInt(progress[0]));
         }

         @Override
         protected void onPostExecute(String result) 
         {
           try
           {
             mProgressDialog.dismiss();
             mProgressDialog=null;
           }
           catch(Exception e)
           {
           	
           }
           try
           {
	           // A null body throws here and lands in the outer catch, so every failed request
	           // ends in onFail.
	           if(!result.equals(""))
	           {
	        	   try{
	        		   dc.OnSuccess(result);
	        	   }catch(JSONException e){
	        		   e.printStackTrace();
	        		   // By the time a parse error arrives, dc has already cleared or partly
	        		   // refilled mList, so the adapter is refreshed to match what the list now
	        		   // holds.
	        		   mSimpleAdapter.notifyDataSetChanged();
	        	   }
	           }
	           else
	           {
	        	   dc.onFail();
	           }
           }catch(Exception e){
        	   dc.onFail();
           }

         }
     }
 
     /**
      * Builds each row by hand instead of relying on SimpleAdapter's own binding. It reads the
      * shared list passed to its constructor and uses the activity's date fields to decide which
      * buttons a row shows.
      */
     public class SpecialAdapter extends SimpleAdapter {
         private int[] colors = new int[] { android.graphics.Color.TRANSPARENT, 0xd0ff0000 };
         LayoutInflater mInflater;
         Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
         
         private List<? extends Map<String, ?>> data;
         public SpecialAdapter(Context context, List<? extends Map<String, ?>> data,
                 int resource, String[] from, int[] to) {
             super(context, data, resource, from, to);
             mInflater = LayoutInflater.from(context);
             // Stores the same list object as mList, so getCount follows mList's size after every
             // clear and refill.
             this.data = data;
        
         }

         @Override
         public int getCount() {
             return data.size();
         }

         @Override
         public Object getItem(int position) {
             // Returns the position number itself rather than the row map; getItemId does the
             // same.
             return position;
         }

         @Override
         public long getItemId(int position) {
             return position;
         }

         @Override
         public View getView(int position, View convertView, ViewGroup parent) {
            	 // Inflates a fresh row on every call and ignores convertView, so each call
            	 // attaches new listeners and starts new downloads for that row's pictures.
            	 View v = mInflater.inflate(R.layout.main_dayplan_detail_list, null);              
	 			  //TextView 1
	 			  TextView txt1 = (TextView)v.findViewById(R.id.main_dayplan_list_detail_textView1);
	 			  txt1.setText(data.get(position).get("author").toString());
	 			//TextView 2
	 			  TextView txt2 = (TextView)v.findViewById(R.id.main_dayplan_list_detail_textView2);
	 			  txt2.setText(data.get(position).get("date").toString());
	 			  TextView txt3 = (TextView)v.findViewById(R.id.main_dayplan_list_detail_textView3);
	 			  String html = "";
	 			  // A result that is empty or the literal text "null" counts as no result, and the
	 			  // text then shows only the state tag and the info. State "1" selects the first
	 			  // tag; any other value selects the second.
	 			  if(data.get(position).get("result").toString().isEmpty()||data.get(position).get("result").toString().equals("")||data.get(position).get("result").toString().equals("null")){
	 				 if(data.get(position).get("state").toString().equals("1")){
	 					 html = "[已完成]\n"+data.get(position).get("info").toString();
	 				 }else{
	 					 html = "[未完成]\n"+data.get(position).get("info").toString();
	 				 }
	 			  }else{
	 				 if(data.get(position).get("state").toString().equals("1")){
	 					 // When a result exists, the cost is appended below the info.
	 					 html = "[已完成]\n"+data.get(position).get("info").toString()+"\n花費金額:\n"+data.get(position).get("cost").toString();
	 				 }else{
	 					 html = "[未完成]\n"+data.get(position).get("info").toString()+"\n花費金額:\n"+data.get(position).get("cost").toString();
	 				 }
	 				 
	 				// The next date is appended only when next_year is non-empty and not "null",
	 				// formatted as next_year/next_month/next_day.
	 				if(data.get(position).get("next_year").toString().isEmpty()||data.get(position).get("next_year").toString().equals("")||data.get(position).get("next_year").toString().equals("null")){
	 				 }else{
	 					 html = html+"\n下次完成日期:\n"+data.get(position).get("next_year").toString()+"/"+data.get(position).get("next_month").toString()+"/"+data.get(position).get("next_day").toString();
	 				 }
	 				 
	 			  }
	 			  
	 			  txt3.setText(html);	 			  
	 			  TextView txt4 = (TextView)v.findViewById(R.id.main_dayplan_list_detail_textView4);
	 			  // When the result is empty or "null", this view keeps whatever text its layout
	 			  // gives it.
	 			  if(data.get(position).get("result").toString().isEmpty()||data.get(position).get("result").toString().equals("null")){
	 			 
	 			  }else{
	 				 txt4.setText("執行結果:\n"+data.get(position).get("result").toString());
	 			  }
	 			 // A picture slot is loaded only when its name is non-empty and not "null". The
	 			 // full URL is stored as the view's tag, and DownloadImageTask reads that tag on
	 			 // its background thread.
	 			 if(data.get(position).get("pic1").toString().isEmpty()||data.get(position).get("pic1").toString().equals("")||data.get(position).get("pic1").toString().equals("null")){
	            	 
	             }else{
		         	 ImageView img1 = (ImageView) v.findViewById(R.id.main_dayplan_list_detail_pic1);
		             img1.setTag(MyfareStartup.location_str + "/web_plan/"+data.get(position).get("pic1").toString().trim());
		 			 new DownloadImageTask().execute(img1);
	             }
	 			 if(data.get(position).get("pic2").toString().isEmpty()||data.get(position).get("pic2").toString().equals("")||data.get(position).get("pic2").toString().equals("null")){
	            	 
	             }else{
		         	 ImageView img2 = (ImageView) v.findViewById(R.id.main_dayplan_list_detail_pic2);
		             img2.setTag(MyfareStartup.location_str + "/web_plan/"+data.get(position).get("pic2").toString());
		 			 new DownloadImageTask().execute(img2);
	             }
	 			if(data.get(position).get("pic3").toString().isEmpty()||data.get(position).get("pic3").toString().equals("")||data.get(position).get("pic3").toString().equals("null")){
	            	 
	             }else{
		         	 ImageView img3 = (ImageView) v.findViewById(R.id.main_dayplan_list_detail_pic3);
		             img3.setTag(MyfareStartup.location_str + "/web_plan/"+data.get(position).get("pic3").toString().trim().trim());
		 			 new DownloadImageTask().execute(img3);
	             }
	 			if(data.get(position).get("pic4").toString().isEmpty()||data.get(position).get("pic4").toString().equals("")||data.get(position).get("pic4").toString().equals("null")){
	            	 
	             }else{
		         	 ImageView img4 = (ImageView) v.findViewById(R.id.main_dayplan_list_detail_pic4);
		             img4.setTag(MyfareStartup.location_str + "/web_plan/"+data.get(position).get("pic4").toString());
		 			 new DownloadImageTask().execute(img4);
	             }
	 			if(data.get(position).get("pic5").toString().isEmpty()||data.get(position).get("pic5").toString().equals("")||data.get(position).get("pic5").toString().equals("null")){
	            	 
	             }else{
		         	 ImageView img5 = (ImageView) v.findViewById(R.id.main_dayplan_list_detail_pic5);
		             img5.setTag(MyfareStartup.location_str + "/web_plan/"+data.get(position).get("pic5").toString().trim());
		 			 new DownloadImageTask().execute(img5);
	             }
	 			  
	 			  // Each button captures this row's id: the first opens the picture screen, the
	 			  // second sends a delete, and the third opens the result screen with aname and
	 			  // info.
	 			  Button ItemButton1 = (Button)v.findViewById(R.id.main_dayplan_detail_list_btn1);
	 			  ItemButton1.setOnClickListener(new ItemButton_Click_Pic(data.get(position).get("id").toString()));
	 			  Button ItemButton2 = (Button)v.findViewById(R.id.main_dayplan_detail_list_btn2);
	 			  ItemButton2.setOnClickListener(new ItemButton_Click_Del(data.get(position).get("id").toString()));
	 			  Button ItemButton3 = (Button)v.findViewById(R.id.main_dayplan_detail_list_btn3);
	 			  ItemButton3.setOnClickListener(new ItemButton_Click_Result(data.get(position).get("id").toString(),aname,data.get(position).get("info").toString()));
	 			  
	 			 
	 			  
	 			 if((data.get(position).get("result").toString().isEmpty())||(data.get(position).get("result").toString().equals("")||(data.get(position).get("result").toString().equals("null")))){
		 			    
	 				 ItemButton2.setVisibility(Button.VISIBLE);
	 				 ItemButton3.setVisibility(Button.VISIBLE);
	 			 }else{
	 				 ItemButton2.setVisibility(Button.GONE);
	 				 ItemButton3.setVisibility(Button.GONE);
	 			 }
	 			 
	 			 Calendar c1 = Calendar.getInstance();
	 			 Calendar c2 = Calendar.getInstance();
	 			 c1.set(Calendar.YEAR, yy1);
	 			 c1.set(Calendar.MONTH, mm1);
	 			 c1.set(Calendar.DAY_OF_MONTH, dd1);
	 			 
	 			 c2.set(Calendar.YEAR, yy);
	 			 c2.set(Calendar.MONTH, mm);
	 			 c2.set(Calendar.DAY_OF_MONTH, dd);
	 			 
	 			 long mTime1 = c2.getTimeInMillis(); 
	 			 long mTime2 = c1.getTimeInMillis(); 
	 			 
	 			 // Handles a selected day before today: an earlier year, an earlier month in the
	 			 // same year, or an earlier day in the same month. Only the picture button stays
	 			 // visible. Both sides use zero-based months, so the comparison matches Calendar's
	 			 // fields.
	 			 if((yy1<yy)||((yy1==yy)&&(mm1<mm))||((yy1==yy)&&(mm1<=mm)&&(dd1<dd))){
	 				 Log.d("", "<0");
	 				 ItemButton1.setVisibility(Button.VISIBLE);
	 				 ItemButton2.setVisibility(Button.GONE);
	 				 ItemButton3.setVisibility(Button.GONE);
	 			 }else if((yy==yy1)&&(mm==mm1)&&(dd==dd1)){
	 				 Log.d("", "=0");
	 				 if(data.get(position).get("next_year").toString().isEmpty()||data.get(position).get("next_year").toString().equals("")||data.get(position).get("next_year").toString().equals("null")){
	 					if(data.get(position).get("state").toString().equals("0")){
			 				 ItemButton1.setVisibility(Button.VISIBLE);
			 				 ItemButton2.setVisibility(Button.VISIBLE);
			 				 ItemButton3.setVisibility(Button.VISIBLE);
			 			 }else{
			 				 ItemButton1.setVisibility(Button.VISIBLE);
			 				 ItemButton2.setVisibility(Button.GONE);
			 				 ItemButton3.setVisibility(Button.GONE);
			 			 }
	 				 }else{
	 					 ItemButton1.setVisibility(Button.VISIBLE);
	 					 ItemButton2.setVisibility(Button.GONE);
		 				 ItemButton3.setVisibility(Button.GONE);
	 				 }
	 				 
	 			 }else{
	 				 // Handles future days: all three buttons are hidden, so no action can be
	 				 // taken on rows there.
	 				 Log.d("", ">0");
	 				 ItemButton1.setVisibility(Button.GONE);
	 				 ItemButton2.setVisibility(Button.GONE);
	 				 ItemButton3.setVisibility(Button.GONE);
	 			 }
           
             return v;
         }
         
         /**
          * Sends the delete through RemoteProc1 with dc1. A success reruns the login check, which
          * reloads the selected day.
          */
         class ItemButton_Click_Del implements View.OnClickListener{
      	   private String id;

      	        //Adapter中的按鈕Listener
      	        ItemButton_Click_Del(String itemIndex){
      	               
      	        	id=itemIndex;
      	        }
      	        
      	        public void onClick(View v)
      	        {

      	                // The id is trimmed and appended as the only query parameter.
      	                String apistr = MyfareStartup.location_str + "/mobile_and/del_day_plan.php?id="+id.trim();
      	                new RemoteProc1(cont, dc1).execute(new String[] {apistr});
      	           
      	        }

       }
         
         /**
          * Opens the picture screen with the row id under request code 1. On return, only a result
          * code of 10 reloads the list.
          */
         class ItemButton_Click_Pic implements View.OnClickListener{
      	   private String id;

      	        //Adapter中的按鈕Listener
      	        ItemButton_Click_Pic(String itemIndex){
      	               
      	        	id=itemIndex;
      	        }
      	        
      	        public void onClick(View v)
      	        {

      	                
      	        	Intent intent = new Intent(); 		
      	   		  	intent.setClass(Myfare_dayplan_detail.this, com.wellatec.ihome.mobile.release.Myfare_dayplan_detail_pic.class); 		
      	   		  	Bundle bundle = new Bundle(); 		
      	   		  	bundle.putString("id", id);
      	   		  	intent.putExtras(bundle); 		
      	   		  	startActivityForResult(intent,1);    
      	           
      	        }

       }
         
         /**
          * Carries the id, aname and info captured when getView built the row, so a later change
          * to the activity's aname does not reach buttons already created.
          */
         class ItemButton_Click_Result implements View.OnClickListener{
           	   private String id;
           	   private String info;
           	   private String aname;

           	        //Adapter中的按鈕Listener
           	        ItemButton_Click_Result(String itemIndex,String itemIndex1,String itemIndex2){
           	               
           	        	id=itemIndex;
           	        	aname=itemIndex1;
           	        	info=itemIndex2;
           	        }
           	        
           	        public void onClick(View v)
           	        {

           	                
           	        	Intent intent = new Intent(); 		
           		  	    intent.setClass(Myfare_dayplan_detail.this, com.wellatec.ihome.mobile.release.Myfare_dayplan_detail_result.class); 		
           		  	    Bundle bundle = new Bundle(); 		
           		  	    bundle.putString("id", id);
           		  	    bundle.putString("aname", aname);
           		  	    bundle.putString("info", info);
           		  	    intent.putExtras(bundle); 		
           		  	    // Uses the same request code as the picture screen, and onActivityResult
           		  	    // reacts only to result code 10.
           		  	    startActivityForResult(intent,1);    
           	           
           	        }

          }

     } 
     
 	 /**
 	  * Downloads the image whose URL is stored as the ImageView's tag and sets it on the main
 	  * thread. A failed download yields null, and that null is still passed to setImageBitmap.
 	  */
 	 public class DownloadImageTask extends AsyncTask<ImageView, String, Bitmap> {
 	        ImageView imageView = null;

 	        @Override
 	        protected Bitmap doInBackground(ImageView... imageViews) {
 	            // The view is kept in a field so onPostExecute, which receives only the bitmap,
 	            // can reach it.
 	            this.imageView = imageViews[0];
 	            return download_Image((String)imageView.getTag());
 	        }

 	        @Override
 	        protected void onPostExecute(Bitmap result) {
 	        	try{
 	        		imageView.setImageBitmap(result);
 	        	}catch(Exception e){
 	        		
 	        	}
 	        }

 	        /**
 	         * Uses two connections because the first stream is consumed by a bounds-only decode.
 	         * That decode returns no bitmap but fills outWidth and outHeight; the second stream is
 	         * then decoded at the chosen sample size.
 	         */
 	        private Bitmap download_Image(String url) {
 	            Bitmap bm = null;
 	            InputStream is1 = null;
 	            InputStream is2 = null;
 	            try {
 	                URL aURL = new URL(url);
 	                URLConnection conn = aURL.openConnection();
 	                conn.connect();

 	                // first pass: read only the image bounds
 	                BitmapFactory.Options options = new BitmapFactory.Options();
 	                // RGB_565 stores two bytes per pixel instead of the four used by ARGB_8888,
 	                // which halves the memory of each decoded picture.
 	                options.inPreferredConfig = Bitmap.Config.RGB_565;
 	                options.inJustDecodeBounds = true;
 	                options.inPurgeable = true;
 	                options.inInputShareable = true;
 	                
 	                is1 = conn.getInputStream();
                    BufferedInputStream bis1 = new BufferedInputStream(is1);
                    BitmapFactory.decodeStream(bis1, null, options);
 	                
 	                // power-of-two sample size so the longer side is about 400 px
 	                int scale = 1;
 	                if (options.outHeight > 400 || options.outWidth > 400) {
 	                	// Picks the exponent n for which 2^-n is closest to 400 divided by the
 	                	// longer side. For 1600×1200: 400/1600 = 0.25, log(0.25)/log(0.5) = 2, so
 	                	// scale 4 gives 400×300. For a 1000-pixel side: 0.4 gives about 1.32,
 	                	// which rounds to 1, so scale 2 gives 500.
 	                	double log1 = Math.log(400/(double)Math.max(options.outHeight, options.outWidth))/Math.log(0.5);
                        scale = (int)Math.pow(2, (int) Math.round(log1));
 	                	
 	                }

 	                URLConnection conn2 = aURL.openConnection();
                    
 	                conn2.connect();
 	                BitmapFactory.Options options2 = new BitmapFactory.Options();

 	                options2.inPreferredConfig = Bitmap.Config.RGB_565;
 	                options2.inPurgeable = true;
 	                options2.inInputShareable = true;
 	                // The decoder divides each side by this factor. Images with both sides at most
 	                // 400 keep scale 1 and are decoded at full size.
 	                options2.inSampleSize = scale;
 	                is2 = conn2.getInputStream();
 	                BufferedInputStream bis2 = new BufferedInputStream(is2);
 	                bm = BitmapFactory.decodeStream(bis2, null, options2); //decode a new Bitmap from an InputStream


 	                bis1.close();
 	                is1.close();
 	                
 	                bis2.close();
 	                is2.close();
 	            } catch (IOException e) {
 	                // On an IOException the message is logged and bm stays null. The finally block
 	                // closes both streams again and ignores errors, so a failure between the two
 	                // opens still closes the first stream.
 	                Log.e("Hub","Error getting the image from server : " + e.getMessage());
 	            } finally {
 	                try { if (is1 != null) is1.close(); } catch (IOException ex) {}
 	                try { if (is2 != null) is2.close(); } catch (IOException ex) {}
 	            }
 	            return bm;
 	        }
 	        

 	    }
 	
 	 //==================選單====================
 	 @Override
     public boolean onCreateOptionsMenu(Menu menu) 
     {

     	
         // Adds the single menu entry with id 0, which onOptionsItemSelected handles.
         menu.add(0, 0, 0, "新增工作日誌");
         
          return super.onCreateOptionsMenu(menu);
     }

     @Override
     public boolean onPrepareOptionsMenu(Menu menu) 
     {
         return super.onPrepareOptionsMenu(menu);
     }
     
     @Override
     protected void onResume() {
     	super.onResume();
     	// Each resume and pause is reported to the application class's static hooks in matching
     	// pairs.
     	MyfareApp.activityResumed();
     }

     @Override
     protected void onPause() {
     	super.onPause();
     	MyfareApp.activityPaused();

     }
     

     @Override
     public boolean onOptionsItemSelected(MenuItem item)
     {
     	switch (item.getItemId())
     	{
     	case 0:
     		
     		// Case 0 opens a dialog with one edit field for the new entry's text. The request is
     		// sent only from the positive button.
     		final AlertDialog.Builder builder = new AlertDialog.Builder(this);   
            builder.setTitle("新增工作日誌");
            LayoutInflater factory = LayoutInflater.from(this);
 			final View DialogView = factory.inflate(R.layout.main_booking_reservesure_show, null); 			
 			TextView t1 = (TextView)DialogView.findViewById(R.id.show_text1);
 			final EditText e1 = (EditText)DialogView.findViewById(R.id.show_edit1);
 			t1.setText("請輸入工作內容");
 			t1.setTextSize(20);
 			
         	 builder.setView(DialogView);            
             builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {   
                	     String info = e1.getText().toString();
                	     // Text that is empty or exactly "null" is rejected with a prompt.
                	     // Otherwise author and info are URL-encoded and sent with comid to
                	     // put_day_plan through RemoteProc1 and dc1.
                	     if(!info.equals("")&&!info.equals("null")&&!info.isEmpty()){
             	    	   String apistr = MyfareStartup.location_str + "/mobile_and/put_day_plan.php?comid="+comid.trim()+"&author="+URLEncoder.encode(uname.trim())+"&info="+URLEncoder.encode(info).trim();	
             	    	   new RemoteProc1(cont, dc1).execute(new String[] {apistr});
                	     }else{
                	    	 ShowDialog("系統提示","請輸入工作內容");           
                	     }
                         
                     
                     
                 }
             });    
             builder.show();          
     		 break;
     	default:
     		// Any other item goes to the superclass; case 0 breaks out and returns true to mark
     		// the event as handled.
     		return super.onOptionsItemSelected(item);
     	}

        // since we've handled the event already, we're finished  
        return true;
     }
     
     
     /**
      * After an add or delete it ignores the reply body and reruns the login check with dc. The
      * "iintid" reply then requests the selected day again, so the list refreshes after two more
      * round trips.
      */
     HttpCallback dc1 = new HttpCallback()
     {
     	
         @Override
         public void OnSuccess(String result) throws org.json.JSONException 
         {
        	 String url = MyfareStartup.location_str + "/mobile_and/checklogintype.php?iextid="+URLEncoder.encode(uname.trim())+"&passwd="+URLEncoder.encode(upass.trim())+"&ident="+1;
 			 new RemoteProc(cont, dc).execute(new String[] {url});
             
         }

       	 		  	 
     	@Override
     	public void onFail() {
     		// Shown when the add or delete request produced no usable body, or when handling its
     		// reply threw.
     		ShowDialog("系統提示", "無法連線請稍後再試!");
     	}
     };
}
