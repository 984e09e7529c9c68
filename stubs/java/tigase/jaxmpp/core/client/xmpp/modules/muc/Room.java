// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): a joined multi-user chat room and its occupants.
package tigase.jaxmpp.core.client.xmpp.modules.muc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JaxmppCore;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;

public class Room {
    private final JaxmppCore context;
    private final BareJID roomJid;
    private final String nickname;
    private final Map<String, Occupant> occupants = new ConcurrentHashMap<>();

    public Room(JaxmppCore context, BareJID roomJid, String nickname) {
        this.context = context;
        this.roomJid = roomJid;
        this.nickname = nickname;
    }

    public BareJID getRoomJid() {
        return roomJid;
    }

    public String getNickname() {
        return nickname;
    }

    /** Occupants by nickname. */
    public Map<String, Occupant> getOccupants() {
        return occupants;
    }

    public void add(Occupant occupant) {
        occupants.put(occupant.getNickname(), occupant);
    }

    protected void send(Element stanza) throws JaxmppException {
        context.send(stanza);
    }
}
