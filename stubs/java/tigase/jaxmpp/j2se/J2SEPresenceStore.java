// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): the presence store the caller hands over as a session property; this transport keeps no presences.
package tigase.jaxmpp.j2se;

public class J2SEPresenceStore {
}
