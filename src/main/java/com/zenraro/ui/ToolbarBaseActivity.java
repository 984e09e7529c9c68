package com.zenraro.ui;

import android.os.Bundle;

/**
 * Base of screens built from one layout with a title bar: sets the layout, wires the back button,
 * then lets the subclass find its views and attach listeners.
 */
public abstract class ToolbarBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        setBackClick();
        initView();
        initListener();
    }

    protected abstract int getLayoutResId();

    protected abstract void initView();

    protected abstract void initListener();
}
