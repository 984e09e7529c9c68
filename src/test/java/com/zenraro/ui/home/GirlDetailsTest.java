/*
 * Exercises the host detail screen, opened from host 10002's card on the hot page. It covers the
 * profile fields, the banner's pinned video and the video grid, following and unfollowing against
 * the server's fan count, chat, report, and the buttons hidden on one's own detail. The helper
 * `lily` logs a seed user in, opens the card, and waits until the detail reply is applied. The
 * second test checks how the call button uses the caller's coin balance. It sets the balance low
 * on the shared store under the server's lock and restores it in a finally block.
 */
package com.zenraro.ui.home;

import static com.zenraro.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenraro.ApiTestSupport;
import com.zenraro.R;
import com.zenraro.dialog.NeedRechargeDialog;
import com.zenraro.fashion.ChatActivity;
import com.zenraro.model.User;
import com.zenraro.ui.FashionFaceChatActivity;
import com.zenraro.ui.GirlDetailsActivity;
import com.zenraro.ui.MainActivity;
import com.zenraro.ui.PlayVideoActivity;
import com.zenraro.ui.RechargeActivity;
import com.zenraro.ui.ReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import apiserver.TestStore;

@RunWith(RobolectricTestRunner.class)
public class GirlDetailsTest {

    private static String text(GirlDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lily's detail, opened from her card on the hot page as user uid sees it. */
    private static GirlDetailsActivity lily(String uid) throws Exception {
        MainActivity main = Home.main(uid);
        ListView hot = Home.page(main, 0).getView().findViewById(R.id.listView);
        waitFor(() -> hot.getCount() == 2);
        // Row 1 holds the first two hosts. Its first card, layout, is host 10002, while layout2 is
        // 10003.
        hot.getAdapter().getView(1, null, hot).findViewById(R.id.layout).performClick();
        GirlDetailsActivity detail = Home.open(ApiTestSupport.next(main));
        // The nick appears only after the detail reply, so later checks of the profile do not race
        // the load.
        waitFor(() -> "Lily".equals(text(detail, R.id.tv_nick)));
        return detail;
    }

    @Test
    public void hostDetailShowsTheProfileFollowsAndOpensVideoChatAndReport() throws Exception {
        ApiServer s = Home.server();
        GirlDetailsActivity detail = lily("10001");
        LinearLayout tags = detail.findViewById(R.id.tag_container);
        assertEquals(2, tags.getChildCount());
        assertEquals("Lively", ((TextView) tags.getChildAt(1)).getText().toString());
        // The 10 shown here is the same per-minute rate the call test divides the balance by.
        assertEquals("10", text(detail, R.id.tv_current_jinbi));
        assertEquals("Dancer", text(detail, R.id.tv_occupation));
        assertEquals("四川 成都", text(detail, R.id.tv_city));
        // the pinned video leads the banner (the album photo follows); the other video is in the grid
        ViewGroup banner = detail.findViewById(R.id.view_pager);
        // The tag is the autoboxed Integer 0, the banner's first page, which carries the play
        // overlay because it is a video.
        View pinned = banner.findViewWithTag(0);
        assertEquals(View.VISIBLE, pinned.findViewById(R.id.iv_video_click).getVisibility());
        pinned.performClick();
        assertEquals("501", ApiTestSupport.next(detail).getStringExtra("vid"));
        GridView videos = detail.findViewById(R.id.gv_photos);
        // Only one video is in the grid: the pinned one sits in the banner, so the grid holds the
        // other one.
        assertEquals(1, videos.getCount());
        videos.getAdapter().getView(0, null, videos).performClick();
        Intent play = ApiTestSupport.next(detail);
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("504", play.getStringExtra("vid"));
        Home.open(play);

        // 10001 and Lily follow each other
        waitFor(() -> "已关注".equals(text(detail, R.id.tv_detial_guanzhu)));
        // The fan count is kept as the server's string, so the final check can compare it as is.
        String fans = TestStore.fans(s, "10002");
        detail.findViewById(R.id.tv_detial_guanzhu).performClick();
        waitFor(() -> "关注".equals(text(detail, R.id.tv_detial_guanzhu)));
        // Unfollowing must lower the host's server-side fan count by exactly one.
        assertEquals(Integer.parseInt(fans) - 1, Integer.parseInt(TestStore.fans(s, "10002")));
        // A newly built detail must show the unfollowed state, which proves the change reached the
        // server and is not just the old view's label.
        GirlDetailsActivity again = lily("10001");
        waitFor(() -> "关注".equals(text(again, R.id.tv_detial_guanzhu)));
        again.findViewById(R.id.tv_detial_guanzhu).performClick();
        waitFor(() -> "已关注".equals(text(again, R.id.tv_detial_guanzhu)));
        // Following again brings the fan count back to the value read before unfollowing.
        assertEquals(fans, TestStore.fans(s, "10002"));

        detail.findViewById(R.id.tv_detial_chat).performClick();
        Intent chat = ApiTestSupport.next(detail);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Lily", ((User) chat.getParcelableExtra("user")).getNick());
        Home.open(chat);

        detail.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
        Intent report = ApiTestSupport.next(detail);
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("10002", report.getStringExtra("report_id"));
        Home.open(report);

        // one's own detail has no call, chat or follow
        GirlDetailsActivity own = lily("10002");
        assertEquals(View.GONE, own.findViewById(R.id.tv_detial_video).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.tv_detial_chat).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.tv_detial_guanzhu).getVisibility());
    }

    @Test
    public void aCallStartsForTheMinutesTheBalancePaysOrAsksForARecharge() throws Exception {
        ApiServer s = Home.server();
        GirlDetailsActivity detail = lily("10001");
        detail.findViewById(R.id.tv_detial_video).performClick();
        Intent call = ApiTestSupport.next(detail);
        assertEquals(FashionFaceChatActivity.class.getName(), call.getComponent().getClassName());
        // The call targets the host's uid through the phone-number extra.
        assertEquals("10002", call.getStringExtra(FashionFaceChatActivity.EXTRA_PHONENUM));
        // the coins at 10 a minute
        String coin = TestStore.user(s, "10001").get("coin").getAsString();
        // The maximum call time is the balance divided by 10 with integer division. For example, a
        // balance of 95 allows 9 minutes.
        assertEquals(Integer.parseInt(coin) / 10, call.getIntExtra(FashionFaceChatActivity.EXTRA_MAXTIME, 0));
        Home.open(call);

        // The store is changed under the server's lock, since the server reads it from another
        // thread.
        synchronized (s) {
            // A balance of 9 pays for 9 / 10 = 0 minutes, which should bring up the recharge
            // prompt instead of a call.
            TestStore.user(s, "10001").addProperty("coin", "9");
        }
        try {
            detail.findViewById(R.id.tv_detial_video).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof NeedRechargeDialog);
            Dialog prompt = ShadowDialog.getLatestDialog();
            // The prompt's text must contain the balance-low message.
            assertTrue(((TextView) prompt.findViewById(R.id.dialog_content)).getText().toString().contains("余额不足"));
            prompt.findViewById(R.id.confirm).performClick();
            Intent recharge = ApiTestSupport.next(detail);
            assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
            Home.open(recharge);
        } finally {
            synchronized (s) {
                TestStore.user(s, "10001").addProperty("coin", coin);
            }
        }
    }
}
