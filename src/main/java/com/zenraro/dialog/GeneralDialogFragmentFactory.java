package com.zenraro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Shortcuts for the two common GeneralDialogFragment uses.
 */
public class GeneralDialogFragmentFactory {

    /**
     * Shows a cancel/confirm dialog with the given message at once; anchor is the view that asked
     * (disabled while the dialog shows, may be null).
     */
    public static Dialog createDialog(Context context, String content, View anchor, View.OnClickListener confirmListener) {
        Dialog dialog = new GeneralDialogFragment.Builder(context).setCancelable(true).setContent(content)
                .setConfirmListener(confirmListener).create().createDialog(context, anchor, false);
        dialog.show();
        return dialog;
    }

    /**
     * A message with only a confirm button that the back key cannot close; the caller shows it.
     */
    public static Dialog createSingleDialog(Context context, String content, View.OnClickListener confirmListener) {
        return new GeneralDialogFragment.Builder(context).setCancelable(false).setCancelVisible(false)
                .setContent(content).setConfirmListener(confirmListener).create()
                .createDialog(context, null, false);
    }
}
