package com.zenraro.holder;

import android.view.View;

/**
 * Called when a row (or a view inside it) is tapped, with the row position stored at bind time.
 */
public interface MyOnItemClickListener {
    void OnItemClick(View view, int position);
}
