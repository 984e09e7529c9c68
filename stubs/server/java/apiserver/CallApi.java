// Part of the stand-in replacement of the app's API server: the video-call endpoints (calls, payments, random match).
package apiserver;

import static apiserver.ApiServer.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

final class CallApi extends Area {

    static final int NO_USER = 10, SELF = 11, LOW_BALANCE = 10110;

    /** Users waiting in the random match pool and their gender filter (0 women, 1 men, 2 all). */
    private final Map<String, Integer> waiting = new LinkedHashMap<>();
    /** Open paid calls and random video rooms by id. */
    private final Map<String, JsonObject> calls = new HashMap<>(), rooms = new HashMap<>();
    private int nextId = 1;

    CallApi(ApiServer srv) {
        super(srv);
    }

    @Override
    Reply route(String path, JsonObject p, String me, String uid, Map<String, byte[]> files) {
        switch (path) {
            case "/video_call/start_call": return startCall(me, s(p, "to_uid"));
            case "/video_call/payment": return payment(me, s(p, "to_uid"));
            case "/video_call/end_call": return endCall(me, s(p, "call_id"));
            case "/rand_video/get_server_info": return ok(obj(srv.seed, "rand_video").deepCopy());
            case "/rand_video/start_rand":
                if (srv.user(me) == null) return fail(FAIL, "please log in first");
                waiting.put(me, toInt(s(p, "sex"), 2));
                return ok(null);
            case "/rand_video/end_rand": waiting.remove(me); return ok(null);
            case "/rand_video/force_end_rand": waiting.remove(s(p, "uid")); return ok(null);
            case "/rand_video/rand_user": return randUser(me, p.has("sex") ? toInt(s(p, "sex"), 2) : 2);
            case "/rand_video/start_video": return startVideo(me, s(p, "uid"));
            case "/rand_video/up": return up(me, s(p, "room_id"));
            case "/rand_video/end_video": rooms.remove(s(p, "room_id")); return ok(null);
            case "/config/challenge": return challenge();
            default: return null;
        }
    }

    private static int coin(JsonObject u) {
        return toInt(s(u, "coin"), 0);
    }

    /** A host's price per minute, or the configured price for any other user. */
    private int price(String uid) {
        for (JsonElement h : srv.hosts) {
            if (uid.equals(s(h.getAsJsonObject(), "uid"))) return toInt(s(h.getAsJsonObject(), "price"), 0);
        }
        return toInt(s(srv.config, "call_price"), 10);
    }

    private JsonObject info(JsonObject me, String to, int spent) {
        JsonObject o = new JsonObject();
        o.addProperty("from_uid", s(me, "uid"));
        o.addProperty("to_uid", to);
        o.addProperty("coin", spent);
        o.addProperty("payment_sum", spent);
        int price = price(to);
        o.addProperty("max_time", String.valueOf(price <= 0 ? 999 : coin(me) / price));
        return o;
    }

    /** How many whole minutes the caller's balance buys at the callee's price (/video_call/get_call_info is HomeApi's). */
    private Reply callInfo(String me, String to) {
        JsonObject u = srv.user(me);
        if (u == null) return fail(FAIL, "please log in first");
        if (srv.user(to) == null) return fail(NO_USER, "no such user");
        if (me.equals(to)) return fail(SELF, "you cannot call yourself");
        if (coin(u) < price(to)) return fail(LOW_BALANCE, "the balance is below one minute's price");
        return ok(info(u, to, 0));
    }

    private Reply startCall(String me, String to) {
        Reply r = callInfo(me, to);
        if (r.code != OK) return r;
        JsonObject c = new JsonObject();
        String id = String.valueOf(nextId++);
        c.addProperty("from", me);
        c.addProperty("to", to);
        c.addProperty("start", System.currentTimeMillis());
        c.addProperty("paid", 0);
        calls.put(id, c);
        JsonObject o = new JsonObject();
        o.addProperty("call_record_id", id);
        return ok(o);
    }

    private JsonObject openCall(String me, String to) {
        for (JsonObject c : calls.values()) if (me.equals(s(c, "from")) && to.equals(s(c, "to"))) return c;
        return null;
    }

    /** Charges the caller one more minute of the open call. */
    private Reply payment(String me, String to) {
        JsonObject u = srv.user(me), c = to == null ? null : openCall(me, to);
        if (u == null || c == null) return fail(FAIL, "no open call");
        int price = price(to);
        if (coin(u) < price) return fail(LOW_BALANCE, "the balance is below one minute's price");
        u.addProperty("coin", String.valueOf(coin(u) - price));
        c.addProperty("paid", toInt(s(c, "paid"), 0) + 1);
        return ok(info(u, to, toInt(s(c, "paid"), 0) * price));
    }

    /** Closes the call: every begun minute is charged, those paid already are not charged again. */
    private Reply endCall(String me, String id) {
        JsonObject c = id == null ? null : calls.get(id), u = srv.user(me);
        if (c == null || u == null || !me.equals(s(c, "from"))) return fail(FAIL, "no such call");
        calls.remove(id);
        long secs = (System.currentTimeMillis() - toLong(s(c, "start"))) / 1000;
        int price = price(s(c, "to")), paid = toInt(s(c, "paid"), 0);
        int minutes = Math.max(paid, Math.max(1, (int) ((secs + 59) / 60)));
        int due = Math.min(coin(u), (minutes - paid) * price);
        u.addProperty("coin", String.valueOf(coin(u) - due));
        JsonObject o = new JsonObject();
        o.addProperty("call_time", String.format("%02d:%02d", secs / 60, secs % 60));
        o.addProperty("total_price", paid * price + due);
        return ok(o);
    }

    private static boolean accepts(int filter, JsonObject u) {
        return filter == 2 || (filter == 1) == "1".equals(s(u, "sex"));
    }

    /** Pairs the caller with another waiting user whom each side's filter accepts; both leave the pool. */
    private Reply randUser(String me, int filter) {
        JsonObject mine = srv.user(me);
        if (mine == null || !waiting.containsKey(me)) return fail(FAIL, "not in the match pool");
        for (Iterator<Map.Entry<String, Integer>> it = waiting.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Integer> e = it.next();
            JsonObject other = srv.user(e.getKey());
            if (other == null || me.equals(e.getKey()) || !accepts(filter, other) || !accepts(e.getValue(), mine)) continue;
            it.remove();
            waiting.remove(me);
            return ok(srv.publicUser(other, me));
        }
        return fail(FAIL, "nobody is waiting");
    }

    /** The room of the two users: both sides ask for it, the first creates it. */
    private Reply startVideo(String me, String other) {
        if (srv.user(me) == null || srv.user(other) == null) return fail(NO_USER, "no such user");
        String id = null;
        for (Map.Entry<String, JsonObject> e : rooms.entrySet()) {
            String a = s(e.getValue(), "a"), b = s(e.getValue(), "b");
            if ((me.equals(a) && other.equals(b)) || (me.equals(b) && other.equals(a))) id = e.getKey();
        }
        if (id == null) {
            id = "r" + nextId++;
            JsonObject room = new JsonObject();
            room.addProperty("a", me);
            room.addProperty("b", other);
            rooms.put(id, room);
        }
        JsonObject o = new JsonObject();
        o.addProperty("room_id", id);
        return ok(o);
    }

    /** A like in the room; when both have liked, the two become friends. */
    private Reply up(String me, String roomId) {
        JsonObject room = roomId == null ? null : rooms.get(roomId);
        if (room == null || !(me.equals(s(room, "a")) || me.equals(s(room, "b")))) return fail(FAIL, "no such room");
        room.addProperty("up_" + me, true);
        String a = s(room, "a"), b = s(room, "b");
        if (room.has("up_" + a) && room.has("up_" + b)) {
            srv.friends.add(a + "|" + b);
            srv.friends.add(b + "|" + a);
        }
        return ok(null);
    }

    private Reply challenge() {
        JsonObject c = obj(srv.seed, "challenge").deepCopy();
        c.addProperty("current_timestamp", String.valueOf(now()));
        return ok(c);
    }
}
