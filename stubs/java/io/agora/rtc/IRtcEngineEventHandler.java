// Stand-in for the Agora video SDK (not served in this form): the engine event callbacks (each empty until overridden).
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /**
     * These nested stats classes carry no fields, unlike the Agora SDK, where RtcStats,
     * AudioVolumeInfo and the video stats classes report values such as byte counts, uids, volumes
     * and bitrates.
     */
    public static class RtcStats {
    }

    public static class AudioVolumeInfo {
    }

    public static class RemoteVideoStats {
    }

    public static class LocalVideoStats {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) { }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) { }

    public void onWarning(int warn) { }

    public void onError(int err) { }

    public void onApiCallExecuted(String api, int error) { }

    public void onCameraReady() { }

    public void onVideoStopped() { }

    public void onAudioQuality(int uid, int quality, short delay, short lost) { }

    public void onLeaveChannel(RtcStats stats) { }

    public void onRtcStats(RtcStats stats) { }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) { }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) { }

    public void onLastmileQuality(int quality) { }

    public void onUserJoined(int uid, int elapsed) { }

    public void onUserOffline(int uid, int reason) { }

    public void onUserMuteAudio(int uid, boolean muted) { }

    public void onUserMuteVideo(int uid, boolean muted) { }

    public void onUserEnableVideo(int uid, boolean enabled) { }

    public void onRemoteVideoStats(RemoteVideoStats stats) { }

    public void onLocalVideoStats(LocalVideoStats stats) { }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) { }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) { }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) { }

    public void onVideoSizeChanged(int uid, int width, int height, int rotation) { }

    public void onConnectionLost() { }

    public void onConnectionInterrupted() { }

    public void onRefreshRecordingServiceStatus(int status) { }

    public void onStreamMessage(int uid, int streamId, byte[] data) { }

    public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) { }

    public void onMediaEngineLoadSuccess() { }

    public void onMediaEngineStartCallSuccess() { }

    public void onAudioMixingFinished() { }

    public void onRequestChannelKey() { }

    public void onAudioRouteChanged(int routing) { }
}
