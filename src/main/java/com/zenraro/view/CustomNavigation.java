package com.zenraro.view;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a set of views behave as one tab bar: tapping a view selects it (View.setSelected) and
 * deselects the others, and the listener hears the new position. Re-selecting the current
 * position does nothing.
 */
public class CustomNavigation implements View.OnClickListener {

    private final List<View> mChilds = new ArrayList<View>();
    private int mSelectedPosition = -1;
    private OnSelectedChangeListener mListener;

    public void setChlid(List<View> childs) {
        mChilds.clear();
        mChilds.addAll(childs);
        for (View child : mChilds) {
            child.setOnClickListener(this);
        }
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        mListener = listener;
    }

    public void setSelectedPosition(int position) {
        if (position < 0 || position >= mChilds.size() || position == mSelectedPosition) {
            return;
        }
        mSelectedPosition = position;
        for (int i = 0; i < mChilds.size(); i++) {
            mChilds.get(i).setSelected(i == position);
        }
        if (mListener != null) {
            mListener.onSelected(position);
        }
    }

    @Override
    public void onClick(View v) {
        setSelectedPosition(mChilds.indexOf(v));
    }

    public interface OnSelectedChangeListener {
        void onSelected(int position);
    }
}
