/*
 * Submits a service request in a category handed over by the calling screen, with a contact name,
 * phone numbers, a preferred time and a sex. onCreate reads the stored profile, shows the name and
 * cell number masked, and wires two spinners that write their choices into fields. The confirm
 * button validates those fields and builds a GET query, and getData runs it on a RemoteProc.
 * RemoteProc fetches the query off the UI thread and hands the reply to callback, which parses the
 * JSON and shows success or failure dialogs. On success the form opens the category screen and
 * finishes with result code 2.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_ass_3a1form extends Activity {
	
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
    private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
    private HashMap<String, String> item;
    
    public String comid;
    public String uident;
    public String iintid;
    public String hid;
    
    public String g_cata1;
    public String g_cata2;
    public String g_cata2name;
    public String retype;
    
    public int g_cata1a;
    public int g_cata2a;
    
    /**
     * These hold the real profile values from shared preferences. sName and sCustId are what gets
     * submitted when the user leaves the masked text in their fields untouched.
     */
    private String sName;
    private String sCustId;
    private String sSex;
    
    private EditText eName;
    private EditText eCellPhone;
    /**
     * These hold the masked strings shown in the name and cell fields. On submit they also serve
     * as markers: if a field still holds exactly this text, the stored real value is sent instead
     * of the field text.
     */
    String hideName = "";
    String hideCellPhone = "";
    
    public String g_address;
    public String g_cell;
    public String g_comname;
    public String g_comtype3;
    public String g_count3;
    public String g_freight_cost;
    public String g_iname;
    public String g_iphone1;
    public String g_iphone2;
    public String g_ktype;
    public String g_ktype2;
    public String g_kupon1;
    public String g_kupon2;
    public String g_mode;
    public String g_name;
    public String g_online_disc;
    public String g_opentime;
    public String g_pcount;
    public String g_pcount1;
    public String g_pid;
    public String g_pid2;
    public String g_pid3;
    public String g_pimg;
    public String g_pname1;
    public String g_pname3;
    public String g_pprice;
    public String g_pstate;
    public String g_psum;
    public String g_punit;
    public String g_sex;
    /**
     * This is the numeric sex code sent as os: 1 for 男 and 0 for 女. It keeps its previous value, 0
     * at first, if g_sex matches neither.
     */
    public int g_sex2;
    public String g_shop_disc;
    public String g_sid;
    public String g_sloc;
    public String g_succ;
    public String g_tel;
    public String g_sgmapla;
    public String g_sgmaplo;
    public String g_time;
    /**
     * This is the time preference sent as sec: 1, 2 or 3 for the three spinner choices in order.
     * It stays 0 until a submit maps g_time.
     */
    public int g_time2;
    public String g_hid;
    public String g_sname;
    public String g_slogi;
    public String g_surl;
    public String g_spic;
    public String g_sfb;
    public String g_stel;
    public String g_spay;
    public String g_snote;
    public String g_svid;
    public String g_pcata1;
    public String g_pcata1name;
    
    public String bhr_order_time_range_s;
    public String bhr_order_time_range_e;
    public String bhr_order_week;
    public String bhr_order_place1;
    public String bhr_order_place2;
    public String bhr_order_cata;
    public String bhr_order_3cata;
    
    public String order_time_choice;
    public String stype;
    
    public String chk_oid;
    public String chk_sid;
    public String user_type;

    public String g_pexp;

    public String art_date;
    public String art_title;
    public String art_link;
    public String art_date2;
    public String art_title2;
    public String art_link2;

    
    @Override  
    protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
        setContentView(R.layout.main_butler_ass_3a1form);
        
        // Each missing key reads as an empty string, so an absent name or cell number simply
        // yields an empty masked field.
        final SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
        comid = settings.getString("comid", "");
        iintid = settings.getString("iintid", "");
        uident = settings.getString("uident", "");
        hid = settings.getString("hid", "");
        sName = settings.getString("iname", "");
        sCustId = settings.getString("custid", "");
        sSex = settings.getString("sex", "");
        
        eName = (EditText)this.findViewById(R.id.main_butler_art_2cata_list_title_textView3);
        eCellPhone = (EditText)this.findViewById(R.id.main_butler_art_2cata_list_title_textView5);
        
        // mask every other character of the stored name
        for(int i =0;i<sName.length();i++){
   		 // Which alternation applies depends on the parity of the text length already in the name
   		 // field. With an even length "ABCD" becomes "A*C*", and with an odd one it becomes
   		 // "*B*D".
   		 if(eName.length()%2 ==1 && i%2 ==1){
       		 hideName = hideName+sName.substring(i, i+1);
       	}else if (eName.length()%2 ==1 && i%2 !=1){
           		hideName = hideName+"*";      		 
     		 
      	}else if(eName.length()%2 ==0 && i%2 !=1){
      		hideName = hideName+sName.substring(i, i+1);
      		
      	}else if (eName.length()%2 ==0 && i%2 ==1){
      		hideName = hideName+"*";
      	}
   	 	}
        
        // Parentheses and dashes are removed first so they don't take up mask positions; for
        // example "(09)12-345678" becomes "0912345678".
        sCustId = sCustId.replace("(", "");
        sCustId = sCustId.replace(")", "");
        sCustId = sCustId.replace("-", "");
                   
        // keep the first three digits, mask the 4th to 7th, keep the rest
        for(int i =0;i<sCustId.length();i++){
       		 // For "0912345678", indices 0 to 2 keep "091", 3 to 6 become "****" and 7 to 9 keep
       		 // "678", giving "091****678". A number of three or fewer characters is shown
       		 // unmasked.
       		 if(i < 3){
           		 hideCellPhone = hideCellPhone+sCustId.substring(i, i+1);
           	}else if (i > 2 && i < 7){
               		hideCellPhone = hideCellPhone+"*";      		 
         		 
          	}else if(i>6){
          		hideCellPhone = hideCellPhone+sCustId.substring(i, i+1);
          		
	     	}
       	 }
        
        eName.setText(hideName);
        eCellPhone.setText(hideCellPhone);
 
        final Intent intent = this.getIntent();
        // getExtras() must be non-null here. cata1 and cata2 must also hold integer text, because
        // the submit path parses them with Integer.valueOf and a non-numeric value throws there.
        g_cata1 = (String)intent.getExtras().get("cata1"); 
        g_cata2 = (String)intent.getExtras().get("cata2"); 
        g_cata2name = (String)intent.getExtras().get("cata2name");

        TextView tv2=(TextView)this.findViewById(R.id.main_butler_art_2cata_list_title_textView50); 
        
        // The same category name is also sent, URL-encoded, as the st parameter.
        tv2.setText(g_cata2name);
        
        Spinner mySpinner1 = (Spinner)findViewById(R.id.main_butler_hsr_choice_spin1);
        String[] cl1 = { "越快越好","上班時間","其他時間"}; 

        ArrayAdapter<CharSequence> myAdapter1 = new ArrayAdapter<CharSequence>(this,android.R.layout.simple_spinner_item, cl1);
        myAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mySpinner1.setAdapter(myAdapter1);
        
        // The listener keeps g_time in step with the spinner. Spinner also reports its initial
        // selection after layout, so g_time normally holds the first choice before any tap.
        mySpinner1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
            		int position, long id) {
            	
                Spinner spinner = (Spinner) adapterView;
                g_time = spinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                Toast.makeText(Myfare_butler_ass_3a1form.this, "您沒有選擇任何項目", Toast.LENGTH_LONG).show();
            }

        });
        
        Spinner mySpinner2 = (Spinner)findViewById(R.id.main_butler_hsr_choice_spin2);
        String[] cl2 = { "男","女"}; 

        ArrayAdapter<CharSequence> myAdapter2 = new ArrayAdapter<CharSequence>(this,android.R.layout.simple_spinner_item, cl2);
        myAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mySpinner2.setAdapter(myAdapter2);
        
        // g_sex follows this spinner the same way, including any selection changed by the stored
        // code below.
        mySpinner2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
            		int position, long id) {
            	
                Spinner spinner = (Spinner) adapterView;
                g_sex = spinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                Toast.makeText(Myfare_butler_ass_3a1form.this, "您沒有選擇任何項目", Toast.LENGTH_LONG).show();
            }

        });
        
		// A non-empty stored "sex" value must parse as an integer. The empty default leaves
		// the spinner's default selection. Codes 0 and 1 select 男, 2 selects 女, and any other number
		// leaves the spinner's default selection.
		int sexCode = sSex.equals("") ? -1 : Integer.parseInt(sSex);
		
	 	switch (sexCode){
			case 0:
				mySpinner2.setSelection(0);			
				break;
			case 1:
				mySpinner2.setSelection(0);			
				break;
			case 2:
				mySpinner2.setSelection(1);			
				break;
		}

        mSimpleAdapter = new SpecialAdapter(this,mList,R.layout.main_butler_art_2cata_list,
        		new String[]{"art_date","art_title"},
        		new int[]{R.id.main_butler_hsr_route_list_textView1,R.id.main_butler_hsr_route_list_textView3});
               
        Button bt_finalcheck = (Button)this.findViewById(R.id.main_butler_ds_finalcheck);
		// Submission happens only after the user confirms in a dialog; the cancel button does
		// nothing.
		bt_finalcheck.setOnClickListener(new Button.OnClickListener() {
			private Map stringMap;
			public void onClick(View v1) {
				new AlertDialog.Builder(Myfare_butler_ass_3a1form.this)
				.setTitle("系統提示")
				.setMessage("確定送出交辦事項?")
				.setPositiveButton("確定",	new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {


                      	// The field text is compared with hideName. Untouched masked text sends
                      	// the stored full name, while any edit, even clearing the field, sends
                      	// what was typed.
                      	EditText textView1 = (EditText) Myfare_butler_ass_3a1form.this.findViewById(R.id.main_butler_art_2cata_list_title_textView3);
                      	String inputName = textView1.getText().toString();
                      	
                      	if (inputName.equals(Myfare_butler_ass_3a1form.this.hideName)){
                      		g_name =sName;
                      		
                      	}else{
                      		g_name = textView1.getText().toString(); 
                      	}

                      	// The landline field has no masking, so its text is always sent as typed.
                      	EditText textView2 = (EditText) Myfare_butler_ass_3a1form.this.findViewById(R.id.main_butler_art_2cata_list_title_textView4);
                      	g_tel = textView2.getText().toString(); 	
                        
                      	EditText textView3 = (EditText) Myfare_butler_ass_3a1form.this.findViewById(R.id.main_butler_art_2cata_list_title_textView5);
                      	String inputCell = textView3.getText().toString(); 	
	                      	
                      	if (inputCell.equals(Myfare_butler_ass_3a1form.this.hideCellPhone)){
                      		g_cell = sCustId;
	                      		
                      	}else{
                      		g_cell = textView3.getText().toString(); 
                      	}
                      	
                      	// A missing name is reported first; otherwise at least one of landline and
                      	// cell must be non-empty. Either failure shows a dialog and sends nothing.
                      	if(g_name.equals("")){
          					ShowDialog("系統提示", "請輸入姓名!");
        					
         				}else if(g_tel.equals("") && g_cell.equals("")){
         					ShowDialog("系統提示", "請輸入至少一組電話號碼!");
                  				
        				}else{
        					
        					if(g_time.equals("越快越好")){
        						Integer cc1 = Integer.valueOf("1");
        						g_time2 = 1;

        					}else if(g_time.equals("上班時間")){
        						g_time2 = 2;
        						
	       					}else if(g_time.equals("其他時間")){
	       						g_time2 = 3;
	        				}
        					
        					if(g_sex.equals("男")){
        						g_sex2 = 1;
        						
        					}else if(g_sex.equals("女")){
        						g_sex2 = 0;
	        				}

        					
        					// These parses throw NumberFormatException for non-numeric extras. The
        					// query below uses the original strings, not the parsed values.
        					g_cata1a = Integer.valueOf(g_cata1);
                            g_cata2a = Integer.valueOf(g_cata2);                      
    						// Free-text values (phones, name, category name) go through Uri.encode
    						// so spaces and Chinese characters survive in the query; ids and
    						// numeric codes are appended as they are. Choosing 男 and 上班時間, for
    						// example, ends the numeric part with os=1&sec=2.
    						getData(MyfareStartup.location_str+"/mobile_and/put_new_service.php?comid="+comid+"&hid="+hid+"&iintid="+iintid+"&p1="+g_cata1+"&p2="+g_cata2+"&op1="+Uri.encode(g_tel)+"&op2="+Uri.encode(g_cell)+"&on="+Uri.encode(g_name)+"&os="+g_sex2+"&sec="+g_time2+"&st="+Uri.encode(g_cata2name));
        				}
					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

			    	}
				}).show();
               }	   
             });        

 	}
	
	/**
	 * An AsyncTask instance can execute only once, so each call creates a new RemoteProc. Its
	 * reply goes to the shared callback.
	 */
	public void getData(String url) {
		 new RemoteProc(this,callback).execute(url);
		 
	}
    
    /**
     * Receives the reply on the UI thread from RemoteProc.onPostExecute. OnSuccess handles
     * non-empty bodies, and onFail covers empty or failed responses.
     */
    HttpCallback callback = new HttpCallback() {

    	@Override
        public void OnSuccess(String result) throws JSONException {
			try {


				// The reply must be a JSON object with a func string. A missing key or unparsable
				// body throws JSONException and ends in the failure dialog below. Only func
				// "new_svc" is acted on; any other value is silently ignored.
				JSONObject jsobj1 = new JSONObject(result);
				String func = jsobj1.getString("func");
				
				if(func.equals("new_svc")){
					JSONObject jsobj = new JSONObject(result);
 		   			retype = jsobj.getString("stat");
					// stat "1" means success and "0" means failure; any other stat value shows
					// nothing.
					if(retype.equals("1")){
	    		           
			           		new AlertDialog.Builder(Myfare_butler_ass_3a1form.this)
			             	.setTitle("系統提示:")
			             	.setMessage("您的交辦事項已成功發佈至管理中心，您可進入 生活管家->紀錄 功能中查詢各項處理中的任務進度，在事項未執行前，可隨時取消任務！")
			             	.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			             
							@Override
			            	public void onClick(DialogInterface dialog, int which) {  
                    			
                    			// OK opens the category screen with count3, reports result code 2
                    			// to whoever started this form, and finishes it, so the back stack
                    			// no longer holds the submitted form.
                    			Intent intent = new Intent(Myfare_butler_ass_3a1form.this,
                    			Myfare_butler_ass_1cata.class);
                    			intent.putExtra("count3", g_count3);
                    			Myfare_butler_ass_3a1form.this.startActivityForResult(intent,0);	
			                  	setResult(2); 								
			                  	finish();	   				                
								
							} }).show();
					}else if (retype.equals("0")){
	   					 ShowDialog("系統提示", "交辦事項送出失敗。");
						 
					}
				}		
				
			}catch (JSONException e) {
				// A malformed reply is logged and reported to the user as a failed submission.
				e.printStackTrace();
				ShowDialog("系統提示", "交辦事項送出失敗。");
			}
	}

      @Override
      public void onFail() {
    	  
		ShowDialog("系統提示", "無法連線請確認網路連線!");
      }
		
	};
	
	/**
	 * Shows a one-button message dialog whose button only dismisses it. Any exception while
	 * building or showing is swallowed, so a message that can't be shown never crashes the caller.
	 */
	public void ShowDialog(String tittle,String msg){
		try {
		 	 AlertDialog.Builder builder = new AlertDialog.Builder(Myfare_butler_ass_3a1form.this);
			 builder.setTitle(tittle.toString());
			
			 builder.setMessage(msg.toString());
			 builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {					
			 
					public void onClick(DialogInterface dialog, int which) {
					
					 
				 }});
			 builder.show();

		 	}
		 	
	 	catch (Exception e) {
			
	 	}

	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Binds each map's art_date and art_title to the two row text views through SimpleAdapter's
	 * default row building. getView returns that standard row unchanged.
	 */
	public class SpecialAdapter extends SimpleAdapter
    {
        private int[] colors = new int[] { 0x000000FF, 0xD00000FF};
        public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to)
        {
			super(context, items, resource, from, to);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	 View view = super.getView(position, convertView, parent);
             HashMap<String, String> item = mList.get(position);
             return view;
        }
    }
	
	/**
	 * Fetches one URL with HTTP GET while a progress dialog is shown. The order is: onPreExecute
	 * shows the dialog on the UI thread, doInBackground fetches on a worker thread, and
	 * onPostExecute dismisses the dialog and dispatches to the callback.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {
		
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private Context context ;
		HttpCallback callback = null;
		private ProgressDialog mProgressDialog;

		 public RemoteProc(Context c,HttpCallback callback) {
			  context = c;
			  this.callback= callback;
			  // The dialog is created with the given context, so RemoteProc must be constructed on
			  // the UI thread. It is cancelable, but cancelling only hides it and does not stop
			  // the request.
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
 	          protected String doInBackground(String... params) {
	       	   
	       	   String ret = null;
	       	   // The URL is trimmed before use. ret stays null for any non-200 status and for any
	       	   // exception while executing or reading the response.
	       	   String tmp = params[0].trim();
	       	   HttpGet get = new HttpGet(tmp);
	       	   HttpResponse httpResp;
	       	   try {  
	       	       // 取得 HttpResponse  
	       	       httpResp = new  DefaultHttpClient().execute(get);  
	       	       // 若狀態碼為 200 ok  
	       	       if (httpResp.getStatusLine().getStatusCode() == 200) {  
	       	           // 取出回應字串  
	       	           ret = EntityUtils.toString(httpResp.getEntity());  
	
	       	       } 
	
	       	   } 
	       	   catch (Exception e) {  
	       	       e.printStackTrace();  
	       	   } 
	       	  return ret;
	  	}

 	    @Override
	  	protected void onProgressUpdate(String... progress) {
	  		// Each progress value must be integer text; it is measured against the maximum of 100.
	  		mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	  	} 

	 	@Override
	 	protected void onPostExecute(String result) {
	    	  try
	    	  {
	     	  	// Dismissal is wrapped so a dialog whose window is already gone can't stop the
	     	  	// dispatch below.
	     	  	mProgressDialog.dismiss();
	     	  	mProgressDialog = null;
	    	  }
        	  catch (Exception e)
        	  {
        	    	  
        	  }
        	  try
        	  {
        		    // A null result, from a non-200 status or a fetch error, makes equals throw
        		    // NullPointerException, which the outer catch turns into onFail. An empty body
        		    // calls onFail directly. Any runtime exception escaping OnSuccess also ends in
        		    // onFail.
        		    if (result.equals(""))
        		   	 callback.onFail();
        		   	else{
		        	  try {
						callback.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
        		   	}
	 		 }
		 	catch (Exception e)
	 		{ 
	 			callback.onFail();
	 		} 
	 	} 

	}
	    
}
