/*
 * Single form for registering or resetting a password, with the mode taken from the is_reg extra.
 * The code button checks only the phone, starts a 60-second countdown and requests an SMS. Next
 * checks phone and password, then submits the typed SMS code through checkCodeAndSave. If no code
 * was typed, it instead requests an SMS and moves to RegisteSMSCodeActivity. After a successful
 * registration, checkCodeAndSaveCallBack logs in and mUserCallback opens FirstUserActivity. After
 * a successful reset, it returns to WelcomeActivity.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.Controller;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.SimpleResult;
import com.zenraro.http.rs.UserResult;
import com.zenraro.model.User;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.tools.Validator;

public class RegisterActivity extends com.zenraro.ui.BaseActivity {

    /**
     * The mode values are also sent to the server as strings by checkCodeAndSave.
     */
    public final static int TYPE_FORGOT_PASSWORD = 2;
    public final static int TYPE_REGISTER = 1;
    private static final String EXTRA_IS_REG = "is_reg";
    private static final int ERROR_USER_ALREADY_FORBIDDEN = 1102;
    private EditText mPhoneEt;
    private EditText mPwdEt;
    private EditText mSmsEt;
    private EditText mPwdAgainEt;
    private Button mGetSmsBtn;
    private LinearLayout mPwdLayout;
    private Button nextBtn;
    private String phone;
    private String pw;
    private int is_reg;
    private TextView tv_phone_code;



    public static void actives(Context context,int is_reg) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra(EXTRA_IS_REG,is_reg);
        context.startActivity(intent);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Anything other than 1 gets the reset layout in initView and is submitted as
        // TYPE_FORGOT_PASSWORD in onClick.
        is_reg = getIntent().getIntExtra(EXTRA_IS_REG,-1);
        initView();
        // Created here but not started; the countdown begins only when the code button passes its
        // phone check.
        myCountDown = new MyCountDown(timeCount	, intervalTime);
    }

    /**
     * Declared below onCreate, but field initializers run at construction, so timeCount and
     * intervalTime already hold their values when onCreate builds the timer.
     */
    private MyCountDown myCountDown;
    private long timeCount = 1000 * 60;
    private long intervalTime = 1000;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myCountDown.cancel();
    }

    private void initView() {
        setBarTitle(is_reg == TYPE_REGISTER ? R.string.register_new
                : R.string.reset_password);
        setBackClick();
        mPhoneEt = (EditText) findViewById(R.id.et_phone);
        nextBtn = (Button) findViewById(R.id.btn_next);
        nextBtn.setOnClickListener(this);
        mPwdEt = (EditText) findViewById(R.id.et_password);
        mSmsEt = (EditText) findViewById(R.id.et_sms_code);
        mGetSmsBtn = (Button) findViewById(R.id.btn_sms_code);
        mPwdAgainEt = (EditText) findViewById(R.id.et_password_again);
        mGetSmsBtn.setOnClickListener(this);
        tv_phone_code = (TextView) findViewById(R.id.tv_phone_code);

        // Registration hides the confirm-password row. Reset shows the phone-code label and may
        // prefill the phone.
        if (is_reg == 1) {
            mPwdLayout = (LinearLayout) findViewById(R.id.ll_again_pwd);
            mPwdLayout.setVisibility(View.GONE);
            nextBtn.setText(R.string.next);

        } else {
            initData();/**设置手机号是否可修改*/
            tv_phone_code.setVisibility(View.VISIBLE);
            nextBtn.setText(R.string.finished);

        }
    }

    private void initData() {
        // When the stored user has a mobile number, the phone field is filled with it and locked.
        // Otherwise, or with no user at all, the field stays editable.
        User user = Controller.getInstance(mContext).getUser();
        if (user != null) {
            if (TextUtils.isEmpty(user.getMobile()) ) {
                mPhoneEt.setEnabled(true);
            } else {
                mPhoneEt.setText(user.getMobile());
                mPhoneEt.setEnabled(false);
            }

        } else {
            mPhoneEt.setEnabled(true);
        }
    }

    public void onClick(View v) {
        super.onClick(v);
        if (v == nextBtn) {
            phone = mPhoneEt.getText().toString().trim();
            //需要在输入验证码之前判断一遍密码是否符合规范
            pw = mPwdEt.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(mContext, R.string.phone_not_empty,
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (!Validator.isMobileNum(phone)) {
                Toast.makeText(mContext, R.string.phone_error,
                        Toast.LENGTH_LONG).show();
                return;
            }

            if (TextUtils.isEmpty(pw)) {
                Toast.makeText(mContext, R.string.pw_not_empty,
                        Toast.LENGTH_LONG).show();
                return;
            }
            // Inclusive range 6 to 30 as measured by calcTextSize; 5 is rejected and 30 accepted.
            int size = StringUtils.calcTextSize(pw);
            if (size < 6  || size > 30) {
                Toast.makeText(mContext, R.string.pw_length_err,
                        Toast.LENGTH_LONG).show();
                return;
            }

           // Checked only after the length passes, so each failure shows one specific message.
           if (!Validator.isCheckPw(pw)) {
                Toast.makeText(mContext, R.string.pw_wrongful,
                        Toast.LENGTH_LONG).show();
                return;
            }


            String smsCode = mSmsEt.getText().toString().trim();
            if (TextUtils.isEmpty(smsCode)) {
                Toast.makeText(mContext, R.string.hint_empty_code,
                        Toast.LENGTH_LONG).show();
                // No code typed here: the code is sent and asked for on the code step.
                mRequest.sendSMSToMobile(phone, is_reg, sendSMSCallback);
                // The code screen receives the already checked password so it can save it, and it
                // runs its own countdown, so none is started here.
                RegisteSMSCodeActivity.actives(mContext, phone, pw, is_reg);
                return;
            }

            if (is_reg == 1) {
                showWaitDialog();
                // Registration has no confirm field (its row is hidden), so the password is sent
                // as its own confirmation.
                mRequest.checkCodeAndSave(phone, String.valueOf(TYPE_REGISTER), smsCode, pw, pw,
                        checkCodeAndSaveCallBack);
            } else {
                // The confirmation is trimmed but the password is not; "abc123 " with a trailing
                // space does not match a confirmation typed the same way.
                String pwdAgain = mPwdAgainEt.getText().toString().trim();
                if (!pw.equals(pwdAgain)) {
                    Toast.makeText(mContext, R.string.hint_illegal_pwds,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                showWaitDialog();
                mRequest.checkCodeAndSave(phone, String.valueOf(TYPE_FORGOT_PASSWORD), smsCode, pw, pwdAgain,
                        checkCodeAndSaveCallBack);
            }
        } else if (v == mGetSmsBtn) {
            //需要在获取验证码之前判断手机号是否是正确的规则
            phone = mPhoneEt.getText().toString().trim();
            pw = mPwdEt.getText().toString();

            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(mContext, R.string.phone_not_empty,
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (!Validator.isMobileNum(phone)) {
                Toast.makeText(mContext, R.string.phone_error,
                        Toast.LENGTH_LONG).show();
                return;
            }
            // The countdown starts before the request. On a failed send, sendSMSCallback only
            // shows the message, so the button stays disabled until the 60 s run out.
            myCountDown.start();
            showWaitDialog();
            mRequest.sendSMSToMobile(phone, is_reg, sendSMSCallback);
        }
    }



    /**
     * On success the follow-up depends on the mode. Registration logs in with the entered phone
     * and password; reset shows a message, opens WelcomeActivity and closes this screen. Failure
     * only shows the server message.
     */
    private ResultCallback<SimpleResult> checkCodeAndSaveCallBack = new ResultCallback<SimpleResult>() {

        @Override
        public void onCallback(SimpleResult result) {
            hideWaitDialog();
            if (result.isSuccess()) {
                if (is_reg == TYPE_REGISTER) {
                    ToastUtil.showToast(mContext, R.string.register_succeed,
                            1);
                    User user = new User();
                    user.setUsername(phone);
                    user.setUserpwd(pw);
                    user.setType("1");
                    mRequest.login(user, mUserCallback);
                }else if (is_reg == TYPE_FORGOT_PASSWORD) {
                    ToastUtil.showToast(mContext, R.string.hint_reset_pwd_succeed,
                            1);
                    Intent intent = new Intent(mContext, WelcomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                ToastUtil.showToast(mContext, result.getMsg(mContext),
                        1);
            }
        }
    };

    private ResultCallback<SimpleResult> sendSMSCallback = new ResultCallback<SimpleResult>() {

        @Override
        public void onCallback(SimpleResult result) {
            hideWaitDialog();
            if (result.isSuccess()) {
                LogUtils.w(TAG, "sendSMSCallback success");
            }else{
                LogUtils.w(TAG, "sendSMSCallback fail");
                ToastUtil.showToast(mContext, result.getMsg(mContext),
                        1);
            }
        }
    };

    /**
     * On a successful login the entered password and phone are written onto the returned user,
     * which is stored on the app object. Its id, nickname, avatar URL and sex are passed to
     * FirstUserActivity, and this screen closes.
     */
    private ResultCallback<UserResult> mUserCallback = new ResultCallback<UserResult>() {

        @Override
        public void onCallback(UserResult result) {
            hideWaitDialog();
            if (result.isSuccess()) {
                User u = result.getUser();
                u.setUserpwd(pw);
                u.setUsername(phone);
                DamiTVAPP.getInstance().setUser(u);
                FirstUserActivity.actives(mContext, u.getUid(), u.getNick(),u.getHead_image_url(),u.getSex());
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

    private class MyCountDown extends CountDownTimer {

        public MyCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mGetSmsBtn.setText(millisUntilFinished / 1000 + "s");
            mGetSmsBtn.setEnabled(false);
            // While counting, the button uses the outlined shape with dark text; onFinish restores
            // the filled shape and white text.
            mGetSmsBtn.setBackground(getResources().getDrawable(R.drawable.shape_black_stroke));
            mGetSmsBtn.setTextColor(getResources().getColor(R.color.color_333333));

        }

        @Override
        public void onFinish() {
            mGetSmsBtn.setEnabled(true);
            mGetSmsBtn.setText(R.string.get_code);
            mGetSmsBtn.setBackground(getResources().getDrawable(R.drawable.shape_black_round));
            mGetSmsBtn.setTextColor(getResources().getColor(R.color.white));
            // Stops the timer when onFinish is reached in the normal way at the end of the
            // countdown.
            myCountDown.cancel();
        }
    }

}
