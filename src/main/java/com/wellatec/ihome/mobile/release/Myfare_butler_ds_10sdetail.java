/*
 * Shows the detail of one purchased item. onCreate reads an order id and a vendor id from the
 * "MYFARE_MOBILE" preferences and a product id from the launching intent, then calls getData to
 * build a GET URL. getData starts RemoteProc, which shows a progress dialog, downloads the
 * response body off the UI thread, and hands it to the shared callback field. OnSuccess parses ten
 * JSON fields into the g_/v_ fields and the screen's TextViews, and every failure path ends in
 * onFail's alert. A child activity returning result code 2 makes this screen return 2 and close as
 * well.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_ds_10sdetail extends Activity {
	public String user_type;
	public String art_title;
	public String art_link;
	public String art_date;
	public String art_title2;
	public String art_link2;
	public String art_date2;
	public String order_time_choice;
	public String bhr_order_time_range_s;
	public String bhr_order_time_range_e;
	public String bhr_order_week;
	public String bhr_order_cata;
	public String bhr_order_3cata;
	public String bhr_order_place1;
	public String bhr_order_place2;
	public String po1;
	public String po2;
	
	public String g_surl;
	public String g_sgmaplo;
	public String g_sgmapla;
	public String g_sname;
	public String g_kupon1;
	public String g_kupon2;
	public String g_sloc;
	public String g_stel;
	public String g_spay;
	public String g_slogi;
	public String g_snote;
	public String g_pcata1;
	public String g_pcata1name;
    public String g_pname1;
    public String g_pid;
    public String g_pimg;
    public String g_pstate;
    public String g_pprice;
    public String g_pexp;
    public String g_pcount1;
	public String g_mode;
	public String g_punit;
	public String g_opentime;
	public String g_online_disc;
	public String g_shop_disc;
	public String g_spic;
	public String g_sid;
	public String g_sfb;
	public String g_freight_cost;
	public String g_ktype;
	public String g_ktype2;
	public String g_count;
	public String g_pcount;
	public String g_pid2;
	public String g_count3;
    public String g_pid3;
    public String g_psum;
    public String g_pname3;
    public String g_psum3;

    public String g_cdate;
	public String g_ctime;
	public String v_name;
	public String v_type;
	public String g_ptype;
	public String g_pprice3;
	public String g_pdisc;
    
	public String chk_oid;
	public String chk_sid;
	public String chk_vname;
	
	private HashMap<String, String> item;
	/**
	 * Backing rows for SpecialAdapter; each map is bound through the keys "art_date" and
	 * "art_title" to two TextViews in the row layout.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private SpecialAdapter mSimpleAdapter;
	private ListView mListView;
	
    @SuppressWarnings("unchecked")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main_butler_ds_10sdetail);
        
        // A missing key falls back to "", so the request is still sent with an empty oid or vid
        // value.
        SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
        this.chk_oid = settings.getString("chk_oid", "");
        this.chk_sid = settings.getString("chk_sid", "");
        this.chk_vname = settings.getString("chk_vname", "");      
        
        Intent intent = this.getIntent();
        // getExtras() returns null when the intent carries no extras, which would throw here. A
        // missing key gives null, and an extra of a non-String type throws ClassCastException at
        // the cast.
        this.g_ktype = (String) intent.getExtras().get("ktype");
        this.g_ktype2 = (String) intent.getExtras().get("ktype2");
        this.g_surl = (String) intent.getExtras().get("surl");
        this.g_sfb = (String) intent.getExtras().get("sfb");
        this.g_sgmaplo = (String) intent.getExtras().get("sgmaplo");
        this.g_sgmapla = (String) intent.getExtras().get("sgmapla");
        this.g_sname = (String) intent.getExtras().get("sname");        
        this.g_kupon1 = (String) intent.getExtras().get("kupon1");
        this.g_kupon2 = (String) intent.getExtras().get("kupon2");
        this.g_sloc = (String) intent.getExtras().get("sloc");
        this.g_stel = (String) intent.getExtras().get("stel");
        this.g_spay = (String) intent.getExtras().get("spay");
        this.g_slogi = (String) intent.getExtras().get("slogi");
        this.g_snote = (String) intent.getExtras().get("snote");
        this.g_pcata1 = (String) intent.getExtras().get("pcata1");
        this.g_pcata1name = (String) intent.getExtras().get("pcata1name");
        this.g_pname1 = (String) intent.getExtras().get("pname1");
        this.g_pid = (String) intent.getExtras().get("pid");
        this.g_mode = (String) intent.getExtras().get("mode");
        this.g_pimg = (String) intent.getExtras().get("pimg");
        this.g_punit = (String) intent.getExtras().get("punit");                
        this.g_pstate = (String) intent.getExtras().get("pstate");
        this.g_pprice = (String) intent.getExtras().get("pprice");
        this.g_pexp = (String) intent.getExtras().get("pexp");
        this.g_pcount1 = (String) intent.getExtras().get("pcount1");
        this.g_opentime = (String) intent.getExtras().get("opentime");
        this.g_spic = (String) intent.getExtras().get("spic");
        this.g_freight_cost = (String) intent.getExtras().get("freight_cost");
        this.g_sid = (String) intent.getExtras().get("sid");
        this.g_pid2 = (String) intent.getExtras().get("pid2");
        this.g_pid3 = (String) intent.getExtras().get("pid3");
        this.g_pname3 = (String) intent.getExtras().get("pname3");
        this.g_psum = (String) intent.getExtras().get("psum");
        // Of the extras read above, only g_pid3 takes part in the request URL below.
        this.g_count3 = (String) intent.getExtras().get("count3");

        mListView = (ListView) this.findViewById(R.id.main_butler_art_2cata_listview1);
        // The header becomes list position 0, so list positions are one ahead of the positions
        // SpecialAdapter.getView receives.
        mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_butler_art_2cata_list_title, null));

        // The values are concatenated as they are, and a null g_pid3 becomes the text "null". For
        // example, oid "A1", sid "7" and pid3 "33" give location_str +
        // "/mobile_and/get_buy_detail.php?oid=A1&vid=7&pid=33". The result is delivered only after
        // onCreate returns, so the views looked up in OnSuccess already exist by then.
        this.getData(MyfareStartup.location_str + "/mobile_and/get_buy_detail.php?oid=" + chk_oid + "&vid=" + chk_sid + "&pid=" + g_pid3);

		//加入adapterm設定listview
		mSimpleAdapter = new SpecialAdapter(this, mList, R.layout.main_butler_art_2cata_list,
				new String[] { "art_date", "art_title"}, 
				new int[] {R.id.main_butler_hsr_route_list_textView1,R.id.main_butler_hsr_route_list_textView3}
				);
		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);
    }
    
	public class SpecialAdapter extends SimpleAdapter{
		private int[] colors = new int[] { 0x000000FF, 0xD00000FF };
		public SpecialAdapter(Context context,
				List<HashMap<String, String>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Binding of row text is left entirely to SimpleAdapter, using the from/to arrays
			// given in onCreate.
			View view = super.getView(position, convertView, parent);
			@SuppressWarnings("unused")
			HashMap<String, String> item = mList.get(position);
			return view;
		}
		
	}
    
	//連結遠端
	public class RemoteProc extends AsyncTask<String, String, String> {

		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		HttpCallback callback = null;
		private Context context;
		private ProgressDialog mProgressDialog;
		
		public RemoteProc(Context context, HttpCallback callback) {
			this.context = context;
			this.callback = callback;
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Cancelable only lets Back dismiss the dialog; the task keeps running and the
			// callback still fires.
			mProgressDialog.setCancelable(true);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();  
			mProgressDialog.show();
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			// doInBackground never calls publishProgress, so this is not reached and the
			// horizontal bar stays at 0 of 100.
			mProgressDialog.setProgress(Integer.parseInt(values[0]));
		}
		
		@Override
		protected String doInBackground(String... url) {
			// Only the first URL argument is used, with surrounding whitespace trimmed.
			HttpGet get = new HttpGet(url[0].trim());
			String result = null;
			HttpResponse response = null;
			HttpClient httpClient = new DefaultHttpClient();
			
			try {
				
				response = httpClient.execute(get);
				int StatusCode = response.getStatusLine().getStatusCode();
				// Any status other than 200 leaves result null, and so does an exception during
				// execute or while reading the body.
				if (StatusCode == 200) {
					result = EntityUtils.toString(response.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Each call builds its own client, so shutting down its connection manager in
				// finally releases that request's connections whether it succeeded or threw.
				httpClient.getConnectionManager().shutdown();
			}
			
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			// Exceptions from dismiss, for example when the window is already gone, are swallowed
			// so that the callback still runs.
			try {
				//關閉bar
				mProgressDialog.dismiss();
				mProgressDialog = null;				
			} catch(Exception e) {
			}
			try {
                // A null result throws NullPointerException here; the outer catch turns it into
                // onFail. Null, non-200 or failed requests, empty bodies, bad JSON and any other
                // exception from OnSuccess all end in onFail.
                if (!result.equals("")){
    				try {
    					callback.OnSuccess(result);
    				} catch (JSONException e) {
    					e.printStackTrace();
    					callback.onFail();
    				}                
                } else {
    				callback.onFail();
                }
			} catch(Exception e) {
				callback.onFail();
			}
		}

	}
	
	/**
	 * Field initializers run before onCreate, so this callback already exists when onCreate calls
	 * getData.
	 */
	HttpCallback callback = new HttpCallback(){
		
		@Override
		public void OnSuccess(String res) throws JSONException {		
			
			mList.clear();
			
			//data for order        	    
			JSONObject json = new JSONObject(res);
			
    	    {
    	    	//data for order  
    	    	g_cdate = json.getString("cdate");
    	        // getString throws JSONException for an absent key. Because all ten values are
    	        // read before any TextView is touched, such a failure leaves the screen unchanged
    	        // but may leave some earlier fields updated.
    	        g_ctime = json.getString("ctime");
    	        v_name = json.getString("v_name");
    	        v_type = json.getString("v_type");
    	        g_ptype = json.getString("ptype");
    	        g_pname3 = json.getString("pname");
    	        g_pprice3 = json.getString("pprice");
    	        g_pdisc = json.getString("pdisc");
    	        g_count = json.getString("count");
    	        g_psum3 = json.getString("psum");
		      	
		        ((TextView) Myfare_butler_ds_10sdetail.this
		  				.findViewById(R.id.main_butler_ds_orderdate)).setText(g_cdate + "");
		        ((TextView) Myfare_butler_ds_10sdetail.this
		  				.findViewById(R.id.main_butler_ds_ordertime)).setText(g_ctime + "");
		        ((TextView) Myfare_butler_ds_10sdetail.this
		  				.findViewById(R.id.main_butler_ds_sname)).setText(v_name + "");
		        ((TextView) Myfare_butler_ds_10sdetail.this
		  				.findViewById(R.id.main_butler_ds_cata)).setText(v_type + "");
		        ((TextView) Myfare_butler_ds_10sdetail.this
		  				.findViewById(R.id.main_butler_ds_project)).setText(g_ptype + "");
		        ((TextView) Myfare_butler_ds_10sdetail.this
		  				.findViewById(R.id.main_butler_ds_pname1)).setText(g_pname3 + "");
		        ((TextView) Myfare_butler_ds_10sdetail.this
		  				.findViewById(R.id.main_butler_ds_pprice)).setText("新台幣 " + g_pprice3 + "元 /PSC");
		        ((TextView) Myfare_butler_ds_10sdetail.this
		  				.findViewById(R.id.main_butler_ds_pprice2)).setText("新台幣 " + g_pdisc + "元/PSC");
		        ((TextView) Myfare_butler_ds_10sdetail.this
		  				.findViewById(R.id.main_butler_ds_pcount1)).setText(g_count + "");
		        ((TextView) Myfare_butler_ds_10sdetail.this
		  				.findViewById(R.id.main_butler_ds_subtotal)).setText("新台幣 " + g_psum3 + "元");
    	    }
    	    
		}
		
		@Override
		public void onFail() {
            // The same network message appears for every failure, including a response that
            // arrived but could not be parsed.
            ShowDialog("系統提示","無法連線請確認網路連線!");
		}
	};

    /**
     * An AsyncTask instance runs only once, so each call creates a new RemoteProc with its own
     * progress dialog.
     */
    public void getData(String url){
    	new RemoteProc(this,callback).execute(url);
    }
    
    //彈跳視窗
	public void ShowDialog(String s1, String s2) {
		// Any exception is swallowed, for example a null title or message failing at toString, or
		// a window error when the activity is finishing, so no dialog appears.
		try {
			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
					Myfare_butler_ds_10sdetail.this);
			MyAlertDialog.setTitle(s1.toString());
			MyAlertDialog.setMessage(s2.toString());
			// The listener does nothing; the positive button still closes the dialog by default.
			DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			};
			MyAlertDialog.setPositiveButton("確定", OkClick);
			MyAlertDialog.show();
		} catch (Exception e) {
		}
	}
	
 	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only resultCode is checked; requestCode is ignored. Code 2 is passed back to this
      // activity's caller and closes the screen, so a chain of screens can close together, and
      // other codes leave it open.
      switch(resultCode) {
        case 2: 
        	setResult(2);
        	finish();                   
            break;

      }

	 }
}
