/*
 * Holds one host card of the video-call list: uid, nick, age, signature, picture, category name
 * and colour, and a status code, all read through getters.
 */
package com.zenraro.model;

/**
 * A girl of the video-call list.
 */
public class VideoCallInfo {
    private int uid;
    private String nick;
    private int age;
    private String signature;
    private String image_url;
    private String cname;    // category
    private String bg_color;    // hex of the category label
    /**
     * Only 2 has a stated meaning here; screens decide what other codes show.
     */
    private int status;    // 2 busy

    public int getUid() {
        return uid;
    }

    public String getNick() {
        return nick;
    }

    public int getAge() {
        return age;
    }

    public String getSignature() {
        return signature;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getCname() {
        return cname;
    }

    public String getBg_color() {
        return bg_color;
    }

    public int getStatus() {
        return status;
    }
}
