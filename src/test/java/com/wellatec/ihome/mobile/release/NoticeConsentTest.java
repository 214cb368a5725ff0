/*
 * Checks the home menu's 社區通知 entry, which records the account's consent with the portal and then
 * leads to a notice text, a community picture and back to the home menu. Tests log in, tap the
 * entry, and inspect the screens, the portal's consents rows and the MYFARE_MOBILE preferences
 * left after Back. A first visit adds one consent row and shows the notice; an account that
 * already consented goes straight to the picture; an account unknown to the portal stays on the
 * consent screen.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class NoticeConsentTest {

    private Portal portal;

    @Before
    public void portal() throws Exception {
        portal = Host.portal();
    }

    /** Logs in and taps the home menu's entry; returns the screen the consent reply leads to. */
    private Activity consent(String account, String password) throws Exception {
        // The entry opens the consent screen, and what that screen starts next depends on the
        // portal's reply for the account.
        Activity home = Host.login(account, password);
        Host.tap(home, "社區通知");
        Activity consent = Host.next(home);
        assertTrue(consent instanceof Myfare_loadpicture_0cata);
        return Host.next(consent);
    }

    private static void back(Activity a) {
        // Only the key-down event is sent, and the tests below show it is enough for these screens
        // to react to Back.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void firstConsentShowsNoticeThenCommunityPictureThenHomeMenu() throws Exception {
        Activity notice = consent("a101", "pass101");
        assertTrue(notice instanceof Myfare_loadpicture_1cata);
        // Exactly one consent row exists for a101 after its first visit.
        assertEquals(1, portal.where("consents", "acc", "a101").size());
        assertTrue(((TextView) Host.view(notice, "tvCWJ")).getText().toString().startsWith("社區通知說明"));

        Host.tap(notice, "main_butler_art_3detail_btn1");
        Activity picture = Host.next(notice);
        assertTrue(picture instanceof Myfare_loadpicture_2cata);
        ImageView image = (ImageView) Host.view(picture, "main_butler_art_3detail_jpgview1");
        // The picture is fetched from the portal and decoded; 160 is the width of the image the
        // portal serves.
        assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        Host.tap(picture, "main_butler_art_3detail_btn1");
        assertTrue(Host.next(picture) instanceof MyfareActivity);
        assertTrue(picture.isFinishing());
    }

    @Test
    public void accountThatConsentedBeforeGoesStraightToThePicture() throws Exception {
        assertTrue(consent("b202", "pass202") instanceof Myfare_loadpicture_2cata);
        // Visiting again adds no second consent row.
        assertEquals(1, portal.where("consents", "acc", "b202").size());
    }

    @Test
    public void backOnTheNoticeClearsTheStoredLogin() throws Exception {
        Activity notice = consent("a101", "pass101");
        back(notice);
        assertTrue(notice.isFinishing());
        SharedPreferences p = notice.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
        // Defaults of "x" show the keys were written as empty strings, not removed.
        assertEquals("", p.getString("iextid", "x"));
        assertEquals("", p.getString("uident", "x"));
        assertEquals("0", p.getString("xno1", "x"));
        assertEquals("101", p.getString("comid", "")); // kept
    }

    @Test
    public void unknownAccountStaysOnConsentScreenUntilBack() throws Exception {
        Activity home = Host.login("a101", "pass101");
        // An account id the portal does not know makes the consent reply lead to no further
        // screen.
        home.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE).edit().putString("iextid", "z999").commit();
        Host.tap(home, "社區通知");
        Activity consent = Host.next(home);
        assertNull(Host.next(consent));
        back(consent);
        assertTrue(consent.isFinishing());
        assertEquals("", consent.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE).getString("username", "x"));
    }

    @Test
    public void pictureScreenWithoutTheFeedSaysSo() throws Exception {
        // The feed address is a static field, so it is pointed at a missing portal path before the
        // screen opens.
        Myfare_loadpicture_2cata.culture_str = portal.url + "/gone";
        Host.open(Myfare_loadpicture_2cata.class);
        assertEquals("無法連線請確認網路連線!",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }
}
