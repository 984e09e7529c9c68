/*
 * Shows a user's cloud videos in a two-column pull-to-refresh grid, filled page by page from
 * mRequest.getCloudVideo. Pull-down resets pageIndex to 0 and reloads. Pull-up advances pageIndex
 * only when hasMoreData judges the last page full, and a failed request steps it back. The first
 * page installs AnotherUserCenterAdapter, or a one-column NoDataAdapter when it is empty, and
 * later pages are appended to the adapter. The header button, visible only to the owner, toggles
 * the adapter's edit controls.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.adapter.AnotherUserCenterAdapter;
import com.zenraro.adapter.NoDataAdapter;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.CloudVideoResultList;
import com.zenraro.model.User;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.view.GridViewWithHeaderAndFooter;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshHeadeAndFooterGridView;

import java.util.ArrayList;

public class CloudVideoActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String EXTRA_UID = "uid";
    private PullToRefreshHeadeAndFooterGridView mRefreshHeadeAndFooterGridView;
    private GridViewWithHeaderAndFooter mHeaderAndFooterGridView;
    private AnotherUserCenterAdapter mAdapter;
    /**
     * Zero-based page number; onPullUpToRefresh raises it before the request, and the failure
     * branch of initData lowers it again.
     */
    private int pageIndex;
    /**
     * Page size of 20; hasMoreData counts a page of 20 or 21 items as full.
     */
    private int offset = 20;
    private TextView mRightTitleTv;
    /**
     * True while not editing; each press of the header button flips it.
     */
    private boolean isChecked = true;
    private String uid;

    protected ArrayList<User> cloudVideos;
    /**
     * Size of the last non-null page received; hasMoreData decides from it whether pull-up loads
     * another page.
     */
    protected int mVideoCount;

    public static void actives(Context context, String uid) {
        Intent intent = new Intent(context,
                CloudVideoActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_video);
        uid = getIntent().getStringExtra(EXTRA_UID);
        initView();
    }

    private void initView() {
        setBarTitle(R.string.video_list);
        setBackClick();
        mRightTitleTv = (TextView) findViewById(R.id.tv_header_right);
        mRightTitleTv.setText(R.string.edit);
        mRightTitleTv.setVisibility(View.VISIBLE);
        mRightTitleTv.setOnClickListener(this);
        User user = Controller.getInstance(mContext).getUser();
        String myUid = user.getUid();
        // The ids are compared here as strings; for anyone but the owner the edit button is
        // hidden.
        if (!uid.equals(myUid)) {// 不是空间所有者时隐藏编辑按钮
            mRightTitleTv.setVisibility(View.GONE);
        }
        mRefreshHeadeAndFooterGridView = (PullToRefreshHeadeAndFooterGridView) findViewById(
                R.id.refresh_header_gridview);
        mRefreshHeadeAndFooterGridView.setScrollLoadEnabled(true);
        mHeaderAndFooterGridView = mRefreshHeadeAndFooterGridView.getRefreshableView();
        mHeaderAndFooterGridView.setNumColumns(2);
        // 10dp converted to pixels, used for both grid spacings and for all four paddings.
        int px = AndroidUtils.dip2px(mContext, 10);
        mRefreshHeadeAndFooterGridView.getRefreshableView().setHorizontalSpacing(px);
        mRefreshHeadeAndFooterGridView.getRefreshableView().setVerticalSpacing(px);
        mRefreshHeadeAndFooterGridView.getRefreshableView()
                .setPadding(px, px, px, px);
        mHeaderAndFooterGridView.setSelector(R.color.transparent);
        mHeaderAndFooterGridView.setCacheColorHint(0);
        mHeaderAndFooterGridView.setOnItemClickListener(this);
        // The adapter is built now but attached to the grid only when a non-empty first page
        // arrives.
        mAdapter = new AnotherUserCenterAdapter(mContext, mRequest);
        mRefreshHeadeAndFooterGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                        // Pull-down always restarts from page 0, so its response replaces the
                        // grid's data.
                        pageIndex = 0;
                        initData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                        // The same flag is handed to the view at the end, so its footer knows
                        // whether more can be loaded.
                        boolean flag = hasMoreData();
                        if (flag) {
                            pageIndex++;
                            initData();
                        } else {
                            // No request is made here, but the refresh indicators still have to be
                            // stopped.
                            loadFinished();
                            ToastUtil.showToast(mContext, R.string.no_more_data,
                                    Toast.LENGTH_SHORT);
                        }

                        mRefreshHeadeAndFooterGridView.setHasMoreData(flag);
                    }
                });
        // Starts a pull-down refresh after a 200 ms delay, which leads to the first load through
        // the listener above.
        mRefreshHeadeAndFooterGridView.doPullRefreshing(true, 200);
    }

    private void initData() {
        mRequest.getCloudVideo(uid, pageIndex, offset,
                new ResultCallback<CloudVideoResultList>() {
                    @Override
                    public void onCallback(CloudVideoResultList result) {
                        // The refresh indicators are stopped first, on success and on failure
                        // alike.
                        loadFinished();
                        if (result.isSuccess()) {
                            ArrayList<User> cloudVideos = result.getResult_data();
                            // mVideoCount changes only when a list came back, so a null list keeps
                            // the previous count.
                            if (cloudVideos != null) {
                                mVideoCount = cloudVideos.size();
                            }
                            // On page 0 the adapter itself is chosen: an empty result shows a
                            // one-column NoDataAdapter, otherwise two columns with the video
                            // adapter and its data replaced.
                            if (pageIndex == 0) {
                                if (result.isEmpty()) {
                                    mHeaderAndFooterGridView.setNumColumns(1);
                                    mHeaderAndFooterGridView.setAdapter(new NoDataAdapter(
                                            mContext, 0));
                                } else {
                                    mHeaderAndFooterGridView.setNumColumns(2);
                                    mAdapter.changeData(cloudVideos);
                                    mHeaderAndFooterGridView.setAdapter(mAdapter);
                                }
                            } else {
                                // Later pages are appended to mAdapter's existing data.
                                mAdapter.addData(cloudVideos);
                            }
                        } else {
                            // Undoes the increment from onPullUpToRefresh so the next pull asks
                            // for the same page again; page 0 stays at 0.
                            if (pageIndex > 0) {
                                pageIndex--;
                            }
                            // Network failures show a fixed hint; any other failure shows the
                            // message from the result.
                            if (result.isNetworkErr()) {
                                ToastUtil.showToast(
                                        mContext,
                                        mContext.getString(R.string.hint_inactive_network),
                                        Toast.LENGTH_SHORT);
                            } else {
                                ToastUtil.showToast(mContext, result.getMsg(mContext),
                                        Toast.LENGTH_LONG);
                            }
                        }
                    }
                });
    }

    private void loadFinished() {
        mRefreshHeadeAndFooterGridView.onPullDownRefreshComplete();
        mRefreshHeadeAndFooterGridView.onPullUpRefreshComplete();
    }

    private boolean hasMoreData() {
        // Integer division: 20 or 21 items give 10 and mean more data, while 19 gives 9 and 22
        // gives 11, both meaning no more.
        int count = mVideoCount / 2;
        if (count == 10) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter.getCount() == 0) {
            return;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The first press shows the adapter's edit controls and relabels the button finished; the
        // next press hides them and restores edit.
        if (v == mRightTitleTv) {
            if (isChecked) {
                isChecked = false;
                mAdapter.setVisibility(View.VISIBLE);
                mRightTitleTv.setText(R.string.finished);
            } else {
                isChecked = true;
                mAdapter.setVisibility(View.GONE);
                mRightTitleTv.setText(R.string.edit);
            }
        }
    }
}
