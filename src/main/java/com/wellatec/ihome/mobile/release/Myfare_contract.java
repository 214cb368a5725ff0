package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The terms of use, shown after the web login (Myfare_startup_webview) with the extra "iname", the name
 * the resident logged in as. 同意 leads on to the home menu.
 */
public class Myfare_contract extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfare_contract);
		((TextView) findViewById(R.id.contract_text)).setText(getIntent().getStringExtra("iname") + " 您好!\n\n" + getString(R.string.contract));
		findViewById(R.id.contract_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Myfare_contract.this, MyfareActivity.class));
				finish();
			}
		});
	}
}
