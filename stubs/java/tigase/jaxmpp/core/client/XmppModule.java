// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): base of the client modules.
package tigase.jaxmpp.core.client;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;

public abstract class XmppModule {
    protected JaxmppCore context;

    void setContext(JaxmppCore context) {
        this.context = context;
        if (context.getConnection() != null) {
            attach(context.getConnection());
        }
    }

    /** Called for each new Smack connection (and at registration when one exists): hook the listeners the module needs. */
    protected void attach(XMPPTCPConnection connection) {
    }

    protected void fire(Event<?> event) {
        context.getEventBus().fire(event, this);
    }

    protected void write(Element stanza) throws JaxmppException {
        if (context == null) {
            throw new JaxmppException(getClass().getSimpleName() + " is not registered");
        }
        context.send(stanza);
    }

    protected void write(Element stanza, AsyncCallback callback) throws JaxmppException {
        if (context == null) {
            throw new JaxmppException(getClass().getSimpleName() + " is not registered");
        }
        context.send(stanza, callback);
    }
}
