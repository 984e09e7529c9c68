// Stand-in for the SIP/media SDK wrapper (not served): media session defaults.
package org.fenvavia.tinyWRAP;

public class MediaSessionMgr {

    private static tmedia_pref_video_size_t prefVideoSize = tmedia_pref_video_size_t.tmedia_pref_video_size_cif;
    private static int bandwidthVideoUploadMax = -1;
    private static int videoFps = 15;

    public static synchronized boolean defaultsSetPrefVideoSize(tmedia_pref_video_size_t size) {
        prefVideoSize = size;
        return true;
    }

    public static synchronized boolean defaultsSetBandwidthVideoUploadMax(int kbps) {
        bandwidthVideoUploadMax = kbps;
        return true;
    }

    public static synchronized boolean defaultsSetVideoFps(int fps) {
        videoFps = fps;
        return true;
    }
}
