/*
 * Drives the real login screen against the test API server, then checks the main screen's profile
 * tab for the signed-in user's profile and follow counts. It also checks that leaving the tab and
 * coming back makes another profile request, and that each entry on the tab starts its own screen.
 * Login has to finish before MainActivity is built, because the tab shows the user the login left
 * in place. The server's served() log, a list of request paths, is how the refresh is seen.
 */
package com.zenraro.ui.profile;

import static com.zenraro.ApiTestSupport.waitFor;
import static com.zenraro.ui.profile.Screens.next;
import static com.zenraro.ui.profile.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zenraro.ApiTestSupport;
import com.zenraro.R;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.GPreferencesUtils;
import com.zenraro.ui.CloudVideoActivity;
import com.zenraro.ui.EditMyInfoActivity;
import com.zenraro.ui.FeedbackActivity;
import com.zenraro.ui.GoddessAlbumActivity;
import com.zenraro.ui.MainActivity;
import com.zenraro.ui.MyMessageActivity;
import com.zenraro.ui.RechargeActivity;
import com.zenraro.ui.SettingActivity;
import com.zenraro.ui.UserFocusOrFansListActivity;
import com.zenraro.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    @Test
    public void myTabShowsTheLoggedInProfileRefreshesWhenShownAndOpensEachEntry() throws Exception {
        ApiServer server = ApiTestSupport.server();
        ApiTestSupport.prepareHost();
        // Runs before WelcomeActivity is built, so whatever that screen reads from the
        // "version_code" preference already equals the running app's version code.
        GPreferencesUtils.putInt(RuntimeEnvironment.getApplication(), "version_code",
                AndroidUtils.getAppVersionCode(RuntimeEnvironment.getApplication()));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Moves the main looper's clock on two seconds, so delayed work the welcome screen posts
        // at start has run before the login fields are filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) welcome.findViewById(R.id.et_login_username)).setText("13800000001");
        ((EditText) welcome.findViewById(R.id.et_login_password)).setText("123456");
        welcome.findViewById(R.id.btn_login).performClick();
        // next waits for the started intent and takes it off the queue. Login is seen to succeed
        // only by MainActivity being started; that intent is not launched, so the screen is built
        // by hand below.
        assertEquals(MainActivity.class.getName(), next(welcome).getComponent().getClassName());
        // Waits out the login's remaining work before MainActivity is built and reads the
        // signed-in state.
        ApiTestSupport.settle();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_home_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The profile tab's fragment has the tag "3". getView is non-null only because the idle
        // above let the click's fragment transaction run.
        View my = main.getSupportFragmentManager().findFragmentByTag("3").getView();
        assertEquals("Ming", text(my, R.id.tv_nick));
        assertEquals("ID：10001", text(my, R.id.tv_myid));
        assertEquals("Hello there", text(my, R.id.tv_signature));
        // seed: 10002 and 10003 follow 10001, who follows 10002
        assertEquals("粉丝 2", text(my, R.id.tv_fans));
        assertEquals("关注 1", text(my, R.id.tv_guanzhu));

        // shown again: the profile is read again
        int before = Collections.frequency(server.served(), "/user/detail_info");
        main.findViewById(R.id.tv_home_video).performClick();
        main.findViewById(R.id.tv_home_my).performClick();
        // Switching to the video tab and back must send a fresh "/user/detail_info" request;
        // waitFor polls until it has been served.
        waitFor(() -> Collections.frequency(server.served(), "/user/detail_info") > before);

        // Each pair is a view id and the screen class its click must start. Fans and follows both
        // open the same list activity.
        Object[][] entries = {{R.id.tv_mywallet, RechargeActivity.class}, {R.id.tv_myvideo, CloudVideoActivity.class},
                {R.id.tv_feedback, FeedbackActivity.class}, {R.id.tv_setting, SettingActivity.class},
                {R.id.iv_bianji, EditMyInfoActivity.class}, {R.id.tv_fans, UserFocusOrFansListActivity.class},
                {R.id.tv_guanzhu, UserFocusOrFansListActivity.class}, {R.id.tv_message, MyMessageActivity.class},
                {R.id.tv_goddess, GoddessAlbumActivity.class}};
        for (Object[] e : entries) {
            my.findViewById((Integer) e[0]).performClick();
            // next consumes the intent, so each iteration sees only the screen its own click
            // started.
            assertEquals(((Class<?>) e[1]).getName(), next(main).getComponent().getClassName());
        }
    }
}
