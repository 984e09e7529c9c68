package com.alipay.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.model.OrderRecord;
import com.zenraro.ui.BaseActivity;
import com.zenraro.ui.OrderDetailActivity;

/**
 * Outcome of a payment attempt: status 1 paid, anything else not paid; shows the order number,
 * amount and channel (1 WeChat, else Alipay) and links to the order detail.
 */
public class RechargeResultActivity extends BaseActivity {

    private static final String EXTRA_STATUS = "status";
    private static final String EXTRA_ORDER_NO = "order_no";
    private static final String EXTRA_AMOUNT = "amount";
    private static final String EXTRA_PAY_TYPE = "pay_type";

    private String mOrderNo;
    private TextView mDetailTv;

    public static void active(Activity context, int status, OrderRecord order, int payType) {
        Intent intent = new Intent(context, RechargeResultActivity.class);
        intent.putExtra(EXTRA_STATUS, status);
        intent.putExtra(EXTRA_PAY_TYPE, payType);
        if (order != null) {
            intent.putExtra(EXTRA_ORDER_NO, order.getOrder_no());
            intent.putExtra(EXTRA_AMOUNT, order.getOrder_amount());
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_result);
        setBarTitle(R.string.recharge_result);
        setBackClick();
        Intent intent = getIntent();
        mOrderNo = intent.getStringExtra(EXTRA_ORDER_NO);
        boolean paid = intent.getIntExtra(EXTRA_STATUS, 0) == 1;
        ((TextView) findViewById(R.id.tv_result)).setText(paid ? R.string.pay_succeed : R.string.pay_failed);
        ((TextView) findViewById(R.id.tv_order_number)).setText(mOrderNo);
        ((TextView) findViewById(R.id.tv_order_money)).setText(intent.getStringExtra(EXTRA_AMOUNT));
        ((TextView) findViewById(R.id.tv_play_way)).setText(
                intent.getIntExtra(EXTRA_PAY_TYPE, 0) == 1 ? R.string.wx_pay : R.string.alipay);
        mDetailTv = (TextView) findViewById(R.id.tv_detail);
        mDetailTv.setVisibility(mOrderNo == null ? View.GONE : View.VISIBLE);
        mDetailTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mDetailTv) {
            OrderDetailActivity.actives(mContext, mOrderNo);
            finish();
        } else {
            super.onClick(v);
        }
    }
}
