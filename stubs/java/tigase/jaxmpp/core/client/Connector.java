// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): the transport's error notification.
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.connector.StreamError;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;

public interface Connector {
    interface ErrorHandler extends EventHandler {
        void onError(SessionObject sessionObject, StreamError condition, Throwable caught) throws JaxmppException;

        class ErrorEvent extends Event<ErrorHandler> {
            private final StreamError condition;
            private final Throwable caught;

            public ErrorEvent(SessionObject sessionObject, StreamError condition, Throwable caught) {
                super(sessionObject);
                this.condition = condition;
                this.caught = caught;
            }

            @Override
            protected void dispatch(ErrorHandler handler) throws JaxmppException {
                handler.onError(sessionObject, condition, caught);
            }
        }
    }
}
