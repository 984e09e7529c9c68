/*
 * Callback invoked with a clicked View and an int postion value.
 */
package com.zenraro.event;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int postion);
}
