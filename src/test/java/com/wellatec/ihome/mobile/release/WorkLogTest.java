/*
 * Robolectric tests drive the staff work log, which the home menu opens, through the Host helpers
 * and check what it shows and writes back against the day_plan rows the Portal serves. Setup dates
 * day_plan row 1 to yesterday and row 2 to today, and stores a staff login in shared preferences,
 * so each test opens the log on a list with one entry. The row helper lays out the list and finds
 * one entry, rowButton opens the screen an entry's button starts, and back hands that screen's
 * result to the log. Gallery answers every picture lookup with one file.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;

import host.Host;
import portal.Portal;

/** The staff work log. No login of the app saves a staff member, so the tests seed what the staff login would. */
@RunWith(RobolectricTestRunner.class)
public class WorkLogTest {

    /**
     * A new Portal per test, from Host.portal(); table, first and files give the rows and uploaded
     * files the app reads and writes.
     */
    private Portal p;
    private final Calendar today = Calendar.getInstance();

    @Before
    public void portal() throws Exception {
        // The portal has to be running before the rows below are dated.
        p = Host.portal();
        // FileProvider keeps the storage root of the first test that used it; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Row 1 goes to yesterday and row 2 to today, so the log opens on row 2 alone, and btnPast
        // shows row 1 alone.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        on(p.first("day_plan", "id", "1"), yesterday);
        on(p.first("day_plan", "id", "2"), today);
        // These four keys stand in for the login that is never run; commit() writes them at once,
        // so the screen opened next already reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE).edit().putString("uident", "1")
                .putString("username", "m901").putString("password", "pass901").putString("iintid", "m901").commit();
    }

    /**
     * Unpadded, with one added to the zero-based month: 5 January 2027 gives "2027-1-5", the same
     * form the screen shows in cDate.
     */
    private static String date(Calendar c) {
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Splits date(c) back into three strings and puts them on the row as its year, month and day
     * fields.
     */
    private static void on(JSONObject row, Calendar c) throws Exception {
        String[] d = date(c).split("-");
        row.put("year", d[0]).put("month", d[1]).put("day", d[2]);
    }

    /** The work log that the home menu's 工作日誌 button opens. */
    private Activity workLog() throws Exception {
        // The home menu is opened straight away, because setup has already stored the login.
        Activity home = Host.open(MyfareActivity.class);
        Host.tap(home, "工作日誌");
        // The screen the tap started, or null if it started none.
        return Host.next(home);
    }

    /**
     * Returns the n-th entry, or null past the end, which the tests use to check how many entries
     * are listed.
     */
    private static View row(Activity a, int n) {
        ListView list = (ListView) a.findViewById(R.id.main_dayplan_detail_listview1);
        // Robolectric creates no list children until populateItems() runs; idle() then runs the
        // main-looper work that follows, such as loading the pictures.
        shadowOf(list).populateItems();
        Host.idle();
        return n < list.getChildCount() ? list.getChildAt(n) : null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps row n's button and opens the screen it starts. */
    private static Activity rowButton(Activity a, int n, int button) throws Exception {
        // row(a, n) must not be null here, or the call throws before any screen opens.
        row(a, n).findViewById(button).performClick();
        Host.idle();
        return Host.next(a);
    }

    /** Hands the result of a finished screen back to the work log, as the system does. */
    private static void back(Activity log, Activity done) {
        assertTrue(done.isFinishing());
        // receiveResult matches done's launch intent against the requests log made, then runs
        // log's result handler.
        shadowOf(log).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), null);
        Host.idle();
    }

    private static String dialog() {
        // String.valueOf turns a missing message into "null", so the assertEquals fails instead of
        // throwing a NullPointerException.
        return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void showsTheLogOfTheDayAndStepsDayByDay() throws Exception {
        Activity a = workLog();
        assertEquals(date(today), text(a.getWindow().getDecorView(), R.id.main_dayplan_detail_cDate));
        // An entry that is not done shows its status and title only.
        assertEquals("[未完成]\n更換大廳燈管", text(row(a, 0), R.id.main_dayplan_list_detail_textView3));

        // btnPast steps back one day, to row 1, which is done; done entries also show their cost,
        // their result and a loaded first picture.
        Host.tap(a, "main_dayplan_detail_btnPast");
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DATE, -1);
        assertEquals(date(yesterday), text(a.getWindow().getDecorView(), R.id.main_dayplan_detail_cDate));
        View row = row(a, 0);
        assertEquals("[已完成]\n巡視地下停車場\n花費金額:\n0", text(row, R.id.main_dayplan_list_detail_textView3));
        assertEquals("執行結果:\n照明正常", text(row, R.id.main_dayplan_list_detail_textView4));
        assertNotNull(((ImageView) row.findViewById(R.id.main_dayplan_list_detail_pic1)).getDrawable());
        // Yesterday lists row 1 and nothing else.
        assertNull(row(a, 1));

        // btnFuture comes back to today, showing row 2 again.
        Host.tap(a, "main_dayplan_detail_btnFuture");
        assertEquals("[未完成]\n更換大廳燈管", text(row(a, 0), R.id.main_dayplan_list_detail_textView3));
    }

    /** An entry is added on the day it is written; the day being viewed keeps its own list. */
    @Test
    public void anAddedEntryShowsOnToday() throws Exception {
        Activity a = workLog();
        Host.tap(a, "main_dayplan_detail_btnPast");
        // Menu item 0 opens the dialog for a new entry; show_edit1 holds its text, and 確定 sends
        // it.
        shadowOf(a).clickMenuItem(0);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.show_edit1)).setText("清洗 頂樓水塔");
        Host.tap(a, "確定");
        // The entry was added while yesterday was shown, yet that day's list keeps only row 1.
        assertEquals("[已完成]\n巡視地下停車場\n花費金額:\n0", text(row(a, 0), R.id.main_dayplan_list_detail_textView3));
        assertNull(row(a, 1));

        Host.tap(a, "main_dayplan_detail_btnFuture");
        // Back on today, the new entry comes after seeded row 2, written by the stored username
        // m901 and dated today.
        View added = row(a, 1);
        assertEquals("[未完成]\n清洗 頂樓水塔", text(added, R.id.main_dayplan_list_detail_textView3));
        assertEquals("m901", text(added, R.id.main_dayplan_list_detail_textView1));
        assertEquals(date(today), text(added, R.id.main_dayplan_list_detail_textView2));
    }

    @Test
    public void anEmptyEntryIsRefused() throws Exception {
        Activity a = workLog();
        shadowOf(a).clickMenuItem(0);
        // Nothing was typed, so 確定 gets the prompt for work content.
        Host.tap(a, "確定");
        assertEquals("請輸入工作內容", dialog());
        // Still only the two seeded rows: the empty entry never reached the portal.
        assertEquals(2, p.table("day_plan").length());
    }

    @Test
    public void deletesAnEntryOfToday() throws Exception {
        Activity a = workLog();
        // btn2 deletes the entry; it must leave both the list and the portal.
        row(a, 0).findViewById(R.id.main_dayplan_detail_list_btn2).performClick();
        Host.idle();
        assertNull(row(a, 0));
        assertNull(p.first("day_plan", "id", "2"));
    }

    @Test
    public void attachesAPhotoFromTheGallery() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        // Portal.picture gives the bytes of a picture, and the same bytes are compared after the
        // upload.
        Files.write(photo.toPath(), Portal.picture("#ff8800"));
        // Every content URI under the "media" authority now resolves to this file's path, whatever
        // id it names.
        ShadowContentResolver.registerProviderInternal("media", new Gallery(photo.getPath()));
        // The photo screen asks for these permissions at run time; with them granted, both the
        // camera and the gallery can open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        Activity a = workLog();
        Activity pic = rowButton(a, 0, R.id.main_dayplan_detail_list_btn1);
        // btnFile2 starts the gallery picker; the test answers it with media id 7, which Gallery
        // maps to the temp file.
        Host.tap(pic, "main_dayplan_detail_pic_btnFile2");
        Intent pick = shadowOf(pic).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(pic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // btnOK uploads the chosen pictures and closes the photo screen.
        Host.tap(pic, "main_dayplan_detail_pic_btnOK");
        back(a, pic);

        // The gallery picture goes into pic2; its file name is read from the row and the upload is
        // found under /web_plan/.
        String name = p.first("day_plan", "id", "2").getString("pic2");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), p.files.get("/web_plan/" + name));
        assertNotNull(((ImageView) row(a, 0).findViewById(R.id.main_dayplan_list_detail_pic2)).getDrawable());
    }

    @Test
    public void uploadingNoPhotoIsRefused() throws Exception {
        // Pressing OK with no picture chosen must show the prompt and keep the screen open.
        Activity pic = rowButton(workLog(), 0, R.id.main_dayplan_detail_list_btn1);
        Host.tap(pic, "main_dayplan_detail_pic_btnOK");
        assertEquals("請至少選擇一張上傳圖片!", dialog());
        assertFalse(pic.isFinishing());
    }

    @Test
    public void attachesTheCamerasShotAndNotTheNewestPhotoOfTheGallery() throws Exception {
        // The gallery holds an orange picture while the camera writes a blue one, so comparing the
        // upload with the blue bytes proves the shot was read from where the camera was told to
        // write, not from the newest gallery entry.
        File older = File.createTempFile("older", ".png");
        Files.write(older.toPath(), Portal.picture("#ff8800"));
        ShadowContentResolver.registerProviderInternal("media", new Gallery(older.getPath()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        Activity a = workLog();
        Activity pic = rowButton(a, 0, R.id.main_dayplan_detail_list_btn1);
        Host.tap(pic, "main_dayplan_detail_pic_btnPic1");
        Intent camera = shadowOf(pic).getNextStartedActivity();
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull("the camera is not told where to write", out);
        // The shot is written under external storage, using the last path segment of the URI the
        // camera was given.
        File shot = new File(Environment.getExternalStorageDirectory(), out.getLastPathSegment());
        shot.getParentFile().mkdirs();
        Files.write(shot.toPath(), Portal.picture("#0066cc"));
        // A camera given EXTRA_OUTPUT returns no data, so the result intent is null.
        shadowOf(pic).receiveResult(camera, Activity.RESULT_OK, null);
        Host.tap(pic, "main_dayplan_detail_pic_btnOK");
        back(a, pic);

        String name = p.first("day_plan", "id", "2").getString("pic1");
        assertArrayEquals(Portal.picture("#0066cc"), p.files.get("/web_plan/" + name));
    }

    @Test
    public void aCameraThatWritesNoPhotoAttachesNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity pic = rowButton(workLog(), 0, R.id.main_dayplan_detail_list_btn1);
        Host.tap(pic, "main_dayplan_detail_pic_btnPic1");
        // The camera reports success but writes no file, so there is nothing to upload and the
        // prompt is shown.
        shadowOf(pic).receiveResult(shadowOf(pic).getNextStartedActivity(), Activity.RESULT_OK, null);
        Host.tap(pic, "main_dayplan_detail_pic_btnOK");
        assertEquals("請至少選擇一張上傳圖片!", dialog());
    }

    @Test
    public void reportsTheResultOfAnEntry() throws Exception {
        Activity a = workLog();
        // btn3 opens the result form, filled from row 2: its author and its title.
        Activity result = rowButton(a, 0, R.id.main_dayplan_detail_list_btn3);
        assertEquals("陳志明", text(result.getWindow().getDecorView(), R.id.main_dayplan_detail_result_textAuthor));
        assertEquals("更換大廳燈管", text(result.getWindow().getDecorView(), R.id.main_dayplan_detail_result_textTitle));
        Host.type(result, "main_dayplan_detail_result_EditResult", "已換兩支，缺料一支");
        Host.type(result, "main_dayplan_detail_result_editCost", "450");
        // radio_result_1 leaves the entry not done, so the form also takes a date for the next
        // attempt.
        Host.tap(result, "radio_result_1");
        ((DatePicker) result.findViewById(R.id.datePicker_next)).updateDate(2027, Calendar.JANUARY, 5);
        Host.tap(result, "main_dayplan_detail_result_btnOK");
        back(a, result);

        View row = row(a, 0);
        assertEquals("[未完成]\n更換大廳燈管\n花費金額:\n450\n下次完成日期:\n2027/1/5", text(row, R.id.main_dayplan_list_detail_textView3));
        assertEquals("執行結果:\n已換兩支，缺料一支", text(row, R.id.main_dayplan_list_detail_textView4));
        // Once reported, the entry hides its result button.
        assertEquals(View.GONE, row.findViewById(R.id.main_dayplan_detail_list_btn3).getVisibility());
    }

    @Test
    public void anEmptyResultIsRefused() throws Exception {
        Activity result = rowButton(workLog(), 0, R.id.main_dayplan_detail_list_btn3);
        Host.tap(result, "main_dayplan_detail_result_btnOK");
        // The form stays open and the portal's result field stays empty.
        assertEquals("\u8acb\u8f38\u5165\u57f7\u884c\u7d50\u679c", dialog());
        assertFalse(result.isFinishing());
        assertEquals("", p.first("day_plan", "id", "2").getString("result"));
    }

    /** The phone's picture store: every picture is the one file. */
    private static class Gallery extends ContentProvider {
        private final String path;

        Gallery(String path) {
            this.path = path;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {"_data"});
            c.addRow(new Object[] {path});
            return c;
        }

        @Override
        public boolean onCreate() {
            // True reports that the provider loaded, so the resolver will use it.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
