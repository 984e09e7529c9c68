/*
 * Binds a list of AuthType items to rows inflated from item_auth_type, one label per row, and
 * routes taps through the base class's setOnclick hook. Data arrive through setAuthTypes;
 * getItemCount and onBindViewHolder then read the base class's mDatas.
 */
package com.zenraro.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.model.AuthType;

import java.util.List;

/**
 * Verification types to pick from; shows type_name, or name when type_name is null.
 */
public class SelectAuthTypeAdapter extends BaseRecyclerAdapter<AuthType, SelectAuthTypeAdapter.Holder> {

    /**
     * Hands the list to the base class's refreshData; rows are then counted and bound from mDatas.
     */
    public void setAuthTypes(List<AuthType> authTypes) {
        refreshData(authTypes);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so no bind runs before data arrive.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView attaches the row itself, while passing parent
        // still lets the row's layout params apply.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auth_type, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        AuthType type = mDatas.get(position);
        holder.nameTv.setText(type.getType_name() == null ? type.getName() : type.getType_name());
        // The position given is this bind's position.
        setOnclick(holder.itemView, position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView nameTv;

        Holder(View itemView) {
            super(itemView);
            // Looked up once per holder, so each bind reuses the reference instead of searching
            // the row's views.
            nameTv = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
