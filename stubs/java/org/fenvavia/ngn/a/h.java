// Stand-in for the SIP/media SDK (not served): an ordered, thread-safe map read by position.
package org.fenvavia.ngn.a;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class h<K, V> {

    private final LinkedHashMap<K, V> map = new LinkedHashMap<>();

    public synchronized int d() {
        return map.size();
    }

    public synchronized V a(int index) {
        return index >= 0 && index < map.size() ? new ArrayList<>(map.values()).get(index) : null;
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized void put(K key, V value) {
        map.put(key, value);
    }

    public synchronized void remove(K key) {
        map.remove(key);
    }

    public synchronized ArrayList<V> values() {
        return new ArrayList<>(map.values());
    }
}
