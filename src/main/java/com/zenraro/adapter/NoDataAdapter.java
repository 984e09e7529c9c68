/*
 * Shows one disabled row whose text comes from the reason given at construction: the network hint
 * for REASON_NO_NETWORK and the no-data text for any other value, 0 included.
 */
package com.zenraro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenraro.R;

/**
 * One placeholder cell for an empty grid or list: reason 0 no data, 1 no network.
 */
public class NoDataAdapter extends BaseAdapter {

    public static final int REASON_NO_DATA = 0;
    public static final int REASON_NO_NETWORK = 1;

    private Context mContext;
    private int mReason;

    public NoDataAdapter(Context context, int reason) {
        mContext = context;
        mReason = reason;
    }

    @Override
    public int getCount() {
        // There is always exactly one row, so the list shows the placeholder even though there is
        // nothing to list.
        return 1;
    }

    @Override
    public Integer getItem(int position) {
        // The item at any position is the reason code itself.
        return mReason;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false keeps the placeholder row from being clicked or selected.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against the parent without attaching it gives the row the parent's layout
            // params. Recycled rows skip this step.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_no_data, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_no_data)).setText(
                mReason == REASON_NO_NETWORK ? R.string.hint_inactive_network : R.string.no_data);
        return convertView;
    }
}
