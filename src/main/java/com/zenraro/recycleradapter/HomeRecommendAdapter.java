package com.zenraro.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenraro.R;
import com.zenraro.autoviewpager.AutoViewPager;
import com.zenraro.holder.BaseViewHolder;
import com.zenraro.holder.HomeNewLiveHolder;
import com.zenraro.model.User;
import com.zenraro.tools.ImageUtils;
import com.zenraro.ui.LiveClientActivity;
import com.zenraro.ui.PlayVideoActivity;

import java.util.List;

/**
 * Square feed: row 0 is the banner, every later row p shows entry p - 1 of the feed list (live
 * users flagged by isLive, then recorded videos).
 */
public class HomeRecommendAdapter extends BaseRecyclerAdapter<User, RecyclerView.ViewHolder> {

    private static final int TYPE_BANNER = 1;
    private static final int TYPE_VIDEO = 2;

    private List<User> mBanners;

    public HomeRecommendAdapter(List<User> banners, List<User> videos) {
        super(videos);
        mBanners = banners;
    }

    public void refreshBannerDatas(List<User> banners) {
        mBanners = banners;
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        return (mDatas == null ? 0 : mDatas.size()) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_BANNER : TYPE_VIDEO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_BANNER) {
            AutoViewPager banner = new AutoViewPager(parent.getContext());
            banner.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            return new BaseViewHolder(banner);
        }
        return new HomeNewLiveHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_new_video, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            AutoViewPager banner = (AutoViewPager) holder.itemView;
            boolean hasBanner = mBanners != null && !mBanners.isEmpty();
            banner.setVisibility(hasBanner ? View.VISIBLE : View.GONE);
            if (hasBanner) {
                banner.setChild(mBanners);
            }
            return;
        }
        HomeNewLiveHolder liveHolder = (HomeNewLiveHolder) holder;
        final User user = mDatas.get(position - 1);
        ImageUtils.getImageLoader().displayImage(user.getImage_url(), liveHolder.mVideoIv);
        liveHolder.mNameTv.setText(user.getTitle());
        liveHolder.mTv_nick.setText(user.getNick());
        liveHolder.mHeaderTitleView.setVisibility(View.GONE);
        liveHolder.mVideoStatusIv.setImageResource(user.isLive() ? R.drawable.tv_oval_zhibo : R.drawable.tv_oval_back);
        String count = user.isLive() ? user.getH_count() : user.getClick_num();
        liveHolder.tv_live_num.setText((count != null ? count : "0") + "人");
        liveHolder.mVideoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.isLive()) {
                    LiveClientActivity.actives(v.getContext(), user);
                } else {
                    PlayVideoActivity.actives(v.getContext(), user);
                }
            }
        });
    }
}
