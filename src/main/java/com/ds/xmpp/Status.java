package com.ds.xmpp;

/**
 * IM connection state, broadcast by name and posted on the EventBus.
 */
public enum Status {
    DISCONNECTED, CONNECTING, CONNECTED, CONFLICT
}
