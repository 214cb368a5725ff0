package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The community menu (the home menu opens it): the committee's items and the residents' feedback, which
 * come back here on Back (goback "1"), the documents of each category, the committee roster and the
 * committee's message thread, whose threadid is the community's id.
 */
public class Myfare_comm extends Activity {

	private static final String[] DOCTYPES = { "一般公告", "文藝、宣導", "環保、設備", "會議紀錄", "財務報表", "公設介紹", "管理規章" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_comm);

		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		String comid = settings.getString("comid", "");
		((TextView) findViewById(R.id.main_comm_title)).setText(settings.getString("cname", "") + " 社區服務");

		// The two lists start a new community menu on Back, so this one closes when it opens them.
		entry("委員交辦", Myfare_comm_agendum.class, true, "goback", "1");
		entry("住戶反應", Myfare_comm_agendum_user.class, true, "goback", "1");
		for (int i = 0; i < DOCTYPES.length; i++) {
			entry(DOCTYPES[i], Myfare_comm_webdoc.class, false, "comid", comid, "dtype", String.valueOf(i + 1), "goback", "1");
		}
		entry("管理委員會", Myfare_comm_cmtlist_1cata.class, false);
		entry("委員會訊息", Myfare_comm_msg_detail.class, false, "threadid", comid);
	}

	/** Adds a button that opens cls with the given extras, name and value in turn. */
	private void entry(String label, final Class<?> cls, final boolean close, final String... extras) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Myfare_comm.this, cls);
				for (int i = 0; i + 1 < extras.length; i += 2) {
					intent.putExtra(extras[i], extras[i + 1]);
				}
				startActivity(intent);
				if (close) {
					finish();
				}
			}
		});
		((LinearLayout) findViewById(R.id.main_comm_menu)).addView(button);
	}
}
