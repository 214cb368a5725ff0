/*
 * Shows a resident's mail and parcel records in a checkable list and forwards the chosen ones to a
 * detail screen. onCreate reads company, household and type from the launching intent, builds the
 * list, and starts a RemoteProc task that GETs get_mail_deliver.php. The task hands the reply body
 * to the shared callback dc, which fills mList and refreshes the adapter. The list's header view
 * takes position 0, so list positions run one ahead of indexes into mList throughout. The confirm
 * button gathers the checked rows into a quoted extcode list, and a result code of 2 from the
 * detail screen closes this screen with the same code.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_mail_deliver extends Activity implements AdapterView.OnItemClickListener{	
	private ListView mListView;
	private myAdapter mSimpleAdapter;
	public Context cont;
	public String comid,iintid,ihid,intcode,ptype,extcode,rec_datetime,receiver,iptype;
	public int threadid;
    private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
    private HashMap<String, String> item;
    int count;

	/**
	 * Parses the server reply by its func field. For mail_deliver it rebuilds the list rows. For
	 * iintid it stores the returned ids and issues a fresh mail_deliver request through a new
	 * RemoteProc, whose reply comes back into this same callback.
	 */
	HttpCallback dc = new HttpCallback() {

		@Override
		public void OnSuccess(String result) throws JSONException {
			// The list is cleared before parsing, so a reply that fails to parse leaves it empty;
			// onPostExecute then refreshes the adapter so the screen shows that empty list.
			mList.clear();				
			JSONObject json = new JSONObject(result);
			String func = json.getString("func");
			if(func.equals("mail_deliver"))
			{
				JSONArray jsonarr = new JSONArray(json.getString("data"));
				for (int for1_i = 0; for1_i < jsonarr.length(); for1_i++) 
		    	{
					JSONObject son=jsonarr.getJSONObject(for1_i);											
					String ptype=son.getString("ptype");
					String intcode=son.getString("intcode");					
					String box_no=son.getString("box_no");
					
					String ptypeName="";
					String intcodeName="";
					
					// An empty box number is shown as "--", so the type column reads e.g. 信函(--)
					// rather than 信函().
					if (box_no.equals(""))
					{
						box_no="--";
					}
					
		    		// A new map is made for each record, so rows already added to mList are not
		    		// overwritten; its keys match the adapter's from names.
		    		item = new HashMap<String, String>();			    		
		    	    item.put("extcode", son.getString("extcode"));
		    	    item.put("rec_datetime", son.getString("rec_datetime"));
		    	    item.put("receiver", son.getString("receiver"));
		    	    
		    	    //信函	
		    	    if (ptype.equals("1"))
		    	    {
		    	    	ptypeName="信函";			    	    	
		    	    }
		    	    //印刷品
		    	    else if (ptype.equals("2"))	
		    	    {
		    	    	ptypeName="印刷品";			    	    	
		    	    }
		    	   //小包
		    	    else if (ptype.equals("3"))	
		    	    {
		    	    	ptypeName="小包";			    	    	
		    	    }
		    	  //包裹
		    	    else if (ptype.equals("4"))	
		    	    {
		    	    	ptypeName="包裹";			    	    	
		    	    }
		    	  //掛號
		    	    else if (ptype.equals("5"))	
		    	    {
		    	    	ptypeName="掛號";		    	    	
		    	    }
		    	  //衣物
		    	    else if (ptype.equals("6"))	
		    	    {
		    	    	ptypeName="衣物";			    	    	
		    	    }
		    	    //委託
		    	    else if (ptype.equals("100"))		
		    	    {
		    	    	ptypeName="委託";			    	    	
		    	    }	
		    	    
		    	    //0代表外→住戶
		    	    if (intcode.equals("0"))
		    	    {
		    	    	intcodeName="外->住戶";
		    	    }
		    	    //1代表住戶->外
		    	    else if (intcode.equals("1"))
		    	    {
		    	    	intcodeName="住戶->外";
		    	    }
		    	    //2代表住戶->住戶
		    	    else if (intcode.equals("2"))
		    	    {
		    	    	intcodeName="住戶->住戶";
		    	    }
		    	    
		    	    // An unmatched ptype leaves the label empty and gives just the box number,
		    	    // e.g. (A12); an unmatched intcode leaves the direction column blank.
		    	    item.put("ptype", ptypeName+"("+box_no+")");
		    	    item.put("intcode", intcodeName);
		    	    			    	    
		    	    mList.add(item);  
		    	}					
    		    mSimpleAdapter.notifyDataSetChanged();
    		    
    		    // List positions start at 1 because the header takes position 0, so positions 1 to
    		    // count cover every data row, and each one starts selected for the confirm button.
    		    count=mSimpleAdapter.getCount();
    		    for(int for1_i = 1; for1_i <= count; for1_i++) 
		    	{
    		    	mListView.setItemChecked(for1_i, true);
		    	}
			}
			else if (func.equals("iintid"))
			{			
				comid=json.getString("comid");
				iintid=json.getString("iintid");
				
				ihid=json.getString("ihid");
				
				String ihidEdit = null ;
			    try
			    {
			    	ihidEdit=URLEncoder.encode(ihid.trim(), "utf-8");
			    }
			    catch (UnsupportedEncodingException e)
			    {
			       e.printStackTrace();
			    }
				
				// Uses the comid and ihid just received from the server together with the ptype
				// from the launching intent.
				new RemoteProc(cont, Myfare_mail_deliver.this.dc).execute(MyfareStartup.location_str + "/mobile_and/get_mail_deliver.php?comid="+comid.trim()+"&hid="+ihidEdit.trim()+"&ptype="+iptype.trim());				    
			}		
		}
		@Override
		public void onFail() {
			ShowDialog("系統提示","無法連線請確認網路連線!");
		}	
	};

	/**
	 * The icomid, ihid and iptype extras must all be present, since each one is trimmed while the
	 * request URL is built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_mail_deliver);
		cont = this;
		
		Intent intent=getIntent();
		comid=(String) intent.getExtras().get("icomid");	
		ihid=(String) intent.getExtras().get("ihid");
		iptype=(String) intent.getExtras().get("iptype");
		Log.d("DEBUG", "this is "+ihid+"========");
		
		mListView = (ListView) this.findViewById(R.id.main_mail_deliver_listview1);
		View header = LayoutInflater.from(this).inflate(R.layout.main_mail_deliver_list_title, null);
		// Adding the header here puts it at position 0, which is why every later position lookup
		// subtracts or skips one.
		mListView.addHeaderView(header);

		mSimpleAdapter = new myAdapter(
				this,
				mList,
				R.layout.main_mail_deliver_list,
				new String[] { "extcode","rec_datetime","receiver","ptype","intcode" } ,
				new int[] { R.id.main_mail_deliver_list_textView1,R.id.main_mail_deliver_list_textView2,R.id.main_mail_deliver_list_textView3,R.id.main_mail_deliver_list_textView4,R.id.main_mail_deliver_list_textView5 } );
		
		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);//添加并且显示
		mListView.setTextFilterEnabled(true);//设置为可以过滤[过滤器]
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);//项目选择属性
		mListView.setOnItemClickListener(this);//键项目点击事件

		RemoteProc proc = new RemoteProc(this, dc);
		String ihidEdit;
		try
		{
			// The household id is URL-encoded so spaces or non-ASCII characters stay inside one
			// query value; comid and iptype are inserted as they are.
			ihidEdit=URLEncoder.encode(ihid.trim(), "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			ihidEdit = null;
		}
		
		proc.execute(MyfareStartup.location_str + "/mobile_and/get_mail_deliver.php?comid="+comid.trim()+"&hid="+ihidEdit.trim()+"&ptype="+iptype.trim());
		Log.d("DEUBG", MyfareStartup.location_str + "/mobile_and/get_mail_deliver.php?comid="+comid.trim()+"&hid="+ihidEdit.trim()+"&ptype="+iptype.trim());
		Button sureButton = (Button) Myfare_mail_deliver.this.findViewById(R.id.sure_button);
		sureButton.setOnClickListener(new View.OnClickListener()
		{
			// Builds a comma-separated list of quoted extcodes from the checked rows. For example,
			// rows 1 and 3 checked with codes A1 and C3 give 'A1','C3'. List position i maps to
			// mList index i-1 because of the header.
			@Override
			public void onClick(View v)
			{
				int i,j=0;
				count=mSimpleAdapter.getCount();
				String extcodeSend="";
				
				for(i = 1; i <= count; i++){
		    		  if(mListView.isItemChecked(i)){
		    			  //第一筆選過後不加逗號，因為逗號是分割兩個欄位的依據
		    			  if (j!=0)
		    			  {
		    				  extcodeSend=extcodeSend+",";
		    			  }
		    			  HashMap<String, String> item =  mList.get(i-1);
		    			  
		    			  extcodeSend=extcodeSend+"'"+item.get("extcode")+"'";
		    			  
		    			  j++;
		    		  }
		    	  }
				
				//表示有選取過項目
				if(j!=0)
				{
					Intent intent2=new Intent(Myfare_mail_deliver.this,Myfare_mail_deliver_detail.class);
					
					intent2.putExtra("extcode", extcodeSend);
					intent2.putExtra("hid", ihid);
					intent2.putExtra("comid", comid);				
					// Request code 0; the detail screen's result is handled in onActivityResult.
					startActivityForResult(intent2, 0);
				}
				else{
					AlertDialog.Builder alert = new AlertDialog.Builder(Myfare_mail_deliver.this);
					alert.setMessage("您尚未選取任何郵件!");
					alert.setNegativeButton("確定",
					   		new DialogInterface.OnClickListener()
					   		{
					   			@Override
					   			public void onClick(DialogInterface dialog, int whichButton) {
					   		        
					   			}
					  
					   		});	   
					   alert.show();
				}			
			}
		});
	}
	
	 /**
	  * Runs any URL through the same callback dc, so the reply must carry a func value that dc
	  * recognizes to have any effect.
	  */
	 public void getData(String url) {
		 new RemoteProc(this, dc).execute(url);
	 }
		 
		 /**
		  * Fetches one URL off the UI thread and passes the body to the callback on the UI thread.
		  * A progress dialog shown in onPreExecute covers the request and is dismissed in
		  * onPostExecute, whatever the outcome.
		  */
		 public class RemoteProc extends AsyncTask<String, String, String> 
		 {		
			HttpCallback dc = null;
		 
			private Context context;
		 
			private ProgressDialog mProgressDialog;
		 
			public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		 
		   public RemoteProc(Context context, HttpCallback dc) {
		    
			   super();
		    
			   this.context = context;
		    
			   this.dc = dc;
		    	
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
		    
				String data = null;
				HttpGet httpGet = new HttpGet(aurl[0].trim());
				HttpClient httpClient = new DefaultHttpClient();
				try 
				{
					HttpResponse response = httpClient.execute(httpGet);
					// Only a 200 status yields a body. Any other status or an exception leaves
					// data null, which onPostExecute reports as a failure.
					if (response.getStatusLine().getStatusCode() == 200) 
					{
						HttpEntity entity = response.getEntity();
						data = EntityUtils.toString(entity);
					}
				} 
				
				catch (Exception e) 
				{
					e.printStackTrace();
				} 
				finally
				{
					// A new client is made for each request, so its connection manager is shut
					// down here on both the success and the failure path.
					httpClient.getConnectionManager().shutdown();
				}
		    	 
				return data;
		   }
		 
		   @Override
		   protected void onProgressUpdate(String... progress) {
			   mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		   }
		 
		   @Override
		   protected void onPostExecute(String data) {
			   
			   try {
				   // Dismissal sits in its own try, so an error here cannot stop the callback
				   // below from running.
				   mProgressDialog.dismiss();
		    		  
				   mProgressDialog=null;
			   } 
			   catch (Exception e) 
			   {
			  
			   }

			   try
			   {
				   // A null body, from a non-200 status or a request exception, throws here and is
				   // caught below as a failure, the same as an empty body. A JSONException from
				   // the callback is printed and also reported as a failure.
				   if (!data.equals("")) 
				   {
					   try 				  
					   {
						   dc.OnSuccess(data);
					   } 
					   catch (JSONException e) 
					   {
						   e.printStackTrace();
						   // Refreshing the adapter shows the list that dc cleared before the
						   // parse failed.
						   mSimpleAdapter.notifyDataSetChanged();
						   dc.onFail();
					   }
				   }
				   
				   else 
				   {
					   dc.onFail();
				   }
			   }
			   catch (Exception e)
			   {
				  dc.onFail();
			   }
		   }
		 }
		 
		 /**
		  * Shows a one-button message dialog. Any exception while building or showing it is
		  * swallowed, so a failure report never crashes the screen.
		  */
		 public void ShowDialog(String _title, String _message) {

				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(_title.toString());
					builder.setMessage(_message.toString());
					builder.setPositiveButton("確定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});

					builder.show();
				} catch (Exception ex) {

				}

			}
		 
		 @Override
		 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			 super.onActivityResult(requestCode, resultCode, data);
			 // Only result code 2 is acted on: it is passed up to this screen's caller and this
			 // screen closes. Any other code returns to the list.
			 switch(resultCode)
				{
				case(2):
					this.setResult(2);
					this.finish();
				}   
			}
		
		 @Override
		 protected void onResume() {
		   super.onResume();  
		   
		   // Paired with activityPaused in onPause, so MyfareApp is told each time this screen
		   // enters and leaves the foreground.
		   MyfareApp.activityResumed();
		 }
		 
		 @Override
		 protected void onPause() {
		   super.onPause();  
		   
		   MyfareApp.activityPaused();
		 }
		 
		 /**
		  * Binds each row map to the row layout and keeps a per-row checkbox state in map, keyed
		  * by mList index rather than list position.
		  */
		 public class myAdapter extends SimpleAdapter
		  {
		   LayoutInflater mInflater;
		   private List<? extends Map<String, ?>> data;
		   Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

		   public myAdapter(Context context,
		     List<? extends Map<String, ?>> data, int resource,
		     String[] from, int[] to)
		   {
		    super(context, data, resource, from, to);
		    mInflater = LayoutInflater.from(context);
		    this.data = data;

		    // mList is still empty when the adapter is built, so this loop adds no entries; rows
		    // get map entries only once they are clicked.
		    for (int i = 0; i < data.size(); i++)
		    {
		     map.put(i, false);
		    }
		   }

		   @Override
		   public int getCount() {
		    // Counts mList directly, the same list passed in as data, so the count follows the
		    // clear and add calls in dc.
		    return mList.size();
		   }

		   @Override
		   public Object getItem(int position) {
		    return position;
		   }

		   @Override
		   public long getItemId(int position) {
		    return position;
		   }

		   @Override
		   public View getView(int position, View convertView, ViewGroup parent)
		   {
		    if (convertView == null)
		    {
		     convertView = mInflater.inflate(R.layout.main_mail_deliver_list, null);
		    }

		    CheckBox cb1 = (CheckBox) convertView
		      .findViewById(R.id.main_mail_deliver_list_textView6);// 取得ListView里面定义的CheckBox
		    // Checked by default. The stored state below overrides this only for rows that have an
		    // entry in map.
		    cb1.setChecked(true);//初始话CheckBox为选中状态
		     
		    //将从data中获取的数据设置给相应的控件第一个括号中是在布局中控件的id，第二个括号里面是数据
		    ((TextView) convertView.findViewById(R.id.main_mail_deliver_list_textView1)).setText(data.get(position).get("extcode").toString());
		    ((TextView) convertView.findViewById(R.id.main_mail_deliver_list_textView2)).setText(data.get(position).get("rec_datetime").toString());
		    ((TextView) convertView.findViewById(R.id.main_mail_deliver_list_textView3)).setText(data.get(position).get("receiver").toString());
		    ((TextView) convertView.findViewById(R.id.main_mail_deliver_list_textView4)).setText(data.get(position).get("ptype").toString());
		    ((TextView) convertView.findViewById(R.id.main_mail_deliver_list_textView5)).setText(data.get(position).get("intcode").toString());
		    		    
			try {
				// A row never clicked has no entry, so unboxing the null throws. The exception is
				// caught and the box stays checked.
				cb1.setChecked(map.get(position));

			} catch (NullPointerException e) {
			}
			return convertView;
		   }

		  }

		   @Override
		   public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		   {
		    // Position 0 is the header view, which has no checkbox.
		    if (position != 0)
		    {

		     CheckBox cb = (CheckBox) view
		       .findViewById(R.id.main_mail_deliver_list_textView6);
		     cb.toggle(); // 在每次获取点击的时候改变checkbox的状态
		     // The new state is stored at position-1, the mList index that getView looks up for
		     // this row.
		     mSimpleAdapter.map.put(position - 1, cb.isChecked());
		    }

		   }
}
