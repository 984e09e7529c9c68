/*
 * Holds one comment or reply as snake_case fields with getters and setters, so lists can read it
 * and a local comment can be built by hand. As a Serializable object, its field names make up its
 * serialized form, so renaming a field breaks any copy that was already written.
 */
package com.zenraro.model;

import java.io.Serializable;

/**
 * A comment (or reply, with to_uid / to_nick) on a video or post.
 */
public class Comment implements Serializable {
    private String comment_id;
    private String uid;
    private String nick;
    private String head_image_url;
    private String sex;
    private String content;
    /**
     * A string timestamp that CircleCommentAdapter parses with StringUtils.toLong before
     * formatting it as a date.
     */
    private String add_time;
    private String to_uid;
    /**
     * When this is non-empty, CircleCommentAdapter treats the comment as a reply and puts the
     * reply_to text naming this nick in front of the content.
     */
    private String to_nick;

    public String getComment_id() {
        return comment_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getHead_image_url() {
        return head_image_url;
    }

    public void setHead_image_url(String head_image_url) {
        this.head_image_url = head_image_url;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }

    public String getTo_nick() {
        return to_nick;
    }

    public void setTo_nick(String to_nick) {
        this.to_nick = to_nick;
    }
}
