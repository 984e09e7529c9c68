/*
 * Binds each Tag to one TextView row, with the tag's name as the text and isChoosen as the view's
 * selected state. The list is kept, not copied, so a caller can change a tag's choice and call
 * notifyDataSetChanged to redraw it.
 */
package com.zenraro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.model.Tag;

import java.util.List;

/**
 * Tag grid; a chosen tag is drawn selected.
 */
public class TagAdapter extends BaseAdapter {

    private Context mContext;
    private List<Tag> mList;

    public TagAdapter(Context context, List<Tag> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Tag getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tag, parent, false);
        }
        Tag tag = getItem(position);
        TextView tv = (TextView) convertView.findViewById(R.id.tv_tag);
        tv.setText(tag.getName());
        // The selected state is set on every bind, so a recycled row never keeps the previous
        // tag's state.
        tv.setSelected(tag.isChoosen());
        return convertView;
    }
}
