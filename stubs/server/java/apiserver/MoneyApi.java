// Part of the stand-in replacement of the app's API server: the money endpoints (recharge orders, red packets, anchor verification).
package apiserver;

import static apiserver.ApiServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Orders are kept unpaid until the app reports a payment (return_wx_info / return_alipay_info), which
 * credits the order's coins once. Red packets: coupons are cashed at cash_ratio fen per coupon, the
 * amount asked in fen ("exchange_num"), to the Alipay account bound through AccountApi. Verification: an application is 0 until reviewed; users marked
 * verified_anchor 1 are passed, others without one are 9.
 */
final class MoneyApi extends Area {

    private final JsonArray priceOptions, paymentTypes, authTypes;
    private final String cashRatio, agreementUrl;
    private final List<JsonObject> orders = new ArrayList<>(), exchanges = new ArrayList<>();
    private final Map<String, JsonObject> verifications = new LinkedHashMap<>();
    private int nextOrder = 1;

    MoneyApi(ApiServer srv) {
        super(srv);
        JsonObject money = obj(srv.seed, "money");
        priceOptions = arr(money, "price_options");
        paymentTypes = arr(money, "payment_types");
        authTypes = arr(money, "auth_types");
        cashRatio = s(money, "cash_ratio");
        agreementUrl = s(money, "agreement_url");
        for (JsonElement e : arr(money, "verifications")) verifications.put(s(e.getAsJsonObject(), "uid"), e.getAsJsonObject());
        for (JsonElement e : arr(srv.seed, "orders")) orders.add(e.getAsJsonObject());
    }

    @Override
    Reply route(String path, JsonObject p, String me, String uid, Map<String, byte[]> files) {
        switch (path) {
            case "/order/get_price_option": return ok(priceOptions.deepCopy());
            case "/order/get_payment_type": return ok(paymentTypes.deepCopy());
            case "/order/create_order": return createOrder(me, s(p, "item_id"));
            case "/order/get_weixin_order_info": return wxOrderInfo(me, s(p, "order_no"));
            case "/order/return_wx_info": return paid(me, s(p, "order_no"), s(p, "amount"), "微信支付");
            case "/order/return_alipay_info": return paid(me, s(p, "out_trade_no"), null, "支付宝");
            case "/order/detail": return order(me, s(p, "order_no"));
            case "/user/exchange_yb": return exchange(me, s(p, "exchange_num"));
            case "/user/exchange_record": return ok(page(mine(exchanges, me), p));
            case "/user/exchange_detail": return exchangeDetail(me, s(p, "order_no"));
            case "/user/get_user_type_list": return ok(page(list(authTypes), p));
            case "/user/check_verified": return checkVerified(uid);
            case "/user/verified": return verify(me, p);
            default: return null;
        }
    }

    /** The records of one user, newest first. */
    private static List<JsonObject> mine(List<JsonObject> all, String me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all) if (me != null && me.equals(s(o, "uid"))) out.add(0, o.deepCopy());
        return out;
    }

    private static JsonObject find(List<JsonObject> all, String me, String orderNo) {
        for (JsonObject o : all) if (me != null && me.equals(s(o, "uid")) && String.valueOf(s(o, "order_no")).equals(orderNo)) return o;
        return null;
    }

    private String orderNo(String prefix) {
        return prefix + now() + String.format("%04d", nextOrder++);
    }

    // ---- recharge ----

    private Reply createOrder(String me, String itemId) {
        if (srv.user(me) == null) return fail(FAIL, "please log in first");
        for (JsonElement e : priceOptions) {
            JsonObject item = e.getAsJsonObject();
            if (!s(item, "id").equals(itemId)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("order_no", orderNo("R"));
            o.addProperty("uid", me);
            o.addProperty("item_id", itemId);
            o.addProperty("order_amount", s(item, "price"));
            int extra = toInt(s(item, "additional_yb"), 0);
            o.addProperty("get_number", String.valueOf(toInt(s(item, "coin"), 0) + extra));
            o.addProperty("additional_yb", String.valueOf(extra));
            o.addProperty("payment_type", "");
            o.addProperty("payment_time", String.valueOf(now()));
            o.addProperty("status", "0");
            orders.add(o);
            return ok(o.deepCopy());
        }
        return fail(FAIL, "no such price option");
    }

    /** WeChat's app payment parameters for the order, signed with the MD5 of the sorted fields. */
    private Reply wxOrderInfo(String me, String orderNo) {
        JsonObject o = find(orders, me, orderNo);
        if (o == null) return fail(FAIL, "no such order");
        if ("1".equals(s(o, "status"))) return fail(FAIL, "the order is already paid");
        Map<String, String> m = new TreeMap<>();
        // A real WeChat Pay app sign hashes these sorted pairs followed by "&key=" and the
        // merchant's API key. This stub hashes the pairs alone, uses a fixed appid and partnerid,
        // and builds the prepayid from the order number instead of getting one from WeChat's
        // unified order call.
        m.put("appid", "wx0000000000000000");
        m.put("partnerid", "1000000000");
        m.put("prepayid", "wx" + orderNo);
        m.put("package", "Sign=WXPay");
        m.put("noncestr", srv.token(16));
        m.put("timestamp", String.valueOf(now()));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        JsonObject out = new JsonObject();
        for (Map.Entry<String, String> e : m.entrySet()) out.addProperty(e.getKey(), e.getValue());
        out.addProperty("sign", md5(text.substring(0, text.length() - 1)));
        return ok(out);
    }

    /** The app reports the order paid: the order's coins are credited once. */
    private Reply paid(String me, String orderNo, String amount, String paymentType) {
        JsonObject o = find(orders, me, orderNo), u = srv.user(me);
        if (o == null || u == null) return fail(FAIL, "no such order");
        if (amount != null && new BigDecimal(amount).compareTo(new BigDecimal(s(o, "order_amount"))) != 0) {
            return fail(FAIL, "the amount paid differs from the order's");
        }
        if (!"1".equals(s(o, "status"))) {
            o.addProperty("status", "1");
            o.addProperty("payment_type", paymentType);
            o.addProperty("payment_time", String.valueOf(now()));
            u.addProperty("coin", String.valueOf(toLong(s(u, "coin")) + toLong(s(o, "get_number"))));
        }
        JsonObject out = new JsonObject();
        out.addProperty("order_no", orderNo);
        out.addProperty("status", s(o, "status"));
        out.addProperty("coin", s(u, "coin"));
        return ok(out);
    }

    private Reply order(String me, String orderNo) {
        JsonObject o = find(orders, me, orderNo);
        return o == null ? fail(FAIL, "no such order") : ok(o.deepCopy());
    }

    // ---- red packets ----

    private Reply exchange(String me, String num) {
        JsonObject u = srv.user(me);
        if (u == null) return fail(FAIL, "please log in first");
        if (empty(s(u, "card_number"))) return fail(FAIL, "bind an Alipay account first");
        long fen = toLong(num);
        if (fen <= 0) return fail(FAIL, "the amount must be above 0");
        BigDecimal ratio = new BigDecimal(cashRatio), coupon = new BigDecimal(empty(s(u, "coupon")) ? "0" : s(u, "coupon"));
        BigDecimal cost = BigDecimal.valueOf(fen).divide(ratio, 0, RoundingMode.UP);
        if (cost.compareTo(coupon) > 0) {
            return fail(FAIL, "not enough coupons: " + cost + " needed, " + coupon.toPlainString() + " left");
        }
        coupon = coupon.subtract(cost);
        u.addProperty("coupon", coupon.toPlainString());
        JsonObject r = new JsonObject();
        r.addProperty("order_no", orderNo("E"));
        r.addProperty("uid", me);
        r.addProperty("change_money", BigDecimal.valueOf(fen).movePointLeft(2).stripTrailingZeros().toPlainString());
        r.addProperty("yb", cost.toPlainString());
        r.addProperty("status", "1");
        r.addProperty("card_number", s(u, "card_number"));
        r.addProperty("card_holder", s(u, "card_holder"));
        r.addProperty("mobile", s(u, "mobile"));
        r.addProperty("add_time", String.valueOf(now()));
        r.addProperty("update_time", "");
        exchanges.add(r);
        return ok(null);
    }

    private Reply exchangeDetail(String me, String orderNo) {
        JsonObject r = find(exchanges, me, orderNo);
        return r == null ? fail(FAIL, "no such exchange") : ok(r.deepCopy());
    }

    // ---- anchor verification ----

    private Reply checkVerified(String uid) {
        JsonObject u = srv.user(uid);
        if (u == null) return fail(FAIL, "no such user");
        JsonObject v = verifications.get(uid);
        JsonObject o = v == null ? new JsonObject() : v.deepCopy();
        if (v == null) o.addProperty("verified_anchor", "1".equals(s(u, "verified_anchor")) ? "1" : "9");
        for (JsonElement t : authTypes) {
            if (s(t.getAsJsonObject(), "id").equals(s(o, "type_id"))) o.addProperty("type_name", s(t.getAsJsonObject(), "name"));
        }
        o.addProperty("agreement_url", agreementUrl);
        return ok(o);
    }

    private Reply verify(String me, JsonObject p) {
        JsonObject u = srv.user(me);
        if (u == null) return fail(FAIL, "please log in first");
        JsonObject v = verifications.get(me);
        if (v != null && !"2".equals(s(v, "verified_anchor")) || v == null && "1".equals(s(u, "verified_anchor"))) {
            return fail(FAIL, "the verification is already applied for");
        }
        String[] required = {"full_name", "id_card", "card_photo1", "card_photo2", "mobile", "type_id"};
        for (String k : required) if (empty(s(p, k))) return fail(FAIL, k + " is required");
        boolean known = false;
        for (JsonElement t : authTypes) known |= s(t.getAsJsonObject(), "id").equals(s(p, "type_id"));
        if (!known) return fail(FAIL, "no such verification type");
        v = new JsonObject();
        v.addProperty("uid", me);
        for (String k : new String[]{"full_name", "id_card", "card_photo1", "card_photo2", "mobile", "type_id", "zp_url", "bk_url"}) {
            v.addProperty(k, empty(s(p, k)) ? "" : s(p, k));
        }
        v.addProperty("verified_anchor", "0");
        v.addProperty("add_time", String.valueOf(now()));
        verifications.put(me, v);
        return ok(null);
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
