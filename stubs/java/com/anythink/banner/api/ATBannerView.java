// Stand-in for the TopOn/AnyThink SDK's com.anythink.banner.api.ATBannerView, which no registry
// serves. An empty view: every load reports no-fill to the listener.
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.anythink.core.api.AdError;
import com.anythink.core.api.MainThread;

public class ATBannerView extends FrameLayout {

    private ATBannerListener listener;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MainThread.post(() -> {
            if (listener != null) {
                listener.onBannerFailed(AdError.noFill());
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
