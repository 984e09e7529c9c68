// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): values of the stanza type attribute.
package tigase.jaxmpp.core.client.xmpp.stanzas;

public enum StanzaType {
    chat, error, get, groupchat, result, set, subscribe, subscribed, unavailable, unsubscribe, unsubscribed
}
