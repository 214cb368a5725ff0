package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The booking step after 2a3docket: shows the movie the user goes on to book, from the eight extras
 * 2a3docket hands on (title_CN, title_EN, director, actors, src2, type, length, content).
 */
public class Myfare_butler_movie_2a4docket extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_butler_movie_2a4docket);

		Bundle b = getIntent().getExtras();
		((TextView) findViewById(R.id.movie_2a4docket_title)).setText(b.getString("title_CN"));
		((TextView) findViewById(R.id.movie_2a4docket_info)).setText(b.getString("title_EN")
				+ "\n導演：" + b.getString("director")
				+ "\n演員：" + b.getString("actors")
				+ "\n類別：" + b.getString("type")
				+ "\n片長：" + b.getString("length"));
		((TextView) findViewById(R.id.movie_2a4docket_content)).setText(b.getString("content").replace("<br>", ""));
	}
}
