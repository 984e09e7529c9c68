// Stand-in for JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): the socket client. login() opens a TCP connection to the configured host and port and
// opens the XMPP stream; this transport does not negotiate TLS/SASL, so an answering server ends in
// AuthFailed, and a silent or unreachable one in the error and disconnect events plus an exception.
package tigase.jaxmpp.j2se;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.JaxmppCore;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.UIDGenerator;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xmpp.modules.ResourceBinderModule;
import tigase.jaxmpp.core.client.xmpp.modules.auth.AuthModule;
import tigase.jaxmpp.core.client.xmpp.modules.auth.SaslModule;
import tigase.jaxmpp.core.client.xmpp.modules.disco.DiscoveryModule;

public class Jaxmpp extends JaxmppCore {
    private static final int TIMEOUT_MS = 10000;
    private static final String DISABLE_DEBUG_LOG = "CONNECTOR#DISABLEDEBUGLOG";

    private final ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration(sessionObject);
    private final Map<String, AsyncCallback> pending = new ConcurrentHashMap<>();
    private volatile Socket socket;
    private Writer writer;

    public Jaxmpp() {
        modulesManager.register(new AuthModule());
        modulesManager.register(new ResourceBinderModule());
        modulesManager.register(new DiscoveryModule());
    }

    public ConnectionConfiguration getConnectionConfiguration() {
        return connectionConfiguration;
    }

    /** sync true runs on the calling thread and throws when the server cannot be reached. */
    public void login(boolean sync) throws JaxmppException {
        if (sync) {
            connect();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connect();
                } catch (JaxmppException e) {
                    log("login failed: " + e.getMessage());
                }
            }
        }, "jaxmpp-login").start();
    }

    private void connect() throws JaxmppException {
        BareJID user = sessionObject.getProperty(SessionObject.USER_BARE_JID);
        if (user == null) {
            throw new JaxmppException("No user JID configured");
        }
        Object type = sessionObject.getProperty(ConnectionConfiguration.CONNECTION_TYPE);
        if (type != null && type != ConnectionConfiguration.ConnectionType.socket) {
            throw new JaxmppException("Only socket connections are supported, not " + type);
        }
        String host = sessionObject.getProperty(SessionObject.SERVER_HOST);
        if (host == null || host.isEmpty()) {
            host = user.getDomain();
        }
        Integer port = sessionObject.getProperty(SessionObject.SERVER_PORT);
        if (port == null || port <= 0) {
            port = 5222;
        }
        disconnect();
        Socket s = new Socket();
        socket = s;
        try {
            log("connecting to " + host + ":" + port);
            s.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            s.setSoTimeout(TIMEOUT_MS);
            synchronized (this) {
                writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            }
            writeRaw("<?xml version='1.0'?><stream:stream xmlns='jabber:client'"
                    + " xmlns:stream='http://etherx.jabber.org/streams' to='" + user.getDomain() + "' version='1.0'>");
            InputStream in = s.getInputStream();
            byte[] buf = new byte[4096];
            int n = in.read(buf);
            if (n <= 0) {
                throw new IOException("stream closed without an answer");
            }
            log("<< " + new String(buf, 0, n, StandardCharsets.UTF_8));
        } catch (IOException e) {
            log("no answer from " + host + ":" + port + ": " + e);
            eventBus.fire(new Connector.ErrorHandler.ErrorEvent(sessionObject, null, e), null);
            close();
            throw new JaxmppException("Cannot connect to " + host + ":" + port, e);
        }
        eventBus.fire(new AuthModule.AuthFailedHandler.AuthFailedEvent(sessionObject,
                SaslModule.SaslError.temporary_auth_failure), getModule(AuthModule.class));
        close();
    }

    public void disconnect() throws JaxmppException {
        close();
    }

    private void close() {
        Socket s = socket;
        if (s == null) {
            return;
        }
        socket = null;
        try {
            if (s.isConnected() && !s.isClosed()) {
                writeRaw("</stream:stream>");
            }
        } catch (IOException ignored) {
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
        List<AsyncCallback> callbacks = new ArrayList<>(pending.values());
        pending.clear();
        for (AsyncCallback callback : callbacks) {
            try {
                callback.onTimeout();
            } catch (JaxmppException e) {
                log("callback failed: " + e.getMessage());
            }
        }
        eventBus.fire(new DisconnectedHandler.DisconnectedEvent(sessionObject), null);
    }

    @Override
    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    @Override
    public void send(Element stanza) throws JaxmppException {
        if (!isConnected()) {
            throw new JaxmppException("Not connected");
        }
        try {
            writeRaw(stanza.getAsString());
        } catch (IOException e) {
            throw new JaxmppException("Write failed", e);
        }
    }

    @Override
    public void send(Element stanza, AsyncCallback callback) throws JaxmppException {
        String id = stanza.getAttribute("id");
        if (id == null) {
            id = UIDGenerator.next();
            stanza.setAttribute("id", id);
        }
        send(stanza);
        if (callback != null) {
            pending.put(id, callback);
        }
    }

    private synchronized void writeRaw(String xml) throws IOException {
        log(">> " + xml);
        writer.write(xml);
        writer.flush();
    }

    private void log(String text) {
        if (!Boolean.TRUE.equals(sessionObject.getProperty(DISABLE_DEBUG_LOG))) {
            Logger.getLogger("jaxmpp").info(text);
        }
    }
}
