/*
 * Wraps a media engine singleton and gives subclasses a base for joining and leaving channels.
 * start() sets up the NgnApplication context and engine; only when the engine was not already
 * reporting e() true does it fetch the session and register one broadcast receiver. That receiver
 * sends invite, media-plugin, registration, connectivity and headset-plug intents to abstract
 * handlers. setConfig, changeVideoSize and applyTransport write keys through a configurator taken
 * from engine.g(), call c(), and set process-wide MediaSessionMgr defaults. They take effect only
 * after start() has set engine and engine.e() returns true. mediaListener passes YUV frames on to
 * the registered listener.
 */
package com.norrofen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.norrofen.engine.NorroFenEngineListener;
import com.norrofen.engine.NorroFenMediaType;
import com.norrofen.model.NorroFenConfig;
import com.norrofen.utils.LogU;
import com.norrofen.utils.SoundUtils;

import org.fenvavia.ngn.NgnApplication;
import org.fenvavia.ngn.events.NgnInviteEventArgs;
import org.fenvavia.ngn.events.NgnMediaPluginEventArgs;
import org.fenvavia.ngn.events.NgnRegistrationEventArgs;
import org.fenvavia.ngn.media.k;
import org.fenvavia.ngn.services.b;
import org.fenvavia.ngn.services.g;
import org.fenvavia.tinyWRAP.MediaSessionMgr;
import org.fenvavia.tinyWRAP.tdav_codec_id_t;
import org.fenvavia.tinyWRAP.tmedia_pref_video_size_t;

public abstract class RtcEngineBase {

    private static final String TAG = "NorroFen";
    public static final String VERSION = "1.0.3";
    public static final String BUILD_CODE = "1409";
    public static final int DEFAULT_COUNT = 10;
    /**
     * Order is significant: entry i stands for size type i (NorroFenConfig.NorroFenVideoSizeType_*),
     * so type 0 is SQCIF and type 16 is 720x1280. Inserting or reordering entries shifts every size
     * type and the bandwidth defaults keyed on them.
     */
    private static final VideoSizeOption[] VIDEO_SIZE_OPTIONS = {
            new VideoSizeOption("SQCIF (128 x 98)", tmedia_pref_video_size_t.tmedia_pref_video_size_sqcif),
            new VideoSizeOption("QCIF (176 x 144)", tmedia_pref_video_size_t.tmedia_pref_video_size_qcif),
            new VideoSizeOption("QVGA (320 x 240)", tmedia_pref_video_size_t.tmedia_pref_video_size_qvga),
            new VideoSizeOption("CIF (352 x 288)", tmedia_pref_video_size_t.tmedia_pref_video_size_cif),
            new VideoSizeOption("HVGA (480 x 320)", tmedia_pref_video_size_t.tmedia_pref_video_size_hvga),
            new VideoSizeOption("VGA (640 x 480)", tmedia_pref_video_size_t.tmedia_pref_video_size_vga),
            new VideoSizeOption("4CIF (704 x 576)", tmedia_pref_video_size_t.tmedia_pref_video_size_4cif),
            new VideoSizeOption("SVGA (800 x 600)", tmedia_pref_video_size_t.tmedia_pref_video_size_svga),
            new VideoSizeOption("480P (852 x 480)", tmedia_pref_video_size_t.tmedia_pref_video_size_480p),
            new VideoSizeOption("720P (1280 x 720)", tmedia_pref_video_size_t.tmedia_pref_video_size_720p),
            new VideoSizeOption("16CIF (1408 x 1152)", tmedia_pref_video_size_t.tmedia_pref_video_size_16cif),
            new VideoSizeOption("1080P (1920 x 1080)", tmedia_pref_video_size_t.tmedia_pref_video_size_1080p),
            new VideoSizeOption("320x320", tmedia_pref_video_size_t.tmedia_pref_video_size_320x320),
            new VideoSizeOption("360x640", tmedia_pref_video_size_t.tmedia_pref_video_size_360x640),
            new VideoSizeOption("480x852", tmedia_pref_video_size_t.tmedia_pref_video_size_480x852),
            new VideoSizeOption("544x960", tmedia_pref_video_size_t.tmedia_pref_video_size_544x960),
            new VideoSizeOption("720x1280", tmedia_pref_video_size_t.tmedia_pref_video_size_720x1280)
    };

    /**
     * May be null; both frame callbacks in mediaListener check it before each call, so frames
     * arriving before setNorroFenListener are dropped.
     */
    protected NorroFenEngineListener listener;
    /**
     * Holds the last non-null config given to setConfig; changeVideoSize writes the new size type
     * back into it, and applyTransport reads its transport from it.
     */
    protected NorroFenConfig config;
    /**
     * This class never assigns these four flags; isJoined exposes joined as is.
     */
    protected boolean joined;
    protected boolean audioMuted;
    protected boolean videoMuted;
    protected boolean micMuted;
    /**
     * Assigned from engine.m() only when start() performs a fresh c() that returns true; stop()
     * sets it to null.
     */
    protected g session;
    protected NorroFenMediaType mediaType;
    protected int videoWidth;
    protected int videoHeight;
    protected String channelName;
    /**
     * Holds the result of the last start(); stop() sets it to false without waiting for the
     * engine's d() result.
     */
    private boolean started;
    /**
     * Refetched from engine.g() at the start of every settings method, so the cached value is
     * never relied on between calls; stop() nulls it.
     */
    private b configurator;
    /**
     * Set only in start() and never cleared, so after stop() the settings methods still reach it
     * and rely on engine.e() to decide whether to act.
     */
    private org.fenvavia.ngn.a_2 engine;

    /**
     * a(...) delivers remote frames and b(...) local frames; the byte array, width and height go
     * to the listener unchanged.
     */
    protected k mediaListener = new k() {
        @Override
        public void a(byte[] data, int width, int height) {
            if (listener != null) {
                listener.norroFenEngineRemoteViewUpdateWithYUVFrame(data, width, height);
            }
        }

        @Override
        public void b(byte[] data, int width, int height) {
            if (listener != null) {
                listener.norroFenEngineLocalViewUpdateWithYUVFrame(data, width, height);
            }
        }
    };
    /**
     * Null until registerReceivers runs and again after unregisterReceivers.
     */
    private BroadcastReceiver receiver;

    public abstract void joinChannel(String channelName, NorroFenMediaType mediaType);

    public abstract void setMute(boolean mute);

    public abstract void setAudioMute(boolean mute);

    public abstract void setVideoMute(boolean mute);

    public abstract void leaveChannel();

    public NorroFenMediaType getMediaType() {
        return mediaType;
    }

    public boolean isJoined() {
        return joined;
    }

    /**
     * A null config is logged and ignored, keeping the previous one. If engine is null or e() is
     * false, the config is stored but nothing is pushed to the engine, so the call must be
     * repeated after start() for the settings to apply.
     */
    public void setConfig(NorroFenConfig config) {
        if (config == null) {
            LogU.e(TAG, "config is null");
            return;
        }
        this.config = config;
        if (engine != null && engine.e()) {
            configurator = engine.g();
            //设置参数
            configurator.a(org.fenvavia.ngn.a.b.B, config.getHost());
            configurator.a(org.fenvavia.ngn.a.b.C, config.getPort());
            configurator.a(org.fenvavia.ngn.a.b.v, config.getRealm());
            configurator.a(org.fenvavia.ngn.a.b.s, config.getUid());
            configurator.a(org.fenvavia.ngn.a.b.r, config.getPublicUid());
            configurator.a(org.fenvavia.ngn.a.b.t, config.getPassword());
            configurator.a(org.fenvavia.ngn.a.b.D, false);
            configurator.a(org.fenvavia.ngn.a.b.w, true);
            configurator.a(org.fenvavia.ngn.a.b.x, true);
            // The two codec ids are ORed into one int, e.g. ids 1 and 2 would give 3, and that
            // single mask is written under key aa.
            int codecs = tdav_codec_id_t.tdav_codec_id_opus.swigValue() |
                    tdav_codec_id_t.tdav_codec_id_h264_bp.swigValue();
            configurator.a(org.fenvavia.ngn.a.b.aa, codecs);
            // The size type is 0-based and must lie in 0..16, or this index throws
            // ArrayIndexOutOfBoundsException.
            configurator.a(org.fenvavia.ngn.a.b.Y, VIDEO_SIZE_OPTIONS[this.config.getVideoSizeType()].size.toString());
            // The same size is also set as the MediaSessionMgr default, separately from the string
            // form stored under key Y.
            MediaSessionMgr.defaultsSetPrefVideoSize(VIDEO_SIZE_OPTIONS[this.config.getVideoSizeType()].size);
            configurator.a(org.fenvavia.ngn.a.b.Z, false);
            int videoBitRate = config.getVideoBitRate();
            if (videoBitRate > 0) {
                // Integer division by 1024, e.g. 512000 gives 500, while any value from 1 to 1023
                // gives 0.
                MediaSessionMgr.defaultsSetBandwidthVideoUploadMax(videoBitRate / 1024);
            } else {
                // Default upload caps per size type, e.g. type 2 (QVGA) 300, type 5 (VGA) 600,
                // type 16 (720x1280) 1000. Every other type, including 320x320 at type 12, gets 500.
                switch (config.getVideoSizeType()) {
                    case 2:
                        MediaSessionMgr.defaultsSetBandwidthVideoUploadMax(300);
                        break;
                    case 5:
                        MediaSessionMgr.defaultsSetBandwidthVideoUploadMax(600);
                        break;
                    case 12:
                        MediaSessionMgr.defaultsSetBandwidthVideoUploadMax(500);
                        break;
                    case 13:
                        MediaSessionMgr.defaultsSetBandwidthVideoUploadMax(600);
                        break;
                    case 14:
                        MediaSessionMgr.defaultsSetBandwidthVideoUploadMax(800);
                        break;
                    case 15:
                        MediaSessionMgr.defaultsSetBandwidthVideoUploadMax(900);
                        break;
                    case 16:
                        MediaSessionMgr.defaultsSetBandwidthVideoUploadMax(1000);
                        break;
                    default:
                        MediaSessionMgr.defaultsSetBandwidthVideoUploadMax(500);
                        break;
                }
            }
            // c() runs once after every key above is written; the frame-rate default below is set
            // through MediaSessionMgr whatever c() returns.
            configurator.c();
            MediaSessionMgr.defaultsSetVideoFps(config.getVideFps());
        } else {
            LogU.e(TAG, "ngnEngine is null or ngnEngine is not started");
        }

    }

    /**
     * NgnApplication.a(context) runs before the engine singleton is fetched. If engine.e() is
     * already true, started becomes true and the method returns without fetching the session or
     * registering receivers. Otherwise c() decides the result, and receivers are registered even
     * when c() returns false.
     */
    public boolean start(Context context) {
        NgnApplication.a(context);
        engine = org.fenvavia.ngn.a_2.b();
        started = engine.e();
        if (!started) {
            started = engine.c();
            LogU.i(TAG, "start=" + started);
            if (started) {
                session = engine.m();
            }
            registerReceivers();
        }
        return started;
    }

    /**
     * Clears the local references before calling d() on the singleton from a_2.b() rather than on
     * the engine field; it neither unregisters the receiver nor clears engine.
     */
    public boolean stop() {
        started = false;
        configurator = null;
        session = null;
        boolean stopped = org.fenvavia.ngn.a_2.b().d();
        LogU.i(TAG, "stop=" + stopped);
        return stopped;
    }

    public void setNorroFenListener(NorroFenEngineListener listener) {
        this.listener = listener;
    }

    /**
     * Needs engine set, engine.e() true and a non-null config. The new type is written into config
     * before c() runs, so config keeps it even when the commit fails. sizeType must lie in 0..16
     * for the array lookups.
     */
    public void changeVideoSize(int sizeType) {
        if (engine != null && engine.e() && this.config != null) {
            if (this.config != null) {
                this.config.setVideoSizeType(sizeType);
            }
            configurator = engine.g();
            configurator.a(org.fenvavia.ngn.a.b.Y, VIDEO_SIZE_OPTIONS[sizeType].size.toString());
            // The MediaSessionMgr size and bandwidth defaults change only after c() returns true;
            // on failure they keep their earlier values.
            if (!configurator.c()) {
                Log.e(TAG, "Failed to commit() configuration");
            } else {
                MediaSessionMgr.defaultsSetPrefVideoSize(VIDEO_SIZE_OPTIONS[sizeType].size);

                int videoBitRate = config.getVideoBitRate();
                if (videoBitRate > 0) {
                    MediaSessionMgr.defaultsSetBandwidthVideoUploadMax(videoBitRate / 1024);
                } else {
                    // config's size type now equals sizeType, so this table matches setConfig's
                    // for the same type, e.g. sizeType 14 with no bit rate sets 800.
                    switch (config.getVideoSizeType()) {
                        case 2:
                            MediaSessionMgr.defaultsSetBandwidthVideoUploadMax(300);
                            break;
                        case 5:
                            MediaSessionMgr.defaultsSetBandwidthVideoUploadMax(600);
                            break;
                        case 12:
                            MediaSessionMgr.defaultsSetBandwidthVideoUploadMax(500);
                            break;
                        case 13:
                            MediaSessionMgr.defaultsSetBandwidthVideoUploadMax(600);
                            break;
                        case 14:
                            MediaSessionMgr.defaultsSetBandwidthVideoUploadMax(800);
                            break;
                        case 15:
                            MediaSessionMgr.defaultsSetBandwidthVideoUploadMax(900);
                            break;
                        case 16:
                            MediaSessionMgr.defaultsSetBandwidthVideoUploadMax(1000);
                            break;
                        default:
                            MediaSessionMgr.defaultsSetBandwidthVideoUploadMax(500);
                            break;
                    }
                }
            }

        } else {
            LogU.e(TAG, "ngnEngine is null or ngnEngine is not started or mConfig is null");
        }
    }

    /**
     * The receiver is registered on the context returned by NgnApplication.a(). Each action
     * matches at most one branch, so every intent reaches a single handler.
     */
    protected void registerReceivers() {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (NgnInviteEventArgs.b.equals(action)) {
                    onInviteEvent(intent);
                } else if (NgnMediaPluginEventArgs.b.equals(action)) {
                    onMediaPluginEvent(intent);
                } else if (NgnRegistrationEventArgs.b.equals(action)) {
                    onRegistrationEvent(intent);
                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    onConnectivityChange(intent);
                } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                    onHeadsetPlug(intent);
                }
            }
        };
        // The filter lists exactly the five actions that onReceive dispatches, so no intent
        // reaches onReceive without a handler.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NgnInviteEventArgs.b);
        intentFilter.addAction(NgnMediaPluginEventArgs.b);
        intentFilter.addAction(NgnRegistrationEventArgs.b);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        NgnApplication.a().registerReceiver(receiver, intentFilter);
    }

    /**
     * Safe to call repeatedly: the null check and the reset make every call after the first a
     * no-op until registerReceivers runs again.
     */
    protected void unregisterReceivers() {
        if (this.receiver != null) {
            NgnApplication.a().unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }

    /**
     * Returns null when the system service is unavailable or no network is active; callers treat
     * null as not connected.
     */
    protected NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager)
                NgnApplication.b().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null && manager.getActiveNetworkInfo() != null) {
            return manager.getActiveNetworkInfo();
        } else {
            return null;
        }
    }

    protected abstract void doJoin(String channelName, NorroFenMediaType type, boolean isAudioOnly);

    /**
     * These handlers are called from the receiver's onReceive, which Android runs on the main
     * thread for receivers registered without a Handler.
     */
    protected abstract void onHeadsetPlug(Intent intent);

    protected abstract void onConnectivityChange(Intent intent);

    protected abstract void onMediaPluginEvent(Intent intent);

    protected abstract void onRegistrationEvent(Intent intent);

    protected abstract void onInviteEvent(Intent intent);

    /**
     * Returns false when no network is active; otherwise the result is the active network's
     * isConnected().
     */
    protected boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null ? info.isConnected() : false;
    }

    /**
     * True only when the active network's type is TYPE_WIFI; with no active network it returns
     * false, which makes applyTransport pick tcp in auto mode.
     */
    protected boolean isWifiNetwork() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null ? ConnectivityManager.TYPE_WIFI == info.getType() : false;
    }

    /**
     * This and the next three methods each call SoundUtils.getInstance with the NgnApplication.b()
     * context and delegate to it, holding no state here.
     */
    public boolean isMusicMute() {
        return SoundUtils.getInstance(NgnApplication.b()).isMusicMute();
    }

    public void setMusicMute(boolean muted) {
        SoundUtils.getInstance(NgnApplication.b()).setMusicMute(muted);
    }

    public void startPlayMusicWithRes(int res) {
        SoundUtils.getInstance(NgnApplication.b()).play(res);
    }

    public void stopPlayMusic() {
        SoundUtils.getInstance(NgnApplication.b()).end();
    }

    /**
     * Needs a config and an engine whose e() is true. "auto" is resolved at call time: Wi-Fi gives
     * udp, and any other network or no network gives tcp. Any other value, including null, is
     * written under key E verbatim.
     */
    protected void applyTransport() {
        String transport;
        if (config == null) {
            LogU.e(TAG, "config is null");
            return;
        }
        if (engine != null && engine.e()) {
            configurator = engine.g();

            if ("auto".equals(config.getTransport())) {
                if (isWifiNetwork()) {
                    transport = "udp";
                } else {
                    transport = "tcp";
                }
            } else {
                transport = config.getTransport();
            }
            LogU.i(TAG, "transport is" + transport);

            configurator.a(org.fenvavia.ngn.a.b.E, transport);
            configurator.c();
        } else {
            LogU.e(TAG, "ngnEngine is null or ngnEngine is not started");
        }

    }

    /**
     * Calls the static LogU switch, so it affects logging outside this instance as well.
     */
    public void setDebug(boolean debug) {
        LogU.setDebug(debug);
    }

    /**
     * Pairs a display label with an engine size value; toString returns the label, so an option
     * prints as, for example, "VGA (640 x 480)".
     */
    private static class VideoSizeOption {
        private final tmedia_pref_video_size_t size;
        private final String label;

        private VideoSizeOption(String label, tmedia_pref_video_size_t size) {
            this.size = size;
            this.label = label;
        }

        /**
         * Linear search with identity comparison. For example, the 720p value returns 9. A value
         * not in the table returns 0, the same as SQCIF, so a miss cannot be told apart from
         * SQCIF.
         */
        static int indexOf(tmedia_pref_video_size_t size) {
            for (int i = 0; i < VIDEO_SIZE_OPTIONS.length; i++) {
                if (size == VIDEO_SIZE_OPTIONS[i].size) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public boolean equals(Object object) {
            // Two options are equal when their size values are equal, whatever their labels.
            return size.equals(((VideoSizeOption) object).size);
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
