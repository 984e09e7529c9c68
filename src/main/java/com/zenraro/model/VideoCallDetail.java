/*
 * Holds a host's profile for the video-call detail screen: text fields, age, per-minute price, and
 * two lists. Each item in those lists turns into a banner User through its own toUser.
 */
package com.zenraro.model;

import java.util.ArrayList;

/**
 * A girl's video-call profile.
 */
public class VideoCallDetail {
    private String nick;
    private String sex;
    private int age;
    private String head_image_url;
    /**
     * This is one string, not a list; callers split it on commas, and charact_color the same way.
     */
    private String tag;    // comma separated
    private String charact_color;    // comma separated hex colours of the tags
    private int price;    // coins per minute
    private String hobby;
    private String province;
    private String city;
    private String cxname;
    private String profession;
    /**
     * Either list may be null when absent. The getters return the list itself, so a caller's
     * changes show up in this object.
     */
    private ArrayList<DetailVideo> video_list;
    private ArrayList<VideoCallAlbum> album_list;

    public String getNick() {
        return nick;
    }

    public String getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getHead_image_url() {
        return head_image_url;
    }

    public String getTag() {
        return tag;
    }

    public String getCharact_color() {
        return charact_color;
    }

    public int getPrice() {
        return price;
    }

    public String getHobby() {
        return hobby;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCxname() {
        return cxname;
    }

    public String getProfession() {
        return profession;
    }

    public ArrayList<DetailVideo> getVideo_list() {
        return video_list;
    }

    public ArrayList<VideoCallAlbum> getAlbum_list() {
        return album_list;
    }
}
