/*
 * Shared base for the app's activities: on create it gets a Request helper, registers with
 * ActivityManager and starts push tracking, and on stop it cancels that activity's requests.
 * Activity results flow through login, gallery, camera and crop steps into the onLoginRefresh and
 * getBundleInfo hooks, and permission results pass through AndPermission into onPermissionGranted
 * or onPermissionDenied. An optional toolbar wrapper and a lazily inflated network error view swap
 * visibility with the page content. The activity that resumed last holds the static NorroFen
 * engine listener slot, and clears it on destroy only if it still holds it.
 */
package com.zenraro.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.http.Request;
import com.zenraro.log.LogUtil;
import com.zenraro.model.User;
import com.zenraro.ngn.NgnUtils;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.view.dialog.WaitDialog;
import com.norrofen.NorroFenEngine;
import com.norrofen.engine.NorroFenEngineListener;
import com.norrofen.engine.NorroFenErrorCode;
import com.norrofen.engine.NorroFenMediaType;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener, PermissionListener,NorroFenEngineListener {
	private Toolbar toolbar;
	private View networkView;
	/**
	 * Activity that most recently set itself as the engine listener in onResume; onDestroy
	 * compares against it so a finishing activity does not unhook a newer one.
	 */
	private static BaseActivity sEngineListener;
	public Request mRequest;
	/**
	 * Set to this in onCreate and null before that, so the rationale dialog and the toolbar
	 * inflation in setContentView need onCreate to have run first.
	 */
	public BaseActivity mContext;
	protected String TAG;
	protected RationaleListener rationaleListener = new RationaleListener() {

		@Override
		public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {

			// Storage requests get a built-in explanation dialog, where Yes resumes the pending
			// request and No cancels it; any other request code goes to the
			// onShowRequestPermissionRationale hook, whose default body is empty.
			if (requestCode == PERMISSION_STORAGE) {

				AlertDialog.build(mContext)
						.setTitle(R.string.rationale_title_dialog)
						.setMessage(R.string.rationale_permission_storage)
						.setPositiveButton(R.string.rationale_permission_btn_dialog_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								rationale.resume();
							}
						}).setNegativeButton(R.string.rationale_permission_btn_dialog_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							rationale.cancel();
						}
					}).show();
			} else {
				onShowRequestPermissionRationale(requestCode, rationale);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRequest = Request.getInstance(this);
		this.mContext=this;
		ActivityManager.getManager().addActivity(this);
		PushAgent.getInstance(this).onAppStart();
		TAG = getClass().getSimpleName();
	}

	protected int defaultNetworkThreadPoolSize() {
		return 3;
	}

	protected void applyCommonOverridePendingTransition() {
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
	}

	/**
	 * 重写该方法，判断是否有对应的文件要上传
	 *
	 * @return
	 */
	protected boolean hasFileUploaded() {
		return false;
	}

	/**
	 * 是否需要对图片进行剪切
	 */
	protected boolean hasNeedCut() {
		// The default true sends picked or captured photos through ImageUtils.startPhotoZoom with
		// request code 3 before getBundleInfo; returning false passes a scaled bitmap straight to
		// getBundleInfo.
		return true;
	}


	@Override
	protected void onDestroy() {
		ActivityManager.getManager().finishActivity(this);
		// Only the owner clears the engine listener; if another activity resumed after this one,
		// that activity's registration stays in place.
		if (sEngineListener == this) {
			NorroFenEngine.getInstance().setNorroFenListener(null);
			sEngineListener = null;
		}
		super.onDestroy();
		UMShareAPI.get(this).release();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Tags requests with the subclass's simple name each time the activity becomes visible;
		// onStop then cancels through mRequest.cancel(this).
		mRequest.setRequestTag(getClass().getSimpleName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		mRequest.cancel(this);
	}

	/**
	 * 设置标题
	 *
	 * @param title
	 */
	public void setBarTitle(CharSequence title) {
		TextView mTitleView = (TextView) findViewById(R.id.tv_mid_title);
		mTitleView.setText(title);
	}

	/**
	 * 设置返回点击的响应
	 */
	public void setBackClick(){
		TextView mBackImg = (TextView)findViewById(R.id.iv_back);
		mBackImg.setOnClickListener(this);
	}

	/**
	 * 设置标题
	 *
	 * @param resId
	 */
	public void setBarTitle(int resId) {
		setBarTitle(getResources().getText(resId));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Forwarded first so the UMeng share SDK sees every result, whatever the request code.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
		boolean hasNeedCut = hasNeedCut();
		// Any result other than RESULT_OK, including a cancel, is reported to onLoginRefresh as a
		// failed login.
		if (requestCode == LOGIN_CODE) {
			if (resultCode == RESULT_OK) {
				onLoginRefresh(true);
			} else{
				onLoginRefresh(false);
			}
		} else if (requestCode == 2) { // 从相册取完图片
			// Gallery path: a null intent or a null data URI ends here, and like the other early
			// returns below it skips the super.onActivityResult call at the end.
			if (intent != null) {
				Uri uri = intent.getData();
				if (uri == null) {
					return;
				}
				if (!hasNeedCut) {
					Bitmap bitmap = ImageUtils.scaleBitmapSize(this, uri);
					if (bitmap != null) {
						getBundleInfo(bitmap);
					}
					return;
				}

				Intent photoZoomIntent = ImageUtils.startPhotoZoom(mContext, uri);
				// The cropped image comes back through the request code 3 branch, which is where
				// getBundleInfo is reached on this route.
				startActivityForResult(photoZoomIntent, 3);
			}
		} else if (requestCode == 4) { // 照相机
			// -1 is Activity.RESULT_OK. The intent is not read here; the image is taken from the
			// static photoUri, which must be set before the capture is launched.
			if (resultCode == -1) {
				if (!hasNeedCut) {
					Bitmap bitmap = ImageUtils.scaleBitmapSize(this, photoUri);
					if (bitmap != null) {
						getBundleInfo(bitmap);
					}
					return;
				}
				Intent photoZoomIntent = ImageUtils.startPhotoZoom(mContext, photoUri);
				startActivityForResult(photoZoomIntent, 3);
			}
		} else if (requestCode == 3) {
			if (intent != null) {
				// 取出剪切后的图片资源
				Bundle extras = intent.getExtras();
				if (extras != null) {
					// The crop screen returns the bitmap in the "data" extra; a missing extras
					// bundle or a null bitmap is ignored.
					Bitmap bitmap = extras.getParcelable("data");
					if (bitmap != null) {
						getBundleInfo(bitmap);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Hook that receives the final bitmap from the gallery, camera or crop path; the default
	 * ignores it.
	 */
	protected void getBundleInfo(Bitmap bitmap){

	}

	/**
	 * Hook called with true only when the login screen returned RESULT_OK.
	 */
	public void onLoginRefresh(boolean isSuccess){

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			default:
				break;
		}
	}

	static final int LOGIN_CODE = 245;

	public static final int PERMISSION_STORAGE = 101;
	/**
	 * Output URI for camera capture, read by onActivityResult for request code 4; being static, it
	 * is shared by all activities.
	 */
	public static Uri photoUri;


	private WaitDialog waitDialog;

	public void showWaitDialog() {
		showWaitDialog(null);
	}

	/**
	 * Keeps at most one dialog per activity: the message is used only when the dialog is first
	 * created, and nothing is shown once the activity is finishing.
	 */
	public void showWaitDialog(String message) {
		if (!isFinishing()) {
			if (waitDialog == null) {
				waitDialog = new WaitDialog(this, message);
				waitDialog.show();
			} else {
				if (!waitDialog.isShowing()) {
					waitDialog.show();
				}
			}
		}
	}

	public void hideWaitDialog() {
		if (waitDialog != null && waitDialog.isShowing()) {
			// Dropping the reference after dismiss makes the next show build a fresh dialog with
			// its new message.
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	/**
	 * Check the permission is or not has been granted.
	 *
	 * @param permission the permission.
	 *
	 * @return true, other wise is false.
	 */
	protected boolean checkPermission(String permission) {
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// AndPermission inspects the results and calls back onSucceed or onFailed on this
		// activity.
		AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onSucceed(int requestCode, List<String> grantPermissions) {
		LogUtils.w("~~~~~ 授权成功 ");
		onPermissionGranted(requestCode, grantPermissions);
	}

	@Override
	public void onFailed(int requestCode, List<String> deniedPermissions) {
		LogUtils.w("~~~~~ 授权失败 ");
		onPermissionDenied(requestCode, deniedPermissions);
	}


	/**
	 * 重写该方法，继续处理permission请求
	 */
	protected void onShowRequestPermissionRationale(int requestCode, Rationale rationale) {

	}

	/**
	 * 重写该方法，来处理permission请求成功
	 */
	protected void onPermissionGranted(int requestCode, List<String> grantPermissions) {

	}

	/**
	 * 重写该方法，来处理permission请求失败
	 */
	protected void onPermissionDenied(int requestCode, List<String> deniedPermissions) {

	}

	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		if (showToolbar()) {
			// The wrapper becomes the root view, so it is inflated with no parent; the page layout
			// is inflated against it only for layout params and is then added by hand.
			CoordinatorLayout layout = (CoordinatorLayout) LayoutInflater.from(mContext).inflate(R.layout.activity_base, null);
			View containView = LayoutInflater.from(mContext).inflate(layoutResID, layout, false);

			// showContentView and hideContentView look up this id; without the toolbar, the page
			// layout itself must contain a view with the id content_view.
			containView.setId(R.id.content_view);

			CoordinatorLayout.LayoutParams containParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
			// ScrollingViewBehavior places the content below the AppBarLayout and links its
			// scrolling to the app bar.
			containParams.setBehavior(new AppBarLayout.ScrollingViewBehavior(mContext, null));
			containView.setLayoutParams(containParams);

			layout.addView(containView, containParams);
			super.setContentView(layout);

		} else {
			super.setContentView(layoutResID);
		}

	}

	protected boolean showToolbar(){
		return false;
	}

	private boolean setHomeAsUp() {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 当使用setSupportActionBar来将toolbar设置为actionbar,给左侧添加返回键
		boolean isConsume = false;
		// android.R.id.home is the toolbar's up arrow; pressing it closes the screen and reports
		// the event as consumed.
		if (item.getItemId() == android.R.id.home) {
			finish();
			isConsume = true;
		} else {
			isConsume = super.onOptionsItemSelected(item);
		}
		return isConsume;
	}

	private void inflateNetworkErrorLayout() {
		ViewStub vsNetwork = (ViewStub) findViewById(R.id.vs_network_fail);
		// A ViewStub can be inflated only once because it replaces itself in the layout, so
		// showNetworkErrorView inflates it only while networkView is still null.
		vsNetwork.inflate();
	}

	/**
	 * 显示网络错误提示
	 */
	protected void showNetworkErrorView() {
		if (networkView == null) {
			inflateNetworkErrorLayout();
			networkView = findViewById(R.id.network_layout);
			// Clicks reach onClick, which handles only iv_back, so a subclass must override
			// onClick to react to network_layout.
			networkView.setOnClickListener(this);
		} else {
			networkView.setVisibility(View.VISIBLE);
		}
		hideContentView();
	}

	/**
	 * 隐藏网络错误提示
	 */
	protected void hideNetworkErrorView() {
		if (networkView != null) {
			networkView.setVisibility(View.GONE);
		}
		showContentView();
	}

	private void showContentView() {
		findViewById(R.id.content_view).setVisibility(View.VISIBLE);
	}

	private void hideContentView() {
		// INVISIBLE rather than GONE keeps the content's space in the layout while the error view
		// is shown.
		findViewById(R.id.content_view).setVisibility(View.INVISIBLE);
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When the engine is not registered and a logged-in user has a non-empty uid, getFsConfig
		// is requested for that uid.
		boolean isRegister = NorroFenEngine.getInstance().isRegister();
		boolean isJoined = NorroFenEngine.getInstance().isJoined();
		LogUtil.d("LRM", "isRegister=" + isRegister);
		LogUtil.d("LRM", "isJoined=" + isJoined);

		if (!isRegister){
			User user = DamiTVAPP.getInstance().getLoginUser();
			if (user != null && user.getUid() != null && !TextUtils.isEmpty(user.getUid())) {
				mRequest.getFsConfig(user.getUid());
			}
		}
		// Registering on every resume makes the foreground activity the receiver of engine
		// callbacks; sEngineListener records it for the check in onDestroy.
		NorroFenEngine.getInstance().setNorroFenListener(this);
		sEngineListener = this;
	}


	@Override
	public void NorroFenEngineOnRegisterStatusUpdated(boolean b, NorroFenErrorCode norroFenErrorCode) {
		Log.d("NorroFen", "NorroFenEngineOnRegisterStatusUpdated isRegistered="+b+"  errorCode="+norroFenErrorCode);
	}

	@Override
	public void NorroFenEngineOnInComingCall(String s, NorroFenMediaType norroFenMediaType) {
		// Whatever sipToUid returns, a trailing "-00" is stripped before answering: for example
		// "abc-00" becomes "abc", while "abc-001" stays unchanged.
		Log.d("NorroFen", "NorroFenEngineOnInComingCall s="+s);
		// s is the caller's SIP uri, "sip:<uid>-00@realm"; the call screen takes the caller's uid
		FashionFaceChatActivity.answer(mContext, NgnUtils.getInstance().sipToUid(s).replaceFirst("-00$", ""));
	}

	@Override
	public void norroFenEngineJoinedChannel(String s, NorroFenErrorCode norroFenErrorCode) {
		Log.d("NorroFen", "norroFenEngineJoinedChannel s="+s+"  errorCode="+norroFenErrorCode);
	}

	@Override
	public void norroFenEngineLeftChannel(String s, NorroFenErrorCode norroFenErrorCode) {
		Log.d("NorroFen", "norroFenEngineLeftChannel s="+s+"  errorCode="+norroFenErrorCode);
	}

	@Override
	public void norroFenEngineDisconnectedChannelAndWillReconnect(String s, int i) {
		Log.d("NorroFen", "norroFenEngineDisconnectedChannelAndWillReconnect s="+s);
	}

	/**
	 * Frame callbacks are only logged here unless a subclass overrides them.
	 */
	@Override
	public void norroFenEngineRemoteViewUpdateWithYUVFrame(byte[] bytes, int i, int i1) {
		Log.d("NorroFen", "norroFenEngineRemoteViewUpdateWithYUVFrame");
	}

	@Override
	public void norroFenEngineLocalViewUpdateWithYUVFrame(byte[] bytes, int i, int i1) {
		Log.d("NorroFen", "norroFenEngineLocalViewUpdateWithYUVFrame");
	}

}
