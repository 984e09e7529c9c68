/*
 * Shows anchor videos in a two-column pull-to-refresh grid loaded one page at a time, and opens
 * the player for a tapped item. A pull down resets pageIndex to 0 and a pull up advances it. Both
 * then call loadData, whose callback replaces or appends the adapter data and sets whether more
 * pages exist. initView ends by starting a refresh, which makes the first request.
 */
package com.zenraro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zenraro.R;
import com.zenraro.adapter.VideoHomeAdapter;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.AnchorVideoListResult;
import com.zenraro.model.AnchorVideoInfo;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.ui.PlayVideoActivity;
import com.zenraro.view.GridViewWithHeaderAndFooter;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshHeadeAndFooterGridView;

import java.util.ArrayList;

/**
 * 秀场
 *
 */
public class HomeXiuFragment extends BaseFragment  {
	private View mRootView; 
	private PullToRefreshHeadeAndFooterGridView mGridView;
	private VideoHomeAdapter mAdapter;
	/**
	 * Zero-based page number sent to the server; it is rolled back after a failed load.
	 */
	private  int   pageIndex=0;
	/**
	 * Page size; a page that returns exactly this many items is taken to mean more may follow.
	 */
	private int   offset=12;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is built once and reused; detaching it from an old parent lets it be
		// returned again.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_home_xiu, null);
			initView(mRootView);
		}
		if(mRootView.getParent()!=null){
   		 ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
		return mRootView;
	}
	
	private void initView(View view){
		mAdapter=new VideoHomeAdapter(mContext);
		mGridView=(PullToRefreshHeadeAndFooterGridView) view.findViewById(R.id.gridview);
		mGridView.setScrollLoadEnabled(true);
		mGridView.getRefreshableView().setAdapter(mAdapter);
		mGridView.getRefreshableView().setNumColumns(2);
		// 10dp converted to pixels for the screen density, used for the spacing and for the left,
		// right and bottom padding.
		int padding= AndroidUtils.dip2px(mContext, 10);
		mGridView.getRefreshableView().setHorizontalSpacing(padding);
		mGridView.getRefreshableView().setVerticalSpacing(padding);
		mGridView.getRefreshableView().setPadding(padding, 0, padding, padding);
		mGridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AnchorVideoInfo info = mAdapter.getItem(position);
                PlayVideoActivity.actives(mContext, String.valueOf(info.getUid()), String.valueOf(info.getId()), info.getVideo_url());
		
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
      mRequest.getAnchorVideo(pageIndex, offset, new ResultCallback<AnchorVideoListResult>(){

	@Override
	public void onCallback(AnchorVideoListResult result) {
		// Both refresh indicators are cleared, whichever direction started the load.
		mGridView.onPullDownRefreshComplete();
		mGridView.onPullUpRefreshComplete();
		if(result.isSuccess()){
				ArrayList<AnchorVideoInfo> videoCalls = result.getResult_data();
				// Page 0 replaces the grid contents; later pages are appended.
				if(pageIndex==0){
					if(!result.isEmpty()){
						 mAdapter.setData(videoCalls);
						 // With offset 12, a full page of 12 keeps pull-up loading on, while 7
						 // items mark the end.
						 mGridView.setHasMoreData(videoCalls.size()==offset ? true : false);
					}else{
						 // An empty first page clears the old items instead of leaving stale ones
						 // on screen.
						 mAdapter.setData(new ArrayList<AnchorVideoInfo>());
						 mGridView.setHasMoreData(false);
					}
				}else{
					mAdapter.addData(videoCalls);  
					mGridView.setHasMoreData(videoCalls.size()==offset ? true : false);
				}
			}else{
			// Undoes the pull-up increment so the next pull-up asks for the same page again.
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
