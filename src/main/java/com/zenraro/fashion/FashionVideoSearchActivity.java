/*
 * Runs a random video-matching screen. On resume it joins a server match pool, polls the server
 * for a random partner, and sends that partner a call request over XMPP. Replies arrive as
 * AVMessageEvent through EventBus. Every timed step goes through one Handler keyed by FLAG_*
 * codes, while isTimeout, isLeave and the shared DamiTVAPP call flags decide what may still run. A
 * 60 s timer ends matching with a dialog. A 10 s no-answer timer drops the current partner and
 * rejoins the pool. An accept (1002) or room-created (1004) reply plays a scale animation and then
 * opens FashionVideoChatActivity as creator or joiner.
 */
package com.zenraro.fashion;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ds.xmpp.extend.node.Msg;
import com.ds.xmpp.extend.node.XmppUser;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.dialog.GeneralDialogFragmentFactory;
import com.zenraro.event.AVMessageEvent;
import com.zenraro.event.NetworkEvent;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.SimpleResult;
import com.zenraro.http.rs.UserResult;
import com.zenraro.model.User;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.GPreferencesUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.view.CircleImageView;
import com.zenraro.view.RadarLayout;
import com.zenraro.xmpp.XmppHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 时尚视频速配 页面
 */

public class FashionVideoSearchActivity extends AVBaseActivity {
	/**
	 * TYPE_CREATE and TYPE_JOIN tell animAvatar which room step to run once the animation ends.
	 */
	private static final int TYPE_CREATE = 1;
	private static final int TYPE_JOIN = 2;
	/**
	 * FLAG_* values are Handler message codes; they must stay distinct, because removeMessages
	 * cancels by code.
	 */
	private static final int FLAG_JOIN_FREE_SWITCH = 4;
	private static final int FLAG_MAKE_CALL = 2;
	private static final int FLAG_GET_RANDOM_USER = 10;
	private static final int FLAG_TIMEOUT = 11;
	public static final int FLAG_UNRESPONSE = 12;
	private static final int ANIM_DURATION = 1000;
	/**
	 * The whole search may run 60 000 ms, and each call request waits up to 10 000 ms for a reply.
	 */
	private static final int TIMEOUT_DURATION = 60 * 1000;
	public static final int UNRESPONSE_DURATION = 10 * 1000;
	private RadarLayout radar;
	private CircleImageView headCiv;
	private int sex;
	/** 用户自己的身份 */
	private User user;
	/** 对方的身份 */
	private User remoteUser;
	/**
	 * Central state machine: every queued step lands here, and the no-argument Handler runs it on
	 * the thread that created the activity.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once matching has timed out or the user has left for the chat room, any step still
			// queued is dropped.
			if (isTimeout || isLeave) {
				return;
			}
			if (msg.what == FLAG_GET_RANDOM_USER) {
				getRandUser();
			} else if (msg.what == FLAG_MAKE_CALL) {
				boolean isConnected = XmppHandler.getInstance().isConnected();
				LogUtils.d("AVideo", "~~~~~ sendAVRequest xmpp.isconnected=" + isConnected);
				// Without an XMPP connection nothing is sent and nothing is rescheduled, so the
				// search waits for the 60 s timeout.
				if (isConnected) {
					LogUtils.d("AVideo", "~~~~~ perform endRand, release method");
					endRand();

					ImageLoader.getInstance().displayImage(remoteUser.getHead_image_url(),headCiv);
					LogUtils.d("AVideo", "~~~~~ 发送拨打电话请求给对方 remoteUid=" + remoteUser.getUid());
					DamiTVAPP.isAVCalling = true;
					DamiTVAPP.currentRemoteCallerUid = "";
					// Marks the partner as not yet answering; any reply clears this via
					// removeUnResponseMessage, otherwise FLAG_UNRESPONSE fires 10 s later.
					unResponse = true;
					sendAVMessage(1000, remoteUser.getUid());
					sendEmptyMessageDelayed(FLAG_UNRESPONSE, UNRESPONSE_DURATION);
				}
			} else if (msg.what == FLAG_JOIN_FREE_SWITCH) {
				startRand();
			} else if (msg.what == FLAG_TIMEOUT) {
				isTimeout = true;
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				release();
				endRand();
				// A null handler turns every send and remove wrapper into a no-op, so nothing can
				// be rescheduled after a timeout.
				handler = null;
				//先发一条消息通知对方我已经退出随机通话，以便接收方做超时动作并立即释放资源
				if(unResponse && remoteUser != null) {
					sendAVMessage(1005, remoteUser.getUid());
				}
				showInActiveDialog();
			}else if(msg.what == FLAG_UNRESPONSE) {
				// The partner never answered: tell them (1005), ask the server to drop them from
				// the pool, clear the call flags and rejoin matching.
				if(remoteUser != null) {
					sendAVMessage(1005, remoteUser.getUid());
					kickUserOutofRandomServer(remoteUser.getUid());
				}
				DamiTVAPP.isAVCalling = false;
				DamiTVAPP.currentRemoteCallerUid = "";
				remoteUser = null;
				startRand();
			}
		}
	};
	/**匹配已超时*/
	private boolean isTimeout = false;
	/**已离开匹配，进入通话房间*/
	private boolean isLeave = false;
	/** 用户无响应*/
	private boolean unResponse = true;
	
	private void showInActiveDialog() {
		GeneralDialogFragmentFactory.createSingleDialog(mContext, "潮人不活跃~", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					finishAfterTransition();
				}else{
					finish();
				}
			}
		}).show();
	}
	private void kickUserOutofRandomServer(String uid) {
		if(!TextUtils.isEmpty(uid)){
			mRequest.endRand(uid,null);
		}
	}

	private int getUnrepeatRandom(int total,int num){
		Random random=new Random();
		int num1=random.nextInt(total);
		if(num != num1){
			return num1;
		}else{
			return getUnrepeatRandom(total,num);
		}
	}


	/**
	 * Activity跳转
	 */
	public static void activies(Context context) {
		Intent intent = new Intent(context, FashionVideoSearchActivity.class);
		context.startActivity(intent);
	}

	/**
	 * On Lollipop and later the headView is shared into the new screen under the transition name
	 * "headCiv"; CLEAR_TOP reuses an existing instance on the back stack.
	 */
	public static void activesAnim(Activity context, View headView) {
		Intent intent = new Intent(context, FashionVideoSearchActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(context,headView,"headCiv");
			context.startActivity(intent,options.toBundle());
		}else{
			context.startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration is paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		DamiTVAPP.isAVCalling = false;
		DamiTVAPP.currentRemoteCallerUid = "";
		DamiTVAPP.inFashionVideoSearch = true;
	}

	@Override
	protected void addWindowFlags() {
		super.addWindowFlags();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected int getContextViewId() {
		return R.layout.fashion_video_match;
	}

	@Override
	protected void initView() {
		findViewById(R.id.iv_close).setOnClickListener(this);
		headCiv = (CircleImageView) findViewById(R.id.civ_user_head);
		radar = (RadarLayout) findViewById(R.id.radar);
		radar.setCount(3);
		radar.setDuration(2500);
		radar.setColor(Color.rgb(151, 199, 252));
		radar.setUseRing(false);
	}

	@Override
	protected void initData() {
		super.initData();
		// The saved "filter_gender" preference, default 2, is sent with both startRand and
		// getRandUser.
		sex = GPreferencesUtils.getInt(DamiTVAPP.getInstance(), "filter_gender", 2);
		LogUtils.d("AVideo", "~~~~~ match fashion video sex=" + sex);
		user = DamiTVAPP.getInstance().getLoginUser();
		Glide.with(mContext)
				.load(user.getHead_image_url())
				.placeholder(R.drawable.default_match)
				.into(headCiv);

	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.d("AVideo", "~~~~~ onResume isTimeout=" + isTimeout);
		// After a timeout, returning to the screen does not restart the search. Otherwise each
		// resume rejoins the pool, restarts the radar and restarts the full 60 s timer.
		if (!isTimeout) {
			isLeave = false;
			start();
			radar.start();
			startTimeoutTimer();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.d("AVideo", "~~~~~ onPause, perform endRand, release, stopTimeoutTimer");
		// Pausing leaves the pool, cancels the pending matching steps and stops the timeout timer.
		endRand();
		radar.stop();
		release();
		stopTimeoutTimer();
	}

	private void loadDetailInfo(String uid, final int isChallenge) {
		mRequest.loadDetailInfo(uid, new ResultCallback<UserResult>() {
					@Override
					public void onCallback(UserResult result) {
						if (result.isSuccess()) {
							remoteUser = result.getResult_data();
							ImageLoader.getInstance().displayImage(remoteUser.getHead_image_url(), headCiv, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String s, View view) {
								}

								@Override
								public void onLoadingFailed(String s, View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String s, View view, Bitmap bitmap) {
								}

								@Override
								public void onLoadingCancelled(String s, View view) {
								}
							});
						}
					}
				});
	}

	private void fakeUserForTest() {
		LogUtils.d("AVideo", "~~~~~ fake a user for test");
		remoteUser = new User();
		remoteUser.setUid("10093925");
		remoteUser.setHead_image_url("http://vimg.example/cbc4b5a3f4fbb650ccdae0899cacc8c9?20170315154000");
		sendEmptyMessage(FLAG_MAKE_CALL);
	}

	/*********************************** 聊天功能 **************************************/

	/**
	 * The server picks a waiting user to call; while nobody is there, it asks again after 0 to 9 s.
	 */
	private void getRandUser() {
		mRequest.getRandUser(sex, new ResultCallback<UserResult>() {
			@Override
			public void onCallback(UserResult result) {
				if (result.isSuccess()) {
					remoteUser = result.getResult_data();
					sendEmptyMessage(FLAG_MAKE_CALL);
				} else {
					// nextInt(10) yields 0–9, so a draw of 7 waits 7000 ms and a draw of 0 retries
					// at once.
					sendEmptyMessageDelayed(FLAG_GET_RANDOM_USER, new Random().nextInt(10) * 1000);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exit();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_close:
				exit();
				break;
		}
	}

	private void exit() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			finishAfterTransition();
		}else{
			finish();
		}
	}

	private void start() {
		doJoinFreeSwitchAction( );
	}

	private void doJoinFreeSwitchAction() {
		doJoinFreeSwitchAction(0);
	}

	private void doJoinFreeSwitchAction(long delayMillis) {
		// Removing first keeps at most one pending join, so repeated reject or busy replies don't
		// stack parallel pool joins.
		removeMessages(FLAG_JOIN_FREE_SWITCH);

		if (delayMillis > 0) {
			sendEmptyMessageDelayed(FLAG_JOIN_FREE_SWITCH, delayMillis);
		} else {
			sendEmptyMessage(FLAG_JOIN_FREE_SWITCH);
		}
	}

	private void doFetchRandomUserAction() {
		removeMessages(FLAG_GET_RANDOM_USER);
		sendEmptyMessage(FLAG_GET_RANDOM_USER);
	}

	public void startRand() {
		LogUtils.d("AVideo", "~~~~~Video Search 准备进入匹配池.....");
		// Success moves on to fetching a partner; failure retries the join after 2000 ms.
		mRequest.startRand(sex, new ResultCallback<SimpleResult>() {
			@Override
			public void onCallback(SimpleResult result) {
				if (result.isSuccess()) {
					LogUtils.d("AVideo", "~~~~~Video Search 已进入匹配池");
					doFetchRandomUserAction();
				} else {
					LogUtils.d("AVideo", "~~~~~Video Search 进入匹配池失败，再次尝试进入...");
					doJoinFreeSwitchAction(2000);
				}
			}
		});
	}

	public void endRand() {
		LogUtils.d("AVideo", "~~~~~Video Search 准备退出匹配池.....");
		mRequest.endRand(new ResultCallback<SimpleResult>() {
			@Override
			public void onCallback(SimpleResult result) {
				if (result.isSuccess()) {
					LogUtils.d("AVideo", "~~~~~Video Search 已退出匹配池");
				} else {
					LogUtils.d("AVideo", "~~~~~Video Search 退出匹配池失败");
				}
			}
		});
	}

	private void release() {
		// Cancels only the matching steps; FLAG_TIMEOUT and FLAG_UNRESPONSE are cleared by their
		// own methods.
		removeMessages(FLAG_MAKE_CALL);
		removeMessages(FLAG_GET_RANDOM_USER);
		removeMessages(FLAG_JOIN_FREE_SWITCH);
	}

	private void startTimeoutTimer() {
		removeMessages(FLAG_TIMEOUT);
		sendEmptyMessageDelayed(FLAG_TIMEOUT, TIMEOUT_DURATION);
	}
	private void stopTimeoutTimer() {
		removeMessages(FLAG_TIMEOUT);
	}

	
	/******************************* event **********************************/

	/**
	 * 网络断开时提示，停止匹配并在3秒后结束页面
	 *
	 * @param event
	 */

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNetworkEvent(NetworkEvent event) {
		// Acts only when the device has lost its connection. The delayed finish uses a new
		// Handler, so it still runs if the field handler is null.
		if (!AndroidUtils.isConnect(this)) {
			Toast.makeText(mContext, R.string.hint_connecting_failed, Toast.LENGTH_SHORT).show();
			stopTimeoutTimer();
			release();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 3000);
		}
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAVMessageEvent(AVMessageEvent event) {
		LogUtils.d("AVideo", "~~~~~ FashionVideoSearchActivity onAVMessageEvent type=" + event.type + ", fromUserId=" + event.fromUserId);
		// After a timeout every AV message is only logged.
		if (isTimeout) {// 已超时
			LogUtils.d("AVideo", "~~~~~ timeout");
		} else if (1000 == event.type) {//来电请求
			LogUtils.d("AVideo", "~~~~~ 收到音视频来电请求，已做自动接收处理");
			//自动接收
			sendAVMessage(1002, event.fromUserId);
		} else if (1002 == event.type) {//对方接受
			LogUtils.d("AVideo", "~~~~~ 对方已接收");
			removeUnResponseMessage();
			//对方已接收
			//做一下缩放动画
			animAvatar(ANIM_DURATION, TYPE_CREATE, event.fromUserId);
		} else if (1001 == event.type) {
			LogUtils.d("AVideo", "~~~~~ 对方拒绝, 继续匹配");
			//对方拒绝
			DamiTVAPP.isAVCalling = false;
			DamiTVAPP.currentRemoteCallerUid = "";
			removeUnResponseMessage();
			// start() rejoins the pool through doJoinFreeSwitchAction, which cancels any duplicate
			// join already queued.
			start();
		} else if (1004 == event.type) {//incoming 对方创建房间后，加入房间
			LogUtils.d("AVideo", "~~~~~ incoming 对方已创建音视频通话房间");
			//对方创建房间后
			removeUnResponseMessage();
			// The partner created the room, so this side leaves the pool and stops every timer
			// before the animation hands off to joinAVRoom.
			endRand();
			release();
			stopTimeoutTimer();
			//做一下缩放动画
			animAvatar(ANIM_DURATION, TYPE_JOIN, event.fromUserId);
		}else if(1003 == event.type){//user is busy
			LogUtils.d("AVideo", "~~~~~ 对方正忙，继续匹配");
			removeUnResponseMessage();
			DamiTVAPP.isAVCalling = false;
			DamiTVAPP.currentRemoteCallerUid = "";
			start();
		}
	}

	/**
	 * @param remoteUid 消息发送给谁
	 */
	private void sendAVMessage(int type, String remoteUid) {
		if (XmppHandler.getInstance().isConnected()) {
			Msg msg = new Msg();
			msg.setType(type);
			DamiTVAPP app = DamiTVAPP.getInstance();
			XmppUser xmppUser = new XmppUser(app.getLoginUser());
			XmppHandler.getInstance().sendChatMsg(remoteUid, "", msg, xmppUser);
			LogUtils.d("AVideo", "~~~~~ type=" + type + ", send message to remoteUid=" + remoteUid + " success! wait response...");
		}
	}

	/**
	 * 创建房间并通知对方加入
	 *
	 * @param toUser 与之对话的对象
	 * @return 始终为false
	 */
	private boolean createAVRoom(String toUser) {
		// isLeave must be set before leaving, so messages still queued are ignored. The 1004
		// message tells the partner to join, and this side opens the chat as CHALLENGE_1.
		LogUtils.d("AVideo", "~~~~~ 房间创建成功，等待对方的加入 toUser=" + toUser);
		stopTimeoutTimer();
		release();
		isLeave = true;
		sendAVMessage(1004, toUser);
		XmppHandler.getInstance(null).isFriend(toUser);
		if(remoteUser != null) {
			remoteUser.getHead_image_url();
		}
		FashionVideoChatActivity.start(this, toUser, FashionVideoChatActivity.CHALLENGE_1, false, 0);
		return false;
	}


	/**
	 * 加入对方创建的房间
	 *
	 * @param fromUid
	 * @return 始终为false
	 */
	private boolean joinAVRoom(String fromUid) {
		LogUtils.d("AVideo", "~~~~~ 开始加入对方创建的房间 fromUid=" + fromUid);
		// Pending steps were already cleared by the 1004 handler before the animation, so only the
		// timer is stopped here; the chat opens as CHALLENGE_2.
		stopTimeoutTimer();
		isLeave = true;
		XmppHandler.getInstance(null).isFriend(fromUid);
		if(remoteUser != null) {
			remoteUser.getHead_image_url();
		}
		FashionVideoChatActivity.start(this, fromUid, FashionVideoChatActivity.CHALLENGE_2, false, 0);
		return false;
	}

	/*********************************** 资源销毁 **************************************/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears all timers and the shared call flags. If the partner never replied, it sends 1005
		// so they can stop waiting before the handler is dropped.
		release();
		stopTimeoutTimer();
		removeMessages(FLAG_UNRESPONSE);
		DamiTVAPP.isAVCalling = false;
		DamiTVAPP.currentRemoteCallerUid = "";
		DamiTVAPP.inFashionVideoSearch = false;
		if(remoteUser != null && unResponse) {
			sendAVMessage(1005, remoteUser.getUid());
		}
		EventBus.getDefault().unregister(this);
		handler = null;
	}


	/** *********** 方便调用函数处理handler为空的情况 ************/
	private void sendEmptyMessage(int flag) {
		// The send and remove wrappers below all skip silently once handler is null, after a
		// timeout or destroy.
		if(handler != null) {
			handler.sendEmptyMessage(flag);
		}
	}

	private void sendEmptyMessageDelayed(int flag, long delayMillis) {
		if(handler != null) {
			handler.sendEmptyMessageDelayed(flag, delayMillis);
		}
	}
	private void removeMessages(int flag){
		if(handler != null) {
			handler.removeMessages(flag);
		}
	}

	private void removeUnResponseMessage() {
		// Any reply counts as a response, so the timeout and destroy paths no longer send 1005 to
		// this partner.
		unResponse = false;
		removeMessages(FLAG_UNRESPONSE);
	}

	/**
	 * Scales the avatar on both axes through 1.0→0.6→1.5→1.0 with deceleration. The room step is
	 * posted on the view at duration - 100, for example 900 ms for 1000, so it starts just before
	 * the animation ends. It does not depend on the handler field.
	 */
	private void animAvatar(long duration, final int type, final String uid) {
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(duration);
		animatorSet.setInterpolator(new DecelerateInterpolator());
		ObjectAnimator animator = ObjectAnimator.ofFloat(headCiv, "scaleX", 1.0f, 0.6f, 1.5f, 1.0f);
		animator.setRepeatCount(0);
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(headCiv, "scaleY", 1.0f, 0.6f, 1.5f, 1.0f);
		animator2.setRepeatCount(0);
		animatorSet.playTogether(animator, animator2);
		animatorSet.start();
		headCiv.postDelayed(new Runnable() {
			@Override
			public void run() {
				switch (type) {
					case TYPE_CREATE:
						createAVRoom(uid);
						break;
					case TYPE_JOIN:
						joinAVRoom(uid);
						break;
				}
			}
		}, duration - 100);
	}
}
