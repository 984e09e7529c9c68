package com.zenraro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenraro.R;

/**
 * Asks the user to top up: show(true) when the balance cannot pay for a call at all, show(false)
 * when a running call has only a few minutes left. "去充值" closes it and calls needPay().
 */
public class NeedRechargeDialog extends Dialog implements View.OnClickListener {

    private final TextView mContentTv;
    private OnNeedPayClickListener mListener;

    public NeedRechargeDialog(Context context) {
        super(context, R.style.DialogCenter);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_general_fragment, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText("余额不足");
        mContentTv = (TextView) view.findViewById(R.id.dialog_content);
        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        confirm.setText("去充值");
        cancel.setText("取消");
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.75f);
        getWindow().setAttributes(lp);
    }

    public void setOnNeedPayClickListener(OnNeedPayClickListener listener) {
        mListener = listener;
    }

    /**
     * @param empty true: nothing left to call with; false: the current call is about to run out.
     */
    public void show(boolean empty) {
        mContentTv.setText(empty ? "您的余额不足，充值后才能发起视频通话"
                : "您的余额仅够通话3分钟，请及时充值，以免通话中断");
        if (!isShowing()) {
            show();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.confirm && mListener != null) {
            mListener.needPay();
        }
    }

    public interface OnNeedPayClickListener {
        void needPay();
    }
}
