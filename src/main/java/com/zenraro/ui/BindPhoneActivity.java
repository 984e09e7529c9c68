/*
 * Lets the logged-in user bind a phone number by proving it with an SMS code. Tapping the
 * send-code view validates the number and asks the server to check it. checkMobleCallback then
 * requests the SMS, and sendSMSCallback starts a 60-second countdown on mHandler that disables the
 * send-code view. Tapping commit checks the number, a 4-character code and the protocol box, then
 * calls checkCodeAndSave. On success that method updates the cached user's mobile, opens
 * HobbyTagActivity and finishes.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.SimpleResult;
import com.zenraro.model.User;
import com.zenraro.tools.ToastUtil;
import com.zenraro.tools.Validator;

public class BindPhoneActivity extends BaseActivity {
    /**
     * numEt holds the phone number and vertifyEt the SMS code.
     */
    private EditText numEt, vertifyEt;
    private TextView sendCodeTv;
    private Button commitBtn;
    /**
     * The same value goes to sendSMSToMobile and, as a string, to checkCodeAndSave, so both
     * requests carry one purpose code.
     */
    public int is_reg = 3;// 3：绑定手机号码
    private CheckBox cb_protocol;

    public static void actives(Context mContext) {
        Intent intent = new Intent(mContext, BindPhoneActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * The callbacks read these fields when the reply arrives, so they use whatever the last tap
     * stored.
     */
    private String phone;
    private String smsCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        initView();

    }

    private void initView() {
        numEt = (EditText) findViewById(R.id.phone_et_num);
        vertifyEt = (EditText) findViewById(R.id.phone_et_vertify);
        sendCodeTv = (TextView) findViewById(R.id.tv_send_code);
        commitBtn = (Button) findViewById(R.id.phone_btn_commit);
        cb_protocol = (CheckBox) findViewById(R.id.cb_protocol);
        // Both views route to this activity's onClick, which switches on the view id.
        sendCodeTv.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_send_code:
                // Trimmed so leading or trailing spaces don't fail the validator.
                phone = numEt.getText().toString().trim();
                if (Validator.isMobileNum(phone)) {// 判断手机号码是否正确
                    mRequest.checkMobileAndPwd(phone, "", checkMobleCallback);
                } else {
                    Toast.makeText(mContext, R.string.phone_error, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.phone_btn_commit:// 绑定手机号
                phone = numEt.getText().toString().trim();
                if (!Validator.isMobileNum(phone)) {
                    Toast.makeText(mContext, R.string.phone_error, Toast.LENGTH_LONG).show();
                    return;
                }

                // The empty check runs before the length check so a blank field gets its own
                // message.
                smsCode = vertifyEt.getText().toString().trim();
                if (TextUtils.isEmpty(smsCode)) {
                    ToastUtil.showToast(mContext, R.string.hint_empty_code, Toast.LENGTH_LONG);
                    return;
                }

                // The code must be exactly 4 characters after trimming; "123" or "12345" both show
                // hint_code_rule.
                if (smsCode.length() != 4) {
                    ToastUtil.showToast(mContext, R.string.hint_code_rule, Toast.LENGTH_LONG);
                    return;
                }

                // The protocol box is checked last, so the request only starts once every local
                // check passes.
                if (!cb_protocol.isChecked()) {
                    ToastUtil.showToast(mContext, R.string.hint_abide_protocol, Toast.LENGTH_LONG);
                    return;
                }

                // The callback in checkCodeAndSave hides this dialog on both success and failure.
                showWaitDialog();
                checkCodeAndSave();
                break;
        }
    }

    // 检验手机号码
    private ResultCallback<SimpleResult> checkMobleCallback = new ResultCallback<SimpleResult>() {

        @Override
        public void onCallback(SimpleResult result) {
            // Only a successful check leads to an SMS request; on failure the server message is
            // shown and no SMS is sent.
            if (result.isSuccess()) {// 发送
                mRequest.sendSMSToMobile(phone, is_reg, sendSMSCallback);
            } else {
                hideWaitDialog();
                ToastUtil.showToast(mContext, result.getMsg(mContext),
                        Toast.LENGTH_LONG);
            }
        }
    };

    // 倒计时
    private int time = 60000;
    /**
     * Message id for the countdown; the 1000 ms step below is a separate literal.
     */
    private static final int COUNTDOWN = 1000;
    /**
     * Each COUNTDOWN message takes 1000 off time and reposts itself one second later while time
     * stays above 0. Starting at 60000, the view shows 59 down to 1. The next tick reaches 0,
     * resets time and re-enables the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == COUNTDOWN) {
                time = time - 1000;
                if (time > 0) {
                    sendEmptyMessageDelayed(COUNTDOWN, 1000);
                    sendCodeTv.setText("" + time / 1000);
                    sendCodeTv.setEnabled(false);
                } else {
                    time = 60000;
                    sendCodeTv.setText(R.string.phone_resend_code);
                    sendCodeTv.setEnabled(true);
                }
            }
        }
    };

    // 发送验证码
    private ResultCallback<SimpleResult> sendSMSCallback = new ResultCallback<SimpleResult>() {

        @Override
        public void onCallback(SimpleResult result) {
            hideWaitDialog();
            if (result.isSuccess()) {// 开始倒计时
                // Drops any countdown already queued, so a second successful send doesn't run two
                // chains that count down twice as fast.
                mHandler.removeMessages(COUNTDOWN);
                time = 60000;
                // Sent with no delay, so 59 shows at once.
                mHandler.sendEmptyMessage(COUNTDOWN);
            } else {
                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
            }
        }
    };

    private void checkCodeAndSave() {
        mRequest.checkCodeAndSave(phone, String.valueOf(is_reg), smsCode, "", "", new ResultCallback<SimpleResult>() {
            @Override
            public void onCallback(SimpleResult result) {
                hideWaitDialog();
                if (result.isSuccess()) {
                    // The cached login user is changed in place and stored back, so later screens
                    // see the bound number.
                    User user = DamiTVAPP.getInstance().getLoginUser();
                    user.setMobile(phone);
                    DamiTVAPP.getInstance().setUser(user);
                    // finish runs after starting the next screen, so back from HobbyTagActivity
                    // does not return here.
                    HobbyTagActivity.start(mContext, user.getUid());
                    finish();
                } else {
                    ToastUtil
                            .showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pending countdown messages are removed so the handler never updates sendCodeTv after
        // destroy.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * super is not called, so the back key never finishes this screen; only a successful bind
     * does.
     */
    @Override
    public void onBackPressed() {
        // 绑定手机号时屏蔽返回键
    }
}
