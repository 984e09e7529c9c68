package com.zenraro.model;

/**
 * Where the anchor publishes the live stream.
 */
public class PushToken {
    private String publish_url;
    private String cdn;

    public String getPublish_url() {
        return publish_url;
    }

    public String getCdn() {
        return cdn;
    }
}
