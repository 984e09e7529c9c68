/*
 * Binds messages in two modes that share one row layout, with a flag deciding which fields and
 * behaviours are active. In overview mode each row shows its type's icon and opens
 * MessageListActivity for that type. In list mode the icon is hidden and rows are not clickable.
 * Switching the flag with isMessageList redraws every visible row.
 */
package com.zenraro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.tools.DateUtil;
import com.zenraro.tools.StringUtils;
import com.zenraro.model.Message;
import com.zenraro.ui.MessageListActivity;

import java.util.ArrayList;

/**
 * Two uses: the message type overview (icon, title, latest content; a tap opens that type's list)
 * and, after isMessageList(true), the messages of one type (title, content, time).
 */
public class MyMessageAdapter extends BaseAdapter {

    private ArrayList<Message> mList = new ArrayList<>();
    /**
     * False means overview mode, which is the state of a new adapter.
     */
    private boolean mIsMessageList;

    public void isMessageList(boolean isMessageList) {
        mIsMessageList = isMessageList;
        notifyDataSetChanged();
    }

    public void changeData(ArrayList<Message> list) {
        // The caller's list is kept by reference. A null list becomes an empty one.
        mList = list == null ? new ArrayList<Message>() : list;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<Message> list) {
        // A null page is ignored with no redraw.
        if (list != null) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Message getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_message, parent, false);
        }
        final Message msg = getItem(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        // A res of 0 means no icon resource. Such a row hides its icon even in overview mode.
        if (!mIsMessageList && msg.getRes() != 0) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(msg.getRes());
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(msg.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(msg.getContent());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(DateUtil.formatDate(StringUtils.toLong(msg.getAdd_time()), "yyyy-MM-dd HH:mm"));
        // The unread dot shows only when status is exactly "0". A null or any other status hides
        // it.
        convertView.findViewById(R.id.iv_unread).setVisibility("0".equals(msg.getStatus()) ? View.VISIBLE : View.GONE);
        if (mIsMessageList) {
            // View.setOnClickListener marks a view clickable even when the listener is null.
            // setClickable(false) therefore has to come after it, so a row recycled from overview
            // mode stops taking taps.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        } else {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's msg_type selects which list the new screen opens.
                    MessageListActivity.actives(v.getContext(), msg.getMsg_type());
                }
            });
        }
        return convertView;
    }
}
