/*
 * First step of profile completion. It prefills the avatar and nickname from the logged-in user,
 * lets the user pick a sex and a new avatar, then checks the nickname with the server. Only on
 * success does it build a fresh User holding sex, nick and avatar path and hand it to the second
 * step; nothing is saved here. The radio buttons drive isBoy through onCheckedChanged, and a
 * picked image arrives in getBundleInfo.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.SimpleResult;
import com.zenraro.model.User;
import com.zenraro.tools.AnimationUtils;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.view.CircleImageView;
import com.zenraro.view.dialog.SheetDialogFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 完善资料第一步
 */
public class PerfectFirstStepActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup mRadioGroup;
	private RadioButton mBoyRb, mGirlRb;
	private TextView mNextTv;
	private EditText mNickEt;
	private User loginUser;
	private CircleImageView mUserHeadImg;

	/**
	 * isBoy alone decides the sex sent onward: true gives "1", false gives "0".
	 */
	private boolean isBoy;
	private boolean isGirl;

	/**
	 * Holds either the profile's existing remote avatar URL or, after a new pick, a local file
	 * path; it stays null when there is neither.
	 */
	private String uploadFilePath;// 图片上传到服务器的path

	public static void actives(Context mContext) {
		mContext.startActivity(new Intent(mContext,
				PerfectFirstStepActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_first_step);
		initView();
	}

	private void initView() {

		mRadioGroup = (RadioGroup) findViewById(R.id.rg_sex);
		mRadioGroup.setOnCheckedChangeListener(this);
		mBoyRb = (RadioButton) findViewById(R.id.rb_boy);
		mGirlRb = (RadioButton) findViewById(R.id.rb_girl);
		mUserHeadImg = (CircleImageView) findViewById(R.id.iv_head);
		mNextTv = (TextView) findViewById(R.id.tv_next);
		mNickEt = (EditText) findViewById(R.id.et_nick);
		mNextTv.setOnClickListener(this);
		mUserHeadImg.setOnClickListener(this);

		loginUser = Controller.getInstance(mContext).getUser();
		String head_image_url = loginUser.getHead_image_url();
		String nick = loginUser.getNick();
		if (!TextUtils.isEmpty(head_image_url)) {
			uploadFilePath = head_image_url;
			ImageLoader.getInstance().displayImage(head_image_url,
					mUserHeadImg, ImageUtils.getAvatarOptions());
		}
		if (!TextUtils.isEmpty(nick)) {
			mNickEt.setText(nick);
		}
		// The listener is registered before this call, so when this changes the selection
		// onCheckedChanged runs checkGirl and isBoy starts false.
		mGirlRb.setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		group.getChildAt(checkedId);
		if (checkedId == mBoyRb.getId()) {
			checkBoy();
		} else {
			checkGirl();
		}
	}

	private void checkBoy() {
		AnimationUtils.increasePropertyAnimation(mContext, mBoyRb);
		setBoy(true);
		setGirl(false);
		AnimationUtils.OutPropertyAnimation(mContext, mGirlRb);
	}

	private void checkGirl() {
		AnimationUtils.increasePropertyAnimation(mContext, mGirlRb);
		setGirl(true);
		setBoy(false);
		AnimationUtils.OutPropertyAnimation(mContext, mBoyRb);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mNextTv) {
			final String nick = mNickEt.getText().toString().trim();
			// The nickname is trimmed first, so input of only spaces is refused here without a
			// request.
			if (TextUtils.isEmpty(nick)) {
				ToastUtil.showToast(mContext, "给自己起一个拉轰的昵称吧~",
						Toast.LENGTH_LONG);
				return;
			}
			showWaitDialog();
			mRequest.checkNickname(null, nick,
					new ResultCallback<SimpleResult>() {
						@Override
						public void onCallback(SimpleResult result) {
							hideWaitDialog();
							if (result.isSuccess()) {
								User user = new User();
								user.setSex(isBoy ? "1" : "0");
								user.setNick(nick);
								user.setHead_image_url(uploadFilePath);
								PerfectSecondStepActivity.actives(mContext,
										user);
							} else {
								ToastUtil.showToast(mContext,
										result.getMsg(mContext),
										Toast.LENGTH_LONG);
							}
						}
					});
		} else if (v == mUserHeadImg) {
			SheetDialogFactory.createChoosePicDialog(mContext).show();
		}
	}

	@Override
	protected void getBundleInfo(Bitmap bitmap) {
		// Every pick overwrites the same user_head_.png in the app files directory, and
		// uploadFilePath then points at that file instead of any remote URL.
		ImageUtils.saveBitmap(getFilesDir(), "user_head_.png", bitmap);
		uploadFilePath = getFilesDir() + File.separator + "user_head_.png";
		mUserHeadImg.setImageBitmap(bitmap);
	}

	public boolean isBoy() {
		return isBoy;
	}

	public void setBoy(boolean isBoy) {
		this.isBoy = isBoy;
	}

	public boolean isGirl() {
		return isGirl;
	}

	public void setGirl(boolean isGirl) {
		this.isGirl = isGirl;
	}

}
