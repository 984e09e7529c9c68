/*
 * Runs a paged text search over anchors. search() takes the trimmed field text, resets to page 0
 * and calls load(), and the list's scroll listener calls load() for the next page once the last
 * row is visible. load() snapshots the query and page, and its callback drops any reply whose
 * query or page no longer matches the fields, so only the newest request writes to the adapter.
 * Page 0 replaces the rows and toggles the no-data view, while later pages append. mHasMore and
 * mLoading decide whether scrolling may ask for more.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.R;
import com.zenraro.adapter.HomeSearchAdapter;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.AnchorResultList;
import com.zenraro.model.User;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.ToastUtil;

import java.util.ArrayList;

/**
 * Searches anchors by text, 20 a page; scrolling to the end loads the next page.
 */
public class HomeSearchActivity extends BaseActivity {

    /**
     * A reply of exactly 20 rows enables the next page; any shorter reply ends paging.
     */
    private static final int PAGE_SIZE = 20;

    private EditText mSearchEt;
    private View mNoDataView;
    private HomeSearchAdapter mAdapter;
    /**
     * Query of the current search. Each load() callback compares its own snapshot against it to
     * discard replies from an older search.
     */
    private String mText;
    /**
     * Zero-based page last requested. The scroll listener raises it before calling load().
     */
    private int mPageIndex;
    /**
     * True only after a successful page came back full. It is false at start, after an error and
     * after a short page.
     */
    private boolean mHasMore;
    /**
     * Set when a request goes out and cleared only by the reply matching the current query and
     * page, so scrolling cannot send a second request meanwhile.
     */
    private boolean mLoading;

    public static void actives(Context context) {
        context.startActivity(new Intent(context, HomeSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search);
        setBackClick();
        mSearchEt = (EditText) findViewById(R.id.et_search);
        mNoDataView = findViewById(R.id.tv_no_data);
        findViewById(R.id.tv_search).setOnClickListener(this);
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        mAdapter = new HomeSearchAdapter();
        // Starts with an empty list so the adapter has data before the first search.
        mAdapter.changeData(new ArrayList<User>());
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires when the last row is on screen, e.g. first 12, visible 8, total 20 gives
                // 20 >= 20. total > 0 keeps an empty list from paging, and !mLoading stops the
                // many onScroll calls during one fetch from repeating the request.
                if (mHasMore && !mLoading && total > 0 && first + visible >= total) {
                    mPageIndex++;
                    load();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_search) {
            search();
        } else {
            super.onClick(v);
        }
    }

    private void search() {
        String text = mSearchEt.getText().toString().trim();
        // Blank or whitespace-only text is refused with a hint, and the previous results stay.
        if (TextUtils.isEmpty(text)) {
            ToastUtil.showToast(mContext, R.string.hint_search_empty, Toast.LENGTH_SHORT);
            return;
        }
        AndroidUtils.hideKeyboard(this);
        mText = text;
        // A new search always starts at page 0, so its reply replaces the rows rather than
        // appending to them.
        mPageIndex = 0;
        load();
    }

    private void load() {
        mLoading = true;
        final int page = mPageIndex;
        final String text = mText;
        mRequest.loadAnchorSearchList(text, page, PAGE_SIZE, new ResultCallback<AnchorResultList>() {
            @Override
            public void onCallback(AnchorResultList result) {
                // Stale reply: the user searched again or paged on since this request, so it must
                // not touch the list or the flags.
                if (!text.equals(mText) || page != mPageIndex) {
                    return;
                }
                mLoading = false;
                if (!result.isSuccess()) {
                    mHasMore = false;
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                    return;
                }
                ArrayList<User> list = result.getResult_data();
                // A missing list counts as an empty page, which ends paging and, on page 0, shows
                // the no-data view.
                if (list == null) {
                    list = new ArrayList<>();
                }
                mHasMore = list.size() == PAGE_SIZE;
                if (page == 0) {
                    mAdapter.changeData(list);
                    mNoDataView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    mAdapter.addData(list);
                }
            }
        });
    }
}
