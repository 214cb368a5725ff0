/*
 * Drives the my-info screen of a logged-in test account through the bridge object its web page
 * calls as "Android", and checks what each call leaves behind: the script loaded back into the
 * WebView, the values saved in the MYFARE_MOBILE preferences, and the screens started next. Every
 * test logs in with Host and taps the home menu's 我的資訊 entry, in some tests after seeding
 * preference strings, so the page starts from that stored state. Calls go through MyinfoQrTest.js,
 * which also idles the looper, so a result can be asserted right after the call. Results of
 * screens started for a result are fed back with receiveResult and Host.idle.
 */
package com.wellatec.ihome.mobile.release;

import static com.wellatec.ihome.mobile.release.MyinfoQrTest.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import portal.Portal;

/** The my-info page (home button 我的資訊, Myfare_new_myinfo): the bridge methods its page calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyinfoHubTest {

    private Portal p;
    private Activity home;

    /**
     * Runs before each test, so the portal's url, the base of every asserted page address, is
     * fetched afresh for each one.
     */
    @Before
    public void portal() throws Exception {
        p = Host.portal();
    }

    /**
     * Takes key/value pairs in order: info("xno6", "2", "xno7", "0") stores xno6=2 and xno7=0. A
     * trailing key with no value is skipped by the i + 1 bound. The values are committed after
     * login and before the tap, so they are in place when the my-info screen opens.
     */
    private Activity info(String... prefs) throws Exception {
        home = Host.login("a101", "pass101");
        SharedPreferences.Editor e = home.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE).edit();
        for (int i = 0; i + 1 < prefs.length; i += 2) {
            e.putString(prefs[i], prefs[i + 1]);
        }
        e.commit();
        Host.tap(home, "我的資訊");
        return Host.next(home);
    }

    private static WebView web(Activity a) {
        return a.findViewById(R.id.webView1);
    }

    /**
     * The bridge answers by loading a javascript: URL, so the last loaded URL is the latest script
     * the page was handed.
     */
    private static String last(Activity a) {
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    private static SharedPreferences prefs(Activity a) {
        return a.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
    }

    /** The page's getVid: the unread badges, then the account and the profile for the page; the counts are read. */
    @Test
    public void pageGetsBadgesAndTheAccount() throws Exception {
        Activity a = info("xno6", "2", "xno7", "0");
        // The login screen leaves no logintype, which the page of an account login ("m") would have.
        assertEquals(p.url + "/myfare_resident/information/id_fb_detail.html", shadowOf(web(a)).getLastLoadedUrl());
        js(web(a), "Android", "getVid");
        String script = last(a);
        assertTrue(script, script.startsWith("javascript:{var account = 'a101';"));
        assertTrue(script, script.contains("$('#nickname').text('王小明')") && script.contains("localStorage.setItem('comid','101')")
                && script.endsWith("findlist();}"));
        // Reading the badges resets the stored count: xno6 was seeded as 2 and is 0 after getVid.
        assertEquals("0", prefs(a).getString("xno6", ""));

        js(web(a), "Android", "getaccandtype");
        // No logintype was saved by the login, so the page gets an empty one next to the account
        // id.
        assertEquals("javascript:{account='C5001';logintype='';findlist();}", last(a));
        js(web(a), "Android", "managegee");
        // managegee hands the page the login id and password the test logged in with, as plain
        // text.
        assertEquals("javascript:{iextid='a101';passwd='pass101';findlist();}", last(a));
    }

    @Test
    public void nicknameSexAndEmailAreSaved() throws Exception {
        Activity a = info();
        js(web(a), "Android", "save_nickname", "小明");
        js(web(a), "Android", "save_sex", "0");
        js(web(a), "Android", "save_email", "ming@example.com");
        assertEquals("小明", prefs(a).getString("iname", ""));
        assertEquals("0", prefs(a).getString("sex", ""));
        assertEquals("ming@example.com", prefs(a).getString("email", ""));
    }

    @Test
    public void cameraPhotoGoesToThePage() throws Exception {
        // Without both grants picCall asks for permission instead, as noCameraWithoutPermission
        // shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps the storage root of the first test that used it; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static map, so it is opened by reflection and emptied before the
        // camera is used.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Activity a = info();
        js(web(a), "Android", "picCall");
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told to write image.jpg at the external storage root, shared through the
        // app's FileProvider authority.
        assertEquals("content://com.wellatec.ihome.mobile.release/external/image.jpg",
                camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        // The camera writes the photo where it was asked to.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A filled bitmap gives the JPEG real content, so the screen finds a decodable file at the
        // path it asked for.
        photo.eraseColor(0xff3366cc);
        File file = new File(Environment.getExternalStorageDirectory(), "image.jpg");
        // The external storage directory may not exist in the test environment, so it is created
        // before writing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the photo can only be found through the file the
        // screen named.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Host.idle();
        // The page receives the photo as Base64 text in pic1 and then picBack() runs; the pattern
        // accepts only Base64 characters between the quotes.
        assertTrue(last(a), last(a).matches("javascript:\\{var pic1 ='/9j/[A-Za-z0-9+/=]+';picBack\\(\\);\\}"));
    }

    /** Without the camera permission the photo is not taken (the permission is asked for). */
    @Test
    public void noCameraWithoutPermission() throws Exception {
        Activity a = info();
        js(web(a), "Android", "picCall");
        // picCall starts the system permission request in place of the camera.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        // Nothing else was started, so no capture intent followed the request.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void scannedCodeGoesToThePageAndCopies() throws Exception {
        Activity a = info();
        js(web(a), "Android", "qrCall");
        // qrCall opens the scanner for a result in QR mode; peek leaves the request in place for
        // scan() to answer.
        assertEquals("QR_CODE_MODE", shadowOf(a).peekNextStartedActivityForResult().intent.getStringExtra("SCAN_MODE"));
        MyinfoQrTest.scan(a, "/AB1'2345\n");
        // Worked case: "/AB1'2345\n" reaches getBarcodeStatus as '/AB1\'2345', the quote escaped
        // so the string literal stays closed and the trailing newline gone.
        assertEquals("javascript:{ getBarcodeStatus('/AB1\\'2345'); }", last(a));

        js(web(a), "Android", "copyToClipboard", "/AB12345");
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the first item of the primary clip, and a toast confirms the copy.
        assertEquals("/AB12345", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已複製到剪貼簿", ShadowToast.getTextOfLatestToast());
    }

    /** 簡訊服務 opens the conversations with the unread count; on return the badges are drawn again. */
    @Test
    public void messagesOpenAndBadgesRedraw() throws Exception {
        Activity a = info("xno6", "3");
        // getVid runs first; gotosms then sends 3, the value xno6 held when getVid read it, even
        // though getVid resets that key to 0.
        js(web(a), "Android", "getVid");
        js(web(a), "Android", "gotosms");
        Intent sms = shadowOf(a).peekNextStartedActivityForResult().intent;
        Activity list = Host.next(a);
        assertTrue(list instanceof Myfare_pushmsg);
        assertEquals("1", sms.getStringExtra("msgc_no"));
        assertEquals("3", sms.getStringExtra("unreadcount"));
        // A new count is stored before the result returns, so the badge drawn afterwards shows a
        // value read after the return.
        prefs(a).edit().putString("xno7", "4").commit();
        shadowOf(a).receiveResult(sms, Activity.RESULT_OK, null);
        Host.idle();
        // The returned result makes the page redraw the management badge with xno7's new value, 4.
        assertEquals("javascript:{show_push('management_push', 4);}", last(a));

        js(web(a), "Android", "gotomessage");
        assertTrue(Host.next(a) instanceof Myfare_message);
    }

    /** A household added on the page joins the communities that the launcher's login saved. */
    @Test
    public void householdIsAdded() throws Exception {
        Activity a = info();
        // add_hid takes the new household's account and all its fields as one JSON string.
        js(web(a), "Android", "add_hid", "b202", "{\"comid\":\"101\",\"comname\":\"幸福家園\",\"iintid\":\"5002\",\"hid\":\"B棟2F\","
                + "\"iextid\":\"b202\",\"ipasswd\":\"cGFzczIwMg==\"}");
        JSONArray all = new JSONArray(prefs(a).getString("com_array", ""));
        // The household saved at login stays first and the added one is appended after it.
        assertEquals(2, all.length());
        assertEquals("A棟5F", all.getJSONObject(0).getString("hid"));
        assertEquals("B棟2F", all.getJSONObject(1).getString("hid"));
        // The input's ipasswd value is stored unchanged under the key iextpasswd.
        assertEquals("cGFzczIwMg==", all.getJSONObject(1).getString("iextpasswd"));
    }

    /** 是，登出 forgets the login and opens the web login; there Back closes the home menu too. */
    @Test
    public void logoutForgetsTheLogin() throws Exception {
        Activity a = info();
        js(web(a), "Android", "logout");
        // 否 dismisses the dialog and leaves the screen open; the second logout call shows the
        // dialog again.
        Host.tap(a, "否");
        assertFalse(a.isFinishing());
        js(web(a), "Android", "logout");
        Host.tap(a, "是，登出");
        // Confirming clears the saved username and finishes the my-info screen before the web
        // login opens.
        assertEquals("", prefs(a).getString("username", ""));
        assertTrue(a.isFinishing());
        Activity login = Host.next(a);
        assertTrue(login instanceof Myfare_startup_webview);
        // The plain logout passes 1 here, while the password-change path below leaves the extra at
        // 0.
        assertEquals(1, login.getIntent().getIntExtra("logout", 0));
        // Back on the web login also finishes the home menu below it, reached through
        // MyfareActivity's shared instance.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(MyfareActivity.getInstance().isFinishing());
    }

    /** After a password change the page logs out with 確認; relogin clears the account without asking. */
    @Test
    public void passwordChangeAndRelogin() throws Exception {
        Activity a = info();
        // change_logout asks with a single 確認 button; confirming clears the login id.
        js(web(a), "Android", "change_logout");
        Host.tap(a, "確認");
        assertEquals("", prefs(a).getString("iextid", ""));
        assertEquals(0, Host.next(a).getIntent().getIntExtra("logout", 0));

        // A fresh login for the second half, since the first my-info screen has been logged out.
        Activity b = info();
        js(web(b), "Android", "relogin");
        // relogin asks nothing: the password is cleared and uident set to "0" at once, while the
        // community id is kept.
        assertEquals("", prefs(b).getString("iextpasswd", ""));
        assertEquals("0", prefs(b).getString("uident", ""));
        assertEquals("101", prefs(b).getString("comid", ""));
        assertTrue(Host.next(b) instanceof Myfare_startup_webview);
    }

    /** A cCash notification opens the page of its kind; the page asks for the account. */
    @Test
    public void cashNotificationOpensItsPage() throws Exception {
        // The notification path opens the screen directly rather than through the home menu, so
        // only the login is needed.
        Host.login("a101", "pass101");
        Activity a = Host.open(Myfare_new_myinfo.class, new Intent().putExtra("msgc_reader", "").putExtra("msgc_sender", "")
                .putExtra("type", "bill_detail"));
        // The type extra picks the page: bill_detail loads the bill page with the stored account
        // as a query parameter.
        assertEquals(p.url + "/myfare_resident/cCash_admin/bill_detail.html?account=C5001", last(a));
        js(web(a), "Android", "getaccandtype");
        assertEquals("javascript:{account='C5001';logintype='';findlist();}", last(a));

        Activity pay = Host.open(Myfare_new_myinfo.class, new Intent().putExtra("msgc_reader", "").putExtra("msgc_sender", "")
                .putExtra("type", "pay_add_2").putExtra("theid", 3));
        // For pay_add_2 the page gets type=1 and status=2, and theid 3 becomes id=3.
        assertEquals(p.url + "/myfare_resident/cCash_admin/pay_add.html?type=1&status=2&id=3", last(pay));
        js(web(pay), "Android", "back");
        assertTrue(pay.isFinishing());
        // The page's back finishes this screen and starts the home menu explicitly.
        assertEquals(MyfareActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }
}
