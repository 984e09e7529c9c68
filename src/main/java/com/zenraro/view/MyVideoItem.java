/*
 * Builds every child in code and stacks them in the FrameLayout, later views drawing over earlier
 * ones. The order is the cover, then the title strip and play count on the bottom edge, then the
 * hidden delete mark at top right. setVisibility is repurposed to toggle the delete mark.
 * onMeasure reuses the width spec as the height spec to keep the tile square.
 */
package com.zenraro.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenraro.R;
import com.zenraro.model.User;

/**
 * Square video tile: the cover image fills it, with the title and play count on a dark strip at
 * the bottom. In the owner's edit mode a delete mark shows in the corner.
 */
public class MyVideoItem extends FrameLayout {

    private final ImageView mCoverIv;
    private final TextView mTitleTv;
    private final TextView mCountTv;
    private final TextView mDeleteTv;

    public MyVideoItem(Context context) {
        this(context, null);
    }

    public MyVideoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        mCoverIv = new ImageView(context);
        mCoverIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mCoverIv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitleTv = new TextView(context);
        mTitleTv.setTextColor(Color.WHITE);
        mTitleTv.setSingleLine(true);
        mTitleTv.setEllipsize(TextUtils.TruncateAt.END);
        mTitleTv.setBackgroundColor(0x66000000);
        // The wide right padding keeps the title text clear of the play count, which sits over the
        // strip's right end.
        mTitleTv.setPadding(pad, pad, pad * 6, pad);
        addView(mTitleTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mCountTv = new TextView(context);
        mCountTv.setTextColor(Color.WHITE);
        mCountTv.setPadding(pad, pad, pad, pad);
        addView(mCountTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        mDeleteTv = new TextView(context);
        mDeleteTv.setText(R.string.delete);
        mDeleteTv.setTextColor(Color.WHITE);
        mDeleteTv.setBackgroundColor(0xFFF75F59);
        mDeleteTv.setPadding(pad, pad, pad, pad);
        mDeleteTv.setVisibility(GONE);
        addView(mDeleteTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    /** The edit mode's visibility: it shows or hides the delete mark, the tile stays on show. */
    @Override
    public void setVisibility(int visibility) {
        // If this runs before the constructor has assigned mDeleteTv, the field is still null and
        // the call sets the view's own visibility.
        if (mDeleteTv == null) {
            super.setVisibility(visibility);
        } else {
            // Once the tile is built, setVisibility can no longer hide it; only the delete mark
            // changes.
            mDeleteTv.setVisibility(visibility);
        }
    }

    public void setVideoData(User video) {
        ImageLoader.getInstance().displayImage(video.getImage_url(), mCoverIv);
        mTitleTv.setText(video.getTitle());
        // A null or empty play count is shown as "0".
        mCountTv.setText(TextUtils.isEmpty(video.getClick_num()) ? "0" : video.getClick_num());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes the height equal the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
