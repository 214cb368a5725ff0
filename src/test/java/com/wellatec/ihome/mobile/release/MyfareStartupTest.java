/*
 * Robolectric tests of the login screen. A good login opens the home menu with a greeting and
 * saves the account's keys in the MYFARE_MOBILE preferences, while a wrong password, an empty
 * account or an unreachable portal leaves a dialog and starts no screen.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class MyfareStartupTest {

    @Before
    public void portal() throws Exception {
        Host.portal();
    }

    /**
     * Returns the login screen itself; tests read the started screen through Host.next.
     */
    private MyfareStartup login(String account, String password) {
        MyfareStartup a = Host.open(MyfareStartup.class);
        Host.type(a, "Startup_textUname", account);
        Host.type(a, "Startup_textUpass", password);
        Host.tap(a, "Startup_btnOK");
        return a;
    }

    private static String dialog() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void goodLoginOpensHomeMenuWithGreetingAndSavesKeys() throws Exception {
        MyfareStartup a = login("a101", "pass101");
        MyfareActivity home = (MyfareActivity) Host.next(a);
        assertEquals("幸福家園 社區 A棟5F 的 王小明 您好~~", ((TextView) home.findViewById(R.id.home_title)).getText().toString());
        assertTrue(a.isFinishing());
        SharedPreferences p = a.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
        assertEquals("101", p.getString("comid", ""));
        assertEquals("1", p.getString("sex", ""));
        assertEquals("5001", p.getString("iintid", ""));
        // The password is kept Base64-encoded under iextpasswd, and decoding gives back pass101.
        assertEquals("pass101", new String(android.util.Base64.decode(p.getString("iextpasswd", ""), android.util.Base64.DEFAULT), "UTF-8"));
    }

    @Test
    public void wrongPasswordShowsDialogAndStays() throws Exception {
        MyfareStartup a = login("a101", "wrong");
        assertEquals("帳密或者身分設定錯誤，請檢查帳密!", dialog());
        assertNull(Host.next(a));
    }

    @Test
    public void emptyAccountPromptsWithoutAsking() throws Exception {
        MyfareStartup a = login("", "pass101");
        // Only the start is checked, so the message may carry more text.
        assertTrue(dialog().startsWith("請輸入帳號!"));
        assertNull(Host.next(a));
    }

    @Test
    public void unreachablePortalShowsNetworkDialog() throws Exception {
        // This is a static field, so the bad address is set before the login screen sends its
        // request.
        MyfareStartup.location_str = "https://localhost:1";
        login("a101", "pass101");
        assertEquals("無法連接伺服器，請檢查網路連線!", dialog());
    }

    @Test
    public void cancelAsksBeforeLeaving() {
        MyfareStartup a = Host.open(MyfareStartup.class);
        Host.tap(a, "Startup_btnCancel");
        assertEquals("確定要離開登入作業?", dialog());
        // Confirming the dialog finishes the login screen.
        Host.tap(a, "確定");
        assertTrue(a.isFinishing());
    }
}
