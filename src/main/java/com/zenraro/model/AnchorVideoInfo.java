/*
 * Holds one anchor video entry: its id, the anchor's uid and nick, a title, and image and video
 * URLs. Every field is private with only a getter, so nothing in this class ever changes them
 * after creation.
 */
package com.zenraro.model;

/**
 * A video of an anchor in the show list.
 */
public class AnchorVideoInfo {
    private int id;
    private int uid;
    private String nick;
    private String title;
    private String image_url;
    private String video_url;

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public String getNick() {
        return nick;
    }

    public String getTitle() {
        return title;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getVideo_url() {
        return video_url;
    }
}
