/*
 * Defines the base for a drawable, touchable layer. Subclasses decide whether a touch belongs to
 * them, handle it, and paint in onDraw, which draw calls unchanged. Position, size, selection,
 * visibility and a matrix are overridable state, and an optional listener receives change reports.
 */
package com.ai.material.pro.ui.adjust.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Bundle
import android.view.MotionEvent

abstract class BaseLayer(val context: Context) {

    /**
     * Screen density, in pixels per dp.
     */
    val dp = context.resources.displayMetrics.density * 1

    internal var onLayerChangedListener: OnLayerChangedListener? = null

    open var isSelected = false

    open var isVisible: Boolean = true

    abstract fun canHandleTouchEvent(event: MotionEvent): Boolean

    open fun handleViewTouchMoveEvent(event: MotionEvent) {
    }

    abstract fun onTouchEvent(event: MotionEvent)

    internal fun draw(canvas: Canvas) {
        onDraw(canvas)
    }

    abstract fun onDraw(canvas: Canvas)

    open var x: Float = 0f

    open var y: Float = 0f

    open var realWidth = 0f

    open var realHeight = 0f

    open var matrix: Matrix = Matrix()

    open fun handleViewTouchUpEvent(event: MotionEvent) {

    }

    open fun onSaveInstanceState(outState: Bundle) {

    }

    open fun onRestoreInstanceState(savedInstanceState: Bundle) {

    }

    /**
     * A layer can be copied only if it overrides clone, because this default always throws.
     */
    @Throws(Exception::class)
    open fun clone(): BaseLayer {
        throw Exception("This Layer is not support clone yet.")
    }

    open fun notifyCurrSelectLayer(layer: BaseLayer?) {

    }

}
