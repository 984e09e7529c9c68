/*
 * Second step of a password reset: it takes the phone number and SMS code passed in by actives,
 * collects a new password twice and sends them all in one request. It reuses the registration
 * layout and turns the phone field into the new password field. Validation runs in order and stops
 * at the first failure with a toast. Only when every check passes is the wait dialog shown and the
 * request sent. On success the user goes to WelcomeActivity.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.SimpleResult;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.tools.Validator;

public class ResetPasswordActivity extends BaseActivity {

	private static final String EXTRA_PHONE = "phone";
	private static final String EXTRA_SMS_CODE = "sms_code";
	private String phone;
	private String smsCode;

	public static void actives(Context context, String phone, String smsCode) {
		Intent intent = new Intent(context, ResetPasswordActivity.class);
		intent.putExtra(EXTRA_PHONE, phone);
		intent.putExtra(EXTRA_SMS_CODE, smsCode);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		phone = getIntent().getStringExtra(EXTRA_PHONE);
		smsCode = getIntent().getStringExtra(EXTRA_SMS_CODE);
		initView();
	}

	private void initView() {
		setBarTitle(R.string.reset_password);
		findViewById(R.id.btn_next).setOnClickListener(this);
		mNewPwdEt = (EditText) findViewById(R.id.et_phone);
		// The reused phone field is switched to hidden password input and its left margin is
		// removed.
		mNewPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mNewPwdEt.setHint(R.string.hint_input_new_pwd);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mNewPwdEt
				.getLayoutParams();
		lp.leftMargin = 0;
		mNewPwdEt.setLayoutParams(lp);
		mConfirmPwdEt = (EditText) findViewById(R.id.et_password);
		mConfirmPwdEt.setHint(R.string.hint_reinput_pwd);
	}

	private EditText mNewPwdEt;
	private String userpwd;
	private EditText mConfirmPwdEt;
	private String con_userpwd;

	@Override
	public void onClick(View v) {
		// Base class handling runs first; only btn_next is handled here.
		super.onClick(v);
		if (v.getId() == R.id.btn_next) {
			userpwd = mNewPwdEt.getText().toString();
			con_userpwd = mConfirmPwdEt.getText().toString();
			if (TextUtils.isEmpty(userpwd)) {
				ToastUtil.showToast(mContext, R.string.hint_input_pwd, Toast.LENGTH_LONG);
			} else {
				// Rejects passwords whose calcTextSize is under 6 or over 30, or that
				// Validator.isBlank flags; a value measuring 5 stops here.
				if (StringUtils.calcTextSize(userpwd) < 6
						|| StringUtils.calcTextSize(userpwd) > 30 || Validator
						.isBlank(userpwd)) {
					Toast.makeText(mContext, R.string.pw_length_err,
							Toast.LENGTH_LONG).show();
				} else {
					if (TextUtils.isEmpty(con_userpwd)) {
						ToastUtil.showToast(mContext, R.string.hint_confirm_pwd, Toast.LENGTH_LONG);
					} else {
						if (!userpwd.equals(con_userpwd)) {
							ToastUtil.showToast(mContext, R.string.hint_illegal_pwds, Toast.LENGTH_LONG);
						} else {
							showWaitDialog();
							// The literal 2 is passed as is, alongside the phone, the SMS code and
							// both passwords.
							mRequest.checkCodeAndSave(
									phone,
									String.valueOf(2),
									smsCode,
									userpwd,
									con_userpwd, new ResultCallback<SimpleResult>() {
										
										@Override
										public void onCallback(SimpleResult result) {
											// The wait dialog is hidden before the result is
											// checked, so it closes on both outcomes.
											hideWaitDialog();
											if(result.isSuccess()){
												ToastUtil.showToast(mContext, R.string.hint_reset_pwd_succeed, Toast.LENGTH_LONG);
												Intent intent = new Intent(
														mContext,
														WelcomeActivity.class);
												startActivity(intent);
												// Finishing removes this screen from the back stack;
												// on failure it stays open so the user can retry.
												finish();
											}else{
												ToastUtil.showToast(
														mContext,
														result.getMsg(mContext),
														Toast.LENGTH_LONG);
											}
											
										}
									});
						}
					}
				}
			}
		}
	}
}
