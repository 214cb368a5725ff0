/*
 * Collects ticket choices for one trip. The date, two places and a train number arrive as intent
 * extras. btn1/btn2 set ticket_type, two spinners set adult and child counts, and btn3/btn4 set
 * seat_type. btn5 checks these choices, shows a confirmation, and after OK opens Myfare_butler for
 * type "1" or returns to Myfare_butler_hsr for type "2". The selection state is kept in public
 * fields declared near the end of the class: listeners write them, btn5 reads them, and "0" or 0
 * means nothing chosen yet. The class also carries the same dc/RemoteProc/SpecialAdapter fetch
 * code as the date screen, with dc expecting "func" to be "order_detail".
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_hsr_choice extends Activity {

    private ListView mListView01; 	
    private SpecialAdapter mSimpleAdapter; 
    
    /**
     * Filled only by dc, which clears it and then adds one map per train entry.
     */
    private ArrayList<HashMap<String, String>> mList=new ArrayList<HashMap<String, String>>();
    private HashMap<String, String> item;
    /**
     * The four bhd_ fields are read from extras in onCreate; a key that is absent yields null
     * rather than an error.
     */
    public String train_num,train_time_range,train_time,order_time_choice,bhd_order_place1,bhd_order_place2,bhd_order_train_num;
    public String bhd_order_date;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_butler_hsr_choice);
        
        Intent listTripIntent = getIntent();
        // Requires the starting intent to carry an extras bundle, otherwise getExtras() returns
        // null and onCreate throws; a value that is not a String would fail the cast.
        bhd_order_date = (String)listTripIntent.getExtras().get("order_date");
        bhd_order_place1 = (String)listTripIntent.getExtras().get("order_place1");
        bhd_order_place2 = (String)listTripIntent.getExtras().get("order_place2");
        bhd_order_train_num = (String)listTripIntent.getExtras().get("order_train_num");
        
        final Button btn1=(Button) findViewById(R.id.main_butler_hsr_choice_btn1); 
        final Button btn2=(Button) findViewById(R.id.main_butler_hsr_choice_btn2); 
        btn1.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				// Green marks the chosen button and grey the other, so btn1 and btn2 behave as a
				// two-way toggle with ticket_type "1" or "2".
				btn1.setBackgroundColor(0xff00ff00);
				btn2.setBackgroundColor(0xffbababa);
				ticket_type="1";
			}
		});
        btn2.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				btn2.setBackgroundColor(0xff00ff00);
				btn1.setBackgroundColor(0xffbababa);		
				ticket_type="2";
			}
		});
        
        Spinner spn01 = (Spinner)findViewById(R.id.main_butler_hsr_choice_spin1);
        // Offers counts 0 to 10 as strings; a Spinner reports its initial selection (position 0)
        // on layout, so the count starts at 0 even before the user touches it.
        final CharSequence[] items_spn01 =new CharSequence[]{"0","1","2","3","4","5","6","7","8","9","10"};
        ArrayAdapter<CharSequence> adapter_spn01 =new ArrayAdapter<CharSequence>(this,android.R.layout.simple_spinner_item,items_spn01);
        adapter_spn01.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn01.setAdapter(adapter_spn01);
        spn01.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
			public void onItemSelected(AdapterView arg0, View arg1, int arg2,long arg3)
			{
	        	// Parses the selected label back to an int, for example "3" becomes 3.
	        	ticket_num_adult=Integer.valueOf(arg0.getSelectedItem().toString());
	        	
			}
			public void onNothingSelected(AdapterView arg0)
			{
				Toast.makeText(Myfare_butler_hsr_choice.this, "您沒有選擇任何項目", Toast.LENGTH_LONG).show();
			}});
        
        Spinner spn02 = (Spinner)findViewById(R.id.main_butler_hsr_choice_spin2);
        final CharSequence[] items_spn02 =new CharSequence[]{"0","1","2","3","4","5","6","7","8","9","10"};
        ArrayAdapter<CharSequence> adapter_spn02 =new ArrayAdapter<CharSequence>(this,android.R.layout.simple_spinner_item,items_spn02);
        adapter_spn02.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn02.setAdapter(adapter_spn02);
        spn02.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
			public void onItemSelected(AdapterView arg0, View arg1, int arg2,long arg3)
			{
	        	// Same parsing as the adult spinner, stored in ticket_num_child.
	        	ticket_num_child=Integer.valueOf(arg0.getSelectedItem().toString());
	        	
			}
			public void onNothingSelected(AdapterView arg0)
			{
				Toast.makeText(Myfare_butler_hsr_choice.this, "您沒有選擇任何項目", Toast.LENGTH_LONG).show();
			}});
        
        final Button btn3=(Button) findViewById(R.id.main_butler_hsr_choice_btn3); 
        final Button btn4=(Button) findViewById(R.id.main_butler_hsr_choice_btn4); 
        btn3.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				btn3.setBackgroundColor(0xff00ff00);
				btn4.setBackgroundColor(0xffbababa);
				// Toggle pair like btn1/btn2, setting seat_type to "1" or "2".
				seat_type="1";
			}
		});
        btn4.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				btn4.setBackgroundColor(0xff00ff00);
				btn3.setBackgroundColor(0xffbababa);
				seat_type="2";
			}
		});
        
        
        final Button btn5=(Button) findViewById(R.id.main_butler_hsr_choice_btn5); 
        btn5.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				// Checks run in order and only the first failing one shows a message: ticket type,
				// then a nonzero total, then the limit, then seat type. For example, adult 0 and
				// child 0 ask for counts, while adult 6 and child 5 give 11 > 10 and show the
				// 10-ticket limit message.
				if(ticket_type.equals("0"))
					ShowDialog("系統提示","請選擇票種!");
				else if(ticket_type.equals("0"))
					ShowDialog("系統提示","請選擇票種!");
				else if(ticket_num_adult==0 && ticket_num_child==0)
					ShowDialog("系統提示","請選擇票數!");
				else if(ticket_num_adult+ticket_num_child >10)
					ShowDialog("系統提示","每筆交易以10張為限，請重新選擇票數!");
				else if(seat_type.equals("0"))
					ShowDialog("系統提示","請選擇車廂!");
				else if(ticket_type.equals("1"))
				{
					// Navigation waits for the OK tap; it starts Myfare_butler with request code 0
					// and puts no selections into the intent.
					new AlertDialog.Builder(Myfare_butler_hsr_choice.this)
					.setTitle("系統提示:")
					.setMessage("您的高鐵票券已放入購物車")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent();
				 			/** 指定 Intent 物件呼叫的 Activity 名稱 */
				 			intent.setClass(Myfare_butler_hsr_choice.this, Myfare_butler.class);
				 			/** startActivityForResult 可取得 Activity 執行結果 */
				 			startActivityForResult(intent, 0);
						}
					})
					.show();
				}
				else if(ticket_type.equals("2"))
				{
					// Returns to the date screen with request code 1 so the user can pick another
					// date; none of the current selections are passed along.
					new AlertDialog.Builder(Myfare_butler_hsr_choice.this)
					.setTitle("系統提示:")
					.setMessage("您的高鐵票券已放入購物車\n您可以繼續選購「回程票」")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent();
				 			/** 指定 Intent 物件呼叫的 Activity 名稱 */
				 			intent.setClass(Myfare_butler_hsr_choice.this, Myfare_butler_hsr.class);
				 			/** startActivityForResult 可取得 Activity 執行結果 */
				 			startActivityForResult(intent, 1);
						}
					})
					.show();
				}
			}
		});
		
    }
	
    /**
     * Same flow as the date screen's callback, but it keeps rows only when "func" is
     * "order_detail" and stores train_num, train_time_range and train_time for each entry.
     */
    HttpCallback dc = new HttpCallback() {
		@Override
		public void OnSuccess(String result) throws JSONException {
			// 資料回傳處理 -------------------------------------------
			
			mList.clear();
			JSONObject jsonobject = new JSONObject(result);
			if( jsonobject.getString("func").equals("order_detail") ) 
			{
				JSONArray ja_data = new JSONArray(jsonobject.getString("data"));
				for(int i=0;i<ja_data.length();i++)
				{
					JSONObject j = ja_data.getJSONObject(i);
					item = new HashMap<String, String>();
					item.put("train_num",j.getString("train_num"));
					item.put("train_time_range",j.getString("train_time_range"));
					item.put("train_time",j.getString("train_time"));
					mList.add(item); 
				}
				// The list is updated in any case, but notification happens only once an adapter
				// has been assigned.
				if (mSimpleAdapter != null) mSimpleAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onFail() {
			// 資料處理失敗 ------------------------------------
			
        	ShowDialog("系統提示","無法連線請確認網路連線!");
		}
	};
	
	/**
	 * Each call starts a new RemoteProc, because a task instance can run only once; the result is
	 * handled by dc.
	 */
	public void getData(String target)
	{
		RemoteProc rp = new RemoteProc(this,dc);
		rp.execute(target);
	}
	
	
	/**
	 * getView binds through SimpleAdapter and reads mList at the same position, which matches only
	 * when this adapter was built over mList.
	 */
	public class SpecialAdapter extends SimpleAdapter{

        private int[] colors = new int[] { 0x000000ff, 0xd00000ff };   

        public SpecialAdapter(Context context,List<HashMap<String, String>> items, int resource, String[] from, int[] to) { 
                 super(context, items, resource, from, to); 
         } 
  
         @Override 
         public View getView(int position, View convertView, ViewGroup parent) { 
                  
               /* 依據 position 回復 View */
                 View view = super.getView(position, convertView, parent); 
                  
               HashMap<String, String> data=mList.get(position); 
                 return view; 
         } 
 } 

	/**
	 * Fetches one URL on a worker thread behind a horizontal progress dialog and reports the body
	 * to dc on the UI thread.
	 */
	public class RemoteProc extends AsyncTask <String,String,String>{
		/** 進度條對話盒 */
	    private ProgressDialog mProgressDialog;
	    /** 對話盒編號 */
	    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	    private Context context;
    	HttpCallback dc = null;
    
	    public RemoteProc(Context c, HttpCallback dc)
	    {
	        context = c;
	        this.dc = dc;
	        mProgressDialog = new ProgressDialog(context);
	        mProgressDialog.setMessage("處理中...");
	        mProgressDialog.setIndeterminate(false);
	        mProgressDialog.setMax(100);
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        mProgressDialog.setCancelable(true);
	    }
	 
		@Override
	    protected void onPreExecute() 
	    {
	        super.onPreExecute();
	        mProgressDialog.show();
	    }
		
	    protected String doInBackground(String... params) 
	    {
	    	// Only params[0] is used, trimmed before the request is built.
	    	HttpGet httpRequest =new HttpGet(params[0].trim());
	    	String strResult = null;
	        HttpClient httpClient = new DefaultHttpClient(); 
	        try{
	        	HttpResponse httpResponse =httpClient.execute(httpRequest);
	        	// Non-200 responses and exceptions both leave strResult null, which onPostExecute
	        	// turns into onFail.
	        	if(httpResponse.getStatusLine().getStatusCode() == 200){
	        		strResult = EntityUtils.toString(httpResponse.getEntity());
	        	}
	        } catch (Exception e){
	           e.printStackTrace();
	        } finally {
	           // Releases the client's connections after success or failure; the body was already
	           // copied into strResult.
	           httpClient.getConnectionManager().shutdown();
	        }
	        return strResult;
	    }

	    
	    protected void onProgressUpdate(String... progress) 
	    {
	        // set the current progress of the progress dialog
	        mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	    }

	    protected void onPostExecute(String result) 
	    {
	    	try {
	    		// Separate try so that a failure dismissing the dialog still lets the result be
	    		// dispatched below.
	    		mProgressDialog.dismiss();
			  	mProgressDialog = null;
	    	} catch(Exception ce) { }
	    	try {
	    		// A null result throws here and reaches the outer catch, so it reports failure
	    		// like an empty body. A JSONException from the callback is printed and also
	    		// calls onFail.
	    		if(!result.equals(""))
	            {
					try{ dc.OnSuccess(result); }
					catch (JSONException e) { e.printStackTrace(); dc.onFail(); }
				}
				else dc.onFail();
	    	}
	    	catch(Exception e)
	    	{
	    		dc.onFail();
	    	}
	    }
	    
	    
	}
	
	/**
	 * Builds a titled alert with one button whose handler is empty, so the button just closes it;
	 * any error while showing is ignored.
	 */
	public void ShowDialog(String strTitle,String strMsg)
    {
    	try
    	{
	        AlertDialog.Builder dlg = new AlertDialog.Builder(Myfare_butler_hsr_choice.this);
	        dlg.setTitle( strTitle.toString() );
	        dlg.setMessage( strMsg.toString() );
	        dlg.setPositiveButton("確定",
	        new DialogInterface.OnClickListener(){
	                public void onClick(DialogInterface dialog, int which){
	                	
	                }
	        }); 
	        dlg.show();
    	}
    	catch(Exception e)
    	{
    		
    	}
    }
    //車票選購項目
    public String ticket_type="0";
    /**
     * Stays "0" until btn3 or btn4 is tapped, and btn5 rejects the order while it is "0".
     */
    public String seat_type="0";
    /**
     * Both counts start at 0 and are overwritten by the spinner callbacks; btn5 requires their sum
     * to be between 1 and 10.
     */
    public int ticket_num_adult=0;
    public int ticket_num_child=0;
    /**  取得 Activity 執行結果  */

    @Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data)
 	{
 		// Results for request codes 0 and 1 are not inspected; only the base class handles them.
 		super.onActivityResult(requestCode, resultCode, data);

 	}
 	
}
