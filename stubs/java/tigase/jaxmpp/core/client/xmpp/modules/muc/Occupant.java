// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): a room occupant.
package tigase.jaxmpp.core.client.xmpp.modules.muc;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.xml.Element;

public class Occupant {
    private final String nickname;
    private final Affiliation affiliation;
    private final Element extend;

    /**
     * The jid argument is not kept, while JaXMPP's Occupant keeps the occupant's whole presence.
     */
    public Occupant(JID jid, String nickname, Affiliation affiliation, Element extend) {
        this.nickname = nickname;
        this.affiliation = affiliation;
        this.extend = extend;
    }

    public String getNickname() {
        return nickname;
    }

    public Affiliation getAffiliation() {
        return affiliation;
    }

    public Element getExtend() {
        return extend;
    }
}
