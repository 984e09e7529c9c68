/*
 * Shows one user's follow list or fan list as a paged, pull-to-refresh list, chosen by the boolean
 * and uid passed to active(). Pulling down resets pageIndex to 0, and pulling up asks for the next
 * page only when the last page came back full. Both go through initData to the inherited mRequest,
 * and UserResultCallBack either replaces or extends the adapter's rows. pageIndex and mList are
 * shared between the listener and the callback, so a page request must finish before they describe
 * the next one.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenraro.R;
import com.zenraro.adapter.FocusOrFansAdapter;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.UserResultList;
import com.zenraro.model.User;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.view.RefreshableListView;
import com.lee.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;

public class UserFocusOrFansListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent extra key; true selects the follow list, and a missing value reads as false, which
     * selects the fan list.
     */
    private static final String IS_FOCUS = "is_focus";
    private boolean isFocusList;
    private String uid;
    private final static String EXTRA_UID = "uid";

    private RefreshableListView mListView;
    private FocusOrFansAdapter mFocusOrFansAdapter;
    private int pageIndex;
    /**
     * Page size sent with every request, and also the count hasMoreData compares the last page
     * against.
     */
    private int offset = 20;
    private static final String NEWS_ID = "newsID";
    /**
     * Holds only the most recent page received, not every row shown; it is null after an empty
     * page.
     */
    public ArrayList<User> mList;

    /**
     * focusFlag true opens the follow list for uid, false opens the fan list.
     */
    public static void active(Context context, String uid, boolean focusFlag) {
        Intent intent = new Intent(context, UserFocusOrFansListActivity.class);
        intent.putExtra(IS_FOCUS, focusFlag);
        intent.putExtra(EXTRA_UID, uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_focus_or_fans);
        Intent intent = getIntent();
        isFocusList = intent.getBooleanExtra(IS_FOCUS, false);
        uid = intent.getStringExtra(EXTRA_UID);
        initView();
    }

    private void initView() {
        if (isFocusList) {
            setBarTitle(R.string.followe);
        } else {
            setBarTitle(getString(R.string.fans));
        }
        setBackClick();

        mListView = (RefreshableListView) findViewById(R.id.expandable_listview);
        mListView.setOnItemClickListener(this);

        mListView.getRefreshableView().setDividerHeight(AndroidUtils.dip2px(mContext, 0.5f));
        mListView.setup();
        mFocusOrFansAdapter = new FocusOrFansAdapter(mContext, mRequest,isFocusList);
        mListView.setAdapter(mFocusOrFansAdapter);

        // initData is reached only from these two callbacks, so rows load only when a refresh
        // fires.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 0;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                boolean hasMore = hasMoreData();
                if (hasMore) {
                    // The index is advanced before the request; the callback steps it back if the
                    // request fails.
                    pageIndex++;
                    initData();
                } else {
                    // With nothing left to load, the refresh indicator is stopped here because no
                    // callback will arrive to stop it.
                    loadFinished();
                    ToastUtil.showToast(mContext, R.string.no_more_data, Toast.LENGTH_LONG);
                }
                mListView.setHasMoreData(hasMore);
            }
        });

        mListView.openHeader();
    }

    private void initData() {
        if (isFocusList) {
            mRequest.loadFollowList(uid, pageIndex, offset, new UserResultCallBack());
        } else {
            mRequest.loadFanSiList(uid, pageIndex, offset, new UserResultCallBack());
        }
    }

    private void loadFinished() {
        mListView.loadFinished();
    }

    private boolean hasMoreData() {
        // A full page suggests more may follow: 20 rows gives true, 13 rows gives false, and an
        // empty page leaves mList null and gives false. A final page of exactly 20 rows therefore
        // costs one extra request, which comes back empty.
        return mList != null && mList.size() == offset;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        User user=mFocusOrFansAdapter.getItem(position);
        String uid=user.getUid();
        // Taps on users without a uid, or whose verified_anchor flag is not "1", do nothing.
        if(null!=uid&&!TextUtils.isEmpty(uid)) {
            if("1".equals(user.getVerified_anchor())){
                GirlDetailsActivity.actives(mContext,String.valueOf(user.getUid()));
            }
        }
    }

    private class UserResultCallBack implements ResultCallback<UserResultList> {

        @Override
        public void onCallback(UserResultList result) {
            // Stops the refresh indicator first, so it stops on success, empty and failure alike.
            loadFinished();
            if (result.isSuccess()) {
                if (result.isEmpty()) {
                    // Clearing mList makes hasMoreData false, so further pull-ups stop asking;
                    // rows already shown from earlier pages stay.
                    mList = null;
                    if (pageIndex == 0) {
                        mListView.noData();
                    }
                } else {
                    mList = result.getResult_data();
                    // Page 0 replaces the adapter's rows, as after a pull-down; later pages are
                    // appended.
                    if (pageIndex == 0) {
                        mFocusOrFansAdapter.setData(mList);
                    } else {
                        mFocusOrFansAdapter.addData(mList);
                    }
                }
            } else {
                // Undoes the increment from onPullUpToRefresh, so the next pull-up asks for the
                // same page again.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
            }
        }
    }
}
