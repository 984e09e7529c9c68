/*
 * Checks the viewer's side of a live. Seed anchor 10002 is set live before each test and ended
 * after it. One test follows the home banner into her room and opens her card; the other opens the
 * room of an anchor who is not live. banner() finds a banner page in the view tree by its index
 * tag.
 */
package com.zenraro.ui;

import static com.zenraro.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenraro.ApiTestSupport;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.autoviewpager.AutoViewPager;
import com.zenraro.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LiveWatchTest {

    @Before
    public void logIn() throws Exception {
        ApiTestSupport.server();
        ApiTestSupport.prepareHost();
        LiveShowTest.anchorLive("10002", true);
        User user = new User();
        user.setUid("10001");
        user.setStatus("1");
        DamiTVAPP.getInstance().setUser(user);
        // Every media source reports a length of one hour (3600000 ms), so the shadow player can
        // prepare whatever stream URL the room gives.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    @After
    public void lilyStops() throws Exception {
        // Ending the live restores the seed's state, in which nobody is live.
        LiveShowTest.anchorLive("10002", false);
    }

    /** The banner page of the first AutoViewPager under root whose tag (the banner's index) is index. */
    private static View banner(View root, int index, boolean inBanner) {
        // Only views below an AutoViewPager can match, and the tag must be an Integer equal to
        // index; a String tag with the same digits does not match.
        if (inBanner && Integer.valueOf(index).equals(root.getTag())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Searches depth first in child order, so the first match wins; inBanner stays
                // true for everything below an AutoViewPager.
                View found = banner(((ViewGroup) root).getChildAt(i), index, inBanner || root instanceof AutoViewPager);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static TextView text(LiveClientActivity a, int id) {
        return (TextView) a.findViewById(id);
    }

    @Test
    public void theLiveBannerPlaysTheAnchorsStreamAndOpensHerCard() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the fourth banner of the home tab is Lily's live room (ad_type 4)
        View[] page = new View[1];
        waitFor(() -> {
            // Each poll advances the main looper by 20 ms, so the banner pager can load and lay
            // out its pages.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return (page[0] = banner(main.getWindow().getDecorView(), 3, false)) != null;
        });
        // its four dots are measured once the banners have come
        View pager = page[0];
        while (!(pager instanceof AutoViewPager)) pager = (View) pager.getParent();
        float density = main.getResources().getDisplayMetrics().density;
        // Each dot takes 12 dp, so four banners give 48 dp; at density 2 that is 96 px.
        assertEquals((int) (4 * 12 * density), pager.findViewById(R.id.indicator_layout).getWidth());
        page[0].performClick();
        LiveClientActivity live = Robolectric.buildActivity(LiveClientActivity.class,
                LiveShowTest.started(LiveClientActivity.class)).setup().get();
        waitFor(() -> "Lily's room".equals(text(live, R.id.tv_title).getText().toString()));
        assertEquals("Lily", text(live, R.id.tv_nick).getText().toString());
        // For an anchor who is live, the state notice ends up gone.
        waitFor(() -> text(live, R.id.tv_state).getVisibility() == View.GONE);

        live.findViewById(R.id.civ_user_head).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        waitFor(() -> "Lily".equals(((TextView) card.findViewById(R.id.tv_anchor_nick)).getText().toString()));
        // 10001 and Lily follow each other
        TextView follow = (TextView) card.findViewById(R.id.tv_follow);
        // The card's follow state is awaited separately from the nick.
        waitFor(() -> live.getString(R.string.followed).equals(follow.getText().toString()));
    }

    @Test
    public void anAnchorWhoIsNotLiveGetsTheNotice() throws Exception {
        User anchor = new User();
        anchor.setUid("10003");
        // actives() needs only a host activity and an anchor with a uid; the screen it starts is
        // picked up by started().
        LiveClientActivity.actives(Robolectric.buildActivity(Activity.class).setup().get(), anchor);
        LiveClientActivity live = Robolectric.buildActivity(LiveClientActivity.class,
                LiveShowTest.started(LiveClientActivity.class)).setup().get();
        TextView state = text(live, R.id.tv_state);
        // Anchor 10003 is not live, so the state view shows live_not_started and stays visible.
        waitFor(() -> live.getString(R.string.live_not_started).equals(state.getText().toString()));
        assertEquals(View.VISIBLE, state.getVisibility());
    }
}
