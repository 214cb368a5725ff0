/*
 * Loads the community's fleets from taxi_special_convoys.php into a list, lets the user tap one,
 * and forwards the weekdays, time and chosen fleet to the tag screen that sends the booking.
 * onCreate starts the fetch through RemoteProc, whose callback fills mList and refreshes the
 * adapter on the UI thread. The button checks that a fleet was picked before starting the next
 * screen. When that screen returns result 2, this screen finishes and passes 2 on to its own
 * caller.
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

public class Myfare_butler_callcar_period_team extends Activity {
	public String user_type;
	public String choice_week;
	public String choice_time;
	public String station;
	public String comid;
	private HashMap<String, String> item;
	/**
	 * Backing rows for the adapter, each with one "car_name" key; filled only by the callback dc.
	 */
	private ArrayList<HashMap<String,String>> mList = new ArrayList<HashMap<String,String>>();
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
	/**
	 * Empty until a row is tapped; the button refuses to continue while it is empty.
	 */
	public String car_name="";
	public TextView text_date =null;
	public TextView text_car_name =null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_callcar_period_team);
		SharedPreferences settings= getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		this.user_type=settings.getString("uident","");
		this.comid=settings.getString("comid","");
		Intent it = this.getIntent();
        this.choice_time = (String) it.getExtras().get("choice_time");
        this.choice_week = (String) it.getExtras().get("choice_week");
        this.text_date=(TextView)findViewById(R.id.main_butler_callcar_period_team_textView2);
        this.text_date.setText(this.choice_week);
		// comid is appended without URL encoding.
		String url = MyfareStartup.location_str+"/mobile_and/taxi_special_convoys.php?comid="+this.comid;
		// The request starts before the adapter exists; its result arrives on the UI thread after
		// onCreate returns, by which time mSimpleAdapter is set.
		getData(url);		
		mListView = (ListView) findViewById(R.id.main_butler_callcar_period_team_listview1);
		// The header takes list position 0, so getItemAtPosition(1) returns mList row 0. Tapping
		// the header returns null, and the resulting exception is swallowed, so the tap is
		// ignored.
		mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_butler_callcar_period_team_list_title, null));				
		mSimpleAdapter = new SpecialAdapter(this,mList,R.layout.main_butler_callcar_period_team_list,new String[]  
	      {"car_name"},new int[] {R.id.main_butler_callcar_period_team_list_textView1});	      
		mListView.setItemsCanFocus(true);
	    mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);  			
		mListView.setOnItemClickListener( new AdapterView.OnItemClickListener(){ 
        public void onItemClick(AdapterView<?> parent,View view, int position,long id) {
	    	try{	
	    	HashMap<String, String> map =(HashMap<String, String>)parent.getItemAtPosition(position);
	    	car_name = map.get("car_name");
            text_car_name=(TextView)findViewById(R.id.main_butler_callcar_period_team_textView4);
            text_car_name.setText(car_name);
	    	}catch(Exception e){
	    		
	    	}	
        }
        }); 		
		ImageButton ib1 = (ImageButton)findViewById(R.id.main_butler_callcar_period_team_imbtn1);  
		ib1.setOnClickListener(new ImageButton.OnClickListener(){						 
        	public void onClick(View v) {  
        		// An empty name means no row has been tapped yet.
        		if(car_name.equals("") || car_name.equals(null)){
        			ShowDialog("系統提示","未選擇車隊!");
        		}else{
        		  Intent intent = new Intent();
			  	   intent.setClass(Myfare_butler_callcar_period_team.this, Myfare_butler_callcar_period_tag.class);
			  	   intent.putExtra("choice_time",choice_time);
			  	   intent.putExtra("choice_car_name",car_name);
			  	   intent.putExtra("choice_week",choice_week);
			  	   // Request code 0; a result of 2 from the tag screen is handled in
			  	   // onActivityResult.
			  	   startActivityForResult(intent, 0);
        		}
        	}  
        });		
    }
	
	public class SpecialAdapter extends SimpleAdapter { 
	    private int[] colors = new int[] { 0xff, 0xd00000ff};

	    public SpecialAdapter(Context context,  
	            List<HashMap<String,String>> items, int resource,  
	            String[] from, int[] to ) { 
	    	        super( context,items, resource, from, to); 
	    } 
	  
	    /**
	     * position here is already counted without the header, so it matches mList indices.
	     */
	    public View getView( int position, View convertView, ViewGroup parent ) { 
	 
	        View mView = super.getView( position, convertView, parent ); 
	        HashMap<String, String> map = mList.get( position ); 
	        return mView; 
	    } 
	 
	}
	
	public void getData(String url){
		// A new task per call, since each AsyncTask can execute only once.
		RemoteProc rp = new RemoteProc(this, dc);
		rp.execute(new String[] {url});		
	}
	HttpCallback dc = new HttpCallback() {
		
		@Override
		public void OnSuccess(String response) throws JSONException {
			// Clearing comes first, so a response with another func, or one that fails to parse,
			// leaves the old rows gone.
			mList.clear();
				JSONObject jsonObject = new JSONObject(response);		
				String func = jsonObject.getString("func");				
				// Only a response whose func is "order_detail" fills the list; any other func
				// leaves it empty and does not refresh the view.
				if (func.equals("order_detail")) {
					// getString returns text for either a nested array or a string holding one,
					// and both are parsed here.
					JSONArray jArray = new JSONArray(jsonObject.getString("data"));	
					for (int i=0;i<jArray.length();i++)			
			  		{
						JSONObject jObject = jArray.getJSONObject(i);						
			  	        item = new HashMap<String,String>();
			  	        // A row with no car_name throws JSONException and stops the loop, leaving
			  	        // the earlier rows in mList.
			  	        item.put("car_name", jObject.getString("car_name"));		  
			  	        mList.add(item);	
			  	    }
					mSimpleAdapter.notifyDataSetChanged();
				}
		}
		
		@Override
		public void onFail() {
			ShowDialog("系統提示", "無法連線請確認網路連線!");
		}
		
	};
			
	public class RemoteProc extends AsyncTask<String, String, String> { 
        public static final int DIALOG_DOWNLOAD_PROGRESS = 0; 

        private ProgressDialog mProgressDialog; 
	    HttpCallback dc = null;
	    private Context context;

        public RemoteProc(Context context,HttpCallback dc) { 
        	this.context = context;
        	this.dc = dc;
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
        protected String doInBackground(String... path) { 
        	String strRet = null;
            String url=path[0].trim();
            HttpGet httpRequest = new HttpGet(url);
            DefaultHttpClient httpClient=new DefaultHttpClient();
            try{
               HttpResponse httpResponse=httpClient.execute(httpRequest);
               if(httpResponse.getStatusLine().getStatusCode()==200){
                   strRet=EntityUtils.toString(httpResponse.getEntity());
               }               
            }catch(Exception e){
            	e.printStackTrace();
            }finally{
            	httpClient.getConnectionManager().shutdown();
            } 
			return strRet;
        } 
  
        @Override 
        protected void onProgressUpdate(String... progress) { 
            mProgressDialog.setProgress(Integer.parseInt(progress[0])); 
        } 
  
        @Override 
        protected void onPostExecute(String result) {
        	try{
	    		mProgressDialog.dismiss(); 
	    		mProgressDialog=null;
        	}catch(Exception e){
        		
        	}
	    	try{	
	    		if(!result.equals("")){
	    			try {
				     		  dc.OnSuccess(result);
				        } catch (JSONException e) {
				        		e.printStackTrace();
				        		// Refreshes the view so it shows whatever rows the callback added
				        		// before the error.
				        		mSimpleAdapter.notifyDataSetChanged();
				        		dc.onFail();
				        }
		    	   }else{
		    		   dc.onFail();		    	   	   
		    	  }
	    	  }catch(Exception e){
	    		  dc.onFail();
	    	  }
        } 
  
    
     }
	
	public void ShowDialog(String title, String Message){
    	try{	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title.toString());
        builder.setMessage(Message.toString());
        builder.setPositiveButton("確定", 
        new DialogInterface.OnClickListener(){       	
        	public void onClick(DialogInterface dialoginterface, int i){       		
        	}
        });
        builder.show();
    	}catch(Exception e){}
    }
	
	@Override	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 2 means the booking went through, so this screen closes too and passes 2 up the
        // chain.
        if(resultCode == 2){
        	setResult(2);
        	finish();
        }	
  	}     

}
