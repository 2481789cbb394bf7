package com.dralavo.davinci.editor.layers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.view.MotionEvent
import kotlin.math.hypot

/**
 * A picture the user placed on the canvas (a sticker or an album image): drawn centred on
 * (offsetX, offsetY) at its scale, maybe mirrored. While selected it shows its frame and buttons;
 * dragging it moves it, dragging the zoom button scales it, and delete, copy and flip act when
 * tapped.
 */
open class ImageLayer(context: Context) : OpBtnLayer(context) {

    var scale = 1f
    var flipped = false

    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    private val bounds = RectF()

    /** Whether the layer was selected when the gesture began; only then do its buttons work. */
    private var wasSelected = false
    private var touchedButton = BTN_NULL
    private var lastX = 0f
    private var lastY = 0f
    private var startDistance = 0f
    private var startScale = 1f

    private fun updateMatrix() {
        matrix.reset()
        matrix.postTranslate(-bitmapWidth / 2f, -bitmapHeight / 2f)
        if (flipped) matrix.postScale(-1f, 1f)
        matrix.postScale(scale, scale)
        matrix.postTranslate(offsetX, offsetY)
    }

    override fun getTargetBounds(): RectF {
        updateMatrix()
        bounds.set(0f, 0f, bitmapWidth.toFloat(), bitmapHeight.toFloat())
        matrix.mapRect(bounds)
        return bounds
    }

    override fun onDraw(canvas: Canvas) {
        val bm = bitmap ?: return
        updateMatrix()
        canvas.drawBitmap(bm, matrix, bitmapPaint)
        if (isSelected) {
            drawButtons(canvas, getTargetBounds())
        }
    }

    /** Whether the touch lands on the layer, or on one of its buttons while it is selected. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        wasSelected = isSelected
        val onButton = wasSelected && getTouchedButton(event.x, event.y) != BTN_NULL
        return onButton || getTargetBounds().contains(event.x, event.y)
    }

    override fun onTouchMove(event: MotionEvent, oldX: Float, oldY: Float) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchedButton = if (wasSelected) getTouchedButton(event.x, event.y) else BTN_NULL
                lastX = event.x
                lastY = event.y
                startDistance = hypot(event.x - offsetX, event.y - offsetY)
                startScale = scale
            }
            MotionEvent.ACTION_MOVE -> {
                if (touchedButton == BTN_ZOOM) {
                    val distance = hypot(event.x - offsetX, event.y - offsetY)
                    val newScale = if (startDistance > 0) startScale * distance / startDistance else scale
                    if (isScaleAllowed(scale, newScale)) scale = newScale
                } else if (touchedButton == BTN_NULL) {
                    offsetX += event.x - lastX
                    offsetY += event.y - lastY
                }
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val button = touchedButton
                touchedButton = BTN_NULL
                if (button != BTN_NULL && button != BTN_ZOOM && getTouchedButton(event.x, event.y) == button) {
                    performButtonAction(button)
                }
            }
        }
    }

    override fun onButtonAction(button: Int) {
        when (button) {
            BTN_DEL -> listener?.onLayerDelete(this)
            BTN_COPY -> listener?.onLayerCopy(this)
            BTN_FLIP -> flipped = !flipped
        }
    }

    override fun copy(): BaseLayer2 = copyInto(ImageLayer(context))

    /** Gives layer this one's picture, size, mirroring and state, a little lower and to the right. */
    protected fun <T : ImageLayer> copyInto(layer: T): T {
        layer.bitmap = bitmap
        layer.scale = scale
        layer.flipped = flipped
        layer.offsetX = offsetX + 20 * density
        layer.offsetY = offsetY + 20 * density
        layer.stateBundle = Bundle(stateBundle)
        return layer
    }
}
