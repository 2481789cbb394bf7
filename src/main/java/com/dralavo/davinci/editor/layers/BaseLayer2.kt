/*
 * Base for editor layers: each holds an optional bitmap and its size, a matrix, offsets, selection
 * and enabled flags, a listener and a state Bundle, while subclasses supply drawing and touch
 * handling. Drawing goes through drawIfVisible, which skips disabled layers, and the save and
 * restore hooks do nothing by default.
 */
package com.dralavo.davinci.editor.layers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Bundle
import android.view.MotionEvent
import callbacks.LayerListener

abstract class BaseLayer2(val context: Context) {
    val density = context.resources.displayMetrics.density * 1
    val screenWidth = context.resources.displayMetrics.widthPixels
    private val screenHeight = context.resources.displayMetrics.heightPixels

    open var bitmap: Bitmap? = null
    /**
     * Reads as 0 while no bitmap is set, so size checks such as isScaleAllowed see an empty layer
     * rather than null.
     */
    open val bitmapWidth: Int
        get() = bitmap?.width ?: 0
    open val bitmapHeight: Int
        get() = bitmap?.height ?: 0

    open val matrix: Matrix = Matrix()

    open var offsetX = 0f
    open var offsetY = 0f

    open var isSelected = false
    var listener: LayerListener? = null

    abstract fun onDraw(canvas: Canvas)
    /**
     * Throws unless a subclass overrides it.
     */
    open fun copy(): BaseLayer2 {
        throw Exception("This Layer is not support clone yet.")
    }

    abstract fun onTouchEvent(event: MotionEvent): Boolean
    abstract fun onTouchMove(event: MotionEvent, oldX: Float, oldY: Float)
    open fun onTouchDown(event: MotionEvent) {}
    open fun onTouchUp(event: MotionEvent) {}
    open fun hitTest(x: Float, y: Float): Boolean {
        return false
    }

    open fun onActiveLayerChanged(layer: BaseLayer2?) {}

    open var isEnabled: Boolean = true

    var stateBundle = Bundle()

    val bundle: Bundle
        get() = stateBundle

    open fun onSaveState(outState: Bundle) {}
    open fun onRestoreState(savedInstanceState: Bundle) {}

    fun drawIfVisible(canvas: Canvas) {
        if (isEnabled) {
            onDraw(canvas)
        }
    }
}
