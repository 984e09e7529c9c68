// Stand-in for JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): base of the client modules.
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;

public abstract class XmppModule {
    protected JaxmppCore context;

    void setContext(JaxmppCore context) {
        this.context = context;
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
