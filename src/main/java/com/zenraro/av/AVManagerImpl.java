/*
 * Implements AVManager on top of one Agora RtcEngine and one AgoraYuvEnhancer, both created in the
 * constructor. Engine callbacks reach an anonymous handler, which logs each event through
 * LogUtils. The handler then forwards the event unchanged to the single AVEventListener set
 * through setAvEventListener, or drops it when none is set. Each control method delegates to the
 * engine or the enhancer and returns its result, or returns 1 when that reference is null, as it
 * is after doDestroy.
 */
package com.zenraro.av;

import android.content.Context;
import android.view.SurfaceView;

import com.zenraro.tools.LogUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.videoprp.AgoraYuvEnhancer;

public class AVManagerImpl extends AVManager {
    private static final String TAG = "AVManagerImpl";

    /**
     * The context that the engine and the enhancer were created with.
     */
    protected Context mContext;
    /**
     * This is null if creation gave null, and null again after doDestroy. Each method that calls
     * it checks for null first.
     */
    protected RtcEngine mRtcEngine;
    /**
     * Created whether or not the engine exists, and cleared only by doDestroy.
     */
    private AgoraYuvEnhancer yuvEnhancer;
    /**
     * Kept as a field so the handler given to RtcEngine.create stays referenced until doDestroy.
     */
    private IRtcEngineEventHandler mRtcEventHandler;
    /**
     * The single downstream receiver. Replacing it redirects all later callbacks, and setting it
     * to null silences them while logging goes on.
     */
    private AVEventListener mAVEventListener;

    /**
     * The forwarding handler is built before the engine because RtcEngine.create takes it as an
     * argument. The listener is read each time a callback runs, so a listener set after
     * construction still receives events.
     */
    public AVManagerImpl(Context context, String appId) {
        mContext = context;
        // Every override logs the event with its arguments, then passes the same arguments to
        // mAVEventListener if one is set. A callback not overridden here never reaches the
        // listener, even if the listener overrides it.
        mRtcEventHandler = new IRtcEngineEventHandler() {
            // The uid here is the engine-reported one, which can differ from the uid passed to
            // joinChannel when that uid was 0.
            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                LogUtils.d(TAG, " ~~~~~~ onJoinChannelSuccess channel=" + channel + ", uid=" + uid);
                if (mAVEventListener != null) mAVEventListener.onJoinChannelSuccess(channel, uid, elapsed);
            }

            @Override
            public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
                LogUtils.d(TAG, " ~~~~~~ onRejoinChannelSuccess channel=" + channel + ", uid=" + uid);
                if (mAVEventListener != null) mAVEventListener.onRejoinChannelSuccess(channel, uid, elapsed);
            }

            @Override
            public void onWarning(int warn) {
                LogUtils.d(TAG, " ~~~~~~ onWarning warn=" + warn);
                if (mAVEventListener != null) mAVEventListener.onWarning(warn);
            }

            // Errors are logged with the same call as every other event.
            @Override
            public void onError(int err) {
                LogUtils.d(TAG, " ~~~~~~ onError err=" + err);
                if (mAVEventListener != null) mAVEventListener.onError(err);
            }

            @Override
            public void onApiCallExecuted(String api, int error) {
                LogUtils.d(TAG, " ~~~~~~ onApiCallExecuted api=" + api + ", error=" + error);
                if (mAVEventListener != null) mAVEventListener.onApiCallExecuted(api, error);
            }

            @Override
            public void onCameraReady() {
                LogUtils.d(TAG, " ~~~~~~ onCameraReady");
                if (mAVEventListener != null) mAVEventListener.onCameraReady();
            }

            @Override
            public void onVideoStopped() {
                LogUtils.d(TAG, " ~~~~~~ onVideoStopped");
                if (mAVEventListener != null) mAVEventListener.onVideoStopped();
            }

            // delay and lost arrive as shorts and are passed on without conversion.
            @Override
            public void onAudioQuality(int uid, int quality, short delay, short lost) {
                LogUtils.d(TAG, " ~~~~~~ onAudioQuality uid=" + uid + ", quality=" + quality + ", delay=" + delay + ", lost=" + lost);
                if (mAVEventListener != null) mAVEventListener.onAudioQuality(uid, quality, delay, lost);
            }

            // The stats object is forwarded but not logged.
            @Override
            public void onLeaveChannel(RtcStats stats) {
                LogUtils.d(TAG, " ~~~~~~ onLeaveChannel");
                if (mAVEventListener != null) mAVEventListener.onLeaveChannel(stats);
            }

            @Override
            public void onRtcStats(RtcStats stats) {
                LogUtils.d(TAG, " ~~~~~~ onRtcStats");
                if (mAVEventListener != null) mAVEventListener.onRtcStats(stats);
            }

            // Only totalVolume is logged; the speakers array is passed on as received.
            @Override
            public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
                LogUtils.d(TAG, " ~~~~~~ onAudioVolumeIndication totalVolume=" + totalVolume);
                if (mAVEventListener != null) mAVEventListener.onAudioVolumeIndication(speakers, totalVolume);
            }

            @Override
            public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
                LogUtils.d(TAG, " ~~~~~~ onNetworkQuality uid=" + uid + ", txQuality=" + txQuality + ", rxQuality=" + rxQuality);
                if (mAVEventListener != null) mAVEventListener.onNetworkQuality(uid, txQuality, rxQuality);
            }

            @Override
            public void onLastmileQuality(int quality) {
                LogUtils.d(TAG, " ~~~~~~ onLastmileQuality quality=" + quality);
                if (mAVEventListener != null) mAVEventListener.onLastmileQuality(quality);
            }

            @Override
            public void onUserJoined(int uid, int elapsed) {
                LogUtils.d(TAG, " ~~~~~~ onUserJoined uid=" + uid + ", elapsed=" + elapsed);
                if (mAVEventListener != null) mAVEventListener.onUserJoined(uid, elapsed);
            }

            // reason is forwarded as the raw SDK code.
            @Override
            public void onUserOffline(int uid, int reason) {
                LogUtils.d(TAG, " ~~~~~~ onUserOffline uid=" + uid + ", reason=" + reason);
                if (mAVEventListener != null) mAVEventListener.onUserOffline(uid, reason);
            }

            @Override
            public void onUserMuteAudio(int uid, boolean muted) {
                LogUtils.d(TAG, " ~~~~~~ onUserMuteAudio uid=" + uid + ", muted=" + muted);
                if (mAVEventListener != null) mAVEventListener.onUserMuteAudio(uid, muted);
            }

            @Override
            public void onUserMuteVideo(int uid, boolean muted) {
                LogUtils.d(TAG, " ~~~~~~ onUserMuteVideo uid=" + uid + ", muted=" + muted);
                if (mAVEventListener != null) mAVEventListener.onUserMuteVideo(uid, muted);
            }

            @Override
            public void onUserEnableVideo(int uid, boolean enabled) {
                LogUtils.d(TAG, " ~~~~~~ onUserEnableVideo uid=" + uid + ", enabled=" + enabled);
                if (mAVEventListener != null) mAVEventListener.onUserEnableVideo(uid, enabled);
            }

            @Override
            public void onRemoteVideoStats(RemoteVideoStats stats) {
                LogUtils.d(TAG, " ~~~~~~ onRemoteVideoStats");
                if (mAVEventListener != null) mAVEventListener.onRemoteVideoStats(stats);
            }

            @Override
            public void onLocalVideoStats(LocalVideoStats stats) {
                LogUtils.d(TAG, " ~~~~~~ onLocalVideoStats");
                if (mAVEventListener != null) mAVEventListener.onLocalVideoStats(stats);
            }

            // Width, height and elapsed pass through unchanged, and this log line is the only
            // place they are formatted.
            @Override
            public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
                LogUtils.d(TAG, " ~~~~~~ onFirstRemoteVideoFrame uid=" + uid + ", width=" + width + ", height=" + height + ", elapsed=" + elapsed);
                if (mAVEventListener != null)
                    mAVEventListener.onFirstRemoteVideoFrame(uid, width, height, elapsed);
            }

            @Override
            public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
                LogUtils.d(TAG, " ~~~~~~ onFirstLocalVideoFrame width=" + width + ", height=" + height + ", elapsed=" + elapsed);
                if (mAVEventListener != null)
                    mAVEventListener.onFirstLocalVideoFrame(width, height, elapsed);
            }

            @Override
            public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
                LogUtils.d(TAG, " ~~~~~~ onFirstRemoteVideoDecoded uid=" + uid + ", width=" + width + ", height=" + height + ", elapsed=" + elapsed);
                if (mAVEventListener != null)
                    mAVEventListener.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }

            // rotation is logged and forwarded but not applied here.
            @Override
            public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
                LogUtils.d(TAG, " ~~~~~~ onVideoSizeChanged uid=" + uid + ", width=" + width + ", height=" + height + ", rotation=" + rotation);
                if (mAVEventListener != null)
                    mAVEventListener.onVideoSizeChanged(uid, width, height, rotation);
            }

            // Neither connection callback starts a rejoin here; the event only reaches the
            // listener.
            @Override
            public void onConnectionLost() {
                LogUtils.d(TAG, " ~~~~~~ onConnectionLost");
                if (mAVEventListener != null) mAVEventListener.onConnectionLost();
            }

            @Override
            public void onConnectionInterrupted() {
                LogUtils.d(TAG, " ~~~~~~ onConnectionInterrupted");
                if (mAVEventListener != null) mAVEventListener.onConnectionInterrupted();
            }

            // The status is forwarded but not logged.
            @Override
            public void onRefreshRecordingServiceStatus(int status) {
                LogUtils.d(TAG, " ~~~~~~ onRefreshRecordingServiceStatus");
                if (mAVEventListener != null)
                    mAVEventListener.onRefreshRecordingServiceStatus(status);
            }

            // The payload bytes are not logged; the array is passed on as received.
            @Override
            public void onStreamMessage(int uid, int streamId, byte[] data) {
                LogUtils.d(TAG, " ~~~~~~ onStreamMessage");
                if (mAVEventListener != null) mAVEventListener.onStreamMessage(uid, streamId, data);
            }

            @Override
            public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
                LogUtils.d(TAG, " ~~~~~~ onStreamMessageError");
                if (mAVEventListener != null)
                    mAVEventListener.onStreamMessageError(uid, streamId, error, missed, cached);
            }

            @Override
            public void onMediaEngineLoadSuccess() {
                LogUtils.d(TAG, " ~~~~~~ onMediaEngineLoadSuccess");
                if (mAVEventListener != null) mAVEventListener.onMediaEngineLoadSuccess();
            }

            @Override
            public void onMediaEngineStartCallSuccess() {
                LogUtils.d(TAG, " ~~~~~~ onMediaEngineStartCallSuccess");
                if (mAVEventListener != null) mAVEventListener.onMediaEngineStartCallSuccess();
            }

            @Override
            public void onAudioMixingFinished() {
                LogUtils.d(TAG, " ~~~~~~ onAudioMixingFinished");
                if (mAVEventListener != null) mAVEventListener.onAudioMixingFinished();
            }

            // Nothing here renews the key; the event only reaches the listener.
            @Override
            public void onRequestChannelKey() {
                LogUtils.d(TAG, " ~~~~~~ onRequestChannelKey");
                if (mAVEventListener != null) mAVEventListener.onRequestChannelKey();
            }

            @Override
            public void onAudioRouteChanged(int routing) {
                LogUtils.d(TAG, " ~~~~~~ onAudioRouteChanged");
                if (mAVEventListener != null) mAVEventListener.onAudioRouteChanged(routing);
            }
        };
        // The result is checked for null below. A null engine makes every later engine-backed call
        // return 1.
        mRtcEngine = RtcEngine.create(context, appId, mRtcEventHandler);

        if (mRtcEngine != null) {
            // getSdkVersion is static, so the null check only decides whether the version gets
            // logged.
            String sdkVersion = RtcEngine.getSdkVersion();
            LogUtils.d(TAG, " ~~~~~~agora sdkVersion=" + sdkVersion);
        }
        // enableYuvE and disableYuvE check only this reference, not the engine.
        yuvEnhancer = new AgoraYuvEnhancer(context);

    }


    @Override
    public void setAvEventListener(AVEventListener listener) {
        this.mAVEventListener = listener;
    }

    @Override
    public SurfaceView createRendererView(Context context) {
        // This is a static SDK call, so it does not depend on mRtcEngine and works even after
        // doDestroy has cleared it.
        return RtcEngine.CreateRendererView(context);
    }

    @Override
    public void setupVideoProfile(int preset, boolean swapWhh) {
        if (mRtcEngine != null) {
            mRtcEngine.enableVideo();
            mRtcEngine.setVideoProfile(preset, swapWhh);
        }
    }

    @Override
    public int muteLocalVideoStream(boolean mute) {
        if (mRtcEngine != null) {
            return mRtcEngine.muteLocalVideoStream(mute);
        }
        // A missing engine always yields 1, whatever the method. The same rule holds in each
        // engine-backed method below.
        return 1;
    }

    @Override
    public int setupLocalVideo(AVVideoCanvas canvas) {
        if (mRtcEngine != null) {
            // The AVVideoCanvas goes straight to the engine because it is a VideoCanvas subclass.
            return mRtcEngine.setupLocalVideo(canvas);
        }
        return 1;
    }

    @Override
    public int setupRemoteVideo(AVVideoCanvas canvas) {
        if (mRtcEngine != null) {
            return mRtcEngine.setupRemoteVideo(canvas);
        }
        return 1;
    }

    @Override
    public int switchCamera() {
        if (mRtcEngine != null) {
            return mRtcEngine.switchCamera();
        }
        return 1;
    }

    @Override
    public int joinChannel(String token, String channel, String info, int uid) {
        if (mRtcEngine != null) {
            return mRtcEngine.joinChannel(token, channel, info, uid);
        }
        return 1;
    }

    @Override
    public int leaveChannel() {
        if (mRtcEngine != null) {
            return mRtcEngine.leaveChannel();
        }
        return 1;
    }

    @Override
    public int enableVideo() {
        if (mRtcEngine != null) {
            return mRtcEngine.enableVideo();
        }
        return 1;
    }

    @Override
    public int disableVideo() {
        if (mRtcEngine != null) {
            return mRtcEngine.disableVideo();
        }
        return 1;
    }

    @Override
    public int enableLocalVideo(boolean enable) {
        if (mRtcEngine != null) {
            return mRtcEngine.enableLocalVideo(enable);
        }
        return 1;
    }

    @Override
    public int startPreview() {
        if (mRtcEngine != null) {
            return mRtcEngine.startPreview();
        }
        return 1;
    }

    @Override
    public int stopPreview() {
        if (mRtcEngine != null) {
            return mRtcEngine.stopPreview();
        }
        return 1;
    }

    @Override
    public int enableAudio() {
        if (mRtcEngine != null) {
            return mRtcEngine.enableAudio();
        }
        return 1;
    }

    @Override
    public int disableAudio() {
        if (mRtcEngine != null) {
            return mRtcEngine.disableAudio();
        }
        return 1;
    }

    @Override
    public int enableYuvE() {
        if (yuvEnhancer != null) {
            return yuvEnhancer.StartPreProcess();
        }
        return 1;
    }

    @Override
    public int disableYuvE() {
        if (yuvEnhancer != null) {
            return yuvEnhancer.StopPreProcess();
        }
        return 1;
    }

    @Override
    public int muteLocalAudioStream(boolean mute) {
        if (mRtcEngine != null) {
            return mRtcEngine.muteLocalAudioStream(mute);
        }
        return 1;
    }

    /**
     * AVManager.destroy calls this under its class lock. The fields are nulled first, so later
     * calls on a held reference return 1 instead of reaching the engine. RtcEngine.destroy is
     * static and releases the SDK engine even though the local reference is gone. No
     * StopPreProcess call is made here; only disableYuvE stops pre-processing.
     */
    public void doDestroy() {
        mRtcEventHandler = null;
        mAVEventListener = null;
        yuvEnhancer = null;
        mRtcEngine = null;
        RtcEngine.destroy();
    }
}
