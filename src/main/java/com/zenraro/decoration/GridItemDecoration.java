/*
 * Reserves mSize pixels to the right of and below each cell through getItemOffsets, then paints
 * the divider into those gaps in onDraw. Both methods decide the last column and last row with the
 * same formula, so the paint lands exactly in the reserved space. With any layout manager other
 * than GridLayoutManager the span count is 1, so every item is in the last column and only
 * horizontal dividers appear.
 */
package com.zenraro.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid divider for a GridLayoutManager list: the drawable (its intrinsic width and height, at
 * least 1 px) is drawn to the right of every cell but the last column and below every cell but
 * the last row.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final int mSize;

    public GridItemDecoration(Context context, Drawable divider) {
        mDivider = divider;
        // A drawable with no intrinsic size, such as a ColorDrawable (both dimensions -1), still
        // gives a 1 px divider.
        mSize = Math.max(1, Math.max(divider.getIntrinsicWidth(), divider.getIntrinsicHeight()));
    }

    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Any other layout manager is treated as a single column.
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spans = spanCount(parent);
        int count = state.getItemCount();
        // The formula counts every item as one span wide. With spans 3, position 5 gives 5 % 3 =
        // 2, so it is in the last column.
        boolean lastColumn = position % spans == spans - 1;
        // The last row holds the leftover items, or a full row when the count divides evenly. With
        // 7 items and 3 spans, 7 % 3 = 1, so only position 6 qualifies. With 6 items, positions 3
        // to 5 qualify.
        boolean lastRow = position >= count - (count % spans == 0 ? spans : count % spans);
        // Left and top stay 0, so the space lies only between cells and never on the outer right
        // or bottom edge.
        outRect.set(0, 0, lastColumn ? 0 : mSize, lastRow ? 0 : mSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = parent.getChildAdapterPosition(child);
            // Span count and item count are read again for each child, giving the same answer as
            // getItemOffsets.
            int spans = spanCount(parent);
            int count = state.getItemCount();
            boolean lastColumn = position % spans == spans - 1;
            boolean lastRow = position >= count - (count % spans == 0 ? spans : count % spans);
            // Margins are added so the divider starts just past the child's margin box, where the
            // reserved offset begins.
            int right = child.getRight() + lp.rightMargin;
            int bottom = child.getBottom() + lp.bottomMargin;
            // Below the cell, including the corner under its right divider.
            if (!lastRow) {
                // The horizontal bar extends mSize past the right edge to fill the corner where
                // the two gaps cross. In the last column there is no right gap, so it stops at the
                // edge.
                mDivider.setBounds(child.getLeft() - lp.leftMargin, bottom, right + (lastColumn ? 0 : mSize), bottom + mSize);
                mDivider.draw(c);
            }
            // Right of the cell.
            if (!lastColumn) {
                mDivider.setBounds(right, child.getTop() - lp.topMargin, right + mSize, bottom);
                mDivider.draw(c);
            }
        }
    }
}
