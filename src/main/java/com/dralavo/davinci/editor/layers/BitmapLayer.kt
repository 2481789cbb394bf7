/*
 * Draws one bitmap fitted inside a view of the given size, keeping its aspect ratio.
 * updateFitMatrix turns the bitmap and view sizes into a scale-and-translate matrix, and onDraw
 * maps the bitmap's corners through that matrix to get the destination rectangle. Touch input is
 * ignored.
 */
package com.dralavo.davinci.editor.layers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.view.MotionEvent
import kotlin.math.min

open class BitmapLayer(
    context: Context,
    bitmap: Bitmap?,
    private var viewWidth: Int,
    private var viewHeight: Int
) : BaseLayer2(context) {
    private var image: Bitmap? = bitmap
    private var designWidth = 0
    private var designHeight = 0
    private val fitMatrix = Matrix()
    val paint = Paint()

    private val srcRect = Rect()
    private val dstRect = Rect()
    private val points = floatArrayOf(0f, 0f, 0f, 0f)

    init {
        updateFitMatrix()
    }

    fun updateFitMatrix() {
        // A null or zero-sized bitmap falls back to a 720 by 1280 design size.
        designWidth = if (bitmap?.width == 0) 720 else bitmap?.width ?: 720
        designHeight = if (bitmap?.height == 0) 1280 else bitmap?.height ?: 1280

        // 计算缩放比例
        val widthRatio = viewWidth.toFloat() / designWidth
        val heightRatio = viewHeight.toFloat() / designHeight
        val scale = min(widthRatio, heightRatio)

        // The smaller ratio sets the scale and the other axis is centred; for example, a 1000x1000
        // bitmap in a 1080x1920 view gives scale 1.08, tx 0 and ty 960 - 540 = 420.
        val tx = if (widthRatio == scale) {
            0f
        } else {
            viewWidth / 2f - designWidth * scale / 2
        }

        val ty = if (heightRatio == scale) {
            0f
        } else {
            viewHeight / 2f - designHeight * scale / 2
        }

        fitMatrix.reset()
        fitMatrix.setScale(scale, scale)
        fitMatrix.postTranslate(tx, ty)
    }

    fun setViewSize(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
        updateFitMatrix()
    }

    override var bitmap: Bitmap?
        get() = image
        set(value) {
            // Setting a bitmap does not refit it, so call updateFitMatrix or setViewSize
            // afterwards if the new bitmap's size differs.
            image = value
        }

    override fun onDraw(canvas: Canvas) {
        points[0] = 0f
        points[1] = 0f
        points[2] = bitmap?.width?.toFloat() ?: 0f
        points[3] = bitmap?.height?.toFloat() ?: 0f
        // Maps (0,0) and (width,height) in place, so points then hold the fitted left, top, right
        // and bottom, which are truncated to Int below.
        fitMatrix.mapPoints(points)
        srcRect.set(0, 0, bitmap?.width ?: 0, bitmap?.height ?: 0)
        dstRect.set(points[0].toInt(), points[1].toInt(), points[2].toInt(), points[3].toInt())

        bitmap?.apply {
            canvas.drawBitmap(
                this,
                srcRect,
                dstRect,
                paint
            )
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun onTouchMove(event: MotionEvent, oldX: Float, oldY: Float) {
    }
}
