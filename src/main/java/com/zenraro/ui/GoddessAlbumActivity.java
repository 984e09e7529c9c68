/*
 * Lists photo entries in a three-column pull-to-refresh grid and opens a detail screen for the
 * tapped item. onCreate binds the grid and triggers a pull-down refresh, whose listener calls
 * initData. The request callback ends the refresh and replaces the adapter data with the returned
 * list. Only pull-down loads data; pull-up does nothing.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenraro.R;
import com.zenraro.adapter.GoddessPhotoAdapter;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.GoddessIndexResultList;
import com.zenraro.model.GoddessPhoto;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.ToastUtil;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshGridView;

import java.util.ArrayList;

/**
 * 女神相册
 */
public class GoddessAlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private Context mContext;
    private ImageView mIvBack;
    private PullToRefreshGridView mGvAlbum;
    private GoddessPhotoAdapter mAdapter;

    /**
     * Paging arguments for the request. Nothing here changes them, so each refresh asks for page 0
     * with 20 items.
     */
    private int pageIndex = 0;
    private int offset = 20;

    public static void active(Context context) {
        Intent intent = new Intent(context, GoddessAlbumActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goddess_album);
        mContext = this;
        initView();
        // The first load is started as a refresh, so it runs through the same listener as a manual
        // pull.
        mGvAlbum.doPullRefreshing(true, 200);
    }

    private void initView() {
        setBackClick();
        setBarTitle("我的视频");
        mGvAlbum = (PullToRefreshGridView) findViewById(R.id.gv_goddess_album);
        mAdapter = new GoddessPhotoAdapter(mContext);
        mGvAlbum.getRefreshableView().setAdapter(mAdapter);
        // Three columns, with 10dp spacing and top padding converted to pixels.
        mGvAlbum.getRefreshableView().setNumColumns(3);
        mGvAlbum.getRefreshableView().setHorizontalSpacing(AndroidUtils.dip2px(mContext, 10));
        mGvAlbum.getRefreshableView().setVerticalSpacing(AndroidUtils.dip2px(mContext, 10));
        mGvAlbum.getRefreshableView().setPadding(0, AndroidUtils.dip2px(mContext, 10), 0, 0);
        mGvAlbum.getRefreshableView().setOnItemClickListener(this);

        mGvAlbum.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

            }
        });
    }

    private void initData() {
        mRequest.getGoddessIndex(pageIndex, offset, mGoddessIndexCallback);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mIvBack) {
            finish();
        }
    }

    /**
     * Called first in the callback, so the refresh indicator stops on both success and failure.
     */
    private void loadFinished() {
        mGvAlbum.onPullDownRefreshComplete();
    }

    private ResultCallback<GoddessIndexResultList> mGoddessIndexCallback = new ResultCallback<GoddessIndexResultList>() {
        @Override
        public void onCallback(GoddessIndexResultList result) {
            loadFinished();
            if (result.isSuccess()) {
                ArrayList<GoddessPhoto> mList = result.getResult_data();
                // setData replaces the adapter's previous contents rather than appending.
                mAdapter.setData(mList);
            } else {
                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes the adapter's current list, and that entry is passed to the
        // detail screen.
        GoddessPhoto goddessPhoto = mAdapter.getItem(position);
        GoddessAlbumInfoActivity.actives(mContext, goddessPhoto);
    }
}
