/*
 * Draws a filled rounded rectangle with a shadow layer behind the children, inset by the padding.
 * The setters only store values. invalidateShadow turns them into paint settings and the drawn
 * rectangle, so nothing changes until it is called, or until a size change when
 * setInvalidateShadowOnSizeChanged(true) was set.
 */
package com.yy.bi.videoeditor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A frame that draws a rounded shadow under its content. Set the shadow, then call invalidateShadow.
 */
class VeShadowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var cornerRadius = 0f
    private var shadowRadius = 0f
    private var shadowColor = 0
    private var dy = 0f
    private var invalidateShadowOnSizeChanged = false

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    init {
        // FrameLayout skips onDraw by default; this lets the shadow shape be drawn.
        setWillNotDraw(false)
        // Shadow layers on shapes need software drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun setCornerRadius(radius: Number) {
        cornerRadius = radius.toFloat()
    }

    fun setShadowRadius(radius: Number) {
        shadowRadius = radius.toFloat()
    }

    fun setShadowColor(color: Int) {
        shadowColor = color
    }

    fun setDy(dy: Number) {
        this.dy = dy.toFloat()
    }

    fun setInvalidateShadowOnSizeChanged(invalidate: Boolean) {
        invalidateShadowOnSizeChanged = invalidate
    }

    /**
     * Applies the shadow settings and redraws.
     */
    fun invalidateShadow() {
        // The fill is the shadow color made fully opaque, so 0x40000000 becomes 0xFF000000; a zero
        // color means no fill at all.
        paint.color = if (shadowColor == 0) 0 else shadowColor or OPAQUE
        if (shadowRadius > 0f && shadowColor != 0) {
            // The shadow is offset only vertically, by dy, and keeps the color's own alpha.
            paint.setShadowLayer(shadowRadius, 0f, dy, shadowColor)
        } else {
            paint.clearShadowLayer()
        }
        // The rectangle comes from the current size and padding, so before layout it is empty and
        // nothing is drawn.
        updateRect()
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (invalidateShadowOnSizeChanged) {
            invalidateShadow()
        }
    }

    private fun updateRect() {
        rect.set(
            paddingLeft.toFloat(), paddingTop.toFloat(),
            (width - paddingRight).toFloat(), (height - paddingBottom).toFloat()
        )
    }

    override fun onDraw(canvas: Canvas) {
        // Drawn before super, so the children appear over the shadowed shape.
        if (paint.color != 0 && !rect.isEmpty) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        }
        super.onDraw(canvas)
    }

    private companion object {
        const val OPAQUE = 0xFF000000.toInt()
    }
}
