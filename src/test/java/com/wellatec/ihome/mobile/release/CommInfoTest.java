/*
 * Robolectric tests for the community documents list, the committee roster with one member's
 * detail, and the resident's notices. Each test reaches its screen through CommThreadsTest.comm or
 * through the login and the my-info page's JavaScript bridge, and reads rows with the helpers
 * imported from CommThreadsTest. Document taps are checked by the ACTION_VIEW Intent they start,
 * and ActTest.fetch confirms that the portal serves the content at that URL.
 */
package com.wellatec.ihome.mobile.release;

import static com.wellatec.ihome.mobile.release.CommThreadsTest.comm;
import static com.wellatec.ihome.mobile.release.CommThreadsTest.count;
import static com.wellatec.ihome.mobile.release.CommThreadsTest.row;
import static com.wellatec.ihome.mobile.release.CommThreadsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import portal.Portal;

/** Documents, the committee roster and the notices. */
@RunWith(RobolectricTestRunner.class)
public class CommInfoTest {

    /**
     * Set again before each test; its url is the base of the expected document links.
     */
    private Portal portal;

    @Before
    public void portal() throws Exception {
        portal = Host.portal();
    }

    /** The rows of the document list, laid out. */
    private static RecyclerView documents(Activity a) {
        RecyclerView list = (RecyclerView) Host.view(a, "main_comm_webdoc_listview1");
        // RecyclerView makes no child rows until it is measured and laid out, so without a fixed
        // 480 by 800 pass getChildCount would be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void documentsOfACategoryOpenInAViewer() throws Exception {
        Activity docs = comm("a101", "一般公告");
        assertEquals("一般公告", ((TextView) Host.view(docs, "main_comm_webdoc_title")).getText().toString());
        RecyclerView list = documents(docs);
        assertEquals(2, list.getChildCount());
        assertEquals("停水通知", text(list.getChildAt(0), R.id.main_comm_webdoc_list_textView2));
        assertEquals("無備註", text(list.getChildAt(1), R.id.main_comm_webdoc_list_textView3));
        // Tapping the first row must start an ACTION_VIEW intent whose URI points at the file on
        // the portal.
        list.getChildAt(0).performClick();
        Intent view = shadowOf(docs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(portal.url + "/web/doctype1/101/water_0510.pdf", view.getDataString());
        String doc = ActTest.fetch(view.getDataString());
        // Fetches the URL the app opened and checks that the portal really serves the document's
        // text there.
        assertTrue(doc, doc.contains("停水通知") && doc.contains("5/12 上午停水"));
    }

    @Test
    public void customRulesLinkShowsAndOpens() throws Exception {
        Activity docs = comm("a101", "管理規章");
        RecyclerView list = documents(docs);
        assertEquals(1, list.getChildCount());
        assertEquals("標準社區規約", text(list.getChildAt(0), R.id.main_comm_webdoc_list_textView2));
        list.getChildAt(0).performClick();
        // The rules category opens an HTML page under /web/rules rather than a file under
        // /web/doctype1.
        assertEquals(portal.url + "/web/rules/101.html", shadowOf(docs).getNextStartedActivity().getDataString());
        assertTrue(ActTest.fetch(portal.url + "/web/rules/101.html").contains("幸福家園社區規約"));
    }

    @Test
    public void rosterAndOneMember() throws Exception {
        Activity roster = comm("a101", "管理委員會");
        assertEquals("幸福家園-第12屆管理委員會", ((TextView) Host.view(roster, "main_butler_rec_info1")).getText().toString());
        assertEquals("任期：2024-01-01~2025-12-31", ((TextView) Host.view(roster, "main_butler_rec_info2")).getText().toString());
        assertEquals(2, count(roster, "main_butler_art_2cata_listview1"));
        View member = row(roster, "main_butler_art_2cata_listview1", 2);
        assertEquals("財務委員", text(member, R.id.main_butler_hsr_route_list_textView2));
        assertEquals("戶別：B棟2F", text(member, R.id.main_butler_hsr_route_list_textView5));
        assertEquals(" / 李美華", text(member, R.id.main_butler_hsr_route_list_textView6));
        // Compares pixels with Bitmap.sameAs, because the member's mark has no id or text to
        // assert on.
        Bitmap mark = ((BitmapDrawable) ((ImageView) member.findViewById(R.id.main_butler_ds_img1)).getDrawable()).getBitmap();
        assertTrue(mark.sameAs(BitmapFactory.decodeResource(roster.getResources(), R.drawable.off)));

        Host.tap(roster, "main_butler_art_2cata_listview1#1");
        Activity detail = Host.next(roster);
        assertEquals("主任委員", ((TextView) Host.view(detail, "main_comm_cmtlist_2detail_title")).getText().toString());
        assertEquals("wang@example.com", ((TextView) Host.view(detail, "main_comm_cmtlist_2detail_email")).getText().toString());
        assertEquals("第12屆管理委員會 任期：2024-01-01~2025-12-31", ((TextView) Host.view(detail, "main_comm_cmtlist_2detail_term")).getText().toString());
        Host.tap(detail, "main_comm_cmtlist_2detail_btnMenu");
        // The menu button on the detail screen is expected to finish the roster beneath it too.
        CommThreadsTest.back(roster, detail);
        assertTrue(roster.isFinishing());
    }

    @Test
    public void noticesForTheResidentAndEveryone() throws Exception {
        Activity home = Host.login("a101", "pass101");
        // The my-info page's 訊息公告 (Android.gotomessage) opens them.
        Host.tap(home, "我的資訊");
        Activity info = Host.next(home);
        // Calls the page's Android.gotomessage bridge method directly, as the page's 訊息公告 link
        // would.
        MyinfoQrTest.js(info.findViewById(R.id.webView1), "Android", "gotomessage");
        Activity notices = Host.next(info);
        // Two notices are expected: one for the resident's unit and one for everyone, and the
        // first row's fields are read in order.
        assertEquals(2, count(notices, "main_message_listview1"));
        View first = row(notices, "main_message_listview1", 0);
        assertEquals("包裹招領", text(first, R.id.main_message_list_textView1));
        assertEquals("2024-05-16 15:30:00", text(first, R.id.main_message_list_textView2));
        assertEquals("A棟5F 有一件包裹於管理中心待領。", text(first, R.id.main_message_list_textView3));
        assertEquals("消防演習", text(row(notices, "main_message_listview1", 1), R.id.main_message_list_textView1));
    }
}
