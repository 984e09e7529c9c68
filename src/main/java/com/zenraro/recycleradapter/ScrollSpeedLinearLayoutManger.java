/*
 * Replaces LinearLayoutManager's smooth scroll with a LinearSmoothScroller whose time per pixel is
 * multiplied by mSpeedFactor. Only smoothScrollToPosition is affected; an instant scrollToPosition
 * behaves as usual.
 */
package com.zenraro.recycleradapter;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * Vertical LinearLayoutManager whose smooth scrolls run at an adjustable speed.
 */
public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

    /** Multiplier of the default time per pixel: above 1 is slower. */
    private float mSpeedFactor = 1f;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context, VERTICAL, false);
    }

    public void setSpeedSlow() {
        // Applies to every later smooth scroll. For example, a scroll that takes about 100 ms at
        // the default takes about 300 ms afterwards.
        mSpeedFactor = 3f;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is built for each call, so a change to mSpeedFactor takes effect from the
        // next scroll on.
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Lets this manager give the direction toward the target, which
                // LinearSmoothScroller needs in order to start moving.
                return ScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // This value is time per pixel, so a larger factor makes the scroll slower, not
                // faster.
                return super.calculateSpeedPerPixel(displayMetrics) * mSpeedFactor;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
