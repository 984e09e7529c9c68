// Stand-in for the SIP/media SDK (not served): arguments of a registration event.
package org.fenvavia.ngn.events;

import android.os.Parcel;
import android.os.Parcelable;

public class NgnRegistrationEventArgs extends NgnEventArgs {

    public static final String b = "org.fenvavia.ngn.events.ACTION_REGISTRATION_EVENT";
    public static final String c = NgnEventArgs.a;
    private final NgnRegistrationEventTypes type;
    private final short sipCode;
    private final String phrase;

    public NgnRegistrationEventArgs(NgnRegistrationEventTypes type, short sipCode, String phrase) {
        this.type = type;
        this.sipCode = sipCode;
        this.phrase = phrase;
    }

    public NgnRegistrationEventTypes b() {
        return type;
    }

    public short c() {
        return sipCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeInt(sipCode);
        dest.writeString(phrase);
    }

    public static final Parcelable.Creator<NgnRegistrationEventArgs> CREATOR = new Parcelable.Creator<NgnRegistrationEventArgs>() {
        @Override
        public NgnRegistrationEventArgs createFromParcel(Parcel in) {
            return new NgnRegistrationEventArgs(NgnRegistrationEventTypes.valueOf(in.readString()),
                    (short) in.readInt(), in.readString());
        }

        @Override
        public NgnRegistrationEventArgs[] newArray(int size) {
            return new NgnRegistrationEventArgs[size];
        }
    };
}
