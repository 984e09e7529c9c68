// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): an event that calls one kind of handler.
package tigase.jaxmpp.core.client.eventbus;

import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;

public abstract class Event<H extends EventHandler> {
    protected final SessionObject sessionObject;

    protected Event(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    protected abstract void dispatch(H handler) throws JaxmppException;
}
