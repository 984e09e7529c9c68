package com.zenraro.model;

/**
 * The like count of an item after a like.
 */
public class AddUp {
    private String up_count;

    public String getUp_count() {
        return up_count;
    }
}
