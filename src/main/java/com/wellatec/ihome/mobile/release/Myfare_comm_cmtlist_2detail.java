package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One member of the committee roster, from the extras the roster sends: the term, the member's title,
 * household and name, and the e-mail with its mark. Its button goes back to the community menu: result 2
 * closes the roster as well.
 */
public class Myfare_comm_cmtlist_2detail extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_comm_cmtlist_2detail);

		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.main_comm_cmtlist_2detail_term)).setText("第" + extras.getString("cmtno")
				+ "屆管理委員會 任期：" + extras.getString("cmtsdate") + "~" + extras.getString("cmtedate"));
		((TextView) findViewById(R.id.main_comm_cmtlist_2detail_title)).setText(extras.getString("cmt_title"));
		((TextView) findViewById(R.id.main_comm_cmtlist_2detail_hid)).setText("戶別：" + extras.getString("hid"));
		((TextView) findViewById(R.id.main_comm_cmtlist_2detail_iname)).setText("姓名：" + extras.getString("iname"));
		boolean hasEmail = "YES".equals(extras.getString("chkemail"));
		((TextView) findViewById(R.id.main_comm_cmtlist_2detail_email)).setText(hasEmail ? extras.getString("email") : "未提供電子郵件");
		((ImageView) findViewById(R.id.main_comm_cmtlist_2detail_img)).setImageResource(hasEmail ? R.drawable.ok : R.drawable.off);

		Button btnMenu = (Button) findViewById(R.id.main_comm_cmtlist_2detail_btnMenu);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(2);
				finish();
			}
		});
	}
}
