/*
 * Shows one performance's detail screen in one of two modes, chosen by the cata0 extra. In mode
 * "1", onCreate sends a GET for a detail JSON through RemoteProc. The shared callback dc then
 * fills the price and note texts, starts DownloadImageTask for the picture and fills mList with
 * the dates the list shows. In mode "2", the screen shows the remark and a fixed notice, hides the
 * buy button and queries a search URL whose reply body is never read; the reply's arrival only
 * loads the picture from the link extra or a bundled placeholder. The buy button forwards the
 * fetched source, price and note to Myfare_butler_art_4detail.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_art_3detail extends Activity
{
	public String user_type;
	public String bhp_art_link;
	public String bhp_art_title;
	public String bhp_art_3cata;
	public String bhp_art_date;
	public String bhp_order_week;
	/**
	 * Rows of the date list, each a map with keys time_part, time_range_s and time_range_e;
	 * SpecialAdapter reads it, and each mode "1" reply refills it.
	 */
	private ArrayList<HashMap<String,String>> mList = new ArrayList<HashMap<String,String>>();
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
	private HashMap<String, String> item;
	public String g_remark;
	
	public String g_cata0;
	public String g_cata1;
	public String sTitle;
	/**
	 * Price and note from a mode "1" reply, forwarded by the buy button; they stay null before
	 * that reply is handled and in mode "2".
	 */
	public String pricex,notex;
	
	public String time_part;
	public String time_range_s;
	public String time_range_e;
	public TextView date_dis=null;
	public TextView order_place=null;
	
	/**
	 * Picture URL: the reply's src in mode "1" and the link extra in mode "2"; null until a reply
	 * is handled, and forwarded as art_src.
	 */
	public String src2;

	/**
	 * RemoteProc calls this on the main thread when a request ends; it branches on g_cata0, so
	 * onCreate must set that field before any request can finish.
	 */
	HttpCallback dc = new HttpCallback() {
			
			@Override
			public void onFail() {
				ShowDialog("系統提示","無法連線請確認網路連線!");
			}
			
			@Override
			public void OnSuccess(String rlt) throws JSONException {
				
		     	// Cleared first, so a reply replaces the rows instead of adding to them; in mode
		     	// "2" the list stays empty.
		     	mList.clear();
         
		     	if(g_cata0.equals("1"))
			    {
	   				JSONObject json = new JSONObject(rlt);

	   				// getString throws JSONException when a key is missing, which stops the
	   				// callback at that key.
	   				String sFunc= json.getString("func");
				    
	   				sTitle= json.getString("title");
	   				
				    src2= json.getString("src");
				    pricex= json.getString("price");
				    notex= json.getString("note");
				    
				    //set notice text
				    TextView disable_notice_text=((TextView)findViewById(R.id.main_butler_art_3detail_textView5));
				    disable_notice_text.setText(pricex);
				    
				    disable_notice_text=((TextView)findViewById(R.id.main_butler_art_3detail_textView7));
				    disable_notice_text.setText(notex);
				    
				    //獲取logo pic
			        HashMap<String, String> item2 = new HashMap<String, String>();
			        // The tag holds the source with each "../" removed and then trimmed, e.g.
			        // "../img/a.jpg" becomes "img/a.jpg"; the download itself uses the unchanged
			        // src2.
			        String src3=src2.replace("../", "");
			        
			        ImageView img_mon_id = ((ImageView)findViewById(R.id.main_butler_art_3detail_jpgview1));
			        img_mon_id.setTag(src3.trim());
			        new DownloadImageTask((ImageView) findViewById(R.id.main_butler_art_3detail_jpgview1)).execute(src2);
	   				  
				    // Rows are added only when func is "ibon_detail"; any other func leaves the
				    // list empty after the clear above.
				    if(sFunc.equals("ibon_detail"))
				    {		        	 
				        JSONArray jary = new JSONArray(json.getString("data"));
				        
				        for(int i=0; i<jary.length();i++)
				        {
				            JSONObject jOjc = jary.getJSONObject(i);
				        	
				            item =new HashMap<String,String>();
				            // The adapter binds only time_part to a view; position and link are
				            // kept in the row map.
				            item.put("time_part",jOjc.getString("date"));
				            item.put("time_range_s",jOjc.getString("position"));
				            item.put("time_range_e",jOjc.getString("link"));
				            
				            mList.add(item);
				        }
				        
				        // Needed so the ListView redraws from mList, which was changed in place.
				        mSimpleAdapter.notifyDataSetChanged();
				    }
			    }
			    else if(g_cata0.equals("2"))
			    {
			    	//取得logo pic
			    	if(!bhp_art_link.equals(""))
			        {
				        HashMap<String, String> item2 = new HashMap<String, String>();
				        
				        src2=bhp_art_link;
				        
				        String src3=src2.replace("../", "");
				        
				        ImageView img_mon_id = ((ImageView)findViewById(R.id.main_butler_art_3detail_jpgview1));
				        img_mon_id.setTag(src3.trim());
				        new DownloadImageTask((ImageView) findViewById(R.id.main_butler_art_3detail_jpgview1)).execute(src2);
			        }
			        else
			        {
			        	Bitmap bm = BitmapFactory.decodeResource(getResources(),
			            	R.drawable.noimages_b);
			        	ImageView img_mon_id = ((ImageView)findViewById(R.id.main_butler_art_3detail_jpgview1));
			        	img_mon_id.setImageBitmap(bm);
			        }
			    	
			    	
			    }
		
			}
		};
	
	/**
	 * Reads the extras, sets the mode's texts and the buy button, builds the list, then starts the
	 * request for the chosen mode.
	 */
	protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.main_butler_art_3detail);
      
      //取得登入者狀態
	  SharedPreferences mPrefs = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
	  
	  // Empty when nothing is stored under "uident".
	  user_type = mPrefs.getString("uident", "");
	  
      Intent intent = getIntent();
      bhp_art_title = (String) intent.getExtras().get("art_title2"); 
      bhp_art_link= (String) intent.getExtras().get("art_link2");
      bhp_art_date = (String) intent.getExtras().get("art_date2");
      bhp_art_3cata = (String) intent.getExtras().get("art_3cata");
      // The cata0 extra must be present because the equals calls below throw on null. A value
      // other than "1" or "2" shows the buy button but starts no request.
      g_cata0 = (String) intent.getExtras().get("cata0");
      
      if(g_cata0.equals("2"))
      {
	      g_cata1 = (String) intent.getExtras().get("cata1"); 
	      g_remark = (String) intent.getExtras().get("remark"); 
	      ((TextView)findViewById(R.id.main_butler_art_3detail_textView7)).setText(g_remark);
	      ((TextView)findViewById(R.id.main_butler_art_3detail_textView4)).setText("購票資訊：");
	      ((TextView)findViewById(R.id.main_butler_art_3detail_textView5)).setText("-詳情洽文化部官方網站-");
	      
	      Button btn_buy = ((Button)findViewById(R.id.main_butler_art_3detail_btn1));
	      // Hidden and disabled together, so in mode "2" the button neither shows nor responds.
	      btn_buy.setVisibility(View.GONE);
	      btn_buy.setEnabled(false);
      }
      else
      {
    	  ((TextView)findViewById(R.id.main_butler_art_3detail_textView4)).setText("票價(NTD)：");
    	  
    	  Button btn_buy = ((Button)findViewById(R.id.main_butler_art_3detail_btn1));
	      btn_buy.setVisibility(View.VISIBLE);  
	      btn_buy.setEnabled(true);
      }
      mListView= (ListView) findViewById(R.id.main_butler_art_3detail_listview1);
      
      LayoutInflater inflater = LayoutInflater.from(this);
      // Added before setAdapter, which older Android versions require for header views; the
      // ListView counts it as position 0, while SpecialAdapter still numbers its own rows from 0.
      mListView.addHeaderView(inflater.inflate(R.layout.main_butler_art_3detail_list_title, null));
      
      ((TextView)findViewById(R.id.main_butler_art_3detail_textView2)).setText(bhp_art_3cata);
      
      //titile
      ((TextView)findViewById(R.id.main_butler_art_3detail_textView3)).setText(bhp_art_title);
      
      // Binds only time_part of each row to the first text view of the row layout.
      mSimpleAdapter = new SpecialAdapter(this,mList,R.layout.main_butler_hsr_time,
            new String[] {"time_part"}, 
            new int[] {R.id.main_butler_hsr_time_list_textView1});
	  
      mListView.setItemsCanFocus(true);
      mListView.setAdapter(mSimpleAdapter);
      mListView.setTextFilterEnabled(true);

      //取得資料
      if(g_cata0.equals("1"))
      {
	      RemoteProc proc = new RemoteProc(this,dc);
			  
		  if(!bhp_art_link.equals(""))	
		  {
		      // Uri.encode percent-escapes the link so it stays one query value, e.g. a space
		      // becomes %20.
		      proc.execute(MyfareStartup.location_str+"/mobile_and/get_ibon_detail.php?link="+Uri.encode(bhp_art_link));
		      getData(MyfareStartup.location_str+"/mobile_and/get_ibon_detail.php?link="+Uri.encode(bhp_art_link));
		  }
      }
      else if(g_cata0.equals("2"))
      {
    	  String encTitle;
    	  
    	  try {
				// URLEncoder turns a space into "+", unlike Uri.encode above, e.g. "A B" becomes
				// "A+B".
				encTitle=URLEncoder.encode(bhp_art_title,"utf-8");
			
			
			    getData(Myfare_loadpicture_2cata.culture_str+"/frontsite/trans/SearchShowAction.do?method=doFindTypeJ&category="+g_cata1+"&keyword="+encTitle);
			  } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
      }
      
      Button btn_sel = ((Button)findViewById(R.id.main_butler_art_3detail_btn1));
      btn_sel.setOnClickListener(new View.OnClickListener() 
      {
    	public void onClick(View v) 
    	{
	    	   // Passes the values gathered so far; in mode "1", src2, pricex and notex are still
	    	   // null if the button is tapped before the reply is handled.
	    	   Intent intent = new Intent(Myfare_butler_art_3detail.this,Myfare_butler_art_4detail.class);
  	    	   
  	    	   intent.putExtra("art_title", bhp_art_title);
  	    	   intent.putExtra("art_link", bhp_art_link); 
  	    	   intent.putExtra("art_date", bhp_art_date); 
  	    	   intent.putExtra("art_3cata", bhp_art_3cata); 
  	    	   intent.putExtra("art_src", src2); 
  	    	   intent.putExtra("art_price", pricex); 
  	    	   intent.putExtra("art_note", notex); 
  	    	   
  	    	   //開啟
  	    	   Myfare_butler_art_3detail.this.startActivityForResult(intent,0);
    	}

      });
      
	}

	/**
	 * Each call creates a new RemoteProc because an AsyncTask instance can run only once.
	 */
	public void getData(String url)
	{
		 RemoteProc proc = new RemoteProc(this,dc);
		 proc.execute(url);
	}
	/**
	 * Shows a one-button alert whose button only closes it; any exception while building or
	 * showing it is swallowed, and then nothing is shown.
	 */
	public void ShowDialog(String title,String msg)
	{
		try {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    
		    builder.setTitle(title.toString());
		    builder.setMessage(msg.toString());
		    builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {

		            return;

		        }
		    });

		    builder.show();
		 }
		 catch (Exception e) 
		 {
		 }
	}
	
	@Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
            super.onActivityResult( requestCode, resultCode, data );
    }
	
	/**
	 * SimpleAdapter over mList; getView returns the view that SimpleAdapter binds, unchanged.
	 */
	public class SpecialAdapter extends SimpleAdapter {
	     private int[] colors = new int[] { 0x000000FF, 0xD00000FF };
	    
	     public SpecialAdapter(Context context,List<HashMap<String, String>> items, 
	    		 int resource, String[] from, int[] to) {
	         super(context, items, resource, from, to);
	     }
	     
	     @Override
	     public View getView(int position, View convertView, ViewGroup parent) {
	      View view = super.getView(position, convertView, parent);
	      
	      HashMap<String, String> map = mList.get(position);
	      
	      return view;
	     }
	}
	
	/**
	 * Runs one GET per instance: the progress dialog shows before the call, the body is read off
	 * the main thread, and the callback runs on the main thread after the dialog is dismissed.
	 */
	public class RemoteProc extends AsyncTask<String, String, String>
	{
	    private Context context;
	    
	    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	    private ProgressDialog mProgressDialog;
	    
	    HttpCallback dc = null;
	    
	    public RemoteProc(Context context,HttpCallback callback) 
	    {
	        this.context = context;
	        this.dc = callback;

			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);

			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Back-key cancelling only closes the dialog; the request keeps running and the
			// callback still fires.
			mProgressDialog.setCancelable(true);	    
	    
	    }

	    @Override
        protected void onPreExecute() 
        {
                super.onPreExecute();

                mProgressDialog.show();
        }
	    
	    protected String doInBackground(String... page) 
	    {
	    		String json = null;
	    		
	    		// The URL is trimmed so spaces at either end do not reach HttpGet.
	    		HttpGet httpget = new HttpGet(page[0].trim()); 
	    		
	    		Log.d("DEBUG",page[0].trim());
	    		
	        	DefaultHttpClient httpclient = new DefaultHttpClient();
	        	try
	        	{
	        	      
	        	      // Execute the GET call and obtain the response
	        	      HttpResponse getResponse = httpclient.execute(httpget);
	        	      HttpEntity responseEntity = getResponse.getEntity();
	        	      
	        	      // Any status but 200 leaves json null, as does any exception, so the caller
	        	      // cannot tell these cases apart.
	        	      if (getResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
	        	      {
	        	           json = EntityUtils.toString(responseEntity);
	        	      }
	        	      
	        	}
	        	catch(Exception e)
	        	{
	        		e.printStackTrace();
	        	}   	        	
	        	finally
	        	{
	        		// Runs in finally so the client's connections are released whether the call
	        		// succeeded or threw.
	        		httpclient.getConnectionManager().shutdown();
	        	}

	        	return json;
	    }

	    @Override
        protected void onProgressUpdate(String... progress) 
        {
	    	mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }
	    
	    @Override
        protected void onPostExecute(String result) 
        {
           // dismiss the dialog once the request has finished
          
           try
           {
        	   // Wrapped in try because dismiss can throw once the activity's window is gone; the
        	   // reply is still handed on below.
        	   mProgressDialog.dismiss(); 
        	   mProgressDialog = null;
           }
           catch(Exception e)
           {
          	
           }
           
           // Any non-JSON exception from the callbacks, including one from onFail, is swallowed
           // here.
           try
           {
        	   // Only a non-empty body reaches OnSuccess, and a null or empty body calls onFail. A
        	   // JSONException from OnSuccess is only printed, and views set before the error keep
        	   // their new values.
        	   if(result != null && !result.equals(""))
        	   {
        		    try {
						dc.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}      		  
        	   }
        	   else
        	   {
        		   dc.onFail();
        	   }
           }
           catch(Exception e)
           {
           }       
        
	    }   
	    
	}

	 public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		    
		    ImageView bmImage;

		    public DownloadImageTask(ImageView bmImage) {
		        this.bmImage = bmImage;
		    }

		    /**
		     * Returns null when the URL cannot be opened or read; decodeStream also gives null for
		     * data that is not a decodable image.
		     */
		    protected Bitmap doInBackground(String... urls) {
		        String urldisplay = urls[0];
		        Bitmap mIcon11 = null;
		        
		        try {
		            InputStream in = new URL(urldisplay).openStream();
		            try {
		                mIcon11 = BitmapFactory.decodeStream(in);
		            } finally {
		                // Closed in finally so the stream is released even when decoding throws.
		                in.close();
		            }
		        } catch (Exception e) {
		            Log.e("Error", String.valueOf(e.getMessage()));
		            e.printStackTrace();
		        }
		        
		        return mIcon11;
		    }

		    protected void onPostExecute(Bitmap result)
		    {
		        try
		        {
		        	// A null result clears the picture.
		        	bmImage.setImageBitmap(result);    
		        }
		        catch(Exception e)
		        {
		        	
		        }
		    }
	 }	
}
