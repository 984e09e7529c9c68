/*
 * onResume refreshes the user id and phone from the Controller's stored user and asks the server
 * for the bound payout account, so coming back from either binding screen shows the new values.
 * Taps on the phone or account rows open the binding screens; any other click goes to
 * BaseActivity.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.BankInfoResult;
import com.zenraro.model.User;

/**
 * Account and security: user id, bound phone (tap to bind one) and the Alipay payout account
 * (tap to bind or change it).
 */
public class AccountActivity extends BaseActivity {

    private TextView mPhoneTv;
    private TextView mAlipayTv;

    public static void active(Context context) {
        context.startActivity(new Intent(context, AccountActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        setBarTitle(R.string.account_security);
        setBackClick();
        mPhoneTv = (TextView) findViewById(R.id.tv_phone);
        mAlipayTv = (TextView) findViewById(R.id.tv_alipay);
        mPhoneTv.setOnClickListener(this);
        mAlipayTv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        User user = Controller.getInstance(mContext).getUser();
        if (user != null) {
            ((TextView) findViewById(R.id.tv_uid)).setText(user.getUid());
            mPhoneTv.setText(TextUtils.isEmpty(user.getMobile()) ? getString(R.string.not_bound) : user.getMobile());
        }
        // Runs on every resume, even when no user is stored; a failed request or missing data
        // shows the not-bound text.
        mRequest.getBankInfo(new ResultCallback<BankInfoResult>() {
            @Override
            public void onCallback(BankInfoResult result) {
                // The payout account text is read from card_number of the bank info result.
                String account = result.isSuccess() && result.getResult_data() != null
                        ? result.getResult_data().card_number : null;
                mAlipayTv.setText(TextUtils.isEmpty(account) ? getString(R.string.not_bound) : account);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mPhoneTv) {
            User user = Controller.getInstance(mContext).getUser();
            // Only an unbound phone opens the binding screen; tapping a bound number does nothing.
            if (user != null && TextUtils.isEmpty(user.getMobile())) {
                BindPhoneActivity.actives(mContext);
            }
        } else if (v == mAlipayTv) {
            // Opens whether or not an account is already bound, so the same screen serves binding
            // and changing.
            BindAlipayActivity.activies(mContext);
        } else {
            super.onClick(v);
        }
    }
}
