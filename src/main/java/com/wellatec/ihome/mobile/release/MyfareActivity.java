package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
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
	}
}
