// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): SASL failure reasons.
package tigase.jaxmpp.core.client.xmpp.modules.auth;

public class SaslModule {
    public enum SaslError {
        not_authorized
    }
}
