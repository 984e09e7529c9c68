// Part of the stand-in replacement of the app's API server: the endpoints of one part of the app, on the store of ApiServer.
package apiserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

abstract class Area {

    final ApiServer srv;

    Area(ApiServer srv) {
        this.srv = srv;
    }

    /**
     * The reply to path, or null when this part has no such endpoint. me is the caller's mi_uid, uid
     * the "uid" field or else me; files holds the multipart file parts.
     */
    abstract ApiServer.Reply route(String path, JsonObject p, String me, String uid, Map<String, byte[]> files);

    /** Answers a request outside the API protocol (a storage upload or download); false when it is none of this part's. */
    boolean raw(HttpExchange ex, String path) throws IOException {
        return false;
    }
}
