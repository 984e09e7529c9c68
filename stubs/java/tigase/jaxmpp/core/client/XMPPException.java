// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): stanza error conditions.
package tigase.jaxmpp.core.client;

public class XMPPException extends Exception {
    public enum ErrorCondition {
        bad_request, conflict, feature_not_implemented, forbidden, item_not_found, not_acceptable, not_allowed,
        not_authorized, service_unavailable, undefined_condition;

        /** The condition of a stanza error's name ("item-not-found"), or undefined_condition. */
        public static ErrorCondition of(String name) {
            for (ErrorCondition c : values()) {
                if (c.name().equals(name.replace('-', '_'))) {
                    return c;
                }
            }
            return undefined_condition;
        }
    }
}
