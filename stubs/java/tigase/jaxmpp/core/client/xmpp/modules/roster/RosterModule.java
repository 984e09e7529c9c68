// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): roster store and roster change notifications.
package tigase.jaxmpp.core.client.xmpp.modules.roster;

import java.util.Collection;

import org.jivesoftware.smack.roster.AbstractRosterListener;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.Jid;

import tigase.jaxmpp.core.client.BareJID;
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

    private final RosterStore rosterStore = new RosterStore(this);

    /** Smack's roster of this connection: its pushes (and the fetch after login) become item events. */
    @Override
    protected void attach(XMPPTCPConnection connection) {
        final Roster roster = Roster.getInstanceFor(connection);
        roster.addRosterListener(new AbstractRosterListener() {
            @Override
            public void entriesAdded(Collection<Jid> addresses) {
                for (Jid jid : addresses) {
                    fire(new ItemAddedHandler.ItemAddedEvent(context.getSessionObject(), RosterStore.item(roster.getEntry(jid.asBareJid()))));
                }
            }

            @Override
            public void entriesUpdated(Collection<Jid> addresses) {
                for (Jid jid : addresses) {
                    fire(new ItemUpdatedHandler.ItemUpdatedEvent(context.getSessionObject(), RosterStore.item(roster.getEntry(jid.asBareJid()))));
                }
            }

            @Override
            public void entriesDeleted(Collection<Jid> addresses) {
                for (Jid jid : addresses) {
                    // A deleted entry is reported as a new item with subscription none, while
                    // JaXMPP reports the item its store last held for that contact.
                    fire(new ItemRemovedHandler.ItemRemovedEvent(context.getSessionObject(),
                            new RosterItem(BareJID.bareJIDInstance(jid.toString()), RosterItem.Subscription.none)));
                }
            }
        });
    }

    Roster roster() {
        return context.getConnection() == null ? null : Roster.getInstanceFor(context.getConnection());
    }

    public RosterStore getRosterStore() {
        return rosterStore;
    }
}
