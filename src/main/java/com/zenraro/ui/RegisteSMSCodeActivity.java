/*
 * Second step of registration or password reset, opened through actives with a phone, a password
 * and a mode flag. A 60-second resend countdown starts as soon as the screen is created, because
 * RegisterActivity requests the SMS just before opening it. Next accepts only a 4-character code.
 * In register mode (is_reg 1), checkCodeAndSave stores the account, then logs in through
 * mUserCallback, which keeps the user on the app object and opens the success screen. Any other
 * mode verifies the code with checkCode and passes phone and code on to ResetPasswordActivity. A
 * failed resend ends the countdown early so the button can be pressed again.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.SimpleResult;
import com.zenraro.http.rs.UserResult;
import com.zenraro.model.User;
import com.zenraro.tools.ToastUtil;

public class RegisteSMSCodeActivity extends BaseActivity {
    /**
     * Server result code for a disabled account, checked in mUserCallback.
     */
    private static final int ERROR_USER_ALREADY_FORBIDDEN = 1102;
    /**
     * Extra keys shared by actives and onCreate; both sides use these constants, so the values
     * arrive under matching keys.
     */
    private static String EXTRA_PHONE = "phone";
    private static String EXTRA_PASSWORD = "passwrod";
    private static String EXTRA_IS_REG = "is_reg";
    private TextView mPhoneInfoTv;
    private EditText mSmsCodeEt;
    private Button mSmsCodeBtn;
    private Button nextBtn;
    private String phone;
    private String passwrod;
    /**
     * 1 selects registration; every other value, including the -1 default for a missing extra,
     * follows the reset path.
     */
    private int is_reg;
    private MyCountDown myCountDown;
    /**
     * 60,000 ms in total with ticks every 1,000 ms, so the resend button shows roughly one
     * remaining-seconds label per second.
     */
    private long timeCount = 1000 * 60;
    private long intervalTime = 1000;
    private String smsCode;

    public static void actives(Context context, String phone, String passwrod,
            int is_reg) {
        Intent intent = new Intent(context, RegisteSMSCodeActivity.class);
        intent.putExtra(EXTRA_PHONE, phone);
        intent.putExtra(EXTRA_PASSWORD, passwrod);
        intent.putExtra(EXTRA_IS_REG, is_reg);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registe_sms_code);
        phone = getIntent().getStringExtra(EXTRA_PHONE);
        passwrod = getIntent().getStringExtra(EXTRA_PASSWORD);
        is_reg = getIntent().getIntExtra(EXTRA_IS_REG, -1);
        initView();
        myCountDown = new MyCountDown(timeCount, intervalTime);
        myCountDown.start();
    }

    private void initView() {
        // is_reg 1 gets the register title; every other value gets the reset title.
        setBarTitle(is_reg == 1 ? R.string.register_new
                : R.string.reset_password);
        mPhoneInfoTv = (TextView) findViewById(R.id.tv_phone_info);
        nextBtn = (Button) findViewById(R.id.btn_next);
        nextBtn.setOnClickListener(this);
        // Shows a fixed prompt followed by the phone number taken from the intent.
        mPhoneInfoTv.setText("已发送验证码到" + phone);
        mSmsCodeEt = (EditText) findViewById(R.id.et_sms_code);
        mSmsCodeBtn = (Button) findViewById(R.id.btn_sms_code);
        mSmsCodeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == nextBtn) {
            smsCode = mSmsCodeEt.getText().toString().trim();
            if (TextUtils.isEmpty(smsCode)) {
                ToastUtil.showToast(mContext, R.string.hint_empty_code,
                        1);
                return;
            }
            // Checked after trimming; "12345" or "123" is rejected with the code-rule hint, and
            // "1234" passes.
            if (smsCode.length() != 4) {
                ToastUtil.showToast(mContext, R.string.hint_code_rule,
                        1);
                return;
            }
            // The dialog shown here is hidden in whichever request callback answers.
            showWaitDialog();
            if (is_reg == 1) {
                checkCodeAndSave();
            } else {
                checkCode();
            }
        } else if (v == mSmsCodeBtn) {
            // The button is disabled while ticking, so this restart from the full 60 s only
            // happens after the previous countdown ended.
            myCountDown.start();
            mRequest.sendSMSToMobile(phone, is_reg, sendSMSCallback);
        }
    }

    public void checkCode() {
        mRequest.checkSMSCode(phone, smsCode,
                new ResultCallback<SimpleResult>() {

                    @Override
                    public void onCallback(SimpleResult result) {
                        hideWaitDialog();
                        if (result.isSuccess()) {
                            // The verified code travels on so the next screen can submit it along
                            // with the new password.
                            ResetPasswordActivity.actives(mContext, phone,
                                    smsCode);
                        } else {
                            ToastUtil.showToast(mContext,
                                    result.getMsg(mContext),
                                    1);
                        }
                    }
                });
    }

    private void checkCodeAndSave() {
        // Sends the mode as a string and an empty sixth argument. On success a User is built from
        // the entered phone and password with type "1" and logged in, and mUserCallback handles
        // that response.
        mRequest.checkCodeAndSave(phone, String.valueOf(is_reg), smsCode,
                passwrod, "", new ResultCallback<SimpleResult>() {

                    @Override
                    public void onCallback(SimpleResult result) {
                        hideWaitDialog();
                        if (result.isSuccess()) {
                            ToastUtil.showToast(mContext,
                                    R.string.register_succeed,
                                    1);
                            User user = new User();
                            user.setUsername(phone);
                            user.setUserpwd(passwrod);
                            user.setType("1");
                            mRequest.login(user, mUserCallback);
                        } else {
                            ToastUtil.showToast(mContext,
                                    result.getMsg(mContext),
                                    1);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so they no longer update the button after the activity is gone.
        myCountDown.cancel();
    }

    private class MyCountDown extends CountDownTimer {

        public MyCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds by integer division, e.g. 42,300 ms left shows "42s".
            mSmsCodeBtn.setText(millisUntilFinished / 1000 + "s");
            mSmsCodeBtn.setEnabled(false);
        }

        @Override
        public void onFinish() {
            mSmsCodeBtn.setEnabled(true);
            mSmsCodeBtn.setText(R.string.get_code);
            // Matters when onFinish is called directly from sendSMSCallback: cancel then stops the
            // still-running timer.
            myCountDown.cancel();
        }
    }

    private ResultCallback<SimpleResult> sendSMSCallback = new ResultCallback<SimpleResult>() {

        @Override
        public void onCallback(SimpleResult result) {
            if (!result.isSuccess()) {
                ToastUtil.showToast(mContext, result.getMsg(mContext),
                        1);
                if (myCountDown != null) {
                    // Calling onFinish by hand re-enables the button and cancels the timer, so a
                    // failed send can be retried at once instead of after 60 s.
                    myCountDown.onFinish();
                }
            }
        }
    };
    private ResultCallback<UserResult> mUserCallback = new ResultCallback<UserResult>() {

        @Override
        public void onCallback(UserResult result) {
            hideWaitDialog();
            if (result.isSuccess()) {
                User u = result.getUser();
                // The user returned by the server gets the entered password and phone as its
                // username before it is stored on the app object.
                u.setUserpwd(passwrod);
                u.setUsername(phone);
                DamiTVAPP.getInstance().setUser(u);
                RegisterSuccessActivity.actives(mContext);
                finish();
            } else if (result.isNetworkErr()) {
                ToastUtil.showToast(mContext, R.string.hint_inactive_network,
                        0);
            } else if (result.getResult_code() == 1029) {
                ToastUtil.showToast(mContext, R.string.account_and_pw_not_exist,
                        0);
            } else if (result.getResult_code() == ERROR_USER_ALREADY_FORBIDDEN) {
                ToastUtil.showToast(mContext, R.string.hint_account_disabled,
                        0);
            } else {
                ToastUtil.showToast(mContext, result.getMsg(mContext),
                        1);
            }
        }
    };
}
