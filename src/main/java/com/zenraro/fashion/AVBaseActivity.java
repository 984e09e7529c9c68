/*
 * Abstract base for audio/video screens built on a template: onCreate calls a fixed series of
 * overridable hooks, and subclasses must supply only the layout id. While the activity is resumed
 * it registers its own AVEventListener with the AVManager singleton, and on pause it sets the
 * listener to null. The listener logs every engine callback it handles. It forwards only error,
 * camera-ready, first local frame, first remote decode, user join and leave, video mute and
 * network-quality events to protected hooks, which are empty by default. These hooks are posted
 * through runOnUiThread, so subclass code in them always runs on the UI thread.
 */
package com.zenraro.fashion;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zenraro.av.AVEventListener;
import com.zenraro.av.AVManager;
import com.zenraro.tools.LogUtils;
import com.zenraro.ui.BaseActivity;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * 音视频相关Activity基类
 */

public abstract class AVBaseActivity extends BaseActivity {

    /**
     * Log tag shared by the lifecycle logs and every listener callback.
     */
    public static final String TAG = "AVideo";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " onCreate");
        addWindowFlags();
        setContentView(getContextViewId());
        parseIntentData();
        initView();
        initData();
        initAgoraEngineAndJoinChannel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " onResume");
        // The listener is registered only while the activity is in the foreground, so hooks fire
        // between onResume and onPause.
        AVManager.getInstance().setAvEventListener(eventListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " onPause");
        // Passing null here means engine events that arrive while this activity is paused do not
        // reach its hooks.
        AVManager.getInstance().setAvEventListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " onDestroy");
    }


    /**
     * This hook and the next four are empty by default and are each called once from onCreate, so
     * a subclass overrides only the steps it needs.
     */
    protected void addWindowFlags() {
    }

    protected void parseIntentData() {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initAgoraEngineAndJoinChannel() {
    }

    /**
     * Layout resource id passed to setContentView in onCreate; every concrete subclass must
     * provide it.
     */
    protected abstract int getContextViewId();


    /**
     * 远端用户加入
     */
    protected void onMemberJoined(int uid, int elapsed){

    }

    /**
     * 本地视频第一帧被渲染
     */
    protected void onFirstLocalVideoFrameEvent(){

    }

    /**
     * 远程视频首次解码，设置远程视图
     */
    protected void setupRemoteVideo(int uid){

    }

    /**
     * 远端用户离开
     */
    protected void onRemoteUserLeft(){

    }

    /**
     * 远端用户开关视频
     */
    protected void onRemoteUserVideoMuted(int uid, boolean muted){

    }

    /**
     * 出错回调
     */
    protected void onErrorEvent(int err){

    }

    /**
     * 网络连接质量
     */
    protected void onNetworkQualityEvent(int uid, int txQuality, int rxQuality){

    }


    /**
     * 摄像头就绪
     */
    protected void onCameraReadyEvent(){

    }


    /**
     * Engine callbacks are routed through runOnUiThread before any protected hook is called.
     * Callbacks that only log, or have empty bodies, do not touch the UI.
     */
    private AVEventListener eventListener = new AVEventListener() {

        @Override
        public void onWarning(int warn) {
            LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " onWarning warn=" + warn);
        }

        @Override
        public void onError(final int err) {
            LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " onError err=" + err);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onErrorEvent(err);
                }
            });
        }

        @Override
        public void onCameraReady() {
            LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " onCameraReady");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCameraReadyEvent();
                }
            });
        }

        @Override
        public void onVideoStopped() {
            LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " onVideoStopped");
        }

        @Override
        public void onAudioQuality(int uid, int quality, short delay, short lost) {
            LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " onAudioQuality uid=" + uid + ", quality=" + quality + ", delay=" + delay + ", lost=" + lost);
        }

        @Override
        public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {

        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " onFirstRemoteVideoFrame uid=" + uid
                    + ", width=" + width + ", height=" + height + ", elapsed=" + elapsed);
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " onFirstLocalVideoFrame width=" + width + ", height=" + height + ", elapsed=" + elapsed);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onFirstLocalVideoFrameEvent();
                }
            });
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " onFirstRemoteVideoDecoded uid=" + uid);
                    setupRemoteVideo(uid);   //远程视频首次解码，设置远程视图
                }
            });
        }

        @Override
        public void onUserJoined(final int uid, final int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " onUserJoined uid=" + uid + ", elapsed=" + elapsed);
                    onMemberJoined(uid, elapsed);
                }
            });
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " onUserOffline uid=" + uid);
                    onRemoteUserLeft();
                }
            });
        }

        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " onUserMuteVideo uid=" + uid);
                    onRemoteUserVideoMuted(uid, muted);
                }
            });
        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        }

        @Override
        public void onNetworkQuality(final int uid, final int txQuality, final int rxQuality) {
            // The blank lines before and after set the quality line apart in the log.
            LogUtils.d(TAG, " ");
            LogUtils.d(TAG, " ");
            LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " onNetworkQuality uid=" + uid + ", txQuality=" + txQuality + ", rxQuality=" + rxQuality);
            LogUtils.d(TAG, " ");
            LogUtils.d(TAG, " ");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onNetworkQualityEvent(uid, txQuality, rxQuality);
                }
            });
        }

        @Override
        public void onLastmileQuality(int quality) {

        }

        @Override
        public void onConnectionLost() {
            LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " onConnectionLost");
        }

        @Override
        public void onConnectionInterrupted() {
            LogUtils.d(TAG, "~~~~~" + getClass().getSimpleName() + " onConnectionInterrupted");
        }

        @Override
        public void onApiCallExecuted(String api, int error) {
        }
    };
}
