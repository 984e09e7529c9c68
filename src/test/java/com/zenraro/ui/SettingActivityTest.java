/*
 * Exercises the settings and feedback screens reached from the main screen's My tab, with user
 * 10003 logged in by setUp. fromMyTab builds MainActivity, switches to the tab with fragment tag
 * "3" and taps an entry, while open follows an entry on an already open screen; both build the
 * started activity from next. The settings test covers cache clearing, the persisted 3G switch,
 * the password and account screens, and switching account, which ends the session and hands
 * control to FirstLoginActivity; the feedback test checks validation and the record the server
 * keeps.
 */
package com.zenraro.ui;

import static com.zenraro.ApiTestSupport.next;
import static com.zenraro.ApiTestSupport.waitFor;
import static com.zenraro.ui.RegisterActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenraro.ApiTestSupport;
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

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        ApiTestSupport.server();
        ApiTestSupport.prepareHost();
        app = RuntimeEnvironment.getApplication();
        // Stores the installed version code under "version_code" before any screen is built.
        GPreferencesUtils.putInt(app, "version_code", AndroidUtils.getAppVersionCode(app));
        User mia = new User();
        mia.setUid("10003");
        mia.setUsername("13800000003");
        mia.setMobile("13800000003");
        mia.setUserpwd("123456");
        mia.setType("1");
        // Username and mobile are the same number; the password and account screens display it
        // below.
        DamiTVAPP.getInstance().setUser(mia);
    }

    /** The main screen's My tab, then one of its entries: the screen it opens. */
    private static <T extends BaseActivity> T fromMyTab(int entry, Class<T> screen) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_home_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The entry view belongs to the My tab fragment, so the looper is idled first so the
        // fragment's view exists.
        main.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(entry).performClick();
        return Robolectric.buildActivity(screen, next(main)).setup().get();
    }

    private static <T extends BaseActivity> T open(BaseActivity from, int entry, Class<T> screen) throws InterruptedException {
        from.findViewById(entry).performClick();
        return Robolectric.buildActivity(screen, next(from)).setup().get();
    }

    @Test
    public void settingsClearTheCacheKeepThe3gSwitchOpenPasswordAndAccountAndSwitchAccount() throws Exception {
        SettingActivity set = fromMyTab(R.id.tv_setting, SettingActivity.class);
        File junk = new File(set.getCacheDir(), "junk");
        // 2 MiB of zeros in the cache dir; the toast reports it as 2.0M, and a second clear finds
        // nothing left.
        Files.write(junk.toPath(), new byte[2 * 1024 * 1024]);
        set.findViewById(R.id.tv_empty_cache).performClick();
        assertEquals("清除了2.0M缓存", ShadowToast.getTextOfLatestToast());
        assertFalse(junk.exists());
        set.findViewById(R.id.tv_empty_cache).performClick();
        assertEquals("目前无可清除缓存", ShadowToast.getTextOfLatestToast());

        CheckBox by3g = set.findViewById(R.id.can_play_by_3g);
        assertFalse(by3g.isChecked());
        by3g.performClick();
        // A new SettingActivity from the same intent reads the switch as checked, so the choice is
        // stored outside the activity.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class, set.getIntent()).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.can_play_by_3g)).isChecked());

        RegisterActivity modify = open(set, R.id.tv_modify_password, RegisterActivity.class);
        EditText phone = modify.findViewById(R.id.et_phone);
        assertEquals("13800000003", phone.getText().toString());
        // The password screen opened from settings is RegisterActivity with the logged-in mobile
        // filled in and locked.
        assertFalse(phone.isEnabled());
        AccountActivity account = open(set, R.id.tv_account, AccountActivity.class);
        assertEquals("10003", ((TextView) account.findViewById(R.id.tv_uid)).getText().toString());
        assertEquals("13800000003", ((TextView) account.findViewById(R.id.tv_phone)).getText().toString());
        // The Alipay field fills in asynchronously, so the test waits for the not-bound text.
        waitFor(() -> app.getString(R.string.not_bound).equals(((TextView) account.findViewById(R.id.tv_alipay)).getText().toString()));

        // switch account: the session is gone, the login screen's own buttons work
        FirstLoginActivity login = open(set, R.id.tv_switch_account, FirstLoginActivity.class);
        // The login screen is started with CLEAR_TASK, and the user becomes a visitor with
        // "isFirst" set true.
        assertTrue((login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(DamiTVAPP.isVisitor());
        assertTrue(GPreferencesUtils.getBoolean(app, "isFirst", false));
        login.findViewById(R.id.tv_register).performClick();
        // The register button passes is_reg as 1; 0 is the default read back when the extra is
        // absent.
        assertEquals(1, next(login).getIntExtra("is_reg", 0));
        login.findViewById(R.id.iv_qq).performClick();
        assertEquals(FirstUserActivity.class.getName(), next(login).getComponent().getClassName());
        // A fresh login screen with another account's credentials must reach MainActivity as uid
        // 10002.
        FirstLoginActivity other = Robolectric.buildActivity(FirstLoginActivity.class).setup().get();
        ((EditText) other.findViewById(R.id.et_login_username)).setText("13800000002");
        ((EditText) other.findViewById(R.id.et_login_password)).setText("123456");
        other.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), next(other).getComponent().getClassName());
        assertEquals("10002", DamiTVAPP.getInstance().getLoginUser().getUid());
    }

    @Test
    public void feedbackNeedsTitleAndContentThenTheServerKeepsIt() throws Exception {
        FeedbackActivity feedback = fromMyTab(R.id.tv_feedback, FeedbackActivity.class);
        feedback.findViewById(R.id.btnSubmit).performClick();
        // Submitting with an empty title and content is refused with this toast.
        toast("标题或内容不能为空！");
        ((EditText) feedback.findViewById(R.id.etTitle)).setText("Calls");
        ((EditText) feedback.findViewById(R.id.etContent)).setText("Let me mute the camera");
        ((EditText) feedback.findViewById(R.id.etContact)).setText("mia@example.com");
        // Choosing the function category stores type "2" in the kept feedback.
        feedback.findViewById(R.id.function).performClick();
        feedback.findViewById(R.id.btnSubmit).performClick();
        waitFor(feedback::isFinishing);
        List<JsonObject> kept = ApiTestSupport.kept("feedbacks");
        // The newest kept feedback is last; its from_uid is the logged-in user's uid.
        JsonObject last = kept.get(kept.size() - 1);
        assertEquals("10003", last.get("from_uid").getAsString());
        assertEquals("2", last.get("type").getAsString());
        assertEquals("Calls", last.get("title").getAsString());
        assertEquals("Let me mute the camera", last.get("content").getAsString());
        assertEquals("mia@example.com", last.get("contact_info").getAsString());
    }
}
