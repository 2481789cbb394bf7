/*
 * Turns a parsed SVGA entity into a drawable and passes it to the callback.
 */
package com.ai.fly.video.preview

import com.ai.fly.video.preview.guide.GuideAnimation.DrawableCallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

class SvgaParseListener() : SVGAParser.ParseCompletion {
    var view: SVGAImageView? = null
    var callback: DrawableCallback? = null

    override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
        val d = SVGADrawable(svgaVideoEntity)
        // With no view set, the drawable is dropped and the callback is not called.
        if (view == null) return
        callback?.onLoaded(d)
    }

    override fun onError() {}
}
