/*
 * Wraps a ListView, built in createRefreshableView, inside the pull-to-refresh base, answering its
 * edge checks through isReadyForPullDown and isReadyForPullUp. The caller's adapter stays in
 * mAdapter while the list itself may hold a NoDataAdapter. showAdapter and showHint switch between
 * the two. The data observer on the caller's adapter switches back once that adapter has rows
 * again.
 */
package com.zenraro.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.zenraro.adapter.NoDataAdapter;

/**
 * Pull-to-refresh ListView with the app's defaults (setup: pull down refreshes, reaching the end
 * loads more) and two empty states: noData() and networkErr() put a one-line hint in place of the
 * rows until the caller's adapter has rows again.
 */
public class RefreshableListView extends PullToRefreshBase<ListView> {

    private ListAdapter mAdapter;
    private boolean mShowingHint;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only incoming rows end the hint; a change that leaves the adapter empty keeps the
            // hint on show.
            if (mShowingHint && mAdapter != null && !mAdapter.isEmpty()) {
                showAdapter();
            }
        }
    };

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // Fires when the list comes to rest with rows on screen and its last row fully in
                // view, which is the trigger for loading more.
                if (state == SCROLL_STATE_IDLE && view.getChildCount() > 0 && isReadyForPullUp()) {
                    onReachedEnd();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
        return listView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView v = getRefreshableView();
        // An empty list can always be pulled. Otherwise the first visible row must be position 0,
        // with its top not above the top padding.
        return v.getChildCount() == 0
                || v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView v = getRefreshableView();
        int count = v.getAdapter() == null ? 0 : v.getAdapter().getCount();
        // A list with no rows counts as being at its end.
        if (count == 0 || v.getChildCount() == 0) {
            return true;
        }
        // The last adapter row must be laid out with its bottom inside the bottom padding, so a
        // partly hidden last row does not count.
        return v.getLastVisiblePosition() >= count - 1
                && v.getChildAt(v.getChildCount() - 1).getBottom() <= v.getHeight() - v.getPaddingBottom();
    }

    public void setup() {
        setPullRefreshEnabled(true);
        setPullLoadEnabled(false);
        setScrollLoadEnabled(true);
    }

    public void setAdapter(ListAdapter adapter) {
        // The observer moves with the adapter: the old adapter is no longer watched and the new
        // one is. Passing the same adapter again does not register it twice.
        if (mAdapter != null && mAdapter != adapter) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        if (adapter != null && adapter != mAdapter) {
            adapter.registerDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        // Setting an adapter always leaves the hint state, even when that adapter is empty.
        showAdapter();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /** Refreshes as if the user had pulled the list down. */
    public void openHeader() {
        doPullRefreshing(true, 0);
    }

    /** Ends both the refresh and the load-more in progress. */
    public void loadFinished() {
        onPullDownRefreshComplete();
        // Both are ended, whichever of the two started the load.
        onPullUpRefreshComplete();
    }

    /** True while no row of the caller's adapter is on show. */
    public boolean isEmpty() {
        // While the hint shows, this is true even if the caller's adapter has rows.
        return mShowingHint || mAdapter == null || mAdapter.isEmpty();
    }

    public void noData() {
        showHint(NoDataAdapter.REASON_NO_DATA);
    }

    public void networkErr() {
        showHint(NoDataAdapter.REASON_NO_NETWORK);
    }

    private void showAdapter() {
        mShowingHint = false;
        getRefreshableView().setAdapter(mAdapter);
    }

    private void showHint(int reason) {
        mShowingHint = true;
        // The caller's adapter stays registered, so its next change that brings rows switches the
        // list back.
        getRefreshableView().setAdapter(new NoDataAdapter(getContext(), reason));
    }
}
