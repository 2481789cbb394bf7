/*
 * Adds corner action buttons to a layer: a bitmask of flags chooses which icons appear,
 * drawButtons paints a dashed outline with the icons centred on the corners of a rectangle, and
 * getTouchedButton finds which icon a point falls in using getTargetBounds. The subclass supplies
 * the bounds and handles the chosen button in onButtonAction, which performButtonAction calls.
 * isScaleAllowed limits scaling relative to the button size and the screen width.
 */
package com.dralavo.davinci.editor.layers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.dralavo.davinci.R

abstract class OpBtnLayer(context: Context) : BaseLayer2(context) {
    companion object {
        const val BTN_NULL = 0
        /**
         * Each flag is a single bit, so flags combine with or and are tested with and; BTN_ALL is
         * 1 + 4 + 8 + 16 = 29 and leaves out BTN_PEN.
         */
        const val BTN_DEL = 1 shl 0
        const val BTN_COPY = 1 shl 2
        const val BTN_FLIP = 1 shl 3
        const val BTN_ZOOM = 1 shl 4
        const val BTN_PEN = 1 shl 5
        const val BTN_ALL = BTN_DEL or BTN_COPY or BTN_FLIP or BTN_ZOOM
    }

    protected val deleteIcon = ContextCompat.getDrawable(context, R.drawable.de_ic_del_layer)!!
    protected val copyIcon = ContextCompat.getDrawable(context, R.drawable.de_ic_copy_layer)!!
    protected val flipIcon = ContextCompat.getDrawable(context, R.drawable.de_ic_h_flip_layer)!!
    protected val zoomIcon = ContextCompat.getDrawable(context, R.drawable.de_ic_zoom_layer)!!
    protected val penIcon = ContextCompat.getDrawable(context, R.drawable.de_ic_pen)!!

    val borderPaint = Paint()

    /**
     * At density 3 a button is 90 px square, so halfButtonSize is 45.
     */
    protected val buttonSize = 30 * density
    /**
     * Hit testing and icon drawing both move this one shared rectangle; each use sets its position
     * first, so where it was left before never matters.
     */
    protected val buttonRect = RectF(0f, 0f, buttonSize, buttonSize)
    protected val iconSrcRect = Rect(0, 0, buttonSize.toInt(), buttonSize.toInt())

    open val buttonFlags: Int
        get() = BTN_ALL

    val halfButtonSize
        get() = buttonSize / 2

    abstract fun getTargetBounds(): RectF

    fun getTouchedButton(x: Float, y: Float): Int {
        val flags = buttonFlags
        if (flags == BTN_NULL) {
            return BTN_NULL
        }
        val targetBounds = getTargetBounds()
        // Each enabled button is centred on a corner of the bounds and tested in the order delete,
        // copy, flip, pen, zoom. The first hit wins, so when both flip and pen are set, a touch on
        // their shared bottom-left corner reports BTN_FLIP.
        if (flags and BTN_DEL != 0) {
            buttonRect.offsetTo(
                targetBounds.left - buttonRect.width() / 2,
                targetBounds.top - buttonRect.height() / 2
            )
            if (buttonRect.contains(x, y)) {
                return BTN_DEL
            }
        }

        if (flags and BTN_COPY != 0) {
            buttonRect.offsetTo(
                targetBounds.right - buttonRect.width() / 2,
                targetBounds.top - buttonRect.height() / 2
            )
            if (buttonRect.contains(x, y)) {
                return BTN_COPY
            }
        }

        if (flags and BTN_FLIP != 0) {
            buttonRect.offsetTo(
                targetBounds.left - buttonRect.width() / 2,
                targetBounds.bottom - buttonRect.height() / 2
            )
            if (buttonRect.contains(x, y)) {
                return BTN_FLIP
            }
        }

        if (flags and BTN_PEN != 0) {
            buttonRect.offsetTo(
                targetBounds.left - buttonRect.width() / 2,
                targetBounds.bottom - buttonRect.height() / 2
            )
            if (buttonRect.contains(x, y)) {
                return BTN_PEN
            }
        }

        if (flags and BTN_ZOOM != 0) {
            buttonRect.offsetTo(
                targetBounds.right - buttonRect.width() / 2,
                targetBounds.bottom - buttonRect.height() / 2
            )
            if (buttonRect.contains(x, y)) {
                return BTN_ZOOM
            }
        }
        return BTN_NULL
    }

    fun drawIcon(canvas: Canvas, drawable: Drawable, x: Float, y: Float) {
        // Only BitmapDrawable icons are drawn, and any other drawable is skipped. The bitmap is
        // scaled into the buttonSize square, whose top-left corner sits half the bitmap's width
        // and height up and to the left of (x, y).
        if (drawable is BitmapDrawable) {
            iconSrcRect.set(0, 0, drawable.bitmap.width, drawable.bitmap.height)
            buttonRect.offsetTo(
                x - drawable.bitmap.width / 2,
                y - drawable.bitmap.height / 2
            )
            canvas.drawBitmap(drawable.bitmap, iconSrcRect, buttonRect, borderPaint)
        }
    }

    abstract fun onButtonAction(button: Int)

    val rectPaint by lazy {
        Paint().apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = 1 * density
            pathEffect = DashPathEffect(floatArrayOf(3 * density, 3 * density), 0f)
        }
    }

    fun drawButtons(canvas: Canvas, rect: RectF) {
        val flags = buttonFlags
        if (flags == BTN_NULL) {
            return
        }
        // Hit testing uses getTargetBounds, so the drawn icons line up with the touch areas only
        // when the rect passed here equals those bounds.
        canvas.drawRect(rect, rectPaint)

        if (flags and BTN_DEL != 0) {
            drawIcon(canvas, deleteIcon, rect.left, rect.top)
        }
        if (flags and BTN_COPY != 0) {
            drawIcon(canvas, copyIcon, rect.right, rect.top)
        }
        if (flags and BTN_FLIP != 0) {
            drawIcon(canvas, flipIcon, rect.left, rect.bottom)
        }
        if (flags and BTN_PEN != 0) {
            drawIcon(canvas, penIcon, rect.left, rect.bottom)
        }
        if (flags and BTN_ZOOM != 0) {
            drawIcon(canvas, zoomIcon, rect.right, rect.bottom)
        }
    }

    fun performButtonAction(button: Int) {
        onButtonAction(button)
    }

    fun isScaleAllowed(targetScale: Float, currentScale: Float): Boolean {
        // When currentScale is below targetScale, the scale is refused once either scaled side is
        // at most three half-buttons; for example, at density 2 the limit is 90 px, so a 200 px
        // wide bitmap at 0.4 (80 px) is refused.
        if (currentScale < targetScale) {
            return if (bitmapWidth * currentScale <= 3 * halfButtonSize
                || bitmapHeight * currentScale <= 3 * halfButtonSize
            ) {
                false
            } else {
                true
            }
        } else if (currentScale > targetScale) {
            // When currentScale is above targetScale, the scale is allowed only below 15 and while
            // the scaled width stays under three screen widths; equal scales are always allowed.
            return if (currentScale < 15 && currentScale * bitmapWidth < screenWidth * 3) {
                true
            } else {
                return false
            }
        }
        return true
    }
}
