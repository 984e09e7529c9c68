// Part of the stand-in replacement of the app's API server: the messaging endpoints (friends).
package apiserver;

import static apiserver.ApiServer.*;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ChatApi extends Area {
    /** A contact of a prosody roster file: its jid key, or its subscription. */
    private static final Pattern ROSTER = Pattern.compile("\\[\"([^\"@]+)@[^\"]*\"\\]|\\[\"subscription\"\\] = \"(\\w+)\"");

    ChatApi(ApiServer srv) {
        super(srv);
    }

    @Override
    Reply route(String path, JsonObject p, String me, String uid, Map<String, byte[]> files) {
        switch (path) {
            case "/rand_video/get_user_friends": return friends(me, p);
            default: return null;
        }
    }

    /** My friends: the contacts of my IM roster with a subscription either way (friend requests go over XMPP). */
    private Reply friends(String me, JsonObject p) {
        if (srv.user(me) == null) return fail(FAIL, "please log in first");
        List<JsonObject> out = new ArrayList<>();
        for (String uid : rosterFriends(me)) {
            if (srv.user(uid) != null) out.add(srv.publicUser(srv.user(uid), me));
        }
        return ok(page(out, p));
    }

    /** Reads the IM server's roster store (-Dapiserver.xmpp.data, prosody's data_path) for the user. */
    private List<String> rosterFriends(String me) {
        List<String> uids = new ArrayList<>();
        String data = System.getProperty("apiserver.xmpp.data");
        if (empty(data)) return uids;
        StringBuilder host = new StringBuilder();
        for (char c : s(obj(srv.config, "xmpp"), "xmpp_domain").toCharArray()) {
            host.append(Character.isLetterOrDigit(c) ? String.valueOf(c) : String.format("%%%02x", (int) c));
        }
        File file = new File(data, host + "/roster/" + me + ".dat");
        try {
            Matcher m = ROSTER.matcher(file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "");
            String contact = null;
            while (m.find()) {
                if (m.group(1) != null) {
                    contact = m.group(1);
                } else if (contact != null && !"none".equals(m.group(2))) {
                    uids.add(contact);
                }
            }
        } catch (Exception e) {
            System.out.println("[api-server] roster of " + me + " not read: " + e);
        }
        return uids;
    }
}
