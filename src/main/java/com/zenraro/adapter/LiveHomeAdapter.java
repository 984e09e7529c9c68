/*
 * Packs video-call entries two per list row. The row count is rounded up, getItem slices out one
 * or two entries, and getView binds each cell and hides the second cell on a short last row. After
 * binding, a final pass hides or shows the text overlays based on the constructor flag and
 * setVisable. Tapping a cell opens that entry's detail screen by uid.
 */
package com.zenraro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.model.VideoCallInfo;
import com.zenraro.tools.ImageUtils;
import com.zenraro.ui.GirlDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class LiveHomeAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts as an empty list, so addData works before setData. setData replaces the reference
     * instead of copying entries into it.
     */
    private ArrayList<VideoCallInfo> mVideoCallInfos = new ArrayList<>();
    /**
     * Flag passed to the constructor. The value 2 hides the text overlays on every row, whatever
     * isVisable says.
     */
    private int index;
    private View headerView;
    /**
     * Changed by setVisable, which does not call notifyDataSetChanged, so rows already on screen
     * keep their overlays until they are bound again.
     */
    private boolean isVisable = true;

    /**
     * Number of entries shown side by side in one row. getCount, getItem and the second-cell check
     * all depend on it.
     */
    private int ITEM_NUMBER = 2;//横向item个数

    public LiveHomeAdapter(Context ct,int flag) {
        mContext = ct;
        index = flag;
    }

    public void addHeadView(View view) {
        headerView = view;
    }

    public void removeHeaderView() {
        headerView = null;
    }

    public void setData(ArrayList<VideoCallInfo> list) {
        this.mVideoCallInfos = list;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<VideoCallInfo> list) {
        this.mVideoCallInfos.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Ceiling division of entries by ITEM_NUMBER. For example, 5 entries give 5 % 2 = 1, so 5
        // / 2 + 1 = 3 rows, while 4 entries give 4 / 2 = 2 rows.
        return mVideoCallInfos.size() % ITEM_NUMBER == 0 ? mVideoCallInfos.size() / ITEM_NUMBER : mVideoCallInfos.size() / ITEM_NUMBER + 1;
    }

    @Override
    public Object getItem(int position) {
        // Builds a new list on every call. With 5 entries, row 2 takes index 4, and index 5 is not
        // less than 5, so the list holds a single entry.
        List<VideoCallInfo> list = new ArrayList<>();
        list.add(mVideoCallInfos.get(position * ITEM_NUMBER));
        if (position * ITEM_NUMBER + 1 < mVideoCallInfos.size())
            list.add(mVideoCallInfos.get(position * ITEM_NUMBER + 1));
        return list;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.live_room_view, null);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Both category labels are disabled on every bind, including recycled rows.
        mViewHolder.tvGirlType.setEnabled(false);
        mViewHolder.tvGirlType2.setEnabled(false);
        List<VideoCallInfo> list = (List<VideoCallInfo>) getItem(position);
        if (list != null && list.size() > 0) {
            final VideoCallInfo info = list.get(0);
            // When the overlays are switched off, the text fields are hidden at the end, after
            // the image, the click listener and the second cell are bound.
            mViewHolder.tvNick.setText(info.getNick());
            mViewHolder.tvNick.setShadowLayer(5,3,3,Color.parseColor("#ff000000"));

            // A null or empty category name hides the tag. Recycled rows need this else branch to
            // clear a tag left over from an earlier binding.
            if(info.getCname()!=null&&!TextUtils.isEmpty(info.getCname())){
                mViewHolder.tvGirlType.setVisibility(View.VISIBLE);
                mViewHolder.tvGirlType.setText(info.getCname());
                // Each bind gets a fresh mutated copy of the original background, so setting this
                // row's color does not recolor the tag in other rows that share the drawable
                // state.
                GradientDrawable myGrad = (GradientDrawable)mViewHolder.tagBg.newDrawable().mutate();
                mViewHolder.tvGirlType.setBackgroundDrawable(myGrad);
                if(!TextUtils.isEmpty(info.getBg_color())){
                    // The color is stored without a leading '#', so "ff6699" becomes "#ff6699".
                    // Color.parseColor throws IllegalArgumentException for text it cannot parse.
                    myGrad.setColor(Color.parseColor("#"+info.getBg_color()));
                }

            }else{
                mViewHolder.tvGirlType.setVisibility(View.GONE);
            }

            // Status 2 shows the busy label, and every other status shows the idle label.
            mViewHolder.tvGirlState.setText(info.getStatus() == 2 ? "繁忙" : "空闲");
            mViewHolder.tvDesc.setText(info.getSignature());
            mViewHolder.tvAge.setText(String.valueOf(info.getAge()));
            // ic_video_nor is passed as the fallback image while the cover loads.
            ImageUtils.displayImage(mContext,info.getImage_url(),mViewHolder.liveImg,R.drawable.ic_video_nor);
            onItemClick(mViewHolder.layout,info);

            // The second cell is bound only when the row holds two entries, which happens on every
            // row except an odd-sized list's last one.
            if (list.size() == ITEM_NUMBER){
                mViewHolder.layout2.setVisibility(View.VISIBLE);
                final VideoCallInfo info2 = list.get(1);

                mViewHolder.tvNick2.setText(info2.getNick());
                mViewHolder.tvNick2.setShadowLayer(5,3,3,Color.parseColor("#ff000000"));

                if(info2.getCname()!=null&&!TextUtils.isEmpty(info2.getCname())){
                    mViewHolder.tvGirlType2.setVisibility(View.VISIBLE);
                    mViewHolder.tvGirlType2.setText(info2.getCname());
                    GradientDrawable myGrad = (GradientDrawable)mViewHolder.tagBg2.newDrawable().mutate();
                    mViewHolder.tvGirlType2.setBackgroundDrawable(myGrad);
                    if(!TextUtils.isEmpty(info2.getBg_color())){
                    myGrad.setColor(Color.parseColor("#"+info2.getBg_color()));
                    }

                }else{
                    mViewHolder.tvGirlType2.setVisibility(View.GONE);
                }

                mViewHolder.tvGirlState2.setText(info2.getStatus() == 2 ? "繁忙" : "空闲");
                mViewHolder.tvDesc2.setText(info2.getSignature());
                mViewHolder.tvAge2.setText(String.valueOf(info2.getAge()));
                ImageUtils.displayImage(mContext,info2.getImage_url(),mViewHolder.liveImg2,R.drawable.ic_video_nor);
                onItemClick(mViewHolder.layout2,info2);
            }else{
                // INVISIBLE keeps the empty cell's space in the layout, so the lone first cell
                // keeps the same width as a full row's cells.
                mViewHolder.layout2.setVisibility(View.INVISIBLE);
            }
        }

        // Runs after binding, and overrides the visibility set above for every text field in both
        // cells (index 2, or the overlays switched off).
        if (index == 2 || !isVisable) {
            mViewHolder.tvGirlType.setVisibility(View.GONE);
            mViewHolder.tvGirlType2.setVisibility(View.GONE);
            mViewHolder.tvGirlState.setVisibility(View.GONE);
            mViewHolder.tvGirlState2.setVisibility(View.GONE);
            mViewHolder.tvNick.setVisibility(View.GONE);
            mViewHolder.tvNick2.setVisibility(View.GONE);
            mViewHolder.tvAge.setVisibility(View.GONE);
            mViewHolder.tvAge2.setVisibility(View.GONE);
            mViewHolder.tvDesc.setVisibility(View.GONE);
            mViewHolder.tvDesc2.setVisibility(View.GONE);
        } else {
            // The two category tags are left out here because binding already made them VISIBLE or
            // GONE from the category name.
            mViewHolder.tvGirlState.setVisibility(View.VISIBLE);
            mViewHolder.tvGirlState2.setVisibility(View.VISIBLE);
            mViewHolder.tvNick.setVisibility(View.VISIBLE);
            mViewHolder.tvNick2.setVisibility(View.VISIBLE);
            mViewHolder.tvAge.setVisibility(View.VISIBLE);
            mViewHolder.tvAge2.setVisibility(View.VISIBLE);
            mViewHolder.tvDesc.setVisibility(View.VISIBLE);
            mViewHolder.tvDesc2.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
    /**
     * Replaces the cell's click listener on each bind, so a recycled cell opens the entry it
     * currently shows. The numeric uid is passed as a string.
     */
    private void onItemClick(RelativeLayout layout,final VideoCallInfo videoCallInfo){
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GirlDetailsActivity.actives(mContext,String.valueOf(videoCallInfo.getUid()));
            }
        });
    }

    public void setVisable(boolean visable) {
        isVisable = visable;
    }

    /**
     * Holds the views for both cells of a row. It is created once per inflated view and reused
     * whenever that view is recycled.
     */
    private class ViewHolder {

        private RelativeLayout layout;
        private ImageView liveImg;
        private TextView tvGirlType;
        private TextView tvGirlState;
        private TextView tvDesc;
        private TextView tvNick;
        private TextView tvAge;

        private RelativeLayout layout2;
        private ImageView liveImg2;
        private TextView tvGirlType2;
        private TextView tvGirlState2;
        private TextView tvDesc2;
        private TextView tvNick2;
        private TextView tvAge2;

        private Drawable.ConstantState tagBg;
        private Drawable.ConstantState tagBg2;

        public ViewHolder(View view) {
            layout = (RelativeLayout) view.findViewById(R.id.layout);
            liveImg = (ImageView) view.findViewById(R.id.live_img);
            tvGirlType = (TextView) view.findViewById(R.id.tv_girl_type);
            // Captured when the holder is created, before any mutate, so it stays the layout's
            // original tag background that each bind copies.
            tagBg = tvGirlType.getBackground().getConstantState();
            tvGirlState = (TextView) view.findViewById(R.id.tv_girl_state);
            tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            tvNick = (TextView) view.findViewById(R.id.tv_nick);
            tvAge = (TextView) view.findViewById(R.id.tv_age);

            layout2 = (RelativeLayout) view.findViewById(R.id.layout2);
            liveImg2 = (ImageView) view.findViewById(R.id.live_img2);
            tvGirlType2 = (TextView) view.findViewById(R.id.tv_girl_type2);
            tagBg2 = tvGirlType2.getBackground().getConstantState();
            tvGirlState2 = (TextView) view.findViewById(R.id.tv_girl_state2);
            tvDesc2 = (TextView) view.findViewById(R.id.tv_desc2);
            tvNick2 = (TextView) view.findViewById(R.id.tv_nick2);
            tvAge2 = (TextView) view.findViewById(R.id.tv_age2);
        }
    }
}
