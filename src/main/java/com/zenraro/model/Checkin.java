package com.zenraro.model;

/**
 * The answer of the daily check-in: a tip text and the coins now owned.
 */
public class Checkin {
    private String tip;
    private String coin;

    public String getTip() {
        return tip;
    }

    public String getCoin() {
        return coin;
    }
}
