// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): the rooms of one client, by room JID.
package tigase.jaxmpp.core.client.xmpp.modules.muc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JaxmppCore;

public abstract class AbstractRoomsManager {
    private final Map<BareJID, Room> rooms = new ConcurrentHashMap<>();

    protected abstract Room createRoomInstance(JaxmppCore context, BareJID roomJid, String nickname);

    public Room get(BareJID roomJid) {
        return rooms.get(roomJid);
    }

    public void register(Room room) {
        rooms.put(room.getRoomJid(), room);
    }

    public void remove(Room room) {
        if (room != null) {
            rooms.remove(room.getRoomJid());
        }
    }
}
