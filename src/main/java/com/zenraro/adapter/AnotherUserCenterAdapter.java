/*
 * Shows a list of video entries, each a User record drawn by a MyVideoItem row, and lets the
 * viewer delete one. changeData or addData fill the list, and getView binds each row and attaches
 * a click handler. That handler opens a confirmation dialog, sends the deleteVideo request and, on
 * success, removes the entry and refreshes the list. setVisibility pushes one visibility value
 * onto every row view.
 */
package com.zenraro.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.zenraro.dialog.GeneralDialogFragment;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.SimpleResult;
import com.zenraro.model.User;
import com.zenraro.tools.ToastUtil;
import com.zenraro.view.MyVideoItem;

import java.util.ArrayList;

public class AnotherUserCenterAdapter extends BaseAdapter {

	/**
	 * Null until changeData or addData is called; getCount reports 0 in that state.
	 */
	private ArrayList<User> mVideos;
	private Context mContext;
	private Request mRequest;
	/**
	 * Applied to each bound MyVideoItem, so a single setVisibility call changes every row on the
	 * next redraw.
	 */
	private int mVisibility = View.GONE;
	
	public AnotherUserCenterAdapter(Context context,Request request) {
		mContext = context;
		mRequest = request;
	}
	
	@Override
	public int getCount() {
		return mVideos == null ? 0 : mVideos.size();
	}

	@Override
	public User getItem(int position) {
		return mVideos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setVisibility(int visibility) {
		mVisibility  = visibility;
		notifyDataSetChanged();
	}
	
	public void changeData(ArrayList<User> videos) {
		// The given list itself is kept, not a copy, so later addData calls and deletions change
		// the caller's list too.
		mVideos = videos;
		notifyDataSetChanged();
	}
	
	public void addData(ArrayList<User> videos) {
		if(mVideos == null) {
			mVideos = new ArrayList<User>();
		}
		mVideos.addAll(videos);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			holder.mLiveVideoItem = new MyVideoItem(mContext);
			// The MyVideoItem is the whole row view, and the holder is stored as its tag so a
			// recycled view gives back the same item.
			convertView = holder.mLiveVideoItem;
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A new click listener capturing this User is attached on every bind, so a recycled row
		// acts on the entry it currently shows.
		final User video = getItem(position);
		holder.mLiveVideoItem.setVideoData(video);
		holder.mLiveVideoItem.setVisibility(mVisibility);
		
		// Clicking an item asks for confirmation before deleting the video
		holder.mLiveVideoItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GeneralDialogFragment create = 
						new GeneralDialogFragment.Builder(mContext)
						.setCancelable(true)
						.setContent("确定删除该视频？")
						.setConfirmListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								String vid = video.getVid();
								mRequest.deleteVideo(vid, new ResultCallback<SimpleResult>() {

									@Override
									public void onCallback(SimpleResult result) {
										if(result.isSuccess()) {
											// Removes the User captured at bind time rather than
											// an index, so rows shifting while the request runs do
											// not matter; by identity, since one owner's rows are equal.
											for(int i = 0; i < mVideos.size(); i++) {
												if(mVideos.get(i) == video) {
													mVideos.remove(i);
													break;
												}
											}
											// Passes the same list again only to trigger
											// notifyDataSetChanged after the removal.
											AnotherUserCenterAdapter.this.changeData(mVideos);
										}else {
											// On failure the entry stays in the list and the
											// server's message is shown as a long toast.
											ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
										}
									}
								});
							}
						}).create();
				
				Dialog mConfirmDialog = create.createDialog(mContext, v, false);
				mConfirmDialog.show();
			}
		});
		
		return convertView;
	}

	static class ViewHolder {
		MyVideoItem mLiveVideoItem;
	}
}
