// Part of the stand-in replacement of the app's API server: the video and live-show endpoints (playback, gifts, sharing, video uploads, live rooms; comments and likes are ProfileApi's).
package apiserver;

import static apiserver.ApiServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MediaApi extends Area {

    /** Result codes the app reads: no such user, a gift to oneself, too few coins. */
    private static final int NO_USER = 10, SELF = 11, NO_MONEY = 10110;
    private static final String VIDEO_BUCKET = "video";

    private final List<JsonObject> shares = new ArrayList<>();
    private final JsonArray categories;

    MediaApi(ApiServer srv) {
        super(srv);
        categories = arr(srv.seed, "live_categories");
    }

    @Override
    Reply route(String path, JsonObject p, String me, String uid, Map<String, byte[]> files) {
        switch (path) {
            case "/video/detail": return videoDetail(s(p, "vid"), me);
            case "/gift/give": return giveGift(me, uid, p);
            case "/share_record/add_share_msg": return addShare(me, p);
            case "/upload/get_video_token": return videoToken(me, s(p, "key"));
            case "/upload/save_video_data": return saveVideo(me, p);
            case "/cate/get_list": return ok(page(list(categories), p));
            case "/anchor/update_house_info": return updateHouse(me, p);
            case "/anchor/start_live": return startLive(me, p);
            case "/anchor/end_live": return endLive(me);
            case "/anchor/entry_house_info": return entryHouse(uid, me);
            default: return null;
        }
    }

    // ---- videos ----

    private JsonObject video(String vid) {
        for (JsonElement e : srv.videos) if (vid != null && vid.equals(s(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        return null;
    }

    /** A view: the click count rises; the video comes with its owner's profile. */
    private Reply videoDetail(String vid, String me) {
        JsonObject v = video(vid);
        if (v == null) return fail(FAIL, "no such video");
        JsonObject owner = srv.user(s(v, "uid"));
        if (owner == null) return fail(NO_USER, "no such user");
        v.addProperty("click_num", String.valueOf(toInt(s(v, "click_num"), 0) + 1));
        JsonObject o = srv.publicUser(owner, me);
        for (Map.Entry<String, JsonElement> e : v.entrySet()) o.add(e.getKey(), e.getValue());
        o.addProperty("vid", vid);
        o.addProperty("share_url", s(srv.config, "share_base") + "/video?vid=" + vid);
        return ok(o);
    }

    /** A Qiniu token for the video bucket, signed by the storage stand-in of AccountApi. */
    private Reply videoToken(String me, String key) {
        if (srv.user(me) == null) return fail(FAIL, "please log in first");
        for (Area a : srv.areas) if (a instanceof AccountApi) return ok(((AccountApi) a).qiniuToken(VIDEO_BUCKET, key));
        return fail(FAIL, "no storage");
    }

    /** An uploaded video becomes the user's newest show video. */
    private Reply saveVideo(String me, JsonObject p) {
        JsonObject u = srv.user(me);
        if (u == null) return fail(FAIL, "please log in first");
        String path = "/" + VIDEO_BUCKET + "/" + s(p, "key");
        if (srv.uploads.get(path) == null) return fail(FAIL, "no such upload");
        int id = 0;
        for (JsonElement e : srv.videos) id = Math.max(id, toInt(s(e.getAsJsonObject(), "id"), 0));
        JsonObject v = new JsonObject();
        v.addProperty("id", String.valueOf(id + 1));
        v.addProperty("uid", me);
        v.addProperty("title", s(p, "title"));
        v.addProperty("video_url", srv.host + path);
        v.addProperty("image_url", empty(s(p, "image_url")) ? s(u, "head_image_url") : s(p, "image_url"));
        for (String k : new String[]{"duration", "size", "orientation", "cate_id", "activity_id"}) {
            if (s(p, k) != null) v.addProperty(k, s(p, k));
        }
        v.addProperty("click_num", "0");
        v.addProperty("up_count", "0");
        v.addProperty("add_time", String.valueOf(now()));
        srv.videos.add(v);
        return ok(v.deepCopy());
    }

    // ---- shares ----

    private Reply addShare(String me, JsonObject p) {
        if (srv.user(me) == null) return fail(FAIL, "please log in first");
        JsonObject r = new JsonObject();
        for (String k : new String[]{"type", "top_id", "share_type"}) r.addProperty(k, s(p, k));
        r.addProperty("uid", me);
        r.addProperty("add_time", String.valueOf(now()));
        shares.add(r);
        return ok(null);
    }

    // ---- gifts ----

    /** The sender pays price x quantity in coins; the receiver earns it as coupons. */
    private Reply giveGift(String me, String to, JsonObject p) {
        JsonObject from = srv.user(me), target = srv.user(to);
        if (from == null) return fail(FAIL, "please log in first");
        if (target == null) return fail(NO_USER, "no such user");
        if (me.equals(to)) return fail(SELF, "you cannot give yourself a gift");
        JsonObject gift = null;
        for (JsonElement e : srv.gifts) {
            JsonObject g = e.getAsJsonObject();
            if (String.valueOf(s(p, "gid")).equals(s(g, "gid")) || String.valueOf(s(p, "gid")).equals(s(g, "id"))) gift = g;
        }
        if (gift == null) return fail(FAIL, "no such gift");
        int quantity = Math.max(1, toInt(s(p, "quantity"), 1)), cost = toInt(s(gift, "price"), 0) * quantity;
        int coin = toInt(s(from, "coin"), 0);
        if (coin < cost) return fail(NO_MONEY, "not enough coins, please recharge");
        from.addProperty("coin", String.valueOf(coin - cost));
        target.addProperty("coupon", String.valueOf(toInt(s(target, "coupon"), 0) + cost));
        JsonObject o = new JsonObject();
        o.addProperty("user_coin", s(from, "coin"));
        o.addProperty("user_coupon", empty(s(from, "coupon")) ? "0" : s(from, "coupon"));
        o.addProperty("user_level_name", empty(s(from, "user_level_name")) ? "Lv1" : s(from, "user_level_name"));
        return ok(o);
    }

    // ---- live rooms ----

    private JsonObject house(String uid, boolean create) {
        for (JsonElement e : srv.houses) if (uid.equals(s(e.getAsJsonObject(), "uid"))) return e.getAsJsonObject();
        if (!create) return null;
        JsonObject h = new JsonObject();
        h.addProperty("uid", uid);
        h.addProperty("is_live", "0");
        srv.houses.add(h);
        return h;
    }

    private Reply updateHouse(String me, JsonObject p) {
        if (srv.user(me) == null) return fail(FAIL, "please log in first");
        if (!me.equals(s(p, "uid"))) return fail(FAIL, "you can only edit your own room");
        if (empty(s(p, "title"))) return fail(FAIL, "the room needs a title");
        if (empty(s(p, "cate_id"))) return fail(FAIL, "the room needs a category");
        JsonObject h = house(me, true);
        for (String k : new String[]{"title", "image_url", "orientation", "cate_id"}) {
            if (s(p, k) != null) h.addProperty(k, s(p, k));
        }
        return ok(null);
    }

    /** The room goes live; followers get a notice when asked; the answer names the room's chat. */
    private Reply startLive(String me, JsonObject p) {
        JsonObject u = srv.user(me);
        if (u == null) return fail(FAIL, "please log in first");
        JsonObject h = house(me, true);
        h.addProperty("is_live", "1");
        h.addProperty("start_time", String.valueOf(now()));
        h.addProperty("cdn", s(p, "cdn"));
        if ("1".equals(s(p, "send_notice"))) {
            for (String f : srv.follows) {
                if (f.endsWith(">" + me)) {
                    srv.addMessage(f.substring(0, f.indexOf('>')), "9", me, "Live", s(u, "nick") + " is live now");
                }
            }
        }
        JsonObject o = srv.publicUser(u, null);
        o.addProperty("xmpp_live_chat_id", "live" + me);
        o.addProperty("xmpp_room_domain", s(obj(srv.config, "xmpp"), "xmpp_room_domain"));
        o.addProperty("live_url", liveUrl(me));
        return ok(o);
    }

    /** The room stops; the answer tells how long it ran, in seconds. */
    private Reply endLive(String me) {
        JsonObject h = srv.user(me) == null ? null : house(me, false);
        if (h == null || !"1".equals(s(h, "is_live"))) return fail(FAIL, "you are not live");
        h.addProperty("is_live", "0");
        JsonObject o = new JsonObject();
        o.addProperty("uid", me);
        o.addProperty("live_time", String.valueOf(now() - toLong(s(h, "start_time"))));
        return ok(o);
    }

    /** A viewer enters the anchor's room: its title, its chat and, while live, where to watch. */
    private Reply entryHouse(String anchor, String me) {
        JsonObject u = srv.user(anchor), h = house(String.valueOf(anchor), false);
        if (u == null) return fail(NO_USER, "no such user");
        JsonObject o = srv.publicUser(u, me);
        if (h != null) for (Map.Entry<String, JsonElement> e : h.entrySet()) o.add(e.getKey(), e.getValue());
        if (!o.has("is_live")) o.addProperty("is_live", "0");
        if ("1".equals(s(o, "is_live"))) o.addProperty("live_url", liveUrl(anchor));
        o.addProperty("xmpp_live_chat_id", "live" + anchor);
        o.addProperty("xmpp_room_domain", s(obj(srv.config, "xmpp"), "xmpp_room_domain"));
        return ok(o);
    }

    private String liveUrl(String uid) {
        return s(srv.config, "push_base") + "/" + uid;
    }
}
