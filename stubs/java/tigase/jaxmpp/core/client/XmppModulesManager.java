// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): registry of the client modules, one per class.
package tigase.jaxmpp.core.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XmppModulesManager {
    private final JaxmppCore context;
    private final Map<Class<?>, XmppModule> modules = new ConcurrentHashMap<>();

    XmppModulesManager(JaxmppCore context) {
        this.context = context;
    }

    public <T extends XmppModule> T register(T module) {
        module.setContext(context);
        modules.put(module.getClass(), module);
        return module;
    }

    Iterable<XmppModule> all() {
        return modules.values();
    }

    public <T extends XmppModule> T getModule(Class<T> type) {
        return type.cast(modules.get(type));
    }
}
