/*
 * Shows mail items fetched from a server for one community and item type, and lets the user filter
 * them by a prefix of the household id or receiver, tick several, and open a detail screen for the
 * ticked ones. onCreate builds the list with a header row and starts a RemoteProc GET, which runs
 * the request off the UI thread and passes the body to the callback dc. dc parses the JSON into
 * mList and array_sort and refreshes the adapter. Typing rebuilds array_sort from mList and swaps
 * in a new myAdapter. The submit button reads the ListView's checked positions, shifted by one for
 * the header, against array_sort. A result code of 2 from the detail screen is passed back and
 * closes this screen too.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_mail_deliver_all extends Activity implements AdapterView.OnItemClickListener{
    
    public  Context cont;
    /**
     * Community id from the "icomid" extra, sent in the query string; an "iintid" reply can
     * overwrite it.
     */
    public  String comid;
    /**
     * Item type from the "iptype" extra, sent as the ptype query parameter on both fetch URLs.
     */
    public  String iptype;
    public  String iintid;
    /**
     * Household id taken from an "iintid" reply and used to build the second fetch URL.
     */
    public  String ihid;
    
    public  String extcode;
    public  String ptype;
    public  String intcode;  
    public  String receiver;  
    public  String rec_datetime; 
    public int threadid; 
    private ListView mListView;
    private myAdapter mSimpleAdapter;
    /**
     * Every row from the last fetch; after a fetch, array_sort holds the same map objects, and
     * filtering only ever narrows array_sort.
     */
    private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
    private HashMap<String,String> item;
	private EditText et;
    /**
     * Last stored row count, set by submit and by the fetch callback; the checkbox-clearing loops
     * walk ListView positions 1..count.
     */
    int count;
    int textlength=0;
    /**
     * Rows currently shown and the list that submit indexes into, so its order must match the
     * adapter on screen.
     */
    private ArrayList<HashMap<String, String>> array_sort=new ArrayList<HashMap<String,String>>();
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.main_mail_deliver_all); 
                   
            cont=this;
            et = (EditText) findViewById(R.id.main_mail_deliver_all_EditText1);
            final Intent intent = this.getIntent();
            // getExtras() must be non-null and both extras must be strings; a null value makes the
            // trim() calls below throw.
            comid = (String)intent.getExtras().get("icomid");  
            iptype = (String)intent.getExtras().get("iptype");  
            
            mListView = (ListView) findViewById(R.id.main_mail_deliver_all_listview1);      
            LayoutInflater inflater=LayoutInflater.from(this);  
            // The header takes ListView position 0, so data row n sits at position n+1; every
            // position-to-row conversion below subtracts one.
            mListView.addHeaderView(inflater.inflate(R.layout.main_mail_deliver_all_list_title,null));  //標題
            // Starts bound to the still-empty mList; the from/to arrays are passed on, but
            // myAdapter.getView fills the row views itself.
            mSimpleAdapter = new myAdapter(this, mList,
                            R.layout.main_mail_deliver_all_list,
                            new String[] { "extcode", "rec_datetime", "hid_rec", "ptype", "intcode"}, 
                            new int[] { R.id.main_mail_deliver_all_list_textView1, 
            				        R.id.main_mail_deliver_all_list_textView2, 
            				        R.id.main_mail_deliver_all_list_textView3, 
            				        R.id.main_mail_deliver_all_list_textView4, 
            				        R.id.main_mail_deliver_all_list_textView5});
            
            mListView.setItemsCanFocus(true);
            mListView.setAdapter(mSimpleAdapter);
            mListView.setTextFilterEnabled(true);
			// Multiple choice makes the ListView track checked positions itself; submit reads that
			// state, not the adapter's map.
			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);   
            mListView.setOnItemClickListener(this);  
            // For example, comid "12" and iptype "3" request
            // get_mail_deliver_all.php?comid=12&ptype=3 under MyfareStartup.location_str.
            getData(MyfareStartup.location_str+"/mobile_and/get_mail_deliver_all.php?comid="+comid.trim()+"&ptype="+iptype.trim()); //連到伺服器抓取郵件資料
           
          //EditText 輸入字串的變化狀態
			et.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
							    
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count)
				{					
					//依輸入的字串過濾住戶或收件人開頭相同的郵件
					textlength = et.getText().length(); 
					// Rebuilt from scratch on every change. With empty text, textlength is 0 and
					// subSequence(0,0) gives "", which every row matches, so the full list
					// returns.
					array_sort.clear();
			        for (int i = 0; i < mList.size(); i++) {
			        	HashMap<String, String> stringMap=mList.get(i);
			        	// Both values come from JSONObject.getString in dc, so they are non-null
			        	// strings.
			        	String str1=stringMap.get("hid_r");
			        	String str2=stringMap.get("receiver");
			        	// The branches make sure subSequence is only called on a string at least
			        	// textlength long. Example: hid_r "A12" (3 chars), receiver "Wang" (4
			        	// chars), typed "Wan" (3) checks both fields, while typed "Wang" (4) falls
			        	// to the receiver-only branch.
			        	if(str1.length() > str2.length()){ // 比較字串長度			        		
			        		if(textlength <= str2.length()){ 
			        			if (et.getText().toString().equalsIgnoreCase((String)mList.get(i).get("hid_r").subSequence(0, textlength)) ||   // 比較字串的前幾個是否相同_hid_r
			        					et.getText().toString().equalsIgnoreCase((String)mList.get(i).get("receiver").subSequence(0, textlength))){ // 比較字串的前幾個是否相同_receiver
			        				array_sort.add(mList.get(i));   // 把比對到的資料放到array裡面
			        			}
			        		}else if(textlength <= str1.length()){
			        			if (et.getText().toString().equalsIgnoreCase((String)mList.get(i).get("hid_r").subSequence(0, textlength))){  // 比較字串的前幾個是否相同_hid_r
			        				array_sort.add(mList.get(i));   // 把比對到的資料放到array裡面
			        			}
			        		}		        		
			        	}else if(str1.length() < str2.length()){
			        		if(textlength <= str1.length()){			        			
			        			if (et.getText().toString().equalsIgnoreCase((String)mList.get(i).get("hid_r").subSequence(0, textlength)) ||   // 比較字串的前幾個是否相同		        					
			        					et.getText().toString().equalsIgnoreCase((String)mList.get(i).get("receiver").subSequence(0, textlength))
			        					){      // 比較字串的前幾個是否相同
			        				array_sort.add(mList.get(i));   // 把比對到的資料放到array裡面
			        			}
			        		}else if(textlength <= str2.length()){
			        			if (et.getText().toString().equalsIgnoreCase((String)mList.get(i).get("receiver").subSequence(0, textlength)) // 比較字串的前幾個是否相同
			        					){ 
			        				array_sort.add(mList.get(i));   // 把比對到的資料放到array裡面
			        			}
			        		}		        	
			        	}else{
			        		if(textlength <= str1.length()){
			        			if (et.getText().toString().equalsIgnoreCase((String)mList.get(i).get("hid_r").subSequence(0, textlength)) || 
			        				et.getText().toString().equalsIgnoreCase((String)mList.get(i).get("receiver").subSequence(0, textlength))){   // 比較字串的前幾個是否相同
			        				array_sort.add(mList.get(i));   // 把比對到的資料放到array裡面
			        			}
			        		}
			        	}		        	
			        }
			        // A new adapter over array_sort starts with a map that is all false, so ticks
			        // drawn before the filter are not carried over.
			        mSimpleAdapter = new myAdapter(cont, array_sort,
							R.layout.main_mail_deliver_all_list,
							new String[] { "extcode", "rec_datetime", "hid_rec", "ptype",
									"intcode"}, new int[] { R.id.main_mail_deliver_all_list_textView1,
							R.id.main_mail_deliver_all_list_textView2, R.id.main_mail_deliver_all_list_textView3,
							R.id.main_mail_deliver_all_list_textView4, R.id.main_mail_deliver_all_list_textView5});					       
	                mListView.setAdapter(mSimpleAdapter);		
					// count here is the value stored by the last submit or fetch, not the size of
					// the new filtered list.
					for (int i = 1;i<= count;i++) { // 清除CheckBox選項
					mListView.setItemChecked(i, false);
					}
				}
			});
            
            Button btnSubmit = (Button) findViewById(R.id.main_mail_deliver_all_sure_button);   //確定按鈕  
		    btnSubmit.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
				// Set when any checked row's receiver differs from the first checked row's
				// receiver, which blocks navigation below.
				boolean all_ptype_receiver = false;  
				String str_extcode = "";
				String str_all_ptype = "";
				String str_tmp = "";  
				 int j=0;
				 // getCount counts data rows only, so ListView positions 1..count map to
				 // array_sort indexes 0..count-1.
				 count = mSimpleAdapter.getCount(); //取總長度
				 for (int i = 1; i<= count; i++) {				 
					 if (mListView.isItemChecked(i)) { 
                        
						 if (j != 0)  {
							 str_extcode = str_extcode + ",";
							 str_all_ptype = str_all_ptype + ","; 
                       	 	// Tabs are removed from both sides, so receivers that differ only by
                       	 	// tab characters count as the same.
                       	 	if (!array_sort.get(i-1).get("receiver").replace("\t","").equals(str_tmp)){
                       	 		all_ptype_receiver = true;
                       	 	}
	                     } else if (j == 0) {
	                        		 
	                         str_tmp = array_sort.get(i-1).get("receiver").replace("\t",""); 
	                     }
						 
						 // Builds quoted, comma-separated lists. For example, checked rows with
						 // extcodes A1 and B2 and type codes 1 and 4 give "'A1','B2'" and
						 // "'1','4'".
						 str_extcode = str_extcode + "'" + array_sort.get(i-1).get("extcode")+ "'";
						 str_all_ptype = str_all_ptype + "'" + array_sort.get(i-1).get("ptype_num")+ "'";
						 j++;
					 }
				 }
				
                if (all_ptype_receiver==true) {
	                   AlertDialog.Builder b = new  AlertDialog.Builder(Myfare_mail_deliver_all.this);
		               b.setMessage("您的郵件收件人必須為同一個人!");
		               b.setNegativeButton("確定", new DialogInterface.OnClickListener() {
				                @Override
					    public void onClick(DialogInterface dialog, int which) {
					    }
				       });
		               b.show();
                	} else {
                // j counts the checked rows; zero shows the nothing-selected dialog instead of
                // opening the detail screen.
                if (j!=0) {
				    	Intent intent1 = new Intent(Myfare_mail_deliver_all.this,Myfare_mail_deliver_detail_all.class); //開啟郵件明細頁	
				    	intent1.putExtra("extcode", str_extcode); //設定內部變數extcode =extcode
				    	intent1.putExtra("all_ptype", str_all_ptype);
				    	intent1.putExtra("comid", comid); //設定內部變數comid =comid
				    	// Request code 0; only the result code is examined in onActivityResult.
				    	Myfare_mail_deliver_all.this.startActivityForResult(intent1, 0);
			    } else {
		           AlertDialog.Builder b = new  AlertDialog.Builder(Myfare_mail_deliver_all.this);
			       String strMes = "您尚未選取任何郵件!";
		           b.setMessage(strMes.toString());
		           b.setNegativeButton("確定", new DialogInterface.OnClickListener() {
			            @Override
				    public void onClick(DialogInterface dialog, int which) {
				    }
			       });
			       b.show();
		        }             
		    }
          }
		});       
    }
    
    /**
     * Called on the UI thread from onPostExecute. The "func" field chooses between a mail list
     * reply and an "iintid" reply that triggers a further fetch.
     */
    HttpCallback dc = new HttpCallback(){
       	  public void OnSuccess(String result) throws JSONException{ 
              // Both lists are cleared before parsing, so a JSONException partway through leaves
              // only the rows parsed before it.
              mList.clear();
              array_sort.clear();
       		  JSONObject jsonRootObject =new JSONObject(result);       		   
       	      String func=jsonRootObject.getString("func");  
       	      int i;
       	      if (func.equals("mail_deliver")){
       	           JSONArray jsonList;
       	           // "data" is read as a string and parsed again as a JSON array.
       	           jsonList=new JSONArray(jsonRootObject.getString("data"));
                   for(i=0;i<jsonList.length();i++){
                       JSONObject mail=jsonList.getJSONObject(i);                          
                                 String ptypea=mail.getString("ptype");
                                 String intcodea=mail.getString("intcode");
                                 String ptypeb="";
            			         String intcodeb="";
                                 	// A new map for each row; the same object goes into both mList
                                 	// and array_sort.
                                 	item = new HashMap<String,String>();
                               //extcode + rec_datetime(收訊日期) + hid_rec(住戶(收訊人)) + ptype(類型) + intcode(狀態)
                                 	item.put("extcode", mail.getString("extcode"));
                    				item.put("rec_datetime", mail.getString("rec_datetime"));
                    				item.put("receiver", mail.getString("receiver"));
                    				item.put("hid_r", mail.getString("hid"));
                    				// Display column joining the two fields with a space, e.g. hid
                    				// "A12" and receiver "Wang" give "A12 Wang".
                    				String hid_rec_tmp=mail.getString("hid")+" "+mail.getString("receiver");
                                    item.put("hid_rec",hid_rec_tmp);
                                    // Type codes 1 to 6 and 100 get display labels; any other code
                                    // leaves the label empty, as does an unknown intcode below.
                                    if(ptypea.equals("1")){ptypeb="信函";} 
                                    else if(ptypea.equals("2")){ptypeb="印刷品";} 
                                    else if(ptypea.equals("3")){ptypeb="小包";} 
                                    else if(ptypea.equals("4")){ptypeb="包裹";} 
                                    else if(ptypea.equals("5")){ptypeb="掛號";} 
                                    else if(ptypea.equals("6")){ptypeb="衣物";} 
                                    else if(ptypea.equals("100")){ptypeb="委託";} 
                                    // intcode: 0"外->住戶", 1"住戶->外", 2"住戶->住戶" 
                                    if(intcodea.equals("0")){intcodeb="外->住戶";} 
                                    else if(intcodea.equals("1")){intcodeb="住戶->外";} 
                                    else if(intcodea.equals("2")){intcodeb="住戶->住戶";} 
                                    // The raw code is kept under ptype_num for the submit string,
                                    // while ptype holds the label shown in the list.
                                    item.put("ptype_num", ptypea);
                                    item.put("ptype", ptypeb);
                                    item.put("intcode",intcodeb);
                                    mList.add(item); 
                                    array_sort.add(item); 
                   }                               
                   mSimpleAdapter.notifyDataSetChanged();          
				   // The current adapter may be a filtered one over array_sort, which was just
				   // refilled, so its count equals the new row count.
				   count = mSimpleAdapter.getCount();
				   for (i = 1;i<= count;i++) { // 清除CheckBox選項
					 mListView.setItemChecked(i, false);
					}
                   return;
       	      } else if (func.equals("iintid")) {
                   comid=jsonRootObject.getString("comid");    
                   iintid=jsonRootObject.getString("iintid");
		           ihid=jsonRootObject.getString("ihid");
		           // Its reply comes back through this same callback and is handled by whichever
		           // func it carries.
		           getData(MyfareStartup.location_str+"/mobile_and/get_mail_deliver.php?comid="+comid.trim()+"&hid="+ihid.trim()+"&ptype="+iptype.trim());
              }
       	  }
           public void onFail() {
    	          ShowDialog("系統提示","無法連線請確認網路連線!");
           }
    };

    /**
     * A new task for each call, because an AsyncTask instance can be executed only once.
     */
    public void getData(String url){
      new RemoteProc(this,dc).execute(url);   
    }    
    /**
     * Shows a progress dialog, performs one HTTP GET in the background, dismisses the dialog, and
     * sends the body to the callback's OnSuccess or onFail.
     */
    public class RemoteProc extends AsyncTask<String,String,String> 
    {
      HttpCallback dc=null;
      public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
      private Context context;
      private ProgressDialog mProgressDialog;
      public RemoteProc(Context con,HttpCallback dc)
      {
           this.context=con;
           this.dc=dc;
           // The dialog is built in the constructor, so the task must be created on the UI thread,
           // as getData does.
           mProgressDialog = new ProgressDialog(con);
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
    protected String doInBackground(String... params) {
    // Stays null when the status is not 200 or the request throws; onPostExecute then routes it to
    // onFail.
    String result=null;
    String url=params[0].trim();
	    HttpGet httpGet = new HttpGet(url);
	    DefaultHttpClient httpClient = new DefaultHttpClient();
	    try {
           HttpResponse httpResponse = httpClient.execute(httpGet);
           if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
               	 result=EntityUtils.toString(httpResponse.getEntity());
           }
        } catch (Exception e) {
			        e.printStackTrace();
        } finally {
                    // Runs on success and on failure; each request gets its own client, which is
                    // shut down here.
                    httpClient.getConnectionManager().shutdown();
        }
		return result;
    }
    @Override
	protected void onProgressUpdate(String... progress) {
		// Expects progress[0] to be an integer string, within the 0-100 range set by setMax(100).
		mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	}
	@Override
	protected void onPostExecute(String result) {
		try {
			// Dismiss errors are ignored so the result is still dispatched to the callback.
			mProgressDialog.dismiss();
		    mProgressDialog=null;
		} catch (Exception e) {				
	    }	
		try {
		    // A null result throws here, and the outer catch routes it to onFail, the same as an
		    // empty body. A JSONException from OnSuccess is printed and also routed to onFail.
		    if (!result.equals("")) {
			   try {
				   dc.OnSuccess(result);
			   } catch (JSONException e) {
 			       e.printStackTrace();
 			       dc.onFail();
			   }			
			} else {		
			   dc.onFail();					
			}
	   } catch (Exception e) {
		   dc.onFail();
	   }			
    }
   }
    /**
     * Row adapter that binds five text fields itself and draws each row's checkbox from a
     * position-to-boolean map.
     */
    public class myAdapter extends SimpleAdapter {
    	/**
    	 * Keyed by data-row index (ListView position minus one); only the rows present at
    	 * construction get a false entry.
    	 */
    	Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
    	LayoutInflater mInflater;
    	/**
    	 * Holds the list passed in rather than a copy, so getCount follows later changes to mList
    	 * or array_sort.
    	 */
    	private List<? extends Map<String, ?>> mList1;
    	
    	public myAdapter(Context context,List<? extends Map<String, ?>> data,int resource, String[] from, int[] to) {
    		super(context, data, resource, from, to);  
    		mInflater = LayoutInflater.from(context); 

		mList1=data;
		for(int i=0;i<data.size();i++)
		{
			map.put(i, false);
		}
	}

    	@Override
	public int getCount() {				
		return mList1.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views keep their old state, so the checkbox is reset to unchecked before
            // the map value is applied.
            if (convertView == null) {
            	   convertView = mInflater.inflate(R.layout.main_mail_deliver_all_list, null);
            }
   	    
            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.main_mail_deliver_all_list_textView6);	   			 
            checkBox.setChecked(false);				
	    TextView tv1 = (TextView) convertView.findViewById(R.id.main_mail_deliver_all_list_textView1);
	    tv1.setText(mList1.get(position).get("extcode").toString());
	    TextView tv2 = (TextView) convertView.findViewById(R.id.main_mail_deliver_all_list_textView2);				
	    tv2.setText(mList1.get(position).get("rec_datetime").toString());
	    TextView tv3 = (TextView) convertView.findViewById(R.id.main_mail_deliver_all_list_textView3);				
	    tv3.setText(mList1.get(position).get("hid_rec").toString());	    
	    TextView tv4 = (TextView) convertView.findViewById(R.id.main_mail_deliver_all_list_textView4);				
	    tv4.setText(mList1.get(position).get("ptype").toString());
	    TextView tv5 = (TextView) convertView.findViewById(R.id.main_mail_deliver_all_list_textView5);				
	    tv5.setText(mList1.get(position).get("intcode").toString());	
	    
	    try{
            // Rows added after construction have no map entry, so map.get returns null and
            // unboxing throws; the catch leaves those boxes unchecked.
            checkBox.setChecked(map.get(position));  
        }catch(NullPointerException e)  
        {
        } 
	    return convertView;
    }
   }
    /**
     * Any exception while building or showing the dialog is swallowed.
     */
    public void ShowDialog(String strTitle,String strMes) {
    	try {
    		  AlertDialog.Builder b = new  AlertDialog.Builder(this);
    		  b.setTitle(strTitle.toString());
    		  b.setMessage(strMes.toString());
    		  b.setPositiveButton("確定", new DialogInterface.OnClickListener() {
    			  public void onClick(DialogInterface dialog, int id) {
    			  }
    		  });
    		  b.show();
    	    }catch(Exception e) {}
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
	   super.onActivityResult(requestCode, resultCode, data);
	   // Code 2 from the detail screen is passed back to this screen's caller and this screen is
	   // finished, so both close together.
	   if(resultCode==2){
	      setResult(2);
              finish();
	   }
    }
    
    @Override
	protected void onResume() {
		super.onResume();
	    // Paired with MyfareApp.activityPaused in onPause.
	    MyfareApp.activityResumed();
    }
	@Override
	protected void onPause() {
		super.onPause();
		MyfareApp.activityPaused();
    }

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {    	CheckBox checkBox;
    	// Position 0 is the header view, so clicks on it are ignored.
    	if(position!=0) // 第0列為標題
    	{
    		checkBox = (CheckBox) view.findViewById(R.id.main_mail_deliver_all_list_textView6);  
    		checkBox.toggle();
	    	// Converts to a data-row index. The map only affects how getView draws the checkbox;
	    	// submit reads the ListView's checked state.
	    	mSimpleAdapter.map.put(position-1, checkBox.isChecked());
    	}
    }
}
