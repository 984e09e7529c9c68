package com.zenraro.model;

/**
 * The summary row of one conversation: the other user, the last message and the unread count num.
 */
public class ChatHistory {
    public Integer _id;
    public String uid;
    public String toUid;
    public String nick;
    public String sex;
    public String headUrl;
    public String sendNick;
    public String content;
    public Long curTime;
    public int num;

    public String getUid() {
        return uid;
    }

    public String getToUid() {
        return toUid;
    }

    public int getNum() {
        return num;
    }
}
