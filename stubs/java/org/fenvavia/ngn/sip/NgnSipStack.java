// Stand-in for the SIP/media SDK (not served): the SIP stack of one registered account.
package org.fenvavia.ngn.sip;

import org.fenvavia.ngn.services.g;

public class NgnSipStack {

    private final g service;
    private final String uri;

    public NgnSipStack(g service, String uri) {
        this.service = service;
        this.uri = uri;
    }

    /** The account's public uri. */
    public String a() {
        return uri;
    }

    public g b() {
        return service;
    }
}
