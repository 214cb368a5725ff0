/*
 * Walks the ticket purchases that end on the butler ring menu: a performance ticket reached
 * through the ring's 60-degree sector, and a high-speed-rail ticket whose route screen is opened
 * directly with its date, stations and time-range extras. go() taps and returns the activity the
 * tap started, so a run of screens is followed step by step. Each test presses the confirm button
 * too early on purpose and checks the validation dialogs in the order the screen raises them. It
 * then checks where OK leads and, for the performance, the extras that carry the choice back to
 * the ring menu.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;

/** The ticket screens that end on the butler ring menu: high-speed-rail tickets and performance tickets. */
@RunWith(RobolectricTestRunner.class)
public class ButlerTicketsTest {

    @Before
    public void portal() throws Exception {
        Host.portal();
    }

    private static String dialog() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    private static Activity go(Activity a, String tap) throws Exception {
        Host.tap(a, tap);
        return Host.next(a);
    }

    private static String text(Activity a, String id) {
        return ((TextView) Host.view(a, id)).getText().toString();
    }

    @Test
    public void performanceTicketPriceAndQuantityToTheCart() throws Exception {
        // The ring's performances sector, ticketed shows, music, 新年音樂會, its shows, the first show.
        Activity a = ButlerRingTest.open(Host.login("a101", "pass101"), 60);
        for (String tap : new String[] {"main_butler_art_btn1", "main_butler_art_btn1", "main_butler_art_2cata_listview1#1",
                "main_butler_art_3detail_btn1", "main_butler_art_2cata_listview1#1", "main_butler_hsr_docket_btn1"}) {
            // Each tap opens the next screen, so a has to be replaced by the activity returned.
            a = go(a, tap);
        }
        assertEquals(Myfare_butler_art_6final.class, a.getClass());
        assertEquals("新年音樂會", text(a, "main_butler_hsr_choice_textView7"));
        assertEquals("2027/01/01 19:30", text(a, "main_butler_hsr_choice_textView3"));
        assertEquals("國家音樂廳", text(a, "main_butler_hsr_choice_textView5"));
        // The header, then one row per price.
        assertEquals(4, ((ListView) Host.view(a, "main_butler_callcar_order_listview1")).getCount());
        Host.tap(a, "main_butler_hsr_choice_btn5");
        assertEquals("尚未選擇票價！", dialog());
        Host.tap(a, "main_butler_callcar_order_listview1#2");
        // Tapping price row 2 shows 1200 as the chosen price.
        assertEquals("1200", text(a, "main_butler_hsr_choice_textView8"));
        Host.tap(a, "main_butler_hsr_choice_btn5");
        assertEquals("尚未選擇購買數量！", dialog());
        // Spinner position 2 becomes the ticket count of 2 in the extras checked below.
        Host.tap(a, "main_butler_hsr_choice_spin1#2");
        Host.tap(a, "main_butler_hsr_choice_btn5");
        assertEquals("您的商品已放入購物車", dialog());
        Host.tap(a, "OK");
        Activity butler = Host.next(a);
        assertEquals(Myfare_butler.class, butler.getClass());
        assertEquals("1200", butler.getIntent().getStringExtra("art_showprice"));
        assertEquals(2, butler.getIntent().getIntExtra("art_ticketnumber", 0));
        assertEquals("新年音樂會", butler.getIntent().getStringExtra("art_title"));
    }

    /** The high-speed-rail ticket choice of the second train (0615) of a Monday morning's route list. */
    private static Activity hsrChoice() throws Exception {
        Host.login("a101", "pass101");
        // The route screen needs all of these extras; the list row tapped next is the second train
        // in the 06:00 to 12:00 range.
        Activity route = Host.open(Myfare_butler_hsr_route.class, "order_date", "2025/6/2 (一)", "order_place1", "台北",
                "order_place2", "左營", "order_time_range_s", "06:00", "order_time_range_e", "12:00", "order_week", "(一)");
        Activity choice = go(go(route, "main_butler_hsr_route_listview1#2"), "main_butler_hsr_docket_btn1");
        assertEquals("0615", choice.getIntent().getStringExtra("order_train_num"));
        return choice;
    }

    @Test
    public void hsrTicketTypeAndCountsBackToTheButler() throws Exception {
        Activity choice = hsrChoice();
        // Chooses a ticket type (btn1), both ticket counts and a car (btn3), so that every check
        // passes on the first press of btn5.
        Host.tap(choice, "main_butler_hsr_choice_btn1");
        Host.tap(choice, "main_butler_hsr_choice_spin1#2");
        Host.tap(choice, "main_butler_hsr_choice_spin2#1");
        Host.tap(choice, "main_butler_hsr_choice_btn3");
        Host.tap(choice, "main_butler_hsr_choice_btn5");
        assertEquals("您的高鐵票券已放入購物車", dialog());
        Host.tap(choice, "OK");
        assertEquals(Myfare_butler.class, Host.next(choice).getClass());
    }

    @Test
    public void hsrChoiceRefusesWhatIsMissingOrTooMany() throws Exception {
        Activity choice = hsrChoice();
        // Pressing btn5 with nothing chosen gives the ticket-type message first; each later step
        // fills in one more field.
        Host.tap(choice, "main_butler_hsr_choice_btn5");
        assertEquals("請選擇票種!", dialog());
        Host.tap(choice, "main_butler_hsr_choice_btn2");
        Host.tap(choice, "main_butler_hsr_choice_btn5");
        assertEquals("請選擇票數!", dialog());
        Host.tap(choice, "main_butler_hsr_choice_spin1#6");
        // With spin1 at 6, spin2 at 5 is refused by the ten-ticket limit, and moving it to 4 below
        // passes.
        Host.tap(choice, "main_butler_hsr_choice_spin2#5");
        Host.tap(choice, "main_butler_hsr_choice_btn5");
        assertEquals("每筆交易以10張為限，請重新選擇票數!", dialog());
        Host.tap(choice, "main_butler_hsr_choice_spin2#4");
        Host.tap(choice, "main_butler_hsr_choice_btn5");
        assertEquals("請選擇車廂!", dialog());
        Host.tap(choice, "main_butler_hsr_choice_btn4");
        Host.tap(choice, "main_butler_hsr_choice_btn5");
        // On this path, with btn2 and btn4, the success message offers a return ticket, and OK
        // leads to the rail screen instead of the ring menu.
        assertEquals("您的高鐵票券已放入購物車\n您可以繼續選購「回程票」", dialog());
        Host.tap(choice, "OK");
        assertEquals(Myfare_butler_hsr.class, Host.next(choice).getClass());
    }
}
