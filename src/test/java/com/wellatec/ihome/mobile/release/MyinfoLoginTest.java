package com.wellatec.ihome.mobile.release;

import static com.wellatec.ihome.mobile.release.MyinfoQrTest.get;
import static com.wellatec.ihome.mobile.release.MyinfoQrTest.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import portal.Portal;

/** Log out on the my-info page, and in again on the web login page (Myfare_startup_webview), whose getvlu saves the account. */
@RunWith(RobolectricTestRunner.class)
public class MyinfoLoginTest {

    private Portal p;

    @Before
    public void portal() throws Exception {
        p = Host.portal();
    }

    /** What the login page hands the app for an account: the portal's login reply, as the page reshapes it. */
    private String vlu(String account, String password) throws Exception {
        JSONObject r = new JSONObject(get(p.url + "/mobile_and/checklogintype.php?ident=0&iextid=" + account + "&passwd=" + password));
        JSONObject v = new JSONObject().put("com_array", r.getJSONArray("com_array")).put("logintype", "m");
        for (String k : new String[] {"iname", "com_num", "custid", "custpass", "usertype", "email", "sex"}) {
            v.put(k, r.getString(k));
        }
        return v.toString();
    }

    /** The web login page, reached by logging out on the my-info page. */
    private static Activity loginPage() throws Exception {
        Activity home = Host.login("a101", "pass101");
        Host.tap(home, "我的資訊");
        Activity info = Host.next(home);
        js(info.findViewById(R.id.webView1), "Android", "logout");
        Host.tap(info, "是，登出");
        return Host.next(info);
    }

    @Test
    public void logOutAndInAgainThroughTheWebLogin() throws Exception {
        Activity page = loginPage();
        WebView web = page.findViewById(R.id.webView1);
        assertEquals(p.url + "/myfare_resident/cCash/CcashIntro.html", shadowOf(web).getLastLoadedUrl());
        SharedPreferences prefs = page.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
        assertEquals("", prefs.getString("username", ""));

        js(web, "Android", "getvlu", vlu("b202", "pass202"), "b202", "pass202");
        assertEquals("b202", prefs.getString("username", ""));
        assertEquals("101", prefs.getString("comid", ""));
        assertEquals("5002", prefs.getString("iintid", ""));
        assertEquals("m", prefs.getString("logintype", ""));
        assertEquals("cGFzczIwMg==", prefs.getString("iextpasswd", ""));
        assertEquals("0", prefs.getString("xno7", ""));
        // usertype 3 is greeted by name alone.
        assertEquals("李美華 您好!", prefs.getString("show_title", ""));
        assertTrue(page.isFinishing());

        Activity contract = Host.next(page);
        assertTrue(contract instanceof Myfare_contract);
        assertTrue(MyinfoQrTest.text(contract, R.id.contract_text).startsWith("李美華 您好!"));
        Host.tap(contract, "同意");
        Activity home = Host.next(contract);
        assertTrue(home instanceof MyfareActivity);
        assertEquals("李美華 您好!", MyinfoQrTest.text(home, R.id.home_title));

        // The screens read the saved keys: the fee list of b202's household.
        Host.tap(home, "管理費");
        Activity fees = Host.next(home);
        assertEquals(2, ((android.widget.ListView) fees.findViewById(R.id.main_myinfo_managefee_listview1)).getAdapter().getCount());
    }

    /** A resident of a community is greeted with the community and household; a page at http://localhost/ means home. */
    @Test
    public void communityGreetingAndTheLocalhostPage() throws Exception {
        Activity page = loginPage();
        WebView web = page.findViewById(R.id.webView1);
        js(web, "Android", "getvlu", vlu("a101", "pass101"), "a101", "pass101");
        assertEquals("幸福家園 社區 A棟5F 的 王小明 您好!",
                page.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE).getString("show_title", ""));

        Activity again = Host.open(Myfare_startup_webview.class);
        WebView web2 = again.findViewById(R.id.webView1);
        shadowOf(web2).getWebViewClient().onPageFinished(web2, "http://localhost/");
        assertEquals(MyfareActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
