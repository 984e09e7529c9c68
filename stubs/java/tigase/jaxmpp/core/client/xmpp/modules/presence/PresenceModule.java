// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): subscription presences.
package tigase.jaxmpp.core.client.xmpp.modules.presence;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class PresenceModule extends XmppModule {
    public interface SubscribeRequestHandler extends EventHandler {
        void onSubscribeRequest(SessionObject sessionObject, Presence stanza, BareJID jid);

        class SubscribeRequestEvent extends Event<SubscribeRequestHandler> {
            private final Presence stanza;
            private final BareJID jid;

            public SubscribeRequestEvent(SessionObject sessionObject, Presence stanza, BareJID jid) {
                super(sessionObject);
                this.stanza = stanza;
                this.jid = jid;
            }

            @Override
            protected void dispatch(SubscribeRequestHandler handler) {
                handler.onSubscribeRequest(sessionObject, stanza, jid);
            }
        }
    }

    public interface ContactUnsubscribedHandler extends EventHandler {
        void onContactUnsubscribed(SessionObject sessionObject, Presence stanza, BareJID jid);

        class ContactUnsubscribedEvent extends Event<ContactUnsubscribedHandler> {
            private final Presence stanza;
            private final BareJID jid;

            public ContactUnsubscribedEvent(SessionObject sessionObject, Presence stanza, BareJID jid) {
                super(sessionObject);
                this.stanza = stanza;
                this.jid = jid;
            }

            @Override
            protected void dispatch(ContactUnsubscribedHandler handler) {
                handler.onContactUnsubscribed(sessionObject, stanza, jid);
            }
        }
    }

    /** Friend requests (subscribe) and answers that end a subscription (unsubscribed) reach the handlers. */
    @Override
    protected void attach(XMPPTCPConnection connection) {
        // Only subscribe and unsubscribed presences raise events here, and every other presence
        // type is dropped, while JaXMPP's PresenceModule also reports contacts becoming available
        // or unavailable.
        connection.addSyncStanzaListener(stanza -> {
            Presence presence = (Presence) Stanza.from(stanza);
            BareJID from = presence.getFrom().getBareJid();
            if (presence.getType() == StanzaType.subscribe) {
                fire(new SubscribeRequestHandler.SubscribeRequestEvent(context.getSessionObject(), presence, from));
            } else if (presence.getType() == StanzaType.unsubscribed) {
                fire(new ContactUnsubscribedHandler.ContactUnsubscribedEvent(context.getSessionObject(), presence, from));
            }
        }, StanzaTypeFilter.PRESENCE);
    }

    public void subscribe(JID jid, String status) throws JaxmppException {
        send(jid, StanzaType.subscribe, status);
    }

    public void subscribed(JID jid) throws JaxmppException {
        send(jid, StanzaType.subscribed, null);
    }

    public void unsubscribe(JID jid) throws JaxmppException {
        send(jid, StanzaType.unsubscribe, null);
    }

    public void unsubscribed(JID jid) throws JaxmppException {
        send(jid, StanzaType.unsubscribed, null);
    }

    private void send(JID jid, StanzaType type, String status) throws JaxmppException {
        Presence presence = Presence.create();
        // This stub always addresses the bare JID and drops any resource of the argument, while
        // JaXMPP sends to the JID as given.
        presence.setTo(JID.jidInstance(jid.getBareJid()));
        presence.setType(type);
        presence.setStatus(status);
        write(presence);
    }
}
