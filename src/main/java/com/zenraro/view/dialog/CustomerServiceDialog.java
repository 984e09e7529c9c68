/*
 * Builds a bottom-anchored dialog that shows a customer service phone number with a call button. A
 * tap on the button passes the view to an optional listener and then dismisses the dialog. If the
 * number is empty, no layout or window settings are applied at all.
 */
package com.zenraro.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.tools.StringUtils;

class CustomerServiceDialog extends Dialog {

    private View.OnClickListener clickListener;

    public CustomerServiceDialog(Context context, String phoneNumber) {
        super(context, R.style.MyDialogStyleBottom);

        // With a null or empty number the dialog is left with no content view and default window
        // attributes.
        if (!StringUtils.isEmpty(phoneNumber)) {
            setContentView(R.layout.customer_service_view);
            ((TextView) findViewById(R.id.tv_customer_service_phone)).setText(getContext().getString(R.string.customer_service_phone, phoneNumber));

            findViewById(R.id.btn_call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so setClickListener can be called after
                    // construction and still takes effect.
                    if (null != clickListener) {
                        clickListener.onClick(view);
                    }
                    dismiss();
                }
            });

            setCanceledOnTouchOutside(true);
            final Window dialogWindow = getWindow();
            final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            // Alpha 0.8 makes the whole dialog window partly transparent, not only its background.
            lp.alpha = 0.8f;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }
    }


    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
