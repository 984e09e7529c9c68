package com.zenraro.model;

/**
 * A video on a girl's detail page.
 */
public class DetailVideo {
    private int id;
    private String image_url;
    private String video_url;
    private int is_top;    // 1: pinned to the banner

    public int getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public int getIs_top() {
        return is_top;
    }

    /**
     * The banner item for this video.
     */
    public User toUser() {
        User user = new User();
        user.setVid(String.valueOf(id));
        user.setVideo_url(video_url);
        user.setImage_url(image_url);
        user.setAd_image_url(image_url);
        return user;
    }
}
