// Replacement of JaXMPP (tigase.jaxmpp, a customised fork that no registry serves): stanza id generator.
package tigase.jaxmpp.core.client;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class UIDGenerator {
    private static final String PREFIX = UUID.randomUUID().toString().substring(0, 8);
    private static final AtomicLong COUNTER = new AtomicLong();

    private UIDGenerator() {
    }

    public static String next() {
        return PREFIX + "-" + COUNTER.incrementAndGet();
    }
}
