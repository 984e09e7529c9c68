// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): service discovery items (disco#items) requests.
package tigase.jaxmpp.core.client.xmpp.modules.disco;

import java.util.ArrayList;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class DiscoveryModule extends XmppModule {
    public static final String ITEMS_XMLNS = "http://jabber.org/protocol/disco#items";

    public static class Item {
        private final JID jid;
        private final String name;
        private final Affiliation affiliation;
        private final Element extend;

        public Item(JID jid, String name, Affiliation affiliation, Element extend) {
            this.jid = jid;
            this.name = name;
            this.affiliation = affiliation;
            this.extend = extend;
        }

        public JID getJid() {
            return jid;
        }

        public String getName() {
            return name;
        }

        public Affiliation getAffiliation() {
            return affiliation;
        }

        public Element getExtend() {
            return extend;
        }
    }

    public static abstract class DiscoItemsAsyncCallback implements AsyncCallback {
        public abstract void onInfoReceived(String node, ArrayList<Item> items) throws XMLException;

        @Override
        public void onSuccess(Stanza responseStanza) throws JaxmppException {
            Element query = responseStanza.getFirstChild("query");
            onInfoReceived(query == null ? null : query.getAttribute("node"), parseItems(query));
        }
    }

    /** Reads the item children of a query answer: jid, name, affiliation attributes and an extend child. */
    public static ArrayList<Item> parseItems(Element query) throws XMLException {
        ArrayList<Item> items = new ArrayList<>();
        if (query == null) {
            return items;
        }
        for (Element e : query.getChildren()) {
            if (!"item".equals(e.getName())) {
                continue;
            }
            String jid = e.getAttribute("jid");
            String affiliation = e.getAttribute("affiliation");
            Affiliation a = null;
            if (affiliation != null) {
                try {
                    a = Affiliation.valueOf(affiliation);
                } catch (IllegalArgumentException ignored) {
                    a = Affiliation.none;
                }
            }
            items.add(new Item(jid == null ? null : JID.jidInstance(jid), e.getAttribute("name"), a,
                    e.getFirstChild("extend")));
        }
        return items;
    }

    public void getItems(JID jid, AsyncCallback callback) throws JaxmppException {
        Stanza iq = new Stanza("iq");
        iq.setTo(jid);
        iq.setType(StanzaType.get);
        iq.addChild(new DefaultElement("query", null, ITEMS_XMLNS));
        write(iq, callback);
    }
}
