// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): room affiliations (temp is the fork's own).
package tigase.jaxmpp.core.client.xmpp.modules.muc;

public enum Affiliation {
    owner, admin, member, none, outcast, temp
}
