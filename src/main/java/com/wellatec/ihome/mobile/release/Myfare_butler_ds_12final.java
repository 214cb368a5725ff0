/*
 * Runs a checkout screen. onCreate reads the stored order ids from the "MYFARE_MOBILE" preferences
 * and the shop and product values from the launching intent, then asks the server for a checkout
 * summary whose reply fills the buyer form. The confirm button reads the edited form, URL-encodes
 * it and sends an order submission request. Both requests go through getData, which runs a
 * RemoteProc task and passes the reply body to the one shared callback; that callback branches on
 * the JSON "func" value. When the order goes through, or when there is no order, the stored ids
 * are reset to "0" and the screen sets result 2 and finishes.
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
import android.view.LayoutInflater;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state for one checkout lives in public fields. They are filled from preferences and the
 * intent in onCreate, from the server reply in the callback, and from the form on confirm; many
 * are only carried forward into the intent for the next screen.
 */
public class Myfare_butler_ds_12final extends Activity {
	/**
	 * chk_oid and chk_sid are sent as the oid and vid query values in both requests. The callback
	 * treats "" or "0" in either one as having no order.
	 */
	public String iintid,comid,chk_vname,chk_oid,chk_sid,user_type;
	public String g_mode, g_ktype,g_ktype2,g_surl,g_sfb,g_sgmaplo,g_sgmapla,g_sname,g_kupon1,g_kupon2,g_sloc;//店家資訊
	public String g_stel,g_spay,g_slogi,g_snote,g_pcata1,g_pcata1name,g_pname1,g_pid,g_pimg,g_punit,g_pstate;
	public String g_pprice,g_pexp,g_pcount1,g_opentime,g_spic,g_pcount,g_shop_disc;//商品資訊
	public String bhr_order_week,bhr_order_time_range_s,bhr_order_time_range_e,bhr_order_cata,bhr_order_place1;
	public String bhr_order_3cata,bhr_order_place2,paytype,g_pname3,g_count3,g_psum;
	public String order_time_choice;
	
	public String ssc_person_name,ssc_person_phone,ssc_person_monumber,ssc_person_address;
	public String ssc_person_name1,ssc_person_phone1,ssc_person_monumber1,ssc_person_address1;
	public String g_comname,g_hid,g_iname,g_iphone1,g_iphone2,g_address,g_succ,g_freight_cost;
    public String art_link,art_title,art_date,art_link2,art_title2,art_date2,g_pid3;
    public String g_svid,g_sid,g_pid2;
    public String g_comtype3,g_online_disc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_ds_12final);
				// A missing key defaults to "". That default sends the get_sum reply down the
				// no-order branch.
				SharedPreferences pref = getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
				this.chk_oid = pref.getString("chk_oid", "");
				this.chk_vname=pref.getString("chk_vname", "");
				this.chk_sid=pref.getString("chk_sid", "");
				this.iintid=pref.getString("iintid", "");
				this.comid=pref.getString("comid", "");
				
			    ////取得intent值	
				Intent pg2 = getIntent();
				
				this.g_ktype=(String) pg2.getExtras().get("ktype");
				this.g_ktype2=(String) pg2.getExtras().get("ktype2");
				this.g_surl=(String) pg2.getExtras().get("surl");
				this.g_sfb=(String) pg2.getExtras().get("sfb");
				this.g_sgmaplo=(String) pg2.getExtras().get("sgmaplo");
				this.g_sgmapla=(String) pg2.getExtras().get("sgmapla");
				this.g_sname=(String) pg2.getExtras().get("sname");
				this.g_kupon1=(String) pg2.getExtras().get("kupon1");
				this.g_kupon2=(String) pg2.getExtras().get("kupon2");
				this.g_sloc=(String) pg2.getExtras().get("sloc");
				this.g_stel=(String) pg2.getExtras().get("stel");
				this.g_spay=(String) pg2.getExtras().get("spay");
				this.g_slogi=(String) pg2.getExtras().get("slogi");
				this.g_snote=(String) pg2.getExtras().get("snote");
				this.g_pcata1=(String) pg2.getExtras().get("pcata1");
				this.g_pcata1name=(String) pg2.getExtras().get("pcata1name");
				this.g_pname1=(String) pg2.getExtras().get("pname1");
				this.g_pid=(String) pg2.getExtras().get("pid");
				this.g_mode=(String) pg2.getExtras().get("mode");
				this.g_pimg=(String) pg2.getExtras().get("pimg");
				this.g_punit=(String) pg2.getExtras().get("punit");
				this.g_pstate=(String) pg2.getExtras().get("pstate");
				this.g_pprice=(String) pg2.getExtras().get("pprice");
				this.g_pexp=(String) pg2.getExtras().get("pexp");
				this.g_pcount1=(String) pg2.getExtras().get("pcount1");
				this.g_opentime=(String) pg2.getExtras().get("opentime");
				this.g_spic=(String) pg2.getExtras().get("spic");
				this.g_freight_cost=(String) pg2.getExtras().get("freight_cost");
				this.g_sid=(String) pg2.getExtras().get("sid");
				this.g_pid3=(String) pg2.getExtras().get("pid3");
			    this.g_psum=(String) pg2.getExtras().get("psum");
			    this.g_pname3=(String) pg2.getExtras().get("pname3");
			    this.g_count3=(String) pg2.getExtras().get("count3");		
			    this.g_pid2=pg2.getExtras().getString("pid2");
				
				
				/////付款方式
				 Spinner spinner = (Spinner) findViewById(R.id.main_butler_hsr_choice_spin1);  
				 String[] payOptions  = {"貨到付款"}; 
			      ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,
			    	        android.R.layout.simple_spinner_item,
			    	        
			    	        payOptions);
			    	        adapter.setDropDownViewResource(
			    	          android.R.layout.simple_spinner_dropdown_item);
			    	        spinner.setAdapter(adapter);
					       
			    	        spinner.setOnItemSelectedListener(
			    	        new Spinner.OnItemSelectedListener(){

			    	        @Override
			    	        public void onItemSelected(AdapterView<?> parent,
			    	          View view, int position, long id) {
			    	        // g_pcount holds the selected label text, not a quantity. It is also
			    	        // forwarded as the "pcount" extra.
			    	        g_pcount=parent.getSelectedItem().toString();
			    	         
			    	        }                                                  
			    	        @Override
			    	        public void onNothingSelected(AdapterView<?> parent) {
			    	        Toast.makeText(Myfare_butler_ds_12final.this, "您沒有選擇任何項目", 
			    	          Toast.LENGTH_LONG).show();
			    	        }
			    	        });		
			    	        
			    		
					mListView = (ListView) findViewById(R.id.main_butler_art_2cata_listview1);
			    	LayoutInflater inflater = LayoutInflater.from(this);
			    			    	
					    // The header layout holds the buyer fields that the callback and the
					    // confirm handler look up by id through the activity. Those lookups only
					    // find them once this header is part of the activity's view tree.
					    mListView.addHeaderView(inflater.inflate(R.layout.main_butler_art_2cata_list_title, null)); 
					    // The reply is handled later on the main thread, after the adapter below
					    // has been set. The server is expected to answer with func "get_sum".
					    getData(MyfareStartup.location_str +"/mobile_and/get_checkout.php?oid="+this.chk_oid+"&vid="+this.chk_sid+"&iintid="+this.iintid);
					    
						// Each row maps the keys art_date and art_title to two text views. The
						// adapter is backed by mList itself, so the callback's changes to mList
						// reach the list.
						this.mSimpleAdapter = new SpecialAdapter(this,
								this.mList,
								R.layout.main_butler_art_2cata_list,
								new String[] { "art_date","art_title" },
								new int[] { R.id.main_butler_hsr_route_list_textView1,R.id.main_butler_hsr_route_list_textView3 });
						
						mListView.setItemsCanFocus(true);
						mListView.setAdapter(mSimpleAdapter);
						mListView.setTextFilterEnabled(true);
						
						
					

				
					Button button3 = (Button) findViewById(R.id.main_butler_ds_finalcheck);				
					button3.setOnClickListener(new View.OnClickListener() {
			        private Map string;

			        public void onClick(View v) {
			        // Only the positive button reads the form and submits; the negative button
			        // just closes the dialog.
			        new AlertDialog.Builder( Myfare_butler_ds_12final.this).setTitle("系統提示").setMessage("是否確定進行結帳手續?")
			        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int i) {
			        
			          
			          EditText key1=(EditText)findViewById(R.id.main_butler_art_2cata_list_title_textView2);	
					  ssc_person_name=key1.getText().toString();
			         
			          EditText key2=(EditText)findViewById(R.id.main_butler_art_2cata_list_title_textView4);	
					  ssc_person_phone=key2.getText().toString();
					  
					  EditText key22=(EditText)findViewById(R.id.main_butler_art_2cata_list_title_textView5);	
					  ssc_person_monumber=key22.getText().toString();
					  
					  EditText key3=(EditText)findViewById(R.id.main_butler_ds_shoplocation);	
					  ssc_person_address=key3.getText().toString();
					  
					  
					  // UTF-8 is a charset every Java platform must support, so the catch is not
					  // expected to run. If it did, the encoded fields would keep their earlier
					  // values, which are null on first use.
					  try {
						  ssc_person_name1 = URLEncoder.encode(ssc_person_name,"utf-8");
						  ssc_person_phone1 = URLEncoder.encode(ssc_person_phone,"utf-8");
						  ssc_person_monumber1 = URLEncoder.encode(ssc_person_monumber,"utf-8");
						  ssc_person_address1 = URLEncoder.encode(ssc_person_address,"utf-8");
												
						
					  } catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					  }
					  
					  
					  // Only the "貨到付款" label sets paytype, to "4"; any other label leaves paytype
					  // as it was. With the single option offered, selecting it gives paytype=4 in
					  // the request.
					  if(g_pcount.equals("貨到付款")){
						  paytype="4";
					  }
					  
					  // This submission uses type=2, and its reply is expected to carry func
					  // "ord_sum". The ids and paytype are concatenated as they are; only the four
					  // form fields are encoded.
					  getData(MyfareStartup.location_str +"/mobile_and/put_ord_sum.php?type=2&oid="+Myfare_butler_ds_12final.this.chk_oid+"&vid="+Myfare_butler_ds_12final.this.chk_sid+"&iintid="+Myfare_butler_ds_12final.this.iintid+"&paytype="+Myfare_butler_ds_12final.this.paytype+"&comid="+Myfare_butler_ds_12final.this.comid+"&iname="+Myfare_butler_ds_12final.this.ssc_person_name1+"&iphone1="+Myfare_butler_ds_12final.this.ssc_person_phone1+"&iphone2="+Myfare_butler_ds_12final.this.ssc_person_monumber1+"&iaddress="+Myfare_butler_ds_12final.this.ssc_person_address1);
					  Log.v("Tag","/mobile_and/put_ord_sum.php?type=2&oid="+Myfare_butler_ds_12final.this.chk_oid+"&vid="+Myfare_butler_ds_12final.this.chk_sid+"&iintid="+Myfare_butler_ds_12final.this.iintid+"&paytype="+Myfare_butler_ds_12final.this.paytype+"&comid="+Myfare_butler_ds_12final.this.comid+"&iname="+Myfare_butler_ds_12final.this.ssc_person_name1+"&iphone1="+Myfare_butler_ds_12final.this.ssc_person_phone1+"&iphone2="+Myfare_butler_ds_12final.this.ssc_person_monumber1+"&iaddress="+Myfare_butler_ds_12final.this.ssc_person_address1);
					
			         }
			        })
			       	.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
					  
					}
					}).show();	        	
			        }
					});
					
							
			
		
	}
	
  	/**
  	 * mList is shared by the adapter and the callback, and the callback clears it on every reply.
  	 */
  	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
	private HashMap<String, String> item;
	
	/**
	 * getView defers to SimpleAdapter for the row view. It also reads the matching mList entry, so
	 * position must stay within mList, which is the same list the adapter was given.
	 */
	public class SpecialAdapter extends SimpleAdapter {
		private int[] colors = new int[] { 0x000000FF,
				0xD00000FF };


		public SpecialAdapter(Context context, List<HashMap<String, String>> items,
				int resource, String[] from, int[] to) {
			super(context, items, resource, from, to);
		}

	

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			HashMap<String, String> item = mList.get(position);
			
			return view;
		}
		
		
	    
	}
	
	
	/**
	 * One callback instance serves both requests. RemoteProc calls it on the main thread, and it
	 * tells the replies apart only by the "func" field.
	 */
	HttpCallback callback = new HttpCallback() {
		@Override
		public void OnSuccess(String result) throws JSONException {
			
			// The list is cleared for both reply kinds, and nothing in this method adds rows back.
			mList.clear();     
							
			JSONObject json = new JSONObject(result);
			// getString throws JSONException if "func" is missing. RemoteProc catches that and
			// calls onFail.
			String jsonFunc = json.getString("func");         
			
			if (jsonFunc.equals("get_sum")) {
				JSONObject json3 = new JSONObject(result);
				
			    g_comname=json.getString("comname");
			    g_hid=json.getString("hid");
			    g_iname=json.getString("iname");
			    g_iphone1=json.getString("iphone1");
			    g_iphone2=json.getString("iphone2");
			    g_address=json.getString("address");
			    g_comtype3=json.getString("comtype");
			    
			    
			    // org.json returns the text "null" from getString for a JSON null, which is why
			    // each field is compared with that string. Each such field shows "-----" instead.
			    if(g_iname.equals("null")){
				   EditText biiin = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView2);
				   biiin.setText("-----");
				  }else{
					  EditText biiin = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView2);
					  biiin.setText(g_iname);  
				  }
				  
				  if(g_hid.equals("null")){
				   TextView biiin = (TextView) findViewById(R.id.main_butler_art_2cata_list_title_textView3);
				   biiin.setText("-----");
				  }else{
					  TextView biiin = (TextView) findViewById(R.id.main_butler_art_2cata_list_title_textView3);
					  biiin.setText(g_hid);
					 
				  }
				  
				  if(g_iphone1.equals("null")){
				   EditText biiin = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView4);
				   biiin.setText("-----");
				  }else{
					  EditText biiin = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView4);
					  biiin.setText(g_iphone1);
					  
				  }
				  
				  if(g_iphone2.equals("null")){
				   EditText biiin = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView5);
				   biiin.setText("-----");
				  }else{
					  EditText biiin = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView5);
					  biiin.setText(g_iphone2);
					  
				  }
				  
				  if(g_address.equals("null")){
				   EditText biiin = (EditText) findViewById(R.id.main_butler_ds_shoplocation);
				   biiin.setText("-----");
				  }else{
					  EditText biiin = (EditText) findViewById(R.id.main_butler_ds_shoplocation);
					  biiin.setText(g_address);
					 
				  }
				  
				  if(g_comname.equals("null")){
				   TextView biiin = (TextView) findViewById(R.id.main_butler_art_2cata_list_title_textView50);
				   biiin.setText("-----");
				  }else{
					  TextView biiin = (TextView) findViewById(R.id.main_butler_art_2cata_list_title_textView50);
					  biiin.setText(g_comname);
					 
				  }
				  
				  // No order means all six summary fields came back "null", or a stored id is ""
				  // or "0". For example, after a completed order the preferences hold "0", so
				  // reopening this screen takes this branch.
				  if((g_iname.equals("null")&&g_hid.equals("null")
						  &&g_iphone1.equals("null")&&g_iphone2.equals("null")
						  &&g_address.equals("null")&&g_comname.equals("null"))||
						  chk_oid.equals("")|| chk_sid.equals("")||chk_oid.equals(null)|| chk_sid.equals(null)||chk_oid.equals("0")|| chk_sid.equals("0")
						  
						  ){
					   EditText biiin = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView2);
					   biiin.setText("-- 目前無訂單 --");
					  
					   TextView biiin2 = (TextView) findViewById(R.id.main_butler_art_2cata_list_title_textView3);
					   biiin2.setText("-- 目前無訂單 --");
					  
					   EditText biiin3 = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView4);
					   biiin3.setText("-- 目前無訂單 --");
					  
					   EditText biiin4 = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView5);
					   biiin4.setText("-- 目前無訂單 --");
					  
					   EditText biiin5 = (EditText) findViewById(R.id.main_butler_ds_shoplocation);
					   biiin5.setText("-- 目前無訂單 --");
					 
					   TextView biiin6 = (TextView) findViewById(R.id.main_butler_art_2cata_list_title_textView50);
					   biiin6.setText("-- 目前無訂單 --");
					   
						// Writing "0" keeps the next visit on the no-order branch as well. commit
						// writes the change synchronously before the dialog appears.
						SharedPreferences.Editor pref = getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE).edit();
				        pref.putString("chk_oid", "0");
				        pref.putString("chk_sid", "0");
				        pref.putString("chk_vname", "0");
				        pref.commit();   
						  
						    new AlertDialog.Builder(Myfare_butler_ds_12final.this).setTitle("系統提示:").setMessage("目前尚無訂單資訊，即將返回首頁！")
					        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					         public void onClick(DialogInterface dialog, int i) {		
						        	// The values received in onCreate are handed back to the
						        	// category screen so that it can rebuild its shop and product
						        	// state.
						        	Intent pg = new Intent(Myfare_butler_ds_12final.this,Myfare_butler_ds_1cata.class); 
						        	pg.putExtra("ktype", Myfare_butler_ds_12final.this.g_ktype);
						        	pg.putExtra("ktype2", Myfare_butler_ds_12final.this.g_ktype2);
						        	pg.putExtra("sid",Myfare_butler_ds_12final.this.g_sid);
						  		    pg.putExtra("sname",Myfare_butler_ds_12final.this.g_sname);
						  		    pg.putExtra("sloc",Myfare_butler_ds_12final.this.g_sloc);
						  		    pg.putExtra("stel",Myfare_butler_ds_12final.this.g_stel);
						  		    pg.putExtra("spay",Myfare_butler_ds_12final.this.g_spay);
						  		    pg.putExtra("spic",Myfare_butler_ds_12final.this.g_spic);
						  		    pg.putExtra("surl",Myfare_butler_ds_12final.this.g_surl);
						  		    pg.putExtra("sfb",Myfare_butler_ds_12final.this.g_sfb);
						  		    pg.putExtra("opentime",Myfare_butler_ds_12final.this.g_opentime);
						  		    pg.putExtra("slogi",Myfare_butler_ds_12final.this.g_slogi);
						  		    pg.putExtra("snote",Myfare_butler_ds_12final.this.g_snote);						  		    
						  		    pg.putExtra("sgmaplo",Myfare_butler_ds_12final.this.g_sgmaplo);						  		   
						  		    pg.putExtra("sgmapla",Myfare_butler_ds_12final.this.g_sgmapla);	
						  		    pg.putExtra("kupon1",Myfare_butler_ds_12final.this.g_kupon1);
						  		    pg.putExtra("kupon2",Myfare_butler_ds_12final.this.g_kupon2);
						  		    pg.putExtra("pcata1",Myfare_butler_ds_12final.this.g_pcata1);
						  		    pg.putExtra("pid", Myfare_butler_ds_12final.this.g_pid);
    	        				    pg.putExtra("online_disc",Myfare_butler_ds_12final.this.g_online_disc);
						  		    pg.putExtra("shop_disc",Myfare_butler_ds_12final.this.g_shop_disc);
						  		    
						  		    pg.putExtra("pname1",Myfare_butler_ds_12final.this.g_pname1);
						  		    pg.putExtra("punit",Myfare_butler_ds_12final.this.g_punit);
						  		    pg.putExtra("pstate",Myfare_butler_ds_12final.this.g_pstate);
						  		    pg.putExtra("pprice",Myfare_butler_ds_12final.this.g_pprice);
						  		    pg.putExtra("pexp",Myfare_butler_ds_12final.this.g_pexp);
						  		    pg.putExtra("pcount",Myfare_butler_ds_12final.this.g_pcount);
						  		    pg.putExtra("freight_cost",Myfare_butler_ds_12final.this.g_freight_cost);
						  		    
						  		    pg.putExtra("pid2",Myfare_butler_ds_12final.this.g_pid2);  
    	        				    pg.putExtra("pid3", Myfare_butler_ds_12final.this.g_pid3);
    	        				    pg.putExtra("pname3",Myfare_butler_ds_12final.this.g_pname3);
    	        				    pg.putExtra("psum", Myfare_butler_ds_12final.this.g_psum);
						  		    pg.putExtra("count3", Myfare_butler_ds_12final.this.g_count3);						  		   
  					    			// The next screen is started, result 2 is set, and this screen
  					    			// finishes, so Back does not return to an empty checkout.
  					    			startActivityForResult(pg, 0);
						        	setResult(2);	
			            			finish();
					         }
					        }).show();	
				  }
								
			}			

			// A "succ" value of "1" means the order went through. Any other value shows a failure
			// dialog and leaves the stored ids in place, so confirming again resends the same
			// order.
			if (jsonFunc.equals("ord_sum")) {
				JSONObject json4 = new JSONObject(result);
				
				g_succ=json4.getString("succ");
				
				if (!g_succ.equals("1")) {
					
					ShowDialog("系統提示","交易失敗！");        					
					return;
				}
				
				
				    new AlertDialog.Builder(Myfare_butler_ds_12final.this).setTitle("系統提示:").setMessage("訂單送出，交易完成，感謝您的光臨！")
			        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int i) {		
			        		
			    			// The ids are cleared only after the user acknowledges success. The
			    			// caller then receives result code 2.
			    			SharedPreferences.Editor pref = getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE).edit();
					        pref.putString("chk_oid", "0");
					        pref.putString("chk_sid", "0");
					        pref.putString("chk_vname", "0");
					        pref.commit();										
			  				setResult(2);
			    			finish();
			         }
			        }).show();					
				
			}
		}

		@Override
		public void onFail() {
			
			// This runs when the reply is missing or empty, when the status is not 200, or when
			// the reply fails to parse.
			ShowDialog("系統提示","無法連線請確認網路連線!");
		}
	};

	/**
	 * Each task runs one GET request in the background, shows a progress dialog meanwhile, and
	 * hands the body to its callback on the main thread. Its callback field is separate from the
	 * activity's own field of the same name.
	 */
	public class RemoteProc extends AsyncTask < String, String, String > {
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private Context context;
		private ProgressDialog mProgressDialog;
		HttpCallback callback = null;

		public RemoteProc(Context pcontext, HttpCallback pcallback) {
			context = pcontext;
			callback = pcallback;

			// The dialog is built in the constructor, so the task must be created on the main
			// thread with an Activity context.
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
		}
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		protected String doInBackground(String...
		aurl) {
			// Only the first URL passed to execute is used, with surrounding whitespace trimmed.
			HttpGet httpRequest = new HttpGet(aurl[0].trim());
			String strResult = null;
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				// Any status other than 200 leaves strResult null, and the body is discarded.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Every request gets a new client, which is shut down here whether or not the
				// request succeeded.
				httpclient.getConnectionManager().shutdown();
			}
			return strResult;
		}

		protected void onProgressUpdate(String...
		progress) {
			// progress[0] must be an integer string between 0 and 100 for the bar; anything else
			// makes parseInt throw.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		protected void onPostExecute(String result) {
			// Exceptions from dismissing are swallowed so that the callback still runs.
			try {mProgressDialog.dismiss();

			mProgressDialog = null;}
			catch (Exception e) {}
			// doInBackground returns null on a non-200 status or any exception. Calling equals on
			// null throws, and the outer catch routes that to onFail, the same as an empty body. A
			// JSONException from OnSuccess is printed and then routed to onFail as well.
			try {if (!result.equals("")) {
				try {
					callback.OnSuccess(result);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFail();
				}
			}

			else {
				callback.onFail();
			}
			}
			catch (Exception e) {
				callback.onFail();
			}

		}

	}
	
	/**
	 * The request code 0 used when starting the category screen gets no handling here beyond the
	 * superclass call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * The dialog has one button that only closes it. A null title or content throws inside the try
	 * and is swallowed, so no dialog appears.
	 */
	public void ShowDialog(String title, String content) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title.toString());
			builder.setMessage(content.toString());
			builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});
			builder.show();
		} catch (Exception e) {}
	}	
	
	/**
	 * Each call creates a new task, because an AsyncTask can run only once. Every request shares
	 * the same callback, which is why replies must carry "func".
	 */
	public void getData(String URL) {
		RemoteProc task = new RemoteProc(this, callback);
		task.execute(URL);
	}

	}
