/*
 * Builds its whole content in code and shows it in an untitled dialog whose window background is
 * transparent, so only the dark panel appears.
 */
package com.zenraro.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small "please wait" dialog: a spinner with an optional message on a dark panel.
 * It cannot be dismissed by touching outside.
 */
public class WaitDialog extends Dialog {

    public WaitDialog(Context context) {
        this(context, null);
    }

    public WaitDialog(Context context, String message) {
        super(context);
        float d = context.getResources().getDisplayMetrics().density;
        // 16 dp in pixels: at density 2 the panel gets 32 px on each side and the message gets 16
        // px above it.
        int pad = (int) (16 * d);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(pad, pad, pad, pad);
        panel.setBackgroundColor(0xCC000000);
        panel.addView(new ProgressBar(context));
        // With a null or empty message only the spinner is shown.
        if (!TextUtils.isEmpty(message)) {
            TextView tv = new TextView(context);
            tv.setText(message);
            tv.setTextColor(Color.WHITE);
            tv.setPadding(0, pad / 2, 0, 0);
            panel.addView(tv);
        }
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(panel);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
    }
}
