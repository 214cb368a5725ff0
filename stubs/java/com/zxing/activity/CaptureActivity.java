/*
 * Stand-in for the camera QR/barcode scanner (a device), which no registry here serves. It does not use the
 * camera: the code that would be scanned is typed into its field, and 確定 returns it as extra "result" with
 * RESULT_OK, as the scanner does. Back returns nothing (RESULT_CANCELED). The callers' extras ("keyvalue",
 * "SCAN_MODE") choose the scanner's mode and change nothing here.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.wellatec.ihome.mobile.release.R;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		findViewById(R.id.capture_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("result", ((EditText) findViewById(R.id.capture_code)).getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
