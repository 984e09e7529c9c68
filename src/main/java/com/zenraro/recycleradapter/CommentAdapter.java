/*
 * Binds Comment objects to item_comment rows that show only the nick and the content, with no
 * avatar, time or click handling.
 */
package com.zenraro.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.model.Comment;

import java.util.List;

/**
 * Short comment rows under a playing video: "nick: content".
 */
public class CommentAdapter extends BaseRecyclerAdapter<Comment, CommentAdapter.Holder> {

    public CommentAdapter(List<Comment> datas) {
        super(datas);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Comment comment = mDatas.get(position);
        // A null nick prints as "null:", because string concatenation turns null into that text.
        holder.nickTv.setText(comment.getNick() + ":");
        holder.contentTv.setText(comment.getContent());
    }

    /**
     * Holds the two text views, found once when the row is inflated, so that binding only sets
     * their text.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView nickTv;
        final TextView contentTv;

        Holder(View itemView) {
            super(itemView);
            nickTv = (TextView) itemView.findViewById(R.id.tv_nick);
            contentTv = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
