/*
 * Shows a list of stores of one kind, fetched from the server, and opens an order screen for the
 * store the user taps. onCreate reads session values from shared preferences and a long set of
 * store and product extras from the launching intent, then starts a RemoteProc download of the
 * store list. RemoteProc shows a progress dialog and fetches the page on a background thread. It
 * then hands the body to the dc callback, which fills mList from the JSON array selected by
 * storetype and refreshes the adapter. A tap replaces the store fields with the tapped row's
 * values and forwards them, together with the product extras received, to one of two activities.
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

public class Myfare_butler_ds_3a2cata extends Activity 
{
/**
 * The first row of this list is the title header added in onCreate, so data rows start at position
 * 1.
 */
private ListView mListView; 
private SpecialAdapter mSimpleAdapter;
public String user_type,uident,cname,hid,comid,g_cata0,order_time_choice,g_online_disc,g_shop_disc;
private HashMap<String, String> item;
/**
 * Shared by the adapter, the dc callback and the click handler. Each map uses the intent extra
 * names as keys ("sid", "sname", ...) so a tapped row can be forwarded like the extras received.
 */
private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
public String g_sid,g_sname,g_sloc,g_stel,g_spay,g_spic,g_surl,g_sfb,g_opentime,g_slogi,g_snote;
public String g_sgmaplo,g_sgmapla,g_sale_on,g_sale_sh,g_freight_cost;
public String g_kupon1,g_kupon2,g_pcata1,g_pname1;
public String art_date,art_date2,art_link,art_link2,art_title,art_title2;
public String bhr_order_cata,bhr_order_week,bhr_order_time_range_s,bhr_order_time_range_e,bhr_order_place1,bhr_order_place2,bhr_order_3cata;
public String g_pid,g_pimg,g_punit,g_pstate,g_pprice,g_pexp,g_pcount,g_imageurl,g_svid,g_ktype,g_ktype2;
public String g_pcount1;
public String g_coupons,g_remark;
public String g_storetype;
/**
 * Number of real store rows parsed from the last response. It stays 0 when only the placeholder
 * row is shown, and the click handler uses that to ignore taps.
 */
public int chk;
	
@Override
protected void onCreate(Bundle savedInstanceState) 
{
  super.onCreate(savedInstanceState);
  setContentView(R.layout.main_butler_ds_3a2cata);
  SharedPreferences MYFARE_MOBILE = this.getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
  uident = MYFARE_MOBILE.getString("uident", "");
  cname = MYFARE_MOBILE.getString("cname", "");
  hid = MYFARE_MOBILE.getString("hid", "");
  comid = MYFARE_MOBILE.getString("comid", "");
  user_type = MYFARE_MOBILE.getString("uident", "");
  
  Intent mIntent = this.getIntent();
  // Each extra is cast to String, and a key the launcher did not supply reads as null. storetype
  // must arrive as "1", "2" or "3" for the title and the list parsing to do anything.
  g_ktype = (String)mIntent.getExtras().get("ktype");
  g_ktype2 = (String)mIntent.getExtras().get("ktype2");
  g_sid = (String)mIntent.getExtras().get("sid");
  g_sname = (String)mIntent.getExtras().get("sname");
  g_sloc = (String)mIntent.getExtras().get("sloc");
  g_stel = (String)mIntent.getExtras().get("stel");
  g_spay = (String)mIntent.getExtras().get("spay");
  g_spic = (String)mIntent.getExtras().get("spic");    
  g_surl = (String)mIntent.getExtras().get("surl");
  g_sfb = (String)mIntent.getExtras().get("sfb");
  g_opentime = (String)mIntent.getExtras().get("opentime");
  g_slogi = (String)mIntent.getExtras().get("slogi");
  g_snote = (String)mIntent.getExtras().get("snote");
  g_sgmaplo = (String)mIntent.getExtras().get("sgmaplo");
  g_sgmapla = (String)mIntent.getExtras().get("sgmapla");
   
  g_kupon1 = (String)mIntent.getExtras().get("kupon1");
  g_kupon2 = (String)mIntent.getExtras().get("kupon2");
  g_pcata1 = (String)mIntent.getExtras().get("pcata1");
  g_pname1 = (String)mIntent.getExtras().get("pname1");
  g_svid = (String)mIntent.getExtras().get("svid");
  g_online_disc = (String)mIntent.getExtras().get("online_disc");
  g_shop_disc = (String)mIntent.getExtras().get("shop_disc");

  g_pid = (String)mIntent.getExtras().get("pid");           
  g_pimg = (String)mIntent.getExtras().get("pimg");  
  g_punit = (String)mIntent.getExtras().get("punit");  
  g_pstate = (String)mIntent.getExtras().get("pstate");  
  g_pprice = (String)mIntent.getExtras().get("pprice");   
  g_pexp = (String)mIntent.getExtras().get("pexp");          
  g_pcount = (String)mIntent.getExtras().get("pcount");  
  g_freight_cost = (String)mIntent.getExtras().get("freight_cost");  
  g_storetype = (String)mIntent.getExtras().get("storetype");
  
  mListView =(ListView)this.findViewById(R.id.main_butler_art_2cata_listview1); 
  // Adding the header shifts positions, so the click handler reads rows through
  // parent.getItemAtPosition rather than indexing mList directly.
  View ll = LayoutInflater.from(this).
		     inflate(R.layout.main_butler_ds_3a2cata_list_title, null);
		     mListView.addHeaderView(ll);  
  
  // The request starts before the adapter exists, but this works because onPostExecute runs on the
  // main thread only after onCreate returns. Values are concatenated unencoded, e.g. ktype2 "5",
  // comid "12", ktype "1" gives ".../mobile_and/get_firm_list.php?type=5&comid=12&service=1".
  getData(MyfareStartup.location_str + "/mobile_and/get_firm_list.php?type=" + g_ktype2  + "&comid=" + comid + "&service=" + g_ktype);
  // Each row binds only the "sname" value to its single text view, which is why the placeholder
  // row needs nothing but "sname".
  mSimpleAdapter = new SpecialAdapter(
   this, 
   mList, 
   R.layout.main_butler_ds_3a2cata_list, 
   new String[] { "sname" },  
   new int[] { R.id.main_butler_hsr_route_list_textView1});
   
// The same storetype later chooses which JSON array dc parses: "1" self_data, "2" com_data, "3"
// ez_data. Any other value leaves the header text as laid out.
if (g_storetype.equals("1"))
{
((TextView)this.findViewById(R.id.main_butler_art_2cata_list_title_textView2)).setText("社區自營店"); 		
}
else if (g_storetype.equals("2"))
{
((TextView)this.findViewById(R.id.main_butler_art_2cata_list_title_textView2)).setText("社區直屬店"); 		
}
else if (g_storetype.equals("3"))
{
((TextView)this.findViewById(R.id.main_butler_art_2cata_list_title_textView2)).setText("社區特約店"); 		
}  

  mListView.setItemsCanFocus(true);
  mListView.setAdapter(mSimpleAdapter);
  mListView.setTextFilterEnabled(true);
  
  mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
  {
   @SuppressWarnings("unchecked")
   public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
   {
    try 
    {
     // The header row has no map behind it, so a tap there fails on the first map.get. The empty
     // catch below absorbs that, and nothing opens.
     HashMap<String, String> map =(HashMap<String, String>) parent.getItemAtPosition(position);
     
     // With an empty server list the only row is the placeholder, chk is 0, and the tap is
     // ignored.
     if (chk > 0)
     {
    	 // Only the store fields are replaced from the row. The product fields (pid, pprice,
    	 // pcount and the rest) are passed on exactly as this activity received them.
    	 g_sid = map.get("sid");
    	 g_sname = map.get("sname");
    	 g_sloc = map.get("sloc");
    	 g_stel = map.get("stel");
    	 g_spay = map.get("spay");
    	 g_spic = map.get("spic");    
    	 g_surl = map.get("surl");
    	 g_sfb = map.get("sfb");
    	 g_opentime = map.get("opentime");
    	 g_slogi = map.get("slogi");
    	 g_snote = map.get("snote");
    	 g_sgmaplo = map.get("sgmaplo");
    	 g_sgmapla = map.get("sgmapla");
    	 g_sale_on = map.get("sale_on");
    	 g_sale_sh = map.get("sale_sh");
    	 g_freight_cost = map.get("freight_cost");
    	 
    	 // ktype "1" opens Myfare_butler_ds_4aonline and "0" opens Myfare_butler_ds_4bentity, with
    	 // the identical set of extras. Any other ktype opens nothing. The result comes back to
    	 // onActivityResult.
    	 if (g_ktype.equals("1"))
        {
    		 Intent intent = new Intent(Myfare_butler_ds_3a2cata.this, Myfare_butler_ds_4aonline.class);
	           intent.putExtra("ktype", g_ktype);
	           intent.putExtra("ktype2", g_ktype2);
		       intent.putExtra("sid", g_sid);
		       intent.putExtra("sname", g_sname);
		       intent.putExtra("sloc", g_sloc);
		       intent.putExtra("stel", g_stel);
		       intent.putExtra("spay", g_spay);
		       intent.putExtra("spic", g_spic);
		       intent.putExtra("surl", g_surl);
		       intent.putExtra("sfb", g_sfb);
		       intent.putExtra("opentime", g_opentime);
		       intent.putExtra("slogi", g_slogi);
		       intent.putExtra("snote", g_snote);
		       intent.putExtra("sgmaplo", g_sgmaplo);
		       intent.putExtra("sgmapla", g_sgmapla);
		       intent.putExtra("kupon1", g_kupon1);
		       intent.putExtra("kupon2", g_kupon2);
		       intent.putExtra("pcata1", g_pcata1);
		       intent.putExtra("pid", g_pid);
		       intent.putExtra("online_disc", g_online_disc);
		       intent.putExtra("shop_disc", g_shop_disc);
		       intent.putExtra("pname1", g_pname1);
		       intent.putExtra("punit", g_punit);
		       intent.putExtra("pstate", g_pstate);
		       intent.putExtra("pprice", g_pprice);
		       intent.putExtra("pexp", g_pexp);
		       intent.putExtra("pcount", g_pcount);
		       intent.putExtra("sale_on", g_sale_on);
		       intent.putExtra("sale_sh", g_sale_sh);
		       intent.putExtra("freight_cost", g_freight_cost);
		       Myfare_butler_ds_3a2cata.this.startActivityForResult(intent, 0);
        }
        else if (g_ktype.equals("0"))
        {
           Intent intent = new Intent(Myfare_butler_ds_3a2cata.this, Myfare_butler_ds_4bentity.class);
           intent.putExtra("ktype", g_ktype);
           intent.putExtra("ktype2", g_ktype2);
       	   intent.putExtra("sid", g_sid);
	       intent.putExtra("sname", g_sname);
	       intent.putExtra("sloc", g_sloc);
	       intent.putExtra("stel", g_stel);
	       intent.putExtra("spay", g_spay);
	       intent.putExtra("spic", g_spic);
	       intent.putExtra("surl", g_surl);
	       intent.putExtra("sfb", g_sfb);
	       intent.putExtra("opentime", g_opentime);
	       intent.putExtra("slogi", g_slogi);
	       intent.putExtra("snote", g_snote);
	       intent.putExtra("sgmaplo", g_sgmaplo);
	       intent.putExtra("sgmapla", g_sgmapla);
	       intent.putExtra("kupon1", g_kupon1);
	       intent.putExtra("kupon2", g_kupon2);
	       intent.putExtra("pcata1", g_pcata1);
	       intent.putExtra("pid", g_pid);
	       intent.putExtra("online_disc", g_online_disc);
	       intent.putExtra("shop_disc", g_shop_disc);
	       intent.putExtra("pname1", g_pname1);
	       intent.putExtra("punit", g_punit);
	       intent.putExtra("pstate", g_pstate);
	       intent.putExtra("pprice", g_pprice);
	       intent.putExtra("pexp", g_pexp);
	       intent.putExtra("pcount", g_pcount);
	       intent.putExtra("sale_on", g_sale_on);
	       intent.putExtra("sale_sh", g_sale_sh);
		   intent.putExtra("freight_cost", g_freight_cost);
	       Myfare_butler_ds_3a2cata.this.startActivityForResult(intent, 0);
        }
     }
    }
    catch (Exception e)
    {
    }
   }
  });
}   

// ==========================================
// List Adapter
// ==========================================
public class SpecialAdapter extends SimpleAdapter {
	 private int[] colors = new int[] { 0x000000FF, 0xD00000FF };
	 
	 /**
	  * SimpleAdapter keeps the list it is given, so changes made to mList followed by
	  * notifyDataSetChanged show up without a new adapter.
	  */
	 public SpecialAdapter(Context context,
	   List<HashMap<String, String>> items, int resource, String[] from,
	   int[] to) {
	  super(context, items, resource, from, to);
	 }
	 
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	  View view = super.getView(position, convertView, parent);
	  HashMap<String, String> map = mList.get(position);
	  return view;
	 }
}
// ==========================================
// Get Data
// ==========================================
public void getData(String path) 
{
// A new task is built for each call because an AsyncTask instance can execute only once. The
// activity is the dialog's context, and dc receives the outcome.
new RemoteProc(this,dc).execute(new String[]{path});
}

// ==========================================
// Firm List Callback
// ==========================================
HttpCallback dc = new HttpCallback()
{
@Override 
public void OnSuccess(String content) throws JSONException
{
	// Clearing the list and resetting chk first means a repeated load replaces the rows instead of
	// appending, and chk counts only this response.
	mList.clear();
	chk = 0;
	JSONObject jsonobj = new JSONObject(content);
	// A missing "func" key throws JSONException, which onPostExecute turns into onFail. Only the
	// storetype "1" branch checks its value.
	String func = jsonobj.getString("func");
	
    if (g_storetype.equals("1"))
	{
	if (func.equals("firm_list"))
	{
		// getString returns the JSON text of the value, so this parse works whether the server
		// embeds the array or sends it as a string.
		JSONArray jsonArray = new JSONArray(jsonobj.getString("self_data"));
	
		 for (int i = 0; i < jsonArray.length(); i++)
		 {
		 JSONObject item_data = jsonArray.getJSONObject(i);
		 
	     // Server keys are renamed to the extra names (vid to sid, vname to sname, glong to
	     // sgmaplo, lat to sgmapla, and so on). Every key must exist. One missing key throws
	     // mid-loop, and the rows already added stay in mList.
	     item= new HashMap<String, String>();	
		 item.put("sid", item_data.getString("vid"));	
		 item.put("sname",item_data.getString("vname"));	
		 item.put("sloc",item_data.getString("vaddr"));	
		 item.put("stel",item_data.getString("vtel"));	
		 item.put("spay",item_data.getString("pay"));	
		 item.put("spic",item_data.getString("pic"));	
		 item.put("surl",item_data.getString("html"));	
		 item.put("sfb",item_data.getString("fb"));	
		 item.put("opentime",item_data.getString("opentime"));	
		 item.put("slogi",item_data.getString("freight"));	
		 item.put("snote",item_data.getString("vinfo"));	
      	     item.put("sgmaplo",item_data.getString("glong"));
      	     item.put("sgmapla",item_data.getString("lat"));	 
      	     item.put("sale_on",item_data.getString("sale_on"));	
      	     item.put("sale_sh",item_data.getString("sale_sh"));	 
      	     item.put("freight_cost",item_data.getString("freight_cost"));	
		 mList.add(item);	 
		 chk = chk + 1;
		 
		 }
		 // An empty array yields one placeholder row carrying only a "no data yet" name, so the
		 // list is not blank. chk stays 0 so the row cannot be opened.
		 if (chk <= 0)
		 {
		 item= new HashMap<String, String>();	         
		 item.put("sname","-----尚無資料-----");	  
          mList.add(item);	                   
		 }
		 mSimpleAdapter.notifyDataSetChanged();  
	}
	}
    else if (g_storetype.equals("2"))
	{
		// Same row mapping as storetype "1", read from "com_data", but with no check of "func".
		JSONArray jsonArray = new JSONArray(jsonobj.getString("com_data"));
			
		 for (int i = 0; i < jsonArray.length(); i++)
		 {
		 JSONObject item_data = jsonArray.getJSONObject(i);
		 
		 item= new HashMap<String, String>();	
		 item= new HashMap<String, String>();	
		 item.put("sid", item_data.getString("vid"));	
		 item.put("sname",item_data.getString("vname"));	
		 item.put("sloc",item_data.getString("vaddr"));	
		 item.put("stel",item_data.getString("vtel"));	
		 item.put("spay",item_data.getString("pay"));	
		 item.put("spic",item_data.getString("pic"));	
		 item.put("surl",item_data.getString("html"));	
		 item.put("sfb",item_data.getString("fb"));	
		 item.put("opentime",item_data.getString("opentime"));	
		 item.put("slogi",item_data.getString("freight"));	
		 item.put("snote",item_data.getString("vinfo"));	
      	     item.put("sgmaplo",item_data.getString("glong"));
      	     item.put("sgmapla",item_data.getString("lat"));	     
      	     item.put("sale_on",item_data.getString("sale_on"));	
      	     item.put("sale_sh",item_data.getString("sale_sh"));	 
      	     item.put("freight_cost",item_data.getString("freight_cost"));	
		 mList.add(item);	         
		 chk = chk + 1;
		 }
		 if (chk <= 0)
		 {
		 item= new HashMap<String, String>();	         
		 item.put("sname","-----尚無資料-----");	  
          mList.add(item);	                   
		 }
		 mSimpleAdapter.notifyDataSetChanged();  	
	}
    else if (g_storetype.equals("3"))
	{
		// Same row mapping again, read from "ez_data".
		JSONArray jsonArray = new JSONArray(jsonobj.getString("ez_data"));
			
		 for (int i = 0; i < jsonArray.length(); i++)
		 {
		 JSONObject item_data = jsonArray.getJSONObject(i);
		 
		 item= new HashMap<String, String>();	
		 item= new HashMap<String, String>();	
		 item.put("sid", item_data.getString("vid"));	
		 item.put("sname",item_data.getString("vname"));	
		 item.put("sloc",item_data.getString("vaddr"));	
		 item.put("stel",item_data.getString("vtel"));	
		 item.put("spay",item_data.getString("pay"));	
		 item.put("spic",item_data.getString("pic"));	
		 item.put("surl",item_data.getString("html"));	
		 item.put("sfb",item_data.getString("fb"));	
		 item.put("opentime",item_data.getString("opentime"));	
		 item.put("slogi",item_data.getString("freight"));	
		 item.put("snote",item_data.getString("vinfo"));	
      	     item.put("sgmaplo",item_data.getString("glong"));
      	     item.put("sgmapla",item_data.getString("lat"));	     
      	     item.put("sale_on",item_data.getString("sale_on"));	
      	     item.put("sale_sh",item_data.getString("sale_sh"));	 
      	     item.put("freight_cost",item_data.getString("freight_cost"));	
		 mList.add(item);	         
		 chk = chk + 1;
		 }
		 if (chk <= 0)
		 {
		 item= new HashMap<String, String>();	         
		 item.put("sname","-----尚無資料-----");	  
          mList.add(item);	                   
		 }
		 mSimpleAdapter.notifyDataSetChanged();  	
	}
}

@Override
public void onFail() 
{
// Reached for a null or empty body, a parse failure, or any other error while handling the result.
// It shows a connection error notice.
ShowDialog("系統提示","無法連線請確認網路連線!");
}
};

// ==========================================
// Error Message Dialog 
// ==========================================
public void ShowDialog(String title,String message)
 {
 // Any exception while building or showing the dialog is swallowed, including a null title or
 // message failing on toString.
 try
 {
   AlertDialog.Builder dialog = new AlertDialog.Builder(this);
   dialog.setTitle(title.toString());
   dialog.setMessage(message.toString());
   dialog.setPositiveButton("確定",new DialogInterface.OnClickListener() 
   {
   // The handler is empty because an AlertDialog button already dismisses the dialog by itself.
   public void onClick(DialogInterface dialog, int which) 
   {
   }
   });
   dialog.show();
  }
 catch (Exception e) 
 {
 }
 }
// ==========================================
//RemoteProc 
// ==========================================
public class RemoteProc extends AsyncTask<String, String, String> 
    {
        /**
         * Set by the constructor and separate from the activity's own dc field. This is the
         * callback the result is delivered to.
         */
        HttpCallback dc = null;
       
        
        private Context context;
        private ProgressDialog mProgressDialog;
        public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
       
     //建構式
        public RemoteProc(Context context,HttpCallback dc){
            this.context = context;
            this.dc = dc;
           
            // Built in the constructor, which runs on the main thread inside getData. It can be
            // cancelled with back, which only hides the dialog and leaves the download running.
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
        protected String doInBackground(String... aurl) {
            // Stays null unless the server answers with status 200 and the body reads without an
            // exception.
            String PAGE = null;
            // Only the first URL passed to execute is used, after trimming surrounding whitespace.
            String strUrl = aurl[0].trim();
           
            HttpGet request = new HttpGet(strUrl);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                 HttpResponse response = httpClient.execute(request);
                 
               //判斷是否正确執行,等於200就是true的意思，200代表執行成功
                 if (response.getStatusLine().getStatusCode() == 200)
                 {   
                     PAGE = EntityUtils.toString(response.getEntity()); 
                    
                 }
                
                } catch (Exception e) {e.printStackTrace();
                
                } finally {
                    // Runs on success, on a non-200 status and on exceptions alike, releasing the
                    // client's connections each time.
                    httpClient.getConnectionManager().shutdown();
                }
                return PAGE;
        }
       
        @Override
        protected void onProgressUpdate(String... progress) {
            // Expects a whole-number string. The bar's maximum is 100.
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }
       
        @Override
        protected void onPostExecute(String result)
        {
            try {
                // Failures while dismissing are ignored so that result handling below still runs.
                mProgressDialog.dismiss();
                mProgressDialog=null;
               }
               catch (Exception e){}
             
            try {
               
            //要判斷result若為空字串，就說明伺服器沒有或者沒有值回來。
            if (!result.equals("")) {
            try {
             dc.OnSuccess(result);
           
            } catch (JSONException e) {
             e.printStackTrace();
             // Rows parsed before the JSON error stay in mList, so the adapter is refreshed to
             // show them before the error dialog.
             mSimpleAdapter.notifyDataSetChanged();
             dc.onFail();
            }
           } else {
           
             dc.onFail();
           }
           } catch (Exception e) {
           
            // Catches anything else, including exceptions thrown by the callback other than
            // JSONException.
            dc.onFail();
          }
           }
         
          
    }

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
{
 super.onActivityResult(requestCode, resultCode, data);
 // A child that finishes with result 2 makes this screen pass 2 to its own caller and close too,
 // so the whole chain can unwind. Other codes leave this list open.
 if (resultCode == 2)
 {
   setResult(2);
   finish();
 }    
}

}
