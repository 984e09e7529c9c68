package com.zenraro.refreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Pull-down refresh plus load-more for the one scrolling child (RecyclerView, ListView...) it
 * wraps. Pulling down calls onRefresh; scrolling the child to its end calls onloading once, until
 * the caller answers with endLoading. Load-more stops while refreshing, when disabled, or after
 * setHasMoreData(false) (a refresh turns it back on).
 */
public class RefreshLayout extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener,
        ViewTreeObserver.OnScrollChangedListener {

    private RefreshListener mListener;
    private boolean mLoadingEnable = true;
    private boolean mHasMoreData = true;
    private boolean mLoading;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(this);
    }

    public void setOnRefreshListener(RefreshListener listener) {
        mListener = listener;
    }

    public void setLoadingEnable(boolean enable) {
        mLoadingEnable = enable;
    }

    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
    }

    /** Shows the spinner and refreshes as if the user had pulled down. */
    public void openRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
                onRefresh();
            }
        });
    }

    public void endRefresh() {
        setRefreshing(false);
    }

    public void endLoading() {
        mLoading = false;
    }

    @Override
    public void onRefresh() {
        mLoading = false;
        mHasMoreData = true;
        if (mListener != null) {
            mListener.onRefresh();
        } else {
            setRefreshing(false);
        }
    }

    @Override
    public void onScrollChanged() {
        // The wrapped content is the child that is not the spinner (an ImageView that
        // SwipeRefreshLayout brings to the front while it shows).
        View target = null;
        for (int i = 0; i < getChildCount(); i++) {
            if (!(getChildAt(i) instanceof ImageView)) target = getChildAt(i);
        }
        if (target == null || mListener == null || !mLoadingEnable || !mHasMoreData || mLoading
                || isRefreshing()) {
            return;
        }
        if (!target.canScrollVertically(1) && target.canScrollVertically(-1)) {
            mLoading = true;
            mListener.onloading();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(this);
        super.onDetachedFromWindow();
    }

    public interface RefreshListener {
        void onRefresh();

        void onloading();
    }
}
