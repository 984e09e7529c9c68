package com.zenraro.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Builds a horizontal tab bar of equal-width radio buttons, one per title, each with the given id,
 * background and text colour (a colour or a colour selector). Callers add getNavigationBar() to
 * their layout and keep it in step with their pager through check(id).
 */
public class SyncNavigationBar {

    private final RadioGroup mGroup;

    public SyncNavigationBar(Context context, int backgroundRes, int textColorRes, int[] titles, int[] ids) {
        mGroup = new RadioGroup(context);
        mGroup.setOrientation(LinearLayout.HORIZONTAL);
        ColorStateList colors = context.getResources().getColorStateList(textColorRes);
        for (int i = 0; i < titles.length && i < ids.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(ids[i]);
            button.setText(titles[i]);
            button.setTextColor(colors);
            button.setGravity(Gravity.CENTER);
            button.setButtonDrawable(null);
            button.setBackgroundResource(backgroundRes);
            mGroup.addView(button, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    public LinearLayout getNavigationBar() {
        return mGroup;
    }

    public void check(int id) {
        mGroup.check(id);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        for (int i = 0; i < mGroup.getChildCount(); i++) {
            mGroup.getChildAt(i).setOnClickListener(listener);
        }
    }
}
