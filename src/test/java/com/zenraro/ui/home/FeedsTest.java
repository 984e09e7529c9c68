/*
 * Checks the home tab's photos, following, square and discover pages against the seeded API
 * server, as user 10001 and then as 10002. The helper `show` taps a tab button, lets the page's
 * delayed first load run, and returns that page's fragment view. The helper `tap` binds one square
 * row by hand and clicks its cover. Each step waits for the list count the seed data implies, then
 * clicks a row. It reads the started intent, or the rank screen's rows, to confirm the target and
 * its ordering. The second test covers a user with no followed videos, who gets anchors to follow,
 * and toggles the follow label both ways.
 */
package com.zenraro.ui.home;

import static com.zenraro.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenraro.ApiTestSupport;
import com.zenraro.R;
import com.zenraro.adapter.NoDataAdapter;
import com.zenraro.model.User;
import com.zenraro.ui.LiveClientActivity;
import com.zenraro.ui.MainActivity;
import com.zenraro.ui.PlayVideoActivity;
import com.zenraro.ui.RankActivity;
import com.zenraro.view.RefreshableListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The tab id and the page index must belong to each other. The index picks the child fragment
     * of tab 0's pager, not the clicked tab.
     */
    private static View show(MainActivity main, int tab, int page) {
        main.findViewById(tab).performClick();
        // pages pull themselves down right away, or 200 ms after they are built
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return Home.page(main, page).getView();
    }

    /** Taps the cover of the square's row; the activity. */
    private static Activity tap(RecyclerView square, int row) {
        // The holder is created and bound straight from the adapter, so the row exists even if the
        // RecyclerView never laid it out. Asking the adapter for the row's view type gives a
        // holder of the right kind, whether banner, live room or video.
        RecyclerView.ViewHolder h = square.getAdapter().createViewHolder(square, square.getAdapter().getItemViewType(row));
        square.getAdapter().bindViewHolder(h, row);
        h.itemView.findViewById(R.id.iv_video).performClick();
        // The recycler's context is the activity the click starts from, which ApiTestSupport.next
        // reads the started intent from.
        return (Activity) square.getContext();
    }

    @Test
    public void photosFollowingSquareAndDiscoverPagesShowTheirFeeds() throws Exception {
        ApiServer s = Home.server();
        MainActivity main = Home.main("10001");

        // photos only: the hosts of column 3, two a row
        GridView photos = ((com.lee.pullrefresh.ui.PullToRefreshHeadeAndFooterGridView) show(main, R.id.tv_photos, 3))
                .getRefreshableView();
        // One grid item holds two hosts side by side, so a count of 1 covers both seeded photo
        // hosts.
        waitFor(() -> photos.getCount() == 1);
        View cells = photos.getAdapter().getView(0, null, photos);
        assertEquals(View.GONE, cells.findViewById(R.id.tv_nick).getVisibility());
        // layout2 is the second host of the cell, uid 10003.
        cells.findViewById(R.id.layout2).performClick();
        assertEquals("10003", ApiTestSupport.next(main).getStringExtra("uid"));

        // following: nobody followed is live; the followed host's videos (shuffled)
        ListView fous = ((RefreshableListView) show(main, R.id.tv_fous, 4).findViewById(R.id.listview)).getRefreshableView();
        waitFor(() -> fous.getCount() == 2);
        View first = fous.getAdapter().getView(0, null, fous);
        String title = text(first, R.id.tv_title);
        // The two videos come back shuffled, so their titles are compared sorted.
        assertEquals(Arrays.asList("Evening chat", "Night talk"),
                Arrays.asList(title, text(fous.getAdapter().getView(1, null, fous), R.id.tv_title)).stream().sorted().collect(Collectors.toList()));
        first.performClick();
        Intent video = ApiTestSupport.next(main);
        assertEquals(PlayVideoActivity.class.getName(), video.getComponent().getClassName());
        // The vid expected depends on which title landed first. For example, "Evening chat" first
        // means row 0 should start video 501, otherwise 504.
        assertEquals(title.startsWith("Evening") ? "501" : "504", ((User) video.getParcelableExtra("video")).getVid());

        // square: the banner, recommended live rooms, then recommended videos
        RecyclerView square = show(main, R.id.tv_square, 5).findViewById(R.id.recyclerview);
        // Three items means the banner at 0, the live room at 1 and the video at 2, as the tap
        // indices below assume.
        waitFor(() -> square.getAdapter() != null && square.getAdapter().getItemCount() == 3);
        Intent live = ApiTestSupport.next(tap(square, 1));
        assertEquals(LiveClientActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("10002", ((User) live.getParcelableExtra("user")).getUid());
        assertEquals("502", ((User) ApiTestSupport.next(tap(square, 2)).getParcelableExtra("video")).getVid());

        // discover: the hot hosts; the ranking by charm, then by wealth
        View find = show(main, R.id.tv_find, 6);
        ViewGroup page = (ViewGroup) ((FrameLayout) find.findViewById(R.id.fl_content)).getChildAt(0);
        // The hot list is taken from index 0 if that child is a ListView, otherwise from index 1.
        ListView hot = (ListView) (page.getChildAt(0) instanceof ListView ? page.getChildAt(0) : page.getChildAt(1));
        waitFor(() -> hot.getCount() == 2);
        find.findViewById(R.id.iv_right).performClick();
        RankActivity rank = Home.open(ApiTestSupport.next(main));
        ListView ranks = rank.findViewById(R.id.listview);
        // the anchors by fans, then everyone by coins, the most first
        waitFor(() -> ranks.getCount() >= 2);
        int anchors = ranks.getCount();
        rank.findViewById(R.id.rb_wealth).performClick();
        // The wealth list covers everyone, not just anchors, so a larger count is the sign that
        // the new reply has replaced the old rows.
        waitFor(() -> ranks.getCount() > anchors);
        // Each adjacent pair must be non-increasing in coins. For example, rows showing 300 then
        // 120 pass, and 120 then 300 fail.
        for (int i = 1; i < ranks.getCount(); i++) {
            int before = Integer.parseInt(text(ranks.getAdapter().getView(i - 1, null, ranks), R.id.tv_coin));
            assertTrue(before >= Integer.parseInt(text(ranks.getAdapter().getView(i, null, ranks), R.id.tv_coin)));
        }
    }

    @Test
    public void whoFollowsNoOneWithVideosIsOfferedAnchorsToFollow() throws Exception {
        Home.server();
        // Lily follows only Ming, who has no videos
        MainActivity main = Home.main("10002");
        ListView fous = ((RefreshableListView) show(main, R.id.tv_fous, 4).findViewById(R.id.listview)).getRefreshableView();
        // NoDataAdapter also reports one row, so the adapter type is excluded to be sure the row
        // is a real suggested anchor.
        waitFor(() -> fous.getCount() == 1 && !(fous.getAdapter() instanceof NoDataAdapter));
        View mia = fous.getAdapter().getView(0, null, fous);
        assertEquals("关注", text(mia, R.id.tv_fous_flag));
        mia.findViewById(R.id.ll).performClick();
        // The same row view is polled, so the label must change in place once the follow reply
        // arrives.
        waitFor(() -> "已关注".equals(text(mia, R.id.tv_fous_flag)));
        // unfollowing asks first
        mia.findViewById(R.id.ll).performClick();
        // Unfollowing only goes through after the dialog's confirm button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> "关注".equals(text(mia, R.id.tv_fous_flag)));
    }
}
