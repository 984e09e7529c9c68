/*
 * Centred message dialog with a title, content text and up to two buttons, configured entirely
 * through its nested Builder. The constructor inflates the layout, fills the views from the
 * builder and applies window settings. It then attaches itself as the click handler for both
 * buttons. The dialog keeps the builder, so the listeners and dismiss flags are read at click
 * time, while texts, visibility, width and gravity are fixed at construction.
 */
package com.zenraro.view.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.tools.AndroidUtils;

class GeneralCenterDialog extends BaseDialog implements View.OnClickListener{

    private Builder mBuilder;

    /**
     * Default fraction of the screen width used for the dialog's width.
     */
    public static final float WIDTH = 0.75f;
    private TextView tvTitle;
    private TextView tvContent;
    private Button btConfirm;
    private Button btCancel;

    public GeneralCenterDialog(Context context, Builder builder) {
        // A style of 0 or less falls back to the centred dialog style.
        super(context, builder.style > 0 ? builder.style : R.style.DialogCenter);
        this.mBuilder = builder;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_center, null);
        setContentView(view);
        initView(view);
        setParams();
        initListener();
    }

    /**
     * Width is the screen width times the builder fraction, truncated to int; for example 1080 px
     * × 0.75 = 810 px.
     */
    private void setParams() {
        Window dialogWindow = getWindow();

        final View decorView = dialogWindow.getDecorView();
        decorView.measure(0,0);

        // An animation of 0 keeps whatever window animation the style defines.
        if (mBuilder.animation > 0) {
            dialogWindow.setWindowAnimations(mBuilder.animation);
        }

        setCancelable(mBuilder.cancelable);
        setCanceledOnTouchOutside(mBuilder.closeOnTouchOutside);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (AndroidUtils.getScreenWidth(mBuilder.context) * mBuilder.width);
        lp.gravity = mBuilder.gravity;
        dialogWindow.setAttributes(lp);
    }

    private void initView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.dialog_titile);
        tvContent = (TextView) view.findViewById(R.id.dialog_content);
        btConfirm = (Button) view.findViewById(R.id.dialog_confirm);
        btCancel = (Button) view.findViewById(R.id.dialog_cancel);
        // Empty or null texts leave the layout's own default text in place, so each text is
        // optional.
        if (!TextUtils.isEmpty(mBuilder.title)) {
            tvTitle.setText(mBuilder.title);
        }
        if (!TextUtils.isEmpty(mBuilder.content)) {
            tvContent.setText(mBuilder.content);
        }
        if (!TextUtils.isEmpty(mBuilder.positiveText)) {
            btConfirm.setText(mBuilder.positiveText);
        }
        if (!TextUtils.isEmpty(mBuilder.negativeText)) {
            btCancel.setText(mBuilder.negativeText);
        }

        // A hidden button uses GONE, so it takes no space and the remaining button can fill its
        // row.
        btConfirm.setVisibility(mBuilder.showPositiveButton ? View.VISIBLE : View.GONE);
        btCancel.setVisibility(mBuilder.showNegativeButton ? View.VISIBLE : View.GONE);
    }

    private void initListener() {
        btConfirm.setOnClickListener(this);
        btCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_confirm:
                // The dialog is dismissed before the listener runs, so a listener that opens
                // another dialog does so after this one has closed; with the dismiss flag off the
                // dialog stays up.
                if (mBuilder.confirmClickDismiss) {
                    dismiss();
                }
                if (mBuilder.positiveListener != null) {
                    mBuilder.positiveListener.onClick(v);
                }
                break;
            case R.id.dialog_cancel:
                if (mBuilder.cancelClickDismiss) {
                    dismiss();
                }
                if (mBuilder.negativeListener != null) {
                    mBuilder.negativeListener.onClick(v);
                }
                break;
        }
    }

    /**
     * Mutable settings holder whose public fields the dialog reads directly; every setter returns
     * the builder for chaining.
     */
    public static class Builder extends BaseBuilder {
        /**
         * Defaults allow the back key to cancel but ignore touches outside the dialog.
         */
        public boolean closeOnTouchOutside = false;
        public boolean cancelable = true;
        public int animation = 0;
        public View.OnClickListener positiveListener = null;
        public View.OnClickListener negativeListener = null;
        public boolean confirmClickDismiss = true;
        public boolean cancelClickDismiss = true;
        public boolean showPositiveButton = true;
        public boolean showNegativeButton = true;
        public int gravity = Gravity.CENTER;
        public float width = WIDTH;

        public String title;
        public String content;
        public String positiveText;
        public String negativeText;

        public Builder(Context context) {
            super(context);
        }

        /**
         * Resolves a string resource through the builder's context, which throws if the id does
         * not exist.
         */
        @NonNull
        private String getStringRes(int res) {
            return context.getResources().getString(res);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int res) {
            this.title = getStringRes(res);
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setPositiveText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder setPositiveText(int res) {
            this.positiveText = getStringRes(res);
            return this;
        }

        public Builder setNegativeText(String text) {
            this.negativeText = text;
            return this;
        }

        public Builder setNegativeText(int res) {
            this.negativeText = getStringRes(res);
            return this;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setCloseOnTouchOutside(boolean closeOnTouchOutside) {
            this.closeOnTouchOutside = closeOnTouchOutside;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setAnimation(int animation) {
            this.animation = animation;
            return this;
        }

        public Builder setPositiveButtonClickListener(View.OnClickListener listener) {
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButtonClickListener(View.OnClickListener listener) {
            negativeListener = listener;
            return this;
        }

        public Builder setPositiveButtonClickDismiss(boolean dismiss) {
            confirmClickDismiss = dismiss;
            return this;
        }

        public Builder setNegativeButtonClickDismiss(boolean dismiss) {
            cancelClickDismiss = dismiss;
            return this;
        }

        public Builder showPositiveButton(boolean show) {
            this.showPositiveButton = show;
            return this;
        }

        public Builder showNegativeButton(boolean show) {
            this.showNegativeButton = show;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * Values outside (0, 1] are ignored and the previous width is kept; for example
         * setWidth(1.5f) leaves 0.75.
         */
        public Builder setWidth(float width) {
            if (width <= 0 || width > 1) {
                return this;
            }
            this.width = width;
            return this;
        }

        /**
         * Each call builds a new dialog sharing this builder, so later setter calls on it can
         * change the click behaviour of dialogs already created.
         */
        public GeneralCenterDialog create() {
            final GeneralCenterDialog dialog = new GeneralCenterDialog(context, this);
            return dialog;
        }
    }
}
