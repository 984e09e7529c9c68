/*
 * Runs SIP-style calls to named channels through one app-wide engine. Public requests become
 * messages for a private worker thread, and session, registration, invite and network events
 * become listener callbacks on the main thread. A join goes from joinChannel to MSG_JOIN_CHANNEL,
 * then doJoin, cleanupSession and beginJoin. beginJoin either starts registration and waits for
 * REGISTRATION_OK to join again, or opens the outgoing session at once; a CONNECTED invite event
 * then attaches views and reports success. channelName, mediaType, avSession, joined, autoRejoin
 * and the reconnect counter in videoHeight are shared between the worker-thread handlers and the
 * event callbacks. A dropped session is either retried with growing delays or reported as left,
 * depending on autoReconnectEnabled.
 */
package com.norrofen;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.kuplay.AudioRecorder;
import com.norrofen.engine.NorroFenErrorCode;
import com.norrofen.engine.NorroFenMediaType;
import com.norrofen.model.NorroFenError;
import com.norrofen.utils.LogU;

/**
 * RTC引擎
 */
public class NorroFenEngine extends RtcEngineBase implements Handler.Callback,
        AudioRecorder.AudioBufferListener {
    /**
     * 加入频道
     */
    private static final int MSG_JOIN_CHANNEL = 10;
    /**
     * 重新加入频道
     */
    private static final int MSG_RECONNECT = 20;
    /**
     * 重置并离开频道
     */
    private static final int MSG_LEAVE_AND_RESET = 30;
    /**
     * 加入频道消息
     */
    private static final int MSG_JOINED_CHANNEL = 40;
    /**
     * 离开频道消息
     */
    private static final int MSG_LEFT_CHANNEL = 50;
    /**
     * 连接断开
     */
    private static final int MSG_DISCONNECTED = 60;
    /**
     * 断开通话
     */
    private static final int MSG_LEAVE_CHANNEL = 70;

    private static final int MSG_RESERVED = 80;

    /**
     * 注册账号
     */
    private static final int MSG_REGISTER = 90;
    /**
     * 逆注册
     */
    private static final int MSG_UNREGISTER = 100;

    /**
     * 注册回调
     */
    private static final int MSG_REGISTER_STATUS = 110;

    /**
     * 来电
     */
    private static final int MSG_INCOMING_CALL = 120;

    /**
     * 接听来电
     */
    private static final int MSG_ACCEPT_CALL = 130;

    /**
     * 拒绝来电
     */
    private static final int MSG_REJECT_CALL = 140;

    /**
     * 静音
     */
    private static final int STATE_MUTED = 5;
    /**
     * 取消静音
     */
    private static final int STATE_UNMUTED = 6;
    private static final int MODE_NONE = 0;
    private static final int MODE_ACTIVE = 1;
    /**
     * 自动重连
     */
    boolean autoReconnectEnabled = true;

    /**
     * pendingFlag, pendingQueue, pendingEvents and frameTimer are declared but not read by any
     * method in this class.
     */
    boolean pendingFlag;
    private java.util.Queue pendingQueue;
    private java.util.Queue pendingEvents;
    private static final String TAG2 = "NorroFen";
    private org.fenvavia.ngn.a.m frameTimer;
    private org.fenvavia.ngn.sip.a avSession;
    /**
     * Stored by enableCamera and pushed to avSession only at that moment; a session opened later
     * does not get it from this class.
     */
    boolean cameraEnabled;
    private View localVideoView;
    /**
     * Kept by setShowBg and applied only to the avSession that exists at the call.
     */
    boolean showBackground;
    String bgImagePath;
    /**
     * True while a join started through joinChannel is in progress, so REGISTRATION_OK and a 403
     * know a join is waiting. The reconnect path (MSG_RECONNECT) and onLeftChannel set it false.
     */
    private boolean autoRejoin;
    /**
     * Containers are remembered so the CONNECTED invite event can place the session's views into
     * them after the session has been opened.
     */
    private ViewGroup remoteViewContainer;
    private ViewGroup localViewContainer;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built engine to
     * other threads; release sets it back to null.
     */
    private static volatile NorroFenEngine INSTANCE;
    /**
     * Every MSG_* request handled in handleMessage runs on this thread, one at a time in posting
     * order.
     */
    private final HandlerThread workerThread;
    protected Handler workHandler;
    /**
     * Starts at 0, which equals View.VISIBLE, and is reapplied by attachLocalView so hide and show
     * survive re-attaching the local view.
     */
    private int localViewVisibility;
    /**
     * Delivers listener callbacks on the main thread. msg.obj is always the NorroFenError built
     * by the on* method that posted the message.
     */
    private Handler uiHandler = new android.os.Handler(
            android.os.Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each case checks listener at delivery time, so a listener removed after posting gets
            // nothing, and a null obj is never read while no listener is set.
            NorroFenError result = (NorroFenError) msg.obj;
            switch (msg.what) {
                case MSG_JOINED_CHANNEL:
                    if (listener != null) {
                        listener.norroFenEngineJoinedChannel(result.channelName,
                                result.errorCode);
                    }
                    break;
                case MSG_LEFT_CHANNEL:
                    if (listener != null) {
                        listener.norroFenEngineLeftChannel(result.channelName,
                                result.errorCode);
                    }
                    break;
                case MSG_DISCONNECTED:
                    if (listener != null) {
                        listener.norroFenEngineDisconnectedChannelAndWillReconnect(
                                result.channelName, result.reconnectTimes);
                    }
                    break;
                case MSG_INCOMING_CALL:
                    if (listener != null) {
                        listener.NorroFenEngineOnInComingCall(
                                result.channelName, result.mediaType);
                    }
                    break;
                case MSG_REGISTER_STATUS:
                    if (listener != null) {
                        listener.NorroFenEngineOnRegisterStatusUpdated(
                                result.m_isRegister, result.errorCode);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Private so that getInstance is the only way to build the engine; each instance owns its own
     * worker thread.
     */
    private NorroFenEngine() {
        Log.i(TAG2,
                "NorroFen VERSION_CODE = 1.0.3 ,revision = 1409 Acme "
                        + "Media Co.");
        workerThread = new HandlerThread("ngn_thread");
        workerThread.start();
        // Passing this as the callback routes worker messages to handleMessage below instead of a
        // Handler subclass.
        workHandler = new Handler(workerThread.getLooper(), this);
        joined = false;
        videoHeight = 0;
        // Both fields start the retry counter at 0 with a limit of 10 attempts, which
        // retryReconnect compares.
        videoWidth = 10;

    }

    /**
     * 断开重连
     *
     * @param retryTimes 重连次数
     */
    private void startReconnectTimer(int retryTimes) {
        // Waits retryTimes seconds before MSG_RECONNECT, so the delay grows with each attempt:
        // attempt 1 waits 1000 ms, attempt 3 waits 3000 ms, and ten attempts wait 55 s in total.
        LogU.i(TAG2, "startReconnectTimer, to sleep" + retryTimes);
        // Removing first keeps at most one reconnect pending, so a new schedule replaces an older
        // one instead of adding a second rejoin.
        workHandler.removeMessages(MSG_RECONNECT);
        workHandler.sendEmptyMessageDelayed(MSG_RECONNECT, retryTimes * 1000);
    }

    /**
     * @param channel
     * @param retryTimes 重连次数
     */
    private void onDisconnectedChannel(String channel, int retryTimes) {
        // Clears joined even when auto reconnect is off; the listener is told only when
        // reconnecting is enabled, with the attempt number (0 when raised by a network change).
        LogU.e(TAG2, "onDisconnectedChannel, reconnectTimes=" + retryTimes);
        joined = false;
        if (autoReconnectEnabled) {
            NorroFenError error = new NorroFenError();
            error.channelName = channel;
            error.reconnectTimes = retryTimes;
            Message msg = Message.obtain();
            msg.what = MSG_DISCONNECTED;
            msg.obj = error;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Drops the channel, avSession and joined state, then posts MSG_LEFT_CHANNEL with the given
     * code. View containers are forgotten only for audio-video calls.
     */
    private void onLeftChannel(String channelName,
                               NorroFenErrorCode errorCode) {
        LogU.i(TAG2, "onLeftChannel, errorCode=" + errorCode);
        this.channelName = null;
        avSession = null;
        joined = false;
        /** 接受到离开回调后，当前未加入 */
        autoRejoin = false;
        if (mediaType == NorroFenMediaType.NorroFenMediaTypeAudioVideo) {
            remoteViewContainer = null;
            localVideoView = null;
            localViewContainer = null;
        }
        // channelName here is the parameter captured before the field was cleared, so the callback
        // still names the channel that was left.
        NorroFenError error = new NorroFenError();
        error.channelName = channelName;
        error.errorCode = errorCode;
        Message msg = Message.obtain();
        msg.what = MSG_LEFT_CHANNEL;
        msg.obj = error;
        uiHandler.sendMessage(msg);
    }

    /**
     * 当加入事变时
     *
     * @param channelName
     * @param type
     * @param errorCode
     */
    private void onJoinedChannel(String channelName,
                                 NorroFenMediaType type,
                                 NorroFenErrorCode errorCode) {
        // Any code other than NorroFenErrorNoError counts as failure; both outcomes post
        // MSG_JOINED_CHANNEL carrying the media type.
        if (errorCode == NorroFenErrorCode.NorroFenErrorNoError) {
            LogU.i(TAG2, "onJoinedChannel, succeeded.");
            joined = true;
            // Resets the retry counter so a later drop starts again from attempt 1.
            videoHeight = 0;
            // A failure reported without a session skips the media listener and audio routing but
            // still reapplies the mute flags below.
            if (avSession != null) {
                NorroFenEngine.this.avSession.a(mediaListener);
                AudioManager audioManager = (AudioManager) org.fenvavia.ngn.NgnApplication
                        .b().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    // The same choice as onHeadsetPlug: h(false) with a wired headset, h(true)
                    // without one, made once at join and then on each plug event.
                    boolean headerSet = audioManager.isWiredHeadsetOn();
                    if (headerSet) {
                        avSession.h(false);
                    } else {
                        avSession.h(true);
                    }
                }
            }
            // Mute choices made before the session existed live only in the fields; reapplying
            // them here pushes them into the new avSession.
            setAudioMute(audioMuted);
            setVideoMute(videoMuted);
            setConsumerAudioMute(micMuted);
        } else {
            LogU.e(TAG2, "onJoinedChannel, errorCode=" + errorCode);
            joined = false;
        }

        NorroFenError error = new NorroFenError();
        error.channelName = channelName;
        error.errorCode = errorCode;
        error.mediaType = type;
        Message msg = Message.obtain();
        msg.what = MSG_JOINED_CHANNEL;
        msg.obj = error;
        uiHandler.sendMessage(msg);
    }

    /**
     * 添加本地视图
     *
     * @param avSession
     * @param viewContainer
     */
    private void attachLocalView(org.fenvavia.ngn.sip.a avSession,
                                 ViewGroup viewContainer) {
        // A container is only recorded when a session exists; with a null session nothing is
        // stored.
        if (avSession == null) {
            return;
        }
        View localView = avSession.h();
        if (viewContainer != null) {
            // The container is remembered even if the session has no local view yet, so the
            // CONNECTED event can attach into it later.
            localViewContainer = viewContainer;
            viewContainer.removeAllViews();
            if (localView != null) {
                // An Android View can have only one parent, so it is detached from any earlier
                // container before addView, which would otherwise throw.
                ViewParent vp = localView.getParent();
                if (vp != null && vp instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) vp;
                    parent.removeView(localView);
                }
                // Marking the local surface as a media overlay draws it above the remote surface
                // when both share the screen; setLocalOverRemote can swap this later.
                if (localView instanceof SurfaceView) {
                    ((SurfaceView) localView).setZOrderMediaOverlay(true);
                }
                viewContainer.addView(localView);
                // Reapplies the visibility last chosen by hideLocalView or showLocalView, since a
                // re-attached view otherwise keeps whatever state it had.
                localView.setVisibility(localViewVisibility);
            }
        }
    }

    /**
     * 清除对话
     *
     * @param clearChannel
     */
    private void cleanupSession(boolean clearChannel) {
        // Stops any pending MSG_RECONNECT so a retry cannot reopen the session being torn down.
        cancelReconnectTimer();
        String oldChannel = channelName;
        org.fenvavia.ngn.sip.a oldSession = this.avSession;
        // The field is cleared before the old session is worked on, so anything reading avSession
        // during or after cleanup sees no session. oldChannel is captured but not used afterwards.
        this.avSession = null;
        joined = false;
        // true (leave) also forgets the channel, both containers and the local visibility choice;
        // false (rejoin or MSG_LEAVE_CHANNEL) keeps them for the next session.
        if (clearChannel) {
            this.channelName = null;
            this.remoteViewContainer = null;
            this.localViewContainer = null;
            this.localViewVisibility = View.VISIBLE;
        }

        // z, J and Q are called in that order on the old session only; a cleanup with no session
        // skips them.
        if (oldSession != null) {
            oldSession.z();
            oldSession.J();
            oldSession.Q();
        }
    }

    /**
     * 设置对话模式
     *
     * @param mode
     */
    private void updateSessionMode(int mode) {
        // With no session the mode is dropped, not stored for later.
        if (avSession != null) {
            avSession.a(mode);
        }
    }

    /**
     * 开始加入
     *
     * @param channelName
     */
    private void beginJoin(String channelName, NorroFenMediaType type) {
        // Fields are set before applyTransport and openSession because those read channelName and
        // mediaType, not parameters.
        this.channelName = channelName;
        this.mediaType = type;
        applyTransport();
        // With no session nothing is started and no callback is posted.
        if (session != null) {
            // session.e() is the same test isRegister reports. When it is false this starts
            // registration with session.a, and the join continues when REGISTRATION_OK calls
            // joinChannel again while autoRejoin is set.
            if (!session.e()) {
                session.a(org.fenvavia.ngn.NgnApplication.b());
            } else {
                openSession();
            }
        }
    }

    /**
     * 设置远程视图
     *
     * @param avSession
     * @param viewContainer
     */
    private void attachRemoteView(org.fenvavia.ngn.sip.a avSession,
                                  ViewGroup viewContainer) {
        // Unlike attachLocalView, a null container is not recorded, so an earlier
        // remoteViewContainer stays as it was.
        if (avSession == null || viewContainer == null) {
            return;
        }
        remoteViewContainer = viewContainer;
        viewContainer.removeAllViews();
        View remoteView = avSession.g();
        if (remoteView != null) {
            // Detached from any earlier parent first, because a View can have only one parent.
            ViewParent vp = remoteView.getParent();
            if (vp != null && vp instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(remoteView);
            }
            viewContainer.addView(remoteView);
        }
    }

    /**
     * Double-checked locking: the unsynchronized read covers the common case, and the second check
     * inside the lock stops two threads from each building an engine.
     */
    public static NorroFenEngine getInstance() {
        if (INSTANCE == null) {
            synchronized (NorroFenEngine.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NorroFenEngine();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * quitSafely lets messages already due run but drops delayed ones such as a pending
     * MSG_RECONNECT; messages sent afterwards are not delivered.
     */
    private void stopWorkerThread() {
        if (workHandler != null) {
            workerThread.quitSafely();
        }
    }

    /**
     * 打开对话
     */
    private void openSession() {
        // The channel name is turned into a URI by n.d; a null result logs and returns without
        // creating a session or telling the listener.
        String from = org.fenvavia.ngn.a.n.d(channelName);
        if (from == null) {
            LogU.e(TAG2,
                    "failed to normalize sip uri '" + channelName + "'");
        } else {
            org.fenvavia.ngn.sip.NgnSipStack mSipStack = session.d();
            // Only NorroFenMediaTypeAudio asks for an audio session; every other type gets an
            // audio-video one.
            if (this.mediaType == NorroFenMediaType.NorroFenMediaTypeAudio) {
                avSession = org.fenvavia.ngn.sip.a.a(mSipStack,
                        org.fenvavia.ngn.media.NgnMediaType.Audio);
            } else {
                avSession = org.fenvavia.ngn.sip.a.a(mSipStack,
                        org.fenvavia.ngn.media.NgnMediaType.AudioVideo);
            }
            // This failure path reports through onJoinedChannel, which posts to uiHandler. A uri
            // that fails to normalize only logs and sends no callback.
            if (this.avSession == null) {
                onJoinedChannel(channelName, this.mediaType,
                        NorroFenErrorCode.NorroFenErrorFailed);
                return;
            }

            // Called in this order on the new session: k with the URI, P, then a with the
            // application object.
            this.avSession.k(from);
            this.avSession.P();
            this.avSession.a(org.fenvavia.ngn.NgnApplication.a());
            // Looks up a session by the new session's id R(); if one is found, A is called on it
            // before the new call is placed.
            org.fenvavia.ngn.sip.a oldsession = org.fenvavia.ngn.sip.a
                    .c(this.avSession.R());
            if (oldsession != null) {
                oldsession.A();
            }

            // a(from) is the last step; the outcome arrives later as an invite event (CONNECTED or
            // TERMINATED) in onInviteEvent.
            this.avSession.a(from);
        }
    }

    /**
     * Called when an invite ends with a code outside the 400 to 699 range while auto reconnect is
     * on.
     */
    private void retryReconnect() {
        // continue to reconnect
        videoHeight++;
        // videoHeight counts reconnect attempts here, and videoWidth is the limit set to 10 in the
        // constructor. The counter is raised before the check, so attempts 1 to 10 schedule a
        // retry and the eleventh failure reports NorroFenErrorTimeout through onJoinedChannel.
        if (videoHeight > videoWidth) {
            LogU.e(TAG2, "reconnectTimes reach " + videoWidth);
            onJoinedChannel(channelName, mediaType,
                    NorroFenErrorCode.NorroFenErrorTimeout);
        } else {
            // Tells the listener which attempt is next, then schedules it with a delay in seconds
            // equal to that number.
            onDisconnectedChannel(channelName, videoHeight);
            startReconnectTimer(videoHeight);
        }
    }

    /**
     * 取消 重连定时器
     */
    private void cancelReconnectTimer() {
        // Only the pending retry is removed; other queued work on the worker thread stays.
        workHandler.removeMessages(MSG_RECONNECT);
    }

    @Override
    protected void onHeadsetPlug(Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case Intent.ACTION_HEADSET_PLUG:
                // For ACTION_HEADSET_PLUG, state 1 means plugged and 0 unplugged; any other value
                // changes nothing. With no session the event is ignored.
                int state = intent.getIntExtra("state", 0);
                if (state == 1) {
                    if (avSession != null) {
                        avSession.h(false);
                    }
                } else if (state == 0) {
                    if (avSession != null) {
                        avSession.h(true);
                    }
                }
                break;
        }

    }

    /**
     * Called from onInviteEvent for INCOMING; mediaType here is the parameter, not the field.
     */
    protected void onIncomingCall(String channel, NorroFenMediaType mediaType) {
        NorroFenError error = new NorroFenError();
        error.channelName = channel;
        error.mediaType = mediaType;
        Message msg = Message.obtain();
        msg.what = MSG_INCOMING_CALL;
        msg.obj = error;
        uiHandler.sendMessage(msg);
    }

    /**
     * Runs on the worker thread from handleMessage. autoRejoin is true for a fresh join
     * (MSG_JOIN_CHANNEL) and false for a retry (MSG_RECONNECT).
     */
    @Override
    protected void doJoin(String channel, NorroFenMediaType mediaType,
                          boolean autoRejoin) {
        do {
            // Unlike joinChannel, a missing config only logs here and posts no callback;
            // do/while(false) lets break skip the rest.
            if (config == null) {
                LogU.e(TAG2, "Not set config now.");
                break;
            }
            if (TextUtils.isEmpty(channel)
                    || (mediaType != NorroFenMediaType.NorroFenMediaTypeAudio && mediaType != NorroFenMediaType.NorroFenMediaTypeAudioVideo)) {
                LogU.e(TAG2, "Invalid params, channel=," + channel
                        + "type=%d" + mediaType);
                onJoinedChannel(channel, mediaType,
                        NorroFenErrorCode.NorroFenErrorInvalidArgument);
                break;
            }
            // A join to the same channel and type while the session is active only logs; it still
            // falls through, tears down the active session and opens a new one.
            if (!autoRejoin && channel.equals(channelName)
                    && this.mediaType == mediaType && avSession != null
                    && avSession.M()) {
                LogU.w(TAG2, "channel=" + channel + " type=" + mediaType
                        + "is already active now, rejoin again..");
            }
            // A fresh join starts the retry count again, while a retry keeps it so retryReconnect
            // can reach the limit of 10.
            if (autoRejoin) {
                videoHeight = 0;
            }

            this.autoRejoin = autoRejoin;

            cancelReconnectTimer();

            // Tears down any previous session but keeps channelName and the view containers, which
            // beginJoin and the CONNECTED event reuse.
            cleanupSession(false);

            beginJoin(channel, mediaType);
        } while (false);
    }

    /**
     * Posts the registration result for the main thread; channelName is left unset in the error
     * object.
     */
    protected void onRegisterStatusUpdated(boolean isRegister,
                                           NorroFenErrorCode errorCode) {
        NorroFenError error = new NorroFenError();
        error.errorCode = errorCode;
        error.m_isRegister = isRegister;
        Message msg = Message.obtain();
        msg.what = MSG_REGISTER_STATUS;
        msg.obj = error;
        uiHandler.sendMessage(msg);
    }

    /**
     * Handled on the worker thread, where the call is answered only if avSession is still in the
     * INCOMING state.
     */
    public void acceptCall() {
        workHandler.sendEmptyMessage(MSG_ACCEPT_CALL);
    }

    /**
     * Network changes take one of two paths. With auto reconnect on, any change resets the retry
     * count and, when the network is up and no session is active, queues an immediate rejoin. With
     * it off, only a lost network matters.
     */
    @Override
    protected void onConnectivityChange(Intent intent) {
        if (autoReconnectEnabled) {
            cancelReconnectTimer();
            // Resets the counter before reporting, so the listener sees reconnectTimes 0 and later
            // failures count again from 1.
            videoHeight = 0;
            if (!TextUtils.isEmpty(channelName)
                    && joined) {
                onDisconnectedChannel(channelName, videoHeight);
            }
            boolean connected = isNetworkConnected();
            LogU.i(TAG2, "onNetworkEvent,connect::" + connected);
            if (connected) {
                // A session still active when the network changes gets z() instead of a rejoin; no
                // rejoin is queued in this branch.
                if (avSession != null && avSession.M()) {
                    Log.i(TAG2, "network changed, but " + "dialog is avtive.");
                    avSession.z();
                } else {
                    if (session != null) {
                        session.p();
                    }
                    // With auto reconnect enabled, the channel is rejoined once the network is
                    // back. With it disabled, the branch below reports NorroFenErrorBadNetwork
                    // once the network is gone.
                    if (!TextUtils.isEmpty(channelName)) {
                        // Sent without delay, unlike startReconnectTimer; MSG_RECONNECT rejoins
                        // with autoRejoin false and keeps the counter at 0.
                        workHandler.sendEmptyMessage(MSG_RECONNECT);
                    }
                }
            }
        } else {
            boolean connected = isNetworkConnected();
            LogU.i(TAG2, "onNetworkEvent,connect::" + connected);
            // A connected network is ignored here; only a lost one either calls z() on an active
            // session or reports the channel as left.
            if (!connected) {
                if (avSession != null && avSession.M()) {
                    Log.i(TAG2, "network changed, but " + "dialog is avtive.");
                    avSession.z();
                } else {
                    if (session != null) {
                        session.p();
                    }
                    if (!TextUtils.isEmpty(channelName)) {
                        onLeftChannel(channelName,
                                NorroFenErrorCode.NorroFenErrorBadNetwork);
                    }
                }
            }
        }
    }

    /**
     * The registration state is taken from the intent's parcelable extra; a missing extra only
     * logs.
     */
    @Override
    protected void onRegistrationEvent(Intent intent) {

        org.fenvavia.ngn.events.NgnRegistrationEventArgs args = intent
                .getParcelableExtra(org.fenvavia.ngn.events.NgnRegistrationEventArgs.c);
        if (args == null) {
            LogU.e(TAG2, "Invalid event args");
        } else {
            LogU.i(
                    TAG2,
                    "onRegistrationEvent :" + args.b() + "::"
                            + args.c() + ",channel=" + channelName);
            switch (args.b()) {
                case REGISTRATION_NOK:
                    // A 403 is reported as NorroFenErrorForbidden. It becomes a join failure only
                    // while a join is waiting on registration (autoRejoin).
                    if (args.c() == 403) {
                        LogU.e(TAG2, "user forbidden.");
                        onRegisterStatusUpdated(
                                false,
                                NorroFenErrorCode.NorroFenErrorForbidden);
                        if (autoRejoin && !TextUtils.isEmpty(channelName)) {
                            onJoinedChannel(
                                    channelName,
                                    mediaType,
                                    NorroFenErrorCode.NorroFenErrorForbidden);
                        }
                    } else {
                        // Any registration failure other than 403 is reported as
                        // NorroFenErrorFailed.
                        onRegisterStatusUpdated(false,
                                NorroFenErrorCode.NorroFenErrorFailed);
                        // A session already in TERMINATING only logs. Otherwise the channel is
                        // reported as left, but only when auto reconnect is off and a join was
                        // waiting on registration.
                        if (avSession != null
                                && avSession.L() == org.fenvavia.ngn.sip.NgnInviteSession.InviteState.TERMINATING) {
                            Log.i(TAG2, "REGISTRATION_NOK, but dialog"
                                    + " is terminating.");
                        } else {
                            if (!autoReconnectEnabled && autoRejoin
                                    && !TextUtils.isEmpty(channelName)) {
                                onLeftChannel(channelName,
                                        NorroFenErrorCode.NorroFenErrorFailed);
                            }
                        }
                    }
                    break;
                // On success the listener is told first; then a join waiting on registration is
                // resumed unless a session is already active.
                case REGISTRATION_OK:
                    onRegisterStatusUpdated(true,
                            NorroFenErrorCode.NorroFenErrorNoError);
                    if (avSession != null && avSession.M()) {
                        LogU.w(TAG2, "channel=" + channelName + ", type="
                                + this.mediaType
                                + "is already active now.");
                        break;
                    }
                    // joinChannel re-posts MSG_JOIN_CHANNEL, and doJoin then reaches openSession
                    // because session.e() now passes in beginJoin.
                    if (autoRejoin && !TextUtils.isEmpty(channelName)) {
                        joinChannel(channelName, this.mediaType);
                    }
                    break;
                // Every unregistration stage, including a failed one, is reported as not
                // registered with NorroFenErrorNoError.
                case UNREGISTRATION_INPROGRESS:
                case UNREGISTRATION_NOK:
                case UNREGISTRATION_OK:
                    onRegisterStatusUpdated(false,
                            NorroFenErrorCode.NorroFenErrorNoError);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The recorder gets this engine as its buffer listener; onOutputAudioBuffer ignores any
     * buffers, and the result is whatever hasPermission returns.
     */
    public boolean checkAudioAuthorization() {
        return new AudioRecorder(this).hasPermission();
    }

    /**
     * Opening camera 0 throws when the camera is denied or busy; the exception is logged and the
     * method returns false. A camera that opens is released at once and yields true.
     */
    public boolean checkVideoAuthorization() {
        boolean status = false;
        try {
            Camera mCamera = Camera.open(0);
            if (mCamera != null) {
                mCamera.release();
                status = true;
            }
        } catch (Exception e) {
            Log.e(TAG2, "checkAuthorization err :" + e.getMessage());
        }
        return status;
    }

    @Override
    protected void onMediaPluginEvent(Intent intent) {

    }

    /**
     * Invite events drive the call lifecycle: INCOMING adopts a new session, TERMINATED maps the
     * SIP status to a listener callback or a retry, and CONNECTED attaches views and reports the
     * join.
     */
    @Override
    protected void onInviteEvent(Intent intent) {
        org.fenvavia.ngn.events.NgnInviteEventArgs args = intent
                .getParcelableExtra(org.fenvavia.ngn.events.NgnEventArgs.a);
        // The SIP status comes from a separate short extra; a missing extra reads as 0, which
        // falls into the retry-or-left branch under TERMINATED.
        short sipCode = intent.getShortExtra("sipCode", (short) 0);
        if (args == null) {
            LogU.e(TAG2, "Invalid event args");
        } else {
            long sessionId;
            sessionId = args.a();
            LogU.i(TAG2,
                    String.format("onInviteEvent type=%s, " + "code=%s, phrase=%s,",
                            args.b(), args.a(), args.d())
                            + "channelName=" + channelName);

            LogU.i(TAG2, "onInviteEvent end sessionid =" + sessionId
                    + "::" + args.b());
            switch (args.b()) {
                case INCOMING:
                    if (avSession != null && avSession.M()) {
                        LogU.d(TAG2, "新的来电， 但当前正在通话中。");
                        // The call in progress goes on; the new call is not taken. A session
                        // that has ended no longer counts as a call in progress.
                        break;
                    }
                    // Turning auto reconnect off means an incoming call that ends without a 4xx to
                    // 6xx code is reported as left instead of retried.
                    autoReconnectEnabled = false;
                    // The incoming session is looked up by the event's session id and replaces
                    // avSession without cleanupSession.
                    this.avSession = org.fenvavia.ngn.sip.a
                            .a(sessionId);
                    this.avSession
                            .a(org.fenvavia.ngn.NgnApplication.a());
                    this.channelName = this.avSession.Z();
                    // Audio maps to NorroFenMediaTypeAudio; every other session type is treated as
                    // audio-video.
                    this.mediaType = avSession.K() == org.fenvavia.ngn.media.NgnMediaType.Audio ? NorroFenMediaType.NorroFenMediaTypeAudio : NorroFenMediaType.NorroFenMediaTypeAudioVideo;
                    onIncomingCall(channelName, mediaType);
                    break;
                // Status codes map in order: 480 is a join failure (channel not found), 486 and
                // 603 are reported as left (busy, declined), and other 4xx and 6xx fail the join.
                // 5xx reports a server failure, and any other value retries or leaves. For
                // example, 404 posts a join failure with NorroFenErrorFailed.
                case TERMINATED:
                    LogU.i(TAG2, "onInviteEvent TERMINATED"
                            + args.d() + " sipcode = " + sipCode);
                    // The end of a session that a later join already replaced is ignored. With
                    // no session (after a leave or a reject) the event is still reported.
                    if (avSession != null && avSession.R() != sessionId) {
                        break;
                    }
                    // 480, 486 and 603 are checked before the range tests, so they never fall into
                    // the generic 4xx and 6xx branches.
                    if (sipCode == 480) {
                        onJoinedChannel(
                                this.channelName,
                                this.mediaType,
                                NorroFenErrorCode.NorroFenErrorChannelNotFound);
                    } else if (sipCode == 486) {
                        onLeftChannel(channelName,
                                NorroFenErrorCode.NorroFenErrorCalleeBusy);
                    } else if (sipCode == 603) {
                        onLeftChannel(channelName,
                                NorroFenErrorCode.NorroFenErrorCalleeDecline);
                    } else if (sipCode >= 400 && sipCode < 500) {
                        onJoinedChannel(this.channelName,
                                this.mediaType,
                                NorroFenErrorCode.NorroFenErrorFailed);
                    } else if (sipCode >= 500 && sipCode < 600) {
                        onJoinedChannel(
                                this.channelName,
                                this.mediaType,
                                NorroFenErrorCode.NorroFenErrorServerFailed);
                    } else if (sipCode >= 600 && sipCode < 700) {
                        onJoinedChannel(this.channelName,
                                this.mediaType,
                                NorroFenErrorCode.NorroFenErrorFailed);
                    } else {
                        // Codes outside 400 to 699, including the default 0 when no sipCode extra
                        // is present, count as a drop rather than a refusal.
                        if (autoReconnectEnabled) {
                            retryReconnect();
                        } else {
                            onLeftChannel(channelName,
                                    NorroFenErrorCode.NorroFenErrorFailed);
                        }
                    }
                    break;
                // Runs once the outgoing or accepted call is connected; the session mode comes
                // from b(true) on the session itself.
                case CONNECTED:
                    if (org.fenvavia.ngn.events.NgnInviteEventTypes.CONNECTED == args.b()) {
                        updateSessionMode(this.avSession.b(true));
                        //设置本地预览图像
                        attachLocalView(this.avSession, localViewContainer);
                        // A remote container is attached only if one was set, while
                        // attachLocalView is always called and returns early itself when its
                        // container is null.
                        if (remoteViewContainer != null) {
                            attachRemoteView(this.avSession,
                                    remoteViewContainer);
                        }
                        // Success is reported only here, after views are in place, so the listener
                        // can rely on them when it is told the channel is joined.
                        onJoinedChannel(
                                this.channelName,
                                mediaType,
                                NorroFenErrorCode.NorroFenErrorNoError);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Applied only to the current session; with none the call is dropped and not stored.
     */
    public void enableBeauty(boolean beauty) {
        if (this.avSession != null) {
            this.avSession.r(beauty);
        }
    }

    /**
     * The flag is stored even with no session, though only this call pushes it into avSession.
     */
    public void enableCamera(boolean enable) {
        cameraEnabled = enable;
        if (this.avSession != null) {
            this.avSession.q(cameraEnabled);
        }
    }

    /**
     * Runs on the worker thread for every request posted to workHandler. Requests read channelName
     * and mediaType from fields, so the last values set before the message runs win.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_JOIN_CHANNEL: {
                doJoin(this.channelName, this.mediaType, true);
                break;
            }
            // A retry passes autoRejoin false, which keeps the retry counter and leaves autoRejoin
            // cleared.
            case MSG_RECONNECT:
                doJoin(this.channelName, this.mediaType, false);
                break;
            // Leave with reset; with no channel it only warns. This path posts no listener
            // callback itself.
            case MSG_LEAVE_AND_RESET: {
                if (this.channelName == null) {
                    LogU.w(TAG2, "Not joined any channel.");
                    return true;
                }

                cleanupSession(true);
                break;
            }
            // Registration is restarted even when already registered; the check only logs.
            case MSG_REGISTER:
                if (isRegister()) {
                    LogU.w(TAG2, "Already registered.");
                }
                // session is used without a null check here, unlike in isRegister and beginJoin.
                session.p();
                session.a(org.fenvavia.ngn.NgnApplication.b());
                break;
            case MSG_UNREGISTER:
                session.q();
                break;
            case MSG_ACCEPT_CALL:
                if (this.avSession != null
                        && this.avSession.L() == org.fenvavia.ngn.sip.NgnInviteSession.InviteState.INCOMING) {
                    this.avSession.y();
                }
                break;
            // Rejecting works only while the session is INCOMING; it then forgets the session and
            // channel without posting any callback.
            case MSG_REJECT_CALL:
                if (this.avSession != null
                        && this.avSession.L() == org.fenvavia.ngn.sip.NgnInviteSession.InviteState.INCOMING) {
                    this.avSession.z();
                    this.avSession = null;
                    this.channelName = null;
                }
                break;
            // Ends the session like a leave but keeps channelName and the view containers.
            case MSG_LEAVE_CHANNEL:
                if (this.channelName == null) {
                    LogU.w(TAG2, "Not joined any channel.");
                    return true;
                }
                cleanupSession(false);
                break;

            default:
                break;
        }
        // The early returns give true while every other path gives false.
        return false;
    }

    /**
     * Same as leaveChannel: queues MSG_LEAVE_AND_RESET.
     */
    public void hangUpCall() {
        leaveChannel();
    }

    /**
     * The choice is kept in localViewVisibility so a later attachLocalView keeps the view hidden;
     * with no session nothing is stored.
     */
    public void hideLocalView() {
        if (avSession == null) {
            LogU.e(TAG2, "avsession is null");
            return;
        }
        View localView = avSession.h();
        if (localView != null) {
            localViewVisibility = View.INVISIBLE;
            localView.setVisibility(localViewVisibility);
        }
    }

    public boolean isAudioMute() {
        return audioMuted;
    }

    public boolean isConsumerAudioMute() {
        return micMuted;
    }

    /**
     * With no session this reports false rather than failing.
     */
    public boolean isRegister() {
        return session != null ? session.e() : false;
    }

    public boolean isVideoMute() {
        return videoMuted;
    }

    /**
     * 加入频道
     *
     * @param channelName 频道名
     * @param mediaType   媒体类型
     */
    @Override
    public void joinChannel(String channelName, NorroFenMediaType mediaType) {
        // Validation runs on the caller's thread so bad input is reported at once, through the
        // same MSG_JOINED_CHANNEL callback a real join uses.
        do {
            if (config == null) {
                LogU.e(TAG2, "Not set config now.");
                onJoinedChannel(channelName, mediaType,
                        NorroFenErrorCode.NorroFenErrorNotConfig);
                break;
            }
            if (TextUtils.isEmpty(channelName)
                    || (mediaType != NorroFenMediaType.NorroFenMediaTypeAudio && mediaType != NorroFenMediaType.NorroFenMediaTypeAudioVideo)) {
                LogU.e(TAG2, "Invalid params, channel=" + channelName
                        + "type=" + mediaType);
                onJoinedChannel(channelName, mediaType,
                        NorroFenErrorCode.NorroFenErrorInvalidArgument);
                break;
            }
            // Stored before posting because MSG_JOIN_CHANNEL carries no arguments; handleMessage
            // reads these fields.
            this.channelName = channelName;
            this.mediaType = mediaType;
            // Collapses repeated requests: joinChannel("a") then joinChannel("b") before the
            // worker runs leaves one pending message, and doJoin joins "b".
            workHandler.removeMessages(MSG_JOIN_CHANNEL);
            workHandler.sendEmptyMessage(MSG_JOIN_CHANNEL);
        } while (false);
    }

    /**
     * Asynchronous; the reset happens on the worker thread after any requests already queued.
     */
    @Override
    public void leaveChannel() {
        workHandler.sendEmptyMessage(MSG_LEAVE_AND_RESET);
    }

    /**
     * Disables auto reconnect before joining, so a call that drops without a 4xx to 6xx code is
     * reported as left instead of retried.
     */
    public void makeCall(String channelName, NorroFenMediaType mediaType) {
        this.autoReconnectEnabled = false;
        joinChannel(channelName, mediaType);
    }

    /**
     * Required by AudioRecorder.AudioBufferListener; buffers delivered here are ignored.
     */
    @Override
    public void onOutputAudioBuffer(byte[] audio, int size) {
    }

    /**
     * Asynchronous; registration runs on the worker thread.
     */
    public void register() {
        workHandler.sendEmptyMessage(MSG_REGISTER);

    }

    /**
     * Asynchronous; takes effect only if the call is still INCOMING when the worker handles it.
     */
    public void rejectCall() {
        workHandler.sendEmptyMessage(MSG_REJECT_CALL);
    }

    /**
     * Teardown order: cancel the retry, end every session in the static map, stop the engine base,
     * quit the worker thread, unregister receivers, and clear the singleton. The next getInstance
     * then builds a new engine with a new thread.
     */
    public void release() {
        cancelReconnectTimer();
        LogU.e(TAG2,
                "size of NgnAVSession = " + org.fenvavia.ngn.sip.a.b());
        org.fenvavia.ngn.a.h<Long, org.fenvavia.ngn.sip.a> map = org.fenvavia.ngn.sip.a
                .a();
        // Iterates by index over map.d() entries, calling z, a(null) and Q on each non-null
        // session, not only the current avSession.
        for (int i = 0; i < map.d(); i++) {
            org.fenvavia.ngn.sip.a session = map.a(i);
            if (session != null) {
                LogU.e("aa", "endcall");
                session.z();
                session.a((Context) null);
                session.Q();
            }
        }
        stop();
        stopWorkerThread();
        unregisterReceivers();
        // Only the static reference is cleared; callers still holding this instance keep an engine
        // whose worker thread has quit.
        INSTANCE = null;
    }

    /**
     * The flag is kept even without a session and reapplied by onJoinedChannel on the next
     * successful join.
     */
    @Override
    public void setAudioMute(boolean mute) {
        audioMuted = mute;
        if (avSession != null) {
            avSession.m(audioMuted);
        }
    }

    /**
     * Stored path is pushed only to the session present at the call.
     */
    public void setBgImagePath(String bgImagePath) {
        this.bgImagePath = bgImagePath;
        if (avSession != null) {
            this.avSession.d(this.bgImagePath);
        }
    }

    /**
     * micMuted is reapplied on join together with the audio and video flags.
     */
    public void setConsumerAudioMute(boolean mute) {
        this.micMuted = mute;
        if (avSession != null) {
            avSession.n(mute);
        }
    }

    /**
     * Swaps which surface is drawn as the media overlay; views that are not SurfaceViews are left
     * alone.
     */
    public void setLocalOverRemote(boolean localOverRemote) {
        if (avSession == null) {
            LogU.e(TAG2, "avsession is null");
            return;
        }
        SurfaceView localSurfaceView = null;
        SurfaceView remoteSurfaceView = null;
        View localView = avSession.h();
        if (localView instanceof SurfaceView) {
            localSurfaceView = (SurfaceView) localView;
        }

        View remoteView = avSession.g();
        if (remoteView instanceof SurfaceView) {
            remoteSurfaceView = (SurfaceView) remoteView;
        }

        if (localSurfaceView != null) {
            // 把本地视频视图置于顶部
            localSurfaceView.setZOrderMediaOverlay(localOverRemote);
        }
        if (remoteSurfaceView != null) {
            // 把远端让本地视频视图置于底部
            remoteSurfaceView.setZOrderMediaOverlay(!localOverRemote);
        }
    }

    /**
     * Unlike attachLocalView called from CONNECTED, a container given before any session exists is
     * dropped here, not remembered.
     */
    public void setLocalView(ViewGroup viewContainer) {
        if (avSession == null) {
            LogU.e(TAG2, "avsession is null");
            return;
        }
        attachLocalView(avSession, viewContainer);
    }

    /**
     * Sets both audio and video flags, which onJoinedChannel reapplies, but leaves micMuted
     * untouched.
     */
    @Override
    public void setMute(boolean mute) {
        audioMuted = mute;
        videoMuted = mute;
        if (avSession != null) {
            avSession.m(mute);
            avSession.o(mute);
            // e gets STATE_MUTED (5) when muting and STATE_UNMUTED (6) otherwise; setVideoMute
            // sends the same values.
            avSession.e((mute == true) ? STATE_MUTED : STATE_UNMUTED);
        }
    }

    /**
     * With no session the container is not stored, so nothing is attached when a later call
     * connects.
     */
    public void setRemoteView(ViewGroup viewContainer) {
        if (avSession == null) {
            LogU.e(TAG2, "avsession is null");
            return;
        }
        attachRemoteView(avSession, viewContainer);
    }

    /**
     * The flag is kept, but only the current session receives it.
     */
    public void setShowBg(boolean show) {
        this.showBackground = show;
        if (avSession != null) {
            avSession.p(this.showBackground);
        }
    }

    @Override
    public void setVideoMute(boolean mute) {
        videoMuted = mute;
        if (avSession != null) {
            avSession.o(mute);
            avSession.e((mute == true) ? STATE_MUTED : STATE_UNMUTED);
        }
    }

    /**
     * Stores VISIBLE so later re-attachment keeps the view shown; with no session nothing changes.
     */
    public void showLocalView() {
        if (avSession == null) {
            LogU.e(TAG2, "avsession is null");
            return;
        }
        View localView = avSession.h();
        if (localView != null) {
            localViewVisibility = View.VISIBLE;
            localView.setVisibility(localViewVisibility);
        }
    }

    /**
     * Delegates unchanged to the base class start.
     */
    @Override
    public boolean start(Context context) {
        return super.start(context);
    }

    /**
     * Acts on the current session only; with none the request is ignored.
     */
    public void startCameraPreview() {
        if (this.avSession != null) {
            this.avSession.m();
        }
    }

    public void stopCameraPreview() {
        if (this.avSession != null) {
            this.avSession.l();
        }
    }

    /**
     * Only calls k on the current session; nothing is recorded when there is none.
     */
    public void toggleCamera() {
        if (this.avSession != null) {
            this.avSession.k();
        }
    }

    /**
     * Asynchronous; the worker thread calls session.q without a null check.
     */
    public void unRegister() {
        workHandler.sendEmptyMessage(MSG_UNREGISTER);
    }
}
