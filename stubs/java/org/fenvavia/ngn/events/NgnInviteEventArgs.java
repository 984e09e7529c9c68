// Stand-in for the SIP/media SDK (not served): arguments of an invite event.
package org.fenvavia.ngn.events;

import android.os.Parcel;
import android.os.Parcelable;

public class NgnInviteEventArgs extends NgnEventArgs {

    public static final String b = "org.fenvavia.ngn.events.ACTION_INVITE_EVENT";
    private final long sessionId;
    private final NgnInviteEventTypes type;
    private final String phrase;

    public NgnInviteEventArgs(long sessionId, NgnInviteEventTypes type, String phrase) {
        this.sessionId = sessionId;
        this.type = type;
        this.phrase = phrase;
    }

    public long a() {
        return sessionId;
    }

    public NgnInviteEventTypes b() {
        return type;
    }

    public String d() {
        return phrase;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sessionId);
        dest.writeString(type.name());
        dest.writeString(phrase);
    }

    public static final Parcelable.Creator<NgnInviteEventArgs> CREATOR = new Parcelable.Creator<NgnInviteEventArgs>() {
        @Override
        public NgnInviteEventArgs createFromParcel(Parcel in) {
            return new NgnInviteEventArgs(in.readLong(), NgnInviteEventTypes.valueOf(in.readString()), in.readString());
        }

        @Override
        public NgnInviteEventArgs[] newArray(int size) {
            return new NgnInviteEventArgs[size];
        }
    };
}
