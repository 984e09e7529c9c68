/*
 * Checks the paging video grid behind the tv_home_xiu tab, and that tapping a video starts
 * playback. It adds ten extra entries to the API server's video store and opens the main screen as
 * user 10001. It then checks that a first page of 12 arrives newest first and that an idle scroll
 * at the last row loads more. Tapping video 504 must start PlayVideoActivity with its uid, vid and
 * URL. Store edits happen inside the server's monitor, and the finally block trims the store back
 * so later tests see the seed unchanged.
 */
package com.zenraro.ui.home;

import static com.zenraro.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshHeadeAndFooterGridView;
import com.zenraro.ApiTestSupport;
import com.zenraro.R;
import com.zenraro.model.AnchorVideoInfo;
import com.zenraro.ui.MainActivity;
import com.zenraro.ui.PlayVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import apiserver.TestStore;

@RunWith(RobolectricTestRunner.class)
public class HomeXiuTest {

    @Test
    public void showTabPagesTheAnchorsVideosAndPlaysOne() throws Exception {
        ApiServer s = Home.server();
        JsonArray videos = TestStore.videos(s);
        // The original size is kept so cleanup can remove exactly the appended copies, however
        // many the seed holds.
        int seeded = videos.size();
        // 10 older videos: 14 in all at least, a page of 12 and then more
        synchronized (s) {
            for (int i = 0; i < 10; i++) {
                // Each copy clones the last seeded entry and gets ids 600 to 609 and add_time
                // values 1700000000 to 1700000009, so the new ids stay clear of the 501, 502 and
                // 504 asserted below.
                JsonObject v = videos.get(seeded - 1).getAsJsonObject().deepCopy();
                v.addProperty("id", String.valueOf(600 + i));
                v.addProperty("add_time", String.valueOf(1700000000 + i));
                videos.add(v);
            }
        }
        try {
            MainActivity main = Home.main("10001");
            main.findViewById(R.id.tv_home_xiu).performClick();
            // the grid pulls itself down 200 ms after it is built
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // Fragment tag "1" is the one this tab adds; if the tab did not add it,
            // findFragmentByTag would return null and the test would stop with a
            // NullPointerException.
            PullToRefreshHeadeAndFooterGridView pull = main.getSupportFragmentManager().findFragmentByTag("1")
                    .getView().findViewById(R.id.gridview);
            GridView grid = pull.getRefreshableView();
            // a page of 12 of the videos there are, at least 14
            waitFor(() -> grid.getCount() == 12);
            // newest first
            List<Integer> ids = new ArrayList<>();
            for (int i = 0; i < grid.getCount(); i++) ids.add(((AnchorVideoInfo) grid.getAdapter().getItem(i)).getId());
            // indexOf returns -1 for a missing id, so requiring index(502) >= 0 and then strictly
            // increasing indexes also proves 501 and 504 are on the page.
            assertTrue(0 <= ids.indexOf(502) && ids.indexOf(502) < ids.indexOf(501) && ids.indexOf(501) < ids.indexOf(504));
            // scrolled to the end, where the scroll stops
            grid.setSelection(11);
            shadowOf(Looper.getMainLooper()).idle();
            // setSelection alone reports no scroll state, so the grid's own listener is handed
            // SCROLL_STATE_IDLE directly, as when a fling ends on the last row.
            shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitFor(() -> grid.getCount() > 12);

            // The position comes from the first page's list, which stays valid because later pages
            // are appended after it.
            grid.performItemClick(null, ids.indexOf(504), 0);
            Intent play = ApiTestSupport.next(main);
            assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
            assertEquals("10002", play.getStringExtra("uid"));
            assertEquals("504", play.getStringExtra("vid"));
            // The expected URL is read from store entry 1, so this assertion relies on video 504
            // being the second seeded entry.
            assertEquals(videos.get(1).getAsJsonObject().get("video_url").getAsString(), play.getStringExtra("vodUrl"));
            Home.open(play);
        } finally {
            // Removing at index seeded until the size falls back drops all ten copies, even when
            // an assertion above failed.
            synchronized (s) {
                while (videos.size() > seeded) videos.remove(seeded);
            }
        }
    }
}
