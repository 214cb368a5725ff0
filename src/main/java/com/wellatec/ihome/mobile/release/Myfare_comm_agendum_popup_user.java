package com.wellatec.ihome.mobile.release;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.net.URLEncoder;

/**
 * The reply form of a thread, started with sthreadid (the thread) and accesskey (the post replied to).
 * It asks the portal for the resident's ids, posts the reply to put_comm_reply.php and returns result 10,
 * on which the thread reloads; those steps are Myfare_comm_agendum_new_user's.
 */
public class Myfare_comm_agendum_popup_user extends Myfare_comm_agendum_new_user {
	public String sthreadid;
	public String accesskey;
	public String content = "";

	public Myfare_comm_agendum_popup_user() {
		path = "/mobile_and/put_comm_reply.php";
		done = "reply";
		code = 10;
		failed = "回覆失敗!";
	}

	@Override
	protected void form() {
		Bundle bundle = getIntent().getExtras();
		sthreadid = bundle.getString("sthreadid");
		accesskey = bundle.getString("accesskey");
		setContentView(R.layout.main_comm_agendum_popup);
		Button btnOK = (Button) findViewById(R.id.main_comm_agendum_popup_btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				content = ((TextView) findViewById(R.id.main_comm_agendum_popup_content)).getText().toString().trim();
				if (content.isEmpty()) {
					ShowDialog("系統提示", "請輸入回覆內容!");
				} else {
					send();
				}
			}
		});
		Button btnCancel = (Button) findViewById(R.id.main_comm_agendum_popup_btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected String fields() {
		return "&threadid=" + sthreadid.trim() + "&accesskey=" + accesskey.trim() + "&fcontent=" + URLEncoder.encode(content);
	}
}
