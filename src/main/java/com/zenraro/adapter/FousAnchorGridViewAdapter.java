/*
 * A grid of user avatars, each with a follow button and a label. Each cell is inflated fresh, and
 * taps on it go to focus(), which follows or unfollows the user through the injected Request.
 * Unfollowing waits for a confirmation dialog. The shared callback writes the returned focus state
 * back into the User, then updates that cell's button and label, so later binds and taps see the
 * new state.
 */
package com.zenraro.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.dialog.GeneralDialogFragment;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.FocusStateResultList;
import com.zenraro.model.FocusState;
import com.zenraro.model.User;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.view.CircleImageView;
import com.zenraro.view.WithFousButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FousAnchorGridViewAdapter extends BaseAdapter {
	/**
	 * Null until changeData is called, so getCount returns 0 and getItem is never reached before
	 * then.
	 */
	private ArrayList<User> mList;
	private Context mContext;
	/**
	 * Sends both the addFollow and cancleFollow calls that cell taps trigger.
	 */
	private Request mRequest;

	public FousAnchorGridViewAdapter(Context context, Request mRequest) {
		this.mContext = context;
		this.mRequest = mRequest;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public User getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void changeData(ArrayList<User> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new view and ignores convertView, so the button and label captured
		// by the listener below always belong to this cell.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_gridview_fous_anchor, null);
		CircleImageView anchorHeadImg = (CircleImageView) view
				.findViewById(R.id.iv_anchor_head);
		final WithFousButton withFousButton = (WithFousButton) view
				.findViewById(R.id.with_fous_bt);
		final TextView fousStateTv = (TextView) view
				.findViewById(R.id.tv_fous_flag);
		final User info = getItem(position);
		ImageLoader.getInstance().displayImage(info.getHead_image_url(),
				anchorHeadImg, ImageUtils.getAvatarOptions());
		// Focus states 1 and 4 count as followed and show the followed label, while any other
		// value, including one toInt cannot parse, shows the plain follow label.
		int status = StringUtils.toInt(info.getFocus_state());
		withFousButton.changeState(status);
		fousStateTv.setText(status == 1 || status == 4 ? "已关注" : "关注");
		// The tap target is the cell's container, not the button itself.
		view.findViewById(R.id.ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				focus(withFousButton,fousStateTv, info, mRequest);

			}
		});
		return view;
	}

	/**
	 * Does nothing when no user is logged in. Otherwise it picks unfollow or follow from the focus
	 * state stored on the User.
	 */
	private void focus(final WithFousButton v, final TextView fousTv,final User info, final Request request) {
		final User mLoginUser =Controller.getInstance(mContext).getUser();
		if (mLoginUser != null) {
			ResultCallback<FocusStateResultList> focusCallback = new ResultCallback<FocusStateResultList>() {

				@Override
				public void onCallback(FocusStateResultList result) {
					if (result.isSuccess()) {
						FocusState focusState = result.getResult_data();
						
							int focus_state = StringUtils.toInt(focusState
								.getFocus_state());
						// Storing the server's state on the User keeps the next tap in step: if
						// the server returns 1, the next tap opens the unfollow dialog instead of
						// sending another follow.
						info.setFocus_state(String.valueOf(focus_state));
						v.changeState(focus_state);
						if(focus_state == 1 || focus_state == 4){
							
							fousTv.setText("已关注");
						}else{
							fousTv.setText("关注");
						}
					}
				}
			};
			int status = StringUtils.toInt(info.getFocus_state());
			// For states 1 and 4, cancleFollow is sent only from the dialog's confirm button, so
			// cancelling the dialog leaves the state unchanged. Any other state sends addFollow at
			// once.
			if (status == 1 || status == 4) {
			    GeneralDialogFragment create = 	new GeneralDialogFragment.Builder(
                        mContext)
                .setCancelable(true)
                .setTitle("提示")
                .setContent("确定要取消关注么？")
                .setConfirmListener(
                        new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                request.cancleFollow(info.getUid(),
                                        focusCallback);
                            }
                        }).create();
                Dialog mConfirmDialog = create.createDialog(mContext, v, false); 
                mConfirmDialog.show(); 
			} else {
				request.addFollow(info.getUid(), focusCallback);
			}
		}
	}
}
