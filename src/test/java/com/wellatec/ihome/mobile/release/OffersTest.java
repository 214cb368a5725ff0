/*
 * Drives the coupons sector of the butler ring under Robolectric as resident a101 would, from the
 * lucky-draw list through discount tickets, my tickets and hot plans to a partner shop's page. It
 * checks both what the screens show and the discount_holds rows that taps leave in the portal.
 * Most tests reach the screens through draws and move on with go; shops and text read lists and
 * labels. The helpers share only the portal field, so screens have to be reached in the order a
 * resident would tap them.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.Host;
import portal.Portal;

/** Offers (the butler ring's coupons sector): lucky draws, discount tickets, my tickets and hot plans. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    /**
     * Set again by start before every test; holds and the discount_holds lookups read through it.
     */
    private Portal portal;

    @Before
    public void start() throws Exception {
        // JUnit runs this before every test, so portal refers to the instance Host.portal returned
        // for the current test.
        portal = Host.portal();
    }

    /** The lucky-draw list, reached as a resident does: log in, the ring menu, its coupons sector. */
    private static Activity draws() throws Exception {
        // 30 is handed to ButlerRingTest.open with the logged-in home screen;
        // luckyDrawsByCategoryAndArea asserts the result is Preferential_main, the draw list.
        return ButlerRingTest.open(Host.login("a101", "pass101"), 30);
    }

    /**
     * Taps the view named by tap on a and returns the activity that tap started. When nothing
     * started, it returns a itself, so filter taps that stay on one screen can be chained with
     * navigation taps.
     */
    private static Activity go(Activity a, String tap) throws Exception {
        Host.tap(a, tap);
        Activity next = Host.next(a);
        // Falling back to a lets chains such as go(go(...)) keep going. Tests that must prove
        // nothing opened call Host.next directly, because this fallback would hide it.
        return next != null ? next : a;
    }

    /**
     * The named view is cast to TextView, so an id naming any other kind of view fails with
     * ClassCastException.
     */
    private static String text(Activity a, String id) {
        return ((TextView) Host.view(a, id)).getText().toString();
    }

    /** The v_name of each row of a list. */
    private static List<String> shops(Activity a, String list) {
        // Every row item must be a Map with a v_name entry; any other item type fails the cast.
        ListView view = (ListView) Host.view(a, list);
        List<String> out = new ArrayList<>();
        // Reads adapter items through getItemAtPosition rather than child views, so rows outside
        // the visible area count and no layout pass is needed.
        for (int i = 0; i < view.getCount(); i++) {
            out.add((String) ((Map<?, ?>) view.getItemAtPosition(i)).get("v_name"));
        }
        return out;
    }

    /**
     * Reads the message of the most recent AlertDialog, so an AlertDialog must already have been
     * shown.
     */
    private static String dialog() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    /**
     * True when a discount_holds row matches both aid and uid, which is the row a successful
     * collect leaves.
     */
    private boolean holds(String aid, String uid) throws Exception {
        return portal.first("discount_holds", "aid", aid, "uid", uid) != null;
    }

    @Test
    public void luckyDrawsByCategoryAndArea() throws Exception {
        Activity draws = draws();
        assertEquals(Preferential_main.class, draws.getClass());
        // L3 is over; the customer holds no draw entry yet.
        assertEquals(List.of("好鄰居超市", "晨光早餐店"), shops(draws, "preferential_main_listview"));
        assertEquals("0", text(draws, "preferential_main_peoplenum").trim());
        // Item 1 of the first spinner keeps one of the two draws.
        Host.tap(draws, "preferential_main_sp1#1");
        assertEquals(List.of("晨光早餐店"), shops(draws, "preferential_main_listview"));
        // The first spinner goes back to item 0 before item 3 of the second is chosen, so only the
        // second filter applies; with it the list is empty.
        Host.tap(draws, "preferential_main_sp1#0");
        Host.tap(draws, "preferential_main_sp2#3");
        assertEquals(List.of(), shops(draws, "preferential_main_listview"));
    }

    @Test
    public void joinADrawFromItsDetail() throws Exception {
        // Row 0 of the unfiltered list opens that draw's detail, whose three texts are shop,
        // validity and prize.
        Activity detail = go(draws(), "preferential_main_listview#0");
        assertEquals(Preferential_main_two.class, detail.getClass());
        assertEquals("好鄰居超市", text(detail, "preferential_main1_two_txt1"));
        assertEquals("2026.01.01~2030.12.31有效", text(detail, "preferential_main1_two_txt2"));
        assertEquals("滿千抽購物金200元", text(detail, "preferential_main1_two_txt3"));
        // ibt6 joins the draw. The hold for aid L1 and uid C5001 is already in the portal when the
        // screen moves on to my tickets.
        Activity mine = go(detail, "preferential_main1_two_ibt6");
        assertNotNull(portal.first("discount_holds", "aid", "L1", "uid", "C5001"));
        // My tickets open on the promotions I entered; a row shows the entry again, now held.
        assertEquals(Preferential_main2.class, mine.getClass());
        assertEquals(List.of("好鄰居超市"), shops(mine, "preferential_main2_listview"));
        Activity again = go(mine, "preferential_main2_listview#0");
        // A detail opened from my tickets carries comfrom 2, and there the join button is
        // disabled.
        assertEquals("2", again.getIntent().getStringExtra("comfrom"));
        assertFalse(Host.view(again, "preferential_main1_two_ibt6").isEnabled());
    }

    @Test
    public void aDrawWithNoPlaceLeftDoesNotOpen() throws Exception {
        Activity draws = draws();
        // Row 1 is the draw with no place left. Host.next is used here instead of go because go
        // would return draws and hide that nothing opened.
        Host.tap(draws, "preferential_main_listview#1");
        assertNull(Host.next(draws));
    }

    @Test
    public void ticketsGreyedWhenAllTaken() throws Exception {
        // bt2 switches from the draw list to the discount tickets screen.
        Activity tickets = go(draws(), "preferential_main_bt2");
        assertEquals(Preferential_main1.class, tickets.getClass());
        assertEquals(List.of("晨光早餐店", "悅髮沙龍", "好動健身", "好鄰居超市"), shops(tickets, "preferential_main1_listview"));
        assertEquals("2", text(tickets, "preferential_main_peoplenum").trim());
        ListView list = (ListView) Host.view(tickets, "preferential_main1_listview");
        // populateItems makes the ListView build its child views so widgets inside rows can be
        // read.
        shadowOf(list).populateItems();
        // Child 1 is a ticket with none left: its nomore marker is visible and its whole layout is
        // drawn at alpha 0.5.
        View gone = list.getChildAt(1);
        assertEquals(View.VISIBLE, gone.findViewById(R.id.nomore).getVisibility());
        assertEquals(0.5f, gone.findViewById(R.id.layouttotal).getAlpha(), 0.01);
        assertEquals("2026.01.01~2030.12.31有效", ((TextView) list.getChildAt(0).findViewById(R.id.preferential_main1_txt03)).getText().toString());
        Host.tap(tickets, "preferential_main1_listview#1");
        assertNull(Host.next(tickets));
        // Item 3 of the second spinner narrows the four tickets to one.
        Host.tap(tickets, "preferential_main1_sp2#3");
        assertEquals(List.of("好動健身"), shops(tickets, "preferential_main1_listview"));
    }

    @Test
    public void ticketDetailNotesAndCollect() throws Exception {
        Activity detail = go(go(draws(), "preferential_main_bt2"), "preferential_main1_listview#0");
        assertEquals("早餐套餐現折20元", text(detail, "preferential_main1_two_txt3"));
        // ibt2 opens the notes. They sit in an EditText inside a plain Dialog, so ShadowDialog is
        // used instead of the dialog helper.
        Host.tap(detail, "preferential_main1_two_ibt2");
        Dialog notes = ShadowDialog.getLatestDialog();
        assertEquals("每人限領一張，結帳時出示本券。",
                ((EditText) notes.findViewById(R.id.preferential_main1_twodialog_et1)).getText().toString());
        notes.findViewById(R.id.preferential_main1_twodialog_img1).performClick();
        assertFalse(notes.isShowing());
        // Collecting D1 writes the hold and returns to the tickets list, where peoplenum reads 3,
        // one more than the 2 shown before any collect.
        Activity tickets = go(detail, "preferential_main1_two_ibt6");
        assertEquals(Preferential_main1.class, tickets.getClass());
        assertNotNull(portal.first("discount_holds", "aid", "D1", "uid", "C5001"));
        assertEquals("3", text(tickets, "preferential_main_peoplenum").trim());
        // Row 0 now opens as held, with its collect button disabled.
        Activity held = go(tickets, "preferential_main1_listview#0");
        assertFalse(Host.view(held, "preferential_main1_two_ibt6").isEnabled());
    }

    @Test
    public void collectingATakenTicketFails() throws Exception {
        // Skips the menus: the detail opens straight from intent extras aid D2 and vid V06, but
        // the login is still needed for the uid C5001 check at the end.
        Host.login("a101", "pass101");
        Activity detail = Host.open(Preferential_main1_two.class, "aid", "D2", "vid", "V06");
        Host.tap(detail, "preferential_main1_two_ibt6");
        // A ticket with none left gives this message, starts no screen and writes no hold.
        assertEquals("票卡收納失敗:已被搶光", dialog());
        assertNull(Host.next(detail));
        assertFalse(holds("D2", "C5001"));
    }

    @Test
    public void myTicketsByStatus() throws Exception {
        Activity mine = go(draws(), "preferential_main_bt3");
        assertEquals(Preferential_main2.class, mine.getClass());
        assertEquals(List.of(), shops(mine, "preferential_main2_listview"));
        // ibt5 switches my tickets to the hot plans, and spinner sp1 then changes which held rows
        // are listed.
        Host.tap(mine, "preferential_main2_ibt5");
        assertEquals(List.of("好動健身"), shops(mine, "preferential_main2_listview"));
        Host.tap(mine, "preferential_main2_sp1#1");
        assertEquals(List.of("好鄰居超市"), shops(mine, "preferential_main2_listview"));
        Host.tap(mine, "preferential_main2_sp1#2");
        assertEquals(List.of(), shops(mine, "preferential_main2_listview"));
    }

    @Test
    public void hotPlanShowsItsQrCode() throws Exception {
        Activity mine = go(draws(), "preferential_main_bt3");
        Host.tap(mine, "preferential_main2_ibt5");
        Activity plan = go(mine, "preferential_main2_listview#0");
        assertEquals(Preferential_main2_two.class, plan.getClass());
        assertEquals("好動健身", text(plan, "preferential_main2_two_txt1"));
        assertEquals("體驗課程免費一堂", text(plan, "preferential_main2_two_txt3"));
        ImageView qr = (ImageView) Host.view(plan, "preferential_main2_two_img2");
        // The QR image arrives asynchronously. The loop polls up to 400 times, sleeping 50 ms of
        // real time and then advancing the main looper 300 ms, so the assertion fails after about
        // 20 s of real time.
        for (int i = 0; i < 400 && qr.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertNotNull(qr.getDrawable());
    }

    @Test
    public void fromAnOfferToItsShop() throws Exception {
        // Row 2 of the tickets list leads to the shop with vid V07; bt on its detail opens that
        // shop's page.
        Activity detail = go(go(draws(), "preferential_main_bt2"), "preferential_main1_listview#2");
        Activity shop = go(detail, "preferential_main1_two_bt");
        assertEquals(store_menu1_two.class, shop.getClass());
        assertEquals("V07", shop.getIntent().getStringExtra("vid"));
        assertEquals("好動健身", text(shop, "list_contect_title"));
        assertEquals("02-2960-7777", text(shop, "tx_vtel"));
    }
}
