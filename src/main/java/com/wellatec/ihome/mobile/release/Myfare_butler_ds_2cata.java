/*
 * Shows a shop's second-level menu. On create it copies the shop and product details from the
 * starting intent into fields. Five category buttons then open Myfare_butler_ds_3cata, one extra
 * button opens Myfare_butler_ds_5pcata, and a list button opens Myfare_butler_ds_8shoplist. Each
 * forwarding button rebuilds the same set of extras from those fields and changes only the ktype2
 * code, so the next screen receives the shop context as it arrived here. Every child is started
 * for a result, and a result code of 2 from any child closes this screen with code 2 too, so a
 * chain of screens can unwind together.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class Myfare_butler_ds_2cata extends Activity {

	/**
	 * These fields are set in onCreate from the starting intent's extras. A field whose extra is
	 * missing stays null, and the click handlers pass that null on unchanged.
	 */
	public String g_mode; // 模式
	public String g_ktype;// 3:消費模式
	public String g_ktype2; // 僅次項目(消費地狀態)
	public String g_sid; // 消費地 id
	public String g_sname; // 消費地
	public String g_sloc; // 消費地 位置
	public String g_stel; // 消費地 電話
	public String g_spay; // 消費地 付款資訊
	public String g_spic; // 消費地 圖片
	public String g_surl; // 消費地 官網
	public String g_sfb; // 消費地 trip連結
	public String g_opentime; // 消費時間
	public String g_slogi; // 商標圖示
	public String g_snote; // 服務說明
	public String g_sgmaplo; // 座標(經度)
	public String g_sgmapla;// 座標(緯度)
	public String g_kupon1; // 掃描優惠券
	public String g_kupon2; // 優惠券（成立/兌換）
	public String g_pcata1; // 商品第一層分類
	public String g_pcata1name; // 商品第一層分類名稱
	public String g_svid; // 充值列表
	public String g_pid; // 商品 id
	public String g_online_disc; // 網站定價
	public String g_shop_disc; // 消費地折扣
	public String g_pname1; // 商品名稱
	public String g_punit; // 商品單位
	public String g_pstate; // 商品規格
	public String g_pprice; // 商品價錢
	public String g_pimg; // 商品圖片 PATH
	public String g_pexp; // 商品描述
	public String g_pcount; // 商品數量
	/**
	 * These three values come from shared preferences, not from the intent. They are read in
	 * onCreate but are not put into any outgoing intent in this class.
	 */
	public String uident; // 使用者代碼
	public String comid; // 與主機認證
	public String iintid; // 標籤號碼

	public String g_pcount1; // 已選商品數量

	/**
	 * Only btn1 to btn6 and btnez are bound to views and listeners in onCreate.
	 */
	Button btn1, btn2, btn3, btn4, btn5, btn6, btnez, btn7, btn8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the private preferences file MYFARE_MOBILE. A key that is absent yields the
		// empty-string default, not null.
		SharedPreferences pres_uid = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
		comid = pres_uid.getString("comid", "");
		iintid = pres_uid.getString("iintid", "");
		uident = pres_uid.getString("uident", "");
		setContentView(R.layout.main_butler_ds_2cata);
		// getExtras() must return a bundle, because every read below goes through it; starting
		// this screen with no extras stops onCreate at the first read.
		Intent intent = this.getIntent();
		// Each value is cast to String, so an extra stored under one of these keys with another
		// type throws ClassCastException here.
		g_ktype = (String) intent.getExtras().get("ktype"); // 消費
		g_ktype2 = (String) intent.getExtras().get("ktype2"); // 僅次項目
		g_sid = (String) intent.getExtras().get("sid");
		g_sname = (String) intent.getExtras().get("sname");
		g_sloc = (String) intent.getExtras().get("sloc");
		g_stel = (String) intent.getExtras().get("stel");
		g_spay = (String) intent.getExtras().get("spay");
		g_spic = (String) intent.getExtras().get("spic");
		g_surl = (String) intent.getExtras().get("surl");
		g_sfb = (String) intent.getExtras().get("sfb");
		g_opentime = (String) intent.getExtras().get("opentime");
		g_slogi = (String) intent.getExtras().get("slogi");
		g_snote = (String) intent.getExtras().get("snote");
		g_sgmaplo = (String) intent.getExtras().get("sgmaplo");
		g_sgmapla = (String) intent.getExtras().get("sgmapla");
		g_kupon1 = (String) intent.getExtras().get("kupon1");
		g_kupon2 = (String) intent.getExtras().get("kupon2");
		g_pcata1 = (String) intent.getExtras().get("pcata1");
		g_pname1 = (String) intent.getExtras().get("pname1");
		g_svid = (String) intent.getExtras().get("svid"); // 充值列表
		g_online_disc = (String) intent.getExtras().get("online_disc"); // 站上定價
		g_shop_disc = (String) intent.getExtras().get("shop_disc"); // 消費市折扣
		g_pid = (String) intent.getExtras().get("pid"); // 商品 id
		g_pimg = (String) intent.getExtras().get("pimg"); // 商品 img
		g_punit = (String) intent.getExtras().get("punit"); // 商品 單位
		g_pstate = (String) intent.getExtras().get("pstate"); // 商品 規格
		g_pprice = (String) intent.getExtras().get("pprice"); // 商品 價格
		g_pexp = (String) intent.getExtras().get("pexp"); // 商品 描述
		g_pcount = (String) intent.getExtras().get("pcount"); // 商品 數量

		Log.v("Tag", "test-ezgo" + g_ktype);

		btnez = (Button) findViewById(R.id.main_butler_art_btnez);
		// ktype must be decimal integer text, because Integer.valueOf throws NumberFormatException
		// for null or non-numeric input. Values below 1 hide the extra button: "0" hides it, while
		// "3" leaves it shown. GONE also frees the button's layout space.
		if (Integer.valueOf(g_ktype).intValue() < 1) {
			btnez.setVisibility(View.GONE);
		}
		// Unlike the category buttons, this one targets the product category screen and sends
		// ktype2 as 6 instead of 1 to 5.
		btnez.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0);
				Intent i = new Intent(Myfare_butler_ds_2cata.this,
						Myfare_butler_ds_5pcata.class);
				// The ktype2 this screen received in g_ktype2 is never forwarded. Every button
				// replaces it with its own fixed code.
				i.putExtra("ktype2", "6");// 僅次於消費
				// The fields after ktype2 are copied in the same order by every forwarding button,
				// so a key added to one handler must be added to all six to keep the screens
				// consistent.
				i.putExtra("ktype", g_ktype);
				i.putExtra("sid", g_sid);// 消費地 id
				i.putExtra("sname", g_sname);
				i.putExtra("sloc", g_sloc); // 消費地 位置
				i.putExtra("stel", g_stel); // 消費地 電話
				i.putExtra("spay", g_spay); // 消費地 付款資訊
				i.putExtra("spic", g_spic); // 消費地 圖片
				i.putExtra("surl", g_surl); // 消費地 官網
				i.putExtra("sfb", g_sfb); // 消費地 trip連結
				i.putExtra("opentime", g_opentime); // 消費時間
				i.putExtra("slogi", g_slogi); // 商標圖片
				i.putExtra("snote", g_snote); // 服務說明（電子兌換券）
				i.putExtra("sgmaplo", g_sgmaplo); // 座標(經度)
				i.putExtra("sgmapla", g_sgmapla); // 座標(緯度)
				i.putExtra("kupon1", g_kupon1); // 優惠券掃描
				i.putExtra("kupon2", g_kupon2); // 優惠券（成立/兌換）
				i.putExtra("pcata1", g_pcata1); // 商品分類
				i.putExtra("pid", g_pid);
				i.putExtra("online_disc", g_online_disc); // 站上定價
				i.putExtra("shop_disc", g_shop_disc); // 消費市折扣（+-）
				i.putExtra("pname1", g_pname1);
				i.putExtra("punit", g_punit);
				i.putExtra("pstate", g_pstate);
				i.putExtra("pprice", g_pprice);
				i.putExtra("pexp", g_pexp);
				i.putExtra("pcount", g_pcount);

				// All children share request code 0, so onActivityResult cannot tell which button
				// started a child and reacts only to the result code.
				startActivityForResult(i, 0);
			}
		});

		// Category button with code 1. It and buttons 2 to 5 open the same third-level screen and
		// differ only in the ktype2 value they send.
		btn1 = (Button) findViewById(R.id.main_butler_art_btn1); // 食品雜貨
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0);
				Intent i = new Intent(Myfare_butler_ds_2cata.this,
						Myfare_butler_ds_3cata.class);
				// The child screen picks its category from this code, so the numbering must stay
				// in step with the buttons on that screen's side.
				i.putExtra("ktype2", "1"); // 指定僅次1:食品雜貨
				i.putExtra("ktype", g_ktype);
				i.putExtra("sid", g_sid);// 消費地 id
				i.putExtra("sname", g_sname);
				i.putExtra("sloc", g_sloc); // 消費地 位置
				i.putExtra("stel", g_stel); // 消費地 電話
				i.putExtra("spay", g_spay); // 消費地 付款資訊
				i.putExtra("spic", g_spic); // 消費地 圖片
				i.putExtra("surl", g_surl); // 消費地 官網
				i.putExtra("sfb", g_sfb); // 消費地 trip連結
				i.putExtra("opentime", g_opentime); // 消費時間
				i.putExtra("slogi", g_slogi); // 商標圖片
				i.putExtra("snote", g_snote); // 服務說明（電子兌換券）
				i.putExtra("sgmaplo", g_sgmaplo); // 座標(經度)
				i.putExtra("sgmapla", g_sgmapla); // 座標(緯度)
				i.putExtra("kupon1", g_kupon1); // 優惠券掃描
				i.putExtra("kupon2", g_kupon2); // 優惠券（成立/兌換）
				i.putExtra("pcata1", g_pcata1); // 商品分類
				i.putExtra("pid", g_pid);
				i.putExtra("online_disc", g_online_disc); // 站上定價
				i.putExtra("shop_disc", g_shop_disc); // 消費市折扣（+-）
				i.putExtra("pname1", g_pname1);
				i.putExtra("punit", g_punit);
				i.putExtra("pstate", g_pstate);
				i.putExtra("pprice", g_pprice);
				i.putExtra("pexp", g_pexp);
				i.putExtra("pcount", g_pcount);

				startActivityForResult(i, 0);
			}
		});
		// Category button with code 2. Apart from that code, its extras match btn1's.
		btn2 = (Button) findViewById(R.id.main_butler_art_btn2); // 服飾/鞋包
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0);
				Intent i = new Intent(Myfare_butler_ds_2cata.this,
						Myfare_butler_ds_3cata.class);
				// Only the ktype2 literal differs from the other category handlers.
				i.putExtra("ktype2", "2"); // 指定僅次2:服飾/鞋包
				i.putExtra("ktype", g_ktype);
				i.putExtra("sid", g_sid);// 消費地 id
				i.putExtra("sname", g_sname);
				i.putExtra("sloc", g_sloc); // 消費地 位置
				i.putExtra("stel", g_stel); // 消費地 電話
				i.putExtra("spay", g_spay); // 消費地 付款資訊
				i.putExtra("spic", g_spic); // 消費地 圖片
				i.putExtra("surl", g_surl); // 消費地 官網
				i.putExtra("sfb", g_sfb); // 消費地 trip連結
				i.putExtra("opentime", g_opentime); // 消費時間
				i.putExtra("slogi", g_slogi); // 商標圖片
				i.putExtra("snote", g_snote); // 服務說明（電子兌換券）
				i.putExtra("sgmaplo", g_sgmaplo); // 座標(經度)
				i.putExtra("sgmapla", g_sgmapla); // 座標(緯度)
				i.putExtra("kupon1", g_kupon1); // 優惠券掃描
				i.putExtra("kupon2", g_kupon2); // 優惠券（成立/兌換）
				i.putExtra("pcata1", g_pcata1); // 商品分類
				i.putExtra("pid", g_pid);
				i.putExtra("online_disc", g_online_disc); // 站上定價
				i.putExtra("shop_disc", g_shop_disc); // 消費市折扣（+-）
				i.putExtra("pname1", g_pname1);
				i.putExtra("punit", g_punit);
				i.putExtra("pstate", g_pstate);
				i.putExtra("pprice", g_pprice);
				i.putExtra("pexp", g_pexp);
				i.putExtra("pcount", g_pcount);

				startActivityForResult(i, 0);
			}
		});
		// Category button with code 3. Apart from that code, its extras match btn1's.
		btn3 = (Button) findViewById(R.id.main_butler_art_btn3); // 美妝保養/名牌
		btn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0);
				Intent i = new Intent(Myfare_butler_ds_2cata.this,
						Myfare_butler_ds_3cata.class);
				i.putExtra("ktype2", "3"); // 指定僅次3:美妝保養/名牌
				i.putExtra("ktype", g_ktype);
				i.putExtra("sid", g_sid);// 消費地 id
				i.putExtra("sname", g_sname);
				i.putExtra("sloc", g_sloc); // 消費地 位置
				i.putExtra("stel", g_stel); // 消費地 電話
				i.putExtra("spay", g_spay); // 消費地 付款資訊
				i.putExtra("spic", g_spic); // 消費地 圖片
				i.putExtra("surl", g_surl); // 消費地 官網
				i.putExtra("sfb", g_sfb); // 消費地 trip連結
				i.putExtra("opentime", g_opentime); // 消費時間
				i.putExtra("slogi", g_slogi); // 商標圖片
				i.putExtra("snote", g_snote); // 服務說明（電子兌換券）
				i.putExtra("sgmaplo", g_sgmaplo); // 座標(經度)
				i.putExtra("sgmapla", g_sgmapla); // 座標(緯度)
				i.putExtra("kupon1", g_kupon1); // 優惠券掃描
				i.putExtra("kupon2", g_kupon2); // 優惠券（成立/兌換）
				i.putExtra("pcata1", g_pcata1); // 商品分類
				i.putExtra("pid", g_pid);
				i.putExtra("online_disc", g_online_disc); // 站上定價
				i.putExtra("shop_disc", g_shop_disc); // 消費市折扣（+-）
				i.putExtra("pname1", g_pname1);
				i.putExtra("punit", g_punit);
				i.putExtra("pstate", g_pstate);
				i.putExtra("pprice", g_pprice);
				i.putExtra("pexp", g_pexp);
				i.putExtra("pcount", g_pcount);

				startActivityForResult(i, 0);
			}
		});
		// Category button with code 4. Apart from that code, its extras match btn1's.
		btn4 = (Button) findViewById(R.id.main_butler_art_btn4); // 家庭日用品
		btn4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0);
				Intent i = new Intent(Myfare_butler_ds_2cata.this,
						Myfare_butler_ds_3cata.class);
				i.putExtra("ktype2", "4"); // 指定僅次4:家庭日用品
				i.putExtra("ktype", g_ktype);
				i.putExtra("sid", g_sid);// 消費地 id
				i.putExtra("sname", g_sname);
				i.putExtra("sloc", g_sloc); // 消費地 位置
				i.putExtra("stel", g_stel); // 消費地 電話
				i.putExtra("spay", g_spay); // 消費地 付款資訊
				i.putExtra("spic", g_spic); // 消費地 圖片
				i.putExtra("surl", g_surl); // 消費地 官網
				i.putExtra("sfb", g_sfb); // 消費地 trip連結
				i.putExtra("opentime", g_opentime); // 消費時間
				i.putExtra("slogi", g_slogi); // 商標圖片
				i.putExtra("snote", g_snote); // 服務說明（電子兌換券）
				i.putExtra("sgmaplo", g_sgmaplo); // 座標(經度)
				i.putExtra("sgmapla", g_sgmapla); // 座標(緯度)
				i.putExtra("kupon1", g_kupon1); // 優惠券掃描
				i.putExtra("kupon2", g_kupon2); // 優惠券（成立/兌換）
				i.putExtra("pcata1", g_pcata1); // 商品分類
				i.putExtra("pid", g_pid);
				i.putExtra("online_disc", g_online_disc); // 站上定價
				i.putExtra("shop_disc", g_shop_disc); // 消費市折扣（+-）
				i.putExtra("pname1", g_pname1);
				i.putExtra("punit", g_punit);
				i.putExtra("pstate", g_pstate);
				i.putExtra("pprice", g_pprice);
				i.putExtra("pexp", g_pexp);
				i.putExtra("pcount", g_pcount);

				startActivityForResult(i, 0);
			}
		});
		// Category button with code 5, the last of the category codes sent to the third-level
		// screen.
		btn5 = (Button) findViewById(R.id.main_butler_art_btn5); // 玩具/書報/禮品
		btn5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0);
				Intent i = new Intent(Myfare_butler_ds_2cata.this,
						Myfare_butler_ds_3cata.class);
				i.putExtra("ktype2", "5"); // 指定僅次5:玩具/書報/禮品
				i.putExtra("ktype", g_ktype);
				i.putExtra("sid", g_sid);// 消費地 id
				i.putExtra("sname", g_sname);
				i.putExtra("sloc", g_sloc); // 消費地 位置
				i.putExtra("stel", g_stel); // 消費地 電話
				i.putExtra("spay", g_spay); // 消費地 付款資訊
				i.putExtra("spic", g_spic); // 消費地 圖片
				i.putExtra("surl", g_surl); // 消費地 官網
				i.putExtra("sfb", g_sfb); // 消費地 trip連結
				i.putExtra("opentime", g_opentime); // 消費時間
				i.putExtra("slogi", g_slogi); // 商標圖片
				i.putExtra("snote", g_snote); // 服務說明（電子兌換券）
				i.putExtra("sgmaplo", g_sgmaplo); // 座標(經度)
				i.putExtra("sgmapla", g_sgmapla); // 座標(緯度)
				i.putExtra("kupon1", g_kupon1); // 優惠券掃描
				i.putExtra("kupon2", g_kupon2); // 優惠券（成立/兌換）
				i.putExtra("pcata1", g_pcata1); // 商品分類
				i.putExtra("pid", g_pid);
				i.putExtra("online_disc", g_online_disc); // 站上定價
				i.putExtra("shop_disc", g_shop_disc); // 消費市折扣（+-）
				i.putExtra("pname1", g_pname1);
				i.putExtra("punit", g_punit);
				i.putExtra("pstate", g_pstate);
				i.putExtra("pprice", g_pprice);
				i.putExtra("pexp", g_pexp);
				i.putExtra("pcount", g_pcount);

				startActivityForResult(i, 0);
			}
		});
		// The list button is bound by a different view id from the category buttons. It sends only
		// slcode "2" and none of the shop or product extras, so the list screen starts without
		// this shop's context.
		btn6 = (Button) findViewById(R.id.main_butler_ds_shoplist_btn); // 清單功能
		btn6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doVibrate(0);
				Intent i = new Intent(Myfare_butler_ds_2cata.this,
						Myfare_butler_ds_8shoplist.class);
				// slcode is the only extra this launch carries.
				i.putExtra("slcode", "2");
				// This launch also uses request code 0, so a result of 2 from the list screen
				// closes this screen in the same way as the other children.
				startActivityForResult(i, 0);
			}
		});
	}

	/**
	 * Every click handler calls this with 0 before starting its next screen. It looks up the
	 * system vibrator service and then switches on the argument; case 0 holds no statements.
	 */
	public void doVibrate(int i) {
		Vibrator myVibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);
		switch (i) {
		case 0:
		}
	}

	/**
	 * Reports each resume to the static MyfareApp hook after the framework call, pairing with the
	 * pause report below.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MyfareApp.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyfareApp.activityPaused();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 is passed upward: this screen sets the same code for its own caller and
		// finishes. For example, if the list screen returns 2, this screen closes with 2, and a
		// caller that handles 2 the same way closes as well. Any other code, including
		// RESULT_CANCELED from the back key, keeps this screen open.
		if (resultCode == 2) {
			setResult(2);
			finish();
		}

	}
}
