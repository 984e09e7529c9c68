// Part of the stand-in replacement of the app's API server: the profile endpoints (My tab, fans and follows, my videos, albums, user centers, messages, comments).
package apiserver;

import static apiserver.ApiServer.*;

import com.google.gson.JsonObject;

import java.util.Map;

final class ProfileApi extends Area {

    ProfileApi(ApiServer srv) {
        super(srv);
    }

    @Override
    Reply route(String path, JsonObject p, String me, String uid, Map<String, byte[]> files) {
        switch (path) {
            default: return null;
        }
    }
}
