/*
 * Shows the entries of one repair thread, chosen by the "threadid" extra, as a list with text, up
 * to three photos and two action buttons per row. Loading takes two chained GETs through
 * RemoteProc. get_iintid.php is called with the stored iextid and the Base64-decoded iextpasswd
 * and replies with func "iintid"; its comid and iintid feed u_publist_detail.php. That reply, func
 * "publist_detail", refills mList and refreshes SpecialAdapter. The chain restarts after a delete
 * and when a child screen returns result code 10.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.sauronsoftware.base64.Base64;

import java.net.URLEncoder;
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

public class Myfare_repair_publist_detail extends Activity{
	
    private ListView mListView ;
    /**
     * Shared by reference with SpecialAdapter as its mList1. The callback changes it and then
     * calls notifyDataSetChanged, and that runs on the UI thread because RemoteProc delivers
     * replies from onPostExecute.
     */
    private ArrayList<HashMap<String,String>> mList = new ArrayList<HashMap<String,String>>();
    private SpecialAdapter mSimpleAdapter ;
    /**
     * Used as a scratch slot: the callback assigns a fresh map for each JSON entry before filling
     * it.
     */
    private HashMap<String , String> item ;
    /**
     * Set by the "iintid" reply and embedded in the list request and in every row's photo URL, so
     * it stays null until that reply arrives.
     */
    public String comid;
    public String uname;
    public String upass;
    public String iintid;
    public String sthreadid;
    public Context cont;
    public int threadid;	        
    
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
       super.onCreate(savedInstanceState);
       setContentView(R.layout.main_repair_publist_detail);
       cont = this;
       threadid = 0;
       // Reads the same "MYFARE_MOBILE" preferences that the login webview writes. A missing key
       // yields an empty string, which is sent as is.
       SharedPreferences settings = Myfare_repair_publist_detail.this.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
       uname = settings.getString("iextid", "");
       upass = settings.getString("iextpasswd", "");
       Bundle extras = getIntent().getExtras(); 
       // The extra is cast to String, so the caller must put it as a String. getExtras() returns
       // null when the intent carries no extras.
       sthreadid = (String)extras.get("threadid");
       mListView = (ListView)findViewById(R.id.main_repair_publist_detail_listview1);
       // The key array and the view-id array are index-aligned, and getView looks views up by
       // index in the id array. Reordering one without the other puts fields in the wrong views.
       mSimpleAdapter = new SpecialAdapter(
                   this,
                   mList,
                   R.layout.main_repair_publist_detail_list,
                   new String[]{"from","date","title","splace","sproblem","content"},
					new int[]{R.id.main_repair_publist_list_detail_textView1,R.id.main_repair_publist_list_detail_textView2,
						R.id.main_repair_publist_list_detail_textView3,R.id.splace,R.id.problem,R.id.main_repair_publist_list_detail_textView4}
			);       
       mListView.setItemsCanFocus(true);
               mListView.setAdapter(mSimpleAdapter);
       mListView.setTextFilterEnabled(true);   
       
   		// First step of the load chain. The password is Base64-decoded and then URL-encoded; the
   		// "iintid" branch of callback issues the second request.
   		new RemoteProc(this, callback).execute(MyfareStartup.location_str +"/mobile_and/get_iintid.php?iextid="+Uri.encode(uname.trim())+"&passwd="+Uri.encode(it.sauronsoftware.base64.Base64.decode(upass.trim())));
               
       mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				HashMap<String, String>item = (HashMap<String, String>)parent.getItemAtPosition(position);  
				ShowDialog("TEST","Dialogue Clicked!");
			}  
       });    
 
    }
    
	/**
	 * Shows an alert whose single confirm button only closes it. Any failure while building or
	 * showing it is printed and swallowed.
	 */
	public void ShowDialog(String title,String msg){ 
 		  try{
 			  AlertDialog.Builder bulider = new AlertDialog.Builder(this);
 			  bulider.setTitle(title.toString());
 			  bulider.setMessage(msg.toString());
 			  bulider.setPositiveButton("確定", new DialogInterface.OnClickListener(){
		                public void onClick(DialogInterface dialog,int which){  
		                } 
			  });
			  bulider.show();
		}catch(Exception e){
		       e.printStackTrace();
		  }
	}   
	
    /**
     * One callback serves every RemoteProc started here. It dispatches on the reply's "func" value
     * and ignores other values; any parse error, including a missing key, is caught and reported
     * through onFail.
     */
    HttpCallback callback = new HttpCallback() {		 
		public void OnSuccess(String result) throws JSONException{  	
			try{
				JSONObject jsonobj = new JSONObject(result);
				String func = jsonobj.getString("func");
				if(func.equals("publist_detail")){
					// Clearing first makes each reply replace the rows rather than append to them,
					// so reloads after a delete or an edit don't duplicate entries.
					mList.clear();
	          		JSONArray jsonarray = new JSONArray(jsonobj.getString("data"));
	          		for(int i=0;i<jsonarray.length();i++) 
					{
						JSONObject jsonl = jsonarray.getJSONObject(i);
						item = new HashMap<String, String>();		
						StringBuilder sbSplace = new StringBuilder();
						StringBuilder sbSproblem = new StringBuilder();
						sbSplace.append(jsonl.getString("splace"));
						sbSproblem.append(jsonl.getString("sproblem"));
						// Example: hid "3F-2" and author "admin" give the display string "3F-2
						// admin".
						String strName=jsonl.getString("hid")+" "+jsonl.getString("author");
						String strDate=jsonl.getString("fdatetime");
						String strTitle=jsonl.getString("ftitle");
						String strDes=jsonl.getString("fcontent");
						String strEditable=jsonl.getString("editable");
						String strDeleted=jsonl.getString("deleted");
						// Only entries whose deleted flag is exactly "1" are dropped; "0", empty
						// and any other value are kept. Every field above is read before this
						// check, so one missing key throws and aborts the whole refresh.
						if(!strDeleted.equals("1"))
						{
							item.put("iintid", jsonl.getString("iintid"));
							item.put("accesskey", jsonl.getString("accesskey"));
							item.put("threadid", jsonl.getString("threadid"));
							item.put("fcontent2", jsonl.getString("fcontent2"));
							item.put("from", strName);
							item.put("date", strDate);
							item.put("title", strTitle);
							item.put("content", strDes);
							item.put("editable", strEditable);
							item.put("picurl", jsonl.getString("picurl"));
							item.put("deleted", jsonl.getString("deleted"));
							item.put("author", jsonl.getString("author"));
							item.put("splace", String.valueOf(sbSplace));
							item.put("sproblem", String.valueOf(sbSproblem));
							mList.add(item);
						}
	
					}   				   		
	          		mSimpleAdapter.notifyDataSetChanged();		
				}else if(func.equals("iintid")){
					comid = jsonobj.getString("comid");
					iintid = jsonobj.getString("iintid");
					// Second step: sthreadid from the launching intent selects the thread. The
					// reply comes back to this same callback as func "publist_detail".
					new RemoteProc(cont, callback).execute(MyfareStartup.location_str +"/mobile_and/u_publist_detail.php?comid="+comid.trim()+"&iintid="+iintid.trim()+"&threadid="+sthreadid.trim()+"&ident=1"); 
			    }
			}catch(Exception e){e.printStackTrace();this.onFail();}        		
   		}  
 
		// Reached both from parse errors in OnSuccess and from RemoteProc when a request fails or
		// returns an empty body.
		public void onFail() {
			ShowDialog("系統提示","無法連線請確認網路連線!");
    	}    
        
    };
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
		super.onActivityResult(requestCode, resultCode, data);  
		// Result code 10 from the screen opened by ItemButton_Click reloads the list through the
		// two-step chain. Any other code leaves the list unchanged.
		if(resultCode==10){
	   		new RemoteProc(this, callback).execute(MyfareStartup.location_str +"/mobile_and/get_iintid.php?iextid="+Uri.encode(uname.trim())+"&passwd="+Uri.encode(it.sauronsoftware.base64.Base64.decode(upass.trim())));  
		}
	}	    
    
    /**
     * Holds a row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated and not on every recycle.
     */
    static class ViewHolder {
    	public TextView name;
    	public TextView date;
    	public TextView title;
    	public TextView splace;
    	public TextView problem;
    	public TextView t4;
    	public ImageView im1;
    	public ImageView im2;
    	public ImageView im3;
    	public Button b1;
    	public Button b2;

    }
    /**
     * Overrides getView, so SimpleAdapter's automatic binding is bypassed. The fields are bound by
     * hand to add strike-through, button states, photo loading and per-row click listeners.
     */
    public class SpecialAdapter extends SimpleAdapter {

    	private LayoutInflater mInflater;
    	private List<? extends Map<String, ?>> mList1;  
    	private String[] key; 
    	private int[] getKeyId;  

    	public SpecialAdapter(Context context, List<? extends Map<String, ?>> data, 
    	    int resource, String[] from, int[] to) { 
	    	super(context, data, resource, from, to); 
	    	mInflater = LayoutInflater.from(context); 
	    	mList1 = data; 
		    key = from; 
		    getKeyId = to;      	
    	}    	
    	@Override
    	public int getCount() {
    		return mList1.size(); 
    	}    	
    	@Override
    	public Object getItem(int position) {
    		return mList1.get(position); 
    	}    	
    	@Override
    	public long getItemId(int position) {
    		// Row ids are positions, so they shift whenever the list is rebuilt.
    		return position; 
    	}    	
    	@Override
    	public View getView(int positon, View cv, ViewGroup parent) {    		
    		ViewHolder holder; 
    		View v = cv; 
    		// A recycled view already carries its ViewHolder in its tag; only a freshly inflated
    		// view looks its children up.
    		if (v == null) { 
	    		holder = new ViewHolder(); 	    		
	    		v = mInflater.inflate(R.layout.main_repair_publist_detail_list, null);
	     		holder.name = (TextView) v.findViewById(getKeyId[0]);    	   
	     		holder.date = (TextView) v.findViewById(getKeyId[1]);   	        
	     		holder.title = (TextView) v.findViewById(getKeyId[2]);  
	     		holder.splace = (TextView) v.findViewById(getKeyId[3]);  
	     		holder.problem = (TextView) v.findViewById(getKeyId[4]);  
	     		holder.t4 = (TextView) v.findViewById(getKeyId[5]);  
	     		holder.im1 = (ImageView) v.findViewById(R.id.main_repair_publist_list_detail_pic1);
	     		holder.im2 = (ImageView) v.findViewById(R.id.main_repair_publist_list_detail_pic2);
	     		holder.im3 = (ImageView) v.findViewById(R.id.main_repair_publist_list_detail_pic3);
	     		holder.b1 = (Button) v.findViewById(R.id.main_repair_publist_detail_list_btn1);
	     		holder.b2 = (Button) v.findViewById(R.id.main_repair_publist_detail_list_btn2);
	    		v.setTag(holder); 
    		} else{ 
	    		holder = (ViewHolder) v.getTag(); 
	    		
    		}
    		holder.name.setText((String)mList1.get(positon).get("from")); 

    		String strDeleted=(String)mList1.get(positon).get("deleted");
    		// When the deleted flag is "1", the strike-through flag is OR-ed onto the current
    		// paint flags. The same check repeats for each text field.
    		if(strDeleted.equals("1"))
    		{
    			holder.name.setPaintFlags(holder.name.getPaintFlags() |   
    			        Paint.STRIKE_THRU_TEXT_FLAG); 
    		}  
    		holder.date.setText((String)mList1.get(positon).get("date")); 
    		strDeleted=(String)mList1.get(positon).get("deleted");
    		if(strDeleted.equals("1"))
    		{
    			holder.date.setPaintFlags(holder.date.getPaintFlags() |   
    			        Paint.STRIKE_THRU_TEXT_FLAG); 
    		}      
    		holder.title.setText((String)mList1.get(positon).get("title")); 
    		strDeleted=(String)mList1.get(positon).get("deleted");
    		if(strDeleted.equals("1"))
    		{
    			holder.title.setPaintFlags(holder.title.getPaintFlags() |   
    			        Paint.STRIKE_THRU_TEXT_FLAG); 
    		}   
    		holder.t4.setText("說明 : "+(String)mList1.get(positon).get("content")); 
    		strDeleted=(String)mList1.get(positon).get("deleted");
    		if(strDeleted.equals("1"))
    		{
    			holder.t4.setPaintFlags(holder.t4.getPaintFlags() |   
    			        Paint.STRIKE_THRU_TEXT_FLAG); 
    		}     
    		// A row that is not deleted and not editable gets only its delete button (b2)
    		// disabled, and b1 keeps whatever state the recycled view had. Every other combination
    		// enables both buttons.
    		if(strDeleted.equals("0") && ((String)mList1.get(positon).get("editable")).equals("0")){
    			holder.b2.setEnabled(false);
    		}else{
    			holder.b1.setEnabled(true);
    			holder.b2.setEnabled(true);
    		}
    		
    		holder.splace.setText((String)mList1.get(positon).get("splace")); 
    		holder.problem.setText((String)mList1.get(positon).get("sproblem")); 
    		// Rows are recycled, so pending Picasso loads for these views are cancelled and their
    		// images cleared first. Otherwise a slow load started for an earlier row could land in
    		// this one.
    		Picasso.with(parent.getContext()).cancelRequest(holder.im1);
    		Picasso.with(parent.getContext()).cancelRequest(holder.im2);
    		Picasso.with(parent.getContext()).cancelRequest(holder.im3);
    		holder.im1.setImageDrawable(null);
    		holder.im2.setImageDrawable(null);
    		holder.im3.setImageDrawable(null);
    		// fcontent2 holds newline-separated file names under
    		// /maintenance/<comid>/<sthreadid>/. The first three fill im1, im2 and im3 in order,
    		// and further names are ignored. Example: "a.jpg\nb.jpg" puts a.jpg in im1 and b.jpg
    		// in im2 and leaves im3 empty. This branch is skipped when the row's threadid is the
    		// literal string "null".
    		if(strDeleted.equals("0") && !((String)mList1.get(positon).get("fcontent2")).isEmpty() && !((String)mList1.get(positon).get("threadid")).equals("null")){
    			String[] f2ary = ((String)mList1.get(positon).get("fcontent2")).split("\n");
    			for(int i=0; i<f2ary.length; i++){
    				if(i==0){
    					Picasso.with(parent.getContext()).load(MyfareStartup.location_str +"/maintenance/"+comid.trim()+"/"+sthreadid+"/"+f2ary[i].trim()).resize(1920, 1080).centerInside().into(holder.im1);
    				}else if(i==1){
    					Picasso.with(parent.getContext()).load(MyfareStartup.location_str +"/maintenance/"+comid.trim()+"/"+sthreadid+"/"+f2ary[i].trim()).resize(1920, 1080).centerInside().into(holder.im2);
    				}else if(i==2){
    					Picasso.with(parent.getContext()).load(MyfareStartup.location_str +"/maintenance/"+comid.trim()+"/"+sthreadid+"/"+f2ary[i].trim()).resize(1920, 1080).centerInside().into(holder.im3);
    				}
    			}
    		}else if(strDeleted.equals("0") && !((String)mList1.get(positon).get("picurl")).isEmpty()){
    			// Fallback when there are no fcontent2 files. Every "../" is removed from picurl
    			// to make it relative to the server root, so "../upload/p.jpg" loads
    			// <location>/upload/p.jpg, and the result is shown only in im3.
    			String removeStr = "";
	            removeStr = ((String)mList1.get(positon).get("picurl")).replace("../","");	    				

    			Picasso.with(parent.getContext()).load(MyfareStartup.location_str +"/"+removeStr.trim()).resize(1920, 1080).centerInside().into(holder.im3);
    		}else{
    			holder.im1.setImageDrawable(null);
    			holder.im2.setImageDrawable(null);
    			holder.im3.setImageDrawable(null);
    		}
    		
    		// Listeners are replaced on every bind, so a recycled row's buttons act on the entry
    		// it now shows and not on the one it showed before.
    		holder.b1.setOnClickListener(
   		        	new ItemButton_Click(positon,(String)mList1.get(positon).get("accesskey"))
     			);

    		holder.b2.setOnClickListener(
   		        	new ItemButton_Click_Del((String)mList1.get(positon).get("author"),sthreadid,(String)mList1.get(positon).get("accesskey"),(String)mList1.get(positon).get("date"))
     			);
        		
    		return v; 
    	}    

    /**
     * Delete action for one entry. The server identifies the entry by author, thread id, accesskey
     * and date together.
     */
    class ItemButton_Click_Del implements View.OnClickListener {
        private String name;
        private String tid;
        private String aid;
        private String sdate;

        ItemButton_Click_Del(String aname,String tkey,String akey,String fdate) {
            this.name=aname;
        	this.tid=tkey;
        	this.aid=akey;
        	this.sdate=fdate;
        }

        public void onClick(View v) {
    		// Each value is trimmed and URL-encoded. The delete request goes through
    		// Myfare_Execurl, and a new get_iintid request restarts the load chain so the list is
    		// redrawn.
    		String cmd_str = MyfareStartup.location_str +"/mobile_and/del_formx_item.php?aname="+URLEncoder.encode(name.trim())+"&akey="+URLEncoder.encode(aid.trim())+"&tkey="+URLEncoder.encode(tid.trim())+"&fdate="+URLEncoder.encode(sdate.trim())+"";    
    		 new Myfare_Execurl(cont).execute(cmd_str);	
    		 new RemoteProc(cont, callback).execute(MyfareStartup.location_str +"/mobile_and/get_iintid.php?iextid="+Uri.encode(uname.trim())+"&passwd="+Uri.encode(Base64.decode(upass.trim())));
        }
    }
    
    /**
     * Opens Myfare_repair_popup_ib for this entry with request code 0. If that screen returns
     * result code 10, onActivityResult reloads the list.
     */
    class ItemButton_Click implements View.OnClickListener {
        private int position;
        private String accesskey;        

        ItemButton_Click(int pos,String accesskey) {
            this.position=pos;
            this.accesskey=accesskey;
        }

        public void onClick(View v) {
           Intent intent = new Intent(Myfare_repair_publist_detail.this,Myfare_repair_popup_ib.class);   
           intent.putExtra("sthreadid", sthreadid);
           intent.putExtra("accesskey", accesskey);
           startActivityForResult(intent, 0);
        }
    } 
    
  	
    }
    
	@Override
	protected void onResume() { 
		super.onResume(); 
		MyfareApp.activityResumed(); 
	} 

	@Override
	protected void onPause() { 
		super.onPause(); 
		MyfareApp.activityPaused(); 
	} 
    
  
    /**
     * Runs one HTTP GET off the UI thread while a horizontal progress dialog is shown, then hands
     * the body to the callback on the UI thread.
     */
    public class RemoteProc extends AsyncTask<String, String, String> {
        private Context context;
        private ProgressDialog mProgressDialog;
        public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
        HttpCallback callback = null;
        public RemoteProc(Context context, HttpCallback callback){
            this.context=context;
            this.callback=callback;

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
        protected String doInBackground(String... sPara) {
        	String strResult =null;
        	DefaultHttpClient client = new DefaultHttpClient();
        	try{
        		HttpGet httpRequest =new HttpGet(sPara[0]);
		        HttpResponse httpResponse = client.execute(httpRequest);
		        // Only a 200 reply produces a body. Any other status, or an exception, leaves the
		        // result null.
		        if(httpResponse.getStatusLine().getStatusCode() == 200){
		            String strRetrun= EntityUtils.toString(httpResponse.getEntity());
		            strResult = strRetrun;
		        }
        	}catch(Exception e){
        		e.printStackTrace();       		
        	}finally{
        		client.getConnectionManager().shutdown();
        	}
            return strResult;
            
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Update progress 
        	mProgressDialog.setProgress(Integer.parseInt(values[0]));


        }

        protected void onPostExecute(String sResult) {
        	try{
        	   mProgressDialog.dismiss();
        	   mProgressDialog =null;
	           // An empty body calls onFail directly. A null result from a failed request makes
	           // equals throw, and the catch routes that to onFail as well.
	           if(!sResult.equals("")){
	           	   callback.OnSuccess(sResult);
	  	       }else{
	  		       callback.onFail();
	           }
	        }catch(Exception e){
	                   	
	        	callback.onFail();
		    }
        }
     }    
    

}
