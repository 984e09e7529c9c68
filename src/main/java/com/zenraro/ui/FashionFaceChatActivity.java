/*
 * Runs a one-to-one video call screen for either the caller or the callee. It ties together a
 * singleton video engine, an XMPP chat channel and server billing requests. On the caller side,
 * initData dials and counts up a 30-second wait. Once the channel is joined, the caller registers
 * the call with the server and starts a per-second countdown of paid seconds, while the callee
 * gets accept and reject controls instead. Text, gift and mask signals (types 20 and 21) go to
 * remoteUid over XMPP and come back through setOnChatReceived and an EventBus event. One Handler
 * drives the wait timer, the spend countdown and the gift animation queue, and onDestroy removes
 * all three message types before leaving the channel.
 */
package com.zenraro.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.xmpp.extend.dm.XmppGift;
import com.ds.xmpp.extend.node.ExtendMsg;
import com.ds.xmpp.extend.node.Msg;
import com.ds.xmpp.extend.node.XmppUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenraro.Controller;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.adapter.ChatListAdapter;
import com.zenraro.dialog.GeneralDialogFragment;
import com.zenraro.dialog.NeedRechargeDialog;
import com.zenraro.down.GifDown;
import com.zenraro.event.AVMessageEvent;
import com.zenraro.fashion.MoveViewTouchListener;
import com.zenraro.gif.FasterAnimationsContainer;
import com.zenraro.gift.GiftDialog;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.CallInfoResult;
import com.zenraro.http.rs.EndCallResult;
import com.zenraro.http.rs.GiveGiftResult;
import com.zenraro.http.rs.StartCallResult;
import com.zenraro.http.rs.UserResult;
import com.zenraro.log.LogUtil;
import com.zenraro.model.CallInfo;
import com.zenraro.model.ChatItem;
import com.zenraro.model.EndCallInfo;
import com.zenraro.model.Gift;
import com.zenraro.model.GiveGift;
import com.zenraro.model.User;
import com.zenraro.tools.DateUtil;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.SpUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.xmpp.IXmppExtendReceiver;
import com.zenraro.xmpp.XmppHandler;
import com.norrofen.NorroFenEngine;
import com.norrofen.engine.NorroFenErrorCode;
import com.norrofen.engine.NorroFenMediaType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Acts as the XMPP extend receiver for remoteUid and as the click target of the recharge prompt;
 * start it through call or answer so the extras read in initExtra are present.
 */
public class FashionFaceChatActivity extends BaseActivity implements IXmppExtendReceiver, NeedRechargeDialog.OnNeedPayClickListener {

    /**
     * Message codes for the handler below: the first ticks the wait for an answer, the second the
     * paid countdown, the third rechecks the gift animation queue.
     */
    private static final int CALL_TIME_INTAL = 1;
    private static final int SPEND_TIME_INTAL = 2;
    private static final int GIFT_TIME_INTAL = 3;
    /**
     * The max-time extra carries whole minutes; initExtra turns it into seconds, so 5 becomes 300.
     */
    public static final String EXTRA_MAXTIME = "max_time";
    public static final String EXTRA_PHONENUM = "phone_num";
    public static final String EXTRA_LAUNCH = "phone_launch";

    private RelativeLayout receiveLayout;
    private RelativeLayout requestLayout;
    private EditText etChat;
    private CheckBox cbXuhua;
    private CheckBox cbXuhua1;
    private TextView ivSend;
    private TextView tvChatTime;
    private TextView tvConnectTime;
    private ImageView ivClose;
    private RelativeLayout readyLayout;
    private RelativeLayout videoLayout;
    private RelativeLayout flLocalVideoLayout;
    private ImageView remoteMask;
    private ImageView localMask;
    private FrameLayout flLocalVideo;
    private FrameLayout flRemoteVideo;
    private TextView avStatus;

    /**
     * When true, the local preview is drawn in the large area and the remote stream in the small
     * draggable box.
     */
    private boolean reverse = false;
    /**
     * Starts at -1 so the first setViewState call with 0, 1 or 2 differs and is applied.
     */
    private int viewState = -1;
    /**
     * Counts countdown ticks since the last per-minute payment request and goes back to zero at
     * 60.
     */
    private int minute = 0;
    /**
     * Set in onDestroy so the delayed finish scheduled by endCall does nothing once the screen is
     * gone.
     */
    private boolean isDestory = false;
    /**
     * The caller's own mask choice; the callee tracks the caller's signalled choice in authorBlue
     * instead.
     */
    private boolean isBlur = false;
    private User remoteUser;
    private ListView lvChat;
    private ChatListAdapter mAdapter;
    private ImageView userHead;
    private TextView tvName;
    private TextView tvXuhuan;
    private boolean isLauncher;
    private ImageView ivGift;
    private GiftDialog mGiftDialog;
    private XmppHandler mXmppHandler;
    private DisplayMetrics mMetrics;
    private String callId;
    private User loginUser;
    private XmppUser xmppUser;
    boolean authorBlue;
    private String remoteUid;
    /**
     * maxTime holds the remaining paid seconds, and waitTime holds the seconds spent waiting for
     * the callee to answer.
     */
    private int maxTime;
    private int waitTime;
    private NeedRechargeDialog mNeedRechargeDialog;
    private List<Gift> mGifts;

    /**
     * Built with the activity, so its messages run on the UI thread and can touch views directly;
     * each timer works by re-posting its own message one second later.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CALL_TIME_INTAL:
                    // Each wait tick adds one second and re-posts itself until 30 ticks have
                    // passed; then showMoreDialog removes pending wait messages and no new one is
                    // posted, so the chain stops.
                    waitTime++;
                    tvConnectTime.setText(DateUtil.secToTime(waitTime));
                    if (waitTime >= 30) {// 等待30秒退出
                        showMoreDialog();
                    } else {
                        handler.sendEmptyMessageDelayed(CALL_TIME_INTAL, 1000);
                    }
                    break;
                case SPEND_TIME_INTAL:
                    // The label shows maxTime before it is decremented, so a tick that starts with
                    // 181 left displays 181 and leaves 180.
                    tvChatTime.setText(DateUtil.secToTime(maxTime));
                    maxTime--;
                    // 180 seconds means three minutes are left; the recharge dialog is built on
                    // first use, reused afterwards, and shown at that single moment.
                    if (maxTime == 180) {
                        if(mNeedRechargeDialog == null){
                            mNeedRechargeDialog = new NeedRechargeDialog(mContext);
                            mNeedRechargeDialog.setOnNeedPayClickListener(FashionFaceChatActivity.this);
                        }
                        mNeedRechargeDialog.show(false);
                    } else if (maxTime <= 0) {
                        ToastUtil.showToast(mContext, "您的余额不足，视频即将关闭!", Toast.LENGTH_LONG);
                        NorroFenEngine.getInstance().hangUpCall();
                        endCall();
                        break;
                    }
                    handler.sendEmptyMessageDelayed(SPEND_TIME_INTAL, 1000);
                    // Every 60th tick is one minute of talk; for example, ticks 1 to 59 only
                    // count, and tick 60 resets the counter and sends a payment request.
                    minute++;
                    if (minute == 60) {
                        minute = 0;
                        callPayment();
                    }
                    break;
                case GIFT_TIME_INTAL:
                    // Either starts the next queued gift or, if one is still playing, schedules
                    // another check.
                    playAnimation();
                    break;
            }
        }
    };

    /**
     * 发起视频通话
     */
    public static void call(Context context, String phoneNum, int time) {
        Intent intent = new Intent(context, FashionFaceChatActivity.class);
        intent.putExtra(EXTRA_PHONENUM, phoneNum);
        intent.putExtra(EXTRA_LAUNCH, true);
        intent.putExtra(EXTRA_MAXTIME, time);
        context.startActivity(intent);
    }

    /**
     * 接听视频通话
     */
    public static void answer(Context context, String phoneNum) {
        Intent intent = new Intent(context, FashionFaceChatActivity.class);
        intent.putExtra(EXTRA_PHONENUM, phoneNum);
        intent.putExtra(EXTRA_LAUNCH, false);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initExtra sets isLauncher before initView picks the first view state, and
        // initXmpp sets loginUser and xmppUser, which chat and gift sending read later.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fashion_face_chat);
        initExtra();
        initView();
        initData();
        initXmpp();
    }

    private void initExtra() {
        remoteUid = getIntent().getStringExtra(EXTRA_PHONENUM);
        isLauncher = getIntent().getBooleanExtra(EXTRA_LAUNCH, false);
        maxTime = getIntent().getIntExtra(EXTRA_MAXTIME, 0);
        // Converts minutes to seconds for the countdown.
        maxTime = maxTime * 60;
    }

    private void initView() {
        videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        // The activity's own onClick dispatches taps on this layout and on the gift button by view
        // id.
        videoLayout.setOnClickListener(this);
        flRemoteVideo = (FrameLayout) findViewById(R.id.fl_remote_video);
        flLocalVideoLayout = (RelativeLayout) findViewById(R.id.fl_local_video_layout);
        flLocalVideo = (FrameLayout) findViewById(R.id.fl_local_video);
        remoteMask = (ImageView) findViewById(R.id.remote_mask);
        localMask = (ImageView) findViewById(R.id.local_mask);
        cbXuhua1 = (CheckBox) findViewById(R.id.cb_xuhua1);
        // Only this checkbox calls setBlur; the other checkbox further down just mirrors its state
        // into this one, so both go through the same path.
        cbXuhua1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setBlur(isChecked);
            }
        });
        ivSend = (TextView) findViewById(R.id.iv_send);
        tvXuhuan = (TextView) findViewById(R.id.tv_xuhuan);
        ivGift = (ImageView) findViewById(R.id.iv_gift);
        ivGift.setOnClickListener(this);
        etChat = (EditText) findViewById(R.id.et_chat);
        lvChat = (ListView) findViewById(R.id.lv_chat);
        tvChatTime = (TextView) findViewById(R.id.tv_chat_time);
        ivClose = (ImageView) findViewById(R.id.iv_close);


        // The touch listener drags the small preview around, and a click flips reverse and swaps
        // which surface shows which stream.
        flLocalVideoLayout.setOnTouchListener(new MoveViewTouchListener(flLocalVideoLayout));
        flLocalVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.d("LRM", "flLocalVideoLayout CLICK");
                reverse = !reverse;
                switchView(reverse);
            }
        });
        gimagv_gift = (ImageView) findViewById(R.id.gimagv_gift);
        mFasterAnimationsContainer = new FasterAnimationsContainer(gimagv_gift);

        readyLayout = (RelativeLayout) findViewById(R.id.ready_layout);
        userHead = (ImageView) findViewById(R.id.civ_user_head);
        tvName = (TextView) findViewById(R.id.tv_name);
        avStatus = (TextView) findViewById(R.id.av_status);
        requestLayout = (RelativeLayout) findViewById(R.id.request_layout);
        tvConnectTime = (TextView) findViewById(R.id.tv_connect_time);
        cbXuhua = (CheckBox) findViewById(R.id.cb_xuhua);
        cbXuhua.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cbXuhua1.setChecked(isChecked);
            }
        });
        receiveLayout = (RelativeLayout) findViewById(R.id.receive_layout);

        mAdapter = new ChatListAdapter(this, true, lvChat);
        lvChat.setAdapter(mAdapter);
        // Caller opens on the waiting screen (state 0), callee on the incoming-call screen (state
        // 1).
        setViewState(isLauncher ? 0 : 1);

        // Fills mMetrics with the current display's size and density.
        mMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        // Any touch on the chat list hides the text field and keyboard; returning false lets the
        // list still handle the touch and scroll.
        lvChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etChat.setVisibility(View.INVISIBLE);
                closeInput(etChat);
                return false;
            }
        });

        etChat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's Send action goes through the same path as the send button and
                // consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendText();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Sends non-empty text as a type 0 message and echoes it into the list; the local echo is
     * added whatever sendChat returns. The field is then cleared, hidden and reset in every case.
     */
    private void sendText() {
        String s = etChat.getText().toString();
        if (!StringUtils.isEmpty(s)) {
            sendChat(s, new Msg(0));
            addChatMessage(s);
        }
        etChat.setText("");
        etChat.setVisibility(View.INVISIBLE);
        closeInput(etChat);
        changeChatBottomMargin(0);
    }

    /**
     * 设置聊天输入框边距
     */
    private void changeChatBottomMargin(int margin) {
        // The cast requires the text field's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) etChat.getLayoutParams();
        params.bottomMargin = margin;
        etChat.setLayoutParams(params);
    }

    /**
     * Builds an own-side text entry (mine 1, type 1) from loginUser and xmppUser, so it depends on
     * initXmpp having set both.
     */
    private void addChatMessage(String s) {
        final ChatItem item = new ChatItem();
        item.userID = loginUser.getUid();
        item.userNick = loginUser.getNick();
        item.userHeadImageUrl = loginUser.getHead_image_url();
        item.timestamp = System.currentTimeMillis();
        item.mine = 1;
        item.type = 1;
        item.content = s;
        item.rank = xmppUser.getRank();
        if (mAdapter != null) {
            mAdapter.addChatHistory(item);
        }
    }

    /**
     * Returns true only when the XMPP handler exists and reports a connection; otherwise the
     * message is dropped after a log line.
     */
    private boolean sendChat(String content, Msg msg) {
        boolean isSuccess = false;
        if (null != mXmppHandler && mXmppHandler.isConnected()) {
            LogUtils.d(TAG, "~~~~~ 发送即时消息,点赞,送礼物消息给对方 remoteUserId=" + remoteUid);
            mXmppHandler.sendChatMsg(remoteUid, content, msg, xmppUser);
            isSuccess = true;
        } else {
            LogUtils.d(TAG, "~~~~~ 发送即时消息,点赞,送礼物消息失败");
        }
        return isSuccess;
    }

    private void initData() {
        // Registered here and unregistered in onDestroy, so onAVMessageEvent only fires while the
        // screen exists.
        EventBus.getDefault().register(this);
        getUserInfo();
        int configType = 0;
        if (Controller.getInstance(mContext) != null) {
            configType = Controller.getInstance(mContext).configType;
        }

        LogUtils.d(TAG, " NorroFenEngine.getInstance()==null?---" + (NorroFenEngine.getInstance() == null));

        // The engine is configured before the call is placed.
        NorroFenEngine.getInstance().changeVideoSize(13);
        NorroFenEngine.getInstance().enableBeauty(false);

        // 拨打电话
        if (isLauncher) {
            // The caller dials the remote id with a fixed suffix appended, then shows a zero wait
            // time and starts the one-second wait ticks.
            NorroFenEngine.getInstance().makeCall(remoteUid+"-00", NorroFenMediaType.NorroFenMediaTypeAudioVideo);
            waitTime = 0;
            tvConnectTime.setText(DateUtil.showTimeCount(waitTime * 1000));
            handler.sendEmptyMessageDelayed(CALL_TIME_INTAL, 1000);
        } else {
            // The callee hides the mask control, its label, the spend timer and the gift button.
            cbXuhua1.setVisibility(View.GONE);
            tvXuhuan.setVisibility(View.GONE);
            tvChatTime.setVisibility(View.GONE);
            ivGift.setVisibility(View.GONE);
        }

        // The gift list is read from stored JSON and may be null when nothing is stored; onClick
        // checks for a null or empty list before opening the gift dialog.
        String jsonGift = SpUtils.getGiftList();
        Gson gson = new Gson();
        mGifts = gson.fromJson(jsonGift, new TypeToken<List<Gift>>() {}.getType());
    }

    /**
     * On success, the video layout is shown and the engine surfaces are bound. On the caller side,
     * the call is also registered with the server and the countdown replaces the wait timer. Every
     * other error code ends in the busy dialog.
     */
    @Override
    public void norroFenEngineJoinedChannel(String channelId, NorroFenErrorCode errorCode) {
        super.norroFenEngineJoinedChannel(channelId, errorCode);
        switch (errorCode) {
            case NorroFenErrorNoError:
                setViewState(2);

                NorroFenEngine.getInstance().setLocalView(flLocalVideo);
                NorroFenEngine.getInstance().setRemoteView(flRemoteVideo);

                if (isLauncher) {
                    startCall();
                    handler.removeMessages(CALL_TIME_INTAL);
                    // The full time is shown once, then decremented, so the first handler tick
                    // shows one second less; for example, 300 seconds shows the full value and the
                    // next tick shows 299.
                    tvChatTime.setText(DateUtil.showTimeCount(maxTime * 1000));
                    maxTime--;
                    // Restarts the per-minute payment cadence from the moment the call connects.
                    minute = 0;
                    handler.sendEmptyMessageDelayed(SPEND_TIME_INTAL, 1000);
                }
                break;
            case NorroFenErrorTimeout:
                showMoreDialog();
                break;
            case NorroFenErrorChannelNotFound:
                showMoreDialog();
                break;
            case NorroFenErrorServerFailed:
                showMoreDialog();
                break;
            case NorroFenErrorBadNetwork:
                showMoreDialog();
                break;
            case NorroFenErrorFailed:
                showMoreDialog();
                break;
            default:
                showMoreDialog();
                break;
        }
    }

    /**
     * Puts the mask over whichever surface shows the masked stream. The caller masks its own
     * preview using isBlur, and the callee masks the incoming stream using authorBlue. The new
     * side's mask appears at once, while the old side's mask and the engine view swap both wait
     * 800 ms, so the stream is covered while the surfaces trade places.
     */
    public void switchView(final boolean reverse) {
        if (isLauncher) {
            if (isBlur) {
                if (reverse) {
                    remoteMask.setVisibility(View.VISIBLE);
                    localMask.postDelayed(new Runnable() {
                        public void run() {
                            localMask.setVisibility(View.GONE);
                        }
                    }, 800);
                } else {
                    localMask.setVisibility(View.VISIBLE);
                    remoteMask.postDelayed(new Runnable() {
                        public void run() {
                            remoteMask.setVisibility(View.GONE);
                        }
                    }, 800);
                }
            } else {
                localMask.setVisibility(View.GONE);
                remoteMask.setVisibility(View.GONE);
            }
        } else {
            if (authorBlue) {
                if (reverse) {
                    localMask.setVisibility(View.VISIBLE);
                    remoteMask.postDelayed(new Runnable() {
                        public void run() {
                            remoteMask.setVisibility(View.GONE);
                        }
                    }, 800);
                } else {
                    remoteMask.setVisibility(View.VISIBLE);
                    localMask.postDelayed(new Runnable() {
                        public void run() {
                            localMask.setVisibility(View.GONE);
                        }
                    }, 800);
                }
            } else {
                localMask.setVisibility(View.GONE);
                remoteMask.setVisibility(View.GONE);
            }
        }
        // After the same 800 ms, the engine's local and remote outputs are swapped between the two
        // frames; setLocalOverRemote(!reverse) keeps whichever stream sits in the small box drawn
        // on top.
        remoteMask.postDelayed(new Runnable() {
            public void run() {
                if (reverse) {
                    NorroFenEngine.getInstance().setRemoteView(flLocalVideo);
                    NorroFenEngine.getInstance().setLocalView(flRemoteVideo);
                } else {
                    NorroFenEngine.getInstance().setRemoteView(flRemoteVideo);
                    NorroFenEngine.getInstance().setLocalView(flLocalVideo);
                }

                NorroFenEngine.getInstance().setLocalOverRemote(!reverse);
            }
        }, 800);
    }

    /**
     * Network failure and a declined call both hang up. The caller then settles billing through
     * endCall, while the callee just closes. A busy callee gives the caller the busy dialog, a
     * normal leave does nothing, and any other code is shown as a toast of its name.
     */
    @Override
    public void norroFenEngineLeftChannel(String channelId, NorroFenErrorCode errorCode) {
        super.norroFenEngineLeftChannel(channelId, errorCode);
        switch (errorCode) {
            case NorroFenErrorBadNetwork:
            case NorroFenErrorFailed:
                NorroFenEngine.getInstance().hangUpCall();
                if (isLauncher) {
                    endCall();
                } else {
                    finish();
                }
                break;
            case NorroFenErrorCalleeBusy:
                if (isLauncher) {
                    showMoreDialog();
                } else {
                    finish();
                }
                break;
            case NorroFenErrorCalleeDecline:
                NorroFenEngine.getInstance().hangUpCall();
                if (isLauncher) {
                    endCall();
                } else {
                    finish();
                }
                break;
            case NorroFenErrorNoError:

                break;
            default:
                Toast.makeText(FashionFaceChatActivity.this, errorCode.toString(), Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Lets the callee take the call; the switch to video happens later in
     * norroFenEngineJoinedChannel.
     */
    public void accept(View v) {
        NorroFenEngine.getInstance().acceptCall();
    }

    public void reject(View v) {
        NorroFenEngine.getInstance().rejectCall();
    }

    public void cancelRequest(View v) {
        finish();
    }

    /**
     * Hangs up from either side; only the caller goes through endCall, which reports the call and
     * closes the screen itself.
     */
    public void guaduan(View view) {
        NorroFenEngine.getInstance().hangUpCall();
        if (isLauncher) {
            endCall();
        } else {
            finish();
        }
    }

    /**
     * Shows the text field first, then waits 100 ms before focusing it and raising the keyboard,
     * so focus is requested only after the field has become visible.
     */
    public void sendText(View view) {
        etChat.setVisibility(View.VISIBLE);
        etChat.postDelayed(new Runnable() {
            @Override
            public void run() {
                etChat.requestFocus();
                openInput();
            }
        }, 100);
    }

    /**
     * state 0 1 2
     */
    public void setViewState(int state) {
        // Repeating the current state does nothing. State 2 only swaps the ready layout for the
        // video layout and leaves the request and receive panels as they were.
        if (viewState != state) {
            if (state == 0) {// 拨打电话,等待接受
                videoLayout.setVisibility(View.GONE);
                readyLayout.setVisibility(View.VISIBLE);
                requestLayout.setVisibility(View.VISIBLE);
                receiveLayout.setVisibility(View.GONE);
                avStatus.setText("正在等待对方接受邀请");
            } else if (state == 1) {// 接受电话请求
                videoLayout.setVisibility(View.GONE);
                readyLayout.setVisibility(View.VISIBLE);
                requestLayout.setVisibility(View.GONE);
                receiveLayout.setVisibility(View.VISIBLE);
                avStatus.setText("邀请您视频聊天");
            } else if (state == 2) {// 连接成功
                // Carries the current mask choice onto the in-call checkbox's selected state when
                // the call connects.
                cbXuhua1.setSelected(isBlur);
                videoLayout.setVisibility(View.VISIBLE);
                readyLayout.setVisibility(View.GONE);
            }
            viewState = state;
        }
    }

    /**
     * Stores the flag on both sides, but only the caller acts on it. It sends signal 20 or 21 to
     * the callee and toggles the mask over its own preview, which is the local mask normally and
     * the remote mask when reversed.
     */
    public void setBlur(boolean blur) {
        isBlur = blur;
        if (isLauncher) {// 主叫
            if (isBlur) {
                sendSignalMessage(20, remoteUid);
            } else {
                sendSignalMessage(21, remoteUid);
            }
            if (reverse) {
                remoteMask.setVisibility(isBlur ? View.VISIBLE : View.GONE);
            } else {
                localMask.setVisibility(isBlur ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Delivered on the main thread by EventBus. Type 20 records that the caller turned masking on
     * and covers the surface showing the remote stream, and type 21 uncovers it; other types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAVMessageEvent(AVMessageEvent event) {
        if (20 == event.type) {
            authorBlue = true;
            if (reverse) {
                localMask.setVisibility(View.VISIBLE);
            } else {
                remoteMask.setVisibility(View.VISIBLE);
            }
        } else if (21 == event.type) {
            authorBlue = false;
            if (reverse) {
                localMask.setVisibility(View.GONE);
            } else {
                remoteMask.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops all three timers so no queued tick touches views after destruction, then leaves the
     * video channel.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestory = true;
        EventBus.getDefault().unregister(this);
        handler.removeMessages(CALL_TIME_INTAL);
        handler.removeMessages(SPEND_TIME_INTAL);
        handler.removeMessages(GIFT_TIME_INTAL);
        NorroFenEngine.getInstance().leaveChannel();
    }

    public void openInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard, so it shows the keyboard when hidden and would hide
        // it if it were already up.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void closeInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Loads the remote profile asynchronously into remoteUser; startCall, sendGift and callPayment
     * read remoteUser.getUid(), so they rely on this reply having arrived first.
     */
    private void getUserInfo() {
        ResultCallback<UserResult> callback = new ResultCallback<UserResult>() {

            @Override
            public void onCallback(UserResult result) {
                hideWaitDialog();
                if (result.isSuccess()) {
                    remoteUser = result.getUser();
                    tvName.setText(remoteUser.getNick());
                    ImageUtils.displayImage(FashionFaceChatActivity.this, remoteUser.getHead_image_url(), userHead,
                            R.drawable.default_head);
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        };
        mRequest.loadDetailInfo(remoteUid, callback);
    }

    /**
     * The dialog is created once and its gift list is set only then; its onSendGift hook forwards
     * each send to this activity's sendGift.
     */
    private void showGiftDialog() {
        if (mGiftDialog == null) {
            mGiftDialog = new GiftDialog(this, mRequest) {
                @Override
                protected void onSendGift(String second_id, Gift gift, boolean continued) {
                    super.onSendGift(second_id, gift, continued);
                    FashionFaceChatActivity.this.sendGift(second_id, gift, continued);
                }
            };
            mGiftDialog.setData(mGifts);
        }
        mGiftDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.video_layout:
                closeInput(v);
                break;
            case R.id.iv_gift:
                // A second tap while the dialog is open is ignored, and an empty or missing gift
                // list shows a retry message instead.
                if (mGiftDialog != null && mGiftDialog.isShowing()) {
                    return;
                }
                if (null == mGifts || 0 >= mGifts.size()) {
                    ToastUtil.showToast(mContext, "可能是网络问题，暂时无法发送礼物，请稍候再试", Toast.LENGTH_SHORT);
                    return;
                }
                showGiftDialog();
                break;
        }
    }

    /**
     * Charges the gift on the server first. On success, it updates the balances shown in the
     * dialog, builds the XMPP gift with its combo count, sends it to the peer and queues it for
     * local playback. A continued send increments hitCombo, while a fresh send resets it to 1, so
     * a first send followed by two continued sends yields 1, 2, 3. The wait dialog is hidden only
     * for gifts whose continuity is not "1".
     */
    private void sendGift(final String second_id, final Gift gift, final boolean continued) {

        ResultCallback<GiveGiftResult> callback = new ResultCallback<GiveGiftResult>() {

            @Override
            public void onCallback(GiveGiftResult result) {
                if (!"1".equals(gift.getContinuity())) {
                    hideWaitDialog();
                }
                if (result.isSuccess()) {
                    GiveGift giveGift = result.getResult_data();
                    String coin = giveGift.getUser_coin();
                    String tiket = giveGift.getUser_coupon();
                    mGiftDialog.refreshData(coin, tiket);
                    Msg msg = new Msg(1);
                    final XmppGift gif = new XmppGift();
                    gif.setId(second_id);
                    gif.setName(gift.getName());
                    gif.setImage(gift.getImage());
                    gif.setShowType(gift.getShow_type());
                    if (continued) {
                        hitCombo++;
                        gif.setPlayGiftNum(Integer.valueOf(gift.getStart_play_gift_num()));
                    } else {
                        hitCombo = 1;
                        if (gift.getContinuity().equals("1")) {
                            gif.setPlayGiftNum(Integer.valueOf(gift.getStart_play_gift_num()));
                        } else {
                            gif.setPlayGiftNum(1);
                        }
                    }
                    gif.setHitCombo(hitCombo);
                    gif.setContinuity(gift.getContinuity());
                    msg.setGift(gif);
                    // The level name returned by the server is copied onto the logged-in user and
                    // stored back on the application object.
                    loginUser.setUser_level_name(giveGift.getUser_level_name());
                    DamiTVAPP.getInstance().setUser(loginUser);
                    sendChat("送礼物", msg);
                    showSendGift(gif);
                } else if(result.getResult_code() == 11){
                    ToastUtil.showToast(mContext, "不能给自己送礼物哦", Toast.LENGTH_LONG);
                }else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        };
        mRequest.giveGift(remoteUser.getUid(), second_id, "1", callback);
    }

    /**
     * hitCombo persists between sends so continued gifts keep counting; plays is a first-in,
     * first-out queue of gifts waiting to animate.
     */
    private int hitCombo = 1;
    private List<Gift> plays = new ArrayList<Gift>();

    /**
     * Linear search over the stored gift list by gid; returns null when the list is missing or no
     * gift matches.
     */
    public Gift getGiftItem(String gid) {
        Gift f;
        int size = mGifts == null ? 0 : mGifts.size();
        for (int i = 0; i < size; i++) {
            f = mGifts.get(i);
            if (f.getGid().equals(gid)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Used for both sent and received gifts. The id goes through an int and back to text, so the
     * lookup uses its plain decimal form. Only gifts found in the local list are queued, then
     * playback is attempted.
     */
    public void showSendGift(XmppGift gift) {
        final ChatItem item = new ChatItem();
        item.direction = 2;
        item.type = 2;
        item.playGiftNum = gift.getPlayGiftNum();
        item.timestamp = System.currentTimeMillis();
        item.giftID = Integer.parseInt(gift.getId());
        item.userNick = loginUser.getNick();
        item.giftName = gift.getName();
        item.giftImageUrl = gift.getImage();
        item.giftHitCombo = hitCombo;
        item.userHeadImageUrl = loginUser.getHead_image_url();
        Gift giftItem = getGiftItem(String.valueOf(item.giftID));
        if (giftItem != null) {
            plays.add(giftItem);
        }
        playAnimation();
    }

    /**
     * If an animation is still running, the queue is checked again in 500 ms; otherwise the head
     * is removed and played. Because startGif schedules a recheck after 3000 ms, queued gifts play
     * one after another.
     */
    private void playAnimation() {
        if (plays.size() > 0) {
            if (mFasterAnimationsContainer.isRunning()) {
                handler.sendEmptyMessageDelayed(GIFT_TIME_INTAL, 500);
            } else {
                Gift giftInfo = plays.remove(0);
                startGif(giftInfo.getGid());
            }
        }
    }

    /**
     * 礼物gif
     */
    private ImageView gimagv_gift;
    private FasterAnimationsContainer mFasterAnimationsContainer;
    private GifDrawable gifDrawable;

    /**
     * Clears any previous frames and loads the frames from the gift's stored download record for a
     * 3000 ms run. It relies on SpUtils returning a record for this gid.
     */
    private void startGif(String gid) {
        final GifDown gifDown = SpUtils.getGifDown(gid);
        gimagv_gift.setVisibility(View.VISIBLE);
        mFasterAnimationsContainer.stop();
        mFasterAnimationsContainer.removeAllFrames();
        mFasterAnimationsContainer.addAllFrames(gifDown.gifPath, 3000);
        mFasterAnimationsContainer.start();
        handler.sendEmptyMessageDelayed(GIFT_TIME_INTAL, 3000);
    }

    /**
     * On a fresh create the handler field is still null, so the else branch runs. It subscribes to
     * messages from remoteUid and sets loginUser and xmppUser, which sending chat, gifts and
     * signals all use.
     */
    private void initXmpp() {
        if (null != mXmppHandler) {
            mXmppHandler.setExtendReceiver(remoteUid, this);
        } else {
            mXmppHandler = XmppHandler.getInstance(null);
            mXmppHandler.setExtendReceiver(remoteUid, this);
            loginUser = Controller.getInstance(mContext).getUser();
            xmppUser = new XmppUser(loginUser);
            if (isBlur) {
                sendSignalMessage(20, remoteUser.getUid());
            }
        }
    }

    @Override
    public String setOnChatReceived(final ExtendMsg msg) {
        if (msg.getExtend().getMsg().getType() == 0) {
            final ChatItem item = new ChatItem();
            final XmppUser user = msg.getExtend().getUser();
            if (!TextUtils.isEmpty(remoteUid) && remoteUid.equals(user.getUid())) {
                item.userID = user.getUid();
                item.extend = msg.getExtend();
                item.userNick = user.getNick();
                item.userHeadImageUrl = user.getHeadimg();
                item.timestamp = msg.getTime();
                item.rank = user.getRank();
                item.type = 1;
                item.content = msg.getBody();
                if (mAdapter != null) {
                    mAdapter.addChatHistory(item);
                }
            }
        } else if (msg.getExtend().getMsg().getType() == 1) {
            XmppGift gift = msg.getExtend().getMsg().getGift();
            showSendGift(gift);
        }
        return null;
    }

    /**
     * type 20 开启虚化 type 21 关闭虚化
     */
    private void sendSignalMessage(int type, String remoteUid) {
        if (!TextUtils.isEmpty(remoteUid) && XmppHandler.getInstance().isConnected()) {
            Msg msg = new Msg();
            msg.setType(type);
            XmppHandler.getInstance().sendChatMsg(remoteUid, "", msg, xmppUser);
            LogUtils.d(TAG, "~~~~~ type=" + type + ", send message to remoteUid=" + remoteUid + " success!");
        }
    }

    /**
     * Registers the connected call with the server; the returned record id is what endCall later
     * reports against.
     */
    private void startCall() {
        ResultCallback<StartCallResult> callback = new ResultCallback<StartCallResult>() {
            @Override
            public void onCallback(StartCallResult result) {
                if (result.isSuccess()) {
                    callId = result.getResult_data().getCall_record_id();
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        };
        mRequest.startCall(remoteUser.getUid(), callback);
    }

    /**
     * Reports the call end. A successful reply shows the duration and cost and closes the screen.
     * Independently, the screen is closed after 2 s unless already destroyed, so it also closes
     * when the reply fails or never arrives.
     */
    private void endCall() {
        ResultCallback<EndCallResult> callback = new ResultCallback<EndCallResult>() {

            @Override
            public void onCallback(EndCallResult result) {
                if (result.isSuccess()) {
                    EndCallInfo info = result.getResult_data();
                    String str = "聊天结束！聊天时长:" + info.getCall_time() + ",花费" + info.getTotal_price() + "金币！";
                    ToastUtil.showToast(mContext, str, Toast.LENGTH_LONG);
                    finish();
                }
            }
        };
        mRequest.endCall(callId, callback);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestory) {
                    finish();
                }
            }
        }, 2000);
    }

    /**
     * Per-minute billing request for the remote user, sent from the countdown tick every 60
     * seconds of talk.
     */
    private void callPayment() {
        ResultCallback<CallInfoResult> callback = new ResultCallback<CallInfoResult>() {
            @Override
            public void onCallback(CallInfoResult result) {
                if (result.isSuccess()) {
                    CallInfo info = result.getResult_data();
                }
            }
        };
        mRequest.getCallPayment(remoteUser.getUid(), callback);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mFasterAnimationsContainer != null) {
            gimagv_gift.setVisibility(View.GONE);
            mFasterAnimationsContainer.stop();
            mFasterAnimationsContainer.removeAllFrames();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens recharge with request code 1, which onActivityResult matches to refresh the remaining
     * time.
     */
    @Override
    public void needPay() {
        RechargeActivity.active(this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            getCallInfo();
        }
    }

    /**
     * Recomputes the remaining seconds from the server's minutes, for example 4 becomes 240, and
     * the running countdown continues from the new value because each tick reads maxTime. A value
     * of 0 only shows a balance message, and a negative value shows the server message; in both
     * cases maxTime is unchanged. Failure codes 10110, 10 and 11 map to their own messages.
     */
    private void getCallInfo() {
        ResultCallback<CallInfoResult> callback = new ResultCallback<CallInfoResult>() {
            @Override
            public void onCallback(CallInfoResult result) {
                if (result.isSuccess()) {
                    CallInfo info = result.getResult_data();
                    int max = StringUtils.toInt(info.getMax_time());
                    if (max >= 1) {
                        maxTime = max * 60;
                    } else if( max == 0){
                        ToastUtil.showToast(mContext, "您的余额不足以聊一分钟，请充值！", Toast.LENGTH_LONG);
                    }else{
                        ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                    }
                } else if(result.getResult_code() == 10110){
                    ToastUtil.showToast(mContext, "用户余额不足", Toast.LENGTH_LONG);
                } else if (result.getResult_code() == 10) {
                    ToastUtil.showToast(mContext, "用户不存在", Toast.LENGTH_LONG);
                } else if (result.getResult_code() == 11) {
                    ToastUtil.showToast(mContext, "不能给自己拨号", Toast.LENGTH_LONG);
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        };
        mRequest.getCallInfo(remoteUid, callback);
    }

    /**
     * Stops the wait timer and shows a non-cancelable-button dialog whose confirm closes the
     * screen; it is reached from the 30-second timeout, join failures and a busy callee.
     */
    private void showMoreDialog() {
        handler.removeMessages(CALL_TIME_INTAL);
        GeneralDialogFragment.Builder builder = new GeneralDialogFragment.Builder(mContext);
        GeneralDialogFragment create = builder.setCancelable(true).setTitle("提示").setContent("对方正在忙碌")
                .setCancelVisible(false).setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                }).create();
        Dialog mConfirmDialog = create.createDialog(mContext, cbXuhua, false);
        mConfirmDialog.show();
    }
}
