/*
 * Binds a phone number and then an Alipay account for a user signed in through WeChat with no
 * phone, then checks both on the account screen. signInWithoutPhone() creates that user;
 * bindPhone() drives the phone screen through a refused number, a missing protocol tick and a good
 * commit, then returns the new number so later checks can compare it.
 */
package com.zenraro.ui;

import static com.zenraro.ApiTestSupport.next;
import static com.zenraro.ApiTestSupport.waitFor;
import static com.zenraro.ui.RegisterActivityTest.code;
import static com.zenraro.ui.RegisterActivityTest.newMobile;
import static com.zenraro.ui.RegisterActivityTest.toast;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenraro.ApiTestSupport;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.http.Request;
import com.zenraro.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumActivityTest {

    /** Signs in a new WeChat account (no phone), as the third-party sign-in does. */
    static void signInWithoutPhone() throws Exception {
        ApiTestSupport.server();
        ApiTestSupport.prepareHost();
        User user = new User();
        user.setType("2");
        user.setSso_type("weixin");
        // A random openid gives a new account on every run, so it never has a phone yet.
        String openid = UUID.randomUUID().toString();
        user.setOpenid(openid);
        user.setNick("Qiu");
        user.setUserpwd("");
        // No callback is passed; the wait below detects the login by the stored user's openid.
        Request.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        waitFor(() -> openid.equals(DamiTVAPP.getInstance().getLoginUser().getOpenid()));
    }

    static String bindPhone(BaseActivity screen) throws Exception {
        ((EditText) screen.findViewById(R.id.phone_et_num)).setText("13800000001");
        screen.findViewById(R.id.tv_send_code).performClick();
        toast("this mobile number is already registered");
        String mobile = newMobile();
        ((EditText) screen.findViewById(R.id.phone_et_num)).setText(mobile);
        screen.findViewById(R.id.tv_send_code).performClick();
        // the countdown starts once the code is sent
        waitFor(() -> "59".equals(((TextView) screen.findViewById(R.id.tv_send_code)).getText().toString()));
        ((EditText) screen.findViewById(R.id.phone_et_vertify)).setText(code(mobile, 3));
        // The first commit, with the protocol box unchecked, is refused with hint_abide_protocol;
        // the second commit, with it checked, goes through.
        screen.findViewById(R.id.phone_btn_commit).performClick();
        toast(screen.getString(R.string.hint_abide_protocol));
        ((CheckBox) screen.findViewById(R.id.cb_protocol)).setChecked(true);
        screen.findViewById(R.id.phone_btn_commit).performClick();
        // Returns the new number so callers can compare it with what the account shows.
        return mobile;
    }

    @Test
    public void bindPhoneThenAlipayAndTheAccountShowsBoth() throws Exception {
        signInWithoutPhone();
        Context app = RuntimeEnvironment.getApplication();
        // as the red packet dialog opens it
        PhoneNumActivity phone = Robolectric.buildActivity(PhoneNumActivity.class,
                new Intent(app, PhoneNumActivity.class).putExtra("type", 10)).setup().get();
        String mobile = bindPhone(phone);
        // next(phone) gives the intent the phone screen started after binding, and it opens the
        // Alipay screen.
        BindAlipayActivity alipay = Robolectric.buildActivity(BindAlipayActivity.class, next(phone)).setup().get();
        // By now the login user already carries the new mobile.
        assertEquals(mobile, DamiTVAPP.getInstance().getLoginUser().getMobile());
        // An empty form is refused with hint_alipay_empty before the filled one is sent.
        alipay.findViewById(R.id.bt_commit).performClick();
        toast(app.getString(R.string.hint_alipay_empty));
        ((EditText) alipay.findViewById(R.id.et_name)).setText("Qiu Lin");
        ((EditText) alipay.findViewById(R.id.et_account)).setText("qiu@example.com");
        alipay.findViewById(R.id.bt_commit).performClick();
        // The screen finishes once the bind succeeds.
        waitFor(alipay::isFinishing);

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals(mobile, ((TextView) account.findViewById(R.id.tv_phone)).getText().toString());
        // The phone is checked at once, but the Alipay account only after a wait.
        waitFor(() -> "qiu@example.com".equals(((TextView) account.findViewById(R.id.tv_alipay)).getText().toString()));
    }
}
