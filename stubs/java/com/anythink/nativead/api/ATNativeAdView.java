// Stand-in for the TopOn/AnyThink SDK's com.anythink.nativead.api.ATNativeAdView, which no
// registry serves: the container a native ad is rendered into.
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.FrameLayout;

public class ATNativeAdView extends FrameLayout {

    public ATNativeAdView(Context context) {
        super(context);
    }
}
