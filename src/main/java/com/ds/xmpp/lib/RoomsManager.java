/*
 * Plugs XRoom into the library's room handling: the inherited manager calls createRoomInstance
 * when it creates a room, so rooms it makes can be cast to XRoom. XRoom stores the extend element
 * used at join time and offers sendExtendMessage to post a body with such a payload. XMessage
 * pairs a body with its extend element.
 */
package com.ds.xmpp.lib;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.JaxmppCore;
import tigase.jaxmpp.core.client.UIDGenerator;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xmpp.modules.muc.AbstractRoomsManager;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * Keeps the joined rooms as XRooms, which carry the user's extend element and a join count.
 */
public class RoomsManager extends AbstractRoomsManager {

    @Override
    protected Room createRoomInstance(JaxmppCore context, BareJID roomJid, String nickname) {
        return new XRoom(context, roomJid, nickname);
    }

    public static class XRoom extends Room {
        /**
         * The element given at join time; null until setExtend is called.
         */
        private Element extend;
        private int count;

        public XRoom(JaxmppCore context, BareJID roomJid, String nickname) {
            super(context, roomJid, nickname);
        }

        public Element getExtend() {
            return extend;
        }

        public void setExtend(Element extend) {
            this.extend = extend;
        }

        /**
         * Synchronized so concurrent callers get consistent counts; returns the new count, for
         * example 0 becomes 1.
         */
        public synchronized int increase() {
            return ++count;
        }

        /**
         * Stops at zero: decreasing at 0 returns 0 and leaves count unchanged.
         */
        public synchronized int decrease() {
            if (count > 0) {
                count--;
            }
            return count;
        }

        /** Sends the text and extend payload to the room as a groupchat message. */
        public void sendExtendMessage(XMessage message) throws JaxmppException {
            Message stanza = Message.create();
            stanza.setId(UIDGenerator.next());
            stanza.setTo(JID.jidInstance(getRoomJid()));
            // The groupchat type makes the room relay the message to its occupants.
            stanza.setType(StanzaType.groupchat);
            stanza.setBody(message.getBody());
            stanza.setExtend(message.getExtend());
            send(stanza);
        }
    }

    public static class XMessage {
        private final String body;
        private final Element extend;

        public XMessage(String body, Element extend) {
            this.body = body;
            this.extend = extend;
        }

        public String getBody() {
            return body;
        }

        public Element getExtend() {
            return extend;
        }
    }
}
