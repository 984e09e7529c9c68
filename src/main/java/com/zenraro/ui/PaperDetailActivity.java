/*
 * Shows one claim order fetched from the server. The launcher puts the order id into the intent,
 * and onCreate binds the views and requests the record by that id. The success callback copies the
 * returned fields into the text views, while a failed request only shows the server message.
 * getDateString turns a stored timestamp into a relative or absolute label and is public static,
 * so other screens can call it.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.PaperDetailResult;
import com.zenraro.model.PaperDetail;
import com.zenraro.tools.DateUtil;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;

import java.text.SimpleDateFormat;

public class PaperDetailActivity extends BaseActivity {
    private TextView idTv;
    private TextView accountTv;
    private TextView moneyTv;
    private TextView numTv;
    private TextView payTimeTv;
    private TextView phoneTv;
    private TextView receiverTv;
    private TextView ticketTv;
    private TextView statusTv;
    private TextView statusTv1;
    private TextView timeTv;
    private TextView titleTv;

    /**
     * The "id" extra written here is the key onCreate reads back; the record list passes an order
     * number as this id.
     */
    public static void actives(Context context, String id) {
        Intent intent = new Intent(context, PaperDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra("id");
        setContentView(R.layout.activity_paper_order_detail);
        initView();

        // initView runs before this request, so every text view is bound by the time the callback
        // fills them.
        mRequest.exchangeRecord(id, new ResultCallback<PaperDetailResult>() {
            @Override
            public void onCallback(PaperDetailResult result) {
                if (result.isSuccess()) {
                    PaperDetail paperDetail = result.getResult_data();
                    initData(paperDetail);
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void initView() {
        setBarTitle(R.string.order_detail);
        idTv = (TextView) findViewById(R.id.paper_order_tv_id);
        accountTv = (TextView) findViewById(R.id.paper_order_tv_account);
        moneyTv = (TextView) findViewById(R.id.paper_order_tv_money);
        numTv = (TextView) findViewById(R.id.paper_order_tv_num);
        payTimeTv = (TextView) findViewById(R.id.paper_order_tv_pay_time);
        phoneTv = (TextView) findViewById(R.id.paper_order_tv_phone);
        receiverTv = (TextView) findViewById(R.id.paper_order_tv_receiver);
        statusTv = (TextView) findViewById(R.id.paper_order_tv_status);
        statusTv1 = (TextView) findViewById(R.id.paper_order_tv_status_1);
        timeTv = (TextView) findViewById(R.id.paper_order_tv_time);
        titleTv = (TextView) findViewById(R.id.paper_order_tv_title);
        ticketTv = (TextView) findViewById(R.id.paper_order_tv_ticket);
    }

    private void initData(PaperDetail paperDetail) {
        idTv.setText(paperDetail.order_no);
        accountTv.setText(paperDetail.card_number);
        // The same change_money value feeds three views, each with the yuan suffix: as a negative
        // amount, as a plain amount and inside the title sentence.
        moneyTv.setText("-" + paperDetail.change_money + "元");
        numTv.setText(paperDetail.change_money + "元");
        titleTv.setText("申请领取" + paperDetail.change_money + "元红包");
        payTimeTv.setText(getDateString(StringUtils.toLong(paperDetail.update_time)));
        timeTv.setText(getDateString(StringUtils.toLong(paperDetail.add_time)));
        // Only status codes "1", "2" and "4" are mapped; any other value, including null, leaves
        // both status views with the layout's text.
        if ("1".equals(paperDetail.status)) {
            statusTv.setText(R.string.resolving);
            statusTv1.setText(R.string.resolving);
        } else if ("2".equals(paperDetail.status)) {
            statusTv.setText(R.string.pay_succeed);
            statusTv1.setText(R.string.pay_succeed);
        } else if ("4".equals(paperDetail.status)) {
            statusTv.setText(R.string.pay_failed);
            statusTv1.setText(R.string.pay_failed);
        }
        phoneTv.setText(paperDetail.mobile);
        ticketTv.setText(paperDetail.yb);
        receiverTv.setText(paperDetail.card_holder);
    }

    /**
     * Seconds and milliseconds are both accepted: any value up to Integer.MAX_VALUE is taken as
     * seconds, so 1500000000 becomes 1500000000000 ms, while larger values are used as
     * milliseconds; 0 yields an empty string.
     */
    public static String getDateString(long time) {
        String temp;
        if (time == 0) {
            temp = "";
        } else {
            if (time <= Integer.MAX_VALUE) {
                time = time * 1000;
            }

            long now = System.currentTimeMillis();
            long ago = now - time;
            // Under a minute, including future times where ago is negative, the label is the fixed
            // "刚刚" text.
            if (ago < 1000 * 60) {
                temp = "刚刚";
            } else if (ago < 1000 * 60 * 60) {
                // The elapsed milliseconds are formatted as if they were a date, so the minute
                // field reads the elapsed minutes: ago = 330000 (5 min 30 s) gives "05分钟前", and
                // the leading zero is cut to "5分钟前".
                SimpleDateFormat sdf = new SimpleDateFormat("mm分钟前");
                String t = sdf.format(ago);
                if (t.startsWith("0")) {
                    temp = t.substring(1);
                } else {
                    temp = t;
                }
            } else if (StringUtils.isToday(time, now)) {
                SimpleDateFormat sdf = new SimpleDateFormat("今天HH:mm");
                temp = sdf.format(time);
            } else if (StringUtils.isThisYear(time, now)) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
                temp = sdf.format(time);
                sdf = new SimpleDateFormat("HH:mm");
                temp = temp + sdf.format(time);
            } else {
                temp = DateUtil.formatDate(time, "yyyy-MM-dd HH:mm");
            }
        }
        return temp;
    }
}
