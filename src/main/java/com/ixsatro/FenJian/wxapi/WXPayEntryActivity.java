/*
 * Receives WeChat payment results for the recharge screen it extends. onCreate and onNewIntent
 * pass the incoming intent to the inherited api, with this activity as the handler whose onResp
 * gets the response. Only payment responses are acted on: success shows a toast, calls paySucceed
 * and closes, failure opens RechargeResultActivity with mOrder, and cancel only shows a toast.
 */
package com.ixsatro.FenJian.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alipay.sdk.pay.RechargeResultActivity;
import com.zenraro.tools.ToastUtil;
import com.zenraro.ui.RechargeActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.ixsatro.FenJian.R;

public class WXPayEntryActivity extends RechargeActivity implements IWXAPIEventHandler {
    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private static final int WX_PAY = 1;

    public static void active(Activity context) {
        Intent intent = new Intent(context, WXPayEntryActivity.class);
        context.startActivity(intent);
    }

    public static void active(Activity context, int requestCode) {
        Intent intent = new Intent(context, WXPayEntryActivity.class);
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return it instead of the intent that
        // first launched this activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) { }

    @Override
    public void onResp(BaseResp resp) {
        // 5: 微信支付结果
        if (resp.getType() == 5){
            // Error codes other than 0, -1 and -2 match no case, so nothing happens.
            switch (resp.errCode){
                case 0://支付成功
                    ToastUtil.showToast(WXPayEntryActivity.this, R.string.wx_pay_successful, Toast.LENGTH_SHORT);
                    paySucceed(WX_PAY);
                    // Only success closes the activity; after failure or cancel it stays open.
                    finish();
                    break;

                case -1://支付失败
                    ToastUtil.showToast(WXPayEntryActivity.this, R.string.wx_pay_failed, Toast.LENGTH_SHORT);
                    RechargeResultActivity.active(WXPayEntryActivity.this, 0, mOrder, WX_PAY);
                    break;

                case -2://支付取消
                    ToastUtil.showToast(WXPayEntryActivity.this, R.string.wx_pay_cancel, Toast.LENGTH_SHORT);
                    break;
            }
        }
    }
}
