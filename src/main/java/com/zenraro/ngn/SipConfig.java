/*
 * Mutable pair of a user ID and its random video password; NgnUtils.register stores one for later
 * use by reLogin.
 */
package com.zenraro.ngn;

public class SipConfig {

    public String uid;
    public String rand_video_passwd;

    public SipConfig() {
    }

    public SipConfig(String uid, String rand_video_passwd) {
        this.uid = uid;
        this.rand_video_passwd = rand_video_passwd;
    }

}
