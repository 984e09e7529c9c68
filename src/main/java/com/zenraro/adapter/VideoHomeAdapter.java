/*
 * Holds a list of AnchorVideoInfo that setData replaces and addData extends, each call redrawing
 * the grid. getView binds the cover, title and nick of each item into an item_home_video cell.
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
import com.zenraro.model.AnchorVideoInfo;
import com.zenraro.tools.ImageUtils;

import java.util.ArrayList;

/**
 * Grid of anchor videos on the show tab: cover, title and nick.
 */
public class VideoHomeAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * mList starts empty, and setData swaps a null list for an empty one, so mList is never null
     * and getCount needs no check.
     */
    private ArrayList<AnchorVideoInfo> mList = new ArrayList<>();

    public VideoHomeAdapter(Context context) {
        mContext = context;
    }

    public void setData(ArrayList<AnchorVideoInfo> list) {
        // The given list is kept, not copied, so a later addData appends into the caller's own
        // list.
        mList = list == null ? new ArrayList<AnchorVideoInfo>() : list;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<AnchorVideoInfo> list) {
        // A null page adds nothing and triggers no redraw. An empty list still notifies.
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
    public AnchorVideoInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_video, parent, false);
        }
        AnchorVideoInfo info = getItem(position);
        // Every field is rebound on each call, so a recycled cell never shows the previous item's
        // cover or text.
        ImageUtils.displayImage(mContext, info.getImage_url(),
                (ImageView) convertView.findViewById(R.id.iv_cover), R.drawable.ic_video_nor);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(info.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_nick)).setText(info.getNick());
        return convertView;
    }
}
