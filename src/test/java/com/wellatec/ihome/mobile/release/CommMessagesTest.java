/*
 * Robolectric tests for the message service: the conversation list, joining and leaving the
 * community's group conversation, reading and sending messages, and starting a message to a chosen
 * staff member. conversations() logs in and reaches the list through the my-info page's JavaScript
 * bridge. Tests check rows through CommThreadsTest's helpers and read the portal's pushmsg and
 * group_members tables to confirm what a send, join or leave stored. Opening the list again after
 * a change shows what the screen reloads from the portal.
 */
package com.wellatec.ihome.mobile.release;

import static com.wellatec.ihome.mobile.release.CommThreadsTest.count;
import static com.wellatec.ihome.mobile.release.CommThreadsTest.dialog;
import static com.wellatec.ihome.mobile.release.CommThreadsTest.row;
import static com.wellatec.ihome.mobile.release.CommThreadsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;
import portal.Portal;

/** The message service: conversations with the staff, the community's group conversation, a new message. */
@RunWith(RobolectricTestRunner.class)
public class CommMessagesTest {

    private Portal portal;

    @Before
    public void portal() throws Exception {
        portal = Host.portal();
    }

    private static Activity conversations(String account) throws Exception {
        // Derives the password from the account: "a101" gives "pass101" and "b202" gives
        // "pass202".
        Activity home = Host.login(account, "pass" + account.substring(1));
        // The my-info page's 簡訊服務 (Android.gotosms) opens them.
        Host.tap(home, "我的資訊");
        Activity info = Host.next(home);
        // Invokes the page's Android.gotosms bridge method, as the 簡訊服務 link would.
        MyinfoQrTest.js(info.findViewById(R.id.webView1), "Android", "gotosms");
        return Host.next(info);
    }

    /** The side a message bubble sits on. */
    private static int side(View row) {
        // Reads the gravity from the bubble layout's LinearLayout params, which is how the list
        // puts messages on the START or END side.
        return ((LinearLayout.LayoutParams) row.findViewById(R.id.main_pushmsgdetail_list_detail_layout).getLayoutParams()).gravity;
    }

    @Test
    public void conversationsWithTheGroupFirst() throws Exception {
        Activity list = conversations("a101");
        assertEquals(2, count(list, "main_pushmsg_listview1"));
        View group = row(list, "main_pushmsg_listview1", 0);
        assertEquals("幸福家園管理委員會", text(group, R.id.main_pushmsg_list_textView1));
        // a101 has not joined the group yet, so the group row shows this prompt instead of a last
        // message.
        assertEquals("您尚未加入對話", text(group, R.id.main_pushmsg_list_textView3));
        View staff = row(list, "main_pushmsg_listview1", 1);
        assertEquals("陳志明", text(staff, R.id.main_pushmsg_list_textView1));
        assertEquals("2024-05-08 10:30:00", text(staff, R.id.main_pushmsg_list_textView2));
        assertEquals("每天早上八點開放", text(staff, R.id.main_pushmsg_list_textView3));
    }

    @Test
    public void joinTheGroupConversation() throws Exception {
        Activity list = conversations("a101");
        Host.tap(list, "main_pushmsg_listview1#0");
        assertEquals("加入群組?", dialog());
        // Answering 是 stores a group_members row for the unit and finishes the list.
        Host.tap(list, "是");
        assertTrue(list.isFinishing());
        assertNotNull(portal.first("group_members", "comid", "101", "hid", "A棟5F"));
        list = conversations("a101");
        // The list is opened again so that the group row reloads; it now shows the group's latest
        // message.
        assertEquals("大家好，歡迎加入社區群組", text(row(list, "main_pushmsg_listview1", 0), R.id.main_pushmsg_list_textView3));
    }

    @Test
    public void readOneConversation() throws Exception {
        Activity list = conversations("a101");
        Host.tap(list, "main_pushmsg_listview1#1");
        Activity talk = Host.next(list);
        assertEquals("簡訊服務 陳志明", talk.getTitle().toString());
        // The button that is shown for the group conversation stays hidden in a one-to-one
        // conversation.
        assertFalse(Host.view(talk, "main_pushmsgdetail_bt1").isShown());
        assertEquals(2, count(talk, "main_pushmsgdetail_listview1"));
        View mine = row(talk, "main_pushmsgdetail_listview1", 0);
        assertEquals("請問公設何時開放?", text(mine, R.id.main_pushmsgdetail_list_textView1));
        // The first message sits at START and the second at END.
        assertEquals(Gravity.START, side(mine));
        assertEquals(Gravity.END, side(row(talk, "main_pushmsgdetail_listview1", 1)));
    }

    @Test
    public void sendInAConversation() throws Exception {
        Activity list = conversations("a101");
        Host.tap(list, "main_pushmsg_listview1#1");
        Activity talk = Host.next(list);
        Host.tap(talk, "main_pushmsgdetail_btnSend");
        // An empty input is rejected with a dialog before anything is sent.
        assertEquals("請輸入訊息內容!", dialog());
        Host.type(talk, "main_pushmsgdetail_inputtext", "游泳池也是嗎?");
        Host.tap(talk, "main_pushmsgdetail_btnSend");
        assertEquals(3, count(talk, "main_pushmsgdetail_listview1"));
        assertEquals("游泳池也是嗎?", text(row(talk, "main_pushmsgdetail_listview1", 2), R.id.main_pushmsgdetail_list_textView1));
        // After a send the new message is appended, the input is cleared, and the portal row is
        // addressed to the conversation's id m901.
        assertEquals("", ((TextView) Host.view(talk, "main_pushmsgdetail_inputtext")).getText().toString());
        assertEquals("m901", portal.first("pushmsg", "context", "游泳池也是嗎?").getString("t"));
    }

    @Test
    public void sendToAnUnknownRecipientFails() throws Exception {
        Host.login("a101", "pass101");
        // Opens the conversation screen directly for m999, a recipient the portal does not know,
        // so sending fails.
        Activity talk = Host.open(Myfare_pushmsgdetail.class, "sid", "m999", "ft", "1", "idx", "1", "f", "?", "cmc_title", "幸福家園管理委員會", "xiintid", "5001");
        Host.type(talk, "main_pushmsgdetail_inputtext", "在嗎?");
        Host.tap(talk, "main_pushmsgdetail_btnSend");
        assertEquals("無法送出簡訊，請檢查網路是否連線", dialog());
        assertNull(portal.first("pushmsg", "context", "在嗎?"));
    }

    @Test
    public void groupConversationSendAndLeave() throws Exception {
        Activity list = conversations("b202");
        // b202 is already in the group, so the list shows the group's last message and opens it
        // without the join prompt.
        assertEquals("大家好，歡迎加入社區群組", text(row(list, "main_pushmsg_listview1", 0), R.id.main_pushmsg_list_textView3));
        Host.tap(list, "main_pushmsg_listview1#0");
        Activity group = Host.next(list);
        assertTrue(Host.view(group, "main_pushmsgdetail_bt1").isShown());
        Host.type(group, "main_pushmsgdetail_inputtext", "週末有市集");
        Host.tap(group, "main_pushmsgdetail_btnSend");
        assertEquals(2, count(group, "main_pushmsgdetail_listview1"));
        View said = row(group, "main_pushmsgdetail_listview1", 1);
        // Group messages show the sender's name in textView0 above the text.
        assertEquals("李美華", text(said, R.id.main_pushmsgdetail_list_textView0));
        assertEquals("週末有市集", text(said, R.id.main_pushmsgdetail_list_textView1));

        Host.tap(group, "退出群組");
        // Leaving removes the unit's group_members row and clears the shown messages.
        assertNull(portal.first("group_members", "hid", "B棟2F"));
        assertEquals(0, count(group, "main_pushmsgdetail_listview1"));
    }

    @Test
    public void newMessageToAPickedRecipient() throws Exception {
        Activity list = conversations("a101");
        Host.tap(list, "button_new_msg");
        Activity pick = Host.next(list);
        assertEquals(2, count(pick, "main_pushmsgdetailadd_listview1"));
        View lin = row(pick, "main_pushmsgdetailadd_listview1", 1);
        assertEquals("總幹事", text(lin, R.id.main_pushmsgdetailadd_list_textView1));
        assertEquals("林淑芬", text(lin, R.id.main_pushmsgdetailadd_list_textView2));
        Host.tap(pick, "main_pushmsgdetailadd_listview1#1");
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TextView) ask.findViewById(R.id.show_edit1)).setText("請問包裹可以代收嗎?");
        Host.tap(pick, "確定");
        assertTrue(pick.isFinishing());

        list = conversations("a101");
        // The new conversation adds a third row at index 1, after the group row.
        assertEquals(3, count(list, "main_pushmsg_listview1"));
        assertEquals("林淑芬", text(row(list, "main_pushmsg_listview1", 1), R.id.main_pushmsg_list_textView1));
        Host.tap(list, "main_pushmsg_listview1#1");
        Activity talk = Host.next(list);
        assertEquals(1, count(talk, "main_pushmsgdetail_listview1"));
        assertEquals("請問包裹可以代收嗎?", text(row(talk, "main_pushmsgdetail_listview1", 0), R.id.main_pushmsgdetail_list_textView1));
    }
}
