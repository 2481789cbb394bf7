package lib.ads.support

import com.facebook.ads.Ad
import com.facebook.ads.NativeAdListener

/**
 * A Facebook native ad listener whose events do nothing until overridden.
 */
open class AdListenerAdapter : AdListenerBase(), NativeAdListener {

    override fun onMediaDownloaded(ad: Ad?) {
    }
}
