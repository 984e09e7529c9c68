/*
 * Binds chat messages to a RecyclerView, using one layout for sent rows and another for received
 * rows. The view type is chosen per row from sendReceive. onBindViewHolder then switches between
 * text and picture content, shows or hides the time header, and registers taps through the base
 * class's setOnclick.
 */
package com.zenraro.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.model.Chat;
import com.zenraro.recycleradapter.BaseRecyclerAdapter;
import com.zenraro.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Chat messages: sent ones on the right, received ones on the left. Text (type 0) or picture
 * (type 6); the picture and the other party's avatar report taps through the item listener.
 */
public class ChatAdapter extends BaseRecyclerAdapter<Chat, ChatAdapter.ChatHolder> {

    /**
     * Sent and received rows use separate view types, so their holders are never recycled into
     * each other.
     */
    private static final int TYPE_SEND = 1;
    private static final int TYPE_RECEIVE = 2;

    public ChatAdapter(List<Chat> datas) {
        super(datas);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only a sendReceive of 1 counts as sent. Every other value, including 0, uses the
        // received layout.
        return mDatas.get(position).sendReceive == 1 ? TYPE_SEND : TYPE_RECEIVE;
    }

    @Override
    public ChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_SEND ? R.layout.item_chat_send : R.layout.item_chat_receive;
        return new ChatHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ChatHolder holder, int position) {
        Chat chat = mDatas.get(position);
        // Any nonzero showTime shows the header. Setting GONE in the other branch clears a header
        // left on a recycled holder.
        if (chat.showTime != 0) {
            holder.timeTv.setVisibility(View.VISIBLE);
            holder.timeTv.setText(DateFormat.format("yyyy-MM-dd HH:mm", chat.curTime));
        } else {
            holder.timeTv.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(chat.headUrl, holder.headCiv);
        // Only type 6 is drawn as a picture. Any other type falls through to the text branch.
        if (chat.type == 6) {
            holder.contentTv.setVisibility(View.GONE);
            holder.imgIv.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(chat.imgUrl, holder.imgIv);
            // The picture is registered for taps only in picture rows. In text rows it is hidden.
            setOnclick(holder.imgIv, position);
        } else {
            holder.imgIv.setVisibility(View.GONE);
            holder.contentTv.setVisibility(View.VISIBLE);
            holder.contentTv.setText(chat.content);
        }
        // Only received rows make the avatar tappable. Sent rows have their own holders, so they
        // never carry this listener.
        if (chat.sendReceive != 1) {
            setOnclick(holder.headCiv, position);
        }
    }

    /**
     * Caches the four views that onBindViewHolder updates, so findViewById runs once per holder.
     */
    static class ChatHolder extends RecyclerView.ViewHolder {
        final TextView timeTv;
        final CircleImageView headCiv;
        final TextView contentTv;
        final ImageView imgIv;

        ChatHolder(View itemView) {
            super(itemView);
            timeTv = (TextView) itemView.findViewById(R.id.tv_time);
            headCiv = (CircleImageView) itemView.findViewById(R.id.civ_user_head);
            contentTv = (TextView) itemView.findViewById(R.id.tv_content);
            imgIv = (ImageView) itemView.findViewById(R.id.iv_img);
        }
    }
}
