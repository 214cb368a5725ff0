/*
 * A login screen that reads an account and password, checks them locally, then sends them as query
 * parameters to a server script through the inner RemoteProc background task. RemoteProc fetches
 * the reply off the UI thread and hands it to the dc callback, which parses it as JSON. When the
 * status is OK, the callback writes the account and a set of reset session values into the
 * MYFARE_MOBILE preferences, using a layout chosen by uident. It then starts MyfareActivity and
 * closes itself. Network, HTTP and JSON failures end in a dialog instead. The click handler and
 * the callback share uname, upass and uident, so those fields must be filled before getData runs.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the login form, the two dialogs and the request callback; the preferences it commits are
 * what later screens read as the current session.
 */
public class MyfareStartup extends Activity {

	/**
	 * Read from the input box on each OK click and read again by OnSuccess when the reply arrives,
	 * so it holds whatever the latest click stored.
	 */
	public String uname;
	public String upass;
	/**
	 * Identity code kept as a string; it is URL-encoded into the ident parameter, and OnSuccess
	 * picks its preference layout by comparing it with "0" to "4".
	 */
	public String uident;
	/**
	 * Static base address; both the request URL and the empty-account message are built from it.
	 */
	public static String location_str = "https://www.portal.example";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_startup);
		((TextView) findViewById(R.id.sername)).setVisibility(View.GONE);
		// String.valueOf(0) gives "0", the value OnSuccess handles in its resident branch.
		uident = String.valueOf(0);

		(findViewById(R.id.Startup_btnOK)).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// 宣告
				int iszero = 0;
				TextView txtlabel;
				txtlabel = (TextView) findViewById(R.id.Startup_textUname);
				uname = txtlabel.getText().toString();
				txtlabel = (TextView) findViewById(R.id.Startup_textUpass);
				upass = txtlabel.getText().toString();

				// Only an exactly empty string is rejected; an account made of spaces passes here
				// and becomes empty after trim in the URL.
				if (uname.equals("")) {
					// 帳號為空白
					ShowMessage("系統提示", "請輸入帳號!" + location_str);
					iszero++;
				}
				// Only the exact string "NaN" counts as no identity chosen.
				if (uident.equals("NaN")) {
					// 未指定身分
					ShowMessage("系統提示", "請選擇登入身分!");
					iszero++;
				}

				// Each value is trimmed and then escaped with Uri.encode so that spaces, & or =
				// cannot break the query string; for example, a password "a&b" is sent as a%26b.
				if (iszero == 0) {
					// 直接前往判定登入類型
					getData(location_str+"/mobile_and/checklogintype.php?iextid="+Uri.encode(uname.trim())+"&passwd="+Uri.encode(upass.trim())+"&ident="+Uri.encode(uident.trim()));
					
					// The logged URL leaves out the password and is not encoded, so it can differ
					// from the URL actually requested.
					Log.d("getData", location_str+"/mobile_and/checklogintype.php?iextid="+uname.trim()+"&ident="+uident.trim());
				}
			}
		});
		
		(findViewById(R.id.Startup_btnCancel))
		.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Only the dialog's confirm button closes the activity; its cancel button just
				// dismisses the dialog.
				ShowExit("取消確認", "確定要離開登入作業?");
			}
		});

	}
	
    /**
     * Shows a one-button dialog whose button only dismisses it; the call does not block, so code
     * after it keeps running.
     */
    public void ShowMessage(String p_title, String p_content) {
        AlertDialog.Builder builder01 = new AlertDialog.Builder(this);
        builder01.setTitle(p_title.toString());
        builder01.setMessage(p_content.toString());
        builder01.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder01.show();
    }
    
    /**
     * Asks before leaving; the positive button calls finish on this activity and the negative
     * button only closes the dialog.
     */
    public void ShowExit(String p_title, String p_content) {
    	AlertDialog.Builder builder01 = new AlertDialog.Builder(this);
        builder01.setTitle(p_title.toString());
        builder01.setMessage(p_content.toString());
        builder01.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            		finish();
            }
        });
        builder01.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
        
            }
        });
        builder01.show();
    }
    
	/**
	 * Builds a new RemoteProc on every call because an AsyncTask instance can execute only once;
	 * the reply arrives later in dc, on the UI thread.
	 */
	public void getData(String p_url) {
		RemoteProc remote = new RemoteProc(this, dc);
		remote.execute(p_url);
	}

	/**
	 * Receives RemoteProc's outcome: onFail for no reply, a non-200 status, an empty body or a
	 * parse error; OnSuccess with the body otherwise.
	 */
	HttpCallback dc = new HttpCallback() {

		public void onFail() {
			ShowMessage("系統提示", "無法連接伺服器，請檢查網路連線!");
		}

		// getString throws JSONException on a missing key, and RemoteProc turns that into onFail;
		// every getString read comes before commit, so a missing key leaves the stored preferences
		// unchanged.
		public void OnSuccess(String response) throws JSONException {
			boolean isfail;
			// Set only for a non-OK status; an OK reply whose uident matches none of "0" to "4"
			// stores nothing, yet still reaches the activity switch below.
			isfail = false;

			// The body must be a JSON object; a plain-text or HTML page makes this throw and ends
			// in onFail.
			JSONObject jobj = new JSONObject(response);

			// A reply with no status key throws here and shows the connection message, not the
			// wrong-password message.
			if (jobj.getString("status").equals("OK")) {
				// Each getString below names a required key, while optString further down returns
				// an empty string when its key is absent, so comid, sex, email, com_num and
				// com_array are optional.
				if (uident.equals("0")) {
					// 如果是住戶
					String p_cname = new String(jobj.getString("comname"));
					String p_hid = new String(jobj.getString("hid"));
					String p_iname = new String(jobj.getString("iname"));
					String p_cmctitle = new String(jobj.getString("cmc_title"));
					String p_iintid = new String(jobj.getString("iintid"));
					String p_comurl = new String(jobj.getString("comurl"));
					String p_custid = new String(jobj.getString("custid"));
					String p_custpass = new String(jobj.getString("custpass"));
					String p_usertype = new String(jobj.getString("usertype"));
					String p_title = "";
					
					// 判斷 usertype
					if (p_usertype.equals("3")==true) {
						// usertype = 3
						p_title = p_iname + " 您好!";						
					} else {
						// For any usertype other than "3", the greeting adds community and house
						// id; for example, comname A, hid 5 and iname B give "A 社區 5 的 B 您好~~".
						p_title = p_cname + " 社區 " + p_hid + " 的 " + p_iname + " 您好~~";
					}
										
					// Required as well, and read only in the resident branch.
					String p_iextid = new String(jobj.getString("iextid"));
					String p_iextpasswd = new String(jobj
							.getString("iextpasswd"));

					// 建立設定檔
					SharedPreferences settings = MyfareStartup.this
							.getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
					// 打開偏好編輯選項
					SharedPreferences.Editor editor = settings.edit();
					// 放置帳號資訊
					editor.putString("uident", uident.trim());
					// Stored trimmed here, whereas the staff branches store uname and upass as
					// typed.
					editor.putString("username", uname.trim());
					editor.putString("password", upass.trim());
					// Every successful login resets first, the flags, the counters and the
					// timestamps, overwriting whatever a previous session left in the same file.
					editor.putString("first", "1");
					editor.putString("cmc_title", p_cmctitle.trim());
					editor.putString("show_title", p_title.trim());
					editor.putString("cname", p_cname.trim());
					editor.putString("hid", p_hid.trim());
					editor.putString("iintid", p_iintid.trim());
					editor.putString("dis_operate", "0");
					editor.putString("dis_operate2", "0");
					editor.putString("dis_operate3", "0");
					editor.putString("tempstate", "0");
					editor.putString("iname", p_iname.trim());
					editor.putString("mobilepic", "0");
					editor.putString("lasttime", ""); // 檢查時間
					editor.putString("chkcount", "0");
					// Unlike the values around it, comurl is stored without trimming.
					editor.putString("comurl", p_comurl); // URL 路徑
					
					editor.putString("custid", p_custid.trim());
					editor.putString("custpass", p_custpass.trim());
					editor.putString("usertype", p_usertype.trim());
					
					editor.putString("iextid", p_iextid.trim());
					editor.putString("iextpasswd", p_iextpasswd.trim());
					editor.putString("comid", jobj.optString("comid").trim());
					editor.putString("sex", jobj.optString("sex").trim());
					editor.putString("email", jobj.optString("email").trim());
					editor.putString("com_num", jobj.optString("com_num").trim());
					editor.putString("com_array", jobj.optString("com_array").trim());
					
					// Per-item counters reset to "0"; this branch also resets xno43, which the
					// staff branches leave as it was.
					editor.putString("xno1", "0");
					editor.putString("xno3", "0");
					editor.putString("xno6", "0");
					editor.putString("xno7", "0");
					editor.putString("xno8", "0");
					editor.putString("xno21", "0");
					editor.putString("xno22", "0");
					editor.putString("xno23", "0");
					editor.putString("xno24", "0");
					editor.putString("xno25", "0");
					editor.putString("xno41", "0");
					editor.putString("xno42", "0");
					editor.putString("xno51", "0");
					editor.putString("xno52", "0");
					editor.putString("xno53", "0");
					editor.putString("xno54", "0");
					editor.putString("xno55", "0");
					editor.putString("xno56", "0");
					editor.putString("xno57", "0");
					editor.putString("xno43", "0");
					
					// 上次 update time
					editor.putString("xno1t", ""); // 上次 update time
					editor.putString("xno3t", ""); // 上次 update time
					editor.putString("xno6t", ""); // 上次 update time
					editor.putString("xno7t", ""); // 上次 update time
					editor.putString("xno8t", ""); // 上次 update time
					editor.putString("xno21t", ""); // 上次 update time
					editor.putString("xno22t", ""); // 上次 update time
					editor.putString("xno23t", ""); // 上次 update time
					editor.putString("xno24t", ""); // 上次 update time
					editor.putString("xno25t", ""); // 上次 update time
					editor.putString("xno41t", ""); // 上次 update time
					editor.putString("xno42t", ""); // 上次 update time
					editor.putString("xno51t", ""); // 上次 update time
					editor.putString("xno52t", ""); // 上次 update time
					editor.putString("xno53t", ""); // 上次 update time
					editor.putString("xno54t", ""); // 上次 update time
					editor.putString("xno55t", ""); // 上次 update time
					editor.putString("xno56t", ""); // 上次 update time
					editor.putString("xno57t", ""); // 上次 update time
					// 完成動作
					editor.commit();

					// The toast always uses the community form of the greeting, even when
					// show_title was stored in the shorter usertype "3" form.
					Toast.makeText(getBaseContext(),
							p_cname + " 社區 " + p_hid + " 的 " + p_iname
									+ " 您好!\n歡迎使用 My-FARE Mobile",
							Toast.LENGTH_LONG).show();
				} else if (uident.equals("1")) {
					// 如果是管理人員
					String p_cname = new String(jobj.getString("comname"));
					// Staff identities take only names from the reply; the rest of their session
					// comes from the typed input.
					String p_aname = new String(jobj.getString("aname"));
					String p_title = p_cname + " 社區的管理人員 " + p_aname + " 您好!";

					// 建立設定檔
					SharedPreferences settings = MyfareStartup.this
							.getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
					// 打開偏好編輯選項
					SharedPreferences.Editor editor = settings.edit();
					// 放置帳號資訊
					editor.putString("uident", uident);
					// Account and password are stored as typed, without trim, unlike the resident
					// branch.
					editor.putString("username", uname);
					editor.putString("password", upass);
					// Staff replies carry no iintid, so the trimmed account is stored under that
					// key instead.
					editor.putString("iintid", uname.trim()); // 放帳號
					editor.putString("first", "1");
					// Fewer keys are reset than for residents; cname, hid, comurl and the
					// dis_operate flags keep any earlier values.
					editor.putString("tempstate", "0");
					editor.putString("lasttime", ""); // 檢查時間
					editor.putString("chkcount", "0");
					editor.putString("mobilepic", "0");
					editor.putString("show_title", p_title.trim());
					
					editor.putString("xno1", "0");
					editor.putString("xno3", "0");
					editor.putString("xno6", "0");
					editor.putString("xno7", "0");
					editor.putString("xno8", "0");
					editor.putString("xno21", "0");
					editor.putString("xno22", "0");
					editor.putString("xno23", "0");
					editor.putString("xno24", "0");
					editor.putString("xno25", "0");
					editor.putString("xno41", "0");
					editor.putString("xno42", "0");
					editor.putString("xno51", "0");
					editor.putString("xno52", "0");
					editor.putString("xno53", "0");
					editor.putString("xno54", "0");
					editor.putString("xno55", "0");
					editor.putString("xno56", "0");
					editor.putString("xno57", "0");
					
					// 上次 update time
					editor.putString("xno1t", ""); // 上次 update time
					editor.putString("xno3t", ""); // 上次 update time
					editor.putString("xno6t", ""); // 上次 update time
					editor.putString("xno7t", ""); // 上次 update time
					editor.putString("xno8t", ""); // 上次 update time
					editor.putString("xno21t", ""); // 上次 update time
					editor.putString("xno22t", ""); // 上次 update time
					editor.putString("xno23t", ""); // 上次 update time
					editor.putString("xno24t", ""); // 上次 update time
					editor.putString("xno25t", ""); // 上次 update time
					editor.putString("xno41t", ""); // 上次 update time
					editor.putString("xno42t", ""); // 上次 update time
					editor.putString("xno51t", ""); // 上次 update time
					editor.putString("xno52t", ""); // 上次 update time
					editor.putString("xno53t", ""); // 上次 update time
					editor.putString("xno54t", ""); // 上次 update time
					editor.putString("xno55t", ""); // 上次 update time
					editor.putString("xno56t", ""); // 上次 update time
					editor.putString("xno57t", ""); // 上次 update time
					// 完成動作
					editor.commit();

					Toast.makeText(
							getBaseContext(),
							p_cname + " 社區的管理人員 " + p_aname
									+ "\n 您好!歡迎使用 My-FARE Mobile",
							Toast.LENGTH_LONG).show();

				} else if (uident.equals("2")) {
					// 如果是處長
					String p_aname = new String(jobj.getString("aname"));
					// The leading space is removed by trim when stored as show_title but stays in
					// the toast text.
					String p_title = " 處長 " + p_aname + " 您好!";

					// 建立設定檔
					SharedPreferences settings = MyfareStartup.this
							.getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
					// 打開偏好編輯選項
					SharedPreferences.Editor editor = settings.edit();
					// 放置帳號資訊
					editor.putString("uident", uident);
					editor.putString("username", uname);
					editor.putString("password", upass);
					editor.putString("iintid", uname.trim()); // 放帳號
					editor.putString("first", "1");
					editor.putString("tempstate", "0");
					editor.putString("lasttime", ""); // 檢查時間
					editor.putString("chkcount", "0");
					editor.putString("mobilepic", "0");
					editor.putString("show_title", p_title.trim());
					
					editor.putString("xno1", "0");
					editor.putString("xno3", "0");
					editor.putString("xno6", "0");
					editor.putString("xno7", "0");
					editor.putString("xno8", "0");
					editor.putString("xno21", "0");
					editor.putString("xno22", "0");
					editor.putString("xno23", "0");
					editor.putString("xno24", "0");
					editor.putString("xno25", "0");
					editor.putString("xno41", "0");
					editor.putString("xno42", "0");
					editor.putString("xno51", "0");
					editor.putString("xno52", "0");
					editor.putString("xno53", "0");
					editor.putString("xno54", "0");
					editor.putString("xno55", "0");
					editor.putString("xno56", "0");
					editor.putString("xno57", "0");
					
					// 上次 update time
					editor.putString("xno1t", ""); // 上次 update time
					editor.putString("xno3t", ""); // 上次 update time
					editor.putString("xno6t", ""); // 上次 update time
					editor.putString("xno7t", ""); // 上次 update time
					editor.putString("xno8t", ""); // 上次 update time
					editor.putString("xno21t", ""); // 上次 update time
					editor.putString("xno22t", ""); // 上次 update time
					editor.putString("xno23t", ""); // 上次 update time
					editor.putString("xno24t", ""); // 上次 update time
					editor.putString("xno25t", ""); // 上次 update time
					editor.putString("xno41t", ""); // 上次 update time
					editor.putString("xno42t", ""); // 上次 update time
					editor.putString("xno51t", ""); // 上次 update time
					editor.putString("xno52t", ""); // 上次 update time
					editor.putString("xno53t", ""); // 上次 update time
					editor.putString("xno54t", ""); // 上次 update time
					editor.putString("xno55t", ""); // 上次 update time
					editor.putString("xno56t", ""); // 上次 update time
					editor.putString("xno57t", ""); // 上次 update time
					// 完成動作
					editor.commit();

					Toast.makeText(getBaseContext(),
							" 處長 " + p_aname + "\n 您好!歡迎使用 My-FARE Mobile",
							Toast.LENGTH_LONG).show();

				} else if (uident.equals("3")) {
					// 如果是關係廠商人員
					String p_aname = new String(jobj.getString("aname"));
					// Same stored layout as the other staff branches; only the greeting wording
					// differs.
					String p_title = p_aname + " 關係廠商人員 您好!";

					// 建立設定檔
					SharedPreferences settings = MyfareStartup.this
							.getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
					// 打開偏好編輯選項
					SharedPreferences.Editor editor = settings.edit();
					// 放置帳號資訊
					editor.putString("uident", uident);
					editor.putString("username", uname);
					editor.putString("password", upass);
					editor.putString("iintid", uname.trim()); // 放帳號
					editor.putString("first", "1");
					editor.putString("tempstate", "0");
					editor.putString("lasttime", ""); // 檢查時間
					editor.putString("chkcount", "0");
					editor.putString("mobilepic", "0");
					editor.putString("show_title", p_title.trim());
					
					editor.putString("xno1", "0");
					editor.putString("xno3", "0");
					editor.putString("xno6", "0");
					editor.putString("xno7", "0");
					editor.putString("xno8", "0");
					editor.putString("xno21", "0");
					editor.putString("xno22", "0");
					editor.putString("xno23", "0");
					editor.putString("xno24", "0");
					editor.putString("xno25", "0");
					editor.putString("xno41", "0");
					editor.putString("xno42", "0");
					editor.putString("xno51", "0");
					editor.putString("xno52", "0");
					editor.putString("xno53", "0");
					editor.putString("xno54", "0");
					editor.putString("xno55", "0");
					editor.putString("xno56", "0");
					editor.putString("xno57", "0");
					
					// 上次 update time
					editor.putString("xno1t", ""); // 上次 update time
					editor.putString("xno3t", ""); // 上次 update time
					editor.putString("xno6t", ""); // 上次 update time
					editor.putString("xno7t", ""); // 上次 update time
					editor.putString("xno8t", ""); // 上次 update time
					editor.putString("xno21t", ""); // 上次 update time
					editor.putString("xno22t", ""); // 上次 update time
					editor.putString("xno23t", ""); // 上次 update time
					editor.putString("xno24t", ""); // 上次 update time
					editor.putString("xno25t", ""); // 上次 update time
					editor.putString("xno41t", ""); // 上次 update time
					editor.putString("xno42t", ""); // 上次 update time
					editor.putString("xno51t", ""); // 上次 update time
					editor.putString("xno52t", ""); // 上次 update time
					editor.putString("xno53t", ""); // 上次 update time
					editor.putString("xno54t", ""); // 上次 update time
					editor.putString("xno55t", ""); // 上次 update time
					editor.putString("xno56t", ""); // 上次 update time
					editor.putString("xno57t", ""); // 上次 update time
					// 完成動作
					editor.commit();

					Toast.makeText(
							getBaseContext(),
							p_aname + " 關係廠商人員 \n 您好!歡迎使用 My-FARE Mobile",
							Toast.LENGTH_LONG).show();
				} else if (uident.equals("4")) {
					// 建設公司人員
					String p_aname = new String(jobj.getString("aname"));
					// Same layout again, written in a slightly different key order with the same
					// result.
					String p_title = p_aname + " 建設公司人員  您好!";

					// 建立設定檔
					SharedPreferences settings = MyfareStartup.this
							.getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
					// 打開偏好編輯選項
					SharedPreferences.Editor editor = settings.edit();
					// 放置帳號資訊
					editor.putString("uident", uident);
					editor.putString("username", uname);
					editor.putString("password", upass);
					editor.putString("tempstate", "0");
					editor.putString("iintid", uname.trim()); // 放帳號
					editor.putString("first", "1");
					editor.putString("lasttime", ""); // 檢查時間
					editor.putString("chkcount", "0");
					editor.putString("mobilepic", "0");
					editor.putString("show_title", p_title.trim());
					
					editor.putString("xno1", "0");
					editor.putString("xno3", "0");
					editor.putString("xno6", "0");
					editor.putString("xno7", "0");
					editor.putString("xno8", "0");
					editor.putString("xno21", "0");
					editor.putString("xno22", "0");
					editor.putString("xno23", "0");
					editor.putString("xno24", "0");
					editor.putString("xno25", "0");
					editor.putString("xno41", "0");
					editor.putString("xno42", "0");
					editor.putString("xno51", "0");
					editor.putString("xno52", "0");
					editor.putString("xno53", "0");
					editor.putString("xno54", "0");
					editor.putString("xno55", "0");
					editor.putString("xno56", "0");
					editor.putString("xno57", "0");
					
					// 上次 update time
					editor.putString("xno1t", ""); // 上次 update time
					editor.putString("xno3t", ""); // 上次 update time
					editor.putString("xno6t", ""); // 上次 update time
					editor.putString("xno7t", ""); // 上次 update time
					editor.putString("xno8t", ""); // 上次 update time
					editor.putString("xno21t", ""); // 上次 update time
					editor.putString("xno22t", ""); // 上次 update time
					editor.putString("xno23t", ""); // 上次 update time
					editor.putString("xno24t", ""); // 上次 update time
					editor.putString("xno25t", ""); // 上次 update time
					editor.putString("xno41t", ""); // 上次 update time
					editor.putString("xno42t", ""); // 上次 update time
					editor.putString("xno51t", ""); // 上次 update time
					editor.putString("xno52t", ""); // 上次 update time
					editor.putString("xno53t", ""); // 上次 update time
					editor.putString("xno54t", ""); // 上次 update time
					editor.putString("xno55t", ""); // 上次 update time
					editor.putString("xno56t", ""); // 上次 update time
					editor.putString("xno57t", ""); // 上次 update time
					// 完成動作
					editor.commit();

					Toast.makeText(
							getBaseContext(),
							p_aname + " 建設公司人員 \n 您好!歡迎使用 My-FARE Mobile",
							Toast.LENGTH_LONG).show();
				}

			} else {
				// Any status other than OK, such as a rejected password, shows this dialog and
				// keeps the user on the login screen.
				isfail = true;
				ShowMessage("系統提示", "帳密或者身分設定錯誤，請檢查帳密!");
			}
			if (isfail == false) {
				Log.e("myfarestartup", "myfarestartup");
				
                // The login screen finishes after starting MyfareActivity, so pressing Back does
                // not return to it.
                Intent intent = new Intent(MyfareStartup.this,
                        MyfareActivity.class);
                startActivity(intent);
                MyfareStartup.this.finish();
			}
		}

	};

	/**
	 * Runs one GET request per instance; it shows the dialog on the UI thread before the request,
	 * dismisses it afterwards and routes the body to the given callback.
	 */
	public class RemoteProc extends AsyncTask<String, String, String> {

		/**
		 * Created in the constructor, so the task must be built on the UI thread with an Activity
		 * context.
		 */
		private ProgressDialog mProgressDialog;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		HttpCallback dc = null;
		private Context context;

		public RemoteProc(Context context, HttpCallback dc) {
			this.context = context;
			// The callback is supplied by the caller; onPostExecute calls it exactly once per run,
			// with either OnSuccess or onFail.
			this.dc = dc;

			// 初始化mProgressDialog
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Cancelable means Back hides the dialog without stopping the request, and
			// onPostExecute still runs.
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 執行之前顯示mProgressDialog
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... uri) {
			// 開始進行Get資料
			HttpGet httpGet = new HttpGet(uri[0]);
			// Stays null unless the server answers exactly 200; other codes and any exception give
			// null.
			String originalString = null;
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client
						.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					// 把取回來的資料轉成字串
					originalString = EntityUtils.toString(response.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs in finally, so the client's connections are released whether the request
				// succeeded or threw; each call makes a fresh client.
				client.getConnectionManager().shutdown();
			}
			return originalString;
		}

		/**
		 * Expects the first value as a decimal string; for example, "40" moves the bar to 40 of
		 * 100.
		 */
		@Override
		protected void onProgressUpdate(String... progress) {
			// 設定mProgressDialog的當前進度
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog may already be gone or its window detached; the empty catch keeps that
			// from skipping the callback below.
			try {
				// 只有當mProgressDialog存在時，才會結束掉mProgressDialog
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception ex) {
			}

			try {
				// A null result throws NullPointerException here, which the outer catch turns into
				// onFail; an empty body goes to onFail directly.
				if (!result.equals("")) {
					try {
						// Runs on the UI thread, so OnSuccess may show dialogs, write preferences
						// and start activities.
						dc.OnSuccess(result);
					} catch (JSONException e) {
						e.printStackTrace();
						dc.onFail();
					}
				} else {
					dc.onFail();
				}
			} catch (Exception ex) {
				// Also catches runtime exceptions thrown inside OnSuccess, which the user then
				// sees as the connection message.
				dc.onFail();
			}
		}
	}

}
