/*
 * Wraps a SwipeRefreshLayout around a RecyclerView and adds "load more" when scrolling reaches the
 * end of the list. initView looks up both views, and initListener must run after it because it
 * uses both fields. initListener registers this activity as the refresh listener and attaches a
 * scroll listener. While the list scrolls, onScrolled records the last visible adapter position.
 * When scrolling comes to rest at or beyond the final item, onLoad is called unless a load is
 * already marked in progress. onLoad sets that mark, so no later load fires until stopLoad clears
 * it.
 */
package com.zenraro.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.zenraro.R;
import com.zenraro.tools.LogUtils;

/**
 * Base refresh Activity, which supports swipe-to-refresh and load more.
 * Child activity should override onRefresh() and onLoad() if needed.
 */

public abstract class RefreshBaseActivity extends ToolbarBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;

    /**
     * Gates both the position tracking in onScrolled and the trigger in onScrollStateChanged;
     * while false, lastVisibleItem keeps whatever value it had last.
     */
    private boolean loadMoreEnabled = true;

    //Record the last position that the recyclerview scrolled to.
    //In case of StaggeredGridLayoutManager
    private int[] lastPositions;

    //The last seen item position
    private int lastVisibleItem = 0;

    /**
     * Set by onLoad and cleared by stopLoad, so one idle scroll event after another cannot start
     * overlapping loads.
     */
    private boolean isLoading = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_base_refresh;
    }

    @Override
    protected void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.content_view);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    protected void initListener() {
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Requires a settled scroll and the last visible index at or past the final index;
                // with 20 items, lastVisibleItem must be at least 19. With an empty adapter the
                // bound is -1, so the initial 0 already meets it. The adapter must be set before
                // the first scroll event.
                if (loadMoreEnabled && newState == RecyclerView.SCROLL_STATE_IDLE
                        && (lastVisibleItem >= recyclerView.getAdapter().getItemCount() - 1)) {
                    if (!isLoading) {
                        onLoad();
                    }
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (loadMoreEnabled) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    //Record current last seen item position.
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    } else if (layoutManager instanceof GridLayoutManager) {
                        GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                        lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                        // Allocated on first use with one slot per span and reused on later scroll
                        // events.
                        if (lastPositions == null)
                            lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                        staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                        // A staggered layout reports one last position per span; the furthest item
                        // is their maximum, e.g. spans {17, 19} give 19.
                        lastVisibleItem = findMax(lastPositions);
                    } else {
                        // Any other layout manager fails on the first scroll while load-more is
                        // enabled.
                        throw new RuntimeException("Unsupported LayoutManager.");
                    }
                }
            }
        });
    }

    protected void onLoad() {
        LogUtils.w(TAG, "onLoad");
        setLoading(true);
    }

    /**
     * Get the max value in an array.
     */
    private int findMax(int[] lastPositions) {
        // Starts from index 0, so the array must hold at least one element; here it has span-count
        // length.
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Switch on/off load more.
     *
     * @param enable load more or not
     */
    protected void setLoadMoreEnabled(boolean enable) {
        if (loadMoreEnabled != enable) {
            loadMoreEnabled = enable;
        }
    }

    protected boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    protected void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    protected boolean isLoading() {
        return isLoading;
    }

    protected void doRefresh() {
        // Only shows the spinner; calling setRefreshing does not invoke onRefresh, so callers
        // start the actual work themselves.
        swipeRefreshLayout.setRefreshing(true);
    }

    protected void stopRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    protected void stopLoad() {
        // Must be called when a load finishes, otherwise onLoad never fires again.
        setLoading(false);
    }
}
