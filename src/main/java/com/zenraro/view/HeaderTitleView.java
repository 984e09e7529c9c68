/*
 * All styling is set in code after the super constructor applies layout attributes, so these calls
 * override any padding, text size or colour given in a layout. The bar is a GradientDrawable sized
 * in dp, so it keeps its shape at any density.
 */
package com.zenraro.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Section title of a list: bold text with a small coloured bar on its left, which
 * setLeftDrawable can replace or (with null) remove.
 */
public class HeaderTitleView extends TextView {

    public HeaderTitleView(Context context) {
        this(context, null);
    }

    public HeaderTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every pixel size below is a dp value times the screen density.
        float d = getResources().getDisplayMetrics().density;
        int pad = (int) (10 * d);
        setPadding(pad, pad / 2, pad, pad / 2);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setTextColor(Color.parseColor("#333333"));
        getPaint().setFakeBoldText(true);
        setCompoundDrawablePadding((int) (6 * d));
        GradientDrawable bar = new GradientDrawable();
        bar.setColor(Color.parseColor("#ff5a8c"));
        bar.setSize((int) (3 * d), (int) (14 * d));
        setLeftDrawable(bar);
    }

    public void setTitle(String title) {
        setText(title);
    }

    public void setLeftDrawable(Drawable drawable) {
        // Intrinsic bounds give the bar the size set with setSize. A null drawable leaves the left
        // side empty.
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
}
