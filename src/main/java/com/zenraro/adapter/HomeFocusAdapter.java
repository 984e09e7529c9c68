/*
 * Lists followed users' live rooms and videos. It decides per row, from isLive, both the status
 * label and which screen a tap opens. changeData replaces the list and addData appends a page.
 * Both redraw. The context from the constructor is used for inflating rows and for starting the
 * next screen.
 */
package com.zenraro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.model.User;
import com.zenraro.tools.ImageUtils;
import com.zenraro.ui.LiveClientActivity;
import com.zenraro.ui.PlayVideoActivity;

import java.util.ArrayList;

/**
 * Following feed: live users (flagged by isLive) first, then their videos. A tap opens the live
 * room or the video.
 */
public class HomeFocusAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<User> mList = new ArrayList<>();

    public HomeFocusAdapter(Context context) {
        mContext = context;
    }

    public void changeData(ArrayList<User> list) {
        // The caller's list is kept by reference. Later addData calls append to that same list
        // object.
        mList = list == null ? new ArrayList<User>() : list;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<User> list) {
        // A null page is ignored with no redraw, unlike ContributeAnchorAdapter.addData.
        if (list != null) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_focus, parent, false);
        }
        final User user = getItem(position);
        ImageUtils.displayImage(mContext, user.getImage_url(),
                (ImageView) convertView.findViewById(R.id.iv_cover), R.drawable.ic_video_nor);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(user.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_nick)).setText(user.getNick());
        TextView live = (TextView) convertView.findViewById(R.id.tv_live);
        // The label and the tap target below both come from isLive, so a row marked as living
        // always opens the live room.
        live.setText(user.isLive() ? R.string.living : R.string.replay);
        // A new listener is set on every bind. It captures this row's user, so a recycled view
        // opens the item now shown rather than an earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.isLive()) {
                    LiveClientActivity.actives(mContext, user);
                } else {
                    PlayVideoActivity.actives(mContext, user);
                }
            }
        });
        return convertView;
    }
}
