// Stand-in for Google Mobile Ads' com.google.android.gms.ads.ResponseInfo (20.x-22.x API), whose served
// versions do not match the calls (deps.md B.2).
package com.google.android.gms.ads;

public class ResponseInfo {

    private final String mediationAdapterClassName;

    public ResponseInfo(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    /** The class of the mediation adapter that served the ad; AdMob's own is AdMobAdapter. */
    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
