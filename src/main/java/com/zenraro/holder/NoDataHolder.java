package com.zenraro.holder;

import android.view.View;
import android.widget.TextView;

import com.zenraro.R;

/**
 * The single row shown when a list has nothing to display; tvNoData says why.
 */
public class NoDataHolder extends BaseViewHolder {
    public final TextView tvNoData;

    public NoDataHolder(View itemView) {
        super(itemView);
        tvNoData = (TextView) itemView.findViewById(R.id.tv_no_data);
    }
}
