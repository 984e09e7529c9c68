package com.zenraro.model;

/**
 * The answer of the version check.
 */
public class VersionInfo {
    private boolean upload;    // a newer version exists
    private boolean mandatory;
    private String update_info;
    private String update_url;

    public boolean isUpload() {
        return upload;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public String getUpdate_info() {
        return update_info;
    }

    public String getUpdate_url() {
        return update_url;
    }
}
