package com.ds.xmpp.extend.node;

import java.io.Serializable;

/**
 * A received message: its extend payload, body text and time in milliseconds.
 */
public class ExtendMsg implements Serializable {
    private final Extend extend;
    private final String body;
    private final long time;

    public ExtendMsg(Extend extend, String body, long time) {
        this.extend = extend;
        this.body = body;
        this.time = time;
    }

    public Extend getExtend() {
        return extend;
    }

    public String getBody() {
        return body;
    }

    public long getTime() {
        return time;
    }
}
