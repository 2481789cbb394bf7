package com.dralavo.toponads.widget

import android.content.Context

/**
 * A TopOn native ad in a dialog slot.
 */
class TopOnDialogNativeUnifiedView(context: Context, mediaWidth: Int, mediaHeight: Int, adId: String, listener: ((Boolean) -> Unit)?) :
    TopOnNativeAdView(context, mediaWidth, mediaHeight, adId, listener, false)
