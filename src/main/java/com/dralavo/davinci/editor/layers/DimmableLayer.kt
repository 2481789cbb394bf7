/*
 * Draws its bitmap at alpha 127 while another kind of editing layer is active, and returns to full
 * alpha when a touch ends.
 */
package com.dralavo.davinci.editor.layers

import android.content.Context
import android.graphics.Bitmap
import android.view.MotionEvent

open class DimmableLayer(context: Context, bitmap: Bitmap?, viewWidth: Int, viewHeight: Int) :
    BitmapLayer(context, bitmap, viewWidth, viewHeight) {
    var dimmed = false

    override fun onTouchDown(event: MotionEvent) {
        paint.alpha = if (dimmed) 127 else 255
    }

    override fun onTouchUp(event: MotionEvent) {
        paint.alpha = 255
    }

    override fun onActiveLayerChanged(layer: BaseLayer2?) {
        // Only an active ImageLayer, TextLayer or SegmentLayer dims this layer; null or any other
        // layer undims it.
        dimmed = (layer is ImageLayer) || (layer is TextLayer) || (layer is SegmentLayer)
        paint.alpha = if (dimmed) 127 else 255
    }
}
