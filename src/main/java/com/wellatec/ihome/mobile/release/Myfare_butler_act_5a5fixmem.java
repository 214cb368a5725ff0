/*
 * Lets a user edit their existing sign-up for a group activity and resubmit it after checking that
 * the activity still has room. onCreate fills the form from intent extras and records the original
 * headcount. A confirmed submit reads the form and asks the server for the activity's capacity.
 * The reply comes back through the shared callback dc, which sends the updated member data only if
 * the added people fit. Every request goes through getData and a background RemoteProc, and dc
 * tells the two replies apart by their JSON "func" field. Both a successful update and a full
 * activity lead back to the detail screen with the same cata1, cata2, oid and t3 extras.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_act_5a5fixmem extends Activity {
	private EditText etStartTime;
	private EditText etEndTime;
	private EditText etDeadlineTime;
	public String g_address, g_count3, g_now;
	public String deadlinetime, g_shop_disc, g_online_disc, g_cata1, g_cata2, g_cata2name, go2_id,
			  g_mode, comid, g_spic, g_svid, g_sname,  g_slogi, g_sfb, g_pcount,
			  g_punit, g_stel, g_sloc, g_snote, g_hid, g_spay, g_surl, g_opentime, g_sgmaplo,
			  g_sgmapla, g_pid, g_pname1, g_pexp, g_pprice, g_oid,
			  g_pid3, g_pname3;
	public String bhr_order_3cata,  bhr_order_place1, bhr_order_place2, bhr_order_week, 
			bhr_order_time_range_s,	bhr_order_time_range_e,g_tel;
	public String  bhr_order_cata, rmk2, a_people, g_people, g_o2_people,  uident, hid;
	private HashMap<String, String> item;

	/**
	 * more1 is how many people the edit adds and last1 is how many places are still free. Both are
	 * set in dc when the capacity reply arrives.
	 */
	public int more1,last1,maxpeople,nowpeople,joinpeople,leftpeople;
	public int g_catat;
	public String male, female, old, young, name, tel, chk_oid, chk_sid;
	public String  g_o2_info, g_o2_title, g_o2_cost, g_o2_address, g_o2_local, g_o2_open, g_o2_type, g_sex, g_freight_cost;
	public String iintid, iintid3;
	public String g_pstate;
	public String g_psum,g_timedd,g_timedh,g_timedm;
	public String g_pcount1;
	public String g_timedd2,g_timedh2,g_timedm2;
	public String g_timeed,g_timeeh,g_timeem,g_timeem2,g_timeed2,g_timeeh2;
	public String g_timesd,g_timesh,g_timesm,g_timesm2,g_timesd2,g_timesh2;
	public String g_iname, g_iphone1, g_cell, g_iphone2, g_time, g_succ,g_pcata1,
			g_pcata1name, g_pid2, g_p1,  g_p2, g_p3,  g_p4, g_kupon1, g_kupon2, 
			g_name, g_pimg, g_sid, g_ktype, g_ktype2;
	public String starttime,endtime,female2,old2,young2;
	public String order_time_choice;
	public String male2,name2,tel2;
	/**
	 * pcount3 is the total headcount from the edited form and pcount4 is the total the member had
	 * before editing. Their difference is the extra demand checked against free places.
	 */
	public int pcount3,pcount4;
	public String retype,art_date,art_title,art_link,art_date2,art_title2,art_link2;
	public String mcomname,mcomname2,iintid2,enur1,enur2,enur3;
	public String t3,user_type,g_comname,g_comtype3,g_startman;
	private ListView mListView;
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private SpecialAdapter mSimpleAdapter;
	public int g_count;

		/**
		 * getView hands straight to SimpleAdapter, so rows look exactly like plain SimpleAdapter
		 * rows.
		 */
		public class SpecialAdapter extends SimpleAdapter     
		{
			private int[] colors = new int[] { 0xff, 0xd00000ff }; 
	 
			public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) 
			{          
				super(context, items, resource, from, to);  
			}
	 
			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{            
				return super.getView(position, convertView, parent);       
			}  
		}	
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// comid and iintid later go into the capacity query, and iintid also goes into the update
		// request. getString returns an empty string when a key is absent from the private
		// "MYFARE_MOBILE" preferences.
		setContentView(R.layout.main_butler_act_5a5fixmem); SharedPreferences settings=getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);comid=settings.getString("comid","");iintid=settings.getString("iintid","");uident=settings.getString("uident","");hid=settings.getString("hid","");		
	    //取得Intent物件
		 Intent intent=this.getIntent();
         //取得傳遞過來的資料
		 g_cata1=(String)intent.getExtras().get("cata1");
		 g_cata2=(String)intent.getExtras().get("cata2");
		 g_oid=(String)intent.getExtras().get("oid");
		 t3=(String)intent.getExtras().get("t3");
         			               
		 //取得Intent物件     
		 Intent listmem=this.getIntent(); 			
		  //取得傳遞過來的資料
			name= (String)listmem.getExtras().get("name");
			tel= (String)listmem.getExtras().get("tel");
			mcomname= (String)listmem.getExtras().get("mcomname");
			male= (String)listmem.getExtras().get("male");
			female= (String)listmem.getExtras().get("female");
			old= (String)listmem.getExtras().get("old");
			young= (String)listmem.getExtras().get("young");
			iintid2=(String)listmem.getExtras().get("iintid2");
			// go2_id is the o2_id sent with the update request, which is separate from g_oid used
			// in the capacity query.
			go2_id=(String)listmem.getExtras().get("o2_id");
			TextView mcomname3=(TextView)findViewById(R.id.main_butler_act_mcomname);
			mcomname3.setText(mcomname);
		    final EditText name3=(EditText)findViewById(R.id.main_butler_act_contentman);
		    name3.setText(name);
		    final EditText tel3=(EditText)findViewById(R.id.main_butler_act_stel);
		    tel3.setText(tel);
		    final EditText male3=(EditText)findViewById(R.id.main_butler_act_male);
		    male3.setText(male);
		    final EditText female3=(EditText)findViewById(R.id.main_butler_act_female);
		    female3.setText(female);
		    final EditText old3=(EditText)findViewById(R.id.main_butler_act_old);
		    old3.setText(old);
		    final EditText young3=(EditText)findViewById(R.id.main_butler_act_young);
		    young3.setText(young);
		    // Integer.valueOf needs all four count extras to be numeric strings. For example, male
		    // "2", female "1", old "0" and young "1" give pcount4 = 4.
		    pcount4=Integer.valueOf(male)+Integer.valueOf(female)+Integer.valueOf(old)+Integer.valueOf(young);
		    
		    // 確認 - 開始處理
        final Button mffcheck=(Button)this.findViewById(R.id.main_butler_ds_finalcheck);    
        mffcheck.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        // Only the positive button continues; "取消" closes the dialog and leaves the form as it is.
        new AlertDialog.Builder(Myfare_butler_act_5a5fixmem.this)
		.setTitle("系統提示")
		.setMessage("確定送出修改資料?")
		.setPositiveButton("確定", new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int whichButton) {
			// The fields are read again when the user confirms, so any edits made after the screen
			// opened are the values that get validated and sent.
			EditText y_name=(EditText)findViewById(R.id.main_butler_act_contentman);
			name2=y_name.getText().toString(); 
			
			EditText y_phone=(EditText)findViewById(R.id.main_butler_act_stel);
			tel2=y_phone.getText().toString(); 
			
			EditText y_male=(EditText)findViewById(R.id.main_butler_act_male);
			male2=y_male.getText().toString(); 
			
			EditText y_female=(EditText)findViewById(R.id.main_butler_act_female);
			female2=y_female.getText().toString(); 
			
			
			EditText y_old=(EditText)findViewById(R.id.main_butler_act_old);
			old2=y_old.getText().toString(); 
			
			
			EditText y_young=(EditText)findViewById(R.id.main_butler_act_young);
			young2=y_young.getText().toString();
			
			// A blank count becomes "0", both for the sum and for the request URL. For example,
			// male "3" with the rest blank gives pcount3 = 3.
			if(male2.equals(""))male2="0";
			if(female2.equals(""))female2="0";
			if(old2.equals(""))old2="0";
			if(young2.equals(""))young2="0";
			
			int male1=Integer.valueOf(male2);
			int female1=Integer.valueOf(female2);
			int old1=Integer.valueOf(old2);
			int young1=Integer.valueOf(young2);
			pcount3=male1+female1+old1+young1;
			
			// The checks run in order: name, then phone, then at least one person. The first
			// failure shows a dialog and returns, so no request is sent.
			if (name2.equals("")){ShowDialog("系統提示","尊貴的顧客，敬請您輸入聯絡人姓名作為活動後續連絡事宜之聯絡人依據!");  return;}
			else if(tel2.equals("")){ShowDialog("系統提示","尊貴的顧客，敬請您輸入一組家用或手機電話號碼，方便與團長或團員間進行聯繫!");  return;}
			else if(pcount3<1){ShowDialog("提示訊息","尊貴的顧客，提醒您揪團活動報名人數至少要1人以上才能成行，感謝您。");  return;}
				else{
					// This is the first of two requests. dc handles the reply tagged
					// "listactivity_info" and decides from it whether to send the update.
					getData(MyfareStartup.location_str+"/mobile_and/get_listactivity_info.php?curr_comid="+comid+"&iintid="+iintid+"&o2_id="+g_oid);
					}
		        }
		}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int whichButton){

			}
		}).show();
        }
        });
	}
	   /**
	    * One callback serves every request made through getData. It branches on "func", so the
	    * capacity reply and the update reply share this code.
	    */
	   HttpCallback dc=new HttpCallback(){ 
		public void OnSuccess(String result) throws JSONException {
	   		JSONObject jsonObject = new JSONObject(result);	
			String func = jsonObject.getString("func");	           
	   		if (func.equals("listactivity_info")) {
	   		   	    
	   		    	    // "people" is read as the activity's capacity and "a_people" as the number
	   		    	    // already signed up, and both must parse as integers.
	   		    	    g_people=jsonObject.getString("people");
	   		    		a_people=jsonObject.getString("a_people");
	   		    		
	   		    		maxpeople=Integer.valueOf(g_people);	   		    	
	   		    		nowpeople=Integer.valueOf(a_people);	   		    		
	   		    		// Example: the member had 4 and now enters 6, so more1 = 2. With capacity
	   		    		// 20 and 17 signed up, last1 = 3, and since 3 >= 2 the update is sent.
	   		    		// Lowering the headcount makes more1 negative, which passes whenever last1
	   		    		// is not below it.
	   		    		more1=pcount3-pcount4;
	   		    		last1=maxpeople-nowpeople;   		    		
	   		    		            	
                if (last1>=more1){
               	 
	   		    			// This is the second request (type=2). Name and phone are URL-encoded,
	   		    			// and the counts are sent as entered, with blanks replaced by "0". dc
	   		    			// expects the reply tagged "member_ass_action".
	   		    			getData(MyfareStartup.location_str+"/mobile_and/put_new_member.php?type=2&o2_id="+go2_id+"&iintid="+iintid+"&name="+Uri.encode(name2)+"&tel="+Uri.encode(tel2)+"&male="+male2+"&female="+female2+"&old="+old2+"&young="+young2);
	   		    			 }  
                         
	   		    		else{
	   		    				// When no places are left, the user can only go back: OK opens the
	   		    				// detail screen with the original navigation extras.
	   		    				if(last1<=0){
	   		    					new AlertDialog.Builder(Myfare_butler_act_5a5fixmem.this)
		   		    				.setTitle("系統提示:")
		   		    				.setMessage("尊貴的顧客您好，很抱歉本活動已經額滿，敬邀您參與其他活動或等待下次機會！")
		   		    				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		   		    				@Override
		   		    				public void onClick(DialogInterface dialog, int which) {   
		   		    					Intent back = new Intent(Myfare_butler_act_5a5fixmem.this, Myfare_butler_act_4a1detail.class);
		   		    					back.putExtra("cata1", g_cata1);
		   		    					back.putExtra("cata2", g_cata2);
		   		    					back.putExtra("oid", g_oid);
		   		    					back.putExtra("t3", t3);
		   		    					startActivityForResult(back,0);
		   		    			        }
		   		    			    }
		   		    			).show();
		   		    				}else{
		   		    					// excess is how many people must be removed to fit. For
		   		    					// example, more1 = 5 and last1 = 3 give 2. The OK button
		   		    					// does nothing, so the user stays on the form to lower the
		   		    					// counts.
		   		    					int excess=more1-last1;    
		   		    		new AlertDialog.Builder(Myfare_butler_act_5a5fixmem.this)
		   		    			.setTitle("系統提示:")
		   		    			.setMessage("尊貴的顧客您好，您的報名人數超過目前餘額"+excess+"名，敬請您酌量參加人數！")
		   		    			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		   		    		    @Override
		   		    		    public void onClick(DialogInterface dialog, int which) {   


		   		    		        }
		   		    		    }
		   		    		).show();
	   		  	}}
	   		}
	
	   		// stat "1" confirms the change and returns to the detail screen, while stat "0" shows
	   		// a failure dialog. Any other value shows nothing.
	   		if (func.equals("member_ass_action")) 	{
				JSONObject jsonObject1 = new JSONObject(result);
				retype	= jsonObject1.getString("stat");
					if(retype.equals("1")){
					new AlertDialog.Builder(Myfare_butler_act_5a5fixmem.this)
	    				.setTitle("系統提示:")
	    				.setMessage("恭喜您，報名資料修改成功！")
	    				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) {   
	    					Intent backmain = new Intent(Myfare_butler_act_5a5fixmem.this, Myfare_butler_act_4a1detail.class);
	    					backmain.putExtra("cata1", g_cata1);
	    					backmain.putExtra("cata2", g_cata2);
	    					backmain.putExtra("oid", g_oid);
	    					backmain.putExtra("t3", t3);
	    					startActivityForResult(backmain,0);
	    			        }
	    			    }
	    			    ).show();
	    			}else if(retype.equals("0")){
	    				ShowDialog("系統提示","揪團活動發起失敗。");
						return;	
					}	
	   		}
	   		
		}
	   		// RemoteProc calls this when the reply is missing or empty, when parsing it fails, or
	   		// when OnSuccess throws, for either request.
	   		public void onFail() {
	   		ShowDialog("提示訊息","尊敬的顧客，交辦執行時間請至少大於現在時間五至十分鐘以上，謝謝您。");					
	   		}};
	          /**
	           * Each call creates a new RemoteProc because an AsyncTask instance can be executed
	           * only once. The progress dialog belongs to that instance.
	           */
	          public void getData(String url){   
	              new RemoteProc(Myfare_butler_act_5a5fixmem.this, dc).execute(url); 
	       }

	       /**
	        * Shows a dialog whose single button only closes it. Any exception while building or
	        * showing it is caught, so the caller carries on without a dialog.
	        */
	       public void ShowDialog(String title, String message) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(Myfare_butler_act_5a5fixmem.this);
					builder.setTitle(title.toString()); 
					builder.setMessage(message.toString());
					builder.setPositiveButton("確定",  
							new DialogInterface.OnClickListener() { 

								public void onClick(DialogInterface dialog, int which) {
									
								}
							}); 

					builder.show(); 
				} catch (Exception e) {
				}
			}
	       
	       /**
	        * The progress dialog is shown before the request on the UI thread. The GET runs on a
	        * worker thread, and the dialog is dismissed and the result handed to the callback back
	        * on the UI thread.
	        */
	       public class RemoteProc extends AsyncTask<String, String, String> {

	              public static final int DIALOG_DOWNLOAD_PROGRESS = 0; 
	              private Context context; 
	              private ProgressDialog mProgressDialog;
	              HttpCallback dc=null;

	              public RemoteProc(Context context, HttpCallback dc) {
	                     this.context = context;
	                     this.dc=dc;
	                     mProgressDialog = new ProgressDialog(context);
	                     mProgressDialog.setMessage("\ufffdB\ufffdz\ufffd\ufffd...");
	                     mProgressDialog.setIndeterminate(false);
	                     mProgressDialog.setMax(100);
	                     mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	                     mProgressDialog.setCancelable(true);
	              }
	              protected void onPreExecute() {
	                     super.onPreExecute();
	                     mProgressDialog.show();
	              }
	              /**
	               * Only the first URL is used, with surrounding spaces trimmed. The result stays
	               * null unless the status is 200. Each request uses a fresh client, whose
	               * connection manager is shut down in finally whether or not the call succeeded.
	               */
	              protected String doInBackground(String... astring) {
	                     HttpGet loGet = new HttpGet( astring[0].trim() );
	                     HttpResponse loResponse;
	                     String result = null;
	                     DefaultHttpClient loClient = new DefaultHttpClient();
	                     try {
	                            loResponse = loClient.execute(loGet);
	                            if (loResponse.getStatusLine().getStatusCode() == 200)
	                            {
	                                   result = EntityUtils.toString(loResponse.getEntity());
	                           }
	         } catch (Exception e) {
	                            e.printStackTrace();
	         } finally {
	                            loClient.getConnectionManager().shutdown();
	         }
	                     return result;
	              }
	              protected void onProgressUpdate(String... progress) {
	                     mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	              }

	              @Override
	              protected void onPostExecute(String result) {
	                     try {
	           // Dismissing sits in its own try so that an exception here cannot keep the result
	           // from reaching the callback.
	           mProgressDialog.dismiss();
	                     mProgressDialog=null;             
	         } catch (Exception e) {
	         }
	                     try {
	                           // A null result, from a non-200 status or a caught request error,
	                           // makes equals throw here. The outer catch then routes it to
	                           // onFail, just like an empty body.
	                           if (!result.equals("")) {
	                                         try {
												dc.OnSuccess(result);
											} catch (JSONException e) {
												e.printStackTrace();
												dc.onFail();
											}
	                           } else {
	                            dc.onFail();
	                           }
	                     }catch (Exception e) {
	                            dc.onFail();
	         }
	              }

	   }
}
