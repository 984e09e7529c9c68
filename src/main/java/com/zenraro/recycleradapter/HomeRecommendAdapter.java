/*
 * Extends HomeNewLiveAdapter and takes over only row 0, which becomes an auto-scrolling banner
 * built in code; the parent creates and binds every other row. Banner data lives in mBanners and
 * is replaced through refreshBannerDatas, which redraws row 0 alone. Feed data goes through the
 * parent's chageData.
 */
package com.zenraro.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenraro.autoviewpager.AutoViewPager;
import com.zenraro.holder.BaseViewHolder;
import com.zenraro.model.User;

import java.util.List;

/**
 * Square feed: HomeNewLiveAdapter's live / video rows (entry p - 1 of the feed list at row p: live
 * users flagged by isLive, then recorded videos), with the banner in row 0 instead of the hot strip.
 */
public class HomeRecommendAdapter extends HomeNewLiveAdapter {

    private List<User> mBanners;

    public HomeRecommendAdapter(List<User> banners, List<User> videos) {
        mBanners = banners;
        chageData(videos);
    }

    public void refreshBannerDatas(List<User> banners) {
        mBanners = banners;
        // Rebinds only row 0, leaving the feed rows untouched.
        notifyItemChanged(0);
    }

    @Override
    public void refreshData(List<User> videos) {
        chageData(videos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The banner's type is whatever the parent reports for position 0; every other type is
        // built by the parent.
        if (viewType != getItemViewType(0)) {
            return super.onCreateViewHolder(parent, viewType);
        }
        AutoViewPager banner = new AutoViewPager(parent.getContext());
        banner.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return new BaseViewHolder(banner);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row after 0 maps to feed entry position minus one and is bound by the parent.
        if (position > 0) {
            super.onBindViewHolder(holder, position);
            return;
        }
        AutoViewPager banner = (AutoViewPager) holder.itemView;
        boolean hasBanner = mBanners != null && !mBanners.isEmpty();
        // A null or empty banner list sets the view to GONE, so row 0 takes no height.
        banner.setVisibility(hasBanner ? View.VISIBLE : View.GONE);
        if (hasBanner) {
            // Called only when there is data, so a hidden banner keeps its earlier children.
            banner.setChild(mBanners);
        }
    }
}
