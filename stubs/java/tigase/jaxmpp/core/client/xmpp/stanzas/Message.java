// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): a message stanza with body and the fork's extend element.
package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

public class Message extends Stanza {
    public Message() {
        super("message");
    }

    public static Message create() {
        return new Message();
    }

    public String getBody() {
        return getChildValue("body");
    }

    public void setBody(String body) {
        setChild("body", body == null ? null : new DefaultElement("body", body, null));
    }

    public Element getExtend() throws XMLException {
        return getFirstChild("extend");
    }

    public void setExtend(Element extend) {
        setChild("extend", extend);
    }
}
