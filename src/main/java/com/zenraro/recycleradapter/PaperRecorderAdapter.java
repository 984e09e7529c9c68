/*
 * Binds PaperRecorder rows into item_paper_recorder views: the amount text, a formatted time, and
 * a status label chosen from the status code. The row view goes to setOnclick with its position,
 * so taps are reported through the base adapter.
 */
package com.zenraro.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.model.PaperRecorder;
import com.zenraro.tools.StringUtils;

import java.util.List;

/**
 * Red packet claim records: amount, time and status; a tap opens the record.
 */
public class PaperRecorderAdapter extends BaseRecyclerAdapter<PaperRecorder, PaperRecorderAdapter.Holder> {

    public PaperRecorderAdapter(List<PaperRecorder> datas) {
        super(datas);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paper_recorder, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PaperRecorder recorder = mDatas.get(position);
        holder.moneyTv.setText(recorder.change_money);
        // A value of 0 is shown as empty text instead of being formatted as the epoch.
        long time = StringUtils.toLong(recorder.add_time);
        holder.timeTv.setText(time == 0 ? "" : DateFormat.format("yyyy-MM-dd HH:mm",
                time <= Integer.MAX_VALUE ? time * 1000 : time));
        // Calling equals on the literal keeps a null status from failing; unknown codes, such as
        // 3, show no text.
        if ("1".equals(recorder.status)) {
            holder.statusTv.setText(R.string.resolving);
        } else if ("2".equals(recorder.status)) {
            holder.statusTv.setText(R.string.pay_succeed);
        } else if ("4".equals(recorder.status)) {
            holder.statusTv.setText(R.string.pay_failed);
        } else {
            holder.statusTv.setText("");
        }
        setOnclick(holder.itemView, position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView moneyTv;
        final TextView timeTv;
        final TextView statusTv;

        Holder(View itemView) {
            super(itemView);
            moneyTv = (TextView) itemView.findViewById(R.id.tv_money);
            timeTv = (TextView) itemView.findViewById(R.id.tv_time);
            statusTv = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }
}
