/*
 * Reads three stored values from the "MYFARE_MOBILE" preferences, shows the category layout, and
 * wires five buttons to open five follow-up screens. Each button passes its category number as a
 * "cata1" string extra from "1" to "5" and starts its screen with request code 0. The stored
 * values are kept in public fields but are not passed to the screens it starts. The resume and
 * pause hooks report to MyfareApp, so those two calls alternate over the activity's lifetime.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;

public class Myfare_butler_act_1cata extends Activity {

    Button btn1, btn2, btn3, btn4, btn5;
    Button btn6, btn7, btn8;
    public String comid;
    public String iintid;
    public String uident;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //讀取舊資料
        SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
        // A missing key falls back to the empty string, so these fields are never null after this
        // point.
        comid = settings.getString("comid", "");
        iintid = settings.getString("iintid", "");
        uident = settings.getString("uident", "");

        // The layout must be set before any findViewById call; otherwise the lookups return null
        // and setOnClickListener throws.
        setContentView(R.layout.main_butler_act_1cata);

        btn1 = (Button) findViewById(R.id.main_butler_art_btn1);
        btn1.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                doVibrate(0);
                Intent intentto = new Intent();
                intentto.setClass(Myfare_butler_act_1cata.this, Myfare_butler_act_2a1cata.class);
                Bundle bundle = new Bundle();
                // The category is carried as a string under "cata1", not as an int.
                bundle.putString("cata1", "1");
                intentto.putExtras(bundle);
                // All five buttons use request code 0, so a returned result cannot tell which
                // category screen produced it.
                startActivityForResult(intentto, 0);
            }
        });

        btn2 = (Button) findViewById(R.id.main_butler_art_btn2);
        btn2.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                doVibrate(0);
                Intent intentto = new Intent();
                intentto.setClass(Myfare_butler_act_1cata.this, Myfare_butler_act_2a2cata.class);
                Bundle bundle = new Bundle();
                bundle.putString("cata1", "2");
                intentto.putExtras(bundle);
                startActivityForResult(intentto, 0);

            }
        });

        btn3 = (Button) findViewById(R.id.main_butler_art_btn3);
        btn3.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                doVibrate(0);
                Intent intentto = new Intent();
                intentto.setClass(Myfare_butler_act_1cata.this, Myfare_butler_act_2a3cata.class);
                Bundle bundle = new Bundle();
                bundle.putString("cata1", "3");
                intentto.putExtras(bundle);
                startActivityForResult(intentto, 0);
            }
        });

        btn4 = (Button) findViewById(R.id.main_butler_art_btn4);
        btn4.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                doVibrate(0);
                Intent intentto = new Intent();
                intentto.setClass(Myfare_butler_act_1cata.this, Myfare_butler_act_2a4cata.class);
                Bundle bundle = new Bundle();
                bundle.putString("cata1", "4");
                intentto.putExtras(bundle);
                startActivityForResult(intentto, 0);
            }
        });

        // Field btn3 now points at the fifth button's view. The listener set earlier stays
        // attached to the third button, because listeners belong to views, not to fields.
        btn3 = (Button) findViewById(R.id.main_butler_art_btn5);
        btn3.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                doVibrate(0);
                Intent intentto = new Intent();
                // Unlike buttons 1 to 4, whose targets follow the 2aNcata pattern, this one opens
                // the 2a5new screen with cata1 = "5".
                intentto.setClass(Myfare_butler_act_1cata.this, Myfare_butler_act_2a5new.class);
                Bundle bundle = new Bundle();
                bundle.putString("cata1", "5");
                intentto.putExtras(bundle);
                startActivityForResult(intentto, 0);
            }
        });

    }

    public void doVibrate(int v) {
        Vibrator Vibrator01 = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
        switch (v) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called after super.onResume. It is matched by activityPaused in onPause, so MyfareApp
        // sees one resume and one pause per visible period.
        MyfareApp.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyfareApp.activityPaused();
    }

}
