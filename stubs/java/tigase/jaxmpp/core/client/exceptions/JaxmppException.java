// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): base exception of the client.
package tigase.jaxmpp.core.client.exceptions;

public class JaxmppException extends Exception {
    public JaxmppException(String message) {
        super(message);
    }

    public JaxmppException(String message, Throwable cause) {
        super(message, cause);
    }
}
