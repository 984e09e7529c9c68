/*
 * Builds a home feed in a RecyclerView: banner ads on top, then one list fed in turn by
 * recommended-live ads, more live pages from the same ad position, and recorded videos. A refresh
 * resets all paging state and requests the banner. The banner callback always goes on to the first
 * recommended-live page, and a short page from one source moves on to the next. Load-more walks
 * the same three sources in that order, within page caps. videoList is shared by all three
 * callbacks: the first source to return items replaces it, and later pages append. The first
 * refresh opens once the view exists and the page is visible.
 */
package com.zenraro.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.AdResultList;
import com.zenraro.model.User;
import com.zenraro.recycleradapter.HomeRecommendAdapter;
import com.zenraro.recycleradapter.MyLinearLayoutManager;
import com.zenraro.refreshlayout.RefreshLayout;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecommendFragment extends BaseFragment implements RefreshLayout.RefreshListener {
	private View mRootView;
	private RefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private HomeRecommendAdapter mAdapter;

	private int mLiveOffset = 12;
	private int mVideoOffset = 12;
	private int mLivePageIndex = 0;
	private int mRecommentLivePageIndex = 0;
	/**
	 * One cap shared by the recommended-live and live pages together.
	 */
	private int mLiveMaxPageIndex = 8;

	private int mVideoPageIndex = 0;
	/**
	 * Video pages 0 to 16 can be requested.
	 */
	private int mVideoPageMaxIndex = 17;

	private List<User> bannerList = new ArrayList<>();
	/**
	 * The whole feed below the banner, live and recorded items together, as handed to the adapter.
	 */
	private List<User> videoList = new ArrayList<>();

	/**
	 * The hasMore flags say whether a source may have further pages; hasRecommetLiveData and
	 * hasLiveData say whether its page 0 returned anything, which decides between replacing and
	 * appending videoList.
	 */
	private boolean hasMoreRecommetLiveData = true;
	private boolean hasMoreLiveData = true;
	private boolean hasMoreVideoData = true;
	private boolean hasRecommetLiveData = true;
	private boolean hasLiveData = true;
	/**
	 * isPrepared becomes true once the view exists; mHasLoadedOnce becomes true when the first
	 * refresh starts, so lazyload opens it only once.
	 */
	private boolean isPrepared;
	private boolean mHasLoadedOnce;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.recyclerview_refresh, null);
			initView(mRootView);
		}
		if (mRootView.getParent() != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			parent.removeView(mRootView);
		}
		isPrepared = true;
		lazyload();
		return mRootView;
	}

	private void initView(View view) {
		refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshlayout);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new MyLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
		refreshLayout.setOnRefreshListener(this);
	}

	private static final String TYPE_BANNER_AD_POSITION_SIGN = "square_banner";// 首页顶部广告标识
	private static final String TYPE_RECOMMEND_AD_POSITION_SIGN = "recommend_live";// 广场推荐
	private static final String TYPE_RECOMMEND_VIDEO_AD_POSITION_SIGN = "recommend_video";// 广场录播

	/**
	 * Every paging index and flag is reset before the banner request, so a pull restarts the whole
	 * chain from the top.
	 */
	private void initData() {
		mLivePageIndex = 0;
		mVideoPageIndex = 0;
		mRecommentLivePageIndex = 0;
		hasMoreRecommetLiveData = true;
		hasMoreLiveData = true;
		hasMoreVideoData = true;
		hasRecommetLiveData = true;
		hasLiveData = true;
		getAdList(TYPE_BANNER_AD_POSITION_SIGN, 0, 5);
	}

	private void getAdList(final String sign, final int pageIndex, final int offset) {
		mRequest.loadAdList(sign, pageIndex, offset, new ResultCallback<AdResultList>() {

			@Override
			public void onCallback(AdResultList result) {
				if (result.isSuccess()) {
					ArrayList<User> list = result.getResult_data();
					if (sign.equals(TYPE_BANNER_AD_POSITION_SIGN)) {
						// The response list replaces bannerList, and the first banner result
						// creates the adapter with the current videoList.
						bannerList = list;
						if (mAdapter == null) {
							mAdapter = new HomeRecommendAdapter(bannerList, videoList);
							recyclerView.setAdapter(mAdapter);
						} else {
							mAdapter.refreshBannerDatas(bannerList);
						}
					} else if (sign.equals(TYPE_RECOMMEND_AD_POSITION_SIGN)) {
						// A null page counts as empty; only an empty page 0 records that there is
						// no recommended live.
						if (list == null) {
							list = new ArrayList<User>();
							if (pageIndex == 0) {
								hasRecommetLiveData = false;
							}
						} else {
							for (User user : list) {
								user.setLive(true);
							}
							Collections.shuffle(list);
						}
						if (pageIndex == 0) {
							videoList = list;
						} else {
							videoList.addAll(list);
						}
						// A full page of 12 waits for the next load-more. A shorter page ends
						// recommended live, and live, which reads the same ads, and goes straight on
						// to recorded videos.
						if (list.size() == offset) {
							notifyData();
						} else {
							hasMoreRecommetLiveData = false;
							hasMoreLiveData = false;
							getVideoList();
						}
					}
				} else {
					if (sign.equals(TYPE_RECOMMEND_AD_POSITION_SIGN)) {
						// Undoes the advance made by onloading so the page can be asked for again.
						mRecommentLivePageIndex--;
					}
					endRefresh();
					if (result.isNetworkErr()) {
						networkErr();
					} else {
						ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
					}
				}
				// Runs whether the banner succeeded or failed, so recommended live always follows
				// the banner request.
				if (sign.equals(TYPE_BANNER_AD_POSITION_SIGN)) {
					getRecommentLiveList();
				}
			}
		});
	}

	private void getRecommentLiveList() {
		getAdList(TYPE_RECOMMEND_AD_POSITION_SIGN, mRecommentLivePageIndex, mLiveOffset);
	}

	private void notifyData() {
		// Creates the adapter if no banner result did, for example after a failed banner request.
		if (mAdapter == null) {
			mAdapter = new HomeRecommendAdapter(bannerList, videoList);
			recyclerView.setAdapter(mAdapter);
		} else {
			mAdapter.refreshData(videoList);
		}
		endRefresh();
	}

	public void endRefresh() {
		refreshLayout.endRefresh();
		refreshLayout.endLoading();
	}

	/**
	 * Reads the same ad position as recommended live but pages with its own index.
	 */
	private void getLiveList() {
		mRequest.loadAdList(TYPE_RECOMMEND_AD_POSITION_SIGN, mLivePageIndex, mLiveOffset,
				new ResultCallback<AdResultList>() {
					@Override
					public void onCallback(AdResultList result) {
						if (result.isSuccess()) {
							ArrayList<User> list = result.getResult_data();
							LogUtils.e("square", result.isEmpty() + "::empty");
							if (!result.isEmpty()) {
								for (User user : list) {
									user.setLive(true);
								}
								Collections.shuffle(list);
								// Replaces the feed only on the first live page and only when
								// recommended live had nothing.
								if (mLivePageIndex == 0 && !hasRecommetLiveData) {
									videoList = list;
								} else {
									videoList.addAll(list);
								}
								if (list.size() == mLiveOffset) {
									notifyData();
									return;
								}
							} else {
								if (mLivePageIndex == 0) {
									hasLiveData = false;
								}
							}
							hasMoreLiveData = false;
							getVideoList();
						} else {
							mLivePageIndex--;
							endRefresh();
							ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
						}
					}
				});
	}

	private void getVideoList() {
		mRequest.loadAdList(TYPE_RECOMMEND_VIDEO_AD_POSITION_SIGN, mVideoPageIndex, mVideoOffset,
				new ResultCallback<AdResultList>() {
					@Override
					public void onCallback(AdResultList result) {
						if (result.isSuccess()) {
							ArrayList<User> list = result.getResult_data();
							if (!result.isEmpty()) {
								for (User user : list) {
									user.setLive(false);
								}
								Collections.shuffle(list);
								LogUtils.e("square",
										hasRecommetLiveData + "hasRecommetLiveData::hasLiveData::" + hasLiveData);
								// Replaces the feed only on the first video page when neither live
								// source had items.
								if (mVideoPageIndex == 0 && !hasRecommetLiveData && !hasLiveData) {
									videoList = list;
								} else {
									videoList.addAll(list);
								}
							}
							// For example, 12 items keeps videos open, while 5 items or a null
							// list closes them; either way the adapter is refreshed.
							if (list == null || list.size() < mVideoOffset) {
								hasMoreVideoData = false;
							}
							notifyData();
						} else {
							mVideoPageIndex--;
							endRefresh();
							ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
						}
					}
				});
	}

	private void networkErr() {
		if (mLivePageIndex > 0 || mVideoPageIndex > 0) {
			ToastUtil.showToast(mContext, R.string.hint_inactive_network, Toast.LENGTH_SHORT);
		} else {
			ToastUtil.showToast(mContext, R.string.hint_inactive_network, Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void lazyload() {
		// isVisible comes from BaseFragment.
		if (isPrepared && isVisible && !mHasLoadedOnce) {
			// The refresh opens once the refresh layout is attached to a window: now, for a page
			// the pager built before it was shown, or when it is attached.
			if (ViewCompat.isAttachedToWindow(refreshLayout)) {
				refreshLayout.openRefresh();
				return;
			}
			refreshLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewDetachedFromWindow(View v) {
				}

				@Override
				public void onViewAttachedToWindow(View v) {
					v.removeOnAttachStateChangeListener(this);
					refreshLayout.openRefresh();
				}
			});
		}
	}

	@Override
	public void onRefresh() {
		// Marks the first load as started, so later lazyload calls do nothing.
		mHasLoadedOnce = true;
		initData();
	}

	@Override
	public void onloading() {
		// Each source's index is advanced before its cap is checked; once a cap is reached,
		// control falls through to the next source.
		if (hasMoreRecommetLiveData) {
			mRecommentLivePageIndex += 1;
			if (mRecommentLivePageIndex < mLiveMaxPageIndex) {
				getRecommentLiveList();
				return;
			}
		}
		if (hasMoreLiveData) {
			mLivePageIndex += 1;
			// Counts both live indices against the shared cap: with recommended ended at 3, live
			// pages 1 to 3 pass, since 3+3+1=7<8, and page 4 moves on to videos.
			if (mLivePageIndex + mRecommentLivePageIndex + 1 < mLiveMaxPageIndex) {
				getLiveList();
				return;
			}
		}
		if (hasMoreVideoData) {
			mVideoPageIndex += 1;
			if (mVideoPageIndex < mVideoPageMaxIndex) {
				getVideoList();
				return;
			}
		}
		// Nothing is left to load, so only the load-more indicator stops.
		refreshLayout.endLoading();
	}

}
