/*
 * Holds the shared state of a media plugin bound to a session: running, paused and prepared flags
 * that subclasses set, an enabled flag that release clears, and a timestamp. Plugins order by
 * session id.
 */
package org.fenvavia.ngn.media;

import java.math.BigInteger;

import org.fenvavia.tinyWRAP.ProxyPlugin;

public class MediaPlugin implements Comparable {
    protected boolean running;
    protected boolean paused;
    protected boolean prepared;
    protected final BigInteger sessionId;
    protected final ProxyPlugin plugin;
    protected boolean enabled;
    protected long timestamp;

    public MediaPlugin(BigInteger sessionId, ProxyPlugin plugin) {
        this.sessionId = sessionId;
        this.plugin = plugin;
        this.enabled = true;
        // Stays -1 until setTimestamp is called.
        this.timestamp = -1L;


    }

    public int compareSession(MediaPlugin o) {
        // Only the low 32 bits of each id are compared, so ids 2^32 and 0 compare equal.
        return (this.sessionId.intValue() < o.sessionId.intValue() ? -1 : (this.sessionId.intValue() == o.sessionId.intValue() ? 0 : 1));
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void release() {
        this.enabled = false;
    }
    @Override
    public int compareTo(Object another) {
        // An argument that is not a MediaPlugin throws ClassCastException.
        return compareSession((MediaPlugin)another);
    }
    public long getTimestamp() {
        return this.timestamp;
    }

    public boolean isEnabled() {
        return enabled;
    }
    public boolean isRunning() {
        return running;
    }
    public boolean isPaused() {
        return paused;
    }
    public boolean isPrepared() {
        return prepared;
    }
}
