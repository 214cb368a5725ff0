/*
 * Stand-in for the YouTube player activity (an outside library and service that can't be had here). It
 * plays nothing: it shows which video it was asked to play, the id of its ytv://<id> data URI.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OpenYouTubePlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("YouTube 影片 " + getIntent().getData().getAuthority());
		setContentView(text);
	}
}
