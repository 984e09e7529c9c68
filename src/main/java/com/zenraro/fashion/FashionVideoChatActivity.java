package com.zenraro.fashion;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.xmpp.Status;
import com.ds.xmpp.extend.dm.XmppGift;
import com.ds.xmpp.extend.node.ExtendMsg;
import com.ds.xmpp.extend.node.Msg;
import com.ds.xmpp.extend.node.XmppUser;
import com.google.gson.Gson;
import com.zenraro.ChatHistoryDBManager;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.adapter.ChatListAdapter;
import com.zenraro.av.AVManager;
import com.zenraro.av.AVVideoCanvas;
import com.zenraro.config.Constants;
import com.zenraro.dialog.UnlikeDialogFragment;
import com.zenraro.down.GifDown;
import com.zenraro.event.AVMessageEvent;
import com.zenraro.event.NetworkEvent;
import com.zenraro.gift.GiftAnimAdapter;
import com.zenraro.gift.GiftDialog;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.CallInfoResult;
import com.zenraro.http.rs.ChallengeResult;
import com.zenraro.http.rs.EndCallResult;
import com.zenraro.http.rs.GiftResultList;
import com.zenraro.http.rs.GiveGiftResult;
import com.zenraro.http.rs.SimpleResult;
import com.zenraro.http.rs.StartCallResult;
import com.zenraro.http.rs.UserResult;
import com.zenraro.http.rs.VideoRoomResult;
import com.zenraro.model.CallInfo;
import com.zenraro.model.Challenge;
import com.zenraro.model.ChatHistory;
import com.zenraro.model.ChatItem;
import com.zenraro.model.EndCallInfo;
import com.zenraro.model.Gift;
import com.zenraro.model.GiveGift;
import com.zenraro.model.User;
import com.zenraro.model.VideoRoom;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.DateUtil;
import com.zenraro.tools.GPreferencesUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.SpUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.view.CircleImageView;
import com.zenraro.view.RadarLayout;
import com.zenraro.view.SlideFrameLayout;
import com.zenraro.view.popup.PopupWindowFactory;
import com.zenraro.view.popup.UserInfoPopWindow;
import com.zenraro.xmpp.IXmppExtendReceiver;
import com.zenraro.xmpp.XmppHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.agora.propeller.preprocessing.VideoPreProcessing;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 随机聊天、随机视频聊天界面
 */
public class FashionVideoChatActivity extends AVBaseActivity implements IXmppExtendReceiver,
        SlideFrameLayout.ISlideListener, VideoPreProcessing.IBlackScreenEventListener {

    private static final String ANIM_TAG = "anim";
    /**
     * Gift ids that sortGifts moves out of the normal gift list into gameGifts; a received gift
     * carrying either id ends the challenge game instead of counting as an ordinary gift, and the
     * game icon sends the GAME_WIN one.
     */
    private static final String GAME_LOSE = "35";
    private static final String GAME_WIN = "34";
    /**
     * P2P 通话等待对方画面的超时时间
     **/
    public static final int AVIDEO_TIMEOUT_FOR_P2P = 15 * 1000;
    /**
     * Random 拨打请求自动挂断超时时间， 满足一定时间没有对方的应答则自动挂断并重新开始请求匹配
     **/
    public static final int MAKECALL_UNRESPONSE_DURATION = 6 * 1000;
    /**
     * 随机聊天匹配超时时间
     **/
    private static final int RANDOM_TIMEOUT_DURATION = 60 * 1000;
    /**
     * Milliseconds a random match waits after joining the channel before FLAG_AVIDEO_TIMEOUT hangs
     * up and returns to matching; a direct call uses the 15 s P2P value instead, picked in
     * initAgoraEngineAndJoinChannel from isTargetAVideoMode().
     */
    private static final int AVIDEO_TIMEOUT_FOR_RANDOM = 6 * 1000;
    /**
     * Counted in seconds, not milliseconds: the NOT_FRIEND_UNLIKE tick runs once a second and
     * lowers strangeTalkDurationTime by one, so a non-friend call is hung up about 60 s after
     * sessionClosedCountdown starts it.
     */
    private static final int STRANGE_TALK_DURATION_TIME = 60;

    // FLAGS
    private static final int FLAG_JOIN_FREE_SWITCH = 1;
    /**
     * These flags are the Message.what codes of the single AVEventHandler, so each must stay
     * distinct; removeMessages(flag) cancels just that one timer or step and leaves the others
     * queued. CHAT_RECEIVED_GIFT goes to a different Handler and does not share this space.
     */
    private static final int FLAG_GET_RANDOM_USER = 2;
    private static final int FLAG_MAKE_CALL = 3;
    private static final int FLAG_RANDOM_TIMEOUT = 4;
    private static final int FLAG_RANDOM_MAKECALL_UNRESPONSE = 5;
    private static final int NOT_FRIEND_UNLIKE = 6;
    private static final int FRIEND_LIKE = 7;
    private static final int CHALLENGE_ANIM = 8;
    private static final int INIT_VIDEO = 9;
    /**
     * Armed in initAgoraEngineAndJoinChannel and cancelled when the partner joins (direct calls,
     * onMemberJoined) or when its first video is set up (random matches, setupRemoteVideo); if it
     * fires first the call is ended.
     */
    private static final int FLAG_AVIDEO_TIMEOUT = 16;
    /**
     * One-second tick of paid call time, started only by the calling side in onMemberJoined; each
     * tick lowers mHandler.timeCount and reposts itself until the count reaches zero.
     */
    private static final int FLAG_TIME_COUNT = 17;
    /** IntentField **/
    public static String EXTRA_TYPE = "extra_type";
    public static String EXTRA_UID = "extra_uid";
    public static String EXTRA_CHALLENGE = "extra_challenge";

    /**
     * EXTRA_BLUR seeds isBlur and the blur checkbox, and EXTRA_TIME seeds mHandler.timeCount in
     * seconds of paid talk; they default to false and 0 when absent, and a time of 0 turns billing
     * off in onMemberJoined.
     */
    public static String EXTRA_BLUR = "extra_blur";
    public static String EXTRA_TIME = "extra_time";

    /** Modes **/
    public static int TYPE_RANDOM = 1; // 随机匹配模式
    public static int TYPE_VIDEO = 2; // 音视频通话模式
    /**
     * Which side of a call this client is. CHALLENGE_1 joins the channel named after
     * counterpartUid, runs billing and settles on exit; CHALLENGE_2 joins the channel named after
     * its own uid and finishes at once. Because the caller's counterpart is the receiver, both
     * sides build the same channel name.
     */
    public static int CHALLENGE_1 = 1;//发起挑战
    public static int CHALLENGE_2 = 2;//接受挑战
    /**
     * Message.what for mUiHandler only; the gift worker thread posts each queued gift id with this
     * code so the GIF starts on the main thread.
     */
    private static final int CHAT_RECEIVED_GIFT = 5000;

    /**
     * Server room id from startVideo, filled in asynchronously and cleared to "" by endVideo;
     * giveGift, randVideoUp and endVideo all pass whatever value it holds at the moment they are
     * called.
     */
    private String room_id;
    private int MODE_RANDOM = 1; // 随机匹配模式
    private int MODE_AVIDEO = 2; // 音视频通话模式
    /**
     * Current stage, which changes when a random match connects or a call ends back into matching;
     * targetType below is the entry type from the intent and stays fixed, so isTargetAVideoMode()
     * can be false while STAGE_MODE is MODE_AVIDEO during a random-match call.
     */
    private int STAGE_MODE = MODE_RANDOM;
    private int targetType = TYPE_RANDOM;
    private String counterpartUid;
    private GifImageView gimagv_gift;
    // RANDOM VIEW
    private FrameLayout randomContainerLayout;
    private FrameLayout matchUseravatarRegionLayout;
    private RadarLayout radarLayout;
    private CircleImageView randomUserHead;
    private ImageView randomCloseView;
    /**
     * Static screen metrics filled once in initView; the static dp and px2dip helpers read
     * density, which stays 1 until initView runs, so any conversion before that treats one dp as
     * one pixel.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static float density = 1;
    private FrameLayout userAvatarViewhubLayout;
    private CircleImageView foundUserAvatarViewHub;

    private CircleImageView foundUserAvatarView;
    /**
     * Avatar size in dp; getSize turns it into pixels, so at density 3 both found-user avatars are
     * 120 px square.
     */
    private int foundUserAvatarViewHubWidth = 40;
    /**
     * Set only by the FLAG_RANDOM_TIMEOUT step and not set back to false in this class; once true,
     * AVEventHandler drops every flag message and onResume no longer restarts matching, so the
     * search stays stopped until the screen is reopened.
     */
    private boolean randomUserMatchTimeout = false;
    /**
     * True while a call request sent in FLAG_MAKE_CALL still waits for an answer; onPause and the
     * match timeout send type 1005 to remoteUser only while it is set, and
     * removeRandomMakeCallUnResponseMessage clears it when an answer or room event arrives.
     */
    private boolean randomMakeCallUnResponse = true;
    private boolean isFriend;
    /**
     * True from onPause until the end of the next onResume; onRemoteUserLeft and the hangup event
     * read it to close the screen rather than go back to matching, and onResume passes its
     * negation to stageViewTriggle.
     */
    private boolean onPause = false; // AVideo share usage
    /**
     * onPause turns the camera off only while this is true; video2HomePageMode sets it false
     * because it stops video itself, and onResume sets it back to true.
     */
    private boolean stopVideoOnPause = true; //AVideo share usage

    private ChatListAdapter mAdapter;
    private LinearLayout mLvGiftAnim;
    private GiftAnimAdapter mGiftAnimAdpater;
    private GiftDialog mGiftDialog;
    private UnlikeDialogFragment unlikeDialogFragment;
    private RelativeLayout firstPanelLayout, thirdPanelLayout;
    private RelativeLayout secondPanelLayout;
    private ImageView giftIv;
    private FrameLayout mAnimLikeFl;
    /**
     * Why the call ended, read by showAVStopTips; only Timeout picks a different message, and
     * resumeUIData resets it to HangUp for the next call.
     */
    public enum Reason {
        HangUp,
        Timeout,
        Disconnect
    }

    private Reason reason = Reason.HangUp;
    private TextView waitTv;
    private TextView networkstatusTv;
    private TextView remoteVideoTipsTv;
    private TextView localVideoTipsTv;

    /**
     * Starts as an empty User so getUid() and getHead_image_url() have an object before any server
     * answer; fetchUserInfo and getRandUser replace it with the loaded user.
     */
    private User remoteUser = new User();
    // 控件
    private TextView timeTv;
    private ImageView likeIv;
    private ImageView closeIv;
    private ImageView headCiv;
    private TextView sendIv;
    private TextView nameTv;
    private EditText chatEt;
    private LinearLayout remoteUserinfoLayout;
    private CheckBox xuhuaCheck; // 虚化模式
    /**
     * Whether this user's video is shown blurred; it picks which local mask
     * switchLocalRemoteSurfaceView shows and makes the first prepareAVideoVariable call send
     * signal 20.
     */
    private boolean isBlur;

    private XmppHandler mXmppHandler;
    private SlideFrameLayout slideLayout;
    private ListView mLvChat;

    /**
     * Guards sessionClosedCountdown so the panel and the stranger countdown start once per call
     * even when setupRemoteVideo runs again; resumeUIData clears it for the next call.
     */
    private boolean sessionClosedCountdownStart = false;
    /**
     * Set by the first remote and local frame callbacks; switchLocalRemoteSurfaceView reads them
     * to decide whether the big frame or the small status text still shows a loading or
     * camera-failure message. Both reset in resumeUIData.
     */
    private boolean onFirstRemoteVideoDecoded = false;
    private boolean onFirstLocalVideoDecoded = false;

    private ImageView challengeIv;
    private ImageView challengeIcon;
    /**
     * Holds CHALLENGE_1 or CHALLENGE_2; set from the intent in direct mode and overwritten by
     * createAVRoom or joinAVRoom in random mode.
     */
    private int isChallenge;

    /**
     * Set by finishDelay; once true, onBackPressed ignores back presses and the hangup branch of
     * onAVMessageEvent takes its logging-only path.
     */
    private boolean eventAbandon = false;

    private User loginUser;
    private TextView localStatusView;
    private ImageView iv_game;
    /**
     * Created with the activity and set to null in onDestroy, which is why sendEmptyMessage,
     * sendEmptyMessageDelayed and removeMessages here check it first; after destroy they do
     * nothing.
     */
    private AVEventHandler mHandler = new AVEventHandler(this);

    private boolean isGameOver;
    /**
     * Like state for the current call: isLiked is this user's accepted like and isRemoteLiked the
     * partner's; when both are true the two are shown as friends and the stranger countdown stops.
     * Friends start with both already true.
     */
    private boolean isLiked;
    private boolean isRemoteLiked;
    /**
     * Call record id from startCall on the calling side; endCall sends it to settle the call, and
     * it stays null when startCall never ran or failed.
     */
    private String callId;
    /**
     * Count of consecutive combo sends of the current gift; sendGift adds one for a combo send and
     * resets it to 1 otherwise, and showSendGift compares it with playGiftNum.
     */
    private int hitCombo;
    protected int h_coupon;
    private XmppUser xmppUser;

    private ChatHistoryDBManager mHistoryDbManager;
    /**
     * False while a like request is in flight, so repeated taps on the like button cannot send a
     * second request before the first answers; reset in the callback and in resumeUIData.
     */
    private boolean upOnce = true;

    // 礼物动画队列
    private Thread giftListQueue;
    /**
     * Gift ids waiting to play as full-screen GIFs, one entry per play; every access holds
     * objectQ, the same monitor the worker thread waits on.
     */
    private Queue<String> giftListQ = new LinkedList<>();
    /**
     * Loop condition of GiftListQueue; the worker also leaves the loop when it is interrupted
     * while waiting, which is how stopGiftQueue ends it.
     */
    private boolean isListQueue = true;
    /**
     * True when no gift GIF is playing. The worker sets it false when it hands out an id, and
     * setGifAnimation sets it true when the GIF ends or fails to load; producers notify the worker
     * only while it is true, so a playing gift is not replaced by the next one.
     */
    private boolean isDHFinish = true;
    /**
     * Lock and wait/notify monitor shared by the worker thread and every producer of gift ids.
     */
    private final Object objectQ = new Object();

    /**
     * Bounds of the view in screen pixels from its top-left corner and current size, e.g. a
     * 120x120 view at (300, 500) gives (300, 500, 420, 620).
     */
    public static RectF calcViewScreenLocation(View view) {
        int[] location = new int[2];
        // 获取控件在屏幕中的位置，返回的数组分别为控件左顶点的 x、y 的值
        view.getLocationOnScreen(location);

        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Same rectangle in window coordinates; checkAndShowUserAvatar uses this one to compare views
     * that sit in the same window.
     */
    public static RectF calcViewWindowLocation(View view) {
        int[] location = new int[2];
        // 获取控件在窗口中的位置，返回的数组分别为控件左顶点的 x、y 的值
        view.getLocationInWindow(location);

        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    private void showInActiveDialog() {
        if (isResume) {
        }
    }

    /**
     * Random mode needs no uid, so an empty one is passed and the intent builder leaves EXTRA_UID
     * out.
     */
    public static void start(Context context) {
        start(context, TYPE_RANDOM, "", 0); // 随机模式
    }

    /**
     * Direct call to a known uid with the challenge side, blur state and paid seconds; the type is
     * TYPE_VIDEO.
     */
    public static void start(Context context, String uid, int challenge,boolean blur,long time) {
        start(context, TYPE_VIDEO, uid, challenge, blur, time); // 音视频通话模式
    }

    public static void start(Context context, int type, String uid, int challenge) {
        start(context, type, uid, challenge, false, 0);
    }

    /**
     * The uid extra is added only when non-empty, so parseIntentData reads null from
     * getStringExtra for a missing uid.
     */
    public static void start(Context context, int type, String uid, int challenge, boolean blur, long time) {
        Intent intent = new Intent(context, FashionVideoChatActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        if (!TextUtils.isEmpty(uid)) {
            intent.putExtra(EXTRA_UID, uid);
        }
        intent.putExtra(EXTRA_CHALLENGE,challenge);

        intent.putExtra(EXTRA_BLUR, blur);
        intent.putExtra(EXTRA_TIME, time);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the @Subscribe handlers onNetworkEvent, onAVMessageEvent and onStatus, all
        // delivered on the main thread; onDestroy unregisters the same instance.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void addWindowFlags() {
        super.addWindowFlags();
        // Keeps the screen on for as long as this window is shown, both while matching and during
        // a call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    protected int getContextViewId() {
        return R.layout.fashion_video_in;
    }

    /**
     * Tests the entry type from the intent, not the current stage, so it stays false for a random
     * match that has already connected.
     */
    private boolean isTargetAVideoMode() {
        return targetType == TYPE_VIDEO;
    }

    @Override
    protected void parseIntentData() {
        super.parseIntentData();
        loginUser = DamiTVAPP.getInstance().getLoginUser();
        // Missing extras fall back to random mode, no blur and zero paid seconds; loginUser is
        // read here and used without null checks in initData and later, so a logged-in user is
        // expected.
        targetType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_RANDOM);
        isBlur = getIntent().getBooleanExtra(EXTRA_BLUR, false);
        mHandler.timeCount = getIntent().getLongExtra(EXTRA_TIME,0);
        LogUtils.d(TAG, "~~~~~进入 " + (isTargetAVideoMode() ? "P2P音视频通话模式" : "随机匹配模式"));
        if (isTargetAVideoMode()) {
            STAGE_MODE = MODE_AVIDEO; // 进入音视频模式
            counterpartUid = getIntent().getStringExtra(EXTRA_UID);
            isFriend = XmppHandler.getInstance(null).isFriend(counterpartUid);
            isChallenge = getIntent().getIntExtra(EXTRA_CHALLENGE,CHALLENGE_1);
            LogUtils.d(TAG, "~~~~~VideoChat uid=" + counterpartUid);
            LogUtils.d(TAG, "~~~~~VideoChat isFriend=" + isFriend);
            LogUtils.d(TAG, "~~~~~VideoChat isChallenge=" + isChallenge);
            // Only logged here; initAgoraEngineAndJoinChannel applies the same rule when it builds
            // the channel name: the receiver uses its own uid, the caller the counterpart's.
            if (isChallenge == CHALLENGE_2) {
                String roomId = loginUser.getUid();
                LogUtils.d(TAG, "~~~~~VideoChat roomId=" + roomId);
            } else {
                LogUtils.d(TAG, "~~~~~VideoChat roomId=" + counterpartUid);
            }
        }
    }

    protected void initView() {
        decorView = getWindow().getDecorView();
        // Must run before initRandomUI, because getSize and dp read density and the match region
        // is sized from the screen dimensions.
        density = getResources().getDisplayMetrics().density;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        initRandomUI();
        initAVideoUI();
    }

    private void initRandomUI() {
        randomContainerLayout = findViewById(R.id.av_random_layout);
        // Top padding equal to the status bar height keeps the random-mode content below the
        // status bar; the call panels get the same padding.
        randomContainerLayout.setPadding(0, AndroidUtils.getStatusBarHeight(mContext), 0, 0);
        randomContainerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the random layer so the video views
                // underneath cannot react while matching.
                return true; // 屏蔽掉底层View的onTouch事件功能
            }
        });
        radarLayout = findViewById(R.id.random_radar);

        randomCloseView = findViewById(R.id.random_iv_close);
        randomUserHead = findViewById(R.id.random_civ_user_head);
        matchUseravatarRegionLayout = findViewById(R.id.match_useravatar_region_layout);
        // Makes the region a square whose side is the shorter screen side, e.g. 1080x2340 gives
        // 1080x1080; checkAndShowUserAvatar places the found avatar inside this square.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) matchUseravatarRegionLayout.getLayoutParams();
        params.width = Math.min(screenHeight,screenWidth);
        params.height = Math.min(screenHeight,screenWidth);
        matchUseravatarRegionLayout.setLayoutParams(params);
        userAvatarViewhubLayout = findViewById(R.id.user_avatar_viewhub);
        userAvatarViewhubLayout.setPadding(0, AndroidUtils.getStatusBarHeight(mContext), 0, 0);
        // Two copies of the same avatar layout: foundUserAvatarView pops up at a random spot in
        // the match region, and foundUserAvatarViewHub, in its own overlay, is later placed over
        // it and flown to the call header by userMatchedAnimDismiss.
        foundUserAvatarView = (CircleImageView) LayoutInflater.from(this).inflate(R.layout.view_random_user, null);
        foundUserAvatarViewHub = (CircleImageView) LayoutInflater.from(this).inflate(R.layout.view_random_user, null);
        foundUserAvatarViewHub.setVisibility(View.INVISIBLE);
        userAvatarViewhubLayout.addView(foundUserAvatarViewHub, new FrameLayout.LayoutParams(getSize(foundUserAvatarViewHubWidth), getSize(foundUserAvatarViewHubWidth), Gravity.TOP));

        randomCloseView.setOnClickListener(this);
    }

    private void initAVideoUI() {
        firstPanelLayout = findViewById(R.id.first_panel_layout);
        firstPanelLayout.setPadding(0, AndroidUtils.getStatusBarHeight(mContext), 0, 0);
        secondPanelLayout = findViewById(R.id.second_panel_layout);
        secondPanelLayout.setPadding(0, AndroidUtils.getStatusBarHeight(mContext), 0, 0);
        thirdPanelLayout = findViewById(R.id.third_panel_layout);

        mLvGiftAnim = findViewById(R.id.ll_gift_anim_layer);
        mGiftAnimAdpater = new GiftAnimAdapter(mContext, mLvGiftAnim);
        // Gift animations read both avatars through this loader on each use, so they get the
        // current loginUser and remoteUser, or "" when either is null.
        mGiftAnimAdpater.setAvatarLoader(new GiftAnimAdapter.IAvatarLoader() {
            @Override
            public String getLocalUserAvatarUrl() {
                return loginUser != null ? loginUser.getHead_image_url() : "";
            }

            @Override
            public String getRemoteUserAvatarUrl() {
                return remoteUser != null ? remoteUser.getHead_image_url() : "";
            }
        });
        gimagv_gift = (GifImageView) findViewById(R.id.gimagv_gift);
        remoteFl = (FrameLayout) findViewById(R.id.fl_remote_video);
        localParentFl = (FrameLayout) findViewById(R.id.fl_local_video_layout);
        localMask1 = findViewById(R.id.local_mask1);
        localMask2 = findViewById(R.id.local_mask2);
        xuhuaCheck = (CheckBox) findViewById(R.id.cb_xuhua);
        xuhuaCheck.setChecked(isBlur);
        localStatusView = (TextView) findViewById(R.id.local_status_view);
        localFl = (FrameLayout) findViewById(R.id.fl_local_video);
        remoteUserinfoLayout = (LinearLayout) findViewById(R.id.remote_userinfo_layout);
        closeIv = findViewById(R.id.iv_close);
        likeIv = findViewById(R.id.iv_like);
        headCiv = findViewById(R.id.civ_user_head);
        nameTv = findViewById(R.id.tv_name);
        // For a random entry the partner header stays hidden until the matched-avatar animation in
        // userMatchedAnimDismiss reaches it and shows it.
        if (!isTargetAVideoMode()) {
            headCiv.setVisibility(View.INVISIBLE);
            nameTv.setVisibility(View.INVISIBLE);
        }
        timeTv = findViewById(R.id.tv_like_time);
        // The receiving side hides the timer; otherwise the paid seconds are written as "00:SS",
        // e.g. 5 gives "00:05" and 30 gives "00:30".
        if (isChallenge == CHALLENGE_2) {
            timeTv.setVisibility(View.GONE);
        } else {
            timeTv.setText("00:" + (mHandler.timeCount > 9 ? mHandler.timeCount : "0"+mHandler.timeCount));
        }
        sendIv = findViewById(R.id.iv_send);
        chatEt = findViewById(R.id.et_chat);
        waitTv = findViewById(R.id.tv_wait);
        networkstatusTv = findViewById(R.id.tv_networkstatus);
        remoteVideoTipsTv = findViewById(R.id.tv_remote_video_tips);
        localVideoTipsTv = findViewById(R.id.tv_local_video_tips);
        slideLayout = (SlideFrameLayout) findViewById(R.id.slidelayout);
        mLvChat = (ListView) findViewById(R.id.lv_chat);
        mAdapter = new ChatListAdapter(this, true, mLvChat);
        mLvChat.setAdapter(mAdapter);
        giftIv = findViewById(R.id.iv_gift);
        mAnimLikeFl = (FrameLayout) findViewById(R.id.fl_like_anim);

        xuhuaCheck.setOnClickListener(this);
        localParentFl.setOnClickListener(this);
        remoteUserinfoLayout.setOnClickListener(this);
        closeIv.setOnClickListener(this);
        likeIv.setOnClickListener(this);
        sendIv.setOnClickListener(this);
        giftIv.setOnClickListener(this);

        slideLayout.setListener(this);
        // Lets the user drag the small local-video frame; its click listener above swaps the local
        // and remote videos.
        localParentFl.setOnTouchListener(new MoveViewTouchListener(localParentFl));
        // A touch on the remote video or on the chat list below hides the input box and keyboard;
        // returning false leaves the touch unconsumed so the view still handles it normally.
        remoteFl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                chatEt.setVisibility(View.INVISIBLE);
                closeInput(chatEt);
                return false;
            }
        });
        mLvChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                chatEt.setVisibility(View.INVISIBLE);
                closeInput(chatEt);
                return false;
            }
        });
        // The keyboard's send action sends the text and is reported as handled; other actions fall
        // through to the default behavior.
        chatEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendText();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        ImageLoader.getInstance().displayImage(loginUser.getHead_image_url(), randomUserHead);
        // A direct call goes straight to the video stage: partner info and the room are requested,
        // then the call views and like state are prepared. prepareAVideoVariable must come before
        // setStageAVideoMode, because on first use it opens the history database that
        // setStageAVideoMode reads.
        if (STAGE_MODE == MODE_AVIDEO) {
            waitTv.setVisibility(View.VISIBLE);
            fetchUserInfo();
            prepareAVideoVariable();
            stageViewTriggle(STAGE_MODE);
            setStageAVideoMode();
        } else {
            // Gender filter for the match pool, default 2; startRand treats 0 and 1 as the two
            // single-gender filters and any other value as no filter.
            genderFilter = GPreferencesUtils.getInt(DamiTVAPP.getInstance(), "filter_gender", 2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        stopVideoOnPause = true;
        LogUtils.d(TAG, (STAGE_MODE == MODE_RANDOM ? "~~~~~ 当前处于随机匹配模式" : "当前处于音视频通话模式"));
        // After the 60 s match timeout nothing restarts, not even the keyboard listener.
        if (randomUserMatchTimeout) {
            LogUtils.d(TAG, "random action has been timeout, event abort!");
        } else {
            // Re-added on each resume because onStop removes it.
            listenSoftKeyboardOut(decorView);
            // In the call stage only the camera is turned back on, since onPause stopped it; in
            // the random stage the whole matching loop restarts: join the pool, arm the 60 s
            // timeout and show the radar.
            if (STAGE_MODE == MODE_AVIDEO) {
                int r1 = AVManager.getInstance().enableVideo();
                int r2 = AVManager.getInstance().startPreview();
                LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " enableVideo=" + r1 + ", startPreview=" + r2);
            } else {
                stageModeTriggle(STAGE_MODE); // random mode first trigle once
                stageViewTriggle(STAGE_MODE, !onPause);
            }
            onPause = false;
        }
    }

    /**
     * 音视频通话模式初始化 与音视频通话逻辑相关的变量
     */
    private void prepareAVideoVariable() {
        // Asks the server for a room for this partner; room_id is set only when the answer
        // succeeds, so gift and like calls made before it arrives carry the older value.
        mRequest.startVideo(counterpartUid, new ResultCallback<VideoRoomResult>() {
            @Override
            public void onCallback(VideoRoomResult result) {
                if (result.isSuccess()) {
                    VideoRoom room = result.getResult_data();
                    room_id = room.room_id;
                }
            }
        });

        // Registering the partner's uid routes that user's extended messages to setOnChatReceived.
        // Only the first setup, when mXmppHandler is still null, also builds xmppUser, opens the
        // history database, loads the gift list and sends the blur-on signal; later setups after a
        // return to matching only re-register.
        if (mXmppHandler != null) {
            mXmppHandler.setExtendReceiver(counterpartUid, this);
        } else {
            mXmppHandler = XmppHandler.getInstance(null);
            mXmppHandler.setExtendReceiver(counterpartUid, this);
            xmppUser = new XmppUser(loginUser);
            // Signal 20 tells the partner to show a mask over this user's video, the same message
            // the blur checkbox sends when checked.
            if (isBlur) {
                sendSignalMessage(20, remoteUser.getUid());
            }
            mHistoryDbManager = ChatHistoryDBManager.getInstance(mContext);
            loadGiftList();
        }
    }

    /**
     * 用户信息获取
     */
    private void fetchUserInfo() {
        LogUtils.d(TAG, "~~~~~ fetchUserInfo counterpartUid=" + counterpartUid);
        // Does nothing without a uid. The raw uid is shown as the name at once; on success the
        // avatar goes into the header and both match avatars, and the name falls back from nick to
        // username to the uid, e.g. empty nick and username show the uid. A failed request leaves
        // remoteUser unchanged.
        if (!TextUtils.isEmpty(counterpartUid)) {
            nameTv.setText(String.valueOf(counterpartUid));
            mRequest.loadDetailInfo(counterpartUid, new ResultCallback<UserResult>() {
                @Override
                public void onCallback(UserResult result) {
                    if (result.isSuccess()) {
                        remoteUser = result.getResult_data();
                        if (remoteUser != null) {
                            ImageLoader.getInstance().displayImage(remoteUser.getHead_image_url(), headCiv);
                            ImageLoader.getInstance().displayImage(remoteUser.getHead_image_url(), foundUserAvatarView);
                            ImageLoader.getInstance().displayImage(remoteUser.getHead_image_url(), foundUserAvatarViewHub);
                            String nick = TextUtils.isEmpty(remoteUser.getNick()) ? remoteUser.getUsername() : remoteUser.getNick();
                            nick = TextUtils.isEmpty(nick) ? counterpartUid : nick;
                            nameTv.setText(String.valueOf(nick));
                        } else {
                            remoteUser = new User();
                            remoteUser.setUid(counterpartUid);
                        }
                    }
                }
            });
        }
    }

    private void doJoinFreeSwitchAction() {
        doJoinFreeSwitchAction(0);
    }

    private void doJoinFreeSwitchAction(long delayMillis) {
        // Any pending join is removed first so at most one join step is queued; a delay of 0 or
        // less posts it immediately.
        removeMessages(FLAG_JOIN_FREE_SWITCH);
        if (delayMillis > 0) {
            sendEmptyMessageDelayed(FLAG_JOIN_FREE_SWITCH, delayMillis);
        } else {
            sendEmptyMessage(FLAG_JOIN_FREE_SWITCH);
        }
    }

    /**
     * As with the join step, at most one poll for a partner is queued at a time.
     */
    private void doFetchRandomUserAction() {
        removeMessages(FLAG_GET_RANDOM_USER);
        sendEmptyMessage(FLAG_GET_RANDOM_USER);
    }

    public void startRand() {
        // Clears the previous match's avatar before rejoining so the match region starts empty.
        removeFromParentView();
        String tmpTips = "全部";
        if (genderFilter == 0) {
            tmpTips = "女";
        } else if (genderFilter == 1) {
            tmpTips = "男";
        }
        LogUtils.d(TAG, "~~~~~Video Search 准备进入匹配池.....filter=" + tmpTips);
        // On success the client starts polling for a partner; on failure it tries to join the pool
        // again after 2 s, repeating until it succeeds or the step is cancelled.
        mRequest.startRand(genderFilter, new ResultCallback<SimpleResult>() {
            @Override
            public void onCallback(SimpleResult result) {
                if (result.isSuccess()) {
                    LogUtils.d(TAG, "~~~~~Video Search 已进入匹配池");
                    doFetchRandomUserAction();
                } else {
                    LogUtils.d(TAG, "~~~~~Video Search 进入匹配池失败，再次尝试进入...");
                    doJoinFreeSwitchAction(2 * 1000);
                }
            }
        });
    }

    /**
     * Leaves the match pool; the answer is only logged, so a failed leave does not hold up the
     * caller's next step.
     */
    public void endRand() {
        LogUtils.d(TAG, "~~~~~Video Search 准备退出匹配池.....");
        mRequest.endRand(new ResultCallback<SimpleResult>() {
            @Override
            public void onCallback(SimpleResult result) {
                if (result.isSuccess()) {
                    LogUtils.d(TAG, "~~~~~Video Search 已退出匹配池");
                } else {
                    LogUtils.d(TAG, "~~~~~Video Search 退出匹配池失败");
                }
            }
        });
    }

    private void fakeUserForTest() {
        // 测试用
        remoteUser = new User();
        remoteUser.setUid("10000004");
        remoteUser.setHead_image_url("http://img.example/f4a60c7e7e6cfd76398d9f6f1f8c7461?20170121123031");

        counterpartUid = remoteUser.getUid();
        sendEmptyMessage(FLAG_MAKE_CALL);
    }

    private void getRandUser() {
        mRequest.getRandUser(genderFilter, new ResultCallback<UserResult>() {
            @Override
            public void onCallback(UserResult result) {
                LogUtils.d(TAG, "~~~~~ getRandUser info=" + result.toString());
                boolean handle = true;
                // A partner found becomes remoteUser and counterpartUid and the call request step
                // runs next; otherwise the poll repeats after 2 to 7 s, since nextInt(6) returns 0
                // to 5, e.g. 3 gives a 5 s wait.
                if (result.isSuccess()) {
                    remoteUser = result.getResult_data();
                    counterpartUid = remoteUser.getUid();
                    sendEmptyMessage(FLAG_MAKE_CALL); // 发送通话请求给对方
                    handle = false;
                }
                if (handle) {
                    int time = new Random().nextInt(6) + 2;
                    LogUtils.d(TAG, "~~~~~ after " + time + " second try again.");
                    sendEmptyMessageDelayed(FLAG_GET_RANDOM_USER, time * 1000);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkEvent(NetworkEvent event) {
        // Acts only in the random stage and only when the device reports no connection; a call in
        // progress is left alone here.
        if (!AndroidUtils.isConnect(this) && STAGE_MODE == MODE_RANDOM) {
            Toast.makeText(mContext, "网络连接断开，请稍后再试!", Toast.LENGTH_SHORT).show();
            stopTimeoutTimer();
            releaseRandomRes();

            // Matching timers are stopped first so no step runs during the 3 s the message stays
            // on screen before the screen closes.
            new Handler().postDelayed(new Runnable() { // 稍微延迟，让Toast显示完全
                @Override
                public void run() {
                    finish();
                }
            }, 3 * 1000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAVMessageEvent(AVMessageEvent event) {
        LogUtils.d(TAG, "~~~~~ FashionVideoChatActivity onAVMessageEvent type=" + event.type + ", fromUserId=" + event.fromUserId);
        // Partner hung up: the screen finishes right away, and the branches below only choose what
        // is logged and repeat the finish call.
        if (1006 == event.type) { // 对方挂断
            ToastUtil.showToast(mContext, "对方挂断，结束聊天！", Toast.LENGTH_SHORT);
            finish();
            LogUtils.d(TAG, "~~~~~ eventAbandon="+eventAbandon+", onPause="+onPause+", isTargetAVideoMode()="+isTargetAVideoMode());
            if (eventAbandon) {
                LogUtils.d(TAG, "~~~~~ hangup event abandon");
            } else if (onPause) {
                LogUtils.d(TAG, "~~~~~ 对方挂断，通话结束，关闭当前界面");
                finish();
            } else if (!isTargetAVideoMode()){
                LogUtils.d(TAG, "~~~~~ 对方挂断，通话结束，回到匹配模式");
                finish();
            }
        } else if (1000 == event.type) { // 音视频通话来电请求
            counterpartUid = event.fromUserId;
            fetchUserInfo(); // 发起方信息获取
            checkAndShowUserAvatar();
            LogUtils.d(TAG, "~~~~~ 收到音视频来电请求，已做自动接收处理");
            sendSignalMessage(1002, event.fromUserId); // 准备进入房间
        } else if (1002 == event.type) { // 对方已接收
            LogUtils.d(TAG, "~~~~~ 对方已接收");
            removeRandomMakeCallUnResponseMessage();
            createAVRoom(event.fromUserId);
        } else if (1001 == event.type) { // 对方拒绝
            LogUtils.d(TAG, "~~~~~ set isAVCalling false flag=VideoChatActivity TYPE_REJECT");
            LogUtils.d(TAG, "~~~~~ 对方拒绝, 继续匹配");
            DamiTVAPP.isAVCalling = false;
            DamiTVAPP.currentRemoteCallerUid = "";
            removeRandomMakeCallUnResponseMessage();
            ToastUtil.showToast(mContext, "对方拒绝！", Toast.LENGTH_SHORT);
            finish();
        } else if (1004 == event.type) { // 对方已创建房间
            LogUtils.d(TAG, "~~~~~ incoming 对方已创建音视频通话房间");
            removeRandomMakeCallUnResponseMessage();
            endRand();  // 对方先建立通话，排除自己本地的匹配的副作用(*)
            releaseRandomRes();
            stopTimeoutTimer();
            joinAVRoom(event.fromUserId);
        } else if (1003 == event.type) { // 对方正忙
            LogUtils.d(TAG, "~~~~~ 对方正忙，继续匹配");
            LogUtils.d(TAG, "~~~~~ set isAVCalling false flag=VideoChatActivity TYPE_BUSY");
            removeRandomMakeCallUnResponseMessage();
            DamiTVAPP.isAVCalling = false;
            DamiTVAPP.currentRemoteCallerUid = "";
            ToastUtil.showToast(mContext, "对方正忙，请稍后！", Toast.LENGTH_SHORT);
            finish();
        } else if (20 == event.type) { // 对方开启虚化
            if (isLocal) {
                localMask2.setVisibility(View.VISIBLE);
            } else {
                localMask1.setVisibility(View.VISIBLE);
            }
        } else if (21 == event.type) { // 对方关闭虚化
            if (isLocal) {
                localMask2.setVisibility(View.GONE);
            } else {
                localMask1.setVisibility(View.GONE);
            }
        }
    }

    private boolean createAVRoom(String toUser) {
        LogUtils.d(TAG, "~~~~~ 房间创建成功，等待对方的加入 toUser=" + toUser);
        // Signal 1004 goes out first so the partner can start joining while this side still sets
        // up. The boolean result is always false.
        sendSignalMessage(1004, toUser);
        // for actual P2P
        isFriend = XmppHandler.getInstance(null).isFriend(toUser);
        fetchUserInfo();
        // 建立音视频聊天相关的业务逻辑变量
        prepareAVideoVariable();

        // setStageAVideoMode runs here and again inside stageModeTriggle; startGiftQueue keeps
        // that to one worker thread. stageModeTriggle must precede initAgoraEngineAndJoinChannel,
        // which only joins when STAGE_MODE is already MODE_AVIDEO.
        setStageAVideoMode();
        stageModeTriggle(MODE_AVIDEO);
        // Set before joining because it picks the channel name: as CHALLENGE_1 this side uses
        // counterpartUid, the name the partner builds from its own uid.
        isChallenge = CHALLENGE_1;
        initAgoraEngineAndJoinChannel();
        return false;
    }

    private boolean joinAVRoom(String fromUid) {
        isFriend = XmppHandler.getInstance(null).isFriend(fromUid);
        LogUtils.d(TAG, "~~~~~ 开始加入对方创建的房间 fromUid=" + fromUid + ", isFriend=" + isFriend);
        // 建立音视频的相关的业务逻辑变量
        prepareAVideoVariable();

        setStageAVideoMode();
        stageModeTriggle(MODE_AVIDEO);
        // As receiver it takes CHALLENGE_2 before joining, so the channel is named after its own
        // uid. Unlike createAVRoom it sends no signal and does not fetch the profile again; that
        // happened when signal 1000 arrived.
        isChallenge = CHALLENGE_2;
        initAgoraEngineAndJoinChannel();

        return false;
    }

    /**
     * 即时消息发送
     **/
    private void sendSignalMessage(int type, String remoteUid) {
        // Sends a chat message whose only content is the type code; it is skipped without error
        // when the uid is empty or the XMPP connection is down, so callers get no sign that
        // nothing was sent.
        if (!TextUtils.isEmpty(remoteUid) && XmppHandler.getInstance().isConnected()) {
            Msg msg = new Msg();
            msg.setType(type);
            XmppUser xmppUser = new XmppUser(DamiTVAPP.getInstance().getLoginUser());
            XmppHandler.getInstance().sendChatMsg(remoteUid, "", msg, xmppUser);
            LogUtils.d(TAG, "~~~~~ type=" + type + ", send message to remoteUid=" + remoteUid + " success!");
        }
    }

    /**
     * Cancels only the matching-loop steps (join, poll, call request); the 60 s timeout and the
     * unanswered-call timer have their own removal calls.
     */
    private void releaseRandomRes() {
        removeMessages(FLAG_MAKE_CALL);
        removeMessages(FLAG_GET_RANDOM_USER);
        removeMessages(FLAG_JOIN_FREE_SWITCH);
    }

    private void startTimeoutTimer() {
        // 定制启动超时退出
        removeMessages(FLAG_RANDOM_TIMEOUT);
        // Calling it again restarts the full 60 s rather than adding a second timer, since the
        // pending one is removed first.
        sendEmptyMessageDelayed(FLAG_RANDOM_TIMEOUT, RANDOM_TIMEOUT_DURATION);
    }

    private void stopTimeoutTimer() {
        removeMessages(FLAG_RANDOM_TIMEOUT);
    }

    private void kickUserOutofRandomServer(String uid) {
        // Removes another user from the match pool by uid, used when that user did not answer; the
        // answer is ignored.
        if (!TextUtils.isEmpty(uid)) {
            mRequest.endRand(uid, null);
        }
    }

    //----------------------------------------------------------------------------
    // 随机雷达匹配相关的方法

    private void startRadarAnim() {
        // isStarted() keeps repeated resumes from restarting a running radar; it runs three rings
        // of 2500 ms in a light blue.
        if (!radarLayout.isStarted()) {
            radarLayout.setCount(3);
            radarLayout.setDuration(2500);
            radarLayout.setColor(Color.rgb(0x97, 0xc7, 0xfc));
            radarLayout.setUseRing(false);
            radarLayout.start();
        }
    }

    private void stopRadarAnim() {
        radarLayout.stop();
    }

    private void stageModeTriggle(int mode) {
        // Random stage: marks the app as searching, starts joining the pool, arms the 60 s
        // timeout, and stops the gift worker and the stranger countdown. The call stage undoes the
        // matching side instead. STAGE_MODE is written only after the mode's steps.
        if (mode == MODE_RANDOM) {
            DamiTVAPP.inFashionVideoSearch = true;
            doJoinFreeSwitchAction();
            startTimeoutTimer();
            stopGiftQueue();
            removeMessages(NOT_FRIEND_UNLIKE);
        } else {
            DamiTVAPP.inFashionVideoSearch = false;
            endRand();
            releaseRandomRes();
            stopTimeoutTimer();
            setStageAVideoMode();
        }
        STAGE_MODE = mode;
    }

    private void stageViewTriggle(int mode) {
        stageViewTriggle(mode, true);
    }

    /**
     * Shows either the random layer or the three call panels with both video frames; entering the
     * call stage also stops the radar.
     */
    private void stageViewTriggle(int mode, boolean resumeCameraViewLocation) {
        if (mode == MODE_RANDOM) {
            randomContainerLayout.setVisibility(View.VISIBLE);
            localFl.setVisibility(View.GONE);
            remoteFl.setVisibility(View.GONE);
            firstPanelLayout.setVisibility(View.GONE);
            secondPanelLayout.setVisibility(View.INVISIBLE);
            thirdPanelLayout.setVisibility(View.GONE);
            startRadarAnim();
        } else { // 音视频模式
            randomContainerLayout.setVisibility(View.GONE);
            localFl.setVisibility(View.VISIBLE);
            remoteFl.setVisibility(View.VISIBLE);
            firstPanelLayout.setVisibility(View.VISIBLE);
            secondPanelLayout.setVisibility(View.VISIBLE);
            thirdPanelLayout.setVisibility(View.VISIBLE);
            // Puts the small local frame 20 px from the left and just under the partner header,
            // using 240 px while the header is not yet measured; passing false keeps wherever the
            // user dragged it.
            if (resumeCameraViewLocation) {
                localParentFl.setTranslationX(20);
                // 高度未测量出来时使用默认值 240
                int aTranslationY = remoteUserinfoLayout.getHeight() == 0 ? 240 : remoteUserinfoLayout.getHeight();
                localParentFl.setTranslationY(aTranslationY);
            }
            stopRadarAnim();
        }
    }

    private void setStageAVideoMode() {
        startGiftQueue();
        // Friends start with liking complete: both like flags set and the button disabled, so
        // randUp does nothing. Strangers see the empty like icon.
        if (isFriend) {
            likeIv.setImageResource(R.drawable.img_fashion_like_3);
            likeIv.setEnabled(false);
            isLiked = true;
            isRemoteLiked = true;
        } else {
            likeIv.setImageResource(R.drawable.img_fashion_like_1);
        }
        // Opening a call with this partner marks its stored chats as read: the global unread count
        // drops by the partner's count, e.g. 7 in total with 3 from this partner leaves 4, and the
        // row is saved with 0.
        ChatHistory history = mHistoryDbManager
                .queryUser(loginUser.getUid(), counterpartUid);
        if (history != null) {
            int chatUnread = SpUtils.getChatUnread();
            SpUtils.setChatUnread(chatUnread - history.num);
            history.num = 0;
            mHistoryDbManager.updateUser(history);
        }
    }

    private void startGiftQueue() {
        // At most one worker thread at a time; stopGiftQueue drops the reference, so the next
        // start creates a new thread.
        if (giftListQueue == null) {
            giftListQueue = new GiftListQueue();
            giftListQueue.start();
        }
    }

    private void stopGiftQueue() {
        if (giftListQueue != null) {
            // The interrupt wakes the worker out of wait(), which makes it return.
            giftListQueue.interrupt();
            giftListQueue = null;
        }
    }

    private void addWarn() {
        ChatItem chatItem = new ChatItem();
        // Replaces the whole chat list with a single item of itemType -2 when a call ends, so the
        // next call starts with no old messages.
        chatItem.itemType = -2;
        mAdapter.clearHistory();
        mAdapter.addChatHistory(chatItem);
    }

    /**
     * 添加游戏消息
     *
     * @param content
     */
    private void addGame(String content) {
        // Empty text is skipped; otherwise the challenge text is appended as an item of itemType
        // -1.
        if (!TextUtils.isEmpty(content)) {
            ChatItem chatItem = new ChatItem();
            chatItem.itemType = -1;
            chatItem.content = content;
            mAdapter.addChatHistory(chatItem);
        }
    }

    private GifDrawable gifDrawable;

    //----------------------------------------------------------------------------
    // 音视频模式相关的方法

    /**
     * 指引层显示
     */
    private void showGuideLayer() {
        // findViewById finds the ViewStub only before its first inflate, so the guide is inflated
        // once and later calls reuse the inflated layout. The four steps are kept in display
        // order: slide, talk, like, gift.
        ViewStub viewStub = (ViewStub) findViewById(R.id.vs_guide_chat);
        if (viewStub != null) {
            viewStub.inflate();
        }
        guide_chat = findViewById(R.id.guide_chat);
        guideViews = new ArrayList<View>();
        guideViews.add(findViewById(R.id.iv_guide_slide));
        guideViews.add(findViewById(R.id.iv_guide_talk));
        guideViews.add(findViewById(R.id.iv_guide_like));
        guideViews.add(findViewById(R.id.iv_guide_gift));
        guide_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextGuide();
            }
        });
    }

    private void showNextGuide() {
        // Each tap hides the current step and shows the next; a tap on the last step hides the
        // whole guide and stores 1 so showUserGuidePage skips it later. With four steps,
        // currentGuide goes 0, 1, 2, 3 and the fourth tap closes it.
        if (currentGuide == guideViews.size() - 1) {
            guide_chat.setVisibility(View.GONE);
            SpUtils.setFashionChatFirst(1);
            firstChat = 1;
        } else {
            guideViews.get(currentGuide++).setVisibility(View.GONE);
            guideViews.get(currentGuide).setVisibility(View.VISIBLE);
        }
    }

    private UserInfoPopWindow infoPopWindow;

    /**
     * The popup is built once and then refilled with initData for later users; onBackPressed and
     * releaseAVideoRes dismiss it and set it to null.
     */
    private void showInfoPopWindow(User user) {
        if (infoPopWindow == null) {
            infoPopWindow = (UserInfoPopWindow) PopupWindowFactory
                    .createUserInfoPopupWindow(mContext, user);
        } else {
            infoPopWindow.initData(user);
        }
        infoPopWindow.showAtLocation(decorView, Gravity.TOP, 0, 0);
    }

    /**
     * Rebuilds both lists from the server answer, e.g. ids 12, 34 and 35 give mGifts [12] and
     * gameGifts [34, 35], so the gift dialog never offers the game gifts.
     */
    private void sortGifts(List<Gift> gifts) {
        mGifts.clear();
        gameGifts.clear();
        for (Gift gift : gifts) {
            if (!TextUtils.equals(GAME_LOSE, gift.getGid())
                    && !TextUtils.equals(GAME_WIN, gift.getGid())) {
                mGifts.add(gift);
            } else {
                gameGifts.add(gift);
            }
        }
    }

    private int strangeTalkDurationTime = STRANGE_TALK_DURATION_TIME;
    /**
     * State of the challenge banner: -1 before any challenge was shown, 1 while the banner is at
     * full size and 0 after CHALLENGE_ANIM shrinks it onto the icon; a tap on the icon restores it
     * only when the value is 0.
     */
    private float scale = -1;
    /**
     * Offsets from challengeIv to challengeIcon, measured when the challenge appears; the shrink
     * moves by these and the restore by their negatives.
     */
    private float xBy;
    private float yBy;
    private List<Gift> mGifts = new ArrayList<Gift>();
    private List<Gift> gameGifts = new ArrayList<Gift>();

    private void sessionClosedCountdown() {
        LogUtils.d(TAG, "~~~~~ sessionClosedCountdown isFriend=" + isFriend + ", sessionClosedCountdownStart=" + sessionClosedCountdownStart);
        // Runs once per call: the bottom panel is shown, and a non-friend also gets the 60 s
        // countdown, whose first tick runs at once and shows 60.
        if (!sessionClosedCountdownStart) {
            sessionClosedCountdownStart = true;
            thirdPanelLayout.setVisibility(View.VISIBLE);
            if (!isFriend) {
                strangeTalkDurationTime = STRANGE_TALK_DURATION_TIME;
                timeTv.setText(String.valueOf(strangeTalkDurationTime));
                timeTv.setVisibility(View.VISIBLE);
                sendEmptyMessage(NOT_FRIEND_UNLIKE);
            }
        }
    }

    //----------------------------------------------------------------------------
    // video relative
    private FrameLayout localParentFl;
    private FrameLayout remoteFl;
    private FrameLayout localFl;
    private View localMask1;
    private View localMask2;
    /**
     * True while this user's own video is in the small localFl and the partner's in the big
     * remoteFl; each swap flips it.
     */
    private boolean isLocal = true;
    protected void initAgoraEngineAndJoinChannel() {
        LogUtils.d(TAG, "~~~~~ initAgoraEngineAndJoinChannel STAGE_MODE=" + STAGE_MODE);
        // Does nothing outside the call stage, which is why createAVRoom and joinAVRoom switch
        // STAGE_MODE first.
        if (STAGE_MODE == MODE_AVIDEO) {
            LogUtils.d(TAG, "~~~~~ initAgoraEngineAndJoinChannel");
            // Audio stays disabled at join and is enabled in setupRemoteVideo once the partner's
            // video arrives.
            AVManager.getInstance().enableVideo();
            // disable audio
            AVManager.getInstance().disableAudio();
            AVManager.getInstance().setupVideoProfile(Constants.AV_QUALITY, false);
            // The local renderer is created once and kept in the app-wide surfaceView, so later
            // calls reuse it; clearLocalSurfaceViewHolder detaches it from its previous holder
            // before it is added to localFl.
            if (DamiTVAPP.surfaceView == null) {
                DamiTVAPP.surfaceView = AVManager.getInstance().createRendererView(getBaseContext());
                AVManager.getInstance().setupLocalVideo(new AVVideoCanvas(DamiTVAPP.surfaceView, 1, 0));
            } else {
                LogUtils.d(TAG, "~~~~~ has been create localVideo surfaceView");
            }
            // Drawn as a media overlay so the small local view stays above the remote surface.
            DamiTVAPP.surfaceView.setZOrderMediaOverlay(true);
            DamiTVAPP.clearLocalSurfaceViewHolder();

            if (localFl != null) {
                DamiTVAPP.localSurfaceViewHolder = localFl;
                DamiTVAPP.localSurfaceViewHolder.addView(DamiTVAPP.surfaceView);
            }
            // The channel name is the room uid plus "-00", e.g. counterpartUid 12345 gives
            // "12345-00" for the caller; the receiver uses its own uid.
            String roomId = counterpartUid;
            if (isChallenge == CHALLENGE_2) {
                roomId = loginUser.getUid();
            }
            LogUtils.d(TAG, "~~~~~ initAgoraEngineAndJoinChannel roomId=" + roomId);
            int result = AVManager.getInstance().joinChannel(null, roomId+"-00", null, 0);
            LogUtils.d(TAG, "~~~~~ joinChannel result=" + result);
            // A negative join result is shown to the user: -3 gets the init-failure text and any
            // other negative value the setup-failure text; the call then waits for the timeout
            // below.
            if (result < 0) {
                if (result == -3) {
                    waitTv.setVisibility(View.VISIBLE);
                    waitTv.setText(R.string.av_init_fail);
                } else {
                    waitTv.setVisibility(View.VISIBLE);
                    waitTv.setText(R.string.av_setup_fail);
                }
            }

            // Armed whatever the join result, so a failed or silent call still ends: 15 s for a
            // direct call, 6 s for a random match.
            sendEmptyMessageDelayed(FLAG_AVIDEO_TIMEOUT, isTargetAVideoMode() ? AVIDEO_TIMEOUT_FOR_P2P : AVIDEO_TIMEOUT_FOR_RANDOM);
        }
    }

    private SurfaceView remoteSurfaceView;
    /**
     * Both frames are emptied first so each surface has no parent when it is added again.
     */
    private void switchLocalRemoteSurfaceView() {
        LogUtils.d(TAG, "~~~~~ switchLocalRemoteSurfaceView isLocal=" + isLocal);
        localFl.removeAllViews();
        remoteFl.removeAllViews();
        // isLocal true means own video is currently small: after the swap the partner is small and
        // own video fills the screen, with the media-overlay order reversed so the small frame
        // still draws on top.
        if (isLocal) {
            if (remoteSurfaceView != null) {
                remoteSurfaceView.setZOrderMediaOverlay(true);
                localFl.addView(remoteSurfaceView);
            }
            if (DamiTVAPP.surfaceView != null) {
                DamiTVAPP.surfaceView.setZOrderMediaOverlay(false);
                remoteFl.addView(DamiTVAPP.surfaceView);
            }
            // The blur mask follows this user's video into the big frame; if the camera never
            // delivered a frame the big frame shows the camera-failure text, and the small one
            // shows the waiting text until the partner's video has arrived.
            localMask1.setVisibility(isBlur ? View.VISIBLE : View.GONE);
            localMask2.setVisibility(View.GONE);
            waitTv.setVisibility(View.GONE);
            localStatusView.setVisibility(View.GONE);
            if (!onFirstLocalVideoDecoded) {
                waitTv.setVisibility(View.VISIBLE);
                waitTv.setText(R.string.av_error_camera_load_fail);
            }
            if (!onFirstRemoteVideoDecoded) {
                localStatusView.setVisibility(View.VISIBLE);
                localStatusView.setText(R.string.av_remote_video_prepare);
            }
        } else {
            if (remoteSurfaceView != null) {
                remoteSurfaceView.setZOrderMediaOverlay(false);
                remoteFl.addView(remoteSurfaceView);
            }
            if (DamiTVAPP.surfaceView != null) {
                DamiTVAPP.surfaceView.setZOrderMediaOverlay(true);
                localFl.addView(DamiTVAPP.surfaceView);
            }
            localMask2.setVisibility(isBlur ? View.VISIBLE : View.GONE);
            localMask1.setVisibility(View.GONE);
            waitTv.setVisibility(View.GONE);
            localStatusView.setVisibility(View.GONE);
            if (!onFirstRemoteVideoDecoded) {
                waitTv.setVisibility(View.VISIBLE);
                waitTv.setText(R.string.av_remote_video_prepare);
            }
            if (!onFirstLocalVideoDecoded) {
                localStatusView.setVisibility(View.VISIBLE);
                localStatusView.setText(R.string.av_error_camera_load_fail);
            }
        }
        // Flipped last, once the views match the new layout.
        isLocal = !isLocal;
    }

    @Override
    protected void onMemberJoined(int uid, int elapsed) {
        super.onMemberJoined(uid, elapsed);
        // A direct call stops its join timeout as soon as the partner joins; a random match keeps
        // waiting for the first video in setupRemoteVideo.
        if (isTargetAVideoMode()) {
            // 停止点对点(FASHION_P2P)超时机制( it start at initAgoraEngineAndJoinChannel() )
            removeMessages(FLAG_AVIDEO_TIMEOUT);
        }
        // Only the starting side of a call with paid time runs the per-second billing tick and
        // creates the call record; endCall needs that callId. A match without time is not billed.
        if (isChallenge == CHALLENGE_1 && mHandler.timeCount > 0) {
            // The first tick comes one second after the partner joins, at the same time as the
            // record request.
            sendEmptyMessageDelayed(FLAG_TIME_COUNT,1000);
            startCall();
        }
        // The partner is in the channel but its video is not yet shown, so the wait text changes
        // to the remote-video-loading message.
        waitTv.setText(R.string.av_remote_video_prepare);
    }

    @Override
    protected void onCameraReadyEvent() {
        super.onCameraReadyEvent();
        localStatusView.setText("");
        localStatusView.setVisibility(View.GONE);
    }

    @Override
    protected void onFirstLocalVideoFrameEvent() {
        super.onFirstLocalVideoFrameEvent();
        onFirstLocalVideoDecoded = true;
    }

    /**
     * 远端画面加载完毕
     *
     * @param uid
     */
    @Override
    protected void setupRemoteVideo(int uid) {
        super.setupRemoteVideo(uid);
        // Random matches end their video timeout here and fly the match avatar to the header.
        if (!isTargetAVideoMode()) {
            // 停止随机聊天超时机制( it start at initAgoraEngineAndJoinChannel() )
            removeMessages(FLAG_AVIDEO_TIMEOUT);
            userMatchedAnimDismiss();
        }
        // Starts the call panel and, for strangers, the 60 s countdown; guarded so it runs once
        // per call.
        sessionClosedCountdown();

        // Audio is turned on only now, once the partner's video has arrived.
        AVManager.getInstance().enableAudio();
        stageViewTriggle(MODE_AVIDEO);
        // first time load remote video
        showUserGuidePage();
        localParentFl.setBackgroundColor(getResources().getColor(R.color.main_theme));
        onFirstRemoteVideoDecoded = true;
        waitTv.setVisibility(View.GONE);

        // Blank-video detection reports to this activity; its two callbacks post their view
        // changes to the UI thread.
        VideoPreProcessing.getInstance().setBlackScreenEventListener(this);
        VideoPreProcessing.getInstance().setPreProcessing(true);
        // The remote renderer is created only when remoteFl is empty, so repeated callbacks do not
        // stack views; the challenge info is fetched together with each new remote view.
        if (remoteFl.getChildCount() < 1) {
            remoteSurfaceView = AVManager.getInstance().createRendererView(getBaseContext());
            remoteSurfaceView.setZOrderMediaOverlay(false);
            remoteFl.removeAllViews();
            remoteFl.addView(remoteSurfaceView);
            AVManager.getInstance().setupRemoteVideo(new AVVideoCanvas(remoteSurfaceView, 1, uid));
            remoteFl.setVisibility(View.VISIBLE);
            getChallengeBg();
        }
    }

    /**
     * firstChat of 0 means the guide was never finished; onPause in the call stage also stores 1,
     * so after the first pause during a call the guide is not shown again.
     */
    private void showUserGuidePage() {
        firstChat = SpUtils.getFashionChatFirst();
        if (firstChat == 0) {
            showGuideLayer();
        }
    }

    @Override
    protected void onRemoteUserLeft() {
        super.onRemoteUserLeft();
        LogUtils.d(TAG, "~~~~~ onPause=" + onPause);
        // No hangup signal is sent, since the partner already left. A random match returns to
        // matching unless the screen is paused, in which case it closes; a direct call closes in
        // every case.
        if (!isTargetAVideoMode()) {
            if (onPause) {
                LogUtils.d(TAG, "~~~~~ 对方退出房间，通话结束，关闭当前界面");
                video2HomePageMode(false);
            } else {
                LogUtils.d(TAG, "~~~~~ 对方退出房间，通话结束，回到匹配模式");
                video2RandomMatchMode(false);
            }
        } else {
            LogUtils.d(TAG, "~~~~~ 对方退出房间，通话结束，关闭当前界面");
            video2HomePageMode(false);
        }
    }

    private void video2RandomMatchMode(boolean sendHangupSignalMessage) {
        // Runs only from the call stage, so a second trigger after the first has switched back to
        // matching does nothing.
        if (STAGE_MODE == MODE_AVIDEO) {
            LogUtils.d(TAG, "~~~~~ video2RandomMatchMode");
            if (sendHangupSignalMessage) {
                sendSignalMessage(1006, counterpartUid);
            }
            // Order: camera off, leave the channel, clear views and timers, tell the server the
            // room ended; only then are data and views reset and the pool rejoined.
            stopVideo();
            leaveChannel();
            releaseAVideoRes();
            endVideo();
            // switcher to random match mode
            resumeUIData();// 先恢复数据，在恢复界面，防止数据影响界面
            // stageModeTriggle restarts joining the pool and the 60 s timeout.
            stageViewTriggle(MODE_RANDOM);
            stageModeTriggle(MODE_RANDOM);
        } else {
            LogUtils.d(TAG, "~~~~~ video2RandomMatchMode fail, has been performed.");
        }
    }

    protected void leaveChannel() {
        // disable processing image, then stop preprocessing filter initiative
        VideoPreProcessing.getInstance().setPreProcessing(false);
        // Preprocessing is switched off before leaving so no filtering runs after the channel
        // closes.
        AVManager.getInstance().leaveChannel();
    }

    @Override
    public void onRemoteVideoBlackScreen(final boolean blackScreen) {
        LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " onRemoteVideoBlackScreen");
        // Applied on the UI thread: true shows the remote blank-screen tip and false hides it
        // while keeping its space.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (blackScreen) {
                    remoteVideoTipsTv.setVisibility(View.VISIBLE);
                    remoteVideoTipsTv.setText(R.string.av_video_blackscreen_remote);
                } else {
                    remoteVideoTipsTv.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Same as the remote variant, for the local tip.
     */
    @Override
    public void onLocalVideoBlackScreen(final boolean blackScreen) {
        LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " onLocalVideoBlackScreen");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (blackScreen) {
                    localVideoTipsTv.setVisibility(View.VISIBLE);
                    localVideoTipsTv.setText(R.string.av_video_blackscreen_local);
                } else {
                    localVideoTipsTv.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void onNetworkQualityEvent(int uid, int txQuality, int rxQuality) {
        super.onNetworkQualityEvent(uid, txQuality, rxQuality);
        // Only reports for uid 0 are shown. Transmit quality 1 or 2 hides the label, 3 to 6 show
        // messages of rising severity up to no network, and any other value hides it.
        if (uid == 0) {
            networkstatusTv.setVisibility(View.VISIBLE);
            if (txQuality == 1 || txQuality == 2) {
                networkstatusTv.setVisibility(View.INVISIBLE);
            } else if (txQuality == 3) {
                networkstatusTv.setText("当前网络差");
            } else if (txQuality == 4) {
                networkstatusTv.setText("当前网络很差");
            } else if (txQuality == 5) {
                networkstatusTv.setText("当前网络极差");
            } else if (txQuality == 6) {
                networkstatusTv.setText("当前无可用网络");
            } else {
                networkstatusTv.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onErrorEvent(int err) {
        super.onErrorEvent(err);
        LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " onErrorEvent err="+err);
        // The camera error goes to the small status text and the audio error to the large wait
        // text; other codes change nothing here.
        if (err == 1003) { // 摄像头错误
            localStatusView.setText(R.string.av_error_camera_load_fail);
            localStatusView.setVisibility(View.VISIBLE);
        } else if (err == 1002) { // 音频错误
            waitTv.setVisibility(View.VISIBLE);
            waitTv.setText(R.string.av_error_audio_fail);
        }
    }
    // -----------------------------------------------------------------------------------

    @Override
    protected void onPause() {
        super.onPause();

        isResume = false;
        onPause = true;
        LogUtils.d(TAG, "~~~~~ fashionVideoChatActivity onPause STAGE_MODE=" + STAGE_MODE + ", stopVideoOnPause=" + stopVideoOnPause);
        // In the call stage the camera is stopped unless video2HomePageMode already did it, and
        // the guide is marked seen. The channel stays joined; onResume turns the camera back on.
        if (STAGE_MODE == MODE_AVIDEO) {
            if (stopVideoOnPause) {
                stopVideo();
            }
            SpUtils.setFashionChatFirst(1);
        } else {
            // In the random stage a pending call request is withdrawn with signal 1005 and the
            // app-wide calling flags are cleared; then the pool is left and all matching timers
            // stop. onResume starts matching again.
            if (randomMakeCallUnResponse && remoteUser != null) {
                sendSignalMessage(1005, remoteUser.getUid());
                removeRandomMakeCallUnResponseMessage();
                LogUtils.d(TAG, "~~~~~ set isAVCalling false flag=VideoChatActivity onPause randomMakeCallUnResponse");
                DamiTVAPP.isAVCalling = false;
                DamiTVAPP.currentRemoteCallerUid = "";
            }
            endRand();
            releaseRandomRes();
            stopRadarAnim();
            stopTimeoutTimer();
        }
    }

    /**
     * Stops both capture and preview; the return codes are only logged.
     */
    private void stopVideo() {
        // 取消视频采集和编码
        int r1 = AVManager.getInstance().disableVideo();
        int r2 = AVManager.getInstance().stopPreview();
        LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " disableVideo=" + r1+", stopPreview="+r2);
    }

    private void loadGiftList() {
        // Fills mGifts and gameGifts through sortGifts; until the answer arrives both stay empty
        // and the gift button shows a retry message.
        mRequest.getGiftList(0, 100, new ResultCallback<GiftResultList>() {

            @Override
            public void onCallback(GiftResultList result) {
                if (result.isSuccess()) {
                    sortGifts((List<Gift>) result.getResult_data());
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext),
                            Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void getChallengeBg() {
        LogUtils.d(TAG, "~~~~~获取挑战活动信息");
        mRequest.challenge(new ResultCallback<ChallengeResult>() {
            @Override
            public void onCallback(ChallengeResult result) {
                if (result.isSuccess()) {
                    LogUtils.d(TAG, "~~~~~获取挑战活动信息-success");
                    Challenge challengeInfo = result.getResult_data();
                    LogUtils.d(TAG, "~~~~~challengeInfo="+new Gson().toJson(challengeInfo));
                    // Nothing is shown when there is no challenge data or no first icon.
                    if (challengeInfo == null || StringUtils.isEmpty(challengeInfo.challenge_icon_1)) {
                        return;
                    }
                    // Challenge content appears only while the server's current time is inside the
                    // challenge window; images and text are picked by side, _1 for the caller and
                    // _2 for the receiver.
                    if (isPlayingGame(challengeInfo)) {
                        LogUtils.d(TAG, "~~~~~游戏中....");
                        initGameView();
                        if ("1".equals(challengeInfo.success_icon_display)) {
                            if (isChallenge == CHALLENGE_1) {
                                if (!TextUtils.isEmpty(challengeInfo.success_icon_1)) {
                                    ImageLoader.getInstance().displayImage(
                                            challengeInfo.success_icon_1, iv_game);
                                }
                            } else {
                                if (!TextUtils.isEmpty(challengeInfo.success_icon_2)) {
                                    ImageLoader.getInstance().displayImage(
                                            challengeInfo.success_icon_2, iv_game);
                                }
                            }
                            iv_game.setVisibility(View.VISIBLE);
                        } else {
                            iv_game.setVisibility(View.GONE);
                        }
                        if ("1".equals(challengeInfo.challenge_text_display)) {
                            if (isChallenge == CHALLENGE_1) {
                                addGame(challengeInfo.remark_1);
                            } else {
                                addGame(challengeInfo.remark_2);
                            }
                        }
                        if ("1".equals(challengeInfo.challenge_icon_display)) {
                            if (isChallenge == CHALLENGE_1) {
                                ImageLoader.getInstance().displayImage(
                                        challengeInfo.challenge_icon_1, challengeIv);
                            } else {
                                ImageLoader.getInstance().displayImage(
                                        challengeInfo.challenge_icon_2, challengeIv);
                            }
                            challengeIv.setVisibility(View.VISIBLE);
                            challengeIcon.setVisibility(View.VISIBLE);
                            // Shows the banner at full size, records its distance to the small
                            // icon, and after 5 s CHALLENGE_ANIM shrinks it onto that icon.
                            // Example: an icon left at 900 px and a banner left at 400 px give xBy
                            // 500.
                            scale = 1;
                            xBy = challengeIcon.getLeft() - challengeIv.getLeft();
                            yBy = challengeIcon.getTop() - challengeIv.getTop();
                            sendEmptyMessageDelayed(CHALLENGE_ANIM, 5 * 1000);
                        } else {
                            challengeIv.setVisibility(View.GONE);
                            challengeIcon.setVisibility(View.GONE);
                        }
                    } else {
                        LogUtils.d(TAG, "~~~~~游戏未开始");
                    }
                } else {
                    LogUtils.d(TAG, "~~~~~获取挑战活动信息-fail errorCode=" + result.getResult_code() + ", errorInfo=" + result.getResult_mag());
                }
            }
        });
    }

    private boolean isPlayingGame(Challenge challengeInfo) {
        // Parses the three timestamps as longs with both ends inclusive, e.g. begin 100, end 200
        // and current 200 still counts as playing; a non-numeric value throws
        // NumberFormatException.
        return Long.valueOf(challengeInfo.begin_time) <= Long.valueOf(challengeInfo.current_timestamp)
                && Long.valueOf(challengeInfo.end_time) >= Long.valueOf(challengeInfo.current_timestamp);
    }

    private void initGameView() {
        // Views and listeners are looked up once per call; resumeUIData sets challengeIv to null
        // so the next call finds them again.
        if (challengeIv == null) {
            challengeIv = findViewById(R.id.iv_challenge);
            challengeIcon = (ImageView) findViewById(R.id.icon_challenge);
            iv_game = (ImageView) findViewById(R.id.iv_game);
            challengeIcon.setOnClickListener(this);
            iv_game.setOnClickListener(this);
        }
    }

    private boolean canChallengeClick;

    /**
     * Moves the view by the given offsets and scales it in one ViewPropertyAnimator, which starts
     * on its own; the icon is not clickable while it runs. Scale 0 with xBy and yBy shrinks the
     * banner onto the icon, scale 1 with the negatives brings it back.
     */
    public void iconAnim(final View view, float xBy, float yBy, float scale) {
        if (view != null) {
            ViewPropertyAnimator animator = view.animate();
            animator.xBy(xBy).yBy(yBy).scaleX(scale).scaleY(scale);
            animator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                    canChallengeClick = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only here does a tap on the icon become allowed again.
                    canChallengeClick = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_send:
                chatEt.setVisibility(View.VISIBLE);
                // The input box is shown first, and focus and the keyboard follow 100 ms later.
                chatEt.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        chatEt.requestFocus();
                        openInput();
                    }
                }, 100);
                break;
            // The close button hangs up and sends signal 1006 to the partner.
            case R.id.iv_close:
                video2HomePageMode(true);
                break;
            case R.id.iv_gift:
                // Ignored while the dialog is already open; with no gift list loaded yet, a retry
                // message is shown instead.
                if (mGiftDialog != null && mGiftDialog.isShowing()) {
                    return;
                }
                if (mGifts != null && mGifts.size() > 0) {
                    showGiftDialog();
                } else {
                    ToastUtil.showToast(mContext,
                            "可能是网络问题，暂时无法发送礼物，请稍候再试", Toast.LENGTH_SHORT);
                }
                break;
            // Tapping the small frame swaps local and remote video.
            case R.id.fl_local_video_layout:
                switchLocalRemoteSurfaceView();
                break;
            // The checkbox signals the partner to show (20) or hide (21) the mask over this user's
            // video.
            case R.id.cb_xuhua:
                if (xuhuaCheck.isChecked()) {
                    sendSignalMessage(20, remoteUser
                            .getUid());
                } else {
                    sendSignalMessage(21,
                            remoteUser.getUid());
                }
                break;
            case R.id.remote_userinfo_layout:
                // 显示对方用户的个人信息
                if (!TextUtils.isEmpty(remoteUser.getUid())) {
                    showInfoPopWindow(remoteUser);
                } else {
                    LogUtils.w("user avatar view clicked, but remoteUser is null");
                }
                break;
            // Liking needs a network connection; randUp itself guards against repeats.
            case R.id.iv_like:
                if (!AndroidUtils.isConnect(mContext)) {
                    ToastUtil.showToast(mContext, "无可用网络，请稍后再试!", Toast.LENGTH_SHORT);
                } else {
                    randUp();
                }
                break;
            case R.id.icon_challenge:
                // Restores the shrunk banner only after the shrink has finished and while scale is
                // 0; it shrinks again 5 s later.
                if (canChallengeClick && scale == 0) {
                    scale = 1;
                    iconAnim(challengeIv, -xBy, -yBy, scale);
                    sendEmptyMessageDelayed(CHALLENGE_ANIM, 5 * 1000);
                }
                break;
            case R.id.iv_game:
                if (gameGifts != null && gameGifts.size() > 0) {
                    // One game move per call: the game ends locally first, so further taps do
                    // nothing, then the GAME_WIN gift is sent.
                    if (!isGameOver) {
                        setGameOver();
                        sendGameGift(getWinnerGift());
                    }
                } else {
                    LogUtils.w("活动礼物信息未获取到，没法发送礼物");
                }
                break;
            // The random layer's close button ends the screen; onPause and onDestroy do the
            // cleanup.
            case R.id.random_iv_close:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 游戏，返回赢家礼物
     */
    private Gift getWinnerGift() {
        // Returns the first gift in gameGifts with the GAME_WIN id; when none is found it throws
        // NullPointerException instead of returning null.
        for (Gift gift : gameGifts) {
            if (TextUtils.equals(GAME_WIN, gift.getGid())) {
                return gift;
            }
        }
        throw new NullPointerException("没有活动礼物");
    }

    /**
     * First GAME_LOSE gift, or null when there is none.
     */
    private Gift getLoseGift() {
        for (Gift gift : gameGifts) {
            if (TextUtils.equals(gift.getGid(), GAME_LOSE)) {
                return gift;
            }
        }
        return null;
    }

    /**
     * 由礼物信息生成即时消息礼物
     */
    private XmppGift getXmppGiftWithGift(Gift gift) {
        // A continuity of "1" takes the play count from start_play_gift_num, otherwise 1; the
        // combo count is 1 because this builds a single send.
        XmppGift xmppGift = new XmppGift();
        xmppGift.setId(gift.getGid());
        xmppGift.setName(gift.getName());
        xmppGift.setImage(gift.getImage());
        xmppGift.setShowType(gift.getShow_type());
        if (gift.getContinuity().equals("1")) {
            xmppGift.setPlayGiftNum(Integer.valueOf(gift.getStart_play_gift_num()));
        } else {
            xmppGift.setPlayGiftNum(1);
        }
        xmppGift.setHitCombo(1);
        xmppGift.setContinuity(gift.getContinuity());
        return xmppGift;
    }

    private void showGiftDialog() {
        if (mGiftDialog == null) {
            // The dialog is created once; its send hook forwards each send to sendGift, and the
            // gift list is set again on every open.
            mGiftDialog = new GiftDialog(this, mRequest) {
                @Override
                protected void onSendGift(String gid, Gift gift,
                                          boolean isHitCombo) {
                    super.onSendGift(gid, gift, isHitCombo);
                    sendGift(gid, gift, isHitCombo);
                }
            };
        }
        mGiftDialog.setData(mGifts);
        mGiftDialog.show();
    }

    /**
     * 游戏送礼物
     */
    private void sendGameGift(final Gift gift) {
        ResultCallback<GiveGiftResult> callback = new ResultCallback<GiveGiftResult>() {
            @Override
            public void onCallback(GiveGiftResult result) {
                // The wait dialog is hidden only for non-continuous gifts.
                if (!"1".equals(gift.getContinuity())) {
                    hideWaitDialog();
                }
                if (result.isSuccess()) {
                    Msg msg = new Msg(1);
                    XmppGift xmppGift = getXmppGiftWithGift(gift);
                    msg.setGift(xmppGift);
                    // On success the winner gift goes to the partner while this side queues the
                    // GAME_LOSE animation for itself; a failed request only shows an encouragement
                    // toast.
                    Gift loseGift = getLoseGift();
                    XmppGift loseXmppGift = getXmppGiftWithGift(loseGift);
                    showGameGift(loseXmppGift);
                    sendChat("", msg);
                } else {
                    ToastUtil.showToast(mContext, "不要气馁，下局加油！！", Toast.LENGTH_LONG);
                }
            }
        };
        // Sent with a count of "1" to the current room.
        mRequest.giveGift(remoteUser.getUid(), room_id, gift.getGid(), "1",
                callback);
    }

    /**
     * 显示游戏赠送物品的广播
     */
    private void showGameGift(XmppGift gift) {
        // Queues one play of the gift and wakes the worker only if no GIF is playing; otherwise
        // the worker takes it after the current GIF ends.
        synchronized (objectQ) {
            giftListQ.offer(gift.getId()); //add msg to Queue
            if (isDHFinish) {
                objectQ.notify();
            }
        }
    }

    /**
     * 0 until the guide is finished; showUserGuidePage reloads it from preferences.
     */
    private int firstChat = 0;
    /**
     * Index of the guide step now visible, advanced by showNextGuide.
     */
    private int currentGuide = 0;
    private List<View> guideViews;
    private View guide_chat;

    /**
     * 发送礼物
     *
     * @param gid
     * @param gift
     * @param isHitCombo
     */
    private void sendGift(final String gid, final Gift gift,
                          final boolean isHitCombo) {
        ResultCallback<GiveGiftResult> callback = new ResultCallback<GiveGiftResult>() {
            @Override
            public void onCallback(GiveGiftResult result) {
                // Continuous gifts keep the wait dialog open between combo sends; others hide it
                // when the answer arrives.
                if (!"1".equals(gift.getContinuity())) {
                    hideWaitDialog();
                }
                if (result.isSuccess()) {
                    GiveGift giveGift = result.getResult_data();
                    String user_coin = giveGift.getUser_coin();
                    String user_coupon = giveGift.getUser_coupon();
                    // The dialog's coin and coupon balance is refreshed from the server answer.
                    mGiftDialog.refreshData(user_coin, user_coupon);
                    Msg msg = new Msg(1);
                    XmppGift xmppGift = new XmppGift();
                    xmppGift.setId(gid);
                    xmppGift.setName(gift.getName());
                    xmppGift.setImage(gift.getImage());
                    xmppGift.setShowType(gift.getShow_type());
                    // A combo send adds one to hitCombo and uses start_play_gift_num; a fresh send
                    // resets it to 1 and uses that number only for continuous gifts. Example:
                    // start_play_gift_num "3" gives combos 1, 2, 3, and only the third queues the
                    // animation in showSendGift.
                    if (isHitCombo) {
                        hitCombo++;
                        xmppGift.setPlayGiftNum(Integer.valueOf(gift.getStart_play_gift_num()));
                    } else {
                        hitCombo = 1;
                        if (gift.getContinuity().equals("1")) {
                            xmppGift.setPlayGiftNum(Integer.valueOf(gift.getStart_play_gift_num()));
                        } else {
                            xmppGift.setPlayGiftNum(1);
                        }
                    }
                    xmppGift.setHitCombo(hitCombo);
                    xmppGift.setContinuity(gift.getContinuity());
                    msg.setGift(xmppGift);

                    // The new level is saved on the login user and sent in later messages as a
                    // rank without the "LV" prefix, e.g. "LV12" becomes "12".
                    loginUser.setUser_level_name(giveGift.getUser_level_name());
                    DamiTVAPP.getInstance().setUser(loginUser);
                    xmppUser.setRank(giveGift
                            .getUser_level_name().replace("LV", ""));
                    // The partner's message goes out before the local echo and animation are
                    // queued.
                    sendChat("送礼物", msg);
                    showSendGift(xmppGift);
                } else {
                    // Result code 11 shows the gifting-to-yourself message; other failures show
                    // the server's message.
                    if (result.getResult_code() == 11) {
                        ToastUtil.showToast(mContext, "不能给自己送礼物哦", Toast.LENGTH_LONG);
                    } else {
                        ToastUtil.showToast(mContext,
                                result.getMsg(mContext), Toast.LENGTH_LONG);
                    }
                }
            }
        };
        mRequest.giveGift(remoteUser.getUid(), room_id, gid, "1", callback);
    }

    public void startLikeAnim(int num) {
        // One bottom-centred layout params object is shared by all hearts.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        for (int i = 0; i < num; i++) {
            final ImageView iv = new ImageView(mContext);
            iv.setImageResource(R.drawable.img_like_float);
            iv.setLayoutParams(params);
            mAnimLikeFl.addView(iv);

            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_like_click);
            // Each heart starts 300 ms after the previous one, e.g. three hearts at 0, 300 and 600
            // ms.
            animation.setStartOffset(i * 300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal is posted so it runs after the animation callback returns.
                    mAnimLikeFl.post(new Runnable() {
                        @Override
                        public void run() {
                            mAnimLikeFl.removeView(iv);
                        }
                    });
                }
            });
            iv.startAnimation(animation);
        }
    }

    // 发送聊天文字消息
    private void sendText() {
        String s = chatEt.getText().toString();
        // Blank text is not sent; anything else goes to the partner as a type 0 message and is
        // added to the local list even when the connection was down.
        if (!StringUtils.isEmpty(s)) {
            sendChat(s, new Msg(0));
            addChatMessage(s);
        }
        // Whether or not anything was sent, the box is emptied, hidden and lowered back to the
        // bottom along with the keyboard.
        chatEt.setText("");
        chatEt.setVisibility(View.INVISIBLE);
        closeInput(chatEt);
        changeChatBottomMargin(0);
    }

    /**
     * The keyboard listener calls this with the keyboard height so the box sits just above the
     * keyboard, and with 0 when it closes.
     */
    private void changeChatBottomMargin(int bottomMargin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chatEt.getLayoutParams();
        params.bottomMargin = bottomMargin;
        chatEt.setLayoutParams(params);
    }

    private void addChatMessage(String s) {
        ChatItem item = new ChatItem();
        item.userID = loginUser.getUid();
        item.userNick = loginUser.getNick();
        item.userHeadImageUrl = loginUser.getHead_image_url();
        item.timestamp = System.currentTimeMillis();
        item.mine = 1;
        item.type = 1;
        item.content = s;
        // rank comes from xmppUser, which prepareAVideoVariable creates, so this needs a prepared
        // call.
        item.rank = xmppUser.getRank();
        if (mAdapter != null) {
            mAdapter.addChatHistory(item);
        }
    }

    private boolean sendChat(String content, Msg msg) {
        boolean sent = false;
        // True only means the message was handed to a connected XMPP handler, not that the partner
        // received it.
        if (mXmppHandler != null && mXmppHandler.isConnected()) {
            LogUtils.d(TAG, "~~~~~ 发送即时消息,点赞,送礼物消息给对方 remoteUserId=" + remoteUser.getUid());
            mXmppHandler.sendChatMsg(remoteUser.getUid(), content, msg, xmppUser);
            sent = true;
        } else {
            LogUtils.d(TAG, "~~~~~ 发送即时消息,点赞,送礼物消息失败");
            sent = false;
        }
        return sent;
    }

    public void randUp() {
        LogUtils.d(TAG, "~~~~~ 进行点赞 isLiked="+isLiked+", upOnce="+upOnce+", isRemoteLiked="+isRemoteLiked);
        // Runs only when not yet liked and no like request is pending; three hearts play before
        // the server answers.
        if (!isLiked && upOnce) {
            // 点赞
            startLikeAnim(3);
            upOnce = false;
            mRequest.randVideoUp(room_id, new ResultCallback<SimpleResult>() {
                @Override
                public void onCallback(SimpleResult result) {
                    LogUtils.d(TAG, "~~~~~ result.resultCode="+result.getResult_code()+", msg="+result.getResult_mag());
                    upOnce = true;
                    if (result.isSuccess()) {
                        isLiked = true;
                        // Both liked: the countdown stops, the button locks in the friend state,
                        // and the like message still goes to the partner.
                        if (isRemoteLiked) { // 如果对方也点赞
                            removeMessages(NOT_FRIEND_UNLIKE);
                            likeIv.setImageResource(R.drawable.img_fashion_like_3);
                            likeIv.setEnabled(false);
                            timeTv.setVisibility(View.INVISIBLE);
                            ToastUtil.showToast(mContext, "恭喜你们成为好友，可以随心畅聊了！\n",
                                    Toast.LENGTH_SHORT);
                            sendChat("点赞", new Msg(2));
                        } else {
                            // Only this side liked: if the message could not be handed to XMPP,
                            // isLiked is cleared so the user can try again.
                            boolean sendResult = sendChat("点赞", new Msg(2));
                            if (sendResult) {
                                likeIv.setImageResource(R.drawable.img_fashion_like_2);
                            } else {
                                isLiked = false;
                                ToastUtil.showToast(mContext,
                                        "操作失败,请重试!", Toast.LENGTH_SHORT);
                            }
                        }
                    } else {
                        ToastUtil.showToast(mContext, "操作失败,请重试!",
                                Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the guide, then is ignored after finishDelay, then during a call
        // closes the profile popup or hangs up; in random mode it leaves the screen normally.
        if (guide_chat != null && guide_chat.getVisibility() == View.VISIBLE) {
            guide_chat.setVisibility(View.GONE);
        } else if (eventAbandon) {
            LogUtils.d(TAG, "~~~~~ has been call finish method.");
        } else {
            LogUtils.d(TAG, "~~~~~ FashionVideoChatActivity onBackPressed STAGE_MODE=" + STAGE_MODE);
            if (STAGE_MODE == MODE_AVIDEO) {
                if (infoPopWindow != null && infoPopWindow.isShowing()) {
                    infoPopWindow.dismiss();
                    infoPopWindow = null;
                } else {
                    video2HomePageMode(true);
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * 视频模式退出到主界面
     */
    private void video2HomePageMode(boolean sendHangupSignalMessage) {
        LogUtils.d(TAG, "~~~~~ video2HomePageMode");
        // Keeps onPause from stopping video a second time, since this method stops it below.
        stopVideoOnPause = false;
        // Signal 1006 is sent only when this side ends the call; a partner that already left gets
        // none.
        if (sendHangupSignalMessage) {
            sendSignalMessage(1006, counterpartUid);
        }
        // Views and timers are cleared before the stop message is shown; then camera, channel and
        // server room are ended.
        releaseAVideoRes();
        showAVStopTips();
        stopVideo();
        leaveChannel();
        endVideo();
        // The receiver closes at once; the caller shows a settling message and endCall closes
        // after the server answers or after timeDelay, whichever comes first.
        if(isChallenge == CHALLENGE_2) {
            finish();
        } else {
            waitTv.setText("正在结算，请稍等");
            endCall();
        }
    }

    /**
     * Clears per-call state before the random views come back, so nothing from the last partner
     * shows in the next match.
     */
    private void resumeUIData() {
        counterpartUid = "";
        LogUtils.d(TAG, "~~~~~ set isAVCalling false flag=VideoChatActivity resumeUIData");
        DamiTVAPP.isAVCalling = false;
        DamiTVAPP.currentRemoteCallerUid = "";
        isFriend = false;
        headCiv.setImageResource(R.drawable.icon_default);
        h_coupon = 0;
        nameTv.setText("");
        chatEt.setText("");
        addWarn();

        likeIv.setImageResource(R.drawable.img_fashion_like_1);
        likeIv.setEnabled(true);
        isLiked = false;
        isRemoteLiked = false;
        upOnce = true;
        hitCombo = 0;
        reason = Reason.HangUp;
        timeTv.setVisibility(View.INVISIBLE);
        removeMessages(NOT_FRIEND_UNLIKE);
        sessionClosedCountdownStart = false;
        onFirstRemoteVideoDecoded = false;
        onFirstLocalVideoDecoded = false;

        removeMessages(CHALLENGE_ANIM);
        if (challengeIv != null) {
            challengeIv.setVisibility(View.GONE);
            // Set to null so initGameView looks the challenge views up again and re-adds their
            // listeners on the next call.
            challengeIv = null;
        }
        if (challengeIcon != null) {
            challengeIcon.setVisibility(View.INVISIBLE);
        }
        if (iv_game != null) {
            iv_game.setVisibility(View.GONE);
            iv_game.setImageResource(R.drawable.icon_surrend);
        }
        isGameOver = false;

        if (mGiftDialog != null && mGiftDialog.isShowing()) {
            mGiftDialog.dismiss();
        }
    }

    private void endVideo() {
        // The answer is ignored, and room_id is cleared right away because the request already
        // holds the old id.
        mRequest.endVideo(room_id, new ResultCallback<SimpleResult>() {

            @Override
            public void onCallback(SimpleResult result) {

            }
        });
        room_id = "";
    }

    /**
     * 账号在其他地方登录时，释放音视频相关资源
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatus(Status event) {
        // Only in the call stage: the channel and the server room are closed when the same account
        // logs in elsewhere; the screen itself stays open.
        if (Status.CONFLICT == event && STAGE_MODE == MODE_AVIDEO) {
            LogUtils.d(TAG, "~~~~~ 账号在其他地方登陆，通话结束，释放音视频相关资源");
            leaveChannel();
            endVideo();
        }
    }

    //=====================================================================
    public void finishDelay() {
        // Marks later back presses and hangup events as abandoned, then closes after timeDelay (2
        // s) through mHandler, or at once when the handler is already gone.
        eventAbandon = true; // 标识抛弃事件
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, timeDelay);
        } else {
            finish();
        }
    }

    private void showAVStopTips() {
        String message = getResources().getString(R.string.av_stopped);
        // Only Timeout selects a different message; every other reason shows the plain stopped
        // text.
        switch (reason) {
            case Timeout:
                message = getResources().getString(R.string.av_timeout);
                break;
            default:
                break;
        }
        networkstatusTv.setVisibility(View.GONE);
        waitTv.setVisibility(View.VISIBLE);
        waitTv.setText(message);
    }

    private void releaseAVideoRes() {
        if (infoPopWindow != null && infoPopWindow.isShowing()) {
            infoPopWindow.dismiss();
            infoPopWindow = null;
        }

        // An empty uid and a null receiver stop chat messages from reaching setOnChatReceived
        // after the call.
        if (mXmppHandler != null) {
            mXmppHandler.setExtendReceiver("", null);
        }
        // The stranger countdown and the automatic rematch after the unlike dialog are cancelled.
        removeMessages(NOT_FRIEND_UNLIKE);
        removeMessages(FRIEND_LIKE);

        // Both surfaces are detached and the frames hidden; the app-wide local surface itself is
        // kept for the next call.
        DamiTVAPP.clearLocalSurfaceViewHolder();
        if (localFl != null) {
            localFl.removeAllViews();
            localFl.setVisibility(View.GONE);
        }
        if (remoteFl != null) {
            remoteFl.removeAllViews();
            remoteFl.setVisibility(View.GONE);
        }

        firstPanelLayout.setVisibility(View.GONE);
        secondPanelLayout.setVisibility(View.INVISIBLE);
        // For a random entry the header is hidden again until the next match animation reveals it.
        if (!isTargetAVideoMode()) {
            headCiv.setVisibility(View.INVISIBLE);
            nameTv.setVisibility(View.INVISIBLE);
        }
        thirdPanelLayout.setVisibility(View.GONE);
        networkstatusTv.setVisibility(View.GONE);
        remoteVideoTipsTv.setVisibility(View.GONE);
        localVideoTipsTv.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Resets the app-wide search and calling flags so other screens do not see a call that no
        // longer exists.
        DamiTVAPP.inFashionVideoSearch = false;
        LogUtils.d(TAG, "~~~~~ set isAVCalling false flag=VideoChatActivity onDestroy");
        DamiTVAPP.isAVCalling = false;
        DamiTVAPP.currentRemoteCallerUid = "";
        EventBus.getDefault().unregister(this);
        // After this the wrapper methods below do nothing, so late callbacks cannot post new
        // steps.
        mHandler = null;
    }

    /**
     * These three wrappers post to or clear mHandler only while it exists.
     */
    private void sendEmptyMessage(int flag) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(flag);
        }
    }

    private void sendEmptyMessageDelayed(int flag, long delayMillis) {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(flag, delayMillis);
        }
    }

    private void removeMessages(int flag) {
        if (mHandler != null) {
            mHandler.removeMessages(flag);
        }
    }

    /**
     * Called whenever the partner answers or the request is withdrawn: the pending flag is cleared
     * and the 6 s unanswered timer cancelled.
     */
    private void removeRandomMakeCallUnResponseMessage() {
        randomMakeCallUnResponse = false;
        removeMessages(FLAG_RANDOM_MAKECALL_UNRESPONSE);
    }

    /**
     * Static, holding the activity through a WeakReference, so queued delayed messages do not keep
     * a finished activity alive; it is created on the main thread, so each step calls back into
     * the activity there.
     */
    private static class AVEventHandler extends Handler {
        /**
         * Remaining paid seconds, set from EXTRA_TIME and lowered by each FLAG_TIME_COUNT tick.
         */
        public long timeCount = 0;
        /**
         * Ticks since the last payment request, wrapping back to 0 at 60.
         */
        private int minute = 0;
        private final WeakReference<FashionVideoChatActivity> mActivity;

        public AVEventHandler(FashionVideoChatActivity activity) {
            mActivity = new WeakReference<FashionVideoChatActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() == null) {
                LogUtils.d(TAG, "~~~~~AVEventHandler mActivity.get() == null");
            } else {
                FashionVideoChatActivity activity = mActivity.get();
                // After the match timeout every flag message is dropped, including the call
                // timers.
                if (activity.randomUserMatchTimeout) {
                    return;
                }
                switch (msg.what) {
                    case FLAG_JOIN_FREE_SWITCH: {
                        // 加入随机聊天匹配池
                        activity.startRand();
                        break;
                    }
                    case FLAG_GET_RANDOM_USER: {
                        activity.getRandUser();
                        break;
                    }
                    case FLAG_MAKE_CALL: {
                        // No request is sent while a call is marked active app-wide.
                        if (DamiTVAPP.isAVCalling) {
                            LogUtils.d(TAG, "~~~~~ 目前正处于通话中...通话取消");
                        } else {
                            boolean isConnected = XmppHandler.getInstance().isConnected();
                            LogUtils.d(TAG, "~~~~~ sendAVRequest xmpp.isconnected=" + isConnected);
                            // Without an XMPP connection the step ends without a request; the 60 s
                            // match timeout stays armed.
                            if (isConnected) {
                                // Leaves the pool so no one else matches this user, shows the
                                // found avatar, marks the app as calling this partner, sends
                                // request 1000 and arms the 6 s unanswered timer.
                                activity.endRand();
                                ImageLoader.getInstance().displayImage(activity.remoteUser.getHead_image_url(), activity.headCiv);
                                ImageLoader.getInstance().displayImage(activity.remoteUser.getHead_image_url(), activity.foundUserAvatarView);
                                ImageLoader.getInstance().displayImage(activity.remoteUser.getHead_image_url(), activity.foundUserAvatarViewHub);
                                activity.nameTv.setText(activity.remoteUser.getNick());
                                LogUtils.d(TAG, "~~~~~ 发送拨打电话请求给对方 remoteUid=" + activity.remoteUser.getUid());
                                activity.checkAndShowUserAvatar();
                                LogUtils.d(TAG, "~~~~~ set isAVCalling true flag=VideoChatActivity FLAG_MAKE_CALL");
                                DamiTVAPP.isAVCalling = true;
                                DamiTVAPP.currentRemoteCallerUid = activity.remoteUser.getUid();
                                activity.randomMakeCallUnResponse = true;
                                activity.sendSignalMessage(1000, activity.remoteUser.getUid());// 音视频请求发送
                                // 超时机制，如果对方对自己的拨叫无应答则没接受，丢弃该待处理请求
                                // 重新进入匹配流程
                                sendEmptyMessageDelayed(FLAG_RANDOM_MAKECALL_UNRESPONSE, MAKECALL_UNRESPONSE_DURATION);
                            }
                        }
                        break;
                    }
                    case FLAG_RANDOM_TIMEOUT: {
                        LogUtils.d(TAG, "~~~~~匹配超时，匹配结束.");
                        // Permanent stop: this flag makes the handler ignore all later steps. A
                        // request still waiting for an answer is withdrawn with 1005 before the
                        // found avatar is removed.
                        activity.randomUserMatchTimeout = true;
                        activity.releaseRandomRes();
                        activity.endRand();
                        activity.stopRadarAnim();

                        if (activity.randomMakeCallUnResponse && activity.remoteUser != null) {
                            activity.sendSignalMessage(1005,
                                    activity.remoteUser.getUid());
                        }
                        activity.removeRandomMakeCallUnResponseMessage();
                        activity.removeFromParentView();
                        activity.showInActiveDialog();
                        break;
                    }
                    // The partner did not answer within 6 s: it gets 1005 and is removed from the
                    // pool, the calling flags are cleared, remoteUser is set to null, and this
                    // user rejoins the pool.
                    case FLAG_RANDOM_MAKECALL_UNRESPONSE: {
                        if (activity.remoteUser != null) {
                            activity.sendSignalMessage(1005,
                                    activity.remoteUser.getUid());
                            activity.kickUserOutofRandomServer(activity.remoteUser.getUid());
                        }
                        LogUtils.d(TAG, "~~~~~ set isAVCalling false flag=VideoChatActivity FLAG_RANDOM_MAKECALL_UNRESPONSE");
                        DamiTVAPP.isAVCalling = false;
                        DamiTVAPP.currentRemoteCallerUid = "";
                        // 放弃本次发送请求
                        activity.remoteUser = null;
                        // 重新进入匹配流程
                        LogUtils.d(TAG, "~~~~~被匹配用户无响应，放弃本次通话请求，进行新一轮匹配...");
                        activity.startRand();
                        break;
                    }
                    // Shows the current count and then lowers it. From 60 the ticks show 60, 59
                    // ... 0; the tick that shows 0, about 60 s in, hides the timer and hangs up
                    // back to matching, leaving the count at -1.
                    case NOT_FRIEND_UNLIKE: {
                        activity.timeTv.setText("" + activity.strangeTalkDurationTime);
                        if (activity.strangeTalkDurationTime == 0) {
                            activity.timeTv.setVisibility(View.GONE);
                            // 发送挂断消息,回到匹配模式
                            activity.video2RandomMatchMode(true);
                        } else {
                            // Removing before reposting keeps exactly one tick queued.
                            removeMessages(NOT_FRIEND_UNLIKE);
                            sendEmptyMessageDelayed(NOT_FRIEND_UNLIKE, 1 * 1000);
                        }
                        activity.strangeTalkDurationTime--;
                        break;
                    }
                    // Runs 2 s after showUnlikeDialog: the dialog closes and the call ends back
                    // into matching.
                    case FRIEND_LIKE:
                        activity.unlikeDialogFragment.dismiss();
                        activity
                                .video2RandomMatchMode(true);
                        break;
                    // Five seconds after the challenge banner appears it shrinks onto the icon; a
                    // tap on the icon brings it back.
                    case CHALLENGE_ANIM:
                        activity.scale = 0f;
                        activity.iconAnim(activity.challengeIv, activity.xBy,
                                activity.yBy, activity.scale);
                        break;
                    // No partner or partner video in time: a direct call records Timeout and
                    // closes the screen; a random match hangs up and matches again. Both send
                    // 1006.
                    case FLAG_AVIDEO_TIMEOUT: {
                        if (activity.isTargetAVideoMode()) {
                            activity.reason = Reason.Timeout;
                            activity.video2HomePageMode(true); // 向对方发送挂断消息
                        } else {
                            LogUtils.d(TAG, "~~~~~接收对方视频画面超时, 重新匹配...");
                            activity.video2RandomMatchMode(true);
                        }
                        break;
                    }
                    // Each tick removes one paid second. Example with 125 s: after 60 ticks
                    // callPayment runs and the counter wraps; at 60 s left a warning toast shows;
                    // when the count reaches 0 the call ends with a hangup signal.
                    case FLAG_TIME_COUNT: {
                        timeCount--;
                        minute++;
                        if (minute == 60) {
                            minute = 0;
                            activity.callPayment();
                        }
                        if (timeCount > 0) {
                            activity.timeTv.setText(DateUtil.formatDate(timeCount));
                            sendEmptyMessageDelayed(FLAG_TIME_COUNT,1000);
                            if (timeCount == 60) {
                                ToastUtil.showToast(activity,"您还剩下一分钟的聊天时间!",Toast.LENGTH_LONG);
                            }
                        } else {
                            activity.video2HomePageMode(true);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 点对点音视频模式
     */
    public String setOnChatReceived(ExtendMsg em) {
        // Handles messages from the partner registered in prepareAVideoVariable: type 1 is a gift,
        // 2 a like and 0 text; other types are ignored. The result is the current remoteUser uid.
        if (em.getExtend().getMsg().getType() == 1) {
            // gift
            XmppGift mXmppGift = em.getExtend().getMsg().getGift();
            String id = mXmppGift.getId();
            // Normal gift: show type "2" adds it to the combo display. The GIF is queued play_num
            // times only when the combo count is a multiple of playGiftNum, e.g. playGiftNum 3
            // plays at combos 3, 6 and 9.
            if (!TextUtils.equals(GAME_WIN, id) && !TextUtils.equals(GAME_LOSE, id)) {
                ChatItem item = new ChatItem();
                //消息方向1表示是收到的信息
                item.direction = 1;
                item.type = 2;
                item.timestamp = em.getTime();
                item.giftHitCombo = mXmppGift.getHitCombo();
                item.giftID = Integer.parseInt(mXmppGift.getId());
                item.giftName = mXmppGift.getName();
                item.quantity = mXmppGift.getQuantity();
                item.giftImageUrl = mXmppGift.getImage();
                item.playGiftNum = mXmppGift.getPlayGiftNum();
                item.userNick = em.getExtend().getUser().getNick();
                item.userHeadImageUrl = remoteUser.getHead_image_url();
                if ("2".equals(mXmppGift.getShowType())) {
                    mGiftAnimAdpater.doubleHit(item);
                }
                // The gift is looked up in this user's own gift list; an unknown id or a
                // playGiftNum of 0 throws inside the try, the exception is swallowed and no GIF
                // plays.
                Gift giftItem = getGiftItem(String.valueOf(item.giftID));
                try {
                    if (item.giftHitCombo >= 1 && item.giftHitCombo % item.playGiftNum == 0) {
                        synchronized (objectQ) {
                            for (int i = 0; i < giftItem.getPlay_num(); i++) {
                                giftListQ.offer(id); //add msg to Queue
                            }
                            if (isDHFinish) {
                                objectQ.notify();
                            }
                        }
                    }
                } catch (Exception e) {

                }
            } else {
                // 游戏礼物，收到后游戏结束
                if (iv_game != null) {
                    setGameOver();
                }
                // Either game gift ends the game here when its view exists and plays the GAME_WIN
                // animation, whichever of the two ids arrived.
                synchronized (objectQ) {
                    giftListQ.offer(GAME_WIN); //add msg to Queue
                    if (isDHFinish) {
                        objectQ.notify();
                    }
                }
            }
        } else if (em.getExtend().getMsg().getType() == 2) {
            LogUtils.d(TAG, "~~~~~ 收到点赞消息 isLiked=" + isLiked);
            // The partner's like is kept even when this side has not liked yet; a later randUp
            // then completes the friendship.
            isRemoteLiked = true;
            // 点赞
            if (isLiked) { // 如果自己也已点赞
                // Both have liked: the countdown stops and the button shows the friend state.
                removeMessages(NOT_FRIEND_UNLIKE);
                likeIv.setImageResource(R.drawable.img_fashion_like_3);
                timeTv.setVisibility(View.INVISIBLE);
                ToastUtil.showToast(mContext, "恭喜你们成为好友，可以随心畅聊了！\n",
                        Toast.LENGTH_SHORT);
            } else {
                likeIv.setImageResource(R.drawable.img_fashion_like_2);
            }
        } else if (em.getExtend().getMsg().getType() == 0) {
            // chat
            ChatItem item = new ChatItem();

            // Text from any other sender is dropped, so a late message from a previous partner
            // does not show in this call.
            XmppUser user = em.getExtend().getUser();
            // 只显示来自当前对方的对话
            if (!TextUtils.isEmpty(counterpartUid) && counterpartUid.equals(user.getUid())) {
                item.userID = user.getUid();
                item.extend = em.getExtend();
                item.userNick = user.getNick();
                item.userHeadImageUrl = user.getHeadimg();
                item.timestamp = em.getTime();
                item.rank = user.getRank();
                item.type = 1;
                item.content = em.getBody();
                if (mAdapter != null) {
                    mAdapter.addChatHistory(item);
                }
            }
        }
        return remoteUser.getUid();
    }

    /**
     * Hides the game icon and both challenge views; iv_game and challengeIcon must already be set,
     * which initGameView does.
     */
    private void setGameOver() {
        isGameOver = true;
        iv_game.setVisibility(View.GONE);
        challengeIcon.setVisibility(View.GONE);
        if (challengeIv != null) {
            challengeIv.setVisibility(View.GONE);
        }
    }

    /**
     * 显示发送物品的广播
     */
    public void showSendGift(XmppGift mXmppGift) {
        // Builds the local echo of a sent gift with the current hitCombo; continuous gifts go to
        // the combo display and the GIF follows the same multiple-of-playGiftNum rule as received
        // gifts.
        ChatItem item = new ChatItem();
        //消息方向2表示是发送的信息
        item.direction = 2;
        item.type = 2;
        item.playGiftNum = mXmppGift.getPlayGiftNum();
        item.timestamp = System.currentTimeMillis();
        item.giftID = Integer.parseInt(mXmppGift.getId());
        item.userNick = loginUser.getNick();
        item.giftName = mXmppGift.getName();
        item.giftImageUrl = mXmppGift.getImage();
        item.giftHitCombo = hitCombo;
        item.userHeadImageUrl = loginUser.getHead_image_url();
        if ("1".equals(mXmppGift.getContinuity())) {
            mGiftAnimAdpater.doubleHit(item);
        }
        Gift giftItem = getGiftItem(String.valueOf(item.giftID));
        try {
            if (item.giftHitCombo >= 1 && item.giftHitCombo % item.playGiftNum == 0) {
                synchronized (objectQ) {
                    for (int i = 0; i < giftItem.getPlay_num(); i++) {
                        giftListQ.offer(mXmppGift.getId()); //add msg to Queue
                    }
                    if (isDHFinish) {
                        objectQ.notify();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Linear search by id in mGifts returning the first match or null, so game gifts are not found
     * here.
     */
    public Gift getGiftItem(String giftId) {
        Gift tempf = null;
        for (Gift f : mGifts) {
            if (f.getGid().equals(giftId)) {
                tempf = f;
                break;
            }
        }
        return tempf;
    }

    /**
     * Background worker: under objectQ it hands at most one queued id to mUiHandler, then waits.
     * It is woken by producers while idle or by the GIF end in setGifAnimation, which lets the
     * next id go out; ids queued while a GIF plays wait for that wake-up.
     */
    public class GiftListQueue extends Thread {

        @Override
        public void run() {
            while (isListQueue) {
                synchronized (objectQ) {
                    if (giftListQ.size() > 0) {
                        // Marked busy before posting so producers stop notifying until the GIF
                        // ends.
                        isDHFinish = false;
                        Message msg = new Message();
                        msg.what = CHAT_RECEIVED_GIFT;
                        msg.obj = giftListQ.poll();
                        mUiHandler.sendMessage(msg);
                    }
                    try {
                        // Waiting releases objectQ so producers can offer ids; an interrupt ends
                        // the thread.
                        objectQ.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread from mUiHandler. The GIF path comes from SpUtils for this id; if the
     * file cannot be opened the gift is skipped and the worker is woken at once, so an unreadable
     * file does not stall the queue.
     */
    private void setGifAnimation(String id) {
        gimagv_gift.setVisibility(View.VISIBLE);
        GifDown mGifDown = SpUtils.getGifDown(id);
        try {
            gifDrawable = new GifDrawable(mGifDown.gifPath);
        } catch (IOException e) {
            e.printStackTrace();
            gifDrawable = null;
        }
        if (gifDrawable != null) {
            gifDrawable.addAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationCompleted() {
                    // When the GIF finishes, the worker is released for the next id and the view
                    // is hidden.
                    isDHFinish = true;
                    synchronized (objectQ) {
                        objectQ.notify();
                    }
                    gimagv_gift.setVisibility(View.GONE);
                }
            });
            gimagv_gift.setImageDrawable(gifDrawable);
        } else {
            isDHFinish = true;
            synchronized (objectQ) {
                objectQ.notify();
            }
            gimagv_gift.setVisibility(View.GONE);
        }
    }

    /**
     * Created with the activity on the main thread, so gift GIFs start there; it handles only
     * CHAT_RECEIVED_GIFT.
     */
    @SuppressLint("HandlerLeak")
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHAT_RECEIVED_GIFT) {
                String id = (String) msg.obj;
                setGifAnimation(id);
            }
        }
    };

    @Override
    public void onSlide() {
        // Sliding away works only for random matches; it hangs up with 1006 and returns to
        // matching, while direct calls ignore it.
        if (!isTargetAVideoMode()) {
            LogUtils.d(TAG, "~~~~~ 左滑退出音视频通话，进行新一轮匹配");
            video2RandomMatchMode(true);
        }
    }

    /**
     * Opening and closing the keyboard are skipped while the activity is not resumed.
     */
    public void openInput() {
        if (isResume) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void closeInput(View v) {
        if (isResume) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Last keyboard height seen by layoutListener; only a change triggers a layout update.
     */
    private int keyboardHeight = 0;
    private View decorView;
    private Rect rect;

    /**
     * Navigation bar height, read once and subtracted only while the bar is shown.
     */
    private int navBarHeight = 0;

    public void listenSoftKeyboardOut(View rootView) {
        // Removing first makes repeated resumes register the listener only once.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        if (navBarHeight == 0) {
            navBarHeight = AndroidUtils.getNavBarHeight(mContext);
            LogUtils.w(TAG, "navBarHeight:" + navBarHeight + " ,screenHeight:" + AndroidUtils.getScreenHeight(mContext));
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            int rootViewHeight = decorView.getRootView().getHeight();
            // Keyboard height is the part of the root view below the visible frame, minus the
            // navigation bar when shown. Example: root 2340 px, visible bottom 1400 and a 130 px
            // bar shown give 810, which is over a quarter of 2340 (585), so the input box is
            // raised by 810.
            int heightDifference = rootViewHeight - rect.bottom;
            heightDifference = heightDifference - (AndroidUtils.isNavigationBarShow(mContext) ? navBarHeight : 0);
            if (heightDifference != keyboardHeight) {
                keyboardHeight = heightDifference;
                LogUtils.w(TAG, "heightDifference: " + keyboardHeight + " rootViewHeight: " + rootViewHeight + " rect.bottom:" + rect.bottom);
                if (keyboardHeight > rootViewHeight / 4) {
                    changeChatBottomMargin(keyboardHeight);
                } else {
                    // A smaller difference counts as a closed keyboard: the box returns to the
                    // bottom, is hidden and cleared.
                    changeChatBottomMargin(0);
                    chatEt.setVisibility(View.INVISIBLE);
                    chatEt.setText("");
                }
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with listenSoftKeyboardOut in onResume, so no listener stays attached while
        // stopped.
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    //-----------------------------NOT FRIEND-------------------------------

    private void showUnlikeDialog() {
        // Only while resumed; the FRIEND_LIKE step closes the dialog 2 s later and ends the call
        // back into matching.
        if (isResume) {
            unlikeDialogFragment = new UnlikeDialogFragment();
            unlikeDialogFragment.show(getSupportFragmentManager(), "UnlikeDialogFragment");
            sendEmptyMessageDelayed(FRIEND_LIKE, 2 * 1000);
        }
    }

    //=====================================random code===========================
    private static final String TAG = "AVideo";
    /**
     * Set in onResume and cleared in onPause; guards keyboard and dialog calls while the activity
     * is in the background.
     */
    private boolean isResume;
    private int genderFilter;
    /**
     * Created on first use in checkAndShowUserAvatar.
     */
    private Random random;

    /**
     * foundUserAvatarView is added to the match region here, so it must have no parent on entry;
     * removeFromParentView detaches it, and startRand calls that before each search.
     */
    private void checkAndShowUserAvatar() {
        // 计算视角范围，确定在需要显示的区域，对方头像摆放过程中在一个圆形范围之外, 好象雷达一样

        matchUseravatarRegionLayout.addView(foundUserAvatarView, new FrameLayout.LayoutParams(getSize(foundUserAvatarViewHubWidth), getSize(foundUserAvatarViewHubWidth), Gravity.TOP));
        foundUserAvatarView.setVisibility(View.INVISIBLE);

        RectF foundUserAvatarViewHubRectF = calcViewScreenLocation(foundUserAvatarViewHub);
        Log.d(ANIM_TAG, "~~~~~ first foundUserAvatarViewHubRectF.top(x,y)=(" + foundUserAvatarViewHubRectF.left + "," + foundUserAvatarViewHubRectF.top + "),  bottom(x,y)=(" + foundUserAvatarViewHubRectF.right + "," + foundUserAvatarViewHubRectF.bottom + ")");
        Log.d(ANIM_TAG, " ");
        // 使用相对于父容器位置，相对于整个屏幕,有状态栏高度的差别
        RectF randomContainerRectF = calcViewWindowLocation(randomContainerLayout);
        if (random == null) {
            random = new Random();
        }
        // Random offsets in dp: x and y are drawn below the container's right edge in dp, then
        // kept at least 10 and at most 70 dp short of the region's size. Example at density 3 with
        // a 1080 px region: 360 dp wide, so an x of 350 becomes 290 and is applied as 870 px.
        float x = random.nextInt(px2dip(randomContainerRectF.right));
        float y = random.nextInt(px2dip(randomContainerRectF.right));
        if (x < 10) {
            x = 10;
        }
        if (y < 10) {
            y = 10;
        }
        if (px2dip(matchUseravatarRegionLayout.getWidth()) - x < 70) {
            x = px2dip(matchUseravatarRegionLayout.getWidth()) - 70;
        }
        if (px2dip(matchUseravatarRegionLayout.getHeight()) - y < 70) {
            y = px2dip(matchUseravatarRegionLayout.getHeight()) - 70;
        }
        foundUserAvatarView.setTranslationX(dp(x));
        foundUserAvatarView.setTranslationY(dp(y));

        RectF randomUserHeadRectF = calcViewWindowLocation(randomUserHead);
        RectF foundUserAvatarViewRectF = calcViewWindowLocation(foundUserAvatarView);
        // intersect both tests and shrinks randomUserHeadRectF to the overlap; when the avatar
        // lands on the user's own head it is moved to half the head's width and height instead.
        boolean intersect = randomUserHeadRectF.intersect(foundUserAvatarViewRectF);
        if (intersect) {
            Log.d(ANIM_TAG, "~~~~~ 相交了，重新规划新位置");
            int viewWidth = randomUserHead.getWidth();
            int viewHeight = randomUserHead.getHeight();
            foundUserAvatarView.setTranslationX(dp(px2dip(viewWidth) / 2));
            foundUserAvatarView.setTranslationY(dp(px2dip(viewHeight) / 2));
        }

        // Pops the avatar in; the end of that animation hands over to the hub copy.
        userMatchedAnim(foundUserAvatarView);
    }

    /**
     * Resets both avatars to the default image and detaches the found avatar so the next match can
     * add it again; removeView on a view that is not a child does nothing.
     */
    private void removeFromParentView() {
        foundUserAvatarView.setImageResource(R.drawable.default_match);
        foundUserAvatarViewHub.setImageResource(R.drawable.default_match);
        foundUserAvatarViewHub.setVisibility(View.INVISIBLE);
        matchUseravatarRegionLayout.removeView(foundUserAvatarView);
    }

    /**
     * Negative sizes pass through unchanged, keeping LayoutParams constants such as MATCH_PARENT
     * (-1) intact; others are converted from dp.
     */
    private static int getSize(float size) {
        return (int) (size < 0 ? size : dp(size));
    }

    /**
     * Rounds up so a nonzero size never becomes 0 px, e.g. at density 2.75, 40 dp gives 110 px and
     * 41 dp gives 113 px.
     */
    public static int dp(float value) {
        if (value == 0.0f) {
            return 0;
        }
        return (int) Math.ceil(density * value);
    }

    /**
     * Rounds to the nearest dp, e.g. 100 px at density 2.75 is 36.36 and gives 36.
     */
    public static int px2dip(float pxValue) {
        final float scale = density;
        return (int) (pxValue / scale + 0.5f);
    }

    // 用户头像匹配动画效果
    private void userMatchedAnim(final ImageView foundUserView) {
        // Scales from 0 up past full size to 1.2 and back to 1 over one second.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        List<Animator> animatorList = new ArrayList<Animator>();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(foundUserView, "ScaleX", 0f, 1.2f, 1f);
        animatorList.add(scaleXAnimator);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(foundUserView, "ScaleY", 0f, 1.2f, 1f);
        animatorList.add(scaleYAnimator);

        animatorSet.playTogether(animatorList);
        foundUserView.setVisibility(View.VISIBLE);
        // At the end the hub copy is placed at the found avatar's screen position and takes its
        // place, ready for userMatchedAnimDismiss to move it.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画准备完毕
                RectF foundUserAvatarViewRectF = calcViewScreenLocation(foundUserAvatarView);
                Log.d(ANIM_TAG, "~~~~~ foundUserAvatarViewRectF.top(x,y)=(" + foundUserAvatarViewRectF.left + "," + foundUserAvatarViewRectF.top + "),  bottom(x,y)=(" + foundUserAvatarViewRectF.right + "," + foundUserAvatarViewRectF.bottom + ")");

                foundUserAvatarViewHub.setX(foundUserAvatarViewRectF.left);
                foundUserAvatarViewHub.setY(foundUserAvatarViewRectF.top);

                foundUserAvatarView.setVisibility(View.GONE);
                foundUserAvatarViewHub.setVisibility(View.VISIBLE);

                RectF foundUserAvatarViewHubRectF = calcViewScreenLocation(foundUserAvatarViewHub);
                Log.d(ANIM_TAG, "~~~~~ visible foundUserAvatarViewHubRectF.top(x,y)=(" + foundUserAvatarViewHubRectF.left + "," + foundUserAvatarViewHubRectF.top + "),  bottom(x,y)=(" + foundUserAvatarViewHubRectF.right + "," + foundUserAvatarViewHubRectF.bottom + ")");
                Log.d(ANIM_TAG, " ");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    private void userMatchedAnimDismiss() {
        RectF destinationViewRectF = calcViewScreenLocation(headCiv);
        Log.d(ANIM_TAG, "~~~~~ destinationViewRectF.top(x,y)=(" + destinationViewRectF.left + "," + destinationViewRectF.top + "),  bottom(x,y)=(" + destinationViewRectF.right + "," + destinationViewRectF.bottom + ")");
        // Moves the hub copy to the header avatar's screen position, 60 px higher, then shows the
        // header and removes the match avatars.
        foundUserAvatarViewHub.animate()
                .translationX(destinationViewRectF.left)
                .translationY(destinationViewRectF.top - 60)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        headCiv.setVisibility(View.VISIBLE);
                        nameTv.setVisibility(View.VISIBLE);
                        userMatchedAnimCancel();

                        RectF foundUserAvatarViewHubRectF = calcViewScreenLocation(foundUserAvatarViewHub);
                        Log.d(ANIM_TAG, "~~~~~ end foundUserAvatarViewHubRectF.top(x,y)=(" + foundUserAvatarViewHubRectF.left + "," + foundUserAvatarViewHubRectF.top + "),  bottom(x,y)=(" + foundUserAvatarViewHubRectF.right + "," + foundUserAvatarViewHubRectF.bottom + ")");
                        Log.d(ANIM_TAG, " ");
                        Log.d(ANIM_TAG, " ");
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    private void userMatchedAnimCancel() {
        removeFromParentView();
    }

    private void startCall() {
        // Creates the call record for the partner; on success callId is kept for endCall, on
        // failure only the server's message shows.
        mRequest.startCall(remoteUser.getUid(), new ResultCallback<StartCallResult>() {
            @Override
            public void onCallback(StartCallResult result) {
                if (result.isSuccess()) {
                    callId = result.getResult_data().getCall_record_id();
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext),
                            Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**延迟关闭界面的时间*/
    private long timeDelay = 2000;
    /**
     * Settles the call by callId; on success it shows duration and cost and finishes.
     */
    private void endCall() {
        mRequest.endCall(callId, new ResultCallback<EndCallResult>() {
            @Override
            public void onCallback(EndCallResult result) {
                if (result.isSuccess()) {
                    EndCallInfo endCallInfo = result.getResult_data();
                    String endStr = "聊天结束！聊天时长:" + endCallInfo.getCall_time() + ",花费" +
                            endCallInfo.getTotal_price() + "金币！";
                    ToastUtil.showToast(mContext, endStr,
                            Toast.LENGTH_LONG);
                    finish();
                }
            }
        });
        // Finishes after timeDelay even without an answer, so the screen closes within 2 s whether
        // or not the server replies.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, timeDelay);
    }

    /**
     * Requested every 60 paid ticks from FLAG_TIME_COUNT for the current partner.
     */
    private void callPayment() {
        mRequest.getCallPayment(remoteUser.getUid(), new ResultCallback<CallInfoResult>() {
            @Override
            public void onCallback(CallInfoResult result) {
                if (result.isSuccess()) {
                    CallInfo callInfo = result.getResult_data();
                }
            }
        });
    }
}
