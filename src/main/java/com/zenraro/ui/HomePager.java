/*
 * Drives the home page inside `MainActivity`: the local camera preview, a first-run guide, an ad
 * banner, an unread-message badge and the entry to random video chat. The host calls
 * `onCreateView` once, forwards `onResume`, `onPause` and `onBackPressed`, and this class handles
 * every click and the left swipe. A video chat starts only if the app has the needed permission, a
 * network connection is up and the random-server info cached in `DamiTVAPP.randomServerInfo` has
 * status "1". That cache is shared app-wide: `showTips`, `register` and `getRandomServerInfo` read
 * it or refresh it. A stored first-run flag decides whether the guide shows or the ad loads.
 */
package com.zenraro.ui;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.Controller;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.av.AVManager;
import com.zenraro.fashion.FashionChatListActivity;
import com.zenraro.fashion.FashionVideoChatActivity;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.BgImageResult;
import com.zenraro.http.rs.RandomServerInfoResult;
import com.zenraro.model.BgImage;
import com.zenraro.model.RandomServerInfo;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.SpUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.view.CircleImageView;
import com.zenraro.view.SlideFrameLayout;
import com.zenraro.view.dialog.WaitDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HomePager implements View.OnClickListener, SlideFrameLayout.ISlideListener {

	/**
	 * The hosting activity; also used for the permission check before the ad loads or a chat
	 * starts.
	 */
	private final MainActivity mContext;
	private Request mRequest;

	public TextView matchIv;
	private ImageView sexIv;
	public CircleImageView headCiv;
	private View hintRl;
	private TextView tvMsgCount;
	private FrameLayout canNotFl;
	private TextView canNotTv;
	private RelativeLayout infoRl;
	private View netLL;
	private View refreshBtn;
	private SlideFrameLayout slideLayout;
	public View bottomRl;
	private View adRl;
	private ImageView adIv;
	private View closeAdIv;
	private View friendIv;
	private View logoIv;
	private View myIv;
	private View filterTv;

	private FrameLayout mFrameLayout;

	private WaitDialog waitDialog;

	private RandomServerInfo serverinfo;
	private BgImage bgImage;

	/**
	 * Read from `SpUtils` in `initView`; while it is 0 the guide shows and the ad is not
	 * requested.
	 */
	private int firstHome = 0; // 是否是第一次进入主页 1：不是 0：是

    // 指导界面
    private View guide_home;
    /**
     * Guide images in the order they are stepped through: friend, my, filter, logo.
     */
    private List<View> guideViews;// 指导界面
    /**
     * Index into `guideViews` of the image now showing.
     */
    private int currentGuide = 0;// 当前指导界面

	/**
	 * Prompts shown at random after a swipe when no server info has been cached yet.
	 */
	private String[] tags = new String[] {
			"网络开小差了，再左划一次~",
			"对方不好看跑了，左划下一个吧！",
			"换个姿势，左划屏幕",
			"网络调戏了对方，左划下一个吧",
			"360度后空翻，再左划一次",
			"左划！不愿做单身狗的人们！",
	};

	public HomePager(MainActivity context) {
		mContext = context;
		mRequest = Request.getInstance(mContext);
	}

	public View onCreateView(ViewGroup container) {
		// With `attachToRoot` true, `inflate` returns `container` itself, so the lookups below
		// search the whole container.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.fashion_video_home, container, true);
		// `initView` sets `firstHome`, which `initData` then checks.
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		mFrameLayout = (FrameLayout) view.findViewById(R.id.fl_surfaceview);
		matchIv = (TextView) view.findViewById(R.id.iv_match);

		canNotFl = (FrameLayout) view.findViewById(R.id.fl_can_not);
		canNotTv = (TextView) view.findViewById(R.id.tv_can_not);
		hintRl = view.findViewById(R.id.rl_hint);
		slideLayout = (SlideFrameLayout) view.findViewById(R.id.slidelayout);
		slideLayout.setListener(this);

		matchIv.setOnClickListener(this);
		netLL = view.findViewById(R.id.ll_net);
		refreshBtn = view.findViewById(R.id.btn_refresh);
		refreshBtn.setOnClickListener(this);
		bottomRl = view.findViewById(R.id.rl_bottom);
		friendIv = view.findViewById(R.id.iv_friend);
		logoIv = view.findViewById(R.id.iv_logo);
		myIv = view.findViewById(R.id.iv_my);
		friendIv.setOnClickListener(this);
		logoIv.setOnClickListener(this);
		myIv.setOnClickListener(this);
		adRl = view.findViewById(R.id.rl_ad);
		adRl.setOnClickListener(this);
		adIv = (ImageView) view.findViewById(R.id.iv_ad);
		closeAdIv = view.findViewById(R.id.iv_ad_close);
		tvMsgCount = (TextView) view.findViewById(R.id.tv_msg_count);
		closeAdIv.setOnClickListener(this);
		adIv.setOnClickListener(this);
		filterTv = view.findViewById(R.id.tv_filter);
		filterTv.setOnClickListener(this);

		showTips();

		firstHome = SpUtils.getFashionHomeFirst();

		if (firstHome == 0) {
			// The guide is inflated only on the first entry, so `guide_home` and `guideViews` stay
			// null on later entries.
			showGuideLayer(view);
		}
	}

	private void showGuideLayer(View view) {
		ViewStub viewStub = (ViewStub) view.findViewById(R.id.vs_guide_home);
		// 要实例化(inflate)一次
		viewStub.inflate();
		// The guide views exist only after the stub inflates, so this lookup has to come after
		// `inflate`.
		guide_home = view.findViewById(R.id.guide_home);
		guideViews = new ArrayList<View>();
		guideViews.add(view.findViewById(R.id.iv_guide_friend));
		guideViews.add(view.findViewById(R.id.iv_guide_my));
		guideViews.add(view.findViewById(R.id.iv_guide_filter));
		guideViews.add(view.findViewById(R.id.iv_guide_logo));
		guide_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNextGuide();
			}
		});
	}

	private void showNextGuide() {
		
		// With four guide images, taps move `currentGuide` from 0 to 3; the next tap closes the
		// overlay, stores the flag and shows the hint layer, whose click loads the ad.
		if (currentGuide == guideViews.size() - 1) {
			guide_home.setVisibility(View.GONE);
			SpUtils.setFashionHomeFirst(1);
			firstHome = 1;
			hintRl.setVisibility(View.VISIBLE);
			hintRl.setOnClickListener(this);
		} else {
			// Hides the current image, moves the index forward and shows the next one.
			guideViews.get(currentGuide++).setVisibility(View.GONE);
			guideViews.get(currentGuide).setVisibility(View.VISIBLE);
		}
	}

	public void showTips() {

		// Both overlays are hidden first. Status "0" shows the closed notice, with `index_tip` if
		// one is given. Status "1", any other status or no cached info leaves them hidden.
		serverinfo = DamiTVAPP.getInstance().randomServerInfo;

		canNotFl.setVisibility(View.INVISIBLE);
		netLL.setVisibility(View.INVISIBLE);
		
		if (serverinfo != null) {
			if ("1".equals(serverinfo.status)) { // 自动匹配视频服务器正常可以连接
				LogUtils.d("AVideo", "~~~~~random video, opening up");
				
				canNotFl.setVisibility(View.INVISIBLE);
			} else if ("0".equals(serverinfo.status)) {
				LogUtils.d("AVideo", "~~~~~random video, open time from "
						+ serverinfo.begin_d + " to " + serverinfo.end_d);
				
				canNotFl.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(serverinfo.index_tip)) {
					canNotTv.setText(serverinfo.index_tip);
				}
			}
		}
	}

	private void initData() {
		// The ad is requested only with permission and after the first-run guide has been passed.
		if (mContext.hasNecessaryPermission()) {// 权限判断
			if (firstHome > 0) {
				getAdBg();
			}
		}
	}

	/**
	 * 获取广告图片
	 */
	private void getAdBg() {
		mRequest.getBgImages(3, new ResultCallback<BgImageResult>() {
			@Override
			public void onCallback(BgImageResult result) {
				if (result.isSuccess()) {
					bgImage = result.getResult_data();
					// The ad panel appears only once the image has finished loading; a failed or
					// cancelled load leaves it hidden.
					if ((bgImage != null)
							&& !StringUtils.isEmpty(bgImage.image_url)) {
						ImageLoader.getInstance().displayImage(
								bgImage.image_url, adIv,
								new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view, Bitmap bitmap) {
										adRl.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingCancelled(String imageUri,
											View view) {
									}
								});
					}
				}
			}
		});
	}

	public void onResume() {
		LogUtils.d("~~~~~ HomePager onResume");
		addSurfaceView();
		setMsgDotCount();
	}

	/**
	 * 添加本地预览
	 */
	public void addSurfaceView() {
		// Nothing happens until the app-wide preview view exists. It is attached to this page's
		// frame only when no holder is set, and then video and preview are started on each resume,
		// with their return codes logged.
		if (DamiTVAPP.surfaceView != null) {

			DamiTVAPP.surfaceView.setZOrderMediaOverlay(false);
			LogUtils.d("AVideo", "~~~~~ addSurfaceView");
			if (DamiTVAPP.localSurfaceViewHolder == null) {
				DamiTVAPP.clearLocalSurfaceViewHolder();
				DamiTVAPP.localSurfaceViewHolder = mFrameLayout;
				DamiTVAPP.localSurfaceViewHolder
						.addView(DamiTVAPP.surfaceView);
			}

			int enableVideo = AVManager.getInstance().enableVideo();
			int startPreview = AVManager.getInstance().startPreview();
			LogUtils.d("AVideo", "~~~~~ enableVideo=" + enableVideo
					+ ", startPreview=" + startPreview);
		}

	}

	public void onPause() {
		LogUtils.d("~~~~~ HomePager onPause");
		// Stops video and preview on each pause, the reverse of `addSurfaceView`.
		int disableVideo = AVManager.getInstance().disableVideo();
		int stopPreview = AVManager.getInstance().stopPreview();
		LogUtils.d("AVideo", "~~~~~ disableVideo=" + disableVideo
				+ ", stopPreview=" + stopPreview);
	}

	public boolean onBackPressed() {
		boolean handle = false; // 默认不自己处理
		// A visible ad panel is shrunk away and the back press is consumed; otherwise the host
		// handles it.
		if (adRl.getVisibility() == View.VISIBLE) {
			iconAnim(adRl, 0);
			return true;
		}

		return handle;
	}

	@Override
	public void onClick(View v) {
		// Visitors get a "not logged in" toast and no click below runs.
		if (DamiTVAPP.isVisitor()) {
			ToastUtil.showToast(mContext, R.string.hint_not_login, Toast.LENGTH_SHORT);
			return;
		}

		if (v == matchIv) {
			String url = "http://wap.example/news/content/7";
			ForumActivity.start(
							mContext,
							url,
							AndroidUtils.getStringResouce(mContext,
									R.string.strategy_share_info_title),
							AndroidUtils.getStringResouce(mContext,
									R.string.strategy_share_info_content));
		} else if (v == hintRl) {
			hintRl.setVisibility(View.INVISIBLE);
			// The flag is stored again and `initData` is retried, so the ad can load now that
			// `firstHome` was set to 1 by the last guide step.
			SpUtils.setFashionHomeFirst(1);
			initData();
		} else if (v == refreshBtn) {
			// The wait dialog is closed by the callback in `getRandomServerInfo`.
			showWaitDialog();
			getRandomServerInfo();

		} else if (v == friendIv) {
			FashionChatListActivity.activities(mContext);
		} else if (v == myIv) {
			MyUserCenterActivity.actives(mContext);
		} else if (v == logoIv) {
			register();
		} else if (v == closeAdIv) {
			iconAnim(adRl, 0);
		} else if (v == adIv) {
			// Tapping the ad before it has loaded fetches it again. With a link, the user id is
			// appended: a link to page `a` with uid 42 becomes `a?uid=42`.
			if (bgImage == null) {
				getAdBg();
			} else {
				if (!TextUtils.isEmpty(bgImage.image_href)) {
					// 拼接
					String url = bgImage.image_href + "?uid="
							+ Controller.getInstance(mContext).getUser().getUid();

					ForumActivity.start(
							mContext,
							url,
							AndroidUtils.getStringResouce(mContext,
									R.string.activity_share_info_title),
							AndroidUtils.getStringResouce(mContext,
									R.string.activity_share_info_content));
					adRl.setVisibility(View.INVISIBLE);

				}
			}
		} else if (v == filterTv) {
			FilterActivity.activies(mContext);
		}
	}

	public void iconAnim(final View view, final float scale) {
		// Scales the view to `scale`; a target of 0 also hides the view when the animation ends,
		// which is how the ad panel is closed.
		view.animate().scaleX(scale).scaleY(scale)
				.setListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
						view.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						if (scale == 0) {
							view.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
	}

	/**
	 * 左滑
	 */
	@Override
	public void onSlide() {
		register();
	}
	
	/**
	 * Checks in order: permission, then network, then cached server info. Only status "1" opens
	 * the video chat screen.
	 */
	private void register() {
		if (!mContext.hasNecessaryPermission()) {
			Toast.makeText(mContext, R.string.hint_no_av_authority,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (!AndroidUtils.isConnect(mContext)) {
			return;
		}

		serverinfo = DamiTVAPP.getInstance().randomServerInfo;
		if (serverinfo == null) {
			LogUtils.d("~~~~~ serverinfo is null, fetch randomServer info");
			// With no cached info, a fetch starts and a random prompt appears; the user has to
			// swipe again after the response arrives.
			getRandomServerInfo();
			showRandomToast();
		} else {
			if ("1".equals(serverinfo.status)) {
				FashionVideoChatActivity.start(mContext);
			} else {
				if (!TextUtils.isEmpty(serverinfo.index_tip)) {
					ToastUtil.showToast(mContext, serverinfo.index_tip, Toast.LENGTH_SHORT);
				} else {
					// With no tip given, the toast is built from the server's open hours,
					// `begin_d` to `end_d`.
					ToastUtil.showToast(mContext,
							"每天" + serverinfo.begin_d + "-" + serverinfo.end_d
									+ "精彩开启\n\r寻找未知的TA", Toast.LENGTH_SHORT);
				}
			}
		}
	}
	
	private void showRandomToast() {
		
		/* Initializes random number generator */  
		Random randomGenerator = new Random();
		// `nextInt(tags.length)` gives 0 to 5, one index for each prompt.
		int i = randomGenerator.nextInt(tags.length);
		ToastUtil.showToast(mContext, tags[i], Toast.LENGTH_SHORT);
	}

	public void getRandomServerInfo() {

		LogUtils.d("~~~~~ HomePage getRandomServerInfo");
		mRequest.getRandomServerInfo(new ResultCallback<RandomServerInfoResult>() {
			@Override
			public void onCallback(RandomServerInfoResult result) {
				// The dialog is closed whatever the outcome; on failure the cached info keeps its
				// old value.
				hideWaitDialog();
				LogUtils.d("~~~~~ HomePage getRandomServerInfo result=" + result.toString());
				if (result.isSuccess()) {
					// Refreshes both the app-wide cache and the local copy, so later swipes and
					// `showTips` see the new status.
					DamiTVAPP.getInstance().randomServerInfo = result.getResult_data();
					serverinfo = DamiTVAPP.getInstance().randomServerInfo;
				}
			}
		});
	}

	protected void showWaitDialog() {
		if (waitDialog == null) {
			waitDialog = new WaitDialog(mContext);
		}

		// Avoids calling `show` on a dialog that is already showing.
		if ((waitDialog != null) && (!waitDialog.isShowing())) {
			waitDialog.show();
		}
	}

	protected void hideWaitDialog() {
		if ((waitDialog != null) && waitDialog.isShowing()) {
			waitDialog.dismiss();
			// The reference is cleared after dismissal, so the next `showWaitDialog` builds a new
			// dialog.
			waitDialog = null;
		}
	}

	public void setMsgDotCount() {
		int chatCount = SpUtils.getChatUnread();
		int newFriendCount = SpUtils.getFriendUnread();
		// Chat and friend unread counts add up. For example, 60 + 50 = 110 shows "99+", 42 shows
		// "42", and 0 or less hides the badge.
		int totalCount = chatCount + newFriendCount;
		
		if (totalCount <= 0) {
			tvMsgCount.setVisibility(View.GONE);
			tvMsgCount.setText("");
			return;
		}

		if (totalCount < 100) {
			tvMsgCount.setVisibility(View.VISIBLE);
			tvMsgCount.setText(totalCount + "");
		} else {
			tvMsgCount.setVisibility(View.VISIBLE);
			tvMsgCount.setText("99+");
		}
		
		
	}
}
