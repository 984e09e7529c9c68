/*
 * Wraps a view supplied by the caller in a dialog anchored to the bottom that closes on an outside
 * touch, sized to the full display width or to a fraction of it.
 */
package com.zenraro.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenraro.R;

class GeneralDialog extends Dialog {


    public GeneralDialog(Context context, View contentView) {
        super(context, R.style.MyDialogStyleBottom);
        setCanceledOnTouchOutside(true);
        setContentView(contentView);
        Window dialogWindow = getWindow();
        WindowManager m = dialogWindow.getWindowManager();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // Uses the default display's width in pixels, so the dialog spans the whole screen width.
        lp.width = m.getDefaultDisplay().getWidth();
        dialogWindow.setAttributes(lp);
    }

    /**
     * The fraction multiplies the display width with no range check; for example 1080 px × 0.5
     * gives 540.
     */
    public GeneralDialog(Context context, View contentView, float precent) {
        super(context, R.style.MyDialogStyleBottom);
        setCanceledOnTouchOutside(true);
        setContentView(contentView);
        Window dialogWindow = getWindow();
        WindowManager m = dialogWindow.getWindowManager();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = (int)(m.getDefaultDisplay().getWidth() * precent);
        dialogWindow.setAttributes(lp);
    }
}
