/*
 * Shows the details of one recharge order whose id comes in as an intent extra. initData shows a
 * wait dialog, calls loadOrderDetail and, on success, fills a status line, a coin count and five
 * label/value rows drawn as coloured HTML. Status 1, 2 and every other value map to three texts,
 * both in the status line and, through palyResult, in the payment-result row. A failed request
 * hides the dialog and toasts the server message.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.OrderDetailResult;
import com.zenraro.model.OrderRecord;
import com.zenraro.tools.DateUtil;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;

/**
 * 订单详情
 */

public class OrderDetailActivity extends BaseActivity {
    /**
     * Key shared by actives and onCreate, so the two must stay the same string.
     */
    private static final String EXTRA_ORDER_ID = "order_id";
    private String orderId;
    private TextView mStatuTv;
    private TextView mYbCountTv;
    private TextView mOrderNumberTv;//订单号
    private TextView mOrderMoneyTv;//金额
    private TextView mGoodInfoTv;//商品信息
    private TextView mPlayWayTv;
    private TextView mPlayResultTv;
    private TextView mPlayTimeTv;

    /**
     * Callers pass the order id here; it is the only input this screen needs.
     */
    public static void actives(Context context, String orderId) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // A launch without the extra leaves orderId null, and that null is what loadOrderDetail
        // receives.
        orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
        // initView runs before initData so every TextView is bound before the callback fills them.
        initView();
        initData();
    }

    private void initView() {
        setBarTitle(R.string.recharge_detail);
        mStatuTv = (TextView) findViewById(R.id.tv_statu);
        mYbCountTv = (TextView) findViewById(R.id.tv_yb_count);
        mOrderNumberTv = (TextView) findViewById(R.id.tv_order_number);
        mOrderMoneyTv = (TextView) findViewById(R.id.tv_order_money);
        mGoodInfoTv = (TextView) findViewById(R.id.tv_good_info);
        mPlayWayTv = (TextView) findViewById(R.id.tv_play_way);
        mPlayResultTv = (TextView) findViewById(R.id.tv_play_result);
        mPlayTimeTv = (TextView) findViewById(R.id.tv_play_time);
    }

    private void initData() {
        showWaitDialog();
        mRequest.loadOrderDetail(orderId, new ResultCallback<OrderDetailResult>() {
            @Override
            public void onCallback(OrderDetailResult orderDetailResult) {
                // The wait dialog is hidden first, so it closes on both the success and failure
                // paths.
                hideWaitDialog();
                if (orderDetailResult.isSuccess()) {
                    OrderRecord orderRecord = orderDetailResult.getResult_data();
                    // The status string is turned into an int, then 1 gives a success text, 2 a
                    // pending text and anything else an unpaid text.
                    int statu = StringUtils.toInt(orderRecord.getStatus());
                    String str = "";
                    if (statu == 1) {
                        str = "充值成功";
                    } else if (statu == 2) {
                        str = "待确认";
                    } else {
                        str = "未支付";
                    }
                    mStatuTv.setText(str);
                    String get_mb_number = orderRecord.getGet_number();
                    // An empty or null coin count is shown as "0" through the mb_count format
                    // string.
                    mYbCountTv.setText(getString(R.string.mb_count, TextUtils.isEmpty(get_mb_number) ? "0" : get_mb_number));
                    // Each row is a grey label and a dark value. Four &nbsp; entities are used
                    // because plain spaces would collapse in HTML.
                    mOrderNumberTv.setText(Html.fromHtml("<font color='#B4B4B4'>订单编号" + "</font>" + "&nbsp;&nbsp;&nbsp;&nbsp;" + "<font color='#323232'>" + orderRecord.getOrder_no() + "</font>"));

                    // The amount row appends a yuan suffix to the server's order_amount as given.
                    mOrderMoneyTv.setText(Html.fromHtml("<font color='#B4B4B4'>订单金额" + "</font>" + "&nbsp;&nbsp;&nbsp;&nbsp;" + "<font color='#323232'>" + orderRecord.getOrder_amount() + "元" + "</font>"));
                    double get_mb_number_double = 0;
                    double additional_mb_double = 0;
                    if (TextUtils.isEmpty(orderRecord.getAdditional_yb())) {
                        additional_mb_double = 0;
                    } else {
                        additional_mb_double = Double.parseDouble(orderRecord.getAdditional_yb());
                    }
                    if (TextUtils.isEmpty(get_mb_number)) {
                        get_mb_number_double = 0;
                    } else {
                        get_mb_number_double = Double.parseDouble(get_mb_number);
                    }
                    double chongzhi_mb_number = get_mb_number_double - additional_mb_double;
                    mGoodInfoTv.setText(Html.fromHtml("<font color='#B4B4B4'>商品信息" + "</font>" + "&nbsp;&nbsp;&nbsp;&nbsp;" + "<font color='#323232'>" + orderRecord.getOrder_amount() + "元" + "购买" + get_mb_number + "玩潮币" + "</font>"));

                    // A missing payment type is shown as an empty value rather than dropped, so
                    // the row keeps its label.
                    mPlayWayTv.setText(Html.fromHtml("<font color='#B4B4B4'>支付方式" + "</font>" + "&nbsp;&nbsp;&nbsp;&nbsp;" + "<font color='#323232'>" + (TextUtils.isEmpty(orderRecord.getPayment_type()) ? "" : orderRecord.getPayment_type()) + "</font>"));
                    mPlayResultTv.setText(Html.fromHtml("<font color='#B4B4B4'>支付结果" + "</font>" + "&nbsp;&nbsp;&nbsp;&nbsp;" + "<font color='#323232'>" + palyResult(StringUtils.toInt(orderRecord.getStatus())) + "</font>"));
                    // The payment time string is turned into a long and formatted as a full date
                    // and time.
                    mPlayTimeTv.setText(Html.fromHtml("<font color='#B4B4B4'>订单时间" + "</font>" + "&nbsp;&nbsp;&nbsp;&nbsp;" + "<font color='#323232'>" + DateUtil.formatDate(StringUtils.toLong(orderRecord.getPayment_time()), "yyyy-MM-dd HH:mm:ss") + "</font>"));

                } else {
                    ToastUtil.showToast(mContext, orderDetailResult.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * 支付结果
     *
     * @param palyResultStr 订单状态
     * @return
     */
    private String palyResult(int palyResultStr) {
        // Uses the same 1, 2 and other mapping as the status line, except that 1 reads as payment
        // complete instead of recharge success.
        String str = "";
        if (palyResultStr == 1) {
            str = "支付完成";
        } else if (palyResultStr == 2) {
            str = "待确认";
        } else {
            str = "未支付";
        }
        return str;
    }
}
