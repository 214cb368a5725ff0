/*
 * Drives the booking list screen from a logged-in home menu and checks the WebView it opens. It
 * checks the page address under the portal, the script that the JavaScript bridge's Start method
 * loads, and the bridge's backtolifebutler call, which returns to MyfareActivity and finishes the
 * screen.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import host.Host;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class BookingListTest {

    private Portal p;

    @Before
    public void portal() throws Exception {
        // The portal's url is the prefix of the page address the first assertion expects.
        p = Host.portal();
    }

    /** The page loads from the portal; its call to Android.Start hands it the household and lists; 回首頁 goes home. */
    @Test
    public void opensTheBookingPageAndHandsItTheHousehold() throws Exception {
        Activity home = Host.login("a101", "pass101");
        Host.tap(home, "預約清單");
        Activity a = Host.next(home);
        ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.webView1));
        assertEquals(p.url + "/myfare_resident/pub", web.getLastLoadedUrl());

        Object bridge = web.getJavascriptInterface("Android");
        // getMethod finds only public methods, and setAccessible lets invoke reach them even when
        // the bridge class itself is not public.
        Method start = bridge.getClass().getMethod("Start");
        start.setAccessible(true);
        start.invoke(bridge);
        // Lets queued main-thread work finish, so the URL checked next is the one Start loaded.
        Host.idle();
        // The expected script stores iintid, comid and nickname in localStorage, in that order,
        // and only then calls the page's getlist().
        assertEquals("javascript:{localStorage.setItem('iintid',\"5001\");localStorage.setItem('comid',\"101\");"
                + "localStorage.setItem('nickname',\"王小明\");getlist();}", web.getLastLoadedUrl());

        Method back = bridge.getClass().getMethod("backtolifebutler");
        back.setAccessible(true);
        back.invoke(bridge);
        // Going back must both start MyfareActivity and finish this screen, or the booking page
        // would stay on the back stack.
        assertEquals(MyfareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
