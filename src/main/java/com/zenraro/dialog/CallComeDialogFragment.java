package com.zenraro.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Notice of an incoming video call. The caller's nick is read from the "nick" argument; the
 * notice can only be closed with its button.
 */
public class CallComeDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String nick = args == null ? null : args.getString("nick");
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage((nick == null ? "有人" : nick) + " 邀请您视频聊天")
                .setPositiveButton("知道了", null)
                .create();
    }
}
