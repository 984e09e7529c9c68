package com.zenraro.http;

/**
 * Ali OSS upload settings and, when content was sent, its signature.
 */
public class AliUploadSign {
    private String sign;
    private String endpoint;
    private String domain;
    private String bucket;

    public String getSign() {
        return sign;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getDomain() {
        return domain;
    }

    public String getBucket() {
        return bucket;
    }
}
