// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): a stanza (message, presence or iq element).
package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

public class Stanza extends DefaultElement {
    public Stanza(String name) {
        super(name);
    }

    /** The stanza Smack received or answered, as a Message, a Presence or a plain stanza element. */
    public static Stanza from(org.jivesoftware.smack.packet.Stanza stanza) {
        Stanza target = stanza instanceof org.jivesoftware.smack.packet.Message ? new Message()
                : stanza instanceof org.jivesoftware.smack.packet.Presence ? new Presence() : new Stanza("iq");
        try {
            return parse(stanza.toXML(), target);
        } catch (XMLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setId(String id) {
        setAttribute("id", id);
    }

    public JID getFrom() {
        String from = getAttribute("from");
        return from == null ? null : JID.jidInstance(from);
    }

    public void setTo(JID to) {
        setAttribute("to", to == null ? null : to.toString());
    }

    public StanzaType getType() {
        String type = getAttribute("type");
        try {
            return type == null ? null : StanzaType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void setType(StanzaType type) {
        setAttribute("type", type == null ? null : type.name());
    }

    protected String getChildValue(String name) {
        Element child = getChild(name);
        return child == null ? null : ((DefaultElement) child).getValue();
    }

    /** Replaces the child of that name; null removes it. */
    protected void setChild(String name, Element child) {
        Element old = getChild(name);
        if (old != null) {
            removeChild(old);
        }
        addChild(child);
    }

    private Element getChild(String name) {
        for (Element e : getChildren()) {
            if (e instanceof DefaultElement && name.equals(((DefaultElement) e).getName())) {
                return e;
            }
        }
        return null;
    }
}
