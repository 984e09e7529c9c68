package com.zenraro.model;

/**
 * Video server settings; realm is the SIP domain.
 */
public class FsConfigInfo {
    private String realm;

    public String getRealm() {
        return realm;
    }
}
