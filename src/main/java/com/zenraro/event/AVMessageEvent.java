/*
 * Event carrying a sender's user id and one of four audio/video message types, derived from a base
 * of 100 in steps of 1: REQUEST 100, REJECT 101, ACCEPT 102, INCOMING 103.
 */
package com.zenraro.event;

public class AVMessageEvent {

    public String fromUserId;
    public int type;

    public AVMessageEvent(int type, String fromUserId) {
        this.type = type;
        this.fromUserId = fromUserId;
    }

    private static final int AV_BASIC = 100;
    private static final int AV_INTERVAL = 1;
    public static final int TYPE_REQUEST = AV_BASIC;
    public static final int TYPE_REJECT = TYPE_REQUEST + AV_INTERVAL;
    public static final int TYPE_ACCEPT = TYPE_REJECT + AV_INTERVAL;
    public static final int TYPE_INCOMING = TYPE_ACCEPT + AV_INTERVAL;
}
