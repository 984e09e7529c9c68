/*
 * Holds a list of items and sends clicks and long clicks on item views back to registered
 * listeners, together with the item's position. Subclasses call setOnclick or setOnLongClick while
 * binding a row. Each call stores the position as a view tag and makes the adapter itself the
 * view's listener. onClick and onLongClick read that tag back and pass it to the listener.
 * refreshData swaps the list and redraws every row.
 */
package com.zenraro.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenraro.R;
import com.zenraro.holder.MyOnItemClickListener;
import com.zenraro.holder.MyOnLongItemClickListener;

import java.util.List;

/**
 * RecyclerView 基类
 * 
 */
public abstract class BaseRecyclerAdapter<D, VH extends RecyclerView.ViewHolder> extends
    RecyclerView.Adapter<VH> implements
    View.OnClickListener, View.OnLongClickListener
{

    protected List<D> mDatas;

    private MyOnItemClickListener mLlistener;

    private MyOnLongItemClickListener mLongLlistener;

    public BaseRecyclerAdapter(List<D> datas)
    {

        mDatas = datas;
    }

    public BaseRecyclerAdapter()
    {

        super();
    }

    public void setOnclick(View view, int position)
    {

        // Each kind of click has its own tag key, so both positions can sit on one view; onClick
        // casts this tag, so a view must pass through setOnclick before it can be clicked.
        view.setTag(R.id.item_click, position);
        view.setOnClickListener(this);
    }

    public void setOnLongClick(View view, int position)
    {

        view.setTag(R.id.item_long_click, position);
        view.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v)
    {

        int position = (Integer) v.getTag(R.id.item_click);
        if (mLlistener != null)
        {
            mLlistener.OnItemClick(v, position);
        }
    }

    @Override
    public boolean onLongClick(View v)
    {

        int position = (Integer) v.getTag(R.id.item_long_click);
        // The default of true consumes the long press even when no listener is set, so no ordinary
        // click follows it.
        boolean result = true;
        if (mLongLlistener != null)
        {
            result = mLongLlistener.OnLongItemClick(v, position);
        }
        return result;
    }

    public void setOnItemClickListener(MyOnItemClickListener listerner)
    {

        mLlistener = listerner;
    }

    public void setOnItemLongClickListener(MyOnLongItemClickListener longLlistener)
    {

        mLongLlistener = longLlistener;
    }

    public void refreshData(List<D> datas)
    {

        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public abstract void onBindViewHolder(VH holder, int position);

    @Override
    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

}
