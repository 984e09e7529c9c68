package com.zenraro.down;

/**
 * What is stored for one downloaded gift animation (SpUtils.getGifDown / setGifDown).
 */
public class GifDown {
    public String id;
    /** Folder the frames were unpacked into. */
    public String gifPath;
    /** The downloaded zip file; "" when it could not be read. */
    public String zipPath;
    public String url;
    /** Last-Modified of the download, sent back as If-Modified-Since. */
    public String modified;
    public int duration;

    @Override
    public String toString() {
        return "GifDown{id=" + id + ", gifPath=" + gifPath + ", zipPath=" + zipPath + ", url=" + url
                + ", modified=" + modified + ", duration=" + duration + "}";
    }
}
