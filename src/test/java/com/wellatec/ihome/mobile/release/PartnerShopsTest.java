/*
 * Checks the partner-shops sector as resident a101 reaches it. It covers the shop list sorted by
 * distance from a simulated GPS fix, category and city filters, favourites, a shop's page with its
 * phone, share, website, fan page and map links, and how the list behaves when GPS is off or the
 * list reloads. Most tests open the list through shops and move on with go. The two lifecycle
 * tests build store_menu1_one with an ActivityController instead and collect its AsyncTask work in
 * a list, so they can run it at a chosen moment. Results are read from adapters, dialogs, started
 * intents and the portal tables firm_love and firms.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.Host;
import portal.Portal;

/** Partner shops (the butler ring's shops sector): lists with distance, favourites, a shop's page and its links. */
@RunWith(RobolectricTestRunner.class)
public class PartnerShopsTest {

    /**
     * Set before every test by start; the favourite and firms checks go through it.
     */
    private Portal portal;

    @Before
    public void start() throws Exception {
        portal = Host.portal();
    }

    /**
     * The Robolectric shadow of this service lets tests feed a fix or switch the GPS provider off
     * before the list opens.
     */
    private static LocationManager location() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The shop list, as a resident reaches it: log in, the ring menu, its shops sector. */
    private static Activity shops() throws Exception {
        // 120 picks the shops sector here, as 30 picks coupons in OffersTest;
        // shopsByCategoryNearestFirst asserts the result is store_menu1_one.
        return ButlerRingTest.open(Host.login("a101", "pass101"), 120);
    }

    /**
     * Returns the activity the tap started, or a when nothing started.
     */
    private static Activity go(Activity a, String tap) throws Exception {
        Host.tap(a, tap);
        Activity next = Host.next(a);
        return next != null ? next : a;
    }

    private static String text(Activity a, String id) {
        return ((TextView) Host.view(a, id)).getText().toString();
    }

    /**
     * These rows are plain strings, unlike the Map rows of the coupon lists. The adapter check
     * gives an empty list rather than a NullPointerException when no adapter has been set yet.
     */
    private static List<String> rows(Activity a) {
        ListView list = (ListView) Host.view(a, "list");
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            out.add((String) list.getItemAtPosition(i));
        }
        return out;
    }

    /**
     * Message of the latest AlertDialog; one must already have been shown.
     */
    private static String dialog() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    /** The shop's page of row n of the shop list. */
    private static Activity shop(int n) throws Exception {
        // The assertion stops a test at once if row n opens anything other than the shop page.
        Activity page = go(shops(), "list#" + n);
        assertEquals(store_menu1_two.class, page.getClass());
        return page;
    }

    /** Lets the favourite request (its own thread) finish and its message show. */
    private static void answered() throws Exception {
        // Polls up to 200 times, sleeping 50 ms and advancing the looper 100 ms, so it waits about
        // 10 s of real time for a showing AlertDialog. If none appears it returns quietly, and the
        // caller's message assertion reports the failure.
        for (int i = 0; i < 200 && (ShadowAlertDialog.getLatestDialog() == null || !ShadowAlertDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void shopsByCategoryNearestFirst() throws Exception {
        // The fix is set before the list opens, so the first load already sorts by distance from
        // this point.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.0350);
        here.setLongitude(121.5680);
        shadowOf(location()).simulateLocation(here);
        Activity list = shops();
        assertEquals(store_menu1_one.class, list.getClass());
        // 好鄰居超市 is here; 好動健身 has no position and comes last.
        assertEquals(List.of("好鄰居超市", "晨光早餐店", "悅髮沙龍", "好動健身"), rows(list));
        ListView view = (ListView) Host.view(list, "list");
        shadowOf(view).populateItems();
        // Distances are shown in km with two decimals: the shop at the fix reads 0.00 km and the
        // next nearest 0.35 km.
        assertEquals("0.00 km", ((TextView) view.getChildAt(0).findViewById(R.id.list_contect3)).getText().toString());
        assertEquals("0.35 km", ((TextView) view.getChildAt(1).findViewById(R.id.list_contect3)).getText().toString());
        // After these two taps the title names the chosen category and only the matching shop
        // stays listed.
        Host.tap(list, "iv_left_title");
        Host.tap(list, "iv_cls2");
        assertEquals("餐飲美食", text(list, "list_contect_title"));
        assertEquals(List.of("晨光早餐店"), rows(list));
    }

    @Test
    public void withoutGpsTheListAsksForIt() throws Exception {
        // With the GPS provider off before the list opens, the list asks for location while it
        // loads.
        shadowOf(location()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity list = shops();
        // The question shows under the list's loading dialog.
        AlertDialog ask = null;
        // Several dialogs can be showing at once, including the loading one, so the question is
        // matched by its title rather than taken as the latest dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "偵測GPS".equals(shadowOf((AlertDialog) d).getTitle().toString())) {
                ask = (AlertDialog) d;
            }
        }
        assertEquals("請開啟定位服務，以算出您與店家的距離。", shadowOf(ask).getMessage().toString());
        // Confirming the question starts the system location settings and finishes the list.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());
        assertTrue(list.isFinishing());
    }

    @Test
    public void leavingForTheGpsSettingsWhileTheListLoadsLeavesNoDialog() throws Exception {
        shadowOf(location()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Host.login("a101", "pass101");
        List<Runnable> held = new ArrayList<>();
        // From here on every AsyncTask is stored in held instead of run, so the list's load stays
        // pending while the test leaves the screen.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<store_menu1_one> shops = Robolectric.buildActivity(store_menu1_one.class).setup();
        Host.idle();
        Dialog loading = null;
        AlertDialog ask = null;
        // ProgressDialog is a subclass of AlertDialog, so it has to be tested first; in the other
        // order the loading dialog would be taken for the question.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) {
                loading = d;
            } else if (d instanceof AlertDialog) {
                ask = (AlertDialog) d;
            }
        }
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The activity goes through pause, stop and destroy before the held load runs. The check
        // is that finishing the load afterwards leaves its loading dialog closed.
        shops.pause().stop().destroy();
        held.forEach(Runnable::run);
        Host.idle();
        assertTrue(!loading.isShowing());
    }

    @Test
    public void aRowTappedWhileTheListReloadsOpensTheShopItShows() throws Exception {
        Host.login("a101", "pass101");
        ActivityController<store_menu1_one> shops = Robolectric.buildActivity(store_menu1_one.class).setup();
        Host.idle();
        // The name shown in the first row before the portal data changes.
        String first = rows(shops.get()).get(0);
        // The first shop leaves the partner list before the list reloads on resume.
        portal.first("firms", "vname", first).put("storetype", "1");
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // Pausing and resuming starts the reload, whose task is held. Running held completes it,
        // and the latest dialog is cancelled before the row is tapped.
        shops.pause().resume();
        held.forEach(Runnable::run);
        ShadowDialog.getLatestDialog().cancel();
        Host.tap(shops.get(), "list#0");
        // MyfareApp.vname after the tap has to be the shop name row 0 showed before the change.
        assertEquals(first, ((MyfareApp) shops.get().getApplication()).vname);
    }

    @Test
    public void favouritesByCity() throws Exception {
        // imgbut2 opens the favourites screen, whose sp_fcity_sel spinner filters by city.
        Activity loved = go(shops(), "store_menu_imgbut2");
        assertEquals(store_menu2_one.class, loved.getClass());
        assertEquals(List.of("好鄰居超市"), rows(loved));
        Host.tap(loved, "sp_fcity_sel#3");
        assertEquals(List.of(), rows(loved));
        // An empty city result also shows this notice, closed by tapping its button label.
        assertEquals("親愛的住戶，您目前無收藏任何特約店家!", dialog());
        Host.tap(loved, "知道了");
        Host.tap(loved, "sp_fcity_sel#2");
        Activity page = go(loved, "list#0");
        assertEquals("好鄰居超市", text(page, "list_contect_title"));
        // A shop page opened from favourites carries goback 2.
        assertEquals("2", page.getIntent().getStringExtra("goback"));
    }

    @Test
    public void shopPageAndPhone() throws Exception {
        Activity page = shop(0);
        assertEquals("好鄰居超市", text(page, "list_contect_title"));
        Host.tap(page, "store_layout4");
        assertEquals("台北市信義區松仁路8號", text(page, "tx_vaddr"));
        assertEquals("08:00~23:00", text(page, "tx_vopentime"));
        assertEquals("9折優惠", text(page, "tx_ondisc"));
        assertEquals("消費滿$1000享9折優惠", text(page, "tx_shdisc"));
        assertEquals(1, ((ListView) Host.view(page, "listView")).getCount());
        // store_layout5_3 starts ACTION_DIAL with the shop's number as a tel: URI, so the dialer
        // opens and no call is placed.
        Host.tap(page, "store_layout5_3");
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02-2720-1111", dial.getDataString());
    }

    @Test
    public void addAndRemoveAFavourite() throws Exception {
        // The favourite for row 1 is stored in firm_love under iintid C5001 and vid V05.
        Activity page = shop(1);
        // The same button toggles. The first tap adds the row and the second removes it, and after
        // each the message is waited for because the request runs on its own thread.
        Host.tap(page, "img_Favorites");
        answered();
        assertEquals("此特約商已加入我的最愛，請至我的最愛查看。", dialog());
        assertNotNull(portal.first("firm_love", "iintid", "C5001", "vid", "V05"));
        Host.tap(page, "知道了");
        Host.tap(page, "img_Favorites");
        answered();
        assertEquals("此特約商已經移除出我的最愛，若需要再次加入，請按上方最愛圖檔。", dialog());
        assertNull(portal.first("firm_love", "iintid", "C5001", "vid", "V05"));
    }

    @Test
    public void shareTheShop() throws Exception {
        Activity page = shop(0);
        // Share wraps a text intent in ACTION_CHOOSER, and the inner intent's EXTRA_TEXT carries
        // labelled name and phone lines.
        Host.tap(page, "img_Share");
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("店家名稱：好鄰居超市") && text.contains("電話：02-2720-1111"));
    }

    @Test
    public void websiteAndFacebookPages() throws Exception {
        Activity page = shop(1);
        // img_html and img_fb both open screens holding a WebView, checked here by the URL it last
        // loaded.
        Activity site = go(page, "img_html");
        assertEquals("https://morning.example.com/", shadowOf((WebView) Host.view(site, "web_html")).getLastLoadedUrl());
        Activity fb = go(page, "img_fb");
        assertEquals(store_menu1_two_fb.class, fb.getClass());
        assertEquals("https://fb.example.com/morning", shadowOf((WebView) Host.view(fb, "web_fb")).getLastLoadedUrl());
    }

    @Test
    public void shopWithoutPagesSaysSo() throws Exception {
        // Row 3 has no website, fan page or position, so all three buttons show a notice, and the
        // map button starts no screen.
        Activity page = shop(3);
        assertEquals("好動健身", text(page, "list_contect_title"));
        Host.tap(page, "img_html");
        assertEquals("目前特約商暫無提供官方網站!", dialog());
        Host.tap(page, "知道了");
        Host.tap(page, "img_fb");
        assertEquals("目前特約商暫無提供FB粉絲團!", dialog());
        Host.tap(page, "知道了");
        Host.tap(page, "img_twomap");
        assertEquals("好動健身還沒有建立座標位置!", dialog());
        assertNull(Host.next(page));
    }

    @Test
    public void shopOnTheMap() throws Exception {
        Activity map = go(shop(0), "img_twomap");
        assertEquals(store_menu1_two_map.class, map.getClass());
        // The view with id map is read as text. It has to start with a marker near the shop's
        // latitude, carry the shop's name and phone, and state zoom 16.0.
        String shown = text(map, "map");
        assertTrue(shown, shown.startsWith("marker (25.03") && shown.contains("好鄰居超市 / 電話02-2720-1111"));
        assertTrue(shown, shown.contains("zoom 16.0"));
    }
}
