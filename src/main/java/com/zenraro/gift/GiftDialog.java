/*
 * Selection and combo state live in the dialog. Tapping a grid cell stores its index and redraws
 * the highlight, and the send button hands the selected gift to onSendGift. onSendGift counts
 * repeats and restarts a single comboEnd timer on the main-thread handler. comboEnd clears the
 * combo and restores the send label, whether the timer fires, a non-combo gift is sent, or the
 * dialog is dismissed.
 */
package com.zenraro.gift;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.UserResult;
import com.zenraro.model.Gift;
import com.zenraro.model.User;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet to pick and send a gift. Showing it refreshes the balance from /user/detail_info.
 * A gift with continuity "1" opens a combo window: each send within COMBO_MS of the previous
 * one is reported to onSendGift as continued.
 */
public class GiftDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final long COMBO_MS = 3000;

    private final Request giftRequest;
    private final List<Gift> giftList = new ArrayList<>();
    private final GiftAdapter giftAdapter = new GiftAdapter();
    private final Handler comboHandler = new Handler(Looper.getMainLooper());
    private final TextView balanceTv;
    private final TextView sendTv;
    /**
     * -1 means nothing is picked; any other value indexes giftList.
     */
    private int selected = -1;
    /**
     * Compared by reference, so only the same Gift object counts as a repeat; objects from a later
     * setData start a new combo.
     */
    private Gift comboGift;
    private int comboCount;

    private final Runnable comboEnd = new Runnable() {
        @Override
        public void run() {
            comboGift = null;
            comboCount = 0;
            sendTv.setText(R.string.gift_send);
        }
    };

    public GiftDialog(Context context, Request request) {
        super(context, R.style.MyDialogStyleBottom);
        giftRequest = request;
        setContentView(R.layout.dialog_gift);
        GridView grid = (GridView) findViewById(R.id.gv_gift);
        grid.setAdapter(giftAdapter);
        grid.setOnItemClickListener(this);
        balanceTv = (TextView) findViewById(R.id.tv_gift_balance);
        sendTv = (TextView) findViewById(R.id.tv_gift_send);
        sendTv.setOnClickListener(this);
        // getWindow can return null, and sizing is then skipped; otherwise the sheet spans the
        // full width at the bottom.
        Window w = getWindow();
        if (w != null) {
            w.setGravity(Gravity.BOTTOM);
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setData(List<Gift> gifts) {
        giftList.clear();
        if (gifts != null) giftList.addAll(gifts);
        // Keeps the index valid: a pick at 5 with a new list of 3 gifts becomes -1, while a
        // smaller index survives and may now point at another gift.
        if (selected >= giftList.size()) selected = -1;
        giftAdapter.notifyDataSetChanged();
    }

    /** Shows the balances (coin and coupon) the server reported. */
    public void refreshData(String coin, String coupon) {
        balanceTv.setText(getContext().getString(R.string.gift_balance, nz(coin), nz(coupon)));
    }

    /**
     * Null or empty balances show as "0".
     */
    private static String nz(String s) {
        return s == null || s.isEmpty() ? "0" : s;
    }

    @Override
    public void show() {
        super.show();
        User me = Controller.getInstance(getContext()).getUser();
        if (me != null) {
            // The cached user's balance shows at once; the server's answer replaces it when it
            // succeeds, and a failure leaves the cached one.
            refreshData(me.getCoin(), me.getCoupon());
            giftRequest.loadDetailInfo(me.getUid(), new ResultCallback<UserResult>() {
                @Override
                public void onCallback(UserResult result) {
                    User u = result.getResult_data();
                    if (result.isSuccess() && u != null) refreshData(u.getCoin(), u.getCoupon());
                }
            });
        }
    }

    @Override
    public void dismiss() {
        // Cancel the timer and end the combo at once, so a reopened dialog starts with the plain
        // send label and no combo.
        comboHandler.removeCallbacks(comboEnd);
        comboEnd.run();
        super.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selected = position;
        giftAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (selected < 0) {
            ToastUtil.showToast(getContext(), getContext().getString(R.string.gift_choose_first), Toast.LENGTH_SHORT);
            return;
        }
        // selected is below giftList.size() here, as setData resets it otherwise.
        Gift gift = giftList.get(selected);
        onSendGift(gift.getGid(), gift, gift == comboGift);
    }

    /**
     * Called for each send with the gift's id; continued is true for a combo repeat. Subclasses
     * do the sending and call super, which keeps the combo window going.
     */
    protected void onSendGift(String gid, Gift gift, boolean continued) {
        // Removing the pending end first keeps at most one timer, and each send restarts the full
        // COMBO_MS window.
        comboHandler.removeCallbacks(comboEnd);
        if (!"1".equals(gift.getContinuity())) {
            comboEnd.run();
            return;
        }
        // Example: sends of the same combo gift at 0, 2000 and 6000 ms count 1, 2, then 1 again,
        // because the window closed at 5000 and cleared comboGift.
        comboCount = continued ? comboCount + 1 : 1;
        comboGift = gift;
        sendTv.setText(getContext().getString(R.string.gift_combo, comboCount));
        comboHandler.postDelayed(comboEnd, COMBO_MS);
    }

    private class GiftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return giftList.size();
        }

        @Override
        public Gift getItem(int position) {
            return giftList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled cell is reused, and every field is rebound below.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_gift, parent, false);
            }
            Gift gift = getItem(position);
            ImageUtils.displayImage(getContext(), gift.getImage(),
                    (ImageView) view.findViewById(R.id.iv_gift_image), R.drawable.default_gift_chat);
            ((TextView) view.findViewById(R.id.tv_gift_name)).setText(gift.getName());
            ((TextView) view.findViewById(R.id.tv_gift_price)).setText(gift.getPrice());
            // The selected cell gets a translucent white background; others are cleared, which
            // also resets recycled views.
            view.setBackgroundColor(position == selected ? 0x33FFFFFF : Color.TRANSPARENT);
            return view;
        }
    }
}
