/*
 * Static helpers that build the customer service dialog, with the two-argument form leaving the
 * call button without a listener.
 */
package com.zenraro.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class CustomerServiceDialogFactory implements IDialogFatory {
    public static Dialog createDialog(Context context, String phoneNumber) {
        return new CustomerServiceDialog(context, phoneNumber);
    }

    public static Dialog createDialog(Context context, String phoneNumber, View.OnClickListener clickListener) {
        // The listener is attached before the dialog is returned, so it is in place before any
        // click can occur.
        final CustomerServiceDialog dialog = new CustomerServiceDialog(context, phoneNumber);
        dialog.setClickListener(clickListener);
        return dialog;
    }
}
