/*
 * Shows the signed-in user's profile header and sends taps on its entries to other screens. The
 * header has the avatar, a blurred copy of it as background, the nickname with a sex icon, ID,
 * signature, and fan and following counts. The root view is inflated and filled once, from the
 * user held by Controller. Each time the fragment is shown, getUserDetailInfo fetches fresh
 * details and stores them in DamiTVAPP and Controller. initData then redraws the header from
 * Controller.
 */
package com.zenraro.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenraro.Controller;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.dialog.GeneralDialogFragment;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.UserResult;
import com.zenraro.model.User;
import com.zenraro.tools.FastBlurUtil;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.ui.CloudVideoActivity;
import com.zenraro.ui.EditMyInfoActivity;
import com.zenraro.ui.FeedbackActivity;
import com.zenraro.ui.GoddessAlbumActivity;
import com.zenraro.ui.MyMessageActivity;
import com.zenraro.ui.RechargeActivity;
import com.zenraro.ui.SettingActivity;
import com.zenraro.ui.UserFocusOrFansListActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class MyInfoFragment extends BaseFragment {
	private View mRootView;
	private RelativeLayout mRlMyinfo;
	private TextView mIvBianji;
	private ImageView mUserIcon;
	private TextView mTvNick;
	private TextView mMyId;
	private TextView mTvSignature;
	private TextView mTvFans;
	private TextView mTvGuanzhu;
	private TextView mTvMyWallet;
	private TextView mTvMyVideo;
	private TextView mTvFeedBack;
	private TextView mTvSetting;
	private TextView mTvMessage;
	private TextView mTvGoddess;
	/**
	 * Set by initData from Controller, or by onHiddenChanged from DamiTVAPP's login user while
	 * still null; its uid is passed to several screens.
	 */
	private User mUser;
	private GeneralDialogFragment generalDialogFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are bound and filled only on the first call; later calls return the same view.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_my, null);
			initView(mRootView);
			initData();
		}
		// A view can have only one parent, so the kept view is removed from its old container
		// before it is returned.
		if (mRootView.getParent() != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	public void initData() {
		// Reads the user back from Controller on every call, so running it after getUserDetailInfo
		// stores a new user shows the new values.
		mUser = Controller.getInstance(mContext).getUser();
		// The avatar loads asynchronously; when a bitmap arrives it is blurred with
		// FastBlurUtil.toBlur(bitmap, 2) and set as the header background, and a failed load
		// leaves the background as it was.
		ImageUtils.getImageLoader().displayImage(mUser.getHead_image_url(), mUserIcon, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				if (null != bitmap) {
					mRlMyinfo.setBackground(new BitmapDrawable(FastBlurUtil.toBlur(bitmap, 2)));
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		mTvNick.setText(mUser.getNick());
		// Sex "1" gets the boy icon; any other value, null included, gets the girl icon.
		if ("1".equals(mUser.getSex())) {
			mTvNick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.fusee_boy, 0);
		} else {
			mTvNick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.fusee_girl, 0);
		}
		mMyId.setText("ID：" + mUser.getUid());
		mTvSignature.setText(mUser.getSignature());
		mTvFans.setText("粉丝 " + StringUtils.toInt(mUser.getF_count()));
		mTvGuanzhu.setText("关注 " + StringUtils.toInt(mUser.getW_count()));
	}

	private void initView(View view) {
		mRlMyinfo = (RelativeLayout) view.findViewById(R.id.rl_myinfo);
		mIvBianji = (TextView) view.findViewById(R.id.iv_bianji);
		mUserIcon = (ImageView) view.findViewById(R.id.cv_user_icon);
		mTvNick = (TextView) view.findViewById(R.id.tv_nick);
		mMyId = (TextView) view.findViewById(R.id.tv_myid);
		mTvSignature = (TextView) view.findViewById(R.id.tv_signature);
		mTvFans = (TextView) view.findViewById(R.id.tv_fans);
		mTvGuanzhu = (TextView) view.findViewById(R.id.tv_guanzhu);
		mTvMyWallet = (TextView) view.findViewById(R.id.tv_mywallet);
		mTvMyVideo = (TextView) view.findViewById(R.id.tv_myvideo);
		mTvFeedBack = (TextView) view.findViewById(R.id.tv_feedback);
		mTvSetting = (TextView) view.findViewById(R.id.tv_setting);
		mTvMessage = (TextView) view.findViewById(R.id.tv_message);
		mTvGoddess = (TextView) view.findViewById(R.id.tv_goddess);
		// Each tap arrives in onClick, which finds its entry by comparing the view with these
		// fields.
		mTvMessage.setOnClickListener(this);
		mTvGoddess.setOnClickListener(this);
		mTvFans.setOnClickListener(this);
		mTvGuanzhu.setOnClickListener(this);
		mIvBianji.setOnClickListener(this);
		mTvMyWallet.setOnClickListener(this);
		mTvMyVideo.setOnClickListener(this);
		mTvFeedBack.setOnClickListener(this);
		mTvSetting.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mTvMyWallet) {
			// The wallet is the only entry opened with the hosting activity and an extra argument
			// of 1; the others use mContext.
			RechargeActivity.active(getActivity(), 1);
		} else if (v == mTvMyVideo) {
			CloudVideoActivity.actives(mContext, mUser.getUid());
		} else if (v == mTvFeedBack) {
			FeedbackActivity.active(mContext);
		} else if (v == mTvSetting) {
			SettingActivity.active(mContext);
		} else if (v == mTvMessage) {
			MyMessageActivity.actives(mContext);
		} else if (v == mTvGoddess) {
			GoddessAlbumActivity.active(mContext);
		} else if(v==mIvBianji){
			Intent intent=new Intent(mContext, EditMyInfoActivity.class);
			// The edit screen is started for a result with request code 1.
			startActivityForResult(intent, 1);
		}else if(v==mTvFans){
			// One list screen serves both entries: false opens fans and true opens following.
			UserFocusOrFansListActivity.active(mContext, mUser.getUid(), false);
		}else if(v==mTvGuanzhu){
			UserFocusOrFansListActivity.active(mContext, mUser.getUid(), true);
		}
	}

	@Override
	protected void lazyload() {
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only runs on becoming visible; if no user is known from either source, nothing is
		// fetched.
		if (!hidden) {
			if(mUser==null){
				mUser=DamiTVAPP.getInstance().getLoginUser();
			}
			if(mUser!=null){
				getUserDetailInfo(mUser.getUid());
			}
		}
	}
	private void getUserDetailInfo(String uid){
		mRequest.loadDetailInfo(uid, new ResultCallback<UserResult>() {
			
			@Override
			public void onCallback(UserResult result) {
				// Both holders are updated before initData because it reads from Controller; a
				// failed request changes nothing shown.
				if(result.isSuccess()){
					User user=result.getUser();
					DamiTVAPP.getInstance().setUser(user);
					Controller.getInstance(mContext).setUser(user);
					initData();
				}
			}
		});
	}
	
}
