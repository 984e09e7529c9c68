// Part of the stand-in replacement of the app's API server: the video and live-show endpoints (playback, comments, likes, gifts, sharing, live rooms).
package apiserver;

import static apiserver.ApiServer.*;

import com.google.gson.JsonObject;

import java.util.Map;

final class MediaApi extends Area {

    MediaApi(ApiServer srv) {
        super(srv);
    }

    @Override
    Reply route(String path, JsonObject p, String me, String uid, Map<String, byte[]> files) {
        switch (path) {
            default: return null;
        }
    }
}
