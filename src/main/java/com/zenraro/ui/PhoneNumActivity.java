/*
 * Binds a mobile number to the current user in two phases. The send button validates the number
 * and asks the server to check it. On success it has an SMS code sent, after which a Handler
 * countdown disables the button for 60 seconds. Commit validates the number, a four-character code
 * and the protocol box, then submits them. On success the new mobile goes into the stored login
 * user and mType picks the next step: 10 checks for a bound payout account, 20 closes the screen,
 * other values stay here.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.BankInfoResult;
import com.zenraro.http.rs.SimpleResult;
import com.zenraro.model.BankInfo;
import com.zenraro.model.User;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.tools.Validator;

public class PhoneNumActivity extends BaseActivity {
	/**
	 * Sent as the string "3" when saving and as the int 3 when requesting the SMS.
	 */
	public int is_reg = 3;

	private EditText numEt;
	private EditText vertifyEt;

	private TextView sendCodeTv;

	private Button commitBtn;

	private ImageView iv_back;

	private CheckBox cb_protocol;

	private int mType;

	/**
	 * Serves both as the Handler message code and as the one-second delay between ticks.
	 */
	private static final int COUNTDOWN = 1000;

	/**
	 * Remaining countdown in milliseconds, restored to 60000 whenever a countdown ends.
	 */
	private int time = 60000;

	private String phone;

	private String smsCode;

	public static void actives(Context c, int type) {
		Intent intent = new Intent(c, PhoneNumActivity.class);
		intent.putExtra("type", type);
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = getIntent().getIntExtra("type", 0);
		setContentView(R.layout.activity_phone_num);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Pending ticks are dropped, so the Handler no longer updates the text view after the
		// screen is destroyed.
		mHandler.removeMessages(COUNTDOWN);
		super.onDestroy();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == COUNTDOWN) {
				// The first message arrives without delay and already subtracts a second, so the
				// label runs 59, 58, … 1. When time reaches 0 it resets and the button is enabled
				// again. While the countdown runs the button is disabled, so tapping it cannot
				// start a second one.
				time -= COUNTDOWN;
				if (time > 0) {
					mHandler.sendEmptyMessageDelayed(COUNTDOWN, COUNTDOWN);
					sendCodeTv.setText("" + time / 1000);
					sendCodeTv.setEnabled(false);
				} else {
					time = 60000;
					sendCodeTv.setText(R.string.get);
					sendCodeTv.setEnabled(true);
				}
			}
		};
	};

	private void initView() {
		setBarTitle(R.string.bind_phone);
		numEt = (EditText) findViewById(R.id.phone_et_num);
		vertifyEt = (EditText) findViewById(R.id.phone_et_vertify);
		sendCodeTv = (TextView) findViewById(R.id.tv_send_code);
		commitBtn = (Button) findViewById(R.id.phone_btn_commit);
		cb_protocol = (CheckBox) findViewById(R.id.cb_protocol);
		sendCodeTv.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_send_code:
			// phone is kept in a field because the chained callbacks read it later; it changes
			// only on the next tap.
			phone = numEt.getText().toString().trim();
			if (Validator.isMobileNum(phone)) {
				mRequest.checkMobileAndPwd(phone, "", checkMobleCallback);
			} else {
				Toast.makeText(mContext, R.string.phone_error,
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.phone_btn_commit:
			phone = numEt.getText().toString().trim();
			if (Validator.isMobileNum(phone)) {
				smsCode = vertifyEt.getText().toString().trim();
				if (TextUtils.isEmpty(smsCode)) {
					ToastUtil.showToast(mContext, R.string.hint_empty_code,
							Toast.LENGTH_LONG);
					return;
				}
				// Only the length is checked, so any four characters pass.
				if (smsCode.length() != 4) {
					ToastUtil.showToast(mContext, R.string.hint_code_rule,
							Toast.LENGTH_LONG);
					return;
				}
				if (!cb_protocol.isChecked()) {
					ToastUtil.showToast(mContext, R.string.hint_abide_protocol,
							Toast.LENGTH_LONG);
					return;
				}
				showWaitDialog();
				checkCodeAndSave();
			} else {
				Toast.makeText(mContext, R.string.phone_error,
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	private void checkCodeAndSave() {
		mRequest.checkCodeAndSave(phone, String.valueOf(is_reg), smsCode, "",
				"", new ResultCallback<SimpleResult>() {
					public void onCallback(SimpleResult result) {
						hideWaitDialog();
						if (result.isSuccess()) {
							// The new mobile is set on the user from getLoginUser, which is then
							// stored with setUser.
							User user = DamiTVAPP.getInstance().getLoginUser();
							user.setMobile(phone);
							DamiTVAPP.getInstance().setUser(user);
							if (mType == 10) {
								checkAlipay();
							} else if (mType == 20) {
								finish();
							}
						} else {
							ToastUtil.showToast(mContext,
									result.getMsg(mContext), Toast.LENGTH_LONG);
						}
					}
				});
	}

	private void checkAlipay() {
		mRequest.getBankInfo(new ResultCallback<BankInfoResult>() {
			@Override
			public void onCallback(BankInfoResult result) {
				if (result.isSuccess()) {
					BankInfo info = result.getResult_data();
					// An empty card number opens the bind page before this screen closes;
					// otherwise the screen just closes. A failed lookup shows the message and
					// keeps the screen open.
					if (StringUtils.isEmpty(info.card_number)) {
						BindAlipayActivity.activies(mContext);
						finish();
					} else {
						finish();
					}
				} else {
					ToastUtil.showToast(mContext, result.getMsg(mContext),
							Toast.LENGTH_LONG);
				}
			}
		});
	}

	private ResultCallback<SimpleResult> checkMobleCallback = new ResultCallback<SimpleResult>() {
		public void onCallback(SimpleResult result) {
			if (result.isSuccess()) {
				// A passing mobile check chains straight into the SMS request, so the countdown
				// starts only after this second request also succeeds.
				mRequest.sendSMSToMobile(phone, is_reg, sendSMSCallback);
			} else {
				hideWaitDialog();
				ToastUtil.showToast(mContext, result.getMsg(mContext),
						Toast.LENGTH_LONG);
			}
		}
	};

	private ResultCallback<SimpleResult> sendSMSCallback = new ResultCallback<SimpleResult>() {
		@Override
		public void onCallback(SimpleResult result) {
			hideWaitDialog();
			if (result.isSuccess()) {
				mHandler.sendEmptyMessage(COUNTDOWN);
			} else {
				ToastUtil.showToast(mContext, result.getMsg(mContext),
						Toast.LENGTH_LONG);
			}
		}
	};
}
