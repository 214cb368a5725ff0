/*
 * Shows the current period's winning invoice numbers and prize amounts, fetched as JSON from a
 * server. onCreate reads the "view_type" extra, then getData starts a RemoteProc task that
 * performs an HTTP GET off the UI thread. The task hands the response text back on the UI thread
 * to callback.OnSuccess, which fills the layout's TextViews according to each entry's position in
 * the array. With "0" it uses head1, foot1 and data1 and shows a button that opens another copy of
 * this screen with "1", which uses head2, foot2 and data2 instead. Network, status and parse
 * failures all end in an alert dialog raised through onFail.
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
import android.widget.ImageButton;
import android.widget.TextView;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_reward_bill extends Activity {

	public TextView text_value;
	
	public String view_type;
	
	public String date = "";
	
	public String now_time = "";

	public String week = "";
	
	public String choice_time;
	
	public String station;
	
	public TextView main_butler_reward_bill_textView5, main_butler_reward_bill_textView6, main_butler_reward_bill_textView8, main_butler_reward_bill_textView9, main_butler_reward_bill_textView11, main_butler_reward_bill_textView12,
					main_butler_reward_bill_textView15, main_butler_reward_bill_textView18, main_butler_reward_bill_textView21, main_butler_reward_bill_textView24, main_butler_reward_bill_textView27,
					main_butler_reward_bill_textView29, main_butler_reward_bill_textView30, firstprize1, firstprize2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_butler_reward_bill);
		
		Intent intent = getIntent();
		Bundle mybundle = intent.getExtras(); 
		// The caller must supply a "view_type" extra: without any extras mybundle is null, and
		// without this key view_type is null, which throws later at equals.
		view_type = (String)mybundle.get("view_type");
		
		//讀遠端資料庫本期中獎發票資訊
		String[] proc_Data = new String[] {MyfareStartup.location_str+"/mobile_and/get_invoice.php"};
		// The request runs asynchronously, so the rest of onCreate, including the button setup,
		// finishes before any data arrives.
		getData(proc_Data[0]);
		
		ImageButton btn = (ImageButton) findViewById(R.id.main_butler_reward_bill_imbtn1);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts a new instance of this same activity on top of the current one, switching
				// it to the second data set.
				Intent intent = new Intent(Myfare_butler_reward_bill.this, Myfare_butler_reward_bill.class);
				intent.putExtra("view_type", "1");
            	startActivity(intent);
			}
		});
		
		// Only the "0" screen shows the button, so the "1" screen cannot open yet another copy.
		if (view_type.equals("0")){
			btn.setVisibility(View.VISIBLE);
		}else{
			btn.setVisibility(View.GONE);
		}
	}

	public void getData(String Target){
		new RemoteProc(this, callback).execute(Target);
	}
	
    /**
     * Field initializers run before onCreate's body, so callback is already non-null when getData
     * passes it to RemoteProc.
     */
    HttpCallback callback = new HttpCallback() {
        @Override
        public void OnSuccess(String result) throws JSONException {
        	try {
        		JSONObject jsonObj = new JSONObject(result);
				// All five keys must exist. A missing one throws JSONException, which the catch
				// below prints and reports through onFail.
				String func = jsonObj.getString("func");
				String head1 = jsonObj.getString("head1");
				String foot1 = jsonObj.getString("foot1");
				String head2 = jsonObj.getString("head2");
				String foot2 = jsonObj.getString("foot2");
                
                // Any view_type other than "0" or "1" matches neither branch, leaving the screen
                // unfilled without an error.
                if(view_type.equals("0")){
                	
                	//抬頭
        			text_value = (TextView) findViewById(R.id.main_butler_reward_bill_textView2);
        			text_value.setText(head1);
        			//結尾
        			text_value = (TextView) findViewById(R.id.main_butler_reward_bill_textView31);
        			text_value.setText(foot1);
        			
                	// Other func values leave only the header and footer set.
                	if (func.equals("invoice")) {
                	    
                		// data1 is read as text and parsed again as a JSON array.
                		JSONArray List = new JSONArray(jsonObj.getString("data1"));
                		// An entry's index picks its prize row: index 0 goes to the first row,
                		// index 8 to the last. Entries past index 8 match no case and are ignored.
                		// A shorter array leaves the remaining rows with their layout text.
                		for (int i = 0; i < List.length(); i++) {
            				JSONObject item = List.getJSONObject(i);
            				
            				// The result is discarded, but the lookup still requires a "title"
            				// key; a missing one throws and ends the whole parse.
            				item.getString("title");
            				String content_str = item.getString("value");
            				String price = item.getString("price");
            				
            				// These lookups repeat on every iteration and return the same views
            				// each time.
            				main_butler_reward_bill_textView6 = (TextView) findViewById(R.id.main_butler_reward_bill_textView6);
            				main_butler_reward_bill_textView9 = (TextView) findViewById(R.id.main_butler_reward_bill_textView9);
            				main_butler_reward_bill_textView12 = (TextView) findViewById(R.id.main_butler_reward_bill_textView12);
            				main_butler_reward_bill_textView15 = (TextView) findViewById(R.id.main_butler_reward_bill_textView15);
            				main_butler_reward_bill_textView18 = (TextView) findViewById(R.id.main_butler_reward_bill_textView18);
            				main_butler_reward_bill_textView21 = (TextView) findViewById(R.id.main_butler_reward_bill_textView21);
            				main_butler_reward_bill_textView24 = (TextView) findViewById(R.id.main_butler_reward_bill_textView24);
            				main_butler_reward_bill_textView27 = (TextView) findViewById(R.id.main_butler_reward_bill_textView27);
            				main_butler_reward_bill_textView30 = (TextView) findViewById(R.id.main_butler_reward_bill_textView30);
            				
                            switch (i) {
									case 0:
										main_butler_reward_bill_textView6.setText(price);
										//特別獎
										main_butler_reward_bill_textView5 = (TextView) findViewById(R.id.main_butler_reward_bill_textView5);
										main_butler_reward_bill_textView5.setText(content_str.trim());
										break;
										
									case 1:
										main_butler_reward_bill_textView9.setText(price);
										//特獎
										main_butler_reward_bill_textView8 = (TextView) findViewById(R.id.main_butler_reward_bill_textView8);
										main_butler_reward_bill_textView8.setText(content_str.trim());
										break;
										
									case 2:
										main_butler_reward_bill_textView12.setText(price);
										//頭獎
					    				main_butler_reward_bill_textView11 = (TextView) findViewById(R.id.main_butler_reward_bill_textView11);
					    	        	firstprize1 = (TextView) findViewById(R.id.firstprize1);
					    	        	firstprize2 = (TextView) findViewById(R.id.firstprize2);
					    	        	
					    	        	// For example, "12345678、23456789" splits into two
					    	        	// numbers, so firstprize2 is set to "". Text without the
					    	        	// separator stays as one element and fills only the first
					    	        	// view.
					    	        	String[] bigprize_value = content_str.trim().split("、");
					    	        	
					    	        	main_butler_reward_bill_textView11.setText(bigprize_value.length>0 ? bigprize_value[0]:"");
					    	        	firstprize1.setText(bigprize_value.length>1 ? bigprize_value[1]:"");
					    	        	firstprize2.setText(bigprize_value.length>2 ? bigprize_value[2]:"");
					    	        	break;
										
									// Rows 3 through 7 show only the price; their number text is
									// never set here.
									case 3:
										main_butler_reward_bill_textView15.setText(price);
										//二獎
										break;
										
									case 4:
										main_butler_reward_bill_textView18.setText(price);
										//三獎
										break;
										
									case 5:
										main_butler_reward_bill_textView21.setText(price);
										//四獎
										break;
										
									case 6:
										main_butler_reward_bill_textView24.setText(price);
										//五獎
										break;
										
									case 7:
										main_butler_reward_bill_textView27.setText(price);
										//六獎
										break;
										
									// The last row, like rows 0 and 1, shows both its number text
									// and its price.
									case 8:
										main_butler_reward_bill_textView30.setText(price);
										//增開六獎
										main_butler_reward_bill_textView29 = (TextView) findViewById(R.id.main_butler_reward_bill_textView29);
										main_butler_reward_bill_textView29.setText(content_str.trim());
										break;
                            
                            }
            				
            			}
                	
                	}
                	
                }else{
                	if(view_type.equals("1")){
                    	
                    	//抬頭
            			text_value = (TextView) findViewById(R.id.main_butler_reward_bill_textView2);
            			text_value.setText(head2);
            			//結尾
            			text_value = (TextView) findViewById(R.id.main_butler_reward_bill_textView31);
            			text_value.setText(foot2);
            			
                    	if (func.equals("invoice")) {
                    		// Same index-to-row mapping as the "0" branch, applied to data2.
                    		JSONArray List = new JSONArray(jsonObj.getString("data2"));
                    		for (int i = 0; i < List.length(); i++) {
                				JSONObject item = List.getJSONObject(i);
                				
                				item.getString("title");
                				String content_str = item.getString("value");
                				String price = item.getString("price");
                				
                				main_butler_reward_bill_textView6 = (TextView) findViewById(R.id.main_butler_reward_bill_textView6);
                				main_butler_reward_bill_textView9 = (TextView) findViewById(R.id.main_butler_reward_bill_textView9);
                				main_butler_reward_bill_textView12 = (TextView) findViewById(R.id.main_butler_reward_bill_textView12);
                				main_butler_reward_bill_textView15 = (TextView) findViewById(R.id.main_butler_reward_bill_textView15);
                				main_butler_reward_bill_textView18 = (TextView) findViewById(R.id.main_butler_reward_bill_textView18);
                				main_butler_reward_bill_textView21 = (TextView) findViewById(R.id.main_butler_reward_bill_textView21);
                				main_butler_reward_bill_textView24 = (TextView) findViewById(R.id.main_butler_reward_bill_textView24);
                				main_butler_reward_bill_textView27 = (TextView) findViewById(R.id.main_butler_reward_bill_textView27);
                				main_butler_reward_bill_textView30 = (TextView) findViewById(R.id.main_butler_reward_bill_textView30);
                				
                                switch (i) {
    									case 0:
    										//特別獎
    										text_value = (TextView) findViewById(R.id.main_butler_reward_bill_textView5);
    										text_value.setText(content_str.trim());
    										main_butler_reward_bill_textView6.setText(price);
    										break;
    										
    									case 1:
    										//特獎
    										text_value = (TextView) findViewById(R.id.main_butler_reward_bill_textView8);
    										text_value.setText(content_str.trim());
    										main_butler_reward_bill_textView9.setText(price);
    										break;
    										
    									case 2:
    										//頭獎
    					    				main_butler_reward_bill_textView11 = (TextView) findViewById(R.id.main_butler_reward_bill_textView11);
    					    	        	firstprize1 = (TextView) findViewById(R.id.firstprize1);
    					    	        	firstprize2 = (TextView) findViewById(R.id.firstprize2);
    					    	        	String[] bigprize_value = content_str.trim().split("、");
    					    	        	
    					    	        	main_butler_reward_bill_textView11.setText(bigprize_value.length>0 ? bigprize_value[0]:"");
    					    	        	firstprize1.setText(bigprize_value.length>1 ? bigprize_value[1]:"");
    					    	        	firstprize2.setText(bigprize_value.length>2 ? bigprize_value[2]:"");
    							
    										main_butler_reward_bill_textView12.setText(price);
    										break;
    										
    									case 3:
    										//二獎
    										main_butler_reward_bill_textView15.setText(price);
    										break;
    										
    									case 4:
    										//三獎
    										main_butler_reward_bill_textView18.setText(price);
    										break;
    										
    									case 5:
    										//四獎
    										main_butler_reward_bill_textView21.setText(price);
    										break;
    										
    									case 6:
    										//五獎
    										main_butler_reward_bill_textView24.setText(price);
    										break;
    										
    									case 7:
    										//六獎
    										main_butler_reward_bill_textView27.setText(price);
    										break;
    										
    									case 8:
    										//增開六獎
    										text_value = (TextView) findViewById(R.id.main_butler_reward_bill_textView29);
    										text_value.setText(content_str.trim());
    										main_butler_reward_bill_textView30.setText(price);
    										break;
                                }
                			}
                		}
                	}
                }
            } catch (Exception e) {
                e.printStackTrace();
                onFail();
            }
        }

		@Override
		public void onFail() {
    		// Shows the connection failure alert through ShowDialog.
    		ShowDialog("系統提示", "無法連線請確認網路連線!");
		}
    };
    
    /**
     * As an inner class, RemoteProc is tied to this activity instance, and its ProgressDialog is
     * created with that activity's context.
     */
    public class RemoteProc extends AsyncTask<String, String, String> {
    	
        HttpCallback callback = null;
        private Context context;
        private ProgressDialog mProgressDialog;
    	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    	
    	public RemoteProc(Context context, HttpCallback callback) {
    		this.context = context;
    		this.callback = callback;
    		// The dialog is built in the constructor, so RemoteProc must be constructed on the UI
    		// thread, as getData does from onCreate.
    		mProgressDialog = new ProgressDialog(context);
    		mProgressDialog.setMessage("處理中...");
    		mProgressDialog.setIndeterminate(false);
    		mProgressDialog.setMax(100);
    		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    		// Cancelable lets the user dismiss the dialog, but no listener cancels the task, so
    		// the request keeps running.
    		mProgressDialog.setCancelable(true);
    	}

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		// Runs on the UI thread before doInBackground starts.
    		mProgressDialog.show();
    	}

    	@Override
    	protected String doInBackground(String... Target) {
    		// Only the first argument is used, trimmed of surrounding whitespace.
    		HttpGet request = new HttpGet(Target[0].trim());
            String jsonString = null;

    		DefaultHttpClient client = new DefaultHttpClient();
    		try {
    			HttpResponse response = client.execute(request);
    			// 判斷HTTP回應代碼
    			if (response.getStatusLine().getStatusCode() == 200) {
    				jsonString = EntityUtils.toString(response.getEntity());
    			}
    		}
    		catch (Exception e) {
    			e.printStackTrace();
    		}
    		finally {
    			// Each call creates its own client and always shuts it down here, even after an
    			// exception.
    			client.getConnectionManager().shutdown();
    		}

    		return jsonString;
    	}
    	
    	@Override
    	protected void onProgressUpdate(String... progress) {
    		mProgressDialog.setProgress(Integer.parseInt(progress[0]));
    	}

    	@Override
    	protected void onPostExecute(String result) {
			try {
				// Any exception from dismiss is printed, so the result is still handled below.
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
    		
			try{
	    		// A null result makes equals throw, and the outer catch calls onFail. An empty
	    		// string calls onFail directly, so both cases show the same dialog.
	    		if (!result.equals("")){
	    			try {
						// OnSuccess catches its own exceptions and reports them through onFail, so
						// parse errors show up as the dialog raised from inside it.
						callback.OnSuccess(result);
					} catch (JSONException e) {
						
						e.printStackTrace();
					} //執行CallBack Function
	    		}else{
	    			callback.onFail();
	    		}
			}catch(Exception e){
				callback.onFail();
			}
    	}
    }
    
	/**
	 * Builds an alert with a single confirm button whose listener does nothing, so tapping it only
	 * closes the dialog. Exceptions from building or showing the dialog, such as a null title or
	 * message, are printed and not rethrown.
	 */
	public void ShowDialog(String title,String message){
		try{
			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
			MyAlertDialog.setTitle(title.toString());
			MyAlertDialog.setMessage(message.toString());
			DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
		        	public void onClick(DialogInterface dialog, int which){
		        }
			};
			MyAlertDialog.setPositiveButton("確定", OkClick);
			MyAlertDialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
