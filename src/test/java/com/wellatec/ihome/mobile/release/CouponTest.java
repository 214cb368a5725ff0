/*
 * Robolectric tests of the coupon screens: lists of offers by kind, a resident's saved coupons,
 * one coupon's page with its picture and QR code, and the shop page reached from a saved coupon.
 * The helpers walk login, the coupon menu, a kind button, the list, a coupon and its shop page;
 * each step picks up the next screen with Host.next. Saving and deleting are checked both on
 * screen, through the latest alert message, and in the coupon_saves table of the Portal fake.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import host.Host;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    /**
     * Resource name of the coupon list, used to build "LIST#i" targets that tap adapter position
     * i.
     */
    private static final String LIST = "main_butler_art_2cata_listview1";

    private Portal p;

    @Before
    public void portal() throws Exception {
        p = Host.portal();
    }

    /** Home menu, 優惠券, then a kind (main_butler_art_btn1 .. btn4): the coupon list. */
    private static Activity list(String account, String kind) throws Exception {
        // Same password rule as elsewhere: "a101" logs in with "pass101".
        Activity home = Host.login(account, "pass" + account.substring(1));
        Host.tap(home, "優惠券");
        Activity menu = Host.next(home);
        Host.tap(menu, kind);
        return Host.next(menu);
    }

    /** Row i of a list: its shop, its offer line. */
    private static String row(Activity a, int i) {
        ListView l = (ListView) a.findViewById(R.id.main_butler_art_2cata_listview1);
        // Lays out the list's children so getChildAt finds them.
        shadowOf(l).populateItems();
        // i is taken as a child index with no first-visible offset, so it matches the adapter
        // position only while the list sits at its top; row 0 is not an offer.
        View v = l.getChildAt(i);
        return ((TextView) v.findViewById(R.id.main_butler_hsr_route_list_textView1)).getText() + " "
                + ((TextView) v.findViewById(R.id.main_butler_hsr_route_list_textView3)).getText();
    }

    private static int rows(Activity a) {
        // The adapter count includes the leading row, so one is taken off: an adapter of 3 means 2
        // offers.
        return ((ListView) a.findViewById(R.id.main_butler_art_2cata_listview1)).getAdapter().getCount() - 1;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Bitmap picture(Activity a, int id) {
        // Expects a BitmapDrawable; any other drawable fails with a ClassCastException.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** From a list, row i's coupon, then its shop page (the ( i ) button). */
    private static Activity shop(Activity list, int i) throws Exception {
        // Opens the coupon's page and taps its shop button, which only works once the coupon is
        // saved.
        Host.tap(list, LIST + "#" + i);
        Activity detail = Host.next(list);
        Host.tap(detail, "main_butler_art_3detail_jpgview2x");
        return Host.next(detail);
    }

    @Test
    public void offersByKind() throws Exception {
        Activity featured = list("a101", "main_butler_art_btn1");
        assertEquals(1, rows(featured));
        assertEquals("幸福小舖 鮮乳免費-限時供應", row(featured, 1));
        Activity limited = list("a101", "main_butler_art_btn2");
        assertEquals(1, rows(limited));
        assertEquals("家家服飾 棉質T恤8折優惠-限量20名", row(limited, 1));
        Activity timed = list("a101", "main_butler_art_btn3");
        assertEquals(2, rows(timed));
        // The timed kind has two offers; this checks the second.
        assertEquals("好鄰居超市 池上白米9折-限時優惠", row(timed, 2));
    }

    @Test
    public void mySavedCoupons() throws Exception {
        Activity mine = list("a101", "main_butler_art_btn4");
        assertEquals(2, rows(mine));
        assertEquals("好鄰居超市 池上白米9折-限時優惠", row(mine, 1));
        assertEquals("巷口麵包坊 菠蘿麵包免費-限時供應", row(mine, 2));
        // Each account sees its own saved coupons.
        assertEquals("家家服飾 棉質T恤8折優惠-限量20名", row(list("b202", "main_butler_art_btn4"), 1));
    }

    @Test
    public void oneCouponWithItsPicture() throws Exception {
        Activity limited = list("a101", "main_butler_art_btn2");
        Host.tap(limited, LIST + "#1");
        Activity a = Host.next(limited);
        assertEquals("家家服飾", text(a, R.id.vname));
        assertEquals("棉質T恤", text(a, R.id.pname));
        assertEquals("8折優惠-限量20名", text(a, R.id.subitem1));
        // The product picture is 160 pixels wide.
        assertEquals(160, picture(a, R.id.main_butler_art_3detail_jpgview1).getWidth());
        // Not saved: the logo stands where the QR code goes, and there is no shop page to open.
        assertTrue(picture(a, R.id.main_butler_movie_textView3).sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.ez_logox2)));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.main_butler_art_3detail_jpgview2x).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveACoupon() throws Exception {
        Activity featured = list("a101", "main_butler_art_btn1");
        Host.tap(featured, LIST + "#1");
        Activity a = Host.next(featured);
        // The second image button saves the coupon; the success dialog follows at once.
        Host.tap(a, "main_butler_movie_imbtn2");
        assertEquals("成功加入收藏！", message());
        // The save is stored as a row keyed by the resident's aid and the coupon's iintid.
        assertNotNull(p.first("coupon_saves", "aid", "A1", "iintid", "5001"));
        // Confirming the dialog leads to a fresh list, from which the same coupon is opened again.
        Host.tap(a, "OK");
        Activity again = Host.next(a);
        Host.tap(again, LIST + "#1");
        Activity saved = Host.next(again);
        // Once saved, the shop button is visible.
        assertEquals(View.VISIBLE, saved.findViewById(R.id.main_butler_art_3detail_jpgview2x).getVisibility());
        // Its QR picture holds the coupon and the resident.
        assertEquals("A1-5001", MyinfoQrTest.scan(picture(saved, R.id.main_butler_movie_textView3)));
        // Saving it once more, from the page opened before, is refused.
        Host.tap(a, "main_butler_movie_imbtn2");
        assertEquals("優惠券收藏失敗。", message());
    }

    @Test
    public void savedCouponsShopAndStatus() throws Exception {
        Activity a = shop(list("a101", "main_butler_art_btn4"), 1);
        // Saved, unused and still valid, read from three separate status fields.
        assertEquals("已收藏 未使用 有效", text(a, R.id.state1) + " " + text(a, R.id.state2) + " " + text(a, R.id.state3));
        assertEquals("9折-限時優惠", text(a, R.id.content1));
        // The list price and the offer price come from separate fields.
        assertEquals("定價(NTD)：299 優惠價(NTD)：269", text(a, R.id.pprice1) + " " + text(a, R.id.pprice2));
        assertEquals("https://goodneighbor.example.com/menu.pdf 02-2720-1111 台北市信義區松仁路8號 08:00-23:00 三公斤",
                text(a, R.id.weblink1) + " " + text(a, R.id.tel) + " " + text(a, R.id.address) + " "
                        + text(a, R.id.opentime) + " " + text(a, R.id.pcontent1));
        assertEquals(160, picture(a, R.id.pimg1).getWidth());
    }

    @Test
    public void savedCouponStatusTellsEndedUsedAndWhatIsLeft() throws Exception {
        Activity ended = shop(list("a101", "main_butler_art_btn4"), 2);
        // The second saved coupon of a101 is unused but already ended.
        assertEquals("未使用 已失效", text(ended, R.id.state2) + " " + text(ended, R.id.state3));
        Activity used = shop(list("b202", "main_butler_art_btn4"), 1);
        assertEquals("已使用 已失效", text(used, R.id.state2) + " " + text(used, R.id.state3));
        // The remaining count is shown against the total, 19 left of 20.
        assertEquals("餘19名 / 共20名", text(used, R.id.limittype4));
    }

    @Test
    public void deleteASavedCoupon() throws Exception {
        Activity a = shop(list("a101", "main_butler_art_btn4"), 1);
        // On a saved coupon's shop page the same button asks to delete it instead of saving it.
        Host.tap(a, "main_butler_movie_imbtn2");
        assertEquals("是否要刪除好鄰居超市之優惠券?", message());
        // Confirming deletes the save, shown by a second dialog and by the row missing from
        // coupon_saves.
        Host.tap(a, "確定");
        assertEquals("優惠券已刪除！", message());
        assertNull(p.first("coupon_saves", "aid", "A3", "iintid", "5001"));
        Host.tap(a, "OK");
        Activity mine = Host.next(a);
        // Back in the saved list only one coupon is left, now in row 1.
        assertEquals(1, rows(mine));
        assertEquals("巷口麵包坊 菠蘿麵包免費-限時供應", row(mine, 1));
    }

    @Test
    public void myQrCodeFromASavedCoupon() throws Exception {
        Activity a = shop(list("a101", "main_butler_art_btn4"), 1);
        // The third image button opens the resident's QR screen.
        Host.tap(a, "main_butler_movie_imbtn3");
        Activity qr = Host.next(a);
        assertTrue(qr instanceof DrawQRCode);
        ImageView image = qr.findViewById(R.id.myImageView1);
        // The QR image appears only after work the loop waits for, in real time with sleep and in
        // looper time with idleFor: at most 400 rounds of 50 ms plus 300 ms, about 20 seconds of
        // wall time.
        for (int i = 0; i < 400 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertNotNull(image.getDrawable());
    }
}
