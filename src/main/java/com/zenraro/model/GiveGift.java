/*
 * Carries the sender's coin, coupon and level-name values, all as strings, with read-only getters.
 */
package com.zenraro.model;

/**
 * The sender's balance after giving a gift.
 */
public class GiveGift {
    private String user_coin;
    private String user_coupon;
    private String user_level_name;

    public String getUser_coin() {
        return user_coin;
    }

    public String getUser_coupon() {
        return user_coupon;
    }

    public String getUser_level_name() {
        return user_level_name;
    }
}
