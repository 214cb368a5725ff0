/*
 * Lets a resident join a group activity. Identity values come from the "MYFARE_MOBILE" preferences
 * and the activity id comes from intent extras. After a confirm dialog, the click handler reads
 * the contact name, phone and four headcounts, validates them, and requests the activity's info.
 * The shared callback dc routes each JSON reply by its "func" field: "listactivity_info" triggers
 * the duplicate and capacity checks and then the join request, and "member_ass_action" reports the
 * result. The headcount fields written by the click handler are read later by the callback, so the
 * callback depends on that click having run first.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_act_5a4add extends Activity {
	//宣告物件
	private java.util.HashMap<String, String> item;
	private ListView mListView;
	
	private SpecialAdapter mSimpleAdapter;
	private java.util.ArrayList<java.util.HashMap<String, String>>
	mList = new java.util.ArrayList<java.util.HashMap<String, String>>();
	
	/**
	 * Filled in onCreate from shared preferences; a missing key yields an empty string, which
	 * encodeParam sends as is.
	 */
	public String comid,hid,iintid,uident,comname,g_cell;
	public String retype,order_time_choice,g_o2_title,g_name,g_sex,bhr_order_place1,bhr_order_3cata;
	public String bhr_order_place2,bhr_order_time_range_s,bhr_order_time_range_e;
	public String bhr_order_week,bhr_order_cata;
	public String g_rname,g_startman,g_cata1,g_cata2,g_cata2name,g_now;
	public int g_catat,g_count;
	public String user_type,g_o2_info,g_o2_people,g_o2_address,g_o2_open;
	/**
	 * Headcount text from the four inputs, sent as male, female, old and young respectively in the
	 * join request.
	 */
	public String g_p1,g_p2,g_p3,g_p4,a_people,g_people;
	public String g_o2_type,g_tel,g_o2_cost,g_o2_local,rmk2;
	public String x_count,enur1,enur2,enur3,g_oid;
	/**
	 * Parsed or summed inside dc: leftpeople is maxpeople minus nowpeople, and joinpeople is the
	 * sum of the four headcounts.
	 */
	public int maxpeople,nowpeople,joinpeople,leftpeople;
	
	public String g_timesd,g_timesh,g_timesm,g_timedd,g_timedh,g_timedm;
	public String g_timesd2,g_timesh2,g_timesm2,g_timedd2,g_timedh2,g_timedm2;
	public String deadlinetime,starttime, endtime, comboid,g_time,g_timeed,g_timeed2;
	public String g_timeeh,g_timeem,g_timeeh2,g_timeem2,art_date,art_date2;
	public String art_title,art_link,art_title2,art_link2;
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_act_5a4add);
		
		SharedPreferences installData = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		comid=installData.getString("comid", "");	
		iintid=installData.getString("iintid", "");
		uident=installData.getString("uident", "");
		hid=installData.getString("hid", "");
		comname=installData.getString("cname", "");
		
        Intent intent_data = getIntent();      
	    // The launching intent must carry extras. Without any, getExtras returns null and the
	    // following bundle.get calls throw.
	    Bundle bundle = intent_data.getExtras();
	    g_cata1=(String) bundle.get("cata1");
	    g_cata2=(String) bundle.get("cata2");
	    g_oid=(String) bundle.get("oid");
	    
		TextView anouce_label_name=(TextView) findViewById(R.id.main_butler_act_actname);	
		// The same community-and-hid string is rebuilt as g_o2_title when the join is confirmed.
		anouce_label_name.setText(comname+"社區 –《"+hid+"》");
	    
		Button finalcheck=(Button) findViewById(R.id.main_butler_ds_finalcheck);
		finalcheck.setOnClickListener(new Button.OnClickListener() {
			private Map string;
			public void onClick(View v) {
				// Input fields are read only when the positive button is pressed, so edits made
				// while the dialog is open are still picked up.
				new AlertDialog.Builder(Myfare_butler_act_5a4add.this).setTitle("系統提示").setMessage("確定加入揪團活動?")
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
					g_o2_title=comname+"社區 –《"+hid+"》";
					
					EditText name=(EditText) findViewById(R.id.main_butler_act_name);
					g_rname=name.getText().toString();
					
					EditText tel=(EditText) findViewById(R.id.main_butler_act_stel);
					g_tel=tel.getText().toString();
					
					EditText people1=(EditText) findViewById(R.id.main_butler_act_people1);
					g_p1=people1.getText().toString();
					
					EditText people2=(EditText) findViewById(R.id.main_butler_act_people2);
					g_p2=people2.getText().toString();

					EditText people3=(EditText) findViewById(R.id.main_butler_act_people3);
					g_p3=people3.getText().toString();
					
					EditText people4=(EditText) findViewById(R.id.main_butler_act_people4);
					g_p4=people4.getText().toString();
					
					// Blank counts become "0" so Integer.valueOf in the callback can parse them.
					if(g_p1.equals("")){
						g_p1="0";
					}
					
					if(g_p2.equals("")){
						g_p2="0";
					}
					
					if(g_p3.equals("")){
						g_p3="0";
					}
					
					if(g_p4.equals("")){
						g_p4="0";
					}
					// Checks run in order (name, then phone, then headcount), and only the first
					// failing one shows a dialog. The headcount check compares strings, so at
					// least one field must differ from "0".
					if(g_rname.equals("")){
						ShowDialog("系統提示","請輸入聯絡人姓名!");	
					}
					else if(g_tel.equals("")){
						ShowDialog("系統提示","請輸入至少一組電話號碼方便與活動單位或主辦人進行聯繫!");	
					}
					else if((g_p1.equals("0") && g_p2.equals("0") && g_p3.equals("0") && g_p4.equals("0")) 
							|| (g_p1.equals("") && g_p2.equals("") && g_p3.equals("") && g_p4.equals(""))){
						ShowDialog("系統提示","請輸入參加人數(報名者本人請一併算入)!");	
					}
					else{	
						// First request of the two-step flow. Its reply carries func
						// "listactivity_info" and is handled in dc.
						getData(MyfareStartup.location_str+"/mobile_and/get_listactivity_info.php?curr_comid="+encodeParam(comid)+"&iintid="+encodeParam(iintid)+"&o2_id="+encodeParam(g_oid));
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() { 
	            public void onClick(DialogInterface dialog, int which) {
	            }
	        })
	        .show();
			}
		});//確認送出按扭
	}
	
	/**
	 * One callback serves both requests; the "func" value in the reply decides which branch runs.
	 */
	HttpCallback dc = new HttpCallback() {
		public void OnSuccess(String response) throws JSONException {
			//判斷是哪一種rpoc
			JSONObject temp = new JSONObject(response);
			// A missing "func" raises JSONException, which RemoteProc catches and prints without
			// showing any dialog.
			String retFunc = temp.getString("func");
			
			if (retFunc.equals("listactivity_info")) {    
				JSONObject json=new JSONObject(response);
			
				x_count=json.getString("count");
				g_people=json.getString("people");
				a_people=json.getString("a_people");
				// Non-numeric values throw NumberFormatException. That escapes OnSuccess and lands
				// in RemoteProc's outer catch, which calls onFail.
				maxpeople=Integer.valueOf(g_people);
				nowpeople=Integer.valueOf(a_people);
				int x_count_int=Integer.valueOf(x_count);
				
				// Uses the headcounts stored by the click handler. Text such as "abc" fails here
				// and ends in onFail.
				int a_int=Integer.valueOf(g_p1);
				int b_int=Integer.valueOf(g_p2);
				int c_int=Integer.valueOf(g_p3);
				int d_int=Integer.valueOf(g_p4);
				
				joinpeople=a_int+b_int+c_int+d_int;
				// Example: people 20 and a_people 17 give leftpeople 3. Joining 2+1+0+0=3 passes,
				// while 2+2+0+0=4 reaches the over-quota branch with ps=1.
				leftpeople=maxpeople-nowpeople;
				
				// A count above zero means this resident is already registered, so no join request
				// is sent.
				if(x_count_int>0){
					new AlertDialog.Builder(Myfare_butler_act_5a4add.this)
					.setTitle("系統提示:")
					.setMessage("尊貴的顧客您好，很抱歉您已經有參加此活動，請勿重覆加入謝謝！")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}	          
					}).show();			
				}
				else{						
					// The branch order matters. A request fitting the remaining places is sent
					// first; otherwise a full activity (leftpeople at or below zero) is reported
					// before the over-quota case.
					if(leftpeople>=joinpeople){
						// Second request; its reply carries func "member_ass_action". g_p3 and
						// g_p4 map to old and young, and g_p1 and g_p2 to male and female.
						getData(MyfareStartup.location_str+"/mobile_and/put_new_member.php?type=0&act=1&iintid="+encodeParam(iintid)+"&o2_id="+encodeParam(g_oid)+"&comid="+encodeParam(comid)+"&name="+encodeParam(g_rname)+"&tel="+encodeParam(g_tel)+"&old="+encodeParam(g_p3)+"&young="+encodeParam(g_p4)+"&male="+encodeParam(g_p1)+"&female="+encodeParam(g_p2));
					}
					else if(leftpeople<=0){
						new AlertDialog.Builder(Myfare_butler_act_5a4add.this)
						.setTitle("系統提示:")
						.setMessage("尊貴的顧客您好，很抱歉本活動已經額滿，敬邀您參與其他活動或等待下次機會！")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Opens the detail screen with the same extras, and forwards "t3" from
							// the intent that launched this screen. It uses request code 0, so a
							// result code of 2 from it closes this screen through
							// onActivityResult.
							Intent intent = new Intent(Myfare_butler_act_5a4add.this, Myfare_butler_act_4a1detail.class);
							intent.putExtra("cata1",g_cata1);	      
							intent.putExtra("cata2",g_cata2);
							intent.putExtra("oid",g_oid);
							intent.putExtra("t3",getIntent().getStringExtra("t3"));
							startActivityForResult(intent, 0);	
						
					}	          
					}).show();	
				}
				else if(leftpeople<joinpeople){
						// Number of people by which the request exceeds the remaining places.
						int ps=joinpeople-leftpeople;
						new AlertDialog.Builder(Myfare_butler_act_5a4add.this)
						.setTitle("系統提示:")
						.setMessage("尊貴的顧客您好，您的報名人數超過目前餘額"+ps+"名，敬請您酌量參加人數！")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}	          
						}).show();	
					}			
				}		
			}

			if (retFunc.equals("member_ass_action")) {			
				JSONObject json2=new JSONObject(response);
				// Only "1" and "0" produce a dialog; any other stat value shows nothing.
				retype=json2.getString("stat");

				
				if(retype.equals("1")){
					new AlertDialog.Builder(Myfare_butler_act_5a4add.this)
					.setTitle("系統提示:")
					.setMessage("恭喜您，揪團活動加入成功！")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(Myfare_butler_act_5a4add.this, Myfare_butler_act_2a4cata.class);
						intent.putExtra("cata1",g_cata1);	      
						intent.putExtra("cata2",g_cata2);
						intent.putExtra("oid",g_oid);
						startActivityForResult(intent, 0);
						// Result code 2 is the same signal this class's onActivityResult treats as
						// close-and-pass-upward.
						setResult(2);
						finish();
						}
					})	
					.show();
				}
				
				else if(retype.equals("0")){
					ShowDialog("系統提示","揪團活動發起失敗。");
				}		
			}
		}

		// Called for an empty or null reply and for any non-JSON exception while handling one. The
		// message text is the same whatever the cause.
		public void onFail() {
			ShowDialog("提示訊息","尊敬的顧客，交辦執行時間請至少大於現在時間五至十分鐘以上，謝謝您。");
		}
	};
	
    /**
     * One-shot task; getData creates a new instance for each request, because an AsyncTask cannot
     * be executed twice.
     */
    public class RemoteProc extends AsyncTask<String, String, String> {
    	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    	private ProgressDialog mProgressDialog;
    	HttpCallback dc = null;
    	private Context context;
    	
		public RemoteProc(Context context, HttpCallback dc) {
			this.context = context;
			this.dc = dc;
			// The dialog is built in the constructor, so the task must be created on the UI
			// thread. Cancelling the dialog does not stop the request.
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
			// Only the first URL argument is used, with surrounding whitespace trimmed.
			HttpGet get = new HttpGet(url[0].trim());
			HttpResponse httpResponse;
			String strResult = null; 
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				httpResponse = httpClient.execute(get);

				// A non-200 status or an exception leaves strResult null, which onPostExecute
				// routes to onFail.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(httpResponse.getEntity());

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs in finally, so the client's connections are released after success and
				// after failure.
				httpClient.getConnectionManager().shutdown();
			}
			return strResult;
		}
				
		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}
		
	    @Override
		protected void onPostExecute(String result) {
	    	//Dismiss the progress dialog
	    	try {
		    	// Dismissal failures (for example, a window that is already gone) are swallowed so
		    	// the callback still runs.
		    	mProgressDialog.dismiss();
		    	mProgressDialog = null;	    		
	    	}catch (Exception ex){}
	    	try {
	    		// A null result makes equals throw NullPointerException. That is caught below, so
	    		// null and empty both end in onFail.
	    		if(!result.equals("")) {
		    		try {
		    			//交由caller處理
		    			dc.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}

	    		} else {
	    			dc.onFail();
	    		}	    		
	    	} catch (Exception ex) {
    			dc.onFail();
	    	}
		}		
    }
	
	public void getData(String url) {			
		new RemoteProc(this, dc).execute(url);
	}

	/**
	 * Null becomes an empty string; other values are UTF-8 form-encoded, for example "A B&C"
	 * becomes "A+B%26C".
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	//對話窗
	public void ShowDialog(String title,String msg){
		// Any exception while building or showing the dialog, such as a null title, is swallowed
		// and no dialog appears.
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title.toString());
			builder.setMessage(msg.toString());
			builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
			});  
			builder.show();
		}catch(Exception e) {
			return;
		}
	}

	//下一個按下返回時
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	    
		// Result code 2 from a child screen closes this one and passes 2 upward, so a chain of
		// screens unwinds together.
		if (resultCode==2){			
		setResult(2);
		finish();		
		}//關閉螢幕，返回主畫面
	}	
	
    public class SpecialAdapter extends SimpleAdapter {
    	private int[] colors = new int[] {0x000000FF, 0xD00000FF };

		public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
			super(context,items,resource,from,to);
		}
		
	    /**
	     * Delegates unchanged to SimpleAdapter; the colors array is not applied here.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        return super.getView(position, convertView, parent);
	    }
	}
    
}
