package com.zenraro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.FocusStateResultList;
import com.zenraro.model.FocusState;
import com.zenraro.model.User;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.ui.GirlDetailsActivity;
import com.zenraro.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Search results with a follow toggle per row. selectPos and selectUid allow only one follow
 * request at a time, and they tie the shared callback's answer to the row that sent it.
 */
public class HomeSearchAdapter extends BaseAdapter {
	
	/**
	 * Null until changeData is called. addData appends to this list, so changeData must have set a
	 * list before addData is used.
	 */
	public ArrayList<User> mList;
	
	/**
	 * -1 means no follow request is pending. A toggle tap sets it, and focusCallback always resets
	 * it once a response arrives.
	 */
	private int selectPos=-1;

	/** Uid of the user whose follow request is in flight. */
	private String selectUid;

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public User getItem(int position) {
		return mList.get(position);
	}
	
	public void changeData(ArrayList<User> list){
		this.mList = list;
		notifyDataSetChanged();
		
	}
	public void addData(ArrayList<User> list){
		this.mList.addAll(list);
		notifyDataSetChanged();
		
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    final ViewHolder holder;
        // Recycled rows reuse their ViewHolder, so every field below must be set again on each
        // bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_home_search, null);
            holder.iconCiv = (CircleImageView) convertView
                    .findViewById(R.id.civ_user_head);
            holder.nickTv  = (TextView)convertView
                    .findViewById(R.id.tv_name);
            holder.mSignTv = (TextView) convertView
                    .findViewById(R.id.tv_signature);
            holder.mSexIv = (ImageView) convertView
                    .findViewById(R.id.iv_sex);
            holder.tv_zb_statu = (TextView) convertView
                    .findViewById(R.id.tv_money);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final User user = getItem(position);
        int state = StringUtils.toInt(user.getFocus_state());
        // States 1 and 4 select the button and show the followed label. Every other state clears
        // the selection, which matters because the row may be recycled.
        if(state == 1 || state == 4){
            holder.tv_zb_statu.setSelected(true);
            holder.tv_zb_statu.setText("已关注");
        }else{
            holder.tv_zb_statu.setSelected(false);
            holder.tv_zb_statu.setText("+关注");
        }
        // The login user comes from the static context in FeedbackAPI. The row whose uid matches
        // the logged-in user gets no follow button.
        User login = Controller.getInstance(FeedbackAPI.mContext).getUser();
        if(user.getUid().equals(login.getUid())){
            holder.tv_zb_statu.setVisibility(View.GONE);
        }else{
            // a recycled row may have hidden the button for the logged-in user
            holder.tv_zb_statu.setVisibility(View.VISIBLE);
            holder.tv_zb_statu.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                   // Taps are ignored while a request is pending. For example, tapping two rows
                   // quickly sends only the first row's request.
                   if(selectPos==-1){
                       selectPos=position;
                       selectUid=user.getUid();
                       followUser(user.getUid());
                   }
                }
            });
        }
        
        // Tapping anywhere else on the row opens the detail screen for that user's uid.
        convertView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GirlDetailsActivity.actives(v.getContext(), user.getUid());
            }
        });
        // Sex "1" shows the male icon, and any other value, including null, shows the female one.
        if("1".equals(user.getSex())){
            holder.mSexIv.setImageResource(R.drawable.sex_man_1);
        }else{
            holder.mSexIv.setImageResource(R.drawable.sex_women_1);
        }
        holder.nickTv.setText(user.getNick());
        holder.mSignTv.setText(user.getSignature());
        ImageLoader.getInstance().displayImage(user.getHead_image_url(),holder.iconCiv);
		return convertView;
	}
	private void followUser(String mUid ){
	    // The current focus state of the selected row decides the call: states 1 and 4 send
	    // cancleFollow, any other state sends addFollow.
	    User user = getItem(selectPos);
	    if(user!=null){
	        int state = StringUtils.toInt(user.getFocus_state());
	        if(state == 1 || state == 4){
	            Request.getInstance(FeedbackAPI.mContext).cancleFollow(mUid, focusCallback);
            }else{
                Request.getInstance(FeedbackAPI.mContext).addFollow(mUid, focusCallback);
            }
	    }
	}
	/**
	 * Shared by every row's request. It applies the result to whichever row selectPos names at the
	 * time the response arrives.
	 */
	ResultCallback<FocusStateResultList> focusCallback = new ResultCallback<FocusStateResultList>() {

        @Override
        public void onCallback(FocusStateResultList result) {
            if (result.isSuccess()) {
                try{
                    FocusState focusState = result.getResult_data();
                    String focus_state = focusState.getFocus_state();
                    if(selectPos>-1){
                        User user = getItem(selectPos);
                        // The uid check skips the update when the list was replaced by changeData
                        // while the request was pending, so that position now holds another user.
                        if(user!=null && user.getUid().equals(selectUid)){
                           user.setFocus_state(focus_state);
                           notifyDataSetChanged();
                        }
                    }
                }catch(Exception e){
                }
            }else{
                // A failed request shows the server's message in a long toast, and the row keeps
                // its old state.
                ToastUtil.showToast(FeedbackAPI.mContext, result.getMsg(FeedbackAPI.mContext), Toast.LENGTH_LONG);
            }
            // Runs after both success and failure, which lets the next toggle tap go through.
            selectPos=-1;
        }
    };

	static class ViewHolder {
        private CircleImageView iconCiv;
        private TextView nickTv,mSignTv,tv_zb_statu;
        private ImageView mSexIv;
    }
}
