package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Lets tests put data in the replacement server's store as its users would have, and take it out again. */
public final class TestStore {

    private TestStore() {
    }

    public static JsonArray hosts(ApiServer s) {
        return s.hosts;
    }

    public static JsonArray videos(ApiServer s) {
        return s.videos;
    }

    public static JsonObject user(ApiServer s, String uid) {
        return s.user(uid);
    }

    /** How many users follow uid. */
    public static String fans(ApiServer s, String uid) {
        synchronized (s) {
            return ApiServer.s(s.publicUser(s.user(uid), null), "f_count");
        }
    }
}
