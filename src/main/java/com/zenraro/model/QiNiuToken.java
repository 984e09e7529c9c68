package com.zenraro.model;

/**
 * An upload token for Qiniu storage.
 */
public class QiNiuToken {
    private String token;
    private String domain;    // url prefix of uploaded files
    private String up_host;    // upload host, empty for the default zone

    public String getToken() {
        return token;
    }

    public String getDomain() {
        return domain;
    }

    public String getUp_host() {
        return up_host;
    }
}
