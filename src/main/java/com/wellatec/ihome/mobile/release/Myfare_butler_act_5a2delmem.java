/*
 * Shows the members signed up for one activity and lets the user remove a member after confirming.
 * onCreate loads the login ids from shared preferences and the activity id from the intent, then
 * fetches the member list through getData. getData runs each request on a RemoteProc task, and
 * every task reports to the one shared callback dc. dc checks the reply's "func" field: it either
 * refills mList for the adapter, or handles a removal result and reloads the list. The clicked
 * row's name and ids are kept in fields so the callback can still use them when the removal reply
 * arrives.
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

public class Myfare_butler_act_5a2delmem extends Activity{
	/**
	 * Filled from shared preferences in onCreate; comid and iintid go into every list request.
	 */
	public String comid,iintid,uident,hid;
	public String g_oid,user_type,bhr_order_place1,bhr_order_week,bhr_order_cata,bhr_order_place2;
	public String order_time_choice,bhr_order_time_range_s,bhr_order_time_range_e,bhr_order_3cata,g_stat,g_title,g_type;
	public String g_over,g_started,g_o2_id2,iintid2,gname;
	public String t3,dtype,g_sdate,go2_id,g_cata1,g_cata2,art_title,art_date,art_link,art_title2,art_date2,art_link2,g_id;
	private ListView mListView;
    private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
    
    private SpecialAdapter mSimpleAdapter;
    private HashMap<String, String> item;
    
	/**
	 * The list request starts before the adapter is created. This works because the reply is
	 * handled on the UI thread only after onCreate returns, so mSimpleAdapter is set by then.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_act_5a2delmem);
 		
 
		SharedPreferences preferences = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);         
		comid=preferences.getString("comid", "");
		iintid = preferences.getString("iintid", "");
		uident = preferences.getString("uident", "");
		hid = preferences.getString("hid", "");
		
		Intent intent = getIntent();
		// getExtras() is not checked, so starting this screen without extras throws here.
		g_cata1=(String) intent.getExtras().get("cata1");
		g_cata2=(String) intent.getExtras().get("cata2");
		g_oid=(String) intent.getExtras().get("oid");
		t3=(String) intent.getExtras().get("t3");
		
		mListView = (ListView)findViewById(R.id.main_butler_art_2cata_listview1);
		
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View viewHeader = inflater.inflate(R.layout.main_butler_act_5a2delmem_title,null);
		// The header takes position 0, so member rows begin at position 1. getItemAtPosition below
		// returns the header's data for position 0, which is null here.
		mListView.addHeaderView(viewHeader);
		
	 
    	getData(MyfareStartup.location_str+"/mobile_and/get_listactivity_info.php?curr_comid="+comid+"&iintid="+iintid+"&o2_id="+g_oid);
	 
    	mSimpleAdapter = 
				new SpecialAdapter(this,
										mList,
										R.layout.main_butler_act_5a2delmem_list, 
										new String[] {"name","people","tel"}, 
										new int[] {R.id.main_butler_hsr_route_list_textView1,R.id.main_butler_hsr_route_list_textView3,R.id.main_butler_hsr_route_list_textView5});
	
		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try
				{
                   // Clicking the header gives a null map, so o.get throws and the empty catch
                   // ignores the click.
                   HashMap<String, String> o=(HashMap<String, String>) parent.getItemAtPosition(position);
                   											
					// Kept in fields, not locals, because the removal reply is handled later and
					// its success message uses gname.
					gname=o.get("name");
					g_o2_id2=o.get("o2_id");
					iintid2=o.get("iintid");

					new AlertDialog.Builder(Myfare_butler_act_5a2delmem.this)
					.setTitle("系統提示")
					.setMessage("是否將"+gname+"退團?(該戶資料將予以刪除)")
					.setPositiveButton("確定",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface arg0,int arg1)
						{									
							// The removal uses the clicked row's own iintid and o2_id, not the
							// logged-in user's iintid.
							getData(MyfareStartup.location_str+"/mobile_and/put_new_member.php?type=0&act=0&iintid="+iintid2+"&o2_id="+g_o2_id2);//删除
						}
					})
					.setNegativeButton("取消",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface arg0,int arg1){}})
					.show();												                                              					                 
				}	
				catch(Exception e){}
		}
			});
		
	}
	
	
    /**
     * Binds the name, people and tel keys to the row's text views through SimpleAdapter's usual
     * binding.
     */
    public class SpecialAdapter extends SimpleAdapter{
        private int[] colors = new int[] { 0x000000FF, 0xD00000FF };
        public SpecialAdapter(Context context,List<HashMap<String, String>> items, int resource,String[] from, int[] to) {
            super(context, items, resource, from, to);
        }
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	View view = super.getView(position, convertView, parent);
        	HashMap<String, String> o=mList.get(position);
            return view;
         }                
    }
	/**
	 * Each call starts a new task, and every task reports to dc. So the reply itself, through its
	 * "func" value, decides how it is handled.
	 */
	public void getData(String url) {
		new RemoteProc(this, dc).execute(url);
	}
	public class RemoteProc extends AsyncTask<String, String, String>{
		HttpCallback dc = null;
		private ProgressDialog mProgressDialog;    
		private Context context;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		public RemoteProc(Context ctx, HttpCallback ndc){
		this.context = ctx;
		this.dc=ndc;        
    	// A dialog needs a window, so ctx must be an Activity. setCancelable(true) lets the user
    	// close the dialog, but the request keeps running.
    	mProgressDialog = new ProgressDialog(ctx);
    	mProgressDialog.setMessage("處理中...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(true);
    }    
		@Override
		protected void onPreExecute(){
    	super.onPreExecute();
    	mProgressDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
		   
			String PostUrl="";
			PostUrl = params[0];
		
			String json_data = null;
			// trim removes leading and trailing whitespace before the URL is parsed.
			PostUrl = PostUrl.trim();
			HttpGet get=new HttpGet(PostUrl);
						
			DefaultHttpClient client=new DefaultHttpClient();
			try {
				HttpResponse httpresp=client.execute(get);
				
				// Any status other than 200 leaves json_data null, and onPostExecute treats that
				// as a failure.
				if (httpresp.getStatusLine().getStatusCode()==200){
					json_data=EntityUtils.toString(httpresp.getEntity());
				}
	  
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Each request makes its own client, so its connections are shut down here whether
				// it succeeded or threw.
				client.getConnectionManager().shutdown();
			}
			return json_data;
		}
            /**
             * progress[0] must be an integer string; with setMax(100) it reads as a percentage.
             */
            @Override
            protected void onProgressUpdate(String... progress) {
                // setting progress percentage
                 mProgressDialog.setProgress(Integer.parseInt(progress[0]));
           }

		@Override
		protected void onPostExecute(String result){
			// Dismissal has its own try, so an error here cannot stop the result from being
			// handled.
			try
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			catch(Exception e)	{}
            try{
            	// A null result makes equals throw a NullPointerException, which the outer catch
            	// turns into onFail. So a failed request and an empty body both show the
            	// connection error.
            	if(!result.equals("")){
            		try {
						dc.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
						// After a parse error the adapter is refreshed anyway, so the list shows
						// whatever mList holds at that point.
						mSimpleAdapter.notifyDataSetChanged();
						dc.onFail();
					}
            	}
            	else
            		dc.onFail();
            }
            catch(Exception e){
        	   dc.onFail();
            }
       }
     }
	HttpCallback dc = new HttpCallback(){
		
		@Override
		public void OnSuccess(String strResult) throws JSONException{
			JSONObject jsonResult = new JSONObject(strResult);
			// If the reply has no "func" key, getString throws a JSONException, which
			// onPostExecute turns into onFail.
			String func =jsonResult.getString("func");
				if(func.equals("listactivity_info"))
				{						
					JSONArray members = new JSONArray(jsonResult.getString("member_list"));
					// Clearing first makes each reload replace the rows instead of adding to them.
					// The adapter holds this same list, so notifyDataSetChanged below is all it
					// needs.
					mList.clear();
					for(int i = 0; i < members.length(); i++)
					{							
							JSONObject c = members.getJSONObject(i);
							
							// Each member gets a new map, so rows never share state even though
							// the item field is reused.
							item = new HashMap<String, String>();
								
								item.put("o2_id", c.getString("o2_id"));
								item.put("iintid", c.getString("iintid"));
								item.put("comid", c.getString("comid"));
								item.put("name", c.getString("name"));
								item.put("people", c.getString("people"));
								item.put("tel", c.getString("tel"));
								item.put("add_date", c.getString("add_date"));
								
								mList.add(item);
						}
						mSimpleAdapter.notifyDataSetChanged();	
				}
				if(func.equals("member_ass_action"))
				{
					JSONObject statResult = new JSONObject(strResult);
					dtype=statResult.getString("stat");
					// Only a stat of "0" counts as failure; any other value is taken as success.
					if(dtype.equals("0"))
					{
						ShowDialog("系統提示","退團程序失敗。");
						return;
					}
					new AlertDialog.Builder(Myfare_butler_act_5a2delmem.this)
					.setTitle("系統提示:")
					.setMessage(gname+"\ufffdw\ufffdh\ufffd\u03a1I")
					.setPositiveButton("OK",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface arg0,int arg1)
						{
							// reload the member list
							getData(MyfareStartup.location_str+"/mobile_and/get_listactivity_info.php?curr_comid="+comid+"&iintid="+iintid+"&o2_id="+g_oid);
						}
					})
					.show();
				}
			}	
	

		@Override
		public void onFail() {
			ShowDialog("系統提示","無法連線請確認網路連線!");
		}
 	};


	/**
	 * Shows a dialog with one confirm button that just closes it. A null title or message throws
	 * on toString, and the empty catch then skips the dialog.
	 */
	public void ShowDialog(String sTitle,String sMessage)
	{
			try
			{
				AlertDialog.Builder dialog = 
				        new AlertDialog.Builder(this);
				    
					    dialog.setTitle(sTitle.toString());
					    dialog.setMessage(sMessage.toString());
					    dialog.setPositiveButton("確定",new DialogInterface.OnClickListener() {
			    		    public void onClick(DialogInterface dialog, int which) {	
							}
					    });
					    dialog.show();
			}
			catch(Exception e){}
	}	
	
	@Override	
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}
}
