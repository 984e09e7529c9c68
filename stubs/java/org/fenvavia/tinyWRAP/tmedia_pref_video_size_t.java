// Stand-in for the SIP/media SDK wrapper (not served): preferred video sizes.
package org.fenvavia.tinyWRAP;

public enum tmedia_pref_video_size_t {
    tmedia_pref_video_size_sqcif, tmedia_pref_video_size_qcif, tmedia_pref_video_size_qvga,
    tmedia_pref_video_size_cif, tmedia_pref_video_size_hvga, tmedia_pref_video_size_vga,
    tmedia_pref_video_size_4cif, tmedia_pref_video_size_svga, tmedia_pref_video_size_480p,
    tmedia_pref_video_size_720p, tmedia_pref_video_size_16cif, tmedia_pref_video_size_1080p,
    tmedia_pref_video_size_320x320, tmedia_pref_video_size_360x640, tmedia_pref_video_size_480x852,
    tmedia_pref_video_size_544x960, tmedia_pref_video_size_720x1280
}
