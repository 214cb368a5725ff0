/*
 * Exercises the repair feature as resident a101. It covers the menu's new-item badges, the public
 * and household thread lists, thread details with photos, new reports, replies and deletes, the
 * camera and gallery paths that attach a photo, and a direct run of the upload task used for
 * shared posts. menu writes badge counters into the MYFARE_MOBILE preferences before opening the
 * repair screen, and thread, row, rows and text read the screens that follow. Network failures
 * come from pointing MyfareStartup.location_str away from the portal and, where a retry follows,
 * back at p.url. Results are checked on screen and in the portal's tables and stored files.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import host.Host;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class RepairTest {

    /**
     * Set before every test; its tables and files hold what the screens sent.
     */
    private Portal p;

    @Before
    public void portal() throws Exception {
        p = Host.portal();
    }

    /** Logs in as a101, sets the given preferences as a push would, and opens the repair menu. */
    private Activity menu(String... prefs) throws Exception {
        // The preferences are written after login, through the home activity, so they are in place
        // before the repair menu reads them.
        Activity home = Host.login("a101", "pass101");
        SharedPreferences.Editor e = home.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE).edit();
        // Arguments are taken as key and value pairs, and a trailing key with no value is skipped.
        // For example, ("xno21", "2", "xno22") writes only xno21=2.
        for (int i = 0; i + 1 < prefs.length; i += 2) {
            e.putString(prefs[i], prefs[i + 1]);
        }
        // commit writes synchronously, so the values are stored before the menu opens.
        e.commit();
        Host.tap(home, "報修");
        return Host.next(home);
    }

    /** From the menu: the list behind button, then its row. */
    private Activity thread(String button, String list, int row) throws Exception {
        // Opens a menu with no badge values, then the list behind button and the given row; every
        // step assumes its tap started a screen.
        Activity menu = menu();
        Host.tap(menu, button);
        Activity a = Host.next(menu);
        Host.tap(a, list + "#" + row);
        return Host.next(a);
    }

    private static View row(Activity a, int listId, int i) {
        ListView l = (ListView) a.findViewById(listId);
        shadowOf(l).populateItems();
        // getChildAt counts only laid-out children, so the first visible position is subtracted.
        // With the first visible at 0, row 2 is child 2.
        return l.getChildAt(i - l.getFirstVisiblePosition());
    }

    private static int rows(Activity a, int listId) {
        // Counts adapter items, including any row not laid out.
        return ((ListView) a.findViewById(listId)).getAdapter().getCount();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Gives null instead of failing when no AlertDialog is showing, so a dismissed message is not
     * read again.
     */
    private static String dialog() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : null;
    }

    /** Takes a photo with the camera the screen asks for. */
    private static void photo(Activity a, String button) throws Exception {
        // Permissions are granted before the tap so the screen goes straight to the camera intent.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps the storage root of the first test that used it; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Host.tap(a, button);
        // The screen starts the capture intent for a result. The test writes image.jpg under
        // external storage and returns RESULT_OK with no data, so the screen has to take the photo
        // from that file.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File f = new File(Environment.getExternalStorageDirectory(), "image.jpg");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), Portal.picture("#ff0000"));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Host.idle();
    }

    /** Waits for Picasso to put a picture into the view; its dispatcher batches on the looper clock. */
    private static void loaded(View row, int id) throws Exception {
        // Polls up to 400 times, 50 ms of real time and 300 ms of looper time per round, so it
        // gives up after about 20 s of real time.
        for (int i = 0; i < 400 && ((ImageView) row.findViewById(id)).getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertNotNull(((ImageView) row.findViewById(id)).getDrawable());
    }

    private JSONObject newest(String table) throws Exception {
        // The last element of the table's JSON array, the most recently added row; an empty table
        // gives index -1 and getJSONObject throws.
        return p.table(table).getJSONObject(p.table(table).length() - 1);
    }

    @Test
    public void menuShowsNewItemCounts() throws Exception {
        // A badge shows the count followed by a space. After xno22 becomes 0 the badge is empty
        // without the menu being reopened.
        Activity menu = menu("xno21", "2", "xno22", "1");
        assertEquals("2 ", text(menu.getWindow().getDecorView(), R.id.main_repair_btn_1));
        assertEquals("1 ", text(menu.getWindow().getDecorView(), R.id.main_repair_btn_3));
        menu.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE).edit().putString("xno22", "0").commit();
        assertEquals("", text(menu.getWindow().getDecorView(), R.id.main_repair_btn_3));
    }

    @Test
    public void publicListShowsThreadsAndMarksNewOnes() throws Exception {
        // With xno21t set, the thread in row 2 gets the grey 0xFFA9A9A9 background checked below.
        Activity menu = menu("xno21", "1", "xno21t", "2024-05-02 14:00:00");
        Host.tap(menu, "main_repair_btn_1");
        Activity list = Host.next(menu);
        // Opening the list finishes the menu.
        assertTrue(menu.isFinishing());
        assertEquals(3, rows(list, R.id.main_repair_publist_listview1));
        View second = row(list, R.id.main_repair_publist_listview1, 2);
        assertEquals("電梯按鈕故障", text(second, R.id.main_repair_publist_list_textView2));
        assertEquals("1", text(second, R.id.main_repair_publist_list_textView4));
        assertEquals(0xFFA9A9A9, ((ColorDrawable) second.getBackground()).getColor());
        assertEquals("停車場燈不亮", text(row(list, R.id.main_repair_publist_listview1, 1), R.id.main_repair_publist_list_textView2));
        // Viewing the public list resets the xno21 counter to 0.
        assertEquals("0", list.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE).getString("xno21", ""));
    }

    @Test
    public void publicThreadShowsEachEntryWithItsPlaceAndPhotos() throws Exception {
        // Row 2 opens a thread whose first entry is a resident's report with place and problem,
        // and whose second is a reply with no place.
        Activity a = thread("main_repair_btn_1", "main_repair_publist_listview1", 2);
        int list = R.id.main_repair_publist_detail_listview1;
        assertEquals(2, rows(a, list));
        View report = row(a, list, 0), reply = row(a, list, 1);
        assertEquals("A棟5F 王小明", text(report, R.id.main_repair_publist_list_detail_textView1));
        assertEquals("說明 : A棟電梯5樓按鈕按了沒反應", text(report, R.id.main_repair_publist_list_detail_textView4));
        assertEquals("電梯間", text(report, R.id.splace));
        assertEquals("操作問題", text(report, R.id.problem));
        assertEquals("管理中心 陳志明", text(reply, R.id.main_repair_publist_list_detail_textView1));
        assertEquals("", text(reply, R.id.splace));
        loaded(report, R.id.main_repair_publist_list_detail_pic1);
        loaded(reply, R.id.main_repair_publist_list_detail_pic3);
    }

    @Test
    public void publicReportWithPhotoShowsInListAndThread() throws Exception {
        Activity menu = menu();
        Host.tap(menu, "main_repair_btn_2");
        Activity add = Host.next(menu);
        assertEquals("王小明", text(add.getWindow().getDecorView(), R.id.main_repair_publist_add_EditName));
        Host.type(add, "main_repair_publist_add_editTitle", "大廳燈 閃爍");
        Host.type(add, "main_repair_publist_add_EditContext", "一樓大廳燈一直閃");
        Host.tap(add, "main_repair_publist_add_pos1");
        Host.type(add, "main_repair_publist_add_EditPosOther", "大廳");
        Host.tap(add, "main_repair_publist_add_type5");
        Host.type(add, "main_repair_publist_add_EditTypeOther", "閃爍");
        // photo returns a captured image, after which the upload preview is visible.
        photo(add, "main_repair_publist_add_btnPic");
        assertEquals(View.VISIBLE, add.findViewById(R.id.imageView_Upload).getVisibility());
        Host.tap(add, "main_repair_publist_add_btnOK");
        assertTrue(add.isFinishing());

        Host.tap(menu, "main_repair_btn_1");
        Activity list = Host.next(menu);
        // The new report takes row 1, above the threads that were already listed.
        assertEquals("大廳燈 閃爍", text(row(list, R.id.main_repair_publist_listview1, 1), R.id.main_repair_publist_list_textView2));
        Host.tap(list, "main_repair_publist_listview1#1");
        Activity t = Host.next(list);
        View report = row(t, R.id.main_repair_publist_detail_listview1, 0);
        // Place and problem are the chosen option's label, a comma, then the text typed in the
        // matching Other field.
        assertEquals("公共空間,大廳", text(report, R.id.splace));
        assertEquals("電路問題,閃爍", text(report, R.id.problem));
        // The photo is stored under /maintenance/101/5/ with the file name recorded in the newest
        // entry's fcontent2.
        assertTrue(p.files.get("/maintenance/101/5/" + newest("repair_entries").getString("fcontent2")).length > 0);
        loaded(report, R.id.main_repair_publist_list_detail_pic1);
    }

    @Test
    public void reportIsRefusedUntilDescriptionAndPlaceAreGiven() throws Exception {
        Activity menu = menu();
        Host.tap(menu, "main_repair_btn_2");
        Activity add = Host.next(menu);
        Host.type(add, "main_repair_publist_add_editTitle", "漏水");
        Host.tap(add, "main_repair_publist_add_btnOK");
        // Checks run in order, description first and then place. After the second refusal the form
        // is still open and no public thread has been added, so there are still 2.
        assertEquals("請輸入補充說明!", dialog());
        Host.tap(add, "確定");
        Host.type(add, "main_repair_publist_add_EditContext", "地下室漏水");
        Host.tap(add, "main_repair_publist_add_btnOK");
        assertEquals("選擇狀況位置!", dialog());
        assertFalse(add.isFinishing());
        assertEquals(2, p.where("repair_threads", "kind", "pub").size());
    }

    @Test
    public void reportUploadFailureShowsMessageAndKeepsTheForm() throws Exception {
        Activity menu = menu();
        Host.tap(menu, "main_repair_btn_4");
        Activity add = Host.next(menu);
        Host.type(add, "main_repair_locallist_add_editTitle", "冷氣");
        Host.type(add, "main_repair_locallist_add_EditContext", "不冷");
        Host.tap(add, "main_repair_locallist_add_pos1");
        Host.tap(add, "main_repair_locallist_add_type5");
        // Changed only after the form has loaded, so just the upload fails.
        MyfareStartup.location_str = "https://localhost:1";
        Host.tap(add, "main_repair_locallist_add_btnOK");
        assertEquals("請檢查網路連線!", dialog());
        assertFalse(add.isFinishing());
    }

    @Test
    public void householdListShowsOnlyMyHouseholdsThreads() throws Exception {
        Activity menu = menu("xno22", "1");
        Host.tap(menu, "main_repair_btn_3");
        Activity list = Host.next(menu);
        assertEquals(2, rows(list, R.id.main_repair_locallist_listview1));
        assertEquals("浴室漏水", text(row(list, R.id.main_repair_locallist_listview1, 1), R.id.main_repair_locallist_list_textView2));
        // Viewing the household list resets xno22 to 0.
        assertEquals("0", list.getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE).getString("xno22", ""));
    }

    @Test
    public void householdThreadShowsEntryAndSurvivesRowTap() throws Exception {
        Activity a = thread("main_repair_btn_3", "main_repair_locallist_listview1", 1);
        View report = row(a, R.id.main_repair_locallist_detail_listview1, 0);
        // Household detail rows reuse the public detail layout's ids.
        assertEquals("浴室漏水", text(report, R.id.main_repair_publist_list_detail_textView3));
        assertEquals("浴室", text(report, R.id.splace));
        // btn2 is enabled on this entry. Tapping the row itself shows a fixed message and leaves
        // the thread open.
        assertTrue(report.findViewById(R.id.main_repair_publist_detail_list_btn2).isEnabled());
        Host.tap(a, "main_repair_locallist_detail_listview1#0");
        assertEquals("Dialogue Clicked!", dialog());
    }

    @Test
    public void inUnitReportShowsInHouseholdList() throws Exception {
        Activity menu = menu();
        Host.tap(menu, "main_repair_btn_4");
        Activity add = Host.next(menu);
        Host.type(add, "main_repair_locallist_add_editTitle", "冷氣不冷");
        Host.type(add, "main_repair_locallist_add_EditContext", "客廳冷氣只吹風");
        Host.tap(add, "main_repair_locallist_add_pos1");
        Host.type(add, "main_repair_locallist_add_EditPosOther", "書房");
        Host.tap(add, "main_repair_locallist_add_type5");
        Host.tap(add, "main_repair_locallist_add_btnOK");
        assertTrue(add.isFinishing());

        Host.tap(menu, "main_repair_btn_3");
        Activity list = Host.next(menu);
        assertEquals("冷氣不冷", text(row(list, R.id.main_repair_locallist_listview1, 1), R.id.main_repair_locallist_list_textView2));
        Host.tap(list, "main_repair_locallist_listview1#1");
        View report = row(Host.next(list), R.id.main_repair_locallist_detail_listview1, 0);
        assertEquals("客廳,書房", text(report, R.id.splace));
        assertEquals("電路問題", text(report, R.id.problem));
        // Without a photo, fcontent2 of the stored entry is empty.
        assertEquals("", newest("repair_entries").getString("fcontent2"));
    }

    @Test
    public void galleryPhotoLeavesTheUsersOwnImageInItsFolder() throws Exception {
        Host.login("a101", "pass101");
        // Opened directly from its class, without the menu.
        Activity add = Host.open(Myfare_repair_locallist_add.class);
        // mine is an image.jpg already in Pictures, and picked is the file in the same folder that
        // the gallery result resolves to.
        File mine = new File(Environment.getExternalStorageDirectory(), "Pictures/image.jpg"), picked = new File(mine.getParent(), "a.jpg");
        mine.getParentFile().mkdirs();
        Files.write(mine.toPath(), Portal.picture("#0000ff"));
        Files.write(picked.toPath(), Portal.picture("#ff0000"));
        // Media.path is set to picked before the provider is registered under the media authority
        // that the result URI uses.
        ActTest.Media.path = picked.getPath();
        Robolectric.setupContentProvider(ActTest.Media.class, "media");
        shadowOf(add.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.tap(add, "main_repair_locallist_add_btnFile");
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertEquals(View.VISIBLE, add.findViewById(R.id.imageView_Upload).getVisibility());
        // After the red picture is picked, the blue image.jpg must still hold its own bytes.
        assertArrayEquals(Portal.picture("#0000ff"), Files.readAllBytes(mine.toPath()));
    }

    /** Opens the reply form from the first entry of public thread 1. */
    private Activity replyForm(Activity thread) throws Exception {
        // btn1 on entry 0 opens the reply popup, whose heading is a reply prefix followed by the
        // thread's subject.
        row(thread, R.id.main_repair_publist_detail_listview1, 0).findViewById(R.id.main_repair_publist_detail_list_btn1).performClick();
        Activity popup = Host.next(thread);
        assertEquals("回覆 -電梯按鈕故障", text(popup.getWindow().getDecorView(), R.id.main_repair_popup_ib_textView12));
        return popup;
    }

    @Test
    public void replyWithPhotoJoinsTheThread() throws Exception {
        Activity t = thread("main_repair_btn_1", "main_repair_publist_listview1", 2);
        Activity popup = replyForm(t);
        Host.type(popup, "main_repair_popup_ib_EditReply", "謝謝 處理");
        photo(popup, "main_repair_popup_ib_btnPic");
        Host.tap(popup, "main_repair_popup_ib_btnOK");
        // A sent reply shows a toast and sets result code 10. The test hands that code to the
        // thread itself, and the thread then lists three entries.
        assertEquals("回覆成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(10, shadowOf(popup).getResultCode());
        shadowOf(t).receiveResult(shadowOf(t).peekNextStartedActivityForResult().intent, 10, null);
        Host.idle();
        assertEquals(3, rows(t, R.id.main_repair_publist_detail_listview1));
        View reply = row(t, R.id.main_repair_publist_detail_listview1, 2);
        assertEquals("A棟5F 王小明", text(reply, R.id.main_repair_publist_list_detail_textView1));
        assertEquals("說明 : 謝謝 處理", text(reply, R.id.main_repair_publist_list_detail_textView4));
        loaded(reply, R.id.main_repair_publist_list_detail_pic1);
    }

    @Test
    public void replyIsRefusedWithoutTextAndRetrySendsTitleOnce() throws Exception {
        Activity popup = replyForm(thread("main_repair_btn_1", "main_repair_publist_listview1", 2));
        // Sending with no text is refused with this message before any network use.
        Host.tap(popup, "main_repair_popup_ib_btnOK");
        assertEquals("請輸入回應內容!", dialog());
        Host.tap(popup, "確定");
        Host.type(popup, "main_repair_popup_ib_EditReply", "好的");
        MyfareStartup.location_str = "https://localhost:1";
        Host.tap(popup, "main_repair_popup_ib_btnOK");
        assertEquals("請檢查網路連線!", dialog());
        Host.tap(popup, "確定");
        // Points back at the portal so the retry can succeed.
        MyfareStartup.location_str = p.url;
        Host.tap(popup, "main_repair_popup_ib_btnOK");
        assertTrue(popup.isFinishing());
        // After one failed send and a retry, the stored ftitle carries the reply prefix exactly
        // once.
        assertEquals("回覆 -電梯按鈕故障", newest("repair_entries").getString("ftitle"));
    }

    @Test
    public void deleteHidesOwnEntryOnly() throws Exception {
        Activity t = thread("main_repair_btn_1", "main_repair_publist_listview1", 2);
        int list = R.id.main_repair_publist_detail_listview1;
        // Delete is enabled on the resident's own report in row 0 but not on the reply in row 1.
        assertFalse(row(t, list, 1).findViewById(R.id.main_repair_publist_detail_list_btn2).isEnabled());
        row(t, list, 0).findViewById(R.id.main_repair_publist_detail_list_btn2).performClick();
        Host.idle();
        assertEquals(1, rows(t, list));
        assertEquals("管理中心 陳志明", text(row(t, list, 0), R.id.main_repair_publist_list_detail_textView1));
        // The entry is hidden, not removed: its repair_entries row, keyed ak1, stays with deleted
        // set to 1.
        assertEquals("1", p.first("repair_entries", "accesskey", "ak1").getString("deleted"));
    }

    @Test
    public void listWithoutPortalShowsNetworkMessage() throws Exception {
        Activity menu = menu();
        // Changed after the menu has opened, so only the list's load fails.
        MyfareStartup.location_str = "https://localhost:1";
        Host.tap(menu, "main_repair_btn_1");
        Host.next(menu);
        assertEquals("無法連線請確認網路連線!", dialog());
    }

    @Test
    public void sharePostUploadStoresTextAndPhotos() throws Exception {
        Activity home = Host.login("a101", "pass101");
        File f1 = new File(home.getCacheDir(), "a.png"), f2 = new File(home.getCacheDir(), "b.png");
        Files.write(f1.toPath(), Portal.picture("#00ff00"));
        Files.write(f2.toPath(), Portal.picture("#0000ff"));
        // A one-slot array lets the anonymous callback hand back the server reply, or fail.
        final String[] result = {null};
        new UploadAsync_Publist_Add2(home, new HttpCallback() {
            public void OnSuccess(String s) {
                result[0] = s;
            }

            public void onFail() {
                result[0] = "fail";
            }
        }).execute(f1.getPath() + "," + f2.getPath(), "o2_SharePic_", "1", "5001", "7", "101", "王小明", "今天 很開心", "o2_img", "2", "1");
        // idle runs the pending task work on the looper before result is read.
        Host.idle();
        assertEquals("ok", result[0]);
        JSONObject s = newest("shares");
        assertEquals("7", s.getString("o2_id"));
        assertEquals("今天 很開心", s.getString("info"));
        // pic lists the stored names in upload order, so pics[1] must hold the bytes of f2.
        String[] pics = s.getString("pic").split(",");
        assertEquals(2, pics.length);
        assertTrue(Arrays.equals(Files.readAllBytes(f2.toPath()), p.files.get("/o2_img/" + pics[1])));
    }
}
