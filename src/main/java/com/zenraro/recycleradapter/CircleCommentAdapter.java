/*
 * Binds Comment objects from the base adapter's mDatas to rows inflated from item_circle_comment.
 * Both the avatar and the whole row report clicks through setOnclick with the same position, so
 * whatever handles those clicks must tell the two apart by the view.
 */
package com.zenraro.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.tools.DateUtil;
import com.zenraro.tools.StringUtils;
import com.zenraro.model.Comment;
import com.zenraro.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Full comment list: avatar (tap opens the author), nick, time and content, with "reply @nick" for
 * replies. A tap on the row starts a reply.
 */
public class CircleCommentAdapter extends BaseRecyclerAdapter<Comment, CircleCommentAdapter.Holder> {

    public CircleCommentAdapter(List<Comment> datas) {
        super(datas);
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Comment comment = mDatas.get(position);
        ImageLoader.getInstance().displayImage(comment.getHead_image_url(), holder.headCiv);
        holder.nickTv.setText(comment.getNick());
        // The add_time string is turned into a long by StringUtils.toLong before
        // DateUtil.formatDate renders it down to the minute.
        holder.timeTv.setText(DateUtil.formatDate(StringUtils.toLong(comment.getAdd_time()), "yyyy-MM-dd HH:mm"));
        String content = comment.getContent();
        // Only a non-empty to_nick marks a reply; a null or empty one leaves the content
        // unchanged.
        if (!TextUtils.isEmpty(comment.getTo_nick())) {
            // The formatted reply_to text goes in front of the content. For example, to_nick
            // "nick" and content "hi" give the reply text naming nick, followed by "hi".
            content = holder.itemView.getContext().getString(R.string.reply_to, comment.getTo_nick()) + content;
        }
        holder.contentTv.setText(content);
        // Binding again on every bind passes the current position, so a recycled holder reports
        // the row it now shows.
        setOnclick(holder.headCiv, position);
        setOnclick(holder.itemView, position);
    }

    /**
     * Caches the four views, looked up once per inflated row, so binding does no findViewById.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final CircleImageView headCiv;
        final TextView nickTv;
        final TextView timeTv;
        final TextView contentTv;

        Holder(View itemView) {
            super(itemView);
            headCiv = (CircleImageView) itemView.findViewById(R.id.civ_my_head);
            nickTv = (TextView) itemView.findViewById(R.id.tv_nick);
            timeTv = (TextView) itemView.findViewById(R.id.tv_time);
            contentTv = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
