package com.zenraro.config;

public class Constants {

    /**
     * The API server, without a trailing "/". The system property api.host points the app at
     * another server (e.g. the local replacement one).
     */
    public static final String API_HOST = System.getProperty("api.host", "http://127.0.0.1:8686");

    /**
     * Web pages (help, notices) are served by the API host under /wap.
     */
    public static final String WAP_HOST = API_HOST + "/wap";

    /**
     * AES key of the request/response protocol (16 characters, UTF-8).
     */
    public static final String ENCRYPT_KEY = "zR7kQ2pX9mL4vT8w";

    /**
     * Video profile for calls: 360P (640x360, 15 fps).
     */
    public static final int AV_QUALITY = 30;

    /**
     * Request code of screens that edit the user's data; the caller reloads it on return.
     */
    public static final int REQUEST_CODE_REFRESH_DATE = 1001;
}
