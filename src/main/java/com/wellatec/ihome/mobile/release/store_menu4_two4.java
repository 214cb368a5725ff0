/*
 * Static page whose only behaviour is a back image that closes this activity and returns to the
 * screen that opened it.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class store_menu4_two4 extends Activity {

    private ImageView   store_menu4_two4_goback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.store_menu4_two4);
        setupComponentView();

    }
    private void setupComponentView() {

        /**
         * 回上一頁
         */
        store_menu4_two4_goback = (ImageView)findViewById(R.id.store_menu4_two4_goback);
        store_menu4_two4_goback.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // finish() goes back to the existing previous screen instead of starting a
                        // new one.
                        store_menu4_two4.this.finish();
                    }
                }
        );

    }
}
