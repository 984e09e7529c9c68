// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): resource binding notification.
package tigase.jaxmpp.core.client.xmpp.modules;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;

public class ResourceBinderModule extends XmppModule {
    public interface ResourceBindSuccessHandler extends EventHandler {
        void onResourceBindSuccess(SessionObject sessionObject, JID bindedJid) throws JaxmppException;

        class ResourceBindSuccessEvent extends Event<ResourceBindSuccessHandler> {
            private final JID jid;

            public ResourceBindSuccessEvent(SessionObject sessionObject, JID jid) {
                super(sessionObject);
                this.jid = jid;
            }

            @Override
            protected void dispatch(ResourceBindSuccessHandler handler) throws JaxmppException {
                handler.onResourceBindSuccess(sessionObject, jid);
            }
        }
    }

    public void addResourceBindSuccessHandler(ResourceBindSuccessHandler handler) {
        context.getEventBus().addHandler(ResourceBindSuccessHandler.ResourceBindSuccessEvent.class, handler);
    }
}
