/*
 * When buffering ends, applies the fragment's stored position value to its performer through
 * setVolume. The other two overrides only call the adapter's defaults.
 */
package com.ai.fly.pay.inapp.banner

import playercallback.PlayerCallbackAdapter

class BannerPlaybackListener(private val fragment: BannerFragment) : PlayerCallbackAdapter() {
    override fun onBufferEnd() {
        super.onBufferEnd()
        fragment.getPerformer()?.setVolume(fragment.getCurrentPosition())
    }

    override fun onFirstFrameShow(start: Long, retryCount: Long) {
        super.onFirstFrameShow(start, retryCount)
    }

    override fun onRepeatlyPlayVideo(st: Long, sd: Long, loopCount: Long) {
        super.onRepeatlyPlayVideo(st, sd, loopCount)
    }
}
