// Stand-in for JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): roster store and roster change notifications.
package tigase.jaxmpp.core.client.xmpp.modules.roster;

import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventHandler;

public class RosterModule extends XmppModule {
    public interface ItemAddedHandler extends EventHandler {
        void onItemAdded(SessionObject sessionObject, RosterItem item);

        class ItemAddedEvent extends Event<ItemAddedHandler> {
            private final RosterItem item;

            public ItemAddedEvent(SessionObject sessionObject, RosterItem item) {
                super(sessionObject);
                this.item = item;
            }

            @Override
            protected void dispatch(ItemAddedHandler handler) {
                handler.onItemAdded(sessionObject, item);
            }
        }
    }

    public interface ItemUpdatedHandler extends EventHandler {
        void onItemUpdated(SessionObject sessionObject, RosterItem item);

        class ItemUpdatedEvent extends Event<ItemUpdatedHandler> {
            private final RosterItem item;

            public ItemUpdatedEvent(SessionObject sessionObject, RosterItem item) {
                super(sessionObject);
                this.item = item;
            }

            @Override
            protected void dispatch(ItemUpdatedHandler handler) {
                handler.onItemUpdated(sessionObject, item);
            }
        }
    }

    public interface ItemRemovedHandler extends EventHandler {
        void onItemRemoved(SessionObject sessionObject, RosterItem item);

        class ItemRemovedEvent extends Event<ItemRemovedHandler> {
            private final RosterItem item;

            public ItemRemovedEvent(SessionObject sessionObject, RosterItem item) {
                super(sessionObject);
                this.item = item;
            }

            @Override
            protected void dispatch(ItemRemovedHandler handler) {
                handler.onItemRemoved(sessionObject, item);
            }
        }
    }

    private final RosterStore rosterStore = new RosterStore();

    public RosterStore getRosterStore() {
        return rosterStore;
    }
}
