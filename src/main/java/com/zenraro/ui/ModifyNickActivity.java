/*
 * Edits one text value, a nickname when the request code is 5 and a signature when it is 6, and
 * returns it to the caller. actives launches it for a result, passing the current value and the
 * code in extras; onCreate reads them back, using -1 when the code is missing. Tapping the done
 * icon validates the trimmed text by that code's rules and, if it passes, sends it back under
 * EXTRA_NAME with RESULT_OK. A clear button empties the field, and its visibility follows whether
 * the field holds text.
 */
package com.zenraro.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenraro.R;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.tools.Validator;

public class ModifyNickActivity extends BaseActivity implements TextWatcher {

	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_CODE = "code";
	private String name;
	private EditText editText;
	private ImageButton mClearIb;
	private int requestCode;

	/**
	 * The same requestCode goes to startActivityForResult and into the extras, because the screen
	 * picks its title, icon and checks from it.
	 */
	public static void actives(Activity context,String name,int requestCode) {
		Intent intent = new Intent(context, ModifyNickActivity.class);
		intent.putExtra(EXTRA_NAME, name);
		intent.putExtra(EXTRA_CODE, requestCode);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_nick);
		name = getIntent().getStringExtra(EXTRA_NAME);
		requestCode = getIntent().getIntExtra(EXTRA_CODE, -1);
		LogUtils.w("requestCode:"+requestCode);
		initView();
	}

	private void initView() {
		// 设置标题栏的标题
		setBarTitle(requestCode==5 ? R.string.nick : R.string.signature);
		setBackClick();
		ImageView imageView = (ImageView) findViewById(R.id.iv_right);
		imageView.setImageResource(R.drawable.ic_done);
		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.et_nick);
		mClearIb = (ImageButton) findViewById(R.id.ib_clear);
		editText.setText(name);
		// The text watcher is added only at the end of initView, so setText(name) above never
		// reaches onTextChanged and the clear button is shown by hand here; the cursor is placed
		// after the existing text.
		if (!TextUtils.isEmpty(name)) {
			editText.setSelection(name.length());
			mClearIb.setVisibility(View.VISIBLE);
		}
		Drawable drawable = getResources().getDrawable(requestCode==5 ? R.drawable.ic_nick : R.drawable.ic_sign);
		// setCompoundDrawables requires the drawable's bounds to be set already, so they are set
		// to its minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		editText.setCompoundDrawables(drawable, null, null, null);
		editText.setCompoundDrawablePadding(AndroidUtils.dip2px(mContext, 10));
		mClearIb.setOnClickListener(this);
		editText.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_right:
			setResult();
			break;
		case R.id.ib_clear:
			editText.setText("");
			break;
		}
	}

	private void setResult() {
		String content = editText.getText().toString().trim();
		if (requestCode==5) {
			if (TextUtils.isEmpty(content)) {
				ToastUtil.showToast(mContext, R.string.nick_not_empty, Toast.LENGTH_LONG);
				return;
			}
			int size = StringUtils.calcTextSize(content);
			// The range is inclusive: a size of 3 or 17 is rejected, 4 and 16 pass; how size is
			// counted is up to calcTextSize.
			if (size<4 || size>16) {
				ToastUtil.showToast(mContext, R.string.nick_length_check_err, Toast.LENGTH_LONG);
				return;
			}
			if (!Validator.isCheckName(content)) {
				ToastUtil.showToast(mContext, R.string.nick_wrongful, Toast.LENGTH_LONG);
				return;
			}
		} else if (requestCode==6) {
			// A signature may be empty; only sizes above 200 are rejected.
			if (StringUtils.calcTextSize(content) > 200) {
				ToastUtil.showToast(mContext, R.string.signature_length_check_err, Toast.LENGTH_LONG);
				return;
			}
		} else {
			// Any other code only logs a warning and still returns the text without checks.
			LogUtils.w("有问题。");
		}
		// The launching intent is reused, so the result also carries EXTRA_CODE, with EXTRA_NAME
		// overwritten by the new text.
		Intent intent = getIntent();
		intent.putExtra(EXTRA_NAME, content);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() > 0) {
			mClearIb.setVisibility(View.VISIBLE);
		} else {
			mClearIb.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
