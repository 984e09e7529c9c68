/*
 * Covers screens outside the main flows: reporting as a visitor, resetting a password, registering
 * and then filling in the profile, and binding a phone. It builds each activity in turn from the
 * intent the previous one started. setUp prepares the local API server and stores the current
 * version code before each test. The helper codeStep gets through the form and SMS code steps,
 * reading the code the server issued for the mobile.
 */
package com.zenraro.ui;

import static com.zenraro.ApiTestSupport.login;
import static com.zenraro.ApiTestSupport.next;
import static com.zenraro.ApiTestSupport.waitFor;
import static com.zenraro.ui.RegisterActivityTest.code;
import static com.zenraro.ui.RegisterActivityTest.fromLoginForm;
import static com.zenraro.ui.RegisterActivityTest.newMobile;
import static com.zenraro.ui.RegisterActivityTest.register;
import static com.zenraro.ui.RegisterActivityTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.zenraro.ApiTestSupport;
import com.zenraro.Controller;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.UserResult;
import com.zenraro.model.User;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.GPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        ApiTestSupport.server();
        ApiTestSupport.prepareHost();
        app = RuntimeEnvironment.getApplication();
        // With this version stored as already started, WelcomeActivity skips the guide.
        GPreferencesUtils.putInt(app, "version_code", AndroidUtils.getAppVersionCode(app));
    }

    /** The register form's next without a typed code: the code step it opens, with the code sent. */
    private static RegisteSMSCodeActivity codeStep(int button, String mobile, String pwd, int type) throws Exception {
        // The button selects which form flow is opened, and type is the code kind this flow asks
        // for. The tests pass 1 for registering and 2 for a forgotten password.
        RegisterActivity reg = fromLoginForm(button);
        ((EditText) reg.findViewById(R.id.et_phone)).setText(mobile);
        ((EditText) reg.findViewById(R.id.et_password)).setText(pwd);
        reg.findViewById(R.id.btn_next).performClick();
        // The intent that the next button started builds the code screen, so the screen runs with
        // the extras that the form passed on.
        RegisteSMSCodeActivity step = Robolectric.buildActivity(RegisteSMSCodeActivity.class, next(reg)).setup().get();
        // Waits for the server to have issued a code for this mobile and type, then enters it on
        // the code screen.
        waitFor(() -> code(mobile, type) != null);
        ((EditText) step.findViewById(R.id.et_sms_code)).setText(code(mobile, type));
        // After this click the step has started the next screen; callers read that intent with
        // next(step).
        step.findViewById(R.id.btn_next).performClick();
        return step;
    }

    @Test
    public void visitorReportingLogsInFirstThroughLoginActivity() throws Exception {
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
                new Intent(app, ReportActivity.class).putExtra("report_id", "10002").putExtra("type", 1)).setup().get();
        // Opening ReportActivity without a logged-in user asks LoginActivity for a result instead
        // of showing the report form.
        ShadowActivity.IntentForResult asked = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText("13800000002");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Feeds LoginActivity's RESULT_OK back to the report screen. That result has to close the
        // report screen, with 10002 now logged in.
        shadowOf(report).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
        assertTrue(report.isFinishing());
        assertEquals("10002", DamiTVAPP.getInstance().getLoginUser().getUid());
    }

    @Test
    public void codeStepResetsThePasswordThroughResetPasswordActivity() throws Exception {
        // Registers a new mobile and logs out, so the reset starts from the password form with an
        // existing account.
        String mobile = newMobile();
        register(mobile);
        ApiTestSupport.logOut();
        RegisteSMSCodeActivity step = codeStep(R.id.tv_forget_password, mobile, "fresh99", 2);
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next(step)).setup().get();
        ((EditText) reset.findViewById(R.id.et_phone)).setText("fresh99");
        ((EditText) reset.findViewById(R.id.et_password)).setText("fresh99");
        reset.findViewById(R.id.btn_next).performClick();
        // A completed reset returns to WelcomeActivity, closes the reset screen and leaves no
        // dialog showing.
        assertEquals(WelcomeActivity.class.getName(), next(reset).getComponent().getClassName());
        assertTrue(reset.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Logging in with the new password has to open MainActivity.
        assertEquals(MainActivity.class.getName(), next(login(mobile, "fresh99")).getComponent().getClassName());
    }

    @Test
    public void codeStepRegistersThenTheProfileWizardSavesNickBirthdayAndAvatar() throws Exception {
        String mobile = newMobile();
        RegisteSMSCodeActivity step = codeStep(R.id.tv_register, mobile, "abc123", 1);
        RegisterSuccessActivity done = Robolectric.buildActivity(RegisterSuccessActivity.class, next(step)).setup().get();
        done.findViewById(R.id.tv_start).performClick();
        PerfectFirstStepActivity first = Robolectric.buildActivity(PerfectFirstStepActivity.class, next(done)).setup().get();
        // The default nickname is "user" followed by the mobile from index 7 on; for 13800000010
        // that is "user0010".
        assertEquals("user" + mobile.substring(7), ((EditText) first.findViewById(R.id.et_nick)).getText().toString());
        first.findViewById(R.id.iv_head).performClick();
        // Chooses the dialog's second entry (position 1), then picks and crops a transparent
        // image. The crop is saved as user_head_.png, whose bytes are kept to compare with the
        // upload.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(1);
        ApiTestSupport.pickAndCut(first, Color.TRANSPARENT);
        byte[] picked = Files.readAllBytes(new File(first.getFilesDir(), "user_head_.png").toPath());
        ((EditText) first.findViewById(R.id.et_nick)).setText("Ming");
        first.findViewById(R.id.rb_boy).performClick();
        first.findViewById(R.id.tv_next).performClick();
        // "Ming" is rejected by the server as taken; the screen stays open for another nickname.
        toast("this nickname is taken");
        ((EditText) first.findViewById(R.id.et_nick)).setText("Bo");
        first.findViewById(R.id.tv_next).performClick();
        PerfectSecondStepActivity second = Robolectric.buildActivity(PerfectSecondStepActivity.class, next(first)).setup().get();
        ((DatePicker) second.findViewById(R.id.dp_birthday)).updateDate(2001, 2, 14);
        second.findViewById(R.id.tv_next).performClick();
        assertEquals(HobbyTagActivity.class.getName(), next(second).getComponent().getClassName());

        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2001, 2, 14);
        // A one-element array lets the callback, which runs later, hand the result back to the
        // test thread.
        User[] saved = new User[1];
        Request.getInstance(app).loadDetailInfo(Controller.getInstance(app).getUser().getUid(), new ResultCallback<UserResult>() {
            @Override
            public void onCallback(UserResult result) {
                saved[0] = result.getResult_data();
            }
        });
        waitFor(() -> saved[0] != null);
        assertEquals("Bo", saved[0].getNick());
        assertEquals("1", saved[0].getSex());
        // The birthday is saved as whole epoch seconds of local midnight on the chosen day, from
        // the Calendar's milliseconds divided by 1000.
        assertEquals(String.valueOf(day.getTimeInMillis() / 1000), saved[0].getBirthday());
        // The avatar served at the saved URL has to equal, byte for byte, the file that was
        // cropped on the device.
        try (InputStream in = new URL(saved[0].getHead_image_url()).openStream()) {
            assertArrayEquals(picked, in.readAllBytes());
        }
    }

    @Test
    public void accountWithoutPhoneBindsOneThroughBindPhoneActivity() throws Exception {
        // Signs in with an account that has no phone number, so the account screen's phone row
        // leads to BindPhoneActivity.
        PhoneNumActivityTest.signInWithoutPhone();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.tv_phone).performClick();
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, next(account)).setup().get();
        String mobile = PhoneNumActivityTest.bindPhone(bind);
        assertEquals(HobbyTagActivity.class.getName(), next(bind).getComponent().getClassName());
        // The bound number becomes the logged-in user's mobile, and binding then opens
        // HobbyTagActivity.
        assertEquals(mobile, DamiTVAPP.getInstance().getLoginUser().getMobile());
    }
}
