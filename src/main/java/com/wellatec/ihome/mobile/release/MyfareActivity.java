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
 * The home menu: the login opens it, and every screen's home button and Back key return to it. It shows
 * the greeting that the login saved and opens the top-level screens.
 */
public class MyfareActivity extends Activity {

	private static MyfareActivity instance;

	/** The home menu last opened; the logout closes it. */
	public static MyfareActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_home);
		instance = this;

		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", 0);
		((TextView) findViewById(R.id.home_title)).setText(settings.getString("show_title", ""));
		entry("行事曆", Myfare_calendar_1cata.class, "xno43", "社區月曆");
		entry("社區月曆(日期表)", DateWidget.class, "cata1", "1", "test1", "music");
		entry("家庭月曆(日期表)", DateWidget.class, "cata1", "2", "test1", "exhibition");
		entry("影音留言", Myfare_dayplan_1cata.class);
		entry("工作日誌", Myfare_dayplan_detail.class);
		entry("預約清單", Myfare_booking_reservelist_new.class);
	}

	/** Adds a button to the menu that opens cls with the given extras, name and value in turn. */
	private void entry(String label, final Class<?> cls, final String... extras) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyfareActivity.this, cls);
				for (int i = 0; i + 1 < extras.length; i += 2) {
					intent.putExtra(extras[i], extras[i + 1]);
				}
				startActivity(intent);
			}
		});
		((LinearLayout) findViewById(R.id.home_menu)).addView(button);
	}
}
