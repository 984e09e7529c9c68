// Stand-in for the Agora video SDK (not served in this form): the engine. Channels live in this
// process: engines that join the same channel name see each other join, leave and mute, and an
// engine whose video is on counts as decoded at the others (onFirstRemoteVideoDecoded, once per
// uid). There is no media stack, so no frames are made. Events arrive on the main thread.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RtcEngine {

    private interface Event {
        void fire(IRtcEngineEventHandler h);
    }

    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;
    private static final int ERR_INVALID_APP_ID = 101;
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static final Random RANDOM = new Random();
    private static RtcEngine current;

    private final String appId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private boolean videoEnabled, localVideoEnabled = true;
    private boolean videoMuted, audioMuted;
    private final java.util.Set<Integer> decoded = new java.util.HashSet<>();

    private RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        current = new RtcEngine(context, appId, handler);
        return current;
    }

    /**
     * Gives this fixed text, not a version number as the Agora SDK does.
     */
    public static String getSdkVersion() {
        return "stand-in";
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /** Destroys the last created engine: it leaves its channel and sends no more events. */
    public static synchronized void destroy() {
        if (current != null) {
            current.leave(false);
            current.handler = null;
            current = null;
        }
    }

    /**
     * Handlers are called on the main looper here, whereas the Agora SDK calls them on its own
     * thread.
     */
    private void emit(final Event event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                IRtcEngineEventHandler h = handler;
                if (h != null) {
                    event.fire(h);
                }
            }
        });
    }

    private void toOthers(Event event) {
        synchronized (CHANNELS) {
            List<RtcEngine> members = channel == null ? null : CHANNELS.get(channel);
            if (members != null) {
                for (RtcEngine m : members) {
                    if (m != this) {
                        m.emit(event);
                    }
                }
            }
        }
    }

    public int joinChannel(String token, final String channelName, String info, int optionalUid) {
        if (TextUtils.isEmpty(channelName)) {
            return ERR_INVALID_ARGUMENT;
        }
        if (TextUtils.isEmpty(appId)) {
            emit(h -> h.onError(ERR_INVALID_APP_ID));
            return -ERR_INVALID_APP_ID;
        }
        synchronized (CHANNELS) {
            if (channel != null) {
                return ERR_JOIN_CHANNEL_REJECTED;
            }
            List<RtcEngine> members = CHANNELS.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                CHANNELS.put(channelName, members);
            }
            int id = optionalUid;
            while (id == 0 || uidTaken(members, id)) {
                id = 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
            }
            uid = id;
            channel = channelName;
            final int me = uid;
            // Elapsed times are always 0 here; the SDK reports milliseconds since the join began.
            emit(h -> h.onJoinChannelSuccess(channelName, me, 0));
            for (final RtcEngine m : members) {
                final int other = m.uid;
                final boolean otherVideoMuted = m.videoMuted, otherAudioMuted = m.audioMuted;
                emit(h -> h.onUserJoined(other, 0));
                if (otherVideoMuted) {
                    emit(h -> h.onUserMuteVideo(other, true));
                }
                if (otherAudioMuted) {
                    emit(h -> h.onUserMuteAudio(other, true));
                }
                m.emit(h -> h.onUserJoined(me, 0));
                m.videoTo(this);
                videoTo(m);
                if (videoMuted) {
                    m.emit(h -> h.onUserMuteVideo(me, true));
                }
                if (audioMuted) {
                    m.emit(h -> h.onUserMuteAudio(me, true));
                }
            }
            members.add(this);
        }
        return 0;
    }

    private static boolean uidTaken(List<RtcEngine> members, int id) {
        for (RtcEngine m : members) {
            if (m.uid == id) {
                return true;
            }
        }
        return false;
    }

    public int leaveChannel() {
        leave(true);
        return 0;
    }

    private void leave(boolean notifySelf) {
        synchronized (CHANNELS) {
            if (channel == null) {
                return;
            }
            final int me = uid;
            toOthers(h -> h.onUserOffline(me, 0));
            List<RtcEngine> members = CHANNELS.get(channel);
            members.remove(this);
            if (members.isEmpty()) {
                CHANNELS.remove(channel);
            }
            final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            channel = null;
            uid = 0;
            decoded.clear();
            if (notifySelf) {
                emit(h -> h.onLeaveChannel(stats));
            }
        }
    }

    public int enableVideo() {
        videoEnabled = true;
        final int me = uid;
        toOthers(h -> h.onUserEnableVideo(me, true));
        videoToOthers();
        return 0;
    }

    /** The receiver decodes this engine's video for the first time, if this engine sends video. */
    private void videoTo(RtcEngine receiver) {
        final int me = uid;
        if (videoEnabled && localVideoEnabled && !videoMuted && receiver.decoded.add(me)) {
            // The size is fixed at 360 by 640, while the SDK reports the size of the decoded
            // stream.
            receiver.emit(h -> h.onFirstRemoteVideoDecoded(me, 360, 640, 0));
        }
    }

    private void videoToOthers() {
        synchronized (CHANNELS) {
            List<RtcEngine> members = channel == null ? null : CHANNELS.get(channel);
            if (members != null) {
                for (RtcEngine m : members) {
                    if (m != this) {
                        videoTo(m);
                    }
                }
            }
        }
    }

    public int disableVideo() {
        videoEnabled = false;
        final int me = uid;
        toOthers(h -> h.onUserEnableVideo(me, false));
        return 0;
    }

    public int enableLocalVideo(boolean enable) {
        localVideoEnabled = enable;
        videoToOthers();
        return 0;
    }

    public int muteLocalVideoStream(final boolean mute) {
        videoMuted = mute;
        final int me = uid;
        toOthers(h -> h.onUserMuteVideo(me, mute));
        videoToOthers();
        return 0;
    }

    public int muteLocalAudioStream(final boolean mute) {
        audioMuted = mute;
        final int me = uid;
        toOthers(h -> h.onUserMuteAudio(me, mute));
        return 0;
    }

    /**
     * Empty, unlike the SDK, where this switches the audio module on; disableAudio below likewise
     * does nothing.
     */
    public int enableAudio() {
        return 0;
    }

    public int disableAudio() {
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return 0;
    }

    /**
     * The canvas is ignored and nothing is drawn, unlike the SDK, which renders the local camera
     * into the canvas view.
     */
    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas == null) {
            return ERR_INVALID_ARGUMENT;
        }
        return 0;
    }

    /**
     * No camera is opened, unlike the SDK, which starts the local preview; stopPreview and
     * switchCamera also do nothing here.
     */
    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }
}
