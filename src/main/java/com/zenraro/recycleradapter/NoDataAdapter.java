/*
 * Shows one placeholder row whose text depends on a reason code; it has no data list, and
 * setNoDataReason changes the text and redraws.
 */
package com.zenraro.recycleradapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenraro.R;
import com.zenraro.holder.NoDataHolder;

public class NoDataAdapter extends BaseRecyclerAdapter<Integer, RecyclerView.ViewHolder>
{

    public final static int REASON_NO_DATA = 0;

    public final static int REASON_NO_NETWORK = 1;

    private int mNoDataReason;

    private Context mContext;

    public NoDataAdapter(Context context, int reason)
    {

        super();
        mNoDataReason = reason;
        mContext = context;
    }

    public void setNoDataReason(int reason)
    {

        mNoDataReason = reason;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {

        NoDataHolder holder = (NoDataHolder) viewHolder;
        // The literals match REASON_NO_NETWORK (1) and REASON_NO_DATA (0); any other code shows
        // empty text.
        if (mNoDataReason == 1)
        {
            holder.tvNoData.setText("网络不给力, 再刷新一下吧");
        }
        else if (mNoDataReason == 0)
        {
            holder.tvNoData.setText("暂时还没有收到消息哟~");
        }
        else
        {
            holder.tvNoData.setText("");
        }
    }

    @Override
    public int getItemCount()
    {

        // Exactly one row, whatever the reason.
        return 1;
    }

    @Override
    public NoDataHolder onCreateViewHolder(ViewGroup parent, int type)
    {

        // Inflated with a null parent, and every holder is built from item_no_data.
        View view = View.inflate(parent.getContext(), R.layout.item_no_data, null);
        NoDataHolder holder = new NoDataHolder(view);
        return holder;
    }

}
