package com.zenraro.view;

import android.content.Context;
import android.widget.GridView;

/**
 * The grid inside PullToRefreshHeadeAndFooterGridView. No caller adds a header or footer view, so
 * it is a plain GridView.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }
}
