/*
 * Lists contacts found by a local search, showing avatar and nick for each. The list is held by
 * reference, and a null list counts as empty.
 */
package com.zenraro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.model.User;
import com.zenraro.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Contacts matching a local search: avatar and nick.
 */
public class LocalContactAdapter extends BaseAdapter {

    private Context mContext;
    private List<User> mList;

    public LocalContactAdapter(Context context, List<User> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Only the reference is swapped. The list redraws after the caller calls notifyDataSetChanged.
     */
    public void setList(List<User> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // The null check covers both the constructor and setList being given null.
        return mList == null ? 0 : mList.size();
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
            // Inflation uses the constructor's context. A row is inflated only when there is no
            // recycled view.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_local_contact, parent, false);
        }
        User user = getItem(position);
        ImageLoader.getInstance().displayImage(user.getHead_image_url(),
                (CircleImageView) convertView.findViewById(R.id.civ_user_head));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(user.getNick());
        return convertView;
    }
}
