/*
 * Hosts seven pages in a ViewPager under a row of seven tab labels and keeps the two in step.
 * Swiping a page moves the CustomNavigation selection. onSelected, registered as the navigation's
 * listener, switches the page, bolds the chosen label and un-bolds the previous one. The search
 * icon opens the home search screen.
 */
package com.zenraro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.adapter.TabAdapter;
import com.zenraro.model.User;
import com.zenraro.ui.HomeSearchActivity;
import com.zenraro.view.CustomNavigation;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频主页
 */
public class HomeVideoFragment extends BaseFragment implements CustomNavigation.OnSelectedChangeListener{
	private View mRootView;
	private CustomNavigation mCustomNavigation;
	/**
	 * Order must match the page order built in initView: entry i is the label for page i, and
	 * onSelected indexes childs by page position.
	 */
	private int[] ids = new int[] { R.id.tv_hot, R.id.tv_newpeople,
			R.id.tv_nearby, R.id.tv_photos, R.id.tv_fous, R.id.tv_square, R.id.tv_find };
	private List<View> childs;
	private ImageView mIvSearch;
	private ViewPager mViewPager;
	private ArrayList<Fragment> list;// 数据源
	private TabAdapter mAdapter;

	
	private ArrayList<User> mBannerAdList = new ArrayList<User>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the cached root while it still has a parent, detaching it first so it can be
		// returned again; otherwise a new root is inflated and initialised.
		if (mRootView != null && mRootView.getParent() != null) {
			((ViewGroup) mRootView.getParent()).removeView(mRootView);
		} else {
			mRootView = inflater.inflate(R.layout.fragment_home_video, null);
			initView(mRootView);
		}
		return mRootView;
	}

	private void initView(View view) {
		// initNav must run first, because the page listener and the final setSelectedPosition call
		// use mCustomNavigation.
		initNav(view);
		mIvSearch = (ImageView) view.findViewById(R.id.iv_search);
		mIvSearch.setOnClickListener(this);
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		// Keeps two pages on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(2);
		list = new ArrayList<Fragment>();
		// Pages 0 to 2 use LiveSingleFragment2 with their own index; page 3 uses
		// LiveSingleFragment with index 3.
		for (int i = 0; i < 3; i++) {
			list.add(LiveSingleFragment2.getInstance(i));
		}
		list.add(LiveSingleFragment.getInstance(3));
		list.add(new FousFragment());
		list.add(new RecommendFragment());
		list.add(new FindFragment());
		mAdapter = new TabAdapter(getChildFragmentManager(), list);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				mCustomNavigation.setSelectedPosition(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Selects the first tab at start, matching the pager's first page.
		mCustomNavigation.setSelectedPosition(0);
	}

	@Override
	public void onClick(View v) {
		if (v == mIvSearch) {
			HomeSearchActivity.actives(mContext);
		}
	}

	@Override
	protected void lazyload() {

	}

	/**
	 * -1 until a tab has been selected, meaning there is no earlier label to un-bold.
	 */
	private int lastIndex = -1;

	private void initNav(View view) {
		mCustomNavigation = new CustomNavigation();
		childs = new ArrayList<View>();
		for (int i = 0; i < ids.length; i++) {
			TextView v = (TextView) view.findViewById(ids[i]);
			childs.add(v);
		}
		mCustomNavigation.setChlid(childs);
		mCustomNavigation.setOnSelectedChangeListener(this);
	}

	@Override
	public void onSelected(int position) {
		// 控制viewpager显示内容
		mViewPager.setCurrentItem(position);
		// Clears the bold on the previously chosen label before marking the new one.
		if (lastIndex != -1) {
			TextView textView=(TextView) childs.get(lastIndex);
			textView.getPaint().setFakeBoldText(false);
		}
		lastIndex = position;
		TextView textView=(TextView) childs.get(lastIndex);
		textView.getPaint().setFakeBoldText(true);
	}
}
