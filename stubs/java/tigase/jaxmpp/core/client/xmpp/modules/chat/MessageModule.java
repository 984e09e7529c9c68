// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): one-to-one messages.
package tigase.jaxmpp.core.client.xmpp.modules.chat;

import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.NotFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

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

    /** Incoming one-to-one messages (not room messages), in the order Smack reads them. */
    @Override
    protected void attach(XMPPTCPConnection connection) {
        connection.addSyncStanzaListener(stanza -> fire(new MessageReceivedHandler.MessageReceivedEvent(
                context.getSessionObject(), (Message) Stanza.from(stanza))),
                new AndFilter(StanzaTypeFilter.MESSAGE, new NotFilter(MessageTypeFilter.GROUPCHAT)));
    }

    public void writeMessage(Message message) throws JaxmppException {
        write(message);
    }
}
