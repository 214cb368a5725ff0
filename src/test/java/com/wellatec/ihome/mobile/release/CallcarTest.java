/*
 * Robolectric tests for the taxi screens: calling a city's fleet by phone, picking the city from
 * the phone's location, asking the centre for a car now, booking one for later, and weekly
 * bookings. Each test logs in, walks the screens with go(), which taps and then takes the next
 * screen, and checks either the started Intent or the last row of the portal's taxi_bookings table
 * together with the latest alert dialog. Overriding the stored iintid with "9999" makes the portal
 * refuse a request, which drives the failure tests. The TaipeiGeocoder shadow answers address
 * lookups for the location test only.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import host.Host;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class CallcarTest {

    /**
     * Set again before each test; the assertions read its taxi_bookings table.
     */
    private Portal portal;

    @Before
    public void portal() throws Exception {
        portal = Host.portal();
    }

    private static String dialog() {
        // Returns the message of the most recently shown AlertDialog, so call it only after a
        // dialog has appeared.
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    private static String text(Activity a, String id) {
        return ((TextView) Host.view(a, id)).getText().toString();
    }

    private Activity taxiMenu() throws Exception {
        // Logs in as resident a101 and opens the taxi menu through ButlerRingTest.open with the
        // value it takes for that entry.
        return ButlerRingTest.open(Host.login("a101", "pass101"), -90);
    }

    private JSONObject lastBooking() throws Exception {
        // Returns the last element of taxi_bookings, so it throws when a refused request left the
        // table empty.
        return portal.table("taxi_bookings").getJSONObject(portal.table("taxi_bookings").length() - 1);
    }

    /** The phone's geocoder: the address of the location the test put on the network provider. */
    @Implements(Geocoder.class)
    public static class TaipeiGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.TRADITIONAL_CHINESE);
            a.setAdminArea("台北市");
            // Only latitudes strictly between 25 and 25.2 yield the one address; the test's 25.04
            // is inside that range, and any other latitude gets an empty list.
            return latitude > 25 && latitude < 25.2 ? Collections.singletonList(a) : Collections.<Address>emptyList();
        }
    }

    /**
     * Taps target on a, then returns the screen that the tap started.
     */
    private static Activity go(Activity a, String target) throws Exception {
        Host.tap(a, target);
        return Host.next(a);
    }

    @Test
    public void phoneFleetOfPickedCity() throws Exception {
        // Row #1 of the place list picks the city, and the team screen then shows that city's
        // name.
        Activity team = go(go(taxiMenu(), "main_butler_callcar_btn1"), "main_butler_callcar_realtime_place_listview1#1");
        assertEquals("臺北市", text(team, "main_butler_callcar_realtime_team_list_textView2"));
        Host.tap(team, "main_butler_callcar_realtime_team_listview1#1");
        assertEquals("臺北大車隊", text(team, "main_butler_callcar_realtime_team_list_textView4"));
        // Confirming 好 must start an ACTION_CALL intent whose tel: URI carries the fleet's number.
        Host.tap(team, "好");
        Intent call = shadowOf(team).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0225550101", call.getDataString());
    }

    @Test
    public void cityWithoutFleetOffersNoCall() throws Exception {
        Activity team = go(go(taxiMenu(), "main_butler_callcar_btn1"), "main_butler_callcar_realtime_place_listview1#3");
        assertEquals("臺中市", text(team, "main_butler_callcar_realtime_team_list_textView2"));
        Host.tap(team, "main_butler_callcar_realtime_team_listview1#1");
        assertEquals("目前暫無提供計程車行資料", text(team, "main_butler_callcar_realtime_team_list_textView4"));
        // This city has no fleet, so tapping the row leaves the call dialog unshown.
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(shadows = TaipeiGeocoder.class)
    public void locationPicksCity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions, the GPS provider and a last known location are all set before the
        // place screen opens, so the screen can read a position at once.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.04);
        here.setLongitude(121.56);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The place screen opens the fleets of the city where the phone is, without a tap.
        Activity team = Host.next(go(taxiMenu(), "main_butler_callcar_btn1"));
        assertEquals("臺北市", text(team, "main_butler_callcar_realtime_team_list_textView2"));
        Host.tap(team, "main_butler_callcar_realtime_team_listview1#2");
        assertEquals("城市衛星車隊", text(team, "main_butler_callcar_realtime_team_list_textView4"));
    }

    @Test
    public void askCentreForCarNow() throws Exception {
        Activity special = go(taxiMenu(), "main_butler_callcar_btn2");
        assertEquals("臺北市", text(special, "main_butler_callcar_realtime_special_list_textView2"));
        Host.tap(special, "main_butler_callcar_realtime_special_listview1#1");
        Host.tap(special, "確定");
        assertEquals("已為您送出立即派車需求通知！", dialog());
        JSONObject b = lastBooking();
        // p2 is "1" for the book-now path and "2" for the booking made in bookTaxiForLater.
        assertEquals("1", b.getString("p2"));
        assertEquals("1", b.getString("ra"));
        assertEquals("幸福社區車隊", b.getString("tn"));
        // The iintid comes from the login here; refusedCarNowKeepsFleetsToPickAgain overrides it
        // to force a refusal.
        assertEquals("5001", b.getString("iintid"));
        assertEquals("A棟5F", b.getString("hid"));
        // Dismissing the success dialog finishes the screen and starts the taxi menu activity.
        Host.tap(special, "OK");
        assertTrue(special.isFinishing());
        assertEquals(Myfare_butler_callcar.class.getName(), shadowOf(special).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedCarNowKeepsFleetsToPickAgain() throws Exception {
        Activity menu = taxiMenu();
        // Overwrites the iintid that the login saved in MYFARE_MOBILE, so the portal refuses the
        // request.
        menu.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE).edit().putString("iintid", "9999").commit();
        Activity special = go(menu, "main_butler_callcar_btn2");
        Host.tap(special, "main_butler_callcar_realtime_special_listview1#1");
        Host.tap(special, "確定");
        assertEquals("立即派車需求通知送出失敗。", dialog());
        // The refused request must leave no booking row, and the screen must stay open so another
        // fleet row can be chosen.
        assertEquals(0, portal.table("taxi_bookings").length());
        assertFalse(special.isFinishing());
        Host.tap(special, "main_butler_callcar_realtime_special_listview1#2");
        assertEquals("安心接送車隊", text(special, "main_butler_callcar_realtime_special_list_textView4"));
    }

    @Test
    public void bookTaxiForLater() throws Exception {
        Activity order = go(taxiMenu(), "main_butler_callcar_btn3");
        // Rows #3 of the two order lists choose the pickup; the booking's time part " 08:30"
        // follows from these picks.
        Host.tap(order, "main_butler_callcar_order_listview1#3");
        Host.tap(order, "main_butler_callcar_order_listview2#3");
        Activity date = go(order, "main_butler_callcar_order_imbtn1");
        Host.tap(date, "main_butler_callcar_order_date_listview1#2");
        // Reads the date text of the tapped row from the adapter's map under now_time, so the
        // expected dt does not depend on the day the test runs.
        String day = (String) ((Map<?, ?>) ((ListView) Host.view(date, "main_butler_callcar_order_date_listview1"))
                .getItemAtPosition(2)).get("now_time");
        Activity team = go(date, "main_butler_callcar_order_date_imbtn1");
        Host.tap(team, "main_butler_callcar_order_team_listview1#2");
        Activity tag = go(team, "main_butler_callcar_order_team_imbtn1");
        Host.type(tag, "main_butler_callcar_order_tag_Edit1", "請在大門口等");
        Host.tap(tag, "main_butler_callcar_order_tag_imbtn1");
        Host.tap(tag, "確定");
        assertEquals("交辦事項-預約派車-已送出！", dialog());
        JSONObject b = lastBooking();
        assertEquals("2", b.getString("p2"));
        assertEquals(day + " 08:30", b.getString("dt"));
        assertEquals("安心接送車隊", b.getString("tn"));
        assertEquals("請在大門口等", b.getString("rmk"));
        Host.tap(tag, "OK");
        // After the success dialog is dismissed, the screen returns result code 2 and finishes.
        assertEquals(2, shadowOf(tag).getResultCode());
        assertTrue(tag.isFinishing());
    }

    /** The weekly booking as the resident makes it; iintid stands for what the login saved. */
    private Activity sendWeeklyBooking(String iintid) throws Exception {
        Activity home = Host.login("a101", "pass101");
        // Writes the iintid before the first screen opens, so every request in the flow carries
        // it.
        home.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE).edit().putString("iintid", iintid).commit();
        Activity period = go(home, "週期訂車");
        Host.tap(period, "main_butler_callcar_period_listview1#10");
        Host.tap(period, "main_butler_callcar_period_listview2#2");
        Activity choice = go(period, "main_butler_callcar_period_imbtn1");
        // Picking rows #1 and #3 of the weekday list is what gives the team screen its '星期一','星期三'
        // text.
        Host.tap(choice, "main_butler_callcar_period_choice_listview1#1");
        Host.tap(choice, "main_butler_callcar_period_choice_listview1#3");
        Activity team = go(choice, "main_butler_callcar_period_choice_imbtn1");
        assertEquals("'星期一','星期三'", text(team, "main_butler_callcar_period_team_textView2"));
        Host.tap(team, "main_butler_callcar_period_team_listview1#1");
        Activity tag = go(team, "main_butler_callcar_period_team_imbtn1");
        Host.type(tag, "main_butler_callcar_period_tag_Edit1", "每週回診");
        Host.tap(tag, "main_butler_callcar_period_tag_imbtn1");
        Host.tap(tag, "確定");
        // The flow ends by confirming the booking and dismissing one dialog; the caller reads the
        // dialog shown next.
        Host.tap(tag, "OK");
        return tag;
    }

    @Test
    public void weeklyBooking() throws Exception {
        Activity tag = sendWeeklyBooking("5001");
        assertEquals("您的週期訂車服務已成功送出", dialog());
        JSONObject b = lastBooking();
        // For weekly bookings dt holds the quoted weekday list followed by the time.
        assertEquals("'星期一','星期三' 15:15", b.getString("dt"));
        assertEquals("幸福社區車隊", b.getString("tn"));
        assertEquals("每週回診", b.getString("rmk"));
        Host.tap(tag, "OK");
        assertEquals(2, shadowOf(tag).getResultCode());
        assertTrue(tag.isFinishing());
    }

    @Test
    public void refusedWeeklyBookingReportsFailure() throws Exception {
        sendWeeklyBooking("9999");
        assertEquals("預約失敗。", dialog());
        // A refused weekly booking adds no row to taxi_bookings.
        assertEquals(0, portal.table("taxi_bookings").length());
    }

    @Test
    public void nextWaitsForEachChoice() throws Exception {
        Activity order = go(taxiMenu(), "main_butler_callcar_btn3");
        Host.tap(order, "main_butler_callcar_order_listview1#1");
        Host.tap(order, "main_butler_callcar_order_imbtn1");
        assertEquals("未選擇時間!", dialog());
        // Each later step is opened directly with Host.open and only the extras it needs, so the
        // next button can be tried with nothing chosen on that screen.
        Activity date = Host.open(Myfare_butler_callcar_order_date.class, "choice_time", "06:00");
        Host.tap(date, "main_butler_callcar_order_date_imbtn1");
        assertEquals("未選擇日期!", dialog());
        Activity team = Host.open(Myfare_butler_callcar_order_team.class, "choice_time", "06:00", "dis_date", "x", "choice_date", "x");
        Host.tap(team, "main_butler_callcar_order_team_imbtn1");
        assertEquals("未選擇車隊!", dialog());
        Activity choice = Host.open(Myfare_butler_callcar_period_choice.class, "choice_time", "06:00");
        Host.tap(choice, "main_butler_callcar_period_choice_imbtn1");
        assertEquals("您尚未選取任何項目!", dialog());
        // A null from Host.next shows that the blocked next buttons started no screen.
        assertNull(Host.next(order));
        assertNull(Host.next(choice));
    }
}
