/*
 * bind walks the whole inflated subtree once, after inflation, and makes this group the listener
 * of each RadioButton; buttons added later are not bound. check is the one place the selection
 * changes: it unchecks the old button, checks the new one, stores mCheckedId and then notifies the
 * listener. mProtect blocks the re-entrant listener calls that those setChecked calls trigger.
 */
package com.zenraro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Radio group whose buttons may sit anywhere below it (e.g. in several rows), unlike RadioGroup,
 * which only sees direct children. Checking one button unchecks the rest and notifies the
 * listener.
 */
public class MyRadioGroup extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    private int mCheckedId = View.NO_ID;
    /**
     * True only while check itself is toggling buttons.
     */
    private boolean mProtect;
    private OnCheckedChangeListener mListener;

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bind(this);
    }

    private void bind(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton button = (RadioButton) child;
                button.setOnCheckedChangeListener(this);
                if (button.isChecked()) {
                    // A button checked in the layout becomes the selection. If several are
                    // checked, the last one found wins and the earlier ones are unchecked.
                    check(button.getId());
                }
            } else if (child instanceof ViewGroup) {
                bind((ViewGroup) child);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!mProtect && isChecked) {
            // Uncheck events are ignored; only the newly checked button drives a change.
            check(buttonView.getId());
        }
    }

    private void check(int id) {
        // Checking the current id again does not notify the listener a second time.
        if (id == mCheckedId) {
            return;
        }
        mProtect = true;
        if (mCheckedId != View.NO_ID) {
            // findViewById searches the whole subtree, so buttons nested in rows are found.
            View old = findViewById(mCheckedId);
            if (old instanceof RadioButton) {
                ((RadioButton) old).setChecked(false);
            }
        }
        View now = findViewById(id);
        if (now instanceof RadioButton) {
            ((RadioButton) now).setChecked(true);
        }
        mProtect = false;
        mCheckedId = id;
        if (mListener != null) {
            mListener.onCheckedChanged(this, id);
        }
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }
}
