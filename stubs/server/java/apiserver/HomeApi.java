// Part of the stand-in replacement of the app's API server: the home tabs' endpoints (hosts, search, host detail, calls' prices, videos, feeds).
package apiserver;

import static apiserver.ApiServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class HomeApi extends Area {

    /** GirlDetailsActivity's failure codes: the balance is below one minute, no such user, a call to oneself. */
    static final int NEED_RECHARGE = 10110, NO_USER = 10, SELF_CALL = 11;

    HomeApi(ApiServer srv) {
        super(srv);
    }

    @Override
    Reply route(String path, JsonObject p, String me, String uid, Map<String, byte[]> files) {
        switch (path) {
            case "/anchor/search": return search(me, s(p, "text"), p);
            case "/video_call/get_video_call_detail": return detail(uid);
            case "/video_call/get_call_info": return callInfo(me, s(p, "to_uid"));
            case "/anchor/get_focus_list": return focusLives(uid, p);
            case "/video/follow_user_vlist": return focusVideos(uid, p);
            case "/ranking/index": return ranking(s(p, "type"), p);
            default: return null;
        }
    }

    private JsonObject host(String uid) {
        for (JsonElement h : srv.hosts) if (String.valueOf(uid).equals(s(h.getAsJsonObject(), "uid"))) return h.getAsJsonObject();
        return null;
    }

    private boolean active(JsonObject u) {
        return u != null && !"0".equals(s(u, "status"));
    }

    /** Anchors (verified or taking video calls) whose nick holds the text, or whose uid is the text. */
    private Reply search(String me, String text, JsonObject p) {
        if (empty(text)) return fail(FAIL, "nothing to search for");
        String t = text.toLowerCase(Locale.ROOT);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : srv.users) {
            boolean anchor = "1".equals(s(u, "verified_anchor")) || host(s(u, "uid")) != null;
            String nick = String.valueOf(s(u, "nick")).toLowerCase(Locale.ROOT);
            if (active(u) && anchor && (nick.contains(t) || text.equals(s(u, "uid")))) out.add(srv.publicUser(u, me));
        }
        return ok(page(out, p));
    }

    /** The host's card and profile, the videos (is_top ones lead the banner) and the album. */
    private Reply detail(String uid) {
        JsonObject u = srv.user(uid);
        if (!active(u)) return fail(NO_USER, "no such user");
        JsonObject h = host(uid), o = new JsonObject();
        for (String k : new String[]{"nick", "sex", "head_image_url", "province", "city"}) {
            o.addProperty(k, s(u, k));
        }
        if (h != null) {
            for (String k : new String[]{"tag", "charact_color", "hobby", "profession", "cxname", "price"}) {
                if (h.has(k)) o.add(k, h.get(k));
            }
        }
        o.addProperty("age", age(s(u, "birthday")));
        JsonArray videos = new JsonArray(), albums = new JsonArray();
        for (JsonElement v : srv.videos) if (uid.equals(s(v.getAsJsonObject(), "uid"))) videos.add(v.deepCopy());
        for (JsonElement a : srv.albums) if (uid.equals(s(a.getAsJsonObject(), "uid"))) albums.add(a.deepCopy());
        o.add("video_list", videos);
        o.add("album_list", albums);
        return ok(o);
    }

    /** How many whole minutes the caller's coins pay for at the host's price. */
    private Reply callInfo(String me, String to) {
        JsonObject u = srv.user(me), t = srv.user(to), h = host(to);
        if (u == null) return fail(FAIL, "please log in first");
        if (me.equals(to)) return fail(SELF_CALL, "you cannot call yourself");
        if (!active(t) || h == null) return fail(NO_USER, "no such host");
        int price = toInt(s(h, "price"), 0), coin = toInt(s(u, "coin"), 0);
        if (coin < price) return fail(NEED_RECHARGE, "your balance is below the host's price of " + price + " a minute");
        JsonObject o = new JsonObject();
        o.addProperty("from_uid", me);
        o.addProperty("to_uid", to);
        o.addProperty("price", price);
        o.addProperty("max_time", String.valueOf(price > 0 ? coin / price : coin));
        return ok(o);
    }

    /** The followed users whose room is live now. */
    private Reply focusLives(String uid, JsonObject p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : srv.houses) {
            JsonObject h = e.getAsJsonObject(), u = srv.user(s(h, "uid"));
            if (!active(u) || !"1".equals(s(h, "is_live")) || !srv.follows.contains(uid + ">" + s(h, "uid"))) continue;
            JsonObject o = srv.publicUser(u, uid);
            for (Map.Entry<String, JsonElement> f : h.entrySet()) o.add(f.getKey(), f.getValue());
            out.add(o);
        }
        return ok(page(out, p));
    }

    /** The videos of the users that uid follows, newest first. */
    private Reply focusVideos(String uid, JsonObject p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : list(srv.videos)) {
            JsonObject u = srv.user(s(v, "uid"));
            if (!active(u) || !srv.follows.contains(uid + ">" + s(v, "uid"))) continue;
            v.addProperty("vid", s(v, "id"));
            v.addProperty("nick", s(u, "nick"));
            v.addProperty("head_image_url", s(u, "head_image_url"));
            out.add(v);
        }
        out.sort((a, b) -> Long.compare(toLong(s(b, "add_time")), toLong(s(a, "add_time"))));
        return ok(page(out, p));
    }

    /** Type 1 charm: anchors by fans; type 2 wealth: users by coins. */
    private Reply ranking(String type, JsonObject p) {
        boolean charm = !"2".equals(type);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : srv.users) {
            if (active(u) && (!charm || "1".equals(s(u, "verified_anchor")))) out.add(srv.publicUser(u, null));
        }
        String key = charm ? "f_count" : "coin";
        out.sort((a, b) -> toInt(s(b, key), 0) - toInt(s(a, key), 0));
        return ok(page(out, p));
    }
}
