// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): a full JID, bare JID plus resource.
package tigase.jaxmpp.core.client;

import java.io.Serializable;

public class JID implements Serializable {
    private final BareJID bareJid;
    private final String resource;

    private JID(BareJID bareJid, String resource) {
        this.bareJid = bareJid;
        this.resource = resource;
    }

    public static JID jidInstance(String jid) {
        int slash = jid.indexOf('/');
        return new JID(BareJID.bareJIDInstance(jid), slash < 0 ? null : jid.substring(slash + 1));
    }

    public static JID jidInstance(String localpart, String domain) {
        return new JID(BareJID.bareJIDInstance(localpart, domain), null);
    }

    public static JID jidInstance(BareJID bareJid) {
        return new JID(bareJid, null);
    }

    public BareJID getBareJid() {
        return bareJid;
    }

    public String getLocalpart() {
        return bareJid.getLocalpart();
    }

    @Override
    public String toString() {
        return resource == null ? bareJid.toString() : bareJid + "/" + resource;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JID && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
