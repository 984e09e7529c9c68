// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): delivers events to the handlers registered for their class (and source, when given).
package tigase.jaxmpp.core.client.eventbus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventBus {
    private static final class Registration {
        final Class<?> type;
        final Object source;
        final EventHandler handler;

        Registration(Class<?> type, Object source, EventHandler handler) {
            this.type = type;
            this.source = source;
            this.handler = handler;
        }
    }

    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    public <H extends EventHandler> void addHandler(Class<? extends Event<H>> type, H handler) {
        addHandler(type, null, handler);
    }

    public <H extends EventHandler> void addHandler(Class<? extends Event<H>> type, Object source, H handler) {
        registrations.add(new Registration(type, source, handler));
    }

    @SuppressWarnings("unchecked")
    public void fire(Event<?> event, Object source) {
        for (Registration r : registrations) {
            if (r.type == event.getClass() && (r.source == null || r.source == source)) {
                try {
                    ((Event<EventHandler>) event).dispatch(r.handler);
                } catch (Exception e) {
                    Logger.getLogger("jaxmpp").log(Level.WARNING, "handler failed on " + r.type.getSimpleName(), e);
                }
            }
        }
    }
}
