// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): multi-user chat: join, leave and room events through
// Smack's MultiUserChat; affiliation requests as muc#admin iqs.
package tigase.jaxmpp.core.client.xmpp.modules.muc;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PresenceListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.packet.MUCItem;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.disco.DiscoveryModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class MucModule extends XmppModule {
    public static final String ADMIN_XMLNS = "http://jabber.org/protocol/muc#admin";

    public interface YouJoinedHandler extends EventHandler {
        void onYouJoined(SessionObject sessionObject, Room room, String nickname, Affiliation affiliation);

        class YouJoinedEvent extends Event<YouJoinedHandler> {
            private final Room room;
            private final String nickname;
            private final Affiliation affiliation;

            public YouJoinedEvent(SessionObject s, Room room, String nickname, Affiliation affiliation) {
                super(s);
                this.room = room;
                this.nickname = nickname;
                this.affiliation = affiliation;
            }

            @Override
            protected void dispatch(YouJoinedHandler h) {
                h.onYouJoined(sessionObject, room, nickname, affiliation);
            }
        }
    }

    public interface OccupantComesHandler extends EventHandler {
        void onOccupantComes(SessionObject sessionObject, Room room, Occupant occupant, String nickname, Element joinPresence);

        class OccupantComesEvent extends Event<OccupantComesHandler> {
            private final Room room;
            private final Occupant occupant;
            private final Element joinPresence;

            public OccupantComesEvent(SessionObject s, Room room, Occupant occupant, Element joinPresence) {
                super(s);
                this.room = room;
                this.occupant = occupant;
                this.joinPresence = joinPresence;
            }

            @Override
            protected void dispatch(OccupantComesHandler h) {
                h.onOccupantComes(sessionObject, room, occupant, occupant.getNickname(), joinPresence);
            }
        }
    }

    public interface OccupantLeavedHandler extends EventHandler {
        void onOccupantLeaved(SessionObject sessionObject, Room room, Occupant occupant, Presence stanza);

        class OccupantLeavedEvent extends Event<OccupantLeavedHandler> {
            private final Room room;
            private final Occupant occupant;
            private final Presence stanza;

            public OccupantLeavedEvent(SessionObject s, Room room, Occupant occupant, Presence stanza) {
                super(s);
                this.room = room;
                this.occupant = occupant;
                this.stanza = stanza;
            }

            @Override
            protected void dispatch(OccupantLeavedHandler h) {
                h.onOccupantLeaved(sessionObject, room, occupant, stanza);
            }
        }
    }

    public interface OccupantChangedPresenceHandler extends EventHandler {
        void onOccupantChangedPresence(SessionObject sessionObject, Room room, Occupant occupant, Presence stanza,
                Affiliation oldAffiliation);

        class OccupantChangedPresenceEvent extends Event<OccupantChangedPresenceHandler> {
            private final Room room;
            private final Occupant occupant;
            private final Presence stanza;
            private final Affiliation oldAffiliation;

            public OccupantChangedPresenceEvent(SessionObject s, Room room, Occupant occupant, Presence stanza,
                    Affiliation oldAffiliation) {
                super(s);
                this.room = room;
                this.occupant = occupant;
                this.stanza = stanza;
                this.oldAffiliation = oldAffiliation;
            }

            @Override
            protected void dispatch(OccupantChangedPresenceHandler h) {
                h.onOccupantChangedPresence(sessionObject, room, occupant, stanza, oldAffiliation);
            }
        }
    }

    public interface PresenceErrorHandler extends EventHandler {
        void onPresenceError(SessionObject sessionObject, Room room, Presence presence, String nickname);

        class PresenceErrorEvent extends Event<PresenceErrorHandler> {
            private final Room room;
            private final Presence presence;

            public PresenceErrorEvent(SessionObject s, Room room, Presence presence) {
                super(s);
                this.room = room;
                this.presence = presence;
            }

            @Override
            protected void dispatch(PresenceErrorHandler h) {
                h.onPresenceError(sessionObject, room, presence, room.getNickname());
            }
        }
    }

    public interface MucMessageReceivedHandler extends EventHandler {
        void onMucMessageReceived(SessionObject sessionObject, Message stanza, Room room, String nickname, Date timestamp);

        class MucMessageReceivedEvent extends Event<MucMessageReceivedHandler> {
            private final Message stanza;
            private final Room room;
            private final String nickname;
            private final Date timestamp;

            public MucMessageReceivedEvent(SessionObject s, Message stanza, Room room, String nickname, Date timestamp) {
                super(s);
                this.stanza = stanza;
                this.room = room;
                this.nickname = nickname;
                this.timestamp = timestamp;
            }

            @Override
            protected void dispatch(MucMessageReceivedHandler h) {
                h.onMucMessageReceived(sessionObject, stanza, room, nickname, timestamp);
            }
        }
    }

    public interface MessageErrorHandler extends EventHandler {
        void onMessageError(SessionObject sessionObject, Message stanza, Room room, String nickname, Date timestamp);

        class MessageErrorEvent extends Event<MessageErrorHandler> {
            private final Message stanza;
            private final Room room;
            private final String nickname;
            private final Date timestamp;

            public MessageErrorEvent(SessionObject s, Message stanza, Room room, String nickname, Date timestamp) {
                super(s);
                this.stanza = stanza;
                this.room = room;
                this.nickname = nickname;
                this.timestamp = timestamp;
            }

            @Override
            protected void dispatch(MessageErrorHandler h) {
                h.onMessageError(sessionObject, stanza, room, nickname, timestamp);
            }
        }
    }

    /** Answer of a disco#items query to a room: its occupants. */
    public static abstract class MucOccupantsItemsAsyncCallback implements AsyncCallback {
        public abstract void occupantsListReceived(BareJID roomJid, ArrayList<DiscoveryModule.Item> items);

        @Override
        public void onSuccess(Stanza responseStanza) throws JaxmppException {
            occupantsListReceived(responseStanza.getFrom().getBareJid(),
                    DiscoveryModule.parseItems(responseStanza.getFirstChild("query")));
        }
    }

    /** Answer of a muc#admin affiliation query. */
    public static abstract class MucAffiliationItemsAsyncCallback implements AsyncCallback {
        public abstract void affiliationListReceived(BareJID roomJid, ArrayList<DiscoveryModule.Item> items);

        @Override
        public void onSuccess(Stanza responseStanza) throws JaxmppException {
            affiliationListReceived(responseStanza.getFrom().getBareJid(),
                    DiscoveryModule.parseItems(responseStanza.getFirstChild("query")));
        }
    }

    private final AbstractRoomsManager roomsManager;

    /** The Smack room of each joined room; getting it removes this module's listeners from it. */
    private final Map<BareJID, java.util.function.Supplier<MultiUserChat>> joined = new ConcurrentHashMap<>();

    public MucModule(AbstractRoomsManager roomsManager) {
        this.roomsManager = roomsManager;
    }

    /**
     * Returns the registered room at once, like a sent join presence; Smack's MultiUserChat enters it (with the
     * extend element in the join presence) on a thread of its own, then YouJoined, or PresenceError, is fired.
     * The room's presences and its messages with a body (not the subject) become the occupant and message events.
     */
    public Room join(String roomName, String mucServer, String nickname, final Element extend) throws JaxmppException {
        final Room room = roomsManager.createRoomInstance(context, BareJID.bareJIDInstance(roomName, mucServer), nickname);
        final MultiUserChat muc;
        try {
            muc = MultiUserChatManager.getInstanceFor(context.getConnection())
                    .getMultiUserChat(JidCreate.entityBareFrom(room.getRoomJid().toString()));
        } catch (Exception e) {
            throw new JaxmppException("Cannot join " + room.getRoomJid() + ": " + e, e);
        }
        final PresenceListener presences = p -> occupantPresence(room, p);
        final MessageListener messages = m -> {
            if (m.getBody() == null) {
                return;
            }
            DelayInformation delay = DelayInformation.from(m);
            fire(new MucMessageReceivedHandler.MucMessageReceivedEvent(context.getSessionObject(), (Message) Stanza.from(m),
                    room, m.getFrom().getResourceOrEmpty().toString(), delay == null ? null : delay.getStamp()));
        };
        muc.addParticipantListener(presences);
        muc.addMessageListener(messages);
        roomsManager.register(room);
        joined.put(room.getRoomJid(), () -> {
            muc.removeParticipantListener(presences);
            muc.removeMessageListener(messages);
            return muc;
        });
        // Joining runs on its own muc-join thread, so YouJoined and PresenceError reach handlers
        // on that thread, while JaXMPP raises them on the thread that reads incoming stanzas;
        // handlers that touch shared state must allow for this.
        new Thread(() -> {
            try {
                muc.join(muc.getEnterConfigurationBuilder(Resourcepart.from(room.getNickname())).withPresence(pb -> {
                    if (extend != null) {
                        pb.addExtension(raw(extend));
                    }
                }).build());
                // Smack files the reflected own presence on its listener thread, which may come after join returns
                org.jxmpp.jid.EntityFullJid self = JidCreate.entityFullFrom(room.getRoomJid() + "/" + room.getNickname());
                org.jivesoftware.smack.packet.Presence mine = muc.getOccupantPresence(self);
                // JaXMPP just waits for the reflected own presence, but this stub gives up after
                // 100 polls of 50 ms, about 5 seconds; occupant(null) then throws, and the catch
                // below reports the join as a presence error.
                for (int i = 0; mine == null && i < 100; i++) {
                    Thread.sleep(50);
                    mine = muc.getOccupantPresence(self);
                }
                Occupant me = occupant(mine);
                room.add(me);
                fire(new YouJoinedHandler.YouJoinedEvent(context.getSessionObject(), room, room.getNickname(), me.getAffiliation()));
            } catch (Exception e) {
                roomsManager.remove(room);
                joined.remove(room.getRoomJid()).get();
                // The error presence is built here with only from and type, so handlers find no
                // error condition in it, unlike the server's error presence that JaXMPP hands on.
                Presence error = Presence.create();
                error.setAttribute("from", room.getRoomJid() + "/" + room.getNickname());
                error.setType(StanzaType.error);
                fire(new PresenceErrorHandler.PresenceErrorEvent(context.getSessionObject(), room, error));
            }
        }, "muc-join").start();
        return room;
    }

    public void leave(Room room) throws JaxmppException {
        roomsManager.remove(room);
        java.util.function.Supplier<MultiUserChat> muc = joined.remove(room.getRoomJid());
        if (muc != null) {
            try {
                muc.get().leave();
            } catch (Exception e) {
                throw new JaxmppException("Cannot leave " + room.getRoomJid() + ": " + e, e);
            }
        }
    }

    /** A presence of someone in the room: comes, leaves or changes (affiliation, extend). Mine are known once joined. */
    private void occupantPresence(Room room, org.jivesoftware.smack.packet.Presence p) {
        String nickname = p.getFrom().getResourceOrEmpty().toString();
        Occupant old = room.getOccupants().get(nickname);
        if (old == null && nickname.equals(room.getNickname())) {
            return;
        }
        Presence presence = (Presence) Stanza.from(p);
        if (p.getType() == org.jivesoftware.smack.packet.Presence.Type.unavailable) {
            room.getOccupants().remove(nickname);
            fire(new OccupantLeavedHandler.OccupantLeavedEvent(context.getSessionObject(), room,
                    old != null ? old : occupant(p), presence));
            return;
        }
        Occupant now = occupant(p);
        room.add(now);
        if (old == null) {
            fire(new OccupantComesHandler.OccupantComesEvent(context.getSessionObject(), room, now, presence));
        } else {
            fire(new OccupantChangedPresenceHandler.OccupantChangedPresenceEvent(context.getSessionObject(), room, now,
                    presence, old.getAffiliation()));
        }
    }

    /** The extend element as it is written, for the join presence. */
    private static ExtensionElement raw(final Element element) {
        return new ExtensionElement() {
            @Override
            public String getNamespace() {
                return "jabber:client";
            }

            @Override
            public String getElementName() {
                return "extend";
            }

            @Override
            public CharSequence toXML(XmlEnvironment environment) {
                try {
                    return element.getAsString();
                } catch (XMLException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        };
    }

    private static Occupant occupant(org.jivesoftware.smack.packet.Presence p) {
        MUCItem item = MUCUser.from(p) == null ? null : MUCUser.from(p).getItem();
        Affiliation affiliation = item == null || item.getAffiliation() == null ? Affiliation.none
                : Affiliation.valueOf(item.getAffiliation().name());
        try {
            return new Occupant(item == null || item.getJid() == null ? null : JID.jidInstance(item.getJid().toString()),
                    p.getFrom().getResourceOrEmpty().toString(), affiliation, Stanza.from(p).getFirstChild("extend"));
        } catch (XMLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Sets a user's affiliation; a send failure reaches the callback as an error. */
    public void grant(Room room, JID jid, Affiliation affiliation, String reason, Element extend, AsyncCallback callback)
            throws XMLException {
        Element item = new DefaultElement("item");
        item.setAttribute("jid", JID.jidInstance(jid.getBareJid()).toString());
        item.setAttribute("affiliation", affiliation.name());
        if (reason != null) {
            item.addChild(new DefaultElement("reason", reason, null));
        }
        item.addChild(extend);
        try {
            write(adminIq(JID.jidInstance(room.getRoomJid()), StanzaType.set, item), callback);
        } catch (XMLException e) {
            throw e;
        } catch (JaxmppException e) {
            try {
                callback.onError(null, XMPPException.ErrorCondition.service_unavailable);
            } catch (JaxmppException ignored) {
            }
        }
    }

    /** Asks for the users with an affiliation; null asks for all the special ones. */
    public void getAffiliation(JID roomJid, Affiliation filter, AsyncCallback callback) throws JaxmppException {
        Element item = new DefaultElement("item");
        if (filter != null) {
            item.setAttribute("affiliation", filter.name());
        }
        write(adminIq(roomJid, StanzaType.get, item), callback);
    }

    private static Stanza adminIq(JID to, StanzaType type, Element item) throws XMLException {
        Stanza iq = new Stanza("iq");
        iq.setTo(to);
        iq.setType(type);
        iq.addChild(new DefaultElement("query", null, ADMIN_XMLNS)).addChild(item);
        return iq;
    }
}
