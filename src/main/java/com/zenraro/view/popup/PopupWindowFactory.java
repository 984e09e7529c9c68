/*
 * Static builders for the user info popup and the delete popup, returning them as plain
 * PopupWindows.
 */
package com.zenraro.view.popup;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.zenraro.model.User;
import com.zenraro.tools.AndroidUtils;

public class PopupWindowFactory {
    public static PopupWindow createUserInfoPopupWindow(Context context, User user){
        PopupWindow popupWindow = new UserInfoPopWindow(context,user);
        return popupWindow;
    }


    public static PopupWindow createDeletePopupWindow(Context context, int resId, View.OnClickListener onClickListener){
        // Turns the string resource into text and delegates to the String overload.
        return createDeletePopupWindow(context, AndroidUtils.getStringResouce(context, resId), onClickListener);
    }

    public static PopupWindow createDeletePopupWindow(Context context, String text, View.OnClickListener onClickListener){
        PopupWindow popupWindow = new DeletePopupWindow(context, text, onClickListener);
        return popupWindow;
    }
}
