/*
 * Holds SIP account details (host, port, uid, password, realm) and video settings as one
 * serializable object. Transport and video size setters accept only fixed sets of values; anything
 * else leaves the current value, which starts as "tcp" and size code 12 (320x320). Both
 * constructors set bit rate to -1 and frame rate to 20. getPublicUid joins uid and realm into a
 * sip URI.
 */
package com.norrofen.model;

import android.text.TextUtils;

import com.norrofen.utils.LogU;

import java.io.Serializable;

public class NorroFenConfig implements Serializable {

    /**
     * Size codes are neither contiguous nor ordered by resolution (2, 4, 5, 12 to 16);
     * setVideoSizeType accepts exactly these eight values.
     */
    public static final int NorroFenVideoSizeType_320x240  = 2;

    public static final int NorroFenVideoSizeType_320x320 = 12;

    public static final int NorroFenVideoSizeType_360x640  = 13;

    public static final int NorroFenVideoSizeType_480x320 = 4;

    public static final int NorroFenVideoSizeType_480x852 = 14;

    public static final int NorroFenVideoSizeType_544x960   = 15;

    public static final int NorroFenVideoSizeType_640x480  = 5;

    public static final int NorroFenVideoSizeType_720x1280 = 16;

    /**
     * Default transport; setTransport replaces it only with "tcp", "udp" or "auto".
     */
    private final String KuPlayNetworkTransportDefault = "tcp";

    private final int NorroFenVideoSizeTypeDefault = NorroFenVideoSizeType_320x320;

    private final int NorroFenVideoFramerateDefault = 20;

    private String host;

    private String password;

    private int port;

    private String realm;

    private String transport = KuPlayNetworkTransportDefault;

    private String uid;

    private int videoBitRate;

    private int videoFramerate;

    private int videoSizeType = NorroFenVideoSizeTypeDefault;

    public NorroFenConfig(){
        // Same starting values as the full constructor, so a config built either way begins with
        // bit rate -1 and 20 fps.
        this.videoBitRate = -1;
        this.videoFramerate = NorroFenVideoFramerateDefault;
    }

    public NorroFenConfig(String host,int port,String uid,String password,String realm){
        this.host = host;
        this.port = port;
        this.uid = uid;
        this.password = password;
        this.realm = realm;
        this.videoBitRate = -1;
        this.videoFramerate = NorroFenVideoFramerateDefault;
    }

    public String getHost() {
        return host;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public String getPublicUid() {
        // Example: uid "1001" and realm "realmA" give "sip:1001@realmA". If either is null or
        // empty the result is "", never a partial URI.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(realm)) {
            return String.format("sip:%s@%s",uid,realm);
        }
        return "";
    }

    public String getRealm() {
        return realm;
    }

    public String getTransport() {
        return transport;
    }

    public String getUid() {
        return uid;
    }

    public int getVideFps() {
        return videoFramerate;
    }

    public int getVideoBitRate(){
        return videoBitRate;
    }

    public int getVideoSizeType(){
        return videoSizeType;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public void setTransport(String transport) {
        // The comparison is case-sensitive, so "TCP" is rejected. A rejected value is only logged
        // and the previous transport stays.
        if ("tcp".equals(transport) || "udp".equals(transport) || "auto".equals(transport)) {
            this.transport = transport;
        }else {
            LogU.e("Invalid params transport=" + transport);
        }
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVideoBitRate(int videoBitRate){
        this.videoBitRate = videoBitRate;
    }

    public void setVideoFps(int videoFramerate) {
        this.videoFramerate = videoFramerate;
    }

    public void setVideoSizeType(int videoSizeType){
        // An unknown code is ignored without any log, unlike setTransport, and the previous size
        // stays in place.
        if (NorroFenVideoSizeType_320x320 == videoSizeType
                || NorroFenVideoSizeType_360x640 == videoSizeType
                || NorroFenVideoSizeType_480x320 == videoSizeType
                || NorroFenVideoSizeType_640x480 == videoSizeType
                || NorroFenVideoSizeType_320x240 == videoSizeType
                || NorroFenVideoSizeType_480x852 == videoSizeType
                || NorroFenVideoSizeType_544x960 == videoSizeType
                || NorroFenVideoSizeType_720x1280 == videoSizeType) {
            this.videoSizeType = videoSizeType;
        }


    }
}
