/*
 * Shows one movie whose details arrive as intent extras and, when the button is pressed, confirms
 * with a dialog and forwards the same eight extras to Myfare_butler_movie_2a4docket. A GET request
 * can be run through the inner RemoteProc task, which fetches the body off the main thread and
 * hands it to the dc callback. The callback parses an order_detail JSON reply into mList rows and
 * notifies the list adapter, or reports a failed fetch through ShowDialog. mList is shared by the
 * callback and SpecialAdapter, and onPostExecute runs the callback on the UI thread.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_movie_2a3docket extends Activity {
	
	public String bhd_order_date, train_num, train_time, train_time_range, bhd_order_train_num, 
			bhd_order_place1, bhd_order_place2;
	/**
	 * Movie details copied from the incoming intent in onCreate and passed on unchanged to the
	 * next screen.
	 */
	public String bhp_title_CN, bhp_title_EN, bhp_director, bhp_actors, bhp_src2, bhp_type, bhp_length, bhp_content;
	public String bhp_art_cata , bhp_art_title , bhp_art_pos , bhp_art_src , bhp_art_note , bhp_art_price , 
	bhp_art_link , bhp_art_date, bhp_art_showlink, bhp_art_showdate;
	
	private ListView mListView;
	/**
	 * Rows built by dc, one map per train entry with the keys train_num, train_time_range and
	 * train_time; emptied at the start of each successful reply.
	 */
	private ArrayList<HashMap<String, String>> mList;
	private HashMap<String, String> item;
	private SpecialAdapter mSimpleAdapter;
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.main_butler_movie_2a3docket);  
		// Created before any request can finish, so that OnSuccess always has a list to clear and
		// fill.
		mList = new ArrayList<HashMap<String, String>>(); 
		
	    /* === 取得傳入值 Starting === */	  
		  Intent intent = getIntent();
          // Each extra is read through getExtras(), so the activity must be started with a bundle;
          // a key that is absent just leaves its field null.
          bhp_title_CN = (String) intent.getExtras().get("title_CN");
          bhp_title_EN = (String) intent.getExtras().get("title_EN");
          bhp_director = (String) intent.getExtras().get("director");
          bhp_actors = (String) intent.getExtras().get("actors");
          bhp_src2 = (String) intent.getExtras().get("src2");
          bhp_type = (String) intent.getExtras().get("type");
          bhp_length = (String) intent.getExtras().get("length");
          bhp_content = (String) intent.getExtras().get("content");
		/* === 取得傳入值  End === */		
		
	  /* === 開始轉頁 Start === */
	  
        Button btn1 = (Button) this.findViewById(R.id.main_butler_hsr_docket_btn1); 
        btn1.setOnClickListener(        
            new Button.OnClickListener(){  
                @Override  
                public void onClick(View v) {
                	  // The dialog offers only OK, and the move to the next screen happens inside
                	  // its click handler rather than on the button press itself.
                	  new AlertDialog.Builder(Myfare_butler_movie_2a3docket.this).setTitle("系統提示:").
                 	 setMessage("即將前往訂票官網！").setPositiveButton("OK", 
                              new DialogInterface.OnClickListener() {  
                                  public void onClick(DialogInterface dialog, int whichButton) { 
                                	  
                                	        Intent intent = new Intent(Myfare_butler_movie_2a3docket.this, Myfare_butler_movie_2a4docket.class);  
                         	            intent.putExtra("title_CN",bhp_title_CN);
                         	            intent.putExtra("title_EN",bhp_title_EN);
                         	            intent.putExtra("director",bhp_director); 
                         	            intent.putExtra("actors",bhp_actors); 
                         	            intent.putExtra("src2",bhp_src2); 
                         	            intent.putExtra("type",bhp_type); 
                         	            intent.putExtra("length",bhp_length); 
                         	            intent.putExtra("content",bhp_content); 
                                        // Request code 0 is passed; onActivityResult does nothing
                                        // with the result beyond the default handling.
                                        startActivityForResult(intent, 0); 
                                       
                                  }  
                              }).show();  
                }  
            }  
        ); 
      /* === 開始轉頁 End === */
	}
	
	// 取得網址
  public void getData(String url){
    // A new task is made for each call because an AsyncTask instance can be executed only once.
    new RemoteProc(this, dc).execute (url); 
  }
  
//  接連回傳值
  HttpCallback dc = new HttpCallback() {
  	@Override
  	public void OnSuccess(String result) throws JSONException {
  		
  		mList.clear();
  	   	JSONObject jsonObject= new JSONObject(result); 
  	   	 // A reply whose func is anything other than order_detail leaves mList empty, since it was
  	   	 // cleared above.
  	   	 if (jsonObject.getString("func").equals("order_detail")){ 
 	      // data is fetched with getString and parsed again as an array; getString also returns
 	      // the text of a nested array, so either form parses.
 	      JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
 	      for (int i=0;i<jsonArray.length();i++){
 	           JSONObject train = jsonArray.getJSONObject(i);
  	       item = new HashMap<String, String>();
  	       // getString throws JSONException when an entry lacks a key, which stops the loop and
  	       // keeps the rows added so far in mList.
  	       item.put("train_num"  , train.getString("train_num")  );  
  	       item.put("train_time_range"  , train.getString("train_time_range")  );  
  	       item.put("train_time", train.getString("train_time"));  
           mList.add(item);
 	      }
 	      mSimpleAdapter.notifyDataSetChanged();

  	  } 
  	} 
  	
  	@Override
  	public void onFail() { 
  		ShowDialog("系統提示","無法連線請確認網路連線!"); 
  	}
  }; 
  
  protected Activity getContext()   
  {   
          return null;    
  } 
  

  public void ShowDialog(String title,String msg){
    // Any exception while building or showing the dialog is swallowed, so the caller continues.
    try{
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title.toString());
        dialog.setMessage(msg.toString());
        dialog.setPositiveButton("確定",
        new DialogInterface.OnClickListener(){
          public void onClick(DialogInterface dialog,int i){ 
         	 
          }
      });
      dialog.show(); 
    }catch(Exception e){
    	
    }
  } 
  
//  回上一頁
  @Override  
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
      super.onActivityResult(requestCode, resultCode, data);   
  } 

// 進度函式
  public class RemoteProc extends AsyncTask<String, String, String> {
    
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    HttpCallback dc = null;
    private Context context;
    
    private ProgressDialog mProgressDialog;

    /**
     * The dialog is built here with the given context, shown in onPreExecute and dismissed in
     * onPostExecute.
     */
    public RemoteProc (Context context, HttpCallback dc) {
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
    protected String doInBackground(String... f_url) { 
      String url = f_url[0]; 
      HttpGet getRequest = new HttpGet(url.trim());
      DefaultHttpClient client = new DefaultHttpClient();
      
      HttpResponse getResponse;
      String result = null;
      try{
        getResponse = client.execute(getRequest);
        final int statusCode = getResponse.getStatusLine().getStatusCode(); 
        // Only a 200 status yields a body; any other status, or an exception, leaves result null.
        if (statusCode == HttpStatus.SC_OK)
        {
          result = EntityUtils.toString(getResponse.getEntity());
        }
      }catch (Exception e) { 
        e.printStackTrace();
      } finally {
        // Shutting down the connection manager in finally releases the client's connections on
        // every path.
        client.getConnectionManager().shutdown();
      } 
      return result; 
    }
  
    @Override
    protected void onProgressUpdate(String... values) { 
      // values[0] must be an integer in text form; the dialog's maximum is 100.
      mProgressDialog.setProgress(Integer.parseInt(values[0]));
    }

    @Override
    protected void onPostExecute(String result) {
		try{
    	// Errors while dismissing are ignored so that the callback below still runs.
    	mProgressDialog.dismiss(); 
    	mProgressDialog = null;
		} catch (Exception e) { 
		} 
      try{
    	  // A null result makes equals throw, which the outer catch turns into onFail, so both
    	  // null and an empty body end in onFail. A JSONException from OnSuccess is only printed,
    	  // while any other exception from it also leads to onFail.
    	  if(!result.equals(""))
    	  try {
			dc.OnSuccess(result);
      } catch (JSONException e) { 
			e.printStackTrace();
      } 
		else
		    dc.onFail();
      }catch(Exception e){	  
        dc.onFail();
      }
    } 
  }
  
public class SpecialAdapter extends SimpleAdapter {
	
	private int[] colors = new int[] { 0x000000FF, 0xD00000FF };
	 
	public SpecialAdapter(Context context, List<HashMap<String, String>> data, int resource,  
	String[] from, int[] to) {  	
     
		super(context, data, resource, from, to);  			
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		
		// SimpleAdapter binds the row itself; the lookup in mList by position does not change the
		// view returned.
		View view = super.getView(position, convertView, parent);
	    
		HashMap<String, String> map = mList.get(position);
	    
		return view;
	} 
}
}
