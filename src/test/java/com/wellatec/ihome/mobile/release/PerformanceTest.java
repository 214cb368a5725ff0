/*
 * Walks the butler ring's performances sector from the home menu down to one performance and
 * checks what its detail shows: genre, title, prices, notes, the decoded picture and the list of
 * shows, plus the dates-and-venues screen behind it. detail chains four screens through Host.next
 * and assumes every tap in the chain opens the next screen.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class PerformanceTest {

    /**
     * Host.portal is called before every test; its result is dropped because these tests check
     * only what the screens show.
     */
    @Before
    public void portal() throws Exception {
        Host.portal();
    }

    /** Home menu, the butler ring's 藝文表演 sector, a source (btn1 ticketed, btn2 culture events), a category, then row N. */
    private static Activity detail(String source, String category, int row) throws Exception {
        // 60 picks the performances sector of the ring menu.
        Activity menu = ButlerRingTest.open(Host.login("a101", "pass101"), 60);
        Host.tap(menu, source);
        Activity categories = Host.next(menu);
        Host.tap(categories, category);
        Activity list = Host.next(categories);
        Host.tap(list, "main_butler_art_2cata_listview1#" + row);
        // Whatever Host.next gives is returned, so a row that opens nothing yields null and the
        // caller fails on its first lookup.
        return Host.next(list);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The picture shown, as the screen decoded it; the placeholder pictures are 160 wide. */
    private static int pictureWidth(Activity a) {
        // The cast requires a BitmapDrawable, so the screen must have decoded a bitmap into the
        // view rather than left a placeholder drawable of another kind.
        BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(R.id.main_butler_art_3detail_jpgview1)).getDrawable();
        assertNotNull(d.getBitmap());
        return d.getBitmap().getWidth();
    }

    /** Row i's two texts of a list (after its header). */
    private static String row(Activity a, int listId, int i) {
        ListView l = (ListView) a.findViewById(listId);
        // populateItems builds the child views that getChildAt indexes.
        shadowOf(l).populateItems();
        View v = l.getChildAt(i);
        return ((TextView) v.findViewById(R.id.main_butler_hsr_route_list_textView1)).getText() + " "
                + ((TextView) v.findViewById(R.id.main_butler_hsr_route_list_textView3)).getText();
    }

    @Test
    public void ticketedPerformanceOfAGenreShowsPricesNotesPictureAndShows() throws Exception {
        // The same id is tapped twice, first as the source button on the menu and then as the
        // category button on the next screen.
        Activity a = detail("main_butler_art_btn1", "main_butler_art_btn1", 1);
        assertEquals("音樂(Music)", text(a, R.id.main_butler_art_3detail_textView2));
        assertEquals("新年音樂會", text(a, R.id.main_butler_art_3detail_textView3));
        assertEquals("800、1200、1800", text(a, R.id.main_butler_art_3detail_textView5));
        assertEquals("六歲以下孩童請勿入場", text(a, R.id.main_butler_art_3detail_textView7));
        assertEquals(160, pictureWidth(a));
        ListView shows = (ListView) a.findViewById(R.id.main_butler_art_3detail_listview1);
        // The adapter holds three shows; the third is read from laid-out child 2.
        assertEquals(3, shows.getAdapter().getCount());
        shadowOf(shows).populateItems();
        assertEquals("2027/01/03 14:30",
                ((TextView) shows.getChildAt(2).findViewById(R.id.main_butler_hsr_time_list_textView1)).getText().toString());
    }

    @Test
    public void cultureEventShowsItsPictureAndDescriptionWithoutBuying() throws Exception {
        Activity a = detail("main_butler_art_btn2", "main_butler_art_btn2", 1);
        assertEquals("展覽(Exhibition)", text(a, R.id.main_butler_art_3detail_textView2));
        assertEquals("臺灣當代版畫展", text(a, R.id.main_butler_art_3detail_textView3));
        assertEquals("五十位版畫家的百件作品。", text(a, R.id.main_butler_art_3detail_textView7));
        // Culture events hide btn1, the button that leads to the shows.
        assertEquals(View.GONE, a.findViewById(R.id.main_butler_art_3detail_btn1).getVisibility());
        assertEquals(160, pictureWidth(a));
        // An event without a picture shows the app's own no-picture image.
        assertNotNull(((BitmapDrawable) ((ImageView) detail("main_butler_art_btn2", "main_butler_art_btn2", 2)
                .findViewById(R.id.main_butler_art_3detail_jpgview1)).getDrawable()).getBitmap());
    }

    @Test
    public void showDatesAndVenuesOfAPerformance() throws Exception {
        Activity a = detail("main_butler_art_btn1", "main_butler_art_btn4", 1);
        assertEquals("暗戀桃花源", text(a, R.id.main_butler_art_3detail_textView3));
        // btn1 on a ticketed performance opens its dates-and-venues screen.
        Host.tap(a, "main_butler_art_3detail_btn1");
        Activity shows = Host.next(a);
        assertEquals("戲劇(Drama)", text(shows, R.id.main_butler_art_2cata_list_title_textView2));
        assertEquals("暗戀桃花源", text(shows, R.id.main_butler_art_4detail_textView2));
        assertEquals("2027/03/05 19:30 國家戲劇院", row(shows, R.id.main_butler_art_2cata_listview1, 1));
    }
}
