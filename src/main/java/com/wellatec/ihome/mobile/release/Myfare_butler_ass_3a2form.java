/*
 * Shows a form for submitting a service request: it loads the member's stored name, phone and ids
 * from the "MYFARE_MOBILE" preferences, shows the name and phone partly masked, and offers
 * spinners for preferred time and sex. After the user confirms, the field values are mapped to
 * short codes, URL-encoded and sent as a GET query to put_new_service.php through RemoteProc,
 * which runs the request off the UI thread behind a progress dialog. RemoteProc hands the body to
 * responseHandler, which reads the JSON "stat" and either reports success and opens
 * Myfare_butler_ass_1cata or shows a failure message. The masks kept in hideName and hideCellPhone
 * are compared at submit time so that unedited fields send the real stored values.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_butler_ass_3a2form extends Activity {
	public String comid, g_sfb, g_shop_disc, g_online_disc, g_pcata1, g_pcata1name, g_pcount, g_pcount1, g_pid, g_pname1,
			g_pprice, g_pexp, g_stel, g_sid, g_sloc, g_succ, g_surl, g_snote, g_svid, g_spay, g_sname, g_spic, g_slogi;
	public String g_freight_cost, g_pstate, g_ktype, g_kupon1, g_ktype2, g_kupon2, g_hid, g_sgmapla, g_sgmaplo;
	public String art_title, art_link, art_date, art_title2, art_link2, art_date2;
	public String g_punit, g_psum;
    public String g_comname, g_address, g_mode, g_sex, g_time;
    public String retype, iintid, user_type;
    public String g_iname, g_iphone1, g_iphone2,g_cell,g_name, g_tel,g_count3,g_comtype3;
    public String g_cata1,g_cata2,order_time_choice,g_pid2,g_pid3,chk_oid,chk_sid,g_pname3;
    public String bhr_order_place1,bhr_order_place2,bhr_order_time_range_s,bhr_order_time_range_e;
    public String rmk2,bhr_order_week,uident,g_cata2name,g_pimg,g_opentime,hid;
    public String bhr_order_cata,bhr_order_3cata;
    private EditText eName,eCellPhone;
    private ListView mListView;
    
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> item;

	private SpecialAdapter mSimpleAdapter;
	private String sName, sCustId, sSex;

	/**
	 * Masked forms of the stored name and phone, built once in onCreate; at submit time a field
	 * whose text still equals its mask is replaced by the unmasked stored value.
	 */
	String hideName="";
	String hideCellPhone="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_butler_ass_3a2form);
		SharedPreferences setting = getSharedPreferences("MYFARE_MOBILE", Activity.MODE_PRIVATE);
		comid = setting.getString("comid", "");
		iintid = setting.getString("iintid", "");
		uident = setting.getString("uident", "");
		hid = setting.getString("hid", "");
		sName = setting.getString("iname", "");
		sCustId = setting.getString("custid", "");
		sSex = setting.getString("sex", "");
		
		eName = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView3);
        eCellPhone = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView5);
        // 隱藏會員資料
        for(int j=0;j<sName.length();j++){
            // The parity test uses the length of the text already in eName, not of sName, because
            // eName is filled only afterwards. With an even length, even indices are kept and odd
            // ones starred, so "ABCD" becomes "A*C*"; with an odd length the pattern flips and it
            // becomes "*B*D".
            if(eName.length()%2==1&&j%2==1){
                hideName=hideName+sName.substring(j, j+1);
            }else if(eName.length()%2==1&&j%2!=1){
            	hideName=hideName+"*";
            }else if(eName.length()%2==0&&j%2!=1){
            	hideName=hideName+sName.substring(j, j+1);
            }else if(eName.length()%2==0&&j%2==1){
            	hideName=hideName+"*";
            }
        }
        // Parentheses and dashes are stripped first so the masked positions count only the
        // remaining characters; this stripped sCustId is also what gets sent when the phone field
        // is left unchanged.
        sCustId = sCustId.replace("(", "");
        sCustId = sCustId.replace(")", "");
        sCustId = sCustId.replace("-", "");
        // Keeps the first three characters, stars indices 3 to 6 and keeps the rest, so
        // "0912345678" becomes "091****678"; a value of three characters or fewer is shown
        // unmasked.
        for (int j = 0; j < sCustId.length(); j++) {
            if (j < 3)
            	hideCellPhone = hideCellPhone + sCustId.substring(j, j + 1);
            else {
                if (j > 2 && j < 7)
                    hideCellPhone = hideCellPhone + "*";
                else
                	hideCellPhone = hideCellPhone + sCustId.substring(j, j + 1);
            }
          }
		eName.setText(hideName);
        eCellPhone.setText(hideCellPhone);
        
		Intent it = getIntent();
		// The launching intent must carry "cata1", "cata2" and "cata2name" extras; they are sent
		// later as p1, p2 and st, and cata2name also titles the form.
		g_cata1 = (String) it.getExtras().get("cata1");
        g_cata2 = (String) it.getExtras().get("cata2");
        g_cata2name = (String) it.getExtras().get("cata2name");
		TextView art_title = (TextView) findViewById(R.id.main_butler_art_2cata_list_title_textView50);
		art_title.setText(g_cata2name);

		Spinner spinner = (Spinner) findViewById(R.id.main_butler_hsr_choice_spin1);
		CharSequence[] csList = { "越快越好","上班時間", "其他時間" };
		ArrayAdapter<CharSequence> mArrayAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item,
				csList);
		mArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(mArrayAdapter);
        
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
            	// g_time and g_sex hold the selected label until submit, when they are overwritten
            	// with their codes; a later selection puts a label back.
            	g_time = arg0.getSelectedItem().toString();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                Toast.makeText(Myfare_butler_ass_3a2form.this, "您沒有選擇任何項目", Toast.LENGTH_LONG).show();
            }
        });
        
        Spinner spinner2 = (Spinner) findViewById(R.id.main_butler_hsr_choice_spin2);
		CharSequence[] csList2 = { "男","女" };
		ArrayAdapter<CharSequence> mArrayAdapter2 = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item,
				csList2);
		mArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(mArrayAdapter2);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
            	g_sex = arg0.getSelectedItem().toString();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                Toast.makeText(Myfare_butler_ass_3a2form.this, "您沒有選擇任何項目", Toast.LENGTH_LONG).show();
           }
       });
        
       
       // An empty or non-numeric stored sSex leaves the spinner's default selection.
       // Values 0 and 1 select "男", 2 selects "女", and anything else leaves the spinner's default
       // selection.
       try {
       if(Integer.parseInt(sSex)==0||Integer.parseInt(sSex)==1) 
       	spinner2.setSelection(0);
       if(Integer.parseInt(sSex)==2)
       	spinner2.setSelection(1);
       } catch (NumberFormatException e) {
       }
	
		mSimpleAdapter = new SpecialAdapter(this, mList,
				R.layout.main_butler_art_2cata_list, new String[] { "art_date", "art_title" },
				 new int[] { R.id.main_butler_hsr_route_list_textView1, R.id.main_butler_hsr_route_list_textView3 });
		
		Button mButton = (Button)findViewById(R.id.main_butler_ds_finalcheck);
		// 對此按鈕註冊事件處理物件，以便動作事件發生時執行 
		mButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//案件確認
				AlertDialog.Builder b = new AlertDialog.Builder( Myfare_butler_ass_3a2form.this );
				b.setTitle("系統提示")
				 .setMessage("確定送出交辦事項?")
				 .setPositiveButton("確定",
						 	new DialogInterface.OnClickListener() {
						 	public void onClick(DialogInterface dialog, int which) {
						 		// Fields are read only after the user confirms in the dialog.
						 		EditText g_mname = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView3);
						 		if(g_mname.getText().toString().equals(hideName))
								g_name = sName;
						 		else
						 		g_name = g_mname.getText().toString();

								EditText g_mtel = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView4);
								g_tel = g_mtel.getText().toString();

								EditText g_mcell = (EditText) findViewById(R.id.main_butler_art_2cata_list_title_textView5);
								if(g_mcell.getText().toString().equals(hideCellPhone))
								g_cell = sCustId;
								else
								g_cell = g_mcell.getText().toString();

								// A name is required, plus at least one of the landline and mobile
								// numbers; either failure shows a message and sends nothing.
								if (g_name.equals("")) {
						 			ShowDialog("系統提示", "請輸入姓名!");
					 			} else {
					 				
					 				if (g_tel.equals("")&&g_cell.equals("")) {
					 					ShowDialog("系統提示", "請輸入至少一組電話號碼!");
					 				} else {
					 					// Labels become codes: time "越快越好" to "1", "上班時間" to "2",
					 					// "其他時間" to "3"; sex "男" to "1", "女" to "0". A value
					 					// already converted by an earlier submit matches no branch
					 					// and is sent as it is.
					 					if(g_time.equals("越快越好")){
											g_time="1";
										}else if(g_time.equals("上班時間")){
											g_time="2";
										}else if(g_time.equals("其他時間")){
											g_time="3";
										}
										if(g_sex.equals("男")){
											g_sex="1";
										}else if(g_sex.equals("女")){
											g_sex="0";
										}
										// Each value goes through encodeParam so spaces, "&" and
										// Chinese text don't break the query; op1 is the landline,
										// op2 the mobile, on the name, os the sex code and sec the
										// time code.
										getData(MyfareStartup.location_str + "/mobile_and/put_new_service.php?comid="
										+ encodeParam(comid) + "&hid=" + encodeParam(hid) + "&iintid=" + encodeParam(iintid)
										+ "&p1=" + encodeParam(g_cata1) + "&p2=" + encodeParam(g_cata2) + "&op1=" + encodeParam(g_tel)
										+ "&op2=" + encodeParam(g_cell) + "&on=" + encodeParam(g_name) + "&os=" + encodeParam(g_sex)
										+ "&sec=" + encodeParam(g_time) + "&st=" + encodeParam(g_cata2name));
					 				}
                                }
						 	}
				 })
				 .setNegativeButton("取消", 
				 	new DialogInterface.OnClickListener(){
				 		public void onClick(DialogInterface arg0, int arg1) {								
				 		}
				 		
				 })
				 .show();
				
			}
		});
		
	}

	/**
	 * String.valueOf turns null into the text "null", so a missing value is sent as that word
	 * instead of throwing; if UTF-8 encoding fails the raw text is returned unencoded.
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	// 呼叫 RemoteProc 發送網路請求
	public void getData(String url) {
		// A new RemoteProc is created for each request because an AsyncTask instance can be
		// executed only once.
		new RemoteProc(this, responseHandler).execute(new String[] { url });
	}

	HttpCallback responseHandler = new HttpCallback() {

		// Called from RemoteProc.onPostExecute on the UI thread with a non-empty body; it clears
		// mList before parsing.
		public void OnSuccess(String response) throws JSONException {
			mList.clear();
			String scode = new JSONObject(response).getString("func");
			// Only a reply whose "func" is "new_svc" is handled. A missing "func" key throws
			// JSONException, which the caller reports as a failed submission.
			if (scode.equals("new_svc")) {
				JSONObject jd = new JSONObject(response);
				retype = jd.getString("stat");

				// "1" means the request was accepted: OK opens Myfare_butler_ass_1cata, sets
				// result code 2 for the caller and finishes this screen. "0" shows a failure
				// message; any other stat shows nothing.
				if (retype.equals("1")) {
					new android.app.AlertDialog.Builder(
							Myfare_butler_ass_3a2form.this).setTitle("系統提示:")
							.setMessage("您的交辦事項已成功發佈至管理中心，您可進入 生活管家->紀錄 功能中查詢各項處理中的任務進度，在事項未執行前，可隨時取消任務！")
							.setPositiveButton("OK",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											Intent intent = new Intent(Myfare_butler_ass_3a2form.this,
													Myfare_butler_ass_1cata.class);
											intent.putExtra("count3", g_count3);
											startActivityForResult(intent, 0);
											setResult(2);
											finish();
										}
									}).show();
				} else if (retype.equals("0")) {
					ShowDialog("系統提示", "交辦事項送出失敗。");

				}
			}

		}

		// Reached when the body is empty or null, or when OnSuccess throws anything other than
		// JSONException.
		public void onFail() {
			ShowDialog("系統提示", "無法連線請確認網路連線!");

		}

	};

	// 秀出訊息提示視窗
	public void ShowDialog(String strTitle, String strMessage) {
		// Any exception while building or showing the dialog is swallowed, for example a null
		// title or message making toString throw, so a message can't crash the caller.
		try { // 建立警告窗物件
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(strTitle.toString()); // 訊息標題
			builder.setMessage(strMessage.toString()); // 訊息內容
			// 設定按鈕為確定鈕,並且加入事件監聽器
			builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			// 建立警告窗
			builder.show();
		} catch (Exception ex) {

		}
	}

	/**
	 * Only forwards to the superclass; the activity started on success returns nothing that is
	 * handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	public class SpecialAdapter extends SimpleAdapter {
		private int[] colors = new int[] { 0x000000ff, 0xcfffffff };

		public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from,
				int[] to) {
			super(context, items, resource, from, to);
		}

		/**
		 * Returns the row SimpleAdapter binds from each map's "art_date" and "art_title" values.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			HashMap<String, String> data = mList.get(position);

			return view;
		}

	}

	/**
	 * 透過 AsyncTask 以 HttpClient 發送 GET 請求
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {
		private Context context;
		HttpCallback responseHandler = null;

		public RemoteProc(Context context, HttpCallback responseHandler) {
			this.context = context;
			this.responseHandler = responseHandler;

			// The dialog is created here but shown only in onPreExecute; onPostExecute dismisses
			// it and clears the reference.
			mProgressDialog = new ProgressDialog(this.context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
		}

		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... Url) {
			HttpGet httpGet = new HttpGet(Url[0].trim());
			String strResult = null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				// Only a 200 response yields a body; any other status or any exception leaves the
				// result null, and the connection manager is shut down in every case so the
				// client's connections are released.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return strResult;
		}

		/**
		 * Expects values[0] to be an integer percentage of the dialog's maximum of 100.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			// setting progress percentage
			mProgressDialog.setProgress(Integer.parseInt(values[0]));

		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissal errors are ignored so the response is still handled.
			try {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e) {
			}
			try {
				// A null result makes equals throw, and the outer catch turns that into onFail,
				// the same path as an empty body, so network errors and non-200 replies both show
				// the connection message.
				if (result.equals("") == false) {
					try {
						// A JSONException from the handler is printed and shown to the user as a
						// failed submission.
						responseHandler.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
						ShowDialog("系統提示", "交辦事項送出失敗。");
					}
				} else {
					responseHandler.onFail();

				}
			} catch (Exception e) {
				responseHandler.onFail();
			}
		}
	}

}
