/*
 * Shows the result of a recharge. active packs the status and pay type into the launch Intent,
 * plus the order number and amount when an order is given, and onCreate reads them back. An unpaid
 * attempt, or one with no order number, shows failure at once. Otherwise the order is reported
 * through mRequest on the channel that payType picks, and tv_result is set only when showReported
 * gets the answer. The detail link opens the order detail screen and closes this one.
 */
package com.alipay.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.Result;
import com.zenraro.http.rs.SimpleResult;
import com.zenraro.http.rs.WxPayInfoResult;
import com.zenraro.model.OrderRecord;
import com.zenraro.ui.BaseActivity;
import com.zenraro.ui.OrderDetailActivity;
import com.zenraro.tools.ToastUtil;

/**
 * Outcome of a payment attempt: status 1 paid, anything else not paid; shows the order number,
 * amount and channel (1 WeChat, else Alipay) and links to the order detail. A paid order is first
 * reported to the server (return_wx_info / return_alipay_info), which credits its coins; the
 * result shown is the server's answer.
 */
public class RechargeResultActivity extends BaseActivity {

    private static final String EXTRA_STATUS = "status";
    private static final String EXTRA_ORDER_NO = "order_no";
    private static final String EXTRA_AMOUNT = "amount";
    private static final String EXTRA_PAY_TYPE = "pay_type";

    private String mOrderNo;
    private TextView mDetailTv;

    /**
     * A null order leaves the order number and amount extras unset, so onCreate shows failure and
     * hides the detail link whatever status says.
     */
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
        // Any status other than 1 counts as not paid, including a missing extra, which reads as 0.
        boolean paid = intent.getIntExtra(EXTRA_STATUS, 0) == 1;
        int payType = intent.getIntExtra(EXTRA_PAY_TYPE, 0);
        final TextView resultTv = (TextView) findViewById(R.id.tv_result);
        // On the two reporting branches tv_result is not set here; it changes only when
        // showReported runs in the callback.
        if (!paid || mOrderNo == null) {
            resultTv.setText(R.string.pay_failed);
        } else if (payType == 1) {
            // payType 1 sends the amount along with the order number; any other value takes the
            // second report call, which needs only the order number.
            mRequest.returnWxInfo(mOrderNo, intent.getStringExtra(EXTRA_AMOUNT), new ResultCallback<WxPayInfoResult>() {
                @Override
                public void onCallback(WxPayInfoResult result) {
                    showReported(resultTv, result);
                }
            });
        } else {
            mRequest.returnAlipayInfo(mOrderNo, new ResultCallback<SimpleResult>() {
                @Override
                public void onCallback(SimpleResult result) {
                    showReported(resultTv, result);
                }
            });
        }
        ((TextView) findViewById(R.id.tv_order_number)).setText(mOrderNo);
        ((TextView) findViewById(R.id.tv_order_money)).setText(intent.getStringExtra(EXTRA_AMOUNT));
        ((TextView) findViewById(R.id.tv_play_way)).setText(payType == 1 ? R.string.wx_pay : R.string.alipay);
        mDetailTv = (TextView) findViewById(R.id.tv_detail);
        // Hidden when no order number was passed, so the detail screen cannot be opened with a
        // null number.
        mDetailTv.setVisibility(mOrderNo == null ? View.GONE : View.VISIBLE);
        mDetailTv.setOnClickListener(this);
    }

    /**
     * On failure a long toast also shows the server's message; success changes only the text.
     */
    private void showReported(TextView resultTv, Result<?> result) {
        resultTv.setText(result.isSuccess() ? R.string.pay_succeed : R.string.pay_failed);
        if (!result.isSuccess()) {
            ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
        }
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
