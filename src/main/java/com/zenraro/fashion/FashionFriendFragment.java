/*
 * Fragment form of the same two-tab chat/friends screen, with the pages nested through the child
 * fragment manager. It tracks the visible page in curPosition, updated by tab clicks and swipes.
 * When this fragment is hidden or shown, onHiddenChanged passes the change to the chat page or
 * tells the friends page to reload. onRefresh and onloading reset and advance the paging fields
 * limit and hasMore before each initData call.
 */
package com.zenraro.fashion;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenraro.R;
import com.zenraro.adapter.TabAdapter;
import com.zenraro.fragment.BaseFragment;
import com.zenraro.fragment.ChatHistoryFragment;
import com.zenraro.fragment.FriendFragment;
import com.zenraro.holder.MyOnItemClickListener;
import com.zenraro.model.User;
import com.zenraro.recycleradapter.FriendAdapter;
import com.zenraro.refreshlayout.RefreshLayout;
import com.zenraro.view.SyncNavigationBar;

import java.util.ArrayList;
import java.util.List;

public class FashionFriendFragment extends BaseFragment implements ViewPager.OnPageChangeListener, MyOnItemClickListener, RefreshLayout.RefreshListener {

    /**
     * isPrepared and mHasLoadedOnce are read together with isVisible by lazyload's condition;
     * mHasLoadedOnce turns true on the first refresh.
     */
    private boolean isPrepared;
    private boolean mHasLoadedOnce;
    //导航栏相关的定义
    private SyncNavigationBar mNavigationBar;
    private LinearLayout mNavigationLayout;
    private ViewPager mViewPager;
    private ArrayList<Fragment> list;
    private int resId = R.drawable.selector_home_navigation_bar_new;
    private final int[] ids = {R.id.navigation_bar_1,
            R.id.navigation_bar_2};
    private int[] resources = {R.string.chat,
            R.string.friend};
    private int rb_text_color = R.drawable.selector_navigation_tv_color;

    /**
     * Page counter: onRefresh sets it to 0 and each onloading with hasMore adds 1, so after a
     * refresh the third load-more sees limit 3.
     */
    private int limit = 0;
    private int offset = 12;
    private boolean hasMore;
    private List<User> friends = new ArrayList<>();
    private FriendAdapter adapter;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private ChatHistoryFragment chatHistoryFragment;
    private FriendFragment friendFragment;
    /**
     * -1 until initView sets it to 0, so neither branch in onHiddenChanged runs before the view
     * exists.
     */
    private int curPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_friend, container,false);
        initView(view);
        initData();
        return view;
    }

    @Override
    protected void lazyload() {
        if (isPrepared && isVisible && mHasLoadedOnce) {
        }
    }

    private void initData() {
    }

    private void initView(View view) {
        mNavigationLayout = (LinearLayout) view.findViewById(R.id.ll_navigation);

        mNavigationBar = new SyncNavigationBar(mContext, resId,
                rb_text_color, resources, ids);
        mNavigationBar.setOnClickListener(this);
        LinearLayout navigationBar = mNavigationBar.getNavigationBar();
        navigationBar.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mNavigationLayout.addView(navigationBar);

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        list = new ArrayList<Fragment>();

        // 聊天和好友
        chatHistoryFragment = new ChatHistoryFragment();
        friendFragment = new FriendFragment();

        list.add(chatHistoryFragment);
        list.add(friendFragment);



        // The child fragment manager is used because these pages live inside this fragment, not
        // directly in the activity.
        TabAdapter mAdapter = new TabAdapter(getChildFragmentManager(), list);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);
        mNavigationBar.check(ids[0]);
        // Matches the checked first bar item and the pager's starting page.
        curPosition = 0;
    }

    @Override
    public void onRefresh() {
        mHasLoadedOnce = true;
        // Starts over at page 0 with an empty list and hasMore true, so the next onloading asks
        // for page 1.
        limit = 0;
        hasMore = true;
        friends.clear();
        initData();
    }

    @Override
    public void onloading() {
        // hasMore is set true by onRefresh; while it stays true each load-more bumps limit before
        // calling initData.
        if (hasMore) {
            limit++;
            initData();
        } else {
            refreshLayout.endLoading();
        }
    }

    @Override
    public void OnItemClick(View view, int position) {
        // position indexes friends directly, so it must match the adapter's item order.
        User user = friends.get(position);
        ChatActivity.activities(mContext, user);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // curPosition changes on tab clicks here and on swipes in onPageSelected.
        if (ids[0] == v.getId()) {
            // curPosition is set here as well as in onPageSelected so onHiddenChanged sees the
            // current page right after a tab click.
            mViewPager.setCurrentItem(0);
            curPosition = 0;
        } else if (ids[1] == v.getId()) {
            mViewPager.setCurrentItem(1);
            curPosition = 1;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
         // 刷新
        if (curPosition == 0) {
            chatHistoryFragment.onHiddenChanged(hidden);
        }
        if (!hidden && curPosition == 1) {
            // Reloads the friend list each time this fragment becomes visible again with page 1
            // current.
            friendFragment.getFriends();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mNavigationBar.check(ids[position]);
        // Keeps curPosition in step with swipes as well as clicks.
        curPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
