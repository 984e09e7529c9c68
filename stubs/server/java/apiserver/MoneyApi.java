// Part of the stand-in replacement of the app's API server: the money endpoints (recharge orders, red packets, anchor verification).
package apiserver;

import static apiserver.ApiServer.*;

import com.google.gson.JsonObject;

import java.util.Map;

final class MoneyApi extends Area {

    MoneyApi(ApiServer srv) {
        super(srv);
    }

    @Override
    Reply route(String path, JsonObject p, String me, String uid, Map<String, byte[]> files) {
        switch (path) {
            default: return null;
        }
    }
}
