/*
 * Helpers for the IM tests. login drives the app's own login screen and returns a MainActivity
 * once XmppHandler is connected. other opens a separate JaXMPP connection as a seeded user,
 * reading server, port, domain and password from the JSON file named by the seed.file system
 * property. send builds the chat stanza the app reads, with its body and an extend holding sender
 * and msg. subscription reads a client's roster, and user builds a minimal User.
 */
package com.zenraro.ui.chat;

import static com.zenraro.ApiTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ds.xmpp.extend.node.Extend;
import com.ds.xmpp.extend.node.Msg;
import com.ds.xmpp.extend.node.XmppUser;
import com.zenraro.ApiTestSupport;
import com.zenraro.model.User;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.GPreferencesUtils;
import com.zenraro.ui.MainActivity;
import com.zenraro.ui.WelcomeActivity;
import com.zenraro.xmpp.XmppHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;
import tigase.jaxmpp.core.client.xmpp.modules.roster.RosterItem;
import tigase.jaxmpp.core.client.xmpp.modules.roster.RosterModule;
import tigase.jaxmpp.j2se.ConnectionConfiguration;
import tigase.jaxmpp.j2se.Jaxmpp;

/** The app user logs in through the screens; another user of this machine talks through the JaXMPP replacement. */
public final class ImTestSupport {

    private ImTestSupport() {
    }

    /** Submits WelcomeActivity's login form and opens the MainActivity it starts; returns once the IM login is up. */
    public static MainActivity login(String mobile) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        GPreferencesUtils.putInt(app, "version_code", AndroidUtils.getAppVersionCode(app));
        WelcomeActivity welcome = ApiTestSupport.login(mobile, "123456");
        // Login is asynchronous, so this waits until the welcome screen starts its next activity.
        // Peeking leaves that intent queued for the next line.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity())
                .setup().get();
        // Returns only once the app's XMPP connection is up.
        waitFor(() -> XmppHandler.getInstance().isConnected());
        return main;
    }

    /** Sends what ChatActivity sends through XmppHandler: the body, and an extend with the sender and the msg (type, fileUrl). */
    public static void send(Jaxmpp from, User sender, String toUid, String body, int type) throws Exception {
        // The body also becomes the msg fileUrl, so for type 6 the picture address is both the
        // body and the fileUrl.
        Msg msg = new Msg(type);
        msg.setFileUrl(body);
        Extend extend = new Extend();
        extend.setUser(new XmppUser(sender));
        extend.setMsg(msg);
        Message message = Message.create();
        message.setType(StanzaType.chat);
        // The target JID takes the sender's own domain, with toUid as the local part.
        BareJID me = from.getProperties().getProperty(SessionObject.USER_BARE_JID);
        message.setTo(JID.jidInstance(toUid, me.getDomain()));
        message.setBody(body);
        message.setExtend(extend.toElement());
        from.getModule(MessageModule.class).writeMessage(message);
    }

    /** The subscription of the client's roster contact uid ("none" when absent). */
    static String subscription(Jaxmpp client, String uid) {
        // Matches on the local part only. An absent contact and a contact with subscription none
        // both give "none".
        for (RosterItem item : client.getModule(RosterModule.class).getRosterStore().getAll()) {
            if (uid.equals(item.getJid().getLocalpart())) {
                return item.getSubscription().name();
            }
        }
        return "none";
    }

    public static User user(String uid, String nick) {
        User user = new User();
        user.setUid(uid);
        user.setNick(nick);
        user.setSex("1");
        return user;
    }

    /** The seed user's own IM login (server, domain and password from seed.json), resource "mobilephone". */
    public static Jaxmpp other(String uid) throws Exception {
        // Expects config.xmpp with xmpp_server, xmpp_port and xmpp_domain, and a users array of
        // uid and xmpp_password. If the uid is absent no password is set; if it is repeated, the
        // last match wins.
        JsonObject seed = JsonParser.parseReader(new FileReader(System.getProperty("seed.file"))).getAsJsonObject();
        JsonObject xmpp = seed.getAsJsonObject("config").getAsJsonObject("xmpp");
        Jaxmpp client = new Jaxmpp();
        ConnectionConfiguration c = client.getConnectionConfiguration();
        c.setServer(xmpp.get("xmpp_server").getAsString());
        c.setPort(xmpp.get("xmpp_port").getAsInt());
        c.setUserJID(BareJID.bareJIDInstance(uid, xmpp.get("xmpp_domain").getAsString()));
        for (JsonElement u : seed.getAsJsonArray("users")) {
            if (uid.equals(u.getAsJsonObject().get("uid").getAsString())) {
                c.setUserPassword(u.getAsJsonObject().get("xmpp_password").getAsString());
            }
        }
        // The fixed resource "mobilephone" is what ImLoginTest uses to take over the app's
        // session.
        c.setResource("mobilephone");
        // Message, presence and roster modules are registered before login so their events and
        // roster store work once connected.
        client.getModulesManager().register(new MessageModule());
        client.getModulesManager().register(new PresenceModule());
        client.getModulesManager().register(new RosterModule());
        // login(true) is the synchronous login, returning after the connection is made.
        client.login(true);
        return client;
    }
}
