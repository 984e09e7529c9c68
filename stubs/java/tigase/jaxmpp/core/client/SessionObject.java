// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): the session's property store.
package tigase.jaxmpp.core.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionObject {
    public static final String USER_BARE_JID = "userBareJid";
    public static final String PASSWORD = "password";
    public static final String RESOURCE = "resource";
    public static final String SERVER_HOST = "socket#ServerHost";
    public static final String SERVER_PORT = "socket#ServerPort";

    private final Map<String, Object> properties = new ConcurrentHashMap<>();

    public void setUserProperty(String key, Object value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getProperty(String key) {
        return (T) properties.get(key);
    }
}
