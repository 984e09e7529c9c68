/*
 * An ImageView that acts as a follow button driven by an integer state. changeState stores the
 * state and uses it as the image level, so a level-list drawable can show a different image per
 * state. setOnClickListener keeps the caller's listener but registers the button itself as the
 * real handler. In states 1 and 4 a tap first asks for confirmation, and the confirm button runs
 * the caller's listener. States 2 and 3 call the listener directly. Any other value does nothing.
 */
package com.zenraro.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zenraro.dialog.GeneralDialogFragment;

/**
 * 跟随按钮（包括状态）
 */
public class WithFousButton extends ImageView implements View.OnClickListener {

	/**
	 * Starts at 5, outside the 1–4 range, so taps do nothing until changeState sets a real state.
	 */
	private int mCurrentState = 5;
	private View.OnClickListener mClickListener;

	private int pullImageViewState;// 单击弹出按钮状态

	private Dialog mConfirmDialog;

	private boolean isShow;// 标记是否显示

	public WithFousButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WithFousButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WithFousButton(Context context) {
		super(context);
	}

	/**
	 * 点击后取消关注状态
	 * 
	 * @param l
	 *            其他监听器
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// The button always handles its own clicks, so the confirmation step in onClick cannot be
		// bypassed by the caller's listener.
		super.setOnClickListener(this);
		this.mClickListener = l;
	}

	@Override
	public void onClick(View v) {
		// 1 表示关注，4 表示相互关注：先确认是否取消关注
		if (mCurrentState == 1 || mCurrentState == 4) {
			GeneralDialogFragment.Builder builder = new GeneralDialogFragment.Builder(getContext());
			GeneralDialogFragment fragment = builder.setCancelable(true).setTitle("提示").setContent("确定要取消关注么？").setConfirmListener(mClickListener).create();
			mConfirmDialog = fragment.createDialog(getContext(), this, false);
			mConfirmDialog.show();
		} else {
			if (mCurrentState <= 4 && mCurrentState >= 1) {
				if (mClickListener != null)
					mClickListener.onClick(v);
			}
		}
	}

	public int getCurrentState() {
		return mCurrentState;
	}

	public int getNextState() {
		// Pairs the states 1↔3 and 2↔4; for example, 2 gives 4 and 3 gives 1. Any other value,
		// including the initial 5, maps to 5.
		return mCurrentState == 1 ? 3 : (mCurrentState == 3 ? 1 : (mCurrentState == 2 ? 4 : (mCurrentState == 4 ? 2 : 5)));
	}

	public void changeState(int fousState) {
		this.mCurrentState = fousState;
		setImageLevel(fousState);
	}

	public void setShowWithFousBtn(boolean is) {
		this.isShow = is;
	}

	public void setPullImageViewState(int state) {
		this.pullImageViewState = state;
	}

}
