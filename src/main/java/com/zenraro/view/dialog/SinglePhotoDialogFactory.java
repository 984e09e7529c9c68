/*
 * Builds a SinglePhotoDialog for a report id and image URL, returning it as a plain Dialog.
 */
package com.zenraro.view.dialog;

import android.app.Dialog;
import android.content.Context;

public class SinglePhotoDialogFactory implements IDialogFatory{
    public static Dialog createDialog(Context context,String reportId,String imgUrl){
        return new SinglePhotoDialog(context,reportId,imgUrl);
    }
}
