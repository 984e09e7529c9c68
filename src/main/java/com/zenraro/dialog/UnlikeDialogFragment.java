package com.zenraro.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Short notice that the two sides of a random video chat did not both like each other, so no
 * friendship was made and a new match follows. The text can be replaced through the "message"
 * argument.
 */
public class UnlikeDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String message = args == null ? null : args.getString("message");
        return new AlertDialog.Builder(getActivity())
                .setMessage(message == null ? "很遗憾，你们没有互相点赞，即将为你匹配下一位" : message)
                .setPositiveButton("知道了", null)
                .create();
    }
}
