package com.zenraro.model;

/**
 * An album photo on a girl's detail page.
 */
public class VideoCallAlbum {
    private String id;
    private String image_url;

    /**
     * The banner item for this photo.
     */
    public User toUser() {
        User user = new User();
        user.setAlbum_id(id);
        user.setImage_url(image_url);
        user.setAd_image_url(image_url);
        return user;
    }
}
