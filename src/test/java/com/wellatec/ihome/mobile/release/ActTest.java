/*
 * Robolectric tests that drive the group-activity screens and the web group-buy board by tapping
 * and typing, then check the text, list columns and dialog messages the screens show and the rows
 * they leave in the portal's tables. Each test starts from a login and walks from the home menu;
 * helpers such as next, category, joinForm, myDetail, myCard and board build the usual paths, and
 * the tests often chain them. A tap target is either a label, an id name, or "listId#n" for the
 * nth list entry. Before each test p is fetched anew and the FileProvider root cache is emptied.
 * The Media provider and photo() answer the screens' camera and gallery requests with pictures
 * that the tests then look for on the portal.
 */
package com.wellatec.ihome.mobile.release;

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
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import host.Host;
import host.WebPage;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class ActTest {

    /**
     * Set before every test; tests also edit its tables directly to set up a case, as
     * refusedRemovalKeepsTheMemberList does mid-flow.
     */
    private Portal p;

    @Before
    public void portal() throws Exception {
        p = Host.portal();
        // FileProvider keeps the storage root of the first test that used it; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is not public, so reflection must open it before get(null) can read the static
        // map.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The activities menu (Myfare_butler_act_1cata) from the home menu of the given resident. */
    private static Activity menu(String account, String password) throws Exception {
        // "揪團活動" is the home-menu label that leads to the activities menu.
        return next(Host.login(account, password), "揪團活動");
    }

    private static Activity menu() throws Exception {
        // a101 is the default resident; b202 is used where a test needs someone who is not the
        // organiser.
        return menu("a101", "pass101");
    }

    /** Taps target on a and returns the screen that it opens. */
    private static Activity next(Activity a, String target) throws Exception {
        Host.tap(a, target);
        Activity n = Host.next(a);
        // Failing here names the tap target, so a broken step in a long chain of next calls shows
        // which one did nothing.
        assertNotNull("nothing opened by " + target, n);
        return n;
    }

    /** One category's list, as 活動分類 and the category button open it. */
    private static Activity category(Activity menu, String button) throws Exception {
        // The same id names mean different things on different screens: on the menu
        // main_butler_art_btn1 opens 活動分類, and on that screen main_butler_art_btn1 is the first
        // category, so category(menu(), "main_butler_art_btn1") lands on the 吃喝團 list.
        return next(next(menu, "main_butler_art_btn1"), button);
    }

    /** The values under key of a list's rows, the header left out. */
    private static List<String> column(Activity a, int listId, String key) {
        Adapter adapter = ((ListView) a.findViewById(listId)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only Map items count, which is how the header item is skipped: after unfollowing,
            // column returns an empty list while the ListView still counts 1.
            if (adapter.getItem(i) instanceof Map) {
                // String.valueOf turns a missing key into the text "null" instead of dropping the
                // row.
                out.add(String.valueOf(((Map<?, ?>) adapter.getItem(i)).get(key)));
            }
        }
        return out;
    }

    private static View row(Activity a, int listId, int position) {
        ListView l = (ListView) a.findViewById(listId);
        // Lays out the ListView's children, which do not exist under Robolectric until asked for;
        // without it getChildAt returns null.
        shadowOf(l).populateItems();
        // getChildAt counts visible children only, hence the offset; as with the "#n" targets,
        // position 1 is the first entry after the header.
        return l.getChildAt(position - l.getFirstVisiblePosition());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String dialog() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Null when no dialog was made or the latest one has been dismissed, so an expected
        // message fails an assertEquals once its dialog is closed.
        return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : null;
    }

    /** Waits for a row's picture download to put a bitmap into the view. */
    private static void loaded(View row, int id) throws Exception {
        // Polls up to 50 times: the real 20 ms sleep lets the background download progress, and
        // idling the main looper runs the callback that sets the bitmap, about one second of real
        // waiting before the assertion fails.
        for (int i = 0; i < 50 && ((ImageView) row.findViewById(id)).getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(((ImageView) row.findViewById(id)).getDrawable());
    }

    private JSONObject newest(String table) throws Exception {
        // The last element of the table's JSON array, i.e. the row appended most recently; on an
        // empty table getJSONObject(-1) throws JSONException.
        return p.table(table).getJSONObject(p.table(table).length() - 1);
    }

    /** The phone's media store as far as the screens read it: every image row is the one file given. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself; photo() sets it before
         * registering the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the query, one row is returned: _ID gets 1 and every other requested column
            // the path, so a screen reading the file path column gets this file. A null projection
            // fails with NullPointerException.
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = projection[i].equals(MediaStore.Images.Media._ID) ? (Object) 1 : path;
            }
            c.addRow(row);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert yields null, and delete and update report no rows
            // changed.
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

    /**
     * Takes a photo with the camera (or picks one from the gallery) for a screen, in the given colour. The camera
     * writes its shot where the screen asks and leaves an older photo the newest of the picture store.
     */
    private static void photo(Activity a, String button, String color, boolean gallery) throws Exception {
        // Both permissions are granted up front so the screen's permission check passes and the
        // tap goes straight to the camera or gallery intent.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // For the gallery the file is named after the colour without "#", e.g. "#00ff00" becomes
        // 00ff00.jpg; for the camera a grey older.jpg is what the media store returns, so a screen
        // that read the store's newest image instead of its own output file would upload grey.
        File f = new File(a.getCacheDir(), (gallery ? color.substring(1) : "older") + ".jpg");
        Files.write(f.toPath(), Portal.picture(gallery ? color : "#808080"));
        Media.path = f.getPath();
        Robolectric.setupContentProvider(Media.class, "media");
        Host.tap(a, button);
        // The tap must have started an activity for result; if it started nothing this line throws
        // on .intent.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(gallery ? Intent.ACTION_PICK : MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
        if (!gallery) {
            Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertNotNull("the camera is not told where to write", out);
            // Only the last segment of the output URI is kept and placed at the storage root, as
            // photoForTheWebFormGoesBackToThePage does with image.jpg.
            File shot = new File(Environment.getExternalStorageDirectory(), out.getLastPathSegment());
            // The storage directory may not exist yet in a fresh test.
            shot.getParentFile().mkdirs();
            Files.write(shot.toPath(), Portal.picture(color));
        }
        // A camera result carries no data, so the screen must read the file it named in
        // EXTRA_OUTPUT; a gallery result carries the content URI that Media answers.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK,
                gallery ? new Intent().setData(Uri.parse("content://media/external/images/media/1")) : null);
        // Lets the screen's follow-up work on the main looper run before the caller continues.
        Host.idle();
    }

    /** Sets one of the date-time fields of a form through its picker, on the given day of 2030. */
    private static void pick(Activity a, String field, int month, int day, String ok) {
        // month is 1-based here while DatePicker takes 0-based months, hence month - 1: pick(form,
        // "et_start_time", 10, 3, "確定") sets 2030-10-03. The confirm label differs per field, "確定"
        // for the start and "確  定" with two spaces for the end and deadline.
        Host.tap(a, field);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.date_picker)).updateDate(2030, month - 1, day);
        Host.tap(a, ok);
    }

    // ---- the web group-buy board ----

    private static WebView web(Activity a) {
        return (WebView) a.findViewById(R.id.butler_newrec_wv);
    }

    private static String shown(Activity a) {
        // The last loaded URL includes the javascript: URLs the screen injects, which is how the
        // tests read what the bridge calls sent back to the page.
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    /** The page's bridge object "Android", called as the page's script would. */
    private static Myfare_butler_act_1cata_new.JsObject bridge(Activity a) {
        // The bridge is registered under the name "Android" and is the screen's JsObject type.
        return (Myfare_butler_act_1cata_new.JsObject) shadowOf(web(a)).getJavascriptInterface("Android");
    }

    static String fetch(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The "\\A" delimiter makes the whole body one token, so next() returns all of it; an
            // empty body throws NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void groupBuyBoardLoadsThePageAndHandsItTheResident() throws Exception {
        Activity a = ButlerRingTest.open(Host.login("a101", "pass101"), -30);
        String page = p.url + "/myfare_resident/teamgroup/tggoodstuff.html";
        assertEquals(page, shown(a));
        // Fetches the page directly to check that the portal serves the group-buy content the
        // WebView loads.
        assertTrue(fetch(page).contains("有機蔬菜箱"));
        // savedata injects a101's community id, iintid and custid into localStorage, then calls
        // getlist() at the end of the same URL.
        bridge(a).savedata();
        Host.idle();
        assertTrue(shown(a), shown(a).contains("localStorage.setItem('comid', '101');localStorage.setItem('iintid','5001');"
                + "localStorage.setItem('custid','C5001');"));
        assertTrue(shown(a).endsWith("getlist();"));
        // getAll hands the page custid C5001 under the name iintid, not the iintid 5001.
        bridge(a).getAll();
        Host.idle();
        assertTrue(shown(a), shown(a).contains("var iintid = 'C5001';"));
        // Returning true means the WebView does not load tel: links itself; the screen starts
        // ACTION_DIAL with the same number instead.
        assertTrue(shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), "tel:0922333444"));
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0922333444", dial.getDataString());
        bridge(a).backtolifebutler();
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(shadows = {WebPage.class, WebPage.Pdf.class})
    public void groupBuyOrderExportsAsPdfAndIsShared() throws Exception {
        Activity a = ButlerRingTest.open(Host.login("a101", "pass101"), -30);
        bridge(a).pdf("");
        Host.idle();
        // The file is expected under iHome/ in external storage, named by today's date as yyyyMMdd
        // followed by a fixed suffix.
        File pdf = new File(Environment.getExternalStorageDirectory(), "iHome/"
                + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "-幸福家園團購單.pdf");
        // Checks the "%PDF-" header rather than the layout.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "US-ASCII").startsWith("%PDF-"));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The screen wraps the ACTION_SEND intent in a chooser, so the send intent is read from
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        // After the export the page is told to show its pdf button again.
        assertTrue(shown(a).contains("$('#pdf_btn').show();"));
    }

    @Test
    public void photoForTheWebFormGoesBackToThePage() throws Exception {
        Activity a = ButlerRingTest.open(Host.login("a101", "pass101"), -30);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge(a).picCall();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The camera's file is written at the storage root as image.jpg before the result is
        // delivered, where the screen expects it.
        File f = new File(Environment.getExternalStorageDirectory(), "image.jpg");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), Portal.picture("#ff0000"));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Host.idle();
        // The picture comes back to the page as the string pic1 followed by a call to picBack().
        assertTrue(shown(a).startsWith("javascript:{var pic1 ='"));
        assertTrue(shown(a).endsWith("';picBack();}"));
    }

    @Test
    public void groupBuyMessagePageOpensFromItsMenuButton() throws Exception {
        // "團購訊息" on the home menu opens the message page directly, without the activities menu.
        Activity a = next(Host.login("a101", "pass101"), "團購訊息");
        String page = p.url + "/myfare_resident/teamgroup/tgmymessage.html";
        assertEquals(page, shown(a));
        assertTrue(fetch(page).contains("蔬菜箱週五下午到管理室取貨"));
        // Like getAll, getIintid sends custid C5001 to the page under the name iintid.
        bridge(a).getIintid();
        Host.idle();
        assertTrue(shown(a), shown(a).contains("var iintid = 'C5001';"));
    }

    // ---- the native group activities ----

    @Test
    public void categoryListShowsOthersOpenActivitiesAndEndedOnes() throws Exception {
        Activity list = category(menu(), "main_butler_art_btn1");
        assertEquals("吃喝團", text(list, R.id.main_butler_art_2cata_list_title_textView2));
        // a101's own 週末火鍋聚餐 is left out of the open list.
        assertEquals(Arrays.asList("夜市美食團"), column(list, R.id.main_butler_art_2cata_listview1, "title"));
        assertEquals(Arrays.asList("報名中"), column(list, R.id.main_butler_art_2cata_listview1, "stat"));
        assertEquals(Arrays.asList("端午粽子DIY"), column(list, R.id.main_butler_art_2cata_listview2, "title"));
    }

    @Test
    public void detailShowsTheActivityItsPhotosAndWhoJoined() throws Exception {
        // Logged in as b202, a101's 週末火鍋聚餐 is the first open entry of 吃喝團.
        Activity d = next(category(menu("b202", "pass202"), "main_butler_art_btn1"), "main_butler_art_2cata_listview1#1");
        assertEquals("週末火鍋聚餐", text(d, R.id.main_butler_ds_shopname));
        assertEquals("2030-06-01 18:00", text(d, R.id.main_butler_act_starttime));
        assertEquals("社區大門", text(d, R.id.main_butler_act_loc2));
        assertEquals("台北市信義區松仁路100號", text(d, R.id.main_butler_act_loc1));
        assertEquals("王小明", text(d, R.id.main_butler_act_startman));
        assertEquals("10", text(d, R.id.main_butler_act_maxpeople));
        assertEquals("3", text(d, R.id.main_butler_act_male));
        assertEquals(Arrays.asList("李美華", "陳大文"), column(d, R.id.main_butler_art_3detail_listview2, "jlist"));
        // For b202 the follow button shows and the member-list button does not.
        assertEquals(View.VISIBLE, d.findViewById(R.id.main_butler_hsr_place_imbtn10).getVisibility());
        assertEquals(View.INVISIBLE, d.findViewById(R.id.main_butler_act_joinlist).getVisibility());
        // Rows 1 and 2 of the photo list are the activity's two pictures, each loaded over the
        // network.
        loaded(row(d, R.id.main_butler_art_3detail_listview1, 1), R.id.main_repair_publist_list_detail_pic1);
        loaded(row(d, R.id.main_butler_art_3detail_listview1, 2), R.id.main_repair_publist_list_detail_pic1);
        // After loading, the screen reuses the activity name field for the status "-載入完畢-".
        assertEquals("-載入完畢-", text(d, R.id.main_butler_act_actname));
    }

    @Test
    public void followAddsTheActivityToMyFollowedList() throws Exception {
        Activity menu = menu();
        Activity d = next(category(menu, "main_butler_art_btn1"), "main_butler_art_2cata_listview1#1");
        Host.tap(d, "main_butler_hsr_place_imbtn10");
        Host.tap(d, "確定");
        // The first follow succeeds and, after OK, a101's name appears in the interest list.
        assertEquals("已經將活動加入興趣列表！", dialog());
        Host.tap(d, "OK");
        assertEquals(Arrays.asList("王小明"), column(d, R.id.main_butler_art_3detail_listview2, "jlist"));
        Host.tap(d, "main_butler_hsr_place_imbtn10");
        Host.tap(d, "確定");
        // A second follow of the same activity is refused by the portal.
        assertEquals("活動興趣列表加入失敗。", dialog());
        Activity followed = next(menu, "main_butler_art_btn3");
        // The followed list now holds the newly followed 夜市美食團 beside the already followed 陽明山健行.
        assertEquals(Arrays.asList("夜市美食團", "陽明山健行"), column(followed, R.id.main_butler_art_2cata_listview1, "title"));
    }

    @Test
    public void joinSignsUpAndShowsInMyJoinedList() throws Exception {
        Activity d = next(category(menu(), "main_butler_art_btn2"), "main_butler_art_2cata_listview1#1");
        assertEquals("陽明山健行", text(d, R.id.main_butler_ds_shopname));
        Host.tap(d, "main_butler_hsr_place_imbtn2");
        Activity join = next(d, "確定");
        // The join form's header shows a101's community and building, not the activity.
        assertEquals("幸福家園社區 –《A棟5F》", text(join, R.id.main_butler_act_actname));
        Host.type(join, "main_butler_act_name", "王小明");
        Host.type(join, "main_butler_act_stel", "0911222333");
        Host.type(join, "main_butler_act_people1", "1");
        Host.type(join, "main_butler_act_people4", "2");
        Host.tap(join, "main_butler_ds_finalcheck");
        Host.tap(join, "確定");
        // With people1 "1" and people4 "2", the three seats fit in what is left, so the join
        // succeeds.
        assertEquals("恭喜您，揪團活動加入成功！", dialog());
        Activity joined = next(join, "OK");
        assertTrue(join.isFinishing());
        // The form finishes with result code 2, and OK opens the joined list, which now holds
        // three activities.
        assertEquals(2, shadowOf(join).getResultCode());
        assertEquals(Arrays.asList("週末火鍋聚餐", "夜市美食團", "陽明山健行"), column(joined, R.id.main_butler_art_2cata_listview1, "title"));
        JSONObject m = newest("act_members");
        assertEquals("4", m.getString("o2_id"));
        // The count typed into main_butler_act_people4 is stored as young on the new act_members
        // row.
        assertEquals("2", m.getString("young"));
    }

    /** Opens the join form of the first open activity of a category. */
    private static Activity joinForm(Activity menu, String category) throws Exception {
        Activity d = next(category(menu, category), "main_butler_art_2cata_listview1#1");
        Host.tap(d, "main_butler_hsr_place_imbtn2");
        Activity join = next(d, "確定");
        Host.type(join, "main_butler_act_name", "王小明");
        Host.type(join, "main_butler_act_stel", "0911222333");
        return join;
    }

    /**
     * Every form here needs the final-check button and then its confirm dialog.
     */
    private static void send(Activity form) {
        Host.tap(form, "main_butler_ds_finalcheck");
        Host.tap(form, "確定");
    }

    @Test
    public void joinIsRefusedWithoutPeopleTwiceOrBeyondTheSeatsLeft() throws Exception {
        Activity menu = menu();
        Activity join = joinForm(menu, "main_butler_art_btn2");
        send(join);
        // With no people entered, nothing is sent.
        assertEquals("請輸入參加人數(報名者本人請一併算入)!", dialog());
        Host.tap(join, "確定");
        Host.type(join, "main_butler_act_people2", "9");
        send(join);
        // Asking for 9 people when only 1 seat is left is refused with the remaining count in the
        // message.
        assertEquals("尊貴的顧客您好，您的報名人數超過目前餘額1名，敬請您酌量參加人數！", dialog());
        Host.tap(join, "OK");
        Activity again = joinForm(menu, "main_butler_art_btn1");
        Host.type(again, "main_butler_act_people1", "1");
        send(again);
        // a101 already belongs to 週末火鍋聚餐 of 吃喝團, so the join is refused as a repeat.
        assertEquals("尊貴的顧客您好，很抱歉您已經有參加此活動，請勿重覆加入謝謝！", dialog());
        // None of the three refused attempts wrote a row.
        assertEquals(4, p.table("act_members").length());
    }

    @Test
    public void joiningAFullActivityLeadsBackToItsDetail() throws Exception {
        Activity join = joinForm(menu(), "main_butler_art_btn4");
        Host.type(join, "main_butler_act_people1", "1");
        send(join);
        assertEquals("尊貴的顧客您好，很抱歉本活動已經額滿，敬邀您參與其他活動或等待下次機會！", dialog());
        // For a full activity, OK leads back to its detail, which shows it full and disables the
        // join button.
        Activity d = next(join, "OK");
        assertEquals("有機蔬菜合購", text(d, R.id.main_butler_ds_shopname));
        assertEquals("---本活動已額滿---", text(d, R.id.main_butler_act_male));
        assertFalse(d.findViewById(R.id.main_butler_hsr_place_imbtn2).isEnabled());
    }

    @Test
    public void myCreatedListSplitsOpenAndEndedActivities() throws Exception {
        Activity list = next(menu(), "main_butler_art_btn2");
        // 我發起的活動 spans every category, so the header reads 全部類別; open and ended activities go to
        // separate lists.
        assertEquals("全部類別", text(list, R.id.main_butler_art_2cata_list_title_textView2));
        assertEquals(Arrays.asList("週末火鍋聚餐"), column(list, R.id.main_butler_art_2cata_listview1, "title"));
        assertEquals(Arrays.asList("春節團拜"), column(list, R.id.main_butler_art_2cata_listview2, "title"));
    }

    @Test
    public void followedListOpensTheDetailForJoining() throws Exception {
        Activity list = next(menu(), "main_butler_art_btn3");
        assertEquals(Arrays.asList("陽明山健行"), column(list, R.id.main_butler_art_2cata_listview1, "title"));
        Activity d = next(list, "main_butler_art_2cata_listview1#1");
        assertEquals("陽明山健行", text(d, R.id.main_butler_ds_shopname));
        // From the followed list the detail offers joining and hides the follow button.
        assertEquals(View.VISIBLE, d.findViewById(R.id.main_butler_hsr_place_imbtn2).getVisibility());
        assertEquals(View.INVISIBLE, d.findViewById(R.id.main_butler_hsr_place_imbtn10).getVisibility());
    }

    @Test
    public void unfollowRemovesTheActivityFromTheList() throws Exception {
        Activity list = next(menu(), "main_butler_art_btn3");
        Host.tap(list, "main_butler_hsr_place_imbtn2");
        // The unfollow screen opens through the menu button and its confirm dialog.
        Activity un = next(list, "確定");
        Host.tap(un, "main_butler_art_2cata_listview1#1");
        Host.tap(un, "確定");
        assertEquals("已成功退出陽明山健行揪團活動！", dialog());
        Host.tap(un, "OK");
        // Only the header remains after the removal: no Map rows, yet a count of 1.
        assertEquals(new ArrayList<String>(), column(un, R.id.main_butler_art_2cata_listview1, "title2"));
        assertEquals(1, ((ListView) un.findViewById(R.id.main_butler_art_2cata_listview1)).getCount());
        // The portal's interest row is gone as well.
        assertEquals(0, p.table("act_interests").length());
    }

    @Test
    public void joinedListHoldsMyOwnAndJoinedActivities() throws Exception {
        Activity list = next(menu(), "main_butler_art_btn4");
        // The joined list holds a101's own activity as well as the one a101 signed up for.
        assertEquals(Arrays.asList("週末火鍋聚餐", "夜市美食團"), column(list, R.id.main_butler_art_2cata_listview1, "title"));
        Activity d = next(list, "main_butler_art_2cata_listview1#2");
        assertEquals("夜市美食團", text(d, R.id.main_butler_ds_shopname));
        // For a joined activity the member-list button is shown.
        assertEquals(View.VISIBLE, d.findViewById(R.id.main_butler_act_joinlist).getVisibility());
    }

    @Test
    public void leaveDropsMySignUpButNotMyOwnActivity() throws Exception {
        Activity list = next(menu(), "main_butler_art_btn4");
        Host.tap(list, "main_butler_hsr_place_imbtn2");
        Activity leave = next(list, "確定");
        Host.tap(leave, "main_butler_art_2cata_listview1#1");
        // Leaving one's own activity is refused before anything is sent.
        assertEquals("尊貴的顧客，您無法退出自己建立的揪團活動!", dialog());
        Host.tap(leave, "確定");
        Host.tap(leave, "main_butler_art_2cata_listview1#2");
        Host.tap(leave, "確定");
        assertEquals("已成功退出夜市美食團揪團活動！", dialog());
        Host.tap(leave, "OK");
        assertEquals(Arrays.asList("週末火鍋聚餐"), column(leave, R.id.main_butler_art_2cata_listview1, "title2"));
        // Leaving removes only a101's sign-up row for activity 2.
        assertNull(p.first("act_members", "o2_id", "2", "iintid", "5001"));
    }

    /** Fills the new-activity form except what a test leaves out. */
    private static void fill(Activity form) {
        // The title keeps its inner space, which the later checks expect unchanged.
        Host.type(form, "main_butler_act_actname", "親子 烘焙課");
        Host.type(form, "main_butler_act_actloc", "交誼廳");
        Host.type(form, "main_butler_act_actloc2", "社區交誼廳二樓");
        Host.type(form, "main_butler_ass_content", "一起做餅乾");
        Host.type(form, "main_butler_act_cost", "250");
        Host.type(form, "main_butler_act_people", "6");
        Host.type(form, "main_butler_act_scell", "0911222333");
    }

    @Test
    public void newActivityWithPhotosShowsInMyListAndItsCategory() throws Exception {
        Activity menu = menu();
        Activity form = next(menu, "main_butler_art_btn5");
        fill(form);
        ((Spinner) form.findViewById(R.id.main_butler_hsr_choice_spin3)).setSelection(1);
        ((Spinner) form.findViewById(R.id.main_butler_hsr_choice_spin2)).setSelection(1);
        // Lets the spinners' selection callbacks run; index 1 on both is saved as type "1" and
        // open "1".
        Host.idle();
        pick(form, "et_start_time", 10, 3, "確定");
        pick(form, "et_end_time", 10, 3, "確  定");
        // The deadline 2030-10-01 lies before the start on 2030-10-03.
        pick(form, "et_deadline_time", 10, 1, "確  定");
        assertTrue(text(form, R.id.et_start_time).startsWith("2030-10-03 "));
        // Camera picture first, then gallery, so the saved pic field lists red then green.
        photo(form, "main_repair_publist_add_btnPic", "#ff0000", false);
        photo(form, "main_repair_publist_add_btnFile", "#00ff00", true);
        send(form);
        Activity back = Host.next(form);
        // A successful submit returns to the activities menu and finishes the form.
        assertTrue(back instanceof Myfare_butler_act_1cata);
        assertTrue(form.isFinishing());

        JSONObject a = newest("activities");
        assertEquals("親子 烘焙課", a.getString("title"));
        assertEquals("1", a.getString("type"));
        assertEquals("1", a.getString("open"));
        assertEquals("王小明", a.getString("m_name"));
        assertTrue(a.getString("over_date").startsWith("2030-10-01 "));
        // pic holds the uploaded file names separated by commas, in the order the photos were
        // taken; the files are stored under /o2_img/.
        String[] pics = a.getString("pic").split(",");
        assertEquals(2, pics.length);
        assertTrue(Arrays.equals(Portal.picture("#ff0000"), p.files.get("/o2_img/" + pics[0])));
        assertTrue(Arrays.equals(Portal.picture("#00ff00"), p.files.get("/o2_img/" + pics[1])));
        assertEquals(Arrays.asList("週末火鍋聚餐", "親子 烘焙課"), column(next(back, "main_butler_art_btn2"), R.id.main_butler_art_2cata_listview1, "title"));
        // b202 sees the new activity in category 2, while a101's own category list would leave it
        // out.
        Activity play = category(menu("b202", "pass202"), "main_butler_art_btn2");
        assertEquals(Arrays.asList("親子 烘焙課"), column(play, R.id.main_butler_art_2cata_listview1, "title"));
    }

    @Test
    public void newActivityChecksRefuseMissingFieldsAndAFailedUploadKeepsTheForm() throws Exception {
        Activity form = next(menu(), "main_butler_art_btn5");
        // The checks run one at a time, and each fires only once the fields before it are filled:
        // name, then phone, then description and locations, then people, then dates.
        send(form);
        assertEquals("請輸入活動名稱!", dialog());
        Host.tap(form, "確定");
        Host.type(form, "main_butler_act_actname", "烤肉");
        send(form);
        assertEquals("請輸入至少一組電話號碼方便與團員進行聯繫!", dialog());
        Host.tap(form, "確定");
        Host.type(form, "main_butler_act_stel", "0227001234");
        send(form);
        assertEquals("請輸活動簡介,集合地點,活動地點!", dialog());
        Host.tap(form, "確定");
        fill(form);
        Host.type(form, "main_butler_act_people", "2");
        send(form);
        // Fewer than three people is refused: 2 fails, and 3 passes on to the date check.
        assertEquals("尊貴的顧客，提醒您揪團活動報名人數至少要三人以上才能成行，感謝您。", dialog());
        Host.tap(form, "確定");
        Host.type(form, "main_butler_act_people", "3");
        send(form);
        assertEquals("尊貴的顧客，提醒您輸入日期，感謝您。", dialog());
        Host.tap(form, "確定");
        pick(form, "et_start_time", 10, 3, "確定");
        pick(form, "et_end_time", 10, 3, "確  定");
        pick(form, "et_deadline_time", 10, 1, "確  定");
        // Points the portal address at a port where nothing listens, so only the upload fails.
        MyfareStartup.location_str = "https://localhost:1";
        send(form);
        assertEquals("請檢查網路連線!", dialog());
        assertFalse(form.isFinishing());
        // The failed upload left the table at its 6 rows and kept the form open.
        assertEquals(6, p.table("activities").length());
    }

    /** The detail of my open activity 週末火鍋聚餐, from 我發起的活動. */
    private static Activity myDetail(Activity menu) throws Exception {
        return next(next(menu, "main_butler_art_btn2"), "main_butler_art_2cata_listview1#1");
    }

    @Test
    public void closingMyActivityMovesItToTheEndedList() throws Exception {
        Activity d = myDetail(menu());
        Host.tap(d, "main_butler_hsr_place_imbtn3");
        Host.tap(d, "確定");
        assertEquals("揪團活動已關閉！", dialog());
        Activity list = next(d, "OK");
        // Closing finishes the detail with result code 2 and returns to the list, where the
        // activity moves from the open list to the top of the ended one.
        assertEquals(2, shadowOf(d).getResultCode());
        assertEquals(new ArrayList<String>(), column(list, R.id.main_butler_art_2cata_listview1, "title"));
        assertEquals(Arrays.asList("週末火鍋聚餐", "春節團拜"), column(list, R.id.main_butler_art_2cata_listview2, "title"));
    }

    @Test
    public void editingMyActivityChangesItsDetail() throws Exception {
        Activity d = myDetail(menu());
        Activity edit = next(d, "main_butler_hsr_place_imbtn4");
        assertEquals("社區大門", text(edit, R.id.main_butler_act_actloc2));
        assertEquals("10", text(edit, R.id.main_butler_act_people));
        Host.type(edit, "main_butler_act_people", "8");
        send(edit);
        // The edit form refuses a people count below the current 10, e.g. 8.
        assertEquals("尊貴的顧客，提醒您人數不能小於當前設定人數。", dialog());
        Host.tap(edit, "確定");
        Host.type(edit, "main_butler_act_actloc2", "B棟 大廳");
        Host.type(edit, "main_butler_act_people", "12");
        pick(edit, "et_deadline_time", 5, 31, "確  定");
        send(edit);
        assertEquals("活動資料修改成功！", dialog());
        Activity shown = next(edit, "OK");
        // A successful edit finishes with result code 3, and OK shows the detail with the new
        // location, count and deadline.
        assertEquals(3, shadowOf(edit).getResultCode());
        assertEquals("B棟 大廳", text(shown, R.id.main_butler_act_loc2));
        assertEquals("12", text(shown, R.id.main_butler_act_maxpeople));
        assertTrue(text(shown, R.id.main_butler_act_overtime).startsWith("2030-05-31 "));
    }

    @Test
    public void memberListOpensAReadOnlyContactCard() throws Exception {
        Activity members = next(myDetail(menu()), "main_butler_act_joinlist");
        assertEquals(Arrays.asList("李美華", "陳大文"), column(members, R.id.main_butler_art_2cata_listview1, "name"));
        // people is each member's sign-up count: 李美華 2 and 陳大文 1.
        assertEquals(Arrays.asList("2", "1"), column(members, R.id.main_butler_art_2cata_listview1, "people"));
        assertEquals("幸福家園", text(row(members, R.id.main_butler_art_2cata_listview1, 1), R.id.main_butler_act_mcomname));
        Activity card = next(members, "main_butler_art_2cata_listview1#1");
        assertEquals("李美華", text(card, R.id.main_butler_act_contentman));
        assertEquals("0922333444", text(card, R.id.main_butler_act_stel));
        assertEquals("1", text(card, R.id.main_butler_act_female));
        // The organiser sees others' cards read-only, with the edit button hidden.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.main_butler_hsr_place_imbtn2).getVisibility());
    }

    /** My sign-up card in 夜市美食團 (joined, t3 "4"). */
    private static Activity myCard(Activity menu) throws Exception {
        Activity d = next(next(menu, "main_butler_art_btn4"), "main_butler_art_2cata_listview1#2");
        Activity members = next(d, "main_butler_act_joinlist");
        // Only the organiser's member list offers the delete menu.
        assertEquals(View.INVISIBLE, members.findViewById(R.id.main_butler_hsr_place_imbtn2).getVisibility());
        // The first entry of the member list is a101's own card.
        return next(members, "main_butler_art_2cata_listview1#1");
    }

    @Test
    public void changingMySignUpUpdatesItsCounts() throws Exception {
        Activity card = myCard(menu());
        assertEquals("王小明", text(card, R.id.main_butler_act_contentman));
        Activity fix = next(card, "main_butler_hsr_place_imbtn2");
        Host.type(fix, "main_butler_act_female", "1");
        Host.type(fix, "main_butler_act_stel", "0911000111");
        send(fix);
        assertEquals("恭喜您，報名資料修改成功！", dialog());
        Activity d = next(fix, "OK");
        // After the change the detail's count reads 3, and the act_members row holds the new
        // female count and phone.
        assertEquals("3", text(d, R.id.main_butler_act_male));
        JSONObject m = p.first("act_members", "o2_id", "2", "iintid", "5001");
        assertEquals("1", m.getString("female"));
        assertEquals("0911000111", m.getString("tel"));
    }

    @Test
    public void signUpChangeBeyondTheSeatsIsRefusedAndAFullOneLeadsToTheDetail() throws Exception {
        Activity fix = next(myCard(menu()), "main_butler_hsr_place_imbtn2");
        Host.type(fix, "main_butler_act_old", "5");
        send(fix);
        // 5 people in old exceeds the 1 seat left and is refused.
        assertEquals("尊貴的顧客您好，您的報名人數超過目前餘額1名，敬請您酌量參加人數！", dialog());
        Host.tap(fix, "OK");
        // Setting the activity's people to 2 on the portal makes it full before the next send.
        p.first("activities", "id", "2").put("people", "2");
        Host.type(fix, "main_butler_act_old", "1");
        send(fix);
        assertEquals("尊貴的顧客您好，很抱歉本活動已經額滿，敬邀您參與其他活動或等待下次機會！", dialog());
        Activity d = next(fix, "OK");
        assertEquals("夜市美食團", text(d, R.id.main_butler_ds_shopname));
        // Neither refusal changed the stored row: old is still "0".
        assertEquals("0", p.first("act_members", "o2_id", "2", "iintid", "5001").getString("old"));
    }

    @Test
    public void someoneElsesCardOffersNoEdit() throws Exception {
        // A neighbour whose id ends in b202's own (5002).
        p.first("act_members", "o2_id", "1", "iintid", "5003").put("iintid", "15002");
        Activity d = next(next(menu("b202", "pass202"), "main_butler_art_btn4"), "main_butler_art_2cata_listview1#1");
        assertEquals("週末火鍋聚餐", text(d, R.id.main_butler_ds_shopname));
        Activity members = next(d, "main_butler_act_joinlist");
        Activity other = next(members, "main_butler_art_2cata_listview1#2");
        assertEquals("陳大文", text(other, R.id.main_butler_act_contentman));
        // The card is not treated as b202's own, even though its iintid ends in b202's id.
        assertEquals(View.INVISIBLE, other.findViewById(R.id.main_butler_hsr_place_imbtn2).getVisibility());
    }

    /** The message board of 夜市美食團, which I joined (t3 "4"). */
    private static Activity board(Activity menu) throws Exception {
        Activity d = next(next(menu, "main_butler_art_btn4"), "main_butler_art_2cata_listview1#2");
        return next(d, "main_butler_act_msgbroad");
    }

    @Test
    public void messageBoardShowsPostsWithTheirPhotos() throws Exception {
        Activity b = board(menu());
        assertEquals("夜市美食團", text(b, R.id.main_butler_act_actname));
        View mine = row(b, R.id.main_butler_art_2cata_listview1, 1), theirs = row(b, R.id.main_butler_art_2cata_listview1, 2);
        assertEquals("王小明", text(mine, R.id.main_repair_publist_list_detail_textView1));
        assertEquals("我會帶小孩一起去", text(mine, R.id.main_repair_publist_list_detail_textView4));
        assertEquals("晚上七點大廳集合", text(theirs, R.id.main_repair_publist_list_detail_textView4));
        // Only one's own post shows the delete button; others' posts show neither delete nor
        // gallery.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.main_repair_publist_detail_list_btn2).getVisibility());
        assertEquals(View.INVISIBLE, theirs.findViewById(R.id.main_repair_publist_detail_list_btn2).getVisibility());
        assertEquals(View.INVISIBLE, theirs.findViewById(R.id.main_repair_publist_detail_list_btn1).getVisibility());
        loaded(mine, R.id.main_repair_publist_list_detail_pic1);
    }

    @Test
    public void postingAMessageWithTwoPhotosShowsItOnTheBoard() throws Exception {
        Activity b = board(menu());
        Activity add = next(b, "main_butler_hsr_place_imbtn2");
        // The board finishes when the add screen opens, and the add screen pre-fills a101's name.
        assertTrue(b.isFinishing());
        assertEquals("王小明", text(add, R.id.main_repair_publist_add_EditName));
        Host.tap(add, "main_repair_publist_add_btnOK");
        // An empty message is refused.
        assertEquals("請輸入留言內容!", dialog());
        Host.tap(add, "確定");
        Host.type(add, "main_repair_publist_add_EditContext", "我帶 飲料");
        photo(add, "main_repair_publist_add_btnPic", "#ff0000", false);
        photo(add, "main_repair_publist_add_btnFile", "#0000ff", true);
        Host.tap(add, "main_repair_publist_add_btnOK");
        Activity shown = Host.next(add);
        assertTrue(add.isFinishing());
        // The new post is row 3, after the board's two existing posts.
        View post = row(shown, R.id.main_butler_art_2cata_listview1, 3);
        assertEquals("王小明", text(post, R.id.main_repair_publist_list_detail_textView1));
        assertEquals("我帶 飲料", text(post, R.id.main_repair_publist_list_detail_textView4));
        loaded(post, R.id.main_repair_publist_list_detail_pic1);
        String[] pics = newest("shares").getString("pic").split(",");
        assertEquals(2, pics.length);
        assertTrue(Arrays.equals(Portal.picture("#ff0000"), p.files.get("/o2_img/" + pics[0])));
    }

    @Test
    public void organiserDeletesANeighboursMessage() throws Exception {
        Activity b = next(myDetail(menu()), "main_butler_act_msgbroad");
        View theirs = row(b, R.id.main_butler_art_2cata_listview1, 1);
        assertEquals("李美華", text(theirs, R.id.main_repair_publist_list_detail_textView1));
        // The organiser may delete a neighbour's post; Host.idle lets the delete and the reload
        // finish.
        theirs.findViewById(R.id.main_repair_publist_detail_list_btn2).performClick();
        Host.idle();
        assertEquals(new ArrayList<String>(), column(b, R.id.main_butler_art_2cata_listview1, "info"));
        // The post is marked del "1" on the portal rather than removed.
        assertEquals("1", p.first("shares", "id", "1").getString("del"));
    }

    @Test
    public void galleryShowsEachPhotoOfAMessage() throws Exception {
        Activity b = next(myDetail(menu()), "main_butler_act_msgbroad");
        // The gallery button of the first post opens one row per picture of that post.
        row(b, R.id.main_butler_art_2cata_listview1, 1).findViewById(R.id.main_repair_publist_detail_list_btn1).performClick();
        Activity g = Host.next(b);
        assertEquals(Arrays.asList("o2_SharePic_1_1.jpg", "o2_SharePic_1_2.jpg"), column(g, R.id.main_butler_art_2cata_listview1, "pic2"));
        loaded(row(g, R.id.main_butler_art_2cata_listview1, 1), R.id.main_repair_publist_list_detail_pic1);
        loaded(row(g, R.id.main_butler_art_2cata_listview1, 2), R.id.main_repair_publist_list_detail_pic1);
    }

    @Test
    public void removingAMemberDropsTheirSignUp() throws Exception {
        // The organiser's member list of 週末火鍋聚餐: its delete button, then the delete menu.
        Activity members = next(myDetail(menu()), "main_butler_act_joinlist");
        // The delete button shows only on the organiser's member list.
        assertEquals(View.VISIBLE, members.findViewById(R.id.main_butler_hsr_place_imbtn2).getVisibility());
        Host.tap(members, "main_butler_hsr_place_imbtn2");
        Activity del = next(members, "確定");
        assertEquals(Arrays.asList("李美華", "陳大文"), column(del, R.id.main_butler_art_2cata_listview1, "name"));
        Host.tap(del, "main_butler_art_2cata_listview1#2");
        Host.tap(del, "確定");
        Host.tap(del, "OK");
        // Removing 陳大文 leaves 李美華 in the list and deletes 陳大文's act_members row.
        assertEquals(Arrays.asList("李美華"), column(del, R.id.main_butler_art_2cata_listview1, "name"));
        assertNull(p.first("act_members", "o2_id", "1", "iintid", "5003"));
    }

    @Test
    public void refusedRemovalKeepsTheMemberList() throws Exception {
        Activity members = next(myDetail(menu()), "main_butler_act_joinlist");
        Host.tap(members, "main_butler_hsr_place_imbtn2");
        Activity del = next(members, "確定");
        Host.tap(del, "main_butler_art_2cata_listview1#2");
        // Removes 陳大文's row from the portal between the choice and the confirm, so the portal
        // refuses the removal.
        p.table("act_members").remove(1);   // 陳大文 has left meanwhile
        Host.tap(del, "確定");
        assertEquals("退團程序失敗。", dialog());
        // A refused removal leaves the shown list unchanged.
        assertEquals(Arrays.asList("李美華", "陳大文"), column(del, R.id.main_butler_art_2cata_listview1, "name"));
    }

    @Test
    public void listWithoutPortalShowsNetworkMessage() throws Exception {
        Activity menu = menu();
        // The menu is opened first while the portal is reachable; only the list load afterwards
        // meets the unreachable address.
        MyfareStartup.location_str = "https://localhost:1";
        Host.tap(menu, "main_butler_art_btn2");
        Host.next(menu);
        assertEquals("無法連線請確認網路連線!", dialog());
    }
}
