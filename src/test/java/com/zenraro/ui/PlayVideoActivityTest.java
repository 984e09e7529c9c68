/*
 * Drives the video player screen end to end under Robolectric against the local API server,
 * reaching it the way a user does, from a tap in the main screen's show tab or through the
 * player's static starter. The main helper starts the server, logs in a user, fixes the decoded
 * media length, optionally reports Wi-Fi, and records how many requests the server had already
 * served. served and waitServed then read only the requests made after that point, so counts from
 * earlier tests never leak in. Each test checks visible UI state and the server paths hit, such as
 * a like reaching /up/add exactly once.
 */
package com.zenraro.ui;

import static com.zenraro.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshHeadeAndFooterGridView;
import com.zenraro.ApiTestSupport;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.gift.GiftDialog;
import com.zenraro.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {

    /**
     * Assigned in main; must be set before served or waitServed is called.
     */
    private ApiServer server;
    /**
     * Size of the server's request log at the moment main ran; the offset served cuts from.
     */
    private int from;

    /**
     * Copies the server's log and returns only the entries from index from on, so counts see this
     * test's requests alone. If 5 requests were logged before main and 8 now, this returns the
     * last 3.
     */
    private List<String> served() {
        List<String> all = new ArrayList<>(server.served());
        return all.subList(from, all.size());
    }

    /**
     * Polls until path appears at least times in this test's requests; the count is a threshold,
     * so extra calls still pass.
     */
    private void waitServed(String path, int times) throws InterruptedException {
        waitFor(() -> Collections.frequency(served(), path) >= times);
    }

    /** Logs in user 10001 and opens the main screen; the device decodes any stream as 62 s of video. */
    private MainActivity main(boolean wifi) throws Exception {
        server = ApiTestSupport.server();
        ApiTestSupport.prepareHost();
        // Taken after host preparation so requests made while preparing are not counted.
        from = server.served().size();
        User user = new User();
        user.setUid("10001");
        user.setStatus("1");
        DamiTVAPP.getInstance().setUser(user);
        // The second argument is Robolectric's preparation delay, here 0, so prepare completes at
        // once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(62000, 0));
        // Without this branch the shadow network stays at Robolectric's default, which the second
        // test treats as mobile data.
        if (wifi) {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Takes the activity main last started, checks it targets PlayVideoActivity, and builds that
     * activity from the same intent so its extras reach it.
     */
    private static PlayVideoActivity open(MainActivity main) {
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        return Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
    }

    /**
     * Turns every run of non-digits into one space and parses the first number left. "Balance 120
     * coins" becomes " 120 " and yields 120; text with no digit makes parseInt fail on an empty
     * string.
     */
    private static int coins(TextView balance) {
        return Integer.parseInt(balance.getText().toString().replaceAll("\\D+", " ").trim().split(" ")[0]);
    }

    @Test
    public void playsCommentsLikesGivesSharesAndFollows() throws Exception {
        // a tap on the first video of the show tab
        MainActivity main = main(true);
        main.findViewById(R.id.tv_home_xiu).performClick();
        // Runs main-looper work queued for up to 300 ms so the tab switch has attached fragment
        // "1" before its view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View tab = main.getSupportFragmentManager().findFragmentByTag("1").getView();
        GridView videos = ((PullToRefreshHeadeAndFooterGridView) tab.findViewById(R.id.gridview)).getRefreshableView();
        waitFor(() -> videos.getAdapter().getCount() > 0);
        // A null view with position 0 and id 0 selects the first grid entry.
        videos.performItemClick(null, 0, 0);
        PlayVideoActivity a = open(main);
        // the newest show video is Mia's song (502, seen 88 times); the detail counts this view
        waitFor(() -> "Mia".equals(((TextView) a.findViewById(R.id.tv_nick)).getText().toString()));
        String seen = ((TextView) a.findViewById(R.id.tv_watch_count)).getText().toString();
        // Strips the fixed suffix from the watch count and parses the rest; the seen text is the
        // assertion message.
        assertTrue(seen, Integer.parseInt(seen.replace("人看过", "")) > 88);

        // the player runs: the loading tip goes, the seek bar spans the video
        waitFor(() -> a.findViewById(R.id.fl_tip).getVisibility() == View.GONE);
        // 62 is the 62000 ms media length in whole seconds, which the seek bar range follows.
        assertEquals(62, ((SeekBar) a.findViewById(R.id.seekBar)).getMax());

        // an empty comment gives the hint, a real one is listed
        waitServed("/comment/get_comment_list", 1);
        // Comments are read only after the list request and the gift list have both arrived, so
        // the baseline count is stable.
        waitFor(() -> a.mGifts != null && !a.mGifts.isEmpty());
        ApiTestSupport.settle();
        RecyclerView comments = (RecyclerView) a.findViewById(R.id.recyclerview);
        // Baseline before posting; the posted comment must raise it by exactly one.
        int listed = comments.getAdapter().getItemCount();
        a.findViewById(R.id.ib_comment).performClick();
        // The input is still empty here, so the screen answers with the hint toast instead of a
        // request.
        a.findViewById(R.id.tv_send).performClick();
        // Flushes the main looper so the toast has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_chat_input)).setText("Lovely song");
        a.findViewById(R.id.tv_send).performClick();
        waitFor(() -> comments.getAdapter().getItemCount() == listed + 1);

        // a like counts once
        a.findViewById(R.id.ib_like).performClick();
        waitFor(() -> a.findViewById(R.id.ib_like).isSelected());
        // The second tap on the already selected button must not post again; the count below
        // covers both taps.
        a.findViewById(R.id.ib_like).performClick();
        ApiTestSupport.settle();
        assertEquals(1, Collections.frequency(served(), "/up/add"));

        // a rose (1 coin) lowers the balance
        a.findViewById(R.id.ib_gift).performClick();
        GiftDialog gifts = (GiftDialog) ShadowDialog.getLatestDialog();
        TextView balance = (TextView) gifts.findViewById(R.id.tv_gift_balance);
        // The balance is read only after the user detail request has been served and settled,
        // otherwise coins could read a placeholder.
        waitServed("/user/detail_info", 1);
        ApiTestSupport.settle();
        int before = coins(balance);
        ((GridView) gifts.findViewById(R.id.gv_gift)).performItemClick(null, 0, 0);
        gifts.findViewById(R.id.tv_gift_send).performClick();
        waitFor(() -> coins(balance) == before - 1);
        gifts.dismiss();

        // sharing hands the link on, then records the share
        a.findViewById(R.id.ib_share).performClick();
        // The share sheet is a framework AlertDialog, so its list view can be driven directly.
        android.app.AlertDialog sheet = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The first sheet entry must start a chooser intent before the share is reported to the
        // server.
        sheet.getListView().performItemClick(null, 0, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        // follow and unfollow Mia
        View follow = a.findViewById(R.id.iv_follow);
        waitServed("/user/focus_state", 1);
        ApiTestSupport.settle();
        // The starting follow state depends on the server's data, so the test flips it twice and
        // expects to end where it began.
        boolean followed = follow.isSelected();
        follow.performClick();
        waitFor(() -> follow.isSelected() != followed);
        follow.performClick();
        waitFor(() -> follow.isSelected() == followed);

        // the user card loads the profile
        a.findViewById(R.id.ll_live_user_info).performClick();
        // The latest dialog is the user card opened by the tap; its nick fills in once the profile
        // request returns.
        Dialog card = ShadowDialog.getLatestDialog();
        waitFor(() -> "Mia".equals(((TextView) card.findViewById(R.id.tv_anchor_nick)).getText().toString()));
    }

    @Test
    public void aVideoHandedOverAsUserWaitsOnMobileDataForTheTap() throws Exception {
        // a video handed over as a User, as the banners and anchor lists do
        MainActivity main = main(false);
        User video = new User();
        video.setUid("10002");
        video.setVid("501");
        video.setVideo_url("http://127.0.0.1/video/501.mp4");
        // Starts the player through its static starter with a User carrying the video id and URL,
        // the path other screens use.
        PlayVideoActivity.actives(main, video);
        PlayVideoActivity a = open(main);
        waitServed("/video/detail", 1);
        ApiTestSupport.settle();
        // Robolectric's network is mobile data: nothing plays by itself
        assertFalse(a.mStreamingPlayer.isPlaying());
        // A tap on the play button is enough to start playback on mobile data.
        a.findViewById(R.id.btnPlay).performClick();
        waitFor(() -> a.mStreamingPlayer.isPlaying());
    }
}
