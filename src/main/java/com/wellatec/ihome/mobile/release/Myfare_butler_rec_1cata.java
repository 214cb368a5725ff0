/*
 * Shows a resident's service-request records as a list and opens a detail screen for the record
 * that is tapped. onCreate reads the signed-in identity from shared preferences, builds a query
 * URL and hands it to RemoteProc. RemoteProc fetches the URL off the main thread behind a progress
 * dialog and passes the body to callback. The callback parses the JSON, turns coded fields into
 * display labels in one map per record, refills mList (the same list object SpecialAdapter
 * renders) and notifies the adapter. SpecialAdapter shows each row's category, item and date, plus
 * a four-icon stage strip chosen from the record's sstate code; row clicks copy that row's map
 * values into extras for the detail screen.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the session values read in onCreate and, in the g_ group, the values copied from the
 * most recently tapped record before they are sent on as extras.
 */
public class Myfare_butler_rec_1cata extends Activity {

	/**
	 * Session identity loaded from preferences in onCreate: iintid selects whose records are
	 * requested, and cname, hid and iname build show_title.
	 */
	public String iintid, ivip, comid, cname, hid, iname, show_title;
	
	public String  image_img , art_title, art_date, art_link, art_title2, art_date2, art_link2, order_time_choice;
	public String g_cols, g_sid, g_ktype,g_ktype2,g_stype2, g_cata1, g_cata2, g_pcata1, g_pcata1name,  g_pstatus, g_stype, g_sname, g_slogi, 
			g_sgmapla, g_sgmaplo, g_stel, g_pid, g_pname1, g_pexp, g_pcount, g_pstate, g_pimg, g_pprice, g_punit,  g_online_disc, g_shop_disc, 
			g_freight_cost, g_opentime, g_pid2, g_spay, g_sfb, g_surl, g_spic, g_snote, g_sloc, g_kupon1, g_kupon2, g_svid;
	
	public String g_service_item2,g_sstate2,bhr_order_place1,bhr_order_place2,bhr_order_week,bhr_order_3cata,bhr_order_time_range_s,bhr_order_time_range_e,bhr_order_cata,
		g_param2, g_param22, g_sdatetime, g_service_time, g_remarks, g_owner_name, g_owner_sex2, g_owner_phone1, g_owner_phone2, g_owner_opt12;
	
	public Bitmap myBitmap;
	public String[] src1;
	public String src2;
   	
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;

	/**
	 * Backing rows for the list, one map per accepted record; the adapter holds this same object,
	 * so the callback clears and refills it in place rather than replacing it.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();

	/**
	 * Scratch map for the record being parsed; a new map is created for each JSON entry, so rows
	 * added to mList never share a map.
	 */
	private HashMap<String, String> item;
	Button btn6;

	/**
	 * Sets up the screen and starts the load. getData runs before the adapter is assigned, yet the
	 * callback can use mSimpleAdapter safely, because RemoteProc delivers its result on the main
	 * thread only after onCreate has returned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_rec_1cata);
		
		// Missing keys fall back to empty strings, so an unset iintid still produces a request,
		// with an empty id parameter.
		SharedPreferences mPrefs = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		iintid = mPrefs.getString("iintid", "");
		ivip = mPrefs.getString("ivip", "");
		comid = mPrefs.getString("comid", ""); 
		cname = mPrefs.getString("cname", "");
		hid = mPrefs.getString("hid", "");
		iname = mPrefs.getString("iname", ""); 
		
       	Bundle bundle = getIntent().getExtras();
       	// cata1 is expected in the extras; it is not used in the query here, only forwarded to the
       	// screens this one opens.
       	g_cata1 = (String)bundle.get("cata1");
       	
	    mListView = (ListView) findViewById(R.id.main_butler_art_2cata_listview1);
	    // The header row occupies list position 0, so record positions are shifted by one;
	    // getItemAtPosition in the click handler resolves that offset through the list's
	    // header-aware wrapper adapter.
	    mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_butler_ds_6palist_list_title, null));
	    
		// With empty preferences the title still shows its fixed text around the empty parts.
		show_title = cname + "社區- "+hid+"-"+iname+" 台端-紀錄清單";
  		TextView show_info1 =(TextView)findViewById(R.id.main_butler_rec_info1);
		show_info1.setText(show_title);
		
		// These three bitmaps fill the static legend above the list, using the same off, on and ok
		// images the adapter uses for each row's stage strip.
		Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), R.drawable.off);
		Bitmap bmp3 = BitmapFactory.decodeResource(getResources(), R.drawable.on);
		Bitmap bmp4 = BitmapFactory.decodeResource(getResources(), R.drawable.ok);
   		
			ImageView iview25=(ImageView)findViewById(R.id.main_butler_ds_img5);
	    	iview25.setImageBitmap(bmp2);
				ImageView iview26=(ImageView)findViewById(R.id.main_butler_ds_img6);
		    	iview26.setImageBitmap(bmp3);
			ImageView iview27=(ImageView)findViewById(R.id.main_butler_ds_img7);
	    	iview27.setImageBitmap(bmp4);
	    
	    // Comma-separated column names sent as the cols parameter; the callback reads each
	    // returned record's fields by these same names.
	    g_cols="svcid,iintid,hid,stype,service_item,sdatetime,service_time,sstate,remarks,service_time,owner_name,owner_sex,owner_phone1,owner_phone2,owner_opt1,param2";
		// The request carries iintid and cols as query parameters; the response is handled later
		// in callback.OnSuccess, not here.
		getData(MyfareStartup.location_str + "/mobile_and/get_svc_by_iintid.php?iintid=" + iintid + "&cols="+g_cols);
		Log.d("==============",MyfareStartup.location_str + "/mobile_and/get_svc_by_iintid.php?iintid=" + iintid + "&cols="+g_cols);	

		// getView replaces SimpleAdapter's default binding but fills the same four views from the
		// same four keys, so renaming a key or view means changing it both here and in getView.
		mSimpleAdapter = new SpecialAdapter(this, mList, R.layout.main_butler_rec_1cata_list, new String[] { "stype2",
				"service_item2", "sdatetime", "sstate" }, new int[] {
				R.id.main_butler_hsr_route_list_textView2,
				R.id.main_butler_hsr_route_list_textView3,
				R.id.main_butler_hsr_route_list_textView5,
				R.id.main_butler_hsr_route_list_textView6 });
		
		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);
	    
		// Opens the 2del screen with the same cata1. Finishing straight away removes this list
		// from the back stack, so leaving that screen does not return here.
		ImageButton imgbt2 = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn2);
  		imgbt2.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
				Intent intent_other = new Intent(Myfare_butler_rec_1cata.this,Myfare_butler_rec_2del.class);
				intent_other.putExtra("cata1", g_cata1);
	            startActivityForResult(intent_other, 0);
  			    finish(); 		
  			}
  		});
 
  		// Copies the tapped record's decoded labels and raw values into the g_ fields and passes
  		// them on as extras to the detail screen. Any exception while reading the row is
  		// swallowed, and the tap then opens nothing.
  		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
  				try{
  				HashMap<String, String> o = (HashMap<String, String>) a.getItemAtPosition(position);
  				// Keys ending in 2, such as sstate2, stype2, owner_sex2 and owner_opt12, hold the
  				// labels the callback decoded, so the detail screen receives ready-made text;
  				// stype is passed as the raw code.
  				g_sstate2 = o.get("sstate2");
  				g_stype = o.get("stype");
  				g_stype2 = o.get("stype2");
  				g_sdatetime = o.get("sdatetime");
  				g_service_time = o.get("service_time");
  				g_remarks = o.get("remarks");
  				g_owner_name = o.get("owner_name");
  				g_owner_sex2 = o.get("owner_sex2");
  				g_owner_phone1 = o.get("owner_phone1");
  				g_owner_phone2 = o.get("owner_phone2");
  				g_owner_opt12 = o.get("owner_opt12");
  				g_service_item2 = o.get("service_item2");
  				
	  				// Only stype 3 records carry param2, because the callback stores it only in
	  				// that branch. For other types, g_param2 keeps whatever value an earlier tap
	  				// left, but it is not sent.
	  				if(g_stype.equals("3")){
	  				g_param2 = o.get("param2");
					}
  				
				Intent intent = new Intent(Myfare_butler_rec_1cata.this,Myfare_butler_rec_3detail.class);
				intent.putExtra("cata1", g_cata1);
				intent.putExtra("sstate2", g_sstate2);
				intent.putExtra("stype", g_stype);
				intent.putExtra("stype2", g_stype2);
				intent.putExtra("sdatetime", g_sdatetime);
				intent.putExtra("service_time", g_service_time);
				intent.putExtra("remarks", g_remarks);
				intent.putExtra("owner_name", g_owner_name);
				intent.putExtra("owner_sex2", g_owner_sex2);
				intent.putExtra("owner_phone1", g_owner_phone1);
				intent.putExtra("owner_phone2", g_owner_phone2);
				intent.putExtra("owner_opt12", g_owner_opt12);
				intent.putExtra("service_item2", g_service_item2);
				
				if(g_stype.equals("3")){
            	intent.putExtra("param2", g_param2);
				}
	            // Started for a result so that a child returning code 2 also ends this screen,
	            // through onActivityResult.
	            startActivityForResult(intent, 0);
  				}catch(Exception e){
  					
  				}
  				
  			}
  			});
  		
      }
    
	/**
	 * A new RemoteProc is created on each call because an AsyncTask instance can execute only
	 * once; the shared callback receives the outcome.
	 */
	public void getData(String url) {
		RemoteProc rp = new RemoteProc(Myfare_butler_rec_1cata.this, callback);
		rp.execute(url);
	}
	
    /**
     * Shows an alert whose single button only closes it; any exception while building or showing
     * the dialog is dropped, so a dialog problem does not end the activity.
     */
    public void ShowDialog(String title, String message){
	   	try{
	        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

	        alertDialogBuilder.setTitle(title.toString());
	        alertDialogBuilder.setMessage(message.toString());
	        alertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {

	             }
	        });
	        alertDialogBuilder.show();
	    }catch(Exception e){
	    	
	    }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result code 2 from a child screen closes this one as well
        if (resultCode == 2) {
            // Passing code 2 upward lets this screen's own caller close the same way, so a whole
            // chain of screens unwinds.
            setResult(2);
            finish();
        }
    }
    
    /**
     * Receives the fetched body on the main thread from RemoteProc.onPostExecute. A JSONException
     * thrown anywhere in OnSuccess, including getString on a missing field, is caught there;
     * RemoteProc then refreshes the adapter with whatever rows were already added and calls
     * onFail.
     */
    HttpCallback callback = new HttpCallback() {
		   @Override
		   public void OnSuccess(String result) throws JSONException {
				   // Cleared first, so each successful load replaces the previous rows instead of
				   // appending to them.
				   mList.clear();
                   JSONObject resultJSON = new JSONObject(result);
                   
                   // Only a func value of srv_record is processed; any other value leaves the list
                   // cleared and does nothing more.
                   String func=resultJSON.getString("func");//資料
                    
                        if (func.equals("srv_record")) {
                                   
                        // getString coerces a nested array to its JSON text, so list_create parses
                        // here whether it arrives as an array or as a string that holds one.
                        JSONArray resultArry =new JSONArray( resultJSON.getString("list_create"));

                                //取出內容,js的陣列
                                for (int i = 0; i < resultArry.length(); i++) {
                                        JSONObject r = resultArry.getJSONObject(i);
                                        item = new HashMap<String, String>();
                                        
                                    	// Records whose stype is not 1, 2, 3, 100 or 101 are
                                    	// skipped entirely and never reach mList.
                                    	if(r.getString("stype").equals("1") || r.getString("stype").equals("2") || r.getString("stype").equals("3") || r.getString("stype").equals("100")|| r.getString("stype").equals("101") ){
                                    		
                                        item.put("svcid",r.getString("svcid"));	
                                        item.put("iintid",r.getString("iintid"));	
                                        item.put("hid",r.getString("hid"));										
                                            
                                        	// Each stype branch stores a category label in stype2,
                                        	// keeps the raw stype, and maps service_item through
                                        	// its own table of codes. The listed codes are all
                                        	// powers of two, and any code missing from a branch's
                                        	// table gets the shared other-item label. For example,
                                        	// stype 2 with service_item 8 takes that branch's
                                        	// second label.
                                        	if(r.getString("stype").equals("1")){
                                    		item.put("stype2","協助申請");
                                    		item.put("stype",r.getString("stype"));
                                        	
		                                    		// The same code names different items in different
		                                    		// branches, so a label depends on which stype branch
		                                    		// the code is looked up in. In this branch, code 8
		                                    		// is not listed and falls through to the other-item
		                                    		// label.
		                                    		if(r.getString("service_item").equals("1")){
	                                        		item.put("service_item2","室內電話");
	                                        		item.put("service_item",r.getString("service_item"));
	                                        		}else if(r.getString("service_item").equals("2")){
	                                        		item.put("service_item2","寬頻網路");
	                                        		item.put("service_item",r.getString("service_item"));
	                                        		}else if(r.getString("service_item").equals("4")){
		                                    		item.put("service_item2","有線電視");
		                                    		item.put("service_item",r.getString("service_item"));	
	                                        		}else if(r.getString("service_item").equals("32")){
			                                    	item.put("service_item2","報紙");
			                                    	item.put("service_item",r.getString("service_item"));
			                                    	}else if(r.getString("service_item").equals("64")){
			                                    	item.put("service_item2","羊奶");
			                                    	item.put("service_item",r.getString("service_item"));
			                                    	}else if(r.getString("service_item").equals("128")){
			                                    	item.put("service_item2","桶裝飲用水");
			                                    	item.put("service_item",r.getString("service_item"));
			                                    	}else{
		                                        	item.put("service_item2","-其他項目-");
	    	                                		item.put("service_item",r.getString("service_item"));
	        	                                	}
	                                        	
                                        	}else if(r.getString("stype").equals("2")){
	                                    		item.put("stype2","廠商協尋");
	                                    		item.put("stype",r.getString("stype"));
	                                    		
	                                    		if(r.getString("service_item").equals("4")){
	                                    		item.put("service_item2","水電維修");
	                                    		item.put("service_item",r.getString("service_item"));
	                                    		}else if(r.getString("service_item").equals("8")){
	                                        	item.put("service_item2","家電維修");
	                                        	item.put("service_item",r.getString("service_item"));
	                                        	}else if(r.getString("service_item").equals("32")){
	                                        	item.put("service_item2","電腦維修");
	                                        	item.put("service_item",r.getString("service_item"));
		                                    	}else if(r.getString("service_item").equals("64")){
		                                    	item.put("service_item2","搬家託運");
		                                    	item.put("service_item",r.getString("service_item"));
		                                    	}else if(r.getString("service_item").equals("256")){
			                                    item.put("service_item2","大型廢棄物清運");
			                                    item.put("service_item",r.getString("service_item"));
			                                    }else if(r.getString("service_item").equals("512")){
		                                    	item.put("service_item2","汽車租賃");
		                                    	item.put("service_item",r.getString("service_item"));
		                                    	}else{
	                                        	item.put("service_item2","-其他項目-");
                                        		item.put("service_item",r.getString("service_item"));
		                                    	}
                                        		
											}else if(r.getString("stype").equals("3")){
	                                        		item.put("stype2","派車服務");
	                                        		item.put("stype",r.getString("stype"));
	                                        		
	                                        		// param2 is stored only for this stype, and the
	                                        		// click handler reads and forwards it only when
	                                        		// stype is 3.
	                                        		item.put("param2",r.getString("param2"));
	                                        		
	                                        		if(r.getString("service_item").equals("1")){
		                                        	item.put("service_item2","立即派車");
	                                        		item.put("service_item",r.getString("service_item"));
		                                    		}else if(r.getString("service_item").equals("2")){
			                                        item.put("service_item2","預約派車");
		                                    		item.put("service_item",r.getString("service_item"));
		                                    		}else{
		                                        	item.put("service_item2","-其他項目-");
	                                        		item.put("service_item",r.getString("service_item"));
			                                    	}
	                                 	
                                        	}else if(r.getString("stype").equals("100")){
                                        		item.put("stype2","代辦處理");
                                        		item.put("stype",r.getString("stype"));

                                        		
                                        		if(r.getString("service_item").equals("1")){
	                                        	item.put("service_item2","晨喚");
                                        		item.put("service_item",r.getString("service_item"));
	                                    		}else if(r.getString("service_item").equals("2")){
		                                        item.put("service_item2","收發傳真");
	                                    		item.put("service_item",r.getString("service_item"));
	                                    		}else if(r.getString("service_item").equals("4")){
	                                        	item.put("service_item2","代寄郵包");
	                                    		item.put("service_item",r.getString("service_item"));
	                                    		}else if(r.getString("service_item").equals("8")){
	                                        	item.put("service_item2","代辦簽證");
	                                    		item.put("service_item",r.getString("service_item"));
	                                    		}else if(r.getString("service_item").equals("16")){
	    	                                    item.put("service_item2","代繳費用");
	    	                              		item.put("service_item",r.getString("service_item"));
	    	                                	}else if(r.getString("service_item").equals("32")){
                                        		item.put("service_item2","代購票券");
                                        		item.put("service_item",r.getString("service_item"));
                                        		}else if(r.getString("service_item").equals("64")){
                                        		item.put("service_item2","生鮮代購");
                                        		item.put("service_item",r.getString("service_item"));
                                        		}else if(r.getString("service_item").equals("128")){
                                        		item.put("service_item2","汽機車代檢");
                                        		item.put("service_item",r.getString("service_item"));
                                        		}else if(r.getString("service_item").equals("256")){
	                                        	item.put("service_item2","汽機車美容");
	                                    		item.put("service_item",r.getString("service_item"));
	                                    		}else if(r.getString("service_item").equals("512")){
	                                        	item.put("service_item2","代訂酒店");
	                                    		item.put("service_item",r.getString("service_item"));
	                                    		}else{
                                        		item.put("service_item2","-其他項目-");
	                                    		item.put("service_item",r.getString("service_item"));
	                                    		}
                                        		
											}else if(r.getString("stype").equals("101")){
                                        		item.put("stype2","服務安排");
                                        		item.put("stype",r.getString("stype"));

                                        		
                                        		// This branch has the longest table, codes 1 through
                                        		// 8192; a code such as 16384 falls through to the
                                        		// other-item label.
                                        		if(r.getString("service_item").equals("1")){
	                                        	item.put("service_item2","家庭宴會、派對");
                                        		item.put("service_item",r.getString("service_item"));
	                                    		}else if(r.getString("service_item").equals("2")){
		                                        item.put("service_item2","居家炊事服務");
	                                    		item.put("service_item",r.getString("service_item"));
	                                    		}else if(r.getString("service_item").equals("4")){
	                                        	item.put("service_item2","居家清潔服務");
	                                    		item.put("service_item",r.getString("service_item"));
	                                    		}else if(r.getString("service_item").equals("8")){
	                                        	item.put("service_item2","家事服務");
	                                    		item.put("service_item",r.getString("service_item"));
	                                    		}else if(r.getString("service_item").equals("16")){
	    	                                    item.put("service_item2","專車接駁");
	    	                              		item.put("service_item",r.getString("service_item"));
	    	                                	}else if(r.getString("service_item").equals("32")){
                                        		item.put("service_item2","定時收取垃圾");
                                        		item.put("service_item",r.getString("service_item"));
                                        		}else if(r.getString("service_item").equals("64")){
                                        		item.put("service_item2","定時收送洗衣");
                                        		item.put("service_item",r.getString("service_item"));
                                        		}else if(r.getString("service_item").equals("128")){
                                        		item.put("service_item2","寵物託管");
                                        		item.put("service_item",r.getString("service_item"));
                                        		}else if(r.getString("service_item").equals("256")){
	                                        	item.put("service_item2","特勤隨扈");
	                                    		item.put("service_item",r.getString("service_item"));
	                                    		}else if(r.getString("service_item").equals("512")){
	                                        	item.put("service_item2","代長期看護");
	                                    		item.put("service_item",r.getString("service_item"));
	            									}else if(r.getString("service_item").equals("1024")){
	            	                                item.put("service_item2","鐘點傭人");
	            	                          		item.put("service_item",r.getString("service_item"));
	            	                            	}else if(r.getString("service_item").equals("2048")){
	                                    		item.put("service_item2","鐘點褓姆");
	                                    		item.put("service_item",r.getString("service_item"));
	                                    		}else if(r.getString("service_item").equals("4096")){
	                                        	item.put("service_item2","專屬人力");
	                                    		item.put("service_item",r.getString("service_item"));
	            									}else if(r.getString("service_item").equals("8192")){
		                                        item.put("service_item2","臨時服務");
		                                    	item.put("service_item",r.getString("service_item"));
		                                    	}else{
	                                        	item.put("service_item2","-其他項目-");
                                        		item.put("service_item",r.getString("service_item"));
	                                    		}
	                                    		
												}
                                        	
	                            
									// An empty sdatetime is replaced by a placeholder so the row
									// never shows a blank date. The same pattern is applied below
									// to remarks, service_time, owner_name and both phones.
									if(r.getString("sdatetime").equals("") || r.getString("sdatetime").equals(null)){
									item.put("sdatetime", "- 無資料 -");
									}else{
	                                item.put("sdatetime", r.getString("sdatetime"));
									}
									
									if(r.getString("remarks").equals("") || r.getString("remarks").equals(null) ){
	             				    item.put("remarks", "- 無資料 -");
									}else{
	             					item.put("remarks", r.getString("remarks"));
									}
									
								// sstate is decoded to a stage label. Codes 1, 3, the pair 5 and
								// 7, the group 9, 13, 15 and 129, and 128 each get their own
								// label; every other code gets the last label. The raw code is
								// also kept because SpecialAdapter picks its icons from it, so
								// these groupings have to match the ones in getView.
								if(r.getString("sstate").equals("1")){
	                                item.put("sstate2", "已讀取");
	                                item.put("sstate", r.getString("sstate"));
	                                    }else if(r.getString("sstate").equals("3")){
		                            item.put("sstate2", "已確認");
		                            item.put("sstate", r.getString("sstate"));
		                               }else if(r.getString("sstate").equals("5") || r.getString("sstate").equals("7")){
	                                item.put("sstate2", "已執行");
	                                item.put("sstate", r.getString("sstate"));
	                                    }else if(r.getString("sstate").equals("9") 
	                                			|| r.getString("sstate").equals("13") 
	                                			|| r.getString("sstate").equals("15") 
	                                			|| r.getString("sstate").equals("129") ){
		                            item.put("sstate2", "已完成");
		                            item.put("sstate", r.getString("sstate"));
		                                }else if(r.getString("sstate").equals("128")){
		                            item.put("sstate2", "已終止");
		                            item.put("sstate", r.getString("sstate"));
		                                }else{
	                                item.put("sstate2", "未讀取");
	                                item.put("sstate", r.getString("sstate"));
	                                    }
									
									// Any owner_sex other than 1, including an empty value, gets
									// the second label.
									if(r.getString("owner_sex").equals("1")){
			                            item.put("owner_sex2", "男");
			                            item.put("owner_sex", r.getString("owner_sex"));
			                                }else{
			                            item.put("owner_sex2", "女");
			                            item.put("owner_sex", r.getString("owner_sex"));
			                                }
									
									// owner_opt1 values 1 to 3 get their own labels; anything else
									// gets the not-set placeholder, while the raw value is still
									// stored.
									if(r.getString("owner_opt1").equals("1")){
			                            item.put("owner_opt12", "越快越好");
			                            item.put("owner_opt1", r.getString("owner_opt1"));
										}else if(r.getString("owner_opt1").equals("2")){
				                        item.put("owner_opt12", "上班時間");
				                        item.put("owner_opt1", r.getString("owner_opt1"));
				                 		}else if(r.getString("owner_opt1").equals("3")){
						                item.put("owner_opt12", "其他時間");
						                item.put("owner_opt1", r.getString("owner_opt1"));
						                 }else{
					                    item.put("owner_opt12", "- 無設定 -");
					                    item.put("owner_opt1", r.getString("owner_opt1"));
									     }
										
									if(r.getString("service_time").equals("") || r.getString("service_time").equals(null)){
									item.put("service_time", "- 無資料 -");
									}else{
	                                item.put("service_time", r.getString("service_time"));
									}
									
									if(r.getString("owner_name").equals("") || r.getString("owner_name").equals(null)){
		                            item.put("owner_name", "- 無資料 -");
									}else{
		                            item.put("owner_name", r.getString("owner_name"));
									}
									
									if(r.getString("owner_phone1").equals("") || r.getString("owner_phone1").equals(null)){
		                            item.put("owner_phone1", "- 無資料 -");
		                        	}else{
		                            item.put("owner_phone1", r.getString("owner_phone1"));
		                        	}
									
									if(r.getString("owner_phone2").equals("") || r.getString("owner_phone2").equals(null)){
		                            item.put("owner_phone2", "- 無資料 -");
		                            }else{
		                            item.put("owner_phone2", r.getString("owner_phone2"));
		                            }
									// Added only inside the stype filter, so skipped records leave
									// no row behind.
									mList.add(item);
                                    }
                                 }
                               // A single notify after the loop redraws the list with every
                               // accepted row at once.
                               mSimpleAdapter.notifyDataSetChanged();  // 新增顯示
                          	}
			   }

			// Reached for an empty or missing body, an exception during handling, or a JSON error;
			// it only informs the user and leaves mList as it stands.
			@Override
			public void onFail() {
					Myfare_butler_rec_1cata.this.ShowDialog("系統提示", "無法連線請確認網路連線!");
			}
		};

	  /**
	   * Loads, in the background, the image whose URL is stored as the ImageView's tag, then sets
	   * it on that view. A failed download yields null, which clears the view's image.
	   */
	  public class DownloadImageTask extends AsyncTask<ImageView, String, Bitmap> {
		  ImageView imageView = null;

		  @Override
		  protected Bitmap doInBackground(ImageView... imageViews) {
			  // The view is kept in a field because onPostExecute receives only the bitmap and
			  // still needs to know where to put it.
			  this.imageView = imageViews[0];
			  return download_Image((String) imageView.getTag());
		  }

		  @Override
		  protected void onPostExecute(Bitmap result) {
			  try{
				  imageView.setImageBitmap(result);
			  }catch (Exception e) {
			  }
		  }

		  /**
		   * Fetches the URL twice: once to learn the image size and once to decode it at a reduced
		   * sample size. Returns null if either request fails with an IOException.
		   */
		  private Bitmap download_Image(String url) {
			  Bitmap bmp = null;
			  try {
				  // first pass only reads the image bounds
				  URLConnection conn = new URL(url).openConnection();
				  conn.connect();
				  BitmapFactory.Options options = new BitmapFactory.Options();
				  // RGB_565 stores two bytes per pixel, half of the default ARGB_8888, at the cost
				  // of transparency.
				  options.inPreferredConfig = Bitmap.Config.RGB_565;
				  options.inJustDecodeBounds = true;
				  options.inPurgeable = true;
				  options.inInputShareable = true;
				  InputStream is = conn.getInputStream();
				  BufferedInputStream bis = new BufferedInputStream(is);
				  // With inJustDecodeBounds set, this call returns no bitmap and only fills
				  // outWidth and outHeight.
				  BitmapFactory.decodeStream(bis, null, options);

				  // power-of-two sample size so the larger side ends up near 400px
				  int scale = 1;
				  // Images no larger than 400 on either side keep scale 1. For a 1600 by 1200
				  // image, ratio is 400/1600 = 0.25 and log(0.25)/log(0.5) = 2, so scale is 4 and
				  // the decode comes out at 400 by 300. For a 1000-wide image the quotient is
				  // about 1.32, which rounds to 1, giving scale 2 and a 500-wide result.
				  if (options.outHeight > 400 || options.outWidth > 400) {
					  double ratio = 400.0 / (double) Math.max(options.outHeight, options.outWidth);
					  scale = (int) Math.pow(2.0, (int) Math.round(Math.log(ratio) / Math.log(0.5)));
				  }

				  // A second connection is opened because the first stream was already consumed by
				  // the bounds pass.
				  URLConnection conn2 = new URL(url).openConnection();
				  conn2.connect();
				  BitmapFactory.Options options2 = new BitmapFactory.Options();
				  options2.inPreferredConfig = Bitmap.Config.RGB_565;
				  options2.inPurgeable = true;
				  options2.inInputShareable = true;
				  // The decoder downsamples by this factor in each dimension, so scale 4 keeps one
				  // pixel in sixteen.
				  options2.inSampleSize = scale;
				  InputStream is2 = conn2.getInputStream();
				  BufferedInputStream bis2 = new BufferedInputStream(is2);
				  bmp = BitmapFactory.decodeStream(bis2, null, options2);

				  bis.close();
				  is.close();
				  bis2.close();
				  is2.close();
			  } catch (IOException e) {
				  Log.e("Hub", "Error getting the image from server : " + e.getMessage().toString());
			  }
			  return bmp;
		  }
	  }
    
	  /**
	   * Runs one HTTP GET on a background thread while a progress dialog is shown, then hands the
	   * body to the callback on the main thread; each instance handles a single URL.
	   */
	  public class RemoteProc extends AsyncTask<String, String, String> {
		  public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		  private ProgressDialog mProgressDialog;
		  private Context context;
		  HttpCallback callback=null;
		  public RemoteProc(Context context,HttpCallback callback){
			  this.context = context;
			  this.callback=callback;

			  // The dialog is built in the constructor so it is ready for onPreExecute to show.
			  // Because it is cancelable, back dismisses it, which hides the dialog but does not
			  // stop the request.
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
		  protected String doInBackground(String... url) {
			  // Stays null unless the server answers with status 200, so a non-200 status and an
			  // exception from execute both reach onPostExecute as null.
			  String returnStr = null;

			  // Only the first URL passed to execute is used, with surrounding whitespace trimmed.
			  HttpGet httpGet = new HttpGet(url[0].trim());
			  Log.d("DEBUG",url[0].trim());
			  DefaultHttpClient client = new DefaultHttpClient();
			  try {
				  HttpResponse httpResponse = client.execute(httpGet);
				  if ( httpResponse.getStatusLine().getStatusCode() == 200 ) {
					  returnStr = EntityUtils.toString(httpResponse.getEntity());
				  }

			  } catch (Exception e) {
				  e.printStackTrace();
			  } finally {
				  // The connection manager is shut down on every path, so each request uses its
				  // own client and keeps no pooled connections afterwards.
				  client.getConnectionManager().shutdown();
			  }

			  return returnStr;
		  }

		  @Override
		  protected void onProgressUpdate(String... progress) {
			  // Expects the progress value as a decimal string between 0 and 100, the dialog's
			  // maximum.
			  mProgressDialog.setProgress(Integer.parseInt(progress[0])); 
		  }

		  @Override
		  protected void onPostExecute(String resultString) {
			  try{
				  // Dismissing first means the progress dialog is gone before any failure alert
				  // appears; errors while dismissing are ignored.
				  mProgressDialog.dismiss();
				  mProgressDialog=null;
			  }catch (Exception e) {
			  }
			  try{
				  // A null body makes this equals call throw, and the outer catch turns that into
				  // onFail, so null and empty bodies end the same way.
				  if (!resultString.equals("")) {
					  //  成功   
					  try {
						  callback.OnSuccess(resultString);
					  } catch (JSONException e) {
						  e.printStackTrace();
						  // Shows whatever rows OnSuccess had added before the JSON error, which
						  // may be none, since OnSuccess clears and then partly refills mList.
						  mSimpleAdapter.notifyDataSetChanged();
						  callback.onFail();
					  }
				  } else {
					  //  失敗
					  callback.onFail(); 
				  }
			  }catch (Exception e) {
				  callback.onFail();   
			  }
		  }
	  }

	  
	  /**
	   * Draws each record row itself instead of relying on SimpleAdapter's binding, and adds a
	   * four-stage icon strip driven by the raw sstate code.
	   */
	  public class SpecialAdapter extends SimpleAdapter { // 利用SimpleAdapter,多型的概念重新繼承到SpecialAdapter
		   
	    LayoutInflater mInflater;
	    private List<? extends Map<String, ?>> mList1;
		private int[] colors = new int[]{0x000000ff, 0xd00000ff};
	    Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	    
	   public SpecialAdapter(Context context, List<HashMap<String, String>> data, int resource, String[] from, int[] to) {
	     super(context, data, resource, from, to); 
	    mInflater = LayoutInflater.from(context);
	    // mList1 is the same list object the activity refills, so notifyDataSetChanged is enough
	    // to show new data.
	    mList1 = data;
	   }

	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) { 
		   
	    // A new row view is inflated on every call rather than reusing convertView, so nothing set
	    // for one row carries over to another.
	    convertView = mInflater.inflate(R.layout.main_butler_rec_1cata_list, null);
	    TextView hsr_place_export_list1 =(TextView)convertView.findViewById(R.id.main_butler_hsr_route_list_textView2);
	    hsr_place_export_list1.setText(mList1.get(position).get("stype2").toString());	    
	    
	    TextView hsr_place_export_list2 =(TextView)convertView.findViewById(R.id.main_butler_hsr_route_list_textView3);
	    hsr_place_export_list2.setText(mList1.get(position).get("service_item2").toString());
	    
	    TextView hsr_place_export_list3 =(TextView)convertView.findViewById(R.id.main_butler_hsr_route_list_textView5);
	    hsr_place_export_list3.setText(mList1.get(position).get("sdatetime").toString());	    
	    
	    TextView hsr_place_export_list4 =(TextView)convertView.findViewById(R.id.main_butler_hsr_route_list_textView6);
	    // The raw sstate is written to a hidden view, so the stage is shown to the user only
	    // through the icons.
	    hsr_place_export_list4.setVisibility(View.INVISIBLE);
	    hsr_place_export_list4.setText(mList1.get(position).get("sstate").toString());
	    
	    Bitmap bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.off);
	    Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), R.drawable.on);
	    Bitmap bmp3 = BitmapFactory.decodeResource(getResources(), R.drawable.ok);
		   
		            ImageView iview21=(ImageView)convertView.findViewById(R.id.main_butler_ds_img1);
				    ImageView iview22=(ImageView)convertView.findViewById(R.id.main_butler_ds_img2);
				    ImageView iview23=(ImageView)convertView.findViewById(R.id.main_butler_ds_img3);
				    ImageView iview24=(ImageView)convertView.findViewById(R.id.main_butler_ds_img4);
				    
			    // One stage icon is lit per known sstate: 1 lights the first, 3 the second, 5 or 7
			    // the third, and the closing group lights the fourth with the ok image. These
			    // groupings mirror the labels chosen in the callback.
			    if(mList1.get(position).get("sstate").toString().equals("1")){
			    	  iview21.setImageBitmap(bmp2);
			    	  iview22.setImageBitmap(bmp1);
			    	  iview23.setImageBitmap(bmp1);
			    	  iview24.setImageBitmap(bmp1);
			    }else if(mList1.get(position).get("sstate").toString().equals("3")){
			    	  iview21.setImageBitmap(bmp1);
			    	  iview22.setImageBitmap(bmp2);
			    	  iview23.setImageBitmap(bmp1);
			    	  iview24.setImageBitmap(bmp1);
			    }else if(mList1.get(position).get("sstate").toString().equals("5")|| mList1.get(position).get("sstate").toString().equals("7")){  
			    	  iview21.setImageBitmap(bmp1);
			    	  iview22.setImageBitmap(bmp1);
			    	  iview23.setImageBitmap(bmp2);
			    	  iview24.setImageBitmap(bmp1);
			    }else if(mList1.get(position).get("sstate").toString().equals("9")
			    		 ||mList1.get(position).get("sstate").toString().equals("13")
			    		 ||mList1.get(position).get("sstate").toString().equals("15")
			    		 ||mList1.get(position).get("sstate").toString().equals("129")){
			    	  iview21.setImageBitmap(bmp1);
			    	  iview22.setImageBitmap(bmp1);
			    	  iview23.setImageBitmap(bmp1);
			    	  iview24.setImageBitmap(bmp3);
			    }else if(mList1.get(position).get("sstate").toString().equals("128")){
			    	  // Code 128 shows the same icons as the closing group but also writes a
			    	  // suffix into a separate text view; because rows are freshly inflated, that
			    	  // text does not appear on other rows.
			    	  iview21.setImageBitmap(bmp1);
			    	  iview22.setImageBitmap(bmp1);
			    	  iview23.setImageBitmap(bmp1);
			    	  iview24.setImageBitmap(bmp3);
			    	  TextView hsr_place_export_list5 =(TextView)convertView.findViewById(R.id.main_butler_hsr_route_list_textView10);
				      hsr_place_export_list5.setText("/取消");
			    }else{
				    // Any sstate not covered above shows all four icons in the off state.
				    iview21.setImageBitmap(bmp1);
			    	iview22.setImageBitmap(bmp1);
			    	iview23.setImageBitmap(bmp1);
			    	iview24.setImageBitmap(bmp1);
			    }   
			return convertView;
		  } // end getView

    }  // end SpecialAdapter class	  
}
