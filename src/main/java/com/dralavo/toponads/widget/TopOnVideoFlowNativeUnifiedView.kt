package com.dralavo.toponads.widget

import android.content.Context

/**
 * A TopOn native ad in a video feed slot.
 */
class TopOnVideoFlowNativeUnifiedView(context: Context, mediaWidth: Int, mediaHeight: Int, adId: String) :
    TopOnNativeAdView(context, mediaWidth, mediaHeight, adId, null, false)
