/*
 * Shows album images in a grid. When isSelf is true, position 0 is a camera tile and data item i
 * is drawn at position i + 1; otherwise positions map straight to items. In manage mode each image
 * gets a checkbox that sets the item's checked flag and toggles its data index in
 * checkedPositions, which callers read and clear. Row height is computed once from the screen
 * width and the grid's span count.
 */
package com.zenraro.recycleradapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenraro.R;
import com.zenraro.holder.CloudAlbumHolder;
import com.zenraro.model.AlbumInfo;
import com.zenraro.tools.AndroidUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * @Description: 个人主页云相册的图片adapter
 */
public class CloudAlbumAdapter extends
		BaseRecyclerAdapter<AlbumInfo, CloudAlbumHolder> {

	/**
	 * True adds the leading camera tile and shifts every data index by one.
	 */
	private boolean isSelf;
	private Context context;
	/**
	 * Zero means not yet computed; onCreateViewHolder caches it on first use.
	 */
	private int picSize = 0;
	private boolean managing = false;// 是否是管理状态

	/**
	 * Holds data indices, not adapter positions, as strings; each change toggles an index, so it
	 * is listed at most once.
	 */
	private List<String> checkedPositions = new LinkedList<String>();

	public CloudAlbumAdapter(Context context, boolean isUser,
			List<AlbumInfo> datas) {
		super(datas);
		this.context = context;
		isSelf = isUser;
	}

	@Override
	public void onBindViewHolder(CloudAlbumHolder holder, final int position) {
		setOnclick(holder.ivPhoto, position);
		if (isSelf) {
			if (position == 0) {
				holder.ivPhoto.setScaleType(ImageView.ScaleType.CENTER);
				holder.ivPhoto.setBackgroundResource(R.drawable.bg_empty_img_album);
				holder.ivPhoto.setImageResource(R.drawable.img_album_camera);
				holder.cbDelete.setVisibility(View.GONE);
			} else {
				if (managing) {
					holder.cbDelete.setVisibility(View.VISIBLE);
					// 复用时先移除旧监听, 避免setChecked触发上一个位置的回调
					holder.cbDelete.setOnCheckedChangeListener(null);
					// The listener is set only after setChecked, so restoring the state does not
					// record a change; position - 1 skips the camera tile.
					holder.cbDelete.setChecked(mDatas.get(position - 1).checked);
					holder.cbDelete
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									// Checking the tile at position 3 adds "2"; unchecking it
									// removes "2" again.
									String posStr = String.valueOf(position - 1);
									mDatas.get(position - 1).checked = isChecked;
									if (checkedPositions.contains(posStr)) {
										checkedPositions.remove(posStr);
									} else {
										checkedPositions.add(posStr);
									}
								}
							});
				} else {
					holder.cbDelete.setVisibility(View.GONE);
				}
				Glide.with(context).load(mDatas.get(position - 1).getImage_url())
						.placeholder(R.drawable.icon_default)
						.error(R.drawable.icon_default).into(holder.ivPhoto);
			}
		} else {
			Glide.with(context).load(mDatas.get(position).getImage_url())
					.placeholder(R.drawable.icon_default)
					.error(R.drawable.icon_default).into(holder.ivPhoto);
		}

	}

	@Override
	public CloudAlbumHolder onCreateViewHolder(ViewGroup parent, int type) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_cloud_album, null, false);
		// Needs the parent to be a RecyclerView with a GridLayoutManager. Example: 1080 px width,
		// no padding, 3 spans, 2 dp = 6 px gives (1080 - 2 * 6) / 3 = 356 px.
		if (picSize == 0) {
			RecyclerView recyclerView = (RecyclerView) parent;
			int width = parent.getResources().getDisplayMetrics().widthPixels;
			int dividerSize = AndroidUtils.dip2px(parent.getContext(), 2);
			int spanCount = ((GridLayoutManager) recyclerView.getLayoutManager())
					.getSpanCount();
			picSize = (width - parent.getPaddingLeft() - parent.getPaddingRight() - (spanCount - 1)
					* dividerSize)
					/ spanCount;
		}

		RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, picSize);
		view.setLayoutParams(params);
		CloudAlbumHolder holder = new CloudAlbumHolder(view);
		return holder;
	}

	@Override
	public int getItemCount() {
		if (isSelf) {
			// The camera tile adds one row, so even a null list shows it.
			return mDatas == null ? 1 : mDatas.size() + 1;
		} else {
			return mDatas == null ? 0 : mDatas.size();
		}
	}

	public void removeAlbum(AlbumInfo item) {
		// notifyDataSetChanged rebinds every tile, so the items after the removed one move up a
		// position.
		mDatas.remove(item);
		notifyDataSetChanged();
	}

	// 进入管理模式
	public void setManageMode(boolean manageMode) {
		// Does not redraw; visible tiles show or hide their checkboxes only when next bound.
		this.managing = manageMode;
	}

	/**
	 * Returns the live list, so callers see later toggles and clears.
	 */
	public List<String> getCheckedPositions() {
		return checkedPositions;
	}

	/**
	 * Only the index list is cleared; the checked flags on the items stay as they are.
	 */
	public void clearCheckedPositions() {
		if (!checkedPositions.isEmpty()) {
			checkedPositions.clear();
		}
	}

}
