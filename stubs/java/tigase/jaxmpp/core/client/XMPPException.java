// Stand-in for JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): stanza error conditions.
package tigase.jaxmpp.core.client;

public class XMPPException extends Exception {
    public enum ErrorCondition {
        service_unavailable
    }
}
