/*
 * Lists the user's claim records page by page and opens the detail screen for a tapped row. A pull
 * refresh resets limit to 0, and a load-more raises it before fetching. Both paths go through
 * initData, whose callback ends both the refresh and loading states. It then replaces or extends
 * the shared datas list that the adapter shows.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenraro.R;
import com.zenraro.holder.MyOnItemClickListener;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.PaperListResult;
import com.zenraro.model.PaperRecorder;
import com.zenraro.recycleradapter.PaperRecorderAdapter;
import com.zenraro.refreshlayout.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class PaperRecorderActivity extends BaseActivity implements RefreshLayout.RefreshListener, MyOnItemClickListener {

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Set true after any non-empty page and false after an empty one, so load-more stops only once
     * the server returns nothing.
     */
    private boolean hasMore;
    /**
     * Page counter: 0 on refresh, raised by one per load-more, and passed together with offset,
     * which stays 20.
     */
    private int limit = 0;
    private int offset = 20;
    private PaperRecorderAdapter adapter;
    private List<PaperRecorder> datas = new ArrayList<PaperRecorder>();


    public static void actives(Context c) {
        c.startActivity(new Intent(c, PaperRecorderActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_recorder);
        initView();
    }

    private void initData() {
        mRequest.exchangeRecord(limit, offset, new ResultCallback<PaperListResult>() {
            @Override
            public void onCallback(PaperListResult result) {
                refreshLayout.endRefresh();
                refreshLayout.endLoading();
                if (result.isSuccess()) {
                    List<PaperRecorder> result_data = result.getResult_data();
                    if (result_data != null && result_data.size() > 0) {
                        hasMore = true;
                        // Page 0 replaces the list object itself, so after a refresh datas is the
                        // returned list; later pages append to it.
                        if (limit == 0) {
                            datas = result_data;
                        } else {
                            datas.addAll(result_data);
                        }
                        if (adapter == null) {
                            adapter = new PaperRecorderAdapter(datas);
                            recyclerView.setAdapter(adapter);
                            adapter.setOnItemClickListener(PaperRecorderActivity.this);
                        } else {
                            adapter.refreshData(datas);
                        }
                    } else {
                        hasMore = false;
                    }
                } else if (limit > 0) {
                    limit--;
                }
            }
        });
    }

    private void initView() {
        setBarTitle(R.string.claim_record);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshlayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        refreshLayout.setOnRefreshListener(this);
        // initData is called only from onRefresh and onloading, so the first page depends on the
        // refresh started here.
        refreshLayout.openRefresh();
    }

    @Override
    public void onRefresh() {
        limit = 0;
        initData();

    }

    @Override
    public void onloading() {
        if (hasMore) {
            limit++;
            initData();
        } else {
            refreshLayout.endLoading();
        }

    }

    @Override
    public void OnItemClick(View v, int position) {
        // position indexes datas, the same list handed to the adapter, and the row's order number
        // becomes the detail screen's id.
        PaperRecorder paperRecorder = datas.get(position);
        PaperDetailActivity.actives(mContext, paperRecorder.order_no);
    }
}
