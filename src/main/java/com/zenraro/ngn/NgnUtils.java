/*
 * Process-wide singleton for SIP video calling. register lazily starts a background HandlerThread
 * and posts a REGISTER message, which handleMessage receives on that thread. videoCall and
 * endVideoCall read and reset the shared callActionState. uidToSip and sipToUid convert between
 * user IDs and "sip:uid@realm" addresses. endCallListener unregisters any held broadcast receivers
 * from the application context.
 */
package com.zenraro.ngn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.zenraro.DamiTVAPP;
import com.zenraro.model.FsConfigInfo;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.StringUtils;

import java.util.TimerTask;

import org.fenvavia.tinyWRAP.tmedia_pref_video_size_t;

public class NgnUtils implements Handler.Callback {

    /**
     * Log tag for the audio and video call path, used by videoCall and onMediaPluginAction.
     */
    public static final String TAG_AV = "NgnAV";

    /**
     * Message code that register posts to mAsyncHandler and that handleMessage matches.
     */
    private static final int REGISTER = 40;

    /**
     * Static guard: while it is true, every call to register(SipConfig, boolean), including one
     * made through reLogin, returns at once.
     */
    public static boolean isRegisterAction = false;

    private final String TAG = "NgnUtils-NgnSipService";

    /**
     * Built once on ngnHandlerThread's looper with this class as its callback, so REGISTER
     * messages are handled off the caller's thread.
     */
    private Handler mAsyncHandler;
    private SipConfig mConfig;
    public static NgnUtils instance;

    private HandlerThread ngnHandlerThread = null;
    private IInCallListener mListener;
    private HeadsetReceiver receiver;

    private BroadcastReceiver mBroadcastReceiver;
    private FsConfigInfo mFsConfigInfo;
    private boolean isConnected;
    private int mCountBlankPacket;
    private long curSessionId;

    private int mLastRotation;

    /**
     * Counts runs up to 3. For example, runs one to three raise the counter from 0 to 3, and the
     * fourth run cancels the task and resets it to 0. A cancelled TimerTask cannot be scheduled on
     * a Timer again.
     */
    private final TimerTask mTimerTaskBlankPacket = new TimerTask() {
        @Override
        public void run() {
            Log.d(TAG, "Resending Blank Packet " + String.valueOf(mCountBlankPacket));
            if (mCountBlankPacket < 3) {
                mCountBlankPacket++;
            } else {
                cancel();
                mCountBlankPacket = 0;
            }
        }
    };

    /**
     * Starts at NONE and is reset to NONE by endVideoCall; videoCall checks it for INCOMING.
     */
    private CallActionState callActionState = CallActionState.NONE;

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private NgnUtils() {
    }

    /**
     * Double-checked locking on the class object, so only the first caller creates the instance.
     */
    public static NgnUtils getInstance() {
        if (instance == null) {
            synchronized (NgnUtils.class) {
                if (instance == null) {
                    instance = new NgnUtils();
                }
            }
        }
        return instance;
    }

    public void setConfig(FsConfigInfo configInfo) {
    }

    /**
     * Stores the config and queues one REGISTER message. The isReconnect flag is not read here.
     */
    public void register(SipConfig config, boolean isReconnect) {
        LogUtils.d("~~~~~ NgnUtils register method");
        if (isRegisterAction) {
            LogUtils.d("~~~~~ abandon! has been do register... ");
            return;
        }

        // The thread and handler are created on the first call only and then reused.
        if (ngnHandlerThread == null) {
            ngnHandlerThread = new HandlerThread("NGN_HANDLER_THREAD");
            ngnHandlerThread.start();
        }
        if (mAsyncHandler == null) {
            mAsyncHandler = new Handler(ngnHandlerThread.getLooper(), this);
        }
        this.mConfig = config;
        //do register
        mAsyncHandler.removeMessages(REGISTER);
        mAsyncHandler.sendEmptyMessage(REGISTER);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case REGISTER:
                break;
        }
        return false;
    }

    /**
     * Logs when the config is null and returns false for every input.
     */
    private boolean register(SipConfig config) {
        if (config == null) {
            LogUtils.d("~~~~~~~~ NgnUtils register method SipConfig is null");
        }
        return false;
    }

    /**
     * 拨打视频通话
     *
     * @param remoteUri 对方地址 用uidToSip(String uid)把uid转换 参数
     */
    public boolean videoCall(String remoteUri) {
        LogUtils.d(TAG_AV, " ");
        LogUtils.d(TAG_AV, " ");
        LogUtils.d(TAG_AV, " ");
        LogUtils.d(TAG_AV, " ");

        if(callActionState == CallActionState.INCOMING) {
            LogUtils.d(TAG_AV, "~~~~~~~ 拨打电话请求取消，已经收到别人的来电请求");
            LogUtils.d(TAG_AV, " ");
            LogUtils.d(TAG_AV, " ");
        }
        return true;
    }

    /**
     * 是否注册
     */
    public boolean isRegister() {
        // Reports true unconditionally.
        return true;
    }

    /**
     * 重新登录
     */
    public void reLogin() {
        // Re-submits the stored config through the public overload with isReconnect true, so the
        // isRegisterAction guard still applies.
        register(mConfig, true);
    }

    /**
     * Video size choices ordered from smallest to largest; an entry's index here is what
     * getSpinnerIndex returns, and toString supplies its label.
     */
    private static final ScreenQoSVsize sSpinnerVsizeItems[] = new ScreenQoSVsize[]{
            new ScreenQoSVsize("SQCIF (128 x 98)",
                    tmedia_pref_video_size_t.tmedia_pref_video_size_sqcif),
            new ScreenQoSVsize("QCIF (176 x 144)",
                    tmedia_pref_video_size_t.tmedia_pref_video_size_qcif),
            new ScreenQoSVsize("QVGA (320 x 240)",
                    tmedia_pref_video_size_t.tmedia_pref_video_size_qvga),
            new ScreenQoSVsize("CIF (352 x 288)",
                    tmedia_pref_video_size_t.tmedia_pref_video_size_cif),
            new ScreenQoSVsize("HVGA (480 x 320)",
                    tmedia_pref_video_size_t.tmedia_pref_video_size_hvga),
            new ScreenQoSVsize("VGA (640 x 480)",
                    tmedia_pref_video_size_t.tmedia_pref_video_size_vga),
            new ScreenQoSVsize("4CIF (704 x 576)",
                    tmedia_pref_video_size_t.tmedia_pref_video_size_4cif),
            new ScreenQoSVsize("SVGA (800 x 600)",
                    tmedia_pref_video_size_t.tmedia_pref_video_size_svga),
            new ScreenQoSVsize("720P (1280 x 720)",
                    tmedia_pref_video_size_t.tmedia_pref_video_size_720p),
            new ScreenQoSVsize("16CIF (1408 x 1152)",
                    tmedia_pref_video_size_t.tmedia_pref_video_size_16cif),
            new ScreenQoSVsize("1080P (1920 x 1080)",
                    tmedia_pref_video_size_t.tmedia_pref_video_size_1080p),
    };

    /**
     * Pairs a display label with a tinyWRAP video size value.
     */
    private static class ScreenQoSVsize {
        private final tmedia_pref_video_size_t mValue;
        private final String mDescription;

        private ScreenQoSVsize(String description, tmedia_pref_video_size_t vsize) {
            mValue = vsize;
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }

        /**
         * Two entries are equal when their size values match, whatever their labels.
         */
        @Override
        public boolean equals(Object o) {
            return mValue.equals(((ScreenQoSVsize) o).mValue);
        }

        /**
         * Linear search by reference over sSpinnerVsizeItems. For example, the vga value returns
         * 5; a value not in the table falls back to 0, the SQCIF entry.
         */
        static int getSpinnerIndex(tmedia_pref_video_size_t value) {
            for (int i = 0; i < sSpinnerVsizeItems.length; ++i) {
                if (value == sSpinnerVsizeItems[i].mValue) {
                    return i;
                }
            }
            return 0;
        }
    }

    /**
     * 开始视频通话监听
     */
    public void startCallListener(IInCallListener listener) {
        // Keeps the listener in mListener, replacing any earlier one.
        mListener = listener;

        if (mBroadcastReceiver == null) {
            new IntentFilter();
        }
    }

    private void OnInviteEventAction(Intent intent) {
    }

    private void onMediaPluginAction(Intent intent) {
        Log.d(TAG_AV, " ");
    }

    private void applyCamRotation(int rotation) {
    }

    private void cancelBlankPacket() {
    }

    /**
     * Resets connection and call state so that a later videoCall sees NONE rather than INCOMING.
     */
    public void endVideoCall() {
        cancelBlankPacket();
        isConnected = false;
        callActionState = CallActionState.NONE;
    }

    /**
     * Each receiver is set to null after it is unregistered, so a second call skips it. This
     * matters because unregisterReceiver throws IllegalArgumentException for a receiver that is
     * not registered.
     */
    public void endCallListener() {
        if (mBroadcastReceiver != null) {
            DamiTVAPP.getInstance().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        if (receiver != null) {
            DamiTVAPP.getInstance().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void unRegister() {
    }


    //不同app用户ID组合成不重复的sip地址
    public String uidToSip(String uid) {
        // Returns "" when the uid is empty or no FsConfigInfo is held. Otherwise, uid "1001" with
        // realm R gives "sip:1001@R".
        if (StringUtils.isEmpty(uid) || mFsConfigInfo == null) {
            return "";
        }
        return "sip:" + uid + "@" + mFsConfigInfo.getRealm();
    }

    public String sipToUid(String sip) {
        if (StringUtils.isEmpty(sip))
            return "";

        // Takes the text between the first ':' and the first '@', so "sip:1001@R" gives "1001".
        // Without a ':', it starts at index 0. The input must contain '@' after that point.
        return sip.substring(sip.indexOf(":") + 1, sip.indexOf("@"));
    }


    /**
     * NONE when idle, INCOMING when another party's call request has arrived, and CALLOUT for an
     * outgoing call.
     */
    public enum CallActionState {
        NONE,
        INCOMING,
        CALLOUT
    }

    /**
     * For a headset plug broadcast it reads the "state" extra, defaulting to 0; other actions
     * match no case.
     */
    public class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_HEADSET_PLUG:
                    int state = intent.getIntExtra("state", 0);
                    break;
            }
        }
    }
}
