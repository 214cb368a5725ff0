/*
 * Robolectric tests for the community and household calendar screens and for the date widget, run
 * against the portal that Host.portal() supplies. Most tests first move an event or service row
 * onto a chosen day by rewriting its date fields with on(). They then log in, tap through to a
 * screen and check the cell marks, the header text and the entry rows that Host.screen reports.
 * The portal p and the Calendar day are shared by every test and are set again in the @Before
 * method. The helpers chain: calendar() opens a screen, grid() exposes the shown month's cells,
 * tapDay() clicks a date, and rows() trims the screen dump to the list rows.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

import host.Host;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    private Portal p;
    /** A day of this month other than today (1-21, so its number shows first in a grid), on which the tests put entries. */
    private final Calendar day = Calendar.getInstance();

    @Before
    public void portal() throws Exception {
        p = Host.portal();
        // Maps today's day d to d % 21 + 1, so the result never equals d: day 5 gives 6, day 21
        // gives 1, and day 30 gives 10.
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) % 21 + 1);
    }

    private static JSONObject on(JSONObject row, Calendar c) throws Exception {
        // Stores year, month and day as strings, with month and day padded to two digits;
        // Calendar.MONTH counts from 0, hence the +1, so March 5 becomes "03" and "05". It returns
        // the row so a caller can chain one more put.
        return row.put("year", String.valueOf(c.get(Calendar.YEAR))).put("month", String.format("%02d", c.get(Calendar.MONTH) + 1))
                .put("day", String.format("%02d", c.get(Calendar.DAY_OF_MONTH)));
    }

    /** The calendar screen that the home menu's 行事曆 button and then button btn of the category menu open. */
    private CalendarActivity calendar(String btn) throws Exception {
        // The home menu's 行事曆 button opens the category menu, and btn there opens the calendar
        // screen; 確定 is tapped so each test starts after that prompt.
        Activity menu = Host.next(tapped(Host.login("a101", "pass101"), "行事曆"));
        CalendarActivity a = (CalendarActivity) Host.next(tapped(menu, btn));
        Host.tap(a, "確定");
        return a;
    }

    /**
     * Returns the same activity so a tap can be nested inside Host.next.
     */
    private static Activity tapped(Activity a, String target) {
        Host.tap(a, target);
        return a;
    }

    private static GridView grid(CalendarActivity a) {
        GridView grid = (GridView) ((ViewFlipper) a.findViewById(R.id.flipper)).getCurrentView();
        // Robolectric builds no GridView children until populateItems runs, and getChildAt would
        // find nothing without this call.
        shadowOf(grid).populateItems();
        return grid;
    }

    private static void tapDay(CalendarActivity a, int dayOfMonth) {
        GridView grid = grid(a);
        // Cells before getStartPositon() belong to the previous month, so day n sits at start + n
        // - 1; with start 3, day 6 is at cell 8.
        int pos = ((CalendarView) grid.getAdapter()).getStartPositon() + dayOfMonth - 1;
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        // Lets the work that the click posted run before the caller reads the screen.
        Host.idle();
    }

    private static String rows(Activity a, int list) {
        // (?s) lets the greedy .* span lines, so everything up to the list's own "[name#0] null"
        // line is dropped and only the rows from #1 on are left.
        return Host.screen(a).replaceAll("(?s).*\\[" + a.getResources().getResourceEntryName(list) + "#0\\] null\n", "");
    }

    @Test
    public void communityCalendarListsTheEventsOfTheTappedDay() throws Exception {
        on(p.first("events", "eMcid", "901"), day);
        CalendarActivity a = calendar("main_butler_art_btn1");
        GridView grid = grid(a);
        int pos = ((CalendarView) grid.getAdapter()).getStartPositon() + day.get(Calendar.DAY_OF_MONTH) - 1;
        // A day that has an entry gets a ColorDrawable background of this colour.
        assertEquals(0xFFFFE0B2, ((ColorDrawable) grid.getChildAt(pos).getBackground()).getColor());

        tapDay(a, day.get(Calendar.DAY_OF_MONTH));
        assertEquals(String.format("社區月曆-您選擇的日期是：%1$tY-%1$tm-%1$td", day),
                ((TextView) a.findViewById(R.id.textView1)).getText().toString());
        String rows = rows(a, R.id.main_butler_art_2cata_listview1);
        // Exactly one row is required: row #1 must exist and row #2 must not.
        assertTrue(rows, rows.contains("#1] {") && rows.contains("title=聖誕晚會") && !rows.contains("#2]"));
    }

    @Test
    public void householdCalendarListsTheServicesOfTheTappedDay() throws Exception {
        on(p.first("services", "svcid", "7001"), day);
        on(p.first("services", "svcid", "7003"), day);
        CalendarActivity a = calendar("main_butler_art_btn2");
        tapDay(a, day.get(Calendar.DAY_OF_MONTH));
        String rows = rows(a, R.id.main_butler_art_2cata_listview1);
        assertTrue(rows, rows.contains("svcid=7001") && rows.contains("stype2=服務安排") && rows.contains("service_item2=居家清潔服務"));
        // Both services are moved onto the day, but only 7001 may be listed.
        assertTrue(rows, !rows.contains("7003"));
    }

    @Test
    public void entryDetailShowsTheServiceWithTheContactsSex() throws Exception {
        on(p.first("services", "svcid", "7001"), day);
        CalendarActivity a = calendar("main_butler_art_btn2");
        tapDay(a, day.get(Calendar.DAY_OF_MONTH));
        // Row #1 is the first entry row, since rows() shows the list's #0 line as null.
        Host.tap(a, "main_butler_art_2cata_listview1#1");
        Activity detail = Host.next(a);
        String shown = Host.screen(detail);
        assertTrue(shown, shown.contains("[c2] 服務安排") && shown.contains("[c3] 居家清潔服務") && shown.contains("[c1] 已確認"));
        assertTrue(shown, shown.contains("[ch] 聯絡人性別：") && shown.contains("[c8] 男"));
        assertTrue(shown, shown.contains("[c11] 上班時間"));
    }

    @Test
    public void dateWidgetListsTheEntriesOfTheTappedDayOfBothCalendars() throws Exception {
        on(p.first("events", "eMcid", "902"), day);
        on(p.first("services", "svcid", "7002"), day);
        Activity home = Host.login("a101", "pass101");
        // Each pair holds the home-menu label and a text that the tapped day must list for that
        // calendar.
        for (String[] c : new String[][] {{"社區月曆(日期表)", "title=區分所有權人會議"}, {"家庭月曆(日期表)", "service_item2=預約派車"}}) {
            DateWidget w = (DateWidget) Host.next(tapped(home, c[0]));
            Host.tap(w, String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            String shown = Host.screen(w);
            assertTrue(shown, shown.contains(String.format("您選擇的時間是：%1$tY-%1$tm-%1$td", day)) && shown.contains(c[1]));
        }
    }

    @Test
    public void dateWidgetShowsAServiceOfAnUnknownTypeAsOther() throws Exception {
        // on() returns the row, so the service type can be set to a value the widget has no name
        // for.
        on(p.first("services", "svcid", "7002"), day).put("stype", "5");
        DateWidget w = (DateWidget) Host.next(tapped(Host.login("a101", "pass101"), "家庭月曆(日期表)"));
        Host.tap(w, String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        String shown = Host.screen(w);
        assertTrue(shown, shown.contains("svcid=7002") && shown.contains("stype2=-其他項目-"));
    }

    /** The previous-year button keeps the weekdays: the month's 1st sits under its own weekday. */
    @Test
    public void dateWidgetPreviousYearKeepsTheWeekdays() throws Exception {
        DateWidget w = Host.open(DateWidget.class, "cata1", "1");
        Calendar now = Calendar.getInstance();
        // The label showing the current year is in the navigation bar; its first child is the
        // previous-year button.
        ViewGroup navigation = (ViewGroup) Host.view(w, String.valueOf(now.get(Calendar.YEAR))).getParent();
        navigation.getChildAt(0).performClick();
        Calendar first = new GregorianCalendar(now.get(Calendar.YEAR) - 1, now.get(Calendar.MONTH), 1);
        ViewGroup grid = (ViewGroup) ((ViewGroup) navigation.getParent()).getChildAt(2);
        // The grid is the third child of the navigation bar's parent; its child row 1 is read at
        // column DAY_OF_WEEK - 1, where Sunday is 1, so a 1st falling on a Wednesday (4) is
        // expected in column 3.
        DateWidgetDayCell cell = (DateWidgetDayCell) ((ViewGroup) grid.getChildAt(1)).getChildAt(first.get(Calendar.DAY_OF_WEEK) - 1);
        assertEquals(first.getTimeInMillis(), cell.getDate().getTimeInMillis());
    }

    /** After a jump to a month of another year, a tapped day lists that year's entries and the days with entries are marked. */
    @Test
    public void jumpToAnotherYearListsAndMarksThatYearsEntries() throws Exception {
        // The entries go one year ahead, so the screen has to jump years before it can list or
        // mark them.
        Calendar next = (Calendar) day.clone();
        next.add(Calendar.YEAR, 1);
        on(p.first("events", "eMcid", "904"), next);
        Calendar other = (Calendar) next.clone();
        // Moves the second entry to another day of the same month, in the range 2 to 22 and never
        // the same day: day 21 gives 22 and day 1 gives 2.
        other.set(Calendar.DAY_OF_MONTH, next.get(Calendar.DAY_OF_MONTH) % 28 + 1);
        on(p.first("events", "eMcid", "903"), other);
        CalendarActivity a = calendar("main_butler_art_btn1");
        Host.tap(a, "main_butler_artbt2");
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker to the 1st of the target month and confirms it with the positive button.
        d.updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), 1);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        tapDay(a, next.get(Calendar.DAY_OF_MONTH));
        assertTrue(rows(a, R.id.main_butler_art_2cata_listview1).contains("title=第一季管理費開徵"));
        GridView grid = grid(a);
        // Only the first entry's day is tapped, so this checks that the second day is marked even
        // though it was not tapped.
        int pos = ((CalendarView) grid.getAdapter()).getStartPositon() + other.get(Calendar.DAY_OF_MONTH) - 1;
        assertEquals(0xFFFFE0B2, ((ColorDrawable) grid.getChildAt(pos).getBackground()).getColor());
    }

    @Test
    public void unreachablePortalShowsTheConnectionDialog() throws Exception {
        Activity menu = Host.next(tapped(Host.login("a101", "pass101"), "行事曆"));
        // Points the app at a port on localhost before the calendar opens, so its request cannot
        // connect.
        MyfareStartup.location_str = "https://localhost:1";
        CalendarActivity a = (CalendarActivity) Host.next(tapped(menu, "main_butler_art_btn1"));
        assertTrue(Host.screen(a).contains("dialog: 系統提示 / 無法連線請稍後再試!"));
    }
}
