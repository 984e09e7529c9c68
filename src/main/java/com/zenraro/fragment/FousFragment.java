/*
 * Lists the people the logged-in user follows in a pull-to-refresh list. It shows live users
 * first, 12 per page; once they are used up, it shows followed users' videos, 12 per page, with
 * the last live page placed ahead of the first video page. When the first pages have neither live
 * users nor videos, it shows recommended users instead. A pull-down resets both page indexes, and
 * pull-ups step the live index until live data runs out, then the video index. Page indexes, lives
 * and hasMoreData are shared state that the asynchronous callbacks read and change.
 */
package com.zenraro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.adapter.HomeFocusAdapter;
import com.zenraro.adapter.RecommendAnchorAdapter;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.AdResultList;
import com.zenraro.http.rs.FousLiveListResult;
import com.zenraro.http.rs.UserResultList;
import com.zenraro.model.User;
import com.zenraro.tools.ToastUtil;
import com.zenraro.ui.BaseActivity;
import com.zenraro.view.RefreshableListView;
import com.lee.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;

public class FousFragment extends BaseFragment {


	private View mRootView;
	private HomeFocusAdapter mAdapter;
	private RefreshableListView mListView;
	public static final String TYPE_RECOMMEND_USER = "recommend_user";
	/**
	 * Set on the first pull-down, so lazyload opens the header only until a refresh has happened.
	 */
	private boolean mHasLoadedOnce;
	private boolean isPrepared;
	private String mUid;
	private boolean hasMoreData;
	/**
	 * Page sizes; a page counts as full, with more possibly available, only when its size equals
	 * these.
	 */
	private int mLiveOffset = 12;// 每页直播用户个数
	private int mLivePageIndex = 0;
	private int mVideoOffset = 12;// 每页视频用户个数
	private int mVideoPageIndex = 0;
	/**
	 * The live page received last; the first video page is built with these users in front, and it
	 * is null after clear.
	 */
	protected ArrayList<User> lives;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused; it is detached from its old parent first, because
		// adding a view that already has a parent throws IllegalStateException.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_listview, null);
			initView(mRootView);

		}
		if (mRootView.getParent() != null) {
			((ViewGroup) mRootView.getParent()).removeView(mRootView);
		}
		// Lets lazyload touch mListView only after the view exists; a page shown as it is built
		// loads now.
		isPrepared = true;
		lazyload();

		return mRootView;
	}

	private void initView(View view) {
		User loginUser = Controller.getInstance(mContext).getUser();
		mUid = loginUser.getUid();
		mListView = (RefreshableListView) view.findViewById(R.id.listview);

		mAdapter = new HomeFocusAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setup();
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Restarts both sequences at the first live page.
				mHasLoadedOnce = true;
				mLivePageIndex = 0;
				mVideoPageIndex = 0;
				getFousUserLive();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: a last live page of 12 fetches the next live page; 11, or lives
				// cleared, switches to video pages.
				if (hasLiveMoreData()) {
					mLivePageIndex++;
					getFousUserLive();
				} else {
					// With lives null, hasLiveMoreData stays false, so later pull-ups keep paging
					// videos.
					clear();//清楚直播数据
					final boolean hasMoreData = hasMoreData();
					if (hasMoreData) {
						mVideoPageIndex++;
						getFocusUserVideo();
					}else {
						loadFinished();
						ToastUtil.showToast(mContext, R.string.no_more_data, Toast.LENGTH_LONG);
					}
					mListView.setHasMoreData(hasMoreData);
				}
			}
		});
	}

	/**
	 * 获取关注列表数据
	 */
	private void getFocusUserList() {
		mRequest.loadFollowList(mUid,0,1, new ResultCallback<UserResultList>() {

			@Override
			public void onCallback(UserResultList result) {
				loadFinished();
				if (result.isSuccess()) {
					ArrayList<User> liveList = result.getResult_data();
					final boolean flag = isEmptyData(liveList);
					if (flag) {
						getRecommendUserList();// 推荐用户
					} else {
						getFousUserLive();
					}
				} else if (result.isNetworkErr()) {
					networkErr();
				} else {
					ToastUtil.showToast(mContext, result.getMsg(mContext),Toast.LENGTH_LONG);
				}
			}
		});

	}


	private void getFousUserLive() {
		mRequest.loadFocusList(mUid, mLivePageIndex, mLiveOffset, new ResultCallback<FousLiveListResult>(){

			@Override
			public void onCallback(FousLiveListResult result) {
				// A failed page undoes the index increment, so the next pull-up retries the same
				// page.
				if (!result.isSuccess() && mLivePageIndex > 0) {
					mLivePageIndex--;
				}
				if (result.isSuccess()) {
					lives = result.getResult_data();
					// Null live data counts as empty, and loading goes straight to videos with an
					// empty lives list.
					if (lives == null) {
						lives = new ArrayList<User>();
						getFocusUserVideo();
					}else if (lives.size() < mLiveOffset) {
						setLiveFlag(lives);
						getFocusUserVideo();
					}else{
						setLiveFlag(lives);
						// A full first page replaces the list with shuffled live users; later full
						// pages are appended.
						if (mLivePageIndex == 0 ) {
							// The adapter is set again because a recommendation adapter may have
							// replaced mAdapter.
							mListView.setAdapter(mAdapter);
							Collections.shuffle(lives);
							mAdapter.changeData(lives);
						}else {
							mAdapter.addData(lives);
						}
						mListView.loadFinished();
					}
				} else if (result.isNetworkErr()) {
					networkErr();
					mListView.loadFinished();
				} else {
					ToastUtil.showToast(mContext, result.getMsg(mContext),Toast.LENGTH_LONG);
					mListView.loadFinished();
				}
			}
		});
	}
	
	private void setLiveFlag(ArrayList<User> list) {
		for(User user : list){
			user.setLive(true);
		}
	}

	private void networkErr() {
		// An empty list shows the list's own error state; a non-empty one keeps its rows and shows
		// only a toast.
		if (mListView.isEmpty()) {
			mListView.networkErr();
		} else {
			ToastUtil.showToast(mContext,
					R.string.hint_inactive_network,Toast.LENGTH_SHORT);
		}
	}


	private void getRecommendUserList() {
		mListView.getRefreshableView().setDivider(
				getResources().getDrawable(R.drawable.divider_bg));
		mRequest.loadAdList(TYPE_RECOMMEND_USER,0,20, new ResultCallback<AdResultList>() {
			@Override
			public void onCallback(AdResultList result) {
				if (result.isSuccess()) {
					// An empty result shows the list's no-data state; otherwise a
					// RecommendAnchorAdapter replaces mAdapter. The host activity must be a
					// BaseActivity.
					if (result.isEmpty()) {
						mListView.noData();
					} else {
						ArrayList<User> list = result.getResult_data();
						BaseActivity activity = (BaseActivity) getActivity();
						mListView.setAdapter(new RecommendAnchorAdapter(activity, mRequest, list));
					}
				} else {
					ToastUtil.showToast(mContext, result.getMsg(mContext),
							Toast.LENGTH_LONG);
				}
			}
		});
	}

	public void getFocusUserVideo(){
		
		mRequest.loadFocusUserVideo(mUid,mVideoPageIndex,mVideoOffset,1,1,new ResultCallback<FousLiveListResult>() {

			@Override
			public void onCallback(FousLiveListResult result) {
				loadFinished();
				if (!result.isSuccess() && mVideoPageIndex > 0) {
					mVideoPageIndex--;
				}
				if (result.isSuccess()) {
					ArrayList<User> videos = result.getResult_data();
					if (mVideoPageIndex == 0) {
						hasLiveFousData();//非空
						// Both the first live page and the first video page are empty, so the list
						// shows recommended users.
						if (mLivePageIndex == 0 && lives.isEmpty() && result.isEmpty()) {//之前没有直播用户，现在也没有视频用户
							getRecommendUserList();
						}else {//之前有直播用户或者有No More Data,主播视频
							// hasMoreData is decided on the raw result, so a null video list
							// counts as no more data.
							hasMoreData(videos);//要放在之前，否则有可能没有数据
							if (videos == null) {
								videos = new ArrayList<User>();
							}
							// Example: live page 0 with 5 users and 12 videos shows the 5 live
							// users and then the 12 shuffled videos, replacing the list. A later
							// short live page is appended the same way.
							if (mLivePageIndex == 0 && (lives == null || lives.isEmpty())) {//直播为空
								Collections.shuffle(videos);
								mAdapter.changeData(videos);
							}else {//不为空
								Collections.shuffle(videos);
								if (mLivePageIndex == 0) {
									videos.addAll(0, lives);
									mAdapter.changeData(videos);
								}else {
									videos.addAll(0, lives);
									mAdapter.addData(videos);
								}
							}
							// Restores mAdapter in case the recommendation adapter was showing.
							mListView.setAdapter(mAdapter);
						}
					}else {//刷新视频
						// Later video pages are appended as returned, without shuffling.
						hasMoreData(videos);
						if (videos != null) {
							mAdapter.addData(videos);
						}
					}
				} else if (result.isNetworkErr()) {
					networkErr();
					mListView.loadFinished();
				} else {
					ToastUtil.showToast(mContext, result.getMsg(mContext),
							Toast.LENGTH_LONG);
				}
			}
		});
	}
	
	private void loadFinished() {
		mListView.loadFinished();
	}
	
	public boolean isEmptyData(ArrayList<User> list) {
		if (list == null
				|| list.isEmpty())
			return true;
		return false;
	}
	
	private boolean hasLiveFousData() {
		if (lives != null && lives.size() >0) {
			return true;
		}
		return false;
	}
	
	private boolean hasLiveMoreData() {
		// Example: 12 users means another live page may exist; 11 or null means none.
		if (lives != null && lives.size() == mLiveOffset) {
			return true;
		}
		return false;
	}
	
	private void hasMoreData(ArrayList<User> list) {
		if (list == null
				|| list.size() != mVideoOffset) {
			hasMoreData = false;
		}else {
			hasMoreData = true;
		}
	}
	
	private void clear(){
		lives = null;
	}
	
	private boolean hasMoreData(){
		return hasMoreData;
	}

	@Override
	protected void lazyload() {
		// Does nothing until the view is prepared and the fragment is visible; this is called from
		// onCreateView and again from onVisible, and the first call that sees both flags opens the
		// header.
		if (isPrepared && isVisible) {
			if (!mHasLoadedOnce) {
				mListView.openHeader();
			}
		}
	}
}
