/*
 * Carries the profile of an XMPP user inside an extension: uid, username, nick, avatar URL, level,
 * sex and rank, plus an affiliation. An instance can be built from the app's User model, or read
 * by parser from the children of a user element, and toElement writes it back. The affiliation is
 * never part of the XML; the caller sets it, as Extend does while parsing.
 */
package com.ds.xmpp.extend.node;

import com.ds.xmpp.lib.ExtendElement;
import com.zenraro.model.User;
import com.zenraro.tools.StringUtils;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;

/**
 * extend moudle
 */
public class XmppUser implements INode<XmppUser> {
    /**
     * 用户唯一标识符（注册系统返回的数据）
     */
    private String uid;

    /**
     * Username as sent in the XML; when built from User it comes from getXmpp_username.
     */
    private String username;
    /**
     * 昵称
     */
    private String nick;
    /**
     * 头像地址
     */
    private String headimg;
    /**
     * 用户等级
     */
    private String level;

    private String sex;
    /**
     * 个人等级
     */
    private String rank;

    /**
     * Room affiliation; it only reaches this object through setAffiliation, never through parser
     * or toElement.
     */
    private Affiliation affiliation;
    public XmppUser() {
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String level) {
        this.rank = level;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }


    @Override
    public String toString() {
        return "XmppUser{" +
                "uid='" + uid + '\'' +
                ", username='" + username + '\'' +
                ", nick='" + nick + '\'' +
                ", headimg='" + headimg + '\'' +
                ", level='" + level + '\'' +
                ", affiliation=" + affiliation +
                '}';
    }

    /**
     * A null user leaves every field null. level is not copied; rank comes from the user's level
     * name with every "LV" removed, so "LV12" becomes "12", and rank stays null when that name is
     * empty.
     */
    public XmppUser(User user) {
        if (user != null) {
            this.uid = user.getUid();
            this.username = user.getXmpp_username();
            this.nick = user.getNick();
            this.headimg = user.getHead_image_url();
            this.sex = user.getSex();
            if(!StringUtils.isEmpty(user.getUser_level_name())){
                this.rank=user.getUser_level_name().replace("LV","");
            }

        }
    }

    public Affiliation getAffiliation() {
        return affiliation;
    }


    public void setAffiliation(Affiliation affiliation) {
        this.affiliation = affiliation;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Returns the username field, the same value read from and written to the username child.
     */
    public String getXmpp_username() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    @Override
    public XmppUser parser(Element e) throws XMLException {
        // Matches children by name: unknown names are ignored, missing ones leave the field
        // unchanged, and a repeated name keeps the last value.
        for (Element user : e.getChildren()) {
            if ("uid".equals(user.getName())) {
                this.setUid(user.getValue());
            }
            if ("username".equals(user.getName())) {
                this.setUsername(user.getValue());
            }
            if ("nick".equals(user.getName())) {
                this.setNick(user.getValue());
            }
            if ("headimg".equals(user.getName())) {
                this.setHeadimg(user.getValue());
            }
            if ("level".equals(user.getName())) {
                this.setLevel(user.getValue());
            }
            if ("sex".equals(user.getName())){
                this.setSex(user.getValue());
            }
            if("rank".equals(user.getName())){
                this.setRank(user.getValue());
            }
        }
        return this;
    }

    @Override
    public ExtendElement toElement() throws XMLException {
        ExtendElement user = new ExtendElement("user");

        // All seven children are added whatever their values, so a null field still gets its own
        // element; the order is uid, username, nick, headimg, level, sex, rank.
        user.addChild(new ExtendElement("uid", uid));
        user.addChild(new ExtendElement("username", username));
        user.addChild(new ExtendElement("nick", nick));
        user.addChild(new ExtendElement("headimg", headimg));
        user.addChild(new ExtendElement("level", level));
        user.addChild(new ExtendElement("sex",sex));
        user.addChild(new ExtendElement("rank",rank));
        return user;
    }
}
