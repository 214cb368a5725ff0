/*
 * onCreate reads the extras and the stored custid, wires every button to onClick, loads the shop
 * image and posts f "get" under a progress dialog. Callhttpback hands the reply to postComplete,
 * which fills the texts and keeps the notice, coordinates and shop name in fields for later taps.
 * ibt6 posts f "creat" through the same post method and callback. open() and a successful draw
 * both finish this screen after starting the next one.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.myfare.mobile.parse.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import tool.FnToolConfig;

/**
 * One lucky-draw offer (list type "1"), opened with the extras aid and vid from the offers list, or
 * with comfrom "2" from my collected offers: its shop, dates, description and notes; ibt6 joins the
 * draw and bt opens the shop's page. It shares the ticket detail's layout.
 */
public class Preferential_main_two extends Activity implements View.OnClickListener, Htmlcallback {

	/**
	 * uname holds the custid config value and is sent as uid. The other fields stay "" until the
	 * "get" reply fills them, so tapping ibt2 or bt before then shows an empty notice or passes
	 * empty coordinates.
	 */
	private String aid = "", vid = "", comfrom = "", uname = "";
	private String dialogcontent = "", _lat = "", _lng = "", v_name = "";
	private ImageButton ibt6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferential_main1_two);
		uname = FnToolConfig.FnReadConfig(this, "MYFARE_MOBILE", "custid");
		Bundle extras = getIntent().getExtras();
		aid = extras.getString("aid");
		vid = extras.getString("vid");
		// A missing comfrom becomes "", so ibt1 opens Preferential_main rather than
		// Preferential_main2.
		comfrom = extras.getString("comfrom", "");

		ibt6 = (ImageButton) findViewById(R.id.preferential_main1_two_ibt6);
		int[] ids = {R.id.preferential_main1_two_ibt1, R.id.preferential_main1_two_ibt2, R.id.preferential_main1_two_ibt3,
				R.id.preferential_main1_two_ibt4, R.id.preferential_main1_two_ibt5, R.id.preferential_main1_two_ibt6,
				R.id.preferential_main1_two_bt};
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// The image URL uses vid both as the folder and as the file name.
		new ImageLoader(this).DisplayImage(MyfareStartup.location_str + "/firm/" + vid + "/" + vid,
				(ImageView) findViewById(R.id.preferential_main1_two_img1));

		ShowDialog.showProgressDialog(this, "系統提示", "Loading...");
		post("get");
	}

	/**
	 * Both requests send the same aid, uid and type "1", and only f differs. postComplete branches
	 * on the reply's own f field.
	 */
	private void post(String f) {
		Callhttpback http = new Callhttpback("discount/info.php");
		http.htmlcallback = this;
		http.add("f", f);
		http.add("aid", aid);
		http.add("uid", uname);
		http.add("type", "1");
		http.execute("");
	}

	private void open(Class<?> screen) {
		Intent intent = new Intent(this, screen);
		// Every target gets goback "1". finish() means Back does not return here.
		intent.putExtra("goback", "1");
		startActivity(intent);
		finish();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.preferential_main1_two_ibt1) {
			open(comfrom.equals("2") ? Preferential_main2.class : Preferential_main.class);
		} else if (v.getId() == R.id.preferential_main1_two_ibt2) {
			// The notice dialog shows the text from the last "get" reply in an EditText and closes
			// when its image is tapped.
			final Dialog dialog = new Dialog(this, R.style.MyDialog);
			dialog.setContentView(R.layout.preferential_main1_two_dialog);
			((EditText) dialog.findViewById(R.id.preferential_main1_twodialog_et1)).setText(dialogcontent);
			dialog.findViewById(R.id.preferential_main1_twodialog_img1).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else if (v.getId() == R.id.preferential_main1_two_ibt3) {
			open(Preferential_main.class);
		} else if (v.getId() == R.id.preferential_main1_two_ibt4) {
			open(Preferential_main1.class);
		} else if (v.getId() == R.id.preferential_main1_two_ibt5) {
			open(Preferential_main2.class);
		} else if (v.getId() == R.id.preferential_main1_two_ibt6) {
			post("creat");
		} else if (v.getId() == R.id.preferential_main1_two_bt) {
			// The shop's page takes its title from MyfareApp.vname.
			((MyfareApp) getApplicationContext()).vname = v_name;
			Intent intent = new Intent(this, store_menu1_two.class);
			intent.putExtra("lat", _lat);
			intent.putExtra("lng", _lng);
			intent.putExtra("goback", "3");
			intent.putExtra("vid", vid);
			startActivityForResult(intent, 0);
		}
	}

	/** The offer's details (f "get"), or the answer to joining the draw (f "creat"). */
	public void postComplete(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.getString("f").equals("creat")) {
				// Only "full" and "0" count as failures. Any other result is taken as joined and
				// opens Preferential_main2.
				if (obj.getString("result").equals("full")) {
					ShowDialog.ShowDialog("系統公告", "抽獎登記失敗:名額已滿", this);
				} else if (obj.getString("result").equals("0")) {
					ShowDialog.ShowDialog("系統公告", "抽獎登記失敗:資料庫錯誤", this);
				} else {
					open(Preferential_main2.class);
				}
			} else {
				v_name = obj.getString("v_name").trim();
				((TextView) findViewById(R.id.preferential_main1_two_txt1)).setText(v_name);
				// Only the part before the first space is kept, with its dashes turned into dots.
				// For example, "1-2-3 4:5" becomes "1.2.3".
				String s = obj.getString("expiration_s").trim().split(" ")[0].replaceAll("-", ".");
				String e = obj.getString("expiration_e").trim().split(" ")[0].replaceAll("-", ".");
				((TextView) findViewById(R.id.preferential_main1_two_txt2)).setText(s + "~" + e + "有效");
				((TextView) findViewById(R.id.preferential_main1_two_txt3)).setText(obj.getString("description"));
				// When exist is "Y", ibt6 shows the joined image and is disabled, so the draw
				// cannot be posted again from here.
				if (obj.getString("exist").trim().equals("Y")) {
					ibt6.setImageResource(R.drawable.preferential_img38);
					ibt6.setEnabled(false);
				}
				dialogcontent = obj.getString("notice");
				_lat = obj.getString("lat");
				_lng = obj.getString("lng");
			}
		} catch (JSONException e) {
			// A missing key or bad JSON in either reply ends in the read-failure alert. Fields set
			// before the failing key keep their new values.
			e.printStackTrace();
			ShowDialog.ShowDialog("系統公告", "資料讀取失敗", this);
		}
		// Runs on every path and closes the dialog shown in onCreate. After a "creat" reply it
		// closes whatever progress dialog is open, if any.
		ShowDialog.closeProgressDialog();
	}
}
