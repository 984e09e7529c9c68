/*
 * Tests WelcomeActivity's password login, its error toasts and the splash countdown for a stored
 * user, all against a local API server. setUp records how many requests the server has already
 * served, so each test counts only the requests it causes. loginForm waits for the form to appear,
 * submit fills it in, and nextScreen takes the activity it started.
 */
package com.zenraro.ui;

import static com.zenraro.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zenraro.ApiTestSupport;
import com.zenraro.Controller;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.model.User;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.GPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private ApiServer server;
    private Context app;
    /**
     * Index into server.served() at the start of each test.
     */
    private int from;

    @Before
    public void setUp() throws Exception {
        server = ApiTestSupport.server();
        ApiTestSupport.prepareHost();
        from = server.served().size();
        app = RuntimeEnvironment.getApplication();
        // this version was started before, so no guide
        GPreferencesUtils.putInt(app, "version_code", AndroidUtils.getAppVersionCode(app));
    }

    /**
     * The login layout is hidden when the screen opens and visible two simulated seconds later;
     * both states are asserted.
     */
    private WelcomeActivity loginForm() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.GONE, welcome.findViewById(R.id.layout_login).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.layout_login).getVisibility());
        return welcome;
    }

    private static void submit(WelcomeActivity welcome, String mobile, String password) {
        ((EditText) welcome.findViewById(R.id.et_login_username)).setText(mobile);
        ((EditText) welcome.findViewById(R.id.et_login_password)).setText(password);
        welcome.findViewById(R.id.btn_login).performClick();
    }

    private static String nextScreen(WelcomeActivity welcome) throws InterruptedException {
        // peekNextStartedActivity leaves the intent in place while waiting; getNextStartedActivity
        // then takes it, so a second call returns the activity started after it.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        return shadowOf(welcome).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void passwordLoginKeepsTheUserAndOpensMainWithFourTabs() throws Exception {
        WelcomeActivity welcome = loginForm();
        submit(welcome, "13800000001", "123456");
        assertEquals(MainActivity.class.getName(), nextScreen(welcome));
        assertEquals("10001", DamiTVAPP.getInstance().getLoginUser().getUid());
        // The logged-in uid has to match in both DamiTVAPP and Controller.
        assertEquals("10001", Controller.getInstance(app).getUser().getUid());
        List<String> followUps = Arrays.asList("/anchor/get_push_token", "/gift/glist",
                "/anchor/get_last_house_info", "/user/detail_info", "/user/get_xmpp_info");
        // After login, the app has to request each of these five paths, in any order.
        waitFor(() -> server.served().subList(from, server.served().size()).containsAll(followUps));
        // the detail user that replaces the login user keeps what the next cold start logs in with
        ApiTestSupport.settle();
        // The user's password is still "123456" after the follow-up requests have settled.
        assertEquals("123456", DamiTVAPP.getInstance().getLoginUser().getUserpwd());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab i has to show the fragment tagged with i as text, "0" to "3", and that fragment has
        // to be visible.
        int[] tabs = {R.id.tv_home_video, R.id.tv_home_xiu, R.id.tv_home_message, R.id.tv_home_my};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull("tab " + i, main.getSupportFragmentManager().findFragmentByTag("" + i));
            assertTrue(main.getSupportFragmentManager().findFragmentByTag("" + i).isVisible());
        }
    }

    @Test
    public void wrongPasswordEmptyFieldAndDisabledAccountStayOnTheForm() throws Exception {
        WelcomeActivity welcome = loginForm();
        // An empty password is rejected without a server call; a single idle of the main looper is
        // enough for the toast.
        submit(welcome, "13800000001", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.hint_empty_name_pwd), ShadowToast.getTextOfLatestToast());

        submit(welcome, "13800000001", "wrong");
        String wrong = app.getString(R.string.account_and_pw_not_exist);
        waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));

        // 13800000004 with the right password is answered as disabled. None of the three attempts
        // starts another activity.
        submit(welcome, "13800000004", "123456");
        String disabled = app.getString(R.string.hint_account_disabled);
        waitFor(() -> disabled.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void storedUserGetsTheSplashCountdownThenMain() throws Exception {
        // A stored user with a password, plus isFirst set to false, makes WelcomeActivity show the
        // countdown instead of the login form.
        User stored = new User();
        stored.setUid("10002");
        stored.setUsername("13800000002");
        stored.setUserpwd("123456");
        stored.setType("1");
        DamiTVAPP.getInstance().setUser(stored);
        GPreferencesUtils.putBoolean(app, "isFirst", false);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.ll_duration).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.layout_login).getVisibility());
        waitFor(() -> server.served().subList(from, server.served().size()).contains("/user/get_xmpp_info"));
        // Once /user/get_xmpp_info has been requested, three simulated seconds are enough for the
        // countdown to open MainActivity and finish the welcome screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
