package com.zenraro.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.view.HeaderTitleView;

/**
 * Caches the views of one live/video row of the home list: section header, cover with its
 * background, live/replay badge, viewer count, title and nick.
 */
public class HomeNewLiveHolder extends BaseViewHolder {
    public final HeaderTitleView mHeaderTitleView;
    public final ImageView mVideoIv;
    public final ImageView iv_video_bg;
    public final ImageView mVideoStatusIv;
    public final TextView tv_live_num;
    public final TextView mNameTv;
    public final TextView mTv_nick;

    public HomeNewLiveHolder(View itemView) {
        super(itemView);
        mHeaderTitleView = (HeaderTitleView) itemView.findViewById(R.id.header_title);
        mVideoIv = (ImageView) itemView.findViewById(R.id.iv_video);
        iv_video_bg = (ImageView) itemView.findViewById(R.id.iv_video_bg);
        mVideoStatusIv = (ImageView) itemView.findViewById(R.id.iv_video_status);
        tv_live_num = (TextView) itemView.findViewById(R.id.tv_live_num);
        mNameTv = (TextView) itemView.findViewById(R.id.tv_name);
        mTv_nick = (TextView) itemView.findViewById(R.id.tv_nick);
    }
}
