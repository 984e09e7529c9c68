/*
 * Shows one tab of paged video calls, chosen by the index passed to getInstance, under an optional
 * banner header. onCreateView builds the list once and keeps the root view for reuse. The refresh
 * layout drives loading through onRefresh and onloading, which share pageIndex with loadData's
 * callback. A refresh fetches banners and page 0 side by side, and each load-more fetches the next
 * page.
 */
package com.zenraro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.zenraro.R;
import com.zenraro.adapter.LiveHomeAdapter;
import com.zenraro.adapter.NoDataAdapter;
import com.zenraro.autoviewpager.AutoViewPager;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.AdResultList;
import com.zenraro.http.rs.VideoCallListResult;
import com.zenraro.model.User;
import com.zenraro.model.VideoCallInfo;
import com.zenraro.refreshlayout.RefreshLayout;
import com.zenraro.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveSingleFragment2 extends BaseFragment implements RefreshLayout.RefreshListener {
	private static String INDEX_BUNDLE = "index_bundle";
	private int index;
	private RefreshLayout refreshLayout;
	private ListView listView;
	private LiveHomeAdapter mAdapter;
	private View rootView;
	/**
	 * Zero-based page for the next request: onRefresh sets it to 0, onloading advances it, and a
	 * failed later page steps it back.
	 */
	private int pageIndex = 0;
	/**
	 * Page size; a page with exactly this many items (12) is read as meaning another page may
	 * follow.
	 */
	private int offset = 12;

	/**
	 * 实例化一个Fragment
	 */
	public static LiveSingleFragment2 getInstance(int index) {
		LiveSingleFragment2 fragment = new LiveSingleFragment2();
		Bundle bundle = new Bundle();
		bundle.putInt(INDEX_BUNDLE, index);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A kept view still held by an old parent is detached and reused; in any other case,
		// including a kept view with no parent, a new one is inflated and initView runs again.
		if (rootView != null && rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		} else {
			rootView = inflater.inflate(R.layout.fragment_live_single, null);
			initView();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshLayout.openRefresh();
	}

	private void initView() {
		// Relies on the arguments set by getInstance.
		index = getArguments().getInt(INDEX_BUNDLE);
		mAdapter = new LiveHomeAdapter(mContext, index);
		mAdapter.setVisable(index != 3);
		refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshlayout);
		listView = (ListView) rootView.findViewById(R.id.listView);
		refreshLayout.setOnRefreshListener(this);
		listView.setAdapter(mAdapter);
		// The header is built for every index, and getBannerList fills it, but index 2 never shows
		// it.
		viewHeader = LayoutInflater.from(getContext()).inflate(R.layout.fragment_hot_header, null);
		autoViewPager = (AutoViewPager) viewHeader.findViewById(R.id.autoViewPager);
		if (index != 2) {
			listView.addHeaderView(viewHeader);
		}
	}

	private void loadData() {
		mRequest.getVideoCallList(index, pageIndex, offset, new ResultCallback<VideoCallListResult>() {

			@Override
			public void onCallback(VideoCallListResult result) {
				// Both are ended so that whichever indicator, pull or load-more, started this
				// request stops.
				refreshLayout.endRefresh();
				refreshLayout.endLoading();
				if (result.isSuccess()) {
					ArrayList<VideoCallInfo> infos = result.getResult_data();
					boolean hasMoreData = true;
					// An empty page 0 shows the no-data cell under the banner, and keeps the
					// has-more state as it was.
					if (pageIndex == 0) {
						if (!result.isEmpty()) {
							// Setting the adapter again replaces a NoDataAdapter left by an
							// earlier empty page 0.
							listView.setAdapter(mAdapter);
							mAdapter.setData(infos);
							// For example, 12 items keeps load-more on, while 7 turns it off.
							hasMoreData = infos.size() == offset ? true : false;
							refreshLayout.setHasMoreData(hasMoreData);
						} else {
							listView.setAdapter(new NoDataAdapter(mContext, NoDataAdapter.REASON_NO_DATA));
						}
					} else {
						mAdapter.addData(infos);
						hasMoreData = infos.size() == offset ? true : false;
						refreshLayout.setHasMoreData(hasMoreData);
					}
				} else {
					// Undoes onloading's increment, so the next load-more asks for the same page
					// again.
					if (pageIndex > 0) {
						pageIndex -= 1;
					}
					ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
				}
			}
		});
	}

	@Override
	protected void lazyload() {
	}

	@Override
	public void onRefresh() {
		pageIndex = 0;
		getBannerList();
		loadData();
	}

	@Override
	public void onloading() {
		// The page is advanced before the request; loadData steps it back on failure.
		pageIndex += 1;
		loadData();
	}

	private AutoViewPager autoViewPager;
	/**
	 * Holds the last non-empty banner set, so an empty response hides the pager but still passes
	 * the old list to setChild.
	 */
	private List<User> bannerList = new ArrayList<User>();
	private View viewHeader;

	private void getBannerList() {
		mRequest.loadAdList("banner", 0, 50, new ResultCallback<AdResultList>() {
			@Override
			public void onCallback(AdResultList result) {
				ArrayList<User> temp = result.getResult_data();
				// An empty response hides the pager, and a later non-empty response shows it again.
				if (temp != null && temp.size() > 0) {
					autoViewPager.setVisibility(View.VISIBLE);
					bannerList.clear();
					bannerList.addAll(temp);
				} else {
					autoViewPager.setVisibility(View.GONE);
				}
				autoViewPager.setChild(bannerList);
			}
		});
	}

}
