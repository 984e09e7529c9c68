// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): XML building or parsing failure.
package tigase.jaxmpp.core.client.xml;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;

public class XMLException extends JaxmppException {
    public XMLException(String message) {
        super(message);
    }
}
