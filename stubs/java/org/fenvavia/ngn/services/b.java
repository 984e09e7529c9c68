// Stand-in for the SIP/media SDK (not served): the configuration service; values set take effect on commit.
package org.fenvavia.ngn.services;

import java.util.HashMap;
import java.util.Map;

public class b {

    private final Map<String, Object> pending = new HashMap<>();
    private final Map<String, Object> committed = new HashMap<>();

    public synchronized boolean a(String key, String value) {
        pending.put(key, value);
        return true;
    }

    public synchronized boolean a(String key, int value) {
        pending.put(key, value);
        return true;
    }

    public synchronized boolean a(String key, boolean value) {
        pending.put(key, value);
        return true;
    }

    public synchronized boolean c() {
        committed.putAll(pending);
        pending.clear();
        return true;
    }

    /** The committed value as text, or null. */
    public synchronized String get(String key) {
        Object value = committed.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
