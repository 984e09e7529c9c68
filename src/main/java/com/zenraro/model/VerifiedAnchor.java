/*
 * Holds a user's anchor verification state and the details sent with it, all as strings exposed
 * through getters only.
 */
package com.zenraro.model;

/**
 * The anchor verification of a user.
 */
public class VerifiedAnchor {
    /**
     * This is a string, so callers compare it against "0", "1", "2" or "9" as text; it is null
     * when the field was never filled.
     */
    private String verified_anchor;    // 0 checking, 1 passed, 2 refused, 9 none
    private String agreement_url;
    private String full_name;
    private String id_card;
    private String mobile;
    private String zp_url;
    private String bk_url;
    private String type_name;

    public String getVerified_anchor() {
        return verified_anchor;
    }

    public String getAgreement_url() {
        return agreement_url;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getId_card() {
        return id_card;
    }

    public String getMobile() {
        return mobile;
    }

    public String getZp_url() {
        return zp_url;
    }

    public String getBk_url() {
        return bk_url;
    }

    public String getType_name() {
        return type_name;
    }
}
