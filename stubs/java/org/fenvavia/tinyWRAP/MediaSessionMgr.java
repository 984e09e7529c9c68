// Stand-in for the SIP/media SDK wrapper (not served): media session defaults, taken and dropped (there is no media stack).
package org.fenvavia.tinyWRAP;

public class MediaSessionMgr {

    public static synchronized boolean defaultsSetPrefVideoSize(tmedia_pref_video_size_t size) {
        return true;
    }

    public static synchronized boolean defaultsSetBandwidthVideoUploadMax(int kbps) {
        return true;
    }

    public static synchronized boolean defaultsSetVideoFps(int fps) {
        return true;
    }
}
