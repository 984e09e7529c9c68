// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): a presence stanza.
package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.xml.DefaultElement;

public class Presence extends Stanza {
    public Presence() {
        super("presence");
    }

    public static Presence create() {
        return new Presence();
    }

    public String getStatus() {
        return getChildValue("status");
    }

    public void setStatus(String status) {
        setChild("status", status == null ? null : new DefaultElement("status", status, null));
    }
}
