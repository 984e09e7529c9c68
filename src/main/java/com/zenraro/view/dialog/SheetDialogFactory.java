/*
 * Static shortcuts that return either a list action sheet built from texts or a bottom dialog
 * wrapping a view the caller provides.
 */
package com.zenraro.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zenraro.event.OnItemClickListener;

public class SheetDialogFactory implements IDialogFatory{

    public static Dialog createDialog(Context context, String[] texts, OnItemClickListener listener) {
        return new SheetDialog.Builder(context)
                .setNormalTexts(texts)
                .setOnItemClickListener(listener)
                .create();
    }

    /**
     * Accent texts are listed after the normal ones in the highlight colour, and positions passed
     * to the listener count across both groups.
     */
    public static Dialog createDialog(Context context, String[] noramlTexts, String[] accentTexts, OnItemClickListener listener) {
        return new SheetDialog.Builder(context)
                .setNormalTexts(noramlTexts)
                .setAccentTexts(accentTexts)
                .setOnItemClickListener(listener)
                .create();
    }

    /**
     * Wraps the given view at full display width, with no list or cancel row.
     */
    public static Dialog createDialog(Context context, View contentView) {
        return new GeneralDialog(context, contentView);
    }

    public static Dialog createDialog(Context context, View contentView, float precent) {
        return new GeneralDialog(context, contentView, precent);
    }

    /**
     * Sheet with the resource-defined picture options; taps start the camera or gallery through
     * the builder itself.
     */
    public static Dialog createChoosePicDialog(Context context) {
        return new SheetDialog.Builder(context)
                .setType(SheetDialog.TYPE_CHOOSE_PIC)
                .create();
    }
}
