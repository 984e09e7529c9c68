// Stand-in for the SIP/media SDK (not served): the engine, holding the configuration and SIP services.
package org.fenvavia.ngn;

import org.fenvavia.ngn.services.b;
import org.fenvavia.ngn.services.g;

public class a_2 {

    private static a_2 instance;
    private final b config = new b();
    private final g sip = new g(config);
    private boolean started;

    public static synchronized a_2 b() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** Starts the engine; it needs the context given to NgnApplication. */
    public synchronized boolean c() {
        started = NgnApplication.a() != null;
        return started;
    }

    public synchronized boolean d() {
        sip.p();
        started = false;
        return true;
    }

    public synchronized boolean e() {
        return started;
    }

    public b g() {
        return config;
    }

    public g m() {
        return sip;
    }
}
