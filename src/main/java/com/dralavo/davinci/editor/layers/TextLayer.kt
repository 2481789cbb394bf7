/*
 * Each setter stores its value and calls render(), which draws a new bitmap of the current text,
 * colours and padding. ImageLayer then draws that bitmap through its matrix, so moving, zooming
 * and flipping act on the rendered picture. setDesignWidth must come before the first setContent,
 * or the fit-to-width shrink is skipped.
 */
package com.dralavo.davinci.editor.layers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import kotlin.math.ceil

/**
 * A line of text in textColor on a rounded box of bgColor (none when bgColor is transparent), drawn
 * as a picture that moves and scales as an [ImageLayer] does; its pen button asks to edit the text.
 * A new text is shrunk to fit within the design width.
 */
class TextLayer(context: Context) : ImageLayer(context) {

    var text: String = ""
        private set
    var textColor: Int = Color.BLACK
        private set
    var bgColor: Int = Color.TRANSPARENT
        private set

    private var designWidth = 0
    private var designHeight = 0

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 24 * density }
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    override val buttonFlags: Int
        get() = BTN_DEL or BTN_COPY or BTN_PEN or BTN_ZOOM

    fun setDesignWidth(width: Int) {
        designWidth = width
    }

    fun setDesignHeight(height: Int) {
        designHeight = height
    }

    fun setContent(content: String) {
        val first = text.isEmpty()
        text = content
        render()
        // This only runs while the text was still empty, so later edits keep the user's zoom. For
        // example, with designWidth 1000 and a bitmap 1200 wide, the scale becomes 900 / 1200 =
        // 0.75.
        if (first && designWidth > 0 && bitmapWidth > designWidth * 0.9f) {
            scale = designWidth * 0.9f / bitmapWidth
        }
    }

    fun setForegroundColor(color: Int) {
        textColor = color
        render()
    }

    fun setBackgroundColor(color: Int) {
        bgColor = color
        render()
    }

    private fun render() {
        val padding = 8 * density
        val metrics = textPaint.fontMetrics
        // The width is the measured text plus 8dp of padding on each side. It is at least 1 pixel
        // because createBitmap needs a positive size.
        val width = ceil(textPaint.measureText(text) + 2 * padding).toInt().coerceAtLeast(1)
        val height = ceil(metrics.descent - metrics.ascent + 2 * padding).toInt().coerceAtLeast(1)
        val bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bm)
        if (Color.alpha(bgColor) != 0) {
            boxPaint.color = bgColor
            canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), padding, padding, boxPaint)
        }
        textPaint.color = textColor
        // The ascent is negative, so this baseline puts the top of the glyphs at the padding.
        canvas.drawText(text, padding, padding - metrics.ascent, textPaint)
        bitmap = bm
    }

    override fun onButtonAction(button: Int) {
        // The pen button goes to the listener, and the other buttons are handled by ImageLayer.
        if (button == BTN_PEN) listener?.onEditText(this) else super.onButtonAction(button)
    }

    /**
     * copyInto already shares the rendered bitmap, so the copy is not rendered again.
     */
    override fun copy(): BaseLayer2 = copyInto(TextLayer(context)).also {
        it.text = text
        it.textColor = textColor
        it.bgColor = bgColor
        it.designWidth = designWidth
        it.designHeight = designHeight
    }
}
