package com.zenraro.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshBase;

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
            if (mShowingHint && mAdapter != null && !mAdapter.isEmpty()) {
                showAdapter();
            }
        }
    };

    public RefreshableListView(Context context) {
        super(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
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
        return v.getChildCount() == 0
                || v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView v = getRefreshableView();
        int count = v.getAdapter() == null ? 0 : v.getAdapter().getCount();
        if (count == 0 || v.getChildCount() == 0) {
            return true;
        }
        return v.getLastVisiblePosition() >= count - 1
                && v.getChildAt(v.getChildCount() - 1).getBottom() <= v.getHeight() - v.getPaddingBottom();
    }

    public void setup() {
        setPullRefreshEnabled(true);
        setPullLoadEnabled(false);
        setScrollLoadEnabled(true);
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null && mAdapter != adapter) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        if (adapter != null && adapter != mAdapter) {
            adapter.registerDataSetObserver(mObserver);
        }
        mAdapter = adapter;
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
        onPullUpRefreshComplete();
    }

    /** True while no row of the caller's adapter is on show. */
    public boolean isEmpty() {
        return mShowingHint || mAdapter == null || mAdapter.isEmpty();
    }

    public void noData() {
        showHint("暂无数据");
    }

    public void networkErr() {
        showHint("网络不给力，下拉刷新试试");
    }

    private void showAdapter() {
        mShowingHint = false;
        getRefreshableView().setAdapter(mAdapter);
    }

    private void showHint(final String text) {
        mShowingHint = true;
        getRefreshableView().setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Object getItem(int position) {
                return text;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public boolean isEnabled(int position) {
                return false;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = new TextView(parent.getContext());
                tv.setText(text);
                tv.setTextColor(Color.GRAY);
                tv.setGravity(Gravity.CENTER);
                tv.setMinHeight(parent.getHeight());
                return tv;
            }
        });
    }
}
