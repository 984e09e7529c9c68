// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): marker of event handlers.
package tigase.jaxmpp.core.client.eventbus;

public interface EventHandler {
}
