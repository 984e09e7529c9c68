// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): one roster contact.
package tigase.jaxmpp.core.client.xmpp.modules.roster;

import tigase.jaxmpp.core.client.BareJID;

public class RosterItem {
    public enum Subscription {
        none, to, from, both
    }

    private final BareJID jid;
    private final Subscription subscription;

    public RosterItem(BareJID jid, Subscription subscription) {
        this.jid = jid;
        this.subscription = subscription;
    }

    public BareJID getJid() {
        return jid;
    }

    public Subscription getSubscription() {
        return subscription;
    }
}
