/*
 * Shows two tag wheels side by side in a white layout inflated from wheel_tag, and reports the tag
 * a wheel comes to rest on to one optional listener. Both wheels share a single scroll listener,
 * which tells them apart by reference and looks the resting index up in the array kept for that
 * wheel. A wheel reports nothing until setData has given it an array, and nothing is reported
 * while no listener is set.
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

/**
 * Two side-by-side Tag wheels. When the first settles its tag goes to onTagScrollResult, when the
 * second settles to onTagScrollResult2.
 */
public class TagWheelView extends LinearLayout {

    private WheelView mWheelView1;
    private WheelView mWheelView2;
    /**
     * Kept beside each adapter so that a wheel's current index can be mapped back to its Tag; null
     * until setData supplies it.
     */
    private Tag[] mTags1;
    private Tag[] mTags2;
    private WhellViewScrollListener mScrollListener;

    public TagWheelView(Context context) {
        this(context, null);
    }

    public TagWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFFFFFFF);
        // attachToRoot is true, so the inflated wheels become children of this layout and
        // findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.wheel_tag, this, true);
        mWheelView1 = init(R.id.wheelview1);
        mWheelView2 = init(R.id.wheelview2);
    }

    private WheelView init(int id) {
        WheelView wheel = (WheelView) findViewById(id);
        wheel.setWheelForeground(R.drawable.wheel_val2);
        wheel.setDrawShadows(false);
        wheel.setCyclic(false);
        wheel.setVisibleItems(5);
        // mWheelListener is a field initializer, which runs after super() and before the rest of
        // the constructor, so it is already set when init is called.
        wheel.addScrollingListener(mWheelListener);
        wheel.setCurrentItem(0);
        return wheel;
    }

    public void setScrollListener(WhellViewScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    /** A null array keeps that wheel's previous tags. */
    public void setData(Tag[] tags1, Tag[] tags2) {
        if (tags1 != null) {
            mTags1 = tags1;
            mWheelView1.setViewAdapter(new ArrayWheelAdapter<Tag>(getContext(), tags1));
        }
        if (tags2 != null) {
            mTags2 = tags2;
            mWheelView2.setViewAdapter(new ArrayWheelAdapter<Tag>(getContext(), tags2));
        }
    }

    private final OnWheelScrollListener mWheelListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            boolean first = wheel == mWheelView1;
            Tag[] tags = first ? mTags1 : mTags2;
            int index = wheel.getCurrentItem();
            // Out-of-range indexes are dropped: with three tags, an index of 3 or -1 reports
            // nothing.
            if (mScrollListener == null || tags == null || index < 0 || index >= tags.length) {
                return;
            }
            if (first) {
                mScrollListener.onTagScrollResult(tags[index].getId(), tags[index].getName());
            } else {
                mScrollListener.onTagScrollResult2(tags[index].getId(), tags[index].getName());
            }
        }
    };

    public interface WhellViewScrollListener {
        void onTagScrollResult(String tagId1, String tagName1);

        void onTagScrollResult2(String tagId2, String tagName2);
    }
}
