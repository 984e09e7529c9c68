// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): the roster contacts, read from Smack's roster.
package tigase.jaxmpp.core.client.xmpp.modules.roster;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;

import tigase.jaxmpp.core.client.BareJID;

public class RosterStore {
    private final RosterModule module;

    RosterStore(RosterModule module) {
        this.module = module;
    }

    public List<RosterItem> getAll() {
        List<RosterItem> items = new ArrayList<>();
        Roster roster = module.roster();
        if (roster != null) {
            for (RosterEntry entry : roster.getEntries()) {
                items.add(item(entry));
            }
        }
        return items;
    }

    static RosterItem item(RosterEntry entry) {
        String type = entry.getType().name();
        // Smack's remove type becomes none, because this stub's Subscription lacks JaXMPP's remove
        // value.
        return new RosterItem(BareJID.bareJIDInstance(entry.getJid().toString()),
                "remove".equals(type) ? RosterItem.Subscription.none : RosterItem.Subscription.valueOf(type));
    }
}
