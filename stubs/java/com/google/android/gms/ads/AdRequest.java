// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (20.x-22.x API), whose served
// versions do not match the calls (deps.md B.2). It carries nothing: no request is ever sent.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
