package com.zenraro.model;

/**
 * A background / splash image of one screen position.
 */
public class BgImage {
    public String image_url;
    public String duration;    // seconds
    public String image_href;    // page opened on tap
}
