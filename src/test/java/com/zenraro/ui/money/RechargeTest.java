/*
 * Drives the wallet screen through three recharge outcomes: no payment app, a WeChat payment that
 * succeeds and an Alipay payment that succeeds. Each test opens the wallet from the My tab as user
 * 10001 and waits for prices, payment types and the coin balance. It then picks a price and a type
 * and follows the started screens to the result screen. Payment is faked through the static
 * installed hooks on WXAPIFactory and PayTask, which uninstall resets after every test so no test
 * inherits another's fake. Coins are re-read after a pause and resume of the wallet.
 */
package com.zenraro.ui.money;

import static com.zenraro.ApiTestSupport.waitFor;
import static com.zenraro.ui.money.Screens.next;
import static com.zenraro.ui.money.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.RechargeResultActivity;
import com.ixsatro.FenJian.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenraro.ApiTestSupport;
import com.zenraro.R;
import com.zenraro.ui.OrderDetailActivity;
import com.zenraro.ui.RechargeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    /**
     * These are passed to findViewById, so they rely on the payment type radio buttons having view
     * ids 1 and 2.
     */
    private static final int WECHAT = 1, ALIPAY = 2;

    /** A WeChat of the test's own that pays: it opens the app's WXPayEntryActivity with errCode 0. */
    static final class PayingWeChat implements IWXAPI {
        PayReq req;

        public boolean registerApp(String appId) {
            return true;
        }

        public boolean isWXAppInstalled() {
            return true;
        }

        public boolean sendReq(BaseReq r) {
            // The request is kept so the test can check the prepayId the app got from the server's
            // order.
            req = (PayReq) r;
            // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed for
            // startActivity to be accepted.
            RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(),
                    WXPayEntryActivity.class).putExtra("errCode", 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }

        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Intents without errCode are left to the caller by returning false.
            if (!intent.hasExtra("errCode")) return false;
            BaseResp resp = new BaseResp() {
                public int getType() {
                    return 5;
                }
            };
            // If the extra were missing, -1 would be used, but the check above has already
            // returned for that case.
            resp.errCode = intent.getIntExtra("errCode", -1);
            handler.onResp(resp);
            return true;
        }
    }

    @After
    public void uninstall() {
        // Null hooks mean neither payment app is present, which is the state the unpaid test
        // depends on.
        WXAPIFactory.installed = null;
        PayTask.installed = null;
    }

    /** My tab -> wallet, with the seed's three price options, two payment types and the balance loaded. */
    private static ActivityController<RechargeActivity> wallet() throws Exception {
        Activity main = Screens.myTab("10001");
        main.findViewById(R.id.tv_mywallet).performClick();
        ActivityController<RechargeActivity> c = next(main, RechargeActivity.class);
        GridView prices = c.get().findViewById(R.id.gv_price);
        RadioGroup types = c.get().findViewById(R.id.rg_pay_type);
        // coins() returns -1 for blank text, so waiting for non-empty balance text makes the
        // recorded starting balance real.
        waitFor(() -> prices.getChildCount() == 3 && types.getChildCount() == 2 && !text(c.get(), R.id.tv_coin).isEmpty());
        return c;
    }

    private static void pay(Activity recharge, int option, int payType) {
        ((GridView) recharge.findViewById(R.id.gv_price)).getChildAt(option).findViewById(R.id.layout_price).performClick();
        recharge.findViewById(payType).performClick();
        recharge.findViewById(R.id.tv_pay).performClick();
    }

    private static int coins(ActivityController<RechargeActivity> c) {
        String coins = text(c.get(), R.id.tv_coin);
        return coins.isEmpty() ? -1 : Integer.parseInt(coins);
    }

    @Test
    public void unpaidPaymentsShowTheFailureAndCreditNothing() throws Exception {
        List<String> served = ApiTestSupport.server().served();
        // Paths served from here on are the ones this test caused; the check at the end looks only
        // at that tail.
        int start = served.size();
        ActivityController<RechargeActivity> c = wallet();
        RechargeActivity recharge = c.get();
        int before = coins(c);
        // Paying before any price is picked must only show the choose-an-amount toast and start
        // nothing.
        recharge.findViewById(R.id.tv_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());

        // With no WeChat installed, the app still opens the result screen, showing failure and the
        // 6 yuan of option 0.
        pay(recharge, 0, WECHAT);
        RechargeResultActivity result = next(recharge, RechargeResultActivity.class).get();
        assertEquals("未能调起微信支付，订单未支付", ShadowToast.getTextOfLatestToast());
        assertEquals("支付失败", text(result, R.id.tv_result));
        assertEquals("6", text(result, R.id.tv_order_money));

        pay(recharge, 0, ALIPAY);
        result = next(recharge, RechargeResultActivity.class).get();
        assertEquals("支付失败", text(result, R.id.tv_result));
        assertEquals("支付宝", text(result, R.id.tv_play_way));

        int from = served.size();
        // Pausing and resuming makes the wallet fetch /user/detail_info again; the wait looks only
        // at paths served after `from`.
        c.pause().resume();
        waitFor(() -> served.subList(from, served.size()).contains("/user/detail_info"));
        // Settling lets the refreshed balance be applied, so an unchanged number is not just a
        // stale one.
        ApiTestSupport.settle();
        assertEquals(before, coins(c));
        List<String> calls = served.subList(start, served.size());
        // Neither payment-return endpoint may have been called, proving nothing was credited.
        assertFalse(calls.contains("/order/return_wx_info") || calls.contains("/order/return_alipay_info"));
    }

    @Test
    public void paidWeChatOrderCreditsItsCoinsAndItsDetailShowsPaid() throws Exception {
        PayingWeChat weChat = new PayingWeChat();
        WXAPIFactory.installed = weChat;
        ActivityController<RechargeActivity> c = wallet();
        int before = coins(c);
        pay(c.get(), 1, WECHAT); // 30 yuan for 300 + 20 coins

        WXPayEntryActivity entry = next(c.get(), WXPayEntryActivity.class).get();
        // A prepayId starting with "wxR" shows the request carried the server's order rather than
        // an empty one.
        assertTrue(weChat.req.prepayId.startsWith("wxR"));
        // The entry screen hands off to the result screen and finishes itself after reading
        // errCode 0.
        assertTrue(entry.isFinishing());
        RechargeResultActivity result = next(entry, RechargeResultActivity.class).get();
        waitFor(() -> "支付成功".equals(text(result, R.id.tv_result)));
        c.pause().resume();
        // 300 base coins plus 20 bonus for option 1 gives before + 320.
        waitFor(() -> coins(c) == before + 320);

        result.findViewById(R.id.tv_detail).performClick();
        OrderDetailActivity detail = next(result, OrderDetailActivity.class).get();
        waitFor(() -> "充值成功".equals(text(detail, R.id.tv_statu)));
        assertEquals("320 币", text(detail, R.id.tv_yb_count));
        assertTrue(text(detail, R.id.tv_order_money).endsWith("30元"));
        assertTrue(text(detail, R.id.tv_play_way).endsWith("微信支付"));
    }

    @Test
    public void paidAlipayOrderCreditsItsCoinsAndTellsTheCallerSo() throws Exception {
        String[] asked = new String[1];
        // The fake records the order string and answers every order with resultStatus 9000, which
        // this test expects the app to count as paid.
        PayTask.installed = orderInfo -> {
            asked[0] = orderInfo;
            return Collections.singletonMap("resultStatus", "9000");
        };
        ActivityController<RechargeActivity> c = wallet();
        int before = coins(c);
        pay(c.get(), 0, ALIPAY); // 6 yuan for 60 coins

        RechargeResultActivity result = next(c.get(), RechargeResultActivity.class).get();
        // Option 0 costs 6 yuan, so the signed order string must carry total_amount=6.
        assertTrue(asked[0].contains("total_amount=6"));
        waitFor(() -> "支付成功".equals(text(result, R.id.tv_result)));
        // The wallet itself reports RESULT_OK to whatever opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        c.pause().resume();
        // Option 0 buys 60 coins with no bonus, so the balance rises by exactly 60.
        waitFor(() -> coins(c) == before + 60);
    }
}
