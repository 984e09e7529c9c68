package com.zenraro.model;

/**
 * A gift of the gift list.
 */
public class Gift {
    private String gid;
    private String name;
    private String image;
    private String price;
    private String show_type;
    private String continuity;    // "1": can be sent in combos
    private String start_play_gift_num;    // combo step that plays the animation
    private int play_num;    // animation repeats
    private String gif_url;    // animation file

    public String getGid() {
        return gid;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getShow_type() {
        return show_type;
    }

    public String getContinuity() {
        return continuity;
    }

    public String getStart_play_gift_num() {
        return start_play_gift_num;
    }

    public int getPlay_num() {
        return play_num;
    }

    public String getGif_url() {
        return gif_url;
    }
}
