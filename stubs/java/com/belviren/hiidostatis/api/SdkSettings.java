// Stand-in for the Hiido statistics SDK's start settings: the app's key, its channel and version.
package com.belviren.hiidostatis.api;

public final class SdkSettings {
    public final String appKey;
    public final String from;
    public final String ver;

    public SdkSettings(String appKey, String from, String ver) {
        this.appKey = appKey;
        this.from = from;
        this.ver = ver;
    }
}
