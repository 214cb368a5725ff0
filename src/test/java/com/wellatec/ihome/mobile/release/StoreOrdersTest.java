/*
 * Drives the member screens of the shop section under Robolectric and checks them against a portal
 * fixture that is fetched again before each test. Most tests log in, open the member menu, move
 * between screens with the go helper shared with StoreCartTest, and read list rows as the maps the
 * ListView adapters hold. Each action that posts to the portal is checked twice: on screen,
 * through finishing activities and dialogs, and in the portal tables, read back with first and
 * where. Failure tests alter a portal table before the post, then expect an error dialog and a
 * screen left open.
 */
package com.wellatec.ihome.mobile.release;

import static com.wellatec.ihome.mobile.release.StoreCartTest.dialog;
import static com.wellatec.ihome.mobile.release.StoreCartTest.go;
import static com.wellatec.ihome.mobile.release.StoreCartTest.text;
import static com.wellatec.ihome.mobile.release.StoreCartTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.Host;
import portal.Portal;

/** The partner shops' member menu: my orders, one order, cancel and confirm receipt, my delivery addresses, the notes. */
@RunWith(RobolectricTestRunner.class)
public class StoreOrdersTest {

    /**
     * Replaced before every test by start. Tests read it to see what the screens' posts changed,
     * and failure tests alter it so that posts fail.
     */
    private Portal portal;

    @Before
    public void start() throws Exception {
        portal = Host.portal();
    }

    /** The member menu, opened as the store's menu bar opens it. */
    private static Activity menu() throws Exception {
        // Logs in before opening the menu, so the orders and addresses asserted below are the ones
        // this login sees.
        Host.login("a101", "pass101");
        return Host.open(store_menu4_one.class);
    }

    /** A column of each row of a list. */
    private static List<String> rows(Activity a, String key) {
        // Looks the list up by view name on whatever screen it is given, so the same helper reads
        // both the order list and the address list.
        ListView list = (ListView) Host.view(a, "listView");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each adapter item is cast to a Map and the key's value to String. A missing key adds
            // null, and an item that is not a Map throws ClassCastException.
            out.add((String) ((Map<?, ?>) list.getItemAtPosition(i)).get(key));
        }
        return out;
    }

    /** My order oid, opened from my orders. */
    private Activity order(String oid) throws Exception {
        Activity mine = go(menu(), "order_me");
        // Finds the row by its data, not by a fixed position. If the list holds 9103, 9102, 9101,
        // then order("9101") taps listView#2; an oid that is not listed gives listView#-1.
        return go(mine, "listView#" + rows(mine, "oid").indexOf(oid));
    }

    private String status(String oid) throws Exception {
        // Reads the status from the portal rather than from the screen. If no order row matches,
        // first gives null and this throws.
        return portal.first("orders", "oid", oid).getString("ostatus");
    }

    @Test
    public void theMemberMenuFromTheShopsMenuBar() throws Exception {
        // Enters the shop section through its menu bar, as a member would, instead of opening the
        // menu class directly.
        Activity shops = ButlerRingTest.open(Host.login("a101", "pass101"), 120);
        Activity menu = go(shops, "store_menu_imgbut4");
        assertEquals(store_menu4_one.class, menu.getClass());
        assertEquals(store_menu4_two1.class, go(menu, "order_me").getClass());
        // Picking an entry finishes the menu, so each further entry is checked on a freshly opened
        // menu.
        assertTrue(menu.isFinishing());
        menu = Host.open(store_menu4_one.class);
        assertEquals(store_menu4_two2.class, go(menu, "order_address").getClass());
        menu = Host.open(store_menu4_one.class);
        assertEquals(Myfare_butler.class, go(menu, "bt_gotoButler").getClass());
    }

    @Test
    public void myOrdersByStatus() throws Exception {
        Activity mine = go(menu(), "order_me");
        assertEquals(List.of("悅髮沙龍", "好鄰居超市", "晨光早餐店"), rows(mine, "v_name"));
        // The buttons filter the same three orders: bt1 to bt3 keep one order each, bt4 keeps
        // none, and bt5 brings back all three in descending oid order.
        Host.tap(mine, "store_menu4_bt1");
        assertEquals(List.of("9102"), rows(mine, "oid"));
        Host.tap(mine, "store_menu4_bt2");
        assertEquals(List.of("9103"), rows(mine, "oid"));
        Host.tap(mine, "store_menu4_bt3");
        assertEquals(List.of("9101"), rows(mine, "oid"));
        Host.tap(mine, "store_menu4_bt4");
        assertEquals(List.of(), rows(mine, "oid"));
        Host.tap(mine, "store_menu4_bt5");
        assertEquals(List.of("9103", "9102", "9101"), rows(mine, "oid"));
        Activity one = go(mine, "listView#2");
        // The tapped row's oid and ostatus reach the detail screen as string extras.
        assertEquals("9101", one.getIntent().getStringExtra("oid"));
        assertEquals("10", one.getIntent().getStringExtra("ostatus"));
    }

    @Test
    public void oneOrderWithItsItemsTotalsAndQrCode() throws Exception {
        Activity one = order("9102");
        assertEquals(store_menu4_three1.class, one.getClass());
        assertEquals("訂單編號:9102", text(one, "store_menu4_ord_number"));
        ListView items = (ListView) Host.view(one, "listView");
        // Robolectric does not lay out list rows on its own; populateItems builds the child views
        // so that getChildAt(0) is not null.
        shadowOf(items).populateItems();
        View line = items.getChildAt(0);
        assertEquals("池上白米 $ 279 X 2 三公斤", shown(line, R.id.tv_pname) + " " + shown(line, R.id.tv_cost) + " "
                + shown(line, R.id.tv_count) + " " + shown(line, R.id.tv_type));
        assertEquals("滿$299可折抵", text(one, "store_menu4_threetv1"));
        assertEquals("$30", text(one, "store_menu4_threetv2"));
        assertEquals("$80", text(one, "tv_fre"));
        // Worked from the asserted figures: 279 × 2 = 558, minus the $30 and plus the $80, gives
        // 608.
        assertEquals("$608", text(one, "tv_totalcost"));
        assertEquals("台北市信義區松仁路100號5樓", text(one, "store_menu4_ord_address"));
        assertEquals("預定送達時間", text(one, "store_menu4_ord_delitime_title"));
        assertEquals("2026-01-22 星期四18:00", text(one, "store_menu4_ord_delitime"));
        assertEquals("貨到付款", text(one, "store_menu4_ord_paytype"));
        // The QR code, shown again on a second tap.
        for (int tap = 0; tap < 2; tap++) {
            Host.tap(one, "store_menu4_threeiv4");
            Dialog qr = ShadowDialog.getLatestDialog();
            ImageView code = qr.findViewById(R.id.ivdialog_imageview);
            // The code image arrives after the tap returns, so the test polls with until before
            // asserting, and the assertion message names the failing pass.
            until(() -> code.getDrawable() != null);
            assertNotNull("tap " + tap, code.getDrawable());
            // Closes the dialog with its own button before the next pass, so getLatestDialog then
            // returns the new dialog.
            qr.findViewById(R.id.ivdialog_button).performClick();
        }
    }

    @Test
    public void cancelAPendingOrder() throws Exception {
        Activity one = order("9102");
        Host.tap(one, "bt_Clear");
        // The confirm button exists only after bt_Clear is tapped, so the two taps must come in
        // this order.
        Host.tap(one, "確定取消");
        // The portal is read only after the screen finishes, so the post has completed before the
        // status is checked.
        until(() -> one.isFinishing());
        assertEquals("200", status("9102"));
        // Cancelling also leaves a notice for the order's shop, V02, keyed by the order id;
        // msgtype is matched exactly as written.
        assertNotNull(portal.first("shop_notices", "vid", "V02", "msgtype", "ord_cancal", "theid", "9102"));
        // After finishing, the detail screen starts the order list, where bt1 no longer lists
        // 9102.
        Activity mine = Host.next(one);
        assertEquals(store_menu4_two1.class, mine.getClass());
        Host.tap(mine, "store_menu4_bt1");
        assertEquals(List.of(), rows(mine, "oid"));
    }

    @Test
    public void confirmReceiptOfAReadyOrder() throws Exception {
        Activity one = order("9101");
        // For this order bt_Clear confirms receipt instead of cancelling, and the confirm button's
        // text differs from the cancel case.
        assertEquals("今日自取時間", text(one, "store_menu4_ord_delitime_title"));
        Host.tap(one, "bt_Clear");
        Host.tap(one, "確定");
        until(() -> one.isFinishing());
        // The status goes from the 10 carried in the intent in myOrdersByStatus to 100.
        assertEquals("100", status("9101"));
        assertNotNull(portal.first("shop_notices", "vid", "V05", "msgtype", "ord_confirm", "theid", "9101"));
    }

    @Test
    public void aCancelOrAReceiptThePortalFailsKeepsTheOrderShown() throws Exception {
        // Both bt_Clear actions go through the same failure path: 9102 is cancelled and 9101 is
        // confirmed.
        for (String oid : new String[] {"9102", "9101"}) {
            Activity one = order(oid);
            // A broken row makes the portal answer the post with a server error.
            JSONArray orders = portal.table("orders");
            orders.put("broken");
            Host.tap(one, "bt_Clear");
            Host.tap(one, oid.equals("9102") ? "確定取消" : "確定");
            assertEquals("網路連線失敗，請稍後再試。", dialog());
            // A failed post must leave the detail screen open and must not start another screen.
            assertTrue(!one.isFinishing());
            assertNull(shadowOf(one).getNextStartedActivity());
            // Removing the added row restores the table, so the next pass starts from a working
            // portal.
            orders.remove(orders.length() - 1);
            Host.tap(one, "知道了");
        }
    }

    @Test
    public void aDoneOrderOffersNeitherCancelNorConfirm() throws Exception {
        Activity one = order("9103");
        // The button is GONE, removed from the layout rather than disabled.
        assertEquals(View.GONE, Host.view(one, "bt_Clear").getVisibility());
        assertEquals("C-cash", text(one, "store_menu4_ord_paytype"));
        assertEquals("12345678", text(one, "store_menu4_threetv6"));
    }

    @Test
    public void mySavedAddressesAndDeletingOne() throws Exception {
        Activity book = go(menu(), "order_address");
        // The roads column holds the street part only; the addr column, checked later, adds the
        // city in front.
        assertEquals(List.of("信義區松仁路100號5樓", "大安區復興南路一段200號"), rows(book, "roads"));
        assertEquals("(預設資料)", rows(book, "Defdata").get(1));
        ListView list = (ListView) Host.view(book, "listView");
        shadowOf(list).populateItems();
        // Delivers the long press by calling the listener directly with the populated first row,
        // position 0 and id 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Host.tap(book, "確認");
        assertEquals("親愛的住戶您好，你建立的一筆送貨地址已刪除，謝謝。", dialog());
        // The deletion is checked in the portal as well: row aid 1, the first listed, is gone.
        assertNull(portal.first("ord_address", "aid", "1"));
        Host.tap(book, "知道了");
        // The refreshed list is on the screen started after the dialog, not on the original book
        // screen.
        assertEquals(List.of("大安區復興南路一段200號"), rows(Host.next(book), "roads"));
    }

    @Test
    public void addAndEditAnAddress() throws Exception {
        Activity book = go(menu(), "order_address");
        Activity form = go(book, "add_address");
        assertEquals(store_menu4_three2.class, form.getClass());
        Host.type(form, "etCity", "新北市");
        Host.type(form, "etRoads", "板橋區文化路一段20號");
        Host.type(form, "etIname", "王小明");
        Host.type(form, "etItel", "0912-000-111");
        Host.tap(form, "bt_Save");
        assertEquals("編輯完成，謝謝!", dialog());
        // The dialog can appear before the portal write lands, so the test polls for the new row.
        until(() -> portalHas("板橋區文化路一段20號"));
        Host.tap(form, "知道了");
        Activity again = Host.next(form);
        // The new address is listed third, with addr joining city and roads, and it carries the
        // default marker.
        assertEquals("新北市板橋區文化路一段20號", rows(again, "addr").get(2));
        assertEquals("(預設資料)", rows(again, "Defdata").get(2));
        // Edit the first: the form comes filled.
        Activity edit = go(again, "listView#0");
        // The first row is aid 1, whose itel is checked below.
        assertEquals("信義區松仁路100號5樓", text(edit, "etRoads"));
        Host.type(edit, "etItel", "02-8888-9999");
        Host.tap(edit, "bt_Save");
        // Only the phone is retyped, so polling itel alone shows when the update has reached aid
        // 1.
        until(() -> "02-8888-9999".equals(field("1", "itel")));
        assertEquals("02-8888-9999", field("1", "itel"));
        // Two stored addresses plus one added make three, so the edit changed aid 1 in place
        // instead of adding a fourth row.
        assertEquals(3, portal.where("ord_address", "iintid", "C5001").size());
    }

    @Test
    public void aSaveThePortalFailsIsNotReportedDone() throws Exception {
        Activity form = go(go(menu(), "order_address"), "add_address");
        // A broken row makes the portal answer the save with a server error.
        portal.table("ord_address").put("broken");
        Host.type(form, "etCity", "新北市");
        Host.type(form, "etRoads", "板橋區文化路一段20號");
        Host.type(form, "etIname", "王小明");
        Host.type(form, "etItel", "0912-000-111");
        Host.tap(form, "bt_Save");
        // The save failure has its own wording, and the form stays open.
        assertEquals("儲存失敗，請稍後再試", dialog());
        assertTrue(!form.isFinishing());
    }

    private static String shown(View row, int id) {
        // Reads a TextView in a populated row by resource id. A missing id or a view that is not a
        // TextView throws.
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    private boolean portalHas(String roads) {
        try {
            // The checked exception is wrapped so that this method can serve as an until
            // condition.
            return portal.first("ord_address", "roads", roads) != null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String field(String aid, String key) {
        try {
            // A missing aid makes getString throw NullPointerException, which is wrapped like the
            // portal's exceptions.
            return portal.first("ord_address", "aid", aid).getString(key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void theOrderingNotes() throws Exception {
        Activity menu = menu();
        Activity notes = go(menu, "order_note");
        assertEquals(store_menu4_two4.class, notes.getClass());
        // The whole screen text is the failure message, so a miss shows what was on screen.
        assertTrue(Host.screen(notes), Host.screen(notes).contains("訂購須知"));
        Host.tap(notes, "store_menu4_two4_goback");
        assertTrue(notes.isFinishing());
        // Going back finishes only the notes screen; the menu stays open, unlike after the entries
        // in theMemberMenuFromTheShopsMenuBar.
        assertTrue(!menu.isFinishing());
    }
}
