// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): writes the connection settings into the session properties.
package tigase.jaxmpp.j2se;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.SessionObject;

public class ConnectionConfiguration {
    public enum ConnectionType {
        socket
    }

    public static final String CONNECTION_TYPE = "connectionType";
    public static final String USE_SASL = "jaxmpp#useSASL";

    private final SessionObject session;

    ConnectionConfiguration(SessionObject session) {
        this.session = session;
    }

    public void setConnectionType(ConnectionType type) {
        session.setUserProperty(CONNECTION_TYPE, type);
    }

    public void setUseSASL(boolean useSASL) {
        session.setUserProperty(USE_SASL, useSASL);
    }

    public void setServer(String host) {
        session.setUserProperty(SessionObject.SERVER_HOST, host);
    }

    public void setPort(int port) {
        session.setUserProperty(SessionObject.SERVER_PORT, port);
    }

    public void setUserJID(BareJID jid) {
        session.setUserProperty(SessionObject.USER_BARE_JID, jid);
    }

    public void setUserPassword(String password) {
        session.setUserProperty(SessionObject.PASSWORD, password);
    }

    public void setResource(String resource) {
        session.setUserProperty(SessionObject.RESOURCE, resource);
    }
}
