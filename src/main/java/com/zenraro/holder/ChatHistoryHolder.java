/*
 * Looks up each child view once, when the row is created, so binding code reads the public fields
 * instead of calling findViewById each time; all fields are final and set only in the constructor.
 */
package com.zenraro.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.view.CircleImageView;

/**
 * Caches the views of one conversation row: avatar, nick, sex icon, last message with its sender,
 * time and unread badge.
 */
public class ChatHistoryHolder extends BaseViewHolder {
    public final CircleImageView headCiv;
    public final TextView nameTv;
    public final ImageView sexIv;
    public final TextView contentTv;
    public final TextView sendNameTv;
    public final TextView timeTv;
    public final TextView numTv;

    /**
     * The row layout must hold every id used here: findViewById gives null for a missing one, and
     * the cast fails if civ_user_head is not a CircleImageView.
     */
    public ChatHistoryHolder(View itemView) {
        super(itemView);
        headCiv = (CircleImageView) itemView.findViewById(R.id.civ_user_head);
        nameTv = (TextView) itemView.findViewById(R.id.tv_name);
        sexIv = (ImageView) itemView.findViewById(R.id.iv_sex);
        contentTv = (TextView) itemView.findViewById(R.id.tv_content);
        sendNameTv = (TextView) itemView.findViewById(R.id.tv_send_name);
        timeTv = (TextView) itemView.findViewById(R.id.tv_time);
        numTv = (TextView) itemView.findViewById(R.id.tv_num);
    }
}
