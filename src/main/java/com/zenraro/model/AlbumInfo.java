/*
 * Holds one album photo as an id and an image URL, and can pass it between Android components as a
 * Parcelable. The fields are written and read in the same order, album_id then image_url.
 */
package com.zenraro.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of a user album.
 */
public class AlbumInfo implements Parcelable {
    /**
     * Selection state of the album editor; not part of the data.
     */
    public transient boolean checked;
    private String album_id;
    private String image_url;

    public String getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public AlbumInfo() {
    }

    /**
     * Must read the fields in the order writeToParcel wrote them; swapping the two lines would
     * swap id and URL.
     */
    protected AlbumInfo(Parcel in) {
        album_id = in.readString();
        image_url = in.readString();
    }

    public static final Creator<AlbumInfo> CREATOR = new Creator<AlbumInfo>() {
        @Override
        public AlbumInfo createFromParcel(Parcel in) {
            return new AlbumInfo(in);
        }

        @Override
        public AlbumInfo[] newArray(int size) {
            return new AlbumInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are held, so the contents flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(album_id);
        dest.writeString(image_url);
    }
}
