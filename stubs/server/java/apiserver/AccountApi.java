// Part of the stand-in replacement of the app's API server: the account endpoints (registration, password, binding, uploads, feedback, report).
// It also stands in for the two storage clouds the app uploads to (Ali OSS, Qiniu): it signs and checks their uploads, keeps the bytes and serves them back.
package apiserver;

import static apiserver.ApiServer.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class AccountApi extends Area {

    /** The bucket of uploaded images: its objects are served under /img/, where updateInfo's image_base points. */
    static final String IMG_BUCKET = "img";
    private static final String ACCESS_KEY = "standin";
    private final String secret;
    final List<JsonObject> feedbacks = new ArrayList<>(), reports = new ArrayList<>();

    AccountApi(ApiServer srv) {
        super(srv);
        secret = srv.token(24);
    }

    @Override
    Reply route(String path, JsonObject p, String me, String uid, Map<String, byte[]> files) {
        switch (path) {
            case "/upload/get_upload_sign": return uploadSign(me, p);
            case "/upload/get_img_token": return srv.user(me) == null ? fail(FAIL, "please log in first") : ok(qiniuToken(IMG_BUCKET, s(p, "key")));
            case "/user/check_mob_register": return checkMobile(me, s(p, "mobile"));
            case "/user/check_nick": return checkNick(uid, s(p, "nick"));
            case "/user/get_bank_info": return bankInfo(me);
            case "/user/add_bank_info": return addBankInfo(me, s(p, "card_holder"), s(p, "card_number"));
            case "/lrs_feedback/add_feedback": return keep(feedbacks, me, p, "content", "the feedback content must not be empty");
            case "/report/add_report": return keep(reports, me, p, "report_id", "nothing to report");
            default: return null;
        }
    }

    /** Succeeds while the mobile is free for me (nobody else registered or bound it). */
    private Reply checkMobile(String me, String mobile) {
        JsonObject owner = srv.userByMobile(mobile);
        return owner != null && !s(owner, "uid").equals(me) ? fail(FAIL, "this mobile number is already registered") : ok(null);
    }

    private Reply checkNick(String uid, String nick) {
        if (empty(nick)) return fail(FAIL, "the nickname must not be empty");
        for (JsonObject u : srv.users) {
            if (nick.equals(s(u, "nick")) && !s(u, "uid").equals(uid)) return fail(FAIL, "this nickname is taken");
        }
        return ok(null);
    }

    private Reply bankInfo(String me) {
        JsonObject u = srv.user(me);
        if (u == null) return fail(FAIL, "please log in first");
        JsonObject o = new JsonObject();
        o.addProperty("card_holder", s(u, "card_holder"));
        o.addProperty("card_number", s(u, "card_number"));
        o.addProperty("cash_ratio", s(obj(srv.seed, "money"), "cash_ratio"));
        return ok(o);
    }

    private Reply addBankInfo(String me, String holder, String number) {
        JsonObject u = srv.user(me);
        if (u == null) return fail(FAIL, "please log in first");
        if (empty(holder) || empty(number)) return fail(FAIL, "the account holder and number must not be empty");
        u.addProperty("card_holder", holder);
        u.addProperty("card_number", number);
        log("uid " + me + " bound Alipay account " + number);
        return ok(null);
    }

    /** Keeps a user's submission (feedback, report) with its sender and time. */
    private Reply keep(List<JsonObject> into, String me, JsonObject p, String required, String missing) {
        if (srv.user(me) == null) return fail(FAIL, "please log in first");
        if (empty(s(p, required))) return fail(FAIL, missing);
        JsonObject o = p.deepCopy();
        for (String k : new String[]{"encrypt", "mi_uid", "mi_ua", "mi_os", "mi_udid", "mi_version", "channel_name"}) o.remove(k);
        o.addProperty("id", String.valueOf(into.size() + 1));
        o.addProperty("from_uid", me);
        o.addProperty("add_time", String.valueOf(now()));
        into.add(o);
        log("kept " + GSON.toJson(o));
        return ok(null);
    }

    // ---- storage ----

    /**
     * OSS settings for the custom signer, and the signature of the content it sent. The endpoint is
     * this server by host name: the SDK treats it as the bucket's own domain (an IP address would
     * need the bucket in a Host header), so objects are put at /key and served at domain + key.
     */
    private Reply uploadSign(String me, JsonObject p) {
        if (srv.user(me) == null) return fail(FAIL, "please log in first");
        JsonObject o = new JsonObject();
        o.addProperty("endpoint", srv.host.replace("://127.0.0.1", "://localhost"));
        o.addProperty("bucket", IMG_BUCKET);
        o.addProperty("domain", srv.host + "/" + IMG_BUCKET + "/");
        o.addProperty("sign", "OSS " + ACCESS_KEY + ":" + Base64.getEncoder().encodeToString(hmac(s(p, "content") == null ? "" : s(p, "content"))));
        return ok(o);
    }

    /** A Qiniu upload token for key in bucket (any key when null), with the host to upload to and the URL prefix of the stored files. */
    JsonObject qiniuToken(String bucket, String key) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", key == null ? bucket : bucket + ":" + key);
        policy.addProperty("deadline", now() + 3600);
        String encoded = Base64.getUrlEncoder().encodeToString(GSON.toJson(policy).getBytes(StandardCharsets.UTF_8));
        JsonObject o = new JsonObject();
        o.addProperty("token", ACCESS_KEY + ":" + Base64.getUrlEncoder().encodeToString(hmac(encoded)) + ":" + encoded);
        o.addProperty("domain", srv.host + "/" + bucket);
        o.addProperty("up_host", srv.host.substring(srv.host.indexOf("://") + 3));
        return o;
    }

    @Override
    boolean raw(HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod();
        byte[] stored = srv.uploads.get(path);
        if ("GET".equals(method) && stored != null) {
            String type = URLConnection.guessContentTypeFromName(path);
            reply(ex, 200, type == null ? "application/octet-stream" : type, stored, null);
        } else if ("PUT".equals(method)) {
            ossPut(ex, path);
        } else if ("POST".equals(method) && "/".equals(path)) {
            qiniuPut(ex);
        } else {
            return false;
        }
        return true;
    }

    /** OSS PutObject at /key: the Authorization header must be the signature of the request's canonical string. */
    private void ossPut(HttpExchange ex, String path) throws IOException {
        path = "/" + IMG_BUCKET + path;
        Headers h = ex.getRequestHeaders();
        StringBuilder sts = new StringBuilder("PUT\n");
        for (String k : new String[]{"Content-MD5", "Content-Type", "Date"}) sts.append(h.getFirst(k) == null ? "" : h.getFirst(k)).append('\n');
        Map<String, String> oss = new TreeMap<>();
        for (Map.Entry<String, List<String>> e : h.entrySet()) {
            if (e.getKey().toLowerCase().startsWith("x-oss-")) oss.put(e.getKey().toLowerCase(), e.getValue().get(0).trim());
        }
        for (Map.Entry<String, String> e : oss.entrySet()) sts.append(e.getKey()).append(':').append(e.getValue()).append('\n');
        sts.append(path);
        byte[] body = readAll(ex.getRequestBody());
        String sign = "OSS " + ACCESS_KEY + ":" + Base64.getEncoder().encodeToString(hmac(sts.toString()));
        String id = srv.token(16);
        if (!sign.equals(h.getFirst("Authorization"))) {
            log("OSS upload " + path + " refused: bad signature");
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>SignatureDoesNotMatch</Code><Message>The request signature we calculated does not match the signature you provided.</Message><RequestId>"
                    + id + "</RequestId><HostId>127.0.0.1</HostId></Error>";
            reply(ex, 403, "application/xml", xml.getBytes(StandardCharsets.UTF_8), id);
            return;
        }
        srv.uploads.put(path, body);
        log("OSS upload " + path + ": " + body.length + " bytes");
        ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
        reply(ex, 200, null, new byte[0], id);
    }

    /** Qiniu form upload (multipart token, key, file): the token must be signed here, unexpired and for this key. */
    private void qiniuPut(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        parseMultipart(readAll(ex.getRequestBody()), ex.getRequestHeaders().getFirst("Content-Type"), form, files);
        String key = form.get("key"), token = form.get("token");
        String[] t = token == null ? new String[0] : token.split(":");
        JsonObject policy = null;
        if (t.length == 3 && Base64.getUrlEncoder().encodeToString(hmac(t[2])).equals(t[1])) {
            policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String scope = s(policy, "scope"), bucket = scope == null ? null : scope.split(":", 2)[0];
        String error = policy == null ? "bad token" : toLong(s(policy, "deadline")) < now() ? "expired token"
                : scope.contains(":") && !scope.equals(bucket + ":" + key) ? "key doesn't match with scope"
                : files.get("file") == null || key == null ? "file or key missing" : null;
        JsonObject o = new JsonObject();
        String id = srv.token(16);
        if (error != null) {
            log("Qiniu upload " + key + " refused: " + error);
            o.addProperty("error", error);
            reply(ex, 401, "application/json", GSON.toJson(o).getBytes(StandardCharsets.UTF_8), id);
            return;
        }
        byte[] data = files.get("file");
        srv.uploads.put("/" + bucket + "/" + key, data);
        log("Qiniu upload /" + bucket + "/" + key + ": " + data.length + " bytes");
        o.addProperty("key", key);
        o.addProperty("hash", md5(data));
        reply(ex, 200, "application/json", GSON.toJson(o).getBytes(StandardCharsets.UTF_8), id);
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body, String requestId) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        if (requestId != null) {
            ex.getResponseHeaders().set("x-oss-request-id", requestId);
            ex.getResponseHeaders().set("X-Reqid", requestId);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
