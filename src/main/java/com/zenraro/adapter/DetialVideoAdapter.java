/*
 * Shows a grid of video thumbnails from DetailVideo records and opens the player for the tapped
 * one. setData replaces the list, and getView reuses one square ImageView per cell and loads each
 * video's image_url into it. Each click launches PlayVideoActivity with the uid last given to
 * setUid plus the video's id and URL.
 */
package com.zenraro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenraro.R;
import com.zenraro.model.DetailVideo;
import com.zenraro.tools.ImageUtils;
import com.zenraro.ui.PlayVideoActivity;

import java.util.ArrayList;

public class DetialVideoAdapter extends BaseAdapter {
	private ArrayList<DetailVideo> mVideos = new ArrayList<DetailVideo>();
	private Context mContext;
	/**
	 * Passed to the player on every click; null if setUid was never called.
	 */
	private String uid;
	
	public DetialVideoAdapter(Context context) {
		mContext = context;
	}
	
	public void setData(ArrayList<DetailVideo> videos) {
		// Keeps the given list itself rather than a copy.
		this.mVideos = videos;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mVideos.size();
	}

	@Override
	public DetailVideo getItem(int position) {
		return mVideos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		ImageView imgView;
		if(convertView == null) {
			// Square thumbnail: height follows the measured width
			imgView = new ImageView(mContext){
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					// The height spec is ignored and both sides are forced to the width, so a cell
					// 360px wide is measured 360 by 360.
					int width = MeasureSpec.getSize(widthMeasureSpec);
					int height = MeasureSpec.getSize(heightMeasureSpec);
					super.onMeasure(
							MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
				}
			};
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView = imgView;
		}else {
			imgView = (ImageView) convertView;
		}
		final DetailVideo video = mVideos.get(position);
		String image_url = video.getImage_url();
		// Passes the ic_video_nor drawable along with the URL to ImageUtils.displayImage.
		ImageUtils.displayImage(mContext, image_url, imgView, R.drawable.ic_video_nor);
		// The listener is replaced on every bind so a recycled cell plays the video it now shows,
		// and uid is read at click time, so a later setUid still takes effect.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayVideoActivity.actives(mContext, uid, String.valueOf(video.getId()),video.getVideo_url());
			}
		});
		return convertView;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
