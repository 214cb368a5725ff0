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
		entry("報修", Myfare_repair.class);
		entry("揪團活動", Myfare_butler_act_1cata.class);
		entry("團購", Myfare_butler_act_1cata_new.class);
		entry("團購訊息", Myfare_butler_act_1cata_new.class, "type", "訊息");
		entry("移除團員", Myfare_butler_act_5a2delmem.class, "cata1", "2", "cata2", "", "oid", "1", "t3", "2");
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
