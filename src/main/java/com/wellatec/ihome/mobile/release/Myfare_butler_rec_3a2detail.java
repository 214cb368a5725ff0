/*
 * Shows the details of one order: its header values come from the launching Intent's extras and
 * fill ten label/value TextView pairs, while its line items are fetched from the server. onCreate
 * builds a GET URL from the oid and vid extras and hands it to RemoteProc. RemoteProc downloads
 * the reply on a background thread behind a progress dialog, then calls the shared callback on the
 * UI thread. The callback parses the JSON into mList, the same list object that SpecialAdapter
 * wraps, and notifies the adapter so the rows redraw; an empty or failed reply shows an alert
 * instead.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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

public class Myfare_butler_rec_3a2detail extends Activity {
	Button btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8;
	public String uident,g_sstate2,g_cata1,g_vid;
	public String comid,iintid;
	public String g_exp_date,g_exp_time,g_paytype2,g_sum,g_iname,g_isex2,g_iphone1,g_iphone2,g_ostatus,g_oid,g_ostatus2,g_v_name;
	public String g_owner_name,g_owner_opt12,g_owner_phone1,g_owner_phone2,g_owner_sex2,g_param2,g_param22,g_remarks,g_sdatetime,g_service_item2,g_service_time,g_stype,g_stype2;
	private SpecialAdapter mSimpleAdapter;
	private HashMap<String, String> item,item2;
	/**
	 * Created once and never replaced, because SpecialAdapter keeps a reference to this exact
	 * list; the callback clears and refills it in place.
	 */
	private ArrayList<HashMap<String, String>> mList=new ArrayList<HashMap<String, String>>();
	private ListView mListView;
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  SharedPreferences sp;
	  // Session values stored under MYFARE_MOBILE; each one falls back to an empty string when its
	  // key is absent.
	  sp = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
	  comid = sp.getString("comid", "");
	  iintid = sp.getString("iintid", "");  
	  uident = sp.getString("uident", "");
	  
	  this.setContentView(R.layout.main_butler_rec_3a2detail);	    
	    
	  /*Get intent value*/
	  Intent intent=this.getIntent();
	  // getExtras() returns null when the Intent carries no extras, so these reads require the
	  // caller to pass a bundle. A missing key only yields null, which TextView.setText shows as
	  // empty text.
	  g_cata1 = (String) intent.getExtras().get("cata1");
	  g_exp_date = (String) intent.getExtras().get("exp_date");
	  g_exp_time = (String) intent.getExtras().get("exp_time");
	  g_paytype2 = (String) intent.getExtras().get("paytype2");
	  g_sum = (String) intent.getExtras().get("sum");
	  g_iname = (String) intent.getExtras().get("iname");
	  g_isex2 = (String) intent.getExtras().get("isex2");
	  g_iphone1 = (String) intent.getExtras().get("iphone1");
	  g_iphone2 = (String) intent.getExtras().get("iphone2");
	  g_v_name = (String) intent.getExtras().get("v_name");
	  g_ostatus2 = (String) intent.getExtras().get("ostatus2");
	  g_oid = (String) intent.getExtras().get("oid");
	  g_vid = (String) intent.getExtras().get("vid");
	  
	  TextView view1 = (TextView) this.findViewById(R.id.ca);	  
	  view1.setText("目前狀態：");
	  TextView view12 = (TextView) this.findViewById(R.id.c1);
	  view12.setText(g_ostatus2);
	  TextView view2 = (TextView) this.findViewById(R.id.cb);	  
	  view2.setText("下單日期：");
	  TextView view22 = (TextView) this.findViewById(R.id.c2);
	  view22.setText(g_exp_date);	  
	  TextView view3 = (TextView) this.findViewById(R.id.cc);	  
	  view3.setText("下單時間：");
	  TextView view32 = (TextView) this.findViewById(R.id.c3);
	  view32.setText(g_exp_time);	  
	  TextView view4 = (TextView) this.findViewById(R.id.cd);	  
	  view4.setText("商店名稱：");
	  TextView view42 = (TextView) this.findViewById(R.id.c4);
	  view42.setText(g_v_name);	  
	  TextView view5 = (TextView) this.findViewById(R.id.ce);	  
	  view5.setText("總計金額：");
	  TextView view52 = (TextView) this.findViewById(R.id.c5);
	  view52.setText(g_sum);	  
	  TextView view6 = (TextView) this.findViewById(R.id.cf);	  
	  view6.setText("付款方式：");
	  TextView view62 = (TextView) this.findViewById(R.id.c6);
	  view62.setText(g_paytype2);
	  TextView view7 = (TextView) this.findViewById(R.id.cg);	  
	  view7.setText("聯 絡 人  ：");
	  TextView view72 = (TextView) this.findViewById(R.id.c7);
	  view72.setText(g_iname);
	  TextView view8 = (TextView) this.findViewById(R.id.ch);	  
	  view8.setText("性別：");
	  TextView view82 = (TextView) this.findViewById(R.id.c8);
	  view82.setText(g_isex2);
	  TextView view9 = (TextView) this.findViewById(R.id.ci);	  
	  view9.setText("聯絡電話1：");
	  TextView view92 = (TextView) this.findViewById(R.id.c9);
	  view92.setText(g_iphone1);
	  TextView view10 = (TextView) this.findViewById(R.id.cj);	  
	  view10.setText("聯絡電話2：");
	  TextView view102 = (TextView) this.findViewById(R.id.c10);
	  view102.setText(g_iphone2);
	  
	    
	mListView = (ListView) findViewById(R.id.main_butler_art_2cata_listview1);

	//listview title
	LayoutInflater inflater = LayoutInflater.from(this);
	// The header row is added before setAdapter because older platform releases throw if a header
	// is added after the adapter is set.
	mListView.addHeaderView(inflater.inflate(R.layout.main_butler_ds_6palist_list_title, null));
	
	// With oid 12 and vid 3, for example, the URL ends in
	// /mobile_and/get_buy_list.php?oid=12&vid=3 after the base location.
	String URL_YP = MyfareStartup.location_str + "/mobile_and/get_buy_list.php?oid=" + g_oid + "&vid=" + g_vid;

	// getData only starts the asynchronous task and returns at once. Its result is delivered after
	// onCreate has finished, so the adapter created below already exists when the callback calls
	// notifyDataSetChanged.
	getData(URL_YP);
	

	// getView below builds each row itself and also fills a fourth view with cost, so these
	// key-to-view pairs are not what draws the rows.
	mSimpleAdapter = new SpecialAdapter(this,mList,
			R.layout.main_butler_rec_3a2detail_list,
			new String[] {"pname","count","psum"},
			new int[] {R.id.main_butler_hsr_route_list_textView3,R.id.main_butler_hsr_route_list_textView6,
		    R.id.main_butler_hsr_route_list_textView12});
	  mListView.setItemsCanFocus(true);
	  mListView.setAdapter(mSimpleAdapter);
	  mListView.setTextFilterEnabled(true);	  	  
}
	
public void getData(String URLStr){
	new RemoteProc(this,callback).execute(URLStr);
}

/**
 * Runs on the UI thread with the raw response body. Each element of data becomes one row map with
 * all four keys that getView reads; a missing key makes getString throw JSONException, which
 * RemoteProc only prints.
 */
HttpCallback callback = new HttpCallback(){
	public void OnSuccess(String result) throws JSONException{
		//update listview
		mList.clear();
				JSONObject jsonObj = new JSONObject(result);
				String func =  jsonObj.getString("func");
				
				if(func.equals("buy_list")){
				// Reading data with getString and then parsing it accepts both a real JSON array
				// and an array sent as a quoted string, because getString returns the array's JSON
				// text.
				JSONArray jsonAry = new JSONArray(jsonObj.getString("data"));
				JSONObject jsonObj2 = null;
				  for (int i=0; i<jsonAry.length(); i++){
					  jsonObj2 = jsonAry.getJSONObject(i);		
					  
					   item = new HashMap<String, String>();
					   item.put("pname",jsonObj2.getString("pname"));	
					   item.put("cost", jsonObj2.getString("cost"));
					   item.put("count", jsonObj2.getString("count"));
					   item.put("psum", jsonObj2.getString("psum"));
					   mList.add(item);	
				  }
				  mSimpleAdapter.notifyDataSetChanged();
				}
	}
	// RemoteProc calls this when the body is empty or null, or when handling the body throws
	// something other than JSONException.
	public void onFail(){
		ShowDialog("系統提示","無法連線請確認網路連線!");
	}
	
};	
 
/**
 * Keeps its own reference to the row list so that getView can read fields by position. Because the
 * list has a header, ListView wraps this adapter and passes positions that count from the first
 * data row.
 */
public class SpecialAdapter extends SimpleAdapter {
	Map<Integer , Boolean> map = new HashMap<Integer, Boolean>();
	private List<? extends Map<String, ?>> mList1 ;
	public SpecialAdapter(Context context, List<HashMap<String, String>> mList1, int main_butler_rec_3a2detail_list,
			String[] strings, int[] ints) {
		super(context, mList1, main_butler_rec_3a2detail_list, strings, ints);
		mInflater = LayoutInflater.from(context);
		this.mList1=mList1;
	}
	LayoutInflater mInflater;
	  
	private int[] colors = new int[] { 0x000000FF, 0xD00000FF };
	@Override 
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call instead of reusing convertView. Each toString would
		// throw on a missing key, so the row maps must always hold pname, cost, count and psum, as
		// the callback ensures.
		convertView = mInflater.inflate(R.layout.main_butler_rec_3a2detail_list, null);
     
		 ((TextView)convertView.findViewById(R.id.main_butler_hsr_route_list_textView3))
	 	 	.setText(mList1.get(position).get("pname").toString());			 		
		 ((TextView)convertView.findViewById(R.id.main_butler_hsr_route_list_textView12))
	 	 	.setText(mList1.get(position).get("cost").toString());
		 ((TextView)convertView.findViewById(R.id.main_butler_hsr_route_list_textView6))
	 	 	.setText(mList1.get(position).get("count").toString());			 
		 ((TextView)convertView.findViewById(R.id.main_butler_hsr_route_list_textView15))
	 	 	.setText(mList1.get(position).get("psum").toString());
		 return convertView;
	}
	
	
}
@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
}

/**
 * Any exception while building or showing the dialog, such as a null title or a window that has
 * gone away, is swallowed so that the caller continues. The OK button only dismisses the dialog.
 */
public void ShowDialog(String title, String message) {  
    try {
  	  
      AlertDialog.Builder builder = new AlertDialog.Builder(this);  
      builder.setTitle(title.toString());  
      builder.setMessage(message.toString());  
      builder.setPositiveButton("確定",new DialogInterface.OnClickListener() {
		  @Override
		public void onClick(DialogInterface arg0, int arg1) {
		}
	  });
      builder.show();  
  
  } catch (Exception e) {
  }
}

/**
 * Downloads one URL off the UI thread and passes the body to the callback back on the UI thread.
 */
public class RemoteProc extends AsyncTask<String, String, String> {
	 
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private ProgressDialog mProgressDialog;
	private Context context;
	HttpCallback callback = null; 
 
	public RemoteProc(Context ctxt, HttpCallback cb) {
		context = ctxt;
		callback = cb;
	    mProgressDialog = new ProgressDialog(ctxt);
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
	    // show dailog after task executing
	    mProgressDialog.show();
	}
	
	
	@Override
	protected String doInBackground(String... url) {
		// Only the first argument is used; trim strips stray spaces around the URL.
		HttpGet request = new HttpGet(url[0].trim());
		Log.d("DEBUG", url[0].trim()); 
		String strResult = null;
 
		org.apache.http.client.HttpClient httpclient = new DefaultHttpClient();
		try {
	        HttpResponse firResponse = httpclient.execute(request);
	        // Any status other than 200, like any exception, leaves strResult null, and that null
	        // is what onPostExecute receives.
	        if(firResponse.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) 
	        {
	        	strResult = EntityUtils.toString(firResponse.getEntity());
	        }	                
	        
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// A new client is made for each call, and its connections are released here whether
			// the request succeeded or threw.
			httpclient.getConnectionManager().shutdown();
		}
 
		return strResult;
	}
	
	protected void onProgressUpdate(String... progress) {
	        // Expects a whole number from 0 to 100 as text, matching setMax(100); parseInt throws
	        // on anything else.
	        mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	}
	
	@Override
	protected void onPostExecute(String s) { 
		
		try{
	    	// Dismissal is guarded because it can throw once the activity's window is gone.
	    	mProgressDialog.dismiss();
	        mProgressDialog = null;
	    }catch(Exception e){}
		
		try{
			// A null s throws here, and the outer catch turns that into onFail, so a network error
			// or non-200 status ends in the alert. An empty body calls onFail directly, and a
			// JSONException is only printed.
			if(s.equals("")==false)
			{
				try {
					callback.OnSuccess(s);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				callback.onFail();
			}
		}catch(Exception e){
			callback.onFail();
		}		
	}
}
}
