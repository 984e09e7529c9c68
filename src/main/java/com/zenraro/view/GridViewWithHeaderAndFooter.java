package com.zenraro.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that can show full-width header views above its items and footer views below them.
 * Each header/footer takes a whole row (its first cell stretched to the grid's width, the other
 * cells empty). Item clicks report positions in the caller's adapter; header/footer rows are not
 * clickable.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final List<FrameLayout> mHeaders = new ArrayList<FrameLayout>();
    private final List<FrameLayout> mFooters = new ArrayList<FrameLayout>();
    /** No initializer: GridView's constructor sets it (from numColumns) before field initializers run. */
    private int mRequestedColumns;
    private HeaderFooterAdapter mWrapper;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        mHeaders.add(wrap(v));
        changed();
    }

    public void addFooterView(View v) {
        mFooters.add(wrap(v));
        changed();
    }

    @Override
    public void setNumColumns(int numColumns) {
        mRequestedColumns = numColumns;
        super.setNumColumns(numColumns);
        changed();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mWrapper != null) {
            mWrapper.release();
        }
        mWrapper = adapter == null ? null : new HeaderFooterAdapter(adapter);
        super.setAdapter(mWrapper);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int inner = position - mHeaders.size() * columns();
                if (mWrapper != null && inner >= 0 && inner < mWrapper.inner.getCount()) {
                    listener.onItemClick(parent, view, inner, id);
                }
            }
        });
    }

    private int columns() {
        int n = getNumColumns();
        return Math.max(1, n > 0 ? n : mRequestedColumns);
    }

    private void changed() {
        if (mWrapper != null) {
            mWrapper.notifyDataSetChanged();
        }
    }

    private FrameLayout wrap(View v) {
        FrameLayout holder = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Stretch the first cell of the row over the whole grid width.
                int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                        - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                        - GridViewWithHeaderAndFooter.this.getPaddingRight();
                if (width > 0) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        holder.addView(v);
        return holder;
    }

    private class HeaderFooterAdapter extends BaseAdapter {
        final ListAdapter inner;
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderFooterAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(mObserver);
        }

        void release() {
            inner.unregisterDataSetObserver(mObserver);
        }

        /** Item cells, padded to a full row when footers follow. */
        private int innerCells() {
            int n = inner.getCount();
            int cols = columns();
            return mFooters.isEmpty() || n % cols == 0 ? n : n + cols - n % cols;
        }

        @Override
        public int getCount() {
            return (mHeaders.size() + mFooters.size()) * columns() + innerCells();
        }

        @Override
        public Object getItem(int position) {
            int i = position - mHeaders.size() * columns();
            return i >= 0 && i < inner.getCount() ? inner.getItem(i) : null;
        }

        @Override
        public long getItemId(int position) {
            int i = position - mHeaders.size() * columns();
            return i >= 0 && i < inner.getCount() ? inner.getItemId(i) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int i = position - mHeaders.size() * columns();
            return i >= 0 && i < inner.getCount() && inner.isEnabled(i);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int i = position - mHeaders.size() * columns();
            if (i >= 0 && i < inner.getCount()) {
                return inner.getItemViewType(i);
            }
            // Header/footer rows and blank cells are never recycled into item rows.
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cols = columns();
            int headerCells = mHeaders.size() * cols;
            if (position >= headerCells && position < headerCells + inner.getCount()) {
                return inner.getView(position - headerCells, convertView, parent);
            }
            FrameLayout full = null;
            if (position < headerCells) {
                full = position % cols == 0 ? mHeaders.get(position / cols) : null;
            } else if (position >= headerCells + innerCells()) {
                int f = position - headerCells - innerCells();
                full = f % cols == 0 ? mFooters.get(f / cols) : null;
            }
            if (full == null) {
                View blank = new View(parent.getContext());
                blank.setVisibility(View.INVISIBLE);
                return blank;
            }
            if (full.getParent() instanceof ViewGroup && full.getParent() != parent) {
                ((ViewGroup) full.getParent()).removeView(full);
            }
            return full;
        }
    }
}
