/*
 * Shows a two-tab screen, chat history and friends, where a SyncNavigationBar row and a ViewPager
 * are kept in step. A bar click moves the pager through onClick, and a swipe checks the matching
 * bar item through onPageSelected. Picking a user through OnUserItemClick opens ChatActivity with
 * request code 20, and a RESULT_OK answer to that request is passed on to the first page, the chat
 * history fragment. The search frame opens HomeSearchActivity.
 */
package com.zenraro.fashion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenraro.R;
import com.zenraro.adapter.TabAdapter;
import com.zenraro.fragment.ChatHistoryFragment;
import com.zenraro.fragment.FriendFragment;
import com.zenraro.holder.MyUserItemClickListener;
import com.zenraro.model.User;
import com.zenraro.ui.BaseActivity;
import com.zenraro.ui.HomeSearchActivity;
import com.zenraro.view.SyncNavigationBar;

import java.util.ArrayList;

public class FashionFriendActivity extends BaseActivity implements ViewPager.OnPageChangeListener, MyUserItemClickListener {

    //导航栏相关的定义
    private SyncNavigationBar mNavigationBar;
    private LinearLayout mNavigationLayout;
    private ViewPager mViewPager;
    private ArrayList<Fragment> list;
    private int resId = R.drawable.selector_home_navigation_bar_new;
    /**
     * ids doubles as the page index map: ids[0] is page 0 (chat) and ids[1] is page 1 (friends).
     * onClick and onPageSelected both rely on this order, so it must line up with resources and
     * with the order fragments are added to list.
     */
    private final int[] ids = {R.id.navigation_bar_1,
            R.id.navigation_bar_2};
    private int[] resources = {R.string.chat,
            R.string.friend};
    private int rb_text_color = R.drawable.selector_navigation_tv_color;
    private FrameLayout seatchFl;

    private ChatHistoryFragment chatHistoryFragment;
    private FriendFragment friendFragment;

    public static void actives(Context context) {
        Intent intent = new Intent(context, FashionFriendActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_friend);
        initView();
    }

    private void initView() {
        mNavigationLayout = (LinearLayout) findViewById(R.id.ll_navigation);

        mNavigationBar = new SyncNavigationBar(mContext, resId,
                rb_text_color, resources, ids);
        // Bar item clicks come to this activity's onClick, where the view id is compared against
        // ids.
        mNavigationBar.setOnClickListener(this);
        LinearLayout navigationBar = mNavigationBar.getNavigationBar();
        navigationBar.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mNavigationLayout.addView(navigationBar);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        list = new ArrayList<Fragment>();

        // 聊天和好友
        chatHistoryFragment = new ChatHistoryFragment();
        friendFragment = new FriendFragment();

        // Adding order fixes the page positions: chat history is page 0, which onActivityResult
        // reaches through list.get(0).
        list.add(chatHistoryFragment);
        list.add(friendFragment);



        TabAdapter mAdapter = new TabAdapter(getSupportFragmentManager(), list);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);
        // Checks the first bar item to match the pager's starting page 0.
        mNavigationBar.check(ids[0]);

        seatchFl = (FrameLayout) findViewById(R.id.fl_seatch);
        View closeIv = findViewById(R.id.iv_back);

        // iv_back matches none of the branches in onClick, so any handling of it rests with
        // BaseActivity.onClick.
        closeIv.setOnClickListener(this);
        seatchFl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (ids[0] == v.getId()) {
            mViewPager.setCurrentItem(0);
        } else if (ids[1] == v.getId()) {
            mViewPager.setCurrentItem(1);
        }else if (v == seatchFl) {
            Intent intent = new Intent(mContext, HomeSearchActivity.class);
            startActivity(intent);
        }
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With two pages, position is 0 or 1, so ids[position] stays in range; a third page
        // without a third id would throw here.
        mNavigationBar.check(ids[position]);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void OnUserItemClick(User user) {
        Intent intent = new Intent(mContext, ChatActivity.class);
        intent.putExtra("user", user);
        // Request code 20 ties this launch to the check in onActivityResult.
        startActivityForResult(intent, 20);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 20 && resultCode == RESULT_OK) {
            // Any other request code or result is ignored here and not passed to any page.
            list.get(0).onActivityResult(requestCode, resultCode, data);
        }
    }
}
