package com.zenraro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.model.Tag;
import com.zenraro.ui.TagData;

import java.util.List;

/**
 * Drop-down list of the hobby tags held by TagData; the list is re-read on every count so tags
 * loaded later show up on the next notify.
 */
public class HobbyTagAdapter extends BaseAdapter {

    private Context mContext;

    public HobbyTagAdapter(Context context) {
        mContext = context;
    }

    private List<Tag> tags() {
        return TagData.getInstance(mContext).getHobbyList();
    }

    @Override
    public int getCount() {
        List<Tag> tags = tags();
        return tags == null ? 0 : tags.size();
    }

    @Override
    public Tag getItem(int position) {
        return tags().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hobby_tag, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_tag)).setText(getItem(position).getName());
        return convertView;
    }
}
