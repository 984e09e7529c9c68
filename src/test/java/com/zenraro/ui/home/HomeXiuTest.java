package com.zenraro.ui.home;

import static com.zenraro.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshHeadeAndFooterGridView;
import com.zenraro.R;
import com.zenraro.ui.MainActivity;
import com.zenraro.ui.PlayVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import apiserver.ApiServer;
import apiserver.TestStore;

@RunWith(RobolectricTestRunner.class)
public class HomeXiuTest {

    @Test
    public void showTabPagesTheAnchorsVideosAndPlaysOne() throws Exception {
        ApiServer s = Home.server();
        JsonArray videos = TestStore.videos(s);
        int seeded = videos.size();
        // 10 older videos: 14 in all, a page of 12 and then 2
        synchronized (s) {
            for (int i = 0; i < 10; i++) {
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
            PullToRefreshHeadeAndFooterGridView pull = main.getSupportFragmentManager().findFragmentByTag("1")
                    .getView().findViewById(R.id.gridview);
            GridView grid = pull.getRefreshableView();
            waitFor(() -> grid.getCount() == 12);
            // newest first
            assertEquals("A song for you", ((TextView) grid.getAdapter().getView(0, null, grid)
                    .findViewById(R.id.tv_title)).getText().toString());
            // scrolled to the end, where the scroll stops
            grid.setSelection(11);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitFor(() -> grid.getCount() == 14);

            grid.performItemClick(null, 2, 0);
            Intent play = Home.next(main);
            assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
            assertEquals("10002", play.getStringExtra("uid"));
            assertEquals("504", play.getStringExtra("vid"));
            assertEquals(videos.get(1).getAsJsonObject().get("video_url").getAsString(), play.getStringExtra("vodUrl"));
            Home.open(play);
        } finally {
            synchronized (s) {
                while (videos.size() > seeded) videos.remove(seeded);
            }
        }
    }
}
