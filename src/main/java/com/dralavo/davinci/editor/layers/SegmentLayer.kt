package com.dralavo.davinci.editor.layers

import android.content.Context
import android.graphics.Color
import android.graphics.Matrix

/**
 * A portrait cut out on the segment page. segmentId names the segment it shows; copies share it.
 * Its transparent pixels are a weak hit, so a layer below them can take the touch.
 */
class SegmentLayer(context: Context) : ImageLayer(context) {

    var segmentId: String? = null

    private val inverse = Matrix()
    private val point = FloatArray(2)

    /** Whether (x, y) falls on a transparent pixel of the cut-out. */
    override fun hitTest(x: Float, y: Float): Boolean {
        val bm = bitmap ?: return false
        getTargetBounds()
        if (!matrix.invert(inverse)) return false
        point[0] = x
        point[1] = y
        inverse.mapPoints(point)
        val px = point[0].toInt()
        val py = point[1].toInt()
        return px !in 0 until bm.width || py !in 0 until bm.height || Color.alpha(bm.getPixel(px, py)) == 0
    }

    override fun copy(): BaseLayer2 = copyInto(SegmentLayer(context)).also { it.segmentId = segmentId }
}
