/*
 * Tests the butler ring menu, where letting go on a sector of a ring around the screen centre
 * opens that sector's screen. at() turns an angle into an "@x,y" tap, and open() goes from the
 * home menu through the ring to a sector's screen; both are public so that the reward and ticket
 * tests can reach their sectors. The tests cover the screen each sector opens, the tip dialog and
 * its stored preference, leaving by the back key or a corner tap, and two WebView sector pages.
 * Those pages are driven through their "Android" JavaScript bridge by call().
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import host.Host;

/** The butler's ring menu: the home menu opens it, and letting go on a sector of the ring opens that sector's screen. */
@RunWith(RobolectricTestRunner.class)
public class ButlerRingTest {

    @Before
    public void portal() throws Exception {
        Host.portal();
    }

    /** The tap "@X,Y" that lets go on the ring at this angle (0 right of the centre, growing clockwise). */
    public static String at(Activity butler, int degrees) {
        DisplayMetrics dm = butler.getResources().getDisplayMetrics();
        // The division is integer arithmetic before the multiply: on a 320-pixel-wide display,
        // 160/3 is 53, times 2.1 is 111.3, which is cast to 111.
        int radius = (int) (dm.widthPixels / 2 / 3 * 2.1);
        double x = dm.widthPixels / 2 + radius * Math.cos(Math.toRadians(degrees));
        // The centre sits 10 pixels below the middle of the screen. Screen y grows downward, which
        // is why adding the sine makes positive angles run clockwise.
        double y = dm.heightPixels / 2 + 10 + radius * Math.sin(Math.toRadians(degrees));
        // x and y are doubles, so the tap string carries decimal fractions.
        return "@" + x + "," + y;
    }

    /** From the home menu: the butler ring menu, then the screen of its sector at this angle. */
    public static Activity open(Activity home, int degrees) throws Exception {
        Host.tap(home, "生活管家");
        Activity butler = Host.next(home);
        Host.tap(butler, at(butler, degrees));
        return Host.next(butler);
    }

    private static Activity butler() throws Exception {
        Activity home = Host.login("a101", "pass101");
        Host.tap(home, "生活管家");
        Activity butler = Host.next(home);
        // Checks the exact class, so that the sector taps below run on the ring menu itself.
        assertEquals(Myfare_butler.class, butler.getClass());
        return butler;
    }

    @Test
    public void eachSectorOpensItsScreen() throws Exception {
        Activity butler = butler();
        // Pairs each angle with the simple class name of the screen it must open, in 30-degree
        // steps. 180 is left out here and checked below as opening nothing.
        Object[][] sectors = {{0, "Myfare_butler_ass_1cata"}, {30, "Preferential_main"}, {60, "Myfare_butler_art_0cata"},
                {90, "Myfare_butler_movie_1cata"}, {120, "store_menu1_one"}, {150, "Myfare_butler_hsr"},
                {-150, "Myfare_butler_ehome"}, {-120, "Myfare_butler_comm_rest"}, {-90, "Myfare_butler_callcar"},
                {-60, "Myfare_butler_reward"}, {-30, "Myfare_butler_act_1cata_new"}};
        for (Object[] sector : sectors) {
            Host.tap(butler, at(butler, (Integer) sector[0]));
            // The message names the angle, so a failure shows which sector was wrong.
            assertEquals("sector " + sector[0], sector[1], Host.next(butler).getClass().getSimpleName());
        }
        // The record sector and the ring's centre open nothing.
        Host.tap(butler, at(butler, 180));
        DisplayMetrics dm = butler.getResources().getDisplayMetrics();
        Host.tap(butler, "@" + dm.widthPixels / 2 + "," + dm.heightPixels / 2);
        // One assertNull covers both taps, the 180-degree sector and the exact centre, since
        // neither starts an activity.
        assertNull(Host.next(butler));
    }

    @Test
    public void ringIconsAreTheNumberedDrawables() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        for (int i = 0; i < 12; i++) {
            // Twelve consecutive resource ids starting at the literal. decodeResource returns null
            // for any id that is not a decodable bitmap, which fails the assertion.
            assertNotNull("icon " + i, BitmapFactory.decodeResource(app.getResources(), 2131231119 + i));
        }
    }

    @Test
    public void tipShowsUntilNotWanted() throws Exception {
        Activity butler = butler();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Host.tap(butler, "不再顯示");
        // Tapping 不再顯示 stores "1" under dis_operate in the MYFARE_MOBILE preferences, and opening
        // the menu again then shows no tip.
        assertEquals("1", butler.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE).getString("dis_operate", ""));
        // Clears the recorded latest dialog, so that assertNull sees only what the reopened menu
        // shows.
        ShadowDialog.reset();
        Host.open(Myfare_butler.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backKeyAndCornerGoHome() throws Exception {
        Activity butler = butler();
        butler.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MyfareActivity.class.getName(), shadowOf(butler).getNextStartedActivity().getComponent().getClassName());
        assertTrue(butler.isFinishing());
        Activity again = Host.open(Myfare_butler.class);
        DisplayMetrics dm = again.getResources().getDisplayMetrics();
        // Taps 7/8 of the way across and height/11 + 50 down; on a 320x480 display that is x 280,
        // y 93.
        Host.tap(again, "@" + (dm.widthPixels - dm.widthPixels / 8) + "," + (dm.heightPixels / 11 + 50));
        assertEquals(MyfareActivity.class, Host.next(again).getClass());
        assertTrue(again.isFinishing());
    }

    @Test
    public void homeMonitoringPage() throws Exception {
        Activity ehome = open(Host.login("a101", "pass101"), -150);
        WebView web = (WebView) Host.view(ehome, "webView1");
        assertEquals(MyfareStartup.location_str + "/mobile_ehome/index.htm", shadowOf(web).getLastLoadedUrl());
        call(web, "backtolifebutler");
        assertTrue(ehome.isFinishing());
    }

    @Test
    public void hallPageGetsTheResidentAndAScan() throws Exception {
        Activity hall = open(Host.login("a101", "pass101"), -120);
        WebView web = (WebView) Host.view(hall, "webView1");
        assertEquals(MyfareStartup.location_str + "/myfare_resident/hall/index.html", shadowOf(web).getLastLoadedUrl());
        // Start answers by loading a javascript: URL that stores the community, house and nickname
        // in localStorage and ends by calling getlist().
        call(web, "Start");
        String start = shadowOf(web).getLastLoadedUrl();
        assertTrue(start, start.contains("localStorage.setItem('comid', '101')") && start.contains("'hid', 'A棟5F'")
                && start.contains("'nickname', '王小明'") && start.endsWith("getlist();}"));
        call(web, "qrcall");
        ShadowActivity.IntentForResult scan = shadowOf(hall).getNextStartedActivityForResult();
        // The scan is started for a result with request code 3.
        assertEquals(3, scan.requestCode);
        Activity scanner = Host.open(CaptureActivity.class, scan.intent);
        Host.type(scanner, "capture_code", "H1,大廳,2027-01-01,x,19:00");
        Host.tap(scanner, "capture_ok");
        // Robolectric does not pass the scanner's result back by itself, so it is handed to the
        // hall page with receiveResult.
        shadowOf(hall).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Host.idle();
        // Of the five comma-separated fields, the fourth ("x") is left out: qrback gets fields 1,
        // 2, 3 and 5.
        assertEquals("javascript:{qrback('H1','大廳','2027-01-01','19:00');}", shadowOf(web).getLastLoadedUrl());
        call(web, "backtolifebutler");
        assertTrue(hall.isFinishing());
    }

    @Test
    public void hallPageIgnoresAScanOfAnotherKind() throws Exception {
        Activity hall = open(Host.login("a101", "pass101"), -120);
        WebView web = (WebView) Host.view(hall, "webView1");
        call(web, "qrcall");
        ShadowActivity.IntentForResult scan = shadowOf(hall).getNextStartedActivityForResult();
        Activity scanner = Host.open(CaptureActivity.class, scan.intent);
        // A two-field code; the test expects no qrback call, so the last URL is still the index
        // page.
        Host.type(scanner, "capture_code", "H1,大廳");
        Host.tap(scanner, "capture_ok");
        shadowOf(hall).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Host.idle();
        assertEquals(MyfareStartup.location_str + "/myfare_resident/hall/index.html", shadowOf(web).getLastLoadedUrl());
    }

    /** Calls a method of the page's "Android" bridge, as the page's script does. */
    static void call(WebView web, String method) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // getDeclaredMethod finds only no-argument methods declared on the bridge's own class, and
        // setAccessible lets it call ones that are not public.
        Method m = bridge.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(bridge);
        // Bridge methods answer through posted work such as a loaded URL or finish(), so idling
        // runs that work before the test checks it.
        Host.idle();
    }
}
