/*
 * Shows the entries of one repair thread as a list and lets the user edit or delete them. Loading
 * takes two chained GET requests through RemoteProc and the shared callback dc. The first sends
 * the stored login to get_iintid.php, and its "iintid" reply stores comid and iintid and requests
 * u_publist_detail.php for the thread id passed in the intent. The "publist_detail" reply refills
 * mList, which SpecialAdapter draws with text and Picasso-loaded pictures. Deleting an entry, or
 * coming back from the edit screen with result code 10, starts the same two-step load again.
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

public class Myfare_repair_locallist_detail extends Activity {
	
	/**
	 * comid and iintid stay unset until the "iintid" reply arrives, uname and upass come from
	 * shared preferences, and sthreadid comes from the launching intent.
	 */
	public String comid,uname,upass,sthreadid,iintid;
	public int threadid;
	private ListView mListView;
	/**
	 * The adapter keeps this same list object as mList1, so clearing and refilling it here changes
	 * what the adapter shows once notifyDataSetChanged is called.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>(); 
	private HashMap<String,String> item;
	private SpecialAdapter mSimpleAdapter;
	/**
	 * Set in onCreate so the inner listeners and tasks can build dialogs and RemoteProc instances
	 * from the activity context.
	 */
	public Context cont;

	/*******************************************************************/
	/* HTTP 網路資訊處理函數 */
	HttpCallback dc = new HttpCallback(){
				// Uses the reply's "func" field to choose the step: "iintid" starts the detail
				// request, and "publist_detail" rebuilds the list. Any parse or key error is
				// caught and reported through onFail.
				public void OnSuccess(String s) throws JSONException {
					try{
						JSONObject obj = new JSONObject(s);
						String ffunc = obj.getString("func");
						if (ffunc.equals("publist_detail")){
							// Clearing first makes a reload replace the rows instead of adding to
							// them.
							mList.clear();
							String data = obj.getString("data");
							JSONArray jSONArray = new JSONArray(data);
							for (int i = 0; i < jSONArray.length(); i++) {
								JSONObject jSONObject = jSONArray.getJSONObject(i);
								item = new HashMap<String,String>();
								StringBuilder _splace = new StringBuilder(jSONObject.getString("splace"));
								StringBuilder _sproblem = new StringBuilder(jSONObject.getString("sproblem"));
								// The sender line is hid and author joined by one space, for
								// example "A12 Chen".
								String from = jSONObject.getString("hid") + " " + jSONObject.getString("author");
								String date = jSONObject.getString("fdatetime");
								String title = jSONObject.getString("ftitle");
								String content = jSONObject.getString("fcontent");
								String editable = jSONObject.getString("editable");
								
								// Entries with deleted equal to "1" are left out of the list, so
								// every row that is drawn has a deleted value other than "1".
								if (!jSONObject.getString("deleted").equals("1")){
									item.put("iintid", jSONObject.getString("iintid"));
									item.put("accesskey", jSONObject.getString("accesskey"));
									item.put("threadid", jSONObject.getString("threadid"));
									item.put("fcontent2", jSONObject.getString("fcontent2"));
									item.put("from", from); item.put("date", date); item.put("title", title); 
									item.put("content", content); item.put("editable", editable);
									item.put("picurl", jSONObject.getString("picurl"));
									item.put("deleted", jSONObject.getString("deleted"));
									item.put("author", jSONObject.getString("author"));
									item.put("splace", _splace.toString());
									item.put("sproblem", _sproblem.toString());
									
									mList.add(item); 
								}
							}
							// Without this call the ListView would keep showing the old row count
							// after the refill.
							mSimpleAdapter.notifyDataSetChanged();
						}else if(ffunc.equals("iintid")){
							// comid is stored here before any rows exist, so the picture URLs
							// built later in getView can use it.
							comid = obj.getString("comid");
							iintid = obj.getString("iintid");
							RemoteProc rp = new RemoteProc(cont,dc);
							// This second request carries the comid and iintid just received
							// together with the thread id from the intent, and its reply comes
							// back to this same callback as "publist_detail".
							rp.execute(MyfareStartup.location_str + "/mobile_and/u_publist_detail.php?comid=" + comid.trim() + "&iintid=" + iintid.trim() + "&threadid=" + sthreadid.trim() + "&ident=1");
						}
					}catch(Exception ex){
						ex.printStackTrace();
						onFail();
					}
				}
				public void onFail(){
					// Every failure, including malformed JSON caught above, shows this connection
					// warning.
					ShowDialog("系統提示","無法連線請確認網路連線!");
				}
	};
	/*******************************************************************/
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_repair_locallist_detail);
        
        cont = this;
        
        int i = 0; threadid = i;
        
        // The password is stored Base64-encoded under "iextpasswd" and decoded just before it is
        // sent. Both values default to an empty string when missing.
        SharedPreferences db = getSharedPreferences("MYFARE_MOBILE",Activity.MODE_PRIVATE);
        uname = db.getString("iextid", ""); upass = db.getString("iextpasswd", "");
        Bundle bd = this.getIntent().getExtras();
        // The launching intent must carry a String extra named "threadid". Without extras, the get
        // call throws.
        sthreadid = (String) bd.get("threadid");
        
        mListView = (ListView) this.findViewById(R.id.main_repair_locallist_detail_listview1);
        // The from keys and to ids line up by index, and getView reads the to ids back as
        // getKeyId[0] to getKeyId[5].
        mSimpleAdapter = new SpecialAdapter(this, mList, R.layout.main_repair_locallist_detail_list,
                new String[] { "from", "date", "title", "splace", "sproblem", "content" }, new int[] { R.id.main_repair_publist_list_detail_textView1, R.id.main_repair_publist_list_detail_textView2, R.id.main_repair_publist_list_detail_textView3, R.id.splace, R.id.problem, R.id.main_repair_publist_list_detail_textView4 });
        
        mListView.setItemsCanFocus(true);
        mListView.setAdapter(mSimpleAdapter);
        mListView.setTextFilterEnabled(true);

        /* 呼叫資料分析 by AsyncTask */
        RemoteProc rp = new RemoteProc(this,dc); 
        
        // Starts the first of the two chained requests. The user id and the decoded password are
        // URI-encoded into the query string.
        rp.execute(MyfareStartup.location_str + "/mobile_and/get_iintid.php?iextid=" + Uri.encode(uname.trim()) + "&passwd=" + Uri.encode(Base64.decode(upass.trim())));
        
        /* 被點Dialogue */
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        		@SuppressWarnings("unchecked")
        		HashMap<String,String> item = (HashMap<String,String>) parent.getItemAtPosition(position);
        		ShowDialog("TEST","Dialogue Clicked!");
        	}
        });
        
    }
    
    /**
     * Overrides the count and item lookup to read mList1 directly, and draws every row itself in
     * getView rather than relying on SimpleAdapter's binding.
     */
    public class SpecialAdapter extends SimpleAdapter {
        private LayoutInflater mInflater;
        private List<? extends Map<String, ?>> mList1;
        private int[] getKeyId;
        private String[] key;

        public SpecialAdapter(Context context,
                List<? extends Map<String, ?>> data, int resource,
                String[] from, int[] to) {
            super(context, data, resource, from, to);
            mInflater = LayoutInflater.from(context);
            mList1 = data;
            key = from;
            getKeyId = to;
        }

        public int getCount() {
            return mList1.size();
        }

        public Object getItem(int position) {
            return mList1.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
        	final ViewHolder holder;
            if (convertView == null) {
            	holder =new ViewHolder();
                // Rows are inflated from main_repair_publist_detail_list. Text views are looked up
                // by the to ids in constructor order, and picture and button views by fixed ids.
                convertView = mInflater.inflate(R.layout.main_repair_publist_detail_list, null);
                holder.name = (TextView) convertView.findViewById(getKeyId[0]);
                holder.date = (TextView) convertView.findViewById(getKeyId[1]);
                holder.title = (TextView) convertView.findViewById(getKeyId[2]);
                holder.splace = (TextView) convertView.findViewById(getKeyId[3]);
                holder.problem = (TextView) convertView.findViewById(getKeyId[4]);
                holder.t4 = (TextView) convertView.findViewById(getKeyId[5]);
                holder.im1 = (ImageView) convertView.findViewById(R.id.main_repair_publist_list_detail_pic1);
                holder.im2 = (ImageView) convertView.findViewById(R.id.main_repair_publist_list_detail_pic2);
                holder.im3 = (ImageView) convertView.findViewById(R.id.main_repair_publist_list_detail_pic3);
                holder.b1 = (Button) convertView.findViewById(R.id.main_repair_publist_detail_list_btn1);
                holder.b2 = (Button) convertView.findViewById(R.id.main_repair_publist_detail_list_btn2);
                
                // The holder is kept on the row view so recycled rows skip the findViewById
                // lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            /* 預設會把前次Tag進去的圖清空掉並且被沒資料的圖取代所以 */
            holder.im1.setImageBitmap((Bitmap)holder.im1.getTag());
            holder.im2.setImageBitmap((Bitmap)holder.im2.getTag());
            
            holder.name.setText(mList1.get(position).get("from").toString());
            if (mList1.get(position).get("deleted").toString().equals("1")) holder.name.setPaintFlags(holder.name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.date.setText(mList1.get(position).get("date").toString());
            if (mList1.get(position).get("deleted").toString().equals("1")) holder.date.setPaintFlags(holder.date.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.title.setText(mList1.get(position).get("title").toString());
            if (mList1.get(position).get("deleted").toString().equals("1")) holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.t4.setText("說明 : " + mList1.get(position).get("content").toString());
            if (mList1.get(position).get("deleted").toString().equals("1")) holder.t4.setPaintFlags(holder.t4.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            
            /* 編輯與刪除統計開關 */
            if (mList1.get(position).get("deleted").toString().equals("0") && mList1.get(position).get("editable").toString().equals("0")){
            	holder.b2.setEnabled(false);
            }else{
            	holder.b1.setEnabled(true); holder.b2.setEnabled(true);
            }
            
            // Pictures come from fcontent2 when it is non-empty and threadid is not the text
            // "null". Only the first three newline-separated names are used. For example,
            // "a.jpg\nb.jpg" loads a.jpg into im1 and b.jpg into im2 from
            // location_str/maintenance/comid/sthreadid/, and leaves im3 cleared.
            if (mList1.get(position).get("deleted").toString().equals("0") && !mList1.get(position).get("fcontent2").toString().isEmpty() && !mList1.get(position).get("threadid").toString().equals("null")){
            	// Cancelling any pending load on im3 keeps a recycled row from later showing a
            	// picture that belonged to an earlier entry.
            	Picasso.with(parent.getContext()).cancelRequest(holder.im3); holder.im3.setImageDrawable(null);
            	String[] tmp = mList1.get(position).get("fcontent2").toString().split("\n");
            	for (int i=0; i<tmp.length; i++){
            		if ( i == 0 ){
            			Picasso.with(parent.getContext()).load(MyfareStartup.location_str + "/maintenance/" + comid.trim() + "/" + sthreadid + "/" + tmp[i].trim()).resize(1920,1080).centerInside().into(holder.im1);
            		}else if(i==1){
            			Picasso.with(parent.getContext()).load(MyfareStartup.location_str + "/maintenance/" + comid.trim() + "/" + sthreadid + "/" + tmp[i].trim()).resize(1920,1080).centerInside().into(holder.im2);
            		}else if(i==2){
            			Picasso.with(parent.getContext()).load(MyfareStartup.location_str + "/maintenance/" + comid.trim() + "/" + sthreadid + "/" + tmp[i].trim()).resize(1920,1080).centerInside().into(holder.im3);
            		}
            	}
            }else if(mList1.get(position).get("deleted").toString().equals("0") && !mList1.get(position).get("picurl").toString().isEmpty()){
            	// Each "../" is removed, so "../upload/x.jpg" is loaded from location_str +
            	// "/upload/x.jpg" into im3.
            	String tmp = mList1.get(position).get("picurl").toString().replace("../", "");
            	Picasso.with(parent.getContext()).load(MyfareStartup.location_str + "/" + tmp.trim()).resize(1920,1080).centerInside().into(holder.im3);
            }else{
				// Rows with no picture data have all three image views cleared so recycled rows
				// show no stale pictures.
				holder.im1.setImageDrawable(null);
				holder.im2.setImageDrawable(null);
				holder.im3.setImageDrawable(null);
			}
            
            holder.splace.setText(mList1.get(position).get("splace").toString());
            holder.problem.setText(mList1.get(position).get("sproblem").toString());
            
            /* 編輯處理 */
            holder.b1.setOnClickListener(new ItemButton_Click(position, mList1.get(position).get("accesskey").toString()));
            
            /* 刪除處理 */
            holder.b2.setOnClickListener(new ItemButton_Click_Del(mList1.get(position).get("author").toString(), sthreadid, mList1.get(position).get("accesskey").toString(), mList1.get(position).get("date").toString()));

            return convertView;
        }
    }
    
    /**
     * Caches the text, image and button views of one row.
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
     * Opens Myfare_repair_popup_ib for one entry, passing the thread id and access key. Its result
     * returns through onActivityResult with request code 0.
     */
    class ItemButton_Click implements View.OnClickListener {
        
    	private int position;
    	private String accesskey;
    	
    	ItemButton_Click(int position, String accesskey) {
            this.position = position;
            this.accesskey = accesskey;
        }
    	
        @Override
        public void onClick(View v) {
        	/* 呼叫外部填寫畫面 */
        	Intent intent = new Intent(Myfare_repair_locallist_detail.this, Myfare_repair_popup_ib.class);
        	intent.putExtra("sthreadid", sthreadid);
        	intent.putExtra("accesskey", accesskey);
        	startActivityForResult(intent,0);
        }
    }
    /**
     * Sends the delete request for one entry and then restarts the two-step load used by onCreate.
     */
    class ItemButton_Click_Del implements View.OnClickListener { 
    	
    	private String name, tid, aid, sdate;
    	
    	ItemButton_Click_Del(String name, String tid, String aid, String sdate){
    		this.name = name;
    		this.tid = tid;
    		this.aid = aid;
    		this.sdate = sdate;
    	}
    	
		@Override
		public void onClick(View v) {
			// Each parameter is trimmed and URL-encoded before it goes into the query string.
			String furl = MyfareStartup.location_str + "/mobile_and/del_formx_item.php?aname=" + URLEncoder.encode(name.trim()) + "&akey=" + URLEncoder.encode(aid.trim()) + "&tkey=" + URLEncoder.encode(tid.trim()) + "&fdate=" + URLEncoder.encode(sdate.trim());
			// The delete runs through Myfare_Execurl, and the reload through a new RemoteProc that
			// reuses dc.
			Myfare_Execurl r = new Myfare_Execurl(cont); r.execute(furl);
			/* 重新讀資料 */
			RemoteProc rp = new RemoteProc(cont, dc); rp.execute(MyfareStartup.location_str + "/mobile_and/get_iintid.php?iextid=" + Uri.encode(uname.trim()) + "&passwd=" + Uri.encode(Base64.decode(upass.trim())));
		}
    }
    
    /**
     * Runs one GET off the main thread, shows a progress dialog meanwhile, and passes the body to
     * the callback. Each instance can execute only once, so every request builds a new one.
     */
    public class RemoteProc extends AsyncTask<String, String, String> {
        // Progress Dialog
        private ProgressDialog mProgressDialog;
        private Context context;
        HttpCallback dc = null;

        public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

        /**
         * The dialog is built here, on the thread that creates the task, and shown in
         * onPreExecute.
         */
        public RemoteProc(Context c, HttpCallback callback){
        	context = c;
        	dc = callback;
        	
        	/* 設定ProgreeDialog */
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
        	/* 逕行抓取指定連接,目前維持GET*/
        	String respons = null;
        	// Only the first URL passed to execute is fetched.
        	HttpGet h_get = new HttpGet(f_url[0]);
        	
        	DefaultHttpClient client = new DefaultHttpClient();
        	try {
        		HttpResponse resp = client.execute(h_get);
        		// The body is kept only for status 200. Any other status, or an exception, leaves
        		// the result null.
        		if(resp.getStatusLine().getStatusCode()==200)
        			respons = EntityUtils.toString(resp.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Each call creates its own client, so its connection manager is shut down after
				// every request.
				client.getConnectionManager().shutdown();
			}
            return respons;
        }

        protected void onProgressUpdate(String... progress) {
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));            
        }

        @Override
        protected void onPostExecute(String _http_response) {
            // dismiss the progress dialog once the request has finished
        	try{
        		mProgressDialog.dismiss();
        		mProgressDialog = null;
        		// A null result makes equals throw, and the catch below sends it to onFail, just
        		// like an empty body.
        		if (_http_response.equals("")){
                	dc.onFail();
                }else
                    dc.OnSuccess(_http_response);
            }catch(Exception e){
            	dc.onFail();
            	e.printStackTrace();
            }
        }
    }
    
    //創建DIALogue物件
	public void ShowDialog(String msg1, String msg2){
		try{
			// The positive button has an empty listener, so pressing it only closes the dialog.
			// Exceptions while building or showing it are printed and not passed on.
			AlertDialog.Builder dialog = new AlertDialog.Builder(Myfare_repair_locallist_detail.this);
			dialog.setTitle(msg1.toString())
			.setMessage(msg2.toString())
			.setPositiveButton("確定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which){
			}
			});
			dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
	/* 回應其餘Activity的事件 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10 triggers a reload. Any other result, including a cancelled popup,
		// leaves the list unchanged.
		if (resultCode == 10){
			/* 呼叫資料分析 by AsyncTask */
	        RemoteProc rp = new RemoteProc(this,dc);
	        rp.execute(MyfareStartup.location_str + "/mobile_and/get_iintid.php?iextid=" + Uri.encode(uname.trim()) + "&passwd=" + Uri.encode(Base64.decode(upass.trim())));
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Paired with activityPaused in onPause, so MyfareApp is called each time this screen
        // resumes and pauses.
        MyfareApp.activityResumed();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MyfareApp.activityPaused();
    }
    
}
