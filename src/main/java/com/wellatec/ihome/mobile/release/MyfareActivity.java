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

		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		((TextView) findViewById(R.id.home_title)).setText(settings.getString("show_title", ""));
		// The butler ring menu opens housekeeping, offers, performances, movies, shops, high-speed rail,
		// e-home, the hall, taxi, rewards and activities.
		entry("生活管家", Myfare_butler.class);
		entry("報修", Myfare_repair.class);
		entry("郵件包裹", Myfare_mail.class);
		entry("管家購物", Myfare_butler_ds_1cata.class);
		entry("社區商店", Myfare_butler_ds_3a1cata.class, "ktype", "1", "ktype2", "0");
		entry("社區通知", Myfare_loadpicture_0cata.class);
		entry("週期訂車", Myfare_butler_callcar_period.class);
		entry("社區服務", Myfare_comm.class);

		// Screens with no other caller (the butler ring menu opens the movie and reward menus).
		entry("即將上映海報", Myfare_butler_movie_2b1cata.class, "cata1", "0");
		entry("服務與購物紀錄", Myfare_butler_rec_0cata.class);
		entry("生活紀錄", Myfare_butler_newrec.class);
		entry("行事曆", Myfare_calendar_1cata.class, "xno43", "社區月曆");
		entry("社區月曆(日期表)", DateWidget.class, "cata1", "1");
		entry("家庭月曆(日期表)", DateWidget.class, "cata1", "2");
		entry("影音留言", Myfare_dayplan_1cata.class);
		entry("工作日誌", Myfare_dayplan_detail.class);
		entry("預約清單", Myfare_booking_reservelist_new.class);
		entry("揪團活動", Myfare_butler_act_1cata.class);
		entry("團購訊息", Myfare_butler_act_1cata_new.class, "type", "訊息");
		// My info (its page opens the messages, notices, stored value, certificate and, on logout, the web
		// login); the QR menu and the fee screens have no other caller.
		entry("我的資訊", Myfare_new_myinfo.class, "msgc_reader", "", "msgc_sender", "");
		entry("QR碼", Drawqrcode_list.class);
		entry("管理費", Myfare_myinfo_managefee.class, "goback", "0");
		entry("管理費(網頁)", Myfare_myinfo_managefee_new.class);
		// Nothing in the code opens the coupon menu (the butler ring menu opens performances and housekeeping).
		entry("優惠券", Myfare_butler_cou_1cata.class);
		// The beacon service runs in the background once a resident is logged in.
		startService(new Intent(this, BootService.class));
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
