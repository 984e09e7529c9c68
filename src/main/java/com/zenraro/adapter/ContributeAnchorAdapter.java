/*
 * Shows a contribution ranking in a ListView, where a row's place comes from its position in the
 * list. changeData replaces the whole ranking and addData appends the next batch. Both redraw the
 * list.
 */
package com.zenraro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.model.User;
import com.zenraro.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Contribution ranking: place, avatar, nick and contributed coins.
 */
public class ContributeAnchorAdapter extends BaseAdapter {

    private List<User> mList = new ArrayList<>();

    /**
     * The fresh list is filled by copying, so later changes to the caller's list do not reach the
     * adapter.
     */
    public void changeData(List<User> list) {
        mList = new ArrayList<>();
        addData(list);
    }

    /**
     * A null batch adds nothing but still triggers a redraw.
     */
    public void addData(List<User> list) {
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public User getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when ListView has no recycled view to pass in.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contribute_anchor, parent, false);
        }
        User user = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_rank)).setText(String.valueOf(position + 1));
        ImageLoader.getInstance().displayImage(user.getHead_image_url(),
                (CircleImageView) convertView.findViewById(R.id.civ_user_head));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(user.getNick());
        ((TextView) convertView.findViewById(R.id.tv_coin)).setText(user.getCoin());
        return convertView;
    }
}
