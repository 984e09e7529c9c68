package com.zenraro.model;

/**
 * A user message (or the latest one of a type).
 */
public class Message {
    private String msg_type;    // 2 follow, 9 system
    private String title;
    private String content;
    private String add_time;
    private String from_uid;
    private String status;    // "0": unread
    private int res;    // icon drawable, set by the screen

    public String getMsg_type() {
        return msg_type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getFrom_uid() {
        return from_uid;
    }

    public String getStatus() {
        return status;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }
}
