/*
 * Drives the partner-shop ordering flow: ring menu, product page, cart, checkout and payment. The
 * tests check both the phone's local SQLite cart in order.db and the rows the portal records.
 * Package-visible static helpers open a shop, add products, choose a delivery day and time, and
 * dump the local cart as text. Checkout and delete do their sending on another thread, so tests
 * wait in until, which polls while advancing the main looper, before reading dialogs or portal
 * tables. Several tests edit portal rows (closing day, ordering mode, discounts, saved addresses)
 * before opening a shop, so that the screens load the changed data.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.text.format.Time;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.wellatec.sqlite.StoreDB;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import host.Host;
import portal.Portal;

/** The partner shops' cart and checkout: the local cart, discounts and delivery, the order, C-cash and a saved address. */
@RunWith(RobolectricTestRunner.class)
public class StoreCartTest {

    /**
     * Taken before every test. Edits made through it before a shop opens change what the screens
     * load.
     */
    private Portal portal;

    @Before
    public void start() throws Exception {
        portal = Host.portal();
    }

    static Activity go(Activity a, String tap) throws Exception {
        // One tap. It follows the screen the tap opens, or stays on the same one when none opens.
        Host.tap(a, tap);
        Activity next = Host.next(a);
        return next != null ? next : a;
    }

    static String text(Activity a, String id) {
        return ((TextView) Host.view(a, id)).getText().toString();
    }

    /** Lets what a screen sends on its own thread (an order, a delete) come back, until done or ~10 s. */
    static void until(BooleanSupplier done) throws Exception {
        // Polls up to 100 times. Each round sleeps 50 ms of real time for the other thread and
        // then advances the main looper 100 ms for posted callbacks. It returns quietly on
        // timeout, so the caller's assertions report the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The message of the alert shown last, once one shows. */
    static String dialog() throws Exception {
        // An alert that is already showing ends the wait at once. Tests therefore dismiss each
        // alert (知道了) before waiting for the next one.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    /** Row n of the ring menu's partner shops, opened, as the account sees it. */
    static Activity shop(String account, String password, int n) throws Exception {
        // Logs in and opens the ring menu through ButlerRingTest.open with 120, then opens row n
        // of its shop list.
        return go(ButlerRingTest.open(Host.login(account, password), 120), "list#" + n);
    }

    /** Puts count of the shop page's product row n in the cart with a note, back on the shop's page. */
    static void buy(Activity page, int n, int count, String note) throws Exception {
        Activity product = go(page, "listView#" + n);
        assertEquals(store_menu1_three.class, product.getClass());
        // The product screen starts at quantity 1, so count − 1 plus taps are needed, and a count
        // of 1 taps none.
        for (int i = 1; i < count; i++) {
            Host.tap(product, "img_bt_plus");
        }
        Host.type(product, "etPnote", note);
        // shopp_input writes the line into the local cart, or shows an alert when another shop's
        // items are waiting.
        Host.tap(product, "shopp_input");
    }

    /** Today's weekday as the checkout names it, from the same clock (Time "GMT+8"). */
    static String today() {
        String[] days = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Time t = new Time("GMT+8");
        t.setToNow();
        // Time.weekDay counts from 0 for Sunday, which matches the array's order.
        return days[t.weekDay];
    }

    /** The day of the checkout's date list on which the shop, closed on that weekday, is open: today or tomorrow. */
    static int openDay(String closed) {
        // For example, a shop closed on Monday gives 1 on a Monday, which picks the second date of
        // the list. On any other day it gives 0, which is today.
        return today().equals(closed) ? 1 : 0;
    }

    /** Picks the checkout's day and, in its time dialog, the time. */
    static void when(Activity checkout, int day, int hour, int minute) {
        // Selects the day row, then taps the time field to open the time dialog.
        Host.tap(checkout, "store_menu4_sp1#" + day);
        Host.tap(checkout, "store_menu4_et1");
        // The time dialog must be the latest one created for getLatestDialog to find the picker.
        Dialog d = ShadowDialog.getLatestDialog();
        TimePicker picker = d.findViewById(R.id.timePicker1);
        picker.setHour(hour);
        picker.setMinute(minute);
        // button1 confirms the dialog and writes the time back into the checkout form.
        d.findViewById(R.id.button1).performClick();
    }

    /** The local cart's lines: product, quantity, unit price, line price, note, discount kind, shop. */
    static String lines(Activity a) {
        StringBuilder out = new StringBuilder();
        // Opens the same order.db the app writes, with version 1.
        try (Cursor c = new StoreDB(a, "order.db", null, 1).getReadableDatabase().rawQuery(
                "SELECT productnumber, quantity, unitprice, price, pnote, disc, storenumber, storename FROM orderdata ORDER BY _id", null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < 8; i++) {
                    // Columns are joined by single spaces and each row ends with ';'. An empty
                    // note therefore shows as two spaces, as in "270  2".
                    out.append(i == 0 ? "" : " ").append(c.getString(i));
                }
                out.append(';');
            }
        }
        return out.toString();
    }

    private int count(String table) {
        try {
            // The checked exception is wrapped so count can be called inside the BooleanSupplier
            // lambdas given to until.
            return portal.table(table).length();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private JSONObject lastOrder() throws Exception {
        // The newest order, which is the last element of the table's array.
        return portal.table("orders").getJSONObject(count("orders") - 1);
    }

    /** The cart row n's view. */
    private static View row(Activity cart, int n) {
        ListView list = (ListView) Host.view(cart, "listView");
        // populateItems lays out the rows so a child exists; calling it again after an edit
        // rebuilds the row. Position 0 is the first product, since this list has no header.
        shadowOf(list).populateItems();
        return list.getChildAt(n);
    }

    @Test
    public void putAProductInTheCartWithAQuantityAndANote() throws Exception {
        Activity page = shop("a101", "pass101", 0);
        buy(page, 0, 2, "少冰");
        // The special price is the lowest of the product's list, online and special prices.
        assertEquals("P201 2 270 540 少冰 2 V02 好鄰居超市;", lines(page));
        // The same product again merges into its line: 2 + 1 = 3 at 270 gives 810. The new empty
        // note replaces the old one.
        buy(page, 0, 1, "");
        assertEquals("P201 3 270 810  2 V02 好鄰居超市;", lines(page));
    }

    @Test
    public void anotherShopsProductWaitsUntilTheCartIsOrdered() throws Exception {
        Activity page = shop("a101", "pass101", 0);
        buy(page, 0, 1, "");
        // store_menu_imgbut1 returns to the ring's shop list, and row 1 there is a different shop.
        Activity other = go(go(page, "store_menu_imgbut1"), "list#1");
        Activity product = go(other, "listView#0");
        Host.tap(product, "shopp_input");
        assertEquals("親愛的住戶，您購物車內尚有未結帳商品，請到購物車內結帳，結帳後方可繼續購物，謝謝!", dialog());
        // The cart still holds only the first shop's line.
        assertEquals("P201 1 270 270  2 V02 好鄰居超市;", lines(page));
    }

    @Test
    public void aVipGetsTheLowestOfThreePrices() throws Exception {
        // b202 has spent over 1000 at 好鄰居超市, a VIP at 9折: 269 is below the online 279 and the special 270.
        Activity product = go(shop("b202", "pass202", 0), "listView#0");
        assertEquals("$269", text(product, "tv_price1"));
        assertEquals("$299", text(product, "tv_price2"));
        // The VIP discount kind, 3, reaches the product screen as the disc extra. Normal special
        // pricing is 2, as the cart lines show.
        assertEquals("3", product.getIntent().getStringExtra("disc"));
    }

    @Test
    public void reviewAndEditTheCartAndPickDelivery() throws Exception {
        Activity page = shop("a101", "pass101", 0);
        buy(page, 0, 2, "");
        // store_menu_imgbut3 opens the cart screen of the shop whose items it holds.
        Activity cart = go(page, "store_menu_imgbut3");
        assertEquals(store_menu3_one.class, cart.getClass());
        assertEquals("好鄰居超市", text(cart, "list_contect_title2"));
        assertEquals("池上白米", ((TextView) row(cart, 0).findViewById(R.id.tvProductName)).getText().toString());
        assertEquals("540", text(cart, "tvTotalPrice"));
        // Edit mode gives each row plus, minus and delete buttons. Each change updates the screen
        // totals and the local line at once.
        Host.tap(cart, "edit_data");
        row(cart, 0).findViewById(R.id.img_bt_plus).performClick();
        assertEquals("3", text(cart, "tvTotalQuantity"));
        assertEquals("810", text(cart, "tvTotalPrice"));
        assertEquals("P201 3 270 810  2 V02 好鄰居超市;", lines(cart));
        // From 500 up the shop delivers free.
        Host.tap(cart, "store_menu3_sp2#1");
        assertEquals("外送(免運)", ((Spinner) Host.view(cart, "store_menu3_sp2")).getSelectedItem());
        assertEquals("810", text(cart, "tvTotalPrice"));
        // Two minus clicks take 3 down to 1. At 270 the order is below 500, so delivery costs 80
        // and the total is 270 + 80 = 350, and the spinner's label follows.
        row(cart, 0).findViewById(R.id.img_bt_less).performClick();
        row(cart, 0).findViewById(R.id.img_bt_less).performClick();
        assertEquals("270", text(cart, "tv_dcost"));
        assertEquals("350", text(cart, "tvTotalPrice"));
        assertEquals("外送$80", ((Spinner) Host.view(cart, "store_menu3_sp2")).getSelectedItem());
        row(cart, 0).findViewById(R.id.bt_delpid).performClick();
        // Deleting the last line reopens the cart as an empty screen.
        Activity empty = Host.next(cart);
        assertEquals("購物車暫無商品", text(empty, "list_contect_title2"));
        assertEquals("", lines(empty));
        Host.tap(empty, "define_order");
        assertEquals("您的購物車目前無商品。", dialog());
    }

    @Test
    public void aDiscountTicketCountsFromItsRuleAndDeliveryAddsTheFee() throws Exception {
        // b202 holds 晨光早餐店's ticket D1: 滿$100折抵$20. The shop delivers for 30, free from 300; it takes orders for
        // tomorrow only (06:00-13:00), and here it is closed today.
        portal.first("partner_shops", "vid", "V05").put("Official_time", today());
        Activity page = shop("b202", "pass202", 1);
        buy(page, 0, 2, "");
        Activity cart = go(page, "store_menu_imgbut3");
        assertEquals("滿$100折抵$20", ((Spinner) Host.view(cart, "store_menu3_sp1")).getItemAtPosition(1));
        Host.tap(cart, "store_menu3_sp1#1");
        // The two items alone do not reach the ticket's rule, so it is refused and the choice goes
        // back to 0.
        assertEquals("紅包不可使用", dialog());
        assertEquals(0, ((Spinner) Host.view(cart, "store_menu3_sp1")).getSelectedItemPosition());
        Host.tap(cart, "知道了");
        // A tea makes it 110: the ticket applies once.
        buy(page, 1, 1, "");
        cart = go(page, "store_menu_imgbut3");
        Host.tap(cart, "store_menu3_sp1#1");
        // 110 − 20 = 90.
        assertEquals("90", text(cart, "tvTotalPrice"));
        // Below the free minimum the total counts the fee that the order sends.
        Host.tap(cart, "store_menu3_sp2#1");
        assertEquals("外送$30", ((Spinner) Host.view(cart, "store_menu3_sp2")).getSelectedItem());
        // 90 + 30 = 120, since 110 is below the 300 free-delivery minimum.
        assertEquals("120", text(cart, "tvTotalPrice"));
        Activity checkout = go(cart, "define_order");
        // The checkout receives the total, the ticket id and the YorNFre flag on the application
        // object.
        assertEquals("120", checkout.getIntent().getStringExtra("totleprice"));
        assertEquals("D1", checkout.getIntent().getStringExtra("a_id"));
        assertEquals("1", ((MyfareApp) checkout.getApplication()).YorNFre);
        // Tomorrow at 12:50: today's closing and preparation time do not apply to it.
        when(checkout, 0, 12, 50);
        Host.tap(checkout, "bt_Confirm");
        assertEquals("親愛的住戶，您的訂單已經提交，請等待店家確認，謝謝!", dialog());
        JSONObject order = lastOrder();
        // sum is 120, trans is the 30 fee, and o_price is the 20 taken off by the ticket.
        assertEquals("120 30 20", order.getString("sum") + " " + order.getString("trans") + " " + order.getString("o_price"));
        // The hold of D1 by account C5002 is marked status 2 once it is used. A usable hold is
        // status 1, as the next test creates.
        assertEquals("2", portal.first("discount_holds", "aid", "D1", "uid", "C5002").getString("status"));
    }

    @Test
    public void aTicketCountsFromTheSubtotalWhileItMeetsTheRule() throws Exception {
        // b202 also holds 晨光早餐店's 滿$110折抵$10.
        portal.table("discounts").put(new JSONObject(portal.first("discounts", "aid", "D1").toString()).put("aid", "D5").put("rule", "110").put("price", "10"));
        portal.table("discount_holds").put(new JSONObject().put("aid", "D5").put("uid", "C5002").put("status", "1"));
        Activity page = shop("b202", "pass202", 1);
        buy(page, 0, 3, "");
        Activity cart = go(page, "store_menu_imgbut3");
        Host.tap(cart, "store_menu3_sp1#1");
        // Three items make 120, and D1 takes 20 to leave 100.
        assertEquals("100", text(cart, "tvTotalPrice"));
        // The other ticket's rule counts the subtotal of 120, not the 100 that the first ticket left.
        Host.tap(cart, "store_menu3_sp1#2");
        // D5 takes 10 from 120, which gives 110.
        assertEquals("110", text(cart, "tvTotalPrice"));
        // Back to D1 before editing.
        Host.tap(cart, "store_menu3_sp1#1");
        // Down to 80, below the rule: the ticket no longer counts, and the order is not sent with it.
        Host.tap(cart, "edit_data");
        row(cart, 0).findViewById(R.id.img_bt_less).performClick();
        // Two items are 80, below D1's rule of 100, so the total shows no deduction.
        assertEquals("80", text(cart, "tvTotalPrice"));
        Host.tap(cart, "define_order");
        assertEquals("您的購物金額未達不能使用該紅包。", dialog());
        // The refused order opens no checkout screen.
        assertEquals(null, Host.next(cart));
    }

    @Test
    public void placeTheOrderPaidOnDelivery() throws Exception {
        Activity page = shop("a101", "pass101", 0);
        buy(page, 0, 1, "請放管理室");
        Activity cart = go(page, "store_menu_imgbut3");
        // Row 1 of the second spinner selects delivery, and its fee here is 80.
        Host.tap(cart, "store_menu3_sp2#1");
        Activity checkout = go(cart, "define_order");
        assertEquals(store_menu3_two.class, checkout.getClass());
        // My default (last) address fills the form.
        assertEquals("大安區復興南路一段200號", text(checkout, "etRoads"));
        // openDay keeps clear of the shop's closing day, Monday, so the day check passes.
        when(checkout, openDay("星期一"), 10, 0);
        Host.tap(checkout, "bt_Confirm");
        assertEquals("親愛的住戶，您的訂單已經提交，請等待店家確認，謝謝!", dialog());
        JSONObject order = lastOrder();
        // The fields are the member, the shop, ostatus 0, paytype 4, sum 270 + 80 = 350, trans 80,
        // city plus road, pickmod 1, and the tax ID from the saved address.
        assertEquals("C5001 V02 0 4 350 80 台北市大安區復興南路一段200號 1 12345678", order.getString("iintid") + " " + order.getString("vid")
                + " " + order.getString("ostatus") + " " + order.getString("paytype") + " " + order.getString("sum") + " "
                + order.getString("trans") + " " + order.getString("address") + " " + order.getString("pickmod") + " "
                + order.getString("uniform_number"));
        // ab_sever carries the chosen date and time, ending in the picked 10:00.
        assertTrue(order.getString("ab_sever"), order.getString("ab_sever").endsWith("10:00"));
        JSONObject line = portal.first("order_items", "oid", order.getString("oid"));
        assertEquals("P201 1 270 請放管理室", line.getString("pid") + " " + line.getString("count") + " " + line.getString("cost") + " " + line.getString("pnote"));
        // A notice of type ord_order for the shop points at the new order id.
        assertNotNull(portal.first("shop_notices", "vid", "V02", "msgtype", "ord_order", "theid", order.getString("oid")));
        Host.tap(checkout, "知道了");
        // Dismissing the success alert opens the member's order list, with this shop first, and
        // the local cart has been emptied.
        Activity mine = Host.next(checkout);
        assertEquals(store_menu4_two1.class, mine.getClass());
        assertEquals("好鄰居超市", ((java.util.Map<?, ?>) ((ListView) Host.view(mine, "listView")).getItemAtPosition(0)).get("v_name"));
        assertEquals("", lines(mine));
    }

    @Test
    public void theClosedDayOpeningHoursAndTaxIdRefuseAnOrder() throws Exception {
        // 好鄰居超市 is closed today.
        portal.first("partner_shops", "vid", "V02").put("Official_time", today());
        Activity page = shop("a101", "pass101", 0);
        buy(page, 0, 1, "");
        Activity checkout = go(go(page, "store_menu_imgbut3"), "define_order");
        // Orders counted now, because only the last attempt may add one.
        int orders = count("orders");
        when(checkout, 0, 10, 0);
        Host.tap(checkout, "bt_Confirm");
        // Day 0 is today, the closing day.
        assertEquals("今日公休，請從新選擇", dialog());
        Host.tap(checkout, "知道了");
        // Tomorrow, but after closing time (08:00-23:00).
        when(checkout, 1, 23, 30);
        Host.tap(checkout, "bt_Confirm");
        assertEquals("請設定自取時間超過營業時間，請重新設定", dialog());
        Host.tap(checkout, "知道了");
        // A tax ID of 7 digits, after the saved address's good one was accepted above.
        when(checkout, 1, 9, 0);
        Host.type(checkout, "etUid", "1234567");
        Host.tap(checkout, "bt_Confirm");
        assertEquals("請正確填寫統一編號!", dialog());
        Host.tap(checkout, "知道了");
        // Gives any background send time to land, so the equal count proves the refused attempts
        // sent nothing.
        Thread.sleep(300);
        Host.idle();
        assertEquals(orders, count("orders"));
        Host.type(checkout, "etUid", "");
        Host.tap(checkout, "bt_Confirm");
        // An empty tax ID is accepted, and the test waits until the new order reaches the portal.
        until(() -> count("orders") > orders);
        assertEquals(orders + 1, count("orders"));
        assertEquals("", lastOrder().getString("uniform_number"));
    }

    @Test
    public void aShopTakingOrdersForTomorrowOffersTomorrowAlone() throws Exception {
        // With app_ord set to 2, the day list holds a single entry, starting with tomorrow's date
        // in yyyy-MM-dd form.
        portal.first("partner_shops", "vid", "V02").put("app_ord", "2");
        Activity page = shop("a101", "pass101", 0);
        buy(page, 0, 1, "");
        Activity checkout = go(go(page, "store_menu_imgbut3"), "define_order");
        Spinner days = (Spinner) Host.view(checkout, "store_menu4_sp1");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(1, days.getCount());
        assertTrue(((String) days.getItemAtPosition(0)).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime())));
    }

    @Test
    public void payWithCcash() throws Exception {
        Activity page = shop("a101", "pass101", 0);
        buy(page, 0, 2, "");
        Activity checkout = go(go(page, "store_menu_imgbut3"), "define_order");
        when(checkout, openDay("星期一"), 10, 0);
        // bt_Cash chooses C-cash, so Confirm opens the payment password dialog instead of sending
        // the order.
        Host.tap(checkout, "bt_Cash");
        Host.tap(checkout, "bt_Confirm");
        Dialog pay = ShadowDialog.getLatestDialog();
        TextView said = pay.findViewById(R.id.myself_dialog_error);
        ((TextView) pay.findViewById(R.id.myself_dialog_password)).setText("pass101");
        pay.findViewById(R.id.myself_dialog_button2).performClick();
        Host.idle();
        assertEquals("密碼錯誤", said.getText().toString());
        ((TextView) pay.findViewById(R.id.myself_dialog_password)).setText("cp5001");
        pay.findViewById(R.id.myself_dialog_button2).performClick();
        assertEquals("親愛的住戶，您的訂單已經提交，請等待店家確認，謝謝!", dialog());
        JSONObject order = lastOrder();
        // paytype 5, and sum and paid are both 2 × 270 = 540.
        assertEquals("5 540 540", order.getString("paytype") + " " + order.getString("sum") + " " + order.getString("paid"));
        // The stored value: 1250 before, the payment now first in its list.
        JSONObject paid = portal.table("ivalue").getJSONObject(0);
        // The movement records the member, a purchase type, −540 and success.
        assertEquals("5001 消費 -540 成功", paid.getString("iintid") + " " + paid.getString("type") + " " + paid.getString("point") + " "
                + paid.getString("result"));
    }

    @Test
    public void ccashPaysAnOrderThatTakesTheWholeBalance() throws Exception {
        // 1250 less 710: the balance is the order's 540.
        portal.table("ivalue").put(new JSONObject().put("id", "8").put("comid", "101").put("iintid", "5001").put("point", "-710").put("result", "成功"));
        Activity page = shop("a101", "pass101", 0);
        buy(page, 0, 2, "");
        Activity checkout = go(go(page, "store_menu_imgbut3"), "define_order");
        when(checkout, openDay("星期一"), 10, 0);
        Host.tap(checkout, "bt_Cash");
        Host.tap(checkout, "bt_Confirm");
        Dialog pay = ShadowDialog.getLatestDialog();
        ((TextView) pay.findViewById(R.id.myself_dialog_password)).setText("cp5001");
        pay.findViewById(R.id.myself_dialog_button2).performClick();
        Host.idle();
        // No error, because a balance equal to the order is enough.
        assertEquals("", ((TextView) pay.findViewById(R.id.myself_dialog_error)).getText().toString());
        assertEquals("親愛的住戶，您的訂單已經提交，請等待店家確認，謝謝!", dialog());
        assertEquals("540", lastOrder().getString("paid"));
    }

    @Test
    public void ccashRefusesWhatTheBalanceDoesNotCover() throws Exception {
        Activity page = shop("a101", "pass101", 0);
        // Five at 270 make 1350.
        buy(page, 0, 5, "");
        Activity checkout = go(go(page, "store_menu_imgbut3"), "define_order");
        int orders = count("orders"), moves = count("ivalue");
        when(checkout, openDay("星期一"), 10, 0);
        Host.tap(checkout, "bt_Cash");
        Host.tap(checkout, "bt_Confirm");
        Dialog pay = ShadowDialog.getLatestDialog();
        ((TextView) pay.findViewById(R.id.myself_dialog_password)).setText("cp5001");
        pay.findViewById(R.id.myself_dialog_button2).performClick();
        Host.idle();
        // 1350 against a balance of 1250.
        assertEquals("餘額不足", ((TextView) pay.findViewById(R.id.myself_dialog_error)).getText().toString());
        // Lets any background work finish, then confirms that no order, no value movement and no
        // cart change happened.
        Thread.sleep(300);
        Host.idle();
        assertEquals(orders, count("orders"));
        assertEquals(moves, count("ivalue"));
        assertEquals("P201 5 270 1350  2 V02 好鄰居超市;", lines(checkout));
    }

    @Test
    public void fillTheAddressFromMySavedAddresses() throws Exception {
        Activity page = shop("a101", "pass101", 0);
        buy(page, 0, 1, "");
        Activity cart = go(page, "store_menu_imgbut3");
        Host.tap(cart, "store_menu3_sp2#1");
        Activity checkout = go(cart, "define_order");
        // bt_movedata opens the list of saved addresses.
        Activity saved = go(checkout, "bt_movedata");
        assertEquals(store_menu3_two2.class, saved.getClass());
        // Row 1 is marked as the default, and row 0, a different address, is picked.
        assertEquals("(預設資料)", ((java.util.Map<?, ?>) ((ListView) Host.view(saved, "listView")).getItemAtPosition(1)).get("Defdata"));
        Host.tap(saved, "listView#0");
        assertTrue(saved.isFinishing());
        // Robolectric does not return results by itself, so the test hands the finished screen's
        // result intent to the checkout.
        shadowOf(checkout).receiveResult(saved.getIntent(), Activity.RESULT_OK, shadowOf(saved).getResultIntent());
        assertEquals("台北市", text(checkout, "etCity"));
        assertEquals("信義區松仁路100號5樓", text(checkout, "etRoads"));
        assertEquals("0912-345-678", text(checkout, "etItel"));
        when(checkout, openDay("星期一"), 10, 0);
        Host.tap(checkout, "bt_Confirm");
        assertEquals("親愛的住戶，您的訂單已經提交，請等待店家確認，謝謝!", dialog());
        // The order's address joins the picked city and road.
        assertEquals("台北市信義區松仁路100號5樓", lastOrder().getString("address"));
    }

    @Test
    public void backFromAnEmptyAddressListKeepsTheForm() throws Exception {
        // Moves both saved addresses to another member, so this account's list is empty.
        portal.first("ord_address", "aid", "1").put("iintid", "C5009");
        portal.first("ord_address", "aid", "2").put("iintid", "C5009");
        Activity page = shop("a101", "pass101", 0);
        buy(page, 0, 1, "");
        Activity checkout = go(go(page, "store_menu_imgbut3"), "define_order");
        Activity saved = go(checkout, "bt_movedata");
        assertEquals(store_menu3_two2.class, saved.getClass());
        Host.tap(saved, "bt_Previous");
        assertTrue(saved.isFinishing());
        // Backing out of the empty list leaves the city field blank, with nothing filled in.
        assertEquals("", text(checkout, "etCity"));
    }
}
