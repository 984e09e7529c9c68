/*
 * Covers registration, the first-profile screen and password reset, each entered from the welcome
 * screen's login form. Static helpers compose into a pipeline that the settings tests reuse:
 * fromLoginForm opens RegisterActivity through a form button, askCode fills the form and waits for
 * the server to issue a code, submitCode enters it, and register chains them to reach
 * FirstUserActivity. The verification code is read back from the server through
 * ApiTestSupport.smsCode, keyed by mobile and a type that callers pass as 1 for registration and 2
 * for a password reset. Fresh random mobiles keep each run from colliding with numbers the server
 * already knows.
 */
package com.zenraro.ui;

import static com.zenraro.ApiTestSupport.login;
import static com.zenraro.ApiTestSupport.next;
import static com.zenraro.ApiTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenraro.ApiTestSupport;
import com.zenraro.Controller;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        ApiTestSupport.server();
        ApiTestSupport.prepareHost();
        app = RuntimeEnvironment.getApplication();
        // Stores the installed version code under "version_code" before any activity is built in
        // these tests.
        GPreferencesUtils.putInt(app, "version_code", AndroidUtils.getAppVersionCode(app));
    }

    /**
     * "139" followed by 8 zero-padded random digits gives an 11-digit number; a draw of 0.00123
     * becomes 123000, then "00123000", then "13900123000".
     */
    static String newMobile() {
        return "139" + String.format("%08d", (long) (Math.random() * 1e8));
    }

    /**
     * Polls until the most recent toast has exactly this text; an earlier toast with the same text
     * would also satisfy it.
     */
    static void toast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The login form, then its button (register or forgot password): the RegisterActivity it opens. */
    static RegisterActivity fromLoginForm(int button) throws InterruptedException {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Lets two seconds of the welcome screen's queued main-looper work run before its button
        // is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        welcome.findViewById(button).performClick();
        return Robolectric.buildActivity(RegisterActivity.class, next(welcome)).setup().get();
    }

    /** Fills the form and asks for the code: the code the server printed to its log. */
    static String askCode(RegisterActivity reg, String mobile, String pwd, String again, int type) throws Exception {
        ((EditText) reg.findViewById(R.id.et_phone)).setText(mobile);
        ((EditText) reg.findViewById(R.id.et_password)).setText(pwd);
        ((EditText) reg.findViewById(R.id.et_password_again)).setText(again);
        // Requests a code for the form's mobile, then polls the server until one exists and
        // returns it; the password fields are filled first so the same helper serves both flows.
        reg.findViewById(R.id.btn_sms_code).performClick();
        waitFor(() -> code(mobile, type) != null);
        return code(mobile, type);
    }

    /**
     * Rethrows the reflective failure as an AssertionError so the call fits inside the waitFor
     * lambda, which cannot throw checked exceptions.
     */
    static String code(String mobile, int type) {
        try {
            return ApiTestSupport.smsCode(mobile, type);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void submitCode(RegisterActivity reg, String code) {
        ((EditText) reg.findViewById(R.id.et_sms_code)).setText(code);
        reg.findViewById(R.id.btn_next).performClick();
    }

    /** Registers a new mobile from the login form: the FirstUserActivity it opens. */
    static FirstUserActivity register(String mobile) throws Exception {
        RegisterActivity reg = fromLoginForm(R.id.tv_register);
        // Registration leaves the repeat password empty; only the reset flow fills both fields.
        submitCode(reg, askCode(reg, mobile, "abc123", "", 1));
        return Robolectric.buildActivity(FirstUserActivity.class, next(reg)).setup().get();
    }

    @Test
    public void registerCountsDownRefusesTakenMobileAndWrongCodeThenOpensTheFirstProfile() throws Exception {
        RegisterActivity reg = fromLoginForm(R.id.tv_register);
        ((EditText) reg.findViewById(R.id.et_phone)).setText("13800000001");
        Button get = reg.findViewById(R.id.btn_sms_code);
        get.performClick();
        toast("this mobile number is already registered");
        // After 30 s the button is still disabled and shows 29s; 31 s more, 61 s in all, must
        // re-enable it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(get.isEnabled());
        assertEquals("29s", get.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(get.isEnabled());

        String mobile = newMobile();
        String code = askCode(reg, mobile, "abc123", "", 1);
        // Makes a different 4-digit code by adding one with wrap-around: "0042" becomes "0043" and
        // "9999" becomes "0000".
        submitCode(reg, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        toast("wrong or expired verification code");
        submitCode(reg, code);
        Intent first = next(reg);
        assertEquals(FirstUserActivity.class.getName(), first.getComponent().getClassName());
        // The default nick is "user" plus the last four digits: substring(7) of "13900123000" is
        // "3000".
        assertEquals("user" + mobile.substring(7), first.getStringExtra("nick"));
        assertEquals(first.getStringExtra("uid"), Controller.getInstance(app).getUser().getUid());
    }

    @Test
    public void firstProfileUploadsThePickedAvatarAndOpensMainWithIt() throws Exception {
        FirstUserActivity first = register(newMobile());
        first.findViewById(R.id.ic_avatar).performClick();
        ListView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // Position 1 of the avatar sheet picks from the gallery; pickAndCut then answers the pick
        // and crop requests with a red picture.
        shadowOf(sheet).performItemClick(1);
        // the gallery gives a picture, the crop screen gives it back cut
        Intent crop = ApiTestSupport.pickAndCut(first, Color.RED);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The cropped avatar is saved as user_head_.png in the files dir; these bytes are compared
        // with what the server later serves.
        byte[] picked = Files.readAllBytes(new File(first.getFilesDir(), "user_head_.png").toPath());

        ((EditText) first.findViewById(R.id.et_nick)).setText("Ann, hi");
        // A nick with a comma and a space is rejected with the nick-rule hint before any upload.
        first.findViewById(R.id.btn_sure).performClick();
        toast(app.getString(R.string.hint_nick_rule));
        ((EditText) first.findViewById(R.id.et_nick)).setText("Ann");
        first.findViewById(R.id.btn_sure).performClick();
        assertEquals(MainActivity.class.getName(), next(first).getComponent().getClassName());

        User me = Controller.getInstance(app).getUser();
        assertEquals("Ann", me.getNick());
        // The uploaded avatar URL must live under the test server's /img/head/ path.
        assertTrue(me.getHead_image_url(), me.getHead_image_url().startsWith(System.getProperty("api.host") + "/img/head/"));
        try (InputStream in = new URL(me.getHead_image_url()).openStream()) {
            assertArrayEquals(picked, in.readAllBytes());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_home_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tab tag "3" is the My tab opened by tv_home_my.
        View my = main.getSupportFragmentManager().findFragmentByTag("3").getView();
        assertEquals("Ann", ((TextView) my.findViewById(R.id.tv_nick)).getText().toString());
        // the header turns into a blurred copy of the avatar once it is fetched
        waitFor(() -> my.findViewById(R.id.rl_myinfo).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void forgotPasswordRefusesMismatchedPasswordsThenOnlyTheNewOneLogsIn() throws Exception {
        String mobile = newMobile();
        register(mobile);
        // Logs the freshly registered user out so the reset starts from the welcome screen.
        ApiTestSupport.logOut();
        RegisterActivity reg = fromLoginForm(R.id.tv_forget_password);
        // Mismatched new passwords with the reset code type 2; the code itself is valid, so the
        // refusal comes from the password check.
        String code = askCode(reg, mobile, "newpw1", "newpw2", 2);
        submitCode(reg, code);
        toast(app.getString(R.string.hint_illegal_pwds));
        ((EditText) reg.findViewById(R.id.et_password_again)).setText("newpw1");
        reg.findViewById(R.id.btn_next).performClick();
        assertEquals(WelcomeActivity.class.getName(), next(reg).getComponent().getClassName());

        // After the reset the old password must fail with the not-exist message and start nothing.
        WelcomeActivity old = login(mobile, "abc123");
        toast(app.getString(R.string.account_and_pw_not_exist));
        assertEquals(null, shadowOf(old).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next(login(mobile, "newpw1")).getComponent().getClassName());
    }
}
