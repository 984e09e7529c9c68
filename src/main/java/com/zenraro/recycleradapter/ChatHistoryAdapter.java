/*
 * Binds chat-history rows: avatar, nick, content, sex icon, unread-count badge, formatted time and
 * sender nick, with click and long-click positions registered through the base class.
 */
package com.zenraro.recycleradapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenraro.R;
import com.zenraro.holder.ChatHistoryHolder;
import com.zenraro.model.ChatHistory;
import com.zenraro.tools.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 私信Adapter
 * 
 * 
 */
public class ChatHistoryAdapter extends BaseRecyclerAdapter<ChatHistory, ChatHistoryHolder>
{

    public ChatHistoryAdapter(List<ChatHistory> datas)
    {

        super(datas);
    }

    @Override
    public void onBindViewHolder(ChatHistoryHolder holder, int position)
    {

        setOnclick(holder.itemView, position);
        setOnLongClick(holder.itemView, position);
        ChatHistory history = mDatas.get(position);
        ImageLoader.getInstance().displayImage(history.headUrl, holder.headCiv);
        holder.nameTv.setText(history.nick);
        holder.contentTv.setText(history.content);

        // Only the string "1" selects the male icon; any other value, null included, selects the
        // female one.
        holder.sexIv.setImageResource("1".equals(history.sex) ? R.drawable.sex_man_1
            : R.drawable.sex_women_1);

        // Counts above 99 are capped, so 150 shows "99+" and 5 shows "5"; zero or less hides the
        // badge with INVISIBLE, so it keeps its space in the row.
        String newchatnumber = history.num + "";
        if (history.num > 0)
        {
            holder.numTv.setVisibility(View.VISIBLE);
            if (history.num > 99)
            {
                newchatnumber = "99+";
            }
            holder.numTv.setText(newchatnumber);
        }
        else
        {
            holder.numTv.setVisibility(View.INVISIBLE);
        }
        // curTime is unboxed with longValue(), so every history entry needs a non-null time.
        holder.timeTv.setText(StringUtils.getDateString(history.curTime.longValue()));

        holder.sendNameTv.setText(history.sendNick + " :");
    }

    @Override
    public int getItemCount()
    {

        // A null list shows no rows instead of failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public ChatHistoryHolder onCreateViewHolder(ViewGroup parent, int type)
    {

        final View view = LayoutInflater.from(parent.getContext()).inflate(
            R.layout.item_chat_history, parent, false);
        ChatHistoryHolder holder = new ChatHistoryHolder(view);
        return holder;
    }

}
