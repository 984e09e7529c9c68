package com.zenraro.model;

/**
 * Summary of an ended paid video call.
 */
public class EndCallInfo {
    private String call_time;
    private int total_price;    // coins spent

    public String getCall_time() {
        return call_time;
    }

    public int getTotal_price() {
        return total_price;
    }
}
