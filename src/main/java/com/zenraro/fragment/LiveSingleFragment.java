/*
 * Shows one category of video-call listings in a two-column pull-to-refresh grid. The category
 * comes from the index that getInstance stores in the fragment arguments, and the grid, created in
 * code, is the fragment's root view. A pull down reloads page 0 and a pull up requests the next
 * page, both through loadData. Its callback replaces or appends the adapter data and decides
 * whether more pages exist. Tapping an item opens that user's detail screen.
 */
package com.zenraro.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zenraro.adapter.LiveHomeAdapter;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.VideoCallListResult;
import com.zenraro.model.VideoCallInfo;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.ui.GirlDetailsActivity;
import com.zenraro.view.GridViewWithHeaderAndFooter;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshHeadeAndFooterGridView;

import java.util.ArrayList;

/**
 * 视频单独fragment
 * 
 */
public class LiveSingleFragment extends BaseFragment  {
	/**
	 * Argument key shared by getInstance and initView.
	 */
	private static String INDEX_BUNDLE="index_bundle";
	private PullToRefreshHeadeAndFooterGridView mGridView;
	private LiveHomeAdapter mAdapter; 
	private int index;
	private int   pageIndex=0;
	private int   offset=12;
	
	/**
	 * The index goes into the arguments rather than a field, so initView can read it back, also
	 * after the system recreates the fragment.
	 */
	public static LiveSingleFragment getInstance(int index){
		
		LiveSingleFragment fragment=new LiveSingleFragment();
		Bundle bundle=new Bundle();
		bundle.putInt(INDEX_BUNDLE, index);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the cached grid while it still has a parent, detaching it first; otherwise a new
		// grid is created and set up.
		if (mGridView != null &&mGridView.getParent()!=null) {
			 ((ViewGroup) mGridView.getParent()).removeView(mGridView);
		} else {
			mGridView=new PullToRefreshHeadeAndFooterGridView(mContext);
			initView();
		}
		return mGridView;
	}

	private void initView() {
		// The index selects both the adapter's mode and the category requested in loadData.
		index=getArguments().getInt(INDEX_BUNDLE);
		mAdapter=new LiveHomeAdapter(mContext,index);
		// Index 3 turns the adapter's visibility flag off; every other index turns it on.
		mAdapter.setVisable(index==3 ? false :true);
		mGridView.setScrollLoadEnabled(true);
		mGridView.getRefreshableView().setAdapter(mAdapter);
		mGridView.getRefreshableView().setNumColumns(2);
		mGridView.setBackgroundColor(Color.parseColor("#f1f1f1"));
		// 10dp converted to pixels, used for the spacing and for padding on all four sides.
		int padding= AndroidUtils.dip2px(mContext, 10);
		mGridView.getRefreshableView().setHorizontalSpacing(padding);
		mGridView.getRefreshableView().setVerticalSpacing(padding);
		mGridView.getRefreshableView().setPadding(padding, padding, padding, padding);
		mGridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast relies on the adapter holding VideoCallInfo items.
				VideoCallInfo info=(VideoCallInfo) mAdapter.getItem(position);
			    GirlDetailsActivity.actives(mContext, String.valueOf(info.getUid()));
			}});
         mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
					pageIndex=0;
					loadData();
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
					pageIndex++;
					loadData();
				}
			});
         // Starts a pull-down refresh in code after a 200 ms delay, which loads page 0.
         mGridView.doPullRefreshing(true, 200);
	}
	
	private void loadData(){
      // Sends the category index along with the page number and page size.
      mRequest.getVideoCallList(index,pageIndex, offset, new ResultCallback<VideoCallListResult>(){

	@Override
	public void onCallback(VideoCallListResult result) {
		// Both refresh indicators are cleared, whichever direction started the load.
		mGridView.onPullDownRefreshComplete();
		mGridView.onPullUpRefreshComplete();
		if(result.isSuccess()){
				ArrayList<VideoCallInfo> videoCalls = result.getResult_data();
				if(pageIndex==0){
					if(!result.isEmpty()){
						 mAdapter.setData(videoCalls);
						 // With offset 12, a full page of 12 keeps pull-up loading on, while fewer
						 // items mark the end.
						 mGridView.setHasMoreData(videoCalls.size()==offset ? true : false);
					}else{
						 // An empty first page clears the old items instead of leaving stale ones
						 // on screen.
						 mAdapter.setData(new ArrayList<VideoCallInfo>());
						 mGridView.setHasMoreData(false);
					}
				}else{
					mAdapter.addData(videoCalls);  
					mGridView.setHasMoreData(videoCalls.size()==offset ? true : false);
				}
			}else{
			// Undoes the pull-up increment so the next pull-up retries the same page.
			if(pageIndex>0){
				pageIndex--;
			}
			ToastUtil.showToast(mContext, result.getMsg(mContext),Toast.LENGTH_LONG);
			}
		}});
	}

	@Override
  protected void lazyload() {
    
  }
	
}
