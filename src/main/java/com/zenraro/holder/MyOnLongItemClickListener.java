package com.zenraro.holder;

import android.view.View;

/**
 * Called on a long press of a row; returns whether the long press was consumed.
 */
public interface MyOnLongItemClickListener {
    boolean OnLongItemClick(View view, int position);
}
