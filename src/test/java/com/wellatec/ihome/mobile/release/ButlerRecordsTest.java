/*
 * Drives the resident's service-request and shop-order record screens under Robolectric. Each test
 * logs in, walks from the home menu to a list, and checks headings, row counts, the maps the list
 * adapter holds and the views it draws. The helpers find the list through one view id that the
 * list, delete and order-detail screens share, and they count rows without the header at position
 * 0. The delete tests confirm through a dialog and then read the portal fixture, which @Before
 * sets up, to see what the delete wrote. Some tests edit a record before tapping so that the
 * screen's failure path runs.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.util.Map;
import java.util.Scanner;

import host.Host;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class ButlerRecordsTest {

    /**
     * The list, delete and order-detail screens all use this view id, so rows(), row() and drawn()
     * work on any of them.
     */
    private static final String LIST = "main_butler_art_2cata_listview1";
    /**
     * Fixture from Host.portal(); the tests read its services and orders records to see what a
     * delete wrote, or edit them to make a delete fail.
     */
    private Portal portal;

    @Before
    public void portal() throws Exception {
        // Set up again before each test, because several tests change records in it.
        portal = Host.portal();
    }

    private static String text(Activity a, String id) {
        return ((TextView) Host.view(a, id)).getText().toString();
    }

    private static String dialog() {
        // Only the most recent dialog is read, so after a confirm tap the result dialog takes the
        // place of the prompt as the one checked.
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    /** Row n (the header is row 0) as the screen's adapter holds it. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> row(Activity a, int n) {
        // The cast relies on the adapter holding string maps keyed by fields such as stype2, svcid
        // and ostatus2.
        return (Map<String, String>) ((ListView) Host.view(a, LIST)).getItemAtPosition(n);
    }

    private static int rows(Activity a) {
        // Subtracts the header row, so a list of eight records gives 8 and a header-only list
        // gives 0.
        return ((ListView) Host.view(a, LIST)).getAdapter().getCount() - 1;
    }

    /** Home menu, 服務與購物紀錄, then the service (btn1) or order (btn2) records. */
    private Activity records(String button) throws Exception {
        Activity home = Host.login("a101", "pass101");
        Host.tap(home, "服務與購物紀錄");
        Activity menu = Host.next(home);
        Host.tap(menu, button);
        return Host.next(menu);
    }

    /** The row view the list draws for row n, and whether its image view id shows the drawable res. */
    private static View drawn(Activity a, int n) {
        ListView lv = (ListView) Host.view(a, LIST);
        // Passing no convertView makes the adapter build and bind a new row view, so the test sees
        // exactly which texts and stage icon it sets for row n.
        return lv.getAdapter().getView(n, null, lv);
    }

    private static boolean shows(View row, int imageId, int res) {
        // Assumes the image view holds a BitmapDrawable; any other drawable type throws
        // ClassCastException.
        Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(imageId)).getDrawable()).getBitmap();
        // Compares pixels with sameAs, because the adapter's bitmap and this newly decoded one are
        // separate objects.
        return shown.sameAs(BitmapFactory.decodeResource(row.getResources(), res));
    }

    @Test
    public void serviceRequestsListMineWithStageIcons() throws Exception {
        Activity list = records("main_butler_art_btn1");
        assertEquals("幸福家園社區- A棟5F-王小明 台端-紀錄清單", text(list, "main_butler_rec_info1"));
        assertEquals(8, rows(list));
        assertEquals("協助申請", row(list, 1).get("stype2"));
        assertEquals("有線電視", row(list, 1).get("service_item2"));
        // Row 2 is drawn with the on icon in the second stage slot; row 5 is a stopped request,
        // shown as /取消 with the ok icon in the fourth slot.
        assertTrue(shows(drawn(list, 2), R.id.main_butler_ds_img2, R.drawable.on));
        View stopped = drawn(list, 5);
        assertEquals("/取消", ((TextView) stopped.findViewById(R.id.main_butler_hsr_route_list_textView10)).getText().toString());
        assertTrue(shows(stopped, R.id.main_butler_ds_img4, R.drawable.ok));
    }

    @Test
    public void oneServiceRequestShowsItsCarBooking() throws Exception {
        Activity list = records("main_butler_art_btn1");
        // The "#2" suffix taps list row 2, the car-booking request whose detail screen is checked
        // below.
        Host.tap(list, LIST + "#2");
        Activity d = Host.next(list);
        assertTrue(d instanceof Myfare_butler_rec_3detail);
        assertEquals("已確認", text(d, "c1"));
        assertEquals("派車服務", text(d, "c2"));
        assertEquals("預約派車", text(d, "c3"));
        assertEquals("2025/12/05 08:00", text(d, "c5"));
        assertEquals("幸福車隊", text(d, "c6"));
        assertEquals("到松山機場", text(d, "c7"));
        assertEquals(View.INVISIBLE, Host.view(d, "main_butler_hsr_place_imbtn2").getVisibility());
    }

    @Test
    public void deletingARequestStopsItAndDropsItFromTheDeleteList() throws Exception {
        Activity list = records("main_butler_art_btn1");
        Host.tap(list, "main_butler_hsr_place_imbtn2");
        Activity del = Host.next(list);
        // Opening the delete screen finishes the record list, so the updated list checked later is
        // a new activity.
        assertTrue(list.isFinishing());
        // Of the 8 requests, the stopped one (row 5 in the list) is left out, which gives 7.
        assertEquals("stopped request 5 is not offered", 7, rows(del));
        Host.tap(del, LIST + "#1");
        assertEquals("是否要刪除協助申請-有線電視之記錄?", dialog());
        Host.tap(del, "確定");
        assertEquals("協助申請-有線電視紀錄已刪除！", dialog());
        // The delete writes sstate 128 to svcid 1 and leaves the record in the fixture.
        assertEquals("128", portal.first("services", "svcid", "1").getString("sstate"));
        Host.tap(del, "OK");
        Activity again = Host.next(del);
        // 7 offered rows minus the deleted one gives 6, and svcid 2 moves up to the first row.
        assertEquals(6, rows(again));
        assertEquals("2", row(again, 1).get("svcid"));
    }

    @Test
    public void runningOrDoneRequestsAreNotDeletedAndAFailedDeleteSaysSo() throws Exception {
        Host.login("a101", "pass101");
        // Opens the delete screen directly with cata1 "1", the service-request kind, and skips the
        // menu path.
        Activity del = Host.open(Myfare_butler_rec_2del.class, "cata1", "1");
        Host.tap(del, LIST + "#3");
        assertEquals("尊貴的顧客,該任務執行中無法刪除,謝謝您", dialog());
        Host.tap(del, "確定");
        Host.tap(del, LIST + "#4");
        assertEquals("尊貴的顧客,該任務已經完成無法刪除,謝謝您", dialog());
        Host.tap(del, "確定");
        // Sets svcid 6 to an iintid other than the logged-in resident's 5001, which the
        // life-record test shows; the delete then fails and sstate stays "0".
        portal.first("services", "svcid", "6").put("iintid", "5002");
        Host.tap(del, LIST + "#5");
        Host.tap(del, "確定");
        assertEquals("刪除失敗。", dialog());
        assertEquals("0", portal.first("services", "svcid", "6").getString("sstate"));
    }

    @Test
    public void shopOrdersListMineWithStageIcons() throws Exception {
        Activity list = records("main_butler_art_btn2");
        assertEquals("幸福家園社區- A棟5F-王小明台端-購物記錄表", text(list, "main_butler_rec_info1"));
        // Four orders; row 2 has reached the third stage (on icon in img3) and row 3 is finished
        // (ok icon in img4).
        assertEquals(4, rows(list));
        View shipped = drawn(list, 2);
        assertEquals("2025/12/03 07:40", ((TextView) shipped.findViewById(R.id.main_butler_hsr_route_list_textView3)).getText().toString());
        assertEquals("晨光早餐店", ((TextView) shipped.findViewById(R.id.main_butler_hsr_route_list_textView6)).getText().toString());
        assertEquals("120", ((TextView) shipped.findViewById(R.id.main_butler_hsr_route_list_textView12)).getText().toString());
        assertTrue(shows(shipped, R.id.main_butler_ds_img3, R.drawable.on));
        assertTrue(shows(drawn(list, 3), R.id.main_butler_ds_img4, R.drawable.ok));
    }

    @Test
    public void oneOrderShowsItsLines() throws Exception {
        Activity list = records("main_butler_art_btn2");
        Host.tap(list, LIST + "#1");
        Activity d = Host.next(list);
        assertTrue(d instanceof Myfare_butler_rec_3a2detail);
        assertEquals("未讀取", text(d, "c1"));
        assertEquals("好鄰居超市", text(d, "c4"));
        assertEquals("貨到付款", text(d, "c6"));
        assertEquals("男", text(d, "c8"));
        assertEquals(2, rows(d));
        View line = drawn(d, 1);
        assertEquals("鮮乳 936ml", ((TextView) line.findViewById(R.id.main_butler_hsr_route_list_textView3)).getText().toString());
        assertEquals("3", ((TextView) line.findViewById(R.id.main_butler_hsr_route_list_textView6)).getText().toString());
        assertEquals("90", ((TextView) line.findViewById(R.id.main_butler_hsr_route_list_textView12)).getText().toString());
        assertEquals("270", ((TextView) line.findViewById(R.id.main_butler_hsr_route_list_textView15)).getText().toString());
    }

    @Test
    public void cancellingAPendingOrderMarksItCancelledInMyOrders() throws Exception {
        Activity list = records("main_butler_art_btn2");
        Host.tap(list, "main_butler_hsr_place_imbtn2");
        Activity del = Host.next(list);
        // The delete screen offers only the 2 pending orders out of the 4 listed.
        assertEquals("only pending orders", 2, rows(del));
        Host.tap(del, LIST + "#1");
        assertEquals("是否要刪除2025/12/02 10:15在好鄰居超市所訂購之訂單?", dialog());
        Host.tap(del, "確定");
        assertEquals("好鄰居超市-2025/12/02 10:15訂單紀錄已撤銷！", dialog());
        Host.tap(del, "OK");
        assertEquals(1, rows(Host.next(del)));
        // Opens the order list directly with cata1 "2". The cancelled order stays there, shown as
        // cancelled by the resident with /取消.
        Activity mine = Host.open(Myfare_butler_rec_2cata.class, "cata1", "2");
        assertEquals("已取消(住戶取消)", row(mine, 1).get("ostatus2"));
        assertEquals("/取消", ((TextView) drawn(mine, 1).findViewById(R.id.main_butler_hsr_route_list_textView10)).getText().toString());
    }

    @Test
    public void aFailedCancelKeepsThePendingOrdersListed() throws Exception {
        Activity list = records("main_butler_art_btn2");
        Host.tap(list, "main_butler_hsr_place_imbtn2");
        Activity del = Host.next(list);
        // The delete list was loaded before this change, so it still offers the order; the cancel
        // then fails and both rows remain.
        portal.first("orders", "oid", "9001").put("ostatus", "20");   // the shop has taken it meanwhile
        Host.tap(del, LIST + "#1");
        Host.tap(del, "確定");
        assertEquals("刪除失敗。", dialog());
        assertEquals(2, rows(del));
    }

    @Test
    public void lifeRecordPageGetsTheResidentAndGoesBack() throws Exception {
        Activity home = Host.login("a101", "pass101");
        Host.tap(home, "生活紀錄");
        Myfare_butler_newrec page = (Myfare_butler_newrec) Host.next(home);
        WebView wv = (WebView) Host.view(page, "butler_newrec_wv");
        assertEquals("file:///android_asset/consumption/LifeRecord.html", shadowOf(wv).getLastLoadedUrl());
        try (InputStream in = page.getAssets().open("consumption/LifeRecord.html")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // asset as one string.
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(html.contains("myjsobject.getiintid()") && html.contains("function findlist(")
                    && html.contains("myjsobject.gobacklist()"));
        }
        // Calls the bridge as the page's script would. getiintid answers by loading a javascript:
        // URL, so Host.idle lets that posted work run before the URL is checked.
        Myfare_butler_newrec.JsObject bridge = (Myfare_butler_newrec.JsObject) shadowOf(wv).getJavascriptInterface("myjsobject");
        bridge.getiintid();
        Host.idle();
        // The resident's iintid 5001 is set, and findlist is called with two empty arguments.
        assertEquals("javascript:{iintid = '5001';findlist('','');}", shadowOf(wv).getLastLoadedUrl());
        bridge.gobacklist();
        assertTrue(page.isFinishing());
    }
}
