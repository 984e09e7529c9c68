/*
 * Holds a tag's id, name and type, plus a selection flag used by choosing screens, and passes
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor mirror each
 * other, writing and reading id, name and type in that order.
 */
package com.zenraro.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user tag.
 */
public class Tag implements Parcelable {
    /**
     * This is screen state only: writeToParcel leaves it out, so a tag rebuilt from a Parcel
     * always starts unchosen.
     */
    private transient boolean choosen;
    private String id;
    private String name;
    private int type;    // 2 hobby, 3 character, 4 profession

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isChoosen() {
        return choosen;
    }

    public void setChoosen(boolean choosen) {
        this.choosen = choosen;
    }

    public Tag() {
    }

    public Tag(String id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    /**
     * This must read in exactly the order writeToParcel writes; a new field has to go into both at
     * the same position, or the values shift.
     */
    protected Tag(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readInt();
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(type);
    }

    /**
     * The name, as wheels and lists show it.
     */
    @Override
    public String toString() {
        // This returns null when the name was never set, so a wheel or list would show that null
        // as is.
        return name;
    }
}
