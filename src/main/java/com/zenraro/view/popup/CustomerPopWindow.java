package com.zenraro.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 自定义的popwin
 */
public class CustomerPopWindow extends PopupWindow {
    /**
     * Inflates the layout into a wrap-content PopupWindow that takes focus and touches, with a
     * background set and outside touches allowed so a touch outside can close it.
     */
    public static PopupWindow makePopupWindowLayout(Context cx, int resource, int mAnimationStyle){
        /*自定义布局菜单*/
        LayoutInflater li = (LayoutInflater) cx.getSystemService (Context.LAYOUT_INFLATER_SERVICE );
        View win = li.inflate(resource, null);
        PopupWindow popwin =  new PopupWindow(cx);
        popwin.setAnimationStyle(mAnimationStyle);
        popwin.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popwin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popwin.setContentView(win);
        popwin.setFocusable(true);
        popwin.setTouchable(true);
        popwin.setBackgroundDrawable(new BitmapDrawable());
        popwin.setOutsideTouchable(true);
        return popwin;
    }

    /**
     * When isScreen is true, builds the same popup inline but then swaps the background for an
     * empty ColorDrawable and adds a dismiss listener with an empty body. When false, it just
     * delegates to the three-argument version.
     */
    public static PopupWindow makePopupWindowLayout(Context cx, int resource, int mAnimationStyle, boolean isScreen){
        PopupWindow popwin = null;
        if(isScreen) {
            /*自定义布局菜单*/
            LayoutInflater li = (LayoutInflater) cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View win = li.inflate(resource, null);
            popwin = new PopupWindow(cx);
            popwin.setAnimationStyle(mAnimationStyle);
            popwin.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popwin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popwin.setContentView(win);
            popwin.setFocusable(true);
            popwin.setTouchable(true);
            popwin.setBackgroundDrawable(new BitmapDrawable());
            popwin.setOutsideTouchable(true);

            ColorDrawable dw = new ColorDrawable();
            popwin.setBackgroundDrawable(dw);
            popwin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        } else {
            popwin = makePopupWindowLayout(cx, resource, mAnimationStyle);
        }
        return popwin;
    }

    /**
     * Sets the alpha of the whole activity window, so 1.0 is opaque and 0.5 half transparent, and
     * adds FLAG_DIM_BEHIND to that window.
     */
    static void backgroundAlpha(Activity context, float bgAlpha)  {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

}
