// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): the socket client. It hands the
// transport, SASL login and resource binding to Smack (XMPPTCPConnection) and reports the outcome through the
// event bus as JaXMPP does: AuthSuccess / AuthFailed, ResourceBindSuccess, stream errors (conflict) and Disconnected.
package tigase.jaxmpp.j2se;

import java.util.logging.Logger;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException.StreamErrorException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.PacketParserUtils;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.JaxmppCore;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.UIDGenerator;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.connector.StreamError;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xmpp.modules.ResourceBinderModule;
import tigase.jaxmpp.core.client.xmpp.modules.auth.AuthModule;
import tigase.jaxmpp.core.client.xmpp.modules.auth.SaslModule;
import tigase.jaxmpp.core.client.xmpp.modules.disco.DiscoveryModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

public class Jaxmpp extends JaxmppCore {
    private static final int TIMEOUT_MS = 10000;
    private static final String DISABLE_DEBUG_LOG = "CONNECTOR#DISABLEDEBUGLOG";

    private final ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration(sessionObject);
    private volatile XMPPTCPConnection connection;

    public Jaxmpp() {
        modulesManager.register(new AuthModule());
        modulesManager.register(new ResourceBinderModule());
        modulesManager.register(new DiscoveryModule());
    }

    public ConnectionConfiguration getConnectionConfiguration() {
        return connectionConfiguration;
    }

    @Override
    public XMPPTCPConnection getConnection() {
        return connection;
    }

    /** Connects, logs in and binds the resource on the calling thread; throws when that fails. */
    public void login(boolean sync) throws JaxmppException {
        BareJID user = sessionObject.getProperty(SessionObject.USER_BARE_JID);
        String host = sessionObject.getProperty(SessionObject.SERVER_HOST);
        Integer port = sessionObject.getProperty(SessionObject.SERVER_PORT);
        String resource = sessionObject.getProperty(SessionObject.RESOURCE);
        XMPPTCPConnection c;
        try {
            XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(user.getDomain())
                    .setHost(host == null || host.isEmpty() ? user.getDomain() : host)
                    .setPort(port == null || port <= 0 ? 5222 : port)
                    .setSecurityMode(SecurityMode.disabled)
                    .setConnectTimeout(TIMEOUT_MS)
                    .setSendPresence(false);
            if (user.getLocalpart() != null) {
                config.setUsernameAndPassword(user.getLocalpart(), sessionObject.getProperty(SessionObject.PASSWORD));
            } else {
                config.performSaslAnonymousAuthentication();
            }
            if (resource != null) {
                config.setResource(resource);
            }
            c = new XMPPTCPConnection(config.build());
        } catch (Exception e) {
            throw new JaxmppException("Bad connection settings: " + e.getMessage(), e);
        }
        c.setReplyTimeout(TIMEOUT_MS);
        // Friend requests are answered by the app, and the roster is fetched once the app's handlers are in place.
        Roster roster = Roster.getInstanceFor(c);
        roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
        roster.setRosterLoadedAtLogin(false);
        c.addConnectionListener(new ConnectionListener() {
            @Override
            public void connectionClosed() {
                eventBus.fire(new DisconnectedHandler.DisconnectedEvent(sessionObject), null);
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                StreamError error = e instanceof StreamErrorException && ((StreamErrorException) e).getStreamError()
                        .getCondition() == org.jivesoftware.smack.packet.StreamError.Condition.conflict
                        ? StreamError.conflict : null;
                log("connection closed: " + e);
                eventBus.fire(new Connector.ErrorHandler.ErrorEvent(sessionObject, error, e), null);
                eventBus.fire(new DisconnectedHandler.DisconnectedEvent(sessionObject), null);
            }
        });
        disconnect();
        connection = c;
        attachModules(c);
        try {
            log("connecting to " + c.getHost() + ":" + c.getPort() + " as " + user);
            c.connect().login();
        } catch (SASLErrorException e) {
            log("authentication failed: " + e.getMessage());
            eventBus.fire(new AuthModule.AuthFailedHandler.AuthFailedEvent(sessionObject,
                    SaslModule.SaslError.not_authorized), getModule(AuthModule.class));
            c.disconnect();
            throw new JaxmppException("Authentication failed", e);
        } catch (Exception e) {
            log("cannot log in: " + e);
            c.disconnect();
            eventBus.fire(new Connector.ErrorHandler.ErrorEvent(sessionObject, null, e), null);
            eventBus.fire(new DisconnectedHandler.DisconnectedEvent(sessionObject), null);
            throw new JaxmppException("Cannot connect to " + c.getHost() + ":" + c.getPort(), e);
        }
        eventBus.fire(new AuthModule.AuthSuccessHandler.AuthSuccessEvent(sessionObject), getModule(AuthModule.class));
        eventBus.fire(new ResourceBinderModule.ResourceBindSuccessHandler.ResourceBindSuccessEvent(sessionObject,
                JID.jidInstance(c.getUser().toString())), getModule(ResourceBinderModule.class));
        try {
            roster.reloadAndWait();
            c.sendStanza(c.getStanzaFactory().buildPresenceStanza().build());
        } catch (Exception e) {
            throw new JaxmppException("Cannot start the session: " + e, e);
        }
    }

    public void disconnect() throws JaxmppException {
        XMPPTCPConnection c = connection;
        if (c != null && c.isConnected()) {
            c.disconnect();
        }
    }

    @Override
    public boolean isConnected() {
        XMPPTCPConnection c = connection;
        return c != null && c.isAuthenticated();
    }

    @Override
    public void send(Element stanza) throws JaxmppException {
        XMPPTCPConnection c = connection;
        if (c == null || !c.isAuthenticated()) {
            throw new JaxmppException("Not connected");
        }
        try {
            c.sendStanza(toSmack(stanza));
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            throw new JaxmppException("Write failed", e);
        }
    }

    /** Sends a request (an iq); the callback gets the answer, its error, or onTimeout. */
    @Override
    public void send(Element stanza, final AsyncCallback callback) throws JaxmppException {
        XMPPTCPConnection c = connection;
        if (c == null || !c.isAuthenticated()) {
            throw new JaxmppException("Not connected");
        }
        if (stanza.getAttribute("id") == null) {
            stanza.setAttribute("id", UIDGenerator.next());
        }
        c.sendIqRequestAsync((IQ) toSmack(stanza)).onSuccess(answer -> {
            try {
                callback.onSuccess(Stanza.from(answer));
            } catch (JaxmppException e) {
                log("callback failed: " + e.getMessage());
            }
        }).onError(e -> {
            try {
                if (e instanceof XMPPErrorException) {
                    XMPPErrorException error = (XMPPErrorException) e;
                    callback.onError(Stanza.from(error.getStanza()),
                            XMPPException.ErrorCondition.of(error.getStanzaError().getCondition().toString()));
                } else {
                    callback.onTimeout();
                }
            } catch (JaxmppException e1) {
                log("callback failed: " + e1.getMessage());
            }
        });
    }

    private static org.jivesoftware.smack.packet.Stanza toSmack(Element stanza) throws JaxmppException {
        if (stanza.getAttribute("xmlns") == null) {
            stanza.setAttribute("xmlns", "jabber:client");
        }
        try {
            return PacketParserUtils.parseStanza(stanza.getAsString());
        } catch (JaxmppException e) {
            throw e;
        } catch (Exception e) {
            throw new JaxmppException("Cannot write " + stanza.getAsString() + ": " + e, e);
        }
    }

    private void log(String text) {
        if (!Boolean.TRUE.equals(sessionObject.getProperty(DISABLE_DEBUG_LOG))) {
            Logger.getLogger("jaxmpp").info(text);
        }
    }
}
