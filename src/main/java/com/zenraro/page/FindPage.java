/*
 * Builds a pull-to-refresh list of hosts with an ad banner as its header and keeps it filled from
 * two requests. A refresh resets the page index to 0 and reloads both the banner and the first
 * page; load-more raises the index and fetches only the next page. mPageIndex is the only shared
 * state. Each host request captures it as page, and the callback uses that copy to choose between
 * replacing and appending, and to undo a failed step.
 */
package com.zenraro.page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenraro.adapter.LiveHomeAdapter;
import com.zenraro.autoviewpager.AutoViewPager;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.AdResultList;
import com.zenraro.http.rs.VideoCallListResult;
import com.zenraro.model.User;
import com.zenraro.model.VideoCallInfo;
import com.zenraro.refreshlayout.RefreshLayout;
import com.zenraro.tools.ToastUtil;

import java.util.ArrayList;

/**
 * Discover page (not a Fragment: the host adds getView() where it likes). A banner of the
 * "find_banner" ads on top of the hot hosts, two cards a row, paged PAGE_SIZE at a time with
 * pull-down refresh and load-more.
 */
public class FindPage implements RefreshLayout.RefreshListener {

    /**
     * Also the test for more data: a page with exactly this many rows keeps load-more on.
     */
    private static final int PAGE_SIZE = 12;

    private final Context mContext;
    private final Request mRequest;
    private final RefreshLayout mRefreshLayout;
    private final AutoViewPager mBanner;
    private final LiveHomeAdapter mAdapter;
    /**
     * Zero-based page of the latest host load: reset by onRefresh, raised by onloading, lowered
     * again when a later page fails.
     */
    private int mPageIndex;

    public FindPage(Context context) {
        mContext = context;
        mRequest = Request.getInstance(context);
        mRefreshLayout = new RefreshLayout(context);
        mRefreshLayout.setOnRefreshListener(this);
        ListView listView = new ListView(context);
        listView.setDivider(null);
        mBanner = new AutoViewPager(context);
        // A ListView header needs AbsListView.LayoutParams; other kinds can fail when the list
        // lays the header out.
        mBanner.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Hidden until loadBanner gets at least one ad, so an empty banner takes no space.
        mBanner.setVisibility(View.GONE);
        // Added before setAdapter, which older platform versions require for header views.
        listView.addHeaderView(mBanner);
        mAdapter = new LiveHomeAdapter(context, 0);
        listView.setAdapter(mAdapter);
        mRefreshLayout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getView() {
        return mRefreshLayout;
    }

    public void refresh() {
        mRefreshLayout.openRefresh();
    }

    @Override
    public void onRefresh() {
        // Reset first so that loadHosts asks for page 0 and its callback replaces the list instead
        // of appending.
        mPageIndex = 0;
        loadBanner();
        loadHosts();
    }

    @Override
    public void onloading() {
        // Raised before the request; if that page fails, the callback lowers it again.
        mPageIndex++;
        loadHosts();
    }

    private void loadBanner() {
        mRequest.loadAdList("find_banner", 0, 10, new ResultCallback<AdResultList>() {
            @Override
            public void onCallback(AdResultList result) {
                // A failed answer counts as no ads, which hides the banner instead of keeping the
                // old ones.
                ArrayList<User> ads = result.isSuccess() ? result.getResult_data() : null;
                if (ads != null && !ads.isEmpty()) {
                    mBanner.setVisibility(View.VISIBLE);
                    mBanner.setChild(ads);
                } else {
                    mBanner.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadHosts() {
        // Captured so the callback acts on the page it asked for even if mPageIndex changes
        // meanwhile, for example when a refresh sets it to 0 while page 2 is still loading.
        final int page = mPageIndex;
        mRequest.getVideoCallList(0, page, PAGE_SIZE, new ResultCallback<VideoCallListResult>() {
            @Override
            public void onCallback(VideoCallListResult result) {
                // Both indicators stop on every answer, success or failure, because this one
                // callback serves both refresh and load-more.
                mRefreshLayout.endRefresh();
                mRefreshLayout.endLoading();
                if (!result.isSuccess()) {
                    // A failed page is asked for again on the next load-more.
                    if (page > 0) {
                        // For example, onloading moved the index from 1 to 2 and page 2 failed: it
                        // drops back to 1, so the next load-more asks for page 2 again. Page 0 is
                        // never lowered, which keeps the index from going negative.
                        mPageIndex--;
                    }
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
                    return;
                }
                ArrayList<VideoCallInfo> infos = result.getResult_data();
                if (infos == null) {
                    // Null data is treated as an empty page, which on page 0 clears the list and
                    // in every case turns load-more off.
                    infos = new ArrayList<VideoCallInfo>();
                }
                if (page == 0) {
                    mAdapter.setData(infos);
                } else {
                    mAdapter.addData(infos);
                }
                // For example, 12 rows keep load-more on, while 7 or 0 rows turn it off; a last
                // page of exactly 12 leads to one more request that comes back short.
                mRefreshLayout.setHasMoreData(infos.size() == PAGE_SIZE);
            }
        });
    }
}
