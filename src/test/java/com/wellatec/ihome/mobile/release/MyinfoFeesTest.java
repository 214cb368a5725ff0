/*
 * Robolectric tests of the stored-value list, the fee bills with their receipt and payment-slip
 * pages, the fee web page, and the membership certificate. Fee screens open from a home button;
 * the others open when a bridge method of the my-info web page is called through MyinfoQrTest.js,
 * whose helpers this class shares. List rows are read cell by cell, and page contents are fetched
 * from the portal fixture's URL to check what the WebView would show.
 */
package com.wellatec.ihome.mobile.release;

import static com.wellatec.ihome.mobile.release.MyinfoQrTest.dialog;
import static com.wellatec.ihome.mobile.release.MyinfoQrTest.get;
import static com.wellatec.ihome.mobile.release.MyinfoQrTest.js;
import static com.wellatec.ihome.mobile.release.MyinfoQrTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import portal.Portal;

/** Stored value, management fees (list, receipt, payment slip, web page) and the membership certificate. */
@RunWith(RobolectricTestRunner.class)
public class MyinfoFeesTest {

    /**
     * Portal fixture; p.url is the base the app's page URLs are built on, and tests edit its
     * records directly.
     */
    private Portal p;

    @Before
    public void portal() throws Exception {
        p = Host.portal();
    }

    private static Activity open(String button) throws Exception {
        return open("a101", button);
    }

    /** A home button, or a bridge method of the my-info page (我的資訊) that opens a screen. */
    private static Activity open(String account, String button) throws Exception {
        // The password is "pass" plus the account without its first letter: a101 gives pass101,
        // and b202 gives pass202.
        Activity home = Host.login(account, "pass" + account.substring(1));
        // Both fee buttons, 管理費 and 管理費(網頁), sit on the home menu; any other name is a bridge
        // method called on the my-info page's webView1.
        if (!button.startsWith("管理費")) {
            Host.tap(home, "我的資訊");
            home = Host.next(home);
            js(home.findViewById(R.id.webView1), "Android", button);
        } else {
            Host.tap(home, button);
        }
        return Host.next(home);
    }

    /** The texts of row i of a list, its cells joined by "|". */
    private static String row(ListView list, int i) {
        // Populates the list, then builds row i afresh from the adapter; it assumes each row is a
        // group of TextViews.
        shadowOf(list).populateItems();
        View row = list.getAdapter().getView(i, null, list);
        StringBuilder out = new StringBuilder();
        for (int k = 0; k < ((android.view.ViewGroup) row).getChildCount(); k++) {
            out.append(k == 0 ? "" : "|").append(((TextView) ((android.view.ViewGroup) row).getChildAt(k)).getText());
        }
        return out.toString();
    }

    @Test
    public void storedValueLoadsFourMoreAtATime() throws Exception {
        Activity a = open("prepaid");
        ListView list = a.findViewById(R.id.main_myinfo_ivalue_listview1);
        assertEquals(4, list.getAdapter().getCount());
        // The cells read type|date|time|amount|status.
        assertEquals("消費|2026/01/20|18:40|-120|成功", row(list, 0));
        // One tap brings the count from 4 to 6.
        Host.tap(a, "loadMoreButton");
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("儲值|2026/01/02|10:00|500|成功", row(list, 5));
    }

    @Test
    public void feeBillsShowWhatRemainsAndUnpaidInRed() throws Exception {
        Activity a = open("管理費");
        ListView list = a.findViewById(R.id.main_myinfo_managefee_listview1);
        // Row 0 is the header.
        assertEquals(5, list.getAdapter().getCount());
        // The cells read item|period|amount due|paid|remaining, so 1000 due with 600 paid leaves
        // 400.
        assertEquals("管理費|2026/01/01~2026/01/31|2400|0|2400", row(list, 1));
        assertEquals("停車費|2026/02/01~2026/02/28|1000|600|400", row(list, 4));
        assertEquals(0x000000ff, ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());
        assertEquals(0xd0ff0000, ((ColorDrawable) list.getAdapter().getView(4, null, list).getBackground()).getColor());
    }

    @Test
    public void paidBillOpensItsReceipt() throws Exception {
        Activity a = open("管理費");
        Host.tap(a, "main_myinfo_managefee_listview1#2");
        Activity page = Host.next(a);
        assertTrue(page instanceof Myfare_webView);
        // The receipt URL carries the community and the bill's rid.
        String url = p.url + "/mobile_and/print_receipt.php?comid=101&rid=R260102";
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
        String receipt = get(url);
        assertTrue(receipt, receipt.contains("停車費") && receipt.contains("A棟5F 王小明") && receipt.contains("已收 1000 元"));
        // Back from the receipt closes the fee list too.
        page.finish();
        // Finishing the page alone does not notify the list, so its cancelled result is delivered
        // by hand.
        shadowOf(a).receiveResult(page.getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void unpaidBillOpensThePaymentSlip() throws Exception {
        Activity a = open("管理費");
        Host.tap(a, "main_myinfo_managefee_listview1#3");
        Activity page = Host.next(a);
        // The bills stay listed under the slip.
        assertEquals(5, ((ListView) a.findViewById(R.id.main_myinfo_managefee_listview1)).getAdapter().getCount());
        // The slip URL names the community and the resident's iintid.
        String url = p.url + "/mobile_and/print_payment.php?curr_comid=101&iintid=5001";
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
        assertTrue(get(url).contains("應繳 3000 元"));
    }

    /** With goback "0" (the home menu's entry) Back returns to the home menu; the portal gone, a dialog says so. */
    @Test
    public void feeListBackAndUnreachablePortal() throws Exception {
        Activity a = open("管理費");
        // Drains what the list started, so the next read sees only the screen Back starts.
        shadowOf(a).getNextStartedActivity();
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(MyfareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // This is a static field, so the fee list opened directly fetches from the closed port.
        MyfareStartup.location_str = "https://localhost:1";
        Host.open(Myfare_myinfo_managefee.class, "goback", "0");
        assertEquals("無法連線請確認網路連線!", dialog());
    }

    @Test
    public void feeWebPageGetsTheAccount() throws Exception {
        Activity a = open("管理費(網頁)");
        WebView web = a.findViewById(R.id.butler_newrec_wv);
        assertEquals(p.url + "/myfare_resident/consumption/LifeMaintainFeeAll.html", shadowOf(web).getLastLoadedUrl());
        js(web, "Android", "managegee");
        // managegee loads a javascript: URL that sets the account and password and then calls
        // findlist().
        assertEquals("javascript:{iextid='a101';passwd='pass101';findlist();}", shadowOf(web).getLastLoadedUrl());
        js(web, "Android", "gobacklist");
        assertTrue(a.isFinishing());
    }

    @Test
    public void feeWebPageGetsAPasswordWithAQuoteAsText() throws Exception {
        // Gives the resident a password with a quote and a percent sign, then logs in with it.
        p.first("residents", "iextid", "a101").put("passwd", "it's100%");
        Activity home = Host.login("a101", "it's100%");
        Host.tap(home, "管理費(網頁)");
        WebView web = Host.next(home).findViewById(R.id.butler_newrec_wv);
        js(web, "Android", "managegee");
        // Inside the single-quoted JavaScript string, the quote becomes \' and % becomes \x25, so
        // the URL's percent-decoding cannot alter it.
        assertEquals("javascript:{iextid='a101';passwd='it\\'s100\\x25';findlist();}", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void certificateShowsLevelCardsAndBalance() throws Exception {
        Activity a = open("gotocretificate");
        assertEquals("幸福家園", text(a, R.id.main_myinfo_warrant_textView1));
        assertEquals("<A棟5F>", text(a, R.id.main_myinfo_warrant_textView2));
        assertEquals("金卡會員", text(a, R.id.main_myinfo_warrant_textView4));
        assertEquals("2張", text(a, R.id.main_myinfo_warrant_textView6));
        // 1000 + 500 - 120 - 85 - 45; the failed payment does not count.
        assertEquals("1250", text(a, R.id.main_myinfo_warrant_textView10));
        assertEquals("社區商店 95折\n特約商店 9折", text(a, R.id.main_myinfo_warrant_textView12));
        // a101 has stored-value rights, so the rate money row shows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_myinfo_warrant_rate_money_layout).getVisibility());
        assertEquals("150", text(a, R.id.main_myinfo_warrant_textView8));
        ListView list = a.findViewById(R.id.main_myinfo_warrant_listview1);
        // Card rows read ordinal|card number.
        assertEquals("第2張|8860-0002-5001", row(list, 2));
    }

    /** A member without stored-value rights (storage "0") sees no rate money. */
    @Test
    public void certificateHidesRateMoneyWithoutStorage() throws Exception {
        Activity a = open("b202", "gotocretificate");
        assertEquals("一般會員", text(a, R.id.main_myinfo_warrant_textView4));
        assertEquals(View.GONE, a.findViewById(R.id.main_myinfo_warrant_rate_money_layout).getVisibility());
    }
}
