package com.yy.bi.videoeditor.mediapicker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture or video the user picked. Parcelable so the input components can keep their picks in
 * their saved state.
 */
public class UriResource implements Parcelable {

    public Uri uri;
    /** Length in ms, for a video. */
    public long duration;
    /** 1 a picture, 2 a video. */
    public int resourceType;
    /** The picture is an avatar taken from another app's account. */
    public boolean thirdPartyAvatar;

    public UriResource(Uri uri, long duration) {
        this(uri, duration, 1);
    }

    public UriResource(Uri uri, long duration, int resourceType) {
        this.uri = uri;
        this.duration = duration;
        this.resourceType = resourceType;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isThirdPartyAvatar() {
        return thirdPartyAvatar;
    }

    protected UriResource(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        duration = in.readLong();
        resourceType = in.readInt();
        thirdPartyAvatar = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeLong(duration);
        dest.writeInt(resourceType);
        dest.writeByte((byte) (thirdPartyAvatar ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UriResource> CREATOR = new Creator<UriResource>() {
        @Override
        public UriResource createFromParcel(Parcel in) {
            return new UriResource(in);
        }

        @Override
        public UriResource[] newArray(int size) {
            return new UriResource[size];
        }
    };
}
