/*
 * Builds a fresh PhotoView for each page, loads the photo's image_url into it through the shared
 * ImageLoader, wires taps and long presses, and adds it to the container. The view itself serves
 * as the page key: isViewFromObject compares identity, and destroyItem removes that same view. The
 * isSelf flag, fixed at construction, decides whether setLongClickListener keeps its listener.
 */
package com.zenraro.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zenraro.model.AlbumInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One zoomable page per album photo. A tap goes to the click listener, a long press to the
 * long-click listener (set only for other people's photos).
 */
public class PhotoViewAdapter extends PagerAdapter {

    private Context mContext;
    private List<AlbumInfo> mPhotos;
    private boolean mIsSelf;
    private View.OnClickListener mClickListener;
    private View.OnLongClickListener mLongClickListener;

    public PhotoViewAdapter(Context context, List<AlbumInfo> photos, boolean isSelf) {
        mContext = context;
        mPhotos = photos;
        mIsSelf = isSelf;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        // For the user's own album, any listener passed here is dropped and the field stays null.
        mLongClickListener = mIsSelf ? null : listener;
    }

    @Override
    public int getCount() {
        return mPhotos == null ? 0 : mPhotos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity is the whole test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(mContext);
        ImageLoader.getInstance().displayImage(mPhotos.get(position).getImage_url(), photoView);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // The field is read at tap time, so a click listener set after this page was built
                // still receives its taps.
                if (mClickListener != null) {
                    mClickListener.onClick(view);
                }
            }
        });
        // The long-click listener is read only when the page is built. Pages created before
        // setLongClickListener never get it.
        if (mLongClickListener != null) {
            photoView.setOnLongClickListener(mLongClickListener);
        }
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the PhotoView added in instantiateItem, so removing it drops the page.
        container.removeView((View) object);
    }
}
