/*
 * Looks up the four views of one item view once, by id, in the constructor; the fields are final,
 * so an adapter rebinds their content but never swaps the view references.
 */
package com.zenraro.holder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.view.CircleImageView;

public class FriendHolder extends BaseViewHolder {
    public final CircleImageView headCiv;
    public final TextView nameTv;
    public final TextView tvLetter;
    public final RelativeLayout main_item;

    public FriendHolder(View itemView) {
        super(itemView);
        headCiv = (CircleImageView) itemView.findViewById(R.id.civ_user_head);
        nameTv = (TextView) itemView.findViewById(R.id.friend_tv_name);
        tvLetter = (TextView) itemView.findViewById(R.id.tv_letter);
        main_item = (RelativeLayout) itemView.findViewById(R.id.main_item);

    }
}
