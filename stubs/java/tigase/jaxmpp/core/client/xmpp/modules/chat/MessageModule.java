// Stand-in for JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): one-to-one messages.
package tigase.jaxmpp.core.client.xmpp.modules.chat;

import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class MessageModule extends XmppModule {
    public interface MessageReceivedHandler extends EventHandler {
        void onMessageReceived(SessionObject sessionObject, Message stanza);

        class MessageReceivedEvent extends Event<MessageReceivedHandler> {
            private final Message stanza;

            public MessageReceivedEvent(SessionObject sessionObject, Message stanza) {
                super(sessionObject);
                this.stanza = stanza;
            }

            @Override
            protected void dispatch(MessageReceivedHandler handler) {
                handler.onMessageReceived(sessionObject, stanza);
            }
        }
    }

    public void writeMessage(Message message) throws JaxmppException {
        write(message);
    }
}
