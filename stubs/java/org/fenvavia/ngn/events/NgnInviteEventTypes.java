// Stand-in for the SIP/media SDK (not served): invite event types.
package org.fenvavia.ngn.events;

public enum NgnInviteEventTypes {
    INCOMING, INPROGRESS, RINGING, EARLY_MEDIA, CONNECTED, TERMWAIT, TERMINATED, LOCAL_HOLD_OK
}
