// Stand-in for Google Mobile Ads' com.google.android.gms.ads.FullScreenContentCallback (20.x-22.x API), whose served
// versions do not match the calls (deps.md B.2).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
