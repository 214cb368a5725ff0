/*
 * Robolectric tests of the butler service request forms: subscriptions, repairs, errands and
 * household staff. Each test reaches a form from the home menu through a family and a service
 * button, fills its fields, picks a time through the date and time dialog where needed, sends it
 * and reads the dialog the form answers with. Accepted requests are checked as the newest row of
 * the services table in the Portal fake; refused ones are checked by the table's length staying
 * the same. One test edits the MYFARE_MOBILE preferences so the form sends for a household the
 * portal does not know.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashMap;

import host.Host;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class HousekeepingTest {

    private Portal p;

    @Before
    public void portal() throws Exception {
        p = Host.portal();
    }

    /** Home menu, 管家服務, a family (main_butler_ass_btnN), then a service (main_butler_art_btnN): its form. */
    private static Activity form(String family, String service) throws Exception {
        // Always logs in as a101; ButlerRingTest.open with 0 leads from home to the butler menu.
        Activity menu = ButlerRingTest.open(Host.login("a101", "pass101"), 0);
        Host.tap(menu, family);
        Activity services = Host.next(menu);
        Host.tap(services, service);
        return Host.next(services);
    }

    /** Touches the time field and picks the day that many days from now at 10:30 in the dialog. */
    private static void pickTime(Activity form, int days) {
        // A single ACTION_DOWN touch on the time field is what opens the picker dialog.
        form.findViewById(R.id.et_start_time).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // days may be negative, which is how the past-time refusal is reached.
        c.add(Calendar.DATE, days);
        ((DatePicker) d.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) d.findViewById(R.id.time_picker)).setHour(10);
        ((TimePicker) d.findViewById(R.id.time_picker)).setMinute(30);
        // Confirms the dialog, which writes the picked time into the field.
        Host.tap(form, "確定");
    }

    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // Formats as year-month-day with the zero-based month raised by one, so month index 2
        // gives "03" and day 7 gives "07", matching the field's text.
        return String.format("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** Sends the form (送出, 確定) and returns the dialog it answers with. */
    private static String send(Activity form) {
        // The final check button brings up a confirmation, and 確定 sends the request.
        Host.tap(form, "main_butler_ds_finalcheck");
        Host.tap(form, "確定");
        // The latest alert is either the success message or a refusal, which lets the tests
        // compare either one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private JSONObject newest() throws Exception {
        // Takes the last element of the services table, so it only gives the request just sent
        // when the fake appends new rows at the end.
        return p.table("services").getJSONObject(p.table("services").length() - 1);
    }

    @Test
    public void subscriptionRequestWithTypedNameAndPhonesIsStoredAndListedInTheRecords() throws Exception {
        Activity form = form("main_butler_ass_btn1", "main_butler_art_btn2");
        assertEquals("寬頻網路", text(form, R.id.main_butler_art_2cata_list_title_textView50));
        Host.type(form, "main_butler_art_2cata_list_title_textView3", "陳 大文");
        Host.type(form, "main_butler_art_2cata_list_title_textView4", "02 2345 6789");
        // Spinner choices are made by adapter position, here 2 for the first spinner and 1 for the
        // second.
        Host.tap(form, "main_butler_hsr_choice_spin1#2");
        Host.tap(form, "main_butler_hsr_choice_spin2#1");
        assertTrue(send(form).startsWith("您的交辦事項已成功發佈"));
        JSONObject s = newest();
        // The typed name and phone are stored as typed, spaces included.
        assertEquals("1 2 陳 大文 0 02 2345 6789 3 0", s.getString("stype") + " " + s.getString("service_item") + " "
                + s.getString("owner_name") + " " + s.getString("owner_sex") + " " + s.getString("owner_phone1") + " "
                + s.getString("owner_opt1") + " " + s.getString("sstate"));
        // Confirming the success dialog returns to the family's service list screen.
        Host.tap(form, "OK");
        assertEquals(Myfare_butler_ass_1cata.class, Host.next(form).getClass());

        // A second login reaches the service and shopping records, where the new request must be
        // listed.
        Activity home = Host.login("a101", "pass101");
        Host.tap(home, "服務與購物紀錄");
        Activity rec = Host.next(home);
        Host.tap(rec, "main_butler_art_btn1");
        ListView list = (ListView) Host.next(rec).findViewById(R.id.main_butler_art_2cata_listview1);
        boolean listed = false;
        // Walks every adapter entry; only HashMap rows are compared by svcid, so other rows are
        // skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            listed |= row instanceof HashMap && s.getString("svcid").equals(((HashMap<?, ?>) row).get("svcid"));
        }
        assertTrue(listed);
    }

    @Test
    public void repairRequestLeftMaskedSendsTheStoredNameAndCell() throws Exception {
        Activity form = form("main_butler_ass_btn2", "main_butler_art_btn3");
        assertEquals("家電維修", text(form, R.id.main_butler_art_2cata_list_title_textView50));
        // The form shows the stored name and cell masked with asterisks.
        assertEquals("王*明", text(form, R.id.main_butler_art_2cata_list_title_textView3));
        assertEquals("C50**", text(form, R.id.main_butler_art_2cata_list_title_textView5));
        assertTrue(send(form).startsWith("您的交辦事項已成功發佈"));
        JSONObject s = newest();
        // The record holds the full stored name and cell, not the masked text shown in the form.
        assertEquals("2 8 王小明 1 C5001 1 101", s.getString("stype") + " " + s.getString("service_item") + " "
                + s.getString("owner_name") + " " + s.getString("owner_sex") + " " + s.getString("owner_phone2") + " "
                + s.getString("owner_opt1") + " " + s.getString("comid"));
    }

    @Test
    public void repairFormOpensForAResidentWithNoSexOnRecord() throws Exception {
        // Clears the sex on record; the form must still open and send.
        p.first("residents", "iextid", "a101").put("sex", "");
        Activity form = form("main_butler_ass_btn2", "main_butler_art_btn3");
        assertEquals("王*明", text(form, R.id.main_butler_art_2cata_list_title_textView3));
        assertTrue(send(form).startsWith("您的交辦事項已成功發佈"));
    }

    @Test
    public void errandAtAChosenTimeWithRemark() throws Exception {
        Activity form = form("main_butler_ass_btn3", "main_butler_art_btn5");
        assertEquals("代繳費用", text(form, R.id.main_butler_art_2cata_list_title_textView50));
        pickTime(form, 1);
        // The field shows the chosen day followed by the time set in the dialog.
        assertEquals(day(1) + " 10:30", text(form, R.id.et_start_time));
        Host.tap(form, "main_butler_hsr_choice_spin3#1");
        Host.type(form, "main_butler_ass_content", "代繳 水費與電費");
        assertTrue(send(form).startsWith("您的交辦事項已成功發佈"));
        JSONObject s = newest();
        assertEquals("100 16 0 代繳 水費與電費 " + day(1) + " 10:30", s.getString("stype") + " " + s.getString("service_item")
                + " " + s.getString("ra") + " " + s.getString("remarks") + " " + s.getString("service_time"));
        // substring(8) keeps the day part of "yyyy-MM-dd", so a day ending "-07" stores "07".
        assertEquals(day(1).substring(8), s.getString("day"));
    }

    @Test
    public void householdStaffAtLeastAWeekAhead() throws Exception {
        Activity form = form("main_butler_ass_btn4", "main_butler_art_btn3");
        assertEquals("居家清潔", text(form, R.id.main_butler_art_2cata_list_title_textView50));
        // Eight days ahead passes the household-staff rule of at least a week.
        pickTime(form, 8);
        Host.type(form, "main_butler_ass_content", "客廳與廚房");
        assertTrue(send(form).startsWith("您的交辦事項已成功發佈"));
        JSONObject s = newest();
        assertEquals("101 4 客廳與廚房 " + day(8) + " 10:30", s.getString("stype") + " " + s.getString("service_item")
                + " " + s.getString("remarks") + " " + s.getString("service_time"));
    }

    @Test
    public void timedFormsRefuseAPastTimeAndStaffANearerDay() throws Exception {
        int before = p.table("services").length();
        Activity errand = form("main_butler_ass_btn3", "main_butler_art_btn1");
        // With no time picked, sending is refused before any other check.
        assertEquals("請選擇預計服務時間!", send(errand));
        pickTime(errand, -1);
        // A time one day back is refused as past.
        assertEquals("尊貴的顧客,不可選擇過去的時間,謝謝您!", send(errand));
        Activity staff = form("main_butler_ass_btn4", "main_butler_art_btn1");
        pickTime(staff, 6);
        // Six days ahead is refused for household staff, since it falls within a week.
        assertEquals("尊貴的顧客,不可選擇一週內的時間,謝謝您!", send(staff));
        // None of the refused forms added a row.
        assertEquals(before, p.table("services").length());
    }

    @Test
    public void formsRefuseAMissingNameOrPhoneAndShowAPortalRefusal() throws Exception {
        int before = p.table("services").length();
        Activity form = form("main_butler_ass_btn1", "main_butler_art_btn1");
        // Clearing the name field is refused first.
        Host.type(form, "main_butler_art_2cata_list_title_textView3", "");
        assertEquals("請輸入姓名!", send(form));
        Host.type(form, "main_butler_art_2cata_list_title_textView3", "王小明");
        // With the name restored, clearing the phone field gives the phone refusal.
        Host.type(form, "main_butler_art_2cata_list_title_textView5", "");
        assertEquals("請輸入至少一組電話號碼!", send(form));
        assertEquals(before, p.table("services").length());
        // A household the portal does not know: the request is refused.
        form.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE).edit().putString("iintid", "9999").commit();
        // The form is opened directly with its category extras, so it reads the changed household
        // id when it starts.
        Activity other = Host.open(Myfare_butler_ass_3a2form.class, "cata1", "2", "cata2", "512", "cata2name", "汽車租賃");
        // The refusal comes back from the portal, and no row is added.
        assertEquals("交辦事項送出失敗。", send(other));
        assertEquals(before, p.table("services").length());
    }
}
