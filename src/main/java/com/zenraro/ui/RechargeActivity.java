package com.zenraro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zenraro.tools.ToastUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * Wallet top-up: balance, price options, and WeChat payment of the chosen option
 * (create order, fetch the WeChat order info, hand it to WeChat). When WeChat does not take the
 * request the order stays unpaid and the result screen says so.
 */
public class RechargeActivity extends BaseActivity implements PaymentAdapter.PaymentCallBack {

    public static final String PHONE_NUMBER = "4000000000";
    private static final String WX_APP_ID = "wx0000000000000000";
    private static final int WX_PAY = 1;

    protected IWXAPI api;
    protected OrderRecord mOrder;
    private PaymentAdapter mAdapter;
    private PayPriceOption mOption;
    private TextView mCoinTv;
    private TextView mPayTv;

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
    }

    private void loadBalance() {
        User user = Controller.getInstance(mContext).getUser();
        if (user == null) {
            return;
        }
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

    private void pay(PayPriceOption option) {
        showWaitDialog();
        mRequest.createOrder(option.getId(), new ResultCallback<OrderResult>() {
            @Override
            public void onCallback(OrderResult result) {
                if (!result.isSuccess() || result.getResult_data() == null) {
                    hideWaitDialog();
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                    return;
                }
                mOrder = result.getResult_data();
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

    private void sendPayReq(HashMap<String, String> info) {
        PayReq req = new PayReq();
        req.appId = info.get("appid");
        req.partnerId = info.get("partnerid");
        req.prepayId = info.get("prepayid");
        req.nonceStr = info.get("noncestr");
        req.timeStamp = info.get("timestamp");
        req.packageValue = info.get("package");
        req.sign = info.get("sign");
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            ToastUtil.showToast(mContext, R.string.wx_not_available, Toast.LENGTH_SHORT);
            RechargeResultActivity.active(this, 0, mOrder, WX_PAY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCoinTv != null) {
            loadBalance();
        }
    }
}
