/*
 * Lists friends with a first-letter header above each letter group, plus a footer row that shows
 * the friend count. The footer sits at the position equal to the list size. Sections are the
 * character codes of each user's first letter. A user gets a header only when it is the first user
 * in the list with that letter. The no-argument refreshData just redraws after the caller has
 * changed the shared list.
 */
package com.zenraro.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.holder.FriendHolder;
import com.zenraro.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 好友Adapter
 * 
 * 
 */
public class FriendAdapter extends BaseRecyclerAdapter<User, RecyclerView.ViewHolder> implements
    SectionIndexer
{

    // 底部
    private static final int TYPE_FOOTER = 1;

    /**
     * getItemViewType returns these values, and onCreateViewHolder uses them to choose a layout;
     * any other value leaves the holder null.
     */
    private static final int TYPE_NORMAL = 0;

    public FriendAdapter(List<User> datas)
    {

        super(datas);
    }

    public void refreshData()
    {

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {

        if (holder instanceof FriendHolder)
        {
            FriendHolder friendHolder = (FriendHolder) holder;
            setOnclick(friendHolder.main_item, position);
            setOnLongClick(friendHolder.main_item, position);

            User user = mDatas.get(position);
            ImageLoader.getInstance()
                .displayImage(user.getHead_image_url(), friendHolder.headCiv);
            friendHolder.nameTv.setText(user.getNick());
            // The section is a character code, such as 65 for "A". getPositionForSection scans for
            // the first user with that letter, so groups show one header each only when the list
            // is ordered by first letter.
            int section = getSectionForPosition(position);

            if (position == getPositionForSection(section))
            {
                friendHolder.tvLetter.setVisibility(View.VISIBLE);
                friendHolder.tvLetter.setText(user.getFirstLetter());
            }
            else
            {
                friendHolder.tvLetter.setVisibility(View.GONE);
            }
        }
        else
        {
            // Any holder that is not a FriendHolder is taken to be the footer.
            FooterHolder footerHolder = (FooterHolder) holder;
            footerHolder.tvNum.setText("已有" + mDatas.size() + "位好友");
        }
    }

    @Override
    public int getItemCount()
    {

        // Adds one row for the footer; a null list gives no rows at all, so no footer either.
        return mDatas == null ? 0 : mDatas.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type)
    {

        RecyclerView.ViewHolder holder = null;
        switch (type)
        {
            case TYPE_NORMAL:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_v2,
                    parent, false);
                holder = new FriendHolder(view);
                break;
            case TYPE_FOOTER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer_contacts,
                    parent, false);
                holder = new FooterHolder(view);
                break;

            default:
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position)
    {

        // With 10 friends, positions 0 to 9 are friends and position 10 is the footer.
        return (position == mDatas.size()) ? TYPE_FOOTER : TYPE_NORMAL;
    }

    private class FooterHolder extends RecyclerView.ViewHolder
    {

        public TextView tvNum;

        public FooterHolder(View itemView)
        {

            super(itemView);
            tvNum = (TextView) itemView.findViewById(R.id.tv_friend_num);
        }
    }

    @Override
    public Object[] getSections()
    {

        // No section objects are returned; sections are handled directly as character codes.
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int section)
    {

        // A linear scan on every bind; getFirstLetter must be non-empty for charAt(0). Returns -1
        // when no user starts with that character.
        for (int i = 0, size = mDatas.size(); i < size; i++)
        {
            char firstChar = mDatas.get(i).getFirstLetter().charAt(0);
            if (section == firstChar)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据列表的当前位置获取分类的首字母
     */
    @Override
    public int getSectionForPosition(int position)
    {

        return mDatas.get(position).getFirstLetter().charAt(0);
    }
}
