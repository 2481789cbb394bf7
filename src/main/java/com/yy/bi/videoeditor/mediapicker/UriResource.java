package com.yy.bi.videoeditor.mediapicker;

import android.net.Uri;

/**
 * A picture or video the user picked.
 */
public class UriResource {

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
}
