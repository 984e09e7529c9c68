/*
 * Stores one friend request between uid and toUid, with the other user's nick, sex and head image,
 * and flags for whether it was sent by this user and whether it was accepted. status holds the
 * greeting. The class is a plain holder: each field has a matching setter, and all but _id have a
 * getter.
 */
package com.zenraro.model;

/**
 * A friend request between uid (me) and toUid. isMy: I sent it; isFriend: it was accepted;
 * status: the greeting sent with it.
 */
public class AskFriend {
    /**
     * Integer rather than int, so the row id can be null before it is assigned. It has a setter
     * but no getter.
     */
    private Integer _id;
    private String uid;
    private String toUid;
    private String nick;
    private String sex;
    private String headUrl;
    private boolean isFriend;
    private boolean isMy;
    private String status;

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    /**
     * The getIsFriend and setIsFriend names follow the field name isFriend rather than the usual
     * isFriend() form for booleans.
     */
    public boolean getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public boolean getIsMy() {
        return isMy;
    }

    public void setIsMy(boolean isMy) {
        this.isMy = isMy;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
