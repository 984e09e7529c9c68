/*
 * Runs the random video match under Robolectric against the shared test API server. Leo (uid
 * 10010) is driven through the app's screens, and Zoe (uid 10011) is played by a separate XMPP
 * client plus direct HTTP posts. Each test marks the current length of the server's served-path
 * list and counts requests only from that mark, because the list keeps earlier tests' traffic.
 * Progress is checked by polling the signal codes Zoe's client records, the chat screen's views
 * and those counts, while the main looper's clock is advanced to pass the match timers.
 */
package com.zenraro.fashion;

import static com.zenraro.ApiTestSupport.waitFor;
import static com.zenraro.CallTestSupport.login;
import static com.zenraro.CallTestSupport.open;
import static com.zenraro.CallTestSupport.post;
import static com.zenraro.CallTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norrofen.NorroFenEngine;
import com.zenraro.ApiTestSupport;
import com.zenraro.CallTestSupport;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.model.User;
import com.zenraro.tools.GPreferencesUtils;
import com.zenraro.ui.FilterActivity;
import com.zenraro.ui.MainActivity;
import com.zenraro.ui.chat.ImTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import apiserver.ApiServer;
import tigase.jaxmpp.j2se.Jaxmpp;

/** Random video match: the filter, the pool on the replacement server, the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class RandomMatchTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The server starts on the first call only and is reused; prepareHost then resets the
        // singletons of the new application before any screen opens.
        server = ApiTestSupport.server();
        ApiTestSupport.prepareHost();
    }

    /**
     * Counts how often path was served from index from on; with served [a, /x, b, /x] and from 2
     * the result is 1.
     */
    private long served(int from, String path) {
        return server.served().subList(from, server.served().size()).stream().filter(path::equals).count();
    }

    /**
     * A match counts as shown only while the remote video container holds a view and the random
     * search layout is gone.
     */
    private static boolean inMatch(FashionVideoChatActivity chat) {
        return ((FrameLayout) chat.findViewById(R.id.fl_remote_video)).getChildCount() > 0
                && chat.findViewById(R.id.av_random_layout).getVisibility() == View.GONE;
    }

    @Test
    public void theFilterIsKeptThePoolPairsTwoWaitingUsersAndStrangersGetAMinuteUnlessBothLike() throws Exception {
        MainActivity main = ImTestSupport.login("13800000010");
        Jaxmpp zoe = ImTestSupport.other("10011");
        User her = ImTestSupport.user("10011", "Zoe");
        List<Integer> signals = VideoChatTest.signals(zoe);
        main.findViewById(R.id.tv_home_fashion).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_home_pager).getVisibility());
        main.findViewById(R.id.tv_filter).performClick();
        FilterActivity filter = open(FilterActivity.class);
        RadioGroup genders = filter.findViewById(R.id.rg_filter);
        // All is checked by default; choosing women stores filter_gender 0 at once, and the 2
        // passed to getInt is returned only when nothing is stored.
        assertEquals(R.id.iv_all, genders.getCheckedRadioButtonId());
        genders.check(R.id.iv_women);
        assertEquals(0, GPreferencesUtils.getInt(DamiTVAPP.getInstance(), "filter_gender", 2));

        // Zoe waits in the pool; Leo's filter (women) takes her, and he calls her
        post("/rand_video/start_rand", "mi_uid=10011&sex=2");
        // Marked after Zoe's start_rand, so her entry into the pool is not counted, while her
        // later posts are.
        int from = server.served().size();
        filter.findViewById(R.id.btn_start).performClick();
        FashionVideoChatActivity chat = open(FashionVideoChatActivity.class);
        waitFor(() -> signals.contains(1000));
        assertEquals(1, post("/rand_video/rand_user", "mi_uid=10011").get("result_code").getAsInt());
        VideoChatTest.signal(zoe, her, "10010", 1002);
        waitFor(() -> signals.contains(1004));
        new VideoChatTest.Peer("10011-00");
        // Waits for exactly one challenge request since the mark.
        waitFor(() -> inMatch(chat) && served(from, "/config/challenge") == 1);
        TextView seconds = chat.findViewById(R.id.tv_like_time);
        assertEquals("60", seconds.getText().toString());
        // the caller of a match has no paid time: nothing is billed and the match goes on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(inMatch(chat));
        assertEquals(0, served(from, "/video_call/start_call"));
        // strangers get a minute, then both are back in the pool
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(56));
        waitFor(() -> signals.contains(1006) && served(from, "/rand_video/end_video") == 1);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.av_random_layout).getVisibility());
        // The three rand_user requests include Zoe's own post made after the mark.
        waitFor(() -> served(from, "/rand_video/rand_user") == 3); // his second pick finds nobody

        // now Zoe's pick is Leo: he answers her call while matching, and both like
        post("/rand_video/start_rand", "mi_uid=10011&sex=2");
        assertEquals("10010", post("/rand_video/rand_user", "mi_uid=10011").getAsJsonObject("result_data").get("uid").getAsString());
        VideoChatTest.signal(zoe, her, "10010", 1000);
        // Passes only once a 1002 appears after the first 1006, so a code recorded during the
        // first match cannot satisfy it.
        waitFor(() -> signals.lastIndexOf(1002) > signals.indexOf(1006));
        VideoChatTest.signal(zoe, her, "10010", 1004);
        new VideoChatTest.Peer("10010-00");
        waitFor(() -> inMatch(chat));
        ApiTestSupport.settle(); // the room of this match has come back
        chat.findViewById(R.id.iv_like).performClick();
        waitFor(() -> signals.contains(2));
        // Zoe's side of the like also goes through the server, using the room id that start_video
        // returns.
        String room = post("/rand_video/start_video", "mi_uid=10011&uid=10010").getAsJsonObject("result_data").get("room_id").getAsString();
        post("/rand_video/up", "mi_uid=10011&room_id=" + room);
        ImTestSupport.send(zoe, her, "10010", "点赞", 2);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("恭喜你们成为好友"));
        assertEquals("10011", post("/rand_video/get_user_friends", "mi_uid=10010")
                .getAsJsonArray("result_data").get(0).getAsJsonObject().get("uid").getAsString());
        // Another 61 s after both liked: the match must still be shown, unlike the strangers'
        // minute above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(inMatch(chat));

        chat.findViewById(R.id.iv_close).performClick();
        // Needs a second 1006 after the first one, and the chat screen finishing.
        waitFor(() -> signals.lastIndexOf(1006) > signals.indexOf(1006) && chat.isFinishing());
        zoe.disconnect();
    }

    @Test
    public void theMenuAndTheFilterFetchTheServerInfoAndRegisterBeforeMatching() throws Exception {
        login("13800000010");
        waitFor(() -> NorroFenEngine.getInstance().isRegister());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cleared so that the first menu tap has to fetch the server info again.
        DamiTVAPP.getInstance().randomServerInfo = null;
        int from = server.served().size();
        // Two taps: on the second pass the info is still set from the first, so that wait returns
        // at once.
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.iv_home_more).performClick();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            menu.getContentView().findViewById(R.id.fl_fashion).performClick();
            // the first tap only fetches the server's info; the second opens the match
            waitFor(() -> DamiTVAPP.getInstance().randomServerInfo != null);
        }
        // the quick match calls the user the server picks, and opens the chat once she agrees
        Jaxmpp zoe = ImTestSupport.other("10011");
        List<Integer> signals = VideoChatTest.signals(zoe);
        post("/rand_video/start_rand", "mi_uid=10011&sex=2");
        // start waits for the next started FashionVideoSearchActivity intent and builds the screen
        // from it.
        ActivityController<FashionVideoSearchActivity> search = start(FashionVideoSearchActivity.class);
        waitFor(() -> signals.contains(1000));
        VideoChatTest.signal(zoe, ImTestSupport.user("10011", "Zoe"), "10010", 1002);
        waitFor(() -> signals.contains(1004));
        Intent match = CallTestSupport.next(FashionVideoChatActivity.class);
        // The match intent carries the uid of the user the server picked.
        assertEquals("10011", match.getStringExtra(FashionVideoChatActivity.EXTRA_UID));
        assertEquals(FashionVideoChatActivity.CHALLENGE_1, match.getIntExtra(FashionVideoChatActivity.EXTRA_CHALLENGE, 0));
        // leaving the screen leaves the pool
        search.pause();
        // At least two end_rand requests since the mark; more are allowed.
        waitFor(() -> served(from, "/rand_video/end_rand") >= 2);
        zoe.disconnect();

        // with the engine unregistered, the filter's start registers it first
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        // Unregisters and waits until the engine reports it, so the first start below begins from
        // an unregistered engine.
        NorroFenEngine.getInstance().unRegister();
        waitFor(() -> !NorroFenEngine.getInstance().isRegister());
        filter.findViewById(R.id.btn_start).performClick();
        waitFor(() -> NorroFenEngine.getInstance().isRegister());
        // Drains the activities started so far; any whose class name contains Chat fails the test,
        // while intents with no component pass.
        for (Intent i; (i = shadowOf(filter).getNextStartedActivity()) != null; ) {
            assertNull("not yet: " + i, i.getComponent() == null ? null : i.getComponent().getClassName().contains("Chat") ? i : null);
        }
        filter.findViewById(R.id.btn_start).performClick();
        ActivityController<FashionVideoChatActivity> chat = start(FashionVideoChatActivity.class);
        // Zoe's post at the search step counts among the three start_rand requests since the mark.
        waitFor(() -> served(from, "/rand_video/start_rand") == 3);
        // Pausing the chat screen must also end the pool entry: at least three end_rand since the
        // mark.
        chat.pause();
        waitFor(() -> served(from, "/rand_video/end_rand") >= 3);
    }
}
