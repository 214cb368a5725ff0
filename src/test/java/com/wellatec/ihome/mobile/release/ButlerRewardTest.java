/*
 * Checks the reward screens behind the butler ring's sector at -60 degrees: invoice winning
 * numbers and three lottery games, each with a latest screen and an earlier-period or history
 * screen. reward() logs in, opens that sector through ButlerRingTest.open and taps one of btn1 to
 * btn4. texts() joins chosen numbered TextViews so that one assertion checks several fields in
 * order. history() takes the activity that the history button started and reads its rows past the
 * header.
 */
package com.wellatec.ihome.mobile.release;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class ButlerRewardTest {

    @Before
    public void portal() throws Exception {
        // Only the setup matters here; the returned fixture is not kept, because these tests only
        // read screens.
        Host.portal();
    }

    /** Home menu, the butler ring's 發票與樂透 sector, then one of the reward menu's buttons. */
    private static Activity reward(String button) throws Exception {
        // -60 degrees is the reward sector in ButlerRingTest's sector table.
        Activity menu = ButlerRingTest.open(Host.login("a101", "pass101"), -60);
        Host.tap(menu, button);
        return Host.next(menu);
    }

    /** The texts of the views main_butler_reward_X_textViewN for the given N, joined by spaces. */
    private static String texts(Activity a, String prefix, int... n) {
        StringBuilder out = new StringBuilder();
        for (int i : n) {
            // No space goes before a value whose number equals the first one given. So texts(a, p,
            // 5, 6) gives "A B", and a later repeat of the first number would be joined with no
            // space.
            out.append(i == n[0] ? "" : " ").append(((TextView) Host.view(a, prefix + i)).getText());
        }
        return out.toString();
    }

    /** The history rows as their SL_term and SL_no1 keys, after the header. */
    private static String history(Activity draw, String game) throws Exception {
        // Call this right after tapping the history button, since it reads the activity that tap
        // started.
        Activity h = Host.next(draw);
        ListView lv = (ListView) Host.view(h, "main_butler_reward_" + game + "_history_listview1");
        StringBuilder out = new StringBuilder();
        // Starts at 1 to skip the header, and each row adds "term no1;", so one earlier draw gives
        // "114000099 06;".
        for (int i = 1; i < lv.getAdapter().getCount(); i++) {
            @SuppressWarnings("unchecked")
            Map<String, String> row = (Map<String, String>) lv.getItemAtPosition(i);
            out.append(row.get("SL_term")).append(' ').append(row.get("SL_no1")).append(';');
        }
        return out.toString();
    }

    @Test
    public void invoiceShowsTheLatestPeriod() throws Exception {
        Activity bill = reward("main_butler_reward_btn1");
        String b = "main_butler_reward_bill_textView";
        assertEquals("114年09-10月 統一發票中獎號碼", texts(bill, b, 2));
        assertEquals("87164325 1,000萬元 30962817 200萬元", texts(bill, b, 5, 6, 8, 9));
        assertEquals("52047119 20萬元 4萬元 2百元", texts(bill, b, 11, 12, 15, 27));
        assertEquals("08173654 66281093", texts(bill, "firstprize", 1, 2));
        assertEquals("415、927 2百元 領獎期間自114年12月6日起至115年3月5日止", texts(bill, b, 29, 30, 31));
    }

    @Test
    public void invoiceButtonShowsTheEarlierPeriod() throws Exception {
        Activity bill = reward("main_butler_reward_btn1");
        Host.tap(bill, "main_butler_reward_bill_imbtn1");
        Activity earlier = Host.next(bill);
        assertEquals("114年07-08月 統一發票中獎號碼 21436587 19375024", texts(earlier, "main_butler_reward_bill_textView", 2, 5, 11));
        // The earlier period has only one first-prize number, so firstprize2 is empty and the
        // joined string ends in the separating space.
        assertEquals("60428817 ", texts(earlier, "firstprize", 1, 2));
        // The earlier-period screen hides its own earlier-period button.
        assertEquals(View.GONE, Host.view(earlier, "main_butler_reward_bill_imbtn1").getVisibility());
    }

    @Test
    public void superLottoShowsTheLatestDraw() throws Exception {
        Activity draw = reward("main_butler_reward_btn2");
        assertEquals("114000100 2025/12/11 02 10 15 26 32 38 03",
                texts(draw, "main_butler_reward_superlotto_textView", 2, 4, 7, 8, 9, 10, 11, 12, 13));
    }

    @Test
    public void superLottoHistoryListsTheEarlierDraws() throws Exception {
        Activity draw = reward("main_butler_reward_btn2");
        Host.tap(draw, "main_butler_reward_superlotto_imbtn1");
        assertEquals("114000099 06;", history(draw, "superlotto"));
    }

    @Test
    public void lottoShowsTheLatestDraw() throws Exception {
        Activity draw = reward("main_butler_reward_btn3");
        assertEquals("114000131 2025/12/12 01 09 16 28 37 44 22",
                texts(draw, "main_butler_reward_lotto_textView", 2, 4, 7, 8, 9, 10, 11, 12, 13));
    }

    @Test
    public void lottoHistoryListsTheEarlierDraws() throws Exception {
        Activity draw = reward("main_butler_reward_btn3");
        Host.tap(draw, "main_butler_reward_lotto_imbtn1");
        assertEquals("114000130 04;", history(draw, "lotto"));
    }

    @Test
    public void dailyCashShowsTheLatestDraw() throws Exception {
        Activity draw = reward("main_butler_reward_btn4");
        assertEquals("114000300 2025/12/15 02 14 17 25 33",
                texts(draw, "main_butler_reward_dailycash_textView", 2, 4, 7, 8, 9, 10, 11));
    }

    @Test
    public void dailyCashHistoryListsTheEarlierDrawsNewestFirst() throws Exception {
        Activity draw = reward("main_butler_reward_btn4");
        Host.tap(draw, "main_butler_reward_dailycash_imbtn1");
        // Two earlier draws, listed newest term first.
        assertEquals("114000299 05;114000298 03;", history(draw, "dailycash"));
    }
}
