/*
 * Checks the household video message screens: the list opened from the home menu, playback of a
 * tapped message, and deletion from a separate screen. Each test logs in, reaches its screen
 * through Host taps, and reads it back as text with Host.screen, whose dialog lines are matched
 * word for word. Deletions are checked on screen and in the portal's videos table, which is
 * fetched before every test. One test removes a table row after the delete screen has loaded, to
 * force the failure path.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import host.Host;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class VideoMessageTest {

    private Portal p;

    @Before
    public void portal() throws Exception {
        p = Host.portal();
    }

    /** The video message list that the home menu's 影音留言 button opens. */
    private Activity list() throws Exception {
        Activity home = Host.login("a101", "pass101");
        // The home menu button is found by its label.
        Host.tap(home, "影音留言");
        return Host.next(home);
    }

    private Activity deleteScreen() throws Exception {
        Activity list = list();
        // The delete screen is reached from the list through this image button, not from the home
        // menu.
        Host.tap(list, "main_butler_hsr_place_imbtn2");
        return Host.next(list);
    }

    @Test
    public void listsTheHouseholdsVideoMessages() throws Exception {
        String shown = Host.screen(list());
        // Row #1 must exist and no row #3 may appear, and the excluded remark must be absent.
        assertTrue(shown, shown.contains("#1] {") && shown.contains("remark=媽媽的留言") && shown.contains("remark=快遞到了"));
        assertTrue(shown, !shown.contains("#3]") && !shown.contains("生日快樂"));
    }

    @Test
    public void playsTheTappedMessage() throws Exception {
        Activity list = list();
        Host.tap(list, "main_butler_art_2cata_listview1#1");
        Activity player = Host.next(list);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.VideoView));
        // Only the end of the path is checked, so the start of the URI may vary; playback must
        // already be in the START state.
        assertTrue(video.getVideoURIString(), video.getVideoURIString().endsWith("/iintid_mov/msg301.mp4"));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void deletesTheTappedMessageAfterConfirming() throws Exception {
        Activity del = deleteScreen();
        Host.tap(del, "main_butler_art_2cata_listview1#1");
        // Tapping a row only asks; nothing is deleted until 確定 is tapped.
        assertTrue(Host.screen(del).contains("dialog: 系統提示 / 是否要刪除媽媽的留言之影音留言?"));
        Host.tap(del, "確定");
        assertTrue(Host.screen(del).contains("dialog: 系統提示: / 媽媽的留言影音留言已刪除！"));
        Host.tap(del, "OK");
        String shown = Host.screen(del);
        // After OK the list is shown again without the deleted message.
        assertTrue(shown, shown.contains("#1] {") && shown.contains("快遞到了") && !shown.contains("媽媽的留言"));
        // The portal row is gone as well.
        assertNull(p.first("videos", "seqid", "301"));
    }

    @Test
    public void deletingAMessageAlreadyGoneReportsTheFailure() throws Exception {
        Activity del = deleteScreen();
        // Changes the table after the screen has loaded its list, so the list still shows a
        // message whose confirmed delete then fails.
        p.table("videos").remove(0);
        Host.tap(del, "main_butler_art_2cata_listview1#1");
        Host.tap(del, "確定");
        assertTrue(Host.screen(del).contains("dialog: 系統提示 / 刪除失敗。"));
        // The second 確定 dismisses the failure dialog, and the screen still takes taps: row #2 then
        // asks for its own confirmation.
        Host.tap(del, "確定");
        Host.tap(del, "main_butler_art_2cata_listview1#2");
        assertTrue(Host.screen(del).contains("dialog: 系統提示 / 是否要刪除快遞到了之影音留言?"));
    }
}
