/*
 * Shows a grid of album photos with like counts. setData swaps in a new list and redraws. getView
 * loads each image through ImageUtils into a recycled or newly inflated cell.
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
import com.zenraro.model.GoddessPhoto;
import com.zenraro.tools.ImageUtils;

import java.util.ArrayList;

/**
 * Goddess album grid: photo and like count.
 */
public class GoddessPhotoAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<GoddessPhoto> mList = new ArrayList<>();

    public GoddessPhotoAdapter(Context context) {
        mContext = context;
    }

    public void setData(ArrayList<GoddessPhoto> list) {
        // The caller's list is kept by reference, not copied. A null list becomes an empty one, so
        // getCount never sees null.
        mList = list == null ? new ArrayList<GoddessPhoto>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public GoddessPhoto getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new cell is inflated only when the grid has no recycled one to pass in.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_goddess_photo, parent, false);
        }
        GoddessPhoto photo = getItem(position);
        // Besides the URL and the target view, ImageUtils receives the context and the
        // ic_video_nor drawable id.
        ImageUtils.displayImage(mContext, photo.getImage_url(),
                (ImageView) convertView.findViewById(R.id.iv_photo), R.drawable.ic_video_nor);
        ((TextView) convertView.findViewById(R.id.tv_up_count)).setText(photo.getUp_count());
        return convertView;
    }
}
