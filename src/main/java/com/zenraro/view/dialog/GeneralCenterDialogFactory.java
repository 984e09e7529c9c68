/*
 * Static shortcuts that configure the centred dialog builder for the usual hint and confirm
 * layouts.
 */
package com.zenraro.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

public class GeneralCenterDialogFactory implements IDialogFatory {

    /**
     * Hides the confirm button, so only the cancel button remains, showing the layout's default
     * text and only dismissing.
     */
    public static Dialog createHintDialog(Context context, String title, String content) {
        return new GeneralCenterDialog.Builder(context)
                .setTitle(title)
                .setContent(content)
                .showPositiveButton(false)
                .create();
    }

    public static Dialog createHintDialog(Context context, String title, String content, String buttonText) {
        // The text must not be null or empty, because it is the only button shown; otherwise a
        // NullPointerException is thrown.
        if (TextUtils.isEmpty(buttonText)) {
            throw new NullPointerException("Button text is null");
        }
        return new GeneralCenterDialog.Builder(context)
                .setTitle(title)
                .setContent(content)
                .showNegativeButton(false)
                .setPositiveText(buttonText)
                .create();
    }

    /**
     * Both buttons stay visible with default texts; confirm dismisses and then runs the listener,
     * and cancel only dismisses.
     */
    public static Dialog createConfirmDialog(Context context, String title, String content, View.OnClickListener listener) {
        return new GeneralCenterDialog.Builder(context)
                .setTitle(title)
                .setContent(content)
                .setPositiveButtonClickListener(listener)
                .create();
    }

    /**
     * Null or empty button texts fall back to the layout defaults, as in the builder.
     */
    public static Dialog createConfirmDialog(Context context, String title, String content, String confimText, String cancelText, View.OnClickListener listener) {

        return new GeneralCenterDialog.Builder(context)
                .setTitle(title)
                .setContent(content)
                .setPositiveButtonClickListener(listener)
                .setPositiveText(confimText)
                .setNegativeText(cancelText)
                .create();
    }

}
