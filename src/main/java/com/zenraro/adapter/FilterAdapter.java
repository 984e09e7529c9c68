/*
 * Fills the filter screen's rows, taking each row's title from a string array resource rather than
 * from the FilterTheme items. The items only set how many rows there are. Titles are read once, in
 * the constructor.
 */
package com.zenraro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.model.FilterTheme;

import java.util.List;

/**
 * Rows of the match filter screen; row i is titled by entry i of the filter_themes array.
 */
public class FilterAdapter extends BaseAdapter {

    private Context mContext;
    private List<FilterTheme> mList;
    private String[] mTitles;

    public FilterAdapter(Context context, List<FilterTheme> list) {
        mContext = context;
        mList = list;
        // Titles are loaded once, so a change in configuration is not picked up until a new
        // adapter is created.
        mTitles = context.getResources().getStringArray(R.array.filter_themes);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public FilterTheme getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflation uses the constructor's context, not the parent's.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_filter, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name))
                .setText(mTitles.length == 0 ? "" : mTitles[position % mTitles.length]);
        return convertView;
    }
}
