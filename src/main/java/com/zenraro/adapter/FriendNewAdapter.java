/*
 * Binds friend requests to a RecyclerView with a single row layout. Each row shows avatar, nick
 * and status. The accept button's label and enabled state are picked from two flags. Only requests
 * that are neither already accepted nor sent by me get a click handler, through the base class's
 * setOnclick.
 */
package com.zenraro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.holder.FriendHolder;
import com.zenraro.model.AskFriend;
import com.zenraro.recycleradapter.BaseRecyclerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Friend requests. A pending request sent by the other side shows an accept button, which reports
 * the row through the item click listener.
 */
public class FriendNewAdapter extends BaseRecyclerAdapter<AskFriend, RecyclerView.ViewHolder> {

    public FriendNewAdapter(List<AskFriend> datas) {
        super(datas);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so there is no getItemViewType override.
        return new NewFriendHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_friend_new, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        NewFriendHolder holder = (NewFriendHolder) viewHolder;
        AskFriend ask = mDatas.get(position);
        ImageLoader.getInstance().displayImage(ask.getHeadUrl(), holder.headCiv);
        holder.nameTv.setText(ask.getNick());
        // The letter header that FriendHolder provides is always hidden in this list.
        holder.tvLetter.setVisibility(View.GONE);
        holder.statusTv.setText(ask.getStatus());
        // The isFriend flag is checked first. A request that is both accepted and mine shows the
        // added label, not waiting.
        if (ask.getIsFriend()) {
            // A disabled view ignores taps, so a listener left on this recycled holder by an
            // earlier accept row cannot fire here.
            holder.acceptTv.setEnabled(false);
            holder.acceptTv.setText(R.string.friend_added);
        } else if (ask.getIsMy()) {
            holder.acceptTv.setEnabled(false);
            holder.acceptTv.setText(R.string.friend_waiting);
        } else {
            holder.acceptTv.setEnabled(true);
            holder.acceptTv.setText(R.string.friend_accept);
            // The listener is set only in this branch, on the one state where the button is
            // enabled.
            setOnclick(holder.acceptTv, position);
        }
    }

    /**
     * Adds the status and accept views to the avatar, name and letter views that come from
     * FriendHolder.
     */
    static class NewFriendHolder extends FriendHolder {
        final TextView statusTv;
        final TextView acceptTv;

        NewFriendHolder(View itemView) {
            super(itemView);
            statusTv = (TextView) itemView.findViewById(R.id.tv_status);
            acceptTv = (TextView) itemView.findViewById(R.id.tv_accept);
        }
    }
}
