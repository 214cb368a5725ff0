/*
 * Shows a server-loaded list of "week" entries with checkboxes and passes the ticked ones, quoted
 * and comma-joined, plus the received choice_time, to Myfare_butler_callcar_period_team. onCreate
 * reads the extra, builds the multiple-choice list behind a title row, and starts RemoteProc. Its
 * reply reaches the callback, which fills mList and unticks every row. Taps toggle both the
 * ListView's checked state and the adapter's map. The OK button reads the ListView state to build
 * its string. A result code of 2 closes this screen and passes the same code back.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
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

public class Myfare_butler_callcar_period_choice extends Activity  implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    public Context cont;
    public String bdate;
	   public String bstate;
	   public String iname;
	   public String iintid;
	   public String timeid;
	   public String room;

	   public String time;
	   public String week;
	   public String exclusive;
	   public String point;
	   public String number;
	   public String overdue_stat;
	   public String number_text;
	   public String dec_all_today;
	   public String comid;
	   public String rid;
	   public String choice_time;
	   /**
	    * Number of data rows, refreshed from the adapter before each use; it does not include the
	    * title row.
	    */
	   int count;
	private ArrayList<HashMap<String,String>> mList = new ArrayList<HashMap<String,String>>();
	private SpecialAdapter mSimpleAdapter;
	private ListView mListView;
 	private HashMap<String,String> item; //items

	HttpCallback callback=new HttpCallback(){
		public void OnSuccess(String dataResult) throws JSONException{
			mList.clear();
			JSONObject rootObject =   new JSONObject(dataResult);
			String func   = rootObject.getString("func");
			// Only "order_week" replies fill the list. "data_week" is a JSON array string, and
			// each element's "one_week" value becomes a row's "week" entry.
			if(func.equals("order_week")){

				JSONArray time_rows   = new JSONArray(rootObject.getString("data_week"));
				for (int row_i = 0; row_i < time_rows.length(); row_i++) {
					JSONObject row_data = time_rows.getJSONObject(row_i);
					item = new HashMap<String,String>();
					item.put("week",row_data.getString("one_week"));
					mList.add(item);
				}
				mSimpleAdapter.notifyDataSetChanged();
				count = mSimpleAdapter.getCount();
				// Data rows sit at list positions 1..count behind the title row; clearing them
				// keeps ticks from an earlier list off the new rows.
				for(int i=1;i<=count;i++){
	            	mListView.setItemChecked(i, false);
				}
			}

		}
		public void onFail(){
			ShowDialog("系統提示","無法連線請確認網路連線!");
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_callcar_period_choice);

		cont=this;

		// The screen must be started with a "choice_time" extra. Without any extras, extras is
		// null.
		Bundle extras = getIntent().getExtras();
        choice_time = (String)extras.get("choice_time");
		mListView= (ListView)findViewById(R.id.main_butler_callcar_period_choice_listview1);
		mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.main_butler_callcar_period_choice_list_title, null));
		mSimpleAdapter  = new SpecialAdapter(
				this,mList,R.layout.main_butler_callcar_period_choice_list,
				new String[] {"week"},
				new int[] {R.id.main_butler_callcar_period_choice_list_textView2}
				);
		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);
		// In multiple-choice mode the ListView flips a row's checked state on each tap. The OK
		// button reads that state, while the adapter's map only drives how boxes are redrawn.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		// Started after the adapter is set up; the callback runs on the main thread only once
		// onCreate has returned.
		getData(MyfareStartup.location_str + "/mobile_and/taxi_period.php");

		ImageButton ok_button=(ImageButton)findViewById(R.id.main_butler_callcar_period_choice_imbtn1);
		ok_button.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				count = mSimpleAdapter.getCount();
				int num=0;
				StringBuilder result = new StringBuilder();
				// List position i holds mList entry i-1. For example, rows "A", "B", "C" with B
				// and C ticked give "'B','C'", since a comma goes before every entry except the
				// first.
				for(int i=1;i<=count;i++){
					//取得listview中的check值,從第一筆開始,所以從1開始,而非0
					if (mListView.isItemChecked(i))
					{
						if(num!=0){
		    	        	result.append(",");
						}
		    	        //如果有勾選,則加入這筆選項
		    	        result.append("'" + mList.get(i-1).get("week") + "'");
		    	        num++;
					}
				}

				// With nothing ticked, only a message is shown and no screen starts.
				if(num!=0){
		        	Intent intent = new Intent();
		       	 	intent.setClass(Myfare_butler_callcar_period_choice.this, Myfare_butler_callcar_period_team.class);
		       	 	intent.putExtra("choice_week",result.toString());
                    // choice_time from the previous screen is passed on unchanged.
                    intent.putExtra("choice_time",choice_time);
		            startActivityForResult(intent, 0);
		        }else{
		            AlertDialog.Builder dialog = new AlertDialog.Builder(Myfare_butler_callcar_period_choice.this);
					dialog.setMessage("您尚未選取任何項目!");
					dialog.setNegativeButton("確定",new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface arg0, int arg1) {

             		   };

					});
					dialog.show();
		        }


			}
		});
	}

	public void getData(String url) {
		String[] remote_url = new String[]{url};
		RemoteProc task = new RemoteProc(this, callback);
		task.execute(remote_url);
	}
	public void ShowDialog(String title,String message) {
		try {
			new AlertDialog.Builder(Myfare_butler_callcar_period_choice.this)
					.setTitle(title.toString())
					.setMessage(message.toString())
					.setPositiveButton("確定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
		}catch(Exception e){ }
	}
	// Result code 2 from the next screen closes this one and is passed on
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    switch (resultCode) {
	    case 2:
	    		setResult(2);
	            finish(); 
	    		break;

	    default:
	    }
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View item, int position,
			long rowid) {
		// Position 0 is the title row and is ignored; data row n sits at position n+1, so its map
		// key is position-1.
		if(position !=0){
			CheckBox chkb = (CheckBox)item.findViewById(R.id.main_butler_callcar_period_choice_list_textView3);	
			chkb.toggle();
			mSimpleAdapter.map.put(position-1, chkb.isChecked());
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long rowid) {
		// Returning false leaves the long press unconsumed.
		return false;
	}
	/**
	 * Draws each row's "week" text and a checkbox whose state is read from map, keyed by data
	 * index.
	 */
	public class SpecialAdapter extends SimpleAdapter {

		LayoutInflater mInflater;
		private List<? extends Map<String, ?>> mList1;
	    Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	    private int[] colors = new int[] { 0x000000FF, 0xd0ff0000,  0xcfffffff   };
		public SpecialAdapter(Context context,
				List<HashMap<String,String>> ListItem, 
				int resource, String[] from, int[] to) 
		{
			
			super(context, ListItem, resource, from, to);
			mInflater = LayoutInflater.from(context);
			mList1 = ListItem;
			// Only rows present at construction get an entry (false); a row added later has none
			// until it is tapped.
			for(int i=0; i<ListItem.size(); i++) {
				map.put(i, false);
			}
		}
		@Override
		public int getCount(){
			// Reads the outer mList, the same list given to the constructor, so the count follows
			// the callback's updates.
			return mList.size();
		}
		@Override
		public Object getItem(int position){
			return position;
		}

	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	View view = super.getView(position, convertView, parent);	    	
			HashMap<String,String> rawItem=mList.get(position);	

	        if (convertView == null) {
                convertView = view;
            }

	        CheckBox rowCheckBox = (CheckBox)convertView.findViewById(R.id.main_butler_callcar_period_choice_list_textView3);
	        // Reset first because convertView may be a recycled row still showing another row's
	        // tick.
	        rowCheckBox.setChecked(false);
            TextView date = (TextView) convertView.findViewById(R.id.main_butler_callcar_period_choice_list_textView2);
            date.setText(mList1.get(position).get("week").toString());

            try
            {
                // A row with no map entry unboxes null and throws; the catch leaves it unchecked
                // from the reset above.
                rowCheckBox.setChecked(map.get(position));
            }
            catch(NullPointerException nle)
            {

            }

	    	return view;
	    }

    	public long getItemId(int position){
    		// Row ids equal data positions, which excludes the title row.
    		return position;
    	}

	}
	/**
	 * Same GET-and-callback task as on the previous screen: the progress dialog shows before the
	 * request and is dismissed when the body, or null, reaches onPostExecute.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {

		// Dialog的種類
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

		HttpCallback callback=null;
		// 環境資訊
		private Context context;

		// 顯示目前進度的Dialog
		private ProgressDialog mProgressDialog;

		// 建構子
		public RemoteProc(Context context,HttpCallback mcallback) {
			this.context = context;
			callback=mcallback;

			// 設定要顯示目前進度的Dialog
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		protected String doInBackground(String... url) {
			String rev = null;
			HttpGet httpRequest = new HttpGet(url[0].trim());

			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = client.execute(httpRequest);
				// A status other than 200, or any exception, leaves rev null; the finally block
				// releases the client's connections in both cases.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					rev = EntityUtils.toString(httpResponse.getEntity());
				}
			}  catch (Exception e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}

			return rev;
		}

		protected void onProgressUpdate(String... progress) {

			// progress[0] must parse as an integer out of the maximum of 100.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}


		protected void onPostExecute(String rev) {
			try{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}catch(Exception e){
			}
			try{
				// A null rev throws here and is caught below. Failed requests, empty bodies and
				// malformed JSON replies all end in onFail.
				if(!rev.equals("")){
					try {
						callback.OnSuccess(rev);
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onFail();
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
