package com.bi.basesdk.image.drawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.SystemClock

/**
 * Layers that fade one layer in or out over [setDuration] milliseconds, as the image service uses it
 * to go from a placeholder (layer 0) to the loaded image (layer 1). A missing layer draws nothing.
 * With [crossFade] the layers below the fading one fade the opposite way; without it they stay.
 */
class FadeLayerDrawable(layers: Array<Drawable?>, private val crossFade: Boolean) :
    LayerDrawable(layers.map { it ?: ColorDrawable(Color.TRANSPARENT) }.toTypedArray()) {

    private var duration = 0
    private var fadingLayer = -1
    private var fromAlpha = 0
    private var toAlpha = 0
    private var startTime = 0L

    fun setDuration(duration: Int) {
        this.duration = duration
    }

    /** Fades the given layer in, from transparent to opaque. */
    fun startTransition(layer: Int) {
        begin(layer, 0, 255)
    }

    /** The reverse: the given layer starts opaque and fades out. */
    fun reverseTransition(layer: Int) {
        begin(layer, 255, 0)
    }

    private fun begin(layer: Int, from: Int, to: Int) {
        if (layer !in 0 until numberOfLayers) return
        fadingLayer = layer
        fromAlpha = from
        toAlpha = to
        startTime = SystemClock.uptimeMillis()
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        if (fadingLayer < 0) {
            super.draw(canvas)
            return
        }
        val elapsed = SystemClock.uptimeMillis() - startTime
        val done = duration <= 0 || elapsed >= duration
        val fraction = if (done) 1f else elapsed.toFloat() / duration
        val alpha = (fromAlpha + (toAlpha - fromAlpha) * fraction).toInt()
        for (i in 0 until numberOfLayers) {
            val layer = getDrawable(i)
            val layerAlpha = when {
                i == fadingLayer -> alpha
                i < fadingLayer && crossFade -> 255 - alpha
                else -> 255
            }
            if (layerAlpha <= 0) continue
            layer.alpha = layerAlpha
            layer.draw(canvas)
            layer.alpha = 255
        }
        if (!done) invalidateSelf()
    }
}
