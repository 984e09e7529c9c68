// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): authentication result notifications.
package tigase.jaxmpp.core.client.xmpp.modules.auth;

import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;

public class AuthModule extends XmppModule {
    public interface AuthSuccessHandler extends EventHandler {
        void onAuthSuccess(SessionObject sessionObject) throws JaxmppException;

        class AuthSuccessEvent extends Event<AuthSuccessHandler> {
            public AuthSuccessEvent(SessionObject sessionObject) {
                super(sessionObject);
            }

            @Override
            protected void dispatch(AuthSuccessHandler handler) throws JaxmppException {
                handler.onAuthSuccess(sessionObject);
            }
        }
    }

    public interface AuthFailedHandler extends EventHandler {
        void onAuthFailed(SessionObject sessionObject, SaslModule.SaslError error) throws JaxmppException;

        class AuthFailedEvent extends Event<AuthFailedHandler> {
            private final SaslModule.SaslError error;

            public AuthFailedEvent(SessionObject sessionObject, SaslModule.SaslError error) {
                super(sessionObject);
                this.error = error;
            }

            @Override
            protected void dispatch(AuthFailedHandler handler) throws JaxmppException {
                handler.onAuthFailed(sessionObject, error);
            }
        }
    }

    public void addAuthSuccessHandler(AuthSuccessHandler handler) {
        context.getEventBus().addHandler(AuthSuccessHandler.AuthSuccessEvent.class, handler);
    }

    public void addAuthFailedHandler(AuthFailedHandler handler) {
        context.getEventBus().addHandler(AuthFailedHandler.AuthFailedEvent.class, handler);
    }
}
