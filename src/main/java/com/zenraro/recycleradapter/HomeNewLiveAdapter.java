/*
 * Builds the home live list. Position 0 is a container row holding a horizontal list of
 * recommended users from mDatas, which setHotUsers fills. Later positions show mVideos entries
 * shifted by one, fed by chageData and addData. Clicking a video image opens the live or playback
 * screen, depending on isLive. mContext is taken in onCreateViewHolder and used by onClick and
 * createRecommendAnchorView, so both need a holder to have been created first.
 */
package com.zenraro.recycleradapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenraro.R;
import com.zenraro.holder.BaseViewHolder;
import com.zenraro.holder.HomeNewLiveHolder;
import com.zenraro.model.User;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.ImageUtils;
import com.zenraro.ui.LiveClientActivity;
import com.zenraro.ui.PlayVideoActivity;
import com.zenraro.view.HeaderTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页直播列表: 热播推荐 + 正在直播
 */
public class HomeNewLiveAdapter extends BaseRecyclerAdapter<User, RecyclerView.ViewHolder> {
	// 类型
	private static final int TYPE_RECOMMEND = 10;
	/**
	 * getItemViewType returns TYPE_RECOMMEND for position 0 and TYPE_VIDEO for every other
	 * position.
	 */
	private static final int TYPE_VIDEO = 20;
	/**
	 * Set on every onCreateViewHolder call from the parent's context.
	 */
	private Context mContext;

	/**
	 * Replaces the recommended list and redraws, which rebuilds the inner adapter for row 0.
	 */
	public void setHotUsers(List<User> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

	/**
	 * Position p from 1 upward shows mVideos.get(p - 1).
	 */
	private List<User> mVideos = new ArrayList<>();

	/**
	 * 更换数据
	 * 
	 * @param videoList
	 */
	public void chageData(List<User> videoList) {
		// The null check tests the current list, not the argument; after a null argument,
		// getItemCount reports only row 0.
		if (mVideos != null) {
			mVideos = videoList;
			notifyDataSetChanged();
		}
	}

	/**
	 * 添加数据
	 * 
	 * @param videoList
	 */
	public void addData(List<User> videoList) {
		if (mVideos != null) {
			// Appends into the current list object, which may be the list a caller passed to
			// chageData.
			mVideos.addAll(videoList);
			notifyDataSetChanged();
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// Children 0 and 1 follow the order of createRecommendAnchorView. A new inner adapter over
		// mDatas is built on every bind and is given the title view.
		if (position == 0) {
			LinearLayout layout = (LinearLayout) holder.itemView;
			HeaderTitleView title = (HeaderTitleView) layout.getChildAt(0);
			RecyclerView recyclerView = (RecyclerView) layout.getChildAt(1);
			RecommendAnchorItemAdapter recommendAnchorItemAdapter = new RecommendAnchorItemAdapter(
					mDatas);
			recommendAnchorItemAdapter.setHeaderTitleView(title);
			recyclerView.setAdapter(recommendAnchorItemAdapter);
		} else {
			HomeNewLiveHolder liveHolder = (HomeNewLiveHolder) holder;
			HeaderTitleView headerTitleView = liveHolder.mHeaderTitleView;
			headerTitleView.setTitle("正在直播");
			User user = mVideos.get(position - 1);
			// The tag holds position - 1, so onClick can index mVideos directly.
			setOnclick(liveHolder.mVideoIv, position - 1);
			String url = user.getImage_url();
			String head_img_url = user.getHead_image_url();// 头像地址
			String title = user.getTitle();
			ImageUtils.getImageLoader().displayImage(url, liveHolder.mVideoIv);
			liveHolder.mNameTv.setText(title);
			liveHolder.mTv_nick.setText(user.getNick());
			boolean isLive = user.isLive(); // 是否是直播
			if (isLive) {
				liveHolder.mVideoStatusIv.setVisibility(View.VISIBLE);
				liveHolder.mVideoStatusIv
						.setImageResource(R.drawable.tv_oval_zhibo);

				// Live entries show the viewer count and others the click count; a null count
				// shows "0".
				liveHolder.tv_live_num
						.setText((user.getH_count() != null ? user.getH_count()
								: "0") + "人");
			} else {

				liveHolder.mVideoStatusIv.setVisibility(View.VISIBLE);
				liveHolder.mVideoStatusIv
						.setImageResource(R.drawable.tv_oval_back);
				liveHolder.tv_live_num
						.setText((user.getClick_num() != null ? user
								.getClick_num() : "0") + "人");
			}
			// Position 1 shows the "正在直播" header, position 2 keeps its space with INVISIBLE, and
			// positions 3 and up remove it with GONE.
			if (position == 1) {
				headerTitleView.setVisibility(View.VISIBLE);
				headerTitleView.setLeftDrawable(null);
			} else if (position > 2) {
				headerTitleView.setVisibility(View.GONE);
			} else {
				headerTitleView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The registered listener runs first; only the video image then starts a screen.
		super.onClick(v);
		if (v.getId() == R.id.iv_video) {
			int position = (Integer) v.getTag(R.id.item_click);
			// The tag holds an mVideos index, because binding stored position - 1.
			if (mVideos != null && mVideos.size() > 0) {
				User user = mVideos.get(position);
				if (user.isLive()) {
					LiveClientActivity.actives(mContext, user);
				} else {
					PlayVideoActivity.actives(mContext, user);
				}
			}
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup,
			int type) {
		// Kept for onClick and for building the recommend row.
		mContext = viewgroup.getContext();

		RecyclerView.ViewHolder holder = null;

		if (type == TYPE_RECOMMEND) {
			LinearLayout layout = createRecommendAnchorView();
			holder = new BaseViewHolder(layout);
		} else if (type == TYPE_VIDEO) {
			final View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_home_new_video, viewgroup, false);
			holder = new HomeNewLiveHolder(view);

			ImageView imageView = ((HomeNewLiveHolder) holder).mVideoIv;
			// Sets the image to a square half the parent's width, so a 720 px parent gives 360 x
			// 360. The background image gets the same params object.
			int width = viewgroup.getWidth() / 2;
			ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = width;
			imageView.setLayoutParams(layoutParams);
			ImageView iv = ((HomeNewLiveHolder) holder).iv_video_bg;
			iv.setLayoutParams(layoutParams);
		}

		return holder;
	}

	@Override
	public int getItemCount() {
		// The extra row is the recommend container, which is present even when mVideos is null.
		return mVideos == null ? 1 : mVideos.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_RECOMMEND : TYPE_VIDEO;
	}

	/**
	 * Builds a 135 dp high vertical container: a hidden "热播推荐" title, a horizontal RecyclerView
	 * and a 2 dp theme-colored line, in the child order that binding relies on.
	 */
	private LinearLayout createRecommendAnchorView() {
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);

		HeaderTitleView headerTitleView = new HeaderTitleView(mContext);
		headerTitleView.setVisibility(View.GONE);
		headerTitleView.setTitle("热播推荐");
		headerTitleView.setLeftDrawable(null);

		RecyclerView recyclerView = new RecyclerView(mContext);
		LinearLayoutManager manager = new LinearLayoutManager(mContext);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(manager);

		View lineView = new View(mContext);
		lineView.setBackgroundColor(mContext.getResources().getColor(
				R.color.main_theme));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				AndroidUtils.dip2px(mContext, 2));
		lineView.setLayoutParams(lp);

		RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
				RecyclerView.LayoutParams.MATCH_PARENT,
				AndroidUtils.dip2px(mContext, 135));

		ll.setLayoutParams(layoutParams);

		ll.addView(headerTitleView);
		ll.addView(recyclerView);
		ll.addView(lineView);

		return ll;
	}

}
