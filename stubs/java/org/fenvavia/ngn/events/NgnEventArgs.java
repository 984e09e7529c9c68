// Stand-in for the SIP/media SDK (not served): base of the event arguments sent in broadcasts.
package org.fenvavia.ngn.events;

import android.os.Parcelable;

public abstract class NgnEventArgs implements Parcelable {

    /** Extra key under which the arguments travel. */
    public static final String a = "EXTRA_EMBEDDED_NGN_EVENT_ARGS";

    @Override
    public int describeContents() {
        return 0;
    }
}
