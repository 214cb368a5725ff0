/*
 * Offers four actions plus a back image. Three buttons open DrawQRCode, BarCodeTestActivity (with
 * cata0 set to "2") and Myfare_load_ezpicture, and the fourth starts the CaptureActivity scanner.
 * Each launch uses its own request code, 0 to 3, but onActivityResult reacts only to code 3. There
 * it turns the scan into a Drawqrcode_webview screen for the stored username and comid.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zxing.activity.CaptureActivity;

public class Drawqrcode_list extends Activity implements View.OnClickListener {

    private Button drawqrcode_bt01,drawqrcode_bt02,drawqrcode_bt03,drawqrcode_bt04;
    private ImageView drawqrcode_list_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.drawqrcode_list);

        setupComponentView();
    }

    /**
     * Listeners are attached after setContentView, since findViewById looks up views in the layout
     * set in onCreate.
     */
    private void setupComponentView()
    {
        drawqrcode_bt01 = (Button)findViewById(R.id.drawqrcode_list_bt01);
        drawqrcode_bt02 = (Button)findViewById(R.id.drawqrcode_list_bt02);
        drawqrcode_bt03 = (Button)findViewById(R.id.drawqrcode_list_bt03);
        drawqrcode_bt04 = (Button)findViewById(R.id.drawqrcode_list_bt04);
        drawqrcode_list_back = (ImageView)findViewById(R.id.drawqrcode_list_back);

        drawqrcode_bt01.setOnClickListener(this);
        drawqrcode_bt02.setOnClickListener(this);
        drawqrcode_bt03.setOnClickListener(this);
        drawqrcode_bt04.setOnClickListener(this);
        drawqrcode_list_back.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.drawqrcode_list_bt01) {

            Intent IIntent = new Intent(
                    Drawqrcode_list.this,
                    DrawQRCode.class);
            // Result codes 0 to 2 still reach onActivityResult but fall through the switch without
            // effect.
            startActivityForResult(IIntent, 0);
        } else if (id == R.id.drawqrcode_list_bt02) {
			Intent intent = new Intent(Drawqrcode_list.this,BarCodeTestActivity.class);
			intent.putExtra("cata0","2");
			startActivityForResult(intent, 1);
        } else if (id == R.id.drawqrcode_list_bt03) {
            Intent IIntent = new Intent(
                    Drawqrcode_list.this,
                    Myfare_load_ezpicture.class);
            startActivityForResult(IIntent, 2);
        } else if (id == R.id.drawqrcode_list_bt04) {
            Intent intent = new Intent(Drawqrcode_list.this, CaptureActivity.class);
            startActivityForResult(intent, 3);
        } else if ( id == R.id.drawqrcode_list_back ){
            finish();
        }
    }
    // 結果
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("TagDrawqrcode", "scanResult111"+requestCode);
        SharedPreferences getMY_MOBILEPref = getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
        String username=getMY_MOBILEPref.getString("username","");
        String comid=getMY_MOBILEPref.getString("comid","");
        // The result code is not checked; a returned Intent with extras is enough to open the web
        // view.
        switch (requestCode) {
            case 3:
                if (data != null) {
                    // 取得資料
                    Bundle bunde = data.getExtras();
                    // 取出掃描結果
                    if(bunde!=null){
                        // The extras must hold a "result" string, since split is called on it
                        // without a null check.
                        String scanResult = bunde.getString("result");
                        // Only the first comma-separated field is passed on as seq: "A123,room5"
                        // gives "A123", and text without a comma is passed whole.
                        String b01[] = scanResult.split(",");
                        Log.e("TagDrawqrcode", "scanResult=" + scanResult);
                        Intent intent3 = new Intent();
                        intent3.setClass(this, Drawqrcode_webview.class);
                        // The username and comid come from the MYFARE_MOBILE preferences, read on
                        // each result, not from the scan.
                        intent3.putExtra("ausername", username);
                        intent3.putExtra("comid", comid);
                        intent3.putExtra("seq", b01[0]);
                        startActivity(intent3);
                    }
                }
                break;
        }
    }
}
