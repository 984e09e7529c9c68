/*
 * Checks that signing in with each third-party button (QQ, WeChat, Weibo) first opens
 * FirstUserActivity with a new user, and that after logging out the same button signs back into
 * the same uid and opens MainActivity.
 */
package com.zenraro.ui;

import static com.zenraro.ApiTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zenraro.ApiTestSupport;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.model.User;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.GPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    /**
     * Builds WelcomeActivity, moves the main looper on two seconds so the login form appears,
     * clicks the given sign-in button and returns the intent it started.
     */
    private static Intent signIn(int button) throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        welcome.findViewById(button).performClick();
        return next(welcome);
    }

    @Test
    public void qqWeChatAndWeiboFirstSignInSetsUpTheProfileTheNextOpensMain() throws Exception {
        ApiTestSupport.server();
        ApiTestSupport.prepareHost();
        Context app = RuntimeEnvironment.getApplication();
        // Stores the current version code so WelcomeActivity treats this version as started
        // before.
        GPreferencesUtils.putInt(app, "version_code", AndroidUtils.getAppVersionCode(app));
        // sso[i] is the sso_type expected for buttons[i]; both arrays are read by the same index.
        String[] sso = {"qq", "weixin", "weibo"};
        int[] buttons = {R.id.iv_qq, R.id.iv_winxin, R.id.iv_weibo};
        for (int i = 0; i < buttons.length; i++) {
            Intent first = signIn(buttons[i]);
            assertEquals(FirstUserActivity.class.getName(), first.getComponent().getClassName());
            User user = DamiTVAPP.getInstance().getLoginUser();
            assertEquals(sso[i], user.getSso_type());
            // The openid has to be exactly 32 lowercase hex characters.
            assertTrue(user.getOpenid().matches("[0-9a-f]{32}"));
            assertEquals(user.getNick(), first.getStringExtra("nick"));
            String uid = user.getUid();
            ApiTestSupport.logOut();
            // The second sign-in with the same button skips profile setup and restores the same
            // uid.
            assertEquals(MainActivity.class.getName(), signIn(buttons[i]).getComponent().getClassName());
            assertEquals(uid, DamiTVAPP.getInstance().getLoginUser().getUid());
            ApiTestSupport.logOut();
        }
    }
}
