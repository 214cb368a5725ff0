/*
 * Lets a user change an existing group activity's location, head count, cost, signup deadline and
 * description, then sends the changes to the server. onCreate fills the form from intent extras
 * and keeps the original head count. Touching the deadline field opens a date/time picker that
 * writes the chosen value back into that field. Confirming the submit button checks the new head
 * count, URL-encodes the fields and passes a GET URL to getData, which runs a RemoteProc task. The
 * task's result goes to the shared callback: success returns to the detail screen, while a "0"
 * status or a failed request shows a message dialog.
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
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TimePicker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own touch listener so that the deadline EditText opens a picker dialog
 * instead of taking typed input.
 */
public class Myfare_butler_act_4a6fixact extends Activity implements View.OnTouchListener {
	
	private ListView mListView;
    private SpecialAdapter mSimpleAdapter;
    private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
    private HashMap<String, String> item;
	private EditText etDeadlineTime;
	private EditText etStartTime;
	private EditText etEndTime;
	public String g_sid, g_pid, g_pid2, g_pid3, g_hid, g_sgmapla, g_sgmaplo, g_ktype;
	public String g_cost, g_cost2, g_count3;
	/**
	 * g_people4 is the head count the activity had when the screen opened, and g_people5 is the
	 * count entered at submit time. They are compared so that the count can only stay the same or
	 * grow.
	 */
	public Integer g_people4, g_people5;
	public String g_pname3, g_punit, g_startman, g_stel;
	public String g_surl, g_sfb, g_oid, g_sloc, g_cata2name;
	public String g_name, g_svid, g_pname1, g_pprice, g_iphone1, g_iphone2, g_ktype2;
	public String g_local, g_local2, g_sname, g_people, g_people2, g_pcount, g_pcount1;
	public String g_snote, g_pcata1, g_pimg, g_sex;
	public String g_online_disc, g_shop_disc, g_slogi, g_succ, g_cell, g_pstate, g_pexp;
	public String g_time, g_opentime, g_overdate, g_overdate2, g_now, g_info, g_info2;
	public String g_address, g_comname, g_psum, g_pcata1name;
	public String g_tel, g_kupon1, g_kupon2, g_spic, g_freight_cost;
	public String g_comtype3, g_iname, g_spay;
	public String user_type, t3, comid, iintid, uident, order_time_choice;
	public String chk_oid, chk_sid;
	public String deadlinetime, hid, retype, enur1, enur2, enur3, starttime, endtime, g_cata1, g_cata2;
	public int g_catat;
	public String g_o2_title, g_o2_open, g_o2_type, g_o2_info, g_o2_people, g_o2_local, g_o2_cost, g_o2_address;
	public String rmk2, g_mode;
	
	public String art_title, art_link, art_date, art_title2, art_link2, art_date2;
	public String bhr_order_cata ,bhr_order_place1, bhr_order_place2;
	
	public String g_timesd, g_timesh, g_timesm, g_timeed, g_timeeh, g_timeem;
	public String g_timesd2, g_timesh2, g_timesm2, g_timeed2, g_timeeh2, g_timeem2;
	public String bhr_order_week,bhr_order_time_range_s,bhr_order_time_range_e,bhr_order_3cata;
	public String g_timedd2, g_timedh2, g_timedm2;
	/**
	 * These start as empty strings, so they can be read before the picker has ever been confirmed.
	 * The picker's OK handler fills them with the date, hour and minute.
	 */
	public String g_timedd="", g_timedh="", g_timedm="";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
	  setContentView(R.layout.main_butler_act_4a6fixact);  
	  
	  // Values saved in the app's private preferences file, with an empty string when a key is
	  // missing. iintid is later sent in the update request.
	  SharedPreferences sharedPref = this.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
	  comid=sharedPref.getString("comid", "");
	  iintid=sharedPref.getString("iintid", "");
	  uident=sharedPref.getString("uident", "");
	  hid=sharedPref.getString("hid", "");
		
	  // Every extra is read as a String, and getExtras() must be non-null. oid identifies the
	  // activity being edited, and cata1, cata2 and t3 are passed on unchanged to the detail
	  // screen after a successful update.
	  final Intent intent =this.getIntent();
		g_cata1=(String) intent.getExtras().get("cata1");
		g_cata2=(String) intent.getExtras().get("cata2");
		g_oid=(String) intent.getExtras().get("oid");
		t3=(String) intent.getExtras().get("t3");
		g_local=(String) intent.getExtras().get("local");
		g_people=(String) intent.getExtras().get("people");
		g_cost=(String) intent.getExtras().get("cost");
		g_overdate=(String) intent.getExtras().get("overdate");
		g_info=(String) intent.getExtras().get("info");
		
		EditText g_local_t=(EditText) findViewById(R.id.main_butler_act_actloc2);
		  g_local_t.setText(g_local);
		  
		  EditText g_people_t=(EditText) findViewById(R.id.main_butler_act_people);
		  g_people_t.setText(g_people);
		  
		  EditText g_cost_t=(EditText) findViewById(R.id.main_butler_act_cost);
		  g_cost_t.setText(g_cost);
		  
		  EditText g_overdate_t=(EditText) findViewById(R.id.et_deadline_time);
		  g_overdate_t.setText(g_overdate);
		  
		  EditText g_info_t=(EditText) findViewById(R.id.main_butler_ass_content);
		  g_info_t.setText(g_info);
		  
		  // This is the baseline for the submit check. Example: if people was "5", entering 4 is
		  // refused, while 5 or more is sent.
		  g_people4=Integer.valueOf(g_people);
		
		// The same EditText is filled with the original deadline just above. The touch listener
		// replaces keyboard entry with the picker dialog.
		etDeadlineTime=(EditText)findViewById(R.id.et_deadline_time);
		etDeadlineTime.setOnTouchListener(this);
		
		Button finalcheck =(Button)findViewById(R.id.main_butler_ds_finalcheck);
		  finalcheck.setOnClickListener(new View.OnClickListener(){
			private Map map;

			public void onClick(View v){
				new AlertDialog.Builder(Myfare_butler_act_4a6fixact.this)
			    .setTitle("系統提示")
			    .setMessage("確定送出活動修改資料?")
			    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
			       // The fields are read again here rather than in onCreate, so that the request
			       // carries whatever the user last typed or picked.
			       public void onClick(DialogInterface arg0, int arg1) {
			    	   
			    	   EditText g_local3=(EditText) findViewById(R.id.main_butler_act_actloc2);
			  		  g_local2=g_local3.getText().toString();
			  		 
			  		  EditText g_people3=(EditText) findViewById(R.id.main_butler_act_people);
			  		  g_people2=g_people3.getText().toString();
			  		  
			  		  EditText g_cost3=(EditText) findViewById(R.id.main_butler_act_cost);
			  		  g_cost2=g_cost3.getText().toString();
			  		  
			  		  EditText g_overdate3=(EditText) findViewById(R.id.et_deadline_time);
			  		  g_overdate2=g_overdate3.getText().toString();
			  		  
			  		EditText g_info3=(EditText) findViewById(R.id.main_butler_ass_content);
			  		  g_info2=g_info3.getText().toString();
			  		  
			  		try{		
			  			// Input that is empty or not a number becomes 0, which fails the check
			  			// below whenever the original count is above 0.
			  			g_people5=Integer.valueOf(g_people2);
			  		}
			  		catch(Exception ex) {
			  			g_people5=0;
			  		}
			  		
			  		if(g_people5<g_people4){
			  			ShowDialog("提示訊息", "尊貴的顧客，提醒您人數不能小於當前設定人數。");
			  		}else{
			  		
			  		// query values are URL-encoded so spaces or '&' in user input don't break the request
			  		String local_enc=g_local2, people_enc=g_people2, cost_enc=g_cost2, info_enc=g_info2;
			  		try {
						// If the deadline field was cleared, the deadline passed in from the
						// caller is sent instead, so the request always has a date.
						if(g_overdate2.equals("")){
							enur3=URLEncoder.encode(g_overdate, "utf-8");
						}
						else{
							enur3=URLEncoder.encode(g_overdate2, "utf-8");
						}
						// If encoding throws, the *_enc variables keep the raw text they were
						// initialised with, and enur3 keeps whatever value it had before.
						local_enc=URLEncoder.encode(g_local2, "utf-8");
						people_enc=URLEncoder.encode(g_people2, "utf-8");
						cost_enc=URLEncoder.encode(g_cost2, "utf-8");
						info_enc=URLEncoder.encode(g_info2, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
						// The request goes to the server base in MyfareStartup.location_str.
						// ptype=0 is sent as a constant. g_oid and iintid are appended without
						// encoding. The reply is handled by callback.OnSuccess or callback.onFail.
						getData(MyfareStartup.location_str+"/mobile_and/update_new_activity.php?"+
								"ptype=0&o2_id="+g_oid+"&iintid="+iintid+"&o2_local="+local_enc+"&o2_people="+people_enc+
								"&o2_cost="+cost_enc+"&oDate="+enur3+"&o2_info="+info_enc);	
					}
					
			       }
			    })
			    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface arg0, int arg1) {
				   }
				})
			    .show();
				
									
			}
		});
		}
    
    
    /**
     * getView returns the superclass view unchanged, so rows look exactly as plain SimpleAdapter
     * rows would.
     */
    public class SpecialAdapter extends SimpleAdapter
    {
        private int[] colors = new int[] { 0x000000FF, 0xD00000FF };

        public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
            super(context, items, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            View view = super.getView(position, convertView, parent);
            return view;
        }
    }
    
    
    @Override
	    public boolean onTouch(View v, MotionEvent event) {
    	// Only ACTION_DOWN opens a dialog, and a new builder is made on each press. Because true
    	// is returned for every action, the EditText itself gets the down event only through the
    	// forwarding call below.
    	if(event.getAction()==MotionEvent.ACTION_DOWN){
    	AlertDialog.Builder builder=new AlertDialog.Builder(this);
		 View dialogView=View.inflate(Myfare_butler_act_4a6fixact.this, R.layout.date_time_dialog, null);
		 final DatePicker datePicker=(DatePicker)dialogView.findViewById(R.id.date_picker);
		 final TimePicker timePicker=(TimePicker)dialogView.findViewById(R.id.time_picker);
		 builder.setView(dialogView);
		 
		 
		 Calendar calendar = Calendar.getInstance();
     calendar.setTimeInMillis(System.currentTimeMillis());
     calendar.add(Calendar.MINUTE, 10);
		 // No date-change listener is set, and the picked values are read only when OK is pressed.
		 datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
      timePicker.setIs24HourView(true);
      timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
      // The default time is ten minutes ahead, matching the lead time that onFail's message asks
      // for. The calendar rolls the hour and date when the minutes pass 59.
      timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

    	// The builder is shown after the switch for any view. Only the deadline case adds a title
    	// and an OK button.
    	switch(v.getId()){
    		case R.id.et_deadline_time:
    			
    		  
    			int inType = etDeadlineTime.getInputType(); // backup the input type
    			etDeadlineTime.setInputType(InputType.TYPE_NULL); // disable soft input
    			etDeadlineTime.onTouchEvent(event); // let the EditText handle the touch
    			etDeadlineTime.setInputType(inType); // restore input type
    			etDeadlineTime.setSelection(etDeadlineTime.getText().length()); // move cursor to the end
    			builder.setTitle("選取截止時間");
    			builder.setPositiveButton("確  定", new DialogInterface.OnClickListener() {
		        			   public void onClick(DialogInterface dialog, int which)
		        			   {
		        				   // sb holds the full text: a zero-padded date, a space, then the
		        				   // hour and minute appended as plain integers. For example, 9 h
		        				   // 5 min gives "9:5", not "09:05".
		        				   StringBuffer sb=new StringBuffer();
		        				   StringBuffer sb1=new StringBuffer();
		        				   StringBuffer sb2=new StringBuffer();
		        				   StringBuffer sb3=new StringBuffer();		        				   
		        				   sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), 
						   		  	                      datePicker.getMonth() + 1, 
						   		  	                      datePicker.getDayOfMonth()))
						   		  	            .append(" ").append(timePicker.getCurrentHour())
						   		  	            .append(":").append(timePicker.getCurrentMinute());
		        				   sb1.append(String.format("%d-%02d-%02d", datePicker.getYear(), 
					   		  	                      datePicker.getMonth() + 1, 
					   		  	                      datePicker.getDayOfMonth()));
		        				   sb2.append(timePicker.getCurrentHour());
		        				   sb3.append(timePicker.getCurrentMinute());
		        				   
		        				   // Each part is written into the field and read back in turn to
		        				   // fill g_timedd, g_timedh and g_timedm. The full string is set
		        				   // last, so it is what the field finally shows and what
		        				   // deadlinetime holds.
		        				   etDeadlineTime.setText(sb1);
		        				   g_timedd=etDeadlineTime.getText().toString();
		        				   
		        				   etDeadlineTime.setText(sb2);
		        				   g_timedh=etDeadlineTime.getText().toString();
		        				   
		        				   etDeadlineTime.setText(sb3);
		        				   g_timedm=etDeadlineTime.getText().toString();
		        				   
		        				   etDeadlineTime.setText(sb);
		        				   deadlinetime=etDeadlineTime.getText().toString();
    		  	                     
    		        			 // Cancel closes the dialog. The deadline is only sent when the
    		        			 // submit button is confirmed.
    		        			 dialog.cancel();
    		        			   }
    				});
    			
    		
    		break;

    	}
        AlertDialog ad=builder.create();
        ad.show();
    	}

    	    	
    	return true;
    }
 
      

//--------------------------------------------------------------------------------------------------
// CallBacks
//--------------------------------------------------------------------------------------------------
HttpCallback callback = new HttpCallback()
{
	@Override
	public void OnSuccess(String result) throws JSONException {
		
		JSONObject object=null;
		String func = null;	 
	 
		// A missing "func" or "stat" key throws JSONException. RemoteProc.onPostExecute catches it
		// and calls onFail.
		object = new JSONObject(result);
		func = object.getString("func");
	  
		// Replies whose func is not "update_activity", or whose stat is neither "1" nor "0",
		// produce no dialog and change nothing.
		if(func.equals("update_activity")) {
			object = new JSONObject(result);
			retype = object.getString("stat");
			if(retype.equals("1")) {
				new AlertDialog.Builder(Myfare_butler_act_4a6fixact.this)
				.setTitle("系統提示:")
				.setMessage("活動資料修改成功！")
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				    // The detail screen is started again with the same keys it needs to reload the
				    // edited activity.
				    Intent intent = new Intent(Myfare_butler_act_4a6fixact.this, Myfare_butler_act_4a1detail.class);
				    				    
				    intent.putExtra("cata1",g_cata1);
				    intent.putExtra("cata2",g_cata2);
					intent.putExtra("oid",g_oid);
					intent.putExtra("t3",t3);
				    				    
				    Myfare_butler_act_4a6fixact.this.startActivityForResult(intent, 0);
					// setResult is called before finish so that the caller of this screen receives
					// result code 3.
					setResult(3);
					finish();
				}
				}).show();					
		  }else if(retype.equals("0")) {
		      ShowDialog("系統提示","揪團活動發起失敗。");
		  }
	}}
	@Override
	public void onFail() {
		// This message is shown for every failed request: no body, a non-200 status, a network
		// error or an unparseable reply.
		ShowDialog("提示訊息","尊敬的顧客，活動時間請至少大於現在時間五至十分鐘以上，謝謝您。");
	}	   
 };
//--------------------------------------------------------------------------------------------------
// PUBLIC FUNC
//--------------------------------------------------------------------------------------------------
public void getData(String url) {
	// An AsyncTask can run only once, so each request builds a new RemoteProc. All of them share
	// the same callback field.
	new RemoteProc(this, callback).execute(url);
}

public void ShowDialog(String title,String message){
    	 
    	   // Any exception, such as a null title or message, is swallowed, and no dialog appears
    	   // in that case.
    	   try{
             AlertDialog.Builder adb = new AlertDialog.Builder(this);
                   adb.setTitle(title.toString());
                   adb.setMessage(message.toString());
                   // The OK button has an empty handler, so pressing it only closes the dialog.
                   adb.setPositiveButton("確定",new DialogInterface.OnClickListener(){
                      public void onClick(DialogInterface dialog, int i){
                      }
                   });
                  adb.show();
    	   }catch(Exception e){
    	   } 	  
}


public class RemoteProc extends AsyncTask<String, String, String> {
    HttpCallback callback = null;
	private Context context;
	private ProgressDialog mProgressDialog;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	public RemoteProc(Context context,HttpCallback callback){
		this.context = context;
		this.callback = callback;
		
		// The progress dialog is built in the constructor, so RemoteProc must be created on the UI
		// thread with an Activity context. It can be cancelled with the back key, but that does
		// not stop the request.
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
	@Override
	protected String doInBackground(String... url) {
		// The URL is trimmed before use. The method returns the response body only for status 200.
		// Any other status, or an exception, leaves strResult null.
		HttpGet request = new HttpGet(url[0].trim());
		String strResult = null;
		DefaultHttpClient client = new DefaultHttpClient();
		try{
			HttpResponse response = client.execute(request);
			if(response.getStatusLine().getStatusCode() == 200){
				strResult = EntityUtils.toString(response.getEntity());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Shutting down the connection manager in finally releases each task's client, whether
			// the request succeeded or failed.
			client.getConnectionManager().shutdown();
		}
		return strResult;
	}
	@Override
	protected void onProgressUpdate(String... progress) {
		// 更新进度
		mProgressDialog.setProgress(Integer.parseInt(progress[0])); 
	}
	@Override
	protected void onPostExecute(String result) {
		
		try{
			// Dismissal is guarded, so that a failure to close the dialog still lets the callback
			// run below.
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}catch(Exception e){
		}
		
		try{
			// A null result throws here and the outer catch reports onFail, as an empty body does.
			// A JSONException from OnSuccess is logged and also reported through onFail.
			if(!result.equals("")){
				try {
					callback.OnSuccess(result);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFail();
				}
			}else{
				
				callback.onFail();
			}
			}catch (Exception e){
				 callback.onFail();
				 }	
	}
}
}
