/*
 * Robolectric tests that drive the community screens: committee items, resident feedback threads
 * and the committee's own message thread. Each test logs in through Host, reaches a screen by
 * tapping labels or view ids, and checks list rows, dialogs and the rows the screens wrote into
 * the Portal fake. A screen started by a tap is picked up with Host.next. When a child form
 * finishes, back must hand its result to the parent before the parent's rows are read again,
 * because the parent's refreshed rows are only there after that hand-off. Two tests write the
 * staff identity straight into the MYFARE_MOBILE preferences instead of logging in.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;
import portal.Portal;

/** Committee items, resident feedback threads and the committee's message thread, from the community menu. */
@RunWith(RobolectricTestRunner.class)
public class CommThreadsTest {

    /**
     * Set before each test from Host.portal(); tests read stored rows from it to check what a
     * screen wrote, such as deleted flags and work-log entries.
     */
    private Portal portal;

    @Before
    public void portal() throws Exception {
        portal = Host.portal();
    }

    /** Logs in as account and opens the button label of the community menu. */
    static Activity comm(String account, String label) throws Exception {
        // The password is "pass" plus the account without its first letter, so "a101" logs in with
        // "pass101", the same pair the network test passes by hand.
        Activity home = Host.login(account, "pass" + account.substring(1));
        Host.tap(home, "社區服務");
        Activity comm = Host.next(home);
        Host.tap(comm, label);
        return Host.next(comm);
    }

    /** Row pos of a list, as laid out (a header counts as row 0). */
    static View row(Activity a, String list, int pos) {
        ListView v = (ListView) Host.view(a, list);
        // Robolectric does not lay out a ListView by itself; populateItems builds its child views
        // so getChildAt has children to return.
        shadowOf(v).populateItems();
        // getChildAt counts only laid-out children, so the adapter position is shifted by the
        // first visible one; with the list at its top, pos 1 is child 1, the first entry below the
        // header.
        return v.getChildAt(pos - v.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        // Fails with a ClassCastException if the id is not a TextView in that row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The rows of a list, its header left out. */
    static int count(Activity a, String list) {
        ListView v = (ListView) Host.view(a, list);
        // getCount includes header views, so a list showing one header and two entries counts 2.
        return v.getCount() - v.getHeaderViewsCount();
    }

    /** The child screen closes: the parent gets its result, as the system would hand it on. */
    static void back(Activity parent, Activity child) {
        // The child must already have called finish, for example after its OK button; otherwise
        // the test stops here.
        assertTrue(child.isFinishing());
        // Delivers the child's start intent, result code and result data to the parent's
        // onActivityResult, the step that lets the parent reload its list.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Runs the work queued by the result handling, so the reloaded rows are in place before
        // the caller reads them.
        Host.idle();
    }

    static String dialog() {
        // Reads the message of the most recently shown dialog, so it must come right after the
        // step that shows the dialog being checked.
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void committeeItemsListSearchAndOpen() throws Exception {
        Activity list = comm("a101", "委員交辦");
        assertEquals(2, count(list, "main_comm_agendum_listview1"));
        View first = row(list, "main_comm_agendum_listview1", 1);
        assertEquals("地下室排水檢查", text(first, R.id.main_comm_agendum_list_textView2));
        assertEquals("財務委員", text(first, R.id.main_comm_agendum_list_textView4));
        // The search text narrows the two items to the one whose title holds it.
        Host.type(list, "main_comm_agendum_searchText", "照明");
        Host.tap(list, "main_comm_agendum_btnSearch");
        assertEquals(1, count(list, "main_comm_agendum_listview1"));
        assertEquals("中庭照明改善", text(row(list, "main_comm_agendum_listview1", 1), R.id.main_comm_agendum_list_textView2));
        // After the search this matching item shows "1" in its fifth text field.
        assertEquals("1", text(row(list, "main_comm_agendum_listview1", 1), R.id.main_comm_agendum_list_textView5));

        // The #1 suffix taps adapter position 1, the first item under the header.
        Host.tap(list, "main_comm_agendum_listview1#1");
        Activity detail = Host.next(list);
        assertTrue(detail instanceof Myfare_comm_agendum_detail);
        // The detail screen is told which thread to load through the threadid extra.
        assertEquals("1001", detail.getIntent().getStringExtra("threadid"));
        // In the detail list, row 0 holds the item's opening post and row 1 its reply, whose third
        // field reads the reply marker.
        assertEquals("請管理中心更換中庭燈具", text(row(detail, "main_comm_msg_detail_listview1", 0), R.id.main_comm_msg_list_detail_textView4));
        assertEquals(" [ 回覆 ] ", text(row(detail, "main_comm_msg_detail_listview1", 1), R.id.main_comm_msg_list_detail_textView3));
    }

    @Test
    public void newCommitteeItemShowsInList() throws Exception {
        Activity list = comm("a101", "委員交辦");
        Host.tap(list, "button_new_age");
        Activity form = Host.next(list);
        Host.type(form, "main_comm_agendum_new_title", "健身房器材");
        Host.type(form, "main_comm_agendum_new_content", "跑步機需要維修");
        Host.tap(form, "main_comm_agendum_new_btnOK");
        // Without back the list would not reload; the new item then comes first, taking the count
        // from 2 to 3, with the logged-in member's role beside it.
        back(list, form);
        assertEquals(3, count(list, "main_comm_agendum_listview1"));
        View first = row(list, "main_comm_agendum_listview1", 1);
        assertEquals("健身房器材", text(first, R.id.main_comm_agendum_list_textView2));
        assertEquals("主任委員", text(first, R.id.main_comm_agendum_list_textView4));
    }

    @Test
    public void newThreadNeedsTitleAndText() throws Exception {
        // The form is opened on its own, without the list, since only its checks are tested.
        Activity form = Host.open(Myfare_comm_agendum_new_user.class);
        Host.tap(form, "main_comm_agendum_new_btnOK");
        // The title is checked before the content, so an empty form reports the title first.
        assertEquals("請輸入主題!", dialog());
        Host.type(form, "main_comm_agendum_new_title", "停車位");
        Host.tap(form, "main_comm_agendum_new_btnOK");
        assertEquals("請輸入內容!", dialog());
        // Neither refusal closes the form.
        assertFalse(form.isFinishing());
    }

    @Test
    public void feedbackListSearch() throws Exception {
        Activity list = comm("b202", "住戶反應");
        assertEquals(2, count(list, "main_comm_agendum_listview1"));
        assertEquals("A棟5F", text(row(list, "main_comm_agendum_listview1", 1), R.id.main_comm_agendum_list_textView4));
        // A key with a space goes out encoded.
        Host.type(list, "main_comm_agendum_searchText", "垃圾車 收運");
        Host.tap(list, "main_comm_agendum_btnSearch");
        assertEquals(1, count(list, "main_comm_agendum_listview1"));
        // The match keeps the space, showing the typed key reached the search intact.
        assertEquals("垃圾車 收運時間", text(row(list, "main_comm_agendum_listview1", 1), R.id.main_comm_agendum_list_textView2));
    }

    @Test
    public void listsOpenedFromTheCommunityMenuGoBackToIt() throws Exception {
        Activity list = comm("a101", "委員交辦");
        // The back key is sent straight to the activity; it must both finish the list and start
        // the community menu again.
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(list.isFinishing());
        assertTrue(Host.next(list) instanceof Myfare_comm);
    }

    @Test
    public void newFeedbackThreadShowsInList() throws Exception {
        Activity list = comm("b202", "住戶反應");
        Host.tap(list, "button_new_age");
        Activity form = Host.next(list);
        assertTrue(form instanceof Myfare_comm_agendum_new_user);
        Host.type(form, "main_comm_agendum_new_title", "停車場漏水");
        Host.type(form, "main_comm_agendum_new_content", "B2 車位上方漏水");
        Host.tap(form, "main_comm_agendum_new_btnOK");
        back(list, form);
        View first = row(list, "main_comm_agendum_listview1", 1);
        assertEquals("停車場漏水", text(first, R.id.main_comm_agendum_list_textView2));
        assertEquals("B棟2F", text(first, R.id.main_comm_agendum_list_textView4));
        // A newly created thread shows "0" in the fifth field, where the searched committee item
        // showed "1".
        assertEquals("0", text(first, R.id.main_comm_agendum_list_textView5));
    }

    /** The feedback list opens thread 2001: its opening post with photo, a reply, and not the deleted post. */
    private static Activity elevatorThread(String account) throws Exception {
        // Row 2 of the feedback list, not row 1, is the thread used by the elevator tests below.
        Activity list = comm(account, "住戶反應");
        Host.tap(list, "main_comm_agendum_listview1#2");
        return Host.next(list);
    }

    @Test
    public void feedbackThreadShowsPostsRepliesAndPhoto() throws Exception {
        Activity detail = elevatorThread("a101");
        // Two rows: the opening post and one reply; the deleted post of this thread is left out of
        // the list.
        assertEquals(2, count(detail, "main_comm_agendum_detail_listview1"));
        View post = row(detail, "main_comm_agendum_detail_listview1", 0);
        assertEquals("B棟2F 李美華", text(post, R.id.main_comm_agendum_list_detail_textView1));
        assertEquals("電梯異音", text(post, R.id.main_comm_agendum_list_detail_textView3));
        assertEquals("早上尖峰時段最明顯", text(post, R.id.main_comm_agendum_list_detail_textView5));
        // Lets the post's picture finish loading before its drawable is read.
        Host.idle();
        BitmapDrawable pic = (BitmapDrawable) ((ImageView) post.findViewById(R.id.main_comm_agendum_list_detail_pic3)).getDrawable();
        // The loaded picture is 160 pixels wide.
        assertEquals(160, pic.getBitmap().getWidth());
        View reply = row(detail, "main_comm_agendum_detail_listview1", 1);
        assertEquals(" [ 回覆 ] ", text(reply, R.id.main_comm_agendum_list_detail_textView3));
        assertEquals("已通知電梯保養廠商", text(reply, R.id.main_comm_agendum_list_detail_textView4));
        // A reply row leaves the fifth field empty, where the opening post shows its body.
        assertEquals("", text(reply, R.id.main_comm_agendum_list_detail_textView5));
    }

    @Test
    public void tappingAPostOfAFeedbackThreadShowsItsDialog() throws Exception {
        Activity detail = elevatorThread("a101");
        // Tapping the row itself, not one of its buttons, brings up the dialog.
        Host.tap(detail, "main_comm_agendum_detail_listview1#0");
        assertEquals("Dialogue Clicked!", dialog());
    }

    @Test
    public void firstReplyToFeedbackThreadShowsAfterReload() throws Exception {
        Activity list = comm("b202", "住戶反應");
        Host.tap(list, "main_comm_agendum_listview1#1");
        Activity detail = Host.next(list);
        // On a thread with no replies yet, the reply button of the opening post opens the
        // first-reply popup.
        row(detail, "main_comm_agendum_detail_listview1", 0).findViewById(R.id.main_comm_agendum_detail_list_btn1).performClick();
        Activity popup = Host.next(detail);
        assertTrue(popup instanceof Myfare_comm_agendum_popup_first_user);
        // The popup receives the access key through its intent.
        assertEquals("ak7", popup.getIntent().getStringExtra("accesskey"));
        Host.type(popup, "main_comm_agendum_popup_content", "同意，附議");
        Host.tap(popup, "main_comm_agendum_popup_btnOK");
        // The popup's result reloads the thread, so the new reply appears as row 1 and the count
        // becomes 2.
        back(detail, popup);
        assertEquals(2, count(detail, "main_comm_agendum_detail_listview1"));
        assertEquals("同意，附議", text(row(detail, "main_comm_agendum_detail_listview1", 1), R.id.main_comm_agendum_list_detail_textView4));

        // Once a thread has a reply, the reply button opens the plain reply form.
        row(detail, "main_comm_agendum_detail_listview1", 1).findViewById(R.id.main_comm_agendum_detail_list_btn1).performClick();
        // Compares the exact class, so a subclass such as the first-reply popup would not pass.
        assertEquals(Myfare_comm_agendum_popup_user.class, Host.next(detail).getClass());
    }

    @Test
    public void deleteOwnPostOnly() throws Exception {
        Activity detail = elevatorThread("a101");
        // The opening post belongs to another resident, so its delete button is disabled for a101,
        // while the reply in row 1 is its own.
        assertFalse(row(detail, "main_comm_agendum_detail_listview1", 0).findViewById(R.id.main_comm_agendum_detail_list_btn2).isEnabled());
        View own = row(detail, "main_comm_agendum_detail_listview1", 1).findViewById(R.id.main_comm_agendum_detail_list_btn2);
        assertTrue(own.isEnabled());
        own.performClick();
        // Lets the delete request and the list reload finish before counting.
        Host.idle();
        // The deleted reply drops out of the list, leaving only the opening post.
        assertEquals(1, count(detail, "main_comm_agendum_detail_listview1"));
        // The post stays in the store with deleted set to "1" rather than being removed, since
        // first still finds it.
        assertEquals("1", portal.first("comm_posts", "id", "5").getString("deleted"));
    }

    @Test
    public void staffTransfersThreadToWorkLog() throws Exception {
        // What the staff login (uident 1) leaves; no login of the first commit reaches it.
        getPrefs().edit().putString("uident", "1").putString("iintid", "m901").putString("username", "m901").commit();
        // transed "0" marks the thread as not yet transferred; the test below opens it with "1"
        // and gets no menu item.
        Activity detail = Host.open(Myfare_comm_agendum_detail_user.class, "threadid", "2001", "transed", "0");
        // RoboMenu collects whatever onCreateOptionsMenu adds, so items can be looked up by id
        // without a real action bar.
        RoboMenu menu = new RoboMenu(detail);
        detail.onCreateOptionsMenu(menu);
        assertEquals("轉拋工作日誌", menu.findItem(0).getTitle().toString());
        // Selecting the item sends the transfer; Host.idle lets the request and its answer finish
        // before the result is checked.
        detail.onOptionsItemSelected(menu.findItem(0));
        Host.idle();
        // The detail screen closes itself with result code 3.
        assertEquals(3, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
        // The thread is marked transferred in the store, which is what hides the menu item on a
        // later open.
        assertEquals("1", portal.first("comm_threads", "threadid", "2001").getString("transed"));
        // The work-log entry is found by an info text joining the list's name and the thread
        // title, and starts in state "0".
        JSONObject plan = portal.first("day_plan", "info", "住戶反應：電梯異音");
        assertEquals("101", plan.getString("comid"));
        assertEquals("0", plan.getString("state"));
    }

    @Test
    public void residentsAndTransferredThreadsHaveNoTransfer() throws Exception {
        Activity detail = elevatorThread("a101");
        RoboMenu menu = new RoboMenu(detail);
        detail.onCreateOptionsMenu(menu);
        // A resident login adds no transfer item at all.
        assertNull(menu.findItem(0));
        // With only the staff identity set and the thread already transferred, the item is still
        // left out.
        getPrefs().edit().putString("uident", "1").commit();
        detail = Host.open(Myfare_comm_agendum_detail_user.class, "threadid", "2001", "transed", "1");
        menu = new RoboMenu(detail);
        detail.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(0));
    }

    private static android.content.SharedPreferences getPrefs() {
        // The same MYFARE_MOBILE preferences file the forms themselves read, as the housekeeping
        // test also does through an activity.
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MYFARE_MOBILE", Context.MODE_PRIVATE);
    }

    @Test
    public void committeeThreadShowsDeletedPostsStruckThrough() throws Exception {
        Activity thread = comm("a101", "委員會訊息");
        // This menu entry skips any list and opens thread 101 directly.
        assertEquals("101", thread.getIntent().getStringExtra("threadid"));
        // Three rows, the deleted post included: unlike the feedback thread, this thread keeps
        // deleted posts in its list.
        assertEquals(3, count(thread, "main_comm_msg_detail_listview1"));
        View post = row(thread, "main_comm_msg_detail_listview1", 0);
        assertEquals("本屆第一次委員會議訂於四月十日", text(post, R.id.main_comm_msg_list_detail_textView4));
        Host.idle();
        assertNotNull(((ImageView) post.findViewById(R.id.main_comm_msg_list_detail_pic3)).getDrawable());
        TextView gone = row(thread, "main_comm_msg_detail_listview1", 2).findViewById(R.id.main_comm_msg_list_detail_textView4);
        // The deleted post is shown with the strike-through paint flag set on its text.
        assertTrue((gone.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Its reply button is disabled as well.
        assertFalse(row(thread, "main_comm_msg_detail_listview1", 2).findViewById(R.id.main_comm_msg_detail_list_btn1).isEnabled());
    }

    @Test
    public void tappingAPostOfTheCommitteeThreadShowsItsDialog() throws Exception {
        Activity thread = comm("a101", "委員會訊息");
        Host.tap(thread, "main_comm_msg_detail_listview1#0");
        assertEquals("Dialogue Clicked!", dialog());
    }

    @Test
    public void replyInCommitteeThread() throws Exception {
        Activity thread = comm("a101", "委員會訊息");
        // Any post's reply button opens the popup; here the one on row 1.
        row(thread, "main_comm_msg_detail_listview1", 1).findViewById(R.id.main_comm_msg_detail_list_btn1).performClick();
        Activity popup = Host.next(thread);
        assertTrue(popup instanceof Myfare_comm_msg_popup);
        Host.type(popup, "main_comm_agendum_popup_content", "請準備會議資料");
        Host.tap(popup, "main_comm_agendum_popup_btnOK");
        back(thread, popup);
        // The reply is appended, taking the count from 3 to 4 and landing in row 3, with the
        // logged-in resident's address and name as author.
        assertEquals(4, count(thread, "main_comm_msg_detail_listview1"));
        View reply = row(thread, "main_comm_msg_detail_listview1", 3);
        assertEquals("A棟5F 王小明", text(reply, R.id.main_comm_msg_list_detail_textView1));
        assertEquals("請準備會議資料", text(reply, R.id.main_comm_msg_list_detail_textView4));
    }

    @Test
    public void deleteEditablePostInCommitteeThread() throws Exception {
        // For b202 the post in row 0 cannot be deleted, while the one in row 1 can.
        Activity thread = comm("b202", "委員會訊息");
        assertFalse(row(thread, "main_comm_msg_detail_listview1", 0).findViewById(R.id.main_comm_msg_detail_list_btn2).isEnabled());
        row(thread, "main_comm_msg_detail_listview1", 1).findViewById(R.id.main_comm_msg_detail_list_btn2).performClick();
        Host.idle();
        // The count stays at 3 because the deleted post remains, struck through.
        assertEquals(3, count(thread, "main_comm_msg_detail_listview1"));
        TextView gone = row(thread, "main_comm_msg_detail_listview1", 1).findViewById(R.id.main_comm_msg_list_detail_textView4);
        assertTrue((gone.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // In the store the post is flagged deleted rather than removed.
        assertEquals("1", portal.first("comm_posts", "id", "9").getString("deleted"));
    }

    @Test
    public void unreachablePortalShowsNetworkDialog() throws Exception {
        // Logs in and opens the community menu before the address is changed, so those steps are
        // not affected.
        Activity home = Host.login("a101", "pass101");
        Host.tap(home, "社區服務");
        Activity comm = Host.next(home);
        // Points the address at localhost port 1, where no connection is expected, so the feedback
        // list's request fails.
        MyfareStartup.location_str = "https://localhost:1";
        Host.tap(comm, "住戶反應");
        Host.next(comm);
        // A failed connection is reported with the network dialog.
        assertEquals("無法連線請確認網路連線!", dialog());
    }
}
