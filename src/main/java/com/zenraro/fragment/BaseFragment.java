/*
 * Gives fragments a shared base: it keeps the host activity as context and gets a Request in
 * onCreate. It tags that Request with the subclass's simple class name in onStart and cancels it
 * for the activity in onStop, so onStart and onStop rely on onCreate having run first. It logs
 * each lifecycle step under the tag "life". It turns user-visible-hint changes into the isVisible
 * flag plus onVisible/onInvisible calls, and onVisible leads to the subclass's lazyload. It also
 * provides helpers for a wait dialog, the bar title and a confirm dialog.
 */
package com.zenraro.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.dialog.GeneralDialogFragment;
import com.zenraro.http.Request;
import com.zenraro.tools.LogUtils;
import com.zenraro.view.dialog.WaitDialog;

public abstract class BaseFragment extends Fragment implements
		View.OnClickListener {

	private ImageButton mBackBtn;

	public Activity mActivity;
	public Context mContext;
	protected Request mRequest;
	private WaitDialog waitDialog;
	/**
	 * Mirrors the last user-visible hint; subclasses read it to decide whether lazyload may start
	 * loading.
	 */
	protected boolean isVisible;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set at attach, before onCreate, so subclasses can use mContext and mActivity from
		// onCreate and onCreateView onward.
		mContext = activity;
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		LogUtils.e("life", getClass().getSimpleName() + "oncreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		LogUtils.e("life", getClass().getSimpleName() + "hidden" + hidden);
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.e("life", getClass().getSimpleName() + "onCreate");
		mRequest = Request.getInstance(getActivity());
	}

	protected int defaultNetworkThreadPoolSize() {
		return 3;
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtils.e("life", getClass().getSimpleName() + "onStart");
		// Requests made after onStart carry the subclass's simple name as their tag.
		mRequest.setRequestTag(getClass().getSimpleName());
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtils.e("life", getClass().getSimpleName() + "onStop");
		mRequest.cancel(getActivity());
	}

	/**
	 * 本例中采用监听 UserVisible 的方式加以选择是懒加载还是立即加载
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtils.e("life", getClass().getSimpleName() + "isVisibleToUser" + isVisibleToUser);
		super.setUserVisibleHint(isVisibleToUser);
		// isVisible is updated before the callbacks run, so onVisible and onInvisible overrides
		// already see the new value.
		if (this.getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

	/**
	 * Subclasses that override this must call super, or lazyload stops being triggered on
	 * visibility.
	 */
	protected void onVisible() {
		lazyload();
	}

	protected void onInvisible() {
	}

	protected abstract void lazyload();

	public void setBarTitle(String title) {
		// The title view is looked up in the activity's layout, not the fragment's; a layout
		// without tv_mid_title yields null, and setText then throws NullPointerException.
		TextView textView = (TextView) getActivity().findViewById(
				R.id.tv_mid_title);
		textView.setText(title);
	}



	@Override
	public void onClick(View v) {
		if (v == mBackBtn) {
			getActivity().finish();
		}
	}

	protected void showWaitDialog() {
		// The dialog is created lazily, and the isShowing check keeps repeated calls from showing
		// it twice.
		if (waitDialog == null) {
			waitDialog = new WaitDialog(getActivity());
		}
		if (waitDialog != null && !waitDialog.isShowing()) {
			waitDialog.show();
		}
	}

	protected void hideWaitDialog() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
			// Dropped after dismissing, so the next showWaitDialog builds a fresh dialog for the
			// current activity.
			waitDialog = null;
		}
	}

	@Override
	public void onPause() {
		LogUtils.e("life", getClass().getSimpleName() + "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		LogUtils.e("life", getClass().getSimpleName() + "onResume");
		super.onResume();
	}

	@Override
	public void onDestroy() {
		LogUtils.e("life", getClass().getSimpleName() + "onDestroy");
		super.onDestroy();
	}

	/**
	 * Returns false here and ignores isForce; subclasses override it to react to the back key.
	 */
	public boolean onBackPressed(boolean isForce) {
		return false;
	}

	public void showDialog(String content, View v,
			View.OnClickListener comfirmListener) {
		GeneralDialogFragment fragment = new GeneralDialogFragment.Builder(
				mContext).setCancelable(true).setContent(content)
				.setConfirmListener(comfirmListener).create();
		// The dialog comes from the built fragment's createDialog with mContext and v, and is
		// shown directly instead of through a fragment transaction.
		Dialog mConfirmDialog = fragment.createDialog(mContext, v, false);
		mConfirmDialog.show();
	}
}
