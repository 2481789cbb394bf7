package com.dralavo.toponads.util

import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeNetworkListener
import com.dralavo.commonutil.system.RuntimeContext

/**
 * Preloads TopOn native ads. The SDK caches what a request loads by ad id, so a native view of
 * the same id takes the preloaded ad.
 */
class NativeAdManager private constructor() {

    private val natives = HashMap<String, ATNative>()

    fun preload(adId: String) {
        natives.getOrPut(adId) {
            ATNative(RuntimeContext.getApplicationContext(), adId, object : ATNativeNetworkListener {
                override fun onNativeAdLoaded() {
                }

                override fun onNativeAdLoadFail(adError: AdError) {
                }
            })
        }.makeAdRequest()
    }

    /**
     * Whether a preloaded ad of this id is ready.
     */
    fun isAvailable(adId: String): Boolean = natives[adId]?.checkAdStatus()?.isReady == true

    companion object {
        @JvmStatic
        val instance: NativeAdManager by lazy { NativeAdManager() }
    }
}
