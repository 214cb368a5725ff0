/*
 * Drives the butler's shopping screens end to end under Robolectric. Each test logs in as one
 * resident, taps through screens by view id or by list row, and then checks texts, list rows and
 * alert messages. It also checks what the portal's order tables and the app's shared preferences
 * hold afterwards. go chains the taps and follows whichever activity each tap starts. happyShop,
 * product and buy are layered on go, so a test can start from a shop page, a product page or a
 * filled cart. Cart assertions read the order id from preferences and look up its lines in the
 * portal, so they hold only after the app has stored that id.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import host.Host;
import portal.Portal;

/** The butler's shopping screens: shop directory, products, cart and cash-on-delivery checkout. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {

    /**
     * The list view id that most of these screens reuse for their rows. The tests append "#n" to
     * it to address row n, where row 0 is the header.
     */
    private static final String LIST = "main_butler_art_2cata_listview1";

    /**
     * Taken from Host before every test. Tests query its orders and order_items tables to see what
     * the screens sent.
     */
    private Portal portal;
    /**
     * The screen reached after logging in as resident a101. Every journey starts here, and its
     * preferences are where the cart's shop and order id are read.
     */
    private Activity home;

    /**
     * Runs before each test, so every test begins on the home screen with the same account and the
     * same portal handle.
     */
    @Before
    public void start() throws Exception {
        portal = Host.portal();
        home = Host.login("a101", "pass101");
    }

    /** Taps in turn, each on the screen the previous tap opened (or the same one when it opened none). */
    private static Activity go(Activity a, String... taps) throws Exception {
        for (String t : taps) {
            Host.tap(a, t);
            // A tap that only shows a dialog or picks a spinner item opens no screen. Host.next
            // then gives null, and the following tap goes to the same screen.
            Activity next = Host.next(a);
            a = next != null ? next : a;
        }
        return a;
    }

    /** The online shop page of 幸福小舖 (online, 食品雜貨, first self-run shop). */
    private Activity happyShop() throws Exception {
        // The first main_butler_art_btn1 picks the online tab over the in-store tab (btn2), and
        // the second opens that tab's shop list. Row 1 is the first shop after the header.
        return go(home, "管家購物", "main_butler_art_btn1", "main_butler_art_btn1", LIST + "#1");
    }

    /** The detail page of one product of 幸福小舖: category row 1 生鮮 / 2 飲品, then the product's row. */
    private Activity product(int category, int product) throws Exception {
        // Opens the shop's product categories, then the chosen category, then the chosen product.
        // Both numbers count from 1 because row 0 of each list is the header.
        return go(happyShop(), "main_butler_hsr_place_imbtn2", LIST + "#" + category, LIST + "#" + product);
    }

    /** Puts qty of a product of 幸福小舖 in the cart and returns the cart screen that the OK opens. */
    private Activity buy(int category, int product, int qty) throws Exception {
        // Taps buy, selects qty in the quantity spinner, confirms, and answers the added-to-cart
        // dialog with OK. For example, buy(1, 1, 2) puts two of the first fresh product in the
        // cart and ends on the cart screen.
        return go(product(category, product), "main_butler_ds_buyit_btn", "main_butler_hsr_choice_spin1#" + qty,
                "main_butler_art_3detail_btn1", "OK");
    }

    private static String text(Activity a, String id) {
        return ((TextView) Host.view(a, id)).getText().toString();
    }

    private static int rows(Activity a, String list) {
        // The count includes the header at position 0, so a result of 3 means two data rows.
        return ((AdapterView<?>) Host.view(a, list)).getAdapter().getCount();
    }

    /** The value under key of row pos of a list (row 0 is the list's header). */
    private static String row(Activity a, String list, int pos, String key) {
        // Each adapter item is a map from column name to value. A missing key makes toString throw
        // NullPointerException instead of failing an assertion.
        return ((Map<?, ?>) ((AdapterView<?>) Host.view(a, list)).getAdapter().getItem(pos)).get(key).toString();
    }

    private static String dialog() {
        // Reads the latest AlertDialog Robolectric recorded, without waiting. Callers therefore
        // check it right after the tap that shows it.
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    private SharedPreferences prefs() {
        // The app's private preference file. The cart keeps its shop (chk_sid, chk_vname) and its
        // order id (chk_oid) here.
        return home.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
    }

    private List<JSONObject> lines() throws Exception {
        // Finds the current cart's order lines in the portal through the order id the app saved in
        // preferences.
        return portal.where("order_items", "oid", prefs().getString("chk_oid", ""));
    }

    @Test
    public void categoryListsTheCommunitysShopsOnlineOrInStore() throws Exception {
        Activity cata = go(home, "管家購物");
        Activity online = go(cata, "main_butler_art_btn1", "main_butler_art_btn1");
        // Header plus one online shop. The online tab's second shop sits in a separate list on the
        // same screen, listview3.
        assertEquals(2, rows(online, LIST));
        assertEquals("幸福小舖", row(online, LIST, 1, "sname"));
        assertEquals("好鄰居超市", row(online, "main_butler_art_2cata_listview3", 1, "sname"));

        // The same category screen on the in-store tab, whose list holds two shops after the
        // header.
        Activity inStore = go(cata, "main_butler_art_btn2", "main_butler_art_btn1");
        assertEquals(3, rows(inStore, LIST));
        assertEquals("巷口麵包坊", row(inStore, LIST, 2, "sname"));
    }

    @Test
    public void storeTypeListsShopsOfThatType() throws Exception {
        Activity types = go(home, "社區商店");
        // Button 3 on the store-type screen lists that type's shops, and the title shows the
        // type's name.
        Activity partners = go(types, "main_butler_art_btn3");
        assertEquals("社區特約店", text(partners, "main_butler_art_2cata_list_title_textView2"));
        assertEquals(2, rows(partners, LIST));
        Activity shop = go(partners, LIST + "#1");
        // Row 1 of the partner list opens the online shop page class.
        assertTrue(shop instanceof Myfare_butler_ds_4aonline);
        assertEquals("好鄰居超市", text(shop, "main_butler_ds_shopname"));

        Activity direct = go(types, "main_butler_art_btn2");
        assertEquals("家家服飾", row(direct, LIST, 1, "sname"));
    }

    @Test
    public void shopPageShowsTheShopItsPictureAndItsCategorysMerchants() throws Exception {
        // In-store tab, row 2, the second in-store shop. Its page is the in-store class, not the
        // online one.
        Activity shop = go(home, "管家購物", "main_butler_art_btn2", "main_butler_art_btn1", LIST + "#2");
        assertTrue(shop instanceof Myfare_butler_ds_4bentity);
        assertEquals("巷口麵包坊", text(shop, "main_butler_ds_shopname"));
        assertEquals("02-2345-0000", text(shop, "main_butler_ds_shoptel"));
        assertEquals("到店優惠：第二件半價", text(shop, "main_butler_ds_kupon"));
        assertNotNull(((ImageView) Host.view(shop, "main_butler_art_3detail_jpgview1")).getDrawable());
        AdapterView<?> merchants = (AdapterView<?>) Host.view(shop, "main_butler_art_3detail_listview1");
        // populateItems lays out the list's child views so getChildAt can be read. Child 1 is the
        // first merchant after the header.
        shadowOf(merchants).populateItems();
        View first = merchants.getChildAt(1);
        assertEquals("幸福小舖 信義門市", ((TextView) first.findViewById(R.id.main_butler_hsr_time_list_textView1)).getText().toString());
        // In store: no cart; no address, so no map.
        assertEquals(View.GONE, Host.view(shop, "main_butler_ds_shoplist_btn").getVisibility());
        Host.tap(shop, "main_butler_ds_map");
        assertNull(Host.next(shop));
    }

    @Test
    public void websiteAndFanPageOpenInTheBrowser() throws Exception {
        Activity shop = happyShop();
        Activity web = go(shop, "main_butler_ds_url");
        assertTrue(web instanceof Myfare_butler_ds_13webview);
        // The webview screen passes the URL on to the browser as an ACTION_VIEW intent. The test
        // reads that started intent instead of following it.
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://happyshop.example.com/", browser.getDataString());

        Activity fb = go(shop, "main_butler_ds_fb");
        assertEquals("https://fb.example.com/happyshop", shadowOf(fb).getNextStartedActivity().getDataString());
    }

    @Test
    public void mapButtonShowsThePortalsMapPageOfTheShop() throws Exception {
        Activity map = go(happyShop(), "main_butler_ds_map");
        assertTrue(map instanceof Myfare_webView2);
        String url = shadowOf((WebView) Host.view(map, "webView1")).getLastLoadedUrl();
        // The map page is a portal PHP page keyed by shop id, under the server address held in
        // MyfareStartup.location_str.
        assertTrue(url, url.startsWith(MyfareStartup.location_str + "/mobile_and/androidmap.php?id="));
        // Fetches over the network the same URL the WebView loaded, to confirm the page shows the
        // shop's address and phone.
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter makes Scanner return the whole stream as one token.
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(page, page.contains("台北市信義區幸福路1號") && page.contains("02-2345-6789"));
        }
    }

    @Test
    public void shopsProductCategoriesAreItsProductTypes() throws Exception {
        Activity cats = go(happyShop(), "main_butler_hsr_place_imbtn2");
        assertEquals("幸福小舖", text(cats, "main_butler_art_2cata_list_title_textView2"));
        // Header plus the two product types the shop's products carry.
        assertEquals(3, rows(cats, LIST));
        assertEquals("生鮮", row(cats, LIST, 1, "pcata1"));
        assertEquals("飲品", row(cats, LIST, 2, "pcata1"));
    }

    @Test
    public void ezgoDeliveryListsItsProductsOnlineOnly() throws Exception {
        Activity cata = go(home, "管家購物");
        // On the online tab, btnez opens the delivery service's product categories instead of a
        // shop.
        Activity ezgo = go(cata, "main_butler_art_btn1", "main_butler_art_btnez");
        assertEquals("冷凍食品", row(ezgo, LIST, 1, "pcata1"));
        Activity products = go(ezgo, LIST + "#1");
        assertEquals("冷凍水餃", row(products, LIST, 1, "pname"));

        Activity inStore = go(cata, "main_butler_art_btn2");
        // The delivery service is online only, so its button is hidden on the in-store tab.
        assertEquals(View.GONE, Host.view(inStore, "main_butler_art_btnez").getVisibility());
    }

    @Test
    public void categoryListsItsProductsWithPictures() throws Exception {
        Activity products = go(happyShop(), "main_butler_hsr_place_imbtn2", LIST + "#1");
        assertEquals("生鮮", text(products, "main_butler_ds_pcata"));
        assertEquals(3, rows(products, LIST));
        assertEquals("有機蔬菜箱", row(products, LIST, 1, "pname"));
        assertEquals("放山雞蛋", row(products, LIST, 2, "pname"));
        AdapterView<?> list = (AdapterView<?>) Host.view(products, LIST);
        shadowOf(list).populateItems();
        // Host.idle runs pending work so the row's picture is set before the drawable is checked.
        Host.idle();
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.main_butler_ds_img)).getDrawable());
    }

    @Test
    public void productDetailShowsPricesStateAndStock() throws Exception {
        Activity detail = product(1, 1);
        assertEquals("有機蔬菜箱", text(detail, "main_butler_ds_pname1"));
        // List price 350 and online price 320. The cart later charges the online one.
        assertEquals("350", text(detail, "main_butler_ds_pprice"));
        assertEquals("320", text(detail, "main_butler_ds_online_disc"));
        assertEquals("供貨中", text(detail, "main_butler_ds_pstate"));
        // Stock is 10, which is the limit the quantity-refusal test runs into.
        assertEquals("10", text(detail, "count2"));
        assertEquals("當季有機蔬菜五種", text(detail, "main_butler_ds_pnote"));
    }

    @Test
    public void productOutOfStockCannotBeBought() throws Exception {
        Activity detail = product(1, 2);
        assertEquals("缺貨中", text(detail, "main_butler_ds_pstate"));
        Host.tap(detail, "main_butler_ds_buyit_btn");
        assertEquals("尊敬的顧客，很抱歉，目前無法選購此產品！", dialog());
        // No quantity screen opens after the refusal.
        assertNull(Host.next(detail));
    }

    @Test
    public void addingAProductPutsItInTheCartAtTheOnlinePrice() throws Exception {
        // Stops before OK so the added-to-cart dialog can be read, unlike buy.
        Activity count = go(product(1, 1), "main_butler_ds_buyit_btn", "main_butler_hsr_choice_spin1#2",
                "main_butler_art_3detail_btn1");
        assertEquals("您的有機蔬菜箱商品已放入購物車", dialog());
        Activity cart = go(count, "OK");
        assertTrue(cart instanceof Myfare_butler_ds_8shoplist);
        assertEquals("2", cart.getIntent().getStringExtra("pcount1"));
        // Adding an item fixes the cart's shop in preferences. That shop is what later blocks
        // products of another shop.
        assertEquals("V01", prefs().getString("chk_sid", ""));
        assertEquals("幸福小舖", prefs().getString("chk_vname", ""));
        assertEquals(1, lines().size());
        // The order line is priced at 320, the online price, not the list price of 350.
        assertEquals("320", lines().get(0).getString("price"));
        assertEquals("有機蔬菜箱", row(cart, LIST, 1, "pname"));
        assertEquals("2", row(cart, LIST, 1, "count"));
    }

    @Test
    public void quantityZeroOrAboveStockIsRefused() throws Exception {
        Activity count = go(product(1, 1), "main_butler_ds_buyit_btn");
        // Confirms before any quantity has been picked.
        Host.tap(count, "main_butler_art_3detail_btn1");
        assertEquals("尊敬的顧客您好，提醒您尚未選擇訂購數量！", dialog());
        // With stock at 10, an 11 is refused on the phone before anything is sent.
        Host.tap(count, "main_butler_hsr_choice_spin1#11");
        Host.tap(count, "main_butler_art_3detail_btn1");
        assertEquals("尊敬的顧客您好，提醒您訂購數量無法大於庫存量！", dialog());
        // No open order (state 0) was created by either refusal.
        assertTrue(portal.where("orders", "state", "0").isEmpty());
    }

    @Test
    public void portalRefusesWhatTheCartWouldHoldBeyondStock() throws Exception {
        buy(1, 1, 6);
        // Six are already in the cart, so six more would make 12, above the stock of 10.
        Activity count = go(product(1, 1), "main_butler_ds_buyit_btn", "main_butler_hsr_choice_spin1#6",
                "main_butler_art_3detail_btn1");
        assertEquals("尊敬的顧客，您的訂購數量大於現有庫存量，故無法下單。", dialog());
        // The existing line keeps its 6, and the quantity screen stays open for another choice.
        assertEquals("6", lines().get(0).getString("count"));
        assertFalse(count.isFinishing());
    }

    @Test
    public void cartOfAnotherShopBlocksOrdering() throws Exception {
        buy(1, 1, 1);
        // The cart already holds an item of the first shop. This path picks the delivery service's
        // first product instead.
        Activity count = go(home, "管家購物", "main_butler_art_btn1", "main_butler_art_btnez", LIST + "#1", LIST + "#1",
                "main_butler_ds_buyit_btn", "main_butler_hsr_choice_spin1#1", "main_butler_art_3detail_btn1");
        assertTrue(dialog().contains("購物車中尚有其他商店之選購商品尚未結帳"));
        // The other shop's product is not added, and the cart keeps its single line.
        assertEquals(1, lines().size());
        assertNull(Host.next(count));
    }

    @Test
    public void cartShowsItsLinesAndTotal() throws Exception {
        buy(1, 1, 2);
        buy(2, 1, 1);
        Activity cart = go(home, "管家購物", "main_butler_ds_shoplist_btn");
        assertEquals("幸福小舖", text(cart, "main_butler_ds_sname"));
        assertEquals(3, rows(cart, LIST));
        assertEquals("鮮乳", row(cart, LIST, 2, "pname"));
        // The second line is one milk at 90.
        assertEquals("90", row(cart, LIST, 2, "psum"));
        // Two at 320 make 640, plus 90, which gives 730.
        assertEquals("730 元", text(cart, "main_butler_ds_total"));
    }

    @Test
    public void cartLineShowsItsDetails() throws Exception {
        Activity detail = go(buy(1, 1, 2), LIST + "#1");
        assertTrue(detail instanceof Myfare_butler_ds_10sdetail);
        assertEquals("幸福小舖", text(detail, "main_butler_ds_sname"));
        assertEquals("食品雜貨", text(detail, "main_butler_ds_cata"));
        assertEquals("生鮮", text(detail, "main_butler_ds_project"));
        // Both prices are per piece. The subtotal uses the online price: 2 × 320 = 640.
        assertEquals("新台幣 350元 /PSC", text(detail, "main_butler_ds_pprice"));
        assertEquals("新台幣 320元/PSC", text(detail, "main_butler_ds_pprice2"));
        assertEquals("2", text(detail, "main_butler_ds_pcount1"));
        assertEquals("新台幣 640元", text(detail, "main_butler_ds_subtotal"));
    }

    @Test
    public void removingOneItemDropsItFromTheCart() throws Exception {
        buy(1, 1, 2);
        Activity cart = buy(2, 1, 1);
        Activity del = go(cart, "main_butler_ds_cdel");
        assertTrue(del instanceof Myfare_butler_ds_9cdel);
        // Row 1 is the first product; asking, confirming and acknowledging each show one dialog.
        Host.tap(del, LIST + "#1");
        assertEquals("是否要刪除有機蔬菜箱之訂單?", dialog());
        Host.tap(del, "確定");
        assertEquals("有機蔬菜箱訂購已刪除！", dialog());
        Host.tap(del, "OK");
        // After OK the list reloads with the header and the one remaining product, and the portal
        // keeps one line.
        assertEquals(2, rows(del, LIST));
        assertEquals("鮮乳", row(del, LIST, 1, "pname"));
        assertEquals(1, lines().size());
    }

    @Test
    public void emptyingTheOrderClearsTheCart() throws Exception {
        Activity cart = buy(1, 1, 2);
        // Saved before clearing, because clearing resets chk_oid to "0".
        String oid = prefs().getString("chk_oid", "");
        Host.tap(cart, "main_butler_ds_clearall");
        Host.tap(cart, "確定");
        assertEquals("訂單已清空！", dialog());
        Host.tap(cart, "OK");
        assertEquals("0", prefs().getString("chk_oid", ""));
        // Only the header row is left.
        assertEquals(1, rows(cart, LIST));
        assertNull(portal.first("orders", "oid", oid));
        assertTrue(portal.where("order_items", "oid", oid).isEmpty());
        // A second clear finds the order id already "0" and reports the order as empty instead.
        Host.tap(cart, "main_butler_ds_clearall");
        Host.tap(cart, "確定");
        assertEquals("您的訂單已經是清空狀態！", dialog());
    }

    @Test
    public void clearingAnUnusedCartLeavesNothingToDelete() throws Exception {
        Activity cart = go(home, "管家購物", "main_butler_ds_shoplist_btn");
        Host.tap(cart, "main_butler_ds_clearall");
        Host.tap(cart, "確定");
        assertEquals("訂單已清空！", dialog());
        // This dialog is dismissed with 確定, not OK.
        Host.tap(cart, "確定");
        Host.tap(cart, "main_butler_ds_cdel");
        // With no order at all, the delete screen is refused and none opens.
        assertEquals("尊敬的顧客，目前您還沒有任何訂單及商品可供刪除！", dialog());
        assertNull(Host.next(cart));
    }

    @Test
    public void checkoutCashOnDeliveryClosesTheOrder() throws Exception {
        Activity check = go(buy(1, 1, 2), "main_butler_ds_finalcount");
        String oid = prefs().getString("chk_oid", "");
        // The checkout screen receives the product's note as the pexp extra.
        assertEquals("當季有機蔬菜五種", check.getIntent().getStringExtra("pexp"));
        assertEquals("王小明", text(check, "main_butler_art_2cata_list_title_textView2"));
        assertEquals("A棟5F", text(check, "main_butler_art_2cata_list_title_textView3"));
        assertEquals("幸福家園", text(check, "main_butler_art_2cata_list_title_textView50"));
        // The typed delivery address is what the portal stores as iaddress.
        Host.type(check, "main_butler_ds_shoplocation", "台北市信義區幸福路100號 管理室代收");
        Host.tap(check, "main_butler_ds_finalcheck");
        Host.tap(check, "確定");
        assertEquals("訂單送出，交易完成，感謝您的光臨！", dialog());
        Host.tap(check, "OK");
        assertTrue(check.isFinishing());
        // The screen finishes with result code 2 after the OK.
        assertEquals(2, shadowOf(check).getResultCode());
        assertEquals("0", prefs().getString("chk_oid", ""));
        JSONObject order = portal.first("orders", "oid", oid);
        // The order moves from state 0, which is open as in the empty-field test, to 1. It is
        // recorded with paytype 4, cash on delivery.
        assertEquals("1", order.getString("state"));
        assertEquals("4", order.getString("paytype"));
        assertEquals("台北市信義區幸福路100號 管理室代收", order.getString("iaddress"));
        // The second phone number was never typed, so it comes from the account's own data.
        assertEquals("0912-345-678", order.getString("iphone2"));
    }

    @Test
    public void checkoutRefusesAnEmptyContactField() throws Exception {
        Activity check = go(buy(1, 1, 2), "main_butler_ds_finalcount");
        // Blanks the first contact field, which the checkout prefilled.
        Host.type(check, "main_butler_art_2cata_list_title_textView2", "");
        Host.tap(check, "main_butler_ds_finalcheck");
        Host.tap(check, "確定");
        assertEquals("交易失敗！", dialog());
        assertFalse(check.isFinishing());
        // The failed checkout leaves the order open at state 0.
        assertEquals("0", portal.first("orders", "oid", prefs().getString("chk_oid", "")).getString("state"));
    }

    @Test
    public void checkoutWithoutAnOrderGoesBackToShopping() throws Exception {
        Activity check = go(home, "管家購物", "main_butler_ds_shoplist_btn", "main_butler_ds_finalcount");
        assertEquals("-- 目前無訂單 --", text(check, "main_butler_art_2cata_list_title_textView2"));
        // With no order the checkout shows a placeholder and an alert, and its OK returns to the
        // category screen.
        assertEquals("目前尚無訂單資訊，即將返回首頁！", dialog());
        Activity back = go(check, "OK");
        assertTrue(back instanceof Myfare_butler_ds_1cata);
        assertTrue(check.isFinishing());
    }

    @Test
    public void unreachablePortalShowsTheNetworkDialog() throws Exception {
        // The category screen opens first, so only the later list fetch meets the bad address.
        Activity cata = go(home, "管家購物", "main_butler_art_btn1");
        // Points the server at a closed local port so the next fetch cannot connect.
        MyfareStartup.location_str = "https://localhost:1";
        go(cata, "main_butler_art_btn1");
        assertEquals("無法連線請確認網路連線!", dialog());
    }
}
