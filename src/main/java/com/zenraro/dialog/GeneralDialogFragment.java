package com.zenraro.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenraro.R;

/**
 * Centred confirm dialog (title, message, cancel and confirm buttons) set up through Builder. It
 * can be shown as a fragment (show(FragmentManager, tag)) or as a plain Dialog from
 * createDialog. The Builder's settings are read when the dialog is built, so a Builder changed
 * after create() still applies. A button click closes the dialog, then calls its listener with the
 * button (ids R.id.confirm / R.id.cancel).
 */
public class GeneralDialogFragment extends DialogFragment {

    private Builder mBuilder;
    private boolean mCancelableSet;

    public GeneralDialogFragment() {
    }

    @Override
    public void setCancelable(boolean cancelable) {
        mCancelableSet = true;
        super.setCancelable(cancelable);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mBuilder == null) {
            // Re-created by the system without its Builder: nothing to show.
            mBuilder = new Builder(getActivity());
        }
        if (!mCancelableSet) {
            super.setCancelable(mBuilder.cancelable);
        }
        return createDialog(getActivity(), null, false);
    }

    /**
     * Builds the dialog. While it shows, the anchor view (the view that asked for it, may be null)
     * is disabled so it cannot open a second dialog; it is enabled again on dismiss.
     */
    public Dialog createDialog(Context context, final View anchor, boolean cancelOnTouchOutside) {
        final Builder b = mBuilder;
        final Dialog dialog = new Dialog(context, R.style.DialogCenter);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_general_fragment, null);
        TextView titleTv = (TextView) view.findViewById(R.id.dialog_title);
        TextView contentTv = (TextView) view.findViewById(R.id.dialog_content);
        Button confirmBt = (Button) view.findViewById(R.id.confirm);
        Button cancelBt = (Button) view.findViewById(R.id.cancel);
        titleTv.setText(b.title);
        titleTv.setVisibility(TextUtils.isEmpty(b.title) ? View.GONE : View.VISIBLE);
        contentTv.setText(b.content);
        confirmBt.setText(TextUtils.isEmpty(b.confirmStr) ? "确定" : b.confirmStr);
        cancelBt.setText(TextUtils.isEmpty(b.cancelStr) ? "取消" : b.cancelStr);
        cancelBt.setVisibility(b.cancelVisible ? View.VISIBLE : View.GONE);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDialog() == dialog) {
                    dismissAllowingStateLoss();
                } else {
                    dialog.dismiss();
                }
                View.OnClickListener l = v.getId() == R.id.confirm ? b.confirmListener : b.cancelListener;
                if (l != null) {
                    l.onClick(v);
                }
            }
        };
        confirmBt.setOnClickListener(click);
        cancelBt.setOnClickListener(click);
        dialog.setContentView(view);
        dialog.setCancelable(b.cancelable);
        dialog.setCanceledOnTouchOutside(b.cancelable && cancelOnTouchOutside);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.75f);
        dialog.getWindow().setAttributes(lp);
        if (anchor != null) {
            anchor.setEnabled(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    anchor.setEnabled(true);
                }
            });
        }
        return dialog;
    }

    public static class Builder {
        private String title;
        private String content;
        private String confirmStr;
        private String cancelStr;
        private boolean cancelVisible = true;
        private boolean cancelable = true;
        private View.OnClickListener confirmListener;
        private View.OnClickListener cancelListener;

        public Builder(Context context) {
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setConfirmStr(String confirmStr) {
            this.confirmStr = confirmStr;
            return this;
        }

        public Builder setCancelStr(String cancelStr) {
            this.cancelStr = cancelStr;
            return this;
        }

        public Builder setCancelVisible(boolean visible) {
            this.cancelVisible = visible;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setConfirmListener(View.OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public Builder setCancelListener(View.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public GeneralDialogFragment create() {
            GeneralDialogFragment fragment = new GeneralDialogFragment();
            fragment.mBuilder = this;
            return fragment;
        }
    }
}
