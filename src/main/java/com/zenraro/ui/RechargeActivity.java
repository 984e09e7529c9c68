/*
 * Runs the top-up flow. onCreate registers with the WeChat API, shows the cached balance and
 * refreshes it, and fills the price grid and the pay-type radio group from two server lists. The
 * adapter calls selectPrice to store the chosen option. The pay button checks that option and the
 * checked pay type, creates an order, keeps it in the static mOrder, and branches to WeChat or
 * Alipay. The wait dialog shown before the order request is hidden on each reply path. A payment
 * outcome is passed to RechargeResultActivity with a paid flag, the order and the pay type.
 */
package com.zenraro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.RechargeResultActivity;
import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.adapter.PaymentAdapter;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.OrderResult;
import com.zenraro.http.rs.RechargeTypeResultList;
import com.zenraro.http.rs.UserResult;
import com.zenraro.http.rs.WxPayInfoResult;
import com.zenraro.model.OrderRecord;
import com.zenraro.model.PayPriceOption;
import com.zenraro.model.User;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Wallet top-up: balance, price options, payment types, and payment of the chosen option with the
 * chosen type (create order; WeChat: fetch the WeChat order info, hand it to WeChat, whose answer
 * goes to WXPayEntryActivity; Alipay: PayTask). When the payment service does not take the
 * request the order stays unpaid and the result screen says so; when it answers paid, the result
 * screen reports the payment to the server.
 */
public class RechargeActivity extends BaseActivity implements PaymentAdapter.PaymentCallBack {

    /**
     * Shown to the user through the customer_service_phone string.
     */
    public static final String PHONE_NUMBER = "4000000000";
    /**
     * Used both to create and to register the WeChat API handle.
     */
    private static final String WX_APP_ID = "wx0000000000000000";
    /**
     * Pay type ids. They must match the ids the server returns for payment types, because the
     * radio buttons take those ids.
     */
    private static final int WX_PAY = 1;
    private static final int ALIPAY = 2;

    /**
     * Handle created in onCreate. sendPayReq uses it to check that WeChat is installed and to send
     * the request.
     */
    protected IWXAPI api;
    /** The order being paid: WeChat's answer may come to another instance (WXPayEntryActivity). */
    protected static OrderRecord mOrder;
    private PaymentAdapter mAdapter;
    /**
     * Price option last picked in the grid. It stays null until the adapter calls selectPrice, and
     * while null the pay button refuses.
     */
    private PayPriceOption mOption;
    private TextView mCoinTv;
    private TextView mPayTv;
    private RadioGroup mPayTypeGroup;

    public static void active(Activity context, int requestCode) {
        context.startActivityForResult(new Intent(context, RechargeActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        api.registerApp(WX_APP_ID);
        setContentView(R.layout.activity_recharge);
        setBarTitle(R.string.recharge);
        setBackClick();
        mCoinTv = (TextView) findViewById(R.id.tv_coin);
        mPayTv = (TextView) findViewById(R.id.tv_pay);
        mPayTv.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_phone)).setText(getString(R.string.customer_service_phone, PHONE_NUMBER));
        mAdapter = new PaymentAdapter(mContext);
        mAdapter.setCallback(this);
        ((GridView) findViewById(R.id.gv_price)).setAdapter(mAdapter);
        mPayTypeGroup = (RadioGroup) findViewById(R.id.rg_pay_type);
        // The balance is shown before the lists load, and onResume refreshes it again.
        loadBalance();
        mRequest.loadPriceOption(new ResultCallback<RechargeTypeResultList>() {
            @Override
            public void onCallback(RechargeTypeResultList result) {
                if (result.isSuccess() && result.getResult_data() != null) {
                    mAdapter.setData(result.getResult_data());
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
        mRequest.getPaymentType(new ResultCallback<RechargeTypeResultList>() {
            @Override
            public void onCallback(RechargeTypeResultList result) {
                if (!result.isSuccess() || result.getResult_data() == null) {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                    return;
                }
                // each type's button has the type's id (1 WeChat, 2 Alipay); the first is chosen
                for (PayPriceOption type : result.getResult_data()) {
                    RadioButton button = new RadioButton(mContext);
                    // Button ids come from the server ids, so getCheckedRadioButtonId in pay()
                    // yields the pay type directly. An id other than 1 or 2 is refused there.
                    button.setId(StringUtils.toInt(type.getId()));
                    button.setText(type.getName());
                    mPayTypeGroup.addView(button);
                }
                // With an empty list no button is checked, and paying then asks the user for a
                // type.
                if (mPayTypeGroup.getChildCount() > 0) {
                    mPayTypeGroup.check(mPayTypeGroup.getChildAt(0).getId());
                }
            }
        });
    }

    private void loadBalance() {
        User user = Controller.getInstance(mContext).getUser();
        // Without a logged-in user, nothing is shown or requested.
        if (user == null) {
            return;
        }
        // The stored coin value shows at once. A successful detail reply overwrites it, and a
        // failed one leaves it as is.
        mCoinTv.setText(user.getCoin());
        mRequest.loadDetailInfo(user.getUid(), new ResultCallback<UserResult>() {
            @Override
            public void onCallback(UserResult result) {
                if (result.isSuccess() && result.getResult_data() != null) {
                    mCoinTv.setText(result.getResult_data().getCoin());
                }
            }
        });
    }

    @Override
    public void selectPrice(PayPriceOption option) {
        mOption = option;
    }

    @Override
    public void onClick(View v) {
        if (v == mPayTv) {
            if (mOption == null) {
                ToastUtil.showToast(mContext, R.string.choose_price_option, Toast.LENGTH_SHORT);
                return;
            }
            pay(mOption);
        } else {
            super.onClick(v);
        }
    }

    private void pay(final PayPriceOption option) {
        // Returns -1 when nothing is checked; the next test refuses that like any id that is
        // neither WeChat nor Alipay.
        final int payType = mPayTypeGroup.getCheckedRadioButtonId();
        if (payType != WX_PAY && payType != ALIPAY) {
            ToastUtil.showToast(mContext, R.string.choose_pay_type, Toast.LENGTH_SHORT);
            return;
        }
        showWaitDialog();
        mRequest.createOrder(option.getId(), new ResultCallback<OrderResult>() {
            @Override
            public void onCallback(OrderResult result) {
                if (!result.isSuccess() || result.getResult_data() == null) {
                    hideWaitDialog();
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                    return;
                }
                // Set before branching, because sendPayReq, alipay and paySucceed all read it.
                mOrder = result.getResult_data();
                if (payType == ALIPAY) {
                    alipay(option);
                    return;
                }
                // WeChat needs a second server call to get the pay parameters for this order
                // number.
                mRequest.loadWeixinOrderInfo(mOrder.getOrder_no(), new ResultCallback<WxPayInfoResult>() {
                    @Override
                    public void onCallback(WxPayInfoResult info) {
                        hideWaitDialog();
                        if (!info.isSuccess() || info.getResult_data() == null) {
                            ToastUtil.showToast(mContext, info.getMsg(mContext), Toast.LENGTH_LONG);
                            return;
                        }
                        sendPayReq(info.getResult_data());
                    }
                });
            }
        });
    }

    /**
     * Copies the server map into a PayReq using WeChat's key names; a missing key leaves that
     * field null.
     */
    private void sendPayReq(HashMap<String, String> info) {
        PayReq req = new PayReq();
        req.appId = info.get("appid");
        req.partnerId = info.get("partnerid");
        req.prepayId = info.get("prepayid");
        req.nonceStr = info.get("noncestr");
        req.timeStamp = info.get("timestamp");
        req.packageValue = info.get("package");
        req.sign = info.get("sign");
        // If WeChat is missing or refuses the request, the result screen opens with flag 0 for
        // this order. Otherwise the answer arrives later through WeChat.
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            ToastUtil.showToast(mContext, R.string.wx_not_available, Toast.LENGTH_SHORT);
            RechargeResultActivity.active(this, 0, mOrder, WX_PAY);
        }
    }

    /** Alipay's answer comes back from PayTask, which blocks: it runs off the main thread. */
    private void alipay(PayPriceOption option) {
        // Joins order number, amount and the option's description as key=value pairs separated by
        // &, e.g. out_trade_no=A1&total_amount=6&subject=coins.
        final String orderInfo = "out_trade_no=" + mOrder.getOrder_no() + "&total_amount=" + mOrder.getOrder_amount()
                + "&subject=" + option.getProduct_desc();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks this worker thread until Alipay returns its result map. The views
                // are then touched only through runOnUiThread.
                final Map<String, String> result = new PayTask(RechargeActivity.this).payV2(orderInfo, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideWaitDialog();
                        // Only status 9000 is treated as paid. Any other status shows Alipay's
                        // memo and opens the result screen with flag 0.
                        if ("9000".equals(result.get("resultStatus"))) {
                            paySucceed(ALIPAY);
                        } else {
                            ToastUtil.showToast(mContext, result.get("memo"), Toast.LENGTH_SHORT);
                            RechargeResultActivity.active(RechargeActivity.this, 0, mOrder, ALIPAY);
                        }
                    }
                });
            }
        }).start();
    }

    /** The payment service answered paid: the result screen reports it to the server, which credits the coins. */
    protected void paySucceed(int payType) {
        // RESULT_OK tells the activity that started this one through active() that a payment went
        // through.
        setResult(RESULT_OK);
        RechargeResultActivity.active(this, 1, mOrder, payType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the balance on every return to this screen, e.g. after the result screen
        // closes.
        if (mCoinTv != null) {
            loadBalance();
        }
    }
}
