/*
 * Shows a paged contribution ranking for the anchor id passed in the intent, in a pull-to-refresh
 * list. Pull-down reloads page 0 and replaces the adapter's data, or shows the list's no-data
 * state when the result is empty. Pull-up loads the next page only when the last page held exactly
 * offset entries, and a failed request steps pageIndex back. Tapping a row opens that user's
 * center screen.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenraro.R;
import com.zenraro.adapter.ContributeAnchorAdapter;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.RankResultList;
import com.zenraro.model.User;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.view.RefreshableListView;
import com.lee.pullrefresh.ui.PullToRefreshBase;

import java.util.List;

public class ContributeAnchorActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private List<User> list;
    private RefreshableListView mListView;
    private ContributeAnchorAdapter mAdapter;
    /**
     * Zero-based page number; pull-up raises it before loading, and a failed request lowers it
     * again.
     */
    private int pageIndex = 0;
    private int offset = 20;
    /**
     * Passed unchanged with every ranking request.
     */
    private int cycle = 0;
    /**
     * Replaced in onCreate by the anchorId extra that actives puts in the intent.
     */
    private String uid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribute_anchor);
        uid = getIntent().getStringExtra("anchorId");
        initView();
    }

    public static void actives(Context context, String anchorId) {
        Intent intent = new Intent(context,
                ContributeAnchorActivity.class);
        intent.putExtra("anchorId", anchorId);
        context.startActivity(intent);
    }

    private void initView() {
        setBarTitle(R.string.rank);
        mListView = (RefreshableListView) findViewById(R.id.listview);
        mListView.setup();
        // 设置分割线
        mListView.getRefreshableView().setDivider(
                new ColorDrawable(getResources().getColor(R.color.item_color)));
        mListView.getRefreshableView().setDividerHeight(AndroidUtils.dip2px(mContext, 1));
        mAdapter = new ContributeAnchorAdapter();
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 0, so the next response replaces the adapter's data.
                pageIndex = 0;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                boolean flag = hasMoreData();
                if (flag) {
                    pageIndex++;
                    initData();
                } else {
                    // No request is made here, but the list's loading state still has to be
                    // finished.
                    loadFinished();
                    ToastUtil.showToast(mContext, R.string.no_more_data,
                            Toast.LENGTH_SHORT);
                }

                // Tells the list whether more pages exist, whichever branch ran.
                mListView.setHasMoreData(flag);
            }
        });

        mListView.openHeader();
    }

    private void initData() {
        // Each request carries the anchor id, the page number, the page size of 20 and cycle.
        mRequest.GetHouseContributionList(uid, pageIndex, offset, cycle,
                new ResultCallback<RankResultList>() {
                    @Override
                    public void onCallback(RankResultList result) {
                        loadFinished();
                        if (result.isSuccess()) {
                            // list keeps only the most recent page, not the accumulated data.
                            // hasMoreData reads it; onItemClick reads the adapter's row.
                            list = result.getResult_data();
                            if (pageIndex == 0) {
                                if (result.isEmpty()) {
                                    mListView.noData();
                                } else {
                                    mAdapter.changeData(list);
                                }
                            } else {
                                mAdapter.addData(list);
                            }
                        } else {
                            // Undoes the increment from onPullUpToRefresh so the next pull asks
                            // for the same page again.
                            if (pageIndex > 0) {
                                pageIndex--;
                            }
                            ToastUtil.showToast(mContext, result.getMsg(mContext),
                                    Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    private void loadFinished() {
        mListView.loadFinished();
    }

    private boolean hasMoreData() {
        // A full page means more may follow: with offset 20, a page of 20 gives true, while 19
        // gives false. list is null until the first success, which also gives false.
        if (list == null || list.size() != offset) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read back from the adapter view and must be a User; its uid opens that user's
        // center screen.
        AnotherUserCenterActivity.actives(this, ((User) parent.getItemAtPosition(position)).getUid());
    }
}
