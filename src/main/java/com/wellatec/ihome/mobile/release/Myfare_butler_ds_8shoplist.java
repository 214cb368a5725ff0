/*
 * Shows the current shopping order as a list with a total, loaded over HTTP from the server at
 * MyfareStartup.location_str using the order and shop ids kept in the "MYFARE_MOBILE" preferences.
 * onCreate reads those ids and the extras passed in, then getData starts a RemoteProc task whose
 * JSON reply reaches the shared callback, which refills mList, the list the SpecialAdapter draws
 * from. The reply's "func" field picks the branch: "buy_list" fills the rows and the total, and
 * "ord_del" reports on a clear-all request sent to the server. Row clicks, the delete button and
 * the checkout button pass the received extras on to the detail, delete and final screens, and a
 * result code of 2 from any of them closes this screen too.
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
import android.widget.ImageButton;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_ds_8shoplist extends Activity {    
	
	/**
	 * Backing list for the adapter; the callback clears and refills this same object, so the rows
	 * change in place and only need notifyDataSetChanged, not a new adapter.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
	
	/**
	 * Most of these are extras received in onCreate and copied unchanged into the intents for the
	 * next screens; g_pname3, g_pid3, g_count3 and g_psum instead come from the last clicked row
	 * and stay null until a row is clicked.
	 */
	public String g_pname1,g_pid,g_pname3,g_pid3,g_count3,del_count,g_pid2,g_psum;
	/**
	 * Scratch field used while parsing; each row gets a fresh HashMap, so the entries in mList are
	 * distinct objects.
	 */
	private HashMap<String, String> item;
	public String g_ktype,g_ktype2,g_surl,g_sfb,g_sgmaplo,g_sgmapla,g_sname,g_kupon1,g_kupon2,g_sloc,g_stel,g_spay,g_slogi,g_snote;
	public String g_pcata1,g_pcata1name,g_mode,g_pimg,g_punit,g_pstate,g_pprice,g_pexp,g_freight_cost,g_pcount,g_pcount1;
	public String g_opentime;
	public String g_spic;
	public String bhr_order_place1,bhr_order_place2,bhr_order_3cata,bhr_order_cata,bhr_order_week;
    public String bhr_order_time_range_s,bhr_order_time_range_e;
    public String order_time_choice;
    /**
     * chk_oid and chk_sid are the order and shop ids read from preferences; "0" in both marks the
     * state with no order, which the delete and clear-all buttons check for.
     */
    public String chk_oid,chk_sid,chk_vname,g_sid;
    public String art_title,art_link,art_date,art_title2,art_link2,art_date2;
    public String g_shop_disc,g_online_disc;
    /**
     * Sum of the psum values of the last buy_list reply, shown as the total.
     */
    public int g_psum2;
    public String iintid,g_svid;
    
    /**
     * Shared reply handler given to every RemoteProc; it runs on the UI thread from onPostExecute,
     * so it can touch views and the list directly.
     */
    HttpCallback callback = new HttpCallback(){
    	public void OnSuccess(String result) throws JSONException
        { 	
    		// Runs for every response, "ord_del" included, and the adapter is told about the
    		// change at once.
    		mList.clear();
    		mSimpleAdapter.notifyDataSetChanged();
    		JSONObject obj1 = new JSONObject(result);
			// A reply without a "func" key throws JSONException here after the list was already
			// cleared; RemoteProc catches it, leaving an empty list on screen.
			String func = obj1.getString("func");
			
    		if (func.equals("buy_list")) {
    			// The total is reset before summing so a repeated load does not add to the
    			// previous figure. Two rows with psum "120" and "80" give 200, shown as "200 元"; a
    			// psum that is not an integer throws NumberFormatException, which reaches
    			// RemoteProc's outer catch and shows the connection-failure dialog.
    			g_psum2 = 0;
    	 		JSONArray arr2 = new JSONArray( obj1.getString("data") );
    	 		
    	 		for (int i = 0; i < arr2.length(); i++) 
	 	  		{
    	 			int g_psm = Integer.valueOf( arr2.getJSONObject(i).getString("psum") );
    	 			g_psum2 += g_psm;
	 	  		}
    	 		TextView totalView = (TextView)findViewById(R.id.main_butler_ds_total);
 		  		totalView.setText(g_psum2+" 元"); 	 			
 	 	  		
 	 	  		for (int i = 0; i < arr2.length(); i++) 
 	 	  		{
 	 	  			JSONObject obj2 = arr2.getJSONObject(i);
 		  			item = new HashMap<String, String>();

 		  			item.put("pname", obj2.getString("pname"));
 		  			item.put("count", obj2.getString("count"));
 		  			item.put("psum", obj2.getString("psum"));	
 		  			// The server's pid is stored under "pid3", the key the row-click handler reads
 		  			// back.
 		  			item.put("pid3", obj2.getString("pid") );
 		 			
 		  			mList.add(item);	  			
 		  		}    	 		
    	 		mSimpleAdapter.notifyDataSetChanged();   			
    		}
    		
    		if (func.equals("ord_del")) {
    			// Parses the reply a second time; all_count is read from the top-level object, the
    			// same one as obj1.
    			JSONObject obj2 = new JSONObject( result );
    			del_count = obj2.getString("all_count");	
				
				// "0" means the server cleared nothing, so only an error is shown and the stored
				// ids stay as they were.
				if ( del_count.equals("0") == true ) 
	 			{
	 				ShowDialog("系統提示", "無法清空訂單！");
	 			}
				else
				{									    
					new AlertDialog.Builder(Myfare_butler_ds_8shoplist.this)
					.setTitle("系統提示:")
				    .setMessage("訂單已清空！")
				    .setPositiveButton("OK", new DialogInterface.OnClickListener(){
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	// After the server cleared the order, the stored ids and name are set
				        	// to "0", the no-order marker, and the list is reloaded with oid=0 and
				        	// vid=0.
				        	SharedPreferences shared = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
				        	SharedPreferences.Editor editor = shared.edit(); 
				        	editor.putString("chk_oid", "0");       	
				        	editor.putString("chk_sid", "0");
				        	editor.putString("chk_vname", "0");
					        editor.commit();	
					        chk_oid = "0";
					        chk_sid = "0";
					        getData(MyfareStartup.location_str+"/mobile_and/get_buy_list.php?oid="+chk_oid+"&vid="+chk_sid);
				        }
				    }).show();
				}
    		}
    		
        }
        // Called by RemoteProc when the reply is null or empty, or when handling it throws
        // something other than JSONException.
        public void onFail()
        {
        	ShowDialog("系統提示", "無法連線請確認網路連線!");
        }
    };
 
    @Override
    protected void onResume() {
    	super.onResume();   	 	
    	// Re-runs the whole setup on every return to the foreground: a new layout, fresh
    	// preference values and a fresh buy_list request, so changes made on the delete or detail
    	// screens show up. On first start this follows the system's own onCreate call, so the
    	// setup runs twice.
    	onCreate(null);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_butler_ds_8shoplist);
        
        SharedPreferences shared = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
    	// Missing keys read as empty strings, which the clear-all button treats as an order that
    	// exists only locally.
    	chk_oid = shared.getString("chk_oid", "");
    	chk_sid = shared.getString("chk_sid", "");
    	chk_vname = shared.getString("chk_vname", "");
    	      
        //取得前頁傳遞過來的參數
        Intent myIntent = getIntent();
        // The launching intent must carry extras; getExtras() returns null otherwise and this line
        // would throw.
        g_ktype =  (String)myIntent.getExtras().get("ktype");
        g_ktype2 =  (String)myIntent.getExtras().get("ktype2");
        g_surl =  (String)myIntent.getExtras().get("surl");
        g_sfb =  (String)myIntent.getExtras().get("sfb");
        g_sgmaplo =  (String)myIntent.getExtras().get("sgmaplo");
        g_sgmapla =  (String)myIntent.getExtras().get("sgmapla");
        g_sname =  (String)myIntent.getExtras().get("sname");
        g_kupon1 =  (String)myIntent.getExtras().get("kupon1");
        g_kupon2 =  (String)myIntent.getExtras().get("kupon2");
        g_sloc =  (String)myIntent.getExtras().get("sloc");
        g_stel =  (String)myIntent.getExtras().get("stel");
        g_spay =  (String)myIntent.getExtras().get("spay");
        g_slogi =  (String)myIntent.getExtras().get("slogi");
        g_snote =  (String)myIntent.getExtras().get("snote");
        g_pcata1 =  (String)myIntent.getExtras().get("pcata1");
        g_pcata1name =  (String)myIntent.getExtras().get("pcata1name");
        g_pname1 =  (String)myIntent.getExtras().get("pname1");
        g_pid =  (String)myIntent.getExtras().get("pid");
        g_mode =  (String)myIntent.getExtras().get("mode");
        g_pimg =  (String)myIntent.getExtras().get("pimg");
        g_punit =  (String)myIntent.getExtras().get("punit");
        g_pstate =  (String)myIntent.getExtras().get("pstate");
        g_pprice =  (String)myIntent.getExtras().get("pprice");
        g_pexp =  (String)myIntent.getExtras().get("pexp");
        g_pcount1 = (String)myIntent.getExtras().get("pcount1");
        g_opentime = (String)myIntent.getExtras().get("opentime");
        g_spic = (String)myIntent.getExtras().get("spic");
        
        g_freight_cost = (String)myIntent.getExtras().get("freight_cost");
        g_pid2 = myIntent.getExtras().getString("pid2");
        g_sid = (String)myIntent.getExtras().get("sid");
        
        // A missing shop name is stored as "-----"; the label set below still uses the empty field
        // value, so the placeholder appears only from the next onCreate on.
        if ( (chk_vname.equals("")) || (chk_vname.equals(null)) ) {
        	SharedPreferences.Editor editor = shared.edit();       	
	        editor.putString("chk_vname", "-----");
	        editor.commit();            
        }
        
        TextView vtxt = (TextView)findViewById(R.id.main_butler_ds_sname);
        vtxt.setText(chk_vname);
        
        mListView = (ListView)findViewById(R.id.main_butler_art_2cata_listview1);
        // The header takes list position 0, so data rows start at position 1.
        mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_butler_art_2cata_list_title, null));
        
        // The request starts before the adapter exists; the callback can still use the adapter
        // because it runs on the UI thread, which only gets to it after onCreate has returned.
        getData(MyfareStartup.location_str+"/mobile_and/get_buy_list.php?oid="+chk_oid+"&vid="+chk_sid);
        
		// Maps each row's "pname", "count" and "psum" to three TextViews in that order; "pid3"
		// stays in the map but is not drawn.
		mSimpleAdapter = new SpecialAdapter(
				this,
				mList,
				R.layout.main_butler_ds_8shoplist_list,
				new String[] {"pname", "count", "psum"},
				new int[] {R.id.main_butler_hsr_route_list_textView1,R.id.main_butler_hsr_route_list_textView3, R.id.main_butler_hsr_route_list_textView5 }	
		);
		
		
		mListView.setItemsCanFocus(true); 
		mListView.setAdapter(mSimpleAdapter);
    	mListView.setTextFilterEnabled(true);
    	mListView.setOnItemClickListener(new ListView.OnItemClickListener(){
        	public void onItemClick(AdapterView<?> parent, View v, int pos, long id){
        		try {
        			@SuppressWarnings("unchecked")
     				HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(pos);
     				g_pname3 = item.get("pname");    
    				g_count3 = item.get("count");    
    				g_pid3 = item.get("pid3");
    				g_psum = item.get("psum");
     				
    				// Opens the detail screen for the chosen row with every received extra plus
    				// the row's pid3, pname3, psum and count3.
    				Intent myIntent2 = new Intent( Myfare_butler_ds_8shoplist.this , Myfare_butler_ds_10sdetail.class);
        			myIntent2.putExtra("ktype", g_ktype);     		
        			myIntent2.putExtra("ktype2", g_ktype2); 
        			myIntent2.putExtra("surl", g_surl); 
        			myIntent2.putExtra("sfb", g_sfb); 
        			myIntent2.putExtra("sgmaplo", g_sgmaplo); 	        			
        			myIntent2.putExtra("sgmapla", g_sgmapla); 
        			myIntent2.putExtra("sname", g_sname);
        			myIntent2.putExtra("kupon1", g_kupon1); 
        			myIntent2.putExtra("kupon2", g_kupon2); 
        			myIntent2.putExtra("sloc", g_sloc);
        			myIntent2.putExtra("stel", g_stel); 
        			myIntent2.putExtra("spay", g_spay); 
        			myIntent2.putExtra("slogi", g_slogi); 
        			myIntent2.putExtra("snote", g_snote); 	        			
        			myIntent2.putExtra("pcata1", g_pcata1);        			        			 	
        			myIntent2.putExtra("pcata1name", g_pcata1name);         			
        			myIntent2.putExtra("pname1", g_pname1); 
        			myIntent2.putExtra("pid", g_pid); 
        			myIntent2.putExtra("pimg", g_pimg); 
        			myIntent2.putExtra("punit", g_punit);         			
        			myIntent2.putExtra("pstate", g_pstate); 
        			myIntent2.putExtra("pprice", g_pprice); 
        			myIntent2.putExtra("pexp", g_pexp); 
        			myIntent2.putExtra("opentime", g_opentime);
        			myIntent2.putExtra("spic", g_spic);
        			myIntent2.putExtra("pcount1", g_pcount1);
        			myIntent2.putExtra("sid", g_sid);
        			
        			myIntent2.putExtra("freight_cost", g_freight_cost);
        			myIntent2.putExtra("pid3", g_pid3);
        			myIntent2.putExtra("pname3", g_pname3);
        			myIntent2.putExtra("psum", g_psum); 
        			myIntent2.putExtra("count3", g_count3); 	        			
        			
        	    	// Every child is started with request code 0; only the result code is checked
        	    	// in onActivityResult.
        	    	startActivityForResult(myIntent2, 0);
     				     				
				} catch (Exception e) {
				}
        	}
        });
        
        ImageButton btn1 = (ImageButton)findViewById(R.id.main_butler_ds_cdel);
        btn1.setOnClickListener(new ImageButton.OnClickListener(){
			public void onClick(View v) {
				// Both ids "0" means no order exists, so the delete screen is not opened.
				if ( (chk_oid.equals("0")) && (chk_sid.equals("0")) ) {
					new AlertDialog.Builder(Myfare_butler_ds_8shoplist.this)
					.setTitle("系統提示:")
				    .setMessage("尊敬的顧客，目前您還沒有任何訂單及商品可供刪除！")
				    .setPositiveButton("OK", new DialogInterface.OnClickListener(){
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        }
				    })
				    .show();					
				} else {
	    			Intent myIntent2 = new Intent( Myfare_butler_ds_8shoplist.this , Myfare_butler_ds_9cdel.class);
	    			myIntent2.putExtra("ktype", g_ktype);     		
	    			myIntent2.putExtra("ktype2", g_ktype2); 
	    			myIntent2.putExtra("surl", g_surl); 
	    			myIntent2.putExtra("sfb", g_sfb); 
	    			myIntent2.putExtra("sgmaplo", g_sgmaplo); 	        			
	    			myIntent2.putExtra("sgmapla", g_sgmapla); 
	    			myIntent2.putExtra("sname", g_sname);
	    			myIntent2.putExtra("kupon1", g_kupon1); 
	    			myIntent2.putExtra("kupon2", g_kupon2); 
	    			myIntent2.putExtra("sloc", g_sloc);
	    			myIntent2.putExtra("stel", g_stel); 
	    			myIntent2.putExtra("spay", g_spay); 
	    			myIntent2.putExtra("slogi", g_slogi); 
	    			myIntent2.putExtra("snote", g_snote); 	        			
	    			myIntent2.putExtra("pcata1", g_pcata1); 
	    			myIntent2.putExtra("pname1", g_pname1); 
	    			myIntent2.putExtra("pimg", g_pimg); 
	    			myIntent2.putExtra("punit", g_punit); 	        			
	    			myIntent2.putExtra("pstate", g_pstate); 
	    			myIntent2.putExtra("pprice", g_pprice); 
	    			myIntent2.putExtra("pexp", g_pexp); 
	    			myIntent2.putExtra("pcount1", g_pcount1); 
	    			
	    			// These row fields hold the last clicked row, or null if no row was clicked on
	    			// this instance.
	    			myIntent2.putExtra("pid3", g_pid3);
	    			myIntent2.putExtra("pname3", g_pname3);
	    			myIntent2.putExtra("psum", g_psum); 
	    			myIntent2.putExtra("count3", g_count3); 
	    			myIntent2.putExtra("pid2", g_pid2);
	    			
	    	    	startActivityForResult(myIntent2, 0);				
				}								
			}        	
		});
        
        Button btn2 = (Button)findViewById(R.id.main_butler_ds_finalcount);
        btn2.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {		
				// Checkout opens without checking whether an order exists.
				Intent myIntent2 = new Intent( Myfare_butler_ds_8shoplist.this , Myfare_butler_ds_12final.class);
    			myIntent2.putExtra("ktype", g_ktype);     		
    			myIntent2.putExtra("ktype2", g_ktype2); 
    			myIntent2.putExtra("surl", g_surl); 
    			myIntent2.putExtra("sfb", g_sfb); 
    			myIntent2.putExtra("sgmaplo", g_sgmaplo); 	        			
    			myIntent2.putExtra("sgmapla", g_sgmapla); 
    			myIntent2.putExtra("sname", g_sname);
    			myIntent2.putExtra("kupon1", g_kupon1); 
    			myIntent2.putExtra("kupon2", g_kupon2); 
    			myIntent2.putExtra("sloc", g_sloc);
    			myIntent2.putExtra("stel", g_stel); 
    			myIntent2.putExtra("spay", g_spay); 
    			myIntent2.putExtra("slogi", g_slogi); 
    			myIntent2.putExtra("snote", g_snote); 	        			
    			myIntent2.putExtra("pcata1", g_pcata1); 
    			myIntent2.putExtra("pname1", g_pname1); 
    			myIntent2.putExtra("pimg", g_pimg); 
    			myIntent2.putExtra("punit", g_punit);   				
    			myIntent2.putExtra("pstate", g_pstate); 
    			myIntent2.putExtra("pprice", g_pprice); 
    			myIntent2.putExtra("pexp", g_pexp); 
    			myIntent2.putExtra("pid2", g_pid2); 
    			myIntent2.putExtra("pcount1", g_pcount1); 
    			
    			myIntent2.putExtra("pid3", g_pid3);
    			myIntent2.putExtra("pname3", g_pname3);
    			myIntent2.putExtra("psum", g_psum); 
    			myIntent2.putExtra("count3", g_count3); 
    	    	startActivityForResult(myIntent2, 0); 					 				
			}        	
        });
        
        Button btn3 = (Button)findViewById(R.id.main_butler_ds_clearall);
        btn3.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {							
				new AlertDialog.Builder(Myfare_butler_ds_8shoplist.this)
			    .setTitle("系統提示")
			    .setMessage("是否清空所有訂單?")
			    .setPositiveButton("確定", new DialogInterface.OnClickListener(){
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        	// Three cases: ids already reset to "0", an id missing from preferences
			        	// (empty string), or a real order id that must be deleted on the server.
			        	if ( (chk_oid.equals("0")) && (chk_sid.equals("0")) ) {
	    		            ShowDialog("系統提示", "您的訂單已經是清空狀態！");
	    		        }
	    		        else if ( (chk_oid.equals("")) || (chk_sid.equals("")) 
			        			   || (chk_oid.equals(null)) || (chk_sid.equals(null)) ) {
	    		        	
	    		        	// With no usable id there is nothing on the server to delete, so only
	    		        	// the local state is reset and success is reported at once.
	    		        	SharedPreferences shared = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
	    		        	SharedPreferences.Editor editor = shared.edit(); 
	    		        	editor.putString("chk_oid", "0");       	
	    		        	editor.putString("chk_sid", "0");
	    		        	editor.putString("chk_vname", "0");
	    			        editor.commit();	
	    			        
	    			        chk_oid = "0";
	    			        chk_sid = "0";
	    			        // Reloads with the "0" reset ids just stored.
	    			        getData(MyfareStartup.location_str+"/mobile_and/get_buy_list.php?oid="+chk_oid+"&vid="+chk_sid);
		    		      
	    		        	ShowDialog("系統提示", "訂單已清空！");
	    		        } 
	    		        else {
	    		        	// Only oid is sent; the callback's "ord_del" branch handles a reply
	    		        	// carrying that func value and shows the outcome.
	    		        	getData(MyfareStartup.location_str+"/mobile_and/put_ord_del2.php?oid="+chk_oid);
	    		        }
			            			            
			        }
			    })
			    .setNegativeButton("取消", new DialogInterface.OnClickListener(){
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        }
			    })
			    .show();								
			}        	
        });
        
    }
    
    /**
     * Draws rows with SimpleAdapter's key-to-view binding; getView returns the view built by the
     * parent unchanged.
     */
    public class SpecialAdapter extends SimpleAdapter {  
    	private int[] colors = new int[] { 0x000000FF, 0xD00000FF };
    	
        public SpecialAdapter(Context context,  
                List<HashMap<String, String>> items, int resource,  
                String[] from, int[] to) {  
        	 super(context, items, resource, from, to); 
        }  
    	@Override  
        public View getView(int position, View convertView, ViewGroup parent) {
	        View view = super.getView(position, convertView, parent);
	        @SuppressWarnings("unchecked")
			HashMap<String, String> item = mList.get(position);         
	        
	        return view;
        }  

    }  
   
    /**
     * Creates a new RemoteProc per call, since an AsyncTask instance can be executed only once;
     * all replies go to the same callback.
     */
    public void getData(String getUrl){
    	new RemoteProc(this,callback).execute(getUrl);
    }
    
    /**
     * Shows a one-button info dialog; any exception while building or showing it is ignored so the
     * caller carries on.
     */
    public void ShowDialog(String vTitle, String vMessage)
    {
    	try{
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(vTitle.toString());
	        builder.setMessage(vMessage.toString());
	        builder.setPositiveButton("確定", new DialogInterface.OnClickListener(){				
				public void onClick(DialogInterface dialog, int which) {}});
			builder.show();
        }
        catch(Exception e){}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {  	
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Result code 2 from any child screen is passed on to this screen's caller and this screen
    	// closes, so a whole chain of screens can close in one step.
    	if(resultCode == 2){
    		setResult(2);
    		finish(); 
    	}
    }
    
    //取得Json資料呼叫之Class
    public class RemoteProc extends AsyncTask<String, String, String> 
    {
    	private Context context = null;
    	HttpCallback callback = null; 
    	private ProgressDialog mProgressDialog;
    	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    	   
    	/**
    	 * Prepares a cancelable horizontal progress dialog with a range of 0 to 100, shown in
    	 * onPreExecute and dismissed in onPostExecute.
    	 */
    	public RemoteProc(Context context,HttpCallback callback) {		        
    	        this.context = context;
    	        this.callback = callback;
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
    	
    	@Override
    	protected String doInBackground(String... params)
    	{
    	        String result = null;   
    	        // Only the first URL is used, trimmed of surrounding spaces.
    	        HttpGet request = new HttpGet(params[0].trim()); 
				HttpResponse response; 
				DefaultHttpClient client = new DefaultHttpClient();
				try { 
					response = client.execute(request); 
		            // Any status other than 200, or an exception, leaves result null, which
		            // onPostExecute turns into onFail.
		            if (response.getStatusLine().getStatusCode() == 200) 
		                result = EntityUtils.toString(response.getEntity()); 
				} catch (Exception e) { 
					e.printStackTrace(); 
				} finally {
					// The client is created per request, and its connection manager is shut down
					// in every case, success or not.
					client.getConnectionManager().shutdown();
				} 	        
    	        return result;
    	 }
    	
    	@Override
    	protected void onProgressUpdate(String... values)
    	{
    	        mProgressDialog.setProgress(Integer.parseInt(values[0]));
    	}
    	@Override
    	protected void onPostExecute(String result)
    	{
    		try 
    		{
    			// The dialog is dropped after dismissal; a failure here is ignored so the reply is
    			// still delivered.
    			mProgressDialog.dismiss();
    			mProgressDialog = null;
	        }
	        catch (Exception e) 
	        {
	        } 
	        
	        try {
	        	 // A null result makes equals throw NullPointerException, caught below, so both
	        	 // null and "" end in onFail; a JSONException from the callback is only printed,
	        	 // and onFail is not called.
	        	 if (!result.equals("")){
	    	         try {
						callback.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	    	     }
	    	     else 
	    	     	 callback.onFail();
			} catch (Exception e) {
				callback.onFail();
			}    	    	     	     
    	}
    	
    	
    }	   
}
