/*
 * Collects a butler service request on a form and submits it to a remote server. onCreate reads
 * the stored user profile, shows masked versions of the name and cell number, and wires three
 * choice spinners and a date-time field. Touching the date-time field opens a picker dialog that
 * fills ordertime. The confirm button asks for confirmation, validates the fields, turns the
 * spinner labels into numeric codes and sends an HTTP GET through RemoteProc. RemoteProc runs the
 * request off the UI thread and hands the body to the dc callback, which reports success or
 * failure and on success opens Myfare_butler_ass_1cata.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_ass_3a3form extends Activity implements OnTouchListener{
	
	private ListView mListView;
	public String hid,comid,iintid,uident;
	public String g_mode,g_cata1,g_cata2,g_cata2name,g_pcata1,g_pcata1name,g_pexp,g_pimg,g_pname1,g_pprice,g_pid,g_pstate;
	public String g_pid2,g_count3,g_pcount1,g_pname3,g_punit,g_sgmapla,g_spic,g_svid,g_sgmaplo,g_kupon1;
	public String g_kupon2,g_freight_cost,g_sloc,g_pid3,g_slogi,g_sname,g_stel,g_snote,g_online_disc,g_shop_disc;
	public int g_catat;
	
	/**
	 * Set only by the picker dialog's confirm button, as year-MM-dd H:m. The submit handler parses
	 * this value, not the text field.
	 */
	public String ordertime;
	

	/**
	 * Masked copies of the stored name and phone. The submit handler compares the fields against
	 * them, and if the user left the masked text untouched it sends the real values instead.
	 */
	String hideName = "", hideCellPhone="";
	
	
		public String order_time_choice,g_ktype2,g_time,g_tel,g_now,g_iphone2,g_sex,g_name,g_comname,g_pcount,g_sid,g_hid,g_sfb,g_ktype,g_cell,g_iphone1,g_psum,g_spay,g_succ,g_opentime,g_iname,g_address ;
	 
		public String g_surl;
	public String g_comtype3;
	public String bhr_order_cata,bhr_order_3cata,bhr_order_week,bhr_order_time_range_s,bhr_order_time_range_e,bhr_order_place1,bhr_order_place2;
	public String chk_sid,chk_oid;
	public String enur1,enur2,retype;
	public String rmk2;
	public String art_date,art_title,art_link,art_date2,art_title2,art_link2;
	public String user_type;
	private SpecialAdapter mSimpleAdapter;
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> item= null;
	


	private EditText eName,eCellPhone,etStartTime;
	private String sName,sCustId,sSex;
	
 	@Override
	 protected void onCreate(Bundle b) {
		super.onCreate(b);
		this.setContentView(R.layout.main_butler_ass_3a3form);
		
		// Profile values saved earlier under MYFARE_MOBILE. A missing key reads as an empty
		// string, so the masking loops below then produce empty text.
		SharedPreferences us=getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
		comid= us.getString("comid", "");
		iintid= us.getString("iintid", "");
		uident= us.getString("uident", "");
		hid= us.getString("hid", "");
		sName= us.getString("iname", "");
		sCustId= us.getString("custid", "");
		sSex	 = us.getString("sex", "");
		
		eName = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView3);
		eCellPhone = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView5);

		// Masks the name. The parity of the name field's current text length, not of sName,
		// decides which positions stay. With an even length, even indices are kept and odd ones
		// starred, so with an empty field "ABC" becomes "A*C". With an odd length the pattern
		// flips and "ABC" becomes "*B*".
		for(int i=0; i<sName.length(); i++){
			
			if(eName.length()%2==1 && i%2==1){
				hideName += sName.substring(i,i+1);
			}
			else if(eName.length()%2==1 && i%2!=1){
				hideName += "*";
			}
			else if(eName.length()%2==0 && i%2!=1){
				hideName += sName.substring(i,i+1);
			}
			else if(eName.length()%2==0 && i%2==1){
				hideName += "*";
			}
		}
		
		// Strips parentheses and dashes so the masking works on digits only. This stripped value
		// is also what gets submitted when the field is left unchanged.
		sCustId= sCustId.replace("(", "");
		sCustId= sCustId.replace(")", "");
		sCustId= sCustId.replace("-", "");
		
		// Keeps the first three characters, stars indices 3 to 6 and keeps the rest, so
		// "0912345678" shows as "091****678". A value shorter than four characters is shown in
		// full.
		for(int i=0; i<sCustId.length(); i++){
			
			if(i<3){
				hideCellPhone += sCustId.substring(i,i+1);
			}
			else if(i>2 && i<7){
				hideCellPhone += "*";
			}
			else{
				hideCellPhone += sCustId.substring(i,i+1);
			}
		}
		eName.setText(hideName);
		eCellPhone.setText(hideCellPhone);
		
		
		
	      
		//取得上頁帶過來的大類
		Intent mainintent = this.getIntent();
		// getExtras() must be non-null, since the form reads cata1, cata2 and cata2name from the
		// previous screen. cata2name is also shown as the title and sent as the st parameter.
		g_cata1 = (String) mainintent.getExtras().get("cata1");
		
		//取得上頁帶過來的服務項目。
		g_cata2 = (String) mainintent.getExtras().get("cata2");
		g_cata2name = (String) mainintent.getExtras().get("cata2name");
		TextView txt = (TextView) findViewById(R.id.main_butler_art_2cata_list_title_textView50);
		txt.setText(g_cata2name);
		
		//日期
		etStartTime = (EditText) findViewById(R.id.et_start_time);
        // The activity handles touches on the date field itself, so a picker dialog replaces
        // typing.
        etStartTime.setOnTouchListener(this);
		
		//選擇時段。
        Spinner s1 = (Spinner) findViewById(R.id.main_butler_hsr_choice_spin1);
        String item1[] = {"越快越好","上班時間","其他時間"};
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, item1);   
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);   
		s1.setAdapter(adapter1);
		// Each spinner listener stores the selected label text. The submit handler later maps
		// these labels to codes, so the label strings here and there must match exactly.
		s1.setOnItemSelectedListener(new OnItemSelectedListener() {   
		  @Override   
		  public void onItemSelected(AdapterView parent, View view, int position, long id) 
		  {   
			 g_time = parent.getSelectedItem().toString();
		  }  
		  @Override   
		  public void onNothingSelected(AdapterView parent) {   
			  Toast.makeText(Myfare_butler_ass_3a3form.this,"您沒有選擇任何項目",Toast.LENGTH_LONG).show();
		  }   
		}); 
		
		//選擇性別。
		Spinner s2 = (Spinner) findViewById(R.id.main_butler_hsr_choice_spin2);
        String item2[] = {"男","女"};
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, item2);   
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);   
		s2.setAdapter(adapter2);
		s2.setOnItemSelectedListener(new OnItemSelectedListener() {   
		  @Override   
		  public void onItemSelected(AdapterView parent, View view, int position, long id) 
		  {   
			 g_sex = parent.getSelectedItem().toString();
		  }  
		  @Override   
		  public void onNothingSelected(AdapterView parent) {   
			  Toast.makeText(Myfare_butler_ass_3a3form.this,"您沒有選擇任何項目",Toast.LENGTH_LONG).show();
		  }   
		}); 
		
		// A non-empty sSex must parse as an integer. Codes 0 and 1 both select "男" and 2 selects
		// "女". An empty sSex or any other number leaves the spinner on its first entry.
		switch(sSex.equals("") ? -1 : Integer.parseInt(sSex)){
		case 0:
			s2.setSelection(0); 
			break;
			
		case 1:
			s2.setSelection(0); 
			break;
			
		case 2:
			s2.setSelection(1); 
			break;
			

		}
		
		
		//現在需要立即處理嗎？
		Spinner s3 = (Spinner) findViewById(R.id.main_butler_hsr_choice_spin3);
        String item3[] = {"是","否"};
		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, item3);   
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);   
		s3.setAdapter(adapter3);
		s3.setOnItemSelectedListener(new OnItemSelectedListener() {   
		  @Override   
		  public void onItemSelected(AdapterView parent, View view, int position, long id) 
		  {   
			 g_now = parent.getSelectedItem().toString();
		  }  
		  @Override   
		  public void onNothingSelected(AdapterView parent) {   
			  Toast.makeText(Myfare_butler_ass_3a3form.this,"您沒有選擇任何項目",Toast.LENGTH_LONG).show();
		  }   
		}); 
        
		//最終確認。
        Button b2 = (Button) findViewById(R.id.main_butler_ds_finalcheck);
	    // All reading, validation and sending happen in the positive button handler of the
	    // confirmation dialog. Cancel does nothing.
	    b2.setOnClickListener(new OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
	        	
	        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(Myfare_butler_ass_3a3form.this);
	    	    alertDialog.setTitle("系統提示");
	    	    alertDialog.setMessage("確定進行交辦?");
	    	    alertDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int which) {

	    				//姓名
		            	EditText ename  = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView3);
		            	// An unchanged masked name means the user accepted the stored one, so the
		            	// real sName is sent rather than the asterisks.
		            	if(ename.getText().toString().equals(hideName)){
		            		g_name	=	sName;			//回傳姓名
		            	}
		            	else{
		            		g_name	=	ename.getText().toString(); 
		            	}
	            		
	            		//市話
		            	EditText etel  = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView4);
		            	g_tel	=	etel.getText().toString(); 
	            		
	            		//行動電話
		            	EditText ecell  = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView5);
		            	// Same rule as the name: untouched masked text sends the stripped stored
		            	// number.
		            	if(ecell.getText().toString().equals(hideCellPhone)){
		            		g_cell	=	sCustId;			//回傳行動電話號碼
		            	}
		            	else{
		            		g_cell	=	ecell.getText().toString(); 
		            	}
		            	
	            		//交辦內容
		            	EditText et=(EditText)findViewById(R.id.main_butler_ass_content);
		                rmk2=et.getText().toString();		        
		            	
	            		
		            	//取得時間。
		            	String rdate = etStartTime.getText().toString();
		            	
		            	// Validation stops at the first failure. The name is required first, then
		            	// at least one of landline or cell, then a date that is neither empty nor
		            	// the placeholder text.
		            	if(g_name.equals("")){
		            		ShowDialog("系統提示","請輸入姓名!");
		            	}
		            	else if(g_tel.equals("") && g_cell.equals("")){
		            		ShowDialog("系統提示","請輸入至少一組電話號碼!");
		            	}
		            	else if(rdate.equals("") ||  rdate.equals("(點選設定時間)")){
		            		ShowDialog("系統提示","請選擇預計服務時間!");
		            	}
		            	else{
		            		
		            		
		            		// Maps labels to codes. The codes overwrite the label fields, so a
		            		// repeated submit without touching a spinner matches no label and
		            		// resends the code already stored.
		            		if(g_time.equals("越快越好")){
		            			g_time = "1";
			            	}
			            	else if(g_time.equals("上班時間")){
			            		g_time = "2";
			            	}
			            	else if(g_time.equals("其他時間")){
			            		g_time = "3";
			            	}
		            		
		            		if(g_sex.equals("男")){
		            			g_sex = "1";
			            	}
			            	else if(g_sex.equals("女")){
			            		g_sex = "0";
			            	}
		            		
		            		if(g_now.equals("是")){
		            			g_now = "1";
		            		}
		            		else if(g_now.equals("否")){
		            			g_now = "0";
		            		}
		            		
		            		// The picker writes hour and minute without padding. Lenient parsing
		            		// still accepts fewer digits, so "9:5" reads as 09:05.
		            		SimpleDateFormat simple_date    = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		            		Date   date   = null;
	                        
	                    	try{   
	                    		// If ordertime was never set or does not parse, the catch shows
	                    		// the time prompt and abandons the submit.
	                    		date = simple_date.parse(ordertime); 
	                    		System.out.println(date);
	                        		
	                        	} catch (Exception e){   
	                        		e.printStackTrace();    
	                        		ShowDialog("系統提示","請選擇預計服務時間!");
	                        		return;
	                        	} 
	                    	
	                       long select_time = date.getTime(); 
	                       
	                       // Rejects any chosen time earlier than the current moment.
	                       if (System.currentTimeMillis()>select_time){

	                    	   ShowDialog("系統提示","尊貴的顧客,不可選擇過去的時間,謝謝您!");
	                    	   
	                       }
	                       else{
	                    	  
		            		//預計服務日期。
		            		String encName = g_name, encTel = g_tel, encCell = g_cell, encRemark = rmk2, encCata2name = g_cata2name;
	   	            		try {
	   							enur1 =  URLEncoder.encode(ordertime, "utf-8");
	   							//使用者輸入的欄位也需編碼
	   							encName = URLEncoder.encode(g_name, "utf-8");
	   							encTel = URLEncoder.encode(g_tel, "utf-8");
	   							encCell = URLEncoder.encode(g_cell, "utf-8");
	   							encRemark = URLEncoder.encode(rmk2, "utf-8");
	   							encCata2name = URLEncoder.encode(g_cata2name, "utf-8");
	   						} catch (UnsupportedEncodingException e) {
	   							e.printStackTrace();
	   						}
	       	            	
		            		// The time, the user-typed fields and the category name are URL-encoded
		            		// here. The other parameters are appended as they stand.
		            		getData(MyfareStartup.location_str+"/mobile_and/put_new_service.php?comid="+comid+"&hid="+hid+"&iintid="+iintid+"&p1="+g_cata1+"&p2="+g_cata2+"&op1="+encTel+"&op2="+encCell+"&on="+encName+"&os="+g_sex+"&sec="+g_time+"&st="+encCata2name+"&ra="+g_now+"&rmk="+encRemark+"&dt="+enur1);	
	                       }
		            		
		            	}
	    	            
	    	        }
	    	    });
	    	    alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
	    	    {
	    	        @Override
	    	        public void onClick(DialogInterface dialog,int which)
	    	        {
	    	        }
	    	    });
	    	    alertDialog.show();
	        	
	        }
	    });
 	} 
	
	@Override
	  public boolean onTouch(View view, MotionEvent event) {
	    // Only ACTION_DOWN opens the dialog. Returning true consumes every touch event on the
	    // view.
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
	      final AlertDialog.Builder builder = new AlertDialog.Builder(this);

	      // 动态加载自定义布局
	      final View timepickerview = View.inflate(this, R.layout.date_time_dialog,
	          null);
	      final DatePicker datePicker = (DatePicker) timepickerview
	          .findViewById(R.id.date_picker);
	      final TimePicker timePicker = (TimePicker) timepickerview
	          .findViewById(R.id.time_picker);

	      builder.setView(timepickerview);

	      // The pickers start at the current time plus ten minutes, so 14:55 shows 15:05. Calendar
	      // rolls the date forward when the addition passes midnight.
	      Calendar cal = Calendar.getInstance();
	      cal.setTimeInMillis(System.currentTimeMillis());
	      cal.add(Calendar.MINUTE, 10);
	      datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
	          cal.get(Calendar.DAY_OF_MONTH), null);
	      timePicker.setIs24HourView(true);
	      timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
	      timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

	      // The field handles the touch with input type TYPE_NULL, so it takes focus without
	      // raising the soft keyboard. The original type is then restored and the cursor moved to
	      // the end.
	      if (view.getId() == R.id.et_start_time) {
	        final int inType = etStartTime.getInputType();
	        etStartTime.setInputType(InputType.TYPE_NULL);
	        etStartTime.onTouchEvent(event);
	        etStartTime.setInputType(inType);
	        etStartTime.setSelection(etStartTime.getText().length());

	        builder.setTitle("選取時間");
	        builder.setPositiveButton("確定",
	            new DialogInterface.OnClickListener() {
	              @Override
	              public void onClick(DialogInterface dialog, int which) {
	                StringBuffer sb = new StringBuffer();
	                // DatePicker months are zero-based, hence the +1. Month and day are
	                // zero-padded but hour and minute are not, so month index 4, day 3 at 9:05
	                // gives "-05-03 9:5" after the year.
	                sb.append(String.format("%d-%02d-%02d",
	                    datePicker.getYear(), datePicker.getMonth() + 1,
	                    datePicker.getDayOfMonth()));
	                sb.append(" ").append(timePicker.getCurrentHour())
	                    .append(":").append(timePicker.getCurrentMinute());

	                etStartTime.setText(sb);
	                ordertime = etStartTime.getText().toString();
	                dialog.cancel();
	              }
	            });

	      }

	      // For any view other than the date field, the dialog is shown without a title or confirm
	      // button.
	      Dialog dialog = builder.create();
	      dialog.show();
	    }

	    return true;
	 }
	
	HttpCallback dc = new HttpCallback() {  
		
	    @Override 
	    public void OnSuccess(String result) throws JSONException{
	    	
	    	// The reply must be JSON with a func key, or getString throws JSONException, which
	    	// RemoteProc only prints. Only func "new_svc" is handled. Stat "1" shows success, "0"
	    	// shows failure, and any other value shows nothing.
	    	JSONObject root = new JSONObject(result);
	    	String func = root.getString("func");  	
	    	if(func.equals("new_svc")){
	    		JSONObject root2 = new JSONObject(result);
	    		retype = root2.getString("stat");

                if(retype.equals("1")){
        			AlertDialog.Builder MyAlertDialog2 = new AlertDialog.Builder(Myfare_butler_ass_3a3form.this);
                	MyAlertDialog2.setTitle("系統提示:");
                	MyAlertDialog2.setMessage("您的交辦事項已成功發佈至管理中心，您可進入 生活管家->紀錄 功能中查詢各項處理中的任務進度，在事項未執行前，可隨時取消任務！");
                	MyAlertDialog2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int which) {
                		
                            // On OK the list screen is started, result code 2 is set for this
                            // activity's caller and the form closes.
                            Intent intent = new Intent(Myfare_butler_ass_3a3form.this, Myfare_butler_ass_1cata.class);
        					intent.putExtra("count3",  g_count3);
        					startActivityForResult(intent, 0);
        					
                            setResult(2);
                            finish();
                		
                				
                		return;
                	    }
                	    });
                	    MyAlertDialog2.show();
                }
                else if(retype.equals("0")){
                	
                	ShowDialog("系統提示","交辦事項送出失敗。");
                    
                	return;
                }
	    		
	    	}
	    }
		@Override
		   public void onFail() {
			    ShowDialog("提示訊息","尊敬的顧客，交辦執行時間請至少大於現在時間五至十分鐘以上，謝謝您。");
		     }
	};
	
	public void getData(String url){
	    	
 	// A new task is built per request because an AsyncTask instance can execute only once.
 	new RemoteProc(this,dc).execute(url);
	}
	
	/**
	 * getView delegates to SimpleAdapter without changes.
	 */
	public class SpecialAdapter extends SimpleAdapter  {  
		  
		private int[] colors = new int[] { 0x000000FF, 0xD00000FF };  
		  
		public SpecialAdapter(Context context,  
		                        List<HashMap<String, String>> items, int resource,  
		                        String[] from, int[] to) {  
			  
		  super(context, items, resource, from, to);  
		}  
		  
		  public View getView(int position, View convertView, ViewGroup parent) {  
		    return super.getView(position, convertView, parent);  
		  }  
		}
	/**
	 * Runs one GET on a background thread. A progress dialog is shown on the UI thread before the
	 * request and dismissed after it.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {
		
		HttpCallback dc = null;
        private Context context;
        
        private ProgressDialog mProgressDialog; 

        public static final int DIALOG_DOWNLOAD_PROGRESS = 0; 


        public RemoteProc(Context context, HttpCallback dc) {
            this.context = context;    
            this.dc = dc;
            // The dialog is cancelable, so the user can dismiss it while the request keeps
            // running.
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
            String s = null;
            // Only params[0] is used, trimmed of surrounding whitespace.
            HttpGet httpGet = new HttpGet(params[0].trim());  
             
           HttpClient httpClient = new DefaultHttpClient(); 
           try {      
                
               HttpResponse httpResponse = httpClient.execute(httpGet);
                
               // The body is returned only for HTTP 200, and any other status or exception yields
               // null. The finally block shuts the connection manager down either way, so each
               // client serves one request.
               if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                   HttpEntity httpEntity = httpResponse.getEntity();
                   s = EntityUtils.toString(httpEntity);
               }

           } catch (Exception e) {
               e.printStackTrace();
           } finally {
               httpClient.getConnectionManager().shutdown();
           }
        
        return s;
        }

        @Override
        protected void onProgressUpdate(String... progress) { 
            // Moves the bar to the integer in the first progress value. A non-numeric value throws
            // NumberFormatException.
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {
              // Dismiss failures are ignored so they cannot stop the callback below.
              try{
            	  mProgressDialog.dismiss();	
            	  mProgressDialog=null;
            	  
              }
            catch(Exception e){
            }
            try { 
                // A null result throws NullPointerException here, which is caught below and
                // reported through onFail, the same as an empty body.
                if(!result.equals("")){
                	try {
                		dc.OnSuccess(result); 
                	} catch (JSONException e) { 
                		e.printStackTrace(); 
                	}  
                }
                else
                	dc.onFail();
            }
            catch (Exception e){ 
            	dc.onFail();
            }    
		
        }
	}
	
	/**
	 * Shows a one-button alert whose button does nothing. Any exception while building or showing
	 * it, including one from a null title or message, is swallowed and no dialog appears.
	 */
	public void ShowDialog(String title,String Message) {
		  try {

			  AlertDialog.Builder builder = new AlertDialog.Builder(Myfare_butler_ass_3a3form.this);
			  builder.setTitle(title.toString());  
			  builder.setMessage(Message.toString());  
			  builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int whichButton) {
				   
			   }
			  });
			  builder.show();
		 }
		  catch (Exception ex) {

		 }
	}
}
