/*
 * Base for popups that inflate one layout and size themselves to its measured size. Subclasses
 * give the layout id, view binding and listeners; start() inflates, sets window parameters and
 * animation, then calls initView and initListener in that order. Subclasses call start() from
 * their constructors once their own fields are set.
 */
package com.zenraro.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenraro.R;

public abstract class BasePopupWindow extends PopupWindow{

    protected Context mContext;
    /**
     * 控件初始化过程
     */
    abstract void initView(View contentView);

    /**
     * 监听初始化
     */
    abstract void initListener(View contentView);

    /**
     * 返回布局文件的ID
     */
    abstract int setContentViewId();


    public BasePopupWindow(Context context) {
        super(context);
        mContext = context;

    }


    protected void start() {
        View contentView = LayoutInflater.from(mContext).inflate(setContentViewId(), null);
        // Inflating with a null parent leaves the root without layout params, so a bare TextView
        // root gets wrap-content params here.
        if (contentView instanceof TextView){
            contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(contentView);
        setParams();
        setAnimationStyle(setAnimation());
        initView(contentView);
        initListener(contentView);
    }


    protected int setAnimation() {
        return R.style.PopupFade;
    }

    protected void setParams() {
        setOutsideTouchable(false);
        setTouchable(true);
        setFocusable(true);
        // A fully transparent color background.
        setBackgroundDrawable(new ColorDrawable(0));
        /** 设置window宽高 **/
        getContentView().measure(0, 0);
        setWidth(getContentView().getMeasuredWidth());
        setHeight(getContentView().getMeasuredHeight());
    }
}
