/*
 * Drives the login screen: the button or the keyboard's Go action reads and trims both fields,
 * rejects empty input, and otherwise sends a User built from them to mRequest.login with
 * mUserCallback. The callback hides the wait dialog and either stores the returned user in the
 * DamiTVAPP singleton and closes with RESULT_OK, or shows a toast chosen from the result. userName
 * and pw are written in login() and read back in the callback, so it sees the values from the most
 * recent attempt.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.UserResult;
import com.zenraro.model.User;
import com.zenraro.tools.ToastUtil;

public class LoginActivity extends BaseActivity implements TextView.OnEditorActionListener {

	private Button mLoginBtn;
	private TextView mForgetPasswordTv;
	private EditText mUserNameEt;
	private EditText mPassWordEt;
	protected String open_id;
	private String pw;
	private String userName;

	public static void actives(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		// 设置标题栏的标题
		setBarTitle(R.string.login);
		mUserNameEt = (EditText) findViewById(R.id.et_login_username);
		mPassWordEt = (EditText) findViewById(R.id.et_login_password);
		// The Go key on the password field runs the same login() as the button.
		mPassWordEt.setOnEditorActionListener(this);
		mLoginBtn = (Button) findViewById(R.id.btn_login);
		mForgetPasswordTv = (TextView) findViewById(R.id.tv_forget_password);
		// Both views use the activity itself as click listener, handled in onClick; the
		// forgot-password link opens RegisterActivity with the argument 2.
		mForgetPasswordTv.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mLoginBtn) {
			login();
		} else if (v == mForgetPasswordTv) {
			RegisterActivity.actives(mContext, 2);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_GO:
			login();
			break;
		}
		// Returning false leaves the editor action unconsumed, so default IME handling still runs
		// after login() starts.
		return false;
	}

	private void login() {
		userName = mUserNameEt.getText().toString().trim();
		pw = mPassWordEt.getText().toString().trim();
		// Trimming comes first, so whitespace-only input counts as empty and shows the hint
		// without sending any request.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pw)) {
			ToastUtil.showToast(mContext, R.string.hint_empty_name_pwd, Toast.LENGTH_SHORT);
		} else {
			showWaitDialog();
			User user = new User();
			user.setUsername(userName);
			user.setUserpwd(pw);
			user.setType("1");
			user.setOpenid("");
			// The wait dialog opened above is hidden at the start of mUserCallback whatever the
			// outcome.
			mRequest.login(user, mUserCallback);
		}
	}

	private ResultCallback<UserResult> mUserCallback = new ResultCallback<UserResult>() {

		@Override
		public void onCallback(UserResult result) {
			hideWaitDialog();
			if (result.isSuccess()) {
				User u = result.getUser();
				if (u != null) {
					u.setUserpwd(pw);
					u.setUsername(userName);
					DamiTVAPP.getInstance().setUser(u);
					// Only a successful result with a non-null user sets RESULT_OK and closes the
					// screen; a null user just hides the dialog and stays.
					LoginActivity.this.setResult(RESULT_OK);
					LoginActivity.this.finish();
				}
			} else {
				// Failures are checked in order: network error first, then result codes 1029 and
				// ERROR_USER_ALREADY_FORBIDDEN, each mapped to a fixed hint; any other code shows
				// the result's own message as a long toast.
				if (result.isNetworkErr()) {
					ToastUtil.showToast(mContext, R.string.hint_inactive_network, Toast.LENGTH_SHORT);
				} else if (result.getResult_code() == 1029) {
					ToastUtil.showToast(mContext, R.string.account_and_pw_not_exist, Toast.LENGTH_SHORT);
				} else if (result.getResult_code() == ERROR_USER_ALREADY_FORBIDDEN) {
					ToastUtil.showToast(mContext, R.string.hint_account_disabled, Toast.LENGTH_SHORT);
				} else {
					ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
				}
			}
		}
	};

	private static final int ERROR_USER_ALREADY_FORBIDDEN = 1102;// 用户已经被禁用
}
