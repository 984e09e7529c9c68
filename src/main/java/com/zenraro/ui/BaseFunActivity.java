/*
 * Sets a fixed start-up order for feature screens: after BaseActivity's setup come window flags,
 * layout, intent parsing, views and data, each through an overridable hook.
 */
package com.zenraro.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zenraro.tools.LogUtils;

/**
 * 适用于功能页面
 */
public abstract class BaseFunActivity extends BaseActivity {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " onCreate");

		addWindowFlags();

		// Runs after super.onCreate, which sets the mContext that the toolbar wrapper needs.
		setContentView(getContextViewId());

		parseIntentData();

		initView();

		initData();

	}

	protected abstract int getContextViewId();


	protected void addWindowFlags() {

	}

	protected void parseIntentData() {

	}

	protected void initView() {

	}

	protected void initData() {

	}
}
