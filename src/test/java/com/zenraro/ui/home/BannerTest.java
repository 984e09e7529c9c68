/*
 * Drives the hot page's banner in a logged-in MainActivity under Robolectric and checks that each
 * banner tap starts the screen for its ad type, with the extras that screen reads. The helper
 * `tap` loads the hot list, switches the banner pager to one index, clicks that page and returns
 * the intent the click started. The test walks all four banners as user 10001 and builds the
 * started screens from their intents. It then logs in as 10002, whose own id is the target of
 * banner 1.
 */
package com.zenraro.ui.home;

import static com.zenraro.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenraro.ApiTestSupport;
import com.zenraro.R;
import com.zenraro.model.User;
import com.zenraro.ui.AnotherUserCenterActivity;
import com.zenraro.ui.ForumActivity;
import com.zenraro.ui.LiveClientActivity;
import com.zenraro.ui.MainActivity;
import com.zenraro.ui.MyUserCenterActivity;
import com.zenraro.ui.PlayVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /** Taps banner i (the seed's banners by sort: ad types 1, 2, 3, 4) of the hot page; the screen it starts. */
    private static Intent tap(MainActivity main, int i) throws Exception {
        // The hot list is page 0 of tab 0, found through its pager fragment tag in Home.page.
        ListView hot = Home.page(main, 0).getView().findViewById(R.id.listView);
        // Two rows means the banner header at row 0 plus one row of host cards.
        waitFor(() -> hot.getCount() == 2);
        // Row 0 is built fresh, with no convertView. Its ViewPager gets an adapter only once the
        // banner reply has been applied, hence the next wait.
        ViewPager pager = hot.getAdapter().getView(0, null, hot).findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);
        pager.setCurrentItem(i);
        // Idling the main looper lets the pager create and lay out the page for index i before its
        // child is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        for (int c = 0; c < pager.getChildCount(); c++) {
            // Pager children are not in page order, so the page is found by its tag. Calling
            // equals on the boxed index also handles children whose tag is null.
            if (Integer.valueOf(i).equals(pager.getChildAt(c).getTag())) pager.getChildAt(c).performClick();
        }
        return ApiTestSupport.next(main);
    }

    @Test
    public void bannerTapsOpenTheScreenOfTheirAdType() throws Exception {
        Home.server();
        MainActivity main = Home.main("10001");
        // Banner 0 opens a ForumActivity. The screen built from that intent must show the banner's
        // title and load exactly the url extra in its WebView.
        Intent web = tap(main, 0);
        ForumActivity forum = Home.open(web);
        assertEquals("Welcome", ((TextView) forum.findViewById(R.id.tv_mid_title)).getText().toString());
        assertEquals(web.getStringExtra("url"), shadowOf((WebView) forum.findViewById(R.id.webview)).getLastLoadedUrl());

        Intent other = tap(main, 1);
        assertEquals(AnotherUserCenterActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("10002", ((User) other.getParcelableExtra("user")).getUid());
        Home.open(other);

        Intent video = tap(main, 2);
        assertEquals(PlayVideoActivity.class.getName(), video.getComponent().getClassName());
        // The video extra is a User parcel carrying both the video id and its uploader's uid.
        User v = video.getParcelableExtra("video");
        assertEquals("501", v.getVid());
        assertEquals("10002", v.getUid());

        Intent live = tap(main, 3);
        assertEquals(LiveClientActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("10002", ((User) live.getParcelableExtra("user")).getUid());
        Home.open(live);

        MainActivity self = Home.main("10002");
        // As 10002, the same banner points at the logged-in user, so it opens the own user center
        // instead of AnotherUserCenterActivity.
        Intent own = tap(self, 1);
        assertEquals(MyUserCenterActivity.class.getName(), own.getComponent().getClassName());
        Home.open(own);
    }
}
