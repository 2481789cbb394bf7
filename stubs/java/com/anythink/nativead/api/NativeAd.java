// Stand-in for the TopOn/AnyThink SDK's com.anythink.nativead.api.NativeAd, which no registry
// serves. ATNative never hands one out, so nothing creates it.
package com.anythink.nativead.api;

import android.view.View;

public class NativeAd {

    protected NativeAd() {
    }

    public boolean isNativeExpress() {
        return false;
    }

    public ATNativeMaterial getAdMaterial() {
        return null;
    }

    public void renderAdContainer(ATNativeAdView adView, View selfRenderView) {
    }

    public void prepare(ATNativeAdView adView, ATNativePrepareInfo prepareInfo) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /** The SDK's own spelling. */
    public void destory() {
    }
}
