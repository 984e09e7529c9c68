/*
 * Hosts the main screen, a bottom bar of five tabs whose first four swap fragments inside
 * fl_content and whose fifth shows the HomePager container instead. After the views are built,
 * initData either shows the offline banner or runs preparedEnvironment, which checks the account,
 * then loads message flags, the update offer, the start background and pending log files. EventBus
 * subscribers for network, XMPP status, unread counts and random-server readiness keep the status
 * banner, the unread badge and the pager in step. Runtime permission requests are tied to their
 * follow-up work by request code in onPermissionGranted, and Back must be pressed twice within two
 * seconds to quit.
 */
package com.zenraro.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.xmpp.Status;
import com.ds.xmpp.XMPPConfigureInfo;
import com.zenraro.Controller;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.av.AVManager;
import com.zenraro.av.AVVideoCanvas;
import com.zenraro.config.Constants;
import com.zenraro.dialog.GeneralDialogFragment;
import com.zenraro.event.ChatMessageChangedEvent;
import com.zenraro.event.FriendAddMessageChangedEvent;
import com.zenraro.event.NetworkEvent;
import com.zenraro.event.RandomServerInfoReady;
import com.zenraro.fashion.ChatActivity;
import com.zenraro.fragment.BaseFragment;
import com.zenraro.fragment.ChatHistoryFragment;
import com.zenraro.fragment.HomeVideoFragment;
import com.zenraro.fragment.HomeXiuFragment;
import com.zenraro.fragment.MyInfoFragment;
import com.zenraro.gif.GiftUtils;
import com.zenraro.holder.MyUserItemClickListener;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.BgImageResult;
import com.zenraro.http.rs.MessageTypeResult;
import com.zenraro.http.rs.SimpleResult;
import com.zenraro.http.rs.UpdateVersionResult;
import com.zenraro.http.rs.XmppConfigResult;
import com.zenraro.model.BgImage;
import com.zenraro.model.Message;
import com.zenraro.model.MessageType;
import com.zenraro.model.User;
import com.zenraro.model.VersionInfo;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.DownloadUtils;
import com.zenraro.tools.FileUtil;
import com.zenraro.tools.GPreferencesUtils;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.SpUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.view.CustomNavigation;
import com.zenraro.view.popup.MenuPopWindow;
import com.zenraro.xmpp.XmppHandler;
import com.norrofen.NorroFenEngine;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered as the navigation bar's selection listener in initNav. Also implements the user-item
 * click callback, which opens a chat for result.
 */
public class MainActivity extends BaseFunActivity implements CustomNavigation.OnSelectedChangeListener, MyUserItemClickListener {

	private CustomNavigation mCustomNavigation;
	/**
	 * 导航按钮id
	 */
	private int[] btns = {R.id.tv_home_video, R.id.tv_home_xiu, R.id.tv_home_message, R.id.tv_home_my, R.id.tv_home_fashion};
	/** The random-video home, shown as the last tab over the fragments' place. */
	private HomePager homePager;
	private RelativeLayout statusLayout;
	private TextView statusTipsView;
	private TextView ivNewMess;

	public static void actives(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The engine started here is stopped and released only in exit(), and clear() unregisters
		// it when the session is dropped.
		NorroFenEngine.getInstance().start(getApplicationContext());
		//EventBus注册
		EventBus.getDefault().register(this);
	}

	ChatHistoryFragment chatHistoryFragment;
	MyInfoFragment myInfoFragment;
	HomeVideoFragment homeVideoFragment;
	HomeXiuFragment homeXiuFragment;
	List<BaseFragment> fragments;
	/**
	 * Index in fragments of the fragment shown now. It starts at 0, matching the default tab
	 * selected in initView.
	 */
	private int currentFragmentPage;


	@Override
	protected void addWindowFlags() {
		super.addWindowFlags();
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
	}

	@Override
	protected int getContextViewId() {
		return R.layout.activity_main;
	}

	@Override
	protected void initView() {

		// Filling all four slots up front means changeFragment normally just looks a fragment up
		// by index. onActivityResult relies on index 2 being the chat history and index 3 being
		// the profile fragment.
		fragments = new ArrayList<>();
		fragments.add(new HomeVideoFragment());
		fragments.add(new HomeXiuFragment());
		fragments.add(new ChatHistoryFragment());
		fragments.add(new MyInfoFragment());

		statusLayout = findViewById(R.id.status_layout);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusLayout.getLayoutParams();
		// Pushes the banner down by the status bar height so it sits below the system bar rather
		// than under it.
		layoutParams.setMargins(0, AndroidUtils.getStatusBarHeight(mContext), 0, 0);
		statusLayout.setLayoutParams(layoutParams);
		statusLayout.setVisibility(View.GONE);
		statusLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the banner retries the XMPP login, but only when a network is present;
				// offline, it just repeats the no-connection toast.
				if (!AndroidUtils.isConnect(MainActivity.this)) {
					Toast.makeText(MainActivity.this, R.string.hint_no_network_connection, Toast.LENGTH_SHORT).show();
					return;
				}
				LogUtils.d(TAG, "~~~~~ do Xmpp relogin...");
				loginXmpp();
			}
		});

		statusTipsView = findViewById(R.id.status_tips_view);

		// 新消息
		ivNewMess = findViewById(R.id.iv_new_mess);

		// The pager builds its view into fl_home_pager, which onSelected shows only for the fifth
		// tab.
		homePager = new HomePager(this);
		homePager.onCreateView((ViewGroup) findViewById(R.id.fl_home_pager));
		findViewById(R.id.iv_home_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuPopWindow menu = new MenuPopWindow(MainActivity.this);
				menu.init();
				menu.showMoreWindow(v, 0);
			}
		});
		initNav();
		//默认显示第一个页面
		mCustomNavigation.setSelectedPosition(0);

		TagData.getInstance(getApplicationContext()).getTagList();
	}

	private void initNav() {
		mCustomNavigation = new CustomNavigation();
		List<View> childs = new ArrayList<>();
		for (int i = 0; i < btns.length; i++) {
			childs.add(findViewById(btns[i]));
		}
		mCustomNavigation.setChlid(childs);
		mCustomNavigation.setOnSelectedChangeListener(this);
	}

	private void changeFragment(int position) {
		FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
		BaseFragment newFragment = null;
		// Normally false, because initView fills all four positions. The switch only creates a
		// fragment when the list is short or holds null at that index. Callers pass 0 to 3, since
		// onSelected filters out 4.
		if (fragments.size() <= position || (newFragment = fragments.get(position)) == null) {
			switch (position) {
				case 0:
					newFragment = new HomeVideoFragment();
					fragments.add(newFragment);
					break;
				case 1:
					newFragment = new HomeXiuFragment();
					fragments.add(newFragment);
					break;
				case 2:
					newFragment = new ChatHistoryFragment();
					fragments.add(newFragment);
					break;
				case 3:
					newFragment = new MyInfoFragment();
					fragments.add(newFragment);
					break;
			}
		}
		// A fragment seen before is only shown again, so its view and state are kept. A new one is
		// added with its position as the tag, for example "2" for the chat history.
		if (newFragment.isAdded()) {
			beginTransaction.show(newFragment);
		} else {
			beginTransaction.add(R.id.fl_content, newFragment, "" + position);
		}
		// Hides whichever fragment was current. On the very first call position and current are
		// both 0 and that fragment's add is not yet committed, so isAdded is false and it is not
		// hidden right after being added.
		BaseFragment baseFragment = fragments.get(currentFragmentPage);
		if (baseFragment.isAdded())
			beginTransaction.hide(baseFragment);
		beginTransaction.commit();
		currentFragmentPage = position;
	}

	@Override
	protected void initData() {
		super.initData();
		GiftUtils.getGiftList(false, mContext);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);

		// When offline, the environment setup is left for onNetworkEvent, which runs
		// preparedEnvironment once a connection event arrives.
		if (!AndroidUtils.isConnect(this)) {
			// 提示网络未连接
			showNetworkDisconnectionTips();
		} else {
			// 准备环境信息
			preparedEnvironment();
		}
	}


	@Override
	public void OnUserItemClick(User user) {
		Intent intent = new Intent(mContext, ChatActivity.class);
		intent.putExtra("user", user);
		// 0x14 is the request code onActivityResult checks to forward a RESULT_OK answer to the
		// chat history fragment.
		startActivityForResult(intent, 0x14);
	}

	/**
	 * Entry point for the video setup. The camera and recording permissions are checked first, and
	 * the setup itself runs either directly or later from onPermissionGranted.
	 */
	protected void initAgoraEngineAndJoinChannel() {
		checkPermissionAndshowDescDialog();
	}

	/**
	 * Runs only after RECORD_AUDIO and CAMERA are held: from checkPermissionAndshowDescDialog or
	 * from the grant of PERMISSION_REQ_AV_PERMISSION.
	 */
	private void initAgoraEngineAndJoinChannelSafty() {
		setupVideoProfile();
		setupLocalVideo();
	}

	private void setupVideoProfile() {
		AVManager.getInstance().setupVideoProfile(Constants.AV_QUALITY, false);
	}


	/**
	 * 0x66 equals 102, the case in onPermissionGranted that resumes the pending APK download.
	 */
	private static final int RQ_DOWNLOAD_APK = 0x66;
	private static final int PERMISSION_REQ_AV_PERMISSION = 103;

	private void setupLocalVideo() {
		// The renderer view is kept in a static field on the application class; onDestroy sets it
		// back to null.
		DamiTVAPP.surfaceView = AVManager.getInstance().createRendererView(getBaseContext());

		AVManager.getInstance().setupLocalVideo(new AVVideoCanvas(DamiTVAPP.surfaceView, 1, 0));
		AVManager.getInstance().enableYuvE();
	}


	private void preparedEnvironment() {
		User user = Controller.getInstance(mContext).getUser();
		if (user != null) {
			String s = user.getStatus();
			// A status of "0" or a loginCode of 10013 is treated as a disabled account. Session
			// data is cleared and a new task is started at WelcomeActivity, with the old task
			// cleared.
			if ("0".equals(s) || DamiTVAPP.getInstance().loginCode == 10013) {
				ToastUtil.showToast(mContext, R.string.hint_account_disabled, Toast.LENGTH_SHORT);
				SettingActivity.clear();
				Intent intent = new Intent(mContext, WelcomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();

			}
		}
		// These steps run again on every NetworkEvent that finds a connection, so each reconnect
		// repeats the version check, the background fetch and the log upload.
		initMessageStatu();

		// 启动时更新
		updateVersion();

		// 获取更换背景
		getBgImage();

		// uploadLogFile reads the user's uid, so the upload is only attempted with a logged-in
		// user and a live connection.
		if (user != null && AndroidUtils.isConnect(mContext)) {
			// 上传日志文件
			checkLogUploadingState();
		}
	}

	// 登录xmpp
	private void loginXmpp() {
		Request.getInstance(this).getXmppInfo(new ResultCallback<XmppConfigResult>() {
			@Override
			public void onCallback(XmppConfigResult result) {
				if (result.isSuccess()) {
					XMPPConfigureInfo xmppInfo = result.getResult_data();
					// The configuration from the server is handed to XmppHandler.getInstance.
					// Connection progress then comes back through the Status events handled in
					// onStatus.
					XmppHandler.getInstance(xmppInfo);
				}
			}
		});
	}

	// 获取更换背景
	private void getBgImage() {
		// The config (url, duration, link) is stored before the image is fetched. A failed image
		// load is ignored, so the stored config can exist without a cached bitmap.
		mRequest.getBgImages(1, new ResultCallback<BgImageResult>() {
			@Override
			public void onCallback(BgImageResult result) {
				if (result.isSuccess()) {
					BgImage bgImage = result.getResult_data();
					if (bgImage != null) {
						String image_url = bgImage.image_url;
						String duration = bgImage.duration;
						String image_href = bgImage.image_href;
						SpUtils.setStartBgConfig(image_url, duration, image_href);
						//缓存背景
						ImageUtils.getImageLoader().loadImage(image_url, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String s, View view) {
							}

							@Override
							public void onLoadingFailed(String s, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String s, View view, Bitmap bitmap) {
								// The loaded image is cached in app-private storage under the name
								// "welcome".
								ImageUtils.saveBitmap(MainActivity.this.getFilesDir(), "welcome", bitmap);
							}

							@Override
							public void onLoadingCancelled(String s, View view) {
							}
						});
					}
				} else {
					LogUtils.e("error", "get bg image fail");
				}
			}
		});
	}

	public static final int REQUEST_CODE_INFO = 0x69;


	@Override
	protected void onDestroy() {
		// Unregisters the EventBus subscription made in onCreate, then drops the static video
		// views and releases the AV and XMPP singletons.
		EventBus.getDefault().unregister(this);
		DamiTVAPP.surfaceView = null;
		DamiTVAPP.localSurfaceViewHolder = null;
		AVManager.destroy();
		XmppHandler.getInstance(null).release();

		super.onDestroy();
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNetworkEvent(NetworkEvent event) {
		boolean isConnect = AndroidUtils.isConnect(mContext);
		LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " onNetworkEvent isConnect=" + isConnect);
		if (isConnect) {
			// 准备环境信息
			preparedEnvironment();
			// The empty block has no effect; only preparedEnvironment runs on reconnect.
			if (XmppHandler.getInstance().isConnected()) {
			}
		} else {
			showNetworkDisconnectionTips();
		}
	}



	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onChatMessageChangedEvent(ChatMessageChangedEvent event) {
		// Badge rule: 0 hides it, 1 to 99 shows the count, and anything above shows "99+". For
		// example 150 gives "99+" and 7 gives "7".
		if (event.unReadMsgCount == 0) {
			ivNewMess.setVisibility(View.GONE);
		} else {
			ivNewMess.setVisibility(View.VISIBLE);
			if (event.unReadMsgCount > 99) {
				ivNewMess.setText("99+");
			} else {
				ivNewMess.setText(event.unReadMsgCount + "");
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFriendAddMessageChangedEvent(FriendAddMessageChangedEvent event) {
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRandomServerInfoReady(RandomServerInfoReady event) {
		LogUtils.d(TAG, "~~~~~ onRandomServerInfoReady");
		homePager.showTips();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onStatus(Status event) {
		LogUtils.d(TAG, "~~~~~ xmpp connection status=" + event.name());
		boolean isConnect = AndroidUtils.isConnect(mContext);
		if (isConnect) {
			onXmppConnectionChanged(event);
		}
	}

	private void showNetworkDisconnectionTips() {
		statusTipsView.setText(R.string.hint_no_network_connection);
		statusLayout.setVisibility(View.VISIBLE);
	}

	private void onXmppConnectionChanged(Status event) {
		switch (event) {
			case CONNECTING:
				statusTipsView.setText(R.string.connecting);
				break;
			case CONNECTED:
				statusTipsView.setText(R.string.connected);
				// Shows the "connected" text briefly, then hides the banner after 300 ms.
				statusTipsView.postDelayed(new Runnable() {
					@Override
					public void run() {
						MainActivity.this.statusLayout.setVisibility(View.GONE);
					}
				}, 300);
				break;
			case DISCONNECTED:
				statusTipsView.setText(R.string.hint_connection_failed);
				statusLayout.setVisibility(View.VISIBLE);
				break;
			// The same account was logged in elsewhere. The handler finishes every other activity,
			// marks a relogin, disconnects XMPP and clears the session. It then shows a dialog
			// that cannot be dismissed and whose only button restarts at WelcomeActivity with a
			// new, cleared task.
			case CONFLICT:
				statusLayout.setVisibility(View.GONE);
				ActivityManager.getManager().finishOthers(MainActivity.class);
				DamiTVAPP.getInstance().isRelogin = true;
				XmppHandler.getInstance(null).disConnect();
				MainActivity.clear();
				AlertDialog.build(this).setTitle("下线通知")
						.setMessage("你的账号已在另一台手机登录。如非本人操作，则密码可能已泄露，建议进行密码修改。")
						.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
								finish();
							}
						}).setCancelable(false).show();
				break;
		}
	}

	/**
	 * Drops the local session: it resets the first-run flag and the gender filter preference,
	 * nulls the user in Controller and the app, clears the cached signature and random-server
	 * info, unregisters the engine, zeroes the unread count and wipes the "user_pref" preferences.
	 */
	public static void clear() {
		GPreferencesUtils.putBoolean(DamiTVAPP.getInstance(), "isFirst", true);
		GPreferencesUtils.putInt(DamiTVAPP.getInstance(), "filter_gender", 2);
		Controller.getInstance(DamiTVAPP.getInstance()).setUser(null);
		DamiTVAPP.getInstance().setUser(null);
		DamiTVAPP.getInstance().mSigConfig = null;
		DamiTVAPP.getInstance().randomServerInfo = null;
		NorroFenEngine.getInstance().unRegister();
		SharedPreferences sharedPreferences = DamiTVAPP.getInstance().getSharedPreferences("user_pref", Context.MODE_PRIVATE);
		SpUtils.setChatUnread(0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.apply();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);  //所有可以统计时长的页面都添加
		// On each return to the screen, a disconnected XMPP session is shown as a failed
		// connection in the banner, even without a new Status event.
		if (!XmppHandler.getInstance().isConnected()) {
			onXmppConnectionChanged(Status.DISCONNECTED);
		}
		homePager.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtils.d(TAG, "~~~~~ onPause");
		MobclickAgent.onPause(mContext); //所有可以统计时长的页面都添加
		homePager.onPause();
	}


	private void updateVersion() {
		final Controller mController = Controller.getInstance(mContext);
		final String versionCode = String.valueOf(AndroidUtils.getAppVersionCode(mContext));
		// The offer is skipped once the user has chosen "下次再说", because the cancel listener turns
		// this flag off.
		if (mController.isShowVersionDialog())
			mRequest.updateVersion(versionCode, 1, new ResultCallback<UpdateVersionResult>() {
				@Override
				@SuppressLint("NewApi")
				public void onCallback(UpdateVersionResult updateVersion) {
					if (updateVersion.isSuccess() && !updateVersion.isEmpty()) {
						final VersionInfo info = updateVersion.getResult_data();
						// Only an answer marked for upload sets the upgrade flag and shows the
						// dialog. A mandatory update hides the cancel button and makes the dialog
						// non-cancelable.
						if (info.isUpload()) {
							mController.setUpgrade(true);
							GeneralDialogFragment.Builder builder = new GeneralDialogFragment.Builder(mContext);
							if (info.isMandatory()) {
								builder.setCancelVisible(false);
							} else {
								builder.setCancelVisible(true).setCancelStr("下次再说");
							}
							GeneralDialogFragment ysxdialog = builder.setConfirmStr("立即更新")
									.setTitle("新版本")
									.setContent(TextUtils.isEmpty(info.getUpdate_info()) ? "有新版本可以更新" : info.getUpdate_info())
									.setCancelable(false)
									.setConfirmListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The URL is kept in a field because, without storage
											// permission, the download resumes later from
											// onPermissionGranted with code 102.
											downloadUrl = info.getUpdate_url();
											if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
												AndPermission.with(MainActivity.this)
														.requestCode(RQ_DOWNLOAD_APK)
														.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
														.send();
											} else {
												tryDownloadNewApk(downloadUrl);
											}
										}
									})
									.setCancelListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mController.setShowVersionDialog(false);
										}
									}).create();
							ysxdialog.setCancelable(!info.isMandatory());
							ysxdialog.show(getFragmentManager(), "tipDialog");
						}
					}
				}
			});
	}

	private String downloadUrl;

	private void tryDownloadNewApk(String url) {
		try {
			DownloadUtils.DownloadInfo downloadInfo = new DownloadUtils.DownloadInfo("正在更新", "粉见新版本...", url);
			DownloadUtils.startDownloadApk(this, downloadInfo);
		} catch (IllegalArgumentException e) {
			LogUtils.e(LogUtils.getStackTraceString(e));
			ToastUtil.showToast(this, R.string.hint_link_error, Toast.LENGTH_SHORT);
		}
	}

	private long exitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The home pager gets the first chance to consume Back. Otherwise the press goes to
			// the double-press exit.
			if (homePager.onBackPressed()) {
				return true;
			}
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void exit() {
		// exitTime starts at 0, so the first press always shows the hint. For example, presses at
		// t and t+1500 ms quit the app, but a second press at t+2500 ms only shows the hint again
		// and restarts the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), R.string.hint_another_click, Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			MobclickAgent.onKillProcess(mContext);  //统计时长
			NorroFenEngine.getInstance().stop();
			NorroFenEngine.getInstance().release();
			finish();
			// Ends the whole process after the engine is stopped and released, not just this
			// activity.
			System.exit(0);
		}
	}

	private void initMessageStatu() {
		// Reset before the async request so a flag from an earlier session cannot outlive a failed
		// or absent answer.
		DamiTVAPP.isNewMessage = false;
		User loginUser = Controller.getInstance(mContext).getUser();
		if (loginUser != null) {
			String uid = loginUser.getUid();
			mRequest.loadMessageType(uid, new ResultCallback<MessageTypeResult>() {
				@Override
				public void onCallback(MessageTypeResult result) {
					if (result.isSuccess()) {
						MessageType result_data = result.getResult_data();
						Message focuse = result_data.getFocuse();
						Message invitation = result_data.getInvitation();
						// True only when focuse exists and its status is "0". The invitation check
						// below uses the same rule, and either one sets the flag.
						if (!((focuse == null) || !focuse.getStatus().equals("0"))) {
							DamiTVAPP.isNewMessage = true;
						}
						if (!((invitation == null) || !invitation.getStatus().equals("0"))) {
							DamiTVAPP.isNewMessage = true;
						}
					}
				}
			});
		}
	}

	/**
	 * 检查上传日志状态
	 */
	private void checkLogUploadingState() {
		// Needs both storage permissions. If either is missing, request code 101 brings the flow
		// back to upload() through onPermissionGranted.
		if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
			upload();
		} else {
			AndPermission.with(this)
					.requestCode(101)
					.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
					.send();
		}
	}

	private void upload() {
		File file = FileUtil.getUnuploadedLog(mContext);
		if (file != null) {
			uploadLogFile(file);
		} else {
			LogUtils.w("没有待上传日志文件");
		}
	}

	/**
	 * Needs a logged-in user, because the uid is read without a null check. The base name is the
	 * text before the first dot, for example "crash" from "crash.1.log". A file whose name lacks
	 * the uid is renamed into the log folder under a name built with the uid before sending.
	 */
	public void uploadLogFile(File logFile) {
		User user = Controller.getInstance(mContext).getUser();
		String name = logFile.getName().split("\\.")[0];
		File file;
		if (name.contains(user.getUid())) {
			file = logFile;
		} else {
			name = FileUtil.buildLogFileName(name, user.getUid(), 0);
			file = new File(FileUtil.getAVideoLogFolder(mContext), name + ".log");
			logFile.renameTo(file);
		}
		LogUtils.w("log uploading, file=" + file.getAbsolutePath());
		mRequest.sendErrorLogs(user.getUid(), file, new ResultCallback<SimpleResult>() {
			@Override
			public void onCallback(SimpleResult result) {
				// A successful upload deletes the file. On failure the file stays, so a later
				// upload() can find it again.
				if (result.isSuccess()) {
					LogUtils.w("log upload success and delete it, file=" + file.getAbsolutePath());
					FileUtil.deleteLogFile(file);
				} else {
					LogUtils.w("log upload fail, and try it next");
				}
			}
		});
	}

	@Override
	protected void onPermissionGranted(int requestCode, List<String> grantPermissions) {
		// Each case matches a code requested here: 101 for log storage, 102 (RQ_DOWNLOAD_APK) for
		// the APK download and PERMISSION_REQ_AV_PERMISSION for camera and microphone.
		switch (requestCode) {
			case 101:
				upload();
				break;
			case 102:
				tryDownloadNewApk(downloadUrl);
				break;
			case PERMISSION_REQ_AV_PERMISSION:
				initAgoraEngineAndJoinChannelSafty();
				break;
		}
	}

	/**
	 * Attached only to the camera and microphone request in requestPermission; the storage
	 * requests show no rationale.
	 */
	private RationaleListener rationaleListener = new RationaleListener() {
		@Override
		public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
			// 这里使用一个Dialog展示没有这些权限应用程序无法继续运行，询问用户是否愿意给予这些权限。
			AlertDialog.build(MainActivity.this)
					.setTitle(R.string.rationale_title_dialog)
					.setMessage(R.string.rationale_permission_message)
					.setPositiveButton(R.string.rationale_permission_btn_dialog_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// 如果用户继续：再次申请权限。
							rationale.resume();
						}
					})
					.setNegativeButton(R.string.rationale_permission_btn_dialog_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// 如果用户中断：
							rationale.cancel();
						}
					})
					.show();
		}
	};

	/**
	 * 是否已经具备了必要的权限
	 *
	 * @return 是否已经获取了CAMERA、RECORD_AUDIO权限
	 */
	public boolean hasNecessaryPermission() {
		return checkPermission(Manifest.permission.RECORD_AUDIO) && checkPermission(Manifest.permission.CAMERA);
	}

	///////////////RT/M 部分权限检查/////SF/////
	private void checkPermissionAndshowDescDialog() {
		checkPermissionAndshowDescDialog(true);
	}

	/**
	 * With showDescDialog false, the explanation dialog is skipped and the request goes out at
	 * once. This is how onActivityResult re-checks after the settings page. Declining the
	 * explanation dialog finishes the activity.
	 */
	private void checkPermissionAndshowDescDialog(boolean showDescDialog) {
		LogUtils.d("~~~~~ checkPermissionAndshowDescDialog");
		if (checkPermission(Manifest.permission.RECORD_AUDIO) && checkPermission(Manifest.permission.CAMERA)) {
			LogUtils.d("~~~~~ 已授权");
			initAgoraEngineAndJoinChannelSafty();
		} else {
			LogUtils.d("~~~~~ 未授权，请求授权请求 showDescDialog=" + showDescDialog);
			if (showDescDialog) {
				AlertDialog.build(this)
						.setTitle(R.string.app_permission_dialog_title)
						.setMessage(R.string.app_permission_dialog_message)
						.setPositiveButton(R.string.app_permission_dialog_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								requestPermission();
							}
						})
						.setNegativeButton(R.string.app_permission_dialog_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
						.setCancelable(false)
						.show();
			} else {
				requestPermission();
			}
		}
	}

	private void requestPermission() {
		AndPermission.with(this)
				.requestCode(PERMISSION_REQ_AV_PERMISSION)
				.permission(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
				.rationale(rationaleListener)
				.send();
	}

	private static final int REQUEST_CODE_SETTING = 0x68;

	@Override
	public void onSucceed(int requestCode, List<String> grantPermissions) {
		super.onSucceed(requestCode, grantPermissions);
	}

	@Override
	public void onFailed(int requestCode, List<String> deniedPermissions) {
		LogUtils.d("~~~~~ 授权失败 ");
		// Only permissions that were permanently denied lead to the settings dialog. Its negative
		// button finishes the activity, and coming back from settings re-checks through
		// REQUEST_CODE_SETTING.
		if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
			// 用AndPermission默认的提示语。
			AndPermission.defaultSettingDialog(this, REQUEST_CODE_SETTING)
					.setNegativeButton(R.string.rationale_permission_btn_dialog_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// the chat opened from the conversation list (OnUserItemClick) reports a cleared conversation to that list
		if (requestCode == 0x14 && resultCode == RESULT_OK) {
			fragments.get(2).onActivityResult(requestCode, resultCode, intent);
		}
		// the system settings page opened by the setting dialog answers no result code of its own
		if (requestCode == REQUEST_CODE_SETTING) {
			checkPermissionAndshowDescDialog(false);
			return;
		}
		// EditMyInfoActivity answers REQUEST_CODE_INFO (105) as its result code
		switch (resultCode) {
			case REQUEST_CODE_INFO:
				// Refreshes the profile fragment, which is fixed at index 3 of fragments, after
				// its details were edited.
				if (fragments.get(3) != null)
					((MyInfoFragment) fragments.get(3)).initData();
				break;
		}
	}

	///////////////RT/M 部分权限检查/////EF/////


	@Override
	public void onSelected(int position) {
		// Position 4, the fifth button in btns, only shows the pager container. The current
		// fragment is left as it is and changeFragment is not called.
		findViewById(R.id.fl_home_pager).setVisibility(position == 4 ? View.VISIBLE : View.GONE);
		if (position < 4) {
			changeFragment(position);
		}
	}
}
