// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): stream error conditions the callers test.
package tigase.jaxmpp.core.client.connector;

public enum StreamError {
    conflict
}
