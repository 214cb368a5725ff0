/*
 * Walks the QR menu opened from the home screen: the account's own code drawn as an image, a
 * scanned partner-shop code checked against the portal, a scanned resident code looked up on a
 * bundled web page, and the ez picture screen. It also holds the static helpers the other my-info
 * tests import: js calls a page bridge method by reflection, scan enters a code on the scanner
 * screen and returns its result to the caller, get reads a portal page, and text and dialog read
 * what a screen shows. A drawn code is decoded back with ZXing so it can be compared as text.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zxing.activity.CaptureActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;
import portal.Portal;

/** The QR menu (home button QR碼): my QR code, the partner-shop check, the resident look-up and ez picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyinfoQrTest {

    private Portal p;

    @Before
    public void portal() throws Exception {
        p = Host.portal();
    }

    /**
     * Logs in and opens the screen that the home menu's QR碼 entry starts.
     */
    private static Activity qrMenu() throws Exception {
        Activity home = Host.login("a101", "pass101");
        Host.tap(home, "QR碼");
        return Host.next(home);
    }

    /** The code of a resident's QR, as DrawQRCode puts it: "person" and the Base64 of the resident's fields. */
    private static String residentCode(String fields) {
        // Base64.DEFAULT ends its output with a newline, so every resident code carries one; the
        // look-up test escapes it as \n before comparing scripts.
        return "person" + Base64.encodeToString(fields.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    /** The scanner that parent started last: the code is typed, 確定, and the result goes back to parent. */
    static void scan(Activity parent, String code) throws Exception {
        // The code is entered in the capture_code field instead of being read by the camera, and
        // capture_ok finishes the scanner with its result.
        Activity scanner = Host.next(parent);
        assertTrue(scanner instanceof CaptureActivity);
        Host.type(scanner, "capture_code", code);
        Host.tap(scanner, "capture_ok");
        assertTrue(scanner.isFinishing());
        // Robolectric does not hand the result back by itself, so the scanner's request intent,
        // result code and data are passed to parent, and idling lets parent act on them.
        shadowOf(parent).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Host.idle();
    }

    /** Calls a method of the page's bridge as the page does; the page can call only annotated methods. */
    static void js(WebView web, String name, String method, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface(name);
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            // A method is picked by name and argument count only, so of two overloads with the
            // same count the first one listed wins; arguments are passed as given, without
            // conversion.
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                // Fails when the matched method lacks @JavascriptInterface, since a page could not
                // call it.
                assertTrue(method + " is not callable from the page", m.isAnnotationPresent(JavascriptInterface.class));
                // The bridge class or method may not be public, so access is opened before
                // invoking.
                m.setAccessible(true);
                m.invoke(bridge, args);
                // Idling runs the work the bridge posted, so a caller can assert its effect right
                // after js returns.
                Host.idle();
                return;
            }
        }
        // Reached when no method has that name and argument count.
        throw new AssertionError("no " + method);
    }

    /** The text of a page that the portal serves. */
    static String get(String url) throws Exception {
        // try-with-resources closes the stream; the whole body is read and decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String dialog() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one has been dismissed; otherwise its
        // message text.
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void myQrCodeHoldsMyResidentCode() throws Exception {
        Activity menu = qrMenu();
        Host.tap(menu, "drawqrcode_list_bt01");
        Activity qr = Host.next(menu);
        ImageView image = qr.findViewById(R.id.myImageView1);
        // The code image appears asynchronously: each round sleeps 50 ms of real time and advances
        // the main looper 300 ms, giving up after 400 rounds, about 20 seconds, after which the
        // assert below fails.
        for (int i = 0; i < 400 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertNotNull(image.getDrawable());
        // The drawn code must decode to exactly residentCode of the logged-in account's fields.
        assertEquals(residentCode("person:A棟5F:5001:101:王小明:a101"), scan(((BitmapDrawable) image.getDrawable()).getBitmap()));
    }

    /** The text of the QR code a picture shows. */
    static String scan(Bitmap b) throws Exception {
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        // getPixels copies the bitmap row by row into ARGB ints, the form RGBLuminanceSource
        // takes.
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // HybridBinarizer turns luminance into black and white; decode throws when no QR code is
        // found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    @Test
    public void scannedPartnerShopIsConfirmed() throws Exception {
        Activity menu = qrMenu();
        Host.tap(menu, "drawqrcode_list_bt02");
        Activity check = Host.next(menu);
        Host.tap(check, "btn_scan_barcode2");
        // A code of the form vid:<id> names the shop; V02 is looked up and its name, id and offer
        // are shown.
        scan(check, "vid:V02");
        assertEquals("好鄰居超市", text(check, R.id.tv_scan_result3));
        assertEquals("V02", text(check, R.id.tv_scan_result4));
        assertEquals("會員95折", text(check, R.id.tv_scan_result5));
    }

    /** A shop that is not a partner (V01 is self-run) is refused; a code without a vid is not asked about. */
    @Test
    public void otherShopsAndCodesAreRefused() throws Exception {
        // Opened directly with the cata0 extra set to "2", skipping login and the menu.
        Activity check = Host.open(BarCodeTestActivity.class, "cata0", "2");
        Host.tap(check, "btn_scan_barcode2");
        scan(check, "vid:V01");
        assertEquals("查無此特約商", text(check, R.id.tv_scan_result3));
        assertEquals("查無資料", text(check, R.id.tv_scan_result4));

        Host.tap(check, "btn_scan_barcode2");
        // A code without vid is refused with a dialog and no look-up.
        scan(check, "http://example.com/shop");
        assertEquals("此QR憑證失敗，此店家可能並非為特約商店!", dialog());
        // OK dismisses the dialog; the result field is left empty.
        Host.tap(check, "OK");
        assertEquals("", text(check, R.id.tv_scan_result3));

        // "vid" with nothing after it names no shop: refused, not the last shop asked about again.
        Host.tap(check, "btn_scan_barcode2");
        scan(check, "vid");
        assertEquals("此QR憑證失敗，此店家可能並非為特約商店!", dialog());
        // Checked after the refusal, so an answer left from an earlier look-up would show up here.
        assertEquals("", text(check, R.id.tv_scan_result3));
    }

    @Test
    public void scannedResidentIsLookedUpOnThePage() throws Exception {
        Activity menu = qrMenu();
        Host.tap(menu, "drawqrcode_list_bt04");
        // Another household's code, scanned from the menu's look-up entry, opens the look-up page.
        String code = residentCode("person:B棟2F:5002:101:李美華:b202");
        scan(menu, code);
        Activity look = Host.next(menu);
        assertTrue(look instanceof Drawqrcode_webview);
        WebView web = look.findViewById(R.id.drawcode_webview_wv01);
        // The look-up page is a bundled asset, not a page the portal serves.
        assertEquals("file:///android_asset/www/ResidentQuery.html", shadowOf(web).getLastLoadedUrl());

        // callfunc hands the page the logged-in account, its community id and the scanned code.
        js(web, "myjsobject", "callfunc");
        // The code's trailing newline must appear as the two characters \n inside the script's
        // string literal.
        String seq = code.replace("\n", "\\n");
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(
                "javascript:{var ausername = 'a101';var comid = '101';var seq = '" + seq + "';var online = "));

        // The page's 再掃描 scans again; the new code goes to qrBack().
        js(web, "myjsobject", "qrCall");
        Intent again = shadowOf(look).peekNextStartedActivityForResult().intent;
        assertEquals("0", again.getStringExtra("keyvalue"));
        String mine = residentCode("person:A棟5F:5001:101:王小明:a101");
        scan(look, mine);
        // After a rescan the script ends with qrBack() instead of the online part, and seq holds
        // the new code.
        assertEquals("javascript:{var ausername = 'a101';var comid = '101';var seq = '" + mine.replace("\n", "\\n") + "';qrBack();}",
                shadowOf(web).getLastLoadedUrl());

        js(web, "myjsobject", "goback");
        assertTrue(look.isFinishing());
    }

    @Test
    public void ezPictureShowsItsBackButton() throws Exception {
        Activity menu = qrMenu();
        Host.tap(menu, "drawqrcode_list_bt03");
        Activity ez = Host.next(menu);
        // The ez screen's button is labelled with the community name, and tapping it closes the
        // screen.
        assertEquals("幸福家園", text(ez, R.id.main_butler_art_3detail_btn1));
        Host.tap(ez, "main_butler_art_3detail_btn1");
        assertTrue(ez.isFinishing());
    }
}
