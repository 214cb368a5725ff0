/*
 * Displays one member's details from the launching Intent's extras, shows an edit button only for
 * one case, and opens the member-edit screen with those same values. onCreate reads stored login
 * values and the extras, fills seven TextViews and wires the edit button. As a touch listener, the
 * activity opens a combined date and time dialog for three time fields. Each choice is saved into
 * public string fields, both whole and split into date, hour and minute. getData runs an HTTP GET
 * on a background task, and the shared callback dc receives the body or reports failure with a
 * fixed notice dialog.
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registering this activity as an OnTouchListener on a field routes every touch on that field
 * through onTouch.
 */
public class Myfare_butler_act_4a5memform extends Activity implements View.OnTouchListener{


	public String g_startman, g_stel, g_surl, g_sgmaplo, g_sgmapla, g_count3 ,g_sfb;
	public String g_time, g_succ,g_ktype,g_cata2name,g_pcata1,g_pcount,g_pcata1name;
	public String g_pprice,g_hid,g_pstate,g_pexp,g_pname1,g_pimg,g_pcount1,g_pid;
	public String g_name, g_cell, g_tel, g_sex, g_address, g_iname, g_comname;
	public int g_catat;
	public String enur1, enur2, enur3, hid, comid;
	public String male,female,old,young,name,mcomname,tel,t3,iintid,iintid2,uident,go2_id;
	public String g_cata2,g_cata1, g_mode ,g_shop_disc,g_pid3,g_online_disc;
	public String g_psum, g_spic, g_spay, g_ktype2, g_snote;
	public String g_sloc, g_slogi, g_svid, g_sname,g_o2_info;
	public String  g_pid2, g_pname3;
	public String g_punit, g_sid, g_comtype3,g_oid,g_opentime;
	public String g_o2_cost,g_o2_type,g_o2_title,g_freight_cost;
	/**
	 * The d, h and m fields get the picked date, hour and minute for the start (s), end (e) and
	 * deadline (d) fields when a dialog is confirmed.
	 */
	public String g_timesd,g_timesh,g_timesm,g_timeed,g_timeeh,g_timeem,g_timedd,g_timedh;
	public String g_timesd2,g_timesh2,g_timesm2,g_timeed2,g_timeeh2,g_timeem2,g_timedd2,g_timedh2;
	public String g_timedm2,g_timedm,g_o2_people,g_o2_open,g_now,g_o2_address,rmk2,chk_sid,chk_oid;
	public String g_o2_local;
	public String g_kupon1, g_kupon2,g_iphone1,g_iphone2,bhr_order_3cata,bhr_order_cata,bhr_order_place1,bhr_order_place2,bhr_order_time_range_e,bhr_order_time_range_s,bhr_order_week;
	private EditText etStartTime;
	private EditText etEndTime;
	private EditText etDeadlineTime;
	public String starttime,endtime,order_time_choice,art_link,art_title,art_date,art_link2,art_title2,art_date2,deadlinetime,retype,user_type;

	private ListView mListView;
	private HashMap<String, String> item;
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private SpecialAdapter mSimpleAdapter;
    
    @Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN builds a dialog, so one tap opens one dialog; move and up events are
        // still consumed by the return below.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    Myfare_butler_act_4a5memform.this);
            View dialogView = View.inflate(Myfare_butler_act_4a5memform.this,
                    R.layout.date_time_dialog, null);
            final DatePicker datePicker = (DatePicker) dialogView
                    .findViewById(R.id.date_picker);
            final TimePicker timePicker = (TimePicker) dialogView
                    .findViewById(R.id.time_picker);
            builder.setView(dialogView);
            // The pickers are preset to ten minutes from now. Calendar.add carries over into the
            // hour and day, so 23:55 becomes 00:05 on the next day.
            final Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.add(Calendar.MINUTE, 10);
            // Calendar and DatePicker both count months from 0, so the value passes straight
            // through; the +1 is added only when the text is formatted.
            datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH), null);
            // With the 24-hour view, getCurrentHour returns 0 to 23 and no AM/PM step is needed.
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
            // The title and positive button depend on the touched view; a view matching none of
            // the three ids gets an untitled dialog with no confirm button.
            if(view.getId() == R.id.et_start_time ) {
            	int inType = etStartTime.getInputType();// 保存之前的输入法类型
    			etStartTime.setInputType(InputType.TYPE_NULL); // 关闭软键盘
    			etStartTime.onTouchEvent(motionEvent);// 响应点击事件让光标显示
    			etStartTime.setInputType(inType); // 恢复之前的输入法类型
    			// Puts the cursor after the existing text.
    			etStartTime.setSelection(etStartTime.getText().length());
                builder.setTitle("選取時間");
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        StringBuffer sbt = new StringBuffer();
                        StringBuffer sbt1= new StringBuffer();
                        StringBuffer sbt2= new StringBuffer();
                        StringBuffer sbt3= new StringBuffer();
                        // Month and day are zero-padded but hour and minute are not: month index
                        // 2, day 7 and 9:05 give "yyyy-03-07 9:5".
                        sbt.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                                datePicker.getMonth() + 1, datePicker.getDayOfMonth())).append(" ").append(timePicker.getCurrentHour())
                                .append(":").append(timePicker.getCurrentMinute());
                        sbt1.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                        		datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                        sbt2.append(timePicker.getCurrentHour());
                        sbt3.append(timePicker.getCurrentMinute());
                        	
                        // Each part is written into the field and read back, so g_timesd, g_timesh
                        // and g_timesm hold the date, hour and minute text separately.
                        etStartTime.setText(sbt1);//年月日
                        g_timesd=etStartTime.getText().toString();
                        etStartTime.setText(sbt2);//時
                        g_timesh=etStartTime.getText().toString();
                        etStartTime.setText(sbt3);//分
                        g_timesm=etStartTime.getText().toString();
                        
                        // The full date-time text must be set last so the field ends up showing it
                        // instead of the bare minute.
                        etStartTime.setText(sbt);//年月日 時:分
                        starttime = etStartTime.getText().toString();
                        // cancel closes the dialog; the values are already stored in the fields at
                        // this point.
                        dialog.cancel();
                    }
                });
            } else if(view.getId() == R.id.et_end_time) {
            	// Same sequence as the start field, but the results go to g_timeed, g_timeeh,
            	// g_timeem and endtime.
            	int inType = etEndTime.getInputType();// 保存之前的输入法类型
    			etEndTime.setInputType(InputType.TYPE_NULL); // 关闭软键盘
    			etEndTime.onTouchEvent(motionEvent);// 响应点击事件让光标显示
    			etEndTime.setInputType(inType); // 恢复之前的输入法类型
    			etEndTime.setSelection(etEndTime.getText().length());
                builder.setTitle("選取結束時間");
                builder.setPositiveButton("確  定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        StringBuffer sbt = new StringBuffer();
                        StringBuffer sbt1= new StringBuffer();
                        StringBuffer sbt2= new StringBuffer();
                        StringBuffer sbt3= new StringBuffer();
                        sbt.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                                datePicker.getMonth() + 1, datePicker.getDayOfMonth())).append(" ").append(timePicker.getCurrentHour())
                                .append(":").append(timePicker.getCurrentMinute());
                        sbt1.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                        		datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                        sbt2.append(timePicker.getCurrentHour());
                        sbt3.append(timePicker.getCurrentMinute());
                        	
                        etEndTime.setText(sbt1);//年月日
                        g_timeed=etEndTime.getText().toString();
                        etEndTime.setText(sbt2);//時
                        g_timeeh=etEndTime.getText().toString();
                        etEndTime.setText(sbt3);//分
                        g_timeem=etEndTime.getText().toString();
                        
                        etEndTime.setText(sbt);//年月日 時:分
                        endtime = etEndTime.getText().toString();
                        dialog.cancel();
                    }
                });
            }else if(view.getId() == R.id.et_deadline_time) {
            	// Same sequence again for the deadline field, filling g_timedd, g_timedh, g_timedm
            	// and deadlinetime.
            	int inType = etDeadlineTime.getInputType();// 保存之前的输入法类型
            	etDeadlineTime.setInputType(InputType.TYPE_NULL); // 关闭软键盘
            	etDeadlineTime.onTouchEvent(motionEvent);// 响应点击事件让光标显示
            	etDeadlineTime.setInputType(inType); // 恢复之前的输入法类型
            	etDeadlineTime.setSelection(etDeadlineTime.getText().length());
                builder.setTitle("選取截止時間");
                builder.setPositiveButton("確  定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        StringBuffer sbt = new StringBuffer();
                        StringBuffer sbt1= new StringBuffer();
                        StringBuffer sbt2= new StringBuffer();
                        StringBuffer sbt3= new StringBuffer();
                        sbt.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                                datePicker.getMonth() + 1, datePicker.getDayOfMonth())).append(" ").append(timePicker.getCurrentHour())
                                .append(":").append(timePicker.getCurrentMinute());
                        sbt1.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                        		datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                        sbt2.append(timePicker.getCurrentHour());
                        sbt3.append(timePicker.getCurrentMinute());
                        	
                        etDeadlineTime.setText(sbt1);//年月日
                        g_timedd=etDeadlineTime.getText().toString();
                        etDeadlineTime.setText(sbt2);//時
                        g_timedh=etDeadlineTime.getText().toString();
                        etDeadlineTime.setText(sbt3);//分
                        g_timedm=etDeadlineTime.getText().toString();
                        
                        etDeadlineTime.setText(sbt);//年月日 時:分
                        deadlinetime = etDeadlineTime.getText().toString();
                        dialog.cancel();
                    }
                });
            }
            // A new builder, dialog and pair of pickers are made on every ACTION_DOWN, so nothing
            // from an earlier dialog carries over.
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        // Returning true consumes every event, so the EditText only receives the touch forwarded
        // to it above.
        return true;
    }
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_act_4a5memform);
	   
		// Missing keys come back as "", so iintid is never null in the comparison at the
		// edit-button check.
		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);

		comid = settings.getString("comid", "");
		iintid = settings.getString("iintid","");
		uident = settings.getString("uident", "");
		hid = settings.getString("hid","");
       
      
        //--------------------------取得使變數--------------------------
        Intent intent = getIntent();
        
        // getExtras() returns null when the Intent has no extras, which makes these calls throw;
        // an absent key yields null, and a non-String value fails the cast.
        g_cata1=(String) intent.getExtras().get("cata1");
        g_cata2=(String) intent.getExtras().get("cata2");
        g_oid=(String) intent.getExtras().get("oid");
        t3=(String) intent.getExtras().get("t3");
        name=(String) intent.getExtras().get("name");
        tel=(String) intent.getExtras().get("tel");
        mcomname=(String) intent.getExtras().get("mcomname");
        male=(String) intent.getExtras().get("male");
        female=(String) intent.getExtras().get("female");
        old=(String) intent.getExtras().get("old");
        young=(String) intent.getExtras().get("young");
        
        iintid2=(String) intent.getExtras().get("iintid2");
        go2_id=(String) intent.getExtras().get("o2_id");

        // The member-edit button is shown and enabled only when t3 is "4" and iintid2 is the
        // stored iintid. t3 and iintid2 must be present in the extras, or these calls throw.
        if(t3.equals("4")){
	        if(iintid2.equals(iintid)){
	            ImageButton imbtn = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn2);
	            imbtn.setEnabled(true);
	            imbtn.setVisibility(View.VISIBLE);
	        }else{
	            ImageButton imbtn = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn2);
	            imbtn.setEnabled(false);
	            imbtn.setVisibility(View.INVISIBLE);
	        }
        }else{
            ImageButton imbtn = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn2);
            imbtn.setEnabled(false);
            imbtn.setVisibility(View.INVISIBLE);
        }

        //------------------------------------------------------------
    	TextView mcomnameview = (TextView) findViewById(R.id.main_butler_act_mcomname);
        // A null extra gives an empty TextView, because TextView treats null text as empty.
        mcomnameview.setText(mcomname);
    	TextView nameview = (TextView) findViewById(R.id.main_butler_act_contentman);
        nameview.setText(name);
    	TextView telview = (TextView) findViewById(R.id.main_butler_act_stel);
        telview.setText(tel);
    	TextView maleview = (TextView) findViewById(R.id.main_butler_act_male);
        maleview.setText(male);
    	TextView femaleview = (TextView) findViewById(R.id.main_butler_act_female);
        femaleview.setText(female);
    	TextView oldview = (TextView) findViewById(R.id.main_butler_act_old);
        oldview.setText(old);
    	TextView youngview = (TextView) findViewById(R.id.main_butler_act_young);
        youngview.setText(young);

        
        // This is the same button shown or hidden above; a disabled button does not fire its click
        // listener, so the handler runs only in the t3 "4" with matching iintid2 case.
        ImageButton eb2 = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn2);
        // *--------------------------開啟成員修改畫面 (Click Event)-----------------------------------*//
        // ===================================================================================
        eb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
 
				// Every extra read in onCreate is forwarded except iintid2, so the edit screen
				// gets the same member values this screen displayed.
				Intent intent = new Intent(Myfare_butler_act_4a5memform.this,
						Myfare_butler_act_5a5fixmem.class);
                intent.putExtra("cata1", g_cata1);
	   			intent.putExtra("cata2", g_cata2);
	   			intent.putExtra("oid", g_oid);
	   			intent.putExtra("name", name);//名稱
	   			intent.putExtra("tel", tel);//電話
	   			intent.putExtra("mcomname", mcomname);
	   			intent.putExtra("male", male);//男
	   			intent.putExtra("female", female);//女
	   			intent.putExtra("old", old);//老人
	   			intent.putExtra("young", young);//少年
	   			intent.putExtra("t3", t3);
	   			intent.putExtra("o2_id", go2_id);
 

           	// Request code 0 identifies this launch to the result callback.
           	Myfare_butler_act_4a5memform.this.startActivityForResult(intent, 0);
            }
        });
        //=================================================================================

        
	}

	//==================================================================================================
	HttpCallback dc = new HttpCallback() {
		@Override
		public void OnSuccess(String result) throws JSONException {
			// A body that is not a JSON object, or has no "func" key, throws JSONException to
			// onPostExecute. There it is printed, and onFail is not called.
			JSONObject json_data =new JSONObject(result);
			// Only the "listactivity_info" reply is checked for, and its branch has no statements;
			// any other func value is ignored.
			if(json_data.getString("func").equals("listactivity_info")){		
				
			}
		}

		@Override
		public void onFail() {
			// Every failure path in RemoteProc lands here, including network errors and non-200
			// replies, so the same time-related notice appears for all of them.
			ShowDialog("提示訊息","尊敬的顧客，交辦執行時間請至少大於現在時間五至十分鐘以上，謝謝您。");
		}
	}; 
	//==================================================================================================
    // -----------執行web訊息---------------------------------------*/
    public void getData(String uri) {
        // A new task is built for each call because an AsyncTask instance can execute only once.
        RemoteProc proc = new RemoteProc(this, dc);
        proc.execute(uri);
    }
    //-------------------------------------------------------------*/
    
    //==================================================================================================
    public class SpecialAdapter extends SimpleAdapter {
    	private  int[] colors = new int[] { 0x000000FF, 0xD00000FF };

        public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from,
                int[] to) {
            super(context, items, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row view from SimpleAdapter is returned unchanged.
            View view = super.getView(position, convertView, parent);

            return view;
        }
    }

    // =========================================================
    public class RemoteProc extends AsyncTask<String, String, String> {
        private Context context;
        HttpCallback dc = null;

        // progress dialog
        public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
        private ProgressDialog mProgressDialog;

        public RemoteProc(Context context, HttpCallback dc) {
            this.context = context;
            this.dc = dc;
            // 建立progress dialog
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage("處理中...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(true);
        }

        // ----------------Before Thread-------------------------//
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        // ====================================================
        @Override
        protected String doInBackground(String... url) {
            String result = null;
            // Only the first argument is used, trimmed of surrounding whitespace.
            HttpGet request = new HttpGet(url[0].trim());
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                HttpResponse response = client.execute(request);
                int status = response.getStatusLine().getStatusCode();
                // Any status other than 200 leaves result null, the same outcome as an exception
                // in the request.
                if (status == HttpStatus.SC_OK) {
                    // 讀取內容
                    HttpEntity entity = response.getEntity();
                    result = EntityUtils.toString(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Shutting down the connection manager in finally releases the per-request
                // client's connections on success, non-200 and failure alike.
                client.getConnectionManager().shutdown();
            }
            return result;
        }

        // -----------------------------------------------------------------
        @Override
        protected void onProgressUpdate(String... values) {
            // values[0] must be a decimal integer string or parseInt throws; the bar's maximum is
            // 100.
            mProgressDialog.setProgress(Integer.parseInt(values[0]));
        }

        // --------------------------------------------------------------------
        @Override
        protected void onPostExecute(String content) {
            try {
                // Dismissal errors are swallowed, so a dialog whose window is already gone does
                // not stop the result from being delivered.
                mProgressDialog.dismiss();
                mProgressDialog = null;
            } catch (Exception e) {
            }

            try {
                // A null result throws NullPointerException on equals, which the outer catch turns
                // into onFail. An empty body calls onFail directly, and any other body goes to
                // OnSuccess.
                if (!content.equals("")) {
                    try {
                        dc.OnSuccess(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    dc.onFail();
                }
            } catch (Exception e) {
                // Runtime exceptions thrown from OnSuccess also end here and call onFail.
                dc.onFail();
            }
        }
        // Thread End
        //================================================
    }
    
    /*==============================================================================*/
    public void ShowDialog(String title , String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(Myfare_butler_act_4a5memform.this);
            // A null title or message throws on toString; the catch swallows it, and no dialog is
            // shown.
            builder.setTitle(title.toString());
            builder.setMessage(message.toString());
            // The empty handler is enough, because an AlertDialog button closes the dialog after
            // its listener returns.
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } catch (Exception e) {

        }
    }
    
    /*==============================================================================*/
}
