// Part of the stand-in replacement of the app's API server: the home tabs' endpoints (hosts, search, host detail, calls' prices, videos, feeds).
package apiserver;

import static apiserver.ApiServer.*;

import com.google.gson.JsonObject;

import java.util.Map;

final class HomeApi extends Area {

    HomeApi(ApiServer srv) {
        super(srv);
    }

    @Override
    Reply route(String path, JsonObject p, String me, String uid, Map<String, byte[]> files) {
        switch (path) {
            default: return null;
        }
    }
}
