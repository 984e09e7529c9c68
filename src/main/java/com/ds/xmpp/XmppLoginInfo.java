package com.ds.xmpp;

import com.ds.xmpp.extend.node.XmppUser;

import java.io.Serializable;

/**
 * A chat room to join: room id, MUC domain and the user who joins (its uid is the room nickname).
 */
public class XmppLoginInfo implements Serializable {
    private String xmpp_live_chat_id;
    private String xmpp_room_domain;
    private XmppUser user;

    public XmppLoginInfo(String xmpp_live_chat_id, String xmpp_room_domain, XmppUser user) {
        this.xmpp_live_chat_id = xmpp_live_chat_id;
        this.xmpp_room_domain = xmpp_room_domain;
        this.user = user;
    }

    public String getXmpp_live_chat_id() {
        return xmpp_live_chat_id;
    }

    public String getXmpp_room_domain() {
        return xmpp_room_domain;
    }

    public XmppUser getUser() {
        return user;
    }
}
