/*
 * Collects a delivery address and contact details and posts them to the shop server, either to add
 * a new address or to edit an existing one. The form is prefilled from the launching Intent, and
 * login values are read from shared preferences. A tap on Save first checks the fields, then a
 * worker thread sends a form-encoded POST. That thread hands a status code to a main-thread
 * Handler, which shows a success or failure dialog. The remaining buttons only start other store
 * screens.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class store_menu4_three2 extends Activity {
	/**
	 * These are static, so every instance of this screen shares them; they are filled in onCreate
	 * and read later by the upload thread.
	 */
	private static String comid;
	private static String iintid;
	private static String custid;
	private static String _aid;
	private static String _act;
	
	private EditText et_City;
	private EditText et_Roads;
	
	private EditText et_Iname;
	private EditText et_Itel;	
	private EditText et_Uid;
	private Button bt_Save;
	private ImageView bt_Previous;
	private TextView l_c_title;
	private View MeunBarView;
	private ImageView bt_menu1;
	private ImageView bt_menu2;
	private ImageView bt_menu3;
	private ImageView bt_menu4;
	private LinearLayout MeunLinearLayout;	
	
	/**
	 * The URL is built once, when the class is loaded, from whatever MyfareStartup.location_str
	 * holds at that moment.
	 */
	private static String urlPOST = MyfareStartup.location_str+"/myfare_resident/mobile_app_api/special_shop/put_ord_address.php";
	private static String ResultMsg;
	/**
	 * These are the message codes passed from the upload thread to myMessageHandler; the thread
	 * starts with GUI_FAIL and only switches to GUI_OK on an HTTP 200.
	 */
	private static final int GUI_FAIL = 0x01;
	private static final int GUI_OK = 0x00; 
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_menu4_three2);
	    
		// Missing keys come back as empty strings, not null, so later string use of these values
		// does not meet null.
		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);   
	    comid = settings.getString("comid", "");
	    iintid = settings.getString("iintid", ""); 
	    custid = settings.getString("custid", ""); 
		
	    et_City=(EditText)findViewById(R.id.etCity);
	    et_Roads=(EditText)findViewById(R.id.etRoads);
	    et_Iname=(EditText)findViewById(R.id.etIname);
	    et_Itel=(EditText)findViewById(R.id.etItel);
	    et_Uid=(EditText)findViewById(R.id.etUid);
	    
	    //接收Bundle
		Bundle bundle = this.getIntent().getExtras();	
		      // The launching Intent must carry extras; "aid" later chooses between add and edit,
		      // and the five field values prefill the form.
		      _aid = bundle.getString("aid");
		      
		    et_City.setText(bundle.getString("city"));
		    et_Roads.setText(bundle.getString("roads"));
		    et_Iname.setText(bundle.getString("iname"));
		    et_Itel.setText(bundle.getString("itel"));
		    et_Uid.setText(bundle.getString("uid"));
		
		bt_Save = (Button)findViewById(R.id.bt_Save);
		bt_Save.setOnClickListener(btSaveListener); 
		
		bt_Previous = (ImageView)findViewById(R.id.bt_Previous);
		bt_Previous.setOnClickListener(btPreviousListener);
		
		l_c_title = (TextView)findViewById(R.id.list_contect_title1);
		l_c_title.setOnClickListener(btPreviousListener);
		
		// The menu bar is inflated and attached before the button lookups below, so views inside
		// it are already in the activity's hierarchy when findViewById runs.
		MeunBarView = View.inflate(store_menu4_three2.this, R.layout.store_menu1_main, null);		
		MeunLinearLayout = (LinearLayout)findViewById(R.id.store_meun_lay1);
		MeunLinearLayout.addView(MeunBarView);
		
		bt_menu1 = (ImageView)findViewById(R.id.store_menu_imgbut1);
		bt_menu1.setOnClickListener(btmenu1Listener);
		
		bt_menu2 = (ImageView)findViewById(R.id.store_menu_imgbut2);
		bt_menu2.setOnClickListener(btmenu2Listener);		
		
	    bt_menu3 = (ImageView)findViewById(R.id.store_menu_imgbut3);
		bt_menu3.setOnClickListener(btmenu3Listener);       
	    
	    bt_menu4 = (ImageView)findViewById(R.id.store_menu_imgbut4);
	    bt_menu4.setImageDrawable(getResources().getDrawable(R.drawable.store_menu_icon04));
	    bt_menu4.setOnClickListener(btmenu4Listener);

		
	}
	
	/**
	 * Validates the form, picks the add or edit action, and starts the upload only when the
	 * required fields pass the length check.
	 */
	private View.OnClickListener btSaveListener = new Button.OnClickListener(){
		//處理按下確定按鍵的動作
		public void onClick(View arg0){
			
			// ModifyYorN only shows a prompt for the first empty field; it does not return a
			// result, so the length check below decides on its own whether anything is sent.
			ModifyYorN();
			
			// For example, aid "add" gives act "add"; any other aid value, such as an existing
			// record id, gives act "edit".
			if(_aid.equals("add")){
				_act="add";
			}else{
				_act="edit";
			}
			
			// Each of city, roads, name and phone needs at least two characters here; uid is not
			// checked and is sent as typed.
			if(et_City.getText().length()>1 && et_Roads.getText().length()>1 && et_Iname.getText().length()>1 && et_Itel.getText().length()>1){
				// The network call runs off the main thread, and the result goes back through
				// myMessageHandler so the dialogs are shown on the UI thread.
				new Thread() {
			        public void run() {
			            Message msg = new Message();
			            HttpPost httppost = new HttpPost(urlPOST);
			            List<NameValuePair> params = new ArrayList<NameValuePair>();
			            	params.add(new BasicNameValuePair("comid", comid));
			            	params.add(new BasicNameValuePair("iintid", custid));
			            	params.add(new BasicNameValuePair("aid", _aid));
			            	params.add(new BasicNameValuePair("act", _act));
			            	params.add(new BasicNameValuePair("iname", et_Iname.getText().toString()));	            	
			            	params.add(new BasicNameValuePair("itel", et_Itel.getText().toString()));
			            	// City and roads are joined with no separator, so "Taipei" and "Main
			            	// St 5" give "TaipeiMain St 5"; both parts are also sent separately
			            	// below.
			            	params.add(new BasicNameValuePair("addr", et_City.getText().toString()+et_Roads.getText().toString()));			            	
			            	params.add(new BasicNameValuePair("uid", et_Uid.getText().toString()));
			            	params.add(new BasicNameValuePair("city", et_City.getText().toString()));
			            	params.add(new BasicNameValuePair("roads", et_Roads.getText().toString()));			            	
			            
			            DefaultHttpClient client = new DefaultHttpClient();
			            // Failure is the default, so any exception thrown below leaves GUI_FAIL in
			            // place and the user sees the failure dialog.
			            msg.what = GUI_FAIL;
			            try {
			                //設定要POST的資料
			                httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			                //使用HttpClient PO出去
			                HttpResponse httpresponse = client.execute(httppost);
			                //取回回應字串
			                String strResult = EntityUtils.toString(httpresponse.getEntity());
			                // The body is read before the status is checked, so ResultMsg is set
			                // even on a non-200 reply.
			                ResultMsg = strResult;
			                // Only an exact 200 counts as saved; any other status, including other
			                // 2xx codes, is reported as a failure.
			                if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			                	msg.what = GUI_OK;
			                }
			                
			                	
			            } catch (UnsupportedEncodingException e) {
			                e.printStackTrace();
			            } catch (ClientProtocolException e) {
			                e.printStackTrace();
			            } catch (IOException e) {
			                e.printStackTrace();
			            } finally {
			                // A new client is made for each tap, and shutting it down here frees
			                // its connections on every path, including after an exception.
			                client.getConnectionManager().shutdown();
			            }
			            // Runs after the try block, so a message is sent whether or not the
			            // request succeeded; its what tells which.
			            myMessageHandler.sendMessage(msg);

			        }
			    }.start();
			}
		}
	};

	/**
	 * This dialog can be cancelled and its button has no action, so the user stays on the form
	 * with the entered values intact.
	 */
	private void showSaveFailed() {
		AlertDialog.Builder failmessage = new AlertDialog.Builder(store_menu4_three2.this);
		failmessage.setTitle("系統提示");
		failmessage.setMessage("儲存失敗，請稍後再試");
		failmessage.setPositiveButton("知道了", null);
		failmessage.create().show();
	}

	/**
	 * Shows the completion prompt once the server has accepted the save.
	 */
	private void showSaveDone() {
				AlertDialog.Builder mymessage = new AlertDialog.Builder(store_menu4_three2.this);
				mymessage.setTitle("系統提示");		//設定對話框名稱
				mymessage.setMessage("編輯完成，謝謝!");
				// The dialog cannot be cancelled, so the button below is the only way out; it
				// opens store_menu4_two2 and finishes this screen so Back does not return to the
				// saved form.
				mymessage.setCancelable(false);	 
				mymessage.setPositiveButton("知道了",new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int which) {
					    dialog.dismiss();
					    Intent intent =new Intent();
					      intent.setClass(store_menu4_three2.this, store_menu4_two2.class);
					   						
					      startActivityForResult(intent,0);
					      finish();						  
					   } 
					  });
					  mymessage.create().show();
	}
	  
	 /**
	  * Runs on the main thread; GUI_OK shows the confirmation dialog and GUI_FAIL tells the user
	  * the save did not go through.
	  */
	 Handler myMessageHandler = new Handler() {
	        public void handleMessage(Message msg) {
	            // Codes other than GUI_OK and GUI_FAIL are ignored.
	            switch (msg.what) {
	                case GUI_OK:
	                	showSaveDone();
	                	
	                    break;
	                case GUI_FAIL:
	                	showSaveFailed();
	                    break;
	            }
	        }
	    };
	    
	  /**
	   * The back arrow and the title both use this listener; unlike the menu buttons it does not
	   * call finish, so this form stays on the back stack under store_menu4_two2.
	   */
	  private View.OnClickListener btPreviousListener = new Button.OnClickListener(){
			  public void onClick(View arg0){
				  Intent intent =new Intent();
			      intent.setClass(store_menu4_three2.this, store_menu4_two2.class);
				  					
				  startActivityForResult(intent,0);
			  }
	  };
	  /**
	   * Each of the four menu listeners opens its section's first screen and finishes this one, so
	   * the form is dropped from the back stack.
	   */
	  private View.OnClickListener btmenu1Listener = new Button.OnClickListener(){
		  public void onClick(View arg0){
			  Intent intent =new Intent();
				  intent.setClass(store_menu4_three2.this, store_menu1_one.class);				  					
				  startActivityForResult(intent,0);
				  finish();	
		  }
	  };
	  private View.OnClickListener btmenu2Listener = new Button.OnClickListener(){
		  public void onClick(View arg0){
			  Intent intent =new Intent();
				  intent.setClass(store_menu4_three2.this, store_menu2_one.class);					
				  startActivityForResult(intent,0);
				  finish();	
		  }
	  };	  
	  private View.OnClickListener btmenu3Listener = new Button.OnClickListener(){	 
		  public void onClick(View arg0){
			  Intent intent =new Intent();
				  intent.setClass(store_menu4_three2.this, store_menu3_one.class);
				  						
				  startActivityForResult(intent,0);
				  finish();	
		  }
	  };
	  private View.OnClickListener btmenu4Listener = new Button.OnClickListener(){
		
		  public void onClick(View arg0){
			  Intent intent =new Intent();
				  intent.setClass(store_menu4_three2.this, store_menu4_one.class );				  						
				  startActivityForResult(intent,0);
				  finish();
		  }
	  };
	    
		/**
		 * Checks the fields in order (city, roads, name, phone) and shows a prompt for the first
		 * empty one only; its button puts focus back on that field. If every field has text,
		 * nothing is shown.
		 */
		public void ModifyYorN() {
			AlertDialog.Builder message = new AlertDialog.Builder(store_menu4_three2.this);
			//依據輸入欄位設定不同提示
			if(et_City.getText().length()<1){
				message.setTitle("系統提示");		//設定對話框名稱
				message.setMessage("請輸入縣市名稱");
				message.setCancelable(false);	 
				message.setPositiveButton("知道了",new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
				    dialog.dismiss();
				    et_City.requestFocus();				    
				   } 
				  });
				  message.create().show();
			}else
			if(et_Roads.getText().length()<1){
				message.setTitle("系統提示");		//設定對話框名稱
				message.setMessage("請輸入街道與門牌號碼");
				message.setCancelable(false);	 
				message.setPositiveButton("知道了",new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
				    dialog.dismiss();
				    et_Roads.requestFocus();				    
				   } 
				  });
				  message.create().show();
			}else
			if(et_Iname.getText().length()<1){
				message.setTitle("系統提示");		//設定對話框名稱
				message.setMessage("請輸入聯絡人名稱");
				message.setCancelable(false);	 
				message.setPositiveButton("知道了",new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
				    dialog.dismiss();	
				    et_Iname.requestFocus();
				   } 
				  });
				  message.create().show();
			}else
			if(et_Itel.getText().length()<1){
				message.setTitle("系統提示");		//設定對話框名稱
				message.setMessage("請輸入聯絡電話");
				message.setCancelable(false);	 
				message.setPositiveButton("知道了",new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
				    dialog.dismiss();		
				    et_Itel.requestFocus();
				   } 
				  });
				  message.create().show();
			}
		}
	    

}
