// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (20.x-22.x API), whose served
// versions do not match the calls (deps.md B.2).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
