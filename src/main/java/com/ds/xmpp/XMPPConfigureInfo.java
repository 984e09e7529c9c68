/*
 * Carries the IM connection settings: server address and port, login name and password, domain,
 * room domain, two keys and the room id to join. The fields have getters only, and the class
 * offers no constructor arguments or setters to fill them.
 */
package com.ds.xmpp;

/**
 * IM server settings from /user/get_xmpp_info.
 */
public class XMPPConfigureInfo {
    private String xmpp_server;
    /**
     * Reads 0 if the value was never filled in.
     */
    private int xmpp_port;
    private String xmpp_username;
    private String xmpp_password;
    private String xmpp_domain;
    private String xmpp_room_domain;
    private String xmpp_ckey;
    private String xmpp_skey;
    private String xmpp_live_chat_id;

    public String getXmpp_server() {
        return xmpp_server;
    }

    public int getXmpp_port() {
        return xmpp_port;
    }

    public String getXmpp_username() {
        return xmpp_username;
    }

    public String getXmpp_password() {
        return xmpp_password;
    }

    public String getXmpp_domain() {
        return xmpp_domain;
    }

    public String getXmpp_room_domain() {
        return xmpp_room_domain;
    }

    public String getXmpp_ckey() {
        return xmpp_ckey;
    }

    public String getXmpp_skey() {
        return xmpp_skey;
    }

    public String getXmpp_live_chat_id() {
        return xmpp_live_chat_id;
    }
}
