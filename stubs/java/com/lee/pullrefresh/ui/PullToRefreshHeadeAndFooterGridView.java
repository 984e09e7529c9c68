// Stand-in for the pull-to-refresh library (not served): a refreshable GridViewWithHeaderAndFooter (no caller adds headers or footers).
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.zenraro.view.GridViewWithHeaderAndFooter;

public class PullToRefreshHeadeAndFooterGridView extends PullToRefreshBase<GridViewWithHeaderAndFooter> {

    public PullToRefreshHeadeAndFooterGridView(Context context) {
        super(context);
    }

    public PullToRefreshHeadeAndFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
        GridViewWithHeaderAndFooter view = new GridViewWithHeaderAndFooter(context);
        PullToRefreshGridView.Lists.watchEnd(view, this);
        return view;
    }

    @Override
    protected boolean isReadyForPullDown() {
        return PullToRefreshGridView.Lists.atTop(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullUp() {
        return PullToRefreshGridView.Lists.atEnd(getRefreshableView());
    }
}
