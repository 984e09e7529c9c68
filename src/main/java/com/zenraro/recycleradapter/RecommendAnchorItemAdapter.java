/*
 * Binds User objects to strip items showing an avatar and a nick. A tap opens LiveClientActivity
 * or PlayVideoActivity, chosen by isLive at the moment of the click. The title's visibility is set
 * from the item count only when setHeaderTitleView is called.
 */
package com.zenraro.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.model.User;
import com.zenraro.ui.LiveClientActivity;
import com.zenraro.ui.PlayVideoActivity;
import com.zenraro.view.CircleImageView;
import com.zenraro.view.HeaderTitleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Horizontal strip of hot anchors (avatar and nick). The strip's title is shown only when there
 * is someone to show; a tap opens the live room, or the video when not live.
 */
public class RecommendAnchorItemAdapter extends BaseRecyclerAdapter<User, RecommendAnchorItemAdapter.Holder> {

    public RecommendAnchorItemAdapter(List<User> datas) {
        super(datas);
    }

    /**
     * Reads the count only at call time, so after the data changes it must be called again or the
     * title keeps its old visibility.
     */
    public void setHeaderTitleView(HeaderTitleView titleView) {
        titleView.setVisibility(getItemCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which also makes setHeaderTitleView hide the title.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_anchor_strip, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Final so the click listener can capture it; each bind installs a new listener for the
        // user now in this row.
        final User user = mDatas.get(position);
        ImageLoader.getInstance().displayImage(user.getHead_image_url(), holder.headCiv);
        holder.nickTv.setText(user.getNick());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time on the same User object the list holds, so a change to its
                // live state after binding still picks the right screen.
                if (user.isLive()) {
                    LiveClientActivity.actives(v.getContext(), user);
                } else {
                    PlayVideoActivity.actives(v.getContext(), user);
                }
            }
        });
    }

    /**
     * Looks up the avatar and nick views once per inflated item.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final CircleImageView headCiv;
        final TextView nickTv;

        Holder(View itemView) {
            super(itemView);
            headCiv = (CircleImageView) itemView.findViewById(R.id.civ_user_head);
            nickTv = (TextView) itemView.findViewById(R.id.tv_nick);
        }
    }
}
