package com.zenraro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * Closes the soft keyboard when a touch lands on a part of the screen that does not react to
 * touches itself (not a clickable view, e.g. a message list or empty space), then tells the
 * callback so the screen can fold away its input panels. The touch still reaches the children.
 */
public class HideKeyboardLayout extends RelativeLayout {

    private CallBack mCallBack;
    private final int[] mLocation = new int[2];

    public HideKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN
                && !hitsClickable(this, (int) ev.getRawX(), (int) ev.getRawY())) {
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
            if (mCallBack != null) {
                mCallBack.onCallBack();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean hitsClickable(ViewGroup parent, int x, int y) {
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            child.getLocationOnScreen(mLocation);
            if (x < mLocation[0] || y < mLocation[1] || x >= mLocation[0] + child.getWidth()
                    || y >= mLocation[1] + child.getHeight()) {
                continue;
            }
            if (child.isClickable() || child.isLongClickable() || child instanceof EditText) {
                return true;
            }
            if (child instanceof ViewGroup && hitsClickable((ViewGroup) child, x, y)) {
                return true;
            }
        }
        return false;
    }

    public interface CallBack {
        void onCallBack();
    }
}
