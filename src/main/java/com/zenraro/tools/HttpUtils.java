package com.zenraro.tools;

import com.google.gson.Gson;

public class HttpUtils {

    private static final Gson GSON = new Gson();

    /**
     * Parses the decrypted reply JSON into the result class; the payload type comes from the
     * class's generic superclass (e.g. UserResult extends Result&lt;User&gt;).
     */
    public static <V> V fromResponse(String json, Class<V> clazz) {
        V result = GSON.fromJson(json, clazz);
        if (result == null) {
            throw new IllegalArgumentException("empty response");
        }
        return result;
    }
}
