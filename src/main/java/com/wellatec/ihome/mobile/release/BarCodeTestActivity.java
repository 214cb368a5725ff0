/*
 * Scans a merchant QR code and shows the merchant data a server returns for it. The scan button
 * clears the screen, stores count "0" and kmode "3" in preferences file "2", and starts
 * CaptureActivity. onActivityResult reads those preferences back and acts only when kmode is "3"
 * and the scan succeeded. It takes the value after the first colon of the scanned text and sends
 * it in an HTTP GET run by RemoteProc. RemoteProc hands the response body to the callback dc,
 * which fills the visible result views or reports a failure.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zxing.activity.CaptureActivity;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BarCodeTestActivity extends Activity {
	private ImageView qrImgImageView;

	private EditText qrStrEditText;

	private TextView resultTextView;
	private TextView resultTextView2;
	private TextView resultTextView3;
	private TextView resultTextView4;
	private TextView resultTextView5;
	private TextView resultTextView6;
	
	/**
	 * These three are reloaded from preferences file "2" on every activity result.
	 */
	public String count;
	public String kmode;
	public String vid;
	
	
	public String raid;
	public String rvid;
	public String rvname;
	public String rpid;
	public String rpname;
	public String ratype;
	public String rdis;
	public String rdisprice;
	

	public String rpodcast;
	public String rpodcast_place;

	
	
	public String rhid;
	private TextView rhid2;
	public String riintid;
	private TextView riintid2;
	
	public Integer count1=0;
	public String rcomid;
	private TextView rcomid2;
	public String Rscan;
	public String g_state="0";
	/**
	 * Holds the pieces of the last accepted scan, split on ':'.
	 */
	public String[] splitStringArray;
	/**
	 * Holds the "firm" field of the last firm_QR response, and "OK" selects the found branch.
	 */
	public String dtype="";
	/**
	 * The second colon-separated piece of the scan, sent as the vid query parameter and echoed
	 * into resultTextView4.
	 */
	public String put_vid;
	public Integer scount1=0;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barcodetestactivity);
		resultTextView = (TextView) findViewById(R.id.tv_scan_result);
		resultTextView2 = (TextView) findViewById(R.id.tv_scan_result2);
		resultTextView3 = (TextView) findViewById(R.id.tv_scan_result3);
		resultTextView4 = (TextView) findViewById(R.id.tv_scan_result4);
		resultTextView5 = (TextView) findViewById(R.id.tv_scan_result5);
		
		rhid2=(TextView)findViewById(R.id.hid);
		riintid2=(TextView)findViewById(R.id.iintid);
		rcomid2=(TextView)findViewById(R.id.comid);
		
		
		qrStrEditText = (EditText) this.findViewById(R.id.et_qr_string);
		qrImgImageView = (ImageView) this.findViewById(R.id.iv_qr_image);
		Button generateQRCodeButton = (Button) this
				.findViewById(R.id.btn_add_qrcode);
		// The QR generation widgets stay hidden, and the generate button never gets a listener.
		qrStrEditText.setVisibility(View.GONE);
		qrImgImageView.setVisibility(View.GONE);
		generateQRCodeButton.setVisibility(View.GONE);
		
		// Views 3 to 5 are left visible and are the only ones that show results.
		resultTextView.setVisibility(View.INVISIBLE);
		resultTextView2.setVisibility(View.INVISIBLE);
		rhid2.setVisibility(View.INVISIBLE);
		riintid2.setVisibility(View.INVISIBLE);
		rcomid2.setVisibility(View.INVISIBLE);


		Button scanBarCodeButton = (Button) this
				.findViewById(R.id.btn_scan_barcode2);
		scanBarCodeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Clearing before each scan keeps an earlier merchant from staying on screen if
				// the new scan is rejected or the request fails.
				resultTextView.setText("");	
				resultTextView2.setText("");
				resultTextView3.setText("");
				resultTextView4.setText("");
				resultTextView5.setText("");
				rhid2.setText("");
				riintid2.setText("");
				rcomid2.setText("");
				raid="";
				rvid="";
				rvname="";
				rpid="";
				rpname="";
				ratype="";
				rdis="";
				rdisprice="";
				
				rpodcast="";
				rpodcast_place="";
				
				
				// commit writes synchronously, so kmode "3" is stored before the scanner starts,
				// and onActivityResult checks for that value.
				SharedPreferences   ref1=getSharedPreferences("2", MODE_PRIVATE);       
				SharedPreferences.Editor   edit1   =   ref1.edit();         
				edit1.putString("count", "0");      
				edit1.putString("kmode", "3"); //ms1 掃商家
				edit1.commit();
				
				Intent intent = new Intent(BarCodeTestActivity.this,
						CaptureActivity.class);
				// Request code 0 is not checked when the result comes back.
				startActivityForResult(intent, 0);
			}
		});

	}
	/**
	 * Shows a modal alert whose only button just dismisses it; both arguments must be non-null
	 * because toString is called on them.
	 */
	public void ShowMessage(String title, String value){   
		AlertDialog.Builder oDialog = new AlertDialog.Builder(BarCodeTestActivity.this);
		oDialog.setTitle(title.toString()); //填入訊息頭
		oDialog.setMessage(value.toString());  //填入訊息內容
		//填入確定按鈕名稱
		oDialog.setPositiveButton("確定", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
			}
		});
		oDialog.show();
	}  
	
		/**
		 * Only responses whose "func" is "firm_QR" change the screen, and others are ignored; a
		 * missing key makes getString throw JSONException, which RemoteProc turns into onFail.
		 */
		HttpCallback dc= new HttpCallback(){
			public void OnSuccess(String strResult) throws JSONException{
				JSONObject jsonObj = new JSONObject(strResult);
				String ls_func = jsonObj.getString("func");
				
				if(ls_func.equals("firm_QR")){
					dtype = jsonObj.getString("firm");
					// For example, {"func":"firm_QR","firm":"OK","vname":"A","general":"B"} shows
					// A, the scanned id and B, while any other firm value shows the not-found
					// texts.
					if(dtype.equals("OK"))
					{
						resultTextView3.setText(jsonObj.getString("vname"));
						resultTextView4.setText(put_vid);
						resultTextView5.setText(jsonObj.getString("general"));
						
					}else{
						resultTextView3.setText("查無此特約商");
						resultTextView4.setText("查無資料");
						resultTextView5.setText("如有問題請洽詢示範公司。");
					}
					
				}
			}

			@Override
			public void onFail() {
				// Also reached for empty, null or unparsable responses, not only for network
				// errors.
				ShowMessage("系統提示", "無法連接伺服器，請檢查網路連線!");
			}
			
		};
		//RemoteProc=================
		public class RemoteProc extends AsyncTask<String,String, String>{
			/**
			 * Set by the constructor and used by onPostExecute to report the outcome.
			 */
			HttpCallback dc= null; 
			
			public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
			private ProgressDialog mProgressDialog;
			private Context context;
			public RemoteProc(Context context,HttpCallback dc){
				this.context=context;
				this.dc=dc;
				mProgressDialog = new ProgressDialog(context);
				mProgressDialog.setMessage("處理中...");
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setMax(100);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// Cancelable lets the user close the dialog with back, but the request keeps
				// running.
				mProgressDialog.setCancelable(true);
			}
			
			//onPreExecute  准备加载
			protected void onPreExecute(){
				super.onPreExecute();
				mProgressDialog.show();
			}
			
			//doInBackground 正在加载 
			protected String doInBackground(String... params){
				// Only the first parameter is used, and it must be the full URL.
				String queryURL = params[0]; 
				HttpGet request = new HttpGet(queryURL);
				// Stays null when the status is not 200 or the request throws.
				String Result = null;
				DefaultHttpClient client = new DefaultHttpClient();
				try {  
		            HttpResponse httpResponse = client.execute(request);    

		            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {    
		            	Result = EntityUtils.toString(httpResponse.getEntity());  
		            }  
		        } catch (Exception e) {  
		            e.printStackTrace();  
		        } finally {
		            // Each call builds its own client and shuts it down in finally, whether the
		            // request succeeded or not.
		            client.getConnectionManager().shutdown();
		        }
		        return Result;
			}
			
			//onProgressUpdate  百分比加载.
			protected void onProgressUpdate(String... progress){
				// Expects progress[0] to be an integer string, or parseInt throws.
				mProgressDialog.setProgress(Integer.parseInt(progress[0]));
			}
			
			//onPostExecute  加载完成 
			protected void onPostExecute(String result){
				try{
					// Kept in its own try, so a dismiss failure does not stop the callback from
					// running.
					mProgressDialog.dismiss(); 
					mProgressDialog = null;
				}catch(Exception ex){}
				try{
					// An empty body goes to onFail here; a null body throws on equals and reaches
					// onFail through the outer catch.
					if (!result.equals("")){
						try {
							// A JSONException from the callback is printed and then reported
							// through onFail.
							dc.OnSuccess(result);
						} catch (JSONException e) {
							e.printStackTrace();
							dc.onFail();
						}
					}else{
						dc.onFail();
					}
					
					
				}catch(Exception e){
					// Catches any other runtime exception, including one thrown inside OnSuccess.
					dc.onFail();
				}
			}
		}
		/**
		 * Builds a new task on every call, because an AsyncTask instance can execute only once.
		 */
		public void getData(String url){
			RemoteProc process = new RemoteProc(this, dc); 
			process.execute(url);
		}
		
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		SharedPreferences   ref1=getSharedPreferences("2", MODE_PRIVATE);       
		 count=ref1.getString("count", ""); 
		 kmode=ref1.getString("kmode", ""); //ms1 掃商家
		 vid=ref1.getString("vid", ""); 
		 
		// A cancelled scan or any other kmode value leaves the screen unchanged.
		if(kmode.equals("3")){ //商家 ms1
			if (resultCode == RESULT_OK) {
				Bundle bundle = intent.getExtras();
				// The scanner must return its text in the "result" extra.
				String scanResult = bundle.getString("result");
				Log.e("Tag", "scanResult="+scanResult);
				
			    // Writes the same values again, so kmode stays "3" after an accepted scan.
			    SharedPreferences.Editor   edit1   =   ref1.edit();         
				edit1.putString("count", "0");      
				edit1.putString("kmode", "3"); //ms1 掃商家
				edit1.commit();
				
				// "vid" may appear anywhere in the text: "abc:vid" passes and sends put_vid "vid",
				// while "vid:" splits to ["vid"], has length 1 and is rejected.
				if(scanResult.contains("vid") && scanResult.split(":").length > 1){
					// For input "vid:123" the second piece, "123", becomes put_vid and any later
					// pieces are ignored. A code with no value after a colon is rejected below.
					splitStringArray = scanResult.split(":");
					// Reset for each scan, so the loop again assigns put_vid on the second piece.
					scount1=0;
					for(String result : splitStringArray){
						if(scount1==0){
							Log.e("Tag", "scount1==0="+result);
							scount1=scount1+1;
						}else if(scount1==1){
							Log.e("Tag", "scount1==1="+result);
							put_vid=result;
							scount1=scount1+1;
						}
					}
					// The response arrives later on the UI thread through dc.
					getData(MyfareStartup.location_str+"/mobile_and/get_sscqr.php?vid="+put_vid);
					
				}else{
					// The views are cleared only when OK is pressed.
					new AlertDialog .Builder(BarCodeTestActivity.this)            
					  .setTitle("系統提示:")         
					  .setMessage("此QR憑證失敗，此店家可能並非為特約商店!")          
					  .setPositiveButton("OK" ,  new  DialogInterface.OnClickListener() {       
					 
					        public   void  onClick(DialogInterface dialog,  int  which) {       
					        	resultTextView.setText("");	
								resultTextView2.setText("");
								resultTextView3.setText("");
								resultTextView4.setText("");
								resultTextView5.setText("");
								rhid2.setText("");
								riintid2.setText("");
								rcomid2.setText("");
								SharedPreferences   ref1=getSharedPreferences("2", MODE_PRIVATE);       
								SharedPreferences.Editor   edit1   =   ref1.edit();         
								edit1.putString("count", "0");      
								// With kmode "0", later results are ignored until the scan button
								// stores "3" again.
								edit1.putString("kmode", "0"); 
								edit1.commit();
								
					        }       
					   }).show();
				}
				
				
			}
		}	 

	}	
}
