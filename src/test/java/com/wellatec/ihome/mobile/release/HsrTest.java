/*
 * Robolectric tests that walk the high-speed rail booking screens from the date list through
 * station, time window and train choice to the ticket step, and check the dialogs that stop a step
 * when a choice is missing. Small helpers read the latest dialog's message, a text view's text and
 * a list row's backing map, or tap a target and return the activity that tap started.
 * Host.portal() runs before every test. Two tests open later screens directly, with the intent
 * extras the earlier screen would pass.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import java.util.Arrays;
import java.util.Map;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class HsrTest {

    @Before
    public void portal() throws Exception {
        Host.portal();
    }

    /**
     * Reads the message of the most recently created AlertDialog, so it assumes a dialog has been
     * shown in this test.
     */
    private static String dialog() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    private static String text(Activity a, String id) {
        return ((TextView) Host.view(a, id)).getText().toString();
    }

    /**
     * Taps first and only then asks Host.next, so the activity returned is the one this tap
     * started.
     */
    private static Activity go(Activity a, String target) throws Exception {
        Host.tap(a, target);
        return Host.next(a);
    }

    /**
     * The list's adapter items are maps, and callers read fields such as week, year or train_num
     * by key.
     */
    private static Map<?, ?> row(Activity a, String list, int position) {
        return (Map<?, ?>) ((ListView) Host.view(a, list)).getItemAtPosition(position);
    }

    @Test
    public void trainsForDateStationsAndWindow() throws Exception {
        Activity dates = ButlerRingTest.open(Host.login("a101", "pass101"), 150);
        // Scans from position 1 until a row's week field is (六); the loop relies on such a row
        // being listed.
        int saturday = 1;
        while (!"(六)".equals(row(dates, "main_butler_hsr_listview1", saturday).get("week"))) {
            saturday++;
        }
        Map<?, ?> day = row(dates, "main_butler_hsr_listview1", saturday);
        // With year 2025, month 6 and day 7, for example, this gives 2025/6/7 (六), the form the
        // place screen shows.
        String date = day.get("year") + "/" + day.get("month") + "/" + day.get("day") + " (六)";
        Activity place = go(dates, "main_butler_hsr_listview1#" + saturday);
        assertEquals(date, text(place, "main_butler_hsr_place_textView2"));
        // The "#n" suffix picks list position n; position 2 of the first list and 6 of the second
        // give the 台北 to 台中 pair asserted below.
        Host.tap(place, "main_butler_hsr_place_listview1#2");
        Host.tap(place, "main_butler_hsr_place_listview2#6");
        assertEquals("台中", text(place, "main_butler_hsr_place_textView8"));
        Activity time = go(place, "main_butler_hsr_place_imbtn2");
        assertEquals("台北 -> 台中", text(time, "main_butler_hsr_time_list_title_textView4"));
        Host.tap(time, "main_butler_hsr_time_listview1#1");
        Activity route = go(time, "main_butler_hsr_time_imbtn2");
        assertEquals(date, text(route, "main_butler_hsr_route_list_title_textView2"));
        assertEquals("06:00 - 12:00", text(route, "main_butler_hsr_route_list_title_textView6"));
        // The header and 0603: 0615 runs on weekdays only, 0633 leaves after noon.
        assertEquals(2, ((ListView) Host.view(route, "main_butler_hsr_route_listview1")).getCount());
        // One tap both starts the ticket step and rewrites the route title's window text with the
        // chosen train and its times.
        Activity docket = go(route, "main_butler_hsr_route_listview1#1");
        assertEquals("0603 06:38 - 07:42", text(route, "main_butler_hsr_route_list_title_textView6"));
        // The picked train goes on to the ticket step with the route's date and stations.
        assertEquals(Myfare_butler_hsr_docket.class, docket.getClass());
        assertEquals(Arrays.asList(date, "台北", "台中", "0603"), Arrays.asList(docket.getIntent().getStringExtra("order_date"),
                docket.getIntent().getStringExtra("order_place1"), docket.getIntent().getStringExtra("order_place2"),
                docket.getIntent().getStringExtra("order_train_num")));
    }

    @Test
    public void swappedStationsAskTheOtherWay() throws Exception {
        Activity time = Host.open(Myfare_butler_hsr_time.class, "order_date", "2025/6/2 (一)", "order_place1", "台北",
                "order_place2", "台中", "order_week", "(一)");
        // imbtn1 swaps departure and arrival, so the route list is asked for 台中 to 台北.
        Host.tap(time, "main_butler_hsr_time_imbtn1");
        Host.tap(time, "main_butler_hsr_time_listview1#1");
        Activity route = go(time, "main_butler_hsr_time_imbtn2");
        assertEquals("台中 - 台北", text(route, "main_butler_hsr_route_list_title_textView4"));
        assertEquals("0602", row(route, "main_butler_hsr_route_listview1", 1).get("train_num"));
        assertEquals("07:24", row(route, "main_butler_hsr_route_listview1", 1).get("train_time_range"));
    }

    @Test
    public void stationsAndWindowMustBeChosen() throws Exception {
        Activity place = Host.open(Myfare_butler_hsr_place.class, "order_date", "2025/6/2 (一)", "order_week", "(一)");
        // With no station chosen, imbtn1 and imbtn2 raise different messages.
        Host.tap(place, "main_butler_hsr_place_imbtn1");
        assertEquals("未選擇起終點!", dialog());
        Host.tap(place, "main_butler_hsr_place_imbtn2");
        assertEquals("請選擇起程站!", dialog());
        Host.tap(place, "main_butler_hsr_place_listview1#3");
        Host.tap(place, "main_butler_hsr_place_imbtn2");
        assertEquals("請選擇到達站!", dialog());
        // Position 3 in both lists is the same station, which is refused.
        Host.tap(place, "main_butler_hsr_place_listview2#3");
        Host.tap(place, "main_butler_hsr_place_imbtn2");
        assertEquals("起程站與到達站不可相同!", dialog());
        // None of the refused taps started a screen.
        assertNull(Host.next(place));
        Activity time = Host.open(Myfare_butler_hsr_time.class, "order_date", "2025/6/2 (一)", "order_place1", "台北",
                "order_place2", "台中", "order_week", "(一)");
        // The stations come in through extras, but no window row was tapped.
        Host.tap(time, "main_butler_hsr_time_imbtn2");
        assertEquals("請選擇時間!", dialog());
        assertNull(Host.next(time));
    }
}
