// Part of the stand-in replacement of the app's API server: the profile endpoints (My tab, fans and follows, my videos, albums, user centers, messages, comments).
package apiserver;

import static apiserver.ApiServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigDecimal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ProfileApi extends Area {

    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
            "处女座", "天秤座", "天蝎座", "射手座"};
    /** The first day of each month's second sign (Jan 20 starts Aquarius ...). */
    private static final int[] SIGN_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    private final JsonArray goddessPhotos;
    private final List<JsonObject> comments = new ArrayList<>();
    /** "uid|type|top_id" of every like given; likes of items without a count of their own are counted here. */
    private final Set<String> ups = new HashSet<>();
    private final Map<String, Integer> upCounts = new HashMap<>();
    private int nextAlbumId = 1, nextCommentId = 1;

    ProfileApi(ApiServer srv) {
        super(srv);
        goddessPhotos = arr(srv.seed, "goddess_photos");
        for (JsonObject a : srv.albums) nextAlbumId = Math.max(nextAlbumId, toInt(s(a, "album_id"), 0) + 1);
        for (JsonElement e : arr(srv.seed, "comments")) {
            comments.add(e.getAsJsonObject());
            nextCommentId = Math.max(nextCommentId, toInt(s(e.getAsJsonObject(), "comment_id"), 0) + 1);
        }
    }

    @Override
    Reply route(String path, JsonObject p, String me, String uid, Map<String, byte[]> files) {
        switch (path) {
            case "/tag/tlist": return ok(arr(srv.seed, "tags"));
            case "/user/follow_list": return followList(uid, me, p, true);
            case "/user/fansi_list": return followList(uid, me, p, false);
            case "/video/vlist": return videoList(uid, p);
            case "/video/delete": return deleteVideo(me, s(p, "vid"));
            case "/user/album_list": return albumList(uid, p);
            case "/upload/save_album_data": return saveAlbum(me, s(p, "key"));
            case "/user/del_user_album": return deleteAlbums(me, s(p, "album_id"));
            case "/user/user_checkin": return checkin(me);
            case "/anchor/get_house_contribution_list": return contributions(uid, p);
            case "/goddess/index": return goddessIndex(p);
            case "/up/add": return addUp(me, s(p, "type"), s(p, "top_id"));
            case "/comment/get_comment_list": return commentList(p);
            case "/comment/add": return addComment(me, p);
            default: return null;
        }
    }

    /**
     * What the profile screens read besides the stored fields: tag_list from the tag, character and
     * profession ids, the constellation of the birthday (epoch seconds), the album count, today's
     * check-in state, a coupon count and the money those coupons cash to.
     */
    static void decorate(ApiServer srv, JsonObject u, JsonObject o) {
        Map<String, JsonObject> byId = new HashMap<>();
        for (JsonElement t : arr(srv.seed, "tags")) byId.put(s(t.getAsJsonObject(), "id"), t.getAsJsonObject());
        JsonArray tagList = new JsonArray();
        for (String k : new String[]{"tag", "character", "profession"}) {
            for (String id : String.valueOf(s(u, k)).replaceAll("[\\[\\]\" ]", "").split(",")) {
                if (byId.containsKey(id)) tagList.add(byId.get(id));
            }
        }
        o.add("tag_list", tagList);
        long birthday = toLong(s(u, "birthday"));
        if (birthday != 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(birthday * 1000);
            int m = c.get(Calendar.MONTH);
            o.addProperty("cxname", SIGNS[(c.get(Calendar.DAY_OF_MONTH) < SIGN_START[m] ? m : m + 1) % 12]);
        }
        int albums = 0;
        for (JsonObject a : srv.albums) if (s(u, "uid").equals(s(a, "uid"))) albums++;
        o.addProperty("a_count", String.valueOf(albums));
        o.addProperty("checkin_state", today().equals(s(u, "checkin_day")) ? "1" : "0");
        if (empty(s(u, "coupon"))) o.addProperty("coupon", "0");
        o.addProperty("money", new BigDecimal(s(o, "coupon")).multiply(new BigDecimal(s(obj(srv.seed, "money"), "cash_ratio")))
                .movePointLeft(2).stripTrailingZeros().toPlainString());
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Who uid follows (or its fans), newest first, each with the viewer's follow state. */
    private Reply followList(String uid, String me, JsonObject p, boolean following) {
        if (srv.user(uid) == null) return fail(FAIL, "no such user");
        List<JsonObject> out = new ArrayList<>();
        for (String f : srv.follows) {
            String[] ab = f.split(">");
            JsonObject other = srv.user(following ? ab[1] : ab[0]);
            if (uid.equals(following ? ab[0] : ab[1]) && other != null) out.add(0, srv.publicUser(other, me));
        }
        return ok(page(out, p));
    }

    private Reply videoList(String uid, JsonObject p) {
        if (srv.user(uid) == null) return fail(FAIL, "no such user");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : list(srv.videos)) {
            if (!uid.equals(s(v, "uid"))) continue;
            v.addProperty("vid", s(v, "id"));
            out.add(v);
        }
        out.sort((a, b) -> Long.compare(toLong(s(b, "add_time")), toLong(s(a, "add_time"))));
        return ok(page(out, p));
    }

    private Reply deleteVideo(String me, String vid) {
        if (srv.user(me) == null) return fail(FAIL, "please log in first");
        for (int i = 0; i < srv.videos.size(); i++) {
            JsonObject v = srv.videos.get(i).getAsJsonObject();
            if (!String.valueOf(vid).equals(s(v, "id"))) continue;
            if (!me.equals(s(v, "uid"))) return fail(FAIL, "you can only delete your own videos");
            srv.videos.remove(i);
            return ok(null);
        }
        return fail(FAIL, "no such video");
    }

    private Reply albumList(String uid, JsonObject p) {
        if (srv.user(uid) == null) return fail(FAIL, "no such user");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : srv.albums) if (uid.equals(s(a, "uid"))) out.add(0, a.deepCopy());
        return ok(page(out, p));
    }

    /** A picture already uploaded under key joins the caller's album. */
    private Reply saveAlbum(String me, String key) {
        if (srv.user(me) == null) return fail(FAIL, "please log in first");
        if (empty(key)) return fail(FAIL, "no picture was uploaded");
        JsonObject a = new JsonObject();
        a.addProperty("album_id", String.valueOf(nextAlbumId++));
        a.addProperty("uid", me);
        a.addProperty("image_url", key.contains("://") ? key : s(srv.config, "image_base") + key);
        a.addProperty("add_time", String.valueOf(now()));
        srv.albums.add(a);
        return ok(a.deepCopy());
    }

    /** album_id holds one id or several separated by commas; only the caller's own pictures go. */
    private Reply deleteAlbums(String me, String ids) {
        if (srv.user(me) == null) return fail(FAIL, "please log in first");
        List<JsonObject> gone = new ArrayList<>();
        for (String id : String.valueOf(ids).split(",")) {
            for (JsonObject a : srv.albums) {
                if (!id.trim().equals(s(a, "album_id"))) continue;
                if (!me.equals(s(a, "uid"))) return fail(FAIL, "you can only delete your own pictures");
                gone.add(a);
            }
        }
        if (gone.isEmpty()) return fail(FAIL, "no such picture");
        srv.albums.removeAll(gone);
        return ok(null);
    }

    /** Once a day; each check-in adds the configured coins to the balance. */
    private Reply checkin(String me) {
        JsonObject u = srv.user(me);
        if (u == null) return fail(FAIL, "please log in first");
        if (today().equals(s(u, "checkin_day"))) return fail(FAIL, "you have already checked in today");
        int reward = toInt(s(srv.config, "checkin_coin"), 10);
        u.addProperty("checkin_day", today());
        u.addProperty("coin", String.valueOf(toInt(s(u, "coin"), 0) + reward));
        JsonObject o = new JsonObject();
        o.addProperty("tip", "签到成功，获得" + reward + "潮币");
        o.addProperty("coin", s(u, "coin"));
        return ok(o);
    }

    /** The users who gave uid gifts, by the coins their gifts were worth, most first (of all time: both callers' cycles show the total). */
    private Reply contributions(String uid, JsonObject p) {
        if (srv.user(uid) == null) return fail(FAIL, "no such user");
        Map<String, Long> sums = new LinkedHashMap<>();
        for (JsonObject g : srv.giftRecords) {
            if (uid.equals(s(g, "to_uid"))) sums.merge(s(g, "from_uid"), toLong(s(g, "coin")), Long::sum);
        }
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, Long> e : sums.entrySet()) {
            JsonObject giver = srv.user(e.getKey());
            if (giver == null) continue;
            JsonObject o = srv.publicUser(giver, null);
            o.addProperty("coin", String.valueOf(e.getValue()));
            out.add(o);
        }
        out.sort((a, b) -> Long.compare(toLong(s(b, "coin")), toLong(s(a, "coin"))));
        return ok(page(out, p));
    }

    private Reply goddessIndex(JsonObject p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : list(goddessPhotos)) {
            JsonObject anchor = srv.user(s(g, "anchor_id"));
            if (anchor != null && !"0".equals(s(anchor, "status"))) out.add(g);
        }
        return ok(page(out, p));
    }

    /** One like per user and item; goddess photos (type 7) and videos (3) keep their count, others count here. */
    private Reply addUp(String me, String type, String topId) {
        if (srv.user(me) == null) return fail(FAIL, "please log in first");
        if (!ups.add(me + "|" + type + "|" + topId)) return fail(FAIL, "you have already liked this");
        JsonArray items = "7".equals(type) ? goddessPhotos : "3".equals(type) ? srv.videos : new JsonArray();
        int count = upCounts.merge(type + "|" + topId, 1, Integer::sum);
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (!String.valueOf(topId).equals(s(item, "id"))) continue;
            count = toInt(s(item, "up_count"), 0) + 1;
            item.addProperty("up_count", String.valueOf(count));
        }
        JsonObject o = new JsonObject();
        o.addProperty("up_count", String.valueOf(count));
        return ok(o);
    }

    /** The comments on one item (type and top_id), newest first, with their authors as they are now. */
    private Reply commentList(JsonObject p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : comments) {
            if (!String.valueOf(s(p, "type")).equals(s(c, "type")) || !String.valueOf(s(p, "top_id")).equals(s(c, "top_id"))) continue;
            JsonObject o = c.deepCopy();
            JsonObject author = srv.user(s(c, "uid"));
            if (author != null) {
                for (String k : new String[]{"nick", "head_image_url", "sex"}) o.addProperty(k, s(author, k));
            }
            out.add(0, o);
        }
        return ok(page(out, p));
    }

    /** A comment on an item, or with pid a reply to one of its comments. */
    private Reply addComment(String me, JsonObject p) {
        JsonObject u = srv.user(me);
        if (u == null) return fail(FAIL, "please log in first");
        String content = s(p, "content");
        if (empty(content) || content.trim().isEmpty()) return fail(FAIL, "the comment must not be empty");
        if (empty(s(p, "type")) || empty(s(p, "top_id"))) return fail(FAIL, "what is commented on is missing");
        JsonObject c = new JsonObject();
        c.addProperty("comment_id", String.valueOf(nextCommentId++));
        for (String k : new String[]{"type", "top_id", "content"}) c.addProperty(k, s(p, k));
        c.addProperty("uid", me);
        c.addProperty("pid", empty(s(p, "pid")) ? "0" : s(p, "pid"));
        for (JsonObject parent : comments) {
            if (s(parent, "comment_id").equals(s(p, "pid"))) {
                c.addProperty("to_uid", s(parent, "uid"));
                c.addProperty("to_nick", s(srv.user(s(parent, "uid")), "nick"));
            }
        }
        c.addProperty("add_time", String.valueOf(now()));
        comments.add(c);
        JsonObject o = c.deepCopy();
        for (String k : new String[]{"nick", "head_image_url", "sex"}) o.addProperty(k, s(u, k));
        return ok(o);
    }
}
