// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): the client core: session properties, event bus, modules, stanza writing.
package tigase.jaxmpp.core.client;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventBus;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;

public abstract class JaxmppCore {
    public interface DisconnectedHandler extends EventHandler {
        void onDisconnected(SessionObject sessionObject);

        class DisconnectedEvent extends Event<DisconnectedHandler> {
            public DisconnectedEvent(SessionObject sessionObject) {
                super(sessionObject);
            }

            @Override
            protected void dispatch(DisconnectedHandler handler) {
                handler.onDisconnected(sessionObject);
            }
        }
    }

    protected final SessionObject sessionObject = new SessionObject();
    protected final EventBus eventBus = new EventBus();
    protected final XmppModulesManager modulesManager = new XmppModulesManager(this);

    public SessionObject getProperties() {
        return sessionObject;
    }

    public SessionObject getSessionObject() {
        return sessionObject;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public XmppModulesManager getModulesManager() {
        return modulesManager;
    }

    public <T extends XmppModule> T getModule(Class<T> type) {
        return modulesManager.getModule(type);
    }

    /** Hooks every registered module to a new connection. */
    protected void attachModules(XMPPTCPConnection connection) {
        for (XmppModule module : modulesManager.all()) {
            module.attach(connection);
        }
    }

    public abstract boolean isConnected();

    /** The Smack connection of the current login, or null before the first one. */
    public abstract XMPPTCPConnection getConnection();

    /** Writes a stanza; throws JaxmppException when there is no connection. */
    public abstract void send(Element stanza) throws JaxmppException;

    /** Writes a request stanza; the callback gets the answer, or onTimeout when the connection ends first. */
    public abstract void send(Element stanza, AsyncCallback callback) throws JaxmppException;
}
