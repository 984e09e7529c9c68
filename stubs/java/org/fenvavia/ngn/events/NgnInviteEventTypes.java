// Stand-in for the SIP/media SDK (not served): invite event types.
package org.fenvavia.ngn.events;

public enum NgnInviteEventTypes {
    INCOMING, INPROGRESS, RINGING, CONNECTED, TERMINATED
}
