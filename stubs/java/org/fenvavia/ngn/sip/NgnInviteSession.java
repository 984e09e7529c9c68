// Stand-in for the SIP/media SDK (not served): an invite (call) session and its state.
package org.fenvavia.ngn.sip;

public class NgnInviteSession {

    public enum InviteState {
        NONE, INCOMING, INPROGRESS, REMOTE_RINGING, INCALL, TERMINATING, TERMINATED
    }

    private static long lastId;
    protected final long id;
    protected volatile InviteState state = InviteState.NONE;

    protected NgnInviteSession() {
        synchronized (NgnInviteSession.class) {
            id = ++lastId;
        }
    }

    public InviteState L() {
        return state;
    }

    public long R() {
        return id;
    }
}
