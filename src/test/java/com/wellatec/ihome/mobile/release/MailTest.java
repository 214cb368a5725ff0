/*
 * Robolectric tests of the mail and parcel screens for a resident and for staff: the mail menu's
 * counters, the uncollected and collected lists with their filters, detail pages with a photo or a
 * drawn signature, the staff hand-over flow that ends in a signed upload, and two web pages driven
 * through their JavaScript bridge. State passes between test and app through the MYFARE_MOBILE
 * preferences, the static MyfareStartup.location_str and the portal fixture, whose parcel records
 * are read back after uploads. Screens started for result do not report back by themselves, so
 * returnTo hands each finishing child's result to its parent, innermost screen first.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MailTest {

	/**
	 * Fixture from Host.portal(); parcel() reads its mail records to check what an upload changed.
	 */
	private Portal portal;

	@Before
	public void portal() throws Exception {
		portal = Host.portal();
	}

	private static String dialog() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Returns null when no dialog exists or the latest one has been dismissed, instead of
		// failing.
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	private static String text(Activity a, String id) {
		return ((TextView) Host.view(a, id)).getText().toString();
	}

	private static SharedPreferences prefs(Activity a) {
		return a.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
	}

	/** The resident's mail menu, reached from the home menu. */
	private static Myfare_mail mailMenu(Activity home) throws Exception {
		Host.tap(home, "郵件包裹");
		return (Myfare_mail) Host.next(home);
	}

	/** The home menu with the preferences MyfareStartup's staff branch (ident 1) leaves; no login screen sends it. */
	private static Activity staffHome() {
		// MyfareStartup is opened only to reach the preferences; the keys are committed before the
		// home menu is opened.
		SharedPreferences.Editor e = Host.open(MyfareStartup.class).getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE).edit();
		e.putString("uident", "1").putString("username", "m901").putString("password", "pass901").putString("iintid", "m901");
		e.putString("show_title", "幸福家園 社區的管理人員 陳志明 您好!").putString("xno3", "0").putString("xno3t", "").commit();
		return Host.open(MyfareActivity.class);
	}

	/** The staff hand-over chooser, opened from the mail menu, once it knows the community. */
	private static Activity chooser() throws Exception {
		Myfare_mail mail = mailMenu(staffHome());
		// Staff see no uncollected button, and the chooser's first button must be enabled once the
		// community is known.
		assertEquals(View.GONE, Host.view(mail, "main_mail_btn_1").getVisibility());
		Host.tap(mail, "main_mail_btn_4");
		Activity cat = Host.next(mail);
		assertTrue(Host.view(cat, "main_mail_deliver_cat_btn_1").isEnabled());
		return cat;
	}

	/** Hands what child set on finishing back to the screen that started it for result. */
	private static void returnTo(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		// Robolectric does not deliver results by itself. The parent receives the child's original
		// intent along with the result code and intent the child set, and idle then runs whatever
		// that handling posted.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		Host.idle();
	}

	/** Draws one stroke through the points (x, y, x, y, ...) on the signature pad. */
	private static void draw(View pad, float... xy) {
		// Every event shares down time t, and its event time grows with the index; the up event
		// repeats the last point. draw(pad, 40, 40, 120, 90) sends DOWN (40,40) at t, MOVE
		// (120,90) at t+2 and UP (120,90) at t+4, so xy needs an even, non-zero length.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
		}
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
	}

	private static int pixel(View v, int x, int y) {
		// Renders the view at its laid-out size, so the view must already be measured and x, y
		// must fall inside it.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	/** The colour of the picture Picasso put in v, once its fetch and its batched delivery are done. */
	private static int picture(ImageView v) throws Exception {
		// The fetch runs off the main thread, so each round sleeps the test thread for 50 ms and
		// advances the main looper by 100 ms for the delivery. After 100 rounds with no drawable,
		// the cast below fails.
		for (int i = 0; i < 100 && v.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(10, 10);
	}

	/** Taps an options menu item of a signing screen and lets its upload finish. */
	private static void menu(Activity a, int item) {
		shadowOf(a).clickMenuItem(item);
		Host.idle();
	}

	private static int rows(Activity a, String list) {
		// One less than the adapter count, since data rows start at position 1; a list with two
		// parcels returns 2.
		return ((ListView) Host.view(a, list)).getAdapter().getCount() - 1;
	}

	private static JSONObject parcel(Portal p, String extcode) throws Exception {
		// The first mail record whose extcode matches.
		return p.first("mail", "extcode", extcode);
	}

	@Test
	public void mailMenuShowsCountersAndOpensUncollected() throws Exception {
		Activity home = Host.login("a101", "pass101");
		// The asserted counts fit btn_1 = xno3 − unreaditem − alreadyreadMail: 3 − 1 = 2 before
		// alreadyreadMail is set, and 3 − 1 − 1 = 1 after; btn_5 shows unreaditem. Each count is
		// followed by a space.
		prefs(home).edit().putString("xno3", "3").putString("unreaditem", "1").commit();
		Myfare_mail mail = mailMenu(home);
		assertEquals("2 ", text(mail, "main_mail_btn_1"));
		assertEquals("1 ", text(mail, "main_mail_btn_5"));
		// A resident sees no staff hand-over button.
		assertEquals(View.GONE, Host.view(mail, "main_mail_btn_4").getVisibility());
		prefs(home).edit().putString("alreadyreadMail", "1").commit();
		assertEquals("1 ", text(mail, "main_mail_btn_2"));
		assertEquals("1 ", text(mail, "main_mail_btn_1"));

		Host.tap(mail, "main_mail_btn_1");
		Activity list = Host.next(mail);
		assertTrue(list instanceof Myfare_mail_unreceived);
		// Opened from the mail menu, the list gets goback "1"; the unreachable-portal test opens
		// it with "0".
		assertEquals("1", list.getIntent().getStringExtra("goback"));
	}

	@Test
	public void uncollectedListShowsMyParcelsAndMarksNewOnes() throws Exception {
		Activity home = Host.login("a101", "pass101");
		// Parcels newer than xno3t carry the new-parcel mark, and opening the list sets xno3t to
		// "0".
		prefs(home).edit().putString("xno3t", "2026-12-16 14:05:00").commit();
		Myfare_mail mail = mailMenu(home);
		Host.tap(mail, "main_mail_btn_1");
		Activity list = Host.next(mail);
		assertEquals(2, rows(list, "main_mail_unreceived_listview1"));
		String shown = Host.screen(list);
		// P2001 belongs to another household and stays out of this resident's list.
		assertTrue(shown, shown.contains("extcode=P1002") && shown.contains("ptype=包裹(B12)") && !shown.contains("P2001"));
		ListView lv = (ListView) Host.view(list, "main_mail_unreceived_listview1");
		// Row 1, the newer parcel, gets a background mark when built from scratch.
		View fresh = lv.getAdapter().getView(1, null, lv);
		assertNotNull(fresh.getBackground());
		// a row view reused for an older parcel loses the new-parcel mark
		assertNull(lv.getAdapter().getView(2, fresh, lv).getBackground());
		assertEquals("0", prefs(list).getString("xno3t", ""));
	}

	@Test
	public void uncollectedParcelOpensWithItsPhoto() throws Exception {
		Myfare_mail mail = mailMenu(Host.login("a101", "pass101"));
		Host.tap(mail, "main_mail_btn_1");
		Activity list = Host.next(mail);
		// Row 2 is the older parcel, P1001.
		Host.tap(list, "main_mail_unreceived_listview1#2");
		Activity detail = Host.next(list);
		assertEquals("P1001", text(detail, "mail_mail_unreceived_textView1"));
		assertEquals("包裹", text(detail, "mail_mail_unreceived_textView6"));
		assertEquals("A棟5F 王小明", text(detail, "mail_mail_unreceived_textView7"));
		assertEquals("冷藏", text(detail, "mail_mail_unreceived_textView10"));
		assertEquals(Color.parseColor("#8d6e63"), picture((ImageView) Host.view(detail, "pic")));
	}

	@Test
	public void unreachablePortalShowsNetworkDialog() throws Exception {
		Host.login("a101", "pass101");
		// Set after login, so only the list's own fetch hits the closed port.
		MyfareStartup.location_str = "https://localhost:1";
		Host.open(Myfare_mail_unreceived.class, "goback", "0");
		assertEquals("無法連線請確認網路連線!", dialog());
	}

	@Test
	public void collectedListFiltersByHouseholdOrReceiver() throws Exception {
		Myfare_mail mail = mailMenu(Host.login("a101", "pass101"));
		Host.tap(mail, "main_mail_btn_2");
		Activity list = Host.next(mail);
		assertEquals("0", list.getIntent().getStringExtra("user_type"));
		assertEquals(2, rows(list, "main_mail_received_listview1"));
		// The filter matches household or receiver: 王 keeps both rows, and B棟 keeps none.
		Host.type(list, "main_mail_received_EditText1", "王");
		assertEquals(2, rows(list, "main_mail_received_listview1"));
		Host.type(list, "main_mail_received_EditText1", "B棟");
		assertEquals(0, rows(list, "main_mail_received_listview1"));
	}

	@Test
	public void staffCollectedListShowsTheCommunity() throws Exception {
		Myfare_mail mail = mailMenu(staffHome());
		Host.tap(mail, "main_mail_btn_2");
		Activity list = Host.next(mail);
		// Staff see collected mail for the whole community, three rows, and 李 narrows them to
		// P2002.
		assertEquals(3, rows(list, "main_mail_received_listview1"));
		Host.type(list, "main_mail_received_EditText1", "李");
		assertEquals(1, rows(list, "main_mail_received_listview1"));
		assertTrue(Host.screen(list).contains("extcode=P2002"));
	}

	@Test
	public void collectedItemShowsItsSignatureDrawnOrItsPhoto() throws Exception {
		Myfare_mail mail = mailMenu(Host.login("a101", "pass101"));
		Host.tap(mail, "main_mail_btn_2");
		Activity list = Host.next(mail);
		Host.tap(list, "main_mail_received_listview1#2");
		Activity detail = Host.next(list);
		assertEquals("P0901", text(detail, "mail_mail_received_textView1"));
		assertEquals("收件人領件簽收", text(detail, "mail_mail_received_textView12"));
		assertEquals("本人簽收", text(detail, "mail_mail_received_textView13"));
		// The signature is drawn from the stored record, so the sampled pixels tell whether a
		// stroke was rendered.
		View sign = Host.view(detail, "SignView");
		assertEquals(Color.WHITE, pixel(sign, 70, 40));
		assertEquals(Color.BLACK, pixel(sign, 70, 100));

		// The collected list is still open under the detail page, so its rows can be tapped again.
		Host.tap(list, "main_mail_received_listview1#1");
		Activity photo = Host.next(list);
		assertEquals("代領人領件簽收", text(photo, "mail_mail_received_textView12"));
		assertEquals(View.GONE, Host.view(photo, "SignView").getVisibility());
		assertEquals(Color.parseColor("#fbc02d"), picture((ImageView) Host.view(photo, "imageView1")));
	}

	@Test
	public void staffPicksHouseholdMailAndOpensSigning() throws Exception {
		Activity cat = chooser();
		Host.type(cat, "main_mail_deliver_cat_EditText1", "A棟5F");
		Host.tap(cat, "main_mail_deliver_cat_btn_1");
		Activity list = Host.next(cat);
		ListView lv = (ListView) Host.view(list, "main_mail_deliver_listview1");
		assertEquals(2, rows(list, "main_mail_deliver_listview1"));
		assertTrue(lv.isItemChecked(1) && lv.isItemChecked(2));
		// Every household row starts checked; tapping row 1 clears it, which leaves only P1001 to
		// send.
		Host.tap(list, "main_mail_deliver_listview1#1");
		Host.tap(list, "sure_button");
		Activity detail = Host.next(list);
		// Selected extcodes are passed single-quoted and comma-separated.
		assertEquals("'P1001'", detail.getIntent().getStringExtra("extcode"));
		assertEquals("'P1001'", text(detail, "mail_mail_deliver_textView1"));
		assertEquals("A棟5F 王小明", text(detail, "mail_mail_deliver_textView7"));
		assertEquals("冷藏", text(detail, "mail_mail_deliver_textView10"));
	}

	@Test
	public void staffPicksOneReceiverFromCommunityListAndSigns() throws Exception {
		Activity cat = chooser();
		Host.tap(cat, "main_mail_deliver_cat_btn_2");
		Activity list = Host.next(cat);
		assertEquals(3, rows(list, "main_mail_deliver_all_listview1"));
		Host.tap(list, "main_mail_deliver_all_sure_button");
		assertEquals("您尚未選取任何郵件!", dialog());
		// Tapping the button label dismisses the dialog.
		Host.tap(list, "確定");
		Host.tap(list, "main_mail_deliver_all_listview1#1");
		Host.tap(list, "main_mail_deliver_all_listview1#2");
		Host.tap(list, "main_mail_deliver_all_sure_button");
		// Rows 1 and 2 of the unfiltered list belong to different receivers, so the pick is
		// refused and no screen opens.
		assertEquals("您的郵件收件人必須為同一個人!", dialog());
		assertNull(Host.next(list));
		Host.tap(list, "確定");

		// Filtering on A棟 leaves two rows for the same receiver, and these are accepted together.
		Host.type(list, "main_mail_deliver_all_EditText1", "A棟");
		assertEquals(2, rows(list, "main_mail_deliver_all_listview1"));
		Host.tap(list, "main_mail_deliver_all_listview1#1");
		Host.tap(list, "main_mail_deliver_all_listview1#2");
		Host.tap(list, "main_mail_deliver_all_sure_button");
		Activity detail = Host.next(list);
		assertEquals("'1','4'", detail.getIntent().getStringExtra("all_ptype"));
		assertEquals("'P1002','P1001'", text(detail, "main_mail_deliver_detail_all_textView1"));
		assertEquals("冷藏", text(detail, "main_mail_deliver_detail_all_textView10"));
		draw(Host.view(detail, "DoSignView"), 40, 40, 120, 90);
		// Menu item 1 uploads the signature. The screen finishes with result code 2, which each
		// screen below it passes on.
		menu(detail, 1);
		assertEquals(2, shadowOf(detail).getResultCode());
		returnTo(detail, list);
		returnTo(list, cat);
		assertEquals(2, shadowOf(cat).getResultCode());
		assertEquals("1", parcel(portal, "P1001").getString("pstate"));
		assertEquals("1", parcel(portal, "P1002").getString("pstate"));
		// P2001 was not picked and stays uncollected.
		assertEquals("0", parcel(portal, "P2001").getString("pstate"));
	}

	@Test
	public void receiverSignsAndHandOverIsUploaded() throws Exception {
		Myfare_mail mail = mailMenu(staffHome());
		Host.tap(mail, "main_mail_btn_4");
		Activity cat = Host.next(mail);
		Host.type(cat, "main_mail_deliver_cat_EditText1", "A棟5F");
		Host.tap(cat, "main_mail_deliver_cat_btn_1");
		Activity list = Host.next(cat);
		// Both preselected rows go, so P1001 and P1002 are handed over together.
		Host.tap(list, "sure_button");
		Myfare_mail_deliver_detail detail = (Myfare_mail_deliver_detail) Host.next(list);
		// Saving before any stroke is refused with a dialog, and nothing is uploaded.
		menu(detail, 1);
		assertEquals("您尚未簽名!", dialog());
		Host.tap(detail, "確定");
		draw(Host.view(detail, "DoSignView"), 30, 30, 100, 80, 160, 40);
		menu(detail, 1);
		returnTo(detail, list);
		returnTo(list, cat);
		returnTo(cat, mail);
		assertEquals("簽收成功!", dialog());
		JSONObject p1001 = parcel(portal, "P1001");
		assertEquals("1", p1001.getString("pstate"));
		// Each segment is stored as "x1 y1 x2 y2;", and the first one carries -1 -1 for the
		// starting point. A stroke through (30,30), (100,80) and (160,40) becomes the three
		// segments shown.
		assertEquals("30 30 -1 -1;30 30 100 80;100 80 160 40;", p1001.getString("sign"));

		// the resident now finds it collected, with the signature drawn
		Myfare_mail resident = mailMenu(Host.login("a101", "pass101"));
		Host.tap(resident, "main_mail_btn_2");
		Activity collected = Host.next(resident);
		// There are two more collected rows than before, one for each parcel just handed over.
		assertEquals(4, rows(collected, "main_mail_received_listview1"));
		Host.tap(collected, "main_mail_received_listview1#2");
		Activity shown = Host.next(collected);
		assertEquals("P1001", text(shown, "mail_mail_received_textView1"));
		assertEquals(Color.WHITE, pixel(Host.view(shown, "SignView"), 65, 55));
	}

	@Test
	public void signingParcelsAlreadyCollectedIsRefused() throws Exception {
		staffHome();
		// P0901 was already collected, so the upload is refused; the screen stays open and the
		// stored signature is unchanged.
		Activity detail = Host.open(Myfare_mail_deliver_detail.class, "extcode", "'P0901'", "hid", "A棟5F", "comid", "101");
		assertEquals("'P0901'", text(detail, "mail_mail_deliver_textView1"));
		draw(Host.view(detail, "DoSignView"), 30, 30, 100, 80);
		menu(detail, 1);
		assertEquals("請檢查網路連線!", dialog());
		assertTrue(!detail.isFinishing());
		assertEquals("20 20 -1 -1;20 20 120 60;120 60 200 30;", parcel(portal, "P0901").getString("sign"));
	}

	@Test
	public void itemExchangePageOffersBridgeCalls() throws Exception {
		Activity home = Host.login("a101", "pass101");
		// Opening the page clears unreaditem and lowers xno3 by its value: 5 − 2 = 3.
		prefs(home).edit().putString("xno3", "5").putString("unreaditem", "2").commit();
		Myfare_mail mail = mailMenu(home);
		Host.tap(mail, "main_mail_btn_5");
		Activity page = Host.next(mail);
		assertEquals("0", prefs(page).getString("unreaditem", ""));
		assertEquals("3", prefs(page).getString("xno3", ""));
		WebView web = (WebView) Host.view(page, "webView");
		assertEquals(MyfareStartup.location_str + "/myfare_resident/Laundry/reservation_forward_list.html", shadowOf(web).getLastLoadedUrl());
		// The page's rows, which main() filters by the household savedata stores, each link to its own page.
		String list = ActTest.fetch(shadowOf(web).getLastLoadedUrl());
		assertTrue(list, list.contains("Android.savedata()") && list.contains("function main()")
				&& list.contains("\"page\":\"reservation_barcode.html?barcode=L1001&status=0\"")
				&& list.contains("\"page\":\"reservation_finish.html?barcode=L1002&status=0\""));
		String one = ActTest.fetch(MyfareStartup.location_str + "/myfare_resident/Laundry/reservation_barcode.html?barcode=L1001&status=0");
		assertTrue(one, one.contains("西裝外套送洗 1件") && one.contains("未領取") && !one.contains("L1002"));
		Object bridge = shadowOf(web).getJavascriptInterface("Android");

		// Bridge methods are called by reflection on the object registered as Android. savedata
		// loads a javascript: URL that stores the household keys in localStorage and then calls
		// main().
		bridge.getClass().getMethod("savedata").invoke(bridge);
		Host.idle();
		String js = shadowOf(web).getLastLoadedUrl();
		assertTrue(js, js.contains("localStorage.setItem('comid','101');") && js.contains("localStorage.setItem('phone','C5001');")
				&& js.contains("localStorage.setItem('hid','A棟5F');") && js.endsWith("main();"));

		bridge.getClass().getMethod("share", String.class).invoke(bridge, "寄放單 P1001");
		// share starts a chooser whose wrapped intent carries the text.
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals("寄放單 P1001", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// With both permissions granted, picCall starts the camera capture directly instead of
		// asking for them.
		shadowOf(page.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		bridge.getClass().getMethod("picCall").invoke(bridge);
		Intent camera = shadowOf(page).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// Once the camera returns RESULT_OK, the shot written to image.jpg in external storage
		// reaches the page as a base64 JPEG data URL.
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "image.jpg"))) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		Host.idle();
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:{var pic1 ='data:image/jpeg;base64,/9j/"));

		bridge.getClass().getMethod("back").invoke(bridge);
		// After back, the mail menu receives the page's result, finishes, and starts a new mail
		// menu.
		returnTo(page, mail);
		assertTrue(mail.isFinishing());
		assertEquals(Myfare_mail.class.getName(), shadowOf(mail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cashExchangePageOffersBridgeCalls() throws Exception {
		Activity home = Host.login("a101", "pass101");
		prefs(home).edit().putString("xno3", "4").putString("unreadzeny", "1").commit();
		Myfare_mail mail = mailMenu(home);
		assertEquals("1 ", text(mail, "main_mail_btn_6"));
		Host.tap(mail, "main_mail_btn_6");
		Activity page = Host.next(mail);
		// Opening the page lowers xno3 by unreadzeny: 4 − 1 = 3.
		assertEquals("3", prefs(page).getString("xno3", ""));
		WebView web = (WebView) Host.view(page, "webView");
		assertEquals(MyfareStartup.location_str + "/myfare_resident/Laundry/reservation_forward_list.html?which=1", shadowOf(web).getLastLoadedUrl());
		assertTrue(ActTest.fetch(shadowOf(web).getLastLoadedUrl()).contains("\"page\":\"reservation_barcode.html?which=1&barcode=Z1001&status=1\""));
		Object bridge = shadowOf(web).getJavascriptInterface("Android");
		bridge.getClass().getMethod("savedata").invoke(bridge);
		Host.idle();
		String js = shadowOf(web).getLastLoadedUrl();
		// This page stores comid as a number rather than a string.
		assertTrue(js, js.contains("localStorage.setItem('comid', Number(\"101\"));") && js.contains("'zeny'") && js.endsWith("main();"));
		// without camera permission the page gets no camera, and the permission is asked for
		bridge.getClass().getMethod("picCall").invoke(bridge);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(page).getNextStartedActivity().getAction());
		bridge.getClass().getMethod("back").invoke(bridge);
		// Back finishes this page directly.
		assertTrue(page.isFinishing());
	}
}
