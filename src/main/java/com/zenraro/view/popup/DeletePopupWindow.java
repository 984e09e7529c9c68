/*
 * Popup made of a single TextView that shows the given text, or the delete_chat string when the
 * text is empty or null. A click on the text runs the caller's listener if one was given.
 */
package com.zenraro.view.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenraro.R;

public class DeletePopupWindow extends BasePopupWindow{

    private View.OnClickListener onClickListener;

    @Override
    int setContentViewId() {
        return R.layout.popup_delete_friend;
    }



    public DeletePopupWindow(Context context) {
        this(context, "");
    }


    public DeletePopupWindow(Context context, String text) {
        this(context, text, null);
    }

    public DeletePopupWindow(Context context, String text, View.OnClickListener onClickListener) {
        super(context);
        // Both fields must be assigned before start(), since start() calls initView and
        // initListener, which read them.
        this.content = text;
        this.onClickListener = onClickListener;
        start();
    }

    private String content;
    @Override
    protected void initView(View contentView) {
        // The layout root is cast straight to TextView, so popup_delete_friend must have a
        // TextView as its root.
        TextView textView = (TextView) contentView;
        if (!TextUtils.isEmpty(content)){
            textView.setText(content);
        } else {
            textView.setText(R.string.delete_chat);
        }
    }

    @Override
    void initListener(View contentView) {
        if (onClickListener!=null){
            contentView.setOnClickListener(onClickListener);
        }
    }



}
