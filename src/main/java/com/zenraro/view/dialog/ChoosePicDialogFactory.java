/*
 * Builds the package-private photo-choice dialog for callers in other packages and returns it as a
 * plain Dialog. The second overload first sets the avatar option's visibility and its click
 * listener.
 */
package com.zenraro.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class ChoosePicDialogFactory implements IDialogFatory{
	public static Dialog createDialog(Context context) {
		return new ChoosePicDialog(context);
	}
	public static Dialog createDialog(Context context, int visibility, View.OnClickListener onClickListener) {
		ChoosePicDialog choosePicDialog = new ChoosePicDialog(context);
		choosePicDialog.setVisibility(visibility);
		choosePicDialog.setOnClickListener(onClickListener);
		return choosePicDialog;
	}
}
