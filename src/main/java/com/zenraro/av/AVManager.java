/*
 * Holds one process-wide AVManagerImpl behind static synchronized accessors, and declares the
 * audio and video operations that callers use. init stores the context and app id, and builds the
 * instance only if none exists. getInstance rebuilds the instance from those stored values after a
 * destroy, or throws when init was never given a non-empty id. destroy tears the instance down and
 * clears it, but keeps the stored context and id.
 */
package com.zenraro.av;

import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceView;

public abstract class AVManager {
    private static AVManagerImpl instance = null;
    private static Context mContext = null;
    private static String mAppId = "";

    /**
     * A second call while an instance exists is ignored, and so are its new context and id.
     */
    public static synchronized void init(Context appContext, String appId) {
        if (instance == null) {
            mContext = appContext;
            mAppId = appId;
            instance = new AVManagerImpl(appContext, appId);
        }
    }

    public static synchronized AVManager getInstance() {
        if (instance == null) {
            if (mContext != null && !TextUtils.isEmpty(mAppId)) {
                instance = new AVManagerImpl(mContext, mAppId);
            } else {
                throw new NullPointerException("pls init AVManager at first");
            }
        }
        return instance;
    }

    /**
     * Once the instance is cleared, repeated calls do nothing until getInstance or init builds a
     * new one.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.doDestroy();
            instance = null;
        }
    }

    public abstract void setAvEventListener(AVEventListener listener);

    public abstract SurfaceView createRendererView(Context context);

    /**
     * In AVManagerImpl this also enables video before it applies the profile.
     */
    public abstract void setupVideoProfile(int profile, boolean swapWidthAndHeight);

    /**
     * The int results are the engine's return codes, and AVManagerImpl returns 1 when it holds no
     * engine or enhancer.
     */
    public abstract int muteLocalVideoStream(boolean mute);

    public abstract int setupLocalVideo(AVVideoCanvas local);

    public abstract int setupRemoteVideo(AVVideoCanvas remote);

    public abstract int switchCamera();

    public abstract int joinChannel(String token, String channel, String info, int uid);

    public abstract int leaveChannel();

    public abstract int enableVideo();

    public abstract int disableVideo();

    public abstract int enableLocalVideo(boolean enable);

    public abstract int startPreview();

    public abstract int stopPreview();

    public abstract int enableAudio();

    public abstract int disableAudio();

    public abstract int muteLocalAudioStream(boolean mute);

    public abstract int enableYuvE();

    public abstract int disableYuvE();
}
