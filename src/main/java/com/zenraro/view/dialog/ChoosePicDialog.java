/*
 * A bottom-sheet dialog offering take photo, pick from gallery, an avatar option and cancel. The
 * constructor builds the views, then stretches the window to screen width at the bottom with 0.8
 * alpha. Every tap dismisses the dialog before acting. The camera option targets temp.jpeg in the
 * app's external files directory and stores that Uri in the static BaseActivity.photoUri before
 * launching. The avatar tap goes to the listener from setOnClickListener, and the cancel tap goes
 * to the cancel listener when one is set.
 */
package com.zenraro.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.ui.BaseActivity;

import java.io.File;

class ChoosePicDialog extends Dialog implements View.OnClickListener{
	private TextView mTakePhotosTv,mSelectPhotoTv,mAvatarTv,mCancelTv;
	private Context mContext;

	private View.OnClickListener mClickListener;
	private View.OnClickListener mCancelListener;
	public ChoosePicDialog(Context context) {
		super(context, R.style.MyDialogStyleBottom);
		this.mContext = context;
		this.setCanceledOnTouchOutside(true);
		initView();
		Window dialogWindow = this.getWindow();
		WindowManager wm = dialogWindow.getWindowManager();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		// An alpha of 0.8 draws the whole window slightly translucent.
		lp.alpha = 0.8f;
		lp.width = wm.getDefaultDisplay().getWidth();
		dialogWindow.setAttributes(lp);
	}
	private void initView() {
		setContentView(R.layout.dialog_btn);
		this.mTakePhotosTv = (TextView) findViewById(R.id.tv_take_photos);
		this.mSelectPhotoTv = (TextView) findViewById(R.id.tv_select_photo);
		this.mAvatarTv = (TextView) findViewById(R.id.tv_avatar);
		this.mCancelTv = (TextView) findViewById(R.id.tv_canel);

		mTakePhotosTv.setOnClickListener(this);
		mTakePhotosTv.setOnClickListener(this);
		mSelectPhotoTv.setOnClickListener(this);
		mCancelTv.setOnClickListener(this);
		mAvatarTv.setOnClickListener(this);
	}
	public void setOnClickListener(View.OnClickListener mClickListener) {
		this.mClickListener = mClickListener;
	}
	public void setCancelListener(View.OnClickListener mCancelListener) {
		this.mCancelListener = mCancelListener;
	}
	/**
	 * Affects only the avatar option; for example, View.GONE removes it and leaves the other
	 * three.
	 */
	public void setVisibility(int visibility) {
		mAvatarTv.setVisibility(visibility);
	}
	@Override
	public void onClick(View v) {
		// Dismissing first means the dialog is already closed when the camera, the gallery or a
		// listener takes over.
		dismiss();
		if(v == mTakePhotosTv){
			File picFile = new File(mContext.getExternalFilesDir(null), "temp.jpeg");
			BaseActivity.photoUri = Uri.fromFile(picFile);
			AndroidUtils.TakePhoto(mContext, BaseActivity.photoUri);
		}else if(v == mSelectPhotoTv){
			AndroidUtils.PickPhoto(mContext);
		}else if(v == mAvatarTv){
			// Needs a listener set through setOnClickListener before the avatar option is tapped.
			mClickListener.onClick(v);
		}else if(v == mCancelTv && mCancelListener != null){
			mCancelListener.onClick(v);
		}
	}
}
