// Stand-in for the pull-to-refresh library (not served): a refreshable GridView.
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView view = new GridView(context);
        Lists.watchEnd(view, this);
        return view;
    }

    @Override
    protected boolean isReadyForPullDown() {
        return Lists.atTop(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullUp() {
        return Lists.atEnd(getRefreshableView());
    }

    /** Scroll position checks shared by the list-based views. */
    static class Lists {
        static boolean atTop(AbsListView v) {
            return v.getChildCount() == 0
                    || v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop();
        }

        static boolean atEnd(AbsListView v) {
            int count = v.getAdapter() == null ? 0 : v.getAdapter().getCount();
            if (count == 0 || v.getChildCount() == 0) {
                return true;
            }
            return v.getLastVisiblePosition() >= count - 1
                    && v.getChildAt(v.getChildCount() - 1).getBottom() <= v.getHeight() - v.getPaddingBottom();
        }

        static void watchEnd(AbsListView v, final PullToRefreshBase<?> owner) {
            v.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int state) {
                    if (state == SCROLL_STATE_IDLE && atEnd(view) && view.getChildCount() > 0) {
                        owner.onReachedEnd();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                }
            });
        }
    }
}
