/*
 * Wraps a single-column wheel picker over an array of Tag values, inflated into a white
 * LinearLayout. setData installs an adapter over the tags. When the user stops scrolling, the
 * inner scroll listener reads the selected index and looks that Tag up in the adapter. It then
 * forwards the tag's id and name to the listener given to setScrollListener. An adapter must have
 * been installed by setData before any scroll finishes, because the finish handler reads the item
 * from it.
 */
package com.zenraro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zenraro.R;
import com.zenraro.model.Tag;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class SingWheelView extends LinearLayout {


	private WheelView mWheelView1;

	private WhellViewScrollListener mScrollListener;

	private Context mContext;

	private ArrayWheelAdapter<Tag> mAdapter1;

	public SingWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createView();
	}

	public SingWheelView(Context context) {
		this(context, null);
	}

	public void setScrollListener(WhellViewScrollListener scrollListener) {
		this.mScrollListener = scrollListener;
	}

	private void createView() {
		this.setBackgroundColor(0xFFFFFFFF);
		LayoutInflater.from(getContext()).inflate(R.layout.wheel_sing, this, true);
		mWheelView1 = (WheelView) findViewById(R.id.wheelview1);
		mWheelView1.setWheelForeground(R.drawable.wheel_val2);
		mWheelView1.setDrawShadows(false);
		mWheelView1.setCyclic(false);
		// scrollListener is a field initializer, so it is already assigned when the constructor
		// body calls createView and reaches this line.
		mWheelView1.addScrollingListener(scrollListener);
		mWheelView1.setVisibleItems(5);
		mWheelView1.setCurrentItem(0); // 首次加载显示首个数据
		mContext = this.getContext();
	}

	/**
	 * A null array is ignored, so any adapter installed earlier stays on the wheel.
	 */
	public void setData(Tag[] tag1) {
		if (tag1 != null) {
			mAdapter1 = new ArrayWheelAdapter<Tag>(mContext, tag1);
			mWheelView1.setViewAdapter(mAdapter1);
		}
	}

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// The current index is also the position in the array passed to setData. Index 2, for
			// example, yields tag1[2].
			int n_index = mWheelView1.getCurrentItem();
			Tag tag1 = mAdapter1.getItem(n_index);
			String tagId1 = tag1.getId();
			String tagName1 = tag1.getName();
			if (mScrollListener != null) {
				mScrollListener.onSingScrollResult(tagId1, tagName1);
			}
		}

	};

	/**
	 * Receives the id and name of the tag left under the selector once a scroll comes to rest.
	 */
	public interface WhellViewScrollListener {
		void onSingScrollResult(String tag1Id, String tag1Name);
	}
}
