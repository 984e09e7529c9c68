/*
 * Collects a holder name and account, rejects the form when either is blank after trimming, and
 * sends both through mRequest.addBankInfo while a wait dialog is shown. Success closes the screen
 * with a toast; failure shows the server's message in a long toast and keeps the input for another
 * try.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.SimpleResult;
import com.zenraro.tools.ToastUtil;

/**
 * Binds the Alipay account (holder name and account) that red packet money is paid out to.
 */
public class BindAlipayActivity extends BaseActivity {

    private EditText mNameEt;
    private EditText mAccountEt;

    public static void activies(Context context) {
        context.startActivity(new Intent(context, BindAlipayActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_alipay);
        setBarTitle(R.string.bind_alipay);
        setBackClick();
        mNameEt = (EditText) findViewById(R.id.et_name);
        mAccountEt = (EditText) findViewById(R.id.et_account);
        findViewById(R.id.bt_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than the commit button is left to BaseActivity.
        if (v.getId() != R.id.bt_commit) {
            super.onClick(v);
            return;
        }
        String name = mNameEt.getText().toString().trim();
        String account = mAccountEt.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(account)) {
            ToastUtil.showToast(mContext, R.string.hint_alipay_empty, Toast.LENGTH_SHORT);
            return;
        }
        showWaitDialog();
        mRequest.addBankInfo(name, account, new ResultCallback<SimpleResult>() {
            @Override
            public void onCallback(SimpleResult result) {
                // The dialog is hidden first on both outcomes, so it does not stay up after the
                // reply.
                hideWaitDialog();
                if (result.isSuccess()) {
                    ToastUtil.showToast(mContext, R.string.bind_success, Toast.LENGTH_SHORT);
                    // Finishing returns to the calling screen; AccountActivity, for one, reloads
                    // the account in its onResume.
                    finish();
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }
}
