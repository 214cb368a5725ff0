/*
 * Shows the firms that a server returns for the ktype and ktype2 values this screen receives, and
 * forwards the chosen firm to the next screen. onCreate copies the launching intent's extras into
 * fields and starts a RemoteProc task. RemoteProc fetches the URL off the main thread, then on the
 * main thread hands the body to the HttpCallback. Its OnSuccess parses three JSON arrays into
 * mList3, mList2 and mList and refreshes their adapters. A tap on a row of mListView or mListView3
 * overwrites the firm fields with that row's map and starts the online or entity screen, depending
 * on ktype. A result code of 2 from that screen closes this one with the same code.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_ds_3cata extends Activity{
	/**
	 * Filled from the launching intent's extras in onCreate. The firm values (g_sid through
	 * g_sgmapla, plus g_freight_cost further down) are then replaced from the tapped row's map
	 * before being forwarded.
	 */
	public String g_sid;
	public String g_sname;
	public String g_sfb;
	public String g_spic;
	public String g_slogi;
	public String g_spay;
	public String g_sgmaplo;
	public String g_sgmapla;
	public String g_stel;
	public String g_opentime;
	public String g_sloc;
	public String g_snote;
	public String g_surl;
	public String g_ktype;
	public String g_ktype2;
	public String comid;
	public String art_title;
	public String art_title2;
	public String art_date;
	public String art_date2;
	public String art_link;
	public String art_link2;
	/**
	 * Read from the intent in onCreate and forwarded unchanged to the next screen; no code here
	 * changes them.
	 */
	public String g_kupon1;
	public String g_kupon2;
	Button btn6;
	public String g_online_disc;
	public String g_shop_disc;
	/**
	 * These product values come only from the intent extras. g_pid, g_pcata1, g_pname1, g_punit,
	 * g_pstate, g_pprice, g_pexp and g_pcount are forwarded unchanged on every row tap.
	 */
	public String g_pid;
	public String g_pcata1;
	public String g_pname1;
	public String g_svid;
	public String g_pimg;
	public String g_punit;
	public String g_pstate;
	public String g_pprice;
	public String g_pexp;
	public String g_pcount;
	public String g_pcount1;
	/**
	 * Set only from a tapped row's map, so they stay null until the first tap; they are not read
	 * from the intent.
	 */
	public String g_sale_on;
	public String g_sale_sh;
	public String g_freight_cost;
	
	/**
	 * mListView shows the self_data entries held in mList, and mListView3 the ez_data entries held
	 * in mList3.
	 */
	private ListView mListView,mListView2,mListView3;
	private SpecialAdapter mSimpleAdapter;
	private SpecialAdapter2 mSimpleAdapter2;
	private SpecialAdapter3 mSimpleAdapter3;
	/**
	 * Each adapter keeps a reference to one of these lists. OnSuccess therefore mutates them in
	 * place and calls notifyDataSetChanged. Assigning a new list object to a field would leave its
	 * adapter showing the old one.
	 */
	private ArrayList<HashMap<String,String>> mList=new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String,String>> mList2=new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String,String>> mList3=new ArrayList<HashMap<String, String>>();
	/**
	 * Scratch field that OnSuccess reassigns to a fresh map for every JSON entry before adding it
	 * to a list.
	 */
	private HashMap<String, String>item,item2,item3;
	
	public String user_type;
	public String bhr_order_place1;
	public String bhr_order_place2;
	public String bhr_order_cata;
	public String bhr_order_3cata;
	public String order_time_choice;
	public String bhr_order_week;
	public String bhr_order_time_range_s;
	public String bhr_order_time_range_e;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_ds_3cata);
		
		// comid comes from the MYFARE_MOBILE preferences and falls back to an empty string when it
		// has never been stored.
		SharedPreferences pref2 = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		comid=pref2.getString("comid", "");		
		Intent intent = this.getIntent();
		// getExtras() returns null when the intent carries no extras, so this screen must be
		// started with extras. A key that is absent just leaves its field null, and the string
		// cast fails only if a key holds a non-String value.
		g_ktype = ( String ) intent.getExtras().get ( "ktype" );
		g_ktype2 = ( String ) intent.getExtras().get ( "ktype2" );
    	g_sid = ( String ) intent.getExtras().get ( "sid" );		
    	g_sname = ( String ) intent.getExtras().get ( "sname" );		
    	g_sloc = ( String ) intent.getExtras().get ( "sloc" );		
    	g_stel = ( String ) intent.getExtras().get ( "stel" );
    	g_spay = ( String ) intent.getExtras().get ( "spay" );
    	g_spic = ( String ) intent.getExtras().get ( "spic" );
    	g_surl = ( String ) intent.getExtras().get ( "surl" );
    	g_sfb = ( String ) intent.getExtras().get ( "sfb" );
    	g_opentime = ( String ) intent.getExtras().get ( "opentime" );
    	g_slogi = ( String ) intent.getExtras().get ( "slogi" );
    	g_snote = ( String ) intent.getExtras().get ( "snote" );
    	g_sgmaplo = ( String ) intent.getExtras().get ( "sgmaplo" );
    	g_sgmapla = ( String ) intent.getExtras().get ( "sgmapla" );
    	g_kupon1 = ( String ) intent.getExtras().get ( "kupon1" );
    	g_kupon2 = ( String ) intent.getExtras().get ( "kupon2" );
    	g_pcata1 = ( String ) intent.getExtras().get ( "pcata1" );
    	g_pname1 = ( String ) intent.getExtras().get ( "pname1" );
    	g_svid = ( String ) intent.getExtras().get ( "svid" );
    	g_online_disc = ( String ) intent.getExtras().get ( "online_disc" );
    	g_shop_disc = ( String ) intent.getExtras().get ( "shop_disc" );
    	g_pid = ( String ) intent.getExtras().get ( "pid" );
    	g_pimg = ( String ) intent.getExtras().get ( "pimg" );
    	g_punit = ( String ) intent.getExtras().get ( "punit" );
    	g_pstate = ( String ) intent.getExtras().get ( "pstate" );
    	g_pprice = ( String ) intent.getExtras().get ( "pprice" );
    	g_pexp = ( String ) intent.getExtras().get ( "pexp" );
    	g_pcount = ( String ) intent.getExtras().get ( "pcount" );
    	g_freight_cost = ( String ) intent.getExtras().get ( "freight_cost" );
		
    	// The request starts before the list views and adapters below are set up. This is fine
    	// because RemoteProc delivers its result in onPostExecute, which the main thread cannot
    	// run until onCreate returns, and by then the adapters exist. onPreExecute, however, runs
    	// right here and shows the progress dialog at once. The extras and comid are appended to
    	// the query string exactly as they are.
    	getData(MyfareStartup.location_str+"/mobile_and/get_firm_list.php?type="+g_ktype2+"&comid="+comid+"&service="+g_ktype);
    	
		mListView=(ListView)findViewById(R.id.main_butler_art_2cata_listview1);
		// Header views are added before setAdapter, which older Android versions require. Each
		// header takes position 0 of its list, so data rows start at position 1 in the click
		// listeners.
		mListView.addHeaderView(LayoutInflater.from(Myfare_butler_ds_3cata.this).inflate(R.layout.main_butler_ds_3cata_list_title, null));
		mListView3=(ListView)findViewById(R.id.main_butler_art_2cata_listview3);
		mListView3.addHeaderView(LayoutInflater.from(Myfare_butler_ds_3cata.this).inflate(R.layout.main_butler_ds_3cata_list_title, null));
		// All three adapters bind only each map's sname value into the same text view id, each
		// using its own row layout. The other keys in the maps serve only the click listeners.
		mSimpleAdapter =new SpecialAdapter(Myfare_butler_ds_3cata.this, mList,R.layout.main_butler_ds_3cata_list, new String[]{ "sname"},
						new int[]{ R.id.main_butler_hsr_route_list_textView1});
		mSimpleAdapter2 =new SpecialAdapter2(Myfare_butler_ds_3cata.this, mList2,R.layout.main_butler_ds_3cata_list2, new String[]{ "sname"},
				new int[]{ R.id.main_butler_hsr_route_list_textView1});
		mSimpleAdapter3 =new SpecialAdapter3(Myfare_butler_ds_3cata.this, mList3,R.layout.main_butler_ds_3cata_list3, new String[]{ "sname"},
				new int[]{ R.id.main_butler_hsr_route_list_textView1});
		mListView.setItemsCanFocus(true);
		mListView3.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);
		mListView3.setAdapter(mSimpleAdapter3);
		mListView.setTextFilterEnabled(true);
		mListView3.setTextFilterEnabled(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				try
				{
					
					// getItemAtPosition goes through the header-wrapping adapter. Position 0 gives
					// the header's data, which addHeaderView(View) leaves null, so the first
					// lookup throws and the empty catch makes a header tap do nothing. Position 1
					// returns mList.get(0), the first self_data entry.
					HashMap<String, String> selectObj = (HashMap<String, String>) parent.getItemAtPosition(position);
					g_sid = selectObj.get("sid");
					g_sname = selectObj.get("sname");
					g_sloc = selectObj.get("sloc");
					g_stel = selectObj.get("stel");
					g_spay = selectObj.get("spay");						
					g_spic = selectObj.get("spic");
					g_surl = selectObj.get("surl");
					g_sfb = selectObj.get("sfb");
					g_opentime = selectObj.get("opentime");
					g_slogi = selectObj.get("slogi");
					g_snote = selectObj.get("snote");
					g_sgmaplo = selectObj.get("sgmaplo");
					g_sgmapla = selectObj.get("sgmapla");
					g_sale_on = selectObj.get("sale_on");
					g_sale_sh = selectObj.get("sale_sh");
					g_freight_cost = selectObj.get("freight_cost");
					
					// ktype "1" opens the online screen and "0" the entity screen. Any other value
					// does nothing, and a null ktype throws into the empty catch. Both branches
					// send the same set of extras, mixing the tapped row's firm values with the
					// product values received in onCreate.
					if(g_ktype.equals("1"))
					{
						Intent intent = new Intent(Myfare_butler_ds_3cata.this,Myfare_butler_ds_4aonline.class);		
						intent.putExtra("ktype",g_ktype);
						intent.putExtra("ktype2",g_ktype2);
						intent.putExtra("sid",g_sid);
						intent.putExtra("sname",g_sname);
						intent.putExtra("sloc",g_sloc);
						intent.putExtra("stel",g_stel);
						intent.putExtra("spay",g_spay);
						intent.putExtra("spic",g_spic);						
						intent.putExtra("surl",g_surl);
						intent.putExtra("sfb",g_sfb);
						intent.putExtra("opentime",g_opentime);
						intent.putExtra("slogi",g_slogi);
						intent.putExtra("snote",g_snote);
						intent.putExtra("sgmaplo",g_sgmaplo);
						intent.putExtra("sgmapla",g_sgmapla);
						intent.putExtra("kupon1",g_kupon1);
						intent.putExtra("kupon2",g_kupon2);
						intent.putExtra("pcata1",g_pcata1);
						intent.putExtra("pid",g_pid);
						intent.putExtra("online_disc",g_online_disc);
						intent.putExtra("shop_disc",g_shop_disc);
						intent.putExtra("pname1",g_pname1);
						intent.putExtra("punit",g_punit);
						intent.putExtra("pstate",g_pstate);
						intent.putExtra("pprice",g_pprice);
						intent.putExtra("pexp",g_pexp);
						intent.putExtra("pcount",g_pcount);
						intent.putExtra("sale_on",g_sale_on);
						intent.putExtra("sale_sh",g_sale_sh);
						intent.putExtra("freight_cost",g_freight_cost);
						// Request code 0 is never checked; onActivityResult reacts only to result
						// code 2.
						startActivityForResult(intent, 0);
					}
					else if(g_ktype.equals("0"))
					{
						Intent intent = new Intent(Myfare_butler_ds_3cata.this,Myfare_butler_ds_4bentity.class);	
						intent.putExtra("ktype",g_ktype);
						intent.putExtra("ktype2",g_ktype2);
						intent.putExtra("sid",g_sid);
						intent.putExtra("sname",g_sname);
						intent.putExtra("sloc",g_sloc);
						intent.putExtra("stel",g_stel);
						intent.putExtra("spay",g_spay);
						intent.putExtra("spic",g_spic);
						intent.putExtra("surl",g_surl);
						intent.putExtra("sfb",g_sfb);
						intent.putExtra("opentime",g_opentime);
						intent.putExtra("slogi",g_slogi);
						intent.putExtra("snote",g_snote);
						intent.putExtra("sgmaplo",g_sgmaplo);
						intent.putExtra("sgmapla",g_sgmapla);
						intent.putExtra("kupon1",g_kupon1);
						intent.putExtra("kupon2",g_kupon2);
						intent.putExtra("pcata1",g_pcata1);
						intent.putExtra("pid",g_pid);
						intent.putExtra("online_disc",g_online_disc);
						intent.putExtra("shop_disc",g_shop_disc);
						intent.putExtra("pname1",g_pname1);
						intent.putExtra("punit",g_punit);
						intent.putExtra("pstate",g_pstate);
						intent.putExtra("pprice",g_pprice);
						intent.putExtra("pexp",g_pexp);
						intent.putExtra("pcount",g_pcount);
						intent.putExtra("sale_on",g_sale_on);
						intent.putExtra("sale_sh",g_sale_sh);
						intent.putExtra("freight_cost",g_freight_cost);
						startActivityForResult(intent, 0);
					}
				}
				catch(Exception ex)
				{
					
				}
			}
		});
		// Same handling as mListView's listener, except that rows come from mList3, which holds
		// the ez_data array. Header position 0 again yields a null map and is ignored through the
		// catch.
		mListView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				try
				{
					
					HashMap<String, String> selectObj = (HashMap<String, String>) parent.getItemAtPosition(position);
					g_sid = selectObj.get("sid");
					g_sname = selectObj.get("sname");
					g_sloc = selectObj.get("sloc");
					g_stel = selectObj.get("stel");
					g_spay = selectObj.get("spay");						
					g_spic = selectObj.get("spic");
					g_surl = selectObj.get("surl");
					g_sfb = selectObj.get("sfb");
					g_opentime = selectObj.get("opentime");
					g_slogi = selectObj.get("slogi");
					g_snote = selectObj.get("snote");
					g_sgmaplo = selectObj.get("sgmaplo");
					g_sgmapla = selectObj.get("sgmapla");
					g_sale_on = selectObj.get("sale_on");
					g_sale_sh = selectObj.get("sale_sh");
					g_freight_cost = selectObj.get("freight_cost");
					
					if(g_ktype.equals("1"))
					{
						Intent intent = new Intent(Myfare_butler_ds_3cata.this,Myfare_butler_ds_4aonline.class);		
						intent.putExtra("ktype",g_ktype);
						intent.putExtra("ktype2",g_ktype2);
						intent.putExtra("sid",g_sid);
						intent.putExtra("sname",g_sname);
						intent.putExtra("sloc",g_sloc);
						intent.putExtra("stel",g_stel);
						intent.putExtra("spay",g_spay);
						intent.putExtra("spic",g_spic);						
						intent.putExtra("surl",g_surl);
						intent.putExtra("sfb",g_sfb);
						intent.putExtra("opentime",g_opentime);
						intent.putExtra("slogi",g_slogi);
						intent.putExtra("snote",g_snote);
						intent.putExtra("sgmaplo",g_sgmaplo);
						intent.putExtra("sgmapla",g_sgmapla);
						intent.putExtra("kupon1",g_kupon1);
						intent.putExtra("kupon2",g_kupon2);
						intent.putExtra("pcata1",g_pcata1);
						intent.putExtra("pid",g_pid);
						intent.putExtra("online_disc",g_online_disc);
						intent.putExtra("shop_disc",g_shop_disc);
						intent.putExtra("pname1",g_pname1);
						intent.putExtra("punit",g_punit);
						intent.putExtra("pstate",g_pstate);
						intent.putExtra("pprice",g_pprice);
						intent.putExtra("pexp",g_pexp);
						intent.putExtra("pcount",g_pcount);
						intent.putExtra("sale_on",g_sale_on);
						intent.putExtra("sale_sh",g_sale_sh);
						intent.putExtra("freight_cost",g_freight_cost);
						startActivityForResult(intent, 0);
					}
					else if(g_ktype.equals("0"))
					{
						Intent intent = new Intent(Myfare_butler_ds_3cata.this,Myfare_butler_ds_4bentity.class);	
						intent.putExtra("ktype",g_ktype);
						intent.putExtra("ktype2",g_ktype2);
						intent.putExtra("sid",g_sid);
						intent.putExtra("sname",g_sname);
						intent.putExtra("sloc",g_sloc);
						intent.putExtra("stel",g_stel);
						intent.putExtra("spay",g_spay);
						intent.putExtra("spic",g_spic);
						intent.putExtra("surl",g_surl);
						intent.putExtra("sfb",g_sfb);
						intent.putExtra("opentime",g_opentime);
						intent.putExtra("slogi",g_slogi);
						intent.putExtra("snote",g_snote);
						intent.putExtra("sgmaplo",g_sgmaplo);
						intent.putExtra("sgmapla",g_sgmapla);
						intent.putExtra("kupon1",g_kupon1);
						intent.putExtra("kupon2",g_kupon2);
						intent.putExtra("pcata1",g_pcata1);
						intent.putExtra("pid",g_pid);
						intent.putExtra("online_disc",g_online_disc);
						intent.putExtra("shop_disc",g_shop_disc);
						intent.putExtra("pname1",g_pname1);
						intent.putExtra("punit",g_punit);
						intent.putExtra("pstate",g_pstate);
						intent.putExtra("pprice",g_pprice);
						intent.putExtra("pexp",g_pexp);
						intent.putExtra("pcount",g_pcount);
						intent.putExtra("sale_on",g_sale_on);
						intent.putExtra("sale_sh",g_sale_sh);
						intent.putExtra("freight_cost",g_freight_cost);
						startActivityForResult(intent, 0);
					}
				}
				catch(Exception ex)
				{
					
				}
			}
		});
	}
	/**
	 * Each call builds a new RemoteProc, because an AsyncTask instance can execute only once. The
	 * parsed result comes back through the callback field below.
	 */
	public void getData(String url)
	{
		RemoteProc remoteProc = new RemoteProc(Myfare_butler_ds_3cata.this, callback);
		remoteProc.execute(url);
	}
	/**
	 * Field initializers run before onCreate, so this callback already exists when onCreate calls
	 * getData.
	 */
	HttpCallback callback = new HttpCallback() 
    {
     @Override
     public void OnSuccess(String result) throws JSONException {
        	// Clearing all three lists first makes a repeated response replace earlier rows
        	// instead of appending to them. This also happens when func is not firm_list, which
        	// then leaves every list empty.
        	mList.clear();
        	mList2.clear();
        	mList3.clear();
        	// JSONObject and getString throw JSONException on malformed text or a missing key.
        	// onPostExecute catches that and only prints it, so rows added before the failure stay
        	// in the lists.
        	JSONObject jsonRootObj = new JSONObject(result); 
         	String func = jsonRootObj.getString("func");
         	if(func.equals("firm_list"))
            {
         		// getString returns the array value as JSON text, which is parsed again here. A
         		// value that is a string holding array text works too.
         		JSONArray jsonArray = new JSONArray(jsonRootObj.getString("ez_data"));
         		if(jsonArray.length()!=0)
         		{
	         		for(int i=0; i < jsonArray.length(); i++)
	 				{  
	         			JSONObject jsonObj = jsonArray.getJSONObject(i);
	         			
	         			// A new map per entry is required, because reusing one map would make
	         			// every row show the last entry. Server keys are renamed to the keys the
	         			// click listeners and the sname binding read; for example, vname becomes
	         			// sname and vid becomes sid.
	         			item=new HashMap<String, String>();
	         				item.put("sid", jsonObj.getString("vid"));
	         				item.put("sname", jsonObj.getString("vname"));
							item.put("sloc", jsonObj.getString("vaddr"));
							item.put("stel", jsonObj.getString("vtel"));
							item.put("spay", jsonObj.getString("pay"));
							item.put("spic", jsonObj.getString("pic"));						
							item.put("surl", jsonObj.getString("html"));
							item.put("sfb", jsonObj.getString("fb"));
							item.put("opentime", jsonObj.getString("opentime"));
							item.put("slogi", jsonObj.getString("freight"));
							item.put("snote", jsonObj.getString("vinfo"));
							item.put("sgmaplo", jsonObj.getString("glong"));
							item.put("sgmapla", jsonObj.getString("lat"));
							item.put("sale_on", jsonObj.getString("sale_on"));
							item.put("sale_sh", jsonObj.getString("sale_sh"));
							item.put("freight_cost", jsonObj.getString("freight_cost"));
							mList3.add(item);     		
	 				} 
	         		mSimpleAdapter3.notifyDataSetChanged();
         		}
         		// com_data entries go into mList2 with the same key mapping, and mSimpleAdapter2
         		// is notified.
         		JSONArray jsonArray1 = new JSONArray(jsonRootObj.getString("com_data"));
         		if(jsonArray1.length()!=0)
         		{
	         		for(int i=0; i < jsonArray1.length(); i++)
					{  
	         			JSONObject jsonObj = jsonArray1.getJSONObject(i);
	         			
	         			item=new HashMap<String, String>();
	         				item.put("sid", jsonObj.getString("vid"));
	         				item.put("sname", jsonObj.getString("vname"));
							item.put("sloc", jsonObj.getString("vaddr"));
							item.put("stel", jsonObj.getString("vtel"));
							item.put("spay", jsonObj.getString("pay"));
							item.put("spic", jsonObj.getString("pic"));						
							item.put("surl", jsonObj.getString("html"));
							item.put("sfb", jsonObj.getString("fb"));
							item.put("opentime", jsonObj.getString("opentime"));
							item.put("slogi", jsonObj.getString("freight"));
							item.put("snote", jsonObj.getString("vinfo"));
							item.put("sgmaplo", jsonObj.getString("glong"));
							item.put("sgmapla", jsonObj.getString("lat"));
							item.put("sale_on", jsonObj.getString("sale_on"));
							item.put("sale_sh", jsonObj.getString("sale_sh"));
							item.put("freight_cost", jsonObj.getString("freight_cost"));
							mList2.add(item);     		
	 				} 
	         		mSimpleAdapter2.notifyDataSetChanged();
         		}
         		
         		// self_data entries go into mList, the list behind mListView, with the same key
         		// mapping as above.
         		JSONArray jsonArray2 = new JSONArray(jsonRootObj.getString("self_data"));
         		if(jsonArray2.length()!=0)
         		{
	         		for(int i=0; i < jsonArray2.length(); i++)
					{  
	         			JSONObject jsonObj = jsonArray2.getJSONObject(i);
	         			
	         			item=new HashMap<String, String>();
	         				item.put("sid", jsonObj.getString("vid"));
	         				item.put("sname", jsonObj.getString("vname"));
							item.put("sloc", jsonObj.getString("vaddr"));
							item.put("stel", jsonObj.getString("vtel"));
							item.put("spay", jsonObj.getString("pay"));
							item.put("spic", jsonObj.getString("pic"));						
							item.put("surl", jsonObj.getString("html"));
							item.put("sfb", jsonObj.getString("fb"));
							item.put("opentime", jsonObj.getString("opentime"));
							item.put("slogi", jsonObj.getString("freight"));
							item.put("snote", jsonObj.getString("vinfo"));
							item.put("sgmaplo", jsonObj.getString("glong"));
							item.put("sgmapla", jsonObj.getString("lat"));
							item.put("sale_on", jsonObj.getString("sale_on"));
							item.put("sale_sh", jsonObj.getString("sale_sh"));
							item.put("freight_cost", jsonObj.getString("freight_cost"));
							mList.add(item);     		
	 				} 
	         		mSimpleAdapter.notifyDataSetChanged();
         		}
            }
         }
        @Override
        public void onFail()
        {
        	// Reached when the request fails, the body is empty, or OnSuccess throws something
        	// other than JSONException. Shows a connection-failure alert.
        	ShowDialog("系統提示", "無法連線請確認網路連線!");
        }
    };
    
	/**
	 * SimpleAdapter subclass whose rows come unchanged from super.getView. The position it
	 * receives counts data rows only, because ListView keeps header views outside this adapter, so
	 * position indexes mList directly.
	 */
	public class SpecialAdapter extends SimpleAdapter{
		private int[] colors = new int[]{0x000000FF, 0xD00000FF};
		public SpecialAdapter(Context context,
				List<HashMap<String, String>> listItems,
				int resource, String[] from, int[] to) {
			super(context, listItems, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	              
			View view = super.getView(position, convertView, parent);  
			@SuppressWarnings("unused")
			HashMap<String, String>tmpObj = mList.get(position);
			
			return view;
		}	 
	}
	/**
	 * Same as SpecialAdapter, but position indexes mList2.
	 */
	public class SpecialAdapter2 extends SimpleAdapter{
		private int[] colors = new int[]{0x000000FF, 0xD00000FF};
		public SpecialAdapter2(Context context,
				List<HashMap<String, String>> listItems,
				int resource, String[] from, int[] to) {
			super(context, listItems, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	              
			View view = super.getView(position, convertView, parent);  
			@SuppressWarnings("unused")
			HashMap<String, String>tmpObj = mList2.get(position);
			return view;
		}	 
	}
	/**
	 * Same as SpecialAdapter, but position indexes mList3, the list behind mListView3.
	 */
	public class SpecialAdapter3 extends SimpleAdapter{
		private int[] colors = new int[]{0x000000FF, 0xD00000FF};
		public SpecialAdapter3(Context context,
				List<HashMap<String, String>> listItems,
				int resource, String[] from, int[] to) {
			super(context, listItems, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	              
			View view = super.getView(position, convertView, parent);  
			@SuppressWarnings("unused")
			HashMap<String, String>tmpObj = mList3.get(position);
			return view;
		}	 
	}
	/**
	 * Runs one HTTP GET per instance. It shows a progress dialog while the request is in flight,
	 * then reports the body to the callback on the main thread.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {
		private ProgressDialog mProgressDialog;
		private Context context;
		HttpCallback callback = null;
		
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

		public RemoteProc(Context context, HttpCallback callback)
		{
			this.context = context;
			this.callback = callback;
			// The dialog is built in the constructor, so RemoteProc must be created on the main
			// thread with an activity context, as getData does.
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
		protected String doInBackground(String... urls) {
			// Only the first URL is used, with surrounding whitespace removed.
			HttpGet getRequest = new HttpGet(urls[0].trim());
			String result = null;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = httpClient.execute(getRequest);

				// Any status other than 200, and any exception, leave result null. onPostExecute
				// turns that into onFail.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					result = EntityUtils.toString(httpEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shutting down the connection manager in finally releases the client's
				// connections on every path. Each task builds its own client, so nothing is shared
				// between requests.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}
		@Override
		protected void onProgressUpdate(String... values) {
			// values[0] must be integer text, or parseInt throws; the dialog's maximum was set to
			// 100.
			mProgressDialog.setProgress(Integer.parseInt(values[0]));
		}
		@Override
		protected void onPostExecute(String result) {
			try
			{
				// dismiss sits in its own try, so a failure there (for example, when the dialog's
				// window is already gone) does not stop the callback below from running.
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			catch(Exception ex)
			{
				
			}
			// a null result throws here and is reported through onFail
			try
			{
				// An empty body also counts as failure. A JSONException from OnSuccess is only
				// printed and does not call onFail, while any other exception from OnSuccess
				// reaches the outer catch and does.
				if (!result.equals("")) {					
					try {
						callback.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					callback.onFail();
				}
			}
			catch
			(Exception ex)
			{
				callback.onFail();
			}
		}
	}
	
    /**
     * Builds and shows a one-button alert. The button's empty listener is enough, since
     * AlertDialog dismisses itself when a button is pressed. A null title or message throws at
     * toString, and the catch then drops the dialog silently.
     */
    public void ShowDialog(String title , String message)
    {
	    try
	    {
	    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( Myfare_butler_ds_3cata.this );
	    	 alertDialogBuilder.setTitle( title.toString() );
	    	 alertDialogBuilder.setMessage( message.toString() );
	    	 alertDialogBuilder.setPositiveButton("確定",new DialogInterface.OnClickListener(){
	    	  @Override
	    	  public void onClick(DialogInterface dialog, int which)
	    	  {
	    	  }
	    	 });
	    	 alertDialogBuilder.show();
	    }
	    catch (Exception e){}
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);

			// Result code 2 from the next screen is passed on with setResult(2) before finish, so
			// screens that all do this close back together. Other result codes leave this screen
			// open, and requestCode is ignored.
			if(resultCode==2)
			{
				setResult(2);
				finish();
			}
    }
}
