// Stand-in for the pull-to-refresh library (not served): a layout holding one refreshable view. Pulling down at
// its top calls onPullDownToRefresh; pulling up at its end (pull load) or scrolling to its end
// (scroll load) calls onPullUpToRefresh while more data is expected.
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final int touchSlop;
    private final int threshold;
    private OnRefreshListener<T> listener;
    private boolean pullRefreshEnabled = true, pullLoadEnabled, scrollLoadEnabled, hasMoreData = true;
    private boolean refreshing, loading;
    private float downY;
    private float pulled;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public void onPullDownRefreshComplete() {
        refreshing = false;
    }

    public void onPullUpRefreshComplete() {
        loading = false;
    }

    /** Starts a pull-down refresh after the delay, as if the user had pulled. */
    public void doPullRefreshing(boolean smooth, long delayMillis) {
        // The smooth flag is ignored here: no header is shown or scrolled, and the listener is
        // just called after the delay unless a refresh is already running.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefreshing();
            }
        }, delayMillis);
    }

    private void startRefreshing() {
        if (!refreshing && listener != null) {
            refreshing = true;
            listener.onPullDownToRefresh(this);
        }
    }

    private void startLoading() {
        if (!loading && !refreshing && hasMoreData && listener != null) {
            loading = true;
            listener.onPullUpToRefresh(this);
        }
    }

    /** Called by subclasses when their view is scrolled to its end. */
    protected void onReachedEnd() {
        if (scrollLoadEnabled) {
            startLoading();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulled = 0;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            return (pullRefreshEnabled && !refreshing && dy > touchSlop && isReadyForPullDown())
                    || (pullLoadEnabled && !loading && hasMoreData && -dy > touchSlop && isReadyForPullUp());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulled = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                pulled = ev.getY() - downY;
                refreshableView.setTranslationY(pulled / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                refreshableView.setTranslationY(0);
                if (pullRefreshEnabled && pulled > threshold) {
                    startRefreshing();
                } else if (pullLoadEnabled && -pulled > threshold) {
                    startLoading();
                }
                pulled = 0;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
