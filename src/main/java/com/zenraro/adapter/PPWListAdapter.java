/*
 * Binds each map of the list to one TextView row. The text comes from the "text" value, and the
 * row is drawn selected when the "check" value reads "1". A null list shows no rows.
 */
package com.zenraro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenraro.R;

import java.util.HashMap;
import java.util.List;

/**
 * Choice list of a drop-down: each map gives "text", and "check" = "1" marks the current choice.
 */
public class PPWListAdapter extends BaseAdapter {

    private Context mContext;
    private List<HashMap<String, Object>> mList;

    public PPWListAdapter(Context context, List<HashMap<String, Object>> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ppw_list, parent, false);
        }
        HashMap<String, Object> map = getItem(position);
        TextView tv = (TextView) convertView.findViewById(R.id.tv_text);
        // String.valueOf turns a missing "text" key into the word "null" instead of throwing.
        tv.setText(String.valueOf(map.get("text")));
        // Comparing text lets both the String "1" and the Integer 1 mark a row as checked. A
        // missing key gives "null", which leaves the row unselected. The state is set on every
        // bind, so a recycled row never keeps the previous row's mark.
        tv.setSelected("1".equals(String.valueOf(map.get("check"))));
        return convertView;
    }
}
