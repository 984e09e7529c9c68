// Stand-in for JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): the roster contacts received from the server.
package tigase.jaxmpp.core.client.xmpp.modules.roster;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tigase.jaxmpp.core.client.BareJID;

public class RosterStore {
    private final Map<BareJID, RosterItem> items = new ConcurrentHashMap<>();

    public List<RosterItem> getAll() {
        return new ArrayList<>(items.values());
    }
}
