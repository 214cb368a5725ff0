/*
 * Tests the movie screens reached from the butler ring and the home menu against the test portal.
 * They cover the poster gallery with its title, page counter and delayed poster loading, the
 * detail screens for showing and coming movies, the trailer launches, the booking path through the
 * docket, and the network error dialog. The helpers log in, open a screen by tapping a ring sector
 * or a home menu entry, and take the next started activity. The shared static poster cache is
 * cleared before each test, so images cached by one test never satisfy another's checks.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class ButlerMovieTest {

    private Portal portal;

    @Before
    public void portal() throws Exception {
        portal = Host.portal();
        // imagesCache is static and outlives each activity, so without clearing it the
        // cached-poster check could pass on an image loaded by an earlier test.
        Myfare_butler_movie_2a1cata.imagesCache.clear();
    }

    private static String text(Activity a, String id) {
        // Gives a TextView's text as a plain String, so assertEquals compares it with the expected
        // text.
        return ((TextView) Host.view(a, id)).getText().toString();
    }

    /** Home menu, the butler ring's 電影 sector, then the category button: the poster gallery. */
    private Activity gallery(String button) throws Exception {
        Activity movies = ButlerRingTest.open(Host.login("a101", "pass101"), 90);
        Host.tap(movies, button);
        return Host.next(movies);
    }

    private Activity tapHome(String label) throws Exception {
        Activity home = Host.login("a101", "pass101");
        Host.tap(home, label);
        return home;
    }

    /** Waits out the gallery's one-second rest before it loads the posters around the selection. */
    private static void rest() throws Exception {
        // 1300 ms covers the one-second rest with a 300 ms margin; idling afterwards runs the
        // poster load the gallery scheduled.
        Thread.sleep(1300);
        Host.idle();
    }

    @Test
    public void galleryBrowsesShowingMoviesAndLoadsTheRestingPoster() throws Exception {
        Activity g = gallery("main_butler_movie_btn1");
        assertEquals("山城快遞 (數位 國)", text(g, "main_butler_movie_title"));
        assertEquals("目前第1部，共3部", text(g, "main_butler_movie_page"));
        ((Gallery) Host.view(g, "gallery")).setSelection(2);
        Host.idle();
        assertEquals("午夜列車", text(g, "main_butler_movie_title"));
        assertEquals("目前第3部，共3部", text(g, "main_butler_movie_page"));
        rest();
        // The cache key is the full portal URL of the resting movie's poster, m103.
        String poster = portal.url + "/movie/m103.png";
        // A width of 160 shows the poster was decoded into the cache, not just requested.
        assertEquals(160, Myfare_butler_movie_2a1cata.imagesCache.get(poster).getWidth());
        assertTrue("kept on disk", Files.compare(poster));
    }

    @Test
    public void tappedPosterOpensItsDetailWithRatingAndShowDates() throws Exception {
        Activity g = gallery("main_butler_movie_btn1");
        Host.tap(g, "gallery#1");
        Activity d = Host.next(g);
        assertTrue(d instanceof Myfare_butler_movie_2a2detail);
        assertEquals("海港之夜 3D", text(d, "main_butler_movie_textView1"));
        assertEquals("Harbour Night", text(d, "main_butler_movie_textView18"));
        assertEquals("王雅婷", text(d, "main_butler_movie_textView4"));
        assertEquals("2025/12/05", text(d, "main_butler_movie_textView16"));
        // The rating image is checked by the drawable resource it was built from; the poster is
        // only checked for having a bitmap.
        assertEquals(R.drawable.butler_movie_2a2detail_green,
                shadowOf(((ImageView) Host.view(d, "main_butler_art_3detail_jpgview1")).getDrawable()).getCreatedFromResId());
        assertNotNull(((BitmapDrawable) ((ImageView) Host.view(d, "main_butler_art_3detail_jpgview2")).getDrawable()).getBitmap());
        ListView shows = (ListView) Host.view(d, "main_butler_art_3detail_listview1");
        // This movie lists two show dates.
        assertEquals(2, shows.getAdapter().getCount());
    }

    @Test
    public void trailerPlaysTheVideoIdOfTheWatchUrlAndKeepsShowDates() throws Exception {
        Activity g = gallery("main_butler_movie_btn1");
        Host.tap(g, "gallery#0");
        Activity d = Host.next(g);
        Host.tap(d, "預告片");
        Intent play = shadowOf(d).getNextStartedActivity();
        assertEquals(OpenYouTubePlayerActivity.class.getName(), play.getComponent().getClassName());
        // The launch data holds only the video id, in the ytv scheme, rather than the full watch
        // URL.
        assertEquals("ytv://vbe7wwwQx_0", play.getDataString());
        Host.idle();
        ListView shows = (ListView) Host.view(d, "main_butler_art_3detail_listview1");
        // The list is measured and laid out like a drawn screen before counting; it still holds
        // three show dates after the trailer launch.
        shows.measure(0, 0);
        shows.layout(0, 0, 480, 800);
        assertEquals(3, shows.getAdapter().getCount());
    }

    @Test
    public void trailerTappedBeforeTheDetailHasLoadedOpensNothing() throws Exception {
        // Opening the detail directly with the unknown link m999 makes its load fail, so the
        // network dialog shows and the trailer has no video to play.
        Activity d = Host.open(Myfare_butler_movie_2a2detail.class, "type", "1", "link", "m999", "date", "", "rating", "", "pic_img", "");
        assertEquals("無法連線請確認網路連線!", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        Host.tap(d, "預告片");
        // Nothing is started, because the tap came before any detail had loaded.
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void comingMovieDetailAndItsShortLinkTrailer() throws Exception {
        Activity g = gallery("main_butler_movie_btn2");
        Host.tap(g, "gallery#1");
        Activity d = Host.next(g);
        assertTrue(d instanceof Myfare_butler_movie_2b2detail);
        assertEquals("小島的夏天", text(d, "main_butler_movie_textView1"));
        assertEquals("Island Summer", text(d, "main_butler_art_3detail_textView18"));
        Host.tap(d, "預告片");
        Activity player = Host.next(d);
        // The coming movie's trailer opens the in-app player, which shows the video id in its
        // screen text.
        assertEquals("ytv://Ab3vVx9be_Q", player.getIntent().getDataString());
        assertTrue(Host.screen(player).contains("YouTube 影片 Ab3vVx9be_Q"));
    }

    @Test
    public void bookingGoesThroughTheDocketToTheMovieToBook() throws Exception {
        Activity g = gallery("main_butler_movie_btn1");
        Host.tap(g, "gallery#0");
        Activity d = Host.next(g);
        Host.tap(d, "main_butler_movie_imbtn2");
        Activity docket = Host.next(d);
        Host.tap(docket, "main_butler_hsr_docket_btn1");
        // The docket asks for confirmation first; only tapping OK starts the booking screen.
        assertEquals("即將前往訂票官網！", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        Host.tap(docket, "OK");
        Activity book = Host.next(docket);
        assertTrue(book instanceof Myfare_butler_movie_2a4docket);
        String shown = Host.screen(book);
        // The booking screen shows the title, director, cast and synopsis of the movie booked
        // from, the first in the gallery.
        assertTrue(shown, shown.contains("山城快遞 (數位 國)") && shown.contains("導演：林志遠") && shown.contains("演員：張大衛、陳小雨")
                && shown.contains("一名快遞員在山城的最後一趟送貨。一路驚險。"));
    }

    @Test
    public void trailerOpenerReadsTheCastUnderTheKeyItsSendersUse() throws Exception {
        Myfare_butler_movie_3vedio v = Host.open(Myfare_butler_movie_3vedio.class, "movie_type", "1", "title_CN", "午夜列車",
                "title_EN", "Midnight Train", "movie_link", "m103", "actors", "黃以安、吳可");
        // The cast is passed under the key actors, and bhd_actors shows the opener read it from
        // that key.
        assertEquals("黃以安、吳可", v.bhd_actors);
        // This opener starts the full watch URL rather than a ytv URI.
        assertEquals("https://www.youtube.com/watch?v=Tr41nQq8Lm4", shadowOf(v).getNextStartedActivity().getDataString());
    }

    @Test
    public void comingPostersShowInTheirGallery() throws Exception {
        // Coming posters are opened straight from the home menu entry instead of through the ring.
        Activity g = Host.next(tapHome("即將上映海報"));
        assertEquals("星河彼端 (數位 國)", text(g, "main_butler_movie_title"));
        rest();
        Gallery gallery = (Gallery) Host.view(g, "gallery");
        // getView(0, null, gallery) builds the first item fresh from the adapter, so the check
        // sees what the adapter binds after the rest.
        ImageView first = (ImageView) gallery.getAdapter().getView(0, null, gallery);
        assertNotNull(((BitmapDrawable) first.getDrawable()).getBitmap());
    }

    @Test
    public void unknownMovieAndLostPortalShowTheNetworkDialog() throws Exception {
        // The unknown link m999 makes the coming-movie detail load fail.
        Host.open(Myfare_butler_movie_2b2detail.class, "type", "0", "link", "m999", "ctitle", "x", "etitle", "x", "date", "", "pic_img", "");
        assertEquals("無法連線請確認網路連線!", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        // location_str is a static portal address; pointing it at an unreachable local port makes
        // the category list load fail with the same dialog.
        MyfareStartup.location_str = "https://localhost:1";
        Host.open(Myfare_butler_movie_2a1cata.class, "cata1", "1");
        assertEquals("無法連線請確認網路連線!", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }
}
