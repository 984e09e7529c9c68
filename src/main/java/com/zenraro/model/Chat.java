package com.zenraro.model;

/**
 * One stored chat message. type 0 text, 6 picture; sendReceive 1 sent, 2 received;
 * showTime is 0 when the message shows no timestamp.
 */
public class Chat {
    public Integer _id;
    public String uid;
    public String toUid;
    public int type;
    public String content;
    public String imgUrl;
    public String headUrl;
    public long curTime;
    public long showTime;
    public int sendReceive;

    public String getToUid() {
        return toUid;
    }
}
