/*
 * Walks user 10008's red-packet cash-out from the user center. The dialog found under tag
 * "redPaper" rejects an over-limit amount and a fractional one. The first valid claim goes to
 * Alipay binding, the second to a confirmation screen that posts the exchange. The same amount is
 * then refused by the server, a gift raises the balance, and the exchange shows in the records and
 * detail screens. Each tap is followed by idling the main looper, so fragment commits, toasts and
 * started activities are visible before the next lookup.
 */
package com.zenraro.ui.money;

import static com.zenraro.ApiTestSupport.waitFor;
import static com.zenraro.ui.money.Screens.next;
import static com.zenraro.ui.money.Screens.text;
import static com.zenraro.ui.money.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenraro.CallTestSupport;
import com.zenraro.R;
import com.zenraro.dialog.RedPaperDialogFragment;
import com.zenraro.ui.BindAlipayActivity;
import com.zenraro.ui.CheckPaperInfoAcitivty;
import com.zenraro.ui.MyUserCenterActivity;
import com.zenraro.ui.PaperDetailActivity;
import com.zenraro.ui.PaperRecorderActivity;
import com.zenraro.ui.PaperRuleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RedPaperTest {

    /** Profit -> the red packet dialog, which asks for the amount in yuan. */
    private static View dialog(Activity center) {
        center.findViewById(R.id.rl_profit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment transaction commits only when the looper runs, so the idle above must come
        // before this lookup.
        return ((RedPaperDialogFragment) center.getFragmentManager().findFragmentByTag("redPaper")).getView();
    }

    private static void claim(View dialog, String yuan) {
        ((EditText) dialog.findViewById(R.id.paper_et_money)).setText(yuan);
        dialog.findViewById(R.id.paper_ib_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cashOutBindsAlipayLowersTheBalanceRefusesMoreAndListsTheExchange() throws Exception {
        // 10008 has a bound phone, 5000 coupons (50 yuan) and no Alipay account
        Activity main = Screens.myTab("10008");
        // The user center's start is then collected by next(), which asserts its class.
        MyUserCenterActivity.actives(main);
        ActivityController<MyUserCenterActivity> c = next(main, MyUserCenterActivity.class);
        MyUserCenterActivity center = c.get();
        waitFor(() -> "可领取 ￥50".equals(text(center, R.id.tv_profit_num)));
        View dialog = dialog(center);
        assertEquals("你收到了5000潮票", ((TextView) dialog.findViewById(R.id.tv_money)).getText().toString());
        // 60 yuan is over the 50 the 5000 coupons are worth; 2.5 is refused because it is not a
        // whole amount.
        claim(dialog, "60");
        assertEquals("领取的金额超限", ShadowToast.getTextOfLatestToast());
        claim(dialog, "2.5");
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());

        // The user has no Alipay account yet, so a valid claim opens binding instead of the
        // confirmation.
        claim(dialog, "30");
        BindAlipayActivity bind = next(center, BindAlipayActivity.class).get();
        type(bind, R.id.et_name, "Yuki Sato");
        type(bind, R.id.et_account, "yuki@example.com");
        bind.findViewById(R.id.bt_commit).performClick();
        waitFor(bind::isFinishing);

        claim(dialog, "30");
        ActivityController<CheckPaperInfoAcitivty> check = next(center, CheckPaperInfoAcitivty.class);
        assertEquals("yuki@example.com", text(check.get(), R.id.paper_tv_account));
        // 30 yuan at 100 coupons per yuan shows as 3000.
        assertEquals("3000", text(check.get(), R.id.paper_tv_rmb));
        check.get().findViewById(R.id.paper_btn_commit).performClick();
        waitFor(check.get()::isFinishing);
        assertEquals(10, shadowOf(check.get()).getResultCode());
        // Results are not passed between Robolectric controllers on their own, so result code 10
        // is handed to the center by hand; the center then closes the dialog.
        shadowOf(center).receiveResult(check.getIntent(), 10, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAttachedToWindow());

        // the screen still holds 5000: the server refuses a second 30 yuan with its message
        dialog = dialog(center);
        claim(dialog, "30");
        check = next(center, CheckPaperInfoAcitivty.class);
        check.get().findViewById(R.id.paper_btn_commit).performClick();
        // 5000 minus the 3000 already exchanged leaves 2000, short of another 3000; the
        // confirmation stays open on refusal.
        waitFor(() -> "not enough coupons: 3000 needed, 2000 left".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(check.get().isFinishing());

        c.pause().resume();
        // Refreshing the center shows the server's 2000 coupons, worth 20 yuan.
        waitFor(() -> "可领取 ￥20".equals(text(center, R.id.tv_profit_num)));
        // a gift of 100 coins is 100 coupons: 1 yuan more
        CallTestSupport.post("/gift/give", "mi_uid=10001&uid=10008&gid=2&quantity=10");
        c.pause().resume();
        waitFor(() -> "可领取 ￥21".equals(text(center, R.id.tv_profit_num)));

        dialog.findViewById(R.id.paper_tv_rule).performClick();
        next(center, PaperRuleActivity.class);
        dialog.findViewById(R.id.tv_logs).performClick();
        PaperRecorderActivity records = next(center, PaperRecorderActivity.class).get();
        RecyclerView list = records.findViewById(R.id.recyclerview);
        // Only the accepted exchange is listed; the refused one left no record.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("30", ((TextView) list.getChildAt(0).findViewById(R.id.tv_money)).getText().toString());
        list.getChildAt(0).performClick();
        PaperDetailActivity detail = next(records, PaperDetailActivity.class).get();
        waitFor(() -> "-30元".equals(text(detail, R.id.paper_order_tv_money)));
        assertEquals("yuki@example.com", text(detail, R.id.paper_order_tv_account));
        // Exchange order ids begin with "E".
        assertTrue(text(detail, R.id.paper_order_tv_id).startsWith("E"));
    }
}
